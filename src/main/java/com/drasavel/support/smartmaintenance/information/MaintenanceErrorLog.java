/*
 * One error history entry with ID, hoursON, error code and printer status, defaulting to zero and
 * empty strings.
 */
package com.drasavel.support.smartmaintenance.information;

public class MaintenanceErrorLog {
	public int errorID;
	public long hoursON;
	public String errorCode;
	public String printerStatus;
	
	public MaintenanceErrorLog() {
		this.errorID = 0;
		this.hoursON = 0;
		this.errorCode = "";
		this.printerStatus = "";
	}
}
