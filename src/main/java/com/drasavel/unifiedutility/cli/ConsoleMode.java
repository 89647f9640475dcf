/*
 * Runs the command-line mode of the printer utility: it parses the user's option tokens, checks
 * any XML or bin file they name, optionally turns on file logging, prepares printer connection
 * details and hands the work to a per-application console mode. execute is the only public entry
 * point and must run first. It calls validateArguments, which fills a ParameterArgument, and then
 * validateXmlConfigFile or a bin-file existence check, and finally executeBasedOnArguments, which
 * picks the sub-mode. The fields mLatestErrorMessage, mIsSilentMode, mIsLogEnable and mTecLog are
 * shared state written during these steps and read by the write helpers. Each failure path prints
 * the error and help text and returns an ExitCodes value.
 */
package com.drasavel.unifiedutility.cli;

import cmn.comm.intf.CmnInterfaceJni;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.printerinformation.USBPrinter.UsbPrinterInformation;
import com.drasavel.support.ApplicationNames;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;

import java.io.Console;
import java.io.File;
import java.io.PrintWriter;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Intended for one run per instance: execute copies parsed flags into fields and creates the log,
 * so calling it again on the same object reuses that state.
 */
public class ConsoleMode {

	/**
	 * Parametered argument.
	 */
	String[] mArgs;
	/**
	 * Latest error message.
	 */
	private String mLatestErrorMessage;

	/**
	 * Flag is silent mode.
	 */
	private boolean mIsSilentMode;
	/**
	 * Flag to enable trace or logging.
	 */
	private boolean mIsLogEnable;
	/**
	 * Flag is running on Windows.
	 */
	private boolean mIsRunningOnWindows;

	/**
	 * Log module class instance.
	 */
	private TECJLog mTecLog;

	/**
	 * CMNLib interface module.
	 */
	private CmnInterfaceJni mTecIf;

	/**
	 * Constructor of CLI console mode.
	 * @param args parameter passed by the user.
	 * @param isRunningOnWindows true = Windows OS , false = non Windows OS
	 */
	public ConsoleMode(
			String[] args,
			boolean isRunningOnWindows) {
		mArgs = args;
		// Cleared here and again at the start of each validation; execute prints whatever the
		// validators last stored.
		mLatestErrorMessage = "";
		// Both flags stay false until execute copies the parsed values after validation succeeds,
		// so anything written earlier goes to the console and never to the log.
		mIsSilentMode = false;
		mIsLogEnable = false;
		mIsRunningOnWindows = isRunningOnWindows;
		// This single interface object is shared: serial and Ethernet printer information is built
		// from it during argument parsing, USB printer information uses it in execute, and it
		// receives the log settings when tracing is on.
		mTecIf = new CmnInterfaceJni();
	}

	/**
	 * Execute CLI process.
	 * @return exit code.
	 */
	public int execute() {
		// No tokens means nothing to do, so the run ends with success and prints nothing.
		if (mArgs.length == 0) {
			return ExitCodes.SUCCESS.getValue();
		}

		ParameterArgument paramArg = new ParameterArgument();
		// Rebuilds the command line for messages with a trailing space, e.g. {"-U", "-h"} becomes
		// "-U -h ".
		String argument = "";
		for (String str : mArgs) {
			argument += str + " ";
		}

		// On failure the silent flag has not yet been copied, so the error and help are printed
		// even if -s was given, and nothing is logged because tracing is still off.
		if (this.validateArguments(mArgs, paramArg) == false) {
			this.writeConsole("Arguments : " + argument);
			this.writeConsole(mLatestErrorMessage);
			this.showHelp();
			this.writeMessage(
					FunctionNum.EXCECUTE,
					8,
					IJLog.LOG_HINT.FUNC_EX_END,
					String.format("Execute. Ret : %d", ExitCodes.INVALID_ARGUMENTS.getValue()));
			return ExitCodes.INVALID_ARGUMENTS.getValue();
		}
		// Copied only after validation succeeds, so later output honours -s and -t.
		mIsLogEnable = paramArg.isEnableTracing;
		mIsSilentMode = paramArg.isSilentMode;

		// validate XML file
		if (paramArg.isBinFile == false) {
			// Only XML runs read the file here; it also fills the application names and printer
			// model that the dispatch step needs.
			int xmlValidationResult = this.validateXmlConfigFile(paramArg);
			if (xmlValidationResult != ExitCodes.SUCCESS.getValue()) {
				this.writeConsole("Arguments : " + argument);
				this.writeConsole(mLatestErrorMessage);
				this.showHelp();
				this.writeMessage(
						FunctionNum.EXCECUTE,
						8,
						IJLog.LOG_HINT.FUNC_EX_END,
						String.format("Execute. Ret : %d", xmlValidationResult));
				return xmlValidationResult;
			}
		}
		else {
			// A bin file is only checked for existence here; its content is handled by the file
			// download mode.
			File file = new File(paramArg.binFileName);
			if (file.exists() == false) {
				mLatestErrorMessage = "Bin File is not found";
				this.writeConsole("Arguments : " + argument);
				this.writeConsole(mLatestErrorMessage);
				this.showHelp();
				this.writeMessage(
						FunctionNum.EXCECUTE,
						8,
						IJLog.LOG_HINT.FUNC_EX_END,
						String.format("Execute. Ret : %d", ExitCodes.FILE_NOT_EXIST.getValue()));
				return ExitCodes.FILE_NOT_EXIST.getValue();
			}
		}

		if (mIsLogEnable == true) {
			// -t given without a folder leaves the path empty or null, so the current folder is
			// used.
			if (paramArg.logPath == null || paramArg.logPath.length() == 0) {
				paramArg.logPath = ".";
			}
			// The application log file sits in the chosen folder; the path is built with a
			// backslash and then passed through getOSpathFormat before use.
			mTecLog = new TECJLog(
					"PrinterUtility",
					CommonFunction.getOSpathFormat(paramArg.logPath + "\\cliapplication.log"),
					255,
					10);
			// On Windows the interface log is given a folder with a trailing separator, elsewhere
			// a full file path.
			if (mIsRunningOnWindows) {
				mTecIf.initLogFilename(paramArg.logPath + "\\");
			}
			else {
				mTecIf.initLogFilename(paramArg.logPath + "/cliinterfacelog.log");
			}
			mTecIf.initLogLevel(255);
			mTecIf.initLogFileCount(10);
		}

		this.writeMessage(
				FunctionNum.EXCECUTE,
				4,
				IJLog.LOG_HINT.MSG_INFO, "Argument : " + argument);

		// USB parsing only records the model, so the USB printer information is built here rather
		// than during validation.
		if (paramArg.isUSBIfSpecified == true) {
			this.writeMessage(
					FunctionNum.EXCECUTE,
					4,
					IJLog.LOG_HINT.MSG_INFO, "USB Interface is specified. Model : " + paramArg.printerModel);

			// Default product ID; only the two listed models override it, and any other model,
			// including none, keeps the default.
			int pid = 0xA000;

			if (paramArg.printerModel.equalsIgnoreCase(PrinterType.DN_PN1200.getValue())) {
				pid = 0x6008;
			}
			else if (paramArg.printerModel.equalsIgnoreCase(PrinterType.DN_PN1300.getValue())) {
				pid = 0x600A;
			}

			// Combines the application's USB vendor ID with the chosen product ID; the third
			// argument is passed empty.
			paramArg.printerInfo =
					new PrinterInformation(
							mTecIf,
							new UsbPrinterInformation(CommonFunction.getThisAppUSBPrinterVendorID(), pid, ""));
		}
		else if (paramArg.isSerialIfSpecified == true || paramArg.isEthernetIfSpecified == true) {
			// Serial and Ethernet printer information was already created while parsing the option
			// value; here it is refreshed, then the run pauses 500 ms, and an interrupted sleep is
			// ignored.
			paramArg.printerInfo.updateInformation();

			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
		}

		// Guarded for runs where no printer information was built; when tracing is off mTecLog is
		// still null and that null is what gets passed on.
		if (paramArg.printerInfo != null) {
			paramArg.printerInfo.setLog(mTecLog);
		}

		// All printer work happens in this call; its code becomes the process result.
		int ret = executeBasedOnArguments(paramArg);

		this.writeMessage(
				FunctionNum.EXCECUTE,
				8,
				IJLog.LOG_HINT.FUNC_EX_END,
				String.format("Execute. Ret : %d", ret));
		return ret;
	}

