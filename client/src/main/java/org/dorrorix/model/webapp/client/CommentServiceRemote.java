package org.dorrorix.model.webapp.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * Stores the users' comments. Implemented by the CommentServlet.
 */
@RemoteServiceRelativePath("comment")
public interface CommentServiceRemote extends RemoteService {

	/**
	 * Returns a confirmation once the comment is stored.
	 */
	String submitTermComment(Comment comment);
}
