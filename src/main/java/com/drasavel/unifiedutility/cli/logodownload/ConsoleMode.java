/*
 * Runs a logo download job described by an XML config file and returns an ExitCodes value. It
 * checks that the file exists, parses it into a list of ImageInformation entries through
 * Limitation, and authenticates once if the printer is on Ethernet. It then takes each entry in
 * turn: it builds command bytes, asks how many send steps they need, and sends them step by step.
 * The first failure at any stage returns its exit code at once. Progress goes to the TECJLog and,
 * unless silent mode is on, to the console.
 */
package com.drasavel.unifiedutility.cli.logodownload;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.logodownload.ImageConversionType;
import com.drasavel.support.logodownload.ImageInformation;
import com.drasavel.support.logodownload.Limitation;
import com.drasavel.support.logodownload.MethodType;
import com.drasavel.unifiedutility.cli.ExitCodes;

import java.io.Console;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

public class ConsoleMode {

	/**
	 * May be null; writeLog then skips logging, and the same logger is handed to each Limitation.
	 */
	private TECJLog mTecLog;
	private String mXmlConfigFile;
	private PrinterInformation mPrinter;
	/**
	 * Silences console output only; log entries are still written.
	 */
	private boolean mIsSilentMode = false;
		
	/**
	 * Nothing is validated here, yet executeLogoDownloadCLI reads mPrinter without a null check,
	 * so a printer must be supplied.
	 */
	public ConsoleMode(PrinterInformation printer, TECJLog tecLog, String xmlConfigFile, boolean isSilentMode) {
		mPrinter = printer;
		mTecLog = tecLog;
		mXmlConfigFile = xmlConfigFile;
		mIsSilentMode = isSilentMode;
	}
	
