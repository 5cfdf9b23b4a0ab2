package com.prilavo.netix;

import com.prilavo.netix.prop.AppProps;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;



public class UdpThroughputTest extends Thread {

  /**
   * The logger is created on the first call to getLogger().
   */
  private static Logger m_logger = null;

  public boolean    m_bRunning        = false;   //True if the thread is running
  public boolean    m_bStopUdpRx      = false;   //Set to True when this thread must stop
  public boolean    m_bRxMonitoring   = false;   //Set to True when this thread is monitoring UDP port 
  public boolean    m_bRxMonitor      = false;   //Set to True when UDP port must be monitored
  public int        m_iTestRxCount    ;  //Total RX Count's for a Throughput Test
  public int        m_iTestTxCount    ;
  public long       m_iTestTimeStart  ;  //Start time of a Throughput Test  
  public DatagramSocket m_socket      = null;    //Socket used for UDP receiving
  
  public int        m_iTestMode;            //Current test mode, one of the TSTMODE_ constants

  //Listeners that receive progress messages
  ArrayList m_listMessageListeners = new ArrayList();

  private AppProps appProps = AppProps.getInstance();
  
  // Test modes
  public static final int TSTMODE_IDLE      = 0;
  public static final int TSTMODE_RX1       = 1; 
  public static final int TSTMODE_LOOPBACK  = 2; 
  public static final int TSTMODE_RX8       =10; 
  
  
  public UdpThroughputTest() {
    m_iTestMode = TSTMODE_IDLE;  //0=No Test in progress
    
    
  }    

  
  protected static Logger getLogger() {
    if (m_logger==null) {
      m_logger = Logger.getLogger(UdpThroughputTest.class);
    }
    return (m_logger);
  }  

  
  
  
  //--------------------------------------------------------------------------------------
  /**
   * Start the Throughput RX Test.
   * 
   * @param iTestRxCount Number of messages to request, 250 bytes each
   */
  public void startUdpRx1Test(int iTestRxCount) {
    // The request holds the count in two bytes, so at most 65535 datagrams are asked for
    m_iTestRxCount = Math.min(iTestRxCount, 0xFFFF);
    
    
    
    //Send the UDP Message
    getLogger().info ("Sending UDP message");
    
    DatagramSocket socketTx = null;
    try { 
      m_iTestMode = TSTMODE_RX1;
      // For example, 40 datagrams are announced as 10000 bytes.
      fireProgressMessage("Requesting " + m_iTestRxCount + " UDP Datagrams (" + m_iTestRxCount*250 + " bytes) from target.");
      
      byte[] txBuf = new byte[7];
      txBuf[0] = 1; //Cmd Request
      // The count goes out as two bytes, high byte first. For example, 300 is sent as 1 and 44.
      txBuf[1] = (byte)(m_iTestRxCount>>8);  //RX Count Hi byte
      txBuf[2] = (byte)m_iTestRxCount;       //RX Count Lo byte
      txBuf[3] = 77;
      txBuf[4] = 88;
      txBuf[5] = 97;
      txBuf[6] = 117;
      socketTx = new DatagramSocket();
      DatagramPacket packetTx = new DatagramPacket(txBuf, txBuf.length,
        InetAddress.getByAddress(getTargetIpByteArray(appProps.getUdpTermProp().getTargetIpAddress())), appProps.getUdpTermProp().getDstPort()); 
      
      socketTx.send(packetTx);      
      // The start time is taken after the request is sent, so the measured interval includes the
      // target's response time as well as the transfer.
      m_iTestTimeStart = System.currentTimeMillis(); //Start Time of the Test
      socketTx.close();
      
      
    } catch (Exception e1) {
      getLogger().error("Error while sending UDP message - " + e1.getMessage());
      //No test runs without its request
      m_iTestMode = TSTMODE_IDLE;
      fireProgressMessage("Error while sending UDP message - " + e1.getMessage());
    } finally {
      if (socketTx != null) socketTx.close();
    }
    
  }  //--------------------------------------------------------------------------------------

  
  
