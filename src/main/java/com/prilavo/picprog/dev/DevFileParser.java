package com.prilavo.picprog.dev;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.dom4j.tree.DefaultEntity;

/**
 * Parse .dev files, and write in XML format.
 * Files have this format:<br>
 * &nbsp;&nbsp;pic12f629.dev<br>
 * &nbsp;&nbsp;pic12f683.dev<br>
 * &nbsp;&nbsp;pic12f675.dev<br>
 * &nbsp;&nbsp;pic12f615.dev<br>
 * &nbsp;&nbsp;pic12f635.dev<br>
 * &nbsp;&nbsp;...
 */
public class DevFileParser implements PicDeviceInfoConstants {

	/**
	 * One logger is shared by all instances. It is created on first use by either the constructor
	 * or getLogger().
	 */
	private static Logger m_logger = null;

	/**
	 * The root element of the XML file.
	 */
	Element m_eleRoot;
	
	/**
	 * My very own dom4j document.
	 */
	Document m_docDom4j;


	public DevFileParser() {
		if (m_logger == null) m_logger = getLogger();
	}

	/**
	 * Static so that code with no instance can log. The first call creates the logger and later
	 * calls reuse it.
	 */
	protected static Logger getLogger() {
		if (m_logger == null)  m_logger = Logger.getLogger(DevFileParser.class);
		return m_logger;
	}

	/**
	 * For each pic*.dev file in fileSrcDir, writes <lowercase device name>.xml into fileDestDir.
	 * If the source directory is missing, nothing is written and only an error is logged.
	 */
	public void parseFiles(File fileSrcDir, File fileDestDir) {
		if (!fileSrcDir.exists() || !fileSrcDir.isDirectory()) {
			// Directory does not exist
			getLogger().error("DevFileParser: parseFiles() called with non existing src directory ");
			return;
		}

		// Create a filter for the files in the folder to get only .dev's
		FilenameFilter filter = new FilenameFilter() {
			// Matching ignores case, so both PIC16F877.DEV and pic16f877.dev are accepted.
			public boolean accept(File dir, String name) {
				name = name.toLowerCase();
				if (name.indexOf("pic") == 0 && name.endsWith(".dev")) return true;
				return false;
			}
		};

		// list() returns bare file names, so the reader path below is built by joining the
		// directory and the name.
		String[] astrDevFiles = fileSrcDir.list(filter);
		System.out.println("DevFileParser: Found " + astrDevFiles.length + " pic*.dev files");
		getLogger().info("DevFileParser: Found " + astrDevFiles.length + " pic*.dev files");

		// Loop through each .dev file
		for (int i=0; i<astrDevFiles.length; i++) {
			String strDevFile = astrDevFiles[i];
			BufferedReader bufrd = null;
			try {
				// Get device name, by removing the ".dev" extension
				String strDevName = strDevFile.substring(0, strDevFile.length() - 4);
				strDevName =strDevName.toLowerCase();

				// Get device type
				String strDevType = null;
				// Only these four prefixes set a device type. Any other name leaves strDevType
				// null.
				if (strDevName.startsWith("pic16c")) strDevType = "PIC16C";
				else if (strDevName.startsWith("pic16f")) strDevType = "PIC16F";
				else if (strDevName.startsWith("pic18c")) strDevType = "PIC18C";
				else if (strDevName.startsWith("pic18f")) strDevType = "PIC18F";

				// Get programming type
				String strProgType = getProgType(strDevName);

				if (strDevType == "unknown") {
					// Skip unknown Device Type
				}
				else if (strProgType == "UNKNOWN") {
					// Skip unknown Programming Type
				}
				else {
					// We have a Programming Type and Device Type, so lets start parsing!

					// Create a BufReader to read the file
					bufrd = new BufferedReader(new FileReader(fileSrcDir.getAbsolutePath() 
							+ File.separatorChar + strDevFile));

					// Create the absolute name of the destination XML file
					String strDstFile = fileDestDir.getAbsolutePath() + File.separatorChar + strDevName + ".xml";

					//----------------------------------
					//- Create document               --
					//----------------------------------
					m_docDom4j = DocumentHelper.createDocument();

					// DeviceInfo.getName() and getDevType() read back "name" and "type" from this
					// root. adrwidth is always written as "16".
					m_eleRoot = m_docDom4j.addElement("device")
							.addAttribute("name", strDevName)
							.addAttribute("type", strDevType)
							.addAttribute("progtype", strProgType)
							.addAttribute("adrwidth", "16");

					// parseFile() adds to the m_docDom4j and m_eleRoot fields, so both must be set
					// just above. The next file replaces them.
					parseFile(bufrd, strProgType, strDevType);

					//----------------------------------
					//- Write document to XML file     --
					//----------------------------------

					{
						XMLWriter writer = null;
						try {
							// Create a writer to write to file			
							OutputFormat format = OutputFormat.createPrettyPrint();
							format.setNewlines(true);
							// "\n" is used on every platform, so the same input gives the same
							// output bytes on any OS.
							format.setLineSeparator("\n");
							writer = new XMLWriter(new FileWriter(new File(strDstFile)), format);

							// Values copied from the .dev line are written as they are. A value
							// containing '&' or '<' makes the output file not well-formed.
							writer.setEscapeText(false); //disable & => &amp; replacement
							writer.write(m_docDom4j);
						} catch (IOException e) {
							// A write failure is only logged, and the loop goes on to the next
							// file. Part of a file may be left on disk.
							getLogger().error("(DevFileParser) Error while writing XML file");
						} finally {
							// Close the writer
							try {
								if ( writer != null) writer.close();
							} catch (Exception ex) { }
						}
					}
				}
			} catch (FileNotFoundException e1) {
				// A missing source file is reported here, and the remaining files are still
				// processed.
				e1.printStackTrace();
			} finally {
				// Close the reader
				try {
					if (bufrd != null) bufrd.close();
				} catch (IOException ex) { }
			}

		}
	}

