package com.prilavo.mxd.prop;

import com.prilavo.util.ButtonUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**
 * <P>Configuration dialog
 * <P>Shows the application settings in a tabbed pane
 */
public class PropConfigurator extends JDialog {

    /**
     * The logger for this class of objects
     */
    private static Logger m_logger = null;

	JPanel m_paneTop = new JPanel();
	JPanel m_paneBottom = new JPanel();

	JButton m_btnOK, m_btnCancel;
	JTabbedPane m_tabbedPane = new JTabbedPane();
    GeneralCfg m_paneTab1 = null;
    JPanel m_paneTab2 = null;

    /** Handles Enter and Escape, removed again by dispose */
    KeyEventPostProcessor m_keyPostProcessor = null;

    public PropConfigurator(Frame owner, boolean modal) throws HeadlessException {
        super(owner, modal);
		setTitle("Configuration");
        // Without this mask, processWindowEvent would not receive window events because no
        // listener is registered.
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        pack();
        
        // This post-processor is global until dispose, so it acts only on key presses from components
        // inside this dialog's content pane.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(m_keyPostProcessor = new KeyEventPostProcessor() {
			public boolean postProcessKeyEvent( KeyEvent e ) {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    Object src = e.getSource();
    	            if (src instanceof Component && getContentPane().isAncestorOf((Component) src)) {
                        // A key that a component has already consumed is left alone, so a control
                        // that handles Enter or Escape itself keeps it.
                        if (e.isConsumed()) return false;
                        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                            cancelPressed();
							// Returning true marks the key as handled.
							return true;
                        } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                            enterPressed();
							return true;
                        }
                    }
                }
                return false;
            }
        });
    }

	/**
	 * @return the {@link Logger} instance.
	 */
	protected static Logger getLogger()
	{
		if (m_logger == null)
			m_logger = Logger.getLogger(PropConfigurator.class);
		return m_logger;
	}


	//Prepares all controls and shows this dialog
	public void showConfigDlg() {
		m_btnOK = new JButton("OK");
		m_btnOK.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					enterPressed();
				}
			}
		);
		m_btnCancel = new JButton("Cancel");
		m_btnCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					cancelPressed();
				}
			}
		);
		ButtonUtils.enterPressesWhenFocused(m_btnOK);
		ButtonUtils.enterPressesWhenFocused(m_btnCancel);

		BoxLayout boxLayout = new BoxLayout(m_paneBottom, BoxLayout.X_AXIS);
		m_paneBottom.setLayout(boxLayout);
		m_paneBottom.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
		m_paneBottom.add(Box.createGlue());
		// Both buttons share Cancel's width plus 10. If Cancel prefers 75x25, both become 85x25.
		Dimension dimBtn = new Dimension(m_btnCancel.getPreferredSize().width+10, m_btnCancel.getPreferredSize().height);
		m_btnOK.setPreferredSize(dimBtn);
		m_btnCancel.setPreferredSize(dimBtn);
		m_paneBottom.add(m_btnOK);
		m_paneBottom.add(m_btnCancel);

		m_paneTop.setLayout(new BorderLayout());

		//Add the available tabs
		m_paneTab1 = new GeneralCfg();
		m_paneTab2 = new JPanel();
		m_tabbedPane.addTab("General", m_paneTab1);
		m_paneTop.add(m_tabbedPane, BorderLayout.CENTER);

		//Add in the bottom while this all together in the content pane
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(m_paneBottom, BorderLayout.SOUTH);
		this.getContentPane().add(m_paneTop, BorderLayout.CENTER);

		this.setSize(600, 500);
		this.setLocationRelativeTo(null);
		// When modal, show() blocks until the dialog is disposed, so the restart check below sees
		// the user's changes. When not modal, it returns at once and the check reads false.
		this.show();

		//If user changed setting that require the application to be restarted in order to take affect, then show a message.
		if (m_paneTab1.mustAppBeRestarted()) {
			JOptionPane.showMessageDialog(this, "Restart application for changes to take affect!");
		}

	}

    /* (non-Javadoc)
     * @see java.awt.Window#processWindowEvent(java.awt.event.WindowEvent)
     */
    protected void processWindowEvent(WindowEvent e) {
		// Closing the window behaves like Cancel.
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
            cancelPressed();
        super.processWindowEvent(e);
    }

    /**
     * The combo listeners have already written the changes to AppProps, so Cancel does not undo
     * them. It only closes the dialog, the same as OK.
     */
    void cancelPressed() {
        dispose();
    }

    public void dispose() {
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(m_keyPostProcessor);
        super.dispose();
    }
    
	public void enterPressed()  {
        dispose();
	}

}
