package com.drasavel.unifiedutility.gui.printerconfiguration;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.printerconfiguration.Limitation;
import com.drasavel.support.printerconfiguration.PrinterSetting;
import com.drasavel.support.printerconfiguration.SettingCategory;
import com.drasavel.support.printerconfiguration.SettingType;
import com.drasavel.unifiedutility.gui.component.JTECIpAddressTextBox;
import com.drasavel.unifiedutility.gui.component.TextRegExFilter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.PlainDocument;

/**
 *
 * @description
 * This class is responsible for drawing the appropriate components in the software
 * panel tab based on the printer settings of the selected printer.
 * For each setting it shows a control (dropdown, text field or ip address box),
 * its unit and information such as default, minimum and maximum value.
 */
public class SoftwareTabPanel extends javax.swing.JPanel implements ActionListener, PopupMenuListener, KeyListener {

    /**
     * Settings whose category bits fall within SOFTWARE are shown and returned by this panel.
     */
    private static final SettingCategory SETTING_CATEGORY = SettingCategory.SOFTWARE;
    /**
     * Prefix added to every control name; it is removed again to find the setting by name.
     */
    private static final String COMPONENT_ID = "TEC";
    private ArrayList<PrinterSetting> mPrinterSettings;
    private ArrayList<PrinterSetting> mUpdatedPrinterSettings;
    private Limitation mLimitation;
    private PrinterType mPrinterModel;
    private PrinterInformation mPrinter;

    /**
     * Create the panel.
     *
     * @param printerModel
     * @param limitation
     * @param printerSettings
     * @param prtInfo
     */
    public SoftwareTabPanel(PrinterType printerModel, Limitation limitation, ArrayList<PrinterSetting> printerSettings, PrinterInformation prtInfo) {
        // Init gui components
        initComponents();

        // Initialize the printer settings information
        mPrinterSettings = printerSettings;
        mLimitation = limitation;
        mPrinterModel = printerModel;
        mPrinter = prtInfo;

        // Check if there are setting for software configuration
        if (mPrinterSettings != null) {
            // Prepare updated printer setting from original printer setting
            mUpdatedPrinterSettings = new ArrayList<>();
            for (PrinterSetting setting : mPrinterSettings) {
                // The working copy is separate from the originals so that dependency checks can
                // see the user's pending choices while the originals keep the printer's current
                // values for colouring and for getUpdatedPrinterSetting.
                mUpdatedPrinterSettings.add((PrinterSetting) setting.clone());
            }

            // Generate the setting UI based on current printer model and limitation
            generateSettingUI();
        }
    }

