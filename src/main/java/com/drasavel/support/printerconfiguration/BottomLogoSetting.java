/*
 * Holds the bottom-logo options that PrinterSetting.sendCommand appends for BOTTOM_LOGO_SETTING:
 * the enable flag decides whether the extra command is sent, each key code is cast to one byte,
 * and the justification value is added to 48.
 */
package com.drasavel.support.printerconfiguration;

public class BottomLogoSetting {
	public boolean 	isEnable;
	
	public int 	keyCode1; 
	
	public int 	keyCode2;
	
	public PrintJustification 	justification;
	
	/**
	 * Defaults both key codes to 0x20 and justification to LEFT.
	 */
	public BottomLogoSetting(boolean isEnable) {
		this.isEnable 		= isEnable;
		this.keyCode1		= 0x20;
		this.keyCode2		= 0x20;
		this.justification 	= PrintJustification.LEFT;
	}
	
	public BottomLogoSetting(boolean isEnable, int keyCode1, int keyCode2, PrintJustification justification) {
		this.isEnable 		= isEnable;
		this.keyCode1 		= keyCode1;
		this.keyCode2 		= keyCode2;
		this.justification	= justification;
	}
	
	/**
	 * The class is not declared Cloneable, so super.clone throws and the copy is built through the
	 * full constructor instead.
	 */
	@Override
	public Object clone(){  
		BottomLogoSetting btmLogoSetting = null;
		
		try {
			btmLogoSetting = (BottomLogoSetting)super.clone();	}
		catch(CloneNotSupportedException e) {
			btmLogoSetting = new BottomLogoSetting(isEnable, keyCode1, keyCode2, justification);
		}
		
		return btmLogoSetting;  
	 }		
};
