/*
 * Reads a thermal head's per-dot check data from a printer and turns it into resistance values and
 * a count of failing dots. getPaperMode opens its own connection, reads one mode byte and closes
 * it. getFrontThermalDotsInformation is driven by the caller one step per call, from 0 to
 * getPredictedCommunicationSteps(length) - 1, keeping one connection open and filling the caller's
 * buffer. The filled buffer and the paper mode then go to getDotResistanceValues, whose failure
 * count is kept in dotFailures for getDotFailures.
 */
package com.drasavel.support.smartmaintenance.thermalheadanalyzer.printer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.logging.TECJLog;

public class DNP1200Limitation {
    /**
     * Step 1 sends this command first and needs a reply of at least 3 bytes before it sends the
     * next command, which requests the detail data read in later steps.
     */
    private static byte[] EXECUTE_FRONT_HEAD_FAILURE_DET_COMMAND = {0x1f, 0x1a, 0x02, 0};
    private static byte[] EXECUTE_GET_DETAILS_FRONT_HEAD_FAILURE_COMMAND = {0x1f, 0x1a, 0x01, 0};
    private int dotFailures = 0;

    /**
     * Exact buffer length getDotResistanceValues accepts: one status byte plus 640 two-byte
     * readings. The limits and the inclusive index windows below are public and mutable; mode 0
     * checks dots 21..618 and any other mode checks 198..621.
     */
    public int dotFailuresDataReceivedSize = 1281;
    public int maxResistance = 790;
    public int minResistance = 516;
    public int first80mmDotIndex = 21;
    public int last80mmDotIndex = 618;
    public int first58mmDotIndex = 198;
    public int last58mmDotIndex = 621;
    public boolean isSupport2ST = false;

    private static final String MODEL_NUMBER = "P1N";

    private TECJLog mTecLog;
    private String mLatestErrorMessage;

    public DNP1200Limitation(TECJLog pTecLog) {
        mTecLog = pTecLog;
        mLatestErrorMessage = "";
    }

    public String getModelNumber() {
        return MODEL_NUMBER;
    }

    private static final int FIXED_JOB = 3;
    private static final int RECEIVE_PACKET_SIZE = 1024;

    /**
     * Three fixed steps plus one per started 1024-byte packet; for 1281 bytes that is 3 + 1 + 1 =
     * 5, so steps 0 to 4.
     */
    public int getPredictedCommunicationSteps(int pDataLength) {
        return FIXED_JOB + (pDataLength / RECEIVE_PACKET_SIZE) + (((pDataLength % RECEIVE_PACKET_SIZE) == 0) ? 0 : 1);
    }

    /**
     * Returns the reply byte as 0..255, -1 if the send reported no bytes but a reply still
     * arrived, and 0 on a connection or receive failure.
     */
    public int getPaperMode(PrinterInformation pPrinterInformation) {
        mLatestErrorMessage = "";
        long transferRet = 0;
        long initRet = 0;
        byte[] recvBuff = new byte[1];

        //connect to printer device
        try {
            initRet = pPrinterInformation.connectToThis(1000);
            if (initRet != 0) {
                mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", initRet);
                pPrinterInformation.disconnect();
                return 0;
            }
        } catch (Exception ex) {
            mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
            pPrinterInformation.disconnect();
            return 0;
        }

        //1st job
        if (pPrinterInformation.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return 0;
        }
        // Clearing first keeps leftover bytes from being read as the mode reply.
        pPrinterInformation.clearReceiveBuffer();

        byte[] getPaperModeCommand = {31, 18, 50};
        transferRet = pPrinterInformation.send(getPaperModeCommand, getPaperModeCommand.length, 1000);

        //2nd job
        long receiveData = pPrinterInformation.receive(recvBuff, recvBuff.length, 10000);
        if (receiveData <= 0) {
            mLatestErrorMessage = String.format("Cannot receive data from printer.");
            pPrinterInformation.disconnect();
            return 0;
        }

        //3rd job
        pPrinterInformation.disconnect();

        return (transferRet <= 0) ? -1 : recvBuff[0] & 0xff;
    }

