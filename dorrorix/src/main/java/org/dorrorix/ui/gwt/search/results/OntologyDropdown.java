/*
 * Keeps a ListBox and the entities list in step: item 0 is "Any" and item i stands for
 * entities.get(i - 1). Each change to the class, its subclasses or the selection calls rebuild,
 * which redraws every item from scratch. Subclasses arrive asynchronously from ClientModelManager,
 * so until then the list holds only "Any", the root if asked for, and the selection.
 */
package org.dorrorix.ui.gwt.search.results;

import com.google.gwt.user.client.ui.ListBox;

import java.util.ArrayList;
import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.gwt.rpc.ClientModelManager;

/**
 * A list of a class's subclasses, after an "Any" item that stands for the class itself. A selected
 * type that is not among them is added to the list.
 */
public class OntologyDropdown extends ListBox {

	private EIClass rootClass;
	private boolean includeRoot;
	private List<EIClass> subClasses = new ArrayList<EIClass>();
	private EIEntity selected;
	private final List<EIEntity> entities = new ArrayList<EIEntity>();

	public void setClass(EIClass rootClass, boolean includeRoot) {
		this.rootClass = rootClass;
		this.includeRoot = includeRoot;
		subClasses = new ArrayList<EIClass>();
		rebuild();
		if (rootClass != null) {
			ClientModelManager.INSTANCE.getSubClasses(rootClass, new ClientModelManager.SubClassCallback() {
				public void onSuccess(EIClass result) {
					// Drops an answer for a class that a later setClass call has since replaced.
					if (result.equals(OntologyDropdown.this.rootClass)) {
						subClasses = result.getSubClasses();
						rebuild();
					}
				}
			});
		}
	}

	public void setSelectedEntity(EIEntity entity) {
		selected = entity;
		rebuild();
	}

	/**
	 * Null while "Any" is selected.
	 */
	public EIURI getSelectedURI() {
		int i = getSelectedIndex();
		// Index 0 is "Any" and -1 means nothing is selected; both give null.
		return i > 0 ? entities.get(i - 1).getURI() : null;
	}

	private void rebuild() {
		clear();
		entities.clear();
		setEnabled(rootClass != null);
		if (rootClass == null) {
			return;
		}
		addItem("Any");
		if (includeRoot) {
			add(rootClass.getEntity());
		}
		for (EIClass c : subClasses) {
			add(c.getEntity());
		}
		if (selected != null && !entities.contains(selected)) {
			add(selected);
		}
		// With the root included, subclasses A and B, and a selection C not among them, the items
		// are Any, root, A, B, C, and C's entity index 3 selects item 4.
		setSelectedIndex(selected == null ? 0 : entities.indexOf(selected) + 1);
	}

	private void add(EIEntity entity) {
		entities.add(entity);
		addItem(entity.getLabel());
	}
}
