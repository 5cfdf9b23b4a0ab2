package com.prilavo.netix;

import com.prilavo.netix.prop.AppProps;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Worker thread that opens a TCP connection to the target and times transfers. Other threads
 * control it through the public flags: m_bRxMonitor asks for a connection, m_bStopTcpRx ends
 * run(), and m_bRxMonitoring and m_bRunning report state back.
 */
public class TcpThroughputTest extends Thread {

    private static Logger m_logger = null;

    public volatile boolean m_bRunning = false;
    public volatile boolean m_bStopTcpRx = false;
    public volatile boolean m_bRxMonitoring = false;
    public volatile boolean m_bRxMonitor = false;


    BufferedInputStream m_bufIstrm = null;
    BufferedOutputStream m_bufOstrm = null;

    /**
     * Number of bytes to receive TODO.
     */
    public int m_iTestRxCount;

    /**
     * Number of messages to transmit TODO.
     */
    public int m_iTestTxCount;

    /**
     * Used to record the time a test started. Contains the value returned by System.currentTimeMillis().
     */
    public long m_iTestTimeStart;


    /**
     * The TCP socket
     */
    public Socket m_socket = null;


    /**
     * Contains the test mode currently running, or in case of thread is idle, then this field contains TSTMODE_IDLE. 
     */
    public int m_iTestMode;

    /**
     * Contains the MessageListeners for the TcpThroughputTest Thread. If this thread has any message to display to a user, then it will broadcast it
     * to any listener in this list.
     */
    ArrayList m_listMessageListeners = new ArrayList();



    private AppProps appProps = AppProps.getInstance();

    /**
     * Idle, not currently busy doing anything
     */
    public static final int TSTMODE_IDLE = 0;
    /**
     * Receive Test Mode, target sends m_iTestRxCount bytes, all Rx data is discarded.
     */
    public static final int TSTMODE_RX1 = 1;
    /**
     * Loopback Test Mode, PC transmits Rxcount messages to Target and its loopbacks them.  Rx messages are discarded by PC.
     */
    public static final int TSTMODE_LOOPBACK = 2;
    /**
     * 8 receive Test Mode, each Rx message is checked against the expected byte pattern.
     */
    public static final int TSTMODE_RX8 = 10;

    public TcpThroughputTest() {
        m_iTestMode = TSTMODE_IDLE; //Set test mode to idle
    }

    /** Creates the static logger object if needed, and then returns this logger object. */
    protected static Logger getLogger() {
        if (m_logger == null) {
            m_logger = Logger.getLogger(TcpThroughputTest.class);
        }
        return m_logger;
    }


