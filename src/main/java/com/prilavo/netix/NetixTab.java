/*
 * Operations the main panel calls on each tab it hosts.
 */
package com.prilavo.netix;

public interface NetixTab {
	public void clearAllMessages();
	public void appendMsg(String Msg);
	public void closeAllSockets();
	public void prepareToExit();
}
