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
 * Printer-specific rules for this model: which settings show or are skipped, value remapping, the
 * chunked send sequence and a few direct printer queries. Query methods leave their failure reason
 * in mLatestErrorMessage.
 */
public class DNP1200Limitation {
	private static final String CONFIG_XML_NAME = "PrinterConfig_PN1200.xml";

	private static final int FIXED_JOB = 2;

	private TECJLog mTecLog;
	public DNP1200Limitation() {
	}

	public DNP1200Limitation(TECJLog tecLog) {
		mTecLog = tecLog;
	}

	/*
	 * The latest error message is kept until the next call that resets it
	 */
	private String mLatestErrorMessage = "";

	public String[] supportedCategory = { "Software", "Hardware", "Eco", "RS232C", "Ethernet" };

	public String getXMLConfigPath() {
		return "xmlconfig/printerconfiguration/" + CONFIG_XML_NAME;
	}

	/**
	 * 
	 * @param commands
	 *            : send command
	 * @return number of sending steps (connect, 1 KB parts, disconnect)
	 */
	public int getPredictedSendingCount(byte[] commands) {
		// Step count is connect + one step per started 1024-byte block + disconnect. Example: 2500
		// bytes gives 2 + 2 + 1 = 5 steps (0 connect, 1..3 send, 4 disconnect); an empty array
		// gives 2 steps with nothing sent.
		return FIXED_JOB + (commands.length / 1024) + ((commands.length % 1024 == 0) ? 0 : 1);
	}

	/**
	 * 
	 * @param printerInfo
	 *            : printerinfo instance
	 * @param step
	 *            : step to send
	 * @param commands
	 *            : send command
	 * @return false if the step failed
	 */

	public boolean sendProcedure(PrinterInformation printerInfo, int step, byte[] commands) {
		// Each step clears the previous error, so the message only describes the most recent call.
		mLatestErrorMessage = "";
		long transferRet = 0;

		// Steps must run in order from 0; step 0 opens the connection the send steps rely on. A
		// step outside 0..count-1 does nothing and still returns true.
		if (step == 0) {
			// connect
			long initRet = printerInfo.connectToThis(1000);
			if (initRet != 0) {
				mLatestErrorMessage = "Failed to connect to printer";
				return false;
			}
		} else if ((step >= 1) && (step <= getPredictedSendingCount(commands) - FIXED_JOB)) {
			// Send
			int off_set = (step - 1) * 1024;
			// The last block holds only the remainder. Example: for 2500 bytes, step 3 starts at
			// offset 2048 and sends 452 bytes; every earlier step sends 1024.
			int size = (1024 < (commands.length - (step - 1) * 1024)) ? 1024 : (commands.length - (step - 1) * 1024);
			transferRet = printerInfo.send(commands, off_set, size, 10000);
			// A partial write counts as failure; the caller sees false and reads the reason from
			// getLatestErrorMessage.
			if (transferRet != size) {
				mLatestErrorMessage = "Can't Send a part of Command";
				return false;
			}
		} else if (step == (getPredictedSendingCount(commands) - 1)) {

			// disconnect
			printerInfo.disconnect();
		}

		return true;
	}

	/**
	 * Some settings will have the duplicated value. Default that the value will be
	 * send to printer. To customize that setting value, override this function.
	 *
	 * @param setting
	 *            Setting object that need to be changed.
	 */
	public void changeCertainSettingValue(PrinterSetting setting) {
		// Only MaxPrintSpeed is remapped. Each odd speed code is lowered to the even code below
		// it, and both 0D and 0E become 0C; any other value passes through unchanged.
		if (setting.name.equals("MaxPrintSpeed")) {
			if (setting.value.equalsIgnoreCase("05")) {
				setting.value = "04";
			} else if (setting.value.equalsIgnoreCase("07")) {
				setting.value = "06";
			} else if (setting.value.equalsIgnoreCase("09")) {
				setting.value = "08";
			} else if (setting.value.equalsIgnoreCase("0B")) {
				setting.value = "0A";
			} else if (setting.value.equalsIgnoreCase("0D") || setting.value.equalsIgnoreCase("0E")) {
				setting.value = "0C";
			}
		}
	}

