/*
 * Checks the maintenance reports written by the console mode over USB. -r 0 writes the printer
 * information, either as XML that the information Limitation reads back into
 * PrinterMaintenanceInformation, or as HTML. -r 1 writes the health report, whose rows and colours
 * follow the counters. Each printer test first edits the StandIn data files through replace and
 * then starts the USB side. The last test covers a rejected report name and a run with no printer
 * started.
 */
package com.drasavel.unifiedutility.cli.smartmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasavel.StandIn;
import com.drasavel.support.smartmaintenance.information.Limitation;
import com.drasavel.support.smartmaintenance.information.PrinterMaintenanceInformation;
import com.drasavel.unifiedutility.cli.ConsoleMode;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** -r 0 and -r 1 over USB write the printer's maintenance data, as XML or as HTML that follows its counters. */
public class PrinterInformationCliTest {

    /**
     * The old text is asserted before it is replaced, so a data file whose layout has changed
     * fails here instead of leaving the counters untouched and the later checks meaningless.
     */
    private static void replace(File file, String from, String to) throws Exception {
        String text = Files.readString(file.toPath());
        assertTrue(text.contains(from));
        Files.writeString(file.toPath(), text.replace(from, to));
    }

    @Test
    public void p1300InformationXmlReadsBackWithThePrinterCounters() throws Exception {
        try (StandIn p = new StandIn("P1300")) {
            // The counter at 124 feeds the Knife Cut tally, so the read-back must give 1234567.
            replace(p.file("maintenance.txt"), "124 8  num   150000 ", "124 8  num   1234567");
            p.startUsb();
            File xml = new File(p.out, "info.xml");
            assertEquals(0, new ConsoleMode(new String[] {"-U", "P1300", "-r", "0", "-p", xml.getPath()}, false).execute());

            String text = Files.readString(xml.toPath());
            assertTrue(text.contains("<Firmware Main_Firmware=\"0102\"/>"));
            assertTrue(text.contains("<Firmware Option_Firmware=\"Not_Installed\"/>"));
            PrinterMaintenanceInformation info = new Limitation(null).createPrinterMaintenanceInformationFromFile(xml.getPath(), 0);
            assertEquals("D13A000101", info.serialNumber);
            assertEquals("1234567", info.tallyInformation.get("Knife Cut"));
            // Hours ON keeps its value from the unedited data.
            assertEquals("1200", info.tallyInformation.get("Hours ON"));

            // A report name holding ".bin" is still a report, not a file to send.
            File html = new File(p.out, "info.bin.html");
            assertEquals(0, new ConsoleMode(new String[] {"-U", "P1300", "-r", "0", "-p", html.getPath()}, false).execute());
            // The HTML form is recognised by its Main Firmware label.
            assertTrue(Files.readString(html.toPath()).contains("Main Firmware"));
        }
    }

    @Test
    public void p1200HealthRowsFollowTheCounters() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            File data = p.file("maintenance.txt");
            replace(data, "120 8  num   150000 ", "120 8  num   1700000"); // 85 % of the cutter life
            replace(data, "158 6  hex   C81E74", "158 6  hex   001E74"); // paper low sensor not calibrated
            p.startUsb();
            File html = new File(p.out, "health.html");
            assertEquals(0, new ConsoleMode(new String[] {"-U", "P1200", "-r", "1", "-p", html.getPath()}, false).execute());

            String text = Files.readString(html.toPath());
            assertTrue(text.contains("Thermal Head Condition</th>\n  <td bgcolor=\"lime\">97.46 % Healthy."));
            // At 15 % health the cutter row is coloured #FFA729 rather than the lime or red used
            // in the other rows.
            assertTrue(text.contains("Cutter Condition</th>\n  <td bgcolor=\"#FFA729\">"));
            assertTrue(text.contains("15.00 % Healthy.<br>211.76 hours before the end of the cutter life."));
            // Clearing the first byte of the sensor field, from C8 to 00, is what turns the
            // sensors row red.
            assertTrue(text.contains("Sensors Condition</th>\n  <td bgcolor=\"red\">Paper low sensor is not calibrated."));
            assertTrue(text.contains("Imminent Unhealthy</th>\n  <td bgcolor=\"lime\">No Abnormalities."));
        }
    }

    @Test
    public void wrongFormatAndMissingPrinter() throws Exception {
        // No USB side is started here, and a .txt report name is refused with -9.
        assertEquals(-9, new ConsoleMode(new String[] {"-U", "P1200", "-r", "0", "-p", "info.txt"}, false).execute());
        // With no printer running, the health read returns -1.
        assertEquals(-1, new ConsoleMode(new String[] {"-U", "P1200", "-r", "1", "-p", "health.html"}, false).execute());
    }
}
