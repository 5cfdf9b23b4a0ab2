package com.prilavo.netloader.parsers;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Abstract class for other parsers to extend.
 *
 */
public abstract class FileParser {

  /**
   * Created on first use by getLogger(), so always read it through that method.
   */
  private static Logger m_logger = null;
  
  /**
   * Set to true if output file must be in zipped format.
   */
  public static final String ATTR_ZIP = "zip";

  /**
   * The destination file.  At times can be a gzipped file.
   */
  protected File fileDst = null;

  /**
   * Map holding key/value attributes for eg ZIP - Can be used to add files to dstFile zip file, or not.
   */
  Map mapAttributes = new HashMap();

  /**
   * Add a key/value pair to the Attribute hashmap.  This map can be used by other parsers to configure
   * the behavior.  For example, if "ZIP" keyword is added, and the parser base class supports "zipped" files,
   * then the final file will in zipped format.
   * Key/value pairs added in the Map using addAttribute can be used as additional input variables to change the 
   * behavior of the FileParser.
   * Use null as value to remove the key/attribute.
   */
  public void addAttribute(String key, Object value) {
    // A null value keeps the key in the map. getBoolAttribute then returns false for that key.
    mapAttributes.put(key, value);
  }
  
  /**
   * Get logger
   * @return Logger to use for logging
   */
  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(FileParser.class);
    }
    return m_logger;
  }

  /**
   * Returns a Parser based on the specified file type
   * @param strFileExt Extension of output file (ie bin, cla, html, zip etc).
   * @return FileParser object to use.
   */
  public static FileParser getParser(String strFileExt) {
    // A null extension throws NullPointerException here. The extension only goes into the log
    // line; every type gets a FileParserDefault.
    strFileExt = strFileExt.toUpperCase();

    getLogger().info("Getting parser for file type: " + strFileExt);

    return new FileParserDefault();
  }

  /**
   * Parses the specified src file and stores into the dst file.
   * @param fileSrc Source file, the file to parse.
   * @param fileDst Destination file, format to put into.  If null then a temporary file is created, else the file is used.
   * @param mapAttr Input Map with key/value attributes, which can be used to modify the behavior of this FileParser.
   *     Can decide if fileDst files must be added, if output file must be zipped, etc
   * @return Newly created dst file, null on error.
   */
  public abstract File parseFile(File fileSrc, File fileDst, final Map mapAttr);

  /**
   * Returns the boolean value of the specified integer attribute name that was set with the
   * {@link #addAttribute} method.  It returns false when the attribute name was killed 
   * or was not initially set via {@link #addAttribute}.
   * @param strName Name of attribute.
   * @return Value of the specified attribute name.  Returns false if the attribute
   * name was killed or was not initially set via {@link #addAttribute}.
   */
  protected boolean getBoolAttribute(String strName) {
    if (!mapAttributes.containsKey(strName)) return false;
    // Values are cast to String, so any other value type throws ClassCastException.
    String value = (String) mapAttributes.get(strName);
    if (value == null || value.length() == 0) return false;
    // Only the first character counts: "1" or "10" gives true, while "true" or "0" gives false.
    if (value.charAt(0) == '1') return true;
    return false;
  }
  
}
