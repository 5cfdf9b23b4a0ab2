package com.prilavo.mxd.prop;

import com.prilavo.mxd.MainFrame;
import com.prilavo.util.InstallPaths;
import com.prilavo.xmlprops.XMLProps;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Holds all the application properties.
 */
public class AppProps extends XMLProps {

	private static AppProps m_instance = null;
	
	GeneralProp m_generalProp;
	WindowProp m_windowProp;

	private AppProps(File file) {
		super(file);
		m_generalProp = new GeneralProp(this);
		m_windowProp = new WindowProp(this);
		// A failed load is only logged, so the instance is still created and the beans keep their
		// field defaults.
		try {
			load();
		}
		catch (Exception e) {
			Logger.getLogger(AppProps.class).error("Err: XMLProps.load() - " + e.getMessage());
			e.printStackTrace();
		}
	}
	
    private static String m_strFilename = "mxdebug.xml";

    /**
     * Builds the single instance on first call, using the file in the install config directory.
     * Later calls return the same object and never re-read the path.
     */
    public final static AppProps getInstance() {
        if (m_instance == null) {
			// The path is the install config directory, a separator and "mxdebug.xml", for example
			// "conf/mxdebug.xml" on a Unix-style system.
			String strConfDir = InstallPaths.getInstance(MainFrame.class).getInstallConfigPath()+File.separatorChar+m_strFilename;
			m_instance = new AppProps(new File(strConfDir));
        }
		return m_instance;
	}
	
    //Returns true if properties file exists
    public static boolean doesXMLFileExist() {
        InstallPaths installPathsInst = InstallPaths.getInstance(MainFrame.class);
        String strConfDir = installPathsInst.getInstallConfigPath();
        
        //Without a config directory there is no properties file
        if (strConfDir == null) {
            return false;
        }

        File fileXMLProps = new File(strConfDir+File.separatorChar+m_strFilename);
        return fileXMLProps.exists();
    }

    /**
     * @return Returns the GeneralProp class instance, which holds all general properties/settings
     */
	public GeneralProp getGeneralProp() {
		return m_generalProp;
	}

	/**
	 * @return Returns the WindowProp class instance, which holds all details of the application Window.
	 */
	public WindowProp getWindowProp() {
		return m_windowProp;
	}
	
}
