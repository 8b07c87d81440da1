/*
 * Reads each connection setting fresh from its secserver.rest.* system property on every call, so
 * a property changed at runtime counts from the next request on; an unset property gives null.
 */
package com.db.secserver.rest.ssl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings read from the 'secserver.rest.*' system properties.
 * 
 *
 */
public class DefaultRestProperties implements RestProperties {

	/** @inheritDoc */
	@Override
	public List<String> getEndpoint() {
		String endpoint = System.getProperty("secserver.rest.endpoint");
		// Unset gives an empty list; otherwise the value is trimmed and split on commas with any
		// spaces around them, so " a , b " gives the fixed-size list [a, b].
		return endpoint==null ? new ArrayList<String>() : Arrays.asList(endpoint.trim().split("\\s*,\\s*"));
	}

	@Override
	public String getKeyAlias() {
		return System.getProperty("secserver.rest.keystore.alias");
	}

	@Override
	public String getKeyStoreFile() {
		return System.getProperty("secserver.rest.keystore.file");
	}

	@Override
	public String getKeyStorePass() {
		return System.getProperty("secserver.rest.keystore.pass");
	}

	@Override
	public String getKeyStoreType() {
		return System.getProperty("secserver.rest.keystore.type");
	}

	@Override
	public String getTrustStoreFile() {
		return System.getProperty("secserver.rest.truststore.file");
	}

	@Override
	public String getTrustStorePass() {
		return System.getProperty("secserver.rest.truststore.pass");
	}

	@Override
	public String getTrustStoreType() {
		return System.getProperty("secserver.rest.truststore.type");
	}

}
