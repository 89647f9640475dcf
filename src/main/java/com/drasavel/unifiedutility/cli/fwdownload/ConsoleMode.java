/*
 * Runs a firmware download against one printer from the command line and turns each outcome into
 * an ExitCodes value. executeFwDownloadCLI checks that the XML config file exists and parses it
 * through a Limitation into a list of FirmwareInformation entries. It then authenticates Ethernet
 * printers, decides between online and IPL mode and checks the printer's error state. Online, it
 * compares versions to find files to skip and prints notices on the printer. Each remaining file
 * is then sent in indexed steps. writeMessage sends text to both the log and the console, writeLog
 * only to the log, and writeConsole only to the console.
 */
package com.drasavel.unifiedutility.cli.fwdownload;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.fwdownload.FirmwareInformation;
import com.drasavel.support.fwdownload.Limitation;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.IJLog.LOG_HINT;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.unifiedutility.cli.ExitCodes;

import java.io.Console;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Firmware download CLI mode class
 */
@SuppressWarnings("nls")
public class ConsoleMode
{
    /**
     * Path of the XML config file; its existence is checked before parsing, so a missing file
     * never reaches the printer.
     */
    private String mXmlConfigFile;
    /**
     * When true, writeConsole prints nothing, but writeLog still records every message.
     */
    private boolean mIsSilentMode;

    /**
     * Target printer; its interfaceType decides whether TCP authentication runs and whether the
     * online state is queried.
     */
    private PrinterInformation mPrinter;
    /**
     * May be null, in which case writeLog does nothing; the same instance is handed to Limitation.
     */
    private TECJLog mTecLog;

    /**
     * Constructor
     */
    public ConsoleMode(PrinterInformation printer,
                       TECJLog tecLog,
                       String xmlConfigFile,
                       boolean isSilentMode)
    {
        mPrinter = printer;
        mTecLog = tecLog;
        mXmlConfigFile = xmlConfigFile;
        mIsSilentMode = isSilentMode;
    }

    /**
     * Execute Firmware download in CLI mode
     * @return result
     */
    public int executeFwDownloadCLI()
    {
        // Never reassigned: every failure returns its own code early, so the final return only
        // happens on success.
        int res = ExitCodes.SUCCESS.getValue();

        // Type 8 is routed by writeLog to logTrace, and writeMessage also echoes it to the
        // console.
        writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 8, LOG_HINT.FUNC_EX_START,
                      String.format("Execute FW download in CLI mode."));
        try {
            // Check XML Config file exist
            File file = new File(mXmlConfigFile);
            // Returning here means no Limitation is created and the printer is not contacted.
            if (!file.exists()) {
                writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 8, LOG_HINT.FUNC_EX_END,
                      String.format("Execute FW download. Ret: %d", ExitCodes.FILE_NOT_EXIST.getValue()));
                return ExitCodes.FILE_NOT_EXIST.getValue();
            }

            // A fresh Limitation per call; its getLatestErrorMessage supplies the detail text
            // after a failed parse or a failed download step.
            Limitation limitation = new Limitation(mTecLog);

            // Get Firmware setting
            ArrayList<FirmwareInformation> fwFileList = limitation.parseXmlConfigFile(mXmlConfigFile);

