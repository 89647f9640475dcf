/*
 * Runs a stepwise, one-step-per-call transfer of a printer's historical error log or firmware
 * detailed log into a caller-supplied buffer, and turns fields of the received bytes into display
 * strings. A caller first asks getPredictedCommunicationSteps how many steps a log size needs,
 * then calls a retrieval method with comStep counting up from 0: step 0 connects, step 1 sends the
 * request, each middle step fills one 1024-byte slice, and the last step disconnects and returns
 * the size. A failed step disconnects, returns 0 and leaves text for getLatestErrorMessage. The
 * other public methods decode big-endian counts, BCD times, bit flags, sensor voltages and ASCII
 * numbers, tracing through an optional logger.
 */
package com.drasavel.support.smartmaintenance.errorhistory.printer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.smartmaintenance.errorhistory.HistoricalLogGroupNames;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * An instance holds a logger and the text of the last failure, and each retrieval step overwrites
 * that text, so read getLatestErrorMessage right after the step that returned 0 and before making
 * the next call.
 */
public class DNP1200Limitation {
    /**
     * May be null, in which case writeLog silently drops every message.
     */
    private TECJLog mTecLog;
    /**
     * Cleared at the start of every retrieval step and set only when that step fails, so after a
     * successful step it is empty.
     */
    private String mLatestErrorMessage;

    /**
     * Received ReceiptLength Variable Index
     */
    public static final int RECEIPT_LENGTH_INDEX = 44;
    /**
     * Received ReceiptLength Variable Size
     */
    public static final int RECEIPT_LENGTH_SIZE = 4;
    /**
     * Maximum firmware detailed log size
     */
    public static final int FIRMWARE_DETAIL_LOG_DATA_SIZE = 65536;

    /**
     * Supported Group Names
     */
    public static String[] SUPPORTED_GROUP_NAMES = new String[]{
            HistoricalLogGroupNames.ERROR_ID.getValue(),
            HistoricalLogGroupNames.POWER_ON_TIME.getValue(),
            HistoricalLogGroupNames.CUT_CYCLE_TIME.getValue(),
            HistoricalLogGroupNames.TALLY_INFORMATION.getValue(),
            HistoricalLogGroupNames.DOT_HEAD_FAILURE.getValue(),
            HistoricalLogGroupNames.ERROR_CODE_INFORMATION.getValue(),
            HistoricalLogGroupNames.SENSOR_KEY_STATUS.getValue(),
            HistoricalLogGroupNames.ANALOG_SENSOR.getValue(),
            HistoricalLogGroupNames.PRINTER_STATUS.getValue()
    };

    /**
     * Fixed Job
     */
    private static final int FIXED_JOB = 3;
    /**
     * Maximum packet size
     */
    private static final int RECEIVE_PACKET_SIZE = 1024;
    /**
     * Command to get historical log data
     */
    private static final byte[] GET_HISTORICAL_LOG_COMMAND = new byte[]{0x1D, 0x64, 0x20, 0x01};
    /**
     * Command to get firmware detailed log data
     */
    private static final byte[] GET_FW_LOG_COMMAND = new byte[]{0x1D, 0x64, 0x20, 0x00};
    /**
     * Xml File name
     */
    private static final String XML_FILE_NAME = "ErrorHistory_DNP1200.xml";
    /**
     * Model number
     */
    private static final String MODEL_NUMBER = "P1N";

    /************************************* Public Methods **************************************/
    /**
     * Constructor
     */
    public DNP1200Limitation(TECJLog obj) {
        mTecLog = obj;
        // Starts empty so getLatestErrorMessage returns a non-null string even before any transfer
        // has run.
        mLatestErrorMessage = "";
    }

    /**
     * Return ParameterMappingXML file path
     *
     * @return ParameterMappingXML file path
     */
    public String getXMLPath() {
        // Joins the fixed error-history directory with this model's mapping file name.
        return "xmlconfig/errorhistory/" + XML_FILE_NAME;
    }

    /**
     * Return supported model number
     *
     * @return Supported model number
     */
    public String getModelNumber() {
        return MODEL_NUMBER;
    }