	/**
	 * Execute based on input parameter.
	 * @param parameter input parameter.
	 * @return exit code.
	 */
	private int executeBasedOnArguments(ParameterArgument parameter) {
		this.writeLog(
				FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
				8,
				IJLog.LOG_HINT.FUNC_START,
				"Execute function based on arguments");

		// Stays success when only help, error codes or version output was requested.
		int ret = ExitCodes.SUCCESS.getValue();

		// Help Information Application

		if (parameter.isShowHelp) {
			// The three display options are independent, so any combination prints in this order
			// before any printer work starts.
			this.writeMessage(
					FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
					4,
					IJLog.LOG_HINT.MSG_INFO, String.format("Show help"));
			this.showHelp();
		}
		if (parameter.isShowErrorCodes) {
			this.writeMessage(
					FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
					4,
					IJLog.LOG_HINT.MSG_INFO, String.format("Show error codes"));
			this.showErrorCodes();
		}
		if (parameter.isShowApplicationInfo) {
			this.writeMessage(
					FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
					4,
					IJLog.LOG_HINT.MSG_INFO, String.format("Show application information"));
			this.showApplicationInfo();
		}

		// Downloading data to the printer Mode
		// Download Printer Settings -p xmlsettingsfilename
		// Download Firmware         -p xmlfwfilename
		// Send command from file    -p binfilename
		if (parameter.isDownloadMode
				|| parameter.retrieveArgument.isSpecified) {

			// Download Mode
			if (parameter.isBinFile) {
				// A bin file in download mode bypasses the application list entirely; the file
				// download mode sends it and its code is returned.
				com.drasavel.unifiedutility.cli.filedownload.ConsoleMode consoleMode =
						new com.drasavel.unifiedutility.cli.filedownload.ConsoleMode(
								parameter.printerInfo,
								mTecLog,
								parameter.binFileName,
								parameter.isSilentMode);
				ret = consoleMode.executeFileDownloadCLI();
			}
			else {
				// A download XML with no named Application element has nothing to run, so it is
				// reported as a parsing failure.
				if (parameter.isDownloadMode == true
						&& parameter.applicationNames.size() == 0) {
					this.writeMessage(
							FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
							8,
							IJLog.LOG_HINT.FUNC_END,
							String.format("Invalid xml file format. Missing Application name."));
					return ExitCodes.INVALID_PARSING.getValue();
				}

				// Retrieved the data from printer and export to XML file
				String xmlFileFormat = ".xml";
				// Without -p the export format defaults to ".xml"; with a retrieve name it is the
				// extension of that name as returned by getFileExtensionFromPath.
				if ((parameter.retrieveArgument.isSpecified == true) &&
						parameter.xmlFileName.length() > 0) {
					xmlFileFormat = CommonFunction.getFileExtensionFromPath(parameter.xmlFileName);
				}

				// Names are matched without regard to case; names that match nothing are skipped
				// silently, several matching names run in list order, and the loop stops at the
				// first non-zero result.
				for (String applicationName : parameter.applicationNames) {

					// Checked before each application so that no sub-mode runs against an
					// unrecognised printer.
					if (parameter.printerInfo.type == PrinterType.UNKNOWN) {
						this.writeMessage(
								FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
								8,
								IJLog.LOG_HINT.FUNC_END,
								String.format("Printer is not supported."));
						return ExitCodes.NOT_SUPPORTED_PRINTER.getValue();
					}

					this.writeMessage(
							FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
							4,
							IJLog.LOG_HINT.MSG_INFO, String.format("Application : %s", applicationName));

					if (applicationName.equalsIgnoreCase(ApplicationNames.PRINTER_INFORMATION.getValue())) {
						com.drasavel.unifiedutility.cli.smartmaintenance.ConsoleMode consoleMode =
								new com.drasavel.unifiedutility.cli.smartmaintenance.ConsoleMode(
										parameter.printerInfo,
										mTecLog,
										parameter.xmlFileName,
										parameter.isSilentMode);
						// The four read-only applications (this one, health analysis, error
						// history and thermal head) only run in retrieve mode with the matching
						// ID, so an XML download that names one of them returns INVALID_ARGUMENTS.
						ret = 0;
						if ((parameter.retrieveArgument.isSpecified == true) &&
								parameter.retrieveArgument.applicationId ==
						ApplicationNames.PRINTER_INFORMATION.getID()) {
							// The xmlFileName passed here may be empty when -p was omitted; the
							// sub-mode receives it as given.
							ret = consoleMode.executeReadPrtInformationCLI(
									xmlFileFormat,
									parameter.xmlFileName,
									ApplicationNames.PRINTER_INFORMATION.getID());
						}
						else {
							this.writeMessage(
									FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
									8,
									IJLog.LOG_HINT.FUNC_END,
									String.format("Retrieve argument not specified correctly"));
							ret = ExitCodes.INVALID_ARGUMENTS.getValue();
						}
						if (ret != 0) {
							return ret;
						}
					}
					// Same rule as above: retrieve mode with application ID 1 is required.
					if (applicationName.equalsIgnoreCase(ApplicationNames.HEALTH_ANALYSIS.getValue())) {
						com.drasavel.unifiedutility.cli.smartmaintenance.ConsoleMode consoleMode =
								new com.drasavel.unifiedutility.cli.smartmaintenance.ConsoleMode(
										parameter.printerInfo,
										mTecLog,
										parameter.xmlFileName,
										parameter.isSilentMode);
						ret = 0;
						if (parameter.retrieveArgument.isSpecified == true &&
								parameter.retrieveArgument.applicationId ==
						ApplicationNames.HEALTH_ANALYSIS.getID()) {
							ret = consoleMode.executeReadHealthAnalysisCLI(
									xmlFileFormat,
									parameter.xmlFileName,
									ApplicationNames.HEALTH_ANALYSIS.getID());
						}
						else {
							this.writeMessage(
									FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
									8,
									IJLog.LOG_HINT.FUNC_END,
									String.format("Retrieve argument not specified correctly"));
							ret = ExitCodes.INVALID_ARGUMENTS.getValue();
						}
						if (ret != 0) {
							return ret;
						}
					}
					// Requires retrieve mode with application ID 2; unlike the first two, the read
					// call takes no ID.
					if (applicationName.equalsIgnoreCase(ApplicationNames.ERROR_HISTORY.getValue())) {
						com.drasavel.unifiedutility.cli.smartmaintenance.ConsoleMode consoleMode =
								new com.drasavel.unifiedutility.cli.smartmaintenance.ConsoleMode(
										parameter.printerInfo,
										mTecLog,
										parameter.xmlFileName,
										parameter.isSilentMode);
						ret = 0;
						if (parameter.retrieveArgument.isSpecified == true &&
								parameter.retrieveArgument.applicationId ==
						ApplicationNames.ERROR_HISTORY.getID()) {
							ret = consoleMode.executeReadErrorHistoryCLI(
									xmlFileFormat,
									parameter.xmlFileName);
						}
						else {
							this.writeMessage(
									FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
									8,
									IJLog.LOG_HINT.FUNC_END,
									String.format("Retrieve argument not specified correctly"));
							ret = ExitCodes.INVALID_ARGUMENTS.getValue();
						}
						if (ret != 0) {
							return ret;
						}
					}
					// Requires retrieve mode with application ID 3.
					if (applicationName.equalsIgnoreCase(ApplicationNames.ANALYZE_THERMAL_HEAD.getValue())) {
						com.drasavel.unifiedutility.cli.smartmaintenance.ConsoleMode consoleMode =
								new com.drasavel.unifiedutility.cli.smartmaintenance.ConsoleMode(
										parameter.printerInfo,
										mTecLog,
										parameter.xmlFileName,
										parameter.isSilentMode);
						ret = 0;
						if (parameter.retrieveArgument.isSpecified == true &&
								parameter.retrieveArgument.applicationId ==
						ApplicationNames.ANALYZE_THERMAL_HEAD.getID()) {
							ret = consoleMode.executeAnalyzeThermalHeadCLI(
									xmlFileFormat,
									parameter.xmlFileName);
						}
						else {
							this.writeMessage(
									FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
									8,
									IJLog.LOG_HINT.FUNC_END,
									String.format("Retrieve argument not specified correctly"));
							ret = ExitCodes.INVALID_ARGUMENTS.getValue();
						}
						if (ret != 0) {
							return ret;
						}
					}
					if (applicationName.equalsIgnoreCase(ApplicationNames.PRINTER_CONFIGURATION.getValue())) {
						com.drasavel.unifiedutility.cli.printerconfiguration.ConsoleMode consoleMode =
								new com.drasavel.unifiedutility.cli.printerconfiguration.ConsoleMode(
										parameter.printerInfo,
										mTecLog,
										parameter.xmlFileName,
										parameter.isSilentMode);
						// Download Printer Configuration to the Printer
						if (parameter.retrieveArgument.isSpecified == false) {
							// Without -r the settings named in the XML are written to the printer;
							// with -r 4 they are read back and exported.
							ret = consoleMode.executeLoadPrtConfigurationCLI();
						}
						// Retrieved Configuration from the Printer and Save to XML File
						else {
							ret = consoleMode.executeReadPrtConfigurationCLI(
									xmlFileFormat,
									parameter.xmlFileName);
						}

						this.writeMessage(
								FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
								8,
								IJLog.LOG_HINT.FUNC_END,
								String.format("Execute function based on arguments. Ret : %d", ret));
						if (ret != 0) {
							return ret;
						}
					}
					// Firmware download has no retrieve check; it only runs when an XML
					// Application element names it, because retrieve mode never adds this name.
					if (applicationName.equalsIgnoreCase(ApplicationNames.FW_DOWNLOAD.getValue())) {
						com.drasavel.unifiedutility.cli.fwdownload.ConsoleMode consoleMode =
								new com.drasavel.unifiedutility.cli.fwdownload.ConsoleMode(
										parameter.printerInfo,
										mTecLog,
										parameter.xmlFileName,
										parameter.isSilentMode);
						ret = consoleMode.executeFwDownloadCLI();

						this.writeMessage(
								FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
								8,
								IJLog.LOG_HINT.FUNC_END,
								String.format("Execute function based on arguments. Ret : %d", ret));
						if (ret != 0) {
							return ret;
						}
					}
					// Like firmware download, this runs only when named in a download XML.
					if (applicationName.equalsIgnoreCase(ApplicationNames.LOGO_DOWNLOAD.getValue())) {
						com.drasavel.unifiedutility.cli.logodownload.ConsoleMode consoleMode =
								new com.drasavel.unifiedutility.cli.logodownload.ConsoleMode(
										parameter.printerInfo,
										mTecLog,
										parameter.xmlFileName,
										parameter.isSilentMode);
						ret = consoleMode.executeLogoDownloadCLI();

						this.writeMessage(
								FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
								8,
								IJLog.LOG_HINT.FUNC_END,
								String.format("Execute function based on arguments. Ret : %d", ret));
						if (ret != 0) {
							return ret;
						}
					}
				}
			}
		}

		// Written to the log only; the console already received each sub-mode's result line.
		this.writeLog(
				FunctionNum.EXECUTE_BASED_ON_ARGUMENT,
				8,
				IJLog.LOG_HINT.FUNC_END,
				String.format("Execute function based on arguments. Ret : %d", ret));

		return ret;
	}

