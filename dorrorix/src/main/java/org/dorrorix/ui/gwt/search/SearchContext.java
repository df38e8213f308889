/*
 * Holds the application-wide search state: a singleton keeps the current request and its results
 * and passes events to registered SearchListeners. search() lets listeners adjust a request and
 * then only writes it into the browser history under "results/". setFromHistoryParams parses a
 * request from a params string and runs it: compare with the current request, replace the state,
 * notify onRequestPending, then call the remote service. The service callbacks drop answers that
 * no longer match currentRequest. Logging out clears the state and reports a failure to every
 * listener.
 */
package org.dorrorix.ui.gwt.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;

import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.ui.gwt.ApplicationContext;
import org.dorrorix.ui.gwt.search.rpc.ClientSearchResultSet;
import org.dorrorix.ui.gwt.search.rpc.SearchServiceRemote;
import org.dorrorix.ui.gwt.search.rpc.SearchServiceRemoteAsync;
import org.dorrorix.ui.gwt.security.SessionContext;

public class SearchContext implements SessionContext.SessionListener {

	/**
	 * Shared static proxy; SearchBar also uses it to load the top-level categories.
	 */
	public static final SearchServiceRemoteAsync searchService = 
		GWT.create(SearchServiceRemote.class);
	
	public static final SearchContext INSTANCE = new SearchContext();
	
	/**
	 * Null before the first search, after a failure for the current request and after logout.
	 */
	private SearchRequest currentRequest = null;
	private ClientSearchResultSet currentResults = null;
	private ArrayList<SearchListener> listeners = new ArrayList<SearchListener>();
	
	public static interface SearchListener {
		public void onRequestCreate(SearchRequest request);
		public void onRequestPending(SearchRequest request, boolean isPageRequest);
		public void onResults(ClientSearchResultSet resultSet);
		public void onFailure(SearchRequest request, String message);
	}
	
	
	/**
	 * Registers with the session context so log-in and log-out events reach this object.
	 */
	private SearchContext() {
		SessionContext.INSTANCE.addListener(this);
	}
	
	public void addListener(SearchListener listener) {
		listeners.add(listener);
	}
	
	public SearchRequest getCurrentRequest() {
		return currentRequest;
	}
	
	public ClientSearchResultSet getCurrentResults() {
		return currentResults;
	}
	
	public void setFromHistoryParams(String params) {
		final SearchRequest request = new SearchRequest(params);
		// A request equal to the current one causes no new search and no events.
		if (! isNewRequest(request)) {
			return;
		}
		SearchRequest previous = currentRequest;
		currentRequest = request;
		// Old results are cleared before listeners hear of the new request, so getCurrentResults
		// never pairs them with it.
		currentResults = null;
		// Uses SearchRequest's two-argument equals against the previous request; SearchBar ignores
		// pending events where this is true.
		boolean isPageRequest = (request != null)? 
				request.equals(previous, true): false;
		for (SearchListener listener : listeners) {
			listener.onRequestPending(request, isPageRequest);
		}
		searchService.search(SessionContext.getSessionId(), request,
				new AsyncCallback<ClientSearchResultSet>() {
			public void onFailure(Throwable caught) {
				// A failure for a request that has since been replaced is ignored. Otherwise
				// currentRequest is cleared, so the same params count as new and can be retried.
				if (currentRequest == null || (! currentRequest.equals(request))) {
					return;
				}
				currentRequest = null;
				errorNotification(request, caught.getMessage());
			}

			public void onSuccess(ClientSearchResultSet results) {
				// Compares with the request carried inside the result set, so results for an older
				// request are dropped.
				if (currentRequest == null || 
						(! currentRequest.equals(results.getResultSet().getRequest()))) {
					return;
				}
				currentResults = results;
				for (SearchListener listener : listeners) {
					listener.onResults(results);
				}
			}
		});
	}
	
	private boolean isNewRequest(SearchRequest request) {
		if (currentRequest == null && request != null) {
			return true;
		}
		return (! currentRequest.equals(request));
	}
	
	private void errorNotification(SearchRequest request, String message) {
		for (SearchListener listener : listeners) {
			listener.onFailure(request, message);
		}
	}
	
	public void search(SearchRequest request) {
		// Without a session this acts as a logout: listeners get "Please login" and nothing is
		// written to history.
		if (SessionContext.getSessionId() == null) {
			onLogOut();
			return;
		}
		if (request == null) {
			request = new SearchRequest();
		}
		for (SearchListener listener : listeners) {
			listener.onRequestCreate(request);
		}
		// No search runs here; the history change carries the request onward in URL parameter
		// form.
		ApplicationContext.setHistory("results/", request.toURLParams());
	}
	
	public void onLogIn() {
		//do nothing
	}

	/**
	 * Listeners receive the request that was current, possibly null, before the state is cleared.
	 */
	public void onLogOut() {
		errorNotification(currentRequest, "Please login");
		currentRequest = null;
		currentResults = null;
	}
}
