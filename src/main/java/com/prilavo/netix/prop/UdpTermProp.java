package com.prilavo.netix.prop;

import com.prilavo.xmlprops.XMLPropBean;
import com.prilavo.xmlprops.XMLProps;

import java.io.Serializable;

/**
 * Holds the UDP terminal settings. It is passed to its parent under the name "UdpTerm".
 */
public class UdpTermProp extends XMLPropBean implements Serializable {

  
  static public final String PROP_TIMEOUT="timeout";
  static public final String PROP_SRCPORT="srcPort";
  static public final String PROP_DSTPORT="dstPort";
  static public final String PROP_TARGET_IP="targetIp";
  
  private int timeout=100 ;
  /**
   * The source and destination ports differ, 54124 and 54123. The target address also differs from
   * the TCP default.
   */
  private int srcPort = 54124;
  private int dstPort = 54123;
  private String targetIpAddress="10.1.0.1";
  
  
  public UdpTermProp(XMLProps parent) {
    super(parent, "UdpTerm");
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
    // The event fires only when the port really changes, so repeated equal sets are silent.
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
  
  
  /**
   * Returns the target IP address we are currently looking for
   * 
   * @return Returns the ip.
   */
  public String getTargetIpAddress() {
    return this.targetIpAddress;
  }
  /**
   * @param newValue The ip to set.
   */
  public void setTargetIpAddress(String newValue) {
    // The check uses equals, so an equal address string fires no event. The non-empty default lets
    // equals run before loading.
    if (! this.targetIpAddress.equals(newValue)) {
      String oldValue=this.targetIpAddress;
      this.targetIpAddress = newValue;
      this.m_propChangeSupport.firePropertyChange(PROP_TARGET_IP, oldValue, this.targetIpAddress);
    }
  }
  
}