	/**
	 * 	execute Logo Download procedure in CLI mode.
	 * @return Logo Download process result as an ExitCodes value.
	 */
	public int executeLogoDownloadCLI() {
		
		writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Execute Logo download in CLI mode."));
		// Never changed afterwards: every failure returns its own code early, so reaching the end
		// means SUCCESS.
		int res = ExitCodes.SUCCESS.getValue();

		// Checked before parsing so that a missing file reports FILE_NOT_EXIST instead of a parse
		// failure.
		File file = new File(mXmlConfigFile);
		if (!file.exists()) {
			writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Execute Logo download. Ret: %d", ExitCodes.FILE_NOT_EXIST.getValue()));
			return ExitCodes.FILE_NOT_EXIST.getValue();
		}

		Limitation limitation = new Limitation(mTecLog);
		ArrayList<ImageInformation> imgFileList = limitation.parseXmlConfigFile(mXmlConfigFile);
		// A null list and an empty list both count as INVALID_PARSING; the reason shown comes from
		// the parser's latest error message.
		if (imgFileList == null || imgFileList.size() == 0) {
			writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Execute Logo Download in CLI mode. Failed to parse XML Config file. Error: %s. Ret: %d", limitation.getLatestErrorMessage(), ExitCodes.INVALID_PARSING.getValue()));
			return ExitCodes.INVALID_PARSING.getValue();
		}
		writeLog(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Image File list retrieved. Size : %d", imgFileList.size()));
		
		// Only Ethernet printers authenticate, and any nonzero result is a failure; this happens
		// once, before any entry is sent.
		if ( (mPrinter.interfaceType == PrinterInterface.ETHERNET) && (mPrinter.tcpAuthentification() != 0) ) {
			writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Tcp authentification failed. Ret : %d", ExitCodes.AUTHENTIFICATION_FAILED.getValue()));
			return ExitCodes.AUTHENTIFICATION_FAILED.getValue();
		}

		// Entries run in file order, and the first failed entry stops the loop, so entries already
		// sent are not undone.
		for (ImageInformation img : imgFileList) {
			writeLog(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("%s", img.method.getValue()));
			byte[] sendData = null;
			if (img.method == MethodType.DOWNLOAD_LOGO) {
				writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Download logo : %s", img.name()));
				writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Key1/Key2 = %d/%d", img.keyCode1, img.keyCode2));
				writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Memory = %s", img.memory.getValue()));
				writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Conversion = %s", img.conversion.getString()));
				// Masking with 0xff shows the threshold as an unsigned 0..255 value, for example
				// -56 prints as 200.
				if (img.conversion == ImageConversionType.MONO_THRESHOLD) {
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Threshold = %d", (img.monochromeThreshold & 0xff)));
				}
			}
			if (img.method == MethodType.PRINT_LOGO) {
				writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Print logo : "));
				writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Key1/Key2 = %d/%d", img.keyCode1, img.keyCode2));
				writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Memory = %s", img.memory.getValue()));
			}
			if (img.method == MethodType.DELETE_LOGO) {
				// Both key codes nonzero means one logo is deleted; if either is zero, the message
				// reports that all logos in that memory are deleted.
				if (img.keyCode1 != 0 && img.keyCode2 != 0) {
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Delete Logo : "));
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Key1/Key2 = %d/%d", img.keyCode1, img.keyCode2));
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Memory = %s", img.memory.getValue()));
				} else {
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Delete All Logo. Memory: %s", img.memory.getValue()));
				}
			}
			if (img.method == MethodType.WATERMARK_OPTION) {
				if (!img.isSetAsWatermark) {
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Cancel Watermark Settings"));
				} else {
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Set Watermark Settings. Key1:%d, Key2:%d, Alignment:%s, Offset:%d", img.keyCode1, img.keyCode2, img.watermarkAlignment.getValue(), img.watermarkOffset));
				}
			}
			if (img.method == MethodType.TOP_LOGO_SETTING) {
				if (!img.isSetAsTopLogo) {
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Cancel Top Logo Settings"));
				} else {
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Set Top Logo Settings. Key1:%d, Key2:%d, Alignment:%s, RemovedLines:%d", img.keyCode1, img.keyCode2, img.topLogoAlignment.getValue(), img.topLogoRemovedLinesNumber));
				}
			}
			if (img.method == MethodType.BOTTOM_LOGO_SETTING) {
				if (!img.isSetAsBottomLogo) {
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Cancel Bottom Logo Settings"));
				} else {
					writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Set Bottom Logo Settings. Key1:%d, Key2:%d, Alignment:%s", img.keyCode1, img.keyCode2, img.bottomLogoAlignment.getValue()));
				}
			}
			// The logging blocks above only report; the bytes actually sent are built here from
			// the printer, the method and the whole entry, and null is reported as
			// INVALID_PARSING.
			sendData = limitation.getOutputCommand(mPrinter, img.method, img);
			if (sendData == null) {
				writeLog(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Error. Cannot create cmd"));
				return ExitCodes.INVALID_PARSING.getValue();
			}
			// The number of send steps needed for sendData on this printer; zero is treated as a
			// failure, not as nothing to send.
			int predictedSendingTimeCount = limitation.getPredictedSendingCount(mPrinter, sendData);
			if (predictedSendingTimeCount == 0) {
				writeLog(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Cannot predict the send data length of : %s", img.name()));
				return ExitCodes.INVALID_PARSING.getValue();
			}
			// Steps run in order from 0 to count-1, each given the step index and the full
			// sendData; one false result aborts the whole job with COMMUNICATION_ERROR.
			for (int step = 0; step < predictedSendingTimeCount; step++) {
				if (!limitation.sendProcedure(mPrinter, step, sendData)) {
					writeLog(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Error during sending data."));
					return ExitCodes.COMMUNICATION_ERROR.getValue();
				}
			}
		}

		// Reached only after every entry has been sent; the message reports the final result.
		writeMessage(FunctionNum.EXECUTE_LOGO_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Execute Logo download in CLI mode success. Res:%d", res));
		return res;
	}
	
	// type: 1 = error, 2 = warning, 4 = info, 8 = trace
	private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String str) {
		if (mTecLog != null) {
			switch(type) {
			case 1:
				mTecLog.logError(funcNum.getValue(), str);
				break;
			case 2:
				mTecLog.logWarn(funcNum.getValue(), str);
				break;
			case 4:
				mTecLog.logInfo(hint, funcNum.getValue(), str);
				break;
			case 8:
				mTecLog.logTrace(hint, funcNum.getValue(), str);
				break;
			default:
				mTecLog.logInfo(hint, funcNum.getValue(), str);
				break;				
			}
		}
	}
	
	/**
	 * Used for messages the user should see; writeLog alone is for log-only details.
	 */
	private void writeMessage(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String str) {
		writeLog(funcNum, type, hint, str);
		writeConsole(str);
	}

	private void writeConsole(String str) {
		if (!mIsSilentMode) {
			// System.console() returns null when no interactive terminal is attached, such as when
			// output is redirected, so System.out is the fallback.
			Console console = System.console();
			if (console != null) {
				PrintWriter pw = console.writer();
				pw.println(str);
			} else {
				System.out.println(str);
			}
		}
	}
}
