/*
 * Mutable holder of eco-mode flags, all off by default, plus two integer amounts preset to 0x26
 * and 0x19, with no behaviour beyond these defaults.
 */
package com.drasavel.support.printerconfiguration;


public class EcoFunctionSetting {
	
	public boolean	isUpperSpaceRemoved 				= false;

	public boolean	isLowerSpaceRemoved 				= false;

	public boolean	isLineSpaceRemoved 					= false;

	public int		lineFeedReductionValue				= 0x26;

	public boolean	isLogoRemoved 						= false;

	public int		barcodeHeightReduction				= 0x19;

	public boolean	isWhiteBlackReverseEnabled 			= false;

	public boolean	isForceSingleWidthFontEnabled  		= false;

	public boolean	isForceSingleHeightFontEnabled 		= false;

	public boolean	isBoldFontRemoved 					= false;

	public EcoFunctionSetting() {
	}
};
