/*
 * Pairs a URI with a display label. Equality and hashing use the URI alone, while compareTo sorts
 * by label and then by URI text.
 */
package org.dorrorix.model;

import java.io.Serializable;

/**
 * A URI with its label. Entities are equal by URI and ordered by label, then URI.
 */
public class EIEntity implements Serializable, Comparable<EIEntity> {

	private static final long serialVersionUID = 1L;

	private EIURI uri;
	private String label;

	@SuppressWarnings("unused")
	private EIEntity() {
	}

	private EIEntity(EIURI uri, String label) {
		this.uri = uri;
		this.label = label;
	}

	public static EIEntity create(EIURI uri, String label) {
		return new EIEntity(uri, label);
	}

	public EIURI getURI() {
		return uri;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public String toString() {
		return label;
	}

	public int compareTo(EIEntity other) {
		// String.valueOf turns a null label into the text "null", so a null label sorts as that
		// word.
		int c = String.valueOf(label).compareTo(String.valueOf(other.label));
		return c != 0 ? c : uri.toString().compareTo(other.uri.toString());
	}

	@Override
	public boolean equals(Object o) {
		// Ignores the label, so entities that differ only in label are equal and share map keys.
		return o instanceof EIEntity && uri.equals(((EIEntity) o).uri);
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}
}
