/*
 * Builds the sidebar list of top-level search categories and relabels it with a count for each
 * category whenever a resources search returns. The constructor fetches the categories
 * asynchronously and registers the panel as a SearchContext listener. onResults asks the search
 * service for counts on the same request, and show redraws the whole list from the categories and
 * those counts. Each link builds a new request from the current request's term and institution,
 * plus a type binding to its own category, so no other setting of the current request is carried
 * over.
 */
package org.dorrorix.ui.gwt.sidebar;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIURI;
import org.dorrorix.search.provider.SearchCountRequest;
import org.dorrorix.search.provider.SearchCounts;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.ui.gwt.search.SearchContext;
import org.dorrorix.ui.gwt.search.rpc.ClientSearchResultSet;
import org.dorrorix.ui.gwt.security.SessionContext;

/**
 * The top-level categories, each with its count of results for the current request; a click
 * searches that category with the request's term and institution.
 */
public class LeftListPanel extends Composite implements SearchContext.SearchListener {

	/**
	 * Holds the title and one link per category; show clears and refills it on each redraw.
	 */
	private final VerticalPanel outer = new VerticalPanel();
	/**
	 * Null until the category reply arrives; onResults does nothing while it is null.
	 */
	private List<EIClass> categories;

	public LeftListPanel() {
		outer.setStyleName("leftList");
		initWidget(outer);
		SearchContext.searchService.getTopLevelSearchCategories(new AsyncCallback<List<EIClass>>() {
			public void onSuccess(List<EIClass> result) {
				categories = result;
				show(null, null);
				// Results that came first are counted now.
				if (SearchContext.INSTANCE.getCurrentResults() != null) {
					onResults(SearchContext.INSTANCE.getCurrentResults());
				}
			}

			public void onFailure(Throwable caught) {
			}
		});
		SearchContext.INSTANCE.addListener(this);
	}

	/**
	 * Both arguments are null for the first, uncounted draw. Whenever counts is set, results must
	 * be set too, because a missing count falls back to the result total.
	 */
	private void show(final ClientSearchResultSet results, SearchCounts counts) {
		outer.clear();
		Label title = new Label("Resource Types");
		title.setStyleName("leftListTitle");
		outer.add(title);
		for (final EIClass c : categories) {
			EIURI uri = c.getEntity().getURI();
			String text = c.getEntity().getLabel();
			if (counts != null) {
				Integer count = counts.getCount(uri);
				// The request's own category is not counted: its count is the result total.
				text += " (" + (count != null ? count.intValue() : results.getResultSet().getTotalCount()) + ")";
			}
			Anchor link = new Anchor(text);
			link.setStyleName("leftListLink");
			link.addClickHandler(new ClickHandler() {
				public void onClick(ClickEvent event) {
					SearchRequest current = SearchContext.INSTANCE.getCurrentRequest();
					// With no current request, the new request gets a null term and no
					// institution; only the type binding is set.
					SearchRequest request = new SearchRequest(current != null ? current.getTerm() : null);
					if (current != null) {
						request.setInstitution(current.getInstitution());
					}
					request.setBinding(new SearchRequest.TypeBinding(c.getEntity().getURI()));
					SearchContext.INSTANCE.search(request);
				}
			});
			outer.add(link);
		}
	}

	public void onResults(final ClientSearchResultSet results) {
		SearchRequest request = results.getResultSet().getRequest();
		// Counts are fetched only for the resources dataset. Results from other datasets, and any
		// results that arrive before the categories, leave the list as last drawn.
		if (categories == null || request.getDataset() != SearchRequest.DataSet.RESOURCES) {
			return;
		}
		// The count request is built from the results' own request and sent with the current
		// session id; the reply redraws the list with these results as the fallback total.
		SearchContext.searchService.count(SessionContext.getSessionId(), new SearchCountRequest(request),
				new AsyncCallback<SearchCounts>() {
					public void onSuccess(SearchCounts counts) {
						show(results, counts);
					}

					public void onFailure(Throwable caught) {
					}
				});
	}

	public void onRequestCreate(SearchRequest request) {
	}

	public void onRequestPending(SearchRequest request, boolean isPageRequest) {
	}

	public void onFailure(SearchRequest request, String message) {
	}
}
