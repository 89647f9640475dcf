/*
 * Checks how Limitation turns a thermal head readout into dot resistances, counts the failed dots,
 * and writes and reads the XML export. The readout helper sets every DAC value to 600 unless a
 * pair overrides it. getDotFailures takes no data, so it counts from the last
 * getDotResistanceValues call on the same Limitation, and each failure check must follow that
 * call.
 */
package com.drasavel.support.smartmaintenance.thermalheadanalyzer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.drasavel.printerinformation.PrinterType;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

/** The rules the thermal head jobs rest on: resistance per model, failure range per paper mode, readout checks. */
public class ThermalHeadRulesTest {
    private final Limitation limitation = new Limitation(null);

    /** A 1281-byte readout: status, then 640 little-endian DAC values of 600 except the given (index, value) pairs. */
    private static byte[] readout(int status, int... dots) {
        int[] dac = new int[640];
        Arrays.fill(dac, 600);
        for (int i = 0; i < dots.length; i += 2) {
            dac[dots[i]] = dots[i + 1];
        }
        // One status byte plus 640 two-byte values makes 1281 bytes.
        byte[] b = new byte[1281];
        b[0] = (byte) status;
        for (int i = 0; i < 640; i++) {
            b[1 + 2 * i] = (byte) dac[i];
            b[2 + 2 * i] = (byte) (dac[i] >> 8);
        }
        return b;
    }

    @Test
    public void resistanceFormulaPerModel() {
        int[] r = limitation.getDotResistanceValues(PrinterType.DN_PN1200, 0, readout(0x06, 0, 300, 1, 36, 2, 1009, 3, 544, 4, 645));
        // Dot 5 keeps the default 600, so the sixth value, 652, is the resistance for 600 on
        // DN_PN1200. DAC values 544 and 645 give exactly 516 and 790.
        assertArrayEquals(new int[] {177, 1, 944042, 516, 790, 652}, Arrays.copyOf(r, 6));
        r = limitation.getDotResistanceValues(PrinterType.DN_PN1300, 0, readout(0x06, 0, 300, 1, 26, 2, 1000, 3, 533, 4, 634));
        // The same kind of values give different ohms on DN_PN1300: 533 and 634 hit the 516 and
        // 790 bounds there, and 600 gives 682.
        assertArrayEquals(new int[] {187, 1, 2623371, 516, 790, 682}, Arrays.copyOf(r, 6));
    }

    @Test
    public void failuresCountOnlyInsideThePaperModeRange() {
        // P1200 543 and 646 are just outside 516..790 ohm; dot 10 is outside both ranges.
        byte[] data = readout(0x86, 10, 543, 100, 646, 619, 543, 620, 543);
        limitation.getDotResistanceValues(PrinterType.DN_PN1200, 0, data);
        // Only dot 100 is inside 21..618; dots 619 and 620 lie past its end.
        assertEquals(1, limitation.getDotFailures(PrinterType.DN_PN1200)); // 80 mm: dots 21..618
        limitation.getDotResistanceValues(PrinterType.DN_PN1200, 1, data);
        // Dots 619 and 620 count here, while dot 100 now falls below 198.
        assertEquals(2, limitation.getDotFailures(PrinterType.DN_PN1200)); // 58 mm: dots 198..621
        // P1300: 532 gives 514 ohm; any mode other than 0 is 58 mm.
        limitation.getDotResistanceValues(PrinterType.DN_PN1300, 2, readout(0x15, 20, 532, 197, 532, 621, 532, 622, 532));
        assertEquals(1, limitation.getDotFailures(PrinterType.DN_PN1300));
    }

    @Test
    public void rejectsBadStatusEmptyDotAndWrongSize() {
        // Each of these returns null instead of throwing: a rejected status byte, a DAC of 0 on
        // one dot, a 1280-byte buffer and a paper mode of -1.
        assertNull(limitation.getDotResistanceValues(PrinterType.DN_PN1200, 0, readout(0x00)));
        assertNull(limitation.getDotResistanceValues(PrinterType.DN_PN1200, 0, readout(0x06, 5, 0)));
        assertNull(limitation.getDotResistanceValues(PrinterType.DN_PN1300, 0, Arrays.copyOf(readout(0x06), 1280)));
        assertNull(limitation.getDotResistanceValues(PrinterType.DN_PN1300, -1, readout(0x06)));
    }

    @Test
    public void exportedXmlImportsAgain() throws Exception {
        File file = File.createTempFile("thermalhead", ".xml");
        try {
            byte[] data = readout(0x06, 300, 700);
            // exportXmlFile returns 0 on success, and the file keeps the model, the paper mode and
            // the raw readout.
            assertEquals(0, limitation.exportXmlFile(PrinterType.DN_PN1300, data, 1, file.getPath()));
            ThermalHeadData read = limitation.createThermalHeadDataFromFile(file.getPath());
            assertNotNull(read);
            assertEquals(PrinterType.DN_PN1300, read.printer);
            assertEquals(1, read.paperMode);
            assertArrayEquals(data, read.rawData);
            // Dot 300 at DAC 700 lies beyond the 634 that gives 790 ohm on DN_PN1300, so it is the
            // one failure the import reports.
            assertEquals(1, read.dotFailures);
        } finally {
            // The temporary file is removed even when an assertion fails.
            file.delete();
        }
    }
}
