package com.drasavel.unifiedutility.cli.fwdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cmn.comm.intf.CmnInterfaceJni;
import com.drasavel.StandIn;
import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.USBPrinter.UsbPrinterInformation;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.fwdownload.FirmwareFileType;
import com.drasavel.support.fwdownload.Limitation;
import com.drasavel.unifiedutility.cli.ConsoleMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * -d -p fw.xml over USB: online download, skip when not newer, forced download, the IPL flow and a
 * CRC the printer does not confirm. The images end in 12 34 after zeros, so their CRC is 0x1234.
 */
public class FwDownloadCliTest {

    /** An image of size bytes and an FWDownload XML naming it, in the stand-in's out folder. */
    static File xml(StandIn p, int size, String attributes) throws Exception {
        // Zeros followed by 12 34 give the image a CRC of 0x1234 whatever its size.
        byte[] image = new byte[size];
        image[size - 2] = 0x12;
        image[size - 1] = 0x34;
        Files.write(new File(p.out, "image.bin").toPath(), image);
        File xml = new File(p.out, "fw.xml");
        Files.writeString(xml.toPath(), "<Utility><Application name=\"FWDownload\" model=\"" + p.model + "\"><Firmwares>"
                + "<Firmware fileName=\"image.bin\" " + attributes + "/></Firmwares></Application></Utility>");
        return xml;
    }

    static int run(String model, File xml) {
        return new ConsoleMode(new String[] {"-U", model, "-d", "-p", xml.getPath()}, false).execute();
    }

    static byte[] stored(StandIn p, String type) throws Exception {
        return Files.readAllBytes(new File(p.out, "firmware/" + type + ".bin").toPath());
    }

    @Test
    public void p1200NewerMainDownloadsOnlineThenIsSkipped() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            p.startUsb();
            // crc1 holds the low byte 0x34 and crc2 the high byte 0x12 of the CRC.
            File xml = xml(p, 65536, "version=\"V1.06\" type=\"MAIN\" crc1=\"0x34\" crc2=\"0x12\"");
            assertEquals(0, run("P1200", xml));
            assertArrayEquals(Files.readAllBytes(new File(p.out, "image.bin").toPath()), stored(p, "MAIN"));
            assertTrue(new String(p.printed(), StandardCharsets.US_ASCII).contains("New MAIN FW Version is V1.06"));

            // The printer now reports 0106, so the same file is not newer.
            assertEquals(0, run("P1200", xml));
            assertTrue(new String(p.printed(), StandardCharsets.US_ASCII).contains("No FW Update Required\n"));
        }
    }

    @Test
    public void p1300ForcedConfigOfTheSameVersionGoesThrough() throws Exception {
        try (StandIn p = new StandIn("P1300")) {
            p.startUsb();
            // V1.00 equals the printer's fwOTHER 0100; without the force it would be skipped.
            assertEquals(0, run("P1300", xml(p, 16, "version=\"V1.00\" type=\"PRINTER_CONFIG\" crc1=\"52\" crc2=\"18\" isForceSameFWDownload=\"true\"")));
            assertArrayEquals(Files.readAllBytes(new File(p.out, "image.bin").toPath()), stored(p, "CONFIG"));
        }
    }

    @Test
    public void p1200InIplModeTakesTheIplFlow() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            Files.writeString(p.file("firmware.properties").toPath(), "mode=IPL\nnextVersion.IPL=0101\n");
            p.startUsb();
            // The CRCs in the XML are not used by the IPL flow: the program checks each sector itself.
            assertEquals(0, run("P1200", xml(p, 2 * 65536, "version=\"V1.01\" type=\"IPL\" crc1=\"0\" crc2=\"0\"")));
            assertArrayEquals(Files.readAllBytes(new File(p.out, "image.bin").toPath()), stored(p, "IPL"));

            // Back in main firmware, with the new IPL version.
            PrinterInformation printer = new PrinterInformation(new CmnInterfaceJni(),
                    new UsbPrinterInformation(CommonFunction.getThisAppUSBPrinterVendorID(), 0x6008, ""));
            assertEquals("0101", new Limitation(null).getCurrentFWVersion(printer, FirmwareFileType.IPL));
        }
    }

    @Test
    public void unconfirmedCrcFailsAndNothingIsStored() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            p.startUsb();
            // crc1 0x35 is one off the image's 0x34, so the printer does not confirm it and the
            // run ends with -1.
            assertEquals(-1, run("P1200", xml(p, 65536, "version=\"V1.06\" type=\"MAIN\" crc1=\"0x35\" crc2=\"0x12\"")));
            assertFalse(new File(p.out, "firmware/MAIN.bin").exists());
        }
    }
}
