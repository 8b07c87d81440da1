/*
 * Base for the request classes: a subclass supplies the HTTP request for one endpoint and the
 * success status, and execute does the rest. execute builds a TLS client with a client key from
 * the key and trust stores named in RestProperties, then tries each configured endpoint in order
 * until one answers. It adds the Accept and credential headers, checks the status, and maps the
 * JSON or XML body into the requested type. Properties come from setRestProperties or, when that
 * is unset, from DefaultRestProperties. Checked failures are rethrown as RuntimeException.
 */
package com.db.secserver.rest.request;

import DBCR.DBCrypt;

import com.db.secserver.rest.credentials.Credentials;
import com.db.secserver.rest.credentials.HeaderAuth;
import com.db.secserver.rest.enums.ContentType;
import com.db.secserver.rest.ssl.DefaultRestProperties;
import com.db.secserver.rest.ssl.RestProperties;
import com.db.secserver.rest.ssl.StoreType;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.HttpClientUtils;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.PrivateKeyDetails;
import org.apache.http.ssl.PrivateKeyStrategy;
import org.apache.http.ssl.SSLContexts;

abstract class CommonRest {
	
	/**
	 * Null until setRestProperties is called; always read through getRestProperties so the
	 * defaults apply.
	 */
	private RestProperties restProperties;
	private Credentials credentials;

	/**
	 * Called once per endpoint tried, so it builds a fresh request each time; exceptions it throws
	 * are not caught by the endpoint loop and end execute.
	 */
	protected abstract HttpUriRequest getRequest(final String endpoint, final ContentType contentType);
	/**
	 * HTTP status that counts as success; any other code is reported as an error.
	 */
	protected abstract int getStatusOnSuccess();

	/**
	 * A credentials object is mandatory because its headers go on every request.
	 */
	CommonRest(final Credentials credentials){
		if(credentials==null){
			throw new IllegalArgumentException("Argument 'credentials' is mandatory.");
		}else{
			this.credentials = credentials;
		}	
	}
	
