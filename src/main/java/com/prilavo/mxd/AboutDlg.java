/*
 * Builds a fixed About window with the program name in bold, the version text from
 * Application.getVersion() under it, and a centred OK button below. The constructor runs
 * initialize, which takes the lazily built panel from getJContentPane and then packs the dialog to
 * fit it. Pressing OK, or Enter through the default button, disposes the dialog.
 */
package com.prilavo.mxd;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Modal dialog that names the program and its version, closed by the OK button.
 */
public class AboutDlg extends JDialog {

    /**
     * Built on the first getJContentPane call and reused after that.
     */
    private JPanel jContentPane = null;

    private JButton btnOk = null;

    /**
     * Creates the dialog with the given owner.
     * 
     * @param owner
     */
    public AboutDlg(Frame owner) {
        super(owner);
        // Runs after super(owner), so the owner is already set when the content is built.
        initialize();
    }

    /**
     * This method initializes this
     */
    private void initialize() {
        this.setTitle("About");
        // Because the dialog is modal, setVisible(true) blocks the caller until OK disposes the
        // dialog.
        this.setModal(true);
        this.setResizable(false);
        this.setContentPane(getJContentPane());
        // pack comes after the content pane is set, so the fixed size fits both labels and the
        // button.
        this.pack();
    }

    /**
     * This method initializes jContentPane
     * 
     * @return javax.swing.JPanel
     */
    private JPanel getJContentPane() {
        if (jContentPane == null) {
            JLabel lblName = new JLabel("Prilavo Embedded Debugger", SwingConstants.CENTER);
            lblName.setFont(new java.awt.Font("Dialog", java.awt.Font.BOLD, 14));
            JLabel lblVersion = new JLabel("Version " + Application.getVersion(), SwingConstants.CENTER);

            JPanel paneText = new JPanel(new BorderLayout(0, 5));
            paneText.setBorder(BorderFactory.createEmptyBorder(15, 30, 10, 30));
            paneText.add(lblName, BorderLayout.NORTH);
            paneText.add(lblVersion, BorderLayout.CENTER);

            JPanel paneBtn = new JPanel(new FlowLayout(FlowLayout.CENTER));
            paneBtn.add(getBtnOk());

            jContentPane = new JPanel();
            jContentPane.setLayout(new BorderLayout());
            jContentPane.add(paneText, BorderLayout.CENTER);
            jContentPane.add(paneBtn, BorderLayout.SOUTH);
            // getBtnOk returns the cached button, so the default button is the same one placed in
            // paneBtn.
            getRootPane().setDefaultButton(getBtnOk());
        }
        return jContentPane;
    }

    /**
     * This method initializes btnOk
     * 
     * @return javax.swing.JButton
     */
    private JButton getBtnOk() {
        if (btnOk == null) {
            btnOk = new JButton();
            btnOk.setText("OK");
            btnOk.addActionListener(new java.awt.event.ActionListener() {
                public void actionPerformed(java.awt.event.ActionEvent e) {
                    dispose();
                }
            });
        }
        return btnOk;
    }

}
