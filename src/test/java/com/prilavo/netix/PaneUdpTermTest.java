/*
 * Starts a PaneUdpTerm receiver and sends "hello netix" from a local socket to the source port in
 * the shared AppProps. It reads the pane's text area by reflection and waits for the text to
 * appear, giving up after five seconds. Afterwards the sockets close and the UDP terminal property
 * listeners are removed.
 */
package com.prilavo.netix;

import static org.junit.Assert.assertTrue;

import com.prilavo.netix.prop.AppProps;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JTextArea;

import org.junit.Test;

/**
 * The UDP terminal shows every datagram that arrives on its local port.
 */
public class PaneUdpTermTest {

	@Test
	public void receivedDatagramIsShown() throws Exception {
		PaneUdpTerm pane = new PaneUdpTerm();
		pane.startRxThread();
		// setAccessible lets the test read txtareaMain whatever its access modifier.
		Field fld = PaneUdpTerm.class.getDeclaredField("txtareaMain");
		fld.setAccessible(true);
		JTextArea txtarea = (JTextArea) fld.get(pane);

		byte[] aby = "hello netix".getBytes();
		DatagramSocket socket = new DatagramSocket();
		long tEnd = System.currentTimeMillis() + 5000;
		// The datagram is sent again every 100 ms, because one sent before the receiver has bound
		// its port is lost.
		while (!txtarea.getText().contains(" - hello netix") && System.currentTimeMillis() < tEnd) {
			socket.send(new DatagramPacket(aby, aby.length, InetAddress.getByName("127.0.0.1"), AppProps.getInstance().getUdpTermProp().getSrcPort()));
			Thread.sleep(100);
		}
		socket.close();
		pane.closeAllSockets();
		//The pane restarts its receiver when the settings change, so it stops listening to them
		java.beans.PropertyChangeListener[] alisteners = AppProps.getInstance().getUdpTermProp().getPropertyChangeListeners();
		for (int i = 0; i < alisteners.length; i++) AppProps.getInstance().getUdpTermProp().removePropertyChangeListener(alisteners[i]);
		assertTrue(txtarea.getText(), txtarea.getText().contains(" - hello netix"));
	}
}
