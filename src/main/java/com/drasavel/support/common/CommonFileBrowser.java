/*
 * Extends the Swing file chooser so each open or save dialog starts in the folder last recorded in
 * an XML settings file and records the folder it ended in afterwards. Both dialog overrides read
 * the stored path first, apply it only when that folder still exists, show the dialog, then save
 * the chooser's current directory. The path is kept as the lastPath attribute of a Setting element
 * named Browse under the document root. Reading yields an empty string on any failure, and writing
 * creates the file, root and element when they are absent.
 */
package com.drasavel.support.common;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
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
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// File chooser that remembers the last browsed folder in an XML settings file
public class CommonFileBrowser extends JFileChooser{

	/**
	 * Path of the XML settings file, read before and rewritten after every dialog shown.
	 */
	private final String mXmlConfigFileName;

	public CommonFileBrowser(String xmlConfigFileName)  {
		super();
		mXmlConfigFileName = xmlConfigFileName;
	}
	@Override
	public int showSaveDialog(Component parent) {
		String lastDirectory = getLatestLocation();
		// An empty result means nothing is stored or the file could not be read, so the chooser
		// keeps its default directory.
		if (lastDirectory.length() > 0 ){
			File dir = new File(lastDirectory);
			if (dir.exists()) {
				super.setCurrentDirectory(new File (lastDirectory));
			}

		}

		int ret =  super.showSaveDialog(parent);
		// Runs whatever the dialog returns, so a cancelled dialog still records the folder the
		// user navigated to.
		saveLatestLocation(super.getCurrentDirectory().getAbsolutePath());
		return ret;
	}

	@Override
	public int showOpenDialog(Component parent) {
		String lastDirectory = getLatestLocation();
		if (lastDirectory.length() > 0 ){
			File dir = new File(lastDirectory);
			if (dir.exists()) {
				super.setCurrentDirectory(new File (lastDirectory));
			}

		}

		int ret =  super.showOpenDialog(parent);
		saveLatestLocation(super.getCurrentDirectory().getAbsolutePath());
		return ret;
	}
	/**
	 * Returns the lastPath of the first Setting named Browse, or an empty string when the file is
	 * absent, cannot be parsed or holds no such element.
	 */
	private String getLatestLocation() {
		try {
			File file = new File (mXmlConfigFileName);
			if (file.exists() == false) {
				return "";
			}
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Rejects DOCTYPE declarations, so the settings file cannot pull in DTDs or external
			// entities while being parsed.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(mXmlConfigFileName);

			Element rootElement = dom.getDocumentElement();
			NodeList settingNodes = rootElement.getElementsByTagName("Setting");
			for (int index=0; index < settingNodes.getLength(); index++) {
				Element element = (Element) settingNodes.item(index);
				if (element.getAttribute("name").equals("Browse")) {
					return element.getAttribute("lastPath");
				}

			}
			return "";
		}
		catch(Exception ex) {			
			return "";
		}

	}

	private void saveLatestLocation(String location) {
		try {
			Document dom;		
			File file = new File (mXmlConfigFileName);
			// A missing file starts from an empty document, which has no root element yet.
			if (file.exists() == false) {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				dom = db.newDocument();				
			}
			else {
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder db = dbf.newDocumentBuilder();
				dom = db.parse(mXmlConfigFileName);
			}

			Element rootElement = dom.getDocumentElement();
			// Happens for a freshly created document; a Settings root is added so the lookup below
			// has a parent to search and append to.
			if (rootElement == null) {
				
				rootElement = dom.createElement("Settings");
				dom.appendChild(rootElement);
			}
			Element settingElement = null;
			NodeList settingNodes = rootElement.getElementsByTagName("Setting");
			for (int index=0; index < settingNodes.getLength(); index++) {
				Element element = (Element) settingNodes.item(index);
				if (element.getAttribute("name").equals("Browse")) {
					settingElement = element;
					break;
				}

			}
			if (settingElement == null) {

				settingElement = dom.createElement("Setting");
				settingElement.setAttribute("name", "Browse");

				rootElement.appendChild(settingElement);

			}
			// Overwrites any earlier value, so only the single most recent location is kept.
			settingElement.setAttribute("lastPath", location);


			try {
				// Serializes the whole updated document back over the settings file, indented by
				// four spaces in UTF-8.
				Transformer tr = TransformerFactory.newInstance().newTransformer();
				tr.setOutputProperty(OutputKeys.INDENT, "yes");
				tr.setOutputProperty(OutputKeys.METHOD, "xml");
				tr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				tr.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

				try (FileOutputStream out = new FileOutputStream(mXmlConfigFileName)) {
					tr.transform(new DOMSource(dom), new StreamResult(out));
				} catch (Exception e) {
				}
			} catch (TransformerException e) {
			}

		}
		catch(ParserConfigurationException e) {
		}catch (SAXException ex) {
			Logger.getLogger(CommonFileBrowser.class.getName()).log(Level.SEVERE, null, ex);
		} catch (IOException ex) {
			Logger.getLogger(CommonFileBrowser.class.getName()).log(Level.SEVERE, null, ex);
		}

	}
}
