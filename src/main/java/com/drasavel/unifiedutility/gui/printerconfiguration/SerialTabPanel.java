/*
 * Builds a scrollable Swing panel for the RS232 settings of one printer, with one editable row per
 * setting and a hint line under it. The constructor deep-copies the given settings into a working
 * list and calls generateSettingUI, which adds a drop-down, text field or IP box for each setting
 * whose category fits within RS232. Combo changes write into the working copy and then re-evaluate
 * every row's enabled state through Limitation. Edited values are marked red against the original
 * list. getUpdatedPrinterSetting reads the values back from the widgets by widget name.
 */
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
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.PlainDocument;

/**
 * Serial tab will show the rs232 setting here.
 */
public class SerialTabPanel extends javax.swing.JPanel implements ActionListener, PopupMenuListener, KeyListener {

    /**
     * Used as a bit mask: a setting belongs on this tab when all bits of its category value also
     * appear in this value. For instance, if RS232 were 0b0110, a category of 0b0100 would pass
     * and 0b0101 would fail.
     */
    private static final SettingCategory SETTING_CATEGORY = SettingCategory.RS232;
    /**
     * Prefixed to each input widget's name at build time and stripped with replaceFirst to get the
     * setting name back, so widget names double as setting keys.
     */
    private static final String COMPONENT_ID = "TEC";
    /**
     * Original settings as passed in; this class only reads them, and they are the baseline for
     * red/black change marking.
     */
    private ArrayList<PrinterSetting> mPrinterSettings;
    /**
     * Working copy of cloned settings that takes each combo choice at once, so enable rules are
     * checked against the pending values. It stays null when the constructor gets null settings.
     */
    private ArrayList<PrinterSetting> mUpdatedPrinterSettings;
    private Limitation mLimitation;
    private PrinterType mPrinterModel;
    private PrinterInformation mPrinter;

    public SerialTabPanel(PrinterType printerModel, Limitation limitation, ArrayList<PrinterSetting> printerSettings, PrinterInformation prtInfo) {
        super();
        // Must run before generateSettingUI, which reads the viewport of jScrollPane created here.
        initComponents();
        mPrinterSettings = printerSettings;
        mLimitation = limitation;
        mPrinterModel = printerModel;
        mPrinter = prtInfo;
        // With null settings no rows are built and the scroll pane keeps no view, so
        // getUpdatedPrinterSetting returns an empty list.
        if(mPrinterSettings != null){
            mUpdatedPrinterSettings = new ArrayList<PrinterSetting>();
            for(PrinterSetting set : mPrinterSettings){
                // Cloned so that edits to the working copy never touch mPrinterSettings.
                mUpdatedPrinterSettings.add((PrinterSetting)set.clone());
            }
            generateSettingUI();
        }
    }

    // return updated printer setting (return category based on the screen it is showing)
    public ArrayList<PrinterSetting> getUpdatedPrinterSetting() {
        // Starts from clones of the RS232 settings in the original list, not the working copy, and
        // then overwrites each value with what its widget shows.
        ArrayList<PrinterSetting> returnList = new ArrayList<PrinterSetting>();

        for (int i = 0; mPrinterSettings != null && i < mPrinterSettings.size(); i++) {
            if ((mPrinterSettings.get(i).settingCategory().getValue() & SETTING_CATEGORY.getValue()) == mPrinterSettings.get(i).settingCategory().getValue()) {
                returnList.add((PrinterSetting) mPrinterSettings.get(i).clone());
            }
        }

        // Null when no view was ever set, in which case the unedited clones are returned.
        JPanel mainPanel = (JPanel) jScrollPane.getViewport().getView();
        if (mainPanel == null) {
            return returnList;
        }

        for (int i = 0; i < mainPanel.getComponentCount(); i++) {
            Component component = mainPanel.getComponent(i);
            if (component instanceof JPanel) {
                JPanel panel = (JPanel) component;

                // Rows alternate between an item panel (label, input, unit label) and a tips panel
                // holding only one label, so this check skips tips panels. Index 1 is always the
                // input widget, since the name label is added first.
                if (panel.getComponentCount() >= 2) {
                    if (panel.getComponent(1) instanceof JComboBox) {
                        JComboBox comboBox = (JComboBox) panel.getComponent(1);
                        String settingName = comboBox.getName().replaceFirst(COMPONENT_ID, "");
                        // A combo built from an empty item list has no selection and leaves that
                        // setting's value unchanged.
                        if (comboBox.getSelectedItem() == null) {
                            continue;
                        }
                        String selectedContent = comboBox.getSelectedItem().toString();
                        // The combo shows translated text, so the value is found by matching that
                        // text against the items. If two items translate to the same text, the
                        // first one's value is used.
                        int settingIndex = mLimitation.getPrinterSettingIndexByName(returnList, settingName);
                        String itemValue = mLimitation.getFirstFoundItemValueByString(returnList.get(settingIndex).settingItems, selectedContent);
                        returnList.get(settingIndex).value = itemValue;
                    } else if (panel.getComponent(1) instanceof JTextField) {
                        JTextField textField = (JTextField) panel.getComponent(1);
                        String settingName = textField.getName().replaceFirst(COMPONENT_ID, "");
                        int settingIndex = mLimitation.getPrinterSettingIndexByName(returnList, settingName);

                        // Text is stored as typed, with only the document filter applied during
                        // entry.
                        returnList.get(settingIndex).value = textField.getText();
                    } else if (panel.getComponent(1) instanceof JTECIpAddressTextBox) {
                        JTECIpAddressTextBox textField = (JTECIpAddressTextBox) panel.getComponent(1);
                        String settingName = textField.getName().replaceFirst(COMPONENT_ID, "");
                        int settingIndex = mLimitation.getPrinterSettingIndexByName(returnList, settingName);

                        returnList.get(settingIndex).value = textField.getIpAddressString();
                    }
                }
            }
        }
        return returnList;
    }

