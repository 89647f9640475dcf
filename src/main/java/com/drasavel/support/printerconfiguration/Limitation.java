package com.drasavel.support.printerconfiguration;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.printerinformation.SerialPrinter.DataBit;
import com.drasavel.printerinformation.SerialPrinter.Parity;
import com.drasavel.printerinformation.SerialPrinter.StopBit;
import com.drasavel.support.ApplicationNames;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.printerconfiguration.printer.DNP1200Limitation;
import com.drasavel.support.printerconfiguration.printer.DNP1300Limitation;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * <p>
 * The Limitation class for PrinterConfiguration
 * Library.
 * </p>
 */
public class Limitation {
	
	/**
	 * The only models this class dispatches to. Any other type falls through to the default result
	 * in each dispatcher.
	 */
	private static final PrinterType[] SUPPORTED_PRINTERS = { 
		PrinterType.DN_PN1200,
		PrinterType.DN_PN1300
	};
	
	private static final String TRANSLATE_XML_FILE = "xmlconfig/printerconfiguration/PrinterConfig_Translate.xml";

	private DNP1200Limitation mLimitation_P1200;
	private DNP1300Limitation mLimitation_P1300;
	private TECJLog mTecLog;
	
	/**
	 * Holds the reason for the last failure. Most public calls reset it first, so it reflects only
	 * the latest call.
	 */
	private String mLatestErrorMessage = "";
	
	/**
	 * Limitation Class Constructor
	 */
	public Limitation() {
		mLimitation_P1200 = new DNP1200Limitation();
		mLimitation_P1300 = new DNP1300Limitation();
	}
	
	/**
	 * Limitation Class Constructor
	 * 
	 * @param tecLog
	 * 			The Logger variable
	 */
	public Limitation(TECJLog tecLog) {
		// The same logger is handed to both model handlers.
		this.mTecLog = tecLog;
		mLimitation_P1200 = new DNP1200Limitation(this.mTecLog);
		mLimitation_P1300 = new DNP1300Limitation(this.mTecLog);
	}
	
