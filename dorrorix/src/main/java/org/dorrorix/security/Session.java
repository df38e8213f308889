/*
 * Holds the id and user name of one open session, both fixed when the session is constructed.
 */
package org.dorrorix.security;

/**
 * A user's open session.
 */
public class Session {

	private final String sessionId;
	private final String userName;

	public Session(String sessionId, String userName) {
		this.sessionId = sessionId;
		this.userName = userName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserName() {
		return userName;
	}
}
