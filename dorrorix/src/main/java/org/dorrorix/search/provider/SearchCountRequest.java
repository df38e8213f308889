package org.dorrorix.search.provider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dorrorix.model.EIURI;

/**
 * Asks how many results a request has for each count type: the request with its binding replaced
 * by that type, or with no binding for the null type.
 */
public class SearchCountRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private SearchRequest request;
	private ArrayList<EIURI> countTypes = new ArrayList<EIURI>();

	@SuppressWarnings("unused")
	private SearchCountRequest() {
	}

	public SearchCountRequest(SearchRequest request) {
		this.request = request;
	}

	public SearchRequest getRequest() {
		return request;
	}

	public void addCountType(EIURI type) {
		countTypes.add(type);
	}

	public List<EIURI> getCountTypes() {
		return countTypes;
	}

	@Override
	public String toString() {
		return request + " counting " + countTypes;
	}
}
