/*
 * Drives the transfer of a printer's historical error log and firmware detail log as a sequence of
 * numbered steps, and turns fields of that log into display strings. Both transfer methods expect
 * calls with step 0, 1, 2 and upward, using the same receivedSize and output buffer each time.
 * Step 0 opens the connection, step 1 sends the request, each middle step reads one packet of at
 * most 64 bytes into the buffer at offset 64 times (step minus 2), and the last step predicted by
 * getPredictedCommunicationSteps disconnects. A failed connection, a missing acknowledgement or a
 * failed read disconnects, returns 0 and leaves a reason in mLatestErrorMessage, which each
 * transfer call clears first. The conversion methods do not touch the connection and share only
 * the optional logger.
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
 * Keeps no connection or buffer between calls, because every transfer step is handed the
 * PrinterInformation and the output buffer. The only state carried from one call to the next is
 * the latest error message and the logger.
 */
public class DNP1300Limitation {

    // max byte to receive by packed
    private static final int RECEIVE_PACKET_SIZE = 0x40;

    // number of steps besides receiving data: connect to printer, send request command, disconnect printer
    private static final int FIXED_JOB = 3;

    // locating the index which contains receipt length byte(s). This index start with 0.
    public static  final int RECEIPT_LENGTH_INDEX = 51;

    // specify the number of bytes contains the receipt number
    public static  final int RECEIPT_LENGTH_SIZE = 4;

    /**
     * Size in bytes of a full firmware detail log, 65536. Used as a receivedSize with 64-byte
     * packets, it gives 3 + 65536 / 64 = 1027 steps: 1024 receive steps between the
     * connect/request steps and the disconnect step.
     */
    public static final int FIRMWARE_DETAIL_LOG_DATA_SIZE = 0x10000;

    // keep the name of the panel and the file name in the configuration file
    public static String[] SUPPORTED_GROUP_NAMES =
            {
                    HistoricalLogGroupNames.ERROR_ID.getValue(), HistoricalLogGroupNames.POWER_ON_TIME.getValue(),
                    HistoricalLogGroupNames.CUT_CYCLE_TIME.getValue(), HistoricalLogGroupNames.TALLY_INFORMATION.getValue(),
                    HistoricalLogGroupNames.DOT_HEAD_FAILURE.getValue(), HistoricalLogGroupNames.ERROR_CODE_INFORMATION.getValue(),
                    HistoricalLogGroupNames.SENSOR_KEY_STATUS.getValue(), HistoricalLogGroupNames.ANALOG_SENSOR.getValue(),
                    HistoricalLogGroupNames.PRINTER_STATUS.getValue()
            };

    // the command to get the historical error log
    private static final byte[] GET_HISTORICAL_LOG_COMMAND = { 29, (byte)100, 32, 1 } ;
    /**
     * Differs from the historical log command only in its last byte. retrieveFWDetailLog sends it
     * only after the printer has answered the store command with 6.
     */
    private static final byte[] GET_FW_LOG_COMMAND = { 29, (byte)100, 32, 0 } ;

    // the name of the configuration file
    private static final String xmlFileName = "ErrorHistory_DNP1300.xml";

    // model number of the printer
    private static final String modelNumber = "P1N";

    // logging object
    private TECJLog mTecLog;

    /**
     * Reason for the most recent failed transfer step. It is reset to an empty string at the start
     * of each call to either transfer method and is read through getLatestErrorMessage, so it only
     * ever describes the last call.
     */
    private String mLatestErrorMessage;

    // constructor
    public DNP1300Limitation(TECJLog tecJLog)
    {
        // The logger may be null; writeLog then drops every message instead of failing.
        mTecLog = tecJLog;
        // Starts empty so getLatestErrorMessage never returns null before the first transfer.
        mLatestErrorMessage = "";
    }

    // gather configuration file path
    public String getXMLPath()
    {
        // Builds a relative path from a fixed folder and the file name; no base directory is added
        // here.
        return "xmlconfig/errorhistory/" + xmlFileName;
    }

    // gather model number
    public String getModelNumber()
    {
        return modelNumber;
    }

    // calculate the number of communication steps required for the error log data
    public int getPredictedCommunicationSteps(int errorDataSize)
    {
        // FIXED_JOB : step to connect to printer, send request command to printer, disconnect printer
        return FIXED_JOB + errorDataSize / RECEIVE_PACKET_SIZE + (errorDataSize % RECEIVE_PACKET_SIZE == 0 ? 0 : 1);
    }

