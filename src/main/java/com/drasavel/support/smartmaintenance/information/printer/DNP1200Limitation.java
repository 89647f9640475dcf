/*
 * Supports one printer model in maintenance work: it gives the model's XML resource path and model
 * number, reads serial and model numbers from the printer, reads its maintenance data in steps,
 * builds an HTML health report from parsed maintenance values and formats a few configuration
 * bytes for display. The maintenance read is a state machine that the caller drives.
 * getMaintenanceData is called with jobIndex 0, 1, 2 and so on up to
 * getPredictedCommunicationSteps(size) - 1, and each step does one part of the read: connect,
 * request, receive one 1024-byte packet, or disconnect. The health report runs four checks, each
 * returning a HealthCheckResult or null; the imminent check looks up each error code's category in
 * the XML resource through getErrorCategory. mLatestErrorMessage is shared state: both
 * communication methods clear it on entry and set it on most failure paths, and
 * getLatestErrorMessage reads it back.
 */
package com.drasavel.support.smartmaintenance.information.printer;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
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
 * Holds no printer connection of its own: every communication method receives the
 * PrinterInformation to use, and the only instance fields are the logger and the last error
 * message.
 */
public class DNP1200Limitation
{
    //region Variable Declaration
    public static final String[] SUPPORTED_QR1_GROUP_NAMES = {QR1GroupName.PRINTER_INFORMATION.getValue(), QR1GroupName.FIRMWARE_REVISION.getValue(), QR1GroupName.PRINTER_CONFIGURATION.getValue(), QR1GroupName.TALLY_INFORMATION.getValue(), QR1GroupName.CURRENT_SENSOR_VALUE.getValue(), QR1GroupName.SENSOR_CALIBRATION_VALUE.getValue(), QR1GroupName.CUT_CYCLE_TIME.getValue(), QR1GroupName.OTHER_SENSOR_STATUS.getValue()};
    /**
     * String values of the four QR2 groups listed for this model, read from the enum constants
     * when the class loads; the QR1 list above is built the same way.
     */
    public static final String[] SUPPORTED_QR2_GROUP_NAMES = {QR2GroupName.ERROR_ID_NUMBER.getValue(), QR2GroupName.ERROR_CODE_INFORMATION.getValue(), QR2GroupName.PRINTER_STATUS.getValue(), QR2GroupName.HOURS_ON_TALLY.getValue()};
    /**
     * Number of steps in a maintenance read that are not packet receives: connect at index 0,
     * request at index 1 and the final disconnect step.
     */
    private static final int FIXED_JOB = 3;
    /**
     * Byte size of one receive step, and also the stride between the places where consecutive
     * steps write into the caller's buffer; changing it changes both the step count and the write
     * offsets.
     */
    private static final int RECEIVE_PACKET_SIZE = 1024;
    /**
     * Request for the maintenance information, sent at step 1 after a preparatory command; its
     * reply is not read in that step but by the receive steps that follow.
     */
    private static final byte[] GET_QR_MAINTENANCE_INFO_COMMAND = new byte[]{(byte)0x1D, (byte)0x64, (byte)0x20, (byte)0x02};
    /**
     * Resource name joined to the folder path in getXMLPath; getErrorCategory parses this file
     * from the class path on every lookup.
     */
    private static final String XML_FILE_NAME = "Information_DNP1200.xml";
    /**
     * Fixed value returned by getModelNumber; this class never compares it with the model number
     * read from the printer.
     */
    private static final String MODEL_NUMBER = "P1N";
    /**
     * Optional logger; writeLog checks it for null, so a null logger only turns logging off.
     */
    private TECJLog mTecLog;
    /**
     * Text of the last failure from a communication method, cleared to an empty string at the
     * start of getSerialandModelNumber and getMaintenanceData, so it describes only the latest
     * call.
     */
    private String mLatestErrorMessage;
    //endregion

    //region Constructor
    public DNP1200Limitation(TECJLog tecJLogObj)
    {
        // The logger may be null; only writeLog dereferences it, and it checks first.
        mTecLog = tecJLogObj;
        // Starting empty means getLatestErrorMessage returns an empty string, not null, before any
        // communication call.
        mLatestErrorMessage = "";
    }
    //endregion

    //region Public Functions
    public String getXMLPath()
    {
        // Relative path with no leading slash, because getFileFromResources passes it to
        // ClassLoader.getResourceAsStream, which resolves names from the class path root.
        return "xmlconfig/information/" + XML_FILE_NAME;
    }

    /** Return hard coded model number for XML file of this printer model. */
    public String getModelNumber()
    {
        return MODEL_NUMBER;
    }

    /**
     * Returns the fixed steps plus one receive step per started 1024-byte packet, that is
     * FIXED_JOB plus the ceiling of size / 1024. Examples: 2048 bytes give 3 + 2 + 0 = 5 steps,
     * 2500 bytes give 3 + 2 + 1 = 6, and 0 bytes give 3, with no receive step at all.
     * getMaintenanceData uses the same count to tell its last receive step from its final
     * disconnect step.
     */
    public int getPredictedCommunicationSteps(int maintenanceInfoSize)
    {
        return FIXED_JOB + (maintenanceInfoSize / RECEIVE_PACKET_SIZE) + (maintenanceInfoSize % RECEIVE_PACKET_SIZE == 0 ? 0 : 1);
    }

    /**
     * To get (serialNumber, modelNumber) of corresponding printer.
     * @return String array
     */
    public String[] getSerialandModelNumber(PrinterInformation printerInfo)
    {
        // Cleared first so that a message left by an earlier call is not reported for this one.
        this.mLatestErrorMessage = "";
        long res = 0;
        String modelNumber = "";
        String serialNumber = "";
        // Both slots start as empty strings, so every early return yields two empty strings rather
        // than nulls, and an empty slot marks a value that was not read.
        String[] serialAndModelNumber = new String[2];
        serialAndModelNumber[0] = "";
        serialAndModelNumber[1] = "";

        // A return of 0 is treated as success; any other value goes into the error message and the
        // method returns the empty pair.
        res = printerInfo.connectToThis(1000);
        if (res != 0)
        {
            this.mLatestErrorMessage = String.format("Connect failed, res : %d", res);
            // Disconnect is called even though the connect failed; every return after this point
            // also disconnects first, so no path leaves the connection open.
            printerInfo.disconnect();
            return serialAndModelNumber;
        }

        // Bytes still waiting from earlier traffic are dropped so they are not read as part of the
        // serial number reply.
        printerInfo.clearReceiveBuffer();
        byte[] getSerialNumberCmd = {(byte)0x10,(byte)0x19,(byte)0x23};
        byte[] getModelNumberCmd = {(byte)0x10,(byte)0x19,(byte)0x27};
        // Reply sizes are fixed at 12 bytes for the serial number and 18 for the model number; in
        // each reply only the bytes between the first and the last are kept as text.
        byte[] serialNumRecvBuff = new byte[12];
        byte[] modelNumRecvBuff = new byte[18];

        // The return of realTimeTransfer must equal the full buffer length, so a short reply
        // counts as a failure and no partial serial number is kept.
        res = printerInfo.realTimeTransfer(getSerialNumberCmd, getSerialNumberCmd.length, serialNumRecvBuff, serialNumRecvBuff.length, 1000);
        if (res != serialNumRecvBuff.length)
        {
            this.mLatestErrorMessage = String.format("Receive serial number failed. Res : %d", res);
            printerInfo.disconnect();
            return serialAndModelNumber;
        }

        // Pause between the two queries, taken only after the whole serial reply has arrived.
        CommonFunction.sleep(100);

        res = printerInfo.realTimeTransfer(getModelNumberCmd, getModelNumberCmd.length, modelNumRecvBuff, modelNumRecvBuff.length, 1000);
        if (res != modelNumRecvBuff.length)
        {
            this.mLatestErrorMessage = String.format("Receive model number failed. Res : %d", res);
            printerInfo.disconnect();
            return serialAndModelNumber;
        }

        // Each data buffer is two bytes shorter than its reply buffer, matching the length - 2
        // copies below.
        byte[] serialNumberData = new byte[10];
        byte[] modelNumberData = new byte[16];
        try
        {
            // Copies length - 2 = 10 bytes starting at index 1, filling serialNumberData exactly
            // and leaving out the first and last reply bytes. A change to a reply size must change
            // the receive buffer and the data buffer together.
            System.arraycopy(serialNumRecvBuff, 1, serialNumberData, 0, serialNumRecvBuff.length - 2);
            // Decoded as US-ASCII without trimming, so any padding bytes inside the 10-byte field
            // stay in the returned string.
            serialNumber = new String(serialNumberData, "US-ASCII");
            serialAndModelNumber[0] = serialNumber;

            // Same slicing for the model reply: 18 - 2 = 16 bytes starting at index 1.
            System.arraycopy(modelNumRecvBuff, 1, modelNumberData, 0, modelNumRecvBuff.length - 2);
            modelNumber = new String(modelNumberData, "US-ASCII");
            serialAndModelNumber[1] = modelNumber;
        }
        catch (Exception ex)
        {
            // Only the ASCII decoding can throw here. This path leaves the error message empty,
            // and the serial slot may already be filled while the model slot is still empty.
            printerInfo.disconnect();
            return serialAndModelNumber;
        }

        // Success path: disconnect after both replies and return the serial number in slot 0 and
        // the model number in slot 1.
        printerInfo.disconnect();
        return serialAndModelNumber;
    }

