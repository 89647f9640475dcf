/*
 * Plain holder of one item's content text, two type codes and raw bytes.
 */
package com.drasavel.support.smartmaintenance.information;

public class MaintenanceItem {

	public String content;
	public int conversionType;
	public int dataType;
	public byte[] data;
}
