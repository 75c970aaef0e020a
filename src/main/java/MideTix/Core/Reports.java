/*
 * Builds HTML test reports in memory and writes them, with logs and screenshots taken through a
 * Selenium WebDriver, under a folder stamped with the creation time. The constructor fixes the
 * folder Reports/<dd-MM-yyyy>/Reporte_<HHmmss>/ and copies a logo image and a stylesheet into it.
 * Per-case methods (AddLine, AddLineAssertionError, SaveLog, Screenshot and the validate methods)
 * append rows to the case buffer. setTestCaseName opens that buffer and saveTestCaseReport closes,
 * writes and resets it, while addTestCaseToGeneralReport feeds the general buffer that
 * saveGeneralReport writes. Checks report outcomes as strings that start with OK, ERROR; or
 * FAILURE;, and SetDriver must come before any method that uses the driver.
 */
package MideTix.Core;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.openqa.selenium.By;
import org.openqa.selenium.OutputType;
import org.openqa.selenium.TakesScreenshot;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class Reports{

    /**
     * Scratch timestamp that each appending method reassigns just before formatting it; several
     * methods set it back to null afterwards, so it carries no state between calls.
     */
    Date date = new Date();
    /**
     * Timestamp shown in every report row: day/month/year with 24-hour time down to the second.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    SimpleDateFormat formatterJmeter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Hours, minutes and seconds with no separators, used in log file names; two logs with the
     * same name saved within the same second get the same file name, and FileWriter truncates, so
     * the later content replaces the earlier.
     */
    SimpleDateFormat formatterLogs = new SimpleDateFormat("HHmmss");
    /**
     * Head of each case report; it leaves body open, and setTestCaseName and saveTestCaseReport
     * add the matching divs and closing tags. saveTestCaseReport also resets the buffer to this
     * value.
     */
    private String ReporteIndividualDefault = "<!DOCTYPE html>\r\n<html lang=\"es\">\r\n<head>\r\n  <meta charset=\"UTF-8\"></meta>\r\n  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></meta>\r\n      <title>Test Case</title>\r\n<link rel=\"icon\" type=\"image/x-icon\"  href=\"Imagenes/SVFavIcon.ico\" />\r\n  <link rel=\"stylesheet\" href=\"css/estilo.css\"></link>\r\n</head>\r\n<body>\r\n   <div class=\"header\">\r\n        <h1>Test Case Report</h1>\r\n   </div>";
    
    /**
     * Head of the general report; it opens a div that saveGeneralReport closes, and the buffer is
     * reset to this value after each save.
     */
    private String ReporteGeneralDefault = "<!DOCTYPE html>\r\n<html lang=\"es\">\r\n<head>\r\n  <meta charset=\"UTF-8\"></meta>\r\n  <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></meta>\r\n      <title>Test Case</title>\r\n<link rel=\"icon\" type=\"image/x-icon\"  href=\"Imagenes/SVFavIcon.ico\" />\r\n  <link rel=\"stylesheet\" href=\"css/estilo.css\"></link>\r\n</head>\r\n<body>\r\n   <div class=\"header\">\r\n        <h1>General Report</h1>\r\n   </div>\r\n<div style=\" overflow:auto; background-color:white;\">\r\n";
    
    /**
     * Growing HTML of the general report, appended to by addTestCaseToGeneralReport and written by
     * saveGeneralReport.
     */
    private String reporteGral;
    /**
     * Growing HTML of the current test case; nearly every public method appends to it, and
     * saveTestCaseReport flushes it.
     */
    private String reporteIndividual;
    WebDriver webDriver;
    /**
     * Screenshot counter for the life of this object; it is not reset between cases, so numbers
     * keep rising across case folders and increase only when a screenshot is saved.
     */
    private int nScreenshot = 0;
    private String directorioReporte;
    /**
     * Relative to the working directory and ending in "/", so file names are concatenated onto it
     * directly.
     */
    private String pathReporte;
    private String pathResources;
    /**
     * Text of the last AddLine call, quoted by the one-argument InterpretException to show where a
     * run stopped.
     */
    private String lastAction = "";
	private static Pattern patronObjetos = Pattern.compile("at\\sRepositories\\.(.*)\\((.*)");

    //Fields for time calculation
    private Instant tiempoEjecucionCasoInicio, tiempoEjecucionCasoFin;
    private Instant tiempoEjecucionEscenarioInicio, tiempoEjecucionEscenarioFin;
    private Instant tiempoEjecucionTotalInicio, tiempoEjecucionTotalFin;
    
    /**
     * Creates the report folder and the case and general buffers; the folder name is fixed here
     * once, so every file this object writes lands in the same folder.
     */
    public Reports() {
    	this.pathResources = System.getProperty("user.dir")+"/Resources";
    	this.reporteGral = this.ReporteGeneralDefault;
		this.reporteIndividual = this.ReporteIndividualDefault;
		
        Date date = new Date();
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String strDate = dateFormat.format(date);
        DateFormat hourFormat = new SimpleDateFormat("HHmmss");
        String strHour = hourFormat.format(date);
        // Built from the same Date as the folder's date part, so the date and the time always
        // refer to one instant; two objects created in the same second share one folder.
        pathReporte = "Reports/"+strDate+"/Reporte_"+strHour+"/";
        
        //Copy images to report path;
        try {
			File imagenes = new File(pathReporte + "Imagenes");
			// Creates the whole chain, including the report folder itself, which later writes of
			// logs and HTML files rely on.
			imagenes.mkdirs();
			File tDir = new File(pathReporte + "/Imagenes/ql.png");
	        File sDir = new File(pathResources + "/Imagenes/ql.png");
	        // Commons IO copyFile creates missing parent folders of the target, which is how the
	        // css folder below comes to exist without a mkdirs call.
	        FileUtils.copyFile(sDir, tDir);
        }
        catch (Exception e1) {
        	// A failed copy is only printed; the object is still built and reports are still
        	// written, just without this resource.
        	System.out.println("Error al copiar las imagenes al path del reporte");
			e1.printStackTrace();
        }
    
        //Copy CSS stylesheet to the report path
        try {
	        File tDir = new File(pathReporte + "/css/estilo.css");
	        File sDir = new File(pathResources + "/css/estilo.css");
	        FileUtils.copyFile(sDir, tDir);
		} 
        catch (Exception e) {
        	System.out.println("Error al copiar la hoja de estilo CSS al path del reporte");
			e.printStackTrace();
		}
	}
    
    private String getGeneralReport() {
		return this.reporteGral;
	}

	private String getIterationReport() {
		return this.reporteIndividual;
	}
	
	public String getReportPath() {
		return pathReporte;
	}
	  
    /**
     * Must be called before Screenshot and the locator-based checks, which use this field
     * directly.
     */
    public void SetDriver(WebDriver wdriver) {
        this.webDriver = wdriver;
    }
    
    /**
     * Writes content to Logs/Log_<HHmmss>.txt under the report folder, creating the folder when
     * needed, then appends a passed row linking to the file. Any failure is printed, and no row is
     * added.
     */
    public void SaveLog(String content){
        try {
            date = new Date();
            String folder = pathReporte + "Logs";
            String ruta = "Log_"+formatterLogs.format(date)+".txt";
            File folderfile = new File(folder);
            folderfile.mkdirs();
            File file = new File(folder +"/"+ruta);
            if(!file.exists()) {
                file.createNewFile();
            }
            // FileWriter truncates any existing file and uses the platform default charset.
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();
            // The link is relative to the report folder, so it resolves from the saved case HTML,
            // which is written into that same folder.
            reporteIndividual = reporteIndividual + "<tr><a class=\"passed\" href=\"Logs\\"+ruta+"\">Log registrado en: "+ folder + "\\" + ruta + "</a><pre>"+formatter.format(date)+"</pre></tr>"+"\r\n";
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Same as the one-argument form, but the name is trimmed and all spaces are removed: " Login
     * Step " gives Log_LoginStep_<HHmmss>.txt.
     */
    public void SaveLog(String content, String name){
        try {
            date = new Date();
            String folder = pathReporte + "Logs";
            String ruta = "Log_"+name.trim().replace(" ", "")+"_"+formatterLogs.format(date)+".txt";
            File folderfile = new File(folder);
            folderfile.mkdirs();
            File file = new File(folder+"/"+ruta);
            if(!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();
            reporteIndividual = reporteIndividual + "<tr><a class=\"passed\" href=\"Logs\\"+ruta+"\">Log registrado en: "+ folder + "\\" + ruta + "</a><pre>"+formatter.format(date)+"</pre></tr>"+"\r\n";
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * fileExtension is given without the dot: "json" gives Log_<name>_<HHmmss>.json.
     */
    public void SaveLog(String content, String name, String fileExtension){
        try {
            date = new Date();
            String folder = pathReporte + "Logs";
            String ruta = "Log_"+name.trim().replace(" ", "")+"_"+formatterLogs.format(date)+"."+fileExtension;
            File folderfile = new File(folder);
            folderfile.mkdirs();
            File file = new File(folder+"/"+ruta);
            if(!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fw);
            bw.write(content);
            bw.close();
            // The path shown in the row uses "/" where the other two overloads show "\".
            reporteIndividual = reporteIndividual + "<tr><a class=\"passed\" href=\"Logs\\"+ruta+"\">Log registrado en: "+ folder + "/" + ruta + "</a><pre>"+formatter.format(date)+"</pre></tr>"+"\r\n";
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Besides adding a passed row, records the text as lastAction; line goes into the HTML as-is,
     * so markup in it is rendered.
     */
    public void AddLine(String line) {
    	lastAction = line;
        date = new Date();
        reporteIndividual = reporteIndividual + "<tr><a class=\"passed\">"+line+"</a><pre>"+formatter.format(date)+"</pre></tr>"+"\r\n";
        date = null;
    }
    
    /**
     * Adds a failed row; unlike AddLine it leaves lastAction unchanged.
     */
    public void AddLineAssertionError(String line) {
        date = new Date();
        reporteIndividual = reporteIndividual + "<tr><a class=\"failed\">"+line+"</a><pre>"+formatter.format(date)+"</pre></tr>"+"\r\n";
        date = null;
    }
    
    /**
     * Saves the driver's screenshot as <report>/<casename>/screenN.png, converts it to JPEG,
     * deletes the PNG and adds a thumbnail row. Only IOException is caught, and then no row is
     * added and the counter stays; a driver that is null or cannot take screenshots throws out of
     * this method.
     */
    public void Screenshot(String casename) {
        try {
            File src = ((TakesScreenshot) webDriver).getScreenshotAs(OutputType.FILE);
            // now copy the screenshot to desired location
            FileUtils.copyFile(src, new File(pathReporte+casename+"/"+"screen"+nScreenshot+".png"), false);
            BufferedImage buff = ImageIO.read(new File(pathReporte+casename+"/"+"screen"+nScreenshot+".png"));
            // JPEG has no alpha channel, so the image is redrawn onto an RGB canvas; drawImage
            // with a white background colour turns transparent pixels white.
            BufferedImage newBufferedImage = new BufferedImage(buff.getWidth(),
                    buff.getHeight(), BufferedImage.TYPE_INT_RGB);
            newBufferedImage.createGraphics().drawImage(buff, 0, 0, Color.WHITE, null);
            ImageIO.write(newBufferedImage, "jpeg", new File(pathReporte+casename+"/"+"screen"+nScreenshot+".jpeg"));
            try{ File f = new File(pathReporte+casename+"/"+"screen"+nScreenshot+".png");f.delete();}catch(Exception e){}
            // The thumbnail is shown at most a quarter of the page wide and links to the full
            // JPEG; both paths are relative to the report folder.
            reporteIndividual = reporteIndividual+"<br /><br /> <tr style=\"text-align: center;\"><a href='"+casename+"/"+"screen"+nScreenshot+".jpeg"+ "'>"+"<img src='"+casename+"/"+"screen"+nScreenshot+".jpeg"+ "' align='middle' "+  "style=\"text-align:center; max-width:25%;\">"+ "</img>"+ "</a></tr><br /><br />"+"\r\n";
            nScreenshot++;
        }
        catch (IOException e) {}
    }
    
    
    /**
     * Compares ignoring case; Value must not be null because its method is called. A missing
     * attribute makes Selenium return null, and equalsIgnoreCase(null) is false, so the check
     * fails.
     */
    public boolean validateObjectAtributeIsEqualTo(WebElement Object, String Attribute, String Value){
        date = new Date();
        if(Value.equalsIgnoreCase(Object.getAttribute(Attribute))) {
            reporteIndividual = reporteIndividual + "<tr><a class=\"passed\">The Element's attribute "+Attribute+" is correct</a><pre>"+formatter.format(date)+"</pre></tr>"+"\r\n";
            date=null;
            return true;
        }
        else {
            reporteIndividual = reporteIndividual + "<tr><a class=\"failed\">The Element's attribute "+Attribute+" is incorrect</a><pre>"+formatter.format(date)+"</pre></tr>"+"\r\n";
            return false;
        }
    }
    
    /**
     * Exceptions from isDisplayed, such as a stale element, propagate to the caller and add no
     * row.
     */
    public boolean validateObjectIsDisplayable(WebElement Object){
        date = new Date();
        if(Object.isDisplayed()) {
            reporteIndividual = reporteIndividual + "<tr><a class=\"passed\">The Element is displayed</a><pre>"+formatter.format(date)+"</pre></tr>"+"\r\n";
            date=null;
            return true;
        }
        else {
            reporteIndividual = reporteIndividual + "<tr><a class=\"failed\">The Element is not displayed</a><pre>"+formatter.format(date)+"</pre></tr>"+"\r\n";
            return false;
        }
    }
    
    /**
     * Checks the visible text and, when that is empty as for input fields, the value attribute
     * instead. Text "Total 150" with secondValue "150" gives "OK" and a passed row. A mismatch
     * gives an "ERROR;" message and a failed row, and any exception becomes a FAILURE string from
     * InterpretException.
     */
    public String ValidateObjectNameContainsValue(String name, WebElement Object, String secondValue){
        try {
            if (Object.getText().length() > 0) {
                if (Object.getText().contains(secondValue)) {
                    AddLine(name + " OK");
                    return "OK";
                } 
                else {
                    AddLineAssertionError("En " + name + " se esperaba " + secondValue + ", y se obtuvo: " + Object.getText());
                    return "ERROR;" + "El valor en " + name + " no es el esperado:" + secondValue + ", y se obtuvo: " + Object.getText();
                }
            }
            else {
                if (Object.getAttribute("value").contains(secondValue)) {
                    AddLine(name + " OK");
                    return "OK";
                } 
                else {
                    AddLineAssertionError("En " + name + " se esperaba: " + secondValue+", y se obtuvo: "+Object.getAttribute("value"));
                    return "ERROR; " + "valor en " + name + " no es el esperado: " + secondValue+", y se obtuvo: "+Object.getAttribute("value");
                }
            }
        }
        catch (Exception e) {
            return InterpretException(e, name);
        }
	}
    
    /**
     * Same flow as ValidateObjectNameContainsValue but needs a whole match ignoring case: text
     * "abc" with secondValue "ABC" gives "OK", while "abcd" gives an ERROR string.
     */
    public String ValidateObjectNameEqualsIgnoreCaseValue(String name, WebElement Object, String secondValue){
        try{
            if(Object.getText().length()>0){
                if(Object.getText().equalsIgnoreCase(secondValue)){
                    AddLine(name+" OK");
                    return "OK";
                }
                else{
                    AddLineAssertionError("En "+name+" se esperaba "+secondValue+", y se obtuvo: "+Object.getText());
                    return "ERROR;"+"El valor en "+name+" no es el esperado:"+secondValue+", y se obtuvo: "+Object.getText();
                }
            }
            else{
                if(Object.getAttribute("value").equalsIgnoreCase(secondValue)){
                    AddLine(name+" OK");
                    return "OK";
                }
                else{
                    AddLineAssertionError("En "+name+" se esperaba: "+secondValue+", y se obtuvo: "+Object.getAttribute("value"));
                    return "ERROR; "+"valor en "+name+" no es el esperado: "+secondValue+", y se obtuvo: "+Object.getAttribute("value");
                }
            }
        }
        catch (Exception e) {
            return InterpretException(e, name);
        }
    }
    
    /**
     * Works on an already read string, so no driver call can fail here, and it returns a boolean
     * rather than a result string.
     */
    public boolean ValidateObjectNameContainsValueBoolean(String name, String objectValue, String secondValue) {
        if(objectValue.contains(secondValue)) {
            AddLine(name+" OK");
            return true;
        }
        else {
            AddLineAssertionError("En "+ name +" se esperaba " + secondValue + ", y se obtuvo: " + objectValue);
            return false;
        }
    }
    
    /**
     * Merges one result into an error list. A result containing "OK" leaves the list as it is. An
     * empty list, or one whose first entry contains "OK", is replaced by just the new result.
     * Otherwise the result is appended: ["ERROR;a"] plus "ERROR;b" gives ["ERROR;a", "ERROR;b"];
     * a result already in the list leaves it as it is.
     */
    public String[] AcumulativeErrors(String[] results, String indiv) {
        // Starts as the caller's array, so every case that leaves the list unchanged returns that
        // same array rather than a copy.
        String[] aux = results;
			if (!indiv.contains("OK")) {
				boolean exists = false;
				if (results.length > 0) {
					// A leading OK entry counts as an empty list: ["OK"] plus "ERROR;x" gives
					// ["ERROR;x"].
					if (results[0].contains("OK")) {
						aux = new String[1];
						aux[0] = indiv;
					}
					else {
						for (int y = 0; y < results.length; y++) {
							// Duplicates are found ignoring case, so "ERROR;a" already in the list
							// also blocks "error;A".
							if (results[y].equalsIgnoreCase(indiv)) {
								exists = true;
								break;
							}
						}

						if (!exists) {
							aux = new String[results.length + 1];
							for (int y = 0; y < results.length; y++) {
								aux[y] = results[y];
							}
							aux[aux.length - 1] = indiv;
						}
					}
				}
				else {
					aux = new String[1];
					aux[0] = indiv;
				}
			}
        return aux;
    }
    
    /**
     * Only the exact string "OK" passes; "ok" or "OK " throws, and the exception message is the
     * result string itself.
     */
    public void BreakIfError(String indiv) throws Exception {
        if(indiv.equals("OK")) {            
        }
        else {
            throw new Exception(indiv);
        }
    }
    
    /**
     * Opens a grey div that the first closing tag added by saveTestCaseReport closes; the name
     * goes into the HTML as-is.
     */
    public void setTestCaseName(String nCaso) {
        reporteIndividual = reporteIndividual + "<div class=\"caso\">\r\n"
                + "     <p><h2>"+nCaso+"</h2></p>" + "\r\n"
                + "   </div>   "+"\r\n"
                + "<div style=\"background-color:#ebebeb;\">"+"\r\n";
    }
    
    /**
     * Maps an exception to a FAILURE string by searching its canonical class name, testing in
     * order, then its message. For example, LoginEvaluation throws a plain Exception with message
     * "LOGIN ERROR": its class name java.lang.Exception matches none of the names, so the message
     * test yields "FAILURE;LOGIN ERROR". Any other exception gives its class name plus lastAction.
     */
    public String InterpretException(Exception e) {
        String m = e.getClass().getCanonicalName();
        if (m.contains("NoSuchElementException")){
            return "FAILURE; Ultima accion: " + lastAction + ", No se pudo encontrar el objeto";
        }
        else
        	if (m.contains("NoSuchWindowException"))
                return "FAILURE; FUltima accion: " + lastAction + ", No se pudo encontrar la pantalla";
        else
            if (m.contains("NoSuchFrameException"))
                return "FAILURE; Ultima accion: " + lastAction + ", No se pudo encontrar el Iframe";
        else
            if (m.contains("TimeoutException"))
                return "FAILURE;El tiempo de espera finalizo. Ultima accion: " + lastAction;
        else
        	if (m.contains("NullPointerException"))
        		return "FAILURE;Algun elemento tiene valor null; Ultima accion: " + lastAction;
        else
        	if (e.getMessage().contains("LOGIN ERROR"))
        		return "FAILURE;LOGIN ERROR";
        else
    		return "FAILURE;" + m + " en la ultima accion: " + lastAction;
    }
    
    /**
     * Same mapping as the one-argument form, but it names the element being evaluated instead of
     * lastAction; unmatched exceptions give only the class name.
     */
    public String InterpretException(Exception e, String name) {
        String m = e.getClass().getCanonicalName();
        if (m.contains("NoSuchElementException")){
            return "FAILURE;" + "No se pudo encontrar el objeto "+name;
        }
        else
            if (m.contains("NoSuchWindowException"))
                return "FAILURE;" + "No se pudo encontrar la pantalla al evaluar " + name;
        else
            if (m.contains("NoSuchFrameException"))
                return "FAILURE;" + "No se pudo encontrar el Iframe al evaluar " + name;
        else
            if (m.contains("TimeoutException"))
                return "FAILURE;" + "El tiempo de espera finalizo al evaluar " + name;
        else
        	if (m.contains("NullPointerException"))
        		return "FAILURE;Algun elemento tiene valor null al evaluar " + name;
        else
        	if (m.contains("LOGIN ERROR"))
        		return "FAILURE;" + "LOGIN ERROR "+name;
        else
        	if (e.getMessage().contains("LOGIN ERROR"))
        		return "FAILURE;LOGIN ERROR";
        else
        	return "FAILURE;" + m;
    }
    
    /**
     * obj[0] selects the locator kind, "id" or "name" ignoring case, and anything else is read as
     * an XPath; obj[1] is the locator value. The element must be found and enabled.
     */
    public void ValidateObjectExistsOrBreak(String[] obj, String name) throws Exception {
        boolean throwing = true;
        
        try {
            if(obj[0].equalsIgnoreCase("id")) {
                if(webDriver.findElement(By.id(obj[1])).isEnabled()) {
                   throwing = false; 
                }
            }
            else if(obj[0].equalsIgnoreCase("name")) {
                if(webDriver.findElement(By.name(obj[1])).isEnabled()) {
                   throwing = false; 
                }
            }
            else {
                if(webDriver.findElement(By.xpath(obj[1])).isEnabled()) {
                   throwing = false; 
                }
            }
            
            if(throwing) {
                throw new Exception("FAILURE; "+name+" no esta habilitado y no se puede continuar");
            }
        }
        catch(Exception e) {
            // Also catches the exception thrown just above, so a missing element, a disabled one
            // and a bad locator all end with the same message.
            throw new Exception("FAILURE; "+name+" no esta habilitado y no se puede continuar");
        } 
    }
    
    /**
     * Makes up to 10 lookups, pausing milliseconds/10 after each miss: 5000 gives 500 ms pauses
     * and about 5 s in total. A value under 10 gives pauses of 0. Unlike
     * ValidateObjectExistsOrBreak it needs the element displayed rather than enabled.
     */
    public void TryObjectExistsOrBreak(String[] Object, String name , int milliseconds) throws Exception {
        boolean throwing = true;
        int trytimes = 10;
        
        for(int i = 0; i<trytimes; i++) {
            try {
                if(Object[0].equalsIgnoreCase("id")) {
                    if(webDriver.findElement(By.id(Object[1])).isDisplayed()) {
                       throwing = false; 
                       break;
                    }
                }
                else if(Object[0].equalsIgnoreCase("name")) {
                    if(webDriver.findElement(By.name(Object[1])).isDisplayed()) {
                       throwing = false; 
                       break;
                    }
                }
                else {
                    if(webDriver.findElement(By.xpath(Object[1])).isDisplayed()) {
                       throwing = false; 
                       break;
                    }
                }
                try {
                    Thread.sleep(milliseconds/trytimes);
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag; later sleeps then throw at once, so the
                    // remaining attempts run without pausing.
                    Thread.currentThread().interrupt();
                }
            }
            catch(Exception e) {
                try {
                    Thread.sleep(milliseconds/trytimes);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        
        if(throwing) {
            throw new Exception("FAILURE; "+name+" no se pudo encontrar y no se puede continuar");
        }
    }
    
    /**
     * Makes up to 5 lookups 3 s apart, about 15 s in total, and returns "OK" once the element is
     * displayed. A locator kind other than id, name or xpath never matches and ends in the "LOGIN
     * ERROR" exception, which InterpretException recognises by its message.
     */
    public String LoginEvaluation(String[] objectToEvaluate) throws Exception {
        for(int i = 0; i<5; i++) {
            try {
                if(objectToEvaluate[0].equalsIgnoreCase("id")) {
                    if(webDriver.findElement(By.id(objectToEvaluate[1])).isDisplayed()) {
                        return "OK";
                    }
                }
                else if(objectToEvaluate[0].equalsIgnoreCase("name")) {
                    if(webDriver.findElement(By.name(objectToEvaluate[1])).isDisplayed()) {
                        return "OK";
                    }
                }
                else if(objectToEvaluate[0].equalsIgnoreCase("xpath")) {
                    if(webDriver.findElement(By.xpath(objectToEvaluate[1])).isDisplayed()) {
                        return "OK";
                    }
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
            catch(Exception e) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        throw new Exception("LOGIN ERROR");
    }

	/**
	 * Refreshes only when the lookup throws, then waits 3 s. When the element is found but hidden,
	 * the next attempt starts at once with no refresh or pause. The lookup uses the driver set by
	 * SetDriver, and the refresh uses the driver passed in.
	 */
	public String RetryRefreshingPage(WebDriver driver, String[] objectToEvaluate) throws Exception {
		for (int i = 0; i < 5; i++) {
			try{

				if (objectToEvaluate[0].equalsIgnoreCase("id")){
					if (webDriver.findElement(By.id(objectToEvaluate[1])).isDisplayed()) {
						return "OK";
					}
				}
				else{
					if (objectToEvaluate[0].equalsIgnoreCase("name")){
						if (webDriver.findElement(By.name(objectToEvaluate[1])).isDisplayed()) {
							return "OK";
						}
					}
					else{
						if (webDriver.findElement(By.xpath(objectToEvaluate[1])).isDisplayed()) {
							return "OK";
						}
					}
				}
			}
			catch (Exception e1){
				try{
					driver.navigate().refresh();
					Thread.sleep(3000);
				}catch (InterruptedException ex) {
					Thread.currentThread().interrupt();
				}
			}
		}
		throw new Exception("No se pudo entoncrar el objeto " + objectToEvaluate[1]);
	}

    /**
     * Closes the open divs and body, adds the footer logo, writes Reporte_<nCaso>.html in UTF-8
     * and resets the buffer. The general report links to Reporte_<ts>-<name>.html, so the link
     * resolves only when nCaso matches that form.
     */
    public void saveTestCaseReport(String nCaso) {
        try {
            reporteIndividual = reporteIndividual + "</div>\r\n"
				+ "<br /> <br />\r\n"
				+ "</div> \r\n"
				+ " </body> \r\n"
				+ " <br /> <br /><br /> <br /><br /> <br />\r\n"
				+ "<div  class=\"footer\" style=\"background-color:white; overflow:auto; \" >\r\n"
				 + "    <img align=\"left\" src=\"Imagenes/ql.png\""
				+" alt=\"Logo QL\" style=\"width:25%;  padding:50px;\"></img>\r\n"
				+ "  </div>\r\n"
				+ "</html>";

			Writer writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(this.pathReporte+"Reporte_"+nCaso+".html"), StandardCharsets.UTF_8
			));
			// Removes the "<" before every occurrence of "init" in the text, so "<init>" is
			// written as "init>".
			writer.write(reporteIndividual.replace("<init","init"));
			writer.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The reset runs in finally, so a failed write still starts the next case from the
            // empty template and drops the unsaved rows.
            reporteIndividual = ReporteIndividualDefault;
        }
    }
    
    /**
     * Same as the one-argument form, but adds a company logo on the left; CompanyLogoPath is
     * inserted as-is and resolves relative to the report folder.
     */
    public void saveTestCaseReport(String nCaso, String CompanyLogoPath) {
        
        try {
        	reporteIndividual = reporteIndividual + "</div>\r\n"
                    + "<br /> <br />\r\n"
                    + "</div> \r\n"
                    + " </body> \r\n"
                    + " <br /> <br /><br /> <br /><br /> <br />\r\n"
                    + "<div  class=\"footer\" style=\"background-color:white; overflow:auto; \" >\r\n"
                    + "    <img align=\"left\" "+"src=\""+CompanyLogoPath+"\" "+"alt=\"Logo company\" style=\"width:25%;  padding:50px;\"></img>\r\n"
                    + "    <img align=\"right\" src=\"Imagenes/ql.png\" "
                    + "alt=\"Logo QL\" style=\"width:25%;  padding:50px;\"></img>\r\n"
                    + "  </div>\r\n"
                    + "</html>";

	        Writer writer = new BufferedWriter(new OutputStreamWriter(
			        new FileOutputStream(this.pathReporte+"Reporte_"+nCaso+".html"), StandardCharsets.UTF_8
			));
            writer.write(reporteIndividual.replace("<init","init"));
            writer.close();   
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            reporteIndividual = ReporteIndividualDefault;
        }
    }
    
    /**
     * Closes the general report, writes Reporte_General.html in UTF-8 and resets the buffer in
     * finally. Only IOException is caught.
     */
    public void saveGeneralReport() {
        try {
        	reporteGral = reporteGral + "  </div> </body> \r\n"
				+ "<br /> <br /><br /> <br /><br /> <br />\r\n"
				+ "<div class=\"footer\" style=\"overflow:auto;\" >\r\n"
				 + "    <img align=\"left\" src=\"Imagenes/ql.png\""
				+"\talt=\"Logo QL\" style=\"width:25%;  padding:50px;\"></img>\r\n"
				+ "  </div>\r\n"
				+ "</html>";

        	Writer writer = new BufferedWriter(new OutputStreamWriter(
			        new FileOutputStream(this.pathReporte+"Reporte_General.html"), StandardCharsets.UTF_8
			));
            writer.write(reporteGral);
            writer.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
        	reporteGral = ReporteGeneralDefault;
        }
    }
    
    /**
     * Same as saveGeneralReport, with CompanyLogoPath shown on the left and the bundled logo moved
     * to the right.
     */
    public void saveGeneralReport(String CompanyLogoPath) {
        try {
        	reporteGral = reporteGral + "  </div> </body> \r\n"
                    + "<br /> <br /><br /> <br /><br /> <br />\r\n"
                    + "<div class=\"footer\" style=\"overflow:auto;\" >\r\n"
                    + "    <img align=\"left\" "+"src=\""+CompanyLogoPath+"\""+"\talt=\"Logo Comp\" style=\"width:25%;  padding:50px;\"></img>\r\n"
                    + "    <img align=\"right\" src=\"Imagenes/ql.png\""
                    +"\talt=\"Logo QL\" style=\"width:25%;  padding:50px;\"></img>\r\n"
                    + "  </div>\r\n"
                    + "</html>";

	        Writer writer = new BufferedWriter(new OutputStreamWriter(
			        new FileOutputStream(this.pathReporte+"Reporte_General.html"), StandardCharsets.UTF_8
			));
            writer.write(reporteGral);
            writer.close();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        finally {
            reporteGral = ReporteGeneralDefault;
        }
    }
    
    /**
     * A non-empty ts is joined to the name with "-": ts "A1" and name "Login" link to
     * Reporte_A1-Login.html, while an empty ts links to Reporte_Login.html. Failed rows carry the
     * "Tiempo: no finalizado" label and passed rows an empty time cell.
     */
    public void addTestCaseToGeneralReport(boolean executionResult, String nombreCaso, String ts) {
        if(!ts.isEmpty()) ts = ts+"-";
        if(executionResult) {
            reporteGral = reporteGral + "<a class=\"passed\" href=\"Reporte_"+ts+nombreCaso+".html\" style=\"overflow:auto; display:flex; align-items:center;padding-left:10px\">"
                    + "<p  style=\"text-align:left; width:85%;\">"+nombreCaso+"</p><p class=\"tiempo\" style=\"text-align:left; float:left\"></p>"+"</a>"+ "   <br />"+"\r\n";
            
        }
        else {
            reporteGral = reporteGral + "<a class=\"failed\" href=\"Reporte_"+ts+nombreCaso+".html\" style=\"overflow:auto; display:flex; align-items:center;padding-left:10px\">"
                    +"<p  style=\"text-align:left; width:85%;\">"+nombreCaso+"</p><p class=\"tiempo\" style=\"text-align:left; float:left\">Tiempo: no finalizado</p>"
                    + "</a>"+ "   <br />"+"\r\n";
        }
    }
    public void addTestCaseToGeneralReport(String[] result, String nombreCaso, String ts) {
        boolean error = false;
        if(!ts.isEmpty()) ts = ts+"-";
        for(int x=0; x<result.length;x++) {
            // The non-short-circuit | evaluates all four tests. Because "ERROR" contains "ERR", an
            // entry matches if it contains ERR, FAILURE or FLR: ["OK", "ERROR;x"] is failed, and
            // an empty array is passed.
            if(result[x].contains("ERROR") |result[x].contains("FAILURE") |result[x].contains("ERR") |result[x].contains("FLR")) {
                error = true;
                break;
            }
        }
        if(error) {
            reporteGral = reporteGral + "<a class=\"failed\" href=\"Reporte_"+ts+nombreCaso+".html\" style=\"overflow:auto; display:flex; align-items:center;padding-left:10px\">"
                +"<p  style=\"text-align:left; width:85%;\">"+nombreCaso+"</p><p class=\"tiempo\" style=\"text-align:left; float:left\">Tiempo: no finalizado</p>"
                    + "</a>"+ "   <br />"+"\r\n";
        }
        else {
            reporteGral = reporteGral + "<a class=\"passed\" href=\"Reporte_"+ts+nombreCaso+".html\" style=\"overflow:auto; display:flex; align-items:center;padding-left:10px\">"
                + "<p  style=\"text-align:left; width:85%;\">"+nombreCaso+"</p><p class=\"tiempo\" style=\"text-align:left; float:left\"></p>"+"</a>"+ "   <br />"+"\r\n";
        }
    }
    
    public void addJmeterReport() {
        
        // The report path is Reports/<date>/Reporte_<time>/. Two getParent steps reach Reports,
        // which is where tree.csv is expected.
        File f = new File(pathReporte);
        File f1 = new File(f.getParent());
        Path source = Paths.get(f1.getParent()+"/tree.csv");
        date = new Date();
        // The row is added before the move, so it appears even when the move fails.
        reporteIndividual = reporteIndividual + "<tr><a class=\"passed\" href=\"tree.csv\">Path: "+pathReporte+"tree.csv"+"</a><pre>"+formatter.format(date)+"</pre></tr>"+"\r\n";
        Path newdir = Paths.get(pathReporte+"/");
        try {
          // Replaces any tree.csv already in the report folder. A missing source raises an
          // IOException that is only printed.
          Files.move(source, newdir.resolve(source.getFileName()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
          e.printStackTrace();
        }
        
    }
    
    /**
     * Polls every 10 s until the file set by setFile exists, then calls notify on itself. A waiter
     * must synchronize on this same instance and call wait. setFile must come first, because new
     * File(null) throws.
     */
    private class csvDetect implements Runnable{
        String file;
        public void setFile(String f){
            file = f;
        }
        public void run(){
            System.out.println("Waiting for the process to end...");
            File waitf = new File(file);
            while(!waitf.exists()){
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
            }
            synchronized(this){ notify(); }
        }
    }
}
