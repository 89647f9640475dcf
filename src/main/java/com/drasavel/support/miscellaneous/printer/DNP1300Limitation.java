/*
 * Builds and sends raw byte commands to a printer through a PrinterInformation link: status and
 * error checks, paper-mode detection, printing a configuration page, preparing and sending a
 * sample print in 1024-byte chunks, a factory reset followed by waiting for the printer to come
 * back, cash drawer status and kick, and station selection. Most public operations first clear
 * mLatestErrorMessage and report failure as -1, false or null, leaving the reason there for
 * getLatestErrorMessage. printSampleReceipt and factoryReset are driven by a step number, so the
 * caller calls them repeatedly: step 0 connects, later steps send, and the final step disconnects.
 * getPredictedSendingCount tells the caller how many steps printSampleReceipt needs. The drawer
 * and station methods never connect on their own, so they rely on a connection the caller opened.
 * The WINDOWS_DRIVER interface is refused or short-circuited in most methods.
 */
package com.drasavel.support.miscellaneous.printer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.miscellaneous.CashDrawer;

import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

public class DNP1300Limitation {

    private static final String XML_FILE_NAME = "PrinterTest_DNP1300.xml";
    /**
     * Counts the two steps in printSampleReceipt's sequence that send no data: the connect step at
     * the start and the disconnect step at the end.
     */
    private static final int FIXED_JOB = 2;

    private TECJLog mTecLog;
    /**
     * Reason for the last failure, read through getLatestErrorMessage; operations that clear it at
     * entry lose any earlier message.
     */
    private String mLatestErrorMessage;

    public DNP1300Limitation(TECJLog tecLog) {
        mTecLog = tecLog;
        mLatestErrorMessage = "";
    }

    public String getXMLPath() {
        // The path is relative, so it is resolved against whatever base the caller uses.
        return "xmlconfig/printertest/" + XML_FILE_NAME;
    }

    public int getPredictedSendingCount(byte[] command) {
        // One step for each 1024-byte chunk, rounded up, plus FIXED_JOB. For example, 2048 bytes
        // give 2+2+0=4 steps and 2049 bytes give 2+2+1=5; an empty array gives 2, and a null array
        // throws.
        return FIXED_JOB + command.length / 1024 + (command.length % 1024 == 0 ? 0 : 1);
    }

