/*
 * STAND-IN for the sign-in service, which is not part of this program: it opens a session for any
 * non-empty user name and password and knows only the session ids it opened. It checks no
 * credentials.
 */
package org.dorrorix.security;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StandInSecurityProvider implements SecurityProvider {

	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

	public Session getSession(String sessionId) {
		return sessionId == null ? null : sessions.get(sessionId);
	}

	public Session login(String userName, String password) {
		if (userName == null || userName.trim().isEmpty() || password == null || password.isEmpty()) {
			return null;
		}
		Session session = new Session(UUID.randomUUID().toString(), userName.trim());
		sessions.put(session.getSessionId(), session);
		return session;
	}
}
