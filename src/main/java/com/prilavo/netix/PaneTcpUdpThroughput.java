/*
 * Builds a Swing panel for running UDP and TCP throughput tests against a target board, and drives
 * two long-lived worker threads through public flags on those threads. The constructor builds the
 * widgets and then starts one UdpThroughputTest and one TcpThroughputTest, each reporting back
 * through progressMessage. Each start button first makes its receiver run by setting that thread's
 * m_bRxMonitor request flag. It then polls the thread's m_bRxMonitoring status flag, and only then
 * asks the thread to run a test. Only one receiver runs at a time. The IP and port fields write
 * straight into the shared AppProps UDP settings.
 */
package com.prilavo.netix;

import com.prilavo.netix.prop.AppProps;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * Panel for running UDP and TCP throughput tests against a target board.
 */
public class PaneTcpUdpThroughput extends JPanel implements MessageListener, NetixTab {

    /**
     * Created on first use by getLogger, so the static field stays null until something logs.
     */
    private static org.apache.log4j.Logger m_logger = null;

    /**
     * Shared application settings; the target IP and both ports are read from and written to its
     * UDP terminal property object.
     */
    private final AppProps appProps = AppProps.getInstance();

    ButtonGroup btngroupTestProtocol = new ButtonGroup();

    /**
     * Worker threads started in the constructor; this panel reads and writes their public flags
     * directly instead of calling methods to start or stop the receivers.
     */
    UdpThroughputTest m_udpThread = null;
    TcpThroughputTest m_tcpThread = null;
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
    private JPanel paneTx = null;
    private JPanel jPanel2 = null;
    private JTabbedPane tabbedpaneTests = null;
    private JPanel tabRxtest = null;
    private JPanel jPanel = null;
    private JLabel jLabel4 = null;
    private JTextField txtfldUdpRxtest = null;
    private JLabel jLabel5 = null;
    private JPanel jPanel1 = null;
    private JButton btnUdpRxTestStart = null;
    private JTextArea jTextArea = null;
    private JPanel jPanel3 = null;
    private JPanel jPanel31 = null;
    private JPanel paneSettingsFirst = null;
    private JPanel tabTxtest = null;
    private JTextArea jTextArea1 = null;
    private JPanel jPanel32 = null;
    private JPanel jPanel4 = null;
    private JLabel jLabel41 = null;
    private JTextField txtfldTst2RxCount = null;
    private JLabel jLabel51 = null;
    private JPanel jPanel311 = null;
    private JButton btnUdpLbTestStart = null;
    private JPanel tabOtherTests = null;
    private JPanel jPanel5 = null;
    private JPanel jPanel6 = null;
    private JButton btnUdpRx8TestStart = null;
    private JTextArea jTextArea2 = null;
    private JPanel jPanel7 = null;
    private JButton btnTcpRxTestStart = null;
    private JTextArea jTextArea3 = null;
    private JLabel jLabel42 = null;
    private JTextField txtfldTcpRxtest = null;
    private JLabel jLabel52 = null;
    private JPanel jPanel8 = null;
    private JPanel jPanel9 = null;

    /**
     * This is the default constructor.
     */
    public PaneTcpUdpThroughput() {
        // Widgets must exist before the workers start, because a worker may call progressMessage
        // at once and appendMsg writes into txtareaMain.
        initialize();

        m_udpThread = new UdpThroughputTest();
        // The listener is registered before start so that no early message from the thread is
        // lost.
        m_udpThread.addMessageListener(this);
        m_udpThread.start();

        m_tcpThread = new TcpThroughputTest();
        m_tcpThread.addMessageListener(this);
        m_tcpThread.start();
    }

    /**
     * This method initializes this panel.
     *
     */
    private void initialize() {
        // Text fields and buttons are created lazily by the getters that getPaneTop and
        // getScrollpaneRx call here.
        this.setLayout(new BorderLayout());
        this.setSize(new java.awt.Dimension(608,365));
        this.add(getPaneTop(), java.awt.BorderLayout.NORTH);
        this.add(getScrollpaneRx(), java.awt.BorderLayout.CENTER);
        // Must run after getPaneTop, which creates the three settings text fields that
        // initSavedValue fills.
        initSavedValue();
    }

