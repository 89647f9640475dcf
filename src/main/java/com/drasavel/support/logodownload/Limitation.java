/*
 * Sends logo-download operations to one of two per-printer handlers, chosen by printer type, and
 * builds lists of ImageInformation from browsed image files or from XML configuration files. Each
 * dispatching method clears mLatestErrorMessage, calls the DNP1200Limitation or DNP1300Limitation
 * handler, then copies that handler's error message back, so getLatestErrorMessage reports on the
 * latest call. Printer types other than the two handled ones get the default result: null, 0, -1
 * or false. XML input is parsed with a DocumentBuilderFactory whose external entity features are
 * turned off, and every Logo element is read into an ImageInformation.
 */
package com.drasavel.support.logodownload;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.function.FunctionNum;
import com.drasavel.support.logging.IJLog;
import com.drasavel.support.logging.TECJLog;
import com.drasavel.support.logodownload.printer.DNP1200Limitation;
import com.drasavel.support.logodownload.printer.DNP1300Limitation;

import java.io.File;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Limitation {
    /**
     * Compared case-insensitively with the extension returned by getExtension, which keeps the
     * leading dot, so ".PNG" matches ".png".
     */
    private static final String[] EXTENSION_LIST = {".bmp", ".jpg", ".jpeg", ".tif", ".tiff", ".png"};

    /**
     * Width checks pass 1 and MAX_WIDTH * 2 (1152) as the bounds for CommonFunction.isWithInRange.
     */
    private static final int MAX_WIDTH = 576;

    /**
     * Both handlers are built once per instance and share the same log, so they can be reused
     * across calls.
     */
    private final DNP1200Limitation mLimitation_DNP1200;
    private final DNP1300Limitation mLimitation_DNP1300;
    /**
     * Reset by most public methods and then overwritten with the handler's or the parser's
     * message; read it right after the call it describes.
     */
    private String mLatestErrorMessage;
    /**
     * May be null; writeLog then drops every message.
     */
    private TECJLog mTecLog;


    public Limitation(TECJLog tecLog) {
        mTecLog = tecLog;

        mLimitation_DNP1200 = new DNP1200Limitation(mTecLog);
        mLimitation_DNP1300 = new DNP1300Limitation(mTecLog);
    }

    /**
     * <p>
     * Get commands from specific method and Image Information.
     *
     * @param printerInfo PrinterInformation
     * @param action Process type.
     * @param imageInformation Image information.
     * @return Command byte array.
     */
    public byte[] getOutputCommand(PrinterInformation printerInfo, MethodType action, ImageInformation imageInformation) {
        // Reads printerInfo.type, so printerInfo must not be null.
        return getOutputCommand(printerInfo.type, action, imageInformation);
    }

    /**
     * Returns null and leaves the error message empty when the printer type is neither DN_PN1200
     * nor DN_PN1300.
     */
    public byte[] getOutputCommand(PrinterType printerType, MethodType action, ImageInformation imageInformation) {
        byte[] cmd = null;
        mLatestErrorMessage = "";

        if (printerType == PrinterType.DN_PN1200) {
            cmd = mLimitation_DNP1200.getOutputCommand(action, imageInformation);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerType == PrinterType.DN_PN1300) {
            cmd = mLimitation_DNP1300.getOutputCommand(action, imageInformation);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }

        return cmd;
    }

    /**
     * <P>Gets predicted sending commands count.</P>
     *
     * @param command Sending command.
     * @return Count value. 0 for unsupported printer types.
     */
    public int getPredictedSendingCount(PrinterInformation printerInfo, byte[] command) {
        // Unlike the other dispatchers, this one does not reset or update mLatestErrorMessage.
        if (printerInfo.type == PrinterType.DN_PN1200) {
            return mLimitation_DNP1200.getPredictedSendingCount(command);
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            return mLimitation_DNP1300.getPredictedSendingCount(command);
        }

        return 0;
    }

    /**
     * step and commands are passed to the handler unchanged; an unhandled printer type yields
     * false with an empty error message.
     */
    public boolean sendProcedure(PrinterInformation printerInfo, int step, byte[] commands) {
        boolean result = false;
        mLatestErrorMessage = "";

        if (printerInfo.type == PrinterType.DN_PN1200) {
            result = mLimitation_DNP1200.sendProcedure(printerInfo, step, commands);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            result = mLimitation_DNP1300.sendProcedure(printerInfo, step, commands);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }

        return result;
    }

    /**
     * <P>Normal/Grayscale print only</P>
     * After browsing
     */
    public ArrayList<ImageInformation> inspectBrowsedImageFiles(File[] fileList, ArrayList<ImageInformation> imageList) {
        // Null arguments are logged as size 0 so that this start message can always be written.
        writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Inspec browsed image files. File size:%d, InitImgSize:%d.",
                        (null == fileList ? 0 : fileList.length),
                        (null == imageList ? 0 : imageList.size())));

        // A null list is replaced by a new one, so callers must use the returned list; a non-null
        // list is appended to in place.
        if (null == imageList) {
            imageList = new ArrayList<>();
        }

        for (File file : fileList) {

            writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 4, IJLog.LOG_HINT.MSG_INFO,
                    String.format("File name:%s", file.getAbsolutePath()));

            String filePath = file.getAbsolutePath();
            // A path with no dot gets an empty extension, which matches no entry, so such files
            // are skipped with a warning.
            if (indexOfStringInStringList(EXTENSION_LIST, getExtension(filePath)) == -1) {

                writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 2, IJLog.LOG_HINT.MSG_WARN,
                        String.format("Unsupport File Extension: %s", filePath));
                continue;
            } else {
                ImageConvertor tempImg = new ImageConvertor(filePath);
                // An out-of-range width here is only logged; the file is still added to the list,
                // unlike in parseXmlConfigFile, which skips it.
                if (!CommonFunction.isWithInRange(1, tempImg.getWidth(), MAX_WIDTH * 2)) {
                    writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 2, IJLog.LOG_HINT.MSG_WARN,
                            String.format("Unsupport Image Width (Twice Over Size): %d", tempImg.getWidth()));
                }

                int imgWidth = tempImg.getWidth();
                int imgHeight = tempImg.getHeight();
                // Every browsed file is treated as grayscale, so convType is always GRAYSCALE.
                boolean isGrayscale = true; // Default printer mode is grayscale
                // The row width is rounded up to whole bytes, then multiplied by the height, and
                // by 4 for grayscale: a 100x50 image gives (107 / 8) = 13, then 13 * 50 = 650,
                // then 650 * 4 = 2600.
                int fileSize = (imgWidth + 7) / 8 * imgHeight * (isGrayscale ? 4 : 1);
                ImageConversionType convType = ImageConversionType.GRAYSCALE;

                ImageInformation fileInfo = new ImageInformation(filePath, fileSize, imgWidth, imgHeight, convType);
                // Local images are not counted by checkFromListIfAnyOtherLogoHasBeenSet, which
                // looks only at entries with isFromPrinter set.
                fileInfo.isFromPrinter = false;
                imageList.add(fileInfo);
            }
        }
        writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Last image size:%d.", imageList.size()));
        return imageList;
    }

    /**
     * <P>Normal/Grayscale print only</P>
     * After browsing xml file
     *
     * @param file     Xml file.
     * @param imageList List of image list.
     */
    public ArrayList<ImageInformation> inspectXmlImageFile(File file, ArrayList<ImageInformation> imageList) {
        // The log reuses the browsed-files function number.
        writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 8, IJLog.LOG_HINT.FUNC_EX_START,
                String.format("Inspec xml image file. InitImgSize:%d.",
                        (null == imageList ? 0 : imageList.size())));

        mLatestErrorMessage = "";
        if (null == imageList) {
            imageList = new ArrayList<>();
        }

        writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 4, IJLog.LOG_HINT.MSG_INFO,
                String.format("File name:%s", file.getAbsolutePath()));

        String filePath = file.getAbsolutePath();

        try {
            DocumentBuilderFactory dbf =
                    newSafeDocumentBuilderFactory();
            DocumentBuilder db;
            db = dbf.newDocumentBuilder();
            Document dom = db.parse(filePath);

            dom.getDocumentElement().normalize();

            Element rootElement = dom.getDocumentElement();

            // getElementsByTagName searches all descendants; the first Application whose name
            // attribute equals LogoDownload, ignoring case, is used.
            NodeList appNodes = rootElement.getElementsByTagName("Application");
            Element appElement = null;
            for (int index = 0; index < appNodes.getLength(); index++) {
                Element tempElement = (Element) appNodes.item(index);
                if (tempElement.getAttribute("name").equalsIgnoreCase("LogoDownload")) {
                    appElement = tempElement;
                    break;
                }
            }

            // Without that element, the error message is set and the list is returned with nothing
            // added.
            if (null == appElement) {
                mLatestErrorMessage = "Invalid XML file. Cannot find logo download tag.";
                return imageList;
            }

            // If no Logos element exists, item(0) is null, the next call throws, and the catch
            // below turns that into the error message.
            Element logoListElement = (Element) appElement.getElementsByTagName("Logos").item(0);
            NodeList logoNodes = logoListElement.getElementsByTagName("Logo");

            // Get List<Images>
            for (int index = 0; index < logoNodes.getLength(); index++) {
                Element logoElement = (Element) logoNodes.item(index);

                if (logoElement.getAttribute("name").equalsIgnoreCase(MethodType.DOWNLOAD_LOGO.getValue())) {
                    String name = logoElement.getAttribute("fileName");
                    // The data attribute holds the image file bytes as a hex string, which
                    // ImageConvertor then reads to get the size.
                    byte[] data = CommonFunction.hexStringToByteArray(logoElement.getAttribute("data"));
                    ImageConvertor tempImg = new ImageConvertor(data);
                    int imgWidth = tempImg.getWidth();
                    int imgHeight = tempImg.getHeight();

                    // As for browsed files, an out-of-range width only produces a warning here.
                    if (!CommonFunction.isWithInRange(1, tempImg.getWidth(), MAX_WIDTH * 2)) {
                        writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 2, IJLog.LOG_HINT.MSG_WARN,
                                String.format("Unsupport Image Width (Twice Over Size): %d", tempImg.getWidth()));
                    }

                    // A non-numeric conversion, threshold or key attribute throws
                    // NumberFormatException; the catch then returns the list holding only the
                    // logos added before it.
                    ImageConversionType convType = ImageConversionType.fromValue(Integer.valueOf(logoElement.getAttribute("conversion")));
                    boolean isGrayscale = (convType == ImageConversionType.GRAYSCALE);
                    int fileSize = (imgWidth + 7) / 8 * imgHeight * (isGrayscale ? 4 : 1);
                    int threshold = Integer.valueOf(logoElement.getAttribute("threshold"));

                    ImageInformation fileInfo = new ImageInformation(name, fileSize, imgWidth, imgHeight, convType);
                    // The threshold is narrowed to a byte, so 200 is stored as -56.
                    fileInfo.monochromeThreshold = (byte) threshold;
                    fileInfo.isFromPrinter = false;
                    fileInfo.keyCode1 = Integer.valueOf(logoElement.getAttribute("key1"));
                    fileInfo.keyCode2 = Integer.valueOf(logoElement.getAttribute("key2"));
                    fileInfo.memory = TargetMemory.fromValue(logoElement.getAttribute("memory"));
                    fileInfo.imageRawData = data;
                    // The converted pixel array is built now, using the conversion type and
                    // threshold read from this element.
                    fileInfo.imageArray = tempImg.getConvertImageByteArray(fileInfo.conversion, (byte) threshold);

                    // check if this key code has already existed. If so, do not add to list.
                    boolean isDuplicateKeyCodeFound = false;
                    for (ImageInformation image : imageList) {
                        if (image.keyCode1 == fileInfo.keyCode1
                                && image.keyCode2 == fileInfo.keyCode2) {
                            isDuplicateKeyCodeFound = true;
                        }
                    }
                    if (!isDuplicateKeyCodeFound) {
                        imageList.add(fileInfo);
                    }
                }
            }

            // Get watermark, top logo and bottom logo settings
            for (int index = 0; index < logoNodes.getLength(); index++) {
                Element logoElement = (Element) logoNodes.item(index);

                if (logoElement.getAttribute("name").equalsIgnoreCase(MethodType.WATERMARK_OPTION.getValue())
                        && logoElement.getAttribute("isEnable").equalsIgnoreCase("true")) {
                    int key1 = Integer.valueOf(logoElement.getAttribute("key1"));
                    int key2 = Integer.valueOf(logoElement.getAttribute("key2"));

                    for (ImageInformation image : imageList) {
                        if (image.keyCode1 == key1 && image.keyCode2 == key2) {
                            image.isSetAsWatermark = true;
                            image.isWatermarkEnable = true;
                            // LogoAlignment.fromIndex takes the numeric alignment attribute.
                            image.watermarkAlignment = LogoAlignment.fromIndex(Integer.valueOf(logoElement.getAttribute("alignment")));
                            image.watermarkOffset = Integer.valueOf(logoElement.getAttribute("offset"));
                            image.isWatermarkPrintAsDoubleWidth = logoElement.getAttribute("doubleWidth").equalsIgnoreCase("true");
                            image.isWatermarkPrintAsDoubleHeight = logoElement.getAttribute("doubleHeight").equalsIgnoreCase("true");
                            break;
                        }
                    }
                }

                if (logoElement.getAttribute("name").equalsIgnoreCase(MethodType.TOP_LOGO_SETTING.getValue())
                        && logoElement.getAttribute("isEnable").equalsIgnoreCase("true")) {
                    int key1 = Integer.valueOf(logoElement.getAttribute("key1"));
                    int key2 = Integer.valueOf(logoElement.getAttribute("key2"));

                    for (ImageInformation image : imageList) {
                        if (image.keyCode1 == key1 && image.keyCode2 == key2) {
                            image.isSetAsTopLogo = true;
                            image.isTopLogoEnable = true;
                            image.topLogoAlignment = LogoAlignment.fromIndex(Integer.valueOf(logoElement.getAttribute("alignment")));
                            // The top-logo removedLines count is copied as is, with no range check
                            // here.
                            image.topLogoRemovedLinesNumber = Integer.valueOf(logoElement.getAttribute("removedLines"));
                            break;
                        }
                    }
                }

                if (logoElement.getAttribute("name").equalsIgnoreCase(MethodType.BOTTOM_LOGO_SETTING.getValue())
                        && logoElement.getAttribute("isEnable").equalsIgnoreCase("true")) {
                    int key1 = Integer.valueOf(logoElement.getAttribute("key1"));
                    int key2 = Integer.valueOf(logoElement.getAttribute("key2"));

                    for (ImageInformation image : imageList) {
                        if (image.keyCode1 == key1 && image.keyCode2 == key2) {
                            image.isSetAsBottomLogo = true;
                            image.isBottomLogoEnable = true;
                            image.bottomLogoAlignment = LogoAlignment.fromIndex(Integer.valueOf(logoElement.getAttribute("alignment")));
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            mLatestErrorMessage = ex.getMessage();
            writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 8, IJLog.LOG_HINT.FUNC_EX_END,
                    String.format("Internal error: %s", ex.getMessage()));
            return imageList;
        }

        writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 8, IJLog.LOG_HINT.FUNC_EX_END,
                String.format("Last image size:%d.", imageList.size()));
        return imageList;
    }

    /**
     * Returns -1 for unhandled printer types; otherwise the handler fills imageList and returns
     * its own result.
     */
    public int retrieveDownloadedImageInformation(PrinterInformation printerInfo, ArrayList<ImageInformation> imageList) {
        int result = -1;
        mLatestErrorMessage = "";

        if (printerInfo.type == PrinterType.DN_PN1200) {
            result = mLimitation_DNP1200.retrieveDownloadedImageInformation(printerInfo, imageList);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            result = mLimitation_DNP1300.retrieveDownloadedImageInformation(printerInfo, imageList);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }

        return result;
    }

    /**
     * Returns 0 for unhandled printer types.
     */
    public int retrieveMemoryCapacity(PrinterInformation printerInfo) {
        int result = 0;
        mLatestErrorMessage = "";

        if (printerInfo.type == PrinterType.DN_PN1200) {
            result = mLimitation_DNP1200.retrieveMemoryCapacity(printerInfo);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            result = mLimitation_DNP1300.retrieveMemoryCapacity(printerInfo);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }

        return result;
    }

    /**
     * Returns 0 for unhandled printer types; targetMemory is passed to the handler unchanged.
     */
    public int retrieveRemainingMemory(PrinterInformation printerInfo, TargetMemory targetMemory) {
        int result = 0;
        mLatestErrorMessage = "";

        if (printerInfo.type == PrinterType.DN_PN1200) {
            result = mLimitation_DNP1200.retrieveRemainingMemory(printerInfo, targetMemory);
            mLatestErrorMessage = mLimitation_DNP1200.getLatestErrorMessage();
        } else if (printerInfo.type == PrinterType.DN_PN1300) {
            result = mLimitation_DNP1300.retrieveRemainingMemory(printerInfo, targetMemory);
            mLatestErrorMessage = mLimitation_DNP1300.getLatestErrorMessage();
        }

        return result;
    }

    /**
     * Unlike inspectXmlImageFile, this returns null on any failure and keeps every Logo entry in
     * document order, including settings, printing and deletion steps, with no duplicate-key
     * filtering.
     */
    public ArrayList<ImageInformation> parseXmlConfigFile(String xmlFileName) {
        mLatestErrorMessage = "";
        ArrayList<ImageInformation> logoListInfo = new ArrayList<>();

        // Gets Document Builder Factory.
        try {
            DocumentBuilderFactory dbf = newSafeDocumentBuilderFactory();
            DocumentBuilder db;
            db = dbf.newDocumentBuilder();
            Document dom = db.parse(xmlFileName);
            dom.getDocumentElement().normalize();
            Element rootElement = dom.getDocumentElement();

            Element appElement = (Element) rootElement.getElementsByTagName("Application").item(0);
            // The first Logos element anywhere under the root is used, whether or not it sits
            // inside an Application element.
            NodeList logoListNodes = rootElement.getElementsByTagName("Logos");
            Element logoListElement = (Element) logoListNodes.item(0);
            NodeList logoNodes = logoListElement.getElementsByTagName("Logo");

            // Get List<Images>
            for (int fileIndex = 0; fileIndex < logoNodes.getLength(); fileIndex++) {
                Element logoElement = (Element) logoNodes.item(fileIndex);
                MethodType method = MethodType.fromValue(logoElement.getAttribute("name"));

                // DOWNLOAD_LOGO and PRINT_IMAGE entries carry image data; the other handled
                // methods refer to a stored logo only by its key pair.
                if ((method == MethodType.DOWNLOAD_LOGO) || (method == MethodType.PRINT_IMAGE)) {
                    String name = logoElement.getAttribute("fileName");
                    byte[] data = CommonFunction.hexStringToByteArray(logoElement.getAttribute("data"));
                    ImageConvertor tempImg = new ImageConvertor(data);

                    int imgWidth = tempImg.getWidth();
                    int imgHeight = tempImg.getHeight();
                    // Check if image valid
                    if (!CommonFunction.isWithInRange(1, tempImg.getWidth(), MAX_WIDTH * 2)) {
                        writeLog(FunctionNum.INSPECT_BROWSED_IMAGE_FILES, 2, IJLog.LOG_HINT.MSG_WARN,
                                String.format("Unsupport Image Width (Twice Over Size): %d", tempImg.getWidth()));
                        continue;
                    }
                    ImageConversionType convType = ImageConversionType.fromValue(Integer.valueOf(logoElement.getAttribute("conversion")));
                    boolean isGrayscale = (convType == ImageConversionType.GRAYSCALE);
                    // Same size rule as for browsed files: a monochrome 576x100 image gives 72 *
                    // 100 = 7200 bytes.
                    int imgSize = (imgWidth + 7) / 8 * imgHeight * (isGrayscale ? 4 : 1);
                    int threshold = Integer.valueOf(logoElement.getAttribute("threshold"));

                    ImageInformation img = new ImageInformation(name, imgSize, imgWidth, imgHeight, convType);
                    img.imageRawData = data;
                    img.keyCode1 = Integer.valueOf(logoElement.getAttribute("key1"));
                    img.keyCode2 = Integer.valueOf(logoElement.getAttribute("key2"));
                    img.conversion = ImageConversionType.fromValue(Integer.valueOf(logoElement.getAttribute("conversion")));
                    img.memory = TargetMemory.fromValue(logoElement.getAttribute("memory"));
                    // The threshold is narrowed to a byte the same way as in inspectXmlImageFile.
                    img.monochromeThreshold = (byte) (int) Integer.valueOf(logoElement.getAttribute("threshold"));
                    img.method = method;

                    // To get imageArray
                    ImageConvertor imgConv = new ImageConvertor(img.imageRawData);
                    // The pixel array is converted from the raw data with this entry's own
                    // conversion and threshold.
                    img.imageArray = imgConv.getConvertImageByteArray(img.conversion, img.monochromeThreshold);

                    logoListInfo.add(img);
                } else if (method == MethodType.PRINT_LOGO) {
                    // A print step only needs the key pair and the memory that identify a stored
                    // logo.
                    ImageInformation img = new ImageInformation(method);
                    img.keyCode1 = Integer.valueOf(logoElement.getAttribute("key1"));
                    img.keyCode2 = Integer.valueOf(logoElement.getAttribute("key2"));
                    img.memory = TargetMemory.fromValue(logoElement.getAttribute("memory"));
                    logoListInfo.add(img);
                } else if (method == MethodType.DELETE_LOGO) {
                    ImageInformation img = new ImageInformation(method);
                    // An empty key attribute becomes 0 here, whereas the other branches would
                    // throw on an empty key.
                    img.keyCode1 = logoElement.getAttribute("key1").length() == 0 ? 0 : Integer.valueOf(logoElement.getAttribute("key1"));
                    img.keyCode2 = logoElement.getAttribute("key2").length() == 0 ? 0 : Integer.valueOf(logoElement.getAttribute("key2"));
                    img.memory = TargetMemory.fromValue(logoElement.getAttribute("memory"));
                    logoListInfo.add(img);
                } else if (method == MethodType.WATERMARK_OPTION) {
                    ImageInformation img = new ImageInformation(method);
                    // A disabled setting is still added, with its enable flags false and keys and
                    // alignment left at their defaults.
                    img.isSetAsWatermark = logoElement.getAttribute("isEnable").equalsIgnoreCase("true");
                    img.isWatermarkEnable = img.isSetAsWatermark;
                    if (img.isWatermarkEnable) {
                        img.keyCode1 = Integer.valueOf(logoElement.getAttribute("key1"));
                        img.keyCode2 = Integer.valueOf(logoElement.getAttribute("key2"));
                        img.watermarkAlignment = LogoAlignment.fromIndex(Integer.valueOf(logoElement.getAttribute("alignment")));
                        img.watermarkOffset = Integer.valueOf(logoElement.getAttribute("offset"));
                        img.isWatermarkPrintAsDoubleWidth = logoElement.getAttribute("doubleWidth").equalsIgnoreCase("true");
                        img.isWatermarkPrintAsDoubleHeight = logoElement.getAttribute("doubleHeight").equalsIgnoreCase("true");
                    }
                    logoListInfo.add(img);
                } else if (method == MethodType.TOP_LOGO_SETTING) {
                    ImageInformation img = new ImageInformation(method);
                    img.isSetAsTopLogo = logoElement.getAttribute("isEnable").equalsIgnoreCase("true");
                    img.isTopLogoEnable = img.isSetAsTopLogo;
                    if (img.isTopLogoEnable) {
                        img.keyCode1 = Integer.valueOf(logoElement.getAttribute("key1"));
                        img.keyCode2 = Integer.valueOf(logoElement.getAttribute("key2"));
                        img.topLogoAlignment = LogoAlignment.fromIndex(Integer.valueOf(logoElement.getAttribute("alignment")));
                        img.topLogoRemovedLinesNumber = Integer.valueOf(logoElement.getAttribute("removedLines"));
                        img.isPrintTopLogoAtClearBuffer = logoElement.getAttribute("isPrintAtClearBuffer").equalsIgnoreCase("true");
                        img.isPrintTopLogoAtCoverClose = logoElement.getAttribute("isPrintAtCoverClose").equalsIgnoreCase("true");
                        img.isPrintTopLogoAtFeedButtonPressed = logoElement.getAttribute("isPrintAtFeedPressed").equalsIgnoreCase("true");
                        // The isPrintAtCut attribute sets isPrintTopLogoAtPaperFeed.
                        img.isPrintTopLogoAtPaperFeed = logoElement.getAttribute("isPrintAtCut").equalsIgnoreCase("true");
                        img.isPrintTopLogoAtPowerOn = logoElement.getAttribute("isPrintAtPowerOn").equalsIgnoreCase("true");
                    }
                    logoListInfo.add(img);
                } else if (method == MethodType.BOTTOM_LOGO_SETTING) {
                    ImageInformation img = new ImageInformation(method);
                    img.isSetAsBottomLogo = logoElement.getAttribute("isEnable").equalsIgnoreCase("true");
                    img.isBottomLogoEnable = img.isSetAsBottomLogo;
                    if (img.isBottomLogoEnable) {
                        img.keyCode1 = Integer.valueOf(logoElement.getAttribute("key1"));
                        img.keyCode2 = Integer.valueOf(logoElement.getAttribute("key2"));
                        img.bottomLogoAlignment = LogoAlignment.fromIndex(Integer.valueOf(logoElement.getAttribute("alignment")));
                    }
                    logoListInfo.add(img);

                } else {
                    // Any other method stops parsing: null is returned, even if earlier entries
                    // were parsed.
                    mLatestErrorMessage = method.getValue() + " is not supported in CLI mode";
                    return null;
                }
            }

        } catch (Exception e) {
            // Parse failures and attribute conversion errors alike end up here and make the method
            // return null.
            mLatestErrorMessage = "Internal Error. Unable to parse default XML file : \n" + e.getMessage();
            return null;
        }

        return logoListInfo;
    }

    /**
     * Returns true as soon as an entry that came from the printer, other than imageToBeSet by
     * equals, already holds the role named by logoSettingType; null arguments give false.
     */
    public boolean checkFromListIfAnyOtherLogoHasBeenSet(ArrayList<ImageInformation> imageList, ImageInformation imageToBeSet, MethodType logoSettingType) {
        boolean bReturn = false;
        if (null == imageList || null == imageToBeSet) {
            return bReturn;
        }

        for (ImageInformation img : imageList) {
            if (logoSettingType == MethodType.TOP_LOGO_SETTING) {
                if (img.isFromPrinter && img.isSetAsTopLogo && !img.equals(imageToBeSet)) {
                    bReturn = true;
                    break;
                }
            } else if (logoSettingType == MethodType.BOTTOM_LOGO_SETTING) {
                if (img.isFromPrinter && img.isSetAsBottomLogo && !img.equals(imageToBeSet)) {
                    bReturn = true;
                    break;
                }

            } else if (logoSettingType == MethodType.WATERMARK_OPTION) {
                if (img.isFromPrinter && img.isSetAsWatermark && !img.equals(imageToBeSet)) {
                    bReturn = true;
                    break;
                }

            } else {
                // A setting type other than the three logo roles stops at the first entry, so the
                // result is false.
                break;
            }
        }
        return bReturn;
    }

    public String getLatestErrorMessage() {
        return mLatestErrorMessage;
    }

    // Factory that does not resolve external entities.
    private static DocumentBuilderFactory newSafeDocumentBuilderFactory() {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Both features are set inside one try, so if the parser rejects the first one, the second
        // is not attempted.
        try {
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        } catch (ParserConfigurationException ignored) {
            // Feature not supported by this parser.
        }
        dbf.setExpandEntityReferences(false);
        return dbf;
    }

    /**
     * Case-insensitive linear search that returns the first matching index, or -1 when there is
     * none.
     */
    private int indexOfStringInStringList(String stringList[], String str) {
        for (int index = 0; index < stringList.length; index++) {
            if (stringList[index].equalsIgnoreCase(str)) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Exact character comparison that returns the first matching index, or -1 when there is none.
     */
    private int indexOfCharInCharList(char[] charList, char ch) {
        for (int index = 0; index < charList.length; index++) {
            if (charList[index] == ch) {
                return index;
            }
        }

        return -1;
    }

    /**
     * The extension is taken from the last dot to the end and includes the dot:
     * "C:\\img\\logo.PNG" gives ".PNG".
     */
    private String getExtension(String filename) {
        if (!filename.contains(".")) {
            return "";
        }

        return filename.substring(filename.lastIndexOf("."));
    }

    // type: 1 = error, 2 = warning, 4 = info, 8 = trace
    private void writeLog(FunctionNum funcNum, int type, IJLog.LOG_HINT hint, String str) {
        if (null == mTecLog) {
            return;
        }
        switch (type) {
            case 1:
                mTecLog.logError(funcNum.getValue(), str);
                break;
            case 2:
                mTecLog.logWarn(funcNum.getValue(), str);
                break;
            case 4:
                mTecLog.logInfo(hint, funcNum.getValue(), str);
                break;
            case 8:
                mTecLog.logTrace(hint, funcNum.getValue(), str);
                break;
            default:
                mTecLog.logInfo(hint, funcNum.getValue(), str);
                break;
        }
    }
}
