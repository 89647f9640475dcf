/*
 * Shows the eco-category printer settings as a scrolling form of editors beside a sample receipt
 * preview that changes with the chosen values. The constructor builds the form from the setting
 * list, and every editor is named with a fixed prefix plus its setting name; later code finds a
 * setting again by stripping that prefix. Combo box changes update a working copy of the settings,
 * recompute which editors are enabled, and redraw the preview. Red text marks any editor whose
 * value differs from the value it was loaded with. getUpdatedPrinterSetting reads the current
 * editor values back into fresh copies for the caller.
 */
package com.drasavel.unifiedutility.gui.printerconfiguration;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.printerconfiguration.EcoFunctionSetting;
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
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListCellRenderer;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.PlainDocument;

public class EcoTabPanel extends javax.swing.JPanel implements ActionListener, PopupMenuListener, KeyListener {

    /**
     * Only settings whose category bits are a subset of this category's bits are shown and
     * returned; see the mask test in getUpdatedPrinterSetting.
     */
    private static final SettingCategory SETTING_CATEGORY = SettingCategory.ECO;
    /**
     * Prefix put before each setting name to form an editor's component name, e.g. "TEC" +
     * "RemoveUpperSpace"; replaceFirst strips it again to recover the name.
     */
    private static final String COMPONENT_ID = "TEC";
    /**
     * Settings as loaded; the baseline that the red and black colouring compares against, and the
     * base of the list that getUpdatedPrinterSetting returns.
     */
    private ArrayList<PrinterSetting> mPrinterSettings;
    /**
     * Working clones of mPrinterSettings; combo box choices are written here so that the enable
     * rules are checked against the values being edited. It stays null when no settings were
     * passed in.
     */
    private ArrayList<PrinterSetting> mUpdatedPrinterSettings;
    private Limitation mLimitation;
    private PrinterType mPrinterModel;
    private PrinterInformation mPrinter;

    public EcoTabPanel(PrinterType printerModel,
            Limitation limitation,
            ArrayList<PrinterSetting> printerSettings,
            PrinterInformation prtInfo) {
        // Must run first: generateSettingUI and updateEcoFunctionImage use the scroll pane and
        // preview labels created here.
        initComponents();
        this.mPrinterSettings = printerSettings;
        this.mLimitation = limitation;
        this.mPrinterModel = printerModel;
        this.mPrinter = prtInfo;

        // With a null list no form is built and no preview update runs, so the panel shows only
        // the default preview.
        if (this.mPrinterSettings != null) {
            this.mUpdatedPrinterSettings = new ArrayList<PrinterSetting>();
            for (PrinterSetting setting : this.mPrinterSettings) {
                // Each setting is cloned so that edits made through mUpdatedPrinterSettings never
                // reach the caller's list.
                this.mUpdatedPrinterSettings.add((PrinterSetting) setting.clone());
            }
            generateSettingUI();
            // Runs after generateSettingUI because the preview is computed from the editors'
            // current values, which exist only once the form is built.
            updateEcoFunctionImage();
        }

    }

