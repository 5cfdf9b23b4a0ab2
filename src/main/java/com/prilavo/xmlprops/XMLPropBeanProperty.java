package com.prilavo.xmlprops;

import java.awt.Font;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * This represents a property of an XML Bean (XMLPropBean).  It is used internally
 * for quick access to a property.  It serves as a reference to the source Bean, the
 * name of the property and the XML element that corresponds to this property.
 *
 * @see     org.dom4j.Element
 *
 */
public class XMLPropBeanProperty {

  /** Used internally by XMLPropBean.  */
  protected transient Object[] m_aobjArg = new Object[1];

  /**
   * The XMLPropBean bean that this property belongs to.
   */
  private XMLPropBean m_bean;
	
  /**
   * The name of this property
   **/
  private String m_strPropName;

  /**
   * The entire Bean Element from dom4j
   **/
  private Element m_eleBean;

  /**
   * Shot description of the property which can be used as the tooltip in the
   * GUI
   **/
  private String m_strShortDesc;

  /**
   * Long description of the property, which can be used in the help section of
   * the GUI.
   **/
  private String m_strDescription;

  /**
   * Title of the property as specified in XML, which can be used in the help
   * section of the GUI.
   **/
  private String m_strTitle;

  /**
   * The data Type of the property.  This is an integer that indicates the data
   * type used by this property, or 100 if a data type couldnt be determined.
   **/
  private int m_iPropertyDataType;

  /**
   * The data Type of the property as a String.
   **/
  private String m_strPropertyDataType;

  /**
   * The value of the property, as defined in the XML file.
   **/
  private Object m_objPropertyInXML = null;

  /**
   * The actual Property Element.
   **/
  private Element m_eleProp;
  
  /**
   * Indicates if the Element for the property has a nested "choice" element.
   * It is not null if it has one.
   **/
  private NestEleChoice m_nestEleChoice = null;
  
