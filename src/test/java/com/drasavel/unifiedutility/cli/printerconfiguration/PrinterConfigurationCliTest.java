/*
 * Drives the console mode end to end against a StandIn P1200 or P1300 started over USB, then
 * checks what the printer ends up holding. The first test reads the settings to XML with -r 4,
 * changes five of them in that file and loads it back with -d. The second loads a hand-written
 * slip file. The third checks the error codes for a mismatched model and for an absent file. Every
 * run goes through the run helper and is judged by its return code, where the tests expect 0 on
 * success.
 */
package com.drasavel.unifiedutility.cli.printerconfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasavel.StandIn;
import com.drasavel.unifiedutility.cli.ConsoleMode;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** -r 4 writes the printer's settings; that file, changed, goes back with -d and the printer holds it. */
public class PrinterConfigurationCliTest {

    @Test
    public void p1200ReadChangeAndLoadBack() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            File params = p.file("params.properties");
            // The printer starts with parameter 20 at 0A instead of 0C, so the read at -r 4 must
            // show MaxPrintSpeed as 0A, which shows the XML follows the printer.
            Files.writeString(params.toPath(), Files.readString(params.toPath()).replace("20=0C", "20=0A"));
            p.startUsb();
            File xml = new File(p.out, "cfg.xml");
            assertEquals(0, run("-U", "P1200", "-r", "4", "-p", xml.getPath()));
            String read = Files.readString(xml.toPath());
            assertTrue(read.contains("<Setting name=\"MaxPrintSpeed\" value=\"0A\"/>"));
            // The TCP port setting must equal the port held in p.tcpPort, not a fixed number.
            assertTrue(read.contains("<Setting name=\"TcpNumber\" value=\"" + p.tcpPort + "\"/>"));
            assertTrue(read.contains("<Setting name=\"SnmpCommunity\" value=\"public\"/>"));

            // A Software, a Hardware and an Eco setting, a diagnostic string and a customized address.
            Files.writeString(xml.toPath(), read.replace("\"FontSize\" value=\"00\"", "\"FontSize\" value=\"01\"")
                    .replace("\"MaxPrintSpeed\" value=\"0A\"", "\"MaxPrintSpeed\" value=\"08\"")
                    .replace("\"LFReduction\" value=\"00\"", "\"LFReduction\" value=\"02\"")
                    .replace("\"SnmpCommunity\" value=\"public\"", "\"SnmpCommunity\" value=\"shop7\"")
                    .replace("\"Trap1IpAddress\" value=\"0.0.0.0\"", "\"Trap1IpAddress\" value=\"10.1.2.3\""));
            assertEquals(0, run("-U", "P1200", "-d", "-p", xml.getPath()));

            String held = Files.readString(new File(p.out, "params.properties").toPath());
            // Each changed setting lands under its parameter key: FontSize at 01, MaxPrintSpeed at
            // 20 and LFReduction at 43.
            assertTrue(held.contains("01=01") && held.contains("20=08") && held.contains("43=02"));
            String strings = Files.readString(new File(p.out, "config.properties").toPath());
            assertTrue(strings.contains("3F.34=shop7\n") && strings.contains("45.41=010.001.002.003\n"));
        }
    }

    @Test
    public void p1300SlipSettingsLoad() throws Exception {
        try (StandIn p = new StandIn("P1300")) {
            p.startUsb();
            File xml = new File(p.out, "slip.xml");
            Files.writeString(xml.toPath(), "<Utility><Application name=\"PrinterConfiguration\" model=\"P1300\">"
                    + "<PrinterConfiguration feature=\"load\"><Category name=\"Slip\">"
                    + "<Setting name=\"SlipPrintDensity\" value=\"02\"/><Setting name=\"SlipLineSpacing\" value=\"45\"/>"
                    + "</Category></PrinterConfiguration></Application></Utility>");
            assertEquals(0, run("-U", "P1300", "-d", "-p", xml.getPath()));

            String held = Files.readString(new File(p.out, "params.properties").toPath());
            // SlipLineSpacing 45 is held as 2D, which is 45 in hexadecimal, while the density 02
            // is held as it was written.
            assertTrue(held.contains("70=02") && held.contains("71=2D"));
        }
    }

    @Test
    public void unknownModelAndMissingFile() throws Exception {
        File xml = File.createTempFile("cfg", ".xml");
        Files.writeString(xml.toPath(), "<Utility><Application name=\"PrinterConfiguration\" model=\"P9999\"/></Utility>");
        // The file names model P9999 while -U asks for P1200, and the test expects -5 for that
        // mismatch.
        assertEquals(-5, run("-U", "P1200", "-d", "-p", xml.getPath()));
        // A path that does not exist gives -3.
        assertEquals(-3, run("-U", "P1200", "-d", "-p", xml.getPath() + ".gone.xml"));
        xml.delete();
    }

    private static int run(String... args) {
        // The return value of execute is the exit code that every assertion above compares.
        return new ConsoleMode(args, false).execute();
    }
}
