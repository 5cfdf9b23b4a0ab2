/*
 * Turns the three numbers a board reports about its hardware (id, PCB revision, assembly code)
 * into a board name, a processor description and the matching PIC device record. The constructor
 * first loads device definitions from the "dev" folder under the install path. It then walks
 * nested id, revision and code branches to choose a processor name and fetch its record from the
 * Devices singleton. getFullNameRevAsm formats the stored values for display, and getDeviceInfo
 * returns the chosen record.
 */
package com.prilavo.netloader;

import com.prilavo.picprog.dev.Devices;
import com.prilavo.picprog.dev.PicDeviceInfo;
import com.prilavo.util.InstallPaths;

import java.io.File;

import org.apache.log4j.Logger;

public class TargetBoard {
	
	/**
	 * Shared by all instances; getLogger creates it on first use.
	 */
	private static Logger m_logger = null;
	
    int hwId;
    int hwPcbRevision;
    int hwAsmCode;
	PicDeviceInfo deviceInfo = null;
	String strBoardName;
	String strRevDescription;
	
	private static final String STR_UNKNOWN = "Unknow";
	
	public static final int HW_ID_SBC65EC = 1;
	public static final int HW_PCB_SBC65EC_R2 = 2;
	public static final int HW_ASM_SBC65EC_R2_6621 = 1;
	public static final int HW_ASM_SBC65EC_R2_6627 = 11;
	public static final int HW_ASM_SBC65EC_R2_12_6627 = 12;
	public static final int HW_PCB_SBC65EC_R3 = 3;
	/**
	 * The leading zero makes this an octal literal, which still equals 1, the same code as the
	 * revision 2 PIC18F6621 assembly but checked only under PCB revision 3.
	 */
	public static final int HW_ASM_SBC65EC_R3_01 = 01;
	public static final int HW_ASM_SBC65EC_R3_40 = 40;
	
	public static final int HW_ID_SBC68EC = 2;
	public static final int HW_PCB_SBC68EC_R2 = 2;
	public static final int HW_ASM_SBC68EC_R2_6680 = 21;
	public static final int HW_ASM_SBC68EC_R2_22_6680 = 22;
	public static final int HW_PCB_SBC68EC_R3 = 3;
	public static final int HW_ASM_SBC68EC_R3_20 = 20;
	
	/**
	 * Creates a new TargetBoard object with the given parameters
	 *
	 * @param hwId			id of the hardware (Hardware Identifier)
	 * @param hwPcbRevision	Major PCB number
	 * @param hwAsmCode	Minor PCB number
	 */
	public TargetBoard(int hwId, int hwPcbRevision, int hwAsmCode) {
	    
	    this.hwId = hwId;
	    this.hwPcbRevision = hwPcbRevision;
	    this.hwAsmCode = hwAsmCode;

        Devices dev = null;
	    try {
			File fileDevDir = new File(InstallPaths.getInstance(TargetBoard.class).getInstallPath() + File.separatorChar + "dev");
			// Returning here leaves the board name, description and deviceInfo all null.
			if (!fileDevDir.exists()) {
				getLogger().error("Given device folder (" + fileDevDir.getAbsolutePath() + ") does not exist!");
				return;
			}
	    	dev = Devices.getInstance();
	    	dev.loadDevices(fileDevDir);
	    	getLogger().info("Loaded devices from " + fileDevDir.getAbsolutePath());
		} 
		catch (RuntimeException e) {
			getLogger().error("Error while creating Device - " + e.getMessage());
			return;
		}

		// Both names keep this default only when hwId matches neither board. For a known id, every
		// revision and code is given a processor: unlisted SBC65EC combinations fall back to
		// PIC18F6627 and every SBC68EC combination uses PIC18F6680.
		strBoardName = STR_UNKNOWN;
		strRevDescription = STR_UNKNOWN;
	    if(hwId == HW_ID_SBC65EC) {
			strBoardName = "SBC65EC";
			if(hwPcbRevision == HW_PCB_SBC65EC_R2) {
				if(hwAsmCode == HW_ASM_SBC65EC_R2_6621) {
					strRevDescription = "PIC18F6621";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6621");
				}
				else if(hwAsmCode == HW_ASM_SBC65EC_R2_6627) {
					strRevDescription = "PIC18F6627";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6627");
				}
				else if(hwAsmCode == HW_ASM_SBC65EC_R2_12_6627) {
					strRevDescription = "PIC18F6627";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6627");
				}
				else {
					strRevDescription = "PIC18F6627";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6627");
				}
			}
			else if(hwPcbRevision == HW_PCB_SBC65EC_R3) {
				if(hwAsmCode == HW_ASM_SBC65EC_R3_01) {
					strRevDescription = "PIC18F6627";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6627");
				}
				else if(hwAsmCode == HW_ASM_SBC65EC_R3_40) {
					// This combination (id 1, revision 3, code 40) is the only one that selects
					// PIC18F6722.
					strRevDescription = "PIC18F6722";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6722");
				}
				else {
					strRevDescription = "PIC18F6627";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6627");
				}
			}
			else {
				strRevDescription = "PIC18F6627";
				deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6627");
			}
		}
		else if(hwId == HW_ID_SBC68EC) {
			strBoardName = "SBC68EC";
			if(hwPcbRevision == HW_PCB_SBC68EC_R2) {
				if(hwAsmCode == HW_ASM_SBC68EC_R2_6680) {
					strRevDescription = "PIC18F6680";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6680");
				}
				else if(hwAsmCode == HW_ASM_SBC68EC_R2_22_6680) {
					strRevDescription = "PIC18F6680";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6680");
				}
				else {
					strRevDescription = "PIC18F6680";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6680");
				}
			}
			else if(hwPcbRevision == HW_PCB_SBC68EC_R3) {
				if(hwAsmCode == HW_ASM_SBC68EC_R3_20) {
					strRevDescription = "PIC18F6680";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6680");
				}
				else {
					strRevDescription = "PIC18F6680";
					deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6680");
				}
			}
			else {
				strRevDescription = "PIC18F6680";
				deviceInfo = (PicDeviceInfo) dev.getDeviceInfo("PIC18F6680");
			}
		}
	}

    /**
     * Returns the logger to be used
     * @return current Logger
     * @see         org.apache.log4j.Logger
     */
    protected static Logger getLogger() {
    	// Created once and reused on later calls.
    	if(m_logger==null) m_logger = Logger.getLogger(TargetBoard.class);
         return m_logger;
    }
	
	/**
	 * Returns a descriptive name of this Target, including its name, hardware revison (asm code) and device
	 * eg SBC65EC, Hardware V2.11 (PIC18F6627)
	 *
	 * @return  Returns a String object with a name like "SBC65EC, Hardware V2.11 (PIC18F6627)"
	 */
	public String getFullNameRevAsm() {
	    // The code is zero-padded to two digits when below 10. Revision 2 with code 11 gives
	    // "SBC65EC, Hardware V2.11 (PIC18F6627)", and code 1 gives "V2.01".
	    return strBoardName + ", Hardware V" + hwPcbRevision + "." + ((hwAsmCode<10) ? "0" : "") + hwAsmCode + " (" + strRevDescription + ")";
	}
	
	/**
	 * Returns the DeviceInfo corresponding to the PCB used on this Target
	 *
	 * @return		a DeviceInfo Object
	 */
	public PicDeviceInfo getDeviceInfo() {
	    // Null when device loading failed or hwId was not recognised, so callers must check before
	    // use.
	    return deviceInfo;
	}
}
