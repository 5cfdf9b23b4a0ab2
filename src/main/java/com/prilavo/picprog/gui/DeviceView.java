package com.prilavo.picprog.gui;

/**
 * A view that shows a DeviceModel. The DeviceModel only keeps a reference to its view.
 */
public interface DeviceView {

}
