/*
 * Store formats the type settings accept; other values, such as JCEKS, are rejected.
 */
package com.db.secserver.rest.ssl;

public enum StoreType {

	JKS,
	PKCS12;

}
