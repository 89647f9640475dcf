/*
 * Names logo and image operations by string keys and maps a key back to its constant.
 */
package com.drasavel.support.logodownload;

public enum MethodType {
	DOWNLOAD_LOGO("Download"),
	PRINT_LOGO("Print"),
	DELETE_LOGO("Delete"),
	PRINT_IMAGE("PrintImageAsBuffer"),
	WATERMARK_OPTION("Watermark"),
	TOP_LOGO_SETTING("TopLogo"),
	BOTTOM_LOGO_SETTING("BottomLogo"),
    DOWNLOAD_AND_SET_WATERMARK("DonwloadAndWatermark"),
    DOWNLOAD_AND_SET_TOP_LOGO("DonwloadAndTopLogo"),
    DOWNLOAD_AND_SET_BOTTOM_LOGO("DonwloadAndBottomLogo"),
    AUTO_PRINT("AutoPrint"),
	;
	
	private final String value;
    MethodType(String newValue) {
    	
        value = newValue;
    }

    public String getValue() { 
    	
    	return value; 
    }
    
    /**
     * Matching ignores case, so "print" gives PRINT_LOGO. Keys must be spelled exactly as stored,
     * and an unknown or null key returns null.
     */
    public static MethodType fromValue(String value) { 
        for (MethodType type : MethodType.values()) {
        	
        	if ( type.getValue().equalsIgnoreCase(value) ) { 
             return type; 
         } 
        }
        return null; 
    }
}
