package com.prilavo.netloader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.log4j.Logger;

/**
 * Microchip XFS (and variations (mexfs, mexfsee,...)) binary image creator. 
 * <p>
 * The image consists of a header, a FAT (File Allocation Table) and a data portion:
 * <p>
 * <code>
 * Header (5 bytes)<br>
 * | 0  MagicWord = 0x04<br>
 * | 1  2 = 16 bit file lengths, 1 = 24 bit file lengths<br>
 * | 2  Version<br>
 * | 3  Number of FAT entries (2 bytes, low byte first)<br>
 * FAT<br>
 * | One entry for each file, sorted by name, followed by an "ENDOFFAT.END" entry with the EOF attribute (0x80).<br>
 * | Attribute (1 byte)<br>
 * | File Name (12 bytes, upper case, padded with 0)<br>
 * | Start Address (2 or 3 bytes, low byte first)<br>
 * | Length (2 or 3 bytes, low byte first)<br>
 * Data<br>
 * | Contents of the files one after the other, in FAT order.<br>
 * </code>
 * <p>
 * The address of the first file is the reserved block size plus the size of the header and the FAT.
 */
public class Mxfsee extends Mxfs {

  private static Logger m_logger = null;

  /**
   * Set from iFsysId on each createOutputFile call and read by FAT and FAT_HEADER, so it decides
   * the width of every length field and the header flag. An iFsysId other than 1 or 2 keeps the
   * previous value.
   */
  int MAX_FILE_SIZE = 0x00FFFF; //Max size of files is 64KBytes
  /**
   * Never changed, so FAT addresses are always 3 bytes wide.
   */
  int MAX_FSYS_SIZE = 0xFFFFFF; //Max size of File System is 16Mbytes

  String strSrcFolder;
  int iResBlock;

