/*
 * Builds a scrollable Swing panel with one row per printer setting whose category bits fall within
 * the slip category. Each row holds a translated label, an editor chosen by setting type (combo
 * box, regex-filtered text field or IP box), a unit label, and a hint row below it showing the
 * default and any range. The constructor keeps the caller's list as the baseline and a cloned
 * working copy. Combo changes are written into the copy, and then every editor's enabled state is
 * re-evaluated through the Limitation rules; edited values turn red when they differ from the
 * baseline. getUpdatedPrinterSetting reads values back by walking the rows and matching each
 * editor to its setting through its component name with the prefix removed, so initComponents must
 * create the scroll pane before generateSettingUI fills it.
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
import javax.swing.ScrollPaneConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.text.PlainDocument;

/**
 * Registers itself as the listener for its own editors: action and popup events from combo boxes,
 * key events from text fields.
 */
public class SlipTabPanel extends JPanel implements ActionListener, PopupMenuListener, KeyListener {
	/**
	 * A setting belongs to this panel when its category bits are a subset of these bits, tested as
	 * (c & SLIP) == c; with SLIP bits 0b0110, a category of 0b0010 passes and 0b0011 fails, and a
	 * category value of 0 always passes.
	 */
	private static final SettingCategory SETTING_CATEGORY = SettingCategory.SLIP;
	/**
	 * Prepended to each editor's name so the setting name can be recovered with replaceFirst; the
	 * prefix has no regex metacharacters, so it is matched literally.
	 */
	private static final String COMPONENT_ID = "TEC";
	
	/**
	 * Caller's settings, never written by this panel; they are the baseline for red/black coloring
	 * and the source of the fresh clones built on read back.
	 */
	private ArrayList<PrinterSetting>	mPrinterSettings;
	/**
	 * Cloned working copy; only combo selections are written into it, and it feeds the enable
	 * rules while the user edits.
	 */
	private ArrayList<PrinterSetting>	mUpdatedPrinterSettings;
	private Limitation					mLimitation;
	private PrinterType					mPrinterModel;
	private PrinterInformation 			mPrinter;
	
    // Variables declaration - do not modify                     
    private JScrollPane jScrollPane;
    // End of variables declaration                   
    
	
	/**
	 * Panel for the slip settings
	 */
	public SlipTabPanel(PrinterType printerModel, Limitation limitation, ArrayList<PrinterSetting> printerSettings, PrinterInformation prtInfo) {
		initComponents();
		mPrinterSettings = printerSettings;
		mLimitation = limitation;
		mPrinterModel = printerModel;
		mPrinter= prtInfo;
		// With a null list no rows are built and the view stays null, so getUpdatedPrinterSetting
		// later returns an empty list.
		if (mPrinterSettings != null) {
			mUpdatedPrinterSettings = new ArrayList<PrinterSetting>();
			for (PrinterSetting setting : mPrinterSettings) {
				// Cloning keeps enable-rule evaluation during edits from altering the caller's
				// objects.
				mUpdatedPrinterSettings.add((PrinterSetting)setting.clone());
			}
			
			// Construct UI component based on settings
			generateSettingUI();
		}
	}
	
