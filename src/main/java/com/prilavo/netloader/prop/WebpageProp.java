/*
 * Stores the webpage settings under the "Webpage" section of a parent XMLProps: the last loaded
 * folder, a timeout and a split pane position. Each setter stores and fires a property change
 * under its PROP_ key only when the new value differs from the current one.
 */
package com.prilavo.netloader.prop;

import com.prilavo.xmlprops.XMLPropBean;
import com.prilavo.xmlprops.XMLProps;

import java.io.Serializable;

/**
 * Webpage properties
 */
public class WebpageProp extends XMLPropBean implements Serializable {

  /** Field name to access the lasdLoadedFolder */
  public static final String PROP_LAST_LOADED_WEBPAGE_FOLDER = "lastLoadedFolder";

  /** Field name to access the timeout */
  public static final String PROP_TIMEOUT = "timeout";

  /** Field name to access the split pane location */
  public static final String PROP_SPLITPANE_LOCATION = "splitPaneLocation";

  private String lastLoadedFolder = "";
  /**
   * Defaults of 100 for the timeout and 200 for the split pane location hold until a setter
   * changes them.
   */
  private int timeout = 100;
  private int splitPaneLocation = 200;

  public WebpageProp(XMLProps parent) {
    super(parent, "Webpage");
  }

  public String getLastLoadedFolder() {
    return lastLoadedFolder;
  }
  
  /**
   * Sets the lastLoadedFolded string
   * @param newValue New value for lastLoadedFolder.
   */
  public void setLastLoadedFolder(String newValue) {
    // Compares by content against a field that starts empty, so an equal string fires no event.
    if (!lastLoadedFolder.equals(newValue)) {
      String oldValue = lastLoadedFolder;
      lastLoadedFolder = newValue;
      m_propChangeSupport.firePropertyChange(PROP_LAST_LOADED_WEBPAGE_FOLDER, oldValue, newValue);
    }
  }
  
  public int getTimeout() {
    return timeout;
  }

  public void setTimeout(int newValue) {
    if (timeout != newValue) {
      int oldValue = timeout;
      timeout = newValue;
      m_propChangeSupport.firePropertyChange(PROP_TIMEOUT, oldValue, newValue);
    }
  }
  
  public int getSplitPaneLocation() {
    return splitPaneLocation;
  }

  /**
   * The position is stored as given with no range check; changing 200 to 250 fires
   * splitPaneLocation with old 200 and new 250.
   */
  public void setSplitPaneLocation(int newValue) {
    if (splitPaneLocation != newValue) {
      int oldValue = splitPaneLocation;
      splitPaneLocation = newValue;
      m_propChangeSupport.firePropertyChange(PROP_SPLITPANE_LOCATION, oldValue, newValue);
    }
  }



}
