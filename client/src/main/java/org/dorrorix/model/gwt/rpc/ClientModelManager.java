/*
 * Gives the GWT client asynchronous access to the ontology model through one shared instance that
 * wraps the RPC proxy. Each method sends one request and returns at once. When the answer arrives,
 * the method either passes it straight to the caller's callback or first copies part of it into
 * the classes or properties the caller handed in. It then gives those same objects back, so the
 * caller keeps its own instances. On failure the private Callback only logs, so the caller's
 * callback never runs and the caller's objects stay unchanged.
 */
package org.dorrorix.model.gwt.rpc;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.ArrayList;
import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;

/**
 * The clients' access to the ontology model. What a call loads is filled into the classes and
 * properties it was given, and those are handed to the callback.
 */
public class ClientModelManager {

	/**
	 * Callers reach the manager only through this field, because the constructor is private.
	 */
	public static final ClientModelManager INSTANCE = new ClientModelManager();

	/**
	 * GWT.create builds the RPC proxy that sends calls to the "model" path named on
	 * ModelServiceRemote.
	 */
	private final ModelServiceRemoteAsync modelService = GWT.create(ModelServiceRemote.class);

	public interface SuperClassesCallback {
		void onSuccess(EIClass result);
	}

	public interface SubClassCallback {
		void onSuccess(EIClass result);
	}

	public interface ClassCallback {
		void onSuccess(EIClass result);
	}

	public interface ClassesCallback {
		void onSuccess(List<EIClass> result);
	}

	public interface ClassDefinitionCallback {
		void onSuccess(List<EIClass> result);
	}

	public interface ClassAnnotationsCallback {
		void onSuccess(List<EIClass> result);
	}

	public interface LabelsCallback {
		void onSuccess(EIURI uri, List<String> result);
	}

	public interface PropertyCallback {
		void onSuccess(EIClass result);
	}

	public interface PropertyDefinitionCallback {
		void onSuccess(List<EIProperty> result);
	}

	public interface VersionCallback {
		void onSuccess(String version);
	}

	public interface TermsCallback {
		void onSuccess(List<EIEntity> result);
	}

	/**
	 * A failed call is logged; its callback is not called.
	 */
	private abstract static class Callback<T> implements AsyncCallback<T> {
		public void onFailure(Throwable caught) {
			GWT.log("Model service call failed", caught);
		}
	}

	private ClientModelManager() {
	}

	/**
	 * Copies only the superclass chain from the server's fresh object onto c and hands back c
	 * itself. The caller's other data on c is kept, and c must already have an entity with a URI.
	 */
	public void getSuperClasses(final EIClass c, final SuperClassesCallback callback) {
		modelService.getSuperClasses(c.getEntity().getURI(), new Callback<EIClass>() {
			public void onSuccess(EIClass result) {
				c.setSuperClass(result.getSuperClass());
				callback.onSuccess(c);
			}
		});
	}

	/**
	 * Unlike the overload above, this hands the server's own new object to the callback.
	 */
	public void getSuperClasses(EIURI uri, final SuperClassesCallback callback) {
		modelService.getSuperClasses(uri, new Callback<EIClass>() {
			public void onSuccess(EIClass result) {
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * Replaces whatever subclasses c held with the fetched list, then returns c.
	 */
	public void getSubClasses(final EIClass c, final SubClassCallback callback) {
		modelService.getSubClasses(c.getEntity().getURI(), new Callback<List<EIClass>>() {
			public void onSuccess(List<EIClass> result) {
				c.setSubClasses(result);
				callback.onSuccess(c);
			}
		});
	}

	public void getClass(EIURI uri, final ClassCallback callback) {
		modelService.getEIClass(uri, new Callback<EIClass>() {
			public void onSuccess(EIClass result) {
				callback.onSuccess(result);
			}
		});
	}

	public void getTopLevelClasses(final ClassesCallback callback) {
		modelService.getTopLevelClasses(new Callback<List<EIClass>>() {
			public void onSuccess(List<EIClass> result) {
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * Relies on the server answering with one class per URI in the same order, because the i-th
	 * result's definition goes to classes.get(i). An answer shorter than the input throws
	 * IndexOutOfBoundsException inside the callback.
	 */
	public void getClassDefinitions(final List<EIClass> classes, final ClassDefinitionCallback callback) {
		modelService.getClasses(classURIs(classes), new Callback<List<EIClass>>() {
			public void onSuccess(List<EIClass> result) {
				for (int i = 0; i < classes.size(); i++) {
					classes.get(i).setDefinition(result.get(i).getDefinition());
				}
				callback.onSuccess(classes);
			}
		});
	}

	/**
	 * Sends the same getClasses request as getClassDefinitions, but copies only the annotations. A
	 * caller wanting both fields makes two round trips.
	 */
	public void getClassAnnotations(final List<EIClass> classes, final ClassAnnotationsCallback callback) {
		modelService.getClasses(classURIs(classes), new Callback<List<EIClass>>() {
			public void onSuccess(List<EIClass> result) {
				for (int i = 0; i < classes.size(); i++) {
					classes.get(i).setAnnotations(result.get(i).getAnnotations());
				}
				callback.onSuccess(classes);
			}
		});
	}

	/**
	 * Passes the requested URI back with the labels, so one callback serving several requests can
	 * tell the answers apart.
	 */
	public void getLabels(final EIURI uri, final LabelsCallback callback) {
		modelService.getLabels(uri, new Callback<List<String>>() {
			public void onSuccess(List<String> result) {
				callback.onSuccess(uri, result);
			}
		});
	}

	public void getProperties(final EIClass c, final PropertyCallback callback) {
		modelService.getProperties(c.getEntity().getURI(), new Callback<List<EIProperty>>() {
			public void onSuccess(List<EIProperty> result) {
				c.setProperties(result);
				callback.onSuccess(c);
			}
		});
	}

	/**
	 * Definitions come back as plain strings matched to the properties by index. For example,
	 * properties [p0, p1] get result.get(0) and result.get(1) as their definitions.
	 */
	public void getPropertyDefinitions(final List<EIProperty> properties, final PropertyDefinitionCallback callback) {
		List<EIURI> uris = new ArrayList<EIURI>(properties.size());
		for (EIProperty p : properties) {
			uris.add(p.getEntity().getURI());
		}
		modelService.getPropertyDefinitions(uris, new Callback<List<String>>() {
			public void onSuccess(List<String> result) {
				for (int i = 0; i < properties.size(); i++) {
					properties.get(i).setDefinition(result.get(i));
				}
				callback.onSuccess(properties);
			}
		});
	}

	public void getVersion(final VersionCallback callback) {
		modelService.getVersion(new Callback<String>() {
			public void onSuccess(String result) {
				callback.onSuccess(result);
			}
		});
	}

	public void getMatchingTerms(String text, int max, final TermsCallback callback) {
		modelService.getMatchingTerms(text, max, new Callback<List<EIEntity>>() {
			public void onSuccess(List<EIEntity> result) {
				callback.onSuccess(result);
			}
		});
	}

	/**
	 * Keeps the URIs in the same order as the classes; the index loops in the two methods above
	 * depend on that.
	 */
	private static List<EIURI> classURIs(List<EIClass> classes) {
		List<EIURI> uris = new ArrayList<EIURI>(classes.size());
		for (EIClass c : classes) {
			uris.add(c.getEntity().getURI());
		}
		return uris;
	}
}
