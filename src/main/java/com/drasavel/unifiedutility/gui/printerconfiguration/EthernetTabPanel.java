/*
 * Builds a scrollable Swing form for the printer settings whose category fits within the Ethernet
 * category, and reads the edited values back out. The constructor clones the settings into a
 * working copy, and generateSettingUI builds one row per matching setting: a label, an editor
 * (combo box, regex-filtered text field or IP address box), a unit label, and then a separate row
 * with the default value. Each editor is named "TEC" plus the setting name, and every later method
 * uses that name to find the setting again through Limitation.getPrinterSettingIndexByName.
 * Changing a combo selection writes it into the working copy and recomputes which editors are
 * enabled. Combo boxes and text fields turn red when they differ from the original value, and
 * getUpdatedPrinterSetting returns fresh clones carrying the current editor values.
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

public class EthernetTabPanel extends JPanel implements ActionListener, PopupMenuListener, KeyListener {
    
    /**
     * A setting belongs to this panel when (category & ETHERNET) == category, meaning all of its
     * category bits are inside this mask. For example, with a mask of binary 0110, a category of
     * 0100 passes and a category of 0101 fails.
     */
    private static final SettingCategory SETTING_CATEGORY = SettingCategory.ETHERNET;
    /**
     * Prefix on every editor's component name. Each method strips it with replaceFirst, and
     * because it sits at the start, the first match is always the prefix.
     */
    private static final String TEC = "TEC";
    /**
     * Original settings as passed in. No code here assigns their values. They serve as the
     * baseline for red/black colouring and as the source that getUpdatedPrinterSetting clones.
     */
    private ArrayList<PrinterSetting> mPrinterSettings;
    /**
     * Working clones that receive combo selections as they change. isSettingEnable reads this list
     * so that dependent editors react before anything is saved.
     */
    private ArrayList<PrinterSetting> mUpdatedPrinterSettings;
    private Limitation mLimitation;
    private PrinterType mPrinterModel;
    private PrinterInformation mPrinter;
    
    /** Creates new form EthernetTabPanel */
    public EthernetTabPanel(PrinterType printerModel, Limitation limitation, ArrayList<PrinterSetting> printerSettings, PrinterInformation prtInfo) {
        // Must run first so that jScrollPane exists before generateSettingUI sets its viewport
        // view.
        initComponents();
        mPrinterSettings = printerSettings;
        mLimitation = limitation;
        mPrinterModel = printerModel;
        mPrinter = prtInfo;

        // With null settings no rows are built and the working copy stays null.
        // getUpdatedPrinterSetting then finds no view and returns an empty list.
        if(mPrinterSettings != null){
            // make a copy of this printer settings to prevent
            // printer setting from reference object
            mUpdatedPrinterSettings = new ArrayList<PrinterSetting>();
            for (PrinterSetting prtSetting : mPrinterSettings) {
                // Cloning keeps combo edits on the working copy from changing the originals that
                // the colouring compares against.
                mUpdatedPrinterSettings.add((PrinterSetting)prtSetting.clone());
            }        
            //generate printer setting UI
            generateSettingUI();        
        }
        
    }

    /**
     * Clones each Ethernet-category original, then scans the rows of the settings column. In each
     * row, child 0 is the label and child 1 is the editor. The value for each editor's setting is
     * overwritten with the value the editor now shows. Settings without a row keep their cloned
     * original value.
     */
    public ArrayList<PrinterSetting> getUpdatedPrinterSetting(){
        //make a clone of original printer settings
        ArrayList<PrinterSetting> updatedPrinterSettings = new ArrayList<PrinterSetting>();
        for (int index= 0; mPrinterSettings != null && index< mPrinterSettings.size(); index++){
            // Uses the same category test as generateSettingUI, so every editor's name resolves to
            // a setting in this filtered list.
            if((mPrinterSettings.get(index).settingCategory().getValue() & SETTING_CATEGORY.getValue()) == mPrinterSettings.get(index).settingCategory().getValue()){
                updatedPrinterSettings.add((PrinterSetting)mPrinterSettings.get(index).clone());
            }            
        }
        
        // No view exists when the constructor got null settings, so the unmodified clones are
        // returned.
        JPanel settingPanel = (JPanel) jScrollPane.getViewport().getView();
        if(settingPanel == null){
            return updatedPrinterSettings;
        }

        //change only setting with category = this: ETHERNET
        //update the setting based on UI
        for (int index = 0; index< settingPanel.getComponentCount(); index++){
            Component component;
            component = settingPanel.getComponent(index);
            if(component instanceof JPanel){
                JPanel settingItem = (JPanel) component;
                // The default-value rows hold a single label and fail this check. Only
                // label/editor/unit rows are processed.
                if(settingItem.getComponentCount() >= 2){
                    // A combo with nothing selected, such as one with no items, is skipped and
                    // keeps the cloned value.
                    if(settingItem.getComponent(1) instanceof JComboBox && ((JComboBox) settingItem.getComponent(1)).getSelectedItem() != null){
                        JComboBox settingItemComboBox = (JComboBox) settingItem.getComponent(1);
                        String keyName = settingItemComboBox.getName().replaceFirst(TEC, "");
                        String itemValueText = settingItemComboBox.getSelectedItem().toString();
                        int printerSettingIndexValue = mLimitation.getPrinterSettingIndexByName(updatedPrinterSettings, keyName);
                        // Maps the displayed translated text back to the item's stored value. If
                        // two items share the same text, the first one found wins.
                        String value = mLimitation.getFirstFoundItemValueByString(updatedPrinterSettings.get(printerSettingIndexValue).settingItems, itemValueText);
                        updatedPrinterSettings.get(printerSettingIndexValue).value = value ;
                        
                    }
                    else if(settingItem.getComponent(1) instanceof JTextField){
                        JTextField settingItemTextField = (JTextField) settingItem.getComponent(1);
                        String keyName = settingItemTextField.getName().replaceFirst(TEC, "");
                        int  index2 = mLimitation.getPrinterSettingIndexByName(updatedPrinterSettings, keyName);
                        // The text is stored as typed. The only limit on it is the regex filter
                        // attached when the field was built.
                        updatedPrinterSettings.get(index2).value = settingItemTextField.getText();

                    }
                    else if (settingItem.getComponent(1) instanceof JTECIpAddressTextBox){
                        JTECIpAddressTextBox settingItemIPAdressTextBox = (JTECIpAddressTextBox) settingItem.getComponent(1);
                        String keyName = settingItemIPAdressTextBox.getName().replaceFirst(TEC, "");
                        int  index2 = mLimitation.getPrinterSettingIndexByName(updatedPrinterSettings, keyName);
                        // IP rows store the box's assembled address string as the setting value.
                        updatedPrinterSettings.get(index2).value = settingItemIPAdressTextBox.getIpAddressString();
                    }
                }
            }
        }
        return updatedPrinterSettings;
    }
    
    /**
     * This method will generate printer settings UI based on current
     * printer model and printer settings
     */
    private void generateSettingUI(){
        // Clears the previous column, if any. The column is then replaced below by a freshly built
        // one.
        JPanel jPanelSetting = (JPanel) jScrollPane.getViewport().getView();
        if(jPanelSetting != null){            
            jPanelSetting.removeAll();
        }
        
        JPanel jPanelSettingNew = new JPanel(new BorderLayout());
        jPanelSettingNew.setLayout(new BoxLayout(jPanelSettingNew, BoxLayout.Y_AXIS));
   
        Font f = new Font("Courier", Font.BOLD, 12);
        // Requires non-null mPrinterSettings. The constructor calls this only after checking that.
        for(int index =0 ; index<mPrinterSettings.size(); index++){
            //check the category with this category
            PrinterSetting ps = mPrinterSettings.get(index);
            if( (ps.settingCategory().getValue() & SETTING_CATEGORY.getValue()) == ps.settingCategory().getValue()){
                // The initial enable state is computed from the original settings. Later changes
                // recompute it from the working copy in updateComponentsEnableState.
                boolean enable = mLimitation.isSettingEnable(mPrinterModel, ps.name, mPrinterSettings, mPrinter);
                
                //add label
                JPanel jPanelTemp = new JPanel();
                jPanelTemp.setLayout(new BoxLayout(jPanelTemp, BoxLayout.X_AXIS));

                JLabel jLabelTemp  = new JLabel(mLimitation.getTranslation(ps.name));
                Font fInfo =  new Font("Courier", Font.ITALIC, 12);
                JLabel jInfoTemp  = new JLabel("");
                jInfoTemp.setFont(fInfo);
                jLabelTemp.setFont(f);
                jLabelTemp.setMinimumSize(new Dimension(200,30));
                jLabelTemp.setPreferredSize(new Dimension(200, 30));
                jLabelTemp.setMaximumSize(new Dimension(200,30));
                jPanelTemp.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
                jPanelTemp.add(jLabelTemp);
                
                //add combobox / textfield / ip address box
                if((ps.settingType == SettingType.PRINTER_SETTING_CHANGE)||(ps.settingType == SettingType.TOP_LOGO_SETTING) || (ps.settingType == SettingType.BOTTOM_LOGO_SETTING) )
                {
                    JComboBox jCBoxTemp = new JComboBox();
                    jCBoxTemp.setName(TEC+ ps.name);
                    
                    for(int indexItem=0; indexItem< ps.settingItems.size(); indexItem++){
                        String itemName = mLimitation.getTranslation(ps.settingItems.get(indexItem).valueKeyName);                
                        jCBoxTemp.addItem(itemName);
                    }
                    
                    if(ps.settingItems.size() > 0 ){
                        // Preselects the entry for the current value, using the index returned by
                        // getItemIndexBasedOnValue.
                        jCBoxTemp.setSelectedIndex(ps.getItemIndexBasedOnValue(ps.value));
                    }
                    
                    jCBoxTemp.setPreferredSize(new Dimension(250, 30));
                    jCBoxTemp.setMaximumSize(new Dimension(250, 30));
                    jCBoxTemp.setMinimumSize(new Dimension(250, 30));
                    
                  
                        // The listeners are added after the initial setSelectedIndex, so building
                        // the form does not fire actionPerformed.
                        jCBoxTemp.addActionListener(this);
                        jCBoxTemp.addPopupMenuListener(this);
                   
                     jCBoxTemp.setEnabled(enable);
                    jPanelTemp.add(jCBoxTemp);
                    
                    // The default is shown as the translated name of the item matching
                    // defaultValue, not as the raw value.
                    String itemName = mLimitation.getTranslation(ps.getItemKeyNameBasedOnValue(ps.defaultValue));
                     jInfoTemp.setText("Default : " + itemName);
                }
                else if(ps.settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE || ps.settingType == SettingType.NORMAL_DIAGNOSTIC || ps.settingType == SettingType.LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR
                        || ps.settingType == SettingType.DIAGNOSTIC_WITH_NULL_TERMINATOR)
                {
                    // Text-type settings expect at least one setting item. Item 0 supplies the
                    // regex pattern for the filter, the min/max and the unit, so an empty list
                    // fails at get(0).
                    JTextField jTfTemp = new JTextField(ps.value);
                    jTfTemp.setName(TEC + ps.name);
                    
                    // Key releases recolour the field against the original value.
                    jTfTemp.addKeyListener(this);
                    
                    PlainDocument pdoc = (PlainDocument) jTfTemp.getDocument();
                    pdoc.setDocumentFilter(new TextRegExFilter(ps.settingItems.get(0).value));
                    String info = "Default : " + ps.defaultValue;
                    // Min and Max are appended only when maxValue is non-empty. For example, a
                    // default of 5 with min 1 and max 10 shows "Default : 5, Min : 1, Max : 10".
                    if(ps.settingItems.get(0).maxValue.length() > 0){
                        info += ", Min : " + ps.settingItems.get(0).minValue + ", Max : " + ps.settingItems.get(0).maxValue;
                    }
                    
                    jTfTemp.setEnabled(enable);
                    jTfTemp.setMinimumSize(new Dimension(250, 30));
                    jTfTemp.setMaximumSize(new Dimension(250, 30));        
                    jPanelTemp.add(jTfTemp);
                    jInfoTemp.setText(info);
                }
                else
                {
                    // Every other setting type becomes an IP address box. It gets no colour
                    // listener here; isEnableChangeColor is set on the box itself.
                    JTECIpAddressTextBox ipAddressBox = new JTECIpAddressTextBox(ps.value);
                    ipAddressBox.setName(TEC + ps.name);
                    ipAddressBox.isEnableChangeColor = true;
                    ipAddressBox.enableIpTextBox(enable);
                    ipAddressBox.setMinimumSize(new Dimension(250, 30));
                    ipAddressBox.setMaximumSize(new Dimension(250, 30));
                    jPanelTemp.add(ipAddressBox);
                    jInfoTemp.setText("Default : " + ps.defaultValue);
                }
                
                //add unit
                if(ps.settingItems!=null && ps.settingItems.size()>0){
                    JLabel jLabelUnit = new JLabel((ps.settingItems.get(0).unit != null) ? "    " +  ps.settingItems.get(0).unit  : "");
                    jLabelUnit.setPreferredSize(new Dimension(100, 30));
                    jPanelTemp.add(jLabelUnit);
                }
                else{
                    JLabel jLabelUnit = new JLabel("");
                    jLabelUnit.setPreferredSize(new Dimension(100, 30));
                    jPanelTemp.add(jLabelUnit);
                }
                
                // The FlowLayout is replaced by a BorderLayout on the next line. The 210-pixel
                // left inset (200-pixel label plus 10-pixel row border) places the default text
                // under the editor.
                JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT));
                p.setLayout(new BorderLayout());              
                p.add(jInfoTemp);
                p.setBorder(BorderFactory.createEmptyBorder(0,210,0,0));
                jPanelSettingNew.add(jPanelTemp);
                jPanelSettingNew.add(p);
                
                // The Y-axis BoxLayout positions children by alignmentX. Both rows are set to LEFT
                // so the label rows and info rows share one left edge.
                p.setAlignmentX(Component.LEFT_ALIGNMENT);
                jPanelTemp.setAlignmentX(Component.LEFT_ALIGNMENT);
            }
        }
        
        // Swapping in the new column replaces the old view. A unit increment of 16 pixels makes
        // each scroll-wheel step move a useful distance.
        jScrollPane.setViewportView(jPanelSettingNew);
        jScrollPane.getVerticalScrollBar().setUnitIncrement(16); 

    }
    
    
    /**
     * Colours the combo red when its selected index differs from the index of the original
     * setting's value, and black otherwise. A selected index of -1 (no selection) always gives
     * black. A new renderer is installed on every call.
     */
    private void setComboBoxColorBasedOnSelection(JComboBox comboBox){
        String keyName = comboBox.getName().replaceFirst(TEC, "");
        int selectedIndex = comboBox.getSelectedIndex();
        int  index = mLimitation.getPrinterSettingIndexByName(mPrinterSettings, keyName);
        
        //compare with the index of the current setting value
        if(selectedIndex!=-1 && selectedIndex!=mPrinterSettings.get(index).getItemIndexBasedOnValue(mPrinterSettings.get(index).value)){
            comboBox.setRenderer(new DefaultListCellRenderer(){
                @Override
                public void paint(Graphics g){
                    setForeground(Color.RED);
                    super.paint(g);
                }
            });
        }
        else{
             comboBox.setRenderer(new DefaultListCellRenderer(){
                @Override
                public void paint(Graphics g){
                    setForeground(Color.BLACK);
                    super.paint(g);
                }
            });
        }
        
    }
    
    /**
     * The comparison is an exact string match against the original value. For example, "080"
     * against an original "80" turns the text red.
     */
    private void setTextFieldColorBasedOnValue(JTextField jTfTemp){
        String keyName = jTfTemp.getName().replaceFirst(TEC, "");
        int  index = mLimitation.getPrinterSettingIndexByName(mPrinterSettings, keyName);
        String valueJTfTemp = jTfTemp.getText();
        if(!valueJTfTemp.equals(mPrinterSettings.get(index).value)){            
            jTfTemp.setForeground(Color.red);
        }
        else{
            jTfTemp.setForeground(Color.black);
        }
    }
    
    /**
     * For a combo source, first writes the selected item's value into the working copy, then
     * recomputes every editor's enabled state from that copy. This lets one setting switch others
     * on or off. Here the combo must have a selection, because getSelectedItem().toString() is
     * called directly.
     */
    private void updateComponentsEnableState(Object source){
        if(source instanceof JComboBox){
            JComboBox jCBComboBox = (JComboBox) source;
            String keyName = jCBComboBox.getName().replaceFirst(TEC, "");
            String itemValueText = jCBComboBox.getSelectedItem().toString();

            // The lookup uses the working copy, which holds every setting and not only the
            // Ethernet ones, so the index refers to that list.
            int printerSettingIndexValue = mLimitation.getPrinterSettingIndexByName(mUpdatedPrinterSettings, keyName);
            String value = mLimitation.getFirstFoundItemValueByString(mUpdatedPrinterSettings.get(printerSettingIndexValue).settingItems, itemValueText);
            mUpdatedPrinterSettings.get(printerSettingIndexValue).value = value ;
        }
        
        JPanel jPanelSetting = (JPanel) jScrollPane.getViewport().getView();
        if(jPanelSetting == null){
            return;
        }

        // Scans the rows the same way getUpdatedPrinterSetting does, reading each editor at child
        // index 1 and its name.
        for (int index = 0; index< jPanelSetting.getComponentCount(); index++){
            Component component;
            component = jPanelSetting.getComponent(index);
            if(component instanceof JPanel){
                JPanel ptemp = (JPanel) component;
                if(ptemp.getComponentCount() >= 2){
                    if(ptemp.getComponent(1) instanceof JComboBox){
                        JComboBox jCBComponent = (JComboBox) ptemp.getComponent(1);
                        // get setting
                        String keyName = jCBComponent.getName().replaceFirst(TEC, "");
                        jCBComponent.setEnabled(mLimitation.isSettingEnable(mPrinterModel, keyName, mUpdatedPrinterSettings, mPrinter));
                    }
                    else if(ptemp.getComponent(1) instanceof JTextField){
                        JTextField jTFComponent = (JTextField) ptemp.getComponent(1);
                        // get setting
                        String keyName = jTFComponent.getName().replaceFirst(TEC, "");
                        jTFComponent.setEnabled(mLimitation.isSettingEnable(mPrinterModel, keyName, mUpdatedPrinterSettings, mPrinter));
                    }
                    else if(ptemp.getComponent(1) instanceof JTECIpAddressTextBox){
                        JTECIpAddressTextBox jTECBComponent = (JTECIpAddressTextBox) ptemp.getComponent(1);
                        // get setting
                        String keyName = jTECBComponent.getName().replaceFirst(TEC, "");
                        jTECBComponent.enableIpTextBox(mLimitation.isSettingEnable(mPrinterModel, keyName, mUpdatedPrinterSettings, mPrinter));
                    }
                }
            }
        }
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // The scroll pane fills the whole panel, with a preferred size of 400 by 300 that can grow
        // without limit. Horizontal scrolling is turned off so the rows stay within the visible
        // width.
        jScrollPane = new JScrollPane();

        jScrollPane.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Colouring runs before the working copy is updated. Both steps use the combo's current
     * selection.
     */
    public void actionPerformed(ActionEvent e) {        
        if(e.getSource() instanceof JComboBox){
            // set color of this combo box
            JComboBox jCBTemp = (JComboBox) e.getSource();
            setComboBoxColorBasedOnSelection(jCBTemp);
            
            //update components state
            updateComponentsEnableState(e.getSource());
        }
       
    }

    /**
     * While the list is open, every entry is drawn in black. When it closes,
     * popupMenuWillBecomeInvisible restores the red/black colour for the selection.
     */
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        if(e.getSource() instanceof JComboBox){
            // set color of this combo box
            JComboBox jCBTemp= (JComboBox) e.getSource();
            jCBTemp.setRenderer(new DefaultListCellRenderer(){
                @Override
                public void paint(Graphics g){
                    setForeground(Color.BLACK);
                    super.paint(g);
                }
            });
        }
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
          if(e.getSource() instanceof JComboBox){
            // set color of this combo box
            JComboBox jCBTemp = (JComboBox) e.getSource();
            setComboBoxColorBasedOnSelection(jCBTemp);
        }
    }

    public void popupMenuCanceled(PopupMenuEvent e) {
        
    }

    public void keyTyped(KeyEvent e) {
        
    }

    public void keyPressed(KeyEvent e) {
        
    }

    /**
     * Uses key release rather than key typed so that getText already includes the change when the
     * colour is compared.
     */
    public void keyReleased(KeyEvent e) {
        if(e.getSource() instanceof JTextField){
            JTextField jTfTemp =  (JTextField) e.getSource();
            setTextFieldColorBasedOnValue(jTfTemp);
        }
    }


    
    /**
     * Its viewport view is the settings column. generateSettingUI replaces that view, and every
     * other method finds the rows through it.
     */
    private JScrollPane jScrollPane;
    
}
