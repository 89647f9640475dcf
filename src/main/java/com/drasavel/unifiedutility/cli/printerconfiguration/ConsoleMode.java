/*
 * Runs a command-line read or load of printer settings, with a Limitation object doing the
 * per-setting printer commands and XML work. The read path gets the default setting list for the
 * printer type, authenticates on Ethernet, fills each setting from the printer step by step, and
 * exports the list to an XML file. The load path imports an XML file filtered against those
 * defaults, sends each setting, re-reads a cloned copy and compares it with what was sent. Every
 * outcome is returned as an ExitCodes value. Messages go through writeMessage, which logs and
 * prints; silent mode suppresses only the console half.
 */
package com.drasavel.unifiedutility.cli.printerconfiguration;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.printerconfiguration.Limitation;
import com.drasavel.support.printerconfiguration.PrinterSetting;
import com.drasavel.support.printerconfiguration.SettingCategory;
import com.drasavel.unifiedutility.cli.ExitCodes;

import java.io.Console;
import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class for printer configuration console mode.
 * 
 */
public class ConsoleMode {
	
	/**
	 * May be null, in which case writeLog does nothing and only console output remains.
	 */
	private TECJLog mTecLog;
	private PrinterInformation mPrinter;
	/**
	 * When true, writeConsole prints nothing, including progress lines, while logging continues
	 * unchanged.
	 */
	private boolean mIsSilentMode;
	private String mXmlConfigFile;
	private String mOutputFolder;
	
	/**
	 * Constructor for configuration mode class
	 * 
	 * @param printerInfo
	 *            printer information
	 * @param tecLog
	 *            the tec Log
	 * @param xmlConfigFile
	 *            path of the xml setting file
	 * @param isSilentMode
	 *            whether in silent mode
	 */
	public ConsoleMode(PrinterInformation printerInfo, TECJLog tecLog, String xmlConfigFile, boolean isSilentMode)
	{
		mPrinter = printerInfo;
		mTecLog = tecLog;
		mXmlConfigFile = xmlConfigFile;
		mIsSilentMode = isSilentMode;

		// The refresh runs at construction, so printerInfo must be non-null, and both execute
		// methods read the type and interface values loaded here.
		mPrinter.updateInformation();
	}

	/**
	* Execute printer configuration Read in CLI mode
	* 
	* @param exportFormat
	* 			To define the format of exported file
	* @param exportPath
	* 			To define the path of exported file
	* 
	* @return ret error code
	*/
	public int executeReadPrtConfigurationCLI(String exportFormat, String exportPath)
	{
    	
		// Declared outside the loop because the same counter drives the whole retrieve sequence,
		// including its extra final pass.
		int step = 0;
    
    	writeMessage(FunctionNum.EXECUTE_READ_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_START, 
    			String.format("Execute read printer configuration in CLI mode."));
    	
    	// Accepts "xml" or ".xml" in any case and rejects anything else before any printer
    	// communication; a null exportFormat would throw here.
    	if (!exportFormat.equalsIgnoreCase(".xml") && !exportFormat.equalsIgnoreCase("xml"))
    	{
    		writeMessage(FunctionNum.EXECUTE_READ_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, 
        			String.format("Export format %s is not supported.", exportFormat));
    		return ExitCodes.EXPORT_FORMAT_NOT_SUPPORTED.getValue();
    	}
		
		

        // One Limitation per call; its latest error message is read right after each failed step,
        // so it must not be shared between calls.
        Limitation limit = new Limitation(mTecLog);
        
        // 1. Get default printer settings
        ArrayList<PrinterSetting> defaultSettingList = limit.retrieveDefaultPrinterSettings(mPrinter.getPrinterType(), false);
        
        // A null list means the defaults could not be parsed, reported as INVALID_PARSING with the
        // reason taken from limit.
        if (defaultSettingList == null)
        {
			writeMessage(FunctionNum.EXECUTE_READ_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END,
					String.format("Execute printer configuration in CLI mode. Error: %s. Ret: %d", 
							limit.getLatestErrorMessage(), ExitCodes.INVALID_PARSING.getValue()));
			return ExitCodes.INVALID_PARSING.getValue();
        }
        
		writeLog(FunctionNum.EXECUTE_READ_PRINTER_CONFIGURATION_CLI, 4, IJLog.LOG_HINT.MSG_INFO,
				String.format("Default settings retrieved. Size : %d", defaultSettingList.size()));
		
		
        // 2. Authenticate with printer
        if (mPrinter.interfaceType == PrinterInterface.ETHERNET)
        {
        	// Only the Ethernet interface authenticates first; any nonzero result stops the read
        	// before any setting is requested.
        	if (mPrinter.tcpAuthentification() != 0)
        	{
        		writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END,
        				String.format("Tcp authentification failed. Ret : %d", ExitCodes.AUTHENTIFICATION_FAILED.getValue()));
        		return ExitCodes.AUTHENTIFICATION_FAILED.getValue();
        	}
        }
        
