/*
 * Runs the console mode with -U P1200 -r 3 against a StandIn started over USB, and checks both
 * output formats. The XML run must report paperMode 1 after the params edit, and a data string
 * rebuilt from thermalhead.txt. The CSV run, sent to a .csv path, must start with the header
 * Index,Value,Value(HEX) and a row for index 1.
 */
package com.drasavel.unifiedutility.cli.smartmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasavel.StandIn;
import com.drasavel.unifiedutility.cli.ConsoleMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;

/** -r 3 over USB writes the printer's paper mode and its 1281-byte dot readout, or as CSV its dot resistances. */
public class AnalyzeThermalHeadCliTest {

    @Test
    public void retrievesPaperModeAndDots() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            File params = p.file("params.properties");
            // The entry 32=00 becomes 32=01 before startUsb is called, and the run below then
            // expects paperMode 1.
            Files.writeString(params.toPath(), Files.readString(params.toPath()).replace("32=00", "32=01"));
            p.startUsb();
            File xml = new File(p.out, "th.xml");
            assertEquals(0, new ConsoleMode(new String[] {"-U", "P1200", "-r", "3", "-p", xml.getPath()}, false).execute());

            Element info = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml)
                    .getElementsByTagName("Information").item(0);
            assertEquals("1", info.getAttribute("paperMode"));
            // The expected data starts with 06 and then adds each value that is not a comment as
            // two bytes, low byte first, so 1069 (0x042D) becomes 2D04.
            StringBuilder expected = new StringBuilder("06");
            for (String line : Files.readAllLines(p.file("thermalhead.txt").toPath())) {
                if (!line.startsWith("#")) {
                    int v = Integer.parseInt(line.trim());
                    expected.append(String.format("%02X%02X", v & 0xff, v >> 8));
                }
            }
            // The attribute is upper-cased because the expected string is built with %02X.
            assertEquals(expected.toString(), info.getAttribute("data").toUpperCase());

            // The CSV format writes the dot resistances, one row per dot.
            File csv = new File(p.out, "th.csv");
            // The same -p option, with a file name ending in .csv, gives the CSV output.
            assertEquals(0, new ConsoleMode(new String[] {"-U", "P1200", "-r", "3", "-p", csv.getPath()}, false).execute());
            List<String> rows = Files.readAllLines(csv.toPath());
            assertEquals("Index,Value,Value(HEX)", rows.get(0));
            assertTrue(rows.size() > 1 && rows.get(1).startsWith("1,"));
        }
    }
}
