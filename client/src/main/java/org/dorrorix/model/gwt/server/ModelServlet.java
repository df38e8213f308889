/*
 * Serves the clients' model calls by delegating to the ontology model bean fetched from the Spring
 * web context at init. Most calls pass straight through to that model. getClasses, getSuperClasses
 * and getPropertyDefinitions assemble their answers from several model calls. getMatchingTerms
 * searches an in-memory set of class entities built once at init, so init must complete before any
 * call is served.
 */
package org.dorrorix.model.gwt.server;

import com.google.gwt.user.server.rpc.RemoteServiceServlet;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.gwt.rpc.ModelServiceRemote;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Answers the clients' model calls from the dorrorixOntModel bean.
 */
public class ModelServlet extends RemoteServiceServlet implements ModelServiceRemote {

	private EIOntModel dorrorixOntModel;
	/**
	 * Filled once by init and only read afterwards, by getMatchingTerms. It is ordered by
	 * EIEntity's own ordering, and entities that compare equal are kept once.
	 */
	private final TreeSet<EIEntity> allClasses = new TreeSet<EIEntity>();

	public void init() {
		dorrorixOntModel = WebApplicationContextUtils.getWebApplicationContext(getServletContext())
				.getBean("dorrorixOntModel", EIOntModel.class);
		// The visitor collects every class entity reached by traversing the model; properties are
		// visited but ignored.
		List<EIOntModel.Visitor> visitors = new ArrayList<EIOntModel.Visitor>();
		visitors.add(new EIOntModel.Visitor() {
			public void visit(EIClass c, Deque<String> stack) {
				allClasses.add(c.getEntity());
			}

			public void visit(EIProperty p, Deque<String> stack) {
			}
		});
		dorrorixOntModel.traverseDataModel(visitors);
	}

	public EIClass getEIClass(EIURI uri) {
		return dorrorixOntModel.getClass(uri);
	}

	public List<EIClass> getClasses(List<EIURI> uris) {
		List<EIClass> classes = new ArrayList<EIClass>(uris.size());
		for (EIURI uri : uris) {
			// Each class gets its definition set from a separate model lookup before it is added,
			// so the answer stays in the order of the URIs.
			EIClass c = dorrorixOntModel.getClass(uri);
			c.setDefinition(dorrorixOntModel.getClassDefinition(uri));
			classes.add(c);
		}
		return classes;
	}

	public EIClass getSuperClasses(EIURI uri) {
		EIClass c = dorrorixOntModel.getClass(uri);
		EIClass child = c;
		// Each superclass becomes the superclass of the one before it, so the list's order becomes
		// the chain. For example, a list [B, A] gives c → B → A. An empty list returns c as the
		// model gave it.
		for (EIClass superClass : dorrorixOntModel.getSuperClasses(uri)) {
			child.setSuperClass(superClass);
			child = superClass;
		}
		return c;
	}

	public List<EIClass> getSubClasses(EIURI uri) {
		return dorrorixOntModel.getSubClasses(uri);
	}

	public List<EIClass> getTopLevelClasses() {
		return dorrorixOntModel.getTopLevelClasses();
	}

	public List<String> getLabels(EIURI uri) {
		return dorrorixOntModel.getLabels(uri);
	}

	public List<EIProperty> getProperties(EIURI uri) {
		return dorrorixOntModel.getProperties(uri);
	}

	public List<String> getPropertyDefinitions(List<EIURI> uris) {
		List<String> definitions = new ArrayList<String>(uris.size());
		for (EIURI uri : uris) {
			definitions.add(dorrorixOntModel.getPropertyDefinition(uri));
		}
		return definitions;
	}

	public String getVersion() {
		return dorrorixOntModel.getVersion();
	}

	public List<EIEntity> getMatchingTerms(String text, int max) {
		// Trimming and lowercasing make the match ignore surrounding spaces and case; for example
		// "  Cell " finds labels such as "Stem cell". Blank text matches nothing, because of the
		// length check below.
		String lower = text.trim().toLowerCase(Locale.ROOT);
		List<EIEntity> terms = new ArrayList<EIEntity>();
		for (EIEntity e : allClasses) {
			// The size check stops adding once max terms are collected; a max of zero or less
			// gives an empty list.
			if (terms.size() < max && lower.length() > 0 && e.getLabel().toLowerCase(Locale.ROOT).contains(lower)) {
				terms.add(e);
			}
		}
		return terms;
	}
}