  /**
   * This is not null only if the property element has a nested "range" element.
   */
  private NestEleRange m_nestEleRange = null;

  
  /**
   * Creates a property for the given bean, reading its definition from the bean's XML element.
   * The property's XML element is detached from the bean element.
   * @param bean the bean this property belongs to
   * @param strPropertyName the name of the property
   * @param eleBean the Element of the bean that contains the property Element
   */
  public XMLPropBeanProperty(XMLPropBean bean, String strPropertyName, Element eleBean) {
    
    m_bean = bean;
    m_strPropName = strPropertyName;
    m_eleBean     = eleBean;
    
    //Find corresponding XML element
    Element eleProp = eleBean.element(strPropertyName);
    
    //XML Element for property
    if (eleProp != null) {
      // Detaching removes the property element from the bean element, so a later lookup of the
      // same name in eleBean finds nothing. It also means each property owns its element outright.
      eleProp.detach();
      m_eleProp = eleProp;
      m_strTitle = m_eleProp.attributeValue("title");  //Get title as specified in xml file
      m_strShortDesc = m_eleProp.attributeValue("shortDesc");
      Element eleDesc = m_eleProp.element("description");
      if(eleDesc != null) m_strDescription = eleDesc.getTextTrim();

      //Get data type of this XML property
      m_strPropertyDataType = m_eleProp.attributeValue("type");
      // With no type attribute the value is never read, so getPropertyInXML stays null and the
      // code is 100.
      if ((m_strPropertyDataType != null) && (m_strPropertyDataType.length() > 0)) {
		// The type is lowercased so that "Float", "FLOAT" and "float" all select the same branch.
		// getDataTypeString then returns the lowercased form.
		m_strPropertyDataType = m_strPropertyDataType.toLowerCase();
        char cFirstCharOfTypeName = m_strPropertyDataType.charAt(0);
        
		// The switch is on the first letter, and the full name is then compared. Codes assigned
		// are bool 0, byte 1, char 2, int 3, float 5, short 6, double 7, string 11, class 12,
		// colour 13, font 14, date 15, time 16 and datetime 17. Anything unrecognised gets 100.
		if (cFirstCharOfTypeName == 's') {
          if (m_strPropertyDataType.equals("string")) {
            m_iPropertyDataType = XMLPropBean.TYPE_STRING;
            m_objPropertyInXML = m_eleProp.attributeValue("value");
		  } else if(m_strPropertyDataType.equals("short")) {
			m_iPropertyDataType = XMLPropBean.TYPE_PRIM_SHORT;
			String strValue = m_eleProp.attributeValue("value");
			try {
			  m_objPropertyInXML = new Short(strValue);
			} catch(java.lang.NumberFormatException e) { 
			  //java.lang.NumberFormatException; if it was not of form  "[sign]digits". 
			  Logger.getLogger(XMLPropBeanProperty.class).error("Unable to parse short - "+strValue, e);
			}
          }
		} else if (cFirstCharOfTypeName == 'f') {
          if (m_strPropertyDataType.equals("float")) {
            m_iPropertyDataType = XMLPropBean.TYPE_PRIM_FLOAT;
			String strValue = m_eleProp.attributeValue("value");
			try {
			  m_objPropertyInXML = new Float(strValue);
			} catch(java.lang.NumberFormatException | NullPointerException e) { 
			  //java.lang.NumberFormatException; if it was not of form  "[sign]digits". 
			  Logger.getLogger(XMLPropBeanProperty.class).error("Unable to parse float - "+strValue, e);
			}
		  } else if(m_strPropertyDataType.equals("font")) {
			m_iPropertyDataType = XMLPropBean.TYPE_FONT;
            String strFontName  = m_eleProp.attributeValue("name");
            String strFontSize  = m_eleProp.attributeValue("size");
            String strFontStyle = m_eleProp.attributeValue("style");
            // This default is used when the size attribute is missing or not an integer.
            // Integer.parseInt on null also throws NumberFormatException, so that case is logged
            // and falls back to 10.
            int iFontSize = 10;
            try { 
              iFontSize = Integer.parseInt(strFontSize); 
		    } catch(java.lang.NumberFormatException e) { 
			  Logger.getLogger(XMLPropBeanProperty.class).error("Font xml element's size attribute is not an integer("+strFontSize+")", e);
			}
            
            //Determine the style of the font, font.PLAIN, font.BOLD same as "0" or "1"
            int iFontStyle = Font.PLAIN;
            if (strFontStyle != null) {
				strFontStyle = strFontStyle.toUpperCase();
              if (strFontStyle.equals("PLAIN")) {
                  // Font.PLAIN is 0, so this leaves the style plain.
                  iFontStyle |= Font.PLAIN;
                } else {
                  // The style text is searched for substrings after uppercasing. For example "bold
                  // italic" or "ITALIC,BOLD" give BOLD | ITALIC, and an unmatched word gives
                  // PLAIN.
                  if (strFontStyle.indexOf("BOLD") != -1) iFontStyle |= Font.BOLD;
                  if (strFontStyle.indexOf("ITALIC") != -1) iFontStyle |= Font.ITALIC;
                }
            }             
            
            //Create the Font
            try {
              m_objPropertyInXML = new Font(strFontName, iFontStyle, iFontSize);
			} catch(Exception e) { 
			  Logger.getLogger(XMLPropBeanProperty.class).error("Unable to get Font - "+strFontName, e);
			}
          } else {
			//Error, this is bad
			Logger.getLogger(XMLPropBeanProperty.class).error("Err: BeanChoice Illegal datatype detected: " + m_strPropertyDataType);
            m_iPropertyDataType = XMLPropBean.TYPE_INVALID;
          }
		} else if (cFirstCharOfTypeName == 'c') {
          if (m_strPropertyDataType.equals("colour")) {
            m_iPropertyDataType = XMLPropBean.TYPE_COLOUR;
			String strValue = m_eleProp.attributeValue("value");
			try {
			  // Long.decode accepts decimal, hex with a "0x" or "#" prefix, and octal with a
			  // leading 0. For example "#FF0000" gives 16711680, "0xFF" gives 255, and "010" gives
			  // 8. As a long, a colour written with its alpha bits, such as "0xff0000ff", still fits.
			  m_objPropertyInXML = Integer.valueOf(Long.decode(strValue).intValue());
			} catch(java.lang.NumberFormatException e) { 
			  //NumberFormatException - if cannot parse the string   
			  Logger.getLogger(XMLPropBeanProperty.class).error("Unable to parse color - "+strValue, e);
			}
          } else if (m_strPropertyDataType.equals("class")) {
            m_iPropertyDataType = XMLPropBean.TYPE_CLASS;
            m_objPropertyInXML = m_eleProp.attributeValue("value");
          } else if (m_strPropertyDataType.equals("char")) {
            m_iPropertyDataType = XMLPropBean.TYPE_PRIM_CHAR;
            String strValue = m_eleProp.attributeValue("value");
			if ((strValue != null) && (strValue.length() > 0)) m_objPropertyInXML = new Character(strValue.charAt(0));
		  } else {
			//Error, this is bad
			Logger.getLogger(XMLPropBeanProperty.class).error("Err: BeanChoice Illegal datatype detected: " + m_strPropertyDataType);
            m_iPropertyDataType = XMLPropBean.TYPE_INVALID;
          }
		} else if (cFirstCharOfTypeName == 'i') {
          if (m_strPropertyDataType.equals("int")) {
            m_iPropertyDataType = XMLPropBean.TYPE_PRIM_INT;
            String strValue = m_eleProp.attributeValue("value");
            try {
              m_objPropertyInXML = new Integer(strValue);
            } catch(java.lang.NumberFormatException e) {
              //java.lang.NumberFormatException; if it was not of form  "[sign]digits". 
              Logger.getLogger(XMLPropBeanProperty.class).error("Unable to parse int - "+strValue, e);
            }
		  } else {
			//Error, this is bad
			Logger.getLogger(XMLPropBeanProperty.class).error("Err: BeanChoice Illegal datatype detected: " + m_strPropertyDataType);
            m_iPropertyDataType = XMLPropBean.TYPE_INVALID;
          } 
		} else if (cFirstCharOfTypeName == 'b') {
          if (m_strPropertyDataType.equals("byte")) {
            m_iPropertyDataType = XMLPropBean.TYPE_PRIM_BYTE;
			String strValue = m_eleProp.attributeValue("value");
			try {
			  m_objPropertyInXML = new Byte(strValue);
			} catch(java.lang.NumberFormatException e) { 
			  //java.lang.NumberFormatException; if it was not of form  "[sign]digits". 
			  Logger.getLogger(XMLPropBeanProperty.class).error("Unable to parse byte - "+strValue, e);
			}
		  } else if (m_strPropertyDataType.startsWith("bool")) {
            m_iPropertyDataType = XMLPropBean.TYPE_PRIM_BOOL;
            String strValue = m_eleProp.attributeValue("value");
            char c;
            try {
              c = strValue.charAt(0);
              // Only a first character of '1' gives true. Values such as "true" or "yes" give
              // false.
              m_objPropertyInXML = new Boolean(c == '1');
            } catch(Exception e) { 
              //A missing or empty value
              Logger.getLogger(XMLPropBeanProperty.class).error("Unable to parse boolean - "+strValue, e);
            }
          } else {
			//Error, this is bad
			Logger.getLogger(XMLPropBeanProperty.class).error("Err: BeanChoice Illegal datatype detected: " + m_strPropertyDataType);
            m_iPropertyDataType = XMLPropBean.TYPE_INVALID;
          }
		} else if (cFirstCharOfTypeName == 't') {
          if (m_strPropertyDataType.equals("time")) {
            m_iPropertyDataType = XMLPropBean.TYPE_TIME;
			String strValue = m_eleProp.attributeValue("value");
			try {
			  // A parse failure here, or in any branch above, still sets the data type code but
			  // leaves getPropertyInXML null.
			  m_objPropertyInXML = time.parse(strValue);
			} catch(Exception e) { 
			  Logger.getLogger(XMLPropBeanProperty.class).error("Unable to parse date - "+strValue, e);
			}
		  } else {
			//Error, this is bad
			Logger.getLogger(XMLPropBeanProperty.class).error("Err: BeanChoice Illegal datatype detected: " + m_strPropertyDataType);
            m_iPropertyDataType = XMLPropBean.TYPE_INVALID;
          }
		} else if (cFirstCharOfTypeName == 'd') {
          if (m_strPropertyDataType.equals("double")) {
            m_iPropertyDataType = XMLPropBean.TYPE_PRIM_DOUBLE;
			String strValue = m_eleProp.attributeValue("value");
			try {
			  m_objPropertyInXML = new Double(strValue);
			} catch(java.lang.NumberFormatException | NullPointerException e) { 
			  //java.lang.NumberFormatException; if it was not of form  "[sign]digits". 
			  Logger.getLogger(XMLPropBeanProperty.class).error("Unable to parse double - "+strValue, e);
			}
          } else if (m_strPropertyDataType.equals("date")) {
            m_iPropertyDataType = XMLPropBean.TYPE_DATE;
			String strValue = m_eleProp.attributeValue("value");
			try {
			  // The month is parsed as a name in the default locale using the pattern dd-MMM-yyyy.
			  m_objPropertyInXML = date.parse(strValue);
			} catch(Exception e) { 
			  Logger.getLogger(XMLPropBeanProperty.class).error("Unable to parse date - "+strValue, e);
			}
          } else if (m_strPropertyDataType.equals("datetime")) {
            m_iPropertyDataType = XMLPropBean.TYPE_DATETIME;
			String strValue = m_eleProp.attributeValue("value");
			try {
			  m_objPropertyInXML = datetime.parse(strValue);
			} catch(Exception e) { 
			  Logger.getLogger(XMLPropBeanProperty.class).error("Unable to parse date - "+strValue, e);
			}
          } else {
			//Error, this is bad
			Logger.getLogger(XMLPropBeanProperty.class).error("Err: BeanChoice Illegal datatype detected: " + m_strPropertyDataType);
            m_iPropertyDataType = XMLPropBean.TYPE_INVALID;
          }
        } else {
		  //Error, this is bad
		  Logger.getLogger(XMLPropBeanProperty.class).error("Err: BeanChoice Illegal datatype detected: " + m_strPropertyDataType);
          m_iPropertyDataType = XMLPropBean.TYPE_INVALID;
        }
      } else {
        Logger.getLogger(XMLPropBeanProperty.class).error("Err: BeanChoice - No 'type' attribute declared");
        m_iPropertyDataType = XMLPropBean.TYPE_INVALID;
      }
      
      //Check if the Element has a nested element called "range"
      Element eleRange = eleProp.element("range");
      if (eleRange != null) {
        // NestEleRange is given the nested range element itself.
        m_nestEleRange = new NestEleRange(eleRange);
      } else {
        m_nestEleRange = null;
      }  
      
      //Check if the Element has a nested element called "choice"
      Element eleChoice = eleProp.element("choice");
      if (eleChoice != null) {
        // NestEleChoice is given the whole property element, not the nested choice element, unlike
        // the range case above.
        m_nestEleChoice = new NestEleChoice(eleProp);
      } else {
        m_nestEleChoice = null;
      }  
      
    } else {
      //XML not found for "strPropertyName" was not found, create one for the editor!
      m_eleProp = new DefaultElement(strPropertyName);
      m_eleProp.addAttribute("type", "").addAttribute("value", "");
      m_iPropertyDataType = XMLPropBean.TYPE_INVALID;
      Logger.getLogger(XMLPropBeanProperty.class).error("Err: BeanChoice could not find the Element for "+strPropertyName);
    }
  }
  
