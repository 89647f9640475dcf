/*
 * Drives a firmware download to a DN-P1300 printer as a numbered sequence of steps. The caller
 * invokes downloadProcedure once per step, from 0 up to getOneTimeCount minus one, on one
 * instance, and each call does one stage such as connecting, switching baud rate, sending a header
 * or one 1024-byte packet, checking a CRC or waiting for a restart. There are two sequences. The
 * online path sends the whole file to a printer running main firmware in one framed transfer and
 * lets the printer report a CRC. The IPL path moves the printer into IPL mode and then erases,
 * selects, fills and CRC-checks flash sectors one by one. Fields carry the saved baud rate, the
 * IPL-mode flag and the running sector CRC from one step call to the next, so the steps must run
 * in order on the same instance.
 */
package com.drasavel.support.fwdownload.printer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.fwdownload.FirmwareFileType;
import com.drasavel.support.fwdownload.FirmwareInformation;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * This class defines the behavior / limitations for updating firmware for
 * DN-P1300 printer.
 *
 */
public class DNP1300Limitation {

    /**
     * Set at IPL step 1 when the status request gets no reply. Step 2 skips the switch into IPL
     * mode when it is true. Only the IPL path reads or writes it.
     */
    private boolean mIsIPLMode = false;
    /**
     * Running 16-bit CRC of the bytes sent for the current IPL sector. calculateSectorCRC adds
     * each packet to it, and it is cleared at sector step 2 and whenever the value is read out.
     */
    private int mFileSectorCRC = 0;
    /**
     * Baud rate to restore after a serial download. Online step 2 and changeSerialBaudRate(...,
     * false) store the printer's rate here. IPL step 0 sets it to DOWNLOAD_BAUD_RATE, so the final
     * restore is skipped unless step 1 changes the rate.
     */
    private int mOriginalBaudRate = 19200;
    /**
     * Bytes per data packet. A flash sector is 64 packets, or 65536 bytes, so packet n of sector k
     * starts at byte (k * 64 + n) * 1024.
     */
    private final static int DATA_PACKET_SIZE = 1024;
    /**
     * Factor applied to fileInfo.sector in step counts. At 1, a sector file has sector * 64
     * packets.
     */
    private final static int ONE_SECTOR_MULTIPLIER = 1;
    /**
     * Text of the last failure. It is cleared at the start of each online step; the IPL path does
     * not clear it, so a message can remain from an earlier step.
     */
    private String mLatestErrorMessage = "";
    /**
     * Serial rate used during transfers; changeSerialBaudRate encodes 115200 as rate code 0.
     */
    private static int DOWNLOAD_BAUD_RATE = 115200;
    /**
     * Online steps outside the data packets: the four setup steps 0 to 3 plus the five closing
     * steps loopStep + 1 to loopStep + 5.
     */
    private static int ONE_TIME_COUNT_ONLINE = 9;
    /**
     * Fixed number of steps that getOneTimeCount adds for an IPL download.
     */
    private static int ONE_TIME_COUNT_IPL = 10;
    /**
     * Steps per IPL sector besides its 64 packets: erase, select, header and the CRC request. That
     * gives 68 steps per sector.
     */
    private static int ONE_TIME_COUNT_IPL_SECTOR = 4;
    /**
     * Optional logger; when it is null, writeLog does nothing.
     */
    private final TECJLog mTecLog;

    /**
     * Instantiate a DNP1300Limitation without log function.
     */
    public DNP1300Limitation() {
        // writeLog checks for null, so an instance built here logs nothing.
        mTecLog = null;
    }

    /**
     * Instantiate a DNP1300Limitation with a specified TECJLog object.
     *
     * @param tecLog A log object.
     */
    public DNP1300Limitation(TECJLog tecLog) {
        this.mTecLog = tecLog;

    }

    /**
     * Check whether the very instance of this class support the file or not.
     *
     * @param isOnlineDownload Whether IPL mode or not.
     * @param fileInfo Information of firmware file.
     * @return Return true if supported.
     */
    public boolean isSupport(boolean isOnlineDownload, FirmwareInformation fileInfo) {
        // Only files whose target is DN_PN1300 are accepted.
        if (fileInfo.targetPrinter != PrinterType.DN_PN1300) {
            return false;
        }
        // PRINTER_CONFIG files are accepted only for online download, because getSectorStartIndex
        // has no base sector for that type and returns -1.
        if (!isOnlineDownload && fileInfo.type == FirmwareFileType.PRINTER_CONFIG) {
            return false;
        }
        return true;
    }

    /**
     * Get maximum step count of the file for this instance of this class.
     *
     * @param isOnlineDownload Whether IPL mode or not.
     * @param fileInfo Information of firmware file.
     * @param printerInfo Information of printer you connecting.
     */
    public int getOneTimeCount(boolean isOnlineDownload, FirmwareInformation fileInfo, PrinterInformation printerInfo) {
        // Online: 9 fixed steps plus one per packet. A config file is a single packet, giving 10
        // steps. A sector file with sector = 2 gives 9 + 128 = 137 steps, matching steps 0 to
        // loopStep + 5 = 136 in onlineDownloadProcedure.
        if (isOnlineDownload) {
            return ONE_TIME_COUNT_ONLINE
                    + (fileInfo.type == FirmwareFileType.PRINTER_CONFIG
                    ? ONE_SECTOR_MULTIPLIER
                    : fileInfo.sector * ONE_SECTOR_MULTIPLIER * 64);
        } else {
            // IPL: 10 plus 68 steps per sector. For sector = 2 that is 146, while
            // iplDownloadProcedure acts on steps up to maxSectorStep + 2 = 142 and returns true
            // without action for any later step.
            return ONE_TIME_COUNT_IPL
                    + fileInfo.sector * (64 + ONE_TIME_COUNT_IPL_SECTOR);
        }
    }

