package com.prilavo.netloader;

import com.prilavo.netloader.prop.AppProps;
import com.prilavo.netloader.prop.FirmwareProp;
import com.prilavo.picprog.dev.DeviceInfo;
import com.prilavo.picprog.dev.PicDeviceInfo;
import com.prilavo.util.prog.HexFileCompact;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * This class is used to communicate with a Target. It allows the automatic reprogramming of the Target Flash and EEPROM.<br>
 * The setup this software works with is as follows:<br>
 *<br>
 *		PC <--> Ethernet Hub <--> Target Hardware<br>
 */
public class UpdateFirmware {
   
    private static Logger m_logger = null;
   
    ArrayList m_listUpdateFirmwareListeners = new ArrayList();
    
    DatagramSocket m_socket = null;
    FirmwareProp propFirmware = null;
    
    boolean bReceiveReady;
    String strTargetIp;
    int iTargetPort;
    
    static boolean busy = false;		//set true while doing update
    static final int ERROR_LIMIT = 100;		//number of communication errors to tolorate before bailing
    
    TargetBoard m_targetBoard = null;

	public UpdateFirmware(String strTargetIp, int iTargetPort, int iRomSize) {
	    propFirmware = AppProps.getInstance().getFirmwareProp();
	    this.strTargetIp = strTargetIp;
	    this.iTargetPort = iTargetPort;	    
	}
	
    /**
     * Returns the logger to be used
     * @return current Logger
     * @see         org.apache.log4j.Logger
     */
    protected static Logger getLogger() {
    	if(m_logger==null) m_logger = Logger.getLogger(UpdateFirmware.class);
         return m_logger;
    }
    
    
    /**
     * m_socket holds the most recently created socket, which the operation methods already close;
     * closing a closed DatagramSocket has no effect.
     */
    protected void finalize() throws Throwable {
    	if (m_socket != null) m_socket.close();
        super.finalize();
    }    
    
    
    /**
     * Opens a new socket on an ephemeral local port and keeps it in m_socket. On failure it
     * reports a progress message and returns null, which every caller treats as failure.
     */
    private DatagramSocket createSocket() {
			try {
				m_socket = new DatagramSocket();
			} 
			catch (Exception e) {
			    fireProgressMessage("Error while creating socket - " + e.getMessage());
				if(m_socket != null) {
					m_socket.close();
					m_socket = null;
				}
				return null;
			}
			return m_socket;
    }

