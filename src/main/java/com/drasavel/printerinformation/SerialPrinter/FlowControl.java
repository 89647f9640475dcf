package com.drasavel.printerinformation.SerialPrinter;

/**
 * The allocated flow control of the communication
 */
public enum FlowControl {
	// Values of flow control.
    NONE(0x0),
    /**
     * Same numbers as COM_FLOW_NONE, COM_FLOW_RDBY and COM_FLOW_XON_XOFF.
     */
    READYBUSY(0x01),
    XONXOFF(0x02);

    // declaring private variable for getting values
    private final int value;

    /**
     * Constructor that fill the value
     * @param newValue
     */
    FlowControl(int newValue) {
        value = newValue;
    }

    /**
     * Getting the value integer
     * @return Value integer
     */
    public int getValue() { return value; }

    /**
     * Matching given value integer to FlowControl value
     * @param value Matching integer
     * @return Matching value, otherwise returns null
     */
    public static FlowControl fromValue(int value) {
        // Only 0, 1 and 2 match. Anything else gives null, which callers must check.
        for (var type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
