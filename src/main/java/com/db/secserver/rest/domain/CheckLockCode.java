/*
 * Response body for the lock-code check; a boxed Boolean, so an absent field stays null.
 */
package com.db.secserver.rest.domain;

/**
 * Wrapper rest object checkLockCode.
 * 
 *
 */
public class CheckLockCode {

	private Boolean locked;

	public Boolean getLocked() {
		return locked;
	}

	public void setLocked(Boolean locked) {
		this.locked = locked;
	}

}
