package com.prilavo.xmlprops;

import com.prilavo.util.Dummies;

import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * This abstract class implements methods that allow an xml file to be loaded and stored to/from the
 * defined {@link XMLPropBean} and {@link XMLPropList} variables.
 * <br><br>
 * Typically a class would extend this class to create an application specific implementation.
 * <br><br>
 * Some properties of the XMLProps class:
 *  - Map that wraps an XMLPropBean class
 *  - Map that wraps an XMLPropList class
 */
public abstract class XMLProps  implements XMLPropsRmi {
    static final Logger m_logger = Logger.getLogger(XMLProps.class);

    final static String ELE_XMLPROPS = "XMLProps"; //The XMLPropBean and XMLPropList must all be defined between <XMLProps> and </XMLProps> tags

    final static String ATR_VALUE = "value";
    final static String ATR_TYPE = "type";
    final static String ATR_TITLE = "title";
    final static String ATR_SHORT_DESC = "shortDesc";

    /**
     * The element name used to store a short description of properties in xml files
     */
    final static String ELE_SHORT_DESC = "shortDesc";

    /**
     * The element name used to store a description in xml files
     */
    final static String ELE_DESCRIPTION = "description";

    //Attribute used to store the name of a font
    final static String ATR_FONT_NAME = "name";

    //Attribute used to store the style of a font
    final static String ATR_FONT_STYLE = "style"; //"plain", or "bold" or "italic" or "bold+italic"

    //Attribute used to store the size of a font
    final static String ATR_FONT_SIZE = "size";

    final static String ELE_NESTELE_RANGE = "range"; //Element used in xml file to specify range of int
    final static String ATR_NESTELE_RANGE_MIN = "min"; //Attribute used in xml element to store min value
    final static String ATR_NESTELE_RANGE_MAX = "max"; //Attribute used in xml element to store max value
    final static String ELE_NESTELE_CHOICE = "choice"; //Element used in xml file to specify a choice outputs

    /**
     * String used for XML attribute for the String value of ans XMLProp object.
     */
    final static String STR_VALUE = ATR_VALUE;

    /**
     * String used for XML attribute for the XMLProp Type.
     */
    final static String STR_TYPE = ATR_TYPE;

    /** Buffer used for invoking methods by reflection (must alwayas be of size 1) */
    protected transient Object m_aobjArg[] = new Object[1];

    private final transient Class  m_aclassString[] = {String.class};
    private final transient Class  m_aclassFont[]   = {Font.class};
    /**
     * Integer.TYPE is the primitive int, so bean setters for int and colour must take int. A
     * setter taking Integer would not be found and would be logged as an undefined element.
     */
    private final transient Class  m_aclassInt[]    = {Integer.TYPE};
    private final transient Class  m_aclassChar[]   = {Character.TYPE};
    private final transient Class  m_aclassByte[]   = {Byte.TYPE};
    private final transient Class  m_aclassBoolean[] = {Boolean.TYPE};

    protected File m_fileProps = null;
    protected boolean m_bPropsLoadedFromFile = false;

    /**
     * Map that contains all the XMLPropBeans that are supported and associated with the
     * XML file.
     * <br><br>
     * WATCH OUT: THis map must always exist and not null!!!
     */
    protected Map m_mapXMLProp = new HashMap();


    /**
     * @param file The XML file where the properties are loaded and saved to.
     */
    public XMLProps(File file) {
        // The file need not exist yet; load reports a missing file by throwing.
        m_fileProps = file;
    }

    public XMLProps addXMLProp(XMLProp propObj) {
        // Props are keyed by name, so adding a second prop with the same name replaces the first.
        // Returning this allows chained calls.
        m_mapXMLProp.put(propObj.getXMLPropName(), propObj );

        return this;
    }

    public XMLProp getXMLProp(String strXMLPropName) {
        // An unknown name gives null.
        return (XMLProp)m_mapXMLProp.get(strXMLPropName);
    }

