/*
 * Memory destinations for a logo, with display strings. fromValue maps a string back to its
 * constant ignoring case, so "flash" gives FLASH, and returns null when nothing matches.
 */
package com.drasavel.support.logodownload;

public enum TargetMemory {

	RAM("RAM"),               // RAM
	FLASH("Flash"),         // Flash
	PRINT_BUFFER("Print Buffer"),             // Print Buffer
	;
	
	private final String value;
    TargetMemory(String newValue) {
        value = newValue;
    }

    public String getValue() { 
    	return value; 
    }
    
    public static TargetMemory fromValue(String value) { 
        for (TargetMemory type : TargetMemory.values()) {
        	if ( type.getValue().equalsIgnoreCase(value) ) { 
             return type; 
         } 
        }
        return null; 
    }
}
