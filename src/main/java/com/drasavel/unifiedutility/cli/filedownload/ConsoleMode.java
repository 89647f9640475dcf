/*
 * Sends the raw bytes of a .bin file to a printer from the command line and reports each step to
 * the log and, unless silent, to the console. executeFileDownloadCLI reads the file, connects,
 * sends all bytes in one call and maps each failure to an ExitCodes value. disconnect runs on
 * every path, even when the file could not be read and no connection was made.
 */
package com.drasavel.unifiedutility.cli.filedownload;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.unifiedutility.cli.ExitCodes;

import java.io.Console;
import java.io.PrintWriter;

public class ConsoleMode 
{
	private TECJLog mTecLog;
	private String binFilePath;
	private PrinterInformation mPrinter;
	private boolean mIsSilentMode;
	
	public ConsoleMode(PrinterInformation printer, TECJLog tecLog, String binFilePath, boolean isSilentMode)
	{
		mPrinter = printer;
		mTecLog = tecLog;
		this.binFilePath = binFilePath;
		this.mIsSilentMode = isSilentMode;
	}

	/**
	 *  Executing file download from terminal
	 *  @return 0 in case of successfully downloaded the file, otherwise return the error 
	 */
	public int executeFileDownloadCLI()
	{
		// Every message in this method uses type 8, so all of them go to logTrace.
		writeMessage(FunctionNum.EXECUTE_FILE_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Execute send command from file in CLI Mode. Path:%s", binFilePath));
		// Reading command from bin file
		byte[] cmd = CommonFunction.readAllBytesFromFile(binFilePath);
		// Default result to be success
		int result = ExitCodes.SUCCESS.getValue();
		
		// A null result from the read is treated as a failed read and gives INVALID_PARSING (-4).
		if(cmd != null)
		{
			long initRet = mPrinter.connectToThis(1000);
			// Any nonzero connect result counts as failure and gives COMMUNICATION_ERROR (-1).
			if (initRet == 0)
			{
				writeMessage(FunctionNum.EXECUTE_FILE_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Sending command..."));
				long ret = mPrinter.send(cmd, cmd.length, 1000);
				
				// A partial send is a failure: for a 512-byte file, a return of 300 gives
				// COMMUNICATION_ERROR.
				if (ret != cmd.length)
				{
					writeMessage(FunctionNum.EXECUTE_FILE_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Failed to send data to the printer."));
					result = ExitCodes.COMMUNICATION_ERROR.getValue();
				}
				else
				{
					writeMessage(FunctionNum.EXECUTE_FILE_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Success to execute send command from file in CLI mode."));
				}
			}
			else
			{
				writeMessage(FunctionNum.EXECUTE_FILE_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Failed to connect to the printer."));
				result = ExitCodes.COMMUNICATION_ERROR.getValue();
			}
		}
		else
		{
			writeMessage(FunctionNum.EXECUTE_FILE_DOWNLOAD_CLI, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Failed to read the .bin file."));
			result = ExitCodes.INVALID_PARSING.getValue();
		}
		// Disconnect the print interface.
		mPrinter.disconnect();
		
		return result;
	}
	
	/**
	 * Writes the same text to the log and then to the console, so both show identical messages.
	 */
	private void writeMessage(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String str)
	{
		writeLog(funcNum, type, hint, str);
		writeConsole(str);
	}
	
	private void writeConsole(String str)
	{
	    // Silent mode only hides console output; the log entry is still written by writeLog.
	    if (!this.mIsSilentMode)
	    {
	        Console console = System.console();
	        // System.console() is null when there is no interactive console, such as with
	        // redirected output, so printing falls back to System.out.
	        if (console != null)
	        {
	            PrintWriter pw = console.writer();
	            pw.println(str);
	        }
	        else
	        {
	            System.out.println(str);
	        }
	    }
	}
	
	private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String str)	
	{
	    // Without a logger the message is only printed to the console.
	    if (mTecLog != null)
	    {
	        // 1: error, 2: warning, 4: info, 8: trace
	        switch (type)
	        {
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
	            // Any type value other than 1, 2, 4 or 8 is logged as info.
	            default:
	                mTecLog.logInfo(hint, funcNum.getValue(), str);
	                break;
            }
	    }
	}
}
