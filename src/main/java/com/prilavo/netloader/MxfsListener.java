package com.prilavo.netloader;

/**
 * Both methods run on the thread writing the image, while the sender holds its listener lock.
 */
public interface MxfsListener {

  /**
   * Called when a progress message string must be sent to the user.
   * @param strMsg
   */
  public void progressMessage(String strMsg);

  /**
   * Called when a progress message string must be sent to the user, and all further messages must be displayed on the same line.
   * @param strMsg
   */
  public void progressMessageSameLine(String strMsg);

}
