/*
 * Applies one printer model's rules to its configuration settings: which categories exist, which
 * settings are shown or can be skipped given other settings' values, how some values are
 * rewritten, and how eco settings become an EcoFunctionSetting. It also sends a command buffer as
 * numbered steps (connect, 1024-byte chunks, disconnect), reads the paper mode and the stored logo
 * key codes over the printer connection, and builds a sample receipt command from a bundled
 * resource. The public methods that talk to the printer clear mLatestErrorMessage on entry and set
 * it on some failures, and getLatestErrorMessage returns the last value. writeLog writes only when
 * a log was passed to the constructor.
 */
package com.drasavel.support.printerconfiguration.printer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.printerconfiguration.EcoFunctionSetting;
import com.drasavel.support.printerconfiguration.PrinterSetting;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Specific limitation for DNP1300
 */
public class DNP1300Limitation {

    /**
     * File name appended to a fixed folder by getXMLConfigPath to form a class-path-style relative
     * path.
     */
    private final static String CONFIG_XML_NAME = "PrinterConfig_PN1300.xml";
    /**
     * Steps that carry no data: the connect step at the start and the disconnect step at the end
     * of the sendProcedure sequence.
     */
    private final static int FIXED_JOB = 2;

    /**
     * Stays null with the no-argument constructor, which makes every writeLog call a no-op.
     */
    private TECJLog mTecLog;

    /**
     * tells exist supported category by this printer
     */
    public String[] supportedCategory = new String[] {
            "Software",
            "Hardware",
            "Eco",
            "RS232C",
            "Slip",
    };

    public String getXMLConfigPath() {
        return "xmlconfig/printerconfiguration/" + CONFIG_XML_NAME;
    }

    /**
     * No log is attached, so the trace calls in getPaperMode and getPrintSampleReceiptCommand
     * write nothing.
     */
    public DNP1300Limitation() {

    }

    public DNP1300Limitation(TECJLog tecLog) {
        mTecLog = tecLog;
    }

    /**
     * Total step count is FIXED_JOB plus the number of 1024-byte chunks, rounded up. For 2500
     * bytes that is 2 + 2 + 1 = 5 (steps 0 to 4); for exactly 1024 bytes it is 3; for an empty
     * buffer it is 2.
     */
    public int getPredictedSendingCount(byte[] commands) {
        final int unitSize = 1024;
        return FIXED_JOB + commands.length / unitSize +
                ((commands.length % unitSize == 0) ? 0 : 1);
    }

    /**
     * Meant to be called once per step, from 0 up to getPredictedSendingCount(commands) - 1, with
     * the same buffer each time. It returns false only when the connect fails or a chunk is sent
     * short; a step outside the range does nothing and returns true.
     */
    public boolean sendProcedure(PrinterInformation printerInfo, int step, byte[] commands) {
        mLatestErrorMessage = "";

        // Step 0 opens the connection with a 1000 timeout; any non-zero result counts as failure.
        if (step == 0) {
            if (printerInfo.connectToThis(1000) != 0) {
                mLatestErrorMessage = "Failed to connect to printer";
                return false;
            }
        } else if (step >= 1 && step <= getPredictedSendingCount(commands) - FIXED_JOB) {
            final int unitSize = 1024;
            final int chunkIndex = step - 1;
            // Step 3 gives chunkIndex 2 and offset 2048; for a 2500-byte buffer the size below is
            // then the remaining 452 bytes instead of 1024.
            final int offset = chunkIndex * unitSize;
            // in case data is smaller than unitSize or last index to send,
            // pick unit size 1024 or remaining
            final int sndSize = unitSize < commands.length - chunkIndex * unitSize ?
                    unitSize : commands.length - chunkIndex * unitSize;

            // A send that reports fewer bytes than requested fails the step; the connection is
            // left open on this path.
            if (printerInfo.send(commands, offset, sndSize, 10000) != sndSize) {
                mLatestErrorMessage = "Can't Send a part of Command";
                return false;
            }
        } else if (step == (getPredictedSendingCount(commands) - 1)) {
            // The last step closes the connection that step 0 opened.
            printerInfo.disconnect();
        }

        return true;
    }

