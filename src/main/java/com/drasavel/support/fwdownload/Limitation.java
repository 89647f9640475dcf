/*
 * Gives firmware download code one entry point for two printer models. parseXmlConfigFile turns an
 * XML list into FirmwareInformation entries. The other public methods check the type of the
 * PrinterInformation they receive and forward the call to the DNP1200 or DNP1300 helper, which
 * share one log. After each forwarded call that reports errors, the helper's latest message is
 * copied into this object, so getLatestErrorMessage describes the last such operation whichever
 * model ran. A printer of neither type gets a fixed default result from the forwarding methods.
 */
package com.drasavel.support.fwdownload;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.fwdownload.printer.DNP1200Limitation;
import com.drasavel.support.fwdownload.printer.DNP1300Limitation;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Routes each firmware download operation to the DNP1200 or DNP1300 helper by printer type and
 * keeps the latest error message from that helper, so callers read one message whichever model
 * ran.
 */
public class Limitation {
    //region Fields
    private static final int SECTOR_SIZE = 65536;

    /**
     * Created once in the constructor and reused by every forwarding call; the type of the printer
     * passed in picks which one runs.
     */
    private final DNP1200Limitation mLimitation_DNP1200;
    private final DNP1300Limitation mLimitation_DNP1300;
    /**
     * May be null, in which case writeLog writes nothing; the same reference is handed to both
     * helpers.
     */
    private TECJLog mTecLog;

    /**
     * Cleared at the start of parsing and of each forwarding method that reports errors.
     * isSupport, getOneTimeCount, sendData and sendString leave it untouched, so after them it
     * still holds the previous operation's message.
     */
    private String mLatestErrorMessage;
    //endregion

    //region Constructor
    public Limitation(TECJLog tecLog) {
        mTecLog = tecLog;
        // mTecLog is assigned first so both helpers receive the same log object.
        mLimitation_DNP1200 = new DNP1200Limitation(mTecLog);
        mLimitation_DNP1300 = new DNP1300Limitation(mTecLog);
        mLatestErrorMessage = "";
    }
    //endregion

    //region Public Functions