    /**
     * Returns an XMLPropBean Dom4J Element.
     * @param strXMLPropBeanName The name of XMLPropBean to get
     */
    public Element getXMLPropBeanDom4jElement(String strXMLPropBeanName) {
        // Each call parses the file again and reflects its current contents, not what load read.
        if (!m_fileProps.exists()) return null; //Return null if file does not exist

        Document document = getDocument(m_fileProps);
        if (document == null) return null; //Return null if file can not be read

        Element eleProps = document.getRootElement();
        if (eleProps == null)  return null;

        // Bean elements must be direct children of a root <XMLProps> element and are matched by
        // their name attribute.
        Node nodeProp = eleProps.selectSingleNode("/XMLProps/XMLPropBean[@name='"+strXMLPropBeanName+"']" );
        if ((nodeProp == null) || (nodeProp.getNodeType() != Node.ELEMENT_NODE)) return null;
        // Detaching leaves the element without a parent, so the caller gets a standalone element.
        // The document was parsed fresh for this call, so the file on disk is not changed.
        nodeProp.detach();
        return (Element)nodeProp;
    }

    /**
     * Returns an XMLPropList Dom4J Element.
     * @param strXMLPropListName The name of XMLPropList to get
     */
    public Element getXMLPropListDom4jElement(String strXMLPropListName) {
        if (!m_fileProps.exists()) return null; //Return null if file does not exist
        Document document = getDocument(m_fileProps);
        if (document == null) return null; //Return null if file can not be read

        Element eleProps = document.getRootElement();
        if (eleProps == null)  return null;

        Node nodeProp = eleProps.selectSingleNode("/XMLProps/XMLPropList[@name='"+strXMLPropListName+"']" );
        if ((nodeProp == null) || (nodeProp.getNodeType() != Node.ELEMENT_NODE)) return null;
        nodeProp.detach();
        return (Element)nodeProp;
    }


    /**
     * Will load in all the XMLPropBeans that are in the defined XML file.
     * If any defined XMLPropBeans do not exist in the file, they will keep their defaults and an error is logged.
     * After this method is run, each one of the XMLPropBeans will contain properties as defined in the XML file.
     * <br><br>
     * Throws a FileNotFoundException if the xml file does not exist, to allow the caller to handle a missing file.
     */
    public void load() throws DocumentException, MalformedURLException, FileNotFoundException {
        // The flag is cleared before throwing, so werePropsLoadedFromFile reports false after a
        // failed load.
        if (!m_fileProps.exists()) {
            m_bPropsLoadedFromFile = false;
            throw new FileNotFoundException("Could not find given file: "+m_fileProps.getAbsolutePath());
        }

        Document document = getDocument(m_fileProps);
        if (document == null) {
            m_bPropsLoadedFromFile = false;
            throw new DocumentException("Could not read given file: "+m_fileProps.getAbsolutePath());
        }
        // The flag is set once the file exists and has been read, before any bean is updated.
        // Missing bean entries below do not clear it.
        m_bPropsLoadedFromFile = true;

        Element eleProps = document.getRootElement();

        // HashMap values come in no fixed order, so beans are updated in an unspecified order.
        Collection collValues = m_mapXMLProp.values();

        for (Iterator iterator = collValues.iterator(); iterator.hasNext(); ) {
            XMLProp propCurr = (XMLProp)iterator.next();

            // Only XMLPropBean entries are filled from the file; XMLPropList entries are left as
            // they are.
            if (propCurr.getXMLPropType() == XMLProp.ELE_XMLPROPBEAN) {
                String strPropName = propCurr.getXMLPropName();
                //Look for a Node with a name attribute with the same name as the current property.
                Node nodePropBean = eleProps.selectSingleNode("/XMLProps/XMLPropBean[@name='" + strPropName + "']");
                if (nodePropBean == null) {
                    String strErr = "The given XML file("+m_fileProps+") does not contain an entry for the '"+strPropName+"' XMLPropBean object! All properties will be initialized with default values!";
                    Logger.getLogger(XMLProps.class).error(strErr);
                } else if (nodePropBean.getNodeType() == Node.ELEMENT_NODE) {
                    updateBeanWithEle((XMLPropBean)propCurr, (Element)nodePropBean);
                }
            } else if (propCurr.getXMLPropType() == XMLProp.ELE_XMLPROPLIST) {
                //XMLPropLists are not loaded from the XML file
            }
        }
    }


