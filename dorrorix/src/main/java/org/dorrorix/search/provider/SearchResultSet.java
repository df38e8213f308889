/*
 * Carries one page of results for a request together with the total number of matches, which may
 * exceed the page's size.
 */
package org.dorrorix.search.provider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of the results of a request, with how many there are in all.
 */
public class SearchResultSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private SearchRequest request;
	private ArrayList<SearchResult> results;
	/**
	 * Counts every match for the request, not just this page.
	 */
	private int totalCount;

	@SuppressWarnings("unused")
	private SearchResultSet() {
	}

	public SearchResultSet(SearchRequest request, List<SearchResult> results, int totalCount) {
		this.request = request;
		// Copies the list, so later changes to the caller's list do not reach this set.
		this.results = new ArrayList<SearchResult>(results);
		this.totalCount = totalCount;
	}

	public SearchRequest getRequest() {
		return request;
	}

	public List<SearchResult> getResults() {
		return results;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
