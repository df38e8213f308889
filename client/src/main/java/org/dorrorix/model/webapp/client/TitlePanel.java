/*
 * Lays out a bottom-aligned row with a fixed heading label followed by an OntologyVersion widget.
 */
package org.dorrorix.model.webapp.client;

import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;

/* Just a top-level panel that contains the heading and version info */
public class TitlePanel extends HorizontalPanel {
	
	public TitlePanel() {
		this.setVerticalAlignment(HasVerticalAlignment.ALIGN_BOTTOM);
		this.add(new Label("eagle-i glossary"));
		// The alignment set here applies to widgets added after it, so only the OntologyVersion
		// widget is right-aligned.
		this.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		this.add(new OntologyVersion());
	}
	
}
