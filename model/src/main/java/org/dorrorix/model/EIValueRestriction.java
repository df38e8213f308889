package org.dorrorix.model;

import java.io.Serializable;

/**
 * The class a required property's values must belong to.
 */
public class EIValueRestriction implements Serializable {

	private static final long serialVersionUID = 1L;

	private EIClass eiClass;

	@SuppressWarnings("unused")
	private EIValueRestriction() {
	}

	public EIValueRestriction(EIClass eiClass) {
		this.eiClass = eiClass;
	}

	public EIClass getEIClass() {
		return eiClass;
	}
}
