/*
 * Maps LEFT, CENTER and RIGHT to 0, 1 and 2; PrinterSetting adds that value to 48 for the logo
 * commands, so CENTER becomes byte 49.
 */
package com.drasavel.support.printerconfiguration;


public enum PrintJustification
{
	LEFT		(0x00),

	CENTER		(0x01),

	RIGHT		(0x02);

	private final int value;

	PrintJustification(int newValue)
	{
		value = newValue;
	}


	public int getValue() { return value; }


	/**
	 * Exact match only; any other number, such as 3, returns null.
	 */
	public static PrintJustification fromValue(int value)
	{
		for (PrintJustification type : PrintJustification.values())
		{
			if (type.getValue() == value)
			{
				return type;
			}
		}
		return null;
	}
}
