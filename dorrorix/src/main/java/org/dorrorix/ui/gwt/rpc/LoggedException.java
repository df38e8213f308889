package org.dorrorix.ui.gwt.rpc;

/**
 * An unexpected server error, logged on the server and reported to the client with its message.
 */
public class LoggedException extends Exception {

	private static final long serialVersionUID = 1L;

	public LoggedException() {
	}

	public LoggedException(String message) {
		super(message);
	}
}
