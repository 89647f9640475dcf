/*
 * Describes one printer setting and turns it into byte commands: sendCommand builds the frame that
 * writes value at address, getCommand builds the matching read request, and receiveSize gives the
 * reply length to expect, all three branching on settingType. address and value are strings parsed
 * on every call, with digits and replacementChars controlling left padding. settingItems maps raw
 * values to labels and back, and clone deep-copies the logos and items so edits to a copy stay
 * separate.
 */
package com.drasavel.support.printerconfiguration;

import java.util.ArrayList;
import java.util.Iterator;


public class PrinterSetting {
	public String			name;
	public String			category;
	/**
	 * Hex text; the command builders take byte 0, 1 or 2 of it depending on the setting type, and
	 * spaces are ignored.
	 */
	public String			address;
	/**
	 * Read as hex, decimal, ASCII text or a dotted IP address depending on settingType.
	 */
	public String			value;
	public String			defaultValue;
	public int				type;
	/**
	 * With a non-empty replacementChars, the minimum text length that padding reaches; 0 turns
	 * padding off.
	 */
	public int				digits;
	public String			replacementChars;
	public SettingType		settingType;
	public TopLogoSetting	topLogo;
	public BottomLogoSetting bottomLogo;
	public ArrayList<SettingItem>	settingItems;

	/**
	 * Leaves every field null or zero; clone falls back to it and then copies each field in.
	 */
	public PrinterSetting() {
	}

	/**
	 * Leaves defaultValue and both logos null, turns padding off and starts an empty item list.
	 */
	public PrinterSetting (String  name, 
						String  category, 
						String  address, 
						String	value,
						int    	type,
						SettingType settingType) {
		this.name			= 	name;
		this.category	 	= 	category;
		this.address		= 	address;
		this.value			= 	value;
		this.type			= 	type;
		this.digits			=	0;
		this.replacementChars	= "";
		this.settingType	=	settingType;
		this.settingItems	=	new ArrayList<SettingItem>();
	}	

	/**
	 * Stores the given list and logo objects themselves, not copies.
	 */
	public PrinterSetting (String  name, 
						String  category, 
						String  address, 
						String	defaultValue,
						String  value,
						int    	digits, 
						String  replacementChars, 
						ArrayList<SettingItem>	settingItems,
						SettingType settingType,
						int    	type,
						TopLogoSetting topLogo,
						BottomLogoSetting bottomLogo) {
		this.name				= name;
		this.category			= category;
		this.address			= address;
		this.defaultValue		= defaultValue;
		this.value				= value;
		this.digits				= digits;
		this.replacementChars	= replacementChars; 
		this.settingItems		= settingItems;
		this.settingType		= settingType;
		this.type				= type;
		this.topLogo			= topLogo;
		this.bottomLogo			= bottomLogo;
	}

	/**
	 * Case-sensitive match on the category text; unmatched text returns null, a null category
	 * throws NullPointerException, and ALL is never returned.
	 */
	public SettingCategory settingCategory () {
		if (category.equals ("Software")) {
			return SettingCategory.SOFTWARE;
		}
		else if (category.equals ("Hardware")) {
			return SettingCategory.HARDWARE;
		}
		else if (category.equals ("Eco")) {
			return SettingCategory.ECO;
		}
		else if (category.equals ("RS232C")) {
			return SettingCategory.RS232;
		}
		else if (category.equals ("Ethernet")) {
			return SettingCategory.ETHERNET;
		}
		else if (category.equals ("Slip")) {
			return SettingCategory.SLIP;
		}

		return null;
	}	

	/**
	 * Case-insensitive value-to-label lookup; items without a label are skipped, and with no items
	 * or no match the value comes back unchanged.
	 */
	public String getItemKeyNameBasedOnValue (String value) {
		if (settingItems == null || settingItems.size () == 0)
			return value;

		for (int i = 0; i < settingItems.size (); i++) {
			SettingItem settingItem = settingItems.get (i);
			if (settingItem.valueKeyName == null || settingItem.valueKeyName.length () == 0)
				continue;
			if (settingItem.value.equalsIgnoreCase (value))
				return settingItem.valueKeyName;
		}

		return value;
	}

