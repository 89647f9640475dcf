package com.drasavel.support.smartmaintenance.errorhistory;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog.LOG_HINT;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.smartmaintenance.errorhistory.printer.DNP1200Limitation;
import com.drasavel.support.smartmaintenance.errorhistory.printer.DNP1300Limitation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/***********************
 * Printer Limitation Object
 * 
 * Description: 
 * This module serve as the convert utility function for retrieved maintenance data
 * 
 * *********************/
public class Limitation 
{
	//log types handled by writeLog
	private static final int ERROR = 1;
	private static final int WARN = 2;
	private static final int INFO = 4;
	private static final int TraceLevel = 8;

	private static String[] SUPPORTED_GROUP_NAMES =
		{
			HistoricalLogGroupNames.ERROR_ID.getValue(),
			HistoricalLogGroupNames.POWER_ON_TIME.getValue(),
			HistoricalLogGroupNames.ERROR_CODE_INFORMATION.getValue(),
			HistoricalLogGroupNames.CUT_CYCLE_TIME.getValue(),
			HistoricalLogGroupNames.TALLY_INFORMATION.getValue(),
			HistoricalLogGroupNames.DOT_HEAD_FAILURE.getValue(),
			HistoricalLogGroupNames.SENSOR_KEY_STATUS.getValue(),
			HistoricalLogGroupNames.ANALOG_SENSOR.getValue(),
			HistoricalLogGroupNames.PRINTER_STATUS.getValue()
		};
	
	private final DNP1200Limitation mLimitation_DNP1200;
	private final DNP1300Limitation mLimitation_DNP1300;
	private TECJLog mTecLog;	
	private static final String FEATURE_NAME = "ErrorHistory";
    private String mLatestErrorMessage;
    
	/***********************
	 *   Constructor
	 *     tecLog - IJ Log Object
	 *       
	 * 	 Description: 
	 * 	 loads limitation for each printer that is supported
	 *                                                      
	 ***********************/
	

	public Limitation(TECJLog tecLog)
	{
		//store TECJLObject
		mTecLog = tecLog;
		
		//create a Limitation object
		mLimitation_DNP1200 = new DNP1200Limitation(mTecLog);
		mLimitation_DNP1300 = new DNP1300Limitation(mTecLog);
	}
	
