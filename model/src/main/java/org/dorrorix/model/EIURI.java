package org.dorrorix.model;

import java.io.Serializable;

/**
 * A URI of the data model; two are equal when their text is.
 */
public class EIURI implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uri;

	@SuppressWarnings("unused")
	private EIURI() {
	}

	private EIURI(String uri) {
		this.uri = uri;
	}

	public static EIURI create(String uri) {
		return new EIURI(uri);
	}

	@Override
	public String toString() {
		return uri;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EIURI && uri.equals(((EIURI) o).uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}
}