  /**
   * Creates a new Mxfsee instance.
   * 
   * @param fout Output file that will be generated.
   * @param srcFolder Source folder of the files that must be included in the generated output file
   */
  public Mxfsee(File fout, String srcFolder) {
    fileOut = fout;
    strSrcFolder = srcFolder;
  }

  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(Mxfsee.class);
    }
    return m_logger;
  }

  public boolean createOutputFile(HashMap mapWebfiles, int iResBlock, int iFsysId) {

    ArrayList listFiles = new ArrayList();

    this.iResBlock = iResBlock;
    //iFsysId = 1: 16 bit file length, each file can be upto 65535 bytes
    if (iFsysId == 1) {
      MAX_FILE_SIZE = 0x00FFFF;
      //iFsysId = 2: 24 bit file length, each file can be upto 16777215 bytes
    } else if (iFsysId == 2) {
      MAX_FILE_SIZE = 0xFFFFFF;
    }

    //open the output file
    BufferedOutputStream bufos = null;
    // MAX_FILE_SIZE has to be final before anything is written, because the header flag and the
    // FAT entry size both read it.
    try {
      bufos = new BufferedOutputStream(new FileOutputStream(fileOut));
    } catch (FileNotFoundException e) {
      getLogger().error("Could not create Output File " + fileOut.getAbsolutePath() + " - " + e.getMessage());
      fireProgressMessage("ERROR! Could not create output file. Please check given file name!");
      return false;
    }

    fireProgressMessage("Creating output file " + fileOut.getAbsolutePath());

    if (bufos == null) return false;

    /*
     * The FAT includes one entry for each file, plus the end of FAT entry. The data of the first file 
     * starts directly after the reserved block, the header and the FAT.
     */
    FAT_HEADER fatHeader = new FAT_HEADER(mapWebfiles.size(), 1);
    int iFatStructSize = new FAT(0, 0, 0, "").getStructSize();
    // First data address = reserved block + FAT entries (files plus end entry) + header. For
    // example, with iResBlock 64, 3 files and iFsysId 1, each entry is 1+2+12+3 = 18 bytes, so the
    // address is 64 + 4*18 + 5 = 141.
    int iAddress = iResBlock + (mapWebfiles.size() + 1) * iFatStructSize + fatHeader.getStructSize();

    boolean bOk = fatHeader.write(bufos);

    //create a sorted list of the files
    TreeSet sortedWebfileSet = new TreeSet(mapWebfiles.keySet());

    Iterator iter = sortedWebfileSet.iterator();
    while (iter.hasNext()) {
      Webfile wf = (Webfile)mapWebfiles.get(iter.next());

      File fParsed = wf.getParsedFile();
      // A file that can not be read, or is too long for the FAT's length field, fails the image
      if ((fParsed == null) || (fParsed.length() > MAX_FILE_SIZE)) {
        fireProgressMessage("ERROR! " + wf.getFatName() + " can not be read or is larger than " + MAX_FILE_SIZE + " bytes!");
        try { bufos.close(); } catch (IOException e) { }
        return false;
      }
      listFiles.add(fParsed);

      FAT fat = new FAT(iAddress, FAT.ATTR_NORMAL, (int)fParsed.length(), wf.getFatName());
      bOk &= fat.write(bufos);
      // Each file starts right after the previous one. iAddress is an int, and only its low 3
      // bytes are written.
      iAddress += fParsed.length();
    }
    //create the End of Fat...
    FAT fat = new FAT(0x00000000, FAT.ATTR_EOF, 0x00, "endoffat.end");
    bOk &= fat.write(bufos);
    //append the contents of all files
    iter = listFiles.iterator();
    while (iter.hasNext()) {
      File f = (File)iter.next();
      FileInputStream fis;
      try {
        fis = new FileInputStream(f);
        int c;
        while ((c = fis.read()) != -1) {
          bufos.write(c);
        }
        fis.close();
      } catch (Exception e1) {
        //Its FAT entry is written already, so the image is broken
        getLogger().error("Could not read " + f.getAbsolutePath() + " - " + e1.getMessage());
        bOk = false;
      }
    }

    try {
      bufos.close();
    } catch (IOException e) {
      getLogger().error("Error while closing to Output File - " + e.getMessage());
      bOk = false;
    }

    if (!bOk) fireProgressMessage("ERROR! Could not write all files to the output file!");
    return bOk;
  }

  private class FAT {
    String strName;
    byte attributes;
    /**
     * Size of the file. We use an int (4 bytes), instead of a short (2 bytes).
     */
    int length;
    int address;

    public static final int ATTR_NORMAL = 0;
    public static final int ATTR_READ_ONLY = 1;
    public static final int ATTR_EOF = 0x80;

    /**
     * attributes is narrowed to a byte, so 0x80 is held as -128 and written out again as 0x80.
     */
    public FAT(int address, int attributes, int length, String name) {
      this.address = address;
      this.attributes = (byte)attributes;
      this.length = length;
      strName = name;
    }

    /**
     * 18 bytes with 16 bit lengths, 19 with 24 bit lengths. The terms here are not in write order,
     * which does not change the sum.
     */
    public int getStructSize() {
      //One byte for attribute
      return 1
          //Two or Three bytes for Length 
          + ((MAX_FILE_SIZE > 0x00FFFF) ? 3 : 2)
          //12 bytes for the file name
          + 12
          //then 2 or 3 bytes for address
          + ((MAX_FSYS_SIZE > 0x00FFFF) ? 3 : 2);
    }

    public boolean write(OutputStream os) {
      try {
        // Attribute
        os.write(attributes);

        //  Filename string
        strName = strName.toUpperCase();
        // Names longer than 12 characters are cut off, and shorter ones are padded with 0. Each
        // char is written as its low byte only.
        for (int i = 0; i < 12; i++) {
          if (strName.length() > i) os.write(strName.charAt(i)); else os.write(0x00);
        }

        //  Address
        os.write((byte)address);
        // Address and length are written low byte first.
        os.write((byte)(address >> 8));
        if (MAX_FSYS_SIZE > 0x00FFFF) os.write((byte)(address >> 16));

        //  Length
        os.write((byte)(length));
        os.write((byte)(length >> 8));
        if (MAX_FILE_SIZE > 0x00FFFF) os.write((byte)(length >> 16));

        return true;

      } catch (IOException e) {

        return false;
      }
    }
  }

  private class FAT_HEADER {
    int numberOfFiles;
    int version;

    public FAT_HEADER(int numberOfFiles, int version) {
      this.numberOfFiles = numberOfFiles;
      this.version = version;
    }

    public int getStructSize() {
      return 3 + 2; // MagicWord, file length size and version + number of FAT entries
    }

    public boolean write(OutputStream os) {

      // Written as two bytes, low first, so at most 65535 entries fit.
      int iFatEntries = numberOfFiles + 1;// Add the endoffat.end entry

      try {
        // MagicWord field
        os.write(0x04);

        // If MAX_FILE_SIZE > 65535 bytes, then 24 bit file lengths are used
        if (MAX_FILE_SIZE > 0x00FFFF) {
          // The flag runs opposite to iFsysId: 24 bit lengths give 1, and 16 bit lengths give 2.
          os.write(0x01);
          //else 16 bit file lengths
        } else {
          os.write(0x02);
        }
        os.write(version);

        // The number of FAT entries
        os.write((byte)(iFatEntries));
        os.write((byte)(iFatEntries >> 8));

        return true;
      } catch (IOException e) {
        return false;
      }
    }
  }

}
