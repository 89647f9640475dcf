/*
 * Collects one printer's maintenance readout: model and serial strings, raw bytes, seven sections
 * of key/value text, status lines and parsed error log entries. The constructor sets the type to
 * UNKNOWN, the strings to empty and every collection to an empty instance, so callers can add
 * entries without null checks; rawData stays null until assigned.
 */
package com.drasavel.support.smartmaintenance.information;

import com.drasavel.printerinformation.PrinterType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PrinterMaintenanceInformation {

	public PrinterType printerType;
	public String modelNumber;
	public String serialNumber;
	public byte[] rawData;
	
	public Map<String, String> modelInformation;
	public Map<String, String> firmwareRevision;
	public Map<String, String> printerConfiguration;
	public Map<String, String> tallyInformation;
	public Map<String, String> currentSensorValue;
	public Map<String, String> sensorCalibrationValue;
	public Map<String, String> cutCycleTime;
	public List<String> printerStatus;
	public List<MaintenanceErrorLog> errorLogs;
	
	public PrinterMaintenanceInformation() {
		this.printerType = PrinterType.UNKNOWN;
		this.serialNumber = "";
		this.modelNumber = "";
		
		// LinkedHashMap keeps keys in insertion order, so any listing of a section follows the
		// order its entries were added.
		this.modelInformation = new LinkedHashMap<>();
		this.firmwareRevision = new LinkedHashMap<>();
		this.printerConfiguration = new LinkedHashMap<>();
		this.tallyInformation = new LinkedHashMap<>();
		this.currentSensorValue = new LinkedHashMap<>();
		this.sensorCalibrationValue = new LinkedHashMap<>();
		this.cutCycleTime = new LinkedHashMap<>();
		this.printerStatus = new ArrayList<String>();
		this.errorLogs = new ArrayList<MaintenanceErrorLog>();
	}
}
