/*
 * Builds a title bar whose log in form and log out link swap visibility as SessionContext reports
 * log ins and log outs. The Log in button sends the trimmed user name and the password through
 * SessionContext.logIn; its callback fills the message label, and on acceptance SessionContext
 * then calls onLogIn here. The panel registers itself with SessionContext and SearchContext when
 * constructed, and of the search events it uses only failures, which go into the same message
 * label.
 */
package org.dorrorix.ui.gwt;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.google.gwt.user.client.ui.TextBox;

import org.dorrorix.search.provider.SearchRequest;
import org.dorrorix.ui.gwt.search.SearchContext;
import org.dorrorix.ui.gwt.search.rpc.ClientSearchResultSet;
import org.dorrorix.ui.gwt.security.SessionContext;

/**
 * The search page's title bar: a log in form, or who is logged in with a log out link. A search's
 * failure message shows beside the log in form.
 */
public class TopPanel extends Composite implements SessionContext.SessionListener,
		SearchContext.SearchListener {

	/**
	 * Both panels stay in the layout and only one is visible at a time, starting with the log in
	 * form.
	 */
	private final HorizontalPanel loginPanel = new HorizontalPanel();
	private final HorizontalPanel logoutPanel = new HorizontalPanel();
	private final TextBox user = new TextBox();
	private final PasswordTextBox password = new PasswordTextBox();
	/**
	 * Sits inside loginPanel, so its log in and search failure texts are visible only while the
	 * log in form is.
	 */
	private final Label message = new Label();
	private final Label who = new Label();

	public TopPanel() {
		HorizontalPanel outer = new HorizontalPanel();
		outer.setStyleName("topPanel");
		outer.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		Label title = new Label("Resource Search");
		title.setStyleName("topTitle");
		outer.add(title);
		user.setStyleName("loginUser");
		password.setStyleName("loginPassword");
		message.setStyleName("loginMessage");
		loginPanel.add(new Label("User:"));
		loginPanel.add(user);
		loginPanel.add(new Label("Password:"));
		loginPanel.add(password);
		Button login = new Button("Log in");
		loginPanel.add(login);
		loginPanel.add(message);
		outer.add(loginPanel);
		who.setStyleName("loginWho");
		logoutPanel.add(who);
		Anchor logout = new Anchor("Log out");
		logoutPanel.add(logout);
		outer.add(logoutPanel);
		logoutPanel.setVisible(false);
		initWidget(outer);

		login.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Only the user name is trimmed; the password is sent exactly as typed.
				SessionContext.INSTANCE.logIn(user.getText().trim(), password.getText(), new AsyncCallback<Boolean>() {
					public void onSuccess(Boolean accepted) {
						// An accepted log in clears any earlier message; SessionContext calls this
						// callback before its listeners, so onLogIn runs right after.
						message.setText(accepted.booleanValue() ? "" : "Login failed: enter a user name and password.");
					}

					public void onFailure(Throwable caught) {
						message.setText("Login failed: " + caught.getMessage());
					}
				});
			}
		});
		logout.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				SessionContext.INSTANCE.logOut();
			}
		});
		SessionContext.INSTANCE.addListener(this);
		SearchContext.INSTANCE.addListener(this);
	}

	public void onLogIn() {
		// SessionContext stores the user name before it notifies listeners, so the name read here
		// is the one just accepted.
		who.setText("Logged in as " + SessionContext.INSTANCE.getUserName());
		// The password box is emptied so the form comes back without it after a log out, while the
		// user name box keeps its text.
		password.setText("");
		loginPanel.setVisible(false);
		logoutPanel.setVisible(true);
	}

	public void onLogOut() {
		loginPanel.setVisible(true);
		logoutPanel.setVisible(false);
	}

	public void onFailure(SearchRequest request, String failure) {
		message.setText(failure);
	}

	/**
	 * Only failures matter to this panel, so the other search events are left empty.
	 */
	public void onRequestCreate(SearchRequest request) {
	}

	public void onRequestPending(SearchRequest request, boolean isPageRequest) {
	}

	public void onResults(ClientSearchResultSet resultSet) {
	}
}
