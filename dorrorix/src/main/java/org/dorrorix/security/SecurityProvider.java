package org.dorrorix.security;

/**
 * Opens and checks the users' sessions.
 */
public interface SecurityProvider {

	/**
	 * Null when the id names no open session.
	 */
	Session getSession(String sessionId);

	/**
	 * Opens a session, or returns null when the user name and password are refused.
	 */
	Session login(String userName, String password);
}
