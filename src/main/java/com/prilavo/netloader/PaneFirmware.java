package com.prilavo.netloader;

import com.prilavo.netloader.prop.AppProps;
import com.prilavo.net.ftp.FtpBean;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

/**
 * This JPanel holds a JTextArea to hold upload firmware progress messages, JTextFields to hold the firmware hex file
 * and webpage image file path names with browse buttons, an upgrade button, a connect button, an upload webpages
 * button and a cancel button. It also contains JTextFields to hold the target board's IP address and name.
 * The panels show titled borders. Input fields are initialized from, and changes are saved to, AppProps.
 */
public class PaneFirmware extends JPanel {
	/**
	 * Reference to the Log4j Logger class to use.
	 */
	static private Logger m_logger = null;

	private JPanel       paneMessage     = null;
	private JPanel       paneSettings    = null;
	private JPanel       paneSetTop      = null;
	private JPanel       paneSetBtn      = null;
	private JLabel       jLabel          = null;
	JTextField           txtfldTargetIp    = null;
	private JButton      btnBrowse       = null;
	private JTextField   txtfldFile      = null;
	private JScrollPane  scrlpaneMessage = null;
	JTextArea            msgpaneFirmware    = null;
	private JButton      btnUpgrade         = null;
	private JButton      btnConnect         = null;
	private JButton      btnCancel          = null;
	private JPanel paneFiller         = null;
	private JPanel jPanel             = null;
	private JPanel jPanel1            = null;

	AppProps appProps = AppProps.getInstance();
	UpdateFirmware m_updateFirmware = null;
	PasswordDlg passwordDlg = null;

	int m_iRomSize;
	volatile boolean m_bConnected = false;
	volatile boolean m_bCancelRequest = false;
	
	/**
	 * States of Target, used for correctly setting button states.
	 */
	private static final int TARGET_IDLE                    = 0;
	private static final int TARGET_CONNECTING              = 1;
	private static final int TARGET_ERASING                 = 2;
	private static final int TARGET_PROGRAMMING             = 3;
	private static final int TARGET_EXITING_BOOTLOADER_MODE = 4;
	private static final int TARGET_UPLOADING_WEBFILE       = 5;
	
	/**
	 * Holds the current target action that is being performed. One of the TARGET_xxx values.
	 */
	int iCurrentTargetAction = TARGET_IDLE;
	
	/**
	 * True if the firmware hex file chosen in {@link #txtfldFile} is valid.
	 */
	boolean m_bFileChosen = false;

	/**
	 * True if the webapge image file chosen in {@link #txtfldWebpage} is valid.
	 */
	boolean m_bWebpageFileChosen = false;
	
	private JPanel jPanel2 = null;
	private JLabel jLabel2 = null;
	JCheckBox checkboxUpdateEE = null;
	private JPanel jPanel3 = null;

	private boolean bIntializationFinished = false;
	private JPanel jPanel4 = null;
	private JPanel jPanel5 = null;
	private JLabel jLabel3 = null;
	private JCheckBox checkboxResetBeforeConnect = null;
	JTextField txtfldTargetIpOrName = null;
	private JLabel jLabel4 = null;
	private JPanel jPanel6 = null;
	private JPanel paneFiles = null;
	private JLabel jLabel11 = null;
	private JLabel jLabel111 = null;
	private JTextField txtfldWebpage = null;
	private JButton btnBrowseWebpage = null;
	private JButton btnUploadWebpages = null;
	private JPanel jPanel7 = null;

	public PaneFirmware() {
		super();
		initialize();

		//Initiate static values, ROM size is 64KB
		m_iRomSize = 65536;
						
		//Initialize input fields with saved properties from AppProps
		initSavedValue();

		//Set buttons to correct inbitial state
		updateButtonStates();

		//Thread to update button states a second after opening the application. This will ensure that the Connect button is correctly disabled
		final Thread t = new Thread() {
			public void run() {
				super.run();
				try {Thread.sleep(1000);} catch (InterruptedException e1) {}

				updateButtonStates();
			}
		};
		t.start();
		
		//Enable actionListeners
		bIntializationFinished = true;
	}

	/**
	 * Initialize input fields with saved properties from AppProps
	 */
	private void initSavedValue() {
		
		//Set last used values
		txtfldFile.setText(appProps.getFirmwareProp().getLastLoadedFile());
		txtfldWebpage.setText(appProps.getFirmwareProp().getLastLoadedWebpageFile());
		txtfldTargetIp.setText(appProps.getGeneralProp().getTargetIpAddress());
		txtfldTargetIpOrName.setText(txtfldTargetIp.getText());
		checkboxUpdateEE.setSelected(appProps.getFirmwareProp().isUpdateEE());
		checkboxResetBeforeConnect.setSelected(appProps.getFirmwareProp().isResetBeforeConnect());
		appendMsg("Initialized with Default values");
	}

