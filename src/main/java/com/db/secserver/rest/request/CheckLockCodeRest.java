/*
 * Asks the server whether a user's lock code is locked: setUser must be called before execute,
 * getRequest builds the GET from the user's login, and CommonRest sends it and maps the body into
 * CheckLockCode.
 */
package com.db.secserver.rest.request;

import com.db.secserver.rest.credentials.Credentials;
import com.db.secserver.rest.domain.CheckLockCode;
import com.db.secserver.rest.domain.IndividualUser;
import com.db.secserver.rest.enums.ContentType;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;

public class CheckLockCodeRest extends CommonRest {

	private IndividualUser user;
	
	public CheckLockCodeRest(final Credentials credentials) {
		super(credentials);
	}
	
	/**
	 * Checks whether the lock code of the provided user is locked.
	 */
	public Boolean execute(final ContentType contentType){
		// Passes CheckLockCode as the return type, so the body is deserialized and only its locked
		// flag is returned.
		return super.execute(contentType, CheckLockCode.class).getLocked();
	}

	/** @inheritDoc */
	@Override
	protected HttpUriRequest getRequest(final String endpoint, final ContentType contentType) {
		if(user == null){
			throw new IllegalStateException("Property 'user' was not provided yet.");
		}else{
			// formatSegments prefixes a "/" and percent-encodes the login, so login "a b" gives
			// "<endpoint>/individualusers/a%20b/lockcode".
			return new HttpGet(endpoint+"/individualusers"+URLEncodedUtils.formatSegments(user.getWindowsLogin())+"/lockcode");
		}
	}

	@Override
	protected int getStatusOnSuccess() {
		return HttpStatus.SC_OK;
	}
	
	public IndividualUser getUser() {
		return user;
	}

	public CheckLockCodeRest setUser(IndividualUser user) {
		this.user = user;
		return this;
	}
	
}
