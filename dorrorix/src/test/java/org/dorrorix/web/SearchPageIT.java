/*
 * Drives the search page in the browser. It covers login and logout, the start bar with its type
 * and institution lists and term suggestions, the results tabs with their columns and paging, the
 * type chooser and property boxes, the institution list, and the left category list with counts.
 * Each test reloads index.html and waits for the login box, and most then log in before searching.
 * Results are read from the resultsTable rows after the header row, and waits on the navBar text,
 * such as "of 6", tell when a search has finished.
 */
package org.dorrorix.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.support.ui.Select;

public class SearchPageIT extends BrowserTestSupport {

	/**
	 * The status line carries messages such as login prompts and the no-results notice.
	 */
	private static final By STATUS = By.className("statusMessage");
	private static final By NAV = By.className("navBar");

	@Before
	public void openSearchPage() {
		driver.get(baseURL + "index.html");
		// The reload means each test starts logged out, as the first test expects.
		driver.navigate().refresh();
		waitFor(By.className("loginUser"));
	}

	/**
	 * Types into both fields without clearing them, so any earlier text stays in front of the new
	 * text.
	 */
	private static void logIn(String user, String password) {
		driver.findElement(By.className("loginUser")).sendKeys(user);
		driver.findElement(By.className("loginPassword")).sendKeys(password);
		driver.findElement(text("button", "Log in")).click();
	}

	private static void searchFromStart(String words, String type, String institution) {
		// Both lists are filled asynchronously; waiting for a known option in each keeps the
		// selections from running before the lists load.
		waitForText(By.className("typeList"), "Instrument");
		waitForText(By.className("institutionList"), "Riverbend Institute");
		driver.findElement(By.cssSelector("input.searchBox")).sendKeys(words);
		new Select(driver.findElement(By.className("typeList"))).selectByVisibleText(type);
		new Select(driver.findElement(By.className("institutionList"))).selectByVisibleText(institution);
		driver.findElement(text("button", "Search")).click();
	}