    /**
     * Internal method to send a packet, and then wait for reponse. If no response, then packet is send again.
     * 
     * @param socket 		DatagramSocket to use
     * @param txNetloaderPckt 	NetloaderPacket to send
     * @param rxNetloaderPckt 	NetloaderPacket response will be placed here
     * @param iTimeout			Time in mS to wait for a response before re trying.
     * @param iErrorLimit		Number of errors to tolorate, before giving up and returning a -1. -1 = default of 100
     * @param bCompareRxedPckt 	If true the recieved packet is compared with the sent one. It is important that these are the same!
     * @param bSendProgressMessages	true = send progress messages when comm errors encountered
     * 
     * @return 					Number of errors encountered, or -1 if to many errors encountered (iErrLimit reached).
     */
    public int sendNetloaderPacket(DatagramSocket socket, NetloaderPacket txNetloaderPckt, NetloaderPacket rxNetloaderPckt, int iTimeout, int iErrorLimit, boolean bCompareRxedPckt, boolean bSendProgressMessages) {
    	int iBytesReceived = 0;
    	// -1 selects ERROR_LIMIT (100). With a limit of 1, as connect() uses, a single timeout
    	// gives -1.
    	int iErrLimit = ((iErrorLimit == -1) ? ERROR_LIMIT : iErrorLimit);
    	// The checksum is set once, because the packet is not changed between retries.
    	txNetloaderPckt.calculate8BitChecksum();	//set checksum
    
    	int iErrors=0;
    	// Any exception, including a receive timeout or a failed host lookup, counts as one error
    	// and the packet is sent again.
    	while(iErrors < iErrLimit) {	//loop until packet successfully delivered and echoed back
    		
    		try {
        		if (cancelCheck()) return -1;
 
    	        InetAddress	address = InetAddress.getByName(strTargetIp);
    	        DatagramPacket packet = new DatagramPacket(txNetloaderPckt.getBuffer(), NetloaderPacket.length(), address, iTargetPort);
    	
    	        socket.send(packet);	//send out data - whether there is a bootable device out there or not
    	        // The timeout applies to each receive call, not to the whole exchange. A timeout
    	        // after a partial reply counts as an error and restarts with a cleared receive
    	        // buffer.
    	        socket.setSoTimeout(iTimeout);	//set connection timeout used below for data reception

	            iBytesReceived = 0;
	            rxNetloaderPckt.clear();
	            while(iBytesReceived < NetloaderPacket.length()) {	//use while because data might be received in parts
	    	        // Each datagram is stored at offset iBytesReceived, so a reply split across
	    	        // datagrams is reassembled in order.
	    	        DatagramPacket packetRx = new DatagramPacket(rxNetloaderPckt.getBuffer(), iBytesReceived, NetloaderPacket.length()-iBytesReceived);	//wait for response
	    	        socket.receive(packetRx);
	    	        iBytesReceived += packetRx.getLength();
	            }
	            
	            if(bCompareRxedPckt) {
	            	// The target must echo the header and data unchanged; a mismatch counts as an
	            	// error and the packet is resent.
	            	if(txNetloaderPckt.compareHdrAndData(rxNetloaderPckt)) {
				            break;			//out of while loop, we are successfully done!
	            	}
	            	else {
	            		iErrors++;
	    			    
	    			    getLogger().error("Recieved packet is NOT the same as the sent one!");
	            		if(bSendProgressMessages) fireProgressMessage("Confirmation data ERROR!!!");
	            		
	            		//don't create stringbuffer each time - reuse below also.
	            		StringBuffer strBuf = new StringBuffer(5000);
	            		strBuf.append("Sent Hdr: ");
	            		// The first 8 bytes are the header and the data follows from offset 8;
	            		// masking with 0xFF prints each byte as 0 to 255.
	            		for(int j=0; j<NetloaderPacket.HEADER_LENGTH; j++) strBuf.append(txNetloaderPckt.getBuffer()[j] & 0xFF).append(' ');
	            		strBuf.append("Data: ");
	            		for(int j=0; j<txNetloaderPckt.getDataLength(); j++) strBuf.append(txNetloaderPckt.getBuffer()[j+NetloaderPacket.HEADER_LENGTH] & 0xFF).append(' ');
	            		getLogger().error(strBuf.toString());
	            		if(bSendProgressMessages) fireProgressMessage(strBuf.toString());
	            		
	            		strBuf.setLength(0);
	            		strBuf.append("Rcvd Hdr: ");
	            		for(int j=0; j<NetloaderPacket.HEADER_LENGTH; j++) strBuf.append(rxNetloaderPckt.getBuffer()[j] & 0xFF).append(' ');
	            		strBuf.append("Data: ");
	            		for(int j=0; j<rxNetloaderPckt.getDataLength(); j++) strBuf.append(rxNetloaderPckt.getBuffer()[j+NetloaderPacket.HEADER_LENGTH] & 0xFF).append(' ');
	            		getLogger().error(strBuf.toString());
            		    if(bSendProgressMessages) fireProgressMessage(strBuf.toString());
	            	}
	            }
	            else {
	            		// Without comparison, the first complete reply is accepted as it is.
	            		return iErrors;		//all done, since bCompareRxedPckt==false
	            }
    		}
    		catch(Exception e) {
    			if(bSendProgressMessages) fireProgressMessage("Error during UDP communication with Target - " + e.getMessage());
			    iErrors++;
    			// Checked here too, so a user abort does not have to wait out the remaining
    			// retries.
    			if (cancelCheck()) return -1;
    		}
    	}
    	
    	// Example with the default limit: 100 failures return -1, while 3 failures followed by a
    	// match return 3.
    	if(iErrors >= iErrLimit) {
    	    return -1;
    	}
    	else {
    	    return iErrors;
    	}
    }

