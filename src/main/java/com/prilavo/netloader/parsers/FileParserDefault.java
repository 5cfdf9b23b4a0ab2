package com.prilavo.netloader.parsers;

import com.prilavo.netloader.PaneWebfiles;
import com.prilavo.util.InstallPaths;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * This FileParser simply creates a copy of a file.
 *
 */
public class FileParserDefault extends FileParser {

  /**
   * Parses the specified src file and stores into the dst file.
   * @param fileSrc Source file, the file to parse.
   * @param dstFile Destination file, format to put into.  If null then a temporary file is created, else the file is used.
   * @param mapAttr Input Map with key/value attributes, which can be used to modify the behavior of this FileParser.
   *     Can decide if fileDst files must be added, if output file must be zipped, etc
   * @return Newly created dst file, null on error.
   */
  public File parseFile(File fileSrc, File dstFile, final Map mapAttr) {
    if (mapAttr != null) {
      // Merged into this parser's own map, so attributes from earlier calls stay set unless a
      // later map overrides the same key.
      mapAttributes.putAll(mapAttr);
    }

    //Create temporary file to store output of parser
    if (dstFile == null) {
      try {
        // A null suffix gives names such as "web1234.tmp" in the install temp directory.
        fileDst = File.createTempFile("web", null, new File(InstallPaths.getInstance(PaneWebfiles.class).getInstallTempPath()));
      } catch (IOException e) {
        getLogger().error("Error while creating temporary file - " + e.getMessage());
        return null;
      }
    } else {
      fileDst = dstFile;
    }

    //Find out if the dstFile-File is zipped or not
    OutputStream os;
    // Gzip output is chosen only when the "zip" value starts with '1'.
    if (getBoolAttribute(ATTR_ZIP)) {
      //Open a zipped Output file
      try {
        // The gzip stream writes its header at construction, which can throw IOException, so all
        // exceptions are caught.
        os = new GZIPOutputStream(new FileOutputStream(fileDst));
      } catch (Exception e) {
        getLogger().error("Error while creating ZipOutputStream - " + e.getMessage());
        return null;
      }
    } else {
      //Open a normal Output file
      try {
        os = new BufferedOutputStream(new FileOutputStream(fileDst));
      } catch (FileNotFoundException e) {
        getLogger().error("Error while creating ZipOutputStream - " + e.getMessage());
        return null;
      }
    }

    //Open a input file
    BufferedInputStream bis;
    try {
      // By this point the destination is already created or truncated. A missing source still
      // returns null.
      bis = new BufferedInputStream(new FileInputStream(fileSrc));
    } catch (FileNotFoundException e) {
      getLogger().error("Error while creating BufferedInputStream - " + e.getMessage());
      try { os.close(); } catch (IOException ee) { }
      return null;
    }

    //Copy data from input file and write into the outputStream
    byte[] arrChar = new byte[1000];
    try {
      while (bis.available() > 0) {
        int iRead = bis.read(arrChar);
        if (iRead > 0) {
          // Write only the bytes actually read, since the last chunk is usually shorter than 1000.
          os.write(arrChar, 0, iRead);
        }
      }

      //Close input and output files
      os.close();
      bis.close();
    } catch (IOException e) {
      getLogger().error("Error while creating output file - " + e.getMessage());
      try { bis.close(); } catch (IOException ee) { }
      try { os.close(); } catch (IOException ee) { }
      return null;
    }

    return fileDst;

  }

}
