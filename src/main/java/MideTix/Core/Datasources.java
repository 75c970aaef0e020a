package MideTix.Core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Datasources {

	ArrayList<String> headers = new ArrayList<>();
	ArrayList<ArrayList<String>> list = new ArrayList<>();
	
	public int ExcelType = 0;
	public int JsonType = 1;
	public int CsvType = 2;
	
	private static String ENCRYPT_KEY = "ENCRYPT_KEY_PLACEHOLDER";
	private static String ENCRYPT_IV = "ENCRYPT_IV_PLACEHOLDER";
	
	
	int actualType = ExcelType;
	
	String folderpath = "Datasources"; // Folder containing the data source files (default "Datasources")
	String filepath= null;
	int actualIteration= 0;
	private int iterations = 0;
	public int currentIteration = 0;
	
    private static byte[] key; 
    private static SecretKeySpec secretKey; 
    /**
     * Static, so a separator set through any instance applies to every Datasources object.
     */
    private static String separator = ",";
	
	
	/**
	 * This method sets the current data source type (Excel, Json or Csv)
	 * 
	 * @param t - This must be a int constant equivalent to the type 0 = Excel. 1 = Json. 2 = Csv.
	 */
	public void setDataSourceType(int t) {
		 actualType = t;
	}
	
	
	/**
	 * This method sets the separator used when reading csv data sources
	 * 
	 * @param separatorChar - The separator used in the csv file
	 */
	public void setDataSourceSeparator(String separatorChar) {
		 separator = separatorChar;
	} 
	
	
	
	/**
	 * Builds a 128-bit AES key: the SHA-1 of the UTF-8 key bytes gives 20 bytes, and only the
	 * first 16 are kept. Returns null on any decoding or decryption failure.
	 */
	private String desencrypt(String encrypted) throws Exception {
		

        MessageDigest sha = null; 
        try { 
            key = ENCRYPT_KEY.getBytes("UTF-8"); 
            sha = MessageDigest.getInstance("SHA-1"); 
            key = sha.digest(key); 
            key = Arrays.copyOf(key, 16);  
            secretKey = new SecretKeySpec(key, "AES"); 
        } 
        catch (NoSuchAlgorithmException e) { 
            e.printStackTrace(); 
        } 
        catch (UnsupportedEncodingException e) { 
            e.printStackTrace(); 
        } 
  


        try { 
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5PADDING");  
            cipher.init(Cipher.DECRYPT_MODE, secretKey); 
            return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted))); 
        } 
        catch (Exception e) { 
            System.out.println("Error while decrypting: " + e.toString()); 
        } 
        return null;
		
		
	}
	
	
	
	
	/**
	 * This method returns the value of a specific key on a defined iteration (if excel data source)
	 * 
	 * @param key - The key specified in the header of the first row in the spreadsheet
	 * @param iteration - The iteration from which the data is going to be extracted
	 * @param separator - The separator used in the csv file
	 * @return String containing the value of the key
	 */
	@Deprecated
	public String  getValueFromDataSource(String key,int iteration,String separator) {
		
		// Any type other than Excel or Json falls through to CSV.
		if(actualType == ExcelType)return readExcelKeyByIteration(key,iteration);
		else if(actualType == JsonType) return readJsonKeyByIteration(key,iteration);
		else return readCSVKeyByIterarion(key,iteration,separator);
	}
	
	/**
	 * This method returns the value of a specific key on a defined iteration (if excel data source)
	 * The configured separator (default ",") is used
	 * 
	 * @param key - The key specified in the header of the first row in the spreadsheet
	 * @param iteration - The iteration from which the data is going to be extracted
	 * 
	 * @return String containing the value of the key
	 */
	public String  getValueFromDataSource(String key,int iteration) {
		
		if(actualType == ExcelType)return readExcelKeyByIteration(key,iteration);
		else if(actualType == JsonType) return readJsonKeyByIteration(key,iteration);
		else return readCSVKeyByIterarion(key,iteration,separator);
	}
	 
		
	/**
	 * This method sets the data source to be used 
	 * 
	 * @param f - This must be a string with the exact filename in it (including the extension)
	 */
	public void setDataSourceFile(String f) {
		
		// The type comes from a substring match, not the suffix, and .csv is checked first;
		// anything else is read as Excel.
		if(f.contains(".csv")) actualType = CsvType;
		else if(f.contains(".json")) actualType = JsonType;
		else actualType = ExcelType;
		
		// Joined with "/", which Windows takes too; the path is relative to the working directory.
		filepath = folderpath+"/"+f;
	
	}
	
	
	
	/**
	 * Writes value under the first header matching col (case-insensitive) on the first sheet; it
	 * counts data rows from zero. Returns false when no header matches or the row is missing, and
	 * rewrites the whole file.
	 */
	public boolean writeExcelDataSource(String col,int it,String value) {

		
		it++;// SUMA UNO YA QUE EL PRIMER VALOR ES EL TITULO
 
		try {
			
			killExcel("EXCEL.EXE"); //try to be sure it won't crash later 
			
			FileInputStream fsIP= new FileInputStream(new File(filepath)); //Read the spreadsheet that needs to be updated
			

			

			
			
			XSSFWorkbook wb = new XSSFWorkbook(fsIP); //Access the workbook
			XSSFSheet sheet = wb.getSheetAt(0); //Access the worksheet, so that we can update / modify it.
			Row row = sheet.getRow(0);
			int x = 0;
			for (Cell cell : row) {
             // A numeric header cell makes getStringCellValue throw, which ends the search and
             // returns false.
             if(cell.getStringCellValue().equalsIgnoreCase(col)) {         	 
            	 // getCell gives null for a never-written cell, so the catch creates it. If the
            	 // row itself is absent the catch throws too and false is returned.
            	 try {
         				// Creating a cell object and selecting the column from which the values are to be changed and also specifying the datatype for that column
         				Cell obtCell = sheet.getRow(it).getCell(x);
         				    // setting the values to the cells
         					obtCell.setCellValue(value); 
         } catch (Exception e) {
         				// If col does not have a cell in this "row" (it), you need to create one. 
         				Cell obtCell = sheet.getRow(it).createCell(x, CellType.STRING); 
  
         				// setting the values to the cells
         				obtCell.setCellValue(value);
         }
				  //Close input stream
                 fsIP.close();
                 //Overwrite the Excel file with the updated data.
                 FileOutputStream output_file =new FileOutputStream(new File(filepath));
                 //write the workbook to the output stream and close it
                 wb.write(output_file); 
                 output_file.close();
                 wb.close();
 				return true;
            }
             
				
             x++; //this is used to get the index of the column in case I can modify it or create a new one.
			}
			fsIP.close();
			wb.close();
			
	
		}catch(Exception  e) {
		    e.printStackTrace();
		}
		
		return false;
 

	}
	
