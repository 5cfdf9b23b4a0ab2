/*
 * Builds a small Swing dialog with one button; each click sends one UDP datagram with a fixed text
 * to the target IP address and destination port read from the shared UDP terminal settings. The
 * content pane and button are created lazily by their getters, which initialize() calls through
 * setContentPane. main() opens the dialog with no owner frame.
 */
package com.prilavo.netix;

import com.prilavo.netix.prop.AppProps;
import com.prilavo.netix.prop.UdpTermProp;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class UdpTestTx extends JDialog {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JButton btnSend = null;
	/**
	 * This method initializes btnSend	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSend() {
		// Created only on the first call, so the action listener is attached once and later calls
		// return the same button.
		if (btnSend == null) {
			btnSend = new JButton();
			btnSend.setText("Send Message");
			btnSend.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
	            //Send a message to the target IP address and destination port of the UDP terminal settings
		        //Create new datagram packet for sending
		        DatagramSocket socket = null;
				try {
					

					//Create byte array containing the message
			        String message = "Hello From UdpTest";
			        byte[] txBuf = new byte[message.length()];
			        
			        // Each char is cast to a byte, keeping only its low 8 bits; this gives one
			        // byte per char because the message is plain ASCII.
			        for (int i=0;i<message.length();i++) {
			        	txBuf[i] = (byte)message.charAt(i);
			        }
			        
	            	if (socket == null)
	            		socket = new DatagramSocket();
	            		
	            	UdpTermProp propUdpTerm = AppProps.getInstance().getUdpTermProp();
	            	// The target is read on every click, so changed settings apply to the next
	            	// send; a lookup failure throws and is logged below.
	            	DatagramPacket packetTx = new DatagramPacket(txBuf, txBuf.length, InetAddress.getByName(propUdpTerm.getTargetIpAddress()), propUdpTerm.getDstPort());
	            	socket.send(packetTx);
	            	socket.close();				
					
					
					
				} catch (Exception ex) {
					System.out.println("Error while sending UDP message - " + ex.getMessage());
				} finally {
					// Also closes the socket when the address lookup or the send throws before the
					// close in the try block.
					if (socket != null) socket.close();
				}				}
			});
		}
		return btnSend;
	}

	public static void main(String[] args) {
		UdpTestTx udpTestTx = new UdpTestTx(null);
		udpTestTx.pack();
		udpTestTx.setVisible(true);

	}

	public UdpTestTx(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
	      
	    setSize(300, 200);
	    setContentPane(getJContentPane());
	}

	/**
	 * This method initializes jContentPane	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(getBtnSend(), BorderLayout.NORTH);
		}
		return jContentPane;
	}



}
