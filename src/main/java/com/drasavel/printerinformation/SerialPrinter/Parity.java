package com.drasavel.printerinformation.SerialPrinter;

/**
 * The allocated value of parity
 */
public enum Parity {
	// Values of parity.
    NONE(0x0),
    /**
     * Same numbers as COM_PARITY_NONE, COM_PARITY_ODD and COM_PARITY_EVEN.
     */
    ODD(0x01),
    EVEN(0x02);

    // declaring private variable for getting values
    private final int value;

    /**
     * Constructor that fill the value
     * @param newValue
     */
    Parity(int newValue) {
        value = newValue;
    }

    /**
     * Getting the value integer
     * @return Value integer
     */
    public int getValue() { return value; }

    /**
     * Matching given value integer to Parity value
     * @param value Matching integer
     * @return Matching value, otherwise returns null
     */
    public static Parity fromValue(int value) {
        // Only 0, 1 and 2 match. Anything else gives null, which callers must check.
        for (var type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