    /**
     * Check is target is available
     *
     * @return     Returns 0 if all ok, else -1
     */
    public int connect() {
    	DatagramSocket socket = null;
    	NetloaderPacket txNetloaderPckt = new NetloaderPacket();
    	
    	
    	try {
    		
    		if ((socket = createSocket()) != null) {    				
    				    				      			
    				txNetloaderPckt.setOffset(0);
    				// The reply carries 3 hardware id bytes followed by 2 bootloader version
    				// bytes.
    				txNetloaderPckt.setDataLength(0x05);		//5 bytes (hw info and bootloader version)
    				txNetloaderPckt.setCommand(NetloaderPacket.CMD_ID_REQUEST);

    				NetloaderPacket rxNetloaderPckt = new NetloaderPacket();
	            	// One attempt with a 5 second timeout and no echo comparison, since the reply
	            	// carries different data than the request.
	            	int iRet = sendNetloaderPacket(socket, txNetloaderPckt, rxNetloaderPckt, 5000, 1, false, false);
	            	if(iRet == -1) return -1;
	            	
	            	//create target board from the 3 byte hardware id
	            	m_targetBoard = new TargetBoard(rxNetloaderPckt.getData(0), rxNetloaderPckt.getData(1), rxNetloaderPckt.getData(2));
					
	            	fireProgressMessage("Found: " + m_targetBoard.getFullNameRevAsm());
	            	
	            	DeviceInfo.Range range = new DeviceInfo.Range();
	            	m_targetBoard.getDeviceInfo().getMemsecRange(range, "eeprom");
	            	fireProgressMessage("Bootloader V" + rxNetloaderPckt.getData(3) + "." + rxNetloaderPckt.getData(4));

	            	return 0;                            				
    		}	//catch socket!=null
    	}
		catch(Exception e) {
		    fireProgressMessage("Error - could NOT connect to target!");
			getLogger().error("Error - could NOT connect to target device: " + e.getMessage());
			return -1;
		}
		finally {
			if(socket != null) {
				socket.close();
				socket = null;
			}
		}
		
		return -1;
    }

    /**
     * Will erase the flash memory from 0x800 to the end of program memory. This leaves the first 0x800 bytes of the flash (32 rows of 64 bytes) 
     * untouched. These are needed for the boot loader.
     *
     * @return     Returns true if all ok, else false
     */
    public boolean eraseFlash() {
        // connect() must have succeeded first, and the board must have resolved to a device.
        if(m_targetBoard == null) {
            return false;
        }
        else if (m_targetBoard.getDeviceInfo() == null) {
            return false;
        }
        else {
            //erase 0x800 to 0x4000, then each 16k sector up to the end of program memory
            int iFlash = m_targetBoard.getDeviceInfo().getProgramMemorySize(); 
            getLogger().info("Program memory = 0x" + Integer.toHexString(iFlash));
            getLogger().info("Erasing 0x800 to 0x4000");
            // 0xE0 = 224 blocks of 64 bytes is 0x3800 bytes, so this clears 0x800 up to 0x4000
            // without touching the bootloader area.
            int iRet = erase(0x800, 0xE0);
            if (iRet == -1) return false;

            // Each step erases 256 blocks of 64 bytes, which is one 16k sector. Example: with
            // 0x10000 bytes of program memory, the sectors at 0x4000, 0x8000 and 0xC000 are
            // erased.
            for(int iStartAdr=0x4000; iStartAdr<iFlash; iStartAdr+=0x4000) {
                getLogger().info("Erasing 0x" + Integer.toHexString(iStartAdr) + "to 0x" + Integer.toHexString(iStartAdr+0x03FFF));
                iRet = erase(iStartAdr, 256);
                if (iRet == -1) return false;
            }
            
            return true;
        }
    }

