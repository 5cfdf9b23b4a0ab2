package com.prilavo.netloader;

import java.util.ListResourceBundle;

/**
 * Maps each FTP command to the first digits of the replies expected for it.
 */
class FtpReplyResourceBundleSBC extends ListResourceBundle 

{

  public Object[][] getContents() {

       return cmdGrps;

  }

  /**
   * Keys are command prefixes. Commands that take an argument keep their trailing space, e.g. "CWD
   * " but "PWD". Values are the first digits of acceptable reply codes, so "TYPE " accepts 2xx or
   * 5xx. "FTP_INIT" is not a command; it is the key for the reply when the socket opens.
   */
  static final Object[][] cmdGrps =

  {    
    {"FTP_INIT", new String[] {"2"}},//When socket is first opened

    {"ACCT ", new String[] {"2"}},          //ACCT   Account (optional)
    {"APPE ", new String[] {"1","2"}},      //APPE   Append  (with creation)
    {"CDUP", new String[] {"2"}},           //CDUP   Change to Parent Directory (optional)            
    {"CWD ", new String[] {"2"}},           //CWD    Change working directory
    {"DELE ", new String[] {"2"}},          //DELE   Delete file
    {"LIST", new String[] {"1","2"}},       //LIST   List
    {"MKD ", new String[] {"2"}},           //MKD    Make direcotry             
    {"PASV", new String[] {"2"}},           //PASV   Passive (optional)
    {"PASS ", new String[] {"2","3"}},      //PASS   Password, 3 means send ACCT
    {"PORT ", new String[] {"2"}},          //PORT   Port (optional)
    {"PWD", new String[] {"2"}},            //PWD    Print directory (optional)            
    {"QUIT", new String[] {"2"}},           //QUIT   Logout
    {"RETR ", new String[] {"1","2"}},      //RETR   Retrieve
    {"RNFR ", new String[] {"3"}},          //RNFR   Rename from
    {"RNTO ", new String[] {"2"}},          //RNTO   Rename to
    {"REST ", new String[] {"3"}},          //REST   Restart (optional)
    {"RMD ", new String[] {"2"}},           //RMD    Remove directory (optional)    
    {"SITE ", new String[] {"2"}},          //SITE   Site specific commands (optional)
    {"STOR ", new String[] {"1","2"}},      //STOR   Store
    {"SYST", new String[] {"2"}},           //SYST   System identity (optional)
    {"TYPE ", new String[] {"2","5"}},      //TYPE   File type (ASCII / Binary Image)
    {"USER ", new String[] {"3","2"}},      //USER   Username, 3 if a password is expected, else 2
  };

   
}