    /**
     * Runs one step of reading the maintenance data: step 0 connects, step 1 sends the request,
     * the following steps receive one packet each and the last step disconnects.
     */
    public long getMaintenanceData(PrinterInformation printerInfo, int maintenanceInfoSize, byte[] maintenanceInformation, int jobIndex)
    {
        // Return values: step 0 returns 1 after connecting, step 1 returns the result of its last
        // send, a receive step returns the bytes gathered in that step, and the final step returns
        // maintenanceInfoSize. Each failure it detects returns 0 after disconnecting. The caller
        // must pass the same maintenanceInfoSize and buffer to every step, and the buffer must
        // hold at least that many bytes.
        this.writeLog(FunctionNum.P1200_GET_MAINTENANCE_DATA, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get QR maintenance info. Size : %d, Buffer Size : %d, Step:%d", maintenanceInfoSize, maintenanceInformation.length, jobIndex));
        this.mLatestErrorMessage = "";
        long transferRet = 0;
        long initRet = 0;

        // Step 0 only opens the connection; the receive buffer is cleared later, in step 1.
        if( jobIndex == 0 )
        {
            try
            {
                initRet = printerInfo.connectToThis(1000);
                if( initRet == 0 )
                {
                    // Returns 1 rather than 0, because 0 is the failure value for every step of
                    // this method.
                    return 1;
                }
                else
                {
                    this.writeLog(FunctionNum.P1200_GET_MAINTENANCE_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Failed to connect to printer. Ret:%d", initRet));
                    this.mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", initRet);
                    printerInfo.disconnect();
                    return 0;
                }
            }
            catch (Exception ex)
            {
                this.writeLog(FunctionNum.P1200_GET_MAINTENANCE_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error during connecting to printer. %s", ex.getMessage()));
                this.mLatestErrorMessage = String.format("Internal error during connecting to printer. %s", ex.getMessage());
                printerInfo.disconnect();
                return 0;
            }
        }
        else if( jobIndex == 1 )
        {
            // Over the Windows driver interface step 1 ends the read at once: it disconnects and
            // returns 0 without setting an error message.
            if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER)
            {
                printerInfo.disconnect();
                return 0;
            }
            // Stale bytes are dropped before the preparatory command, so its reply is the first
            // thing read below.
            printerInfo.clearReceiveBuffer();
            // Preparatory four-byte command sent before the request; its send result is stored but
            // replaced by the later send without being checked.
            transferRet = printerInfo.send(new byte[] {0x1f, 0x1a, 0x02, 0x00}, 4, 1000);

            // Scratch buffer for the reply to the preparatory command. Whatever arrives is read
            // and thrown away, and the receive count is not checked, so this reply does not end up
            // in the maintenance data read by later steps.
            byte[] tmpBuff = new byte[RECEIVE_PACKET_SIZE];
            try
            {
                // The 300 ms pauses sit on both sides of the discard read; an interruption only
                // cuts a pause short and the step carries on.
                Thread.sleep(300);
            }
            catch (InterruptedException ex)
            {
            }
            // Waits with the same timeout value, 1000*10, that the receive steps pass.
            printerInfo.receive(tmpBuff, tmpBuff.length, 1000*10);

            try
            {
                Thread.sleep(300);
            }
            catch (InterruptedException ex)
            {
            }
            // The maintenance request itself. Only the send happens here, and its result becomes
            // this step's return value.
            transferRet = printerInfo.send(DNP1200Limitation.GET_QR_MAINTENANCE_INFO_COMMAND, GET_QR_MAINTENANCE_INFO_COMMAND.length, 1000);
            try
            {
                // A 500 ms pause before step 1 returns; the reply to the request is left for the
                // receive steps.
                Thread.sleep(500);
            }
            catch (InterruptedException ex)
            {
            }
        }
        else if( jobIndex >= getPredictedCommunicationSteps(maintenanceInfoSize)-1 )
        {
            // Any jobIndex at or past steps - 1 lands here; for 2500 bytes that is index 5 of 6.
            // It only disconnects and returns maintenanceInfoSize, since the data was written by
            // the earlier receive steps.
            printerInfo.disconnect();

            return maintenanceInfoSize;
        }
        else
        {
            int lastSize = 0, totalLength = 0;
            // Bytes this step must gather: a full 1024 for each receive step before the last, and
            // for the last receive step (index steps - 2) the remainder, or a full packet when the
            // size is an exact multiple. For 2500 bytes (6 steps), indices 2 and 3 take 1024 and
            // index 4 takes 2500 % 1024 = 452. For 2048 bytes (5 steps), index 3 is the last
            // receive step and takes 1024.
            totalLength = jobIndex < getPredictedCommunicationSteps(maintenanceInfoSize)-2 ? RECEIVE_PACKET_SIZE : ((maintenanceInfoSize %  RECEIVE_PACKET_SIZE) == 0 ? RECEIVE_PACKET_SIZE : (maintenanceInfoSize %  RECEIVE_PACKET_SIZE));
            // Write offset into the caller's buffer is (jobIndex - 2) * 1024, so index 2 writes
            // from 0, index 3 from 1024 and index 4 from 2048. The offset assumes every earlier
            // step gathered a full packet.
            lastSize = (jobIndex - FIXED_JOB + 1) * RECEIVE_PACKET_SIZE;

            int totalSize = 0;
            // receive may return fewer bytes than asked, so the step loops until its packet is
            // complete.
            while(totalSize < totalLength)
            {
                // Sized to the bytes still missing, so a read cannot run past this step's packet
                // into the next step's data.
                byte[] rcveDataTmp = new byte[totalLength - totalSize];
                long receiveData = printerInfo.receive(rcveDataTmp, rcveDataTmp.length, 1000*10);
                // A zero or negative count ends the whole read: the error message is set, the
                // connection is closed and 0 is returned.
                if( receiveData <= 0 )
                {
                    this.writeLog(FunctionNum.P1200_GET_MAINTENANCE_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot receive data from printer. TotalGet:%d", totalSize));
                    this.mLatestErrorMessage = String.format("Cannot receive data from printer.");
                    printerInfo.disconnect();
                    return 0;
                }

                try
                {
                    // Copies to totalSize + lastSize; if the caller's buffer is shorter than the
                    // data, arraycopy throws and the step fails below with 0.
                    System.arraycopy(rcveDataTmp, 0, maintenanceInformation, totalSize + lastSize, (int)receiveData);
                    totalSize += (int)receiveData;
                    // The step returns the count gathered in this step only, for example 452 for
                    // the last receive step of a 2500-byte read, not the total read so far.
                    transferRet = totalSize;
                }
                catch (Exception ex)
                {
                    this.writeLog(FunctionNum.P1200_GET_MAINTENANCE_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot receive data from printer. Expected:%d, Received:%d, TotalGet:%d, error:%s", maintenanceInfoSize, receiveData, totalSize + lastSize, ex.getMessage()));
                    this.mLatestErrorMessage = String.format("Cannot receive data from printer.");
                    printerInfo.disconnect();
                    return 0;
                }
            }
        }

        // Reached by step 1 and by receive steps that gathered their whole packet; step 0 and the
        // final step return earlier.
        this.writeLog(FunctionNum.P1200_GET_MAINTENANCE_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get maintenane info success"));
        return transferRet;
    }

    /**
     * To create HTML document of health check.
     * @param maintenanceInfo: PrinterMaintenanceInformation object
     * @return HTML text, or an empty string if maintenanceInfo is null
     */
    public String createHealthCheckHTMLDocument(PrinterMaintenanceInformation maintenanceInfo, int operatingHours)
    {
        this.writeLog(FunctionNum.P1200_CREATE_HEALTH_CHECK_HTML_DOCUMENT, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Create HTML document for Health Check"));

        // The style block is built before the null check, so with a null input it is dropped and
        // the method returns an empty string.
        String htmlText = "<html>";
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

        if( maintenanceInfo == null )
        {
            this.writeLog(FunctionNum.P1200_CREATE_HEALTH_CHECK_HTML_DOCUMENT, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Create html document failed due to PrinterMaintenanceInfo Object is null"));
            return "";
        }

        //Create HTML document for Thermal Head Condition
        HealthCheckResult thermalHead_HealthCheckResult = this.createHTMLDoc_ForThermalHeadHealthCheck(maintenanceInfo);

        //Create HTML document for Cutter Condition
        HealthCheckResult cutter_HealthCheckResult = this.createHTMLDoc_ForCutterHealthCheck(maintenanceInfo);

        //Create HTML document for Sensors Condition
        HealthCheckResult sensor_HealthCheckResult = this.createHTMLDoc_ForSensorHealthCheck(maintenanceInfo);

        //Create HTML document for Imminent Unhealthy
        HealthCheckResult imminent_HealthCheckResult = this.createHTMLDoc_ForImminentHealthCheck(maintenanceInfo, operatingHours);

        //Assemble the content
        htmlText = htmlText + "<br><span class=\"blueTitle\">Health Check</span><br>\n";
        // Rows follow a fixed order: thermal head, cutter, sensors, imminent. A check that
        // returned null adds no row, and if all four return null the table is empty.
        htmlText = htmlText + "<table style=\"width:100%\" cellspacing='0'>\n";
        if( thermalHead_HealthCheckResult != null )
        {
            htmlText = htmlText + "<tr>\n";
            htmlText = htmlText + "  <th style=\"width:30%\">Thermal Head Condition</th>\n";
            // Results GOOD to ERROR map to lime, blue, orange and red cells. Any other value leaves the
            // row with only its header cell.
            if( thermalHead_HealthCheckResult.result == HealthCheckResult.GOOD )
            {
                htmlText = htmlText + "  <td bgcolor=\"lime\">" + thermalHead_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( thermalHead_HealthCheckResult.result == HealthCheckResult.NO_AVAILABLE_DATA )
            {
                htmlText = htmlText + "  <td bgcolor=\"blue\">" + thermalHead_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( thermalHead_HealthCheckResult.result == HealthCheckResult.WARNING )
            {
                htmlText = htmlText + "  <td bgcolor=\"#FFA729\">" + thermalHead_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( thermalHead_HealthCheckResult.result == HealthCheckResult.ERROR )
            {
                htmlText = htmlText + "  <td bgcolor=\"red\">" + thermalHead_HealthCheckResult.htmlMessage + "</td>\n";
            }
            htmlText = htmlText + "</tr>\n";
        }

        if( cutter_HealthCheckResult != null )
        {
            htmlText = htmlText + "<tr>\n";
            htmlText = htmlText + "  <th style=\"width:30%\">Cutter Condition</th>\n";
            if( cutter_HealthCheckResult.result == HealthCheckResult.GOOD )
            {
                htmlText = htmlText + "  <td bgcolor=\"lime\">" + cutter_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( cutter_HealthCheckResult.result == HealthCheckResult.NO_AVAILABLE_DATA )
            {
                htmlText = htmlText + "  <td bgcolor=\"blue\">" + cutter_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( cutter_HealthCheckResult.result == HealthCheckResult.WARNING )
            {
                htmlText = htmlText + "  <td bgcolor=\"#FFA729\">" + cutter_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( cutter_HealthCheckResult.result == HealthCheckResult.ERROR )
            {
                htmlText = htmlText + "  <td bgcolor=\"red\">" + cutter_HealthCheckResult.htmlMessage + "</td>\n";
            }
            htmlText = htmlText + "</tr>\n";
        }

        if( sensor_HealthCheckResult != null )
        {
            htmlText = htmlText + "<tr>\n";
            htmlText = htmlText + "  <th style=\"width:30%\">Sensors Condition</th>\n";
            if( sensor_HealthCheckResult.result == HealthCheckResult.GOOD )
            {
                htmlText = htmlText + "  <td bgcolor=\"lime\">" + sensor_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( sensor_HealthCheckResult.result == HealthCheckResult.NO_AVAILABLE_DATA )
            {
                htmlText = htmlText + "  <td bgcolor=\"blue\">" + sensor_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( sensor_HealthCheckResult.result == HealthCheckResult.WARNING )
            {
                htmlText = htmlText + "  <td bgcolor=\"#FFA729\">" + sensor_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( sensor_HealthCheckResult.result == HealthCheckResult.ERROR )
            {
                htmlText = htmlText + "  <td bgcolor=\"red\">" + sensor_HealthCheckResult.htmlMessage + "</td>\n";
            }
            htmlText = htmlText + "</tr>\n";
        }

        if( imminent_HealthCheckResult != null )
        {
            htmlText = htmlText + "<tr>\n";
            htmlText = htmlText + "  <th style=\"width:30%\">Imminent Unhealthy</th>\n";
            if( imminent_HealthCheckResult.result == HealthCheckResult.GOOD )
            {
                htmlText = htmlText + "  <td bgcolor=\"lime\">" + imminent_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( imminent_HealthCheckResult.result == HealthCheckResult.NO_AVAILABLE_DATA )
            {
                htmlText = htmlText + "  <td bgcolor=\"blue\">" + imminent_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( imminent_HealthCheckResult.result == HealthCheckResult.WARNING )
            {
                htmlText = htmlText + "  <td bgcolor=\"#FFA729\">" + imminent_HealthCheckResult.htmlMessage + "</td>\n";
            }
            if( imminent_HealthCheckResult.result == HealthCheckResult.ERROR )
            {
                htmlText = htmlText + "  <td bgcolor=\"red\">" + imminent_HealthCheckResult.htmlMessage + "</td>\n";
            }
            htmlText = htmlText + "</tr>\n";
        }

        // The table and the document are closed whatever the checks returned.
        htmlText = htmlText + "</table>\n";
        htmlText = htmlText + "</html>";

        this.writeLog(FunctionNum.P1200_CREATE_HEALTH_CHECK_HTML_DOCUMENT, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Create html document success."));
        return htmlText;
    }


    /**
     * Estimates thermal head life from three tallies. Print lines become a receipt length, wear is
     * that length as a percentage of 200000, and remaining hours extrapolate from the hours on so
     * far. A missing key or a non-numeric value returns null, which leaves this row out of the
     * report.
     */
    public HealthCheckResult createHTMLDoc_ForThermalHeadHealthCheck(PrinterMaintenanceInformation maintenanceInfo)
    {
        this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Create thermal head health check html doc"));
        long dotFailures = 0, printLines = 0, hoursON = 0;
        // With dotFailureThreshold at 0 a single warning dot counts; receiptTallyThreshold is in
        // the same unit as receiptLengthTally below.
        long dotFailureThreshold = 0, receiptTallyThreshold = 200000;
        HealthCheckResult healthCheckResult = new HealthCheckResult();
        String tempStr = "";

        try
        {
            if( maintenanceInfo == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("maintenance info is null"));
                return null;
            }

            // Keys are looked up by their exact display name in tallyInformation; a missing key
            // returns null rather than falling back to zero.
            tempStr = maintenanceInfo.tallyInformation.get("Warning Dots");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Warning Dots key value"));
                return null;
            }
            // Long.valueOf throws NumberFormatException for text that is not a plain integer, and
            // the catch below turns that into a null result.
            dotFailures = Long.valueOf(tempStr);

            tempStr = maintenanceInfo.tallyInformation.get("Print Lines");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Print Length key value"));
                return null;
            }
            printLines = Long.valueOf(tempStr);
            //Receipt length tally from print lines
            double recLength_float = ((printLines) / 7.52) * 0.0254;
            // The cast truncates toward zero. Example: 752000 print lines / 7.52 = 100000, times
            // 0.0254 = 2540.
            long receiptLengthTally = (long)recLength_float;

            //Hours ON
            tempStr = maintenanceInfo.tallyInformation.get("Hours ON");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Hours ON key value"));
                return null;
            }
            hoursON = Long.valueOf(tempStr);

            // Example: 2540 / 200000 * 100 = 1.27 % wear, so 98.73 % healthy. Past the threshold,
            // wear exceeds 100 and the healthy percentage turns negative.
            double wearRate = (double)receiptLengthTally / receiptTallyThreshold * 100;
            double headHealthyPrecentage = 100 - wearRate;
            // An hours-on value of 0 is replaced by 1, so the extrapolation below is not forced to
            // 0 hours.
            hoursON = (hoursON == 0) ? 1 : hoursON;
            // Remaining hours = length still left times hours so far, divided by length so far; a
            // zero length divides by 1 instead. Example: (200000 - 2540) * 100 hours / 2540 =
            // 7774.02 hours. The product is computed in long before the cast to double.
            double remainingTime = (double)((receiptTallyThreshold - receiptLengthTally) * hoursON) / ((receiptLengthTally == 0) ? 1 : receiptLengthTally);
            // Under one hour, which includes any negative estimate once the length passes the
            // threshold, prints the short message instead of a figure.
            if( remainingTime < 1 )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + String.format("%.2f %% Healthy.<br>Less than an hour left before the end of the thermal head life.<br><br>", headHealthyPrecentage);
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + String.format("%.2f %% Healthy.<br>%.2f hours left before the end of the thermal head life.<br><br>", headHealthyPrecentage, remainingTime);
                healthCheckResult.result = HealthCheckResult.WARNING;
            }

            // dotFailureThreshold is 0, so any warning dot counts as a failure. The result ends as
            // GOOD only when there are no failures and wear is at most 80%. The life message above
            // has already set it to WARNING.
            if( dotFailures > dotFailureThreshold && wearRate <= 80)
            {
                // Dot failures with wear at or under 80 %; the message includes the dot count.
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Dot Failures : " + String.valueOf(dotFailures) + ".<br>While some printed texts and graphics may still appear to be legible, please note that other print data, such as barcodes, will not be readable when damaged to a certain extent.<br>It is recommended that thermal heads with unhealthy dots be replaced.<br><br>";
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else if( dotFailures <= dotFailureThreshold && wearRate > 80 )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Please prepare replacement to avoid distruption during operation.";
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else if( dotFailures > dotFailureThreshold && wearRate > 80 )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Dot Failures : " + String.valueOf(dotFailures) + ".<br>The Thermal head health is in warning state. As the thermal head also contained with unhealthy dot(s), it is recommended to prepare replacement to avoid distruption during operation.";
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else
            {
                // The life estimate text from above stays in front of this good-condition line.
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Thermal Head is in good condition.<br>";
                healthCheckResult.result = HealthCheckResult.GOOD;
            }
        }
        catch (NumberFormatException ex)
        {
            this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error : %s", ex.getMessage()));
            return null;
        }

        this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_THERMALHEAD_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Thermal head health check success."));
        return healthCheckResult;
    }

    /**
     * Combines cut wear, measured against 2000000 cuts, with the drift of the latest full cut
     * cycle time from its default value. A missing key or an unparsable number returns null.
     */
    public HealthCheckResult createHTMLDoc_ForCutterHealthCheck(PrinterMaintenanceInformation maintenanceInfo)
    {
        this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Create cutter health check html doc"));
        long cutTally = 0, hoursON = 0;
        long cutTallyThreshold = 2000000;
        HealthCheckResult healthCheckResult = new HealthCheckResult();
        String tempStr = "";

        try
        {
            if( maintenanceInfo == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("maintenance info is null"));
                return null;
            }

            tempStr = maintenanceInfo.tallyInformation.get("Knife Cut");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Print Length key value"));
                return null;
            }
            cutTally = Long.valueOf(tempStr);

            tempStr = maintenanceInfo.tallyInformation.get("Hours ON");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Hours ON key value"));
                return null;
            }
            hoursON = Long.valueOf(tempStr);

            double wearRate = (double)cutTally / cutTallyThreshold * 100;
            double cutterHealthyPercentage = 100 - wearRate;
            hoursON = (hoursON == 0) ? 1 : hoursON;
            // With no cuts yet, the remaining time is just cuts left times hours, with no
            // division. Example: 500000 cuts over 1000 hours give 25 % wear, 75 % healthy and
            // 1500000 * 1000 / 500000 = 3000 hours left.
            double remainingTime = cutTally == 0 ? (double)((cutTallyThreshold - cutTally) * hoursON) : ((double)((cutTallyThreshold - cutTally) * hoursON) / cutTally);

            tempStr = maintenanceInfo.cutCycleTime.get("Full Cut (Default)");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Full Cut (Default) key value"));
                return null;
            }
            // Cycle times are stored as text such as "180 ms". The unit is stripped and the rest
            // trimmed before parsing, so any other unit text fails with NumberFormatException.
            int defCutCycleTime = Integer.valueOf(tempStr.replace("ms", "").trim());

            tempStr = maintenanceInfo.cutCycleTime.get("Full Cut (Latest)");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Full Cut (Latest) key value"));
                return null;
            }
            int latestCutCycleTime = Integer.valueOf(tempStr.replace("ms", "").trim());

            // Percentage difference of the latest cycle time from the default, in either
            // direction. Example: a default of 200 and a latest value of 260 give 60 * 100.0 / 200
            // = 30.0. The division is done in double, so a default of 0 yields infinity or NaN
            // instead of an exception.
            double cycleTimeDifference =  (Math.abs(defCutCycleTime - latestCutCycleTime) * 100.0) / defCutCycleTime;
            // %s prints the raw double, for example "30.0 %", not a rounded figure.
            healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + String.format("Full Cut Cycle Time Difference: %s %%<br>", cycleTimeDifference);

            // As with the thermal head, under one hour covers negative estimates past the
            // threshold. This part only adds text and leaves the result to the tests below.
            if( remainingTime < 1 )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + String.format("%.2f %% Healthy.<br>Less than an hour before the end of the cutter life.<br><br>", cutterHealthyPercentage);
            }
            else
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + String.format("%.2f %% Healthy.<br>%.2f hours before the end of the cutter life.<br><br>", cutterHealthyPercentage, remainingTime);
            }
            // Limits are 80 % wear and a 100 % cycle time difference. Exceeding either limit gives
            // WARNING with a matching message, and GOOD needs both within their limits.
            if( wearRate > 80 && cycleTimeDifference <= 100 )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Please prepare replacement to avoid distruption during operation.<br>";
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else if( wearRate <= 80 && cycleTimeDifference > 100 )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Please note that the cutter may not be reliable. It is recommended that the cutter be replaced.<br>";
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else if( wearRate > 80 && cycleTimeDifference > 100 )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Both the cut cycle time and the cutter life are in warning state. Please note that the cutter may not be reliable. It is recommended that the cutter be replaced.<br>";
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Cutter is in good condition\n";
                healthCheckResult.result = HealthCheckResult.GOOD;
            }
        }
        catch (NumberFormatException ex)
        {
            this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error : %s", ex.getMessage()));
            return null;
        }

        this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_CUTTER_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cutter health check success"));
        return healthCheckResult;
    }

    /**
     * Runs three stages, each returning as soon as it finds a problem: calibration values, then
     * current readings against the calibrated thresholds, then missing current readings. A value
     * counts as uncalibrated or missing when it parses to 0.
     */
    public HealthCheckResult createHTMLDoc_ForSensorHealthCheck(PrinterMaintenanceInformation maintenanceInfo)
    {
        this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Create cutter health check html doc"));
        float calibPaperLowOnValue = 0, calibPaperLowOffValue = 0, calibPaperLowThValue = 0, calibPaperJamOnValue = 0, calibPaperJamOffValue = 0, calibPaperJamThValue = 0, calibBlackMarkOnValue = 0, calibBlackMarkOffValue = 0, calibBlackMarkThValue = 0;
        float currentPaperLowOnValue = 0, currentPaperLowOffValue = 0, currentPaperJamOnValue = 0, currentPaperJamOffValue = 0, currentBlackMarkOnValue = 0, currentBlackMarkOffValue = 0;
        HealthCheckResult healthCheckResult = new HealthCheckResult();
        String tempStr = "";

        try
        {
            if( maintenanceInfo == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("maintenance info is null"));
                return null;
            }

            tempStr = maintenanceInfo.sensorCalibrationValue.get("Paper Low Sensor (On, Off, Th)");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Paper Low Sensor (On, Off, Th) key value"));
                return null;
            }
            // Values are comma separated in the order On, Off, Th, each possibly ending in V;
            // Float.valueOf ignores surrounding spaces. A value with fewer than three parts throws
            // ArrayIndexOutOfBoundsException, which is not a NumberFormatException and so leaves
            // this method.
            String[] calibPaperLowSensorValues = tempStr.split(",");

            tempStr = maintenanceInfo.sensorCalibrationValue.get("Paper Jam Sensor (On, Off, Th)");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Paper Jam Sensor (On, Off, Th) key value"));
                return null;
            }
            String[] calibPaperJamSensorValues = tempStr.split(",");

            tempStr = maintenanceInfo.sensorCalibrationValue.get("Black Mark Sensor (On, Off, Th)");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Black Mark Sensor (On, Off, Th) key value"));
                return null;
            }
            String[] calibBlackMarkSensorValues = tempStr.split(",");

            //region Valid checking for sensor calibration values
            calibPaperLowOnValue = Float.valueOf(calibPaperLowSensorValues[0].replace("V", ""));
            // Only the V suffix is removed; any other unit text makes Float.valueOf throw
            // NumberFormatException, and the method returns null.
            calibPaperLowOffValue = Float.valueOf(calibPaperLowSensorValues[1].replace("V", ""));
            calibPaperLowThValue = Float.valueOf(calibPaperLowSensorValues[2].replace("V", ""));
            calibPaperJamOnValue = Float.valueOf(calibPaperJamSensorValues[0].replace("V", ""));
            calibPaperJamOffValue = Float.valueOf(calibPaperJamSensorValues[1].replace("V", ""));
            calibPaperJamThValue = Float.valueOf(calibPaperJamSensorValues[2].replace("V", ""));
            calibBlackMarkOnValue = Float.valueOf(calibBlackMarkSensorValues[0].replace("V", ""));
            calibBlackMarkOffValue = Float.valueOf(calibBlackMarkSensorValues[1].replace("V", ""));
            calibBlackMarkThValue = Float.valueOf(calibBlackMarkSensorValues[2].replace("V", ""));

            // A sensor is uncalibrated when its On or Off calibration value is 0. When all three
            // are uncalibrated, one ERROR message replaces the three separate lines.
            if( (calibPaperLowOnValue == 0 || calibPaperLowOffValue == 0) && (calibPaperJamOnValue == 0 || calibPaperJamOffValue == 0) && (calibBlackMarkOnValue == 0 || calibBlackMarkOffValue == 0) )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "All sensors are not calibrated. Please perform sensor calibration.";
                healthCheckResult.result = HealthCheckResult.ERROR;
                return healthCheckResult;
            }
            else
            {
                // Otherwise each uncalibrated sensor adds its own line; the paper low and paper
                // jam sensors set ERROR.
                if( (calibPaperLowOnValue == 0 || calibPaperLowOffValue == 0))
                {
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Paper low sensor is not calibrated. Please perform sensor calibration.<br>";
                    healthCheckResult.result = HealthCheckResult.ERROR;
                }
                if( (calibPaperJamOnValue == 0 || calibPaperJamOffValue == 0))
                {
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Jam sensor is not calibrated. Please perform sensor calibration.<br>";
                    healthCheckResult.result = HealthCheckResult.ERROR;
                }
                if( (calibBlackMarkOnValue == 0 || calibBlackMarkOffValue == 0))
                {
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Black Mark sensor is not calibrated. Please perform sensor calibration. (For BM Model Only)<br>";
                    // An uncalibrated black mark sensor only raises the result to WARNING. An ERROR
                    // already set by another sensor is kept.
                    healthCheckResult.result = (healthCheckResult.result <= HealthCheckResult.WARNING) ? HealthCheckResult.WARNING : healthCheckResult.result;
                }
            }
            // Any calibration problem ends the check here, so current values are not read or
            // reported until calibration is done.
            if( healthCheckResult.result != HealthCheckResult.GOOD )
            {
                return healthCheckResult;
            }
            //endregion

            //region Current Sensor Value for Paper Low, Paper Jam & Black Mark Sensor
            tempStr = maintenanceInfo.currentSensorValue.get("Paper Low Sensor (On, Off, Current)");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Paper Low Sensor (On, Off, Current) key value"));
                return null;
            }
            // Current readings use the same comma layout, but only the On and Off parts are
            // parsed; the third part is not used.
            String[] currentPaperLowSensorValues = tempStr.split(",");

            tempStr = maintenanceInfo.currentSensorValue.get("Paper Jam Sensor (On, Off, Current)");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Paper Jam Sensor (On, Off, Current) key value"));
                return null;
            }
            String[] currentPaperJamSensorValues = tempStr.split(",");

            tempStr = maintenanceInfo.currentSensorValue.get("Black Mark Sensor (On, Off, Current)");
            if( tempStr == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("cannot receive Black Mark Sensor (On, Off, Current) key value"));
                return null;
            }
            String[] currentBlackMarkSensorValues = tempStr.split(",");

            //region Valid checking for sensor current values
            currentPaperLowOnValue = Float.valueOf(currentPaperLowSensorValues[0].replace("V", ""));
            currentPaperLowOffValue = Float.valueOf(currentPaperLowSensorValues[1].replace("V", ""));
            currentPaperJamOnValue = Float.valueOf(currentPaperJamSensorValues[0].replace("V", ""));
            currentPaperJamOffValue = Float.valueOf(currentPaperJamSensorValues[1].replace("V", ""));
            currentBlackMarkOnValue = Float.valueOf(currentBlackMarkSensorValues[0].replace("V", ""));
            currentBlackMarkOffValue = Float.valueOf(currentBlackMarkSensorValues[1].replace("V", ""));
            //endregion

            if ((currentPaperLowOnValue != 0 && currentPaperLowOnValue < (calibPaperLowThValue + 0.4)) && (currentPaperLowOffValue != 0 && currentPaperLowOffValue > (calibPaperLowThValue - 0.4)))
            {
                //Display warning message
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Paper Low Sensor (On, Off) is in warning state.<br>";
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else
            {
                // A reading warns when it lies too close to the calibrated threshold: On below Th
                // + 0.4, or Off above Th - 0.4. Example with Th 1.5: On 1.8 is under 1.9 and Off
                // 1.2 is over 1.1, so both warn and the combined On, Off line is shown instead of
                // two single lines. A reading of 0 never warns; it is handled as missing data
                // below.
                if (currentPaperLowOnValue != 0 && currentPaperLowOnValue < (calibPaperLowThValue + 0.4))
                {
                    //Display warning message
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Paper Low Sensor (On) is in warning state.<br>";
                    healthCheckResult.result = HealthCheckResult.WARNING;
                }
                else if (currentPaperLowOffValue != 0 && currentPaperLowOffValue > (calibPaperLowThValue - 0.4))
                {
                    //Display warning message
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Paper Low Sensor (Off) is in warning state.<br>";
                    healthCheckResult.result = HealthCheckResult.WARNING;
                }
            }
            // The paper jam sensor uses the same test against its own calibrated threshold.
            if ((currentPaperJamOnValue != 0 && currentPaperJamOnValue < (calibPaperJamThValue + 0.4)) && (currentPaperJamOffValue != 0 && currentPaperJamOffValue > (calibPaperJamThValue - 0.4)))
            {
                //Display warning message
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Paper Jam Sensor (On, Off) is in warning state.<br>";
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else
            {
                if (currentPaperJamOnValue != 0 && currentPaperJamOnValue < (calibPaperJamThValue + 0.4))
                {
                    //Display warning message
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Paper Jam Sensor (On) is in warning state.<br>";
                    healthCheckResult.result = HealthCheckResult.WARNING;
                }
                else if (currentPaperJamOffValue != 0 && currentPaperJamOffValue > (calibPaperJamThValue - 0.4))
                {
                    //Display warning message
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Paper Jam Sensor (Off) is in warning state.<br>";
                    healthCheckResult.result = HealthCheckResult.WARNING;
                }
            }
            // The black mark sensor uses the same test and also gives WARNING.
            if ((currentBlackMarkOnValue != 0 && currentBlackMarkOnValue < (calibBlackMarkThValue + 0.4)) && (currentBlackMarkOffValue != 0 && currentBlackMarkOffValue > (calibBlackMarkThValue - 0.4)))
            {
                //Display warning message
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Black Mark Sensor (On, Off) is in warning state. (For BM Model Only)<br>";
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else
            {
                if (currentBlackMarkOnValue != 0 && currentBlackMarkOnValue < (calibBlackMarkThValue + 0.4))
                {
                    //Display warning message
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Black Mark Sensor (On) is in warning state. (For BM Model Only)<br>";
                    healthCheckResult.result = HealthCheckResult.WARNING;
                }
                else if (currentBlackMarkOffValue != 0 && currentBlackMarkOffValue > (calibBlackMarkThValue - 0.4))
                {
                    //Display warning message
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Black Mark Sensor (Off) is in warning state. (For BM Model Only)<br>";
                    healthCheckResult.result = HealthCheckResult.WARNING;
                }
            }
            // Any warning returns here, before missing readings are checked, so a sensor without
            // data is not reported while another sensor warns.
            if( healthCheckResult.result != HealthCheckResult.GOOD )
            {
                return healthCheckResult;
            }
            //endregion

            if( (currentPaperLowOnValue == 0 || currentPaperLowOffValue == 0) && (currentPaperJamOnValue == 0 || currentPaperJamOffValue == 0) && (currentBlackMarkOnValue == 0 || currentBlackMarkOffValue == 0) )
            {
                // All three sensors lack a reading, so one message is shown and the result is
                // NO_AVAILABLE_DATA.
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "No available data for all sensors";
                healthCheckResult.result = HealthCheckResult.NO_AVAILABLE_DATA;
                return healthCheckResult;
            }
            else
            {
                // Otherwise each sensor missing its On or Off reading adds a line and sets
                // NO_AVAILABLE_DATA.
                if( (currentPaperLowOnValue == 0 || currentPaperLowOffValue == 0))
                {
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Data is not available for: Paper Low Sensor.<br>";
                    healthCheckResult.result = HealthCheckResult.NO_AVAILABLE_DATA;
                }
                if( (currentPaperJamOnValue == 0 || currentPaperJamOffValue == 0))
                {
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Data is not available for: Paper Jam Sensor.<br>";
                    healthCheckResult.result = HealthCheckResult.NO_AVAILABLE_DATA;
                }
                if( (currentBlackMarkOnValue == 0 || currentBlackMarkOffValue == 0))
                {
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "Data is not available for: Black Mark Sensor. (For BM Model Only)<br>";
                    healthCheckResult.result = HealthCheckResult.NO_AVAILABLE_DATA;
                }
            }
            if( healthCheckResult.result != HealthCheckResult.GOOD )
            {
                return healthCheckResult;
            }

            // Reached only while the result is still GOOD, because each stage returns as soon as
            // the result differs from GOOD.
            healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "All sensors are in good condition";
        }
        catch (NumberFormatException ex)
        {
            this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error : %s", ex.getMessage()));
            return null;
        }

        this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_SENSOR_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Sensor health check success."));
        return healthCheckResult;
    }

    /**
     * Counts error codes from the error logs by category (Jam/Cutter, PCB, Thermal Head, as named
     * in the XML resource) and flags a category with more than 10 counted errors. The window check
     * uses 7 times operatingHour as the hours-on span allowed between the first and the latest
     * counted error of a category.
     */
    public HealthCheckResult createHTMLDoc_ForImminentHealthCheck(PrinterMaintenanceInformation maintenanceInfo, int operatingHour)
    {
        this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_IMMINENT_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Create Imminent health check html doc"));
        // errorThreshold is compared with >, so 11 counted errors are needed to flag a category.
        // The window checks below use the literal values 10 and 11 instead of this variable.
        int jamErrorCounter = 0, thermalErrorCounter = 0, pcbErrorCounter = 0, errorThreshold = 10;
        List<String> jamErrors = new ArrayList<>();
        List<String> thermalErrors = new ArrayList<>();
        List<String> pcbErrors = new ArrayList<>();
        long initJamHoursOn = 0, lastJamHoursOn = 0, initPcbHoursOn = 0, lastPcbHoursOn = 0, initThermalHoursOn = 0, lastThermalHoursOn = 0;
        HealthCheckResult healthCheckResult = new HealthCheckResult();
        String tempStr = "";

        try
        {
            if( maintenanceInfo == null )
            {
                this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_IMMINENT_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("maintenance info is null"));
                return null;
            }

            // A log entry may hold several codes separated by newlines; each code is counted on
            // its own with the entry's hours-on value.
            for( MaintenanceErrorLog errorLog : maintenanceInfo.errorLogs )
            {
                String[] errorCodeList = errorLog.errorCode.split("\n");
                for(String errorCode : errorCodeList)
                {
                    // getErrorCategory parses the XML resource on every call, once per code. An
                    // empty string (not found) or null (XML problem) matches no category, and the
                    // code is skipped.
                    String category = this.getErrorCategory(errorCode);
                    if( category != null )
                    {
                        if( category.equals("Jam/Cutter") )
                        {
                            // The first counted code of the category fixes initJamHoursOn; later
                            // codes only move lastJamHoursOn.
                            if( jamErrorCounter == 0 )
                            {
                                initJamHoursOn = errorLog.hoursON;
                            }
                            lastJamHoursOn = errorLog.hoursON;
                            jamErrorCounter++;
                            jamErrors.add(errorCode);
                            // Window check: the span is init minus last, so it grows when later
                            // entries carry smaller hour values. Once more than 10 are counted and
                            // the span exceeds 7 * operatingHour, a 12th or later code is undone
                            // in both count and list, while the 11th resets the count to 0 and
                            // keeps its list entries. Example with operatingHour 8: the span limit
                            // is 56, and after a reset the next code restarts the window from its
                            // own hours.
                            if( jamErrorCounter > 10 && ((initJamHoursOn - lastJamHoursOn) > 7 * operatingHour) )
                            {
                                if( jamErrorCounter > 11 )
                                {
                                    --jamErrorCounter;
                                    jamErrors.remove(jamErrors.size() - 1);
                                }
                                else
                                {
                                    jamErrorCounter = 0;
                                }
                            }
                        }
                        else if( category.equals("PCB") )
                        {
                            // PCB codes follow the same counting and window rules as jam codes.
                            if( pcbErrorCounter == 0 )
                            {
                                initPcbHoursOn = errorLog.hoursON;
                            }
                            lastPcbHoursOn = errorLog.hoursON;
                            pcbErrorCounter++;
                            pcbErrors.add(errorCode);
                            if( pcbErrorCounter > 10 && ((initPcbHoursOn - lastPcbHoursOn) > 7 * operatingHour) )
                            {
                                if( pcbErrorCounter > 11 )
                                {
                                    --pcbErrorCounter;
                                    pcbErrors.remove(pcbErrors.size() - 1);
                                }
                                else
                                {
                                    pcbErrorCounter = 0;
                                }
                            }
                        }
                        else if( category.equals("Thermal Head") )
                        {
                            // Thermal head codes follow the same rules again, with their own
                            // counter and window.
                            if( thermalErrorCounter == 0 )
                            {
                                initThermalHoursOn = errorLog.hoursON;
                            }
                            lastThermalHoursOn = errorLog.hoursON;
                            thermalErrorCounter++;
                            thermalErrors.add(errorCode);
                            if( thermalErrorCounter > 10 && ((initThermalHoursOn - lastThermalHoursOn) > 7 * operatingHour) )
                            {
                                if( thermalErrorCounter > 11 )
                                {
                                    --thermalErrorCounter;
                                    thermalErrors.remove(thermalErrors.size() - 1);
                                }
                                else
                                {
                                    thermalErrorCounter = 0;
                                }
                            }
                        }
                    }
                }
            }

            // Counts each distinct code in first-seen order; LinkedHashMap keeps that order for
            // the list text.
            Map<String, Integer> pcbErrorDict = new LinkedHashMap<>();
            for(String error : pcbErrors)
            {
                if( !pcbErrorDict.containsKey(error) )
                {
                    pcbErrorDict.put(error, 1);
                }
                else
                {
                    pcbErrorDict.put(error, pcbErrorDict.get(error)+1);
                }
            }
            String pcbErrorList = "";
            for (Map.Entry<String, Integer> error : pcbErrorDict.entrySet())
            {
                // Each list line is a tab, a dash, the count, two spaces and the code, ending in
                // <br>.
                pcbErrorList = pcbErrorList + "\t- " + error.getValue() + "  " + error.getKey() + "<br>";
            }
            // PCB and thermal errors over the threshold of 10 are appended here and again below,
            // so their lists appear twice in the message. Jam errors appear only below and give
            // WARNING, while PCB and thermal give ERROR.
            if( pcbErrorCounter > errorThreshold )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "The occurrence rate of the following error(s) in the last 7 working days is above the threshold. Please have the related part(s) checked.<br>" + pcbErrorList;
                healthCheckResult.result = HealthCheckResult.ERROR;
            }

            Map<String, Integer> jamErrorDict = new LinkedHashMap<>();
            for(String error : jamErrors)
            {
                if( !jamErrorDict.containsKey(error) )
                {
                    jamErrorDict.put(error, 1);
                }
                else
                {
                    jamErrorDict.put(error, jamErrorDict.get(error)+1);
                }
            }
            String jamErrorList = "";
            for (Map.Entry<String, Integer> error : jamErrorDict.entrySet())
            {
                jamErrorList = jamErrorList + "\t- " + error.getValue() + "  " + error.getKey() + "<br>";
            }

            Map<String, Integer> thermalErrorDict = new LinkedHashMap<>();
            for(String error : thermalErrors)
            {
                if( !thermalErrorDict.containsKey(error) )
                {
                    thermalErrorDict.put(error, 1);
                }
                else
                {
                    thermalErrorDict.put(error, thermalErrorDict.get(error)+1);
                }
            }
            String thermalErrorList = "";
            for (Map.Entry<String, Integer> error : thermalErrorDict.entrySet())
            {
                thermalErrorList = thermalErrorList + "\t- " + error.getValue() + "  " + error.getKey() + "<br>";
            }
            if( thermalErrorCounter > errorThreshold )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "The occurrence rate of the following error(s) in the last 7 working days is above the threshold. Please have the related part(s) checked.<br>" + thermalErrorList;
                healthCheckResult.result = HealthCheckResult.ERROR;
            }

            // message gathers the lists of categories that stayed at or under the threshold, for
            // the notice at the end.
            String message = "";
            if( jamErrorCounter > errorThreshold )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "The occurrence rate of the following error(s) in the last 7 working days is above the threshold. Please have the related part(s) checked.<br><br>" + jamErrorList;
                // Jam sets WARNING here, which can overwrite an ERROR set above. The PCB and
                // thermal tests repeated below set ERROR again, so ERROR wins whenever either of
                // them is over the threshold.
                healthCheckResult.result = HealthCheckResult.WARNING;
            }
            else
            {
                // A list under the threshold may be empty; an empty list adds nothing to message.
                message = message + jamErrorList;
            }
            if( pcbErrorCounter > errorThreshold )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "The occurrence rate of the following error(s) in the last 7 working days is above the threshold. Please have the related part(s) checked.<br><br>" + pcbErrorList;
                healthCheckResult.result = HealthCheckResult.ERROR;
            }
            else
            {
                message = message + pcbErrorList;
            }
            if( thermalErrorCounter > errorThreshold )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "The occurrence rate of the following error(s) in the last 7 working days is above the threshold. Please have the related part(s) checked.<br><br>" + thermalErrorList;
                healthCheckResult.result = HealthCheckResult.ERROR;
            }
            else
            {
                message = message + thermalErrorList;
            }

            // A result of GOOD means no category passed the threshold. Error lists under the
            // threshold are still shown as a notice.
            if( healthCheckResult.result == HealthCheckResult.GOOD )
            {
                healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "No Abnormalities.<br>";
                // The notice is skipped when every category list is empty.
                if( message.length() > 0 )
                {
                    healthCheckResult.htmlMessage = healthCheckResult.htmlMessage + "However, please be aware that the following error occurred in the last 7 days:<br>" + message;
                }
            }
        }
        catch (NumberFormatException ex)
        {
            this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_IMMINENT_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error : %s", ex.getMessage()));
            return null;
        }

        this.writeLog(FunctionNum.P1200_CREATE_HTML_DOC_FOR_IMMINENT_HEALTHCHECK, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cutter health check success"));
        return healthCheckResult;
    }

    /** Helpers for special printer configuration item conversion. */
    public String getPrinterConfigurationValueBySpecialConversion(String configItemName, byte[] dataArray)
    {
        // Turns the first byte of a configuration item into display text for six item names,
        // matched ignoring case; any other name gives an empty string. For these names dataArray
        // needs at least one byte, and a zero byte shows the item's special word instead of a
        // number.
        String value = "";
        if( configItemName.equalsIgnoreCase("Compatible Top Margin Time Out"))
        {
            if( dataArray[0] == 0 )
            {
                value = "Disable";
            }
            else
            {
                // Each byte step is 100 ms. A byte holding 150 is stored as -106, and masking
                // restores 150, giving 15000 ms. Examples: 5 gives "500 ms", 20 gives 2000 ms
                // shown as "2 sec", and 15 gives 1.5 s shown as "1.50 sec".
                int timeOut_ms = (dataArray[0] & 0xFF) * 100;    //also get rid of sign
                if( timeOut_ms < 1000 )
                {
                    value = String.valueOf(timeOut_ms) + " ms";
                }
                else
                {
                    float timeOut_sec = timeOut_ms / 1000.0f;
                    // Whole seconds print without decimals; other values print with two decimals,
                    // using the default locale's decimal mark.
                    if( timeOut_sec % 1 == 0 )
                    {
                        value = String.format("%d sec", (int)timeOut_sec);
                    }
                    else
                    {
                        value = String.format("%.2f sec", timeOut_sec);
                    }
                }
            }
        }
        else if( configItemName.equalsIgnoreCase("Power ON (Sleep) To Cash Drawer Open Delay"))
        {
            if( dataArray[0] == 0 )
            {
                value = "No Delay";
            }
            else
            {
                // Same 100 ms steps and formatting as the top margin timeout above.
                int timeOut_ms = (dataArray[0] & 0xFF) * 100;    //also get rid of sign
                if( timeOut_ms < 1000 )
                {
                    value = String.valueOf(timeOut_ms) + " ms";
                }
                else
                {
                    float timeOut_sec = timeOut_ms / 1000.0f;
                    if( timeOut_sec % 1 == 0 )
                    {
                        value = String.format("%d sec", (int)timeOut_sec);
                    }
                    else
                    {
                        value = String.format("%.2f sec", timeOut_sec);
                    }
                }
            }
        }
        else if( configItemName.equalsIgnoreCase("Sleep Mode Waiting Time"))
        {
            if( dataArray[0] == 0 )
            {
                value = "Endless";
            }
            else
            {
                // Steps of 10 seconds: a byte of 6 shows "60 sec" and 255 shows "2550 sec".
                int time_s = (dataArray[0] & 0xFF) * 10;    //also get rid of sign
                value = String.format("%d sec", time_s);
            }
        }
        else if( configItemName.equalsIgnoreCase("Receipt Shooting Time"))
        {
            if( dataArray[0] == 0 )
            {
                value = "Endless";
            }
            else
            {
                // Steps of 250 ms, shown in msec without conversion to seconds: 4 shows "1000
                // msec".
                int time_s = (dataArray[0] & 0xFF) * 250;    //also get rid of sign
                value = String.format("%d msec", time_s);
            }
        }
        else if( configItemName.equalsIgnoreCase("Link Down Timeout") || configItemName.equalsIgnoreCase("TCP Idle Timeout"))
        {
            if( dataArray[0] == 0 )
            {
                value = "No Timeout";
            }
            else
            {
                // One step per second, shown unconverted: 90 shows "90 sec".
                value = String.format("%d sec", (dataArray[0] & 0xFF));    //also get rid of sign
            }
        }

        return value;
    }

    /**
     * Text of the last failure from getSerialandModelNumber or getMaintenanceData; it is empty
     * when the latest call succeeded or failed on a path that sets no message.
     */
    public String getLatestErrorMessage() { return mLatestErrorMessage; }
    //endregion

    //region Private Functions
    /**
     * To get error catagory of the given error code to detect Jam/PCB/Thermal Head error codes
     * @param errorInformation: String
     * @return: error category, an empty string if not found, null on XML error
     */
    private String getErrorCategory(String errorInformation)
    {
        // Maps an error code text to the category attribute of the matching Bit element in the XML
        // resource. It returns the category on the first match, an empty string when the input is
        // empty or nothing matches, and null when the file cannot be parsed or lacks the
        // ErrorCodeInformation group.
        this.writeLog(FunctionNum.P1200_GET_ERROR_CATEGORY, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get error category of : %s", errorInformation));
        if( errorInformation == null || errorInformation.length() == 0 )
        {
            // Empty or null input returns before any XML is read.
            return "";
        }

        //Read xml file
        String xmlPath = getXMLPath();
        try
        {
            //Load the xml file
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The file is loaded and parsed again on every call. A missing resource throws
            // IllegalArgumentException from getFileFromResources, which is not in this method's
            // catch list.
            Document dom = db.parse(this.getFileFromResources(xmlPath));
            // normalize merges adjacent text nodes; the lookups below use only element names and
            // attributes.
            dom.getDocumentElement().normalize();

            //Read Group Name "Error Code Information" within topic "QRCode2"
            Element rootElement = dom.getDocumentElement();
            NodeList qrNodes = rootElement.getElementsByTagName("QRCode2");
            this.writeLog(FunctionNum.P1200_GET_ERROR_CATEGORY, 4, IJLog.LOG_HINT.MSG_INFO, String.format("QR Nodes length :%d", qrNodes.getLength()));
            // Only the first QRCode2 element is searched, and the code requires one to exist: with
            // none, item(0) is null.
            Element qrElement = (Element) qrNodes.item(0);
            NodeList groupNodes = qrElement.getElementsByTagName("Group");
            this.writeLog(FunctionNum.P1200_GET_ERROR_CATEGORY, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Group Nodes length :%d", groupNodes.getLength()));
            Element groupElement = null;
            for(int index = 0; index < groupNodes.getLength(); index++)
            {
                Element tempElement = (Element) groupNodes.item(index);
                // Groups are matched on the name attribute ErrorCodeInformation, written without
                // spaces; the first such group is used.
                if( tempElement.getAttribute("name").equals("ErrorCodeInformation") )
                {
                    groupElement = tempElement;
                    break;
                }
            }
            if( groupElement == null )
            {
                this.writeLog(FunctionNum.P1200_GET_ERROR_CATEGORY, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot find section (ErrorCodeInformation) name."));
                // Returning null here, unlike the empty string for an unknown code, signals that
                // the file lacks the group.
                return null;
            }

            //Read all items
            NodeList itemNodes = groupElement.getElementsByTagName("Item");
            // Walks Item, then Byte, then Bit elements. getElementsByTagName also returns nested
            // descendants, so deeper elements with those names are searched too.
            for(int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++)
            {
                Element itemElement = (Element)itemNodes.item(itemIndex);
                NodeList byteNodes = itemElement.getElementsByTagName("Byte");
                for (int byteIndex = 0; byteIndex < byteNodes.getLength(); byteIndex++)
                {
                    Element byteElement = (Element)byteNodes.item(byteIndex);
                    NodeList bitNodes = byteElement.getElementsByTagName("Bit");
                    for (int bitIndex = 0; bitIndex < bitNodes.getLength(); bitIndex++)
                    {
                        Element bitElement = (Element)bitNodes.item(bitIndex);
                        // getAttribute returns an empty string for a missing attribute, and trim
                        // removes spaces around the values in the file.
                        String off_value = bitElement.getAttribute("off").trim();
                        String on_value = bitElement.getAttribute("on").trim();

                        // The input is compared untrimmed, so a code with surrounding spaces or a
                        // trailing carriage return left by the newline split does not match.
                        // Either the off text or the on text may match.
                        if( errorInformation.equals(off_value) || errorInformation.equals(on_value) )
                        {
                            this.writeLog(FunctionNum.P1200_GET_ERROR_CATEGORY, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Error category : %s", bitElement.getAttribute("category").trim()));
                            // A matching Bit without a category attribute returns an empty string,
                            // the same as not found.
                            return bitElement.getAttribute("category").trim();
                        }
                    }
                }
            }
        }
        catch (IOException | ParserConfigurationException | SAXException ex)
        {
            this.writeLog(FunctionNum.P1200_GET_ERROR_CATEGORY, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal XML parsing error. Error:%s", ex.getMessage()));
            // Parse and read errors return null, which createHTMLDoc_ForImminentHealthCheck treats
            // like an unknown code.
            return null;
        }

        this.writeLog(FunctionNum.P1200_GET_ERROR_CATEGORY, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Error category : not found"));
        return "";
    }

    /** Helper for reading file from resources. */
    private InputStream getFileFromResources(String fileName)
    {
        // Uses the class loader of this class, so the name is resolved from the class path root.
        ClassLoader classLoader = this.getClass().getClassLoader();

        InputStream resource = classLoader.getResourceAsStream(fileName);
        if( resource == null )
        {
            // Unchecked exception, so callers that catch only the checked XML exceptions pass it
            // on.
            throw new IllegalArgumentException("file is not found!");
        }
        else
        {
            return resource;
        }
    }

    /** Helper for writing logs. Type: 1 error, 2 warning, 4 info, 8 trace. */
    private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String message)
    {
        // With no logger nothing is written, although the caller has already built the message
        // string.
        if( this.mTecLog != null )
        {
            // Any type outside the four listed logs as info; the warning and error calls do not
            // take the hint.
            switch (type)
            {
                case 4:
                    this.mTecLog.logInfo(hint, funcNum.getValue(), message);
                    break;
                case 2:
                    this.mTecLog.logWarn(funcNum.getValue(), message);
                    break;
                case 1:
                    this.mTecLog.logError(funcNum.getValue(), message);
                    break;
                case 8:
                    this.mTecLog.logTrace(hint, funcNum.getValue(), message);
                    break;
                default:
                    this.mTecLog.logInfo(hint, funcNum.getValue(), message);
                    break;
            }
        }
    }
    //endregion
}