	/**
	 * Write the log.
	 * @param funcNum FunctionNumber which called this method.
	 * @param type log type (1 = error, 2 = warning, 4 = info, 8 = trace).
	 * @param hint log hint when the type is TRACE level log.
	 * @param message message information to write.
	 */
	private void writeLog(
			FunctionNum funcNum,
			int type,
			IJLog.LOG_HINT hint,
			String message) {
		// When tracing is off mTecLog was never created, so this check is what keeps every write
		// helper from touching it.
		if (mIsLogEnable == true) {
			switch (type) {
			// Error and warning entries take no hint, so the hint is dropped for types 1 and 2.
			case 1:
				mTecLog.logError(
						funcNum.getValue(),
						message);
				break;
			case 2:
				mTecLog.logWarn(
						funcNum.getValue(),
						message);
				break;
			case 4:
				mTecLog.logInfo(
						hint,
						funcNum.getValue(),
						message);
				break;
			case 8:
				mTecLog.logTrace(
						hint,
						funcNum.getValue(),
						message);
				break;
			// Any type other than 1, 2, 4 or 8 is logged as info.
			default:
				mTecLog.logInfo(
						hint,
						funcNum.getValue(),
						message);
				break;
			}
		}
	}

	/**
	 * Write message to the log and the console.
	 * @param funcNum FunctionNumber which called this method.
	 * @param type log type.
	 * @param hint log hint when the type is TRACE level log.
	 * @param message message information to write.
	 */
	private void writeMessage(
			FunctionNum funcNum,
			int type,
			IJLog.LOG_HINT hint,
			String message) {
		// Log first, then console; each side is suppressed on its own by the tracing and silent
		// flags.
		this.writeLog(funcNum, type, hint, message);
		this.writeConsole(message);
	}
	