    /**
     * Changes the setting object in place and only for MaxPrintSpeed. Values are compared ignoring
     * case, so "0b" also becomes "0A"; any value not listed is left as it is.
     */
    public void changeCertainSettingValue(PrinterSetting printerSetting) {
        if (printerSetting.name.equals("MaxPrintSpeed")) {
            // if 5 -> 4 ; 7 -> 6; 9 -> 8; B -> A; D, E -> C
            if (printerSetting.value.equalsIgnoreCase("05")) {
                printerSetting.value = "04";
            } else if (printerSetting.value.equalsIgnoreCase("07")) {
                printerSetting.value = "06";
            } else if (printerSetting.value.equalsIgnoreCase("09")) {
                printerSetting.value = "08";
            } else if (printerSetting.value.equalsIgnoreCase("0B")) {
                printerSetting.value = "0A";
            } else if (printerSetting.value.equalsIgnoreCase("0D") || printerSetting.value.equalsIgnoreCase("0E")) {
                printerSetting.value = "0C";
            }
        }
    }

    /**
     * A setting is hidden only when a setting it depends on is present with a disabling value.
     * When that setting is missing, or the list is null, getSettingIndexByName returns -1 and the
     * check passes. Values are compared exactly and case-sensitively.
     */
    public boolean isSettingEnable(String name, ArrayList<PrinterSetting> existingSettings,
                                   PrinterInterface intType,
                                   PrinterInformation prtInfo) {
        // TopLogo*** settings ---
        if (name.equals("TopLogoAtClearBuffer") ||
                name.equals("TopLogoAtCoverClose") ||
                name.equals("TopLogoAtFeedButton") ||
                name.equals("TopLogoAtPaperFeed") ||
                name.equals("TopLogoAtPowerOn")) {
            // TopLogoPrint set to "00" hides all five top-logo triggers at once.
            int idx = getSettingIndexByName("TopLogoPrint", existingSettings);
            if (idx != -1 && existingSettings.get(idx).value.equals("00"))
                return false;
        }

        // IpAddressFixed, SubnetMask, DefaultGateway settings comes from DHCPMode settings
        if (name.equals("IpAddressFixed") ||
                name.equals("SubnetMask") ||
                name.equals("DefaultGateway")) {
            // DhcpMode "01" hides the fixed address fields, while "00" below hides DhcpRequest, so
            // for those two values only one of the groups is shown.
            int idx = getSettingIndexByName("DhcpMode", existingSettings);
            if (idx != -1 && existingSettings.get(idx).value.equals("01")) {
                return false;
            }
        }

        // DhcpRequest settings comes from DHCPMode
        // If value is 00, this setting should not be shown
        if (name.equals("DhcpRequest")) {
            int idx = getSettingIndexByName("DhcpMode", existingSettings);
            if (idx != -1 && existingSettings.get(idx).value.equals("00")) {
                return false;
            }
        }

        // DefaultLPI comes from FontSize
        if (name.equals("DefaultLPI")) {
            // FontSize "01" hides DefaultLPI.
            int idx = getSettingIndexByName("FontSize", existingSettings);
            if (idx != -1 && existingSettings.get(idx).value.equals("01")) {
                return false;
            }
        }

        // HighQualityGraphic is disabled for main firmware older than 0.38
        if (name.equals("HighQualityGraphic") && prtInfo != null && prtInfo.MinorMainFwVersion != null
                && prtInfo.MajorMainFwVersion != null) {
            // Both version strings are parsed as decimal integers. Major "0" with minor "37" hides
            // the setting, minor "38" shows it, and any major of 1 or more shows it.
            int majorVersion = Integer.valueOf(prtInfo.MajorMainFwVersion).intValue();
            if (majorVersion <= 0 && Integer.valueOf(prtInfo.MinorMainFwVersion).intValue() < 38) {
                return false;
            }
        }

        // SnmpCommunity settings comes from Snmp
        if (name.equals("SnmpCommunity")) {
            // Snmp "00" hides the community string.
            int idx = getSettingIndexByName("Snmp", existingSettings);
            if (idx != -1 && existingSettings.get(idx).value.equals("00")) {
                return false;
            }
        }

        // Dependencies of Trap1 IP Address and Trap1 Community
        if (name.equals("Trap1IpAddress") || name.equals("Trap1Community")) {
            // SnmpTrap1 "00" hides both trap 1 fields.
            int idx = getSettingIndexByName("SnmpTrap1", existingSettings);
            if (idx != -1 && existingSettings.get(idx).value.equals("00")) {
                return false;
            }
        }

        // Dependencies of Trap2 IP Address and Trap2 Community
        if (name.equals("Trap2IpAddress") || name.equals("Trap2Community")) {
            // SnmpTrap2 "00" hides both trap 2 fields.
            int idx = getSettingIndexByName("SnmpTrap2", existingSettings);
            if (idx != -1 && existingSettings.get(idx).value.equals("00")) {
                return false;
            }
        }
        
        // Checked after all dependency rules, so on Ethernet these two settings are hidden
        // whatever the other values are.
        if (intType == PrinterInterface.ETHERNET) {
            if (name.equals("Username") || name.equals("Password"))
                return false;
        }

        return true;
    }

