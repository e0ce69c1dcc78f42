/*
 * Plain holder of the client's operating system and version strings; when it is written through
 * the shared mapper, unset values are left out.
 */
package com.ixdedor.publisher.common.core;

/**
 * What the publisher client reports about itself when it registers: its operating system and
 * version.
 */
public class PublisherClientData {

	private String clientOS;
	private String clientVersion;

	public String getClientOS() {
		return clientOS;
	}

	public void setClientOS(String clientOS) {
		this.clientOS = clientOS;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}
}