    /**
     * Will erase the flash memory from the given start address
     *
     * @param iStartAdr     start address 0x0 to 0x3FFFF.
     * @param iBlocks 		Number of 64 byte blocks to erase. If iBlocks = 256, then entire 16k sector is erased.
     *
     * @return     Returns 0 if all ok, else -1
     */
    public int erase(int iStartAdr, int iBlocks) {
        
        // The count is sent as iBlocks-1, so the legal range 1 to 256 goes out as 0 to 255.
        if(iBlocks<1 || iBlocks>256) {
            getLogger().error("Erase called with illegal value for iBlocks = " + iBlocks);
            return -1;
        }
        
        //Verify that making sure that erase range does not cross a 64k boundry
        if((iStartAdr&0xFF0000) != ((iStartAdr+(64*(iBlocks-1)))&0xFF0000)) {
        	getLogger().error("Erase range crossed 64k boundry");
        	return -1;
        }
        
		FirmwareProp propFirmware = AppProps.getInstance().getFirmwareProp();
		DatagramSocket socket = null;
    	NetloaderPacket txNetloaderPckt = new NetloaderPacket();

    	try {
    		if ((socket = createSocket()) != null) {
    			
    				
    			txNetloaderPckt.setCommand(NetloaderPacket.CMD_ERASE_PROGMEM);		//erase flash command
				txNetloaderPckt.setOffset(iStartAdr);
				txNetloaderPckt.setDataLength(iBlocks-1);
							

				NetloaderPacket rxNetloaderPckt = new NetloaderPacket();
            	// Adds 5 ms per block to the configured timeout, which is 1280 ms for a full
            	// 256-block sector.
            	int iRet = sendNetloaderPacket(socket, txNetloaderPckt, rxNetloaderPckt, (propFirmware.getTimeout() + (iBlocks*5)), -1, true, true);
            	if(iRet == -1) {
            		fireProgressMessage("Error - could NOT erase target!");
            		return -1;
            	}
            	
            	return 0;                            				
    		}	//catch socket!=null
    	}
		catch(Exception e) {
		    fireProgressMessage("Error - could NOT erase target (" + e.getMessage() +")");    		
			return -1;
		}
		finally {
			if(socket != null) {
				socket.close();
				socket = null;
			}
		}
		
		return -1;
    }
    
    /**
     * This will cause the netloader bootloader to exit Bootloader mode.
     *
     *
     * @return     Returns 0 if all ok, else -1
     */
    public int exitBootloaderMode() {
		FirmwareProp propFirmware = AppProps.getInstance().getFirmwareProp();
		DatagramSocket socket = null;
    	NetloaderPacket txNetloaderPckt = new NetloaderPacket();
    	
    	try {
    		if ((socket = createSocket()) != null) {
				txNetloaderPckt.setOffset(0x13);
				txNetloaderPckt.setCommand(NetloaderPacket.CMD_EXIT_BOOTLOADER);
				txNetloaderPckt.setDataLength(0x00);
											

				NetloaderPacket rxNetloaderPckt = new NetloaderPacket();
            	int iRet = sendNetloaderPacket(socket, txNetloaderPckt, rxNetloaderPckt, propFirmware.getTimeout(), -1, true, true);
            	if(iRet == -1) {
            		fireProgressMessage("Error - could NOT get target to exit bootloader mode!");
            		return -1;
            	}
            	
            	return 0;                            				
    		}	//catch socket!=null
    	}
		catch(Exception e) {
		    fireProgressMessage("Error - could NOT get target to exit bootloader mode!");    		
			return -1;
		}
		finally {
			if(socket != null) {
				socket.close();
				socket = null;
			}
		}
		
		return -1;    
    
    }