	/**
	 * Write console message.
	 * @param message message information to write.
	 */
	private void writeConsole(String message) {
		// In silent mode nothing reaches the console, including help and error codes.
		if (mIsSilentMode) {
			return;
		}

		// System.console() returns null when there is no interactive console, e.g. when output is
		// redirected, so standard output is used instead.
		Console console = System.console();
		if (console != null) {
			PrintWriter pw = console.writer();
			pw.println(message);
		} else {
			System.out.println(message);
		}
	}
	
	/**
	 * Validate the specified parameter arguments to confirm it belong to the set of defined parameter.
	 * @param args parameter argument specified by the user when launching the CLI mode.
	 * @param parameterArg Parameter object member for validation of user input arguments.
	 * @return True: Parameter arguments are valid, False: Invalid parameters are found.
	 */
	private boolean validateArguments(String[] args, ParameterArgument parameterArg) {

		// Cleared so a message from an earlier call is not reported.
		mLatestErrorMessage = "";

		// Options that take a value are handled over two loop passes: the option token sets its
		// found flag, and the next token enters the same branch because the flag is part of its
		// condition, then clears it.
		boolean isUSBArgumentFound = false;
		boolean isSerialArgumentFound = false;
		boolean isEthernetArgumentFound = false;
		boolean isLoggingArgumentFound = false;
		boolean isOutputPathArgumentFound = false;
		boolean isDownloadArgumentFound = false;
		boolean isRetrieveArgumentFound = false;

		try {
			// Example "-U P1200 -d -p a.xml": -U sets the USB flag, P1200 is checked and stored,
			// -d sets its flag, -p turns on download mode and is re-read as a file option, and
			// a.xml is stored as the XML name.
			for (int argIndex = 0; argIndex < args.length; argIndex++) {
				String arg = args[argIndex];

				// Only the first two characters are compared, so "-Uxyz" is taken as -U; a
				// one-character token is compared whole.
				String mainArgument = (arg.length() > 1) ? arg.substring(0, 2) : arg ;

				String secondArgument = "";

				// This branch is tested first, so a pending -t takes the next token whatever it
				// is, except while a -p, -S or -L value is still pending.
				if ((mainArgument.equals("-t") ||
						isLoggingArgumentFound) && !isOutputPathArgumentFound &&
						!isSerialArgumentFound && !isEthernetArgumentFound) {
					// -t as the last token enables tracing with no folder; otherwise the folder is
					// expected next.
					if (args.length > (argIndex + 1) &&
							!isLoggingArgumentFound) {
						isLoggingArgumentFound = true;
					}
					else {
						if (isLoggingArgumentFound) {
							isLoggingArgumentFound = false;

							secondArgument = arg;

							// Second Argument validation
							if (secondArgument.length() == 2) {
								// A two-character token starting with '-' is the next option, not
								// a folder: tracing uses the current folder and the index steps
								// back so that token is parsed again.
								if (secondArgument.toCharArray()[0] == '-') {
									parameterArg.isEnableTracing = true;
									parameterArg.logPath = ".";
									isLoggingArgumentFound = false;
									argIndex--;
									continue;
								}
							}

							// Quotes are removed; Paths.get only checks that the text is a
							// syntactically valid path, not that the folder exists.
							secondArgument = secondArgument.replace("\"" , "");

							// First check whether the string is in correct format.
							try {
								Paths.get(secondArgument);
							}
							catch (InvalidPathException ex) {
								mLatestErrorMessage =
										"Trace or logging (-t) path format parameter is not correct";
								return false;
							}
							parameterArg.logPath = secondArgument;
						}
						parameterArg.isEnableTracing = true;
					}
				}
				else if ((mainArgument.equals("-d") ||
						isDownloadArgumentFound) &&
						(parameterArg.isUSBIfSpecified ||
						parameterArg.isSerialIfSpecified ||
						parameterArg.isEthernetIfSpecified)) {

					// Reached only after an interface option has been parsed; -d before -U, -S or
					// -L falls through to "Unrecognized Parameter Arguments".
					if (parameterArg.retrieveArgument.isSpecified == true) {
						mLatestErrorMessage =
								"Only either one of -r or -d parameter should be specified";
						return false;
					}

					// -d needs a following token, and that token is checked for -p on the next
					// pass; -d as the last token ends in the error below.
					if (args.length > (argIndex + 1) && !isDownloadArgumentFound) {
						isDownloadArgumentFound = true;
					}
					else {
						isDownloadArgumentFound = false;
						// Second Argument validation
						if (mainArgument.equals("-p")) {
							// The index steps back so the same -p token is parsed again by the -p
							// branch, which then expects the file name.
							parameterArg.isDownloadMode = true;
							argIndex--;
						}
						else {
							mLatestErrorMessage =
									"Download mode (-d) argument missing the following (-p) xml file name argument";
							return false;
						}
					}
				}
				else if (isRetrieveArgumentFound ||
						(mainArgument.equals("-r") &&
						(parameterArg.isUSBIfSpecified ||
						parameterArg.isSerialIfSpecified ||
						parameterArg.isEthernetIfSpecified))) {

					// Download mode and retrieve mode cannot be combined, whichever came first.
					if (parameterArg.isDownloadMode) {
						mLatestErrorMessage =
								"Only either one of -r or -d parameter should be specified";
						return false;
					}

					// First pass only marks -r as pending; the next token must be the application
					// ID.
					if (isRetrieveArgumentFound == false) {
						isRetrieveArgumentFound = true;
					}
					else {
						RetrieveArgument retrieveArg = new RetrieveArgument();
						retrieveArg.isSpecified = true;

						arg.split("\\,");

						try {
							// The whole token must be an integer, e.g. "3" passes while "3,4" or
							// "x" throws NumberFormatException and is reported.
							retrieveArg.applicationId = Integer.valueOf(arg);
							if (retrieveArg.applicationId < 0 ||
									retrieveArg.applicationId > 4) {
								mLatestErrorMessage =
										"Invalid retrieve data (-r) applicationID argument.";
								return false;
							}
						}
						catch ( NumberFormatException ex ) {
							mLatestErrorMessage =
									"Invalid retrieve data (-r) Arguments. " + ex.getMessage();
							return false;
						}

						// Retrieve needs a known printer model parsed before -r, e.g. the model
						// given after -U.
						if (PrinterType.fromValue(parameterArg.printerModel) ==
								PrinterType.UNKNOWN) {
							mLatestErrorMessage =
									"Invalid retrieve data (-r) Arguments. Unknown PrinterModel.";
							return false;
						}

						parameterArg.retrieveArgument = retrieveArg;
						// Maps IDs to names: 0 printer information, 1 health analysis, 2 error
						// history, 3 thermal head analysis, and 4, the only value left after the
						// range check, printer configuration.
						String applicationName =
								(parameterArg.retrieveArgument.applicationId == 0) ?
										ApplicationNames.PRINTER_INFORMATION.getValue() :
									(parameterArg.retrieveArgument.applicationId == 1) ?
											ApplicationNames.HEALTH_ANALYSIS.getValue() :
										(parameterArg.retrieveArgument.applicationId == 2) ?
												ApplicationNames.ERROR_HISTORY.getValue() :
											(parameterArg.retrieveArgument.applicationId == 3) ?
													ApplicationNames.ANALYZE_THERMAL_HEAD.getValue() :
														ApplicationNames.PRINTER_CONFIGURATION.getValue();
						parameterArg.applicationNames.add(applicationName);
						isRetrieveArgumentFound = false;
					}
				}
				else if ((mainArgument.equals("-p") ||
						isOutputPathArgumentFound) &&
						(parameterArg.isDownloadMode ||
						parameterArg.retrieveArgument.isSpecified) &&
						(parameterArg.isUSBIfSpecified ||
						parameterArg.isSerialIfSpecified ||
						parameterArg.isEthernetIfSpecified)) {

					// Process second argument
					if ((args.length > (argIndex + 1)) &&
							isOutputPathArgumentFound == false) {
						// -p is recognised only after -d or -r and an interface option; its value
						// is read on the next pass.
						isOutputPathArgumentFound = true;
					}
					else if ((args.length <= (argIndex + 1)) &&
							isOutputPathArgumentFound == false) {
						// -p as the last token has no file name.
						mLatestErrorMessage = "File name (-p) second parameter is missing";
						return false;
					}
					else if (isOutputPathArgumentFound) {
						secondArgument = arg;

						// Second Argument validation
						if (secondArgument.length() == 2) {
							// A two-character token starting with '-' is another option, so -p has
							// no value.
							if (secondArgument.toCharArray()[0] == '-') {
								mLatestErrorMessage =
										"File name (-p) invalid second parameter argument";
								return false;
							}
						}
						// Process input argument
						secondArgument = secondArgument.replace("\"" , "");
						// In download mode, any value that contains ".bin" anywhere is treated as a
						// command file, and the extension must also be exactly ".bin". In retrieve
						// mode, the name is always stored as xmlFileName.
						if (parameterArg.isDownloadMode && secondArgument.contains(".bin")) {
							if (parameterArg.isDownloadMode) {
								String fileExtension =
										CommonFunction.getFileExtensionFromPath(secondArgument);
								if (fileExtension.equalsIgnoreCase(".bin") == false) {
									mLatestErrorMessage =
											"File name (-p) invalid second parameter argument";
									return false;
								}
							}
							// Marks the run as a bin download, so execute checks only that the
							// file exists and skips XML parsing.
							parameterArg.isBinFile = true;
							parameterArg.binFileName = secondArgument;
						}
						else {
							if (parameterArg.isDownloadMode) {
								String fileExtension =
										CommonFunction.getFileExtensionFromPath(secondArgument);
								if (fileExtension.equalsIgnoreCase(".xml") == false) {
									mLatestErrorMessage =
											"File name (-p) invalid second parameter argument";
									return false;
								}
							}
							// In retrieve mode any name is accepted without an extension check,
							// since it names the export file.
							parameterArg.xmlFileName = secondArgument;
						}
						isOutputPathArgumentFound = false;
					}
				}
				else if (mainArgument.equals("-U") ||
						isUSBArgumentFound) {

					// The whole token list is searched for an exact "-S" or "-L", so mixing
					// interfaces fails as soon as -U or its value is processed.
					if (checkIfArrayContainString(args, "-S") == true ||
							checkIfArrayContainString(args, "-L") == true) {
						mLatestErrorMessage = "Found a duplicate of Interface Parameter Arguments";
						return false;

					}

					// Process second argument
					if (isUSBArgumentFound == false) {
						// First pass only; the next token is either a model or the next option.
						isUSBArgumentFound = true;
					}
					else {
						isUSBArgumentFound = false;
						secondArgument = arg;

						// Validate 2nd argument
						String strComponents =
								secondArgument.substring(0, 1);
						// A value starting with '-' means no model was given: USB is marked and
						// the index steps back so that option is parsed next. If -U is the last
						// token, USB is never marked.
						if (strComponents.equals("-")) {
							parameterArg.isUSBIfSpecified = true;
							argIndex--;
						}
						else {
							// A model is accepted only if PrinterType recognises it; it is later
							// used to choose the USB product ID.
							if (PrinterType.fromValue(secondArgument) == PrinterType.UNKNOWN) {
								mLatestErrorMessage = "Unregistered USB (-U) PrinterModel Argument";
								return false;
							}
							parameterArg.isUSBIfSpecified = true;
							parameterArg.printerModel = secondArgument;
						}
					}
				}
				else if (mainArgument.equals("-S") ||
						isSerialArgumentFound) {

					// Same exact-token check as for USB, against -U and -L.
					if (checkIfArrayContainString(args, "-U") == true ||
							checkIfArrayContainString(args, "-L") == true) {
						mLatestErrorMessage = "Found a duplicate of Interface Parameter Arguments";
						return false;
					}

					// Process second argument
					if (isSerialArgumentFound == false) {
						isSerialArgumentFound = true;
					}
					else {
						secondArgument = arg;

						// The value is split by SerialParameterVerifier; null means it could not
						// be split into parameters.
						String[] paramArgs =
								SerialParameterVerifier.retrieveSerialParameters(secondArgument);
						if (paramArgs == null) {
							mLatestErrorMessage =
									"Invalid or Missing Serial (-S) Parameter Arguments";
							return false;
						}

						// Positions are checked in order: port, baud rate, data bits, parity, stop
						// bits, flow control; only positions present in the array are checked.
						for (int index = 0; index < paramArgs.length; index++) {
							switch (index) {
							case 0:
								if (SerialParameterVerifier.verifyComPortFormat(paramArgs[index]) == false) {
									mLatestErrorMessage =
											"Invalid Serial (-S) Com Port Parameter Arguments";
									return false;
								}
								break;
							case 1:
								if (SerialParameterVerifier.verifyBaudRateFormat(paramArgs[index]) == false) {
									mLatestErrorMessage =
											"Invalid Serial (-S) Baud Rate Parameter Arguments";
									return false;
								}
								break;
							case 2:
								if (SerialParameterVerifier.verifyDataBitFormat(paramArgs[index]) == false) {
									mLatestErrorMessage =
											"Invalid Serial (-S) Data Bit Parameter Arguments";
									return false;
								}
								break;
							case 3:
								if (SerialParameterVerifier.verifyParityBitFormat(paramArgs[index]) == false) {
									mLatestErrorMessage =
											"Invalid Serial (-S) Parity Parameter Arguments";
									return false;
								}
								break;
							case 4:
								if (SerialParameterVerifier.verifyStopBitFormat(paramArgs[index]) == false) {
									mLatestErrorMessage =
											"Invalid Serial (-S) Stop Bit Parameter Arguments";
									return false;
								}
								break;
							case 5:
								if (SerialParameterVerifier.verifyFlowControlFormat(paramArgs[index]) == false) {
									mLatestErrorMessage =
											"Invalid Serial (-S) Flow Control Parameter Arguments";
									return false;
								}
								break;
							}
						}

						// Serial printer information is created here from the checked parts;
						// execute later refreshes it.
						parameterArg.printerInfo =
								SerialParameterVerifier.getPrinterInformationFromArgs(mTecIf, paramArgs);

						parameterArg.isSerialIfSpecified = true;
						isSerialArgumentFound = false;
					}
				}
				else if (mainArgument.equals("-L") ||
						isEthernetArgumentFound) {
					// Same exact-token check as for USB, against -U and -S.
					if (checkIfArrayContainString(args, "-U") == true ||
							checkIfArrayContainString(args, "-S") == true) {
						mLatestErrorMessage =
								"Found a duplicate of Interface Parameter Arguments";
						return false;
					}

					if (isEthernetArgumentFound == false) {
						isEthernetArgumentFound = true;
					}
					else {
						secondArgument = arg;

						String[] paramArgs =
								EthernetParameterVerifier.retrieveEthernetParameters(secondArgument);
						if (paramArgs == null) {
							mLatestErrorMessage =
									"Invalid or Missing Ethernet (-L) Parameter Arguments";
							return false;
						}

						// Positions are IP address, TCP port and UDP port; only those present in
						// the array are checked.
						for (int index = 0; index < paramArgs.length; index++) {
							switch (index) {
							case 0:
								if (EthernetParameterVerifier.verifyIpAddressFormat(paramArgs[index]) == false) {
									mLatestErrorMessage =
											"Invalid Ethernet (-L) IP Address Parameter Arguments";
									return false;
								}
								break;
							case 1:
								if (EthernetParameterVerifier.verifyTCPPortNumberFormat(paramArgs[index]) == false) {
									mLatestErrorMessage =
											"Invalid Ethernet (-L) TCP Port Number Parameter Arguments";
									return false;
								}
								break;
							case 2:
								if (EthernetParameterVerifier.verifyUDPPortNumberFormat(paramArgs[index]) == false) {
									mLatestErrorMessage =
											"Invalid Ethernet (-L) UDP Port Number Parameter Arguments";
									return false;
								}
								break;
							}
						}
						// Ethernet printer information is created here from the checked parts;
						// execute later refreshes it.
						parameterArg.printerInfo =
								EthernetParameterVerifier.getPrinterInformationFromArgs(mTecIf, paramArgs);

						parameterArg.isEthernetIfSpecified = true;
						isEthernetArgumentFound = false;
					}
				}
				else if (mainArgument.equals("-s")) {
					parameterArg.isSilentMode = true;
					// Duplicates are counted as exact tokens across the whole list, so "-s -s" is
					// rejected.
					if (countStringFoundInArray(args, "-s") > 1) {
						parameterArg.isSilentMode = false;
						mLatestErrorMessage = "Invalid Arguments";
						return false;
					}
				}
				else if (mainArgument.equals("-v")) {
					parameterArg.isShowApplicationInfo = true;
					if (countStringFoundInArray(args, "-v") > 1) {
						parameterArg.isShowApplicationInfo = false;
						mLatestErrorMessage = "Invalid Arguments";
						return false;
					}
				}
				else if (mainArgument.equals("-c")) {
					parameterArg.isShowErrorCodes = true;
					if (countStringFoundInArray(args, "-c") > 1) {
						parameterArg.isShowErrorCodes = false;
						mLatestErrorMessage = "Invalid Arguments";
						return false;
					}
				}
				else if (mainArgument.equals("-h") ||
						mainArgument.equals("-?")) {
					// -h and -? are counted together, so giving both is rejected like a repeat.
					parameterArg.isShowHelp = true;
					if (countStringFoundInArray(args, "-h") + countStringFoundInArray(args, "-?") > 1) {
						parameterArg.isShowHelp = false;
						mLatestErrorMessage = "Invalid Arguments";
						return false;
					}
				}
				else {
					// Any token no branch claims ends validation, including -d, -r or -p given
					// before an interface option.
					mLatestErrorMessage = "Unrecognized Parameter Arguments";
					return false;
				}
			}
		}
		catch (Exception ex) {
			// Any runtime error while parsing, e.g. an empty token reaching a substring call, is
			// reported as one generic message.
			mLatestErrorMessage = "Internal error when parsing arguments";
			return false;
		}

		// At least one action must be requested; an interface option alone is invalid.
		if (parameterArg.isShowHelp == false &&
				parameterArg.isShowErrorCodes == false &&
				parameterArg.isShowApplicationInfo == false &&
				parameterArg.isDownloadMode == false &&
				parameterArg.retrieveArgument.isSpecified == false) {
			mLatestErrorMessage = "Invalid arguments";
			return false;
		}

		return true;
	}

