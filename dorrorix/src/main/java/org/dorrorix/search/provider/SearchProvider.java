/*
 * Answers paged result queries and per-type result counts; each of its three methods may throw.
 */
package org.dorrorix.search.provider;

/**
 * Runs searches for the SearchServlet.
 */
public interface SearchProvider {

	void init() throws Exception;

	SearchResultSet query(SearchRequest request) throws Exception;

	SearchCounts count(SearchCountRequest request) throws Exception;
}