        // 3. Retrieve configuration one by one
        
        int totalSteps = defaultSettingList.size();
		// The serial number is refreshed here because it becomes the first part of the generated
		// file name.
		mPrinter.updateSerialNumber();
		String serialNumber = mPrinter.serialNumber;
		
		// An empty serial is replaced by the fixed underscore string so the generated name still
		// has a serial segment.
		if (mPrinter.serialNumber.length() == 0)
		{
			serialNumber = "___________";
		}
        
        // Runs totalSteps + 1 times: indexes 0 to size - 1 fetch one setting each, and the extra
        // pass with step equal to size is shown as "Checking settings...". With 4 settings the
        // printed percentages are 0, 25, 50 and 75.
        for (step = 0; step <= totalSteps; step++)
        {
        	// With an empty list the only pass has step equal to totalSteps, so the 0/0 result
        	// here is never printed.
        	int progPercentage = (int) (((double) step / totalSteps) * 100.0);
        	
        	if (step == totalSteps)
        	{
        		writeConsole("Checking settings...");
        	}
        	else
        	{
            	writeConsole("Retrieving settings " + progPercentage + "%" + " [" + limit.getTranslation(defaultSettingList.get(step).name) + "]");
        	}

        	if (limit.retrieveConfigurationCommand(mPrinter, defaultSettingList, step) != 0)
        	{
        		// The setting name is only quoted for middle steps; a failure at step 0 or at the
        		// final pass gets the generic message.
        		if (step > 0 && step < totalSteps)
				{
        			writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 1, IJLog.LOG_HINT.MSG_ERROR, 
        				String.format(	"Failed during retrieving " 
        							+ limit.getTranslation(defaultSettingList.get(step).name) 
        							+ " setting. " + limit.getLatestErrorMessage()));
				}
				else
				{
					writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 1, IJLog.LOG_HINT.MSG_ERROR,
							String.format("Failed to retrieve printer setting. " + limit.getLatestErrorMessage()));
				}

