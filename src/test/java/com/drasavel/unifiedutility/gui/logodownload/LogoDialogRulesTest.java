/*
 * Writes an XML file from two logos through ConsoleParameterDialog.writeXmlFile and reads it back
 * in two ways. The command-line Limitation turns it into a list of logo actions, and Import
 * through inspectXmlImageFile turns it back into browsed images. One image comes from a PNG on
 * disk and carries top-logo settings; the other is marked as held by the printer and carries
 * watermark settings. The temporary files are removed in finally even when an assertion fails.
 */
package com.drasavel.unifiedutility.gui.logodownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasavel.support.logodownload.ImageConversionType;
import com.drasavel.support.logodownload.ImageInformation;
import com.drasavel.support.logodownload.Limitation;
import com.drasavel.support.logodownload.LogoAlignment;
import com.drasavel.support.logodownload.MethodType;
import com.drasavel.support.logodownload.TargetMemory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The exported XML read back by the command line and by Import. */
public class LogoDialogRulesTest {

    @Test
    public void exportedXmlIsReadByTheCommandLineAndByImport() throws Exception {
        File png = Files.createTempFile("logo", ".png").toFile();
        File xml = Files.createTempFile("logos", ".xml").toFile();
        try {
            // The PNG bytes come from the converter test's helper, so the pixels are fixed and the
            // imageArray check below can compare exact bytes.
            Files.write(png.toPath(), com.drasavel.support.logodownload.ImageConvertorTest.file("png", 2, 0, 255));
            ImageInformation browsed = new ImageInformation(png.getPath(), 2, 2, 1, ImageConversionType.MONO_THRESHOLD);
            browsed.keyCode1 = 65;
            browsed.keyCode2 = 66;
            browsed.memory = TargetMemory.RAM;
            browsed.monochromeThreshold = (byte) 200;
            browsed.isSetAsTopLogo = true;
            browsed.topLogoAlignment = LogoAlignment.CENTER;
            browsed.topLogoRemovedLinesNumber = 3;
            browsed.isPrintTopLogoAtPaperFeed = false;
            browsed.isPrintTopLogoAtPowerOn = true;
            // This entry has no file on disk; setting isFromPrinter below marks it as one the
            // printer already holds.
            ImageInformation stored = new ImageInformation("Downloaded Logo Flash #32_32", 0, 0, 0, ImageConversionType.GRAYSCALE);
            stored.isFromPrinter = true;
            stored.keyCode1 = 32;
            stored.keyCode2 = 32;
            stored.isSetAsWatermark = true;
            stored.watermarkAlignment = LogoAlignment.ROLL1;
            stored.watermarkOffset = 300;
            stored.isWatermarkPrintAsDoubleHeight = true;
            ConsoleParameterDialog.writeXmlFile(xml, "P1300", new ArrayList<>(List.of(browsed, stored)));

            List<ImageInformation> cli = new Limitation(null).parseXmlConfigFile(xml.getPath());
            // Two images give four actions in this order: a download for the browsed file, a print
            // for the stored logo, the top-logo setting and the watermark setting.
            assertEquals(4, cli.size());
            assertEquals(MethodType.DOWNLOAD_LOGO, cli.get(0).method);
            // Only the file name is kept, without the temporary directory.
            assertEquals(png.getName(), cli.get(0).filePath);
            // 200 stored in a byte reads back as -56, because Java bytes are signed.
            assertEquals(-56, cli.get(0).monochromeThreshold);
            assertEquals(TargetMemory.RAM, cli.get(0).memory);
            assertArrayEquals(new byte[] {0x7f}, cli.get(0).imageArray);
            assertEquals(MethodType.PRINT_LOGO, cli.get(1).method);
            // The stored logo keeps flash memory, although only the browsed image was given RAM.
            assertEquals(TargetMemory.FLASH, cli.get(1).memory);
            ImageInformation watermark = cli.get(3);
            assertEquals(LogoAlignment.ROLL1, watermark.watermarkAlignment);
            assertEquals(300, watermark.watermarkOffset);
            // The double-width flag was never set, so it must come back false, while double height
            // stays on.
            assertTrue(watermark.isWatermarkPrintAsDoubleHeight && !watermark.isWatermarkPrintAsDoubleWidth);
            ImageInformation top = cli.get(2);
            assertEquals(MethodType.TOP_LOGO_SETTING, top.method);
            assertTrue(top.isPrintTopLogoAtPowerOn && !top.isPrintTopLogoAtPaperFeed);
            assertEquals(3, top.topLogoRemovedLinesNumber);

            Limitation importer = new Limitation(null);
            // Import keeps only the browsed image; the printer-held one is not in the result.
            ArrayList<ImageInformation> imported = importer.inspectXmlImageFile(xml, null);
            assertEquals("", importer.getLatestErrorMessage());
            assertEquals(1, imported.size());
            assertEquals(ImageConversionType.MONO_THRESHOLD, imported.get(0).conversion);
            assertTrue(imported.get(0).isSetAsTopLogo);
            // The alignment and conversion type survive the round trip unchanged.
            assertEquals(LogoAlignment.CENTER, imported.get(0).topLogoAlignment);
        } finally {
            png.delete();
            xml.delete();
        }
    }
}
