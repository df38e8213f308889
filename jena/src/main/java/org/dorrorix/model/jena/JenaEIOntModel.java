/*
 * Answers the EIOntModel queries from one in-memory Jena model, filled in the constructor from a
 * Turtle file on the classpath. Superclass chains follow the named rdfs:subClassOf object found by
 * superClass, and most lookups walk such a chain. Each class returned passes through toEIClass,
 * which adds flags, a label and annotations, and lists of classes are sorted by entity.
 * traverseDataModel walks the configured resource roots, then the other parentless classes, depth
 * first through their subclasses, handing each class and its properties to every visitor along
 * with a stack holding its ancestors' labels.
 */
package org.dorrorix.model.jena;

import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.jena.rdf.model.Model;
import org.apache.jena.rdf.model.ModelFactory;
import org.apache.jena.rdf.model.RDFNode;
import org.apache.jena.rdf.model.Resource;
import org.apache.jena.rdf.model.Statement;
import org.apache.jena.riot.Lang;
import org.apache.jena.riot.RDFDataMgr;
import org.apache.jena.vocabulary.OWL;
import org.apache.jena.vocabulary.RDF;
import org.apache.jena.vocabulary.RDFS;
import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIDatatypeProperty;
import org.dorrorix.model.EIEntity;
import org.dorrorix.model.EIObjectProperty;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;
import org.dorrorix.model.EIValueRestriction;

/**
 * The data model read with Jena from an OWL ontology in Turtle on the classpath. Each named class
 * has at most one named superclass; a property belongs to the classes its rdfs:domain names and to
 * those that restrict it, and a restriction (owl:someValuesFrom or owl:allValuesFrom in an
 * rdfs:subClassOf) makes it required.
 */
public class JenaEIOntModel implements EIOntModel {

	private static final String OBO = "http://purl.obolibrary.org/obo/";
	/**
	 * OBO annotation properties read as each resource's definition and its synonyms.
	 */
	private static final String DEFINITION = OBO + "IAO_0000115";
	private static final String SYNONYM = OBO + "IAO_0000118";

	private final Model model = ModelFactory.createDefaultModel();
	/**
	 * Top-level resource classes in the given order; getTopLevelClasses keeps this order, and
	 * getNonResourceBaseClasses leaves these classes out.
	 */
	private final List<String> resourceRootURIs;

	public JenaEIOntModel(String ontologyResource, List<String> resourceRootURIs) {
		this.resourceRootURIs = resourceRootURIs;
		// A class loader resolves the name from the classpath root, so it takes no leading slash.
		InputStream in = getClass().getClassLoader().getResourceAsStream(ontologyResource);
		if (in == null) {
			throw new IllegalArgumentException("No ontology on the classpath at " + ontologyResource);
		}
		RDFDataMgr.read(model, in, Lang.TURTLE);
	}

	public void traverseDataModel(List<Visitor> visitors) {
		// Resource roots come first in configured order, followed by the other root classes sorted
		// by entity.
		List<EIClass> roots = new ArrayList<EIClass>(getTopLevelClasses());
		roots.addAll(getNonResourceBaseClasses());
		for (EIClass root : roots) {
			traverse(root, new ArrayDeque<String>(), visitors);
		}
	}

	/**
	 * Each visitor sees the class and then all its properties before the next visitor starts. The
	 * stack holds the labels of the classes above c and is restored after the subclasses, so
	 * siblings see the same ancestors.
	 */
	private void traverse(EIClass c, Deque<String> stack, List<Visitor> visitors) {
		List<EIProperty> properties = getProperties(c.getEntity().getURI());
		for (Visitor v : visitors) {
			v.visit(c, stack);
			for (EIProperty p : properties) {
				v.visit(p, stack);
			}
		}
		stack.addLast(c.getEntity().getLabel());
		for (EIClass sub : getSubClasses(c.getEntity().getURI())) {
			traverse(sub, stack, visitors);
		}
		stack.removeLast();
	}

	public String getVersion() {
		// Reads owl:versionInfo from the first subject typed owl:Ontology.
		Resource ontology = model.listSubjectsWithProperty(RDF.type, OWL.Ontology).next();
		return ontology.getProperty(OWL.versionInfo).getString();
	}

