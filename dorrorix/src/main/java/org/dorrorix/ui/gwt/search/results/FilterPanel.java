/*
 * Builds the row of search filters shown above the results. The type chooser is always the first
 * widget, and text-box filters for datatype properties follow it; which ones appear depends on the
 * chosen root type. setResourceType takes either a class or a URI whose class is looked up
 * asynchronously. It always updates the type chooser, but rebuilds the property filters only when
 * the root class changes. addFilters later turns the chooser selection and any non-empty text
 * boxes into a type binding on a SearchRequest. The property lists for each type live in a static
 * map that is filled once, on first use, and shared by every panel.
 */
package org.dorrorix.ui.gwt.search.results;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Widget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.gwt.rpc.ClientModelManager;
import org.dorrorix.search.provider.SearchRequest;

public class FilterPanel extends Composite {
	
	/**
	 * UiBinder template binding; createAndBindUi fills filterListPanel before the constructor adds
	 * the type filter.
	 */
	interface Binder extends UiBinder<Widget, FilterPanel> {
    }
	

	private static final Binder binder = GWT.create(Binder.class);
	
	/**
	 * Holds the type filter at index 0 and the property filters after it; addFilters and
	 * updateSearchFilters both rely on that order.
	 */
	@UiField HorizontalPanel filterListPanel;
	

	/*
	 * Holders for property panel info
	 */
	static class DatatypePropertyInfo {
		EIEntity property;
		/**
		 * Placeholder shown in the empty text box; getValue treats this exact text as no value.
		 */
		String valueDefaultText;
	}
	
	static class PropertyFilter extends HorizontalPanel {
		PropertyFilter(String propertyLabel) {
			add(new Label(propertyLabel));
			setStyleName("propertyPanel");
		}
	}

	/**
	 * Label plus text box for one datatype property, starting in the 'default' dependent style and
	 * showing the placeholder text.
	 */
	static class DatatypePropertyFilter extends PropertyFilter {		

		private EIURI propertyURI;
		private TextBox valueTextBox;
		private String defaultText;

		DatatypePropertyFilter(String propertyLabel, EIURI propertyURI, final String defaultText) {
			super(propertyLabel);
			
			this.propertyURI = propertyURI;
			this.defaultText = defaultText;
			
			valueTextBox = new TextBox();
			valueTextBox.setStyleName("formText");
			add(valueTextBox);
			
			valueTextBox.setText(defaultText);
			valueTextBox.addStyleDependentName("default");
			// On focus the placeholder is cleared, so the user types into an empty box; text the
			// user already entered is left alone.
			valueTextBox.addFocusHandler(new FocusHandler() {
				public void onFocus(FocusEvent event) {
					if(defaultText.equals(valueTextBox.getText())) {
						setText("");
					}
				}								
			});
		}
		
		/**
		 * Dropping the 'default' dependent style marks the box as holding real text, whether the
		 * text came from the focus handler or from a caller.
		 */
		public void setText(String text) {
			valueTextBox.setText(text);
			valueTextBox.removeStyleDependentName("default");
		}

		EIURI getPropertyURI() {
			return propertyURI;
		}

		/**
		 * Returns the trimmed text, or an empty string when it still equals the placeholder; an
		 * untouched box showing 'Laboratory Name' yields "" and addFilters then skips it.
		 */
		String getValue() {
			String val = valueTextBox.getText().trim();
			if(val.equals(defaultText)) {
				val = "";
			}
			return val;
		}
	}
	
	/*
	 * Type filter
	 */
	static class TypePropertyFilter extends PropertyFilter {		
		
		private final TypeChooser<OntologyDropdown> subTypeChooser = new TypeChooser<OntologyDropdown>(new OntologyDropdown());
		private EIClass currentRootClass;
		
		TypePropertyFilter() {
			super("Type:");			
			
			subTypeChooser.setTextBoxStyle("formText");
			add(subTypeChooser);
			
			// Starting with no root class means the first non-null class passed to setClass counts
			// as a change and loads the chooser.
			currentRootClass = null;
			subTypeChooser.setClass(currentRootClass, false);
			
		}

		/**
		 * Reloads the chooser only when the root class changes, including a change to null;
		 * passing the same class again leaves it alone. The selection is then set to the given
		 * entity, unless that entity has the root's own URI, in which case the selection is
		 * cleared so no subtype is chosen. For example, root A with entity A clears the selection,
		 * and root A with entity B selects B.
		 */
		private void setClass(EIClass rootTypeClass, EIEntity selectedTypeEntity) {
			if((currentRootClass == null && rootTypeClass != null) || 
					(currentRootClass != null && !currentRootClass.equals(rootTypeClass) )) { // only call again, if the class has changed
				subTypeChooser.setClass(rootTypeClass, false);
				currentRootClass = rootTypeClass;				
			}
			if(rootTypeClass == null || selectedTypeEntity == null || !rootTypeClass.getEntity().getURI().equals(selectedTypeEntity.getURI())) {
				subTypeChooser.setSelectedEntity(selectedTypeEntity);				
			} else {
				subTypeChooser.setSelectedEntity(null);
			}
		}

