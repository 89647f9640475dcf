/*
 * Ties each QR1 group constant to the text name used for it, so group names read from data can be
 * turned back into constants.
 */
package com.drasavel.support.smartmaintenance.information;

public enum QR1GroupName {
	PRINTER_INFORMATION("PrinterInformation"),
	FIRMWARE_REVISION("FirmwareRevision"),
	PRINTER_CONFIGURATION("PrinterConfiguration"),
	TALLY_INFORMATION("TallyInformation"),
	CURRENT_SENSOR_VALUE("CurrentSensorValues"),
	SENSOR_CALIBRATION_VALUE("SensorCalibrationValues"),
	CUT_CYCLE_TIME("CutCycleTime"),
	OTHER_SENSOR_STATUS("OtherSensorStatus");
	
	private final String value;

	private QR1GroupName(String newValue){
		this.value = newValue; 
	}
	
	public String getValue(){ return value; }
	
	/**
	 * Case-insensitive linear match on the text value; an unknown name or a null argument returns
	 * null, so callers must check the result.
	 */
	public static QR1GroupName fromValue(String value){
		for(QR1GroupName type:QR1GroupName.values()){
			if (type.getValue().equalsIgnoreCase(value)) return type;
		}
		return null;
	}
}
