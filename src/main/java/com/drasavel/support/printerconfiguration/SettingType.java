/*
 * Lists how a PrinterSetting is encoded: the numeric codes group plain changes (0-1), diagnostics
 * (10-13), logos (20-21) and customized settings (30-31), and each drives a branch of sendCommand,
 * getCommand and receiveSize.
 */
package com.drasavel.support.printerconfiguration;


public enum SettingType
{
	PRINTER_SETTING_CHANGE							(0),
	
	PRINTER_SETTING_CHANGE_VARIABLE					(1),
	
	DIAGNOSTIC_IP_ADDRESS							(10),

	NORMAL_DIAGNOSTIC								(11),

	DIAGNOSTIC_WITH_NULL_TERMINATOR					(12),

	LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR				(13),
	
	TOP_LOGO_SETTING								(20),
	
	BOTTOM_LOGO_SETTING								(21),

	CUSTOMIZED_SETTING_NORMAL						(30),
	
	CUSTOMIZED_SETTING_IP_ADDRESS					(31),

	UNKNOWN						(-1);

	private final int value;

	SettingType(int newValue)
	{
		value = newValue;
	}


	public int getValue() { return value; }


	/**
	 * Returns UNKNOWN instead of null for unmatched codes, and UNKNOWN reaches the default
	 * branches that give null or 0.
	 */
	public static SettingType fromValue(int value) {
		for (SettingType type : SettingType.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return SettingType.UNKNOWN;
	}	
}
