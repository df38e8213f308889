package org.dorrorix.ui.gwt.search.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.search.provider.SearchCountRequest;
import org.dorrorix.search.provider.SearchCounts;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.ui.gwt.rpc.InvalidSessionIdException;
import org.dorrorix.ui.gwt.rpc.LoggedException;

/**
 * Provides a server-side interface for the eagle-i search widget. Should be implemented by the SearchServlet. 
 *
 */

@RemoteServiceRelativePath("search")
public interface SearchServiceRemote extends RemoteService {

	/**
	 * Takes no session id, so no session is checked here; returns the institution registry's list.
	 */
	List<EIEntity> getInstitutions() throws InvalidSessionIdException, LoggedException;
	
	/**
	 * Retrieve search results matching the specified search request. 
	 * 
	 * @param sessionId The eagle-i session id for authentication and authorization.
	 * @param request A search request object specifying free text, resource type, attribute bindings, etc. Lucene syntax 
	 * is allowed for free text search terms. 
	 * @throws InvalidSessionIdException
	 * @throws LoggedException If an unexpected server error is thrown parsing or executing the specified request. 
	 * @return A list of search results matching the specified query, and the total number of results, which is used by 
	 * the client for display paging.  
	 */

	ClientSearchResultSet search(String sessionId, SearchRequest request) throws InvalidSessionIdException,
			LoggedException;
	
	/**
	 * Counts results per resource type for the request, after the same session check as search.
	 * The server adds the top-level search categories as count types, so the client need not set
	 * them.
	 */
	SearchCounts count(String sessionId, SearchCountRequest request) throws InvalidSessionIdException,
			LoggedException;

	/**
	 * Takes no session id; returns the configured top-level categories in their configured order.
	 */
	List<EIClass> getTopLevelSearchCategories() throws LoggedException;

}