	/**
	 * Updates the button enabled / disabled states. Must be called if the state of the target
	 * changes, for example: Connect, Upgrade, etc.<br>
	 * The following buttons are affected: Connect, Upgrade, Upload Webpages, Cancel.
	 */
	void updateButtonStates() {
		
		//Idle state, buttons depend on whether we are connected
		if (iCurrentTargetAction == TARGET_IDLE) {
			m_bCancelRequest = false;
			btnConnect.setEnabled(!m_bConnected);
			btnCancel.setEnabled(m_bConnected);
			btnUpgrade.setEnabled(m_bConnected);
			btnUploadWebpages.setEnabled(!m_bConnected);
		}
		else {
			//Cancel only enabled if not currently exiting bootloader mode
			btnCancel.setEnabled((!m_bCancelRequest) && (iCurrentTargetAction != TARGET_EXITING_BOOTLOADER_MODE));

			//When doing action, no other button may be enabled
			btnConnect.setEnabled(false);
			btnUpgrade.setEnabled(false);
			btnUploadWebpages.setEnabled(false);
		}
	}

	/**
	 * Checks the IP address in txtfldTargetIp (GUI) against the saved IP address in appProps.
	 * Returns true if no change, or if it's in a correct IP address format, else false.
	 * If IP address was wrong, a message is shown with JOptionPane, and the GUI txtfldTargetIp will
	 * be set to hold focus.
	 * 
	 * @return True if no change, or if it's in a correct IP address format, else false.
	 */
	private boolean checkIpAddress() {
		boolean bOk = true; 

		//If address has changed from saved value, check it
		if (!txtfldTargetIp.getText().equals(appProps.getGeneralProp().getTargetIpAddress())) {
			//Assume wrong format
			bOk = false;
			String strIpAddressNew = txtfldTargetIp.getText().trim();

			//Split into the four parts of the address
			String[] astr = strIpAddressNew.split("[.]", -1);
			System.out.println("Len = " + astr.length);

			try {
				//The address must have exactly four parts
				if (astr.length == 4) {
					int i0 = Integer.parseInt(astr[0]);
					int i1 = Integer.parseInt(astr[1]);
					int i2 = Integer.parseInt(astr[2]);
					int i3 = Integer.parseInt(astr[3]);
					if (i0 < 0 || i0 > 255 || i1 < 0 || i1 > 255 || i2 < 0 || i2 > 255 || i3 < 0 || i3 > 255) {
					} else {
						//Format was correct!
						bOk = true;
					}
				}
			} catch (NumberFormatException e2) {
			}

			
			if (bOk == true)
				//If the IP address is ok, save it to appProps
				appProps.getGeneralProp().setTargetIpAddress(strIpAddressNew);
			else {
				//Show warning dialog box
				JOptionPane.showMessageDialog(null, "The given IP address has a wrong format", "IP Address Format Error", JOptionPane.ERROR_MESSAGE);
				
				//The following is done to make requestFocus() work, a thread to run request delayed after showMessage dialog.
				final Thread t = new Thread() {
					public void run() {
						super.run();
						try {Thread.sleep(100);} catch (InterruptedException e1) {}		//Wait to ensure message box will be closed
						txtfldTargetIp.requestFocus();
					}
				};
				t.start();
			}
		}
			
		return bOk;
	}

	/**
	 * Append given message to end of msgpaneFirmware TextArea. It will should 
	 * be inserted into a new line, with the current time prepended.
	 * 
	 * @param str Message to append after current time.
	 */
	final void appendMsg(String str) {
		// Append String
		Calendar cal = Calendar.getInstance();
		StringBuffer strbuf = new StringBuffer(200);
		strbuf.append("\r\n");
		
		if (cal.get(Calendar.HOUR_OF_DAY) < 10)
			strbuf.append('0');
		strbuf.append(cal.get(Calendar.HOUR_OF_DAY)).append(':');
		
		if (cal.get(Calendar.MINUTE) < 10)
			strbuf.append('0');
		strbuf.append(cal.get(Calendar.MINUTE)).append(':');
		
		if (cal.get(Calendar.SECOND) < 10)
			strbuf.append('0');
		strbuf.append(cal.get(Calendar.SECOND)).append('.');
		
		if (cal.get(Calendar.MILLISECOND) < 100) {
			if (cal.get(Calendar.MILLISECOND) < 10)
				strbuf.append("00");
			else
				strbuf.append('0');
		}
		strbuf.append(cal.get(Calendar.MILLISECOND)).append(" - ");
		strbuf.append(str);
		msgpaneFirmware.append(strbuf.toString());
		msgpaneFirmware.setCaretPosition(msgpaneFirmware.getDocument().getLength());
	}

	private void initialize() {
		this.setLayout(new java.awt.BorderLayout());
		this.setSize(472, 298);
		this.add(getJPanel(), java.awt.BorderLayout.CENTER);
		this.add(getJPanel1(), java.awt.BorderLayout.NORTH);
	}

	/**
	 * Call this method to get a reference to the logger for this class.
	 * 
	 * @return Logger to use for this class.
	 */
	protected static Logger getLogger() {
		if (m_logger == null) {
			m_logger = Logger.getLogger(PaneFirmware.class);
		}
		return m_logger;
	}
	
