/*
 * Reads maintenance data from one printer model and turns it into text for a maintenance report. A
 * caller drives `getMaintenanceData` with step numbers from 0 up to
 * `getPredictedCommunicationSteps(size) - 1`. Step 0 connects, step 1 requests the QR maintenance
 * block, the middle steps copy it into the caller's buffer 1024 bytes at a time, and the last step
 * disconnects. `createHealthCheckHTMLDocument` takes the already parsed
 * `PrinterMaintenanceInformation`, runs five per-part checks and lays each result out as a
 * coloured table row. The imminent check sorts logged error codes into categories by reading the
 * XML resource at `getXMLPath()`. The two communication methods reset `mLatestErrorMessage` on
 * entry and set it on most failures; every method logs through `writeLog`.
 */
package com.drasavel.support.smartmaintenance.information.printer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog.LOG_HINT;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.smartmaintenance.information.HealthCheckResult;
import com.drasavel.support.smartmaintenance.information.MaintenanceErrorLog;
import com.drasavel.support.smartmaintenance.information.PrinterMaintenanceInformation;
import com.drasavel.support.smartmaintenance.information.QR1GroupName;
import com.drasavel.support.smartmaintenance.information.QR2GroupName;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no printer connection of its own: each communication method works on the
 * `PrinterInformation` passed in and disconnects it on failure or at the end. The only instance
 * state is the logger and the latest error text.
 */
public class DNP1300Limitation {
	/**
	 * QR1 group names this model supports, kept in the order written here and built from the enum
	 * values at class load time.
	 */
	public static final String[] SUPPORTED_QR1_GROUP_NAMES = {
			QR1GroupName.PRINTER_INFORMATION.getValue(),
			QR1GroupName.FIRMWARE_REVISION.getValue(),
			QR1GroupName.PRINTER_CONFIGURATION.getValue(),
			QR1GroupName.TALLY_INFORMATION.getValue(),
			QR1GroupName.CURRENT_SENSOR_VALUE.getValue(),
			QR1GroupName.SENSOR_CALIBRATION_VALUE.getValue(),
			QR1GroupName.CUT_CYCLE_TIME.getValue(),
			QR1GroupName.OTHER_SENSOR_STATUS.getValue()
	};
	/**
	 * QR2 group names this model supports, in the order written here.
	 */
	public static final String[] SUPPORTED_QR2_GROUP_NAMES = {
			QR2GroupName.ERROR_ID_NUMBER.getValue(),
			QR2GroupName.ERROR_CODE_INFORMATION.getValue(),
			QR2GroupName.PRINTER_STATUS.getValue(),
			QR2GroupName.HOURS_ON_TALLY.getValue()
	};
	
