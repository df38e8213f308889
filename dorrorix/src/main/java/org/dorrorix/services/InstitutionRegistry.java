package org.dorrorix.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIURI;

/**
 * The institutions whose resources are searched, by URI and name, in the order the Spring context
 * gives them.
 */
public class InstitutionRegistry {

	private final ArrayList<EIEntity> institutions = new ArrayList<EIEntity>();

	public InstitutionRegistry(Map<String, String> institutionNames) {
		for (Map.Entry<String, String> e : institutionNames.entrySet()) {
			institutions.add(EIEntity.create(EIURI.create(e.getKey()), e.getValue()));
		}
	}

	public List<EIEntity> getInstitutions() {
		return institutions;
	}

	/**
	 * Null for a URI that names no institution.
	 */
	public EIEntity getInstitution(EIURI uri) {
		int i = institutions.indexOf(EIEntity.create(uri, null));
		return i < 0 ? null : institutions.get(i);
	}
}
