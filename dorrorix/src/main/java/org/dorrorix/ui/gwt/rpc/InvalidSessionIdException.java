package org.dorrorix.ui.gwt.rpc;

/**
 * Thrown when a call's session id names no open session.
 */
public class InvalidSessionIdException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidSessionIdException() {
	}

	public InvalidSessionIdException(String message) {
		super(message);
	}
}
