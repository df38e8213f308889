package org.dorrorix.model;

import java.io.Serializable;

/**
 * Anything of the data model that is named by an entity.
 */
public class EIResource implements Serializable {

	private static final long serialVersionUID = 1L;

	private EIEntity entity;

	protected EIResource() {
	}

	public EIResource(EIEntity entity) {
		this.entity = entity;
	}

	public EIEntity getEntity() {
		return entity;
	}
}
