/*
 * Renders a GWT class-hierarchy navigator: either the root classes, or an "all" link followed by
 * the chosen class's ancestor chain, the class itself and its direct subclasses, each level
 * indented further. setClass clears the panel and then either calls the subclass's getRootClasses,
 * which is expected to hand its result back through setRootClasses, or runs setSuperClasses and
 * then setSubClasses through asynchronous ClientModelManager calls. The fields currentClass and
 * currentMargin, and whether the shared loading image is the panel's last widget, are shared by
 * every callback and used to drop responses that arrive after the view has changed. Classes
 * without a definition are gathered per batch into a map, and a single definition request fills in
 * their tooltips later. Clicking a link starts a term search, bound to that class's URI when one
 * is given.
 */
package org.dorrorix.model.webapp.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.UIObject;
import com.google.gwt.user.client.ui.VerticalPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.gwt.rpc.ClientModelManager;
import org.dorrorix.model.webapp.client.searchbar.TermSearchRequest;

public abstract class AbstractNavigatorPanel extends Composite {
	private final static int MAX_TOPICS = 5;

	/**
	 * Each nesting level adds this many pixels of left margin. Starting from 18, a class with two
	 * ancestors draws them at 24 and 30, itself at 36 and its subclasses at 42.
	 */
	private static final int MARGIN_INCREMENT = 6;
	/**
	 * These negative indents apply to the first line of a label only; arrow links use the larger
	 * one so the "< " prefix shifts further left.
	 */
	private static final String STANDARD_TEXT_INDENT = "-10px";
	private static final String ARROW_TEXT_INDENT = "-14px";

	private final VerticalPanel outer = new VerticalPanel();
	/**
	 * Left margin in pixels for the next widget added; setClass resets it to 18 and rendering only
	 * increases it.
	 */
	private int currentMargin;
	/**
	 * A single shared instance; while it is the last widget in the panel, a request for the
	 * current view is still pending.
	 */
	private Image loadingImage = new Image("images/loading.gif");
	
	/**
	 * Null means the root-class view is shown.
	 */
	private EIClass currentClass;

	/**
	 * Package-private, so only subclasses in this package can be created.
	 */
	AbstractNavigatorPanel() {
		initWidget(outer);
	}

	/**
	 * Adds a plain, non-clickable bold label for the class in focus, then either sets its tooltip
	 * or queues it for a definition lookup.
	 */
	private UIObject addLabel(EIClass c, final HashMap<EIClass, UIObject> mapNoDefClassToUIObject) {
		final UIObject ui = addLabel(c.getEntity().getLabel(), c.isInferred());
		setClassDefinitionTooltip(c, ui, mapNoDefClassToUIObject);
		
		return ui;
	}

	private UIObject addLabel(final String labelString, final boolean isInferred) {
		final Label l = new Label(labelString);
		DOM.setStyleAttribute(l.getElement(), "textIndent", STANDARD_TEXT_INDENT);
		DOM.setStyleAttribute(l.getElement(), "marginLeft", currentMargin + "px");
		DOM.setStyleAttribute(l.getElement(), "fontWeight", "bold");
		if(isInferred) {
			DOM.setStyleAttribute(l.getElement(), "fontStyle", "italic");
		}
		outer.add(l);
		
		return l;
	}

	/**
	 * Ancestor links always show the arrow and are never bold.
	 */
	private UIObject addAncestorLink(EIClass c, HashMap<EIClass, UIObject> mapNoDefClassToUIObject) {
		return addLink(c, true, false, mapNoDefClassToUIObject);
	}

	/**
	 * A subclass link is bold only when that child has subclasses of its own.
	 */
	private UIObject addSubClassLink(EIClass c, HashMap<EIClass, UIObject> mapNoDefClassToUIObject) {
		return addLink(c, false, c.hasSubClass(), mapNoDefClassToUIObject);
	}

	private UIObject addLink(final EIClass c, final boolean displayArrow, final boolean bold, final HashMap<EIClass, UIObject> mapNoDefClassToUIObject) {
		final UIObject ui = addLink(c.getEntity().getLabel(), c.getEntity().getURI(), c.isInferred(), displayArrow, bold);
		setClassDefinitionTooltip(c, ui, mapNoDefClassToUIObject);
		
		return ui;
	}

