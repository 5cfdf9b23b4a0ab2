package com.prilavo.picprog.dev;

/**
 * Receives the section name used as key in the model's section map.
 */
public interface DeviceModelListener {

   /**
    * Notifies the listener that the given section of the model has changed.
    * 
    * @param strSection String indicating the section which changed.
    */
   public void sectionChanged(String strSection);


}
