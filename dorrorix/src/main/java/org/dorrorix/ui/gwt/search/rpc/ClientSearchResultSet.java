package org.dorrorix.ui.gwt.search.rpc;

import java.io.Serializable;
import java.util.HashMap;

import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIURI;
import org.dorrorix.search.provider.SearchResultSet;

/**
 * A result set as the search page gets it: with the entity of the request's type binding, the
 * top-level category that binding falls in, and the root type of each result's type.
 */
public class ClientSearchResultSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private SearchResultSet resultSet;
	private EIEntity bindingEntity;
	private EIURI bindingCategoryURI;
	private HashMap<EIURI, EIEntity> mapURIToRootEntity;

	@SuppressWarnings("unused")
	private ClientSearchResultSet() {
	}

	public ClientSearchResultSet(SearchResultSet resultSet, EIEntity bindingEntity, EIURI bindingCategoryURI,
			HashMap<EIURI, EIEntity> mapURIToRootEntity) {
		this.resultSet = resultSet;
		this.bindingEntity = bindingEntity;
		this.bindingCategoryURI = bindingCategoryURI;
		this.mapURIToRootEntity = mapURIToRootEntity;
	}

	public SearchResultSet getResultSet() {
		return resultSet;
	}

	public EIEntity getBindingEntity() {
		return bindingEntity;
	}

	public EIURI getBindingCategoryURI() {
		return bindingCategoryURI;
	}
}
