/*
 * Adapts a subclass's asynchronous term lookup to GWT's SuggestBox and turns the user's picks and
 * Enter presses into searches. The oracle passes each typed query to requestSuggestions and wraps
 * the returned label-to-URI map as TermSuggestion objects, which the selection handler later
 * unpacks. The showingDefault flag ties setDefaultText, setText, getText and the focus handler
 * together: while the hint is shown, getText returns "" and a focus clears the hint. Searches
 * start only through handlers attached by addSearchHandler.
 */
package org.dorrorix.suggest.client;

import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyCodes;
import com.google.gwt.event.dom.client.KeyDownEvent;
import com.google.gwt.event.dom.client.KeyDownHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SuggestBox;
import com.google.gwt.user.client.ui.SuggestOracle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A text box that suggests terms as the user types. While empty it shows a hint, and getText()
 * is then "". A picked suggestion is searched with its URI, Enter searches the words.
 */
public abstract class AbstractSearchBox extends Composite {

	public interface SearchHandler {
		void performSearch(String query, String uri);
	}

	public interface SuggestionsCallback {
		/**
		 * The suggested terms' labels with their URIs, in the order to show.
		 */
		void onSuggestions(Map<String, String> labelToURI);
	}

	/**
	 * Carries the URI alongside the label so that a picked suggestion can be searched by URI,
	 * while the box itself only ever holds the label.
	 */
	private static class TermSuggestion implements SuggestOracle.Suggestion {
		private final String label;
		private final String uri;

		TermSuggestion(String label, String uri) {
			this.label = label;
			this.uri = uri;
		}

		/**
		 * Escaped because the oracle declares display strings to be HTML, so a label such as a<b
		 * shows as typed rather than being read as markup.
		 */
		public String getDisplayString() {
			return SafeHtmlUtils.htmlEscape(label);
		}

		/**
		 * The raw, unescaped label is what the box holds after a pick.
		 */
		public String getReplacementString() {
			return label;
		}
	}

	private final SuggestOracle oracle = new SuggestOracle() {
		@Override
		public void requestSuggestions(final Request request, final Callback callback) {
			// The response is built in the map's iteration order, so the subclass decides the
			// order in which suggestions are shown.
			AbstractSearchBox.this.requestSuggestions(request.getQuery(), new SuggestionsCallback() {
				public void onSuggestions(Map<String, String> labelToURI) {
					List<TermSuggestion> suggestions = new ArrayList<TermSuggestion>();
					for (Map.Entry<String, String> e : labelToURI.entrySet()) {
						suggestions.add(new TermSuggestion(e.getKey(), e.getValue()));
					}
					callback.onSuggestionsReady(request, new Response(suggestions));
				}
			});
		}

		@Override
		public boolean isDisplayStringHTML() {
			return true;
		}
	};

	private final SuggestBox suggestBox = new SuggestBox(oracle);
	private final String defaultText;
	/**
	 * False until setDefaultText is called, so a new box shows no hint and getText returns
	 * whatever is in the box.
	 */
	private boolean showingDefault = false;

	protected AbstractSearchBox(String defaultText) {
		this.defaultText = defaultText;
		initWidget(suggestBox);
		setStyleName("searchBox");
		suggestBox.getValueBox().addFocusHandler(new FocusHandler() {
			public void onFocus(FocusEvent event) {
				// Only the hint is cleared; text the user typed stays when the box regains focus.
				if (showingDefault) {
					setText("");
				}
			}
		});
	}

	protected abstract void requestSuggestions(String text, SuggestionsCallback callback);

	public void addSearchHandler(final SearchHandler handler, boolean searchOnEnter, boolean searchOnSelect) {
		if (searchOnEnter) {
			suggestBox.addKeyDownHandler(new KeyDownHandler() {
				public void onKeyDown(KeyDownEvent event) {
					// This runs before the suggest box's own handler, which takes an Enter pressed
					// while the suggestions show.
					if (event.getNativeKeyCode() == KeyCodes.KEY_ENTER && !suggestBox.isSuggestionListShowing()) {
						handler.performSearch(getText(), null);
					}
				}
			});
		}
		if (searchOnSelect) {
			suggestBox.addSelectionHandler(new SelectionHandler<SuggestOracle.Suggestion>() {
				public void onSelection(SelectionEvent<SuggestOracle.Suggestion> event) {
					// The cast holds because this box's oracle creates only TermSuggestion
					// objects.
					TermSuggestion suggestion = (TermSuggestion) event.getSelectedItem();
					handler.performSearch(suggestion.label, suggestion.uri);
				}
			});
		}
	}

	public void setDefaultText() {
		suggestBox.setText(defaultText);
		addStyleDependentName("default");
		showingDefault = true;
	}

	public void setText(String text) {
		suggestBox.setText(text);
		removeStyleDependentName("default");
		showingDefault = false;
	}

	public String getText() {
		return showingDefault ? "" : suggestBox.getText();
	}
}
