/*
 * Checks the file-writing and result-string side of Reports without a browser. Each Reports
 * creates a run folder under Reports/ holding a stylesheet and an image, and getReportPath returns
 * that folder with a trailing slash. Case reports, logs and the general report are written there,
 * and read loads them back. Other tests cover how "OK", "ERROR;" and "FAILURE;" result strings are
 * merged, thrown and recovered from exceptions.
 */
package MideTix.Core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.openqa.selenium.NoSuchElementException;

class ReportsTest {

	private final Reports report = new Reports();

	/**
	 * getReportPath ends with '/', so the name is appended directly.
	 */
	private String read(String name) throws IOException {
		return Files.readString(new File(report.getReportPath() + name).toPath());
	}

	@Test
	void newRunFolderHoldsTheStylesheetAndImage() {
		// The folder path is relative to the working directory, of the form
		// Reports/NN-NN-NNNN/Reporte_NNNNNN/.
		assertTrue(report.getReportPath().matches("Reports/\\d{2}-\\d{2}-\\d{4}/Reporte_\\d{6}/"), report.getReportPath());
		assertTrue(new File(report.getReportPath() + "css/estilo.css").isFile());
		assertTrue(new File(report.getReportPath() + "Imagenes/ql.png").isFile());
	}

	@Test
	void writesACaseReportWithPassedAndFailedRows() throws IOException {
		report.setTestCaseName("CasoLineas");
		report.AddLine("paso correcto");
		report.AddLineAssertionError("paso fallido");
		report.saveTestCaseReport("CasoLineas");
		String html = read("Reporte_CasoLineas.html");
		assertTrue(html.contains("<h2>CasoLineas</h2>"));
		assertTrue(html.contains("<a class=\"passed\">paso correcto</a>"));
		assertTrue(html.contains("<a class=\"failed\">paso fallido</a>"));
		assertTrue(html.contains("src=\"Imagenes/ql.png\""));
		// Saving a case report clears the collected lines, so the second report lacks "paso
		// correcto"; this overload uses the given image in place of Imagenes/ql.png.
		report.saveTestCaseReport("CasoLogo", "logo.png");
		assertFalse(read("Reporte_CasoLogo.html").contains("paso correcto"));
		assertTrue(read("Reporte_CasoLogo.html").contains("src=\"logo.png\""));
	}

	@Test
	void savesLogsUnderLogsAndLinksThem() throws IOException {
		// Content alone gives Log_NNNNNN.txt, and a case name " Caso Log " gives
		// Log_CasoLog_NNNNNN.txt with its spaces dropped; the third argument sets the extension.
		// All three logs written before saveTestCaseReport are linked in that report.
		report.SaveLog("contenido simple");
		report.SaveLog("contenido txt", " Caso Log ");
		report.SaveLog("{}", "CasoLog", "json");
		report.saveTestCaseReport("CasoLog");
		String html = read("Reporte_CasoLog.html");
		File[] logs = new File(report.getReportPath() + "Logs").listFiles();
		int found = 0;
		for (File log : logs) {
			String content = Files.readString(log.toPath());
			String name = log.getName();
			if (name.matches("Log_\\d{6}\\.txt") && content.equals("contenido simple")
					|| name.matches("Log_CasoLog_\\d{6}\\.txt") && content.equals("contenido txt")
					|| name.matches("Log_CasoLog_\\d{6}\\.json") && content.equals("{}")) {
				// Log links use a backslash between Logs and the file name.
				assertTrue(html.contains("href=\"Logs\\" + name + "\""), name);
				found++;
			}
		}
		assertEquals(3, found);
	}

	@Test
	void acumulativeErrorsKeepsMergesAndAppends() {
		String[] ok = {"OK"};
		// When the new result is "OK" the same array comes back. An error replaces a list holding
		// only "OK" or fills an empty one, later errors are appended, and "error;A" is not added
		// because it matches "ERROR;a" ignoring case.
		assertSame(ok, report.AcumulativeErrors(ok, "OK"));
		assertArrayEquals(new String[] {"ERROR;a"}, report.AcumulativeErrors(ok, "ERROR;a"));
		assertArrayEquals(new String[] {"ERROR;a"}, report.AcumulativeErrors(new String[0], "ERROR;a"));
		String[] errors = report.AcumulativeErrors(new String[] {"ERROR;a"}, "ERROR;b");
		assertArrayEquals(new String[] {"ERROR;a", "ERROR;b"}, errors);
		assertArrayEquals(errors, report.AcumulativeErrors(errors, "error;A"));
	}

