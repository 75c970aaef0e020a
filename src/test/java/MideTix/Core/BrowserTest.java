/*
 * Exercises the Reports methods that need a live page, against src/test/resources/pagina.html in
 * headless Chromium. One static driver starts before all tests and quits after them. Before each
 * test the page is reloaded and the driver bound to that test's Reports, so no test depends on
 * what another typed or clicked. Results are checked as the literal "OK", "ERROR;" and "FAILURE;"
 * strings, as booleans and thrown messages the methods produce, and as the files Screenshot
 * writes.
 */
package MideTix.Core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

class BrowserTest {

	private static WebDriver driver;
	private static final String PAGE = new File("src/test/resources/pagina.html").toURI().toString();
	/**
	 * With JUnit's default per-method lifecycle each test gets a new instance, and so its own
	 * Reports.
	 */
	private final Reports report = new Reports();

	@BeforeAll
	static void start() {
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking");
		driver = new ChromeDriver(options);
	}

	@AfterAll
	static void stop() {
		driver.quit();
	}

	@BeforeEach
	void open() {
		driver.get(PAGE);
		report.SetDriver(driver);
	}

	@Test
	void screenshotIsSavedAsJpegAndEmbedded() throws Exception {
		// The first screenshot of a case is saved as screen0.jpeg in a folder named after the
		// case; the checks confirm it decodes as an image, leaves no PNG behind, and is embedded
		// in the case report by a relative path.
		report.Screenshot("CasoFoto");
		report.saveTestCaseReport("CasoFoto");
		File jpeg = new File(report.getReportPath() + "CasoFoto/screen0.jpeg");
		assertNotNull(ImageIO.read(jpeg));
		assertFalse(new File(report.getReportPath() + "CasoFoto/screen0.png").exists());
		assertTrue(Files.readString(new File(report.getReportPath() + "Reporte_CasoFoto.html").toPath()).contains("<img src='CasoFoto/screen0.jpeg'"));
	}

	@Test
	void elementChecksUseTextThenValue() {
		WebElement saludo = driver.findElement(By.id("saludo"));
		WebElement user = driver.findElement(By.id("user"));
		// The page's name attribute is "usuario", as the name locator used further down shows,
		// while the expected value is "USUARIO", so this comparison ignores case.
		assertTrue(report.validateObjectAtributeIsEqualTo(user, "name", "USUARIO"));
		assertFalse(report.validateObjectAtributeIsEqualTo(user, "name", "otro"));
		assertTrue(report.validateObjectIsDisplayable(saludo));
		assertFalse(report.validateObjectIsDisplayable(driver.findElement(By.id("oculto"))));
		// The saludo paragraph has text "Hola ana" and is matched on it; the input user has no
		// text, so its value "ana" is used, which is why "an" matches.
		assertEquals("OK", report.ValidateObjectNameContainsValue("saludo", saludo, "ana"));
		assertEquals("OK", report.ValidateObjectNameContainsValue("user", user, "an"));
		// Each check builds its own fixed message, with the expected value first and the value
		// found after it, and the expected strings here copy those texts exactly.
		assertEquals("ERROR;El valor en saludo no es el esperado:luis, y se obtuvo: Hola ana", report.ValidateObjectNameContainsValue("saludo", saludo, "luis"));
		assertEquals("ERROR; valor en user no es el esperado: luis, y se obtuvo: ana", report.ValidateObjectNameEqualsIgnoreCaseValue("user", user, "luis"));
		// Equals-ignore-case needs the whole text to match: "HOLA ANA" equals "Hola ana", while
		// "Hola" alone gives an ERROR result.
		assertEquals("OK", report.ValidateObjectNameEqualsIgnoreCaseValue("saludo", saludo, "HOLA ANA"));
		assertTrue(report.ValidateObjectNameEqualsIgnoreCaseValue("saludo", saludo, "Hola").startsWith("ERROR;"));
		// A null element yields FAILURE rather than ERROR, separating a missing object from a
		// wrong value.
		assertEquals("FAILURE;Algun elemento tiene valor null al evaluar saludo", report.ValidateObjectNameContainsValue("saludo", null, "ana"));
		assertTrue(report.ValidateObjectNameContainsValueBoolean("saludo", saludo.getText(), "ana"));
		assertFalse(report.ValidateObjectNameContainsValueBoolean("saludo", saludo.getText(), "luis"));
	}

	@Test
	void waitsForElementsOrBreaks() throws Exception {
		// Locators are {kind, value} pairs; when the element is found the call just returns, and
		// when it is absent it throws an Exception whose message is built from the given object
		// name.
		report.ValidateObjectExistsOrBreak(new String[] {"id", "user"}, "usuario");
		assertEquals("FAILURE; boton no esta habilitado y no se puede continuar",
				assertThrows(Exception.class, () -> report.ValidateObjectExistsOrBreak(new String[] {"xpath", "//button"}, "boton")).getMessage());
		// The third argument bounds the wait, kept at 100 here so the missing-element case ends
		// quickly; its failure message says "no se pudo encontrar" rather than "no esta
		// habilitado".
		report.TryObjectExistsOrBreak(new String[] {"name", "usuario"}, "usuario", 100);
		assertEquals("FAILURE; nada no se pudo encontrar y no se puede continuar",
				assertThrows(Exception.class, () -> report.TryObjectExistsOrBreak(new String[] {"id", "nada"}, "nada", 100)).getMessage());
	}

	@Test
	void loginEvaluationGivesOkOrLoginError() throws Exception {
		assertEquals("OK", report.LoginEvaluation(new String[] {"xpath", "//p[@id='saludo']"}));
		// When the locator finds nothing LoginEvaluation throws, and InterpretException turns that
		// exception into "FAILURE;LOGIN ERROR".
		Exception e = assertThrows(Exception.class, () -> report.LoginEvaluation(new String[] {"id", "nada"}));
		assertEquals("FAILURE;LOGIN ERROR", report.InterpretException(e));
	}

	@Test
	void retryRefreshingPageRefreshesThroughItsDriver() throws Exception {
		// With this query the page has no element tarde at first, as the next check confirms;
		// RetryRefreshingPage must refresh through the driver it is given until tarde appears,
		// then returns "OK".
		driver.get(PAGE + "?recarga");
		assertTrue(driver.findElements(By.id("tarde")).isEmpty());
		assertEquals("OK", report.RetryRefreshingPage(driver, new String[] {"id", "tarde"}));
	}
}