    /**
     * Passes USB as the interface, so the Ethernet-only rule for Username and Password never
     * applies through this overload.
     */
    public boolean isSettingEnable(String name, ArrayList<PrinterSetting> existingSettings,
                                   PrinterInformation prtInfo) {
        return isSettingEnable(name, existingSettings, PrinterInterface.USB, prtInfo);
    }

    /**
     * Names are matched ignoring case, and for the on/off flags a value of "01" means on and any
     * other value means off. When a name appears more than once, the later entry overwrites the
     * earlier one.
     */
    public EcoFunctionSetting getEcoSettingParameterFromCurrentSettings(
            ArrayList<PrinterSetting> printerSettings) {
        if (printerSettings == null) {
            // no settings given, use default values
            return new EcoFunctionSetting();
        }

        // Fields whose setting is absent keep the defaults set by EcoFunctionSetting's
        // constructor.
        EcoFunctionSetting ecoSettingParam = new EcoFunctionSetting();

        for (PrinterSetting setting : printerSettings) {
            if (setting.name.equalsIgnoreCase("RemoveUpperSpace")) {
                ecoSettingParam.isUpperSpaceRemoved = setting.value.equalsIgnoreCase("01");
            } else if (setting.name.equalsIgnoreCase("RemoveLowerSpace")) {
                ecoSettingParam.isLowerSpaceRemoved = setting.value.equalsIgnoreCase("01");
            } else if (setting.name.equalsIgnoreCase("LSReduction")) {
                ecoSettingParam.isLineSpaceRemoved = setting.value.equalsIgnoreCase("01");
            } else if (setting.name.equalsIgnoreCase("LFReduction")) {
                // Codes 01 to 04 map to 30, 36, 34 and 32; for example "02" gives 36. Any other
                // code keeps the current value.
                ecoSettingParam.lineFeedReductionValue = (setting.value.equalsIgnoreCase("01")) ? 30 :
                        (setting.value.equalsIgnoreCase("02")) ? 36 :
                                (setting.value.equalsIgnoreCase("03")) ? 34 :
                                        (setting.value.equalsIgnoreCase("04")) ? 32 :
                                                ecoSettingParam.lineFeedReductionValue;
            } else if (setting.name.equalsIgnoreCase("BcdHeightReduction")) {
                // Codes 01 to 03 map to 20, 15 and 10; any other code keeps the current value.
                ecoSettingParam.barcodeHeightReduction = (setting.value.equalsIgnoreCase("01")) ? 20 :
                        (setting.value.equalsIgnoreCase("02")) ? 15 :
                                (setting.value.equalsIgnoreCase("03")) ? 10 :
                                        ecoSettingParam.barcodeHeightReduction;
            } else if (setting.name.equalsIgnoreCase("RegisteredLogoRemoval")) {
                ecoSettingParam.isLogoRemoved = setting.value.equalsIgnoreCase("01");
            } else if (setting.name.equalsIgnoreCase("ForceSingleHighFont")) {
                ecoSettingParam.isForceSingleHeightFontEnabled = setting.value.equalsIgnoreCase("01");
            } else if (setting.name.equalsIgnoreCase("BoldFontRemoval")) {
                ecoSettingParam.isBoldFontRemoved = setting.value.equalsIgnoreCase("01");
            } else if (setting.name.equalsIgnoreCase("ForceSingleWideFont")) {
                ecoSettingParam.isForceSingleWidthFontEnabled = setting.value.equalsIgnoreCase("01");
            } else if (setting.name.equalsIgnoreCase("NoWBReversePrint")) {
                ecoSettingParam.isWhiteBlackReverseEnabled = setting.value.equalsIgnoreCase("01");
            }
        }

        return ecoSettingParam;
    }