	/***********************
	 *   getHistoricalLogDataSize
	 *     printerType - Printer type as input <br>
	 *     return - HistoricalLogData object <br>
	 *       
	 * 	 Description: <br>
	 * 	 Get historical log data size for the error history <br>
	 * 	 In/Out arguments explanation: <br>
	 * 	 printerType --[IN] Printer Type <br> 
	 *                         
	 * 	 @return HistoricalLogData object <br>
	 ***********************/
	public HistoricalLogData getHistoricalLogDataSize(PrinterType printerType)
	{
		HistoricalLogData historicalLogData;

		//Write Function start Log here
		writeLog(FunctionNum.GET_HISTORICAL_LOG_DATA_SIZE, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Get historical log data size. type:%s", printerType.getValue()));
		
		//Creates a HistoricalLogData object
		historicalLogData = new HistoricalLogData();
		
		//Retrieve the printer information XML file path
		String xmlPath = getXMLPath(printerType);
		
		
		try
		{
			//Obtaining a  Document Builder Factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			// For an unsupported model the path is "", and getFileFromResources throws
			// IllegalArgumentException, which is not among the caught exceptions.
			Document dom = db.parse(getFileFromResources(xmlPath));
			dom.getDocumentElement().normalize();
			
			//Gets the Root Element from the resource.
			Element rootElement = dom.getDocumentElement();
			
			// Use attribute name to retrieve the data
			historicalLogData.size = Integer.valueOf(rootElement.getAttribute("size"));
			historicalLogData.errorID = Integer.valueOf(rootElement.getAttribute("errorID"));
			historicalLogData.errorIDSize = Integer.valueOf(rootElement.getAttribute("errorIDsize"));
		}
		catch(IOException | ParserConfigurationException | SAXException ex)
		{
			writeLog(FunctionNum.GET_HISTORICAL_LOG_DATA_SIZE, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Internal error: %s", ex.getMessage()));
			return null;
		}
		
		writeLog(FunctionNum.GET_HISTORICAL_LOG_DATA_SIZE, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("size:%d, errorID:%d, errorIDsize:%d", 
				historicalLogData.size, 
				historicalLogData.errorID,
				historicalLogData.errorIDSize));

		return historicalLogData;
	}

	public int getPredictedCommunicationSteps(PrinterInformation printerInfo, int receiveSize)
	{
		// An unsupported model yields 0 steps.
		int steps = 0;//Default

		if(printerInfo.type == PrinterType.DN_PN1200)
		{
			steps = mLimitation_DNP1200.getPredictedCommunicationSteps(receiveSize);
		}
		else if(printerInfo.type == PrinterType.DN_PN1300)
		{
			steps = mLimitation_DNP1300.getPredictedCommunicationSteps(receiveSize);
		}
		return steps;
	}
	
	
	/* 
	* Function Name : getHistoricalErrorLogData 
	* 
	* Description: 
	* Gets historical Error log data for the error history 
	* 
	* In/Out arguments explanation: 
	* printerInfo    --[IN] PrinterInformation Object ref 
	* receivedSize   --[IN] Recieved size 
	* data 	    --[OUT] the actual data that got recieved 
	* step      --[IN] step parameter 
	* 
	* Return - long value, 0/negative (failure case) or positive value (success case) 
	*/ 
	
	public long getHistoricalErrorLogData(PrinterInformation printerInfo, int receivedSize, byte[] data, int step)
	{
		//Write Function start Log here
		writeLog(FunctionNum.GET_HISTORICAL_ERROR_LOG_DATA, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Get historical error log data. size:%d", receivedSize));

		long ret = 0;
		
		if(printerInfo.type == PrinterType.DN_PN1200)
		{
			ret = mLimitation_DNP1200.getHistoricalErrorLogData(printerInfo, receivedSize, data, step);
		}
		else if(printerInfo.type == PrinterType.DN_PN1300)
		{
			ret = mLimitation_DNP1300.getHistoricalErrorLogData(printerInfo, receivedSize, data, step);
		}
		
		// A result of zero or less means failure and is passed through unchanged. An unsupported
		// model stays at 0, so it also counts as a failure.
		if(ret <= 0)
		{
			//Write Function End Log here
			writeLog(FunctionNum.GET_HISTORICAL_ERROR_LOG_DATA, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Communication failed. Ret:%d", ret));

			return ret;
		}
		writeLog(FunctionNum.GET_HISTORICAL_ERROR_LOG_DATA, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Success, Ret:%d", ret));
		

		return ret;
	}

	public long getFWDetailLogDataSize(PrinterType printerType)
	{
		long size =0;
		if(printerType == PrinterType.DN_PN1200)
		{
			// Both supported models use a 64 KiB detail-log buffer, and any other model yields 0.
			size =  DNP1200Limitation.FIRMWARE_DETAIL_LOG_DATA_SIZE;
		}

		if(printerType == PrinterType.DN_PN1300)
		{
			size =  DNP1300Limitation.FIRMWARE_DETAIL_LOG_DATA_SIZE;
		}

		return size;
	}

	public int retrieveFWDetailLog(PrinterInformation printerInfo, int receivedSize, byte[] data, int step)
	{
		//Write Function start Log here
		writeLog(FunctionNum.GET_HISTORICAL_ERROR_LOG_DATA, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Get FW detailed log. size:%d", receivedSize));
		
		int ret = 0;
		if(printerInfo.type == PrinterType.DN_PN1200)
		{

			// The model's long result is narrowed to int, so values outside the int range wrap.
			ret = (int) mLimitation_DNP1200.retrieveFWDetailLog(printerInfo, receivedSize, data, step);

		}
		else if(printerInfo.type == PrinterType.DN_PN1300)
		{
			ret = (int) mLimitation_DNP1300.retrieveFWDetailLog(printerInfo, receivedSize, data, step);

		}
		// On failure, the model's latest error message is copied here so getLatestErrorMessage
		// reports it.
		if(ret <= 0)
		{
			writeLog(FunctionNum.GET_HISTORICAL_ERROR_LOG_DATA, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Communication failed. Ret:%d", ret));
			if(printerInfo.type == PrinterType.DN_PN1200)
			{
				mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
			}
			else if(printerInfo.type == PrinterType.DN_PN1300)
			{
				mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
			}
			
			return ret;
		}
		writeLog(FunctionNum.GET_HISTORICAL_ERROR_LOG_DATA, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Success, Ret:%d", ret));

		return ret;
	}
	
	
	/*****************************
    * Function Name : listAllHistoricalErrorLogGroupMember
    *
    * Description:
    * Lists All the historical error log group member for the given printer type
    *
    * In/Out arguments explanation:
    *		printerType	--[IN] Printer Type
    *		errorIDdata --[IN] Current Error ID data
    *		return  	--[OUT] ArrayList (List) of ErrorGroup objects
    
    *
    ****************************/	 
	public List<ErrorGroup> listAllHistoricalErrorLogGroupMember(PrinterType printerType, byte[] errorIDdata)
	{
		//Write Function start Log here
		writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("List all historical error log group member. Type:%s", printerType.getValue()));
		
		//create maintenance group list object
		List<ErrorGroup> errorGroupList = new ArrayList<ErrorGroup>();
		
		//Retrieve the printer information XML file path
		String xmlPath = getXMLPath(printerType);
		
		try
		{
			//Obtaining a  Document Builder Factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(getFileFromResources(xmlPath));
			dom.getDocumentElement().normalize();
			
			//Gets the Root Element from the resource.
			Element rootElement = dom.getDocumentElement();

			//get the list of supported section name from Limitation's subclass
			String[] compareGroupNames = null;
			if(printerType == PrinterType.DN_PN1200)
			{
				compareGroupNames = DNP1200Limitation.SUPPORTED_GROUP_NAMES;
			}
			else if(printerType == PrinterType.DN_PN1300)
			{
				compareGroupNames = DNP1300Limitation.SUPPORTED_GROUP_NAMES;
			}
			else
			{
				writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Printer is not supported. Type:%s", printerType.getValue()));
				return null;
			}
			
			// The output list keeps one slot per entry of SUPPORTED_GROUP_NAMES, in the same
			// order. Groups this model does not support get a null slot, so positions stay aligned
			// across models.
			for(String groupName : SUPPORTED_GROUP_NAMES)
			{
				ErrorGroup errorGroup = new ErrorGroup();
				//check whether the group name is  supported by this printer
				if(CommonFunction.indexOfStringInStringList(compareGroupNames, groupName) != -1)
				{
					//get the group element
					NodeList groupNodes = rootElement.getElementsByTagName("Group");
					Element groupElement = null;
					for(int index = 0; index < groupNodes.getLength(); index++)
					{
						Element tempElement = (Element)groupNodes.item(index);
						if(tempElement.getAttribute("name").equals(groupName))
						{
							groupElement = tempElement;
							break;
						}
					}
					
					
					//validation, if maintenance group element is null, return null as error status
					if(groupElement == null)
					{
						//Write Function End Log
						writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Group element is not found. Group Name:%s", groupName));
						return null;
					}
						
					//loop and check the List item
					errorGroup.errorItems = new ArrayList<ErrorItem>();
					NodeList itemNodes = groupElement.getElementsByTagName("Item");
					for(int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++)
					{
						Element itemElement = (Element)itemNodes.item(itemIndex);
						ErrorItem errorItem = new ErrorItem();

						//validation to check the required attributes
						if(itemElement.getAttribute("index").length() == 0 ||
						   itemElement.getAttribute("size").length() == 0 ||
						   itemElement.getAttribute("type").length() == 0)
						{
							//write function end log
							writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Index, type, or size attributes is not found. ItemIndex:%d, index:%s, size:%s, type:%s", 
									itemIndex,
									itemElement.getAttribute("index"),
									itemElement.getAttribute("size"),
									itemElement.getAttribute("type")));
							
							return null;
						}
						
						//get the content name and its content data type
						errorItem.content = (itemElement.getAttribute("content").length() == 0) ? null : itemElement.getAttribute("content");
						// "type" has already been checked as non-empty above, so the 0 fallback is
						// never taken here.
						errorItem.conversionType = (itemElement.getAttribute("type").length() == 0) ? 0 : Integer.valueOf(itemElement.getAttribute("type"));
						int index = Integer.valueOf(itemElement.getAttribute("index"));
						int size = Integer.valueOf(itemElement.getAttribute("size"));
						errorItem.data = new byte[size];

						// Every item's index+size window must lie inside the record. A single
						// out-of-range item fails the whole group list with null.
						if((errorIDdata == null) || 
						   (errorIDdata.length < (size + index)))
						{
							//write function end log
							writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Current Error ID data is null or have invalid length"));
							return null;
						}
						
						for(int indexCnt = 0; indexCnt < size; indexCnt++)
						{
							errorItem.data[indexCnt] = errorIDdata[indexCnt + index];
						}
						errorGroup.errorItems.add(errorItem);
						errorGroup.name = groupName;
					}
					// A supported group whose XML section has no Item elements is still added, but
					// its name stays null. convertHistoricalErrorLogInformation then skips it,
					// because fromValue cannot map it.
					errorGroupList.add(errorGroup);					
				}
				else
				{
					//No compatible, just add to list with null value
					errorGroupList.add(null);					
				}
			}
		}
		catch(IOException | ParserConfigurationException | SAXException ex)
		{
			writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Internal error: %s", ex.getMessage()));
			return null;
		}

		writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Maintenance group list count:%d", errorGroupList.size()));

		return errorGroupList;
	}
	
	public ErrorLog convertHistoricalErrorLogInformation(PrinterType printerType, List<ErrorGroup> errorGroups)
	{
		writeLog(FunctionNum.CONVERT_HIST_ERROR_LOG_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("List all printer information group member. Type:%s", printerType.getValue()));

		
		//create Error Log Object
		ErrorLog errorLog = new ErrorLog();
		
		//check the maintenance group list
		if(errorGroups == null)
		{
			return null;
		}

		//loop through the list of group
		for(ErrorGroup errorGroup : errorGroups)
		{
			//check null
			if(errorGroup == null)
			{
				continue;
			}
			
			//get the group name
			HistoricalLogGroupNames groupName = HistoricalLogGroupNames.fromValue(errorGroup.name);
			if(groupName == null)
			{
				continue;
			}
			
			//loop through the list of item
			for(ErrorItem errorItem : errorGroup.errorItems)
			{
				//start conversion based on group name
				String convertedString = startConversion(printerType, errorItem.content, errorItem.conversionType, errorItem.data, errorGroup.name);
				
				// Every shown path of startConversion returns null only for an unsupported model,
				// so one bad item aborts the whole log.
				if(convertedString == null)
				{
					writeLog(FunctionNum.CONVERT_HIST_ERROR_LOG_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Not supported printer"));
					return null;
				}
				else if(groupName == HistoricalLogGroupNames.ERROR_ID)
				{
					errorLog.errorID = convertedString;
				}
				else if(groupName == HistoricalLogGroupNames.POWER_ON_TIME)
				{
					// Multi-item groups concatenate each item's converted text, while ERROR_ID and
					// COMMAND_NUMBER keep only the last item. The concatenation relies on
					// ErrorLog's string fields starting non-null.
					errorLog.timeAfterPowerON = errorLog.timeAfterPowerON + convertedString;
				}
				else if(groupName == HistoricalLogGroupNames.COMMAND_NUMBER)
				{
					errorLog.commandNumber = convertedString;
				}
				else if(groupName == HistoricalLogGroupNames.CUT_CYCLE_TIME)
				{
					errorLog.cutCycleTime = errorLog.cutCycleTime + convertedString;
				}
				else if(groupName == HistoricalLogGroupNames.TALLY_INFORMATION)
				{
					errorLog.tallyInformation = errorLog.tallyInformation + convertedString;
				}
				else if(groupName == HistoricalLogGroupNames.DOT_HEAD_FAILURE)
				{
					errorLog.dotHeadFailure = errorLog.dotHeadFailure + convertedString;
				}
				else if(groupName == HistoricalLogGroupNames.SENSOR_KEY_STATUS)
				{
					errorLog.sensorandKeyInformation = errorLog.sensorandKeyInformation + convertedString;
				}
				else if(groupName == HistoricalLogGroupNames.ERROR_CODE_INFORMATION)
				{
					errorLog.errorCodeInformation = errorLog.errorCodeInformation + convertedString;
				}
				else if(groupName == HistoricalLogGroupNames.ANALOG_SENSOR)
				{
					errorLog.analogSensorInformation = errorLog.analogSensorInformation + convertedString;
				}
				else if(groupName == HistoricalLogGroupNames.PRINTER_STATUS)
				{
					errorLog.printerStatus = errorLog.printerStatus + convertedString;
				}
			}
		}

		writeLog(FunctionNum.CONVERT_HIST_ERROR_LOG_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Retrieved error log object"));
		return errorLog;
	}

	public long getReceiptLengthTally(PrinterType printerType, byte[] errorIDData)
	{
		writeLog(FunctionNum.GET_RECEIPT_LENGTH_TALLY, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Get receipt length tally from error ID data"));

		int recLengthSize = 0;
		int recLengthIndex = 0;
		
		// These are the offset and width of the tally field inside one error-ID record, and they
		// differ by model. For an unknown model both stay 0, so the 4 bytes at offset 0 are read.
		if(printerType == PrinterType.DN_PN1200)
		{
			recLengthSize = DNP1200Limitation.RECEIPT_LENGTH_SIZE;
			recLengthIndex = DNP1200Limitation.RECEIPT_LENGTH_INDEX;
		}
		else if(printerType == PrinterType.DN_PN1300)
		{
			recLengthSize = DNP1300Limitation.RECEIPT_LENGTH_SIZE;
			recLengthIndex = DNP1300Limitation.RECEIPT_LENGTH_INDEX;
			
		}

		//Variable Declaration
		byte[] tempData;
		
		//Variable Setup
		tempData = new byte[4];
		
		//validation on the error ID data parameter
		if((errorIDData == null) || 
		   (errorIDData.length < (recLengthSize + recLengthIndex)))
		{
			//write function end log
			writeLog(FunctionNum.GET_RECEIPT_LENGTH_TALLY, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Invalid error id data length"));
			return 0;
		}
		
		//Get the Receipt Length data
		for(int cnt = 0; cnt < recLengthSize; cnt++)
		{
			tempData[cnt] = errorIDData[cnt + recLengthIndex];
		}
		
		//get the long value
		long printLines = Long.valueOf(integerBytesToString(tempData)); 
		
		//convert the print lines to receipt length
		double recLength_float = (printLines/7.52) * 0.0254;
		
		//convert it to long
		long recLength = (long)recLength_float;
		
		//write log
		writeLog(FunctionNum.GET_RECEIPT_LENGTH_TALLY, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Rec length : %d", recLength));
		
		return recLength;
	}
	
	public List<byte[]> getErrorBytes(byte[] rawData, PrinterType printerType, HistoricalLogData histLogData)
	{
		//write function start log
		writeLog(FunctionNum.GET_RECEIPT_LENGTH_TALLY, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Get list of each error ID data bytes. Model:%s", printerType.getValue()));

		//Variable Declaration
		int errorCodeCount = 0;
		List<byte[]> tempByteList = new ArrayList<byte[]>();
		
		//Parameter validation
		if((rawData == null) || 
		   (rawData.length == 0))
		{
			//write function end log
			writeLog(FunctionNum.GET_RECEIPT_LENGTH_TALLY, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Invalid data length"));
			return tempByteList;
		}
		
		if(printerType == PrinterType.DN_PN1200)
		{

			//calculate the number of error IDs
			errorCodeCount = mLimitation_DNP1200.getErrorLogCount(rawData, histLogData.errorID, histLogData.errorIDSize);
		}
		else if(printerType == PrinterType.DN_PN1300)
		{
			
			//calculate the number of error IDs
			errorCodeCount  = mLimitation_DNP1300.getErrorLogCount(rawData, histLogData.errorID, histLogData.errorIDSize);
		}

		else
		{
			errorCodeCount = 0;
		}
		
		// Splits rawData into consecutive fixed-size records: record n starts at n * errorIDSize.
		// The count comes from the model's getErrorLogCount, and unknown models yield an empty
		// list.
		for(int cnt = 0; cnt < errorCodeCount; cnt++)
		{
			byte[] tempBytes = new byte[histLogData.errorIDSize];
			for(int indexCnt = 0; indexCnt < histLogData.errorIDSize; indexCnt++)
			{
				tempBytes[indexCnt] = rawData[(cnt * (histLogData.errorIDSize)) + indexCnt];
			}
			tempByteList.add(tempBytes);
		}

		//Write function end log
		writeLog(FunctionNum.GET_RECEIPT_LENGTH_TALLY, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Return list count:%d", tempByteList.size()));
		return tempByteList;
	}
	
	public List<ErrorLog> createErrorLogListFromFile(String fileName)
	{
		//write function start log
		writeLog(FunctionNum.CREATE_ERROR_LOG_LIST_FROM_FILE, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Create list of Error Log object from file. FileName:%s", fileName));
		//Variable declaration
		List<ErrorLog> errorLogs = new ArrayList<ErrorLog>();
		
		
		try
		{
			//Obtaining a  Document Builder Factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//the file comes from outside, so DOCTYPE declarations (external entities) are refused
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// External files are parsed with DOCTYPE declarations refused. The bundled resources
			// parsed elsewhere do not set this feature.
			Document dom = db.parse(fileName);
			dom.getDocumentElement().normalize();
	
			//Gets the Root Element from the resource.
			Element rootElement  = dom.getDocumentElement();
			
			// Retrieve the "Application" Tag, and get the "name" attribute value to determine if this application name is correct
			Element appElement = null;
			NodeList appNodes = rootElement.getElementsByTagName("Application");
			for(int index = 0; index < appNodes.getLength(); index++)
			{
				Element tempElement = (Element)appNodes.item(index);
				// Only an Application element whose name matches FEATURE_NAME, compared
				// case-insensitively, is accepted. The first match wins.
				if(tempElement.getAttribute("name").equalsIgnoreCase(FEATURE_NAME))
				{
					appElement = tempElement;
					break;
				}
			}
			
			// Validation, if appElement is null, means the document does not have the Application Tag
			if(appElement == null)
			{
				//Write function end log
				writeLog(FunctionNum.CREATE_ERROR_LOG_LIST_FROM_FILE, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Invalid XML file. Cannot find printer information tag."));
				mLatestErrorMessage = "Invalid XML file. Cannot find printer information tag.";
				return null;
			}
			
			// Retrieve the Printer Type value From model attribute of Application tag
			PrinterType printerType = (appElement.getAttribute("model").equalsIgnoreCase(PrinterType.DN_PN1200.getValue())) ? PrinterType.DN_PN1200 :
									  (appElement.getAttribute("model").equalsIgnoreCase(PrinterType.DN_PN1300.getValue())) ? PrinterType.DN_PN1300 :


									   PrinterType.UNKNOWN;

			//Validation, Printer Type is not supported/recognized
			if(printerType == PrinterType.UNKNOWN)
			{
				//Write function end log
				writeLog(FunctionNum.CREATE_ERROR_LOG_LIST_FROM_FILE, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Cannot retrieve printer model information during XML parsing."));
				mLatestErrorMessage = "Cannot retrieve printer model information during XML parsing.";	
				return null;
			}
			
			// Get the Information tag
			Element featureElement = (Element)appElement.getElementsByTagName("Information").item(0);
			
			//get the raw error ID data
			byte[] rawHistoricalErrorLogData = CommonFunction.hexStringToByteArray(featureElement.getAttribute("data"));
			
			//get Historical Log Data object
			HistoricalLogData histLogData = getHistoricalLogDataSize(printerType);
			
			//null checking
			if(histLogData == null)
			{
				//write function end log
				writeLog(FunctionNum.CREATE_ERROR_LOG_LIST_FROM_FILE, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Failed to get historical log data object"));
				return null;
			}
			
			//get list of error ID bytes
			List<byte[]> errorLogBytes = getErrorBytes(rawHistoricalErrorLogData, printerType, histLogData);
			
			//create Error Log list
			for(byte[] errorLogData : errorLogBytes)
			{
				//get Error Group objects
				List<ErrorGroup> errorLogGroupList = listAllHistoricalErrorLogGroupMember(printerType, errorLogData);
				
				//get Error Log Information
				ErrorLog errorLog =  convertHistoricalErrorLogInformation(printerType, errorLogGroupList);
				
				//get receipt length
				errorLog.receiptLength = getReceiptLengthTally(printerType, errorLogData);
				
				//store printer type
				errorLog.printerType = printerType;
				
				//add it to list
				errorLogs.add(errorLog);
			}
		}
		catch(Exception ex)
		{
			//write function end log
			writeLog(FunctionNum.CREATE_ERROR_LOG_LIST_FROM_FILE, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Internal error: %s", ex.getMessage()));
			return null;
		}
		
		//write function end log
		writeLog(FunctionNum.CREATE_ERROR_LOG_LIST_FROM_FILE, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Create historical log object from file success."));
		return errorLogs;
	}
	
	public String getErrorCategory(PrinterType printerType, String errorInformation)
	{
		//Variable declaration
		List<String> errorCategories = new ArrayList<String>();
		
		//get the XML path for the printer type
		String xmlPath = getXMLPath(printerType);
		
		try
		{
			//Obtaining a  Document Builder Factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(getFileFromResources(xmlPath));
			dom.getDocumentElement().normalize();
			
			//Gets the Root Element from the resource.
			Element rootElement = dom.getDocumentElement();
			
			//get the group element
			NodeList groupNodes = rootElement.getElementsByTagName("Group");
			Element groupElement = null;
			for(int index = 0; index < groupNodes.getLength(); index++)
			{
				Element tempElement = (Element)groupNodes.item(index);
				if(tempElement.getAttribute("name").equals("errorCodeInformation"))
				{
					groupElement = tempElement;
					break;
				}
			}
			
			//validation, if maintenance group element is null, return null as error status
			if(groupElement == null)
			{
				//Write function end log
				writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Group element is not found. Group Name:%s", "errorCodeInformation"));
				return null;
			}

			//loop through each element
			NodeList itemNodes = groupElement.getElementsByTagName("Item");
			for(int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++)
			{
				Element itemElement = (Element)itemNodes.item(itemIndex);
				
				//loop through each byte	
				NodeList byteNodes = itemElement.getElementsByTagName("Byte");
				for(int byteIndex = 0; byteIndex < byteNodes.getLength(); byteIndex++)
				{
					Element byteElement = (Element)byteNodes.item(byteIndex);
					
					//loop through each bit
					NodeList bitNodes = byteElement.getElementsByTagName("Bit");
					for(int bitIndex = 0; bitIndex < bitNodes.getLength(); bitIndex++)
					{
						Element bitElement = (Element)bitNodes.item(bitIndex);
						
						//get the category
						String category = bitElement.getAttribute("category").trim();
						String onValue = bitElement.getAttribute("on").trim();
						String offValue = bitElement.getAttribute("off").trim();
						
						//if it the target error information
						if(onValue.equals(errorInformation) || offValue.equals(errorInformation))
						{
							// The first bit whose on or off label equals the text wins, and its
							// category may be an empty string. The match is exact and
							// case-sensitive, after trimming the XML values.
							return category;
						}
					}
				}
			}
		}
		catch(IOException | ParserConfigurationException | SAXException ex)
		{
			writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Internal error: %s", ex.getMessage()));
			return null;
		}
		//return null, nothing found
		return null;
	}
	
	public List<String> listAllErrorCategory(PrinterType printerType)
	{
		//Write Function start Log here
		writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("List all historical error log group member. Type:%s", printerType.getValue()));
		
		//create Error Category list object
		List<String> errorCategories = new ArrayList<String>();
		
		//get the XML path for the printer type
		String xmlPath = getXMLPath(printerType);

		try
		{
			//Obtaining a  Document Builder Factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(getFileFromResources(xmlPath));
			dom.getDocumentElement().normalize();
			
			//Gets the Root Element from the resource.
			Element rootElement = dom.getDocumentElement();
			
			//get the group element
			NodeList groupNodes = rootElement.getElementsByTagName("Group");
			Element groupElement = null;
			for(int index = 0; index < groupNodes.getLength(); index++)
			{
				Element tempElement = (Element)groupNodes.item(index);
				if(tempElement.getAttribute("name").equals("errorCodeInformation"))
				{
					groupElement = tempElement;
					break;
				}
			}
			
			
			//validation, if maintenance group element is null, return null as error status
			if(groupElement == null)
			{
				//Write function end log
				writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Group element is not found. Group Name:%s", "errorCodeInformation"));
				return null;
			}
			
			//variable declaration
			String category = "";
				
			//loop and check the List item
			NodeList itemNodes = groupElement.getElementsByTagName("Item");
			for(int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++)
			{
				Element itemElement = (Element)itemNodes.item(itemIndex);
					
				//loop through each byte	
				NodeList byteNodes = itemElement.getElementsByTagName("Byte");
				for(int byteIndex = 0; byteIndex < byteNodes.getLength(); byteIndex++)
				{
					Element byteElement = (Element)byteNodes.item(byteIndex);
						
					//loop through each bit
					NodeList bitNodes = byteElement.getElementsByTagName("Bit");
					for(int bitIndex = 0; bitIndex < bitNodes.getLength(); bitIndex++)
					{
						Element bitElement = (Element)bitNodes.item(bitIndex);
							
						//get the category
						category = bitElement.getAttribute("category").trim();
						
						if(category.length() > 0)
						{
							//check if the category is not in the list
							if(CommonFunction.indexOfStringInStringList(errorCategories.toArray(new String[0]), category) == -1)
							{
								//if not yet, add to the list
								errorCategories.add(category);
							}
						}
					}
				}
			}
		}
		catch(IOException | ParserConfigurationException | SAXException ex)
		{
			writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Internal error: %s", ex.getMessage()));
			return null;
		}
		writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Maintenance group list count:%d", errorCategories.size()));
		return errorCategories;
	}
	
	public List<String> listAllMemberOfErrorCategory(PrinterType printerType, String errorCategory)
	{
		//Write Function start Log here
		writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("List all historical error log group member. Type:%s", printerType.getValue()));
		
		//create Error Category list object
		List<String> errorMembers = new ArrayList<String>();
		
		//get the XML path for the printer type
		String xmlPath = getXMLPath(printerType);

		try
		{
			//Obtaining a  Document Builder Factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(getFileFromResources(xmlPath));
			dom.getDocumentElement().normalize();
			
			//Gets the Root Element from the resource.
			Element rootElement = dom.getDocumentElement();
						
			//get the group element
			NodeList groupNodes = rootElement.getElementsByTagName("Group");
			Element groupElement = null;
			for(int index = 0; index < groupNodes.getLength(); index++)
			{
				Element tempElement = (Element)groupNodes.item(index);
				if(tempElement.getAttribute("name").equals("errorCodeInformation"))
				{
					groupElement = tempElement;
					break;
				}
			}
			
			
			//validation, if maintenance group element is null, return null as error status
			if(groupElement == null)
			{
				//Write function end log
				writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Group element is not found. Group Name:%s", "errorCodeInformation"));
				return null;
			}

			//loop and check the List item
			NodeList itemNodes = groupElement.getElementsByTagName("Item");
			for(int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++)
			{
				Element itemElement = (Element)itemNodes.item(itemIndex);
					
				//loop through each byte	
				NodeList byteNodes = itemElement.getElementsByTagName("Byte");
				for(int byteIndex = 0; byteIndex < byteNodes.getLength(); byteIndex++)
				{
					Element byteElement = (Element)byteNodes.item(byteIndex);
						
					//loop through each bit
					NodeList bitNodes = byteElement.getElementsByTagName("Bit");
					for(int bitIndex = 0; bitIndex < bitNodes.getLength(); bitIndex++)
					{
						Element bitElement = (Element)bitNodes.item(bitIndex);
							
						//get the category
						String category = bitElement.getAttribute("category").trim();
						
						// Only on labels are collected, in document order, and duplicates are
						// kept. A null errorCategory throws a NullPointerException.
						if(errorCategory.equals(category))
						{
							errorMembers.add(bitElement.getAttribute("on").trim());
						}
					}
				}
			}
		}
		catch(IOException | ParserConfigurationException | SAXException ex)
		{
			writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Internal error: %s", ex.getMessage()));
			return null;
		}
		writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Maintenance group list count:%d", errorMembers.size()));
		return errorMembers;
	}
	
	public String getLatestErrorMessage()
	{
		return mLatestErrorMessage;
	}

	
	public int exportXmlFile(PrinterType printerType, byte[] rawMaintenanceData, String fileName)
	{	
		//Check the fileName if it contains the '.xml' at the end if not add it
		if(fileName.length() < 4 || !fileName.substring(fileName.length() - 4, fileName.length()).equalsIgnoreCase(".xml"))
		{
			fileName = fileName + ".xml";
		}
		
		//reset the latest error message
		mLatestErrorMessage = "";
		try
		{
			//Creating doc builder
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			
			//Create a new document instance
			Document dom = db.newDocument();
			Element rootElement = dom.createElement("Utility");
			dom.appendChild(rootElement);
			
			//Creating a Application Tag
			Element appElement = dom.createElement("Application");
			rootElement.appendChild(appElement);
			
			appElement.setAttribute("name", FEATURE_NAME);
			appElement.setAttribute("model", printerType.getValue());
			
			//adding a comment line regarding the application tag
			Comment comment1 = dom.createComment("\n<Application Tag>\n\tname: application name (PrinterInformation, HealthAnalysis, ErrorHistory, AnalyzeThermalHead, FWDownload, ImageDownload)\n\tmodel: printer model ("+ printerType +")\n");
			// The descriptive comments are inserted before their elements so each one appears
			// above the tag it describes in the output file.
			rootElement.insertBefore(comment1, appElement);
			
			//Creating a Information Tag
			Element featureElement = dom.createElement("Information");
			appElement.appendChild(featureElement);
							
			featureElement.setAttribute("data", CommonFunction.bytesArrayToHexString(rawMaintenanceData));
			
			//Adding a comment line regarding the Information tag
			Comment comment2 = dom.createComment("\n<Information Tag>\n\tdata : Raw maintenance data\n");
			appElement.insertBefore(comment2, featureElement);
			
			
			//Transform the document to XML format.
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			
			//Writing the file
			DOMSource domSource = new DOMSource(dom);   
			StreamResult streamResult = new StreamResult(new File(fileName));   
			transformer.transform(domSource, streamResult);
		}
		catch(Exception ex)
		{
			// Any failure, including a null fileName or null data, is reported through the return
			// value -1 and mLatestErrorMessage. Nothing is thrown.
			mLatestErrorMessage = "Export failed : " + ex.getMessage();
			return -1;
		}
		
		return 0;
	}
	
public String createErrorLogHTMLDocument(ErrorLog errorLog)
{
	writeLog(FunctionNum.CREATE_PRINTER_INFO_HTML_DOCUMENT, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Create html document"));
	String htmlText = "<html>";
    
	//Style Configuration
    htmlText = htmlText + "<head><style>\n" +
                             "    .blueTitle\n" +
                             "    {\n" +
                             "        color:blue;\n" +
                             "        font-weight:bold;\n" +
                             "        font-size:14;\n" +
                             "    }\n" +
                             "    .greenTitle\n" +
                             "    {\n" +
                             "        color:green;\n" +
                             "        font-weight:bold;\n" +
                             "        font-size:13;\n" +
                             "    }\n" +
                             "    .boldText\n" +
                             "    {\n" +
                             "        color:black;\n" +
                             "        font-weight:bold;\n" +
                             "    }\n" +
                             "table, th, td  {\n" +
                             "   border-collapse: collapse;\n" +
                             "   border: 1px solid black;\n" +
                             "}\n" +
                             "th, td {\n" +
                             "  padding: 5px;\n" +
                             "  text-align: left;    \n" +
                             "}\n" +
                             "</style></head>";
    
    // A null log yields "", and the style header built above is discarded.
    if(errorLog == null)
    {
    	writeLog(FunctionNum.CREATE_PRINTER_INFO_HTML_DOCUMENT, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Create html document failed due to ErrorLog Object is null"));
    	return "";
    }
    
  	//create page title and the start of the table
    if(errorLog.errorID.length() > 0)
    {
    	htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";
        htmlText += "<tr>\n";
        htmlText += "  <th style=\"width:50%\">" + "ID" + "</th>\n";
        htmlText += "  <td>" + errorLog.errorID + "</td>\n";
        htmlText += "</tr>\n";
        htmlText += "</table>\n";
    }  
    
    if(errorLog.errorCodeInformation.length() > 0)
    {
        htmlText +="<br><span class=\"blueTitle\">Error Information</span><br>\n";
        
        htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";
        htmlText += "<tr>\n";
                    htmlText += "  <th style=\"width:50%\">" + "Error List" + "</th>\n";
                    htmlText += "  <td>"  + errorLog.errorCodeInformation.replace("\n", "<br>") + "</td>\n";
        htmlText += "</tr>\n";
        htmlText += "</table>\n";
    }

    htmlText += "<br><br>\n";
    htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";
    if(errorLog.commandNumber.length() > 0)
    {
    	htmlText += "<tr>\n";
    	htmlText += "  <th style=\"width:50%\">" + "Latest Command Number Processed" + "</th>\n";
    	htmlText += "  <td>"  + errorLog.commandNumber.replace("\n", "<br>") + "</td>\n";
    	htmlText += "</tr>\n";
    }
    if(errorLog.timeAfterPowerON.length() > 0)
    {
    	htmlText += "<tr>\n";
    	htmlText += "  <th style=\"width:50%\">" + "Time after Power ON" + "</th>\n";
    	htmlText += "  <td>"  + errorLog.timeAfterPowerON.replace("\n", "<br>") + "</td>\n";
    	htmlText += "</tr>\n";
    }
    if(errorLog.printerStatus.length() > 0)
    {
    	htmlText += "<tr>\n";
    	htmlText += "  <th style=\"width:50%\">" + "Printer Status" + "</th>\n";
    	htmlText += "  <td>"  + errorLog.printerStatus.replace("\n", "<br>") + "</td>\n";
    	htmlText += "</tr>\n";
    }
    htmlText += "</table>\n";

    htmlText += "<br><br>\n";
    htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";
    if(errorLog.sensorandKeyInformation.length() > 0)
    {
    	htmlText += "<tr>\n";
    	htmlText += "  <th style=\"width:50%\">" + "Sensor Status" + "</th>\n";
    	htmlText += "  <td>"  + errorLog.sensorandKeyInformation.replace("\n", "<br>") + "</td>\n";
    	htmlText += "</tr>\n";
    }
    if(errorLog.analogSensorInformation.length() > 0)
    {
    	htmlText += "<tr>\n";
    	htmlText += "  <th style=\"width:50%\">" + "Sensor Level" + "</th>\n";
    	htmlText += "  <td>"  + errorLog.analogSensorInformation.replace("\n", "<br>") + "</td>\n";
    	htmlText += "</tr>\n";
    }
    htmlText += "</table>\n";
    
    htmlText += "<br><br>\n";
    htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";
    if(errorLog.tallyInformation.length() > 0)
    {
    	htmlText += "<tr>\n";
    	htmlText += "  <th style=\"width:50%\">" + "Tally" + "</th>\n";
    	htmlText += "  <td>"  + errorLog.tallyInformation.replace("\n", "<br>") + "</td>\n";
    	htmlText += "</tr>\n";
    }
    htmlText += "</table>\n";

    
    
    //close the html tag
    htmlText += "</html>";

    writeLog(FunctionNum.CREATE_PRINTER_INFO_HTML_DOCUMENT, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Create html document success."));

    return htmlText;
}

public String createListOfErrorLogsHTMLDocument(PrinterType printerType, List<ErrorLog> errorLogs)
{
	writeLog(FunctionNum.CREATE_PRINTER_INFO_HTML_DOCUMENT, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Create html document"));
	String htmlText = "<html>";
    
	//Style Configuration
    htmlText = htmlText + "<head><style>\n" +
                             "    .blueTitle\n" +
                             "    {\n" +
                             "        color:blue;\n" +
                             "        font-weight:bold;\n" +
                             "        font-size:14;\n" +
                             "    }\n" +
                             "    .greenTitle\n" +
                             "    {\n" +
                             "        color:green;\n" +
                             "        font-weight:bold;\n" +
                             "        font-size:13;\n" +
                             "    }\n" +
                             "    .boldText\n" +
                             "    {\n" +
                             "        color:black;\n" +
                             "        font-weight:bold;\n" +
                             "    }\n" +
                             "table, th, td  {\n" +
                             "   border-collapse: collapse;\n" +
                             "   border: 1px solid black;\n" +
                             "}\n" +
                             "th, td {\n" +
                             "  padding: 5px;\n" +
                             "  text-align: left;    \n" +
                             "}\n" +
                             "tr:nth-child(even) {\n" +
                             "  background-color: #dddddd;\n" +
                             "</style></head>";

    if(errorLogs == null)
    {
    	writeLog(FunctionNum.CREATE_PRINTER_INFO_HTML_DOCUMENT, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Create html document failed due to ErrorLog list is null"));
    	return "";
    }
    
	//variable declaration
	String[] supportedGroupNames = null;
		
	//get supported group names that will be used as a filter
	if(printerType == PrinterType.DN_PN1200)
	{
		supportedGroupNames = DNP1200Limitation.SUPPORTED_GROUP_NAMES;
	}
	else if(printerType == PrinterType.DN_PN1300)
		{
			supportedGroupNames = DNP1300Limitation.SUPPORTED_GROUP_NAMES;
		}
		else
		{
			writeLog(FunctionNum.LIST_ALL_HISTORICAL_ERROR_LOG_GROUP_MEMBER, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Printer is not supported. Type:%s", printerType.getValue()));
			// An unsupported model returns null, while a null list returns "". Callers have to
			// handle both.
			return null;
		}
  	
  	//create page title and the start of the table
  	htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";
  	htmlText += "<tr>\n";
  		
    //add the headings
  	for(String groupName : SUPPORTED_GROUP_NAMES)
  	{
  		//check if the cell is supported for the printer
  		if(CommonFunction.indexOfStringInStringList(supportedGroupNames, groupName) != -1)
  		{
  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.ERROR_ID)
  			{
  			    htmlText += "<th>" + "ID" + "</th>\n";
  			}
  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.POWER_ON_TIME)
  			{
  			    htmlText += "<th>" + "Power ON Time" + "</th>\n";
  			}
  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.ERROR_CODE_INFORMATION)
  			{
  			    htmlText += "<th>" + "Error Information" + "</th>\n";
  			}
  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.COMMAND_NUMBER)
  			{
  			    htmlText += "<th>" + "Command Number" + "</th>\n";
  			}
  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.ANALOG_SENSOR)
  			{
  			    htmlText += "<th>" + "Sensor Level" + "</th>\n";
  			}
  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.CUT_CYCLE_TIME)
  			{
  			    htmlText += "<th>" + "Cut Cycle Time" + "</th>\n";
  			}
  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.TALLY_INFORMATION)
  			{
  			    htmlText += "<th>" + "Tallies" + "</th>\n";
  			}
  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.DOT_HEAD_FAILURE)
  			{
  			    htmlText += "<th>" + "Dot Failure" + "</th>\n";
  			}
  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.PRINTER_STATUS)
  			{
  			    htmlText += "<th>" + "Printer Status" + "</th>\n";
  			}
  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.SENSOR_KEY_STATUS)
  			{
  			    htmlText += "<th>" + "Sensor Status" + "</th>\n";
  			}
  		}
  	}
  	htmlText += "</tr>\n";
  	
  	//add the rows
  	for(ErrorLog errorLog : errorLogs)
  	{
  		htmlText += "<tr>\n";
  		
  		//add the cells
  	  	for(String groupName : SUPPORTED_GROUP_NAMES)
  	  	{
  	  		//check if the cell is supported for the printer
  	  		if(CommonFunction.indexOfStringInStringList(supportedGroupNames, groupName) != -1)
  	  		{
  	  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.ERROR_ID)
  	  			{
  	  		  		htmlText += "<td>"  + errorLog.errorID.replace("\n", "<br>") + "</td>\n";
  	  			}
  	  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.POWER_ON_TIME)
  	  			{
  	  		  		htmlText += "<td>"  + errorLog.timeAfterPowerON.replace("\n", "<br>") + "</td>\n";
  	  			}
  	  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.ERROR_CODE_INFORMATION)
  	  			{
  	  		  		htmlText += "<td>"  + errorLog.errorCodeInformation.replace("\n", "<br>") + "</td>\n";
  	  			}
  	  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.COMMAND_NUMBER)
  	  			{
  	  		  		htmlText += "<td>"  + errorLog.commandNumber.replace("\n", "<br>") + "</td>\n";
  	  			}
  	  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.ANALOG_SENSOR)
  	  			{
  	  		  		htmlText += "<td>"  + errorLog.analogSensorInformation.replace("\n", "<br>") + "</td>\n";
  	  			}
  	  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.CUT_CYCLE_TIME)
  	  			{
  	  		  		htmlText += "<td>"  + errorLog.cutCycleTime.replace("\n", "<br>") + "</td>\n";
  	  			}
  	  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.TALLY_INFORMATION)
  	  			{
  	  		  		htmlText += "<td>"  + errorLog.tallyInformation.replace("\n", "<br>") + "</td>\n";
  	  			}
  	  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.DOT_HEAD_FAILURE)
  	  			{
  	  		  		htmlText += "<td>"  + errorLog.dotHeadFailure.replace("\n", "<br>") + "</td>\n";
  	  			}
  	  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.PRINTER_STATUS)
  	  			{
  	  		  		htmlText += "<td>"  + errorLog.printerStatus.replace("\n", "<br>") + "</td>\n";
  	  			}
  	  			if(HistoricalLogGroupNames.fromValue(groupName) == HistoricalLogGroupNames.SENSOR_KEY_STATUS)
  	  			{
  	  		  		htmlText += "<td>"  + errorLog.sensorandKeyInformation.replace("\n", "<br>") + "</td>\n";
  	  			}
  	  		}
  	  	}
  		htmlText += "</tr>\n";
  	}
  

  	
    htmlText += "</table>\n";
    
    //close the html tag
    htmlText += "</html>";

    writeLog(FunctionNum.CREATE_PRINTER_INFO_HTML_DOCUMENT, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Create html document success."));

    return htmlText;
}

public PrinterType getPrinterTypeFromXmlFile(String xmlFileName)
{
	//reset the latest error message
	mLatestErrorMessage = "";
	
	//set the default printer type
	PrinterType printer = PrinterType.UNKNOWN;
	
	try
	{
		//Obtaining a  Document Builder Factory
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		//the file comes from outside, so DOCTYPE declarations (external entities) are refused
		dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document dom = db.parse(xmlFileName);
		dom.getDocumentElement().normalize();

		//Gets the Root Element from the resource.
		Element rootElement  = dom.getDocumentElement();
		
		
		//get the "Application" tag
		Element appElement = (Element)rootElement.getElementsByTagName("Application").item(0);

		//determine the printer type from the model attribute
		printer = (appElement.getAttribute("model").equalsIgnoreCase(PrinterType.DN_PN1200.getValue())) ? PrinterType.DN_PN1200 :
				  (appElement.getAttribute("model").equalsIgnoreCase(PrinterType.DN_PN1300.getValue())) ? PrinterType.DN_PN1300 :

				   PrinterType.UNKNOWN;
	}
	catch(Exception ex)
	{
		mLatestErrorMessage = "Error while parsing xml file : " + ex.getMessage();
		return PrinterType.UNKNOWN;
	}
	
	return printer;
}

	
	private String getXMLPath(PrinterType printerType)
	{
		// Returns "" for unsupported models. Resource loading then fails with
		// IllegalArgumentException.
		return (printerType == PrinterType.DN_PN1200) ? mLimitation_DNP1200.getXMLPath() :
					(printerType == PrinterType.DN_PN1300) ? mLimitation_DNP1300.getXMLPath() : "";
	}
	

	private String startConversion(PrinterType printerType, String content, int conversionType, byte[] data, String sectionName)
	{
		//write function start log
		writeLog(FunctionNum.START_CONVERSION, TraceLevel, LOG_HINT.FUNC_START,String.format("Start conversion of historical log data. Printer:%s, content:%s, conversiontype:%d",
								 printerType.getValue(),
								 content,
								 conversionType));
		
		//validate printer type
		if((printerType != PrinterType.DN_PN1200) &&
		   (printerType != PrinterType.DN_PN1300))
		{
			//write function end log
			writeLog(FunctionNum.START_CONVERSION, TraceLevel, LOG_HINT.FUNC_END,String.format("Not supported printer. Printer:%s", printerType.getValue()));
			return null;
		}
		
		//variable declaration
		String convMessage = "";
		
				
		// conversionType selects the decoder named by the XML "type" attribute. When content is
		// present, the value is prefixed as "content : value" and followed by a newline. Types 6
		// and 7 are handled only for DN_PN1300; for other combinations the result is an empty
		// string.
		if(conversionType == 0)
		{
			if(printerType == PrinterType.DN_PN1200)
			{
				if(content == null)
				{
					convMessage = mLimitation_DNP1200.integerBytesToString(data);
				}
				else
				{
					convMessage = content + " : ";
					convMessage += mLimitation_DNP1200.integerBytesToString(data) + "\n";
				}	
			}
			else if(printerType == PrinterType.DN_PN1300)
			{
				if(content == null)
				{
					convMessage = mLimitation_DNP1300.integerBytesToString(data);
				}
				else
				{
					convMessage = content + " : ";
					convMessage += mLimitation_DNP1300.integerBytesToString(data) + "\n";
				}	
			}
		}
		else if(conversionType == 1)
	       {
	           if(printerType == PrinterType.DN_PN1200)
	           {
	               convMessage = mLimitation_DNP1200.getTimeAfterPowerONAsString(data);
	           }
	           else if(printerType == PrinterType.DN_PN1300)
	           {
	               convMessage = mLimitation_DNP1300.getTimeAfterPowerONAsString(data);
	           }
	       }
		else if(conversionType == 2)
	       {
	           if(printerType == PrinterType.DN_PN1200)
	           {
	               if(content == null)
	               {
	                   convMessage = mLimitation_DNP1200.getCutCycleTimeAsString(data);
	               }
	               else
	               {
	                   convMessage = content + " : ";
	                   convMessage += mLimitation_DNP1200.getCutCycleTimeAsString(data) + "\n";
	               } 
	           }
	           else if(printerType == PrinterType.DN_PN1300)
	           {
	               if(content == null)
	               {
	                   convMessage = mLimitation_DNP1300.getCutCycleTimeAsString(data);
	               }
	               else
	               {
	                   convMessage = content + " : ";
	                   convMessage += mLimitation_DNP1300.getCutCycleTimeAsString(data) + "\n";
	               } 
	           }       
	       }
		else if(conversionType == 3)
	       {
	           
	           List<List<String[]>> printerStatusCollection = getAllPrinterStatusInformation(printerType, sectionName);
	           
	           //null checking
	           if(printerStatusCollection == null)
	           {
	               // A missing section yields an empty string rather than null, so the caller does
	               // not treat it as an unsupported printer.
	               return "";
	           }
	           
	           if(printerType == PrinterType.DN_PN1200)
	           {               
	               if(content == null)
	               {
	                   // This calls generateStringBaseonByteInformation twice with the same
	                   // inputs, so the second call repeats the parse work and the logging.
	                   if(mLimitation_DNP1200.generateStringBaseonByteInformation(data, printerStatusCollection).length() != 0)
	                   {
	                       convMessage = mLimitation_DNP1200.generateStringBaseonByteInformation(data, printerStatusCollection);
	                   }
	                   else
	                   {
	                       convMessage = "";
	                   }
	               }
	               else
	               {
	                   convMessage = content + " : ";
	                   convMessage += mLimitation_DNP1200.generateStringBaseonByteInformation(data, printerStatusCollection) + "\n";
	               } 
	           }
	           else if(printerType == PrinterType.DN_PN1300)
	           {
	               if(content == null)
	               {
	                   if(mLimitation_DNP1300.generateStringBaseonByteInformation(data, printerStatusCollection).length() != 0)
	                   {
	                       convMessage = mLimitation_DNP1300.generateStringBaseonByteInformation(data, printerStatusCollection);
	                   }
	                   else
	                   {
	                       convMessage = "";
	                   }
	               }
	               else
	               {
	                   convMessage = content + " : ";
	                   convMessage += mLimitation_DNP1300.generateStringBaseonByteInformation(data, printerStatusCollection) + "\n";
	               } 
	           }       
	       }
		else if(conversionType == 4)
	       {
	           if(printerType == PrinterType.DN_PN1200)
	           {
	               if(content == null)
	               {
	                   convMessage = mLimitation_DNP1200.getAnalogSensorInformationAsString(data);
	               }
	               else
	               {
	                   convMessage = content + " :\n";
	                   convMessage += mLimitation_DNP1200.getAnalogSensorInformationAsString(data) + "\n";
	               } 
	           }
	           else if(printerType == PrinterType.DN_PN1300)
	           {
	               if(content == null)
	               {
	                   convMessage = mLimitation_DNP1300.getAnalogSensorInformationAsString(data);
	               }
	               else
	               {
	                   convMessage = content + " :\n";
	                   convMessage += mLimitation_DNP1300.getAnalogSensorInformationAsString(data) + "\n";
	               } 
	           }   
	       }
		else if(conversionType == 5)
	       {
	           if(printerType == PrinterType.DN_PN1200)
	           {
	               convMessage = mLimitation_DNP1200.stringBytesToIntegerString(data);
	           }
	           else if(printerType == PrinterType.DN_PN1300)
	           {
				   convMessage = mLimitation_DNP1300.stringBytesToIntegerString(data);
	           }
	       }
		else if(conversionType == 6)
		{
			if(printerType == PrinterType.DN_PN1300)
			{	
				convMessage = mLimitation_DNP1300.printerStatusConversion(data, content);
			}
		}
		else if(conversionType == 7)
		{
			if(printerType == PrinterType.DN_PN1300)
			{
				if(content == null)
				{
					convMessage = mLimitation_DNP1300.integerBytesToString2(data);
				}
				else
				{
					convMessage = content + " : ";
					convMessage += mLimitation_DNP1300.integerBytesToString2(data) + "\n";
				}	
			}
		}
		//write function end log
		writeLog(FunctionNum.START_CONVERSION, TraceLevel, LOG_HINT.FUNC_END,String.format("ConvertedMessage:%s", convMessage));
		return convMessage;
	}

	private String stringBytesToString(byte[] dataArray)
	{
		String convMessage = "";
		
		if(dataArray == null)
		{
			return "";
		}
		
		try
		{
			convMessage = new String(dataArray,"US-ASCII");
		}
		catch (UnsupportedEncodingException ex)
		{
			return "";
		}
		return convMessage;
	}
	
	private String integerBytesToString(byte[] dataArray)
	{
		//write function start log
		writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, TraceLevel, LOG_HINT.FUNC_START,String.format("Convert bytes array of Integer Value to ASCII string."));
		
		String convMessage = "";
	
		if(dataArray == null)
		{
			//write function end log
			writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, TraceLevel, LOG_HINT.FUNC_END,String.format("data array is null"));
			return "";
		}
	
		writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, INFO, LOG_HINT.MSG_INFO,String.format("Data array length :%d", dataArray.length));
	
		// Inputs longer than 7 bytes are not decoded; the result is capped at Integer.MAX_VALUE as
		// a string. Up to 7 bytes (56 bits) the sum always fits in a long without overflow.
		if(dataArray.length > 7)
		{
			//write function end log
			writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, TraceLevel, LOG_HINT.FUNC_END,String.format("Value : %d", Integer.MAX_VALUE));
	
			return String.valueOf(Integer.MAX_VALUE);
		}
	
		// Big-endian decode: the input is reversed so index 0 holds the least significant byte,
		// then each byte is weighted by 256^position. For example, the bytes 0x01 0x02 become 0x02
		// 0x01 after reversal, giving 2 + 1*256 = 258.
		long sum = 0;
		int remaining;
		
		byte[] reverseData = new byte[dataArray.length];
		remaining = dataArray.length;
		
		for(int i = 0; i < dataArray.length; i++)
		{
			reverseData[remaining - 1] = dataArray[i];
			remaining--;
		}
		
		dataArray = reverseData;
	
		for(int count = 0; count< dataArray.length; count++)
		{
		
			try
			{
				//get the Value using bitwise operation to get the range of value of an 8 bits
				//possible range is 0x00 to 0xFF (0 - 255)
				sum = sum + ((dataArray[count] & 0xFF) * (long)Math.pow(256, count));
		
			}
			catch(Exception ex)
			{
				//write function end log
				writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, TraceLevel, LOG_HINT.FUNC_END,String.format("Internal error. %s", ex.getMessage()));
				return "";
			}
		}
	
		convMessage  = String.valueOf(sum);
	
		//write function end log
		writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, TraceLevel, LOG_HINT.FUNC_END,String.format("Value : %s", convMessage));
	
