package com.prilavo.netloader;

import com.prilavo.netloader.parsers.FileParser;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>Title: WebfilesProp</p>
 * <p>Description: This class is used to load and store the list of webfiles, together with the
 * reserved block, file system id and output file settings.</p>
 */
public class WebfilesProp {

	/**
	 * Keyed by the file name as written in the file, so a repeated file line replaces the earlier
	 * entry.
	 */
	HashMap mapWebfiles = new HashMap();
	ArrayList listComments = new ArrayList();

	
	Integer intResBlock = null;

	String strOutfile = null;

	Integer intFsysId = null;


	/**
	 * Clears all properties
	 */
	public void clear() {
		mapWebfiles.clear();
		listComments.clear();
		intResBlock = null;
		strOutfile = null;
		intFsysId = null;
	}


	HashMap getFiles() {
		return mapWebfiles;
	}


	Integer getReservedBlock() { return intResBlock; }
	void setReservedBlock(int iResBlock) { intResBlock = new Integer(iResBlock); }
	

	String getOutFile() { return strOutfile; }
	void setOutFile(String strOutfile) { this.strOutfile = strOutfile; }
	
	public Integer getFsysId() { return intFsysId; }
	public void setFsysId(int fsysId) { intFsysId = new Integer(fsysId); }


	/**
	 * Load the properties file.
	 * @param f - File to load.
	 */
	public void load (File f) {
		// Nothing is cleared first. Loaded values are merged into the current state and comments
		// are appended.
		BufferedReader bufis = null;
		// Only comments before the first other line are kept. A blank line also ends this section,
		// and later ';' lines are ignored.
		boolean bLeadingComments = true;
		int indx;
		
		try {
			//Open file for reading
			bufis = new BufferedReader(new FileReader(f));
			String strLine;

			//Leading lines starting with ';' are comments. All other lines are "name = value" entries,
			//like "file = index.htm /c", "reserved_block", "fsys_id" or "outfile".
			while( (strLine = bufis.readLine()) != null){
				//Remove leading and trailing spaces
				strLine = strLine.trim();
				// Keys are matched case-insensitively by prefix only, so a key like "filename" is
				// also read as "file".
				String strLineLwr = strLine.toLowerCase();
				
				//If we read in a comments, then add it to our comments list
				if (bLeadingComments) {
					if (  (strLine.length() >= 1) && (strLine.charAt(0) == ';') ) {
						listComments.add(strLine);
						continue;
					}
					else {
						bLeadingComments = false;
					}
				}
								
				//If line starts with "file", then extract file. 
				if (strLineLwr.startsWith("file")) {
						indx=strLine.indexOf('=');
						if (indx != -1) {
							if (strLine.length() > indx+1) {
								String strFileName = strLine.substring(indx+1).trim();
								
								//We have the actual file name here
								
								//now check if we have any file attributes. This is stored in the same line after the file name
								
								//first check for a dot which identifies the extension
								if ((indx = strFileName.indexOf('.'))!= -1) {
									//found a dot. We now have the file extension
		
									boolean bCompressed = (strFileName.indexOf("/c") == -1) ? false : true;
									
									// Extract the file name.
									// Set the index to the white space before /c
									indx++;
									// Cuts the name at the first whitespace after its first dot,
									// so "file = index.htm /c" yields "index.htm" with zip "1".
									// "/c" anywhere after '=' marks it compressed, and a name
									// without a dot is skipped.
									while (indx < strFileName.length()) {
										if (Character.isWhitespace(strFileName.charAt(indx))) {
											break;
										}
										indx++;
									}
									strFileName = strFileName.substring(0, indx);
									
									// File names resolve against the folder holding this
									// properties file.
									Webfile wf = new Webfile(new File(f.getParent(), strFileName));
									
									//Add all parse attributes to Webfile
									wf.addAttribute(FileParser.ATTR_ZIP, bCompressed ? "1" : "0");
									
									mapWebfiles.put(strFileName, wf);
		
								}
							}
						}
				}
				else if (strLineLwr.startsWith("reserved_block")) {
					indx = strLine.indexOf('=');
					if (indx != -1) {
						if (strLine.length() > indx+1) {
							String strResBlock = strLine.substring(indx+1).trim();
							try {
								// Integer.decode accepts decimal, "0x" or "#" hex and leading-zero
								// octal, so "0x10" and "16" both give 16. An unparsable value
								// leaves the setting null.
								intResBlock = Integer.decode(strResBlock);
							}
							catch (RuntimeException e) {
								intResBlock = null;
							}
						}
					}
				}
				else if (strLineLwr.startsWith("fsys_id")) {
					indx = strLine.indexOf('=');
					if (indx != -1) {
						if (strLine.length() > indx+1) {
							String strFsysType = strLine.substring(indx+1).trim();
							try {
								intFsysId = Integer.decode(strFsysType);
							}
							catch (RuntimeException e) {
								intFsysId = null;
							}
						}
					}
				}
				else if (strLineLwr.startsWith("outfile")) {
					indx = strLine.indexOf('=');
					if (indx != -1) {
						if (strLine.length() > indx+1) {
							strOutfile = strLine.substring(indx+1).trim();
						}
					}
				}
				else {
					//ignore all other lines
				}
			}
		}
		catch (Exception ex) {
			// Any exception stops reading, and entries read up to that point are kept.
			System.out.println("Exception!!!!!!!! = "+ex.getMessage());
		}
		finally	 {
			//Close the File
			try { if (bufis != null) bufis.close(); } catch (IOException e) {}
		}

	}


