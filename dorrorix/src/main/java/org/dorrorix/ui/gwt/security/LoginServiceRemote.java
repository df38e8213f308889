package org.dorrorix.ui.gwt.security;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Opens sessions for the search page. Implemented by the LoginServlet.
 */
@RemoteServiceRelativePath("login")
public interface LoginServiceRemote extends RemoteService {

	/**
	 * The new session's id, or null when the user name and password are refused.
	 */
	String login(String userName, String password);
}
