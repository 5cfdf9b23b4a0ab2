package com.prilavo.xmlprops;

import com.prilavo.util.MXUtils;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * <B>NOTE</B> : If the XMLPropXXX object contains transient variables, then the clone() method must be overridden,
 * because copyProperties() only copies properties that have get and set methods.<br>
 * <p/>
 */
public abstract class XMLPropBean extends XMLProp
														implements Serializable, Cloneable {

  //**********************************************************************
  // Class Constants
  //**********************************************************************

  //Primitive Types, minimum and maximum value of a primitive type
  public static final int TYPE_PRIM_MIN   = 0;
  /**
   * Primitive codes lie within TYPE_PRIM_MIN..TYPE_PRIM_MAX (0..10), and codes 8 to 10 are
   * unassigned. Other types start at 11, so a check against these bounds separates primitives from
   * everything else.
   */
  public static final int TYPE_PRIM_MAX   = 10;

  //Primitive Types
  public static final int TYPE_PRIM_BOOL   = 0;
  public static final int TYPE_PRIM_BYTE   = 1;
  public static final int TYPE_PRIM_CHAR   = 2;
  public static final int TYPE_PRIM_INT    = 3;
  public static final int TYPE_PRIM_LONG   = 4;
  public static final int TYPE_PRIM_FLOAT  = 5;
  public static final int TYPE_PRIM_SHORT  = 6;
  public static final int TYPE_PRIM_DOUBLE = 7;

  public static final int TYPE_STRING     = 11;
  public static final int TYPE_CLASS      = 12;

  public static final int TYPE_COLOUR     = 13;
  public static final int TYPE_FONT       = 14;
  public static final int TYPE_DATE       = 15;
  public static final int TYPE_TIME       = 16;
  public static final int TYPE_DATETIME   = 17;
	
	/**
	 * TYPE_INVALID (100) lies outside every range above.
	 */
	public static final int TYPE_INVALID = 100;


  public XMLPropBean(XMLProps parent, String strXMLPropName) {
    super(parent, strXMLPropName);
  }

  public XMLPropBean(XMLProps parent) {
    super(parent);
  }

  /**
   * <p/>
   * Returns a copy of this object. A new object is created with the constructor that takes the parent XMLProps, and
   * all properties that have get and set methods are copied to it via copyProperties(). Returns null on error.
   */
  public Object clone() throws java.lang.CloneNotSupportedException {

    // Any failure while creating or copying returns null. CloneNotSupportedException is never
    // thrown from here.
    try {
      Class clsBean = this.getClass();

      // Create a new object, using the constructor that takes the parent XMLProps
      XMLPropBean clone = (XMLPropBean)MXUtils.createObject(clsBean,XMLProps.class,m_parent);

      // Copy all bean properties from this object to the clone
      clone.copyProperties(this);

      return clone;

    } catch (Exception e) {
      m_logger.error("(XMLPropBean) Error during cloning - " + e.getMessage());
      e.printStackTrace();
      return null;
    }

  }

  /**
   * Properties are looked up on this object's class but read from obj, so obj must be that class
   * or a subclass. Otherwise invoke fails and the error is logged. The method returns true either
   * way.
   */
  public boolean copyProperties(Object obj) {

    try {
    	
      // IGNORE_ALL_BEANINFO uses only the get and set methods found by reflection and ignores any
      // BeanInfo classes.
      BeanInfo bi = Introspector.getBeanInfo(getClass(), Introspector.IGNORE_ALL_BEANINFO);
      PropertyDescriptor[] pdx = bi.getPropertyDescriptors();

      if (pdx!=null){
	      //Go through each parameter ...
	      for (int i=0;i<pdx.length;i++){
	        PropertyDescriptor pd = pdx[i];
	        // Read-only properties, such as "class" from getClass(), have no setter and are
	        // skipped.
	        Method metGet = pd.getReadMethod();
	        Method metSet = pd.getWriteMethod();
	
	        //If property is there, get it and save it
	        if ((metSet!=null) && (metGet!=null)){
	          //Execute method without any parameters, get returned object
	          Object objRead = metGet.invoke(obj, null);
	          // The value goes to the setter exactly as the getter returned it, with no copy made
	          // here. The first property that fails stops the remaining ones.
	          metSet.invoke(this, objRead);
	        }
	
	      } //for
      } //if
    } catch (Exception e){
      m_logger.error("(XMLPropBean) Error in copyProperties() function - " + e.getMessage());
    }

    return true;
  }

  /**
   * Returns the element of this XMLPropBean from our parent's XML file, detached from its document.
   *
   * @return Element containing the contents of this object, or null if it could not be found.
   */
  public Element getXMLPropBeanDom4jElement() {

    //Get XML file
    File fileProps = m_parent.getXMLFile();

    //If props not stored on file, we return null
    if (!fileProps.exists()) {
      return null;
    }

    //Load file
    Document document = getDocument(fileProps);

    //If the file could not be read, we return null
    if (document == null) {
      return null;
    }

    //Get reference to configuration XML file
    Element eleProps = document.getRootElement();

    //If we could not get element, we return null
    if (eleProps == null) {
      return null;
    }

    //Get element expression for this XMLPropBean
    Node nodeProp = eleProps.selectSingleNode(
        "/XMLProps/" +
        ELE_XMLPROPBEAN + "[@name='" +
        m_strXMLPropName + "'" + "]");

    //If a XMLPropXXX object could not be found we return null
    if ( (nodeProp == null) || (nodeProp.getNodeType() != Node.ELEMENT_NODE)) {
      // The expression is absolute, so the root must be named XMLProps. For the name "Foo" it is
      // /XMLProps/XMLPropBean[@name='Foo'], and only the first match is used.
      return null;
    }

    //Remove XMLPropXXX object from DOM document, we no longer need it there.
    nodeProp.detach();

    // The file is parsed again on every call, and the element is detached from that fresh
    // document. The file on disk is left unchanged, and the element can be added to another
    // document.
    return (Element) nodeProp;
  }


  private Document getDocument(File file) {

    try{
      //Load document, without resolving external entities
      SAXReader reader = new SAXReader();
      // With both entity features off, entity references cannot pull content from other files or
      // URLs into the document.
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return reader.read(file);
    }catch(Exception e){
      Logger.getLogger(XMLPropBean.class).error("Err: XMLPropBean.getXMLPropBeanDom4jElement() caused and exception while" +
            "reading the XML file - " + e.getMessage());
    }
    // Any read or parse error is logged and returns null.
    return null;
  }

}
