/*
 * Wraps a SAX ContentHandler with name-only calls that write elements with an empty namespace and
 * no attributes, using the name as both local and qualified name. Every call first checks for a
 * handler, so output can run before a consumer is attached and is silently dropped.
 */
package com.ixdedor.common.core.io;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Short calls for writing plain elements (no namespaces, no attributes) to a SAX content handler.
 * Without a content handler the calls do nothing.
 */
public class EasyGenerationContentHandlerProxy {

	/**
	 * One empty attribute set shared by every element of every instance; nothing here ever adds to
	 * it.
	 */
	private static final AttributesImpl NO_ATTRIBUTES = new AttributesImpl();

	private ContentHandler contentHandler;

	public ContentHandler getContentHandler() {
		return contentHandler;
	}

	public void setContentHandler(ContentHandler contentHandler) {
		this.contentHandler = contentHandler;
	}

	public void startDocument() throws SAXException {
		if (contentHandler != null) {
			contentHandler.startDocument();
		}
	}

	public void endDocument() throws SAXException {
		if (contentHandler != null) {
			contentHandler.endDocument();
		}
	}

	public void startElement(String name) throws SAXException {
		if (contentHandler != null) {
			// The empty string is the namespace URI, and the name serves as both local and
			// qualified name.
			contentHandler.startElement("", name, name, NO_ATTRIBUTES);
		}
	}

	public void endElement(String name) throws SAXException {
		if (contentHandler != null) {
			contentHandler.endElement("", name, name);
		}
	}

	/**
	 * Writes an element holding the given text (an empty element for null).
	 */
	public void element(String name, String value) throws SAXException {
		startElement(name);
		// Checked here as well because characters is called on the handler directly rather than
		// through a guarded method. For example, element("price", "9.99") writes
		// <price>9.99</price>, and a null value writes <price></price>.
		if (value != null && contentHandler != null) {
			contentHandler.characters(value.toCharArray(), 0, value.length());
		}
		endElement(name);
	}
}