  /**
   * Get the bean that this XMLPropBeanProperty is from.
   * @return The bean that this property belongs to.
   */
  public XMLPropBean getBean() {
    return m_bean;
  }
  
  /**
   * Get the name of this XMLPropBeanProperty.
   * @return The name of this property.
   */  
  public String getStrPropName() {
    return m_strPropName;
  }
  
  /**
   * Get the Element of the bean that this XMLPropBeanProperty is from.
   * @return The Element of the bean that this XMLPropBeanProperty is from.
   */  
  public Element getEleBean() {
    return m_eleBean;
  }
  
  /**
   * Get the data type of this XMLPropBeanProperty.
   * @return The data type of this XMLPropBeanProperty, or 100 if it couldnt be determined.
   */ 
  public int getDataType() {
    return m_iPropertyDataType;
  }

  /**
   * Get the data type of this property as a String, as specified in the XML file.
   * For example, "string", "short", "double", etc.
   * @return The data type of this XMLPropBeanProperty as speciifed in the XML file, such as "string", "short" for example.
   */ 
  public String getDataTypeString() {
    // This is null when the property element or its type attribute was missing.
    return m_strPropertyDataType;
  }  
  
  /**
   * Get the Element that contains the information for this bean property.  This
   * includes the Short and long descriptions, as well as the "choice" element.
   * @return The property Element that contains the information for this bean property.
   */ 
  public Element getEleProp() {
    return m_eleProp;    
  } 
  
