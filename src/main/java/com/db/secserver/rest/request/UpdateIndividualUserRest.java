/*
 * Updates a user: setOldData and setNewData must both be called before execute, getRequest targets
 * the user by the old login and sends the new data as the PUT body, and CommonRest expects 200.
 */
package com.db.secserver.rest.request;

import com.db.secserver.rest.credentials.Credentials;
import com.db.secserver.rest.domain.IndividualUser;
import com.db.secserver.rest.enums.ContentType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.StringWriter;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;

public class UpdateIndividualUserRest extends CommonRest {
	
	private IndividualUser oldData;
	private IndividualUser newData;
	
	public UpdateIndividualUserRest(final Credentials credentials ) {
		super(credentials);
	}
	
	/**
	 * Updates the user identified by oldData with the fields of newData.
	 */
	public void execute(final ContentType contentType){
		// There is no return type, so nothing is mapped from the body, though CommonRest still
		// needs an entity with a JSON or XML Content-Type.
		super.execute(contentType, null);
	}

	/** @inheritDoc */
	@Override
	protected HttpUriRequest getRequest(final String endpoint, final ContentType contentType) {
		if(oldData == null){
			throw new IllegalStateException("Property 'oldData' was not provided yet.");
		}else if(newData == null){
			throw new IllegalStateException("Property 'newData' was not provided yet.");
		}else{
			// The path uses oldData's login, so a newData with a different login still addresses
			// the existing user, for example "<endpoint>/individualusers/jdoe".
			HttpPut put = new HttpPut(endpoint+"/individualusers"+URLEncodedUtils.formatSegments(oldData.getWindowsLogin()));

			if(contentType == null){
				throw new IllegalStateException("No valid 'Content-Type' header found on the response. It should be 'application/json' and/or 'application/xml'.");
			}else{
				ObjectMapper objectMapper;

				// The same contentType picks the body format here and the Accept header in
				// CommonRest, so the request and the expected response share one format.
				if(contentType.equals(ContentType.APPLICATION_JSON)){
					objectMapper = new ObjectMapper();
				}else if(contentType.equals(ContentType.APPLICATION_XML)){
					objectMapper = new XmlMapper();
				}else{
					throw new IllegalStateException("No valid 'Content-Type' header found on the response. It should be 'application/json' and/or 'application/xml'.");
				}

				try{
					StringWriter sw = new StringWriter();
					// Only newData is serialized; oldData serves only to build the path.
					objectMapper.writeValue(sw, newData);

					put.setEntity(new StringEntity(sw.toString(), org.apache.http.entity.ContentType.parse(contentType.getValue())));
					return put;
				}catch(Exception e){
					// Serialization errors leave as unchecked exceptions, which CommonRest passes
					// on without wrapping.
					throw new RuntimeException(e);
				}
			}
		}
	}

	@Override
	protected int getStatusOnSuccess() {
		return HttpStatus.SC_OK;
	}

	public IndividualUser getOldData() {
		return oldData;
	}

	public UpdateIndividualUserRest setOldData(IndividualUser oldData) {
		this.oldData = oldData;
		return this;
	}

	public IndividualUser getNewData() {
		return newData;
	}

	public UpdateIndividualUserRest setNewData(IndividualUser newData) {
		this.newData = newData;
		return this;
	}
}
