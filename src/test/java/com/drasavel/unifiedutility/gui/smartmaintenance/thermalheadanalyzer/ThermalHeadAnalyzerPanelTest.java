package com.drasavel.unifiedutility.gui.smartmaintenance.thermalheadanalyzer;

import static com.drasavel.Components.choose;
import static com.drasavel.Components.find;
import static com.drasavel.Components.saveAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cmn.comm.intf.CmnInterfaceJni;

import com.drasavel.StandIn;
import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.unifiedutility.gui.printerlist.PrinterListPanel;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

/**
 * The panel's refresh reads the selected printer and counts failed dots inside its paper mode's range;
 * its menu exports the table as CSV.
 */
public class ThermalHeadAnalyzerPanelTest {

    @Test
    public void refreshCountsFailuresInThe58mmRange() throws Exception {
        try (StandIn p = new StandIn("P1300")) {
            File params = p.file("params.properties");
            Files.writeString(params.toPath(), Files.readString(params.toPath()).replace("32=00", "32=01"));
            // Dot 621 (line 623) only lies in the 58 mm range, 198..621 counted from 0.
            List<String> dots = Files.readAllLines(p.file("thermalhead.txt").toPath());
            dots.set(622, "700");
            Files.write(p.file("thermalhead.txt").toPath(), dots);
            p.startUsb();

            // The base panel only lends its lock; without a HomeFrame its USB poller ends at its first poll.
            PrinterListPanel base = new PrinterListPanel(null, new ArrayList<>(), new CmnInterfaceJni(), null);
            PrinterInformation printer = new PrinterInformation(null, CommonFunction.getThisAppUSBPrinterVendorID(), 0x600A, "");
            ThermalHeadAnalyzerPanel panel = new ThermalHeadAnalyzerPanel(base, printer, null);
            panel.new RefreshThread().run();

            JTable table = find(panel, JTable.class).get(0);
            assertEquals(640, table.getRowCount());
            assertEquals(1069, table.getValueAt(620, 1));
            assertTrue(find(panel, JLabel.class).stream().anyMatch(l -> "Dot Failures: 1".equals(l.getText())));

            // The user saves dots(.csv) and closes the message that follows.
            File csv = new File(p.out, "dots");
            JFrame frame = new JFrame();
            SwingUtilities.invokeAndWait(() -> {
                frame.add(panel);
                frame.pack();
                frame.setVisible(true);
            });
            Timer user = saveAs(csv);
            try {
                choose(panel, "Export as CSV File");
            } finally {
                user.stop();
                frame.dispose();
            }
            List<String> rows = Files.readAllLines(new File(p.out, "dots.csv").toPath());
            assertEquals(641, rows.size());
            assertEquals("621,1069,42d", rows.get(621));
        }
    }

}
