/*
 * Shows a printer list in a five-column table and keeps it in step with the panel's shared
 * `mPrinters` list; a row's index always equals its index in that list. A background thread polls
 * for USB printers every 300 ms and rebuilds the USB entries when the count of detected devices
 * changes. Popup menus, double-clicks and the Select checkbox let the user add, edit, delete,
 * refresh or choose a printer. Work that talks to printers or opens a dialog first takes the
 * `mIsCommunicating` lock through `lockBasePanel` or `tryLockCommunicationMode`, so the USB poll,
 * refreshes and dialogs never overlap. Background threads post table and progress-widget changes
 * to the Swing event thread.
 */
package com.drasavel.unifiedutility.gui.printerlist;

import cmn.comm.intf.CmnInterfaceJni;

import com.drasavel.printerinformation.EthernetPrinter.EthernetPrinterInformation;
import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.printerinformation.SerialPrinter.SerialPrinterInformation;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.unifiedutility.HomeFrame;
import com.fazecast.jSerialComm.SerialPort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

public class PrinterListPanel extends javax.swing.JPanel implements TableModelListener, ActionListener, MouseListener {

    /**
     * Only the USB poll consults this; it skips a cycle whenever the home frame reports itself
     * busy.
     */
    HomeFrame mHomeFrame;
    /**
     * The lock flag shared by the event thread, the USB poller and refresh threads. It is volatile
     * so the unsynchronized reads in the mouse handlers and in reloadUsbPrinters see the latest
     * value.
     */
    private volatile boolean mIsCommunicating = false;
    /**
     * The number of USB printers found by the last poll. reloadUsbPrinters compares a new count
     * with it to decide whether to rebuild the USB entries.
     */
    private int mUsbDevCount = 0;
    // USB REFRESH
    private UsbListenerThread mUsbListener;
    /**
     * Set while updatePrinterListTable rebuilds the model, so the row events that the rebuild
     * fires are ignored by tableChanged.
     */
    private boolean mStopTableListener = false;
    /**
     * Records on mouse press whether the press was a popup trigger over the table. Some platforms
     * report the trigger on press and others on release, and mouseReleased accepts either.
     */
    private boolean mIsRightClickIssued;
    private boolean mIsUsbListenerPaused = false;
    private boolean mIsThisAlreadyShowing = false;
    private CmnInterfaceJni mTecIf;
    private TECJLog mTecLog;
    private Color mMouseHoveringColor;
    private Color mMouseLeavingColor;
    /**
     * The list behind the table, in row order. The USB poller and refresh threads change it as
     * well as the event thread.
     */
    public ArrayList<PrinterInformation> mPrinters;

