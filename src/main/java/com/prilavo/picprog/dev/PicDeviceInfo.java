package com.prilavo.picprog.dev;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * This allows reading of certain PIC specific info of these devices.
 *
 */
public class PicDeviceInfo extends DeviceInfo implements PicDeviceInfoConstants {


  /**
   * To gain speed when writing log statements
   */
  private static Logger m_logger = null;

  /**
   * Program Type constant (Unknown)
   */
  public final static String PROGTYPE_UNKNOWN = "UNKNOWN";

  /**
   * Program Type constant (16C6X/C7X/C9X)
   */
  public final static String PROGTYPE_16C6XC7XC9X = "16C6XC7XC9X";

  /**
   * Program Type constant (16x62x)
   */
  public final static String PROGTYPE_16F62X = "16F62X";

  /**
   * Program Type constant (16x62xA, 16FXXA)
   */
  public final static String PROGTYPE_16F62XA = "16F6XXA";

  /**
   * Program Type constant (16x8XX)
   */
  public final static String PROGTYPE_16F8XX = "16F8XX";


	/**
	 * Program Type constant (16x87xA)
	 */
	public final static String PROGTYPE_16F87XA = "16F87XA";


  /**
   * Program Type constant (16F87x88)
   */
  public final static String PROGTYPE_16F87F88 = "16F87F88";


  /**
   * Program Type constant (18FXX2_XX4)
   */
  public final static String PROGTYPE_18FXX2_XX4 = "18FXX2_XX4";


  /**
   * Program Type constant (18FX525_X621)
   */
  public final static String PROGTYPE_18FX525_X621 = "18FX525_X621";

  /**
   * Program Type constant (18F8722 Family)
   */
  public final static String PROGTYPE_18F8722FAM = "18F8722FAM";


  /**
   * Program Type constant (18FXX80_XX85)
   */
  public final static String PROGTYPE_18FXX80_XX85 = "18FXX80_XX85";


  /**
   * String constant indicating the background vector memory section
   */
  public final static String MEMSEC_BKBGVECT = "bkgvect";

  /**
   * String constant indicating the config memory section
   */
  public final static String MEMSEC_CONFIG = "config";

  /**
   * String constant indicating the device id memory section
   */
  public final static String MEMSEC_DEVID = "devid";

  /**
   * String constant indicating the Eeprom memory section
   */
  public final static String MEMSEC_EEPROM = "eeprom";

  /**
   * String constant indicating the program memory section
   */
  public final static String MEMSEC_PROGRAM = "program";

  /**
   * String constant indicating the test memory section
   */
  public final static String MEMSEC_TEST = "test";

  /**
   * String constant indicating the userid memory section
   */
  public final static String MEMSEC_USERID = "userid";


  /**
   * Contains the program type
   */
  String m_strProgType = null;

  /**
   * Reads the given device xml file and stores references to its memory sections.
   */
  public PicDeviceInfo(File file) {
    // Must run first, because everything below reads m_eleRoot.
    load(file);

    Node node;

    //Save a reference to the memory section
    if ((node = m_eleRoot.selectSingleNode("/device/memory/bkgvect")) != null)
      m_mapMemsec.put(MEMSEC_BKBGVECT, node);
    if (( node = m_eleRoot.selectSingleNode("/device/memory/config")) != null)
      m_mapMemsec.put(MEMSEC_CONFIG, node);
    if (( node = m_eleRoot.selectSingleNode("/device/memory/devid")) != null)
      m_mapMemsec.put(MEMSEC_DEVID, node);
    if (( node = m_eleRoot.selectSingleNode("/device/memory/eeprom")) != null)
      m_mapMemsec.put(MEMSEC_EEPROM, node);
    if (( node = m_eleRoot.selectSingleNode("/device/memory/program")) != null)
      m_mapMemsec.put(MEMSEC_PROGRAM, node);
    if (( node = m_eleRoot.selectSingleNode("/device/memory/test")) != null)
      m_mapMemsec.put(MEMSEC_TEST, node);
    if (( node = m_eleRoot.selectSingleNode("/device/memory/userid")) != null)
      m_mapMemsec.put(MEMSEC_USERID, node);

    //Get the Address Width
    try {
      // A missing attribute makes parseInt throw NumberFormatException too, so it is logged and
      // m_iAdrWidth is left unchanged.
      m_iAdrWidth = Integer.parseInt(m_eleRoot.attributeValue("adrwidth"));
    }
    catch (NumberFormatException e) {
      getLogger().error("(PicDeviceInfo) 'adrwidth' attribute contained illegal value!");
    }
  }


