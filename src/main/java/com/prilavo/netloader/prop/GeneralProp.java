/*
 * Holds the general application settings as a bean that its base class ties to the "General"
 * section of a parent XMLProps. Each field has a getter and a setter, and every setter first
 * compares the new value with the stored one. Only when they differ does it store the value and
 * fire a property change under the matching PROP_ key, passing the old and new values. Setting a
 * value equal to the current one therefore changes nothing and notifies no listener.
 */
package com.prilavo.netloader.prop;

import com.prilavo.xmlprops.XMLPropBean;
import com.prilavo.xmlprops.XMLProps;

import java.io.Serializable;

/**
 * General Application properties.  Access through....
 * AppProps prop = AppProps.getInstance();
 * prop.getGeneralProp().isStartupFullscreen();
 */
public class GeneralProp extends XMLPropBean implements Serializable {

  /** Field name to access the lastSavedFile */
  public static final String PROP_LAST_SAVED_FILE = "lastSavedFile";

  /** Field name to access the lastLoadedFile */
  public static final String PROP_LAST_LOADED_FILE = "lastLoadedFile";
  
  /** Field name to access the fullscreen boolean */
  public static final String PROP_STARTUP_FULLSCREEN = "startupFullscreen";
  
  /** Field name to access the frame resizable boolean */
  public static final String PROP_FRAME_RESIZABLE = "frameResizable";
  
  /** Field name to access the targetIpAddress */
    public static final String PROP_TARGET_IP = "targetIp";
    
    /** Field name to access the targetUdpCmdPort */
    public static final String PROP_TARGET_UDP_CMD = "targetUdpCmd";

  /** Field name to access the Selected Tab number */
  public static final String PROP_SELECTED_TAB = "selectedTab";
  
  /**
   * Defaults that apply until a setter changes them: fullscreen and resizable start on, the
   * strings start empty, and the first tab is selected.
   */
  private boolean startupFullscreen = true;
  private boolean frameResizable = true;
  private String lastSavedFile = "";
  private String lastLoadedFile = "";
  private String targetIpAddress = "";
  private String targetUdpCmdPort = "";
  private int selectedTab = 0;

  /**
   * The section name given to the base class groups these fields under "General" in the parent
   * properties.
   */
  public GeneralProp(XMLProps parent) {
    super(parent, "General");
  }

  public void setStartupFullscreen(boolean newValue) {
    if (startupFullscreen != newValue) {
      boolean oldValue = startupFullscreen;
      startupFullscreen = newValue;
      m_propChangeSupport.firePropertyChange(PROP_STARTUP_FULLSCREEN, oldValue, newValue);
    }
  }

  public boolean isStartupFullscreen() {
    return startupFullscreen;
  }
  
  /**
   * Returns the same field as isStartupFullscreen, so either accessor form reads one value.
   */
  public boolean getStartupFullscreen() {
    return startupFullscreen;
  }
  
  public boolean getFrameResizable() {
    return frameResizable;
  }
  
  public void setFrameResizable(boolean frameResizableNew) {
    if (frameResizable != frameResizableNew) {
      boolean bOld = frameResizable;
      frameResizable = frameResizableNew;
      m_propChangeSupport.firePropertyChange(PROP_FRAME_RESIZABLE, bOld, frameResizableNew);
    }
  }
  
  public String getLastSavedFile() {
    return lastSavedFile;
  }
  
  public void setLastSavedFile(String lastSavedFileNew) {
    // Strings are compared by content, so passing an equal but distinct string fires no event; the
    // fields start as empty strings so equals can always be called on them.
    if (!lastSavedFile.equals(lastSavedFileNew)) {
      String strOld = lastSavedFile;
      lastSavedFile = lastSavedFileNew;
      m_propChangeSupport.firePropertyChange(PROP_LAST_SAVED_FILE, strOld, lastSavedFileNew);
    }
  }
  
  public String getLastLoadedFile() {
    return lastLoadedFile;
  }
  
  public void setLastLoadedFile(String lastLoadedFileNew) {
    if (!lastLoadedFile.equals(lastLoadedFileNew)) {
      String strOld = lastLoadedFile;
      lastLoadedFile = lastLoadedFileNew;
      m_propChangeSupport.firePropertyChange(PROP_LAST_LOADED_FILE, strOld, lastLoadedFileNew);
    }
  }
  
  public String getTargetIpAddress() {
      return targetIpAddress;
  }
  
  public void setTargetIpAddress(String targetIpAddressNew) {
    if (!targetIpAddress.equals(targetIpAddressNew)) {
      String strOld = targetIpAddress;
      targetIpAddress = targetIpAddressNew;
      // Fires with the field just assigned, which holds the same value as the argument.
      m_propChangeSupport.firePropertyChange(PROP_TARGET_IP, strOld, targetIpAddress);
    }
  }
  
  /**
   * The UDP command port is kept as text; nothing here parses it or checks that it is a number.
   */
  public String getTargetUdpCmdPort() {
    return targetUdpCmdPort;
}
  
  public void setTargetUdpCmdPort(String targetUdpCmdPortNew) {
    if (!targetUdpCmdPort.equals(targetUdpCmdPortNew)) {
      String strOld = targetUdpCmdPort;
      targetUdpCmdPort = targetUdpCmdPortNew;
      m_propChangeSupport.firePropertyChange(PROP_TARGET_UDP_CMD, strOld, targetUdpCmdPort);
    }
  }
  
  
  public int getSelectedTab() {
    return selectedTab;
  }
  
  /**
   * Any int is accepted as the tab index with no range check; for example, changing from 0 to 2
   * fires selectedTab with old 0 and new 2.
   */
  public void setSelectedTab(int newValue) {
    if (selectedTab != newValue) {
      int oldValue = selectedTab;
      selectedTab = newValue;
      m_propChangeSupport.firePropertyChange(PROP_SELECTED_TAB, oldValue, newValue);
    }
  }
  
}