	/**
	 * Use this function if the setting is depend on another setting.
	 * For example, setting A is enable only when setting B is 01.
	 *
	 * @param settingName
	 *            Setting name to check.
	 * @param printerSettings
	 *            All printer setting.
	 * @param interfaceType
	 *            Printer interface type
	 * @return Flag indicate that the setting should be show or not
	 */
	public boolean isSettingEnable(String settingName, ArrayList<PrinterSetting> printerSettings, PrinterInterface interfaceType, PrinterInformation prtInfo) {
		// The checks below run in sequence and the first matching rule decides. A controlling
		// setting absent from the list never disables anything, so an unknown or null list makes
		// every setting enabled.
		if (settingName.equals("TopLogoAtClearBuffer") || settingName.equals("TopLogoAtCoverClose") || settingName.equals("TopLogoAtFeedButton") || settingName.equals("TopLogoAtPaperFeed")
				|| settingName.equals("TopLogoAtPowerOn")) {
			// If top logo print is 00 disable
			int index = getSettingIndexByName("TopLogoPrint", printerSettings);

			if (index != -1) {
				if (printerSettings.get(index).value.equals("00")) {
					return false;
				}
			}
		}

		if (settingName.equals("IpAddressFixed") || settingName.equals("SubnetMask") || settingName.equals("DefaultGateway")) {
			// If DhcpMode is 01 disable
			int index = getSettingIndexByName("DhcpMode", printerSettings);

			if (index != -1) {
				if (printerSettings.get(index).value.equals("01")) {
					return false;
				}
			}
		}

		// If DhcpMode is 00 disable
		if (settingName.equals("DhcpRequest")) {
			int index = getSettingIndexByName("DhcpMode", printerSettings);

			if (index != -1) {
				if (printerSettings.get(index).value.equals("00")) {
					return false;
				}
			}
		}

		if (settingName.equals("DefaultLPI")) {
			// If font size is 01 disable
			int index = getSettingIndexByName("FontSize", printerSettings);

			if (index != -1) {
				if (printerSettings.get(index).value.equals("01")) {
					return false;
				}
			}
		}

		// HighQualityGraphic hide in FW < 00.50
		if (settingName.equals("HighQualityGraphic") && (prtInfo != null) && (prtInfo.MinorMainFwVersion != null) && (prtInfo.MajorMainFwVersion != null)) {
			// Both version strings must parse as integers or this throws NumberFormatException. A
			// major version of 0 with minor below 50 hides the setting; any higher major shows it
			// whatever the minor.
			if (Integer.valueOf(prtInfo.MajorMainFwVersion) <= 0 && Integer.valueOf(prtInfo.MinorMainFwVersion) < 50) {
				return false;
			}

		}

		// SnmpCommunity disable when SNMP is off
		if (settingName.equals("SnmpCommunity")) {
			int index = getSettingIndexByName("Snmp", printerSettings);

			if (index != -1) {
				if (printerSettings.get(index).value.equals("00")) {
					return false;
				}
			}
		}

		// if snmptrap1 off Trap1IpAddress and Trap1Community off
		if (settingName.equals("Trap1IpAddress") || settingName.equals("Trap1Community")) {
			int index = getSettingIndexByName("SnmpTrap1", printerSettings);

			if (index != -1) {
				if (printerSettings.get(index).value.equals("00")) {
					return false;
				}
			}
		}

		// if snmptrap2 off Trap2IpAddress and Trap2Community off
		if (settingName.equals("Trap2IpAddress") || settingName.equals("Trap2Community")) {
			int index = getSettingIndexByName("SnmpTrap2", printerSettings);

			if (index != -1) {
				if (printerSettings.get(index).value.equals("00")) {
					return false;
				}
			}
		}

		// Username and Password are disabled over Ethernet
		if (interfaceType == PrinterInterface.ETHERNET) {
			if (settingName.equals("Username") || settingName.equals("Password")) {
				return false;
			}
		}

		return true;

	}

