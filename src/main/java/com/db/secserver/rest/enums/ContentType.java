/*
 * The two media types the client sends and accepts, with a parser for Content-Type or Accept
 * header values.
 */
package com.db.secserver.rest.enums;

public enum ContentType {

	APPLICATION_XML("application/xml"),
	APPLICATION_JSON("application/json");
	
	private String value;
	private ContentType(String value){
		this.value = value;
	}
	
	/**
	 * Parse value from "Content-Type" or "Accept" headers.
	 * @param headerValue
	 * @return ContentType or null(when not found).
	 */
	public static ContentType parse(final String headerValue){
		if(headerValue==null || headerValue.trim().isEmpty()){
			return null;
		}else{
			// Splits on ";" and returns the first trimmed part that matches exactly, case
			// included: "application/json; charset=UTF-8" gives APPLICATION_JSON, but
			// "application/json, text/plain" gives null because commas are not split.
			for(String accept : headerValue.trim().split(";")){
				accept = accept.trim();
				if(accept.equals(APPLICATION_JSON.getValue())){
					return APPLICATION_JSON;
				}else if(accept.equals(APPLICATION_XML.getValue())){
					return APPLICATION_XML;
				}
			}
			
			return null;
		}
	}

	public String getValue() {
		return value;
	}
}