    /**
     * Makes the UDP receiver run and blocks the caller until the thread reports it is monitoring,
     * or until about 5 seconds pass. The TCP receiver is stopped first, so the two receivers never
     * run together. m_bRxMonitor is the request this panel sets, and m_bRxMonitoring is the status
     * the worker sets.
     */
    private void startUdpRxThread(){
        //If already monitoring UDP, then simply do nothing
        if (m_udpThread.m_bRxMonitoring)
            return;

        //Make sure we are not listening on TCP
        while(m_tcpThread.m_bRxMonitoring) {
            // The flag is written again on every 10 ms pass until the worker drops
            // m_bRxMonitoring; an interrupted sleep is ignored and the loop simply polls again.
            m_tcpThread.m_bRxMonitor = false;
            //Wait 10mS for thread to terminate
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }

        //Now create the task again
        m_udpThread.m_bRxMonitor = true;
        // A blank line separates each start attempt in the message pane.
        txtareaMain.append("\r\n");
        appendMsg("Trying to create UDP monitoring task");
        long tStart = System.currentTimeMillis();
        // Polls every 10 ms, so a worker that never comes up is given about 500 polls before the
        // 5000 ms limit is reached.
        while (!m_udpThread.m_bRxMonitoring){
            //Give it a 10mS to try create task
            try { Thread.sleep(10); } catch (InterruptedException e) { }
            if ((System.currentTimeMillis()-tStart)>5000) {
                appendMsg("Error! Could not create UDP monitoring task!");
                // Withdraws the request so that the worker does not start monitoring later, after
                // this attempt has been reported as failed.
                m_udpThread.m_bRxMonitor = false;
                break;
            }
        }
        // Checked again because the loop can end either by success or through the timeout break.
        if (m_udpThread.m_bRxMonitoring)
            appendMsg("Successfully created UDP monitoring task!");

    }

    /**
     * Mirror of startUdpRxThread for TCP: it stops the UDP receiver first, then requests a TCP
     * connection and waits up to 5000 ms, polling every 10 ms, for m_bRxMonitoring to become true.
     */
    private void startTcpRxThread() {
        //If already monitoring TCP, then simply do nothing
        if (m_tcpThread.m_bRxMonitoring)
            return;

        //Make sure we are not listening on UDP
        while(m_udpThread.m_bRxMonitoring) {
            m_udpThread.m_bRxMonitor = false;
            //Wait 10mS for thread to terminate
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }

        //Now create the task
        m_tcpThread.m_bRxMonitor = true;
        // A blank line separates each connection attempt in the message pane.
        txtareaMain.append("\r\n");
        appendMsg("Trying to create TCP connection");
        long tStart = System.currentTimeMillis();
        while (!m_tcpThread.m_bRxMonitoring){
            //Give it a 10mS to try create task
            try { Thread.sleep(10); } catch (InterruptedException e) { }
            if ((System.currentTimeMillis()-tStart)>5000) {
                // Clears the request on timeout, so the worker is not left trying to connect after
                // the failure is reported.
                m_tcpThread.m_bRxMonitor = false;
                appendMsg("Error! Could not create TCP connection!");
                break;
            }
        }
        // Re-checked because the loop exits either on success or through the timeout break.
        if (m_tcpThread.m_bRxMonitoring)
            appendMsg("Successfully created TCP connection!");
    }

    /**
     * Stops the UDP receiver and then the TCP receiver. Each one blocks until its worker clears
     * m_bRxMonitoring. The worker threads keep running; only their receive tasks end.
     */
    public void closeAllSockets() {
        getLogger().info("Closing all sockets owned by TCP/UDP Throughput Test");

        while(m_udpThread.m_bRxMonitoring) {
            m_udpThread.m_bRxMonitor = false;
            //Wait 10mS for thread to terminate
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }
        // There is no timeout, so this returns only once the TCP worker reports it is no longer
        // monitoring.
        while(m_tcpThread.m_bRxMonitoring) {
            m_tcpThread.m_bRxMonitor = false;
            try { Thread.sleep(10); } catch (InterruptedException e) { }
        }

    }

    /**
     * MessageListener method, receives progress messages from tasks. 
     * @param strMsg Progress message
     */
    public void progressMessage(String strMsg) {
        // Called on the worker threads, not on the Swing thread; appendMsg hands the text area
        // update to the event thread.
        appendMsg(strMsg);
    }

