/*
 * Gives browser tests a running application and a browser. Before each test class, start serves
 * target/dorrorix on a port Jetty picks and opens a headless chromium; after the class, stop quits
 * the browser and stops the server. Subclasses share the static server, driver and baseURL, and
 * use the helpers to wait up to twenty seconds for elements or text and to find elements by their
 * exact text.
 */
package org.dorrorix.web;

import java.time.Duration;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeDriverService;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Serves the built war on a free local port and drives Debian's chromium through chromedriver.
 */
public abstract class BrowserTestSupport {

	protected static Server server;
	protected static WebDriver driver;
	protected static String baseURL;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port; the actual port is read back from the first
		// connector once the server has started.
		server = new Server(0);
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/");
		// The exploded war is taken relative to the working directory, so the build must have
		// produced it before these tests run.
		webapp.setWar("target/dorrorix");
		server.setHandler(webapp);
		server.start();
		baseURL = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/";

		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--window-size=1280,900", "--user-data-dir=" + java.nio.file.Files.createTempDirectory("chromium"));
		ChromeDriverService service = new ChromeDriverService.Builder()
				.usingDriverExecutable(new java.io.File("/usr/bin/chromedriver")).build();
		driver = new ChromeDriver(service, options);
	}

	@AfterClass
	public static void stop() throws Exception {
		// driver stays null if start failed before creating it; the server is still stopped.
		if (driver != null) {
			driver.quit();
		}
		server.stop();
	}

	protected static WebElement waitFor(By by) {
		return new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.visibilityOfElementLocated(by));
	}

	protected static void waitForText(By by, String text) {
		new WebDriverWait(driver, Duration.ofSeconds(20)).until(ExpectedConditions.textToBePresentInElementLocated(by, text));
	}

	protected static By text(String tag, String text) {
		// The text goes into the XPath string literal as is, so it must not contain a single
		// quote.
		return By.xpath("//" + tag + "[normalize-space(.)='" + text + "']");
	}
}