    /**
     * Returns true when the status byte shows a problem. Failed sends or receives count as "not in
     * error", so a silent printer passes this check; the WINDOWS_DRIVER interface always counts as
     * in error.
     */
    public boolean checkIsInErrorCondition(PrinterInformation printerInfo) {
        byte[] CommandGetStatus = { 0x1b, 0x76 };
        byte[] RecvBuff = new byte[1];
        long TransferRet = 0;

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return true;
        } else {
            // Stale bytes are cleared first so the one byte read next is the reply to this status
            // request.
            printerInfo.clearReceiveBuffer();

            TransferRet = printerInfo.send(CommandGetStatus, CommandGetStatus.length, 1000);
            if (TransferRet != CommandGetStatus.length) {
                return false;
            } else {
                TransferRet = printerInfo.receive(RecvBuff, RecvBuff.length, 1000);
                if (TransferRet == 1) {
                    // Any of the bits in 0x1E means error: a reply of 0x10 yields true, while 0x01
                    // or 0x60 falls through to false.
                    if ((RecvBuff[0] & 0x1E) != 0) {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Returns true only when the printer reports a usable slip station, paper and a closed cover.
     * It gives the operator up to two chances to fix the problem through a warning dialog before
     * giving up; WINDOWS_DRIVER always returns false.
     */
    public boolean checkIsSlipReady(PrinterInformation printerInfo) {
        byte[] CommandGetStatus = { 0x1b, 0x76 };
        byte[] SlipSelected = { 0x1d, 0x04, 0x05 };
        byte[] RecvBuff = new byte[1];
        long TransferRet = 0;
        int nRetry = 0;

        mLatestErrorMessage = String.format("");

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return false;
        } else {
            // Cleared once before the loop; each later read consumes exactly one reply byte per
            // request, which keeps requests and replies paired.
            printerInfo.clearReceiveBuffer();
            for (nRetry = 0; nRetry < 3; nRetry++) {
                printerInfo.send(SlipSelected, 3, 1000);

                TransferRet = printerInfo.receive(RecvBuff, RecvBuff.length, 1000);
                if (TransferRet <= 0) {
                    return false;
                }
                // A set 0x04 bit in the reply to the station-select command means the slip station
                // could not be chosen, and that ends the check with no retry.
                if ((RecvBuff[0] & 0x04) == 0x04) {
                    mLatestErrorMessage = String.format("Unable to select slip station.");
                    return false;
                }

                TransferRet = printerInfo.send(CommandGetStatus, CommandGetStatus.length, 1000);
                if (TransferRet != CommandGetStatus.length) {
                    return false;
                } else {
                    TransferRet = printerInfo.receive(RecvBuff, RecvBuff.length, 1000);
                    if (TransferRet <= 0) {
                        return false;
                    } else {
                        // Both 0x60 bits must be set for paper to count as present. For a reply of
                        // 0x02, paper is missing and the cover bit is set, which builds "Please
                        // insert slip paper and close printer cover"; a reply of 0x62 gives only
                        // "Please close printer cover".
                        if ((RecvBuff[0] & 0x60) != 0x60) {
                            mLatestErrorMessage += String.format("Please insert slip paper");
                        }

                        if ((RecvBuff[0] & 0x02) == 0x02) {
                            if (mLatestErrorMessage.equalsIgnoreCase("") == false) {
                                mLatestErrorMessage += String.format(" and close printer cover");
                            } else {
                                mLatestErrorMessage += String.format("Please close printer cover");
                            }
                        }

                        // No message collected means paper and cover are fine.
                        if (mLatestErrorMessage.equalsIgnoreCase("")) {
                            return true;
                        }

                        // On the third pass (nRetry 2) the specific message is replaced by a
                        // generic one and the method fails instead of prompting again.
                        if (nRetry > 1) {
                            mLatestErrorMessage = String.format("Printer is in error condition.");
                            return false;
                        }

                        // The modal dialog blocks this thread until dismissed, which gives the
                        // operator time to act before the next pass. The message is then cleared
                        // so the next pass builds a fresh one.
                        JOptionPane.showMessageDialog(null, getLatestErrorMessage(), "Warning", JOptionPane.WARNING_MESSAGE);
                        mLatestErrorMessage = String.format("");
                    }
                }
            }

        }

        return true;
    }

    /**
     * Returns the first byte of the printer's reply: 1 is logged as 58 mm and any other value as
     * 80 mm. WINDOWS_DRIVER and a failed receive both return 0, the same value the caller treats
     * as 80 mm; -1 is returned only when the send reported no bytes but a reply still arrived.
     */
    public int getPaperMode(PrinterInformation printerInfo) {
        byte[] GetPaperMode = new byte[] { 0x1F, 0x12, 0x32 };
        writeLog(FunctionNum.P1300_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Get Paper Mode"));

        mLatestErrorMessage = "";
        long TransferRet = 0;
        byte[] RecvBuff = new byte[1024];
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            writeLog(FunctionNum.P1300_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Windows Driver is not supported"));

            return 0;
        } else {
            TransferRet = printerInfo.send(GetPaperMode, GetPaperMode.length, 1000);
            // Waits up to 10 seconds for the reply. The buffer holds 1024 bytes, but only the
            // first byte is used.
            long receiveData = printerInfo.receive(RecvBuff, RecvBuff.length, 10000);

            if (receiveData <= 0) {
                writeLog(FunctionNum.P1300_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END,
                        String.format("Cannot receive data from printer."));
                mLatestErrorMessage = String.format("Cannot receive data from printer.");
                // On a failed receive the link is dropped. A caller that keeps using the same
                // connection afterwards must reconnect.
                printerInfo.disconnect();
                return 0;
            }

            writeLog(FunctionNum.P1300_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Paper Mode : " + (TransferRet <= 0 ? "Unknown"
                            : ((RecvBuff[0] & 0xFF) == 1 ? "58 mm" : "80 mm"))));

            return (TransferRet <= 0 ? -1 : RecvBuff[0] & 0xFF);
        }
    }

    /**
     * Connects, refuses to print if the printer reports an error, then sends two commands in order
     * and disconnects. Returns 0 on success and -1 on any failure, with the reason in
     * mLatestErrorMessage.
     */
    public long printConfiguration(PrinterInformation printerInfo) {
        mLatestErrorMessage = "";
        long TransferRet = 0;
        long nRet = 0;

        try {
            nRet = printerInfo.connectToThis(1000);
            if (nRet != 0) {
                mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", nRet);
                printerInfo.disconnect();
                return -1;
            }
        } catch (Exception ex) {
            mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
            printerInfo.disconnect();
            return -1;
        }

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return -1;
        } else {
            // Checked before sending so that no print command is queued on a printer that reports
            // a fault.
            boolean IsError = checkIsInErrorCondition(printerInfo);
            if (IsError) {
                mLatestErrorMessage = String.format("Printer is in error condition.");
                printerInfo.disconnect();
                return -1;
            } else {
                byte cmd_config_info[] = { 0x10, 0x1e }; // DLE RS
                TransferRet = printerInfo.send(cmd_config_info, cmd_config_info.length, 1000);
                if (TransferRet != cmd_config_info.length) {
                    mLatestErrorMessage = String.format("Failed to send data. TransferRet:%d", TransferRet);
                    printerInfo.disconnect();
                    return -1;
                }

                byte cmd_print_config_info[] = { 0x1F, 0x74 }; // US t
                TransferRet = printerInfo.send(cmd_print_config_info, cmd_print_config_info.length, 1000);
                if (TransferRet != cmd_print_config_info.length) {
                    mLatestErrorMessage = String.format("Failed to send data. TransferRet:%d", TransferRet);
                    printerInfo.disconnect();
                    return -1;
                }
            }
        }
        printerInfo.disconnect();
        return 0;
    }

    /**
     * Loads the sample print bytes, either from an external file when a path is given or from a
     * bundled resource, then appends optional feed and cut bytes. The printer connection is only
     * needed to ask for the paper mode on the receipt path. It returns null on any failure, and
     * the connection is closed before a non-null result is returned.
     */
    public byte[] getPrintSampleReceiptCommand(PrinterInformation printerInfo, String filepath80mm,
            String filepath58mm, String filepathSlip,
            boolean isAddLF, int lineFeed, boolean isAddCut, boolean mIsReceipt) {
        writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("GetPrintSampleReceiptCommand. AddLF:%b, LF:%d, AddCut:%b", isAddLF, lineFeed, isAddCut));

        mLatestErrorMessage = "";

        // Checked before any other use so a missing selection yields a message instead of a
        // NullPointerException.
        if (printerInfo == null) {
            writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("PrinterInfo is NULL. There is no printer selected"));

            mLatestErrorMessage = String.format("There is no printer selected");
            return null;
        }

