/*
 * Supplies suggestions by asking ClientModelManager for terms matching the typed text and handing
 * their labels and URIs back to AbstractSearchBox.
 */
package org.dorrorix.ui.gwt.search;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dorrorix.model.EIEntity;
import org.dorrorix.model.gwt.rpc.ClientModelManager;
import org.dorrorix.suggest.client.AbstractSearchBox;

/**
 * The search bar's box, suggesting the ontology's terms.
 */
public class TermSuggestBox extends AbstractSearchBox {

	/**
	 * Passed with every lookup as the number of terms to ask for.
	 */
	private static final int MAX_SUGGESTIONS = 10;

	public TermSuggestBox() {
		super("Search for resources");
	}

	@Override
	protected void requestSuggestions(String text, final SuggestionsCallback callback) {
		ClientModelManager.INSTANCE.getMatchingTerms(text, MAX_SUGGESTIONS, new ClientModelManager.TermsCallback() {
			public void onSuccess(List<EIEntity> result) {
				// Keeps the order of the returned terms; two terms with the same label collapse
				// into one entry, at the first one's position, holding the later URI.
				Map<String, String> labelToURI = new LinkedHashMap<String, String>();
				for (EIEntity term : result) {
					labelToURI.put(term.getLabel(), term.getURI().toString());
				}
				callback.onSuggestions(labelToURI);
			}
		});
	}
}