    /**
     * Step 0 connects and returns 1. Step 1 runs detection and requests details. Middle steps each
     * read one packet into pReturnedBytes, which must hold pDataLength bytes. The last step
     * disconnects and returns pDataLength. Any failure disconnects, sets the error message and
     * returns 0.
     */
    public long getFrontThermalDotsInformation(PrinterInformation pPrinterInformation, int pDataLength, byte[] pReturnedBytes, int step) {
        mLatestErrorMessage = "";
        long transferRet = 0;
        long initRet = 0;

        if (step == 0) {
            //connect to printer device
            try {
                initRet = pPrinterInformation.connectToThis(1000);
                if (initRet != 0) {
                    mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", initRet);
                    pPrinterInformation.disconnect();
                    return 0;
                }
                return 1;
            } catch (Exception ex) {
                mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
                pPrinterInformation.disconnect();
                return 0;
            }
        } else {
            if (step == 1) {
                //1st job
                if (pPrinterInformation.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
                    return 0;
                }

                try {
                    // An interrupt is swallowed here and only shortens the pause.
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    //ignored
                }
                transferRet = pPrinterInformation.send(EXECUTE_FRONT_HEAD_FAILURE_DET_COMMAND, EXECUTE_FRONT_HEAD_FAILURE_DET_COMMAND.length, 1000);

                byte[] rcveDataTmp = new byte[1024];
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                    //ignored
                }
                //2nd job
                long receiveData = pPrinterInformation.receive(rcveDataTmp, rcveDataTmp.length, 10000);
                if (receiveData < 3) {
                    mLatestErrorMessage = String.format("Execute from head failure detection failed. RetSize:%d", receiveData);
                    pPrinterInformation.disconnect();
                    return 0;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ex) {
                    //ignored
                }
                //3rd job
                transferRet = pPrinterInformation.send(EXECUTE_GET_DETAILS_FRONT_HEAD_FAILURE_COMMAND, EXECUTE_GET_DETAILS_FRONT_HEAD_FAILURE_COMMAND.length, 1000);
                try {
                    // Gives the printer time to prepare the detail data before step 2 reads it.
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                    //ignored
                }
            } else {
                if (step >= getPredictedCommunicationSteps(pDataLength) - 1) {
                    pPrinterInformation.disconnect();
                    transferRet = pDataLength;
                } else {
                    // Packet steps read 1024 bytes, except the last, which reads the remainder, or
                    // 1024 when the length divides evenly. For 1281, step 2 reads 1024 and step 3
                    // reads 257.
                    int ReceiveSize = (step < (getPredictedCommunicationSteps(pDataLength) - 2)) ? RECEIVE_PACKET_SIZE : ((pDataLength % RECEIVE_PACKET_SIZE) == 0) ? RECEIVE_PACKET_SIZE : (pDataLength % RECEIVE_PACKET_SIZE);
                    // Offset of this packet in pReturnedBytes; step 3 writes from 1024 * (3 - 2) =
                    // 1024.
                    int lastJobReceivedSize = RECEIVE_PACKET_SIZE * (step - 2);
                    // Three failed reads per step are tolerated, and successes don't restore them;
                    // the fourth aborts.
                    int RetryTimes = 3;
                    int DataReceiveSize = 0;

                    while (DataReceiveSize < ReceiveSize) {
                        byte[] rcveDataTmp = new byte[ReceiveSize - DataReceiveSize];
                        long receiveData = pPrinterInformation.receive(rcveDataTmp, rcveDataTmp.length, 4000);
                        if (receiveData <= 0) {
                            if (RetryTimes > 0) {
                                --RetryTimes;
                            } else {
                                mLatestErrorMessage = String.format("Cannot receive data from printer.");
                                pPrinterInformation.disconnect();
                                return 0;
                            }
                            continue;
                        }
                        try {
                            // A read may return fewer bytes than asked, so data is appended after
                            // what this step already has. A too-small buffer throws here and is
                            // reported as a receive failure.
                            System.arraycopy(rcveDataTmp, 0, pReturnedBytes, DataReceiveSize + lastJobReceivedSize, (int) receiveData);
                            transferRet = DataReceiveSize += receiveData;
                        } catch (Exception ex) {
                            mLatestErrorMessage = String.format("Cannot receive data from printer.");
                            pPrinterInformation.disconnect();
                            return 0;
                        }
                    }
                }
            }
        }
        return transferRet;
    }

    /**
     * Returns null for mode -1, a null buffer, a wrong length, an unaccepted status byte or any
     * all-zero reading. dotFailures is reset first, so a rejected buffer leaves it at 0.
     */
    public int[] getDotResistanceValues(int paperMode, byte[] pReturnedBytes) {
        dotFailures = 0;
        if (paperMode == (-1)) {
            return null;
        }

        if (pReturnedBytes == null) {
            return null;
        }

        if (pReturnedBytes.length != dotFailuresDataReceivedSize) {
            return null;
        }
        if ((pReturnedBytes[0] != (byte) 0x06) && (pReturnedBytes[0] != (byte) 0x86) && (pReturnedBytes[0] != (byte) 0x15)) {
            return null;
        }

        int[] resistanceValues = new int[(pReturnedBytes.length - 1) / 2];

        //  Size of returned bytes is 1281 bytes.
        //      1st byte is command result.
        //      Remaining 1280(=640*2) bytes are data of head failure detection details
        //
        int dataCount = 0;
        for (int i = 1; i < pReturnedBytes.length; i += 2) {
            if ((pReturnedBytes[i + 1] == 0) && (pReturnedBytes[i] == 0)) {
                return null;
            }

            // Readings are little-endian: bytes 0x00, 0x01 give 256.
            int dacVal = ((pReturnedBytes[i + 1] & 0xff) * 256) + (pReturnedBytes[i] & 0xff);
            // Readings below 37 or above 1008 take fixed values outside the resistance limits, so
            // such dots inside the window count as failures.
            if (dacVal < 37) {
                resistanceValues[dataCount] = 1;
            } else if (dacVal > 1008) {
                resistanceValues[dataCount] = 944042;
            } else {
                // For 256: 3.3 - 0.825 - 0.05 = 2.425, 1475.8 / 2.425 ≈ 608.58, minus 470 ≈
                // 138.58, rounded up to 139.
                resistanceValues[dataCount] = (int) Math.ceil((1475.8 / (3.3 - (dacVal * 0.00322265625) - 0.05)) - 470);
            }

            // A dot fails when its value lies outside minResistance..maxResistance, isn't 65535,
            // and its index is inside the window for the paper mode.
            if ((resistanceValues[dataCount] < minResistance || resistanceValues[dataCount] > maxResistance) && (resistanceValues[dataCount] != 65535)
                    && (dataCount >= ((paperMode == 0) ? first80mmDotIndex : first58mmDotIndex))
                    && (dataCount <= ((paperMode == 0) ? last80mmDotIndex : last58mmDotIndex))) {
                ++dotFailures;
            }
            dataCount++;
        }

        return resistanceValues;
    }

    public int getDotFailures() {
        return dotFailures;
    }
}
