package com.prilavo.xmlprops.gui;

import com.prilavo.xmlprops.XMLPropBean;

import javax.swing.JFrame;

import org.dom4j.Element;

/**
 * Configuration panel for an XMLPropBean. It keeps the bean and its Dom4J element alongside the
 * generic XMLProp fields set up by XMLPropCfg.
 */
public class XMLPropBeanCfg extends XMLPropCfg {
  /**
   * Holds XMLPropBean's Dom4J element.
   */
  protected Element m_eleXMLPropBean;
  
  /**
   * Holds reference to frame we are being used in, may be null.
   */
  protected JFrame m_frame;

  /**
   * Holds reference to the XMLPropBean this class configures.
   */
  protected XMLPropBean m_xmlPropBean;

  public XMLPropBeanCfg(JFrame frame, XMLPropBean xmlProp) {
    super(xmlProp);
    m_frame = frame;
    m_xmlPropBean = xmlProp;
    // The element is read once here; later changes to the bean's element reference are not picked
    // up.
    m_eleXMLPropBean = xmlProp.getXMLPropBeanDom4jElement();
  }
}
