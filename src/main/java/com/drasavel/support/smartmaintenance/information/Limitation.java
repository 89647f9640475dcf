/*
 * Decodes maintenance data read from two printer types, DN_PN1200 and DN_PN1300, using a per-type
 * XML layout resource and a per-type helper object (mLimitation_DNP1200 or mLimitation_DNP1300)
 * for the model-specific parts. The usual path runs as follows: getMaintenanceDataSize gives the
 * QR1 and QR2 byte counts, separateQRData splits the raw block, and the two listAll...GroupMember
 * methods slice bytes out by each layout Item's index and size. convertMaintenanceInformation and
 * convertErrorLogInformation then turn each slice into text through
 * startMaintenanceDataConversion. The result can be rendered as HTML or written to an XML file,
 * and createPrinterMaintenanceInformationFromFile runs the whole chain again from such a file.
 * Methods that read the layout parse the resource afresh on each call, and several methods record
 * failures in the shared mLatestErrorMessage.
 */
package com.drasavel.support.smartmaintenance.information;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.smartmaintenance.information.printer.DNP1200Limitation;
import com.drasavel.support.smartmaintenance.information.printer.DNP1300Limitation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class Limitation
{
    /**
     * Value of the Application element's name attribute for applicationID 0; exportXmlFile writes
     * it and createPrinterMaintenanceInformationFromFile matches it, ignoring case.
     */
    private static final String PRINTER_INFORMATION_NAME = "PrinterInformation";
    /**
     * Value of the Application name attribute for applicationID 1 on import; exportXmlFile writes
     * it for any applicationID other than 0.
     */
    private static final String HEALTH_CHECK_NAME = "HealthAnalysis";
    /**
     * Logger shared with both per-type helpers; writeLog does nothing while it is null, so a null
     * logger disables logging without any other checks.
     */
    private TECJLog mTecLog;

    /**
     * Helper for DN_PN1200 that supplies the layout path, the supported group names, the
     * communication steps, the special configuration conversions and the health-check report.
     */
    private final DNP1200Limitation mLimitation_DNP1200;
    /**
     * Helper for DN_PN1300 with the same role as the DN_PN1200 helper; each public method picks
     * one of the two helpers by comparing the printer type.
     */
    private final DNP1300Limitation mLimitation_DNP1300;

    /**
     * Last failure text set by getSerialandModelNumber,
     * createPrinterMaintenanceInformationFromFile and exportXmlFile. Only getSerialandModelNumber
     * and exportXmlFile clear it first, so after an import it can still hold text from an earlier
     * call.
     */
    private String mLatestErrorMessage;
   

    /**
     * Master list of QR1 groups. listAllPrinterInformationGroupMember returns one list slot per
     * entry in this order, so a caller can rely on the slot position of a group regardless of
     * printer type.
     */
    private static final String[] SUPPORTED_QR1_GROUP_NAMES = { QR1GroupName.PRINTER_INFORMATION.getValue(), QR1GroupName.FIRMWARE_REVISION.getValue(), QR1GroupName.PRINTER_CONFIGURATION.getValue(), QR1GroupName.TALLY_INFORMATION.getValue(), QR1GroupName.CURRENT_SENSOR_VALUE.getValue(), QR1GroupName.SENSOR_CALIBRATION_VALUE.getValue(), QR1GroupName.CUT_CYCLE_TIME.getValue(), QR1GroupName.OTHER_SENSOR_STATUS.getValue() };
    /**
     * Master list of QR2 groups, used in the same way by listAllErrorLogGroupMember for each
     * error-log entry.
     */
    private static final String[] SUPPORTED_QR2_GROUP_NAMES = { QR2GroupName.ERROR_ID_NUMBER.getValue(), QR2GroupName.ERROR_CODE_INFORMATION.getValue(), QR2GroupName.PRINTER_STATUS.getValue(), QR2GroupName.HOURS_ON_TALLY.getValue() };

    private static final int MODEL_NUMBER_IN_IMPORT_DATA_INDEX = 16;
    /**
     * getPrinterModelFromImportData copies MODEL_NUMBER_SIZE bytes starting at this offset. With
     * offset 4 and size 30 the input must hold at least 34 bytes, or System.arraycopy throws.
     */
    private static final int MODEL_NUMBER_INDEX = 4;
    /**
     * Thirty raw bytes hold hex digit pairs, so after decoding with dataType 0 the model text is
     * 15 characters long.
     */
    private static final int MODEL_NUMBER_SIZE = 30;

    // <editor-fold defaultstate="collapsed" desc="Constructor">
    /**
     * Constructor for the object with IJLog enabled.
     *
     * @param tecLog instance of TECJlog object.
     */
    public Limitation(TECJLog tecLog)
    {
        // The same logger is handed to both helpers below, so their log lines go to the same sink
        // as this class's lines.
        mTecLog = tecLog;
        mLimitation_DNP1200 = new DNP1200Limitation(mTecLog);
        mLimitation_DNP1300 = new DNP1300Limitation(mTecLog);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public Method">
    public String getIconName(PrinterType printerType)
    {
        // printerType.getValue() runs before the try block, so a null printerType throws
        // NullPointerException instead of returning an empty name.
        writeLog(FunctionNum.GET_ICON_NAME, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get icon name. type:%s", printerType.getValue()));

        // Stays empty when the layout cannot be read, and the empty string is what the caller
        // receives in that case.
        String iconName = "";
        String xmlPath = getXMLPath(printerType);

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The layout resource is found on the class path through getFileFromResources, using
            // the path the per-type helper reports.
            Document dom = db.parse(getFileFromResources(xmlPath));
            dom.getDocumentElement().normalize();

            Element rootElement = dom.getDocumentElement();
            // The root element's icon attribute is prefixed with the picture folder; for example
            // icon="a.png" gives "/Pictures/a.png". DOM getAttribute returns "" for a missing
            // attribute, so a layout without icon yields just "/Pictures/".
            iconName = "/Pictures/" + rootElement.getAttribute("icon");
        }
        catch (IOException | ParserConfigurationException | SAXException | IllegalArgumentException ex)
        {
            // Failures are logged only as warnings, and the method still returns normally with an
            // empty name and an end-of-call trace.
            writeLog(FunctionNum.GET_ICON_NAME, 2, IJLog.LOG_HINT.MSG_WARN, String.format("Internal warning: %s", ex.getMessage()));
        }

        writeLog(FunctionNum.GET_ICON_NAME, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Succes. iconname : %s", iconName));
        return iconName;
    }

    /**
     * Method that return maintenance data sizes based on input type.
     *
     * @param printerType type of printer.
     * @return the size of qr1 and qr2 maintenance data based on printer type.
     * <i>null</i> is returned if internal error occurred.
     */
    public MaintenanceData getMaintenanceDataSize(PrinterType printerType)
    {
        // Like getIconName, this dereferences printerType for the log message before any other
        // check.
        writeLog(FunctionNum.GET_MAINTENANCE_DATA_SIZE, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get maintenance data size. type:%s", printerType.getValue()));

        // A fresh holder is filled from the layout. Callers use qr1Size and qr2Size to size the
        // arrays that separateQRData fills, and errorLogSize to cut QR2 into entries.
        MaintenanceData maintenanceData = new MaintenanceData();
        String xmlPath = getXMLPath(printerType);

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(getFileFromResources(xmlPath));
            dom.getDocumentElement().normalize();

            Element rootElement = dom.getDocumentElement();
            // Only the first QRCode1 element found anywhere under the root is read; its size
            // attribute is the QR1 byte count.
            Element qr1Element = (Element) rootElement.getElementsByTagName("QRCode1").item(0);
            maintenanceData.qr1Size = Integer.valueOf(qr1Element.getAttribute("size"));

            // QRCode2 carries two numbers: the total QR2 byte count and the length of one
            // error-log entry that getListOfErrorLogData uses.
            Element qr2Element = (Element) rootElement.getElementsByTagName("QRCode2").item(0);
            maintenanceData.qr2Size = Integer.valueOf(qr2Element.getAttribute("size"));
            maintenanceData.errorLogSize = Integer.valueOf(qr2Element.getAttribute("errorlogsize"));
        }
        catch (IOException | ParserConfigurationException | SAXException ex)
        {
            writeLog(FunctionNum.GET_MAINTENANCE_DATA_SIZE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error: %s", ex.getMessage()));
            // null tells callers such as createPrinterMaintenanceInformationFromFile that the
            // sizes are unknown, and they stop there.
            return null;
        }

        writeLog(FunctionNum.GET_MAINTENANCE_DATA_SIZE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("qr1size:%d, qr2size:%d, errorlogsize:%d", maintenanceData.qr1Size, maintenanceData.qr2Size, maintenanceData.errorLogSize));
        return maintenanceData;
    }

    /**
     * Method that return the predicted steps in a communication for printer
     * information retrieval process.
     *
     * @param printerInfo the printer information based on PrinterInformation
     * class.
     * @param receiveSize the maximum size per receive.
     * @return predicted steps in a communication for printer information
     * retrieval process. 0 is returned if <i>printerType</i> is not supported
     */
    public int getPredictedCommunicationSteps(PrinterInformation printerInfo, int receiveSize)
    {
        // The choice depends only on printerInfo.type; the receive size is passed through
        // unchanged to the helper, which does the step calculation.
        if (printerInfo.type == PrinterType.DN_PN1200)
        {
            return mLimitation_DNP1200.getPredictedCommunicationSteps(receiveSize);
        }
        else if (printerInfo.type == PrinterType.DN_PN1300)
        {
            return mLimitation_DNP1300.getPredictedCommunicationSteps(receiveSize);
        }
        else
        {
            // Zero steps signals an unsupported type, including UNKNOWN.
            return 0;
        }
    }

    /**
     * Method that begin retrieval of qr maintenance data from printer.
     *
     * @param printerInfo the printer information based on PrinterInformation
     * class.
     * @param receivedSize the maximum size per receive.
     * @param data the buffer where the maintenance data will be saved.
     * @param step communication step.
     * @return result of the retrieval. 0 or a negative value means the
     * communication failed or the printer is not supported.
     */
    public long getMaintenanceData(PrinterInformation printerInfo, int receivedSize, byte[] data, int step)
    {
        writeLog(FunctionNum.GET_MAINTENANCE_DATA, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get QR maintenance data. size:%d", receivedSize));
        // ret stays 0 when neither type matches, so an unsupported printer is reported through the
        // same "Communication failed" path as a failed transfer.
        long ret = 0L;

        // The two checks are independent ifs, but a printer has one type, so at most one helper
        // fills the buffer.
        if (printerInfo.type == PrinterType.DN_PN1200)
        {
            ret = mLimitation_DNP1200.getMaintenanceData(printerInfo, receivedSize, data, step);
        }

        if (printerInfo.type == PrinterType.DN_PN1300)
        {
            ret = mLimitation_DNP1300.getMaintenanceData(printerInfo, receivedSize, data, step);
        }

        // Zero or a negative helper result counts as failure; the value itself is only logged and
        // returned, never interpreted here.
        if (ret <= 0)
        {
            writeLog(FunctionNum.GET_MAINTENANCE_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Communication failed. Ret:%d", ret));
        }
        else
        {
            writeLog(FunctionNum.GET_MAINTENANCE_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Success, Ret:%d", ret));
        }
        return ret;
    }
    
    /**
     * Method that return model number and serial number information obtained by GET_MAINTENANCE_DATA.
     *
     * @param printerInfo the printer information based on PrinterInformation class.
     * @return serial number and model number information.
     */
    public String[] getSerialandModelNumber(PrinterInformation printerInfo){
    	
    	// Cleared first so that a message from an earlier call does not remain after a call for an
    	// unsupported type.
    	mLatestErrorMessage = "";    	
        // Two empty strings are returned for unsupported types; for supported types the array
        // comes from the helper as is.
        String[] serialAndModelNumber = {"",""}; 

        if (printerInfo.type == PrinterType.DN_PN1200)
        {
        	serialAndModelNumber = mLimitation_DNP1200.getSerialandModelNumber(printerInfo);
            // The helper's error text is copied so that callers can read it from this object after
            // the call.
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        }else if (printerInfo.type == PrinterType.DN_PN1300)
        {
        	serialAndModelNumber = mLimitation_DNP1300.getSerialandModelNumber(printerInfo);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }        
        return serialAndModelNumber;
    }

    /**
     * Method that separate data from printer into two data: qr1Data and
     * qr2Data.
     *
     * @param data data from printer.
     * @param qr1Data will be filled with QR1 data found in <i>data</i>.
     * @param qr2Data will be filled with QR2 data found in <i>data</i>.
     * @return true if success <br/>
     * false if failed
     */
    public boolean separateQRData(byte[] data, byte[] qr1Data, byte[] qr2Data)
    {
        writeLog(FunctionNum.SEPARATE_QR_DATA, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Separate the QR data"));

        // The caller must allocate both output arrays beforehand; this method only fills them in
        // place and never resizes them.
        if (data == null || qr1Data == null || qr2Data == null)
        {
            writeLog(FunctionNum.SEPARATE_QR_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Separate the QR data failed. Null array found."));
            return false;
        }

        // The split is valid only when the lengths add up exactly; for example 300 data bytes with
        // a 200-byte qr1Data needs a 100-byte qr2Data, and any other total fails without copying.
        if (data.length != (qr1Data.length + qr2Data.length))
        {
            writeLog(FunctionNum.SEPARATE_QR_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Length of QR1 and QR2 data are invalid. Data:%d, qr1:%d, qr2:%d", data.length, qr1Data.length, qr2Data.length));
            return false;
        }

        // The first qr1Data.length bytes of data form QR1.
        for (int cnt = 0; cnt < qr1Data.length; cnt++)
        {
            qr1Data[cnt] = data[cnt];
        }

        for (int cnt = 0; cnt < qr2Data.length; cnt++)
        {
            // QR2 starts right after QR1; with a 200-byte qr1Data, qr2Data[0] is data[200].
            qr2Data[cnt] = data[cnt + qr1Data.length];
        }


        writeLog(FunctionNum.SEPARATE_QR_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Separate data success."));
        return true;
    }

    /**
     * Method that return a list of error log data.
     *
     * @param qr2Data GetData2 response data.
     * @param errorLogSize size of each error log entry.
     * @return list of error codes. empty if input has no error.
     */
    public List<byte[]> getListOfErrorLogData(byte[] qr2Data, int errorLogSize)
    {
        // The result is a list of raw entries, each a separate array, in the order they sit in
        // QR2.
        writeLog(FunctionNum.GET_LIST_OF_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get list of error log data. ErrorLogSize:%d", errorLogSize));

        List<byte[]> maintenaceErrorLogDataList = new ArrayList<>();

        // A null input returns an empty list instead of null, so callers can iterate the result
        // without a check.
        if (qr2Data == null)
        {
            writeLog(FunctionNum.GET_LIST_OF_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("QR2 data is null"));
            return maintenaceErrorLogDataList;
        }


        // QR2 must hold a 4-byte header and 20 entries; with errorLogSize 16 that is at least 4 +
        // 320 = 324 bytes. Shorter data returns an empty list.
        if (qr2Data.length < ((errorLogSize * 20) + 4))
        {
            writeLog(FunctionNum.GET_LIST_OF_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("QR2 data length is invalid. length:%d", qr2Data.length));
            return maintenaceErrorLogDataList;
        }

        // Exactly 20 slots are examined at most, whatever the actual QR2 length.
        for (int idCount = 0; idCount < 20; idCount++)
        {
            byte[] tempData = new byte[errorLogSize];

            for (int sizeCnt = 0; sizeCnt < errorLogSize; sizeCnt++)
            {
                // Entry k starts after the 4-byte header at 4 + k * errorLogSize; for size 16,
                // entry 2 covers bytes 36 to 51.
                tempData[sizeCnt] = qr2Data[sizeCnt + (idCount * errorLogSize) + 4];
            }

            // An entry whose first four bytes all equal 0x46 marks the end of the log. Later slots
            // are not read even if they hold data, and the check reads four bytes, so errorLogSize
            // is expected to be at least 4.
            if (tempData[0] == 0x46 && tempData[1] == 0x46 && tempData[2] == 0x46 && tempData[3] == 0x46)
            {
                break;
            }
            else
            {
                maintenaceErrorLogDataList.add(tempData);
            }
        }

        writeLog(FunctionNum.GET_LIST_OF_ERROR_LOG_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Success. list length:%d", maintenaceErrorLogDataList.size()));
        return maintenaceErrorLogDataList;
    }

    /**
     * Method that create a list of all MaintenanceGroup that belong to the
     * printer.
     *
     * @param printerType type of printer.
     * @param qr1Data data from printer.
     * @return list of MaintenanceGroup from printer. <br/>
     * <b>null</b> if error occurred, Internal error or not supported printer
     */
    public List<MaintenanceGroup> listAllPrinterInformationGroupMember(PrinterType printerType, byte[] qr1Data)
    {
        writeLog(FunctionNum.LIST_ALL_PRINTER_INFORMATION_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("List all printer information group member. Type:%s", printerType.getValue()));

        // On success the list has exactly one slot per master QR1 group name, holding either a
        // group or null.
        List<MaintenanceGroup> maintenanceGroupList = new ArrayList<>();
        // The path comes from the per-type helper, and the parse below happens before the
        // supported-type check.
        String xmlPath = getXMLPath(printerType);

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(getFileFromResources(xmlPath));
            dom.getDocumentElement().normalize();
            int index;

            Element rootElement = dom.getDocumentElement();
            Element qr1Element = (Element) rootElement.getElementsByTagName("QRCode1").item(0);

            // The helper's list is the subset of QR1 groups this printer type supports; it decides
            // which master slots get data and which stay null.
            String[] compareGroupNames = null;
            
            if (printerType == PrinterType.DN_PN1200)
            {
            	compareGroupNames = mLimitation_DNP1200.SUPPORTED_QR1_GROUP_NAMES;
            }
            else if (printerType == PrinterType.DN_PN1300)
            {
            	compareGroupNames = mLimitation_DNP1300.SUPPORTED_QR1_GROUP_NAMES;
            }
            else
            {
                writeLog(FunctionNum.LIST_ALL_PRINTER_INFORMATION_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Printer is not supported. Type:%s", printerType.getValue()));
                return null;
            }
            

            // The loop runs over this class's master list rather than the helper's subset, which
            // keeps slot positions identical across printer types. For example, if a helper's
            // subset omitted CUT_CYCLE_TIME, slot 6 would hold null for that type.
            for (String groupName : SUPPORTED_QR1_GROUP_NAMES)
            {
                MaintenanceGroup maintenanceGroup = new MaintenanceGroup();
                // A master name missing from the helper's subset (index -1) produces a null
                // placeholder below instead of a group.
                if (CommonFunction.indexOfStringInStringList(compareGroupNames, groupName) != -1)
                {
                    // The first Group element under QRCode1 whose name attribute equals the master
                    // name is used; later duplicates are ignored.
                    NodeList groupNodes = qr1Element.getElementsByTagName("Group");
                    Element groupElement = null;
                    for (index = 0; index < groupNodes.getLength(); index++)
                    {
                        Element tempElement = (Element) groupNodes.item(index);
                        if (tempElement.getAttribute("name").equals(groupName))
                        {
                            groupElement = tempElement;
                            break;
                        }
                    }

                    // A group the printer type claims to support but the layout lacks fails the
                    // whole call, not just that slot.
                    if (groupElement == null)
                    {
                        writeLog(FunctionNum.LIST_ALL_PRINTER_INFORMATION_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Group element is not found. Group Name:%s", groupName));
                        return null;
                    }

                    maintenanceGroup.maintenanceItems = new ArrayList<>();
                    // getElementsByTagName returns Item descendants at any depth, in document
                    // order, and that order becomes the item order in the group.
                    NodeList itemNodes = groupElement.getElementsByTagName("Item");

                    for (int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++)
                    {
                        Element itemElement = (Element) itemNodes.item(itemIndex);
                        MaintenanceItem maintenanceItem = new MaintenanceItem();

                        // Index and size attributes are required; null is returned if either is missing
                        if (itemElement.getAttribute("index").length() != 0 && itemElement.getAttribute("size").length() != 0)
                        {
                            // An Item without a content attribute gets a null content, which later
                            // becomes the map key in convertMaintenanceInformation.
                            maintenanceItem.content = itemElement.getAttribute("content").length() == 0 ? null : itemElement.getAttribute("content");

                            // Missing conversiontype and datatype attributes both default to 0,
                            // which means plain ASCII text made from hex-digit pairs in
                            // startMaintenanceDataConversion.
                            maintenanceItem.conversionType = itemElement.getAttribute("conversiontype").length() == 0 ? 0 : Integer.valueOf(itemElement.getAttribute("conversiontype"));
                            maintenanceItem.dataType = itemElement.getAttribute("datatype").length() == 0 ? 0 : Integer.valueOf(itemElement.getAttribute("datatype"));

                            // index is reused here, after the group search, as the byte offset
                            // into qr1Data.
                            index = Integer.valueOf(itemElement.getAttribute("index"));
                            int size = Integer.valueOf(itemElement.getAttribute("size"));

                            maintenanceItem.data = new byte[size];

                            // The slice must fit: index + size may not exceed the data length. For
                            // example, index 10 and size 4 need at least 14 bytes, and a shorter
                            // or null qr1Data fails the whole call.
                            if (!(qr1Data != null && qr1Data.length >= (size + index)))
                            {
                                writeLog(FunctionNum.LIST_ALL_PRINTER_INFORMATION_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("QR1 data is null or have invalid length"));
                                return null;
                            }

                            // The bytes are copied into the item's own array, so later changes to
                            // qr1Data do not affect the item.
                            for (int indexCnt = 0; indexCnt < size; indexCnt++)
                            {
                                maintenanceItem.data[indexCnt] = qr1Data[indexCnt + index];
                            }

                            maintenanceGroup.maintenanceItems.add(maintenanceItem);
                            // The group name is set only when an item is added, so a group element
                            // with no Item children is added with its name unset.
                            maintenanceGroup.name = groupName;
                        }
                        else
                        {
                            writeLog(FunctionNum.LIST_ALL_PRINTER_INFORMATION_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Index or size attributes is not found. ItemIndex:%d, index:%s, size:%s", itemIndex, itemElement.getAttribute("index"), itemElement.getAttribute("size")));
                            return null;
                        }
                    }

                    // Placed in the slot matching this master name's position.
                    maintenanceGroupList.add(maintenanceGroup);
                }
                else
                {
                    // The null placeholder keeps positions aligned; the convert methods skip null
                    // slots.
                    maintenanceGroupList.add(null);
                }
            }
        }
        catch (IOException | ParserConfigurationException | SAXException ex)
        {
            writeLog(FunctionNum.LIST_ALL_PRINTER_INFORMATION_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error: %s", ex.getMessage()));
            return null;
        }

        writeLog(FunctionNum.LIST_ALL_PRINTER_INFORMATION_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Maintenance group list count:%d", maintenanceGroupList.size()));
        return maintenanceGroupList;
    }

    /**
     * Method that create a list of all MaintenanceGroup that belong to the
     * error log of printer.
     *
     * @param printerType type of printer.
     * @param qr2Data data from error log of printer.
     * @return list of MaintenanceGroup from printer. <br/>
     * <b>null</b> if error occurred, Internal error or not supported printer
     */
    public List<MaintenanceGroup> listAllErrorLogGroupMember(PrinterType printerType, byte[] qr2Data)
    {
        // Builds groups in the same way as listAllPrinterInformationGroupMember, but from the
        // QRCode2 layout and for a single error-log entry as returned by getListOfErrorLogData.
        writeLog(FunctionNum.LIST_ALL_ERROR_LOG_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("List all error log group member. Type:%s", printerType.getValue()));

        List<MaintenanceGroup> maintenanceGroupList = new ArrayList<>();
        String xmlPath = getXMLPath(printerType);

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(getFileFromResources(xmlPath));
            dom.getDocumentElement().normalize();
            int index;

            Element rootElement = dom.getDocumentElement();
            // QR2 layouts describe one entry, so their Item offsets below are relative to the
            // start of the entry passed in, not to the whole QR2 block.
            Element qr2Element = (Element) rootElement.getElementsByTagName("QRCode2").item(0);

            // Chosen from the per-type helper's QR2 subset, in the same way as for QR1.
            String[] compareGroupNames;

            if (printerType == PrinterType.DN_PN1200)
            {
            	compareGroupNames = mLimitation_DNP1200.SUPPORTED_QR2_GROUP_NAMES;
            }
            else if (printerType == PrinterType.DN_PN1300)
            {
            	compareGroupNames = mLimitation_DNP1300.SUPPORTED_QR2_GROUP_NAMES;
            }
            else
            {
                writeLog(FunctionNum.LIST_ALL_ERROR_LOG_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Printer is not supported. Type:%s", printerType.getValue()));
                return null;
            }            

            // One slot per master QR2 name, in master order, with null for names the type does not
            // support.
            for (String groupName : SUPPORTED_QR2_GROUP_NAMES)
            {
                MaintenanceGroup maintenanceGroup = new MaintenanceGroup();
                if (CommonFunction.indexOfStringInStringList(compareGroupNames, groupName) != -1)
                {
                    NodeList groupNodes = qr2Element.getElementsByTagName("Group");
                    Element groupElement = null;
                    for (index = 0; index < groupNodes.getLength(); index++)
                    {
                        Element tempElement = (Element) groupNodes.item(index);
                        if (tempElement.getAttribute("name").equals(groupName))
                        {
                            groupElement = tempElement;
                            break;
                        }
                    }

                    // A missing supported group aborts the whole entry, and the caller then
                    // receives null for it.
                    if (groupElement == null)
                    {
                        writeLog(FunctionNum.LIST_ALL_ERROR_LOG_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Group element is not found. Group Name:%s", groupName));
                        return null;
                    }

                    maintenanceGroup.maintenanceItems = new ArrayList<>();
                    NodeList itemNodes = groupElement.getElementsByTagName("Item");

                    for (int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++)
                    {
                        Element itemElement = (Element) itemNodes.item(itemIndex);
                        MaintenanceItem maintenanceItem = new MaintenanceItem();

                        // Index and size attributes are required; null is returned if either is missing
                        if (itemElement.getAttribute("index").length() != 0 && itemElement.getAttribute("size").length() != 0)
                        {
                            maintenanceItem.content = itemElement.getAttribute("content").length() == 0 ? null : itemElement.getAttribute("content");

                            maintenanceItem.conversionType = itemElement.getAttribute("conversiontype").length() == 0 ? 0 : Integer.valueOf(itemElement.getAttribute("conversiontype"));
                            maintenanceItem.dataType = itemElement.getAttribute("datatype").length() == 0 ? 0 : Integer.valueOf(itemElement.getAttribute("datatype"));

                            // Offset within the entry; for example index 0 and size 4 read the
                            // entry's first four bytes.
                            index = Integer.valueOf(itemElement.getAttribute("index"));
                            int size = Integer.valueOf(itemElement.getAttribute("size"));

                            maintenanceItem.data = new byte[size];

                            // The entry must hold index + size bytes, or the whole call returns
                            // null.
                            if (!(qr2Data != null && qr2Data.length >= (size + index)))
                            {
                                writeLog(FunctionNum.LIST_ALL_ERROR_LOG_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("QR1 data is null or have invalid length"));
                                return null;
                            }

                            for (int indexCnt = 0; indexCnt < size; indexCnt++)
                            {
                                maintenanceItem.data[indexCnt] = qr2Data[indexCnt + index];
                            }

                            maintenanceGroup.maintenanceItems.add(maintenanceItem);
                            // As with QR1, the name is only set once an item is added.
                            maintenanceGroup.name = groupName;
                        }
                        else
                        {
                            writeLog(FunctionNum.LIST_ALL_ERROR_LOG_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Index or size attributes is not found. ItemIndex:%d, index:%s, size:%s", itemIndex, itemElement.getAttribute("index"), itemElement.getAttribute("size")));
                            return null;
                        }
                    }

                    maintenanceGroupList.add(maintenanceGroup);
                }
                else
                {
                    maintenanceGroupList.add(null);
                }
            }
        }
        catch (IOException | ParserConfigurationException | SAXException ex)
        {
            writeLog(FunctionNum.LIST_ALL_ERROR_LOG_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error: %s", ex.getMessage()));
            return null;
        }

        writeLog(FunctionNum.LIST_ALL_ERROR_LOG_GROUP_MEMBER, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Maintenance group list count:%d", maintenanceGroupList.size()));
        return maintenanceGroupList;
    }

    /**
     * Method that converts list of maintenance group object to a printer
     * maintenance information object.
     *
     * @param printerType type of printer.
     * @param maintenanceGroups list of maintenance group object of printer.
     * @param serialNumber serial number of printers.
     * @param modelNumber model number of printers.
     * @return printer maintenance information object of printer
     */
    public PrinterMaintenanceInformation convertMaintenanceInformation(PrinterType printerType, List<MaintenanceGroup> maintenanceGroups, String serialNumber, String modelNumber)
    {
        writeLog(FunctionNum.CONVERT_MAINTENANCE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Convert maintenance information. Type:%s", printerType.getValue()));

        // The maps and list on this object are filled in the order the groups and items arrive.
        PrinterMaintenanceInformation maintenanceInformation = new PrinterMaintenanceInformation();

        // An explicit model and serial number are stored before the groups are checked, and they
        // take the place of the PRINTER_INFORMATION items further down.
        if (modelNumber != null && !modelNumber.isEmpty())
        {
            maintenanceInformation.modelInformation.put("Model Number", modelNumber);
        }

        if (serialNumber != null && !serialNumber.isEmpty())
        {
            maintenanceInformation.modelInformation.put("Serial Number", serialNumber);
        }

        // A null group list returns null even though model and serial may already have been stored
        // in the discarded object.
        if (maintenanceGroups == null)
        {
            return null;
        }

        for (MaintenanceGroup maintenanceGroup : maintenanceGroups)
        {
            // Null placeholders from the listing methods stand for unsupported groups and are
            // skipped.
            if (maintenanceGroup == null)
            {
                continue;
            }
            // Names that do not map to a QR1 enum value, including an unset name, skip the whole
            // group.
            QR1GroupName groupName = QR1GroupName.fromValue(maintenanceGroup.name);

            if (groupName == null)
            {
                continue;
            }

            for (MaintenanceItem maintenanceItem : maintenanceGroup.maintenanceItems)
            {
                // "QRCode1" tells conversion type 4 which part of the layout holds the bit-text
                // tables for this group.
                String convertedString = startMaintenanceDataConversion(printerType, maintenanceItem.content, maintenanceItem.dataType, maintenanceItem.conversionType, maintenanceItem.data, maintenanceGroup.name, "QRCode1");

                // The conversion returns null only for an unsupported printer type, and then the
                // whole result is dropped.
                if (convertedString == null)
                {
                    writeLog(FunctionNum.CONVERT_MAINTENANCE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Not supported printer"));
                    return null;
                }

                if (groupName == QR1GroupName.PRINTER_INFORMATION)
                {
                    // PRINTER_INFORMATION items are converted but kept only when the caller did
                    // not supply both a serial and a model number; otherwise the explicit values
                    // stored at the start stand alone.
                    if (serialNumber == null || modelNumber == null || serialNumber.isEmpty() || modelNumber.isEmpty())
                    {
                        maintenanceInformation.modelInformation.put(maintenanceItem.content, convertedString);
                    }
                }
                else if (groupName == QR1GroupName.FIRMWARE_REVISION)
                {
                    // The test reads the raw item bytes before any hex decoding: both bytes 2 and
                    // 3 equal to 0x46 replace the value with "Not Installed". The item therefore
                    // needs at least four bytes.
                    if (maintenanceItem.data[2] == 0x46 && maintenanceItem.data[3] == 0x46)
                    {
                        convertedString = "Not Installed";
                    }
                    maintenanceInformation.firmwareRevision.put(maintenanceItem.content, convertedString);
                }
                else if (groupName == QR1GroupName.PRINTER_CONFIGURATION)
                {
                    maintenanceInformation.printerConfiguration.put(maintenanceItem.content, convertedString);
                }
                else if (groupName == QR1GroupName.TALLY_INFORMATION)
                {
                    maintenanceInformation.tallyInformation.put(maintenanceItem.content, convertedString);
                }
                else if (groupName == QR1GroupName.CUT_CYCLE_TIME)
                {
                    maintenanceInformation.cutCycleTime.put(maintenanceItem.content, convertedString);
                }
                else if (groupName == QR1GroupName.SENSOR_CALIBRATION_VALUE)
                {
                    // Repeated items with the same content key are joined rather than overwritten;
                    // for example "1.20V" followed by "1.35V" stores "1.20V, 1.35V".
                    String existingValue = maintenanceInformation.sensorCalibrationValue.get(maintenanceItem.content);
                    if (existingValue != null)
                    {
                        convertedString = existingValue + ", " + convertedString;
                    }
                    maintenanceInformation.sensorCalibrationValue.put(maintenanceItem.content, convertedString);
                }
                else if (groupName == QR1GroupName.CURRENT_SENSOR_VALUE)
                {
                    maintenanceInformation.currentSensorValue.put(maintenanceItem.content, convertedString);
                }
                else if (groupName == QR1GroupName.OTHER_SENSOR_STATUS)
                {
                    // Status text has no key and is appended to a list; each string may contain
                    // several newline-separated lines from conversion type 4, which the HTML
                    // builder splits into rows.
                    maintenanceInformation.printerStatus.add(convertedString);
                }
            }
        }
        // Set only after every group has converted, so an early null return leaves no partial
        // object for the caller.
        maintenanceInformation.printerType = printerType;

        writeLog(FunctionNum.CONVERT_MAINTENANCE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Retrieved printer maintenance information object"));
        return maintenanceInformation;
    }

    /**
     * Method that converts list of maintenance group object to a printer
     * maintenance information object.
     *
     * @param printerType type of printer.
     * @param maintenanceGroups list of maintenance group object of printer.
     * @return printer maintenance information object of printer
     */
    public PrinterMaintenanceInformation convertMaintenanceInformation(PrinterType printerType, List<MaintenanceGroup> maintenanceGroups)
    {

        // Empty serial and model numbers make PRINTER_INFORMATION items fill modelInformation from
        // the data itself.
        return convertMaintenanceInformation(printerType, maintenanceGroups, "", "");
    }

    /**
     * Method that converts list of maintenance group object to an error log
     * object.
     *
     * @param printerType type of printer.
     * @param maintenanceGroups list of maintenance group object of printer.
     * @return error log object of printer
     */
    public MaintenanceErrorLog convertErrorLogInformation(PrinterType printerType, List<MaintenanceGroup> maintenanceGroups)
    {
        // Converts the groups of one error-log entry; call it once per entry.
        writeLog(FunctionNum.CONVERT_ERROR_LOG_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("List all printer information group member. Type:%s", printerType.getValue()));

        MaintenanceErrorLog maintenanceErrorLog = new MaintenanceErrorLog();

        // Returns null for a null group list, which happens when listAllErrorLogGroupMember failed
        // for the entry.
        if (maintenanceGroups == null)
        {
            return null;
        }

        for (MaintenanceGroup maintenanceGroup : maintenanceGroups)
        {
            if (maintenanceGroup == null)
            {
                continue;
            }
            // Only names that map to a QR2 enum value are processed; null slots and unknown names
            // are skipped.
            QR2GroupName groupName = QR2GroupName.fromValue(maintenanceGroup.name);

            if (groupName == null)
            {
                continue;
            }

            for (MaintenanceItem maintenanceItem : maintenanceGroup.maintenanceItems)
            {
                // "QRCode2" directs conversion type 4 to the QR2 bit-text tables.
                String convertedString = startMaintenanceDataConversion(printerType, maintenanceItem.content, maintenanceItem.dataType, maintenanceItem.conversionType, maintenanceItem.data, maintenanceGroup.name, "QRCode2");

                if (convertedString == null)
                {
                    writeLog(FunctionNum.CONVERT_ERROR_LOG_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Not supported printer"));
                    return null;
                }

                if (groupName == QR2GroupName.ERROR_ID_NUMBER)
                {
                    // The converted text must be a decimal number, such as "12" from conversion
                    // type 1; other text makes Integer.valueOf throw NumberFormatException, which
                    // this method does not catch.
                    maintenanceErrorLog.errorID = Integer.valueOf(convertedString);
                }
                else if (groupName == QR2GroupName.ERROR_CODE_INFORMATION)
                {
                    // Each item's text is appended to the existing error code in item order, so a
                    // code split over several items is joined end to end.
                    maintenanceErrorLog.errorCode = maintenanceErrorLog.errorCode + convertedString;
                }
                else if (groupName == QR2GroupName.HOURS_ON_TALLY)
                {
                    // Parsed in the same way as errorID, so the text must also be a decimal
                    // number.
                    maintenanceErrorLog.hoursON = Integer.valueOf(convertedString);
                }
                else if (groupName == QR2GroupName.PRINTER_STATUS)
                {
                    // Status texts from several items are concatenated, and each can end in a
                    // newline from the bit decoding.
                    maintenanceErrorLog.printerStatus = maintenanceErrorLog.printerStatus + convertedString;
                }
            }

        }
        writeLog(FunctionNum.CONVERT_ERROR_LOG_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Retrieved error log object"));
        return maintenanceErrorLog;
    }

    /**
     * Method that converts an XML file to Printer maintenance information.
     *
     * @param fileName XML file to be converted to Printer maintenance
     * information.
     * @param applicationID Printer application corresponding to GUI application
     * <br/>
     * 0 - PrinterInformation<br/>
     * 1 - HealthCheck
     * @return printer maintenance information object of the XML file.
     */
    public PrinterMaintenanceInformation createPrinterMaintenanceInformationFromFile(String fileName, int applicationID)
    {

        writeLog(FunctionNum.CREATE_PRINTER_MAINTENANCE_INFO_FROM_FILE, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Create maintenance information object from file. FileName:%s", fileName));

        // Replaced by the result of convertMaintenanceInformation once the data has been decoded.
        PrinterMaintenanceInformation maintenanceInformation = new PrinterMaintenanceInformation();

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // The file comes from outside the program; DOCTYPE declarations are not needed and are rejected
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The argument is handed to DocumentBuilder.parse as a URI string, as produced by
            // exportXmlFile.
            Document dom = db.parse(fileName);
            dom.getDocumentElement().normalize();

            Element rootElement = dom.getDocumentElement();

            NodeList appNodes = rootElement.getElementsByTagName("Application");

            Element appElement = null;
            for (int index = 0; index < appNodes.getLength(); index++)
            {
                Element tempElement = (Element) appNodes.item(index);

                // The first Application element whose name matches the requested ID is used,
                // ignoring case. ID 0 needs PrinterInformation and ID 1 needs HealthAnalysis; any
                // other ID never matches, and the method returns null with an error message.
                if (tempElement.getAttribute("name").equalsIgnoreCase(PRINTER_INFORMATION_NAME) && applicationID == 0)
                {
                    appElement = tempElement;
                    break;
                }
                else if (tempElement.getAttribute("name").equalsIgnoreCase(HEALTH_CHECK_NAME) && applicationID == 1)
                {
                    appElement = tempElement;
                    break;
                }
            }

            if (appElement == null)
            {
                mLatestErrorMessage = "Invalid XML file. Cannot find printer information tag.";
                return null;
            }

            // The model attribute is compared, ignoring case, with each type's value string;
            // anything else becomes UNKNOWN and is rejected.
            PrinterType printerType = appElement.getAttribute("model").equalsIgnoreCase(PrinterType.DN_PN1200.getValue()) ? PrinterType.DN_PN1200 : appElement.getAttribute("model").equalsIgnoreCase(PrinterType.DN_PN1300.getValue()) ? PrinterType.DN_PN1300 : PrinterType.UNKNOWN;

            if (printerType == PrinterType.UNKNOWN)
            {
                mLatestErrorMessage = "Cannot retrieve printer model information during XML parsing.";
                return null;
            }

            // Only the first Information element under the chosen Application is read; its data
            // attribute holds the raw block as hex text.
            Element featureElement = (Element) appElement.getElementsByTagName("Information").item(0);

            byte[] data = CommonFunction.hexStringToByteArray(featureElement.getAttribute("data"));
            String serialNumber = featureElement.getAttribute("serialNumber");
            String modelNumber = featureElement.getAttribute("modelNumber");

            // Sizes come from the layout of the type named in the file, not from the data itself.
            MaintenanceData maintenanceData = getMaintenanceDataSize(printerType);
            if (maintenanceData == null)
            {
                writeLog(FunctionNum.CREATE_PRINTER_MAINTENANCE_INFO_FROM_FILE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Failed to get maintenace data object"));
                return null;
            }
            // The arrays are sized from the layout, so separateQRData succeeds only if the decoded
            // data length equals qr1Size + qr2Size exactly.
            byte[] qr1Data = new byte[maintenanceData.qr1Size];
            byte[] qr2Data = new byte[maintenanceData.qr2Size];

            if (separateQRData(data, qr1Data, qr2Data) == false)
            {
                writeLog(FunctionNum.CREATE_PRINTER_MAINTENANCE_INFO_FROM_FILE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Failed to separate data."));
                return null;
            }

            // The slot list lines up with the master QR1 group order, and a null result aborts the
            // import.
            List<MaintenanceGroup> maintenaceGroupList = listAllPrinterInformationGroupMember(printerType, qr1Data);
            if (maintenaceGroupList == null)
            {
                writeLog(FunctionNum.CREATE_PRINTER_MAINTENANCE_INFO_FROM_FILE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Failed to gt maintenance group list."));
                return null;
            }

            // Serial and model from the file are passed on, so when both are non-empty the
            // PRINTER_INFORMATION items in the data are not added to modelInformation.
            maintenanceInformation = convertMaintenanceInformation(printerType, maintenaceGroupList, serialNumber, modelNumber);

            // May be empty when the QR2 data has no entries before the 0x46 terminator.
            List<byte[]> errorLogBytes = getListOfErrorLogData(qr2Data, maintenanceData.errorLogSize);
            for (byte[] errorLogData : errorLogBytes)
            {
                List<MaintenanceGroup> errorLogGroupList = listAllErrorLogGroupMember(printerType, errorLogData);
                // Each entry is listed and converted on its own; when listing fails, the converter
                // returns null and that null is added to errorLogs as is.
                MaintenanceErrorLog errorLog = convertErrorLogInformation(printerType, errorLogGroupList);

                maintenanceInformation.errorLogs.add(errorLog);
            }

            // Raw data and identifiers are kept so that the object can be exported again with
            // exportXmlFile.
            maintenanceInformation.printerType = printerType;
            maintenanceInformation.rawData = data;
            maintenanceInformation.serialNumber = serialNumber;
            maintenanceInformation.modelNumber = modelNumber;
        }
        catch (Exception ex)
        {
            writeLog(FunctionNum.CREATE_PRINTER_MAINTENANCE_INFO_FROM_FILE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error: %s", ex.getMessage()));
            return null;
        }

        writeLog(FunctionNum.CREATE_PRINTER_MAINTENANCE_INFO_FROM_FILE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Create maintenance information object from file success."));
        return maintenanceInformation;
    }

    /**
     * Method that creates an HTML document of Printer maintenance information.
     *
     * @param maintenanceInfo the printer maintenance information object to be
     * printed on HTML document.
     * @return HTML document of printer maintenance information object.
     */
    public String createPrinterInformationHTMLDocument(PrinterMaintenanceInformation maintenanceInfo)
    {
        writeLog(FunctionNum.CREATE_PRINTER_INFO_HTML_DOCUMENT, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Create html document"));

        // The page is built by string concatenation: a fixed style block, then one titled table
        // per non-null section of the information object.
        String htmlText = "<html>";
        htmlText += "<head><style>\n"
                + "    .blueTitle\n"
                + "    {\n"
                + "        color:blue;\n"
                + "        font-weight:bold;\n"
                + "        font-size:14;\n"
                + "    }\n"
                + "    .greenTitle\n"
                + "    {\n"
                + "        color:green;\n"
                + "        font-weight:bold;\n"
                + "        font-size:13;\n"
                + "    }\n"
                + "    .boldText\n"
                + "    {\n"
                + "        color:black;\n"
                + "        font-weight:bold;\n"
                + "    }\n"
                + "table, th, td  {\n"
                + "   border-collapse: collapse;\n"
                + "   border: 1px solid black;\n"
                + "}\n"
                + "th, td {\n"
                + "  padding: 5px;\n"
                + "  text-align: left;    \n"
                + "}\n"
                + "</style></head>";

        // The null check follows the style block, but a null object returns an empty string rather
        // than a partial page.
        if (maintenanceInfo == null)
        {
            writeLog(FunctionNum.CREATE_PRINTER_INFO_HTML_DOCUMENT, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Create html document failed due to PrinterMaintenanceInfo Object is null"));
            return "";
        }

        if (maintenanceInfo.modelInformation != null)
        {
            htmlText += "<br><span class=\"blueTitle\">Model Information</span><br>\n";

            htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";

            // The maps are iterated as raw entry sets and each entry is cast to a String-to-String
            // pair; rows appear in the map's own iteration order.
            for (Object entry : maintenanceInfo.modelInformation.entrySet())
            {
                Map.Entry<String, String> information = (Map.Entry<String, String>) entry;

                htmlText += "<tr>\n";
                // Keys and values go through escapeHtml, so characters such as '<' in decoded
                // printer text appear as literal text.
                htmlText += "  <th style=\"width:50%\">" + escapeHtml(information.getKey()) + " :</th>\n";
                htmlText += "  <td>" + escapeHtml(information.getValue()) + "</td>\n";
                htmlText += "</tr>\n";
            }

            htmlText += "</table>\n";
        }

        if (maintenanceInfo.firmwareRevision != null)
        {
            htmlText += "<br><span class=\"blueTitle\">Firmware Revision</span><br>\n";

            htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";

            for (Object entry : maintenanceInfo.firmwareRevision.entrySet())
            {
                Map.Entry<String, String> information = (Map.Entry<String, String>) entry;

                htmlText += "<tr>\n";
                htmlText += "  <th style=\"width:50%\">" + escapeHtml(information.getKey()) + " : </span></th>\n";
                htmlText += "  <td>" + escapeHtml(information.getValue()) + "</td>\n";
                htmlText += "</tr>\n";
            }

            htmlText += "</table>\n";
        }

        if (maintenanceInfo.printerConfiguration != null)
        {
            htmlText += "<br><span class=\"blueTitle\">Printer Configuration</span><br>\n";

            htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";

            for (Object entry : maintenanceInfo.printerConfiguration.entrySet())
            {
                Map.Entry<String, String> information = (Map.Entry<String, String>) entry;
                // A key containing "***" is a subheading: every '*' is removed and the row spans
                // both columns, for example "***Cutter***" shows as "Cutter". The entry's value is
                // not shown.
                if (information.getKey().contains("***"))
                {
                    htmlText += "<tr>\n";
                    htmlText += "  <th colspan=\"2\"><span class=\"greenTitle\">" + escapeHtml(information.getKey().replace("*", "")) + "</span><br></th>";
                    htmlText += "</tr>\n";
                }
                else
                {
                    htmlText += "<tr>\n";
                    htmlText += "  <th style=\"width:50%\">" + escapeHtml(information.getKey()) + " : </span></th>\n";
                    htmlText += "  <td>" + escapeHtml(information.getValue()) + "</td>\n";
                    htmlText += "</tr>\n";
                }
            }

            htmlText += "</table>\n";
        }

        if (maintenanceInfo.tallyInformation != null)
        {
            htmlText += "<br><span class=\"blueTitle\">Tally Information</span><br>\n";

            htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";

            for (Object entry : maintenanceInfo.tallyInformation.entrySet())
            {
                Map.Entry<String, String> information = (Map.Entry<String, String>) entry;

                htmlText += "<tr>\n";
                htmlText += "  <th style=\"width:50%\">" + escapeHtml(information.getKey()) + " : </span></th>\n";
                htmlText += "  <td>" + escapeHtml(information.getValue()) + "</td>\n";
                htmlText += "</tr>\n";
            }

            htmlText += "</table>\n";
        }

        if (maintenanceInfo.sensorCalibrationValue != null)
        {
            htmlText += "<br><span class=\"blueTitle\">Sensor Calibration Value</span><br>\n";

            htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";

            for (Object entry : maintenanceInfo.sensorCalibrationValue.entrySet())
            {
                Map.Entry<String, String> information = (Map.Entry<String, String>) entry;

                htmlText += "<tr>\n";
                htmlText += "  <th style=\"width:50%\">" + escapeHtml(information.getKey()) + " : </span></th>\n";
                htmlText += "  <td>" + escapeHtml(information.getValue()) + "</td>\n";
                htmlText += "</tr>\n";
            }

            htmlText += "</table>\n";
        }

        if (maintenanceInfo.currentSensorValue != null)
        {
            htmlText += "<br><span class=\"blueTitle\">Current Sensor Value</span><br>\n";

            htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";

            for (Object entry : maintenanceInfo.currentSensorValue.entrySet())
            {
                Map.Entry<String, String> information = (Map.Entry<String, String>) entry;

                htmlText += "<tr>\n";
                htmlText += "  <th style=\"width:50%\">" + escapeHtml(information.getKey()) + " : </span></th>\n";
                htmlText += "  <td>" + escapeHtml(information.getValue()) + "</td>\n";
                htmlText += "</tr>\n";
            }

            htmlText += "</table>\n";
        }

        if (maintenanceInfo.printerStatus != null)
        {
            htmlText += "<br><span class=\"blueTitle\">Sensor Status</span><br>\n";

            htmlText += "<table style=\"width:100%\" cellspacing='0'>\n";

            for (String information : maintenanceInfo.printerStatus)
            {
                // Each status string can carry several lines, and each line becomes its own row.
                // String.split drops trailing empty parts, so "A\nB\n" yields two rows.
                String[] status = information.split("\n");
                for (String statusLine : status)
                {
                    htmlText += "<tr>\n";
                    htmlText += "  <td>" + escapeHtml(statusLine) + "</th>";
                    htmlText += "</tr>\n";
                }
            }

            htmlText += "</table>\n";
        }

        htmlText += "</html>";

        writeLog(FunctionNum.CREATE_PRINTER_INFO_HTML_DOCUMENT, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Create html document success."));
        return htmlText;
    }

    /**
     * Method that creates an HTML document of printer health check analysis.
     *
     * @param maintenanceInfo the printer maintenance information object to be
     * printed on HTML document.
     * @param operatingHours Operating Hours of the printer.
     * @return HTML document of printer health check analysis report.
     */
    public String createHealthCheckHTMLDocument(PrinterMaintenanceInformation maintenanceInfo, int operatingHours)
    {
        // Unsupported printer types get an empty string, while the supported types are rendered
        // entirely by the helper; maintenanceInfo must not be null.
        String htmlText = "";

        if (maintenanceInfo.printerType == PrinterType.DN_PN1200)
        {
            htmlText = mLimitation_DNP1200.createHealthCheckHTMLDocument(maintenanceInfo, operatingHours);
        }
        else if (maintenanceInfo.printerType == PrinterType.DN_PN1300)
        {
            htmlText = mLimitation_DNP1300.createHealthCheckHTMLDocument(maintenanceInfo, operatingHours);
        }

        return htmlText;
    }

    /**
     * Method that create xml file from a printer maintenance information.
     *
     * @param printerType type of printer.
     * @param serialNumber printer serial number of printer.
     * @param modelNumber printer model number of printer.
     * @param rawMaintenanceData raw maintenance data of printer.
     * @param firmwareRevision firmware revisions of printer, may be null.
     * @param fileName path name of the XML file to be exported.
     * @param applicationID Printer application corresponding to GUI application
     * <br/>
     * 0 - PrinterInformation<br/>
     * 1 - HealthCheck
     * @return error code indeterminate(-1), success(0).
     */
    public int exportXmlFile(PrinterType printerType, String serialNumber, String modelNumber, byte[] rawMaintenanceData, Map firmwareRevision, String fileName, int applicationID)
    {
        // regionMatches compares the last four characters with ".xml", ignoring case. "report.XML"
        // stays as it is, while "report" becomes "report.xml"; a name shorter than four characters
        // gives a negative offset, which makes regionMatches return false, so ".xml" is appended.
        if (!fileName.regionMatches(true, fileName.length() - 4, ".xml", 0, 4))
        {
            fileName = fileName + ".xml";
        }

        // Cleared so that after a successful export the message is empty.
        mLatestErrorMessage = "";

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.newDocument();

            // The file written here is Utility > Application(name, model) > Information(data,
            // serialNumber, modelNumber), with an optional FirmwareVersion under Utility;
            // createPrinterMaintenanceInformationFromFile reads back the same structure.
            Element rootElement = dom.createElement("Utility");
            dom.appendChild(rootElement);

            Element appElement = dom.createElement("Application");
            rootElement.appendChild(appElement);
            // ID 0 writes PrinterInformation, and every other ID writes HealthAnalysis.
            appElement.setAttribute("name", applicationID == 0 ? PRINTER_INFORMATION_NAME : HEALTH_CHECK_NAME);
            appElement.setAttribute("model", printerType.getValue());

            // The explanatory comment is placed in front of the Application element so that it
            // reads as a header for it.
            Comment comment1 = dom.createComment("\n<Application Tag>\n"
                    + "\tname: application name (PrinterInformation, HealthAnalysis, ErrorHistory, AnalyzeThermalHead, FWDownload, ImageDownload)\n"
                    + "\tmodel: printer model (" + printerType + ")\n");
            rootElement.insertBefore(comment1, appElement);

            Element featureElement = dom.createElement("Information");
            appElement.appendChild(featureElement);
            // The raw block is stored as hex text; the import decodes it with
            // hexStringToByteArray.
            featureElement.setAttribute("data", CommonFunction.bytesArrayToHexString(rawMaintenanceData));
            featureElement.setAttribute("serialNumber", serialNumber);
            featureElement.setAttribute("modelNumber", modelNumber);

            // Firmware versions are optional, and the import does not read them back.
            if (firmwareRevision != null)
            {

                Element fwInformationElement = dom.createElement("FirmwareVersion");
                rootElement.appendChild(fwInformationElement);

                for (Object entry : firmwareRevision.entrySet())
                {

                    Element fwElement = dom.createElement("Firmware");
                    // The raw Map is assumed to hold String keys and values; other types would
                    // make the cast fail inside the catch below.
                    Map.Entry<String, String> information = (Map.Entry<String, String>) entry;
                    // Attribute names cannot contain white space
                    String Name = information.getKey().replaceAll("\\s", "_");
                    String FW = information.getValue().replaceAll("\\s", "_");
                    // Each firmware entry becomes one Firmware element with a single attribute;
                    // for example key "Main Board" with value "1.0 A" gives Main_Board="1.0_A". A
                    // key with characters not allowed in XML names makes the DOM throw, which ends
                    // the export with -1.
                    fwElement.setAttribute(Name, FW);
                    fwInformationElement.appendChild(fwElement);
                }
            }

            Comment comment2 = dom.createComment("\n<Information Tag>\n"
            + "\tdata : Raw maintenance data\n"
            + "\tserialNumber : Printer serial number\n"
            + "\tmodelNumber : Printer model number\n");
            // Placed inside Application, directly before the Information element it describes.
            appElement.insertBefore(comment2, featureElement);


            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            // The "indent" output property is set to "yes" so that elements start on separate
            // lines in the written file.
            transformer.setOutputProperty("indent", "yes");

            DOMSource domSource = new DOMSource(dom);
            StreamResult streamResult = new StreamResult(new File(fileName));

            // Writes the whole document to the file.
            transformer.transform(domSource, streamResult);
        }
        catch (Exception ex)
        {
            // Any failure, from building the DOM to writing the file, is reported as -1 with the
            // exception text kept in mLatestErrorMessage.
            mLatestErrorMessage = "Export failed : " + ex.getMessage();
            return -1;
        }
        return 0;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Private Method">
    private String startMaintenanceDataConversion(PrinterType printerType, String content, int dataType, int conversionType, byte[] data, String sectionName, String parentName)
    {
        writeLog(FunctionNum.START_MAINTENANCE_DATA_CONVERSION, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Start conversion of maintenance data. Printer:%s, content:%s, datatype:%d, conversiontype:%d", printerType.getValue(), content, dataType, conversionType));

        // null is the signal both convert methods use to drop their whole result, so only
        // unsupported printer types may return null here.
        if (printerType != PrinterType.DN_PN1200 && printerType != PrinterType.DN_PN1300)
        {
            writeLog(FunctionNum.START_MAINTENANCE_DATA_CONVERSION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Not supported printer. Printer:%s", printerType.getValue()));
            return null;
        }

        String convMessage = "";
        // The bytes are first decoded by dataType (0 for ASCII hex-digit pairs, 1 unchanged); the
        // conversion type then picks how the decoded bytes become text.
        byte[] convertedData = getConvertedData(data, dataType);

        // Conversion types: 0 ASCII text, 1 big-endian unsigned number, 2 cut cycle time, 3
        // configuration lookup, 4 bit-status text, 5 three sensor voltages, 6 ASCII digits without
        // leading zeros, 7 a single voltage.
        switch (conversionType)
        {
            case 0:
                convMessage = stringBytesToString(convertedData);
                break;
            case 1:
                convMessage = integerBytesToString(convertedData);
                break;
            case 2:
                convMessage = getCutCycleTimeAsString(convertedData);
                break;
            case 3:
                convMessage = getPrinterConfigurationValue(printerType, content, convertedData);
                break;
            case 4:
                List<List<String[]>> printerStatusCollection;
                // Bit-text tables are read from the group with the same name under the given QR
                // element, one table per Byte element.
                printerStatusCollection = getAllPrinterStatusInformation(printerType, sectionName, parentName);
                if (printerStatusCollection == null)
                {
                    // A missing table yields empty text rather than null, so the caller goes on
                    // with the next item.
                    return "";
                }

                // The decoding runs twice with the same inputs and gives the same text both times;
                // an empty result leaves convMessage empty.
                if (generateStringBaseonByteInformation(convertedData, printerStatusCollection).length() != 0)
                {
                    convMessage = generateStringBaseonByteInformation(convertedData, printerStatusCollection);
                }
                else
                {
                    convMessage = "";
                }
                break;
            case 5:
                convMessage = getAnalogSensorInformationAsString(convertedData);
                break;
            case 6:
                convMessage = stringBytesToIntegerString(convertedData);
                break;
            case 7:
                convMessage = getAnalogAsString(convertedData);
                break;
            // Unknown conversion types produce empty text, not an error.
            default:
                break;
        }

        writeLog(FunctionNum.START_MAINTENANCE_DATA_CONVERSION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("ConvertedMessage:%s", convMessage));
        return convMessage;
    }

    private String getXMLPath(PrinterType printerType)
    {
        // Types other than the two supported ones get an empty path.
        return printerType == PrinterType.DN_PN1200 ? mLimitation_DNP1200.getXMLPath() : printerType == PrinterType.DN_PN1300 ? mLimitation_DNP1300.getXMLPath() : "";
    }

    private PrinterType getPrinterModelFromImportData(byte[] data)
    {
        // Identifies the printer type from the model number stored in a raw data block.
        writeLog(FunctionNum.GET_PRINTER_MODEL_FROM_IMPORT_DATA_BYTES, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get printer model from import data bytes."));

        if (data == null)
        {
            writeLog(FunctionNum.GET_PRINTER_MODEL_FROM_IMPORT_DATA_BYTES, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("get model failed due to data is null."));
            return PrinterType.UNKNOWN;
        }

        writeLog(FunctionNum.GET_PRINTER_MODEL_FROM_IMPORT_DATA_BYTES, 4, IJLog.LOG_HINT.MSG_INFO, String.format("modelNumberIndex:%d, modelNumberSize:%d", MODEL_NUMBER_INDEX, MODEL_NUMBER_SIZE));
        byte[] modelData = new byte[MODEL_NUMBER_SIZE];
        System.arraycopy(data, MODEL_NUMBER_INDEX, modelData, 0, MODEL_NUMBER_SIZE);
        // dataType 0 halves the 30 hex-digit bytes into 15 bytes, which are then read as ASCII.
        byte[] convertedData = getConvertedData(modelData, 0);
        String modelNumber = CommonFunction.bytesArrayToAsciiString(convertedData);

        writeLog(FunctionNum.GET_PRINTER_MODEL_FROM_IMPORT_DATA_BYTES, 4, IJLog.LOG_HINT.MSG_INFO, String.format("modelNumber:%s", modelNumber));

        // Only the first characters are compared, as many as the helper's model number has,
        // ignoring case. The decoded text must be at least that long, or substring throws.
        if (modelNumber.substring(0, mLimitation_DNP1200.getModelNumber().length()).equalsIgnoreCase(mLimitation_DNP1200.getModelNumber()))
        {
            writeLog(FunctionNum.GET_PRINTER_MODEL_FROM_IMPORT_DATA_BYTES, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Printer model:%s", PrinterType.DN_PN1200.getValue()));
            return PrinterType.DN_PN1200;
        }
        else if (modelNumber.substring(0, mLimitation_DNP1300.getModelNumber().length()).equalsIgnoreCase(mLimitation_DNP1300.getModelNumber()))
        {
            writeLog(FunctionNum.GET_PRINTER_MODEL_FROM_IMPORT_DATA_BYTES, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Printer model:%s", PrinterType.DN_PN1300.getValue()));
            return PrinterType.DN_PN1300;
        }

        writeLog(FunctionNum.GET_PRINTER_MODEL_FROM_IMPORT_DATA_BYTES, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Printer model is UNKNOWN"));
        return PrinterType.UNKNOWN;
    }

    private byte[] getConvertedData(byte[] data, int dataType)
    {
        writeLog(FunctionNum.GET_CONVERTED_DATA, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get converted data."));

        // Holds one decoded byte per loop pass.
        byte tempData = 0x00;
        byte[] convertedData = null;

        // Null or empty input returns null, and every converter below maps null to empty text.
        if (data == null || data.length == 0)
        {
            writeLog(FunctionNum.GET_CONVERTED_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get converted data failed due to data is null."));
            return null;
        }

        writeLog(FunctionNum.GET_CONVERTED_DATA, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Data:%s, Type:%d", CommonFunction.bytesArrayToHexString(data), dataType));

        if (dataType == 0)
        {
            // Two input bytes make one output byte: for example 30 input bytes give 15 output
            // bytes.
            convertedData = new byte[data.length / 2];

            for (int byteCount = 0; byteCount < data.length; byteCount += 2)
            {
                String tempBuffer = "";

                try
                {
                    tempBuffer += (char) (data[byteCount] & 0xFF);
                    // With an odd length the last pass reads past the end. For example, with 5
                    // bytes the pass at 4 reads data[5], the exception is caught and the whole
                    // result is null.
                    tempBuffer += (char) (data[byteCount + 1] & 0xFF);
                }
                catch (Exception ex)
                {
                    writeLog(FunctionNum.GET_CONVERTED_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get converted data failed. %s", ex.getMessage()));
                    return null;
                }

                // The two bytes are read as characters and passed to hexStringToByteArray, and
                // only the first byte of its result is kept.
                tempData = CommonFunction.hexStringToByteArray(tempBuffer)[0];
                convertedData[byteCount / 2] = tempData;
            }
        }
        else if (dataType == 1)
        {
            // The same array is returned, not a copy.
            convertedData = data;
        }

        // Other dataType values leave convertedData null, and the converters then return empty
        // text.
        writeLog(FunctionNum.GET_CONVERTED_DATA, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Get converted data success. ConvData:%s", CommonFunction.bytesArrayToHexString(convertedData)));
        return convertedData;
    }

    private String stringBytesToString(byte[] dataArray)
    {
        String convMessage = "";

        if (dataArray == null)
        {
            return "";
        }

        try
        {
            // Each byte becomes one character through the US-ASCII charset.
            convMessage = new String(dataArray, "US-ASCII");
        }
        catch (UnsupportedEncodingException ex)
        {
            return "";
        }

        return convMessage;
    }

    private String integerBytesToString(byte[] dataArray)
    {
        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Convert bytes array of Integer Value to ASCII string."));
        String convMessage = "";

        if (dataArray == null)
        {
            writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("data array is null"));
            return "";
        }
        else
        {
            writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Data array length :%d", dataArray.length));
        }

        // More than seven bytes would not fit the sum reliably, so Integer.MAX_VALUE is returned
        // as text instead of a computed value.
        if (dataArray.length > 7)
        {
            writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Value : %d", Integer.MAX_VALUE));
            return String.valueOf(Integer.MAX_VALUE);
        }

        long sum = 0;

        // The bytes are reversed so that the loop below can weight index 0 by 1; the input is
        // therefore big-endian.
        byte[] reverseData = new byte[dataArray.length];
        for (int i = (reverseData.length) - 1, j = 0; i >= 0; i--, j++)
        {
            reverseData[i] = dataArray[j];
        }
        dataArray = reverseData;

        for (int count = 0; count < dataArray.length; count++)
        {
            try
            {
                // Each byte is read unsigned and multiplied by 256 to the power of its position;
                // for example {0x01, 0x02} reverses to {0x02, 0x01} and gives 2 + 1 * 256 = 258.
                // An empty array gives "0".
                sum += (dataArray[count] & 0xFFL) * (long) Math.pow((long) 256, (long) count);
            }
            catch (Exception ex)
            {
                writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error. %s", ex.getMessage()));
                return "";
            }
        }
        convMessage = String.valueOf(sum);

        writeLog(FunctionNum.INTEGER_BYTES_TO_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Value : %s", convMessage));
        return convMessage;
    }

    private String getCutCycleTimeAsString(byte[] dataArray)
    {
        writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Convert bytes array cutter cycle information as string"));
        String convMessage = "";

        if (dataArray == null)
        {
            writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("data array is null"));
            return "";
        }
        else
        {
            writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Data array length :%d", dataArray.length));
        }

        // Only up to four bytes are summed; longer input returns Integer.MAX_VALUE followed by "0
        // ms", which is "21474836470 ms".
        if (dataArray.length > 4)
        {
            writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Value : %s", String.valueOf(Integer.MAX_VALUE) + "0 ms"));
            return String.valueOf(Integer.MAX_VALUE) + "0 ms";
        }

        long sum = 0;

        byte[] reverseData = new byte[dataArray.length];
        for (int i = (reverseData.length) - 1, j = 0; i >= 0; i--, j++)
        {
            reverseData[i] = dataArray[j];
        }
        dataArray = reverseData;

        for (int count = 0; count < dataArray.length; count++)
        {
            try
            {
                // Same unsigned big-endian sum as integerBytesToString; for example {0x00, 0x19}
                // gives 25.
                sum += ((long)(dataArray[count] & 0xFF)) * ((long)Math.pow((long) 256, (long) count));
            }
            catch (Exception ex)
            {
                writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error. %s", ex.getMessage()));
                return "";
            }
        }

        // A positive count gets a "0" appended before the unit, so the text is ten times the
        // stored count: 25 becomes "250 ms". Zero stays "0 ms".
        if (sum > 0)
        {
            convMessage = String.valueOf(sum) + "0 ms";
        }
        else
        {
            convMessage = String.valueOf(sum) + " ms";
        }

        writeLog(FunctionNum.GET_CUT_CYCLE_TIME_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Value : %s", convMessage));
        return convMessage;
    }

    private String getPrinterConfigurationValue(PrinterType printerType, String configItemName, byte[] dataArray)
    {
        writeLog(FunctionNum.GET_PRINTER_CONFIGURATION_VALUE, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get all printer status information. type:%s, configItem:%s", printerType.getValue(), configItemName));

        String configValue = "";

        if (dataArray == null)
        {
            writeLog(FunctionNum.GET_PRINTER_CONFIGURATION_VALUE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("data array is null"));
            return "";
        }

        if (printerType == PrinterType.DN_PN1200)
        {
            // The helper tries its model-specific conversion first and must return a non-null
            // string, since its length is checked below.
            configValue = mLimitation_DNP1200.getPrinterConfigurationValueBySpecialConversion(configItemName, dataArray);
        }
        else if (printerType == PrinterType.DN_PN1300)
        {
            configValue = mLimitation_DNP1300.getPrinterConfigurationValueBySpecialConversion(configItemName, dataArray);
        }

        // A non-empty special result wins, and the layout is then not read at all.
        if (configValue.length() > 0)
        {
            writeLog(FunctionNum.GET_PRINTER_CONFIGURATION_VALUE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Succes. ConfigValue : %s", configValue));
            return configValue;
        }

        String xmlPath = printerType == PrinterType.DN_PN1200 ? mLimitation_DNP1200.getXMLPath() : printerType == PrinterType.DN_PN1300 ? mLimitation_DNP1300.getXMLPath() : "";

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(getFileFromResources(xmlPath));
            dom.getDocumentElement().normalize();

            Element rootElement = dom.getDocumentElement();
            NodeList qrNodes = rootElement.getElementsByTagName("QRCode1");

            Element qrElement = (Element) qrNodes.item(0);
            NodeList groupNodes = qrElement.getElementsByTagName("Group");

            Element groupElement = null;
            for (int index = 0; index < groupNodes.getLength(); index++)
            {
                Element tempElement = (Element) groupNodes.item(index);
                // Only the PrinterConfiguration group under QRCode1 is searched, whatever group
                // the item came from.
                if (tempElement.getAttribute("name").equals("PrinterConfiguration"))
                {
                    groupElement = tempElement;
                    break;
                }
            }

            if (groupElement == null)
            {
                writeLog(FunctionNum.GET_PRINTER_CONFIGURATION_VALUE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot find PrinterConfiguration tag"));
                return configValue;
            }

            Element itemElement = null;
            NodeList itemNodes = groupElement.getElementsByTagName("Item");
            for (int index = 0; index < itemNodes.getLength(); index++)
            {
                Element tempElement = (Element) itemNodes.item(index);
                // The item is found by its content attribute, which is the same text used as the
                // map key in convertMaintenanceInformation.
                if (tempElement.getAttribute("content").equals(configItemName))
                {
                    itemElement = tempElement;
                    break;
                }
            }

            if (itemElement == null)
            {
                writeLog(FunctionNum.GET_PRINTER_CONFIGURATION_VALUE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot find configuration item name : %s", configItemName));
                return configValue;
            }

            NodeList configNodes = itemElement.getElementsByTagName("Config");
            // Every Config child is checked without stopping, so when several match, the last
            // match in document order gives the result.
            for (int index = 0; index < configNodes.getLength(); index++)
            {
                Element configElement = (Element) configNodes.item(index);
                // Each Config needs both value and content; a single incomplete one makes the
                // whole lookup return empty text, even after an earlier match.
                if (!(configElement.getAttribute("value").length() == 0 || configElement.getAttribute("content").length() == 0))
                {
                    if (configElement.getAttribute("content").equalsIgnoreCase("BindingValue"))
                    {
                        // BindingValue means the number itself is shown, as a big-endian unsigned
                        // integer followed by the unit attribute. DOM returns "" for a missing
                        // attribute, so no unit is added then.
                        configValue = integerBytesToString(dataArray);

                        if (configElement.getAttribute("unit") != null)
                        {
                            configValue += configElement.getAttribute("unit");
                        }
                    }
                    else if (configElement.getAttribute("value").equals(CommonFunction.bytesArrayToHexString(dataArray)))
                    {
                        configValue = configElement.getAttribute("content");
                    }
                }
                else
                {
                    writeLog(FunctionNum.GET_PRINTER_CONFIGURATION_VALUE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Config value or content is not found. Value:%s, Content:%s", configElement.getAttribute("value"), configElement.getAttribute("content")));
                    return "";
                }
            }
        }
        catch (IOException | ParserConfigurationException | SAXException ex)
        {
            // Parse errors are only logged as warnings, and whatever configValue holds (empty at
            // this point) is returned.
            writeLog(FunctionNum.GET_PRINTER_CONFIGURATION_VALUE, 2, IJLog.LOG_HINT.MSG_WARN, String.format("Internal warning: %s", ex.getMessage()));
        }

        writeLog(FunctionNum.GET_PRINTER_CONFIGURATION_VALUE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Succes. ConfigValue : %s", configValue));
        return configValue;
    }

    private List<List<String[]>> getAllPrinterStatusInformation(PrinterType printerType, String sectionName, String parentName)
    {

        writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get all printer status information. type:%s, section:%s, parent:%s", printerType.getValue(), sectionName, parentName));

        String xmlPath = printerType == PrinterType.DN_PN1200 ? mLimitation_DNP1200.getXMLPath() : printerType == PrinterType.DN_PN1300 ? mLimitation_DNP1300.getXMLPath() : "";
        // Each element is one byte's table of 8 [off-text, on-text] pairs, in the order the Byte
        // elements appear across all Items of the group.
        List<List<String[]>> printerStatusItemCollection = new ArrayList<>();

        try
        {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(getFileFromResources(xmlPath));
            dom.getDocumentElement().normalize();

            Element rootElement = dom.getDocumentElement();
            // parentName, "QRCode1" or "QRCode2", decides which part of the layout is searched;
            // the first element with that tag is used.
            NodeList qrNodes = rootElement.getElementsByTagName(parentName);

            writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, 4, IJLog.LOG_HINT.MSG_INFO, String.format("QR Nodes length :%d", qrNodes.getLength()));

            Element qrElement = (Element) qrNodes.item(0);
            NodeList groupNodes = qrElement.getElementsByTagName("Group");

            writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Group Nodes length :%d", groupNodes.getLength()));

            Element groupElement = null;

            for (int index = 0; index < groupNodes.getLength(); index++)
            {
                Element tempElement = (Element) groupNodes.item(index);
                if (tempElement.getAttribute("name").equals(sectionName))
                {
                    groupElement = tempElement;
                    break;
                }
            }

            if (groupElement == null)
            {
                writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Cannot find section name."));
                return null;
            }

            NodeList itemNodes = groupElement.getElementsByTagName("Item");
            for (int itemIndex = 0; itemIndex < itemNodes.getLength(); itemIndex++)
            {
                Element itemElement = (Element) itemNodes.item(itemIndex);

                NodeList byteNodes = itemElement.getElementsByTagName("Byte");

                for (int byteIndex = 0; byteIndex < byteNodes.getLength(); byteIndex++)
                {
                    Element byteElement = (Element) byteNodes.item(byteIndex);
                    // Every bit starts with two empty texts, so bits without a Bit element add
                    // nothing to the decoded output.
                    List<String[]> bitStatusCollection = new ArrayList<>(Arrays.asList(
                            new String[]
                            {
                                "", ""
                            },
                            new String[]
                            {
                                "", ""
                            },
                            new String[]
                            {
                                "", ""
                            },
                            new String[]
                            {
                                "", ""
                            },
                            new String[]
                            {
                                "", ""
                            },
                            new String[]
                            {
                                "", ""
                            },
                            new String[]
                            {
                                "", ""
                            },
                            new String[]
                            {
                                "", ""
                            })
                    );

                    NodeList bitNodes = byteElement.getElementsByTagName("Bit");

                    for (int bitIndex = 0; bitIndex < bitNodes.getLength(); bitIndex++)
                    {
                        Element bitElement = (Element) bitNodes.item(bitIndex);
                        // Both texts are trimmed; an empty text means nothing is printed for that
                        // bit state.
                        String off_value = bitElement.getAttribute("off").trim();
                        String on_value = bitElement.getAttribute("on").trim();
                        String[] tempString =
                        {
                            off_value, on_value
                        };

                        // A Bit without an index makes the whole lookup fail, and the caller then
                        // gets empty status text.
                        if (bitElement.getAttribute("index").length() == 0)
                        {
                            writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Bit index information is missing."));
                            return null;
                        }
                        int bit = Integer.valueOf(bitElement.getAttribute("index"));

                        // Indexes above 7 are rejected because a table has only 8 slots, one per
                        // bit.
                        if (bit > 7)
                        {
                            writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Bit index value is out of range. Value:%d", bit));
                            return null;
                        }

                        // The pair goes into its bit's slot; a later Bit with the same index
                        // replaces an earlier one.
                        bitStatusCollection.set(bit, tempString);
                    }

                    printerStatusItemCollection.add(bitStatusCollection);
                }
            }
        }
        catch (IOException | ParserConfigurationException | SAXException ex)
        {
            writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal XML parsing error. Error:%s", ex.getMessage()));
            return null;
        }

        writeLog(FunctionNum.GET_ALL_PRINTER_STATUS_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Retrieved printer status item collection. Count:%d", printerStatusItemCollection.size()));
        return printerStatusItemCollection;
    }

    private String generateStringBaseonByteInformation(byte[] dataArray, List<List<String[]>> printerStatusItemCollection)
    {
        String convMessage = "";

        writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Generate string based on byte information"));

        if (dataArray == null || dataArray.length == 0)
        {
            writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Data array is null or the length is 0"));
            return "";
        }

        // Each data byte needs its own table; fewer tables than bytes returns empty text.
        if (!(printerStatusItemCollection.size() >= dataArray.length))
        {
            return "";
        }

        for (int byteIndex = 0; byteIndex < dataArray.length; byteIndex++)
        {
            // Tables built by getAllPrinterStatusInformation always have 8 slots; any other size
            // ends the decoding.
            if (printerStatusItemCollection.get(byteIndex).size() != 8)
            {
                writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Bit number is not eigth on byte index:%d", byteIndex));
                return "";
            }

            for (int bitIndex = 0; bitIndex < 8; bitIndex++)
            {
                // Bit b is tested with the mask 2^b. For bit 7 the cast turns 128 into the byte
                // 0x80, so the top bit is tested correctly. For example 0x05 sets bits 0 and 2,
                // giving the on-texts of those bits and the off-texts of the others.
                if ((dataArray[byteIndex] & (byte) Math.pow(2, bitIndex)) != 0x00)
                {
                    if (printerStatusItemCollection.get(byteIndex).get(bitIndex)[1].trim().length() != 0)
                    {
                        // A set bit prints its on-text, and each printed text ends with a newline.
                        convMessage += (printerStatusItemCollection.get(byteIndex).get(bitIndex)[1] + "\n");
                    }
                }
                else if (printerStatusItemCollection.get(byteIndex).get(bitIndex)[0].trim().length() != 0)
                {
                    // A clear bit prints its off-text, if it has one.
                    convMessage += (printerStatusItemCollection.get(byteIndex).get(bitIndex)[0] + "\n");
                }
            }
        }

        writeLog(FunctionNum.GENERATE_STRING_BASED_ON_BYTE_INFORMATION, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Success. Value:%s", convMessage.replace("\n", ". ")));
        return convMessage;
    }

    private String getAnalogSensorInformationAsString(byte[] dataArray)
    {
        writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get analog sensor information"));
        String convMessage = "";

        // Exactly three bytes are required: the on, off and threshold readings.
        if (dataArray == null || dataArray.length != 3)
        {
            writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Data array is null or the length is 0"));
            return "";
        }

        // Each unsigned byte is scaled from 0–255 to 0–3.3 V; for example 128 gives 128 * 3.3 /
        // 255 ≈ 1.66.
        float flSensorOnValue = (float) ((float) (dataArray[0] & 0xFF) * 3.3) / 255;
        float flSensorOffValue = (float) ((float) (dataArray[1] & 0xFF) * 3.3) / 255;
        float flSensorThValue = (float) ((float) (dataArray[2] & 0xFF) * 3.3) / 255;

        // String.format without a Locale uses the default locale, so the decimal separator follows
        // that locale.
        convMessage = String.format("%.2fV, %.2fV, %.2fV", flSensorOnValue, flSensorOffValue, flSensorThValue);

        writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Success. Value:%s", convMessage));
        return convMessage;
    }

    private String getAnalogAsString(byte[] dataArray){
    	writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Get analog sensor information"));
        String convMessage = "";

        if (dataArray == null) {
        	writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Data array is null or the length is 0"));
            return "";
        }
        
        
        // Only the first byte is read, with the same 0–3.3 V scaling, so 255 gives "3.30V"; the
        // array must not be empty.
        float AnalogValue = (float) ((float) (dataArray[0] & 0xFF) * 3.3) / 255;    
        convMessage = String.format("%.2fV", AnalogValue);
        
        writeLog(FunctionNum.GET_ANALOG_SENSOR_INFORMATION_AS_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Success. Value:%s", convMessage));
        return convMessage;
    }
    
    private String stringBytesToIntegerString(byte[] dataArray){

    	writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_START, String.format("Convert string bytes to string of number"));

        String convMessage = "";

        if (dataArray == null)
        {
            writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Input data array is null"));
            return "";
        }

        try
        {
            convMessage = new String(dataArray, "US-ASCII");
        }
        catch (UnsupportedEncodingException ex)
        {
            writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error : %s", ex.getMessage()));
            return "";
        }

        // The ASCII digits are parsed and printed again to drop leading zeros; "0042" becomes
        // "42". Text that is not a number gives an empty string.
        try
        {
            convMessage = String.format("%d", Long.valueOf(convMessage));
        }
        catch (NumberFormatException ex)
        {
            writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Internal error : %s", ex.getMessage()));
            return "";
        }

        writeLog(FunctionNum.STRING_BYTES_TO_INTEGER_STRING, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Success. Value:%s", convMessage));
    	return convMessage;
    }
    
    private static String escapeHtml(String text)
    {
        // String.valueOf turns a null input into the text "null" instead of throwing.
        String value = String.valueOf(text);
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            // The five characters that can end or alter HTML text or attributes are replaced by
            // entities; for example "A<B" becomes "A&lt;B". All other characters pass through
            // unchanged.
            switch (c)
            {
                case '&':
                    builder.append("&amp;");
                    break;
                case '<':
                    builder.append("&lt;");
                    break;
                case '>':
                    builder.append("&gt;");
                    break;
                case '"':
                    builder.append("&quot;");
                    break;
                case '\'':
                    builder.append("&#39;");
                    break;
                default:
                    builder.append(c);
                    break;
            }
        }
        return builder.toString();
    }

    private InputStream getFileFromResources(String fileName)
    {
        ClassLoader classLoader = this.getClass().getClassLoader();

        // The name is looked up through the class loader, so it is a class-path path without a
        // leading slash.
        InputStream resource = classLoader.getResourceAsStream(fileName);
        if (resource == null)
        {
            // A missing resource, including the empty path returned for an unsupported printer,
            // throws IllegalArgumentException. Only getIconName's catch clause handles this
            // exception.
            throw new IllegalArgumentException("file is not found!");
        }
        else
        {   // the stream holding the file content
            // The stream goes straight to DocumentBuilder.parse in the calling methods.
            return resource;
        }
    }

    private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String message)
    {
        if (mTecLog != null)
        {
            // The type code picks the log level: 1 error, 2 warning, 4 info, 8 trace, and any
            // other value falls back to info. The hint is only passed on for info and trace.
            switch (type)
            {
                case 1:
                    mTecLog.logError(funcNum.getValue(), message);
                    break;
                case 2:
                    mTecLog.logWarn(funcNum.getValue(), message);
                    break;
                case 4:
                    mTecLog.logInfo(hint, funcNum.getValue(), message);
                    break;
                case 8:
                    mTecLog.logTrace(hint, funcNum.getValue(), message);
                    break;
                default:
                    mTecLog.logInfo(hint, funcNum.getValue(), message);
                    break;
            }
        }
    }
    // </editor-fold>
}