    /**
     * Execute step download procedure should wrote for this instance of this
     * class.
     */
    public boolean downloadProcedure(boolean isOnlineDownload, FirmwareInformation fileInfo, PrinterInformation printerInfo, int step) {
        // Both paths share this instance's fields, so an online and an IPL download must not be
        // interleaved on one instance.
        if (isOnlineDownload == true) {
            return this.onlineDownloadProcedure(fileInfo, printerInfo, step);
        } else {
            return this.iplDownloadProcedure(fileInfo, printerInfo, step);
        }
    }

    /**
     * Execute step download procedure for online download.
     */
    private boolean onlineDownloadProcedure(FirmwareInformation fileInfo, PrinterInformation printerInfo, int step) {
        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Online Download Procedure. Step:%d", step));
        boolean ret = true;
        // Cleared on every call, so after a false return the message describes this step.
        this.mLatestErrorMessage = "";
        try {
            // Last data step. Data packets run from step 4 up to this value inclusive. A config
            // file gets exactly one packet (loopStep is 4). Other types get sector * 64 packets,
            // so for sector = 2 loopStep is 131 and packets run at steps 4..131.
            int loopStep = (fileInfo.type == FirmwareFileType.PRINTER_CONFIG ? 3 + 1
                    : (fileInfo.sector * ONE_SECTOR_MULTIPLIER) * 64 + 3);
            // Step 0 opens the connection. Its result is not checked here; the status request at
            // step 1 is the first exchange with the printer.
            if (step == 0) {
                printerInfo.connectToThis(1000);
            } else if (step == 1) {
                // Online download needs main firmware. No reply to the real-time status request is
                // treated as IPL mode, and the message points the user to IPL download.
                ret = this.checkIsMainFWMode(printerInfo);
                if (ret == false) {
                    this.mLatestErrorMessage = "Currently, The printer is IPL Mode.\nPlease use the IPL Download to download files";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 2, IJLog.LOG_HINT.MSG_WARN,
                            String.format("Currently, The printer is IPL Mode."));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Online Download Failed"));
                    printerInfo.disconnect();

                    return false;
                }
            } else if (step == 2) {
                // Only serial links change speed; other interfaces pass this step with no action.
                if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 4, IJLog.LOG_HINT.MSG_INFO,
                            String.format("Serial interface is used. Printer init baudrate:%d", printerInfo.serialPrinter.baudrate));
                    // Saved so step loopStep + 3 can restore it. changeSerialBaudRate stores the
                    // same value again before it switches.
                    this.mOriginalBaudRate = printerInfo.serialPrinter.baudrate;
                    if (printerInfo.serialPrinter.baudrate != DOWNLOAD_BAUD_RATE) {
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 4, IJLog.LOG_HINT.MSG_INFO,
                                String.format("Change baud rate to download baud rate %d bps", DOWNLOAD_BAUD_RATE));
                        // Sets both the printer and printerInfo to 115200, then waits for the
                        // printer to restart. Only a failed send makes the call return non-zero.
                        ret = this.changeSerialBaudRate(printerInfo, false) == 0;
                        if (ret == false) {
                            this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                                    String.format("Change serial baud rate failed."));
                            this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                                    String.format("Online Download Failed"));
                            printerInfo.disconnect();

