package com.prilavo.mxd;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Timer;

import org.apache.log4j.Logger;

/**
 * Splits an incoming byte stream into plain text lines for the default handler and command
 * messages, which are routed by their first byte to the DebugHandler registered for that code.
 */
public class DebugMsgHandler {
  private static Logger m_logger         = null;
  /**
   * Maps each code (Integer) to its DebugHandler, so a handler covering 0x90 to 0x92 occupies
   * three keys.
   */
  HashMap               mapDebugHandlers = new HashMap();
  
  ArrayList buf = new ArrayList(100);
  DebugHandler debugHandlerDefault = null;
  /**
   * Number of bytes with bit 7 set, i.e. command bytes, counted into buf and not yet consumed.
   */
  int controlCharCount = 0;
  /**
   * Reset by every addByte and incremented on every timer tick. It first exceeds 1 on the third
   * tick (about 30 ms) with no new byte.
   */
  volatile int bytesAddedCheck = 0;
  Object bufMutex = new Object();

  public DebugMsgHandler() {
    
    /** We have added all pending data. See if we can now append to debug window */
    Timer t = new Timer(10, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized(bufMutex) {
          // Flushing waits until bytes stop arriving, so a line still being received is left for
          // addByte to assemble.
          if ((bytesAddedCheck++ > 1) && (debugHandlerDefault != null)) {
            synchronized (buf) {
            // Only leading bytes below 0x80 are flushed. A pending command byte and everything
            // after it stay buffered. The Swing timer runs this on the event thread.
            while((buf.size() > 0) && (((Integer)buf.get(0)).intValue() < 0x80)) {
                debugHandlerDefault.appendMessage((Integer)buf.get(0));
                buf.remove(0);
              } //while((buf.size() > 0) && (((Integer)buf.get(0)).intValue() < 0x80)) {
            } // synchronized (buf) {
          } // if (bytesAddedCheck++ > 1) {
        }
      } // public void actionPerformed(ActionEvent e) {
    });
    t.start();
  }
  
  /** Specify a default DebugHandler, called when no other DebugHandler can be found */
  public void addDefaultDebugHandler(DebugHandler defaultHandler) {
    debugHandlerDefault = defaultHandler;
  }

  /** Returns the current default DebugHandler, called when no other DebugHandler can be found */
  public DebugHandler getDefaultDebugHandler() {
    return debugHandlerDefault;
  }
  
  
  /** Clear all texts from all Debug Handlers managed by this DebugMsgHandler */
  public void clearAllMessages() {
    //Clear text from default DebugHandler
    if (debugHandlerDefault != null) debugHandlerDefault.clearAllMessages();
    
    //Clear text from all DebugHandlers
    Collection col = mapDebugHandlers.values();
    Iterator iter = col.iterator();
    DebugHandler debugHandler;
    while (iter.hasNext()) {
      debugHandler = (DebugHandler)iter.next();
      debugHandler.clearAllMessages();
    }
  }
  
  
  /**
   * Get access to log4j Logger for this class.
   */
  protected static Logger getLogger() {
    if (m_logger==null) m_logger = Logger.getLogger(DebugMsgHandler.class);
    return m_logger;
  }


  public void removeAllDebugHandlers() {
    Collection col = mapDebugHandlers.values();
    Iterator iter = col.iterator();
    DebugHandler debugHandler;
    while (iter.hasNext()) {
      debugHandler = (DebugHandler)iter.next();
      debugHandler.removeAllDebugHandlerListeners();
    }
    mapDebugHandlers.clear();
  }

  /**
   * Registers the handler for every code from getCodeFrom to getCodeTo inclusive. The forwarding
   * listener is attached before the range checks, so it stays attached even when the range is
   * rejected.
   */
  public void addDebugHandler(DebugHandler debugHandler) {
    int iCodeFrom = debugHandler.getCodeFrom();
    int iCodeTo = debugHandler.getCodeTo();
    debugHandler.addDebugHandlerListener(new DebugHandlerListener(){
      public void messageAppended(DebugHandler debugHandler, String strMsg, int iMsgType) {
        // Forwarded text is prefixed with the handler name, e.g. "name: text".
        if (debugHandlerDefault != null)
          debugHandlerDefault.appendMessage(debugHandler.getName() + ": " + strMsg, iMsgType);
      }
    });

    if (iCodeFrom > iCodeTo) {
      System.out.println("Error!!!!! iCodeFrom > iCodeTo");
      return;
    }

    // The span may be at most 0x10, so 0x80 to 0x90 (17 codes) is accepted and 0x80 to 0x91 is
    // rejected.
    if ((iCodeTo - iCodeFrom) > 0x10) {
      System.out.println("Error!!!!! iCodeFrom - iCodeTo is larger then 16!");
      return;
    }

    for (int i = iCodeFrom; i <= iCodeTo; i++) {
      mapDebugHandlers.put(new Integer(i), debugHandler);
    }
  }
  
  public void addByteArray(byte[] arr) {
    for(int i = 0; i < arr.length; i++) {
      // Masking turns the signed byte into 0..255, e.g. -128 becomes 0x80, which the < 0x80 tests
      // below depend on.
      addByte(new Integer(arr[i] & 0xff));
    }
  }
  
  public void addByte(Integer b) {
    bytesAddedCheck = 0;
    synchronized(buf) {
      buf.add(b);
      // Values 0x80..0xFF have bit 7 set in their low byte, marking the start of a command.
      if ((b.byteValue() & 0x80) != 0) controlCharCount++;
  
      // While no command is pending, bytes accumulate until a newline (0x0A). The whole buffer,
      // newline included, then becomes one message.
      if ((controlCharCount == 0) && (debugHandlerDefault != null)) {
        /** This is a normal line of text. Create a string and add to default debug handler */
        if (b.intValue() == 0xa) {
          StringBuffer strbuf = new StringBuffer(buf.size());
          for (int i = 0, n = buf.size(); i < n; i++) {
            // n is fixed before the loop and index 0 is always taken, so buf is drained in arrival
            // order.
            strbuf.append((char)((Integer)buf.get(0)).intValue());
            buf.remove(0);
          }
          
          debugHandlerDefault.appendMessage(strbuf.toString(), Message.TYPE_NOT_LOG);
        }
        return;
      }
  
      /** If we are here we reveived a command as opposed to plain text. Our buffer should at least contain two bytes. We may not need two bytes since
       * we may not send a parameter with the command which means only one byte in buffer is enough.
       */
  
      /** Display normal message(< 0x80) */
      while ((buf.size() > 0) && (((Integer)buf.get(0)).intValue() < 0x80)) {
        // Without a default handler the loop stops and these bytes remain in buf.
        if (debugHandlerDefault != null) {
          debugHandlerDefault.appendMessage((Integer)buf.get(0));
          buf.remove(0);
        }
        else break;
      }
  
      /** Return if we have less then two bytes in buffer */
      if (buf.size() < 2)
        return;
  
      /** At this point we hve two or more bytes in buffer */
      DebugHandler debugHandler = (DebugHandler)mapDebugHandlers.get(buf.get(0));
      if (debugHandler != null) {
        int bytesParsed;
        // parseCommand returns the number of bytes it consumed. A result of 0 or less leaves buf
        // unchanged until more bytes arrive.
        if ((bytesParsed = debugHandler.parseCommand(buf)) > 0) {
          //delete processed bytes from front of array
          while (bytesParsed-- > 0)
            buf.remove(0);
          controlCharCount--;
        }
      }
      else {
        // The unknown code byte is dropped, so the bytes after it are shown as text again.
        getLogger().warn("No DebugHander defined for \"Debug Code\" " + buf.get(0));
        buf.remove(0);
        controlCharCount--;
      }
  
      /** Remove all incomplete messages, where one 0x80 has added to controlCharCount, but where next 0x80 have not yet been added.
       * This is necessary because if we recived two 0x80 count charaters, we may have deleted them all because we only have enough bytes for one
       * of the messages. So we need to deleted other 0x80 bytes in count since we deleted the message that belonged to it which is not yet all
       *  received.
       */
      if (controlCharCount > 1){
        while ((buf.size() > 0) && (((Integer)buf.get(0)).intValue() < 0x80))
          buf.remove(0);
        controlCharCount--;
      }
  
      return;
    }
  }
}
