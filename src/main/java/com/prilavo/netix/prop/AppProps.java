package com.prilavo.netix.prop;

import com.prilavo.netix.MainFrame;
import com.prilavo.util.InstallPaths;
import com.prilavo.xmlprops.XMLProps;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Holds the application settings, read from one XML file in the install config directory. Each
 * property group is a bean whose parent is this object.
 */
public class AppProps extends XMLProps {

  private static AppProps m_instance = null;
  /**
   * Field initializers run after super(file) but before load() in the constructor body, so every
   * group exists by the time the file is read.
   */
  GeneralProp m_generalProp = new GeneralProp(this);
  WindowProp m_windowProp = new WindowProp(this);
  UdpTermProp m_udpTermProp = new UdpTermProp(this);
  TcpTermProp m_tcpTermProp = new TcpTermProp(this);

  private static String m_strFilename="netix.xml";
  
  private AppProps(File file) {
    super(file);
    try {
      // A failed load is logged and not rethrown, so the instance is still created.
      this.load();
    } catch (Exception e) {
      Logger.getLogger(AppProps.class).error("Err: XMLProps.load() - "+e.getMessage());
      e.printStackTrace();
    }
  }
  
  
  /**
   * Returns the Singleton. Creates it if it does not already exist.
   * 
   * @return The single instance of this class 
   */
  public final static AppProps getInstance() {
    if (m_instance==null) {
      // Path is the config directory, a separator, then "netix.xml".
      m_instance = new AppProps(new File(InstallPaths.getInstance(MainFrame.class).
          getInstallConfigPath()+File.separatorChar+m_strFilename));
    }
    return m_instance;
    
  }
    
  /**
   * Checks is the XML file for this class exists. Does not load it.
   * 
   * @return True if file exists, otherwise false 
   */
  public static boolean doesXMLFileExist() {
    String strConfDir = InstallPaths.getInstance(MainFrame.class).getInstallConfigPath();
    // Without a config directory the file cannot exist, so no path is built.
    if (strConfDir == null) return false;
    File file = new File(strConfDir+File.separatorChar+m_strFilename);
    
    return file.exists();
  }
  
  
  /**
   * Return the general properties.
   * @return The general properties.
   */
  public GeneralProp getGeneralProp() {
    return m_generalProp;
  }
  
  /**
   * Return the properties related to the main window.
   * @return The window properties.
   */
  public WindowProp getWindowProp() {
    return m_windowProp;
  }

  /**
   * Return the properties related to the UDP terminal.
   * @return The UDP terminal properties.
   */
  public UdpTermProp getUdpTermProp() {
    return m_udpTermProp;
  }
  
  /**
   * Return the properties related to the TCP terminal.
   * @return The TCP terminal properties.
   */
  public TcpTermProp getTcpTermProp() {
    return m_tcpTermProp;
  }
  
}
