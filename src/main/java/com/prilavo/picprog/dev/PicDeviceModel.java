package com.prilavo.picprog.dev;

/**
 * This stores information about a specific pic device.
 *
 */
public class PicDeviceModel extends DeviceModel {

  /**
   * Creates a new Device model from the given device info.
   *
   * @param devInfo
   *            A DeviceInfo object containing information about the device.
   */
  public PicDeviceModel(DeviceInfo devInfo) {
    // The superclass constructor builds the memory sections from devInfo.
    super(devInfo);
  }


  /** Indicates if this PIC has a eeprom memory or not */
  public boolean hasEepromMemory() {
    return m_mapMemSec.containsKey(PicDeviceInfo.MEMSEC_EEPROM);
  }


  /** Indicates if this PIC has a userid memory or not */
  public boolean hasUseridMemory() {
    return m_mapMemSec.containsKey(PicDeviceInfo.MEMSEC_USERID);
  }


  /** Indicates if this PIC has a devid memory or not */
  public boolean hasDevidMemory() {
    return m_mapMemSec.containsKey(PicDeviceInfo.MEMSEC_DEVID);
  }


}
