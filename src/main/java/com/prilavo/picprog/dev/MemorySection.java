package com.prilavo.picprog.dev;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * A memory section.
 *
 * TODO: Implement support for protected memory
 * TODO: Keep track of what memory has been changed in a section, so that later only the changes can be written to the PIC
 * 
 */
public class MemorySection {

  /**
   * To gain speed when writing log statements
   */
  private static Logger m_logger = null;

  /**
   * Used to speed up compares
   */
  final static String EMPTY_STR = "";

  /**
   * Starting address of first byte in memory
   */
  int m_iStartAdr = 0;

  /**
   * Address of last byte in memory
   */
  int m_iEndAdr = 0;

  /**
   * Memory buffer
   */
  byte[] m_abyBuf = null;

  /**
   * Title of this memory section
   */
  String m_strTitle = EMPTY_STR;


  /**
   * Name of this memory section
   */
  String m_strName;


  /**
   * This creates a memory section.
   */
  public MemorySection(int iStartAdr, int iEndAdr, String strName) {
    // The name is stored even when the addresses are rejected.
    m_strName = strName;

    //Check if valid start and end addresses received!
    if (iStartAdr > iEndAdr)
      getLogger().error("(MemorySection) Constructor: StartAdr > EndAdr");
    else {
      // On rejected addresses the buffer stays null and the range stays 0..0; getSize then returns
      // 0 and getMemory returns -1.
      if ((iStartAdr < 0) || (iEndAdr < 0))
        getLogger().error("(MemorySection) Constructor: Received an address < 0");
      else {
        //At this point we have valid start and end addresses!
        m_iStartAdr = iStartAdr;
        m_iEndAdr = iEndAdr;

        // Both ends are inclusive. Example: 0x2100..0x21FF gives 256 bytes. With start 0 and end
        // Integer.MAX_VALUE the size overflows to a negative value and the allocation throws.
        m_abyBuf = new byte[iEndAdr - iStartAdr + 1];
      }
    }
  }


  /**
   * This creates and returns a logger for this plugin.
   *
   * @return a logger for this class
   */
  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(MemorySection.class);
    }
    return m_logger;
  }



  /**
   * Returns the buffer in use by the memory section. Will return null if the memory section was
   * constructed with invalid addresses.
   *
   * @return Returns the buffer in use by the memory section.
   */
  public byte[] getBuffer() {
    return m_abyBuf;
  }

  /**
   * Returns the size of the memory section
   *
   * @return Returns the size of the memory section in bytes.
   */
  public int getSize() {
    return (m_abyBuf == null) ? 0 : m_abyBuf.length;
  }


  /**
   * Returns the name of this memory section
   *
   * @return Returns a string containing the memory section name
   */
  public String getName() {
    return m_strName;
  }


  /**
   * Clears the memory in this memory section, ie fills it with 0's.
   */
  public void clearMemory() {
    // Requires a buffer; a section built from rejected addresses has none.
    Arrays.fill(m_abyBuf, (byte)0);
  }


  /**
   * Checks if this MemorySection contains the given address, in other words, if the given address falls withing the range
   * of this MemorySection.
   *
   * Returns true if given address is available in this memory section, returns false if not.
   */
  public final boolean containsAddress(int iAddress) {
    // Inclusive at both ends.
    if (m_iStartAdr <= iAddress && m_iEndAdr >= iAddress)
      return true;
    else
      return false;
  }



  /**
   * Reads a byte from the given address, returned as an unsigned value.
   *
   * Returns -1 if the given address does not fall within the valid range
   */
  public final int getMemory(int iAddress) throws ArrayIndexOutOfBoundsException {
    int iMasked;
    try {
      // Masking turns the signed byte into 0..255, so -1 can only mean an address outside the
      // range or no buffer.
      iMasked = m_abyBuf[iAddress - m_iStartAdr] & 0xFF;
    }
    catch(Exception e) {
        return -1;
    }

    return iMasked;
  }


  /**
   * Writes a byte to the given address.
   * @param iAddress The start address
   * @param b The bytes value to write.
   *
   * Throws ArrayIndexOutOfBoundsException if the given address does not fall withing the valid range
   */
  public final void setMemory(int iAddress, byte b) throws ArrayIndexOutOfBoundsException {
      // No range check here; callers check containsAddress first.
      m_abyBuf[iAddress - m_iStartAdr] = b;
  }

}