    /**
     * Only the three fixed-address settings can be skipped, and only when DhcpMode is "01", the
     * same condition under which isSettingEnable hides them.
     */
    public boolean isSettingCanBeSkipped(String name, ArrayList<PrinterSetting> printerSettings) {
        // IpAddressFixed, SubnetMask and DefaultGateway can be skipped if DHCP enabled
        if (name.equals("IpAddressFixed") || name.equals("SubnetMask") ||
                name.equals("DefaultGateway")) {
            int dhcpIdx = getSettingIndexByName("DhcpMode", printerSettings);
            if (dhcpIdx != -1 && printerSettings.get(dhcpIdx).value.equals("01")) {
                return true;
            }
        }

        return false;
    }

    /**
     * Does not connect by itself, so the caller must have opened the connection. Returns 0 for a
     * Windows driver or when nothing is received, -1 when the send returned 0 or less but a reply
     * still came, and otherwise the first reply byte as 0 to 255. The log shows 1 as 58 mm and any
     * other byte as 80 mm.
     */
    public int getPaperMode(PrinterInformation printerInfo) {
        writeLog(FunctionNum.P1300_GET_PAPER_MODE, 8,
                IJLog.LOG_HINT.FUNC_EX_START, String.format("Get Paper Mode"));
        mLatestErrorMessage = "";
        long transferRet = 0;
        // Three-byte query sent with a 1000 timeout; its return value is checked only after the
        // reply is read.
        final byte[] getPaperModeCmd = {0x1F, 0x12, 0x32};
        byte[] recvBuff = new byte[1024];
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            writeLog(FunctionNum.P1300_GET_PAPER_MODE, 8,
                    IJLog.LOG_HINT.FUNC_EX_END, String.format("Windows Driver is not supported"));
            return 0;
        } else {
            transferRet = printerInfo.send(getPaperModeCmd, 3, 1000);
            // Reads up to 1024 bytes with a 10000 timeout; only the first byte is used.
            long receiveData = printerInfo.receive(recvBuff, recvBuff.length, 10000);
            if (receiveData <= 0) {
                writeLog(FunctionNum.P1300_GET_PAPER_MODE, 8,
                        IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot receive data from printer."));
                mLatestErrorMessage = String.format("Cannot receive data from printer.");
                // On a failed receive the connection is closed here, before the caller sees the
                // result.
                printerInfo.disconnect();
                return 0;
            }
        }
        writeLog(FunctionNum.P1300_GET_PAPER_MODE, 8,
                IJLog.LOG_HINT.FUNC_EX_END, String.format("Paper Mode : " + ((transferRet <= 0) ?
                "Unknown" : (recvBuff[0] & 0xFF) == 1 ? "58 mm" : "80 mm")));
        // The send result is tested here so that a failed send gives -1 even though a reply was
        // read.
        return transferRet <= 0 ? -1 : recvBuff[0] & 0xFF;
    }

