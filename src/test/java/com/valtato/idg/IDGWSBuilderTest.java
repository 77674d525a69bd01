/*
 * Parses the XML that IDGWSBuilder.buildXML returns and checks its elements: the input names under
 * attachments, softport, jobname, priority and the authentication parameters, in order.
 */
package com.valtato.idg;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class IDGWSBuilderTest {

	/**
	 * A '|' follows every text, so an empty list gives an empty string and the element order shows
	 * in the result.
	 */
	private static String texts(List<?> elements) {
		StringBuilder texts = new StringBuilder();
		for (Object element : elements) {
			texts.append(((Element) element).getText()).append('|');
		}
		return texts.toString();
	}

	@Test
	public void buildXMLForFilesListsTheirNamesInOrder() throws Exception {
		// Paths in the array keep only their file names, in the given order.
		byte[] xml = new IDGWSBuilder().buildXML(new String[] {
				"/in/seal.xml", "dir/ONE.pdf" }, "job", "soft", "5",
				new String[] { "user", "pass" });
		Element root = DocumentHelper.parseText(new String(xml, "utf-8"))
				.getRootElement();
		assertEquals("IDGWS", root.getName());
		assertEquals("seal.xml|ONE.pdf|", texts(root.element("attachments")
				.elements("input")));
		assertEquals("soft", root.elementText("softport"));
		assertEquals("job", root.elementText("jobname"));
		assertEquals("5", root.elementText("priority"));
		assertEquals("user|pass|", texts(root.element("authentication")
				.elements("parameter")));
	}

	@Test
	public void buildXMLForOneFileKeepsTheNameAsGiven() throws Exception {
		// The single-file overload keeps the path as given, directory included.
		Element root = DocumentHelper.parseText(new String(new IDGWSBuilder()
				.buildXML("dir/ONE.pdf", "job", "soft", "5", new String[0]),
				"utf-8")).getRootElement();
		assertEquals("dir/ONE.pdf|", texts(root.element("attachments")
				.elements("input")));
		assertEquals("soft|job|5", root.elementText("softport") + "|"
				+ root.elementText("jobname") + "|"
				+ root.elementText("priority"));
		// An empty credentials array leaves the authentication element with no children.
		assertEquals("", texts(root.element("authentication").elements()));
	}
}