	/**
	 * Update and return PrinterSettings based on UI updated
	 * @return list of PrinterSettings
	 */
	public ArrayList<PrinterSetting> getUpdatedPrinterSetting() {
		// Clear and Update the Settings first with new items
		ArrayList<PrinterSetting> newSettings = new ArrayList<PrinterSetting>();
		// Starts each call from fresh clones of the slip settings, so values entered in the UI
		// overlay the originals and the baseline is never changed.
		for (int index = 0; mPrinterSettings != null && index < mPrinterSettings.size(); index++) {
			if ((mPrinterSettings.get(index).settingCategory().getValue() & SETTING_CATEGORY.getValue()) == mPrinterSettings.get(index).settingCategory().getValue()) {
				newSettings.add((PrinterSetting)mPrinterSettings.get(index).clone());
			}
		}
		
		// Get Panel View
		JPanel panel = (JPanel)jScrollPane.getViewport().getView();
		// The view is null when no rows were ever generated.
		if (panel == null) {
			return newSettings;
		}
		
		// Loop for each item and change the value based on UI Changed
		for (int index = 0; index < panel.getComponentCount(); index++) {
			// Children alternate between item rows (label at 0, editor at 1) and hint rows holding
			// one label, so the count check below skips hint rows.
			Component component = panel.getComponent(index);
			if (component instanceof JPanel) {
				JPanel itemPanel = (JPanel)component;
				if (itemPanel.getComponentCount() >= 2) {
					//==============================<<< Comboboxes >>>==============================//
					if (itemPanel.getComponent(1) instanceof JComboBox) {
						// Get the Combobox
						JComboBox combobox = (JComboBox)itemPanel.getComponent(1);
						String name = combobox.getName().replaceFirst(COMPONENT_ID, "");
						// An empty combo has no selection; the cloned value is then kept
						// unchanged.
						if (combobox.getSelectedItem() == null) {
							continue;
						}
						String selectedValue = combobox.getSelectedItem().toString();
						// The combo shows translated text, so the lookup maps the displayed string
						// back to the matching item's stored value.
						int settingIndex = mLimitation.getPrinterSettingIndexByName(newSettings, name);
						String value = mLimitation.getFirstFoundItemValueByString(newSettings.get(settingIndex).settingItems, selectedValue);
						newSettings.get(settingIndex).value = value;
					}
					//==============================<<< Textboxes >>>==============================//
					else if (itemPanel.getComponent(1) instanceof JTextField) {
						// Get the Text Field
						JTextField textField = (JTextField)itemPanel.getComponent(1);
						String name = textField.getName().replaceFirst(COMPONENT_ID, "");
						int settingIndex = mLimitation.getPrinterSettingIndexByName(newSettings, name);
						newSettings.get(settingIndex).value = textField.getText();
					}
					//==============================<<< IP Textboxes >>>==============================//
					else if (itemPanel.getComponent(1) instanceof JTECIpAddressTextBox) {
						// Get the TEC IP Address Text Box
						JTECIpAddressTextBox ipBox = (JTECIpAddressTextBox)itemPanel.getComponent(1);
						String name = ipBox.getName().replaceFirst(COMPONENT_ID, "");
						int settingIndex = mLimitation.getPrinterSettingIndexByName(newSettings, name);
						newSettings.get(settingIndex).value = ipBox.getIpAddressString();
					}
					//==============================<<< Others >>>==============================//
					// Not supported Components, Skip it
				}
			}
		}
		
		return newSettings;
	}
	
