/*
 * Defines how users are identified: authenticate runs the login, and afterwards the user ID, the
 * password and a state code can be read, with the AUTH_ constants naming the states.
 */
package de.pritanix.dibeisa;

import java.io.IOException;

/**
 * Interface for authenticators used for user identification
 */
public interface Authenticator {

	public static final int AUTH_OK = 0;
	public static final int AUTH_MISSING = 1;
	public static final int AUTH_FAILED = 2;
	public static final int AUTH_TIMEOUT = 3;
	public static final int AUTH_LOCKED = 4;
	public static final int AUTH_UNKNOWN = 5;
	
	public void authenticate() throws IOException;
	public String getUserID();
	public String getPasswd();
	public int getState();
}