	/**
	 * Determine the Programing Type, using the device name.
	 * @param strDevName Device name, in lowercase. Example: pic18f452
	 * @return Programming type, in uppercase. Example: 18FXX80_XX85 
	 */
	private String getProgType(String strDevName) {
		// Stays "UNKNOWN" when no rule below matches. PIC18C names never match one, so their files
		// are not converted.
		String strProgType = "UNKNOWN";

		// A name that ends right after its prefix, such as "pic16c", makes charAt(0) throw. The
		// catch turns this into a warning and "UNKNOWN".
		try {
			if (strDevName.startsWith("pic16c")) {
				String strPostNum = strDevName.substring(6);
				// Only the first digit after the prefix counts. For example, pic16c74, pic16c65
				// and pic16c923 all get 16C6XC7XC9X.
				if (strPostNum.charAt(0) == '6') strProgType = "16C6XC7XC9X";
				else if (strPostNum.charAt(0) == '7') strProgType = "16C6XC7XC9X";
				else if (strPostNum.charAt(0) == '9') strProgType = "16C6XC7XC9X";
			}
			else if (strDevName.startsWith("pic16f")) {
				String strPostNum = strDevName.substring(6);

				// The exact "87" and "88" tests run before startsWith("87"), so pic16f87 gets
				// 16F87F88 and not 16F8XX. A trailing 'a' selects the A variant: pic16f628a gives
				// 16F6XXA and pic16f877a gives 16F87XA.
				if (strPostNum.startsWith("62")) {
					if (strDevName.endsWith("a")) strProgType = "16F6XXA";
					else strProgType = "16F62X";
				}
				else if (strPostNum.equals("87")) strProgType = "16F87F88";
				else if (strPostNum.equals("88")) strProgType = "16F87F88";
				else if (strPostNum.startsWith("87")) {
					if (strDevName.endsWith("a")) strProgType = "16F87XA";
					else strProgType = "16F8XX";
				}
			}
			else if (strDevName.startsWith("pic18f")) {
				String strPostNum = strDevName.substring(6);
				// Three-digit suffixes are classified by their last digit. pic18f452 and pic18f458
				// both give 18FXX2_XX4.
				if ( strPostNum.length() == 3 ) {
					if (strPostNum.charAt(2) == '2' || strPostNum.charAt(2) == '8') strProgType = "18FXX2_XX4";
				}
				else if (strPostNum.length() == 4) {
					// "22"/"27" are tested first. So pic18f8722 gives 18F8722FAM, pic18f4525 gives
					// 18FX525_X621 and pic18f4680 gives 18FXX80_XX85.
					if (strPostNum.endsWith("22") || strPostNum.endsWith("27")) strProgType = "18F8722FAM";
					else if (strPostNum.endsWith("621") || strPostNum.endsWith("525")) strProgType = "18FX525_X621";
					else if (strPostNum.endsWith("585") || strPostNum.endsWith("680")) strProgType = "18FXX80_XX85";
				}
			}
		}
		catch (Exception ex) {
			getLogger().warn("(DevFileParser) Unknown Programming Type - " + strDevName);
		}

		return strProgType;
	}

