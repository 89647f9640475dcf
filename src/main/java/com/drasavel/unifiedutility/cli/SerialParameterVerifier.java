/*
 * Parses and checks a serial argument of the form port:baud,databit,parity,stopbit,flow and turns
 * it into a PrinterInformation. retrieveSerialParameters splits the text into a six-element array
 * with the port first. The verify methods check each element against fixed lists, or against a
 * port pattern chosen from the os.name system property. getPrinterInformationFromArgs then maps
 * the elements to serial enums without checking them, so a non-numeric baud or data bit makes
 * parseInt throw there.
 */
package com.drasavel.unifiedutility.cli;

import cmn.comm.intf.CmnInterfaceJni;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.SerialPrinter.DataBit;
import com.drasavel.printerinformation.SerialPrinter.FlowControl;
import com.drasavel.printerinformation.SerialPrinter.Parity;
import com.drasavel.printerinformation.SerialPrinter.SerialPrinterInformation;
import com.drasavel.printerinformation.SerialPrinter.StopBit;

public class SerialParameterVerifier
{
	private static final String WINDOWS_PORT_NAME = "COM";
	private static final String LINUX_PORT_NAME = "/dev/ttyS";
	
	/**
	 * These lists are matched case-insensitively by the verify methods, so "none" and "NONE" both
	 * pass.
	 */
	private static String[] supportedBaudRate = {"9600", "19200", "38400", "57600", "115200"};
	private static String[] supportedDataBit = {"7", "8"};
	private static String[] supportedParityBit = {"None", "Odd", "Even"};
	private static String[] supportedStopBit = {"1", "2"};
	private static String[] supportedFlowControl = {"None", "DtrDsr"};
	
	/**
	 * For example "COM3:9600,8,None,1,None" gives {"COM3","9600","8","None","1","None"}; text
	 * after a second colon is ignored.
	 */
	public static String[] retrieveSerialParameters(String argument)
	{
		String comport;
		String[] paramArgs = new String[6];
		String[] firstArgs;
		String[] secondArgs;
		
		if (!argument.contains(":"))
			return null;
		
		firstArgs = argument.split(":");
		// An input ending in ":" leaves only one element and is rejected.
		if (firstArgs.length < 2)
			return null;
		secondArgs = firstArgs[1].split(",");
		comport = firstArgs[0];
		
		// Exactly five comma parts are needed; split drops trailing empty parts, so
		// "9600,8,None,1," yields four and is rejected.
		if (secondArgs.length != 5)
			return null;
		
		try
		{
			// Fills positions 1 to 5 and leaves index 0 free for the port name.
			System.arraycopy(secondArgs, 0, paramArgs, 1, 5);
		}
		catch (Exception ex)
		{
			return null;
		}
		
		paramArgs[0] = comport;
		return paramArgs;
	}
	
	public static PrinterInformation getPrinterInformationFromArgs(CmnInterfaceJni tecIf, String[] paramArgs)
	{
		// Values outside the expected ones fall to a default: any stop bit other than "1" becomes
		// STOPBIT_2, any unknown parity EVEN, "dtrdsr" maps to READYBUSY and any other unknown
		// flow to XONXOFF.
		return new PrinterInformation(tecIf,
				new SerialPrinterInformation(paramArgs[0], Integer.parseInt(paramArgs[1]), DataBit.fromValue(Integer.parseInt(paramArgs[2])), 
						paramArgs[4].equals("1") ? StopBit.STOPBIT_1 : StopBit.STOPBIT_2,
						paramArgs[3].equalsIgnoreCase("none") ? Parity.NONE : paramArgs[3].equalsIgnoreCase("odd") ? Parity.ODD : Parity.EVEN,
						paramArgs[5].equalsIgnoreCase("none") ? FlowControl.NONE : paramArgs[5].equalsIgnoreCase("dtrdsr") ? FlowControl.READYBUSY : FlowControl.XONXOFF));
	}
	
	public static boolean verifyComPortFormat(String comport)
	{
		String comNumber;
		try 
		{
			// The contains check guarantees the string is at least as long as the prefix, so the
			// substring below cannot go out of range.
			if (!comport.toLowerCase().contains(comPortName().toLowerCase()))
				return false;
			
			if (!comport.substring(0, comPortName().length()).equalsIgnoreCase(comPortName()))
				return false;
			
			// A bare prefix such as "COM" leaves an empty number, which passes isDigitsOnly but
			// makes parseInt throw, so it is rejected in the catch.
			comNumber = comport.substring(comPortName().length());
			if (!isDigitsOnly(comNumber))
				return false;
			
			// Windows accepts 1 to 255 (e.g. "COM3"), other systems 0 to 255 (e.g. "/dev/ttyS0").
			if (Integer.parseInt(comNumber) < initialPortNumber() || Integer.parseInt(comNumber) > 255)
				return false;
		} 
		catch (Exception ex)
		{
			return false;
		}
		return true;
	}
	
	public static boolean verifyBaudRateFormat(String baudRate)
	{
		for (String str: supportedBaudRate)
			if (str.equalsIgnoreCase(baudRate))
				return true;	
		return false;
	}
	
	public static boolean verifyDataBitFormat(String databit)
	{
		for (String str: supportedDataBit)
			if (str.equalsIgnoreCase(databit))
				return true;	
		return false;
	}
	
	public static boolean verifyStopBitFormat(String stopbit)
	{
		for (String str: supportedStopBit)
			if (str.equalsIgnoreCase(stopbit))
				return true;		
		return false;
	}
	
	public static boolean verifyParityBitFormat(String paritybit)
	{
		for (String str: supportedParityBit)
			if (str.equalsIgnoreCase(paritybit))
				return true;	
		return false;
	}
	
	public static boolean verifyFlowControlFormat(String flow)
	{
		for (String str: supportedFlowControl)
			if (str.equalsIgnoreCase(flow))
				return true;	
		return false;
	}
	
	/**
	 * Returns true for an empty string, so callers rely on parseInt to reject that case.
	 */
	private static boolean isDigitsOnly(String str) 
	{
		final char[] chars = str.toCharArray();
		
		for (char c : chars)
		{
			if(c < '0' || c > '9')
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Chosen case-insensitively from os.name, so any name containing "windows" uses the COM
	 * prefix.
	 */
	private static String comPortName()
	{
		if (System.getProperty("os.name").toLowerCase().contains("windows"))
			return WINDOWS_PORT_NAME;
		else
			return LINUX_PORT_NAME;
	}
	
	private static int initialPortNumber()
	{
		if (System.getProperty("os.name").toLowerCase().contains("windows"))
			return 1;
		else
			return 0;
	}
}
