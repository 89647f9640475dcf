package com.drasavel.support.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Helpers shared by the command line, the window and the support layer
 */
public class CommonFunction {

	/**
	 * Settings file of this utility: the file browsers keep their last folder in it and the
	 * health analysis reads its OperatingHours from it
	 */
	public static final String XML_CONFIG_FILE_NAME = getOSpathFormat(getTempDirectory() + "\\" + "DNReceiptUtility_Setting.xml");

	/**
	 * USB vendor ID of the printers this utility talks to, handed to the communication library
	 */
	private static final int USB_PRINTER_VENDOR_ID = 0x0000;

	/**
	 * "1A2B" gives {0x1A, 0x2B}; spaces are ignored.
	 */
	public static byte[] hexStringToByteArray(String s) {
		// Spaces are removed first so "1A 2B" also gives {0x1A, 0x2B}.
		s = s.replace(" ", "");
		// An odd digit count drops the last digit: "1A2" gives {0x1A}.
		byte[] data = new byte[s.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) + Character.digit(s.charAt(2 * i + 1), 16));
		}
		return data;
	}

	/**
	 * Two upper case digits a byte, no separator; null gives "".
	 */
	public static String bytesArrayToHexString(byte[] data) {
		return data == null ? "" : bytesArrayToHexString(data, data.length);
	}

	/**
	 * Hex text of the first len bytes; len is kept within the array.
	 */
	public static String bytesArrayToHexString(byte[] data, int len) {
		StringBuilder sb = new StringBuilder();
		// Null data or a negative len gives "".
		for (int i = 0; data != null && i < Math.min(len, data.length); i++) {
			sb.append(String.format("%02X", data[i]));
		}
		return sb.toString();
	}

	public static String bytesArrayToAsciiString(byte[] data) {
		// Bytes above 0x7F decode to the replacement character.
		return new String(data, StandardCharsets.US_ASCII);
	}

	public static String bytesArrayToAsciiString(byte[] data, int offset, int len) {
		return new String(data, offset, len, StandardCharsets.US_ASCII);
	}

	/**
	 * Reads the stream to its end; size is only the first buffer size. Null on error.
	 */
	public static byte[] convertStreamToByteArray(InputStream stream, long size) throws IOException {
		// Closes the caller's stream on return. A null stream throws a NullPointerException, which
		// is caught and gives null.
		try (InputStream in = stream) {
			// The buffer starts at 1024 bytes at least and grows as data arrives.
			ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(size, 1024));
			in.transferTo(out);
			return out.toByteArray();
		} catch (IOException | NullPointerException e) {
			return null;
		}
	}

	/**
	 * len bytes from offset, fewer at the end of the array. Null on error.
	 */
	public static byte[] getBytesFromArray(byte[] data, int offset, int len) throws Exception {
		// An offset equal to the length gives null, not an empty array.
		if (data == null || offset < 0 || offset >= data.length) {
			return null;
		}
		// Example: 10 bytes, offset 8, len 5 gives the 2 bytes at 8 and 9.
		return Arrays.copyOfRange(data, offset, Math.min(offset + len, data.length));
	}

	/**
	 * Whole file; null on failure.
	 */
	public static byte[] readAllBytesFromFile(String filePath) {
		try {
			return Files.readAllBytes(Paths.get(filePath));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * len bytes at offset of the file, fewer at its end. Null on error.
	 */
	public static byte[] readAllBytesFromFile(String filePath, int offset, int len) throws Exception {
		try (RandomAccessFile file = new RandomAccessFile(filePath, "r")) {
			if (offset < 0 || offset >= file.length()) {
				return null;
			}
			// Example: 100-byte file, offset 90, len 20 gives 10 bytes.
			byte[] data = new byte[(int) Math.min(len, file.length() - offset)];
			file.seek(offset);
			file.readFully(data);
			return data;
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeBytes(byte[] data, String filePath) {
		// An existing file is overwritten. A failure is only printed, so the caller cannot tell it
		// from success.
		try (FileOutputStream out = new FileOutputStream(filePath)) {
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Extension with its dot (".xml"), "" when there is none.
	 */
	public static String getFileExtensionFromPath(String filePath) {
		String name = new File(filePath).getName();
		// Only dots in the name count, not in folders. "a.tar.gz" gives ".gz" and ".profile" gives
		// ".profile".
		int index = name.lastIndexOf('.');
		return index < 0 ? "" : name.substring(index);
	}

	/**
	 * Paths are built with "\\"; off Windows they take "/".
	 */
	public static String getOSpathFormat(String path) {
		return isRunningOnWindows() ? path : path.replace("\\", "/");
	}

	public static String getTempDirectory() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * The communication library takes a folder on Windows and a file name elsewhere.
	 */
	public static String getLogFileNameForTecInterface(String path) {
		// Example: "C:\logs" gives "C:\logs\" on Windows; "/tmp" gives "/tmp/interfacelog.log"
		// elsewhere.
		return isRunningOnWindows() ? path + "\\" : path + "/interfacelog.log";
	}

	public static int getThisAppUSBPrinterVendorID() {
		return USB_PRINTER_VENDOR_ID;
	}

	public static int indexOfStringInStringList(String[] stringList, String str) {
		for (int index = 0; index < stringList.length; index++) {
			// A null entry in the list throws. A null str matches nothing and gives -1.
			if (stringList[index].equals(str)) {
				return index;
			}
		}
		return -1;
	}

	/**
	 * min <= value <= max
	 */
	public static boolean isWithInRange(int min, int value, int max) {
		return min <= value && value <= max;
	}

	public static int maxValue(int[] values) {
		// An empty array gives 0, the same as an array whose maximum is 0.
		return Arrays.stream(values).max().orElse(0);
	}

	public static int minValue(int[] values) {
		return Arrays.stream(values).min().orElse(0);
	}

	public static void sleep(int milliseconds) {
		try {
			Thread.sleep(milliseconds);
		} catch (InterruptedException e) {
			// Restores the interrupt flag so the caller can still see it; the sleep ends early.
			Thread.currentThread().interrupt();
		}
	}

	private static boolean isRunningOnWindows() {
		return System.getProperty("os.name").toLowerCase().contains("windows");
	}
}
