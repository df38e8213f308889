package org.dorrorix.search.provider;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIURI;

/**
 * One record found: its entity, its type, where it is, a highlight and its datatype-property
 * values.
 */
public class SearchResult implements Serializable {

	private static final long serialVersionUID = 1L;

	private EIEntity entity;
	private EIEntity type;
	private EIEntity institution;
	private String highlight;
	private HashMap<EIURI, HashSet<String>> dataTypeProperties = new HashMap<EIURI, HashSet<String>>();

	@SuppressWarnings("unused")
	private SearchResult() {
	}

	public SearchResult(EIEntity entity, EIEntity type, EIEntity institution, String highlight) {
		this.entity = entity;
		this.type = type;
		this.institution = institution;
		this.highlight = highlight;
	}

	public EIEntity getEntity() {
		return entity;
	}

	public EIEntity getType() {
		return type;
	}

	public EIEntity getInstitution() {
		return institution;
	}

	/**
	 * Text around the matched words, which stand in &lt;b&gt; tags; null when nothing is to show.
	 */
	public String getHighlight() {
		return highlight;
	}

	public void addDataTypeProperty(EIURI property, String value) {
		if (!dataTypeProperties.containsKey(property)) {
			dataTypeProperties.put(property, new HashSet<String>());
		}
		dataTypeProperties.get(property).add(value);
	}

	/**
	 * The property's values; empty, never null, when it has none.
	 */
	public Set<String> getDataTypeProperty(EIURI property) {
		Set<String> values = dataTypeProperties.get(property);
		return values != null ? values : new HashSet<String>();
	}
}