        long nRet = 0;
        byte[] command = null;

        try {
            nRet = printerInfo.connectToThis(1000);
            if (nRet != 0) {

                writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
                        String.format("Failed to connect to printer. Ret:%d", nRet));

                mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", nRet);
                printerInfo.disconnect();
                return null;
            }
        } catch (Exception ex) {
            writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Internal error during connecting to printer. %s", ex.getMessage()));

            mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
            printerInfo.disconnect();
            return null;
        }

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Windows driver is not supported."));
            return null;
        } else {
            if (mIsReceipt == true) {
                // Each getPaperMode call queries the printer again, so the 58 mm branch below
                // costs a second round trip. If the mode is neither 0 nor 1, no branch loads
                // anything, and the null check further down reports the failure.
                if (getPaperMode(printerInfo) == 0) {
                    if (filepath80mm == null || (filepath80mm.length() == 0)) {
                        writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 4, IJLog.LOG_HINT.MSG_INFO,
                                String.format("Read command from resource file."));

                        try {
                            // The resource is looked up twice: once for the stream and once,
                            // through its URL connection, for the expected byte count passed with
                            // it.
                            InputStream Rst = getClass().getClassLoader().getResource("sampleprint/ReceiptTestPrint80mm.prn").openStream();
                            // The length comes from the size of the resource's content.
                            long tLength = getClass().getClassLoader().getResource("sampleprint/ReceiptTestPrint80mm.prn").openConnection().getContentLength() ;
                            command = CommonFunction.convertStreamToByteArray(Rst, tLength);
                        } catch (IOException ex) {
                            mLatestErrorMessage = String.format("Cannot read sample receipt :%s", ex.getMessage());
                            printerInfo.disconnect();
                            return null;
                        }

                    } else {
                        writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 4, IJLog.LOG_HINT.MSG_INFO,
                                String.format("Read command from external file: %s", filepath80mm));
                        // An empty or unreadable external file is caught by the null check after
                        // the branches, not here.
                        command = CommonFunction.readAllBytesFromFile(filepath80mm);
                    }

                } else if (getPaperMode(printerInfo) == 1) {
                    if (filepath58mm == null || (filepath58mm.length() == 0)) {
                        writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 4, IJLog.LOG_HINT.MSG_INFO,
                                String.format("Read command from resource file."));

                        try {
                            InputStream Rst = getClass().getClassLoader().getResource("sampleprint/ReceiptTestPrint58mm.prn").openStream();
                            long tLength = getClass().getClassLoader().getResource("sampleprint/ReceiptTestPrint58mm.prn").openConnection().getContentLength();
                            command = CommonFunction.convertStreamToByteArray(Rst, tLength);
                        } catch (IOException ex) {
                            mLatestErrorMessage = String.format("Cannot read sample receipt :%s", ex.getMessage());
                            printerInfo.disconnect();
                            return null;
                        }
                    } else {
                        writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 4, IJLog.LOG_HINT.MSG_INFO,
                                String.format("Read command from external file: %s", filepath58mm));
                        command = CommonFunction.readAllBytesFromFile(filepath58mm);
                    }
                }

            } else {
                writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 4, IJLog.LOG_HINT.MSG_INFO,
                        String.format("Read command from resource file."));

                // The slip path ignores paper mode. If reading the resource throws, command stays
                // null and the shared null check below returns null.
                if (filepathSlip == null || (filepathSlip.length() == 0)) {
                    try {
                        InputStream Rst = getClass().getClassLoader().getResource("sampleprint/SlipTestPrint.prn").openStream();
                        long tLength = getClass().getClassLoader().getResource("sampleprint/SlipTestPrint.prn").openConnection().getContentLength();
                        command = CommonFunction.convertStreamToByteArray(Rst, tLength);

                    } catch (IOException ex) {
                        mLatestErrorMessage = String.format("Cannot read sample receipt :%s", ex.getMessage());
                        printerInfo.disconnect();
                    }
                }
                else {
                    writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 4, IJLog.LOG_HINT.MSG_INFO,
                            String.format("Read command from external file: %s", filepathSlip));
                    command = CommonFunction.readAllBytesFromFile(filepathSlip);
                }
            }

            // One shared guard for every source: a null result from any loader disconnects and
            // returns null.
            if (command == null) {
                writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
                        String.format("Command is NULL. Cannot read bytes from file."));
                mLatestErrorMessage = String.format("Cannot read sample receipt");
                printerInfo.disconnect();
                return null;
            }
        }

        // Disconnects here on success. The appended bytes below are built offline, and
        // printSampleReceipt reconnects at its own step 0.
        printerInfo.disconnect();

        if (isAddLF) {
            byte[] tempBuff = new byte[command.length + 2];
            System.arraycopy(command, 0, tempBuff, 0, command.length);
            // Appends two bytes: 0x14 followed by lineFeed cast to a byte. Values above 255 wrap,
            // so 300 becomes 44.
            tempBuff[tempBuff.length - 2] = 0x14;
            tempBuff[tempBuff.length - 1] = (byte) lineFeed;

            command = tempBuff;
        }

        // The cut suffix differs by station: receipts get 0x1b followed by 105, slips get a single
        // 0x0C. For a 100-byte receipt file with both options set, the result is 104 bytes.
        if (isAddCut) {
            if (mIsReceipt == true) {
                byte[] tempBuff = new byte[command.length + 2];
                System.arraycopy(command, 0, tempBuff, 0, command.length);
                tempBuff[tempBuff.length - 2] = 0x1b;
                tempBuff[tempBuff.length - 1] = 105;

                command = tempBuff;
            }
            else {
                byte[] tempBuff = new byte[command.length + 1];
                System.arraycopy(command, 0, tempBuff, 0, command.length);
                tempBuff[tempBuff.length - 1] = 0xC;

                command = tempBuff;
            }

        }

        writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Command length : %d", command.length));

        return command;
    }

    /**
     * Call with step 0, then steps 1 and upward to send each 1024-byte chunk, and finally with
     * getPredictedSendingCount(commands)-1 to disconnect. Steps outside these ranges do nothing
     * and return 0.
     */
    public long printSampleReceipt(PrinterInformation printerInfo, byte[] commands, int step) {
        mLatestErrorMessage = "";
        long nRet = 0;

        // Step 0 only connects and checks for an error. On failure it disconnects and returns -1,
        // so the caller should stop stepping.
        if (step == 0) {
            try {
                nRet = printerInfo.connectToThis(1000);
                if (nRet != 0) {
                    mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", nRet);
                    printerInfo.disconnect();
                    return -1;
                } else {
                    boolean IsError = checkIsInErrorCondition(printerInfo);
                    if (IsError) {
                        mLatestErrorMessage = String.format("Printer is in error condition.");
                        printerInfo.disconnect();
                        return -1;
                    }
                }
            } catch (Exception ex) {
                mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
                printerInfo.disconnect();
                return -1;
            }

        } else if (CommonFunction.isWithInRange(1, step, getPredictedSendingCount(commands) - FIXED_JOB)) {
            // Step s sends the chunk starting at (s-1)*1024. For 2500 bytes, step 3 starts at 2048
            // and sends 2500-2048=476 bytes, and the predicted count of 5 makes step 4 the
            // disconnect step.
            int offset = (step - 1) * 1024;
            int ReqTransferby = Math.min(1024, commands.length - (step - 1) * 1024);
            int TransferLength = (int) printerInfo.send(commands, offset, ReqTransferby, 10000);
            // A short send returns -1 without disconnecting. The connection stays open until the
            // caller disconnects or reaches the last step.
            if (TransferLength != ReqTransferby) {
                mLatestErrorMessage = "Can't Send a part of Command";
                return -1;
            }
        } else if (step == getPredictedSendingCount(commands) - 1) {
            printerInfo.disconnect();
        }

        return 0;
    }

    /**
     * Three steps: 0 connects, 1 sends the reset command, and 2 waits for the reboot and then
     * disconnects. Any other step is a no-op that returns 0.
     */
    public long factoryReset(PrinterInformation printerInfo, int step) {
        mLatestErrorMessage = "";
        long nRet = 0;

        if (step == 0) {
            try {
                nRet = printerInfo.connectToThis(1000);
                if (nRet != 0) {
                    mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", nRet);
                    printerInfo.disconnect();
                    return -1;
                }
            } catch (Exception ex) {
                mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
                printerInfo.disconnect();
                return -1;
            }

        } else if (step == 1) { // Factory Reset

            byte[] FullReset = new byte[5];
            FullReset[0] = 0x1F;
            FullReset[1] = 0x36;
            FullReset[2] = 0x50;
            FullReset[3] = 0x00;
            FullReset[4] = (byte) 0xFF;

            int RequireSize = FullReset.length;
            // A 10-second timeout is allowed for this five-byte command. A partial send returns -1
            // and leaves the link open.
            long TransferLength = printerInfo.send(FullReset, FullReset.length, 10000);
            if (TransferLength != RequireSize) {
                mLatestErrorMessage = "Can't Send a part of Command";
                return -1;
            }

        } else if (step == 2) {
            // The reboot wait's result is returned after disconnecting.
            nRet = waitToRebootPrinter(printerInfo, 60000);
            printerInfo.disconnect();
            return nRet;
        }

        return 0;
    }

    public String getLatestErrorMessage() {
        return mLatestErrorMessage;
    }

    /**
     * Returns false only when the real-time status exchange returns 0. Any other result, including
     * a negative one, counts as main firmware mode, and WINDOWS_DRIVER always counts as true.
     */
    private boolean checkIsMainFWMode(PrinterInformation printerInfo) {
        byte[] CommandGetStatus = {0x10, 0x04, 0x01};
        // USB replies are read into a 6-byte buffer and other interfaces into 1 byte; only the
        // exchange's return value is examined.
        byte[] RecvBuff = (printerInfo.interfaceType == PrinterInterface.USB) ?
                new byte[6] : new byte[1];

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return true;
        } else {
            printerInfo.clearReceiveBuffer();
            long res = printerInfo.realTimeTransfer(CommandGetStatus, CommandGetStatus.length, RecvBuff,
                    RecvBuff.length, 1000);
            if (res == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Sends a two-byte command, drops the link, waits 5 seconds, then polls once per second within
     * a budget of timeOut/1000 attempts. Returns 0 once the printer reconnects in main firmware
     * mode, -9 on a failed send or timeout, and -1 on any exception, including an interrupted
     * sleep.
     */
    private long waitToRebootPrinter(PrinterInformation printerInfo, int timeOut) {
        try {
            byte[] Reboot = new byte[2];

            Reboot[0] = 0x1D;
            Reboot[1] = (byte) 0xFF;

            int RequireSize = Reboot.length;
            long TransferLength = printerInfo.send(Reboot, Reboot.length, 1000);
            if (TransferLength != RequireSize) {
                mLatestErrorMessage = "Can't Send Reset Command";
                return -9;
            }

            // Disconnects at once, since the printer is expected to drop the link while it
            // restarts.
            printerInfo.disconnect();

            Thread.sleep(5000);

            int i = 0;
            long nRet = 0;

            // With timeOut 60000 this allows 60 attempts. A successful connect is dropped again
            // right away, because the second loop reconnects on its own.
            for (i = 0; i < (timeOut/1000); i++) {
                nRet = printerInfo.connectToThis(1000);
                if (nRet == 0) {
                    printerInfo.disconnect();
                    break;
                }
                Thread.sleep(1000);
            }

            if (i == (timeOut/1000) - 1) {
                mLatestErrorMessage = "Timeout for Reboot Printer";
                return -9;
            }

            // Continues from the same i, so both loops share the one attempt budget instead of
            // each getting timeOut/1000 tries.
            for (; i < (timeOut/1000); i++) {
                nRet = printerInfo.connectToThis(1000);
                // A refused connect is retried at once without the one-second sleep that the mode
                // check branch uses.
                if (nRet != 0) {
                    printerInfo.disconnect();
                } else if (checkIsMainFWMode(printerInfo)) {
                    return 0;
                } else {
                    Thread.sleep(1000);
                }
            }

            mLatestErrorMessage = "Timeout for Reboot Printer";
            return -9;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Opens a classpath resource as a stream. A missing resource raises IllegalArgumentException
     * rather than returning null.
     */
    private InputStream getFileFromResources(String fileName) {

        ClassLoader classLoader = getClass().getClassLoader();

        InputStream resource = classLoader.getResourceAsStream(fileName);
        if (resource == null) {
            throw new IllegalArgumentException("file is not found!");
        } else {
            return resource;
        }
    }

    /**
     * Reads one status byte and fills in both drawers: a set bit 0 marks drawer1 "Closed" and a
     * set bit 1 marks drawer2 "Closed". For example, 0x01 gives drawer1 Closed and drawer2 Opened.
     * It returns 1 on success and -1 otherwise, and it never connects itself.
     */
    public long getCashDrawerState(PrinterInformation printerInfo, CashDrawer drawer1, CashDrawer drawer2) {

        final byte[] CommandGetStatus = {0x1b, 'u' , 0x00};
        final byte[] RecvBuff = new byte[10];
        long TransferRet = 0;
        int RetryCount = 3;

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return -1;
        }
        else {
            TransferRet = printerInfo.send(CommandGetStatus, CommandGetStatus.length, 5000);
            if (TransferRet != CommandGetStatus.length) {
                return -1;
            }
        }
        
        // Up to 3 reads with a 5-second timeout each; only zero-length results are retried, with
        // 100 ms between them. An interrupt during the pause is swallowed and the loop goes on.
        for (; RetryCount > 0; RetryCount--) {
            TransferRet = printerInfo.receive(RecvBuff, RecvBuff.length, 5000);
            if (TransferRet != 0) {
                break;
            }
            try {
                Thread.sleep(100);
            }
            catch (InterruptedException ex) {

            }
        }

        // Exactly one byte is required; a reply longer than one byte is treated as a failure just
        // like no reply.
        if (TransferRet != 1) {
            return -1;
        }

        drawer1.state = (RecvBuff[0] & 0x01) == 0x01 ? "Closed" : "Opened";
        drawer2.state = (RecvBuff[0] & 0x02) == 0x02 ? "Closed" : "Opened";

        return TransferRet;
    }

    /**
     * Sends a five-byte command whose third byte is id cast to a byte, so only the low 8 bits of
     * id are sent. Returns 5 on success and -1 on a short send or WINDOWS_DRIVER.
     */
    public long kickDrawer(PrinterInformation printerInfo, int id) {

        final byte[] CommandKickDrawer = {0x1b, 'p', 0x00, (byte) 0xFA, (byte) 0xFA };
        long TransferRet = 0;

        CommandKickDrawer[2] = (byte)id;

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
           return -1;
        }
        else {
           TransferRet = printerInfo.send(CommandKickDrawer, CommandKickDrawer.length, 5000);
           if (TransferRet != CommandKickDrawer.length) {
               return -1;
           }
        }

        return TransferRet;
    }

    /**
     * Type selects the log level: 8 is trace, 1 is error, 2 is warning, and 4 or any other value
     * is info. The hint is passed only to trace and info, and nothing is logged when no log was
     * supplied.
     */
    private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String message) {
        if (mTecLog != null) {
            switch (type) {
                case 8:
                    this.mTecLog.logTrace(hint, funcNum.getValue(), message);
                    break;
                case 1:
                    this.mTecLog.logError(funcNum.getValue(), message);
                    break;
                case 2:
                    this.mTecLog.logWarn(funcNum.getValue(), message);
                    break;
                case 4:
                default:
                    this.mTecLog.logInfo(hint, funcNum.getValue(), message);
                    break;
            }
        }
    }

    /**
     * Unlike the other senders, this has no WINDOWS_DRIVER check and sends on any interface.
     * Returns 4 on success and -1 on a short send.
     */
    public long selectStation(PrinterInformation printerInfo, boolean mIsReceiptTest) {

        final byte[] CommandSelectStation = {0x1b, 0x40, 0x10, 0x00 };
        long TransferRet = 0;

        // 1E is receipt station selected 
        // 1C is slip station selected
        if (mIsReceiptTest) {
            CommandSelectStation[3] = 0x1E;
        }
        else {
            CommandSelectStation[3] = 0x1C;
        }

        TransferRet = printerInfo.send(CommandSelectStation, CommandSelectStation.length, 1000);
        if (TransferRet != CommandSelectStation.length) {
            return -1;
        }
        else {
            return TransferRet;
        }
     }
}