    /**
     * Button for the UDP receive test; the handler starts the UDP receiver before it reads the
     * requested message count.
     */
    private JButton getBtnUdpRxTestStart() {
        if (btnUdpRxTestStart == null) {
            btnUdpRxTestStart = new JButton();
            btnUdpRxTestStart.setText("Start UDP Test");
            btnUdpRxTestStart.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // Runs before the count is parsed, so the receiver is started even when the
                    // count then proves invalid.
                    startUdpRxThread();
                    int iTestRxCount = 0;
                    try {
                        // Any text that Integer.parseInt rejects, such as an empty field or "12a",
                        // throws NumberFormatException; the catch shows an error dialog and
                        // requests no test.
                        iTestRxCount = Integer.parseInt(txtfldUdpRxtest.getText());
                    }
                    catch (RuntimeException e1) {
                        JOptionPane.showMessageDialog(PaneTcpUdpThroughput.this, "Request has to be an integer value!", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Requested whether or not startUdpRxThread managed to bring up monitoring
                    // within its time limit.
                    m_udpThread.startUdpRx1Test(iTestRxCount);
                }
            });
        }
        return btnUdpRxTestStart;
    }

    /**
     * Only empties the message pane; the worker threads and their flags are left as they are.
     */
    public void clearAllMessages(){
        txtareaMain.setText("");
    }

    /**
     * Prefixes the message with a new line and a zero-padded time of day, then appends it on the
     * Swing event thread, so callers on any thread may use it.
     */
    public void appendMsg(String strMsg) {
        Calendar cal = Calendar.getInstance();
        // The buffer is final because the Runnable below reads it after this method returns.
        final StringBuffer strbuf = new StringBuffer(200);

        //Construct string starting with date and time
        strbuf.append("\r\n");
        // Padding gives a fixed-width time: at 9:05:07 and 42 ms, hour 9 gets a leading '0',
        // minute 5 becomes "05", and second 7 becomes "07".
        if (cal.get(Calendar.HOUR_OF_DAY)<10)
            strbuf.append('0');
        strbuf.append(cal.get(Calendar.HOUR_OF_DAY)).append(':');
        if (cal.get(Calendar.MINUTE)<10)
            strbuf.append('0');
        strbuf.append(cal.get(Calendar.MINUTE)).append(':');
        if (cal.get(Calendar.SECOND)<10)
            strbuf.append('0');
        strbuf.append(cal.get(Calendar.SECOND)).append('.');
        // Milliseconds pad to three digits, and the else binds to the inner if: 42 is below 100
        // but not below 10, so it gets one '0' and becomes "042", while 7 gets "00" and becomes
        // "007".
        if (cal.get(Calendar.MILLISECOND)<100)
            if (cal.get(Calendar.MILLISECOND)<10)
                strbuf.append("00");
            else
                strbuf.append('0');
        // With the values above, the line reads "09:05:07.042 - " followed by the message.
        strbuf.append(cal.get(Calendar.MILLISECOND)).append(" - ");
        strbuf.append(strMsg);

        // Swing components must be updated on the event thread, and this method is reached from
        // the worker threads through progressMessage.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                // Moving the caret to the document end makes the scroll pane follow the newest
                // line.
                txtareaMain.append(strbuf.toString());
                //Scroll to bottom automatically
                txtareaMain.setCaretPosition(txtareaMain.getDocument().getLength());
            }
        });
    }

    /**
     * Parse properties and load saved values into text boxes.
     */
    private void initSavedValue(){
        // Ports are stored as integers, so they are turned into text by joining them with an empty
        // string.
        txtfldTargetIp.setText(appProps.getUdpTermProp().getTargetIpAddress());
		txtfldSrcPort.setText(appProps.getUdpTermProp().getSrcPort()+"");
        txtfldDstPort.setText(appProps.getUdpTermProp().getDstPort()+"");
    }

    /**
     * Turns the stored target IP into four bytes, or returns null when it does not have exactly
     * four parts that are each 0 to 255.
     */
    private byte[] getTargetIpByteArray(){
        // A limit of -1 keeps trailing empty parts: "10.0.0." splits into four parts with the last
        // one empty, and parseInt then rejects that empty part.
        final String[] octets = appProps.getUdpTermProp().getTargetIpAddress().split("[.]", -1);
        boolean bOk = false;
        int octet0=0,octet1=0,octet2=0,octet3=0;
        try{
            if (octets.length==4){
                octet0 = Integer.parseInt(octets[0]);
                octet1 = Integer.parseInt(octets[1]);
                octet2 = Integer.parseInt(octets[2]);
                octet3 = Integer.parseInt(octets[3]);
                if ((octet0>=0 && octet0<=255) && (octet1>=0 && octet1<=255) && (octet2>=0 && octet2<=255) && (octet3>=0 && octet3<=255))
                    bOk = true;
            }
        } catch (NumberFormatException e) {
        }
        if (bOk){
            // Narrowing to byte keeps the low 8 bits, so 192 is stored as -64; the bit pattern is
            // what an address byte needs.
            return new byte[]{(byte)octet0,(byte)octet1,(byte)octet2,(byte)octet3};
        }
        else
            return null;
    }

    /**
     * Called whenever the IP Address value is changed
     */
    private void targetIpChanged(){
        // Checks the field text with the same four-part, 0 to 255 rule as getTargetIpByteArray.
        // Only valid text is saved to the properties; invalid text shows an error and puts the
        // focus back on the field.
        String strIpAddressNew = txtfldTargetIp.getText().trim();

        final String[] octets = strIpAddressNew.split("[.]", -1);
        boolean bOk = false;
        try{
            if (octets.length==4){
                int octet0 = Integer.parseInt(octets[0]);
                int octet1 = Integer.parseInt(octets[1]);
                int octet2 = Integer.parseInt(octets[2]);
                int octet3 = Integer.parseInt(octets[3]);
                if ((octet0>=0 && octet0<=255) && (octet1>=0 && octet1<=255) && (octet2>=0 && octet2<=255) && (octet3>=0 && octet3<=255))
                    bOk = true;
            }
        } catch (NumberFormatException e) {
        }
        // Saves the trimmed text, so surrounding spaces never reach the properties.
        if (bOk){
            //Set the Target IP address
            appProps.getUdpTermProp().setTargetIpAddress(strIpAddressNew);
        }
        else{
            // The dialog is modal, so this call returns only after the user dismisses it; the
            // previous valid address stays in the properties.
            JOptionPane.showMessageDialog(null, "The given IP address has a wrong format", "IP Address Format Error", JOptionPane.ERROR_MESSAGE);
            // The focus is requested after a 100 ms delay on a separate thread, so the field gets
            // it back once the dismissed dialog has let go of the focus.
            Thread t = new Thread(){
                public void run() {
                    super.run();
                    //Wait 0.1 second, then give the IP address field the focus again
                    try { Thread.sleep(100); } catch (InterruptedException e) { }
                    txtfldTargetIp.requestFocus();
                }    
            };
            t.start();
        }
    }

    /**
     * Asks both worker threads to end and waits for them, UDP first and then TCP. Each loop keeps
     * writing its stop flag until the worker clears m_bRunning, without sleeping or timing out.
     */
    public void prepareToExit() {

        //First set m_bStopUdpRx/m_bStopTcpRx to True which causes the threads to terminate.
        //Then wait for threads to terminate.
        while(m_udpThread.m_bRunning)
            m_udpThread.m_bStopUdpRx = true;
        while(m_tcpThread.m_bRunning)
            m_tcpThread.m_bStopTcpRx = true;
    }

    /**
     * Returns Logger, created on first use.
     * @return Logger
     */
    protected static org.apache.log4j.Logger getLogger() {
        // Lazy creation; the first caller creates the log4j logger for this class, and later calls
        // reuse it.
        if (m_logger == null) {
            m_logger = org.apache.log4j.Logger.getLogger(PaneTcpUdpThroughput.class);
        }
        return m_logger;
    }


    /**
     * This method initializes paneTop
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getPaneTop() {
        // Stacks the settings row, a 5-pixel spacer and the tabbed test area from top to bottom.
        if (paneTop == null) {
            paneTop = new JPanel();
            // BoxLayout needs its target container. The getter call just returns the field
            // assigned a line above, so it does not recurse.
            paneTop.setLayout(new BoxLayout(getPaneTop(), BoxLayout.Y_AXIS));
            paneTop.add(getPaneNetConf(), null);
            paneTop.add(getJPanel2(), null);
            paneTop.add(getPaneTx(), null);
        }
        return paneTop;
    }

    /**
     * This method initializes scrollpaneRx
     * 
     * @return JScrollPane
     */
    private JScrollPane getScrollpaneRx() {
        if (scrollpaneRx == null) {
            scrollpaneRx = new JScrollPane();
            // The text area is placed in the scroll pane so that long message logs can be
            // scrolled; the titled border labels the message area.
            scrollpaneRx.setBorder(BorderFactory.createTitledBorder(null, "Message Pane", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), java.awt.Color.black));
            scrollpaneRx.setViewportView(getTxtareaMain());
        }
        return scrollpaneRx;
    }

    /**
     * This method initializes paneNetConf
     * 
     * @return JPanel
     */
    private JPanel getPaneNetConf() {
        if (paneNetConf == null) {
            // The labels are created here, before getPaneSettingsFirst runs, because that method
            // adds these label fields and would fail on null components.
            GridLayout gridLayout = new GridLayout();
            gridLayout.setRows(1);
            jLabel2 = new JLabel();
            jLabel2.setText("  Local Port ");
            jLabel1 = new JLabel();
            jLabel1.setText("  Destination Port ");
            jLabel1.setToolTipText("The TCP or UDP port address of the target.");
            jLabel = new JLabel();
            jLabel.setText("IP Address (n.n.n.n)");
            paneNetConf = new JPanel();
            paneNetConf.setLayout(gridLayout);
            paneNetConf.setBorder(BorderFactory.createTitledBorder(null, "Settings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
            // All three settings sit on one BoxLayout row inside this single-cell grid.
            paneNetConf.add(getPaneSettingsFirst(), null);
        }
        return paneNetConf;
    }

    /**
     * This method initializes txtfldIpAddress
     * 
     * @return JTextField
     */
    private JTextField getTxtfldIpAddress() {
        // Enter and losing the focus both run targetIpChanged, so the address is checked whichever
        // way the user leaves the field.
        if (txtfldTargetIp == null) {
            txtfldTargetIp = new JTextField();
            txtfldTargetIp.setColumns(10);
            txtfldTargetIp.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    targetIpChanged();
                }
            });
            txtfldTargetIp.addFocusListener(new java.awt.event.FocusListener() {
                public void focusLost(java.awt.event.FocusEvent e) {
                    //Not when the error dialog of Enter takes the focus
                    if (!e.isTemporary()) targetIpChanged();
                }
                public void focusGained(java.awt.event.FocusEvent e){}
            });
        }
        return txtfldTargetIp;
    }

    /**
     * This method initializes txtfldTargetPort
     * 
     * @return JTextField
     */
    private JTextField getTxtfldTargetPort() {
        // Enter and losing the focus both run dstPortChanged.
        if (txtfldDstPort == null) {
            txtfldDstPort = new JTextField();
            txtfldDstPort.setColumns(2);
            txtfldDstPort.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    dstPortChanged();
                }
            });
            txtfldDstPort.addFocusListener(new java.awt.event.FocusListener() {
                public void focusLost(java.awt.event.FocusEvent e) {
                    dstPortChanged();
                }
                public void focusGained(java.awt.event.FocusEvent e){}
            });
        }
        return txtfldDstPort;
    }

    /**
     * Called whenever the target port changes.
     */
    private void dstPortChanged() {
        int iDstPort;
        try {
            iDstPort = Integer.parseInt(txtfldDstPort.getText());
        }
        catch (Exception e) {
            iDstPort = 54213;
            appendMsg("Destination port has wrong format, using default value of " + iDstPort);
        }
        // Any integer that parses is stored as given, with no port range check here.
        appProps.getUdpTermProp().setDstPort(iDstPort);
    }

    /**
     * This method initializes txtfldSrcPort
     * 
     * @return JTextField
     */
    private JTextField getTxtfldSrcPort() {
        // Enter and losing the focus both run srcPortChanged.
        if (txtfldSrcPort == null) {
            txtfldSrcPort = new JTextField();
            txtfldSrcPort.setColumns(2);
            txtfldSrcPort.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    srcPortChanged();
                }
            });
            txtfldSrcPort.addFocusListener(new java.awt.event.FocusListener() {
                public void focusLost(java.awt.event.FocusEvent e) {
                    srcPortChanged();
                }
                public void focusGained(java.awt.event.FocusEvent e){}
            });
        }
        return txtfldSrcPort;
    }

    /**
     * Called whenever the source port changes.
     */
    private void srcPortChanged() {
        int iSrcPort;
        try {
            iSrcPort = Integer.parseInt(txtfldSrcPort.getText());
        }
        catch (Exception e) {
            iSrcPort = 54212;
            appendMsg("Source port has wrong format, using default value of " + iSrcPort);
        }
        appProps.getUdpTermProp().setSrcPort(iSrcPort);

    }

    /**
     * This method initializes txtareaMain
     * 
     * @return JTextArea
     */
    private JTextArea getTxtareaMain() {
        // Shared log area: appendMsg, clearAllMessages and the start methods all write here.
        if (txtareaMain == null) {
            txtareaMain = new JTextArea();
        }
        return txtareaMain;
    }

    /**
     * This method initializes paneTx	
     * 	
     * @return JPanel	
     */
    private JPanel getPaneTx() {
        // The tabbed pane fills the centre of this panel, so the tabs take its full width.
        if (paneTx == null) {
            paneTx = new JPanel();
            paneTx.setLayout(new BorderLayout());
            paneTx.add(getTabbedpaneTests(), java.awt.BorderLayout.CENTER);
        }
        return paneTx;
    }

    /**
     * This method initializes jPanel2	
     * 	
     * @return JPanel	
     */
    private JPanel getJPanel2() {
        if (jPanel2 == null) {
            jPanel2 = new JPanel();
            // An empty 5 by 5 panel used only as a vertical spacer between the settings row and
            // the tabs.
            jPanel2.setPreferredSize(new java.awt.Dimension(5,5));
        }
        return jPanel2;
    }

    /**
     * This method initializes tabbedpaneTests	
     * 	
     * @return JTabbedPane	
     */
    private JTabbedPane getTabbedpaneTests() {
        if (tabbedpaneTests == null) {
            tabbedpaneTests = new JTabbedPane();
            // The tab order here sets the tab indices: receive is 0, loopback is 1 and other tests
            // is 2.
            tabbedpaneTests.addTab("Receive Test", null, getTabRxtest(), null);
            tabbedpaneTests.addTab("Loopback Test", null, getTabTxtest(), null);
            tabbedpaneTests.addTab("Other Tests", null, getTabOtherTests(), null);
        }
        return tabbedpaneTests;
    }

    /**
     * This method initializes tabRxtest	
     * 	
     * @return JPanel	
     */
    private JPanel getTabRxtest() {
        // Vertical stack: UDP description, spacer, UDP start row, spacer, black divider, spacer,
        // TCP description and TCP start row.
        if (tabRxtest == null) {
            tabRxtest = new JPanel();
            tabRxtest.setLayout(new BoxLayout(getTabRxtest(), BoxLayout.Y_AXIS));
            tabRxtest.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            tabRxtest.add(getJTextArea(), null);
            tabRxtest.add(getJPanel3(), null);
            tabRxtest.add(getJPanel(), null);
            tabRxtest.add(getJPanel8(), null);
            tabRxtest.add(getJPanel31(), null);
            tabRxtest.add(getJPanel9(), null);
            tabRxtest.add(getJTextArea3(), null);
            tabRxtest.add(getJPanel1(), null);
        }
        return tabRxtest;
    }

    /**
     * This method initializes jPanel	
     * 	
     * @return JPanel	
     */
    private JPanel getJPanel() {
        if (jPanel == null) {
            // The label text matches the 250-byte UDP message, so the default count of 100 asks
            // for 100 × 250 = 25000 data bytes.
            jLabel5 = new JLabel();
            jLabel5.setText(" x 250 byte message from Target.");
            jLabel4 = new JLabel();
            jLabel4.setText(" Request ");
            jPanel = new JPanel();
            // Horizontal row: start button, label, count field and trailing label.
            jPanel.setLayout(new BoxLayout(getJPanel(), BoxLayout.X_AXIS));
            jPanel.add(getBtnUdpRxTestStart(), null);
            jPanel.add(jLabel4, null);
            jPanel.add(getTxtfldUdpRxtest(), null);
            jPanel.add(jLabel5, null);
        }
        return jPanel;
    }

    /**
     * This method initializes txtfldUdpRxtest	
     * 	
     * @return JTextField	
     */
    private JTextField getTxtfldUdpRxtest() {
        if (txtfldUdpRxtest == null) {
            txtfldUdpRxtest = new JTextField();
            txtfldUdpRxtest.setColumns(5);
            // The default of 100 messages times 250 bytes gives the same 25000 bytes that the TCP
            // field asks for by default.
            txtfldUdpRxtest.setText("100");
        }
        return txtfldUdpRxtest;
    }

    /**
     * This method initializes jPanel1	
     * 	
     * @return JPanel	
     */
    private JPanel getJPanel1() {
        if (jPanel1 == null) {
            jLabel52 = new JLabel();
            jLabel52.setText(" bytes from Target.");
            jLabel42 = new JLabel();
            jLabel42.setText(" Request ");
            jPanel1 = new JPanel();
            // Horizontal row for the TCP test: start button, label, byte count field and trailing
            // label.
            jPanel1.setLayout(new BoxLayout(getJPanel1(), BoxLayout.X_AXIS));
            jPanel1.add(getBtnTcpRxTestStart(), null);
            jPanel1.add(jLabel42, null);
            jPanel1.add(getTxtfldTcpRxtest(), null);
            jPanel1.add(jLabel52, null);
        }
        return jPanel1;
    }

    /**
     * This method initializes jTextArea	
     * 	
     * @return JTextArea	
     */
    private JTextArea getJTextArea() {
        if (jTextArea == null) {
            jTextArea = new JTextArea();
            String text = "In this test the target will send us the requested number of UDP messages. Each message "+
                "contains 250 data bytes with values = 0,1,2...249." +
                "The target board should be programmed with the \"udptpt\" example program included with the \"Prilavo TCP/IP Stack\" Download." ;
            jTextArea.setText(text);
            
            // Read-only, wrapping and non-opaque, so the description looks like a label that wraps
            // to the panel width.
            jTextArea.setBackground(java.awt.SystemColor.control);
            jTextArea.setLineWrap(true);
            jTextArea.setWrapStyleWord(true);
            jTextArea.setOpaque(false);
            jTextArea.setEditable(false);
        }
        return jTextArea;
    }

    /**
     * This method initializes jPanel3	
     *
     * @return JPanel	
     */
    private JPanel getJPanel3() {
        if (jPanel3 == null) {
            jPanel3 = new JPanel();
            // An empty panel that works as a 5-pixel vertical gap.
            jPanel3.setLayout(new GridBagLayout());
            jPanel3.setPreferredSize(new java.awt.Dimension(5,5));
        }
        return jPanel3;
    }

    /**
     * This method initializes jPanel31	
     *
     * @return JPanel	
     */
    private JPanel getJPanel31() {
        if (jPanel31 == null) {
            jPanel31 = new JPanel();
            jPanel31.setLayout(new GridBagLayout());
            // A 2-pixel black bar that separates the UDP part of the receive tab from the TCP
            // part.
            jPanel31.setPreferredSize(new java.awt.Dimension(2,2));
            jPanel31.setBackground(java.awt.Color.black);
        }
        return jPanel31;
    }

    /**
     * This method initializes paneSettingsFirst	
     *
     * @return JPanel	
     */
    private JPanel getPaneSettingsFirst() {
        if (paneSettingsFirst == null) {
            paneSettingsFirst = new JPanel();
            // Labels come from getPaneNetConf, which must have created them before this runs.
            paneSettingsFirst.setLayout(new BoxLayout(getPaneSettingsFirst(), BoxLayout.X_AXIS));
            paneSettingsFirst.add(jLabel, null);
            paneSettingsFirst.add(getTxtfldIpAddress(), null);
            paneSettingsFirst.add(jLabel1, null);
            paneSettingsFirst.add(getTxtfldTargetPort(), null);
            paneSettingsFirst.add(jLabel2, null);
            paneSettingsFirst.add(getTxtfldSrcPort(), null);
        }
        return paneSettingsFirst;
    }

    /**
     * This method initializes tabTxtest	
     *
     * @return JPanel	
     */
    private JPanel getTabTxtest() {
        if (tabTxtest == null) {
            tabTxtest = new JPanel();
            // Vertical stack: description, spacer, start row and an empty trailing panel.
            tabTxtest.setLayout(new BoxLayout(getTabTxtest(), BoxLayout.Y_AXIS));
            tabTxtest.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            tabTxtest.add(getJTextArea1(), null);
            tabTxtest.add(getJPanel32(), null);
            tabTxtest.add(getJPanel4(), null);
            tabTxtest.add(getJPanel311(), null);
        }
        return tabTxtest;
    }

    /**
     * This method initializes jTextArea1	
     * 	
     * @return JTextArea	
     */
    private JTextArea getJTextArea1() {
        if (jTextArea1 == null) {
            jTextArea1 = new JTextArea();
            String text = "In this test the target echos all UDP messages received back to the sender. Each message "+
                "contains 250 data bytes with values = 0,1,2...249." +
                "The target board has to be programmed with the \"udptpt\" example program included with the \"Prilavo TCP/IP Stack\" Download" ;
            jTextArea1.setText(text);
            // Same read-only, wrapping look as the receive test description.
            jTextArea1.setEditable(false);
            jTextArea1.setLineWrap(true);
            jTextArea1.setWrapStyleWord(true);
            jTextArea1.setOpaque(false);
        }
        return jTextArea1;
    }

    /**
     * This method initializes jPanel32	
     * 	
     * @return JPanel	
     */
    private JPanel getJPanel32() {
        if (jPanel32 == null) {
            jPanel32 = new JPanel();
            jPanel32.setPreferredSize(new java.awt.Dimension(5,5));
        }
        return jPanel32;
    }

    /**
     * This method initializes jPanel4	
     * 	
     * @return JPanel	
     */
    private JPanel getJPanel4() {
        if (jPanel4 == null) {
            jLabel51 = new JLabel();
            jLabel51.setText(" x 250 byte messages for Loopback test.");
            jLabel41 = new JLabel();
            jLabel41.setText(" Send ");
            jPanel4 = new JPanel();
            // Horizontal row for the loopback test: button, "Send" label, count field and trailing
            // label.
            jPanel4.setLayout(new BoxLayout(getJPanel4(), BoxLayout.X_AXIS));
            jPanel4.add(getBtnUdpLbTestStart(), null);
            jPanel4.add(jLabel41, null);
            jPanel4.add(getTxtfldTst2RxCount(), null);
            jPanel4.add(jLabel51, null);
        }
        return jPanel4;
    }

    /**
     * This method initializes txtfldTst2RxCount	
     * 	
     * @return JTextField	
     */
    private JTextField getTxtfldTst2RxCount() {
        if (txtfldTst2RxCount == null) {
            txtfldTst2RxCount = new JTextField();
            txtfldTst2RxCount.setText("100");
            // The maximum height keeps BoxLayout from stretching the field vertically; 1000 leaves
            // its width free to grow.
            txtfldTst2RxCount.setMaximumSize(new java.awt.Dimension(1000,20));
            txtfldTst2RxCount.setColumns(5);
        }
        return txtfldTst2RxCount;
    }

    /**
     * This method initializes jPanel311	
     * 	
     * @return JPanel	
     */
    private JPanel getJPanel311() {
        if (jPanel311 == null) {
            jPanel311 = new JPanel();
        }
        return jPanel311;
    }

    /**
     * This method initializes btnUdpLbTestStart	
     * 	
     * @return JButton	
     */
    private JButton getBtnUdpLbTestStart() {
        if (btnUdpLbTestStart == null) {
            btnUdpLbTestStart = new JButton();
            btnUdpLbTestStart.setText("Start UDP Test");
            btnUdpLbTestStart.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    int iTestRxCount;
                    // As in the receive test, the UDP receiver is started before the count is
                    // parsed.
                    startUdpRxThread();
                    try {
                        iTestRxCount = Integer.parseInt(txtfldTst2RxCount.getText());
                    }
                    catch (RuntimeException e1) {
                        // A null parent shows the error dialog over a default frame rather than
                        // over this panel.
                        JOptionPane.showMessageDialog(null, "Request has to be an integer value!", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Asks the UDP worker for a loopback run of the parsed number of messages.
                    m_udpThread.startUdpLoopbackTest(iTestRxCount);
                }
            });
        }
        return btnUdpLbTestStart;
    }

    /**
     * This method initializes tabOtherTests	
     * 	
     * @return JPanel	
     */
    private JPanel getTabOtherTests() {
        if (tabOtherTests == null) {
            tabOtherTests = new JPanel();
            // Vertical stack of the 8-message test row above an empty GridBagLayout panel.
            tabOtherTests.setLayout(new BoxLayout(getTabOtherTests(), BoxLayout.Y_AXIS));
            tabOtherTests.add(getJPanel5(), null);
            tabOtherTests.add(getJPanel6(), null);
        }
        return tabOtherTests;
    }

    /**
     * This method initializes jPanel5	
     * 	
     * @return JPanel	
     */
    private JPanel getJPanel5() {
        if (jPanel5 == null) {
            jPanel5 = new JPanel();
            jPanel5.setLayout(new BorderLayout());
            // The button sits at the left and the description text fills the remaining width.
            jPanel5.add(getJPanel7(), java.awt.BorderLayout.WEST);
            jPanel5.add(getJTextArea2(), java.awt.BorderLayout.CENTER);
        }
        return jPanel5;
    }

    /**
     * This method initializes jPanel6	
     * 	
     * @return JPanel	
     */
    private JPanel getJPanel6() {
        if (jPanel6 == null) {
            jPanel6 = new JPanel();
            jPanel6.setLayout(new GridBagLayout());
        }
        return jPanel6;
    }

    /**
     * This method initializes btnUdpRx8TestStart	
     * 	
     * @return JButton	
     */
    private JButton getBtnUdpRx8TestStart() {
        if (btnUdpRx8TestStart == null) {
            btnUdpRx8TestStart = new JButton();
            btnUdpRx8TestStart.setText("Start UDP Test");
            // Top alignment lines the button up with the top of its BoxLayout row.
            btnUdpRx8TestStart.setAlignmentY((float) 0.0);
            btnUdpRx8TestStart.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // This test takes no count, so the only step before starting it is bringing up
                    // the UDP receiver.
                    startUdpRxThread();
                    m_udpThread.startUdpRx8Test();
                }
            });
        }
        return btnUdpRx8TestStart;
    }

    /**
     * This method initializes jTextArea2	
     * 	
     * @return JTextArea	
     */
    private JTextArea getJTextArea2() {
        if (jTextArea2 == null) {
            String text = "This test requestes the target to send us 8 messages with the following "+
                    "number of data bytes: 8, 15, 49, 99, 255, 256, 768, 769. Each messages data contains "+
                    "incremented values starting from 0."	;
            jTextArea2 = new JTextArea();
            jTextArea2.setText(text);
            jTextArea2.setOpaque(false);
            jTextArea2.setLineWrap(true);
            jTextArea2.setWrapStyleWord(true);
            jTextArea2.setEditable(false);
        }
        return jTextArea2;
    }

    /**
     * This method initializes jPanel7	
     * 	
     * @return JPanel	
     */
    private JPanel getJPanel7() {
        if (jPanel7 == null) {
            jPanel7 = new JPanel();
            // The BoxLayout row holds just the 8-message start button.
            jPanel7.setLayout(new BoxLayout(getJPanel7(), BoxLayout.X_AXIS));
            jPanel7.add(getBtnUdpRx8TestStart(), null);
        }
        return jPanel7;
    }

    /**
     * This method initializes btnTcpRxTestStart	
     * 	
     * @return JButton	
     */
    private JButton getBtnTcpRxTestStart() {
        if (btnTcpRxTestStart == null) {
            btnTcpRxTestStart = new JButton();
            btnTcpRxTestStart.setText("Start TCP Test");
            btnTcpRxTestStart.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The TCP connection is attempted before the byte count is parsed, so a bad
                    // count still leaves the connection open.
                    startTcpRxThread();
                    int iTestRxCount = 0;
                    try {
                        iTestRxCount = Integer.parseInt(txtfldTcpRxtest.getText());
                    }
                    catch (RuntimeException e1) {
                        JOptionPane.showMessageDialog(PaneTcpUdpThroughput.this, "Request has to be an integer value!", "Error", JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Asks the TCP worker to have the target send the parsed number of bytes.
                    m_tcpThread.startRx1Test(iTestRxCount);
                }
            });
        }
        return btnTcpRxTestStart;
    }

    /**
     * This method initializes jTextArea3	
     * 	
     * @return JTextArea	
     */
    private JTextArea getJTextArea3() {
        if (jTextArea3 == null) {
            jTextArea3 = new JTextArea();
            // Same read-only, wrapping description style as the UDP text on this tab.
            jTextArea3.setBackground(java.awt.SystemColor.control);
            jTextArea3.setText("In this test the target will send us the requested number of TCP bytes." +
                    "The bytes values are 0,1,2...254, 255,0,1,...The target board should be programmed" +
                    " with the \"tcptpt\" example program included with the \"Prilavo TCP/IP Stack\" Download.");
            jTextArea3.setEditable(false);
            jTextArea3.setLineWrap(true);
            jTextArea3.setWrapStyleWord(true);
            jTextArea3.setOpaque(false);
        }
        return jTextArea3;
    }

    /**
     * This method initializes txtfldTcpRxtest	
     * 	
     * @return JTextField	
     */
    private JTextField getTxtfldTcpRxtest() {
        if (txtfldTcpRxtest == null) {
            txtfldTcpRxtest = new JTextField();
            // The default of 25000 bytes equals the UDP default of 100 messages × 250 bytes.
            txtfldTcpRxtest.setText("25000");
            txtfldTcpRxtest.setColumns(5);
        }
        return txtfldTcpRxtest;
    }

    /**
     * This method initializes jPanel8	
     *
     * @return JPanel	
     */
    private JPanel getJPanel8() {
        if (jPanel8 == null) {
            jPanel8 = new JPanel();
            jPanel8.setLayout(new GridBagLayout());
            // An empty panel that works as a 3-pixel gap next to the divider.
            jPanel8.setPreferredSize(new java.awt.Dimension(3,3));
        }
        return jPanel8;
    }

    /**
     * This method initializes jPanel9	
     *
     * @return JPanel	
     */
    private JPanel getJPanel9() {
        if (jPanel9 == null) {
            jPanel9 = new JPanel();
            jPanel9.setLayout(new GridBagLayout());
            // An empty panel that works as a 3-pixel gap on the other side of the divider.
            jPanel9.setPreferredSize(new java.awt.Dimension(3,3));
        }
        return jPanel9;
    }
}
