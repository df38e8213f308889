/*
 * Shows the range of the current result set and builds new requests for the neighbouring pages.
 * setResultSet stores the set and decides which links show; a click copies the stored request
 * through its URL parameters, moves the start index by one page and hands the copy to
 * SearchContext.
 */
package org.dorrorix.ui.gwt.search.results;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResultSet;
import org.dorrorix.ui.gwt.search.SearchContext;

/**
 * Which results are on show, with links that request the previous and next pages.
 */
public class NavBar extends Composite {

	private final Label range = new Label();
	private final Anchor previous = new Anchor("< Previous");
	private final Anchor next = new Anchor("Next >");
	private SearchResultSet resultSet;

	public NavBar() {
		HorizontalPanel outer = new HorizontalPanel();
		outer.setStyleName("navBar");
		outer.add(previous);
		outer.add(range);
		outer.add(next);
		initWidget(outer);
		// Hidden until the first result set arrives, so the links cannot be clicked while
		// resultSet is still null.
		setVisible(false);
		previous.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				requestPage(-1);
			}
		});
		next.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				requestPage(1);
			}
		});
	}

	void setResultSet(SearchResultSet resultSet) {
		this.resultSet = resultSet;
		int start = resultSet.getRequest().getStartIndex();
		int end = start + resultSet.getResults().size();
		// The start index is zero-based: with start 20, 10 results and 57 in total, the text reads
		// Results 21–30 of 57.
		range.setText("Results " + (start + 1) + "–" + end + " of " + resultSet.getTotalCount());
		previous.setVisible(start > 0);
		next.setVisible(end < resultSet.getTotalCount());
		setVisible(true);
	}

	private void requestPage(int direction) {
		// A new request is built from the parameters, so the start index is changed on the copy
		// rather than on the request held by resultSet.
		SearchRequest request = new SearchRequest(resultSet.getRequest().toURLParams());
		// With 10 results per page, start 20 becomes 10 or 30; a start of 5 going back would give
		// -5 and is clamped to 0.
		request.setStartIndex(Math.max(0, request.getStartIndex() + direction * request.getMaxResults()));
		SearchContext.INSTANCE.search(request);
	}
}
