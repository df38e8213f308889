/*
 * Makes the glossary navigator show "All" as its link label. It fills its roots by fetching the
 * ontology's top-level classes asynchronously and passing them to setRootClasses when they arrive.
 */
package org.dorrorix.model.webapp.client;

import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.gwt.rpc.ClientModelManager;

/**
 * The glossary's navigator, whose roots are the ontology's top-level classes.
 */
public class NavigatorPanel extends AbstractNavigatorPanel {

	@Override
	protected String getAllLinkLabel() {
		return "All";
	}

	@Override
	protected void getRootClasses() {
		ClientModelManager.INSTANCE.getTopLevelClasses(new ClientModelManager.ClassesCallback() {
			public void onSuccess(List<EIClass> result) {
				setRootClasses(result);
			}
		});
	}
}