	/**
	 * Returns the position of the first item whose value matches ignoring case, or -1.
	 */
	public int getItemIndexBasedOnValue (String value) {
		if (settingItems == null || settingItems.size () == 0)
			return -1;

		for (int i = 0; i < settingItems.size (); i++) {
			SettingItem settingItem = settingItems.get (i);
			if (settingItem.value.equalsIgnoreCase (value))
				return i;				
		}

		return -1;
	}

	/**
	 * Reverse of getItemKeyNameBasedOnValue: finds the item by label ignoring case and returns its
	 * value, or the label itself when nothing matches.
	 */
	public String getItemValueBasedOnKeyName (String keyName) {
		if (settingItems == null || settingItems.size () == 0)
			return keyName;

		for (int i = 0; i < settingItems.size (); i++) {
			SettingItem settingItem = settingItems.get (i);
			if (settingItem.valueKeyName.equalsIgnoreCase (keyName))
				return settingItem.value;
		}

		return keyName;
	}

	/**
	 * Reads hex digit pairs into bytes after removing spaces, e.g. "1A 2B" gives {0x1A, 0x2B}; an
	 * odd digit count makes charAt run past the end and throw.
	 */
	private byte[] hexStringToByteArray (String s) {
		s = s.replace (" ", "");

		int len  = s.length ();
		byte[] data = new byte[len / 2];

		for (int i = 0; i < len; i += 2) {
			data[i / 2] = (byte) ((Character.digit (s.charAt (i), 16) << 4)
					+ Character.digit (s.charAt (i + 1), 16));
		}

		return data;
	}

