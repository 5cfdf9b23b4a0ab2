/*
 * Builds a Swing pane that turns a folder of web page source files into an image file and sends it
 * to a target host over FTP. The user picks a folder, ticks files in the table and sets the output
 * file, reserved block and file system id; compiling passes these to Mxfsee, and uploading runs
 * the FTP connect and transfer on a background thread. Per-folder settings live in m_propMxweb and
 * are written to filelist.mxweb in that folder when another folder is chosen and in prepareToExit.
 * iCurrentTargetAction, changed by the upload thread, decides which buttons are enabled and blocks
 * auto compile while an upload runs. A one-second timer compiles and uploads again when a ticked
 * file is newer than the last compile.
 */
package com.prilavo.netloader;

import com.prilavo.net.ftp.FtpBean;
import com.prilavo.netloader.prop.AppProps;
import com.prilavo.util.Pair;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.apache.log4j.Logger;

/**
 * Each widget field is created by its getter on first call, and later code reads the fields
 * directly, so any method that uses a widget depends on initialize having run first.
 */
public class PaneWebfiles extends JPanel {

	/**
	 * Stays null until getLogger first runs.
	 */
	private static Logger m_logger = null; 
	
	private JPanel paneSettings = null;

	private JPanel paneMain = null;

	private JPanel jPanel = null;
	private JPanel jPanel2 = null;

	private JLabel jLabel = null;

	private JLabel jLabel1 = null;

	/**
	 * Read on the upload thread when it connects; checkIpAddress compares it with the address
	 * stored in the application properties.
	 */
	JTextField txtfldTargetIp = null;

	private JTextField txtfldFolder = null;

	private JButton btnBrowse = null;
	private JPanel jPanel3 = null;
	private JButton btnUpgrade = null;
	private JPanel jPanel4 = null;
	private JButton btnCancel = null;
	private JPanel jPanel6 = null;
	private JScrollPane scrollpaneFiles = null;
	/**
	 * getSelectedFiles returns a map whose values are Webfile objects; the same map is passed to
	 * Mxfs for compiling and to the folder settings for storing.
	 */
	private WebfilesTable tblFiles = null;
	private JPanel paneMessage = null;
	private JScrollPane jScrollPane = null;
	/**
	 * Every message from appendMsg ends up here, from the event thread and from the upload thread
	 * alike.
	 */
	JTextArea msgpaneFirmware = null;
	AppProps appProps = AppProps.getInstance();  //The properties of the application
	UpdateWebfiles m_updateWebpage = null;
	/**
	 * Kept after the first upload so that the remember checkbox and the entered user name and
	 * password carry over to later uploads.
	 */
	PasswordDlg passwordDlg = null;  //The FTP password dialog box
	
	/**
	 * Time in milliseconds of the last successful compile, or of a failed automatic one. It is
	 * compared with File.lastModified, so its starting value of 0 makes every existing ticked file
	 * count as changed on the first auto tick.
	 */
	long m_timeLastCompiled = 0;
	
	/** True if Connected to Host, else False */
	boolean m_bConnected = false;
	
	/** Has user selected the cancel button to cancel current operation with target?*/
	volatile boolean m_bCancelRequest = false;

	/**
	 * Values of iCurrentTargetAction: only IDLE enables Compile and Upload, and only CONNECTING
	 * enables Cancel.
	 */
	private static final int TARGET_IDLE = 0;
	private static final int TARGET_CONNECTING = 1;
	private static final int TARGET_UPLOADING_FILE = 2;
	
	/** The current action that is being performed with the target board, for example uploading the image file to the target */
	volatile int iCurrentTargetAction = TARGET_IDLE;

	/**
	 * Settings of the folder now shown. setWebfilesFolder clears and reloads it;
	 * updateWebfilesProp copies the widget values into it before compiling, storing and exiting.
	 */
	WebfilesProp m_propMxweb = new WebfilesProp();

	
	
	private JButton btnCompile = null;
	private JPanel jPanel1 = null;
	private JLabel jLabel2 = null;
	private JTextField txtfldOutFile = null;
	private JPanel jPanel7 = null;
	private JLabel jLabel3 = null;
	private JTextField txtfldResBlock = null;
	private JPanel jPanel8 = null;
	private JPanel jPanel9 = null;
	private JSplitPane splitpaneMain = null;
	/**
	 * Each item is a Pair of a label and an Integer id; the code casts getSecond to Integer.
	 */
	private JComboBox comboboxFsysType = null;
	private JLabel jLabel4 = null;
	private DefaultComboBoxModel defaultComboBoxModel = null;
	private JPanel jPanel10 = null;
	private JPanel jPanel5 = null;
	/**
	 * Has no listener of its own; the timer polls it, and the upload reads it to decide whether to
	 * show the password dialog.
	 */
	private JCheckBox chkboxAutoUpload = null;