    /**
     *
     * @return the user updated printer setting
     */
    public ArrayList<PrinterSetting> getUpdatedPrinterSetting() {

        // Result starts as clones of every in-category original setting, so any setting without a
        // matching editor, or a combo box with no selection, keeps its loaded value.
        ArrayList<PrinterSetting> newSettings = new ArrayList<PrinterSetting>();

        for (int index = 0; this.mPrinterSettings != null && index < this.mPrinterSettings.size(); index++) {
            // Subset test: a category passes when ANDing it with this tab's category leaves it
            // unchanged. For example, if this tab's value were 6 (binary 110), a category of 2
            // (010) passes and 3 (011) fails; a category of 0 always passes.
            if ((this.mPrinterSettings.get(index).settingCategory().getValue() & SETTING_CATEGORY.getValue()) == this.mPrinterSettings.get(index).settingCategory().getValue()) {
                newSettings.add((PrinterSetting) this.mPrinterSettings.get(index).clone());
            }
        }

        // The form panel built by generateSettingUI; it is null only before a form has been set as
        // the viewport view.
        JPanel panel = (JPanel) this.jScrollPane.getViewport().getView();
        if (panel == null) {
            return newSettings;
        }
        // Children of the form alternate between row panels and info panels, with an optional
        // JLabel note after some rows. Only row panels hold an editor at index 1, after the name
        // label at index 0.
        for (int index = 0; index < panel.getComponentCount(); index++) {
            Component component = panel.getComponent(index);
            if (component instanceof JPanel) {
                JPanel itemPanel = (JPanel) component;

                // Info panels hold a single label, so this skips them; note labels are not JPanels
                // and fail the test above.
                if (itemPanel.getComponentCount() < 2) {
                    continue;
                }

                if (itemPanel.getComponent(1) instanceof JComboBox) {
                    JComboBox combobox = (JComboBox) itemPanel.getComponent(1);
                    // Turns "TECname" back into "name"; the prefix contains no regex
                    // metacharacters, so replaceFirst removes exactly the prepended text.
                    String name = combobox.getName().replaceFirst(this.COMPONENT_ID, "");
                    if (combobox.getSelectedItem() == null) {
                        continue;
                    }
                    String selectedValue = combobox.getSelectedItem().toString();
                    // The returned index is used without a bounds check, so every editor name must
                    // match a setting in newSettings; generateSettingUI only creates editors for
                    // settings in that same category.
                    int settingIndex = this.mLimitation.getPrinterSettingIndexByName(newSettings, name);
                    // The combo box shows translated text, so the stored item value is looked up
                    // from that text instead of from the selected index.
                    String value = this.mLimitation.getFirstFoundItemValueByString(newSettings.get(settingIndex).settingItems, selectedValue);
                    newSettings.get(settingIndex).value = value;
                } else if (itemPanel.getComponent(1) instanceof JTextField) {
                    JTextField textField = (JTextField) itemPanel.getComponent(1);
                    String name = textField.getName().replaceFirst(this.COMPONENT_ID, "");
                    int settingIndex = this.mLimitation.getPrinterSettingIndexByName(newSettings, name);
                    // Text is stored as typed; the document filter set in generateSettingUI is the
                    // only limit on what it can contain.
                    newSettings.get(settingIndex).value = textField.getText();

                } else if (itemPanel.getComponent(1) instanceof JTECIpAddressTextBox) {
                    JTECIpAddressTextBox ipBox = (JTECIpAddressTextBox) itemPanel.getComponent(1);
                    String name = ipBox.getName().replaceFirst(this.COMPONENT_ID, "");
                    int settingIndex = this.mLimitation.getPrinterSettingIndexByName(newSettings, name);
                    newSettings.get(settingIndex).value = ipBox.getIpAddressString();
                }
            }
        }

        return newSettings;
    }

    private void generateSettingUI() {
        // Clears any earlier form; a fresh panel replaces it as the viewport view at the end of
        // this method.
        JPanel panel = (JPanel) this.jScrollPane.getViewport().getView();
        if (panel != null) {
            panel.removeAll();
        }

        JPanel settingPanel = new JPanel(new BorderLayout());
        // The BoxLayout set here replaces the BorderLayout passed to the constructor, so rows
        // stack top to bottom.
        settingPanel.setLayout(new BoxLayout(settingPanel, BoxLayout.Y_AXIS));
        Font font = new Font("Courier", Font.BOLD, 12);
        Font specialInfoFont = new Font("Courier", Font.PLAIN, 12);

        for (int settingIndex = 0; settingIndex < this.mPrinterSettings.size(); settingIndex++) {
            PrinterSetting setting = this.mPrinterSettings.get(settingIndex);

            if ((setting.settingCategory().getValue() & SETTING_CATEGORY.getValue()) != setting.settingCategory().getValue()) {
                continue;
            }

            // Initial enabled state is judged against the loaded settings; later changes use
            // mUpdatedPrinterSettings in updateComponentsEnableState.
            boolean isSettingEnabled = this.mLimitation.isSettingEnable(this.mPrinterModel, setting.name, this.mPrinterSettings, this.mPrinter);
            JPanel itemPanel = new JPanel();
            itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.LINE_AXIS));
            JLabel label = new JLabel(mLimitation.getTranslation(setting.name));
            Font infoFont = new Font("Courier", Font.ITALIC, 12);
            JLabel infoLabel = new JLabel("");
            infoLabel.setFont(infoFont);
            label.setFont(font);
            label.setPreferredSize(new Dimension(200, 30));
            itemPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
            // The name label must be added first: the read-back code expects the editor at
            // component index 1.
            itemPanel.add(label);