    /**
     *
     * @param file The File to read the XML Document from
     * @return A org.dom4j Document that this method populates as it parses the given XML File, or null on error.
     */
    private Document getDocument(File file) {
        try {
            SAXReader reader = new SAXReader();
            //External entities are not resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return reader.read(file);

        } catch (Exception e) {
            System.err.println("Err: XMLProps.getXMLPropBeanDom4jElement() caused and exception whilereading the XML file - " + e.getMessage());
            e.printStackTrace();
            // Every read or parse failure ends here. It is printed to stderr and null is returned
            // instead of an exception.
            return null;
        }
    }



    /**
     * This method is used to populate an {@link XMLPropBean} with a given org.dom4j.Element definition. The element
     * definition contains the typical XML properties as would be found in an XML configuration file.
     *
     * @param xmlPropBean The XMLPropBean object to update
     * @param ele The element definition that contains the needed information.
     */
    private boolean updateBeanWithEle(XMLPropBean xmlPropBean, Element ele) {
        Class classXMLPropBean = xmlPropBean.getClass();

        // Only direct children of the bean element are read. Each child is one property, and
        // children without a type attribute are skipped below.
        List  listChildren = ele.elements();
        int   iSize = listChildren.size();

        for (int i=0; i<iSize; i++) {
            Element eleCurr = (Element)listChildren.get(i);

            String strEleName = eleCurr.getName();
            String strType = eleCurr.attributeValue(ATR_TYPE);
            String strValue = eleCurr.attributeValue(ATR_VALUE);
            if (strType == null) {
                //Elements without a type are skipped
            } else {
                char cFirstCharOfTypeName;
                // Type names are matched case-insensitively. The first-character test only narrows
                // the branch; the full equals still decides.
                strType = strType.toLowerCase();
                cFirstCharOfTypeName = strType.charAt(0);

                if ((cFirstCharOfTypeName == 's') && (strType.equals("string"))) {
                    if (strValue!=null) {
                        try {
                            // The shared one-slot array is overwritten for every element, so
                            // loading must not run on the same instance from more than one thread
                            // at a time.
                            m_aobjArg[0] = strValue;
                            // The setter name is "set" followed by the element name exactly as
                            // written in the XML, so element <Foo> needs a public setFoo(String).
                            // The case of the element name matters.
                            Method m = classXMLPropBean.getMethod("set" + strEleName, m_aclassString);
                            m.invoke(xmlPropBean, m_aobjArg);
                        } catch (NoSuchMethodException e) {
                            System.err.println("Err: " + m_fileProps.getName() + " contains an undefined element(String): " + strEleName);
                        } catch (Exception ex) {
                            Logger.getLogger(XMLProps.class).error("Error while invoking method set"+strEleName, ex);
                        }
                    }
                } else if ((cFirstCharOfTypeName == 'f') && (strType.equals("font"))) {
                    try {
                        //Fist get additional attributes defined for Font objects
                        String strFontName = eleCurr.attributeValue(ATR_FONT_NAME);
                        String strFontSize = eleCurr.attributeValue(ATR_FONT_SIZE);
                        String strFontStyle = eleCurr.attributeValue(ATR_FONT_STYLE);

                        // A missing or non-integer size attribute falls back to size 10.
                        int iFontSize = 10;
                        if (strFontSize != null) {
                            try {
                                iFontSize = Integer.parseInt(strFontSize);
                            } catch (NumberFormatException e) {
                                Logger.getLogger(XMLPropBeanProperty.class).error("Font xml element's size attribute is not an integer(" + strFontSize +")", e);
                            }
                        }

                        int iFontStyle = Font.PLAIN;
                        if (strFontStyle != null) {
                            strFontStyle = strFontStyle.toUpperCase();
                            // Font.PLAIN is 0, so this leaves the style plain. Any other text is
                            // searched for "BOLD" and "ITALIC", so "bold+italic" gives BOLD|ITALIC
                            // and an unknown word stays plain.
                            if (strFontStyle.equals("PLAIN")) iFontStyle |= Font.PLAIN;
                            else {
                                if (strFontStyle.indexOf("BOLD") != -1) iFontStyle |= Font.BOLD;
                                if (strFontStyle.indexOf("ITALIC") != -1) iFontStyle |= Font.ITALIC;
                            }
                        }

                        // Without a name attribute no Font is built and the bean keeps its current
                        // font, even if a size or style was given.
                        if (strFontName != null) {
                            //Now that we have all the data, we can construct a Font object and use it to invoke the correct setXX method
                            m_aobjArg[0] = new Font(strFontName, iFontStyle, iFontSize);

                            //Now Get the set method for this field
                            Method m = classXMLPropBean.getMethod("set" + strEleName, m_aclassFont);

                            //Finally invoke the method !!!!
                            m.invoke(xmlPropBean, m_aobjArg);


                        }
                    } catch (NoSuchMethodException e) {
                        Logger.getLogger(XMLProps.class).error("Err: " + m_fileProps.getName() + " contains an undefined element(String): " + strEleName);
                    } catch (Exception ex) {
                        Logger.getLogger(XMLProps.class).error("Err: Exception triggered in XMLBeanProps.startElement() whils parsing a 'String' - " + ex.getMessage() , ex);
                    }
                } else if (cFirstCharOfTypeName == 'c') {
                    // The 'c' branch covers colour, class and char. Any other type starting with
                    // 'c' is ignored without a log, unlike types reaching the final else. The same
                    // holds for the 'b' branch.
                    if ((strType.equals("colour"))) {
                        if (strValue!=null) {
                            try {
                                try {
                                    // Long.decode accepts "0x", "0X" and "#" hex prefixes and
                                    // treats a leading 0 as octal. For example "0xFF0000" gives
                                    // 16711680, and "0xff0000ff" keeps its alpha bits. A value that cannot be parsed sets the colour to 0
                                    // rather than skipping the setter.
                                    m_aobjArg[0] = Integer.valueOf(Long.decode(strValue).intValue());
                                } catch (NumberFormatException e) {
                                    m_aobjArg[0] = Dummies.INTEGER_0;
                                }

                                Method m = classXMLPropBean.getMethod("set" + strEleName, m_aclassInt);
                                m.invoke(xmlPropBean, m_aobjArg);
                            } catch (NoSuchMethodException e) {
                                Logger.getLogger(XMLProps.class).error("Err: " + m_fileProps.getName() + " contains an undefined element(int): " + strEleName);
                            } catch (Exception ex) {
                                Logger.getLogger(XMLProps.class).error("Err: Exception triggered in XMLBeanProps.startElement() whils parsing a 'int' - " + ex.getMessage(), ex);
                            }
                        }
                    } else if (strType.equals("class")) {
                        if (strValue!=null) {
                            try {
                            m_aobjArg[0] = strValue;
                            Method m = classXMLPropBean.getMethod("set" + strEleName, m_aclassString);
                            m.invoke(xmlPropBean, m_aobjArg);
                            } catch (NoSuchMethodException e) {
                                Logger.getLogger(XMLProps.class).error("Err: " + m_fileProps.getName() + " contains an undefined element(String): " + strEleName);
                            } catch (Exception ex) {
                                Logger.getLogger(XMLProps.class).error("Err: Exception triggered in XMLBeanProps.startElement() whils parsing a 'String' - " + ex.getMessage(), ex);
                            }
                        }
                    } else if (strType.equals("char")) {
                        if (strValue!=null) {
                            try {
                                // The value is a numeric code, not the character itself, for
                                // example "65" or "0x41" both give code 65. The cast keeps the low
                                // 16 bits.
                                m_aobjArg[0] = new Character((char)getIntValue(strValue));
                                Method m = classXMLPropBean.getMethod("set" + strEleName, m_aclassChar);
                                m.invoke(xmlPropBean, m_aobjArg);
                            } catch (NoSuchMethodException e) {
                                Logger.getLogger(XMLProps.class).error("Err: " + m_fileProps.getName() + " contains an undefined element(char): " + strEleName);
                            } catch (Exception ex) {
                                Logger.getLogger(XMLProps.class).error("Err: Exception triggered in XMLBeanProps.startElement() whils parsing a 'char' - " + ex.getMessage(), ex);
                            }
                        }
                    }
                } else if ((cFirstCharOfTypeName == 'i') && (strType.equals("int"))) {
                    if (strValue!=null) {
                        try {
                            m_aobjArg[0] = new Integer(getIntValue(strValue));
                            Method m = classXMLPropBean.getMethod("set" + strEleName, m_aclassInt);
                            m.invoke(xmlPropBean, m_aobjArg);
                        } catch (NoSuchMethodException e) {
                            Logger.getLogger(XMLProps.class).error("Err: " + m_fileProps.getName() + " contains an undefined element(int): " + strEleName);
                        } catch (Exception ex) {
                            Logger.getLogger(XMLProps.class).error("Err: Exception triggered in XMLBeanProps.startElement() whils parsing a 'int' - " + ex.getMessage(), ex);
                        }
                    }
                } else if (cFirstCharOfTypeName == 'b') {
                    if (strType.equals("byte")) {
                        if (strValue!=null) {
                            try {
                                // The cast keeps only the low 8 bits, so "200" becomes -56 and
                                // "0x1FF" becomes -1.
                                m_aobjArg[0] = new Byte((byte)getIntValue(strValue));
                                Method m = classXMLPropBean.getMethod("set" + strEleName, m_aclassByte);
                                m.invoke(xmlPropBean, m_aobjArg);
                            } catch (NoSuchMethodException e) {
                                Logger.getLogger(XMLProps.class).error("Err: " + m_fileProps.getName() + " contains an undefined element(byte): " + strEleName);
                            } catch (Exception ex) {
                                Logger.getLogger(XMLProps.class).error("Err: Exception triggered in XMLBeanProps.startElement() whils parsing a 'byte' - " + ex.getMessage(), ex);
                            }
                        }
                    } else if ((strType.equals("bool")) || (strType.equals("boolean"))) {
                        if (strValue!=null) {
                            try {
                                char ch = '\0';
                                if (strValue.length() == 1) ch = strValue.charAt(0);
                                if ((ch!='0') && (ch!='1')) {
                                    System.err.println("Err: Element '" + strEleName + "' in " + m_fileProps.getName() + " contains an illegal boolean value: " + strValue + " Should be 1 or 0");
                                }
                                // Only the exact value "0" gives false. Anything else gives true,
                                // including an empty value or "yes", after the error is printed.
                                m_aobjArg[0] = new Boolean(ch != '0');
                                Method m = classXMLPropBean.getMethod("set" + strEleName, m_aclassBoolean);
                                m.invoke(xmlPropBean, m_aobjArg);
                            } catch (NoSuchMethodException e) {
                                Logger.getLogger(XMLProps.class).error("Err: " + m_fileProps.getName() + " contains an undefined element(boolean): " + strEleName);
                            } catch (Exception ex) {
                                Logger.getLogger(XMLProps.class).error("Err: Exception triggered in XMLBeanProps.startElement() whils parsing a 'boolean' - " + ex.getMessage(), ex);
                            }
                        }
                    }

                } else {
                    System.err.println("Err: Illegal element(" + strEleName + ") found in '" + strEleName + "' XMLPropBean element in the file: " + m_fileProps.getName());
                }
            }
        }

        return true;
    }


