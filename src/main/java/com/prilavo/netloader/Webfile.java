package com.prilavo.netloader;

import com.prilavo.netloader.parsers.FileParser;
import com.prilavo.netloader.parsers.FileParserDefault;

import java.io.File;
import java.util.HashMap;

import org.apache.log4j.Logger;

/** Describes all information about a file */
public class Webfile implements Comparable{ 
	/** A Logger object.  */
    private static Logger m_logger = null;

	/** Contains the file itself */
	File file;

	/** The parsed file. This is the file to upload. The parsed file may be the same file as
	 * contained in the file attribute.
	 */
	File parsedFile = null;
	
	/** All parser attributes required for parsing the file */
	HashMap mapFileParserAttributes = new HashMap();

	
	/**
	 * Constructor
	 * @param file
	 */
	public Webfile(File file) {
		this.file = file;
	}


	/** Returns the Logger. If it is created, then it is returned, else it is created */
    static protected Logger getLogger() {
        if (m_logger == null) {
            m_logger = Logger.getLogger(Webfile.class);
        }
        return m_logger;
    }


    /** Parses the file with a parser chosen by its extension, and returns the parsed file */
	public File getParsedFile()
	{
		//Create a parser according to file extension
		FileParser fp;
    	// A name without a dot gets the default parser. A name ending in a dot passes an empty
    	// extension.
    	int indexDot = file.getName().lastIndexOf('.');
		if (indexDot == -1)
			fp = new FileParserDefault();  
		else {
			String strFileExtension = file.getName().substring(indexDot+1);
			fp = FileParser.getParser(strFileExtension);
		}
			
		//parse the file and get a modified file
		parsedFile = fp.parseFile(file, null, mapFileParserAttributes);
		
		// Parsing runs again on every call and replaces parsedFile.
		return parsedFile;
	}


	/**
	 * Returns the compression attribute. If true, then comppress attribute is set, else not.
	 * @return boolean
	 */
	public boolean isCompressed()
	{
		 //get compress attribute. If true of false, then return it
		if (!mapFileParserAttributes.containsKey(FileParser.ATTR_ZIP)) return false;
		
		String value = (String)mapFileParserAttributes.get(FileParser.ATTR_ZIP);
		// Only a value starting with '1' counts as compressed. An empty value throws
		// StringIndexOutOfBoundsException.
		if (value.charAt(0) == '1')
			return true;
		else
			return false;
	}


	/**
	 * Add an attribute for file parser.
	 * @param name - Name of parameter.
	 * @param value - Value of parameter.
	 */
	public void addAttribute(String name, String value)
	{
		mapFileParserAttributes.put(name, value);
	}


	/**
	 * Sets or removes the compress attribute of the file.
	 * @param bCompressed - True if file is to be compressed
	 */
	public void setCompressed(boolean bCompressed)
	{
		if (bCompressed)
		{
			addAttribute(FileParser.ATTR_ZIP, "1");
    		getLogger().info("Webfile setCompressed called");
		}
		else
		{
			mapFileParserAttributes.remove(FileParser.ATTR_ZIP);
		}
	}
	
	
	/**
	 * Returns the file name as it will be after uploading. Normally this name is the same
	 * as getName(), unless file is comrpressed in whick case it is converted from <name>.txt to <NAME>.ZTX.
	 * FAT names of compressed files are returned as upper case
	 * @return strFatName, for example INDEX.ZHT
	 */
	public String getFatName() {
		String strFatName = getName();
		String strFatNameUpper = strFatName.toUpperCase();
		//if compressed, then translate file extension to FAT name
		if (isCompressed()) {
			// Compressed "index.htm" gives "INDEX.ZHT". Compressed "logo.png" falls through to the
			// generic rule and gives "LOGO.ZPN".
			int indexDot = strFatName.lastIndexOf('.');
			if (indexDot != -1) {
				String strNameWithoutExtension = strFatNameUpper.substring(0, indexDot);
				String strFileExtension = strFatNameUpper.substring(indexDot+1);
				if (strFileExtension.equals("TXT"))
					return strNameWithoutExtension + ".ZTX";
				else if (strFileExtension.equals("HTM"))
					return strNameWithoutExtension + ".ZHT";
				else if (strFileExtension.equals("JS"))
					return strNameWithoutExtension + ".ZJS";
				else if (strFileExtension.equals("CSS"))
					return strNameWithoutExtension + ".ZCS";
				else if (strFileExtension.length() >= 2) {
				    getLogger().warn("Created FAT name for unknow compressed file type: "+getName());
					return strNameWithoutExtension + ".Z" + strFileExtension.substring(0, 2);
				}
				else {
                    getLogger().error("Could not create FAT name for file: "+getName());
				}
			}
		}
		
		// Reached for uncompressed names, names without a dot and one-letter extensions. The name
		// keeps its original case.
		return strFatName;
	}

	
	public File getFile() { return file; }
		
	public String getName() { return file.getName(); }
	
	
	 // Implementation of the Comparable interface
	public int compareTo(Object o) {
		// The argument must be a String file name, not a Webfile. Other types throw
		// ClassCastException.
		return file.getName().compareTo((String)o);
	}

}
