package com.prilavo.xmlprops.gui;

import com.prilavo.xmlprops.XMLPropBean;
import com.prilavo.xmlprops.XMLPropBeanProperty;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.dom4j.Element;

/**
 * Base panel that shows one property of an XMLPropBean and writes edits back through the bean's
 * public setter. Subclasses supply one init method per data type, and initChoice picks which one
 * runs.
 */
public abstract class BeanChoice extends Panel {
  /**
   * Holds reference to frame we are being used in, may be null.
   */
  protected Frame m_frame;
  
  /**
   * Holds reference to the bean to configure.
   */
  protected XMLPropBean m_bean;

  /**
   * Holds the name of the property we configure.
   */
  protected String m_strPropName;  

  /**
   * Holds XMLPropBean's Dom4J element.
   */
  protected Element m_eleBean;

  /**
   * Built in the constructor from the bean, property name and element. It supplies the data type,
   * title and current value that the init methods read.
   */
  protected XMLPropBeanProperty m_propertyInfo;
  
  /**
   * Parameter type lists for getMethod, shared by all instances. Each must match the setter's
   * declared parameter exactly, so primitives use Integer.TYPE and the like rather than the
   * wrapper classes.
   */
  private final static transient Class[] m_aclassString = {String.class};
  private final static transient Class[] m_aclassFont   = {Font.class};
  private final static transient Class[] m_aclassInt    = {Integer.TYPE};
  private final static transient Class[] m_aclassChar   = {Character.TYPE};
  private final static transient Class[] m_aclassByte   = {Byte.TYPE};
  private final static transient Class[] m_aclassBoolean= {Boolean.TYPE};
  
  public BeanChoice(Frame frame, XMLPropBean bean, String strPropertyName, Element eleBean) {
    super();    
    m_frame = frame;
    m_bean = bean;
    m_strPropName = strPropertyName;
    m_eleBean = eleBean;    
    m_propertyInfo = new XMLPropBeanProperty(bean, strPropertyName, eleBean);
  }


  /**
   * Dispatches on the data type code from m_propertyInfo. Codes 0 to 5 and 11 to 14 each map to an
   * init method; any other code adds nothing to the panel. A SecurityException or
   * IllegalArgumentException escaping an init method becomes an error label in this panel rather
   * than propagating.
   */
  protected void initChoice() {
    int iDataType;
    
    iDataType = m_propertyInfo.getDataType();


    try {
      if (iDataType >= XMLPropBean.TYPE_PRIM_MIN && iDataType <= XMLPropBean.TYPE_PRIM_MAX) {
        //Primitive Data Type
        if (iDataType == XMLPropBean.TYPE_PRIM_BOOL) {
          //classProperty is boolean
          initBooleanChoice();
        }
        else if (iDataType == XMLPropBean.TYPE_PRIM_BYTE) {
          //classProperty is byte
          initByteChoice();
        }
        else if (iDataType == XMLPropBean.TYPE_PRIM_CHAR) {
          //classProperty is char
          initCharChoice();
        }
        else if (iDataType == XMLPropBean.TYPE_PRIM_INT) {
          //classProperty is int
          initIntChoice();
        }
        else if (iDataType == XMLPropBean.TYPE_PRIM_LONG) {
          //classProperty is long
          initLongChoice();
        }
        else if (iDataType == XMLPropBean.TYPE_PRIM_FLOAT) {
          //classProperty is float
          initFloatChoice();
        }
      }
      else {
        //Encoded Data Type
        if (iDataType == XMLPropBean.TYPE_STRING) {
          //classProperty is set for String class, e.g. class='java.lang.String'
          initStringChoice();
        }
        else if (iDataType == XMLPropBean.TYPE_CLASS) {
          //classProperty is set for some defined class, e.g. class='com.prilavo.xxx.Yyy'
          initClassChoice();
        }
        else if (iDataType == XMLPropBean.TYPE_COLOUR) {
          //classProperty is set for Colour class, eg. class='java.awt.Color'
          initColourChoice();
        }
        else if (iDataType == XMLPropBean.TYPE_FONT) {
          //classProperty is set for Font class, eg. class='java.awt.Font'
          initFontChoice();
        }
      }
    }
    catch(SecurityException e) {
      add(new Label("Err: " + m_strPropName + " property threw a SecurityException!"));
    }
    catch(IllegalArgumentException e) {
      add(new Label("Err: " + m_strPropName + " property threw a IllegalArgumentException!"));            
    }

  }

