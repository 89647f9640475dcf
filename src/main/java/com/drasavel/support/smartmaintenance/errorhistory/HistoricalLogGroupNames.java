/*
 * Maps each historical log group to its key string and finds a group from a key, ignoring letter
 * case.
 */
package com.drasavel.support.smartmaintenance.errorhistory;

/**
 * Historical Log Group Names.
 */
public enum HistoricalLogGroupNames {
    ERROR_ID("errorIDNumber"),
    POWER_ON_TIME("powerOnTime"),
    CUT_CYCLE_TIME("cutCycleTime"),
    TALLY_INFORMATION("tallyInformation"),
    DOT_HEAD_FAILURE("dotHeadFailure"),
    ERROR_CODE_INFORMATION("errorCodeInformation"),
    SENSOR_KEY_STATUS("sensorAndKeyStatus"),
    ANALOG_SENSOR("analogSensor"),
    PRINTER_STATUS("printerStatus"),
    COMMAND_NUMBER("commandNumber");
    private final String value;

    private HistoricalLogGroupNames(String newValue) {
        value = newValue;
    }

    public String getValue() {
        return value;
    }

    /**
     * Get Enum object from string.
     *
     * @param value string value
     * @return GroupNames
     */
    public static HistoricalLogGroupNames fromValue(String value) {
        // Checks constants in declaration order; "POWERONTIME" matches "powerOnTime" and returns
        // POWER_ON_TIME.
        for (HistoricalLogGroupNames type : values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }
        // Reached when no key matches, including a null argument, since equalsIgnoreCase returns
        // false for null.
        return null;
    }
}
