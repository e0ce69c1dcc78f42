/*
 * Holds the result of a server call: a status code with either a text body or a byte body,
 * depending on the constructor, plus an optional custom status, custom message and headers set
 * afterwards.
 */
package com.ixdedor.client.common.core.session;

import java.util.HashMap;
import java.util.Map;

public class IQRestHttpResponse {

	int statusCode;
	String response;
	byte[] bytes;
	String customResponse;
	String customStatusCode;
	
	public static enum ResponseType{
		STRING, BYTE_ARRAY
	};
	
	private Map<String, String> headers = new HashMap<String, String>(); 
	
	public IQRestHttpResponse(int statusCode, String resonse){
		this.statusCode = statusCode;
		this.response = resonse;
	}
	
	/**
	 * The text body stays null here, just as bytes stay null with the String constructor.
	 */
	public IQRestHttpResponse(int statusCode, byte[] bytes){
		this.statusCode = statusCode;
		this.bytes = bytes;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponse() {
		return response;
	}

	public String getCustomResponse() {
		return customResponse;
	}

	public void setCustomResponse(String customResponse) {
		this.customResponse = customResponse;
	}

	public String getCustomStatusCode() {
		return customStatusCode;
	}

	public void setCustomStatusCode(String customStatusCode) {
		this.customStatusCode = customStatusCode;
	}
	
	public void setHeader(Map<String, String> iqHeaders)
	{
		// Stores the caller's map itself, replacing the empty default.
		this.headers = iqHeaders;
		
	}
	
	public Map<String, String> getHeaders()
	{
		return headers;
	}

	public byte[] getBytes() {
		return bytes;
	}

	
}