	/**
	 * This method initializes paneMessage
	 *
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel() {
		if (paneMessage == null) {
			javax.swing.border.TitledBorder titledBorder2 = javax.swing.BorderFactory.createTitledBorder(null, "Message Window", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), java.awt.Color.black);
			titledBorder2.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
			paneMessage = new JPanel();
			paneMessage.setLayout(new java.awt.BorderLayout());
			paneMessage.setBorder(titledBorder2);
			paneMessage.add(getScrlpaneMessage(), java.awt.BorderLayout.CENTER);
		}
		return paneMessage;
	}

	/**
	 * This method initializes paneSettings	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if(paneSettings == null) {
			paneSettings = new JPanel();
			paneSettings.setLayout(new BoxLayout(getJPanel1(), BoxLayout.Y_AXIS));
			paneSettings.add(getPaneFiles(), null);
			paneSettings.add(getPaneSetTop(), null);
			paneSettings.add(getJPanel4(), null);
			paneSettings.add(getPaneSetBtn(), null);
		}
		return paneSettings;
	}

	/**
	 * Pane holding the target settings
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPaneSetTop() {
		if (paneSetTop == null) {
			java.awt.GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
			gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints7.gridy = 0;
			gridBagConstraints7.weightx = 1.0;
			gridBagConstraints7.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints7.gridx = 2;
			java.awt.GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints.gridy = 0;
			javax.swing.border.TitledBorder titledBorder1 = javax.swing.BorderFactory.createTitledBorder(null, "Settings", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51));
			titledBorder1.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
			java.awt.GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
			gridBagConstraints13.gridx = 0;
			gridBagConstraints13.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints13.gridwidth = 4;
			gridBagConstraints13.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints13.gridy = 4;
			java.awt.GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
			gridBagConstraints12.gridx = 0;
			gridBagConstraints12.gridwidth = 4;
			gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints12.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints12.gridy = 3;
			java.awt.GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints3.gridx = 2;
			java.awt.GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridy = 1;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints2.gridx = 2;
			java.awt.GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.insets = new Insets(0, 2, 0, 2);
			jLabel = new JLabel();
			jLabel.setText("Target IP Address for Bootloader:");			//Default text
			jLabel.setToolTipText("<html>Gives the target board\'s configured IP address, for example \"10.1.0.1\".<br>" +
					"This is the IP address configured on the \"Network Settings\" page of the target <br>" +
					"board\'s web interface, and is used by the bootloader program during startup.");

			paneSetTop = new JPanel();
			paneSetTop.setLayout(new java.awt.GridBagLayout());
			paneSetTop.setBorder(titledBorder1);
			paneSetTop.add(jLabel, gridBagConstraints1);
			paneSetTop.add(getTxtfldTargetIp(), gridBagConstraints2);
			paneSetTop.add(getJPanel22(), gridBagConstraints12);
			paneSetTop.add(getJPanel5(), gridBagConstraints13);
			paneSetTop.add(jLabel4, gridBagConstraints);
			paneSetTop.add(getTxtfldTargetIpOrName(), gridBagConstraints7);
		}
		return paneSetTop;
	}

	/**
	 * This method initializes paneSetBtn
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getPaneSetBtn() {
		if (paneSetBtn == null) {
			paneSetBtn = new JPanel();
			paneSetBtn.setLayout(new BoxLayout(getPaneSetBtn(), BoxLayout.X_AXIS));
			paneSetBtn.add(getJPanel3(), null);
			paneSetBtn.add(getBtnUpgrade(), null);
			paneSetBtn.add(getJPanel12(), null);
			paneSetBtn.add(getBtnConnect(), null);
			paneSetBtn.add(getJPanel2(), null);
			paneSetBtn.add(getBtnUploadWebpages(), null);
			paneSetBtn.add(getJPanel7(), null);
			paneSetBtn.add(getBtnCancel(), null);
			paneSetBtn.add(getPaneFiller(), null);
		}
		return paneSetBtn;
	}

	/**
	 * This method initializes txtfldTargetIp	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtfldTargetIp() {
		if (txtfldTargetIp == null) {
			txtfldTargetIp = new JTextField();
		}
		return txtfldTargetIp;
	}

	/**
	 * This method initializes btnBrowse	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnBrowse() {
		if (btnBrowse == null) {
			btnBrowse = new JButton();
			btnBrowse.setText("Browse");
			btnBrowse.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnBrowseActionPerformed(e);
				}
			});
		}
		return btnBrowse;
	}

	/**
	 * This method initializes txtfldFile	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtfldFile() {
		if (txtfldFile == null) {
			txtfldFile = new JTextField();
		}
		return txtfldFile;
	}

	/**
	 * This method initializes scrlpaneMessage	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrlpaneMessage() {
		if (scrlpaneMessage == null) {
			scrlpaneMessage = new JScrollPane();
			scrlpaneMessage.setViewportView(getMsgpaneFirmware());
		}
		return scrlpaneMessage;
	}

	/**
	 * This method initializes msgpaneFirmware	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getMsgpaneFirmware() {
		if (msgpaneFirmware == null) {
			msgpaneFirmware = new JTextArea();
			msgpaneFirmware.setEditable(false);
		}
		return msgpaneFirmware;
	}

	/**
	 * This method initializes btnUpgrade	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnUpgrade() {
		if (btnUpgrade == null) {
			btnUpgrade = new JButton();
			btnUpgrade.setText("Upgrade Firmware");
			btnUpgrade.setToolTipText("Upgrades the firmware with given hex file");
			btnUpgrade.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnUpgradeActionPerformed(e);
				}
			});
		}
		return btnUpgrade;
	}

	/**
	 * This method initializes btnConnect	
	 *	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnConnect() {
		if (btnConnect == null) {
			btnConnect = new JButton();
			btnConnect.setText("Connect");
			btnConnect.setToolTipText("Connects to the bootloader. The Target board must be reset to connect.");
			btnConnect.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnConnectActionPerformed(e);
				}
			});
		}
		return btnConnect;
	}

	/**
	 * This method initializes btnCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText("Cancel ");
			btnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					System.out.println("actionPerformed()");
				}
			});
			btnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnCancelActionPerformed(e);
				}
			});
		}
		return btnCancel;
	}

	/**
	 * This method initializes paneFiller	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPaneFiller() {
		if (paneFiller == null) {
			paneFiller = new JPanel();
		}
		return paneFiller;
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel == null) {
			jPanel = new JPanel();
			jPanel.setMaximumSize(new Dimension(5, 5));
			jPanel.setPreferredSize(new Dimension(5, 5));
			jPanel.setMinimumSize(new Dimension(5, 5));
		}
		return jPanel;
	}

	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel12() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setMaximumSize(new Dimension(5, 5));
			jPanel1.setPreferredSize(new Dimension(5, 5));
			jPanel1.setMinimumSize(new Dimension(5, 5));
		}
		return jPanel1;
	}

	/**
	 * This method is called when the btnBrowse button is pressed. 
	 * It allows selecting a hex file	
	 * 	
	 * @param evt Event argument
	 */
	private void btnBrowseActionPerformed(java.awt.event.ActionEvent evt) { 
		//Allows selection of a hex file. Modal.
		JFileChooser chooser = new JFileChooser();
		FileFilterHex filter = new FileFilterHex();
		chooser.setFileFilter(filter);

		File fileCurrentDirectory = new File(appProps.getFirmwareProp().getLastLoadedFile());
		
		if(fileCurrentDirectory.exists())
			chooser.setCurrentDirectory(fileCurrentDirectory);
		
		//Show open dialog; this method does not return until the dialog is closed
		int returnVal = chooser.showOpenDialog(null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			//Save path and name of file we just selected
			appProps.getFirmwareProp().setLastLoadedFile(chooser.getSelectedFile().getPath());
			txtfldFile.setText(chooser.getSelectedFile().getPath());

			//Update m_bFileChosen
			File f = new File(txtfldFile.getText());
			m_bFileChosen = f.exists();
			updateButtonStates();
		}
	}