	public EIClass getClass(EIURI uri) {
		Resource r = model.getResource(uri.toString());
		// getResource returns a resource for any URI, so the owl:Class type test alone decides
		// whether null comes back.
		return r.hasProperty(RDF.type, OWL.Class) ? toEIClass(r) : null;
	}

	public List<EIClass> getSuperClasses(EIURI uri) {
		List<EIClass> list = new ArrayList<EIClass>();
		// Starts at the superclass, so the list leaves out the class itself and runs from nearest
		// ancestor up to the root; for a root it is empty.
		for (Resource s = superClass(model.getResource(uri.toString())); s != null; s = superClass(s)) {
			list.add(toEIClass(s));
		}
		return list;
	}

	public List<EIClass> getSubClasses(EIURI uri) {
		List<Resource> subs = new ArrayList<Resource>();
		// Only named subjects count; blank-node subclasses are skipped.
		for (Resource s : model.listSubjectsWithProperty(RDFS.subClassOf, model.getResource(uri.toString())).toList()) {
			if (s.isURIResource()) {
				subs.add(s);
			}
		}
		return toEIClasses(subs);
	}

	public List<EIClass> getTopLevelClasses() {
		List<EIClass> list = new ArrayList<EIClass>();
		for (String uri : resourceRootURIs) {
			// A configured root that is absent from the ontology still gives a class, labelled
			// with its local name.
			list.add(toEIClass(model.getResource(uri)));
		}
		return list;
	}

	public List<EIClass> getNonResourceBaseClasses() {
		List<Resource> roots = new ArrayList<Resource>();
		for (Resource r : model.listSubjectsWithProperty(RDF.type, OWL.Class).toList()) {
			// Named classes with no named superclass that are not configured resource roots.
			if (r.isURIResource() && superClass(r) == null && !resourceRootURIs.contains(r.getURI())) {
				roots.add(r);
			}
		}
		return toEIClasses(roots);
	}

	public String getClassDefinition(EIURI uri) {
		return literal(model.getResource(uri.toString()), DEFINITION);
	}

	/**
	 * Reads the same definition property as getClassDefinition; only the URI the caller passes
	 * differs.
	 */
	public String getPropertyDefinition(EIURI uri) {
		return literal(model.getResource(uri.toString()), DEFINITION);
	}

	public List<EIProperty> getProperties(EIURI uri) {
		List<Resource> chain = new ArrayList<Resource>();
		// The chain starts at the class itself, so its own restrictions and domain properties are
		// met first.
		for (Resource c = model.getResource(uri.toString()); c != null; c = superClass(c)) {
			chain.add(c);
		}
		// The nearest restriction of a property wins; then the properties in the order they are met.
		Map<Resource, Resource> restrictions = new LinkedHashMap<Resource, Resource>();
		Set<Resource> properties = new LinkedHashSet<Resource>();
		for (Resource c : chain) {
			// Every rdfs:subClassOf object is tried as a restriction; a named superclass has no
			// owl:onProperty and drops out at the null check.
			for (Statement s : c.listProperties(RDFS.subClassOf).toList()) {
				Resource restriction = s.getResource();
				Resource onProperty = restriction.getPropertyResourceValue(OWL.onProperty);
				Resource valueClass = restriction.getPropertyResourceValue(OWL.someValuesFrom);
				if (valueClass == null) {
					valueClass = restriction.getPropertyResourceValue(OWL.allValuesFrom);
				}
				// containsKey keeps the first, nearest restriction: if a class restricts a
				// property to A and its superclass restricts it to B, A is kept.
				if (onProperty != null && valueClass != null && !restrictions.containsKey(onProperty)) {
					restrictions.put(onProperty, valueClass);
				}
			}
			for (Resource p : model.listSubjectsWithProperty(RDFS.domain, c).toList()) {
				properties.add(p);
			}
		}
		// Domain properties keep their first-seen order along the chain, then restricted
		// properties not yet present are appended; the LinkedHashSet drops duplicates.
		properties.addAll(restrictions.keySet());
		List<EIProperty> list = new ArrayList<EIProperty>();
		for (Resource p : properties) {
			EIProperty property = toEIProperty(p);
			// A property met only through a domain gets no value restriction.
			if (restrictions.containsKey(p)) {
				property.setValueRestriction(new EIValueRestriction(toEIClass(restrictions.get(p))));
			}
			list.add(property);
		}
		return list;
	}

