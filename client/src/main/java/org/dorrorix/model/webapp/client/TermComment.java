/*
 * Shows one selected ontology class as a panel: a title, the ancestor chain, synonyms, definition,
 * annotations and a table of properties, plus a form that opens to send a comment about the term.
 * setClass drives all of it: it records currentClass and starts asynchronous ClientModelManager
 * lookups, and their callbacks drop any reply that no longer matches currentClass. The property
 * table and mapPropertyToRow are shared state: setProperties rebuilds both, and
 * PropertyClickHandler inserts or removes three detail rows under a property while shifting the
 * rows recorded for later properties. The open link, commentTitle and comment change visibility
 * together, switching between the collapsed link and the open form.
 */
package org.dorrorix.model.webapp.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Hyperlink;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIDatatypeProperty;
import org.dorrorix.model.EIObjectProperty;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.EIValueRestriction;
import org.dorrorix.model.gwt.rpc.ClientModelManager;
import org.dorrorix.model.webapp.client.searchbar.TermSearchRequest;

public class TermComment extends Composite {
	
	/**
	 * Comment form bound to this panel; on success it closes itself through onCancel, so the panel
	 * returns to showing only the open link.
	 */
	private class TermCommentForm extends CommentForm {

		TermCommentForm() {
			super("[Term Comment]  ");
		}
		
		@Override
		protected void submitComment(Comment comment) {
			// The call only starts the request; setSending(true) runs right after it, and both
			// callbacks clear the sending state whatever the outcome.
			commentService.submitTermComment(comment, new AsyncCallback<String>() {
				public void onSuccess(String result) {
					setSending(false);
					TermCommentForm.this.onCancel();
					Window.alert("Your term comment was successfully submitted.");
				}
				public void onFailure(Throwable caught) {
					setSending(false);
					Window.alert("Error submitting your term comment.");
				}
			});
			setSending(true);
		}

		@Override
		protected void onCancel() {
			TermComment.this.open.setVisible(true);
			TermComment.this.commentTitle.setVisible(false);
			TermComment.this.comment.setVisible(false);
			setSending(false);
		}
		
	}
	
