/*
 * Swing panel that lets a user view, edit, read, apply, import and export the configuration
 * settings of a printer of a supported type. Settings live in three lists: defaults for the shown
 * type, a working list cloned from them that every tab panel is built with, and an updated list
 * gathered back from the tabs before applying or exporting. generateSettingTab builds one tab per
 * category found in the working list, and getUpdatedPrinterSettingsFromAllTabPanel reads those
 * same tabs back, so a build for the current list must come before any collection. Printer traffic
 * runs on three inner threads that lock the host list panel through lockCommunicationMode. The
 * mIsCommunicating flag they set makes button and menu actions return early and defers the
 * settings refresh in setSelectedPrinter until they finish.
 */
package com.drasavel.unifiedutility.gui.printerconfiguration;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFileBrowser;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.printerconfiguration.Limitation;
import com.drasavel.support.printerconfiguration.PrinterSetting;
import com.drasavel.support.printerconfiguration.SettingCategory;
import com.drasavel.unifiedutility.gui.printerlist.PrinterListPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * <h1>Printer configuration panel</h1>
 */
public class PrinterConfigurationPanel extends javax.swing.JPanel implements java.awt.event.ActionListener, java.awt.event.MouseListener,
    java.beans.PropertyChangeListener {

    /**
     * Host list panel; lockCommunicationMode locks and unlocks it around each printer exchange.
     */
    private PrinterListPanel mBaseWindow;
    /**
     * Helper that supplies defaults, supported types, translations, file import and export and
     * every printer command this panel sends; it also holds the latest error message shown in the
     * dialogs.
     */
    private Limitation mLimitation;
    /**
     * Selected printer, or null when none; the retrieve and set threads disconnect it after each
     * exchange.
     */
    private PrinterInformation mPrinter;
    private TECJLog mTecLog;
    /**
     * True from the moment a thread locks the panel until it unlocks; it is set only through
     * lockCommunicationMode.
     */
    private boolean mIsCommunicating;
    /**
     * Cleared whenever the printer, its type, its firmware or the chosen type changes;
     * setSelectedPrinter reloads and reads the printer's settings only while it is false, then
     * sets it.
     */
    private boolean mIsRefreshHasBeenPerformed = false;
    /**
     * Minor and major main firmware versions seen at the last refresh; setSelectedPrinter compares
     * them with the printer's current values, so a firmware change forces a new read even for the
     * same printer object.
     */
    private String mOldFWVersion = "";
    private String mOldMajorFWVersion = "";
    /**
     * Hover colour for the menu panel, and the background saved on entry so mouseExited can
     * restore it.
     */
    private java.awt.Color mMouseHoveringColor;
    private java.awt.Color mMouseLeavingColor;
    /**
     * Type whose settings the tabs show; it can differ from mPrinter.type when the printer is
     * unsupported or none is connected.
     */
    private PrinterType mCurrentPrinterType;
    /**
     * Working list that all tab panels edit, since each panel is built with this same list.
     */
    private ArrayList<PrinterSetting> mCurrentPrinterSettings;
    /**
     * Defaults for the shown type; the working list is filled with clones of these, so editing a
     * tab leaves them unchanged.
     */
    private ArrayList<PrinterSetting> mDefaultPrinterSettings;
    /**
     * Settings collected back from the tabs; rebuilt before each set or export and read by
     * SetSettingsThread for its whole run.
     */
    private ArrayList<PrinterSetting> mUpdatedPrinterSettings;

    /**
     * One panel per category, replaced on each generateSettingTab; a panel from an earlier build
     * stays here when its category is gone, but getUpdatedPrinterSettingsFromAllTabPanel reads
     * only those whose category is in the working list.
     */
    private SoftwareTabPanel mSoftwareTabPanel;
    private HardwareTabPanel mHardwareTabPanel;
    private EcoTabPanel mEcoTabPanel;
    private SerialTabPanel mSerialTabPanel;
    private EthernetTabPanel mEthernetTabPanel;
    private SlipTabPanel mSlipTabPanel;

    /**
     * Creates new form PrinterConfigurationPanel
     */
    public PrinterConfigurationPanel(PrinterListPanel baseWindow, PrinterInformation TecPrinter, TECJLog TecLog) {

        // Components must exist before the combo box, buttons and progress widgets below are
        // configured.
        initComponents();

        this.mBaseWindow = baseWindow;
        this.mPrinter = TecPrinter;
        this.mTecLog = TecLog;
        this.mIsRefreshHasBeenPerformed = false;

        // limitation class
        mLimitation = new Limitation(mTecLog);

        // get the printer if the printer is connected and supported
        if (mPrinter != null && mPrinter.type != PrinterType.UNKNOWN) {
            // For a connected known printer, the shown type is the printer's own type when
            // supported, otherwise DN_PN1200; the combo box is enabled only when the printer's
            // type is unsupported, so the user can pick a type by hand.
            this.mCurrentPrinterType = (mLimitation.isPrinterTypeSupported(mPrinter.type) == false) ? PrinterType.DN_PN1200
                : (mLimitation.isPrinterTypeSupported(mPrinter.type) == false) ? PrinterType.DN_PN1300 : mPrinter.type;
            jPrinterComboBox.setEnabled(mLimitation.isPrinterTypeSupported(mPrinter.type) == false);
        } else {
            // No printer, or an unrecognised one: show DN_PN1200 and let the user choose another
            // type.
            this.mCurrentPrinterType = PrinterType.DN_PN1200;
            jPrinterComboBox.setEnabled(true);
        }

        for (PrinterType prt : PrinterType.values()) {
            if (mLimitation.isPrinterTypeSupported(prt) == false) {
            }
        }
        // The combo box shows the type chosen above; mCurrentPrinterType is assigned first, so the
        // item listener compares the selection against the new type.
        jPrinterComboBox.setSelectedItem(mCurrentPrinterType.getValue());

        // Clicks on the menu panel open the popup built in mouseClicked; entering and leaving it
        // change its background.
        jMenuPanel.addMouseListener(this);

        // Hover colour applied in mouseEntered; mMouseLeavingColor stays null until the first
        // entry.
        mMouseHoveringColor = new java.awt.Color(204, 204, 255);

        // add action listener
        jSetButton.addActionListener(this);
        // Set, Get, Reset and test print all route to actionPerformed, which ignores clicks while
        // a thread is communicating.
        jGetButton.addActionListener(this);
        jResetButton.addActionListener(this);
        jPrintTestReceiptButton.addActionListener(this);
        // Hidden until the tab at index 2 is selected; see tabSelectionChangeListener.
        jPrintTestReceiptButton.setVisible(false);

        // Progress widgets are shown only while a thread runs.
        jProgressLabel.setVisible(false);
        jProgressBar.setVisible(false);

        // Defaults for the shown type come from Limitation; the working list below is built from
        // clones of them.
        mDefaultPrinterSettings = mLimitation.retrieveDefaultPrinterSettings(mCurrentPrinterType, false);

        this.mCurrentPrinterSettings = new ArrayList<PrinterSetting>();
        // Cloning keeps tab edits off the default list, so the defaults stay intact for later
        // rebuilds.
        for (int i = 0; i < mDefaultPrinterSettings.size(); i++) {
            mCurrentPrinterSettings.add((PrinterSetting) mDefaultPrinterSettings.get(i).clone());
        }

        // Builds the tabs from the working list; this must come before any call that reads the tab
        // panel fields.
        generateSettingTab();

        // The panel listens to its own property changes, so propertyChange can notice the first
        // change seen while it is showing.
        this.addPropertyChangeListener(this);

        // Installed after the first build, so only later tab changes, including those from
        // rebuilds, toggle the test receipt button.
        tabSelectionChangeListener();
    }

    /**
     * Called with the printer chosen in the list: it works out whether the shown settings are
     * stale, brings the type and combo box in line and, unless a thread is busy, reloads defaults
     * and starts a background read when they are stale. Example: the same printer object after a
     * firmware update takes the second branch, clears the refresh flag, and a new read starts
     * below.
     */
    public void setSelectedPrinter(PrinterInformation TecPrinter) {
        // A different, known printer: adopt it, and mark the settings stale only when its type
        // differs from the shown type.
        if (mPrinter != TecPrinter && TecPrinter != null && TecPrinter.type != PrinterType.UNKNOWN) {
            mPrinter = TecPrinter;
            if (mCurrentPrinterType != mPrinter.type) {
                this.mIsRefreshHasBeenPerformed = false;
            }
        } else if (mPrinter != null && (!mOldFWVersion.equals(mPrinter.MinorMainFwVersion) || !mOldMajorFWVersion.equals(mPrinter.MajorMainFwVersion))) {
            this.mIsRefreshHasBeenPerformed = false;
        } else {
            // Otherwise adopt the argument as it is, which may be null or an unknown printer, so
            // the checks below see no usable printer.
            mPrinter = TecPrinter;
        }

        // if the printer is connected and supported
        if (mPrinter != null && mPrinter.type != PrinterType.UNKNOWN) {
            // Same choice of shown type and combo box state as in the constructor.
            this.mCurrentPrinterType = (mLimitation.isPrinterTypeSupported(mPrinter.type) == false) ? PrinterType.DN_PN1200
                : (mLimitation.isPrinterTypeSupported(mPrinter.type) == false) ? PrinterType.DN_PN1300 : mPrinter.type;
            jPrinterComboBox.setEnabled(mLimitation.isPrinterTypeSupported(mCurrentPrinterType) == false);
            // mCurrentPrinterType already holds the new type, so the item listener finds the
            // selection matching it and loads nothing; clearing the flag makes the block below
            // reload defaults and read the printer.
            if (mCurrentPrinterType.getValue() != jPrinterComboBox.getSelectedItem()) {
                jPrinterComboBox.setSelectedItem(mCurrentPrinterType.getValue());
                this.mIsRefreshHasBeenPerformed = false;
            }
            // Whatever was set above, a connected known printer always leaves the combo box
            // disabled, so its type cannot be changed by hand.
            jPrinterComboBox.setEnabled(false);
        } else {
            // Without a usable printer, a shown type of DN_PN1200 or DN_PN1300 is kept and any
            // other falls back to DN_PN1200.
            if (mCurrentPrinterType != PrinterType.DN_PN1200 && mCurrentPrinterType != PrinterType.DN_PN1300) {
                this.mCurrentPrinterType = PrinterType.DN_PN1200;
            }
            jPrinterComboBox.setEnabled(true);
        }

        // While a thread runs, the refresh is skipped and the flag keeps its value, so a later
        // call performs it.
        if (mIsCommunicating) {
            return;
        }

        // not refreshed yet: reload the default settings and retrieve the printer's settings
        if (mIsRefreshHasBeenPerformed == false && mPrinter != null && mPrinter.type != PrinterType.UNKNOWN) {
            this.mCurrentPrinterSettings = new ArrayList<PrinterSetting>();
            this.mDefaultPrinterSettings = mLimitation.retrieveDefaultPrinterSettings(mPrinter.type, false);
            for (int i = 0; i < mDefaultPrinterSettings.size(); i++) {
                mCurrentPrinterSettings.add((PrinterSetting) mDefaultPrinterSettings.get(i).clone());
            }
            // Set before the read starts, so a failed read is not retried until the printer, its
            // firmware or the chosen type changes.
            this.mIsRefreshHasBeenPerformed = true;
            mOldFWVersion = mPrinter.MinorMainFwVersion;
            mOldMajorFWVersion = mPrinter.MajorMainFwVersion;
            generateSettingTab();
            // false suppresses the dialogs for a missing or unknown printer; the thread still
            // reports communication errors.
            retrievePrinterSettings(false);
        }
    }

    /**
     * Replaces only this panel's log reference; mLimitation keeps the log object it was
     * constructed with.
     */
    public void setLogging(TECJLog TecLog) {
        mTecLog = TecLog;
    }

    /**
     * Collects the current tab values and writes them, tagged with the shown type's value, to an
     * XML file the user chooses; a non-zero result from Limitation is reported with its latest
     * error message.
     */
    public void exportToXmlFile() {

        // Collects the tab values first; a cancelled dialog leaves them collected but unused.
        getUpdatedPrinterSettingsFromAllTabPanel();

        // try to convert the printer configuration settings to a xml file
        CommonFileBrowser saveFile = new CommonFileBrowser(CommonFunction.XML_CONFIG_FILE_NAME);
        saveFile.setDialogTitle("Select save file");

        javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileNameExtensionFilter("XML file", "xml");
        saveFile.addChoosableFileFilter(filter);
        saveFile.setFileFilter(filter);
        // Only .xml files are offered, with no all-files choice.
        saveFile.setAcceptAllFileFilterUsed(false);

        int returnVal = saveFile.showSaveDialog(this);
        // Cancelling the dialog ends the method without any message.
        if (returnVal == JFileChooser.APPROVE_OPTION) {

            File file = saveFile.getSelectedFile();

            // export as xml file
            if (mLimitation.exportSettingXMLFile(file.getPath(), mCurrentPrinterType.getValue(), this.mUpdatedPrinterSettings,
                SettingCategory.ALL) != 0) {
                // Zero from the export means success; any other value shows Limitation's message
                // and skips the success dialog.
                javax.swing.JOptionPane.showMessageDialog(this, mLimitation.getLatestErrorMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }

            javax.swing.JOptionPane.showMessageDialog(this, "Export completed successfully", "Success", javax.swing.JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Turns the current tab values into the command bytes that set every category, and writes them
     * unchanged to a .bin file the user names.
     */
    public void exportToBinaryFile() {

        getUpdatedPrinterSettingsFromAllTabPanel();

        // try to convert the printer configuration settings to a binary file
        CommonFileBrowser saveFile = new CommonFileBrowser(CommonFunction.XML_CONFIG_FILE_NAME);
        saveFile.setDialogTitle("Select save file");
        // Unlike the XML export, the all-files filter stays available, so the extension is checked
        // below before writing.
        javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileNameExtensionFilter("Binary file", "bin");
        saveFile.addChoosableFileFilter(filter);
        saveFile.setFileFilter(filter);
        int returnVal = saveFile.showSaveDialog(this);
        if (returnVal == JFileChooser.APPROVE_OPTION) {

            File file = saveFile.getSelectedFile();

            // get command
            byte[] ret = mLimitation.retrieveSendCommandBytes(this.mUpdatedPrinterSettings, SettingCategory.ALL);

            // A null from Limitation means no command data could be built; nothing is written.
            if (ret == null) {
                javax.swing.JOptionPane.showMessageDialog(this, "Failed to create command data", "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }

            // A path not ending in .bin, ignoring case, gets the extension appended: settings
            // becomes settings.bin, while backup.BIN is kept as it is.
            OutputStream writer = null;
            try {
                // export as binary file
                if (!file.getPath().substring(file.getPath().length() - 4, file.getPath().length()).equalsIgnoreCase(".bin")) {
                    writer = new FileOutputStream(file.getPath() + ".bin");
                } else {
                    writer = new FileOutputStream(file.getPath());
                }
                // The whole command array is written in one call; an IOException from opening or
                // writing shows its message and no success dialog.
                writer.write(ret);
                writer.close();
            } catch (IOException ex) {
                javax.swing.JOptionPane.showMessageDialog(this, "Failed to export data : " + ex.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }

            javax.swing.JOptionPane.showMessageDialog(this, "Export completed successfully", "Success", javax.swing.JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Loads settings from an XML file the user chooses: the working list is reset to clones of the
     * defaults for the file's printer type, the imported values are merged over it and the tabs
     * are rebuilt to show them.
     */
    public void importPrinterSettings() {

        // try to import the printer settings (xml file)
        CommonFileBrowser openFile = new CommonFileBrowser(CommonFunction.XML_CONFIG_FILE_NAME);
        openFile.setDialogTitle("Select file");
        javax.swing.filechooser.FileFilter filter = new javax.swing.filechooser.FileNameExtensionFilter("XML file", "xml");
        openFile.addChoosableFileFilter(filter);
        openFile.setFileFilter(filter);
        // Only .xml files are accepted.
        openFile.setAcceptAllFileFilterUsed(false);
        int returnVal = openFile.showOpenDialog(this);

        // update the tab panel with the new setting
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = openFile.getSelectedFile();

            // if the printer model is not the same, then need to regenerate the new panel
            if (mCurrentPrinterType != mLimitation.getPrinterTypeFromXmlFile(file.getPath(), true)) {

                // With a printer selected, a file for another type is refused; without one, the
                // panel adopts the file's type.
                if (mPrinter != null) {
                    javax.swing.JOptionPane.showMessageDialog(this, "Printer model is mismatch.\n", "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                    return;
                } else {
                    mCurrentPrinterType = mLimitation.getPrinterTypeFromXmlFile(file.getPath(), true);
                }

                // Fresh defaults for the new type, cloned into a new working list.
                this.mDefaultPrinterSettings = mLimitation.retrieveDefaultPrinterSettings(mCurrentPrinterType, false);
                this.mCurrentPrinterSettings = new ArrayList<PrinterSetting>();
                for (int i = 0; i < mDefaultPrinterSettings.size(); i++) {
                    mCurrentPrinterSettings.add((PrinterSetting) mDefaultPrinterSettings.get(i).clone());
                }

                // Reached only with no printer selected, so the combo box ends enabled;
                // mCurrentPrinterType is set before the selection, so the item listener finds them
                // matching.
                jPrinterComboBox.setEnabled(mLimitation.isPrinterTypeSupported(mCurrentPrinterType) == false);
                jPrinterComboBox.setSelectedItem(mCurrentPrinterType.getValue());
                jPrinterComboBox.setEnabled(true);

                generateSettingTab();
            } else {

                // Same type: the working list is still rebuilt from fresh default clones before
                // the merge.
                mCurrentPrinterType = mLimitation.getPrinterTypeFromXmlFile(file.getPath(), true);

                this.mDefaultPrinterSettings = mLimitation.retrieveDefaultPrinterSettings(mCurrentPrinterType, false);
                this.mCurrentPrinterSettings = new ArrayList<PrinterSetting>();
                for (int i = 0; i < mDefaultPrinterSettings.size(); i++) {
                    mCurrentPrinterSettings.add((PrinterSetting) mDefaultPrinterSettings.get(i).clone());
                }

                generateSettingTab();
            }

            // Read only after the tabs are rebuilt; a null result reports Limitation's message and
            // leaves the tabs showing defaults.
            ArrayList<PrinterSetting> ImportedPrinterSettings = mLimitation.importPrinterSettings(file.getPath(), SettingCategory.ALL);
            if (ImportedPrinterSettings == null) {
                javax.swing.JOptionPane.showMessageDialog(this, "Import error.\n" + mLimitation.getLatestErrorMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Copies the imported values into the working list, then rebuilds the tabs so they
            // show them.
            mLimitation.updatePrinterSettingsValue(this.mCurrentPrinterSettings, ImportedPrinterSettings);
            generateSettingTab();

            // This success dialog has no parent component, unlike the error dialogs above.
            javax.swing.JOptionPane.showMessageDialog(null, "Import has been performed successfully\n", "Success",
                javax.swing.JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Resets every category of the working list in place through Limitation and rebuilds the tabs;
     * nothing is sent to the printer.
     */
    public void setSettingsToDefault() {
        mLimitation.setSettingsToDefaultValue(mCurrentPrinterSettings, SettingCategory.ALL);
        generateSettingTab();
    }

    /**
     * Rebuilds all tabs from the working list: one new panel per category found, in the fixed
     * order Software, Hardware, Eco, RS232C, Ethernet, Slip, each given the same list, type and
     * printer. Example: a list holding only Software and RS232C settings yields two tabs, Software
     * at index 0 and Serial at index 1.
     */
    private void generateSettingTab() {
        // Remembered so the user stays on the same tab index after the rebuild.
        int tabIndex = jTabbedPane.getSelectedIndex();

        // Old panels leave the pane; the panel fields keep pointing to them until replaced below.
        jTabbedPane.removeAll();

        // Each loop stops at the first matching setting, so a category gets one tab however many
        // settings it holds.
        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("Software")) {
                mSoftwareTabPanel = new SoftwareTabPanel(mCurrentPrinterType, mLimitation, mCurrentPrinterSettings, mPrinter);
                jTabbedPane.addTab("Software", mSoftwareTabPanel);
                break;
            }
        }

        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("Hardware")) {
                mHardwareTabPanel = new HardwareTabPanel(mCurrentPrinterType, mLimitation, mCurrentPrinterSettings, mPrinter);
                jTabbedPane.addTab("Hardware", mHardwareTabPanel);
                break;
            }
        }

        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("Eco")) {
                mEcoTabPanel = new EcoTabPanel(mCurrentPrinterType, mLimitation, mCurrentPrinterSettings, mPrinter);
                jTabbedPane.addTab("Eco Function", mEcoTabPanel);
                break;
            }
        }

        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("RS232C")) {
                mSerialTabPanel = new SerialTabPanel(mCurrentPrinterType, mLimitation, mCurrentPrinterSettings, mPrinter);
                jTabbedPane.addTab("Serial", mSerialTabPanel);
                break;
            }
        }

        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("Ethernet")) {
                mEthernetTabPanel = new EthernetTabPanel(mCurrentPrinterType, mLimitation, mCurrentPrinterSettings, mPrinter);
                jTabbedPane.addTab("Ethernet", mEthernetTabPanel);
                break;
            }
        }

        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("Slip")) {
                mSlipTabPanel = new SlipTabPanel(mCurrentPrinterType, mLimitation, mCurrentPrinterSettings, mPrinter);
                jTabbedPane.addTab("Slip Station", mSlipTabPanel);
                break;
            }
        }

        // The old index is restored only if the new tab count is large enough; otherwise the first
        // tab, selected when it was added, stays selected. Example: index 4 with only 3 tabs
        // leaves tab 0 selected.
        if (tabIndex != -1 && jTabbedPane.getTabCount() > tabIndex) {
            jTabbedPane.setSelectedIndex(tabIndex);
        }

        // Revalidate and repaint so the replaced panels are laid out and shown at once.
        jTabbedPane.revalidate();
        jTabbedPane.repaint();
    }

    /**
     * Collects the tab values, checks that a known printer is selected, then hands the work to
     * SetSettingsThread, which reads mUpdatedPrinterSettings.
     */
    private void setPrinterSettings() {

        // get all updated printer settings from tab panel
        getUpdatedPrinterSettingsFromAllTabPanel();

        // if still null return
        if (mUpdatedPrinterSettings == null) {
            return;
        }

        // Checked after collecting, so even a refused set leaves mUpdatedPrinterSettings filled.
        if (mPrinter == null) {
            javax.swing.JOptionPane.showMessageDialog(this, "There is no selected printer", "Information", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        } else if (mPrinter.type == PrinterType.UNKNOWN) {
            javax.swing.JOptionPane.showMessageDialog(this, "Cannot recognize printer", "Information", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            return;
        }

        // start communication thread
        SetSettingsThread thread = new SetSettingsThread();
        // The thread runs apart from the event thread; this method returns at once.
        thread.start();
    }

    /**
     * Starts RetrieveSettingsThread for the selected printer; showErrorMessage governs only the
     * dialogs for a missing or unknown printer, which the Get button shows and setSelectedPrinter
     * suppresses.
     */
    private void retrievePrinterSettings(boolean showErrorMessage) {

        if (mPrinter == null) {
            if (showErrorMessage) {
                javax.swing.JOptionPane.showMessageDialog(this, "There is no selected printer", "Information", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            }
            return;
        } else if (mPrinter.type == PrinterType.UNKNOWN) {
            if (showErrorMessage) {
                javax.swing.JOptionPane.showMessageDialog(this, "Cannot recognize printer", "Information", javax.swing.JOptionPane.INFORMATION_MESSAGE);
            }
            return;
        }

        // start communication thread
        RetrieveSettingsThread thread = new RetrieveSettingsThread();
        thread.start();
    }

    /**
     * Builds a new mUpdatedPrinterSettings by appending each present category's tab values in the
     * order generateSettingTab creates the tabs, relying on that method having built panels for
     * the current working list. Example: with Hardware and Ethernet present, the Hardware values
     * come first, followed by the Ethernet values.
     */
    private void getUpdatedPrinterSettingsFromAllTabPanel() {
        // A fresh list each time, so values from an earlier collection are never mixed in.
        mUpdatedPrinterSettings = new ArrayList<PrinterSetting>();

        // The category tests mirror generateSettingTab; the two must change together, or a panel
        // field would be read for a category whose tab was not built from this list.
        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("Software")) {
                mUpdatedPrinterSettings.addAll(mSoftwareTabPanel.getUpdatedPrinterSetting());
                break;
            }
        }

        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("Hardware")) {
                mUpdatedPrinterSettings.addAll(mHardwareTabPanel.getUpdatedPrinterSetting());
                break;
            }
        }

        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("Eco")) {
                mUpdatedPrinterSettings.addAll(mEcoTabPanel.getUpdatedPrinterSetting());
                break;
            }
        }

        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("RS232C")) {
                mUpdatedPrinterSettings.addAll(mSerialTabPanel.getUpdatedPrinterSetting());
                break;
            }
        }

        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("Ethernet")) {
                mUpdatedPrinterSettings.addAll(mEthernetTabPanel.getUpdatedPrinterSetting());
                break;
            }
        }

        for (int i = 0; i < mCurrentPrinterSettings.size(); i++) {
            if (mCurrentPrinterSettings.get(i).category.equals("Slip")) {
                mUpdatedPrinterSettings.addAll(mSlipTabPanel.getUpdatedPrinterSetting());
                break;
            }
        }
    }

    /**
     * Shows the test receipt button only while the tab at index 2 is selected; which category that
     * is depends on the tabs present, e.g. Eco when Software, Hardware and Eco all exist, or
     * Serial when Eco is missing.
     */
    private void tabSelectionChangeListener() {

        jTabbedPane.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent e) {
                // the test receipt button is only shown on the third tab
                if (jTabbedPane.getSelectedIndex() == 2) {
                    jPrintTestReceiptButton.setVisible(true);
                } else {
                    jPrintTestReceiptButton.setVisible(false);
                }
            }
        });
    }

    /**
     * Lets the host ask whether a thread is still talking to the printer.
     */
    public boolean isBusy() {
        return mIsCommunicating;
    }

    /**
     * Locks or unlocks the host panel, sets the busy flag and hides the button row while locked;
     * each thread calls it with true first and with false on every way out.
     */
    private void lockCommunicationMode(boolean isLock) {
        // lock base panel while communicating
        mBaseWindow.lockBasePanel(isLock);
        // Set right after the host is locked, so actionPerformed, mouseClicked and
        // setSelectedPrinter see the busy state from then on.
        mIsCommunicating = isLock;
        jAllButtonPanel.setVisible(!isLock);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Every widget is created before any layout or listener refers to it.
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jMenuPanel = new javax.swing.JPanel();
        jLabel14 = new javax.swing.JLabel();
        jLabel1 = new javax.swing.JLabel();
        jPrinterComboBox = new javax.swing.JComboBox<String>();
        jPanel4 = new javax.swing.JPanel();
        jTabbedPane = new javax.swing.JTabbedPane();
        jPanel5 = new javax.swing.JPanel();
        jProgressBar = new javax.swing.JProgressBar();
        jProgressLabel = new javax.swing.JLabel();
        jAllButtonPanel = new javax.swing.JPanel();
        jSetButton = new javax.swing.JButton();
        jGetButton = new javax.swing.JButton();
        jResetButton = new javax.swing.JButton();
        jPrintTestReceiptButton = new javax.swing.JButton();

        // The menu panel acts as a button through its raised border and the mouse listener added
        // in the constructor.
        jMenuPanel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.RAISED));
        jMenuPanel.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));

        jLabel14.setFont(new java.awt.Font("Tahoma", 1, 13)); // NOI18N
        // The icon is loaded straight from the classpath root, unlike the popup icons, which go
        // through createImageIcon and its null check.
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

        jLabel1.setText("Printer :");

        // Only these two entries exist; jPrinterComboBoxItemStateChanged changes the type only for
        // a selection equal to the value of DN_PN1300 or DN_PN1200.
        jPrinterComboBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "P1200", "P1300" }));
        // Fires on every selection change, including those made in code by the constructor,
        // setSelectedPrinter and importPrinterSettings.
        jPrinterComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jPrinterComboBoxItemStateChanged(evt);
            }
        });
        // Forwards to a handler with an empty body.
        jPrinterComboBox.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jPrinterComboBoxMouseEntered(evt);
            }
        });

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        // Header row: menu panel at the left, then a stretchable gap, then the printer label and a
        // combo box 271 pixels wide.
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jMenuPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 210, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addGap(18, 18, 18)
                    .addComponent(jPrinterComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, 271, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel2Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jMenuPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel1)
                            .addComponent(jPrinterComboBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap())
        );

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jTabbedPane)
                    .addContainerGap())
        );
        // The tab pane takes all spare height, starting from 228.
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel4Layout.createSequentialGroup()
                    .addComponent(jTabbedPane, javax.swing.GroupLayout.DEFAULT_SIZE, 228, Short.MAX_VALUE)
                    .addGap(0, 0, 0))
        );

        // Placeholder text; the threads replace it before showing the label.
        jProgressLabel.setText("jLabel2");

        javax.swing.GroupLayout jPanel5Layout = new javax.swing.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        // Progress bar above its label, both hidden until a thread runs.
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(jProgressBar, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(jPanel5Layout.createSequentialGroup()
                            .addComponent(jProgressLabel)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel5Layout.createSequentialGroup()
                    .addGap(5, 5, 5)
                    .addComponent(jProgressBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jProgressLabel)
                    .addContainerGap())
        );

        jSetButton.setText("Set Settings");
        // This listener calls an empty handler; the constructor also adds the panel itself, and
        // its actionPerformed does the work.
        jSetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jSetButtonActionPerformed(evt);
            }
        });

        jGetButton.setText("Get Settings");
        // As with Set, the handler reached here is empty; actionPerformed starts the read.
        jGetButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jGetButtonActionPerformed(evt);
            }
        });

        // Reset and test print get only the listener added in the constructor.
        jResetButton.setText("Set UI to Default");

        jPrintTestReceiptButton.setText("Print Test Receipt");

        javax.swing.GroupLayout jAllButtonPanelLayout = new javax.swing.GroupLayout(jAllButtonPanel);
        jAllButtonPanel.setLayout(jAllButtonPanelLayout);
        // Set, Get and test print are grouped at the left, with Reset pushed to the right edge.
        jAllButtonPanelLayout.setHorizontalGroup(
            jAllButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jAllButtonPanelLayout.createSequentialGroup()
                    .addComponent(jSetButton)
                    .addGap(18, 18, 18)
                    .addComponent(jGetButton)
                    .addGap(18, 18, 18)
                    .addComponent(jPrintTestReceiptButton)
                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jResetButton))

        );
        jAllButtonPanelLayout.setVerticalGroup(
            jAllButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jAllButtonPanelLayout.createSequentialGroup()
                    .addGroup(jAllButtonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jSetButton)
                        .addComponent(jGetButton)
                        .addComponent(jResetButton)
                        .addComponent(jPrintTestReceiptButton))
                    .addGap(0, 2, Short.MAX_VALUE))
        );

        // The whole form runs top to bottom: header, tabs, button row and progress area; only the
        // tabs grow vertically.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel5, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(jPanel1Layout.createSequentialGroup().addContainerGap()
                .addComponent(jAllButtonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup().addComponent(jPanel2, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jAllButtonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)));

        // The outer layout fills this panel with jPanel1 in both directions.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Empty; Get clicks are handled in actionPerformed.
     */
    private void jGetButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jGetButtonActionPerformed
    }// GEN-LAST:event_jGetButtonActionPerformed

    /**
     * Empty; Set clicks are handled in actionPerformed.
     */
    private void jSetButtonActionPerformed(ActionEvent evt) {// GEN-FIRST:event_jSetButtonActionPerformed
    }// GEN-LAST:event_jSetButtonActionPerformed

    /**
     * Empty; hovering over the combo box does nothing.
     */
    private void jPrinterComboBoxMouseEntered(MouseEvent evt) {// GEN-FIRST:event_jPrinterComboBoxMouseEntered
    }// GEN-LAST:event_jPrinterComboBoxMouseEntered

    /**
     * When the selection differs from the shown type, switches to the selected type, replaces the
     * working list with clones of its defaults, rebuilds the tabs and marks the shown settings
     * stale. One change fires a deselect and a select event; whichever runs first does the reload,
     * and the other finds the type already matching.
     */
    private void jPrinterComboBoxItemStateChanged(ItemEvent evt) {// GEN-FIRST:event_jPrinterComboBoxItemStateChanged

        // a different printer type was selected: load the default settings of that type
        if (jPrinterComboBox.getSelectedItem() != null && mCurrentPrinterType.getValue() != jPrinterComboBox.getSelectedItem()) {

            // Only these two values change the type; any other selection keeps the old type and
            // rebuilds the working list from the defaults already held.
            if (jPrinterComboBox.getSelectedItem() == PrinterType.DN_PN1300.getValue()) {
                mDefaultPrinterSettings = mLimitation.retrieveDefaultPrinterSettings(PrinterType.DN_PN1300, false);
                mCurrentPrinterType = PrinterType.DN_PN1300;
            } else if (jPrinterComboBox.getSelectedItem() == PrinterType.DN_PN1200.getValue()) {
                mDefaultPrinterSettings = mLimitation.retrieveDefaultPrinterSettings(PrinterType.DN_PN1200, false);
                mCurrentPrinterType = PrinterType.DN_PN1200;
            }

            // and also generate the tab based on the selection
            this.mCurrentPrinterSettings = new ArrayList<PrinterSetting>();
            for (int i = 0; i < mDefaultPrinterSettings.size(); i++) {
                mCurrentPrinterSettings.add((PrinterSetting) mDefaultPrinterSettings.get(i).clone());
            }
            generateSettingTab();

            // Cleared after the rebuild, so the next setSelectedPrinter call reads the printer
            // again for the new type.
            mIsRefreshHasBeenPerformed = false;
        }

    }// GEN-LAST:event_jPrinterComboBoxItemStateChanged

    /**
     * Loads an icon from a classpath path; a missing resource is reported on standard error and
     * yields null, which JMenuItem accepts as no icon.
     */
    protected ImageIcon createImageIcon(String path, String description) {
        java.net.URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * Single dispatcher for the buttons and the popup menu items, ignored while a thread
     * communicates. Buttons are matched by identity and menu items by their text, ignoring case,
     * so changing a menu label means changing the matching string here.
     */
    @Override
    public void actionPerformed(java.awt.event.ActionEvent e) {

        // if communicating do nothing
        if (mIsCommunicating) {
            return;
        }

        if (e.getSource() instanceof JButton) {

            JButton tempButton = (JButton) e.getSource();

            // Set, Get and test print run on background threads; Reset runs here on the event
            // thread.
            if (tempButton == jSetButton) {
                setPrinterSettings();
            }

            if (tempButton == jGetButton) {
                retrievePrinterSettings(true);
            }

            if (tempButton == jResetButton) {
                setSettingsToDefault();
            }

            // No printer check here; PrintDataThread checks the printer itself after locking.
            if (tempButton == jPrintTestReceiptButton) {

                // start communication thread
                PrintDataThread thread = new PrintDataThread();
                thread.start();
            }
        }

        // Matched by label text, ignoring case; the popup items built in mouseClicked carry these
        // labels.
        if (e.getSource() instanceof JMenuItem) {
            JMenuItem tempItem = (JMenuItem) e.getSource();
            if (tempItem.getText().equalsIgnoreCase("Export to XML File")) {
                exportToXmlFile();
            }
            if (tempItem.getText().equalsIgnoreCase("Export Set Settings Command to Binary File")) {
                exportToBinaryFile();
            }
            if (tempItem.getText().equalsIgnoreCase("Import XML File")) {
                importPrinterSettings();
            }
        }
    }

    /**
     * Builds a fresh popup on each click on the menu panel, with XML export and import items that
     * call back into actionPerformed, and shows it at the click point.
     */
    @Override
    public void mouseClicked(java.awt.event.MouseEvent e) {
        // if communicating do nothing
        if (mIsCommunicating) {
            return;
        }

        // A new menu per click, so it always starts empty.
        JPopupMenu popUpMenu = new JPopupMenu();
        popUpMenu.removeAll();

        // export settings
        JMenuItem menuItem = new JMenuItem("Export to XML File", createImageIcon("/Pictures/Export_24.png", ""));
        // Each item has a fixed mnemonic and accessible description, and this panel as its
        // listener.
        menuItem.setMnemonic(KeyEvent.VK_G);
        menuItem.getAccessibleContext().setAccessibleDescription("Get");
        menuItem.addActionListener(this);
        popUpMenu.add(menuItem);

        menuItem = new JMenuItem("Import XML File", createImageIcon("/Pictures/Import_24.png", ""));
        menuItem.setMnemonic(KeyEvent.VK_I);
        menuItem.getAccessibleContext().setAccessibleDescription("Get");
        menuItem.addActionListener(this);
        popUpMenu.add(menuItem);

        popUpMenu.addSeparator();

        // Shown relative to the clicked component at the click coordinates.
        popUpMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    public void mousePressed(java.awt.event.MouseEvent e) {
    }

    @Override
    public void mouseReleased(java.awt.event.MouseEvent e) {
    }

    /**
     * Saves the panel's current background before applying the hover colour, so mouseExited can
     * put it back.
     */
    @Override
    public void mouseEntered(java.awt.event.MouseEvent e) {
        if (e.getSource() instanceof JPanel) {
            mMouseLeavingColor = ((JPanel) e.getSource()).getBackground();
            ((JPanel) e.getSource()).setBackground(mMouseHoveringColor);
        }
    }

    @Override
    public void mouseExited(java.awt.event.MouseEvent e) {
        // Nothing to restore before the first entry.
        if (mMouseLeavingColor == null) {
            return;
        }

        // change to original color when mouse leaves
        if (e.getSource() instanceof JPanel) {
            ((JPanel) e.getSource()).setBackground(mMouseLeavingColor);
        }
    }

    /**
     * True until the first property change that arrives while the panel is showing.
     */
    private boolean mInitialization = true;

    /**
     * Clears mInitialization on the first property change received while the panel is on screen;
     * later events leave it false.
     */
    @Override
    public void propertyChange(java.beans.PropertyChangeEvent evt) {

        if (isShowing() && mInitialization) {
            // just for the first time
            mInitialization = false;

        }
    }

    /**
     * Reads every setting of the working list from the printer into clones, then merges the
     * results back and queues a tab rebuild on the event thread; on failure it shows a dialog,
     * disconnects and unlocks without touching the working list.
     */
    class RetrieveSettingsThread extends Thread {

        public RetrieveSettingsThread() {
        }

        public void run() {

            // Kept outside the try so the catch block can name the setting that was being read.
            int step = 0;
            // Fixed before the loop, which runs settingCount + 1 times, the last pass with step
            // equal to the count.
            int settingCount = mCurrentPrinterSettings.size();
            try {

                // lock panel until finish the communication
                lockCommunicationMode(true);

                jProgressBar.setVisible(true);
                jProgressBar.setValue(5);
                jProgressLabel.setVisible(true);
                jProgressBar.setMaximum(100);
                jProgressLabel.setText("Start communication...");

                // copies that receive the retrieved values
                ArrayList<PrinterSetting> CheckPrinterSettings = new ArrayList<PrinterSetting>();
                // Values are read into clones, so a failed read leaves the working list and the
                // tabs as they were.
                for (PrinterSetting mPrinterSetting : mCurrentPrinterSettings) {
                    CheckPrinterSettings.add((PrinterSetting) mPrinterSetting.clone());
                }

                // Retrieve printer setting
                for (step = 0; step <= settingCount; step++) {

                    // Maps progress onto 5 to 100: with 20 settings, step 0 gives 5, step 10 gives
                    // 52 and step 20 gives 100. With no settings the division gives NaN, which
                    // casts to 0, so the bar shows 5.
                    int percentage = (int) (((double) step / (double) settingCount) * 95) + 5;

                    // retrieve printer setting value one by one
                    if (step == settingCount) {
                        jProgressLabel.setText("Updating settings....");
                        jProgressBar.setValue(percentage);
                    } else {

                        jProgressLabel.setText("Retrieving settings " + percentage + "% [" + mLimitation.getTranslation(mCurrentPrinterSettings.get(step).name)
                            + "]");
                        jProgressBar.setValue(percentage);
                    }
                    // A non-zero result means failure; the message names the setting only for a
                    // middle step, while the first and final steps get a general message.
                    if (mLimitation.retrieveConfigurationCommand(mPrinter, CheckPrinterSettings, step) != 0) {
                        if (step > 0 && step < settingCount) {
                            javax.swing.JOptionPane.showMessageDialog(null, "Failed during retrieving "
                                + mLimitation.getTranslation(mCurrentPrinterSettings.get(step).name) + " setting\n" + mLimitation.getLatestErrorMessage(),
                                "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                        } else {
                            javax.swing.JOptionPane.showMessageDialog(null, "Failed to retrieve printer settings.\n" + mLimitation.getLatestErrorMessage(),
                                "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                        }
                        // The printer is disconnected before the panel is unlocked and another
                        // exchange can begin.
                        mPrinter.disconnect();

                        // unlock panel
                        jProgressBar.setVisible(false);
                        jProgressLabel.setVisible(false);
                        lockCommunicationMode(false);

                        return;
                    }
                }

                // update result
                mLimitation.updatePrinterSettingsValue(mCurrentPrinterSettings, CheckPrinterSettings);
                // The rebuild is queued on the event thread, so it may run after the panel is
                // unlocked below.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        generateSettingTab();
                    }
                });

                // disconnect
                mPrinter.disconnect();

                // unlock panel
                jProgressBar.setVisible(false);
                jProgressLabel.setVisible(false);
                lockCommunicationMode(false);

            } catch (Exception ex) {

                // Uses the step reached when the exception was thrown; for the first or final step
                // it shows the exception's own message instead of Limitation's.
                if (step > 0 && step < settingCount) {
                    javax.swing.JOptionPane.showMessageDialog(null, "Failed during retrieving "
                        + mLimitation.getTranslation(mCurrentPrinterSettings.get(step).name) + " setting\n" + mLimitation.getLatestErrorMessage(), "Error",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                } else {
                    javax.swing.JOptionPane.showMessageDialog(null, "Failed to retrieve printer settings.\n" + ex.getMessage(), "Error",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                }

                // disconnect
                mPrinter.disconnect();

                // unlock panel
                jProgressBar.setVisible(false);
                jProgressLabel.setVisible(false);
                lockCommunicationMode(false);

                return;
            }
        }
    }

    /**
     * Sends each collected setting to the printer, then reads them all back into clones and
     * compares; in both the matching and mismatching cases the working list takes the values the
     * printer reports, so the tabs show its real state.
     */
    class SetSettingsThread extends Thread {

        public SetSettingsThread() {
        }

        public void run() {

            // Kept outside the try so the catch block can name the setting that failed.
            int step = 0;
            // Count of collected settings; both loops run from 0 up to this value inclusive.
            int settingCount = mUpdatedPrinterSettings.size();

            try {

                // lock panel until finish the communication
                lockCommunicationMode(true);

                jProgressBar.setVisible(true);
                jProgressBar.setValue(0);
                jProgressLabel.setVisible(true);
                jProgressBar.setMaximum(100);
                jProgressLabel.setText("Start communication...");

                // Change printer setting
                for (step = 0; step <= settingCount; step++) {

                    // The change phase runs from 0 to 100: with 20 settings, step 5 gives 25 and
                    // the final step gives 100.
                    int percentage = (int) (((double) step / (double) settingCount) * 100);

                    // change printer setting value one by one based on PrinterSettings
                    if (step == settingCount) {
                        // The final pass shows the reboot message; the change command is still
                        // called with step equal to the count.
                        jProgressLabel.setText("Please wait while the printer is rebooting...");
                        jProgressBar.setValue(percentage);
                    } else {
                        jProgressLabel.setText("Changing settings " + percentage + "% ["
                            + mLimitation.getTranslation(mUpdatedPrinterSettings.get(step).name) + "]");
                        jProgressBar.setValue(percentage);
                    }
                    // Every category is sent; a non-zero return stops the whole run before any
                    // read-back.
                    if (mLimitation.changeConfigurationCommand(mPrinter, mUpdatedPrinterSettings, SettingCategory.ALL, step) != 0) {
                        if (step > 0 && step < settingCount) {
                            javax.swing.JOptionPane.showMessageDialog(null, "Failed during changing "
                                + mLimitation.getTranslation(mUpdatedPrinterSettings.get(step).name) + " setting\n" + mLimitation.getLatestErrorMessage(),
                                "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                        } else {
                            javax.swing.JOptionPane.showMessageDialog(null, "Failed to change printer settings.\n" + mLimitation.getLatestErrorMessage(),
                                "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                        }
                        mPrinter.disconnect();

                        // unlock panel
                        jProgressBar.setVisible(false);
                        jProgressLabel.setVisible(false);
                        lockCommunicationMode(false);

                        return;
                    }
                }

                // for checking
                ArrayList<PrinterSetting> CheckPrinterSettings = new ArrayList<PrinterSetting>();
                // Clones of the sent values receive what the printer reports, so the sent list
                // stays intact for the comparison.
                for (PrinterSetting mPrinterSetting : mUpdatedPrinterSettings) {
                    CheckPrinterSettings.add((PrinterSetting) mPrinterSetting.clone());
                }

                // The check phase restarts the bar at 5 and climbs to 100, as in
                // RetrieveSettingsThread.
                jProgressBar.setValue(5);

                for (step = 0; step <= settingCount; step++) {

                    int percentage = (int) (((double) step / (double) settingCount) * 95) + 5;

                    // retrieve printer setting value one by one for checking
                    if (step == settingCount) {
                        jProgressLabel.setText("Checking settings....");
                        jProgressBar.setValue(percentage);
                    } else {

                        jProgressLabel.setText("Retrieving settings " + percentage + "% ["
                            + mLimitation.getTranslation(mUpdatedPrinterSettings.get(step).name) + "]");
                        jProgressBar.setValue(percentage);
                    }
                    // A read-back failure ends the run without comparing, and the working list
                    // keeps its earlier values.
                    if (mLimitation.retrieveConfigurationCommand(mPrinter, CheckPrinterSettings, step) != 0) {
                        if (step > 0 && step < settingCount) {
                            javax.swing.JOptionPane.showMessageDialog(null, "Failed during retrieving "
                                + mLimitation.getTranslation(mUpdatedPrinterSettings.get(step).name) + " setting\n" + mLimitation.getLatestErrorMessage(),
                                "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                        } else {
                            javax.swing.JOptionPane.showMessageDialog(null, "Failed to retrieve printer settings.\n" + mLimitation.getLatestErrorMessage(),
                                "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                        }
                        mPrinter.disconnect();

                        // unlock panel
                        jProgressBar.setVisible(false);
                        jProgressLabel.setVisible(false);
                        lockCommunicationMode(false);

                        return;
                    }
                }

                // check result
                if (mLimitation.compareSettings(mPrinter.type, CheckPrinterSettings, mUpdatedPrinterSettings) == false) {
                    // Mismatch: show Limitation's message, load the values the printer actually
                    // holds into the working list, rebuild the tabs directly from this thread,
                    // then disconnect and unlock.
                    javax.swing.JOptionPane.showMessageDialog(null, mLimitation.getLatestErrorMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
                    mLimitation.updatePrinterSettingsValue(mCurrentPrinterSettings, CheckPrinterSettings);
                    generateSettingTab();

                    mPrinter.disconnect();

                    // unlock panel
                    jProgressBar.setVisible(false);
                    jProgressLabel.setVisible(false);
                    lockCommunicationMode(false);
                    return;
                } else {
                    // Match: merge the read values, then queue the rebuild and the success message
                    // together on the event thread.
                    mLimitation.updatePrinterSettingsValue(mCurrentPrinterSettings, CheckPrinterSettings);
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            generateSettingTab();
                            javax.swing.JOptionPane.showMessageDialog(null, "Setting has been changed successfully\n", "Success",
                                javax.swing.JOptionPane.INFORMATION_MESSAGE);
                        }
                    });
                }

                // disconnect
                mPrinter.disconnect();

                // unlock panel
                jProgressBar.setVisible(false);
                jProgressLabel.setVisible(false);
                lockCommunicationMode(false);

            } catch (Exception ex) {

                // The message uses the step of whichever loop was running when the exception was
                // thrown.
                if (step > 0 && step < settingCount) {
                    javax.swing.JOptionPane.showMessageDialog(null, "Failed during changing/retrieving "
                        + mLimitation.getTranslation(mUpdatedPrinterSettings.get(step).name) + " setting\n" + mLimitation.getLatestErrorMessage(), "Error",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                } else {
                    javax.swing.JOptionPane.showMessageDialog(null, "Failed to change printer settings.\n" + ex.getMessage(), "Error",
                        javax.swing.JOptionPane.ERROR_MESSAGE);
                }

                // disconnect
                mPrinter.disconnect();

                // unlock panel
                jProgressBar.setVisible(false);
                jProgressLabel.setVisible(false);
                lockCommunicationMode(false);

                return;
            }
        }
    }

    /**
     * Prints a sample receipt: builds its print data, warns when no logo is stored in flash under
     * the 32/32 keycodes, asks Limitation how many sends the data needs and sends it part by part,
     * moving the bar from 0 towards that count.
     */
    class PrintDataThread extends Thread {

        public void run() {

            try {

                // lock panel until finish the communication
                lockCommunicationMode(true);

                // no printer selected or unknown
                if (mPrinter == null || mPrinter.type == PrinterType.UNKNOWN) {
                    // Checked after locking, so the panel is unlocked again before returning; no
                    // progress widgets have been shown yet.
                    javax.swing.JOptionPane.showMessageDialog(null, "There is no printer connected", "Information",
                        javax.swing.JOptionPane.INFORMATION_MESSAGE);

                    lockCommunicationMode(false);
                    return;
                }

                // get the sample print data

                jProgressBar.setVisible(true);
                jProgressLabel.setText("");
                jProgressLabel.setVisible(true);
                jProgressBar.setMaximum(100);
                jProgressBar.setValue(5);
                jProgressLabel.setText("Get sample print data...");

                byte[] sendingData = null;
                // A null result means there is no print data and ends the run with Limitation's
                // message.
                sendingData = mLimitation.getPrintSampleReceiptCommand(mPrinter, true, 6, true);
                if (sendingData == null) {
                    javax.swing.JOptionPane.showMessageDialog(null, "Failed to get print data. " + mLimitation.getLatestErrorMessage(), "Error",
                        javax.swing.JOptionPane.ERROR_MESSAGE);

                    // unlock panel
                    lockCommunicationMode(false);
                    jProgressBar.setVisible(false);
                    jProgressLabel.setVisible(false);

                    return;
                }

                // check if logo is already downloaded
                jProgressLabel.setText("Check downloaded logo in Flash 32/32...");
                // A zero result is taken as no logo: the user is told, and printing goes on once
                // the dialog is closed.
                if (mLimitation.checkIfLogoIsDownloadedInFlash(mPrinter, 32, 32) == 0) {
                    javax.swing.JOptionPane.showMessageDialog(
                        null, "No downloaded logo in Flash with keycodes 32/32.\nTest Receipt will be printed without any logo.\n" + "Click OK to proceed.",
                        "Information", javax.swing.JOptionPane.INFORMATION_MESSAGE);
                }

                // Number of send calls needed for this data; zero is treated as failure.
                int sendingTimeCount = mLimitation.getPredictedSendingCount(mPrinter, sendingData);
                if (sendingTimeCount == 0) {
                    javax.swing.JOptionPane.showMessageDialog(null, "Cannot get predicted sending count", "Error",
                        javax.swing.JOptionPane.ERROR_MESSAGE);

                    // unlock panel
                    lockCommunicationMode(false);
                    jProgressBar.setVisible(false);
                    jProgressLabel.setVisible(false);

                    return;
                }

                jProgressBar.setValue(0);
                // The bar now counts send calls instead of percent.
                jProgressBar.setMaximum(sendingTimeCount);

                for (int i = 0; i < sendingTimeCount; i++) {

                    // Each call sends part i of the data; false stops the print and shows
                    // Limitation's message.
                    if (!mLimitation.sendProcedure(mPrinter, i, sendingData)) {
                        javax.swing.JOptionPane.showMessageDialog(null, mLimitation.getLatestErrorMessage(), "Error",
                            javax.swing.JOptionPane.ERROR_MESSAGE);

                        // unlock panel
                        lockCommunicationMode(false);
                        jProgressBar.setVisible(false);
                        jProgressLabel.setVisible(false);

                        return;
                    }

                    jProgressBar.setValue(i);
                    // The label is computed from the index of the send just made: with 8 sends,
                    // index 3 shows 37% and the last send, index 7, shows 87%.
                    jProgressLabel.setText(String.format("Sending print data %d%%", (int) ((double) i / sendingTimeCount * 100)));
                }

                // Progress is hidden here, and the panel unlocked after the try, only when every
                // send succeeded.
                jProgressBar.setVisible(false);
                jProgressLabel.setVisible(false);

            } catch (Exception ex) {
                javax.swing.JOptionPane.showMessageDialog(null, "Internal error : " + ex.getMessage(), "Error",
                    javax.swing.JOptionPane.ERROR_MESSAGE);

                // unlock panel
                lockCommunicationMode(false);
                jProgressBar.setVisible(false);
                jProgressLabel.setVisible(false);

                return;
            }

            // A normal finish unlocks here; each early return unlocks on its own path.
            lockCommunicationMode(false);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel jAllButtonPanel;
    private javax.swing.JButton jGetButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JPanel jMenuPanel;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JButton jPrintTestReceiptButton;
    /**
     * Holds the printer type values as strings; its enabled state follows the rules in the
     * constructor, setSelectedPrinter and importPrinterSettings.
     */
    private javax.swing.JComboBox<String> jPrinterComboBox;
    private javax.swing.JProgressBar jProgressBar;
    private javax.swing.JLabel jProgressLabel;
    private javax.swing.JButton jResetButton;
    private javax.swing.JButton jSetButton;
    /**
     * Its contents are replaced on each generateSettingTab call.
     */
    private javax.swing.JTabbedPane jTabbedPane;
    // End of variables declaration//GEN-END:variables
}
