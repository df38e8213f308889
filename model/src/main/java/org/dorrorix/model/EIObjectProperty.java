package org.dorrorix.model;

import java.util.List;

/**
 * A property whose values are instances of the classes of its range.
 */
public class EIObjectProperty extends EIProperty {

	private static final long serialVersionUID = 1L;

	private List<EIClass> rangeList;

	@SuppressWarnings("unused")
	private EIObjectProperty() {
	}

	public EIObjectProperty(EIEntity entity, List<EIClass> rangeList) {
		super(entity);
		this.rangeList = rangeList;
	}

	public List<EIClass> getRangeList() {
		return rangeList;
	}
}