  //--------------------------------------------------------------------------------------
  /**
   * Start the Throughput Loopback Test.
   * 
   * @param iTestRxCount Number of messages to request, 250 bytes each
   */
  public void startUdpLoopbackTest(int iTestRxCount) {
    m_iTestRxCount = Math.min(iTestRxCount, 0xFFFF);
    
    
    
    //Send the UDP Message
    getLogger().info ("Requesting Loopback test");
    
    DatagramSocket socketTx = null;
    try { 
      m_iTestMode = TSTMODE_LOOPBACK;
      fireProgressMessage("Requesting " + m_iTestRxCount + " Loopback UDP Datagrams (" + m_iTestRxCount*250 + " bytes) from target.");
      
      byte[] txBuf = new byte[7];
      // The command byte equals the mode constant set just above, as it does in the other two
      // start methods.
      txBuf[0] = 2; //Cmd Request
      txBuf[1] = (byte)(m_iTestRxCount>>8);  //RX Count Hi byte
      txBuf[2] = (byte)m_iTestRxCount;       //RX Count Lo byte
      txBuf[3] = 77;
      txBuf[4] = 88;
      txBuf[5] = 97;
      txBuf[6] = 117;
      socketTx = new DatagramSocket();
      DatagramPacket packetTx = new DatagramPacket(txBuf, txBuf.length,
        InetAddress.getByAddress(getTargetIpByteArray(appProps.getUdpTermProp().getTargetIpAddress())), appProps.getUdpTermProp().getDstPort()); 
      
      socketTx.send(packetTx);      
      
      m_iTestTimeStart = System.currentTimeMillis(); //record start time of the Test      
      
      //Send one message starts the loopback, the received messages are looped back by this app
      byte[] txBufLb = new byte[250];
      for (int i = 0; i < 250; i++)
        txBufLb[i]=(byte)i;
      
      DatagramPacket packetTxLb = new DatagramPacket(txBufLb, txBufLb.length,
        InetAddress.getByAddress(getTargetIpByteArray(appProps.getUdpTermProp().getTargetIpAddress())), appProps.getUdpTermProp().getDstPort()); 
      
      socketTx.send(packetTxLb);      

      socketTx.close();
          
    } catch (Exception e1) {
      getLogger().error("Error while sending UDP message - " + e1.getMessage());
      //No test runs without its request
      m_iTestMode = TSTMODE_IDLE;
      fireProgressMessage("Error while sending UDP message - " + e1.getMessage());
    } finally {
      if (socketTx != null) socketTx.close();
    }
    
  }  //--------------------------------------------------------------------------------------
  
  
  
  
  
  
  //--------------------------------------------------------------------------------------
  /**
   * Start the Throughput RX8 Test.
   */
  public void startUdpRx8Test() {  

    //Send the UDP Message
    getLogger().info ("Sending UDP message");
    
    DatagramSocket socketTx = null;
    try { 
      m_iTestMode = TSTMODE_RX8;
      // The count bytes are zero here because run() always checks exactly 8 datagrams in this
      // mode.
      byte[] txBuf = {10,0,0,77,88,97,117}; //Cmd Request
      
      socketTx = new DatagramSocket();
      DatagramPacket packetTx = new DatagramPacket(txBuf, txBuf.length,
        InetAddress.getByAddress(getTargetIpByteArray(appProps.getUdpTermProp().getTargetIpAddress())), appProps.getUdpTermProp().getDstPort()); 
      
      socketTx.send(packetTx);      
      m_iTestTimeStart = System.currentTimeMillis(); //Start Time of the Test
      socketTx.close();
      
    } catch (Exception e1) {
      getLogger().error("Error while sending UDP message - " + e1.getMessage());
      //No test runs without its request
      m_iTestMode = TSTMODE_IDLE;
      fireProgressMessage("Error while sending UDP message - " + e1.getMessage());
    } finally {
      if (socketTx != null) socketTx.close();
    }
    
  }  //--------------------------------------------------------------------------------------

  
  
    
  
  
  