		return convMessage;
	}
	
	private String getTimeAfterPowerONAsString(byte[] dataArray)
	{
		String convMessage = "";
		
		if((dataArray == null) || 
		   (dataArray.length != 5))
		{
			return "";
		}
		
		// Each byte is read as two BCD digits, high nibble then low nibble, so 0x23 reads as 23.
		// Five bytes give "a/b - c:d:e", and any other length returns an empty string.
		convMessage = String.valueOf(((dataArray[0] & 0xF0) >> 4) * 10 + (dataArray[0] & 0xF)) + "/" +
					  String.valueOf(((dataArray[1] & 0xF0) >> 4) * 10 + (dataArray[1] & 0xF)) + " - " +
					  String.valueOf(((dataArray[2] & 0xF0) >> 4) * 10 + (dataArray[2] & 0xF)) + ":" +
					  String.valueOf(((dataArray[3] & 0xF0) >> 4) * 10 + (dataArray[3] & 0xF)) + ":" +
					  String.valueOf(((dataArray[4] & 0xF0) >> 4) * 10 + (dataArray[4] & 0xF));
		
		return convMessage;
	}

	private String getCutCycleTimeAsString(byte[] dataArray)
	{
		//write function start log
		writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Convert bytes array cutter cycle information as string"));
	
		String convMessage = "";
	
		if(dataArray == null)
		{
			//write function end log
			writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("data array is null"));
			return "";
		}
	
		writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, INFO, LOG_HINT.MSG_INFO,String.format("Data array length :%d", dataArray.length));
	
		// Inputs longer than 4 bytes are not decoded; they report Integer.MAX_VALUE followed by "0
		// ms", in the same tens format.
		if(dataArray.length > 4)
		{
			//write function end log
			writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Value : %s", String.valueOf(Integer.MAX_VALUE) + "0 ms"));
	
			return String.valueOf(Integer.MAX_VALUE) + "0 ms";
		}
	
		// This uses the same big-endian decode as integerBytesToString, but with a 4-byte limit,
		// so the sum never exceeds 0xFFFFFFFF.
		long sum = 0;
		int remaining;
		
		byte[] reverseData = new byte[dataArray.length];
		remaining = dataArray.length;
		
		for(int i = 0; i < dataArray.length; i++)
		{
			reverseData[remaining - 1] = dataArray[i];
			remaining--;
		}
		
		dataArray = reverseData;
	
		for(int count = 0; count< dataArray.length; count++)
		{
		
			try
			{
				//get the Value using bitwise operation to get the range of value of an 8 bits
				//possible range is 0x00 to 0xFF (0 - 255)
				sum = sum + ((dataArray[count] & 0xFF) * (long)Math.pow(256, count));
			}
			catch(Exception ex)
			{
				//write function end log
				writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Internal error. %s", ex.getMessage()));
				return "";
			}
		}
	
		// A nonzero count is shown with a "0" appended, so a raw value of 12 prints as "120 ms"
		// (the value is read in tens of milliseconds). Zero prints as "0 ms" rather than "00 ms".
		if(sum > 0)
		{
			convMessage  = String.valueOf(sum) + "0 ms";
		}
		else
		{
			convMessage  = String.valueOf(sum) + " ms";
		}
		
		//write function end log
		writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Value : %s", convMessage));
	
		return convMessage;
	}
	
	private List<List<String[]>> getAllPrinterStatusInformation(PrinterType printerType, String sectionName)
	{
		//Write Function start Log here
		writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Get all printer status information. type:%s, section:%s", printerType.getValue(), sectionName));
		
		//Retrieve the printer information XML file path
		String xmlPath = 
			(printerType == PrinterType.DN_PN1200) ? mLimitation_DNP1200.getXMLPath() :
				(printerType == PrinterType.DN_PN1300) ? mLimitation_DNP1300.getXMLPath() : "";

		List<List<String[]>> printerStatusItemCollection = new ArrayList<List<String[]>>();
				
		try
		{
			//Obtaining a  Document Builder Factory
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(getFileFromResources(xmlPath));
			dom.getDocumentElement().normalize();
			
			//Gets the Root Element from the resource.
			Element rootElement = dom.getDocumentElement();
			NodeList groupNodes = rootElement.getElementsByTagName("Group");
			writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, INFO, LOG_HINT.MSG_INFO,String.format("Group Nodes length :%d", groupNodes.getLength()));
	
			Element groupElement = null;
	
			for(int index = 0; index < groupNodes.getLength(); index++)
			{
				Element tempElement = (Element)groupNodes.item(index);
				if(tempElement.getAttribute("name").equals(sectionName))
				{
					groupElement = tempElement;
					break;
				}
			}
			
			//check if that section name exists
			if(groupElement == null)
			{
				//Write function end log
				writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Cannot find section name."));
				return null;
			}
			
			//reading through item tag
			NodeList itemNodes = groupElement.getElementsByTagName("Item");
			for(int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++)
			{
				Element itemElement = (Element)itemNodes.item(itemIndex);
				
				//reading through byte tag
				NodeList byteNodes = itemElement.getElementsByTagName("Byte");
				for(int byteIndex = 0; byteIndex < byteNodes.getLength(); byteIndex++)
				{
					Element byteElement = (Element)byteNodes.item(byteIndex);
					// Each Byte element maps to a fixed list of 8 {off, on} label pairs indexed by
					// bit number. Bits with no Bit element keep empty labels, and those are
					// skipped when output is built.
					List<String[]> bitStatusCollection = new ArrayList<String[]>(Arrays.asList(
							new String[][]{{"","",},
										   {"",""},
										   {"",""},
										   {"",""},
										   {"",""},
									       {"",""},
									       {"",""},
									       {"",""}}));
					
					//reading through bits tag
					NodeList bitNodes = byteElement.getElementsByTagName("Bit");
					for(int bitIndex = 0; bitIndex < bitNodes.getLength(); bitIndex++)
					{
						Element bitElement = (Element)bitNodes.item(bitIndex);
						
						//storing it in a String array
						String off_value = bitElement.getAttribute("off").trim();
						String on_value = bitElement.getAttribute("on").trim();
						String[] tempString = {off_value,on_value};
						
						//check if the bit index is found
						if(bitElement.getAttribute("index").length() == 0)
						{
							//Write function end log
							writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Bit index information is missing."));
							return null;
						}
						
						//getting the index and validating the upper bound
						int bit = Integer.valueOf(bitElement.getAttribute("index"));
						
						// Only an upper bound is checked; a negative index would throw from set().
						if(bit > 7)
						{
							//Write function end log
							writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Bit index value is out of range. Value:%d", bit));
							return null;
						}
						
						//storing the information to the collection
						bitStatusCollection.set(bit, tempString);
					}
					//storing  the bit status collection  to the item collection
					printerStatusItemCollection.add(bitStatusCollection);
				}
			}
		}
		catch(IOException | ParserConfigurationException | SAXException ex)
		{
	            writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Internal XML parsing error. Error:%s", ex.getMessage()));
	            return null;
		}
		//write function end log
		writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Retrieved printer status item collection. Count:%d", printerStatusItemCollection.size()));
		return printerStatusItemCollection;
	}
	
	private String generateStringBaseonByteInformation(byte[] dataArray, List<List<String[]>> printerStatusItemCollection)
	{
		//variable declaration
		String convMessage = "";
		
		//write function start log
		writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Generate string based on byte information"));

		//validate data array
		if((dataArray == null) ||
		   (dataArray.length == 0))
		{
			writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Data array is null or the length is 0"));
			
			return "";
		}
		
		// One status byte is needed per data byte. If there are fewer Byte definitions than data
		// bytes, nothing is decoded.
		if(printerStatusItemCollection.size() < dataArray.length)
		{
			return "";
		}
		
		//loop through the data Array
		for(int byteIndex = 0; byteIndex < dataArray.length; byteIndex++)
		{
			//check if the size doesn't equal to 8 bits, it will not process this data
			if(printerStatusItemCollection.get(byteIndex).size() != 8)
			{
				//write function end log
				writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Bit number is not eigth on byte index:%d",byteIndex));
				
				return "";
			}
			
			//loop through each bit in the data Array
			for(int bitIndex = 0; bitIndex < 8; bitIndex++)
			{
				//check if the bit is ON or OFF, and if string length is greater than 0, then add it to the combined string
				if((dataArray[byteIndex] & ((byte)Math.pow(2, bitIndex))) != 0)
				{
					if(printerStatusItemCollection.get(byteIndex).get(bitIndex)[1].trim().length() != 0)
					{
						convMessage = convMessage + printerStatusItemCollection.get(byteIndex).get(bitIndex)[1] + "\n"; 
					}
				}
				else
				{
					if(printerStatusItemCollection.get(byteIndex).get(bitIndex)[0].trim().length() != 0)
					{
						convMessage = convMessage + printerStatusItemCollection.get(byteIndex).get(bitIndex)[0] + "\n"; 
					}
				}
			}
		}
		
		//write function end
		writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Success. Value:%s",convMessage.replace("\n",". ")));
		return convMessage;
	}

	private String getAnalogSensorInformationAsString(byte[] dataArray)
	{
		//write function start log
		writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Get analog sensor information"));

		//variable declaration
		String convMessage = "";
		
		//validate data array
		if((dataArray == null) ||
		   (dataArray.length != 3))
		{
			writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Data array is null or the length is 0"));
			
			return "";
		}	
		
		//Convert the value to a float value first to provide a higher accuracy in the format string
		float flSensorOnValue = (float)((float)(dataArray[0] & 0xFF) * 3.3)/(float)255;
		float flSensorOffValue = (float)((float)(dataArray[1] & 0xFF) * 3.3)/(float)255;
		float flSensorThValue = (float)((float)(dataArray[2] & 0xFF) * 3.3)/(float)255;

		//convert all the information to string 
		convMessage =  String.format("%.2fV, %.2fV, %.2fV", flSensorOnValue, flSensorOffValue, flSensorThValue);
		
		//write function end
		writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Success. Value:%s",convMessage));
		
		return convMessage;
	}
	
	private String stringBytesToIntegerString(byte[] dataArray)
	{
		//write function start log
		writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, TraceLevel, LOG_HINT.FUNC_EX_START,String.format("Convert string bytes to string of number"));
		
		//variable declaration
		String convMessage = "";
		
		//parameter validation
		if(dataArray == null)
		{
			//Write function end log
			writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Input data array is null"));
			return "";
		}
		
		//perform initial conversion from bytes to string
		try
		{
			convMessage = new String(dataArray,"US-ASCII");
		}
		catch (UnsupportedEncodingException ex)
		{
			//Write function end log
			writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Internal error : %s", ex.getMessage()));

			return "";
		}
		
		//format the converted string value to remove padded zeros
		//convert again to a value then back again to a string using format string
		convMessage = String.format("%d", Long.valueOf(convMessage)); 

		//write function end
		writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, TraceLevel, LOG_HINT.FUNC_EX_END,String.format("Success. Value:%s",convMessage));

		return convMessage;
	}

	//This method get resources/file inside the resource directory
	private InputStream getFileFromResources(String fileName) 
	{

		ClassLoader classLoader = getClass().getClassLoader();

		// The name is resolved against the class loader root, so it should not start with "/".
		InputStream resource = classLoader.getResourceAsStream(fileName);
		if (resource == null)
		{
		  throw new IllegalArgumentException("file is not found!");
		} 
		else
		{
			return resource;
		}

	}
	
	/**
	 * Nothing is logged when no log object was supplied. Unknown type values are logged as info.
	 */
	private void writeLog(FunctionNum funcNum, int type, LOG_HINT hint, String str)
	{
		//only write log when logging object is not null
		if(mTecLog != null)
		{
			//write trace log
			switch (type)
			{
				// The case labels must be compile-time constants, which is why the type codes are
				// static final ints.
				case TraceLevel:
					mTecLog.logTrace(hint, funcNum.getValue(), str);
					break;
				case ERROR:
					mTecLog.logError(funcNum.getValue(), str);
					break;
				case INFO:
					mTecLog.logInfo(hint, funcNum.getValue(), str);
					break;
				case WARN:
					mTecLog.logWarn(funcNum.getValue(), str);					
					break;
				default:
					mTecLog.logInfo(hint, funcNum.getValue(), str);
					break;
			}
		}
	}
}