	/**
	 * A null URI gives a search with no type binding; the "all" link relies on this.
	 */
	private Label addLink(final String labelString, final EIURI typeBindingURI, final boolean isInferred, final boolean displayArrow, final boolean bold) {
		Label l;
		if(displayArrow) {
			l = new Label("< " + labelString);
			DOM.setStyleAttribute(l.getElement(), "textIndent", ARROW_TEXT_INDENT);
		} else {
			l = new Label(labelString);
			DOM.setStyleAttribute(l.getElement(), "textIndent", STANDARD_TEXT_INDENT);
		}
		DOM.setStyleAttribute(l.getElement(), "marginLeft", currentMargin + "px");
		if(bold) { DOM.setStyleAttribute(l.getElement(), "fontWeight", "bold"); }
		l.setStyleName("link");
		if(isInferred) { l.addStyleDependentName("inferred"); }
		// The "hovering" dependent style is added on mouse over and removed on mouse out.
		l.addMouseOverHandler(new MouseOverHandler() {
			public void onMouseOver(final MouseOverEvent event) {
				l.addStyleDependentName("hovering");
			}
		});
		l.addMouseOutHandler(new MouseOutHandler() {
			public void onMouseOut(final MouseOutEvent event) {
				l.removeStyleDependentName("hovering");
			}
			
		});
		l.addClickHandler(new ClickHandler() {
			public void onClick(final ClickEvent event) {
				// Each click builds a fresh request, so no state carries over between searches.
				final TermSearchRequest newRequest = new TermSearchRequest();
				if (typeBindingURI != null) {
                    newRequest.setBinding(new TermSearchRequest.TypeBinding(typeBindingURI));
				}
				Application.executeSearch(newRequest);
			}
		});
		outer.add(l);
		return l;
	}

	/**
	 * Method called to change the current {@link EIClass}.  A null value for {@code clazz} 
	 * sets the panel to display all the root ({@link EIClass} with no superclass) classes. 
	 * 
	 * @param clazz
	 */
	public void setClass(final EIClass clazz) {
		
		// The widget count check means an empty panel still loads roots; a pending root load also
		// counts, since the loading image is a widget.
		if(clazz == null && currentClass == null && outer.getWidgetCount() > 0) {
			//Already showing root classes.  Don't need to requery the model for them. 
			return;
		}
		
		currentClass = clazz;
		
		outer.clear();
		currentMargin = 18;
		if (clazz == null) {
			addLoading();
			getRootClasses();
		} else {
			// The "all" link has an arrow, is not inferred or bold, and has no URI binding.
			addLink(getAllLinkLabel(), null, false, true, false);
			setSuperClasses(clazz);
		}
	}
	
	protected abstract String getAllLinkLabel();
	
	protected abstract void getRootClasses();

	protected void setRootClasses(final List<EIClass> result) {
		
		// A response is ignored if a class has been selected since it was requested, or if the
		// loading image is no longer last because the panel was rebuilt.
		if (currentClass != null || outer.getWidget(outer.getWidgetCount() - 1) != loadingImage) {
			/*
			 * The async call has come back after a new class
			 * has been set.  So, this response must have been
			 * slow and is being ignored.
			 */
			return;
		}
			
		removeLoading();
		// Root links sit one level in, at 24px.
		currentMargin += MARGIN_INCREMENT;
		
		HashMap<EIClass, UIObject> mapNoDefClassToUIObject = new HashMap<EIClass, UIObject>(); 
		
		for (final EIClass top : result) {
			addSubClassLink(top, mapNoDefClassToUIObject);
		}
		getClassDefinitions(mapNoDefClassToUIObject);
	}

