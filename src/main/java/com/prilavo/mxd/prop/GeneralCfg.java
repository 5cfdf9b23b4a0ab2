/*
 * Shows the general settings tab: a font size choice and a serial port box with port and baud rate
 * choices. The constructor first runs initComponents, which fills each combo box from fixed lists
 * or the detected serial ports, selects the value stored in the shared AppProps GeneralProp and
 * then adds listeners that write user picks back to it. initialize then lays the same lazily
 * created widgets out in panels. Picking a port or baud rate sets a flag that callers read through
 * mustAppBeRestarted once the dialog closes.
 */
package com.prilavo.mxd.prop;

import gnu.io.CommPortIdentifier;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * This JPanel is to display the General settings Tab in a tabbed panel.
 */
public class GeneralCfg extends JPanel {
	
	/**
	 * Set before the constructor body runs, so initComponents can read stored values; the first
	 * getInstance call loads the XML properties file.
	 */
	AppProps appProps = AppProps.getInstance();
	
	private JPanel jPanel1 = null;
	private JPanel jPanel = null;
	private JPanel jPanel2 = null;
	private JLabel jLabel = null;
	private JComboBox comboFontSize = null;
	private JPanel jPanel3 = null;
	private JLabel jLabel1 = null;
	private JLabel jLabel2 = null;
	private JComboBox comboCommPort = null;
	private JComboBox comboBaud = null;
	private JPanel jPanel4 = null;

	//When true, then the application must be restarted for changes here to take affect.
	private boolean bRestartApp;
	
	/**
	 * This is the default constructor
	 */
	public GeneralCfg() {
		super();
		initComponents();
		initialize();
		// Selections are made before the listeners are added, so filling the boxes never changes a
		// property or sets this flag.
		bRestartApp = false;
	}