	/**
	 * Parse a dev file, adding elements to global m_docDom4j document
	 * @param bufrd
	 * @param strProgType Programming type, in uppercase. Example: 18FXX80_XX85
	 * @param strDevType Device type, in uppercase. Example: PIC18F
	 */
	private void parseFile(BufferedReader bufrd, String strProgType, String strDevType) {
		// Get line end that file uses
		String strLineEnd = "\r\n";


		// eleLastAdded is the element created by the most recent recognised line. Later field,
		// setting and checksum lines attach to its nearest bits, field or settings ancestor.
		Element ele = null;
		Element eleLastAdded = null;

		// Holds one grouping element per key ("voltages", "memory", "config") for this file. Each
		// group is created on first use.
		Map mapElements = new HashMap();
		String strLineLower;

		try {
			String strLine;
			// Lines are trimmed before the '#' test, so indented comments are also skipped. Empty
			// lines match no prefix and add nothing.
			while((strLine = bufrd.readLine()) != null) {
				strLine = strLine.trim();

				// If line is a comement, then skip it
				if (strLine.length() > 0 && strLine.charAt(0) == '#') continue;
				
				// Keys and prefixes are matched against this lowercase copy. Values are cut from
				// strLine so they keep their original case.
				strLineLower = strLine.toLowerCase();

				//----------------------------------
				//- Parse the Voltages             --
				//----------------------------------
				if (strLineLower.startsWith("vdd")) {
					ele = getOrCreateElement(mapElements, "voltages");
					eleLastAdded = ele = ele.addElement("vdd");

					// If range contains a value
					String[] astr = decodeRange(strLineLower, strLine, "range");
					if (astr != null) ele.addAttribute("min", astr[0]).addAttribute("max", astr[1]);

					// If default contains a value
					String strValue = getValue(strLineLower, strLine, "dflt");
					if (strValue != null) ele.addAttribute("default", strValue);
				}
				else if (strLineLower.startsWith("vpp")) {
					ele = getOrCreateElement(mapElements, "voltages");
					eleLastAdded = ele = ele.addElement("vpp");

					// Get range
					String[] astr = decodeRange(strLineLower, strLine, "range");
					if (astr != null) ele.addAttribute("min", astr[0]).addAttribute("max", astr[1]);
					
					// Get default range
					astr = decodeRange(strLineLower, strLine, "dfltrange");
					if (astr != null) ele.addAttribute("defmin", astr[0]).addAttribute("defmax", astr[1]);
					
					// If nominal contains a value
					String strValue = getValue(strLineLower, strLine, "nominal");
					if (strValue != null) ele.addAttribute("nominal", strValue);
				}

				//----------------------------------
				//- Parse the Memory sections      --
				//----------------------------------
				if (strLineLower.startsWith("pgmmem")) {
					ele = getOrCreateElement(mapElements, "memory");
					eleLastAdded = ele = ele.addElement("program");
					
					String[] astr;
					// PIC16 devices are word addressed, so their ranges are turned into byte
					// addresses. Other types keep the text as written.
					if (strDevType == "PIC16C" || strDevType == "PIC16F") astr = decodeWordRange(strLineLower, strLine, "region");
					else astr = decodeRange(strLineLower, strLine, "region");
					
					if (astr != null) ele.addAttribute("min", astr[0]).addAttribute("max", astr[1]);
				}
				if (strLineLower.startsWith("cfgmem")) {
					ele = getOrCreateElement(mapElements, "memory");
					eleLastAdded = ele = ele.addElement("config");
					
					String[] astr;
					if (strDevType == "PIC16C" || strDevType == "PIC16F") astr = decodeWordRange(strLineLower, strLine, "region");
					else astr = decodeRange(strLineLower, strLine, "region");
					
					if (astr != null) ele.addAttribute("min", astr[0]).addAttribute("max", astr[1]);
				}
				if (strLineLower.startsWith("testmem")) {
					ele = getOrCreateElement(mapElements, "memory");
					eleLastAdded = ele = ele.addElement("test");
					
					String[] astr;
					if (strDevType == "PIC16C" || strDevType == "PIC16F") astr = decodeWordRange(strLineLower, strLine, "region");
					else astr = decodeRange(strLineLower, strLine, "region");
					
					if (astr != null) ele.addAttribute("min", astr[0]).addAttribute("max", astr[1]);
				}
				if (strLineLower.startsWith("userid")) {
					ele = getOrCreateElement(mapElements, "memory");
					eleLastAdded = ele = ele.addElement("userid");
					
					String[] astr;
					if (strDevType == "PIC16C" || strDevType == "PIC16F") astr = decodeWordRange(strLineLower, strLine, "region");
					else astr = decodeRange(strLineLower, strLine, "region");
					
					if (astr != null) ele.addAttribute("min", astr[0]).addAttribute("max", astr[1]);
				}
				if (strLineLower.startsWith("devid")) {
					ele = getOrCreateElement(mapElements, "memory");
					eleLastAdded = ele = ele.addElement("devid");
					
					String[] astr;
					if (strDevType == "PIC16C" || strDevType == "PIC16F") astr = decodeWordRange(strLineLower, strLine, "region");
					else astr = decodeRange(strLineLower, strLine, "region");
					
					if (astr != null) ele.addAttribute("min", astr[0]).addAttribute("max", astr[1]);
					String strValue;
					if ((strValue = getValue(strLineLower, strLine, "idmask")) != null) ele.addAttribute("idmask", strValue);
					if ((strValue = getValue(strLineLower, strLine, "id")) != null) ele.addAttribute("id", strValue);
				}
				if (strLineLower.startsWith("eedata")) {
					ele = getOrCreateElement(mapElements, "memory");
					eleLastAdded = ele = ele.addElement("eeprom");

					String[] astr;
					if (strDevType == "PIC16C" || strDevType == "PIC16F") astr = decodeWordRange(strLineLower, strLine, "region");
					else astr = decodeRange(strLineLower, strLine, "region");
					
					if (astr != null) {
						// Offset the EEPROM region by the start of device data
						int iEepromStart = 0;
						int iEepromEnd = 0;
						
						try {
							// If decoding fails, any value not yet decoded stays 0, and the
							// element still gets offset addresses.
							iEepromStart = Integer.decode(astr[0]);
							iEepromEnd = Integer.decode(astr[1]);
						}
						catch (NumberFormatException ex) { 
							getLogger().error("Error while parsing string - " + ex.getMessage());
						}

						// For PIC16, the region 0x0-0xff becomes the bytes 0x0-0x1ff above, then
						// 0x4200-0x43ff here. For PIC18, 0x0-0xff becomes 0xf00000-0xf000ff.
						if (strDevType == "PIC16C" || strDevType == "PIC16F") {
							iEepromStart += 0x4200;
							iEepromEnd += 0x4200;
						}
						else if (strDevType == "PIC18C" || strDevType == "PIC18F") {
							iEepromStart += 0xf00000;
							iEepromEnd += 0xf00000;
						}

						// Written as lowercase hex without leading zeros.
						ele.addAttribute("min", "0x" + Integer.toHexString(iEepromStart));
						ele.addAttribute("max", "0x" + Integer.toHexString(iEepromEnd));
					}
				}
				if (strLineLower.startsWith("bkbgvectmem")) {
					ele = getOrCreateElement(mapElements, "memory");
					eleLastAdded = ele = ele.addElement("bkgvect");
					String[] astr;
					if (strDevType == "PIC16C" || strDevType == "PIC16F") astr = decodeWordRange(strLineLower, strLine, "region");
					else astr = decodeRange(strLineLower, strLine, "region");
					if (astr != null) ele.addAttribute("min", astr[0]).addAttribute("max", astr[1]);
				}

				//----------------------------------
				//- Parse the CFGBITS              --
				//----------------------------------
				if (strLineLower.startsWith("cfgbits")) {
					ele = getOrCreateElement(mapElements, "config");
					eleLastAdded = ele = ele.addElement("bits");

					String strValue;
					if ((strValue = getValue(strLineLower, strLine, "key")) != null) ele.addAttribute("key", strValue);
					if ((strValue = getValue(strLineLower, strLine, "addr")) != null) {
						// PIC16 word addresses are doubled. For example, 0x2007 becomes 0x400e.
						if (strDevType == "PIC16C" || strDevType == "PIC16F") strValue = convertWord2ByteAddress(strValue);
						ele.addAttribute("addr", strValue);
					}
					if ((strValue = getValue(strLineLower, strLine, "unused")) != null) ele.addAttribute("unused", strValue);
				}

				if (strLineLower.startsWith("field")) {
					// A field line with no earlier cfgbits in the current chain has no "bits"
					// element to attach to, and is dropped.
					ele = search4Element(eleLastAdded, "bits");
					if (ele != null) {
						eleLastAdded = ele = ele.addElement("field");

						String strValue;
						if ((strValue = getValue(strLineLower, strLine, "key")) != null) ele.addAttribute("key", strValue);
						if ((strValue = getValue(strLineLower, strLine, "mask")) != null) ele.addAttribute("mask", strValue);
						if ((strValue = getValue(strLineLower, strLine, "desc")) != null) ele.addAttribute("desc", strValue);
					}
				}

				if (strLineLower.startsWith("setting")) {
					// Settings attach under the nearest "field". Without one, the line is dropped.
					ele = search4Element(eleLastAdded, "field");
					if (ele != null) {
						eleLastAdded = ele = ele.addElement("settings");

						String strValue;
						if ((strValue = getValue(strLineLower, strLine, "req")) != null) ele.addAttribute("req", strValue);
						if ((strValue = getValue(strLineLower, strLine, "value")) != null) ele.addAttribute("value", strValue);
						if ((strValue = getValue(strLineLower, strLine, "desc")) != null) ele.addAttribute("desc", strValue);
					}
				}

				if (strLineLower.startsWith("checksum")) {
					// Checksums attach under the nearest "settings". Without one, the line is
					// dropped.
					ele = search4Element(eleLastAdded, "settings");
					if (ele != null) {
						eleLastAdded = ele = ele.addElement("checksum");

						String strValue;
						if ((strValue = getValue(strLineLower, strLine, "type")) != null) ele.addAttribute("type", strValue);
						if ((strValue = getValue(strLineLower, strLine, "protregion")) != null) ele.addAttribute("protregion", strValue);
					}
				}
				
			}
		} catch (IOException e) {
			// A read error ends this file, but the elements added so far are still written by the
			// caller.
			getLogger().error("DevFileParser: Error while parsing file - " + e.getMessage());
		}
	}

