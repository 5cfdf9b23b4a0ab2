package com.prilavo.mxd.prop;

import com.prilavo.xmlprops.XMLPropBean;
import com.prilavo.xmlprops.XMLProps;

import java.io.Serializable;

/**
 * Holds the properties for the general setting for the application
 */
public class GeneralProp extends XMLPropBean implements Serializable {

    /**
     * These names are passed with the property change events.
     */
    public static final String PROP_LAST_SAVED_FILE = "lastSavedFile";
    public static final String PROP_LAST_LOADED_FILE = "lastLoadedFile";
    public static final String PROP_STARTUP_FULLSCREEN = "startupFullscreen";
	public static final String PROP_FRAME_RESIZABLE = "frameResizable";
	public static final String PROP_TARGET_IP = "targetIp";
	public static final String PROP_FONT_SIZE = "fontSize";
	public static final String PROP_COMM_PORT = "commPort";
	public static final String PROP_BAUD_RATE = "baudRate";

    /**
     * These defaults stay in effect for any value that is not loaded from the file.
     */
    private boolean startupFullscreen = true;	//True when need to startup Fullscreen
	private boolean frameResizable = true;	//True when main Frame is resizable
    private String lastSavedFile = "";  //When not empty, then it contains the full path name of the last saved TBU file (ea. C:\Data\temp.tbu)
    private String lastLoadedFile = "";  //When not empty, then it contains the full path name of the last loaded TBU file (ea. C:\Data\temp.tbu)
    private String targetIpAddress = "";	//IP address of target device
    private int fontSize = 10;		//Font Size
    private int baudRate = 57600;	//Baud rate
    private String commPort = "COM1";	//Comm Port used


	//Constructor, the properties belong to the "General" bean of the given parent
	public GeneralProp(XMLProps parent) {
        // "General" is the bean name handed to the parent XMLProps.
        super(parent, "General");
    }

    public void setStartupFullscreen(boolean startupFullscreenNew) {
        // A change event fires only when the value differs. Setting the same value is silent.
        if (startupFullscreen != startupFullscreenNew) {
			boolean bOld = startupFullscreen;
			startupFullscreen = startupFullscreenNew;
			m_propChangeSupport.firePropertyChange(PROP_STARTUP_FULLSCREEN, bOld, startupFullscreenNew);
        }
    }
    
    public boolean isStartupFullscreen() {
        return startupFullscreen;
    }

    /**
     * Returns the same value as isStartupFullscreen(), under the get-style name.
     */
    public boolean getStartupFullscreen() {
        return startupFullscreen;
    }
    
    public boolean getFrameResizable() {
        return frameResizable;
    }
    
    public void setFrameResizable(boolean frameResizableNew) {
        if (frameResizable != frameResizableNew) {
			boolean bOld = frameResizable;
			frameResizable = frameResizableNew;
			m_propChangeSupport.firePropertyChange(PROP_FRAME_RESIZABLE, bOld, frameResizableNew);
        }
    }
    
	public String getLastSavedFile() {
		return lastSavedFile;
	}

	public void setLastSavedFile(String lastSavedFileNew) {
		// The stored value is the receiver of equals, so it must be non-null. A null argument
		// compares unequal and is stored.
		if (!lastSavedFile.equals(lastSavedFileNew)) {
			String strOld = lastSavedFile;
			lastSavedFile = lastSavedFileNew;
			m_propChangeSupport.firePropertyChange(PROP_LAST_SAVED_FILE, strOld, lastSavedFileNew);
		}
	}

    public String getLastLoadedFile() {
        return lastLoadedFile;
    }

    public void setLastLoadedFile(String lastLoadedFileNew) {
        // Same rule as setLastSavedFile: the stored value must be non-null.
        if (!lastLoadedFile.equals(lastLoadedFileNew)) {
            String strOld = lastLoadedFile;
            lastLoadedFile = lastLoadedFileNew;
            m_propChangeSupport.firePropertyChange(PROP_LAST_LOADED_FILE, strOld, lastLoadedFileNew);
        }
    }
    
	public String getTargetIpAddress() {
		return targetIpAddress;
	}

	public void setTargetIpAddress(String newValue) {
		// Same rule as setLastSavedFile: the stored value must be non-null.
		if (!targetIpAddress.equals(newValue)) {
			String strOld = targetIpAddress;
			targetIpAddress = newValue;
			m_propChangeSupport.firePropertyChange(PROP_TARGET_IP, strOld, newValue);
		}
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int newValue) {
		if (fontSize != newValue) {
			int oldValue = fontSize;
			fontSize = newValue;
			m_propChangeSupport.firePropertyChange(PROP_FONT_SIZE, oldValue, newValue);
		}
	}

	public int getBaudRate() {
		return baudRate;
	}

	public void setBaudRate(int newValue) {
		if (baudRate != newValue) {
			int oldValue = baudRate;
			baudRate = newValue;
			m_propChangeSupport.firePropertyChange(PROP_BAUD_RATE, oldValue, newValue);
		}
	}

	public String getCommPort() {
		return commPort;
	}

	public void setCommPort(String newValue) {
		// Same rule as setLastSavedFile: the stored value must be non-null.
		if (!commPort.equals(newValue)) {
			String oldValue = commPort;
			commPort = newValue;
			m_propChangeSupport.firePropertyChange(PROP_COMM_PORT, oldValue, newValue);
		}
	}

}