            // A null list and an empty list both map to INVALID_PARSING, so later code can rely on
            // get(0) existing.
            if (fwFileList == null || fwFileList.size() ==0) {
                writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 8, LOG_HINT.FUNC_EX_END,
                      String.format("Execute FW Download in CLI mode. Failed to parse XML Config file. " +
                                    "Error: %s. Ret: %d", 
                                    limitation.getLatestErrorMessage(), 
                                    ExitCodes.INVALID_PARSING.getValue()));
                return ExitCodes.INVALID_PARSING.getValue();
            }

            // Uses writeLog rather than writeMessage, so the file count appears only in the log,
            // not on the console.
            writeLog(FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 4,
                     LOG_HINT.MSG_INFO,
                     String.format("FW File list retrieved. Size : %d", fwFileList.size()));

            {
                // Authenticate TCP connection
                if (mPrinter.interfaceType == PrinterInterface.ETHERNET 
                    && mPrinter.tcpAuthentification() != 0) {
                    // Any non-zero result from tcpAuthentification is treated as failure and ends
                    // the run before any data is sent.
                    writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 8, LOG_HINT.FUNC_EX_END,
                            String.format("Tcp authentification failed. Ret : %d", 
                                          ExitCodes.AUTHENTIFICATION_FAILED.getValue()));
                    return ExitCodes.AUTHENTIFICATION_FAILED.getValue();
                }

                // Check printer status
                
                // Only USB printers are queried for the online status; other interfaces are assumed online.
                boolean isOnlineMode = (mPrinter.interfaceType != PrinterInterface.USB) 
                                       ? true 
                                       : limitation.isOnlineMode(mPrinter);

                // Check printer status if printer is online status
                boolean isPrinterInErrorState = !isOnlineMode? false
                                                             : limitation.checkIsInErrorCondition(mPrinter);

                // An offline printer is reported as IPL mode; in that mode no version checks or
                // printed notices happen.
                writeLog(FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 4, LOG_HINT.MSG_INFO, 
                         isOnlineMode? "Printer is in Online Mode" : "Printer is in IPL Mode");
                writeLog(FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 4, LOG_HINT.MSG_INFO, 
                         isPrinterInErrorState? "Printer is in Error Condition" : "Printer is in ok condition");

                // Check the FW version with current printer FW version
                String fwFileVersionsMessage = "";
                // skipCount reaches the list size only if every entry has isPrintDownloadMessage
                // set, is not forced, and the printer version is not lower than the file version.
                int skipCount = 0;
                if (isOnlineMode) {
                    for (FirmwareInformation firmware : fwFileList) {
                        // Entries without isPrintDownloadMessage are neither version-checked nor
                        // counted here; they are still checked again in the download loop.
                        if (firmware.isPrintDownloadMessage) {
                            String currentFWVersion = "";
                            if (!firmware.isForceSameFWDownload) {
                                currentFWVersion = limitation.getCurrentFWVersion(mPrinter,
                                                                                 firmware.type);
                                // An empty version string is treated as a communication failure
                                // and aborts the whole run, not just this file.
                                if (currentFWVersion.length() == 0) {
                                    writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 8, LOG_HINT.FUNC_EX_END,
                                          String.format("Failed to retrieve current FW Version. Ret:%d",
                                                    ExitCodes.COMMUNICATION_ERROR.getValue()));
                                    return ExitCodes.COMMUNICATION_ERROR.getValue();
                                }
        
                                // Drops the first character and all dots before comparing as an
                                // integer: a file version of "V1.02" becomes "102", which is
                                // skipped if the printer reports 102 or higher.
                                String fileFWVersion = firmware.version.substring(1).replace(".", "");
                                // A non-numeric version makes valueOf throw; the exception is
                                // swallowed, so that file is neither marked as skipped nor
                                // counted.
                                try {
                                    if (Integer.valueOf(currentFWVersion).intValue() 
                                        >= Integer.valueOf(fileFWVersion).intValue()) {
                                        fwFileVersionsMessage += (firmware.type() 
                                                                + " FW File : " + firmware.version + " -> Will be skipped\n");
                                        skipCount++;
                                    }
                                }catch (Exception ex) {}
                            } else {
                                // Forced files are listed on the printout without the skip marker,
                                // since they are always downloaded.
                                fwFileVersionsMessage += (firmware.type() 
                                                                + " FW File : " + firmware.version + "\n");
                            }
                        }
                    }

                    // Cancel if the FW file doesnt need to download
                    if (skipCount == fwFileList.size()) {
                        // Only the first list entry's isPrintDownloadMessage flag governs whether
                        // anything is printed, and nothing is printed while the printer is in an
                        // error condition.
                        if (!isPrinterInErrorState && fwFileList.get(0).isPrintDownloadMessage) {
                            // Print "No FW Update Message"
                            limitation.sendData(mPrinter, new byte[] { 0x1b, 0x40, 0x1b, 0x47, 0x01 });  /* ESC @, ESC G */
                            // The string is printed between the printer command sequences sent
                            // before and after it.
                            limitation.sendString(mPrinter, "No FW Update Required\n");
                            limitation.sendData(mPrinter, new byte[] { 0x1b, 0x64, 0x0a, 0x1b, 0x40, 0x1b, 0x69 });  /* ESC d LF ESC @ ESC i */
                        }

                        writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 8, LOG_HINT.FUNC_EX_END,
                                String.format("No FW Update required."));
                        // Returns SUCCESS without sending any firmware.
                        return ExitCodes.SUCCESS.getValue();
                    }

                    // Send is upgrading message to printer
                    if (!isPrinterInErrorState && fwFileList.get(0).isPrintDownloadMessage) {
                        limitation.sendData(mPrinter, new byte[] { 0x1b, 0x40, 0x1b, 0x61, 0x01, 0x1d, 0x21, 0x11 });  /* ESC @, ESC a 01h, GS ! 11h */
                        // Warning banner printed before any firmware is sent, so it appears ahead
                        // of the per-file version list.
                        limitation.sendString(mPrinter, "WARNING!!!\nExecuting F/W update\n\nPLEASE DO NOT\nTURN OFF THE PRINTER\n\n");
                        limitation.sendData(mPrinter, new byte[] { 0x1b, 0x61, 0x00, 0x1d, 0x21, 0x00 });  /* ESC a 00h, GS ! 00h */

                        if (fwFileVersionsMessage != "") {
                            limitation.sendString(mPrinter, fwFileVersionsMessage);
                        }

                        // Line feeds advance the printed notice before the final ESC @ reset.
                        limitation.sendString(mPrinter, "\n\n\n\n\n\n\n\n\n");
                        limitation.sendData(mPrinter, new byte[] { 0x1b, 0x40 });  /* ESC @ */
                    }
                }

                // Collects one result line per downloaded or unsupported file; it is printed on
                // the printer only after every file is processed.
                String downloadFWMessage = "";
                // Send FW file to printer
                for (FirmwareInformation firmware : fwFileList) {
                    // Uses writeMessage, so each file's start is shown on the console as well as
                    // logged.
                    writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 4,
                                         LOG_HINT.MSG_INFO,
                                         String.format("Download FW File : %s", firmware.filePath));
                    writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 4,
                                         LOG_HINT.MSG_INFO,
                                         String.format(firmware.type() + " FW File : "
                                              + firmware.version + " Download Start"));

                    // Check the FW version if it has been changed or not
                    String fileFWVersion;
                    String currentFWVersion;
                    // Repeats the version check per file, now for every entry regardless of
                    // isPrintDownloadMessage; forced files and IPL mode bypass it and always
                    // download.
                    if (!firmware.isForceSameFWDownload && isOnlineMode) {
                        currentFWVersion = limitation.getCurrentFWVersion(mPrinter, firmware.type);
                        if (currentFWVersion.length() == 0) {
                            writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 8, LOG_HINT.FUNC_EX_END,
                                    String.format("Failed to retrieve current FW Version. Ret:%d",
                                                    ExitCodes.COMMUNICATION_ERROR.getValue()));
                            return ExitCodes.COMMUNICATION_ERROR.getValue();
                        }

                        fileFWVersion = firmware.version.substring(1).replace(".", "");
                        try {
                            if (Integer.valueOf(currentFWVersion).intValue()
                                >= Integer.valueOf(fileFWVersion).intValue()) {
                                writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 4, LOG_HINT.MSG_INFO,
                                        String.format(firmware.type() + " FW File : "
                                              + firmware.version + " Download Skipped"));
                                // A skipped file adds nothing to downloadFWMessage and is not
                                // re-authenticated after.
                                continue;
                            }
                        }catch (Exception ex) {}
                    } 

                    // Check the limitation
                    if (!limitation.isSupport(isOnlineMode, firmware, mPrinter)) {
                        // An unsupported file does not abort the run; it is noted in the printed
                        // summary and the loop moves on.
                        writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 4, LOG_HINT.MSG_INFO,
                                        String.format(firmware.type() + " FW File : " 
                                              + firmware.version + " Download Failed"));
                        downloadFWMessage += (firmware.type() + " is not supported\n");
                        continue;
                    }

                    // Number of steps the file is sent in; each index is passed to
                    // downloadProcedure. If zero, nothing is sent but the file is still reported
                    // as the new version.
                    int totalCount = limitation.getOneTimeCount(isOnlineMode, firmware, mPrinter);
                    int currentProgress = 0;
                    for (int index = 0; index < totalCount; index++)
                    {
                        // Any failing step aborts with COMMUNICATION_ERROR, and files later in the
                        // list are not attempted.
                        if(!limitation.downloadProcedure(isOnlineMode, firmware, mPrinter, index)) {
                            writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 8, LOG_HINT.FUNC_EX_END,
                                    String.format("Download failed. %s. Ret:%d", limitation.getLatestErrorMessage(),
                                                  ExitCodes.COMMUNICATION_ERROR.getValue()));
                            return ExitCodes.COMMUNICATION_ERROR.getValue();
                        }

                        // Report progress in steps of 10%
                        int progPercentage = (int)(((double)index / totalCount) * 100.0);
                        if (progPercentage >= currentProgress + 10) {
                            writeConsole(String.format("Download progress : %d%%...", progPercentage));
                            currentProgress = progPercentage;
                        }
                    }

                    // Only reached when every step of this file succeeded.
                    downloadFWMessage += ("New " + firmware.type() + " FW Version is " + firmware.version + "\n");

                    // Re-Authenticate TCP connection
                    if (mPrinter.interfaceType == PrinterInterface.ETHERNET
                        && mPrinter.tcpAuthentification() != 0) {
                        // Authentication is repeated after each file that was actually downloaded;
                        // skipped and unsupported files continue past this check.
                        writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 8, LOG_HINT.FUNC_EX_END,
                                          String.format("Tcp authentification failed. Ret : %d",
                                                        ExitCodes.AUTHENTIFICATION_FAILED.getValue()));
                        return ExitCodes.AUTHENTIFICATION_FAILED.getValue();
                    }
                }

                // The summary needs online mode, no error condition and the first entry's print
                // flag, matching the conditions for the warning banner.
                if (!isPrinterInErrorState && isOnlineMode && fwFileList.get(0).isPrintDownloadMessage) {
                    limitation.sendString(mPrinter, downloadFWMessage);
                    limitation.sendData(mPrinter, new byte[] { 0x1b, 0x64, 0x0a, 0x1b, 0x40, 0x1b, 0x69 });  /* ESC d LF ESC @ ESC i */
                }
            }

            // The success message is logged with the FUNC_EX_START hint, the same hint as the
            // opening message.
            writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI, 8, LOG_HINT.FUNC_EX_START,
                      String.format("Execute FW download in CLI mode success. Res:%d", res));
        } catch (Exception ex) {
            // Exceptions thrown by Limitation or printer calls all end here and map to
            // INTERNAL_ERROR, with the exception message logged and echoed.
            writeMessage (FunctionNum.EXECUTE_FW_DOWNLOAD_CLI,  8, LOG_HINT.FUNC_EX_START,
                          String.format("Unknown Error. %s Res:%d", ex.getMessage(), ExitCodes.INTERNAL_ERROR.getValue()));
            return ExitCodes.INTERNAL_ERROR.getValue();
        }

        // Still SUCCESS here, because every failure path returned earlier.
        return res;
    }

    /**
     * Maps the numeric type to a log level: 1 error, 2 warn, 4 info, 8 trace, and any other value
     * to info. The hint is passed on only for info and trace.
     */
    private void writeLog(FunctionNum funcNum, 
                          int type, 
                          IJLog.LOG_HINT hint,
                          String str)
    {
        // With no log instance, messages still reach the console through writeMessage, but
        // writeLog-only messages are lost.
        if (mTecLog == null) return ;

        switch(type)
        {
            case 1:
                mTecLog.logError(funcNum.getValue(), str);
                break;
            case 8:
                mTecLog.logTrace(hint, funcNum.getValue(), str);
                break;
            case 4:
                mTecLog.logInfo(hint, funcNum.getValue(), str);
                break;
            case 2:
                mTecLog.logWarn(funcNum.getValue(), str);
                break;
            default:
                mTecLog.logInfo(hint, funcNum.getValue(), str);
                break;
        }
    }

    /**
     * Logs first, then echoes the same text, so console and log always show identical wording.
     */
    private void writeMessage(FunctionNum funcNum,
                              int type,
                              IJLog.LOG_HINT hint,
                              String str)
    {
        writeLog(funcNum, type, hint, str);
        writeConsole(str);
    }

    /**
     * Prints to the interactive console writer when System.console is available, otherwise falls
     * back to System.out, for example when output is redirected.
     */
    private void writeConsole(String str)
    {
        if (!mIsSilentMode) {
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
