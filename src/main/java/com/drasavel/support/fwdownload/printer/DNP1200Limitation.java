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
 * Special Limitation for DNP1200 Firmware download
 */
public class DNP1200Limitation {
    private final TECJLog mTecLog;

    /**
     * Flag of whether printer is on IPL mode
     */
    private boolean mIsIPLMode = false;

    /**
     * Temporary storage of calculated CRC for a sector
     */
    private int mFileSectorCRC = 0;

    /**
     * Temporary storage of serial baud rate before any changes in download procedure
     */
    private int mOriginalBaudRate = 19200;

    /// Parameter for Firmware Download

    /**
     * Data packet size for a command
     */
    private static final int DATA_PACKET_SIZE = 1024;

    /**
     * Sector Multiplier Value
     * (Sector data count in one Data packet size)
     */
    private static final int ONE_SECTOR_MULTIPLIER = 1;

    /**
     * Holds the latest error message
     */
    private String mLatestErrorMessage;

    /**
     * Serial download baud rate
     */
    private static int DOWNLOAD_BAUD_RATE = 115200;

    /// Parameter for calculating one tiem count in one download

    /**
     * Basic one time count value for online download
     */
    private static int ONE_TIME_COUNT_ONLINE = 9;

    /**
     * Basic one time count value for IPL download
     */
    private static int ONE_TIME_COUNT_IPL = 10;

    /**
     * One time count value for IPL sector data downloading
     */
    private static int ONE_TIME_COUNT_IPL_SECTOR = 4;

    /**
     * Initialize DNP1200Limitation object
     */
    public DNP1200Limitation() {
        this.mLatestErrorMessage = "";
        this.mTecLog = null;
    }

    /**
     * Initialize DNP1200Limitation object with log object
     * @param tecLog TECJLog object instance to output log message
     */
    public DNP1200Limitation(TECJLog tecLog) {
        this.mTecLog = tecLog;
        this.mLatestErrorMessage = "";
    }

    /**
     * Does the input printer and firmware have limitation for it
     * @param isOnlineDownload Online Download mode flag
     * @param fileInfo Firmware File information
     * @return Has Limitation flag
     */
    public boolean isSupport(boolean isOnlineDownload, FirmwareInformation fileInfo) {

        /// Download is support only DNP1200
        if (fileInfo.targetPrinter != PrinterType.DN_PN1200) {
            return false;
        }

        /// Online download is support only other than printer config file
        return ((isOnlineDownload) || (fileInfo.type != FirmwareFileType.PRINTER_CONFIG));
    }

    /**
     * Get one time count value in the input firmware file and download mode
     * @param isOnlineDownload Online Download mode flag
     * @param fileInfo Firmware File information
     * @param printerInfo Printer information to connect to printer
     * @return One time count
     */
    public int getOneTimeCount(boolean isOnlineDownload, FirmwareInformation fileInfo, PrinterInformation printerInfo) {

        // One-time count is the total number of steps the caller drives. Online: 9 fixed steps
        // plus one step per 1024-byte packet, 64 packets per sector (config files always take
        // one). Example: a 3-sector main file gives 9 + 3*64 = 201 steps. IPL: 10 fixed steps plus
        // 68 per sector (erase, select, command header, 64 data packets, CRC), so 3 sectors give
        // 10 + 204 = 214.
        return isOnlineDownload ?
                /*
                 * Return total basic count + sector data count
                 */
                (DNP1200Limitation.ONE_TIME_COUNT_ONLINE
                        /* Sector Data Download */
                        + ((fileInfo.type == FirmwareFileType.PRINTER_CONFIG) ? 1 : fileInfo.sector * ONE_SECTOR_MULTIPLIER * 64)
                ):
                /*
                 * Return total basic count + IPL Sector * (SECTOR ERASE + SECTOR SELECT + DOWNLOAD COMMAND + SECTOR DATA + SECTOR CRC)
                 */
                (DNP1200Limitation.ONE_TIME_COUNT_IPL
                /* Sector Data + Erase + Select + CRC Download */
                + (fileInfo.sector * (64 + DNP1200Limitation.ONE_TIME_COUNT_IPL_SECTOR)
                )
        );
    }

    /**
     * Implements whole download procedure based on the download mode
     * @param isOnlineDownload Online Download mode flag
     * @param fileInfo Firmware File information
     * @param printerInfo Printer information to connect to printer
     * @param step One Time Step
     * @return True if download was done successfully, False if interrupted or occur error.
     */
    public boolean downloadProcedure(boolean isOnlineDownload, FirmwareInformation fileInfo, PrinterInformation printerInfo, int step) {

        return isOnlineDownload ?
                onlineDownloadProcedure(fileInfo, printerInfo, step) :
                iplDownloadProcedure(fileInfo, printerInfo, step);
    }

