package com.db.secserver.rest.credentials;

import java.util.List;

/**
 * Interface for retrieve credentials info.
 * 
 *
 */
public interface Credentials {

	List<HeaderAuth> listHeaders();

}