    /**
     * Reads the firmware list of the first FWDownload application:
     * {@code <Utility><Application name="FWDownload" model="P1200"><Firmwares>
     * <Firmware fileName="main.bin" version="V1.06" type="MAIN" crc1="0x34" crc2="0x12"/>}.
     * Attributes other than fileName are named after the FirmwareInformation fields: version,
     * type (IPL, MAIN, SBCS, DBCS, TABLE, PRINTER_CONFIG), targetPrinter (default: the
     * Application's model), sector (default: size / 65536 rounded up), size (default: the file
     * length), crc1 (low byte), crc2 (high byte), date, isForceSameFWDownload,
     * isPrintDownloadMessage (default true). A relative fileName is taken from the XML file's
     * folder.
     *
     * @param xmlFileName XML file path
     * @return firmware list, or null on any error
     */
    public ArrayList<FirmwareInformation> parseXmlConfigFile(String xmlFileName) {
        // Cleared first so a successful parse reports "".
        mLatestErrorMessage = "";
        ArrayList<FirmwareInformation> fwList = new ArrayList<>();

        try {
            DocumentBuilderFactory dbf = newSafeDocumentBuilderFactory();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document dom = db.parse(new File(xmlFileName));
            dom.getDocumentElement().normalize();
            Element rootElement = dom.getDocumentElement();

            Element appElement = null;
            // getElementsByTagName searches all descendants in document order, so the first
            // Application whose name matches FWDownload ignoring case wins, however deeply it is
            // nested.
            NodeList appNodes = rootElement.getElementsByTagName("Application");
            for (int index = 0; index < appNodes.getLength(); index++) {
                Element element = (Element) appNodes.item(index);
                if (element.getAttribute("name").equalsIgnoreCase("FWDownload")) {
                    appElement = element;
                    break;
                }
            }
            if (appElement == null) {
                mLatestErrorMessage = "No FWDownload application in XML file";
                return null;
            }

            // Only the first Firmwares element is read. If there is none, item(0) is null and the
            // resulting exception ends in the catch below with a null result.
            NodeList fwNodes = ((Element) appElement.getElementsByTagName("Firmwares").item(0))
                    .getElementsByTagName("Firmware");
            for (int index = 0; index < fwNodes.getLength(); index++) {
                Element fwElement = (Element) fwNodes.item(index);

                // A missing fileName reads as "", as every absent attribute does with
                // getAttribute.
                File fwFile = new File(fwElement.getAttribute("fileName"));
                if (!fwFile.isAbsolute()) {
                    // Example: xml "cfg/fw.xml" with fileName "main.bin" resolves against the
                    // absolute form of cfg, so the firmware is looked up beside the XML file
                    // rather than in the working directory.
                    fwFile = new File(new File(xmlFileName).getAbsoluteFile().getParentFile(), fwFile.getPath());
                }
                // Each file is checked as it is read, and the first missing one aborts the whole
                // list.
                if (!fwFile.isFile()) {
                    mLatestErrorMessage = "Firmware file not found : " + fwFile.getPath();
                    return null;
                }

                String target = fwElement.getAttribute("targetPrinter");
                // Long.decode accepts decimal, "0x" or "#" hex and leading-0 octal, so
                // size="0x10000" gives 65536.
                long size = fwElement.getAttribute("size").isEmpty() ? fwFile.length()
                        : Long.decode(fwElement.getAttribute("size"));
                // Ceiling division: size 100000 gives (100000 + 65535) / 65536 = 2 sectors, and
                // size 65536 gives exactly 1.
                int sector = fwElement.getAttribute("sector").isEmpty() ? (int) ((size + SECTOR_SIZE - 1) / SECTOR_SIZE)
                        : Integer.decode(fwElement.getAttribute("sector"));

                // valueOf needs an enum name after upper-casing, and Integer.decode throws on an
                // empty crc attribute. A bad type or a missing crc1 or crc2 therefore throws and
                // is caught below. Example: crc1="0x34" gives 52.
                FirmwareInformation fw = new FirmwareInformation(
                        fwFile.getPath(),
                        fwElement.getAttribute("version"),
                        FirmwareFileType.valueOf(fwElement.getAttribute("type").toUpperCase()),
                        PrinterType.fromValue(target.isEmpty() ? appElement.getAttribute("model") : target),
                        fwElement.getAttribute("date"),
                        sector,
                        size,
                        Integer.decode(fwElement.getAttribute("crc1")),
                        Integer.decode(fwElement.getAttribute("crc2")));
                // Off unless the attribute is "true" in any case, so a missing attribute means
                // false.
                fw.isForceSameFWDownload = fwElement.getAttribute("isForceSameFWDownload").equalsIgnoreCase("true");
                // The opposite default: on unless the attribute is "false", so a missing one means
                // true.
                fw.isPrintDownloadMessage = !fwElement.getAttribute("isPrintDownloadMessage").equalsIgnoreCase("false");
                fwList.add(fw);
            }
        } catch (Exception e) {
            // Every exception from parsing or from the conversions above lands here, so a caller
            // gets either a complete list or null, never a partial one.
            mLatestErrorMessage = "Internal Error. Unable to parse XML file : \n" + e.getMessage();
            return null;
        }

        return fwList;
    }

    /**
     * True when the printer answers as main firmware (online download), false in IPL mode.
     */
    public boolean isOnlineMode(PrinterInformation printerInfo) {
        // Stays false for a printer of neither type.
        boolean isOnline = false;
        mLatestErrorMessage = "";
        writeLog(FunctionNum.FWDOWNLOAD_IS_ONLINE_MODE, 8, IJLog.LOG_HINT.FUNC_EX_START, "Is online mode");
        if (printerInfo.type == PrinterType.DN_PN1200) {
            // The connection is opened just for this check and closed again before the helper's
            // message is read.
            printerInfo.connectToThis(1000);
            isOnline = mLimitation_DNP1200.checkIsMainFWMode(printerInfo);
            printerInfo.disconnect();
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            printerInfo.connectToThis(1000);
            isOnline = mLimitation_DNP1300.checkIsMainFWMode(printerInfo);
            printerInfo.disconnect();
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }
        writeLog(FunctionNum.FWDOWNLOAD_IS_ONLINE_MODE, 8, IJLog.LOG_HINT.FUNC_EX_END, String.format("Is online mode : %b", isOnline));
        return isOnline;
    }

