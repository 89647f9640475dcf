/*
 * Supplies the model-specific rules a printer configuration tool applies for one receipt printer:
 * which settings are enabled or skippable given the values of others, how certain values are
 * adjusted, and how eco settings are read from a settings list. It also drives printer I/O through
 * PrinterInformation, splitting a command buffer into numbered send steps, querying paper mode,
 * checking a stored key-code list, and building a sample receipt from bundled resources. The I/O
 * methods clear mLatestErrorMessage on entry and set it on some failures, so callers read
 * getLatestErrorMessage after a false or null result. Logging goes through writeLog only when a
 * TECJLog was supplied to the constructor.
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

public class DNReceiptLimitation {
    /**
     * Category names reported as supported; the array is public and not final, so any holder can
     * replace or edit its entries.
     */
    public String[] supportedCategory = new String[]{"Software", "Hardware", "Eco", "RS232C", "Ethernet"};

    /**
     * Holds the message from the last failure; it is reset to empty at the start of each I/O
     * method, so it only describes the most recent call.
     */
    private String mLatestErrorMessage = "";
    private static final String CONFIG_XML_NAME = "PrinterConfig_PN1200.xml";
    /**
     * Number of send steps that carry no payload: step 0 connects and the last step disconnects.
     */
    private static final int FIXED_JOB = 2;
    private TECJLog mTecLog;

    public DNReceiptLimitation() {
    }

    /**
     * With this constructor writeLog forwards messages to the given log; the no-argument
     * constructor leaves it null and all logging is dropped.
     */
    public DNReceiptLimitation(TECJLog tecLog){
        mTecLog = tecLog;
    }

    /**
     * Relative resource path; the directory is fixed and only the file name comes from
     * CONFIG_XML_NAME.
     */
    public String getXMLConfigPath() {
        return "xmlconfig/printerconfiguration/" + CONFIG_XML_NAME;
    }

    /**
     * For a 2500-byte buffer this gives 2 + 2 + 1 = 5 steps: 0 connects, 1 to 3 send bytes 0-1023,
     * 1024-2047 and 2048-2499, and 4 disconnects. An empty buffer gives 2 steps, connect and
     * disconnect.
     */
    public int getPredictedSendingCount(byte[] commands) {
        // connect and disconnect steps plus one step per 1024-byte chunk
        return FIXED_JOB + commands.length / 1024 + (commands.length % 1024 == 0 ? 0 : 1);
    }

    /**
     * Performs one step of the plan counted by getPredictedSendingCount, so callers are expected
     * to call it with step 0, 1, and so on up to that count minus one, in order; the connection
     * opened at step 0 is used by the chunk steps. A step beyond the plan does nothing and returns
     * true.
     */
    public boolean sendProcedure(PrinterInformation printerInfo, int step, byte[] commands) {
        mLatestErrorMessage = "";

        if (0 == step) {
            // Any non-zero return from the one-second connect is treated as failure.
            if (printerInfo.connectToThis(1000) !=0) {
                mLatestErrorMessage = "Failed to connect to printer";
                return false;
            }
        }
        else if (step >= 1 && step <= getPredictedSendingCount(commands) - FIXED_JOB) {
            // Chunk step n covers bytes from (n-1)*1024; len is the smaller of 1024 and what is
            // left, e.g. step 3 of 2500 bytes gives start 2048 and len 452.
            int start = (step-1)*1024;
            int len = 1024 < (commands.length - (step-1)*1024) ? 1024:(commands.length - (step-1)*1024);
            long sentLen = printerInfo.send(commands, start, len, 10000);
            // A short write fails the step; this step does not disconnect.
            if (sentLen != len) {
                mLatestErrorMessage = "Can't Send a part of Command";
                return false;
            }
        }
        else if (step == getPredictedSendingCount(commands) - 1){
            printerInfo.disconnect();
        }
        return true;
    }

    /**
     * Lowers MaxPrintSpeed codes in place on the passed object: each odd hex code from 05 to 0B
     * drops to the even code below it, and both 0D and 0E become 0C. Matching ignores case, so
     * "0b" also becomes "0A"; other names and values are left unchanged.
     */
    public void changeCertainSettingValue(PrinterSetting printerSetting) {
        if (printerSetting.name.equals("MaxPrintSpeed")) {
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
     * Returns false when a setting depends on a controlling setting whose current value turns it
     * off; if the controlling setting is absent from the list, or the list is null, the dependent
     * one stays enabled. Names are matched exactly, case included.
     */
    public boolean isSettingEnable(String settingName, ArrayList<PrinterSetting> printerSettings, PrinterInterface intrf, PrinterInformation prtInfo) {
        if (settingName.equals("TopLogoAtClearBuffer") || settingName.equals("TopLogoAtCoverClose")
                || settingName.equals("TopLogoAtFeedButton") || settingName.equals("TopLogoAtPaperFeed")
                || settingName.equals("TopLogoAtPowerOn")) {
            // The five top-logo trigger settings are disabled while TopLogoPrint is 00.
            int index = getSettingIndexByName("TopLogoPrint", printerSettings);
            if(-1 != index && printerSettings.get(index).value.equals("00"))
                return false;
        }
        // Static addressing fields are disabled when DhcpMode is 01, and DhcpRequest below is
        // disabled when it is 00, so for those two values exactly one of the two groups is
        // enabled.
        if (settingName.equals("IpAddressFixed") || settingName.equals("SubnetMask") || settingName.equals("DefaultGateway")) {
            int index = getSettingIndexByName("DhcpMode", printerSettings);
            if (-1 != index && printerSettings.get(index).value.equals("01"))
                return false;
        }
        if (settingName.equals("DhcpRequest")) {
            int index = getSettingIndexByName("DhcpMode", printerSettings);
            if (-1 != index && printerSettings.get(index).value.equals("00"))
                return false;
        }
        // DefaultLPI depends on FontSize rather than on a switch of its own, and is off when
        // FontSize is 01.
        if (settingName.equals("DefaultLPI")) {
            int index = getSettingIndexByName("FontSize", printerSettings);
            if (-1 != index && printerSettings.get(index).value.equals("01"))
                return false;
        }
        // The SNMP community and each trap's address and community are disabled while their own
        // switch (Snmp, SnmpTrap1, SnmpTrap2) is 00.
        if (settingName.equals("SnmpCommunity")) {
            int index = getSettingIndexByName("Snmp", printerSettings);
            if (-1 != index && printerSettings.get(index).value.equals("00"))
                return false;
        }
        if (settingName.equals("Trap1IpAddress") || settingName.equals("Trap1Community")) {
            int index = getSettingIndexByName("SnmpTrap1", printerSettings);
            if (-1 != index && printerSettings.get(index).value.equals("00"))
                return false;
        }
        if (settingName.equals("Trap2IpAddress") || settingName.equals("Trap2Community")) {
            int index = getSettingIndexByName("SnmpTrap2", printerSettings);
            if (-1 != index && printerSettings.get(index).value.equals("00"))
                return false;
        }
        // This check runs last, so these two names are disabled over Ethernet whatever the list
        // holds.
        if (intrf == PrinterInterface.ETHERNET &&
                (settingName.equals("Username") || settingName.equals("Password"))){
            return false;
        }
        return true;
    }

    /**
     * Evaluates the rules as if the interface were USB, so the Ethernet-only rule for Username and
     * Password never applies here.
     */
    public boolean isSettingEnable(String settingName, ArrayList<PrinterSetting> printerSettings, PrinterInformation prtInfo) {
        return isSettingEnable(settingName, printerSettings, PrinterInterface.USB, prtInfo);
    }

    /**
     * Builds an EcoFunctionSetting from name/value pairs, starting from whatever its constructor
     * sets. Names are matched ignoring case, unknown names are skipped, and if a name appears
     * twice the later entry wins. A null list returns the constructor's values.
     */
    public EcoFunctionSetting getEcoSettingParameterFromCurrentSettings
            (ArrayList<PrinterSetting> printerSettings) {
        if (printerSettings == null) return new EcoFunctionSetting();
        EcoFunctionSetting ecoSettingParam = new EcoFunctionSetting();

        for (PrinterSetting x : printerSettings) {
            if(x.name.equalsIgnoreCase("RemoveUpperSpace")){
                // Flag settings are true only for 01; any other value, including 00, gives false.
                ecoSettingParam.isUpperSpaceRemoved = x.value.equalsIgnoreCase("01")?true:false;
                continue;
            }
            if(x.name.equalsIgnoreCase("RemoveLowerSpace")){
                ecoSettingParam.isLowerSpaceRemoved = x.value.equalsIgnoreCase("01")?true:false;
                continue;
            }
            if(x.name.equalsIgnoreCase("LSReduction")){
                ecoSettingParam.isLineSpaceRemoved = x.value.equalsIgnoreCase("01")?true:false;
                continue;
            }
            if(x.name.equalsIgnoreCase("LFReduction")){
                // Codes map 01 to 30, 02 to 36, 03 to 34 and 04 to 32; an unknown code keeps the
                // value already in the object, either the constructor's or one set by an earlier
                // entry.
                ecoSettingParam.lineFeedReductionValue =
                        (x.value.equalsIgnoreCase("01") ? 30 :
                                (x.value.equalsIgnoreCase("02") ? 36 :
                                        (x.value.equalsIgnoreCase("03") ? 34 :
                                                (x.value.equalsIgnoreCase("04") ? 32 : ecoSettingParam.lineFeedReductionValue)
                                        )
                                )
                        );
                continue;
            }
            if(x.name.equalsIgnoreCase("BcdHeightReduction")){
                // Codes map 01 to 20, 02 to 15 and 03 to 10; other codes keep the current value.
                ecoSettingParam.barcodeHeightReduction =
                        (x.value.equalsIgnoreCase("01") ? 20 :
                                (x.value.equalsIgnoreCase("02") ? 15 :
                                        (x.value.equalsIgnoreCase("03") ? 10 : ecoSettingParam.barcodeHeightReduction)
                                )
                        );
                continue;
            }
            if(x.name.equalsIgnoreCase("RegisteredLogoRemoval")){
                ecoSettingParam.isLogoRemoved = x.value.equalsIgnoreCase("01")?true:false;
                continue;
            }
            if(x.name.equalsIgnoreCase("ForceSingleHighFont")){
                ecoSettingParam.isForceSingleHeightFontEnabled = x.value.equalsIgnoreCase("01")?true:false;
                continue;
            }
            if(x.name.equalsIgnoreCase("BoldFontRemoval")){
                ecoSettingParam.isBoldFontRemoved = x.value.equalsIgnoreCase("01")?true:false;
                continue;
            }
            if(x.name.equalsIgnoreCase("ForceSingleWideFont")){
                ecoSettingParam.isForceSingleWidthFontEnabled = x.value.equalsIgnoreCase("01")?true:false;
                continue;
            }
            if(x.name.equalsIgnoreCase("NoWBReversePrint")){
                ecoSettingParam.isWhiteBlackReverseEnabled = x.value.equalsIgnoreCase("01")?true:false;
                continue;
            }
        }

        return ecoSettingParam;
    }

    /**
     * Mirrors the DHCP rule of isSettingEnable: the static address fields may be skipped only when
     * DhcpMode is present and 01; every other name returns false.
     */
    public boolean isSettingCanBeSkipped(String settingName, ArrayList<PrinterSetting> printerSettings) {
        if (settingName.equals("IpAddressFixed") || settingName.equals("SubnetMask") || settingName.equals("DefaultGateway")) {
            int index = getSettingIndexByName("DhcpMode", printerSettings);
            if (-1 != index && printerSettings.get(index).value.equals("01"))
                return true;
        }
        return false;
    }

    /**
     * Does not connect itself; it sends a fixed query and reads the reply, whose first byte is the
     * mode, logged as 58 mm for 1 and 80 mm otherwise. Returns 0 for the Windows driver and for a
     * failed read (after disconnecting), -1 when the send reported no bytes but a reply still
     * arrived, and otherwise the first byte as 0 to 255.
     */
    public int getPaperMode(PrinterInformation printerInfo) {
        writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get Paper Mode"));
        mLatestErrorMessage = "";

        long transferRet = 0;
        byte[] recvBuff = new byte[1024];

        if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER){
            writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END,  String.format("Windows Driver is not supported"));
            return 0;
        }

        // The send result is kept only to choose -1 later; the reply is read whatever it is.
        transferRet = printerInfo.send(new byte[]{0x1f, 0x12, 0x32}, 3, 1000);
        long receiveData = printerInfo.receive(recvBuff, recvBuff.length, 10000);
        if (receiveData <= 0) {
            writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END,  String.format("Cannot receive data from printer."));
            mLatestErrorMessage = String.format("Cannot receive data from printer.");
            printerInfo.disconnect();
            return 0;
        }

        writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END,  String.format("Paper Mode : " + (transferRet <= 0 ? "Unknown" : ((recvBuff[0] & 0xff) == 1 ? "58 mm" : "80 mm"))));
        // Masking with 0xff turns a signed byte such as -1 into 255 rather than a negative mode.
        return transferRet <= 0 ? -1 : recvBuff[0] & 0xff;
    }

    /**
     * Sends command and collects the reply into one array sized exactly to the bytes received.
     * Returns null for the Windows driver; on a failed or empty read or any exception it
     * disconnects and returns null.
     */
    private byte[] retrieveLogoData(PrinterInformation printerInfo, byte[] command) {

        byte[] data = new byte[1024];
        boolean isEndByteFound = false;
        byte[] rcveDataTmp = null;
        byte[] tempData = null;
        if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER){
            return null;
        }
        printerInfo.send(command, command.length, 10000);
        int totalRcv = 0;
        // read chunks until a chunk ends with a zero byte
        while(!isEndByteFound){
            rcveDataTmp = new byte[1024];
            long receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
            if (receiveData <= 0) {
                printerInfo.disconnect();
                return null;
            }
            try {
                // The end marker is checked only on a chunk's last byte, so a zero elsewhere in a
                // chunk does not end the loop.
                if (receiveData == 1024 && rcveDataTmp[1023] == 0x0) {
                    isEndByteFound = true;
                    tempData = new byte[1024];
                } else if (receiveData < 1024 && rcveDataTmp[(int) receiveData - 1] == 0x0) {
                    isEndByteFound = true;
                    tempData = new byte[(int) receiveData];
                } else {
                    tempData = new byte[(int) receiveData];
                }

                System.arraycopy(rcveDataTmp, 0, tempData, 0, (int) receiveData);


                // Either branch rebuilds data at exactly totalRcv + receiveData bytes, keeping the
                // earlier bytes. E.g. chunks of 300 then 200: the first pass takes the else branch
                // (300 ≤ 1023) and copies 0 old bytes into a 300-byte array; the second (500 >
                // 299) copies those 300 bytes into a 500-byte array, and the new chunk goes at
                // offset 300.
                if (totalRcv + (int) receiveData > data.length - 1) {
                    byte[] tempBuff = new byte[totalRcv + (int) receiveData];
                    System.arraycopy(data, 0, tempBuff, 0, data.length);

                    data = new byte[tempBuff.length];
                    System.arraycopy(tempBuff, 0, data, 0, data.length);
                } else {
                    byte[] tempBuff = new byte[totalRcv + (int) receiveData];
                    System.arraycopy(data, 0, tempBuff, 0, totalRcv);

                    data = new byte[tempBuff.length];
                    System.arraycopy(tempBuff, 0, data, 0, data.length);
                }
                System.arraycopy(tempData, 0, data, totalRcv, (int) receiveData);

                totalRcv += (int) receiveData;

            }catch (Exception ex){
                printerInfo.disconnect();
                return null;
            }
        }

        return data;

    }

    /**
     * Opens its own connection, reads the key-code list with a fixed query and reports 1 if the
     * pair (firstByte, secondByte) is in it, 0 if not, and -1 when connecting or reading fails.
     */
    public int checkIfLogoIsDownloadedInFlash(PrinterInformation printerInfo, int firstByte, int secondByte) {
        mLatestErrorMessage = "";
        long connectRet = 0;
        byte[] getDownloadedKeyCodeinFlashROMCmd = new byte[]{0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40, 0x4B, 0x43};
        byte[] keyCodesInFlashData = null;

        try {
            connectRet = printerInfo.connectToThis(1000);
            // Here only a negative result counts as a failed connect.
            if (connectRet < 0) {
                printerInfo.disconnect();
                return -1;
            }
        }catch(Exception ex){
            return -1;
        }

        keyCodesInFlashData = retrieveLogoData(printerInfo, getDownloadedKeyCodeinFlashROMCmd);

        if(keyCodesInFlashData == null) {
            printerInfo.disconnect();
            return -1;
        }

        // A reply of 4 bytes or fewer is treated as holding no key codes.
        if (keyCodesInFlashData.length > 4) {
            try {
                // Key codes are read as two-byte pairs starting at index 3 and compared as
                // unsigned values; with a 9-byte reply the pairs are at 3-4, 5-6 and 7-8, and an
                // unpaired trailing byte is ignored.
                for (int i = 3; i < keyCodesInFlashData.length - 1; i = i + 2) {
                    int keyCode1 = ((int)(keyCodesInFlashData[i]))&0xFF;
                    int keyCode2 = ((int)(keyCodesInFlashData[i + 1]))&0xFF;
                    if (firstByte == keyCode1 && secondByte == keyCode2) {
                        printerInfo.disconnect();
                        return 1;
                    }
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

    /**
     * Returns the bytes of a bundled sample receipt for the detected paper width, with optional
     * bytes appended, or null with mLatestErrorMessage set. It connects, checks the interface,
     * reads the paper mode, disconnects, and only then appends, so the connection is not held
     * while the buffer is built.
     */
    public byte[] getPrintSampleReceiptCommand(PrinterInformation printerInfo, boolean isForceAddLineFeed, int lineFeed, boolean isForceAddCut) {
        writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("GetPrintSampleReceiptCommand. AddLF:%b, LF:%d, AddCut:%b", isForceAddLineFeed, lineFeed, isForceAddCut));
        mLatestErrorMessage = "";

        if (printerInfo == null) {
            writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,  String.format("PrinterInfo is NULL. There is no printer selected"));
            mLatestErrorMessage = String.format("There is no printer selected");
            return null;
        }

        long connectRet = 0;
        byte[] command;
        try {
            connectRet = printerInfo.connectToThis(1000);
            if (connectRet != 0) {
                writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,  String.format("Failed to connect to printer. Ret:%d", connectRet));
                mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", connectRet);
                printerInfo.disconnect();
                return null;
            }
        } catch (Exception ex) {
            writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,  String.format("Internal error during connecting to printer. %s", ex.getMessage()));
            mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
            printerInfo.disconnect();
            return null;
        } 

        // The interface check comes after connecting, so this path connects first and then
        // disconnects.
        if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER){
            writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,  String.format("Windows driver is not supported."));
            printerInfo.disconnect();
            return null;
        }

        // A mode of 0, which getPaperMode also returns on a failed read, picks the 80 mm file; any
        // other value, including 1 and -1, picks the 58 mm file.
        if (getPaperMode(printerInfo) == 0) {
            try {
                InputStream ins = this.getClass().getClassLoader().getResource("sampleprint/EcoTestPrint80mm.prn").openStream();
                // The length comes from a second lookup of the same resource and is passed with
                // the stream to CommonFunction.convertStreamToByteArray.
                long len = getClass().getClassLoader().getResource("sampleprint/EcoTestPrint80mm.prn").openConnection().getContentLength();
                command = CommonFunction.convertStreamToByteArray(ins, len);
            } catch (IOException ex) {
                mLatestErrorMessage = String.format("Cannot read sample receipt :%s", ex.getMessage());
                printerInfo.disconnect();
                return null;
            }
        } else {
            try {
                InputStream ins = this.getClass().getClassLoader().getResource("sampleprint/EcoTestPrint58mm.prn").openStream();
                long len = getClass().getClassLoader().getResource("sampleprint/EcoTestPrint58mm.prn").openConnection().getContentLength();
                command = CommonFunction.convertStreamToByteArray(ins, len);
            } catch (IOException ex) {
                mLatestErrorMessage = String.format("Cannot read sample receipt :%s", ex.getMessage());
                printerInfo.disconnect();
                return null;
            }
        }

        if(command == null) {
            writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,  String.format("Command is NULL. Cannot read bytes from file."));
            mLatestErrorMessage = String.format("Cannot read sample receipt");
            printerInfo.disconnect();
            return null;
        }
        printerInfo.disconnect();

        // Appends 0x14 followed by lineFeed truncated to a byte, so 300 is sent as 44; this pair
        // comes before any cut bytes added below.
        if(isForceAddLineFeed) {
            byte[] tempBuff = new byte[command.length + 2];
            System.arraycopy(command, 0, tempBuff, 0, command.length);

            tempBuff[tempBuff.length - 2] = 0x14;
            tempBuff[tempBuff.length - 1] = (byte) lineFeed;
            command = tempBuff;
        }

        // The two cut bytes are appended last, after any line-feed pair, so with both flags set
        // the buffer grows by 4 bytes.
        if(isForceAddCut){
            byte[] tempBuff = new byte[command.length + 2];
            System.arraycopy(command, 0, tempBuff, 0, command.length);
            tempBuff[tempBuff.length - 2] = 0x1B;
            tempBuff[tempBuff.length - 1] = 0x69;
            command = tempBuff;
        }
        writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,  String.format("Command length : %d", command.length));
        return command;
    }

    /**
     * Empty after a call that succeeded or set no message; read it right after the call, because
     * the next I/O call resets it.
     */
    public String getLatestErrorMessage() {
        return mLatestErrorMessage;
    }

    /**
     * Returns the index of the first setting whose name equals sttName exactly, case included, or
     * -1 for a null list or no match.
     */
    private int getSettingIndexByName(String sttName, ArrayList<PrinterSetting> sttList) {
        if (sttList == null) return -1;
        for (int i = 0; i < sttList.size(); ++i) {
            if (sttList.get(i).name.equals(sttName)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps logType to a level: 8 is trace, 4 info, 2 warn, 1 error and anything else info. Warn
     * and error calls do not pass logHint. Nothing is logged when no TECJLog was given.
     */
    private void writeLog(FunctionNum funcNum, int logType, IJLog.LOG_HINT logHint, String message) {

        if (this.mTecLog != null) {
            switch (logType) {
                case 4:
                    mTecLog.logInfo(logHint, funcNum.getValue(), message);
                    break;
                case 8:
                    mTecLog.logTrace(logHint, funcNum.getValue(), message);
                    break;
                case 2:
                    mTecLog.logWarn(funcNum.getValue(), message);
                    break;
                case 1:
                    mTecLog.logError(funcNum.getValue(), message);
                    break;
                default:
                    mTecLog.logInfo(logHint, funcNum.getValue(), message);
                    break;
            }
        }
    }
}
