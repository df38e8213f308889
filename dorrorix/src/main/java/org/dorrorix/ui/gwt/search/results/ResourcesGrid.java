/*
 * Shows one page of results in a table, with a status label above it and the shared NavBar kept in
 * step. displaySearchResults picks the renderer registered for the request's dataset, or for the
 * default dataset when none is set, writes its column names as row 0 and lets it fill one row per
 * result from row 1. displayStatusMessage instead empties the table and hides the NavBar, and the
 * pending and no-result states go through it. Renderers write straight into the grid's table,
 * which each one takes in its constructor.
 */
package org.dorrorix.ui.gwt.search.results;

import com.google.gwt.core.client.GWT;
import com.google.gwt.safehtml.shared.SimpleHtmlSanitizer;
import com.google.gwt.safehtml.shared.UriUtils;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dorrorix.model.EIURI;
import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.search.provider.SearchResult;
import org.dorrorix.search.provider.SearchResultSet;
import org.dorrorix.ui.gwt.search.rpc.ClientSearchResultSet;

/**
 * The table of results, one renderer per dataset, or a status message in its place.
 */
public class ResourcesGrid extends Composite {

	static {
		((ResultsPage.ResultsResources) GWT.create(ResultsPage.ResultsResources.class)).css().ensureInjected();
	}

	/**
	 * A cell's content with the highlight, if any, below it.
	 */
	public static class CellPanel extends FlowPanel {
		/**
		 * Clears first so a reused panel never keeps an earlier link or highlight.
		 */
		public void setContent(Widget content, HTML snippet) {
			clear();
			add(content);
			if (snippet != null) {
				snippet.setStyleName("snippet");
				add(snippet);
			}
		}
	}

	/**
	 * Writes the rows of one dataset: by default the Resources columns, the name linked to its URI
	 * in a new window, the type and the location.
	 */
	public static class DataSetRenderer {
		/**
		 * The grid's own table, taken in the constructor, so a renderer writes its rows directly
		 * into what the grid shows.
		 */
		protected final FlexTable resultsTable;
		private final SearchRequest.DataSet dataset;
		private final String[] columnNames;

		public DataSetRenderer(ResourcesGrid grid, SearchRequest.DataSet dataset, String[] columnNames) {
			this.resultsTable = grid.resultsTable;
			this.dataset = dataset;
			this.columnNames = columnNames;
		}

		public void createInstanceRow(int row, SearchRequest.DataSet dataset, SearchResult searchResult) {
			// The URI passes through UriUtils.sanitizeUri before it becomes the link target, and
			// the link opens in a new window.
			Anchor instanceLink = new Anchor(searchResult.getEntity().getLabel(), UriUtils.sanitizeUri(searchResult.getEntity().getURI().toString()));
			instanceLink.setTarget("_blank");
			HTML snippit = null;
			if (searchResult.getHighlight() != null) {
				// The highlight is inserted as HTML only after SimpleHtmlSanitizer has filtered
				// it.
				snippit = new HTML(SimpleHtmlSanitizer.sanitizeHtml(searchResult.getHighlight()));
			}
			CellPanel cp = new CellPanel();
			cp.setContent(instanceLink, snippit);
			resultsTable.setWidget(row, 0, cp);
			resultsTable.setWidget(row, 1, new Label(searchResult.getType().getLabel()));
			// Each located_in value is followed by a comma and a space, then the institution label
			// is appended: values Lab A and Lab B with institution Univ give "Lab A, Lab B, Univ".
			StringBuilder location = new StringBuilder();
			for (String lab : searchResult.getDataTypeProperty(LOCATED_IN)) {
				location.append(lab).append(", ");
			}
			if (searchResult.getInstitution() != null) {
				location.append(searchResult.getInstitution().getLabel());
			}
			resultsTable.setWidget(row, 2, new Label(location.toString()));
		}
	}

	private static final EIURI LOCATED_IN = EIURI.create("http://www.obofoundry.org/ro/ro.owl#located_in");

	private final FlexTable resultsTable = new FlexTable();
	private final Label status = new Label();
	private final NavBar navBar;
	private final Map<SearchRequest.DataSet, DataSetRenderer> renderers = new HashMap<SearchRequest.DataSet, DataSetRenderer>();

	public ResourcesGrid(NavBar navBar) {
		this.navBar = navBar;
		VerticalPanel outer = new VerticalPanel();
		outer.setStyleName("resourcesGrid");
		status.setStyleName("statusMessage");
		outer.add(status);
		resultsTable.setStyleName("resultsTable");
		outer.add(resultsTable);
		initWidget(outer);
	}

	public void addRenderer(DataSetRenderer renderer) {
		// Keyed by the renderer's own dataset, so a later renderer for the same dataset replaces
		// the earlier one.
		renderers.put(renderer.dataset, renderer);
	}

	public void displayStatusMessage(String message) {
		// Also hides the NavBar, so page links never show beside a status message.
		resultsTable.removeAllRows();
		navBar.setVisible(false);
		status.setText(message);
	}

	public void displaySearchPending() {
		displayStatusMessage("Searching...");
	}

	public void displaySearchResults(ClientSearchResultSet results) {
		SearchResultSet resultSet = results.getResultSet();
		List<SearchResult> list = resultSet.getResults();
		if (list.isEmpty()) {
			displayStatusMessage("No results match your search.");
			return;
		}
		SearchRequest.DataSet dataset = resultSet.getRequest().getDataset() != null
				? resultSet.getRequest().getDataset() : SearchRequest.DEFAULT_DATASET;
		DataSetRenderer renderer = renderers.get(dataset);
		// The status label is emptied because the table now takes its place.
		status.setText("");
		resultsTable.removeAllRows();
		for (int col = 0; col < renderer.columnNames.length; col++) {
			resultsTable.setText(0, col, renderer.columnNames[col]);
		}
		resultsTable.getRowFormatter().setStyleName(0, "resultsHeader");
		for (int i = 0; i < list.size(); i++) {
			renderer.createInstanceRow(i + 1, dataset, list.get(i));
		}
		// Shows the NavBar again, which displayStatusMessage hides, with the range and links for
		// this set.
		navBar.setResultSet(resultSet);
	}
}
