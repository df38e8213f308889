package org.dorrorix.model;

import java.util.Deque;
import java.util.List;

/**
 * The ontology, as the applications read it.
 */
public interface EIOntModel {

	/**
	 * Told of each class and property that traverseDataModel reaches; the stack holds the labels of
	 * the classes above, nearest last.
	 */
	interface Visitor {
		void visit(EIClass c, Deque<String> stack);

		void visit(EIProperty p, Deque<String> stack);
	}

	/**
	 * Visits every class from the root classes down, each followed by its properties.
	 */
	void traverseDataModel(List<Visitor> visitors);

	/**
	 * The ontology's version text, such as "1.2 2026-12-01".
	 */
	String getVersion();

	/**
	 * Null for a URI that names no class.
	 */
	EIClass getClass(EIURI uri);

	/**
	 * Nearest superclass first, root last; empty for a root or an unknown URI.
	 */
	List<EIClass> getSuperClasses(EIURI uri);

	List<EIClass> getSubClasses(EIURI uri);

	/**
	 * The root classes that are resource types.
	 */
	List<EIClass> getTopLevelClasses();

	/**
	 * The root classes that are not resource types.
	 */
	List<EIClass> getNonResourceBaseClasses();

	String getClassDefinition(EIURI uri);

	/**
	 * A class's properties, those of its superclasses included.
	 */
	List<EIProperty> getProperties(EIURI uri);

	String getPropertyDefinition(EIURI uri);

	/**
	 * The label first, then the synonyms.
	 */
	List<String> getLabels(EIURI uri);
}
