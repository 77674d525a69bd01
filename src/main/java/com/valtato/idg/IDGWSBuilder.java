/*
 * Builds the job description XML sent as the IDGWSInfo attachment. The root IDGWS holds
 * attachments with one input per file, then softport from ID, jobname, priority, and
 * authentication with one parameter per entry. The document is serialized with dom4j and encoded
 * as UTF-8 bytes. Both overloads replace the public doc field, so after a call it holds the last
 * document built.
 */
package com.valtato.idg;

import java.io.File;
import java.io.UnsupportedEncodingException;

import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Build the XML for IDGWS (soft port)
 */
public class IDGWSBuilder {
	/**
	 * Overwritten by each buildXML call; it holds the most recently built document.
	 */
	public org.dom4j.Document doc;

	/**
	 * build xml for some input files.
	 * 
	 * @param fileNames
	 *            (full path)
	 */
	public byte[] buildXML(String[] fileNames, String jobName, String ID,
			String priority, String[] authentication)
			throws ParserConfigurationException, UnsupportedEncodingException {
		doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("utf-8");

		// create root element
		Element root = DocumentHelper.createElement("IDGWS");
		doc.setRootElement(root);

		// create attachments
		Element attachments = root.addElement("attachments");
		// Only the base name is written, so dir/a.pdf becomes a.pdf. The order matches the
		// client's input_ numbering, e.g. {"x/b.pdf", "c.xml"} pairs b.pdf with input_000 and
		// c.xml with input_001.
		for (int i = 0; i < fileNames.length; i++) {
			Element input = attachments.addElement("input");
			File file = new File(fileNames[i]);
			input.setText(file.getName());
		}

		// create softport
		Element softPort = root.addElement("softport");
		softPort.setText(ID);

		// create jobName and priority
		Element _jobName = root.addElement("jobname");
		_jobName.setText(jobName);
		Element _priority = root.addElement("priority");
		_priority.setText(priority);
		Element _authentication = root.addElement("authentication");
		// One parameter element per entry, in array order; a null array throws
		// NullPointerException at its length.
		for (int j = 0; j < authentication.length; j++) {
			Element parameter = _authentication.addElement("parameter");
			parameter.setText(authentication[j]);
		}

		// The declared encoding and the byte encoding are both UTF-8, so the receiver can decode
		// the bytes by the XML declaration.
		return doc.asXML().getBytes("utf-8");
	}

	/**
	 * build xml for the single file.
	 * 
	 * @param fileName
	 *            (full path)
	 */
	public byte[] buildXML(String fileName, String jobName, String ID,
			String priority, String[] authentication)
			throws ParserConfigurationException, UnsupportedEncodingException {
		doc = DocumentHelper.createDocument();
		doc.setXMLEncoding("utf-8");

		// create root element
		Element root = DocumentHelper.createElement("IDGWS");
		doc.setRootElement(root);

		// create attachments
		Element attachments = root.addElement("attachments");

		Element input = attachments.addElement("input");
		// The single-file form keeps the string exactly as given, path included, instead of taking
		// its base name.
		input.setText(fileName);

		// create softport
		Element softPort = root.addElement("softport");
		softPort.setText(ID);

		// create jobName and priority
		Element _jobName = root.addElement("jobname");
		_jobName.setText(jobName);
		Element _priority = root.addElement("priority");
		_priority.setText(priority);
		Element _authentication = root.addElement("authentication");
		for (int j = 0; j < authentication.length; j++) {
			Element parameter = _authentication.addElement("parameter");
			parameter.setText(authentication[j]);
		}

		return doc.asXML().getBytes("utf-8");
	}

}
