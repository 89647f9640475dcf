/*
 * Maps each application constant to a display string and converts between constants, their
 * declaration-order index and that string, with UNKNOWN returned when a lookup by index or string
 * finds nothing.
 */
package com.drasavel.support;

public enum ApplicationNames {
	PRINTER_INFORMATION("PrinterInformation"),
	HEALTH_ANALYSIS("HealthAnalysis"),
	ERROR_HISTORY("ErrorHistory"),
	ANALYZE_THERMAL_HEAD("AnalyzeThermalHead"),
	FW_DOWNLOAD("FWDownload"),
	PRINTER_CONFIGURATION("PrinterConfiguration"),
	LOGO_DOWNLOAD("LogoDownload"),
	UNKNOWN("Unknown"); 
	


	private final String value;

	ApplicationNames(String newValue) {
		value = newValue;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Counts constants in declaration order until the string matches, so HEALTH_ANALYSIS gives 1;
	 * -1 if none matches.
	 */
	public int getID() {
		int cnt = 0;
		for (ApplicationNames type : ApplicationNames.values()) {
			if (this.value == type.value) {
				return cnt;
			}
			cnt++;
		}
		return -1;
	}
	
	/**
	 * Walks the same order, so fromId(1) is HEALTH_ANALYSIS; a negative or past-the-end id gives
	 * UNKNOWN.
	 */
	public static ApplicationNames fromId(int id) {
		int cnt = 0;
        for (ApplicationNames type : ApplicationNames.values()) {
        	if (cnt == id) {
                return type;
            }
        	cnt++;
        }
        return UNKNOWN;
    }
	
	/**
	 * Matching ignores case, so "healthanalysis" finds HEALTH_ANALYSIS; null or unmatched text
	 * gives UNKNOWN.
	 */
	public static ApplicationNames fromValue(String value) {
       for (ApplicationNames type : ApplicationNames.values()) {
            if (type.getValue().equalsIgnoreCase(value)) {
                return type;
            }
        }
        return UNKNOWN;
    }
	
	
}
