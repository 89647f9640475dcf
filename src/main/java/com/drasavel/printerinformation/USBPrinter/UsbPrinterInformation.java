/*
 * Identifies a USB printer by vendor ID, product ID and serial number, and maps the product ID to
 * a printer model.
 */
package com.drasavel.printerinformation.USBPrinter;

import com.drasavel.printerinformation.PrinterType;

/**
 * Representing the printer information details.
 *
 */
public class UsbPrinterInformation {
	public int vid; // Vendor ID
	public int pid; // Product ID
	public String serialnumber; // Serial Number

	public UsbPrinterInformation(int vendorid, int productid, String serialnumber){
		this.vid = vendorid;
		this.pid = productid;
		this.serialnumber = serialnumber;
	}

	public UsbPrinterInformation(){
		this.vid = 0;
		this.pid = 0;
		this.serialnumber = "";
	}

	/**
	 * Only the product ID decides the model and the vendor ID is ignored. Several IDs map to
	 * DN_PN1200, and any unlisted one gives UNKNOWN.
	 */
	public PrinterType getPrinterType(){
		if(pid == 0xA000) return PrinterType.DN_PN1200;
		if(pid == 0xA001) return PrinterType.DN_PN1200;
		if(pid == 0xC054) return PrinterType.DN_PN1200;
		if(pid == 0x036C) return PrinterType.NCR7199;
		if(pid == 0x0385) return PrinterType.NCR7169;
		if(pid == 0x6008) return PrinterType.DN_PN1200;
		if(pid == 0x600A) return PrinterType.DN_PN1300;
		return PrinterType.UNKNOWN;
	}

	public String getDetails(){
		// Prints the product ID as at least four uppercase hex digits, so 0x036C gives "Product ID
		// : 036C".
		return "Product ID : "+String.format("%04X", pid);
	}

	@Override
	public Object clone(){
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return new UsbPrinterInformation(vid, pid, serialnumber);
		}
	}
}
