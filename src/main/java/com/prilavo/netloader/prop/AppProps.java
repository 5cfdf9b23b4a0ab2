package com.prilavo.netloader.prop;

import com.prilavo.netloader.MainFrame;
import com.prilavo.util.InstallPaths;
import com.prilavo.xmlprops.XMLProps;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Main application properties.
 * 
 * Example usage:
 * <code>
 * AppProps props = AppProps.getInstance(); 
 * fullScreen.setSelected(props.getGeneralProp().isStartupFullscreen()); 
 * </code>
 */
public class AppProps extends XMLProps {
  
  /**
   * Single shared instance, created on the first getInstance() call.
   */
  private static AppProps m_instance = null;
  private static Logger m_logger = null;
  
  /** General application properties */
  GeneralProp m_generalProp = new GeneralProp(this);
  
  /** Application window properties */
  WindowProp m_windowProp = new WindowProp(this);
  
  /** Firmware properties */
  FirmwareProp m_firmwareProp = new FirmwareProp(this);

  /** Webpage properties */
  WebpageProp m_webpageProp = new WebpageProp(this);
  
  /** Filename of properties file */
  private static String m_strFilename = "properties.xml";    
  
  /**
   * Returns the AppProps object.  It is created on the first call, using the properties file
   * in the install config directory.
   * 
   * @return AppProps, Main application properties.
   */
  public static final AppProps getInstance() {
    if (m_instance==null) {
      // For example, the config path plus separator plus "properties.xml" gives
      // ".../properties.xml".
      File file = new File(InstallPaths.getInstance(MainFrame.class).getInstallConfigPath() + File.separatorChar + m_strFilename);
      getLogger().info("Creating AppProps with file: " + file.getAbsolutePath());
      m_instance = new AppProps(file);
    }
    
    return m_instance;
  }
  
  /**
   * Get logger
   * @return Logger to use for logging
   */
  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(AppProps.class);
    }
    return m_logger;
  }

  
  public static boolean doesXMLFileExist() {
    String strConfDir = InstallPaths.getInstance(MainFrame.class).getInstallConfigPath();
    // Without a config directory there can be no file, so the answer is false.
    if (strConfDir == null) return false;
    
    File file = new File(strConfDir + File.separatorChar + m_strFilename);
    return file.exists();
  }
  
  private AppProps(File file) {
    super(file);
    try {
      // Field initializers run after super(file), so the four property beans already exist when
      // load() reads the file.
      load();
    }
    catch (Exception e) {
      // A failed load is only logged. The instance is still returned, holding the beans' initial
      // values.
      getLogger().error("Err: XMLProps.load() - " + e.getMessage());
      e.printStackTrace();
    }
  }

  /**
   * General application properties
   */
  public GeneralProp getGeneralProp() {
    return m_generalProp;
  }

  /**
   * Firmware properties 
   */
  public FirmwareProp getFirmwareProp() {
    return m_firmwareProp;
  }

  /**
   * Webpage properties 
   */
  public WebpageProp getWebpageProp() {
    return m_webpageProp;
  }

  /**
   * Application window properties
   */
  public WindowProp getWindowProp() {
    return m_windowProp;
  }

}