  /**
   * Open a datagram socket on the configured source port, and listen for messages 
   */
  public void run() 
  {
    byte[] rxBuf = new byte[2048];
    DatagramPacket packet = null;
    boolean bError = false;
    boolean bStartOfTest = true;
    int rxCount = 1;

    getLogger().info("Started UdpThroughputTest.run()");
    
    // Stopping the thread requires m_bStopUdpRx. Clearing m_bRxMonitor alone only closes the
    // socket, and the loop keeps polling every 10 ms.
    while (m_bStopUdpRx == false) {
      
      m_bRunning = true;
      
      // The socket stays open across passes of this loop. It is only reopened after monitoring
      // stops and is requested again.
      while (m_bRxMonitor && !m_bStopUdpRx) {
        if (m_bRxMonitoring == false) {
          try {          
            // The 500 ms timeout stops receive() from blocking forever, so the stop and monitor
            // flags are re-checked at least that often.
            m_socket = new DatagramSocket(appProps.getUdpTermProp().getSrcPort());
            m_socket.setSoTimeout(500);
          } catch (Exception e1) {
            getLogger().error("Error while setting receive timeout - " + e1.getMessage());
            if (m_socket != null)
              m_socket.close();
            // Clearing the request after a failed open keeps the loop from retrying the bind on
            // every pass.
            m_bRxMonitor = false;
            break;
          }
          
          //Packet used to receive messages
          packet = new DatagramPacket(rxBuf, rxBuf.length);      
          
          m_bRxMonitoring = true;
          fireProgressMessage("Waiting for message on port " + appProps.getUdpTermProp().getSrcPort());
        }
        
        bError = false;
        // While idle, the next datagram that arrives after a test starts loads the test's count.
        if (m_iTestMode==TSTMODE_IDLE) {
          rxCount = 0; //TSTMODE_IDLE = 0, No Test in progress
          bStartOfTest = true;
        }
        
        try {
          m_socket.receive(packet);
        } catch (Exception e) {
          bError = true;
          // Timeouts are expected while waiting and are not reported. Any failed receive sleeps
          // 100 ms before the flags are checked again.
          if (!(e instanceof SocketTimeoutException))
            fireProgressMessage("Socket receive error - " + e.getMessage());
          try {
            Thread.sleep(100);
          } catch (InterruptedException e1) {    //Do nothing
          }
        }
        
        
        if (!bError) {
          if (m_iTestMode==TSTMODE_RX1) {   //TSTMODE_RX1
            if (bStartOfTest) {
              bStartOfTest = false;
              rxCount = m_iTestRxCount;
            }
  
            //Check if received correct message
            if (packet.getLength()!=250) {
              fireProgressMessage("Received packet NOT containing 250 bytes, but " + packet.getLength() + " bytes!");
            }
            
            //Check if we are done receiving all requested messages
            rxCount--;
            if (rxCount<=0) {
              //Done receiving all requested messages
              bStartOfTest = true;
              m_iTestMode = TSTMODE_IDLE;
  
              // The byte total assumes every datagram carried 250 bytes, even when a shorter one
              // was reported above. For example, 1000 datagrams over 2000 ms gives 250,000 bytes
              // and 125,000 bytes per second.
              long iBytesRxed = m_iTestRxCount * 250;
              long iTime = System.currentTimeMillis() - m_iTestTimeStart;
              
              long bytesPerSecond = 0;
              // An interval of zero ms leaves the rate at 0 rather than dividing by zero.
              if (iTime>0) {
                bytesPerSecond = (iBytesRxed * 1000)  / iTime;
              }
              fireProgressMessage("Received " + formatDecimalString(bytesPerSecond) + " bytes per second");
              fireProgressMessage("Received " + formatDecimalString(bytesPerSecond*8) + " bits per second");
            }
          }
            
            
          if (m_iTestMode==TSTMODE_LOOPBACK) {   //TSTMODE_LOOPBACK
            if (bStartOfTest) {
              bStartOfTest = false;
              rxCount = m_iTestRxCount;
            }
  
            //Check if received correct message
            if (packet.getLength()!=250) {
              fireProgressMessage("Received packet NOT containing 250 bytes, but " + packet.getLength() + " bytes!");
            }
            
            //Check if we are done receiving all requested messages
            rxCount--;
            // The last datagram of the test is not echoed. For example, with a count of 3, the
            // first and second datagrams are echoed and the third ends the test.
            if (rxCount>0) {
              //Send the UDP Message back
              byte[] txBuf = new byte[250];
              for (int i = 0; i < 250; i++)
                txBuf[i]=(byte)i;
              
              DatagramSocket socketTx = null;
              try {
                socketTx = new DatagramSocket();
                DatagramPacket packetTx = new DatagramPacket(txBuf, txBuf.length,
                  InetAddress.getByAddress(getTargetIpByteArray(appProps.getUdpTermProp().getTargetIpAddress())), appProps.getUdpTermProp().getDstPort()); 
                socketTx.send(packetTx);      
                socketTx.close();
              } catch (Exception e) {
                getLogger().error("Error while sending UDP message - " + e.getMessage());
              } finally {
                if (socketTx != null) socketTx.close();
              }
              
            } else {
              //Done receiving all requested messages
              bStartOfTest = true;
              m_iTestMode = TSTMODE_IDLE;
  
              long iBytesRxed = m_iTestRxCount * 250;
              long iTime = System.currentTimeMillis() - m_iTestTimeStart;
              long bytesPerSecond = 0;
              if (iTime>0)
                bytesPerSecond = (iBytesRxed * 1000)  / iTime;
              fireProgressMessage("Received " + formatDecimalString(bytesPerSecond) + " bytes per second");
              fireProgressMessage("Received " + formatDecimalString(bytesPerSecond*8) + " bits per second");
            }
          }
          
          
          
          if (m_iTestMode==TSTMODE_RX8) {  //TSTMODE_RX8
            //Start of test, expect 8 messages
            if (bStartOfTest) {
              bStartOfTest = false;
              rxCount = 8; //Check 8 messages
            }
            
            //Check the contents while there are still messages remaining
            if (rxCount-- > 0) {
              int offset = 0;
              boolean error = false;
              while (offset<packet.getLength()) {
                int byteData = rxBuf[offset]&0xFF;
                // Each byte must equal its offset modulo 256, so byte 300 must hold 44.
                if (byteData != offset%256){
                  getLogger().error("Byte " + offset + " Is: " + byteData + ", Should be: " + offset%256);
                  error = true;
                  break;
                }
                offset++;
              }
              if (error)
                fireProgressMessage("Error with " + packet.getLength() + " message!!!!!!!!!!!!!!");
              else
                fireProgressMessage("Received " + packet.getLength() + " byte message OK!");
            }
            
            if (rxCount==0) {
              bStartOfTest = true;
              m_iTestMode = TSTMODE_IDLE;
            }
          }     //if m_iTestMode==TSTMODE_RX8
          
        } //if !bError
        
      } //while (m_bRxMonitor) 
      
      // The socket is closed whenever monitoring ends, whether the request was cleared or the open
      // failed.
      if (m_socket!=null)
        m_socket.close();  //Close Port
      m_bRxMonitoring = false;
      setPriority(Thread.NORM_PRIORITY);
      
      //Short pause before checking again
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        //Do nothing
      }

    } //while
    
