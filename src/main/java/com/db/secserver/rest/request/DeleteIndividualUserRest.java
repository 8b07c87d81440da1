/*
 * Deletes a user: setUser must be called first, getRequest addresses the user by login, and
 * CommonRest sends the DELETE and expects 200.
 */
package com.db.secserver.rest.request;

import com.db.secserver.rest.credentials.Credentials;
import com.db.secserver.rest.domain.IndividualUser;
import com.db.secserver.rest.enums.ContentType;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

public class DeleteIndividualUserRest extends CommonRest {

	private IndividualUser user;
	
	public DeleteIndividualUserRest(final Credentials credentials) {
		super(credentials);
	}

	/**
	 * Deletes the provided user.
	 */
	public void execute(final ContentType contentType){
		// There is no return type, so the body is not mapped, yet the response must still carry an
		// entity with a JSON or XML Content-Type.
		super.execute(contentType, null);
	}

	/** @inheritDoc */
	@Override
	protected HttpUriRequest getRequest(final String endpoint, final ContentType contentType) {
		if(user == null){
			throw new IllegalStateException("Property 'user' was not provided yet.");
		}else{
			// Login "jdoe" gives "<endpoint>/individualusers/jdoe"; formatSegments adds the slash
			// and percent-encodes the login.
			return new HttpDelete(endpoint+"/individualusers"+URLEncodedUtils.formatSegments(user.getWindowsLogin()));
		}
	}

	@Override
	protected int getStatusOnSuccess() {
		return HttpStatus.SC_OK;
	}
	
	public IndividualUser getUser() {
		return user;
	}

	public DeleteIndividualUserRest setUser(IndividualUser user) {
		this.user = user;
		return this;
	}
}