    /**
     * Sends the command, then reads 1024-byte chunks until a chunk's last byte is 0x00, and joins
     * them into one array whose length equals the total received, end byte included. Returns null
     * for a Windows driver, when a receive returns 0 or less, or when an exception occurs, and
     * disconnects in the last two cases.
     */
    private byte[] retrieveLogoData(PrinterInformation printerInfo, byte[] command) {
        final int BUFFER_SIZE = 1024;
        byte[] rcveDataTmp;
        byte[] rcveData = new byte[BUFFER_SIZE];
        byte[] tempBuff;
        int totalRcv = 0;
        boolean isEndByteFound = false;

        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return null;
        } else {
            // The number of bytes sent is not checked; a failure shows up as an empty receive
            // below.
            printerInfo.send(command, command.length, 10000);
            // receive until a chunk ends with the 0x00 end byte
            while (!isEndByteFound) {
                rcveDataTmp = new byte[BUFFER_SIZE];
                long receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
                if (receiveData <= 0) {
                    printerInfo.disconnect();
                    return null;
                }
                try {
                    byte[] tempData = null;
                    // Both end-byte branches only set the flag; in every branch tempData holds
                    // exactly the bytes just received.
                    if (receiveData == BUFFER_SIZE && rcveDataTmp[BUFFER_SIZE - 1] == (byte) 0x00) {
                        isEndByteFound = true;
                        tempData = new byte[BUFFER_SIZE];
                    } else if (receiveData < BUFFER_SIZE && rcveDataTmp[(int) receiveData - 1] == (byte) 0x00) {
                        isEndByteFound = true;
                        tempData = new byte[(int) receiveData];
                    } else {
                        // end byte not received yet
                        tempData = new byte[(int) receiveData];
                    }

                    System.arraycopy(rcveDataTmp, 0, tempData, 0, (int) receiveData);
                    // resize rcveData to hold the data received so far
                    if (totalRcv + (int) receiveData > rcveData.length - 1) {
                        tempBuff = new byte[totalRcv + (int) receiveData];
                        System.arraycopy(rcveData, 0, tempBuff, 0, rcveData.length);
                        rcveData = new byte[tempBuff.length];
                        System.arraycopy(tempBuff, 0, rcveData, 0, rcveData.length);
                    } else {
                        tempBuff = new byte[totalRcv + (int) receiveData];
                        System.arraycopy(rcveData, 0, tempBuff, 0, totalRcv);
                        rcveData = new byte[tempBuff.length];
                        System.arraycopy(tempBuff, 0, rcveData, 0, rcveData.length);
                    }

                    // append the received chunk after the data received so far
                    System.arraycopy(tempData, 0, rcveData, totalRcv, (int) receiveData);
                    // The running total marks where the next chunk is written.
                    totalRcv += (int) receiveData;
                } catch (Exception ex) {
                    printerInfo.disconnect();
                    return null;
                }
            }

            return rcveData;
        }
    }

    /**
     * Connects, asks for the key codes stored in flash, and looks for the pair (key1, key2).
     * Returns 1 when found, 0 when it is not found or the reply is too short, and -1 when the
     * connect fails or nothing is received. The connection is closed on every path except an
     * exception thrown by the connect itself.
     */
    public int checkIfLogoIsDownloadedInFlash(PrinterInformation printerInfo, int key1, int key2) {
        mLatestErrorMessage = "";
        // Nine-byte query whose reply is read by retrieveLogoData until its end byte.
        final byte[] getDownloadedKeyCodeinFlashROMCmd = new byte[] {0x1D, 0x28, 0x4C, 0x4, 0x0, 0x30, 0x40, 0x4B, 0x43};
        byte[] keyCodesInFlashData = null;
        try {
            // Only a negative result counts as failure here.
            if (printerInfo.connectToThis(1000) < 0) {
                printerInfo.disconnect();
                return -1;
            }
        } catch (Exception ex) {
            return -1;
        }
        keyCodesInFlashData = retrieveLogoData(printerInfo, getDownloadedKeyCodeinFlashROMCmd);
        if (keyCodesInFlashData == null) {
            printerInfo.disconnect();
            return -1;
        }
        // Replies of four bytes or fewer are taken to hold no key pairs.
        if (keyCodesInFlashData.length > 4) {
            try {
                // key codes are stored as pairs starting at index 3
                for (int i = 3; i < keyCodesInFlashData.length - 1; i++) {
                    // Masking makes each byte 0 to 255, so keys above 127 match the int arguments.
                    int keyCode1 = (int) keyCodesInFlashData[i] & 0xFF;
                    int keyCode2 = (int) keyCodesInFlashData[i + 1] & 0xFF;
                    if (key1 == keyCode1) {
                        if (key2 == keyCode2) {
                            printerInfo.disconnect();
                            return 1;
                        }
                    }
                    // Together with the loop's own increment this moves two bytes per pass; a
                    // 9-byte reply is checked at pairs (3,4), (5,6) and (7,8).
                    i++;
                }
            } catch (Exception ex) {
                printerInfo.disconnect();
                return 0;
            }
            printerInfo.disconnect();
            return 0;
        } else {
            printerInfo.disconnect();
            return 0;
        }
    }


    // get print sample receipt
    // if isAddLF is true then add LF
    // if isAddCut is true then add cut
    public byte[] getPrintSampleReceiptCommand(PrinterInformation
                                                       printerInfo, boolean isAddLF, int lineFeed, boolean
                                                       isAddCut) {
        // Connects, reads the paper mode, loads the matching sample file, disconnects, and appends
        // the optional feed and cut pairs. Every failure returns null with mLatestErrorMessage
        // set.
        writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                IJLog.LOG_HINT.FUNC_EX_START, String.format("GetPrintSampleReceiptCommand." +
                        " AddLF:%b, LF:%d, AddCut:%b", isAddLF, lineFeed, isAddCut));
        mLatestErrorMessage = "";
        if (printerInfo == null) {
            writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                    IJLog.LOG_HINT.FUNC_EX_END, String.format("PrinterInfo is NULL. There is no " +
                            "printer selected"));
            mLatestErrorMessage = String.format("There is no printer selected");
            return null;
        }

        // Holds the connect result so it can be shown in the failure message.
        long initRet = 0;
        try {
            initRet = printerInfo.connectToThis(1000);
            if (initRet != 0) {
                writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                        IJLog.LOG_HINT.FUNC_EX_END,
                        String.format("Failed to connect to printer. Ret:%d", initRet));
                mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d",
                        initRet);
                printerInfo.disconnect();
                return null;
            }
        } catch (Exception ex) {
            writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                    IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error during connecting to"
                            + " printer. %s", ex.getMessage()));
            mLatestErrorMessage = String.format("Internal error during connecting to printer. %s",
                    ex.getMessage());
            printerInfo.disconnect();
            return null;
        }

        byte[] command = null;
        // A Windows driver connection returns null without setting mLatestErrorMessage.
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                    IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Windows driver is not supported."));
            printerInfo.disconnect();
            return null;
        } else {
            // Only 0 selects the 80 mm file; any other value, -1 included, selects 58 mm.
            // getPaperMode also returns 0 when no reply comes, so that case loads the 80 mm file.
            int paperMode = getPaperMode(printerInfo);
            if (paperMode == 0) {
                // 80 mm sample receipt
                try {
                    // The resource is opened twice: once to read its bytes and once to ask for its
                    // content length, which is passed along as the expected size.
                    InputStream inputStream = getClass().getClassLoader()
                            .getResource("sampleprint/EcoTestPrint80mm.prn").openStream();
                    // The file size comes from the content length of the resource, which is the
                    // size of the file content.
                    long fileSize = getClass().getClassLoader()
                            .getResource("sampleprint/EcoTestPrint80mm.prn").openConnection().getContentLengthLong();
                    command = CommonFunction.convertStreamToByteArray(inputStream, fileSize);
                } catch (IOException ex) {
                    mLatestErrorMessage = String.format("Cannot read sample receipt :%s",
                            ex.getMessage());
                    printerInfo.disconnect();
                    return null;
                }
            } else {
                // 58 mm sample receipt
                try {
                    InputStream inputStream = getClass().getClassLoader()
                            .getResource("sampleprint/EcoTestPrint58mm.prn").openStream();
                    long fileSize = getClass().getClassLoader()
                            .getResource("sampleprint/EcoTestPrint58mm.prn").openConnection().getContentLengthLong();
                    command = CommonFunction.convertStreamToByteArray(inputStream, fileSize);
                } catch (IOException ex) {
                    mLatestErrorMessage = String.format("Cannot read sample receipt :%s",
                            ex.getMessage());
                    printerInfo.disconnect();
                    return null;
                }
            }
        }
        // A null result from the conversion is reported as an unreadable sample receipt.
        if (command == null) {
            writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                    IJLog.LOG_HINT.FUNC_EX_END, String.format("Command is NULL. Cannot read bytes" + " from file."));
            mLatestErrorMessage = String.format("Cannot read sample receipt");
            printerInfo.disconnect();
            return null;
        }

        // The printer is not needed for the rest, so the connection closes before the bytes are
        // appended.
        printerInfo.disconnect();
        if (isAddLF) {
            // Appends 0x14 and the line feed count as one byte, so only the low 8 bits of lineFeed
            // are kept: 300 becomes 44.
            byte[] bytes = new byte[command.length + 2];
            System.arraycopy(command, 0, bytes, 0, command.length);
            bytes[bytes.length - 2] = 0x14;
            bytes[bytes.length - 1] = (byte) lineFeed;
            command = bytes;
        }

        // Added after the feed pair, so with both flags a 1000-byte file yields 1004 bytes: data,
        // feed pair, cut pair.
        if (isAddCut) {
            byte[] bytes = new byte[command.length + 2];
            System.arraycopy(command, 0, bytes, 0, command.length);
            bytes[bytes.length - 2] = 0x1b;
            bytes[bytes.length - 1] = (byte) 105;
            command = bytes;
        }
        writeLog(FunctionNum.P1300_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8,
                IJLog.LOG_HINT.FUNC_EX_END, String.format("Command length : %d", command.length));
        return command;
    }

    /**
     * Returns the message from the most recent call that reset it; an empty string means that call
     * did not record an error.
     */
    public String getLatestErrorMessage() {
        return mLatestErrorMessage;
    }

    /**
     * Linear search by exact, case-sensitive name. The first match wins when a name repeats, and
     * -1 means the list is null or has no such name.
     */
    private int getSettingIndexByName(String name, ArrayList<PrinterSetting>
            existingSettings) {
        if (existingSettings == null) {
            return -1;
        }
        for (int i = 0; i < existingSettings.size(); i++) {
            if (existingSettings.get(i).name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shared by all methods of one instance, so each call that resets it hides the message left by
     * the one before.
     */
    private String mLatestErrorMessage = "";

    // type: 1 = error, 2 = warn, 4 = info, 8 = trace
    private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String message) {
        // With no log attached nothing is written. Error and warn entries drop the hint; an
        // unknown type is logged as info.
        if (mTecLog != null) {
            switch (type) {
                case 1:
                    mTecLog.logError(funcNum.getValue(), message);
                    break;

                case 4:
                    mTecLog.logInfo(hint, funcNum.getValue(), message);
                    break;

                case 8:
                    mTecLog.logTrace(hint, funcNum.getValue(), message);
                    break;

                case 2:
                    mTecLog.logWarn(funcNum.getValue(), message);
                    break;

                default:
                    mTecLog.logInfo(hint, funcNum.getValue(), message);
            }
        }
    }
}
