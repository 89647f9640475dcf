/*
 * Holds the serial port settings of one printer in public fields, with enum types for data bits,
 * stop bits, parity and flow control.
 */
package com.drasavel.printerinformation.SerialPrinter;

/**
 * Representing the printer information details.
 *
 */
public class SerialPrinterInformation {
	public String comport;
	public int baudrate;
	public DataBit databit;
	public FlowControl flowcontrol;
	public Parity parity;
	public StopBit stopbit;

	/**
	 * Defaults to 19200 bps, 8 data bits, no parity, one stop bit and no flow control, with no
	 * port named.
	 */
	public SerialPrinterInformation(){
		comport = "";
		baudrate = 19200;
		databit = DataBit.DATA_BIT_8_BIT;
		flowcontrol = FlowControl.NONE;
		parity = Parity.NONE;
		stopbit = StopBit.STOPBIT_1;
	}

	public SerialPrinterInformation(String comport, int baudrate, DataBit dataBit, StopBit stopBit, Parity parity, FlowControl flowControl){
		this.comport = comport;
		this.baudrate = baudrate;
		this.databit = dataBit;
		this.flowcontrol = flowControl;
		this.parity = parity;
		this.stopbit = stopBit;
	}

	public String getDetails(){
		return comport+", "+String.valueOf(baudrate)+" bps";
	}

	@Override
	public Object clone(){
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// Without Cloneable, super.clone throws, and this copy shares the same enum constants.
			return new SerialPrinterInformation(comport, baudrate, databit, stopbit, parity, flowcontrol);
		}
	}
}
