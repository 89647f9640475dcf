/*
 * Holds QR1, QR2 and error log sizes; totalSize sums only QR1 and QR2.
 */
package com.drasavel.support.smartmaintenance.information;

public class MaintenanceData {
	public int qr1Size;
	public int qr2Size;
	public int errorLogSize;
	
	public int totalSize(){
		return qr1Size + qr2Size;
	}
}