		/**
		 * Null when nothing is selected; addFilters then falls back to the root class.
		 */
		private EIURI getSelectedType() {
			return subTypeChooser.getSelectedURI();
		}
		
	}
	
	/**
	 * Always the widget at index 0 of filterListPanel.
	 */
	private TypePropertyFilter typeFilter;	
	/**
	 * Root class last applied by setResourceType; null until a class is set.
	 */
	private EIClass currentRootClass; 

	public FilterPanel() {
		initWidget(binder.createAndBindUi(this));
		
		typeFilter = new TypePropertyFilter();
		filterListPanel.add(typeFilter);
	}
	
	/**
	 * Precondition: a non-null root class must already have been applied through setResourceType.
	 */
	public EIURI getResourceType() {
		return currentRootClass.getEntity().getURI();
	}
	
	/**
	 * A null URI is applied at once. Otherwise the class is fetched through ClientModelManager and
	 * applied in its success callback, so the panel changes only after that lookup returns.
	 */
	public void setResourceType(EIURI rootTypeURI, final EIEntity selectedTypeEntity) {
		if(rootTypeURI == null) {
			setResourceType((EIClass)null, selectedTypeEntity);
		} else {
			ClientModelManager.INSTANCE.getClass(rootTypeURI, new ClientModelManager.ClassCallback() {
				public void onSuccess(EIClass result) {
					setResourceType(result, selectedTypeEntity);
				}
			});
		}
	}

	/**
	 * The type chooser is updated on every call, but the property filters are rebuilt only when
	 * the root class differs from the previous one, so typed values survive repeated calls with
	 * the same class. currentRootClass is assigned after the comparison so that the test sees the
	 * old value.
	 */
	private void setResourceType(EIClass rootTypeClass, EIEntity selectedTypeEntity) {
		typeFilter.setClass(rootTypeClass, selectedTypeEntity);
		
		if((currentRootClass == null && rootTypeClass != null) || 
				(currentRootClass != null && !currentRootClass.equals(rootTypeClass) )) { // only call again, if the class has changed
			updateSearchFilters(rootTypeClass);
		}
		currentRootClass = rootTypeClass;
	}
	
	/**
	 * The binding type is the selected subtype if there is one, else the root class, else none.
	 * Property values are attached only when there is a binding, and empty ones are skipped.
	 * setBinding is called even when no type applies, with null.
	 */
	public void addFilters(SearchRequest request) {
		SearchRequest.TypeBinding binding = null;
		
		EIURI selectedURI = typeFilter.getSelectedType();
		if(selectedURI != null) {
			binding = new SearchRequest.TypeBinding(selectedURI);
		} else if(currentRootClass != null) {
			binding = new SearchRequest.TypeBinding(currentRootClass.getEntity().getURI());
		}
		
		if(binding != null) {
			// Starts at 1 to skip the type filter; every later widget is a DatatypePropertyFilter
			// added by updateSearchFilters, which makes the cast hold.
			for(int i = 1; i < filterListPanel.getWidgetCount(); i++) {
				DatatypePropertyFilter propFilter = (DatatypePropertyFilter)filterListPanel.getWidget(i);
				EIURI propURI = propFilter.getPropertyURI();
				String value = propFilter.getValue();
				if(value.length() > 0) {
					binding.addDataTypeProperty(propURI, value);
				}
			}
		}
		
		request.setBinding(binding);
		
	}
	

	/**
	 * Map from root-class URI to its property list, filled lazily by initFilterMap and shared by
	 * all panels.
	 */
	private static Map<EIURI, List<DatatypePropertyInfo>> FILTER_PROPERTY_MAP = null;
	
	
	private void updateSearchFilters(EIClass rootTypeClass) {
		// remove the old widgets and add the new prop list
		for(int i = filterListPanel.getWidgetCount() - 1; i > 0; i--) {
			// Removing from the end keeps the lower indices stable, and stopping before index 0
			// keeps the type filter.
			filterListPanel.remove(i);
		}

		// A null root leaves only the type filter.
		if(rootTypeClass == null) {
			return;
		}
		
		if(FILTER_PROPERTY_MAP == null) {
			initFilterMap();
		}		

		List<DatatypePropertyInfo> propEntityList = FILTER_PROPERTY_MAP.get(rootTypeClass.getEntity().getURI());
		// Root classes missing from the map, and those mapped to empty lists, get no property
		// filters.
		if(propEntityList != null) {
			for(DatatypePropertyInfo pInfo: propEntityList) {
				filterListPanel.add(new DatatypePropertyFilter(pInfo.property.getLabel() + ":", pInfo.property.getURI(), pInfo.valueDefaultText));
			}
		}
	}
	
