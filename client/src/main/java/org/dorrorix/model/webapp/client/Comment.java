/*
 * Carries one user comment from the form to the comment service as a subject, a resource URI
 * string and the comment text.
 */
package org.dorrorix.model.webapp.client;

import java.io.Serializable;

/**
 * A user's comment on a resource of the ontology.
 */
public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String subject;
	private String uri;
	private String text;

	/**
	 * GWT RPC needs a no-argument constructor to rebuild the object on the server.
	 */
	@SuppressWarnings("unused")
	private Comment() {
	}

	public Comment(String subject, String uri, String text) {
		this.subject = subject;
		this.uri = uri;
		this.text = text;
	}

	public String getSubject() {
		return subject;
	}

	public String getURI() {
		return uri;
	}

	public String getText() {
		return text;
	}
}