    /// <summary>
    /// Get historical error log data from the printer
    /// </summary>
    /// <param name="receivedSize">Total size of data to receive</param>
    /// <param name="returnedBuff">Output buffer</param>
    /// <param name="step">Number of steps</param>
    /// <returns>Bytes received from printer</returns>
    public long getHistoricalErrorLogData(PrinterInformation printerInfo, int receivedSize, byte[] returnedBuff, int step)
    {
        // Each call performs exactly one step. With receivedSize 130,
        // getPredictedCommunicationSteps gives 3 + 130 / 64 + 1 = 6. Step 0 connects, step 1 sends
        // the request, steps 2 and 3 read 64 bytes each into offsets 0 and 64, step 4 reads the
        // remaining 2 bytes at offset 128, and step 5 disconnects and returns 130.
        writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Get historical error log. Size : %d, Buffer Size : %d, Step:%d", receivedSize, returnedBuff.length, step));

        // Reset first so that a message left by an earlier failed step does not outlive a
        // successful one.
        mLatestErrorMessage = "";

        // Becomes the result on the success path. At step 1 it holds what send returned, and at a
        // receive step it holds the bytes read during this call.
        long transferRet = 0;
        long ret = 0;

        // Step 0 returns 1 when connectToThis reports 0, and returns 0 for any other code or an
        // exception. Disconnect is called on both failure paths before returning.
        if (step == 0)
        {
            try
            {
                // connect to printer
                ret = printerInfo.connectToThis(1000);

                // Any non-zero code from connectToThis counts as failure, and the code is kept in
                // both the log and the error message.
                if (ret != 0)
                {
                    // connection error
                    writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Failed to connect to printer. Ret:%d", ret));
                    mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", ret);

                    printerInfo.disconnect();

                    return 0;
                }
                else
                {
                    return 1;
                }
            }
            catch (Exception ex)
            {
                // An exception thrown while connecting is handled like a failed connect: it is
                // logged, stored as the error message, the printer is disconnected and the step
                // returns 0.
                writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                        String.format("Internal error during connecting to printer. %s", ex.getMessage()));
                mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
                printerInfo.disconnect();
                return 0;
            }
        }
        else if (step == 1)
        {
            // With the driver interface the transfer stops here with 0 while mLatestErrorMessage
            // stays empty, so a caller sees a failure with no reason text.
            if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER){
                printerInfo.disconnect();
                return 0;
            }

            // The receive buffer is cleared before the request, so bytes that arrived earlier are
            // not read as part of the log. After send, the thread waits one second before this
            // step returns its send result.
            printerInfo.clearReceiveBuffer();

            // Send error log request data as historical log packet
            transferRet = printerInfo.send(GET_HISTORICAL_LOG_COMMAND, GET_HISTORICAL_LOG_COMMAND.length, 1000);

