/*
 * Holds the top-logo options for the TOP_LOGO_SETTING branch of PrinterSetting.sendCommand; unlike
 * the bottom logo it adds removedLines, sent as the last byte of the logo command, and each int is
 * cut to its low 8 bits when cast.
 */
package com.drasavel.support.printerconfiguration;

public class TopLogoSetting {
	public boolean 	isEnable;
	
	public int 	keyCode1; 
	
	public int 	keyCode2;
	
	public PrintJustification 	justification;
	
	public int 	removedLines;
	
	/**
	 * Defaults both key codes to 0x20, justification to LEFT and removed lines to 0.
	 */
	public TopLogoSetting(boolean isEnable) {
		this.isEnable 		= isEnable;
		this.keyCode1		= 0x20;
		this.keyCode2		= 0x20;
		this.justification 	= PrintJustification.LEFT;
		this.removedLines	= 0;
	}

	public TopLogoSetting(boolean isEnable, int keyCode1, int keyCode2, PrintJustification justification, int removedLines) {
		this.isEnable 		= isEnable;
		this.keyCode1 		= keyCode1;
		this.keyCode2 		= keyCode2;
		this.justification	= justification;
		this.removedLines	= removedLines;
	}
	
	/**
	 * super.clone throws because the class is not declared Cloneable, so the copy is made through
	 * the full constructor.
	 */
	@Override
	public Object clone(){  
	   TopLogoSetting topLogoSetting = null;
	   
	   try {
		   topLogoSetting = (TopLogoSetting)super.clone();	}
	   catch(CloneNotSupportedException e) {
		   topLogoSetting = new TopLogoSetting(isEnable, keyCode1, keyCode2, justification, removedLines);
	   }
	   
	   return topLogoSetting;  
	 }		
};