	/**
	 * True once the user has picked a port or baud rate; font size picks never set it.
	 */
	public boolean mustAppBeRestarted() {
		return bRestartApp;
	}
	/**
	 * This method fills the combo boxes and adds their listeners
	 * 
	 */
	public void initComponents() {
		
		// This local refers to the same object as the field, because the getter creates the field
		// on first call and returns it; the listener below reads the selection through this local.
		JComboBox comboFontSize = getComboFontSize();
		comboFontSize.addItem(new Integer(8));
		comboFontSize.addItem(new Integer(9));
		comboFontSize.addItem(new Integer(10));
		comboFontSize.addItem(new Integer(11));
		comboFontSize.addItem(new Integer(12));
		comboFontSize.addItem(new Integer(14));
		comboFontSize.addItem(new Integer(16));
		comboFontSize.addItem(new Integer(18));
		comboFontSize.addItem(new Integer(20));
		// If the stored size is not in the list, for example 13, the first item added (8) stays
		// shown and the property keeps 13 until the user picks a size.
		comboFontSize.setSelectedItem(new Integer(appProps.getGeneralProp().getFontSize()));

		comboFontSize.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// setFontSize fires a property change only when the new size differs from the
				// stored one.
				appProps.getGeneralProp().setFontSize((Integer)comboFontSize.getSelectedItem());
			}
		});
				

		JComboBox comboCommPort = getComboCommPort();
		CommPortIdentifier portId;
		// Only ports of serial type are listed; with no serial ports the box stays empty and the
		// stored port cannot be selected.
		Enumeration portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			portId = (CommPortIdentifier) portList.nextElement();
			if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				comboCommPort.addItem(portId.getName());
			}
		}
		comboCommPort.setSelectedItem(appProps.getGeneralProp().getCommPort());

		comboCommPort.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				appProps.getGeneralProp().setCommPort((String)comboCommPort.getSelectedItem());
				// Set on every selection event, even when the picked port equals the stored one
				// and setCommPort changes nothing.
				bRestartApp = true;
			}
		});
		
		JComboBox comboBaud = getComboBaud();
		comboBaud.addItem(new Integer(2400));
		comboBaud.addItem(new Integer(4800));
		comboBaud.addItem(new Integer(9600));
		comboBaud.addItem(new Integer(19200));
		comboBaud.addItem(new Integer(38400));
		comboBaud.addItem(new Integer(57600));
		comboBaud.addItem(new Integer(115200));
		comboBaud.addItem(new Integer(230400));
		comboBaud.addItem(new Integer(345600));
		comboBaud.addItem(new Integer(460800));
		// As with font size, a stored rate outside this list leaves 2400, the first item, on
		// display.
		comboBaud.setSelectedItem(new Integer(appProps.getGeneralProp().getBaudRate()));

		comboBaud.addActionListener(
		new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				appProps.getGeneralProp().setBaudRate((Integer)comboBaud.getSelectedItem());
				bRestartApp = true;
			}
		});
				
	}
	

	/**
	 * This method initializes this
	 * 
	 */
	private void initialize() {
		// Stacks from top to bottom an empty panel, the font size row, the port box and a filler
		// panel.
		this.setLayout(new BoxLayout (this, BoxLayout.Y_AXIS));
		this.setSize(300, 200);
		this.add(getJPanel(), null);
		this.add(getJPanel2(), null);
		this.add(getJPanel3(), null);
		this.add(getJPanel1(), null);
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			// The tall preferred height lets this filler claim the leftover vertical space, which
			// keeps the rows above near the top.
			jPanel1.setPreferredSize(new Dimension(10, 1000));
		}
		return jPanel1;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			jPanel = new JPanel();
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
			
		if (jPanel2 == null) {
			jLabel = new JLabel();
			jLabel.setText("Font Size: ");
			jPanel2 = new JPanel();
			// The nested getJPanel2 call returns the panel just assigned, because jPanel2 is no
			// longer null at this point.
			jPanel2.setLayout(new BoxLayout (getJPanel2(), BoxLayout.X_AXIS));
			jPanel2.add(jLabel, null);
			jPanel2.add(getComboFontSize(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes comboFontSize	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getComboFontSize() {
		// Created once on first call, so initComponents and the layout code work on the same box
		// whichever runs first.
		if (comboFontSize == null) {
			comboFontSize = new JComboBox();
			comboFontSize.setBackground(Color.white);
		}
		return comboFontSize;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			// Grid: row 0 holds the port label and box, row 1 the small spacer in column 0, row 2
			// the baud label and box; weightx 1.0 lets both boxes stretch across the width.
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.gridx = 0;
			gridBagConstraints3.gridy = 1;
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints1.gridy = 2;
			gridBagConstraints1.weightx = 1.0;
			gridBagConstraints1.gridx = 1;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.gridx = 1;
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.anchor = GridBagConstraints.WEST;
			gridBagConstraints2.gridy = 0;
			jLabel1 = new JLabel();
			jLabel1.setText("Communications Port: ");
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText("Baud Rate: ");
			jPanel3 = new JPanel();
			jPanel3.setLayout(new GridBagLayout());
			jPanel3.setBorder(BorderFactory.createTitledBorder(null, "Comm Port Settings", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
			jPanel3.add(jLabel1, gridBagConstraints2);
			jPanel3.add(jLabel2, gridBagConstraints11);
			jPanel3.add(getComboCommPort(), gridBagConstraints);
			jPanel3.add(getComboBaud(), gridBagConstraints1);
			jPanel3.add(getJPanel4(), gridBagConstraints3);
		}
		return jPanel3;
	}

	/**
	 * This method initializes comboCommPort	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getComboCommPort() {
		if (comboCommPort == null) {
			comboCommPort = new JComboBox();
			comboCommPort.setBackground(Color.white);
		}
		return comboCommPort;
	}

	/**
	 * This method initializes comboBaud	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getComboBaud() {
		if (comboBaud == null) {
			comboBaud = new JComboBox();
			comboBaud.setBackground(Color.white);
		}
		return comboBaud;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			jPanel4 = new JPanel();
			// Its 5 by 5 size makes the gap between the port and baud rows.
			jPanel4.setPreferredSize(new Dimension(5, 5));
		}
		return jPanel4;
	}

}
