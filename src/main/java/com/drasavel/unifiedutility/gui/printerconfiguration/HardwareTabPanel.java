/*
 * Builds a scrollable Swing tab with one row for each printer setting whose category bits fall
 * inside the hardware category, then reads the edited values back. Each row is a fixed-width
 * label, an editor chosen by setting type (combo box, regex-filtered text field or IP address
 * box), a unit label, and a separate info line showing the default. The constructor clones the
 * settings into a working list that combo-box choices update, and after each combo popup closes
 * the enable state of every editor is re-evaluated against that working list. An editor turns red
 * when its value differs from the original setting value. getUpdatedPrinterSetting finds each
 * editor at position 1 of its row and maps it back to a setting by its component name with the
 * "TEC" prefix removed.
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
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.PlainDocument;

/**
 * Registers itself as the listener for its own editors: combo action events and popup closing
 * drive recoloring and enable updates, and key releases in text fields drive recoloring.
 */
public class HardwareTabPanel extends JPanel implements java.awt.event.ActionListener, PopupMenuListener, KeyListener {

    /**
     * A setting belongs to this tab when its category value ANDed with this value equals its own
     * value, so all of its bits must be inside this mask; if this mask were 0b110, a setting with
     * 0b010 is shown and one with 0b011 is not, and a category value of 0 always passes.
     */
    private final static SettingCategory SETTING_CATEGORY = SettingCategory.HARDWARE;
    /**
     * Prefixed to each editor's name and later removed with replaceFirst to recover the setting
     * name; because every name starts with it, the first match removed is the prefix itself.
     */
    private final static String COMPONENT_ID = "TEC";
    /**
     * Baseline values: red coloring compares against these, and getUpdatedPrinterSetting clones
     * them before writing editor values into the clones.
     */
    private ArrayList<PrinterSetting> mPrinterSettings;
    /**
     * Working copies whose values follow combo-box choices, used only to decide which editors are
     * enabled; text-field and IP-box edits are not written here.
     */
    private ArrayList<PrinterSetting> mUpdatedPrinterSettings;
    private Limitation mLimitation;
    private PrinterType mPrinterModel;
    private PrinterInformation mPrinter;

    /**
     * initComponents must run first because generateSettingUI installs its rows in the scroll pane
     * created there; with null settings no rows are built and the working list stays null.
     */
    public HardwareTabPanel(PrinterType printerModel, Limitation limitation, ArrayList<PrinterSetting> printerSettings, PrinterInformation prtInfo) {
        initComponents();
        mPrinterSettings = printerSettings;
        mLimitation = limitation;
        mPrinterModel = printerModel;
        mPrinter = prtInfo;

        if (mPrinterSettings != null) {
            mUpdatedPrinterSettings = new ArrayList<PrinterSetting>();
            for (PrinterSetting setting : mPrinterSettings) {
                mUpdatedPrinterSettings.add((PrinterSetting) setting.clone());
            }
            generateSettingUI();
        }
    }

    /**
     * Returns clones of only the hardware-category settings, with each value replaced by what its
     * editor currently holds; settings without a matching editor keep their cloned value.
     */
    public ArrayList<PrinterSetting> getUpdatedPrinterSetting() {
        ArrayList<PrinterSetting> newSettings = new ArrayList<PrinterSetting>();
        int settingIndex;
        int index;
        String settingKeyName;
        String settingValue;
        String itemValue;

        if (mPrinterSettings == null) {
            return newSettings;
        }
        for (index = 0; index < mPrinterSettings.size(); index++) {
            // Same category filter as generateSettingUI, so every editor's setting has a clone in
            // newSettings and the name lookups below search only these clones.
            if ((mPrinterSettings.get(index).settingCategory().getValue() & SETTING_CATEGORY.getValue()) == mPrinterSettings.get(index).settingCategory().getValue()) {
                newSettings.add((PrinterSetting) mPrinterSettings.get(index).clone());
            }
        }
        // The view is the setting panel installed by generateSettingUI; its children alternate row
        // panel and info panel.
        JPanel panel = (JPanel) jScrollPane.getViewport().getView();
        if (panel == null) {
            return newSettings;
        }

        for (index = 0; index < panel.getComponentCount(); index++) {
            java.awt.Component component = panel.getComponent(index);
            if (component instanceof JPanel) {
                JPanel itemPanel = (JPanel) component;
                // Info panels hold only one label, so this count test skips them; in row panels
                // the editor sits at position 1 after the name label.
                if (itemPanel.getComponentCount() >= 2) {
                    if (itemPanel.getComponent(1) instanceof JComboBox) {
                        JComboBox combobox = (JComboBox) itemPanel.getComponent(1);
                        settingKeyName = combobox.getName().replaceFirst(COMPONENT_ID, "");
                        // A combo box with no items or no selection leaves its setting's cloned
                        // value unchanged.
                        if (combobox.getSelectedItem() == null) {
                            continue;
                        }
                        settingValue = combobox.getSelectedItem().toString();
                        settingIndex = mLimitation.getPrinterSettingIndexByName(newSettings, settingKeyName);
                        // The combo box lists translated text, so the chosen text is passed back
                        // through the limitation to recover the stored item value.
                        itemValue = mLimitation.getFirstFoundItemValueByString(newSettings.get(settingIndex).settingItems, settingValue);
                        newSettings.get(settingIndex).value = itemValue;
                    } else if (itemPanel.getComponent(1) instanceof JTextField) {
                        JTextField textField = (JTextField) itemPanel.getComponent(1);
                        settingKeyName = textField.getName().replaceFirst(COMPONENT_ID, "");
                        settingIndex = mLimitation.getPrinterSettingIndexByName(newSettings, settingKeyName);
                        newSettings.get(settingIndex).value = textField.getText();
                    } else if (itemPanel.getComponent(1) instanceof JTECIpAddressTextBox) {
                        JTECIpAddressTextBox ipBox = (JTECIpAddressTextBox) itemPanel.getComponent(1);
                        settingKeyName = ipBox.getName().replaceFirst(COMPONENT_ID, "");
                        settingIndex = mLimitation.getPrinterSettingIndexByName(newSettings, settingKeyName);
                        newSettings.get(settingIndex).value = ipBox.getIpAddressString();
                    }
                }
            }
        }

        return newSettings;
    }

