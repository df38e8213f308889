package org.dorrorix.model;

/**
 * A property whose values are literals of one datatype.
 */
public class EIDatatypeProperty extends EIProperty {

	private static final long serialVersionUID = 1L;

	private String typeLabel;

	@SuppressWarnings("unused")
	private EIDatatypeProperty() {
	}

	public EIDatatypeProperty(EIEntity entity, String typeLabel) {
		super(entity);
		this.typeLabel = typeLabel;
	}

	public String getTypeLabel() {
		return typeLabel;
	}
}