    public void startRx1Test(int iTestRxCount) {
        // The request holds the count in two bytes, so at most 65535 bytes are asked for
        this.m_iTestRxCount = Math.min(iTestRxCount, 0xFFFF);


        getLogger().info("Sending TCP message");

        //Request m_iTestRxCount bytes from target
        try {

            m_iTestMode = TSTMODE_RX1; //Set test mode

            if (m_socket == null) {
                getLogger().error("Error while sending TCP message - m_socket is null!");
                return;
            }



            //Send Request

            fireProgressMessage("Requesting " + m_iTestRxCount + " bytes from target.");

            //Create byte array to establish connection and receive m_iTestRxCount bytes
            byte[] txBuf = { 0x01, (byte) (m_iTestRxCount >> 8), (byte) m_iTestRxCount, 0x4D, 0x58, 0x61, 0x75};

            // Start time for the rate calculation in run().
            this.m_iTestTimeStart = System.currentTimeMillis();

            // The count is sent as two bytes, high byte first. For example, 1000 is sent as 0x03,
            // 0xE8. The timer above starts before this write, so the request's own send time is
            // part of the measured interval.
            m_bufOstrm.write(txBuf);
            m_bufOstrm.flush();

        } catch (Exception ex) {
            getLogger().error("Error while sending TCP message - " + ex.getMessage());
        }
    }

    
    public void startLoopbackTest(int iTestRxCount) {
        this.m_iTestRxCount = iTestRxCount;

        getLogger().info("Requesting Loopback test");

        //Request loopback test from target
        try {

            m_iTestMode = TSTMODE_LOOPBACK; //Set test mode


            //Send Request

            fireProgressMessage("Requesting " + m_iTestRxCount + " Loopback TCP Datagrams (" + (m_iTestRxCount * 250) + " bytes) from target.");

            //Create byte array to tell Target to loopback m_iTestRxCount TCP messages of 250bytes each.
            //(this.m_iTestRxCount >> 8) is Upper 8 bits of message count,  this.m_iTestRxCount is lower 8 bits
            byte[] txBuf = { 0x02, (byte) (this.m_iTestRxCount >> 8), (byte) this.m_iTestRxCount, 0x4D, 0x58, 0x61, 0x75};

            m_bufOstrm.write(txBuf);
            m_bufOstrm.flush();

            // The timer starts after the request is flushed and before the first 250-byte message,
            // so it times only the message traffic.
            this.m_iTestTimeStart = System.currentTimeMillis();

            //Create byte array containing 250 numbers (0..0xf9), 1 TCP message will be sent to Target
            byte[] txBufLb = new byte[250];

            //populate txBufLb with values 0..249
            for (int i = 0; i < 250; i++) {
                txBufLb[i] = (byte)i;
            }




            // Only one 250-byte message is sent here. run() sends each further one after a read,
            // so one message is kept in flight at a time.
            m_bufOstrm.write(txBufLb);
            m_bufOstrm.flush();



          } catch (Exception ex) {
            getLogger().error("Error while sending TCP message - " + ex.getMessage());
        }
    }


    public void startRx8Test() {


        getLogger().info("Sending TCP message");
    }