    /**
     * Implements whole online download procedure
     * @param fileInfo Firmware File information
     * @param printerInfo Printer information to connect to printer
     * @param step One Time Step
     * @return True if download was done successfully, False if interrupted or occur error.
     */
    private boolean onlineDownloadProcedure(FirmwareInformation fileInfo, PrinterInformation printerInfo, int step) {
        // Each call runs exactly one step; the caller must call with step 0, 1, 2, ... in order
        // because state (baud rate, connection) carries across calls. A step number outside every
        // branch does nothing and returns true.
        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Online Download Procedure. Step:%d", step));
        this.mLatestErrorMessage = "";
        try {
            /* Sector Data Download */
            int loopStep = (fileInfo.type == FirmwareFileType.PRINTER_CONFIG) ? (3 + 1) : (3 + (fileInfo.sector * ONE_SECTOR_MULTIPLIER * 64));

            if (step == 0) {
                /// AttachDevice
                printerInfo.connectToThis(1000);
            }
            else if (step == 1) {
                /// Check IPL Mode
                if (!this.checkIsMainFWMode(printerInfo)) {
                    this.mLatestErrorMessage = "Currently, The printer is IPL Mode.\nPlease use the IPL Download to download files";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 2, IJLog.LOG_HINT.MSG_WARN, String.format("Currently, The printer is IPL Mode."));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }
            }
            else if (step == 2) {
                /// Change serial baudrate
                if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Serial interface is used. Printer init baudrate:%d", printerInfo.serialPrinter.baudrate));
                    // The original rate is saved before any change so step loopStep+3 can restore
                    // it. On a non-serial interface it keeps its previous value.
                    this.mOriginalBaudRate = printerInfo.serialPrinter.baudrate;
                    /// Change baud rate to download baudrate
                    if (printerInfo.serialPrinter.baudrate != DNP1200Limitation.DOWNLOAD_BAUD_RATE) {
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Change baud rate to download baud rate %d bps", DNP1200Limitation.DOWNLOAD_BAUD_RATE));
                        if (this.changeSerialBaudRate(printerInfo, false) != 0) {
                            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Change serial baud rate failed."));
                            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                            printerInfo.disconnect();
                            return false;
                        }
                    }
                }
            }
            else if (step == 3) {
                if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
                    /// Send Start firmware upgrade mode command
                    long res = printerInfo.send(new byte[]{0x1B, 0x6C}, 2 , 1000);
                    if (res != 2) {
                        this.mLatestErrorMessage = "Can't Send Start firmware upgrade mode command";
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Can't Send Start firmware upgrade mode command. Actual Send:%d, Expectation:%d", res, 2));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                        printerInfo.disconnect();
                        return false;
                    }
                    Thread.sleep(100);
                }
                /// Send Firmware Command Header
                byte binType = (byte)fileInfo.type.getValue();
                int binSize = (int)fileInfo.size;
                byte[] command = new byte[]{0x1B, 0x5B, 0x7C, binType, 0, 0, 0, 0};
                command[4] = (byte)(binSize % 0x100); binSize /= 0x100;
                command[5] = (byte)(binSize % 0x100); binSize /= 0x100;
                command[6] = (byte)(binSize % 0x100); binSize /= 0x100;
                command[7] = (byte)(binSize % 0x100);
                long res = printerInfo.send(command, command.length, 1000);
                if (res != command.length) {
                    this.mLatestErrorMessage = "Can't Send Firmware Command Header";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Can't Send Firmware Command Header. Actual Send:%d, Expectation:%d", res, command.length));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }
                Thread.sleep(5);
            }
            else if (3 < step && step <= loopStep) {
                /// Send Sector Data
                byte[] sendData = null;
                if (fileInfo.fileDataArray == null) {
                    /// Copy Sector Data into the Buffer
                    sendData = (fileInfo.type == FirmwareFileType.PRINTER_CONFIG) ? CommonFunction.readAllBytesFromFile(fileInfo.filePath) :
                            CommonFunction.readAllBytesFromFile(fileInfo.filePath, (step - 4) * DNP1200Limitation.DATA_PACKET_SIZE, DNP1200Limitation.DATA_PACKET_SIZE);
                }else{
                    sendData = (fileInfo.type == FirmwareFileType.PRINTER_CONFIG) ? fileInfo.fileDataArray :
                            CommonFunction.getBytesFromArray(fileInfo.fileDataArray, (step - 4) * DNP1200Limitation.DATA_PACKET_SIZE, DNP1200Limitation.DATA_PACKET_SIZE);;
                }

                if(sendData == null){
                    this.mLatestErrorMessage = "Can't Read the Binary File";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Can't Read the Binary File"));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }

                // On a Windows driver the download fails before any sector data is sent.
                if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
                    /// Windows printer driver is not supported
                    this.mLatestErrorMessage = "Windows printer driver is not supported";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Windows printer driver is not supported"));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }

                //Send the sector data
                long res =  printerInfo.send(sendData, sendData.length, 10000);
                if (res != sendData.length) {
                    this.mLatestErrorMessage = "Can't Send a part of Firmware Sector Data";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Can't Send a part of Firmware Sector Data. Actual Send:%d, Expectation:%d", res, sendData.length));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }
                Thread.sleep(5);
            }
            else if (step == loopStep + 1) {
                
                if (printerInfo.interfaceType == PrinterInterface.USB) {
                }
            }
            else if (step == loopStep + 2) {
                /// Wait to Receive Response. Because printer FW upgrading
                Thread.sleep(1000);
                byte[] response = new byte[16];
                if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
                    /// Not Supported
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Windows driver is not supported"));
                    return false;
                }

                byte[] responseTmp = new byte[16];
                if (printerInfo.interfaceType == PrinterInterface.ETHERNET) {
                    // Ethernet reads the whole reply in one receive with a 60 s timeout; at least
                    // 2 bytes are required.
                    long recieveSize = printerInfo.receive(response, response.length, 60000);
                    ///Check Parameter
                    if (recieveSize < 2) { ///< Receives 2 or more Bytes, Command[0] Response Code, Response[1] Error information
                        this.mLatestErrorMessage = "Timeout while retrieving data.";
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Timeout while retrieving data. ReceiveSize:%d", recieveSize));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                        printerInfo.disconnect();
                        return false;
                    }
                }
                else {
                    // Serial and USB replies may arrive in fragments, so they are accumulated into
                    // response. The loop ends on a 2-byte error reply (first byte not 0x06) or a
                    // 3-byte ACK reply, or after 20 (serial) / 10 (USB) reads of up to 10 s each.
                    // If nothing arrives, response stays all zero and fails the 0x06 check below.
                    int maxcount = 0;
                    if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
                        maxcount = 20;
                    }
                    else {
                        /// USB
                        maxcount = 10;
                    }
                    int index = 0;
                    for (int count = 0; count < maxcount; count++) {
                        long recieveSize = printerInfo.receive(responseTmp, responseTmp.length, 10000);
                        if (0 < recieveSize) {
                            // More than 16 bytes in total would overflow response and throw, which
                            // is caught below as a download error.
                            System.arraycopy(responseTmp, 0, response, index, (int)recieveSize);
                            index += recieveSize;
                            responseTmp = new byte[16];
                        }
                        if ((index == 2 && response[0] != 0x06) || (index == 3)) {
                            break;
                        }
                    }
                }

                /// Check Parameter
                if (response[0] != 0x06) { //< Command[0] Response Code, Response[1] Error information
                    this.mLatestErrorMessage = String.format("Printer Returns Error (0x%02X)\nError: %s", response[1] & 0xFF , this.getErrorCodeMessage(response[1]));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Printer Returns Error (0x%02X)\nError: %s" ,response[1] & 0xFF, this.getErrorCodeMessage( response[1])));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }
                // The reply carries the file CRC with crc2 in byte 1 and crc1 in byte 2; both must
                // match the values in fileInfo.
                if (response[2] != (byte)fileInfo.crc1 || response[1] != (byte)fileInfo.crc2) {
                    this.mLatestErrorMessage = String.format("CRC Error. FileCRC[%02X][%02X]. ReceivedCRC[%02X][%02X].", fileInfo.crc1 & 0xFF, fileInfo.crc2 & 0xFF, response[2] & 0xFF, response[1] & 0xFF);
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("CRC Error. FileCRC[%02X][%02X]. ReceivedCRC[%02X][%02X].",fileInfo.crc1 & 0xFF, fileInfo.crc2 & 0xFF, response[2] & 0xFF, response[1] & 0xFF));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }
            }
            else if (step == loopStep + 3) {
                /// Change back serial baudrate
                if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
                    // The baud rate is only restored if step 2 actually changed it;
                    // mOriginalBaudRate equals the download rate otherwise.
                    if ((mOriginalBaudRate != DNP1200Limitation.DOWNLOAD_BAUD_RATE)) {
                        if (this.changeSerialBaudRate(printerInfo, true) != 0) {
                            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Change back serial baud rate failed."));
                            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
                            printerInfo.disconnect();
                            return false;
                        }
                    }
                }
            }
            else if (step == loopStep + 4) {
                // Resets the printer and waits up to 60 s for it to come back in main firmware
                // mode. Its return code is not checked, so a timeout here does not fail the
                // download.
                this.waitToRebootPrinter(printerInfo, 60000, false);
            }
            else if (step == loopStep + 5) {
                /// DetachDevice
                printerInfo.disconnect();
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            // Any exception in a step, including I/O and interruption of the sleeps, ends the
            // download with the connection closed and the message recorded.
            this.mLatestErrorMessage = "Download error : " + e.getMessage();
            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Download error : " + e.getMessage()));
            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Failed"));
            printerInfo.disconnect();
            return false;
        }
        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_ONLINE_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Online Download Procedure exit."));
        return true;
    }

    /**
     * Implements whole IPL download procedure
     * @param fileInfo Firmware File information
     * @param printerInfo Printer information to connect to printer
     * @param step One Time Step
     * @return True if download was done successfully, False if interrupted or occur error.
     */
    private boolean iplDownloadProcedure(FirmwareInformation fileInfo, PrinterInformation printerInfo, int step) {
        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("IPL Download Procedure. Step:%d", step));

        /// Before Steps Count
        int beforeStep = 4;

        /// One Sector Loop Step Count
        int sectorLoopCount = DNP1200Limitation.ONE_TIME_COUNT_IPL_SECTOR + 64;

        /// Mod One Sector Loop Step Count
        int sectorStep = (step - beforeStep) % sectorLoopCount;

        /// One Sector Loop Index
        int sectorIndex = ((step - beforeStep) / sectorLoopCount);

        /// IPL Sector erase and write starts after 4th step.
        int minSectorStep = beforeStep;

        /// IPL Sector erase and write ends before this step.
        int maxSectorStep = (minSectorStep + fileInfo.sector * sectorLoopCount);

        try {
            /// AttachDevice
            if (step == 0) {
                printerInfo.connectToThis(1000);
                // Reset here so state from a previous run cannot skip the IPL switch in step 2.
                this.mIsIPLMode = false;
                if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
                    this.mOriginalBaudRate = printerInfo.serialPrinter.baudrate;
                }
            }
            /// Check IPL Mode
            else if (step == 1) {
                if (!this.checkIsMainFWMode(printerInfo)) {
                    // A printer that does not answer as main firmware is taken to be in IPL mode
                    // already, and no baud change is done then.
                    this.mIsIPLMode = true;
                }
                else {
                    /// Change serial baudrate
                    if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
                        if (printerInfo.serialPrinter.baudrate != DNP1200Limitation.DOWNLOAD_BAUD_RATE) {
                            if (this.changeSerialBaudRate(printerInfo, false) != 0) {
                                this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Failed to change serial baud rate"));
                                this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                                printerInfo.disconnect();
                                return false;
                            }
                        }
                    }
                }
                this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Is Printer In IPL mode: %b", this.mIsIPLMode));
            }
            else if (step == 2) {
                if (!this.mIsIPLMode) {
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Change printer to IPL mode"));
                    // Sends the IPL-mode command and waits for the printer to reboot into IPL. Its
                    // result is not checked; a failure shows up in later steps.
                    this.waitToRebootPrinter(printerInfo, 60000, true);
                }
            }
            /// Download Sector Loop Start From here
            /// Get Sector Size
            else if (step == 3) {
                byte[] response = new byte[4];
                if(this.communicateWithPrinter(printerInfo, new byte[]{0x1D, 0x01}, response, 10000) < 2) {
                    this.mLatestErrorMessage = "Can't Get Sector Size from Printer";
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Can't Get Sector Size from Printer"));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                    return false;
                }
                
                // Check if there are more sectors in file than the printer FW can store
                if (response[0] != 0x06 || response[1] < fileInfo.sector) {
                    this.mLatestErrorMessage = "Firmware File is too much Sector Count " + String.format("[%02X][%02X][%02X][%02X]", response[0] & 0xFF, response[1] & 0xFF, response[2] & 0xFF, response[3] & 0xFF);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, "Firmware File is too much Sector Count " + String.format("[%02X][%02X][%02X][%02X]", response[0] & 0xFF, response[1] & 0xFF, response[2] & 0xFF, response[3] & 0xFF));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                    return false;
                }
            }
            /// Sector Erase
            else if (minSectorStep <= step && step <= (maxSectorStep - 1) && sectorStep == 0) {
                byte[] response = new byte[4];
                // The flash sector number is the file type's start sector plus the index within
                // the file. Example: MAIN sector 2 is flash sector 38. For types not mapped by
                // getSectorStartIndex the start is -1, so index 0 becomes 0xFF.
                if (this.communicateWithPrinter(printerInfo, new byte[]{0x1D, 0x10, (byte)(sectorIndex + getSectorStartIndex(fileInfo.type))}, response, 10000) < 1) {
                    this.mLatestErrorMessage = "Erase Selected Flash Sector Error. Sector = " + String.valueOf(sectorIndex);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Erase Selected Flash Sector Error. Sector = %d", sectorIndex));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                    return false;
                }
                if (response[0] != 0x06) {
                    this.mLatestErrorMessage = "Printer Can't erase Selected Flash Sector Error. Sector=" + String.valueOf(sectorIndex) +
                            String.format("[%02X][%02X][%02X][%02X]", response[0] & 0xFF, response[1] & 0xFF, response[2] & 0xFF, response[3] & 0xFF);
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                    printerInfo.disconnect();
                    return false;
                }
            }
            /// Sector Select
            else if (minSectorStep <= step && step <= (maxSectorStep - 1) && sectorStep == 1) {
                byte[] response = new byte[4];
                if (this.communicateWithPrinter(printerInfo, new byte[]{0x1D, 0x02, (byte)(sectorIndex + getSectorStartIndex(fileInfo.type))}, response, 10000) < 1) {
                    this.mLatestErrorMessage = "Select Flash Memory Sector Error. Sector=" + String.valueOf(sectorIndex);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                    return false;
                }
                if (response[0] != 0x06) {
                    this.mLatestErrorMessage = "Printer Can't select Flash Sector Error. Sector=" + String.valueOf(sectorIndex) +
                            String.format("[%02X][%02X][%02X][%02X]", response[0] & 0xFF, response[1] & 0xFF, response[2] & 0xFF, response[3] & 0xFF);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                    return false;
                }
            }
            /// Sector Download : Download Command
            else if (minSectorStep <= step && step <= (maxSectorStep - 1) && sectorStep == 2) {
                // Sector CRC accumulation starts fresh here, before the first data packet of the
                // sector. Every one of the sector's 64 packets must pass through
                // calculateSectorCRC before the CRC step reads it.
                this.mFileSectorCRC = 0;
                if (printerInfo.send(new byte[]{0x1D, 0x11, 0, 0, 0, 0}, 6, 1000) != 6) {
                    this.mLatestErrorMessage = "Can't send download command header. Sector=" + String.valueOf(sectorIndex);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                    return false;
                }
            }
            /// Sector Download : Download Data
            else if (minSectorStep <= step && step <= (maxSectorStep - 1) && (3 <= sectorStep && sectorStep <= (sectorLoopCount - 2))) {
                // File offset of this packet: (sectorIndex * 64 + packet) * 1024. Example: sector
                // 1, sectorStep 3 gives (64 + 0) * 1024 = 65536.
                int index = ((sectorIndex * 64) + (sectorStep - 3 )) * DNP1200Limitation.DATA_PACKET_SIZE;
                byte[] fileData = null;
                if (fileInfo.fileDataArray == null) {
                    fileData = CommonFunction.readAllBytesFromFile(fileInfo.filePath, index, DNP1200Limitation.DATA_PACKET_SIZE);
                }else{
                    fileData = CommonFunction.getBytesFromArray(fileInfo.fileDataArray, index, DNP1200Limitation.DATA_PACKET_SIZE);
                }

                // Always sends 1024 bytes; fileData must be at least that long, otherwise the send
                // length does not match the buffer.
                if (printerInfo.send(fileData, DNP1200Limitation.DATA_PACKET_SIZE, 10000) != DNP1200Limitation.DATA_PACKET_SIZE) {
                    this.mLatestErrorMessage = String.format("Can't send download command. Index=%d, Sector=%d", index, sectorIndex);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                    return false;
                }
                
                /// Calculate Sector CRC
                this.calculateSectorCRC(fileData);

                /// Last data packet of the sector: wait for the printer's response
                if (sectorStep == (sectorLoopCount - 2)) {
                    Thread.sleep(1000);
                    byte[] response = new byte[4];
                    if (printerInfo.receive(response, response.length, 10000) < 1) {
                        this.mLatestErrorMessage = "Can't receive download to active flash sector. Sector=" + String.valueOf(sectorIndex);
                        printerInfo.disconnect();
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format(this.mLatestErrorMessage));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                        return false;
                    }

                    if (response[0] != 0x06) {
                        this.mLatestErrorMessage = "Printer Can't download to active flash sector. Sector=" + String.valueOf(sectorIndex) +
                                String.format("[%02X][%02X][%02X][%02X]", response[0] & 0xFF, response[1] & 0xFF, response[2] & 0xFF, response[3] & 0xFF);
                        printerInfo.disconnect();
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format(this.mLatestErrorMessage));
                        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                        return false;
                    }
                    Thread.sleep(1000);
                }
            }
            /// Sector Download : Sector CRC
            else if (minSectorStep <= step && step <= (maxSectorStep - 1) && sectorStep == (sectorLoopCount - 1)) {
                byte[] response = new byte[4];
                // The send result of the CRC request is not checked; a failed send surfaces as a
                // missing ACK below.
                printerInfo.send(new byte[]{0x1D, 0x06}, 2, 1000);
                Thread.sleep(1000);
                byte[] responseTmp = new byte[16];
                int index = 0;
                // Collects the reply in fragments for up to 60 reads of 1 s; same end rule as the
                // online response: a 2-byte error reply or 3 bytes total.
                for (int count = 0; count < 60; count++) {
                    long recieveSize = printerInfo.receive(responseTmp, responseTmp.length, 1000);
                    if (0 < recieveSize) {
                        System.arraycopy(responseTmp, 0, response, index, (int)recieveSize);
                        index += recieveSize;
                        responseTmp = new byte[16];
                    }
                    if ((index == 2 && response[0] != 0x06) || (index == 3)) {
                        break;
                    }
                }

                if (response[0] != 0x06) {
                    this.mLatestErrorMessage = String.format("Printer Can't receive Sector CRC[%02X]. Sector=%d", response[0] & 0xFF, sectorIndex);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                    return false;
                }

                /// Get Sector CRC
                byte[] fileCRC = this.calculateSectorCRC(null);

                /// Check CRC
                if (response[1] != fileCRC[1] || response[2] != fileCRC[0]) {
                    this.mLatestErrorMessage = String.format("CRC Error. Sector%d CalculatedCRC[%02X][%02X]. ReceivedCRC[%02X][%02X]", sectorIndex, fileCRC[0] & 0xFF, fileCRC[1] & 0xFF, response[2] & 0xFF, response[1] & 0xFF);
                    printerInfo.disconnect();
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format(this.mLatestErrorMessage));
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                    return false;
                }
            }
            else if (step == maxSectorStep) {
                // After the last sector, reset the printer and wait for main firmware mode. The
                // result is not checked.
                this.waitToRebootPrinter(printerInfo, 60000, false);
            }
            else if (step == (maxSectorStep + 1)) {
                if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
                    // mOriginalBaudRate is recorded at step 0 and updated by changeSerialBaudRate
                    // when step 1 changes the rate.
                    if ((mOriginalBaudRate != DNP1200Limitation.DOWNLOAD_BAUD_RATE)) {
                        if (this.changeSerialBaudRate(printerInfo, true) != 0) {
                            printerInfo.disconnect();
                            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format("Change back serial baud rate failed"));
                            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
                            return false;
                        }
                        // After the baud restore the printer is reset again so the restored rate
                        // takes effect.
                        this.waitToRebootPrinter(printerInfo, 60000, false);
                    }
                }
            }
            else if (step == (maxSectorStep + 2)) {
                /// Disconnect Device
                printerInfo.disconnect();
                Thread.sleep(1000);
            }
        }
        catch (Exception e) {
            this.mLatestErrorMessage = "Download error : " + e.getMessage();
            printerInfo.disconnect();
            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 1, IJLog.LOG_HINT.MSG_ERROR, String.format(this.mLatestErrorMessage));
            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Failed"));
            return false;
        }
        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_IPL_DOWNLOAD, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("IPL Download Exit"));
        return true;
    }

    /**
     * Send data to printer and receive response
     * @param printerInfo Printer information to connect printer
     * @param send Data to send
     * @param receive Buffer to write response data
     * @param timeout Timeout value[ms]
     * @return Receive data size. -1 if sending failed
     */
    private int communicateWithPrinter(PrinterInformation printerInfo, byte[] send, byte[] receive, int timeout) {
        // Returns -1 on a short send so callers' "< 1" or "< 2" checks also catch send failures.
        if (printerInfo.send(send, send.length, timeout) != send.length) {
            return -1;
        }
        try {
            // A 500 ms pause before reading lets the printer prepare its reply; an interruption of
            // the pause is ignored.
            Thread.sleep(500);
        }catch (Exception e){}

        return (int)printerInfo.receive(receive, receive.length, timeout);
    }

    /**
     * Calculate CRC for a sector of file
     * If provide byteArray, CRC for the byteArray will be calculated.
     * If provide NULL for byteArray, a calculated CRC and reset Temporary CRC value to zero will be returned.
     * @param byteArray byte array data to calculate CRC
     * @return if byteArray is null, CRC bytes in little-endian order. if byteArray is not null, NULL is returned.
     */
    private byte[] calculateSectorCRC(byte[] byteArray) {

        if (byteArray == null) {

            // Returns the 16-bit CRC in a 4-byte little-endian array: index 0 is the low byte,
            // index 1 the high byte, and 2 and 3 are zero. The accumulator is cleared afterwards,
            // so a second read returns zero.
            byte[] crca = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(this.mFileSectorCRC).array();
            this.mFileSectorCRC = 0;
            return crca;
        }

        byte data = 0;

        for (int cnt = 0; cnt < byteArray.length; cnt++) {
            data = byteArray[cnt];
            for (int index = 0; index < 8; index++) {
                // Bitwise CRC-16 with polynomial 0x1021, starting value 0. Each data bit is
                // shifted into the low bit of the register after the polynomial step, MSB first.
                // The mask keeps the register within 16 bits.
                if ((this.mFileSectorCRC & 0x8000) != 0) {
                    this.mFileSectorCRC <<= 1;
                    this.mFileSectorCRC &= 0xFFFF;
                    this.mFileSectorCRC ^= 0x1021;
                    this.mFileSectorCRC &= 0xFFFF;
                }
                else {
                    this.mFileSectorCRC <<= 1;
                }

                // data is a byte, so bit 7 is tested with 0x80 and the shift only moves the next
                // bit into that position.
                if ((data & 0x80) != 0) {
                    data <<= 1;
                    this.mFileSectorCRC ^= 0x01;
                }
                else {
                    data  <<= 1;
                }
            }
        }
        return null;
    }

    /**
     * Is target printer is IPL Mode
     * @param printerInfo Printer information to connect printer
     * @return True is IPL Mode
     */
    public boolean checkIsIPLMode(PrinterInformation printerInfo) {
        byte[] command = {0x1B, 0x5B, 0x7D};
        byte[] reply = new byte[10];
        long transferRet = 0;

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            /// Not Supported
            return false;
        }

        /// Send IPL Mode Check Command
        if (printerInfo.send(command, 3, 1000) != command.length) {
            return false;
        }

        /// Receive Response
        transferRet = printerInfo.receive(reply, reply.length, 1000);
        // Only a single-byte 0x15 reply counts as IPL mode; any other length or value is treated
        // as not IPL.
        return transferRet == 1 && reply[0] == 0x15;
    }

    /**
     * Is target printer is firmware mode (Non-IPL Mode)
     * @param printerInfo Printer information to connect printer
     * @return True is Firmware Mode
     */
    public boolean checkIsMainFWMode(PrinterInformation printerInfo) {
        byte[] request = {0x10, 0x04, (byte)1};
        // USB status replies use a 6-byte buffer, other interfaces 1 byte.
        byte[] status = (printerInfo.interfaceType == PrinterInterface.USB) ? new byte[6] : new byte[1];

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            /// Always return true if target printer is driver version
            return true;
        }

        /// Clear Buffer
        printerInfo.clearReceiveBuffer();

        /// Send Request
        long res = printerInfo.realTimeTransfer(request, request.length, status, status.length, 1000);

        // Any non-empty real-time status reply is taken as main firmware mode; no reply means the
        // printer is in IPL mode or not responding.
        return res > 0;
    }

    /**
     * Is printer is in error condition
     * @param printerInfo Printer information to connect printer
     * @return True is in error condition
     */
    public boolean checkIsInErrorCondition(PrinterInformation printerInfo) {
        byte[] command = {0x1B, 0x76};
        byte[] reply = new byte[1];
        long transferRet = 0;

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            /// Not Supported
            return false;
        }

        /// Send Status Command
        if (printerInfo.send(command, 2, 1000) != command.length) {
            return false;
        }

        /// Receive Response
        transferRet = printerInfo.receive(reply, reply.length, 1000);

        // Status bytes 0x00 and 0x01 mean no error; a missing or multi-byte reply also returns
        // false.
        return transferRet == 1 && reply[0] != 0x00 && reply[0] != 0x01;
    }

    /**
     * Get current printer's firmware version
     * This method return an empty string when read actual version error or
     * current model is printer driver of DNP1200.
     * @param printerInfo Printer information to connect printer
     * @param fwType Get IPL , MAIN , Table or Device Info mode version.
     * @return Current Firmware version on Printer.
     */
    public String getCurrentFWVersion(PrinterInformation printerInfo, FirmwareFileType fwType) {
        byte[] command = {0x10, 0x19, 0x00};

        // The last command byte selects which version is read. Any type other than IPL, MAIN or
        // TABLE uses the device info selector.
        command[2] = (byte)((fwType == FirmwareFileType.IPL) ? 0x97 : ((fwType == FirmwareFileType.MAIN) ? 0xA3 : (fwType == FirmwareFileType.TABLE) ? 0x9B : 0x4B));

        byte[] reply = new byte[6];
        long transferRet = 0;

        try {
            // Opens its own connection and always closes it before returning, so it must not be
            // called while a download holds the connection.
            if (printerInfo.connectToThis(1000) != 0) {
                printerInfo.disconnect();
                return "";
            }

            if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
                /// Not Supported
                return "";
            }

            /// Send Version Request Command
            transferRet = printerInfo.realTimeTransfer(command, 3, reply, reply.length, 1000);
            // Only a full 6-byte reply is accepted. Bytes 1..4 are the version text; byte 0 is
            // skipped.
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

        /// Get FW Version
        try {
            System.arraycopy(reply, 1, fwData, 0, 4);
        } catch (Exception ex) {
            return "";
        }

        /// Convert FW Version to String : ASCII
        try {
            version = new String(fwData, "US-ASCII");
        } catch (Exception ex) {
            return "";
        }

        return version;
    }

    /**
     * Get sector number to download files and perform a write-in operation to the appropriate memory location by file type.
     * @param fileType Firmware File Type in enum type
     * @return Sector Number it matches the kind of firmware file.
     */
    private int getSectorStartIndex(FirmwareFileType fileType) {

        // Start flash sector for each file type. Types not listed return -1.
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
        /// Correspondence not found
        return -1;
    }

    /**
     * Return error code defined message
     * @param errCode Error code returned from the printer
     * @return Error message string
     */
    private String getErrorCodeMessage(byte errCode) {

        switch (errCode) {
            case 0x01:
                return "Illegal Parameter in Command.";
            case 0x02:
                return "File Size was Mismatch.";
            case 0x03:
                return "Wrong Firmware File.";
            case 0x04:
                return "Fail Writing into Flash memory.";
            case 0x05:
                return "CRC was Mismatch.";
            default:
                return "Unexpected Error";
        }
    }

    /**
     * Change serial baud rate
     * @param printerInfo Printer information to connect printer
     * @param reset if true, set originalBaudRate. if false, change baud rate to Serial Download.
     * @return 0 if successful
     */
    private int changeSerialBaudRate(PrinterInformation printerInfo, boolean reset) {
        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_CHANGE_SERIAL_BAUD_RATE, 8, IJLog.LOG_HINT.FUNC_START, String.format("Change serial baud rate. Reset:%b", reset));

        // The current rate is saved only when switching to the download rate, so a reset restores
        // the rate in use before the switch.
        if (!reset) {
            this.mOriginalBaudRate = printerInfo.serialPrinter.baudrate;
        }
        /// Change buad rate
        printerInfo.serialPrinter.baudrate = reset ? mOriginalBaudRate : DNP1200Limitation.DOWNLOAD_BAUD_RATE;

        // Rate codes sent to the printer: 115200=0, 57600=1, 38400=2, 19200=3; any other rate is
        // sent as 4.
        byte baudRate = (printerInfo.serialPrinter.baudrate == 115200) ? (byte)0 : ((printerInfo.serialPrinter.baudrate == 57600)) ? (byte)1 : ((printerInfo.serialPrinter.baudrate == 38400) ?
                (byte)2 : (printerInfo.serialPrinter.baudrate == 19200) ? (byte)3 : (byte)4);

        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_CHANGE_SERIAL_BAUD_RATE, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Change serial baud rate to %d bps", printerInfo.serialPrinter.baudrate));

        byte[] command = {0x1F, 0x36, 0x11, baudRate, (byte)0xFF};
        if (printerInfo.send(command, 5, 1000) != 5) {
            this.mLatestErrorMessage = "Can't send Baud Rate Change Command";
            return -1;
        }

        // Restoring the rate returns right after the command. Switching to the download rate also
        // resets the printer and waits for it, and the result of that wait is ignored, so this
        // still returns 0.
        if (reset) {
            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_CHANGE_SERIAL_BAUD_RATE, 8, IJLog.LOG_HINT.FUNC_END, String.format("Change serial baud rate success"));
            return 0;
        }
        this.waitToRebootPrinter(printerInfo, 60000, false);
        this.writeLog(FunctionNum.FWDOWNLOAD_P1200_CHANGE_SERIAL_BAUD_RATE, 8, IJLog.LOG_HINT.FUNC_END, String.format("Change serial baud rate success"));
        return 0;
    }

    /**
     * Wait to reboot printer
     * @param printerInfo Printer information to connect printer
     * @param timeout Timeout value
     * @param isIPLWait if true, this method wait to change IPL mode.
     * @return 0 if successful
     */
    private long waitToRebootPrinter(PrinterInformation printerInfo, int timeout, boolean isIPLWait) {
        try {
            // Without IPL wait, sends the reset command; with IPL wait, sends the same command
            // checkIsIPLMode uses.
            byte[] reset = !isIPLWait ? new byte[]{0x1D, (byte) 0xFF} : new byte[]{0x1B, 0x5B, 0x7D};
            if (printerInfo.send(reset, reset.length, 1000) != reset.length) {
                this.mLatestErrorMessage = isIPLWait ? "Can't Send Changing IPL Mode Command" : "Can't Send Reset Command";
                this.writeLog(FunctionNum.FWDOWNLOAD_P1200_CHANGE_SERIAL_BAUD_RATE, 4, IJLog.LOG_HINT.MSG_INFO, String.format(this.mLatestErrorMessage));
                return -9;
            }
            /// Change to IPL mode
            if (isIPLWait) {
                byte[] reply = new byte[1];
                if (printerInfo.receive(reply, reply.length, 1000) < 1) {
                    this.mLatestErrorMessage = "Can't Receive Response of Changing IPL Mode Command";
                    this.writeLog(FunctionNum.FWDOWNLOAD_P1200_CHANGE_SERIAL_BAUD_RATE, 4, IJLog.LOG_HINT.MSG_INFO, String.format(this.mLatestErrorMessage));
                    return -9;
                }
                // A 0x15 reply means the printer is already in IPL mode, so no reboot wait is
                // needed.
                if (reply[0] == 0x15) {
                    return 0;
                }
            }

            printerInfo.disconnect();

            // A fixed 5 s wait lets the printer go down before the reconnect attempts start.
            Thread.sleep(5000);

            int count = 0;
            // The timeout is in milliseconds and is used as a count of about 1 s attempts: 60000
            // gives up to 60 tries shared by both loops. The probe connection is closed again
            // right after it succeeds.
            for (count = 0; count < timeout / 1000; count++) {
                /// Retry until the printer accepts a connection again
                if (printerInfo.connectToThis(1000) == 0) {
                    printerInfo.disconnect();
                    break;
                }
                Thread.sleep(1000);
            }
            // Timeout is reported only when the loop broke at the last index; running through all
            // attempts without a connection leaves count equal to timeout/1000 and falls through
            // to the second loop, which then does nothing.
            if (count == ((timeout / 1000) - 1)) {
                this.mLatestErrorMessage = "Timeout for Reboot Printer";
                this.writeLog(FunctionNum.FWDOWNLOAD_P1200_CHANGE_SERIAL_BAUD_RATE, 4, IJLog.LOG_HINT.MSG_INFO, String.format(this.mLatestErrorMessage));
                return -9;
            }
            // Continues from the first loop's count, so both phases together stay within the same
            // attempt budget. On success the connection opened here is left open for the caller.
            for (; count < timeout / 1000; count++) {
                if (printerInfo.connectToThis(1000) != 0) {
                    printerInfo.disconnect();
                    continue;
                }
                /// IPL mode check
                if (isIPLWait) {
                    if (this.checkIsIPLMode(printerInfo)) {
                        return 0;
                    }
                }
                /// Main FW mode check
                else if (this.checkIsMainFWMode(printerInfo)) {
                    return 0;
                }
                Thread.sleep(1000);
            }

            this.mLatestErrorMessage = "Timeout for Reboot Printer";
            this.writeLog(FunctionNum.FWDOWNLOAD_P1200_CHANGE_SERIAL_BAUD_RATE, 4, IJLog.LOG_HINT.MSG_INFO, String.format(this.mLatestErrorMessage));
            return -9;
        }
        catch (Exception e) {
            // Any exception, including interruption of the waits, returns -1 without setting an
            // error message.
            return -1;
        }
    }

    /**
     * Get latest error message
     * @return Latest error message
     */
    public String getLatestErrorMessage() {
        return this.mLatestErrorMessage;
    }

    /**
     * Write message to Log class
     * @param funcNum Class name and Function name which calls this method
     * @param level Output log level
     * @param hint Hint for output log
     * @param message Message to output
     */
    private void writeLog(FunctionNum funcNum, int level, IJLog.LOG_HINT hint, String message) {
        // Without a log object all logging is skipped. Level 1 is error, 2 warning, 4 info, 8
        // trace; any other level logs as info.
        if(mTecLog != null){
            switch(level){
                case 1:
                    mTecLog.logError(funcNum.getValue(), message);
                    break;
                case 2:
                    mTecLog.logWarn(funcNum.getValue(), message);
                    break;
                case 4:
                    mTecLog.logInfo(hint, funcNum.getValue(), message);
                    break;
                case 8:
                    mTecLog.logTrace(hint, funcNum.getValue(), message);
                    break;
                default:
                    mTecLog.logInfo(hint, funcNum.getValue(), message);
                    break;
            }
        }
    }
}