    /**
     * Builds the widgets, wires the listeners and starts the USB listener with its first check
     * pass. From then on the panel's background work runs without further calls.
     */
    public PrinterListPanel(JFrame homeFrame, ArrayList<PrinterInformation> tecPrinters, CmnInterfaceJni tecIf, TECJLog tecLog) {
        initComponents();
        mHomeFrame = (HomeFrame) homeFrame;
        mIsThisAlreadyShowing = false;
        mTecLog = tecLog;
        mTecIf = tecIf;

        // add the listener to the menu panel
        jMenuPanel.addMouseListener(this);
        mMouseHoveringColor = new Color(204, 204, 255);
        jProgressLabel.setText("");
        jProgressLabel.setVisible(false);
        jProgressBar.setVisible(false);

        // The panel keeps the caller's list object, not a copy, so adds and removals made here are
        // visible to whoever passed it in.
        mPrinters = tecPrinters;

        // listen on the table changes and clicks
        jPrinterListTable.getModel().addTableModelListener(this);
        jPrinterListTable.addMouseListener(this);
        mUsbDevCount = 0;

        // The listener is started with isInitUsbList set, so before polling begins it first drops
        // USB entries that cannot be connected.
        if (mUsbListener == null) {
            mUsbListener = new UsbListenerThread(true);
            mUsbListener.start();
        }
    }

    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    protected ImageIcon createImageIcon(String path, String description) {
        // A path with a leading slash is resolved from the classpath root; a missing resource
        // yields null, which is then passed on as the menu item's icon.
        URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * listen on the change on the printer check box selection
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // Model changes made by updatePrinterListTable are not user edits, and handling them would
        // start the rebuild again.
        if (mStopTableListener) {
            return;
        }

        // Only single-row updates are handled, such as a checkbox edit; multi-row events, such as
        // the rebuild's clearing of all rows, pass through.
        if (e.getFirstRow() == e.getLastRow()) {
            int row = e.getFirstRow();
            DefaultTableModel model = (DefaultTableModel) e.getSource();

            if (model.getRowCount() == 0) {
                return;
            }
            // Column 4 is the Select column; initComponents declares it Boolean and makes it the
            // only editable column.
            boolean isCurrentRowNowIsSelected = (boolean) model.getValueAt(row, 4);

            // Checking a box makes that printer the only selected one. For example, with three
            // rows where row 0 is selected and the user checks row 2, index 0 flips to false,
            // index 2 flips to true and index 1 is left alone.
            if (isCurrentRowNowIsSelected) {
                // set current row as selected printer
                for (int index = 0; index < mPrinters.size(); index++) {
                    if (mPrinters.get(index).isSelected != (index == row)) {
                        mPrinters.get(index).isSelected = (index == row);
                        // Each changed entry is replaced in the list by a clone of itself, so that
                        // slot holds a new object after the change.
                        mPrinters.set(index, (PrinterInformation) mPrinters.get(index).clone());
                    }
                }
                // The table is rebuilt so that the box on the previously selected row clears as
                // well.
                updatePrinterListTable();
            } else {
                // Unchecking clears only this row and skips the rebuild, which can leave no
                // printer selected at all.
                mPrinters.get(row).isSelected = false;
                mPrinters.set(row, (PrinterInformation) mPrinters.get(row).clone());
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {

        // Clicks are ignored while the lock is held, so no dialog opens during a scan or another
        // dialog.
        if (mIsCommunicating) {
            return;
        }

        // A double-click opens the edit dialog for the selected row; clicks on the Select column
        // are left to the checkbox editor.
        if (e.getClickCount() == 2) {

            int selectedRow = jPrinterListTable.getSelectedRow();
            int clickedColumn = jPrinterListTable.getSelectedColumn();

            if (selectedRow < 0 || clickedColumn < 0) {
                return;
            }

            if (jPrinterListTable.getColumnName(clickedColumn).equalsIgnoreCase("Select")) {
                return;
            }

            // USB entries come from the poller and have no editable settings, so they only get a
            // notice.
            if (mPrinters.get(selectedRow).interfaceType == PrinterInterface.USB) {
                JOptionPane.showMessageDialog(null, "USB Printer setting is not changeable", "Information", JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            if (mPrinters.get(selectedRow).interfaceType == PrinterInterface.SERIAL) {
                addEditSerialPrinter(WindowMode.EDIT);
            } else if (mPrinters.get(selectedRow).interfaceType == PrinterInterface.ETHERNET) {
                addEditEthernetPrinter(WindowMode.EDIT);
            }

        } else if ((e.getSource() instanceof JPanel) && (JPanel) e.getSource() == jMenuPanel) {

            // A single click on the menu panel builds a fresh popup each time, so its entries
            // match the current selection.
            JPopupMenu mPopUpMenu = new JPopupMenu();
            mPopUpMenu.removeAll();

            // Menu item texts double as commands: actionPerformed dispatches by comparing them
            // case-insensitively, so a text change here must be matched there.
            JMenuItem menuItem = new JMenuItem("Refresh", createImageIcon("/Pictures/Refresh_24.png", "printer"));
            menuItem.setMnemonic(KeyEvent.VK_R);
            menuItem.getAccessibleContext().setAccessibleDescription("Refresh");
            menuItem.addActionListener(this);
            mPopUpMenu.add(menuItem);

            mPopUpMenu.addSeparator();

            menuItem = new JMenuItem("Add Serial Printer", createImageIcon("/Pictures/Interface_Serial.png", "printer"));
            menuItem.setMnemonic(KeyEvent.VK_S);
            menuItem.getAccessibleContext().setAccessibleDescription("Add Serial Printer");
            menuItem.addActionListener(this);
            mPopUpMenu.add(menuItem);

            menuItem = new JMenuItem("Add Ethernet Printer", createImageIcon("/Pictures/Interface_LAN.png", "printer"));
            menuItem.setMnemonic(KeyEvent.VK_E);
            menuItem.getAccessibleContext().setAccessibleDescription("Add Ethernet Printer");
            menuItem.addActionListener(this);
            mPopUpMenu.add(menuItem);

            int selectedRow = jPrinterListTable.getSelectedRow();
            // An edit entry appears only when a non-USB row is selected, and its text names the
            // dialog that actionPerformed will open.
            if (selectedRow != -1 && mPrinters.get(selectedRow).interfaceType != PrinterInterface.USB) {

                menuItem = new JMenuItem((mPrinters.get(selectedRow).interfaceType == PrinterInterface.SERIAL) ? "Edit Serial Printer" : "Edit Ethernet Printer", createImageIcon("/Pictures/Edit_24.png", "printer"));
                menuItem.setMnemonic(KeyEvent.VK_T);
                menuItem.getAccessibleContext().setAccessibleDescription("Edit Printer");
                menuItem.addActionListener(this);
                mPopUpMenu.add(menuItem);
            }

            mPopUpMenu.addSeparator();

            menuItem = new JMenuItem("Delete All Printers", createImageIcon("/Pictures/Delete_24.png", "printer"));
            menuItem.setMnemonic(KeyEvent.VK_D);
            menuItem.getAccessibleContext().setAccessibleDescription("Delete Printer");
            menuItem.addActionListener(this);
            mPopUpMenu.add(menuItem);

            mPopUpMenu.show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // On platforms that report the popup trigger on press, this remembers it for
        // mouseReleased.
        if (e.isPopupTrigger() && e.getComponent() instanceof JTable) {
            mIsRightClickIssued = true;
        } else {
            mIsRightClickIssued = false;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {

        if (mIsCommunicating) {
            return;
        }

        // Either this release or the earlier press counts as the popup trigger, so the table popup
        // works on both kinds of platform.
        if ((e.isPopupTrigger() || mIsRightClickIssued) && e.getComponent() instanceof JTable) {

            // Select the row at which point of the screen the right click happened
            int r = jPrinterListTable.rowAtPoint(e.getPoint());
            // The row under the pointer is selected first, so the menu acts on the row that was
            // right-clicked rather than on an older selection; a click below the last row clears
            // the selection and no menu appears.
            if (r >= 0 && r < jPrinterListTable.getRowCount()) {
                jPrinterListTable.setRowSelectionInterval(r, r);
            } else {
                jPrinterListTable.clearSelection();
            }

            int rowindex = jPrinterListTable.getSelectedRow();
            if (rowindex < 0) {
                return;
            }

            // USB printers cannot be edited or deleted, so no menu is offered for them.
            if (mPrinters.get(rowindex).interfaceType == PrinterInterface.USB) {
                return;
            }

            {
                // right click menu for table
                JPopupMenu popUpMenu = new JPopupMenu();
                popUpMenu.removeAll();
                JMenuItem menuItem = null;

                // The text "Edit printer" matches actionPerformed's "Edit Printer" branch because
                // the comparison ignores case; "Delete Printer" deletes the selected row.
                menuItem = new JMenuItem("Edit printer", createImageIcon("/Pictures/Edit_24.png", ""));
                menuItem.setMnemonic(KeyEvent.VK_E);
                menuItem.getAccessibleContext().setAccessibleDescription("Change");
                menuItem.addActionListener(this);
                popUpMenu.add(menuItem);

                menuItem = new JMenuItem("Delete Printer", createImageIcon("/Pictures/Delete_24.png", ""));
                menuItem.setMnemonic(KeyEvent.VK_D);
                menuItem.getAccessibleContext().setAccessibleDescription("Remove");
                menuItem.addActionListener(this);
                popUpMenu.add(menuItem);

                popUpMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Hover highlight: the panel's current background is saved on entry and restored on exit.
        if (e.getSource() instanceof JPanel) {
            mMouseLeavingColor = ((JPanel) e.getSource()).getBackground();
            ((JPanel) e.getSource()).setBackground(mMouseHoveringColor);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        // An exit that arrives before any entry has nothing saved to restore.
        if (mMouseLeavingColor == null) {
            return;
        }

        if (e.getSource() instanceof JPanel) {
            ((JPanel) e.getSource()).setBackground(mMouseLeavingColor);
        }
    }

    /**
     * Passing true waits in 20 ms steps until no other operation holds the lock, then takes it.
     * Passing false waits 300 ms, which is the USB poll interval, before releasing it. The check
     * and the set are made in one step, so only one thread takes the lock at a time.
     */
    public void lockBasePanel(boolean isLocked) {

        // On the locking path the method returns as soon as tryLockCommunicationMode succeeds;
        // only the release path reaches the final call.
        if (isLocked) {
            // wait for current operation to complete
            while (!tryLockCommunicationMode()) {
                try {
                    Thread.sleep(20);
                } catch (Exception e) {
                    ;
                }
            }
            return;
        } else {
            try {
                // make sure that usb listener is stopped too
                Thread.sleep(300);
            } catch (InterruptedException ex) {
            }
        }

        // Reached only on release, after the 300 ms wait.
        lockCommunicationMode(isLocked);
    }

    /**
     * Runs for the panel's lifetime: an optional one-time check of the USB entries in the list,
     * then an endless 300 ms polling loop.
     */
    private class UsbListenerThread extends Thread {

        /**
         * True only for the instance the constructor starts, which first prunes USB entries that
         * cannot be connected.
         */
        boolean isInitUsbList;

        public UsbListenerThread() {
            isInitUsbList = false;
        }

        public UsbListenerThread(boolean isInitUsbList) {
            this.isInitUsbList = isInitUsbList;
        }

        @Override
        public void run() {

            // The initial pass holds the lock for its whole run, so no poll or refresh runs while
            // it connects to each printer in turn.
            if (isInitUsbList) {

                lockBasePanel(true);

                if (mPrinters != null) {
                    for (int index = 0; index < mPrinters.size(); index++) {
                        if (mPrinters.get(index).interfaceType == PrinterInterface.USB) {
                            // keep only the usb printers that can be connected
                            if (mPrinters.get(index).connectToThis(1000) == 0) {
                                // A connect result of 0 is taken as success; the connection is
                                // closed again at once and used only to read the serial number.
                                mUsbDevCount++;
                                mPrinters.get(index).disconnect();

                                mPrinters.get(index).updateSerialNumber();

                            } else {
                                // Entries that cannot be connected are dropped, and index is
                                // stepped back so the entry that slides into this slot is not
                                // skipped.
                                mPrinters.remove(index);
                                index--;
                            }
                        }
                    }

                    // The table is rebuilt on the event thread, as Swing requires.
                    SwingUtilities.invokeLater(() -> updatePrinterListTable());
                }

                // The lock is released directly instead of through lockBasePanel, so polling
                // starts without the 300 ms release wait.
                lockCommunicationMode(false);
            }

            // mUsbDevCount now holds the number of USB printers kept by the initial pass, so the
            // first poll rebuilds only if a different number is attached.
            while (true) {
                reloadUsbPrinters();
                mIsUsbListenerPaused = true;

                // polling interval of the usb listener
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ex) {
                }
                mIsUsbListenerPaused = false;
            }
        }
    }

    /**
     * While a scan runs, swaps the table out of the scroll pane for a label whose icon alternates
     * between two images every second, then puts the table back.
     */
    class SearchingAnimationThread extends Thread {

        /**
         * Set by RefreshThread to end the animation; the flag is read once per two-image cycle, so
         * the table can take up to about two seconds to reappear.
         */
        public boolean stopThread;

        @Override
        public void run() {

            JPanel panel = new JPanel(new BorderLayout());
            panel.setOpaque(true);
            panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

            JLabel label = new JLabel();
            panel.add(label);

            label.setAlignmentX(JLabel.CENTER_ALIGNMENT);
            label.setAlignmentY(JLabel.CENTER_ALIGNMENT);

            // Every view change is posted to the event thread because this method runs on its own
            // thread.
            SwingUtilities.invokeLater(() -> jScrollPane1.setViewportView(panel));

            while (!stopThread) {
                SwingUtilities.invokeLater(() -> label.setIcon(createImageIcon("/Pictures/Search1.png", "")));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                SwingUtilities.invokeLater(() -> label.setIcon(createImageIcon("/Pictures/Search2.png", "")));
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
            }

            // Restores the table as the scroll pane's view once the loop ends.
            SwingUtilities.invokeLater(() -> jScrollPane1.setViewportView(jPrinterListTable));
        }
    }

    /**
     * Re-reads information from each printer, or only from printers of one interface, with a
     * progress bar, then rebuilds the table.
     */
    class RefreshThread extends Thread {

        /**
         * Null means every printer is refreshed; otherwise only printers of this interface are.
         */
        private PrinterInterface mIntf;

        public RefreshThread() {
            mIntf = null;
        }

        public RefreshThread(PrinterInterface intf) {
            mIntf = intf;
        }

        @Override
        public void run() {

            // Waits for the lock, so a refresh started while a poll or a dialog holds it begins
            // only after that work finishes.
            lockBasePanel(true);
            SearchingAnimationThread searchingAnimationThread = new SearchingAnimationThread();
            searchingAnimationThread.start();

            // The progress widgets and the table change on the event thread only.
            SwingUtilities.invokeLater(() -> {
                jProgressBar.setValue(0);

                jProgressBar.setVisible(true);
                jProgressLabel.setVisible(true);
                jProgressLabel.setText("Scanning DN printers...");

                // The maximum is the full list size even when only one interface is refreshed;
                // with five printers of which two are USB, a USB refresh ends with the bar at 2 of
                // 5.
                jProgressBar.setMaximum(mPrinters.size());
            });
            for (int index = 0; index < mPrinters.size(); index++) {

                PrinterInformation printer = mPrinters.get(index);
                // printer is a fresh local on each pass, so the posted label text names the
                // printer of that pass.
                if (mIntf == null || mIntf == printer.interfaceType) {
                    SwingUtilities.invokeLater(() -> {
                        jProgressLabel.setText(String.format("Refreshing %s printer...", printer.interfaceType.getValue()));
                        jProgressBar.setValue(jProgressBar.getValue() + 1);
                    });

                    // This call runs on the refresh thread, outside the event thread, and is
                    // followed by a 100 ms pause before the next printer.
                    printer.updateInformation();
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                    }
                }

            }

            SwingUtilities.invokeLater(() -> {
                jProgressBar.setVisible(false);
                jProgressLabel.setVisible(false);
            });

            // The animation thread sees this flag on its next check and then restores the table.
            searchingAnimationThread.stopThread = true;

            SwingUtilities.invokeLater(() -> updatePrinterListTable());
            // Releasing through lockBasePanel adds a 300 ms wait before the lock is freed.
            lockBasePanel(false);

        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPrinterListTable = new javax.swing.JTable();
        jMenuPanel = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        jProgressBar = new javax.swing.JProgressBar();
        jProgressLabel = new javax.swing.JLabel();

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 34, Short.MAX_VALUE)
        );

        // Column order is fixed: tableChanged reads column 4 as Select and updatePrinterListTable
        // fills rows in the same order.
        jPrinterListTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Printer", "Serial Number", "Interface", "Details", "Select"
            }
        ) {
            // A Boolean class on the Select column makes the table draw and edit it as a checkbox;
            // every other column is read-only.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.String.class, java.lang.Boolean.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false, false, true
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jPrinterListTable.setToolTipText("<html>\n1. Right click on the printer in the table to edit or delete the printer. <br>\n2. Double click the printer to edit the printer parameter. <br>\n<br>\nNote: USB printer cannot be deleted.\n</html>");
        jScrollPane1.setViewportView(jPrinterListTable);
        // Keeps the checkbox column at 65 pixels while the other columns share the remaining
        // width.
        if (jPrinterListTable.getColumnModel().getColumnCount() > 0) {
            jPrinterListTable.getColumnModel().getColumn(4).setMinWidth(65);
            jPrinterListTable.getColumnModel().getColumn(4).setPreferredWidth(65);
            jPrinterListTable.getColumnModel().getColumn(4).setMaxWidth(65);
        }

        jMenuPanel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jMenuPanel.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));

        jLabel14.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        jLabel14.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Pictures/MenuBlack_26.png"))); // NOI18N
        jLabel14.setText("Menu");

        javax.swing.GroupLayout jMenuPanelLayout = new javax.swing.GroupLayout(jMenuPanel);
        jMenuPanel.setLayout(jMenuPanelLayout);
        jMenuPanelLayout.setHorizontalGroup(
            jMenuPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jMenuPanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jLabel14)
                .addContainerGap())
        );
        jMenuPanelLayout.setVerticalGroup(
            jMenuPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jMenuPanelLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(jLabel14)
                .addGap(5, 5, 5))
        );

        jProgressLabel.setText("jLabel1");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jProgressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jProgressLabel)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(jProgressLabel))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jMenuPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGap(564, 564, 564))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(jPanel2, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jScrollPane1))
                        .addGap(10, 10, 10))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jMenuPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 320, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    @Override
    public void actionPerformed(ActionEvent e) {

        // Dispatches popup menu commands by item text; the texts are distinct, so at most one
        // branch acts per event.
        if ((e.getSource() instanceof JMenuItem)) {

            JMenuItem source = (JMenuItem) e.getSource();

            if (source.getText().equalsIgnoreCase("Add Serial Printer")) {
                addEditSerialPrinter(WindowMode.ADD);
            }

            if (source.getText().equalsIgnoreCase("Edit Serial Printer")) {
                addEditSerialPrinter(WindowMode.EDIT);
            }

            if (source.getText().equalsIgnoreCase("Add Ethernet Printer")) {
                addEditEthernetPrinter(WindowMode.ADD);
            }

            if (source.getText().equalsIgnoreCase("Edit Ethernet Printer")) {
                addEditEthernetPrinter(WindowMode.EDIT);
            }

            // Comes from the table popup, where mouseReleased has already selected the
            // right-clicked row.
            if (source.getText().equalsIgnoreCase("Edit Printer")) {

                int selectedRow = jPrinterListTable.getSelectedRow();

                if (mPrinters.get(selectedRow).interfaceType == PrinterInterface.USB) {
                    return;
                }

                if (mPrinters.get(selectedRow).interfaceType == PrinterInterface.SERIAL) {
                    addEditSerialPrinter(WindowMode.EDIT);
                } else if (mPrinters.get(selectedRow).interfaceType == PrinterInterface.ETHERNET) {
                    addEditEthernetPrinter(WindowMode.EDIT);
                }
            }

            if (source.getText().equalsIgnoreCase("Delete Printer")) {
                int selectedRow = jPrinterListTable.getSelectedRow();
                deletePrinter(selectedRow);
                updatePrinterListTable();
            }

            // Removes every non-USB entry. With [USB, Serial, Ethernet]: index 0 is kept, index 1
            // is deleted and index steps back, so Ethernet, now at index 1, is deleted next,
            // leaving [USB].
            if (source.getText().equalsIgnoreCase("Delete All Printers")) {
                for (int index = 0; index < mPrinters.size(); index++) {
                    if (mPrinters.get(index).interfaceType != PrinterInterface.USB) {
                        deletePrinter(index);
                        index--;
                    }
                }

                updatePrinterListTable();
            }

            // The refresh runs on a new RefreshThread, so this handler returns at once.
            if (source.getText().equalsIgnoreCase("Refresh")) {
                refreshPrinterListInformation();
            }
        }

    }

    /**
     * Opens the serial printer dialog to add a printer, or to edit the selected one, offering the
     * computer's serial ports as choices. A confirmed dialog updates mPrinters and starts a full
     * refresh.
     */
    public void addEditSerialPrinter(WindowMode mode) {

        SerialPort[] serialPorts = SerialPort.getCommPorts();

        ArrayList<String> pcPorts = new ArrayList<>();
        for (int index = 0; index < serialPorts.length; index++) {
            // On systems other than Windows, "/dev/" is put in front of the port name so that
            // names compare with those stored on serial entries.
            if (System.getProperty("os.name").toLowerCase().contains("windows")) {
                pcPorts.add(serialPorts[index].getSystemPortName());
            } else {
                pcPorts.add("/dev/" + serialPorts[index].getSystemPortName());
            }
        }

        // The ports already taken by serial entries; in add mode they are removed from the
        // choices.
        ArrayList<String> usedPorts = new ArrayList<>();
        mPrinters.forEach((printer) -> {
            if (printer.interfaceType == PrinterInterface.SERIAL) {
                usedPorts.add(printer.serialPrinter.comport);
            }
        });

        // Edit mode offers every port, including the one the printer already uses, and edits the
        // selected row.
        if (mode == WindowMode.EDIT) {

            if (pcPorts.size() == 0) {
                JOptionPane.showMessageDialog(null, "There is no available comports", "Information", JOptionPane.INFORMATION_MESSAGE);
            } else {

                int selectedRow = jPrinterListTable.getSelectedRow();
                PrinterInformation prtInfo = mPrinters.get(selectedRow);

                // The lock is held for the whole modal dialog, so the USB poll and refresh threads
                // stay idle and the list does not change under it.
                lockBasePanel(true);

                AddEditSerialPrinterDialog dlg = new AddEditSerialPrinterDialog((javax.swing.JFrame) this.getRootPane().getParent(), true, prtInfo.serialPrinter, pcPorts, mode);
                dlg.setLocationRelativeTo(this);
                if (dlg.showDialog()) {

                    // The lock is released before the refresh starts because RefreshThread takes
                    // the lock itself.
                    mPrinters.get(selectedRow).serialPrinter = dlg.getUpdatedSerialPrinterInfo();
                    lockBasePanel(false);

                    refreshPrinterListInformation();
                } else {
                    lockBasePanel(false);
                }
            }
        } else {

            // Stepping index back after a removal keeps the next port from being skipped; if every
            // port is in use, the user is told none are free.
            for (int index = 0; index < pcPorts.size(); index++) {
                if (usedPorts.contains(pcPorts.get(index))) {
                    pcPorts.remove(index);
                    index--;
                }
            }

            if (pcPorts.size() == 0) {
                JOptionPane.showMessageDialog(null, "There is no available comports", "Information", JOptionPane.INFORMATION_MESSAGE);
            } else {

                lockBasePanel(true);

                AddEditSerialPrinterDialog dlg = new AddEditSerialPrinterDialog((javax.swing.JFrame) this.getRootPane().getParent(), true, null, pcPorts, mode);
                dlg.setLocationRelativeTo(this);
                if (dlg.showDialog()) {

                    // Nothing is added when the dialog confirms but returns no information; a
                    // refresh runs either way.
                    SerialPrinterInformation serialPrtInfo = dlg.getUpdatedSerialPrinterInfo();
                    if (serialPrtInfo != null) {
                        mPrinters.add(new PrinterInformation(mTecIf, serialPrtInfo));
                    }

                    lockBasePanel(false);
                    refreshPrinterListInformation();
                } else {
                    lockBasePanel(false);
                }

            }
        }
    }

    /**
     * Opens the Ethernet printer dialog to add a printer, or to edit the selected one, giving it
     * the addresses already used by other Ethernet entries. A confirmed dialog updates mPrinters
     * and starts a full refresh.
     */
    public void addEditEthernetPrinter(WindowMode mode) {

        String[] ipList = new String[20];
        String[] sysDescList = new String[20];
        Arrays.fill(ipList, "");
        Arrays.fill(sysDescList, "");

        // Addresses are upper-cased so that they compare without regard to case.
        ArrayList<String> usedIps = new ArrayList<>();
        mPrinters.forEach((printer) -> {
            if (printer.interfaceType == PrinterInterface.ETHERNET) {
                usedIps.add(printer.ethernetPrinter.ipAddress.toUpperCase());
            }
        });

        if (mode == WindowMode.EDIT) {

            int selectedRow = jPrinterListTable.getSelectedRow();
            PrinterInformation prtInfo = mPrinters.get(selectedRow);

            // The edited printer's own address is taken out, so its current address is not among
            // those passed to the dialog as in use.
            if (usedIps.contains(prtInfo.ethernetPrinter.ipAddress.toUpperCase())) {
                usedIps.remove(prtInfo.ethernetPrinter.ipAddress.toUpperCase());
            }

            // As with serial printers, the lock is held for the whole modal dialog.
            lockBasePanel(true);

            AddEditEthernetPrinterDialog dlg = new AddEditEthernetPrinterDialog((javax.swing.JFrame) this.getRootPane().getParent(), true, mTecIf, prtInfo.ethernetPrinter, usedIps, mode);
            dlg.setLocationRelativeTo(this);
            if (dlg.showDialog()) {

                mPrinters.get(selectedRow).ethernetPrinter = dlg.getUpdatedEthernetPrinterInfo();
                lockBasePanel(false);

                refreshPrinterListInformation();
            } else {
                lockBasePanel(false);
            }

        } else {

            lockBasePanel(true);

            AddEditEthernetPrinterDialog dlg = new AddEditEthernetPrinterDialog((javax.swing.JFrame) this.getRootPane().getParent(), true, mTecIf, null, usedIps, mode);
            dlg.setLocationRelativeTo(this);
            if (dlg.showDialog()) {

                EthernetPrinterInformation ethernetPrtInfo = dlg.getUpdatedEthernetPrinterInfo();

                // A null result from a confirmed dialog adds nothing, but the list is still
                // refreshed.
                if (ethernetPrtInfo != null) {
                    mPrinters.add(new PrinterInformation(mTecIf, ethernetPrtInfo));
                }

                lockBasePanel(false);
                refreshPrinterListInformation();
            } else {
                lockBasePanel(false);
            }
        }
    }

    /**
     * The table is rebuilt after each removal, so a "Delete All" run rebuilds it once per deleted
     * printer and once more at the end.
     */
    private void deletePrinter(int index) {
        mPrinters.remove(index);
        updatePrinterListTable();
    }

    /**
     * One polling step: reads the attached USB printers' product IDs and rebuilds the USB entries
     * when their number has changed.
     */
    private void reloadUsbPrinters() {

        // A poll is skipped when the lock is taken or the home frame is busy;
        // tryLockCommunicationMode then checks and takes the lock in one synchronized step.
        if (mIsCommunicating) {
            return;
        }

        if (mHomeFrame.isBusy()) {
            return;
        }

        if (!tryLockCommunicationMode()) {
            return;
        }

        List<PrinterInformation> usbPrinters = new ArrayList<>();

        long res = 0;
        int[] usbPidList = new int[20];
        // Passes an array of 20 product IDs for the call to fill for this application's vendor ID;
        // a positive result is treated as success.
        res = mTecIf.getUsbDeviceList(CommonFunction.getThisAppUSBPrinterVendorID(), usbPidList);

        int devCount = 0;

        if (res > 0) {
            for (int index = 0; index < usbPidList.length; index++) {
                // The list of IDs ends at the first zero entry.
                if (usbPidList[index] == 0) {
                    break;
                }

                // check if device already exists in the list
                boolean isFoundInList = false;

                for (int cnt = 0; cnt < usbPrinters.size(); cnt++) {

                    if (usbPrinters.get(cnt).usbPrinter != null && (usbPrinters.get(cnt).usbPrinter.pid == usbPidList[index])) {
                        isFoundInList = true;
                        break;
                    }
                }

                // Each ID gets a new PrinterInformation entry, with an empty string as the last
                // argument.
                PrinterInformation prtInfo = new PrinterInformation(mTecIf, CommonFunction.getThisAppUSBPrinterVendorID(), usbPidList[index], "");

                usbPrinters.add(prtInfo);
                devCount++;
            }
        }

        // Only the count is compared: going from one attached printer to two rebuilds the USB
        // entries, while an unchanged count leaves the list as it is.
        if (mUsbDevCount != devCount) {
            updatePrinterList(usbPrinters, PrinterInterface.USB);
            mUsbDevCount = devCount;
        }

        lockCommunicationMode(false);
    }

    /**
     * Replaces every entry of one interface with the given printers, then refreshes that
     * interface. It runs while the poller holds the lock, so the refresh thread it starts waits
     * until the poll releases it.
     */
    private void updatePrinterList(List<PrinterInformation> newPrinters, PrinterInterface interfacetype) {

        // remove current printers of this interface from list
        for (int cnt = 0; cnt < mPrinters.size(); cnt++) {
            // Stepping back after a removal keeps adjacent entries of the same interface from
            // being skipped.
            if (mPrinters.get(cnt).interfaceType == interfacetype) {
                PrinterInformation prtToDelete = mPrinters.get(cnt);
                mPrinters.remove(cnt);
                cnt--;
            }
        }

        // Only printers not already in the list are added; findPrinterIndex matches by interface
        // plus PID, port or address.
        for (int cnt = 0; cnt < newPrinters.size(); cnt++) {
            int index = findPrinterIndex(newPrinters.get(cnt));
            if (index == -1) {

                PrinterInformation newPrinter = newPrinters.get(cnt);
                // If the selected printer was among those just removed, the first new printer
                // becomes the selection.
                if (getSelectedPrinter() == null) {
                    newPrinter.isSelected = true;
                }

                mPrinters.add(newPrinters.get(cnt));
            }
        }

        // Refreshes just this interface on a new RefreshThread.
        refreshPrinterListInformation(interfacetype);
    }

    /**
     * Returns the first entry flagged as selected, or null when none is.
     */
    private PrinterInformation getSelectedPrinter() {

        PrinterInformation selectedPrinter = null;
        for (int index = 0; index < mPrinters.size(); index++) {
            if (mPrinters.get(index).isSelected) {
                selectedPrinter = mPrinters.get(index);
                break;
            }
        }

        return selectedPrinter;

    }

    /**
     * Rebuilds every row from mPrinters in list order, so row i always shows mPrinters[i]. Callers
     * run it on the event thread.
     */
    private void updatePrinterListTable() {

        // Silences tableChanged for the rebuild; without this, adding rows with a checked box
        // would be taken as user edits.
        mStopTableListener = true;

        DefaultTableModel model = (DefaultTableModel) jPrinterListTable.getModel();
        // The selection is saved before clearing the rows because clearing them removes it.
        int selectedIndex = jPrinterListTable.getSelectedRow();

        model.setRowCount(0);
        for (int index = 0; index < mPrinters.size(); index++) {

            PrinterInformation printer = mPrinters.get(index);

            model.addRow(new Object[]{printer.type.getValue(),
                printer.serialNumber,
                printer.interfaceType.getValue(),
                printer.getDetails(),
                printer.isSelected});
        }

        // The selection is restored by index only if that row still exists; with row 3 selected
        // and the list down to two rows, nothing is selected.
        if (selectedIndex != -1 && model.getRowCount() > selectedIndex) {
            jPrinterListTable.setRowSelectionInterval(selectedIndex, selectedIndex);
        }

        mStopTableListener = false;
    }

    /**
     * Starts a refresh of one interface on a new thread; the call does not wait for it.
     */
    private void refreshPrinterListInformation(PrinterInterface prtInterface) {
        RefreshThread th = new RefreshThread(prtInterface);
        th.start();
    }

    /**
     * Starts a refresh of every printer on a new thread.
     */
    private void refreshPrinterListInformation() {
        RefreshThread th = new RefreshThread();
        th.start();
    }

    /**
     * Finds an entry with the same interface and key: the PID for USB, the port for serial, the
     * address for Ethernet. Returns -1 when there is none.
     */
    private int findPrinterIndex(PrinterInformation printer) {
        for (int index = 0; index < mPrinters.size(); index++) {

            if (mPrinters.get(index).interfaceType == PrinterInterface.USB
                    && printer.interfaceType == PrinterInterface.USB
                    && (mPrinters.get(index).usbPrinter.pid == printer.usbPrinter.pid)) {
                return index;
            }

            if (mPrinters.get(index).interfaceType == PrinterInterface.SERIAL
                    && printer.interfaceType == PrinterInterface.SERIAL
                    && (mPrinters.get(index).serialPrinter.comport == printer.serialPrinter.comport)) {
                return index;
            }

            if (mPrinters.get(index).interfaceType == PrinterInterface.ETHERNET
                    && printer.interfaceType == PrinterInterface.ETHERNET
                    && (mPrinters.get(index).ethernetPrinter.ipAddress == printer.ethernetPrinter.ipAddress)) {
                return index;
            }

        }
        return -1;
    }

    /**
     * Reports whether the lock is taken, without waiting or taking it.
     */
    public boolean isBusy() {
        return mIsCommunicating;
    }

    /**
     * Sets or clears the lock with no check; used for release and by callers that already hold it.
     */
    private synchronized void lockCommunicationMode(boolean state) {
        mIsCommunicating = state;
    }

    /**
     * Checks and takes the lock in one synchronized step, so of two threads calling at once only
     * one gets true.
     */
    private synchronized boolean tryLockCommunicationMode() {
        if (mIsCommunicating) {
            return false;
        }
        mIsCommunicating = true;
        return true;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel14;
    private javax.swing.JPanel jMenuPanel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    /**
     * The table whose model rows mirror mPrinters; the panel listens to both its model and its
     * mouse events.
     */
    private javax.swing.JTable jPrinterListTable;
    private javax.swing.JProgressBar jProgressBar;
    private javax.swing.JLabel jProgressLabel;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