            try{
                // An interrupt ends the wait early and is otherwise ignored.
                Thread.sleep(1000);

            }catch(java.lang.InterruptedException e){

            }
        }
        else if(step>=getPredictedCommunicationSteps(receivedSize) - 1)
        {
            // disconnect to printer
            printerInfo.disconnect();

            // Reached at the step predicted to be last, or at any later step, and reports the full
            // receivedSize for the whole transfer. With receivedSize 0 the prediction is 3, so
            // step 2 already lands here and returns 0.
            return receivedSize;
        }
        else
        {
            // The packet size depends on the step's position. Steps before the second-to-last
            // predicted step read 64 bytes. The second-to-last reads the remainder receivedSize %
            // 64, or a full 64 when the size divides evenly. For 128 bytes the prediction is 5, so
            // steps 2 and 3 both read 64.
            int bytesReceive = 0;

            // Get error log data via api and combine full data in output buffer
            if (step < getPredictedCommunicationSteps(receivedSize) - 2)
            {
                bytesReceive = RECEIVE_PACKET_SIZE;
            }
            else
            {
                if (receivedSize % RECEIVE_PACKET_SIZE == 0)
                {
                    bytesReceive = RECEIVE_PACKET_SIZE;
                }
                else
                {
                    bytesReceive = receivedSize % RECEIVE_PACKET_SIZE;
                }
            }

            // The packet's start offset in returnedBuff depends only on the step number, e.g. step
            // 4 starts at 64 * 2 = 128. Each receive step must therefore be called once and in
            // sequence so that packets land where the stream order puts them.
            int lastSize = RECEIVE_PACKET_SIZE * (step - 2);
            int totalGet = 0;
            long receiveData = 0;

            // receive may return fewer bytes than asked, so the loop asks again for only the rest
            // of the packet and appends each chunk after the bytes already copied. For example, 64
            // bytes arriving as 40 then 24 are copied at lastSize and lastSize + 40.
            while (totalGet < bytesReceive)
            {
                // buffer for the remaining bytes of this packet
                byte[] rcveDataTmp = new byte[bytesReceive - totalGet];

                // Each read is given a timeout of 10000. A result of zero or below counts as a
                // failed read, which disconnects the printer and returns 0 for this step.
                receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);

                if (receiveData <= 0)
                {
                    writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Cannot receive data from printer. TotalGet:%d", totalGet + lastSize));
                    mLatestErrorMessage = String.format("Cannot receive data from printer.");
                    printerInfo.disconnect();

                    return 0;
                }

                try
                {
                    // System.arraycopy throws when returnedBuff is too short for the offset plus
                    // the chunk. That case is reported the same way as a failed read.
                    System.arraycopy(rcveDataTmp, 0, returnedBuff, totalGet + lastSize, (int)receiveData);
                }
                catch (Exception ex)
                {
                    writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Cannot receive data from printer. Expected:%d, Received:%d, TotalGet:%d, error:%s",
                                    receivedSize, receiveData, totalGet + lastSize, ex.getMessage()));
                    mLatestErrorMessage = String.format("Cannot receive data from printer.");
                    printerInfo.disconnect();
                    return 0;
                }

                totalGet = totalGet + (int)receiveData;

                // When the loop ends this holds the number of bytes read in this step, which
                // becomes the step's return value.
                transferRet = totalGet;
                // check if the program is running on windows, continue immediately to send request data
                if(!System.getProperty("os.name").toLowerCase().contains("windows")) {
                    // sleep
                    try {
                        // The 10 ms pause between reads happens only when the host OS name does
                        // not contain "windows"; on Windows the next read follows at once.
                        Thread.sleep(10);
                    } catch (java.lang.InterruptedException e) {

                    }
                }
            }
        }

        // Reached after a completed step 1 or a completed receive step; the same success trace is
        // written for both.
        writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Get historical log success. TransferRet:%d", transferRet));

        return transferRet;
    }

    // step 0  : connect to printer
    // step 1  : start saving detailed log <1D 1A 01>, on ACK (6) sleep 1 sec,
    //           then request data sending to PC <1D 64 20 00>
    // step >= 2 : receive data, the last step disconnects the printer
    public long retrieveFWDetailLog(PrinterInformation printerInfo, int receivedSize, byte[] returnedBuff, int step)
    {
        // Runs the same step protocol as getHistoricalErrorLogData, with two differences. Step 1
        // first has the printer store its detailed log and only then requests it, and the reads
        // within a packet follow each other without a pause. With the same step prediction, a
        // receivedSize of 0x10000 takes 1027 calls.
        writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Retrieve FW detailed log. Size : %d, Buffer Size : %d, Step:%d", receivedSize, returnedBuff.length, step));

        mLatestErrorMessage = "";

        long transferRet = 0;
        long ret = 0;

        if (step == 0)
        {
            try
            {
                // connect to printer
                ret = printerInfo.connectToThis(1000);

                if (ret != 0)
                {
                    // connection error
                    writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Failed to connect to printer. Ret:%d", ret));
                    mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", ret);

                    printerInfo.disconnect();

                    return 0;
                }
                else
                {
                    return 1;
                }
            }
            catch (Exception ex)
            {
                writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                        String.format("Internal error during connecting to printer. %s", ex.getMessage()));
                mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
                printerInfo.disconnect();
                return 0;
            }
        }
        else if (step == 1)
        {
            // As in the historical transfer, the driver interface ends the transfer at step 1 with
            // 0 and an empty error message.
            if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER){
                printerInfo.disconnect();
                return 0;
            }

            byte[] tempBuff;
            // Room for up to six reply bytes, of which only the first is checked.
            tempBuff = new byte [6];
            // request the printer to store the FW detailed log
            byte[] storeFwLogCommand = { 0x1D, 0x1A, 0x01 };
            // realTimeTransfer gets the store command and tempBuff as the reply buffer, with a
            // timeout of 10000. The step fails unless it reports at least one byte and the first
            // byte equals 6.
            transferRet = printerInfo.realTimeTransfer(storeFwLogCommand, storeFwLogCommand.length, tempBuff, tempBuff.length, 10000);

            // If the printer answers with anything else, or not at all, the log request is never
            // sent.
            if(transferRet<1 || (tempBuff[0] != 6))
            {
                writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                        String.format("Failed to store the FW detailed log."));
                mLatestErrorMessage = String.format("Failed to store the FW detailed log.");
                printerInfo.disconnect();

                return 0;
            }

            // sleeping for 1 secs
            try{
                Thread.sleep(1000);
            }catch(java.lang.InterruptedException e){

            }

            // Cleared after the acknowledgement and the one-second pause, so nothing received
            // before the request is read as log data.
            printerInfo.clearReceiveBuffer();

            // Send FW detailed log request to printer
            transferRet = printerInfo.send(GET_FW_LOG_COMMAND, GET_FW_LOG_COMMAND.length, 1000);

            try{
                // The pause after this request is 100 ms, one tenth of the historical path's wait,
                // and then step 1 returns the send result.
                Thread.sleep(100);
            }catch(java.lang.InterruptedException e){

            }
        }
        else if(step>=getPredictedCommunicationSteps(receivedSize) - 1)
        {
            // disconnect to printer
            printerInfo.disconnect();

            // As in the historical transfer, the last predicted step and any later one only
            // disconnect and report receivedSize.
            return receivedSize;
        }
        else
        {
            int bytesReceive = 0;

            // Get error log data via api and combine full data in output buffer
            if (step < getPredictedCommunicationSteps(receivedSize) - 2)
            {
                bytesReceive = RECEIVE_PACKET_SIZE;
            }
            else
            {
                if (receivedSize % RECEIVE_PACKET_SIZE == 0)
                {
                    bytesReceive = RECEIVE_PACKET_SIZE;
                }
                else
                {
                    bytesReceive = receivedSize % RECEIVE_PACKET_SIZE;
                }
            }

            int lastSize = RECEIVE_PACKET_SIZE * (step - 2);
            int totalGet = 0;
            long receiveData = 0;

            // Uses the same partial-read loop as the historical transfer, but without any pause
            // between reads on any OS.
            while (totalGet < bytesReceive)
            {
                // buffer for the remaining bytes of this packet
                byte[] rcveDataTmp = new byte[bytesReceive - totalGet];

                receiveData = 0;

                receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);

                if (receiveData <= 0)
                {
                    writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Cannot receive data from printer. TotalGet:%d", totalGet + lastSize));
                    mLatestErrorMessage = String.format("Cannot receive data from printer.");
                    printerInfo.disconnect();

                    return 0;
                }

                try
                {
                    // The running count is advanced only after a successful copy, so the failure
                    // log reports the offset at which the copy was attempted.
                    System.arraycopy(rcveDataTmp, 0, returnedBuff, totalGet + lastSize, (int)receiveData);
                    totalGet = totalGet + (int)receiveData;
                    transferRet = totalGet;
                }
                catch (Exception ex)
                {
                    writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Cannot receive data from printer. Expected:%d, Received:%d, TotalGet:%d, error:%s",
                                    receivedSize, receiveData, totalGet + lastSize, ex.getMessage()));
                    mLatestErrorMessage = String.format("Cannot receive data from printer.");
                    printerInfo.disconnect();
                    return 0;
                }
            }
        }

        writeLog(FunctionNum.P1300_GET_HISTORICAL_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Get historical log success. TransferRet:%d", transferRet));

        return transferRet;
    }

    // gather error log count from byte array
    public int getErrorLogCount(byte[] arrRawData, int intMax, int intSizeOfEachErrorID)
    {
        // Treats arrRawData as intMax fixed-size records of intSizeOfEachErrorID bytes and counts
        // leading records until the first one whose first two bytes are both 0xFF or both 0x00.
        // With size 4 and max 3, records starting 01 02, 00 00, 05 06 give 1, because counting
        // stops at the first empty record even if later records hold data.
        writeLog(FunctionNum.P1300_GET_ERROR_LOG_COUNT, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Get error log count. Max:%d, SizeOfEachID:%d", intMax, intSizeOfEachErrorID));

        int count = 0;
        // check the length of the byte array
        if (arrRawData == null || arrRawData.length < intMax * intSizeOfEachErrorID)
        {
            // A null array, or one too short to hold intMax records, gives 0, the same result as
            // an empty log.
            writeLog(FunctionNum.P1300_GET_ERROR_LOG_COUNT, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Invalid data length"));
            return 0;
        }

        // check if the log is empty or not, count how much log recorded
        // if FF FF or 0 0 came first, return the count
        for (count = 0; count < intMax; count++)
        {
            // 0xFF appears as -1 because Java bytes are signed. Only the first two bytes of each
            // record are tested, so any record whose ID starts with 00 00 or FF FF counts as
            // empty.
            if ((arrRawData[intSizeOfEachErrorID * count] == -1 && arrRawData[intSizeOfEachErrorID * count + 1] == -1) ||
                    (arrRawData[intSizeOfEachErrorID * count] == 0 && arrRawData[intSizeOfEachErrorID * count + 1] == 0))
            {
                writeLog(FunctionNum.P1300_GET_ERROR_LOG_COUNT, 8, IJLog.LOG_HINT.FUNC_EX_END,
                        String.format("Count : %d", count));
                return count;
            }
        }

        writeLog(FunctionNum.P1300_GET_ERROR_LOG_COUNT, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Count : %d", count));
        // Reached only when no empty record was found, so the count equals intMax, or 0 when
        // intMax is not positive.
        return count;
    }

    // access to the error message of the class
    public String getLatestErrorMessage()
    {
        return mLatestErrorMessage;
    }

    // writting log (1: error, 2: warning, 4: info, 8: trace)
    private void writeLog(final FunctionNum funcNum, final int logLevel, final IJLog.LOG_HINT type, final String message)
    {
        // Level 1 logs an error, 2 a warning, 4 info with the hint and 8 a trace with the hint,
        // and any other code falls back to info. logError and logWarn take no hint, so type is
        // dropped at levels 1 and 2. Every call in this class passes 4 or 8.
        if(mTecLog != null)
        {
            switch (logLevel)
            {
                case 1:
                    mTecLog.logError(funcNum.getValue(), message);
                    break;
                case 2:
                    mTecLog.logWarn(funcNum.getValue(), message);
                    break;
                case 4:
                    mTecLog.logInfo(type, funcNum.getValue(), message);
                    break;
                case 8:
                    mTecLog.logTrace(type, funcNum.getValue(), message);
                    break;
                default:
                    // set log as info
                    mTecLog.logInfo(type, funcNum.getValue(), message);
                    break;
            }
        }
    }


    /// <summary>
    /// Processing printer status
    /// </summary>
    /// <param name="arrData">Printer status data</param>
    /// <param name="columnContent">Name of column in status information</param>
    /// <returns>Converted message</returns>
    public String printerStatusConversion(byte[] arrData, String columnContent)
    {
        // Reads only arrData[0] and matches columnContent without regard to case; any other column
        // name returns an empty string. Each bit group adds one newline-terminated line, and the
        // combined value is tested first, so 3 in the two low bits reads Not Idle rather than
        // Idle.
        String strMessage = "";
        // For 0x2A the two low bits are 2, which gives Idle; bit 3 then adds Active Interface and
        // bit 5 adds Transaction Exist, while bit 4 is clear.
        if (columnContent.equalsIgnoreCase("Printer Status 1"))
        {
            // check the value and append to the output
            if ((arrData[0] & 3) == 3)
            {
                strMessage += "Not Idle\n";
            }
            else if ((arrData[0] & 2) == 2)
            {
                strMessage += "Idle\n";
            }
            else if ((arrData[0] & 1) == 1)
            {
                strMessage += "Initial\n";
            }
            else
            {
                strMessage += "Boot-Up\n";
            }

            if ((arrData[0] & 8) == 8)
            {
                strMessage += "Active Interface\n";
            }

            if ((arrData[0]& 16) == 16)
            {
                strMessage += "Editor Analyzing\n";
            }

            if ((arrData[0]& 32) == 32)
            {
                strMessage += "Transaction Exist\n";
            }
        }
        else if (columnContent.equalsIgnoreCase("Printer Status 2"))
        {
            // check the value and append to the output
            if ((arrData[0]& 2) == 2)
            {
                // Bits 0 and 1 form the receipt state, and bit 1 takes priority over bit 0, so the
                // values 2 and 3 both read Printing.
                strMessage += "Receipt Mcon Printing\n";
            }
            else if ((arrData[0] & 1) == 1)
            {
                strMessage += "Receipt Mcon Active\n";
            }
            else
            {
                strMessage += "Receipt Mcon Not Active\n";
            }

            if ((arrData[0] & 24) == 24)
            {
                // Bits 3 and 4 form the slip state: both set reads MICR Reading, bit 4 alone reads
                // Printing and bit 3 alone reads Active.
                strMessage += "Slip Mcon MICR Reading\n";
            }
            else if ((arrData[0] & 16) == 16)
            {
                strMessage += "Slip Mcon Printing\n";
            }
            else if ((arrData[0] & 8) == 8)
            {
                strMessage += "Slip Mcon Active\n";
            }
            else
            {
                strMessage += "Slip Mcon Not Active\n";
            }

            if ((arrData[0] & 64) == 64)
            {
                // Bits 6 and 7 each add a line whether set or clear, so this column always yields
                // four lines.
                strMessage += "Receipt Error\n";
            }
            else
            {
                strMessage += "No Receipt Error\n";
            }

            if ((arrData[0] & 128) == 128)
            {
                strMessage += "Slip Error\n";
            }
            else
            {
                strMessage += "No Slip Error\n";
            }
        }
        else if (columnContent.equalsIgnoreCase("Printer Status 3"))
        {
            // check the value and append to the output
            if ((arrData[0] & 64) == 64)
            {
                // Bit 6 set gives the disable line. Bits 1 and 2 give the standby level, with both
                // set meaning power off, and bit 4 gives offline diagnostics. This column always
                // yields three lines.
                strMessage += "Power Save Disable\n";
            }
            else
            {
                strMessage += "Power Save Enable\n";
            }

            if ((arrData[0] & 6) == 6)
            {
                strMessage += "Power Off mode\n";
            }
            else if ((arrData[0] & 4) == 4)
            {
                strMessage += "Standby mode 2\n";
            }
            else if ((arrData[0] & 2) == 2)
            {
                strMessage += "Standby mode 1\n";
            }
            else
            {
                strMessage += "Normal (not standby)\n";
            }

            if ((arrData[0] & 16) == 16)
            {
                strMessage += "Offline Diag Active\n";
            }
            else
            {
                strMessage += "Offline Diag not Active\n";
            }
        }
        return strMessage;
    }

    public String integerBytesToString2(byte[] arrData)
    {
        // Reads arrData as an unsigned little-endian number, least significant byte first, so
        // [0x10, 0x01] gives 16 + 1 * 256 = 272. An empty array gives "0".
        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_START,
                String.format("Convert bytes array of Integer Value to ASCII string."));

        String strMessage = "";
        long sum = 0;

        // check whether the input is valid or not
        if (arrData == null)
        {
            writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END,
                    String.format("data array is null"));
            return "";
        }

        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 4, IJLog.LOG_HINT.MSG_INFO,
                String.format("Data array length :%d", arrData.length));


        // too many bytes, return the max value
        if (arrData.length > 7)
        {
            // Arrays longer than 7 bytes are not converted and report Integer.MAX_VALUE instead.
            // Up to 7 bytes, at most 56 bits, the sum fits in a long without overflow.
            writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END,
                    String.format("Value : %d", Integer.MAX_VALUE));
            return String.valueOf(Integer.MAX_VALUE);
        }

        // calculate the decimal from byte array
        for (int count = 0; count < arrData.length; count++)
        {
            try
            {
                // & 0xFFL keeps each byte unsigned, and Math.pow(256, count) is exact in a double
                // for every count reached here.
                sum += (arrData[count] & 0xFFL) * (long) Math.pow(0x100, count);
            }
            catch (Exception ex)
            {
                writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END,
                        String.format("Internal error. %s", ex.getMessage()));
                return "";
            }
        }
        strMessage = String.valueOf(sum);

        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END,
                String.format("Value : %s", strMessage));

        return strMessage;
    }

    /**
     * Convert bytes array of Integer Value to ASCII string.
     * @param arrData Input data.
     * @return ASCII string.
     */
    public String integerBytesToString(byte[] arrData)
    {

        // Differs from integerBytesToString2 only in byte order. The array is reversed first, so
        // it reads big-endian and [0x10, 0x01] gives 0x1001 = 4097.
        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_START,
                String.format("Convert bytes array of Integer Value to ASCII string."));

        StringBuilder strMessage = new StringBuilder();
        long sum = 0;

        // Check whether the input is valid or not
        if (arrData == null)
        {
            writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END,
                    String.format("data array is null"));
            return "";
        }

        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 4, IJLog.LOG_HINT.MSG_INFO,
                String.format("Data array length :%d", arrData.length));


        // Too many bytes, return the max value
        if (arrData.length > 7)
        {
            writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END,
                    String.format("Value : %d", Integer.MAX_VALUE));
            return String.valueOf(Integer.MAX_VALUE);
        }

        // Reverse byte array
        byte[] arrReverse = new byte[arrData.length];
        // index walks forward while count walks back from the length, so the first byte lands in
        // the last slot.
        for (int index = 0, count = arrData.length; index < arrData.length; index++, count--)
        {
            arrReverse[count - 1] = arrData[index];
        }
        // Only the local reference is replaced, so the caller's array is left unchanged.
        arrData = arrReverse;

        // Calculate the decimal from byte array
        for (int count = 0; count < arrData.length; count++)
        {
            try
            {
                sum += (arrData[count] & 0xFFL) * (long) Math.pow(0x100, count);
            }
            catch (Exception ex)
            {
                writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END,
                        String.format("Internal error. %s", ex.getMessage()));
                return "";
            }
        }
        strMessage = strMessage.append(String.valueOf(sum));

        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_END,
                String.format("Value : %s", strMessage.toString()));

        return strMessage.toString();
    }

    /**
     * Get accumulate time after power on.
     * @param arrData Input data.
     * @return Converted string (hh/mm - hh:mm:ss)
     */
    public String getTimeAfterPowerONAsString(byte[] arrData)
    {
        // Expects exactly five bytes, each holding two decimal digits in its high and low nibble,
        // and returns an empty string for anything else. Bytes 0 and 1 form the hh/mm part and
        // bytes 2 to 4 the hh:mm:ss part. Values are not zero-padded, so 0x12 0x34 0x05 0x06 0x59
        // gives "12/34 - 5:6:59".
        String strMessage = "";
        int hh = 0;
        int mm = 0;

        // check the input is null or not
        if (arrData == null || arrData.length != 5)
        {
            return "";
        }

        // Change each bytes as number
        hh = (arrData[0] & 0xF0) >> 4;
        // High nibble times ten plus low nibble. Nibbles are not range-checked, so 0x1A yields 1 *
        // 10 + 10 = 20.
        hh = (hh * 10) + (arrData[0] & 0x0F);
        mm = (arrData[1] & 0xF0) >> 4;
        mm = (mm * 10) + (arrData[1] & 0x0F);

        strMessage = String.valueOf(hh) + "/" + String.valueOf(mm);

        hh = (arrData[2] & 0xF0) >> 4;
        hh = (hh * 10) + (arrData[2] & 0x0F);
        mm = (arrData[3] & 0xF0) >> 4;
        mm = (mm * 10) + (arrData[3] & 0x0F);
        int ss = (arrData[4] & 0xF0) >> 4;
        ss = (ss * 10) + (arrData[4] & 0x0F);
        strMessage = strMessage + " - " + String.valueOf(hh) + ":"
                + String.valueOf(mm) + ":"
                + String.valueOf(ss);

        return strMessage;
    }

    /**
     * Convert data represents cutter cycle time information as string.
     * @param arrData Input data.
     * @return Converted string.
     */
    public String getCutCycleTimeAsString(byte[] arrData)
    {

        // Reads up to four bytes big-endian and prints the number with a 0 appended, so the stored
        // count shows as ten times its value in ms: 00 01 02 gives 258 and then "2580 ms".
        writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Convert bytes array cutter cycle information as string"));

        String strMessage = "";
        long sum = 0;

        // check whether the input is valid or not
        if (arrData == null)
        {
            writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("data array is null"));
            return "";
        }

        writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 4, IJLog.LOG_HINT.MSG_INFO,
                String.format("Data array length :%d", arrData.length));


        // too many bytes, return the max value
        if (arrData.length > 4)
        {
            // More than four bytes reports Integer.MAX_VALUE with the same appended 0.
            writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Value : %s", String.valueOf(Integer.MAX_VALUE) + "0 ms"));
            return String.valueOf(Integer.MAX_VALUE) + "0 ms";
        }

        // reverse byte array
        byte[] arrReverse = new byte[arrData.length];
        for (int count = arrData.length, index = 0; index < arrData.length; index++, count--)
        {
            arrReverse[count - 1] = arrData[index];
        }
        arrData = arrReverse;

        // calculate the decimal from byte array
        for (int count = 0; count < arrData.length; count++)
        {
            try
            {
                // The int byte value is multiplied by a long, so the product is a long, and with
                // at most four bytes the sum stays below 2^32.
                sum += (arrData[count] & 0xFF) * (long) Math.pow(0x100, (long) count);
            }
            catch (Exception ex)
            {
                writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END,
                        String.format("Internal error. %s", ex.getMessage()));
                return "";
            }
        }

        // Zero prints as "0 ms" rather than "00 ms". The sum cannot be negative, since every byte
        // is taken unsigned.
        if(sum > 0){
            strMessage = String.valueOf(sum) + "0 ms";
        }else{
            strMessage = String.valueOf(sum) + " ms";
        }


        writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Value : %s", strMessage));

        return strMessage;
    }

    /**
     * Generate string base on byte information.
     * @param arrData Input data.
     * @param arrStringCollection Collection.
     * @return String contains collection item.
     */
    public String generateStringBaseonByteInformation(byte[] arrData, List<List<String[]>> arrStringCollection)
    {
        String strMessage = "";

        // arrStringCollection supplies eight String pairs per data byte, indexed by bit from the
        // least significant. Index 0 holds the text for a clear bit and index 1 the text for a set
        // bit, and blank texts add nothing. For byte 0x05, bits 0 and 2 take their index-1 text
        // and the other six bits their index-0 text.
        writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Generate string based on byte information"));

        // Check the input
        if (arrData == null || arrData.length == 0)
        {
            writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Data array is null or the length is 0"));
            return "";
        }

        // Check the input collection is valid or not
        if (arrStringCollection.size() < arrData.length)
        {
            // Fewer collection entries than data bytes returns an empty string without writing a
            // trace; extra entries are ignored.
            return "";
        }

        // Check the value on each bit and append the message item to the output
        for (int count = 0; count < arrData.length; count++)
        {
            // check total bit is eight
            if (arrStringCollection.get(count).size() == 8)
            {
                for (int countInner = 0; countInner < 8; countInner++)
                {
                    // check the value of bit and append to the output
                    if ((arrData[count] & (byte)Math.pow(2, countInner)) != 0)
                    {
                        if (arrStringCollection.get(count).get(countInner)[1].trim().length() != 0)
                            strMessage += arrStringCollection.get(count).get(countInner)[1] + "\n";
                    }
                    else
                    {
                        if (arrStringCollection.get(count).get(countInner)[0].trim().length() != 0)
                            strMessage += arrStringCollection.get(count).get(countInner)[0] + "\n";
                    }
                }
            }
            else
            {
                // If a byte's entry does not hold exactly eight pairs, the whole conversion stops
                // and the text built for earlier bytes is discarded.
                writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END,
                        String.format("Bit number is not eigth on byte index:%d", count));
                return "";
            }
        }

        writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Success. Value:%s", strMessage.replace("\n", ". ")));

        return strMessage;
    }

    /**
     * Get the information of analog sensor information.
     * @param arrData Input data.
     * @return String contains information.
     */
    public String getAnalogSensorInformationAsString(byte[] arrData)
    {
        float flSensorOnValue = 0.0f;
        float flSensorOffValue = 0.0f;
        float flSensorThValue = 0.0f;

        // Expects exactly three bytes, read as on, off and threshold values, each scaled from
        // 0..255 to 0..3.3 V. For example, 0x80 gives 128 * 3.3 / 255 = 1.656, printed as 1.66V.
        writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Get analog sensor information"));

        // Check the input
        if (arrData == null || arrData.length != 3)
        {
            writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Data array is null or the length is 0"));
            return "";
        }

        // Convert value and append the information to the message
        flSensorOnValue = (float)((float)(arrData[0] & 0xFF) * 3.3) / 255;
        flSensorOffValue = (float)((float)(arrData[1] & 0xFF) * 3.3) / 255;
        flSensorThValue = (float)((float)(arrData[2] & 0xFF) * 3.3) / 255;

        String strMessage = "";
        strMessage = String.format("%.2fV, %.2fV, %.2fV", flSensorOnValue, flSensorOffValue, flSensorThValue);

        writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Success. Value:%s", strMessage));

        return strMessage;
    }

    /**
     * Convert string bytes to string of number.
     * @param arrData Input data.
     * @return String of number.
     */
    public String stringBytesToIntegerString(byte[] arrData)
    {
        // Decodes the bytes as ASCII and parses them as a signed long, so leading zeros vanish and
        // "00123" gives "123". Empty input, spaces, other characters or a value beyond the long
        // range fail to parse and return an empty string.
        writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Convert string bytes to string of number"));

        String strMessage = "";

        // Check input
        if (arrData == null)
        {
            writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Input data array is null"));
            return "";
        }

        // Convert string  bytes to ASCII string format
        try
        {
            // US-ASCII is a charset every Java platform must support, so the catch below is not
            // expected to run.
            strMessage = new String(arrData, "US-ASCII");
        }
        catch (UnsupportedEncodingException ex)
        {
            writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Internal error : %s", ex.getMessage()));
            return "";
        }

        // Convert to number format and append to output
        try
        {
            strMessage = String.format("%d", Long.valueOf(strMessage));
        }
        catch (NumberFormatException ex)
        {
            writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Internal error : %s", ex.getMessage()));
            return "";
        }

        writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Success. Value:%s", strMessage));

        return strMessage;
    }

}
