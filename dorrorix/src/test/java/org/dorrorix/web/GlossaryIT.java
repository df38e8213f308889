/*
 * Drives the glossary page in the browser. It covers the root classes and ontology version, the
 * class navigator with its ancestors and subclasses, the term panel with property details, the
 * dropping of late replies for a class no longer shown, and term comments written to
 * target/term-comments.txt. Each test starts from a fresh load of glossary.html and waits for the
 * Instrument root before acting.
 */
package org.dorrorix.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.Alert;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

public class GlossaryIT extends BrowserTestSupport {

	private static final String CONFOCAL = "http://dorrorix.org/ont/ConfocalMicroscope";
	private static final String ANTIBODY = "http://dorrorix.org/ont/Antibody";

	@Before
	public void openGlossary() {
		// The refresh reloads the page so that no client state from the previous test carries
		// over.
		driver.get(baseURL + "glossary.html");
		driver.navigate().refresh();
		waitFor(text("div", "Instrument"));
	}

	/**
	 * Waits up to twenty seconds for a JavaScript alert and returns it.
	 */
	private static Alert alert() {
		return new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.alertIsPresent());
	}

	@Test
	public void opensWithTitleVersionAndRootClasses() {
		waitForText(By.className("ontologyVersion"), "Ontology version 1.2 2026-12-01");
		for (String root : List.of("Instrument", "Reagent", "Organism", "Service", "Protocol", "Human Study", "Software")) {
			// Exactly one link per root also checks that no root is listed twice.
			assertEquals(1, driver.findElements(By.xpath("//div[@class='link' and normalize-space(.)='" + root + "']")).size());
		}
	}

	@Test
	public void navigatorShowsAncestorsClassAndSubclassesAndAllGoesBack() {
		driver.findElement(text("div", "Instrument")).click();
		waitFor(text("div", "Microscope")).click();
		// Opening Microscope shows its ancestor Instrument marked with <, its subclass Confocal
		// Microscope, and an All link back to the roots.
		waitFor(text("div", "< Instrument"));
		waitFor(text("div", "Confocal Microscope"));
		assertEquals(1, driver.findElements(text("div", "< All")).size());
		// A subclass's definition appears as the title tooltip of its entry.
		new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.attributeToBe(
				text("div", "Electron Microscope"), "title", "A microscope that images with a beam of electrons."));
		driver.findElement(text("div", "< All")).click();
		waitFor(text("div", "Reagent"));
		// After All, no ancestor link remains.
		assertTrue(driver.findElements(text("div", "< Instrument")).isEmpty());
	}

	@Test
	public void termPanelShowsTheClassAndTogglesPropertyDetails() {
		// A type fragment holding the class URI opens the term panel for that class directly.
		driver.get(baseURL + "glossary.html#type=" + CONFOCAL);
		waitForText(By.className("definition"), "A microscope that images one focal plane through a pinhole.");
		waitForText(By.className("inferredTypePanel"), "Instrument");
		waitForText(By.className("altLabels"), "Laser scanning microscope");
		waitForText(By.className("definitionTable"), "imagingType");
		waitFor(text("a", "Laboratory*"));
		// The second cell of a property's row shows its range, here string.
		assertEquals("string", driver.findElement(By.xpath("//tr[td/a='model number']/td[2]")).getText());

		// The first click on a property name adds its description rows, and a second click removes
		// all of them.
		driver.findElement(text("a", "located in")).click();
		waitFor(By.xpath("//tr[@class='propertyDescriptionRow'][td='Definition']/td[.='The laboratory that holds the resource.']"));
		waitFor(By.xpath("//tr[@class='propertyDescriptionRow'][td='Annotations']/td[normalize-space(.)='searchFilter']"));
		waitFor(By.xpath("//tr[@class='propertyDescriptionRow'][td='URI']/td[.='http://www.obofoundry.org/ro/ro.owl#located_in']"));
		driver.findElement(text("a", "located in")).click();
		assertTrue(driver.findElements(By.className("propertyDescriptionRow")).isEmpty());

		// Following the linked range class moves the panel to that class and its place in the
		// navigator.
		driver.findElement(text("a", "Laboratory*")).click();
		waitForText(By.className("title"), "Laboratory");
		waitFor(text("div", "< Organization"));
		driver.findElement(text("a", "Organization")).click();
		waitFor(text("div", "Core Facility"));
	}

	@Test
	public void lateRepliesForTheClassShownBeforeAreDropped() throws Exception {
		// The replies about Antibody, except the class itself, are held back as on a slow network.
		JavascriptExecutor js = (JavascriptExecutor) driver;
		// The script wraps XMLHttpRequest.send in the page and in every frame, so calls from
		// either are covered. Any body that names Antibody, except getEIClass calls, is sent one
		// second late.
		js.executeScript("var uri = arguments[0], wins = [window];"
				+ "for (var i = 0; i < frames.length; i++) wins.push(frames[i]);"
				+ "wins.forEach(function(w) { var send = w.XMLHttpRequest.prototype.send;"
				+ "  w.XMLHttpRequest.prototype.send = function(body) { var xhr = this;"
				+ "    if (String(body).indexOf(uri) >= 0 && String(body).indexOf('getEIClass') < 0) {"
				+ "      setTimeout(function() { send.call(xhr, body); }, 1000);"
				+ "    } else { send.call(xhr, body); } }; });", ANTIBODY);
		js.executeScript("location.hash = arguments[0]", "type=" + ANTIBODY);
		waitForText(By.className("title"), "Antibody");
		// Switching to the confocal class before the held calls go out means their replies arrive
		// for a class that is no longer shown.
		js.executeScript("location.hash = arguments[0]", "type=" + CONFOCAL);
		waitForText(By.className("title"), "Confocal Microscope");
		// Three seconds covers the one-second hold plus the reply; afterwards the panel must still
		// show the confocal class's definition and label.
		Thread.sleep(3000);
		assertEquals("A microscope that images one focal plane through a pinhole.", driver.findElement(By.className("definition")).getText());
		assertEquals("Laser scanning microscope", driver.findElement(By.className("altLabels")).getText());
	}

	@Test
	public void commentIsStoredAndAnEmptyOneRefused() throws Exception {
		// This is the file the deployed servlet writes to; deleting it first lets the refused
		// empty comment be checked by the file's absence.
		Path file = Paths.get("target/term-comments.txt");
		Files.deleteIfExists(file);
		driver.get(baseURL + "glossary.html#type=" + CONFOCAL);
		waitFor(text("a", "Submit a Term Comment >>")).click();
		WebElement submit = waitFor(text("button", "Submit"));
		// Submitting with an empty text area must raise an alert and write nothing.
		submit.click();
		Alert alert = alert();
		assertEquals("Please enter a comment.", alert.getText());
		alert.accept();
		assertTrue(Files.notExists(file));

		driver.findElement(By.tagName("textarea")).sendKeys("Please add the objective lenses.");
		submit.click();
		alert = alert();
		assertEquals("Your term comment was successfully submitted.", alert.getText());
		alert.accept();
		String stored = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		// The stored header joins the label, prefixed by [Term Comment], and the class URI with a
		// tab.
		assertTrue(stored.contains("[Term Comment]  Confocal Microscope\t" + CONFOCAL));
		assertTrue(stored.contains("Please add the objective lenses."));
	}
}
