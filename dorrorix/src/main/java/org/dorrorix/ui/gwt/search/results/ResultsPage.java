/*
 * Builds the search results page. It holds a tab bar for choosing the dataset, a left list panel,
 * a search bar, the filter panel, a navigation bar and a results grid with one row renderer per
 * dataset. The page listens to the shared SearchContext: pending requests and results update the
 * selected tab, the filter panel's type and the grid. A search started from the search bar gets
 * the filter panel's binding added before it is sent. Clicking a tab starts a new search on that
 * dataset, keeping only the current term.
 */
package org.dorrorix.ui.gwt.search.results;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.TabBar;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.dorrorix.model.EIURI;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;
import org.dorrorix.ui.gwt.TopPanel;
import org.dorrorix.ui.gwt.search.SearchBar;
import org.dorrorix.ui.gwt.search.SearchContext;
import org.dorrorix.ui.gwt.search.rpc.ClientSearchResultSet;
import org.dorrorix.ui.gwt.sidebar.LeftListPanel;

public class ResultsPage extends Composite implements SearchContext.SearchListener {

	/**
	 * Tab for one dataset; clicking its link calls executeSearch, which does nothing if that
	 * dataset is already selected.
	 */
	private class RepositoryTab extends SimplePanel {
		SearchRequest.DataSet dataset;

