package org.dorrorix.ui.gwt;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.ui.gwt.search.SearchBar;
import org.dorrorix.ui.gwt.search.SearchContext;
import org.dorrorix.ui.gwt.search.results.ResultsPage;

/**
 * The search page: the top panel over the start view (a search bar) or, for a "results/" history
 * token, the results page of the request in the token.
 */
public class ApplicationContext implements EntryPoint, ValueChangeHandler<String> {

	private static final String RESULTS_PREFIX = "results/";

	private TopPanel topPanel;
	private final SimplePanel content = new SimplePanel();
	private SearchBar startBar;
	private ResultsPage resultsPage;

	public void onModuleLoad() {
		SearchBar.HAS_INSTITUTION_SELECT = true;
		topPanel = new TopPanel();
		VerticalPanel page = new VerticalPanel();
		page.add(topPanel);
		page.add(content);
		RootPanel.get().add(page);
		History.addValueChangeHandler(this);
		History.fireCurrentHistoryState();
	}

	/**
	 * An unchanged token fires no history event, so the current state is fired again instead.
	 */
	public static void setHistory(String prefix, String params) {
		if ((prefix + params).equals(History.getToken())) {
			History.fireCurrentHistoryState();
		} else {
			History.newItem(prefix + params);
		}
	}

	public void onValueChange(ValueChangeEvent<String> event) {
		String token = event.getValue();
		if (token.startsWith(RESULTS_PREFIX)) {
			if (resultsPage == null) {
				resultsPage = new ResultsPage();
				resultsPage.setHeaderPanel(topPanel);
			}
			content.setWidget(resultsPage);
			resultsPage.setPageParams(token.substring(RESULTS_PREFIX.length()));
		} else {
			if (startBar == null) {
				startBar = new SearchBar();
				startBar.sizeToParent(960);
				startBar.addSearchRequestListener(new SearchBar.SearchRequestListener() {
					public void onRequest(SearchRequest searchRequest) {
						SearchContext.INSTANCE.search(searchRequest);
					}
				});
			}
			content.setWidget(startBar);
		}
	}
}
