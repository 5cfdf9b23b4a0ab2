package com.prilavo.mxd;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

/**This class represents the associated tab for a method of debugging.
 * It could be CommPort, Jtag, TCP or other.
 * A class which extends this should be initialized with the code range.
 *
 * */
public class DebugHandlerTcp extends DebugHandler {

    /**
     * Index equals the socket number. initialize() creates twelve fields, for sockets 0 to 11.
     */
    ArrayList listTcpStatePanes = new ArrayList(); //1 TCP text message pane for each TCP socket, to indicate socket state.

    private JScrollPane scrollpaneMsg = null;
    private JTextPane textpaneMsg = null;
    private JPanel paneTop = null;
    private DefaultStyledDocument defaultStyledDocument = null;

    /** Creates a new DebugHandlerTcp.*/
    public DebugHandlerTcp() {
        // Same ordering rule as DebugHandlerDefault: the "= null" field initializers run after
        // super(), so the superclass constructor must not create the document.
        super();
        initialize();
    }

    /** Parses the message from MXC, and displays to message in the text window.
     *
     * @param buf ArrayList
     * @return int
     */
    public int parseCommand(ArrayList buf) {
        return super.parseCommand(buf);
    }

    /**Initialize the panel.*/
    private void initialize() {
        this.setLayout(new BorderLayout());
        this.setSize(new Dimension(412, 300));
        this.add(getScrollpaneMsg(), BorderLayout.CENTER);
        this.add(getPaneTop(), BorderLayout.NORTH);

        //Must be called after getPaneTop() is called, so that paneTop field is created
        JTextField txtfld;
        // Twelve fields fill the 2 x 6 grid of paneTop. Each starts as "<socket>: -".
        for (int i=0; i<12; i++) {
            txtfld = new JTextField(new StringBuffer(Integer.toString(i)).append(": -").toString());
            txtfld.setColumns(10);
            txtfld.setEditable(false);
            txtfld.setBackground(Color.WHITE);
            listTcpStatePanes.add(txtfld);
            getPaneTop().add(txtfld);
        }
        getLogger().info(new StringBuffer("Pref size: width=").append(getPaneTop().getPreferredSize().width)
                                         .append(", height=")
                                         .append(getPaneTop().getPreferredSize().height)
                         .toString());

        // textpaneMsg already exists here because getScrollpaneMsg() created it above.
        textpaneMsg.setText("Waiting for messages...\r\n");
    }

    /** Fire an event. */
    protected void fireMessageAppended(String strMsg, int iMsgType) {
        super.fireMessageAppended(strMsg, iMsgType);

        //check if the message says STATE , if it does, it contains a TCP state message for a particular socket. Something like:
        // ::::971 - TCP: Socket 1 state is LISTEN
        String strUpper = strMsg.toUpperCase();
        int indexState;
        // Any message containing "STATE", in any case, is treated as a socket state message.
        if ((indexState = strUpper.indexOf("STATE")) != -1) {
            //msg may be TCP state message. The socket number is the last number in front of STATE, so a
            // line number prefix such as "::::971 - " is passed over. Without a number, -1.
            int indexSocketEnd = indexState;
            while ((indexSocketEnd > 0) && !Character.isDigit(strUpper.charAt(indexSocketEnd - 1))) { indexSocketEnd--; }
            int indexSocket = indexSocketEnd - 1;
            if (indexSocket != -1) {
                while ((indexSocket > 0) && Character.isDigit(strUpper.charAt(indexSocket - 1))) { indexSocket--; } //looks for the start of the number

                int iSocket = -1;
                try {
                    iSocket = Integer.parseInt(strUpper.substring(indexSocket, indexSocketEnd));
                }
                catch (NumberFormatException ex) {
                    iSocket = -1;
                    getLogger().error(new StringBuffer("Error while parsing TCP socket number - ").append(ex.getMessage()).toString());
                }


                // Skips the five letters of "STATE", then the spaces and an "IS" in front of the state name
                indexState += 5; //strUpper.indexOf("STATE") returns start of "STATE"
                while ((indexState < strUpper.length()) && !Character.isLetter(strUpper.charAt(indexState))) { indexState++; }
                if (strUpper.startsWith("IS ", indexState)) { indexState += 3; }

                 // Fetch the state, which is a word
                int indexStateEnd = indexState;
                while ((indexStateEnd < strUpper.length()) && Character.isLetter(strUpper.charAt(indexStateEnd))) { indexStateEnd++; } //looks for the end of the word following STATE, which may end the message

                // Socket numbers of 12 or more, or too long to parse, have no field and are ignored.
                if ((iSocket >= 0) && (listTcpStatePanes.size() > iSocket)) {
                    ((JTextField) listTcpStatePanes.get(iSocket)).setText(new StringBuffer(Integer.toString(iSocket)).append(": ").append(strMsg.substring(indexState, indexStateEnd)).toString());
                }
            }
        }

        // Same trimming as DebugHandlerDefault: at most iMaxLines paragraphs, deleted from the
        // top.
        while (getDefaultStyledDocument().getDefaultRootElement().getElementCount() > iMaxLines) {
            Element eleFirst = getDefaultStyledDocument().getDefaultRootElement().getElement(0);
            try {
                getDefaultStyledDocument().remove(0, eleFirst.getEndOffset() + 1);
            }
            catch (Exception ex) {
                getLogger().error(new StringBuffer("Error while removing row from DefaultStyledDocument - ").append(ex.getMessage()).toString());
            }
        }

        //scroll to the bottom
        textpaneMsg.setCaretPosition(textpaneMsg.getDocument().getLength());

    }


    /** Makes sure that the window associated with this DebugHandler get focus of the first message to this DebugHandler is received.
     *
     */
    public void focusMsgWindow() {
        textpaneMsg.requestFocus();
    };

    /**
     * This method initializes scrollpaneMsg
     *
     * @return javax.swing.JScrollPane
     */
    private JScrollPane getScrollpaneMsg() {
        if (scrollpaneMsg == null) {
            scrollpaneMsg = new JScrollPane();
            scrollpaneMsg.setViewportView(getTextpaneMsg());
        }
        return scrollpaneMsg;
    }

    /**
     * This method initializes textpaneMsg
     *
     * @return javax.swing.JTextPane
     */
    private JTextPane getTextpaneMsg() {
        if (textpaneMsg == null) {
            textpaneMsg = new JTextPane();
            textpaneMsg.setEditable(false);
            textpaneMsg.setDocument(getDefaultStyledDocument());
        }
        return textpaneMsg;
    }

    private JPanel getPaneTop() {
        if (paneTop == null) {
            GridLayout gridLayout = new GridLayout();
            // 2 rows x 6 columns give one cell for each of the twelve socket fields.
            gridLayout.setRows(2);
            gridLayout.setHgap(2);
            gridLayout.setVgap(2);
            gridLayout.setColumns(6);
            paneTop = new JPanel();
            paneTop.setLayout(gridLayout);
        }
        return paneTop;
    }

    /** Must return the DefaultStyledDocument of JTextPane.
     *
     * MxD things all DebugHandler text panes are of type JTextPane.
     *
     * getDefaultStyledDocument() is called every time a new message comes in,
     * we must make sure always return the same object.
     *
     * @return DefaultStyledDocument
     */
    protected DefaultStyledDocument getDefaultStyledDocument() {
        if (defaultStyledDocument == null) {
            // Created on first use and then returned on every call, as the base class requires.
            defaultStyledDocument = new DefaultStyledDocument();
        }
        return defaultStyledDocument;
    }

}
