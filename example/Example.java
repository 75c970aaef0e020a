// Ejemplo de uso de la biblioteca: lee Datasources/ejemplo.csv, abre example/login.html en Chromium
// headless y deja un reporte general con un caso aprobado y otro fallido.
import java.io.File;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;

import MideTix.Core.Datasources;
import MideTix.Core.Reports;

public class Example {

	public static void main(String[] args) {
		// The chromedriver path and the Chromium binary are fixed absolute paths, so the run only
		// starts where both sit under /usr/bin; headless lets it run without a display.
		System.setProperty("webdriver.chrome.driver", "/usr/bin/chromedriver");
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking");
		WebDriver driver = new ChromeDriver(options);
		Datasources data = new Datasources();
		data.setDataSourceFile("ejemplo.csv");
		Reports report = new Reports();
		// The driver is handed to the report before the loop, so Screenshot can capture from the
		// same browser that filled the form.
		report.SetDriver(driver);
		try {
			for (int i = 0; i < data.getTotalIterations(); i++) {
				String usuario = data.getValueFromDataSource("usuario", i);
				String caso = "Login_" + usuario;
				// Reloading login.html for every data row gives each case a fresh page before the
				// user is typed in.
				driver.get(new File("example/login.html").toURI().toString());
				report.setTestCaseName(caso);
				driver.findElement(By.id("user")).sendKeys(usuario);
				report.AddLine("Usuario ingresado: " + usuario);
				String resultado = report.ValidateObjectNameContainsValue("saludo", driver.findElement(By.id("saludo")), data.getValueFromDataSource("texto", i));
				report.Screenshot(caso);
				report.SaveLog("Resultado: " + resultado, caso);
				report.saveTestCaseReport(caso);
				// Only the exact result "OK" counts as passed; an empty suite name keeps the link
				// as Reporte_<caso>.html.
				report.addTestCaseToGeneralReport(resultado.equals("OK"), caso, "");
			}
			report.saveGeneralReport();
		} finally {
			driver.quit();
		}
		System.out.println(report.getReportPath());
	}
}
