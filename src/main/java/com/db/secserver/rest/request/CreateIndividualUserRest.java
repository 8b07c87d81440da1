/*
 * Creates a user on the server: setUser must come first, getRequest serializes that user into the
 * POST body in the requested format, and CommonRest sends it and checks for 201 Created.
 */
package com.db.secserver.rest.request;

import com.db.secserver.rest.credentials.Credentials;
import com.db.secserver.rest.domain.IndividualUser;
import com.db.secserver.rest.enums.ContentType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.io.StringWriter;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class CreateIndividualUserRest extends CommonRest {
	
	private IndividualUser user;
	
	public CreateIndividualUserRest(final Credentials credentials ) {
		super(credentials);
	}
	
	/**
	 * Creates the individual user with the provided fields.
	 */
	public void execute(final ContentType contentType){
		// A null return type means no body is mapped, though CommonRest still requires the
		// response to carry an entity with a JSON or XML Content-Type.
		super.execute(contentType, null);
	}

	/** @inheritDoc */
	@Override
	protected HttpUriRequest getRequest(final String endpoint, final ContentType contentType) {
		if(user == null){
			throw new IllegalStateException("Property 'user' was not provided yet.");
		}else{
			HttpPost post = new HttpPost(endpoint+"/individualusers");
			
			if(contentType == null){
				throw new IllegalStateException("No valid 'Content-Type' header found on the response. It should be 'application/json' and/or 'application/xml'.");
			}else{
				ObjectMapper objectMapper;
				
				// The same contentType sets both the body format here and the Accept header that
				// CommonRest adds.
				if(contentType.equals(ContentType.APPLICATION_JSON)){
					objectMapper = new ObjectMapper();
				}else if(contentType.equals(ContentType.APPLICATION_XML)){
					objectMapper = new XmlMapper();
				}else{
					throw new IllegalStateException("No valid 'Content-Type' header found on the response. It should be 'application/json' and/or 'application/xml'.");
				}
				
				try{
					StringWriter sw = new StringWriter();
					objectMapper.writeValue(sw, user);
					
					// The entity's Content-Type is built from the enum's media string, such as
					// "application/json", so it matches the serializer chosen above.
					post.setEntity(new StringEntity(sw.toString(), org.apache.http.entity.ContentType.parse(contentType.getValue())));
					return post;
				}catch(Exception e){
					// Serialization errors leave as unchecked exceptions, which CommonRest's catch
					// clauses do not wrap again.
					throw new RuntimeException(e);
				}
			}
		}
	}

	@Override
	protected int getStatusOnSuccess() {
		return HttpStatus.SC_CREATED;
	}

	public IndividualUser getUser() {
		return user;
	}

	public CreateIndividualUserRest setUser(IndividualUser user) {
		this.user = user;
		return this;
	}
}
