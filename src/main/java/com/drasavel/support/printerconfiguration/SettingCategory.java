/*
 * Categories carry single-bit values, with ALL at 0xff covering every bit;
 * PrinterSetting.settingCategory maps its category text onto them.
 */
package com.drasavel.support.printerconfiguration;


public enum SettingCategory
{
	SOFTWARE(0x01),

	HARDWARE(0x02),

	ECO(0x04),

	RS232(0x08),

	ETHERNET(0x10),


	SLIP(0x20),

	ALL(0xff);       

	private final int value;

	SettingCategory(int newValue)
	{
		value = newValue;
	}


	public int getValue() { return value; }

	/**
	 * Matches one value exactly, so a combined mask such as 0x03 returns null rather than two
	 * categories.
	 */
	public static SettingCategory fromValue(int value)
	{
		for (SettingCategory type : SettingCategory.values())
		{
			if (type.getValue() == value)
			{
				return type;
			}
		}
		return null;
	}
}
