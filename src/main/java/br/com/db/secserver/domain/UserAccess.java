package br.com.db.secserver.domain;

import java.util.Date;
import java.util.List;

/**
 * Access of a user: the last login and the list of access.
 * 
 *
 */
public class UserAccess {

	private Date lastLogin;
	private List<String> listAccess;

	public Date getLastLogin() {
		return lastLogin;
	}

	public void setLastLogin(Date lastLogin) {
		this.lastLogin = lastLogin;
	}

	public List<String> getListAccess() {
		return listAccess;
	}

	public void setListAccess(List<String> listAccess) {
		this.listAccess = listAccess;
	}

}
