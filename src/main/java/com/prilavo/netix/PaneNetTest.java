package com.prilavo.netix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

/**
 * Settings panel plus a background thread that listens for UDP datagrams, printing a dot on each
 * pass and the size of each datagram received.
 */
public class PaneNetTest extends JPanel {

   private JPanel jPanel = null;
   private JPanel jPanel1 = null;
   private JButton btnStartTest = null;
   private JButton btnStopTest = null;
   private JPanel jPanel2 = null;
   private JPanel jPanelTtl = null;
   private JPanel jPanel5 = null;
   private JLabel jLabel = null;
   private JTextField txtfldIpAdr = null;
   private JPanel jPanelDestPort = null;
   private JPanel jPanel9 = null;
   private JPanel jPanelDlyRqst2Resp = null;
   private JLabel jLabel2 = null;
   private JTextField txtfldSrcPort = null;
   private JLabel lblDestPort = null;
   private JLabel jLabel5 = null;
   private JTextField txtfldDlyReq2Resp = null;
   private JTextField txtfldDestPort = null;
   private JTextArea txtareaOutput = null;
   private JScrollPane jScrollPane = null;
   
   //Variables used by the test thread
   int m_iErrorCount = 0;
   /**
    * These counters are set back to zero by stopTest.
    */
   int m_iBytesSent = 0;
   int m_iBytesReceived = 0;
   volatile boolean m_bStopTest = false;
   volatile boolean m_bTestRunning = false;
   
   private JPanel jPanelDlyResp2Resp = null;
   private JLabel lblDlyResp2Resp = null;
   private JTextField txtfldDlyResp2Resp = null;

   public PaneNetTest() {
      super();
      initialize();
   }

   /**
    * This method initializes this
    * 
    */
   private void initialize() {

      this.setLayout(new BorderLayout());
      this.setSize(611, 383);
      this.add(getJPanel(), BorderLayout.SOUTH);
      this.add(getJPanel1(), BorderLayout.CENTER);
      
      //Set all initial settings
      setInitialValues();
      
   }

   /**
    * This method must be called before exiting, to allow this Pane some last operations,
    * like for example stop timer threads.
    */
   public void prepareToExit(){
      //Force test Thread to stop
      m_bStopTest = true;
      //Now wait until the test thread has finished
      while(m_bTestRunning){
         // Polls every 50 ms and blocks the caller until the thread has left its loop; it returns
         // at once if no test was started.
         try{
            Thread.sleep(50);
         }
         catch (Exception e){
            
         }
      }
      
   }
   
   /**
    * Sets the default values of all settings in this pane.
    */
   private void setInitialValues(){
      
   // Defaults shown when the panel opens; the user can edit them before starting a test.
   txtfldDestPort.setText("99");
   txtfldSrcPort.setText("99");
   txtfldIpAdr.setText("192.168.1.12");
   txtfldDlyReq2Resp.setText("0");
   txtfldDlyResp2Resp.setText("0");
      
   }
   
   /**
    * Calling this method creates a thread, and starts a test
    */
   private void startTest(){
      // A running test is left alone, and one that Reset is stopping is waited for first.
      if (m_bTestRunning && !m_bStopTest) return;
      prepareToExit();
      // The flag is cleared first, or a thread started after a Reset would leave its loop at once.
      m_bStopTest = false;
      m_bTestRunning = true;
      TestThread tt = new TestThread(this);
      tt.start();
   }

   /**
    * Inner class to implement a test thread
    */
   private static class TestThread extends Thread {
      final private PaneNetTest pane;
      
      private TestThread(PaneNetTest test){
         pane = test;
      }
      