	/**
	 * Default execute.
	 * @param contentType
	 * @return
	 */
	<T> T execute(final ContentType contentType, final Class<T> returnType){
		// Declared outside the try so the finally block can close whatever was opened, even after
		// an exception.
		CloseableHttpClient closeableHttpClient = null;
		CloseableHttpResponse response = null;
		try{
			if(contentType==null){
				throw new IllegalArgumentException("Argument 'contentType' is mandatory.");
			}else{
				//retrieve the key's alias to be used, or null.
				PrivateKeyStrategy keyAliasStrategy = null;
				// A non-empty keyAlias pins the client key; otherwise the strategy stays null and
				// the key manager picks the key itself.
				if(getRestProperties().getKeyAlias()!=null && !getRestProperties().getKeyAlias().isEmpty()){
					keyAliasStrategy = new PrivateKeyStrategy() {
						@Override
						public String chooseAlias(Map<String, PrivateKeyDetails> aliases, Socket socket) {
							// Ignores the aliases offered and always returns the configured one.
							return getRestProperties().getKeyAlias();
						}
					};
				}
				
				// The keystore password is passed through DBCrypt's Decrypt before use, here and
				// in getKeyMaterial, so the configured value is not used as-is.
				SSLContext sslContext = SSLContexts.custom()
					.loadKeyMaterial(
							getKeyMaterial(),
							new DBCrypt(16)
								.Decrypt(new String[]{getRestProperties().getKeyStorePass()}).toCharArray(), 
							keyAliasStrategy				
						)
					.loadTrustMaterial(getTrustMaterial(), null)
					.build();
				// Only TLSv1.2 and TLSv1.3 are enabled, the cipher list is left to the defaults,
				// and the server's hostname is checked against its certificate.
				SSLConnectionSocketFactory sslFactory = new SSLConnectionSocketFactory(
						sslContext, 
						new String [] { "TLSv1.2", "TLSv1.3" }, 
						null, 
						SSLConnectionSocketFactory.getDefaultHostnameVerifier()
					);
				
				closeableHttpClient = HttpClientBuilder.create()
						.setSSLSocketFactory(sslFactory)
						.build();

				// Endpoints are tried in the configured order; the first call that returns any
				// response, whatever its status, wins, and the rest are skipped.
				for(String endpoint : getRestProperties().getEndpoint()){
					HttpUriRequest request = getRequest(endpoint, contentType);
					
					try {
						// Accept carries the caller's contentType and the credential headers
						// follow, so WebSSO credentials, for example, add Cookie and REMOTE_USER.
						request.addHeader("Accept", contentType.getValue());
						for(HeaderAuth headerAuth : credentials.listHeaders()){
							request.addHeader(headerAuth.getKey(), headerAuth.getValue());
						}
						
						// An IOException here only moves on to the next endpoint, leaving response
						// null unless a later endpoint answers.
						response = closeableHttpClient.execute(request);
						break;
					} catch (IOException e) {
						//just ignore, try to next endpoint.
					}
				}
				
				// Reached when the endpoint list is empty or every endpoint failed with an
				// IOException.
				if(response==null){
					throw new IllegalStateException("The endpoint(s) provided is(are) unreachable; "+getRestProperties().getEndpoint());
				}else{
					HttpEntity entity = response.getEntity();
					// An entity and a parseable Content-Type are required even when returnType is
					// null and the body won't be mapped.
					if(entity==null){
						
						throw new IllegalStateException("No valid response 'entity' was received.");
					}else{
						Header header = entity.getContentType();
						if(header==null){
							throw new IllegalStateException("No 'Content-Type' header was found on the response.");
						}else{
							ContentType responseContentType = ContentType.parse(header.getValue());
							if(responseContentType==null){
								throw new IllegalStateException("No valid 'Content-Type' header found on the response. It should be 'application/json' and/or 'application/xml'.");
							}else{
								ObjectMapper objectMapper;
								
								// The mapper follows the response's Content-Type, not the
								// requested one, so an XML answer to a JSON request is still read.
								if(responseContentType.equals(ContentType.APPLICATION_JSON)){
									objectMapper = new ObjectMapper();
								}else if(responseContentType.equals(ContentType.APPLICATION_XML)){
									objectMapper = new XmlMapper();
								}else{
									throw new IllegalStateException("No valid 'Content-Type' header found on the response. It should be 'application/json' and/or 'application/xml'.");
								}
								
								if(getStatusOnSuccess() != response.getStatusLine().getStatusCode()){
									// findValue searches the whole tree, so a "message" field
									// nested at any depth becomes the exception text.
									JsonNode errorMessage = objectMapper.readTree(entity.getContent()).findValue("message");
									if(errorMessage!=null){
										throw new IllegalStateException(errorMessage.textValue());
									}else{
										throw new IllegalStateException("Unexpected StatusCode answered: expected=["+getStatusOnSuccess()+"], but the received was: "
												+ "statusCode=["+response.getStatusLine().getStatusCode()+"], reasonPhrase=["+response.getStatusLine().getReasonPhrase()+"]");
									}	
								}else{
									// With a null returnType the body is never read and null is
									// returned.
									return returnType==null ?
											null :
											objectMapper.readValue(entity.getContent(), returnType);
								}
							}
						}
					}					
				}
			}
		}catch (JsonParseException e) {
			// Only checked exceptions are wrapped; IllegalStateException, IllegalArgumentException
			// and other unchecked ones raised above leave unchanged.
			throw new RuntimeException("[secserver-rest-client] Problems while handling rest response.",e);
		} catch (JsonMappingException e) {
			throw new RuntimeException("[secserver-rest-client] Problems while handling rest response.",e);
		} catch (IOException e) {
			throw new RuntimeException("[secserver-rest-client] Problems while reading/writing content.",e);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("[secserver-rest-client] Security Algorithm not found.",e);
		} catch (CertificateException e) {
			throw new RuntimeException("[secserver-rest-client] Problems while loading keystore and/or truststore.",e);
		} catch (KeyStoreException e) {
			throw new RuntimeException("[secserver-rest-client] Problems while loading keystore and/or truststore.",e);
		} catch (UnrecoverableKeyException e) {
			throw new RuntimeException("[secserver-rest-client] Problems while loading keystore and/or truststore.",e);
		} catch (KeyManagementException e) {
			throw new RuntimeException("[secserver-rest-client] Problems while loading keyEntry from keystore.",e);
		}finally{
			// The response and then the client are closed quietly on every exit, including returns
			// and thrown exceptions.
			HttpClientUtils.closeQuietly(response);
			HttpClientUtils.closeQuietly(closeableHttpClient);
		}
	}
	
