/*
 * Routes printer operations to one of two model-specific helpers according to the printer type,
 * and loads or merges XML resources that describe maintenance counters, error status commands,
 * sensors and application settings. Most public methods compare printerInfo.type with DN_PN1200
 * and DN_PN1300, forward the call to the matching helper, and then copy that helper's latest error
 * message into mLatestErrorMessage so a caller can read it through getLatestErrorMessage
 * afterwards. Printers of any other type get a fixed default result (0, -1, null or true,
 * depending on the method). The sensor and error-status readers talk to the printer directly with
 * three-attempt retry loops. combineXmlFile merges up to three "Utility" XML files, one
 * application element at a time, and writes the result to disk.
 */
package com.drasavel.support.miscellaneous;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterInterface;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.ApplicationNames;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.miscellaneous.printer.DNP1200Limitation;
import com.drasavel.support.miscellaneous.printer.DNP1300Limitation;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds one helper per supported model plus a single error-message field that every dispatching
 * call overwrites, so the message always describes the most recent call that set it.
 */
public class Limitation {
    //region Fields
    //region Private Objects
    private final DNP1200Limitation mLimitation_DNP1200;
    /**
     * Both helpers are created once in the constructor and reused for every call; the reference
     * never changes after construction.
     */
    private final DNP1300Limitation mLimitation_DNP1300;
    /**
     * Left null by the no-argument constructor, because that constructor never assigns it.
     */
    private TECJLog mTecLog;
    //endregion

    //region Private Fields
    private String mLatestErrorMessage;
    //endregion
    //endregion

    //region Constructor
    public Limitation() {
        // mTecLog has not been assigned at this point, so both helpers receive a null log.
        mLimitation_DNP1200 = new DNP1200Limitation(mTecLog);
        mLimitation_DNP1300 = new DNP1300Limitation(mTecLog);
    }

    public Limitation(TECJLog tecLog) {
        // The log is stored before the helpers are built because each helper is handed the field's
        // current value; building them first would pass null.
        mTecLog = tecLog;
        mLimitation_DNP1200 = new DNP1200Limitation(mTecLog);
        mLimitation_DNP1300 = new DNP1300Limitation(mTecLog);
    }
    //endregion

    //region Public Functions
    public int getPredictedSendingCount(PrinterInformation printerInfo, byte[] command) {
        // Only the two known models produce a prediction; any other type falls through and yields
        // 0.
        if (printerInfo.type == PrinterType.DN_PN1200) {
            return mLimitation_DNP1200.getPredictedSendingCount(command);
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            return mLimitation_DNP1300.getPredictedSendingCount(command);
        }

        return 0;
    }

    /**
     * Get print command for printer
     *
     * @param printerInfo Printer information
     * @param filepath80mm Path of logo 80 mm
     * @param isAddLF True/False : to add LF
     * @param lineFeed Number of line feed
     * @param isAddCut True/False : to add Cut
     * @return command
     */
    public byte[] getPrintSampleReceiptCommand(PrinterInformation printerInfo, String filepath80mm, String filepath58mm, String filepathSlip, boolean isAddLF, int lineFeed, boolean isAddCut, boolean mIsReceipt) {
        byte[] cmd = null;
        // Cleared first so that a message from an earlier call cannot survive; for an unknown
        // printer type the method returns null with an empty message.
        mLatestErrorMessage = "";
        if (printerInfo.type == PrinterType.DN_PN1200) {
            // The DNP1200 helper takes no slip logo path and no receipt flag, so filepathSlip and
            // mIsReceipt only affect DNP1300 printers.
            cmd = mLimitation_DNP1200.getPrintSampleReceiptCommand(printerInfo, filepath80mm, filepath58mm, isAddLF, lineFeed, isAddCut);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            cmd = mLimitation_DNP1300.getPrintSampleReceiptCommand(printerInfo, filepath80mm, filepath58mm, filepathSlip, isAddLF, lineFeed, isAddCut, mIsReceipt);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }
        return cmd;
    }

    /**
     * Print sample receipt
     *
     * @param printerInfo Printer information
     * @param commands commands to print
     * @param step Step
     * @return
     */
    public long printSampleReceipt(PrinterInformation printerInfo, byte[] commands, int step) {
        // Starts at -1, which is what an unknown printer type gets back, together with an empty
        // error message.
        long ret = -1;
        mLatestErrorMessage = "";
        if (printerInfo.type == PrinterType.DN_PN1200) {
            ret = mLimitation_DNP1200.printSampleReceipt(printerInfo, commands, step);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            ret = mLimitation_DNP1300.printSampleReceipt(printerInfo, commands, step);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }
        return ret;
    }

    /**
     * Sends one 1024-byte window of commands, selected by step, without connecting or dispatching
     * by model. For example, with 2500 command bytes, step 0 sends bytes 0..1023, and step 2
     * starts at index 2048 and sends min(1024, 452) = 452 bytes. It returns 0 when the printer
     * accepts exactly size bytes within the 10000 timeout, and otherwise returns -1 with a fixed
     * message.
     */
    public long sendDataNoConnect(PrinterInformation printerInfo, byte[] commands, int step) {
        mLatestErrorMessage = "";
        final long initRet = 0;
        int index = step * 1024;
        // The last window is shorter than 1024 whenever the command length is not a multiple of
        // 1024.
        int size = Math.min(1024, commands.length - step * 1024);
        if (printerInfo.send(commands, index, size, 10000) != size) {
            mLatestErrorMessage = "Can't Send a part of Command";
            return -1;
        }
        return initRet;
    }

