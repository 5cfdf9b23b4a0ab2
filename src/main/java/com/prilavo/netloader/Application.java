package com.prilavo.netloader;

import org.apache.log4j.Logger;

public class Application {
  
  private static Logger m_logger = null;

  MainFrame m_frame;

  /**
   * Being false, validate() is used, so the frame keeps the size MainFrame set from the stored
   * properties. pack() would resize it to its preferred size.
   */
  boolean packFrame = false;
  
  //Construct the application
  public Application() {
    // The title is built from getVersion(), e.g. "... V1.06", not from the major and minor
    // numbers.
    m_frame = new MainFrame("Prilavo Network Bootloader V"+getVersion());
    
    if (packFrame) {
      m_frame.pack();
      
    } else {
      m_frame.validate();
    }
    
    m_frame.setVisible(true);
  }
  
  //Main method
  public static void main(String[] args) {
    // Set before any Logger is obtained, so log4j reads this configuration resource when it first
    // initialises.
    System.setProperty("log4j.configuration", "log4j.properties");
    new Application();
  }


  
  /**
   * Returns the minor version of this application.
   * 
   * @return The minor version
   */
  public static int getMinorVersion() {
    return 1;
  }

  
  /**
   * Returns the major version of this application.
   * 
   * @return The major version
   */
  public static int getMajorVersion() {
    return 1;
  }

  
  /**
   * Returns the version string of this application.
   * 
   * @return The Version
   */
  public static String getVersion() {
    return "1.06";
  }

  
  
  /**
   * Returns the logger of this class. Creates the logger ojects on first call only.
   * @return The logger of this class
   */
  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger=Logger.getLogger(Application.class);
    }
    
    return m_logger;
  }
  

}
