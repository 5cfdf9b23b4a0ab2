package com.prilavo.picprog.dev;

import com.prilavo.picprog.gui.DeviceView;
import com.prilavo.util.prog.HexFileCompact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This stores information about a specific device.
 *
 */
public abstract class DeviceModel {

  /** To gain speed when writing log statements */
  private static Logger m_logger = null;
  /**
   * A separate "compact." logger name, so the one-line section-creation messages can be switched
   * on or off apart from the class logger.
   */
  final static Logger m_loggerComp = Logger.getLogger("compact."+DeviceModel.class.getName());

  /** Reference to DeviceInfo for this DeviceModel */
  DeviceInfo m_devInfo = null;

  /** Reference to DeviceView for this DeviceModel */
  DeviceView m_devView = null;

  /** Pre-allocated Range object used internally only */
  DeviceInfo.Range m_rangeTemp = new DeviceInfo.Range();

  /** The memory section maps */
  Map m_mapMemSec = new HashMap(10);

  /** List of DeviceModelListener */
  ArrayList m_listListeners = new ArrayList();

  /**
   * Creates a DeviceModel for the given DeviceInfo, and creates its memory sections.
   *
   * @param devInfo The DeviceInfo describing the device.
   */
  protected DeviceModel(DeviceInfo devInfo) {
    // Field initializers have already run here, so m_mapMemSec and m_rangeTemp exist before
    // createMemorySections uses them.
    m_devInfo = devInfo;

    //Now create memory sections
    createMemorySections();
  }


  /**
   * This creates and returns a logger for this plugin.
   *
   * @return a logger for this class
   */
  protected static Logger getLogger() {
    // Created lazily on first use and then reused.
    if (m_logger == null) {
      m_logger = Logger.getLogger(DeviceModel.class);
    }
    return m_logger;
  }

  /**
   * Returns the DeviceInfo for this DeviceModel
   * 
   */
  public DeviceInfo getDeviceInfo() {
    return m_devInfo;
  }

  /**
   * Returns the DeviceView for this DeviceModel
   *
   */
  public DeviceView getDevView() {
    return m_devView;
  }

  /**
   * Sets the DeviceView for this DeviceModel
   *
   */
  public void setDevView(DeviceView devView) {
    m_devView = devView;
  }


  /**
   * Creates a new Device model from the given device info.
   *
   * @param devInfo
   *            A DeviceInfo object containing information about the device.
   *
   * @return a new DeviceModel, or null if the device type is not supported.
   */
  public static DeviceModel createDeviceModel(DeviceInfo devInfo) {
    String devType = devInfo.getDevType();

    // Any other type, including "unknown", gives null.
    if (Devices.TYPE_PIC16C.equals(devType) || Devices.TYPE_PIC16F.equals(devType) ||
        Devices.TYPE_PIC18C.equals(devType) || Devices.TYPE_PIC18F.equals(devType))
      return new PicDeviceModel(devInfo);

    return null;
  }



