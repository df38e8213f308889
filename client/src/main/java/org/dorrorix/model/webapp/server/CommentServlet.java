/*
 * Stores each submitted comment by appending it to the file named by the "commentFile" context
 * parameter. Each record is written as a tab-separated line of time, subject and URI, then the
 * text, then a blank line.
 */
package org.dorrorix.model.webapp.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Date;

import org.dorrorix.model.webapp.client.Comment;
import org.dorrorix.model.webapp.client.CommentServiceRemote;

/**
 * Appends each comment to the file that the web application's "commentFile" setting names.
 */
public class CommentServlet extends RemoteServiceServlet implements CommentServiceRemote {

	/**
	 * Synchronized so that two submissions handled by this servlet never interleave their lines in
	 * the file.
	 */
	public synchronized String submitTermComment(Comment comment) {
		File file = new File(getServletContext().getInitParameter("commentFile"));
		// Creates any missing parent directories before the append. A bare file name resolves
		// against the working directory.
		if (file.getAbsoluteFile().getParentFile() != null) {
			file.getAbsoluteFile().getParentFile().mkdirs();
		}
		try (Writer out = new FileWriter(file, true)) {
			out.write(new Date() + "\t" + comment.getSubject() + "\t" + comment.getURI() + "\n");
			out.write(comment.getText() + "\n\n");
		} catch (IOException e) {
			// The IOException is wrapped so that the call fails and the client's onFailure
			// receives it.
			throw new RuntimeException("Could not store the comment in " + file, e);
		}
		return "Comment stored";
	}
}