    public boolean checkIsInErrorCondition(PrinterInformation printerInfo) {
        // Starts true, so a printer of neither type is reported as in error rather than ready.
        boolean isInErrorState = true;
        mLatestErrorMessage = "";
        writeLog(FunctionNum.FWDOWNLOAD_IS_IN_ERROR_CONDITION, 8, IJLog.LOG_HINT.FUNC_EX_START, "Check error condition");
        if (printerInfo.type == PrinterType.DN_PN1200) {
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
        // Unlike isOnlineMode, no end entry is logged here.
        return isInErrorState;
    }

    /**
     * The helper connects by itself; "" when the version cannot be read.
     */
    public String getCurrentFWVersion(PrinterInformation printerInfo, FirmwareFileType fwType) {
        // Stays "" for a printer of neither type; the log line is written either way.
        String version = "";
        mLatestErrorMessage = "";
        if (printerInfo.type == PrinterType.DN_PN1200) {
            version = mLimitation_DNP1200.getCurrentFWVersion(printerInfo, fwType);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            version = mLimitation_DNP1300.getCurrentFWVersion(printerInfo, fwType);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }
        writeLog(FunctionNum.FWDOWNLOAD_GET_CURRENT_FW_VERSION, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Current FW version : %s", version));
        return version;
    }

    /**
     * The printer information only selects the helper.
     */
    public boolean isSupport(boolean isOnlineDownload, FirmwareInformation fileInfo, PrinterInformation printerInfo) {
        boolean isSupport = false;
        if (printerInfo.type == PrinterType.DN_PN1200) {
            isSupport = mLimitation_DNP1200.isSupport(isOnlineDownload, fileInfo);
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            isSupport = mLimitation_DNP1300.isSupport(isOnlineDownload, fileInfo);
        }
        // The result is logged, but the latest error message is left as it was.
        writeLog(FunctionNum.FWDOWNLOAD_IS_SUPPORT, 4, IJLog.LOG_HINT.MSG_INFO, String.format("Is support : %b", isSupport));
        return isSupport;
    }

    public int getOneTimeCount(boolean isOnlineDownload, FirmwareInformation fileInfo, PrinterInformation printerInfo) {
        if (printerInfo.type == PrinterType.DN_PN1200) {
            return mLimitation_DNP1200.getOneTimeCount(isOnlineDownload, fileInfo, printerInfo);
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            return mLimitation_DNP1300.getOneTimeCount(isOnlineDownload, fileInfo, printerInfo);
        }
        // 0 for a printer of neither type.
        return 0;
    }

    /**
     * step is passed through unchanged; the return value and the error message come straight from
     * the helper.
     */
    public boolean downloadProcedure(boolean isOnlineDownload, FirmwareInformation fileInfo, PrinterInformation printerInfo, int step) {
        boolean ret = false;
        mLatestErrorMessage = "";
        if (printerInfo.type == PrinterType.DN_PN1200) {
            ret = mLimitation_DNP1200.downloadProcedure(isOnlineDownload, fileInfo, printerInfo, step);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            ret = mLimitation_DNP1300.downloadProcedure(isOnlineDownload, fileInfo, printerInfo, step);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }
        return ret;
    }

    /**
     * Connects, sends the bytes and disconnects; -1 when not all were sent.
     */
    public long sendData(PrinterInformation printerInfo, byte[] data) {
        printerInfo.connectToThis(1000);
        // The full length is requested in one call. Any other return value, whether a short count
        // or an error code, becomes -1 below. Example: 10 bytes with 10 sent gives 0.
        long res = printerInfo.send(data, data.length, 1000);
        printerInfo.disconnect();
        return res == data.length ? 0 : -1;
    }

    /**
     * Sends the text as ASCII, like sendData.
     */
    public long sendString(PrinterInformation printerInfo, String text) {
        // getBytes replaces each character outside ASCII with '?' instead of failing.
        return sendData(printerInfo, text.getBytes(StandardCharsets.US_ASCII));
    }

    public String getLatestErrorMessage() {
        return mLatestErrorMessage;
    }
    //endregion

    //region Private Functions
    // Factory that does not resolve external entities.
    private static DocumentBuilderFactory newSafeDocumentBuilderFactory() {
        // newInstance picks the platform's default parser.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Both features turn off loading of external entities. A parser that does not know a
            // feature throws, which is ignored here, so parsing still goes ahead with that
            // parser's defaults.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // Feature not supported by this parser.
        }
        // Entity references are kept as reference nodes instead of being replaced by their text.
        dbf.setExpandEntityReferences(false);
        return dbf;
    }

    // type: 1 = error, 2 = warning, 4 = info, 8 = trace
    private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String str) {
        // Without a log every writeLog call does nothing.
        if (null == mTecLog) {
            return;
        }
        // Type 4 and any value not listed go to logInfo; the hint reaches only the trace and info
        // entries.
        switch (type) {
            case 1:
                mTecLog.logError(funcNum.getValue(), str);
                break;
            case 2:
                mTecLog.logWarn(funcNum.getValue(), str);
                break;
            case 8:
                mTecLog.logTrace(hint, funcNum.getValue(), str);
                break;
            default:
                mTecLog.logInfo(hint, funcNum.getValue(), str);
                break;
        }
    }
    //endregion
}
