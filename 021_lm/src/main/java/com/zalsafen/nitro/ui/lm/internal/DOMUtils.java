/*
 * Reads values from a DOM element tree one level at a time; every lookup returns null or false for
 * a null element, so calls can be chained over missing nodes.
 */
package com.zalsafen.nitro.ui.lm.internal;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers for reading the licence status XML.
 */
public class DOMUtils {

	/**
	 * @return a new document builder
	 */
	public DocumentBuilder getDocBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		return factory.newDocumentBuilder();
	}

	/**
	 * @param parent the element to search
	 * @param name the tag name of the child
	 * @return the first child element of parent with the given name, or null
	 */
	public Element getSingleElement(Element parent, String name) throws Exception {
		if (parent == null) {
			return null;
		}
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only direct children are checked, not deeper descendants, and the name is compared
			// with the node name as written, prefix included.
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}

	/**
	 * @param elem the element, may be null
	 * @return the text of the element, or null when there is no element
	 */
	public String getElementValue(Element elem) throws Exception {
		if (elem == null) {
			return null;
		}
		// getTextContent joins the text of all descendants.
		return elem.getTextContent();
	}

	/**
	 * @param elem the element, may be null
	 * @return true when the element's text is "true" (any case)
	 */
	public boolean getElementBooleanValue(Element elem) throws Exception {
		String value = getElementValue(elem);
		// The value is trimmed, so " TRUE " gives true; any other text, such as "yes", gives
		// false.
		return value != null && Boolean.parseBoolean(value.trim());
	}
}
