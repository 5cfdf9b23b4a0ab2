package com.prilavo.mxd;

/**
 * <p>Title: Listener for a DebugHandler.</p> 
 *
 */
public interface DebugHandlerListener {

    /** Called when a message has been appended to a DebugHandler.
     *
     * @param source DebugHandler the message was appended to
     * @param strMsg String message
     * @param msgType Message type, or -1 for plain text.
     */
    public void messageAppended(DebugHandler source, String strMsg, int msgType);
}