	/**
	 * Builds the map once. Some property info objects are shared by several lists, which works
	 * because the filters only read them.
	 */
	private void initFilterMap() {
		
		// populate the map from root classes to lists of data type properties
		FILTER_PROPERTY_MAP = new HashMap<EIURI, List<DatatypePropertyInfo>>();		

		EIEntity locationProperty = EIEntity.create(EIURI.create("http://www.obofoundry.org/ro/ro.owl#located_in"), "Lab");
		DatatypePropertyInfo locationPropertyInfo = new DatatypePropertyInfo();
		locationPropertyInfo.property = locationProperty;
		locationPropertyInfo.valueDefaultText = "Laboratory Name";
		
		EIEntity manufacturerProperty = EIEntity.create(EIURI.create("http://purl.obolibrary.org/obo/ERO_0000034"), "Manufacturer");
		DatatypePropertyInfo manufacturerPropertyInfo = new DatatypePropertyInfo();
		manufacturerPropertyInfo.property = manufacturerProperty;
		manufacturerPropertyInfo.valueDefaultText = "Manufacturer Name";
		
		DatatypePropertyInfo propInfo;
		
		EIURI type = EIURI.create("http://purl.obolibrary.org/obo/OBI_0100026");			
		ArrayList<DatatypePropertyInfo> propInfoList = new ArrayList<DatatypePropertyInfo>();
		propInfoList.add(locationPropertyInfo);
		propInfo = new DatatypePropertyInfo();
		propInfo.property = EIEntity.create(EIURI.create("http://purl.obolibrary.org/obo/ERO_0000233"), "Models");
		propInfo.valueDefaultText = "Disease Name";
		propInfoList.add(propInfo);
		FILTER_PROPERTY_MAP.put(type, propInfoList);
		
		type = EIURI.create("http://purl.obolibrary.org/obo/ERO_0000006");			
		propInfoList = new ArrayList<DatatypePropertyInfo>();
		propInfoList.add(locationPropertyInfo);
		propInfoList.add(manufacturerPropertyInfo);
		FILTER_PROPERTY_MAP.put(type, propInfoList);
		
		type = EIURI.create("http://purl.obolibrary.org/obo/ERO_0000004");			
		propInfoList = new ArrayList<DatatypePropertyInfo>();
		propInfoList.add(locationPropertyInfo);
		propInfoList.add(manufacturerPropertyInfo);
		FILTER_PROPERTY_MAP.put(type, propInfoList);
		
		// Types mapped to an empty list get no property filters.
		type = EIURI.create("http://purl.obolibrary.org/obo/ERO_0000005");			
		propInfoList = new ArrayList<DatatypePropertyInfo>();
		FILTER_PROPERTY_MAP.put(type, propInfoList);
		
		type = EIURI.create("http://purl.obolibrary.org/obo/OBI_0000272");			
		propInfoList = new ArrayList<DatatypePropertyInfo>();
		FILTER_PROPERTY_MAP.put(type, propInfoList);

		type = EIURI.create("http://purl.obolibrary.org/obo/ERO_0000015");
		propInfoList = new ArrayList<DatatypePropertyInfo>();
		
		propInfo = new DatatypePropertyInfo();
		propInfo.property = EIEntity.create(EIURI.create("http://eagle-i.org/ont/data/Ctcondition"), "Condition");
		propInfo.valueDefaultText = "Condition Name";
		propInfoList.add(propInfo);
		
		propInfo = new DatatypePropertyInfo();
		propInfo.property = EIEntity.create(EIURI.create("http://eagle-i.org/ont/data/Ctintervention"), "Intervention");
		propInfo.valueDefaultText = "Intervention Name";
		propInfoList.add(propInfo);
		
		FILTER_PROPERTY_MAP.put(type, propInfoList);
		
		type = EIURI.create("http://purl.obolibrary.org/obo/ERO_0000071");			
		propInfoList = new ArrayList<DatatypePropertyInfo>();
		
		propInfo = new DatatypePropertyInfo();
		propInfo.property = EIEntity.create(EIURI.create("http://purl.obolibrary.org/obo/ERO_0000070"), "Lab");
		propInfo.valueDefaultText = "Laboratory Name";
		propInfoList.add(propInfo);
		
		propInfoList.add(manufacturerPropertyInfo);
		
		FILTER_PROPERTY_MAP.put(type, propInfoList);

	}

}