  /**
   * Get the "choice" nested Element of this bean property's XML Element.
   * @return The "choice" nested Element of this bean property's XML element, or
   * null if not present.
   */ 
  public NestEleChoice getNestChoiceElement() {
    return m_nestEleChoice;    
  }  

  /**
   * Get the "range" nested Element of this bean property's XML Element.
   * @return The "range" nested Element of this bean property's XML element, or
   * null if not present.
   * @see NestEleRange
   */ 
  public NestEleRange getNestRangeElement() {
    return m_nestEleRange;    
  }

  /**
   * Checkes if this bean's property element has a "range" nested element.
   * @return true if it has a "range" nested element, or false otherwise.
   */ 
  public boolean hasRangeNestedElement() {
    return (m_nestEleRange != null);
  }  
  
  /**
   * Checkes if this bean's property element has a "choice" nested element.
   * @return true if it has a "choice" nested element, or false otherwise.
   */ 
  public boolean hasChoiceNestedElement() {
    // This is not null only when a nested "choice" element was found in the constructor.
    return m_nestEleChoice != null;
  }

  /**
   * Gets the short descriptions for this bean's property.
   * @return The short description for this bean's property.
   */ 
  public String getShortDesc() {
    return m_strShortDesc;
  }  

  /**
   * Gets the descriptions for this bean's property.
   * @return The description for this bean's property.
   */ 
  public String getDescription() {
    return m_strDescription;
  }

