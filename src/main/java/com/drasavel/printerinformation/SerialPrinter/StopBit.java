package com.drasavel.printerinformation.SerialPrinter;

/**
 * The allocated value of stop bit
 */
public enum StopBit {
	// Values of the stop bits.
	STOPBIT_1(0x0),
	/**
	 * These are codes matching the COM_ stop-bit constants, not bit counts: one stop bit is 0.
	 */
	STOPBIT_1_5(0x1),
	STOPBIT_2(0x2);

    // declaring private variable for getting values
    private final int value;

    /**
     * Constructor that fill the value
     * @param newValue
     */
    StopBit(int newValue) {
        value = newValue;
    }

    /**
     * Getting the value integer
     * @return Value integer
     */
    public int getValue() { return value; }

    /**
     * Matching given value integer to StopBit value
     * @param value Matching integer
     * @return Matching value, otherwise returns null
     */
    public static StopBit fromValue(int value) {
        // Only 0, 1 and 2 match. Anything else gives null, which callers must check.
        for (var type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