    public void run() {

        //Stores test messages received via TCP
        byte[] rxBuf = new byte[2048];

        boolean bError = false;
        boolean bStartOfTest = true;


        // Counts down the bytes, reads or messages still expected. It is reset to 0 whenever the
        // mode is idle.
        int rxCount = 1;
        long iBytesRxed;
        int iBytesRead = 0;
        long bytesPerSecond;
        long iTime;


        //Loop Rx trail messages until stopped
        getLogger().info("Started TcpThroughputTest.run()");

        while (!m_bStopTcpRx) {

            m_bRunning = true;

            //Infinite Rx loop
            outer: while (true) {

                //Check if monitoring must be stopped
                if (!m_bRxMonitor || m_bStopTcpRx) {

                    //Stop thread if we terminated
                    if (m_socket != null) {
                        try {
                            if (m_socket != null) m_socket.close();
                            if (m_bufIstrm != null) m_bufIstrm.close();
                            if (m_bufOstrm != null) m_bufOstrm.close();
                        } catch (IOException e) {
                            getLogger().error("Error while closing TCP socket - " + e.getMessage());
                        }

                    }
                    m_bRxMonitoring = false;
                    this.setPriority(NORM_PRIORITY);
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    // Leaves only the inner loop. The outer while then decides whether the thread
                    // ends.
                    break outer;
                } 

                //Check if we still need to create a packet receiver
                if (!m_bRxMonitoring) {
                    try {
                        getLogger().info("Creating TCP Socket");
                        m_socket = new Socket();
                        getLogger().info("Creating InetSocketAddress");
						 
                	   //Address of target at its DstPort
                        InetSocketAddress inetSocket = new InetSocketAddress(
                        		InetAddress.getByAddress(getTargetIpByteArray(appProps.getUdpTermProp().getTargetIpAddress())),
                        		appProps.getUdpTermProp().getDstPort()
                        );
    	                   
                        getLogger().info("Connecting TCP Socket");
                        // Gives up if the connection is not made within 1000 ms. The failure goes
                        // to the catch below.
                        m_socket.connect(inetSocket, 1000);                   
                   
                        getLogger().info("Setting SO timeout for TCP Socket");
                        // Reads wait at most 500 ms, so read() keeps returning and the loop can
                        // recheck m_bRxMonitor and m_bStopTcpRx even when no data arrives.
                        m_socket.setSoTimeout(500);

						getLogger().info("Creating BufferedInputStream for TCP Socket");
						m_bufIstrm = new BufferedInputStream(m_socket.getInputStream());
						m_bufOstrm = new BufferedOutputStream(m_socket.getOutputStream());

                    } catch (Exception ex) {
                        getLogger().error("Error while creating TCP socket - " + ex.getMessage());

                        try {
                            if (m_socket != null) m_socket.close();
                        } catch (IOException e) {
                            getLogger().error("Error while closing TCP socket - " + e.getMessage());
                        }

                        //Stop monitoring, the next pass of the loop cleans up and leaves it
                        m_bRxMonitor = false;

                        continue;
                    }

                    //Indicate that create of socket has been completed successfully, and that we can now
                    //receive messages
                    m_bRxMonitoring = true;

                    fireProgressMessage("Waiting for TCP message on port " + appProps.getUdpTermProp().getSrcPort());
                } //m_bRxMonitoring == false


                //Indicate if we just started a test, or if we are at end of a test
                if (m_iTestMode == TSTMODE_IDLE) {
                    rxCount = 0;
                    bStartOfTest = true;
                }



                //Wait for a new packet
                bError = false;

                // Receive the data.
                try {
                    // This is a stream, not datagrams. One read returns up to 2048 bytes, which
                    // may be part of one target message or several. All counts below are per read
                    // call.
                    iBytesRead = m_bufIstrm.read(rxBuf);

                } catch (Exception e) {
                    bError = true;

                    // Timeouts happen every 500 ms without data and are expected, so they are not
                    // reported.
                    if (!(e instanceof SocketTimeoutException))
                        fireProgressMessage("Socket receive error - " + e.getMessage());
                    
                    //Sleep a while, because we have a socket problem!
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e1) {
                    }

                }

                 //if connection closed from other side, close ours too and connect again on the next pass
                 if (iBytesRead == -1) {
                     try {
                         m_socket.close();
                     } catch (IOException e1) {
                     }
                     m_bRxMonitoring = false;
                     iBytesRead = 0;
 					try {
 						Thread.sleep(100);
 					} catch (InterruptedException e1) {
 					}                	 
                	 bError = true;
                 }

                if (!bError) {

                    getLogger().info("Read " + iBytesRead + " bytes from TCP socket");

                    //If normal test mode
                    if (m_iTestMode == TcpThroughputTest.TSTMODE_RX1) {

                        //Setup test the first time it starts
                        if (bStartOfTest) {
                            bStartOfTest = false;

                            rxCount = m_iTestRxCount;
                        }

                        //Decrement our rx byte counter, and check if we're at the end
                        rxCount -= iBytesRead;

                        //At end of RX count
                        if (rxCount <= 0) {

                            //Transmitting done
                            bStartOfTest = true;
                            m_iTestMode = TcpThroughputTest.TSTMODE_IDLE;

                            //Calc bytes/sec. We received bytesRxed bytes for test
                            iBytesRxed = m_iTestRxCount;

                            //Calc the time between starting transmitting of TCP message, to it's receiving
                            iTime = System.currentTimeMillis() - m_iTestTimeStart;

                            bytesPerSecond = 0;

                            // A 0 ms interval gives a rate of 0 instead of dividing by zero. For
                            // example, 100000 bytes in 250 ms gives 100000*1000/250 = 400000 bytes
                            // per second.
                            if (iTime > 0) {
                                //Calculate bytes per second. Multiply by 1000 first to avoid losing precision
                                bytesPerSecond = (iBytesRxed * 1000) / iTime;
                            }

                            //Indicate that we're done
                            fireProgressMessage("Received " + formatDecimalString(bytesPerSecond) + " bytes per second");
                            fireProgressMessage("Received " + formatDecimalString(bytesPerSecond * 8) + " bits per second");

                        } //if rxCount <= 0


                        //Discard all rx TCP trail messages

                        
                     } //if m_iTestMode == normal


                     //If loopback test mode
                     else if (m_iTestMode == TcpThroughputTest.TSTMODE_LOOPBACK) {


                         //Setup test the first time it starts
                         if (bStartOfTest) {
                             bStartOfTest = false;

                             rxCount = m_iTestRxCount;
                         }

                         
                         //Check that tcp loopback message received correctly

                         if (iBytesRead != 250) {
                    	    // Only a warning. The read still counts as one message below.
                    	    fireProgressMessage("Received packet NOT containing 250 bytes, but " + iBytesRead + " bytes!");
                         }
                         

                     	//Decrement rxCount
                     	rxCount--;
                               

                        //At end of loopback message count
                        if (rxCount <= 0) {

                            //Transmitting done
                            bStartOfTest = true;
                            m_iTestMode = TcpThroughputTest.TSTMODE_IDLE;

                            //Calc bytes transmitted
                            iBytesRxed = m_iTestRxCount * 250;

                            //Calc the time between starting transmitting of TCP message, to it's receiving
                            iTime = System.currentTimeMillis() - m_iTestTimeStart;

                            bytesPerSecond = 0;

                            if (iTime > 0) {
                                //Calculate bytes per second. Multiply by 1000 first to avoid losing precision
                                bytesPerSecond = (iBytesRxed * 1000) / iTime;
                            }

                            //Indicate that we're done
                            fireProgressMessage("Received " + formatDecimalString(bytesPerSecond) + " bytes per second");
                            fireProgressMessage("Received " + formatDecimalString(bytesPerSecond * 8) + " bits per second");

                            //done, wait for next message
                            continue;

                       }

                    	                        
                        //Create byte array containing 250 numbers (0..0xf9), 1 TCP message will be sent to Target
                        byte[] txBufLb = new byte[250];

                        //populate txBufLb with values 0..249
                        for (int i = 0; i < 250; i++) {
                            txBufLb[i] = (byte)i;
                        }


                        //Transmit TCP loopback packet
                        try {
                      	    // Each read that does not end the test sends the next 250-byte message
                      	    // back.
                      	    m_bufOstrm.write(txBufLb);
                            m_bufOstrm.flush();
    					} catch (Exception e) {
                            getLogger().error("Error while sending TCP message - " + e.getMessage());
    					}
                    	
                    	
                        //Discard all rx TCP loopback messages

                        
                     } //if m_iTestMode == loopback




                    //else if rx 8 test
                    else if (m_iTestMode == TcpThroughputTest.TSTMODE_RX8) {

                        //Setup test the first time it starts
                        if (bStartOfTest) {
                            bStartOfTest = false;

                            //Number of datagrams to receive
                            rxCount = 8;

                        }

                        //Check rx TCP trail messages against expected pattern
                        if (rxCount-- > 0) {

                            boolean error = false;
                            for (int offset = 0; offset < iBytesRead; offset++) {
                                // Expects the byte at offset n to equal n mod 256 within each
                                // read, so each read must start at the beginning of the pattern.
                                // Only the first mismatch is logged.
                                if ((rxBuf[offset] & 0xff) != (offset % 256)) {
                                    getLogger().error(
                                            "Byte " + offset
                                            + " Is: " + ((rxBuf[offset] & 0xff))
                                            + ", Should be: " + (offset % 256)
                                    );
                                    error = true;
                                    break;
                                }
                            }

                            if (error) {
                                fireProgressMessage("Error with " + iBytesRead + " message!!!!!!!!!!!!!!");
                            } else {
                                fireProgressMessage("Received " + iBytesRead + " byte message OK!");
                            }


                        } //if rxCount--

                        //At end of RX count
                        if (rxCount == 0) {

                            //Done
                            bStartOfTest = true;
                            m_iTestMode = TcpThroughputTest.TSTMODE_IDLE;
                                
                                
                        } //if rxCount == 0
                    } //if m_iTestMode == rx8




                } //if !bError

            } //inner loop

        } //while !m_bStopTcpRx

