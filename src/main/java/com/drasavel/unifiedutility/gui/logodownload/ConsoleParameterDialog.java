/*
 * Writes the current image list to a LogoDownload XML file and shows a command line that runs that
 * file. The constructor locks the model choice when the printer is one of the two offered types.
 * export asks for a target file, makes sure its name ends in .xml and calls writeXmlFile.
 * writeXmlFile builds the whole DOM tree in memory and serializes it in a single step at the end.
 * It writes one entry per image, then the watermark, top logo and bottom logo entries, and addLogo
 * supplies the name and key attributes that all entries share.
 */
package com.drasavel.unifiedutility.gui.logodownload;

import com.drasavel.printerinformation.PrinterInformation;
import com.drasavel.printerinformation.PrinterType;
import com.drasavel.support.common.CommonFileBrowser;
import com.drasavel.support.common.CommonFunction;
import com.drasavel.support.logodownload.ImageInformation;
import com.drasavel.support.logodownload.Limitation;
import com.drasavel.support.logodownload.LogoAlignment;
import com.drasavel.support.logodownload.MethodType;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Dialog that exports the image list as a LogoDownload XML file for the command line
 * (-d -p file) and for Import XML File. Browsed images become Download entries carrying the image
 * file, logos already in the printer become Print entries, and the watermark, top logo and bottom
 * logo settings follow.
 */
public class ConsoleParameterDialog extends JDialog {

    /**
     * Assigned, not copied, and read only when Export is pressed, so changes the caller makes to
     * the list before then appear in the file.
     */
    private final ArrayList<ImageInformation> mImageList;
    /**
     * Only two models are offered; the selected string goes straight into the model attribute and
     * into the command line.
     */
    private final JComboBox<String> jModelComboBox = new JComboBox<>(new String[]{PrinterType.DN_PN1200.getValue(), PrinterType.DN_PN1300.getValue()});
    /**
     * Read-only; it is filled only after an export succeeds.
     */
    private final JTextField jCommandLineField = new JTextField(40);

