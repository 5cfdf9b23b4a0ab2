package com.prilavo.netloader.prop;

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
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;

/**
 * Property editor dialog
 *
 */
public class PropConfigurator extends JDialog {
  
  private static Logger m_logger = null;

  JPanel m_paneTop = new JPanel();
  JPanel m_paneBottom = new JPanel();
  JButton m_btnOK;
  JButton m_btnCancel;
  JTabbedPane m_tabbedPane = new JTabbedPane();
  
  GeneralCfg m_paneTab1 = null;
  JPanel m_paneTab2 = null;

  /** Handles Enter and Escape, removed again by dispose */
  KeyEventPostProcessor m_keyPostProcessor = null;
  
  /**
   * Constructor of property configurator dialog.
   * @param owner Parent frame of this dialog.
   * @param modal true if modal dialog, false if it is not.
   */
  public PropConfigurator(Frame owner, boolean modal) throws HeadlessException {
    super(owner, modal);
    this.setTitle("Configuration");

    // Lets processWindowEvent see window events even when no WindowListener is registered.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    pack();

    //Add listener for the enter and cancel keys
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventPostProcessor(m_keyPostProcessor = new KeyEventPostProcessor() {
      // This hook is registered with the global focus manager until dispose, so it sees keys from every window.
      // The ancestor check below keeps the handling to this dialog.
      public boolean postProcessKeyEvent(KeyEvent e) {
        if (e.getID() == KeyEvent.KEY_PRESSED) {
          Object src = e.getSource();
          //Is key pressed inside the Dlg?
          if (src instanceof Component && getContentPane().isAncestorOf((Component) src)) {
            // Events a focused button already handled are left alone, so Enter on Cancel does not
            // also run enterPressed.
            if (e.isConsumed())
              return false;
            if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
              cancelPressed();
              // Returning true marks the key as handled.
              return true;
            }
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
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
   * Get logger
   * @return Logger to use for logging
   */
  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(PropConfigurator.class);
    }
    return m_logger;
  }
  
  public void showConfigDlg() {
    m_btnOK = new JButton("OK");
    m_btnOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        enterPressed();
      }
    });

    m_btnCancel = new JButton("Cancel");
    m_btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        cancelPressed();
      }
    });
    
    //Make the Enter key behave like clicking on the button when this button (m_btnOK/m_btnCancel) has the focus
    ButtonUtils.enterPressesWhenFocused(m_btnOK);
    ButtonUtils.enterPressesWhenFocused(m_btnCancel);

    //Layout the bottom pane containing OK and Cancel
    BoxLayout boxLayout = new BoxLayout(m_paneBottom, BoxLayout.X_AXIS);
    m_paneBottom.setLayout(boxLayout);
    m_paneBottom.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    m_paneBottom.add(Box.createGlue());
    // Both buttons get Cancel's preferred width plus 10 pixels. For example, a 75-pixel Cancel
    // makes both 85 pixels wide.
    Dimension dimBtn = new Dimension(m_btnCancel.getPreferredSize().width + 10, m_btnCancel.getPreferredSize().height);
    m_btnOK.setPreferredSize(dimBtn);
    m_btnCancel.setPreferredSize(dimBtn);
    m_paneBottom.add(m_btnOK);
    m_paneBottom.add(m_btnCancel);
    
    //Layout the top tabbed dialog
    m_paneTop.setLayout(new BorderLayout());
    m_paneTab1 = new GeneralCfg();
    m_paneTab2 = new JPanel();

    m_tabbedPane.addTab("General", m_paneTab1);
    m_paneTop.add(m_tabbedPane, BorderLayout.CENTER);

    //Layout the main dialog
    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(m_paneBottom, BorderLayout.SOUTH);
    this.getContentPane().add(m_paneTop, BorderLayout.CENTER);

    // This fixed size replaces the size computed by pack() in the constructor.
    this.setSize(600, 500);
    // Passing null centers the dialog on the screen.
    this.setLocationRelativeTo(null);
    // For a modal dialog this call blocks until the dialog is disposed.
    this.show();
  }  
  
  
  
  // called when clicking on the little x in the top right corner of the dialog. 
  protected void processWindowEvent(WindowEvent e) {
    //If title bar "X" button closed, handle is as cancel...
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // Closing from the title bar runs the same path as Cancel before the default handling.
      cancelPressed();
    }
    super.processWindowEvent(e);
  }
    
  /**
   * Called when the cancel button is pressed
   */
  void cancelPressed() {
    this.dispose();
  }

  public void dispose() {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(m_keyPostProcessor);
    super.dispose();
  }

  /**
   * Called when the enter button is pressed
   */
  public void enterPressed() {
    // Like cancelPressed, this only disposes the dialog; no property values are written here.
    this.dispose();
  }




}
