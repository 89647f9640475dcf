/*
 * Holds the description of one firmware file to download: its path, version, file type, target
 * printer, date, sector, size, two CRC values, loaded bytes and download option flags, all as
 * public mutable fields. The constructor fills only the descriptive fields. fileDataArray and the
 * flags keep their defaults until callers set them. name() and type() derive display strings from
 * filePath and type.
 */
package com.drasavel.support.fwdownload;

import com.drasavel.printerinformation.PrinterType;

public class FirmwareInformation {

	public String               filePath;
	public byte[]               fileDataArray;
    public String               version;
    public FirmwareFileType     type;
    public PrinterType          targetPrinter;
    public String               date;
    public int                  sector;
    public long                 size;
    public int                  crc1;
    public int                  crc2;
    public boolean              isForceSameFWDownload;
    public boolean              isSilentMode;
    public boolean              isPrintDownloadMessage;
    public boolean              isOnlineDownload;

 
    /**
     * Indexed by FirmwareFileType.getValue(), so its order must match the enum values 0 to 5; for
     * example MAIN (1) maps to "MAIN" and PRINTER_CONFIG (5) to "Config".
     */
    private final String[]        gFileTypeList = { "IPL", "MAIN", "SBCS", "DBCS", 
            								"Table", "Config"};

    /**
     * Constructor
     * 
     * @param filePath
     * @param version
     * @param type
     * @param targetPrinter
     * @param date
     * @param sector
     * @param size
     * @param crc1
     * @param crc2
     */ 
	public FirmwareInformation( // Constructor
				String            filePath, 
				String            version, 
				FirmwareFileType  type, 
				PrinterType		  targetPrinter,
				String            date, 
				int               sector, 
				long              size, 
				int               crc1,
				int               crc2) {  
		
		this.filePath = filePath;
		this.version  = version;
		this.type     = type;
		this.targetPrinter  = targetPrinter;
		this.date     = date;
		this.sector   = sector;
		this.size     = size;
		this.crc1 	  = crc1;
		this.crc2 	  = crc2;
	
	}
	
    /**
     * Get a firmware file name
     * 
     * @return file name 
     */ 
    public String name() {
    	
    	// Backslashes are checked first, so "C:\fw\main.bin" gives "main.bin", and "a/b\c/d" gives
    	// "c/d"; a null filePath throws NullPointerException here.
    	if (filePath.lastIndexOf("\\") != -1) {
    		return filePath.substring(filePath.lastIndexOf("\\")+1);
    	} else if (filePath.lastIndexOf("/") != -1) {
    		return filePath.substring(filePath.lastIndexOf("/")+1);
    	} else {
    		return filePath;
    	}
    }
    
    /**
     * Type to string
     * 
     * @return type string
     */
    public String type() {
    	
    	// A null type throws NullPointerException when its value is read.
    	return gFileTypeList[type.getValue()];
    }
	
}