	@Test
	void breakIfErrorPassesOnlyOkAndThrowsTheResult() throws Exception {
		// Only "OK" passes; any other result is thrown as the message, and a thrown LOGIN ERROR
		// reads back as "FAILURE;LOGIN ERROR" with or without an object name.
		report.BreakIfError("OK");
		assertEquals("ERROR;a", assertThrows(Exception.class, () -> report.BreakIfError("ERROR;a")).getMessage());
		Exception login = assertThrows(Exception.class, () -> report.BreakIfError("LOGIN ERROR"));
		assertEquals("FAILURE;LOGIN ERROR", report.InterpretException(login));
		assertEquals("FAILURE;LOGIN ERROR", report.InterpretException(login, "usuario"));
	}

	@Test
	void interpretExceptionMapsByClassName() {
		report.AddLine("clic en entrar");
		NoSuchElementException missing = new NoSuchElementException("sin objeto");
		// Without an object name a NoSuchElementException cites the last AddLine text, and with
		// one it names the object; other exceptions give the class name, adding the last action
		// only in the one-argument form.
		assertEquals("FAILURE; Ultima accion: clic en entrar, No se pudo encontrar el objeto", report.InterpretException(missing));
		assertEquals("FAILURE;No se pudo encontrar el objeto boton", report.InterpretException(missing, "boton"));
		IllegalStateException other = new IllegalStateException("otro");
		assertEquals("FAILURE;java.lang.IllegalStateException en la ultima accion: clic en entrar", report.InterpretException(other));
		assertEquals("FAILURE;java.lang.IllegalStateException", report.InterpretException(other, "boton"));
	}

	@Test
	void generalReportLinksEachCasePassedOrFailed() throws IOException {
		// A non-empty suite name prefixes the linked file, as in Reporte_TS01-CasoBien.html. The
		// array {"OK"} counts as passed, while {"OK","FLR;x"} counts as failed.
		report.addTestCaseToGeneralReport(true, "CasoBien", "TS01");
		report.addTestCaseToGeneralReport(false, "CasoMal", "");
		report.addTestCaseToGeneralReport(new String[] {"OK"}, "CasoLista", "TS01");
		report.addTestCaseToGeneralReport(new String[] {"OK", "FLR;x"}, "CasoListaMal", "TS01");
		report.saveGeneralReport();
		String html = read("Reporte_General.html");
		assertTrue(html.contains("<a class=\"passed\" href=\"Reporte_TS01-CasoBien.html\""));
		assertTrue(html.contains("<a class=\"failed\" href=\"Reporte_CasoMal.html\""));
		assertTrue(html.contains("<a class=\"passed\" href=\"Reporte_TS01-CasoLista.html\""));
		assertTrue(html.contains("<a class=\"failed\" href=\"Reporte_TS01-CasoListaMal.html\""));
		report.saveGeneralReport("logo.png");
		// Saving empties the list of cases, so the report written with the logo no longer holds
		// CasoBien.
		assertFalse(read("Reporte_General.html").contains("CasoBien"));
		assertTrue(read("Reporte_General.html").contains("src=\"logo.png\""));
	}

	@Test
	void jmeterReportMovesTreeCsvIntoTheRunFolder() throws IOException {
		File tree = new File("Reports/tree.csv");
		Files.writeString(tree.toPath(), "label,elapsed\nlogin,120\n");
		// addJmeterReport moves Reports/tree.csv into the run folder unchanged, removing the
		// original, and the next case report links it.
		report.addJmeterReport();
		report.saveTestCaseReport("CasoJmeter");
		assertFalse(tree.exists());
		assertEquals("label,elapsed\nlogin,120\n", read("tree.csv"));
		assertTrue(read("Reporte_CasoJmeter.html").contains("href=\"tree.csv\""));
	}
}