  /**
   * Loads the given hexfile into the Memory Sections
   *
   * @return true if all was loaded, false if an exception aborted the rest of the load.
   */
  public boolean load(HexFileCompact hexFile) {
    // Listeners are notified in both cases, since the sections were cleared first.
    boolean bOk = true;
    try {
       //Clear all memory sections first
       Collection colMemSec = m_mapMemSec.values();
       for (Iterator iterator = colMemSec.iterator(); iterator.hasNext(); ) {
        MemorySection memsec = (MemorySection)iterator.next();
        memsec.clearMemory();
       }

       //Read data from HexFile and write to memory sections
       List list = hexFile.getListOfDataBlocks();
       for (Iterator it = list.iterator(); it.hasNext(); ) {
         HexFileCompact.DataBlock dataBlock = (HexFileCompact.DataBlock) it.next();

         byte[] aby = dataBlock.getBuffer();
         int iIndex = 0;
         MemorySection memSec = null;
         // Start and end addresses are both inclusive; iIndex walks the block buffer in step with
         // iAdr.
         for(int iAdr=dataBlock.getStartAddress(); iAdr<=dataBlock.getEndAddress(); ++iAdr, ++iIndex) {
           //First find the correct memory section
           if ((memSec == null) || !memSec.containsAddress(iAdr))  {
             memSec = getMemorySection(iAdr);
             if (memSec == null) {
               //No valid memory section!
               getLogger().error("(DeviceModel) No memory section found for address "+iAdr);
               // Skips this byte only; the loop update still advances iIndex, so later bytes stay
               // matched to their addresses.
               continue;
             }
           }
           //Copy data into the memory section
           memSec.setMemory(iAdr, aby[iIndex]);
         }
       }
     }
     catch (Exception e) {
       getLogger().error("(DeviceModel) Error while loading hex file - "+e.getMessage());
       bOk = false;
     }

     //Now notify listeners that data was changed
     Set setMemsec = m_mapMemSec.keySet();
     // Every section is reported as changed, even ones the hex file did not touch, because all
     // were cleared above.
     for (Iterator iterator = setMemsec.iterator(); iterator.hasNext(); ) {
        String strMemsec = (String) iterator.next();
        fireSectionChanged(strMemsec);
     }
     return bOk;
  }

  /**
   * Reads the byte at the given address.
   *
   * @param iAddress The address to read.
   *
   * @return Returns an integer containing the byte read from memory, or -1 if no memory section
   * contains the given address.
   */
  public int getMemory(int iAddress) {
    //Get the memory section of requested address
    MemorySection memSec = getMemorySection(iAddress);
    // -1 cannot be a stored byte, since sections return 0..255.
    if (memSec != null)
      return memSec.getMemory(iAddress);
    else
      return -1; //Error
  }


  /**
   * Reads the 16 bit word at the given address, low byte first.
   *
   * @param iAddress The address of the low byte.
   *
   * @return Returns an integer containing the word read from memory.
   */
  public int getMemoryWord(int iAddress) {
    // A byte with no section adds 0. Example: 0x34 at iAddress and 0x12 at iAddress+1 give 0x1234.
    int iRet = 0;

    //Get the memory section of requested address
    MemorySection memSec = getMemorySection(iAddress);
    if (memSec != null)
      iRet = iRet | memSec.getMemory(iAddress);
    //Get the memory section of requested address + 1
    if ((memSec == null) || !memSec.containsAddress(iAddress+1))
      memSec = getMemorySection(iAddress+1);
    if (memSec != null)
      iRet = iRet | (memSec.getMemory(iAddress+1)<<8);
    return iRet;

  }

  /**
   * Writes a byte to the given address, and notifies listeners of the changed memory section.
   *
   * @param iAddress The address to write to.
   * @param b The byte to write.
   */
  public void setMemory(int iAddress, byte b) {
    //Get the memory section of requested address
    MemorySection memSec = getMemorySection(iAddress);
    if (memSec != null) {
      memSec.setMemory(iAddress, b);
      fireSectionChanged(memSec.getName()); //Notify listeners
    }
  }

  /**
   * Writes a 16 bit word to the given address, low byte first, and notifies listeners of the
   * changed memory section.
   *
   * @param iAddress The address of the low byte.
   * @param w The word to write.
   */
  public void setMemoryWord(int iAddress, int w) {
    //Get the memory section of requested address
    MemorySection memSec = getMemorySection(iAddress);
    MemorySection memSecLow = memSec;
    if (memSec != null)
      memSec.setMemory(iAddress, (byte)w);
    //Get the memory section of requested address + 1
    if ((memSec == null) || !memSec.containsAddress(iAddress+1))
      memSec = getMemorySection(iAddress+1);
    if (memSec != null)
      memSec.setMemory(iAddress+1, (byte)(w >> 8));
    // The section holding the low byte is notified too when it is another one.
    if (memSec != null)
      fireSectionChanged(memSec.getName()); //Notify listeners
    if ((memSecLow != null) && (memSecLow != memSec))
      fireSectionChanged(memSecLow.getName());

  }


