/*
 * Text names for the QR2 data groups; fromValue matches them ignoring case and returns null for an
 * unknown or null name.
 */
package com.drasavel.support.smartmaintenance.information;

public enum QR2GroupName {
	ERROR_ID_NUMBER("ErrorIDNumber"),
	ERROR_CODE_INFORMATION("ErrorCodeInformation"),
	PRINTER_STATUS("PrinterStatus"),
	HOURS_ON_TALLY("HoursONTally");

	private final String value;

	private QR2GroupName(String newValue){
		this.value = newValue; 
	}
	
	public String getValue(){ return value; }
	
	public static QR2GroupName fromValue(String value){
		for(QR2GroupName type:QR2GroupName.values()){
			if (type.getValue().equalsIgnoreCase(value)) return type;
		}
		return null;
	}	

}
