package com.prilavo.netix.prop;

import com.prilavo.xmlprops.XMLPropBean;
import com.prilavo.xmlprops.XMLProps;

import java.io.Serializable;

/**
 * Holds the settings shared by a combined TCP/UDP terminal. Unlike the separate terminal beans it
 * has a protocol and no target address. It is passed to its parent under the name "TcpUdpTerm".
 */
public class TcpUdpTermProp extends XMLPropBean implements Serializable {

  
  static public final String PROP_PROTOCOL="protocol";
  static public final String PROP_TIMEOUT="timeout";
  static public final String PROP_SRCPORT="srcPort";
  static public final String PROP_DSTPORT="dstPort";
  
  /**
   * The protocol starts as "" so that setProtocol can call equals on it before any value is
   * loaded.
   */
  private String protocol="" ;
  private int timeout=100 ;
  private int srcPort = 99;
  private int dstPort = 99;
  
  
  public TcpUdpTermProp(XMLProps parent) {
    super(parent, "TcpUdpTerm");
  }

  /**
   * @return Returns the protocol.
   */
  public String getProtocol() {
    return protocol;
  }
  /**
   * @param newValue The protocol to set.
   */
  public void setProtocol(String newValue) {
    // The event fires only when the new protocol string is not equal to the stored one.
    if (! this.protocol.equals(newValue)) {
      String oldValue=this.protocol;
      this.protocol = newValue;
      this.m_propChangeSupport.firePropertyChange(PROP_PROTOCOL, oldValue, newValue);
    }
  }

  

  /**
   * Gets the destination port this terminal sends data to
   * 
   * @return Returns the port number.
   */
  public int getDstPort() {
    return dstPort;
  }
  /**
   * Sets the destination port this local machine sends data to
   * 
   * @param newValue The new port to set.
   */
  public void setDstPort(int newValue) {
    // The int setters fire only on a real change, with old and new values boxed.
    if (this.dstPort != newValue) {
      int oldValue=this.dstPort;
      this.dstPort = newValue;
      m_propChangeSupport.firePropertyChange(PROP_DSTPORT,oldValue,newValue);
    }
  }

  /**
   * @return Returns the port.
   */
  public int getSrcPort() {
    return srcPort;
  }
  /**
   * @param newValue The port to set.
   */
  public void setSrcPort(int newValue) {
    if (this.srcPort != newValue) {
      int oldValue=this.srcPort;
      this.srcPort = newValue;
      m_propChangeSupport.firePropertyChange(PROP_SRCPORT,oldValue,newValue);
    }
  }


  /**
   * @return Returns the timeout.
   */
  public int getTimeout() {
    return timeout;
  }
  /**
   * @param newValue The timeout to set.
   */
  public void setTimeout(int newValue) {
    if (this.timeout != newValue) {
      int oldValue=this.timeout;
      this.timeout = newValue;
      m_propChangeSupport.firePropertyChange(PROP_TIMEOUT,oldValue,newValue);
    }
  }
  
  

}
