package com.prilavo.xmlprops.gui;

import com.prilavo.xmlprops.XMLProp;
import com.prilavo.xmlprops.XMLProps;

import javax.swing.JPanel;

/**
 * A panel to be used for configuration of an XMLProp.
 */
public class XMLPropCfg extends JPanel {

  /**
   * Holds reference to the XMLProp this class configures.
   */
  protected XMLProp m_xmlProp;
  
  /**
   * The XMLProps that owns m_xmlProp.
   */
  protected XMLProps m_xmlProps;

  /**
   * The component name is set to the XMLProp name. getXMLPropName reads the name from the XMLProp
   * each time it is called.
   */
  public XMLPropCfg(XMLProp xmlProp) {
    super();
    m_xmlProp = xmlProp;
    m_xmlProps = xmlProp.getXMLProps();
    setName(xmlProp.getXMLPropName());
  }

  public String getXMLPropName() {
    return m_xmlProp.getXMLPropName();
  }
}