    /**
     * Rebuilds the whole setting panel from the original settings and makes it the scroll pane's
     * view, replacing any earlier one.
     */
    private void generateSettingUI() {
        JPanel panel = (JPanel) jScrollPane.getViewport().getView();
        if (panel != null) {
            panel.removeAll();
        }
        JPanel settingPanel = new JPanel(new BorderLayout());
        // The BorderLayout given in the constructor is replaced here; the vertical BoxLayout
        // stacks rows top to bottom.
        settingPanel.setLayout(new BoxLayout(settingPanel, BoxLayout.Y_AXIS));
        Font font = new Font("Courier", Font.BOLD, 12);
        JPanel itemPanel;
        JLabel label;
        for (int settingIndex = 0; settingIndex < mPrinterSettings.size(); settingIndex++) {
            PrinterSetting setting = mPrinterSettings.get(settingIndex);
            if ((setting.settingCategory().getValue() & SETTING_CATEGORY.getValue()) == setting.settingCategory().getValue()) {
                // Enable state at build time is judged against the original settings; later
                // changes are judged against the working copies.
                boolean isSettingEnabled = mLimitation.isSettingEnable(mPrinterModel, setting.name, mPrinterSettings, mPrinter);
                itemPanel = new JPanel();
                itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.LINE_AXIS));
                label = new JLabel(mLimitation.getTranslation(setting.name));
                Font infoFont = new Font("Courier", Font.ITALIC, 12);
                JLabel infoLabel = new JLabel("");
                infoLabel.setFont(infoFont);
                label.setFont(font);
                // A fixed 200-pixel label width plus the 10-pixel row border is why the info panel
                // below is indented by 210, so the default text lines up under the editor column.
                label.setMinimumSize(new Dimension(200, 30));
                label.setPreferredSize(new Dimension(200, 30));
                label.setMaximumSize(new Dimension(200, 30));
                itemPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
                itemPanel.add(label);
                // These three types get a drop-down listing every setting item by its translated
                // key name.
                if (setting.settingType == SettingType.PRINTER_SETTING_CHANGE || setting.settingType == SettingType.TOP_LOGO_SETTING
                        || setting.settingType == SettingType.BOTTOM_LOGO_SETTING) {
                    JComboBox combobox = new JComboBox();
                    combobox.setName(COMPONENT_ID + setting.name);
                    for (int itemIndex = 0; itemIndex < setting.settingItems.size(); itemIndex++) {
                        String text = mLimitation.getTranslation(setting.settingItems.get(itemIndex).valueKeyName);
                        combobox.addItem(text);
                    }
                    if (setting.settingItems.size() > 0) {
                        // Selection is set before the listeners are added, so building the row
                        // fires no recoloring; it is skipped when the item list is empty.
                        combobox.setSelectedIndex(setting.getItemIndexBasedOnValue(setting.value));
                    }
                    combobox.setPreferredSize(new Dimension(250, 30));
                    combobox.setMaximumSize(new Dimension(250, 30));
                    combobox.setMinimumSize(new Dimension(250, 30));
                    combobox.addActionListener(this);
                    combobox.addPopupMenuListener(this);
                    combobox.setEnabled(isSettingEnabled);
                    itemPanel.add(combobox);
                    // The default is shown by translating the key name of the item that matches
                    // the default value.
                    infoLabel.setText("Default : " + mLimitation.getTranslation(setting.getItemKeyNameBasedOnValue(setting.defaultValue)));
                } else if (setting.settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE || setting.settingType == SettingType.NORMAL_DIAGNOSTIC
                        || setting.settingType == SettingType.LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR
                        || setting.settingType == SettingType.DIAGNOSTIC_WITH_NULL_TERMINATOR) {
                    // These types get free text; the first setting item must exist because its
                    // value supplies the regular expression that filters what can be typed.
                    JTextField textField = new JTextField(setting.value);
                    textField.setName(COMPONENT_ID + setting.name);
                    textField.addKeyListener(this);
                    PlainDocument doc = (PlainDocument) textField.getDocument();
                    doc.setDocumentFilter(new TextRegExFilter(setting.settingItems.get(0).value));
                    String info = "Default : " + setting.defaultValue;
                    // Min and max are appended only when a max is given, for example "Default : 5,
                    // Min : 1, Max : 10".
                    if (setting.settingItems.get(0).maxValue.length() > 0) {
                        // max value exist
                        info += ", Min : " + setting.settingItems.get(0).minValue + ", Max : " + setting.settingItems.get(0).maxValue;
                    }
                    textField.setEnabled(isSettingEnabled);
                    textField.setMinimumSize(new Dimension(250, 30));
                    textField.setMaximumSize(new Dimension(250, 30));
                    itemPanel.add(textField);
                    infoLabel.setText(info);
                } else {
                    JTECIpAddressTextBox ipField = new JTECIpAddressTextBox(setting.value);
                    ipField.setName(COMPONENT_ID + setting.name);
                    ipField.isEnableChangeColor = true;
                    ipField.enableIpTextBox(isSettingEnabled);
                    ipField.setMinimumSize(new Dimension(250, 30));
                    ipField.setMaximumSize(new Dimension(250, 30));
                    itemPanel.add(ipField);
                    infoLabel.setText("Default : " + setting.defaultValue);
                }
                // The unit column is always 100 pixels wide and blank when there are no items or
                // the first item has no unit.
                if (setting.settingItems != null && setting.settingItems.size() > 0) {
                    JLabel unitLabel = new JLabel((setting.settingItems.get(0).unit != null) ? ("    " + setting.settingItems.get(0).unit) : "");
                    unitLabel.setPreferredSize(new Dimension(100, 30));
                    itemPanel.add(unitLabel);
                } else {
                    JLabel unitLabel = new JLabel("");
                    unitLabel.setPreferredSize(new Dimension(100, 30));
                    itemPanel.add(unitLabel);
                }
                JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
                infoPanel.setLayout(new BorderLayout());
                infoPanel.add(infoLabel);
                // The 210-pixel left border matches the 200-pixel label plus the 10-pixel row
                // border.
                infoPanel.setBorder(BorderFactory.createEmptyBorder(0, 210, 0, 0));
                // Row before info panel; the scanning loops rely on this alternation and on the
                // editor being the row's second child.
                settingPanel.add(itemPanel);
                settingPanel.add(infoPanel);
                // In a vertical BoxLayout children with differing alignments are not left-aligned
                // together, so both panels are set to the left edge.
                infoPanel.setAlignmentX(LEFT_ALIGNMENT);
                itemPanel.setAlignmentX(LEFT_ALIGNMENT);
            }
        }
        jScrollPane.setViewportView(settingPanel);
        // Sixteen pixels per scroll step, as the default step is too small for rows of this
        // height.
        jScrollPane.getVerticalScrollBar().setUnitIncrement(16);
    }

    /**
     * Red when the chosen index differs from the index of the original value, black otherwise; no
     * selection (-1) stays black, so choosing index 0 when the original value maps to index 2
     * paints red.
     */
    private void setComboBoxColorBasedOnSelection(final JComboBox combobox) {
        String settingKeyName = combobox.getName().replaceFirst(COMPONENT_ID, "");
        int selectedIndex = combobox.getSelectedIndex();
        int index = mLimitation.getPrinterSettingIndexByName(mPrinterSettings, settingKeyName);
        if (selectedIndex != -1 && selectedIndex != mPrinterSettings.get(index).getItemIndexBasedOnValue(mPrinterSettings.get(index).value)) {
            // The renderer forces the foreground on each paint, which colors the text shown in the
            // closed combo box.
            combobox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public void paint(Graphics g) {
                    setForeground(Color.RED);
                    super.paint(g);
                }
            });
        } else {
            combobox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public void paint(Graphics g) {
                    setForeground(Color.BLACK);
                    super.paint(g);
                }
            });
        }
    }

    /**
     * Compares the typed text with the original value string; if the original value is null the
     * text is always shown red.
     */
    private void setTextFieldColorBasedOnValue(final JTextField textField) {
        String settingKeyName = textField.getName().replaceFirst(COMPONENT_ID, "");
        int index = mLimitation.getPrinterSettingIndexByName(mPrinterSettings, settingKeyName);
        String value = textField.getText();
        if (!value.equals(mPrinterSettings.get(index).value)) {
            textField.setForeground(Color.red);
        } else {
            textField.setForeground(Color.black);
        }
    }

    /**
     * For a combo box source, first stores the chosen item value in the working copy, then
     * re-evaluates every editor's enable state against the working copies, so one setting can
     * enable or disable others.
     */
    private void updateComponentsEnableState(Object obj) {
        String settingKeyName;
        String settingValue;

        if (obj instanceof JComboBox) {
            JComboBox combobox = (JComboBox) obj;
            String itemValue;
            settingKeyName = combobox.getName().replaceFirst(COMPONENT_ID, "");
            // Assumes the combo box has a selection; a null selected item would throw here.
            settingValue = combobox.getSelectedItem().toString();
            int settingIndex = mLimitation.getPrinterSettingIndexByName(mUpdatedPrinterSettings, settingKeyName);
            itemValue = mLimitation.getFirstFoundItemValueByString(mUpdatedPrinterSettings.get(settingIndex).settingItems, settingValue);
            mUpdatedPrinterSettings.get(settingIndex).value = itemValue;
        }
        JPanel panel = (JPanel) jScrollPane.getViewport().getView();
        if (panel == null) {
            return;
        }

        for (int index = 0; index < panel.getComponentCount(); index++) {
            java.awt.Component component = panel.getComponent(index);
            if (component instanceof JPanel) {
                JPanel itemPanel = (JPanel) component;
                if (itemPanel.getComponentCount() >= 2) {
                    if (itemPanel.getComponent(1) instanceof JComboBox) {
                        JComboBox combobox = (JComboBox) itemPanel.getComponent(1);
                        settingKeyName = combobox.getName().replaceFirst(COMPONENT_ID, "");
                        combobox.setEnabled(mLimitation.isSettingEnable(mPrinterModel, settingKeyName, mUpdatedPrinterSettings, mPrinter));
                    } else if (itemPanel.getComponent(1) instanceof JTextField) {
                        JTextField textField = (JTextField) itemPanel.getComponent(1);
                        settingKeyName = textField.getName().replaceFirst(COMPONENT_ID, "");
                        textField.setEnabled(mLimitation.isSettingEnable(mPrinterModel, settingKeyName, mUpdatedPrinterSettings, mPrinter));
                    } else if (itemPanel.getComponent(1) instanceof JTECIpAddressTextBox) {
                        JTECIpAddressTextBox ipBox = (JTECIpAddressTextBox) itemPanel.getComponent(1);
                        settingKeyName = ipBox.getName().replaceFirst(COMPONENT_ID, "");
                        ipBox.enableIpTextBox(mLimitation.isSettingEnable(mPrinterModel, settingKeyName, mUpdatedPrinterSettings, mPrinter));
                    }
                }
            }
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        jScrollPane = new javax.swing.JScrollPane();
        // No horizontal scrolling, so rows must fit the visible width.
        jScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);

        // The scroll pane fills the whole tab, with a preferred size of 400 by 300 pixels.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 400,
                        Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE,
                300, Short.MAX_VALUE));
    }// </editor-fold>

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JComboBox) {
            JComboBox combobox = (JComboBox) e.getSource();
            setComboBoxColorBasedOnSelection(combobox);
        }
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if (e.getSource() instanceof JComboBox) {
            JComboBox combobox = (JComboBox) e.getSource();
            combobox.setRenderer(new DefaultListCellRenderer() {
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
            setComboBoxColorBasedOnSelection(combobox);
            updateComponentsEnableState(e.getSource());
        }
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
        // not implement
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // not implement
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // not implement
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getSource() instanceof JTextField) {
            JTextField textField = (JTextField) e.getSource();
            setTextFieldColorBasedOnValue(textField);
        }
    }

    /**
     * Created in initComponents; its viewport view is the setting panel every lookup in this class
     * goes through.
     */
    private javax.swing.JScrollPane jScrollPane;
}
