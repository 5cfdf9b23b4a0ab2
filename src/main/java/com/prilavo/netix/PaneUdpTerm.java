package com.prilavo.netix;

import com.prilavo.netix.prop.AppProps;
import com.prilavo.netix.prop.UdpTermProp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * Allows user to send UDP messages to a target IP address and port, and shows the UDP messages
 * received on the local port.
 * <p>
 * Received messages are handled by a separate thread, this way the GUI is not frozen while
 * waiting for data.
 **/
public class PaneUdpTerm extends JPanel implements NetixTab {


  /** Class used for logging **/
  private static Logger m_logger = null; 

  private AppProps appProps = AppProps.getInstance();

  private volatile boolean m_bStopUdpRx = false;
  private volatile boolean m_bUdpRxRunning = false;

  //Used for receiving data
  DatagramSocket socketRx = null;

  private JPanel paneTop = null;

  private JScrollPane scrollpaneRx = null;

  private JPanel paneNetConf = null;
  private JLabel jLabel = null;
  JTextField txtfldTargetIp = null;
  private JLabel jLabel1 = null;
  private JTextField txtfldDstPort = null;
  private JLabel jLabel2 = null;
  private JTextField txtfldSrcPort = null;
  private JTextArea txtareaMain = null;
  private JSplitPane splitPaneTxRx = null;
  private JPanel paneTx = null;
  private JTextField txtfldTxData = null;
  private JButton btnTx = null;
  private JPanel jPanel = null;
  private JPanel jPanel1 = null;

