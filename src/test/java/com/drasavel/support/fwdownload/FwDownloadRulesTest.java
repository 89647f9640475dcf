/*
 * Checks the firmware download rules through Limitation, DNP1200Limitation and ConsoleMode.
 * folder() and xml() build a temporary folder holding a 65537-byte main.bin and a fw.xml that
 * wraps the given Firmware elements; each xml() call overwrites that fw.xml. The tests cover how
 * XML attributes fill FirmwareInformation, how mistakes in the XML are reported, the sector CRC
 * read through reflection, and the step counts and support rules for each type and mode.
 */
package com.drasavel.support.fwdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.fwdownload.printer.DNP1200Limitation;
import com.drasavel.unifiedutility.cli.ConsoleMode;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

/** The rules the firmware download rests on: the XML, the sector CRC, the step and sector counts. */
public class FwDownloadRulesTest {

    static File folder() throws Exception {
        File dir = Files.createTempDirectory("fw").toFile();
        // One byte more than 65536, so the file needs a second sector.
        Files.write(new File(dir, "main.bin").toPath(), new byte[65536 + 1]);
        return dir;
    }

    static File xml(File dir, String firmware) throws Exception {
        File xml = new File(dir, "fw.xml");
        Files.writeString(xml.toPath(), "<Utility><Application name=\"FWDownload\" model=\"P1300\"><Firmwares>"
                + firmware + "</Firmwares></Application></Utility>");
        return xml;
    }

    @Test
    public void xmlFillsTheFirmwareInformation() throws Exception {
        File dir = folder();
        // The first entry gives a file name relative to the XML's folder and leaves out target,
        // size, sector and both flags; the second gives an absolute path and every attribute.
        ArrayList<FirmwareInformation> list = new Limitation(null).parseXmlConfigFile(xml(dir,
                "<Firmware fileName=\"main.bin\" version=\"V1.06\" type=\"main\" crc1=\"0x34\" crc2=\"18\"/>"
                + "<Firmware fileName=\"" + new File(dir, "main.bin") + "\" version=\"V2.00\" type=\"TABLE\" targetPrinter=\"P1200\""
                + " sector=\"1\" size=\"65536\" crc1=\"1\" crc2=\"2\" isForceSameFWDownload=\"true\" isPrintDownloadMessage=\"false\"/>").getPath());
        FirmwareInformation main = list.get(0);
        assertEquals(new File(dir, "main.bin").getPath(), main.filePath);
        assertEquals("V1.06", main.version);
        // The type matches even though it is written in lower case.
        assertEquals(FirmwareFileType.MAIN, main.type);
        assertEquals(PrinterType.DN_PN1300, main.targetPrinter); // the Application's model
        assertEquals(65537, main.size); // the file's length
        assertEquals(2, main.sector); // 65537 bytes need 2 sectors
        // crc1 is read as hex because of its 0x prefix and crc2 as decimal, since 18 is 0x12.
        assertEquals(0x34, main.crc1);
        assertEquals(0x12, main.crc2);
        // Flags that are left out default to no forced download and to printing the message.
        assertFalse(main.isForceSameFWDownload);
        assertTrue(main.isPrintDownloadMessage);
        FirmwareInformation table = list.get(1);
        assertEquals(PrinterType.DN_PN1200, table.targetPrinter);
        assertEquals(1, table.sector);
        assertEquals(65536, table.size);
        assertTrue(table.isForceSameFWDownload);
        assertFalse(table.isPrintDownloadMessage);
    }