	private void setSuperClasses(final EIClass c) {
		
		// With no superclass there is nothing to fetch, so the class label and its subclasses are
		// drawn at the first level directly.
		if (c.hasSuperClass() == false) {
			currentMargin += MARGIN_INCREMENT;
			HashMap<EIClass, UIObject> mapNoDefClassToUIObject = new HashMap<EIClass, UIObject>();
			addLabel(c, mapNoDefClassToUIObject);
			setSubClasses(c);
			getClassDefinitions(mapNoDefClassToUIObject);
		} else {
			addLoading();
			ClientModelManager.INSTANCE.getSuperClasses(c, new ClientModelManager.SuperClassesCallback() {
				public void onSuccess(EIClass result) {
					// The class returned by the callback must equal currentClass, otherwise the
					// user has already moved on.
					if (result.equals(currentClass) == false || outer.getWidget(outer.getWidgetCount() - 1) != loadingImage) {
						/*
						 * The async call has come back after a new class
						 * has been set.  So, this response must have been
						 * slow and is being ignored.
						 */
						return;
					}
					
					removeLoading();
					// Walks from the nearest parent up to the root, so the list holds the closest
					// ancestor first.
					ArrayList<EIClass> listAncestors = new ArrayList<EIClass>();
					EIClass parent = result.getSuperClass();
					while(parent != null) {
						listAncestors.add(parent);
						parent = parent.getSuperClass();
					}
					
					HashMap<EIClass, UIObject> mapNoDefClassToUIObject = new HashMap<EIClass, UIObject>();
					// Iterating backwards draws the root first. For C with parent B and
					// grandparent A, the list is [B, A], so A is drawn at 24, B at 30 and C at 36.
					for(int i = listAncestors.size() - 1; i >= 0; i--) {
						currentMargin += MARGIN_INCREMENT;
						addAncestorLink(listAncestors.get(i), mapNoDefClassToUIObject);
					}
					currentMargin += MARGIN_INCREMENT;
					addLabel(result, mapNoDefClassToUIObject);
					setSubClasses(result);
					getClassDefinitions(mapNoDefClassToUIObject);
				}
			});
		}
	}

	private void setSubClasses(final EIClass c) {

		// Without subclasses no loading image is added and no request is made.
		if (c.hasSubClass()) {
			addLoading();
			ClientModelManager.INSTANCE.getSubClasses(c, new ClientModelManager.SubClassCallback() {
				public void onSuccess(final EIClass result) {
					if (result.equals(currentClass) == false || outer.getWidget(outer.getWidgetCount() - 1) != loadingImage) {
						/*
						 * The async call has come back after a new class
						 * has been set.  So, this response must have been
						 * slow and is being ignored.
						 */
						return;
					}
					
					removeLoading();
					// Children sit one level below the label of the current class.
					currentMargin += MARGIN_INCREMENT;
					HashMap<EIClass, UIObject> mapNoDefClassToUIObject = new HashMap<EIClass, UIObject>();
					for (final EIClass child : result.getSubClasses()) {
						addSubClassLink(child, mapNoDefClassToUIObject);
					}
					getClassDefinitions(mapNoDefClassToUIObject);
				}
			});
		}
	}

	private void setClassDefinitionTooltip(final EIClass clazz, UIObject ui, HashMap<EIClass, UIObject> mapNoDefClassToUIObject) {
		
		// Classes lacking a definition are recorded so their widget can get a title once the batch
		// lookup returns.
		if (clazz.getDefinition() == null) {
			mapNoDefClassToUIObject.put(clazz, ui);
		} else {
			ui.setTitle(clazz.getDefinition());
		}
	}
	
	private void getClassDefinitions(final HashMap<EIClass, UIObject> mapNoDefClassToUIObject) {

		// An empty map sends no request.
		if (mapNoDefClassToUIObject.size() > 0) {
			final List<EIClass> listNoDefClasses =  new ArrayList<EIClass>(mapNoDefClassToUIObject.keySet()); 
			ClientModelManager.INSTANCE.getClassDefinitions(listNoDefClasses, new ClientModelManager.ClassDefinitionCallback() {
				@Override
				public void onSuccess(List<EIClass> result) {
					for (EIClass clazz : result) {
						// The lookup relies on each returned class being equal, and hashing
						// equally, to a key put into the map.
						UIObject o = mapNoDefClassToUIObject.get(clazz);
						o.setTitle(clazz.getDefinition());
					}
				}
			});
		}
	}

	private void addLoading() {
		outer.add(loadingImage);
		// The image is indented to the current level so it sits where the pending rows will
		// appear.
		DOM.setStyleAttribute(loadingImage.getElement(), "marginLeft", currentMargin + "px");
	}

	private void removeLoading() {
		// Removes whatever widget is last; callers first check that this is the loading image.
		outer.remove(outer.getWidgetCount() - 1);
	}
}
