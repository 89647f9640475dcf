package com.drasavel.support.fwdownload;

/**
 * Each value is an index into FirmwareInformation's type-name list, so the order and numbering
 * here must stay in step with that list.
 */
public enum FirmwareFileType {


	IPL(0),          // IPL
	MAIN(1),         // Main firmware
	SBCS(2),         // SBCS firmware
	DBCS(3),         // DBCS firmware
	TABLE(4),        // Table file
	PRINTER_CONFIG(5),      // Printer configuration file
	;
	
	private final int value;
    FirmwareFileType(int newValue) {
        value = newValue;
    }

    public int getValue() { 
    	return value; 
    }
}
