package com.prilavo.netix;

/**
 * This interface must be implemented by anything that wants information on what the Connection is doing. 
 */
public interface MessageListener {
    //When you implement this interface, make sure that you put code inside code to do invokeLater and invokeAndWait.

    // -------------------------- OTHER METHODS --------------------------
    /**
     * Called when the controller is still working on a task, and want to keep the user updated.
     * 
     * @param Msg    Progress Message to be displayed
     */
    public void progressMessage(String Msg);

}