      public void run(){
         // Set before any other work so that prepareToExit waits for this thread until the flag is
         // cleared at the end of run.
         pane.m_bTestRunning = true;
         int iSrcPort = 99;
         try{
            iSrcPort = Integer.parseInt(pane.txtfldSrcPort.getText().trim());
         }
         catch (Exception e){
            pane.txtareaOutput.append("Source port has wrong format, using 99!\n");
         }
         DatagramPacket packet = null;
         // Datagrams longer than 256 bytes are cut to 256 on receive, so the printed size is never
         // above 256.
         byte[] rxBuf = new byte[256];
         DatagramSocket socket = null;
         boolean bError = false;
         
         
         pane.txtareaOutput.append("Waiting for command from Winval\n");
         //Parse the delay settings
         int iDlyRqstResp = 0;
         try{
            // Empty or non-numeric text throws, and the delay keeps its default of 0; negative
            // numbers parse without error.
            iDlyRqstResp = Integer.parseInt(pane.txtfldDlyReq2Resp.getText());
         }
         catch (Exception e){
            pane.txtareaOutput.append("Delay between first request and responce has wrong format!\n");
            pane.txtareaOutput.append("Using default value of 0ms!\n");
         }
         //Parse the delay settings
         int iDlyRespResp = 0;
         try{
            iDlyRespResp = Integer.parseInt(pane.txtfldDlyResp2Resp.getText());
         }
         catch (Exception e){
            pane.txtareaOutput.append("Delay between responces has wrong format!\n");
            pane.txtareaOutput.append("Using default value of 0ms!\n");
         }
         
         //Loop here constantly receiving packets until user stops test
         while (!pane.m_bStopTest){
            bError = false;
            // Both values are cleared each pass so a packet from an earlier pass is never reported
            // again.
            packet = null;
            
            //Print dot on screen every loop
            pane.txtareaOutput.append(".");
            
            //Try to receive a packet
            try {
               // The socket is created on the first pass and kept for later passes; if binding
               // fails, the error is printed and the bind is tried again on the next pass.
               if (socket==null){
                  socket = new DatagramSocket(iSrcPort);
               }
               //Set socket timeout to 50 msec
               socket.setSoTimeout(50);
               
               // A new packet is built on every pass because a receive shrinks the packet's length
               // to that datagram's size, so reusing one packet would cut later datagrams short.
               packet = new DatagramPacket(rxBuf, rxBuf.length);
               socket.receive(packet);
               
            } catch (Exception e) {
               bError = true;
               // A timeout is the normal idle case and is not reported, but it still sets bError
               // so that no "Received" line is printed for that pass.
               if (!(e instanceof SocketTimeoutException))
                  pane.txtareaOutput.append("Socket receive error - " + e.getMessage() + "\n");
            }

            //If no error receiving, this means a packet was received
            if (!bError){
               //We have received packet, so print info
               pane.txtareaOutput.append("Received " + packet.getLength() + " bytes\n");

            }
            
            //Sleep for a while before trying again
            try {
               // Only one datagram is read per pass, so with this sleep a burst is taken in at
               // about one every 50 ms while the rest wait in the socket.
               Thread.sleep(50);
            }
            catch (Exception e){
               
            }
         }
         
         pane.txtareaOutput.append("Stopped Test\n");
         //Free the port for the next test
         if (socket != null) socket.close();
         
         //Set flag to indicate this thread is no longer running
         pane.m_bTestRunning = false;
      }
   }
   
