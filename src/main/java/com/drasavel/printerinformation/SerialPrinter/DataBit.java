package com.drasavel.printerinformation.SerialPrinter;

/**
 * The allocated data bits of the communication
 */
public enum DataBit {
	//Values of data bits.
    DATA_BIT_8_BIT(8),
    /**
     * Values equal COM_BIT8 and COM_BIT7 in ICmnIntfConst.
     */
    DATA_BIT_7_BIT(7);

    // declaring private variable for getting values
    private final int value;

    /**
     * Constructor that fill the value
     * @param newValue
     */
    DataBit(int newValue) {
        value = newValue;
    }

    /**
     * Getting the value integer
     * @return Value integer
     */
    public int getValue() { return value; }

    /**
     * Matching given value integer to DataBit value
     * @param value Matching integer
     * @return Matching data bit, otherwise returns null
     */
    public static DataBit fromValue(int value) {
        // Exact match on the bit count. Any number but 8 or 7 returns null.
        for (var type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
