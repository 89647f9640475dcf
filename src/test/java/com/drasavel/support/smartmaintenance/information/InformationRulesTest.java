/*
 * Checks how Limitation decodes maintenance data read from the printer. The first block becomes
 * tallies, cut times, configuration, sensor values and firmware revisions, and the second block
 * becomes an error log. The data helper imitates erased memory as ASCII hex text in which every
 * character is 'F', so offsets count characters, two per byte. Only the fields written over that
 * text carry values.
 */
package com.drasavel.support.smartmaintenance.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasavel.printerinformation.PrinterType;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The rules the printer information rests on: field decoding per model file, "Not Installed", end of the error log. */
public class InformationRulesTest {
    private final Limitation limitation = new Limitation(null);

    /** Erased data (all FF, as ASCII hex text) with hex text written at the given indexes. */
    private static byte[] data(int size, Object... indexAndHex) {
        byte[] d = new byte[size];
        Arrays.fill(d, (byte) 'F');
        for (int i = 0; i < indexAndHex.length; i += 2) {
            byte[] hex = ((String) indexAndHex[i + 1]).getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(hex, 0, d, (Integer) indexAndHex[i], hex.length);
        }
        return d;
    }

    private PrinterMaintenanceInformation convert(PrinterType type, byte[] qr1) {
        // The raw block is first split into named members for the model, and only then are those
        // members converted.
        return limitation.convertMaintenanceInformation(type, limitation.listAllPrinterInformationGroupMember(type, qr1));
    }

    @Test
    public void integersAreBigEndianAndCutTimesTenMilliseconds() {
        int qr1 = limitation.getMaintenanceDataSize(PrinterType.DN_PN1200).qr1Size;
        PrinterMaintenanceInformation info = convert(PrinterType.DN_PN1200,
                data(qr1, 120, "01020304", 136, "0102", 176, "0014", 180, "0000", 96, "01", 104, "06"));
        assertEquals("16909060", info.tallyInformation.get("Knife Cut"));
        assertEquals("258", info.tallyInformation.get("Warning Dots"));
        assertEquals("200 ms", info.cutCycleTime.get("Full Cut (Default)"));
        assertEquals("0 ms", info.cutCycleTime.get("Full Cut (Latest)"));
        assertEquals("58 mm", info.printerConfiguration.get("Paper Width"));
        assertEquals("60 sec", info.printerConfiguration.get("Sleep Mode Waiting Time"));

        qr1 = limitation.getMaintenanceDataSize(PrinterType.DN_PN1300).qr1Size;
        // The bytes C8, 1E, 74 and 50 are 200, 30, 116 and 80, and the voltages scale with them,
        // so 200 gives 2.59 V.
        info = convert(PrinterType.DN_PN1300, data(qr1, 188, "C81E74", 194, "50"));
        assertEquals("2.59V, 0.39V, 1.50V, 1.04V", info.sensorCalibrationValue.get("Paper Low Sensor (On, Off, Th, LED)"));

        // 24000000 of the 30000000 slip lines used: the health page counts the lines still left.
        info = convert(PrinterType.DN_PN1300, data(qr1, 144, "0000", 148, "00000000", 156, "016E3600"));
        String html = limitation.createHealthCheckHTMLDocument(info, 0);
        assertTrue(html, html.contains("Healthy.<br>6000000 print line left before the end of the dot head life."));
    }

    @Test
    public void erasedFirmwareIsNotInstalled() {
        for (PrinterType type : new PrinterType[] {PrinterType.DN_PN1200, PrinterType.DN_PN1300}) {
            // Only the main firmware field is written, as the ASCII digits 0105. The option
            // firmware field stays erased F text and reads as Not Installed on both models.
            PrinterMaintenanceInformation info = convert(type,
                    data(limitation.getMaintenanceDataSize(type).qr1Size, 56, "30313035"));
            assertEquals("0105", info.firmwareRevision.get("Main Firmware"));
            assertEquals("Not Installed", info.firmwareRevision.get("Option Firmware"));
        }
    }

    @Test
    public void errorLogEndsAtTheFirstSlotStartingFFFF() {
        MaintenanceData size = limitation.getMaintenanceDataSize(PrinterType.DN_PN1200);
        int slot = size.errorLogSize;
        String entry = "0003" + "11" + "01" + "000004A6"; // ID 3, cutter + power voltage, cover open, 1190 h
        byte[] qr2 = data(size.qr2Size, 4, entry, 4 + 2 * slot, entry);
        // Fully erased data gives an empty list. Data cut to 20 * slot + 3 bytes is also rejected
        // as a whole rather than read as far as it goes.
        assertEquals(0, limitation.getListOfErrorLogData(data(size.qr2Size), slot).size());
        assertEquals(0, limitation.getListOfErrorLogData(Arrays.copyOf(qr2, 20 * slot + 3), slot).size());
        List<byte[]> logs = limitation.getListOfErrorLogData(qr2, slot);
        assertEquals(1, logs.size());

        MaintenanceErrorLog log = limitation.convertErrorLogInformation(PrinterType.DN_PN1200,
                limitation.listAllErrorLogGroupMember(PrinterType.DN_PN1200, logs.get(0)));
        assertEquals(3, log.errorID);
        assertEquals(1190, log.hoursON);
        assertEquals("Auto Cutter Error\nPower Voltage Error\n", log.errorCode);
        assertEquals("Cover Open\n", log.printerStatus);
    }
}
