package com.drasavel.printerinformation;

/**
 * Allocated printer type name
 */
public enum PrinterType {
    // Value string represent printer model
    DN_PN1200("P1200"),
    TRST_P1X("TRST-P1X"),
    TRST_P2X("TRST-P2X"),
    NCR7199("NCR 7199"),
    NCR7169("NCR 7169"),
    DN_PN1300("P1300"),
    UNKNOWN("Unknown Printer");

    // declaring private variable for getting values
    private final String value;

    /**
     * Constructor that fill the value
     * @param newValue
     */
    PrinterType(String newValue) {
        value = newValue;
    }

    /**
     * Getting the value string
     * @return Value string
     */
    public String getValue() { return value; }

    /**
     * Matching given value string to PrinterType value
     * @param value Matching string
     * @return Matching printer type, otherwise returns UNKNOWN
     */
    public static PrinterType fromValue(String value) {
        // Ignores case but needs the whole string to match, and several names contain spaces, such
        // as "NCR 7199".
        for (var type : values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }

        // Null and unmatched input both end here, and "Unknown Printer" also matches UNKNOWN, so
        // the result is never null.
        return UNKNOWN;
    }
}
