package com.drasavel.unifiedutility.gui.smartmaintenance.thermalheadanalyzer;

import static com.drasavel.Components.find;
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

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

/** The panel's refresh reads the selected printer and counts failed dots inside its paper mode's range. */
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
            // run() is called on this thread so that the table and label are filled before the
            // asserts read them.
            panel.new RefreshThread().run();

            JTable table = find(panel, JTable.class).get(0);
            assertEquals(640, table.getRowCount());
            assertEquals(1069, table.getValueAt(620, 1));
            // The label must read exactly one failure.
            assertTrue(find(panel, JLabel.class).stream().anyMatch(l -> "Dot Failures: 1".equals(l.getText())));
        }
    }

}
