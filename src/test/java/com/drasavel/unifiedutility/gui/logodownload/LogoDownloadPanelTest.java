/*
 * Drives LogoDownloadPanel through its Browse button, its download thread and its menu actions,
 * while a Timer plays the user who answers the file chooser and each OK or Yes dialog. The first
 * test follows one PNG from the table to the stored flash_32_32.bin, then to the watermark entry
 * of records.properties, and then to its deletion. The second test starts no StandIn, browses two
 * PNGs at once and checks that their rows differ in key code. The Timer that browse returns keeps
 * answering until it is stopped.
 */
package com.drasavel.unifiedutility.gui.logodownload;

import static com.drasavel.Components.find;
import static com.drasavel.unifiedutility.gui.printerlist.PrinterListPanelTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cmn.comm.intf.CmnInterfaceJni;

import com.drasavel.StandIn;
import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.logodownload.ImageConvertorTest;
import com.drasavel.unifiedutility.gui.printerlist.PrinterListPanel;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.Test;

/**
 * The tab adds a browsed image, downloads it, sets the stored logo as watermark and deletes it;
 * images browsed together each get key codes of their own.
 */
public class LogoDownloadPanelTest {

    @Test
    public void browseDownloadSetWatermarkThenDelete() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            p.startUsb();
            File png = new File(p.out, "logo.png");
            Files.write(png.toPath(), ImageConvertorTest.file("png", 16, 0, 0, 0, 0, 0, 0, 0, 0, 255, 255, 255, 255, 255, 255, 255, 255));
            PrinterListPanel base = new PrinterListPanel(null, new ArrayList<>(), new CmnInterfaceJni(), null);
            PrinterInformation printer = new PrinterInformation(null, CommonFunction.getThisAppUSBPrinterVendorID(), 0x6008, "");
            LogoDownloadPanel panel = new LogoDownloadPanel(base, printer, null);
            new JFrame().add(panel);
            JTable table = find(panel, JTable.class).get(0);

            // The user picks the file, and confirms each dialog with its defaults (key codes 32/32, Flash, grayscale).
            Timer user = browse(panel, png);
            // The try makes sure the answering Timer stops even when an assertion fails, so it
            // cannot click dialogs that belong to later tests.
            try {
                assertEquals("logo.png", table.getValueAt(0, 1));
                // Calling run instead of start keeps the download on the test thread, so the
                // stored file exists when it is read below.
                panel.new DownloadLogoThread(true, null).run();
                File stored = new File(p.out, "logos/flash_32_32.bin");
                byte[] logo = Files.readAllBytes(stored.toPath());
                assertEquals(22, logo.length); // 16 x 1 gray: 4 planes of 1 + 2 bytes
                assertEquals("31FF00", CommonFunction.bytesArrayToHexString(CommonFunction.getBytesFromArray(logo, 10, 3)));
                assertEquals(1, table.getRowCount());
                // After the download the table still has one row, now named after the stored logo
                // with its Flash key codes 32_32.
                assertEquals("Downloaded Logo Flash #32_32", table.getValueAt(0, 1));

                // Row 0 is selected before the menu actions are sent. Those actions finish later,
                // so waitFor polls until the panel is no longer busy and column 7 reads Yes.
                table.setRowSelectionInterval(0, 0);
                panel.actionPerformed(new ActionEvent(new JMenuItem("Set as Watermark"), 0, ""));
                waitFor("the logo is the watermark", () -> !panel.isBusy() && "Yes".equals(table.getValueAt(0, 7)));
                // The records file must hold the watermark entry for key codes 32,32.
                assertTrue(Files.readString(new File(p.out, "logos/records.properties").toPath()).contains("watermark=32,32,1,1,0,0"));

                // Delete is sent with the same row still selected. It counts as done only when the
                // table is empty and flash_32_32.bin is gone.
                panel.actionPerformed(new ActionEvent(new JMenuItem("Delete"), 0, ""));
                waitFor("the logo is deleted", () -> !panel.isBusy() && table.getRowCount() == 0);
                assertFalse(stored.exists());
            } finally {
                user.stop();
            }
        }
    }

    @Test
    public void imagesBrowsedTogetherGetKeyCodesOfTheirOwn() throws Exception {
        // With no StandIn in this test, the images are written to a fresh temp directory.
        File dir = Files.createTempDirectory("logos").toFile();
        File[] pngs = {new File(dir, "a.png"), new File(dir, "b.png")};
        for (File png : pngs) {
            Files.write(png.toPath(), ImageConvertorTest.file("png", 16, 0, 0, 0, 0, 0, 0, 0, 0, 255, 255, 255, 255, 255, 255, 255, 255));
        }
        PrinterListPanel base = new PrinterListPanel(null, new ArrayList<>(), new CmnInterfaceJni(), null);
        PrinterInformation printer = new PrinterInformation(null, CommonFunction.getThisAppUSBPrinterVendorID(), 0x6008, "");
        LogoDownloadPanel panel = new LogoDownloadPanel(base, printer, null);
        new JFrame().add(panel);
        JTable table = find(panel, JTable.class).get(0);

        // doClick returns once the Browse action ends, so the Timer has answered its dialogs by
        // then and can be stopped at once.
        browse(panel, pngs).stop();
        assertEquals(2, table.getRowCount());
        // This fails only if the two rows are equal in both column 3 and column 4, so the rows
        // must differ in at least one key code column.
        assertFalse(table.getValueAt(0, 3).equals(table.getValueAt(1, 3)) && table.getValueAt(0, 4).equals(table.getValueAt(1, 4)));
    }

    /** Clicks Browse; the user picks the files and confirms each dialog with its defaults. Returns the user, still answering. */
    private static Timer browse(LogoDownloadPanel panel, File... files) {
        // Every 100 ms, each showing window is handled: a file chooser gets all the files and is
        // approved, and any other window has its first OK or Yes button clicked.
        Timer user = new Timer(100, e -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
                    // setSelectedFiles lets one chooser take several files, which the second test
                    // needs.
                    find(w, JFileChooser.class).get(0).setSelectedFiles(files);
                    find(w, JFileChooser.class).get(0).approveSelection();
                } else if (w.isShowing()) {
                    for (JButton b : find(w, JButton.class)) {
                        if (b.getText().equals("OK") || b.getText().equals("Yes")) {
                            b.doClick();
                            // The loop stops after one click, so each window is answered at most
                            // once per tick.
                            break;
                        }
                    }
                }
            }
        });
        // The Timer starts before Browse is clicked, so it is already answering when the click
        // opens the chooser.
        user.start();
        for (JButton b : find(panel, JButton.class)) {
            if (b.getText().equals("Browse")) {
                b.doClick();
            }
        }
        // The Timer is returned still running, and the caller must stop it.
        return user;
    }
}
