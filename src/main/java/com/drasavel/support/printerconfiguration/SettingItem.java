/*
 * One selectable option of a PrinterSetting: value is the raw setting value and valueKeyName the
 * label that PrinterSetting's lookup methods translate to and from.
 */
package com.drasavel.support.printerconfiguration;

public class SettingItem {
	public String		value;	
	
	public String		valueKeyName;
	
	public String		imageName;
	
	public SettingType	type;
	
	public String maxValue;

	public String minValue;
	
	public String unit;

	/**
	 * Leaves the label, image, limits and unit null, so getItemKeyNameBasedOnValue skips such
	 * items.
	 */
	public SettingItem(String value, SettingType type) {
		this.value			=	value;
		this.type			=	type;
	}
	
	public SettingItem(String value, String valueKeyName, String imageName, SettingType type, String max, String min, String unit) {
		this.value			=	value;
		this.valueKeyName	=	valueKeyName;
		this.imageName		=	imageName;
		this.type			=	type;
		this.maxValue		=	max;
		this.minValue		=	min;
		this.unit			=	unit;
	}

	/**
	 * Not declared Cloneable, so super.clone throws and the copy comes from the full constructor.
	 */
	@Override
	public Object clone(){  
	   SettingItem settingItem = null;
	   
	   try {
		   settingItem = (SettingItem)super.clone();}
	   catch(CloneNotSupportedException e) {
		   settingItem = new SettingItem (value, valueKeyName, imageName, type, maxValue, minValue, unit);
	   }
	   
	   return settingItem;  
	 }		
}
