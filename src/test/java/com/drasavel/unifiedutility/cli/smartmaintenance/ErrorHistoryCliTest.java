/*
 * Runs -r 2 over USB against a StandIn P1200 or P1300 and checks the written history against the
 * printer's records. The HTML report is checked row by row. The XML is read back with the
 * smart-maintenance Limitation into ErrorLog objects.
 */
package com.drasavel.unifiedutility.cli.smartmaintenance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasavel.StandIn;
import com.drasavel.support.smartmaintenance.errorhistory.ErrorLog;
import com.drasavel.support.smartmaintenance.errorhistory.Limitation;
import com.drasavel.unifiedutility.cli.ConsoleMode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

/** -r 2 over USB writes the printer's error history, as HTML or as XML that reads back into the list. */
public class ErrorHistoryCliTest {

    @Test
    public void p1200HtmlFollowsThePrinterRecords() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            File records = p.file("errorhistory.txt");
            // The errors field of one record is changed before the printer starts, so the Cover
            // Open text must disappear from the report, which shows the report follows the
            // records.
            Files.writeString(records.toPath(), Files.readString(records.toPath()).replace("errors=4000", "errors=2000"));
            p.startUsb();
            File html = new File(p.out, "hist.html");
            assertEquals(0, new ConsoleMode(new String[] {"-U", "P1200", "-r", "2", "-p", html.getPath()}, false).execute());

            String text = Files.readString(html.toPath());
            // split yields one more piece than there are tags, so six pieces mean five rows.
            assertEquals(5, text.split("<tr>").length - 1); // heading + 4 records
            assertTrue(text.contains("<td>3</td>\n<td>28/3 - 11:47:30</td>\n<td>Paper Jam<br></td>"));
            assertFalse(text.contains("Cover Open"));
        }
    }

    @Test
    public void p1300XmlReadsBackAsTheList() throws Exception {
        try (StandIn p = new StandIn("P1300")) {
            p.startUsb();
            File xml = new File(p.out, "hist.xml");
            assertEquals(0, new ConsoleMode(new String[] {"-U", "P1300", "-r", "2", "-p", xml.getPath()}, false).execute());

            // The Limitation is built with null and used here only to parse the written file.
            List<ErrorLog> logs = new Limitation(null).createErrorLogListFromFile(xml.getPath());
            assertEquals(3, logs.size());
            ErrorLog last = logs.get(2);
            assertEquals("3", last.errorID);
            assertEquals("30/4 - 19:5:44", last.timeAfterPowerON);
            assertEquals("Cover Open\n", last.errorCodeInformation);
            // Each tally line ends with a newline, the last one included.
            assertEquals("Cut Count : 4105\nSlip Print Count : 702\nPrint Lines : 250011\n", last.tallyInformation);
            // receiptLength is compared as a number, not as text.
            assertEquals(844, last.receiptLength);
        }
    }
}
