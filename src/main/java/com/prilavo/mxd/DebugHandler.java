package com.prilavo.mxd;

import com.prilavo.mxd.prop.AppProps;
import com.prilavo.mxd.prop.GeneralProp;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.apache.log4j.Logger;

/**
 * <p>Title: DebugHandler </p>
 *
 * <p>Description:
 * This class should be extended in order to handle the messages differently.
 * For example, DebugHandlerTcp.java uses this to display the TCP connection status all the time.
 * </p>
 *
 * 1 debug handler can handle for example all messages, but in different ways.
 * 
 */
public abstract class DebugHandler extends JPanel {

    private static Logger m_logger  = null;

    /**
     * Holds all six attribute sets so that a "fontSize" property change can update every style in
     * one loop.
     */
    ArrayList listAttributeSets = new ArrayList(6);

    SimpleAttributeSet attrsetNormal = new SimpleAttributeSet();
    SimpleAttributeSet attrsetDebug = new SimpleAttributeSet();
    SimpleAttributeSet attrsetInfo = new SimpleAttributeSet();
    SimpleAttributeSet attrsetWarn = new SimpleAttributeSet();
    SimpleAttributeSet attrsetError = new SimpleAttributeSet();
    SimpleAttributeSet attrsetTime = new SimpleAttributeSet();
    /**
     * From and to both default to -1. Equal values are the "no offset" case, so a handler with no
     * range set shows every message without an offset.
     */
    int iDebugCodeFrom = -1; //Range of debug codes this DebugHandler will listen too.
    int iDebugCodeTo = -1; //Range of debug codes this DebugHandler will listen too.
    String strName = "Undefined";
    /**
     * Keyed by the Integer message code. Adding a second message with the same code replaces the
     * first.
     */
    HashMap mapMessages = new HashMap();  //List of Message objects
    /**
     * Upper limit on document paragraphs. Subclasses delete the oldest lines once it is exceeded.
     */
    int iMaxLines = 1000;

    //Register listeners on this DebugHandler
    ArrayList m_listDebugHandlerListeners = new ArrayList();


    public DebugHandler() {
        super();
        init();
    }

    /** Initialize the Logger.
     */
    protected static Logger getLogger() {
        if (m_logger == null) {
            m_logger = Logger.getLogger(DebugHandler.class);
        }
        return m_logger;
    }

    /** Set debug code range that this DebugHandler will handle.
     *
     * Setting fromCode and toCode to the same value is a special case: All messages will be displayed without an ofset in front of the message.
     * For example, if both are left as -1, all messages will be sent to this DebugHandler.
     *
     * @param fromCode Message code that message to this DebugHandler must be equal to or greater than.
     * @param toCode Message code that message to this DebugHandler must be equal to or smaller than (can be equals to).
     */
    public void setCode(int fromCode, int toCode) {
        iDebugCodeFrom = fromCode;
        iDebugCodeTo = toCode;
    }

    public String getName() { return strName; }

    public void setName(String strName) { this.strName = strName; }

    /** Makes sure that the window associated with this DebugHandler get focus of the first message to this DebugHandler is received.
     *
     */
    public void focusMsgWindow() {
    };

    public int getCodeFrom() { return iDebugCodeFrom; }
    public int getCodeTo() {return iDebugCodeTo; }


    /** Add a message code to this handler.
     *
     * @param msg A message object defining the message.
     */
    public void addMessage(Message msg) {
        mapMessages.put(new Integer(msg.getCode()), msg);
    }

    /** Clears all the messages that are currently displayed at the DebugHandler.
     * Once cleared, new messages are updated as they are received.
     */
    public void clearAllMessages() {
        try {
            // Empties the whole document. A failure is logged, not thrown.
            getDefaultStyledDocument().remove(0, getDefaultStyledDocument().getLength());
        }
        catch (BadLocationException ex) {
            getLogger().error(new StringBuffer("Error while clearing all messages from DebugHandler - ").append(ex.getMessage()).toString());
        }
    }


