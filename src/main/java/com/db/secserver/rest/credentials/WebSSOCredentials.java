/*
 * Produces the two single sign-on headers: a session cookie built from the token and a REMOTE_USER
 * header carrying the email, both set through chained setters.
 */
package com.db.secserver.rest.credentials;

import java.util.Arrays;
import java.util.List;

public class WebSSOCredentials implements Credentials {

	private String cleartrustToken;
    private String userEmail;

    /** @inheritDoc */
	@Override
	public List<HeaderAuth> listHeaders() {
    	String _cleartrustToken = cleartrustToken==null?"":cleartrustToken;
    	String _userEmail = userEmail==null?"":userEmail;
    	// Nulls become empty strings so HeaderAuth accepts them; token "abc" yields the cookie
    	// value "CTSESSION=abc;".
    	return Arrays.asList( 
                new HeaderAuth("Cookie", "CTSESSION="+_cleartrustToken+";"), 
                new HeaderAuth("REMOTE_USER", _userEmail) 
            );
    }

    public String getCleartrustToken() {
		return cleartrustToken;
    }

    public WebSSOCredentials setCleartrustToken(final String cleartrustToken) {
        this.cleartrustToken = cleartrustToken;
        return this;
    }

    public String getUserEmail() {
    	return userEmail;
    }

    public WebSSOCredentials setUserEmail(final String userEmail) {
        this.userEmail = userEmail;
        return this;
    }

}
