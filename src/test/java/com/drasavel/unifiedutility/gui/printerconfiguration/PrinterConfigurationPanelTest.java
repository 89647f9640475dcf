package com.drasavel.unifiedutility.gui.printerconfiguration;

import static com.drasavel.Components.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cmn.comm.intf.CmnInterfaceJni;

import com.drasavel.StandIn;
import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.printerconfiguration.Limitation;
import com.drasavel.unifiedutility.gui.printerlist.PrinterListPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

/** The tab reads the printer's settings, exports and sets a changed one, resets the screen and prints the test receipt. */
public class PrinterConfigurationPanelTest {

    @Test
    public void getExportSetDefaultAndPrint() throws Exception {
        try (StandIn p = new StandIn("P1200")) {
            File params = p.file("params.properties");
            Files.writeString(params.toPath(), Files.readString(params.toPath()).replace("20=0C", "20=08"));
            p.startUsb();
            File xml = new File(p.out, "export.xml");
            PrinterListPanel base = new PrinterListPanel(null, new ArrayList<>(), new CmnInterfaceJni(), null);
            PrinterInformation printer = new PrinterInformation(null, CommonFunction.getThisAppUSBPrinterVendorID(), 0x6008, "");
            printer.updateInformation();
            PrinterConfigurationPanel panel = new PrinterConfigurationPanel(base, printer, null);
            new JFrame().add(panel);

            // The user saves to export.xml and confirms every message.
            Timer user = new Timer(100, e -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && !find(w, JFileChooser.class).isEmpty()) {
                        find(w, JFileChooser.class).get(0).setSelectedFile(xml);
                        find(w, JFileChooser.class).get(0).approveSelection();
                    } else if (w.isShowing()) {
                        find(w, JButton.class).stream().filter(b -> b.getText().equals("OK")).forEach(JButton::doClick);
                    }
                }
            });
            user.start();
            try {
                panel.new RetrieveSettingsThread().run();
                SwingUtilities.invokeAndWait(() -> { });
                assertEquals("Level 3", combo(panel, "MaxPrintSpeed").getSelectedItem());

                SwingUtilities.invokeAndWait(() -> combo(panel, "FontSize").setSelectedIndex(1));
                panel.exportToXmlFile();
                assertTrue(Files.readString(xml.toPath()).contains("<Setting name=\"FontSize\" value=\"01\"/>"));
                Limitation limitation = new Limitation();
                assertEquals(PrinterType.DN_PN1200, limitation.getPrinterTypeFromXmlFile(xml.getPath(), true));
                assertEquals(44, limitation.importSupportedPrinterSettings(xml.getPath(),
                        limitation.retrieveDefaultPrinterSettings(PrinterType.DN_PN1200, false)).size());

                panel.new SetSettingsThread().run();
                assertTrue(Files.readString(new File(p.out, "params.properties").toPath()).contains("01=01"));

                SwingUtilities.invokeAndWait(() -> find(panel, JButton.class).stream()
                        .filter(b -> b.getText().equals("Set UI to Default")).forEach(JButton::doClick));
                assertEquals("Font A (12 x 24)", combo(panel, "FontSize").getSelectedItem());
                assertEquals("Level 5", combo(panel, "MaxPrintSpeed").getSelectedItem());
                JTextField tcp = (JTextField) named(panel, "TcpNumber");
                tcp.getDocument().insertString(0, "x", null);
                tcp.getDocument().insertString(0, "1", null);
                assertEquals("19100", tcp.getText());

                panel.new PrintDataThread().run();
                String printed = new String(p.printed(), StandardCharsets.US_ASCII);
                assertTrue(printed.contains("Please come again!") && printed.endsWith("\u0014\u0006\u001bi"));
            } finally {
                user.stop();
            }
        }
    }

    private static JComboBox<?> combo(Container c, String setting) {
        return (JComboBox<?>) named(c, setting);
    }

    private static Component named(Container c, String setting) {
        return find(c, Component.class).stream().filter(x -> ("TEC" + setting).equals(x.getName())).findFirst().get();
    }

}