	/**
	 * This method is called when the btnBrowseWebpage button is pressed. 
	 * It allows selecting a webpage *.img file	
	 * 	
	 * @param evt Event argument
	 */
	private void btnBrowseWebpagesActionPerformed(java.awt.event.ActionEvent evt) { 
		//Allows selection of an img file. Modal.
		JFileChooser chooser = new JFileChooser();
		FileFilterImg filter = new FileFilterImg();
		chooser.setFileFilter(filter);

		File fileCurrentDirectory = new File(appProps.getFirmwareProp().getLastLoadedWebpageFile());
		
		if(fileCurrentDirectory.exists())
			chooser.setCurrentDirectory(fileCurrentDirectory);
		
		//Show open dialog; this method does not return until the dialog is closed
		int returnVal = chooser.showOpenDialog(null);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			//Save path and name of file we just selected
			appProps.getFirmwareProp().setLastLoadedWebpageFile(chooser.getSelectedFile().getPath());
			txtfldWebpage.setText(chooser.getSelectedFile().getPath());

			//Update m_bWebpageFileChosen
			File f = new File(txtfldWebpage.getText());
			m_bWebpageFileChosen = f.exists();
			updateButtonStates();
		}
	}




	/**
	 * This method is called when the btnUploadWebpages button is pressed. 
	 * 	
	 * @param evt Event argument
	 */
	private void btnUploadWebpagesActionPerformed(java.awt.event.ActionEvent evt) {
		//Create a File object for given webpage image file
		final File fileWebpage = new File(txtfldWebpage.getText());

		//Webpage image file must exist
		if (fileWebpage.exists() == false) {
			appendMsg("Given Webpages image file does not exist!");
			return;
		}

		//Get password. Display password dialog box if not already created
		if (passwordDlg == null) {
			passwordDlg = new PasswordDlg(null);
			
			//Set initial values
			passwordDlg.chkboxRemeberUnPw.setSelected(true);
			passwordDlg.txtfldUsername.setText("admin");
			passwordDlg.txtfldPassword.setText("pw");
			
			//Password dialog box is modal
			passwordDlg.setModal(true);
			passwordDlg.setLocationRelativeTo(null);
		}
		else if (passwordDlg.chkboxRemeberUnPw.isSelected() == false) {
			//"Remember Username and Password" not enabled, reset username and password
			passwordDlg.txtfldUsername.setText("");
			passwordDlg.txtfldPassword.setText("");
		}
		passwordDlg.show();
		if (passwordDlg.bOKSelected == false)
			return;

		//Spawn a thread to do the FTP
		final Thread t = new Thread() {
			public void run() {
				super.run();
				
				//FTP webpages file to target
				if (fileWebpage.exists()) {
	
					appendMsg("Do not close program or switch target's power off!");
		
					//Show that we are busy trying to program webpages file via FTP
					iCurrentTargetAction = TARGET_CONNECTING;
					updateButtonStates();
					
					FtpBean ftp = new FtpBean(new FtpReplyResourceBundleSBC());
					
					//Try to connect to FTP server, do a max of 10 tries	
					int iConTries;
					String strServer = txtfldTargetIpOrName.getText().trim();	//FTP Server host name

					try {
						//Set timeout configured in the webpage properties
						ftp.setSocketTimeout(appProps.getWebpageProp().getTimeout());
					} catch (Exception ex) {
						appendMsg("Could not configure timeout for FTP connectorion!");
						iCurrentTargetAction = TARGET_IDLE;	//No longer busy
						updateButtonStates();
						try {ftp.close();} catch (Exception ex1) {}
						return;
					}
					
					for (iConTries = 0; iConTries < 120; iConTries++) {
						
						if (iConTries == 10) {
							appendMsg("Could not establishing FTP connection to Target!");
							iCurrentTargetAction = TARGET_IDLE;	//No longer busy
							updateButtonStates();
							try {ftp.close();} catch (Exception ex1) {}
							return;
						}

						//Check for cancel request
						if (m_bCancelRequest) {
							m_bCancelRequest = false;
							iCurrentTargetAction = TARGET_IDLE;
							updateButtonStates();
							getLogger().info("Canceled - did not establish FTP connection to Target!");
							appendMsg("Canceled - did not establish FTP connection to Target!");
							try {ftp.close();} catch (Exception ex1) {}
							return;
						}	

						try {
							appendMsg("Establishing FTP connection to Target...");
							getLogger().info("Trying to connect to FTP server: " + strServer);
							ftp.ftpConnect(strServer, passwordDlg.txtfldUsername.getText(), passwordDlg.txtfldPassword.getText());
							appendMsg("Connected to FTP Server");
							iCurrentTargetAction = TARGET_UPLOADING_WEBFILE;	//Show that we are busy trying to send File via FTP
							updateButtonStates();
							break;
						} catch (Exception ex) {
							appendMsg("Could not connect: " + ex.getMessage());
						}
					}
						
					//Begin uploading
					try {
						ftp.setPassiveModeTransfer(false);
						appendMsg("Uploading file to FTP Server");
						ftp.putBinaryFile(fileWebpage.getAbsolutePath(), "index.img");
						appendMsg("File Successfully sent!");
						ftp.close();
					} catch (Exception ex) {
						appendMsg("Error during FTP file upload - " + ex.getMessage());
					} finally {
						try {ftp.close();} catch (Exception ex1) {}
					}
				}

				//Show that we are idle again
				iCurrentTargetAction = TARGET_IDLE;
				updateButtonStates();
			}
		};
		t.start();

	}

	/**
	 * Upgrades the firmware of the current target with the hex file given in txtfldFile. 
	 * 	
	 * @param evt Event argument
	 */
	private void btnUpgradeActionPerformed(java.awt.event.ActionEvent evt) {
		//Create a File object for given firmware hex file
		final File fileHex = new File(txtfldFile.getText());

		//Firmware hex file must exist
		if (fileHex.exists() == false) {
			appendMsg("Given Firmware hex file does not exist!");
			return;
		}

		//Spawn a thread to program target
		final Thread t = new Thread() {
			public void run() {
				boolean bError = false;	//True if we got an error while programming or putting target into bootloader mode

				super.run();

				appendMsg("Do not close program or switch target's power off!!");

				if (fileHex.exists()) {

					//Program firmware hex file

					appendMsg("Upgrading firmware...........................");
					appendMsg("Erasing Target...");

					//Show that we are busy trying to upgrade firmware
					iCurrentTargetAction = TARGET_ERASING;
					updateButtonStates();

					if (m_updateFirmware.eraseFlash() == true) {
						getLogger().info("Erased Target successfully!");
						appendMsg("Target successfully erased");
					} else {
						getLogger().error("Error while trying to erase Target!");
						appendMsg("Error while erasing flash, target was NOT successfully programmed!");
						bError = true;
						m_bConnected = false;
					}

					//Program device
					if (bError == false) {
						iCurrentTargetAction = TARGET_PROGRAMMING;
						updateButtonStates();
						if (m_updateFirmware.program(fileHex, true, checkboxUpdateEE.isSelected()) != -1) {
							//Exit bootloader mode to force reset, but only if we correctly programmed the firmware
							iCurrentTargetAction = TARGET_EXITING_BOOTLOADER_MODE;	//Show that we are busy exiting bootloader mode
							updateButtonStates();
							if (m_updateFirmware.exitBootloaderMode() != -1) {
								appendMsg("Target exited bootloader mode");
								appendMsg("Target has been reset");
								m_bConnected = false;
							} else {
								getLogger().error("Error while resetting device, target was NOT successfully programmed!");
								appendMsg("Error while resetting device, target was NOT successfully programmed!");
								bError = true;
								m_bConnected = false;
							}
						} else {
							getLogger().error("Error while programming, target was NOT successfully programmed!");
							appendMsg("Error while programming, target was NOT successfully programmed!");
							bError = true;
							m_bConnected = false;
						}
					}
				}

				//Show that we are no longer busy with upgrading firmware
				iCurrentTargetAction = TARGET_IDLE;
				updateButtonStates();
			}
		};
		t.start();
	}

	/**
	 * Send given string as UDP message to the target's UDP command port.
	 * 	
	 * @param str Message to send
	 */
	private void sendUdpCommand(String str) {
		DatagramSocket dsock = null;
		try {
			
			char[] cBuf = str.toCharArray();
			byte txBuf[] = new byte[cBuf.length];

			//Convert char array to byte array, we are assuming ASCII (8 bits) characters
			for(int i = 0; i < cBuf.length; i++){
				txBuf[i] = (byte)cBuf[i];
			}

			if (dsock == null)
				dsock = new DatagramSocket();

			dsock.setSoTimeout(50);

			//Address to send this message to
			InetAddress addr = InetAddress.getByName(txtfldTargetIpOrName.getText());

			//Create tx packet, will send to this target device
			DatagramPacket packetTx = new DatagramPacket(txBuf, txBuf.length, addr, Integer.parseInt(appProps.getGeneralProp().getTargetUdpCmdPort()));

			//Send! :)
			dsock.send(packetTx);
			
			//Close socket
			dsock.close();
		
		} catch (Exception ex) {
			getLogger().error("Error while sending UDP message - " + ex.getMessage());
		} finally {
			if (dsock != null) dsock.close();
		}

	}

	/**
	 * This method is called when the btnConnect button is pressed to connect with device. It
	 * sends a udp reset, and attempts to connect with Bootloader.
	 * 	
	 * @param evt Event argument	
	 */
	private void btnConnectActionPerformed(java.awt.event.ActionEvent evt) {
		
		//If IP Address has changed, check it has correct format
		if (checkIpAddress() == false) {
					getLogger().info("Ip address format is wrong!");
					return;
				}

		if (checkboxResetBeforeConnect.isSelected()) {
			//Get password. Display password dialog box if not already created
			if (passwordDlg == null) {
				passwordDlg = new PasswordDlg(null);
				
				//Set initial values
				passwordDlg.chkboxRemeberUnPw.setSelected(true);
				passwordDlg.txtfldUsername.setText("admin");
				passwordDlg.txtfldPassword.setText("pw");
				
				//Password dialog box is modal
				passwordDlg.setModal(true);
				passwordDlg.setLocationRelativeTo(null);
			}
			else if (passwordDlg.chkboxRemeberUnPw.isSelected() == false) {
				//"Remember Username and Password" not enabled, reset username and password
				passwordDlg.txtfldUsername.setText("");
				passwordDlg.txtfldPassword.setText("");
			}

			passwordDlg.show();
			if (passwordDlg.bOKSelected == false)
				return;
			appendMsg("Sending UDP Reset command to target");
			sendUdpCommand(passwordDlg.txtfldUsername.getText() + ":" + passwordDlg.txtfldPassword.getText() + " m=r");
		}

		//Clear message pane
		try {
			msgpaneFirmware.getDocument().remove(0, msgpaneFirmware.getDocument().getLength());
		} catch (BadLocationException ex) {
		}

		//Create class to upload firmware
		m_updateFirmware = new UpdateFirmware(txtfldTargetIp.getText(), appProps.getFirmwareProp().getDstPort(), m_iRomSize);

		//Print progress messages to msgpaneFirmware
		m_updateFirmware.addUpdateFirmwareListener(new UpdateFirmwareListener() {
			public void firmwareUpdated() {
			}
	
			public void progressMessage(String str) {
				appendMsg(str);
			}
	
			public void progressMessageSameLine(String str) {
				msgpaneFirmware.append(str);
			}
	
			public boolean cancelCheck() {
				return m_bCancelRequest;
			}
		});
		
		//Create a thread to try connecting to Target, until connection is made OR user has cancelled the connect request
		Thread t = new Thread() {
			public void run() {
				super.run();

				//Try to connect with Target
				appendMsg("Trying to connect with Target.");
				m_bConnected = false;	//Reset m_bConnected, incase we are already connected

				//Show that we are busy trying to open a connection to target
				iCurrentTargetAction = TARGET_CONNECTING;
				updateButtonStates();
				int i = 0;
				while (m_bConnected == false) {

					//Only try to connect if we did not get a cancel request
					if (m_bCancelRequest == false) {
						//Print a dot
						i++;
						if ((i % 100) == 0)
							appendMsg(".");
						else
							msgpaneFirmware.append(".");

						//Send connect message to Bootloader
						Thread tCon = new Thread() {
							public void run() {
								super.run();
								if ((m_updateFirmware.connect() == 0) && (m_bConnected == false)) {
									m_bConnected = true;
									getLogger().info("Connected with Target!");
									appendMsg("Successfully connected");
								}
							}
						};
						tCon.start();

						//Sleep for a while before trying next connect request
						try {
							Thread.sleep(200);
						} catch (InterruptedException ex1) {
						}
					}
					else {
						m_bCancelRequest = false;
						getLogger().info("Canceled - did not connect with Target!");
						appendMsg("Canceled - did not connect with Target");
						break;
					}
				}

				//Show that we are no longer busy trying to open a connection to target (either connected, or it was canceled)
				iCurrentTargetAction = TARGET_IDLE;
				updateButtonStates();
			}
		};
		t.start();
	}

	/**
	 * Cancel request for connecting to or programming target.
	 * 
	 * @param evt Event argument
	 */
	private void btnCancelActionPerformed(java.awt.event.ActionEvent evt) {
		m_bCancelRequest = true;
		
		//When we are not doing something else now (uploading firmware, connecting to target), and we
		//are connected, exit Bootloader mode 
		if ((iCurrentTargetAction == TARGET_IDLE) && m_bConnected) {
			m_bConnected = false;
			m_bCancelRequest = false;
			appendMsg("Exited Bootloader Mode");
			m_updateFirmware.exitBootloaderMode();
		}
		updateButtonStates();
	}

	/**
	 * Close down connections, files and used resources. 
	 * Nothing needs to be done here.
	 */
	public void prepareToExit() {
		//Nothing to do
	}

	/**
	 * This Class extends FileFilter to implement a filter for *.hex files
	 */
	static class FileFilterHex extends FileFilter {
		
		/**
		 * Return true if given file is a hex file
		 * @param f File to check
		 * @return True for directories, *.hex and *.HEX files, else false
		 */
		public boolean accept(File f) {
			if (f.isDirectory() == true)
				return true;

			// convert name to lowercase
			String extension = f.getName().toLowerCase();
			if (extension.endsWith(".hex"))
				return true;

			return false;
		}

		public String getDescription() {
			return "Firmware Hex File";
		}
	}

	/**
	 * This Class extends FileFilter to implement a filter for *.img files
	 */
	static class FileFilterImg extends FileFilter {
		
		/**
		 * Return true if given file is an img file
		 * @param f File to check
		 * @return True for directories and *.img files, else false
		 */
		public boolean accept(File f) {
			if (f.isDirectory() == true)
				return true;

			// convert name to lowercase
			String extension = f.getName().toLowerCase();
			if (extension.endsWith(".img"))
				return true;

			return false;
		}

		public String getDescription() {
			return "Webpage Image (*.img) File";
		}
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel22() {
		if (jPanel2 == null) {
			jLabel2 = new JLabel();
			jLabel2.setText("Update EEPROM Configuration Data: ");
			jLabel2.setToolTipText(
					"<html>When this check box is enabled, the EEPROM configuration data contained on the <br>" + 
					"target will be overwritten with the data contained in the selected HEX file.<ul>" +
					"<li><b>Updating</b> the EEPROM configuration data will mean that all settings done via<br> " +
					"the web interface are lost, and the target will be reset to it's default values!</li>" +
					"<li><b>Not updating</b> the EEPROM configuration data means that all configuration data will be kept. <br>" +
					"This might cause some settings of new firmware to have undefined states!</li>" +
					"</ul>");
			jPanel2 = new JPanel();
			jPanel2.setLayout(new BoxLayout(getJPanel22(), BoxLayout.X_AXIS));
			jPanel2.add(jLabel2, null);
			jPanel2.add(getCheckboxUpdateEE(), null);
		}
		return jPanel2;
	}

	/**
	 * This method initializes checkboxUpdateEE	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCheckboxUpdateEE() {
		if (checkboxUpdateEE == null) {
			checkboxUpdateEE = new JCheckBox();
			checkboxUpdateEE.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					//bIntializationFinished gets set *AFTER* initSavedValue() has been called, so no warning is shown at startup
					if (bIntializationFinished) {
						//Disadvantages of enabling, so only do when we enable it
						if (checkboxUpdateEE.isSelected())
							JOptionPane.showMessageDialog(PaneFirmware.this, "Be aware that by setting this option the EEPROM data on the target board \r\n" +
									"will be overwritten with any EEPROM data contained in the given hex file.\r\n" +
									"Configuration data in the EEPROM might be overwritten!");
					}
						
					appProps.getFirmwareProp().setUpdateEE(checkboxUpdateEE.isSelected());
				}
			});
		}
		return checkboxUpdateEE;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			jPanel3 = new JPanel();
			jPanel3.setMaximumSize(new Dimension(5, 5));
			jPanel3.setPreferredSize(new Dimension(5, 5));
			jPanel3.setMinimumSize(new Dimension(5, 5));
		}
		return jPanel3;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			jPanel4 = new JPanel();
			jPanel4.setLayout(new GridBagLayout());
			jPanel4.setPreferredSize(new Dimension(2, 2));
		}
		return jPanel4;
	}

	/**
	 * This method initializes jPanel5
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("Target IP Address or NetBIOS name:");			//Default text
			jLabel4.setToolTipText("<html>Give the target board\'s current IP address or NetBIOS name, for example \"10.1.0.1\" or \"MXBOARD\".<ul>" +
							"<li>If <b>DHCP is enabled</b>, than the IP address will be assigned by the DHCP server.<br>" +
							"In this case it is easier using the board\'s NetBIOS name, which is MXBOARD by default.</li>" + 
							"<li>If <b>DHCP is disabled</b>, than this IP address will be the same as the one used by the bootloader.</li>" +
						"</ul>");

			jLabel3 = new JLabel();
			jLabel3.setText("Reset Target Before Connecting: ");
			jLabel3.setToolTipText(
					"<html>When this check box is enabled, a  UDP reset command will be send to the <br>" + 
					"target board before attempting to connect");
			
			jPanel5 = new JPanel();
			jPanel5.setLayout(new BoxLayout(getJPanel5(), BoxLayout.X_AXIS));
			jPanel5.add(jLabel3, null);
			jPanel5.add(getCheckboxResetBeforeConnect(), null);
		}
		return jPanel5;
	}

	/**
	 * This method initializes checkboxResetBeforeConnect	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getCheckboxResetBeforeConnect() {
		if (checkboxResetBeforeConnect == null) {
			checkboxResetBeforeConnect = new JCheckBox();
			checkboxResetBeforeConnect.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					appProps.getFirmwareProp().setResetBeforeConnect(checkboxResetBeforeConnect.isSelected());
				}
			});
		}
		return checkboxResetBeforeConnect;
	}

	/**
	 * This method initializes txtfldTargetIpOrName	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtfldTargetIpOrName() {
		if (txtfldTargetIpOrName == null) {
			txtfldTargetIpOrName = new JTextField();
			txtfldTargetIpOrName.setPreferredSize(new Dimension(100, 20));
			txtfldTargetIpOrName.setMaximumSize(new Dimension(100, 20));
		}
		return txtfldTargetIpOrName;
	}

	/**
	 * This method initializes jPanel6	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			jPanel6 = new JPanel();
			jPanel6.setLayout(new GridBagLayout());
		}
		return jPanel6;
	}

	/**
	 * This method initializes paneFiles	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPaneFiles() {
		if (paneFiles == null) {
			javax.swing.border.TitledBorder titledBorder = javax.swing.BorderFactory.createTitledBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.LOWERED), "Firmware and Webpages", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51));
			titledBorder.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
			java.awt.GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
			gridBagConstraints6.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints6.gridy = 0;
			gridBagConstraints6.gridx = 2;
			java.awt.GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints4.gridx = 1;
			gridBagConstraints4.gridy = 0;
			gridBagConstraints4.weightx = 1.0;
			gridBagConstraints4.insets = new Insets(0, 2, 0, 2);
			java.awt.GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
			gridBagConstraints10.gridx = 2;
			gridBagConstraints10.gridy = 1;
			java.awt.GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
			gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
			gridBagConstraints9.gridy = 1;
			gridBagConstraints9.weightx = 1.0;
			gridBagConstraints9.gridx = 1;
			java.awt.GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
			gridBagConstraints8.gridx = 0;
			gridBagConstraints8.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints8.gridy = 1;
			jLabel111 = new JLabel();
			jLabel111.setText("Webpage Image File");			//Default text
			jLabel111.setToolTipText(
					"<html>Give the location of the webpage image file. To upload the webpages, select a *.img file, " +
					"and click on the upload webpages button");

			java.awt.GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			gridBagConstraints5.gridx = 0;
			gridBagConstraints5.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
			gridBagConstraints5.gridy = 0;
			jLabel11 = new JLabel();
			jLabel11.setText("Firmware Hex File");			//Default text
			jLabel11.setToolTipText(
					"<html>Give the location of the firmware hex file. To upgrade the firmware:<ul>" +
						"<li>Click on the connect button</li>" + 
						"<li>Reset the target (application can do it automatically)</li>" +
						"<li>Click on the upgrade firmware button</li></ul>");
			paneFiles = new JPanel();
			paneFiles.setLayout(new GridBagLayout());
			paneFiles.setBorder(titledBorder);
			paneFiles.add(jLabel11, gridBagConstraints5);
			paneFiles.add(jLabel111, gridBagConstraints8);
			paneFiles.add(getTxtfldWebpage(), gridBagConstraints9);
			paneFiles.add(getBtnBrowseWebpage(), gridBagConstraints10);
			paneFiles.add(getTxtfldFile(), gridBagConstraints4);
			paneFiles.add(getBtnBrowse(), gridBagConstraints6);
		}
		return paneFiles;
	}

	/**
	 * This method initializes txtfldWebpage	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtfldWebpage() {
		if (txtfldWebpage == null) {
			txtfldWebpage = new JTextField();
		}
		return txtfldWebpage;
	}

	/**
	 * This method initializes btnBrowseWebpage	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnBrowseWebpage() {
		if (btnBrowseWebpage == null) {
			btnBrowseWebpage = new JButton();
			btnBrowseWebpage.setText("Browse");
			btnBrowseWebpage.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnBrowseWebpagesActionPerformed(e);
				}
			});
		}
		return btnBrowseWebpage;
	}

	/**
	 * This method initializes btnUploadWebpages	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnUploadWebpages() {
		if (btnUploadWebpages == null) {
			btnUploadWebpages = new JButton();
			btnUploadWebpages.setText("Upload Webpages");
			btnUploadWebpages.setToolTipText("Uploads the Webpage Image File to the target via FTP");
			btnUploadWebpages.setActionCommand("Upload Webpages");
			btnUploadWebpages.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnUploadWebpagesActionPerformed(e);
				}
			});
		}
		return btnUploadWebpages;
	}

	/**
	 * This method initializes jPanel7	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel7() {
		if (jPanel7 == null) {
			jPanel7 = new JPanel();
			jPanel7.setLayout(new GridBagLayout());
			jPanel7.setMaximumSize(new Dimension(5, 5));
			jPanel7.setPreferredSize(new Dimension(5, 5));
			jPanel7.setMinimumSize(new Dimension(5, 5));
		}
		return jPanel7;
	}
}
