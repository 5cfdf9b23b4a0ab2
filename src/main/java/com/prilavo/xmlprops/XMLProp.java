package com.prilavo.xmlprops;

import java.beans.PropertyChangeListener;
import java.io.Serializable;

import javax.swing.event.SwingPropertyChangeSupport;

import org.apache.log4j.Logger;

/**
 * This class is the base class for all other XMLProp classes. It is used to :-<br>
 * 1) Save data to and from a XML file<br>
 * 2) Load data from a XML file<br>
 * 3) Allows displaying of all objects of this class on a GUI.<br>
 * <p/>
 */
public abstract class XMLProp implements Cloneable, Serializable {

  final static Logger m_logger =  Logger.getLogger(XMLProp.class);
  
  final static String ELE_XMLPROPBEAN = "XMLPropBean";
  final static String ELE_XMLPROPLIST = "XMLPropList";

  //**********************************************************************
  // Class/Other Attributes
  //**********************************************************************
  /**
   * XMLProp descendences that need property change notification
   * must inherit from this and use PropertyChangeSupport.addPropertyChangeListeners etc
   */
  public SwingPropertyChangeSupport m_propChangeSupport;

  /**
   * Name of XMLProp object. Used to identify XMLProp in XML file and to save the correct data.
   */
  protected String m_strXMLPropName = null;

  /**
   * The parent XMLProp object that contains us.
   */
  protected transient XMLProps m_parent = null;

  /**
   * Constructor.
   */
  protected XMLProp() {
  }

  /**
   * Constructor.
   *
   * @param strXMLPropName Name to give this XMLProp object.
   * @param parent         The parent XMLProp object that contains us, can be null.
   */
  public XMLProp(XMLProps parent, String strXMLPropName) {
    //Set name
    this.m_strXMLPropName = strXMLPropName;

    //Set our parent
    m_parent = parent;

    // Create propery support, used for property change notification
    m_propChangeSupport = new SwingPropertyChangeSupport(this);

    //Add ourself to our parent XMLProp
    if (m_parent != null)
      m_parent.addXMLProp(this);
  }

  /**
   * Constructor.
   *
   * @param parent The parent XMLProp object that contains us, can be null.
   */
  public XMLProp(XMLProps parent) {
    //Set our parent
    m_parent = parent;

    // Create propery support, used for property change notification
    m_propChangeSupport = new SwingPropertyChangeSupport(this);

    // The name is the runtime class name without its package, so "com.prilavo.xmlprops.Foo"
    // gives "Foo" and a nested "a.Outer$Inner" gives "Outer$Inner". Registration with the parent
    // comes after this, while the subclass's own fields are still uninitialized.
    try {
      //Set name
      String strName = this.getClass().getName();
      int iIndex = strName.lastIndexOf('.');
      // A class in the default package has no '.', so the full class name is used.
      if (iIndex != -1){
        m_strXMLPropName = strName.substring(iIndex+1);
      }
      else {
        m_strXMLPropName = strName;
      }
    }
    catch (Exception e){
      // On failure the name stays null and construction continues.
      m_logger.error("Err: XMLProp contructor - " + e.getMessage());
    }

    //Add ourself to our parent XMLProp
    if (m_parent != null)
      m_parent.addXMLProp(this);
  }

  /**
   * XMLPropBean supplies both clone and copyProperties.
   */
  public abstract Object clone() throws java.lang.CloneNotSupportedException;

  public abstract boolean copyProperties(Object obj);

  /**
   * Returns an String indicating the type of XMLProp. This allows a device to know if it is working
   * with a bean, list or other later on.
   * @return String
   */
  public String getXMLPropType() {
    // Subclasses that are not beans override this, for example to return ELE_XMLPROPLIST.
    return ELE_XMLPROPBEAN;
  }

  /**
   * Returns the name of this XMLProp bean.
   */
  public String getXMLPropName() {
    // This is null for objects built with the protected no-argument constructor.
    return m_strXMLPropName;
  }

  /**
   * Returns the XMLProps object that contains us.
   */
  public XMLProps getXMLProps() {
    // This is null when no parent was given. It is also null after deserialization, because
    // m_parent is transient.
    return m_parent;
  }

  /**
   * Adds a PropertyChangeListener to the listener list.
   * The listener is registered for all properties.
   *
   * @param listener The PropertyChangeListener to be added
   */
  synchronized public void addPropertyChangeListener(PropertyChangeListener listener) {
    // All listener methods here synchronize on this object.
    m_propChangeSupport.addPropertyChangeListener(listener);
  }

  /**
   * Removes a PropertyChangeListener from the listener list.
   * This removes a PropertyChangeListener that was registered
   * for all properties.
   *
   * @param listener The PropertyChangeListener to be removed
   */
  synchronized public void removePropertyChangeListener(PropertyChangeListener listener) {
    m_propChangeSupport.removePropertyChangeListener(listener);
  }

  /**
   * Returns an array of all the listeners which have been associated
   * with all named properties.
   *
   * @return all of the <code>PropertyChangeListeners</code> added or an
   *         empty array if no listeeners have been added
   */
  synchronized public PropertyChangeListener[] getPropertyChangeListeners() {
    return m_propChangeSupport.getPropertyChangeListeners();
  }

  /**
   * Adds a PropertyChangeListener for a specific property.
   * The listener will be invoked only when a call on firePropertyChange
   * names that specific property.
   *
   * @param propertyName The name of the property to listen on
   * @param listener     The PropertyChangeListener to be added
   */
  synchronized public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    m_propChangeSupport.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Removes a PropertyChangeListener for a specific property.
   *
   * @param propertyName The name of the property that was listened on
   * @param listener     The PropertyChangeListener to be removed
   */
  synchronized public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    m_propChangeSupport.removePropertyChangeListener(propertyName, listener);
  }

  /**
   * Returns an array of all the listeners that were added
   * to this Bean with a specified name.
   *
   * @param propertyName the name of one of the properties listened
   *                     to by the listeners in the list
   * @return all listeners for a given property or an empty
   *         array if no property listeners have been added
   */
  synchronized public PropertyChangeListener[] getPropertyChangeListeners(String propertyName) {
    return m_propChangeSupport.getPropertyChangeListeners(propertyName);
  }


}//END OF Class