  /**
   * This creates and returns a logger for this plugin.
   *
   * @return a logger for this class
   */
  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(PicDeviceInfo.class);
    }
    return m_logger;
  }


  /**
   * Fills the given Range with the range of the memory section with the given name.
   *
   * @return true if the memory section exists and its range could be read, else false.
   */
  public boolean getMemsecRange(Range range, String strMemsec) {
    if (m_mapMemsec.containsKey(strMemsec)) {
      Element eleMemsec = (Element) m_mapMemsec.get(strMemsec);
      try {
        // Integer.decode accepts "0x" or "#" hex, and a leading 0 as octal. Example: "0x2100"
        // gives 8448, while "010" gives 8, not 10.
        range.max = Integer.decode(eleMemsec.attributeValue("max")).intValue();
      }
      catch (NumberFormatException | NullPointerException e) {
        getLogger().error("(DeviceInfo) Error decoding max atribute - "+e.getMessage());

        return false;
      }
      try {
        // max is already written when min fails, so on false the Range may hold a new max together
        // with an old min.
        range.min = Integer.decode(eleMemsec.attributeValue("min")).intValue();
      }
      catch (NumberFormatException | NullPointerException e) {
        getLogger().error("(DeviceInfo) Error decoding min atribute - "+e.getMessage());
        return false;
      }

      return true;
    }

    return false;
  }


  /** Returns the child elements of the config element */
  public List getConfigElement() {
    // A direct child of the root, not the /device/memory/config section element.
    Element eleConf = m_eleRoot.element("config");
    if  (eleConf != null) {
      return eleConf.elements();
    }
    else
      return null;
  }


  /**
   * This loads or reloads the XML file into the DocXML variable.
   *
   */
  private void load(File file) {
    try {
      SAXReader reader = new SAXReader();
      //Do not resolve external entities
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      // Both general and parameter external entities are left unresolved.
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      m_docXml = reader.read(file);
    }
    catch (Exception e) {
      getLogger().error("PluginInfo caused an exception: ", e);
    }
    getLogger().debug("PicDeviceInfo: Read " + file.getAbsolutePath());

    m_eleRoot = m_docXml.getRootElement();
  }


  /** Returns the Program Type of the device, ie, PROGTYPE_16F87F88, PROGTYPE_16F62XA, etc...
   *
   */
  public String getProgType() {
    // Read once and cached; a missing attribute is cached as PROGTYPE_UNKNOWN too.
    if (m_strProgType == null) {
      Node node = m_eleRoot.selectSingleNode( "/device" );
      //Get "progtype" node
      if ((node != null) && (node.getNodeType() == Element.ELEMENT_NODE))
        m_strProgType = ((Element)node).attributeValue("progtype");
      if (m_strProgType == null)
        m_strProgType = PROGTYPE_UNKNOWN;
    }
    return m_strProgType;
  }


  public int getEepromSize() {
    Range range = new Range();
    getMemsecRange(range, MEMSEC_EEPROM);
    // A max of 0 counts as no EEPROM, so a section that spans only address 0 also reports 0.
    // Otherwise it is inclusive: 0x2100..0x21FF gives 256.
    if (range.max == 0)
      return 0;
    else
      return (range.max - range.min + 1);
  }


  public int getProgramMemorySize() {
    Range range = new Range();
    getMemsecRange(range, MEMSEC_PROGRAM);
    // Same rule as getEepromSize: a max of 0 counts as no program memory.
    if (range.max == 0)
      return 0;
    else
      return (range.max - range.min + 1);
  }


  /**
   * Returns the address range for the program memory section.
   *
   * @return Returns a Range object containing the program section range.
   */
  public Range getProgramAdrRange() {
    Range range = new Range();
    getMemsecRange(range, MEMSEC_PROGRAM);
    // When the section is missing, the fields stay as a new Range sets them.
    return range;
  }


  /**
   * Returns the address range for the EEprom memory section.
   *
   * @return Returns a Range object containing the EEprom range.
   */
  public Range getEepromAdrRange() {
    Range range = new Range();
    getMemsecRange(range, MEMSEC_EEPROM);
    return range;
  }


  /**
   * Returns the address range for the Config memory section.
   *
   * @return Returns a Range object containing the Config range.
   */
  public Range getConfigAdrRange() {
    Range range = new Range();
    getMemsecRange(range, MEMSEC_CONFIG);
    return range;
  }


  /**
   * Returns the address range for the DevId memory section.
   *
   * @return Returns a Range object containing the DevId range.
   */
  public Range getDevIdAdrRange() {
    Range range = new Range();
    getMemsecRange(range, MEMSEC_DEVID);
    return range;
  }


  /**
   * Returns the address range for the UserId memory section.
   *
   * @return Returns a Range object containing the UserId range.
   */
  public Range getUserIdAdrRange() {
    Range range = new Range();
    getMemsecRange(range, MEMSEC_USERID);
    return range;
  }



}
