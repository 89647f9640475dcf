package com.drasavel.unifiedutility;

import cmn.comm.intf.CmnInterfaceJni;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.unifiedutility.cli.ConsoleMode;
import com.drasavel.unifiedutility.gui.logodownload.LogoDownloadPanel;
import com.drasavel.unifiedutility.gui.printerconfiguration.PrinterConfigurationPanel;
import com.drasavel.unifiedutility.gui.printerlist.PrinterListPanel;
import com.drasavel.unifiedutility.gui.smartmaintenance.errorhistory.ErrorHistoryPanel;
import com.drasavel.unifiedutility.gui.smartmaintenance.thermalheadanalyzer.ThermalHeadAnalyzerPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Main window: the printer list and the feature tabs. The printer selected in the list is handed
 * to the tab on show.
 */
public class HomeFrame extends JFrame {

    /**
     * Copy-on-write because isBusy reads this list from the poller thread while the window may add
     * to it.
     */
    private final List<Tab> mTabs = new CopyOnWriteArrayList<>();
    private final JTabbedPane jTabbedPane = new JTabbedPane();
    private final ArrayList<PrinterInformation> mPrinters = new ArrayList<>();
    private final CmnInterfaceJni mTecIf = new CmnInterfaceJni();
    /**
     * Stays null; every panel and the printer list are given null as their log.
     */
    private final TECJLog mTecLog = null;
    private final PrinterListPanel mPrinterListPanel;

    public HomeFrame() {
        super("DN Printer Utility V2.4.1.1");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        getContentPane().add(jTabbedPane);

        // The printer list panel is made first because every feature panel takes it.
        mPrinterListPanel = new PrinterListPanel(this, mPrinters, mTecIf, mTecLog);
        jTabbedPane.addTab("Printer List", mPrinterListPanel);
        // Feature tabs: addTab(title, panel, panel::setSelectedPrinter, panel::isBusy)
        PrinterConfigurationPanel printerConfigurationPanel = new PrinterConfigurationPanel(mPrinterListPanel, null, mTecLog);
        addTab("Printer Configuration", printerConfigurationPanel, printerConfigurationPanel::setSelectedPrinter, printerConfigurationPanel::isBusy);
        LogoDownloadPanel logoDownloadPanel = new LogoDownloadPanel(mPrinterListPanel, null, mTecLog);
        addTab("Logo Download", logoDownloadPanel, logoDownloadPanel::setSelectedPrinter, logoDownloadPanel::isBusy);
        ErrorHistoryPanel errorHistoryPanel = new ErrorHistoryPanel(mPrinterListPanel, null, mTecLog);
        addTab("Error History", errorHistoryPanel, errorHistoryPanel::setSelectedPrinter, errorHistoryPanel::isBusy);
        ThermalHeadAnalyzerPanel thermalHeadAnalyzerPanel = new ThermalHeadAnalyzerPanel(mPrinterListPanel, null, mTecLog);
        addTab("Thermal Head Analyzer", thermalHeadAnalyzerPanel, thermalHeadAnalyzerPanel::setSelectedPrinter, thermalHeadAnalyzerPanel::isBusy);

        // Switching tabs hands the current selection to the newly shown tab.
        jTabbedPane.addChangeListener(e -> showSelectedPrinter());
        // A selection change in the list fires no tab event, so it is checked every 500 ms on the
        // event thread.
        new Timer(500, e -> showSelectedPrinter()).start();
        setSize(900, 650);
    }

    private void addTab(String title, JPanel panel, Consumer<PrinterInformation> setSelectedPrinter, BooleanSupplier isBusy) {
        mTabs.add(new Tab(panel, setSelectedPrinter, isBusy));
        jTabbedPane.addTab(title, panel);
    }

    /**
     * True while a feature tab is communicating with a printer; the USB poller of the printer
     * list asks this from its own thread.
     */
    public boolean isBusy() {
        for (Tab tab : mTabs) {
            if (tab.isBusy.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands the selected printer to the visible tab when it differs from the one it has. The list
     * entry is replaced when the selection changes, so a new object means a new selection.
     */
    private void showSelectedPrinter() {
        PrinterInformation selected = null;
        // Scans a copy so a change to mPrinters during the scan cannot break this loop.
        for (PrinterInformation printer : new ArrayList<>(mPrinters)) {
            if (printer.isSelected) {
                selected = printer;
                break;
            }
        }
        for (Tab tab : mTabs) {
            // Compares references, so only a new object counts as a change. Hidden tabs keep their
            // old printer until shown. Losing the selection hands null once.
            if (tab.panel == jTabbedPane.getSelectedComponent() && tab.shownPrinter != selected) {
                tab.shownPrinter = selected;
                tab.setSelectedPrinter.accept(selected);
            }
        }
    }

    private static class Tab {
        final JPanel panel;
        final Consumer<PrinterInformation> setSelectedPrinter;
        final BooleanSupplier isBusy;
        PrinterInformation shownPrinter;

        Tab(JPanel panel, Consumer<PrinterInformation> setSelectedPrinter, BooleanSupplier isBusy) {
            this.panel = panel;
            this.setSelectedPrinter = setSelectedPrinter;
            this.isBusy = isBusy;
        }
    }

    /**
     * With arguments the command line runs and its result is the exit code; without, the window
     * opens.
     */
    public static void main(String[] args) {
        boolean isRunningOnWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        // System.exit here means the window never opens when arguments are given.
        if (args.length > 0) {
            System.exit(new ConsoleMode(args, isRunningOnWindows).execute());
        }
        SwingUtilities.invokeLater(() -> new HomeFrame().setVisible(true));
    }
}
