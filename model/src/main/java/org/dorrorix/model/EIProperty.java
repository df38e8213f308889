/*
 * Base class for ontology properties. It keeps an entity, an optional definition and annotations,
 * and a value restriction. A non-null restriction marks the property as required for the class it
 * was read for. Equality and hashing go through the entity, and so through its URI.
 */
package org.dorrorix.model;

import java.io.Serializable;
import java.util.Set;

/**
 * A property of the ontology. One with a value restriction is a required property.
 */
public abstract class EIProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private EIEntity entity;
	private String definition;
	private Set<String> annotations;
	/**
	 * Null means the property is optional; the same property can be restricted under one class and
	 * not under another.
	 */
	private EIValueRestriction valueRestriction;

	protected EIProperty() {
	}

	protected EIProperty(EIEntity entity) {
		this.entity = entity;
	}

	public EIEntity getEntity() {
		return entity;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	public Set<String> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(Set<String> annotations) {
		this.annotations = annotations;
	}

	public EIValueRestriction getValueRestriction() {
		return valueRestriction;
	}

	public void setValueRestriction(EIValueRestriction valueRestriction) {
		this.valueRestriction = valueRestriction;
	}

	@Override
	public boolean equals(Object o) {
		// Compares entities, which compare by URI, so the subclass and the restriction do not
		// affect equality.
		return o instanceof EIProperty && entity.equals(((EIProperty) o).entity);
	}

	@Override
	public int hashCode() {
		return entity.hashCode();
	}
}
