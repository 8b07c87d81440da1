/*
 * Fetches the access data of the user behind the credentials with a GET to "/login"; no setters
 * are needed before execute.
 */
package com.db.secserver.rest.request;

import br.com.db.secserver.domain.UserAccess;

import com.db.secserver.rest.credentials.Credentials;
import com.db.secserver.rest.enums.ContentType;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class ListAccessRest extends CommonRest {

	public ListAccessRest(final Credentials credentials) {
		super(credentials);
	}
	
	/**
	 * Lists the access of the user identified by the credentials.
	 * 
	 * @param contentType
	 * @return
	 */
	public UserAccess execute(final ContentType contentType) {
		// The body is mapped into RestUserAccess, whose parse then turns it into a plain
		// UserAccess.
		return super.execute(contentType, RestUserAccess.class).parse();
	}

	/** @inheritDoc */
	@Override
	public HttpRequestBase getRequest(final String endpoint, final ContentType contentType) {
		return new HttpGet(endpoint+"/login");
	}

	public static class RestUserAccess extends UserAccess{
		/**
		 * Kept as text so that parse can convert it with an explicit pattern.
		 */
		private String lastLogin;

		UserAccess parse(){
			UserAccess ua = new UserAccess();
			try {
				// Uses the pattern "yyyy-MM-dd HH:mm:ss"; text in another layout raises
				// ParseException, which is rethrown unchecked.
				ua.setLastLogin(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastLogin));
			} catch (ParseException e) {
				throw new RuntimeException(e);
			}

			// The access list is copied over from the inherited getter.
			ua.setListAccess(getListAccess());
			return ua;
		}

		protected void setLastLogin(String lastLogin) {
			this.lastLogin = lastLogin;
		}	
	}

	@Override
	protected int getStatusOnSuccess() {
		return HttpStatus.SC_OK;
	}
	
}
