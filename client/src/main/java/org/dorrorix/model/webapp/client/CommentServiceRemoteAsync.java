package org.dorrorix.model.webapp.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * GWT async counterpart of CommentServiceRemote.
 */
public interface CommentServiceRemoteAsync {

	void submitTermComment(Comment comment, AsyncCallback<String> callback);
}