            // Three setting types use a combo box of translated item names, several diagnostic and
            // variable types use a filtered text field, and any other type falls through to the IP
            // address box.
            if (setting.settingType == SettingType.PRINTER_SETTING_CHANGE || setting.settingType == SettingType.TOP_LOGO_SETTING || setting.settingType == SettingType.BOTTOM_LOGO_SETTING) {
                //Create combobox
                JComboBox combobox = new JComboBox();
                combobox.setName(this.COMPONENT_ID + setting.name);
                for (int itemIndex = 0; itemIndex < setting.settingItems.size(); itemIndex++) {
                    String text = mLimitation.getTranslation(setting.settingItems.get(itemIndex).valueKeyName);
                    combobox.addItem(text);
                }
                if (setting.settingItems.size() > 0) {
                    // The selection is set before any listener is attached, so loading the initial
                    // value does not trigger actionPerformed.
                    combobox.setSelectedIndex(setting.getItemIndexBasedOnValue(setting.value));
                }
                combobox.setPreferredSize(new Dimension(200, 30));
                combobox.addActionListener(this);
                // The popup listener switches the renderer to black while the list is open and
                // restores the change colour once it closes.
                combobox.addPopupMenuListener(this);
                combobox.setEnabled(isSettingEnabled);

                itemPanel.add(combobox);

                //Set Default Value
                infoLabel.setText("Default : " + mLimitation.getTranslation(setting.getItemKeyNameBasedOnValue(setting.defaultValue)));

            } else if (setting.settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE
                    || setting.settingType == SettingType.NORMAL_DIAGNOSTIC
                    || setting.settingType == SettingType.LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR
                    || setting.settingType == SettingType.DIAGNOSTIC_WITH_NULL_TERMINATOR) {

                JTextField textField = new JTextField(setting.value);
                textField.setName(this.COMPONENT_ID + setting.name);
                textField.addKeyListener(this);
                PlainDocument doc = (PlainDocument) textField.getDocument();
                // The first item's value is used as the regular expression that limits what can be
                // typed; these setting types therefore need at least one item.
                doc.setDocumentFilter(new TextRegExFilter(setting.settingItems.get(0).value));
                String info = "Default : " + setting.defaultValue;
                // Min and max are shown only when the first item has a non-empty maxValue.
                if (setting.settingItems.get(0).maxValue.length() > 0) {
                    info += ", Min : " + setting.settingItems.get(0).minValue + ", Max : " + setting.settingItems.get(0).maxValue;
                }

                textField.setEnabled(isSettingEnabled);
                itemPanel.add(textField);

                //Set Default Value
                infoLabel.setText(info);

            } else {

                JTECIpAddressTextBox ipField = new JTECIpAddressTextBox(setting.value);
                ipField.setName(this.COMPONENT_ID + setting.name);
                // Lets the IP box colour its own text as it is edited, since keyReleased here only
                // handles plain text fields.
                ipField.isEnableChangeColor = true;
                ipField.enableIpTextBox(isSettingEnabled);
                itemPanel.add(ipField);

                //Set Default Value
                infoLabel.setText("Default : " + setting.defaultValue);

            }

            //Add unit label
            if (setting.settingItems != null && setting.settingItems.size() > 0) {
                // Unit text is indented by four spaces and taken from the first item; a null unit
                // gives an empty label so the row layout stays the same.
                JLabel unitLabel = new JLabel((setting.settingItems.get(0).unit != null) ? "    " + setting.settingItems.get(0).unit : "");
                unitLabel.setPreferredSize(new Dimension(200, 30));
                itemPanel.add(unitLabel);
            } else {
                JLabel unitLabel = new JLabel("");
                // Settings without items get a narrower 100-pixel spacer in place of the 200-pixel
                // unit label.
                unitLabel.setPreferredSize(new Dimension(100, 30));
                itemPanel.add(unitLabel);
            }

            //Add default value label            
            JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
            infoPanel.setLayout(new BorderLayout());
            infoPanel.add(infoLabel);
            // Left inset 210 is the 200-pixel name label plus the row's 10-pixel border, so the
            // default text lines up under the editor.
            infoPanel.setBorder(BorderFactory.createEmptyBorder(0, 210, 0, 0));

            settingPanel.add(itemPanel);
            settingPanel.add(infoPanel);

