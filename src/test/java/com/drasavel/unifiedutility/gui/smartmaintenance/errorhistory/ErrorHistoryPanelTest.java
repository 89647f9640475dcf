/*
 * Builds ErrorHistoryPanel for a StandIn started over USB as P1200, and runs its RefreshThread on
 * the test thread so the list is filled before the asserts. The first test clicks an error entry,
 * then saves the FW detail log through saveAs and compares it with fwlog.txt repeated to 65536
 * bytes. The second test shows the panel in a frame so choose can reach its menu. One Timer
 * answers the file chooser, the filter dialog, the graph dialog and the messages while the menu
 * exports HTML, filters to Paper End, and shows the graph before and after a further refresh.
 */
package com.drasavel.unifiedutility.gui.smartmaintenance.errorhistory;

import static com.drasavel.Components.choose;
import static com.drasavel.Components.find;
import static com.drasavel.Components.saveAs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cmn.comm.intf.CmnInterfaceJni;

import com.drasavel.StandIn;
import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.unifiedutility.gui.printerlist.PrinterListPanel;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.jfree.chart.ChartPanel;
import org.junit.Test;

/**
 * The tab lists the printer's errors, shows the one clicked, and saves the printer's FW detail log;
 * its menu exports the list as HTML, and its graph follows the filter and fresh data.
 */
public class ErrorHistoryPanelTest {

    @Test
    public void refreshListsErrorsThenFwDetailLogIsSaved() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            p.startUsb();
            PrinterListPanel base = new PrinterListPanel(null, new ArrayList<>(), new CmnInterfaceJni(), null);
            PrinterInformation printer = new PrinterInformation(null, CommonFunction.getThisAppUSBPrinterVendorID(), 0x6008, "");
            ErrorHistoryPanel panel = new ErrorHistoryPanel(base, printer, null);
            // Calling run instead of start makes the refresh finish on this thread before the
            // entries are counted.
            panel.new RefreshThread().run();

            List<ErrorIDSelectionButtonPanel> entries = find(panel, ErrorIDSelectionButtonPanel.class);
            // The refresh yields four entries; the one at index 1 is expected to show Paper End.
            assertEquals(4, entries.size());
            // The click goes straight to the panel's mouseClicked, with entry 1 as its source, as
            // a single click.
            panel.mouseClicked(new MouseEvent(entries.get(1), MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            assertTrue(find(panel, JEditorPane.class).get(0).getText().contains("Paper End"));

            // The user saves the log as fwlog(.bin) and closes the message that follows.
            File bin = new File(p.out, "fwlog");
            // The saver starts before the retrieve thread runs, so it is answering when that run
            // opens the chooser and the message. The name fwlog is given without an extension and
            // is read back as fwlog.bin.
            Timer user = saveAs(bin);
            panel.new RetrieveFWDetailLogThread().run();
            user.stop();

            byte[] text = Files.readAllBytes(p.file("fwlog.txt").toPath());
            // The expected log is fwlog.txt repeated to fill 65536 bytes; with a 100-byte text,
            // byte 250 would be text[50].
            byte[] expected = new byte[65536];
            for (int i = 0; i < expected.length; i++) {
                expected[i] = text[i % text.length];
            }
            assertArrayEquals(expected, Files.readAllBytes(new File(p.out, "fwlog.bin").toPath()));
        }
    }

    @Test
    public void menuExportsHtmlAndGraphShowsFreshDataUnfiltered() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            p.startUsb();
            PrinterListPanel base = new PrinterListPanel(null, new ArrayList<>(), new CmnInterfaceJni(), null);
            PrinterInformation printer = new PrinterInformation(null, CommonFunction.getThisAppUSBPrinterVendorID(), 0x6008, "");
            ErrorHistoryPanel panel = new ErrorHistoryPanel(base, printer, null);
            JFrame frame = new JFrame();
            // The frame is shown so that the popup opened by choose has showing items, which
            // choose needs in order to find the one to click.
            SwingUtilities.invokeAndWait(() -> {
                frame.add(panel);
                frame.pack();
                frame.setVisible(true);
            });
            panel.new RefreshThread().run();

            // The user saves history(.html), keeps only "Paper End" in the filter and notes each graph's errors.
            File html = new File(p.out, "history");
            List<Integer> graphed = new ArrayList<>();
            // Each tick checks every showing window, in order, for a FilterDialog, a GraphDialog,
            // a file chooser and then a message, and handles the first match.
            Timer user = new Timer(100, e -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof FilterDialog) {
                        // Only the Paper End box stays ticked; every other box is cleared.
                        find(w, JCheckBox.class).forEach(box -> box.setSelected(box.getText().equals("Paper End")));
                        find(w, JButton.class).stream().filter(b -> b.getText().equals("OK")).forEach(JButton::doClick);
                    } else if (w.isShowing() && w instanceof GraphDialog) {
                        // Records how many columns the graph's dataset has, then disposes the
                        // graph dialog.
                        graphed.add(((ChartPanel) ((GraphDialog) w).getContentPane()).getChart().getCategoryPlot().getDataset().getColumnCount());
                        w.dispose();
                    } else if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
                        find(w, JFileChooser.class).get(0).setSelectedFile(html);
                        find(w, JFileChooser.class).get(0).approveSelection();
                    } else if (w.isShowing() && !find(w, JOptionPane.class).isEmpty()) {
                        w.dispose();
                    }
                }
            });
            user.start();
            try {
                choose(panel, "Export as HTML File");
                // The exported HTML holds Head Overheat, an error other than Paper End, because
                // the filter is applied only after the export.
                assertTrue(Files.readString(new File(p.out, "history.html").toPath()).contains("Head Overheat"));

                choose(panel, "Filter");
                // Only one entry is left after the filter.
                assertEquals(1, find(panel, ErrorIDSelectionButtonPanel.class).size());
                // The graph is shown twice, around a second refresh, and the second graph must
                // have more columns than the first.
                choose(panel, "Show Graph");
                panel.new RefreshThread().run();
                choose(panel, "Show Graph");
                assertEquals(2, graphed.size());
                assertTrue(graphed.get(1) > graphed.get(0));
            } finally {
                // Stopped in finally so the Timer cannot answer dialogs of later tests, even if an
                // assertion fails.
                user.stop();
                frame.dispose();
            }
        }
    }
}
