/*
 * Produces an HTTP Basic Authorization header from a login and password, both set through chained
 * setters that return this instance.
 */
package com.db.secserver.rest.credentials;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class UserPassCredentials implements Credentials {

	private String windowsLogin;
	private String password;
	
	@Override
	public List<HeaderAuth> listHeaders() {
		String _windowsLogin = windowsLogin==null?"":windowsLogin;
    	String _password = password==null?"":password;
		// Null fields become empty strings first, so HeaderAuth never sees null; login "u" and
		// password "p" give "u:p", Base64 "dTpw", header "Basic dTpw". getBytes uses the platform
		// default charset.
		return Arrays.asList(new HeaderAuth("Authorization", 
				"Basic "+new String(Base64.encodeBase64((_windowsLogin+":"+_password).getBytes()))));
	}
	public String getWindowsLogin() {
		return windowsLogin;
	}
	public UserPassCredentials setWindowsLogin(String windowsLogin) {
		this.windowsLogin = windowsLogin;
		return this;
	}
	public String getPassword() {
		return password;
	}
	public UserPassCredentials setPassword(String password) {
		this.password = password;
		return this;
	}	
	
}
