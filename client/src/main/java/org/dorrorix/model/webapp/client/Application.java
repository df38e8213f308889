/*
 * Builds the glossary page and drives it from browser history. A search becomes a history token.
 * Every token change, including the one present when the page loads, is parsed into a
 * TermSearchRequest. The class the token binds is then fetched and given to both the navigator and
 * the term panel.
 */
package org.dorrorix.model.webapp.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.History;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.gwt.rpc.ClientModelManager;
import org.dorrorix.model.webapp.client.searchbar.TermSearchRequest;

/**
 * The glossary page: the title, the navigator of the class tree and the term on show. Each request
 * becomes a history token, and each token selects its class in both panels.
 */
public class Application implements EntryPoint, ValueChangeHandler<String> {

	private final NavigatorPanel navigator = new NavigatorPanel();
	private final TermComment termComment = new TermComment();

	public void onModuleLoad() {
		VerticalPanel page = new VerticalPanel();
		page.setStyleName("glossary");
		page.add(new TitlePanel());
		HorizontalPanel main = new HorizontalPanel();
		main.add(navigator);
		main.add(termComment);
		page.add(main);
		RootPanel.get().add(page);
		History.addValueChangeHandler(this);
		// Without this, a page opened with a token already in its URL would show nothing until the
		// token next changed.
		History.fireCurrentHistoryState();
	}

	public static void executeSearch(TermSearchRequest request) {
		// Adding the history item fires onValueChange, so searches take effect only through the
		// history handler.
		History.newItem(request.toURLParams());
	}

	public void onValueChange(ValueChangeEvent<String> event) {
		TermSearchRequest request = new TermSearchRequest(event.getValue());
		// An empty or unrecognised token has no binding and clears both panels; otherwise both
		// panels are updated only after the class arrives.
		if (request.getBinding() == null) {
			navigator.setClass(null);
			termComment.setClass(null);
			return;
		}
		ClientModelManager.INSTANCE.getClass(request.getBinding().getType(), new ClientModelManager.ClassCallback() {
			public void onSuccess(EIClass result) {
				navigator.setClass(result);
				termComment.setClass(result);
			}
		});
	}
}