    /**
     * Check is in error condition
     *
     * @param printerInfo Printer information
     * @return True/False : is in error condition
     */
    public boolean checkIsInErrorCondition(PrinterInformation printerInfo) {
        // Defaults to true, so an unknown printer type is reported as being in error and the
        // previous error message is left untouched.
        boolean isInErrorState = true;
        if (printerInfo.type == PrinterType.DN_PN1200) {
            // The connection is opened only around the helper's check and closed again before the
            // helper's message is copied.
            printerInfo.connectToThis(1000);
            isInErrorState = mLimitation_DNP1200.checkIsInErrorCondition(printerInfo);
            printerInfo.disconnect();
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            printerInfo.connectToThis(1000);
            isInErrorState = mLimitation_DNP1300.checkIsInErrorCondition(printerInfo);
            printerInfo.disconnect();
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }
        return isInErrorState;
    }

    /**
     * Prepares a DNP1300 printer for either the receipt or the slip station; for any other type it
     * returns 0 without contacting the printer. Every failure branch disconnects before returning
     * and sets a message. mLatestErrorMessage is not cleared on entry, so on success it still
     * holds whatever the last call left there.
     */
    public long selectStation(PrinterInformation printerInfo, boolean mIsReceiptTest) {
        boolean isSlipReady = true;
        long initRet = 0;
        byte[] command = null;
        if (printerInfo.type == PrinterType.DN_PN1300) {
            printerInfo.connectToThis(1000);
            if (initRet != 0) {
                mLatestErrorMessage = String.format("Failed to connect to printer. Ret:%d", initRet);
                printerInfo.disconnect();
                return initRet;
            }

            // The order of checks differs by station. For a receipt test, the error check runs
            // before the station is selected. For a slip test, the station is selected first and
            // then slip readiness is checked.
            if (mIsReceiptTest) {
                if (mLimitation_DNP1300.checkIsInErrorCondition(printerInfo)) {
                    mLatestErrorMessage = String.format("Printer is in error condition.");
                    printerInfo.disconnect();
                    return -1;
                }

                if (mLimitation_DNP1300.selectStation(printerInfo, mIsReceiptTest) < 0) {
                    mLatestErrorMessage = String.format("Send Data Failed.");
                    printerInfo.disconnect();
                    return -1;
                }
            }
            else {
                if (mLimitation_DNP1300.selectStation(printerInfo, mIsReceiptTest) < 0) {
                    mLatestErrorMessage = String.format("Send Data Failed.");
                    printerInfo.disconnect();
                    return -1;
                }

                // A false result means the slip is not ready; the helper's own message is
                // preferred when it supplies one.
                isSlipReady = mLimitation_DNP1300.checkIsSlipReady(printerInfo);
                if (!isSlipReady) {
                    mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
                    // Falls back to a generic message when the helper left its message empty, so a
                    // -1 return always comes with some text.
                    if (mLatestErrorMessage.equalsIgnoreCase("")) {
                        mLatestErrorMessage = String.format("Printer is in error condition.");
                    }
                    printerInfo.disconnect();
                    return -1;
                }
            }

        }
        return initRet;
    }

    /**
     * Print configuration information
     *
     * @param printerInfo Printer information
     * @return
     */
    public long printConfiguration(PrinterInformation printerInfo) {
        long ret = -1;

        // This is the only dispatching method that guards against a null printer; the others read
        // printerInfo.type directly.
        if (printerInfo == null) {
            mLatestErrorMessage = String.format("There is no printer selected");
            return -1;
        }

        // For an unknown type ret stays -1, and mLatestErrorMessage keeps its value from the
        // previous call because it is not reset here.
        if (printerInfo.type == PrinterType.DN_PN1200) {
            ret = mLimitation_DNP1200.printConfiguration(printerInfo);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            ret = mLimitation_DNP1300.printConfiguration(printerInfo);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }
        return ret;
    }

    /**
     * Factory reset
     *
     * @param printerInfo
     * @param step Step
     * @return
     */
    public long factoryReset(PrinterInformation printerInfo, int step) {
        long ret = -1;

        // step is passed through unchanged to the helper. For an unknown type the method returns
        // -1 without touching the error message.
        if (printerInfo.type == PrinterType.DN_PN1200) {
            ret = mLimitation_DNP1200.factoryReset(printerInfo, step);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            ret = mLimitation_DNP1300.factoryReset(printerInfo, step);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }
        return ret;

    }

