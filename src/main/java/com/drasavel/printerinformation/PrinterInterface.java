package com.drasavel.printerinformation;

/**
 * Allocated printer interfaces
 */
public enum PrinterInterface {
	// Value string represent printer interface
    USB("USB"),
    SERIAL("Serial"),
    ETHERNET("Ethernet"),
    WINDOWS_DRIVER("Windows Driver");


    // declaring private variable for getting values
    private final String value;

    /**
     * Constructor that fill the value
     * @param newValue
     */
    PrinterInterface(String newValue) {
        value = newValue;
    }

    /**
     * Getting the value string
     * @return Value string
     */
    public String getValue() { return value; }

    /**
     * Matching given value string to PrinterInterface value
     * @param value Matching string
     * @return Matching printer interface, otherwise returns null
     */
    public static PrinterInterface fromValue(String value) {
        // Ignores case but needs the whole string to match, including the space in "Windows
        // Driver".
        for (var type : values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }

        // Unlike PrinterType, a null or unmatched value gives null rather than a fallback, so
        // callers must check the result.
        return null;
    }
}