	public List<String> getLabels(EIURI uri) {
		Resource r = model.getResource(uri.toString());
		// The TreeSet sorts synonyms and removes duplicates; the label always comes first, even
		// when a synonym equals it.
		Set<String> synonyms = new TreeSet<String>();
		for (Statement s : r.listProperties(model.getProperty(SYNONYM)).toList()) {
			synonyms.add(s.getString());
		}
		List<String> labels = new ArrayList<String>();
		labels.add(label(r));
		labels.addAll(synonyms);
		return labels;
	}

	private EIProperty toEIProperty(Resource p) {
		EIEntity entity = EIEntity.create(EIURI.create(p.getURI()), label(p));
		EIProperty property;
		// A datatype property keeps the local name of one rdfs:range, such as string for
		// xsd:string, or null when it has no range.
		if (p.hasProperty(RDF.type, OWL.DatatypeProperty)) {
			Resource range = p.getPropertyResourceValue(RDFS.range);
			property = new EIDatatypeProperty(entity, range == null ? null : range.getLocalName());
		} else {
			List<Resource> ranges = new ArrayList<Resource>();
			for (Statement s : p.listProperties(RDFS.range).toList()) {
				ranges.add(s.getResource());
			}
			property = new EIObjectProperty(entity, toEIClasses(ranges));
		}
		property.setAnnotations(annotations(p));
		return property;
	}

	private EIClass toEIClass(Resource r) {
		// The flags, in order, are: has owl:equivalentClass, has a named superclass, is the object
		// of some rdfs:subClassOf, and the result of hasProperty.
		EIClass c = new EIClass(EIEntity.create(EIURI.create(r.getURI()), label(r)),
				r.hasProperty(OWL.equivalentClass), superClass(r) != null,
				model.contains(null, RDFS.subClassOf, r),
				hasProperty(r));
		c.setAnnotations(annotations(r));
		return c;
	}

	private List<EIClass> toEIClasses(List<Resource> resources) {
		List<EIClass> list = new ArrayList<EIClass>();
		for (Resource r : resources) {
			list.add(toEIClass(r));
		}
		// Sorts by EIEntity's natural order, so callers get the same order whatever order the
		// model yields resources in.
		list.sort(Comparator.comparing(EIClass::getEntity));
		return list;
	}

	/**
	 * Whether the class or one of its superclasses is a domain of a property or restricts one.
	 */
	private boolean hasProperty(Resource r) {
		for (Resource c = r; c != null; c = superClass(c)) {
			if (model.contains(null, RDFS.domain, c)) {
				return true;
			}
			for (Statement s : c.listProperties(RDFS.subClassOf).toList()) {
				// Named superclasses carry no owl:onProperty, so only restriction nodes pass this
				// test.
				if (s.getResource().hasProperty(OWL.onProperty)) {
					return true;
				}
			}
		}
		return false;
	}

	private Resource superClass(Resource r) {
		// Blank-node objects such as restrictions are skipped; the first named object wins, in the
		// order Jena lists the statements.
		for (Statement s : r.listProperties(RDFS.subClassOf).toList()) {
			if (s.getObject().isURIResource()) {
				return s.getResource();
			}
		}
		return null;
	}

	/**
	 * The URI values of the resource's annotation properties.
	 */
	private Set<String> annotations(Resource r) {
		Set<String> set = new TreeSet<String>();
		for (Statement s : r.listProperties().toList()) {
			RDFNode o = s.getObject();
			// Only URI values whose predicate is declared owl:AnnotationProperty in this model are
			// kept; literal annotations are left out.
			if (o.isURIResource() && s.getPredicate().hasProperty(RDF.type, OWL.AnnotationProperty)) {
				set.add(o.asResource().getURI());
			}
		}
		return set;
	}

	private String label(Resource r) {
		String label = literal(r, RDFS.label.getURI());
		// Falls back to the local name, the part after the namespace, when there is no rdfs:label.
		return label != null ? label : r.getLocalName();
	}

	private String literal(Resource r, String propertyURI) {
		Statement s = r.getProperty(model.getProperty(propertyURI));
		// When the property has several values, getProperty returns one of them.
		return s == null ? null : s.getString();
	}
}