    /**
     * Fill MaintenanceCounter list from MaintenanceCounter list stored in xml
     *
     * @param printerType Printer type
     * @return
     */
    public List<MaintenanceCounter> listMaintenanceCounterFromResource(PrinterType printerType) {
        // Builds one MaintenanceCounter from each MaintenanceCounter element under the first
        // MaintenanceCounters element in the model's XML resource. It returns null on an I/O,
        // parser-configuration or parse error, so callers must tell null apart from an empty list.
        List<MaintenanceCounter> maintenaceCounters = new ArrayList<>();
        String xmlPath = "";
        // The XML path comes from the matching helper; for any other type it stays empty before
        // being looked up on the classpath.
        if (printerType == PrinterType.DN_PN1200) {
            xmlPath = mLimitation_DNP1200.getXMLPath();
        } else if (printerType == PrinterType.DN_PN1300) {
            xmlPath = mLimitation_DNP1300.getXMLPath();
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            // When the resource is missing, getFileFromResources throws IllegalArgumentException,
            // which the catch below does not cover, so the exception reaches the caller.
            Document dom = db.parse(getFileFromResources(xmlPath));
            dom.getDocumentElement().normalize();
            org.w3c.dom.Element rootElement = dom.getDocumentElement();
            NodeList counterListNodes = rootElement.getElementsByTagName("MaintenanceCounters");
            // Assumes the document has at least one MaintenanceCounters element; only the first
            // one is read.
            org.w3c.dom.Element counterListElement = (org.w3c.dom.Element) counterListNodes.item(0);
            NodeList counterNodes = counterListElement.getElementsByTagName("MaintenanceCounter");
            for (int index = 0; index < counterNodes.getLength(); ++index) {
                org.w3c.dom.Element counterElement = (org.w3c.dom.Element) counterNodes.item(index);
                // DOM getAttribute returns an empty string for an absent attribute, so a counter
                // without label or clear_command is built with empty strings rather than null.
                MaintenanceCounter maintenanceCounter = new MaintenanceCounter(counterElement.getAttribute("label"), counterElement.getAttribute("clear_command"));
                maintenaceCounters.add(maintenanceCounter);
            }
        } catch (IOException | ParserConfigurationException | SAXException ex) {
            return null;
        }
        return maintenaceCounters;
    }

    /**
     * Fill Error Status list from Error Status list stored in xml
     *
     * @param printerType
     * @return
     */
    public List<ErrorStatusCommand> listErrorStatusCommandFromResource(PrinterType printerType) {
        // Builds a tree of ErrorStatusCommand, then StatusByte, then StatusBit from the first
        // Errors element in the model's XML resource, and returns null on an I/O,
        // parser-configuration or parse failure.
        List<ErrorStatusCommand> errorCommands = new ArrayList<>();
        String xmlPath = "";
        if (printerType == PrinterType.DN_PN1200) {
            xmlPath = mLimitation_DNP1200.getXMLPath();
        }
        else if (printerType == PrinterType.DN_PN1300) {
            xmlPath = mLimitation_DNP1300.getXMLPath();
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(getFileFromResources(xmlPath));
            dom.getDocumentElement().normalize();
            org.w3c.dom.Element rootElement = dom.getDocumentElement();
            NodeList errorNodes = rootElement.getElementsByTagName("Errors");
            // Assumes at least one Errors element exists; any later Errors elements are ignored.
            org.w3c.dom.Element errorElement = (org.w3c.dom.Element) errorNodes.item(0);
            NodeList cmdNodes = errorElement.getElementsByTagName("Command");
            for (int index = 0; index < cmdNodes.getLength(); ++index) {
                org.w3c.dom.Element cmdElement = (org.w3c.dom.Element) cmdNodes.item(index);
                // returnLength is parsed with Integer.valueOf, so a missing or non-numeric value
                // throws NumberFormatException, which is not among the caught exceptions.
                ErrorStatusCommand errorCommand = new ErrorStatusCommand(cmdElement.getAttribute("command"),  cmdElement.getAttribute("prtr_command"), Integer.valueOf(cmdElement.getAttribute("returnLength")));
                // getElementsByTagName matches all descendants, not just direct children, so Byte
                // elements nested at any depth under this Command are collected.
                NodeList byteNodes = cmdElement.getElementsByTagName("Byte");
                StatusByte[] statusBytes = new StatusByte[byteNodes.getLength()];
                for (int byteIndex = 0; byteIndex < byteNodes.getLength(); ++byteIndex) {
                    org.w3c.dom.Element byteElement = (org.w3c.dom.Element) byteNodes.item(byteIndex);
                    // The byte and bit index attributes are parsed the same way and must be
                    // integers.
                    StatusByte statusByte = new StatusByte(Integer.valueOf(byteElement.getAttribute("index")));
                    NodeList bitNodes = byteElement.getElementsByTagName("Bit");
                    StatusBit[] statusBits = new StatusBit[bitNodes.getLength()];
                    for (int bitIndex = 0; bitIndex < bitNodes.getLength(); ++bitIndex) {
                        org.w3c.dom.Element bitElement = (org.w3c.dom.Element) bitNodes.item(bitIndex);
                        StatusBit statusBit = new StatusBit(Integer.valueOf(bitElement.getAttribute("index")), bitElement.getAttribute("on"), bitElement.getAttribute("off"));
                        statusBits[bitIndex] = statusBit;
                    }
                    statusByte.statusBits = statusBits;
                    statusBytes[byteIndex] = statusByte;
                    // Assigned on every byte iteration with the same array, so a Command that has
                    // no Byte children keeps whatever statusBytes the constructor set.
                    errorCommand.statusBytes = statusBytes;
                }
                errorCommands.add(errorCommand);
            }

        } catch (IOException | ParserConfigurationException | SAXException ex) {
            return null;
        }
        return errorCommands;
    }