    fireProgressMessage("Stopped UDP Thread\n");
    m_bRunning = false;
    
  }
  
  
  
  
  
  //--------------------------------------------------------------------------------------
  private String formatDecimalString(long val) {
    String str = Long.toString(val);
    String strRet = "";
    
    int iPos = str.length();
    // iPos counts the digits still to come, and a comma follows whenever a multiple of three
    // remain. For example, 1234567 becomes 1,234,567.
    for (int i = 0; i < str.length(); i++) {
      strRet += str.charAt(i);
      iPos--;
      if ((iPos % 3)==0 && (iPos != 0)) {
        strRet += ',';
      }
    }
    return strRet;
  }
  
  
  
  //--------------------------------------------------------------------------------------
  private byte[] getTargetIpByteArray(String strIp) {
  
    boolean valid;
    byte[] bRet = null;
    // The limit of -1 keeps trailing empty parts, so "10.0.0." yields four parts and fails to
    // parse instead of passing as three.
    String[] parts = strIp.split("[.]",-1);
    valid = false;
    int octet0=0;
    int octet1=0;
    int octet2=0;
    int octet3=0;
    try{
      if (parts.length==4) {
         octet0 = Integer.parseInt(parts[0]);
         octet1 = Integer.parseInt(parts[1]);
         octet2 = Integer.parseInt(parts[2]);
         octet3 = Integer.parseInt(parts[3]);
         // verify every number is between 0 and 255
         if (octet0>=0 && octet0<=255
             && octet1>=0 && octet1<=255
             && octet2>=0 && octet2<=255
             && octet3>=0 && octet3<=255){
           valid = true;
         }
      }
    } catch (NumberFormatException e) {
      /* not valid*/
    }
    if (valid) {
      bRet = new byte[4];
      bRet[0] = (byte)octet0;
      bRet[1] = (byte)octet1;
      bRet[2] = (byte)octet2;
      bRet[3] = (byte)octet3;
                    
    }  
    // The result is null unless the text is exactly four dotted decimals from 0 to 255. The
    // callers' catch blocks then log the failed send.
    return bRet;
  } //--------------------------------------------------------------------------------------
  
  
  
  //--------------------------------------------------------------------------------------
  public void addMessageListener(MessageListener l) {
    synchronized(m_listMessageListeners) {
      // Adding the same listener twice has no effect.
      if (!m_listMessageListeners.contains(l)) {
        m_listMessageListeners.add(l);
      }
    }
  } //--------------------------------------------------------------------------------------
  
  
  //--------------------------------------------------------------------------------------
  public void removeMessageListener(MessageListener l) {
    synchronized(m_listMessageListeners) {
      m_listMessageListeners.remove(l);
    }
  } //--------------------------------------------------------------------------------------
  
  
  
  //--------------------------------------------------------------------------------------
  protected void fireProgressMessage(String strMsg) {
    // Listeners are called while the list is locked. A listener that adds or removes listeners
    // from inside progressMessage would break the iteration.
    synchronized(m_listMessageListeners) {
      Iterator it = m_listMessageListeners.iterator();
      while (it.hasNext()) {
        MessageListener listener = (MessageListener)it.next(); 
        listener.progressMessage(strMsg);
      }
    }
  } //--------------------------------------------------------------------------------------
  
}