                            return false;
                        }
                    }
                }
            } else if (step == 3) {
                if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
                    // Serial links first send ESC l, which the error text names the start firmware
                    // upgrade mode command, then pause 100 ms before the header.
                    byte[] commandFFU = {(byte)0x1B, (byte)0x6C};
                    long res = printerInfo.send(commandFFU, commandFFU.length, 1000);

                    if (res != commandFFU.length) {
                        this.mLatestErrorMessage = "Can't Send Start firmware upgrade mode command";
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                                String.format("Can't Send Start firmware upgrade mode command. Actual Send:%d, Expectation:%d", res, commandFFU.length));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                                String.format("Online Download Failed"));
                        printerInfo.disconnect();

                        return false;
                    }
                    Thread.sleep(100);
                }

                // The header is ESC [ | followed by the file type value and the file size as four
                // little-endian bytes. For 70000 bytes (0x011170) the size bytes are 0x70, 0x11,
                // 0x01, 0x00.
                byte fileType = (byte) fileInfo.type.getValue();
                int fileSize = (int) fileInfo.size;
                byte[] commandBinData = {(byte) 0x1B, (byte) 0x5B, (byte) 0x7C, fileType, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00};
                int val = fileSize % 256;

                commandBinData[4] = (byte) (fileSize % 256);
                commandBinData[5] = (byte) (fileSize / 256);
                commandBinData[6] = (byte) (fileSize / 65536);
                commandBinData[7] = (byte) (fileSize / 16777216);

                long res = printerInfo.send(commandBinData, commandBinData.length, 1000);

                if (res != commandBinData.length) {
                    this.mLatestErrorMessage = "Can't Send Firmware Command Header";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format("Can't Send Firmware Command Header. Actual Send:%d, Expectation:%d",
                                    res, commandBinData.length));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Online Download Failed"));
                    printerInfo.disconnect();

                    return false;
                }
                Thread.sleep(5);

            } else if (step >= 4 && step <= loopStep) {
                byte[] sendData = null;

                // Packet data comes from fileDataArray when it is present, otherwise from the file
                // on disk. A config file is sent whole in its single step. Other types send the
                // 1024 bytes at offset (step - 4) * 1024, so step 5 sends bytes 1024 to 2047.
                if (fileInfo.fileDataArray == null) {
                    sendData = (fileInfo.type == FirmwareFileType.PRINTER_CONFIG ? CommonFunction.readAllBytesFromFile(fileInfo.filePath)
                            : CommonFunction.readAllBytesFromFile(fileInfo.filePath, (step - 4) * DATA_PACKET_SIZE, DATA_PACKET_SIZE));
                } else {
                    sendData = (fileInfo.type == FirmwareFileType.PRINTER_CONFIG ? fileInfo.fileDataArray
                            : CommonFunction.getBytesFromArray(fileInfo.fileDataArray, (step - 4) * DATA_PACKET_SIZE, DATA_PACKET_SIZE));
                }

                // A null read ends the download before any byte of this packet is sent.
                if (sendData == null) {
                    this.mLatestErrorMessage = "Can't Read the Binary File";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format("Can't Read the Binary File"));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Online Download Failed"));
                    printerInfo.disconnect();

                    return false;
                }
                // With the Windows driver, every packet but the last is sent, then the download
                // stops at the last data step before that send.
                if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER && step == loopStep) {
                    this.mLatestErrorMessage = "Windows printer driver is not supported";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format("Windows printer driver is not supported"));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Online Download Failed"));
                    printerInfo.disconnect();

                    return false;
                }
                // Each packet may take up to 10 s; a short send counts as failure.
                long res = printerInfo.send(sendData, sendData.length, 10000);
                if (res != sendData.length) {
                    this.mLatestErrorMessage = "Can't Send a part of Firmware Sector Data";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format("Can't Send a part of Firmware Sector Data. Actual Send:%d, Expectation:%d", res, sendData.length));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Online Download Failed"));
                    printerInfo.disconnect();

                    return false;
                }
                Thread.sleep(5);
            } else if (step == loopStep + 1) {
                // This step sends nothing on any interface and returns true.
                if (printerInfo.interfaceType == PrinterInterface.USB) {
                    // No data end command is sent.
                }
            } else if (step == loopStep + 2) {
                // Waits 1 s, then reads the printer's verdict. An ACK (0x06) is followed by two
                // CRC bytes; a non-ACK first byte is followed by an error code.
                Thread.sleep(1000);
                byte[] response = new byte[16];
                // The Windows driver fails this step without reading. Unlike the other failures,
                // it neither disconnects nor sets mLatestErrorMessage.
                if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Windows driver is not supported"));
                    return false;
                }
                byte[] responseTmp = new byte[16];
                if (printerInfo.interfaceType != PrinterInterface.ETHERNET) {
                    int recieveSize;
                    int maxcount = 0;
                    // Non-Ethernet links read up to 20 times on serial and 10 times otherwise,
                    // each read waiting up to 10 s and appending to response.
                    if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
                        maxcount = 20;
                    } else {
                        maxcount = 10;
                    }
                    int index = 0;
                    for (int count = 0; count < maxcount; count++) {
                        recieveSize = (int) printerInfo.receive(responseTmp, responseTmp.length, 10000);
                        if (0 < recieveSize) {
                            System.arraycopy(responseTmp, 0, response, index, recieveSize);
                            index += recieveSize;
                            responseTmp = new byte[16];
                        }
                        // Stops at 2 bytes when the first is not ACK, since the error code is then
                        // complete, or at 3 bytes for ACK plus CRC. If nothing arrives,
                        // response[0] stays 0 and fails the ACK check below.
                        if ((index == 2 && response[0] != 0x06) || index == 3) {
                            break;
                        }
                    }
                } else {
                    int recieveSize;
                    // Ethernet makes one read of up to 16 bytes with a 60 s timeout and needs at
                    // least 2 bytes.
                    recieveSize = (int) printerInfo.receive(response, response.length, 60000);
                    if (recieveSize < 2) {
                        this.mLatestErrorMessage = "Timeout while retrieving data.";
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                                String.format("Timeout while retrieving data. ReceiveSize:%d", recieveSize));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                                String.format("Online Download Failed"));
                        printerInfo.disconnect();
                        return false;
                    }
                }
                // A non-ACK reply carries an error code in response[1], which getErrorCodeMessage
                // translates. The & 0x00ff prints the code unsigned.
                if (response[0] != 0x06) {
                    this.mLatestErrorMessage = String.format("Printer Returns Error (0x%02X)\nError: %s", response[1] & 0x00ff,
                            this.getErrorCodeMessage(response[1]));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format("Printer Returns Error (0x%02X)\nError: %s", response[1] & 0x00ff,
                                    this.getErrorCodeMessage(response[1])));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Online Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }
                // The printer's CRC arrives in response[1] and then response[2], compared with
                // crc2 and crc1 from the file information. Both bytes must match.
                if (response[2] != (byte) fileInfo.crc1 || response[1] != (byte) fileInfo.crc2) {
                    this.mLatestErrorMessage = String.format("CRC Error. FileCRC[%02X][%02X]. ReceivedCRC[%02X][%02X].",
                            fileInfo.crc1 & 0x00ff, fileInfo.crc2 & 0x00ff, response[2] & 0x00ff, response[1] & 0x00ff);
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format("CRC Error. FileCRC[%02X][%02X]. ReceivedCRC[%02X][%02X].", fileInfo.crc1 & 0x00ff,
                                    fileInfo.crc2 & 0x00ff, response[2] & 0x00ff, response[1] & 0x00ff));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("Online Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }
            } else if (step == loopStep + 3) {
                // Restores the saved rate only when it differs from the download rate. With reset
                // true, changeSerialBaudRate sends the command without waiting for a restart.
                if (printerInfo.interfaceType == PrinterInterface.SERIAL
                        && this.mOriginalBaudRate != DOWNLOAD_BAUD_RATE) {
                    ret = this.changeSerialBaudRate(printerInfo, true) == 0;
                    if (ret == false) {
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                                String.format("Change back serial baud rate failed."));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                                String.format("Online Download Failed"));
                        printerInfo.disconnect();
                        return false;
                    }
                }
            } else if (step == loopStep + 4) {
                // Sends the reset command and polls until the printer connects and answers the
                // status request. The result is not checked, so a timeout does not fail this step.
                this.waitToRebootPrinter(printerInfo, 60000, false);
            } else if (step == loopStep + 5) {
                // Last step: closes the connection. Any later step number matches no branch and
                // returns true.
                printerInfo.disconnect();
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            // Any exception thrown by a step, including an interrupted sleep, ends the download
            // with a disconnect and a false return.
            this.mLatestErrorMessage = "Download error : " + e.getMessage();
            this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                    String.format("Download error : " + e.getMessage()));
            this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Online Download Failed"));
            printerInfo.disconnect();
            return false;
        }
        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Online Download Procedure exit."));
        return ret;
    }

    /**
     * Execute step download procedure for IPL download.
     */
    private boolean iplDownloadProcedure(FirmwareInformation fileInfo, PrinterInformation printerInfo, int step) {
        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("IPL Download Procedure. Step:%d", step));
        boolean ret = true;
        // Steps 0 to 3 set up the download; from step 4, each sector takes 68 consecutive steps.
        // sectorStep is the position within the sector and sectorIndex the sector number. Step 75
        // gives 71 % 68 = 3 and 71 / 68 = 1, the first data packet of sector 1. For steps below 4
        // these values are negative but unused, since those steps match the first branches.
        int beforeStep = 4;
        int sectorLoopCount = ONE_TIME_COUNT_IPL_SECTOR + 64;
        int sectorStep = (step - beforeStep) % sectorLoopCount;
        int sectorIndex = (step - beforeStep) / sectorLoopCount;
        int minSectorStep = beforeStep;
        // One past the last sector step. For sector = 2 it is 140: sector steps run from 4 to 139,
        // step 140 resets the printer, 141 restores the baud rate and 142 disconnects.
        int maxSectorStep = beforeStep + fileInfo.sector * sectorLoopCount;
        try {
            if (step == 0) {
                printerInfo.connectToThis(1000);
                // Clears the state left by any earlier run on this instance.
                this.mIsIPLMode = false;
                this.mOriginalBaudRate = DOWNLOAD_BAUD_RATE;
            } else if (step == 1) {
                // No status reply means the printer already runs IPL. That is not a failure here,
                // so ret is forced back to true and the rate change is skipped.
                ret = this.checkIsMainFWMode(printerInfo);
                if (ret == false) {
                    this.mIsIPLMode = true;
                    ret = true;
                } else if (printerInfo.interfaceType == PrinterInterface.SERIAL
                        && printerInfo.serialPrinter.baudrate != DOWNLOAD_BAUD_RATE) {
                    ret = this.changeSerialBaudRate(printerInfo, false) == 0;
                    if (ret == false) {
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                                String.format("Failed to change serial baud rate"));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                                String.format("IPL Download Failed"));
                        printerInfo.disconnect();
                        return false;
                    }
                }
                this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 4, IJLog.LOG_HINT.MSG_INFO,
                        String.format("Is Printer In IPL mode: %b", this.mIsIPLMode));
            } else if (step == 2) {
                if (this.mIsIPLMode == false) {
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 4, IJLog.LOG_HINT.MSG_INFO,
                            String.format("Change printer to IPL mode"));
                    // Sends the IPL mode command and waits for the printer to come back in IPL
                    // mode. The result is not checked here.
                    this.waitToRebootPrinter(printerInfo, 60000, true);
                }
            } else if (step == 3) {
                byte[] response = new byte[4];
                // Queries the sector capacity with 0x1D 0x01. A failed send (-1) and a reply
                // shorter than 2 bytes both fail.
                if (this.communicateWithPrinter(printerInfo, new byte[]{0x1D, 0x01}, response, 10000) < 2) {
                    this.mLatestErrorMessage = "Can't Get Sector Size from Printer";
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format("Can't Get Sector Size from Printer"));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("IPL Download Failed"));
                    return false;
                }
                // Rejection follows either a non-ACK first byte or a capacity smaller than the
                // file's sector count.
                if (response[0] != 0x06 || response[1] < fileInfo.sector) {
                    this.mLatestErrorMessage = "Firmware File is too much Sector Count "
                            + String.format("[%02X][%02X][%02X][%02X]", response[0] & 0x00ff, response[1] & 0x00ff,
                            response[2] & 0x00ff, response[3] & 0x00ff);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            "Firmware File is too much Sector Count "
                            + String.format("[%02X][%02X][%02X][%02X]", response[0] & 0x00ff, response[1] & 0x00ff,
                                    response[2] & 0x00ff, response[3] & 0x00ff));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("IPL Download Failed"));
                    return false;
                }
            } else if (step >= minSectorStep && step <= maxSectorStep - 1 && sectorStep == 0) {
                byte[] response = new byte[4];
                if (this.communicateWithPrinter(printerInfo, new byte[]{0x1D, 0x10,
                    (byte) (sectorIndex + this.getSectorStartIndex(fileInfo.type))}, response, 10000) < 1) {
                    this.mLatestErrorMessage = "Erase Selected Flash Sector Error. Sector = " + String.valueOf(sectorIndex);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format("Erase Selected Flash Sector Error. Sector = %d", sectorIndex));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("IPL Download Failed"));
                    return false;
                }
                if (response[0] != 0x06) {
                    this.mLatestErrorMessage = "Printer Can't erase Selected Flash Sector Error. Sector="
                            + String.valueOf(sectorIndex) + String.format("[%02X][%02X][%02X][%02X]", response[0] & 0x00ff,
                            response[1] & 0x00ff, response[2] & 0x00ff, response[3] & 0x00ff);
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("IPL Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }
            } else if (step >= minSectorStep && step <= maxSectorStep - 1 && sectorStep == 1) {
                byte[] response = new byte[4];
                if (this.communicateWithPrinter(printerInfo, new byte[]{0x1D, 0x02,
                    (byte) (sectorIndex + this.getSectorStartIndex(fileInfo.type))}, response, 10000) < 1) {
                    this.mLatestErrorMessage = "Select Flash Memory Sector Error. Sector=" + String.valueOf(sectorIndex);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("IPL Download Failed"));
                    return false;
                }
                if (response[0] != 0x06) {
                    this.mLatestErrorMessage = "Printer Can't select Flash Sector Error. Sector="
                            + String.valueOf(sectorIndex) + String.format("[%02X][%02X][%02X][%02X]", response[0] & 0x00ff,
                            response[1] & 0x00ff, response[2] & 0x00ff, response[3] & 0x00ff);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("IPL Download Failed"));
                    return false;
                }
            } else if (step >= minSectorStep && step <= maxSectorStep - 1 && sectorStep == 2) {
                // Starts a fresh sector CRC before the first packet, then sends the 0x1D 0x11 data
                // header followed by four zero bytes.
                this.mFileSectorCRC = 0;
                if (printerInfo.send(new byte[]{0x1D, 0x11, 0, 0, 0, 0}, 6, 1000) != 6) {
                    this.mLatestErrorMessage = "Can't send download command header. Sector=" + String.valueOf(sectorIndex);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("IPL Download Failed"));
                    return false;
                }
            } else if (step >= minSectorStep && step <= maxSectorStep - 1 && sectorStep >= 3 && sectorStep <= sectorLoopCount - 2) {
                int index = (sectorIndex * 64 + (sectorStep - 3)) * DATA_PACKET_SIZE;
                byte[] fileData = null;
                if (fileInfo.fileDataArray == null) {
                    fileData = CommonFunction.readAllBytesFromFile(fileInfo.filePath, index, DATA_PACKET_SIZE);
                } else {
                    fileData = CommonFunction.getBytesFromArray(fileInfo.fileDataArray, index, DATA_PACKET_SIZE);
                }
                // Exactly 1024 bytes must be sent for every packet, including the last one of the
                // file.
                if (printerInfo.send(fileData, DATA_PACKET_SIZE, 10000) != DATA_PACKET_SIZE) {
                    this.mLatestErrorMessage = String.format("Can't send download command. Index=%d, Sector=%d", index,
                            sectorIndex);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("IPL Download Failed"));
                    return false;
                }
                // The CRC is fed only after a full send and in packet order, so it covers the
                // bytes passed to send for this sector.
                this.calculateSectorCRC(fileData);
                // After the 64th packet (sector step 66), the printer must ACK the sector write; 1
                // s pauses come before and after the read.
                if (sectorStep == sectorLoopCount - 2) {
                    Thread.sleep(1000);
                    byte[] response = new byte[4];
                    if (printerInfo.receive(response, response.length, 10000) < 1) {
                        this.mLatestErrorMessage = "Can't receive download to active flash sector. Sector="
                                + String.valueOf(sectorIndex);
                        printerInfo.disconnect();
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                                String.format(this.mLatestErrorMessage));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                                String.format("IPL Download Failed"));
                        return false;
                    }
                    if (response[0] != 0x06) {
                        this.mLatestErrorMessage = "Printer Can't download to active flash sector. Sector="
                                + String.valueOf(sectorIndex) + String.format("[%02X][%02X][%02X][%02X]", response[0] & 0x00ff,
                                response[1] & 0x00ff, response[2] & 0x00ff, response[3] & 0x00ff);
                        printerInfo.disconnect();
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                                String.format(this.mLatestErrorMessage));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                                String.format("IPL Download Failed"));
                        return false;
                    }
                    Thread.sleep(1000);
                }
            } else if (step >= minSectorStep && step <= maxSectorStep - 1 && sectorStep == sectorLoopCount - 1) {
                byte[] response = new byte[4];
                // Sector step 67 requests the printer's CRC for the sector with 0x1D 0x06; the
                // send result is not checked. Up to 60 one-second reads collect ACK plus two CRC
                // bytes, stopping early at 3 bytes, or at 2 bytes without an ACK.
                printerInfo.send(new byte[] {0x1D, 0x06}, 2, 1000);
                Thread.sleep(1000);
                byte[] responseTmp = new byte[16];
                int index = 0;
                for (int count = 0; count < 60; count++) {
                    int recieveSize = (int) printerInfo.receive(responseTmp, responseTmp.length, 1000);
                    if (0 < recieveSize) {
                        System.arraycopy(responseTmp, 0, response, index, recieveSize);
                        index += recieveSize;
                        responseTmp = new byte[16];
                    }
                    if ((index == 2 && response[0] != 0x06) || index == 3) {
                        break;
                    }
                }
                if (response[0] != 0x06) {
                    this.mLatestErrorMessage = String.format("Printer Can't receive Sector CRC[%02X]. Sector=%d",
                            response[0] & 0x00ff, sectorIndex);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("IPL Download Failed"));
                    return false;
                }
                // Reading with null returns the running CRC as four little-endian bytes and clears
                // it. The printer sends the high byte first: for a CRC of 0x1234, fileCRC is
                // {0x34, 0x12, 0, 0} and a matching reply is 0x06, 0x12, 0x34.
                byte[] fileCRC = this.calculateSectorCRC(null);
                if (response[1] != fileCRC[1] || response[2] != fileCRC[0]) {
                    this.mLatestErrorMessage = String.format("CRC Error. Sector%d CalculatedCRC[%02X][%02X]."
                            + " ReceivedCRC[%02X][%02X]", sectorIndex, fileCRC[0] & 0x00ff, fileCRC[1] & 0x00ff,
                            response[2] & 0x00ff, response[1] & 0x00ff);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                            String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                            String.format("IPL Download Failed"));
                    return false;
                }
            } else if (step == maxSectorStep) {
                // Resets the printer out of IPL and waits for main firmware to answer the status
                // request. The result is not checked.
                this.waitToRebootPrinter(printerInfo, 60000, false);
            } else if (step == maxSectorStep + 1) {
                // mOriginalBaudRate only holds a new value if step 1 changed the rate. Otherwise
                // it holds the download rate set at step 0, so nothing is restored.
                if (printerInfo.interfaceType == PrinterInterface.SERIAL
                        && this.mOriginalBaudRate != DOWNLOAD_BAUD_RATE) {
                    if (this.changeSerialBaudRate(printerInfo, true) != 0) {
                        printerInfo.disconnect();
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                                String.format("Change back serial baud rate failed"));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                                String.format("IPL Download Failed"));
                        return false;
                    }
                    // After the rate is restored, waits once more for the printer to come back;
                    // the result is ignored.
                    this.waitToRebootPrinter(printerInfo, 60000, false);
                }
            } else if (step == maxSectorStep + 2) {
                printerInfo.disconnect();
                Thread.sleep(1000);
            }
        } catch (Exception ex) {
            // Any exception, including an interrupted sleep, disconnects the printer and fails the
            // step.
            this.mLatestErrorMessage = "Download error : " + ex.getMessage();
            printerInfo.disconnect();
            this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR,
                    String.format(this.mLatestErrorMessage));
            this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("IPL Download Failed"));
            return false;
        }
        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("IPL Download Exit"));
        return ret;
    }

    /**
     * Communicate with the printer, send the specified command and return the response.
     *
     * @return Number of received bytes, or -1 if the command could not be sent.
     */
    private int communicateWithPrinter(PrinterInformation printerInfo, byte[] send, byte[] receive, int timeout) {
        // A send failure returns -1, which callers compare against the minimum reply length just
        // like a short reply.
        if (printerInfo.send(send, send.length, timeout) != send.length) {
            return -1;
        }
        try {
            // The 500 ms pause runs before the read. An interruption is swallowed and the read
            // still happens.
            Thread.sleep(500);
        } catch (Exception exception) {
        }
        return (int) printerInfo.receive(receive, receive.length, timeout);
    }

    /**
     * Calculate CRC checksum value for the send data.
     *
     * @param byteArray The data to be calculated, specify null if you need to
     * clear the previous data.
     * @return Return checksum if byteArray is null. Otherwise return null.
     */
    private byte[] calculateSectorCRC(byte[] byteArray) {
        byte[] crca;
        byte data = 0;

        // Null reads the value out: the 16-bit value goes into the low two bytes of a
        // little-endian int, low byte first, and the running value resets to 0.
        if (byteArray == null) {
            crca = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.mFileSectorCRC).array();
            this.mFileSectorCRC = 0;
            return crca;
        }

        // Bit-serial CRC-16 with generator 0x1021. For each data bit, most significant first, the
        // register shifts left, a carry out of bit 15 XORs in 0x1021, and the data bit is then
        // XORed into bit 0. Results accumulate across calls until they are read out.
        for (int cnt = 0; cnt < byteArray.length; ++cnt) {
            data = byteArray[cnt];

            for (int index = 0; index < 8; index++) {
                if ((this.mFileSectorCRC & 0x8000) != 0) {
                    // The mask drops the carry. The else branch needs no mask because bit 15 was
                    // clear, so the shift stays below 0x10000.
                    this.mFileSectorCRC = ((this.mFileSectorCRC << 1) & 0xffff);
                    this.mFileSectorCRC = (this.mFileSectorCRC ^ 0x1021) & 0xffff;
                } else {
                    this.mFileSectorCRC <<= 1;
                }

                if ((data & 0x80) != 0) {
                    // The compound shift narrows back to byte, so bit 7 now holds the next lower
                    // data bit.
                    data <<= 1;
                    this.mFileSectorCRC = this.mFileSectorCRC ^ 1;
                } else {
                    data <<= 1;
                }
            }
        }
        return null;
    }

    /**
     * Check whether the printer is in IPL mode or not.
     *
     * @param printerInfo
     * @return Return true if the printer in IPLmode.
     */
    public boolean checkIsIPLMode(PrinterInformation printerInfo) {
        // Sends ESC [ } and reports IPL mode only when exactly one byte arrives and it equals 21
        // (0x15). waitToRebootPrinter sends the same bytes to enter IPL mode.
        byte[] command = {0x1B, 0x5B, 0x7D};
        byte[] reply = new byte[10];
        long transferRet = 0;

        // The Windows driver interface is never reported as IPL mode.
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return false;
        }

        if (printerInfo.send(command, command.length, 1000) != command.length) {
            return false;
        }
        transferRet = printerInfo.receive(reply, reply.length, 1000);

        return transferRet == 1 && reply[0] == 21;
    }

    /**
     * Check whether the printer is in main firmware mode or not.
     */
    public boolean checkIsMainFWMode(PrinterInformation printerInfo) {
        byte[] request = {0x10, 0x04, 0x01}; // real-time status request (printer status)
        byte[] status;

        // USB reads into a 6-byte reply and other links into 1 byte. Any reply at all counts as
        // main firmware mode; no reply returns false.
        status = printerInfo.interfaceType == PrinterInterface.USB ? new byte[6] : new byte[1];

        // With the Windows driver no status is read, and main firmware mode is assumed.
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return true;
        }

        // Clears earlier received bytes so that leftover data is not taken as the status answer.
        printerInfo.clearReceiveBuffer();
        long res = printerInfo.realTimeTransfer(request, request.length, status, status.length, 1000);

        return res > 0;
    }

    /**
     * Check whether the printer is in an error condition or not.
     */
    public boolean checkIsInErrorCondition(PrinterInformation printerInfo) {
        // Sends ESC v and reports an error only when exactly one byte arrives and it is neither 0
        // nor 1. A send failure, no reply or the Windows driver all return false.
        byte[] command = {0x1B, 0x76};
        byte[] reply = new byte[1];
        long transferRet = 0;

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return false;
        }

        if (printerInfo.send(command, command.length, 1000) != command.length) {
            return false;
        }
        transferRet = printerInfo.receive(reply, reply.length, 1000);

        return transferRet == 1 && reply[0] != 0 && reply[0] != 1;

    }

    /**
     * Get current firmware version on printer.
     *
     * @param printerInfo
     * @param fwType Which firmware type you want to get version.
     * @return Version of Firmware.
     */
    public String getCurrentFWVersion(PrinterInformation printerInfo, FirmwareFileType fwType) {
        byte[] command = {0x10, 0x19, 0x00};
        byte[] reply = new byte[6];
        long transferRet = 0;

        // The third byte selects the firmware to read: IPL, MAIN and TABLE each have their own
        // code, and every other type uses 0x4B.
        command[2] = (byte) (fwType == FirmwareFileType.IPL ? 0x97
                : fwType == FirmwareFileType.MAIN ? 0xA3
                : fwType == FirmwareFileType.TABLE ? 0x9B : 0x4B);

        try {

            // Opens its own connection and treats a non-zero connect result as failure. Every path
            // closes it again except the Windows driver return.
            if (printerInfo.connectToThis(1000) != 0) {
                printerInfo.disconnect();
                return "";
            }

            if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
                return "";
            }

            transferRet = printerInfo.realTimeTransfer(command, 3, reply, reply.length, 1000);
            // A valid reply is exactly 6 bytes; anything else gives an empty string.
            if (transferRet != 6) {
                printerInfo.disconnect();
                return "";
            }

        } catch (Exception ex) {
            printerInfo.disconnect();
            return "";
        }
        printerInfo.disconnect();

        byte[] fwData = new byte[4];
        String version = "";

        try {
            // Bytes 1 to 4 of the reply form the version as four ASCII characters; byte 0 is
            // skipped.
            System.arraycopy(reply, 1, fwData, 0, 4);
            version = "";
        } catch (Exception exception) {
            return "";
        }

        try {
            version = new String(fwData, "US-ASCII");
        } catch (Exception exception) {
            return "";
        }
        return version;
    }

    /**
     * Get sector start index from firmware type.
     */
    private int getSectorStartIndex(FirmwareFileType fileType) {
        // Base flash sector for each firmware type, added to the sector index in the IPL erase and
        // select commands. Any other type, PRINTER_CONFIG included, returns -1.
        if (fileType == FirmwareFileType.IPL) {
            return 32;
        } else if (fileType == FirmwareFileType.MAIN) {
            return 36;
        } else if (fileType == FirmwareFileType.SBCS) {
            return 89;
        } else if (fileType == FirmwareFileType.DBCS) {
            return 100;
        } else if (fileType == FirmwareFileType.TABLE) {
            return 78;
        }
        return -1;
    }

    /**
     * Get message for error code.
     */
    private String getErrorCodeMessage(byte errCode) {
        String ret = "";
        // Codes 1 to 5 come from the second byte of the online verdict. Any other value, including
        // negative bytes, maps to the generic text.
        switch (errCode) {
            case 0x01:
                ret = "Illegal Parameter in Command.";
                break;
            case 0x02:
                ret = "File Size was Mismatch.";
                break;
            case 0x03:
                ret = "Wrong Firmware File.";
                break;
            case 0x04:
                ret = "Fail Writing into Flash memory.";
                break;
            case 0x05:
                ret = "CRC was Mismatch.";
                break;
            default:
                ret = "Unexpected Error";
                break;
        }
        return ret;
    }

    /**
     * Change serial baudrate.
     *
     * @return 0 on success, -1 if the command could not be sent.
     */
    private int changeSerialBaudRate(PrinterInformation printerInfo, boolean reset) {
        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_CHANGE_SERIAL_BAUD_RATE, 8, IJLog.LOG_HINT.FUNC_START,
                String.format("Change serial baud rate. Reset:%b", reset));
        // Only the switch to download speed saves the current rate. A restore sends whatever
        // mOriginalBaudRate holds at that moment.
        if (reset == false) {
            this.mOriginalBaudRate = printerInfo.serialPrinter.baudrate;
        }
        // printerInfo's rate is updated before the command is sent, and it stays changed even if
        // the send fails.
        printerInfo.serialPrinter.baudrate = (reset ? this.mOriginalBaudRate : DOWNLOAD_BAUD_RATE);

        // Rate code for the command: 115200 gives 0, 57600 gives 1, 38400 gives 2, 19200 gives 3,
        // and any other rate gives 4.
        byte baudRate = (byte) (printerInfo.serialPrinter.baudrate == 115200 ? 0
                : (printerInfo.serialPrinter.baudrate == 57600 ? 1
                : (printerInfo.serialPrinter.baudrate == 38400 ? 2
                : (printerInfo.serialPrinter.baudrate == 19200 ? 3 : 4))));

        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_CHANGE_SERIAL_BAUD_RATE, 4, IJLog.LOG_HINT.MSG_INFO,
                String.format("Change serial baud rate to %d bps", printerInfo.serialPrinter.baudrate));
        // The command is 0x1F 0x36 0x11, then the rate code, then 0xFF.
        byte[] command = {0x1F, 0x36, 0x11, baudRate, (byte) 0xFF};
        if (printerInfo.send(command, command.length, 1000) != command.length) {
            this.mLatestErrorMessage = "Can't send Baud Rate Change Command";
            return -1;
        }
        // A restore returns without waiting for the printer.
        if (reset == true) {
            this.writeLog(FunctionNum.FWDOWNLOAD_P1300_CHANGE_SERIAL_BAUD_RATE, 8, IJLog.LOG_HINT.FUNC_END,
                    String.format("Change serial baud rate success"));
            return 0;
        }

        // After the switch to download speed, the printer is reset and polled until it answers.
        // The wait's result is ignored, so 0 is returned either way.
        waitToRebootPrinter(printerInfo, 60000, false);
        this.writeLog(FunctionNum.FWDOWNLOAD_P1300_CHANGE_SERIAL_BAUD_RATE, 8, IJLog.LOG_HINT.FUNC_END,
                String.format("Change serial baud rate success"));
        return 0;
    }

    /**
     * Wait until reboot printer.
     *
     * @return 0 on success, -9 on failure or timeout, -1 on exception.
     */
    private long waitToRebootPrinter(PrinterInformation printerInfo, int timeout, boolean isIPLWait) {

        try {
            // The normal wait sends 0x1D 0xFF as a reset. The IPL wait sends ESC [ }, the same
            // bytes that checkIsIPLMode sends.
            byte[] reset = (isIPLWait == false) ? new byte[]{0x1D, (byte) 0xFF}
            : new byte[]{0x1B, 0x5B, 0x7D};

            if (printerInfo.send(reset, reset.length, 1000) != reset.length) {
                this.mLatestErrorMessage = (isIPLWait == false) ? "Can't Send Reset Command" : "Can't Send Changing IPL Mode Command";
                this.writeLog(FunctionNum.FWDOWNLOAD_P1300_CHANGE_SERIAL_BAUD_RATE, 4, IJLog.LOG_HINT.MSG_INFO,
                        String.format(this.mLatestErrorMessage));
                return -9;
            }

            // In the IPL wait, a one-byte reply of 0x15 is the reply checkIsIPLMode accepts as IPL
            // mode, and it returns 0 at once. Any other byte goes on to the restart wait.
            if (isIPLWait == true) {
                byte[] response = new byte[1];
                int bytesRead = (int) printerInfo.receive(response, response.length, 1000);
                if (bytesRead < 1) {
                    this.mLatestErrorMessage = "Can't Receive Response of Changing IPL Mode Command";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1300_CHANGE_SERIAL_BAUD_RATE, 4, IJLog.LOG_HINT.MSG_INFO,
                            String.format(this.mLatestErrorMessage));
                    return -9;
                }
                if (response[0] == (byte) 0x15) {
                    return 0;
                }
            }

            // Disconnects, then waits 5 s before the first reconnect attempt.
            printerInfo.disconnect();
            Thread.sleep(5000);

            int count;
            // Tries a connect on each attempt with a 1 s pause between attempts, up to timeout /
            // 1000 attempts (60 for 60000). A successful connect is closed again at once.
            for (count = 0; count < timeout / 1000; ++count) {
                if (printerInfo.connectToThis(1000) == 0) {
                    printerInfo.disconnect();
                    break;
                }
                Thread.sleep(1000);
            }
            // A first connect on the final attempt (count 59 for 60000) is reported as a timeout.
            // If no attempt connects, count equals timeout / 1000, this check is skipped, the loop
            // below does not run, and the final timeout return is reached.
            if (count == timeout / 1000 - 1) {
                // Timeout for Reboot Printer
                this.mLatestErrorMessage = "Timeout for Reboot Printer";
                this.writeLog(FunctionNum.FWDOWNLOAD_P1300_CHANGE_SERIAL_BAUD_RATE, 4, IJLog.LOG_HINT.MSG_INFO,
                        String.format(this.mLatestErrorMessage));
                return -9;
            }

            // Counting resumes from the attempt that connected, so both loops share one budget of
            // attempts. Each pass reconnects and runs the mode check that matches the wait type;
            // success returns 0 and leaves the connection open.
            while (count < timeout / 1000) {
                if (printerInfo.connectToThis(1000) != 0) {
                    printerInfo.disconnect();
                } else {
                    if (isIPLWait == false) {
                        if (this.checkIsMainFWMode(printerInfo)) {
                            return 0;
                        }
                    } else if (this.checkIsIPLMode(printerInfo)) {
                        return 0;
                    }

                    Thread.sleep(1000);
                }
                ++count;
            }

            this.mLatestErrorMessage = "Timeout for Reboot Printer";
            this.writeLog(FunctionNum.FWDOWNLOAD_P1300_CHANGE_SERIAL_BAUD_RATE, 4, IJLog.LOG_HINT.MSG_INFO,
                    String.format(this.mLatestErrorMessage));
            return -9;
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Get latest error message.
     */
    public String getLatestErrorMessage() {
        // Stays an empty string until a failure path sets it.
        return this.mLatestErrorMessage;
    }

    /**
     * Write a log to TECJLog instance.
     *
     * @param type 1: error, 2: warning, 4: info, 8: trace.
     */
    private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String str) {
        // The hint reaches only the info and trace calls. Type values other than 1, 2, 4 and 8
        // fall back to info.
        if (this.mTecLog != null) {
            switch (type) {
                case 1:
                    this.mTecLog.logError(funcNum.getValue(), str);
                    break;
                case 2:
                    this.mTecLog.logWarn(funcNum.getValue(), str);
                    break;
                case 4:
                    this.mTecLog.logInfo(hint, funcNum.getValue(), str);
                    break;
                case 8:
                    this.mTecLog.logTrace(hint, funcNum.getValue(), str);
                    break;
                default:
                    this.mTecLog.logInfo(hint, funcNum.getValue(), str);
                    break;
            }
        }
    }
}