	/**
	 * 
	 * @param settingName
	 *            Setting name to check.
	 * @param printerSettings
	 *            All printer setting.
	 * @return Flag indicate that the setting should be show or not
	 */
	public boolean isSettingEnable(String settingName, ArrayList<PrinterSetting> printerSettings, PrinterInformation prtInfo) {
		return isSettingEnable(settingName, printerSettings, PrinterInterface.USB, prtInfo);
	}

	public EcoFunctionSetting getEcoSettingParameterFromCurrentSettings(ArrayList<PrinterSetting> printerSettings) {
		// A null list yields the default parameters rather than failing; names are matched
		// case-insensitively here, unlike the visibility checks.
		if (printerSettings == null) {
			return new EcoFunctionSetting();
		}

		EcoFunctionSetting ecoSettingParam = new EcoFunctionSetting();
		for (PrinterSetting setting : printerSettings) {
			if (setting.name.equalsIgnoreCase("RemoveUpperSpace")) {
				ecoSettingParam.isUpperSpaceRemoved = (setting.value.equalsIgnoreCase("01"));
			} else if (setting.name.equalsIgnoreCase("RemoveLowerSpace")) {
				ecoSettingParam.isLowerSpaceRemoved = (setting.value.equalsIgnoreCase("01"));
			} else if (setting.name.equalsIgnoreCase("LSReduction")) {
				ecoSettingParam.isLineSpaceRemoved = (setting.value.equalsIgnoreCase("01"));
			} else if (setting.name.equalsIgnoreCase("LFReduction")) {
				// Unrecognised codes keep whatever value the parameter already had, so a later
				// duplicate name with an unknown code does not reset an earlier match.
				ecoSettingParam.lineFeedReductionValue = (setting.value.equalsIgnoreCase("01")) ? 30
						: (setting.value.equalsIgnoreCase("02")) ? 36
								: (setting.value.equalsIgnoreCase("03")) ? 34
										: (setting.value.equalsIgnoreCase("04")) ? 32 : ecoSettingParam.lineFeedReductionValue;
			} else if (setting.name.equalsIgnoreCase("BcdHeightReduction")) {
				ecoSettingParam.barcodeHeightReduction = (setting.value.equalsIgnoreCase("01")) ? 20
						: (setting.value.equalsIgnoreCase("02")) ? 15
								: (setting.value.equalsIgnoreCase("03")) ? 10 : ecoSettingParam.barcodeHeightReduction;
			} else if (setting.name.equalsIgnoreCase("RegisteredLogoRemoval")) {
				ecoSettingParam.isLogoRemoved = (setting.value.equalsIgnoreCase("01"));
			} else if (setting.name.equalsIgnoreCase("ForceSingleHighFont")) {
				ecoSettingParam.isForceSingleHeightFontEnabled = (setting.value.equalsIgnoreCase("01"));
			} else if (setting.name.equalsIgnoreCase("BoldFontRemoval")) {
				ecoSettingParam.isBoldFontRemoved = (setting.value.equalsIgnoreCase("01"));
			} else if (setting.name.equalsIgnoreCase("ForceSingleWideFont")) {
				ecoSettingParam.isForceSingleWidthFontEnabled = (setting.value.equalsIgnoreCase("01"));
			} else if (setting.name.equalsIgnoreCase("NoWBReversePrint")) {
				ecoSettingParam.isWhiteBlackReverseEnabled = (setting.value.equalsIgnoreCase("01"));
			}
		}

		return ecoSettingParam;
	}

