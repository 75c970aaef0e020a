/*
 * Covers how Datasources reads CSV, Excel and JSON files from the relative Datasources folder by
 * column name and zero-based row, counts rows, and writes values back into Excel. Each test
 * creates its file through text or excel, which also point data at it. The file field remembers
 * the last file so clean can delete it. clean also resets the CSV separator to a comma, because
 * the separator is shared by all Datasources instances and one test changes it.
 */
package MideTix.Core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DatasourcesTest {

	private final Datasources data = new Datasources();
	/**
	 * Holds only the last file written, so a test that creates several must delete the earlier
	 * ones itself.
	 */
	private File file;

	private void text(String name, String content) throws IOException {
		// Paths are relative to the working directory, and Files.writeString does not create
		// parent folders, so a Datasources folder must already exist there.
		file = new File("Datasources", name);
		Files.writeString(file.toPath(), content);
		data.setDataSourceFile(name);
	}

	/** Writes Datasources/prueba.xlsx: a null leaves the cell unwritten, a Double is a numeric cell. */
	private void excel(Object[]... rows) throws IOException {
		file = new File("Datasources", "prueba.xlsx");
		// The workbook is fully written and both resources are closed before data is pointed at
		// the file.
		try (XSSFWorkbook wb = new XSSFWorkbook(); FileOutputStream out = new FileOutputStream(file)) {
			Sheet sheet = wb.createSheet();
			for (int r = 0; r < rows.length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < rows[r].length; c++) {
					// A Double becomes a numeric cell and any other non-null value a text cell;
					// null creates no cell at all, so tests can read a cell that was never
					// written.
					if (rows[r][c] instanceof Double) row.createCell(c).setCellValue((Double) rows[r][c]);
					else if (rows[r][c] != null) row.createCell(c).setCellValue((String) rows[r][c]);
				}
			}
			wb.write(out);
		}
		data.setDataSourceFile("prueba.xlsx");
	}

	@AfterEach
	void clean() {
		if (file != null) file.delete();
		// Without this reset, the separator set through another instance would make later CSV
		// tests split on ';'.
		data.setDataSourceSeparator(",");
	}

	@Test
	void readsCsvUnderTheDatasourcesFolder() throws IOException {
		text("prueba.csv", "usuario,clave\nana,1\nluis,2\n");
		assertEquals("ana", data.getValueFromDataSource("usuario", 0));
		// Column names match ignoring case, so "CLAVE" finds clave, and row 1 is the second line
		// below the header: "luis,2" gives "2".
		assertEquals("2", data.getValueFromDataSource("CLAVE", 1));
	}

	@Test
	void csvUnknownColumnOrLinePastTheEndGivesNull() throws IOException {
		text("prueba.csv", "usuario,clave\nana,1\n");
		assertNull(data.getValueFromDataSource("otra", 0));
		// Row 1 lies past the single data line, so the lookup gives null rather than throwing.
		assertNull(data.getValueFromDataSource("usuario", 1));
	}

	@Test
	void csvSeparatorIsSharedByAllInstancesAndTheDeprecatedOverloadTakesItsOwn() throws IOException {
		text("prueba.csv", "usuario;clave\nana;1\n");
		// With the comma separator "usuario;clave" is read as one column, so clave is not found;
		// the three-argument form splits on its own separator for that call only, and setting ";"
		// on a new instance changes what data reads.
		assertNull(data.getValueFromDataSource("clave", 0));
		assertEquals("1", data.getValueFromDataSource("clave", 0, ";"));
		new Datasources().setDataSourceSeparator(";");
		assertEquals("1", data.getValueFromDataSource("clave", 0));
	}

	@Test
	void readsExcelCellsAsDisplayed() throws IOException {
		excel(new Object[] {"usuario", "clave"}, new Object[] {"ana", 1234.0}, new Object[] {"luis", null});
		// The numeric cell 1234.0 reads back as displayed, "1234"; the never-written cell reads as
		// "", and an unknown column gives null.
		assertEquals("1234", data.getValueFromDataSource("clave", 0));
		assertEquals("luis", data.readExcelKeyByIteration("USUARIO", 1));
		assertEquals("", data.readExcelKeyByIteration("clave", 1));
		assertNull(data.readExcelKeyByIteration("otra", 0));
	}

	@Test
	void readsJsonByKeyAndUnshiftedIteration() throws IOException {
		text("prueba.json", "{\"0\":{\"user\":\"ana\"},\"1\":{\"user\":\"luis\"}}");
		// Iteration 0 reads the entry keyed "0" and 1 reads "1", so JSON rows are looked up by
		// their key string with no header row to skip.
		assertEquals("ana", data.getValueFromDataSource("user", 0));
		assertEquals("luis", data.getValueFromDataSource("user", 1));
		assertNull(data.getValueFromDataSource("clave", 0));
	}

	@Test
	void countsIterationsByType() throws IOException {
		excel(new Object[] {"usuario", "clave"}, new Object[] {"ana", "1"}, new Object[] {null, "2"}, new Object[] {"luis", "3"});
		// Three Excel data rows give 2 because the row whose first cell was never written is not
		// counted; three CSV lines below the header give 3, and the JSON file gives 0.
		assertEquals(2, data.getTotalIterations());
		// Deleted here because the next call reassigns file and clean would only remove the last
		// one.
		file.delete();
		text("prueba.csv", "usuario\nana\nluis\npedro\n");
		assertEquals(3, data.getTotalIterations());
		file.delete();
		text("prueba.json", "{\"0\":{\"user\":\"ana\"}}");
		assertEquals(0, data.getTotalIterations());
	}

	@Test
	void setDataSourceTypeOverridesTheTypeOfTheFileName() throws IOException {
		text("prueba.txt", "usuario\nana\n");
		// Setting the type after the file name makes the .txt file read as CSV.
		data.setDataSourceType(data.CsvType);
		assertEquals("ana", data.getValueFromDataSource("usuario", 0));
	}

	@Test
	void writesAValueIntoExistingAndNeverWrittenCells() throws IOException {
		excel(new Object[] {"usuario", "resultado"}, new Object[] {"ana", "viejo"}, new Object[] {"luis"});
		// Returns true when the column exists, creating the cell in a row where it was never
		// written, as for luis; an unknown column returns false.
		assertTrue(data.writeExcelDataSource("resultado", 0, "nuevo"));
		assertTrue(data.writeExcelDataSource("RESULTADO", 1, "creado"));
		assertFalse(data.writeExcelDataSource("otra", 0, "x"));
		assertEquals("nuevo", data.readExcelKeyByIteration("resultado", 0));
		assertEquals("creado", data.readExcelKeyByIteration("resultado", 1));
	}

	@Test
	void writesASummaryJoinedOrByItsKeywordRule() throws IOException {
		excel(new Object[] {"usuario", "resumen"}, new Object[] {"ana"});
		// With false each part is followed by " // ", so {"a","b"} becomes "a // b // ". With true
		// the cases give FAILED when a "FAILURE;" entry is present, LOGIN ERROR for
		// {"FAILED","LOGIN ERROR"}, and PASSED for {"OK"}.
		data.writeExcelDataSource("resumen", 0, new String[] {"a", "b"}, false);
		assertEquals("a // b // ", data.readExcelKeyByIteration("resumen", 0));
		data.writeExcelDataSource("resumen", 0, new String[] {"OK", "LOGIN ERROR", "FAILURE;x"}, true);
		assertEquals("FAILED", data.readExcelKeyByIteration("resumen", 0));
		data.writeExcelDataSource("resumen", 0, new String[] {"FAILED", "LOGIN ERROR"}, true);
		assertEquals("LOGIN ERROR", data.readExcelKeyByIteration("resumen", 0));
		data.writeExcelDataSource("resumen", 0, new String[] {"OK"}, true);
		assertEquals("PASSED", data.readExcelKeyByIteration("resumen", 0));
	}

	@Test
	void writesTheDateAsText() throws IOException {
		excel(new Object[] {"usuario", "fecha"}, new Object[] {"ana"});
		// The date is stored as text of the form NNNN/NN/NN NN:NN:NN, so reading it back returns
		// that string.
		assertTrue(data.writeExcelDataSourceDate("fecha", 0));
		assertTrue(data.readExcelKeyByIteration("fecha", 0).matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}

	@Test
	void excelReadsAndWritesLeaveNoFileOpen() throws IOException {
		excel(new Object[] {"usuario", "resultado"}, new Object[] {"ana"});
		// /proc/self/fd lists this process's open file descriptors on Linux; equal counts before
		// and after show each read and write closes its workbook and streams.
		File open = new File("/proc/self/fd");
		int before = open.list().length;
		data.writeExcelDataSource("resultado", 0, "x");
		data.writeExcelDataSource("resultado", 0, new String[] {"a"}, false);
		data.writeExcelDataSourceDate("resultado", 0);
		assertEquals("ana", data.readExcelKeyByIteration("usuario", 0));
		assertEquals(before, open.list().length);
	}
}
