/*
 * Holds the options parsed from the command line as public mutable fields. The log path and XML
 * file name default to empty strings and the printer model to the value of PrinterType.DN_PN1200.
 */
package com.drasavel.unifiedutility.cli;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;

import java.util.ArrayList;

public class ParameterArgument 
{
	public PrinterInformation printerInfo;
	public ArrayList<String> applicationNames;
	public String logPath = "";
	public String printerModel = PrinterType.DN_PN1200.getValue();
	public String xmlFileName = "";
	public String binFileName;
	public boolean isDownloadMode;
	public boolean isBinFile;
	public RetrieveArgument retrieveArgument;
	public boolean isUSBIfSpecified;
	public boolean isSerialIfSpecified;
	public boolean isEthernetIfSpecified;
	public boolean isShowHelp = false;
	public boolean isShowErrorCodes;
	public boolean isEnableTracing;
	public boolean isSilentMode;
	public boolean isShowApplicationInfo;
	
	/**
	 * Creates the nested retrieve options and an empty application name list so both are non-null
	 * from the start; printerInfo and binFileName stay null until set.
	 */
	public ParameterArgument()
	{
		retrieveArgument = new RetrieveArgument();
		applicationNames = new ArrayList<String>();
	}
}