				// On this failure path the printer is disconnected before COMMUNICATION_ERROR is
				// returned.
				mPrinter.disconnect();
				writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, 
						String.format("Execute printer configuration in CLI mode exit. Ret : %d", ExitCodes.COMMUNICATION_ERROR.getValue()));
				return ExitCodes.COMMUNICATION_ERROR.getValue();
        	}
        	
            
        }
        
		// An empty exportPath selects a generated name in the current directory: serial, model
		// value, "Configuration", a yyyyMMdd_HHmmss timestamp, then the lowercased format appended
		// as given, so ".XML" gives ".xml" while "xml" is joined with no dot.
		String xmlFullPath = exportPath;
		String mdlName = mPrinter.type.getValue();
		
		if (xmlFullPath.length() == 0)
		{
	        Date curDate = new Date();    
	        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd_HHmmss");
			// The backslash-relative path is passed through CommonFunction.getOSpathFormat before
			// use.
			xmlFullPath = CommonFunction.getOSpathFormat(".\\" + serialNumber + "_" + mdlName + "_Configuration_" + formatter1.format(curDate) + exportFormat.toLowerCase());
		}
      
        // 4. Export configuration as XML file
		if (limit.exportSettingXMLFile(xmlFullPath, mdlName, defaultSettingList, SettingCategory.ALL) != 0)
		{
			writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, 
					String.format("Failed to create file : %s.Execute exit. Ret : %d", xmlFullPath, ExitCodes.FAILED_TO_CREATE_FILE.getValue()));
			return ExitCodes.FAILED_TO_CREATE_FILE.getValue();
		}
		
		// Shown on the console as well as logged, so the user sees where the file went.
		writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 4, IJLog.LOG_HINT.MSG_INFO, 
				"Read settings has been exported to : " + xmlFullPath);

        // The success path returns without calling disconnect.
        return (ExitCodes.SUCCESS.getValue());
	}
	
	/**
	* Execute printer configuration Load in CLI mode
	* 
	* @return ret success or encountered error code
	*/
	public int executeLoadPrtConfigurationCLI()
	{
    	
		// Stays SUCCESS and is returned only when the final comparison passes; every failure
		// returns its own code directly.
		int res = ExitCodes.SUCCESS.getValue();
		int step = 0;
    
    	writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_START, 
    			String.format("Execute load printer configuration in CLI mode."));
    	
        // Existence is checked before any printer communication; a missing file gives
        // FILE_NOT_EXIST.
        File f = new File(mXmlConfigFile);
        if (!f.exists())
        {
        	writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END,
        			String.format("Execute printer configuration. Ret: %d", ExitCodes.FILE_NOT_EXIST.getValue()));
        	return ExitCodes.FILE_NOT_EXIST.getValue();
        }

        // Holds the latest error message read after each failed step, so one instance serves the
        // whole load sequence.
        Limitation limit = new Limitation(mTecLog);
        
        // 1. Get default printer settings
        ArrayList<PrinterSetting> defaultSettingList = limit.retrieveDefaultPrinterSettings(mPrinter.getPrinterType(), false);
        
        // Same guard as the read path: without defaults the imported file cannot be checked
        // against supported settings.
        if (defaultSettingList == null)
        {
			writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END,
					String.format("Execute printer configuration in CLI mode. Error: %s. Ret: %d", 
							limit.getLatestErrorMessage(), ExitCodes.INVALID_PARSING.getValue()));
			return ExitCodes.INVALID_PARSING.getValue();
        }
        
		writeLog(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 4, IJLog.LOG_HINT.MSG_INFO,
				String.format("Default settings retrieved. Size : %d", defaultSettingList.size()));
		
		
        // 2. Authenticate with printer
        if (mPrinter.interfaceType == PrinterInterface.ETHERNET)
        {
        	// Authentication precedes the import so a wrong credential fails before the XML is
        	// parsed.
        	if (mPrinter.tcpAuthentification() != 0)
        	{
        		writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END,
        				String.format("Tcp authentification failed. Ret : %d", ExitCodes.AUTHENTIFICATION_FAILED.getValue()));
        		return ExitCodes.AUTHENTIFICATION_FAILED.getValue();
        	}
        }
        
		// 3. Import settings from XML and validate them with printer supported settings

        ArrayList<PrinterSetting> loadSettings = limit.importSupportedPrinterSettings(mXmlConfigFile, defaultSettingList);
        
        // Null means the file could not be parsed or checked against the defaults; the reason from
        // limit is appended to the message.
        if (loadSettings == null)
        {
        	writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END,
        			String.format("Execute printer configuration in CLI mode exit. Ret : %d. %s", ExitCodes.INVALID_PARSING.getValue(), limit.getLatestErrorMessage()));
        	return ExitCodes.INVALID_PARSING.getValue();
        }
        
        // 4. Change configuration one by one
        
        int totalSteps = loadSettings.size();
        
        // Same totalSteps + 1 scheme as the read loop; the pass with step equal to size is
        // labelled as waiting for a reboot. With an empty loadSettings that pass computes 0/0,
        // which casts to 0, so "Progress 0%" is printed.
        for (step = 0; step <= totalSteps; step++)
        {
        	int progPercentage = (int) (((double) step / totalSteps) * 100.0);
        	
        	if (step == totalSteps)
        	{
            	writeConsole("Changing settings. Progress " + progPercentage + "%"
    					+ " [Wait for reboot...]");
        	}
        	else
        	{
            	writeConsole("Changing settings. Progress " + progPercentage + "%"
    					+ " [" + limit.getTranslation(loadSettings.get(step).name) + "]");
        	}
        	
        	// SettingCategory.ALL is passed, so no category of the loaded list is skipped here.
        	if (limit.changeConfigurationCommand(mPrinter, loadSettings, SettingCategory.ALL, step) != 0)
        	{
        		// As in the read loop, only middle steps name the setting that failed.
        		if (step > 0 && step < totalSteps)
				{
        			writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 1, IJLog.LOG_HINT.MSG_ERROR, 
        				"Failed during changing " + limit.getTranslation(loadSettings.get(step).name) + " setting. " + limit.getLatestErrorMessage());
				}
				else
				{
					writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.MSG_ERROR,
							"Failed to change printer settings. " + limit.getLatestErrorMessage());
				}

				// Disconnects before returning, as on every failed step in this method.
				mPrinter.disconnect();
				writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, 
						String.format("Execute printer configuration in CLI mode exit. Ret : %d", ExitCodes.COMMUNICATION_ERROR.getValue()));
				return ExitCodes.COMMUNICATION_ERROR.getValue();
        	}
        	
            
        }
        
        
        // 5. re-retrieve configuration one by one and compare the result with setting file
        

        // Retrieve a copy of loaded setting, this copy will be used for verifying
        ArrayList<PrinterSetting>  settingsRetrieved = new ArrayList<PrinterSetting>();
        
        // clone settings
        for (PrinterSetting ps: loadSettings)
        {
        	// Cloning gives retrieval its own objects to overwrite, leaving loadSettings untouched
        	// as the reference for compareSettings; clone returns Object, hence the cast.
        	settingsRetrieved.add((PrinterSetting) ps.clone());
        }
        
        // Get settings from printer one by one by sending command
        for (step = 0; step <= totalSteps; step++)
        {
        	// Reuses totalSteps because the copy has the same size as loadSettings.
        	int progPercentage = (int) (((double) step / totalSteps) * 100.0);
        	
        	if (step == totalSteps)
        	{
        		writeConsole("Checking settings...");
        	}
        	else
        	{
        		writeConsole("Retrieving settings " + progPercentage + "%" + " [" + limit.getTranslation(settingsRetrieved.get(step).name) + "]");
        	}
        	

        	// Reads printer values into the cloned list only, never into loadSettings.
        	if (limit.retrieveConfigurationCommand(mPrinter, settingsRetrieved, step) != 0)
        	{
        		if (step > 0 && step < totalSteps)
				{
        			writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 1, IJLog.LOG_HINT.MSG_ERROR, 
        				String.format(	"Failed during retrieving " 
        							+ limit.getTranslation(settingsRetrieved.get(step).name) 
        							+ " setting. " + limit.getLatestErrorMessage()));
				}
				else
				{
					writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 1, IJLog.LOG_HINT.MSG_ERROR,
							String.format("Failed to retrieve printer setting. " + limit.getLatestErrorMessage()));
				}

				mPrinter.disconnect();
				writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, 
						String.format("Execute printer configuration in CLI mode exit. Ret : %d", ExitCodes.COMMUNICATION_ERROR.getValue()));
				return ExitCodes.COMMUNICATION_ERROR.getValue();
        	}
        	
            
        }
        
        
        // Verify if setting changed correctly by comparing settings get from printer and file
        
        if (!limit.compareSettings(mPrinter.type, settingsRetrieved, loadSettings))
        // 6. Display error messages
        {        
        	// The comparison's error text may span several lines; newlines become ", " so it logs
        	// and prints on one line.
        	writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, 
        			String.format("%s", limit.getLatestErrorMessage().replace("\n", ", ")));
			
        	writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, 
        			String.format("Execute printer configuration in CLI mode exit. Ret : %d",  ExitCodes.SETTINGS_NOT_CHANGE_PROPERLY.getValue()));
        	// Every setting was sent without a command error, but at least one read-back value did
        	// not match the file.
        	return ExitCodes.SETTINGS_NOT_CHANGE_PROPERLY.getValue();
        }
        else
        {
        	// Printed only after the comparison passes, before the success trace.
        	writeConsole("Configuration change successfully");

        	writeMessage(FunctionNum.EXECUTE_LOAD_PRINTER_CONFIGURATION_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, 
        			String.format("Execute printer configuration in CLI mode exit as successfull. Ret : %d",  res));
                    
            return (res);
        }
	}
	
	/**
	 * This function center all log saving process.
	 * 
	 * @param funcNumber
	 *            function number
	 * @param type
	 *            log type (1 error, 2 warning, 4 info, 8 trace)
	 * @param hint
	 *            log hint
	 * @param str
	 *            additional information
	 */
	private void writeLog(FunctionNum funcNumber, int type, IJLog.LOG_HINT hint, String str)
	{
		// With no logger, the call is a no-op; writeMessage still prints to the console.
		if (mTecLog != null)
		{
			// Type codes are 1 error, 2 warning, 4 info and 8 trace; the hint is not passed on for
			// errors and warnings.
			switch (type)
			{
			case 1:
				mTecLog.logError(funcNumber.getValue(), str);
				break;
			case 2:
				mTecLog.logWarn(funcNumber.getValue(), str);
				break;
			case 4:
				mTecLog.logInfo(hint, funcNumber.getValue(), str);
				break;
			case 8:
				mTecLog.logTrace(hint, funcNumber.getValue(), str);
				break;
			default:
				// Any other type value is logged as info with its hint.
				mTecLog.logInfo(hint, funcNumber.getValue(), str);
				break;
			}
		}
	}
	
	/**
	 * This function write log and output message to console
	 * 
	 * @param funcNumber
	 *            function number
	 * @param type
	 *            log type
	 * @param hint
	 *            log hint
	 * @param str
	 *            additional information
	 */
	private void writeMessage(FunctionNum funcNumber, int type, IJLog.LOG_HINT hint, String str)
	{
		// Logs before printing, so in silent mode the message still reaches the log.
		writeLog(funcNumber, type, hint, str);
		writeConsole(str);
	}
	
	/**
	 * This function print log message to console
	 * 
	 * @param message
	 *            additional information
	 */
	private void writeConsole(String message)
	{
		if(!mIsSilentMode)
		{
			// System.console() returns null when no interactive console is attached, such as when
			// output is redirected.
			Console console = System.console();
			if (console != null) {
		        PrintWriter pw = console.writer();
		        pw.println(message);
			}
			else
			{
				// Falls back to standard output so messages still appear when there is no console.
				System.out.println(message);
			}
	    }
	}
}