    /**
     * Will save all the XMLPropBeans that are {@link #addXMLProp(XMLProp) add} ed to this XMLProps object.
     * It will set the values for these XMLPropBeans in the XML Config file.
     * <br><br>
     * If the specified XML file does not contain one or more of the defined XMLPropBeans, then their XML entires will not be
     * saved, and a log will be made.
     */
    public void store() {

        // Storing re-reads the file and edits that copy. The file must therefore already exist and
        // parse, because the root element is taken straight from the result.
        Document document = getDocument(m_fileProps); //Will return null if file does not exists, parsing error occurs, etc.
        if (document == null) {
            Logger.getLogger(XMLProps.class).error("Could not read " + m_fileProps.getAbsolutePath() + ", the properties are not stored!");
            return;
        }
        Element eleProps = document.getRootElement();

        Collection collValues = m_mapXMLProp.values();

        for (Iterator iterator = collValues.iterator(); iterator.hasNext(); ) {
            XMLProp propCurr = (XMLProp)iterator.next();

            if (propCurr.getXMLPropType() == XMLProp.ELE_XMLPROPBEAN) {
                String strPropName = propCurr.getXMLPropName();
                Node nodePropBean = eleProps.selectSingleNode("/XMLProps/XMLPropBean[@name='" + strPropName + "']");
                if (nodePropBean == null) {
                    String strErr = "The given XML file("+m_fileProps+") does not contain an entry for the '"+strPropName+"' XMLPropBean object! The property will not be stored!!";
                    Logger.getLogger(XMLProps.class).error(strErr);
                } else if (nodePropBean.getNodeType() == Node.ELEMENT_NODE) {
                    updateEleWithBean((XMLPropBean)propCurr, (Element)nodePropBean);
                }
            } else if (propCurr.getXMLPropType() == XMLProp.ELE_XMLPROPLIST) {
                Logger.getLogger(XMLProps.class).error("Looking for /XMLPropList[@type='"+propCurr.getXMLPropName()+"']");

            }
        }

        try {
            // The whole parsed document is written back over the file. Only attributes on elements
            // that already existed were changed; beans with no matching element in the file are
            // not added.
            XMLWriter writer = new XMLWriter(new FileWriter(m_fileProps));
            writer.write( document );
            writer.close();
            m_logger.info("(XMLProps) Successfully saved to " + m_fileProps.getAbsolutePath());

        } catch (IOException e) {
            System. err.println("XMLProps.store() threw an exception while writing to XML file - " +e.getMessage());
            e.printStackTrace();
        }
    }



