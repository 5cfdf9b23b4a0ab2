package com.prilavo.picprog.dev;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Manages Pic Devices. Each device has an xml file in the pic device folder.
 *
 */
public class Devices {

  /**
   * Device Type constant (unknown)
   */
  public static final String TYPE_UNKNOWN = "unknown";

  /**
   * Device Type constant (PIC16C)
   */
  public static final String TYPE_PIC16C = "PIC16C";

  /**
   * Device Type constant (PIC16F)
   */
  public static final String TYPE_PIC16F = "PIC16F";

  /**
   * Device Type constant (PIC18C)
   */
  public static final String TYPE_PIC18C = "PIC18C";

  /**
   * Device Type constant (PIC18F)
   */
  public static final String TYPE_PIC18F = "PIC18F";

  /**
   * Singleton instance
   */
  private static Devices m_instance = null;

  /**
   * To gain speed when writing log statements
   */
  private static Logger m_logger = null;

  /**
   * Map of all PIC devices
   */
  Map m_mapDeviceInfo = new HashMap();

  /**
   * Folder where the PIC device files can be found
   */
  File m_filePicDeviceFolder = null;

   /** Returns the singleton instance of the device manager.
    */
  public static Devices getInstance() {
    // Created on the first call and returned on every later call.
    if (m_instance == null) {
      m_instance = new Devices();
    }
    return m_instance;
  }


  /**
   * This creates and returns a logger for this plugin.
   *
   * @return a logger for this class
   */
  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(Devices.class);
    }
    return m_logger;
  }



  /**
   * Loads the names of all the devices found in the given folder.
   *
   * @param filePicDeviceFolder Folder where the pic device xml files are located.
   */
  public void loadDevices(File filePicDeviceFolder) {
    // Kept so getDeviceInfo can find each device's xml file later.
    m_filePicDeviceFolder = filePicDeviceFolder;

    //Get a list of all the pic device files
    String[] astrPicsFiles = filePicDeviceFolder.list(filter);

    // Keys are lower-case file names without ".xml", with a null value until getDeviceInfo parses
    // the file. Example: "pic16f877.xml" becomes "pic16f877". A new call resets listed entries to
    // null and keeps entries whose files are gone.
    for (int i = 0; i < astrPicsFiles.length; i++) {
      try {
        //Get file name in lower case
        String strPicsFile = astrPicsFiles[i].toLowerCase();

        //Now add entry to Map
        m_mapDeviceInfo.put(strPicsFile.substring(0,strPicsFile.lastIndexOf(".xml")), null);
      }
      catch (Exception e) {
        getLogger().error("Error while reading pic files");
      }
    }
  }


  /**
   * Gets information on the given device
   *
   * @param strDeviceName Name of device.
   */
  public DeviceInfo getDeviceInfo(String strDeviceName) {
    // Lower-cased to match the keys built in loadDevices.
    strDeviceName = strDeviceName.toLowerCase();

    //If no entry exists for the given pic device, return null
    if (!m_mapDeviceInfo.containsKey(strDeviceName)) {
        getLogger().error("getDeviceInfo() - device name ("+strDeviceName+") not contained in Map!");
      return null;
    }

    //If PicChip still not created....
    Object obj = m_mapDeviceInfo.get(strDeviceName);
    // A null value means the file was listed but not yet parsed; after parsing, the PicDeviceInfo
    // is cached and later calls reuse it.
    if (obj == null) {
      //Try and Create the PicChip object
      File file = new File(m_filePicDeviceFolder, strDeviceName+".xml");

      //Check if the file exists
      if (!file.exists()) {
        //If the Pic device xml file does not exist, remove entry from Map, and return null
        m_mapDeviceInfo.remove(strDeviceName);
        // The key has been removed, so later calls fail at the map check instead of looking for
        // the file again.
        getLogger().error("Could not find device xml file for: " + file.getAbsolutePath());
        return null;
      }

      //At this point we have a valid File...

      //Create the PicDeviceInfo object. A file that can not be read or parsed gives null, as a missing one.
      PicDeviceInfo picChip;
      try {
        picChip = new PicDeviceInfo(file);
      }
      catch (Exception e) {
        getLogger().error("Could not read device xml file: " + file.getAbsolutePath());
        return null;
      }

      //Add the new PicChip to our Map
      m_mapDeviceInfo.put(strDeviceName, picChip);

      return picChip;

    }
    else {
      //Get PicDeviceInfo from map
      return (PicDeviceInfo) obj;
    }
  }


  /**
   * Returns a Set of String Objects for all the PIC devices. This Set is backed up by the Map m_mapDeviceInfo, so
   * any changes to the Map will be reflected in the Set, and vice-versa.
   */
  public Set getPicDevices() {
    // Removing a name from this set also removes its map entry.
    return m_mapDeviceInfo.keySet();
  }


  /**
   * Accepts pic device xml files, ie names starting with "pic" and ending with ".xml".
   */
  FilenameFilter filter = new FilenameFilter() {
    public boolean accept(File dir, String name) {
      // Case-sensitive: "PIC16F877.xml" or "pic16f877.XML" are not accepted.
      if ((name.indexOf("pic") == 0) && name.endsWith(".xml"))
        return true;
      else
        return false;
    }
  };


}