	/**
	 * This is the default constructor
	 */
	public PaneWebfiles() {
		super();

		// Must come before the next two calls, which dereference the widget fields that the
		// getters create.
		initialize();
		initSavedValue();
		updateButtonStates();
		
		//Check every second for changed project files while auto upload is selected
		Timer t = new Timer(1000, new ActionListener() {
			// A Swing Timer fires on the event dispatch thread, so a compile started from here
			// runs synchronously on that thread.
			public void actionPerformed(ActionEvent e) {
				if (chkboxAutoUpload.isSelected()) {
					haveProjectFilesChanged();
				}
			}
		});
		t.start();
	}

	
	/**
	 * Checks the ticked files against m_timeLastCompiled and starts at most one compile, then
	 * upload, per call.
	 */
	private void haveProjectFilesChanged() {
		// The image is not rewritten while an upload is still connecting or sending it
		if (iCurrentTargetAction != TARGET_IDLE) return;

		// With no ticked files the map is empty and nothing happens.
		Collection col = tblFiles.getSelectedFiles().values();
		Iterator iter = col.iterator();
		
		while (iter.hasNext()) {
			Webfile webfile = (Webfile) iter.next();
			// lastModified returns 0 for a file that no longer exists, so a deleted file never
			// counts as changed.
			File f = webfile.getFile();
			
			//Have we changed any files in this project?
			if (f.lastModified() > m_timeLastCompiled) {
				// Compile must run first, because upload sends whatever output file compile has
				// just written. The break limits this to one compile and upload per tick, however
				// many files changed. A failed compile uploads nothing and waits for the next change.
				if (btnCompileActionPerformed()) btnUpgradeActionPerformed();
				else m_timeLastCompiled = System.currentTimeMillis();
				break;
			}
			
		}
		
	}
	
	/**
	 * Creates the log4j logger on first use and returns the same one after that.
	 */
	protected static Logger getLogger() {
		if (m_logger == null) {
			m_logger = Logger.getLogger(PaneWebfiles.class);
		}
		return m_logger;	
	}
	
	
	/**
	 * Restores the last folder, the target address and the divider position saved in the
	 * application properties.
	 */
	private void initSavedValue() {
		// If the saved folder no longer exists, the folder field is left unset and
		// updateButtonStates disables the controls that need a folder.
		File f = new File(appProps.getWebpageProp().getLastLoadedFolder());
		if (f.exists()) {
			setWebfilesFolder(f);
		}

		txtfldTargetIp.setText(appProps.getGeneralProp().getTargetIpAddress());
		
		//Restore the SplitPane Location
		splitpaneMain.setDividerLocation(appProps.getWebpageProp().getSplitPaneLocation());
		
		appendMsg("Initialized with Default values");
	}
	
	
	/** 
	 * Updated all the buttons of this pane (enabled, disabled...).
	 * This method must be called each time a state changed that can effect the state of the buttons.
	 */
	void updateButtonStates() {
		// Example: with an existing folder, an idle target and no image file yet, Compile is
		// enabled and Upload is disabled; while connecting, both are disabled and Cancel is
		// enabled; while uploading, all three are disabled.
		File fileFolder = new File(txtfldFolder.getText());
		txtfldOutFile.setEnabled(fileFolder.exists());
		txtfldResBlock.setEnabled(fileFolder.exists());
		comboboxFsysType.setEnabled(fileFolder.exists());
		
		if (iCurrentTargetAction==TARGET_IDLE) {
			btnCompile.setEnabled(fileFolder.exists());

			// Uses getOutFile so that a name relative to the folder is checked at the same path
			// that would be uploaded.
			File fileWebFile = new File(getOutFile());
			btnUpgrade.setEnabled(fileWebFile.exists());  //Enable if output image file exists
		} else {
			btnUpgrade.setEnabled(false);
			btnCompile.setEnabled(false);
		}

		//Enable while connecting to the target board
		btnCancel.setEnabled(iCurrentTargetAction == TARGET_CONNECTING);
	}
	
	
	/**
	 * Adds one line of the form "HH:MM:SS.mmm - msg", filling each field with leading zeros from a
	 * single Calendar reading. For example, 9:05:07 plus 42 ms gives "09:05:07.042 - msg".
	 */
	final void appendMsg(String msg) {
		Calendar cal =  Calendar.getInstance();
		StringBuffer strbuf = new StringBuffer(200);
		// The line break is written before the entry rather than after it, so the text ends
		// without one and the progress dots from the upload thread join the end of the last line.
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

		// Under 10 ms gets "00" and 10 to 99 ms gets "0", so 7 prints as "007" and 42 as "042".
		if (cal.get(Calendar.MILLISECOND) < 100) {
			if (cal.get(Calendar.MILLISECOND) < 10)
				strbuf.append("00");
			else
				strbuf.append('0');
		}
		strbuf.append(cal.get(Calendar.MILLISECOND)).append(" - ");

		strbuf.append(msg);
		
		msgpaneFirmware.append(strbuf.toString());

		// Moving the caret to the end scrolls the area so the newest message stays in view.
		msgpaneFirmware.setCaretPosition(msgpaneFirmware.getDocument().getLength());
	}

	/** This method initializes this pane */
	private void initialize() {
		// Settings and buttons go at the top; the split pane with the file table and the messages
		// takes the rest of the space.
		this.setLayout(new BorderLayout());
		this.setSize(new Dimension(550, 500));
		this.add(getPaneSettings(), BorderLayout.NORTH);
		this.add(getPaneMain(), BorderLayout.CENTER);
	}

