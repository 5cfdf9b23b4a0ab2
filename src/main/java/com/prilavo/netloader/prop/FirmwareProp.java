package com.prilavo.netloader.prop;

import com.prilavo.xmlprops.XMLPropBean;
import com.prilavo.xmlprops.XMLProps;

import java.io.Serializable;

/**
 * Firmware properties
 */
public class FirmwareProp extends XMLPropBean implements Serializable {

  /** Field name to access the source last loaded file name */
  public static final String PROP_LAST_LOADED_FIRMWARE_FILE = "lastLoadedFile";

  /** Field name to access the lastLoadedWebpageFile file name */
  public static final String PROP_LAST_LOADED_WEBPAGE_FILE = "lastLoadedWebpageFile";

  /** Field name to access the timeout */
  public static final String PROP_TIMEOUT = "timeout";

  /** Field name to access the srcPort */
  public static final String PROP_SRCPORT = "srcPort";

  /** Field name to access the dstPort */
  public static final String PROP_DSTPORT = "dstPort";

  /** Field name to access the bootloader ip address */
  public static final String PROP_BOOTLOADER_IP = "bootloaderIp";

  /** Field name to reset the target before connecting for next update */
  public static final String PROP_RESET_BEFORE_CONNECT = "resetBeforeConnect";

  /** Field name to toggle updating the EEPROM of target */
  public static final String PROP_UPDATE_EE = "updateEE";
  
  /**
   * Strings start empty rather than null because the setters call equals on the stored value.
   */
  private String lastLoadedFile = "";
  private String lastLoadedWebpageFile = "";
  private int timeout = 100;
  private int dstPort = 54211;
  private String bootloaderIpAddress = "";
  private boolean updateEE=false;
  private boolean resetBeforeConnect=false;
  
  public FirmwareProp(XMLProps parent) {
    // Passes the parent and the name "Firmware" to XMLPropBean.
    super(parent, "Firmware");
  }

  /**
   * Get the last loaded file for the bootloader
   * @return If a name is returned, then it is the file for the download.
   * Else an empty string is returned
   */
  public String getLastLoadedFile() {
    return lastLoadedFile;
  }
  
  /**
   * Sets the lastLoadedFile string.  It can either be a directory, or a file.
   * @param lastLoadedFileNew New value for lastLoadedFile.
   */
  public void setLastLoadedFile(String lastLoadedFileNew) {
    // Storing null here makes the next call to this setter throw NullPointerException.
    if (!lastLoadedFile.equals(lastLoadedFileNew)) {
      String strOld = lastLoadedFile;
      lastLoadedFile = lastLoadedFileNew;
      // Fires only on an actual change, with old and new values for listeners.
      m_propChangeSupport.firePropertyChange(PROP_LAST_LOADED_FIRMWARE_FILE, strOld, lastLoadedFileNew);
    }
  }
  
  /**
   * Get the last loaded webpage file
   * @return If a name is returned, then it is the file for the webpage.
   * Else an empty string is returned
   */
  public String getLastLoadedWebpageFile() {
    return lastLoadedWebpageFile;
  }
  
  /**
   * Sets the lastLoadedWebpageFile string
   * @param lastLoadedFileNew New value for lastLoadedWebpageFile.
   */
  public void setLastLoadedWebpageFile(String lastLoadedFileNew) {
    if (!lastLoadedWebpageFile.equals(lastLoadedFileNew)) {
      String strOld = lastLoadedWebpageFile;
      lastLoadedWebpageFile = lastLoadedFileNew;
      m_propChangeSupport.firePropertyChange(PROP_LAST_LOADED_WEBPAGE_FILE, strOld, lastLoadedFileNew);
    }
  }
  
  public int getDstPort() {
    return dstPort;
  }

  public void setDstPort(int dstPortNew) {
    // Ints are compared directly. An event fires only when the port differs.
    if (dstPort != dstPortNew) {
      int intOld = dstPort;
      dstPort = dstPortNew;
      m_propChangeSupport.firePropertyChange(PROP_DSTPORT, intOld, dstPortNew);
    }
  }

  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int timeoutNew) {
    if (timeout != timeoutNew) {
      int intOld = timeout;
      timeout = timeoutNew;
      m_propChangeSupport.firePropertyChange(PROP_TIMEOUT, intOld, timeoutNew);
    }
  }
  
  public String getBootloaderIpAddress() {
    return bootloaderIpAddress;
  }
  
  /**
   * Sets the IP address of the bootloader
   * @param bootloaderIpAddressNew New value for bootloaderIpAddress.
   */
  public void setBootloaderIpAddress(String bootloaderIpAddressNew) {
    // Same null rule as the other string setters: after a null is stored, the next call throws.
    if (!bootloaderIpAddress.equals(bootloaderIpAddressNew)) {
      String strOld = bootloaderIpAddress;
      bootloaderIpAddress = bootloaderIpAddressNew;
      // The field already holds the new value here, so this equals passing the parameter.
      m_propChangeSupport.firePropertyChange(PROP_BOOTLOADER_IP, strOld, bootloaderIpAddress);
    }
  }
  
  /**
   * Sets whether the EE section of the hex file is to be updated.
   * @param newValue true to enable updating of the EE, false to disable
   */
  public void setUpdateEE(boolean newValue) {
    if (updateEE != newValue) {
      boolean oldValue = updateEE;
      updateEE = newValue;
      m_propChangeSupport.firePropertyChange(PROP_UPDATE_EE, oldValue, newValue);
    }
  }
  
  /**
   * Returns true if the Update EEPROM option is enabled
   * @return true if EE updating is enabled
   */
  public boolean isUpdateEE() {
    return updateEE;
  }
  
  /**
   * Returns the same field as isUpdateEE().
   */
  public boolean getUpdateEE() {
    return updateEE;
  }
  
  /**
   * Sets the flag to reset the target before next connect
   * @param newValue true to enable flag, false to disable
   */
  public void setResetBeforeConnect(boolean newValue) {
    if (resetBeforeConnect != newValue) {
      boolean oldValue = resetBeforeConnect;
      resetBeforeConnect = newValue;
      m_propChangeSupport.firePropertyChange(PROP_RESET_BEFORE_CONNECT, oldValue, newValue);
    }
  }
  
  /**
   * Returns true if the target is to be reset before the next connect
   * @return true if target is to be reset
   */
  public boolean isResetBeforeConnect() {
    return resetBeforeConnect;
  }
  
  /**
   * Returns the same field as isResetBeforeConnect().
   */
  public boolean getResetBeforeConnect() {
    return resetBeforeConnect;
  }
  
}
