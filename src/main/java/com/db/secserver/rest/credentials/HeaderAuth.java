/*
 * Holds one HTTP header name and value for a request; the constructor rejects a null key or value,
 * and no setter changes them afterwards.
 */
package com.db.secserver.rest.credentials;

public class HeaderAuth {

	private String key;
	private String value;

	/**
	 * Constructor.
	 * @param key
	 * @param value
	 */
	public HeaderAuth(String key, String value) {
		if(key == null || value == null){
			throw new IllegalArgumentException("Arguments 'key' and 'value' are mandatory.");
		}else{
			this.key = key;
			this.value = value;
		}
	}
	
	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
