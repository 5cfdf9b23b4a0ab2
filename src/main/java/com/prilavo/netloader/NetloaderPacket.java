package com.prilavo.netloader;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * A 256 byte bootloader packet made of an 8 byte header and 248 data bytes. Header bytes used
 * here: 0 command, 1 data length, 2..4 offset, 6..7 checksum.
 */
public class NetloaderPacket {

  private static Logger m_logger = null;

  public static final int DATA_LENGTH  = 248;              //Length of data portion of packet
  public static final int HEADER_LENGTH  = 8;              //Length of header
  /**
   * Sized HEADER_LENGTH + DATA_LENGTH; length() returns the same 256.
   */
  byte buf[] = new byte[256];

  public static final int CMD_ID_REQUEST = 0x01;         //Request for ID Response
  public static final int CMD_WRITE_EEFLASH = 0x02;      //Write the bytes in data to the specified offset
  public static final int CMD_ERASE_PROGMEM = 0x04;      //Erase all progMem
  public static final int CMD_EXIT_BOOTLOADER = 0x06;    //Exit the bootloader

  public NetloaderPacket () {
    Arrays.fill(buf, (byte)0);
  }

  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(NetloaderPacket.class);
    }
    return m_logger;
  }

  public void clear() {
    Arrays.fill(buf, (byte)0);
  }

  /**
   * Sets the offset field in packet. Only the lower 24 bits are used.
   * 
   * @param offset
   */
  void setOffset (int offset) {
    // Big-endian, unlike the image file: offset 0x012345 gives 0x01, 0x23, 0x45. Bits above 24 are
    // dropped.
    buf[2] = (byte) (offset >> 16);
    buf[3] = (byte) (offset >> 8);
    buf[4] = (byte) (offset);
  }

  int getOffset () {
    // The masks undo sign extension of the bytes. Without them, a byte such as 0x80 would set all
    // higher bits.
    return (buf[2] << 16) & 0x00FF0000 | (buf[3] << 8) & 0x0000FF00 | buf[4] & 0x000000FF;
  }

  void setChecksum(int checksum) {
    buf[6] = (byte) (checksum >> 8);
    buf[7] = (byte) (checksum);
  }

  int getChecksum () {
    return (buf[6] << 8) & 0xff00 | buf[7] & 0xff;
  }

  /**
   * Calculates a 8 bit checksum, and sets the value to the checksum field.
   */
  void calculate8BitChecksum () {
    int iChecksum = 0;
    // The checksum bytes are zeroed first so they do not count in the sum.
    buf[6] = buf[7] = 0;

    for (int i=0; i<buf.length; i++) {
      iChecksum += buf[i];
    }
    // Makes all 256 bytes sum to 0 modulo 256; for example, a low sum byte of 0x37 gives 0xC9.
    // Summing signed bytes leaves the low 8 bits unchanged. A low byte of 0 gives 0x100, which is
    // stored as 0. Byte 7 stays 0.
    buf[6] = (byte) (0x0100 - (iChecksum & 0x00FF));
  }

  /**
   * Compares the header and data portion of the given object with this object. If header and data portion are 
   * exactly the same, true is returned. If not, false is returned.
   * 
   * @param src Packet to compare with
   * @return True if the headers and data portions are identical, else false
   */
  public boolean compareHdrAndData(NetloaderPacket src) {
    byte bufSrc[] = src.getBuffer();

    for (int j = 0; j < HEADER_LENGTH; j++)
      if (buf[j] != bufSrc[j]) return false;

    // The length byte is signed, so it is masked; a length of 200 reads back as -56. The header
    // compare has already made both lengths equal, so only the valid data bytes are compared. An
    // erase packet's length byte counts blocks, not bytes, so at most DATA_LENGTH bytes are compared.
    for (int j = 0; j < Math.min(getDataLength() & 0xFF, DATA_LENGTH); j++) {
      if (buf[j+HEADER_LENGTH] != bufSrc[j+HEADER_LENGTH]) return false;
    }
    return true;
  }

  /**
   * Sets a data byte.
   * 
   * @param val
   * @param offset
   * @throws IndexOutOfBoundsException
   */
  void setData (byte val, int offset) throws IndexOutOfBoundsException {
    // offset is relative to the data portion. Values 0..247 are valid, and 248 and up throw
    // ArrayIndexOutOfBoundsException.
    buf[offset+HEADER_LENGTH] = val;
  }

  /**
   * Gets a data byte at the given offset.
   * 
   * @param offset
   * @return
   * @throws IndexOutOfBoundsException
   */
  byte getData (int offset) throws IndexOutOfBoundsException {
    return buf[offset+HEADER_LENGTH];
  }

  /**
   * Sets the length of the valid data part of this packet. The datalength field can be used
   * when sending the packet, so only part of the whole data part is sent. The value is stored in a single byte.
   * 
   * @param length Size of valid data
   * @throws IllegalArgumentException
   */
  void setDataLength (int length) throws IllegalArgumentException {
    // Only the low 8 bits are kept, which holds any length up to DATA_LENGTH.
    buf[1] = (byte) length;
  }

  /**
   * Returns the size of data in this packet. This is not necessarily the size of the data portion in this packet. Please
   * see setDataLength() for more details.
   * 
   * @return Size of data in packet.
   */
  byte getDataLength () {
    return buf[1];
  }

  /**
   * Sets the command to be sent to the bootloader.
   * @param command
   */
  void setCommand(int command) {
    buf[0] = (byte) command;
  }

  byte getCommand() {
    return buf[0];
  }

  byte[] getBuffer() {
    return buf;
  }

  /**
   * Returns the size of a packet buffer in bytes.
   * 
   * @return Number of bytes in a packet.
   */
  public static final int length() {
    return 256;
  }

}