	private JPanel getPaneSettings() {
		if (paneSettings == null) {
			paneSettings = new JPanel();
			// The nested getPaneSettings call returns the panel just assigned, because the field
			// is no longer null, and BoxLayout needs the container it lays out.
			paneSettings.setLayout(new BoxLayout(getPaneSettings(), BoxLayout.Y_AXIS));
			paneSettings.add(getJPanel2(), null);
			paneSettings.add(getJPanel9(), null);
			paneSettings.add(getJPanel3(), null);
			paneSettings.add(getJPanel10(), null);
		}
		return paneSettings;
	}

	private JPanel getPaneMain() {
		if (paneMain == null) {
			paneMain = new JPanel();
			paneMain.setLayout(new BorderLayout());
			paneMain.add(getSplitpaneMain(), BorderLayout.CENTER);
		}
		return paneMain;
	}

	/**
	 * Puts the file table in a frame titled "Web Page Files". The outer titled border draws its
	 * frame with the inner one, whose visible part is a 2-pixel gray line.
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			TitledBorder titledBorder2 = javax.swing.BorderFactory.
				createTitledBorder(null, "", javax.swing.border.TitledBorder.
				DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.
				DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51));
			titledBorder2.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
			TitledBorder titledBorder1 = BorderFactory.createTitledBorder(javax.swing.
				BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.
				DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.
				DEFAULT_POSITION, null, null), "Web Page Files",
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Dialog",
				Font.BOLD, 12), Color.black);
			titledBorder1.setBorder(titledBorder2);
			jPanel = new JPanel();
			jPanel.setLayout(new BorderLayout());
			jPanel.setBorder(titledBorder1);
			jPanel.add(getScrollpaneFiles(), BorderLayout.CENTER);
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
			TitledBorder titledBorder = BorderFactory.createTitledBorder(null, "Settings", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51));
			titledBorder.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
			GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
			gridBagConstraints31.gridx = 0;
			gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints31.gridwidth = 4;
			gridBagConstraints31.insets = new Insets(1, 1, 1, 1);
			gridBagConstraints31.gridy = 3;
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints21.gridy = 2;
			gridBagConstraints21.weightx = 1.0;
			gridBagConstraints21.gridx = 2;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.anchor = GridBagConstraints.WEST;
			gridBagConstraints11.gridy = 2;
			jLabel2 = new JLabel();
			jLabel2.setText(" Output File");
			jLabel2.setToolTipText("<html>Give the location where the output file is to be written. This can be a relative <br>path, for example \"./outfile.img\" to place file in same folder as source code, <br>or \"../outfile.img\" to place file one folder up from source code.");
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints4.gridy = 1;
			gridBagConstraints4.gridx = 3;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints3.gridx = 2;
			gridBagConstraints3.gridy = 1;
			gridBagConstraints3.weightx = 1.0;
			gridBagConstraints3.insets = new Insets(0, 2, 0, 2);
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints2.gridx = 2;
			gridBagConstraints2.gridy = 0;
			gridBagConstraints2.weightx = 1.0;
			gridBagConstraints2.insets = new Insets(0, 2, 0, 2);
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.anchor = GridBagConstraints.WEST;
			gridBagConstraints1.gridx = 0;
			gridBagConstraints1.gridy = 1;
			gridBagConstraints1.insets = new Insets(0, 2, 0, 2);
			jLabel1 = new JLabel();
			jLabel1.setText("Web Page Folder");
			jLabel1.setToolTipText("Folder that contains the source files for the web pages, like HTML, JavaScript, Image files...");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.insets = new Insets(0, 2, 0, 2);
			jLabel = new JLabel();
			jLabel.setText("Target IP Address or NetBIOS name");
			jLabel.setToolTipText("Give the target board's IP address or NetBIOS name, for example \"10.1.0.1\" or \"MXBOARD\"");
			jPanel2 = new JPanel();
			jPanel2.setLayout(new GridBagLayout());
			jPanel2.setBorder(titledBorder);
			jPanel2.add(jLabel, gridBagConstraints);
			jPanel2.add(jLabel1, gridBagConstraints1);
			jPanel2.add(getTxtfldTargetIp(), gridBagConstraints2);
			jPanel2.add(getTxtfldFolder(), gridBagConstraints3);
			jPanel2.add(getBtnBrowse(), gridBagConstraints4);
			jPanel2.add(jLabel2, gridBagConstraints11);
			jPanel2.add(getTxtfldOutFile(), gridBagConstraints21);
			jPanel2.add(getJPanel7(), gridBagConstraints31);
		}
		return jPanel2;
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
	 * This method initializes txtfldFolder
	 *
	 * @return javax.swing.JTextField
	 */
	private JTextField getTxtfldFolder() {
		if (txtfldFolder == null) {
			txtfldFolder = new JTextField();
			txtfldFolder.setEditable(false);
		}
		return txtfldFolder;
	}