    /**
     * Program the flash memory in the target device.
     *
     * @param fileHex 		hex file containing the code to be programmed
     * @param bProgramProg 	If true, will program the program memory
     * @param bProgramEeprom 	If true, will program the eeprom memory
     *
     * @return     			Returns 0 if all ok, else -1
     */
    public int program(File fileHex, boolean bProgramProg, boolean bProgramEeprom) {
  	   
		FirmwareProp propFirmware = AppProps.getInstance().getFirmwareProp();
		DatagramSocket socket = null;
    	NetloaderPacket txNetloaderPckt = new NetloaderPacket();
    	int iBytesSentTotal=0;
    	int iUpperAdrByte=0;

        //Open the Hex File
    	HexFileCompact hexFile;
    	try {
			// The hex file is parsed before any socket is opened, so a bad file fails without
			// network traffic.
			hexFile = new HexFileCompact(fileHex);
		} 
    	catch (Exception e1) {
		    fireProgressMessage("Error while opening hex file - " + e1.getMessage());
			return -1;
		}

        boolean bError = false;
        try {
					if ((socket = createSocket()) != null) {
				        //send the data from the given file
				        int currAddress;
				        int endAddress;
						// Requires a prior successful connect(). If the board or its device info
						// is missing, the resulting exception is caught below and the call returns
						// -1.
						PicDeviceInfo picDeviceInfo = m_targetBoard.getDeviceInfo();
						int iErrors=0;
						ArrayList listDataBlocks = hexFile.getListOfDataBlocks();
						
						int iErrorsOld=0;
						dataBlocks:
						for(int indxDataBlock=0; indxDataBlock<listDataBlocks.size(); indxDataBlock++) {
						    //Loop through all data blocks in the hex file, and program them
						    HexFileCompact.DataBlock currDataBlock = (HexFileCompact.DataBlock) listDataBlocks.get(indxDataBlock);
				       	    currAddress = currDataBlock.getStartAddress();
				    	    int lastAddress = currAddress;
				       	    endAddress = currDataBlock.getEndAddress();
				        	iUpperAdrByte = (currAddress >> 16)&0xFF;
				        		
				        	// Only the start address decides whether a block is programmed or
				        	// skipped; every byte in it is then handled the same way.
				        	if(picDeviceInfo.getProgramAdrRange().contains(currAddress)) {
				        		//Flash programming range
				        		if(!bProgramProg) continue;
				            	fireProgressMessage("Programming target FLASH from 0x" + Integer.toHexString(currDataBlock.getStartAddress()) + " to 0x" + Integer.toHexString(currDataBlock.getEndAddress()));
				        	}
				        	else if(picDeviceInfo.getEepromAdrRange().contains(currAddress)) {
				        		//EEPROM programming range
				        		if(!bProgramEeprom) continue;
				            	fireProgressMessage("Programming target EEPROM from 0x" + Integer.toHexString(currDataBlock.getStartAddress()) + " to 0x" + Integer.toHexString(currDataBlock.getEndAddress()));
				        	}
				        	else {
				        		//Not a flash or eeprom address, skip this data block!
				        		getLogger().info("NOT programming hex file data at address " + currDataBlock.getStartAddress());
				        		continue;				//to next data block
				        	}
				        	
				        	// Each pass builds and sends one packet of at most 248 data bytes.
				        	while(currAddress <= endAddress) {	//loop through data bytes in current data block to be programmed
					                        
					                        // The header is shown again after a packet needed
					                        // retries, since the error messages break the line of
					                        // progress dots.
					                        if(iErrors != iErrorsOld) {
					                            iErrorsOld=iErrors;
            		                            fireProgressMessage("Programming target FLASH from " + currDataBlock.getStartAddress() + " to " + currDataBlock.getEndAddress());
					                        }
					                        
					                        if (cancelCheck()) {
    								            bError = true;
					                            break dataBlocks;
					                        }
					                        // ERROR_LIMIT here caps the errors summed over all
					                        // packets of this call, not per packet.
					                        if(iErrors >= ERROR_LIMIT) {
		            		                    fireProgressMessage("ERROR!!!! Too many errors, giving up!");
					                    	    bError = true;
					                            break dataBlocks;
            		                        }


            		                        //construct packet			        						
					                        int iDataBytesSent=0;
        									txNetloaderPckt.setOffset(currAddress);
        									txNetloaderPckt.setCommand(NetloaderPacket.CMD_WRITE_EEFLASH);			//program flash command
        									
        									//copy data into packet buffer
				        					while((iDataBytesSent < NetloaderPacket.DATA_LENGTH) && (currAddress <= endAddress)) {		//note iDataBytesSent is incremented further below
					        					if (cancelCheck()) {
						                            bError = true;
						                            break dataBlocks;
						                        }

        										lastAddress = currAddress;
        										txNetloaderPckt.setData((byte) currDataBlock.getByte(currAddress++), iDataBytesSent++);
        										
        										// The post-increment makes the very first byte emit
        										// a dot, and then one more every 1000 bytes.
        										if((iBytesSentTotal++ % 1000) == 0) fireProgressMessageSameLine(".");
        										
        										//If programming eeprom and next address is on a 256 byte boundry, then break from while loop
        										if(picDeviceInfo.getEepromAdrRange().contains(lastAddress) && ((currAddress&0x0FF) == 0)) {
        											break;
        										}
				        					}

				        					//make sure iDataBytesSent is a multiple of 8!
				        					getLogger().info("Programming: "+ currAddress);

			        						// Flash packets are padded with 0xFF up to a multiple
			        						// of 8 bytes, and the address moves past the padding:
			        						// 13 bytes become 16. Since 248 is a multiple of 8, a
			        						// full packet needs no padding.
			        						while(picDeviceInfo.getProgramAdrRange().contains(lastAddress) && ((iDataBytesSent&0x07) != 0)) {
							        			txNetloaderPckt.setData((byte)0xFF, iDataBytesSent++);
						        				// lastAddress trails currAddress by one, so the
						        				// range test applies to the byte just padded.
						        				lastAddress = currAddress;
							        			currAddress++;
						        			}
			        			
			        			
        									if (iDataBytesSent > NetloaderPacket.DATA_LENGTH) {
                                                fireProgressMessage("ERROR! Data length must be less then 249");
            						            bError = true;
        									    break dataBlocks;
        									}
						                        
			        						txNetloaderPckt.setDataLength(iDataBytesSent);
						                    	
			        						NetloaderPacket rxNetloaderPckt = new NetloaderPacket();
        									int iRet = sendNetloaderPacket(socket, txNetloaderPckt, rxNetloaderPckt, propFirmware.getTimeout(), -1, true, true);
        									if(iRet == -1) {
                    		                    fireProgressMessage("ERROR!!!! Too many errors, giving up!");
				            				    bError = true;
				                                break dataBlocks;
        									}
        									// Retries that ended in success still add to the
        									// running error total.
        									iErrors += iRet;
					                 
				        				}       	//while(currAddress <= endAddress)
			        			}      //for(int indxDataBlock=0; ...
				        	  }	 //if (socket != null)
					else {
						return -1;
					}
    					}                	//main try
			        	catch(Exception e) {
        			        fireProgressMessage("Error - could NOT erase target!");
        			        bError = true;
        				}
			        	finally {
				            	if(socket != null) {
						                	socket.close();
						                	socket = null;
        					}
				        }

        	if(!bError) {
        		fireProgressMessage("Target successfully programmed!");
        	}
        	else {
        		fireProgressMessage("Error! Target NOT successfully programmed!");
        		return -1;
        	}
        	
			        	return 0;
		}