	/**
	 * Loads the client keystore; the file and pass are required, and the type defaults to JKS.
	 */
	private KeyStore getKeyMaterial() throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException{
		if(getRestProperties().getKeyStoreFile()==null || getRestProperties().getKeyStoreFile().isEmpty()){
			throw new IllegalStateException("Property 'secserver.rest.keystore.file' is mandatory.");
		}else if(getRestProperties().getKeyStorePass()==null || getRestProperties().getKeyStorePass().isEmpty()){
			throw new IllegalStateException("Property 'secserver.rest.keystore.pass' is mandatory.");
		}else{
			KeyStore keyStore;
			
			// The type is compared ignoring case against StoreType.JKS and StoreType.PKCS12; any
			// other value fails with the list of StoreType values.
			if(getRestProperties().getKeyStoreType()==null || getRestProperties().getKeyStoreType().equalsIgnoreCase(StoreType.JKS.toString())){
				keyStore = KeyStore.getInstance(StoreType.JKS.toString());
			}else if(getRestProperties().getKeyStoreType().equalsIgnoreCase(StoreType.PKCS12.toString())){
				keyStore = KeyStore.getInstance(StoreType.PKCS12.toString());
			}else{
				throw new IllegalStateException("Unknown value provided for property 'secserver.rest.keystore.type'. "
						+ "Provided value '"+getRestProperties().getKeyStoreType()+"'. Available values are; "
						+ Arrays.toString(StoreType.values()));
			}
			
			// try-with-resources closes the file even if load fails on a wrong password or format.
			try(FileInputStream keyStoreFile = new FileInputStream(getRestProperties().getKeyStoreFile())){
				keyStore.load(
						keyStoreFile,
						new DBCrypt(16).Decrypt(new String[]{getRestProperties().getKeyStorePass()}).toCharArray());
			}
			
			return keyStore;
		}
	}
	
	private KeyStore getTrustMaterial() throws KeyStoreException, IOException, CertificateException, NoSuchAlgorithmException{
		// With neither truststore file nor pass set, the keystore is loaded again and used as the
		// truststore.
		if(getRestProperties().getTrustStoreFile()==null && getRestProperties().getTrustStorePass()==null){
			return getKeyMaterial();
		}else if(
				getRestProperties().getTrustStoreFile()==null || 
				getRestProperties().getTrustStoreFile().isEmpty() ||
				getRestProperties().getTrustStorePass()==null || 
				getRestProperties().getTrustStorePass().isEmpty() 
		){
			// Setting only one of the two, or leaving one empty, fails here; for example, a file
			// set with a null pass throws.
			throw new IllegalStateException("In case any of the properties 'secserver.rest.truststore.file'"
					+ " or 'secserver.rest.truststore.pass' is provided, so all of these two are mandatory.");
		}else{
			KeyStore trustStore;
			
			// The same type rules as the keystore: null or JKS picks JKS and PKCS12 picks PKCS12,
			// ignoring case.
			if(getRestProperties().getTrustStoreType() == null || getRestProperties().getTrustStoreType().equalsIgnoreCase(StoreType.JKS.toString())){
				trustStore = KeyStore.getInstance(StoreType.JKS.toString());
			}else if(getRestProperties().getTrustStoreType().equalsIgnoreCase(StoreType.PKCS12.toString())){
				trustStore = KeyStore.getInstance(StoreType.PKCS12.toString());
			}else{
				throw new IllegalStateException("Unknown value provided for property 'secserver.rest.truststore.type'. "
						+ "Provided value '"+getRestProperties().getTrustStoreType()+"'. Available values are; "
						+ Arrays.toString(StoreType.values()));
			}
			
			try(FileInputStream trustStoreFile = new FileInputStream(getRestProperties().getTrustStoreFile())){
				trustStore.load(
						trustStoreFile,
						new DBCrypt(16).Decrypt(new String[]{getRestProperties().getTrustStorePass()}).toCharArray());
			}
			
			return trustStore;
		}
	}
	
	/**
	 * Sets the rest properties to be used.
	 * @param restProperties
	 */
	public void setRestProperties(RestProperties restProperties) {
		this.restProperties = restProperties;
	}
	
	/**
	 * Gets the rest properties provided or the default values.
	 * @return
	 */
	protected RestProperties getRestProperties(){
		// A fresh DefaultRestProperties is built on each call while none is set, so every property
		// read in execute builds one.
		return restProperties==null ? new DefaultRestProperties() : restProperties;
	}

	/**
	 * Retrieves the configured credentials.
	 * @return
	 */
	public Credentials getCredentials() {
		return credentials;
	}
}
