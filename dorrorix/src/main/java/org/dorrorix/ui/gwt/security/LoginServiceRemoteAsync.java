package org.dorrorix.ui.gwt.security;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * GWT async counterpart of LoginServiceRemote.
 */
public interface LoginServiceRemoteAsync {

	void login(String userName, String password, AsyncCallback<String> callback);
}
