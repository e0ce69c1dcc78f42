/*
 * Implements the SAX XMLReader contract without parsing text. Features, properties and the DTD,
 * entity and error handlers are only stored and handed back. The content handler is passed to the
 * shared proxy in handler, so a subclass's parse(InputSource) writes its elements through that
 * proxy to whoever consumes the events, for example an XSLT transformer. A consumer must set its
 * content handler before calling parse; events produced while none is set are dropped by the
 * proxy.
 */
package com.ixdedor.common.core.io;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * An XMLReader that produces SAX events from Java objects instead of parsing text, so objects can
 * be fed to an XSLT transformer through a {@link javax.xml.transform.sax.SAXSource}. Subclasses
 * implement {@link #parse(InputSource)} and write their objects through {@link #handler}.
 */
public abstract class AbstractObjectReader implements XMLReader {

	/** Writes elements to whatever content handler is set on this reader. */
	protected EasyGenerationContentHandlerProxy handler = new EasyGenerationContentHandlerProxy();

	/**
	 * Features and properties are held for getters only and change nothing about the output. An
	 * unknown name is answered rather than rejected.
	 */
	private final Map<String, Boolean> features = new HashMap<String, Boolean>();
	private final Map<String, Object> properties = new HashMap<String, Object>();
	private DTDHandler dtdHandler;
	private EntityResolver entityResolver;
	private ErrorHandler errorHandler;

	public boolean getFeature(String name) {
		// Unset or unknown features read as false, because a null from the map does not equal
		// TRUE.
		return Boolean.TRUE.equals(features.get(name));
	}

	public void setFeature(String name, boolean value) {
		features.put(name, value);
	}

	public Object getProperty(String name) {
		// Unset properties read as null.
		return properties.get(name);
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public void setEntityResolver(EntityResolver resolver) {
		this.entityResolver = resolver;
	}

	public EntityResolver getEntityResolver() {
		return entityResolver;
	}

	public void setDTDHandler(DTDHandler handler) {
		this.dtdHandler = handler;
	}

	public DTDHandler getDTDHandler() {
		return dtdHandler;
	}

	public void setContentHandler(ContentHandler contentHandler) {
		// Stored in the proxy rather than in a field here, so subclasses writing through handler
		// reach the new consumer.
		handler.setContentHandler(contentHandler);
	}

	public ContentHandler getContentHandler() {
		return handler.getContentHandler();
	}

	public void setErrorHandler(ErrorHandler handler) {
		this.errorHandler = handler;
	}

	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	public abstract void parse(InputSource input) throws IOException, SAXException;

	public void parse(String systemId) throws IOException, SAXException {
		// A system id is wrapped in an InputSource so subclasses implement only the InputSource
		// form.
		parse(new InputSource(systemId));
	}
}