	/**
	 * Some setting should not be change by [Send All Setting] button. Call function
	 * should be only send this setting one times
	 *
	 * @param settingName
	 *            Setting type to set.
	 * @param printerSettings
	 *            All printer setting.
	 * @return Flag indicate that the setting should be skip or not
	 */
	public boolean isSettingCanBeSkipped(String settingName, ArrayList<PrinterSetting> printerSettings) {
		// Must stay consistent with the DhcpMode rule in isSettingEnable: fixed-address fields
		// hidden under DHCP mode 01 are also skipped when sending all settings.
		if (settingName.equals("IpAddressFixed") || settingName.equals("SubnetMask") || settingName.equals("DefaultGateway")) {
			// If fixed ip is not use then this mean that this can be skip
			int index = getSettingIndexByName("DhcpMode", printerSettings);

			if (index != -1) {
				if (printerSettings.get(index).value.equals("01")) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Get the using paper mode.
	 *
	 * @param printerInfo
	 *            instance.
	 * @return the paper mode.
	 */
	public int getPaperMode(PrinterInformation printerInfo) {
		writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get Paper Mode"));

		mLatestErrorMessage = "";
		long transferRet = 0;
		// The reply is read from the first byte; the log treats 1 as 58 mm and anything else as 80
		// mm.
		byte[] getPaperModeCmd = new byte[] { 0x1F, 0x12, 0x32 };
		byte[] recvBuff = new byte[1024];

		// NG if windows Driver
		if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
			writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Windows Driver is not supported"));
			return 0;
		}

		// Send cmd
		transferRet = printerInfo.send(getPaperModeCmd, getPaperModeCmd.length, 1000);

		// Receive data
		long receiveData = printerInfo.receive(recvBuff, recvBuff.length, 10000);

		// The printer connection is closed only on a failed receive; on success it is left open
		// for the caller.
		if (receiveData <= 0) {
			writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot receive data from printer."));
			mLatestErrorMessage = String.format("Cannot receive data from printer.");
			printerInfo.disconnect();
			return 0;
		}

		writeLog(FunctionNum.P1200_GET_PAPER_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END,
				String.format("Paper Mode : " + ((transferRet <= 0) ? "Unknown" : ((recvBuff[0] & 0xFF) == 1 ? "58 mm" : "80 mm"))));
		// -1 means the send failed even though a reply arrived; 0 is also returned when
		// unsupported or when nothing is received, which callers treat as 80 mm.
		return (transferRet <= 0) ? -1 : recvBuff[0] & 0xFF;
	}

	/**
	 * Retrieve the data from printer.
	 *
	 * @param printerInfo
	 *            instance
	 * @param command
	 *            to send
	 * @return the Data, or null if the data cannot be retrieved
	 */
	private byte[] retrieveLogoData(PrinterInformation printerInfo, byte[] command) {

		byte[] data = new byte[1024];
		boolean isEndByteFound = false;
		long receiveData = 0;
		int totalRcv = 0;
		// NG if windows Driver
		if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
			return null;
		}

		// Send cmd
		printerInfo.send(command, command.length, 10000);

		// Receive data
		while (!isEndByteFound) {
			// receive 1kb only
			byte[] rcveDataTmp = new byte[1024];
			receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
			if (receiveData <= 0) {
				printerInfo.disconnect();
				return null;
			} else {
				try {
					byte[] tempData = null;

					// A zero byte at the end of a read marks the end of the reply; reads continue
					// until one arrives, and a failed or empty read ends the loop with null.
					if ((receiveData == 1024) && rcveDataTmp[1023] == 0) {
						// check the last byte of 1 kb
						isEndByteFound = true;

						tempData = new byte[1024];

					} else if ((receiveData < 1024) && rcveDataTmp[(int) receiveData - 1] == 0) {
						// check the last byte of data received
						isEndByteFound = true;

						tempData = new byte[(int) receiveData];
					} else {
						tempData = new byte[(int) receiveData];
					}
					// copy data
					System.arraycopy(rcveDataTmp, 0, tempData, 0, (int) receiveData);

					// The buffer is rebuilt to exactly totalRcv plus the new bytes on each read,
					// so the returned array is trimmed to the bytes received. On the first pass
					// the 1024-byte starting buffer is cut down to the first read's length.
					if ((totalRcv + (int) receiveData) > (data.length - 1)) {
						byte[] tempBuff = new byte[totalRcv + (int) receiveData];
						System.arraycopy(data, 0, tempBuff, 0, data.length);
						data = new byte[tempBuff.length];
						System.arraycopy(tempBuff, 0, data, 0, data.length);
					} else {
						// copy data
						byte[] tempBuff = new byte[totalRcv + (int) receiveData];
						System.arraycopy(data, 0, tempBuff, 0, totalRcv);
						data = new byte[tempBuff.length];
						System.arraycopy(tempBuff, 0, data, 0, data.length);
					}

					System.arraycopy(tempData, 0, data, totalRcv, (int) receiveData);

					totalRcv = totalRcv + (int) receiveData;
				} catch (Exception ex) {
					printerInfo.disconnect();
					return null;
				}
			}

		}
		return data;
	}

	/**
	 * 
	 * @param printerInfo
	 *            : Printer information
	 * @param key1
	 *            : first key code
	 * @param key2
	 *            : second key code
	 * @return -1 : error when process check data 0 : the logo has not been
	 *         downloaded with flash 1: logo has been downloaded with flash
	 */
	public int checkIfLogoIsDownloadedInFlash(PrinterInformation printerInfo, int key1, int key2) {

		mLatestErrorMessage = "";
		byte[] getDownloadedKeyCodeinFlashROMCmd = new byte[] { 0x1D, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40, 0x4B, 0x43 };
		byte[] keyCodesInFlashData = null;

		long initRet = 0;

		try {
			// connect
			initRet = printerInfo.connectToThis(1000);
			if (initRet < 0) {
				printerInfo.disconnect();
				return -1;
			}
		} catch (Exception ex) {
			return -1;
		}

		// retrieveLogoData closes the connection itself when it fails; the extra disconnect below
		// follows the same path.
		keyCodesInFlashData = retrieveLogoData(printerInfo, getDownloadedKeyCodeinFlashROMCmd);

		if (keyCodesInFlashData == null) {
			printerInfo.disconnect();
			return -1;
		} else if (keyCodesInFlashData.length > 4) {
			try {
				// The bound length - 1 keeps i + 1 inside the array, so a trailing odd byte, such
				// as the zero terminator, is never read as a pair.
				for (int i = 3; i < keyCodesInFlashData.length - 1; i = i + 2) {
					int keyCode1 = keyCodesInFlashData[i] & 0xFF;
					int keyCode2 = keyCodesInFlashData[i + 1] & 0xFF;

					if (key1 == keyCode1 && key2 == keyCode2) {
						printerInfo.disconnect();
						return 1;
					}
				}
			} catch (Exception ex) {
				printerInfo.disconnect();
				return 0;
			}

			printerInfo.disconnect();
			return 0; // not found
		} else {
			printerInfo.disconnect();
			return 0;
		}
	}

	/**
	 * Get print sample receipt command.
	 *
	 * @param printerInfo
	 *            instance.
	 * @param isAddLF
	 *            Flag indicate that should add the line feed.
	 * @param lineFeed
	 *            value.
	 * @param isAddCut
	 *            Flag indicate that should add the cut paper.
	 * @return the command to print.
	 */
	public byte[] getPrintSampleReceiptCommand(PrinterInformation printerInfo, boolean isAddLF, int lineFeed, boolean isAddCut) {
		writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_START,
				String.format("GetPrintSampleReceiptCommand. AddLF:%b, LF:%d, AddCut:%b", isAddLF, lineFeed, isAddCut));

		mLatestErrorMessage = "";

		if (printerInfo == null) {
			writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
					String.format("PrinterInfo is NULL. There is no printer selected"));
			mLatestErrorMessage = String.format("There is no printer selected");
			return null;
		}