    /**
     * Fill Sensor Object list from Sensor list stored in xml
     *
     * @param printerType
     * @return
     */
    public List<Sensor> listSensorObjectsFromResource(PrinterType printerType) {
        // Builds one Sensor from each Sensor element under the first Sensors element, including
        // optional Recent children that carry the commands for reading recent on/off values. It
        // returns null on an I/O, parser-configuration or parse failure.
        List<Sensor> sensors = new ArrayList<>();
        String xmlPath = "";
        if (printerType == PrinterType.DN_PN1200) {
            xmlPath = mLimitation_DNP1200.getXMLPath();
        }
        else if (printerType == PrinterType.DN_PN1300) {
            xmlPath = mLimitation_DNP1300.getXMLPath();
        }
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(getFileFromResources(xmlPath));
            dom.getDocumentElement().normalize();
            org.w3c.dom.Element rootElement = dom.getDocumentElement();
            NodeList sensorListNodes = rootElement.getElementsByTagName("Sensors");
            org.w3c.dom.Element sensorListElement = (org.w3c.dom.Element) sensorListNodes.item(0);
            NodeList sensorNodes = sensorListElement.getElementsByTagName("Sensor");
            for (int index = 0; index < sensorNodes.getLength(); ++index) {
                org.w3c.dom.Element sensorElement = (org.w3c.dom.Element) sensorNodes.item(index);
                // bitIndex must be an integer attribute; command, prtr_command, on and off are
                // passed through as strings.
                Sensor sensor = new Sensor(sensorElement.getAttribute("label"), sensorElement.getAttribute("command"),  sensorElement.getAttribute("prtr_command"), Integer.valueOf(sensorElement.getAttribute("bitIndex")), sensorElement.getAttribute("on"), sensorElement.getAttribute("off"));
                NodeList recentOnOffNodes = sensorElement.getElementsByTagName("Recent");
                // Set from the presence of Recent children alone, even if none of them has type on
                // or off. getSensorState relies on this flag to decide whether to query recent
                // values.
                sensor.isSupportRecentOnOffValue = recentOnOffNodes.getLength() > 0;
                for (int recentIndex = 0; recentIndex < recentOnOffNodes.getLength(); ++recentIndex) {
                    org.w3c.dom.Element recentOnOffElement = (org.w3c.dom.Element) recentOnOffNodes.item(recentIndex);
                    // type is compared case-insensitively. An element whose type is neither on nor
                    // off is ignored, and a later element of the same type overwrites the commands
                    // taken from an earlier one.
                    if (recentOnOffElement.getAttribute("type").equalsIgnoreCase("on")) {
                        // Both the plain and the printer-class variant are stored as bytes decoded
                        // from hex attribute text, one pair per direction.
                        sensor.getRecentOnCommand = CommonFunction.hexStringToByteArray(recentOnOffElement.getAttribute("command"));
                        sensor.getRecentOnCommand_PrinterClass = CommonFunction.hexStringToByteArray(recentOnOffElement.getAttribute("prtr_command"));
                    }
                    if (recentOnOffElement.getAttribute("type").equalsIgnoreCase("off")) {
                        sensor.getRecentOffCommand = CommonFunction.hexStringToByteArray(recentOnOffElement.getAttribute("command"));
                        sensor.getRecentOffCommand_PrinterClass = CommonFunction.hexStringToByteArray(recentOnOffElement.getAttribute("prtr_command"));
                    }
                }
                sensors.add(sensor);
            }
        } catch (IOException | ParserConfigurationException | SAXException ex) {
            return null;
        }
        return sensors;
    }

    /**
     * Get sensor state from printer
     *
     * @param printerInfo Printer information
     * @param sensor Sensor
     * @return
     */
    public long getSensorState(PrinterInformation printerInfo, Sensor sensor) {
        // USB printers use the printer-class variants of each command, and every other interface
        // uses the plain variants.
        byte[] command = printerInfo.interfaceType == PrinterInterface.USB ? sensor.command_PrinterClass : sensor.command;
        byte[] getOnValueCommand = printerInfo.interfaceType == PrinterInterface.USB ? sensor.getRecentOnCommand_PrinterClass : sensor.getRecentOnCommand;
        byte[] getOffValueCommand = printerInfo.interfaceType == PrinterInterface.USB ? sensor.getRecentOffCommand_PrinterClass : sensor.getRecentOffCommand;
        // A single reply byte is requested and only reply[0] is used, for the state and for each
        // recent value.
        byte[] reply = new byte[1];
        long transferRet = 0;
        int retry = 3;
        // Printers driven through the Windows driver cannot be polled this way and get -1 before
        // any transfer.
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return -1;
        } else {
            // Makes up to three attempts, stopping on the first positive transfer result. After
            // each failed attempt it waits 20 and clears the receive buffer, so leftover bytes are
            // discarded before the next attempt.
            for (retry = 3; retry > 0; --retry) {
                transferRet = printerInfo.realTimeTransfer(command, command.length, reply, reply.length, 5000);
                if (transferRet > 0) {
                    break;
                }
                CommonFunction.sleep(20);
                printerInfo.clearReceiveBuffer();
            }
            // After three failed attempts, the last non-positive result (0 or negative) is
            // returned and the sensor is left unchanged.
            if (transferRet <= 0) {
                return transferRet;
            }
            // The main state is updated before the recent values are fetched, so a later failure
            // still leaves the new state on the sensor while its recent values stay as they were.
            sensor.updateState(reply[0]);
            if (sensor.isSupportRecentOnOffValue) {
                for (retry = 3; retry > 0; --retry) {
                    transferRet = printerInfo.realTimeTransfer(getOnValueCommand, getOnValueCommand.length, reply, reply.length, 5000);
                    if (transferRet > 0) {
                        break;
                    }
                    CommonFunction.sleep(20);
                    printerInfo.clearReceiveBuffer();
                }
                if (transferRet <= 0) {
                    return transferRet;
                }
                // Copied out of reply because the next transfer reuses the same one-byte buffer
                // and would overwrite it.
                byte onByte = reply[0];
                for (retry = 3; retry > 0; --retry) {
                    transferRet = printerInfo.realTimeTransfer(getOffValueCommand, getOffValueCommand.length, reply, reply.length, 5000);
                    if (transferRet > 0) {
                        break;
                    }
                    CommonFunction.sleep(20);
                    printerInfo.clearReceiveBuffer();
                }
                if (transferRet <= 0) {
                    return transferRet;
                }
                byte offByte = reply[0];
                // The recent values are updated only after both the on and off reads succeed.
                sensor.updateRecentValue(onByte, offByte);
            }
        }
        // On success this is the positive result of the last transfer made.
        return transferRet;
    }

    /**
     * Get error state from printer
     *
     * @param printerInfo Printer information
     * @param errorStatus Error Status
     * @return
     */
    public long getErrorState(PrinterInformation printerInfo, ErrorStatusCommand errorStatus) {
        // Uses the same interface choice and the same three-attempt retry loop as getSensorState,
        // but issues only a single status command.
        byte[] command = printerInfo.interfaceType == PrinterInterface.USB ? errorStatus.command_PrinterClass : errorStatus.command;
        // A one-byte reply buffer is used whatever returnLength the command was loaded with, and
        // the whole array is handed to getStatus.
        byte[] reply = new byte[1];
        long transferRet = 0;
        int retry = 3;
        if (printerInfo.interfaceType == PrinterInterface.WINDOWS_DRIVER) {
            return -1;
        } else {
            for (retry = 3; retry > 0; --retry) {
                transferRet = printerInfo.realTimeTransfer(command, command.length, reply, reply.length, 5000);
                if (transferRet > 0) {
                    break;
                }
                CommonFunction.sleep(20);
                printerInfo.clearReceiveBuffer();
            }
            if (transferRet <= 0) {
                return transferRet;
            }
            // The status is decoded only after a positive transfer; on failure errorStatus keeps
            // its earlier values.
            errorStatus.getStatus(reply);
        }
        return transferRet;
    }

    /**
     * Get cash drawer status from printer
     *
     * @param printerInfo Printer information
     * @param drawer1 Cash drawer 1
     * @param drawer2 Cash drawer 2
     * @return
     */
    public long getCashDrawerState(PrinterInformation printerInfo, CashDrawer drawer1, CashDrawer drawer2) {

        // Both drawers are filled by the helper of the matching model; any other type returns -1
        // without contacting the printer.
        if (printerInfo.type == PrinterType.DN_PN1200) {
            return mLimitation_DNP1200.getCashDrawerState(printerInfo, drawer1, drawer2);
        }
        else if (printerInfo.type == PrinterType.DN_PN1300) {
            return mLimitation_DNP1300.getCashDrawerState(printerInfo, drawer1, drawer2);
        }
        else {
            return -1;
        }
    }

    /**
     * Kick cash drawer
     *
     * @param printerInfo Printer information
     * @param id Cash drawer id which you want to kick open
     * @return
     */
    public long kickDrawer(PrinterInformation printerInfo, int id) {
        // The drawer id is passed to the helper unchanged; any other printer type returns -1.
        if (printerInfo.type == PrinterType.DN_PN1200) {
            return mLimitation_DNP1200.kickDrawer(printerInfo, id);
        }
        else if (printerInfo.type == PrinterType.DN_PN1300) {
            return mLimitation_DNP1300.kickDrawer(printerInfo, id);
        }
        else {
            return -1;
        }
    }

    /**
     * Combine LIMITATION xml file
     *
     * @param file1Name file 1
     * @param file2Name file 2
     * @param file3Name file 3
     * @param combineFileName Combined file name
     * @return
     */
    public boolean combineXmlFile(String file1Name, String file2Name, String file3Name, String combineFileName) {
        // Merges the Application elements of up to three XML files into a new document with root
        // Utility and writes it to combineFileName. It returns false and stores the exception
        // message on any parse or write failure, and true only after the file has been written.
        mLatestErrorMessage = "";
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Input files are user supplied: do not resolve external entities
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Together with the two features above, entity references in the inputs are left as
            // references instead of being replaced by their content.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();

            // An empty name marks the slot as absent: its document and node list stay null, and
            // the name lookup below returns null for that slot.
            Document doc1 = file1Name.length() > 0 ? db.parse(file1Name) : null;
            Document doc2 = file2Name.length() > 0 ? db.parse(file2Name) : null;
            Document doc3 = file3Name.length() > 0 ? db.parse(file3Name) : null;

            Document combinedDoc = db.newDocument();

            Element combinedRootElement = combinedDoc.createElement("Utility");
            combinedDoc.appendChild(combinedRootElement);

            Element rootElement1 = null, rootElement2 = null, rootElement3 = null;
            NodeList applicationNodeList1 = null, applicationNodeList2 = null, applicationNodeList3 = null;

            if (doc1 != null) {
                // Normalizing merges adjacent text nodes before the elements are copied.
                doc1.getDocumentElement().normalize();
                rootElement1 = doc1.getDocumentElement();
                applicationNodeList1 = rootElement1 != null ? rootElement1.getElementsByTagName("Application") : null;
            }

            if (doc2 != null) {
                doc2.getDocumentElement().normalize();
                rootElement2 = doc2.getDocumentElement();
                applicationNodeList2 = rootElement2 != null ? rootElement2.getElementsByTagName("Application") : null;
            }

            if (doc3 != null) {
                doc3.getDocumentElement().normalize();
                rootElement3 = doc3.getDocumentElement();
                applicationNodeList3 = rootElement3 != null ? rootElement3.getElementsByTagName("Application") : null;
            }

            // Values are visited in enum order, which also fixes the order of the Application
            // elements in the output.
            for (ApplicationNames type : ApplicationNames.values()) {

                // Each lookup returns the first Application element whose name attribute equals
                // the type's value, or null when the file is absent or has no such element.
                Element appElement1 = getDomDocumentElementFromNodeListByName(applicationNodeList1, type.getValue());
                Element appElement2 = getDomDocumentElementFromNodeListByName(applicationNodeList2, type.getValue());
                Element appElement3 = getDomDocumentElementFromNodeListByName(applicationNodeList3, type.getValue());

                // The array order sets precedence: file 1 wins over file 2, and file 2 over file
                // 3, wherever only one copy is kept or duplicates are dropped.
                Element[] appElements = {appElement1, appElement2, appElement3};

                //Group 1: PRINTER_INFORMATION, HEALTH_ANALYSIS, ERROR_HISTORY, ANALYZE_THERMAL_HEAD
                if ((type == ApplicationNames.PRINTER_INFORMATION) ||
                        (type == ApplicationNames.HEALTH_ANALYSIS) ||
                        (type == ApplicationNames.ERROR_HISTORY) ||
                        (type == ApplicationNames.ANALYZE_THERMAL_HEAD)) {
                    // These types are left out of the combined file entirely. A type not matched
                    // by any branch below also adds nothing.
                    continue;
                }
                //FW DOWNLOAD
                else if (type == ApplicationNames.FW_DOWNLOAD) {
                    // The first non-null element is imported whole. Each later one contributes
                    // only the Firmware entries whose fileName is not yet present. For example,
                    // file 1 with a.bin and b.bin plus file 2 with b.bin and c.bin gives a.bin,
                    // b.bin and c.bin.
                    boolean isFWNodeAlreadyAdded = false;
                    Node combinedFWNode = null;
                    for (Element appElement : appElements) {
                        if (appElement != null) {
                            if (isFWNodeAlreadyAdded) {
                                Element tempElement = (Element) combinedFWNode;


                                // Both this element and the incoming one must contain a Firmwares
                                // child, otherwise the cast result is null. This NodeList is live,
                                // so firmware appended during the loop is seen by later lookups,
                                // and duplicates within one later file are added only once.
                                NodeList fwFileNodes1 = ((Element) tempElement
                                        .getElementsByTagName("Firmwares")
                                        .item(0))
                                        .getElementsByTagName("Firmware");

                                // New Firmwares
                                NodeList fwFileNodes2 = ((Element) appElement
                                        .getElementsByTagName("Firmwares")
                                        .item(0))
                                        .getElementsByTagName("Firmware");

                                for (int index = 0; index < fwFileNodes2.getLength(); ++index) {
                                    org.w3c.dom.Element fwFileElement = (org.w3c.dom.Element) fwFileNodes2.item(index);

                                    String fileName = fwFileElement.getAttribute("fileName");
                                    // fileName comparison is an exact, case-sensitive string
                                    // match.
                                    Element temp_ApplicationElement = getDomDocumentElementFromNodeListByAttribute(fwFileNodes1, "fileName", fileName);
                                    if (temp_ApplicationElement == null) {
                                            ((Element) tempElement
                                                    .getElementsByTagName("Firmwares")
                                                    .item(0))
                                                    .appendChild(combinedDoc.importNode(fwFileElement, true));
                                    }
                                }
                            } else {
                                // importNode makes a deep copy owned by combinedDoc, which is
                                // required because a node from another document cannot be appended
                                // directly.
                                combinedFWNode = combinedDoc.importNode(appElement, true);
                                combinedRootElement.appendChild(combinedFWNode);

                                isFWNodeAlreadyAdded = true;
                            }
                        }
                    }
                }
                else if (type == ApplicationNames.PRINTER_CONFIGURATION) {
                    // Only the first present configuration is kept; configurations from later
                    // files are ignored, with no merging.
                    for (Element appElement : appElements) {
                        if (appElement != null) {
                            combinedRootElement.appendChild(combinedDoc.importNode(appElement, true));
                            break;
                        }
                    }
                }
                //Group LOGO DOWNLOAD
                else if (type == ApplicationNames.LOGO_DOWNLOAD) {
                    // As with firmware, the first present logo element is imported whole and later
                    // files add Logo entries under Logos only when an equivalent entry is not
                    // already there. The meaning of "equivalent" depends on the name attribute.
                    boolean isLogoNodeAlreadyAdded = false;
                    Node combinedLogoNode = null;
                    for (Element appElement : appElements) {
                        if (appElement != null) {
                            if (isLogoNodeAlreadyAdded) {
                                Element combinedLogoMethodElement = (Element) combinedLogoNode;
                                // Live list of the combined Logo entries, so entries appended from
                                // a later file take part in the duplicate checks for the entries
                                // that follow.
                                NodeList combinedLogoMethodNodes = ((Element) combinedLogoMethodElement
                                .getElementsByTagName("Logos")
                                .item(0))
                                .getElementsByTagName("Logo");

                                NodeList logoMethodNodesToBeCombined = ((Element) appElement
                                        .getElementsByTagName("Logos")
                                        .item(0))
                                        .getElementsByTagName("Logo");

                                for (int index = 0; index < logoMethodNodesToBeCombined.getLength(); ++index) {
                                    Element logoMethodElement = (Element) logoMethodNodesToBeCombined.item(index);
                                    String methodName = logoMethodElement.getAttribute("name");

                                    // Delete and Print entries count as duplicates only when name,
                                    // memory, key1 and key2 all match exactly. The name is
                                    // classified case-insensitively but matched case-sensitively.
                                    if (methodName.equalsIgnoreCase("Delete") || (methodName.equalsIgnoreCase("Print"))) {
                                        String memory = logoMethodElement.getAttribute("memory");
                                        String key1 = logoMethodElement.getAttribute("key1");
                                        String key2 = logoMethodElement.getAttribute("key2");
                                        Element temp_LogoMethodElement = getDomDocumentElementFromNodeListByAttributes(combinedLogoMethodNodes, "name", methodName, "memory", memory, "key1", key1, "key2", key2);
                                        if (temp_LogoMethodElement == null) {
                                            ((Element) combinedLogoMethodElement
                                                    .getElementsByTagName("Logos")
                                                    .item(0))
                                                    .appendChild(combinedDoc.importNode(logoMethodElement, true));
                                        }

                                    } else if (methodName.equalsIgnoreCase("Download")) {
                                        String key1 = logoMethodElement.getAttribute("key1");
                                        String key2 = logoMethodElement.getAttribute("key2");
                                        // A Download entry is dropped when any existing Logo has
                                        // the same key1 and key2, whatever that entry's name is.
                                        Element temp_LogoMethodElement = getDomDocumentElementFromNodeListByAttributes(combinedLogoMethodNodes, "key1", key1, "key2", key2);
                                        if (temp_LogoMethodElement == null) {
                                            ((Element) combinedLogoMethodElement
                                                    .getElementsByTagName("Logos")
                                                    .item(0))
                                                    .appendChild(combinedDoc.importNode(logoMethodElement, true));
                                        }

                                    } else if (methodName.equalsIgnoreCase("Watermark") || (methodName.equalsIgnoreCase("TopLogo")) || (methodName.equalsIgnoreCase("BottomLogo"))) {
                                        String isEnable = logoMethodElement.getAttribute("isEnable");
                                        // A disabled Watermark, TopLogo or BottomLogo is added
                                        // only if no enabled entry with the same name exists yet.
                                        // An earlier disabled entry never blocks anything, so a
                                        // later enabled entry can still be added beside it.
                                        if (isEnable.equalsIgnoreCase("false")) {
                                            Element temp_LogoMethodElement = getDomDocumentElementFromNodeListByAttributes(combinedLogoMethodNodes, "name", methodName, "isEnable", "true");
                                            if (temp_LogoMethodElement == null) {
                                                ((Element) combinedLogoMethodElement
                                                        .getElementsByTagName("Logos")
                                                        .item(0))
                                                        .appendChild(combinedDoc.importNode(logoMethodElement, true));
                                            }
                                        } else {
                                            String key1 = logoMethodElement.getAttribute("key1");
                                            String key2 = logoMethodElement.getAttribute("key2");
                                            // An enabled entry is skipped only when an enabled
                                            // entry with the same name, key1 and key2 is already
                                            // present. For example, enabled TopLogo with keys 1/2
                                            // and then 1/3 yields two entries.
                                            Element temp_LogoMethodElement = getDomDocumentElementFromNodeListByAttributes(combinedLogoMethodNodes, "name", methodName, "isEnable", "true", "key1", key1, "key2", key2);
                                            if (temp_LogoMethodElement == null) {
                                                ((Element) combinedLogoMethodElement
                                                        .getElementsByTagName("Logos")
                                                        .item(0))
                                                        .appendChild(combinedDoc.importNode(logoMethodElement, true));
                                            }
                                        }
                                    }
                                }
                            } else {
                                combinedLogoNode = combinedDoc.importNode(appElement, true);
                                combinedRootElement.appendChild(combinedLogoNode);

                                isLogoNodeAlreadyAdded = true;
                            }
                        }
                    }
                }
            }

            try {
                // Output is indented XML in UTF-8. The indent-amount key is a property of the
                // JDK's built-in Apache-based transformer and sets four spaces per level.
                Transformer tr = TransformerFactory.newInstance().newTransformer();
                tr.setOutputProperty(OutputKeys.INDENT, "yes");
                tr.setOutputProperty(OutputKeys.METHOD, "xml");
                tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

                try {
                    // The extension check is case-insensitive, so "out" becomes "out.xml" while
                    // "out.XML" is kept as given.
                    if(!CommonFunction.getFileExtensionFromPath(combineFileName).equalsIgnoreCase(".xml")) {
                        combineFileName = combineFileName + ".xml";
                    }

                    // FileOutputStream replaces any existing file with that name.
                    tr.transform(new DOMSource(combinedDoc), new StreamResult(new FileOutputStream(combineFileName)));
                } catch (FileNotFoundException | TransformerException ex1) {
                    // A file that cannot be created or a failed transform returns false with that
                    // exception's message.
                    mLatestErrorMessage = ex1.getMessage();
                    return false;
                }
            } catch (TransformerException te) {
                // Catches failures that occur while the transformer is being created.
                mLatestErrorMessage = te.getMessage();
                return false;
            }

        } catch (IOException | ParserConfigurationException | SAXException ex2) {
            // A failure to read or parse any single input aborts the whole merge, and no output
            // file is written.
            mLatestErrorMessage = ex2.getMessage();
            return false;
        }

        return true;
    }

    /**
     * Get latest error message
     *
     * @return String : latest error message
     */
    public String getLatestErrorMessage() {
        // Returns null if no method has set the field yet, and an empty string after a call that
        // cleared it and then succeeded.
        return mLatestErrorMessage;
    }
    //endregion

    //region Private Functions
    /**
     * Get Document Element match with input attribute name & value from node list
     * @param nodeList Node List
     * @param attribute Attribute name
     * @param value Attribute value
     * @return Document Element
     */
    private Element getDomDocumentElementFromNodeListByAttribute(NodeList nodeList, String attribute, String value) {
        // Linear scan that returns the first element whose attribute equals value exactly, or
        // null. DOM returns an empty string for a missing attribute, so such an element matches
        // only when value is empty.
        for (int index = 0; index < nodeList.getLength(); ++index) {
            org.w3c.dom.Element element = (org.w3c.dom.Element) nodeList.item(index);
            if (element.getAttribute(attribute) != null && element.getAttribute(attribute).equals(value)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Get Document Element match with input two attributes name & value from node list
     *
     * @param nodeList
     * @param attribute1 Attribute 1 name
     * @param value1 Attribute 1 value
     * @param attribute2 Attribute 2 name
     * @param value2 Attribute 2 value
     * @return Document Element
     */
    private Element getDomDocumentElementFromNodeListByAttributes(NodeList nodeList, String attribute1, String value1, String attribute2, String value2) {
        // Every attribute/value pair must match exactly; the first element in list order that
        // satisfies all of them is returned.
        for (int index = 0; index < nodeList.getLength(); ++index) {
            org.w3c.dom.Element element = (org.w3c.dom.Element) nodeList.item(index);
            if (element.getAttribute(attribute1) != null && element.getAttribute(attribute2) != null && element.getAttribute(attribute1).equals(value1) && element.getAttribute(attribute2).equals(value2)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Get Document Element match with input three attributes name & value from node list
     *
     * @param nodeList
     * @param attribute1 Attribute 1 name
     * @param value1 Attribute 1 value
     * @param attribute2 Attribute 2 name
     * @param value2 Attribute 2 value
     * @param attribute3 Attribute 3 name
     * @param value3 Attribute 3 value
     * @return Document Element
     */
    private Element getDomDocumentElementFromNodeListByAttributes(NodeList nodeList, String attribute1, String value1, String attribute2, String value2, String attribute3, String value3) {
        // Used for Download entries and for disabled Watermark, TopLogo and BottomLogo entries; an
        // element matches only when all three pairs match exactly.
        for (int index = 0; index < nodeList.getLength(); ++index) {
            org.w3c.dom.Element element = (org.w3c.dom.Element) nodeList.item(index);
            if (element.getAttribute(attribute1) != null && element.getAttribute(attribute2) != null && element.getAttribute(attribute3) != null && element.getAttribute(attribute1).equals(value1) && element.getAttribute(attribute2).equals(value2) && element.getAttribute(attribute3).equals(value3)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Get Document Element match with input four attributes name & value from node list
     *
     * @param nodeList Node List
     * @param attribute1 Attribute 1 name
     * @param value1 Attribute 1 value
     * @param attribute2 Attribute 2 name
     * @param value2 Attribute 2 value
     * @param attribute3 Attribute 3 name
     * @param value3 Attribute 3 value
     * @param attribute4 Attribute 4 name
     * @param value4 Attribute 4 value
     * @return Document Element
     */
    private Element getDomDocumentElementFromNodeListByAttributes(NodeList nodeList, String attribute1, String value1, String attribute2, String value2, String attribute3, String value3, String attribute4, String value4) {
        // Used for Delete and Print entries and for enabled logo entries; all four pairs must
        // match, and the first match in list order wins.
        for (int index = 0; index < nodeList.getLength(); ++index) {
            org.w3c.dom.Element element = (org.w3c.dom.Element) nodeList.item(index);
            if (element.getAttribute(attribute1) != null && element.getAttribute(attribute2) != null && element.getAttribute(attribute3) != null && element.getAttribute(attribute4) != null && element.getAttribute(attribute1).equals(value1) && element.getAttribute(attribute2).equals(value2) && element.getAttribute(attribute3).equals(value3) && element.getAttribute(attribute4).equals(value4)) {
                return element;
            }
        }
        return null;
    }

    private Element getDomDocumentElementFromNodeListByName(NodeList nodeList, String name) {
        // A null list means the input file was absent, so the lookup reports no element.
        if (nodeList == null)
            return null;

        for (int index = 0; index < nodeList.getLength(); ++index) {
            org.w3c.dom.Element element = (org.w3c.dom.Element) nodeList.item(index);
            // The name comparison is case-sensitive, and only the first Application element with
            // that name is returned.
            if (element.getAttribute("name").equals(name)) {
                return element;
            }
        }
        return null;
    }

    /**
     * Get file from resource
     *
     * @param fileName file name
     * @return Resource stream
     */
    private InputStream getFileFromResources(String fileName) {
        ClassLoader classLoader = getClass().getClassLoader();
        // The path is resolved by the class loader relative to the classpath root. The stream goes
        // back to the caller, which reads it through DocumentBuilder.parse.
        InputStream resource = classLoader.getResourceAsStream(fileName);
        if (resource == null) {
            // The missing-resource case is reported as an unchecked IllegalArgumentException
            // rather than a null stream, so callers fail fast instead of parsing null.
            throw new IllegalArgumentException("file is not found!");
        } else {
            return resource;
        }
    }
    //endregion
}
