package com.prilavo.xmlprops;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This defines a Remote interface used to access XMLProp object via RMI.
 *
 */
public interface XMLPropsRmi extends Remote {

  /**
   * Get the XMLProp from the XMLProps data structure.
   *
   * @param name XML path of property to retrieve.
   *
   * @return The XMLProp object that was requested.
   * @throws RemoteException if fails
   */
  public XMLProp getXMLProp(String name) throws RemoteException;

  /**
   * Get the contents of the XML file.
   *
   * @return The full contents of the XML file in an array of bytes.
   * @throws RemoteException if fails
   */
  public byte[] getXMLFileContents() throws RemoteException;

}