    /** Fetches the message for the given message code from this handler.
     *
     * @param intMsgCode Message code to look up.
     * @return The message, or null if this handler has no message for the code.
     */
    public Message getMessage(Integer intMsgCode) {
        return (Message) mapMessages.get(intMsgCode);
    }


    /** Initialize the debug handler.
     *
     *
     */
    public void init() {
        // Every handler instance registers its own listener on the shared general properties. The
        // new value is cast to Integer, so the property must carry an Integer.
        AppProps.getInstance().getGeneralProp().addPropertyChangeListener(GeneralProp.PROP_FONT_SIZE, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                Iterator iter = listAttributeSets.iterator();
                SimpleAttributeSet attrSet;
                while(iter.hasNext()) {
                    attrSet = (SimpleAttributeSet) iter.next();
                    StyleConstants.setFontSize(attrSet, (Integer) evt.getNewValue());

                }
            }
        });

        // Each set is put in the list and then configured. All six share the font family and the
        // current font size; only colour, bold and italic differ.
        listAttributeSets.add(attrsetNormal);
        StyleConstants.setFontFamily      (attrsetNormal, "SansSerif");
        StyleConstants.setFontSize        (attrsetNormal, AppProps.getInstance().getGeneralProp().getFontSize());
        StyleConstants.setBold            (attrsetNormal, false);
        StyleConstants.setItalic          (attrsetNormal, false);
        StyleConstants.setForeground      (attrsetNormal, Color.black);

        listAttributeSets.add(attrsetDebug);
        StyleConstants.setFontFamily      (attrsetDebug, "SansSerif");
        StyleConstants.setFontSize        (attrsetDebug, AppProps.getInstance().getGeneralProp().getFontSize());
        StyleConstants.setBold            (attrsetDebug, false);
        StyleConstants.setItalic          (attrsetDebug, false);
        StyleConstants.setForeground      (attrsetDebug, Color.black);

        listAttributeSets.add(attrsetInfo);
        StyleConstants.setFontFamily      (attrsetInfo, "SansSerif");
        StyleConstants.setFontSize        (attrsetInfo, AppProps.getInstance().getGeneralProp().getFontSize());
        StyleConstants.setBold            (attrsetInfo, false);
        StyleConstants.setItalic          (attrsetInfo, false);
        StyleConstants.setForeground      (attrsetInfo, Color.green.darker().darker());

        listAttributeSets.add(attrsetWarn);
        StyleConstants.setFontFamily      (attrsetWarn, "SansSerif");
        StyleConstants.setFontSize        (attrsetWarn, AppProps.getInstance().getGeneralProp().getFontSize());
        StyleConstants.setBold            (attrsetWarn, false);
        StyleConstants.setItalic          (attrsetWarn, false);
        StyleConstants.setForeground      (attrsetWarn, Color.orange.darker());

        listAttributeSets.add(attrsetError);
        StyleConstants.setFontFamily      (attrsetError, "SansSerif");
        StyleConstants.setFontSize        (attrsetError, AppProps.getInstance().getGeneralProp().getFontSize());
        StyleConstants.setBold            (attrsetError, true);
        StyleConstants.setItalic          (attrsetError, false);
        StyleConstants.setForeground      (attrsetError, Color.RED);

        listAttributeSets.add(attrsetTime);
        StyleConstants.setFontFamily      (attrsetTime, "SansSerif");
        StyleConstants.setFontSize        (attrsetTime, AppProps.getInstance().getGeneralProp().getFontSize());
        StyleConstants.setBold            (attrsetTime, false);
        StyleConstants.setItalic          (attrsetTime, true);
        StyleConstants.setForeground      (attrsetTime, Color.GRAY);
    }


    /** Parses the message from MXC, and displays to message in the text window.
     *
     * buf.get(0) is the debug code, which determines the offset displayed in front of the message:
     * if iDebugCodeFrom==iDebugCodeTo, no offset is displayed
     * else if debug code is equal to iDebugCodeTo-1, an additional byte gives the offset
     * else if debug code is equal to iDebugCodeTo, no offset is displayed
     * else the offset is (iDebugCode-iDebugCodeFrom)
     * The next byte is the message code, followed by the message parameters.
     *
     * @param buf ArrayList
     * @return int Number of entries of the buffer that were used, or 0 if the buffer does not hold a valid message.
     * An unknown message code uses only the codes in front of it.
     */
    public int parseCommand(ArrayList buf) {
        // buf holds one Integer per received byte. Every directive in the format consumes entries
        // in order, and indexBuf ends as the count consumed.
        int indexBuf = 0;

        if (buf.size() < 2) { return 0; }  //At a minimum, we need the debug code, and message code

        //Fetch the debug code
        int iDebugCode = ((Integer) buf.get(indexBuf++)).intValue();
        // A debug code is always >= 128, so a smaller first entry means the buffer does not start
        // with a message.
        if (iDebugCode < 128) {
            //invalid command - First byte must be >= 128.
            return 0;
        }

        int iOffset;

        // Example with range 200..210: code 209 reads the offset from the next entry, 210 shows no
        // offset, 203 shows offset 3. With equal bounds no extra entry is read at all.
        if (iDebugCodeTo == iDebugCodeFrom) {
            //This Debug handler wants all message displayed without an offset in front of them.
            iOffset = -1;
        }
        else if (iDebugCode == iDebugCodeTo - 1) {
            //Next byte is the offset
            iOffset = ((Integer) buf.get(indexBuf++)).intValue();
        }
        else if (iDebugCode == iDebugCodeTo) {
            //No offset
            iOffset = -1;
        }
        else {
            //Offset is given by the debug code
            iOffset = iDebugCode - iDebugCodeFrom;
        }

        //Fetch the message code
        if (indexBuf >= buf.size()) { return 0; }
        // The code stays boxed because the message map is keyed by Integer.
        Integer intMsgCode = (Integer) buf.get(indexBuf++);

        //Get message from lookup map
        Message msg = getMessage(intMsgCode);
        // Nothing is displayed, and the debug code, offset and message code are consumed.
        if (msg == null) {
            //Inform MXC that only the codes were used because this code read from the com port was not a valid mesage code
            return indexBuf;
        }

        // The source text is a format string. "%%" gives a literal percent and consumes nothing.
        String strMsgSrc = msg.getSourceMessage();
        StringBuffer strMsg = new StringBuffer(strMsgSrc.length() + 10);
        boolean bFoundDelim = false;
        for (int iSrc = 0; iSrc < strMsgSrc.length(); iSrc++) {
            char c = strMsgSrc.charAt(iSrc);
            if (bFoundDelim) {
                if (c == '%') {
                    strMsg.append('%');
                }
                else if (c == 'x' || c == 'X' || c == 'B') {
                    // x, X and B each take two entries holding ASCII hex digits. Example "0F" =
                    // 15: x shows "0f", X shows "0F", B shows "15". Too few entries rejects the
                    // whole message.
                    if (indexBuf + 2 > buf.size()) { return 0; }
                    //Parse 2 characters which form a HEX (base 16) value, BUT is a String object, e.g.
                    //buffer has 2 bytes representing the 2 ASCII characters "34". These 2 ASCII chars give the value 0x34, which must be converted to an integer value, which is 52.
                    String strVal = new StringBuffer().append( (char) ((Integer) buf.get(indexBuf++)).intValue())
                                                      .append( (char) ((Integer) buf.get(indexBuf++)).intValue())
                                                      .toString();   //string representation of the hex digits
                    int iParam; //Integer representation of the hex digits, e.g. the String "34" will be parsed to the decimal value 52
                    try {
                        // Characters that are not hex digits reject the whole message with 0.
                        iParam = Integer.parseInt(strVal, 16);
                    }
                    catch (Exception ex) {
                        //We got an invalid number parameter
                        return 0;
                    }
                    if (c == 'x') {
                        if (iParam < 16) { strMsg.append('0'); }  //Add a zero if less then 16, e.g. "F" would map to "0F"
                        strMsg.append(Integer.toHexString(iParam).toLowerCase());
                    }
                    else if (c == 'X') {
                        if (iParam < 16) { strMsg.append('0'); }
                        strMsg.append(Integer.toHexString(iParam).toUpperCase());
                    }
                    else if (c == 'B') {
                        strMsg.append(Integer.toString(iParam).toUpperCase());
                    }
                }
                else if (c == 'd') {
                    // Takes one entry and prints its raw value in decimal.
                    if (indexBuf + 1 > buf.size()) { return 0; }
                    strMsg.append(((Integer) buf.get(indexBuf++)).toString());
                }
                else if (c == 's') {
                    // Takes characters up to and including a terminating 0. If no 0 arrives before
                    // the end of buf, the message is rejected.
                    boolean bNullFound = false;
                    while (indexBuf < buf.size()) {
                        int ch = ((Integer) buf.get(indexBuf++)).intValue();
                        if (ch == 0) {
                            bNullFound = true;
                            break;
                        }
                        strMsg.append((char) ch);
                    }
                    if (bNullFound == false) { return 0; }
                }
                else {
                    // An unknown directive is copied through with its percent sign and consumes
                    // nothing.
                    strMsg.append('%').append(c);
                }
                // Only the single character after '%' is a directive. A lone '%' at the very end
                // of the format is dropped.
                bFoundDelim = false;

            } else if (c == '%') {
                bFoundDelim = true;
            } else {
                strMsg.append(c);
            }
        }

        //Display message in text window, with corrent (message type) color.
        if (iOffset == -1) {
            //This Debug handler wants all message displayed without an offset in front of them.
            appendMessage(strMsg.toString(), msg.getType());  //appendMessage now handles adding the message type
        }
        else {
            // Example: offset 3 shows as "3 - " followed by the formatted text.
            appendMessage(new StringBuffer(Integer.toString(iOffset)).append(" - ").append(strMsg.toString()).toString(), msg.getType());
        }

        // The text is appended only after the whole format has parsed. Any early return of 0
        // leaves the document unchanged.
        return indexBuf;
    }

    /** Appends a new message to normal text panel.
     * The new message is appended at the end of the text, without a new line added.
     * Normal text, no code added.
     *
     * @param iChar Character to append
     */
    public void appendMessage(Integer iChar) {
        try {
            // Inserted as one character in the normal style, with no timestamp. Listeners get it
            // with type -1.
            getDefaultStyledDocument().insertString(getDefaultStyledDocument().getLength(), Character.toString((char) iChar.intValue()), attrsetNormal);
        }
        catch (BadLocationException ex) {
            getLogger().error(new StringBuffer("Error while writing message to Default Tab - ").append(ex.getMessage()).toString());
        }

        //Send this character to this DebugHandler listeners
        fireMessageAppended(Character.toString((char) iChar.intValue()), Message.TYPE_NOT_LOG);

    }

    /** Appends a new message to normal text panel.
     * If no message type is given (-1), the text is appended as it is, without a new line added.
     * Else the message is put on a new line after a time stamp, in the color of its type.
     * If INFO will be in Green color.
     *
     * @param str String
     * @param msgType int
     */
    public void appendMessage(String str, int msgType) {

        // Type -1 is raw text: no new line, no timestamp, normal style.
        if (msgType == Message.TYPE_NOT_LOG) {
            //msgType of -1 is used if Chars are received for MSG.
            //Just append str exactly as it is
            try {
                getDefaultStyledDocument().insertString(getDefaultStyledDocument().getLength(), str, attrsetNormal);
            }
            catch (BadLocationException ex) {
                getLogger().error(new StringBuffer("Error while writing message to Default Tab - ").append(ex.getMessage()).toString());
            }

            //Send this character to this DebugHandler listeners
            fireMessageAppended(str, msgType);

            return;
        }

        // Read once so that all time fields come from the same instant.
        Calendar cal = Calendar.getInstance();
        StringBuffer strbuf = new StringBuffer(200);
        // Each typed message starts on a new line with a timestamp like "09:05:03.007 - ".
        strbuf.append("\r\n");
        if (cal.get(Calendar.HOUR_OF_DAY) < 10) { strbuf.append('0');} strbuf.append(cal.get(Calendar.HOUR_OF_DAY)).append(':');
        if (cal.get(Calendar.MINUTE) < 10) { strbuf.append('0');} strbuf.append(cal.get(Calendar.MINUTE)).append(':');
        if (cal.get(Calendar.SECOND) < 10) { strbuf.append('0');} strbuf.append(cal.get(Calendar.SECOND)).append('.');

        //Remember that Calendar.MILLISECOND returns a value between 0 and 999
        if (cal.get(Calendar.MILLISECOND) < 100) {
            //Must be either 2 digits or 1 digit
            if (cal.get(Calendar.MILLISECOND) < 10) {
                // Example: 7 ms gives "007".
                strbuf.append("00");
            }
            else {
                // Example: 42 ms gives "042".
                strbuf.append('0');
            }
        }
        strbuf.append(cal.get(Calendar.MILLISECOND)).append(" - ");

        try {
            getDefaultStyledDocument().insertString(getDefaultStyledDocument().getLength(), strbuf.toString(), attrsetTime);

            // Only types 0 to 3 insert the message text. Any other type still writes the timestamp
            // and still notifies listeners.
            if (msgType == Message.TYPE_ERROR) {         //Error
                getDefaultStyledDocument().insertString(getDefaultStyledDocument().getLength(), str, attrsetError);
            }
            else if (msgType == Message.TYPE_WARN) {    //Warning
                getDefaultStyledDocument().insertString(getDefaultStyledDocument().getLength(), str, attrsetWarn);
            }
            else if (msgType == Message.TYPE_INFO) {    //Info
                getDefaultStyledDocument().insertString(getDefaultStyledDocument().getLength(), str, attrsetInfo);
            }
            else if (msgType == Message.TYPE_DEBUG) {    //Debug
                getDefaultStyledDocument().insertString(getDefaultStyledDocument().getLength(), str, attrsetDebug);
            }

            //Send this message to this DebugHandler listeners
            fireMessageAppended(str, msgType);

        }
        catch (BadLocationException ex) {
            ex.printStackTrace();
        }

        return;
    }

    /**Add a listener. */
    public void addDebugHandlerListener(DebugHandlerListener l) {
        // Adding a listener that is already registered does nothing.
        synchronized (m_listDebugHandlerListeners) {
            if (!m_listDebugHandlerListeners.contains(l)) { m_listDebugHandlerListeners.add(l); }
        }
    }

    /**Removes all listeners*/
    public void removeAllDebugHandlerListeners() {
        synchronized (m_listDebugHandlerListeners) {
            m_listDebugHandlerListeners.clear();
        }
    }

    /**Remove a listener */
    public void removeDebugHandlerListener(DebugHandlerListener l) {
        synchronized (m_listDebugHandlerListeners) {
            m_listDebugHandlerListeners.remove(l);
        }
    }

    /**Fire an event. */
    protected void fireMessageAppended(String strMsg, int iMsgType) {
        // Listeners run while the list is locked and being iterated. A listener must not add or
        // remove listeners from inside messageAppended.
        synchronized (m_listDebugHandlerListeners) {
            Iterator iterator = m_listDebugHandlerListeners.iterator();
            DebugHandlerListener listener;
            while (iterator.hasNext()) {
                listener = (DebugHandlerListener) iterator.next();
                listener.messageAppended(this, strMsg, iMsgType);
            }
        }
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
    protected abstract DefaultStyledDocument getDefaultStyledDocument();
}