        fireProgressMessage("Stopped TCP Thread\n");
        m_bRunning = false;
    } //run


    //Formats a long whose digits are separated by commas, for example 11111111 = "11,111,111"
    private String formatDecimalString(long val) {
        // For example, 1234567 gives iPos 6, 5, 4, ... after each digit. Commas go where iPos is 6
        // and 3, producing "1,234,567".
        String digits = Long.toString(val);

        String result = "";

        int iPos = digits.length();

        for (int i=0; i< digits.length(); i++) {

            result += digits.charAt(i);

            //Check if we need to add a comma
            iPos--;
            if ((iPos % 3 == 0) && (iPos != 0))
                result += ',';
        }

        return(result);
    }

    /* Used to convert String IP address, in format: 10.1.1.1   to byte[] array: 10,1,1,1   */
    private byte[] getTargetIpByteArray(String ip) {

        //Set when the String was converted to a byte array Ok
        boolean bOk = false;

        // The limit of -1 keeps trailing empty parts, so "10.1.1." gives four parts. The empty
        // last part then fails to parse, and null is returned.
        String parts[] = ip.split("[.]", -1);

        int octet0 = 0;
        int octet1 = 0;
        int octet2 = 0;
        int octet3 = 0;

        try {
            if (parts.length == 4) {
                octet0 = Integer.parseInt(parts[0]);
                octet1 = Integer.parseInt(parts[1]);
                octet2 = Integer.parseInt(parts[2]);
                octet3 = Integer.parseInt(parts[3]);

                //Check that all octets in ip address are in range 0..255, and if so then we can convert String to byte array
                if ((octet0 >=0) && (octet0 <= 255) && (octet1 >=0) && (octet1 <= 255) && (octet2 >=0) && (octet2 <= 255) && (octet3 >=0) && (octet3 <= 255)) {
                    bOk = true;
                }
            }
        } catch (NumberFormatException e) {
        }

        // Returns null for a wrong part count, a non-number or an octet outside 0..255. Octets of
        // 128 and above become negative bytes, but the bit pattern is unchanged.
        if (bOk)
            return ( new byte[] {(byte)octet0, (byte)octet1, (byte)octet2, (byte)octet3} );
        else
            return(null);
    }


    /**
     * Add an MessageListener.
     * @param listener The MessageListener to add.
     */
    public void addMessageListener(MessageListener listener) {
        synchronized(m_listMessageListeners) {
            // A listener already in the list is not added twice.
            if ( !m_listMessageListeners.contains(listener) )
                m_listMessageListeners.add(listener);
        }
    }

    /**
     * Remove an MessageListener.
     * @param listener The MessageListener to remove.
     */
    public void removeMessageListener(MessageListener listener) {
        synchronized(m_listMessageListeners) {
            m_listMessageListeners.remove(listener);
        }
    }   

   /**
    * Provides a proxy to fire a message event when objects wish to send text to the user.
    * @param message The message to broadcast.
    */
   protected void fireProgressMessage(String message) {
       // Listeners run on the calling thread while the list lock is held. A listener must not add
       // or remove listeners from inside progressMessage, because the list is being iterated at
       // that moment.
       synchronized(m_listMessageListeners) {            
            //Notify any listeners - should probably call this in the AWT thread?  (if not running in AWT thread)
            for (Iterator iterator = m_listMessageListeners.iterator(); iterator.hasNext();) {
                MessageListener listener = (MessageListener) iterator.next();
                listener.progressMessage(message);
            }
        }
   }

}
