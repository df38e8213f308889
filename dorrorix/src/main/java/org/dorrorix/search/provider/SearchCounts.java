package org.dorrorix.search.provider;

import java.io.Serializable;
import java.util.HashMap;

import org.dorrorix.model.EIURI;

/**
 * The result counts by count type; the null type counts the request with no binding.
 */
public class SearchCounts implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<EIURI, Integer> counts = new HashMap<EIURI, Integer>();

	public void setCount(EIURI type, int count) {
		counts.put(type, Integer.valueOf(count));
	}

	/**
	 * Null when the type was not counted.
	 */
	public Integer getCount(EIURI type) {
		return counts.get(type);
	}
}