	/**
	 * Convert the passed in word address to a byte address. This is used for devices that are word addressable.
	 * @param strWordAddress Word address, in a format accepted by Integer.decode(). Example: 0x2007.
	 * @return Equivalent BYTE based address, in hex, with leading 0x. Example: 0x400e
	 */
	private String convertWord2ByteAddress(String strWordAddress) {
		int iAdrWord = 0;
		try {
			iAdrWord = Integer.decode(strWordAddress);
		}
		catch (Exception ex) { 
			getLogger().error("Error while converting byte to word - " + ex.getMessage());
		}
		
		// If we have a valid address
		if (iAdrWord > 0) {
			return "0x" + Integer.toHexString(iAdrWord * 2);
		}

		return "0x0";
	}

	/**
	 * Step backwards through parents of ele, until one with a name of strName is found. The first
	 * such ele if returned. If not found, null is returned.
	 * @param ele Element from where to start looking. We first look at this element, then all parents.
	 * @param strName Name of element to look for among me and my parents. This is case sensitive!
	 * @return Element with a matching name, or null.
	 */
	private Element search4Element(Element ele, String strName) {
		// The search checks ele itself first, then each parent up to the root. Names must match
		// exactly, including case.
		if (ele == null) return null;
		
		// Check if passed in element is a match
		if (ele.getName().equals(strName)) return ele;
		
		// Passed in element does not have a name match, so check the parents
		Element eleCurr = ele;
		do {
			eleCurr = eleCurr.getParent();
			if (eleCurr == null) return null;
			if (eleCurr.getName().equals(strName)) {
				return eleCurr;
			}
		} while (true);

	}

