/*
 * Serves GWT RPC logins. init looks up the securityProvider bean in the application's Spring web
 * context, and login asks that provider for a session and returns only its id, or null when the
 * provider returns no session.
 */
package org.dorrorix.ui.gwt.security.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import org.dorrorix.security.SecurityProvider;
import org.dorrorix.security.Session;
import org.dorrorix.ui.gwt.security.LoginServiceRemote;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Opens sessions through the securityProvider bean.
 */
public class LoginServlet extends RemoteServiceServlet implements LoginServiceRemote {

	private SecurityProvider securityProvider;

	/**
	 * Runs once when the container initializes the servlet; login relies on the field set here.
	 */
	public void init() {
		securityProvider = WebApplicationContextUtils.getWebApplicationContext(getServletContext())
				.getBean("securityProvider", SecurityProvider.class);
	}

	public String login(String userName, String password) {
		Session session = securityProvider.login(userName, password);
		return session == null ? null : session.getSessionId();
	}
}
