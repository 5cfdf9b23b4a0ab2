package com.prilavo.mxd;

import org.apache.log4j.Logger;

/**
 * Holds a message code, its source text and a severity from the TYPE_ constants.
 */
public class Message {

  private static Logger m_logger         = null;
  int iMsgCode;
  int iMsgType;
  public static final int TYPE_NOT_LOG = -1; //Not a normal message that should be logged. Anonymous stuff
  public static final int TYPE_DEBUG = 0;   //Very low info related stuff for debugging
  public static final int TYPE_INFO  = 1;   //General Info related stuff
  public static final int TYPE_WARN  = 2;   //Warnings, but still OK, message can be displayed, but data is OK
  public static final int TYPE_ERROR = 3;   //Something is wrong, and program can not run properly
  String strMsgSrc, strMsgSrcLower;
  String strDisplay = null; //Formatted message
  
  
  public Message(int msgCode, String msgSrc, String msgType) {
    iMsgCode = msgCode;
    strMsgSrc = msgSrc;

    if (msgType == null) {
      getLogger().warn("No message type received for \"Message Code\" " + msgCode + " - " + msgType);
      // A missing type is treated as an error.
      iMsgType = TYPE_ERROR;
    }
    else {
      // Matching is case-insensitive, e.g. "WARN" gives TYPE_WARN.
      msgType = msgType.toLowerCase();
      if (msgType.compareTo("debug")==0) iMsgType = TYPE_DEBUG;
      else if (msgType.compareTo("info")==0) iMsgType = TYPE_INFO;
      else if (msgType.compareTo("warn")==0) iMsgType = TYPE_WARN;
      else if (msgType.compareTo("error")==0) iMsgType = TYPE_ERROR;
      else {
        // An unknown type only logs, and iMsgType keeps the int default 0, which equals
        // TYPE_DEBUG.
        getLogger().warn("Illegal message type received for \"Message Code\" " + msgCode + " - " + msgType);      
      }
    }
    // msgSrc must not be null here.
    strMsgSrcLower = msgSrc.toLowerCase();
  }
  
  /**
   * Get access to log4j Logger for this class.
   */
  protected static Logger getLogger() {
    if (m_logger==null) m_logger = Logger.getLogger(Message.class);
    return m_logger;
  }

  public int getCode() {
    return iMsgCode;
  }

  public int getType() {
    return iMsgType;
  }

  public String getSourceMessage() {
    return strMsgSrc;
  }

}