	/**
	 * Save all properties to file.
	 * @param file - File to save to.
	 * @param mapSelectedFiles - HashMap containing all Webfile objects to put in Webfiles.ini.
	 * @return True if the file was written, false on a write error.
	 */
	public boolean store(File file, HashMap mapSelectedFiles) {
		BufferedWriter bufwr = null;
		try	 {
			bufwr=new BufferedWriter(new FileWriter(file));

			//Write header comments to file
			if (listComments.size() != 0) {
				for (int i=0; i<listComments.size(); i++) {
					String s = (String) listComments.get(i);
					bufwr.write(s);
					bufwr.newLine();
				}
			}
			else {
				// With no stored comments this default header is written, and after the reload it
				// becomes the comment list.
				bufwr.write(";This file is used by the Prilavo Web Page Uploading program. It contains");
				bufwr.newLine();
				bufwr.write(";a list of all files that should be uploaded to the web server.");
				bufwr.newLine();
			}
			
			//Store reserved block
			bufwr.newLine();
			// Reserved block and fsys id must both be set. A null here throws
			// NullPointerException, which is not caught here, so nothing is reloaded.
			bufwr.write("reserved_block = "+intResBlock.toString());
			bufwr.newLine();

			
			//Store FSYS_ID
			bufwr.newLine();
			bufwr.write("fsys_id = "+intFsysId.toString());
			bufwr.newLine();

			//Store OUTFILE (if it has been set)
			bufwr.newLine();
			if (strOutfile != null) {
				bufwr.write("outfile = "+strOutfile);
				bufwr.newLine();
			}

			
			//Now append all selected files
			bufwr.newLine();
			Set set = mapSelectedFiles.entrySet();
            Iterator iter = set.iterator();
            while (iter.hasNext()) {
            	Map.Entry entry = (Map.Entry)iter.next();
            	Webfile wf = (Webfile)entry.getValue();
				
				bufwr.write("file = "+wf.getName());
				if (wf.isCompressed()) 
					bufwr.write(" /c");
				bufwr.newLine();
		    }
			// Closed here, so that an error writing out the buffer is reported too
			bufwr.close();
        }
		catch(IOException e)	{
			// On a write error the in-memory state is left as it was, without reloading.
			return false;
		}
		finally	{
			//Close the File
			try { if (bufwr != null) bufwr.close(); } catch (IOException e) {}
		}

		//Reload the properties from the file just written
		mapWebfiles.clear();
    	listComments.clear();
    	// After the reload, mapWebfiles holds only the stored selection. Reserved block, fsys id
    	// and outfile are not cleared first, so a value missing from the file keeps its old value.
    	load(file);
    	return true;
	}

}
