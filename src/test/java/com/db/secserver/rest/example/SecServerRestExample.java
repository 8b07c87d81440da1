/*
 * Takes one user through its whole life on a running server: it lists the caller's access, then
 * creates a login, checks its lock code, renames it and deletes it. One Credentials object signs
 * every request, and each request object is built, given its user and executed once. The settings
 * come from system properties, so they must be set before main runs. args must hold four values,
 * or the indexing throws ArrayIndexOutOfBoundsException.
 */
package com.db.secserver.rest.example;

import br.com.db.secserver.domain.UserAccess;

import com.db.secserver.rest.credentials.Credentials;
import com.db.secserver.rest.credentials.UserPassCredentials;
import com.db.secserver.rest.domain.IndividualUser;
import com.db.secserver.rest.enums.ContentType;
import com.db.secserver.rest.request.CheckLockCodeRest;
import com.db.secserver.rest.request.CreateIndividualUserRest;
import com.db.secserver.rest.request.DeleteIndividualUserRest;
import com.db.secserver.rest.request.ListAccessRest;
import com.db.secserver.rest.request.UpdateIndividualUserRest;

/**
 * Example of a caller, not a test: the settings come from the 'secserver.rest.*' system properties.
 * Arguments: login, password, a new login, the login to rename it to.
 */
public class SecServerRestExample {

	public static void main(String[] args) {
		Credentials credentials = new UserPassCredentials().setWindowsLogin(args[0]).setPassword(args[1]);
		UserAccess access = new ListAccessRest(credentials).execute(ContentType.APPLICATION_JSON);
		System.out.println("Last login: "+access.getLastLogin()+"; access: "+access.getListAccess());

		IndividualUser user = new IndividualUser();
		user.setWindowsLogin(args[2]);
		new CreateIndividualUserRest(credentials).setUser(user).execute(ContentType.APPLICATION_JSON);
		// The lock check reuses the IndividualUser that was just created, so it looks up the new
		// login.
		System.out.println("Created "+args[2]+"; locked: "+new CheckLockCodeRest(credentials).setUser(user).execute(ContentType.APPLICATION_JSON));

		IndividualUser renamed = new IndividualUser();
		renamed.setWindowsLogin(args[3]);
		// The content type is chosen per call, so the rename and its check go as XML while the
		// other calls go as JSON.
		new UpdateIndividualUserRest(credentials).setOldData(user).setNewData(renamed).execute(ContentType.APPLICATION_XML);
		System.out.println("Renamed to "+args[3]+"; locked: "+new CheckLockCodeRest(credentials).setUser(renamed).execute(ContentType.APPLICATION_XML));

		// Deletion names the renamed login, since the first one no longer exists after the update.
		new DeleteIndividualUserRest(credentials).setUser(renamed).execute(ContentType.APPLICATION_JSON);
		System.out.println("Deleted "+args[3]);
	}
}
