/*
 * Collects a username, a password and a remember choice in a form of two labelled fields and a
 * check box, above right-aligned OK and Cancel buttons. Each widget is created lazily by its
 * getter and cached, so the layout code and the default button share one instance. OK, Cancel and
 * closing the window each set bOKSelected and then only hide the dialog. The caller reads that
 * flag and the package-visible fields afterwards, and the same instance, with its typed text, can
 * be shown again.
 */
package com.prilavo.netloader;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Dialog asking for the username and password of the target board. After show() returns,
 * bOKSelected is true if the OK button was pressed, and false if Cancel was pressed or the
 * dialog was closed.
 */
public class PasswordDlg extends JDialog {

	private JPanel jContentPane = null;
	/**
	 * Package visible so code in the same package can read the entries after the dialog is hidden.
	 */
	JTextField txtfldUsername = null;
	JPasswordField txtfldPassword = null;
	JCheckBox chkboxRemeberUnPw = null;
	private JButton btnOk = null;
	private JButton btnCancel = null;

	/**
	 * True if the dialog was closed with the OK button.
	 */
	boolean bOKSelected = false;

	/**
	 * Creates the dialog with the given owner, which may be null.
	 * 
	 * @param owner
	 */
	public PasswordDlg(Frame owner) {
		super(owner);
		initialize();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		this.setTitle("Username and Password");
		this.setContentPane(getJContentPane());
		// Enter in either field presses OK, so it also sets bOKSelected to true.
		this.getRootPane().setDefaultButton(getBtnOk());
		// Hiding instead of disposing keeps the dialog and its entered values for the caller.
		this.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		this.pack();
	}

	/**
	 * Closing the window is the same as Cancel.
	 */
	protected void processWindowEvent(WindowEvent e) {
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			// The flag is cleared before super hides the window, so it is already false once the
			// dialog is no longer visible.
			bOKSelected = false;
		}
		super.processWindowEvent(e);
	}

	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			GridBagConstraints gbcLabel = new GridBagConstraints();
			gbcLabel.anchor = GridBagConstraints.WEST;
			gbcLabel.insets = new Insets(2, 2, 2, 2);
			GridBagConstraints gbcField = new GridBagConstraints();
			gbcField.fill = GridBagConstraints.HORIZONTAL;
			gbcField.weightx = 1.0;
			gbcField.gridx = 1;
			gbcField.insets = new Insets(2, 2, 2, 2);

			JPanel paneFields = new JPanel();
			paneFields.setLayout(new GridBagLayout());
			paneFields.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
			// The two constraint objects are reused for each row. GridBagLayout stores its own
			// copy on each add, so changing gridy afterwards does not move earlier components.
			gbcLabel.gridy = gbcField.gridy = 0;
			paneFields.add(new JLabel("Username:"), gbcLabel);
			paneFields.add(getTxtfldUsername(), gbcField);
			gbcLabel.gridy = gbcField.gridy = 1;
			paneFields.add(new JLabel("Password:"), gbcLabel);
			paneFields.add(getTxtfldPassword(), gbcField);
			gbcField.gridx = 0;
			gbcField.gridwidth = 2;
			gbcField.gridy = 2;
			// Row 2, starting at column 0 and spanning both columns, puts the check box under the
			// labels and the fields alike.
			paneFields.add(getChkboxRemeberUnPw(), gbcField);

			JPanel paneBtn = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			paneBtn.add(getBtnOk());
			paneBtn.add(getBtnCancel());

			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(paneFields, BorderLayout.CENTER);
			jContentPane.add(paneBtn, BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	private JTextField getTxtfldUsername() {
		if (txtfldUsername == null) {
			txtfldUsername = new JTextField();
			// Fifteen columns give the field its preferred width for pack.
			txtfldUsername.setColumns(15);
		}
		return txtfldUsername;
	}

	private JPasswordField getTxtfldPassword() {
		if (txtfldPassword == null) {
			txtfldPassword = new JPasswordField();
			txtfldPassword.setColumns(15);
		}
		return txtfldPassword;
	}

	private JCheckBox getChkboxRemeberUnPw() {
		if (chkboxRemeberUnPw == null) {
			chkboxRemeberUnPw = new JCheckBox();
			chkboxRemeberUnPw.setText("Remember Username and Password");
		}
		return chkboxRemeberUnPw;
	}

	private JButton getBtnOk() {
		if (btnOk == null) {
			btnOk = new JButton();
			btnOk.setText("OK");
			btnOk.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Set before setVisible(false), so the result is in place when the dialog
					// becomes hidden.
					bOKSelected = true;
					setVisible(false);
				}
			});
		}
		return btnOk;
	}

	private JButton getBtnCancel() {
		if (btnCancel == null) {
			btnCancel = new JButton();
			btnCancel.setText("Cancel");
			btnCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					bOKSelected = false;
					setVisible(false);
				}
			});
		}
		return btnCancel;
	}

}