	/**
	 * Process XML file and populate the parameter parsing information into the Parameter class.
	 * @param parameterArg parameter argument class.
	 * @return exit code.
	 */
	private int validateXmlConfigFile(ParameterArgument parameterArg) {
		mLatestErrorMessage = "";

		if (parameterArg.xmlFileName != null && parameterArg.xmlFileName.length() != 0) {
			// In retrieve mode the named file is an output, so it is not read.
			if (parameterArg.retrieveArgument.isSpecified) {
				return ExitCodes.SUCCESS.getValue();
			}
		}
		else {
			// With no XML name, as in help-only runs or retrieve without -p, there is nothing to
			// read.
			return ExitCodes.SUCCESS.getValue();
		}

		try {

			File file = new File(parameterArg.xmlFileName);
			// Missing file is reported before parsing so it gets FILE_NOT_EXIST rather than the
			// generic internal error.
			if (file.exists() == false) {
				mLatestErrorMessage = "XML File is not found";
				return ExitCodes.FILE_NOT_EXIST.getValue();
			}

			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs from the XML file
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Parse errors throw and are turned into INTERNAL_ERROR by the catch below.
			Document dom = db.parse(parameterArg.xmlFileName);
			if (dom == null) {
				mLatestErrorMessage = "XML File is not found";
				return ExitCodes.FILE_NOT_EXIST.getValue();
			}
			// Standard DOM normalize merges adjacent text nodes before elements are read.
			dom.getDocumentElement().normalize();

			Element rootElement = dom.getDocumentElement();
			// getElementsByTagName matches Application elements at any depth, in document order.
			NodeList appNodes = rootElement.getElementsByTagName("Application");
			for (int index = 0; index < appNodes.getLength(); index++) {
				Element appElement = (Element) appNodes.item(index);
				// Elements without a name are ignored. The model is read from each named element,
				// so the last one wins, and the first unknown model stops processing with
				// NOT_SUPPORTED_PRINTER.
				if (appElement.getAttribute("name").length() > 0) {
					parameterArg.applicationNames.add(appElement.getAttribute("name"));
					parameterArg.printerModel = appElement.getAttribute("model");
					if (PrinterType.fromValue(parameterArg.printerModel) == PrinterType.UNKNOWN) {
						mLatestErrorMessage = "Invalid printer model in XML file.";
						return ExitCodes.NOT_SUPPORTED_PRINTER.getValue();
					}
				}
			}
		}
		catch (Exception ex) {
			// Exceptions from the parser setup, such as an unsupported feature, also end here.
			mLatestErrorMessage = "Internal Error. Unable to processes the XML file parameter information";
			return ExitCodes.INTERNAL_ERROR.getValue();
		}

		return ExitCodes.SUCCESS.getValue();
	}

