/*
 * Lists image conversion modes with numeric codes. It gives a display name for each mode and looks
 * up a constant from its code.
 */
package com.drasavel.support.logodownload;

public enum ImageConversionType {

	GRAYSCALE(0),                    // Grayscale
	MONO_DISPERSED_ORDERED_DITHER(1),      // Dithering
	MONO_CLUSTERED_ORDERED_DITHER(2),      // Dithering
	MONO_ERROR_DIFUSSION(3),      // Dithering
	MONO_THRESHOLD(4),             // Threshold
	
	;
	
	private final int value;
    ImageConversionType(int newValue) {
        value = newValue;
    }

    public int getValue() { 
    	return value; 
    }
    
    /**
     * Compares value with each constant's code. Every current constant has a branch, so the empty
     * string comes back only for a constant added without one.
     */
    public String getString() {

    	String string = "";
    	
    	if(value == GRAYSCALE.getValue()) {
    		string = "Grayscale";
    	} 
    	else if(value == MONO_DISPERSED_ORDERED_DITHER.getValue()) {
    		string = "Monochrome dispersed ordered dither";
    	}
    	else if(value == MONO_CLUSTERED_ORDERED_DITHER.getValue()) {
    		string = "Monochrome clustered ordered dither";
    	}
    	else if(value == MONO_THRESHOLD.getValue()) {
    		string = "Monochrome threshold";
    	}
    	else if(value == MONO_ERROR_DIFUSSION.getValue()) {
    		string = "Monochrome error diffusion";
    	}    	
    	
    	return string;
    }
    
    /**
     * Linear search over values(); a code with no constant, such as 5, returns null.
     */
    public static ImageConversionType fromValue(int value) { 
        for (ImageConversionType type : ImageConversionType.values()) {
        	if ( type.getValue() == value ) { 
             return type; 
         } 
        }
        return null; 
    }
}
