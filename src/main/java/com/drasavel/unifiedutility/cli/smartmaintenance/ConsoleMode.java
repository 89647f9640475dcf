/*
 * Runs four printer-maintenance reads from the command line: printer information, error history,
 * health analysis and thermal head analysis. Each result is written to an HTML, XML or CSV file.
 * Every public method follows the same path: check the export format, authenticate when the
 * printer is on Ethernet, ask a Limitation helper for the data size and step count, pull the raw
 * bytes step by step into one buffer, convert them, then export either the raw bytes as XML or a
 * rendered document. All methods share the printer, log and silent flag given to the constructor,
 * and report through writeMessage, which both logs and prints. Each returns an ExitCodes value,
 * and any exception thrown inside it becomes INTERNAL_ERROR.
 */
package com.drasavel.unifiedutility.cli.smartmaintenance;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog.LOG_HINT;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.smartmaintenance.errorhistory.ErrorGroup;
import com.drasavel.support.smartmaintenance.errorhistory.ErrorLog;
import com.drasavel.support.smartmaintenance.errorhistory.HistoricalLogData;
import com.drasavel.support.smartmaintenance.information.Limitation;
import com.drasavel.support.smartmaintenance.information.MaintenanceData;
import com.drasavel.support.smartmaintenance.information.MaintenanceErrorLog;
import com.drasavel.support.smartmaintenance.information.MaintenanceGroup;
import com.drasavel.support.smartmaintenance.information.PrinterMaintenanceInformation;
import com.drasavel.support.smartmaintenance.thermalheadanalyzer.ThermalHeadData;
import com.drasavel.unifiedutility.cli.ExitCodes;

import java.io.Console;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Fields are set only in the constructor. Each execute method builds its own Limitation helper and
 * buffers, so nothing carries from one call to the next except state the printer object keeps
 * itself, such as the serial number refreshed by updateSerialNumber.
 */
public class ConsoleMode {

    /**
     * Log sink used by writeLog; when it is null, messages reach only the console, and only when
     * not silent.
     */
    private TECJLog mTecLog;
    private PrinterInformation mPrinter;
    /**
     * When true, writeConsole prints nothing, but writeLog still records every message.
     */
    private boolean mIsSilentMode;
    private String mXmlConfigFile;

    /**
     * Stores the collaborators without checking them. A null printer fails only once an execute
     * method touches it inside its try block, which turns the exception into INTERNAL_ERROR.
     */
    public ConsoleMode(PrinterInformation printer, TECJLog tecLog, String xmlConfigFile, boolean isSilentMode) {
        mPrinter = printer;
        mTecLog = tecLog;
        mXmlConfigFile = xmlConfigFile;
        mIsSilentMode = isSilentMode;
    }

