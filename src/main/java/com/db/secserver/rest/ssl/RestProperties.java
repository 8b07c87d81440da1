package com.db.secserver.rest.ssl;

import java.util.List;

/**
 * Interface for retrieve the connection settings.
 * 
 *
 */
public interface RestProperties {

	/**
	 * @return base URLs of the server, tried in this order.
	 */
	List<String> getEndpoint();

	String getKeyAlias();

	String getKeyStoreFile();

	String getKeyStorePass();

	String getKeyStoreType();

	String getTrustStoreFile();

	String getTrustStorePass();

	String getTrustStoreType();

}
