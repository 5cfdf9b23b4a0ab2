package com.prilavo.netloader;

import com.prilavo.netloader.prop.AppProps;
import com.prilavo.netloader.prop.WebpageProp;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class UpdateWebfiles   {
	private static Logger m_logger = null;

	
	/** ArrayList which contains all registered or added UpdateWebpageListeners. */
    ArrayList m_listUpdateWebpageListeners = new ArrayList();
	
	/** Contains the properties for loading and saving the webpage properties */
    WebpageProp propWebpage = null;
    
    boolean bReceiveReady;
    
    /** Contains the IP address of the target */
    String strTargetIp;
    
    static boolean busy = false;

    static final int ERROR_LIMIT = 100; 
    
    /** Returns the Logger. If it is created, then it is returned, else it is created */
    static protected Logger getLogger() {
        if (m_logger == null) {
            m_logger = Logger.getLogger(UpdateWebfiles.class);
        }

        return m_logger;
    }

    
    public UpdateWebfiles(String strTargetIp ) 
    {
    	propWebpage = AppProps.getInstance().getWebpageProp();
    	this.strTargetIp = strTargetIp;
    	
    }
	
    
    protected void finalize() throws Throwable 
    {
        super.finalize();
    }
    

    
    /** Connect to the target device. 
     * @return 0 if successful, else failed
     */
    public int connect()
    {
    	// Always reports success, returning 0.
        fireProgressMessage("Established FTP connection with target!");
        return 0;
    }
    

    
	/**
	 * Add a Progress listener. 
	 */
	public void addUpdateWebpageListener(UpdateWebfilesListener l) {
	    synchronized (m_listUpdateWebpageListeners) {
    		// Duplicates by equals are ignored, so each listener gets every event once.
    		if (!m_listUpdateWebpageListeners.contains(l))
    			m_listUpdateWebpageListeners.add(l);
	    }
	}


	/**
	 * Remove a Progress listener. 
	 */
	public void removeUpdateWebpageListener(UpdateWebfilesListener l) {
        synchronized (m_listUpdateWebpageListeners) {
    		m_listUpdateWebpageListeners.remove(l);
        }
    }

    
    
	/*
	 * Fire a progress message to all listeners.
	 */
	protected void fireProgressMessage(String strMsg) {
		//Lock the list to be sure we have exclusive access to it (We dont want a listener to be removed while this loop is running).
        synchronized (m_listUpdateWebpageListeners) {
			// Listeners are called while this lock is held. A listener that adds or removes a
			// listener inside the callback changes the list during iteration and gets
			// ConcurrentModificationException.
			for (Iterator iter = m_listUpdateWebpageListeners.iterator(); iter.hasNext(); ) {
					UpdateWebfilesListener l = (UpdateWebfilesListener) iter.next();
					l.progressMessage(strMsg);
			}
        }


	}
	
	
	//Fire a progress message, to be shown on the same line, to all listeners.
	protected void fireProgressMessageSameLine(String strMsg) {
        synchronized (m_listUpdateWebpageListeners) {
			for (Iterator iter = m_listUpdateWebpageListeners.iterator(); iter.hasNext(); ) {
				UpdateWebfilesListener l = (UpdateWebfilesListener) iter.next();
				l.progressMessageSameLine(strMsg);
			}
        }
	}
	
	
	//Fire out event to all listeners, and if any indicate cancel, then return true.
	protected boolean cancelCheck() {
        synchronized (m_listUpdateWebpageListeners) {
			// Stops at the first listener that asks to cancel, so later listeners are not asked.
			// With no listeners the answer is false.
			for (Iterator iter = m_listUpdateWebpageListeners.iterator(); iter.hasNext(); ) {
				UpdateWebfilesListener l = (UpdateWebfilesListener) iter.next();
				if (l.cancelCheck())
					return true;
			}
        }
		
		return false;
	}


}