	/**
	 * Keeps only the low 8 bits of each char, which is exact for ASCII text.
	 */
	private byte[] asciiStringToBytesArray (String str) {
		byte[] data = new byte[str.length ()];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) str.charAt (i);
		return data;
	}
	
	/**
	 * Returns null when address or value is empty, when settingType has no branch, and when any
	 * parse throws, because the catch below swallows every exception, including the
	 * NullPointerException from switching on a null settingType.
	 */
	public byte[] sendCommand () {
		if (address == null || address.length () == 0 ||
				value == null || value.length () == 0)
			return null;

		try {
			byte[] cmd = null;
			byte[] header = null;
			byte[] data = null;
			byte[] totalCmd = null;
			String valueString = "";

			switch (settingType) {
			case PRINTER_SETTING_CHANGE:
				// Bytes 2 and 3 come from the first hex byte of address and of value, e.g. address
				// "3A" and value "01" give {0x1f, 0x36, 0x3A, 0x01, 0xff}.
				cmd = new byte[] { 0x1f, 0x36, 0x00, 0x00, (byte)0xff};
				cmd[2] = hexStringToByteArray (address)[0];
				cmd[3] = hexStringToByteArray (value)[0];
				return  cmd;

			case PRINTER_SETTING_CHANGE_VARIABLE:
				cmd = new byte[] { 0x1f, 0x36, 0x00, 0x00, (byte)0xff};
				cmd[2] = hexStringToByteArray (address)[0];
				// value is decimal here and byteValue keeps the low 8 bits, so "300" becomes 0x2C;
				// non-numeric text throws and yields null.
				cmd[3] = Integer.valueOf (value).byteValue ();
				return  cmd;

			case TOP_LOGO_SETTING:
				cmd = new byte[] { 0x1f, 0x36, 0x00, 0x00, (byte)0xff};
				cmd[2] = hexStringToByteArray (address)[0];
				cmd[3] = hexStringToByteArray (value)[0];

				// Without an enabled top logo only the 5-byte change is sent.
				if (topLogo == null || !topLogo.isEnable)
					return cmd;

				// Byte 3 counts the bytes after the two length bytes, 6 here; justification is
				// added to 48, so CENTER gives 49, and the combined result is 5 + 11 = 16 bytes.
				byte[] setMultipleTopLogoCmd = new byte[] { 0x1c, 0x28, 0x45, 0x06, 0x00, 0x3e, 0x02, (byte)topLogo.keyCode1, (byte)topLogo.keyCode2, (byte)(48 + topLogo.justification.getValue ()), (byte)topLogo.removedLines};
				byte[] newTopLogoCombo = new byte[cmd.length + setMultipleTopLogoCmd.length];
				System.arraycopy (cmd, 0, newTopLogoCombo, 0, cmd.length);
				System.arraycopy (setMultipleTopLogoCmd, 0, newTopLogoCombo, cmd.length, setMultipleTopLogoCmd.length);

				return newTopLogoCombo;

			case BOTTOM_LOGO_SETTING:
				cmd = new byte[] { 0x1f, 0x36, 0x00, 0x00, (byte)0xff};
				cmd[2] = hexStringToByteArray (address)[0];
				cmd[3] = hexStringToByteArray (value)[0];

				if (bottomLogo == null || !bottomLogo.isEnable)
					return cmd;

				// Same layout as the top logo without removedLines, so the count byte is 5 and the
				// result is 15 bytes.
				setMultipleTopLogoCmd = new byte[] { 0x1c, 0x28, 0x45, 0x05, 0x00, 0x3f, 0x02, (byte)bottomLogo.keyCode1, (byte)bottomLogo.keyCode2, (byte)(48 + bottomLogo.justification.getValue ())};
				newTopLogoCombo = new byte[cmd.length + setMultipleTopLogoCmd.length];
				System.arraycopy (cmd, 0, newTopLogoCombo, 0, cmd.length);
				System.arraycopy (setMultipleTopLogoCmd, 0, newTopLogoCombo, cmd.length, setMultipleTopLogoCmd.length);

				return newTopLogoCombo;

			case NORMAL_DIAGNOSTIC:
				header = new byte[] { 0x1d, 0x49, 0x40, 0x00};
				// Takes the second address byte, so address needs at least four hex digits.
				header[3] = hexStringToByteArray (address)[1];

				valueString = value;
				// Prepends the whole replacementChars until the text is at least digits long:
				// value "12", digits 4 and replacementChars "0" give "0012" and an 8-byte command.
				if (digits != 0 && replacementChars != null && replacementChars.length () != 0) {
					while (valueString.length () < digits)
						valueString = replacementChars + valueString;
				}

				data = asciiStringToBytesArray (valueString);
				totalCmd = new byte[header.length + data.length];
				System.arraycopy (header, 0, totalCmd, 0, header.length);
				System.arraycopy (data, 0, totalCmd, header.length, data.length);

				return totalCmd;

			case DIAGNOSTIC_WITH_NULL_TERMINATOR:
				header = new byte[] { 0x1d, 0x49, 0x40, 0x00};
				header[3] = hexStringToByteArray (address)[1];

				valueString = value;
				if (digits != 0 && replacementChars != null && replacementChars.length () != 0) {
					while (valueString.length () < digits)
						valueString = replacementChars + valueString;
				}

				data = asciiStringToBytesArray (valueString);
				// one extra byte left as 0 for the terminator
				totalCmd = new byte[header.length + data.length + 1];
				System.arraycopy (header, 0, totalCmd, 0, header.length);
				System.arraycopy (data, 0, totalCmd, header.length, data.length);

				return totalCmd;

			case LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR:
				header = new byte[] { 0x1d, 0x49, 0x3f, 0x00};
				// Differs from the branch above only in the third header byte.
				header[3] = hexStringToByteArray (address)[1];

				valueString = value;
				if (digits != 0 && replacementChars != null && replacementChars.length () != 0) {
					while (valueString.length () < digits)
						valueString = replacementChars + valueString;
				}

				data = asciiStringToBytesArray (valueString);
				// one extra byte left as 0 for the terminator
				totalCmd = new byte[header.length + data.length + 1];
				System.arraycopy (header, 0, totalCmd, 0, header.length);
				System.arraycopy (data, 0, totalCmd, header.length, data.length);

				return totalCmd;

			case DIAGNOSTIC_IP_ADDRESS:
				header = new byte[] { 0x1d, 0x49, 0x40, 0x00};
				header[3] = hexStringToByteArray (address)[1];

				// zero-pad each octet to three digits: "nnn.nnn.nnn.nnn"
				String[] tempIp = value.split ("\\.");
				String ipAddress = "";
				for (int i = 0; i < tempIp.length; i++) {
					String ip = tempIp[i];

					// One octet longer than three characters rejects the whole value.
					if (ip.length () > 3)
						return null;

					while (ip.length () < 3) {
						ip = "0" + ip;
					}

					ipAddress += (ip + ((i == 3) ? "" : "."));
				}

				if (ipAddress.length () != 15) return null;

				data = asciiStringToBytesArray (ipAddress);
				totalCmd = new byte[header.length + data.length];
				System.arraycopy (header, 0, totalCmd, 0, header.length);
				System.arraycopy (data, 0, totalCmd, header.length, data.length);

				return totalCmd;

			case CUSTOMIZED_SETTING_NORMAL:
				header = new byte[] { 0x1d, 0x28, 0x45, 0x00, 0x00, 0x00, 0x00};
				valueString = value;

				// the value must be numeric; the length bytes are set once the data is built
				Integer.valueOf (valueString);

				// Bytes 5 and 6 take the first and third address bytes, so address needs six hex
				// digits.
				header[5] = hexStringToByteArray (address)[0];
				header[6] = hexStringToByteArray (address)[2];				

				if (digits != 0 && replacementChars != null && replacementChars.length () != 0)
					while (valueString.length () < digits)
						valueString = replacementChars + valueString;

				data = asciiStringToBytesArray (valueString);
				// length stored as little-endian low/high bytes: the two address bytes plus the data
				header[3] = (byte)((data.length + 2) % 256);
				header[4] = (byte)((data.length + 2) / 256);
				// E.g. value "5", digits 3 and replacementChars "0" give data "005", length bytes
				// 5 and 0, and 10 bytes in all.
				totalCmd = new byte[header.length + data.length];
				System.arraycopy (header, 0, totalCmd, 0, header.length);
				System.arraycopy (data, 0, totalCmd, header.length, data.length);

				return totalCmd;

			case CUSTOMIZED_SETTING_IP_ADDRESS:
				header = new byte[] { 0x1d, 0x28, 0x45, 0x00, 0x00, 0x00, 0x00};
				valueString = value;

				// Fixed length 0x11 = 17: the two address bytes plus the 15-character padded
				// address.
				header[3] = 0x11;
				header[4] = 0x00;
				header[5] = hexStringToByteArray (address)[0];
				header[6] = hexStringToByteArray (address)[2];

				// Same padding and length check as DIAGNOSTIC_IP_ADDRESS.
				tempIp = value.split ("\\.");
				ipAddress = "";
				for (int i = 0; i < tempIp.length; i++) {
					String ip = tempIp[i];

					if (ip.length () > 3)
						return null;

					while (ip.length () < 3) {
						ip = "0" + ip;
					}

					ipAddress += (ip + ((i == 3) ? "" : "."));
				}

				if (ipAddress.length () != 15) return null;

				data = asciiStringToBytesArray (ipAddress);
				totalCmd = new byte[header.length + data.length];
				System.arraycopy (header, 0, totalCmd, 0, header.length);
				System.arraycopy (data, 0, totalCmd, header.length, data.length);

				return totalCmd;

			default:
				return null;
			}
		} catch (Exception e) {
		}

		return null;
	}	

	/**
	 * Builds the read request for the same address; value is not needed, and as in sendCommand any
	 * exception or unmatched type gives null.
	 */
	public byte[] getCommand () {
		if (address == null || address.length () == 0)
			return null;

		try {
			byte[] cmd = null;

			switch (settingType) {
			case PRINTER_SETTING_CHANGE:
			case PRINTER_SETTING_CHANGE_VARIABLE:
			case TOP_LOGO_SETTING:
			case BOTTOM_LOGO_SETTING:
				// Three bytes carrying only the first address byte.
				cmd = new byte[] { 0x1f, 0x12, 0x00 };
				cmd[2] = hexStringToByteArray (address)[0];

				return cmd;

			case NORMAL_DIAGNOSTIC:
			case DIAGNOSTIC_WITH_NULL_TERMINATOR:
			case DIAGNOSTIC_IP_ADDRESS:
				cmd = new byte[] { 0x1d, 0x49, 0x40, 0x00 };
				cmd[3] = hexStringToByteArray (address)[0];

				return cmd;

			case LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR:
				cmd = new byte[] { 0x1d, 0x49, 0x3f, 0x00 };
				cmd[3] = hexStringToByteArray (address)[0];

				return cmd;

			case CUSTOMIZED_SETTING_NORMAL:
			case CUSTOMIZED_SETTING_IP_ADDRESS:
				// Length bytes fixed at 2 for the two address bytes that follow, taken here from
				// the second and third address bytes.
				cmd = new byte[] { 0x1d, 0x28, 0x45, 0x02, 0x00, 0x00, 0x00};
				cmd[5] = hexStringToByteArray (address)[1];
				cmd[6] = hexStringToByteArray (address)[2];
				return cmd;

			default:
				return null;
			}
		} catch (Exception e) {
		}

		return null;
	}

	/**
	 * Expected reply length in bytes when reading this setting; the customized types always expect
	 * 1024, and UNKNOWN, a null settingType, or an empty value in the diagnostic branches give 0.
	 */
	public int receiveSize () {
		if (settingType == SettingType.PRINTER_SETTING_CHANGE ||
				settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE)
			return 1;
		else if (settingType == SettingType.DIAGNOSTIC_IP_ADDRESS)
			return 17;
		else if (settingType == SettingType.NORMAL_DIAGNOSTIC) {
			if (value == null || value.length () == 0)	return 0;

			// Two bytes plus the text length, using digits when padding is on, e.g. digits 4 with
			// padding gives 6.
			if (digits == 0 || replacementChars == null || replacementChars.length () == 0)
				return 2 + value.length ();
			else
				return 2 + digits;
		} else if (settingType == SettingType.DIAGNOSTIC_WITH_NULL_TERMINATOR) {
			if (value == null || value.length () == 0)	return 0;

			// One byte more than the normal diagnostic, for the terminator.
			if (digits == 0 || replacementChars == null || replacementChars.length () == 0)
				return 2 + value.length () + 1;
			else
				return 2 + digits + 1;
		} else if (settingType == SettingType.LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR) {
			// Uses digits whenever it is non-zero, whatever replacementChars holds.
			if (value == null) return 0;
			else if (digits != 0) return 1 + digits + 1;
			else return 1 + value.length () + 1;
		} else if (settingType == SettingType.TOP_LOGO_SETTING)
			return 1;
		else if (settingType == SettingType.BOTTOM_LOGO_SETTING)
			return 1;
		else if (settingType == SettingType.CUSTOMIZED_SETTING_NORMAL ||
				settingType == SettingType.CUSTOMIZED_SETTING_IP_ADDRESS)
			return 1024;

		return 0;
	}

	/**
	 * Object.clone throws CloneNotSupportedException since the class is not declared Cloneable, so
	 * the copy starts from the no-arg constructor and every field is assigned below.
	 */
	@Override
	public Object clone () {  
		PrinterSetting prtSetting = null;

		try {
			prtSetting = (PrinterSetting)super.clone ();	
		} catch (CloneNotSupportedException e) {
			prtSetting = new PrinterSetting ();
		}

		// Logos and each item are cloned so changes to the copy do not reach this setting.
		if (topLogo != null)
			prtSetting.topLogo = (TopLogoSetting)topLogo.clone ();
		
		if (bottomLogo != null)
			prtSetting.bottomLogo = (BottomLogoSetting)bottomLogo.clone ();

		if (settingItems != null) {
			Iterator<SettingItem> it = settingItems.iterator ();
			prtSetting.settingItems = new ArrayList<SettingItem> ();
			while (it.hasNext ()) {
				SettingItem settingItem = it.next ();
				prtSetting.settingItems.add ((SettingItem)settingItem.clone ());
			}
		}
		
		// These fields are strings, primitives or an enum, so plain assignment is enough.
		prtSetting.name				= name;
		prtSetting.category 		= category; 
		prtSetting.address 			= address;
		prtSetting.defaultValue		= defaultValue;
		prtSetting.value 			= value;
		prtSetting.digits 			= digits;
		prtSetting.replacementChars	= replacementChars; 
		prtSetting.settingType		= settingType;
		prtSetting.type  			= type;
				
		return prtSetting;  
	 }		
};
