/*
 * Client-side asynchronous mirror of SearchServiceRemote: each method matches a synchronous one by
 * name and leading parameters, and its result or thrown exception reaches the trailing
 * AsyncCallback instead of returning.
 */
package org.dorrorix.ui.gwt.search.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.search.provider.SearchCountRequest;
import org.dorrorix.search.provider.SearchCounts;
import org.dorrorix.search.provider.SearchRequest;

public interface SearchServiceRemoteAsync {

	void getInstitutions(AsyncCallback<List<EIEntity>> callback);

	/**
	 * An unknown session id fails before any query runs, reaching the callback's onFailure as
	 * InvalidSessionIdException.
	 */
	void search(String sessionId, SearchRequest request, AsyncCallback<ClientSearchResultSet> callback);

	/**
	 * The servlet adds every search category other than the binding type to the request's count
	 * types before counting.
	 */
	void count(String sessionId, SearchCountRequest request, AsyncCallback<SearchCounts> callback);

	void getTopLevelSearchCategories(AsyncCallback<List<EIClass>> callback);

}
