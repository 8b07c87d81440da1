/*
 * Carries the one Windows login that identifies a user in the create, lock-check, rename and
 * delete requests.
 */
package com.db.secserver.rest.domain;

/**
 * Wrapper rest object individualUser.
 * 
 *
 */
public class IndividualUser {

	private String windowsLogin;

	public String getWindowsLogin() {
		return windowsLogin;
	}

	public void setWindowsLogin(String windowsLogin) {
		this.windowsLogin = windowsLogin;
	}

}