	/**
	 * Rebuilds the whole view from mPrinterSettings; the enabled state of each editor is taken
	 * from the baseline values at build time.
	 */
	private void generateSettingUI() {
		// Get view (component) inside the JScrollPane
		JPanel panel = (JPanel)jScrollPane.getViewport().getView();
		if (panel != null) {
			panel.removeAll();
		}		
		
		// Construct the UIs into a single Panel
		JPanel settingPanel = new JPanel(new BorderLayout());
		// The BorderLayout given in the constructor is replaced here by a vertical BoxLayout,
		// which stacks the item and hint rows.
		settingPanel.setLayout(new BoxLayout(settingPanel, BoxLayout.Y_AXIS));
		Font font = new Font("Courier", Font.BOLD, 12);
		for (int settingIndex = 0; settingIndex < mPrinterSettings.size(); settingIndex++) {
			PrinterSetting setting = mPrinterSettings.get(settingIndex);
			// only work for supported Setting Category
			if ((setting.settingCategory().getValue() & SETTING_CATEGORY.getValue()) == setting.settingCategory().getValue()) {
				//==============================<<< Condition >>>==============================//
				boolean isSettingEnabled = mLimitation.isSettingEnable(mPrinterModel, setting.name, mPrinterSettings, mPrinter);
	
				//==============================<<< Collect to Panel >>>==============================//
				JPanel itemPanel = new JPanel();
				itemPanel.setLayout(new BoxLayout(itemPanel, BoxLayout.LINE_AXIS));
				// Text (Name)
				JLabel label = new JLabel(mLimitation.getTranslation(setting.name));
				Font infoFont = new Font("Courier", Font.ITALIC, 12);
				JLabel infoLabel = new JLabel("");
				infoLabel.setFont(infoFont);
				label.setFont(font);
				// The label is pinned to 200 px so editors line up; the hint row's 210 px left
				// border is this 200 plus the row's 10 px left padding, which places the hint
				// under the editor.
				label.setMinimumSize(new Dimension(200, 30));
				label.setPreferredSize(new Dimension(200, 30));
				label.setMaximumSize(new Dimension(200, 30));
				itemPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				itemPanel.add(label);
				
				// Text Box, Combobox, IP Box
				// Check for COMBOBOX selection
				if (setting.settingType == SettingType.PRINTER_SETTING_CHANGE ||
					setting.settingType == SettingType.TOP_LOGO_SETTING ||
					setting.settingType == SettingType.BOTTOM_LOGO_SETTING) {
					JComboBox combobox = new JComboBox();
					combobox.setName(COMPONENT_ID + setting.name);
					for (int itemIndex = 0; itemIndex < setting.settingItems.size(); itemIndex++) {
						String text = mLimitation.getTranslation(setting.settingItems.get(itemIndex).valueKeyName);
						combobox.addItem(text);
					}
					// Selection is skipped for an empty item list, leaving the combo with no
					// selection.
					if (setting.settingItems.size() > 0) {
						combobox.setSelectedIndex(setting.getItemIndexBasedOnValue(setting.value));
					}
					combobox.setPreferredSize(new Dimension(250, 30));
					combobox.setMaximumSize(new Dimension(250, 30));
					combobox.setMinimumSize(new Dimension(250, 30));
					// Listeners are attached after the initial selection, so building the row does
					// not fire actionPerformed and no recoloring or rule evaluation happens during
					// construction.
					combobox.addActionListener(this);
					combobox.addPopupMenuListener(this);
					// Set Visibility and Enabling
					combobox.setEnabled(isSettingEnabled);
					itemPanel.add(combobox);
					// Create and update information
					infoLabel.setText("Default : " + mLimitation.getTranslation(setting.getItemKeyNameBasedOnValue(setting.defaultValue)));
				}
				// Check for TEXTBOX input
				else if (setting.settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE || 
						 setting.settingType == SettingType.NORMAL_DIAGNOSTIC ||
						 setting.settingType == SettingType.DIAGNOSTIC_WITH_NULL_TERMINATOR ||
						 setting.settingType == SettingType.LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR) {
					// Text-type settings read their first item: its value is the regex for the
					// input filter and its min/max give the range, so at least one item is
					// required.
					JTextField textField = new JTextField(setting.value);
					textField.setName(COMPONENT_ID + setting.name);
					// Key events drive the red/black coloring against the baseline value.
					textField.addKeyListener(this);
					PlainDocument doc = (PlainDocument)textField.getDocument();
					doc.setDocumentFilter(new TextRegExFilter(setting.settingItems.get(0).value));
					// Create and update information
					String info = "Default : " + setting.defaultValue;
					// The range is appended only when maxValue is non-empty, e.g. "Default : 5,
					// Min : 1, Max : 10".
					if (setting.settingItems.get(0).maxValue.length() > 0) {
						info = info + ", Min : " + setting.settingItems.get(0).minValue + ", Max : " + setting.settingItems.get(0).maxValue; 
					}
					// set enabling
					textField.setEnabled(isSettingEnabled);
					textField.setMinimumSize(new Dimension(250, 30));
					textField.setMaximumSize(new Dimension(250, 30));
					itemPanel.add(textField);
					// Create and update information
					infoLabel.setText(info);
				}
				// Any other type: IP Text box
				else {
					// Every type not listed above falls through to an IP box, with color change on
					// edit turned on.
					JTECIpAddressTextBox ipField = new JTECIpAddressTextBox(setting.value);
					ipField.setName(COMPONENT_ID + setting.name);
					ipField.isEnableChangeColor = true;
					ipField.enableIpTextBox(isSettingEnabled);
					ipField.setMinimumSize(new Dimension(250, 30));
					ipField.setMaximumSize(new Dimension(250, 30));
					itemPanel.add(ipField);
					// Create and update information
					infoLabel.setText("Default : " + setting.defaultValue);
				}
				
				// Unit, if any
				if (setting.settingItems != null && setting.settingItems.size() > 0) {
					// The 100 px unit column is added even when there is no unit, so every row has
					// the same width; a unit is padded with four leading spaces.
					JLabel unitLabel = new JLabel((setting.settingItems.get(0).unit != null) ? "    " + setting.settingItems.get(0).unit : "");
					unitLabel.setPreferredSize(new Dimension(100, 30));
					itemPanel.add(unitLabel);
				} else {
					JLabel unitLabel = new JLabel("");
					unitLabel.setPreferredSize(new Dimension(100, 30));
					itemPanel.add(unitLabel);
				}
				
				//==============================<<< Information to Panel >>>==============================//
				JPanel infoPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				// The FlowLayout is replaced at once by BorderLayout, so the hint label fills the
				// row to the right of the 210 px border.
				infoPanel.setLayout(new BorderLayout());
				infoPanel.add(infoLabel);
				infoPanel.setBorder(BorderFactory.createEmptyBorder(0, 210, 0, 0));
				
				//==============================<<< Join Panels >>>==============================//
				settingPanel.add(itemPanel);
				settingPanel.add(infoPanel);
				// BoxLayout aligns children by their X alignment; setting both rows to left keeps
				// them flush instead of centered.
				infoPanel.setAlignmentX(LEFT_ALIGNMENT);
				itemPanel.setAlignmentX(LEFT_ALIGNMENT);
			}
		}
		
		// 70 px of bottom padding keeps the last row clear of the scroll pane's edge.
		settingPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 70, 0));
		
		// Set new view (component) based on construct Panel
		jScrollPane.setViewportView(settingPanel);
		// Scrolls 16 px per arrow step or wheel notch instead of the default single pixel.
		jScrollPane.getVerticalScrollBar().setUnitIncrement(16);
	}
	
	/**
	 * Red means the selected index differs from the index of the baseline value; black means it
	 * matches or nothing is selected. The renderer sets the foreground before each paint, so the
	 * color also applies to popup list entries, which the popup listener resets while the list is
	 * open.
	 */
	private void setComboBoxColorBasedOnSelection(JComboBox combobox) {
		String name = combobox.getName().replaceFirst(COMPONENT_ID, "");
		int selectedIndex = combobox.getSelectedIndex();
		int index = mLimitation.getPrinterSettingIndexByName(mPrinterSettings, name);
		
		if (selectedIndex != -1) {
			if (selectedIndex != mPrinterSettings.get(index).getItemIndexBasedOnValue(mPrinterSettings.get(index).value)) {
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
	 * Exact string comparison against the baseline value: a baseline of "10" typed as "010" shows
	 * red, and retyping "10" turns it black again.
	 */
	private void setTextFieldColorBasedOnValue(JTextField textField) {
		String name = textField.getName().replaceFirst(COMPONENT_ID, "");
		int index = mLimitation.getPrinterSettingIndexByName(mPrinterSettings, name);
		String value = textField.getText();
		if (!value.equals(mPrinterSettings.get(index).value)) {
			textField.setForeground(Color.red);
		} else {
			textField.setForeground(Color.black);
		}
	}
	
	/**
	 * First stores the combo's new value in the working copy, then re-runs the enable rule for
	 * every editor against that copy, so a change can enable or disable other settings.
	 */
	private void updateComponentsEnableState(Object obj) {
		// Update the value in UpdatedPrinterSetting
		if (obj instanceof JComboBox) {
			// Get the Combobox
			JComboBox combobox = (JComboBox)obj;
			String name = combobox.getName().replaceFirst(COMPONENT_ID, "");
			String selectedValue = combobox.getSelectedItem().toString();
			int settingIndex = mLimitation.getPrinterSettingIndexByName(mUpdatedPrinterSettings, name);
			String value = mLimitation.getFirstFoundItemValueByString(mUpdatedPrinterSettings.get(settingIndex).settingItems, selectedValue);
			mUpdatedPrinterSettings.get(settingIndex).value = value;
		}
		
		// Uses the same row walk as getUpdatedPrinterSetting: hint rows are skipped and the editor
		// is the second child of each item row.
		JPanel panel = (JPanel)jScrollPane.getViewport().getView();
		if (panel == null) {
			return;
		}
		
		// Loop for each item and change the value based on UI Changed
		for (int index = 0; index < panel.getComponentCount(); index++) {
			Component component = panel.getComponent(index);
			if (component instanceof JPanel) {
				JPanel itemPanel = (JPanel)component;
				if (itemPanel.getComponentCount() >= 2) {
					//==============================<<< Comboboxes >>>==============================//
					if (itemPanel.getComponent(1) instanceof JComboBox) {
						// Get the Combobox
						JComboBox combobox = (JComboBox)itemPanel.getComponent(1);
						String name = combobox.getName().replaceFirst(COMPONENT_ID, "");
						// Enable or disable based on condition
						combobox.setEnabled(mLimitation.isSettingEnable(mPrinterModel, name, mUpdatedPrinterSettings, mPrinter));
					}
					//==============================<<< Textboxes >>>==============================//
					else if (itemPanel.getComponent(1) instanceof JTextField) {
						// Get the Text Field
						JTextField textField = (JTextField)itemPanel.getComponent(1);
						String name = textField.getName().replaceFirst(COMPONENT_ID, "");
						// Enable or disable based on condition
						textField.setEnabled(mLimitation.isSettingEnable(mPrinterModel, name, mUpdatedPrinterSettings, mPrinter));
					}
					//==============================<<< IP Textboxes >>>==============================//
					else if (itemPanel.getComponent(1) instanceof JTECIpAddressTextBox) {
						// Get the TEC IP Address Text Box
						JTECIpAddressTextBox ipBox = (JTECIpAddressTextBox)itemPanel.getComponent(1);
						String name = ipBox.getName().replaceFirst(COMPONENT_ID, "");
						// Enable or disable based on condition
						ipBox.enableIpTextBox(mLimitation.isSettingEnable(mPrinterModel, name, mUpdatedPrinterSettings, mPrinter));
					}
					//==============================<<< Others >>>==============================//
					// Not supported Components, Skip it
				}
			}
		}
	}
	
	/**
	 * The scroll pane fills this panel at a 400x300 default size and may grow without limit; with
	 * no horizontal scrollbar, rows are laid out to the viewport's width.
	 */
	private void initComponents() {
        jScrollPane = new JScrollPane();
        jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE));
    }

	/**
	 * Coloring runs before the working copy and enable states are updated; each step reads a
	 * different list, so their order does not change the result.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// Look for Comboboxes identify as TEC and update Text Color as RED or BLACK
		if (e.getSource() instanceof JComboBox) {
			JComboBox combobox = (JComboBox)e.getSource();
			setComboBoxColorBasedOnSelection(combobox);
			updateComponentsEnableState(e.getSource());
		}
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		// While the list is open every entry is drawn black, so the red state of the closed
		// display does not tint the choices.
		if (e.getSource() instanceof JComboBox) {
			JComboBox combobox = (JComboBox)e.getSource();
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
		// On close, the color is re-evaluated for whatever is now selected.
		if (e.getSource() instanceof JComboBox) {
			JComboBox combobox = (JComboBox)e.getSource();
			setComboBoxColorBasedOnSelection(combobox);
		}
	}
	@Override
	public void popupMenuCanceled(PopupMenuEvent e) {}
	@Override
	public void keyTyped(KeyEvent e) {}
	@Override
	public void keyPressed(KeyEvent e) {}
	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getSource() instanceof JTextField) {
			JTextField textField = (JTextField)e.getSource();
			this.setTextFieldColorBasedOnValue(textField);
		}
	}
}
