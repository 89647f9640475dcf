package com.drasavel.support.logodownload;

public class ImageInformation implements Cloneable {

    public String                   filePath;
    public byte[]                   imageRawData;
    public byte[]                   imageArray;
    public TargetMemory             memory;
    public ImageConversionType      conversion;
    public int                      keyCode1;
    public int                      keyCode2;
    public int                      width;
    public int                      height;
    public int                      size;
    public byte                     monochromeThreshold;
    public boolean              	isFromPrinter;
        
    // Top logo settings
    public boolean              	isSetAsTopLogo;
    public boolean                  isTopLogoEnable;
    public LogoAlignment			topLogoAlignment;
    public int                      topLogoRemovedLinesNumber;
    public boolean                  isPrintTopLogoAtClearBuffer;
    public boolean                  isPrintTopLogoAtCoverClose;
    public boolean                  isPrintTopLogoAtFeedButtonPressed;
    public boolean                  isPrintTopLogoAtPaperFeed;
    public boolean                  isPrintTopLogoAtPowerOn;
    
    // Bottom logo settings
    public boolean                  isSetAsBottomLogo;
    public boolean                  isBottomLogoEnable;
    public LogoAlignment			bottomLogoAlignment;
    
    // Watermark settings
    public boolean              	isSetAsWatermark;
    public boolean                  isWatermarkEnable;
    public int                      watermarkOffset;
    public LogoAlignment			watermarkAlignment;
    public boolean                  isWatermarkPrintAsDoubleWidth;
    public boolean                  isWatermarkPrintAsDoubleHeight;

    public MethodType               method;
    
    /**
     * Constructor
     * 
     * @param filePath
     * @param size
     * @param width
     * @param height
     * @param conversion
     */
    public ImageInformation(String filePath, int size, int width, int height, ImageConversionType conversion) {
        
        this.filePath   = filePath;
        this.size       = size;
        this.width      = width;
        this.height     = height;
        this.conversion = conversion;
        
        // Only this constructor sets defaults; the MethodType constructor leaves memory null and
        // the threshold at 0.
        memory              = TargetMemory.FLASH;       // Set Flash as a default value
        // The cast stores 128 as the signed byte -128.
        monochromeThreshold = (byte) 0x80;              // Set 0x80 as a default value
        
        isPrintTopLogoAtPaperFeed            = true;    // Check Paper Feed as a Top Logo Print Position
        isPrintTopLogoAtPowerOn              = false;   // Uncheck PowerOn as a Top Logo Print Position
        isPrintTopLogoAtCoverClose           = true;    // Check Cover Closed as a Top Logo Print Position
        isPrintTopLogoAtClearBuffer          = true;    // Check Buffer Cleared as a Top Logo Print Position
        isPrintTopLogoAtFeedButtonPressed    = false;   // Uncheck Feed Pressed as a Top Logo Print Position
    }
    
    /**
     * Constructor
     * 
     * @param method
     */
    public ImageInformation(MethodType method) {
        this.method = method;
    }
    
    /**
     * Get a image file name
     * 
     * @return file name 
     */ 
    public String name() {
    	
        // Unlike FirmwareInformation.name, a null path yields an empty string.
        if (filePath == null) return "";
    	
    	if (filePath.lastIndexOf("\\") != -1) {
    		return filePath.substring(filePath.lastIndexOf("\\")+1);
    	} else if (filePath.lastIndexOf("/") != -1) {
    		return filePath.substring(filePath.lastIndexOf("/")+1);
    	} else {
    		return filePath;
    	}
    }
    
    @Override
    public Object clone ()
    {
    	Object obj = null;
        	
        try {   
	        // The class implements Cloneable, so super.clone() copies every field; the arrays are
	        // then copied so the clone does not share them.
	        obj = super.clone();
	        if (imageRawData != null) ((ImageInformation)obj).imageRawData = imageRawData.clone();
	        if (imageArray != null) ((ImageInformation)obj).imageArray = imageArray.clone();
	    } catch (CloneNotSupportedException e) {
	    	
	    	// The copy carries only the constructor values, raw data and key codes; it resets the
	    	// defaults and drops other settings. The raw data array is shared, not copied.
	    	obj = new ImageInformation(filePath, size, width, height, conversion);
	    	((ImageInformation)obj).imageRawData = imageRawData;
	        ((ImageInformation)obj).keyCode1     = keyCode1;
	        ((ImageInformation)obj).keyCode2     = keyCode2;

	    }
        return obj;
    }
    
}