    /**
     * Reads the maintenance block and exports it as printer information. It returns SUCCESS or the
     * ExitCodes value of the first stage that fails: format, authentication, size lookup,
     * transfer, serial and model read, QR split, group parsing, conversion or export.
     * applicationID is passed only to the XML export.
     */
    public int executeReadPrtInformationCLI(String exportFormat, String exportPath, int applicationID) {
        writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_START,
                String.format("Execute read printer information in CLI mode. Format:%s, Path:%s", exportFormat, exportPath));
        try {
            // Accepts "html", ".html", "xml" or ".xml" in any case, then adds a leading dot if it
            // is missing, so "XML" becomes ".XML". Later checks use equalsIgnoreCase, and the
            // default file name lowercases it to ".xml". An empty format matches none of the four,
            // so the char-array access never sees an empty string. A null format throws inside the
            // try and returns INTERNAL_ERROR.
            if (exportFormat.equalsIgnoreCase(".html") || exportFormat.equalsIgnoreCase("html") || exportFormat.equalsIgnoreCase(".xml") || exportFormat.equalsIgnoreCase("xml")) {
                if (exportFormat.toCharArray()[0] != '.') {
                    exportFormat = "." + exportFormat;
                }
            } else {
                writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Export format %s is not supported.", exportFormat));
                return ExitCodes.EXPORT_FORMAT_NOT_SUPPORTED.getValue();
            }

            Limitation limitation = new Limitation(mTecLog);
            // Authentication is attempted only for Ethernet printers, and any nonzero result
            // aborts the read. Other interface types go straight to the size lookup.
            if (mPrinter.interfaceType == PrinterInterface.ETHERNET && mPrinter.tcpAuthentification() != 0) {
                writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Tcp authentification failed. Ret : %d", ExitCodes.AUTHENTIFICATION_FAILED.getValue()));
                return ExitCodes.AUTHENTIFICATION_FAILED.getValue();
            }

            // md supplies the total buffer size and the qr1 and qr2 sizes used below to split the
            // buffer. A null here means the printer type has no known layout.
            MaintenanceData md = limitation.getMaintenanceDataSize(mPrinter.type);
            if (md == null) {
                writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Cannot retrieve the maintenance data size information", ExitCodes.INVALID_PARSING.getValue()));
                return ExitCodes.INVALID_PARSING.getValue();
            }

            // The step count decides how many transfer calls the loop makes. The buffer is
            // allocated once at full size, and each getMaintenanceData call fills its share of it
            // for the given step.
            int totalSteps = limitation.getPredictedCommunicationSteps(mPrinter, md.totalSize());
            byte[] maintenanceData = new byte[md.totalSize()];
            // Refreshes the serial number on the shared printer object. It is used only to build
            // the default file name, and an empty one is replaced by a fixed underscore string so
            // the name keeps its segments.
            mPrinter.updateSerialNumber();
            String serialNumber = mPrinter.serialNumber.length() == 0 ? "___________" : mPrinter.serialNumber;

            // Half-second pause before the first transfer step; the other three read paths start
            // their loops without it.
            Thread.sleep(500);
            // Runs totalSteps + 1 times, steps 0 through totalSteps inclusive, and maps them onto
            // 5 to 95 percent. With totalSteps 4 the steps print 5, 27, 50, 72 and 95, because
            // 22.5 and 67.5 truncate to 22 and 67. With totalSteps 0 the float division is 0/0,
            // NaN casts to 0, and the single step reports 5%. A return of zero or fewer bytes from
            // any step stops the whole read.
            for (int currentStep = 0; currentStep <= totalSteps; currentStep++) {
                int progressPercentage = 5 + (int) ((float) currentStep / (float) totalSteps * 90.0f);
                long bytesRead = limitation.getMaintenanceData(mPrinter, md.totalSize(), maintenanceData, currentStep);
                if (bytesRead <= 0) {
                    writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                            String.format("Failed to retrieve data from the printer.", ExitCodes.COMMUNICATION_ERROR.getValue()));
                    return ExitCodes.COMMUNICATION_ERROR.getValue();
                }
                writeConsole(String.format("Retrieving data... %d%%", progressPercentage));
            }

            // Serial and model are read from the printer apart from the buffer; elements 0 and 1
            // feed both the conversion and the XML export. A null result is reported as
            // COMMUNICATION_ERROR.
            String[] serialModel;
            serialModel = limitation.getSerialandModelNumber(mPrinter);
            if (serialModel == null) {
                writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Failed to retrieve serial and model number from the printer"));
                return ExitCodes.COMMUNICATION_ERROR.getValue();
            }

            // Splits the buffer into two QR areas sized by md. Only qr1 is parsed here, while the
            // XML export below takes the whole unsplit buffer.
            byte[] qr1 = new byte[md.qr1Size];
            byte[] qr2 = new byte[md.qr2Size];
            if (!limitation.separateQRData(maintenanceData, qr1, qr2)) {
                writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Invalid QR maintenance data length", ExitCodes.INVALID_DATA.getValue()));
                return ExitCodes.INVALID_DATA.getValue();
            }

            // Parses qr1 into groups for this printer type; null means the bytes did not fit the
            // expected layout.
            List<MaintenanceGroup> maintenaceGroupList = limitation.listAllPrinterInformationGroupMember(mPrinter.type, qr1);
            if (maintenaceGroupList == null) {
                writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Invalid QR maintenance data length", ExitCodes.INVALID_DATA.getValue()));
                return ExitCodes.INVALID_DATA.getValue();
            }

            // Printed only after the QR split and group parsing succeed, so 100% appears once
            // every transfer step and parse is done.
            writeConsole(String.format("Retrieving data... 100%%"));

