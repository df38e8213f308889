package org.dorrorix.model.gwt.rpc;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;

/**
 * The ontology model as the GWT clients read it. Implemented by the ModelServlet.
 */
@RemoteServiceRelativePath("model")
public interface ModelServiceRemote extends RemoteService {

	EIClass getEIClass(EIURI uri);

	/**
	 * The classes with their definitions and annotations.
	 */
	List<EIClass> getClasses(List<EIURI> uris);

	/**
	 * The class with its superclass chain filled in up to the root.
	 */
	EIClass getSuperClasses(EIURI uri);

	List<EIClass> getSubClasses(EIURI uri);

	List<EIClass> getTopLevelClasses();

	List<String> getLabels(EIURI uri);

	List<EIProperty> getProperties(EIURI uri);

	List<String> getPropertyDefinitions(List<EIURI> uris);

	String getVersion();

	/**
	 * At most max classes whose label contains the text, ignoring case, in label order.
	 */
	List<EIEntity> getMatchingTerms(String text, int max);
}