    public ConsoleParameterDialog(JFrame parent, boolean modal, ArrayList<ImageInformation> imageList, Limitation limitation, PrinterInformation printer) {
        super(parent, "Export as XML File", modal);
        mImageList = imageList;
        // The model comes from the printer when one is selected
        if (printer != null && (printer.type == PrinterType.DN_PN1200 || printer.type == PrinterType.DN_PN1300)) {
            jModelComboBox.setSelectedItem(printer.type.getValue());
            // Disabling the combo keeps the exported model equal to the printer's type.
            jModelComboBox.setEnabled(false);
        }
        jCommandLineField.setEditable(false);

        JPanel fields = new JPanel(new GridLayout(0, 1, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JPanel modelPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        modelPanel.add(new JLabel("Printer Model  "));
        modelPanel.add(jModelComboBox);
        fields.add(modelPanel);
        // The count is taken once, at construction, and is not refreshed.
        fields.add(new JLabel(String.format("%d image(s) to export. Command line for the exported file:", imageList.size())));
        fields.add(jCommandLineField);

        JButton jExportButton = new JButton("Export");
        jExportButton.addActionListener(e -> export());
        JButton jCloseButton = new JButton("Close");
        jCloseButton.addActionListener(e -> dispose());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(jExportButton);
        buttons.add(jCloseButton);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(jExportButton);
        pack();
    }

    private void export() {
        CommonFileBrowser fileChooser = new CommonFileBrowser(CommonFunction.XML_CONFIG_FILE_NAME);
        fileChooser.setDialogTitle("Export as XML File");
        fileChooser.setFileFilter(new FileNameExtensionFilter("XML file", "xml"));
        // Cancelling the chooser returns without writing a file or changing the command line.
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = fileChooser.getSelectedFile();
        // The check ignores case, so "logos.XML" is kept as it is, while "logos" becomes
        // "logos.xml".
        if (!file.getName().toLowerCase().endsWith(".xml")) {
            file = new File(file.getPath() + ".xml");
        }
        String model = (String) jModelComboBox.getSelectedItem();
        try {
            // Any exception from reading image data or from building or writing the XML is
            // reported here, and the command line keeps its previous text.
            writeXmlFile(file, model, mImageList);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Cannot write the XML file : " + ex.getMessage(), "Export as XML File", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The path is quoted so that a path with spaces stays one shell argument.
        jCommandLineField.setText(String.format("DNPrinterUtility.sh -U %s -d -p \"%s\"", model, file.getAbsolutePath()));
        JOptionPane.showMessageDialog(this, "Exported to " + file.getAbsolutePath(), "Export as XML File", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Writes the LogoDownload XML that Limitation.parseXmlConfigFile and inspectXmlImageFile read.
     */
    static void writeXmlFile(File file, String model, ArrayList<ImageInformation> imageList) throws Exception {
        // Nothing reaches the disk until the transform at the end, so an exception while
        // collecting image data leaves the target file untouched.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("Utility");
        doc.appendChild(root);
        Element application = doc.createElement("Application");
        application.setAttribute("name", "LogoDownload");
        application.setAttribute("model", model);
        root.appendChild(application);
        Element logos = doc.createElement("Logos");
        application.appendChild(logos);

        // Each image adds exactly one Download or Print entry, in list order, and each of these
        // entries gets a memory attribute.
        for (ImageInformation image : imageList) {
            Element logo;
            if (image.isFromPrinter) {
                logo = addLogo(doc, logos, MethodType.PRINT_LOGO, image);
            } else {
                // Raw bytes win over the file; a failed read stops the whole export instead of
                // writing an entry without data.
                byte[] data = image.imageRawData != null ? image.imageRawData : CommonFunction.readAllBytesFromFile(image.filePath);
                if (data == null) {
                    throw new Exception("Cannot read " + image.filePath);
                }
                logo = addLogo(doc, logos, MethodType.DOWNLOAD_LOGO, image);
                logo.setAttribute("fileName", image.name());
                // The image bytes are embedded as hex, so the XML carries the image data itself.
                logo.setAttribute("data", CommonFunction.bytesArrayToHexString(data));
                logo.setAttribute("conversion", Integer.toString(image.conversion.getValue()));
                // Masking turns the signed byte back into 0-255, so -56 is written as 200.
                logo.setAttribute("threshold", Integer.toString(image.monochromeThreshold & 0xff));
            }
            // A null memory throws here, and export reports it as a write error.
            logo.setAttribute("memory", image.memory.getValue());
        }
        // The settings come after the downloads, which store the logos they name
        for (ImageInformation image : imageList) {
            // These entries depend on the isSetAs flags; one image can add up to three setting
            // entries, each naming its logo by the image's key pair.
            if (image.isSetAsWatermark) {
                Element logo = addLogo(doc, logos, MethodType.WATERMARK_OPTION, image);
                logo.setAttribute("isEnable", "true");
                logo.setAttribute("alignment", Integer.toString(alignmentIndex(image.watermarkAlignment)));
                logo.setAttribute("offset", Integer.toString(image.watermarkOffset));
                logo.setAttribute("doubleWidth", Boolean.toString(image.isWatermarkPrintAsDoubleWidth));
                logo.setAttribute("doubleHeight", Boolean.toString(image.isWatermarkPrintAsDoubleHeight));
            }
            if (image.isSetAsTopLogo) {
                Element logo = addLogo(doc, logos, MethodType.TOP_LOGO_SETTING, image);
                logo.setAttribute("isEnable", "true");
                logo.setAttribute("alignment", Integer.toString(alignmentIndex(image.topLogoAlignment)));
                logo.setAttribute("removedLines", Integer.toString(image.topLogoRemovedLinesNumber));
                logo.setAttribute("isPrintAtClearBuffer", Boolean.toString(image.isPrintTopLogoAtClearBuffer));
                logo.setAttribute("isPrintAtCoverClose", Boolean.toString(image.isPrintTopLogoAtCoverClose));
                logo.setAttribute("isPrintAtFeedPressed", Boolean.toString(image.isPrintTopLogoAtFeedButtonPressed));
                // The isPrintAtCut attribute takes the paper-feed flag, which matches the "Paper
                // Feed (Cut)" check box.
                logo.setAttribute("isPrintAtCut", Boolean.toString(image.isPrintTopLogoAtPaperFeed));
                logo.setAttribute("isPrintAtPowerOn", Boolean.toString(image.isPrintTopLogoAtPowerOn));
            }
            if (image.isSetAsBottomLogo) {
                Element logo = addLogo(doc, logos, MethodType.BOTTOM_LOGO_SETTING, image);
                logo.setAttribute("isEnable", "true");
                logo.setAttribute("alignment", Integer.toString(alignmentIndex(image.bottomLogoAlignment)));
            }
        }

        // INDENT only asks for line breaks between elements; the indent width is left to the
        // transformer.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.transform(new DOMSource(doc), new StreamResult(file));
    }

    /**
     * Creates a Logo element with the method name and the image's key pair, appends it to logos,
     * and returns it so the caller can add the remaining attributes.
     */
    private static Element addLogo(Document doc, Element logos, MethodType method, ImageInformation image) {
        Element logo = doc.createElement("Logo");
        logo.setAttribute("name", method.getValue());
        logo.setAttribute("key1", Integer.toString(image.keyCode1));
        logo.setAttribute("key2", Integer.toString(image.keyCode2));
        logos.appendChild(logo);
        return logo;
    }

    /**
     * A null alignment is written as index 0.
     */
    private static int alignmentIndex(LogoAlignment alignment) {
        return alignment == null ? 0 : alignment.getIndex();
    }
}