    /**
     * This method is used to update an ele with the data from an XMLPropBean.
     * 
     * This method makes use of "Reflections".
     *
     * @param xmlPropBean The XMLPropBean object from which to take the data, and update the given ele
     * @param ele The element to update with the given data
     */
    private boolean updateEleWithBean(XMLPropBean xmlPropBean, Element ele) {
        List  listChildren = ele.elements();
        int   iSize = listChildren.size();
        for (int i=0; i<iSize; i++) {
            Element eleCurr = (Element)listChildren.get(i);

            String strEleName = eleCurr.getName();
            String strType = eleCurr.attributeValue(ATR_TYPE);

            Object objProp=null;
            try {
                //Now get the Object that represents the property in the bean that has this name
                objProp = XMLPropBeanProperty.getPropertyInBean(xmlPropBean, strEleName);
            } catch (Exception e) {
                Logger.getLogger(XMLProps.class).error("Err: XMLProps.updateEleWithBean() threw exception while getting object for '" + strEleName + "' property in the '" + xmlPropBean.getXMLPropName() + "' XMLPropBean! - " + e.getMessage(), e);
                continue;                
            }
            // A child with no type attribute, or whose bean property is null, keeps its existing
            // attributes.
            if ((objProp != null) && (strType != null)) {
                char cFirstCharOfTypeName;
                strType = strType.toLowerCase();
                cFirstCharOfTypeName = strType.charAt(0);
                if ((cFirstCharOfTypeName == 's') && (strType.equals("string"))) {
                    // dom4j replaces an existing attribute of the same name, so the value is
                    // updated in place rather than duplicated.
                    eleCurr.addAttribute(ATR_VALUE, objProp.toString());
                } else if ((cFirstCharOfTypeName == 'f') && (strType.equals("font"))) {
                    try {
                        Font font = (Font)objProp;
                        String strFontStyle=null;
                        // This mirrors the parsing in load. BOLD|ITALIC (3) is written as
                        // "bold+italic", which contains both words load looks for.
                        if (font.getStyle() == Font.PLAIN) strFontStyle = "plain";
                        if ((font.getStyle() & Font.BOLD) != 0) strFontStyle = "bold";
                        if ((font.getStyle() & Font.ITALIC) != 0) {
                            if (strFontStyle==null) strFontStyle="italic";
                            else strFontStyle += "+italic";
                        }

                        eleCurr.addAttribute(ATR_FONT_NAME, font.getName());
                        eleCurr.addAttribute(ATR_FONT_STYLE, strFontStyle);
                        eleCurr.addAttribute(ATR_FONT_SIZE, Integer.toString(font.getSize()));


                    } catch (Exception ex) {
                        Logger.getLogger(XMLProps.class).error("XMLProps caused an exception: ", ex);
                    }
                } else if (cFirstCharOfTypeName == 'c') {
                    if ((strType.equals("colour"))) {
                        String strProp = objProp.toString();
                        Integer intProp;
                        try {
                            intProp = Integer.decode(strProp);
                        } catch (NumberFormatException e) {
                            intProp = null;
                        }

                        if (intProp != null) {
                            // Colours are always written back in lowercase hex, for example
                            // 16711680 is written as "0xff0000", so load can decode them again.
                            eleCurr.addAttribute(ATR_VALUE, "0x" + Integer.toHexString(intProp.intValue()));
                        }
                        else {
                            eleCurr.addAttribute(ATR_VALUE, strProp);
                        }
                    } else if (strType.equals("class")) {
                        eleCurr.addAttribute(ATR_VALUE, objProp.toString());
                    } else if (strType.equals("char")) {
                        // Written as its numeric code, as load reads it
                        eleCurr.addAttribute(ATR_VALUE, Integer.toString(((Character)objProp).charValue()));
                    }
                } else if ((cFirstCharOfTypeName == 'i') && (strType.equals("int"))) {
                    eleCurr.addAttribute(ATR_VALUE, objProp.toString());
                } else if (cFirstCharOfTypeName == 'b') {
                    if (strType.equals("byte")) {
                        eleCurr.addAttribute(ATR_VALUE, objProp.toString());
                    } else if ((strType.equals("bool")) || (strType.equals("boolean"))) {
                        try {
                            Boolean bool = (Boolean)objProp;
                            // Booleans are written as "1" or "0", the two values load accepts
                            // without an error.
                            if (bool) {
                                eleCurr.addAttribute(ATR_VALUE, "1");
                            } else {
                                eleCurr.addAttribute(ATR_VALUE, "0");
                            }
                        } catch (Exception e) {
                            //Property is not a Boolean, the value is left unchanged
                        }
                    }

                } else {
                    System.err.println("Err: Illegal element(" + strEleName + ") found in '" + strEleName + "' XMLPropBean element in the file: " + m_fileProps.getName());
                }
            }
        }

        return true;
    }


