package org.dorrorix.ui.gwt.security;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The search page's session: who is logged in, with which session id. Listeners are told of each
 * log in and log out.
 */
public class SessionContext {

	public static final SessionContext INSTANCE = new SessionContext();

	public interface SessionListener {
		void onLogIn();

		void onLogOut();
	}

	private static final LoginServiceRemoteAsync loginService = GWT.create(LoginServiceRemote.class);

	private static String sessionId = null;
	private String userName = null;
	private final List<SessionListener> listeners = new ArrayList<SessionListener>();

	private SessionContext() {
	}

	public void addListener(SessionListener listener) {
		listeners.add(listener);
	}

	/**
	 * Null while nobody is logged in.
	 */
	public static String getSessionId() {
		return sessionId;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * The callback is told whether the log in was accepted.
	 */
	public void logIn(final String user, String password, final AsyncCallback<Boolean> callback) {
		loginService.login(user, password, new AsyncCallback<String>() {
			public void onSuccess(String result) {
				if (result != null) {
					sessionId = result;
					userName = user;
				}
				callback.onSuccess(Boolean.valueOf(result != null));
				if (result != null) {
					for (SessionListener listener : listeners) {
						listener.onLogIn();
					}
				}
			}

			public void onFailure(Throwable caught) {
				callback.onFailure(caught);
			}
		});
	}

	public void logOut() {
		sessionId = null;
		userName = null;
		for (SessionListener listener : listeners) {
			listener.onLogOut();
		}
	}
}