    /**
     * Return predicted communication steps
     *
     * @param receiveSize : Historical log size
     * @return Predicted communication steps
     */
    public int getPredictedCommunicationSteps(int receiveSize) {
        // FIXED_JOB covers the connect step, the command step and the closing step; the rest is a
        // ceiling division into 1024-byte packets. Example: receiveSize 2500 gives 3 + 2 + 1 = 6
        // steps (0 connect, 1 command, 2 to 4 data, 5 close); receiveSize 2048 gives 3 + 2 + 0 =
        // 5.
        return FIXED_JOB + receiveSize / RECEIVE_PACKET_SIZE + (((receiveSize % RECEIVE_PACKET_SIZE) == 0) ? 0 : 1);
    }

    /**
     * Retrieve historical error log
     *
     * @param receiveSize    : Received corresponding historical log size
     * @param returnedBuffer : Historical log data
     * @param comStep        : communication step
     * @return Result of the current communication step, 0 on failure
     */
    public long getHistoricalErrorLogData(PrinterInformation printerInfo, int receiveSize, byte[] returnedBuffer, int comStep) {
        // Every step is traced on entry, and reading returnedBuffer.length here throws
        // NullPointerException for a null buffer before any I/O happens.
        writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get historical error log. Size : %d, Buffer Size : %d, Step:%d", receiveSize, returnedBuffer.length, comStep));

        // Reset per step so a stale failure text from an earlier step is never reported after a
        // later success.
        mLatestErrorMessage = "";
        long transferRet = 0;

        if (comStep == 0) {
            try {
                // connectToThis reports success as 0, and the step maps that to 1 so the caller
                // sees a nonzero result; any other value is treated as a failed connection.
                transferRet = printerInfo.connectToThis(1000);
                if (transferRet == 0) {
                    return 1;
                }
                writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Failed to connect to printer. Ret:%d", transferRet));
                mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", transferRet);
                // The printer object is disconnected even after a failed connect, so it is left
                // closed before 0 is reported.
                printerInfo.disconnect();
                return 0;
            } catch (Exception ex) {
                writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error during connecting to printer. %s", ex.getMessage()));
                mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
                printerInfo.disconnect();
                return 0;
            }
        } else if (comStep == 1) {
            // This transfer is not supported through the Windows driver interface, so step 1 fails
            // there. That return first closes the connection from step 0.
            if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
                printerInfo.disconnect();
                return 0;
            } else {
                // Receive the contents that is left in the buffer.
                printerInfo.clearReceiveBuffer();

                // Command the printer to send the historical log data
                transferRet = printerInfo.send(GET_HISTORICAL_LOG_COMMAND, GET_HISTORICAL_LOG_COMMAND.length, 1000);

                // Sleep for a while to make sure that printer has retrieved the log data
                // before doing the receive
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    // Nothing to do
                }
            }
        } else if (comStep >= (getPredictedCommunicationSteps(receiveSize) - 1)) {
            // Final step: the data steps have already filled the buffer, so this one only closes
            // the connection and reports the full size. With receiveSize 2500 (6 steps) this is
            // step 5 and it returns 2500.
            printerInfo.disconnect();
            return receiveSize;
        } else {
            // Data steps before the last one read a full 1024 bytes, and the last data step reads
            // the remainder, or 1024 when the size is an exact multiple. Example with 2500: steps
            // 2 and 3 read 1024 each, and step 4 reads 2500 % 1024 = 452.
            int totalLength = (comStep < (getPredictedCommunicationSteps(receiveSize) - 2)) ? RECEIVE_PACKET_SIZE : (((receiveSize % RECEIVE_PACKET_SIZE) == 0) ? RECEIVE_PACKET_SIZE : (receiveSize % RECEIVE_PACKET_SIZE));
            // Buffer offset for this step's slice; data steps start at 2, so step 2 writes from 0,
            // step 3 from 1024 and step 4 from 2048.
            int lastSize = RECEIVE_PACKET_SIZE * (comStep - 2);
            int totalSize = 0;

            // receive may return fewer bytes than asked, so the loop keeps reading until this
            // step's slice is complete.
            while (totalSize < totalLength) {
                // Sized to the bytes still missing from this slice, so a read never takes bytes
                // that belong to the next step's packet.
                byte[] rcveDataTmp = new byte[totalLength - totalSize];
                long receiveData = 0;

                receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
                // Zero or negative means nothing arrived within the 10-second timeout or the read
                // failed, and the whole transfer is abandoned.
                if (receiveData <= 0) {
                    writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot receive data from printer. TotalGet:%d", (totalSize + lastSize)));
                    mLatestErrorMessage = String.format("Cannot receive data from printer.");
                    printerInfo.disconnect();
                    return 0;
                } else {
                    try {
                        // returnedBuffer must hold at least receiveSize bytes; a shorter buffer
                        // makes this copy throw IndexOutOfBoundsException, which the catch below
                        // turns into a failed step.
                        System.arraycopy(rcveDataTmp, 0, returnedBuffer, (totalSize + lastSize), (int) receiveData);
                        totalSize += receiveData;
                        // The step result is the byte count of this slice only, e.g. 1024 or 452,
                        // not the running total.
                        transferRet = totalSize;
                    } catch (Exception ex) {
                        writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot receive data from printer. Expected:%d, Received:%d, TotalGet:%d, error:%s", receiveSize, receiveData, (totalSize + lastSize), ex.getMessage()));

                        mLatestErrorMessage = String.format("Cannot receive data from printer.");
                        printerInfo.disconnect();
                        return 0;
                    }
                }
            }
        }

        // Reached by a successful command step or data step; the connect and final steps return
        // earlier.
        writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get historical log success. TransferRet:%d", transferRet));
        return transferRet;

    }

    /**
     * Retrieve firmware detailed log
     *
     * @param receiveSize    : Maximum firmware detailed log size
     * @param returnedBuffer : Firmware detailed log data
     * @param comStep        : communication step
     * @return Result of the current communication step, 0 on failure
     */
    public long retrieveFWDetailLog(PrinterInformation printerInfo, int receiveSize, byte[] returnedBuffer, int comStep) {
        // Uses the same step scheme as getHistoricalErrorLogData. If receiveSize is
        // FIRMWARE_DETAIL_LOG_DATA_SIZE (65536), there are 3 + 64 = 67 steps: data in steps 2 to
        // 65, and step 66 closes.
        writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Retrieve FW detailed log. Size : %d, Buffer Size : %d, Step:%d", receiveSize, returnedBuffer.length, comStep));

        mLatestErrorMessage = "";
        long transferRet = 0;

        if (comStep == 0) {
            try {
                transferRet = printerInfo.connectToThis(1000);
                if (transferRet == 0) {
                    return 1;
                }
                writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Failed to connect to printer. Ret:%d", transferRet));
                mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", transferRet);
                printerInfo.disconnect();
                return 0;
            } catch (Exception ex) {
                writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error during connecting to printer. %s", ex.getMessage()));
                mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
                printerInfo.disconnect();
                return 0;
            }
        } else if (comStep == 1) {
            // As with the historical log, step 1 fails over the Windows driver interface and
            // closes the connection opened in step 0.
            if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
                printerInfo.disconnect();
                return 0;
            } else {
                // Command the printer to store the FW detailed log
                byte receiveData[];
                // Unlike the historical log, the firmware log must first be stored by the printer
                // through a real-time command before the request command can read it.
                byte RETRIEVE_FW_LOG_COMMAND[] = {0x1D, 0x1A, 0x01};
                receiveData = new byte[6];
                // Sends the store command and reads back up to 6 reply bytes, waiting at most 10
                // seconds.
                transferRet = printerInfo.realTimeTransfer(RETRIEVE_FW_LOG_COMMAND, RETRIEVE_FW_LOG_COMMAND.length, receiveData, receiveData.length, 10000);
                // Storing counts as done only if at least one byte came back and the first reply
                // byte equals 0x06; any other reply aborts the transfer.
                if ((transferRet >= 1) && (receiveData[0] == 0x06)) {
                    // Sleep for a while to make sure that printer completely stored the detailed log
                    try {
                        // A fixed 1000 ms wait gives the printer time to finish storing; an
                        // interrupt only shortens the wait.
                        Thread.sleep(1000);
                    } catch (InterruptedException ex) {
                        // Nothing to do
                    }

                    // Store completed, now Receive the contents that is left in the buffer.
                    printerInfo.clearReceiveBuffer();

                    // Command the printer to send the FW detailed log
                    transferRet = printerInfo.send(GET_FW_LOG_COMMAND, GET_FW_LOG_COMMAND.length, 1000);

                    // Sleep for a while to make sure that printer has retrieved the log data
                    // before doing the receive
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        // Nothing to do
                    }
                } else {
                    writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Failed to store the FW detailed log."));
                    mLatestErrorMessage = String.format("Failed to store the FW detailed log.");
                    printerInfo.disconnect();
                    return 0;
                }
            }
        } else if (comStep >= (getPredictedCommunicationSteps(receiveSize) - 1)) {
            // Final step: it closes the connection and reports the full requested size, because
            // data steps do not check what the printer actually sent beyond filling each slice.
            printerInfo.disconnect();
            return receiveSize;
        } else {
            // For 65536 bytes every data step reads 1024; the exact-multiple branch keeps step 65
            // at a full 1024 bytes instead of 65536 % 1024 = 0.
            int totalLength = (comStep < (getPredictedCommunicationSteps(receiveSize) - 2)) ? RECEIVE_PACKET_SIZE : (((receiveSize % RECEIVE_PACKET_SIZE) == 0) ? RECEIVE_PACKET_SIZE : (receiveSize % RECEIVE_PACKET_SIZE));
            int lastSize = RECEIVE_PACKET_SIZE * (comStep - 2);
            int totalSize = 0;

            while (totalSize < totalLength) {
                byte[] rcveDataTmp = new byte[totalLength - totalSize];
                long receiveData = 0;

                receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
                if (receiveData <= 0) {
                    writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot receive data from printer. TotalGet:%d", (totalSize + lastSize)));
                    mLatestErrorMessage = String.format("Cannot receive data from printer.");
                    printerInfo.disconnect();
                    return 0;
                } else {
                    try {
                        // Step 65 of a 65536-byte transfer writes at offset 1024 * 63 = 64512,
                        // ending exactly at the buffer size.
                        System.arraycopy(rcveDataTmp, 0, returnedBuffer, (totalSize + lastSize), (int) receiveData);
                        totalSize += receiveData;
                        transferRet = totalSize;
                    } catch (Exception ex) {
                        writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot receive data from printer. Expected:%d, Received:%d, TotalGet:%d, error:%s", receiveSize, receiveData, (totalSize + lastSize), ex.getMessage()));

                        mLatestErrorMessage = String.format("Cannot receive data from printer.");
                        printerInfo.disconnect();
                        return 0;
                    }
                }
            }
        }

        // The trace reuses the historical-log message text and function number, so firmware-log
        // success entries look the same in the log.
        writeLog(FunctionNum.P1200_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get historical log success. TransferRet:%d", transferRet));
        return transferRet;
    }

    /**
     * Return Error log count
     *
     * @param errorIDDataArr  : Data array of Error ID
     * @param errorLogMaxNum  : Maximum number of Error log
     * @param sizeOfEachError : Size of each error log
     * @return Error log number
     */
    public int getErrorLogCount(byte[] errorIDDataArr, int errorLogMaxNum, int sizeOfEachError) {
        // Entries are fixed-size records laid back to back; only the first two bytes of each
        // record decide whether it is used.
        writeLog(FunctionNum.P1200_GET_ERROR_LOG_COUNT, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get error log count. Max:%d, SizeOfEachID:%d", errorLogMaxNum, sizeOfEachError));

        int errorCount = 0;

        // Guarantees every record start up to errorLogMaxNum lies inside the array; a null or
        // short array counts as zero entries.
        if ((errorIDDataArr == null) || (errorIDDataArr.length < (errorLogMaxNum * sizeOfEachError))) {
            writeLog(FunctionNum.P1200_GET_ERROR_LOG_COUNT, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Invalid data length"));
            return 0;
        }

        for (int i = 0; i < errorLogMaxNum; i++) {
            // A record whose first two bytes are both 0xFF or both 0x00 is empty, and the scan
            // stops at the first one, so entries after a gap are not counted.
            if (((errorIDDataArr[i * sizeOfEachError] == (byte) 0xFF) && (errorIDDataArr[i * sizeOfEachError + 1] == (byte) 0xFF)) ||
                    ((errorIDDataArr[i * sizeOfEachError] == (byte) 0x00) && (errorIDDataArr[i * sizeOfEachError + 1] == (byte) 0x00))) {
                // The index of the first empty record equals the number of used ones. Example: max
                // 3, size 4; if bytes 8 and 9 are 00 00, records 0 and 1 are used and the count is
                // 2.
                errorCount = i;
                writeLog(FunctionNum.P1200_GET_ERROR_LOG_COUNT, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Count : %d", errorCount));
                return errorCount;
            }
        }

        //No empty entry found, count is same to maximum number
        errorCount = errorLogMaxNum;
        // All records were used, so the count is capped at errorLogMaxNum.
        writeLog(FunctionNum.P1200_GET_ERROR_LOG_COUNT, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Count : %d", errorCount));
        return errorCount;
    }

    /**
     * Return latest error message
     *
     * @return Latest error message
     */
    public String getLatestErrorMessage() {
        return mLatestErrorMessage;
    }

    /**
     * Write log
     *
     * @param funcNumber  : Currently function number
     * @param logLevel    : Log level
     * @param hint        : Fun start/end, information etc
     * @param dataLogMsg  : Function parameter
     */
    private void writeLog(FunctionNum funcNumber, int logLevel, IJLog.LOG_HINT hint, String dataLogMsg) {

        // With no logger every call is a no-op, so logging never affects the transfer logic.
        if (mTecLog != null) {
            // Level 4 maps to info, 2 to warn, 1 to error and 8 to trace; this class mostly passes
            // 8.
            switch (logLevel) {
                case 4:
                    mTecLog.logInfo(hint, funcNumber.getValue(), dataLogMsg);
                    break;

                case 2:
                    // The warn and error paths drop the hint, as their logger methods take no hint
                    // argument.
                    mTecLog.logWarn(funcNumber.getValue(), dataLogMsg);
                    break;

                case 1:
                    mTecLog.logError(funcNumber.getValue(), dataLogMsg);
                    break;

                case 8:
                    mTecLog.logTrace(hint, funcNumber.getValue(), dataLogMsg);
                    break;

                default:
                    //Traces to INFO.
                    mTecLog.logInfo(hint, funcNumber.getValue(), dataLogMsg);
                    break;
            }
        }
    }

    /**********************************  Printer Specific Functions ******************************/
    /**
     * Convert bytes values to integer value
     *
     * @param datArr : Data byte array
     * @return Integer value as string
     */
    public String integerBytesToString(byte[] datArr) {

        String convMessage = "";

        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_START, String.format("Convert bytes array of Integer Value to ASCII string."));

        if (datArr == null) {
            writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END, String.format("data array is null"));
            return "";
        }

        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Data array length :%d", datArr.length));

        // More than 7 bytes could overflow the long sum, so such input is reported as
        // Integer.MAX_VALUE instead of being decoded.
        if (datArr.length > 7) {
            writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END, String.format("Value : %d", Integer.MAX_VALUE));
            return String.valueOf(Integer.MAX_VALUE);
        }

        long result = 0;
        int length = datArr.length;
        byte[] reverseArray = new byte[length];

        // Reverses the array so index 0 becomes the least significant byte; the input is read as
        // big-endian.
        for (int idx = 0; idx < datArr.length; idx++) {
            reverseArray[length - 1] = datArr[idx];
            length--;
        }

        datArr = reverseArray;
        int idx = 0;
        while (idx < datArr.length) {
            try {
                // Each byte is masked to 0..255 and weighted by 256^idx. Example: {0x01, 0x02}
                // reverses to {0x02, 0x01}, giving 2 + 1 * 256 = 258; 7 bytes stay below 2^56,
                // within a long.
                result += (datArr[idx] & 0xFF) * ((long) (Math.pow(256, idx)));
                idx++;
            } catch (Exception ex) {
                writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END, String.format("Internal error. %s", ex.getMessage()));
                return "";
            }
        }

        // An empty array never enters the loop and yields "0".
        convMessage = String.valueOf(result);
        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END, String.format("Value : %s", convMessage));
        return convMessage;
    }

    /**
     * Return time after power on as string
     *
     * @param datArr : Data byte array
     * @return Time as string
     */
    public String getTimeAfterPowerONAsString(byte[] datArr) {
        String convMessage = "";

        // Exactly five bytes are expected, in order day, month, hour, minute, second; anything
        // else yields an empty string.
        if ((datArr == null) || (datArr.length != 5)) {
            return "";
        }

        // Each byte is packed BCD: high nibble tens, low nibble units, so 0x25 becomes 2 * 10 + 5
        // = 25.
        int day = ((((datArr[0] & 0xF0) >> 4) * 10) + (datArr[0] & 0x0F));
        int month = ((((datArr[1] & 0xF0) >> 4) * 10) + (datArr[1] & 0x0F));

        int hour = ((((datArr[2] & 0xF0) >> 4) * 10) + (datArr[2] & 0x0F));
        int min = ((((datArr[3] & 0xF0) >> 4) * 10) + (datArr[3] & 0x0F));
        int sec = ((((datArr[4] & 0xF0) >> 4) * 10) + (datArr[4] & 0x0F));

        // Values are not zero-padded, so bytes 0x05 0x03 0x09 0x07 0x01 give "5/3 - 9:7:1".
        convMessage = String.valueOf(day) + "/" + String.valueOf(month) + " - " + String.valueOf(hour) + ":" + String.valueOf(min) + ":" + String.valueOf(sec);
        return convMessage;
    }

    /**
     * Return cutter cycle time from data byte
     *
     * @param datArr : Data byte array
     * @return cutter cycle time
     */
    public String getCutCycleTimeAsString(byte[] datArr) {
        writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Convert bytes array cutter cycle information as string"));

        String convMessage = "";

        if (datArr == null) {
            writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("data array is null"));
            return "";
        }

        writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Data array length :%d", datArr.length));

        // Up to 4 bytes are decoded; longer input is reported as Integer.MAX_VALUE with the same
        // "0 ms" suffix used for nonzero values.
        if (datArr.length > 4) {
            writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Value : %s", String.valueOf(Integer.MAX_VALUE) + "0 ms"));
            return String.valueOf(Integer.MAX_VALUE) + "0 ms";
        }

        long res = 0;
        int length = datArr.length;
        byte[] revArray = new byte[length];

        for (int idx = 0; idx < datArr.length; idx++) {
            revArray[length - 1] = datArr[idx];
            length--;
        }

        // The same big-endian decode as integerBytesToString: {0x00, 0x64} gives 100.
        datArr = revArray;
        int idx = 0;
        while (idx < datArr.length) {
            try {
                res += (datArr[idx] & 0xFF) * ((long) (Math.pow(256, idx)));
                idx++;
            } catch (Exception ex) {
                writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error. %s", ex.getMessage()));
                return "";
            }
        }

        // A nonzero count gets a literal "0" appended, scaling it by ten as text, so 100 becomes
        // "1000 ms"; zero becomes "0 ms" rather than "00 ms".
        if (res > 0) {
            convMessage = String.valueOf(res) + "0 ms";
        } else {
            convMessage = String.valueOf(res) + " ms";
        }

        writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Value : %s", convMessage));
        return convMessage;
    }

    /**
     * Return value as string format according to byte information
     *
     * @param datArr : Data array
     * @param printerStatusItemCollection : printer status item collection
     * @return Value in string format
     */
    public String generateStringBaseonByteInformation(byte[] datArr, List<List<String[]>> printerStatusItemCollection) {
        String convMessage = "";

        writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Generate string based on byte information"));
        if ((datArr == null) || (datArr.length == 0)) {
            writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Data array is null or the length is 0"));
            return "";
        }

        // Each data byte needs its own row of labels, so fewer rows than bytes yields an empty
        // string.
        if (printerStatusItemCollection.size() < datArr.length) {
            return "";
        }

        for (int i = 0; i < datArr.length; i++) {
            // Each row must hold exactly eight label pairs, one per bit, or the whole result is
            // abandoned.
            if (printerStatusItemCollection.get(i).size() != 8) {
                writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Bit number is not eigth on byte index:%d", i));
                return "";
            }

            for (int idx = 0; idx < 8; idx++) {
                // Bits are tested from least significant (idx 0) up. For idx 7 the mask casts to
                // byte -128, and after int promotion the test is still nonzero exactly when bit 7
                // is set.
                if ((datArr[i] & ((byte) Math.pow(2, idx))) != 0) {
                    // Element [1] of a pair is the text for a set bit and [0] for a clear bit;
                    // blank texts are skipped. Example: byte 0x05 takes [1] for bits 0 and 2 and
                    // [0] for the other six.
                    if (printerStatusItemCollection.get(i).get(idx)[1].trim().length() != 0) {
                        convMessage += printerStatusItemCollection.get(i).get(idx)[1] + "\n";
                    }
                } else {
                    if (printerStatusItemCollection.get(i).get(idx)[0].trim().length() != 0) {
                        convMessage += printerStatusItemCollection.get(i).get(idx)[0] + "\n";
                    }
                }
            }
        }

        // Each label in the result ends with a newline; the trace swaps those for ". " to keep the
        // log entry on one line.
        writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Success. Value:%s", convMessage.replace("\n", ". ")));
        return convMessage;
    }

    /**
     * Return analog sensor information as string
     *
     * @param datArr : Data array
     * @return Analog sensor information as string
     */
    public String getAnalogSensorInformationAsString(byte[] datArr) {
        writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get analog sensor information"));
        String convMessage = "";

        // Exactly three bytes are expected, for the on, off and threshold readings.
        if ((datArr == null) || (datArr.length != 3)) {
            writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Data array is null or the length is 0"));
            return "";
        }

        // Scales a raw 0..255 reading linearly to 0..3.3 V: 255 gives 3.30 V, and 128 gives 128 *
        // 3.3 / 255 = 1.6565, shown as 1.66 V.
        float flSensorOnValue = (float) (((float) (datArr[0] & 0xFF)) * 3.3) / (float) 255;
        float flSensorOffValue = (float) (((float) (datArr[1] & 0xFF)) * 3.3) / (float) 255;
        float flSensorThValue = (float) (((float) (datArr[2] & 0xFF)) * 3.3) / (float) 255;

        // String.format uses the default locale, so the decimal separator can differ between
        // systems.
        convMessage = String.format("%.2fV, %.2fV, %.2fV", flSensorOnValue, flSensorOffValue, flSensorThValue);
        writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Success. Value:%s", convMessage));
        return convMessage;
    }

    /**
     * Return string bytes into integer string
     *
     * @param datArr : Data array
     * @return integer string
     */
    public String stringBytesToIntegerString(byte[] datArr) {

        writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Convert string bytes to string of number"));
        String convMessage = "";

        if (datArr == null) {
            writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Input data array is null"));
            return "";
        }

        try {
            // Each byte becomes one ASCII character; the "US-ASCII" charset is always present in
            // Java, so the catch is only a formality.
            convMessage = new String(datArr, "US-ASCII");
        } catch (UnsupportedEncodingException ex) {
            writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error : %s", ex.getMessage()));
            return "";
        }

        try {
            // Round-tripping through Long drops leading zeros and a plus sign, e.g. "00123"
            // becomes "123". Spaces, empty input or values beyond the long range throw
            // NumberFormatException and give an empty string.
            convMessage = String.format("%d", Long.valueOf(convMessage));
        } catch (NumberFormatException ex) {
            writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error : %s", ex.getMessage()));
            return "";
        }
        writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Success. Value:%s", convMessage));
        return convMessage;
    }

}
