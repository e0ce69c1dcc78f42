/*
 * Carries the state of one read or write. The reader, writer, base URI and view are fixed at
 * construction, while the context loader and service can be set afterwards. The instance travels
 * as a DatabindContext attribute keyed by the IOData class, so custom serialisers and
 * deserialisers can get it back through from(context).
 */
package com.ixdedor.common.io.core;

import java.io.Reader;
import java.io.Writer;

import com.fasterxml.jackson.databind.DatabindContext;
import com.ixdedor.common.core.data.Service;
import com.ixdedor.common.core.data.support.IContextLoader;

/**
 * The context of one read or write by an {@link ItemSerializerDeserializer}: where to read from and
 * write to, the base URI of the server the document belongs to (handles under it are read as
 * relative locations), the view to write, and the service and context loader of the read.
 */
public class IOData {

	private final Reader reader;
	private final Writer writer;
	private final String uri;
	private final Class<?> view;
	/**
	 * Not final: a read can get its loader and service after the IOData is built.
	 */
	private IContextLoader loader;
	private Service service;

	/**
	 * Everything null; this is also what from returns outside a running read or write.
	 */
	public IOData() {
		this(null, null, null, null);
	}

	public IOData(Reader reader, Writer writer, String uri) {
		this(reader, writer, uri, null);
	}

	public IOData(Reader reader, Writer writer, String uri, Class<?> view) {
		this.reader = reader;
		this.writer = writer;
		this.uri = uri;
		this.view = view;
	}

	public Reader getReader() {
		return reader;
	}

	public Writer getWriter() {
		return writer;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * @return the {@code IQViews} class to write with, or null to write everything
	 */
	public Class<?> getView() {
		return view;
	}

	public IContextLoader getLoader() {
		return loader;
	}

	public void setLoader(IContextLoader loader) {
		this.loader = loader;
	}

	public Service getService() {
		return service;
	}

	public void setService(Service service) {
		this.service = service;
	}

	/**
	 * @return the IOData of the running (de)serialisation, or an empty one outside of it
	 */
	public static IOData from(DatabindContext context) {
		// Looks up the attribute stored under the IOData class as key, and accepts a null context.
		// When nothing suitable is stored, a new empty IOData is returned, so callers never get
		// null, but changes made to that empty one are not kept.
		Object data = context == null ? null : context.getAttribute(IOData.class);
		return data instanceof IOData ? (IOData) data : new IOData();
	}
}
