/*
 * Reads the Java source file named by the first argument, finds each get_obj_ method that returns
 * driver.findElement(By...("...")), prints every captured group, then prints generated get_def_
 * methods that return the By method name and its quoted locator as a String pair.
 */
package MideTix.Core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class App {

	public static void main(String[] args) throws IOException {

		new App().regreplace(new String(Files.readAllBytes(Paths.get(args[0]))));
	}
	
	
	private void regreplace(String source) {
	
	// Group 1 is the text after get_obj_, group 4 the By method name and group 5 the quoted
	// locator; only these three feed the generated code.
	Pattern p = Pattern.compile("public WebElement get_obj_(.*)\\((.*)(\\s*)return driver\\.findElement\\(By\\.(.*)\\(\"(.*)\"");
	Matcher m = p.matcher(source); 
	String full = "";
	while(m.find())
	{
	for(int x = 1;x<=m.groupCount();x++)
	{
		System.out.println(m.group(x));
	}
	full = full +
	   "   public String[] get_def_"+m.group(1)+"() {"+"\r\n"+
	   "	   return new String[] {"+"\""+m.group(4)+"\",\""+m.group(5)+"\"};"+"\r\n"+
	   "   };"+"\r\n"
	   
	   ;
	}
	// Printed once after the loop, so all group dumps come before the generated methods.
	System.out.println(full);
	}

}