		RepositoryTab(SearchRequest.DataSet dataset, String label, String tooltip) {
			setStyleName("repoTab");
			this.dataset = dataset;
			
			Anchor link = new Anchor();
			link.setText(label);
			link.setTitle(tooltip);
			add(link);
			link.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					executeSearch(dataset);
				}
			});
		}
		
		/**
		 * Shows or hides the highlight through the 'selected' dependent style; updateSelectedRepo
		 * calls this for every tab.
		 */
		void displaySelected(boolean selected) {
			if(selected) {
				addStyleDependentName("selected");
			} else {
				removeStyleDependentName("selected");
			}
		}
		
	}
	
	interface ResultsResources extends ClientBundle {
		@Source("results.css")
		@CssResource.NotStrict
		CssResource css();
	}
	

	/**
	 * Property keys read from publication and gene results to fill their extra columns.
	 */
	private static final EIURI JOURNAL_URI = EIURI.create("journal");
	private static final EIURI DATE_URI = EIURI.create("date");
	private static final EIURI ORGANISM_URI = EIURI.create("organism");
	private static final EIURI AKA_URI = EIURI.create("aka");
	

	private VerticalPanel outer = new VerticalPanel();
	
	private TabBar repoTabBar = new TabBar();
	
	private HorizontalPanel mainPanel = new HorizontalPanel();

	private LeftListPanel listPanel;
	private VerticalPanel dataPanel;
	
	private FilterPanel filterPanel;
	
	private SearchBar searchBar;
	private ResourcesGrid resultsGrid;
	
	/**
	 * Dataset whose tab is highlighted. Null means none has been chosen yet, and the default
	 * dataset's tab is then shown as selected.
	 */
	private SearchRequest.DataSet selectedDataset = null;
	
	/**
	 * Lets updateSelectedRepo reach every tab to set or clear its highlight.
	 */
	private final Map<SearchRequest.DataSet, RepositoryTab> mapIDToTab = new HashMap<SearchRequest.DataSet, RepositoryTab>();
	
	public ResultsPage() {
		initWidget(outer);
		outer.setStyleName("resultsPageOuter");
		
		outer.add(repoTabBar);
		outer.add(mainPanel);
		
		repoTabBar.addStyleName("repoTabBar");
		// create tabs here
		RepositoryTab tab = new RepositoryTab(SearchRequest.DataSet.RESOURCES, "Research Resources", "Search for research resources");
		mapIDToTab.put(tab.dataset, tab);
		repoTabBar.addTab(tab);

		tab = new RepositoryTab(SearchRequest.DataSet.PUBS, "Publications", "Search for publications");
		mapIDToTab.put(tab.dataset, tab);
		repoTabBar.addTab(tab);

		tab = new RepositoryTab(SearchRequest.DataSet.GENES, "Genes", "Search for genes");
		mapIDToTab.put(tab.dataset, tab);
		repoTabBar.addTab(tab);
		

		listPanel = new LeftListPanel();
		mainPanel.add(listPanel);
		
		dataPanel = new VerticalPanel();
		dataPanel.setStyleName("dataPanel");
		mainPanel.add(dataPanel);

		
		searchBar = new SearchBar(false);
		dataPanel.add(searchBar);
		
		filterPanel = new FilterPanel();
		dataPanel.add(filterPanel);
		
		final NavBar navBar = new NavBar();
		dataPanel.add(navBar);
		
		resultsGrid = new ResourcesGrid(navBar);
		dataPanel.add(resultsGrid);
		
		String[] resourceColumnNames = { "Resource Name", "Type", "Location" };
		// Resources use the default row rendering; the publication and gene renderers below
		// override createInstanceRow.
		ResourcesGrid.DataSetRenderer renderer = new ResourcesGrid.DataSetRenderer(resultsGrid, SearchRequest.DataSet.RESOURCES, resourceColumnNames);
		resultsGrid.addRenderer(renderer);
		
		String[] pubColumnNames = { "Title", "Journal", "Date" };
		renderer = new ResourcesGrid.DataSetRenderer(resultsGrid, SearchRequest.DataSet.PUBS, pubColumnNames) {
			@Override
			public void createInstanceRow(int row, SearchRequest.DataSet dataset, SearchResult searchResult) {
				Widget instanceLink;
				
				int col = 0;
				
				// Resources link through an in-app history token. Anything else gets an external
				// link to its sanitized URI, opened in a new window.
				if(dataset == SearchRequest.DataSet.RESOURCES) {
					instanceLink = new Hyperlink(searchResult.getEntity().getLabel(), "inst/uri=" + searchResult.getEntity().getURI().toString());
				} else {
					instanceLink = new Anchor(searchResult.getEntity().getLabel(), UriUtils.sanitizeUri(searchResult.getEntity().getURI().toString()));
					((Anchor)instanceLink).setTarget("_blank");
				}
				
				HTML snippit = null;
				if(searchResult.getHighlight() != null) {
					// The highlight text is sanitized before it is rendered as HTML.
					snippit = new HTML(SimpleHtmlSanitizer.sanitizeHtml(searchResult.getHighlight()));
				}

				ResourcesGrid.CellPanel cp = new ResourcesGrid.CellPanel();
				cp.setContent(instanceLink, snippit);
				resultsTable.setWidget(row, col++, cp);
				
				// journal
				Set<String> journalList = searchResult.getDataTypeProperty(JOURNAL_URI);
				// Only the first value the iterator yields is shown. With an empty set the cell is
				// still placed, empty, so the columns stay aligned.
				Iterator<String> journalIterator = journalList.iterator();
				cp = new ResourcesGrid.CellPanel();
				if(journalIterator.hasNext()) {
  				String journal = journalIterator.next();					
          Label journalLabel = new Label(journal);          
          cp.setContent(journalLabel, null);
				}
				resultsTable.setWidget(row, col++, cp);

				// date
				Set<String> dateList = searchResult.getDataTypeProperty(DATE_URI);
				Iterator<String> dateIterator = dateList.iterator();
				cp = new ResourcesGrid.CellPanel();
				if(dateIterator.hasNext()) {
					String date = dateIterator.next();
					Label dateLabel = new Label(date);
					cp.setContent(dateLabel, null);
				}
				// Keeps the date on one line.
				cp.addStyleName("noWrapCell");
				resultsTable.setWidget(row, col++, cp);
			}
		};
		resultsGrid.addRenderer(renderer);
		
		String[] geneColumnNames = { "Full Name", "Organism", "Also Known As" };
		renderer = new ResourcesGrid.DataSetRenderer(resultsGrid, SearchRequest.DataSet.GENES, geneColumnNames) {
			@Override
			public void createInstanceRow(int row, SearchRequest.DataSet dataset, SearchResult searchResult) {
				Widget instanceLink;
				
				int col = 0;
				
				if(dataset == SearchRequest.DataSet.RESOURCES) {
					instanceLink = new Hyperlink(searchResult.getEntity().getLabel(), "inst/uri=" + searchResult.getEntity().getURI().toString());
				} else {
					instanceLink = new Anchor(searchResult.getEntity().getLabel(), UriUtils.sanitizeUri(searchResult.getEntity().getURI().toString()));
					((Anchor)instanceLink).setTarget("_blank");
				}
				
				HTML snippit = null;
				if(searchResult.getHighlight() != null) {
					snippit = new HTML(SimpleHtmlSanitizer.sanitizeHtml(searchResult.getHighlight()));
				}
				
				ResourcesGrid.CellPanel cp = new ResourcesGrid.CellPanel();
				cp.setContent(instanceLink, snippit);
				resultsTable.setWidget(row, col++, cp);
				
				// organism
				Set<String> organismList = searchResult.getDataTypeProperty(ORGANISM_URI);
				// As with the journal, only the first organism is shown, and the cell is placed
				// even when it is empty.
				Iterator<String> organismIterator = organismList.iterator();
				cp = new ResourcesGrid.CellPanel();
				if(organismIterator.hasNext()) {
  				String organism = organismIterator.next();
  				Label orgLabel = new Label(organism);
  				cp.setContent(orgLabel, null);
				}
				resultsTable.setWidget(row, col++, cp);
				
				// aka
				Set<String> akaList = searchResult.getDataTypeProperty(AKA_URI);
				// Only the first alias is shown, however many the result carries.
				Iterator<String> akaIterator = akaList.iterator();
				cp = new ResourcesGrid.CellPanel();
				if(akaIterator.hasNext()) {
					String aka = akaIterator.next();
					Label akaLabel = new Label(aka);
					cp.setContent(akaLabel, null);
				}
				resultsTable.setWidget(row, col++, cp);
			}
		};
		resultsGrid.addRenderer(renderer);
		

		searchBar.addSearchRequestListener(new SearchBar.SearchRequestListener() {
			@Override
			public void onRequest(SearchRequest request) {
				// The filters must be added before the search runs, so the request carries the
				// type binding and the property values.
				filterPanel.addFilters(request);
				SearchContext.INSTANCE.search(request);
			}
		});
		
		// show any current results, otherwise any pending request
		if(SearchContext.INSTANCE.getCurrentResults() != null) {
			// A page built after a search has already run shows those results at once; otherwise a
			// request that is still waiting is shown as pending. The listener is registered only
			// after this catch-up.
			onResults(SearchContext.INSTANCE.getCurrentResults());
		} else if(SearchContext.INSTANCE.getCurrentRequest() != null) {
			onRequestPending(SearchContext.INSTANCE.getCurrentRequest(), false);
		}
		
		// listen for the results from SearchContext
		SearchContext.INSTANCE.addListener(this);
	}
	
	public void setHeaderPanel(TopPanel topPanel) {
	}
	
	public void setPageParams(String params) {
		SearchContext.INSTANCE.setFromHistoryParams(params);
	}
	
	/**
	 * Updates the highlight and layout first, then sends a new request that carries only the
	 * current term, if any, and the new dataset. The old request's type binding and property
	 * values are not copied, so searching 'mouse' in resources and then clicking Genes sends a
	 * genes request for 'mouse' with no binding.
	 */
	private void executeSearch(SearchRequest.DataSet dataset) {
		if(selectedDataset == dataset) {
			return;
		}
		
		updateSelectedRepo(dataset);
		
		SearchRequest currentRequest = SearchContext.INSTANCE.getCurrentRequest();
		
		SearchRequest newRequest;
		if(currentRequest != null) {
			newRequest = new SearchRequest(currentRequest.getTerm());
		} else {
			newRequest = new SearchRequest();
		}
		newRequest.setDataset(dataset);
		
		SearchContext.INSTANCE.search(newRequest);
	}
	
	/**
	 * Returns early when nothing changed, so the layout is redone only on a real switch. With a
	 * null dataset the default tab is highlighted, but updateLayout receives null and so uses the
	 * wide layout without filters.
	 */
	void updateSelectedRepo(SearchRequest.DataSet selectedDataset) {
		if(this.selectedDataset == selectedDataset) {
			return;
		}
		
		this.selectedDataset = selectedDataset;
		
		for(RepositoryTab tab: mapIDToTab.values()) {
			if(selectedDataset == null) {
				tab.displaySelected(tab.dataset == SearchRequest.DEFAULT_DATASET);
			} else {
				tab.displaySelected(tab.dataset == selectedDataset);
			}
		}				
		
		updateLayout(selectedDataset);
	}
	
	@Override
	public void onFailure(SearchRequest request, String message) {
		resultsGrid.displayStatusMessage(message);
	}
	
	@Override
	public void onRequestCreate(SearchRequest request) {
		// Stamps each new request with the currently selected dataset, which is null before any
		// selection.
		request.setDataset(selectedDataset);
	}
	
	@Override
	public void onRequestPending(SearchRequest request, boolean isPageRequest) {
		// A null request clears the selection, so the default tab is shown, and it also erases the
		// grid.
		updateSelectedRepo(request == null ? null : request.getDataset());
		
		// The filter panel follows the request's bound type with no subtype selected; a request
		// without a binding resets it to no type.
		EIURI typeCategoryURI = (request == null || request.getBinding() == null) ? null : request.getBinding().getType();
		filterPanel.setResourceType(typeCategoryURI, null);
		
		if(request == null) {
			resultsGrid.displayStatusMessage("");  // erase results
		} else {
			resultsGrid.displaySearchPending();
		}
	}
	@Override
	public void onResults(ClientSearchResultSet results) {
		// Results re-sync the tab to the dataset of the request that produced them. Both the
		// binding category and the bound entity are then passed, so the type chooser can show the
		// selected subtype.
		updateSelectedRepo(results.getResultSet().getRequest().getDataset());
		
		filterPanel.setResourceType(results.getBindingCategoryURI(), results.getBindingEntity());
		resultsGrid.displaySearchResults(results);
	}
	
	/**
	 * Resources get a 735px panel with the filter panel, the list panel and the institution
	 * selector, shown when SearchBar.HAS_INSTITUTION_SELECT allows it. Every other dataset, null
	 * included, gets 960px without them.
	 */
	private void updateLayout(SearchRequest.DataSet dataset) {
		if(dataset == SearchRequest.DataSet.RESOURCES) {
			searchBar.setInsitutionSelectVisible(SearchBar.HAS_INSTITUTION_SELECT);
			searchBar.sizeToParent(735);

			dataPanel.setWidth("735px");				
			resultsGrid.setWidth("735px");
			
			filterPanel.setVisible(true);
			
			listPanel.setVisible(true);
		} else {
			searchBar.setInsitutionSelectVisible(false);
			searchBar.sizeToParent(960);

			dataPanel.setWidth("960px");				
			resultsGrid.setWidth("960px");
			
			filterPanel.setVisible(false);
			
			listPanel.setVisible(false);
		}		
	}
}
