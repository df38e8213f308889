/*
 * Declares the asynchronous counterpart of ModelServiceRemote that GWT.create turns into a proxy
 * in ClientModelManager. Each method has the synchronous method's parameters plus a callback, and
 * its return value arrives through that callback's onSuccess or onFailure.
 */
package org.dorrorix.model.gwt.rpc;

import com.google.gwt.user.client.rpc.AsyncCallback;

import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;

/**
 * GWT async counterpart of ModelServiceRemote.
 */
public interface ModelServiceRemoteAsync {

	/**
	 * Returns at once; the class reaches the callback later.
	 */
	void getEIClass(EIURI uri, AsyncCallback<EIClass> callback);

	void getClasses(List<EIURI> uris, AsyncCallback<List<EIClass>> callback);

	void getSuperClasses(EIURI uri, AsyncCallback<EIClass> callback);

	void getSubClasses(EIURI uri, AsyncCallback<List<EIClass>> callback);

	void getTopLevelClasses(AsyncCallback<List<EIClass>> callback);

	void getLabels(EIURI uri, AsyncCallback<List<String>> callback);

	void getProperties(EIURI uri, AsyncCallback<List<EIProperty>> callback);

	/**
	 * The callback receives one definition per URI, which ClientModelManager pairs with its
	 * properties by index.
	 */
	void getPropertyDefinitions(List<EIURI> uris, AsyncCallback<List<String>> callback);

	void getVersion(AsyncCallback<String> callback);

	void getMatchingTerms(String text, int max, AsyncCallback<List<EIEntity>> callback);
}