/**
 * Writes a summary of values. Without isGeneralState they are joined, each followed by " // ":
 * {"a","b"} gives "a // b // ". Excel is not closed first here.
 */
public boolean writeExcelDataSource(String col,int it,String[]values,boolean isGeneralState) {

		
		it++;// SUMA UNO YA QUE EL PRIMER VALOR ES EL TITULO 
		String aux = "";
		String state = "PASSED";
		if(!isGeneralState) {
		for(int i = 0 ; i < values.length ; i++) {
			aux = aux + values[i] + " // ";
		}}else {
			
			// The last value matching a keyword decides: {"LOGIN ERROR","FAILED"} gives FAILED,
			// {"FAILED","LOGIN ERROR"} gives LOGIN ERROR. An empty array or no match gives PASSED.
			if(values.length > 0 ) {
				
				for(int i = 0 ; i < values.length ; i++) {
					
					if(values[i].contains("FAILED")|values[i].contains("ERROR")|values[i].contains("FAILURE"))state = "FAILED";
				     
					// "LOGIN ERROR" also contains "ERROR", so this check must come after the
					// FAILED one to override it.
					if(values[i].contains("LOGIN ERROR"))state = "LOGIN ERROR";
				
				}
			
			aux = state;
				
			}else{
				
				aux = "PASSED";
				
				
			}
			
			
			
		}
		try {	
			FileInputStream fsIP= new FileInputStream(new File(filepath)); //Read the spreadsheet that needs to be updated
			

			XSSFWorkbook wb = new XSSFWorkbook(fsIP); //Access the workbook
			XSSFSheet sheet = wb.getSheetAt(0); //Access the worksheet, so that we can update / modify it.
			Row row = sheet.getRow(0);
			int x = 0;
			for (Cell cell : row) {
             if(cell.getStringCellValue().equalsIgnoreCase(col)) {         	 
            	 try {
         				// Creating a cell object and selecting the column from which the values are to be changed and also specifying the datatype for that column
         				Cell obtCell = sheet.getRow(it).getCell(x);
         				    // setting the values to the cells
         					obtCell.setCellValue(aux); 
         } catch (Exception e) {
         				// If col does not have a cell in this "row" (it), you need to create one. 
         				Cell obtCell = sheet.getRow(it).createCell(x, CellType.STRING); 
  
         				// setting the values to the cells
         				obtCell.setCellValue(aux);
         }
				  //Close input stream
                 fsIP.close();
                 //Overwrite the Excel file with the updated data.
                 FileOutputStream output_file =new FileOutputStream(new File(filepath));
                 //write the workbook to the output stream and close it
                 wb.write(output_file); 
                 output_file.close();
                 wb.close();
 				return true;
            }
             
			
             x++; //this is used to get the index of the column in case I can modify it or create a new one.
			}
			fsIP.close();
			wb.close();
			
	
		}catch(Exception  e) {
		    e.printStackTrace();
		}
		
		return false;
 

	}

	
	/**
	 * Stores the current local time as a text cell in yyyy/MM/dd HH:mm:ss form, not as an Excel
	 * date value.
	 */
	public boolean writeExcelDataSourceDate(String col,int it) {

		
		it++;// SUMA UNO YA QUE EL PRIMER VALOR ES EL TITULO
		 DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
		 LocalDateTime now = LocalDateTime.now();
		String aux = dtf.format(now);
		try {
			FileInputStream fsIP= new FileInputStream(new File(filepath)); //Read the spreadsheet that needs to be updated
			

			
		
			XSSFWorkbook wb = new XSSFWorkbook(fsIP); //Access the workbook
			XSSFSheet sheet = wb.getSheetAt(0); //Access the worksheet, so that we can update / modify it.
			Row row = sheet.getRow(0);
			int x = 0;
			for (Cell cell : row) {
             if(cell.getStringCellValue().equalsIgnoreCase(col)) {
            	 
            	 try {
         				// Creating a cell object and selecting the column from which the values are to be changed and also specifying the datatype for that column
         				Cell obtCell = sheet.getRow(it).getCell(x);
         				 
         				    // setting the values to the cells
     					obtCell.setCellValue(aux);
    
         } catch (Exception e) {
         				// If col does not have a cell in this "row" (it), you need to create one. 
         				Cell obtCell = sheet.getRow(it).createCell(x, CellType.STRING); 
  
         				// setting the values to the cells
         				obtCell.setCellValue(aux);
         }

				  //Close input stream
                 fsIP.close();
                 //Overwrite the Excel file with the updated data.
                 FileOutputStream output_file =new FileOutputStream(new File(filepath));
                 //write the workbook to the output stream and close it
                 wb.write(output_file); 
                 output_file.close();
                 wb.close();
 				return true;
            }
             
             
			
             x++; //this is used to get the index of the column in case I can modify it or create a new one.
			}
			fsIP.close();
			wb.close();
			
	
		}catch(Exception  e) {
		    e.printStackTrace();
		}
		
		return false;
 

	}

	
	
	
	
	/**
	 * Returns the cell text as displayed, via DataFormatter; it counts data rows from zero. Gives
	 * null when the column or row is missing or reading fails, and "" for an empty cell in an
	 * existing row.
	 */
	public String readExcelKeyByIteration(String col,int it) {
		
		Workbook workbook = null;
	
		it++;// SUMA UNO YA QUE EL PRIMER VALOR ES EL TITULO

		String cellValue = null;
		try {
		
		workbook = WorkbookFactory.create(new File(filepath), null, true);
		Sheet sheet = workbook.getSheetAt(0);
		Row row = sheet.getRow(0);
		int x = 0;
		for (Cell cell : row) {
            if(cell.getStringCellValue().equalsIgnoreCase(col)) {
            	
            	Cell obtCell = sheet.getRow(it).getCell(x);
            	DataFormatter formatter = new DataFormatter();
            	cellValue = formatter.formatCellValue(obtCell);
            	workbook.close();
            	return cellValue;
            
          
           } 
            x++;
        }
		workbook.close();
		return null;
		
		}catch(Exception e) {
		
			try {
				if(workbook != null) workbook.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			
		} 
		return null;
	}
	
	

	
	/**
	 * split takes a regex, so separators such as "|" or "." must be escaped. Quotes are not
	 * handled, and trailing empty fields are dropped: "a,b," yields two fields, so the third
	 * column gives null.
	 */
	public String readCSVKeyByIterarion(String column,int iteration,String separator) {

		
		
		try (FileInputStream fs= new FileInputStream(filepath);
			BufferedReader br= new BufferedReader(new InputStreamReader(fs))) {
			
			boolean notFound = true;
			String[] line;
			String[] columns;
			int index = 0;
			
			columns = br.readLine().split(separator);	
			// With duplicate header names the last matching column wins.
			for(int i = 0 ; i < columns.length;i++) {
				if(columns[i].equalsIgnoreCase(column) ){
					notFound = false;
					index=i;
				}
				
			}
			if(notFound) {

				return null;
			}
				
			
			// Skips iteration data lines after the header, so iteration 2 reads the fourth line.
			// Reading past the end gives null.
			for(int i = 0; i < iteration; i++) {

				br.readLine();
			}
			
			line = br.readLine().split(separator);	

			return line[index];
	
		} catch (Exception e) {
			System.out.println("An error occurred.");
			e.printStackTrace();
			return null;
		}

		
	}
	
	/**
	 * Expects a top-level object keyed by the iteration as a string, e.g. {"0":{"user":"x"}};
	 * iteration is not shifted as in the Excel and CSV readers. A missing iteration or key gives
	 * null.
	 */
	public String readJsonKeyByIteration(String key,int iteration) {
		
		
		JSONParser parser = new JSONParser();
		try (FileReader reader = new FileReader(filepath)) {
		
		JSONObject jsonObject = (JSONObject)parser.parse(reader);
		HashMap it = (HashMap)jsonObject.get(Integer.toString(iteration));
		return it.get(key).toString();
		
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		
		
	}
	
	public int getTotalIterations() {
		
		
		if(actualType == ExcelType) return ExcelReadIterations();
		// JSON sources always report zero iterations.
		if(actualType == JsonType) return 0;
		if(actualType == CsvType) return CsvReadIterations();
		return 0;
		
	}

	/**
	 * Counts header cells with non-empty text and returns one less, e.g. five headers give 4; the
	 * result is also stored in iterations.
	 */
	private int  ExcelReadColumns(){
	
		
		try {
			Workbook workbook;
			workbook = WorkbookFactory.create(new File(filepath));
			Sheet sheet = workbook.getSheetAt(0);
			Row row = sheet.getRow(0);

			int x = 0;
			for (Cell cell : row) {
				
				
	            
				boolean result = (!(cell.getCellType().equals(CellType.BLANK)) & cell.getStringCellValue().length()>0);
	            if(result)x++;
	        }

			iterations = x-1;
			workbook.close();
			return x-1;
			
			}catch(Exception e) {
				e.printStackTrace();
				
			}
			return 0;
		
	}
	

	/**
	 * Counts rows whose first-column value is non-empty, the column being named by cell A1. The
	 * header row counts too, hence x-1: a header plus three filled rows gives 3.
	 */
	private int ExcelReadIterations() {

		
		

		
	
		try {

			// Excel is closed first so the file is not locked; opening is retried once if it still
			// fails.
			killExcel("EXCEL.EXE");// MATADO ANTIGUO
			Workbook workbook;
			   try
			    {
				   workbook = WorkbookFactory.create(new File(filepath));
				   
	
			    }
			    catch(Exception e)
			    {
			    	// Retry once if the first attempt to open the file failed
				   workbook = WorkbookFactory.create(new File(filepath));
			      
	
			    }
			   
			

			Sheet sheet = workbook.getSheetAt(0);

			
			int x = 0;
			String fcolumn = sheet.getRow(0).getCell(0).getStringCellValue();
			
			
		
		for (Row row : sheet) {

				
				 
		            try
		            {
		            // readExcelKeyByIteration adds one back, so getRowNum()-1 reads this same row;
		            // each call reopens the file.
		            if(readExcelKeyByIteration(fcolumn,row.getRowNum()-1).length()>0)x++;
		         
		            }
		            catch(Exception e)
		            {
		            	if(readExcelKeyByIteration(fcolumn,row.getRowNum()-1)!=null)x++;
		            	
		            }
		            
		       

				
	        }

			iterations = x-1;
			workbook.close();
			return x-1;
		
		}catch(Exception e) {
			e.printStackTrace();
			
		}
		return 0;
	}

	/**
	 * Counts every line, blank ones included, minus the header: a header plus three lines gives 3,
	 * and an empty file gives -1.
	 */
	private int CsvReadIterations() {
		
		
		int i = 0;
		
		try {
			FileInputStream fs= new FileInputStream(filepath);
			BufferedReader br= new BufferedReader(new InputStreamReader(fs));
			
			
			
		while(br.readLine() != null) {
			i++;
		}
			br.close();
			iterations = i-1; 
			return i-1;
		}catch(Exception e)  { 
			System.out.println("An error occurred.");
			e.printStackTrace();
			return 0;
	}
	}

	private void setDataSourceFolder(String f) {
		
		folderpath = f;
	}
	

	
	private void generateHTMLFromPDF(String filename) {
		
		
		
        try {
        PDDocument pdf = PDDocument.load(new File("C:\\Users\\PC\\Downloads\\certificacionElectronicaGranos.pdf"));
        PDFTextStripper parser = new PDFTextStripper();

		
        String dom = parser.getText(pdf);
        System.out.println(dom);
        pdf.close();
        
        }catch(Exception e) {
        	e.printStackTrace();
        }	
        
		
		
		
	}
	
	 /**
	  * Runs Windows taskkill by image name without /F, which asks the process to close. exec does
	  * not wait, so the 1.5 s sleep gives it time to exit; failures are only printed.
	  */
	 private static void killExcel(String name)
    {
        try
        {
            Runtime.getRuntime().exec("taskkill /IM " + name);
            Thread.sleep(1500);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
 
    }
	
}
