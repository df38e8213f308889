/*
 * Builds the search input row from a UiBinder template: a term box, an optional institution list,
 * an optional resource-type list and a search button. Clicking the button or pressing enter in the
 * term box turns the inputs into a SearchRequest and hands it to the single registered
 * SearchRequestListener. The bar also listens to the SearchContext singleton, so requests
 * announced there are copied back into the inputs through setSearchRequest. Both list boxes fill
 * asynchronously, so currentRequest is kept and re-applied when server data arrives. Item 0 of
 * each list is the "All" entry, so list position i maps to entry i-1 of the backing list.
 */
package org.dorrorix.ui.gwt.search;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.gwt.rpc.ClientModelManager;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.suggest.client.AbstractSearchBox;
import org.dorrorix.ui.gwt.search.rpc.ClientSearchResultSet;
import org.dorrorix.ui.gwt.search.rpc.SearchServiceRemote;
import org.dorrorix.ui.gwt.search.rpc.SearchServiceRemoteAsync;

public class SearchBar extends Composite implements SearchContext.SearchListener {

	@UiField
	TermSuggestBox termBox;
	@UiField
	ListBox institutionListBox;
	@UiField
	ListBox typeListBox;
	@UiField
	Button searchButton;
	
	/**
	 * Top-level categories from the server; stays null until the callback arrives, and setResource
	 * does nothing while it is null.
	 */
	private List<EIClass> listTypeClasses = null;
	private List<EIEntity> listInstitutionEntities = null;
	/**
	 * Last request applied by setSearchRequest; the async list callbacks re-apply it once their
	 * items exist.
	 */
	private SearchRequest currentRequest = null;
	/**
	 * Classes shown after item 0 of typeListBox: either the same list object as listTypeClasses or
	 * an ancestor chain built by addSuperClassResourceList. getSearchRequest reads it at
	 * selectedIndex-1.
	 */
	private List<EIClass> listCurrentTypeClasses = null;
	/**
	 * Only one listener is held; addSearchRequestListener replaces any earlier one.
	 */
	private SearchRequestListener listener = null;
	private boolean hasResourceSelect;

	private static MyUiBinder uiBinder = GWT.create(MyUiBinder.class);

	/**
	 * Static and read only in the constructor, so it must be set before a bar is built and then
	 * applies to every later bar.
	 */
	public static boolean HAS_INSTITUTION_SELECT = false;

	public interface SearchRequestListener {
		public void onRequest(SearchRequest searchRequest);
	}

	interface MyUiBinder extends UiBinder<Widget, SearchBar> {
	}

	public SearchBar() {
		this(true);
	}