   /**
    * Stop the test thread and clear the output.
    */
   private void stopTest(){
      // The thread only sees this flag at its next loop check, so its "Stopped Test" line lands in
      // the output after the clear below.
      m_bStopTest = true;
      txtareaOutput.append("Reset\n");
      //Reset all counters
      m_iBytesReceived = 0;
      m_iBytesSent = 0;
      m_iErrorCount = 0;
      //Clear text
      txtareaOutput.setText("");
   }

   
   /**
    * This method initializes jPanel	
    * 	
    * @return javax.swing.JPanel	
    */
   private JPanel getJPanel() {
      if (jPanel == null) {
         jPanel = new JPanel();
         jPanel.add(getBtnStartTest(), null);
         jPanel.add(getBtnStopTest(), null);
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
         jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.X_AXIS));
         jPanel1.add(getJPanel2(), null);
      }
      return jPanel1;
   }

   /**
    * This method initializes btnStartTest	
    * 	
    * @return javax.swing.JButton	
    */
   private JButton getBtnStartTest() {
      if (btnStartTest == null) {
         btnStartTest = new JButton();
         btnStartTest.setText("Start Test");
         btnStartTest.setPreferredSize(new Dimension(100, 26));
         btnStartTest.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {    
               startTest();
            }
         });
      }
      return btnStartTest;
   }

   /**
    * This method initializes btnStopTest	
    * 	
    * @return javax.swing.JButton	
    */
   private JButton getBtnStopTest() {
      if (btnStopTest == null) {
         btnStopTest = new JButton();
         btnStopTest.setText("Reset");
         btnStopTest.setPreferredSize(new Dimension(100, 26));
         btnStopTest.addActionListener(new ActionListener() { 
            public void actionPerformed(ActionEvent e) {    
               stopTest();
            }
         });
      }
      return btnStopTest;
   }

   /**
    * This method initializes jPanel2	
    * 	
    * @return javax.swing.JPanel	
    */
   private JPanel getJPanel2() {
      if (jPanel2 == null) {
         jPanel2 = new JPanel();
         jPanel2.setLayout(new BoxLayout(jPanel2, BoxLayout.Y_AXIS));
         jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Settings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
         jPanel2.add(getJPanelTtl(), null);
         jPanel2.add(getJPanel5(), null);
         jPanel2.add(getJPanelDestPort(), null);
         jPanel2.add(getJPanelDlyRqst2Resp(), null);
         jPanel2.add(getJPanelDlyResp2Resp(), null);
         jPanel2.add(getJPanel9(), null);
      }
      return jPanel2;
   }

   /**
    * This method initializes jPanelTtl	
    * 	
    * @return javax.swing.JPanel	
    */
   private JPanel getJPanelTtl() {
      if (jPanelTtl == null) {
         jLabel = new JLabel();
         jPanelTtl = new JPanel();
         jPanelTtl.setLayout(new BorderLayout());
         jLabel.setText("IP Address:  ");
         // The same 170 pixel label width on each short label makes the text fields start at the
         // same position.
         jLabel.setPreferredSize(new Dimension(170, 16));
         jPanelTtl.add(jLabel, BorderLayout.WEST);
         jPanelTtl.add(getTxtfldIpAdr(), BorderLayout.CENTER);
      }
      return jPanelTtl;
   }

   /**
    * This method initializes jPanel5	
    * 	
    * @return javax.swing.JPanel	
    */
   private JPanel getJPanel5() {
      if (jPanel5 == null) {
         jLabel2 = new JLabel();
         jPanel5 = new JPanel();
         jPanel5.setLayout(new BorderLayout());
         jLabel2.setText("Source Port:");
         jLabel2.setPreferredSize(new Dimension(170, 16));
         jPanel5.add(jLabel2, BorderLayout.WEST);
         jPanel5.add(getTxtfldSrcPort(), BorderLayout.CENTER);
      }
      return jPanel5;
   }

   /**
    * This method initializes txtfldIpAdr	
    * 	
    * @return javax.swing.JTextField	
    */
   private JTextField getTxtfldIpAdr() {
      if (txtfldIpAdr == null) {
         txtfldIpAdr = new JTextField();
      }
      return txtfldIpAdr;
   }

   /**
    * This method initializes jPanelDestPort	
    * 	
    * @return javax.swing.JPanel	
    */
   private JPanel getJPanelDestPort() {
      if (jPanelDestPort == null) {
         lblDestPort = new JLabel();
         jPanelDestPort = new JPanel();
         jPanelDestPort.setLayout(new BorderLayout());
         lblDestPort.setText("Dest. Port:");
         lblDestPort.setPreferredSize(new Dimension(170, 16));
         jPanelDestPort.add(lblDestPort, BorderLayout.WEST);
         jPanelDestPort.add(getTxtfldDestPort(), BorderLayout.CENTER);
      }
      return jPanelDestPort;
   }

   /**
    * This method initializes jPanel9	
    * 	
    * @return javax.swing.JPanel	
    */
   private JPanel getJPanel9() {
      if (jPanel9 == null) {
         jPanel9 = new JPanel();
         jPanel9.setLayout(new BorderLayout());
         // The large preferred height gives the output area most of the column's height, while the
         // settings rows stay one line high.
         jPanel9.setPreferredSize(new Dimension(10, 1000));
         jPanel9.add(getJScrollPane(), BorderLayout.CENTER);
      }
      return jPanel9;
   }

   /**
    * This method initializes jPanelDlyRqst2Resp	
    * 	
    * @return javax.swing.JPanel	
    */
   private JPanel getJPanelDlyRqst2Resp() {
      if (jPanelDlyRqst2Resp == null) {
         jLabel5 = new JLabel();
         jPanelDlyRqst2Resp = new JPanel();
         jPanelDlyRqst2Resp.setLayout(new BorderLayout());
         jLabel5.setText("Dly: Request to First responce (ms):");
         jLabel5.setEnabled(true);
         // The delay labels are wider at 220 pixels to fit their longer text.
         jLabel5.setPreferredSize(new Dimension(220, 16));
         jPanelDlyRqst2Resp.add(jLabel5, BorderLayout.WEST);
         jPanelDlyRqst2Resp.add(getTxtfldDlyReq2Resp(), BorderLayout.CENTER);
      }
      return jPanelDlyRqst2Resp;
   }

   /**
    * This method initializes txtfldSrcPort	
    * 	
    * @return javax.swing.JTextField	
    */
   private JTextField getTxtfldSrcPort() {
      if (txtfldSrcPort == null) {
         txtfldSrcPort = new JTextField();
      }
      return txtfldSrcPort;
   }

   /**
    * This method initializes txtfldDlyReq2Resp	
    * 	
    * @return javax.swing.JTextField	
    */
   private JTextField getTxtfldDlyReq2Resp() {
      if (txtfldDlyReq2Resp == null) {
         txtfldDlyReq2Resp = new JTextField();
         txtfldDlyReq2Resp.setEditable(true);
      }
      return txtfldDlyReq2Resp;
   }

   /**
    * This method initializes txtfldDestPort	
    * 	
    * @return javax.swing.JTextField	
    */
   private JTextField getTxtfldDestPort() {
      if (txtfldDestPort == null) {
         txtfldDestPort = new JTextField();
      }
      return txtfldDestPort;
   }

   /**
    * This method initializes txtareaOutput	
    * 	
    * @return javax.swing.JTextArea	
    */
   private JTextArea getTxtareaOutput() {
      if (txtareaOutput == null) {
         txtareaOutput = new JTextArea();
      }
      return txtareaOutput;
   }

   /**
    * This method initializes jScrollPane	
    * 	
    * @return javax.swing.JScrollPane	
    */
   private JScrollPane getJScrollPane() {
      if (jScrollPane == null) {
         jScrollPane = new JScrollPane();
         jScrollPane.setViewportView(getTxtareaOutput());
      }
      return jScrollPane;
   }

   /**
    * This method initializes jPanelDlyResp2Resp	
    * 	
    * @return javax.swing.JPanel	
    */
   private JPanel getJPanelDlyResp2Resp() {
      if (jPanelDlyResp2Resp == null) {
         lblDlyResp2Resp = new JLabel();
         jPanelDlyResp2Resp = new JPanel();
         jPanelDlyResp2Resp.setLayout(new BorderLayout());
         lblDlyResp2Resp.setText("Dly: Responce to Responce (ms):");
         lblDlyResp2Resp.setPreferredSize(new Dimension(220, 16));
         jPanelDlyResp2Resp.add(lblDlyResp2Resp, BorderLayout.WEST);
         jPanelDlyResp2Resp.add(getTxtfldDlyResp2Resp(), BorderLayout.CENTER);
      }
      return jPanelDlyResp2Resp;
   }

   /**
    * This method initializes txtfldDlyResp2Resp	
    * 	
    * @return javax.swing.JTextField	
    */
   private JTextField getTxtfldDlyResp2Resp() {
      if (txtfldDlyResp2Resp == null) {
         txtfldDlyResp2Resp = new JTextField();
      }
      return txtfldDlyResp2Resp;
   }

   /**
    * Append a time stamped comment/trace message to the txtareaOutput Text Area,
    * and scroll to the end of it.
    *    
    * @param msg   Comment/trace message to be appended.
    */
   private void appendMsg(String msg){
      //Determine current time
      Calendar cal = Calendar.getInstance();
      // Builds "\r\nHH:MM:SS.mmm - msg" with zero padding, for example 9:05:03 and 7 ms gives
      // "09:05:03.007 - msg".
      StringBuffer strbuf = new StringBuffer(200);
      strbuf.append("\r\n");
      if (cal.get(Calendar.HOUR_OF_DAY)<10) strbuf.append('0');
      strbuf.append(cal.get(Calendar.HOUR_OF_DAY)).append(':');
      if (cal.get(Calendar.MINUTE)<10) strbuf.append('0');
      strbuf.append(cal.get(Calendar.MINUTE)).append(':');
      if (cal.get(Calendar.SECOND)<10) strbuf.append('0');
      strbuf.append(cal.get(Calendar.SECOND)).append('.');
      // Milliseconds get two zeros below 10 and one below 100, so 7 becomes "007", 45 becomes
      // "045" and 123 stays "123".
      if (cal.get(Calendar.MILLISECOND)<100){
         if (cal.get(Calendar.MILLISECOND)<10){
            strbuf.append("00");
         }
         else{
            strbuf.append('0');
         }
      }
      strbuf.append(cal.get(Calendar.MILLISECOND)).append(" - ");
      strbuf.append(msg);
      getTxtareaOutput().append(strbuf.toString());
      // Moving the caret to the end of the document scrolls the area so the newest line is shown.
      getTxtareaOutput().setCaretPosition(getTxtareaOutput().getDocument().getLength());
   }
   
   }