	/**
	 * One handler per property anchor; expanded records whether the three detail rows under that
	 * property are currently in the table, so each click toggles between the two states.
	 */
	private class PropertyClickHandler implements ClickHandler {
		private EIProperty property;
		private boolean expanded;
		PropertyClickHandler(EIProperty property) {
			this.property = property;
			this.expanded = false;
		}
		public void onClick(ClickEvent event) {
			if (expanded)
				handleCollapse();
			else
				handleExpand();
		}
		public void handleCollapse() {
			// Looks up the property's current row, not its list index, because earlier expansions
			// may have moved it.
			int row = mapPropertyToRow.get(property.getEntity().getURI());
			for (EIURI otherProperty : mapPropertyToRow.keySet()) {
				int otherRow = mapPropertyToRow.get(otherProperty);
				// Every property below this one moves up by three rows; for example, with rows 0,
				// 1 and 2 and row 0 expanded (others at 4 and 5), collapsing row 0 puts them back
				// at 1 and 2.
				if (otherRow>row) {
					mapPropertyToRow.put(otherProperty, otherRow-3);
				}
			}
			// Removing row+1 three times deletes all three detail rows, because each removal moves
			// the next detail row up into row+1.
			propertyTable.removeRow(row+1);
			propertyTable.removeRow(row+1);
			propertyTable.removeRow(row+1);
			expanded = false;
		}
		public void handleExpand() {
			EIURI uri = property.getEntity().getURI();
			int row = mapPropertyToRow.get(uri);
			// Shifts the rows of later properties down by three before inserting, so
			// mapPropertyToRow stays in step with the table.
			for (EIURI otherProperty : mapPropertyToRow.keySet()) {
				int otherRow = mapPropertyToRow.get(otherProperty);
				if (otherRow>row) {
					mapPropertyToRow.put(otherProperty, otherRow+3);
				}
			}
			// Each insert goes in at row+1 and pushes earlier inserts down, so the final order is
			// Definition at row+1, Annotations at row+2 and URI at row+3.
			propertyTable.insertRow(row+1);
			setPropertyDetailRow(row+1, "URI", new Label(uri.toString()));
			propertyTable.insertRow(row+1);
			Set<String> annotations = property.getAnnotations();
			if (annotations!=null && annotations.size()>0) {
				StringBuilder buf = new StringBuilder();
				for (String v : annotations) {
					// Keeps only the text after the last '/', so "a/b/c" becomes "c"; a value with
					// no '/' gives -1+1 = 0 and is kept whole.
					buf.append(v.substring(v.lastIndexOf('/')+1));
					buf.append("  ");
				}
				setPropertyDetailRow(row+1, "Annotations", new Label(buf.toString()));
			} else {
				setPropertyDetailRow(row+1, "Annotations", new Label("<none>"));
			}
			propertyTable.insertRow(row+1);
			String definition = property.getDefinition();
			// Falls back to the text "loading..." when the property has no definition set.
			if (definition != null)
				setPropertyDetailRow(row+1, "Definition", new Label(definition));
			else
				setPropertyDetailRow(row+1, "Definition", new Label("loading..."));
			expanded = true;
		}
		/**
		 * Fills one detail row: the label goes right-aligned in column 0, the value in column 1,
		 * and the row gets the detail-row style.
		 */
		private void setPropertyDetailRow(int row, String label, Widget value) {
			propertyTable.setWidget(row, 0, new Label(label));
			propertyTable.getCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);
			propertyTable.setWidget(row, 1, value);
			propertyTable.getCellFormatter().setStyleName(row, 1, "datatype");
			propertyTable.getRowFormatter().setStyleName(row, "propertyDescriptionRow");
		}
	}

	private final VerticalPanel outer = new VerticalPanel();
	private EIClass currentClass;
	private Label title;
	private Label ancestors;
	private Grid definitionTable;
	private HorizontalPanel inferredTypePanel;
	private Label definition;
	private Label altLabels;
	private Label annotations;
	private HorizontalPanel loadingPropertiesPanel;
	private Grid propertyTable;
	private Label commentTitle;
	private Anchor open;
	private CommentForm comment;
	/**
	 * Maps each property's URI to the table row of its name anchor; it must be updated whenever
	 * rows are inserted or removed above a property.
	 */
	private Map<EIURI, Integer> mapPropertyToRow = new HashMap<EIURI, Integer>();
	
	/**
	 * Builds the layout once; definitionTable rows have fixed meanings used elsewhere: 0 "Is a", 1
	 * synonyms, 2 definition, 3 annotations, 4 properties header.
	 */
	public TermComment() {
		SimplePanel wrapper = new SimplePanel();
		wrapper.setStyleName("MainComponent");
		wrapper.setWidget(outer);
		initWidget(wrapper);
		HorizontalPanel titlePanel = new HorizontalPanel();
		outer.add(titlePanel);
		titlePanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_BOTTOM);
		title = new Label();
		titlePanel.add(title);
		title.setStyleName("title");
		ancestors = new Label();
		titlePanel.add(ancestors);
		ancestors.setStyleName("ancestors");
		definitionTable = new Grid(5,2);
		definitionTable.setStyleName("definitionTable");
		outer.add(definitionTable);
		Label definitionTableLabel = new Label("Is a:");
		definitionTableLabel.setStyleName("label");
		definitionTable.setWidget(0, 0, definitionTableLabel);
		// NOTE: HorizontalPanel creates a table....
		inferredTypePanel = new HorizontalPanel();
		definitionTable.setWidget(0, 1, inferredTypePanel);
		inferredTypePanel.setStyleName("inferredTypePanel");
		definitionTableLabel = new Label("Synonyms:");
		definitionTableLabel.setStyleName("label");
		definitionTable.setWidget(1, 0, definitionTableLabel);
		altLabels = new Label();
		definitionTable.setWidget(1, 1, altLabels);
		altLabels.setStyleName("altLabels");
		definitionTableLabel = new Label("Definition:");
		definitionTableLabel.setStyleName("label");
		definitionTable.setWidget(2, 0, definitionTableLabel);
		definition = new Label();
		definitionTable.setWidget(2, 1, definition);
		definition.setStyleName("definition");
		definitionTableLabel = new Label("Annotations:");
		definitionTableLabel.setStyleName("label");
		definitionTable.setWidget(3, 0, definitionTableLabel);
		annotations = new Label();
		definitionTable.setWidget(3, 1, annotations);
		definitionTableLabel = new Label("Properties:");
		definitionTableLabel.setStyleName("label");
		definitionTable.setWidget(4, 0, definitionTableLabel);
		Label propInstructions = new Label("* indicates a required property");
		definitionTable.setWidget(4, 1, propInstructions);
		propInstructions.setStyleName("propInstructions");
		definitionTable.getRowFormatter().setVerticalAlign(0, HasVerticalAlignment.ALIGN_TOP);
		definitionTable.getRowFormatter().setVerticalAlign(1, HasVerticalAlignment.ALIGN_TOP);
		definitionTable.getRowFormatter().setVerticalAlign(2, HasVerticalAlignment.ALIGN_TOP);
		definitionTable.getRowFormatter().setVerticalAlign(3, HasVerticalAlignment.ALIGN_TOP);
		definitionTable.getRowFormatter().setVerticalAlign(4, HasVerticalAlignment.ALIGN_TOP);
		loadingPropertiesPanel = new HorizontalPanel();
		loadingPropertiesPanel.add(new Image("images/loading.gif"));
		loadingPropertiesPanel.add(new Label("Getting properties..."));
		outer.add(loadingPropertiesPanel);
		loadingPropertiesPanel.setStyleName("propertyTable");
		// Starts with zero rows; setProperties adds one row per shown property.
		propertyTable = new Grid(0,2);
		outer.add(propertyTable);
		propertyTable.setStyleName("propertyTable");
		open = new Anchor("Submit a Term Comment >>");
		outer.add(open);
		commentTitle = new Label("Term Comment");
		outer.add(commentTitle);
		commentTitle.setStyleName("commentTitle");
		comment = new TermCommentForm();
		outer.add(comment);
		open.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				open.setVisible(false);
				commentTitle.setVisible(true);
				comment.setVisible(true);
			}
		});
		// The whole panel stays hidden until setClass receives a non-null class.
		propertyTable.setVisible(false);
		commentTitle.setVisible(false);
		comment.setVisible(false);
		this.setVisible(false);
	}

	public void setClass(EIClass clazz) {
		// Compares references, so passing the same instance again keeps every widget, including
		// expanded property rows, as it is.
		if (clazz==currentClass) return;
		currentClass = clazz;
		if (clazz==null) {
			this.setVisible(false);
		} else {
			title.setText(clazz.getEntity().getLabel());
			if (clazz.isInferred()) {
				title.addStyleDependentName("inferred");
			} else {
				title.removeStyleDependentName("inferred");
			}
			// Row 0 stays hidden until the superclass reply arrives; fillInferredTypePanel shows
			// it again only if ancestors exist.
			definitionTable.getRowFormatter().setVisible(0, false);
			ClientModelManager.INSTANCE.getSuperClasses(clazz, new ClientModelManager.SuperClassesCallback(){
				public void onSuccess(EIClass result) {
					if (!result.equals(currentClass)) return;
					fillInferredTypePanel(result);
				}
			});
			setDefinition(clazz);
			setAltLabels(clazz);
			setAnnotations(clazz);
			setProperties(clazz);
			comment.setResource(clazz);
			this.setVisible(true);
		}
		// Runs for both null and non-null classes, so a form left in the sending state is reset
		// when the selection changes.
		comment.setSending(false);
	}
	
	private void setDefinition(EIClass clazz){
		// Uses the cached definition when present; otherwise it asks for it with a one-element
		// list and reads element 0 of the reply.
		if (clazz.getDefinition()!=null) {
			definition.setText(clazz.getDefinition());
		} else {
			ArrayList<EIClass> listNoDefClasses = new ArrayList<EIClass>();
			listNoDefClasses.add(clazz);
			ClientModelManager.INSTANCE.getClassDefinitions(listNoDefClasses, new ClientModelManager.ClassDefinitionCallback() {
				public void onSuccess(List<EIClass> result) {
					// Ignores a reply that comes after another class was selected.
					if(clazz.equals(currentClass))
					{
						definition.setText(result.get(0).getDefinition());
					}						
				}
			});
			open.setVisible(true);
			commentTitle.setVisible(false);
			comment.setVisible(false);
		}
	}
	
	private void setAltLabels(EIClass clazz){
		// The synonyms row stays hidden unless the reply has more than one label.
		definitionTable.getRowFormatter().setVisible(1, false);

		if (clazz!=null) {
		    ClientModelManager.INSTANCE.getLabels(clazz.getEntity().getURI(), new ClientModelManager.LabelsCallback() {
		    	public void onSuccess(EIURI uri, List<String> result) {
					  if (!clazz.equals(currentClass)) return;
					  // Entry 0 is skipped, so fewer than two labels means there are no synonyms
					  // to show.
					  if (result.size()<2) return;
					  StringBuilder buf = new StringBuilder();
					  int i;
					  // Joins entries 1 to the end with ", "; for ["a","b","c"] the loop appends
					  // "b, " and stops at i=2, and the check below adds "c", giving "b, c".
					  for (i=1; i<(result.size()-1); i++) {
						  buf.append(result.get(i));
						  buf.append(", ");
					  }
					  if (i<result.size()) {
						  buf.append(result.get(i));
					  }
					  altLabels.setText(buf.toString());
					  definitionTable.getRowFormatter().setVisible(1, true);
				  }
			});
		}
	}

	private void setAnnotations(EIClass clazz){
		// Hidden by default; shown only if the reply for the still-current class has at least one
		// annotation.
		definitionTable.getRowFormatter().setVisible(3, false);

		if (clazz!=null) {
			List<EIClass> classList = new ArrayList<EIClass>(1); 
			classList.add(clazz);
			ClientModelManager.INSTANCE.getClassAnnotations(classList, new ClientModelManager.ClassAnnotationsCallback() {
				public void onSuccess(List<EIClass> result) {
					if (!result.get(0).equals(currentClass)) return;

					Set<String> setAnnotations = result.get(0).getAnnotations();

					if (setAnnotations!=null && setAnnotations.size()>0) {
						StringBuilder buf = new StringBuilder();
						for (String v : setAnnotations) {
							buf.append(v.substring(v.lastIndexOf('/')+1));
							buf.append("  ");
						}
						annotations.setText(buf.toString());
						definitionTable.getRowFormatter().setVisible(3, true);
					}
				}
			});
		}
	}
	
	private void setProperties(EIClass clazz) {
		// Three cases: the class has no properties (everything hidden), properties are cached
		// (shown at once), or they must be fetched (a loading indicator shows until the reply).
		if (clazz.hasProperty()) {
			if (clazz.getProperties()!=null) {
				setProperties(clazz.getProperties());
				definitionTable.getRowFormatter().setVisible(4, true);
				propertyTable.setVisible(true);
				loadingPropertiesPanel.setVisible(false);					
			} else {
				// TODO: placeholder text has fixed width and can wrap onto 2 lines; need to get spacing right
				// in meantime, make special case by temporarily hiding row 5
				definitionTable.getRowFormatter().setVisible(4, false);
				propertyTable.setVisible(false);
				loadingPropertiesPanel.setVisible(true);
				ClientModelManager.INSTANCE.getProperties(clazz, new ClientModelManager.PropertyCallback(){
					public void onSuccess(EIClass result) {
						if (!result.equals(currentClass)) return;
						setProperties(result.getProperties());
						// The properties header is shown only when the fetched list is non-empty.
						definitionTable.getRowFormatter().setVisible(4, result.getProperties().size()>0);
						propertyTable.setVisible(true);
						loadingPropertiesPanel.setVisible(false);
					}
				});
			}
		} else {
			definitionTable.getRowFormatter().setVisible(4, false);
			propertyTable.setVisible(false);
			loadingPropertiesPanel.setVisible(false);			
		}
	}

	private void setProperties(List<EIProperty> properties) {
		HashMap<EIProperty, UIObject> mapNoDefPropertyToUIObject = new HashMap<EIProperty, UIObject>();
		// Clears the table and the row map together so that no stale row numbers survive a class
		// change.
		propertyTable.resizeRows(0);
		mapPropertyToRow.clear();
		for (int row=0; row<properties.size(); row++) {
			EIProperty property = properties.get(row);
			String name = property.getEntity().getLabel();
			Widget type = null;
			if (property instanceof EIObjectProperty) {
				// An object property shows its range classes as search links; the
				// value-restriction class comes first with a star, and every other range class
				// follows without one.
				List<EIClass> rangeList = ((EIObjectProperty)property).getRangeList();
				if (rangeList != null && rangeList.size() > 0) {
					type = new HorizontalPanel();
					type.setStyleName("linkPanel");
					HashSet<EIURI> setRestrictedClasses = new HashSet<EIURI>();
					EIValueRestriction restriction = property.getValueRestriction();
					EIClass restrictionClass = null;
					if (restriction!=null && restriction.getEIClass()!=null) {
						restrictionClass = restriction.getEIClass();
						setRestrictedClasses.add(restrictionClass.getEntity().getURI());
						addRange((HorizontalPanel) type, true, restrictionClass);
					}
					for (EIClass range : rangeList) {
						// Skips the restriction class so it is not listed twice.
						if (!range.equals(restrictionClass)) {
							addRange((HorizontalPanel) type, false, range);
						}
					}
				} else {
					type = new Label("<unknown type>");
				}
			} else if (property instanceof EIDatatypeProperty) {
				String typeString = ((EIDatatypeProperty)property).getTypeLabel();
				if (typeString == null) typeString = "<unknown type>";
				type = new Label(typeString);
			}
			// A property with no label, or of neither property kind, gets no row, so table rows
			// can differ from list indexes; that is why the row is recorded from tableRow.
			if (name != null && type != null) {
				int tableRow = propertyTable.insertRow(propertyTable.getRowCount());
				Anchor propLabel = new Anchor(name);
				setPropertyDefinitionTooltip(property, propLabel, mapNoDefPropertyToUIObject);
				propertyTable.setWidget(tableRow, 0, propLabel);
				propertyTable.getCellFormatter().setHorizontalAlignment(tableRow, 0, HasHorizontalAlignment.ALIGN_RIGHT);
				propertyTable.setWidget(tableRow, 1, type);
				propertyTable.getCellFormatter().setStyleName(tableRow, 1, "datatype");
				propLabel.addClickHandler(new PropertyClickHandler(property));
				mapPropertyToRow.put(property.getEntity().getURI(), tableRow);
			}
		}
		// Runs after the loop so that properties lacking definitions go out in one batched
		// request.
		getPropertyDefinitions(mapNoDefPropertyToUIObject);
	}

	private void addRange(HorizontalPanel typePanel, boolean isRequired, EIClass range) {
		String typeString = range.getEntity().getLabel();
		if (isRequired) {
			// Appends "*" only to the restriction class, matching the "* indicates a required
			// property" note.
			typeString += "*"; // star indicates required range
		}
		TermSearchRequest request = new TermSearchRequest();
		request.setBinding(new TermSearchRequest.TypeBinding(range.getEntity().getURI()));					
		// The link's history token is the search request's URL parameters, so a click starts a
		// term search bound to that type.
		Hyperlink rangeLink = new Hyperlink(typeString, request.toURLParams());
		rangeLink.setStylePrimaryName("rangeLink");
		typePanel.add(rangeLink);
	} 

	private void setPropertyDefinitionTooltip(EIProperty prop, UIObject ui, HashMap<EIProperty, UIObject> mapNoDefPropertyToUIObject) {
		// A property without a definition is queued for a later lookup; otherwise the tooltip
		// shows the definition and the URI on separate lines.
		if (prop.getDefinition()==null) {
			mapNoDefPropertyToUIObject.put(prop, ui);
		} else {
			ui.setTitle(prop.getDefinition()+"\r\n"+prop.getEntity().getURI().toString());
		}
	}
	
	private void getPropertyDefinitions(HashMap<EIProperty, UIObject> mapNoDefPropertyToUIObject) {
		if (mapNoDefPropertyToUIObject.size()>0) {
			List<EIProperty> listNoDefProperties = new ArrayList<EIProperty>(mapNoDefPropertyToUIObject.keySet());
			ClientModelManager.INSTANCE.getPropertyDefinitions(listNoDefProperties, new ClientModelManager.PropertyDefinitionCallback() {
				// Sets each tooltip to the definition alone, looking the anchor up by the returned
				// property object.
				public void onSuccess(List<EIProperty> result) {
					for (EIProperty prop : result) {
						UIObject o = mapNoDefPropertyToUIObject.get(prop);
						o.setTitle(prop.getDefinition());
					}
				}
			});
		}		
	}
	
	/**
	 * Collects superclasses nearest-first by following getSuperClass until null, then lists them
	 * in reverse so the topmost ancestor comes first.
	 */
	public void fillInferredTypePanel(EIClass c) {
		inferredTypePanel.clear();
		ArrayList<EIClass> listAncestors = new ArrayList<EIClass>();
		EIClass parent = c.getSuperClass();
		while (parent!=null) {
			listAncestors.add(parent);
			parent = parent.getSuperClass();
		}
		if (listAncestors.size()>0) {
			for (int i=listAncestors.size()-1; i>=0; i--) {
				EIClass a = listAncestors.get(i);
				String typeString = a.getEntity().getLabel();
				TermSearchRequest request = new TermSearchRequest();
				request.setBinding(new TermSearchRequest.TypeBinding(a.getEntity().getURI()));					
				Hyperlink rangeLink = new Hyperlink(typeString, request.toURLParams());
				rangeLink.setStylePrimaryName("inferredTypeLink");
				inferredTypePanel.add(rangeLink);
				// Adds a comma after every link except the last one, which is the direct parent.
				if (i > 0) {
					Label inferredTypeSeparator = new Label(",");
					inferredTypePanel.add(inferredTypeSeparator);
					inferredTypeSeparator.setStyleName("inferredTypeSeparator");
				}
			}
			definitionTable.getRowFormatter().setVisible(0, true);
		} else {
			definitionTable.getRowFormatter().setVisible(0, false);
		}
		
	}
	
}