    /**
     * Returns true if the last time that the XML properties were loaded, the XML file was actually found(and loaded successfully).
     * If the XML file was not found, then none of the properties are filled with the XML file data, but they will contain default values
     * which can be used as a backup.
     * @return True if properties were loaded from XML file
     */
    public boolean werePropsLoadedFromFile() {
        // This is false before any load and after a load that found no file.
        return m_bPropsLoadedFromFile;
    }

    /**
     * Parses the given value as an int, as a hex value if it starts with 0x.
     * Returns 0 if the value can not be parsed.
     */
    private int getIntValue(String strValue) {
        try {
            // Only a lowercase "0x" prefix is read as hex: "0x1F" gives 31, while "0X1F" fails and
            // gives 0. Any parse failure, including a null value, ends in the return of 0 below.
            if (strValue.startsWith("0x")) {
                //If just "0x", then return 0. Else return value.
                if (strValue.length() > 2) return Integer.parseInt(strValue.substring(2), 16);
                else return 0;
            } else {
                return Integer.parseInt(strValue);
            }
        } catch (Exception ex) {

        }
        return 0;
    }


    /* (non-Javadoc)
     *
     * @see com.prilavo.xmlprops.XMLPropsRmi#getXMLFileContents()
     */
    public byte[] getXMLFileContents() throws RemoteException {
        if (m_fileProps == null) return null;
        byte[] abySrcFile = new byte[0];

        // class used to read bytes from a file in binary format
        BufferedInputStream bistrm = null;

        try {
            // open the file name for reading
            bistrm = new BufferedInputStream(new FileInputStream(m_fileProps));
            // The buffer is sized from the file length at this moment. If opening or reading
            // fails, the empty or partly filled array is still returned. Null is returned only
            // when no file is set.
            abySrcFile = new byte[(int)m_fileProps.length()];

            // read the file in
            bistrm.read(abySrcFile);
        }   // display the error if one occurs
        catch (IOException e) {
            Logger.getLogger(XMLProps.class).error("Err: XMLProps.getXMLFile caused exception while reading XML source file", e);
        }   // finnaly close the streams
        finally {
            try {if (bistrm != null) bistrm.close();} catch (IOException e) {}
        }

        return abySrcFile;
    }

    /**
     *
     * @see com.prilavo.xmlprops.XMLPropsRmi#getXMLFile()
     */
    public File getXMLFile() {
        return m_fileProps;
    }

    /* (non-Javadoc)
     * @see com.prilavo.xmlprops.XMLPropsRmi#getXMLFilename()
     */
    public String getXMLFilename() {
        return m_fileProps.getName();
    }

}
