/*
 * Drives the command line's logo jobs over USB. Each test writes a LogoDownload XML whose entries
 * each name an action, runs ConsoleMode on it, and reads what the StandIn printer kept in its out
 * folder. Stored images are compared byte for byte, so a change to conversion, thresholding or the
 * stored header shows up as a mismatch. A later run can act on logos that an earlier run stored.
 */
package com.drasavel.unifiedutility.cli.logodownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drasavel.StandIn;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.logodownload.ImageConvertorTest;
import com.drasavel.unifiedutility.cli.ConsoleMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/** -d -p with a LogoDownload XML stores, prints, sets and deletes logos in the printer. */
public class LogoDownloadCliTest {

    /** 16 x 2: left half black, right half white. */
    private static final String PNG = hex("png", 16, 0, 0, 0, 0, 0, 0, 0, 0, 255, 255, 255, 255, 255, 255, 255, 255);
    /** 12 x 2: six dots of 99 then six of 100. */
    private static final String BMP = hex("bmp", 12, 99, 99, 99, 99, 99, 99, 100, 100, 100, 100, 100, 100);
    /** As stored: m fn tone k1 k2 planes xL xH yL yH, then each plane with its number (printed dots are 1). */
    private static final byte[] PNG_GRAY_65_66 = CommonFunction.hexStringToByteArray(
            "3043344142041000020031FF00FF0032FF00FF0033FF00FF0034FF00FF00");

    /**
     * Builds a two-row image by repeating the given row, writes it through ImageConvertorTest.file
     * in the given format, and returns it as hex text for the XML data attribute.
     */
    private static String hex(String format, int width, int... row) {
        try {
            int[] two = new int[row.length * 2];
            System.arraycopy(row, 0, two, 0, row.length);
            System.arraycopy(row, 0, two, row.length, row.length);
            return CommonFunction.bytesArrayToHexString(ImageConvertorTest.file(format, width, two));
        } catch (Exception e) {
            // Checked exceptions are wrapped so the helper can run in the static field
            // initializers above.
            throw new IllegalStateException(e);
        }
    }

    private static int run(StandIn p, String model, String logos) throws Exception {
        File xml = new File(p.out, "logos.xml");
        // Each run overwrites logos.xml in the printer's out folder with a fresh document for the
        // model.
        Files.writeString(xml.toPath(), "<Utility><Application name=\"LogoDownload\" model=\"" + model + "\"><Logos>" + logos
                + "</Logos></Application></Utility>");
        // Returns execute's exit code: 0 when every entry succeeds, and -4 for the bad entry at
        // the end of the first test.
        return new ConsoleMode(new String[] {"-U", model, "-d", "-p", xml.getPath()}, false).execute();
    }

    private static byte[] read(StandIn p, String name) throws Exception {
        // Stored logos live under logos/ in the out folder, named by memory and key pair, for
        // example flash_65_66.bin.
        return Files.readAllBytes(new File(p.out, "logos/" + name).toPath());
    }

    @Test
    public void p1200StoresThenPrintsSetsAndDeletes() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            p.startUsb();
            assertEquals(0, run(p, "P1200",
                    "<Logo name=\"Download\" fileName=\"a.png\" data=\"" + PNG + "\" conversion=\"0\" threshold=\"128\" key1=\"65\" key2=\"66\" memory=\"Flash\"/>"
                    + "<Logo name=\"Download\" fileName=\"b.bmp\" data=\"" + BMP + "\" conversion=\"4\" threshold=\"100\" key1=\"67\" key2=\"68\" memory=\"RAM\"/>"));
            // The same expected bytes serve the DN_PN1300 test below, so both models store this
            // PNG identically.
            assertArrayEquals(PNG_GRAY_65_66, read(p, "flash_65_66.bin"));
            assertArrayEquals(CommonFunction.hexStringToByteArray("305330434401" + "0C000200" + "31FC00FC00"), read(p, "ram_67_68.bin"));