	/**
	 * This method initializes btnBrowse	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnBrowse() {
		if (btnBrowse == null) {
			btnBrowse = new JButton();
			btnBrowse.setText("Change");
			btnBrowse.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnBrowseActionPerformed(e);
				}
			});
		}
		return btnBrowse;
	}

	/**
	 * This method initializes jPanel3	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel3() {
		if (jPanel3 == null) {
			jPanel3 = new JPanel();
			// The nested getJPanel3 call returns the panel just assigned, which BoxLayout needs as
			// its target.
			jPanel3.setLayout(new BoxLayout(getJPanel3(), BoxLayout.X_AXIS));
			jPanel3.add(getJPanel8(), null);
			jPanel3.add(getBtnCompile(), null);
			jPanel3.add(getJPanel1(), null);
			jPanel3.add(getBtnUpgrade(), null);
			jPanel3.add(getJPanel4(), null);
			jPanel3.add(getBtnCancel(), null);
			jPanel3.add(getJPanel6(), null);
			jPanel3.add(getJPanel5(), null);
		}
		return jPanel3;
	}

	/**
	 * This method initializes btnUpgrade	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnUpgrade() {
		if (btnUpgrade == null) {
			btnUpgrade = new JButton();
			btnUpgrade.setText("Upload Webpages");
			btnUpgrade.setToolTipText("Upload the File Sytem Image file to the target board");
			btnUpgrade.setVisible(true);
			btnUpgrade.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnUpgradeActionPerformed();
				}
			});
		}
		return btnUpgrade;
	}

	/**
	 * This method initializes jPanel4	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel4() {
		if (jPanel4 == null) {
			jPanel4 = new JPanel();
			jPanel4.setMaximumSize(new Dimension(5, 5));
			jPanel4.setPreferredSize(new Dimension(10, 10));
			jPanel4.setMinimumSize(new Dimension(5, 5));
		}
		return jPanel4;
	}

	/**
	 * This method initializes btnCancel	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText("Cancel");
			btnCancel.setVisible(true);
			btnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnCancelActionPerformed(e);
				}
			});
		}
		return btnCancel;
	}

	/**
	 * This method initializes jPanel6	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel6() {
		if (jPanel6 == null) {
			jPanel6 = new JPanel();
			jPanel6.add(getChkboxAutoUpload(), null);
		}
		return jPanel6;
	}

	/**
	 * This method initializes scrollpaneFiles	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getScrollpaneFiles() {
		if (scrollpaneFiles == null) {
			scrollpaneFiles = new JScrollPane();
			scrollpaneFiles.setViewportView(getTblFiles());
		}
		return scrollpaneFiles;
	}

	/**
	 * This method initializes tblFiles	
	 * 	
	 * @return WebfilesTable	
	 */
	private WebfilesTable getTblFiles() {
		if (tblFiles == null) {
			tblFiles = new WebfilesTable();
			tblFiles.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			tblFiles.setRowSelectionAllowed(false);
			tblFiles.setColumnSelectionAllowed(false);
		}
		return tblFiles;
	}



	/**
	 * This method initializes paneMessage	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPaneMessage() {
		if (paneMessage == null) {
			TitledBorder titledBorder3 = javax.swing.BorderFactory.
				createTitledBorder(null, "Message Window", javax.swing.border.TitledBorder.
				DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.
				DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), Color.black);

			titledBorder3.setBorder(BorderFactory.createLineBorder(Color.gray, 2));
			paneMessage = new JPanel();
			paneMessage.setLayout(new BorderLayout());
			paneMessage.setBorder(titledBorder3);
			paneMessage.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return paneMessage;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getMsgpaneFirmware());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes msgpaneFirmware	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getMsgpaneFirmware() {
		if (msgpaneFirmware == null) {
			msgpaneFirmware = new JTextArea();
			msgpaneFirmware.setRows(5);
		}
		return msgpaneFirmware;
	}

	private boolean checkIpAddress() {
		boolean bOk=true;  //IpAddress ok if true
		
		if (!txtfldTargetIp.getText().equals(appProps.getGeneralProp().getTargetIpAddress())) {  //Compare it with last entered IP Address
			bOk=false;
			String strIpAddressNew = txtfldTargetIp.getText().trim();
			// The limit of -1 keeps trailing empty parts, so "10.1.0." gives four parts whose last
			// one is empty, and parseInt rejects it.
			String[] astr = strIpAddressNew.split("[.]", -1);
System.out.println("Len = "+astr.length);
			try {
				if (astr.length == 4) {
					int i0 = Integer.parseInt(astr[0]);
					int i1 = Integer.parseInt(astr[1]);
					int i2 = Integer.parseInt(astr[2]);
					int i3 = Integer.parseInt(astr[3]);
					// parseInt accepts a minus sign, so negative parts must be ruled out here as
					// well as values above 255.
					if (!(i0<0 || i0>255 || i1<0 || i1>255 || i2<0 || i2>255 || i3<0 || i3>255)) {
						bOk = true;
					}
				}
			}
			catch (NumberFormatException e) { }


			if (bOk) {
				appProps.getGeneralProp().setTargetIpAddress(strIpAddressNew);
			}
			else {
				JOptionPane.showMessageDialog(null, "The given IP address has a wrong format", "IP Address Format Error",
			         JOptionPane.ERROR_MESSAGE);
				 // The field gets focus only after a 100 ms pause on a separate thread, by which
				 // time the modal dialog above has already been dismissed.
				 Thread t = new Thread() {
					 public void run() {
						 super.run();
						 try { Thread.sleep(100); }
						 catch (InterruptedException e) {}
						 txtfldTargetIp.requestFocus();
					 }
				 };
				 t.start();
			}
		}
		// True when the text equals the stored address or passed the check above.
		return bOk;
	}
	

	/**
	 * Names starting with "." or ".." are joined to the folder; any other name is returned as it
	 * is. For example, with folder /web, "../out.img" becomes "/web/../out.img" and "./a.img"
	 * becomes "/web/./a.img", while "image.img" stays relative to the working directory.
	 */
	final String getOutFile() {
		String strFileName = txtfldOutFile.getText();
		if (strFileName.startsWith("..")) {
			strFileName = txtfldFolder.getText() + File.separatorChar + strFileName;
		}
		else if (strFileName.startsWith(".")) {
			strFileName = txtfldFolder.getText() + File.separatorChar + strFileName;
		}
		return strFileName;
	}