            // Builds the information model from the groups plus serial and model. Its
            // firmwareRevision is reused by the XML export below.
            PrinterMaintenanceInformation pi = limitation.convertMaintenanceInformation(mPrinter.type, maintenaceGroupList, serialModel[0], serialModel[1]);
            if(pi == null){
                writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Data conversion failed", ExitCodes.INVALID_PARSING.getValue()));
                return ExitCodes.INVALID_PARSING.getValue();
            }

            // An empty exportPath produces a name in the current directory: serial, model,
            // "Information", a yyyyMMdd_HHmmss timestamp and the lowercased extension, joined by
            // underscores and passed through getOSpathFormat. A non-empty path is used exactly as
            // given, whatever its extension.
            String fileName = exportPath;
            if (fileName.length() == 0) {
                String modelName = mPrinter.type.getValue();
                Date today = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                fileName = CommonFunction.getOSpathFormat(".\\" + serialNumber + "_" + modelName + "_Information_" + formatter.format(today) + exportFormat.toLowerCase());
            }

            // XML stores the raw maintenance buffer with serial, model and firmware revision, and
            // any nonzero return maps to FAILED_TO_CREATE_FILE. HTML renders the converted model,
            // encoded with the platform default charset. An HTML write error throws into the outer
            // catch and becomes INTERNAL_ERROR, not FAILED_TO_CREATE_FILE.
            if (exportFormat.equalsIgnoreCase(".xml")) {
                if (limitation.exportXmlFile(mPrinter.type, serialModel[0], serialModel[1], maintenanceData, pi.firmwareRevision, fileName, applicationID) != 0) {
                    writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                            String.format("Failed to export file : %s.Execute exit. Ret : %d", fileName, ExitCodes.FAILED_TO_CREATE_FILE.getValue()));
                    return ExitCodes.FAILED_TO_CREATE_FILE.getValue();
                }
            } else {
                String htmlData = limitation.createPrinterInformationHTMLDocument(pi);
                OutputStream out = new FileOutputStream(fileName);
                byte[] strToBytes = htmlData.getBytes();
                out.write(strToBytes);
                out.close();
            }

            // Type 4 logs at info level, and the same line is printed unless silent.
            writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 4,
                    LOG_HINT.MSG_INFO, "Data has been exported to : " + fileName);
        } catch (Exception ex) {
            // Any exception from the steps above ends here, including a NullPointerException from
            // a null argument. The message is logged and printed, and INTERNAL_ERROR is returned.
            writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                    String.format("Internal Error. Ret : %s", ex.getMessage()));
            return ExitCodes.INTERNAL_ERROR.getValue();
        }
        return ExitCodes.SUCCESS.getValue();
    }

    /**
     * Reads the historical error log and exports it. It accepts the same html and xml formats as
     * the information read. It takes no applicationID because its XML export needs only the type,
     * the buffer and the file name.
     */
    public int executeReadErrorHistoryCLI(String exportFormat, String exportPath) {
        writeMessage(FunctionNum.EXECUTE_READ_ERROR_HISTORY_CLI, 8, LOG_HINT.FUNC_EX_START,
                String.format("Execute read error history in CLI mode. Format:%s, Path:%s", exportFormat, exportPath));
        try {
            if (exportFormat.equalsIgnoreCase(".html") || exportFormat.equalsIgnoreCase("html") || exportFormat.equalsIgnoreCase(".xml") || exportFormat.equalsIgnoreCase("xml")) {
                if (exportFormat.toCharArray()[0] != '.') {
                    exportFormat = "." + exportFormat;
                }
            } else {
                writeMessage(FunctionNum.EXECUTE_READ_ERROR_HISTORY_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Export format %s is not supported.", exportFormat));
                return ExitCodes.EXPORT_FORMAT_NOT_SUPPORTED.getValue();
            }

            // Uses the error-history Limitation rather than the information one imported at the
            // top. Its buffer size comes from HistoricalLogData.size instead of a QR split.
            com.drasavel.support.smartmaintenance.errorhistory.Limitation limitation = new com.drasavel.support.smartmaintenance.errorhistory.Limitation(mTecLog);
            if (mPrinter.interfaceType == PrinterInterface.ETHERNET && mPrinter.tcpAuthentification() != 0) {
                writeMessage(FunctionNum.EXECUTE_READ_ERROR_HISTORY_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Tcp authentification failed. Ret : %d", ExitCodes.AUTHENTIFICATION_FAILED.getValue()));
                return ExitCodes.AUTHENTIFICATION_FAILED.getValue();
            }

            // A null size record means the printer type has no known error-log layout and returns
            // INVALID_PARSING.
            HistoricalLogData logData = limitation.getHistoricalLogDataSize(mPrinter.type);
            if (logData == null) {
                writeMessage(FunctionNum.EXECUTE_READ_ERROR_HISTORY_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Cannot retrieve the data size information", ExitCodes.INVALID_PARSING.getValue()));
                return ExitCodes.INVALID_PARSING.getValue();
            }

            int totalSteps = limitation.getPredictedCommunicationSteps(mPrinter, logData.size);
            byte[] maintenanceData = new byte[logData.size];
            mPrinter.updateSerialNumber();
            String serialNumber = mPrinter.serialNumber.length() == 0 ? "___________" : mPrinter.serialNumber;

            // Progress is printed only in steps of at least 10%
            int progressThreshold = 0;

            // Uses the same step mapping as the other reads, but throttles printing. With
            // totalSteps 20 the percentages run 5, 9, 14, 18, 23, 27 and so on, so the first
            // printed line is 14 (the first value of at least 10) and the next is 27 (the first of
            // at least 24). The final 100% line is printed separately after parsing.
            for (int currentStep = 0; currentStep <= totalSteps; currentStep++) {
                int progressPercentage = 5 + (int) ((float) currentStep / (float) totalSteps * 90.0f);
                long bytesRead = limitation.getHistoricalErrorLogData(mPrinter, logData.size, maintenanceData, currentStep);
                if (bytesRead <= 0) {
                    writeMessage(FunctionNum.EXECUTE_READ_ERROR_HISTORY_CLI, 8, LOG_HINT.FUNC_EX_END,
                            String.format("Failed to retrieve data from the printer.", ExitCodes.COMMUNICATION_ERROR.getValue()));
                    return ExitCodes.COMMUNICATION_ERROR.getValue();
                }
                if (progressPercentage >= progressThreshold + 10) {
                    writeConsole(String.format("Retrieving data... %d%%", progressPercentage));
                    progressThreshold = progressPercentage;
                }
            }

            // getErrorBytes cuts the buffer into one byte array per entry using logData's layout.
            // Each array is parsed into groups, converted to an ErrorLog and given its receipt
            // length. The list feeds only the HTML export, since XML writes the raw buffer. An
            // empty list simply skips the loop.
            List<ErrorLog> listErrorLog = new ArrayList<>();
            List<byte[]> listErrorLogByte = limitation.getErrorBytes(maintenanceData, mPrinter.type, logData);
            for (byte[] errorBytes : listErrorLogByte) {
                List<ErrorGroup> listErrorLogGroupMember = limitation.listAllHistoricalErrorLogGroupMember(mPrinter.type, errorBytes);
                ErrorLog errorLog = limitation.convertHistoricalErrorLogInformation(mPrinter.type, listErrorLogGroupMember);
                // receiptLength is computed from the entry's raw bytes, not from the group
                // conversion, so it is set after convertHistoricalErrorLogInformation returns.
                errorLog.receiptLength = limitation.getReceiptLengthTally(mPrinter.type, errorBytes);
                listErrorLog.add(errorLog);
            }

            writeConsole(String.format("Retrieving data... 100%%"));

            // Default name works as in the information read, with ErrorHistory as the middle tag.
            String fileName = exportPath;
            if (fileName.length() == 0) {
                String modelName = mPrinter.type.getValue();
                Date today = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                fileName = CommonFunction.getOSpathFormat(".\\" + serialNumber + "_" + modelName + "_ErrorHistory_" + formatter.format(today) + exportFormat.toLowerCase());
            }

            // XML writes the raw buffer for this type, and a nonzero return gives
            // FAILED_TO_CREATE_FILE. HTML renders the parsed list and is written with the platform
            // default charset.
            if (exportFormat.equalsIgnoreCase(".xml")) {
                if (limitation.exportXmlFile(mPrinter.type, maintenanceData, fileName) != 0) {
                    writeMessage(FunctionNum.EXECUTE_READ_ERROR_HISTORY_CLI, 8, LOG_HINT.FUNC_EX_END,
                            String.format("Failed to export file : %s.Execute exit. Ret : %d", fileName, ExitCodes.FAILED_TO_CREATE_FILE.getValue()));
                    return ExitCodes.FAILED_TO_CREATE_FILE.getValue();
                }
            } else {
                String htmlData = limitation.createListOfErrorLogsHTMLDocument(mPrinter.type, listErrorLog);
                OutputStream out = new FileOutputStream(fileName);
                byte[] strToBytes = htmlData.getBytes();
                out.write(strToBytes);
                out.close();
            }
            writeMessage(FunctionNum.EXECUTE_READ_ERROR_HISTORY_CLI, 4, LOG_HINT.MSG_INFO,
                    "Data has been exported to : " + fileName);
        } catch (Exception ex) {
            writeMessage(FunctionNum.EXECUTE_READ_ERROR_HISTORY_CLI, 8, LOG_HINT.FUNC_EX_END,
                    String.format("Internal Error. Ret : %s", ex.getMessage()));
            return ExitCodes.INTERNAL_ERROR.getValue();
        }
        return ExitCodes.SUCCESS.getValue();
    }

    /**
     * Reads the same maintenance block as the information export, then also parses the error logs
     * held in qr2. It renders a health-check document that includes an operating-hours value from
     * a settings file.
     */
    public int executeReadHealthAnalysisCLI(String exportFormat, String exportPath, int applicationID) {
        writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_START,
                String.format("Execute read health analysis in CLI mode. Format:%s, Path:%s", exportFormat, exportPath));
        try {
            if (exportFormat.equalsIgnoreCase(".html") || exportFormat.equalsIgnoreCase("html") || exportFormat.equalsIgnoreCase(".xml") || exportFormat.equalsIgnoreCase("xml")) {
                if (exportFormat.toCharArray()[0] != '.') {
                    exportFormat = "." + exportFormat;
                }
            } else {
                writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Export format %s is not supported.", exportFormat));
                return ExitCodes.EXPORT_FORMAT_NOT_SUPPORTED.getValue();
            }

            Limitation limitation = new Limitation(mTecLog);
            if (mPrinter.interfaceType == PrinterInterface.ETHERNET && mPrinter.tcpAuthentification() != 0) {
                writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Tcp authentification failed. Ret : %d", ExitCodes.AUTHENTIFICATION_FAILED.getValue()));
                return ExitCodes.AUTHENTIFICATION_FAILED.getValue();
            }

            MaintenanceData md = limitation.getMaintenanceDataSize(mPrinter.type);
            if (md == null) {
                writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Cannot retrieve the maintenance data size information", ExitCodes.INVALID_PARSING.getValue()));
                return ExitCodes.INVALID_PARSING.getValue();
            }

            int totalSteps = limitation.getPredictedCommunicationSteps(mPrinter, md.totalSize());
            byte[] maintenanceData = new byte[md.totalSize()];
            mPrinter.updateSerialNumber();
            String serialNumber = mPrinter.serialNumber.length() == 0 ? "___________" : mPrinter.serialNumber;

            // Same transfer loop, abort rule and progress mapping as the information read, but
            // without the initial pause.
            for (int currentStep = 0; currentStep <= totalSteps; currentStep++) {
                int progressPercentage = 5 + (int) ((float) currentStep / (float) totalSteps * 90.0f);
                long bytesRead = limitation.getMaintenanceData(mPrinter, md.totalSize(), maintenanceData, currentStep);
                if (bytesRead <= 0) {
                    writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                            String.format("Failed to retrieve data from the printer.", ExitCodes.COMMUNICATION_ERROR.getValue()));
                    return ExitCodes.COMMUNICATION_ERROR.getValue();
                }
                writeConsole(String.format("Retrieving data... %d%%", progressPercentage));
            }

            String[] serialModel;
            serialModel = limitation.getSerialandModelNumber(mPrinter);
            if (serialModel == null) {
                writeMessage(FunctionNum.EXECUTE_READ_PRINTER_INFORMATION_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Failed to retrieve serial and model number from the printer"));
                return ExitCodes.COMMUNICATION_ERROR.getValue();
            }

            byte[] qr1 = new byte[md.qr1Size];
            byte[] qr2 = new byte[md.qr2Size];
            if (!limitation.separateQRData(maintenanceData, qr1, qr2)) {
                writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Invalid QR maintenance data length", ExitCodes.INVALID_DATA.getValue()));
                return ExitCodes.INVALID_DATA.getValue();
            }

            List<MaintenanceGroup> maintenaceGroupList = limitation.listAllPrinterInformationGroupMember(mPrinter.type, qr1);
            if (maintenaceGroupList == null) {
                writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Invalid QR maintenance data length", ExitCodes.INVALID_DATA.getValue()));
                return ExitCodes.INVALID_DATA.getValue();
            }

            writeConsole(String.format("Retrieving data... 100%%"));

            PrinterMaintenanceInformation pi = limitation.convertMaintenanceInformation(mPrinter.type, maintenaceGroupList, serialModel[0], serialModel[1]);
            if(pi == null) {
                writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Data conversion failed", ExitCodes.INVALID_PARSING.getValue()));
                return ExitCodes.INVALID_PARSING.getValue();
            }

            // qr2 is cut into chunks of md.errorLogSize, and each chunk is parsed, converted and
            // appended to pi.errorLogs. The HTML document therefore gets the information and the
            // error logs in one model.
            List<byte[]> listErrorLogByte = limitation.getListOfErrorLogData(qr2, md.errorLogSize);
            for (byte[] errorLogData : listErrorLogByte) {
                List<MaintenanceGroup> listErrorLogGroupMember = limitation.listAllErrorLogGroupMember(mPrinter.type, errorLogData);
                MaintenanceErrorLog errorLog = limitation.convertErrorLogInformation(mPrinter.type, listErrorLogGroupMember);
                pi.errorLogs.add(errorLog);
            }

            String fileName = exportPath;
            if (fileName.length() == 0) {
                String modelName = mPrinter.type.getValue();
                Date today = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                fileName = CommonFunction.getOSpathFormat(".\\" + serialNumber + "_" + modelName + "_HealthAnalysis_" + formatter.format(today) + exportFormat.toLowerCase());
            }

            if (exportFormat.equalsIgnoreCase(".xml")) {
                // Same XML export as the information read, but with a null firmware revision. The
                // appended error logs are not passed separately; the raw buffer given here is the
                // one qr2 was cut from.
                if (limitation.exportXmlFile(mPrinter.type, serialModel[0], serialModel[1], maintenanceData, null, fileName, applicationID) != 0) {
                    writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                            String.format("Failed to export file : %s.Execute exit. Ret : %d", fileName, ExitCodes.FAILED_TO_CREATE_FILE.getValue()));
                    return ExitCodes.FAILED_TO_CREATE_FILE.getValue();
                }
            } else {
                // The operating-hours value is read from the settings file each time the HTML is
                // built. It falls back to 8 when the file is absent or unreadable.
                String htmlData = limitation.createHealthCheckHTMLDocument(pi, getOperatingHoursFromXmlFile());
                OutputStream out = new FileOutputStream(fileName);
                byte[] strToBytes = htmlData.getBytes();
                out.write(strToBytes);
                out.close();
            }
            writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 4, LOG_HINT.MSG_INFO,
                    "Data has been exported to : " + fileName);
        } catch (Exception ex) {
            writeMessage(FunctionNum.EXECUTE_READ_HEALTH_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                    String.format("Internal Error. Ret : %s", ex.getMessage()));
            return ExitCodes.INTERNAL_ERROR.getValue();
        }
        return ExitCodes.SUCCESS.getValue();
    }

    /**
     * Reads front thermal head dot data and exports it either as XML (raw bytes plus paper mode)
     * or as CSV (one row per dot resistance). Only csv and xml are accepted here, with the same
     * dot and case handling as the other reads.
     */
    public int executeAnalyzeThermalHeadCLI(String exportFormat, String exportPath) {
        writeMessage(FunctionNum.EXECUTE_THERMAL_HEAD_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_START,
                String.format("Execute analyze thermal head CLI mode. Format:%s, Path:%s", exportFormat, exportPath));
        try {
            if (exportFormat.equalsIgnoreCase(".csv") || exportFormat.equalsIgnoreCase("csv") || exportFormat.equalsIgnoreCase(".xml") || exportFormat.equalsIgnoreCase("xml")) {
                if (exportFormat.toCharArray()[0] != '.') {
                    exportFormat = "." + exportFormat;
                }
            } else {
                writeMessage(FunctionNum.EXECUTE_THERMAL_HEAD_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Export format %s is not supported.", exportFormat));
                return ExitCodes.EXPORT_FORMAT_NOT_SUPPORTED.getValue();
            }

            com.drasavel.support.smartmaintenance.thermalheadanalyzer.Limitation limitation = new com.drasavel.support.smartmaintenance.thermalheadanalyzer.Limitation(mTecLog);
            if (mPrinter.interfaceType == PrinterInterface.ETHERNET && mPrinter.tcpAuthentification() != 0) {
                writeMessage(FunctionNum.EXECUTE_THERMAL_HEAD_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Tcp authentification failed. Ret : %d", ExitCodes.AUTHENTIFICATION_FAILED.getValue()));
                return ExitCodes.AUTHENTIFICATION_FAILED.getValue();
            }

            // The data size is looked up by type alone, while initFrontThermalHeadData works from
            // the printer and returns the object that carries paperMode. Only that object is
            // null-checked, and a null ends with INVALID_PARSING.
            int thermalHeadDataSize = limitation.getThermalHeadDataSize(mPrinter.type);
            ThermalHeadData data = limitation.initFrontThermalHeadData(mPrinter);
            if (data == null) {
                writeMessage(FunctionNum.EXECUTE_THERMAL_HEAD_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Cannot retrieve the thermal head data size information", ExitCodes.INVALID_PARSING.getValue()));
                return ExitCodes.INVALID_PARSING.getValue();
            }

            int totalSteps = limitation.getPredictedCommunicationSteps(mPrinter, thermalHeadDataSize);
            byte[] thermalHeadData = new byte[thermalHeadDataSize];
            mPrinter.updateSerialNumber();
            String serialNumber = mPrinter.serialNumber.length() == 0 ? "___________" : mPrinter.serialNumber;
            int progressPercentage;
            long bytesRead;

            // Same 5 to 95 percent mapping and abort on a non-positive byte count as the other
            // reads, printing on every step.
            for (int i = 0; i <= totalSteps; i++) {
                progressPercentage = 5 + (int) ((float) i / (float) totalSteps * 90.0f);
                bytesRead = limitation.getFrontThermalDotsInformation(mPrinter, thermalHeadDataSize, thermalHeadData, i);
                if (bytesRead <= 0) {
                    writeMessage(FunctionNum.EXECUTE_THERMAL_HEAD_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                            String.format("Failed to retrieve data from the printer.", ExitCodes.COMMUNICATION_ERROR.getValue()));
                    return ExitCodes.COMMUNICATION_ERROR.getValue();
                }
                writeConsole(String.format("Retrieving data... %d%%", progressPercentage));
            }

            writeConsole(String.format("Retrieving data... 100%%"));
            // Fills the data object in order: raw bytes first, then resistances computed from the
            // paper mode and those bytes. A null resistance array stops with INVALID_PARSING
            // before dot failures are requested.
            data.rawData = thermalHeadData;
            data.dotResistances = limitation.getDotResistanceValues(mPrinter.type, data.paperMode, thermalHeadData);
            if (data.dotResistances == null) {
                writeMessage(FunctionNum.EXECUTE_THERMAL_HEAD_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                        String.format("Failed to calculate the dot resistance values", ExitCodes.INVALID_PARSING.getValue()));
                return ExitCodes.INVALID_PARSING.getValue();
            }
            data.dotFailures = limitation.getDotFailures(mPrinter.type);

            String fileName = exportPath;
            if (fileName.length() == 0) {
                String modelName = mPrinter.type.getValue();
                Date today = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
                fileName = CommonFunction.getOSpathFormat(".\\" + serialNumber + "_" + modelName + "_AnalyzeThermalHead_" + formatter.format(today) + exportFormat.toLowerCase());
            }

            // XML holds the raw bytes; CSV the dot resistances, in the rows the window exports.
            if (exportFormat.equalsIgnoreCase(".xml")) {
                if (limitation.exportXmlFile(mPrinter.type, thermalHeadData, data.paperMode, fileName) != 0) {
                    writeMessage(FunctionNum.EXECUTE_THERMAL_HEAD_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                            String.format("Failed to export file : %s.Execute exit. Ret : %d", fileName, ExitCodes.FAILED_TO_CREATE_FILE.getValue()));
                    return ExitCodes.FAILED_TO_CREATE_FILE.getValue();
                }
            } else {
                // Rows are numbered from 1, so the first resistance prints as "1,value,hex".
                // Integer.toHexString gives unpadded lowercase hex, so 300 becomes 12c, and a
                // negative value prints as its 32-bit two's complement. The try-with-resources
                // closes the writer. A file that cannot be opened raises FileNotFoundException, an
                // IOException, so it returns FAILED_TO_CREATE_FILE rather than INTERNAL_ERROR.
                try (PrintWriter pw = new PrintWriter(new File(fileName))) {
                    pw.println("Index,Value,Value(HEX)");
                    for (int index = 0; index < data.dotResistances.length; index++) {
                        pw.println((index + 1) + "," + data.dotResistances[index] + "," + Integer.toHexString(data.dotResistances[index]));
                    }
                } catch (IOException ex) {
                    writeMessage(FunctionNum.EXECUTE_THERMAL_HEAD_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                            String.format("Failed to export file : %s.Execute exit. Ret : %d", fileName, ExitCodes.FAILED_TO_CREATE_FILE.getValue()));
                    return ExitCodes.FAILED_TO_CREATE_FILE.getValue();
                }
            }

            writeMessage(FunctionNum.EXECUTE_THERMAL_HEAD_ANALYSIS_CLI, 4, LOG_HINT.MSG_INFO,
                    "Data has been exported to : " + fileName);
        } catch (Exception ex) {
            writeMessage(FunctionNum.EXECUTE_THERMAL_HEAD_ANALYSIS_CLI, 8, LOG_HINT.FUNC_EX_END,
                    String.format("Internal Error. Ret : %s", ex.getMessage()));
            return ExitCodes.INTERNAL_ERROR.getValue();
        }
        return ExitCodes.SUCCESS.getValue();
    }

    /**
     * Returns the OperatingHours setting from DNReceiptUtility_Setting.xml in the directory given
     * by CommonFunction.getTempDirectory. It returns 8 when the file is missing, cannot be parsed,
     * has no such entry, or holds a value that is not an integer.
     */
    private int getOperatingHoursFromXmlFile() {
        int operatingHours = 8;
        String xmlSettingFile = CommonFunction.getOSpathFormat(CommonFunction.getTempDirectory() + "\\" + "DNReceiptUtility_Setting.xml");
        try {
            File f = new File(xmlSettingFile);
            if (!f.exists()) {
                return operatingHours;
            }

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // DOCTYPE declarations are refused, so a settings file containing one fails to parse
            // and the default 8 is returned. Entity references are left unexpanded.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(xmlSettingFile);
            Element rootElement = dom.getDocumentElement();

            // getElementsByTagName finds Setting elements at any depth under the root, and the
            // first one whose name attribute is exactly OperatingHours wins, so value="12" returns
            // 12. A missing name attribute reads as an empty string and never matches. An empty or
            // non-numeric value throws NumberFormatException, which the catch turns into the
            // default.
            NodeList listNodes = rootElement.getElementsByTagName("Setting");
            for (int i = 0; i < listNodes.getLength(); i++) {
                Element element = (Element) listNodes.item(i);
                if (element.getAttribute("name").equals("OperatingHours")) {
                    operatingHours = Integer.valueOf(element.getAttribute("value"));
                    return operatingHours;
                }
            }
        } catch (Exception ex) {
            return operatingHours;
        }
        return operatingHours;
    }

    /**
     * Maps the numeric type onto a log level: 1 is error, 2 warning, 4 info, 8 trace, and anything
     * else info. The hint is passed only to the info and trace calls, since the error and warning
     * calls take none. Nothing is logged when no logger was supplied.
     */
    private void writeLog(FunctionNum funcNum, int type, LOG_HINT hint, String str) {
        if (mTecLog != null) {
            switch (type) {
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
            }
        }
    }

    /**
     * Every status line in this class goes through here, so the same text reaches both the log and
     * the console. That includes type 8 trace entries such as start and failure messages.
     */
    private void writeMessage(FunctionNum funcNum, int type, LOG_HINT hint, String str) {
        writeLog(funcNum, type, hint, str);
        writeConsole(str);
    }

    /**
     * Prefers the Console writer when the JVM has a console. System.console() returns null when
     * there is none, as is common with redirected streams, and output then goes to System.out.
     * Silent mode suppresses both paths.
     */
    private void writeConsole(String str) {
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