  /**
   * Returns the MemorySection object with the given name.

   * @param strMemsec Name of the memory section to return.
   */
  public MemorySection getMemorySection(String strMemsec) {
    MemorySection memsec = null;
    try {
      // An unknown name gives null.
      memsec = (MemorySection) m_mapMemSec.get(strMemsec);
    }
    catch (Exception e) {
      getLogger().error("(DeviceModel) Error while getting memory section("+strMemsec+")");
    }
    return memsec;
  }


  /**
   * Returns the MemorySection which contains the given address
   *
   * @param iAddress Address to return MemorySection for.
   */
  public MemorySection getMemorySection(int iAddress) {
    Collection colMemSec = m_mapMemSec.values();
    // Linear scan in HashMap order, so if two sections overlap, which one is returned is not
    // fixed.
    for (Iterator iterator = colMemSec.iterator(); iterator.hasNext(); ) {
      MemorySection memorySection = (MemorySection)iterator.next();
      if (memorySection.containsAddress(iAddress))
       return memorySection;
    }
    return null;
  }


  /**
   * Called to create the individual MemorySection objects.
   */
  protected MemorySection createMemorySection(String strName) {
    //First get the Range of the given memory section
    if (m_devInfo.getMemsecRange(m_rangeTemp, strName)) {
      // m_rangeTemp is shared; its min and max are copied as ints into the new section, so reusing
      // it later does not change that section.
      m_loggerComp.info("Creating "+ strName +" memory section, min = " + m_rangeTemp.min + ", max = " + m_rangeTemp.max);
      MemorySection memsec = new MemorySection( m_rangeTemp.min, m_rangeTemp.max, strName);
      return memsec;
    }
    else
      return null;
  }

  /**
   * Called to create the memory section objects, which will store the actual memory.
   * Plugins that need different memory sections must override this.
   */
  public void createMemorySections() {
    //First get a set of all the memory section names out of the DeviceInfo
    Set setMemsec = m_devInfo.getMemorySectionSet();

    //Now go ahead and create a MemorySection for each one in the set (for loop)
    for (Iterator iterator = setMemsec.iterator(); iterator.hasNext(); ) {
      // Called from the DeviceModel constructor, before any subclass constructor body has run, so
      // an override must not rely on subclass fields.
      try {
        String strMemsec = (String) iterator.next(); //Get the name of the current memory section
        // Stores null under the name when the range cannot be read.
        m_mapMemSec.put(strMemsec, createMemorySection(strMemsec));   //Now create the memory section
      }
      catch (Exception e) {
        getLogger().error("(DeviceInfo) Error - "+e.getMessage());
      }
    }

  }

  /** Adds a listener */
  public void addDeviceModelListener(DeviceModelListener l) {
    //Add to list of listeners
    synchronized(m_listListeners) {
      m_listListeners.add(l);
    }
  }

  /** Removes a listener. */
  public void removeDeviceModelListener(DeviceModelListener l) {
    synchronized(m_listListeners) {
      if (m_listListeners.contains(l))
        m_listListeners.remove(l);
    }
  }

  /** Notifies all of the memory section data changed events */
  public void fireSectionChanged(String strMemsec) {
    // Listeners run while the lock is held; adding or removing a listener from inside
    // sectionChanged would make the iterator throw ConcurrentModificationException.
    synchronized(m_listListeners) {
      for (Iterator iterator = m_listListeners.iterator(); iterator.hasNext(); ) {
        DeviceModelListener listener = (DeviceModelListener)iterator.next();
        listener.sectionChanged(strMemsec);
      }
    }
  }

}
