package ml.machdas;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.util.Objects;

import org.eclipse.swt.printing.PrinterData;

/**
 * This class represents a saved printer and printerdata configuration
 */
public class PrinterConfiguration implements Serializable,Cloneable {
	
	private static final long serialVersionUID = -1637368385932180799L;
	
	public String driver;
	public String name;
	public int scope;
	public int copyCount;
	public boolean collate;
	public boolean printToFile;
	public String fileName;
	public static int ALL_PAGES = PrinterData.ALL_PAGES;
	public static int SELECTION = PrinterData.SELECTION;
	public static int PAGE_RANGE = PrinterData.PAGE_RANGE;
	
	
	/**
	 * Creates a PrinterConfiguration object with default printer data and
	 * the selection scope
	 */
	public PrinterConfiguration(){
		// setTo copies the default scope, so SELECTION is set afterwards to override it.
		setTo(new PrinterData());
		scope=SELECTION;
	}

	/**
	 * Create an PrinterConfiguration obeject based on a given printerData object (may be null)
	 * 
	 * @param printerData
	 */
	public PrinterConfiguration(PrinterData printerData){
		// A null argument, as returned by a cancelled PrintDialog, yields default data with
		// SELECTION scope. Otherwise the scope from printerData is kept.
		if(printerData==null){
			setTo(new PrinterData());
			scope=SELECTION;
		}else
			setTo(printerData);
	}
	
	
	public Object Clone(){
		// The copy goes through a PrinterData round trip, so all seven fields reach the new
		// object.
		PrinterData data=this.toPrinterData();

		return new PrinterConfiguration(data);
	}
	
	/**
	 * performs a deep comparison with the given configuration
	 */
	public boolean equals(PrinterConfiguration configuration){
		// The strings go through compareStrings, so two nulls are equal and null never equals a
		// non-null.
		if(this.compareStrings(this.driver, configuration.driver) 
				&& this.compareStrings(this.name, configuration.name)
				&& this.scope == configuration.scope
				&& this.copyCount == configuration.copyCount
				&& this.collate == configuration.collate
				&& this.printToFile == configuration.printToFile
				&& this.compareStrings(this.fileName, configuration.fileName))
			return true;
		else
			return false;
	}
	
	/**
	 * the same deep comparison for callers that pass an Object, such as collections
	 */
	public boolean equals(Object object){
		return object instanceof PrinterConfiguration && equals((PrinterConfiguration) object);
	}
	
	public int hashCode(){
		return Objects.hash(driver, name, scope, copyCount, collate, printToFile, fileName);
	}
	
	/**
	 * checks if the driver is configured
	 */
	public boolean driverIsConfigured(){
		if(driver!=null)
			return true;
		else
			return false;
	}
	
	/**
	 * copy settings from the given printerdata object
	 * and store them into this object
	 * 
	 * @param printerData
	 * The printerdata object to copy configuration from
	 */
	public void setTo(PrinterData printerData){
		
		// null fields stay null; non-null strings are copied into new instances.
		if(printerData.driver!=null)
			this.driver=new String(printerData.driver);
		else
			this.driver=null;

		if(printerData.name!=null)
			this.name=new String(printerData.name);
		else
			this.name=null;
		
		this.scope=printerData.scope;
		this.copyCount=printerData.copyCount;
		this.collate=printerData.collate;
		this.printToFile=printerData.printToFile;
		if(printerData.fileName!=null)
			this.fileName=new String(printerData.fileName);
		else
			this.fileName=null;
	}
	
	/**
	 * Creates an SWT PrinterData object and fills it with values
	 * out of this PrinterConfiguration object
	 * 
	 * return
	 * A filled PrinterData object
	 */
	public PrinterData toPrinterData(){
		// Each call returns a new PrinterData, so changing it does not alter this configuration.
		PrinterData printerData=new PrinterData();
		
		//save driver configuration
		if(this.driver!=null)
			printerData.driver=new String(this.driver);
		else
			printerData.driver=null;
		
		//save name configuration
		if(this.name!=null)
			printerData.name=new String(this.name);
		else
			printerData.name=null;
		
		//Save other values...
		printerData.scope=this.scope;
		printerData.copyCount=this.copyCount;
		printerData.collate=this.collate;
		printerData.printToFile=this.printToFile;
		// GTK's PrintDialog returns the file as a file: URI, but Printer expects a path
		if(this.fileName!=null)
			printerData.fileName=this.fileName.startsWith("file:")?new File(URI.create(this.fileName)).getPath():new String(this.fileName);
		else
			printerData.fileName=null;
		
		return printerData;
	}
	
	/**
	 * Helper method to do a deep comparison of Strings
	 * Test two strings for equality
	 * @param string1
	 * @param string2
	 * 
	 * @return
	 * True, if Strings are equal otherwise false
	 */
	private boolean compareStrings(String string1,String string2){
		// Both strings null gives true, exactly one null gives false, and otherwise equals
		// decides.
		if(string1!=null && string2!=null){
			if(!string1.equals(string2))
				return false;
		}else{
			if(string1!=string2)
				return false;
		}
		return true;
	}
}
