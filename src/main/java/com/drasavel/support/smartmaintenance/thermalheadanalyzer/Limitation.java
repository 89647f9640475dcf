/*
 * Wraps two per-model limitation objects, one for DN_PN1200 and one for DN_PN1300, and routes most
 * thermal-head queries to the one matching the printer type, answering false, 0 or null for any
 * other type. The initFrontThermalHeadData overloads build a ThermalHeadData from that model's
 * resistance limits and dot index ranges, while getFrontThermalDotsInformation,
 * getDotResistanceValues and getDotFailures hand raw dot data to the same object. exportXmlFile
 * writes the paper mode and raw bytes as hex into a Utility/Application/Information XML tree, and
 * createThermalHeadDataFromFile reads that same shape back and rebuilds the record. Failures are
 * reported by return value, and several failure paths also leave a text in mLatestErrorMessage for
 * getLatestErrorMessage.
 */
package com.drasavel.support.smartmaintenance.thermalheadanalyzer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.smartmaintenance.thermalheadanalyzer.printer.DNP1200Limitation;
import com.drasavel.support.smartmaintenance.thermalheadanalyzer.printer.DNP1300Limitation;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Limitation {

	/**
	 * Handed to both per-model objects at construction; this class does no logging of its own.
	 */
	private TECJLog mTecLog;
	/**
	 * Both per-model objects are created once in the constructor and reused by every call, so any
	 * state they hold between calls is shared across this Limitation's methods.
	 */
	private final DNP1200Limitation mLimitation_DNP1200;
	private final DNP1300Limitation mLimitation_DNP1300;
	/**
	 * Value of the Application name attribute: exportXmlFile writes it and
	 * createThermalHeadDataFromFile matches it, ignoring case, to find the element to read.
	 */
	private static final String FEATURE_NAME = "AnalyzeThermalHead";
	
	/**
	 * The init overloads and exportXmlFile clear this to an empty string before working, while
	 * createThermalHeadDataFromFile only writes it on its missing-element and unknown-model
	 * failures.
	 */
	private String mLatestErrorMessage;
	
	public Limitation(TECJLog log)
	{
		mTecLog = log;
		mLimitation_DNP1200 = new DNP1200Limitation(mTecLog);
		mLimitation_DNP1300 = new DNP1300Limitation(mTecLog);
	}
	
	/**
	 * Any type other than the two supported models reports false.
	 */
	public boolean isSupport2ST(PrinterType printer)
	{
		if (printer == PrinterType.DN_PN1200) {
			return mLimitation_DNP1200.isSupport2ST;
		}else if (printer == PrinterType.DN_PN1300) {
			return mLimitation_DNP1300.isSupport2ST;
		}
		return false;
	}
	
	/**
	 * Expected byte length of the raw dot data for the model, or 0 for any other type;
	 * createThermalHeadDataFromFile compares the decoded byte array against this value.
	 */
	public int getThermalHeadDataSize(PrinterType printer){
		int res = 0;
		
		if (printer == PrinterType.DN_PN1200) {
			res = mLimitation_DNP1200.dotFailuresDataReceivedSize;
		}else if (printer == PrinterType.DN_PN1300) {
			res = mLimitation_DNP1300.dotFailuresDataReceivedSize;
		}
		return res;
	}
	
	/**
	 * Asks the model's object for the current paper mode from the live printer information, then
	 * copies in the model's resistance limits and its 80mm and 58mm dot index ranges. Returns null
	 * with mLatestErrorMessage set when the type is unsupported or no paper mode could be read.
	 */
	public ThermalHeadData initFrontThermalHeadData(PrinterInformation printerInfo)
	{
		ThermalHeadData thermalHeadData = new ThermalHeadData();
		
		mLatestErrorMessage = "";

		PrinterType printer = printerInfo.type;
		int paperMode = 0;

		if (printer == PrinterType.DN_PN1200) {
			paperMode = mLimitation_DNP1200.getPaperMode(printerInfo);

			// -1 is the per-model object's signal that no paper mode was found; no record is
			// returned in that case.
			if (paperMode == -1) {
				mLatestErrorMessage = "Cannot get paper mode";
				return null;
			}

			// setup initial front thermal head value
			thermalHeadData.paperMode = paperMode;
			thermalHeadData.maxResistance = mLimitation_DNP1200.maxResistance;
			thermalHeadData.minResistance = mLimitation_DNP1200.minResistance;

			thermalHeadData.first80mmDotIndex = mLimitation_DNP1200.first80mmDotIndex;
			thermalHeadData.last80mmDotIndex = mLimitation_DNP1200.last80mmDotIndex;

			thermalHeadData.first58mmDotIndex = mLimitation_DNP1200.first58mmDotIndex;
			thermalHeadData.last58mmDotIndex = mLimitation_DNP1200.last58mmDotIndex;
		}else if (printer == PrinterType.DN_PN1300) {
			paperMode = mLimitation_DNP1300.getPaperMode(printerInfo);

			if (paperMode == -1) {
				mLatestErrorMessage = "Cannot get paper mode";
				return null;
			}

			// setup initial front thermal head value
			thermalHeadData.paperMode = paperMode;
			thermalHeadData.maxResistance = mLimitation_DNP1300.maxResistance;
			thermalHeadData.minResistance = mLimitation_DNP1300.minResistance;

			thermalHeadData.first80mmDotIndex = mLimitation_DNP1300.first80mmDotIndex;
			thermalHeadData.last80mmDotIndex = mLimitation_DNP1300.last80mmDotIndex;

			thermalHeadData.first58mmDotIndex = mLimitation_DNP1300.first58mmDotIndex;
			thermalHeadData.last58mmDotIndex = mLimitation_DNP1300.last58mmDotIndex;
		}else{
			mLatestErrorMessage = "Not supported printer";
			return null;
		}
		
		return thermalHeadData;
	}
	
	/**
	 * Copies the same model limits as the other overload but takes paperMode as given with no
	 * range check, which lets createThermalHeadDataFromFile use the value stored in the XML.
	 * Returns null only for an unsupported type.
	 */
	public ThermalHeadData initFrontThermalHeadData(PrinterType printer, int paperMode)
	{
		ThermalHeadData thermalHeadData = new ThermalHeadData();
		
		mLatestErrorMessage = "";

		if (printer == PrinterType.DN_PN1200) {
			
			// setup initial front thermal head value
			thermalHeadData.paperMode = paperMode;
			thermalHeadData.maxResistance = mLimitation_DNP1200.maxResistance;
			thermalHeadData.minResistance = mLimitation_DNP1200.minResistance;

			thermalHeadData.first80mmDotIndex = mLimitation_DNP1200.first80mmDotIndex;
			thermalHeadData.last80mmDotIndex = mLimitation_DNP1200.last80mmDotIndex;

			thermalHeadData.first58mmDotIndex = mLimitation_DNP1200.first58mmDotIndex;
			thermalHeadData.last58mmDotIndex = mLimitation_DNP1200.last58mmDotIndex;
						
		}else if (printer == PrinterType.DN_PN1300) {
			
			// setup initial front thermal head value
			thermalHeadData.paperMode = paperMode;
			thermalHeadData.maxResistance = mLimitation_DNP1300.maxResistance;
			thermalHeadData.minResistance = mLimitation_DNP1300.minResistance;

			thermalHeadData.first80mmDotIndex = mLimitation_DNP1300.first80mmDotIndex;
			thermalHeadData.last80mmDotIndex = mLimitation_DNP1300.last80mmDotIndex;

			thermalHeadData.first58mmDotIndex = mLimitation_DNP1300.first58mmDotIndex;
			thermalHeadData.last58mmDotIndex = mLimitation_DNP1300.last58mmDotIndex;
		}else{
			mLatestErrorMessage = "Not supported printer";
			return null;
		}
		
		return thermalHeadData;
	}

	/**
	 * Passes the received buffer, its size and the request step straight to the model's object and
	 * returns its result unchanged; other types get 0.
	 */
	public long getFrontThermalDotsInformation(PrinterInformation printerInfo, int receivedSize, byte[] dotInformation, int dataRequestStep)
	{
		long res = 0;
		
		if (printerInfo.type == PrinterType.DN_PN1200) {
			res = mLimitation_DNP1200.getFrontThermalDotsInformation(printerInfo, receivedSize, dotInformation, dataRequestStep);
		}else if (printerInfo.type == PrinterType.DN_PN1300) {
			res = mLimitation_DNP1300.getFrontThermalDotsInformation(printerInfo, receivedSize, dotInformation, dataRequestStep);
		}
		
		return res;
	}
	
	/**
	 * Decodes raw dot bytes into per-dot resistance values for the given paper mode through the
	 * model's object; other types get null.
	 */
	public int[] getDotResistanceValues(PrinterType printer, int paperMode, byte[] dotInformationData)
	{
		int[] res = null;
		if (printer == PrinterType.DN_PN1200) {
			res = mLimitation_DNP1200.getDotResistanceValues(paperMode, dotInformationData);
		}else if (printer == PrinterType.DN_PN1300) {
			res = mLimitation_DNP1300.getDotResistanceValues(paperMode, dotInformationData);
		}
		return res;
	}
	
	/**
	 * No data is passed in, so the count comes from the model object's own state; other types get
	 * 0.
	 */
	public int getDotFailures(PrinterType printer)
	{
		int res = 0;
		if (printer == PrinterType.DN_PN1200){
			res = mLimitation_DNP1200.getDotFailures();
		}else if(printer == PrinterType.DN_PN1300){
			res = mLimitation_DNP1300.getDotFailures();
		}
		return res;
	}

	/**
	 * Reads an XML file in the layout exportXmlFile writes and rebuilds a full ThermalHeadData
	 * with model, paper mode, raw bytes, decoded resistances and failure count. Returns null on
	 * any failure; a missing Application element or an unknown model also sets
	 * mLatestErrorMessage, while a length mismatch or any exception, such as a missing Information
	 * element or a non-numeric paperMode, leaves it as it was.
	 */
	public ThermalHeadData createThermalHeadDataFromFile(String filePath) {
		ThermalHeadData thermalHeadData = null;

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to prevent external entity resolution
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(filePath);
			dom.getDocumentElement().normalize();
			Element rootElement = dom.getDocumentElement();

			NodeList appNodes = rootElement.getElementsByTagName("Application");

			Element appElement = null;

			// getElementsByTagName searches at any depth in document order, so the first
			// Application whose name matches FEATURE_NAME wins and later matches are ignored.
			for (int index = 0; index < appNodes.getLength(); index++) {
				Element tempElement = (Element) appNodes.item(index);

				if (tempElement.getAttribute("name").equalsIgnoreCase(FEATURE_NAME)) {
					appElement = tempElement;
					break;
				}
			}

			if (appElement == null) {
				mLatestErrorMessage = "Invalid XML file. Cannot find printer information tag.";
				return null;
			}

			PrinterType printer = PrinterType.UNKNOWN;
			// The model attribute is compared, ignoring case, with each supported type's value;
			// any other text leaves the type UNKNOWN.
			printer = appElement.getAttribute("model").equalsIgnoreCase(PrinterType.DN_PN1200.getValue()) ? PrinterType.DN_PN1200 : (appElement.getAttribute("model").equalsIgnoreCase(PrinterType.DN_PN1300.getValue()) ? PrinterType.DN_PN1300 : PrinterType.UNKNOWN);

			if (printer == PrinterType.UNKNOWN) {
				mLatestErrorMessage = "Cannot retrieve printer model information during XML parsing.";
				return null;
			}
			
			// Only the first Information element under the matched Application is read; if there
			// is none, the null element throws and the catch returns null.
			Element information = (Element) appElement.getElementsByTagName("Information").item(0);
			byte[] rawData = CommonFunction.hexStringToByteArray(information.getAttribute("data"));
			int paperMode = Integer.valueOf(information.getAttribute("paperMode"));
			
			// Data whose decoded length differs from the model's expected size is rejected here,
			// before it reaches the decoder.
			if (rawData.length != this.getThermalHeadDataSize(printer))
				return null;
			
			// printer is a supported model at this point, so this overload cannot return null.
			thermalHeadData = initFrontThermalHeadData(printer, paperMode);
			thermalHeadData.rawData = rawData;
			// Decodes using the paper mode from the file and the bytes just stored on the record.
			thermalHeadData.dotResistances = this.getDotResistanceValues(printer, thermalHeadData.paperMode, thermalHeadData.rawData);
			// getDotFailures receives no data; it runs right after the decode, on the same
			// per-model object.
			thermalHeadData.dotFailures = this.getDotFailures(printer);
			thermalHeadData.printer = printer;
				
			return thermalHeadData;
			
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Forwards dataSize to the model's object and returns its step count for that size; other
	 * types get 0.
	 */
	public int getPredictedCommunicationSteps(PrinterInformation printerInfo, int dataSize){
		int res = 0;
		if (printerInfo.type == PrinterType.DN_PN1200) {
			res = mLimitation_DNP1200.getPredictedCommunicationSteps(dataSize);
		}else if (printerInfo.type == PrinterType.DN_PN1300) {
			res = mLimitation_DNP1300.getPredictedCommunicationSteps(dataSize);
		}
		
		return res;
	}

	public String getLatestErrorMessage()
	{
		return mLatestErrorMessage;
	}
	
	/**
	 * Reads the start of the imported bytes as ASCII, taking as many bytes as DN_PN1200's type
	 * value has characters, and maps that text through PrinterType.fromValue. Only a DN_PN1200
	 * match is recognised; any other result, a DN_PN1300 match included, gives UNKNOWN, as does
	 * null input.
	 */
	public PrinterType getPrinterModelFromImportData(byte[] importData) {
		if (importData == null) return PrinterType.UNKNOWN;
		
		PrinterType printerModel = PrinterType.UNKNOWN;
		
		if (PrinterType.fromValue(
			CommonFunction.bytesArrayToAsciiString(importData, 0, PrinterType.DN_PN1200.getValue().length()))
			== PrinterType.DN_PN1200) {
			printerModel = PrinterType.DN_PN1200;
		}else{
			printerModel = PrinterType.UNKNOWN;
		}
		
		return printerModel;
	}

	/**
	 * Appends .xml unless the path already ends with it in any case: report.XML is kept, report
	 * becomes report.xml, and a path shorter than four characters always gets the suffix because
	 * regionMatches returns false for a negative offset. A null path throws before the try.
	 * Returns 0 on success, or -1 with mLatestErrorMessage holding the exception message.
	 */
	public int exportXmlFile(PrinterType printerModel, byte[] dotInformationData, int paperMode, String xmlFileLocation)
	{
		// Check file extension
		if (!xmlFileLocation.regionMatches(true, xmlFileLocation.length() - 4, ".xml", 0, 4))
			xmlFileLocation += ".xml";

		mLatestErrorMessage = "";

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.newDocument();
			Element rootElement = dom.createElement("Utility");
			dom.appendChild(rootElement);
			
			// Element and attribute names here must match what createThermalHeadDataFromFile looks
			// up: Application with name and model, and Information with paperMode and data.
			Element appElement = dom.createElement("Application");
			rootElement.appendChild(appElement);
			appElement.setAttribute("name", FEATURE_NAME);
			appElement.setAttribute("model", printerModel.getValue());

			Comment comment = dom.createComment("\n<Application Tag>\n" + "\tname: application name (PrinterInformation, HealthAnalysis, ErrorHistory, " + FEATURE_NAME + ", FWDownload, ImageDownload)\n" + "\tmodel: printer model (" + printerModel + ")\n");
			// insertBefore puts the comment ahead of Application inside Utility; the reader looks
			// only for elements by tag name, so comments do not affect it.
			rootElement.insertBefore(comment, appElement);

			Element information = dom.createElement("Information");
			appElement.appendChild(information);
			information.setAttribute("paperMode", String.valueOf(paperMode));
			// The reader turns this hex back into bytes with hexStringToByteArray and checks the
			// length against the model's expected size.
			information.setAttribute("data", CommonFunction.bytesArrayToHexString(dotInformationData));

			Comment comment2 = dom.createComment("\n<Information Tag>\n" + "\tdata : Raw maintenance data\n" + "\tpaperMode : 0 (80mm), 1 (58mm)\n");
			appElement.insertBefore(comment2, information);
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// INDENT only adds whitespace between elements; every value is stored in attributes,
			// so reading the file back gives the same data.
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			DOMSource source = new DOMSource(dom);
			StreamResult result = new StreamResult(new File(xmlFileLocation));
			transformer.transform(source, result);

			return 0;
			
		} catch (Exception ex) {
			// Any failure while building or writing the document lands here; the caller gets -1
			// and the cause in this message.
			mLatestErrorMessage = "Export failed : " + ex.getMessage();
			return -1;
		}
	}
}