	/**
	 * On first request for a key, a blank line and a heading comment are added before the new
	 * group. Later requests return the same element, so each group appears once, in order of first
	 * use.
	 */
	private Element getOrCreateElement(Map mapElements, String strKey) {
		Object obj = mapElements.get(strKey);
		if (obj == null) {
			if (strKey.equals("voltages")) {
				m_eleRoot.add(new DefaultEntity("", "\n\n"));
				m_eleRoot.addComment("Voltages");
			}
			else if (strKey.equals("memory")) {
				m_eleRoot.add(new DefaultEntity("", "\n\n"));
				m_eleRoot.addComment("Memory (All values are byte addresses!)");
			}
			else if (strKey.equals("banks")) {
				m_eleRoot.add(new DefaultEntity("", "\n\n"));
				m_eleRoot.addComment("Banks");
			}
			else if (strKey.equals("config")) {
				m_eleRoot.add(new DefaultEntity("", "\n\n"));
				m_eleRoot.addComment("Config");
			}
			
			Element ele = m_eleRoot.addElement(strKey);
			mapElements.put(strKey, ele);
			return ele;
		}
		else {
			return (Element)obj;
		}
	}

	/**
	 * Get value belonging to key. The value is the text following the first '=' after the key. A value
	 * starting with '"' may contain whitespace. Example<br>
	 * strLineLower        = "cfgbits (key=config addr=0x2007)"<br>
	 * strKey = "addr"<br>
	 * return "0x2007"<br>
	 * @param strLineLower Line to search for key with a value. String must have been converted to lower case!
	 * @param strLine Original line, with value case. Example Code would be in mixed case if 'My Code' was in the source line.
	 * @param strKey Key to search for. Example "idmask"
	 * @return Value attached to key, null is key could not be found.
	 */
	private String getValue(String strLineLower, String strLine, String strKey) {
		// Only whole keys match. In "devid (... idmask=0x3fe0 id=0x0460)", searching for "id"
		// skips "devid" and "idmask" and returns "0x0460".
		int iIndex = 0;
		
		// Any index past the end of the line is caught below and gives null. This happens, for
		// example, when the key or '=' is the last character.
		try {
			do {

				// Find position of key
				iIndex = strLineLower.indexOf(strKey, iIndex);
				if (iIndex != -1) {

					// Ensure there is no letter or digit in front of key, else check other occurances
					if (iIndex > 0 && Character.isLetterOrDigit(strLineLower.charAt(iIndex - 1))) {
						iIndex++;
						continue;
					}

					// Ensure there is no letter or digit behind key, else check other occurances
					if (iIndex < strLineLower.length() && Character.isLetterOrDigit(strLineLower.charAt(iIndex + strKey.length())) ) {
						iIndex++;
						continue;
					}


					// We now know we have a valid key

					// Find "="
					iIndex = strLineLower.indexOf('=', iIndex);
					if (iIndex != -1) {
						iIndex++;
						
						// Found '=', So now extract the text!
						// Skip any whitespace, quotes or apostrophes
						boolean bPhrase = false;
						// Leading spaces, quotes and apostrophes are skipped. A double quote marks
						// a phrase, so spaces inside it do not end the value.
						do {
							char cCurr = strLineLower.charAt(iIndex);
							if (cCurr == '"') {
								iIndex++;
								bPhrase = true;
							}
							else {
								if (Character.isWhitespace(cCurr) || cCurr == '\'') iIndex++;
								else break;
							}
						} while (true);

						// Find end of value. Whitespace only ends the value if it is not a phrase
						int iEnd = iIndex + 1;
						do {
							if (iEnd < strLineLower.length()) {
								char cCurr = strLineLower.charAt(iEnd);
								if ((!bPhrase && Character.isWhitespace(cCurr)) || cCurr == ')' || cCurr == '\'' || cCurr == '"') break;
								iEnd++;
							}
							else break;
						} while (true);
						
						// Indices found in strLineLower are applied to strLine, so both strings
						// must be the same length.
						return strLine.substring(iIndex, iEnd);
					}

				}

			} while (iIndex != -1 );
		}
		catch (Exception ex) {
			getLogger().error("(DevFileParser) Error while searching for value!");
		}
		return null;
	}


