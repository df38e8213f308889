package org.dorrorix.ui.gwt.search.results;

import com.google.gwt.user.client.ui.Composite;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIURI;

/**
 * Chooses a subtype of a root class from the dropdown it wraps.
 */
public class TypeChooser<T extends OntologyDropdown> extends Composite {

	private final T dropdown;

	public TypeChooser(T dropdown) {
		this.dropdown = dropdown;
		initWidget(dropdown);
	}

	public void setTextBoxStyle(String style) {
		dropdown.setStyleName(style);
	}

	/**
	 * With includeRoot the root class itself is one of the choices.
	 */
	public void setClass(EIClass rootClass, boolean includeRoot) {
		dropdown.setClass(rootClass, includeRoot);
	}

	public void setSelectedEntity(EIEntity entity) {
		dropdown.setSelectedEntity(entity);
	}

	public EIURI getSelectedURI() {
		return dropdown.getSelectedURI();
	}
}