	/**
	 * Number of steps that carry no data packet: step 0 (connect), step 1 (send the request) and
	 * the final step (disconnect). Every other step reads one packet.
	 */
	private static final int FIXED_JOB = 3;
	/**
	 * Largest number of bytes read in one data step; it also sets the buffer offset for each step.
	 */
	private static final int RECEIVE_PACKET_SIZE = 1024;
	/**
	 * Request sent in step 1, after the configuration command and its discarded reply; the
	 * printer's answer is read by the data steps that follow.
	 */
	private static final byte[] GET_QR_MAINTENANCE_INFO_COMMAND = {0x1D, 'd', ' ', 0x02};
	/**
	 * Resource file name; `getXMLPath` prefixes it with the folder, and `getErrorCategory` loads
	 * it through the class loader.
	 */
	private static final String XML_FILE_NAME = "Information_DNP1300.xml";
	/**
	 * Returned unchanged by `getModelNumber`.
	 */
	private static final String MODEL_NUMBER = "P1N";
	// Log types used by writeLog
	private static final int PRNLOG_ERROR = 1;
	/**
	 * Distinct values that `writeLog` switches on to pick the logger call; any other value is
	 * logged at info level.
	 */
	private static final int PRNLOG_WARNING = 2;
	private static final int PRNLOG_INFO = 4;
	private static final int PRNLOG_TRACE = 8;
	/**
	 * May be null, in which case `writeLog` logs nothing and the class still works.
	 */
	private TECJLog mTecLog;
	/**
	 * Text of the most recent communication failure, or "" after a run that set none; read through
	 * `getLatestErrorMessage`.
	 */
	private String mLatestErrorMessage;
	/**
	 * The logger may be null; the error text starts empty so `getLatestErrorMessage` never returns
	 * null.
	 */
	public DNP1300Limitation(TECJLog tecLog)
	{
		mTecLog = tecLog;
		mLatestErrorMessage = "";
	}
	/**
	 * Relative resource path, for example "xmlconfig/information/Information_DNP1300.xml",
	 * resolved against the class path by `getFileFromResources`.
	 */
	public String getXMLPath() {
		return "xmlconfig/information/" + XML_FILE_NAME ; 
	}
	public String getModelNumber() {
		return MODEL_NUMBER;
	};
	/**
	 * Step count is the three fixed steps plus one per full or partial 1024-byte packet. For
	 * receiveSize 2500: 2500/1024 = 2, the remainder 452 adds 1, so 3+3 = 6 steps (0 connect, 1
	 * request, 2–4 data, 5 disconnect). For 2048 it is 3+2+0 = 5, and for 0 it is 3, so step 2 is
	 * already the disconnect step.
	 */
	public int getPredictedCommunicationSteps(int receiveSize) {
		return FIXED_JOB + (receiveSize/RECEIVE_PACKET_SIZE) + ((receiveSize%RECEIVE_PACKET_SIZE) == 0?0:1);
	}
	/**
	 * Opens its own connection, asks for the serial number and then the model number, and returns
	 * {serial, model}. On any failure it disconnects and returns the array with the unfilled slots
	 * still "". Each reply must have an exact byte count, and its first and last byte are dropped
	 * before the text is decoded.
	 */
	@SuppressWarnings("deprecation")
	public String[] getSerialandModelNumber(PrinterInformation printerInfo)
	{		
		mLatestErrorMessage = "";
		long res = 0;
		String modelNumber = "";
		String serialNumber = "";
		String[] serialAndModelNumber = {"",""};	
		
		// A result of 0 means connected; any other value is reported in the error text, and
		// disconnect is still called.
		res = printerInfo.connectToThis(1000);
		if (res != 0) {
			mLatestErrorMessage =  String.format("Connect failed, res : %d", res);
			printerInfo.disconnect();
			return serialAndModelNumber;
		}
		// Discards any bytes already waiting so the fixed-length replies read below belong to
		// these two queries.
		printerInfo.clearReceiveBuffer();
		byte[] getSerialNumberCmd = {0x10, 0x19, 0x23};
		byte[] getModelNumberCmd = {0x10, 0x19, 0x27};
		byte[] serialNumRecvBuff= new byte[12];
		byte[] modelNumRecvBuff= new byte[18];
		// `realTimeTransfer` sends the 3-byte query and waits up to 1000 ms for a 12-byte reply.
		// The return value is checked as a received-byte count.
		res = printerInfo.realTimeTransfer(getSerialNumberCmd, getSerialNumberCmd.length, serialNumRecvBuff, serialNumRecvBuff.length, 1000);
		// Anything other than exactly 12 bytes (short, longer or a negative code) counts as
		// failure, so a partial reply is never decoded.
		if(res != serialNumRecvBuff.length) {
			mLatestErrorMessage =  String.format("Receive serial number failed. Res : %d", res);
			printerInfo.disconnect();
			return serialAndModelNumber;
		}
		// Fixed 100 ms pause between the two queries.
		CommonFunction.sleep(100);
		res = printerInfo.realTimeTransfer(getModelNumberCmd, getModelNumberCmd.length, modelNumRecvBuff, modelNumRecvBuff.length, 1000);
		// The model reply must be exactly 18 bytes, for the same reason as the serial reply.
		if(res != modelNumRecvBuff.length) {
			mLatestErrorMessage =  String.format("Receive model number failed. Res : %d", res);
			printerInfo.disconnect();
			return serialAndModelNumber;
		}
		byte[] serialnumberData = new byte[10];
		byte[] modelNumberData = new byte[16];
		try {
			// Copies bytes 1 to 10 of the 12-byte reply, which drops the first and last byte and
			// leaves exactly the 10 bytes `serialnumberData` holds. The model reply is handled the
			// same way: 18 bytes become 16.
			System.arraycopy(serialNumRecvBuff, 1, serialnumberData, 0, serialNumRecvBuff.length-2);
			// Decoded as US-ASCII, so the result always has exactly 10 characters, including any
			// padding bytes the printer sent.
			serialNumber = new String(serialnumberData, "US-ASCII");
			serialAndModelNumber[0] = serialNumber;
			System.arraycopy(modelNumRecvBuff, 1, modelNumberData, 0, modelNumRecvBuff.length-2);
			modelNumber = new String(modelNumberData, "US-ASCII");
			serialAndModelNumber[1] = modelNumber;
		} catch (Exception e) {
			printerInfo.disconnect();
			return serialAndModelNumber;
		}
		// Success path; the connection is closed here as well, so every exit leaves the printer
		// disconnected.
		printerInfo.disconnect();
		return serialAndModelNumber;
	}
	/**
	 * One step of the stepped read, chosen by `step`. Step 0 returns 1 when connected and 0 on
	 * failure. Step 1 returns the result of sending the request, or 0 over the Windows driver
	 * interface. Each data step returns the bytes it read. The last step returns `receivedSize`. A
	 * failure returns 0 after disconnecting. `returnedBytes` must not be null and must hold at
	 * least `receivedSize` bytes, because packets are written at offset 1024 × (step − 2).
	 */
	public long getMaintenanceData(PrinterInformation printerInfo, int receivedSize, byte[] returnedBytes, int step) {
		// `returnedBytes.length` is read here, before any other check.
		writeLog(FunctionNum.P1300_GET_MAINTENANCE_DATA, PRNLOG_TRACE, LOG_HINT.FUNC_EX_START,
            String.format("Get QR maintenance info. Size : %d, Buffer Size : %d, Step:%d", receivedSize, returnedBytes.length, step));
		// Cleared on every step, so the error text only describes the step that failed.
		mLatestErrorMessage = "";
		long transferRet = 0; 
    	long initRet = 0;
		// Step 0 always returns from inside this block, so the code below runs only for step 1 and
		// later.
		if(step == 0) {
			try {
				initRet = printerInfo.connectToThis(1000); // Get QR code information, will use new connection
		    	// Success is signalled with 1 instead of the raw 0, so the caller can tell it
		    	// apart from the 0 returned on failure.
		    	if (initRet == 0) {
		    		return 1;
		    	}
		    	writeLog(FunctionNum.P1300_GET_MAINTENANCE_DATA, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
                String.format("Failed to connect to printer. Ret:%d", initRet));
		    	mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", initRet);
		    	printerInfo.disconnect();
		    	return 0;
			}
			catch(Exception ex) {
				writeLog(FunctionNum.P1300_GET_MAINTENANCE_DATA, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
				String.format("Internal error during connecting to printer. %s", ex.getMessage()));
				mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
				printerInfo.disconnect();
		    	return 0;
			}
        }
		// Step 1 sends a configuration command, reads and discards its reply, then sends the
		// maintenance-info request. It falls through to the common success log and returns the
		// request's send result.
		if(step == 1) {
			// Over the Windows driver interface this exchange stops here: the printer is
			// disconnected and 0 is returned, which the caller sees as failure.
			if(printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
				printerInfo.disconnect();
				return 0;	
			}
			// Clearing first means the discarding read below takes in only the reply to the
			// configuration command.
			printerInfo.clearReceiveBuffer();
	    	// Config
	    	transferRet = printerInfo.send(new byte[] {0x1F, 0x1A, 0x02, 0x00}, 4, 1000);
	    	
	    	// Dummy to get response from printer
	    	byte[] tmpBuff = new byte[RECEIVE_PACKET_SIZE];
	    	try {
				// An interrupt during any of these fixed sleeps is swallowed, and the step carries
				// on with a shorter wait.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			} 
	    	// Reads up to 1024 bytes with a 10 s timeout. The bytes and the count are both
	    	// ignored, so a missing reply does not fail the step.
	    	printerInfo.receive(tmpBuff, tmpBuff.length, 10000);
	    	try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
			} 
	    	
	    	// GetData
	    	transferRet = printerInfo.send(GET_QR_MAINTENANCE_INFO_COMMAND, GET_QR_MAINTENANCE_INFO_COMMAND.length, 1000);

	    	// wait a bit to printer proccess command
	    	try {
				// After the 500 ms pause, `transferRet` still holds the return value of the
				// request send, and that is what step 1 returns.
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		else if(step >= getPredictedCommunicationSteps(receivedSize) -1) {
			// Steps past the last one land here too and disconnect again.
			printerInfo.disconnect(); // disconnect when transfer finish QR code data
			return receivedSize;
		}
		else {
        	// Get and copy to return buffer			
        	int total_len = (step < getPredictedCommunicationSteps(receivedSize) -2 ? RECEIVE_PACKET_SIZE : ((receivedSize % RECEIVE_PACKET_SIZE) == 0 ? RECEIVE_PACKET_SIZE : (receivedSize % RECEIVE_PACKET_SIZE)));
        	// Where this step's bytes start in the caller's buffer. For steps 2, 3 and 4 that is
        	// 0, 1024 and 2048, and 2048 + 452 = 2500 fills it exactly.
        	int lastSize = RECEIVE_PACKET_SIZE * (step-2);
        	int totalSize = 0;
        	// `receive` may return fewer bytes than asked for, so the loop repeats until the whole
        	// packet has arrived.
        	while(totalSize < total_len)
    		{
            	// Asks only for what is still missing, so a read never takes bytes that belong to
            	// the next step's packet.
            	byte[] rcveDataTmp = new byte[total_len - totalSize];
            	long receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 10000);
            	// A count of 0 or less (timeout or error) ends the whole transfer with 0 and a
            	// disconnect. Bytes already copied stay in the caller's buffer.
            	if(receiveData <= 0) {
            		writeLog(FunctionNum.P1300_GET_MAINTENANCE_DATA, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
        				String.format("Cannot receive data from printer. TotalGet:%d", totalSize));
            		mLatestErrorMessage = String.format("Cannot receive data from printer.");
            		printerInfo.disconnect();
    				return 0;
            	}
    			try {
    				// Writes after the part already filled in this step. If the buffer is too
    				// small, `arraycopy` throws, and the catch below reports it as a receive
    				// failure.
    				System.arraycopy(rcveDataTmp, 0, returnedBytes, (totalSize+lastSize), (int)receiveData); // Copy to buffer			
        			totalSize += receiveData;
        			// Running count for this step; on success it equals `total_len` and becomes
        			// the return value.
        			transferRet = totalSize;
    			}
    			catch(Exception ex) {
    				writeLog(FunctionNum.P1300_GET_MAINTENANCE_DATA, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
	        			String.format("Cannot receive data from printer. Expected:%d, Received:%d, TotalGet:%d, error:%s", 
	        					receivedSize, receiveData,(totalSize+lastSize),ex.getMessage()));
					mLatestErrorMessage =String.format("Cannot receive data from printer.");
					printerInfo.disconnect();
					return 0;
    			}
    		}
		}
		writeLog(FunctionNum.P1300_GET_MAINTENANCE_DATA, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
	    	String.format("Get maintenane info success"));
		return transferRet;
	}
	
	
    /**
     * Builds a standalone HTML page with a small style block and a "Health Check" table. It holds
     * one row per part check that returned a non-null result, in the order thermal head, dot head,
     * cutter, sensors, imminent. Returns "" when `maintenanceInfo` is null. `operatingHours` is
     * passed only to the imminent check.
     */
    public String createHealthCheckHTMLDocument(PrinterMaintenanceInformation maintenanceInfo, int operatingHours)
	{
		writeLog(FunctionNum.P1300_CREATE_HEALTH_CHECK_HTML_DOCUMENT, PRNLOG_TRACE, LOG_HINT.FUNC_EX_START,
            String.format("Create HTML document for Health Check"));

		
		String htmlText = "<html>";
		htmlText = htmlText + "<head>" 
				+ "<style>\n"
                + "    .blueTitle\n    {\n        color:blue;\n        font-weight:bold;\n        font-size:14;\n    }\n"
                + "    .greenTitle\n    {\n        color:green;\n        font-weight:bold;\n        font-size:13;\n    }\n"
                + "    .boldText\n    {\n        color:black;\n        font-weight:bold;\n    }\n"
                + "table, th, td  {\n   border-collapse: collapse;\n   border: 1px solid black;\n}\n"
                + "th, td {\n  padding: 5px;\n  text-align: left;    \n}\n</style></head>";
				
		
		// The style header built above is thrown away on this path; a null input yields an empty
		// string, not an empty page.
		if(maintenanceInfo == null)
		{
			writeLog(FunctionNum.P1300_CREATE_HEALTH_CHECK_HTML_DOCUMENT, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
	                String.format("Create html document failed due to PrinterMaintenanceInfo Object is null"));
			return "";
		}
		// All five checks always run; each logs its own start and end, and a check that lacks data
		// returns null and simply has no row.
		HealthCheckResult thermalHead_HealthCheckResult, ImpactHead_HealthCheckResult, cutter_HealthCheckResult, sensor_HealthCheckResult, imminent_HealthCheckResult;
		thermalHead_HealthCheckResult = createHTMLDoc_ForThermalHeadHealthCheck(maintenanceInfo);
		ImpactHead_HealthCheckResult = createHTMLDoc_ForImpactHeadHealthCheck(maintenanceInfo);
		cutter_HealthCheckResult = createHTMLDoc_ForCutterHealthCheck(maintenanceInfo);
		sensor_HealthCheckResult = createHTMLDoc_ForSensorHealthCheck(maintenanceInfo);
		imminent_HealthCheckResult = createHTMLDoc_ForImminentHealthCheck(maintenanceInfo, operatingHours);
		
		htmlText = htmlText + "<br><span class=\"blueTitle\">Health Check</span><br>\n";
		htmlText = htmlText + "<table style=\"width:100%\" cellspacing='0'>\n";
		
		// Each row has a header cell plus one data cell coloured by result: lime for GOOD, blue
		// for NO_AVAILABLE_DATA, orange #FFA729 for WARNING, red for ERROR. A result outside these
		// four gives a row with a header but no data cell. The message text is inserted as HTML
		// without escaping.
		if(thermalHead_HealthCheckResult != null)
        {
            htmlText = htmlText + "<tr>\n";
            htmlText = htmlText + "  <th style=\"width:30%\">Thermal Head Condition</th>\n";
            if(thermalHead_HealthCheckResult.result==HealthCheckResult.GOOD)
            htmlText = htmlText + "  <td bgcolor=\"lime\">"+thermalHead_HealthCheckResult.htmlMessage+"</td>\n";
            if(thermalHead_HealthCheckResult.result==HealthCheckResult.NO_AVAILABLE_DATA)
            	htmlText = htmlText + "  <td bgcolor=\"blue\">"+thermalHead_HealthCheckResult.htmlMessage+"</td>\n";
            if (thermalHead_HealthCheckResult.result == HealthCheckResult.WARNING)
                htmlText = htmlText + "  <td bgcolor=\"#FFA729\">"+thermalHead_HealthCheckResult.htmlMessage+"</td>\n";
            if(thermalHead_HealthCheckResult.result == HealthCheckResult.ERROR)
            	htmlText = htmlText + "  <td bgcolor=\"red\">"+thermalHead_HealthCheckResult.htmlMessage+"</td>\n";
            htmlText = htmlText + "</tr>\n";
        }
		
		// Row for the dot (impact) head check, with the same colour rules.
		if(ImpactHead_HealthCheckResult != null)
        {
            htmlText = htmlText + "<tr>\n";
            htmlText = htmlText + "  <th style=\"width:30%\">Dot Head Condition</th>\n";
            if(ImpactHead_HealthCheckResult.result==HealthCheckResult.GOOD)
            htmlText = htmlText + "  <td bgcolor=\"lime\">"+ImpactHead_HealthCheckResult.htmlMessage+"</td>\n";
            if(ImpactHead_HealthCheckResult.result==HealthCheckResult.NO_AVAILABLE_DATA)
            	htmlText = htmlText + "  <td bgcolor=\"blue\">"+ImpactHead_HealthCheckResult.htmlMessage+"</td>\n";
            if (ImpactHead_HealthCheckResult.result == HealthCheckResult.WARNING)
                htmlText = htmlText + "  <td bgcolor=\"#FFA729\">"+ImpactHead_HealthCheckResult.htmlMessage+"</td>\n";
            if(ImpactHead_HealthCheckResult.result == HealthCheckResult.ERROR)
            	htmlText = htmlText + "  <td bgcolor=\"red\">"+ImpactHead_HealthCheckResult.htmlMessage+"</td>\n";
            htmlText = htmlText + "</tr>\n";
        }
        
        // Row for the cutter check, with the same colour rules.
        if (cutter_HealthCheckResult != null)
        {
            htmlText = htmlText + "<tr>\n";
            htmlText = htmlText + "  <th style=\"width:30%\">Cutter Condition</th>\n";
            if(cutter_HealthCheckResult.result==HealthCheckResult.GOOD)
            htmlText = htmlText + "  <td bgcolor=\"lime\">"+cutter_HealthCheckResult.htmlMessage+"</td>\n";
            if(cutter_HealthCheckResult.result == HealthCheckResult.NO_AVAILABLE_DATA)
            	htmlText = htmlText + "  <td bgcolor=\"blue\">"+cutter_HealthCheckResult.htmlMessage+"</td>\n";
            if(cutter_HealthCheckResult.result == HealthCheckResult.WARNING)
            	htmlText = htmlText + "  <td bgcolor=\"#FFA729\">"+cutter_HealthCheckResult.htmlMessage+"</td>\n";
            if(cutter_HealthCheckResult.result == HealthCheckResult.ERROR)
            	htmlText = htmlText + "  <td bgcolor=\"red\">"+cutter_HealthCheckResult.htmlMessage+"</td>\n";
            htmlText = htmlText + "</tr>\n";
        }
		
        // Row for the sensor check, with the same colour rules.
        if (sensor_HealthCheckResult != null)
        {
            htmlText = htmlText + "<tr>\n";
            htmlText = htmlText + "  <th style=\"width:30%\">Sensors Condition</th>\n";
            if(sensor_HealthCheckResult.result == HealthCheckResult.GOOD)
            htmlText = htmlText + "  <td bgcolor=\"lime\">"+sensor_HealthCheckResult.htmlMessage+"</td>\n";
            if(sensor_HealthCheckResult.result==HealthCheckResult.NO_AVAILABLE_DATA)
            	htmlText = htmlText + "  <td bgcolor=\"blue\">"+sensor_HealthCheckResult.htmlMessage+"</td>\n";
            if(sensor_HealthCheckResult.result == HealthCheckResult.WARNING)
            	htmlText = htmlText + "  <td bgcolor=\"#FFA729\">"+sensor_HealthCheckResult.htmlMessage+"</td>\n";
            if(sensor_HealthCheckResult.result == HealthCheckResult.ERROR)
            	htmlText = htmlText + "  <td bgcolor=\"red\">"+sensor_HealthCheckResult.htmlMessage+"</td>\n";
            htmlText = htmlText + "</tr>\n";
        }
        
        // Row for the error-frequency (imminent) check, with the same colour rules.
        if (imminent_HealthCheckResult != null)
        {
            htmlText = htmlText + "<tr>\n";
            htmlText = htmlText + "  <th style=\"width:30%\">Imminent Unhealthy</th>\n";
            if(imminent_HealthCheckResult.result == HealthCheckResult.GOOD)
            htmlText = htmlText + "  <td bgcolor=\"lime\">"+imminent_HealthCheckResult.htmlMessage+"</td>\n";
            if(imminent_HealthCheckResult.result==HealthCheckResult.NO_AVAILABLE_DATA)
            	htmlText = htmlText + "  <td bgcolor=\"blue\">"+imminent_HealthCheckResult.htmlMessage+"</td>\n";
            if(imminent_HealthCheckResult.result == HealthCheckResult.WARNING)
            	htmlText = htmlText + "  <td bgcolor=\"#FFA729\">"+imminent_HealthCheckResult.htmlMessage+"</td>\n";
            if(imminent_HealthCheckResult.result == HealthCheckResult.ERROR)
            	htmlText = htmlText + "  <td bgcolor=\"red\">"+imminent_HealthCheckResult.htmlMessage+"</td>\n";
            htmlText = htmlText + "</tr>\n";
        }
        
		// The table is closed even when every check returned null, which leaves a title over an
		// empty table.
		htmlText = htmlText + "</table>\n";
		htmlText = htmlText + "</html>";
		writeLog(FunctionNum.P1300_CREATE_HEALTH_CHECK_HTML_DOCUMENT, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
                String.format("Create html document success."));
		return htmlText;
	}

     /**
      * Thermal head check built from three tally values: "Warning Dots", "Print Lines" and "Hours
      * ON", each parsed as a decimal long. A missing key or a non-numeric value returns null, so
      * the report omits the row. The message gives a healthy percentage and a projected time left.
      * The final result depends only on dot failures and a wear rate above 80 %.
      */
     public HealthCheckResult createHTMLDoc_ForThermalHeadHealthCheck(PrinterMaintenanceInformation maintenanceInfo)
    {
    	writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_START,
                String.format("Create thermal head health check html doc"));
       // Any warning-dot count above 0 counts as a dot failure.
       final long dotFailureThreshold = 0;
       // Print length, in the units of `recLength`, at which the wear rate reaches 100 %.
       final long receiptTallyThreshold = 200000;
       HealthCheckResult healthCheckResult = new HealthCheckResult();
       String tempStr = "";
       try {
    	   if(maintenanceInfo == null) {
    		   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
    				   String.format("maintenance info is null"));
				return null;
    	   }
    	   
           //DOT FAILURE TALLY
    	   tempStr = maintenanceInfo.tallyInformation.get("Warning Dots");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
                		   String.format("cannot receive Warning Dots key value"));
        	   return null;
           }
           // `Long.valueOf` throws `NumberFormatException` on text such as "12 dots", which the
           // catch at the end turns into null.
           long dotFailures = Long.valueOf(tempStr);
           //PRINT LENGTH TALLY
           tempStr = maintenanceInfo.tallyInformation.get("Print Lines");
		   if (tempStr == null) {
		 	  writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
		           String.format("cannot receive Print Length key value"));
		 	  return null;
		   }
           long printLines = Long.valueOf(tempStr);
           // Converts the line tally to a length and then truncates it to a whole number. For
           // example, 7,520,000 lines / 7.52 × 0.0254 = 25,400, and tallies small enough to give
           // under 1 become 0.
           double recLength_float = (double)printLines / 7.52 * 0.0254;
           long recLength = (long)recLength_float;
           //OPERATING HOURS TALLY
           tempStr = maintenanceInfo.tallyInformation.get("Hours ON");
		   if (tempStr == null) {
		 	  writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
		           String.format("cannot receive Hours ON key value"));
		 	  return null;
		   }
           long hoursON = Long.valueOf(tempStr);
           
           //ACTUAL CALCULATION
           double wearRate = (double)recLength/receiptTallyThreshold*100;
           double headHealthyPrecentage = 100 - wearRate;
           
           // An hours tally of 0 is treated as 1 so the projection below does not come out as zero
           // hours.
           hoursON = (hoursON == 0) ? 1 : hoursON;
           
           // Projects the remaining length at the rate so far: (limit − used) × hours / used. With
           // 25,400 used and 1000 hours that is 174,600 × 1000 / 25,400 ≈ 6874.02 hours. When
           // nothing is used yet, the division is skipped and the result is limit × hours. Past
           // the limit the value is negative and takes the "less than an hour" text.
           double remainingTime = recLength == 0 ? (receiptTallyThreshold -recLength) * hoursON : ((receiptTallyThreshold - recLength) * hoursON) / (double)recLength;
           // Both branches only choose the text; the WARNING they set is always replaced by the
           // four-way decision below.
           if (remainingTime < 1)
           {
               healthCheckResult.htmlMessage += String.format("%.2f %% Healthy.<br>Less than an hour left before the end of the thermal head life.<br><br>", headHealthyPrecentage);
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else
           {
               healthCheckResult.htmlMessage += String.format("%.2f %% Healthy.<br>%.2f hours left before the end of the thermal head life.<br><br>", headHealthyPrecentage, remainingTime);
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           
           // GOOD only when there are no dot failures and wear is at most 80 %. Any dot failure,
           // or wear above 80 % (for example 170,000 used gives 85 %), yields WARNING with
           // matching advice. Exactly one of the four branches runs.
           if (dotFailures > dotFailureThreshold && wearRate <= 80) //if dot failure but wear rate below 80%
           {
               healthCheckResult.htmlMessage += "Dot Failures : " + String.valueOf(dotFailures) + ".<br>While some printed texts and graphics may still appear to be legible, please note that other print data, such as barcodes, will not be readable when damaged to a certain extent.<br>It is recommended that thermal heads with unhealthy dots be replaced.<br><br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (dotFailures <= dotFailureThreshold && wearRate > 80) //no dot failure but wear rate exceeds 80%
           {
               healthCheckResult.htmlMessage += "Please prepare replacement to avoid distruption during operation.";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (dotFailures > dotFailureThreshold && wearRate > 80) // may have dot failure AND with wearRate exceeding 80%
           {
               healthCheckResult.htmlMessage += "Dot Failures : " + String.valueOf(dotFailures) + ".<br>The Thermal head health is in warning state. As the thermal head also contained with unhealthy dot(s), it is recommended to prepare replacement to avoid distruption during operation.";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else
           {
               healthCheckResult.htmlMessage += "Thermal Head is in good condition.<br>";
               healthCheckResult.result = HealthCheckResult.GOOD;
           }
       } catch (NumberFormatException ex) {
    	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
    			   String.format("Internal error : %s", ex.getMessage()));
    	   return null;
       }
       writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
                String.format("Thermal head health check success."));
       return healthCheckResult;
 
   }
   /**
    * Dot (impact) head check built from the "Warning Dots Impact Head", "Slip Characters" and
    * "Slip Lines" tallies. A missing key or a non-numeric value returns null. It logs under the
    * thermal head function number and texts, so log entries from both checks look alike.
    */
   public HealthCheckResult createHTMLDoc_ForImpactHeadHealthCheck(PrinterMaintenanceInformation maintenanceInfo)
    {
    	writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_START,
                String.format("Create thermal head health check html doc"));
       final long SlipdotFailureThreshold = 0;
       // Character counts at which the head and the ribbon each reach 100 % wear; the wear rate
       // below averages the two.
       final long SlipDotHeadLife = 2000000;
       final long SlipRibbonLife = 8000000;
	   // Line count used for the "print lines left" figure.
	   final long SlipLineThreshold = 30000000;
       HealthCheckResult healthCheckResult = new HealthCheckResult();
       String tempStr = "";
       try {
    	   if(maintenanceInfo == null) {
    		   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
    				   String.format("maintenance info is null"));
				return null;
    	   }
    	   
           //DOT FAILURE TALLY
    	   tempStr = maintenanceInfo.tallyInformation.get("Warning Dots Impact Head");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
                		   String.format("cannot receive Warning Dots key value"));
        	   return null;
           }
           long SlipdotFailures = Long.valueOf(tempStr);
           //PRINT LENGTH TALLY
           tempStr = maintenanceInfo.tallyInformation.get("Slip Characters");
		   if (tempStr == null) {
		 	  writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
		           String.format("cannot receive Print Length key value"));
		 	  return null;
		   }
           long SlipprintCharacters = Long.valueOf(tempStr);
           
		   tempStr = maintenanceInfo.tallyInformation.get("Slip Lines");
		   if (tempStr == null) {
		 	  writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
		           String.format("cannot receive Print Length key value"));
		 	  return null;
		   }
           long SlipprintLines = Long.valueOf(tempStr);
           
           // Fractions of life used: 1,000,000 characters give 0.5 of head life and 0.125 of
           // ribbon life.
           double SlipDotHeadLife_float = (double)SlipprintCharacters / SlipDotHeadLife;
           double SlipRibbonLife_float = (double)SlipprintCharacters / SlipRibbonLife;

           long SlipDotHeadTally = (long)SlipDotHeadLife_float;
		   long SlipRibbornTally = (long)SlipRibbonLife_float;
           
           //ACTUAL CALCULATION
           double wearRate = (SlipDotHeadLife_float + SlipRibbonLife_float) / 2 * 100 ;			
           double headHealthyPrecentage = 100 - wearRate;
		   // Lines left before the limit: 29,000,000 after 1,000,000 lines. At or past the limit
		   // the value is below 1 and takes the "less than" text.
		   double MTBFHealthCheck = SlipLineThreshold - SlipprintLines;		
           // As in the thermal check, these branches only set the text; the result comes from the
           // decision below.
           if (MTBFHealthCheck < 1)
           {
               healthCheckResult.htmlMessage += String.format("%.2f %% Healthy.<br>Less than an print line left before the end of the dot head life.<br><br>", headHealthyPrecentage);
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else
           {
               healthCheckResult.htmlMessage += String.format("%.2f %% Healthy.<br>%.0f print line left before the end of the dot head life.<br><br>", headHealthyPrecentage, MTBFHealthCheck);
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           
           // Same four-way rule as the thermal head: GOOD only with no dot failures and wear at
           // most 80 %, otherwise WARNING.
           if (SlipdotFailures > SlipdotFailureThreshold && wearRate <= 80) //if dot failure but wear rate below 80%
           {
               healthCheckResult.htmlMessage += "Dot Failures : " + String.valueOf(SlipdotFailures) + ".<br>While some printed texts and graphics may still appear to be legible, please note that other print data, such as barcodes, will not be readable when damaged to a certain extent.<br>It is recommended that thermal heads with unhealthy dots be replaced.<br><br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (SlipdotFailures <= SlipdotFailureThreshold && wearRate > 80) //no dot failure but wear rate exceeds 80%
           {
               healthCheckResult.htmlMessage += "Please prepare replacement to avoid distruption during operation.";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (SlipdotFailures > SlipdotFailureThreshold && wearRate > 80) // may have dot failure AND with wearRate exceeding 80%
           {
               healthCheckResult.htmlMessage += "Dot Failures : " + String.valueOf(SlipdotFailures) + ".<br>The dot head health is in warning state. As the Dot head also contained with unhealthy dot(s), it is recommended to prepare replacement to avoid distruption during operation.";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else
           {
               healthCheckResult.htmlMessage += "Dot Head is in good condition.<br>";
               healthCheckResult.result = HealthCheckResult.GOOD;
           }
       } catch (NumberFormatException ex) {
    	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
    			   String.format("Internal error : %s", ex.getMessage()));
    	   return null;
       }
       writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
                String.format("Dot head health check success."));
       return healthCheckResult;
 
   }
  /**
   * Cutter check built from the "Knife Cut" and "Hours ON" tallies plus the default and latest
   * full-cut cycle times. A missing key or a non-numeric value returns null. The result is WARNING
   * when cutter wear passes 80 % or the latest cycle time differs from the default by more than
   * 100 %, and GOOD otherwise.
   */
  public HealthCheckResult createHTMLDoc_ForCutterHealthCheck(PrinterMaintenanceInformation maintenanceInfo)
    {
    	writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_START,
                String.format("Create cutter health check html doc"));
       // Cut count at which cutter wear reaches 100 %.
       final long cutTallyThreshold = 2000000;
       HealthCheckResult healthCheckResult = new HealthCheckResult();
       String tempStr = "";
       try {
    	   if(maintenanceInfo == null) {
    		   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
    				   String.format("maintenance info is null"));
				return null;
    	   }
    	   
           //CUTTER COUNT TALLY
    	   tempStr = maintenanceInfo.tallyInformation.get("Knife Cut");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
                		   String.format("cannot receive Print Length key value"));
        	   return null;
           }
           long cutTally = Long.valueOf(tempStr);
           //OPERATING HOURS TALLY
           tempStr = maintenanceInfo.tallyInformation.get("Hours ON");
		   if (tempStr == null) {
		 	  writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
		           String.format("cannot receive Hours ON key value"));
		 	  return null;
		   }
           long hoursON = Long.valueOf(tempStr);
           
           //ACTUAL CALCULATION
           double wearRate = (double)cutTally / cutTallyThreshold * 100;
           double cutterHealthyPercentage = 100 - wearRate;
           
           // As in the thermal check, 0 hours is treated as 1 so the projection is not zero.
           hoursON = (hoursON == 0) ? 1 : hoursON;
           
           // Remaining hours at the current rate: (2,000,000 − 500,000) × 2000 hours / 500,000 =
           // 6000 hours. With no cuts yet, the result is 2,000,000 × hours.
           double remainingTime = cutTally == 0 ? (cutTallyThreshold - cutTally) * hoursON : ((cutTallyThreshold - cutTally) * hoursON) / (double)cutTally;
           
           //CUT CYCLE TIME
           tempStr = maintenanceInfo.cutCycleTime.get("Full Cut (Default)");
		   if (tempStr == null) {
		 	  writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
		           String.format("cannot receive Full Cut (Default) key value"));
		 	  return null;
		   }
           // Cycle times are stored as text with an "ms" suffix, for example "300ms" or "300 ms".
           // The suffix is removed and the rest trimmed before parsing as an int.
           int defCutCycleTime = Integer.valueOf(tempStr.replace("ms", "").trim());
           
           tempStr = maintenanceInfo.cutCycleTime.get("Full Cut (Latest)");
		   if (tempStr == null) {
		 	  writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
		           String.format("cannot receive Full Cut (Latest) key value"));
		 	  return null;
		   }
           int latestCutCycleTime = Integer.valueOf(tempStr.replace("ms", "").trim());
           // Relative change from the default, in percent: default 300 and latest 450 give 50 %.
           // Because of 100.0 the division is floating point, so a default of 0 gives Infinity (or
           // NaN when both are 0) instead of throwing.
           double cycleTimeDifference = Math.abs(defCutCycleTime - latestCutCycleTime) * 100.0 / defCutCycleTime;
           // `%s` prints the raw double, for example "50.0", without rounding.
           healthCheckResult.htmlMessage += String.format("Full Cut Cycle Time Difference: %s %%<br>", cycleTimeDifference);
           // These two branches add text only; the result is set by the decision below.
           if (remainingTime < 1)
           {
               healthCheckResult.htmlMessage += String.format("%.2f %% Healthy.<br>Less than an hour before the end of the cutter life.<br><br>", cutterHealthyPercentage);
           }
           else
           {
               healthCheckResult.htmlMessage += String.format("%.2f %% Healthy.<br>%.2f hours before the end of the cutter life.<br><br>", cutterHealthyPercentage, remainingTime);
           }
           
           // Four-way decision on wear above 80 % and cycle-time change above 100 %: either
           // condition or both gives WARNING with its own advice, and neither gives GOOD. A NaN
           // difference fails both comparisons, so it is judged by wear alone.
           if (wearRate > 80 && cycleTimeDifference <= 100) //if cutter life above 80% but cut cycle time threshold below 100%
           {
               healthCheckResult.htmlMessage += "Please prepare replacement to avoid distruption during operation.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (wearRate <= 80 && cycleTimeDifference > 100) //if cutter current cycle time higher than default cycle time threshold but cutter life below 80%
           {
               healthCheckResult.htmlMessage += "Please note that the cutter may not be reliable. It is recommended that the cutter be replaced.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (wearRate > 80 && cycleTimeDifference > 100) // if cutter current cycle time higher than default cycle time threshold AND cutter life over 80%
           {
               healthCheckResult.htmlMessage += "Both the cut cycle time and the cutter life are in warning state. Please note that the cutter may not be reliable. It is recommended that the cutter be replaced.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else
           {
               healthCheckResult.htmlMessage += "Cutter is in good condition\n";
               healthCheckResult.result = HealthCheckResult.GOOD;
           }
       } catch (NumberFormatException ex) {
    	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
    			   String.format("Internal error : %s", ex.getMessage()));
    	   return null;
       }
       writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
                String.format("Cutter health check success"));
       return healthCheckResult;
   }

   /**
    * Sensor check in three stages, each of which can end it. First, calibration: a zero on or off
    * value means ERROR. Second, current readings too close to the calibrated threshold mean
    * WARNING. Third, zero current readings mean NO_AVAILABLE_DATA. Only when all three pass does
    * it report all sensors in good condition. A missing map key returns null.
    */
   public HealthCheckResult createHTMLDoc_ForSensorHealthCheck(PrinterMaintenanceInformation maintenanceInfo)
    {
    	writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_START,
                String.format("Create cutter health check html doc"));
       HealthCheckResult healthCheckResult = new HealthCheckResult();
       String tempStr = "";
       try {
    	   if(maintenanceInfo == null) {
    		   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
    				   String.format("maintenance info is null"));
				return null;
    	   }
           
           // Calibration entries hold comma-separated fields in the order named in the key; only
           // the first three (on, off, threshold) are used. Fewer than three fields throws an
           // index exception that the `NumberFormatException` catch does not handle.
           tempStr = maintenanceInfo.sensorCalibrationValue.get("Paper Low Sensor (On, Off, Th, LED)");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
            		   String.format("cannot receive Paper Low Sensor (On, Off, Th) key value"));
        	   return null;
           }
           String[] calibPaperLowSensorValues = tempStr.split(",");
           
           tempStr = maintenanceInfo.sensorCalibrationValue.get("Paper Jam Sensor (On, Off, Th, LED)");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
            		   String.format("cannot receive Paper Jam Sensor (On, Off, Th) key value"));
        	   return null;
           }
           String[] calibPaperJamSensorValues = tempStr.split(",");
           
           tempStr = maintenanceInfo.sensorCalibrationValue.get("TOF Sensor (On, Off, Th, LED)");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
            		   String.format("cannot receive TOF Sensor (On, Off, Th) key value"));
        	   return null;
           }
           String[] calibTOFSensorValues = tempStr.split(",");
           
           tempStr = maintenanceInfo.sensorCalibrationValue.get("BOF Sensor (On, Off, Th, LED)");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
            		   String.format("cannot receive BOF Sensor (On, Off, Th) key value"));
        	   return null;
           }
           String[] calibBOFSensorValues = tempStr.split(",");
           
           // The "V" unit is removed before parsing; `Float.valueOf` accepts the spaces left
           // around each field after the comma split.
           float calibPaperLowOnValue = Float.valueOf(calibPaperLowSensorValues[0].replace("V",""));
           float calibPaperLowOffValue = Float.valueOf(calibPaperLowSensorValues[1].replace("V",""));
           float calibPaperLowThValue = Float.valueOf(calibPaperLowSensorValues[2].replace("V",""));

           float calibPaperJamOnValue = Float.valueOf(calibPaperJamSensorValues[0].replace("V",""));
           float calibPaperJamOffValue = Float.valueOf(calibPaperJamSensorValues[1].replace("V",""));
           float calibPaperJamThValue = Float.valueOf(calibPaperJamSensorValues[2].replace("V",""));
          
           float calibTOFOnValue = Float.valueOf(calibTOFSensorValues[0].replace("V",""));
           float calibTOFOffValue = Float.valueOf(calibTOFSensorValues[1].replace("V",""));
           float calibTOFThValue = Float.valueOf(calibTOFSensorValues[2].replace("V",""));
          
           float calibBOFOnValue = Float.valueOf(calibBOFSensorValues[0].replace("V",""));
           float calibBOFOffValue = Float.valueOf(calibBOFSensorValues[1].replace("V",""));
           float calibBOFThValue = Float.valueOf(calibBOFSensorValues[2].replace("V",""));
           
           // When every one of the four sensors has a zero on or off value, one combined ERROR
           // message is returned at once. Otherwise each uncalibrated sensor adds its own ERROR
           // line.
           if ((calibPaperLowOnValue == 0 || calibPaperLowOffValue == 0) && (calibPaperJamOnValue == 0 || calibPaperJamOffValue == 0) && (calibTOFOnValue == 0 || calibTOFOffValue == 0) && (calibBOFOnValue == 0 || calibBOFOffValue == 0))
           {
               healthCheckResult.htmlMessage += "All sensors are not calibrated. Please perform sensor calibration.";
               healthCheckResult.result = HealthCheckResult.ERROR;
               return healthCheckResult;
           }
           else
           {
               if (calibPaperLowOnValue == 0 || calibPaperLowOffValue == 0)
               {
                   healthCheckResult.htmlMessage += "Paper low sensor is not calibrated. Please perform sensor calibration.<br>";
                   healthCheckResult.result = HealthCheckResult.ERROR;
               }

               if (calibPaperJamOnValue == 0 || calibPaperJamOffValue == 0)
               {
                   healthCheckResult.htmlMessage += "Jam sensor is not calibrated. Please perform sensor calibration.<br>";
                   healthCheckResult.result = HealthCheckResult.ERROR;
               }

               if (calibTOFOnValue == 0 || calibTOFOffValue == 0)
               {
                   healthCheckResult.htmlMessage += "TOF sensor is not calibrated. Please perform sensor calibration.<br>";
                   healthCheckResult.result = HealthCheckResult.ERROR;
               }

               if (calibBOFOnValue == 0 || calibBOFOffValue == 0)
               {
                   healthCheckResult.htmlMessage += "BOF sensor is not calibrated. Please perform sensor calibration.<br>";
                   healthCheckResult.result = HealthCheckResult.ERROR;
               }
           }

           // Any calibration error ends the check here, so current readings are only judged
           // against valid thresholds.
           if (healthCheckResult.result != HealthCheckResult.GOOD)
           {
               return healthCheckResult;
           }

           // Current readings use the first two fields (on, off) of each entry; the threshold
           // comes from the calibration data above.
           tempStr = maintenanceInfo.currentSensorValue.get("Paper Low Sensor (On, Off, Current)");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
            		   String.format("cannot receive Paper Low Sensor (On, Off, Current) key value"));
        	   return null;
           }
           String[] currentPaperLowSensorValues = tempStr.split(",");
           
           tempStr = maintenanceInfo.currentSensorValue.get("Paper Jam Sensor (On, Off, Current)");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
            		   String.format("cannot receive Paper Jam Sensor (On, Off, Current) key value"));
        	   return null;
           }
           String[] currentPaperJamSensorValues = tempStr.split(",");
           
           tempStr = maintenanceInfo.currentSensorValue.get("TOF Sensor (On, Off, Current)");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
            		   String.format("cannot receive TOF Sensor (On, Off, Current) key value"));
        	   return null;
           }
           String[] currentTOFSensorValues = tempStr.split(",");
           
           tempStr = maintenanceInfo.currentSensorValue.get("BOF Sensor (On, Off, Current)");
           if (tempStr == null) {
        	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
            		   String.format("cannot receive BOF Sensor (On, Off, Current) key value"));
        	   return null;
           }
           String[] currentBOFSensorValues = tempStr.split(",");
           
           float currentPaperLowOnValue = Float.valueOf(currentPaperLowSensorValues[0].replace("V", ""));
           float currentPaperLowOffValue = Float.valueOf(currentPaperLowSensorValues[1].replace("V", ""));

           float currentPaperJamOnValue = Float.valueOf(currentPaperJamSensorValues[0].replace("V", ""));
           float currentPaperJamOffValue = Float.valueOf(currentPaperJamSensorValues[1].replace("V", ""));

           float currentTOFOnValue = Float.valueOf(currentTOFSensorValues[0].replace("V", ""));
           float currentTOFOffValue = Float.valueOf(currentTOFSensorValues[1].replace("V", ""));
         
           float currentBOFOnValue = Float.valueOf(currentBOFSensorValues[0].replace("V", ""));
           float currentBOFOffValue = Float.valueOf(currentBOFSensorValues[1].replace("V", ""));

           // A sensor warns when its non-zero on reading is below threshold + 0.4, or its non-zero
           // off reading is above threshold − 0.4. For threshold 2.0: on 2.3 < 2.4 warns, off 1.7
           // > 1.6 warns, and both together give the combined message. On 2.5 with off 1.5 passes.
           // Zero readings never warn here.
           if (currentPaperLowOnValue != 0 && currentPaperLowOnValue < (calibPaperLowThValue + 0.4) && (currentPaperLowOffValue != 0 && currentPaperLowOffValue > (calibPaperLowThValue - 0.4)))
           {
               healthCheckResult.htmlMessage += "Paper Low Sensor (On, Off) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (currentPaperLowOnValue != 0 && currentPaperLowOnValue < (calibPaperLowThValue + 0.4))
           {
               healthCheckResult.htmlMessage += "Paper Low Sensor (On) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (currentPaperLowOffValue != 0 && currentPaperLowOffValue > (calibPaperLowThValue - 0.4))
           {
               healthCheckResult.htmlMessage += "Paper Low Sensor (Off) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }


           // Same margin rule for the paper jam sensor.
           if (currentPaperJamOnValue != 0 && currentPaperJamOnValue < (calibPaperJamThValue + 0.4) && (currentPaperJamOffValue != 0 && currentPaperJamOffValue > (calibPaperJamThValue - 0.4)))
           {
               healthCheckResult.htmlMessage += "Paper Jam Sensor (On, Off) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (currentPaperJamOnValue != 0 && currentPaperJamOnValue < (calibPaperJamThValue + 0.4))
           {
               healthCheckResult.htmlMessage += "Paper Jam Sensor (On) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (currentPaperJamOffValue != 0 && currentPaperJamOffValue > (calibPaperJamThValue - 0.4))
           {
               healthCheckResult.htmlMessage += "Paper Jam Sensor (Off) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }


           // Same margin rule for the TOF sensor.
           if (currentTOFOnValue != 0 && currentTOFOnValue < (calibTOFThValue + 0.4) && (currentTOFOffValue != 0 && currentTOFOffValue > (calibTOFThValue - 0.4)))
           {
               healthCheckResult.htmlMessage += "TOF Sensor (On, Off) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (currentTOFOnValue != 0 && currentTOFOnValue < (calibTOFThValue + 0.4))
           {
               healthCheckResult.htmlMessage += "TOF Sensor (On) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (currentTOFOffValue != 0 && currentTOFOffValue > (calibTOFThValue - 0.4))
           {
               healthCheckResult.htmlMessage += "TOF Sensor (Off) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }


           // Same margin rule for the BOF sensor.
           if (currentBOFOnValue != 0 && currentBOFOnValue < (calibBOFThValue + 0.4) && (currentBOFOffValue != 0 && currentBOFOffValue > (calibBOFThValue - 0.4)))
           {
               healthCheckResult.htmlMessage += "BOF Sensor (On, Off) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (currentBOFOnValue != 0 && currentBOFOnValue < (calibBOFThValue + 0.4))
           {
               healthCheckResult.htmlMessage += "BOF Sensor (On) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }
           else if (currentBOFOffValue != 0 && currentBOFOffValue > (calibBOFThValue - 0.4))
           {
               healthCheckResult.htmlMessage += "BOF Sensor (Off) is in warning state.<br>";
               healthCheckResult.result = HealthCheckResult.WARNING;
           }


           // Any warning ends the check before the no-data stage, so a sensor with missing data is
           // not reported next to a warning.
           if (healthCheckResult.result != HealthCheckResult.GOOD)
           {
               return healthCheckResult;
           }

           // Zero current readings are read as missing data. All four missing gives a single
           // NO_AVAILABLE_DATA message; otherwise each affected sensor is listed.
           if ((currentPaperLowOnValue == 0 || currentPaperLowOffValue == 0) && (currentPaperJamOnValue == 0 || currentPaperJamOffValue == 0) && (currentTOFOnValue == 0 || currentTOFOffValue == 0) && (currentBOFOnValue == 0 || currentBOFOffValue == 0))
           {
               healthCheckResult.htmlMessage += "No available data for all sensors";
               healthCheckResult.result = HealthCheckResult.NO_AVAILABLE_DATA;
               return healthCheckResult;
           }
           else
           {
               if (currentPaperLowOnValue == 0 || currentPaperLowOffValue == 0)
               {
                   healthCheckResult.htmlMessage += "Data is not available for: Paper Low Sensor.<br>";
                   healthCheckResult.result = HealthCheckResult.NO_AVAILABLE_DATA;
               }

               if (currentPaperJamOnValue == 0 || currentPaperJamOffValue == 0)
               {
                   healthCheckResult.htmlMessage += "Data is not available for: Paper Jam Sensor.<br>";
                   healthCheckResult.result = HealthCheckResult.NO_AVAILABLE_DATA;
               }

               if (currentTOFOnValue == 0 || currentTOFOffValue == 0)
               {
                   healthCheckResult.htmlMessage += "Data is not available for: TOF Sensor.<br>";
                   healthCheckResult.result = HealthCheckResult.NO_AVAILABLE_DATA;
               }

               if (currentBOFOnValue == 0 || currentBOFOffValue == 0)
               {
                   healthCheckResult.htmlMessage += "Data is not available for: BOF Sensor.<br>";
                   healthCheckResult.result = HealthCheckResult.NO_AVAILABLE_DATA;
               }
           }

           if (healthCheckResult.result != HealthCheckResult.GOOD)
           {
               return healthCheckResult;
           }
           // Reached only when calibration, margins and data availability all passed, so the
           // result is still the object's initial one.
           healthCheckResult.htmlMessage += "All sensors are in good condition";
           
       } catch (NumberFormatException ex) {
    	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
    			   String.format("Internal error : %s", ex.getMessage()));
    	   return null;
       }
       writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
                String.format("Sensor health check success."));
       return healthCheckResult;
   }

   /**
    * Counts logged errors by category, using the category attribute found for each error code in
    * the XML resource. It handles "Jam/Cutter", "PCB" and "Thermal Head"; codes with any other
    * category, or none, are ignored. A category with more than 10 occurrences is reported: PCB and
    * thermal head as ERROR, jam as WARNING. When nothing passes the limit, the result reports no
    * abnormalities and lists any errors that did occur.
    */
   public HealthCheckResult createHTMLDoc_ForImminentHealthCheck(PrinterMaintenanceInformation maintenanceInfo,int operatingHour)
    {
       writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_IMMINENT_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_START,
               String.format("Create Imminent health check html doc"));
    	// A category is flagged only when its counter ends above this value, that is, from 11
    	// occurrences.
    	int errorThreshold = 10;
    	HealthCheckResult healthCheckResult = new HealthCheckResult();
    	String tempStr = "";
    	try {
	    	if(maintenanceInfo == null) {
				writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_IMMINENT_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
						String.format("maintenance info is null"));
				return null;
			}
			
			// Per category: a counter, the list of codes in order seen, and the hoursON of the
			// first and the most recent log entry counted.
			int jamErrorCounter = 0, thermalErrorCounter = 0, pcbErrorCounter = 0;
			List<String> jamErrors = new ArrayList<>(), thermalErrors = new ArrayList<>(), pcbErrors = new ArrayList<>();
			long initJamHoursOn = 0;
			long lastJamHoursOn = 0;
			long initPcbHoursOn = 0;
			long lastPcbHoursOn = 0;
			long initThermalHoursOn = 0;
			long lastThermalHoursOn = 0;
			for(MaintenanceErrorLog errorLog : maintenanceInfo.errorLogs) {
				// One log entry may hold several codes separated by newlines; each one is
				// categorised and counted on its own. `getErrorCategory` parses the XML file again
				// for every code.
				String[] errorCodeList = errorLog.errorCode.split("\n");
				for(String errorCode : errorCodeList) {
					String category = getErrorCategory(errorCode);
					if(category != null) {
						if(category.equals("Jam/Cutter")) { // if error is jam
							if(jamErrorCounter == 0) // first error
								initJamHoursOn = errorLog.hoursON;
							lastJamHoursOn = errorLog.hoursON; // last error
							jamErrorCounter++;
							jamErrors.add(errorCode); 
							// Once a counter passes 10, the first entry's hoursON is compared with
							// the current one's. If it is larger by more than 7 × `operatingHour`
							// (for example 500 − 440 = 60 > 56 with 8 hours), the new code is
							// taken back out. At exactly 11, the counter is instead set to 0 while
							// the list keeps its entries.
							if(jamErrorCounter > errorThreshold)
								if (initJamHoursOn - lastJamHoursOn > (7 * operatingHour)) {
									if (jamErrorCounter > errorThreshold + 1) {
										jamErrorCounter--;
										jamErrors.remove(jamErrors.size()-1);
									} 
									else {
										jamErrorCounter = 0;
									}
								}
						}
						else if(category.equals("PCB")) { // if error is pcb
							if(pcbErrorCounter == 0) // first error
								initPcbHoursOn = errorLog.hoursON;
							lastPcbHoursOn = errorLog.hoursON; // last error
							pcbErrorCounter++;
							pcbErrors.add(errorCode);
							if(pcbErrorCounter > errorThreshold)
								if (initPcbHoursOn - lastPcbHoursOn > (7 * operatingHour)) {
									if (pcbErrorCounter > errorThreshold + 1) {
										pcbErrorCounter--;
										pcbErrors.remove(pcbErrors.size()-1);
									}
									else {
										pcbErrorCounter = 0;
									}
								}
						}
						else if(category.equals("Thermal Head")) { // if error is thermal head
							if(thermalErrorCounter == 0) // first error
								initThermalHoursOn = errorLog.hoursON;
							lastThermalHoursOn = errorLog.hoursON; // last error
							thermalErrorCounter++;
							thermalErrors.add(errorCode);
							if(thermalErrorCounter > errorThreshold)
								if (initThermalHoursOn - lastThermalHoursOn > (7 * operatingHour)) {
									if (thermalErrorCounter > errorThreshold + 1) {
										thermalErrorCounter--;
										thermalErrors.remove(thermalErrors.size()-1);
									}
									else {
										thermalErrorCounter = 0;
									}
								}
						}
					}
				}
			}
			
			/* PCB error health check */
			Map<String, Integer> pcbErrorDict = new LinkedHashMap<>();
			for(String error : pcbErrors) {
				if (!pcbErrorDict.containsKey(error)) {
	                pcbErrorDict.put(error, 1);
	            } 
	            else {
	            	pcbErrorDict.put(error, pcbErrorDict.get(error) + 1);
	            }
			}
			String pcbErrorList = "";
			for (Map.Entry<String, Integer> error : pcbErrorDict.entrySet()) {
				// Each distinct code becomes one indented line, the count then the code, for
				// example "- 3  <code>", ending in a line break.
				pcbErrorList += "	- " + error.getValue() + "  " + error.getKey() + "<br>";
			}
			
			// A PCB count above the limit adds the message and the PCB list here and sets ERROR.
			if(pcbErrorCounter > errorThreshold) {
				healthCheckResult.htmlMessage += "The occurrence rate of the following error(s) in the last 7 working days is above the threshold. Please have the related part(s) checked.<br>" + pcbErrorList;
				healthCheckResult.result = HealthCheckResult.ERROR;
			}
			
			/* Jam error health check */
			Map<String, Integer> jamErrorDict = new LinkedHashMap<>();
			for(String error : jamErrors) {
				if (!jamErrorDict.containsKey(error)) {
	                jamErrorDict.put(error, 1);
	            } 
	            else {
	            	jamErrorDict.put(error, jamErrorDict.get(error) + 1);
	            }
			}
			
			String jamErrorList = "";
			for (Map.Entry<String, Integer> error : jamErrorDict.entrySet()) {
				jamErrorList += "	- " + error.getValue() + "  " + error.getKey() + "<br>";
			}

			/* Thermal head error health check */
			Map<String, Integer> thermalErrorDict = new LinkedHashMap<>();
			for(String error : thermalErrors) {
				if (!thermalErrorDict.containsKey(error)) {
					thermalErrorDict.put(error, 1);
	            } 
	            else {
	            	thermalErrorDict.put(error, thermalErrorDict.get(error) + 1);
	            }
			}
			
			String thermalErrorList = "";
			for (Map.Entry<String, Integer> error : thermalErrorDict.entrySet()) {
				thermalErrorList += "	- " + error.getValue() + "  " + error.getKey() + "<br>";
			}

			// A thermal head count above the limit adds its list and sets ERROR.
			if(thermalErrorCounter > errorThreshold) {
				healthCheckResult.htmlMessage += "The occurrence rate of the following error(s) in the last 7 working days is above the threshold. Please have the related part(s) checked.<br>" + thermalErrorList;
				healthCheckResult.result = HealthCheckResult.ERROR;
			}
			
			/* Jam error health check */
			String message = "";
			// Jam sets WARNING here, but the PCB and thermal steps after it set ERROR again. So
			// the final result is ERROR whenever either of those is over the limit, even if jam is
			// as well.
			if(jamErrorCounter > errorThreshold) {
				healthCheckResult.htmlMessage += "The occurrence rate of the following error(s) in the last 7 working days is above the threshold. Please have the related part(s) checked.<br><br>" + jamErrorList;
				healthCheckResult.result = HealthCheckResult.WARNING;
			}
			else {
				message  += jamErrorList;
			}
			
			/* PCB error health check */
			if(pcbErrorCounter > errorThreshold) {
				healthCheckResult.htmlMessage += "The occurrence rate of the following error(s) in the last 7 working days is above the threshold. Please have the related part(s) checked.<br><br>" + pcbErrorList;
				healthCheckResult.result = HealthCheckResult.ERROR;
			}
			else {
				message  += pcbErrorList;
			}
		
			/* Thermal head error health check */
			if(thermalErrorCounter > errorThreshold) {
				healthCheckResult.htmlMessage += "The occurrence rate of the following error(s) in the last 7 working days is above the threshold. Please have the related part(s) checked.<br><br>" + thermalErrorList;
				healthCheckResult.result = HealthCheckResult.ERROR;
			}
			else {
				message  += thermalErrorList;
			}
			
			// No issues
			if(healthCheckResult.result == HealthCheckResult.GOOD) {
				healthCheckResult.htmlMessage += "No Abnormalities.<br>";
				if(message.length() > 0) {
					healthCheckResult.htmlMessage += "However, please be aware that the following error occurred in the last 7 days:<br>" + message;
				}
			}
    	} catch (NumberFormatException ex) {
     	   writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_IMMINENT_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
     			   String.format("Internal error : %s", ex.getMessage()));
     	   return null;
        }
        writeLog(FunctionNum.P1300_CREATE_HTML_DOC_FOR_IMMINENT_HEALTHCHECK, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
                 String.format("Cutter health check success"));
        return healthCheckResult;
    }
	
	/**
	 * Formats one configuration item from the first byte of `dataArray`, chosen by a
	 * case-insensitive name match. Unknown names return "". For a known name the array must hold
	 * at least one byte, and the name must not be null.
	 */
	public String getPrinterConfigurationValueBySpecialConversion(String configItemName, byte[] dataArray) {		
		String value = "";
		if(configItemName.equalsIgnoreCase("Slip Left Margin")) {
			// The byte is used signed, so 0xFF shows as -1 for both slip items.
			int index = dataArray[0];
			value = String.format("%d", index);
		}
		else if(configItemName.equalsIgnoreCase("Slip Alignment")) {
			int index = dataArray[0];
			value = String.format("%d", index);
		}
		else if(configItemName.equalsIgnoreCase("Compatible Top Margin Time Out")) {
			// A value of 0 shows "Disable". Otherwise the unsigned byte counts 100 ms units: 5
			// shows "500 ms", 10 shows "1 sec", 15 shows "1.50 sec", and 255 shows "25.50 sec".
			if(dataArray[0] == 0)
				value = "Disable";
			else {
				int timeOut_ms = ((dataArray[0] & 0xFF) * 100);
				if(timeOut_ms < 1000) {
					value = String.valueOf(timeOut_ms) + " ms";
				}
				else {
					float timeOut_sec = ((float)timeOut_ms/1000);
					// Whole seconds drop the decimals; any fraction is printed with two places.
					if(timeOut_sec % 1 == 0)
						value = String.format("%d sec", (int)timeOut_sec);
					else
						value = String.format("%.2f sec", timeOut_sec);
				}
			}
		}
		else if(configItemName.equalsIgnoreCase("Power ON (Sleep) To Cash Drawer Open Delay")) {
			// Same 100 ms unit rule as above, with 0 shown as "No Delay".
			if(dataArray[0] == 0)
				value = "No Delay";
			else {
				int timeOut_ms = ((dataArray[0] & 0xFF) * 100);
				if(timeOut_ms < 1000) {
					value = String.valueOf(timeOut_ms) + " ms";
				}
				else {
					float timeOut_sec = ((float)timeOut_ms/1000);
					if(timeOut_sec % 1 == 0)
						value = String.format("%d sec", (int)timeOut_sec);
					else
						value = String.format("%.2f sec", timeOut_sec);
				}
			}
		}
		else if(configItemName.equalsIgnoreCase("Sleep Mode Waiting Time")) {
			// 0 shows "Endless"; otherwise 10-second units, so 6 shows "60 sec" and 255 shows
			// "2550 sec".
			if(dataArray[0] == 0)
				value = "Endless";
			else {
				int time_s = ((dataArray[0] & 0xFF) * 10);
				value = String.format("%d sec", time_s);
			}
		}
		else if(configItemName.equalsIgnoreCase("Receipt Shooting Time")) {
			// 0 shows "Endless"; otherwise 250 ms units printed as msec, so 4 shows "1000 msec".
			if(dataArray[0] == 0)
				value = "Endless";
			else {
				int time_s = ((dataArray[0] & 0xFF) * 250);
				value = String.format("%d msec", time_s);
			}
		}
		else if(configItemName.equalsIgnoreCase("Link Down Timeout") || 
				configItemName.equalsIgnoreCase("TCP Idle Timeout")) {
			// 0 shows "No Timeout"; otherwise whole seconds from the unsigned byte, so 200 shows
			// "200 sec" and not -56.
			if(dataArray[0] == 0)
				value = "No Timeout";
			else {
				value = String.format("%d sec", (dataArray[0] & 0xFF));
			}
		}
		return value;
	}
	/**
	 * Reflects only the most recent call of `getSerialandModelNumber` or `getMaintenanceData`,
	 * since each one clears it on entry.
	 */
	public String getLatestErrorMessage() {
		return mLatestErrorMessage;
	};
	
	/**
	 * Looks up the category of one error text. It searches the "Bit" elements under the
	 * "ErrorCodeInformation" group of the first "QRCode2" element for an exact match with the
	 * trimmed "on" or "off" attribute. Returns "" for null or empty input and when no bit matches.
	 * Returns null when the group is missing or the XML cannot be read.
	 */
	private String getErrorCategory(String errorInformation) {
		writeLog(FunctionNum.P1300_GET_ERROR_CATEGORY, PRNLOG_TRACE, LOG_HINT.FUNC_EX_START,
	               String.format("Get error category of : %s", errorInformation));
		if(errorInformation == null || errorInformation.length() == 0)
			return "";
		String xmlPath = getXMLPath();
        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The file is parsed from the class path on every call, with no cached result. A
            // missing resource throws `IllegalArgumentException`, which this method does not
            // catch.
            Document dom = db.parse(getFileFromResources(xmlPath));
            // Merges adjacent text nodes so the tree is in a standard form before it is searched.
            dom.getDocumentElement().normalize();
            
            Element rootElement = dom.getDocumentElement();
            NodeList qrNodes = rootElement.getElementsByTagName("QRCode2");
            writeLog(FunctionNum.P1300_GET_ERROR_CATEGORY, PRNLOG_INFO, LOG_HINT.MSG_INFO,
 		               String.format("QR Nodes length :%d", qrNodes.getLength()));
            // Uses the first "QRCode2" element; the file must contain at least one, since a
            // missing one leaves `qrElement` null.
            Element qrElement = (Element)qrNodes.item(0);

  			NodeList groupNodes = qrElement.getElementsByTagName("Group");
  			writeLog(FunctionNum.P1300_GET_ERROR_CATEGORY, PRNLOG_INFO, LOG_HINT.MSG_INFO,
  		               String.format("Group Nodes length :%d", groupNodes.getLength()));
  			Element groupElement = null;

  			// The first group whose name attribute is exactly "ErrorCodeInformation" is used, and
  			// later ones are ignored.
  			for (int index = 0; index < groupNodes.getLength(); index++) {
  				Element tempElement = (Element) groupNodes.item(index);
  				if (tempElement.getAttribute("name").equals("ErrorCodeInformation")) {
  					groupElement = tempElement;
  					break;
  				}
  			}
  			if (groupElement == null) {
  			   writeLog(FunctionNum.P1300_GET_ERROR_CATEGORY, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
			               String.format("Cannot find section (ErrorCodeInformation) name."));
  				return null;
  			}
           
  			// `getElementsByTagName` finds matching elements at any depth, not only direct
  			// children, so nested Byte and Bit elements are all searched.
  			NodeList itemNodes = groupElement.getElementsByTagName("Item");
  			for (int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++) {
  				Element itemElement = (Element) itemNodes.item(itemIndex);
   	            NodeList byteNodes = itemElement.getElementsByTagName("Byte");
   	            for (int byteIndex = 0; byteIndex < byteNodes.getLength(); byteIndex++) {
   	            	Element byteElement = (Element) byteNodes.item(byteIndex);
	   	            NodeList bitNodes = byteElement.getElementsByTagName("Bit");	   	            
	   	            for (int bitIndex = 0; bitIndex < bitNodes.getLength(); bitIndex++) {
	   	                   Element bitElement = (Element) bitNodes.item(bitIndex);
		                   String off_value = bitElement.getAttribute("off").trim();
		                   String on_value = bitElement.getAttribute("on").trim();

		                   // The first match in document order wins; an input equal to either the
		                   // on or the off text returns that bit's category.
		                   if (errorInformation.equals(off_value) || errorInformation.equals(on_value)) {
		                       writeLog(FunctionNum.P1300_GET_ERROR_CATEGORY, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
					               String.format("Error category : %s", bitElement.getAttribute("category").trim()));
		                       return bitElement.getAttribute("category").trim();
		                   }
	   	            }
    	        }
   	        }
        }
        catch(IOException | ParserConfigurationException | SAXException ex)
        {
        	writeLog(FunctionNum.P1300_GET_ERROR_CATEGORY, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
		               String.format("Internal XML parsing error. Error:%s", ex.getMessage()));
			return null;
        }
        writeLog(FunctionNum.P1300_GET_ERROR_CATEGORY, PRNLOG_TRACE, LOG_HINT.FUNC_EX_END,
	               String.format("Error category : not found"));
        // "" here means searched but not found, while null above means the lookup itself failed;
        // the imminent check ignores both.
        return "";
    }
	
	/**
	 * Loads the resource through this class's loader; a missing file throws instead of returning
	 * null.
	 */
	private InputStream getFileFromResources(String fileName) {

        ClassLoader classLoader = getClass().getClassLoader();

        InputStream resource = classLoader.getResourceAsStream(fileName);
        if (resource == null) {
            throw new IllegalArgumentException("file is not found!");
        } else {
            return resource;
        }

    }

	/**
	 * Sends one message to the logger at the level chosen by `type`. The hint is passed only to
	 * the info and trace calls, and unknown types fall back to info. With no logger set, it does
	 * nothing.
	 */
	private void writeLog(FunctionNum funcNum, int type, LOG_HINT hint, String str)
	{
      if(mTecLog != null)
      {
    	  switch(type)
    	  {
    	  	case PRNLOG_ERROR:
    	  		mTecLog.logError(funcNum.getValue(), str);
    	  		break;
    	  	case PRNLOG_WARNING:
    	  		mTecLog.logWarn(funcNum.getValue(), str);
    	  		break;
    	  	case PRNLOG_INFO:
    	  		mTecLog.logInfo(hint, funcNum.getValue(), str);
    	  		break;
    	  	case PRNLOG_TRACE:
    	  		mTecLog.logTrace(hint, funcNum.getValue(), str);
    	  		break;
    	  	default:
    	  		mTecLog.logInfo(hint, funcNum.getValue(), str);
    	  		break;
    	  }
      }
   }
}
