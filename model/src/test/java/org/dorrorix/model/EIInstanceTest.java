/*
 * Unit test for an instance of a class. It checks that property values are keyed by entity URI, so
 * a second value under the same URI replaces the first. It also checks the instance's text form
 * and URI.
 */
package org.dorrorix.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EIInstanceTest {

	private static EIEntity entity(String uri, String label) {
		return EIEntity.create(EIURI.create(uri), label);
	}

	@Test
	public void holdsOneValuePerPropertyAndNamesItsClass() {
		// The flags say the class is not inferred, has a superclass, has no subclasses and has
		// properties.
		EIClass microscope = new EIClass(entity("http://x/Microscope", "Microscope"), false, true, false, true);
		EIInstance instance = new EIInstance(microscope, entity("http://x/i/1", "Zeiss LSM 710"));
		EIEntity locatedIn = entity("http://x/located_in", "located in");
		instance.addObjectPropertyToInstance(locatedIn, EIURI.create("http://x/lab/1"));
		// Same URI, different label: the entity key is equal, so this value replaces lab/1 instead
		// of adding an entry.
		instance.addObjectPropertyToInstance(entity("http://x/located_in", "other label"), EIURI.create("http://x/lab/2"));
		instance.addDatattypePropertyToInstance(entity("http://x/model", "model"), "LSM 710");

		assertEquals(1, instance.getObjectProperties().size());
		assertEquals(EIURI.create("http://x/lab/2"), instance.getObjectProperties().get(locatedIn));
		// The empty label still finds the value because entity lookup matches by URI only.
		assertEquals("LSM 710", instance.getDatatypeProperties().get(entity("http://x/model", "")));
		// The text form is the class label, " : ", then the instance label.
		assertEquals("Microscope : Zeiss LSM 710", instance.toString());
		assertEquals(EIURI.create("http://x/i/1"), instance.getInstanceURI());
	}
}