		long initRet = 0;

		try {
			// connect
			initRet = printerInfo.connectToThis(1000);
			if (initRet != 0) {
				writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
						String.format("Failed to connect to printer. Ret:%d", initRet));
				mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", initRet);
				printerInfo.disconnect();
				return null;
			}
		} catch (Exception ex) {
			writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
					String.format("Internal error during connecting to printer. %s", ex.getMessage()));
			mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
			printerInfo.disconnect();
			return null;
		}

		// NG if windows Driver
		if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
			writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
					String.format("Windows driver is not supported."));
			printerInfo.disconnect();
			return null;
		}

		byte[] command;
		// get paper mode
		if (getPaperMode(printerInfo) == 0/* 80mm */) {
			// 80mm
			try {
				InputStream stream = getClass().getClassLoader().getResource("sampleprint/EcoTestPrint80mm.prn").openStream();
				// The content length of the resource, the size of the file, is what is passed as
				// size.
				long size = getClass().getClassLoader().getResource("sampleprint/EcoTestPrint80mm.prn").openConnection().getContentLength();
				command = CommonFunction.convertStreamToByteArray(stream, size);
			} catch (IOException ex) {
				mLatestErrorMessage = String.format("Cannot read sample receipt :%s", ex.getMessage());
				printerInfo.disconnect();
				return null;
			}
		} else {
			// 58mm
			try {
				InputStream stream = getClass().getClassLoader().getResource("sampleprint/EcoTestPrint58mm.prn").openStream();
				long size = getClass().getClassLoader().getResource("sampleprint/EcoTestPrint58mm.prn").openConnection().getContentLength();
				command = CommonFunction.convertStreamToByteArray(stream, size);
			} catch (IOException ex) {
				mLatestErrorMessage = String.format("Cannot read sample receipt :%s", ex.getMessage());
				printerInfo.disconnect();
				return null;
			}
		}

		if (command == null) {
			writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END,
					String.format("Command is NULL. Cannot read bytes from file."));
			mLatestErrorMessage = String.format("Cannot read sample receipt");
			printerInfo.disconnect();
			return null;
		}

		// The connection is closed before the tail is appended; building the command needs only
		// the loaded bytes.
		printerInfo.disconnect();

		if (isAddLF) {
			// Each optional tail adds two bytes; the line feed is written first and the cut after
			// it, so both may be added together. lineFeed is narrowed to a byte, keeping only its
			// low 8 bits.
			byte[] tempBuff = new byte[command.length + 2];
			System.arraycopy(command, 0, tempBuff, 0, command.length);
			tempBuff[tempBuff.length - 2] = (byte) 0x14;
			tempBuff[tempBuff.length - 1] = (byte) lineFeed;
			command = tempBuff;
		}

		if (isAddCut) {
			byte[] tempBuff = new byte[command.length + 2];
			System.arraycopy(command, 0, tempBuff, 0, command.length);
			tempBuff[tempBuff.length - 2] = (byte) 0x1B;
			tempBuff[tempBuff.length - 1] = (byte) 0x69;
			command = tempBuff;
		}
		writeLog(FunctionNum.P1200_GET_PRINT_SAMPLE_RECEIPT_COMMAND, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Command length : %d", command.length));
		return command;
	}

	// If failed call then get the latest error message
	/**
	 * Get the latest error message
	 *
	 * @return Latest error message
	 */
	public String getLatestErrorMessage() {
		return mLatestErrorMessage;
	}

	private int getSettingIndexByName(String name, ArrayList<PrinterSetting> printerSettings) {
		if (printerSettings == null) {
			return -1;
		}

		for (int i = 0; i < printerSettings.size(); i++) {
			if (printerSettings.get(i).name.equals(name)) {
				return i;
			}
		}

		return -1;
	}

	// type: 1 error, 2 warn, 4 info, 8 trace
	private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String str) {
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
			default: {
				mTecLog.logInfo(hint, funcNum.getValue(), str);
			}
				break;
			}
		}
	}
}