  /**
   * Gets the title for this bean's property, as specified in the xml file.
   * @return The title for this bean's property.
   */ 
  public String getTitle() {
    return m_strTitle;
  }
  
  /**
   * Gets the title that  for this bean's property, as specified in the xml file,
   * or from the property name if it wasnt specified in the xml file.
   * @return The title to use for this bean's property.
   */ 
  public String getTitle2Use() {
    // With no title in the XML, the title is built from the property name by inserting a space
    // before each uppercase letter after the first. For example "fontSize" becomes "font Size",
    // and "URLPath" becomes "U R L Path".
    if (m_strTitle == null) {
      StringBuffer strb = new StringBuffer();
		for (int i = 0; i < m_strPropName.length(); i++) {
			char c = m_strPropName.charAt(i);
			// The first character is kept unchanged, so an uppercase initial gets no leading
			// space.
			if (i == 0) strb.append(c);
			else {
				if (Character.isUpperCase(c)) strb.append(" ");
				strb.append(c);
			}
		}
      return strb.toString();
    } else { 
      return m_strTitle;
    }
  }  
  
  /**
   * Get the current value of this property, as defined in XML.
   * @return The value as specified in the xml file.
   */ 
  public Object getPropertyInXML() {
    // This is null when the element was not found, the type was unknown, or the value failed to
    // parse.
    return m_objPropertyInXML;
  }


  /**
   * Get the current value of this property inside this XMLPropBeanProperty's bean.
   * @return The current value of this propert, as defined in it's bean.
   * @throws NoSuchMethodException if there is no such method
   * @throws SecurityException if we dont have access to the method
   * @throws IllegalArgumentException if invocation met with an illegal argument
   * @throws IllegalAccessException if UNABLE to access a method
   * @throws InvocationTargetException if could not invoke a method
   */
  public Object getPropertyInBean() throws NoSuchMethodException, SecurityException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    Class classBean = m_bean.getClass();
    // The getter name is "get" followed by the property name exactly as given. For example
    // "FontSize" looks up getFontSize, and "fontSize" looks up getfontSize. Only public
    // no-argument methods are found.
    java.lang.reflect.Method method = classBean.getMethod("get"+m_strPropName, null);
    // Any exception thrown by the getter arrives wrapped in InvocationTargetException.
    return method.invoke(m_bean, null);
  }
  
/**
   * Get the current value of this property inside the bean.
   * @param bean The bean to get the property value from.
   * @param strPropName The name of the property in this xmlPropBean to get the value of.
   * @return The current value of this propert, as defined in it's bean.
   * @throws NoSuchMethodException if there is no such method
   * @throws SecurityException if we dont have access to the method
   * @throws IllegalArgumentException if invocation met with an illegal argument
   * @throws IllegalAccessException if UNABLE to access a method
   * @throws InvocationTargetException if the getter threw an exception
   */
  public static Object getPropertyInBean(XMLPropBean bean, String strPropName) throws NoSuchMethodException, SecurityException, 
               IllegalArgumentException, IllegalAccessException, InvocationTargetException {
    Class classBean = bean.getClass();
    // This follows the same "get" + name convention as the instance method, but works on any bean
    // and name.
    Method method = classBean.getMethod("get"+strPropName, null);
    return method.invoke(bean, null);
  }  
  
  /** The rendering format for dates only */
  private final static SimpleDateFormat date = new SimpleDateFormat("dd-MMM-yyyy");
  /** The rendering format for times only */
  private final static SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
  /** The rendering format for dates and times */
  private final static SimpleDateFormat datetime = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");

}