    /**
     * Get updated printer settings
     *
     * @return Updated printer setting
     */
    public ArrayList<PrinterSetting> getUpdatedPrinterSetting() {
        // Prepare the returned printer settings based on original printer settings
        ArrayList<PrinterSetting> newSettings = new ArrayList<>();

        // A panel built with null settings returns an empty list.
        for (int index = 0; mPrinterSettings != null && index < mPrinterSettings.size(); index++) {
            // A setting belongs here when every bit of its category is also set in SOFTWARE, so a
            // category of zero also passes. The result starts from clones of the original
            // settings, so the caller's list is never changed by this method.
            if ((mPrinterSettings.get(index).settingCategory().getValue() & this.SETTING_CATEGORY.getValue()) == mPrinterSettings.get(index).settingCategory().getValue()) {
                newSettings.add((PrinterSetting) mPrinterSettings.get(index).clone());
            }
        }

        // Before the UI is built, or when the constructor got null settings, the viewport holds no
        // panel and the unmodified clones are returned.
        JPanel panel = (JPanel) jScrollPane.getViewport().getView();
        if (panel == null) {
            return newSettings;
        }

        // Only JPanel children are row panels; the red note labels added after some rows are plain
        // JLabels and are skipped here.
        for (int index = 0; index < panel.getComponentCount(); index++) {
            Component component = panel.getComponent(index);
            if (!(component instanceof JPanel)) {
                continue;
            }

            JPanel itemPanel = (JPanel) component;

            // Get the combo box and its name from the components inside the JPanel and save to array with new value
            if (itemPanel.getComponentCount() >= 2) {
                // Check if this subpanel contains JComboBox
                if (itemPanel.getComponent(1) instanceof JComboBox) {
                    // Component 0 of a row is always the label, so the editable control sits at
                    // index 1; changing the order of the adds in generateSettingUI breaks this
                    // lookup.
                    JComboBox combobox = (JComboBox) itemPanel.getComponent(1);

                    // Filter the name (remove added string inside the name)
                    String name = combobox.getName().replaceFirst(COMPONENT_ID, "");
                    if (combobox.getSelectedItem() == null) {
                        continue;
                    }

                    // Get the selected value from a dropdown of the combobox
                    String selectedValue = combobox.getSelectedItem().toString();

                    // Get its index inside the list
                    int settingIndex = mLimitation.getPrinterSettingIndexByName(newSettings, name);

                    // Get its value based on the selected string
                    String value = mLimitation.getFirstFoundItemValueByString(newSettings.get(settingIndex).settingItems, selectedValue);

                    // Update the selected printer setting value
                    newSettings.get(settingIndex).value = value;
                } // Check if this subpanel contain JTextField --> use this component for restricted value type
                else if (itemPanel.getComponent(1) instanceof JTextField) {
                    JTextField textField = (JTextField) itemPanel.getComponent(1);

                    // Filter the name (remove added string inside the name)
                    String name = textField.getName().replaceFirst(COMPONENT_ID, "");

                    // Get its index inside the list
                    int settingIndex = mLimitation.getPrinterSettingIndexByName(newSettings, name);

                    // Update the selected printer setting value
                    newSettings.get(settingIndex).value = textField.getText();
                } // Check if this subpanel contains JTECIpAddressTextBox
                else if (itemPanel.getComponent(1) instanceof JTECIpAddressTextBox) {
                    JTECIpAddressTextBox ipBox = (JTECIpAddressTextBox) itemPanel.getComponent(1);

                    // Filter the name (remove added string inside the name)
                    String name = ipBox.getName().replaceFirst(COMPONENT_ID, "");

                    // Get its index inside the list
                    int settingIndex = mLimitation.getPrinterSettingIndexByName(newSettings, name);

                    // Update the selected printer setting value
                    newSettings.get(settingIndex).value = ipBox.getIpAddressString();
                }
            }
        }

        return newSettings;
    }

