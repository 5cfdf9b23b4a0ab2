package com.prilavo.mxd;

import org.apache.log4j.Logger;

/**
 * Main application class.
 *
 */
public class Application {

    /**
     * Created on the first getLogger() call; later calls return the same instance.
     */
    private static Logger m_logger  = null;
    MainFrame m_frame;
    boolean packFrame = false;


    /**Construct the application*/
    public Application() {
        // The title carries the string from getVersion(), e.g. "Prilavo Embedded Debugger
        // V1.03".
        m_frame = new MainFrame("Prilavo Embedded Debugger V" + Application.getVersion());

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
    /**Main method*/
    public static void main(String[] args) {

        //Just set the log4j configuration property, so that log4j loads its configuration
        //from the log4j.properties file.
        System.setProperty("log4j.configuration", "log4j.properties");

        //Start the application
        new Application();
    }

    /** Initialize the Logger.
     */
    protected static Logger getLogger() {
        if (m_logger == null) {
            m_logger = Logger.getLogger(Application.class);
        }
        return m_logger;
    }

    public static String getVersion() {
       return "1.03";
    }

    public static int getMajorVersion() {
        return 1;
    }

    public static int getMinorVersion() {
        return 3;
    }
}