	public SearchBar(final boolean hasResourseSelect){
		initWidget(uiBinder.createAndBindUi(this));

		this.hasResourceSelect = hasResourseSelect;

		if(HAS_INSTITUTION_SELECT){
			institutionListBox.setWidth("170px");
			institutionListBox.addItem("All Institutions");
			initInstitutionList();
		}
		institutionListBox.setVisible(HAS_INSTITUTION_SELECT);

		if(hasResourceSelect){
			typeListBox.setWidth("170px");
			typeListBox.addItem("All Resources");		
			// On success the matching type is selected via setResource with currentRequest; on
			// failure the list keeps only "All Resources".
			SearchContext.searchService.getTopLevelSearchCategories(
					new AsyncCallback<List<EIClass>>() {
						public void onSuccess(List<EIClass> result) {
							listTypeClasses = result;
							setResource(currentRequest, null);
						}
						public void onFailure(Throwable caught) {
						}
					});
		} else {
			typeListBox.setVisible(false);
		}

		searchButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				if (listener != null) {
					SearchRequest request = getSearchRequest();
					listener.onRequest(request);
				}
			}
		});


		/**
		 * Allow the use of the enterkey on the search input box.
		 */
		termBox.addSearchHandler(new AbstractSearchBox.SearchHandler() {
			public void performSearch(String query, String uri) {
				if (listener != null) {
					// The uri is present only when the text came from a suggestion; plain typed
					// text gets a term with a null URI.
					SearchRequest.Term term = new SearchRequest.Term(query, 
							(uri != null) ? EIURI.create(uri) : null);
					SearchRequest request = getSearchRequest(term);
					listener.onRequest(request);
				}
			}
		}, true, true);
		
		termBox.setDefaultText();

		// A bar created while a search is already current shows that search at once; registering
		// afterwards then keeps it in step with later ones.
		if (SearchContext.INSTANCE.getCurrentRequest() != null) {
			setSearchRequest(SearchContext.INSTANCE.getCurrentRequest());
		}
		SearchContext.INSTANCE.addListener(this);
	}
	
	public void setInsitutionSelectVisible(boolean visible){
		if(institutionListBox!=null) institutionListBox.setVisible(visible);
		
	}

	/**
	 * Subtracts 95 px plus 180 px for each list box. Example: maxWidth 800 with both lists gives
	 * 800-95-180-180 = 345px. The resource check uses hasResourceSelect, not visibility.
	 */
	public void sizeToParent(int maxWidth) {
		int termBoxWidth = maxWidth-80-15;
		if(institutionListBox != null && institutionListBox.isVisible()) termBoxWidth -= 180;
		if(hasResourceSelect) termBoxWidth -= 180;
		termBox.setWidth(termBoxWidth + "px");
	}

	public void addSearchRequestListener(SearchRequestListener listener) {
		this.listener = listener;
	}

	/**
	 * A null request, or one without a term, resets the text to the default and both lists to
	 * their "All" entries.
	 */
	public void setSearchRequest(SearchRequest request) {
		if (request != null && request.getTerm() != null) {
			termBox.setText(request.getTerm().getQuery());
		} else {
			termBox.setDefaultText();
		}
		setInstitution(request, currentRequest);
		setResource(request, currentRequest);
		currentRequest = request;
	}

	private void setInstitution(SearchRequest newRequest, SearchRequest oldRequest) {
		if(institutionListBox == null) return;
		if (newRequest != null && newRequest.getInstitution() != null &&
				listInstitutionEntities != null) {
			// Starts at 1 because item 0 is "All Institutions".
			int i = 1;
			for (EIEntity inst : listInstitutionEntities) {
				if (inst.getURI().equals(newRequest.getInstitution())) {
					institutionListBox.setSelectedIndex(i);
					return;
				}
				i++;
			}
		}
		// Reached when there is no institution, no match, or the institution list has not loaded
		// yet.
		institutionListBox.setSelectedIndex(0);
	}

	private void setResource(SearchRequest newRequest, SearchRequest oldRequest) {
		if(typeListBox == null) return;
		// Before the categories arrive nothing changes; the constructor's callback re-applies
		// currentRequest.
		if(listTypeClasses == null) return;
		if (newRequest != null && newRequest.getBinding() != null) {
			EIURI uriTypeBinding = newRequest.getBinding().getType();
			// Example: a binding type equal to the third top-level class selects index 3.
			int indexListBox = 1;
			for (EIClass top : listTypeClasses) {
				if (top.getEntity().getURI().equals(uriTypeBinding)) {
					addTopLevelResourceList();
					typeListBox.setSelectedIndex(indexListBox); 
					return;
				}
				++indexListBox;
			}
			//Trying to a bind a url to a class that is a sub class of one of the top
			//level members for the root cateogory.
			ClientModelManager.INSTANCE.getSuperClasses(uriTypeBinding, new ClientModelManager.SuperClassesCallback() {
				public void onSuccess(EIClass result) {
					addSuperClassResourceList(result);
					typeListBox.setSelectedIndex(typeListBox.getItemCount()-1); 
				}
			});
		} else {
			addTopLevelResourceList();
			typeListBox.setSelectedIndex(0); //All resources			
		}
	}



	private void addTopLevelResourceList() {
		// Reference comparison: the list is rebuilt only when it currently shows something else,
		// such as an ancestor chain, so items are not added twice.
		if(listCurrentTypeClasses != listTypeClasses) {
			// Removing from the end down to index 1 keeps "All Resources" and avoids shifting the
			// indexes still to be removed.
			for (int i = typeListBox.getItemCount()-1; i > 0; --i) {
				typeListBox.removeItem(i);
			}
			for (EIClass rclass : listTypeClasses) {
				typeListBox.addItem(rclass.getEntity().getLabel());
			}
			listCurrentTypeClasses = listTypeClasses;
		}
	}

	private void addSuperClassResourceList(EIClass eiClass) {
		for (int i = typeListBox.getItemCount()-1; i > 0; --i) {
			typeListBox.removeItem(i);
		}
		ArrayList<EIClass> listAncestors = new ArrayList<EIClass>();
		EIClass parent = eiClass.getSuperClass();
		// Ancestors are gathered nearest first. Example: C with parent B and grandparent A gives
		// [B, A].
		while (parent != null) {
			listAncestors.add(parent);
			parent = parent.getSuperClass();			
		}
		listCurrentTypeClasses = new ArrayList<EIClass>(listAncestors.size()+1);
		// Added in reverse so the root comes first: the list becomes "All Resources, A, B, C" and
		// listCurrentTypeClasses [A, B, C].
		for (int i = listAncestors.size()-1; i >= 0; --i) {
			typeListBox.addItem(listAncestors.get(i).getEntity().getLabel());
			listCurrentTypeClasses.add(listAncestors.get(i));
		}
		typeListBox.addItem(eiClass.getEntity().getLabel());
		listCurrentTypeClasses.add(eiClass);
	}
	/**
	 * Blank or whitespace-only text yields a request with a null term.
	 */
	private SearchRequest getSearchRequest() {
		SearchRequest.Term term = null;
		String query = termBox.getText();
		if (query != null) {
			query = query.trim();
			if (query.length() > 0) {
				term = new SearchRequest.Term(query);
			}
		}
		return getSearchRequest(term);
	}

	private SearchRequest getSearchRequest(SearchRequest.Term term) {
		SearchRequest request = new SearchRequest();
		request.setTerm(term);

		// Selected index i > 0 maps to listInstitutionEntities entry i-1; index 0 leaves the
		// institution unset.
		if(institutionListBox != null && institutionListBox.getSelectedIndex() > 0) {
			EIURI institution = listInstitutionEntities.get(institutionListBox.getSelectedIndex()-1).getURI();
			request.setInstitution(institution);
		}

		// Resolves through listCurrentTypeClasses, so a selection in an ancestor-chain view gives
		// the right class URI.
		if(typeListBox != null && typeListBox.getSelectedIndex() > 0) {
			EIURI type = listCurrentTypeClasses.get(typeListBox.getSelectedIndex()-1).getEntity().getURI();
			SearchRequest.TypeBinding binding = new SearchRequest.TypeBinding(type);		
			request.setBinding(binding);
		}

		return request;
	}

	/**
	 * Institutions are appended after "All Institutions", and currentRequest is then re-applied so
	 * an earlier request can select its institution.
	 */
	private void initInstitutionList() {
		SearchServiceRemoteAsync searchService =
			GWT.create(SearchServiceRemote.class);
		searchService.getInstitutions(new AsyncCallback<List<EIEntity>>() {
			public void onSuccess(List<EIEntity> result) {
				listInstitutionEntities = result;
				for (EIEntity institution : result) {
					institutionListBox.addItem(institution.getLabel());
				}
				setInstitution(currentRequest, null);
			}

			public void onFailure(Throwable caught) {
			}
		});		
	}

	/* SearchListener */

	public void onFailure(SearchRequest request, String message) {
	}

	/**
	 * Lets the term box override the term of a request being created; detached bars leave it
	 * alone. With no term in the request, non-empty box text becomes the term; a different
	 * non-empty term is replaced by the box text, or removed when the box is empty.
	 */
	public void onRequestCreate(SearchRequest request) {
		if (request == null) {
			return;
		}
		if (! isAttached()) {
			return;
		}
		String query = termBox.getText();
		if (request.getTerm() == null || request.getTerm().getQuery().length() == 0) {
			if (query.length() > 0) {
				request.setTerm(new SearchRequest.Term(query));
			}
		}
		if (request.getTerm() != null && 
				request.getTerm().getQuery().length() > 0 &&
				!request.getTerm().getQuery().equals(query)) {
			if (query.length() > 0) {
				request.setTerm(new SearchRequest.Term(query));
			} else {
				request.setTerm(null);
			}
		}
	}

	/**
	 * Page requests keep the inputs unchanged; any other pending request is copied into the bar.
	 */
	public void onRequestPending(SearchRequest request, boolean isPageRequest) {
		if (isPageRequest) {
			return;
		}
		setSearchRequest(request);
	}

	public void onResults(ClientSearchResultSet resultSet) {
		//do nothing
	}
}