            // This run only refers to key pairs that the run above stored: it prints the Flash
            // logo, enables it as the watermark, top logo and bottom logo, and deletes the RAM
            // logo.
            assertEquals(0, run(p, "P1200", "<Logo name=\"Print\" key1=\"65\" key2=\"66\" memory=\"Flash\"/>"
                    + "<Logo name=\"Watermark\" isEnable=\"true\" key1=\"65\" key2=\"66\" alignment=\"1\" offset=\"300\" doubleWidth=\"true\" doubleHeight=\"false\"/>"
                    + "<Logo name=\"TopLogo\" isEnable=\"true\" key1=\"65\" key2=\"66\" alignment=\"2\" removedLines=\"3\" isPrintAtClearBuffer=\"false\""
                    + " isPrintAtCoverClose=\"true\" isPrintAtFeedPressed=\"true\" isPrintAtCut=\"true\" isPrintAtPowerOn=\"false\"/>"
                    + "<Logo name=\"BottomLogo\" isEnable=\"true\" key1=\"65\" key2=\"66\" alignment=\"1\"/>"
                    + "<Logo name=\"Delete\" key1=\"67\" key2=\"68\" memory=\"RAM\"/>"));
            assertEquals("Flash 65 66\n", new String(read(p, "printed.txt")));
            Properties records = new Properties();
            records.load(new java.io.ByteArrayInputStream(read(p, "records.properties")));
            assertEquals("65,66,2,1,1,300", records.getProperty("watermark"));
            assertEquals("65,66,2,3", records.getProperty("top"));
            assertEquals("65,66,1", records.getProperty("bottom"));
            String params = Files.readString(new File(p.out, "params.properties").toPath());
            assertEquals(true, params.contains("A8=01") && params.contains("A9=01"));
            // The values AA to AE must appear in this order, one per line.
            assertEquals(true, params.contains("AA=01\nAB=00\nAC=01\nAD=00\nAE=01"));
            // The Delete entry removed the RAM logo that the first run stored under keys 67 and
            // 68.
            assertFalse(new File(p.out, "logos/ram_67_68.bin").exists());

            // Unlike the earlier runs, one entry with an empty key1 makes the whole run fail.
            assertEquals(-4, run(p, "P1200", "<Logo name=\"Print\" key1=\"\" key2=\"66\" memory=\"Flash\"/>"));
        }
    }

    @Test
    public void p1300StoresAndPrintsABufferImage() throws Exception {
        try (StandIn p = new StandIn("P1300")) {
            p.startUsb();
            // On DN_PN1300 the BMP goes to the print buffer under keys 1 and 1 instead of being
            // stored as a logo.
            assertEquals(0, run(p, "P1300",
                    "<Logo name=\"Download\" fileName=\"a.png\" data=\"" + PNG + "\" conversion=\"0\" threshold=\"128\" key1=\"65\" key2=\"66\" memory=\"Flash\"/>"
                    + "<Logo name=\"PrintImageAsBuffer\" fileName=\"b.bmp\" data=\"" + BMP + "\" conversion=\"4\" threshold=\"100\" key1=\"1\" key2=\"1\" memory=\"Print Buffer\"/>"));
            assertArrayEquals(PNG_GRAY_65_66, read(p, "flash_65_66.bin"));
            // The buffer image carries a header different from the RAM logo stored on DN_PN1200
            // from the same BMP.
            assertArrayEquals(CommonFunction.hexStringToByteArray("3070300101310C000200FC00FC00"), read(p, "buffer_1.bin"));
            assertEquals("buffer_1.bin\n", new String(read(p, "printed.txt")));
            // Nothing arrives as ordinary print data; the buffer image is printed from its stored
            // file, as printed.txt shows.
            assertEquals(0, p.printed().length);

            // A percent sign in the file name is only text in the messages.
            assertEquals(0, run(p, "P1300", "<Logo name=\"Download\" fileName=\"100%.png\" data=\"" + PNG
                    + "\" conversion=\"0\" threshold=\"128\" key1=\"67\" key2=\"68\" memory=\"Flash\"/>"));
            // The logo is stored under keys 67 and 68 just as it would be under any other file
            // name.
            assertTrue(new File(p.out, "logos/flash_67_68.bin").exists());
        }
    }
}
