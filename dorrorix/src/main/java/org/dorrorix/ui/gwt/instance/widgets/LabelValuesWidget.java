/*
 * Lays out a property label beside a vertical column of value widgets. The horizontal panel is the
 * composite's root and holds the label first and the values panel second, so each widget passed to
 * add() stacks below the earlier ones to the right of the label.
 */
package org.dorrorix.ui.gwt.instance.widgets;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;

import org.dorrorix.model.EIEntity;

/**
 * A widget that displays a property label on the left side and the value
 * displayed is on the right.
 *
 */
public class LabelValuesWidget extends Composite {



    /**
     * Root panel given to initWidget; a label and valuesPanel are its two children.
     */
    HorizontalPanel labelValuePanel = new HorizontalPanel();
    VerticalPanel valuesPanel = new VerticalPanel();


    public LabelValuesWidget(EIEntity propertyEntity, String definition, boolean isRequired) {
        initWidget(labelValuePanel);
        Label propLabel = InstanceWidgetUtils.createLabel(propertyEntity, definition, isRequired);

        labelValuePanel.add(propLabel);
        labelValuePanel.add(valuesPanel);
    }

    public LabelValuesWidget(String propertyLabel) {
        initWidget(labelValuePanel);
        // Passes an empty definition and false for required, unlike the entity-based constructor,
        // which forwards both from its caller.
        Label propLabel = InstanceWidgetUtils.createLabel(propertyLabel, "", false);
        labelValuePanel.add(propLabel);
        labelValuePanel.add(valuesPanel);

    }

    public void add(Widget widget) {
        valuesPanel.add(widget);
    }

}