	/**
	 * Return two values, which are separated by a '-'. Example:<br>
	 * strLineLower        = "region=f000-ffff"<br>
	 * strKey        = "region"<br>
	 * return {"f000", "ffff"}<br>
	 * @param strLineLower Line to search. String must have been converted to lower case!
	 * @param strLine Original line, with value case. Example Code would be in mixed case if 'My Code' was in the source line.
	 * @param strKey Key to search for. Example "region"
	 * @return two Strings that are separated by '-'
	 */
	private String[] decodeRange(String strLineLower, String strLine, String strKey) {
		String strValue = getValue(strLineLower, strLine, strKey);

		// If we have a value
		if (strValue != null) {
			// Split in two, using '-' as delimiter
			String[] astr = strValue.split("-");

			// If we have found two values
			if (astr.length == 2) {
				return astr;
			}
		}
		return null;
	}

	/**
	 * Return two values, which are separated by a '-'. The two values are word addresses, and are converted
	 * to byte addresses. Example:<br>
	 * strLine        = "region=0x1000-0x17ff"<br>
	 * strKey        = "region"<br>
	 * return {"0x2000", "0x2fff"}<br>
	 * @param strLineLower Line to search. String must have been converted to lower case!
	 * @param strLine Original line, with value case. Example Code would be in mixed case if 'My Code' was in the source line.
	 * @param strKey Key to search for. Example "region"
	 * @return two Strings that are separated by '-'
	 */
	private String[] decodeWordRange(String strLineLower, String strLine, String strKey) {
		String strValue = getValue(strLineLower, strLine, strKey);
		
		// If we have a value
		if (strValue != null) {
			// Split in two, using '-' as delimiter
			String[] astr = strValue.split("-");

			// If we have found two values
			if (astr.length == 2) {
				// min becomes min*2 and max becomes max*2+1, the last byte of the last word. For
				// example, 0x1000-0x17ff becomes 0x2000-0x2fff.
				int iAdrMin = 0;
				int iAdrMax = 0;
				
				try {
					iAdrMin = Integer.decode(astr[0]);
					iAdrMax = Integer.decode(astr[1]);

					// If we have a valid address, else if first address is 0, then leave containing 0x0
					if (iAdrMin > 0) {
						astr[0] = "0x" + Integer.toHexString(iAdrMin * 2);
					}
					
					// If we have a valid address, else if first address is 0, then leave containing 0x0
					if (iAdrMax > 0) {
						astr[1] = "0x" + Integer.toHexString(iAdrMax * 2 + 1);
					}
				}
				catch (NumberFormatException ex) { 
					getLogger().error("Error while parsing word range - " + ex.getMessage());
				}

				return astr;
			}
		}
		return null;
	}

}