  protected abstract void initBooleanChoice();

  protected abstract void initByteChoice();

  protected abstract void initCharChoice();

  protected abstract void initIntChoice();

  protected abstract void initLongChoice();

  protected abstract void initFloatChoice();

  protected abstract void initStringChoice();

  protected abstract void initClassChoice();

  protected abstract void initColourChoice();

  protected abstract void initFontChoice();
  
  /**
   * Set's a property of the XMLPropBean this class configures using reflection.
   * 
   * @param strValue The new value of the property
   */
  protected void setBeanStringProperty(String strValue) {
    Method methodToInvoke;
    Class classBean;

    try {
      classBean = m_bean.getClass();
      // Looks up a public method named "set" plus the property name as given, taking exactly one
      // String. Property "Title" finds setTitle(String); no capitalisation is applied, so "title"
      // looks for "settitle".
      methodToInvoke = classBean.getMethod("set"+m_strPropName, m_aclassString);
      methodToInvoke.invoke(m_bean, strValue);
    }
    catch(Exception e) {
      // Any failure, such as a missing setter, denied access or the setter itself throwing, is
      // only logged and printed. The value is not applied and the caller is not told.
      Logger.getLogger(BeanChoice.class).error("Err: BeanChoice.setBeanStringProperty() - " + e.getMessage());      
      e.printStackTrace();
    }
  }
  
  /**
   * Set's a property of the XMLPropBean this class configures using reflection.
   * 
   * @param fontValue The new value of the font property
   */
  protected void setBeanFontProperty(Font fontValue) {
    Method methodToInvoke;
    Class classBean;

    try {
      classBean = m_bean.getClass();
      methodToInvoke = classBean.getMethod("set"+m_strPropName, m_aclassFont);
      methodToInvoke.invoke(m_bean, fontValue);
    }
    catch(Exception e) {
      Logger.getLogger(BeanChoice.class).error("Err: BeanChoice.setBeanFontProperty() - " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * Set's a property of the XMLPropBean this class configures using reflection.
   * 
   * @param iValue The new value of the property
   */
  protected void setBeanIntProperty(int iValue) {
    Method methodToInvoke;
    Class classBean;

    try {
      classBean = m_bean.getClass();
      methodToInvoke = classBean.getMethod("set"+m_strPropName, m_aclassInt);
      // invoke takes Object arguments; the Integer is unboxed to match the int parameter found
      // through Integer.TYPE.
      methodToInvoke.invoke(m_bean, new Integer(iValue));
    }
    catch(Exception e) {
      Logger.getLogger(BeanChoice.class).error("Err: BeanChoice.setBeanIntProperty() - " + e.getMessage());      
      e.printStackTrace();
    }
  }
  
  /**
   * Set's a property of the XMLPropBean this class configures using reflection.
   * 
   * @param bValue The new value of the property
   */
  protected void setBeanBooleanProperty(boolean bValue) {
    Method methodToInvoke;
    Class classBean;

    try {
      classBean = m_bean.getClass();
      methodToInvoke = classBean.getMethod("set"+m_strPropName, m_aclassBoolean);
      // Boxed the same way; the Boolean is unboxed for the boolean parameter found through
      // Boolean.TYPE.
      methodToInvoke.invoke(m_bean, new Boolean(bValue));
    }
    catch(Exception e) {
      Logger.getLogger(BeanChoice.class).error("Err: BeanChoice.setBeanBooleanProperty() - " + e.getMessage());      
      e.printStackTrace();
    }
  }

}
