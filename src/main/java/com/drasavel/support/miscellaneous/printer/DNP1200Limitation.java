/*
 * Talks to one printer model through PrinterInformation: error and paper-width queries, a
 * configuration print, building and sending a sample receipt, a factory reset, and cash drawer
 * state and kick. printSampleReceipt and factoryReset are split into numbered jobs that the caller
 * runs in order from 0. In each, job 0 connects and a later job disconnects;
 * getPredictedSendingCount gives the job count for a receipt. Failures come back as null or
 * negative codes, and the reason is left in mLatestErrorMessage for getLatestErrorMessage. Most
 * printer-facing methods stop early on the Windows driver interface.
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

public class DNP1200Limitation {

    /**
     * Jobs that carry no receipt data: the connect job and the final disconnect job.
     */
    private static final int FIXED_JOB = 2;
    private static final String XML_FILE_NAME = "PrinterTest_DNP1200.xml";

    private TECJLog mTecLog;
    /**
     * Reason for the latest failure. The public operations that set it clear it on entry;
     * getCashDrawerState and kickDrawer never touch it.
     */
    private String mLatestErrorMessage;

    /**
     * The log may be null, in which case writeLog skips logging.
     */
    public DNP1200Limitation(TECJLog tecLog) {
        this.mTecLog = tecLog;
        this.mLatestErrorMessage = "";
    }

    public String getXMLPath() {
        return "xmlconfig/printertest/" + XML_FILE_NAME;
    }

    /**
     * One job per started 1024-byte chunk, plus FIXED_JOB. E.g. 2500 bytes gives 2 + 2 + 1 = 5,
     * 2048 bytes gives 2 + 2 + 0 = 4, and an empty command gives 2.
     */
    public int getPredictedSendingCount(byte[] cmd) {
        return FIXED_JOB + (cmd.length / 1024) + (cmd.length % 1024 == 0 ? 0 : 1);
    }

    /**
     * Returns true when the printer reports an error, and also for the driver interface, where no
     * query is made. A failed send or a missing reply counts as no error.
     */
    public boolean checkIsInErrorCondition(PrinterInformation printerInfo) {
        byte[] send = new byte[] {0x1B, 0x76};
        byte[] rcv = new byte[1];
        long res = 0;

        // Skip driver interface
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return true;
        }

        // Drops stale input so the single byte read next is the reply to this request.
        printerInfo.clearReceiveBuffer();
        if (printerInfo.send(send, 2, 1000)!= send.length) {
            return false;
        }

        res = printerInfo.receive(rcv, rcv.length, 1000);
        // Only exactly one reply byte with some bit of mask 0x2E set means an error.
        return ((res == 1) && ((rcv[0] & (byte)0x2E) != 0));
    }

    /**
     * Sends the paper-mode query on the already open connection and returns the first reply byte,
     * or -1 when the send reported nothing sent. The driver interface returns 0 without sending.
     */
    public int getPaperMode(PrinterInformation printerInfo) {
        // Create log and show API beginning
        writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Get Paper Mode"));

        // Clear latest error
        this.mLatestErrorMessage = "";

        long res = 0;
        byte[] rc = new byte[1024];
        // Skip driver interface
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            // Create log and show API end
            writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Windows Driver is not supported"));
            return 0;
        }

        // Command
        byte[] get_pm = new byte[]{(byte)0x1F, (byte)0x12, (byte)0x32};

        // Sent command
        res = printerInfo.send(get_pm, get_pm.length, 1000);

        // Get paper mode from printer
        long receiveData = printerInfo.receive(rc, rc.length, 10000);
        // If no reply arrives within 10 s, the call ends: the reason is recorded and the
        // connection is closed before returning 0.
        if(receiveData <= 0) {
            writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Cannot receive data from printer."));
            this.mLatestErrorMessage = String.format("Cannot receive data from printer.");
            printerInfo.disconnect();
            return 0;
        }

        // Create log and show API end
        writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Paper Mode : %s", res <= 0 ? "Unknown" : ((rc[0] & 0xFF) == 1 ? "58 mm" : "80 mm")));

        // Return paper mode
        return (res <= 0) ? -1 : (rc[0] & 0xFF);
    }

    /**
     * Connects, checks the error state, sends the two-byte configuration print command and
     * disconnects. Returns 0 on success and -1 on a failure, with the reason in
     * mLatestErrorMessage.
     */
    public long printConfiguration(PrinterInformation printerInfo) {
        this.mLatestErrorMessage = "";
        long res = 0, ret = 0;

        // Printer initialize
        try {
            ret = printerInfo.connectToThis(1000);
            if (ret != 0) {
                this.mLatestErrorMessage = String
                        .format("Failed to connect to printer. Ret:%d", ret);
                printerInfo.disconnect();
                return -1;
            }
        } catch (Exception ex) {
            this.mLatestErrorMessage = String.format(
                    "Internal error during connecting to printer. %s", ex.getMessage());
            printerInfo.disconnect();
            return -1;
        }

        // Skip driver interface
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return -1;
        }

        // Check Error
        if (checkIsInErrorCondition(printerInfo)) {
            this.mLatestErrorMessage = String.format("Printer is in error condition.");
            printerInfo.disconnect();
            return -1;
        }

        // Command
        byte[] pc = new byte[]{(byte)0x1F, (byte)'t'};

        // Print Configuration Sheet
        res = printerInfo.send(pc, 2, 1000);
        // The send must report both bytes written; anything less is a failure.
        if (res != 2) {
            this.mLatestErrorMessage = String.format("Failed to send data. TransferRet:%d", res);
            printerInfo.disconnect();
            return -1;
        }

        printerInfo.disconnect();
        return 0;
    }

    /**
     * Builds the sample receipt bytes for the loaded paper width without printing them. It
     * connects and queries the paper mode. It then reads the external file for that width when its
     * path is non-empty, or else the bundled resource. Finally it disconnects and appends the
     * optional line-feed and cut commands. Returns null with a recorded reason on failure; the
     * result is what printSampleReceipt sends in chunks.
     */
    public byte[] getPrintSampleReceiptCommand(PrinterInformation printerInfo, String filepath80mm,
                                               String filePath58, boolean isAddLF, int lineFeed, boolean isAddCut) {
        // Create log and show API beginning
        writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                IJLog.LOG_HINT.FUNC_EX_START, String.format("GetPrintSampleReceiptCommand. AddLF:%b, LF:%d, AddCut:%b",
                        isAddLF, lineFeed, isAddCut));

        // Clear latest error
        this.mLatestErrorMessage = "";

        if (printerInfo == null) {
            // Create log and show API end
            writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                    IJLog.LOG_HINT.FUNC_EX_END, String.format("PrinterInfo is NULL. There is no printer selected"));

            this.mLatestErrorMessage = String.format("There is no printer selected");

            return null;
        }

        long res = 0;

        // Printer initialize
        try {
            res = printerInfo.connectToThis(1000);
            if (res != 0) {
                // Create log and show API end
                writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                        IJLog.LOG_HINT.FUNC_EX_END, String.format("Failed to connect to printer. Ret:%d", res));

                this.mLatestErrorMessage = String
                        .format("Failed to connect to printer. Ret:%d", res);
                printerInfo.disconnect();
                return null;
            }
        } catch (Exception ex) {
            // Create log and show API end
            writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                    IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Internal error during connecting to printer. %s", ex.getMessage()));

            this.mLatestErrorMessage = String.format(
                    "Internal error during connecting to printer. %s", ex.getMessage());
            printerInfo.disconnect();
            return null;
        }

        // Skip driver interface
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Windows driver is not supported."));
            return null;
        }

        // Get paper mode
        // 0 : 80mm
        // 1 : 58mm
        // Other : Error
        byte[] cmd = null;
        // Paper mode 0 selects the 80 mm sources; every other return, including -1, selects the 58
        // mm ones.
        if (getPaperMode(printerInfo) == 0) {
            // Paperwidth is 80mm

            // Get demo file and read it
            if ((filepath80mm != null) && (filepath80mm.length() != 0)) {
                writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 4, IJLog.LOG_HINT.MSG_INFO,
                        String.format("Read command from external file: %s", filepath80mm));

                cmd = CommonFunction.readAllBytesFromFile(filepath80mm);
            } else {
                writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 4, IJLog.LOG_HINT.MSG_INFO,
                        String.format("Read command from resource file."));

                try {
                    InputStream stream = getClass().getClassLoader().getResource("sampleprint/TestPrint80mm.prn")
                            .openStream();
                    // Length is taken from the resource connection's content length, the byte count
                    // of the file.
                    long fileSize = getClass().getClassLoader().getResource("sampleprint/TestPrint80mm.prn")
                            .openConnection().getContentLength();
                    cmd = CommonFunction.convertStreamToByteArray(stream, fileSize);
                } catch (IOException ex) {
                    // Only an IOException is caught here; the reason is recorded and the
                    // connection is closed before returning null.
                    this.mLatestErrorMessage = String.format("Cannot read sample receipt :%s", ex.getMessage());
                    printerInfo.disconnect();
                    return null;
                }
            }
        } else {
            // PaperWidth size is 58mm
            if ((filePath58 != null) && (filePath58.length() != 0)) {
                writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 4, IJLog.LOG_HINT.MSG_INFO,
                        String.format("Read command from external file: %s", filePath58));

                cmd = CommonFunction.readAllBytesFromFile(filePath58);
            } else {
                writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 4, IJLog.LOG_HINT.MSG_INFO,
                        String.format("Read command from resource file."));

                try {
                    InputStream stream = getClass().getClassLoader().getResource("sampleprint/TestPrint58mm.prn")
                            .openStream();
                    long fileSize = getClass().getClassLoader().getResource("sampleprint/TestPrint58mm.prn")
                            .openConnection().getContentLength();
                    cmd = CommonFunction.convertStreamToByteArray(stream, fileSize);
                } catch (IOException ex) {
                    this.mLatestErrorMessage = String.format("Cannot read sample receipt :%s", ex.getMessage());
                    printerInfo.disconnect();
                    return null;
                }
            }
        }

        // Reached with null when the chosen reader returned null; the connection is closed and the
        // reason is recorded.
        if (cmd == null) {
            // Create log and show API end
            writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                    IJLog.LOG_HINT.FUNC_EX_END, String.format("Command is NULL. Cannot read bytes from file."));

            this.mLatestErrorMessage = String.format("Cannot read sample receipt");
            printerInfo.disconnect();
            return null;
        }

        // The connection is closed before the trailing commands are appended, since those only
        // change the returned bytes.
        printerInfo.disconnect();

        // Add Line Feed command
        if (isAddLF) {
            // Two-byte line-feed command whose count is lineFeed cast to byte, so values above 255
            // wrap, e.g. 300 becomes 44.
            byte[] lf = new byte[2];
            lf[0] = 0x14;
            lf[1] = (byte) lineFeed;

            // Copies the receipt and places the two bytes at the end, e.g. 1000 bytes become 1002.
            byte[] send = new byte[cmd.length + lf.length];
            System.arraycopy(cmd, 0, send, 0, cmd.length);

            System.arraycopy(lf, 0, send, send.length - lf.length, lf.length);

            cmd = send;
        }

        // Add Paper Cut command
        if (isAddCut) {
            // The cut is appended after any line feed. With both options, a 1000-byte receipt
            // grows to 1004 bytes ending with the feed pair, then 0x1B 0x69.
            byte[] cut = new byte[2];
            cut[0] = 0x1B;
            cut[1] = 0x69;

            byte[] send = new byte[cmd.length + cut.length];
            System.arraycopy(cmd, 0, send, 0, cmd.length);

            System.arraycopy(cut, 0, send, send.length - cut.length, cut.length);

            cmd = send;
        }

        // Create log and show API end
        writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                IJLog.LOG_HINT.FUNC_EX_END, String.format("Command length : %d", cmd.length));

        return cmd;
    }

    /**
     * Runs one job of a chunked send; call it with job 0 up to getPredictedSendingCount(command) -
     * 1, in order. Job 0 connects and checks the error state. Jobs from 1 through the chunk count
     * each send one 1024-byte slice, and the last job disconnects; other job numbers do nothing.
     * Returns 0, or -1 with a recorded reason.
     */
    public long printSampleReceipt(PrinterInformation printerInfo, byte[] command, int job) {
        this.mLatestErrorMessage = "";
        long ret = 0;
        int startPos = 0;
        int len = 0;

        if (job == 0) {
            // Printer initialize
            try {
                ret = printerInfo.connectToThis(1000);
                if (ret != 0) {
                    this.mLatestErrorMessage = String
                            .format("Failed to connect to printer. Ret:%d", ret);
                    printerInfo.disconnect();
                    return -1;
                }

                // Check Error
                if (checkIsInErrorCondition(printerInfo)) {
                    this.mLatestErrorMessage = String.format("Printer is in error condition.");
                    printerInfo.disconnect();
                    return -1;
                }
            } catch (Exception ex) {
                this.mLatestErrorMessage = String.format(
                        "Internal error during connecting to printer. %s", ex.getMessage());
                printerInfo.disconnect();
                return -1;
            }

            return 0;
        } else if (CommonFunction.isWithInRange(1, job, getPredictedSendingCount(command) - FIXED_JOB)) {
            // Slice start and length for this job, e.g. for 2500 bytes, job 3 starts at 2048 and
            // sends min(1024, 452) = 452 bytes.
            startPos = (job - 1) * 1024;
            len = Math.min(1024, command.length - ((job - 1) * 1024));

            // A short send fails the job and leaves the connection open.
            if (printerInfo.send(command, startPos, len, 10000) != len) {
                this.mLatestErrorMessage = "Can't Send a part of Command";
                return -1;
            }
        } else if (job == getPredictedSendingCount(command) - 1) {
            printerInfo.disconnect();
        }

        return 0;
    }

    /**
     * Three-job factory reset, run in order. Job 0 connects and job 1 sends the five-byte reset
     * command. Job 2 waits up to 60 s for the printer to come back, then returns the wait result:
     * 0 on success, -9 on send failure or timeout, -1 on an exception. Any other job number
     * returns 0 and does nothing.
     */
    public long factoryReset(PrinterInformation printerInfo, int job) {
        this.mLatestErrorMessage = "";
        long ret = 0;

        if (job == 0) {
            try {
                ret = printerInfo.connectToThis(1000);
                if (ret != 0) {
                    this.mLatestErrorMessage = String
                            .format("Failed to connect to printer. Ret:%d", ret);
                    printerInfo.disconnect();
                    return -1;
                }
            } catch (Exception ex) {
                this.mLatestErrorMessage = String.format(
                        "Internal error during connecting to printer. %s", ex.getMessage());
                printerInfo.disconnect();
                return -1;
            }
            return 0;
        } else if (job == 1) {
            if (printerInfo.send(new byte[]{0x1F, 0x36, 0x50, 0x00, (byte) 0xFF}, 5,
                    10000) != 5) {
                this.mLatestErrorMessage = "Can't Send a part of Command";
                return -1;
            }

        } else if (job == 2) {
            // The wait's result is returned after disconnecting.
            ret = waitToRebootPrinter(printerInfo, 60000);
            printerInfo.disconnect();
            return ret;
        }

        return 0;
    }

    public String getLatestErrorMessage() {
        return this.mLatestErrorMessage;
    }

    /**
     * Returns true when the real-time status exchange gives a nonzero result; the reply buffer is
     * 6 bytes on USB and 1 byte otherwise. The driver interface counts as true without any
     * exchange.
     */
    private boolean checkIsMainFWMode(PrinterInformation printerInfo) {
        long res = 0;
        byte[] statusRequest = new byte[]{0x10, 0x04, 0x01};
        byte[] statusReply = (printerInfo.interfaceType == PrinterInterface.USB) ? new byte[6]
                : new byte[1];
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return true;
        }

        printerInfo.clearReceiveBuffer();
        res = printerInfo.realTimeTransfer(statusRequest, statusRequest.length, statusReply,
                statusReply.length, 1000);

        return res != 0;
    }

    // Wait until printer reboot. (Wait timeout = millisec)
    private long waitToRebootPrinter(PrinterInformation printerInfo, int waitTimeout) {
        // Sends the reboot command, disconnects and sleeps 5 s, then polls once a second for at
        // most waitTimeout/1000 attempts.
        try {
            byte[] send = new byte[]{0x1D, (byte) 0xFF};

            // Reboot => Connect(Retry) => CheckIsMainFWMode
            // Reboot
            if (printerInfo.send(send, send.length, 1000) != send.length) {
                this.mLatestErrorMessage = "Can't Send Reset Command";
                return -9;
            }

            // Wait for 5 seconds
            printerInfo.disconnect();
            Thread.sleep(5000);

            // Retry Connection
            int i = 0;

            // Wait printer reboot
            for (i = 0; i < (waitTimeout / 1000); i++) {
                // The first loop only waits for any successful connection and closes it again at
                // once; i keeps the attempt count for the next loop.
                if (printerInfo.connectToThis(1000) == 0) {
                    printerInfo.disconnect();
                    break;
                }

                Thread.sleep(1000);
            }

            // Check printer reboot and main FW mode
            if (i != (waitTimeout / 1000) - 1) {
                // Continues from the same i, so both loops share one budget. With 60000 ms there
                // are 60 attempts in all; if the first loop used all 60, i is 60, this loop never
                // runs, and the call ends in the timeout.
                for (; i < (waitTimeout / 1000); i++) {
                    if (printerInfo.connectToThis(1000) != 0) {
                        printerInfo.disconnect();
                        continue;
                    }

                    // Success needs both an open connection and a passing status check; that
                    // connection is left open for factoryReset, which disconnects after the wait.
                    if (checkIsMainFWMode(printerInfo)) {
                        return 0;
                    }
                    Thread.sleep(1000);
                }
            }

            this.mLatestErrorMessage = "Timeout for Reboot Printer";
            return -9;
        } catch (Exception ex) {
            // Any exception, including an interrupted sleep, gives -1 without setting a reason.
            return -1;
        }
    }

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
     * Sends the drawer status request on the current connection, without connecting or
     * disconnecting, and decodes a one-byte reply. Bit 0 set means cd1 is closed and bit 1 set
     * means cd2 is closed, e.g. 0x01 gives Closed and Opened. Returns 1 on success; the driver
     * interface, a short send or any reply length other than 1 gives -1.
     */
    public long getCashDrawerState(PrinterInformation printerInfo, CashDrawer cd1, CashDrawer cd2) {
        long res = 0;

        byte[] send = new byte[]{0x1B, 0x75, 0x00};
        byte[] rc = new byte[10];
        int retry = 3;

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return -1;
        }

        res = printerInfo.send(send, send.length, 5000);
        if (res != send.length)
            return -1;

        // Retry while nothing has been received
        while (retry > 0) {
            res = printerInfo.receive(rc, rc.length, 5000);
            if (res != 0)
                break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            retry--;
        }

        if (res != 1) {
            return -1;
        }

        cd1.state = (((rc[0] & 0x01) == 0x01) ? "Closed" : "Opened");
        cd2.state = (((rc[0] & 0x02) == 0x02) ? "Closed" : "Opened");

        return res;
    }

    /**
     * Puts id into the third byte of the kick command, e.g. id 1 sends 1B 70 01 FA FA, on the
     * current connection. Returns 5 when all bytes went out, else -1.
     */
    public long kickDrawer(PrinterInformation printerInfo, int id) {
        long res = 0;

        byte[] send = new byte[]{0x1B, 0x70, 0x00, (byte) 0xFA, (byte) 0xFA};
        send[2] = (byte) id;

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return -1;
        }

        res = printerInfo.send(send, send.length, 5000);
        if (res != send.length) {
            return -1;
        }
        return res;
    }

    /**
     * Routes to the TECJLog level matching logLevel: 1 error, 2 warning, 4 info, 8 trace, and any
     * other value info. The hint is passed only to info and trace.
     */
    private void writeLog(FunctionNum funcNum, int logLevel, IJLog.LOG_HINT hint, String logStr) {
        if (this.mTecLog != null) {
            switch (logLevel) {
                case 1:
                    this.mTecLog.logError(funcNum.getValue(), logStr);
                    break;
                case 2:
                    this.mTecLog.logWarn(funcNum.getValue(), logStr);
                    break;
                case 4:
                    this.mTecLog.logInfo(hint, funcNum.getValue(), logStr);
                    break;
                case 8:
                    this.mTecLog.logTrace(hint, funcNum.getValue(), logStr);
                    break;
                default:
                    this.mTecLog.logInfo(hint, funcNum.getValue(), logStr);
                    break;
            }
        }
    }
}
