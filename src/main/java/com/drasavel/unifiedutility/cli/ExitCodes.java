package com.drasavel.unifiedutility.cli;

/**
 * Process exit codes; the hex in each comment is the low byte of the negative value, e.g. -2 is
 * 0xFE.
 */
public enum ExitCodes 
{
	/** No errors occurred and utility executed successfully(0x00) */
	SUCCESS(0),
	
	/** Communication error occurred (0xFF) */
	COMMUNICATION_ERROR(-1),
	
	/** Invalid argument was specified (0xFE) */
	INVALID_ARGUMENTS(-2),
	
	/** Specified file does not exist (0xFD) */
	FILE_NOT_EXIST(-3),
	
	/** The specified file cannot be obtained by this utility (0xFC) */
	INVALID_PARSING(-4),
	
	/** The specified printer is not supported (0xFB) */
	NOT_SUPPORTED_PRINTER(-5),
	
	/** Administrative authentication failed: A printer with administrative authentication set was specified or the authentication password is incorrect. (0xFA) */
	AUTHENTIFICATION_FAILED(-6),
	
	/** Changed settings weren't downloaded properly: The current printer settings don't match the new printer settings specified. (0xF9) */
	SETTINGS_NOT_CHANGE_PROPERLY(-7),
	
	/** The specified file could not be generated. */
	FAILED_TO_CREATE_FILE(-8),
	
	/** The specified export format is not supported. */
	EXPORT_FORMAT_NOT_SUPPORTED(-9),
	
	/** Invalid data is specified.It does not match the printer's current settings or previously saved printer profile. */
	INVALID_DATA(-10),
	
	/** Internal Error. */
	INTERNAL_ERROR(-11);
	
	private final int value;
	
	private ExitCodes(int newValue) 
    { 
		value = newValue; 
	}
	
	public int getValue() 
    { 
		return value; 
	}
	
	/**
	 * Returns null for any value that matches no constant, so callers must handle an unknown code.
	 */
	public static ExitCodes fromValue(int value) {
        for (ExitCodes type : values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }
}
