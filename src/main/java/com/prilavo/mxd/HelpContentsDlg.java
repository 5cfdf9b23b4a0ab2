/*
 * Shows the bundled HTML help in a modal 800 by 600 dialog. The constructors call initialize,
 * which builds the panel chain down to a read-only editor pane, loads the help index from the
 * install help folder as a file URL, and follows activated links inside the same pane. A key
 * post-processor registered with the global focus manager closes the dialog on Escape, and dispose
 * unregisters it, so each dialog should end through dispose.
 */
package com.prilavo.mxd;

import com.prilavo.util.InstallPaths;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyEventPostProcessor;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import org.apache.log4j.Logger;

public class HelpContentsDlg extends JDialog {
  private static Logger m_logger         = null;
  private javax.swing.JPanel jContentPane = null;
  private javax.swing.JPanel paneMain = null;
  private javax.swing.JEditorPane editorPane = null;
  private javax.swing.text.html.HTMLDocument htmlDocument = null;
  /** Closes this dialog on Escape, removed again by dispose */
  private KeyEventPostProcessor m_keyPostProcessor = null;

  public HelpContentsDlg() {
    initialize();
  }

  public HelpContentsDlg(Frame frameOwner) {
    super(frameOwner);
    initialize();
  }
  
  /**
   * Get access to log4j Logger for this class.
   */
  protected static Logger getLogger() {
    if (m_logger==null) m_logger = Logger.getLogger(HelpContentsDlg.class);
    return m_logger;
  }


  /**
   * This method initializes this
   * 
   * @return void
   */
  private void initialize() {
    this.setSize(800, 600);
    // Being modal, showing the dialog blocks the caller until the dialog is disposed.
    this.setModal(true);
    // This must run before setPage below, because building the content pane is what creates
    // editorPane; without it editorPane would still be null there.
    this.setContentPane(getJContentPane());
    // Closing from the window frame goes through the overridden dispose, so the key post-processor
    // is removed on that path too.
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    
    //Listen for keypresses
    KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager(); 
    // The focus manager is global, so until dispose removes it this sees key presses from every
    // window. Escape disposes this dialog and returning true consumes the event.
    manager.addKeyEventPostProcessor(m_keyPostProcessor = new KeyEventPostProcessor() {
      public boolean postProcessKeyEvent(KeyEvent e) { 
        if (e.getID() == KeyEvent.KEY_PRESSED) {
          Object src = e.getSource();
          // Only Escape is acted on; every other key falls through to return false and is
          // processed as usual.
          if (src instanceof Component) {
            switch (e.getKeyCode()) {
              case KeyEvent.VK_ESCAPE:
                dispose();
                return true;
            }
          }
        } 
        return false; 
      } 
    }); 

    
    StringBuffer buffer = new StringBuffer("file:///");
    buffer.append(InstallPaths.getInstance(HelpContentsDlg.class).getInstallHelpPath());
    buffer.append(File.separatorChar);
    buffer.append("mxd");
    buffer.append(File.separatorChar);
    buffer.append("index.htm");
    
    String strHelpFile = buffer.toString();
    strHelpFile = strHelpFile.replace('\\', '/');
    
    try {
      editorPane.setPage(strHelpFile); 
      editorPane.setEditable(false); 
    } catch (Exception e1) {
      // A missing or unreadable page is only logged; the dialog still opens, with an empty pane.
      getLogger().error("Couldn't find help file: " + strHelpFile);
    }
    
    editorPane.addHyperlinkListener(new HyperlinkListener() 
    { 
      public void hyperlinkUpdate(HyperlinkEvent e) 
      {
        if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) 
        { 
          JEditorPane pane = (JEditorPane)e.getSource();
          // Links aimed at a frame are handed to the HTML document so only the target frame
          // changes; other links replace the whole page.
          if (e instanceof HTMLFrameHyperlinkEvent) 
          { 
            HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
            HTMLDocument doc = (HTMLDocument)pane.getDocument(); 
            doc.processHTMLFrameHyperlinkEvent(evt); 
          } 
          else 
          { 
            try 
            { 
              pane.setPage(e.getURL()); 
            } 
            catch (Throwable t) 
            { 
              getLogger().error("Couldn't open link: " + e.getURL());
              // Any failure loading a link is both logged and shown to the user in a message box.
              JOptionPane.showMessageDialog(HelpContentsDlg.this, "Could not open " + e.getURL() + " - " + t.getMessage(), "Help", JOptionPane.ERROR_MESSAGE);
            } 
          } 
        } 
      } 
    });
    
  }

  public void dispose() {
    // Unregistering first matters because the focus manager is global and would otherwise keep
    // this processor, and with it the dialog, alive and reacting to Escape.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(m_keyPostProcessor);
    super.dispose();
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private javax.swing.JPanel getJContentPane() {
    // The lazy getters build one instance each: the content pane holds the main panel, which holds
    // the editor pane, which uses the single HTML document.
    if (jContentPane == null) {
      jContentPane = new javax.swing.JPanel();
      jContentPane.setLayout(new BorderLayout());
      jContentPane.add(getPaneMain(), BorderLayout.CENTER);
    }
    return jContentPane;
  }

  /**
   * This method initializes paneMain
   * 
   * @return javax.swing.JPanel
   */
  private javax.swing.JPanel getPaneMain() {
    if (paneMain == null) {
      paneMain = new javax.swing.JPanel();
      paneMain.setLayout(new BorderLayout());
      paneMain.add(getEditorPane(), BorderLayout.CENTER);
    }
    return paneMain;
  }

  /**
   * This method initializes editorPane
   * 
   * @return javax.swing.JEditorPane
   */
  private javax.swing.JEditorPane getEditorPane() {
    if (editorPane == null) {
      editorPane = new javax.swing.JEditorPane();
      editorPane.setDocument(getHTMLDocument());
    }
    return editorPane;
  }

  /**
   * This method initializes htmlDocument
   * 
   * @return javax.swing.text.html.HTMLDocument
   */
  private javax.swing.text.html.HTMLDocument getHTMLDocument() {
    if (htmlDocument == null) {
      htmlDocument = new javax.swing.text.html.HTMLDocument();
    }
    return htmlDocument;
  }

}
