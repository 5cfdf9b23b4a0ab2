package com.prilavo.mxd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;

/**This class represents the associated tab for a method of debugging.
 * It could be CommPort, Jtag, TCP or other.
 * A class which extends this should be initialized with the code range.
 *
 * */
public class DebugHandlerDefault extends DebugHandler {

    private JScrollPane scrollpaneMsg = null;
    private JTextPane textpaneMsg = null;
    private JPanel paneTop = null;
    private DefaultStyledDocument defaultStyledDocument = null;

    /** Creates a new DebugHandlerDefault.*/
    public DebugHandlerDefault() {
        // The superclass constructor runs first. This class's "= null" field initializers run
        // after it, so a document created during super() would be discarded. DebugHandler.init()
        // must not call getDefaultStyledDocument().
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
        // getScrollpaneMsg() creates textpaneMsg, which the setText call below uses directly. It
        // must run first.
        this.add(getScrollpaneMsg(), BorderLayout.CENTER);
        this.add(getPaneTop(), BorderLayout.NORTH);

        // Replaces the document content with this first line.
        textpaneMsg.setText("Waiting for messages...\r\n");
    }


    /** Fire an event. */
    protected void fireMessageAppended(String strMsg, int iMsgType) {
        // Listeners are notified before old lines are trimmed, so they see the message while it is
        // still in the document.
        super.fireMessageAppended(strMsg, iMsgType);
        // Keeps at most iMaxLines (1000) paragraphs by deleting from the top.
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
            // The pane shows the same document the base class writes to. That is why
            // getDefaultStyledDocument() must always return one instance.
            textpaneMsg.setDocument(getDefaultStyledDocument());
        }
        return textpaneMsg;
    }

    private JPanel getPaneTop() {
      if (paneTop == null) {
          paneTop = new JPanel();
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
