/*
 * Opens the HomeFrame with one StandIn started over USB as P1200 and another started on two free
 * ports as P1300, then drives the printer list tab. The USB printer must appear with the serial
 * from its printer.properties and must be selected. An Ethernet printer is then added through
 * AddEditEthernetPrinterDialog with a wrong TCP port, edited to the right port, selected in place
 * of the USB printer, and deleted. Listeners on the table model and on the progress bar record any
 * change made off the event thread.
 */
package com.drasavel.unifiedutility.gui.printerlist;

import static com.drasavel.Components.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drasavel.StandIn;
import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.unifiedutility.HomeFrame;
import com.drasavel.unifiedutility.gui.component.JTECIpAddressTextBox;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The window's printer list: USB printers appear by themselves, an Ethernet printer is added,
 * edited, selected and deleted through the panel's own menu actions and dialog.
 */
public class PrinterListPanelTest {


    /**
     * Polls up to 600 times, 100 ms apart (about 60 seconds), and returns early once the condition
     * holds. assertTrue checks once more, so a condition that turns true after the last sleep
     * still passes, and one that never turns true fails with the given text.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Returns the first printer with the given interface, or null. It scans a copy taken from
     * mPrinters rather than the list itself.
     */
    static PrinterInformation entry(PrinterListPanel panel, PrinterInterface intf) {
        for (PrinterInformation p : new ArrayList<>(panel.mPrinters)) {
            if (p.interfaceType == intf) {
                return p;
            }
        }
        return null;
    }

    /** Runs a dialog action of the panel on its own thread and fills the dialog it opens. */
    static void withEthernetDialog(Runnable action, String ip, int tcp, int udp) throws Exception {
        // The action runs on its own thread because it does not return until the dialog closes,
        // and the test thread must stay free to find the dialog and fill it in.
        Thread thread = new Thread(action);
        thread.start();
        waitFor("the Ethernet dialog opens", () -> dialog() != null);
        AddEditEthernetPrinterDialog dialog = dialog();
        SwingUtilities.invokeAndWait(() -> {
            // The IP, the ports and the OK click all happen in one task on the event thread.
            find(dialog.getContentPane(), JTECIpAddressTextBox.class).get(0).setIpAddress(ip);
            List<JTextField> ports = new ArrayList<>();
            for (JTextField field : find(dialog.getContentPane(), JTextField.class)) {
                // Text fields inside the IP address box are skipped, which leaves only the port
                // fields, taken as TCP first and UDP second.
                if (!(field.getParent().getParent() instanceof JTECIpAddressTextBox)) {
                    ports.add(field);
                }
            }
            ports.get(0).setText("" + tcp);
            ports.get(1).setText("" + udp);
            for (AbstractButton button : find(dialog.getContentPane(), AbstractButton.class)) {
                if (button.getText().equals("OK")) {
                    button.doClick();
                }
            }
        });
        // Waits up to 10 seconds for the action to return after OK; it does not fail if the action
        // is still running.
        thread.join(10000);
    }

    static AddEditEthernetPrinterDialog dialog() {
        for (Window w : Window.getWindows()) {
            // Only a showing dialog counts, so a dialog closed by an earlier call is not found
            // again.
            if (w instanceof AddEditEthernetPrinterDialog && w.isShowing()) {
                return (AddEditEthernetPrinterDialog) w;
            }
        }
        return null;
    }

    @Test
    public void printersAreFoundAddedEditedSelectedAndDeleted() throws Exception {
        // The try closes both StandIns when the test ends.
        try (StandIn usb = new StandIn("P1200").startUsb();
             StandIn lan = new StandIn("P1300").start(StandIn.freePort(), StandIn.freePort())) {
            Properties identity = new Properties();
            identity.load(new FileInputStream(usb.file("printer.properties")));

            // The one-element array lets the lambda running on the event thread hand the frame
            // back.
            HomeFrame[] frame = new HomeFrame[1];
            SwingUtilities.invokeAndWait(() -> {
                frame[0] = new HomeFrame();
                frame[0].setVisible(true);
            });
            JTabbedPane tabs = find(frame[0].getContentPane(), JTabbedPane.class).get(0);
            PrinterListPanel panel = (PrinterListPanel) tabs.getComponentAt(0);
            // The entry is looked up again on each poll, because the list changes as the USB
            // printer is found.
            waitFor("the USB printer shows with its serial number", () -> entry(panel, PrinterInterface.USB) != null
                    && identity.getProperty("serial").equals(entry(panel, PrinterInterface.USB).serialNumber)
                    && !find(panel, JTable.class).isEmpty());
            JTable table = find(panel, JTable.class).get(0);
            assertEquals(PrinterType.DN_PN1200, entry(panel, PrinterInterface.USB).type);
            // The refreshes below change the rows and the progress bar on the event thread only.
            boolean[] offEventThread = new boolean[1];
            // The listeners are added only after the USB printer shows, so only later changes are
            // checked.
            table.getModel().addTableModelListener(e -> offEventThread[0] |= !SwingUtilities.isEventDispatchThread());
            find(panel, JProgressBar.class).get(0).addChangeListener(e -> offEventThread[0] |= !SwingUtilities.isEventDispatchThread());
            assertTrue(entry(panel, PrinterInterface.USB).isSelected);

            // The add uses TCP port 1 instead of the StandIn's port, and the test then expects the
            // new printer's type to stay UNKNOWN.
            withEthernetDialog(() -> panel.addEditEthernetPrinter(WindowMode.ADD), "127.0.0.1", 1, lan.udpPort);
            waitFor("the Ethernet printer is added", () -> entry(panel, PrinterInterface.ETHERNET) != null && !panel.isBusy());
            assertEquals(PrinterType.UNKNOWN, entry(panel, PrinterInterface.ETHERNET).type);

            // Row 1 is the Ethernet printer, added after the USB row 0; EDIT is opened with it
            // selected.
            SwingUtilities.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
            withEthernetDialog(() -> panel.addEditEthernetPrinter(WindowMode.EDIT), "127.0.0.1", lan.tcpPort, lan.udpPort);
            // With the StandIn's real TCP port, the edited printer must be identified as
            // DN_PN1300.
            waitFor("the edited printer answers as a P1300", () -> entry(panel, PrinterInterface.ETHERNET).type == PrinterType.DN_PN1300 && !panel.isBusy());

            // Ticking column 4 of row 1 must select the Ethernet printer and clear the USB one.
            SwingUtilities.invokeAndWait(() -> table.setValueAt(true, 1, 4));
            assertTrue(entry(panel, PrinterInterface.ETHERNET).isSelected);
            assertTrue(!entry(panel, PrinterInterface.USB).isSelected);

            // The Ethernet entry must be gone as soon as the action returns on the event thread,
            // with no waiting.
            SwingUtilities.invokeAndWait(() -> panel.actionPerformed(new ActionEvent(new JMenuItem("Delete Printer"), 0, "")));
            assertEquals(null, entry(panel, PrinterInterface.ETHERNET));
            // Confirms that no table model or progress bar change came off the event thread during
            // any of the steps above.
            assertTrue(!offEventThread[0]);
            frame[0].dispose();
        }
    }
}
