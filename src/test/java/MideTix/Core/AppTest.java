/*
 * Checks that App.main, given the path of a Java source file, prints one get_def_ method for each
 * get_obj_ method it finds, returning the locator kind and value that the By call used. The test
 * writes a two-method class into a temporary folder and captures what main prints by swapping
 * System.out, then restores it.
 */
package MideTix.Core;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppTest {

	@Test
	void printsAGetDefMethodForEachGetObjMethod(@TempDir Path dir) throws Exception {
		Path source = dir.resolve("Login.java");
		Files.writeString(source, "public class Login {\n"
				+ "    public WebElement get_obj_user(WebDriver driver) {\n"
				+ "        return driver.findElement(By.id(\"user\"));\n"
				+ "    }\n"
				+ "    public WebElement get_obj_boton(WebDriver driver) {\n"
				+ "        return driver.findElement(By.xpath(\"//button[@type='submit']\"));\n"
				+ "    }\n"
				+ "}\n");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			App.main(new String[] {source.toString()});
		} finally {
			// System.out is replaced for the whole JVM, so it is put back in finally even if main
			// throws; otherwise later output would land in the buffer.
			System.setOut(out);
		}
		String text = printed.toString();
		// The expected text fixes exact formatting, a CRLF then a tab and three spaces before
		// return, and maps By.id("user") to {"id","user"}.
		assertTrue(text.contains("public String[] get_def_user() {\r\n\t   return new String[] {\"id\",\"user\"};"), text);
		assertTrue(text.contains("public String[] get_def_boton() {\r\n\t   return new String[] {\"xpath\",\"//button[@type='submit']\"};"), text);
	}
}