    // generate setting UI
    private void generateSettingUI() {
        // Any previous view is emptied before a fresh panel replaces it.
        JPanel mainPanel = (JPanel) jScrollPane.getViewport().getView();

        if (mainPanel != null) {
            mainPanel.removeAll();
        }

        mainPanel = new JPanel(new BorderLayout());
        // The BorderLayout given to the constructor is replaced here, so rows stack vertically in
        // list order.
        mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

        Font font = new Font("Courier", Font.BOLD, 12);

        for (int i = 0; i < mPrinterSettings.size(); i++) {
            PrinterSetting set = mPrinterSettings.get(i);
            if ((set.settingCategory().getValue() & SETTING_CATEGORY.getValue()) == set.settingCategory().getValue()) {

                // The initial enabled state is worked out against the original settings; later
                // changes use the working copy.
                boolean isSettingEnable = mLimitation.isSettingEnable(mPrinterModel, set.name, mPrinterSettings, mPrinter);

                JPanel itemPanel = new JPanel();
                itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.X_AXIS));

                JLabel labelName = new JLabel(mLimitation.getTranslation(set.name));

                Font fontTips = new Font("Courier", Font.ITALIC, 12);
                JLabel labelTips = new JLabel("");
                labelTips.setFont(fontTips);

                labelName.setFont(font);
                // Fixed at 200 pixels so all inputs start in the same column; the tips border
                // further down depends on this width.
                labelName.setMinimumSize(new Dimension(200, 30));
                labelName.setPreferredSize(new Dimension(200, 30));
                labelName.setMaximumSize(new Dimension(200, 30));

                itemPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                itemPanel.add(labelName);
                // JComboBox, JTextField or IP address box
                if (set.settingType == SettingType.PRINTER_SETTING_CHANGE
                        || set.settingType == SettingType.TOP_LOGO_SETTING
                        || set.settingType == SettingType.BOTTOM_LOGO_SETTING) {
                    // Items are added in settingItems order, so combo index i matches settingItems
                    // index i. getItemIndexBasedOnValue and the colour check rely on this.
                    JComboBox comboBox = new JComboBox();
                    comboBox.setName(COMPONENT_ID + set.name);
                    for (int j = 0; j < set.settingItems.size(); j++) {
                        String str = mLimitation.getTranslation(set.settingItems.get(j).valueKeyName);
                        comboBox.addItem(str);
                    }

                    // Skipped for an empty item list, which leaves the box with no selection.
                    if (set.settingItems.size() > 0) {
                        comboBox.setSelectedIndex(set.getItemIndexBasedOnValue(set.value));
                    }

                    comboBox.setPreferredSize(new Dimension(200, 30));
                    comboBox.setMaximumSize(new Dimension(250, 30));
                    comboBox.setMinimumSize(new Dimension(250, 30));
                    // Listeners are attached only after the initial selection, so building the row
                    // does not fire actionPerformed or mark it as changed.
                    comboBox.addActionListener(this);
                    comboBox.addPopupMenuListener(this);

                    comboBox.setEnabled(isSettingEnable);
                    itemPanel.add(comboBox);

                    labelTips.setText("Default : " + mLimitation.getTranslation(set.getItemKeyNameBasedOnValue(set.defaultValue)));
                } else if (set.settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE
                        || set.settingType == SettingType.NORMAL_DIAGNOSTIC
                        || set.settingType == SettingType.LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR
                        || set.settingType == SettingType.DIAGNOSTIC_WITH_NULL_TERMINATOR) {
                    JTextField textField = new JTextField(set.value);
                    textField.setName(COMPONENT_ID + set.name);
                    textField.addKeyListener(this);

                    PlainDocument doc = (PlainDocument) textField.getDocument();
                    // These setting types need at least one setting item: the first item's value
                    // is used as the regular expression that filters typed text. The cast works
                    // because a JTextField's default document is a PlainDocument.
                    doc.setDocumentFilter(new TextRegExFilter(set.settingItems.get(0).value));

                    String str = "Default : " + set.defaultValue;
                    // Min and max are shown only when the first item has a non-empty maxValue.
                    if (set.settingItems.get(0).maxValue.length() > 0) {
                        str += ", Min : " + set.settingItems.get(0).minValue + ", Max : " + set.settingItems.get(0).maxValue;
                    }

                    labelTips.setText(str);

                    textField.setEnabled(isSettingEnable);
                    textField.setMinimumSize(new Dimension(250, 30));
                    textField.setMaximumSize(new Dimension(250, 30));

                    itemPanel.add(textField);
                } else {
                    // Every other setting type gets an IP address box showing the current value.
                    JTECIpAddressTextBox comp = new JTECIpAddressTextBox(set.value);
                    comp.setName(COMPONENT_ID + set.name);
                    comp.isEnableChangeColor = true;
                    comp.enableIpTextBox(isSettingEnable);
                    comp.setMinimumSize(new Dimension(250, 30));
                    comp.setMaximumSize(new Dimension(250, 30));
                    itemPanel.add(comp);
                    labelTips.setText("Default : " + set.defaultValue);
                }

                // Add unit label
                if(set.settingItems != null && set.settingItems.size() > 0){
                    // Each item row gets a 100-pixel unit label, empty when there is no item or no
                    // unit, so every item panel holds exactly three components.
                    JLabel labelPrefix = new JLabel(set.settingItems.get(0).unit != null ? "    " + set.settingItems.get(0).unit : "");
                    labelPrefix.setPreferredSize(new Dimension(100, 30));
                    itemPanel.add(labelPrefix);
                }
                else{
                    JLabel labelPrefix = new JLabel("");
                    labelPrefix.setPreferredSize(new Dimension(100, 30));
                    itemPanel.add(labelPrefix);
                }

                JPanel tipsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                tipsPanel.setLayout(new BorderLayout());
                tipsPanel.add(labelTips);
                // A left inset of 210 equals the 200-pixel name label plus the item panel's
                // 10-pixel border, so the hint lines up under the input widget.
                tipsPanel.setBorder(BorderFactory.createEmptyBorder(0, 210, 0, 0));

                mainPanel.add(itemPanel);
                mainPanel.add(tipsPanel);

                tipsPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
                itemPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            }
        }
        jScrollPane.setViewportView(mainPanel);
        // Scrolls 16 pixels per wheel or arrow step instead of the default.
        jScrollPane.getVerticalScrollBar().setUnitIncrement(16);
    }

    private void setComboBoxColorBasedOnSelection(JComboBox comboBox) {
        String setting_name = comboBox.getName().replaceFirst(COMPONENT_ID, "");

        int newSelection = comboBox.getSelectedIndex();
        // The baseline comes from the original list, so a choice reads as changed until it matches
        // the value the panel was built with.
        int index = mLimitation.getPrinterSettingIndexByName(mPrinterSettings, setting_name);
        // An index of -1 (nothing selected) is always painted black. Otherwise red means the
        // selected item differs from the item of the stored value.
        if (newSelection != -1 && newSelection != mPrinterSettings.get(index).getItemIndexBasedOnValue(mPrinterSettings.get(index).value)) {

            // The foreground is set in paint, so every cell this renderer draws takes the colour,
            // including the closed box's display area.
            comboBox.setRenderer(new DefaultListCellRenderer() {
                public void paint(Graphics g) {
                    setForeground(Color.RED);
                    super.paint(g);
                }
            });
        } else {
            comboBox.setRenderer(new DefaultListCellRenderer() {
                public void paint(Graphics g) {
                    setForeground(Color.BLACK);
                    super.paint(g);
                }
            });
        }
    }

    private void setTextFieldColorBasedOnValue(JTextField textField) {
        String setting_name = textField.getName().replaceFirst(COMPONENT_ID, "");
        int index = mLimitation.getPrinterSettingIndexByName(mPrinterSettings, setting_name);
        String newValue = textField.getText();
        // A plain string comparison: retyping the original text turns the field black again.
        if (!newValue.equals(mPrinterSettings.get(index).value)) {
            textField.setForeground(Color.red);
        } else {
            textField.setForeground(Color.black);
        }
    }

    private void updateComponentsEnableState(Object source) {
        if (source instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) source;
            String settingName = comboBox.getName().replaceFirst(COMPONENT_ID, "");
            // Runs only for combo events, when a selection exists, and stores the chosen item's
            // value in the working copy. Text field edits never reach the working copy, so only
            // combo choices can change other rows' enabled state.
            String selectedContent = comboBox.getSelectedItem().toString();
            int settingIndex = mLimitation.getPrinterSettingIndexByName(mUpdatedPrinterSettings, settingName);
            
            String itemValue = mLimitation.getFirstFoundItemValueByString(mUpdatedPrinterSettings.get(settingIndex).settingItems, selectedContent);
            mUpdatedPrinterSettings.get(settingIndex).value = itemValue;
        }

        JPanel mainPanel = (JPanel) jScrollPane.getViewport().getView();
        if (mainPanel == null) {
            return;
        }

        // Re-checks every row, not just the changed one, because any setting's enabled state may
        // depend on the new value.
        for (int i = 0; i < mainPanel.getComponentCount(); i++) {
            Component component = mainPanel.getComponent(i);
            if (component instanceof JPanel) {
                JPanel panel = (JPanel) component;

                if (panel.getComponentCount() >= 2) {
                    if (panel.getComponent(1) instanceof JComboBox) {
                        JComboBox comboBox = (JComboBox) panel.getComponent(1);
                        String settingName = comboBox.getName().replaceFirst(COMPONENT_ID, "");
                        comboBox.setEnabled(mLimitation.isSettingEnable(mPrinterModel, settingName, mUpdatedPrinterSettings, mPrinter));
                    } else if (panel.getComponent(1) instanceof JTextField) {
                        JTextField textField = (JTextField) panel.getComponent(1);
                        String settingName = textField.getName().replaceFirst(COMPONENT_ID, "");
                        textField.setEnabled(mLimitation.isSettingEnable(mPrinterModel, settingName, mUpdatedPrinterSettings, mPrinter));
                    } else if (panel.getComponent(1) instanceof JTECIpAddressTextBox) {
                        JTECIpAddressTextBox textField = (JTECIpAddressTextBox) panel.getComponent(1);
                        String settingName = textField.getName().replaceFirst(COMPONENT_ID, "");
                        textField.enableIpTextBox(mLimitation.isSettingEnable(mPrinterModel, settingName, mUpdatedPrinterSettings, mPrinter));
                    }
                }
            }
        }
    }

    private void initComponents() {
        jScrollPane = new javax.swing.JScrollPane();
        // Rows are sized to fit across the panel's width; only vertical scrolling is offered.
        jScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The scroll pane fills the panel, with a preferred size of 400 by 300 and room to grow
        // without limit.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 400,
                        Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 300,
                        Short.MAX_VALUE));
    }

    @Override
    public void actionPerformed(ActionEvent e) { // when combo box value change event
        // Colour is updated first, and then the new value goes into the working copy and the
        // enabled states are refreshed.
        if (e.getSource() instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) e.getSource();
            setComboBoxColorBasedOnSelection(comboBox);
            updateComponentsEnableState(e.getSource());
        }
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (e.getSource() instanceof JComboBox) {
            JComboBox comboBox = (JComboBox) e.getSource();
            // While the list is open, all entries are drawn black so unchanged items are not
            // painted red by a red renderer left from an earlier change.
            comboBox.setRenderer(new DefaultListCellRenderer() {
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
            JComboBox comboBox = (JComboBox) e.getSource();
            // When the list closes, the red or black marking is restored from the current
            // selection.
            setComboBoxColorBasedOnSelection(comboBox);
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    private javax.swing.JScrollPane jScrollPane;

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Key release is used because the document already holds the new text by then; typed and
        // pressed events are ignored.
        if (e.getSource() instanceof JTextField) {
            setTextFieldColorBasedOnValue((JTextField) e.getSource());
        }
    }
}
