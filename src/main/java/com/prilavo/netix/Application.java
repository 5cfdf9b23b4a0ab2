package com.prilavo.netix;

import org.apache.log4j.Logger;

/**
 * Netix main application class.This class must run within a Java Application.
 */

public class Application {
    //Main frame of application
    MainFrame m_frame;
    
    //Set true to pack the frame
    boolean packFrame = false;
    
    //Construct the application
    public Application() {
        // The title carries the version string from getVersion, e.g. "Netix - Prilavo Network
        // Utility V1.03".
        m_frame = new MainFrame("Netix - Prilavo Network Utility V" + getVersion());
        
        //Validate frames that have preset sizes
        //Pack frames that have useful preferred size info, e.g. from their layout
        if (packFrame) {
            m_frame.pack();
        }
        else {
            m_frame.validate();
        }
        
        m_frame.setVisible(true);
    }

    public static String getVersion() {
        return "1.03";
    }

    //Main method
    public static void main(String[] args) {
    	//Configure Log4J
    	System.setProperty("log4j.configuration", "log4j.properties");     
        // Only the frame is created here; the open window keeps the program running after main
        // returns.
        new Application();
    }
    
	//---------------------------------------------------------
	// Logging methods
	//---------------------------------------------------------
    
    //Objects to help with logging
	private static Logger m_logger = null;
	/**
	 * Creates the logger on first use and returns that same object on every later call.
	 */
	protected static Logger getLogger() {
		if (m_logger == null) {
			m_logger = Logger.getLogger(Application.class);
		}
		return m_logger;
	}

}
