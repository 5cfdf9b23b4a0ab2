package com.prilavo.netix.prop;

import com.prilavo.xmlprops.XMLPropBean;
import com.prilavo.xmlprops.XMLProps;

import java.io.Serializable;

/**
 * Holds the general settings. It is passed to its parent under the name "General".
 */
public class GeneralProp extends XMLPropBean implements Serializable {

  
  /**
   * Property names given to listeners when a value changes.
   */
  static public final String PROP_LAST_SAVED_FILE="lastSavedFile";
  static public final String PROP_LAST_LOADED_FILE="lastLoadedFile";
  static public final String PROP_STARTUP_FULLSCREEN="startupFullscreen";
  static public final String PROP_FRAME_RESIZABLE="frameResizable";
  static public final String PROP_TARGET_IP="targetIp";
  
  /**
   * These defaults stay until loaded or set values replace them.
   */
  private boolean startupFullscreen=true ;
  private boolean frameResizable=true ;
  private String lastSavedFile = "";
  private String lastLoadedFile = "";
  private String targetIpAddress = "10.1.0.100";
  
  public GeneralProp(XMLProps parent) {
    super(parent, "General");
  }
  
  
  /**
   * Set the startupFullscreen attribute
   * @param newValue new value for startupFullscreen atriute
   */
  public void setStartupFullscreen(boolean newValue) {
    // An event fires only when the value really changes, so setting the same value again notifies
    // nobody.
    if (this.startupFullscreen != newValue) {
      boolean oldValue=this.startupFullscreen;
      this.startupFullscreen = newValue;
      this.m_propChangeSupport.firePropertyChange(PROP_STARTUP_FULLSCREEN,oldValue,newValue);
    }
  }

  /**
   * Get the startupFullscreen attribute
   * @return value of startupFullscreen atriute
   */
  public boolean isStartupFullscreen() {
    return startupFullscreen;
  }

  /**
   * Get the startupFullscreen attribute
   * @return value of startupFullscreen atriute
   */
  public boolean getStartupFullscreen() {
    // Reads the same field as isStartupFullscreen.
    return startupFullscreen;
  }

  /**
   * @return Returns the frameResizable.
   */
  public boolean getFrameResizable() {
    return frameResizable;
  }
  /**
   * @param newValue The frameResizable to set.
   */
  public void setFrameResizable(boolean newValue) {
    if (this.frameResizable != newValue) {
      boolean oldValue=this.frameResizable;
      this.frameResizable = newValue;
      this.m_propChangeSupport.firePropertyChange(PROP_FRAME_RESIZABLE,oldValue,newValue);
    }
  }
  /**
   * @return Returns the lastSavedFile.
   */
  public String getLastSavedFile() {
    return lastSavedFile;
  }
  /**
   * @param newValue The lastSavedFile to set.
   */
  public void setLastSavedFile(String newValue) {
    // The check uses equals, so an equal string that is a different object fires no event. The
    // initial "" lets equals be called before any load.
    if (! this.lastSavedFile.equals(newValue)) {
      String oldValue=this.lastSavedFile;
      this.lastSavedFile = newValue;
      this.m_propChangeSupport.firePropertyChange(PROP_LAST_SAVED_FILE, oldValue, newValue);
    }
  }
  
  /**
   * @return Returns the lastLoadedFile.
   */
  public String getLastLoadedFile() {
    return lastLoadedFile;
  }
  /**
   * @param newValue The lastLoadedFile to set.
   */
  public void setLastLoadedFile(String newValue) {
    if (! this.lastLoadedFile.equals(newValue)) {
      String oldValue=this.lastLoadedFile;
      this.lastLoadedFile = newValue;
      this.m_propChangeSupport.firePropertyChange(PROP_LAST_LOADED_FILE, oldValue, newValue);
    }
  }

  
  /**
   * @return Returns the targetIp.
   */
  public String getTargetIpAddress() {
    return this.targetIpAddress;
  }
  /**
   * @param newValue The targetIp to set.
   */
  public void setTargetIpAddress(String newValue) {
    if (! this.targetIpAddress.equals(newValue)) {
      String oldValue=this.targetIpAddress;
      this.targetIpAddress = newValue;
      // After the assignment the field holds newValue, so listeners get the new string.
      this.m_propChangeSupport.firePropertyChange(PROP_TARGET_IP, oldValue, this.targetIpAddress);
    }
  }
  
}
