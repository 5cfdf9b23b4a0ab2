package com.prilavo.netloader;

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

/**
 * Modal 800x600 dialog that shows the netloader HTML help index from the install help directory
 * and follows its links.
 */
public class HelpContentsDlg extends JDialog {

  private static Logger m_logger = null;

  private JPanel jContentPane = null;

  private JPanel paneMain = null;

  private JEditorPane editorPane = null;

  private HTMLDocument  htmlDocument = null;

  /** Closes this dialog on Escape, removed again by dispose */
  private KeyEventPostProcessor m_keyPostProcessor = null;

  /**
   * Creates the dialog without an owner.
   */
  public HelpContentsDlg() {
    super();
    initialize();
  }

  /**
   * Creates the dialog with the given owner.
   * 
   * @param owner
   */
  public HelpContentsDlg(Frame owner) {
    super(owner);
    initialize();
  }

 

  /**
   * Returns the logger of this class. Creates the logger ojects on first call only.
   * @return The logger of this class
   */
  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(HelpContentsDlg.class);
    }
    return m_logger;
  }
  
  
  /**
   * This method initializes this
   */
  private void initialize() {
    this.setSize(800, 600);
    this.setModal(true); 
    // getJContentPane builds the editor pane through getPaneMain and getEditorPane, so editorPane
    // is non-null when setPage is called below.
    this.setContentPane(getJContentPane());
    this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      
    // Close the dialog when Escape is pressed, until dispose removes this again
    KeyboardFocusManager.getCurrentKeyboardFocusManager().
      addKeyEventPostProcessor (m_keyPostProcessor = new KeyEventPostProcessor() {
        public boolean postProcessKeyEvent(KeyEvent e) {
          // Only KEY_PRESSED is handled, so the matching typed and released events do not dispose
          // the dialog again.
          if (e.getID() == KeyEvent.KEY_PRESSED) {
              Object src = e.getSource();
              if (src instanceof Component && e.getKeyCode() == KeyEvent.VK_ESCAPE) {
              HelpContentsDlg.this.dispose();
              return true;
            }
          }
          return false;
      }});
    

    
    StringBuffer buffer = new StringBuffer("file:///");
    String strHelpFile = buffer
            .append(InstallPaths.getInstance(HelpContentsDlg.class).getInstallHelpPath())
            .append(File.separatorChar)
            .append("netloader")
            .append(File.separatorChar)
            .append("index.htm")
            .toString();
    
    // On Windows File.separatorChar is '\\', which is not a URL separator.
    strHelpFile=strHelpFile.replace('\\', '/');
    
    try {
      editorPane.setPage(strHelpFile);
      // A JEditorPane fires hyperlink events only when it is not editable, so the listener below
      // relies on this. It is skipped if setPage throws.
      editorPane.setEditable(false);
    } catch (Exception e) {
      // A missing help file is only logged; the dialog still opens with an empty pane.
      getLogger().error("Couldn't find help file: " + strHelpFile);
    }
    
    
    // Follow activated hyperlinks inside the editor pane
    editorPane.addHyperlinkListener(new HyperlinkListener() {
        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                JEditorPane pane = (JEditorPane) e.getSource();
                // Links that target a frame are passed to the document so only that frame reloads.
                // Other links replace the whole page.
                if (e instanceof HTMLFrameHyperlinkEvent) {
                    HTMLFrameHyperlinkEvent  evt = (HTMLFrameHyperlinkEvent)e;
                    HTMLDocument doc = (HTMLDocument)pane.getDocument();
                    doc.processHTMLFrameHyperlinkEvent(evt);
                } else {
                    try {
                        pane.setPage(e.getURL());
                    } catch (Throwable t) {
                        // Load failures are shown and not rethrown, so one broken link does not
                        // close the dialog.
                        getLogger().error("Couldn't open link: " + e.getURL());
                        JOptionPane.showMessageDialog(HelpContentsDlg.this, "Could not open " + e.getURL() + " - " + t.getMessage(), "Help", JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        }
    });
    
    
  }

  public void dispose() {
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventPostProcessor(m_keyPostProcessor);
    super.dispose();
  }

  /**
   * This method initializes jContentPane
   * 
   * @return javax.swing.JPanel
   */
  private JPanel getJContentPane() {
    // Built on first call only; later calls return the same panel.
    if (jContentPane == null) {
      jContentPane = new JPanel();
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
  private JPanel getPaneMain() {
    if (paneMain == null) {
      paneMain = new JPanel();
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
  private JEditorPane getEditorPane() {
    if (editorPane == null) {
      editorPane = new JEditorPane();
      editorPane.setDocument(getHTMLDocument());
    }
    return editorPane;
  }

  /**
   * This method initializes htmlDocument
   *    
   * @return javax.swing.text.html.HTMLDocument  
   */
  private HTMLDocument getHTMLDocument() {
    if (htmlDocument == null) {
      htmlDocument = new HTMLDocument();
    }
    return htmlDocument;
  }

}
