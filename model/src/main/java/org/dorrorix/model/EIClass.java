/*
 * Holds one ontology class in two stages: the constructor sets four flags that say whether it is
 * inferred and whether it has a superclass, subclasses or properties. The superclass, subclasses,
 * definition, annotations and properties stay null until the setters fill them. Equality and
 * hashing use only the entity, and so only its URI.
 */
package org.dorrorix.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * A class of the ontology. Whether it has a superclass, subclasses or properties is known at once;
 * the superclass chain, subclasses, definition and properties stay null until they are loaded.
 */
public class EIClass implements Serializable {

	private static final long serialVersionUID = 1L;

	private EIEntity entity;
	/**
	 * Set once at construction; no setter changes it.
	 */
	private boolean inferred;
	private boolean hasSuperClass;
	private boolean hasSubClass;
	private boolean hasProperty;
	/**
	 * Null until set, even when hasSuperClass is true.
	 */
	private EIClass superClass;
	/**
	 * Null until set, even when hasSubClass is true.
	 */
	private List<EIClass> subClasses;
	private String definition;
	private Set<String> annotations;
	/**
	 * Null until set, even when hasProperty is true.
	 */
	private List<EIProperty> properties;

	/**
	 * Leaves every field null or false.
	 */
	@SuppressWarnings("unused")
	private EIClass() {
	}

	public EIClass(EIEntity entity, boolean inferred, boolean hasSuperClass, boolean hasSubClass, boolean hasProperty) {
		this.entity = entity;
		this.inferred = inferred;
		this.hasSuperClass = hasSuperClass;
		this.hasSubClass = hasSubClass;
		this.hasProperty = hasProperty;
	}

	public EIEntity getEntity() {
		return entity;
	}

	public boolean isInferred() {
		return inferred;
	}

	public boolean hasSuperClass() {
		return hasSuperClass;
	}

	public EIClass getSuperClass() {
		return superClass;
	}

	public void setSuperClass(EIClass superClass) {
		this.superClass = superClass;
	}

	public boolean hasSubClass() {
		return hasSubClass;
	}

	public List<EIClass> getSubClasses() {
		return subClasses;
	}

	public void setSubClasses(List<EIClass> subClasses) {
		this.subClasses = subClasses;
	}

	public String getDefinition() {
		return definition;
	}

	public void setDefinition(String definition) {
		this.definition = definition;
	}

	/**
	 * The URIs that annotate this class.
	 */
	public Set<String> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(Set<String> annotations) {
		this.annotations = annotations;
	}

	public boolean hasProperty() {
		return hasProperty;
	}

	public List<EIProperty> getProperties() {
		return properties;
	}

	public void setProperties(List<EIProperty> properties) {
		this.properties = properties;
	}

	@Override
	public String toString() {
		return entity.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Only the entity is compared, so two instances with the same URI are equal even if their
		// flags or loaded parts differ.
		return o instanceof EIClass && entity.equals(((EIClass) o).entity);
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals by hashing the same entity.
		return entity.hashCode();
	}
}
