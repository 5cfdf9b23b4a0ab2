package com.prilavo.netloader;

/**
 * An interface of classes that communicate with a Target. It allows the automatic reprogramming of the Target Flash and EEPROM.<br>
 */
public interface UpdateFirmwareListener {
    
    void firmwareUpdated();
    
    void progressMessage(String strMsg);
    
    /**
     * Used by program() to append one progress dot per 1000 bytes without a line break.
     */
    void progressMessageSameLine(String strMsg);
    
    /**
     * Is called often to check if user wants to abort updating the firmware.
     * @return true if the user wants to abort, else false to continue.
     */
    boolean cancelCheck();
    
}
