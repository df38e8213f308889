/*
 * Shows "Ontology version" followed by the version once the server answers. If the call fails the
 * label stays empty, because ClientModelManager only logs failures.
 */
package org.dorrorix.model.webapp.client;

import com.google.gwt.user.client.ui.Label;

import org.dorrorix.model.gwt.rpc.ClientModelManager;

/**
 * Shows the ontology's version.
 */
public class OntologyVersion extends Label {

	public OntologyVersion() {
		setStyleName("ontologyVersion");
		ClientModelManager.INSTANCE.getVersion(new ClientModelManager.VersionCallback() {
			public void onSuccess(String version) {
				setText("Ontology version " + version);
			}
		});
	}
}
