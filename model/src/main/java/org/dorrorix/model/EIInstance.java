/*
 * Represents one instance of an ontology class, holding its entity (through EIResource), its
 * class, and four separate maps from property entities to values: object properties and
 * non-ontology resources map to URIs, while datatype properties and non-ontology literals map to
 * strings. The add methods put single entries, the setters replace a whole map, and the getters
 * return the stored maps themselves, so changes a caller makes through them show up here.
 */
package org.dorrorix.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class EIInstance extends EIResource implements Serializable {

	private static final long serialVersionUID = 1L;

	EIClass instanceClass;
	Map<EIEntity, EIURI> objectProperties = new HashMap<EIEntity, EIURI>();
	Map<EIEntity, String> datatypeProperties = new HashMap<EIEntity, String>();
	Map<EIEntity, EIURI> nonOntologyResourceProperties = new HashMap<EIEntity, EIURI>();
	Map<EIEntity, String> nonOntologyLiteralProperties = new HashMap<EIEntity, String>();
		
	@SuppressWarnings("unused")
	private EIInstance() {
	}

	/*
	 * Creates a new instance. The instance class must be assigned at construction time.
	 */

	public EIInstance(EIClass instanceClass, EIEntity entity) {
		super(entity);
		// This is checked only when assertions are enabled with -ea; otherwise a null class is
		// stored as given.
		assert (instanceClass != null);
		this.instanceClass = instanceClass;
	}

	public void addObjectPropertyToInstance(EIEntity objectProperty,
			EIURI value) {
		// The maps are keyed by property entity, so adding a second value for the same property
		// replaces the first; this holds for every add method.
		objectProperties.put(objectProperty, value);
	}

	public void addDatattypePropertyToInstance(EIEntity datatypeProperty,
			String value) {
		datatypeProperties.put(datatypeProperty, value);
	}
	
	public void addNonOntologyResourceProperty(EIEntity Property, EIURI value) {
		nonOntologyResourceProperties.put(Property, value);
	}
	
	public void addNonOntologyLiteralProperty(EIEntity Property, String value) {
		nonOntologyLiteralProperties.put(Property, value);
	}
	
	public void setObjectProperties(Map<EIEntity, EIURI> objectProperties) {
		// Keeps the caller's map by reference, so later add calls write into that same map.
		this.objectProperties = objectProperties;
	}

	public void setDatatypeProperties(Map<EIEntity, String> datatypeProperties) {
		this.datatypeProperties = datatypeProperties;
	}
	
	public Map<EIEntity, EIURI> getObjectProperties() {
		return objectProperties;
	}

	public Map<EIEntity, String> getDatatypeProperties() {
		return datatypeProperties;
	}
	
	public EIURI getInstanceURI() {
		return getEntity().getURI();
	}
	
	public String getInstanceLabel() {
		return getEntity().getLabel();
	}
	
	public EIClass getInstanceClass() {
		return instanceClass;
	}

	@Override
	public String toString() {
		// Uses instanceClass without a null check, so it needs the class set by the public
		// constructor.
		return instanceClass.toString() + " : " + getEntity().toString();
	}
	
	public Map<EIEntity, EIURI> getNonOntologyResourceProperties() {
		return nonOntologyResourceProperties;
	}

	public void setNonOntologyResourceProperties(
			Map<EIEntity, EIURI> nonOntologyResourceProperties) {
		this.nonOntologyResourceProperties = nonOntologyResourceProperties;
	}

	public Map<EIEntity, String> getNonOntologyLiteralProperties() {
		return nonOntologyLiteralProperties;
	}

	public void setNonOntologyLiteralProperties(
			Map<EIEntity, String> nonOntologyLiteralProperties) {
		this.nonOntologyLiteralProperties = nonOntologyLiteralProperties;
	}
}