	/**
	 * Is the PrinterType is supported by PrinterConfiguration Library
	 * 
	 * @param printerType
	 * 			The PrinterType enum
	 * 	
	 * @return true if supported, other wise false
	 */
	public boolean isPrinterTypeSupported(PrinterType printerType) {
		for (PrinterType prt : SUPPORTED_PRINTERS) {
			if (prt == printerType) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Get ConfigMode from given xml file
	 * 
	 * @param xmlFileName
	 * 			XML file path
	 * @return 
	 * 			The ConfigMode enum. Return null if an error occurred.
	 */
	public ConfigMode getConfigModeFromXmlFile(String xmlFileName) {
		// Returns null on any parse error or missing element, with the reason stored in the error
		// message.
		this.mLatestErrorMessage = "";
		ConfigMode mode = null;
		
		try {			
			// Using factory pattern to get the implementation of parser
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(xmlFileName);
			
			dom.getDocumentElement().normalize();
			Element rootElement = dom.getDocumentElement();
			
			// Retrieve the PrinterConfiguration tag
			NodeList configNodes = 
					dom.getElementsByTagName("PrinterConfiguration");
			// Only the first PrinterConfiguration element is used. If there is none, the cast
			// gives null and the catch returns null.
			Element configElement = (Element)configNodes.item(0);
			
			mode = ConfigMode.fromValue(
					configElement.getAttribute("feature"));
		}
		catch(Exception ex) {
			this.mLatestErrorMessage = 
					"Error while parsing xml file : " + ex.getMessage();
		}
		
		return mode;
	}
	
	/**
	 *  Load default settings from limitation class xml file
	 *  
	 * @param printer
	 * 			The PrinterType enum
	 * @param isReadFromExternalFile
	 * 			true if want to read default setting from external xml file. Otherwise, false.
	 * 			If the boolean variable is true, please specify the absolute file path to load.
	 * @return
	 * 			ArrayList of PrinterSetting class. Returned null if an error occurred.
	 */
	public ArrayList<PrinterSetting> retrieveDefaultPrinterSettings(
			PrinterType printer,
			boolean isReadFromExternalFile){

		this.mLatestErrorMessage = "";
		ArrayList<PrinterSetting> printerSettings = new ArrayList<PrinterSetting>();
		String[] supportedCategory = null;
		String configXMLFileName = "";
		
		if (printer == PrinterType.DN_PN1200) {
			configXMLFileName = mLimitation_P1200.getXMLConfigPath();
			supportedCategory = mLimitation_P1200.supportedCategory;
		}
		else if (printer == PrinterType.DN_PN1300) {
			configXMLFileName = mLimitation_P1300.getXMLConfigPath();
			supportedCategory = mLimitation_P1300.supportedCategory;
		}
		
		try {

			// Using factory pattern to get the implementation of parser
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The per-model file is read from the classpath, so a missing resource throws and
			// yields null.
			Document dom = db.parse(this.getFileFromResources(configXMLFileName));
			
			dom.getDocumentElement().normalize();
			Element rootElement = dom.getDocumentElement();
			NodeList categoryNodes = 
					rootElement.getElementsByTagName("Category");
			
			// Retrieving all category nodes
			for (int ctgIndex = 0; ctgIndex < categoryNodes.getLength(); ctgIndex++) {
				Element categoryElement = (Element)categoryNodes.item(ctgIndex);
				
				// A category that is not listed for this model aborts the whole default load with
				// null. Import, by contrast, skips such categories.
				if (!isStringArrayContains(supportedCategory, 
						categoryElement.getAttribute("name"))) {
					this.mLatestErrorMessage = "Unsupported category found during XML parsing.";
					return null;
				}
				
				// Retrieving setting detail tag
				NodeList settingNodes = 
						categoryElement.getElementsByTagName("Setting");
				for (int settingIndex = 0; settingIndex < settingNodes.getLength(); settingIndex++) {
					Element settingElement = (Element)settingNodes.item(settingIndex);
					
					PrinterSetting printerSetting = new PrinterSetting(
							settingElement.getAttribute("name"),
							categoryElement.getAttribute("name"),
							settingElement.getAttribute("address"),
							settingElement.getAttribute("value"),
							Integer.parseInt(settingElement.getAttribute("type")),
							SettingType.fromValue(Integer.parseInt(settingElement.getAttribute("cmdtype"))));
					printerSetting.defaultValue 
						= settingElement.getAttribute("default");
					
					// Retrieving digit
					printerSetting.digits = settingElement.getAttribute("digits").length() == 0 ? 0
							: Integer.parseInt(settingElement.getAttribute("digits"));
					
					// Retrieving replacementChars
					printerSetting.replacementChars = settingElement.getAttribute("replaceChar").length() == 0 ? ""
							: settingElement.getAttribute("replaceChar");
					
					// Initializing top logo setting if SettingType is TOP_LOGO_SETTING
					if (printerSetting.settingType == SettingType.TOP_LOGO_SETTING) {
						TopLogoSetting topLogoSetting = new TopLogoSetting(
								!(settingElement.getAttribute("value").equals("00")),
								CommonFunction.hexStringToByteArray(settingElement.getAttribute("key1"))[0],
								CommonFunction.hexStringToByteArray(settingElement.getAttribute("key2"))[0],
								settingElement.getAttribute("justification").equalsIgnoreCase("30") ? PrintJustification.LEFT : 
								  settingElement.getAttribute("justification").equalsIgnoreCase("31") ? PrintJustification.CENTER : PrintJustification.RIGHT, 
								CommonFunction.hexStringToByteArray(settingElement.getAttribute("removedline"))[0]);
						printerSetting.topLogo = topLogoSetting;
					}
					
					// Initializing bottom logo setting if SettingType is BOTTOM_LOGO_SETTING
					if (printerSetting.settingType == SettingType.BOTTOM_LOGO_SETTING) {
						BottomLogoSetting bottomLogoSetting = new BottomLogoSetting(
								!(settingElement.getAttribute("value").equals("00")),
								CommonFunction.hexStringToByteArray(settingElement.getAttribute("key1"))[0],
								CommonFunction.hexStringToByteArray(settingElement.getAttribute("key2"))[0],
								settingElement.getAttribute("justification").equalsIgnoreCase("30") ? PrintJustification.LEFT : 
								  settingElement.getAttribute("justification").equalsIgnoreCase("31") ? PrintJustification.CENTER : PrintJustification.RIGHT);
						printerSetting.bottomLogo = bottomLogoSetting;
					}
					
					// Retrieve Item detail tag.
					// Check name "Item" first before "Properties".
					// If "Item" available, ignore others available tag
					NodeList itemNodes = 
							settingElement.getElementsByTagName("Item").getLength() != 0
							? settingElement.getElementsByTagName("Item")
							: settingElement.getElementsByTagName("Properties");
					
					for (int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++) {
						Element itemElement = (Element)itemNodes.item(itemIndex);
						
						// Use the regular expression as item value when it is given
						if (itemElement.getAttribute("regexp") != null &&
								itemElement.getAttribute("regexp").length() != 0) {
							SettingItem settingItem = new SettingItem(
									itemElement.getAttribute("regexp"),
									SettingType.fromValue(Integer.parseInt(settingElement.getAttribute("cmdtype"))));
							settingItem.valueKeyName = 
									itemElement.getAttribute("name").length() > 0 ?
									itemElement.getAttribute("name") : "";
							settingItem.minValue = 
									itemElement.getAttribute("min").length() > 0 ?
									itemElement.getAttribute("min") : "";
							settingItem.maxValue = 
									itemElement.getAttribute("max").length() > 0 ?
									itemElement.getAttribute("max") : "";
							settingItem.imageName = 
									itemElement.getAttribute("image").length() > 0 ?
									itemElement.getAttribute("image") : "";
							settingItem.unit = 
									itemElement.getAttribute("unit").length() > 0 ?
									itemElement.getAttribute("unit") : "";
							printerSetting.settingItems.add(settingItem);
						}
						else {
							SettingItem settingItem = new SettingItem(
									itemElement.getAttribute("value"),
									SettingType.fromValue(Integer.parseInt(settingElement.getAttribute("cmdtype"))));
							settingItem.valueKeyName = 
									itemElement.getAttribute("name").length() > 0 ?
									itemElement.getAttribute("name") : "";
							settingItem.minValue = 
									itemElement.getAttribute("min").length() > 0 ?
									itemElement.getAttribute("min") : "";
							settingItem.maxValue = 
									itemElement.getAttribute("max").length() > 0 ?
									itemElement.getAttribute("max") : "";
							settingItem.imageName = 
									itemElement.getAttribute("image").length() > 0 ?
									itemElement.getAttribute("image") : "";
							settingItem.unit = 
									itemElement.getAttribute("unit").length() > 0 ?
									itemElement.getAttribute("unit") : "";
							printerSetting.settingItems.add(settingItem);
						}
					}
					
					if (printerSetting.name != "HighQualityGraphic") {
					}
					printerSettings.add(printerSetting);
				}
			}
		}
		catch (Exception ex) {
			this.mLatestErrorMessage = "Internal Error. Unable to parse default XML file : \n" + ex.getMessage();
			// Any parse error, including a non-numeric type, cmdtype or digits value, discards the
			// partial list and returns null.
			printerSettings = null;
		}
		
		return printerSettings;
	}
	
	/**
	 * Import supported printer settings from given xml file.
	 * 
	 * @param xmlFileName
	 * 			XML file name
	 * @param defaultSettings
	 * 			The default printer setting
	 * @return
	 * 			Arraylist of printer settings. Returned null if error occurred.
	 */
	public ArrayList<PrinterSetting> importSupportedPrinterSettings(String xmlFileName, ArrayList<PrinterSetting> defaultSettings) {
		this.mLatestErrorMessage = "";
		ArrayList<PrinterSetting> printerSettings = new ArrayList<PrinterSetting>();
		
		try {			
			// Using factory pattern to get the implementation of parser
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(xmlFileName);
			
			dom.getDocumentElement().normalize();
			Element rootElement = dom.getDocumentElement();
			
			NodeList categoryNodes = 
					rootElement.getElementsByTagName(
							"Category");
			// Retrieving all category nodes
			for (int ctgIndex = 0; ctgIndex < categoryNodes.getLength(); ctgIndex++) {
				Element categoryElement = (Element)categoryNodes.item(ctgIndex);
				
				// Retrieving setting detail tag
				NodeList settingNodes = 
						categoryElement.getElementsByTagName(
								"Setting");
				
				for (int settIndex = 0; settIndex < settingNodes.getLength(); settIndex++) {
					Element settingElement = (Element)settingNodes.item(settIndex);
					
					String name = settingElement.getAttribute("name");
					
					// Settings whose name is not in the defaults are dropped.
					int index = getPrinterSettingIndexByName(defaultSettings, name);
					
					if (index != -1) {
						// Cloned, so that the caller's default list is not changed by the imported
						// value.
						PrinterSetting setting = (PrinterSetting)defaultSettings.get(index).clone();
						setting.value = settingElement.getAttribute("value");
						printerSettings.add(setting);
					}
				}
			}
		}
		catch(Exception ex) {
			this.mLatestErrorMessage = "Internal Error. Unable to parse default XML file : \n" + ex.getMessage();
			printerSettings = null;
		}
		
		return printerSettings;
	}
	
	/**
	 * Import printer settings from given xml file.
	 * 
	 * @param xmlFileName
	 * 			XML file name
	 * @param settingCategory
	 * 			The SettingCategoy enum
	 * @return
	 * 			Arraylist of printer settings. Returned null if error occurred.
	 */
	public ArrayList<PrinterSetting> importPrinterSettings(String xmlFileName, SettingCategory settingCategory) {
		
		this.mLatestErrorMessage = "";
		PrinterType printer = PrinterType.UNKNOWN;
		ArrayList<PrinterSetting> printerSettings = null;
		
		try {			
			// Using factory pattern to get the implementation of parser
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(xmlFileName);
			
			dom.getDocumentElement().normalize();
			Element rootElement = dom.getDocumentElement();
			
			// Retrieve The application tag
			NodeList appNodes = 
					rootElement.getElementsByTagName(
							"Application");
			Element appElement = null;
			// When several Application elements match, the last one wins. The name comparison
			// ignores case.
			for (int index = 0; index < appNodes.getLength(); index++) {
				Element tempElement = (Element)appNodes.item(index);
				if (tempElement.getAttribute(
					"name").equalsIgnoreCase(
							ApplicationNames.PRINTER_CONFIGURATION.getValue())) {
					appElement = tempElement;
				}
			}
			
			if (appElement == null) {
				this.mLatestErrorMessage = "Cannot find printer configuration tag.";
				return null;
			}
			
			// Retrieve Application model
			printer = appElement.getAttribute(
					"model").equalsIgnoreCase(PrinterType.DN_PN1200.getValue())
						? PrinterType.DN_PN1200 : appElement.getAttribute(
								"model").equalsIgnoreCase(PrinterType.DN_PN1300.getValue())
									? PrinterType.DN_PN1300 : PrinterType.UNKNOWN;
									
			// Retrieve The PrinterConfiguration tag
			NodeList printerConfigNodes = 
					appElement.getElementsByTagName(
							"PrinterConfiguration");
			// Only the first PrinterConfiguration under the chosen application is read.
			Element printerConfigElement = (Element)printerConfigNodes.item(0);
					
			// The model is checked only after it is read. An unknown model stops the import before
			// the defaults are loaded.
			if (printer == PrinterType.UNKNOWN) {
				this.mLatestErrorMessage = 
						"Cannot retrieve printer model information during XML parsing.";
				return null;
			}
			
			// The result starts from the defaults for this model. Imported values overwrite
			// matching names, and settings missing from the file keep their defaults.
			printerSettings = retrieveDefaultPrinterSettings(printer, false);
			
			// Getting supported category
			String[] supportedCategory = null;
			if (printer == PrinterType.DN_PN1200) {
				supportedCategory = mLimitation_P1200.supportedCategory;
			}
			else if (printer == PrinterType.DN_PN1300) {
				supportedCategory = mLimitation_P1300.supportedCategory;
			}
			
			NodeList categoryNodes = 
					printerConfigElement.getElementsByTagName(
							"Category");
			// Retrieving all category nodes
			for (int ctgIndex = 0; ctgIndex < categoryNodes.getLength(); ctgIndex++) {
				Element categoryElement = (Element)categoryNodes.item(ctgIndex);
				
				// Categories the model does not support are skipped silently rather than failing
				// the import.
				if (!isStringArrayContains(supportedCategory, categoryElement.getAttribute("name"))) {
					continue;
				}
				
				// Retrieving setting detail tag
				NodeList settingNodes = 
						categoryElement.getElementsByTagName(
								"Setting");
				
				for (int settingIndex = 0; settingIndex < settingNodes.getLength(); settingIndex++) {
					Element settingElement = (Element)settingNodes.item(settingIndex);
					
					// A setting without a name fails the whole import, even if its category would
					// otherwise be skipped.
					if (settingElement.getAttribute("name").length() == 0) {
						this.mLatestErrorMessage = "Missing name attribute found during XML parsing.";
						return null;
					}
					
					int index = getPrinterSettingIndexByName(printerSettings, settingElement.getAttribute("name"));
					
					if (index != -1) {
						// A value is applied only when all of the setting's category bits lie
						// within the requested category.
						if (( printerSettings.get(index).settingCategory().getValue() & 
									settingCategory.getValue()) == printerSettings.get(index).settingCategory().getValue()) {
							printerSettings.get(index).value = settingElement.getAttribute("value");
							if (index == 64) {
								int i = 2;
							}
							changeCertainSettingValue(printer, printerSettings.get(index));
							
							// Logo details are rebuilt only when the imported value is "01".
							// Otherwise the defaults from retrieveDefaultPrinterSettings stay in
							// place.
							if (printerSettings.get(index).settingType == SettingType.TOP_LOGO_SETTING && printerSettings.get(index).value.equals("01")) {
								TopLogoSetting topLogoSetting = new TopLogoSetting(
										!settingElement.getAttribute("value").equals("00"),
										CommonFunction.hexStringToByteArray(settingElement.getAttribute("key1"))[0],
										CommonFunction.hexStringToByteArray(settingElement.getAttribute("key2"))[0],
										settingElement.getAttribute("justification").equalsIgnoreCase("30") ? PrintJustification.LEFT : 
										  settingElement.getAttribute("justification").equalsIgnoreCase("31") ? PrintJustification.CENTER : PrintJustification.RIGHT, 
										CommonFunction.hexStringToByteArray(settingElement.getAttribute("removedline"))[0]);
								printerSettings.get(index).topLogo = topLogoSetting;
							}
							
							if (printerSettings.get(index).settingType == SettingType.BOTTOM_LOGO_SETTING && printerSettings.get(index).value.equals("01")) {
								BottomLogoSetting bottomLogoSetting = new BottomLogoSetting(
										!settingElement.getAttribute("value").equals("00"),
										CommonFunction.hexStringToByteArray(settingElement.getAttribute("key1"))[0],
										CommonFunction.hexStringToByteArray(settingElement.getAttribute("key2"))[0],
										settingElement.getAttribute("justification").equalsIgnoreCase("30") ? PrintJustification.LEFT : 
										  settingElement.getAttribute("justification").equalsIgnoreCase("31") ? PrintJustification.CENTER : PrintJustification.RIGHT);
								printerSettings.get(index).bottomLogo = bottomLogoSetting;
							}
						}
					}
				}
			}
		}
		catch(Exception e) {
			this.mLatestErrorMessage = "Internal Error. Unable to parse default XML file : " + e.getMessage();
			printerSettings = null;
		}
		
		return printerSettings;
	}
	
	/**
	 * Export printer settings to XML file
	 * 
	 * @param saveFileName
	 * 			The file name to save
	 * @param printerModel
	 * 			PrinterType enum
	 * @param printerSettings
	 * 			Arraylist of printer settings
	 * @param settingCategory
	 * 			The SettingCategoy enum
	 * @param isLoadMode
	 * 			true if want to export the files for load back to printer settings.
	 * 			Otherwise, false.
	 * @return
	 * 			0 => Successful.
	 * 			-1 => Failed.
	 */
	public int exportSettingXMLFile(String saveFileName, String printerModel, ArrayList<PrinterSetting> printerSettings, SettingCategory settingCategory, boolean isLoadMode) {
		// The name must have at least four characters. A shorter name throws before the try block,
		// instead of returning -1.
		if (!saveFileName.substring(saveFileName.length() - 4, saveFileName.length()).equalsIgnoreCase(".xml")) {
			saveFileName += ".xml";
		}
		
		this.mLatestErrorMessage = "";
		
		try {			
			// Using factory pattern to get the implementation of parser
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.newDocument();
			
			Element rootElement = dom.createElement("Utility");
			Element appElement = dom.createElement("Application");
			
			dom.appendChild(rootElement);
			rootElement.appendChild(appElement);
			
			appElement.setAttribute(
					"name", 
					"PrinterConfiguration");
			appElement.setAttribute(
					"model", printerModel);
			
			Element configElement = dom.createElement("PrinterConfiguration");
			appElement.appendChild(configElement);
			
			// "load" marks files meant to be loaded back into a printer. getConfigModeFromXmlFile
			// reads this attribute back.
			configElement.setAttribute(
					"feature", isLoadMode ? "load" : "read");
			
			Element softwareTagElement = dom.createElement("Category");
			softwareTagElement.setAttribute(
					"name", "Software");
			Element hardwareTagElement = dom.createElement("Category");
			hardwareTagElement.setAttribute(
					"name", "Hardware");
			Element ecoTagElement = dom.createElement("Category");
			ecoTagElement.setAttribute(
					"name", "Eco");
			Element serialTagElement = dom.createElement("Category");
			serialTagElement.setAttribute(
					"name", "RS232C");
			Element lanTagElement = dom.createElement("Category");
			lanTagElement.setAttribute(
					"name", "Ethernet");
			Element slipTagElement = dom.createElement("Category");
			slipTagElement.setAttribute(
					"name", "Slip");
			
			boolean isSoftwareTagAvailable = false;
			boolean isHardwareTagAvailable = false;
			boolean isEcoTagAvailable = false;
			boolean isSerialTagAvailable = false;
			boolean isEthernetTagAvailable = false;
			boolean isSlipTagAvailable = false;
			
			// A setting with several category bits is written once under each matching category
			// the caller asked for.
			for (PrinterSetting setting : printerSettings) {
				if ((setting.settingCategory().getValue() & SettingCategory.SOFTWARE.getValue()) == SettingCategory.SOFTWARE.getValue() &&
						(settingCategory.getValue() & SettingCategory.SOFTWARE.getValue()) == SettingCategory.SOFTWARE.getValue()) {
					// For software category
					Element settingElement = dom.createElement("Setting");
					settingElement.setAttribute(
							"name", 
							setting.name);
					settingElement.setAttribute(
							"value", 
							setting.value);
					
					// Logo attributes are written only for enabled logos with a logo object.
					// Disabled logos export just their name and value.
					if (setting.name.equals("TopLogoPrint") && setting.topLogo != null && setting.value.equals("01")) {
						settingElement.setAttribute(
								"key1", 
								String.format("%02X", setting.topLogo.keyCode1));
						settingElement.setAttribute(
								"key2", 
								String.format("%02X", setting.topLogo.keyCode2));
						// Justification is written as getValue() + 30 in decimal. Import reads
						// "30" as LEFT and "31" as CENTER, so the round trip holds only while
						// LEFT's value is 0 and CENTER's is 1.
						settingElement.setAttribute(
								"justification", 
								String.format("%d", setting.topLogo.justification.getValue() + 30));
						settingElement.setAttribute(
								"removedline", 
								String.format("%02X", setting.topLogo.removedLines));
					}
					
					if (setting.name.equals("BottomLogoPrint") && setting.bottomLogo != null && setting.value.equals("01")) {
						settingElement.setAttribute(
								"key1", 
								String.format("%02X", setting.bottomLogo.keyCode1));
						settingElement.setAttribute(
								"key2", 
								String.format("%02X", setting.bottomLogo.keyCode2));
						settingElement.setAttribute(
								"justification", 
								String.format("%d", setting.bottomLogo.justification.getValue() + 30));
					}
					
					softwareTagElement.appendChild(settingElement);
					isSoftwareTagAvailable = true;
				}
				
				if ((setting.settingCategory().getValue() & SettingCategory.HARDWARE.getValue()) == SettingCategory.HARDWARE.getValue() &&
						(settingCategory.getValue() & SettingCategory.HARDWARE.getValue()) == SettingCategory.HARDWARE.getValue()) {
					// For Hardware category
					Element settingElement = dom.createElement("Setting");
					settingElement.setAttribute(
							"name", 
							setting.name);
					settingElement.setAttribute(
							"value", 
							setting.value);
					
					hardwareTagElement.appendChild(settingElement);
					isHardwareTagAvailable = true;
				}					
				
				if ((setting.settingCategory().getValue() & SettingCategory.ECO.getValue()) == SettingCategory.ECO.getValue() &&
						(settingCategory.getValue() & SettingCategory.ECO.getValue()) == SettingCategory.ECO.getValue()) {
					// For Eco category
					Element settingElement = dom.createElement("Setting");
					settingElement.setAttribute(
							"name", 
							setting.name);
					settingElement.setAttribute(
							"value", 
							setting.value);
					
					ecoTagElement.appendChild(settingElement);
					isEcoTagAvailable = true;
				}
				
				if ((setting.settingCategory().getValue() & SettingCategory.RS232.getValue()) == SettingCategory.RS232.getValue() &&
						(settingCategory.getValue() & SettingCategory.RS232.getValue()) == SettingCategory.RS232.getValue()) {
					// For RS232 category
					Element settingElement = dom.createElement("Setting");
					settingElement.setAttribute(
							"name", 
							setting.name);
					settingElement.setAttribute(
							"value", 
							setting.value);
					
					serialTagElement.appendChild(settingElement);
					isSerialTagAvailable = true;
				}
				
				if ((setting.settingCategory().getValue() & SettingCategory.ETHERNET.getValue()) == SettingCategory.ETHERNET.getValue() &&
						(settingCategory.getValue() & SettingCategory.ETHERNET.getValue()) == SettingCategory.ETHERNET.getValue()) {
					// For Ethernet category
					Element settingElement = dom.createElement("Setting");
					settingElement.setAttribute(
							"name", 
							setting.name);
					settingElement.setAttribute(
							"value", 
							setting.value);
					
					lanTagElement.appendChild(settingElement);
					isEthernetTagAvailable = true;
				}
				
				if ((setting.settingCategory().getValue() & SettingCategory.SLIP.getValue()) == SettingCategory.SLIP.getValue()  && 
						(settingCategory.getValue() & SettingCategory.SLIP.getValue()) == SettingCategory.SLIP.getValue()) {
					// For slip category
					Element settingElement = dom.createElement("Setting");
					settingElement.setAttribute(
							"name", 
							setting.name);
					settingElement.setAttribute(
							"value", 
							setting.value);
					
					slipTagElement.appendChild(settingElement);
					isSlipTagAvailable = true;
				}
			}
			
			// Only non-empty categories are written, always in this fixed order whatever the order
			// of the list.
			if (isSoftwareTagAvailable) {
				configElement.appendChild(softwareTagElement);
			}
			if (isHardwareTagAvailable) {
				configElement.appendChild(hardwareTagElement);
			}
			if (isEcoTagAvailable) {
				configElement.appendChild(ecoTagElement);
			}
			if (isSerialTagAvailable) {
				configElement.appendChild(serialTagElement);
			}
			if (isEthernetTagAvailable) {
				configElement.appendChild(lanTagElement);
			}
			if (isSlipTagAvailable) {
				configElement.appendChild(slipTagElement);
			}
			
			// Write to XML file
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource domSource = new DOMSource(dom);
			StreamResult streamResult = new StreamResult(new File(saveFileName));
			transformer.transform(domSource, streamResult);
			
		} catch (Exception ex) {
			this.mLatestErrorMessage = "Export failed : " + ex.getMessage();
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Export printer settings to XML file.
	 * 
	 * @param saveFileName
	 * 			The file name to save
	 * @param printerModel
	 * 			PrinterType enum
	 * @param printerSettings
	 * 			Arraylist of printer settings
	 * @param settingCategory
	 * 			The SettingCategoy enum
	 * @return
	 * 			0 => Successful.
	 * 			-1 => Failed.
	 */
	public int exportSettingXMLFile(String saveFileName, String printerModel, ArrayList<PrinterSetting> printerSettings, SettingCategory settingCategory) {
		// With no mode given, the export is marked as a load file.
		return exportSettingXMLFile(saveFileName, printerModel, printerSettings, settingCategory, true);
	}
	
	/**
	 * Retrieve the byte array of commands that to send for the given setting category.
	 * 
	 * @param printerSettings
	 * 			Arraylist of printer settings (PrinterSetting)
	 * @param settingCategory
	 * 			The SettingCategory enum
	 * @return
	 * 			The byte array of commands. Returned null if error occurred.
	 */
	public byte[] retrieveSendCommandBytes(ArrayList<PrinterSetting> printerSettings, SettingCategory settingCategory) {
		// The commands of all selected settings are joined in list order, followed by 0x1D 0xFF.
		// That pair is also the plain reset command used in waitToRebootPrinter.
		byte[] commands = null;
		// The joined commands must fit in 1024 bytes. Anything longer throws, and the method
		// returns null.
		byte[] tempBuff = new byte[1024];
		int totalSize = 0;
		
		try {
			for (PrinterSetting configItem : printerSettings) {
				// A setting is included only if all its category bits lie within the requested
				// category.
				if ((configItem.settingCategory().getValue() & settingCategory.getValue()) != 
						configItem.settingCategory().getValue()) {
					continue;
				}
				
				if (configItem.sendCommand() != null) {
					System.arraycopy(configItem.sendCommand(), 0, tempBuff, totalSize, configItem.sendCommand().length);
					totalSize += configItem.sendCommand().length;
				}
			}
			
			commands = new byte[totalSize + 2];
			System.arraycopy(tempBuff, 0, commands, 0, totalSize);
			
			commands[commands.length - 2] = 0x1D;
			commands[commands.length - 1] = (byte) 0xFF;
		}
		catch (Exception ex) {
			commands = null;
		}
		
		return commands;
	}
	
	/**
	 * Retrieve the byte array of commands that to get the configuration for the given setting category.
	 * 
	 * @param printerSettings
	 * 			Arraylist of printer settings (PrinterSetting)
	 * @param settingCategory
	 * 			The SettingCategory enum
	 * @return
	 * 			The byte array of commands. Returned null if error occurred.
	 */
	public byte[] retrieveGetCommandBytes(ArrayList<PrinterSetting> printerSettings, SettingCategory settingCategory) {
		byte[] commands = null;
		byte[] tempBuff = new byte[1024];
		int totalSize = 0;
		
		try {
			for (PrinterSetting configItem : printerSettings) {
				if ((configItem.settingCategory().getValue() & settingCategory.getValue()) != 
						configItem.settingCategory().getValue()) {
					continue;
				}
				
				if (configItem.getCommand() != null) {
					System.arraycopy(configItem.getCommand(), 0, tempBuff, totalSize, configItem.getCommand().length);
					totalSize += configItem.getCommand().length;
				}
			}
			
			// There is no trailer here, unlike the send variant. An empty selection gives an empty
			// array, not null.
			commands = new byte[totalSize];
			System.arraycopy(tempBuff, 0, commands, 0, totalSize);
		}
		catch (Exception ex) {
			commands = null;
		}
		
		return commands;
	}
	
	/**
	 * Set printer settings to default.
	 * 
	 * @param printerSettings
	 * 			Arraylist of printer settings (PrinterSetting)
	 * @param settingCategory
	 * 			The SettingCategory enum
	 */
	public void setSettingsToDefaultValue(ArrayList<PrinterSetting> printerSettings, SettingCategory settingCategory) {
		this.mLatestErrorMessage = "";
		
		for (int index = 0; index < printerSettings.size(); index++) {
			PrinterSetting configItem = printerSettings.get(index);
			
			if ((configItem.settingCategory().getValue() & settingCategory.getValue()) == 
					configItem.settingCategory().getValue()) {
				// Logos are reset to a disabled setting along with the value, so stale key codes
				// do not survive.
				configItem.value = configItem.defaultValue;
				
				if (configItem.name.equals("TopLogoPrint")) {
					configItem.topLogo = new TopLogoSetting(false);
				}
				
				if (configItem.name.equals("BottomLogoPrint")) {
					configItem.bottomLogo = new BottomLogoSetting(false);
				}
			}
		}
	}
	
	/**
	 * Get printer type from given xml file.
	 * 
	 * @param xmlFileName
	 * 			The file name to parse
	 * @param isFromExternalFile
	 * 			true if want to read printer type from external xml file. Otherwise, false.
	 * 			If the boolean variable is true, please specify the absolute file path to parse.
	 * @return
	 * 			The value of PrinterType enum. Returned PrinterType.UNKNOWN if error occurred.
	 */
	public PrinterType getPrinterTypeFromXmlFile(String xmlFileName, boolean isFromExternalFile) {
		this.mLatestErrorMessage = "";
		PrinterType printer = PrinterType.UNKNOWN;
		
		try {
			// Using factory pattern to get the implementation of parser
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom;
			// Internal names are resolved on the classpath. External names are parsed as file
			// paths or URIs.
			if (!isFromExternalFile) {
				dom = db.parse(this.getFileFromResources(xmlFileName));
			}
			else {
				dom = db.parse(xmlFileName);
			}
			
			dom.getDocumentElement().normalize();
			Element rootElement = dom.getDocumentElement();
			
			// Retrieve The application tag
			NodeList appNodes = 
					rootElement.getElementsByTagName(
							"Application");
			// Only the first Application element is used. If it is missing, the result is UNKNOWN
			// with an error message.
			Element appElement = (Element)appNodes.item(0);

			// Retrieve Application model
			printer = appElement.getAttribute(
					"model").equalsIgnoreCase(PrinterType.DN_PN1200.getValue())
						? PrinterType.DN_PN1200 : appElement.getAttribute(
								"model").equalsIgnoreCase(PrinterType.DN_PN1300.getValue())
									? PrinterType.DN_PN1300 : PrinterType.UNKNOWN;
		}
		catch (Exception ex) {
			this.mLatestErrorMessage = "Error while parsing xml file : " + ex.getMessage();
			printer = PrinterType.UNKNOWN;
		}
		
		return printer;
	}
	
	/**
	 * Get key name of the current setting item
	 * 
	 * @param printerSetting
	 * 			PrinterSetting class
	 * @return
	 * 			Key name string
	 */
	public String retrieveCurrentSettingItemKeyName(PrinterSetting printerSetting) {
		if (printerSetting == null) {
			return null;
		}
		
		if (printerSetting.settingItems != null) {
			for (int index = 0; index < printerSetting.settingItems.size(); index++) {
				SettingItem settingItem = printerSetting.settingItems.get(index);
				if (settingItem.value.length() == 0) {
					continue;
				}
				
				if (settingItem.value.equalsIgnoreCase(printerSetting.value)) {
					return settingItem.valueKeyName;
				}
			}
		}
		
		// Falls back to the setting's own name when no item value matches. Items with an empty
		// value are ignored in the match.
		return printerSetting.name;
	}
	
	/**
	 * Update all printer settings by comparing value from given equivalent printer settings
	 * 
	 * @param currentConfigItems
	 * 			Arraylist of current printer settings
	 * @param updatedConfigItems
	 * 			Arraylist of updated printer settings
	 */
	public void updatePrinterSettingsValue(ArrayList<PrinterSetting> currentConfigItems, ArrayList<PrinterSetting> updatedConfigItems) {
		if (currentConfigItems == null || updatedConfigItems == null) {
			return;
		}
		
		for (int index = 0; index < currentConfigItems.size(); index++) {
			int loc = getPrinterSettingIndexByName(updatedConfigItems, currentConfigItems.get(index).name);
			if (loc == -1) {
				continue;
			}
			
			String value = updatedConfigItems.get(loc).value;
			// The incoming value is validated against the incoming setting's own items before it
			// is copied.
			if (isSettingValueValid(value, updatedConfigItems.get(loc))) {
				currentConfigItems.get(index).value = value;
				if (currentConfigItems.get(index).name.equals("TopLogoPrint")) {
					// For TopLogoPrint and BottomLogoPrint, the updated setting must have a logo
					// object, since it is cloned without a null check.
					currentConfigItems.get(index).topLogo = (TopLogoSetting)updatedConfigItems.get(loc).topLogo.clone();
				}
				if (currentConfigItems.get(index).name.equals("BottomLogoPrint")) {
					currentConfigItems.get(index).bottomLogo = (BottomLogoSetting)updatedConfigItems.get(loc).bottomLogo.clone();
				}
			}
		}
	}
	
	/**
	 * Check if the given value is valid based on the SettingType
	 * 
	 * @param value
	 * 			Value to check
	 * @param printerSetting
	 * 			PrinterSetting class
	 * @return
	 * 			true if valid, otherwise false.
	 */
	public boolean isSettingValueValid(String value, PrinterSetting printerSetting) {

		try {
			// Double check the value to make sure the value is valid
			if (printerSetting.settingType == SettingType.PRINTER_SETTING_CHANGE) {
				// The value must equal one of the item values.
				return printerSetting.getItemIndexBasedOnValue(value) != -1;
			}
			else if (printerSetting.settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE) {
				// The range uses the first item's min and max, compared as integers. A non-numeric
				// value or bound makes the catch return false.
				return Integer.valueOf(value) >= Integer.valueOf(printerSetting.settingItems.get(0).minValue)
							&& Integer.valueOf(value) <= Integer.valueOf(printerSetting.settingItems.get(0).maxValue);
			}
			else if (printerSetting.settingType == SettingType.TOP_LOGO_SETTING) {
				return printerSetting.getItemIndexBasedOnValue(value) != -1;
			}
			else if (printerSetting.settingType == SettingType.BOTTOM_LOGO_SETTING) {
				return printerSetting.getItemIndexBasedOnValue(value) != -1;
			}
			else if (printerSetting.settingType == SettingType.NORMAL_DIAGNOSTIC) {
				return Integer.valueOf(value) >= Integer.valueOf(printerSetting.settingItems.get(0).minValue)
				&& Integer.valueOf(value) <= Integer.valueOf(printerSetting.settingItems.get(0).maxValue);
			}
			else if (printerSetting.settingType == SettingType.DIAGNOSTIC_IP_ADDRESS) {
				// The pattern is the first item's value, which holds the regexp from the XML. The
				// whole value must match.
				return Pattern.compile(printerSetting.settingItems.get(0).value).matcher(value).matches();
			}
			else if (printerSetting.settingType == SettingType.DIAGNOSTIC_WITH_NULL_TERMINATOR) {
				return Pattern.compile(printerSetting.settingItems.get(0).value).matcher(value).matches();
			}
			else if (printerSetting.settingType == SettingType.CUSTOMIZED_SETTING_NORMAL) {
				return Pattern.compile(printerSetting.settingItems.get(0).value).matcher(value).matches();
			}
			else if (printerSetting.settingType == SettingType.CUSTOMIZED_SETTING_IP_ADDRESS) {
				return Pattern.compile(printerSetting.settingItems.get(0).value).matcher(value).matches();
			}
			
			// Setting types not listed here accept any value.
			return true;
		}
		catch(Exception ex) {
			return false;
		}
	}
	
	/**
	 * Check if the given printer setting is enable. Default Interface type as USB.
	 * 
	 * @param printer
	 * 			The PrinterType enum
	 * @param settingName
	 * 			The setting name to check.
	 * @param printerSettings
	 * 			Arraylist of all printer settings.
	 * @param prtInfo
	 * 			Printer Information
	 * @return
	 * 			true if enable, otherwise false.
	 */
	public boolean isSettingEnable(PrinterType printer, String settingName, ArrayList<PrinterSetting> printerSettings, PrinterInformation prtInfo){
		// Without an interface given, USB is assumed.
		return this.isSettingEnable(printer, settingName, printerSettings, PrinterInterface.USB, prtInfo);
	}
	
	/**
	 * Check if the given printer setting is enable.
	 * 
	 * @param printer
	 * 			The PrinterType enum
	 * @param settingName
	 * 			The setting name to check.
	 * @param printerSettings
	 * 			Arraylist of all printer settings.
	 * @param interfaceType
	 * 			The PrinterInterface enum
	 * @param prtInfo
	 * 			Printer Information
	 * @return
	 * 			true if enable, otherwise false.
	 */
	public boolean isSettingEnable(
			PrinterType printer, 
			String settingName, 
			ArrayList<PrinterSetting> printerSettings, 
			PrinterInterface interfaceType,
			PrinterInformation prtInfo){
		
		if (printer == PrinterType.DN_PN1200) {
			return mLimitation_P1200.isSettingEnable(settingName, printerSettings, interfaceType, prtInfo);
		}
		else if (printer == PrinterType.DN_PN1300) {
			return mLimitation_P1300.isSettingEnable(settingName, printerSettings, interfaceType, prtInfo);
		}
		
		// Unsupported models report every setting as disabled.
		return false;
	}
	
	/**
	 * Check if there are any change of printer settings by comparing two equivalent settings files.
	 * It will ignore the changes that out of range of SettingCategory.ALL
	 * 
	 * @param currentConfigurationItems
	 * 			current printer settings
	 * @param updatedConfigurationItems
	 * 			updated printer settings to compare with current printer settings
	 * @return
	 * 			true if any changed, otherwise false.
	 */
	public boolean isAnyChangedSettings(ArrayList<PrinterSetting> currentConfigurationItems, ArrayList<PrinterSetting> updatedConfigurationItems) {
		return isAnyChangedSettings(currentConfigurationItems, updatedConfigurationItems, SettingCategory.ALL);
	}

	/**
	 * Check if there are any change of printer settings by comparing two equivalent settings files.
	 * It will ignore the changes that out of range of given settingCategory
	 * 
	 * @param currentConfigurationItems
	 * 			current printer settings
	 * @param updatedConfigurationItems
	 * 			updated printer settings to compare with current printer settings
	 * @param settingCategory
	 * 			The SettingCategory enum
	 * @return
	 * 			true if any changed, otherwise false.
	 */
	public boolean isAnyChangedSettings(
			ArrayList<PrinterSetting> currentConfigurationItems, 
			ArrayList<PrinterSetting> updatedConfigurationItems,
			SettingCategory settingCategory){
		String currentValue, compareValue;
		
		// A null updated list means no change. A null current list throws.
		if (updatedConfigurationItems == null) {
			return false;
		}

		for (int index = 0; index < currentConfigurationItems.size(); index++) {
			int loc = getPrinterSettingIndexByName(updatedConfigurationItems, currentConfigurationItems.get(index).name);

			if (loc == -1) {
				continue;
			}
			
			PrinterSetting compareConfigItem = updatedConfigurationItems.get(loc);

			// Settings outside the requested category never count as changed.
			if (compareConfigItem == null
					|| (currentConfigurationItems.get(index).settingCategory().getValue() & settingCategory.getValue()) != 
						currentConfigurationItems.get(index).settingCategory().getValue()) {
				continue;
			}
			
			// Both values are normalised first, so two values that map to the same key name
			// compare as equal.
			currentValue = manipulateSettingValue(currentConfigurationItems.get(index));
			compareValue = manipulateSettingValue(compareConfigItem);

			// The comparison ignores case, so "0a" and "0A" count as unchanged.
			if (!currentValue.equalsIgnoreCase(compareValue)) {
				return true;
			}
			else {
				if (currentConfigurationItems.get(index).name.equals("TopLogoPrint")) {
					// When either side has no logo object, only the value is compared.
					if (currentConfigurationItems.get(index).topLogo == null || compareConfigItem.topLogo == null) {
						continue;
					}
					
					if (currentConfigurationItems.get(index).topLogo.keyCode1 != compareConfigItem.topLogo.keyCode1
						|| currentConfigurationItems.get(index).topLogo.keyCode2 != compareConfigItem.topLogo.keyCode2
						|| currentConfigurationItems.get(index).topLogo.justification != compareConfigItem.topLogo.justification
						|| currentConfigurationItems.get(index).topLogo.removedLines != compareConfigItem.topLogo.removedLines) {
						return true;
					}
				}
				
				if (currentConfigurationItems.get(index).name.equals("BottomLogoPrint")) {
					if (currentConfigurationItems.get(index).bottomLogo == null || compareConfigItem.bottomLogo == null) {
						continue;
					}
					
					if (currentConfigurationItems.get(index).bottomLogo.keyCode1 != compareConfigItem.bottomLogo.keyCode1
						|| currentConfigurationItems.get(index).bottomLogo.keyCode2 != compareConfigItem.bottomLogo.keyCode2
						|| currentConfigurationItems.get(index).bottomLogo.justification != compareConfigItem.bottomLogo.justification) {
						return true;
					}
				}
			}
		}

		return false;
	}
	
	/**
	 * Get the value of the printer setting used for comparison, based on setting type and printer setting value
	 * 
	 * @param printerSetting
	 * 		Printer setting with value that to compare
	 * @return
	 * 		The value string
	 */
	public String manipulateSettingValue(PrinterSetting printerSetting) {
		try {
			if (printerSetting.settingType == SettingType.PRINTER_SETTING_CHANGE) {
				int index = printerSetting.getItemIndexBasedOnValue(printerSetting.value);
				String currentSettingKeyName = printerSetting.settingItems.get(index).valueKeyName;
				// A value is mapped to the item value registered for the same key name. Values
				// with no matching item fall back to the raw value through the catch.
				return printerSetting.getItemValueBasedOnKeyName(currentSettingKeyName);
			}
		}
		catch(Exception ex) {}
		
		return printerSetting.value;
		
	}
	/**
	 * Convert the received data based on printer setting type
	 * 
	 * @param dataBytes
	 * 			the returned data byte array from get command
	 * @param printerSetting
	 * 			PrinterSetting class
	 * @return
	 * 			value string of the printer setting
	 */
	public String convertReceiveData(byte[] dataBytes, PrinterSetting printerSetting) {
		String str, str2;
		
		try {
			if (printerSetting.settingType == SettingType.PRINTER_SETTING_CHANGE) {
				// Selection and logo values are kept as the hex text of the whole reply.
				return CommonFunction.bytesArrayToHexString(dataBytes);
			}
			else if (printerSetting.settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE) {
				// First byte holds the value as unsigned number
				return String.valueOf((dataBytes[0] & 0xFF));
			}
			else if (printerSetting.settingType == SettingType.NORMAL_DIAGNOSTIC) {
				// The first and last bytes of the reply are dropped. For example, a 6-byte reply
				// gives the 4 bytes at offsets 1 to 4.
				byte[] filterData = new byte[dataBytes.length - 2];
				System.arraycopy(dataBytes, 1, filterData, 0, dataBytes.length - 2);
				
				if (printerSetting.digits != 0 && printerSetting.replacementChars != null && 
						printerSetting.replacementChars.length() > 0) {
					str = new String(filterData, "US-ASCII");
					
					// While the text starts with replacementChars, one leading character is
					// dropped. At least one character always remains, so "0005" becomes "5" and
					// "000" becomes "0" when the replacement is "0".
					while (str.indexOf(printerSetting.replacementChars) == 0 && str.length() > 1) {
						str = str.substring(1, str.length());
					}
					
					return str;
				}
				else {
					return new String(filterData, "US-ASCII");
				}
			}
			else if (printerSetting.settingType == SettingType.TOP_LOGO_SETTING || printerSetting.settingType == SettingType.BOTTOM_LOGO_SETTING) {
				return CommonFunction.bytesArrayToHexString(dataBytes);
			}
			else if (printerSetting.settingType == SettingType.DIAGNOSTIC_WITH_NULL_TERMINATOR) {
				// The first byte and the last two bytes are dropped. For example, a 7-byte reply
				// gives the 4 bytes at offsets 1 to 4.
				byte[] filterData = new byte[dataBytes.length - 3];
				System.arraycopy(dataBytes, 1, filterData, 0, dataBytes.length - 3);
				
				if (printerSetting.digits != 0 && printerSetting.replacementChars != null && 
						printerSetting.replacementChars.length() > 0) {
					str = new String(filterData, "US-ASCII");
					
					while (str.indexOf(printerSetting.replacementChars) == 0 && str.length() > 1) {
						str = str.substring(1, str.length());
					}
					
					// In this type, NUL characters become the digit '0', so the string length is
					// kept.
					return str.replace('\0', '0');
				}
				else {
					return new String(filterData, "US-ASCII").replace('\0', '0');
				}
			}
			else if (printerSetting.settingType == SettingType.LAN_DIAGNOSTIC_WITH_NULL_TERMINATOR) {
				byte[] filterData = new byte[dataBytes.length - 3];
				System.arraycopy(dataBytes, 1, filterData, 0, dataBytes.length - 3);
				
				if (printerSetting.digits != 0 && printerSetting.replacementChars != null && 
						printerSetting.replacementChars.length() > 0) {
					str = new String(filterData, "US-ASCII");
					
					while (str.indexOf(printerSetting.replacementChars) == 0 && str.length() > 1) {
						str = str.substring(1, str.length());
					}
					
					// In the LAN variant, NUL characters are removed instead, so the string can
					// get shorter.
					return str.replace("\0", "");
				}
				else {
					return new String(filterData, "US-ASCII").replace("\0", "");
				}
			}
			else if (printerSetting.settingType == SettingType.DIAGNOSTIC_IP_ADDRESS) {
				byte[] filterData = new byte[dataBytes.length - 2];
				System.arraycopy(dataBytes, 1, filterData, 0, dataBytes.length - 2);
				
				str = new String(filterData, "US-ASCII");
				str2 = "";
				
				// The text must split into at least four dot-separated parts. Fewer parts throw on
				// ips[cnt], and the outer catch then returns "".
				String[] ips = str.split("\\.");
				
				for (int cnt = 0; cnt < 4; cnt++) {
					while (ips[cnt].indexOf('0') == 0 && ips[cnt].length() > 1) {
						ips[cnt] = ips[cnt].substring(1, ips[cnt].length());
					}
					// An empty octet, as in "10..0.1", is written as "0".
					ips[cnt] = ips[cnt].length() == 0 ? "0" : ips[cnt];
					
					str2 += ips[cnt];
					str2 += cnt == 3 ? "" : ".";
				}
				
				return str2;
			}
			else if (printerSetting.settingType == SettingType.CUSTOMIZED_SETTING_NORMAL) {
				int dataLength = 0;
				int indexOfNullByte = -1;
				// The loop does not break, so a later 0x00 overrides an earlier one. That makes
				// this the last null byte, unlike the IP-address branch below.
				for (int index = 0; index < dataBytes.length; index++) {
					if (dataBytes[index] == 0x00) {
						indexOfNullByte = index;
					}
				}
				
				if (indexOfNullByte == -1) {
					// Cannot found the end character, return empty string
					return "";
				}
				else {
					dataLength = indexOfNullByte;
				}
				
				// For customized settings, dataLength is the index of the last 0x00 in the reply.
				// The text runs from offset 3 and is dataLength - 4 bytes long. For example, with
				// the last zero at index 10, bytes 3 to 8 (six bytes) are decoded.
				byte[] filterData = new byte[dataLength - 4];
				System.arraycopy(dataBytes, 3, filterData, 0, filterData.length);
				
				if (printerSetting.digits != 0 && printerSetting.replacementChars != null && 
						printerSetting.replacementChars.length() > 0) {
					str = new String(filterData, "US-ASCII");
					
					while (str.indexOf(printerSetting.replacementChars) == 0 && str.length() > 1) {
						str = str.substring(1, str.length());
					}
					
					return str;
				}
				else {
					return new String(filterData, "US-ASCII");
				}
			}
			else if (printerSetting.settingType == SettingType.CUSTOMIZED_SETTING_IP_ADDRESS) {
				int dataLength = 0;
				int indexOfNullByte = -1;
				for (int index = 0; index < dataBytes.length; index++) {
					// The loop stops at the first 0x00, which marks the end of the address text.
					if (dataBytes[index] == 0x00) {
						indexOfNullByte = index;
						break;
					}
				}
				
				if (indexOfNullByte == -1) {
					// Cannot found the end character, return empty string
					return "";
				}
				else {
					dataLength = indexOfNullByte;
				}
				
				// The address text starts at offset 4 and is dataLength - 4 bytes long. For
				// example, with the first zero at index 19, bytes 4 to 18 (fifteen characters) are
				// decoded.
				byte[] filterData = new byte[dataLength - 4];
				System.arraycopy(dataBytes, 4, filterData, 0, filterData.length);
				
				str = new String(filterData, "US-ASCII");
				str2 = "";
				
				String[] ips = str.split("\\.");
				
				// The same octet clean-up is applied here, so customized addresses compare in the
				// same form as diagnostic ones.
				for (int cnt = 0; cnt < 4; cnt++) {
					while (ips[cnt].indexOf('0') == 0 && ips[cnt].length() > 1) {
						ips[cnt] = ips[cnt].substring(1, ips[cnt].length());
					}
					ips[cnt] = ips[cnt].length() == 0 ? "0" : ips[cnt];
					
					str2 += ips[cnt];
					str2 += cnt == 3 ? "" : ".";
				}
				
				return str2;
			}
			
			return "";
		}
		catch(Exception ex) {
			// Any decoding failure, such as a reply too short for the offsets above, yields ""
			// rather than an exception.
			return "";
		}
	}
	
	/**
	 * Check if the given setting of the given PrinterType can be skipped.
	 * 
	 * @param printerType
	 * 			PrinterType enum
	 * @param settingName
	 * 			Name of the setting
	 * @param printerSettings
	 * 			Arraylist of printer settings
	 * @return
	 * 			true if it can be skipped, otherwise false.
	 */
	public boolean isSettingCanBeSkipped(PrinterType printerType, String settingName, ArrayList<PrinterSetting> printerSettings) {
		
		if (printerType == PrinterType.DN_PN1200) {
			return mLimitation_P1200.isSettingCanBeSkipped(settingName, printerSettings);
		}
		else if (printerType == PrinterType.DN_PN1300) {
			return mLimitation_P1300.isSettingCanBeSkipped(settingName, printerSettings);
		}
		
		// Unsupported models never skip settings.
		return false;
	}
	
	/**
	 * Send change configurations command.
	 * 
	 * @param printerInfo
	 * 			PrinterInformation class
	 * @param printerSettings
	 * 			Arraylist of printer settings to send
	 * @param settingCategory
	 * 			The SettingCategory enum
	 * @param step
	 * 			Current step of sending printer settings
	 * 
	 * @return
	 * 			0 => Successful.
	 * 			-1 => Failed.
	 */
	public int changeConfigurationCommand(
			PrinterInformation printerInfo, 
			ArrayList<PrinterSetting> printerSettings, 
			SettingCategory settingCategory,
			int step) {
		byte[] cmdUS6;
		
		this.mLatestErrorMessage = "";
		long transferRet = 0;
		
		byte[] changeToUserSettingModeCmd = {0x1D, 0x28, 0x45, 0x03, 0x00, 0x01, 0x49, 0x4E};
		
		try {
			if (step == 0) {
				// Authentication runs before the connection is opened, on step 0 only.
				if (printerInfo.tcpAuthentification() != 0) {
					mLatestErrorMessage += 
							"Failed to perform tcp authentication. " + 
							"Please make sure the user name and password is set correctly in the Setting page.";
					printerInfo.disconnect();
					return -1;
				}
				
				if (printerInfo.connectToThis(1000) != 0) {
					mLatestErrorMessage = "Failed to connect to printer";
					printerInfo.disconnect();
					return -1;
				}
			}
			
			// The step equal to the list size is the final step. It applies serial or ethernet
			// details, sends the batched setting changes and then the customized settings of the
			// requested category, reboots the printer, and disconnects.
			if (step == printerSettings.size()) {
				// The local serial or ethernet details are updated before the reboot, so that the
				// later reconnects use the values just sent to the printer.
				if (printerInfo.interfaceType == PrinterInterface.SERIAL && 
						(settingCategory.getValue() & SettingCategory.RS232.getValue()) == SettingCategory.RS232.getValue()) {
					updateSerialPrinterInformation(printerSettings, printerInfo);
				}
				if (printerInfo.interfaceType == PrinterInterface.ETHERNET && 
						(settingCategory.getValue() & SettingCategory.ETHERNET.getValue()) == SettingCategory.ETHERNET.getValue()) {
					updateEthernetPrinterInformation(printerSettings, printerInfo);
				}
				
				boolean isAnyCustomizedPrinterSetting = false;
				
				cmdUS6 = arrangeUS6CommandSequence(printerInfo, printerSettings, settingCategory);
				
				if (cmdUS6 != null) {
					if (cmdUS6.length > 0) {
						transferRet = printerInfo.send(cmdUS6, cmdUS6.length, 20000);
						if (transferRet != cmdUS6.length) {
							this.mLatestErrorMessage = "Send US 6 command failed.";
							printerInfo.disconnect();
							return -1;
						}
					}
				}

				for (PrinterSetting prtSetting : printerSettings) {
					if (isSettingCanBeSkipped(printerInfo.type, prtSetting.name, printerSettings) || 
							(prtSetting.settingCategory().getValue() & settingCategory.getValue()) != prtSetting.settingCategory().getValue()) {
						continue;
					}
					
					if ((prtSetting.settingType == SettingType.CUSTOMIZED_SETTING_NORMAL || 
							prtSetting.settingType == SettingType.CUSTOMIZED_SETTING_IP_ADDRESS)) {
						if (!isAnyCustomizedPrinterSetting) {
							// The switch into user setting mode is sent only once, before the
							// first customized setting. Its 3-byte reply is read and discarded
							// after a 2 s pause.
							transferRet = printerInfo.send(changeToUserSettingModeCmd, changeToUserSettingModeCmd.length, 10000);
							
							Thread.sleep(2000);
							byte[] recvBuf = new byte[3];
							printerInfo.receive(recvBuf, recvBuf.length, 30000);
						}
						transferRet = printerInfo.send(prtSetting.sendCommand(), prtSetting.sendCommand().length, 10000);
						
						// A 10 ms gap between consecutive setting commands.
						Thread.sleep(10);
						
						if (transferRet != prtSetting.sendCommand().length) {
							this.mLatestErrorMessage = "Send customezed setting command failed.";
							printerInfo.disconnect();
							return -1;
						}
						
						isAnyCustomizedPrinterSetting = true;
					}
				}
				// A flag of true makes waitToRebootPrinter use the user-setting-mode exit command
				// instead of the plain reset. Its return value is not checked here; the
				// authentication below is the only post-reboot check.
				waitToRebootPrinter(printerInfo, isAnyCustomizedPrinterSetting, 60000);
				// keep a second between reboot and connect.
				Thread.sleep(1000);
				
				if (printerInfo.tcpAuthentification() != 0) {
					mLatestErrorMessage += 
							"Failed to perform tcp authentication after printer is rebooted.";
					printerInfo.disconnect();
					return -1;
				}
				printerInfo.disconnect();
				return 0;
			}
			
			// Steps 0 to size-1 each handle one setting. Step 0 also authenticates and connects
			// first.
			PrinterSetting prtSetting = printerSettings.get(step);
			
			if (this.isSettingCanBeSkipped(printerInfo.type, prtSetting.name, printerSettings)) {
				return 0;
			}
			
			// Username and Password are never sent over ethernet. Over other interfaces, an empty
			// Password is not sent.
			if (prtSetting.name.equals("Username") || prtSetting.name.equals("Password")) {
				if (printerInfo.interfaceType == PrinterInterface.ETHERNET) {
					return 0;
				}
				else {
					if (prtSetting.name.equals("Password") && prtSetting.value.length() == 0) {
						return 0;
					}
				}
			}
			
			// The setting's category bits must all be within the requested category. For example,
			// a setting with bits 0x02 is sent for a request of 0x06 but not for 0x04.
			if ((prtSetting.settingCategory().getValue() & settingCategory.getValue()) != 
					prtSetting.settingCategory().getValue()) {
				return 0;
			}
			
			// These setting types are sent together in the final step
			if (prtSetting.settingType == SettingType.PRINTER_SETTING_CHANGE || 
					prtSetting.settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE) {
				return 0;
			}
			else if (prtSetting.settingType == SettingType.CUSTOMIZED_SETTING_NORMAL || 
					prtSetting.settingType == SettingType.CUSTOMIZED_SETTING_IP_ADDRESS) {
				// Customized settings are likewise sent only in the final step, after the batch.
				return 0;
				
			}
				transferRet = printerInfo.send(prtSetting.sendCommand(), prtSetting.sendCommand().length, 10000);
				
				Thread.sleep(10);
				
				if (transferRet != prtSetting.sendCommand().length) {
					this.mLatestErrorMessage = "Send command failed.";
					printerInfo.disconnect();
					return -1;
				}
		}
		catch(Exception ex) {
			this.mLatestErrorMessage = "Internal error : " + ex.getMessage();
			printerInfo.disconnect();
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Arrange the US 6 command sequence
	 * 
	 * @param printerInfo
	 * 			PrinterInformation class
	 * @param printerSettings
	 * 			Arraylist of printer settings to send
	 * @param settingCategory
	 * 			The SettingCategory enum; settings outside it are left out
	 * 
	 * @return
	 * 			Returned the byte array of US 6 commands
	 */
	private byte[] arrangeUS6CommandSequence(PrinterInformation printerInfo, ArrayList<PrinterSetting> printerSettings, SettingCategory settingCategory) {
		byte[] cmdUS6;
		int cmdUS6_IDIndex = 0;
		
		int cmdUS6_IDCnt = 0;
		
		cmdUS6 = null;
		// Get total id counts
		for (PrinterSetting prtSetting : printerSettings) {
			// Get single byte set change
			if (prtSetting.settingType == SettingType.PRINTER_SETTING_CHANGE || 
					prtSetting.settingType == SettingType.PRINTER_SETTING_CHANGE_VARIABLE) {
				// This skip test must match the one in the fill loop below. Otherwise the counted
				// size and the number of IDs written would differ, leaving gaps or running past
				// the end byte.
				if (isSettingCanBeSkipped(printerInfo.type, prtSetting.name, printerSettings) || 
						(prtSetting.settingCategory().getValue() & settingCategory.getValue()) != prtSetting.settingCategory().getValue()) {
					continue;
				}
				
				cmdUS6_IDCnt++;
			}
		}
		
		// Returns null when nothing is batched, and the caller then sends nothing.
		if (cmdUS6_IDCnt == 0) {
			return null;
		}
		
		// Arrange set change command with US 6 format
		cmdUS6 = new byte[2 + cmdUS6_IDCnt * 2 + 1];	// Header + Cmd + Parameter IDs + end byte
		cmdUS6[0] = 0x1F; 	// Header
		cmdUS6[1] = 0x36; 	// Cmd
		cmdUS6[cmdUS6.length - 1] = (byte)0xFF;	// Parameter ID end
		
		cmdUS6_IDIndex = 2;
		
		for (PrinterSetting prtSetting : printerSettings) {
			if (isSettingCanBeSkipped(printerInfo.type, prtSetting.name, printerSettings) || 
					(prtSetting.settingCategory().getValue() & settingCategory.getValue()) != prtSetting.settingCategory().getValue()) {
				continue;
			}
			
			if (prtSetting.settingType != SettingType.PRINTER_SETTING_CHANGE && 
					prtSetting.settingType != SettingType.PRINTER_SETTING_CHANGE_VARIABLE) {
				continue;
			}
			
			// Bytes 2 and 3 of each setting's send command are used as that setting's parameter ID
			// in the batch. The send command must therefore be at least four bytes long.
			cmdUS6[cmdUS6_IDIndex] = prtSetting.sendCommand()[2];
			cmdUS6[cmdUS6_IDIndex + 1] = prtSetting.sendCommand()[3];
			
			cmdUS6_IDIndex += 2;
		}
		return cmdUS6;
	}
	
	/**
	 * Compare the printer settings between two given arraylist
	 * 
	 * @param printerType
	 * 			PrinterType enum
	 * @param printerSettings
	 * 			Current printer settings
	 * @param compareSettings
	 * 			Printer settings to compare with current printer settings
	 * @return
	 * 			true if all settings match, otherwise false.
	 */
	public boolean compareSettings(PrinterType printerType, ArrayList<PrinterSetting> printerSettings, ArrayList<PrinterSetting> compareSettings) {
		boolean isFoundFailedSettings = false;
		this.mLatestErrorMessage = "";
		
		// Settings are compared by position, so both lists must be in the same order.
		if (printerSettings.size() != compareSettings.size()) {
			this.mLatestErrorMessage = "Invalid number of settings. Compare settings failed.";
			return false;
		}
		
		for (int index = 0; index < printerSettings.size(); index++) {
			if (isSettingCanBeSkipped(printerType, printerSettings.get(index).name, printerSettings)) {
				continue;
			}
			
			// Case-insensitive comparison. Each mismatch adds its translated name to the error
			// message.
			if (!printerSettings.get(index).value.equalsIgnoreCase(compareSettings.get(index).value)) {
				if (!isFoundFailedSettings) {
					this.mLatestErrorMessage += "Failed to set below settings :\n";
					isFoundFailedSettings = true;
				}
				
				// The failure list lists translated names, one per line.
				this.mLatestErrorMessage += "- " + getTranslation(printerSettings.get(index).name) + "\n";
			}
		}
		
		// Success means no message was built. The message is cleared at the start of the call.
		return this.mLatestErrorMessage.length() == 0;
	}

	/**
	 * Change certain printer settings
	 * 
	 * @param printerType
	 * 			PrinterType enum
	 * @param setting
	 * 			The printer setting
	 */
	public void changeCertainSettingValue(PrinterType printerType, PrinterSetting setting) {
		if (printerType == PrinterType.DN_PN1200) {
			mLimitation_P1200.changeCertainSettingValue(setting);
		}
		else if (printerType == PrinterType.DN_PN1300) {
			mLimitation_P1300.changeCertainSettingValue(setting);
		}
	}
	
	/**
	 * Utility function to retrieve current printer settings
	 * 
	 * @param printerInfo
	 * 			PrinterInformation class
	 * @param printerSettings
	 * 			Arraylist of printer settings to retrieve
	 * @param step
	 * 			Current step of retrieving printer settings
	 * 
	 * @return
	 * 			0 => Successful.
	 * 			-1 => Failed.
	 */
	public int retrieveConfigurationCommand(PrinterInformation printerInfo, ArrayList<PrinterSetting> printerSettings, int step) {
		this.mLatestErrorMessage = "";
		int maxRetry = 5;
		
		try {
			if (step == 0) {
				if (printerInfo.tcpAuthentification() != 0) {
					mLatestErrorMessage += 
							"Failed to perform tcp authentication. " + 
							"Please make sure the user name and password is set correctly in the Setting page.";
					printerInfo.disconnect();
					return -1;
				}
				int repeat = 0;
				long res = -1;
				// Only ethernet connections are retried
				while (res != 0) {
					res = printerInfo.connectToThis(1000);
					if (res != 0 && (repeat >= maxRetry || printerInfo.interfaceType != PrinterInterface.ETHERNET)) {
						mLatestErrorMessage += "Failed to connect to printer.";
						printerInfo.disconnect();
						return -1;
					}
					Thread.sleep(1000);
					repeat++;
				}
				// Leftover bytes are discarded so that the first reply is not mixed with older
				// data.
				printerInfo.clearReceiveBuffer();
			}
			
			if (step == printerSettings.size()) {
				printerInfo.disconnect();
				
				return 0;
			}
			
			PrinterSetting printerSetting = printerSettings.get(step);
			byte[] returnedBytes;
			
			// Username is skipped over ethernet. Password is never read, whatever the interface.
			if (printerSetting.name.equals("Username") || 
					printerSetting.name.equals("Password")) {
				if (printerInfo.interfaceType == PrinterInterface.ETHERNET) {
					return 0;
				}
				else {
					if (printerSetting.name.equals("Password")) {
						return 0;
					}
				}
			}
			
			// The expected reply length comes from the setting. The loop below reads until that
			// many bytes arrive, or until the end-null for customized types.
			returnedBytes = new byte[printerSetting.receiveSize()];
			
			// Windows driver interface is not supported
			if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER){
				// Reading is not possible through the Windows driver, so this step fails.
				return -1;
			}
			
			int retryCount = 0;
			printerInfo.send(printerSetting.getCommand(), printerSetting.getCommand().length, 10000);

			int totalSize = 0;			
			Thread.sleep(10);
			while (totalSize < returnedBytes.length) {
				byte[] rcveDataTmp = new byte[1024];
				long receiveData;
				if("HighQualityGraphic".equals(printerSetting.name)){
					// For HighQualityGraphic, main firmware 0 with a low minor version is never
					// queried. The DN_PN1200 limit is below 50 and the DN_PN1300 limit is below
					// 38. Each pass then counts one zero byte, so the buffer stays all zero.
					if(Integer.valueOf(printerInfo.MajorMainFwVersion) <= 0 && ((Integer.valueOf(printerInfo.MinorMainFwVersion) < 50 && printerInfo.type == PrinterType.DN_PN1200) || (printerInfo.type == PrinterType.DN_PN1300 && Integer.valueOf(printerInfo.MinorMainFwVersion) < 38))){
						receiveData = 1;
					} else {
						receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
					}
				} else {
					receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
				}
				if (receiveData > 0) {
					try {
						System.arraycopy(rcveDataTmp, 0, returnedBytes, totalSize, (int)receiveData);
					} catch (Exception ex) {
						mLatestErrorMessage += "Failed to receive data";
						printerInfo.disconnect();
						return -1;
					}

					totalSize += receiveData;
					if (receiveData > 0
							&& (printerSetting.settingType == SettingType.CUSTOMIZED_SETTING_NORMAL
									|| printerSetting.settingType == SettingType.CUSTOMIZED_SETTING_IP_ADDRESS)) {
						// Customized settings end with a null byte
						if (returnedBytes[totalSize - 1] == 0) {
							break;
						}
					}
				} else {
					// Up to six empty receives are tolerated in total for this setting. The
					// seventh empty receive fails the step.
					if (retryCount <= maxRetry) {
						retryCount++;
					}
					else {
						mLatestErrorMessage += "Failed to receive data";
						printerInfo.disconnect();
						return -1;
					}
				}
			}

			printerSetting.value = convertReceiveData(Arrays.copyOf(returnedBytes, totalSize), printerSetting);
			// The printer-specific adjustment runs after decoding, so it sees the converted
			// string.
			changeCertainSettingValue(printerInfo.type, printerSetting);
			
			// Get value for top logo
			if (printerSetting.name.equals("TopLogoPrint")) {
				printerSetting.topLogo = new TopLogoSetting(
						printerSetting.value.equals("01"));
				// isEnable is set again after construction, so it matches the received value
				// whatever the constructor does.
				printerSetting.topLogo.isEnable = printerSetting.value.equals("01");
				
				// The last command byte, 0x30 here and 0x31 for the bottom logo, selects which
				// logo is queried.
				byte[] topLogoData = retrieveTopBottomLogoSettingData(
						printerInfo, 
						new byte[] { 0x1C, 0x28, 0x45, 0x03, 0x00, 0x3D, 0x02, 0x30 });
				
				if (topLogoData == null) {
					this.mLatestErrorMessage = "Could not get top logo data";
					printerInfo.disconnect();
					return -1;
				}
				else {
					if (topLogoData.length > 5) {
						// Bytes 5 to 8 of the logo reply hold key code 1, key code 2,
						// justification (0x30 left, 0x31 center, otherwise right) and removed
						// lines. The bottom logo has no removed-lines byte.
						printerSetting.topLogo.keyCode1 = (topLogoData[5] & 0xFF);
						printerSetting.topLogo.keyCode2 = (topLogoData[6] & 0xFF);
						printerSetting.topLogo.justification = (topLogoData[7] & 0xFF) == 0x30 ?
								PrintJustification.LEFT : (topLogoData[7] & 0xFF) == 0x31 
										? PrintJustification.CENTER : PrintJustification.RIGHT;
						printerSetting.topLogo.removedLines = (topLogoData[8] & 0xFF);
					}
				}
			}
			
			// Get value for bottom logo
			if (printerSetting.name.equals("BottomLogoPrint")) {
				printerSetting.bottomLogo = new BottomLogoSetting(
						printerSetting.value.equals("01")); 
				printerSetting.bottomLogo.isEnable = printerSetting.value.equals("01");
				
				byte[] bottomLogoData = retrieveTopBottomLogoSettingData(
						printerInfo, 
						new byte[] { 0x1C, 0x28, 0x45, 0x03, 0x00, 0x3D, 0x02, 0x31 });
				
				if (bottomLogoData == null) {
					this.mLatestErrorMessage = "Could not get bottom logo data";
					printerInfo.disconnect();
					return -1;
				}
				else {
					if (bottomLogoData.length > 5) {
						printerSetting.bottomLogo.keyCode1 = (bottomLogoData[5] & 0xFF);
						printerSetting.bottomLogo.keyCode2 = (bottomLogoData[6] & 0xFF);
						printerSetting.bottomLogo.justification = (bottomLogoData[7] & 0xFF) == 0x30 ?
								PrintJustification.LEFT : (bottomLogoData[7] & 0xFF) == 0x31 
										? PrintJustification.CENTER : PrintJustification.RIGHT;
					}
				}
			}
		}
		catch(Exception ex) {
			this.mLatestErrorMessage = "Unexpected error when retrieving logo data. " + ex.getMessage();
			printerInfo.disconnect();
			return -1;
		}
		
		return 0;
	}
	
	/**
	 * Retrieve top bottom logo setting data
	 * 
	 * @param printerInfo
	 * 			PrinterInformation class
	 * @param command
	 * 			Command for get top logo or bottom logo
	 * @return 
	 * 			byte array of top/bottom setting data
	 */
	public byte[] retrieveTopBottomLogoSettingData(PrinterInformation printerInfo, byte[] command) {
		byte[] data = new byte[1024];
		byte[] rcveDataTmp;
		byte[] tempData = null;
		byte[] tempBuff = null;
		boolean isEndByteFound = false;
		long receiveData;
		int totalRcv = 0;
		
		// Windows driver interface is not supported
		if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER){
			return null;
		}
		
		printerInfo.send(command, command.length, 10000);
		
		while (!isEndByteFound) {
			rcveDataTmp = new byte[1024];
			receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
			
			// A receive that returns zero or less ends the whole read. The connection is closed
			// and null is returned, even if part of the reply has already arrived.
			if (receiveData <= 0) {
				printerInfo.disconnect();
				return null;
			}
			
			try {
				// A full 1024-byte read that ends in 0x00 is the last chunk of the reply. A
				// shorter read ending in 0x00 is also the last chunk. Any other read means more
				// data follows, so the loop keeps receiving.
				if (receiveData == 1024 && rcveDataTmp[1023] == 0x00) {
					isEndByteFound = true;
					tempData = new byte[1024];
				}
				else {
					if (receiveData < 1024 && rcveDataTmp[(int)receiveData - 1] == 0x00) {
						isEndByteFound = true;
						tempData = new byte[(int)receiveData];
					}
					else {
						tempData = new byte[(int)receiveData];
					}
				}
				
				System.arraycopy(rcveDataTmp, 0, tempData, 0, (int)receiveData);
				
				// The buffer grows only when the next chunk would reach its last slot. For
				// example, 1000 bytes already held plus a 100-byte chunk grows the buffer to 1100.
				// The returned array can therefore be longer than the bytes actually received,
				// with zeros at the tail.
				if (totalRcv + (int)receiveData > (data.length - 1)) {
					tempBuff = new byte[totalRcv + (int)receiveData];
					System.arraycopy(data, 0, tempBuff, 0, data.length);
					
					data = new byte[tempBuff.length];
					System.arraycopy(tempBuff, 0, data, 0, data.length);
				}
				
				System.arraycopy(tempData, 0, data, totalRcv, (int)receiveData);
				totalRcv += receiveData;
			}
			catch(Exception ex) {
				printerInfo.disconnect();
				return null;
			}
		}
		return data;
	}
	
	/**
	 * Force set printer serial information based on given value
	 * 
	 * @param printerSettings
	 * 			Arraylist of printer settings
	 * @param printerInfo
	 * 			PrinterInformation class
	 */
	public void updateSerialPrinterInformation(ArrayList<PrinterSetting> printerSettings, PrinterInformation printerInfo) {
		if (getPrinterSettingIndexByName(printerSettings, "BaudRate") != -1 ) {
			int index = getPrinterSettingIndexByName(printerSettings, "BaudRate");
			
			printerInfo.serialPrinter.baudrate = 
					printerSettings.get(index).value.equalsIgnoreCase("04") ? 9600 : 
						printerSettings.get(index).value.equalsIgnoreCase("03") ? 19200 : 
							printerSettings.get(index).value.equalsIgnoreCase("02") ? 38400 :
								printerSettings.get(index).value.equalsIgnoreCase("01") ? 57600 : 115200;
		}
		
		if (getPrinterSettingIndexByName(printerSettings, "DataBit") != -1 ) {
			int index = getPrinterSettingIndexByName(printerSettings, "DataBit");
			
			printerInfo.serialPrinter.databit = 
					printerSettings.get(index).value.equalsIgnoreCase("01") ? DataBit.DATA_BIT_7_BIT : DataBit.DATA_BIT_8_BIT;
		}
		
		if (getPrinterSettingIndexByName(printerSettings, "StopBit") != -1 ) {
			int index = getPrinterSettingIndexByName(printerSettings, "StopBit");
			
			printerInfo.serialPrinter.stopbit = 
					printerSettings.get(index).value.equalsIgnoreCase("01") ? StopBit.STOPBIT_2 : StopBit.STOPBIT_1;
		}
		
		if (getPrinterSettingIndexByName(printerSettings, "Parity") != -1 ) {
			int index = getPrinterSettingIndexByName(printerSettings, "Parity");
			
			printerInfo.serialPrinter.parity = 
					printerSettings.get(index).value.equalsIgnoreCase("02") ? Parity.ODD : 
						printerSettings.get(index).value.equalsIgnoreCase("01") ? Parity.EVEN : Parity.NONE;
		}
		
		if (getPrinterSettingIndexByName(printerSettings, "FlowControl") != -1 ) {
		}
	}

	/**
	 * Force set printer ethernet information based on given value
	 * 
	 * @param printerSettings
	 * 			Arraylist of printer settings
	 * @param printerInfo
	 * 			PrinterInformation class
	 */
	public void updateEthernetPrinterInformation(ArrayList<PrinterSetting> printerSettings, PrinterInformation printerInfo) {
		if (getPrinterSettingIndexByName(printerSettings, "IpAddressFixed") != -1 && 
				!isSettingCanBeSkipped(printerInfo.type, "IpAddressFixed", printerSettings)) {
			int index = getPrinterSettingIndexByName(printerSettings, "IpAddressFixed");
			
			printerInfo.ethernetPrinter.ipAddress = printerSettings.get(index).value;
		}
		
		if (getPrinterSettingIndexByName(printerSettings, "TcpNumber") != -1 && 
				!isSettingCanBeSkipped(printerInfo.type, "TcpNumber", printerSettings)) {
			int index = getPrinterSettingIndexByName(printerSettings, "TcpNumber");
			
			// The port value must be a decimal integer, or parseInt throws.
			printerInfo.ethernetPrinter.tcpPort = Integer.parseInt(printerSettings.get(index).value);
		}
		
		if (getPrinterSettingIndexByName(printerSettings, "UdpNumber") != -1 && 
				!isSettingCanBeSkipped(printerInfo.type, "UdpNumber", printerSettings)) {
			int index = getPrinterSettingIndexByName(printerSettings, "UdpNumber");
			
			printerInfo.ethernetPrinter.udpPort = Integer.parseInt(printerSettings.get(index).value);
		}
	}
	
	/**
	 * Send command to the printer using the printer-specific send procedure
	 * 
	 * @param printerInfo
	 * 			PrinterInformation class
	 * @param step
	 * 			Sending step
	 * @param commands
	 * 			Command to send to printer
	 * @return
	 * 			true if successful, otherwise false.
	 */
	public boolean sendProcedure(PrinterInformation printerInfo, int step, byte[] commands) {
		boolean isSuccess = false;
		
		if (printerInfo.type == PrinterType.DN_PN1200) {
			// The error text is always replaced by the model handler's message, even on success.
			isSuccess = mLimitation_P1200.sendProcedure(printerInfo, step, commands);
			this.mLatestErrorMessage = mLimitation_P1200.getLatestErrorMessage();
		}
		else if (printerInfo.type == PrinterType.DN_PN1300) {
			isSuccess = mLimitation_P1300.sendProcedure(printerInfo, step, commands);
			this.mLatestErrorMessage = mLimitation_P1300.getLatestErrorMessage();
		}
		
		return isSuccess;
	}
	
	/**
	 * Get estimated number of sending steps.
	 * 
	 * @param printerInfo
	 * 			Printer Information class
	 * @param commands
	 * 			Command to send to printer
	 * @return
	 * 			Estimated number of sending steps. 0 if the printer type is not supported.
	 */
	public int getPredictedSendingCount(PrinterInformation printerInfo, byte[] commands) {
		if (printerInfo.type == PrinterType.DN_PN1200) {
			return mLimitation_P1200.getPredictedSendingCount(commands);
		}
		else if (printerInfo.type == PrinterType.DN_PN1300) {
			return mLimitation_P1300.getPredictedSendingCount(commands);
		}
		
		// 0 means an unsupported model.
		return 0;
	}
	
	/**
	 *  Get translation of the given key name
	 * 
	 * @param value
	 * 			Key name string
	 * @return
	 * 			Translated string
	 */
	public String getTranslation(String value) {
		try {
			// Using factory pattern to get the implementation of parser
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The translation file is parsed again on every call. Any failure returns the key
			// unchanged.
			Document dom = db.parse(this.getFileFromResources(TRANSLATE_XML_FILE));
			
			dom.getDocumentElement().normalize();
			Element rootElement = dom.getDocumentElement();
			NodeList strNodes = rootElement.getElementsByTagName("String");
			for (int index = 0; index < strNodes.getLength(); index++) {
				Element strElement = (Element)strNodes.item(index);
				if (strElement.getAttribute("name").equals(value)){
					// An entry with an empty value also falls back to the key itself.
					if (strElement.getAttribute("value").length() > 0) {
						return strElement.getAttribute("value");
					}
					else {
						return value;
					}
				}
			}
			return value;
		}
		catch (Exception ex) {
			return value;
		}
	}
	
	/**
	 * Get Eco function setting parameters from current printer settings 
	 * 
	 * @param printerType
	 * 			PrinterType enum 
	 * @param printerSettings
	 * 			Arraylist of printer settings
	 * @return
	 * 			EcoFunctionSetting class
	 */
	public EcoFunctionSetting getEcoSettingParameterFromCurrentSettings(PrinterType printerType, ArrayList<PrinterSetting> printerSettings) {
		
		if (printerType == PrinterType.DN_PN1200) {
			return mLimitation_P1200.getEcoSettingParameterFromCurrentSettings(printerSettings);
		}
		else if (printerType == PrinterType.DN_PN1300) {
			return mLimitation_P1300.getEcoSettingParameterFromCurrentSettings(printerSettings);
		}
		
		// Unsupported models get an empty default setting instead of null.
		return new EcoFunctionSetting();
	}
	
	/**
	 * To check if the given top logo key codes is saved in printer
	 * 
	 * @param printerInfo
	 * 			PrinterInformation class
	 * @param key1
	 * 			keyCode 1 value
	 * @param key2
	 * 			keyCode 2 value
	 * @return
	 * 			Result of the printer-specific check.
	 * 			-1 if the printer type is not supported.
	 */
	public int checkIfLogoIsDownloadedInFlash(PrinterInformation printerInfo, int key1, int key2) {
		if (printerInfo.type == PrinterType.DN_PN1200) {
			return mLimitation_P1200.checkIfLogoIsDownloadedInFlash(printerInfo, key1, key2);
		}
		else if (printerInfo.type == PrinterType.DN_PN1300) {
			return mLimitation_P1300.checkIfLogoIsDownloadedInFlash(printerInfo, key1, key2);
		}
		
		// -1 means an unsupported model. Other results come from the model handler.
		return -1;
	}
	
	public String getLatestErrorMessage() {
		return this.mLatestErrorMessage;
	}
	
	/** utility function to check if mainFW is in normal mode (mainfw mode)
	 * @param printerInfo
	 * 			PrinterInformation class
	 * @return true, is main fw mode.
	 *         false,is boot loader mode.
	 */
	private boolean checkIsMainFWMode(PrinterInformation printerInfo){
		// mainfw mode, would return status value, boot loader mode doesn't return anything.
		byte[] request = { 0x10, 0x04, 0x01 };
		byte[] status = new byte[1];
		
		// Windows driver interface is treated as main fw mode
		if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER){
			// No status is available through the Windows driver, so this interface is assumed to
			// be in main mode.
			return true;
		}
		
		// Main firmware answers this real-time status request, while the boot loader sends
		// nothing. Any positive byte count means main mode.
		long res = printerInfo.realTimeTransfer(request, request.length, status, status.length, 1000);
	 
		return (res > 0);
	}
	
	/**
	 * Utility function to reboot printer and wait for printer to reboot 
	 * then reconnect printer
	 * 
	 * @return
	 * 		  0 => Successful.
	 * 		 -9 => Timeout.
	 * 		 -1 => Unhandled exception.
	 */
	private long waitToRebootPrinter(PrinterInformation printerInfo, boolean isInUserSettingMode, int timeout) {
		byte[] reset;
		
		try {
			if (isInUserSettingMode) {
				// In user setting mode, the exit command is used to restart the printer. Otherwise
				// the plain reset pair is sent.
				reset = new byte[]{0x1D, 0x28, 0x45, 0x04, 0x00, 0x02, 0x4F, 0x55, 0x54};
			}
			else {
				reset = new byte[] { 0x1D, (byte) 0xFF };
			}
			
			// A short send is reported as a timeout (-9).
			if (printerInfo.send(reset, reset.length, 1000) != reset.length) {
				mLatestErrorMessage = "Can't Send Reset Command";
				return -9;
			}
			
			printerInfo.disconnect();
			
			if (printerInfo.interfaceType == PrinterInterface.SERIAL) {
				// A serial link gives no connect feedback, so the code waits a fixed 15 s.
				Thread.sleep(15000);
			} 
			else {
				// Waiting for printer to disconnect before
				int time = 15000;
				// Polls every 500 ms until the printer stops accepting connections, giving up
				// after about 15 s.
				while (printerInfo.connectToThis(500) == 0) {
					if (time > 0) {
						time -= 500;
					}
					else {
						break;
					}
					
					printerInfo.disconnect();
				}
			}
			int count;
			
			// Wait until the printer can be connected again
			for (count = 0; count < timeout / 1000; count++) {
				if (printerInfo.connectToThis(1000) == 0) {
					printerInfo.disconnect();
					break;
				} else {
					Thread.sleep(1000);
				}
			}
			
			if (count == (timeout / 1000 - 1)) {
				mLatestErrorMessage = "Timeout for Reboot Printer";
				return -9;
			}
			
			// Check Printer already in normal mode or not after connected to printer
			for (; count < timeout / 1000; count++) {
				if (printerInfo.connectToThis(1000) == 0) {
					printerInfo.clearReceiveBuffer();
					// A connection alone is not enough. The printer must also answer the status
					// request, which shows it is in main firmware mode.
					if (this.checkIsMainFWMode(printerInfo)) {
						return 0;
					} 
					else {
						Thread.sleep(1000);
					}
				} else {
					printerInfo.disconnect();
				}
			}
			
			mLatestErrorMessage = "Timeout for Reboot Printer";
			return -9;
		}
		catch(Exception ex) {
			return -1;
		}
	}
	
	/**
	 * Get print sample receipt command for give printer type.
	 * 
	 * @param printerInfo
	 * 			PrinterInformation class
	 * @param isAddLF
	 * 			true if want to print line feed before print sample receipt, otherwise false.
	 * @param lineFeed
	 * 			Line feed option
	 * @param isAddCut
	 * 			true if want to cut paper at end of print out, otherwise false.
	 * 
	 * @return
	 * 			Byte array of print sample receipt commands
	 */
	public byte[] getPrintSampleReceiptCommand(PrinterInformation printerInfo, boolean isAddLF, int lineFeed, boolean isAddCut) {
		byte[] cmd = null;
		this.mLatestErrorMessage = "";
		
		if (printerInfo.type == PrinterType.DN_PN1200) {
			cmd = mLimitation_P1200.getPrintSampleReceiptCommand(printerInfo, isAddLF, lineFeed, isAddCut);
			this.mLatestErrorMessage = mLimitation_P1200.getLatestErrorMessage();
		}
		else if (printerInfo.type == PrinterType.DN_PN1300) {
			cmd = mLimitation_P1300.getPrintSampleReceiptCommand(printerInfo, isAddLF, lineFeed, isAddCut);
			this.mLatestErrorMessage = mLimitation_P1300.getLatestErrorMessage();
		}
		
		return cmd;
	}
	
	/**
	 * Get the index of the given key name in the arraylist of printer settings.
	 * 
	 * @param printerSettings
	 * 			Arraylist of printer settings
	 * @param name
	 * 			Key name
	 * @return
	 * 			Index of the setting, -1 if not found.
	 */
	public int getPrinterSettingIndexByName(ArrayList<PrinterSetting> printerSettings, String name) {
		if (printerSettings != null) {
			for (int index = 0; index < printerSettings.size(); index++) {
				// The first match wins. A null list or a missing name gives -1.
				if (printerSettings.get(index).name.equals(name)) {
					return index;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Get the first found value for printer setting item by given its key name
	 * 
	 * @param settingItems
	 * 			Arraylist of setting items
	 * @param str
	 * 			Key name of the setting item
	 * @return
	 * 			Value string
	 */
	public String getFirstFoundItemValueByString(ArrayList<SettingItem> settingItems, String str) {
		if (settingItems != null) {
			for (int index = 0; index < settingItems.size(); index++) {
				// Item key names are matched against their translated text, not the raw key,
				// ignoring case.
				if (getTranslation(settingItems.get(index).valueKeyName).equalsIgnoreCase(str)) {
					return settingItems.get(index).value;
				}
			}
		}
		
		return "";
	}
	
	private boolean isStringArrayContains(String[] array, String value) {
		if (array == null) {
			return false;
		}
		
		for (int index = 0; index < array.length; index++) {
			// A null array means nothing is supported. Matching is exact and case-sensitive.
			if (array[index].equals(value)) {
				return true;
			}
		}
		
		return false;
	}
	
	private InputStream getFileFromResources(String fileName) {
		ClassLoader classLoader = getClass().getClassLoader();
		
		InputStream resource = classLoader.getResourceAsStream(fileName);
		if ( resource == null ) {
			// A missing resource throws. Callers catch it and report a parse failure.
			throw new IllegalArgumentException( "file is not found!" );
		}
		else {
			return resource;
		}
	}
	
	// Prevent external entities and DTDs from being loaded when parsing given XML files
	private void disableExternalEntities(DocumentBuilderFactory dbf) throws ParserConfigurationException {
		// External general and parameter entities and external DTDs are not loaded when
		// user-supplied files are parsed.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
}