	/**
	 * col counts from 1, as XPath positions do; position()>1 skips the header row.
	 */
	private static List<String> column(int col) {
		List<String> values = new ArrayList<String>();
		for (WebElement cell : driver.findElements(By.xpath("//table[contains(@class,'resultsTable')]/tbody/tr[position()>1]/td[" + col + "]"))) {
			values.add(cell.getText());
		}
		return values;
	}

	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		// Only link text in the first column is taken, so these are the results' linked names.
		for (WebElement a : driver.findElements(By.xpath("//table[contains(@class,'resultsTable')]/tbody/tr[position()>1]/td[1]//a"))) {
			names.add(a.getText());
		}
		return names;
	}

	private static void searchOnResultsPage() {
		// The Search button inside the results page's data panel, not the one on the start bar.
		driver.findElement(By.xpath("//*[contains(@class,'dataPanel')]//button[.='Search']")).click();
	}

	@Test
	public void logInIsNeededToSearch() {
		searchFromStart("antibody", "All Resources", "All Institutions");
		// Searching while logged out prompts for login instead of searching.
		waitForText(By.className("loginMessage"), "Please login");
		logIn("", "");
		// Empty credentials are refused.
		waitForText(By.className("loginMessage"), "Login failed");
		logIn("alice", "secret");
		waitForText(By.className("loginWho"), "Logged in as alice");
		driver.findElement(text("button", "Search")).click();
		waitForText(NAV, "Results 1–2 of 2");
		driver.findElement(text("a", "Log out")).click();
		waitForText(STATUS, "Please login");
		// Logged out, a search from the results page must prompt again and leave the results table
		// with no rows.
		searchOnResultsPage();
		waitForText(STATUS, "Please login");
		assertTrue(driver.findElements(By.className("resultsTable")).get(0).findElements(By.tagName("tr")).isEmpty());
		// The user box still holds the earlier name, so it is cleared before the name is typed
		// again.
		driver.findElement(By.className("loginUser")).clear();
		logIn("alice", "secret");
		waitForText(By.className("loginWho"), "Logged in as alice");
		searchOnResultsPage();
		waitForText(NAV, "Results 1–2 of 2");
	}

	@Test
	public void startBarSearchesWordsWithATypeAndSuggestedTermsByURI() {
		logIn("alice", "secret");
		searchFromStart("microscope", "Instrument", "All Institutions");
		waitForText(NAV, "of 6");
		// Column 2 holds each result's type; sorting makes the check independent of result order.
		assertEquals(List.of("Confocal Microscope", "Confocal Microscope", "Electron Microscope", "Microscope", "Microscope", "Microscope"),
				column(2).stream().sorted().toList());
		// The results state lives in the URL fragment, so Back returns to the start bar.
		assertTrue(driver.getCurrentUrl().contains("#results/"));

		driver.navigate().back();
		WebElement box = waitFor(By.cssSelector("input.searchBox"));
		box.clear();
		// A partial word brings up the suggestion list; Enter then searches for the suggested
		// term, which gives only the two confocal instruments.
		box.sendKeys("confoc");
		waitFor(By.xpath("//td[contains(@class,'item')][.='Confocal Microscope']"));
		box.sendKeys(Keys.ENTER);
		waitForText(NAV, "of 2");
		assertEquals(List.of("Zeiss LSM 710 confocal microscope", "Leica SP8 confocal microscope"), names());
	}

	@Test
	public void tabsShowTheirOwnColumnsAndPagesMove() {
		logIn("alice", "secret");
		searchFromStart("", "All Resources", "All Institutions");
		// An empty search over all resources gives 25 results, ten per page.
		waitForText(NAV, "Results 1–10 of 25");
		assertEquals(1, driver.findElements(By.xpath("//div[contains(@class,'repoTab-selected')][.='Research Resources']")).size());
		driver.findElement(text("a", "Next >")).click();
		waitForText(NAV, "Results 11–20 of 25");
		driver.findElement(text("a", "< Previous")).click();
		waitForText(NAV, "Results 1–10 of 25");

		// This box sits in the results page's data panel, not on the start bar.
		WebElement box = driver.findElement(By.xpath("//*[contains(@class,'dataPanel')]//input[contains(@class,'searchBox')]"));
		box.sendKeys("alzheimer");
		searchOnResultsPage();
		waitForText(NAV, "of 2");
		// Switching tabs runs the same words against the Publications dataset, which has its own
		// columns.
		driver.findElement(text("a", "Publications")).click();
		waitForText(By.className("resultsTable"), "Neuroscience Letters");
		assertEquals("Title Journal Date", driver.findElement(By.className("resultsHeader")).getText());
		assertEquals(1, driver.findElements(By.xpath("//div[contains(@class,'repoTab-selected')][.='Publications']")).size());
		driver.findElement(text("a", "Genes")).click();
		waitForText(By.className("resultsTable"), "PSEN1");
		assertEquals("Full Name Organism Also Known As", driver.findElement(By.className("resultsHeader")).getText());
		assertEquals(List.of("Homo sapiens", "Homo sapiens"), column(2));

		// A missing value leaves its own cell empty and the others in their columns.
		box = driver.findElement(By.xpath("//*[contains(@class,'dataPanel')]//input[contains(@class,'searchBox')]"));
		box.clear();
		box.sendKeys("organoid", Keys.ENTER);
		waitForText(By.className("resultsTable"), "SOX2");
		assertEquals(List.of("SRY-box transcription factor 2", "leucine rich repeat containing G protein-coupled receptor 5"), names());
		assertEquals(List.of("", "Mus musculus"), column(2));
		assertEquals(List.of("SOX2", ""), column(3));
		driver.findElement(text("a", "Publications")).click();
		waitForText(By.className("resultsTable"), "Developmental Cell");
		assertEquals(List.of("Brain organoids from stem cells", "An atlas of kidney organoids"), names());
		assertEquals(List.of("", "Developmental Cell"), column(2));
		assertEquals(List.of("2025-01-10", ""), column(3));

		box.clear();
		box.sendKeys("zzzz", Keys.ENTER);
		// A search with no matches shows the status message instead of results.
		waitForText(STATUS, "No results match your search.");
	}

	@Test
	public void typeChooserAndPropertyBoxesNarrowTheResults() {
		logIn("alice", "secret");
		searchFromStart("", "Instrument", "All Institutions");
		waitForText(NAV, "of 8");
		// The type chooser in the filter panel is filled asynchronously; it lists Any and then the
		// classes under Instrument in label order.
		Select type = new Select(waitFor(By.xpath("//*[contains(@class,'filterPanel')]//select")));
		waitForText(By.className("filterPanel"), "Flow Cytometer");
		List<String> options = new ArrayList<String>();
		for (WebElement o : type.getOptions()) {
			options.add(o.getText());
		}
		assertEquals(List.of("Any", "DNA Sequencer", "Flow Cytometer", "Microscope"), options);
		type.selectByVisibleText("Microscope");
		searchOnResultsPage();
		waitForText(NAV, "of 6");

		// Boxes are found through their label cell; each added value narrows the previous count,
		// from 6 to 2 to 1.
		WebElement manufacturer = driver.findElement(By.xpath("//td[div='Manufacturer:']/following-sibling::td/input"));
		manufacturer.click();
		manufacturer.sendKeys("zeiss");
		searchOnResultsPage();
		waitForText(NAV, "of 2");
		WebElement lab = driver.findElement(By.xpath("//td[div='Lab:']/following-sibling::td/input"));
		lab.click();
		lab.sendKeys("cell imaging");
		searchOnResultsPage();
		waitForText(NAV, "of 1");
		assertEquals(List.of("Zeiss LSM 710 confocal microscope"), names());
	}

	@Test
	public void institutionListNarrowsTheResults() {
		logIn("alice", "secret");
		searchFromStart("", "All Resources", "Lakeside Medical Center");
		waitForText(NAV, "of 8");
		// Column 3 is the location, which ends with the institution's name.
		for (String location : column(3)) {
			assertTrue(location, location.endsWith("Lakeside Medical Center"));
		}
		// The left list counts Instrument results within this institution, and its link carries
		// the institution over, so the click gives the same 3 results.
		waitForText(By.className("leftList"), "Instrument (3)");
		driver.findElement(text("a", "Instrument (3)")).click();
		waitForText(NAV, "Results 1–3 of 3");
	}

	@Test
	public void leftListCountsEachCategoryAndSearchesOne() {
		logIn("alice", "secret");
		searchFromStart("microscope", "All Resources", "All Institutions");
		waitForText(By.className("leftList"), "Service (2)");
		String list = driver.findElement(By.className("leftList")).getText();
		// Reagent (0) shows that a category with no matches is still listed, with zero.
		assertTrue(list, list.contains("Instrument (6)") && list.contains("Software (2)") && list.contains("Reagent (0)"));
		driver.findElement(text("a", "Service (2)")).click();
		waitForText(NAV, "of 2");
		assertEquals(List.of("Imaging Service", "Imaging Service"), column(2));
	}
}
