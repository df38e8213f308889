package org.dorrorix.ui.gwt.search.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIURI;
import org.dorrorix.search.provider.SearchCountRequest;
import org.dorrorix.search.provider.SearchCounts;
import org.dorrorix.search.provider.SearchProvider;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;
import org.dorrorix.search.provider.SearchResultSet;
import org.dorrorix.security.SecurityProvider;
import org.dorrorix.security.Session;
import org.dorrorix.services.InstitutionRegistry;
import org.dorrorix.ui.gwt.rpc.InvalidSessionIdException;
import org.dorrorix.ui.gwt.rpc.LoggedException;
import org.dorrorix.ui.gwt.search.rpc.ClientSearchResultSet;
import org.dorrorix.ui.gwt.search.rpc.SearchServiceRemote;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class SearchServlet extends RemoteServiceServlet implements SearchServiceRemote {

	private static final Log logger = LogFactory.getLog(SearchServlet.class);
	/**
	 * Read once at class load, so changing the log level later does not turn request logging on or
	 * off.
	 */
	private static final boolean DEBUG = logger.isDebugEnabled();

	private SearchProvider searchProvider;
	private SecurityProvider securityProvider;
	private EIOntModel dorrorixOntModel;
	private InstitutionRegistry institutionRegistry;
	
	private List<EIClass> searchCategoryClasses;
	private HashSet<EIURI> searchCategoryURIs;

	/**
	 * This is called by the servlet engine when the servlet is created.
	 */
	public void init() {
		
		/*
		 *  Retrieve Spring WebApplicationContext for injecting dependencies
		 */
		WebApplicationContext ctx = WebApplicationContextUtils
				.getWebApplicationContext(getServletContext());
		
		/*
		 *  Get the root search provider from Spring  
		 */	
		searchProvider = ctx.getBean("rootSearchProvider", SearchProvider.class);
		
		/*
		 *  Get the security provider from Spring which will be used later to 
		 *  verify the session Id.
		 */
		securityProvider = ctx.getBean("securityProvider", SecurityProvider.class);
		
		/*
		 *  Get the ontology model from Spring which will be used to convert URI
		 *  strings to actual resource type objects.  
		 */
		dorrorixOntModel = ctx.getBean(EIOntModel.class);

		/*
		 *  Get the institution registry from Spring which will be used to retrieve
		 *  the list of institutions. 
		 */
		institutionRegistry = ctx.getBean(InstitutionRegistry.class);
		
		// Each configured URI is kept twice: as a class list, in configured order, for the client,
		// and as a URI set for lookups during search.
		List<String> searchCategories = (List<String>) ctx.getBean("searchCategories");
		searchCategoryClasses = new ArrayList<EIClass>(searchCategories.size());
		searchCategoryURIs = new HashSet<EIURI>(searchCategories.size());
		for (String uriStr : searchCategories) {
			EIURI uri = EIURI.create(uriStr);
			searchCategoryClasses.add(dorrorixOntModel.getClass(uri));
			searchCategoryURIs.add(uri);
		}
		
		/*
		 *  Initialize the root search provider.
		 */		
		try {
			// Rethrown so the servlet fails to start rather than serving queries with a provider
			// whose init failed.
			searchProvider.init();
			logger.info("SearchProvider created and initialized");
		} catch (Throwable t) {
			logger.error("Initialization of search provider failed", t);
			throw new RuntimeException(
					"Initialization of search provider failed", t);
		}		
	}
	
    /**
     * This is called by the servlet engine when the servlet is destroyed.
     */

	public void destroy() {
	}
	
	public List<EIEntity> getInstitutions() throws LoggedException, InvalidSessionIdException {
		try {			
			return institutionRegistry.getInstitutions();
		} catch (Throwable t) {
			logger.error("Error in getInstitutions", t);
			throw new LoggedException(t.getLocalizedMessage());
		}			
	}
	
	public List<EIClass> getTopLevelSearchCategories() throws LoggedException {
		try {
			// Every call returns the same list built in init.
			return searchCategoryClasses;
		} catch (Throwable t) {
			logger.error("Error in getTopLevelSearchCategories", t);
			throw new LoggedException(t.getLocalizedMessage());
		}		
	}

	public ClientSearchResultSet search(String sessionId,
			SearchRequest request) throws InvalidSessionIdException,
			LoggedException {
		
		/*
		 *  Verify the session id before performing the search.
		 */		
		Session session = securityProvider.getSession(sessionId);
		// Checked outside the try, so InvalidSessionIdException reaches the client as is rather
		// than wrapped in LoggedException.
		if (session == null) {
			throw new InvalidSessionIdException("Invalid session id.");
		}
		
		try {
			
			if (request == null) {
				logger.error("Null search request");
				throw new LoggedException();
			}
			if (DEBUG) {				
				logger.debug(request.toString());				
			}

			// run the search		
			SearchResultSet resultSet = searchProvider.query(request);
		
			// Entity of the binding type, if the request has a binding
			
			EIEntity bindingEntity = request.getBinding() != null ?
				dorrorixOntModel.getClass(request.getBinding().getType()).getEntity() : null;
			

			// Determine which category binding the request
			
			EIURI bindingCategoryURI = null;
			if (request.getBinding() != null) {
				// An exact match on the binding type wins before any superclass is examined.
				if (searchCategoryURIs.contains(request.getBinding().getType())) {
					bindingCategoryURI = request.getBinding().getType();
				} else {
					List<EIClass> superclasses = dorrorixOntModel.getSuperClasses(request.getBinding().getType());
					// The last superclass is taken as the root, as in the result mapping below, so
					// scanning backwards picks the category nearest the root. If none is a
					// category, bindingCategoryURI stays null.
					for (int i = superclasses.size()-1; i >= 0; i--) {
						EIURI superclassURI = superclasses.get(i).getEntity().getURI();
						if (searchCategoryURIs.contains(superclassURI)) {
							bindingCategoryURI = superclassURI;
							break;
						}
					}
				}
			}
	
			// Map each search result resource type to the root class of its superclass path 
			
			HashMap<EIURI, EIEntity> mapURIToRootEntity = new HashMap<EIURI, EIEntity>();
			// Types with no superclasses get no entry. A type repeated across results overwrites
			// the same key with the same root.
			for (SearchResult result : resultSet.getResults()) {
				List<EIClass> superclasses = dorrorixOntModel.getSuperClasses(result.getType().getURI());
				if (superclasses.size() > 0) {
					mapURIToRootEntity.put(result.getType().getURI(), superclasses.get(superclasses.size()-1).getEntity());
				}				
			}
			
			return new ClientSearchResultSet(resultSet, bindingEntity, bindingCategoryURI, mapURIToRootEntity);
		} 
		
		catch (Throwable t) {
			// request may be null here when the null check above threw.
			logger.error("Unexpected error in search: " + request, t);
			throw new LoggedException(t.getLocalizedMessage());
		}
	}
	
	
	public SearchCounts count(String sessionId, SearchCountRequest request) throws InvalidSessionIdException,
			LoggedException {
		Session session = securityProvider.getSession(sessionId);
		// As in search, an invalid session is reported outside the try.
		if (session == null) {
			throw new InvalidSessionIdException("Invalid session id.");
		}		
		try {			
						
			if (request == null) {
				logger.error("Null search request");
				throw new LoggedException();
			}
			
			if (DEBUG) {								
				logger.debug(request.toString());				
			}
			
			// Add all search categories that are not the binding as a requested count type,
			// plus null when the request has a binding
						
			for (EIClass c : searchCategoryClasses) {
				EIURI uri = c.getEntity().getURI();
				if (request.getRequest().getBinding() != null && uri.equals(request.getRequest().getBinding().getType()))
					continue;
				request.addCountType(uri);
			}
			if (request.getRequest().getBinding() != null) {
				request.addCountType(null);
			}
					
			return searchProvider.count(request);						
		} 		
		catch (Throwable t) {
			logger.error("Unexpected error in count: " + request, t);
			throw new LoggedException(t.getLocalizedMessage());
		}
	}

}
