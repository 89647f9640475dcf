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
	
	public Map modelInformation;
	public Map firmwareRevision;
	public Map printerConfiguration;
	public Map tallyInformation;
	public Map currentSensorValue;
	public Map sensorCalibrationValue;
	public Map cutCycleTime;
	public List<String> printerStatus;
	public List<MaintenanceErrorLog> errorLogs;
	
	/**
	 * Each map is a LinkedHashMap so entries come back in insertion order; every collection starts
	 * empty rather than null.
	 */
	public PrinterMaintenanceInformation() {
		this.printerType = PrinterType.UNKNOWN;
		this.serialNumber = "";
		this.modelNumber = "";
		
		this.modelInformation = new LinkedHashMap();
		this.firmwareRevision = new LinkedHashMap();
		this.printerConfiguration = new LinkedHashMap();
		this.tallyInformation = new LinkedHashMap();
		this.currentSensorValue = new LinkedHashMap();
		this.sensorCalibrationValue = new LinkedHashMap();
		this.cutCycleTime = new LinkedHashMap();
		this.printerStatus = new ArrayList<String>();
		this.errorLogs = new ArrayList<MaintenanceErrorLog>();
	}
}
