/*
 * Lays out a comment text area with Submit and Cancel buttons and a sending label. It builds a
 * Comment from the current resource and the typed text, and hands it to the subclass's
 * submitComment. The subclass sends it with commentService and calls setSending around the call.
 */
package org.dorrorix.model.webapp.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextArea;
import com.google.gwt.user.client.ui.VerticalPanel;

import org.dorrorix.model.EIClass;

/**
 * A form for a comment on one resource. Its subject is the prefix followed by the resource's
 * label; how the comment is sent is up to the subclass.
 */
public abstract class CommentForm extends Composite {

	/**
	 * Protected so that subclasses can send the Comment given to submitComment.
	 */
	protected final CommentServiceRemoteAsync commentService = GWT.create(CommentServiceRemote.class);

	private final String subjectPrefix;
	private final TextArea text = new TextArea();
	private final Button submit = new Button("Submit");
	private final Label sending = new Label("Sending...");
	private EIClass resource;

	public CommentForm(String subjectPrefix) {
		this.subjectPrefix = subjectPrefix;
		VerticalPanel outer = new VerticalPanel();
		outer.setStyleName("commentForm");
		text.setVisibleLines(5);
		text.setCharacterWidth(60);
		outer.add(text);
		HorizontalPanel buttons = new HorizontalPanel();
		buttons.add(submit);
		Button cancel = new Button("Cancel");
		buttons.add(cancel);
		buttons.add(sending);
		outer.add(buttons);
		initWidget(outer);
		sending.setVisible(false);
		submit.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				// Whitespace-only text counts as empty and only raises an alert. setResource must
				// have been called first, because the subject and URI come from the resource.
				String value = text.getText().trim();
				if (value.length() == 0) {
					Window.alert("Please enter a comment.");
					return;
				}
				submitComment(new Comment(subjectPrefix + resource.getEntity().getLabel(),
						resource.getEntity().getURI().toString(), value));
			}
		});
		cancel.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				onCancel();
			}
		});
	}

	protected abstract void submitComment(Comment comment);

	protected abstract void onCancel();

	/**
	 * Disables Submit while the sending label is shown, and the reverse when false.
	 */
	public void setSending(boolean isSending) {
		submit.setEnabled(!isSending);
		sending.setVisible(isSending);
	}

	/**
	 * Clears any text typed for the previous resource.
	 */
	public void setResource(EIClass resource) {
		this.resource = resource;
		text.setText("");
	}
}
