/*
 * Integration tests for the Jena-backed ontology model, run against one model loaded from a Spring
 * context before any test starts. Each test reads a few known classes and properties by URI and
 * checks labels, order, inheritance, required versus optional properties and the traversal, often
 * comparing whole lists in order. The last test reruns a term-list writer to check that it
 * overwrites earlier output.
 */
package org.dorrorix.model.jena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.dorrorix.model.EIClass;
import org.dorrorix.model.EIDatatypeProperty;
import org.dorrorix.model.EIObjectProperty;
import org.dorrorix.model.EIOntModel;
import org.dorrorix.model.EIProperty;
import org.dorrorix.model.EIURI;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class JenaEIOntModelTest {

	private static final String DX = "http://dorrorix.org/ont/";
	private static EIOntModel model;

	@BeforeClass
	public static void loadModel() {
		// Runs once for the class, so every test shares this one model instance; the bean must be
		// declared as an EIOntModel under this name.
		model = new ClassPathXmlApplicationContext("jena-model-config.xml").getBean("dorrorixOntModel", EIOntModel.class);
	}

	/**
	 * Maps classes and properties to their entity labels, keeping list order; any other element
	 * type fails the EIProperty cast with a ClassCastException.
	 */
	private static List<String> labels(List<? extends Object> list) {
		List<String> labels = new ArrayList<String>();
		for (Object o : list) {
			labels.add(o instanceof EIClass ? ((EIClass) o).getEntity().getLabel() : ((EIProperty) o).getEntity().getLabel());
		}
		return labels;
	}

	@Test
	public void superClassesRunFromNearestToRoot() {
		assertEquals(List.of("Microscope", "Instrument"), labels(model.getSuperClasses(EIURI.create(DX + "ConfocalMicroscope"))));
		// An unknown URI gives an empty list, not null.
		assertTrue(model.getSuperClasses(EIURI.create(DX + "Unknown")).isEmpty());
	}

	@Test
	public void propertiesAreInheritedAndARestrictionMakesOneRequired() {
		List<EIProperty> properties = model.getProperties(EIURI.create(DX + "ConfocalMicroscope"));
		assertEquals(List.of("manufacturer", "located in", "model number"), labels(properties));
		// Index 1 is "located in" only because of the order checked on the line above.
		EIObjectProperty locatedIn = (EIObjectProperty) properties.get(1);
		assertEquals("Laboratory", locatedIn.getValueRestriction().getEIClass().getEntity().getLabel());
		assertEquals(List.of("Laboratory"), labels(locatedIn.getRangeList()));
		// No value restriction means the property is optional.
		assertNull(properties.get(0).getValueRestriction());
		assertEquals("string", ((EIDatatypeProperty) properties.get(2)).getTypeLabel());
		// located in is not restricted under Reagent, so there it is optional
		for (EIProperty p : model.getProperties(EIURI.create(DX + "CellLine"))) {
			assertNull(p.getValueRestriction());
		}
	}

	@Test
	public void definitionsLabelsAndFlags() {
		assertEquals("An antibody made by one clone of cells.", model.getClassDefinition(EIURI.create(DX + "MonoclonalAntibody")));
		assertNull(model.getClassDefinition(EIURI.create(DX + "CoreFacility")));
		assertEquals("How many people take part.", model.getPropertyDefinition(EIURI.create(DX + "enrollment")));
		// The preferred label comes first, then the synonyms in order.
		assertEquals(List.of("Instrument", "Device", "Equipment"), model.getLabels(EIURI.create("http://purl.obolibrary.org/obo/ERO_0000006")));
		EIClass mouseModel = model.getClass(EIURI.create(DX + "MouseModel"));
		assertTrue(mouseModel.isInferred() && mouseModel.hasSuperClass() && !mouseModel.hasSubClass());
		assertTrue(model.getClass(EIURI.create(DX + "ConfocalMicroscope")).getAnnotations().contains("http://dorrorix.org/ont/app/imagingType"));
		// Unlike getSuperClasses, an unknown URI gives null here.
		assertNull(model.getClass(EIURI.create(DX + "Unknown")));
	}

	@Test
	public void rootsSplitIntoResourceTypesAndOthers() {
		// Both lists are compared in order, so a change in root ordering fails these checks.
		assertEquals(List.of("Instrument", "Reagent", "Organism", "Service", "Protocol", "Human Study", "Software"), labels(model.getTopLevelClasses()));
		assertEquals(List.of("Disease", "Gene", "Organization", "Publication"), labels(model.getNonResourceBaseClasses()));
	}

	@Test
	public void traversalVisitsEveryClassBelowItsAncestorsWithItsProperties() {
		final List<String> visits = new ArrayList<String>();
		List<EIOntModel.Visitor> visitors = new ArrayList<EIOntModel.Visitor>();
		visitors.add(new EIOntModel.Visitor() {
			public void visit(EIClass c, Deque<String> stack) {
				// The stack is joined root-first, so Confocal Microscope shows up as
				// "Instrument/Microscope/Confocal Microscope".
				visits.add(String.join("/", stack) + "/" + c.getEntity().getLabel());
			}

			public void visit(EIProperty p, Deque<String> stack) {
				// The two-space indent marks property visits, which the count below filters out.
				visits.add("  " + p.getEntity().getLabel());
			}
		});
		model.traverseDataModel(visitors);
		// If the path is absent, indexOf returns -1 and the sublist starts at 0, so the next
		// assertion fails.
		int i = visits.indexOf("Instrument/Microscope/Confocal Microscope");
		// The three entries right after a class must be its properties, inherited ones included,
		// in getProperties order.
		assertEquals(List.of("  manufacturer", "  located in", "  model number"), visits.subList(i + 1, i + 4));
		// Counts class visits only, that is, lines without the leading indent.
		assertEquals(30, visits.stream().filter(v -> !v.startsWith(" ")).count());
		// Non-resource roots such as Organization are traversed too.
		assertTrue(visits.contains("Organization/Laboratory"));
	}

	@Test
	public void termListsAreWrittenAgainOverEarlierOnes() throws Exception {
		WriteTermLists tool = new WriteTermLists();
		tool.setUp();
		tool.testWriteTermLists();
		File instrument = new File("target/output/termlists/Instrument.txt");
		// Overwrites the file with a marker so the second run has earlier content to replace.
		Files.writeString(instrument.toPath(), "stale");
		tool.testWriteTermLists();
		// The first line is "Instrument" only if the second run replaces the content; keeping or
		// appending to "stale" would fail this.
		assertEquals("Instrument", Files.readAllLines(instrument.toPath()).get(0));
	}
}