	/**
	 * Returns true when any element equals the target exactly; case and prefixes matter, and a
	 * null array gives false.
	 */
	private boolean checkIfArrayContainString(String[] arr, String target) {
		if(arr == null) {
			return false;
		}

		for(String checkStr : arr) {
			if(checkStr.equals(target)){
				return true;
			}
		}

		return false;
	}

	private int countStringFoundInArray(String[] arr, String target) {
		// Counts exact, case-sensitive matches; a null array gives 0.
		int cnt = 0;
		if(arr == null) {
			return 0;
		}

		for(String checkStr : arr) {
			if(checkStr.equals(target)) {
				cnt++;
			}
		}

		return cnt;
	}

	private String getExtensionFromString(String fileName) {
		String extension = "";

		int i = fileName.lastIndexOf('.');
		if (i > 0) {
		    extension = fileName.substring(i+1);
		}

		return extension;
	}

	/**
	 *  Show help information
	 */
	private void showHelp() {
		// Also checked in writeConsole; returning here skips building every help line in silent
		// mode.
		if (mIsSilentMode) {
			return;
		}

		// Fixed help text describing the option syntax that validateArguments accepts.
		this.writeConsole("Usage: Windows : DNPrinterUtilityLauncher.exe [interface] [command]");
		this.writeConsole("       Linux   : DNPrinterUtility.sh  [interface] [command]");
		this.writeConsole("Interface:");
		this.writeConsole("  -U PrinterModel(Optional)                            : Execute using USB interface");
		this.writeConsole("     Parameters:");
		this.writeConsole("     PrinterModel    = P1200(default)");
		this.writeConsole("  -S COMx:BaudRate,DataBit,Parity,Stopbit,Flowcontrol  : Execute using Serial interface");
		this.writeConsole("     Parameters:");
		this.writeConsole("     COMx            = COM1-COM255 (Windows) or /dev/ttyS0-/dev/ttyS255 (linux)");
		this.writeConsole("     BaudRate        = 9600, 19200, 38400, 57600, 115200");
		this.writeConsole("     DataBit         = 7, 8");
		this.writeConsole("     Parity          = None, Odd, Even");
		this.writeConsole("     Stopbit         = 1,2");
		this.writeConsole("     FlowControl     = None, DtrDsr");
		this.writeConsole("     Note: If printer's flow control is 'XonXoff', please set the flow control to 'None'.");
		this.writeConsole("                                                          Please follow the argument sequence:");
		this.writeConsole("                                                          eg: -S COM1:115200,8,None,1,None");
		this.writeConsole("  -L IPAddress:TCPPort(Optional):UDPPort(Optional) : Execute using Ethernet interface");
		this.writeConsole("     Parameters:");
		this.writeConsole("     IPAddress       = xxx.xxx.xxx.xxx. With xxx = 1-255");
		this.writeConsole("     TCPPort         = 1-65535. (Optional, default is 9100)");
		this.writeConsole("     UDPPort         = 1-65535. (Optional, default is 3000)");
		this.writeConsole("                                                          Please follow the argument sequence:");
		this.writeConsole("                                                          eg1: -L 192.168.1.2");
		this.writeConsole("                                                          eg2: -L 192.168.1.2:9100:3000");
		this.writeConsole("Commands:");
		this.writeConsole("  -h or -?                     : Show help information");
		this.writeConsole("  -c                           : Show Error Codes information");
		this.writeConsole("  -v                           : Show Application Version and Copyright");
		this.writeConsole("  -d                           : Download data stored in the XML file or bin file to the printer.");
		this.writeConsole("                                 This argument must be combined with '-p' path argument");
		this.writeConsole("                                 to specify the XML file or bin file name and path.");
		this.writeConsole("  Possible Usage:");
		this.writeConsole("  1. Download Printer Settings : -d -p xmlsettingsfilename");
		this.writeConsole("  2. Download Firmware         : -d -p xmlfwfilename");
		this.writeConsole("  3. Download Logo             : -d -p xmlLogofilename");
		this.writeConsole("  4. Send command from file    : -d -p binfilename");
		this.writeConsole("  -r FeatureID                 : Retrieve one of the application's feature information from the printer");
		this.writeConsole("                                 and export it as an xml file. If the '-p' path is omitted, the default file name will be used.");
		this.writeConsole("     Parameters:");
		this.writeConsole("     FeatureID: 0(PrinterInformation)");
		this.writeConsole("                1(HealthAnalysis)");
		this.writeConsole("                2(ErrorHistory)");
		this.writeConsole("                3(AnalyzeThermalHead)");
		this.writeConsole("                4(PrinterSettings)");
		this.writeConsole("  -p FileName                  : Determine the xml or bin filename for download and receive mode(xml only).");
		this.writeConsole("Options:");
		this.writeConsole("  -s                           : Enable silent mode without any message");
		this.writeConsole("  -t FolderName (Optional)     : Enable trace or logging option. Default folder name is current folder.");
		this.writeConsole("                                                          eg1: -U -t");
		this.writeConsole("                                                          eg2: -U -t C:\\TestFolder");
		this.writeConsole("");
	}

	/**
	 * Display application error code message
	 */
	private void showErrorCodes() {
		// Hard-coded list, kept apart from the ExitCodes values the methods above return.
		this.writeConsole("Error code list :");
		this.writeConsole("   0  = Success or No Error.");
		this.writeConsole("  -1  = Communication Error.");
		this.writeConsole("  -2  = Invalid CLI Arguments.");
		this.writeConsole("  -3  = File not exist.");
		this.writeConsole("  -4  = Invalid Data Parsing / Conversion.");
		this.writeConsole("  -5  = Printer model is not supported.");
		this.writeConsole("  -7  = Printer settings have not been changed properly.");
		this.writeConsole("  -8  = Create file/folder failed.");
		this.writeConsole("  -9  = Export format not supported.");
		this.writeConsole("  -10 = Invalid Data.");
		this.writeConsole("  -11 = Internal Error.");
	}

	/**
	 *  Show application information
	 */
	private void showApplicationInfo() {
		this.writeConsole("DN Printer Utility V2.4.1.1");
		this.writeConsole("Copyright @ Acme Devices Inc. All right reserved.");
	}
}