    @Test
    public void xmlMistakesGiveNoListAndTheExitCodes() throws Exception {
        File dir = folder();
        Limitation limitation = new Limitation(null);
        // A missing file, an unknown type and missing CRC attributes each make the parse return
        // null.
        assertNull(limitation.parseXmlConfigFile(xml(dir, "<Firmware fileName=\"none.bin\" version=\"V1.06\" type=\"MAIN\" crc1=\"1\" crc2=\"2\"/>").getPath()));
        assertTrue(limitation.getLatestErrorMessage().contains("none.bin"));
        assertNull(limitation.parseXmlConfigFile(xml(dir, "<Firmware fileName=\"main.bin\" version=\"V1.06\" type=\"ROM\" crc1=\"1\" crc2=\"2\"/>").getPath()));
        assertNull(limitation.parseXmlConfigFile(xml(dir, "<Firmware fileName=\"main.bin\" version=\"V1.06\" type=\"MAIN\"/>").getPath()));

        // fw.xml still holds the last entry, the one without CRCs, so the console returns -4; a
        // path that does not exist returns -3.
        assertEquals(-4, new ConsoleMode(new String[] {"-U", "P1300", "-d", "-p", new File(dir, "fw.xml").getPath()}, false).execute());
        assertEquals(-3, new ConsoleMode(new String[] {"-U", "P1300", "-d", "-p", new File(dir, "gone.xml").getPath()}, false).execute());
    }

    /** The program's sector CRC: the remainder of the data bits divided by x^16 + x^12 + x^5 + 1. */
    @Test
    public void sectorCrcIsTheRemainderOfThePolynomial() throws Exception {
        // calculateSectorCRC is private, so it is called through reflection; a byte array feeds
        // data in and null reads the result.
        Method crc = DNP1200Limitation.class.getDeclaredMethod("calculateSectorCRC", byte[].class);
        crc.setAccessible(true);
        DNP1200Limitation limitation = new DNP1200Limitation();
        // The state carries over between calls, so these two calls act as the bytes 00 00 12 34,
        // which is the value 0x1234.
        crc.invoke(limitation, (Object) new byte[] {0, 0, 0x12});
        crc.invoke(limitation, (Object) new byte[] {0x34});
        // Less than 16 bits of data is its own remainder, low byte first.
        assertArrayEquals(new byte[] {0x34, 0x12, 0, 0}, (byte[]) crc.invoke(limitation, (Object) null));
        // The polynomial itself leaves nothing, and the value is cleared after each read.
        crc.invoke(limitation, (Object) new byte[] {0x01, 0x10, 0x21});
        assertArrayEquals(new byte[4], (byte[]) crc.invoke(limitation, (Object) null));
        // x^16 leaves 0x1021.
        crc.invoke(limitation, (Object) new byte[] {0x01, 0x00, 0x00});
        assertArrayEquals(new byte[] {0x21, 0x10, 0, 0}, (byte[]) crc.invoke(limitation, (Object) null));
    }

    @Test
    public void stepCountsFollowTheSectors() {
        Limitation limitation = new Limitation(null);
        // Three sectors of 65536 bytes are 64 packets of 1024 bytes per sector online, so 9 + 192
        // = 201 steps, and 10 + 204 = 214 in the other mode.
        FirmwareInformation main = new FirmwareInformation("main.bin", "V1.06", FirmwareFileType.MAIN, PrinterType.DN_PN1200, "", 3, 3 * 65536, 0, 0);
        FirmwareInformation config = new FirmwareInformation("c.bin", "V1.00", FirmwareFileType.PRINTER_CONFIG, PrinterType.DN_PN1300, "", 1, 300, 0, 0);
        PrinterInformation p1200 = new PrinterInformation();
        p1200.type = PrinterType.DN_PN1200;
        PrinterInformation p1300 = new PrinterInformation();
        p1300.type = PrinterType.DN_PN1300;
        // Online: 9 steps + one per 1024-byte packet (a config file is one packet); IPL: 10 + 68 per sector.
        assertEquals(9 + 3 * 64, limitation.getOneTimeCount(true, main, p1200));
        assertEquals(10 + 3 * 68, limitation.getOneTimeCount(false, main, p1200));
        assertEquals(10, limitation.getOneTimeCount(true, config, p1300));
        // Only the file's own model, and a config file only online.
        assertTrue(limitation.isSupport(false, main, p1200));
        assertFalse(limitation.isSupport(true, main, p1300));
        assertTrue(limitation.isSupport(true, config, p1300));
        assertFalse(limitation.isSupport(false, config, p1300));
    }
}
