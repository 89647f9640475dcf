/*
 * Checks Limitation against the DN_PN1200 default settings in two ways: how convertReceiveData
 * turns a raw reply into a setting's text for each command type, and how compareSettings decides
 * whether read-back values match the written ones. Tests find settings by name through get and
 * clone the list through copy before they change values.
 */
package com.drasavel.support.printerconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFunction;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/** How replies decode per command type, and what the read-back compare counts as set. */
public class PrinterConfigurationRulesTest {

    private final Limitation limitation = new Limitation();
    /**
     * JUnit 4 builds a new instance for each test method, so this list is fresh for each test and
     * the in-place change to MaxPrintSpeed in the first test does not reach the second.
     */
    private final ArrayList<PrinterSetting> settings = limitation.retrieveDefaultPrinterSettings(PrinterType.DN_PN1200, false);

    @Test
    public void repliesDecodePerCommandType() {
        assertEquals("0A", decode("MaxPrintSpeed", "0A"));                                         // 0 choice: hex
        assertEquals("01", decode("TopLogoPrint", "01"));                                          // 20 logo: hex
        assertEquals("10.1.20.0", decode("IpAddressFixed", "5F" + ascii("010.001.020.000") + "00")); // 10: octets
        assertEquals("9100", decode("TcpNumber", "5F" + ascii("09100") + "00"));                    // 11: padding off
        assertEquals("shop7", decode("SnmpCommunity", "5F" + ascii("shop7") + "0000000000000000000000")); // 13: NULs off
        assertEquals("10.1.2.3", decode("Trap1IpAddress", "3724411F" + ascii("010.001.002.003") + "000000")); // 31
        PrinterSetting number = new PrinterSetting("N", "Slip", "71", "", 0, SettingType.PRINTER_SETTING_CHANGE_VARIABLE);
        // 0xC8 is -56 as a signed Java byte, so a result of 200 shows the byte is read as
        // unsigned.
        assertEquals("200", limitation.convertReceiveData(new byte[] {(byte) 0xC8}, number));      // 1: unsigned decimal
        PrinterSetting text = new PrinterSetting("T", "Ethernet", "4041", "", 0, SettingType.DIAGNOSTIC_WITH_NULL_TERMINATOR);
        text.digits = 3;
        text.replacementChars = " ";
        // After the leading 5F come the three digits: space, '1' and NUL. The space is the
        // replacement character and is dropped, and the NUL reads as 0, which gives 10.
        assertEquals("10", limitation.convertReceiveData(CommonFunction.hexStringToByteArray("5F2031000000"), text)); // 12: NUL is 0

        // A speed the printer rounds down reads back as its lower step.
        PrinterSetting speed = get(settings, "MaxPrintSpeed");
        speed.value = "0D";
        // changeCertainSettingValue rewrites speed.value in place rather than returning a new
        // value.
        limitation.changeCertainSettingValue(PrinterType.DN_PN1200, speed);
        assertEquals("0C", speed.value);
    }

    @Test
    public void compareNamesWhatDiffersAndSkipsFixedAddressesUnderDhcp() {
        ArrayList<PrinterSetting> read = copy(settings);
        get(read, "FontSize").value = "01";
        assertFalse(limitation.compareSettings(PrinterType.DN_PN1200, read, settings));
        assertEquals("Failed to set below settings :\n- FontSize\n", limitation.getLatestErrorMessage());

        read = copy(settings);
        get(read, "MaxPrintSpeed").value = "0c"; // hex case does not matter
        get(read, "IpAddressFixed").value = "10.0.0.9";
        // This is still false because DhcpMode keeps its default here, so the differing fixed
        // address counts as a failed setting.
        assertFalse(limitation.compareSettings(PrinterType.DN_PN1200, read, settings));
        get(read, "DhcpMode").value = "01";
        ArrayList<PrinterSetting> written = copy(settings);
        get(written, "DhcpMode").value = "01";
        // With DhcpMode 01 on both sides, the same fixed-address difference is skipped and the
        // lists compare equal.
        assertTrue(limitation.compareSettings(PrinterType.DN_PN1200, read, written));
        for (String name : Arrays.asList("IpAddressFixed", "SubnetMask", "DefaultGateway")) {
            // Skipping is decided from the read-back list's DhcpMode. It covers the three
            // fixed-address entries but not TcpNumber.
            assertTrue(limitation.isSettingCanBeSkipped(PrinterType.DN_PN1200, name, read));
        }
        assertFalse(limitation.isSettingCanBeSkipped(PrinterType.DN_PN1200, "TcpNumber", read));
    }

    private String decode(String name, String hex) {
        // The decode runs against a clone, so nothing convertReceiveData does to the setting
        // reaches the shared list.
        PrinterSetting setting = get(copy(settings), name);
        return limitation.convertReceiveData(CommonFunction.hexStringToByteArray(hex), setting);
    }

    private static String ascii(String s) {
        return CommonFunction.bytesArrayToHexString(s.getBytes());
    }

    private static PrinterSetting get(ArrayList<PrinterSetting> list, String name) {
        for (PrinterSetting s : list) {
            if (s.name.equals(name)) {
                return s;
            }
        }
        throw new AssertionError(name + " is not in the settings file");
    }

    private static ArrayList<PrinterSetting> copy(ArrayList<PrinterSetting> list) {
        ArrayList<PrinterSetting> copy = new ArrayList<>();
        for (PrinterSetting s : list) {
            // Cloning gives separate PrinterSetting objects, so assigning value on a copy leaves
            // the source list as it was.
            copy.add((PrinterSetting) s.clone());
        }
        return copy;
    }
}