            // Add comment label
            if (setting.name.equalsIgnoreCase("RemoveUpperSpace")
                    || setting.name.equalsIgnoreCase("RemoveLowerSpace")
                    || setting.name.equalsIgnoreCase("RegisteredLogoRemoval")) {
                JLabel specialInfoLabel = new JLabel("*Setting is effective only if compatible top margin is disabled");
                specialInfoLabel.setFont(specialInfoFont);
                specialInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
                specialInfoLabel.setForeground(Color.darkGray);
                settingPanel.add(specialInfoLabel);
            }

            //Allign components to left-top
            infoPanel.setAlignmentX(LEFT_ALIGNMENT);
            itemPanel.setAlignmentX(LEFT_ALIGNMENT);
        }

        // add to scrollpane
        jScrollPane.setViewportView(settingPanel);

        // Update scroll speed
        jScrollPane.getVerticalScrollBar().setUnitIncrement(16);
    }

    private void setComboBoxColorBasedOnSelection(JComboBox combobox) {
        String name = combobox.getName().replaceFirst(this.COMPONENT_ID, "");
        int selectedIndex = combobox.getSelectedIndex();
        // Looks the name up in the loaded settings, not the working copy, so the colour shows a
        // change from the original value, not from the last choice.
        int index = this.mLimitation.getPrinterSettingIndexByName(this.mPrinterSettings, name);

        // Compare the selected value with the original setting value
        if (selectedIndex != -1 && selectedIndex != this.mPrinterSettings.get(index).getItemIndexBasedOnValue(this.mPrinterSettings.get(index).value)) {
            // A new renderer is installed because the renderer draws the closed box's displayed
            // value; setting the foreground inside paint overrides the colour the default renderer
            // chose.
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

    private void setTextFieldColorBasedOnValue(JTextField textField) {
        String name = textField.getName().replaceFirst(this.COMPONENT_ID, "");
        int index = mLimitation.getPrinterSettingIndexByName(this.mPrinterSettings, name);
        String value = textField.getText();

        // Compare the entered value with the original setting value
        if (value.equals(this.mPrinterSettings.get(index).value) == false) {
            textField.setForeground(Color.red);
        } else {
            textField.setForeground(Color.black);
        }
    }

    private void updateEcoFunctionImage() {
        // Update components
        ArrayList<PrinterSetting> currentSettings = getUpdatedPrinterSetting();
        EcoFunctionSetting ecoSettingParam = this.mLimitation.getEcoSettingParameterFromCurrentSettings(this.mPrinterModel, currentSettings);

        // Each flag hides or restyles the part of the sample receipt it affects; the upper and
        // lower spacer panels are 18 and 14 pixels tall, so hiding them closes those gaps.
        this.jLogoLabel.setVisible(!ecoSettingParam.isLogoRemoved);

        Font font = new Font("Segoe UI", (ecoSettingParam.isBoldFontRemoved ? Font.PLAIN : Font.BOLD), 14);
        this.jItemALabel.setFont(font);
        this.jItemBLabel.setFont(font);
        this.jItemCLabel.setFont(font);
        this.jTotalLabel.setFont(font);

        this.jUpperSpacePanel.setVisible(!ecoSettingParam.isUpperSpaceRemoved);
        this.jLowerSpacePanel.setVisible(!ecoSettingParam.isLowerSpaceRemoved);

        // Row height is the reduced line-feed value, less 10 more when line spacing is removed.
        // For example, a value of 30 gives item rows 30 pixels high, or 20 with line spacing
        // removed.
        int additionalDotsRemoved = ecoSettingParam.isLineSpaceRemoved ? 10 : 0;
        this.jItemALabel.setPreferredSize(new Dimension(227, ecoSettingParam.lineFeedReductionValue - additionalDotsRemoved));
        this.jItemALabel.setMinimumSize(new Dimension(227, ecoSettingParam.lineFeedReductionValue - additionalDotsRemoved));
        this.jItemBLabel.setPreferredSize(new Dimension(227, ecoSettingParam.lineFeedReductionValue - additionalDotsRemoved));
        this.jItemBLabel.setMinimumSize(new Dimension(227, ecoSettingParam.lineFeedReductionValue - additionalDotsRemoved));
        this.jItemCLabel.setPreferredSize(new Dimension(227, ecoSettingParam.lineFeedReductionValue - additionalDotsRemoved));
        this.jItemCLabel.setMinimumSize(new Dimension(227, ecoSettingParam.lineFeedReductionValue - additionalDotsRemoved));
        // The separator row is 10 pixels high when line spacing is removed and 5 otherwise.
        this.jSeparatorLabel.setPreferredSize(new Dimension(227, (ecoSettingParam.isLineSpaceRemoved ? 10 : 5)));
        this.jSeparatorLabel.setMinimumSize(new Dimension(227, (ecoSettingParam.isLineSpaceRemoved ? 10 : 5)));

        try {
            // The barcode is reloaded and stretched to 227 pixels wide and the given height on
            // each update, so the shrink does not compound on an already scaled image.
            URL imgURL = getClass().getResource("/Pictures/barcode.png");
            BufferedImage buffImg = ImageIO.read(imgURL);
            Image img = buffImg.getScaledInstance(227, ecoSettingParam.barcodeHeightReduction, Image.SCALE_DEFAULT);
            ImageIcon icon = new ImageIcon(img);
            this.jBarcodeLabel.setIcon(icon);
        } catch (IOException io) {
        }

        //Double width / double height image
        String imagePath = !ecoSettingParam.isForceSingleWidthFontEnabled && !ecoSettingParam.isForceSingleHeightFontEnabled
                ? "/Pictures/DWyesDHyes.png"
                : !ecoSettingParam.isForceSingleWidthFontEnabled && ecoSettingParam.isForceSingleHeightFontEnabled
                ? "/Pictures/DWyesDHno.png"
                : ecoSettingParam.isForceSingleWidthFontEnabled && !ecoSettingParam.isForceSingleHeightFontEnabled
                ? "/Pictures/DWnoDHyes.png"
                : "/Pictures/DWnoDHno.png";

        URL imgURL = getClass().getResource(imagePath);
        ImageIcon icon = new ImageIcon(imgURL, "");
        this.jDWDHLabel.setIcon(icon);
        // When enabled the footer shows black text on white, and otherwise white on black; the
        // label is opaque, so the background colour is painted.
        this.jWhiteBlackReverseLabel.setForeground(ecoSettingParam.isWhiteBlackReverseEnabled ? Color.BLACK : Color.WHITE);
        this.jWhiteBlackReverseLabel.setBackground(ecoSettingParam.isWhiteBlackReverseEnabled ? Color.WHITE : Color.BLACK);
    }

    private void updateComponentsEnableState(Object obj) {

        // SET the parent setting value if required
        if (obj instanceof JComboBox) {
            JComboBox combobox = (JComboBox) obj;
            String name = combobox.getName().replaceFirst(this.COMPONENT_ID, "");
            // Called from actionPerformed with a combo box source; the getSelectedItem result is
            // used with no null check.
            String selectedValue = combobox.getSelectedItem().toString();
            int settingIndex = this.mLimitation.getPrinterSettingIndexByName(this.mUpdatedPrinterSettings, name);
            // Translated display text is matched back to the item's stored value, as in
            // getUpdatedPrinterSetting.
            String value = this.mLimitation.getFirstFoundItemValueByString(this.mUpdatedPrinterSettings.get(settingIndex).settingItems, selectedValue);
            this.mUpdatedPrinterSettings.get(settingIndex).value = value;
        }

        // Update components
        JPanel panel = (JPanel) this.jScrollPane.getViewport().getView();
        if (panel == null) {
            return;
        }
        // Walks the same row layout as getUpdatedPrinterSetting and re-evaluates every editor,
        // since one setting's value can enable or disable others.
        for (int index = 0; index < panel.getComponentCount(); index++) {
            Component component = panel.getComponent(index);
            if (component instanceof JPanel) {
                JPanel itemPanel = (JPanel) component;

                if (itemPanel.getComponentCount() < 2) {
                    continue;
                }

                if (itemPanel.getComponent(1) instanceof JComboBox) {
                    JComboBox combobox = (JComboBox) itemPanel.getComponent(1);
                    String name = combobox.getName().replaceFirst(this.COMPONENT_ID, "");
                    combobox.setEnabled(this.mLimitation.isSettingEnable(this.mPrinterModel, name, this.mUpdatedPrinterSettings, this.mPrinter));
                } else if (itemPanel.getComponent(1) instanceof JTextField) {
                    JTextField textField = (JTextField) itemPanel.getComponent(1);
                    String name = textField.getName().replaceFirst(this.COMPONENT_ID, "");
                    textField.setEnabled(this.mLimitation.isSettingEnable(this.mPrinterModel, name, this.mUpdatedPrinterSettings, this.mPrinter));
                } else if (itemPanel.getComponent(1) instanceof JTECIpAddressTextBox) {
                    JTECIpAddressTextBox ipBox = (JTECIpAddressTextBox) itemPanel.getComponent(1);
                    String name = ipBox.getName().replaceFirst(this.COMPONENT_ID, "");
                    ipBox.enableIpTextBox(this.mLimitation.isSettingEnable(this.mPrinterModel, name, this.mUpdatedPrinterSettings, this.mPrinter));
                }
            }
        }

    }

    private void initComponents() {

        // Builds the preview receipt: a white panel stacking a top spacer, logo, three item rows,
        // separator, total, barcode, footer, size sample image and bottom spacer, placed to the
        // right of the settings scroll pane.
        jLabel3 = new JLabel();
        jScrollPane = new JScrollPane();
        jPanel1 = new JPanel();
        jPanel2 = new JPanel();
        jUpperSpacePanel = new JPanel();
        jLogoLabel = new JLabel();
        jItemALabel = new JLabel();
        jItemBLabel = new JLabel();
        jItemCLabel = new JLabel();
        jSeparatorLabel = new JLabel();
        jTotalLabel = new JLabel();
        jBarcodeLabel = new JLabel();
        jWhiteBlackReverseLabel = new JLabel();
        jLowerSpacePanel = new JPanel();
        jSeparator1 = new JSeparator();
        jDWDHLabel = new JLabel();

        jLabel3.setFont(new Font("Segoe UI", 1, 18)); // NOI18N
        jLabel3.setText("Item A                        $10");

        jPanel2.setBackground(new Color(255, 255, 255));

        jUpperSpacePanel.setOpaque(false);

        // An empty, see-through panel 18 pixels tall that stands in for the top margin;
        // updateEcoFunctionImage hides it to show the margin removed.
        GroupLayout jUpperSpacePanelLayout = new GroupLayout(jUpperSpacePanel);
        jUpperSpacePanel.setLayout(jUpperSpacePanelLayout);
        jUpperSpacePanelLayout.setHorizontalGroup(
                jUpperSpacePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );
        jUpperSpacePanelLayout.setVerticalGroup(
                jUpperSpacePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 18, Short.MAX_VALUE)
        );

        jLogoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Loaded from the classpath at construction; getResource returns null for a missing
        // resource and ImageIcon then fails.
        jLogoLabel.setIcon(new ImageIcon(getClass().getResource("/Pictures/DN_Mono.PNG"))); // NOI18N

        jItemALabel.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jItemALabel.setForeground(new Color(0, 0, 0));
        jItemALabel.setHorizontalAlignment(SwingConstants.CENTER);
        jItemALabel.setText("Item A                           $10");

        jItemBLabel.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jItemBLabel.setForeground(new Color(0, 0, 0));
        jItemBLabel.setHorizontalAlignment(SwingConstants.CENTER);
        jItemBLabel.setText("Item B                           $11");

        jItemCLabel.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jItemCLabel.setForeground(new Color(0, 0, 0));
        jItemCLabel.setHorizontalAlignment(SwingConstants.CENTER);
        jItemCLabel.setText("Item C                           $12");

        jSeparatorLabel.setFont(new Font("Segoe UI", 1, 18)); // NOI18N
        jSeparatorLabel.setForeground(new Color(0, 0, 0));
        jSeparatorLabel.setText("---------------------------------");

        jTotalLabel.setFont(new Font("Segoe UI", 1, 14)); // NOI18N
        jTotalLabel.setForeground(new Color(0, 0, 0));
        jTotalLabel.setHorizontalAlignment(SwingConstants.CENTER);
        jTotalLabel.setText("Total                             $33");

        // Initial unscaled barcode; updateEcoFunctionImage replaces it with a copy scaled to the
        // eco height.
        jBarcodeLabel.setIcon(new ImageIcon(getClass().getResource("/Pictures/barcode.png"))); // NOI18N

        jWhiteBlackReverseLabel.setBackground(new Color(0, 0, 0));
        jWhiteBlackReverseLabel.setFont(new Font("Segoe UI", 0, 12)); // NOI18N
        jWhiteBlackReverseLabel.setForeground(new Color(255, 255, 255));
        jWhiteBlackReverseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        jWhiteBlackReverseLabel.setText("Please come again!");
        // Must be opaque, or the background colour switched in updateEcoFunctionImage would not be
        // painted.
        jWhiteBlackReverseLabel.setOpaque(true);

        jLowerSpacePanel.setOpaque(false);

        // Empty panel 14 pixels tall for the bottom margin, hidden when the lower space is
        // removed.
        GroupLayout jLowerSpacePanelLayout = new GroupLayout(jLowerSpacePanel);
        jLowerSpacePanel.setLayout(jLowerSpacePanelLayout);
        jLowerSpacePanelLayout.setHorizontalGroup(
                jLowerSpacePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE)
        );
        jLowerSpacePanelLayout.setVerticalGroup(
                jLowerSpacePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGap(0, 14, Short.MAX_VALUE)
        );

        jDWDHLabel.setIcon(new ImageIcon(getClass().getResource("/Pictures/DWyesDHyes.png"))); // NOI18N

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jUpperSpacePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLogoLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jItemALabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jItemBLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jItemCLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jSeparatorLabel, GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE)
                        .addComponent(jTotalLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jWhiteBlackReverseLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jBarcodeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jLowerSpacePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jDWDHLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jSeparator1)
        );
        // Rows stack top to bottom with 1-pixel gaps between the item rows; the trailing gap takes
        // any spare height, so hidden rows shrink the receipt instead of spreading it out.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel2Layout.createSequentialGroup()
                                .addComponent(jUpperSpacePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLogoLabel)
                                .addGap(1, 1, 1)
                                .addComponent(jItemALabel)
                                .addGap(1, 1, 1)
                                .addComponent(jItemBLabel)
                                .addGap(1, 1, 1)
                                .addComponent(jItemCLabel)
                                .addGap(1, 1, 1)
                                .addComponent(jSeparatorLabel, GroupLayout.PREFERRED_SIZE, 8, GroupLayout.PREFERRED_SIZE)
                                .addGap(1, 1, 1)
                                .addComponent(jTotalLabel)
                                .addGap(4, 4, 4)
                                .addComponent(jBarcodeLabel)
                                .addGap(2, 2, 2)
                                .addComponent(jWhiteBlackReverseLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jDWDHLabel)
                                .addGap(0, 0, 0)
                                .addComponent(jLowerSpacePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, 0)
                                .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(0, 0, Short.MAX_VALUE))
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The receipt panel keeps its preferred size inside jPanel1 with container margins, and
        // never stretches.
        jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The settings scroll pane takes the spare width, with a preferred width of 358, while the
        // preview column stays at its preferred width on the right.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(jScrollPane)
                        .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // Only combo boxes register this listener. The order matters: colour first, then the
        // working copy and enable states, then the preview from the new values.
        if (e.getSource() instanceof JComboBox) {
            JComboBox combobox = (JComboBox) e.getSource();
            setComboBoxColorBasedOnSelection(combobox);

            //Update components enable state
            updateComponentsEnableState(e.getSource());

            //Update UI
            this.updateEcoFunctionImage();
        }
    }

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {

        if (e.getSource() instanceof JComboBox) {
            JComboBox combobox = (JComboBox) e.getSource();

            // While the list is open every entry is drawn black, so the change colour does not
            // tint all the choices.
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
            // Closing the list puts back the red or black display colour for the chosen value.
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

    /**
     * Key release is used because by then the document already holds the edit, so getText includes
     * the new character.
     */
    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getSource() instanceof JTextField) {
            setTextFieldColorBasedOnValue((JTextField) e.getSource());
        }
    }

    // Variables declaration - do not modify
    private JLabel jBarcodeLabel;
    /**
     * Preview widgets built in initComponents and adjusted by updateEcoFunctionImage.
     */
    private JLabel jDWDHLabel;
    private JLabel jItemALabel;
    private JLabel jItemBLabel;
    private JLabel jItemCLabel;
    private JLabel jLabel3;
    private JLabel jLogoLabel;
    private JPanel jLowerSpacePanel;
    private JPanel jPanel1;
    private JPanel jPanel2;
    /**
     * Holds the settings form panel as its viewport view; every read-back and enable-state pass
     * starts from this view.
     */
    private JScrollPane jScrollPane;
    private JSeparator jSeparator1;
    private JLabel jSeparatorLabel;
    private JLabel jTotalLabel;
    private JPanel jUpperSpacePanel;
    private JLabel jWhiteBlackReverseLabel;
    // End of variables declaration
}
