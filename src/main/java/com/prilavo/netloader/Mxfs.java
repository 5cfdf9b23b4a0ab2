package com.prilavo.netloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Microchip XFS and variations (mawilfs, mexfs, mexfsee,...) abstract class. 
 * <p>
 * Registered MxfsListeners are notified of progress messages while the output file is created.
 */
public abstract class Mxfs {

  private static Logger m_logger = null;

  protected File fileOut = null;
  /**
   * Guarded by its own monitor in all methods below. Listeners are called while this lock is held,
   * so a listener must not add or remove listeners from inside a callback, or the running iterator
   * throws ConcurrentModificationException.
   */
  ArrayList m_listMxfsListeners = new ArrayList();

  /**
   * Creates an output file of the format mentioned in the extension class.
   * 
   * @param mapWebfiles Map Collection of webfiles to include
   * @param iResBlock The size of the reserved memory block
   * @param iFsysId Valid parameters : 1 = 16 bit file length, 2 = 24 bit file length
   * 
   * @return True if output file was created successfully, false on error
   */
  public abstract boolean createOutputFile(HashMap mapWebfiles, int iResBlock, int iFsysId);

  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(Mxfs.class);
    }
    return m_logger;
  }

  public void addMxfsListener(MxfsListener l) {
    synchronized (m_listMxfsListeners) {
      // Duplicates are ignored, so each listener gets each message once.
      if (!m_listMxfsListeners.contains(l)) m_listMxfsListeners.add(l);
    }
  }

  public void removeMxfsListener(MxfsListener l) {
    synchronized (m_listMxfsListeners) {
      // Removing a listener that was never added does nothing.
      m_listMxfsListeners.remove(l);
    }
  }

  /**
   * Listeners run synchronously on the calling thread, in the order they were added.
   */
  protected void fireProgressMessage(String strMsg) {
    synchronized (m_listMxfsListeners) {
      Iterator iterator = m_listMxfsListeners.iterator();
      while (iterator.hasNext()) {
        MxfsListener listener = (MxfsListener)iterator.next();
        listener.progressMessage(strMsg);
      }
    }
  }

  protected void fireProgressMessageSameLine(String strMsg) {
    synchronized (m_listMxfsListeners) {
      Iterator iterator = m_listMxfsListeners.iterator();
      while (iterator.hasNext()) {
        MxfsListener listener = (MxfsListener)iterator.next();
        listener.progressMessageSameLine(strMsg);
      }
    }
  }

}