    public void addUpdateFirmwareListener(UpdateFirmwareListener listener) {
        // Each listener is registered at most once; all access to the list is synchronized on it.
        synchronized (m_listUpdateFirmwareListeners) {
	        if (!m_listUpdateFirmwareListeners.contains(listener)) {
    	      m_listUpdateFirmwareListeners.add(listener);
        	}
        }
    }
	
	public void removeUpdateFirmwareListener(UpdateFirmwareListener listener) {
        synchronized (m_listUpdateFirmwareListeners) {
		  m_listUpdateFirmwareListeners.remove(listener);
	    }
	}

    protected void fireProgressMessage(String strMsg) {
        synchronized (m_listUpdateFirmwareListeners) {
		  Iterator iterator = m_listUpdateFirmwareListeners.iterator();
		  while (iterator.hasNext()) {
				UpdateFirmwareListener listener = (UpdateFirmwareListener) iterator.next();
				// Listeners are called while the list lock is held, so a callback must not add or
				// remove listeners on this object.
				listener.progressMessage(strMsg);
   	      }
	  }
	}

    protected void fireProgressMessageSameLine(String strMsg) {
        synchronized (m_listUpdateFirmwareListeners) {
		  Iterator iterator = m_listUpdateFirmwareListeners.iterator();
		  while (iterator.hasNext()) {
				UpdateFirmwareListener listener = (UpdateFirmwareListener) iterator.next();
				listener.progressMessageSameLine(strMsg);	
   	      }
	  }
	}

	/**
	 * Fires a call to cancelCheck() to all classes that registered to get firmware update informed.
	 * 
	 * @return True if one of the classes requested to abort the firmware update. Returns false if all OK.
	 */
	protected boolean cancelCheck() {
        synchronized (m_listUpdateFirmwareListeners) {
        	Iterator iterator = m_listUpdateFirmwareListeners.iterator();
		  	while (iterator.hasNext()) {
		  		UpdateFirmwareListener listener = (UpdateFirmwareListener) iterator.next();
		  		// The first listener that asks to cancel wins; later listeners are not asked.
		  		if (listener.cancelCheck()) return true;
   	      	}
	  	}
        
        return false;
	}


}