  /**
   * This is the default constructor
   */
  public PaneUdpTerm() {
    super();
    initialize();
    
    // Source port and target IP changes restart the receive thread, whether they come from these
    // fields or from elsewhere.
    appProps.getUdpTermProp().addPropertyChangeListener(UdpTermProp.PROP_SRCPORT, new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        startRxThread();
      }
    });
    appProps.getUdpTermProp().addPropertyChangeListener(UdpTermProp.PROP_DSTPORT, new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        //Destination port is only used when sending, nothing to restart
      }
    });
    
    appProps.getUdpTermProp().addPropertyChangeListener(UdpTermProp.PROP_TARGET_IP, new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        startRxThread();
      }
    });

    
    
    
  }
    

  /**
   * This method initializes this
   * 
   */
  private void initialize() {
    this.setLayout(new BorderLayout());
    this.setSize(new Dimension(483, 300));
    
    this.add(getPaneTop(), BorderLayout.NORTH);
    this.add(getSplitPaneTxRx(), BorderLayout.CENTER);
    
    // Fills the fields from saved properties once they exist. setText fires no action or focus
    // event, so this restarts nothing; the receiver runs only after startRxThread is called.
    initSavedValue();
    
  }

  /**
   * Creates and starts a new UDP Receive Thread.
   * <p>
   * Any running receive thread is stopped first. The socket is given a receive timeout, so the
   * thread regularly checks if it is time to exit.
   */
  public void startRxThread() {
    //Inform user that receive thread starting
    appendMsg("Starting Receive Thread for UDP monitor");

    //Stop exisiting thread, if needed
    while (m_bUdpRxRunning == true) {
      // Waits for the old thread to clear m_bUdpRxRunning before binding again. The old thread
      // checks the stop flag only after each 500 ms receive timeout, then pauses 20 ms after
      // closing its socket, so this loop can block the caller for about half a second.
      m_bStopUdpRx = true;
      try {Thread.sleep(10);} catch (InterruptedException ex) {}
    }

    //Create the receive socket bound to the source port
    try {
      // Must follow the wait above: the previous thread owns a socket bound to the same port, and
      // binding while that one is still open fails. On failure the method returns without starting
      // a thread, so nothing receives until the port or target IP is changed again.
      socketRx = new DatagramSocket(appProps.getUdpTermProp().getSrcPort());
    } catch (SocketException | IllegalArgumentException ex) {
      getLogger().error(new StringBuffer("Error creating socket for receiving data - ").append(ex.getMessage()).toString());
      return;
    }

    //Start a receive thread for this source port.
    m_bStopUdpRx = false;
    // The stop flag was cleared just before this; otherwise the new thread's loop would exit at
    // once on the stop request left over from the wait above.
    UdpRxThread rx = new UdpRxThread(this);
    // Set before the start too, so that a second call at once waits for this thread
    m_bUdpRxRunning = true;
    rx.start();
  }


  /** Stop the thread monitoring a specific source port. */
  public void closeAllSockets() {
    // Only stops the receive thread; the thread itself closes the receive socket before clearing
    // its running flag. Blocks the caller for up to about half a second.
    appendMsg("Stopping Receive Thread");
    getLogger().info("Closing all sockets owned by UDP Terminal");

    //Wait for thread to stop
    while (m_bUdpRxRunning == true) {
      m_bStopUdpRx = true;
      try {Thread.sleep(10);} catch (InterruptedException e) {}
    }

  }

  /**
   * Thread which receives UDP messages on the source port.
   * <p> 
   * A new thread is created every time the source port or target IP address is changed by the user.
   * Each thread exits when told to stop, and closes the receive socket.
   **/
  private static class UdpRxThread extends Thread {

    /**
     * Static nested class; all state is reached through this pane, including socketRx and the two
     * flags.
     */
    final PaneUdpTerm pane;

    private UdpRxThread(PaneUdpTerm p) {
      pane = p;
    }

    /**
     * Receives messages and shows them on screen until told to stop.
     */
    public void run() {
      // The running flag, set by startRxThread too, is cleared only as the very last step of
      // run.
      pane.m_bUdpRxRunning = true;
      // Datagrams longer than 256 bytes are cut to their first 256 bytes; the rest is discarded.
      byte[] rxBuf = new byte[256];
      
      DatagramPacket packet = null;
      // The 500 ms timeout set below bounds how long a stop request waits.
      boolean bError = false;
      
      //Set receive timeout on socket
      try {pane.socketRx.setSoTimeout(500);} 
      catch (SocketException e1) {
        // If the timeout cannot be set, receive blocks without limit and the stop flag is seen
        // only after the next datagram or socket error.
        getLogger().error(new StringBuffer("Error while setting receive timeout - ").append(e1.getMessage()).toString());
      }
      
      packet = new DatagramPacket(rxBuf, rxBuf.length);
      pane.appendMsg(new StringBuffer("Waiting for message on port ").append(pane.appProps.getUdpTermProp().getSrcPort()).toString());
      
      while (pane.m_bStopUdpRx == false) {
        bError = false;
        try {
          //Reset length, a previous receive shrinks it to the size of the last message
          packet.setLength(rxBuf.length);
          pane.socketRx.receive(packet);
        } catch (Exception ex) {
          // Every exception, timeouts included, skips the display below; only non-timeout errors
          // are shown, and the loop keeps running after them.
          bError = true;
          if (ex instanceof SocketTimeoutException) {
            //Do nothing, it timed out because no data recieved. This is not an error.
          } else
            pane.appendMsg(new StringBuffer("Socket receive error - ").append(ex.getMessage()).toString());
        } 
        if (bError==false) {
          //Print received data to screen
          String str = new String(rxBuf, 0, packet.getLength());
          pane.appendMsg(str);
        }
      }

      if (pane.socketRx!=null) {
        //Give the socket time to close completely before a new one is opened
        pane.socketRx.close();
        try {Thread.sleep(20);} catch (InterruptedException e) {}
      }
      pane.appendMsg("Stopped UDP Receive Thread\n");
      // Cleared last, so a waiting startRxThread binds its new socket only after this socket is
      // closed and the pause has passed.
      pane.m_bUdpRxRunning = false;
    }    
  }

  /** Clears all messages in RX text area. */
  public void clearAllMessages() {
    txtareaMain.setText("");
  }

  public void appendMsg(final String str) {
    // The receive thread calls this too, and the text area is only changed on the event thread
    if (!SwingUtilities.isEventDispatchThread()) {
      SwingUtilities.invokeLater(new Runnable() { public void run() { appendMsg(str); } });
      return;
    }
    // Builds one line per message: CRLF, then HH:MM:SS.mmm, then " - " and the text. At
    // 9:05:07.042 the prefix is "09:05:07.042 - "; a millisecond value of 7 is padded to "007", 42
    // to "042".
    Calendar cal = Calendar.getInstance();
    StringBuffer strbuf = new StringBuffer(200);
    strbuf.append("\r\n");
    if (cal.get(Calendar.HOUR_OF_DAY) < 10)  strbuf.append('0');
    strbuf.append(cal.get(Calendar.HOUR_OF_DAY)).append(':');
    if (cal.get(Calendar.MINUTE) < 10)  strbuf.append('0');
    strbuf.append(cal.get(Calendar.MINUTE)).append(':');
    if (cal.get(Calendar.SECOND) < 10)  strbuf.append('0');
    strbuf.append(cal.get(Calendar.SECOND)).append('.');
    if (cal.get(Calendar.MILLISECOND) < 100) {
      if (cal.get(Calendar.MILLISECOND) < 10)  strbuf.append("00");
      else strbuf.append('0');
    }
    strbuf.append(cal.get(Calendar.MILLISECOND)).append(" - ");
    strbuf.append(str);
    txtareaMain.append(strbuf.toString());
    // Moving the caret to the end makes the text area scroll to the newest message.
    txtareaMain.setCaretPosition(txtareaMain.getDocument().getLength());
  }

  private void initSavedValue() {
    txtfldTargetIp.setText( appProps.getUdpTermProp().getTargetIpAddress() );
    txtfldSrcPort.setText(new StringBuffer().append(appProps.getUdpTermProp().getSrcPort()).toString() );
    txtfldDstPort.setText(new StringBuffer().append(appProps.getUdpTermProp().getDstPort()).toString() );
  }

  /** 
   * Returns the IP (1 byte per element) in an array. If String Ip is "192.168.2.6" then 
   * array [192, 168, 2, 6] is returned.
   * <p>
   * NOTE: If the String Ip was not formatted correctly, null is returned.
   **/  
  private byte[] getTargetIpByteArray() {
    // The -1 limit keeps trailing empty parts, so "1.2.3.4." splits into five parts and is
    // rejected instead of being read as 1.2.3.4.
    String astr[] = appProps.getUdpTermProp().getTargetIpAddress().split("[.]", -1);
    boolean bOk = false;

    int i0 = 0, i1 = 0, i2 = 0, i3 = 0;
    try {
      //Test if IP address string is correct format of i.i.i.i, where i must be integer inside range 0-255
      if (astr.length == 4) {
        i0 = Integer.parseInt(astr[0]);
        i1 = Integer.parseInt(astr[1]);
        i2 = Integer.parseInt(astr[2]);
        i3 = Integer.parseInt(astr[3]);
        if ( (i0 < 0 || i0 > 255) || 
             (i1 < 0 || i1 > 255) ||
             (i2 < 0 || i2 > 255) ||
             (i3 < 0 || i3 > 255) )
          bOk = false;
        else 
          bOk = true;
      }
    } catch (NumberFormatException ex) {
      bOk = false;
    }
    if (bOk) {
      // Octets above 127 become negative bytes, e.g. 192 is stored as -64;
      // InetAddress.getByAddress reads them back as unsigned.
      return new byte[]{(byte)i0,(byte)i1,(byte)i2,(byte)i3};
    }
    else return null;
  }
  
  /** Called by the IP address JTextField's listeners. Updates IP address based of gui. */
  private void targetIpChanged() {
    // Same check as getTargetIpByteArray. A valid address is stored in the properties, and the
    // targetIp listener from the constructor then restarts the receive thread; an invalid one
    // leaves the stored address unchanged.
    String strIpAddressNew = txtfldTargetIp.getText().trim();
    String astr[] = strIpAddressNew.split("[.]", -1);
    boolean bOk = false;
    try {
      //Test if IP address string is correct format of i.i.i.i, where i must be integer inside range 0-255
      if (astr.length == 4) {
        int i0 = Integer.parseInt(astr[0]);
        int i1 = Integer.parseInt(astr[1]);
        int i2 = Integer.parseInt(astr[2]);
        int i3 = Integer.parseInt(astr[3]);
        if ( (i0 < 0 || i0 > 255) || 
             (i1 < 0 || i1 > 255) ||
             (i2 < 0 || i2 > 255) ||
             (i3 < 0 || i3 > 255) )
          bOk = false;
        else 
          bOk = true;
      }
    } catch (NumberFormatException ex) {
      bOk = false;
    }
    if (bOk) {
      appProps.getUdpTermProp().setTargetIpAddress(strIpAddressNew);
    } else {
      JOptionPane.showMessageDialog(null, "The given IP address has a wrong format", "IP Address Format Error", JOptionPane.ERROR_MESSAGE);
      //Return focus to the IP address field after the dialog is gone
      Thread t = new Thread() {
        public void run() {
          super.run();
          try {Thread.sleep(100);} catch (InterruptedException e) {}
          txtfldTargetIp.requestFocus();
        }
      };
      t.start();
    }
  }

  public void prepareToExit() {
  }



  protected static Logger getLogger() {
    // Created on first use and shared by all instances and the receive thread.
    if (m_logger==null) m_logger = Logger.getLogger(PaneUdpTerm.class);
    return m_logger;
  }

  /**
   * This method initializes paneTop	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getPaneTop() {
    if (paneTop == null) {
      paneTop = new JPanel();
      // getPaneTop() returns the panel just assigned; BoxLayout needs the container it lays out.
      paneTop.setLayout(new BoxLayout(getPaneTop(), BoxLayout.X_AXIS));
      paneTop.add(getPaneNetConf(), null);
    }
    return paneTop;
  }

  /**
   * This method initializes scrollpaneRx	
   * 	
   * @return javax.swing.JScrollPane	
   */
  private JScrollPane getScrollpaneRx() {
    if (scrollpaneRx == null) {
      scrollpaneRx = new JScrollPane();
      scrollpaneRx.setBorder(BorderFactory.createTitledBorder(null, "UDP Received Message", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), Color.black));
      scrollpaneRx.setViewportView(getTxtareaMain());
    }
    return scrollpaneRx;
  }

  /**
   * This method initializes paneNetConf	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getPaneNetConf() {
    if (paneNetConf == null) {
      jLabel2 = new JLabel();
      jLabel2.setText("  Local Port ");
      jLabel1 = new JLabel();
      jLabel1.setText("  Destination Port ");
      jLabel1.setToolTipText("The TCP or UDP port address of the target.");
      jLabel = new JLabel();
      jLabel.setText("IP Address (n.n.n.n)");
      paneNetConf = new JPanel();
      paneNetConf.setLayout(new BoxLayout(getPaneNetConf(), BoxLayout.X_AXIS));
      paneNetConf.setBorder(BorderFactory.createTitledBorder(null, "Settings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      paneNetConf.add(jLabel, null);
      paneNetConf.add(getTxtfldIpAddress(), null);
      paneNetConf.add(jLabel1, null);
      paneNetConf.add(getTxtfldTargetPort(), null);
      paneNetConf.add(jLabel2, null);
      paneNetConf.add(getTxtfldSrcPort(), null);
    }
    return paneNetConf;
  }

  /**
   * This method initializes txtfldIpAddress	
   * 	
   * @return javax.swing.JTextField	
   */
  private JTextField getTxtfldIpAddress() {
    if (txtfldTargetIp == null) {
      txtfldTargetIp = new JTextField();
      txtfldTargetIp.setColumns(10);
      txtfldTargetIp.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          targetIpChanged();
        }
      });
      txtfldTargetIp.addFocusListener(new FocusListener() {
          public void focusLost(FocusEvent e) {
            //Not when the error dialog of Enter takes the focus
            if (!e.isTemporary()) targetIpChanged();
          }
          public void focusGained(FocusEvent e) {}
        });
    }
    return txtfldTargetIp;
  }

  /**
   * This method initializes txtfldTargetPort	
   * 	
   * @return javax.swing.JTextField	
   */
  private JTextField getTxtfldTargetPort() {
    if (txtfldDstPort == null) {
      txtfldDstPort = new JTextField();
      txtfldDstPort.setColumns(2);
      txtfldDstPort.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dstPortChanged();
        }
      });
      txtfldDstPort.addFocusListener(new FocusListener() {
        public void focusLost(FocusEvent e) {
          dstPortChanged();
        }
        public void focusGained(FocusEvent e) {}
      });
    }
    return txtfldDstPort;
  }

  private void dstPortChanged() {
    int iDstPort;
    try {
      iDstPort = Integer.parseInt(txtfldDstPort.getText());
    } catch (Exception e) {
      // Used when the text is not an integer; the field still shows the bad text. Any integer that
      // parses is stored as is, without a port range check.
      iDstPort = 54213;
      appendMsg(new StringBuffer("Destination port has wrong format, using default value of ").append(iDstPort).toString());
    }
    appProps.getUdpTermProp().setDstPort(iDstPort);
  }

  /**
   * This method initializes txtfldSrcPort	
   * 	
   * @return javax.swing.JTextField	
   */
  private JTextField getTxtfldSrcPort() {
    if (txtfldSrcPort == null) {
      txtfldSrcPort = new JTextField();
      txtfldSrcPort.setColumns(2);
      txtfldSrcPort.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          srcPortChanged();
        }
      });
      txtfldSrcPort.addFocusListener(new FocusListener() {
        public void focusLost(FocusEvent e) {
          srcPortChanged();
        }
        public void focusGained(FocusEvent e) {}
      });
    }
    return txtfldSrcPort;
  }

  private void srcPortChanged() {
    int iSrcPort;
    try {
      iSrcPort = Integer.parseInt(txtfldSrcPort.getText());
    } catch (Exception e) {
      // Used when the text is not an integer; the field still shows the bad text. Storing srcPort
      // fires the listener from the constructor, which restarts the receive thread on the new
      // port.
      iSrcPort = 54212;
      appendMsg(new StringBuffer("Source port has wrong format, using default value of ").append(iSrcPort).toString());
    }
    appProps.getUdpTermProp().setSrcPort(iSrcPort);
  }

  /**
   * This method initializes txtareaMain	
   * 	
   * @return javax.swing.JTextArea	
   */
  private JTextArea getTxtareaMain() {
    if (txtareaMain == null) {
      txtareaMain = new JTextArea();
    }
    return txtareaMain;
  }

  /**
   * This method initializes jSplitPane	
   * 	
   * @return javax.swing.JSplitPane	
   */
  private JSplitPane getSplitPaneTxRx() {
    if (splitPaneTxRx == null) {
      splitPaneTxRx = new JSplitPane();
      splitPaneTxRx.setOrientation(JSplitPane.VERTICAL_SPLIT);
      splitPaneTxRx.setBottomComponent(getScrollpaneRx());
      splitPaneTxRx.setTopComponent(getPaneTx());
    }
    return splitPaneTxRx;
  }

  /**
   * This method initializes paneTx	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getPaneTx() {
    if (paneTx == null) {
      paneTx = new JPanel();
      paneTx.setLayout(new BoxLayout(getPaneTx(), BoxLayout.Y_AXIS));
      paneTx.setBorder(BorderFactory.createTitledBorder(null, "Send a UDP Message", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), Color.black));
      paneTx.add(getTxtfldTxData(), null);
      paneTx.add(getJPanel1(), null);
      paneTx.add(getBtnTx(), null);
      paneTx.add(getJPanel(), null);
    }
    return paneTx;
  }

  /**
   * This method initializes txtfldTxData	
   * 	
   * @return javax.swing.JTextField	
   */
  private JTextField getTxtfldTxData() {
    if (txtfldTxData == null) {
      txtfldTxData = new JTextField();
      // The maximum height keeps BoxLayout from stretching the single-line field over the whole
      // pane.
      txtfldTxData.setMaximumSize(new Dimension(1000, 20));
    }
    return txtfldTxData;
  }

  /**
   * This method initializes btnTx	
   * 	
   * @return javax.swing.JButton	
   */
  private JButton getBtnTx() {
    if (btnTx == null) {
      btnTx = new JButton();
      btnTx.setText("Send");
      btnTx.addActionListener(new java.awt.event.ActionListener() { 
        public void actionPerformed(java.awt.event.ActionEvent e) {    
          getLogger().info("Sending UDP message");

          DatagramSocket socket=null;
          try { 
            
            DatagramPacket packetTx;
            char[] cBuf = txtfldTxData.getText().toCharArray();
            byte[] txBuf = new byte[cBuf.length];
            // Each char keeps only its low 8 bits, e.g. 'é' (U+00E9) is sent as 0xE9 and '€'
            // (U+20AC) as 0xAC. An empty field sends a zero-length datagram.
            for (int i=0; i<cBuf.length; i++) txBuf[i] = (byte) cBuf[i];
            
            // Each send uses a fresh socket on a system-chosen local port, not the local receive
            // port, and closes it afterwards.
            if (socket==null) socket = new DatagramSocket();
            
            //setSoTimeout: Enable/disable SO_TIMEOUT with the specified timeout, in milliseconds. 
            socket.setSoTimeout(50);
            
            //Create datagram to send message with. Sets bufer and length of buffer, IP and port of destination
            packetTx = new DatagramPacket( txBuf,  txBuf.length,  InetAddress.getByAddress(getTargetIpByteArray()),  appProps.getUdpTermProp().getDstPort() );
            
            //Send datagram
            socket.send(packetTx); 
            
            //Close socket now that datagram was sent.
            socket.close();
          }
          catch (Exception ex) {   
            // Also catches the failure when getTargetIpByteArray returns null for a malformed
            // stored address, so nothing is sent and the error is only logged.
            getLogger().error(new StringBuffer("Error while sending UDP message - ").append(ex.getMessage()).toString());
          }   
          finally {
            if (socket != null) socket.close();
          }
        } 
      });
    }
    return btnTx;
  }

  /**
   * This method initializes jPanel	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      jPanel = new JPanel();
      jPanel.setLayout(new GridBagLayout());
    }
    return jPanel;
  }

  /**
   * This method initializes jPanel1	
   * 	
   * @return javax.swing.JPanel	
   */
  private JPanel getJPanel1() {
    if (jPanel1 == null) {
      jPanel1 = new JPanel();
      jPanel1.setLayout(new GridBagLayout());
      // Small fixed-size spacer between the data field and the Send button.
      jPanel1.setMaximumSize(new Dimension(5, 5));
    }
    return jPanel1;
  }

}