    /**
     * Generate the setting UI for this panel
     */
    private void generateSettingUI() {
        JPanel panel = (JPanel) jScrollPane.getViewport().getView();
        if (panel != null) {
            panel.removeAll();
        }

        JPanel settingPanel = new JPanel(new BorderLayout());
        settingPanel.setLayout(new BoxLayout(settingPanel, BoxLayout.Y_AXIS));

        Font font = new Font("Courier", Font.BOLD, 12);

        for (int settingIndex = 0; settingIndex < mPrinterSettings.size(); settingIndex++) {
            // Get the single setting
            PrinterSetting setting = mPrinterSettings.get(settingIndex);

            // Check if this setting is supported for this panel
            if ((setting.settingCategory().getValue() & this.SETTING_CATEGORY.getValue()) == setting.settingCategory().getValue()) {
                // Check whether the setting is enable or disable for specific printer model
                boolean isSettingEnabled = mLimitation.isSettingEnable(mPrinterModel, setting.name, mPrinterSettings, mPrinter);

                JPanel itemPanel = new JPanel();
                itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.LINE_AXIS));

                JLabel label = new JLabel(mLimitation.getTranslation(setting.name));

                Font infoFont = new Font("Courier", Font.ITALIC, 12);
                Font specialInfoFont = new Font("Courier", Font.BOLD, 12);
                JLabel infoLabel = new JLabel("");
                infoLabel.setFont(infoFont);

                // Generate gui for the current setting
                // Set the label
                label.setFont(font);
                label.setMinimumSize(new Dimension(200, 30));
                label.setPreferredSize(new Dimension(200, 30));
                label.setMaximumSize(new Dimension(200, 30));
                itemPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

                // Add the label to the panel
                itemPanel.add(label);

                // Check if this setting is type of dropdown
                if ((setting.settingType == SettingType.PRINTER_SETTING_CHANGE)
                        || (setting.settingType == SettingType.TOP_LOGO_SETTING)
                        || (setting.settingType == SettingType.BOTTOM_LOGO_SETTING)) {
                    // Prepare the combobox
                    JComboBox combobox = new JComboBox();
                    // The control name is the setting name prefixed with COMPONENT_ID; every
                    // reader strips the first occurrence of that prefix to recover the setting
                    // name, so the prefix and the name must stay in step.
                    combobox.setName(COMPONENT_ID + setting.name);

                    for (int itemIndex = 0; itemIndex < setting.settingItems.size(); itemIndex++) {
                        String text = mLimitation.getTranslation(setting.settingItems.get(itemIndex).valueKeyName);
                        combobox.addItem(text);
                    }

                    // Select the one based on current value
                    if (setting.settingItems.size() > 0) {
                        // Only selected when items exist; an empty item list leaves the box with
                        // no selection, and getSelectedItem would later return null.
                        combobox.setSelectedIndex(setting.getItemIndexBasedOnValue(setting.value));
                    }

                    combobox.setPreferredSize(new Dimension(200, 30));
                    combobox.setMaximumSize(new Dimension(250, 30));
                    combobox.setMinimumSize(new Dimension(250, 30));

                    combobox.addActionListener(this);
                    combobox.addPopupMenuListener(this);

                    combobox.setEnabled(isSettingEnabled);

                    // Add the combo box to the panel
                    itemPanel.add(combobox);

                    // Set the information
                    infoLabel.setText("Default : " + mLimitation.getTranslation(setting.getItemKeyNameBasedOnValue(setting.defaultValue)));
                } // Check if the current setting is not supporting dropdown list, use string instead
                // Use textfield for this type
                else if ((setting.settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE)
                        || (setting.settingType == SettingType.NORMAL_DIAGNOSTIC)
                        || (setting.settingType == SettingType.LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR)
                        || (setting.settingType == SettingType.DIAGNOSTIC_WITH_NULL_TERMINATOR)) {
                    JTextField textField = new JTextField(setting.value);
                    textField.setName(COMPONENT_ID + setting.name);
                    textField.addKeyListener(this);

                    PlainDocument doc = (PlainDocument) textField.getDocument();
                    // Text-type settings read their regex and limits from the first item, so these
                    // types need at least one setting item or this line throws.
                    doc.setDocumentFilter(new TextRegExFilter(setting.settingItems.get(0).value));

                    // Text information to show the default value,
                    // plus the minimum and maximum value if the maxValue is not empty
                    String info = "Default : " + setting.defaultValue;

                    // Min and Max are only shown when maxValue is non-empty; maxValue must not be
                    // null here.
                    if (setting.settingItems.get(0).maxValue.length() > 0) {
                        info += ", Min : " + setting.settingItems.get(0).minValue + ", Max : " + setting.settingItems.get(0).maxValue;
                    }

                    textField.setEnabled(isSettingEnabled);

                    textField.setMinimumSize(new Dimension(250, 30));
                    textField.setMaximumSize(new Dimension(250, 30));
                    itemPanel.add(textField);

                    infoLabel.setText(info);
                } // If the component is ip address type, use ip address textbox
                else {
                    JTECIpAddressTextBox ipField = new JTECIpAddressTextBox(setting.value);

                    ipField.setName(COMPONENT_ID + setting.name);
                    ipField.isEnableChangeColor = true;
                    ipField.enableIpTextBox(isSettingEnabled);

                    ipField.setMinimumSize(new Dimension(250, 30));
                    ipField.setMaximumSize(new Dimension(250, 30));
                    itemPanel.add(ipField);

                    infoLabel.setText("Default : " + setting.defaultValue);
                }

                // Generate the setting unit
                if ((setting.settingItems != null) && (setting.settingItems.size() > 0)) {
                    // A null unit gives an empty label, but a unit label is always added so every
                    // row keeps the same column widths.
                    JLabel unitLabel = new JLabel((setting.settingItems.get(0).unit != null) ? "    " + setting.settingItems.get(0).unit : "");

                    unitLabel.setPreferredSize(new Dimension(100, 30));
                    itemPanel.add(unitLabel);
                } else {
                    JLabel unitLabel = new JLabel("");

                    unitLabel.setPreferredSize(new Dimension(100, 30));
                    itemPanel.add(unitLabel);
                }

                // Shifted by 210 from the origin position, to indicate the info to value (max, min, default value)
                JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                // The BorderLayout replaces the FlowLayout passed to the constructor, so the label
                // fills the panel; the 210 left inset lines the info text up under the control,
                // past the 200 wide label and the 10 row border.
                infoPanel.setLayout(new BorderLayout());
                infoPanel.add(infoLabel);
                infoPanel.setBorder(BorderFactory.createEmptyBorder(0, 210, 0, 0));

                settingPanel.add(itemPanel);
                settingPanel.add(infoPanel);

                // The red note follows its row as a direct child of settingPanel, which is why the
                // readers above only look at JPanel children.
                if (setting.name.equalsIgnoreCase("HighQualityGraphic")) {
                    JLabel specialInfoLabel = new JLabel("*Note: High Quality Graphic setting is available on FW V00.50(P1200) and V00.38(P1300) onwards ");
                    specialInfoLabel.setFont(specialInfoFont);
                    specialInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
                    specialInfoLabel.setForeground(Color.RED);
                    settingPanel.add(specialInfoLabel);
                }

                infoPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                itemPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            }
        }

        // The whole setting panel is swapped into the viewport, so any earlier view is discarded.
        jScrollPane.setViewportView(settingPanel);

        // Make the scroll speed more smooth when the user try to move down
        jScrollPane.getVerticalScrollBar().setUnitIncrement(16);
    }

    /**
     * Colour the combobox red when its selection differs from the current setting value.
     *
     * @param combobox
     */
    private void setComboBoxColorBasedOnSelection(JComboBox combobox) {
        // Filter the name (remove added string inside the name)
        String name = combobox.getName().replaceFirst(COMPONENT_ID, "");

        // Get the selected combobox index from a dropdown
        int selectedIndex = combobox.getSelectedIndex();

        // Get its index inside the list
        int index = mLimitation.getPrinterSettingIndexByName(mPrinterSettings, name);

        // If the index is valid and not equal to the current value
        if ((selectedIndex != -1) && (selectedIndex != mPrinterSettings.get(index).getItemIndexBasedOnValue(mPrinterSettings.get(index).value))) {
            // A new renderer is installed each time; the red or black foreground is forced at
            // paint time so it holds whatever colour the default renderer would pick.
            combobox.setRenderer(new javax.swing.DefaultListCellRenderer() {
                @Override
                public void paint(Graphics g) {
                    setForeground(Color.RED);
                    super.paint(g);
                }
            });
        } else {
            combobox.setRenderer(new javax.swing.DefaultListCellRenderer() {
                @Override
                public void paint(Graphics g) {
                    setForeground(Color.BLACK);
                    super.paint(g);
                }
            });
        }
    }

    /**
     * Colour the text field red when its text differs from the current setting value.
     *
     * @param textField
     */
    private void setTextFieldColorBasedOnValue(JTextField textField) {
        // Filter the name (remove added string inside the name)
        String name = textField.getName().replaceFirst(COMPONENT_ID, "");

        // Get its index inside the list
        int index = mLimitation.getPrinterSettingIndexByName(mPrinterSettings, name);

        // Get the value
        String value = textField.getText();

        // If the value is not equal to the current value, colour it with red
        if (!value.equals(mPrinterSettings.get(index).value)) {
            textField.setForeground(Color.red);
        } else {
            textField.setForeground(Color.black);
        }
    }

    /**
     * Records the combobox choice in the working copy first, then re-evaluates enable state for
     * every control, because one setting can enable or disable others.
     */
    private void updateComponentsEnableState(Object obj) {
        // Update the changed value to be used for checking the enable of the components
        if (obj instanceof JComboBox) {
            JComboBox combobox = (JComboBox) obj;

            // Filter the name (remove added string inside the name)
            String name = combobox.getName().replaceFirst(COMPONENT_ID, "");

            // Get the selected value from a dropdown of the combobox
            String selectedValue = combobox.getSelectedItem().toString();

            // Get its index inside the list
            int settingIndex = mLimitation.getPrinterSettingIndexByName(mUpdatedPrinterSettings, name);

            // Get its value based on the selected string
            String value = mLimitation.getFirstFoundItemValueByString(mUpdatedPrinterSettings.get(settingIndex).settingItems, selectedValue);

            // Update the selected string
            mUpdatedPrinterSettings.get(settingIndex).value = value;

            // Check high quality graphic, as this setting is not supported in older FW for P1200 and P1300
            if ((mUpdatedPrinterSettings.get(settingIndex).name.compareToIgnoreCase("HighQualityGraphic") == 0)) {
                // Firmware versions are parsed with Integer.valueOf, which throws
                // NumberFormatException on a non-numeric string. Major 0 with minor below 50 on
                // DN_PN1200, or below 38 on DN_PN1300, is treated as older firmware.
                if ((Integer.valueOf(mPrinter.MajorMainFwVersion) <= 0)
                        && (((Integer.valueOf(mPrinter.MinorMainFwVersion) < 50) && (mPrinter.type == PrinterType.DN_PN1200))
                        || ((Integer.valueOf(mPrinter.MinorMainFwVersion) < 38) && (mPrinter.type == PrinterType.DN_PN1300)))) {
                    // Look up the disabled value of the high quality graphic setting
                    settingIndex = mLimitation.getPrinterSettingIndexByName(mUpdatedPrinterSettings, "HighQualityGraphic");
                    // This value is looked up but never stored back into the working copy.
                    value = mLimitation.getFirstFoundItemValueByString(mUpdatedPrinterSettings.get(settingIndex).settingItems, "Disable");
                }
            }
        }

        JPanel panel = (JPanel) jScrollPane.getViewport().getView();
        if (panel == null) {
            return;
        }

        for (int index = 0; index < panel.getComponentCount(); index++) {
            Component component = panel.getComponent(index);
            if (!(component instanceof JPanel)) {
                continue;
            }

            JPanel itemPanel = (JPanel) component;

            // Get the combo box and its name from the components inside the JPanel
            if (itemPanel.getComponentCount() >= 2) {
                // Check if this subpanel contains JComboBox
                if (itemPanel.getComponent(1) instanceof JComboBox) {
                    JComboBox combobox = (JComboBox) itemPanel.getComponent(1);

                    // Filter the name (remove added string inside the name)
                    String name = combobox.getName().replaceFirst(COMPONENT_ID, "");

                    // Check whether the setting is enable or disable for specific printer model
                    combobox.setEnabled(mLimitation.isSettingEnable(mPrinterModel, name, mUpdatedPrinterSettings, mPrinter));
                } // Check if subpanel contains JTextField
                else if (itemPanel.getComponent(1) instanceof JTextField) {
                    JTextField textField = (JTextField) itemPanel.getComponent(1);

                    // Filter the name (remove added string inside the name)
                    String name = textField.getName().replaceFirst(COMPONENT_ID, "");

                    // Check whether the setting is enable or disable for specific printer model
                    textField.setEnabled(mLimitation.isSettingEnable(mPrinterModel, name, mUpdatedPrinterSettings, mPrinter));
                } // Check if subpanel contains JTECIpAddressTextBox
                else if (itemPanel.getComponent(1) instanceof JTECIpAddressTextBox) {
                    JTECIpAddressTextBox ipBox = (JTECIpAddressTextBox) itemPanel.getComponent(1);

                    // Filter the name (remove added string inside the name)
                    String name = ipBox.getName().replaceFirst(COMPONENT_ID, "");

                    // Check whether the setting is enable or disable for specific printer model
                    ipBox.enableIpTextBox(mLimitation.isSettingEnable(mPrinterModel, name, mUpdatedPrinterSettings, mPrinter));
                }
            }
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane = new javax.swing.JScrollPane();

        // Horizontal scrolling is turned off, so long rows are clipped instead of scrolled.
        jScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Check if the event is triggered by combobox
        if (e.getSource() instanceof JComboBox) {
            JComboBox combobox = (JComboBox) e.getSource();

            // Change the color of the component based on value condition
            setComboBoxColorBasedOnSelection(combobox);

            // Update all component enable state based on value changed
            updateComponentsEnableState(e.getSource());
        }
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (e.getSource() instanceof JComboBox) {
            JComboBox combobox = (JComboBox) e.getSource();
            // While the list is open every entry is painted black; the changed colour is restored
            // when the popup closes.
            combobox.setRenderer(new javax.swing.DefaultListCellRenderer() {
                @Override
                public void paint(Graphics g) {
                    setForeground(Color.BLACK);
                    super.paint(g);
                }
            });
        }
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
        if (e.getSource() instanceof JComboBox) {
            JComboBox combobox = (JComboBox) e.getSource();
            // Reapplies the changed colour once the list closes, since opening it forced black.
            setComboBoxColorBasedOnSelection(combobox);
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Change the color of the text field based on whether its text
        // equals the current setting value
        if (e.getSource() instanceof JTextField) {
            // Colouring runs on key release so the field text already includes the typed
            // character.
            setTextFieldColorBasedOnValue((JTextField) e.getSource());
        }
    }

    private javax.swing.JScrollPane jScrollPane;
}