	/** @return True if the image was written, else false */
	private boolean btnCompileActionPerformed() {
		// The check is made on the raw text after lowercasing, so "image.IMG" is accepted too.
		if (!txtfldOutFile.getText().toLowerCase().endsWith("img")) {
			JOptionPane.showMessageDialog(this, "Output file name must have a \"img\" file extension. For example, \"image.img\"",
		         "Error creating output file!", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		String strFileName = getOutFile();
		// Copies the widget values into m_propMxweb first, so the reserved block and file system
		// id passed below match what is shown; a reserved block that is not a number becomes 0
		// here.
		updateWebfilesProp();
		
		Mxfs mxfs = new Mxfsee(new File(strFileName), txtfldFolder.getText());
		// Both kinds of progress message go to appendMsg, so a "same line" message still gets its
		// own timestamped line.
		mxfs.addMxfsListener(new MxfsListener() {
			public void progressMessage(String strMsg) {
				appendMsg(strMsg);
			}
			public void progressMessageSameLine(String strMsg) {
				appendMsg(strMsg);
			}
		});
		// On failure m_timeLastCompiled keeps its old value.
		if (!mxfs.createOutputFile(tblFiles.getSelectedFiles(), m_propMxweb.getReservedBlock(), m_propMxweb.getFsysId())) return false;
		m_timeLastCompiled = System.currentTimeMillis();
		return true;
	}

	/**
	 * This method initializes btnCompile	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnCompile() {
		if (btnCompile == null) {
			btnCompile = new JButton();
			btnCompile.setText("Compile");
			btnCompile.setToolTipText("<html>Compile all selected web pages to a file system image (*.img) file. <br>After doing this, it can be uploaded to the target board by clicking the Upload Webpages button.");
			btnCompile.setVisible(true);
			btnCompile.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					btnCompileActionPerformed();
					// Refreshes the buttons afterwards, so Upload becomes enabled once the image
					// file exists.
					updateButtonStates();
				}
			});
		}
		return btnCompile;
	}



	/**
	 * Only sets the flag; the upload thread reads it before each connect attempt, so an attempt
	 * already under way runs to its end first.
	 */
	private void btnCancelActionPerformed(ActionEvent evt) {
		m_bCancelRequest = true;
		updateButtonStates();
	}



	/**
	 * Checks that the image exists, gets the FTP login from the password dialog, then connects and
	 * sends the image on a new thread while this method returns at once.
	 */
	private void btnUpgradeActionPerformed() {
		File fileWebpage = new File(getOutFile());
		if (!fileWebpage.exists()) {
			appendMsg("Given File does not exist!");
			return;
		}
		
		// On the first upload the dialog is always shown, with a default user name filled in and
		// the remember box ticked.
		if (passwordDlg == null) {
			passwordDlg = new PasswordDlg(null);
			passwordDlg.chkboxRemeberUnPw.setSelected(true);
			passwordDlg.txtfldUsername.setText("admin");
			passwordDlg.txtfldPassword.setText("pw");
			passwordDlg.setModal(true);
			passwordDlg.setLocationRelativeTo(null);
			passwordDlg.show();
		}
		else {
			// Without remember, the fields are cleared and the dialog asks again on every upload.
			if (!passwordDlg.chkboxRemeberUnPw.isSelected()) {
				passwordDlg.txtfldUsername.setText("");
				passwordDlg.txtfldPassword.setText("");
				passwordDlg.show();
			}
			else {
				// With remember and auto upload both on, the dialog is skipped, so uploads started
				// by the timer do not stop to wait for input.
				if (!chkboxAutoUpload.isSelected()) {
					passwordDlg.show();
				}
			}
		}
		
		// When the dialog is skipped, bOKSelected still holds the result of the last time it was
		// shown.
		if (!passwordDlg.bOKSelected) return;

		//Busy from here on, so auto upload leaves the image alone; a cancel left from before is dropped
		iCurrentTargetAction = TARGET_CONNECTING;
		m_bCancelRequest = false;

		//Connect and upload in a background thread
		Thread t = new Thread() {
			public void run() {
				super.run();
				appendMsg("Do not close program or switch target's power off!");
		
				int iConTries = 0;
		
				// iCurrentTargetAction was already set to this value before the thread started;
				// the call after it disables Compile and Upload and enables Cancel.
				iCurrentTargetAction = TARGET_CONNECTING;
				updateButtonStates();
		
		
				FtpBean ftp = new FtpBean(new FtpReplyResourceBundleSBC());
				String strServer = txtfldTargetIp.getText().trim();
		
				try {
					// If the timeout from the properties cannot be set, the thread returns the
					// target to idle and gives up before any connect attempt.
					ftp.setSocketTimeout(appProps.getWebpageProp().getTimeout());
				}
				catch (Exception e) {
					appendMsg("Could not configure timeout for FTP connectorion!");
					
					iCurrentTargetAction = TARGET_IDLE;
					updateButtonStates();
					
					try { ftp.close(); } catch (Exception ee) { }
					return;
				}
		
		
				//Keep trying to connect until the try limit is reached or the user cancels
				while (true) {
					// iConTries grows only when a connect attempt fails, so the loop ends after
					// 119 failed attempts, each one adding a dot and a message.
					if (iConTries == 119) {
						appendMsg("Could not establishing FTP connection to Target!");
		
						iCurrentTargetAction = TARGET_IDLE;
						updateButtonStates();
		
						try { ftp.close(); } catch (Exception e) { }
						return;
					}
		
					//Has user selected the cancel button to cancel current operation?
					if (m_bCancelRequest) {
						// Clears the flag so that the next upload does not stop at once.
						m_bCancelRequest = false;
		
						iCurrentTargetAction = TARGET_IDLE;
						updateButtonStates();
		
						getLogger().info("Canceled - did not establish FTP connection to Target!");
						appendMsg("Canceled - did not establish FTP connection to Target!");
		
						try { ftp.close(); } catch (Exception e) { }
						return;
					}
		
		
					// Added without a timestamp, so each attempt adds a dot to the end of the
					// current last line.
					msgpaneFirmware.append(".");
					try {
						appendMsg("Establishing FTP connection to Target...");
						getLogger().info("Trying to connect to FTP server: " + strServer);
						// The user name and password are read from the dialog fields at each
						// attempt.
						ftp.ftpConnect(strServer, passwordDlg.txtfldUsername.getText(), passwordDlg.txtfldPassword.getText()); // Open the connection to server
						appendMsg("Connected to FTP Server");
		
						// From here Cancel is disabled, because the cancel flag is only read
						// inside the connect loop.
						iCurrentTargetAction = TARGET_UPLOADING_FILE;
						updateButtonStates();
					}
					catch (Exception e) {
						appendMsg("Could not connect: " + e.getMessage());
						iConTries++;
						continue;
					}
					break;
				}
		
				try {
					// In active mode the target opens the data connection back to this host.
					ftp.setPassiveModeTransfer(false);  //Use active mode transfer
					appendMsg("Uploading file to FTP Server");
					// The remote name is always index.img, whatever the local file is called.
					ftp.putBinaryFile(getOutFile(), "index.img");
					appendMsg("File Successfully sent!");
					ftp.close(); // Close connection
				}
				catch (Exception e) {
					appendMsg("Error during FTP file upload - " + e.getMessage());
				}
				finally {
					// The finally block closes the connection on the error path too; any exception
					// from closing it is ignored.
					try { ftp.close(); } catch (Exception e) { }
				}
		
				// The target returns to idle whether the upload succeeded or failed.
				iCurrentTargetAction = TARGET_IDLE;
				updateButtonStates();
			}  //end run
		};
		t.start();
		
	}

	private void btnBrowseActionPerformed(ActionEvent evt) {
		JFileChooser chooser = new JFileChooser();

		//Create a filter for the filetype
		FileFilterWebpage filter = new FileFilterWebpage();
		// The filter shows folders, and files ending in .hex; the mode set below lets the user
		// choose only folders.
		chooser.setFileFilter(filter);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		//Set the current directory to the last used folder
		File fileCurrentDirectory = new File(appProps.getWebpageProp().getLastLoadedFolder());
		// The chooser opens in the last folder used, if it still exists.
		if (fileCurrentDirectory.exists())
			chooser.setCurrentDirectory(fileCurrentDirectory);

	    int returnVal = chooser.showOpenDialog(null);

	    if(returnVal == JFileChooser.APPROVE_OPTION) {
			File f = new File(chooser.getSelectedFile().getPath());
			if (f.exists()) {
				// Stored before setWebfilesFolder runs, because that method builds the default
				// output name from the last loaded folder. For example, choosing /web with no
				// filelist.mxweb present gives "/web/image.img".
				appProps.getWebpageProp().setLastLoadedFolder(chooser.getSelectedFile().getPath());
				setWebfilesFolder(f);

				updateButtonStates();
			}
		}

	}

	/** Updates all the controls of this pane to reflect config of given folder.
	  * Given folder must contain the web files we want to use.
	  * The folder is checked for a filename "filelist.mxweb", which contains information on this folder <br>and files that have been selected.
	  */
	private void setWebfilesFolder(File f) {
		//Save the current config to the filelist.mxweb file in the current folder, if it exists
		if (txtfldFolder!=null && new File(txtfldFolder.getText()).isDirectory()) {
			// Writes the settings and ticked files of the old folder before the fields below are
			// overwritten; it stores m_propMxweb as last refreshed by updateWebfilesProp.
			if (!m_propMxweb.store(new File(txtfldFolder.getText() + File.separatorChar + "filelist.mxweb"), tblFiles.getSelectedFiles()))
				appendMsg("ERROR! Could not save filelist.mxweb in " + txtfldFolder.getText());
		}

		// Stored as an absolute path, so getOutFile joins names to a full folder path.
		txtfldFolder.setText(f.getAbsolutePath());
		// Clearing the settings stops values from the old folder carrying over when the new folder
		// has no filelist.mxweb.
		m_propMxweb.clear();  //Clear the current settings

		//If filelist.mxweb file exists, load it
		File fileMxweb = new File(txtfldFolder.getText() + File.separatorChar + "filelist.mxweb");
		if (fileMxweb.exists()) {
			m_propMxweb.load(fileMxweb);
		}
		
		if (m_propMxweb.getOutFile() == null) {
			txtfldOutFile.setText(appProps.getWebpageProp().getLastLoadedFolder() + File.separatorChar + "image.img");
		} else {
			txtfldOutFile.setText(m_propMxweb.getOutFile());
		}

		// A folder without a saved reserved block gets 64.
		if (m_propMxweb.getReservedBlock() == null) {
			txtfldResBlock.setText("64");
		} else {
			txtfldResBlock.setText(m_propMxweb.getReservedBlock().toString());
		}

		// If no item matches the saved id, the combo box keeps its current selection.
		if (m_propMxweb.getFsysId() != null) {
			//Set correct item for JCombobox
			for(int i=0; i<comboboxFsysType.getItemCount(); i++) {
				if (((Pair)comboboxFsysType.getItemAt(i)).getSecond().equals(m_propMxweb.getFsysId())) {
					comboboxFsysType.setSelectedIndex(i);
				}
			}
		} else {
			comboboxFsysType.setSelectedIndex(0);
		}
		// Copies the values just shown, defaults included, back into m_propMxweb.
		updateWebfilesProp();

		// Loads the table from the new folder, passing in the files saved in filelist.mxweb.
		tblFiles.setSelectedWebfilesFolder(f, m_propMxweb.getFiles());
		tblFiles.getModel().addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
			}
		});
	}

	/**
	 * Updates m_propMxweb with current settings
	 */
	private void updateWebfilesProp() {
		// The text is stored exactly as typed; getOutFile resolves it only when it is used.
		m_propMxweb.setOutFile(txtfldOutFile.getText());

		// A JComboBox selects the first item added to it, so after the combo box is built there is
		// always a selected Pair to cast.
		m_propMxweb.setFsysId((Integer)((Pair)comboboxFsysType.getSelectedItem()).getSecond());

		try {
			// For example, "64" gives 64, while "6 4" or an empty field fails to parse and sets
			// both the field and the setting to 0.
			int iResBlock = Integer.parseInt(txtfldResBlock.getText());
			m_propMxweb.setReservedBlock(iResBlock);
		}
		catch (NumberFormatException e) {
			//Could not parse it, use 0 as shown
			txtfldResBlock.setText("0");
			m_propMxweb.setReservedBlock(0);
		}

	}

	/**
	 * Meant to be called when the program shuts down: it refreshes the settings, writes
	 * filelist.mxweb into the current folder, and saves the divider position.
	 */
	public void prepareToExit() {
		//Update the settings in m_propMxweb
		updateWebfilesProp();
		
		/* Save the current config to the filelist.mxweb file in the current folder, if it exists.
		 * This saves all the checked files in tblFiles. 
		 */
		File fileFolder = new File(txtfldFolder.getText());
		if (fileFolder.exists()) {
			if (!m_propMxweb.store(new File(txtfldFolder.getText() + File.separatorChar + "filelist.mxweb"), tblFiles.getSelectedFiles()))
				JOptionPane.showMessageDialog(this, "Could not save filelist.mxweb in " + txtfldFolder.getText(), "Error saving file list", JOptionPane.ERROR_MESSAGE);
		}
		
		//Save divider location 
		appProps.getWebpageProp().setSplitPaneLocation(splitpaneMain.getDividerLocation());
	}

	/**
	 * Shows folders and any file whose name ends in .hex, ignoring case; all other files are
	 * hidden.
	 */
	static class FileFilterWebpage extends javax.swing.filechooser.FileFilter {

		//Return true if this file should be shown in the directory pane, false if it shouldn't.
		public boolean accept(File f) {
			//Always show sub-folders
			if(f.isDirectory()) {
				return true;
			}

			// Lowercasing the name lets "A.HEX" match as well.
			String name = f.getName().toLowerCase();

			//Only files ending in ".hex" are shown
			if (name.endsWith(".hex"))
				return true;

			return false;
		}

		//The description of this filter
		public String getDescription() {
			return "Choose Web Page Folder";
		}
	}



	/**
	 * This method initializes jPanel1	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel1() {
		if (jPanel1 == null) {
			jPanel1 = new JPanel();
			jPanel1.setMaximumSize(new Dimension(5, 5));
			jPanel1.setPreferredSize(new Dimension(15, 5));
			jPanel1.setMinimumSize(new Dimension(5, 5));
		}
		return jPanel1;
	}

	/**
	 * This method initializes txtfldOutFile	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtfldOutFile() {
		if (txtfldOutFile == null) {
			txtfldOutFile = new JTextField();
			txtfldOutFile.addKeyListener(new java.awt.event.KeyAdapter() {
				public void keyTyped(java.awt.event.KeyEvent e) {
				}
			});
			txtfldOutFile.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					
				}
			});
			// Refreshes the buttons on each edit or caret move, so Upload follows whether the
			// typed output file exists.
			txtfldOutFile.addCaretListener(new javax.swing.event.CaretListener() {
				public void caretUpdate(javax.swing.event.CaretEvent e) {
					updateButtonStates();
				}
			});
		}
		return txtfldOutFile;
	}

	/**
	 * This method initializes jPanel7	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel7() {
		if (jPanel7 == null) {
			jLabel4 = new JLabel();
			jLabel4.setText("       File System Type: ");
			jLabel4.setVerticalAlignment(javax.swing.SwingConstants.TOP);
			jLabel4.setToolTipText("The file system type to use, for the SBC65EC and SBC68EC boards select FSEE");
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(java.awt.FlowLayout.LEFT);
			flowLayout.setVgap(1);
			flowLayout.setHgap(1);
			jLabel3 = new JLabel();
			jLabel3.setText(" Reserved Block in Bytes: ");
			jLabel3.setToolTipText("The reserved block is 64 by default for the SBC65EC and SBC68EC boards");
			jPanel7 = new JPanel();
			jPanel7.setLayout(flowLayout);
			jPanel7.add(jLabel3, null);
			jPanel7.add(getTxtfldResBlock(), null);
			jPanel7.add(jLabel4, null);
			jPanel7.add(getComboboxFsysType(), null);
		}
		return jPanel7;
	}

	/**
	 * This method initializes txtfldResBlock	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getTxtfldResBlock() {
		if (txtfldResBlock == null) {
			txtfldResBlock = new JTextField();
			// Five columns sets the field's preferred width, not a limit on how much can be typed.
			txtfldResBlock.setColumns(5);
		}
		return txtfldResBlock;
	}

	/**
	 * This method initializes jPanel8	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel8() {
		if (jPanel8 == null) {
			jPanel8 = new JPanel();
			jPanel8.setMaximumSize(new Dimension(5, 5));
			jPanel8.setPreferredSize(new Dimension(5, 5));
			jPanel8.setMinimumSize(new Dimension(5, 5));
		}
		return jPanel8;
	}

	/**
	 * This method initializes jPanel9	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel9() {
		// Thin spacer between the settings grid and the button row.
		if (jPanel9 == null) {
			jPanel9 = new JPanel();
			jPanel9.setPreferredSize(new Dimension(2, 2));
		}
		return jPanel9;
	}

	/**
	 * This method initializes splitpaneMain	
	 * 	
	 * @return javax.swing.JSplitPane	
	 */
	private JSplitPane getSplitpaneMain() {
		// Puts the file table above the message window; initSavedValue restores the divider
		// position and prepareToExit saves it.
		if (splitpaneMain == null) {
			splitpaneMain = new JSplitPane();
			splitpaneMain.setOrientation(JSplitPane.VERTICAL_SPLIT);
			splitpaneMain.setCursor(new Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			splitpaneMain.setDividerSize(5);
			splitpaneMain.setBottomComponent(getPaneMessage());
			splitpaneMain.setTopComponent(getJPanel());
		}
		return splitpaneMain;
	}

	/**
	 * This method initializes comboboxFsysType	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getComboboxFsysType() {
		if (comboboxFsysType == null) {
			comboboxFsysType = new JComboBox();
			// These ids are what setWebfilesFolder matches against the saved id, and what compile
			// passes to Mxfs as the file system id.
			comboboxFsysType.addItem(new Pair("FSEE Version 1", new Integer(1)));
			comboboxFsysType.addItem(new Pair("FSEE16M Version 1", new Integer(2)));
			// Keeps m_propMxweb in step with the choice; this also fires when setWebfilesFolder
			// changes the selection in code.
			comboboxFsysType.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					updateWebfilesProp();
				}
			});
		}
		return comboboxFsysType;
	}

	/**
	 * This method initializes defaultComboBoxModel	
	 * 	
	 * @return javax.swing.DefaultComboBoxModel	
	 */
	private DefaultComboBoxModel getDefaultComboBoxModel() {
		if (defaultComboBoxModel == null) {
			defaultComboBoxModel = new DefaultComboBoxModel();
		}
		return defaultComboBoxModel;
	}

	/**
	 * This method initializes jPanel10	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel10() {
		// Thin spacer below the button row.
		if (jPanel10 == null) {
			jPanel10 = new JPanel();
			jPanel10.setPreferredSize(new Dimension(2, 2));
		}
		return jPanel10;
	}

	/**
	 * This method initializes jPanel5	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel5() {
		if (jPanel5 == null) {
			jPanel5 = new JPanel();
			jPanel5.setLayout(new GridBagLayout());
		}
		return jPanel5;
	}

	/**
	 * This method initializes chkboxAutoUpload	
	 * 	
	 * @return javax.swing.JCheckBox	
	 */
	private JCheckBox getChkboxAutoUpload() {
		// Has no listener; the timer reads its state every second.
		if (chkboxAutoUpload == null) {
			chkboxAutoUpload = new JCheckBox();
			chkboxAutoUpload.setText("Auto compile and upload");
			chkboxAutoUpload.setToolTipText("Automatically compile and upload if any files change");
		}
		return chkboxAutoUpload;
	}

}
