/*
 * Builds the application's main window around a MainPanel, which supplies the toolbar, status bar
 * and menu bar placed around it. Size and position come from stored window properties unless
 * full-screen startup is set, and closing the window asks the panel to prepare for exit and then
 * ends the process.
 */
package com.prilavo.mxd;

import com.prilavo.mxd.prop.AppProps;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;

public class MainFrame extends JFrame {
  MainPanel m_paneMain;
  JPanel m_paneLevel1 = new JPanel(new BorderLayout());
  JPanel m_paneLevel2 = new JPanel(new BorderLayout());

  public MainFrame(String strTitle) {
    super(strTitle);

    // Created first because the toolbar, status bar and menu bar below are all taken from it.
    m_paneMain = new MainPanel(this);
    
    // Nested BorderLayouts keep the toolbar across the top of everything and the status bar under
    // the main panel only.
    m_paneLevel1.add(m_paneMain.getToolbar(), BorderLayout.NORTH);
    m_paneLevel1.add(m_paneLevel2, BorderLayout.CENTER);

    m_paneLevel2.add(m_paneMain.getStatusbar(), BorderLayout.SOUTH);
    m_paneLevel2.add(m_paneMain, BorderLayout.CENTER);

    this.setContentPane(m_paneLevel1);
    this.setJMenuBar(m_paneMain.getMenubar());

    /* Set the size of MainFrame. This depends on Preferences. If user want MainFrame to start full screen, then set size to screen size. Otherwise
     * use the stored window bounds if they are valid, else use a small centered window.
     */
    Rectangle windowBounds = AppProps.getInstance().getWindowProp().getBounds();
    Dimension dimScreen = getToolkit().getScreenSize();
    if (AppProps.getInstance().getGeneralProp().isStartupFullscreen() && (dimScreen.width > 100)) {
      setSize(dimScreen);
    }
    else if ((windowBounds.height != -1) && (windowBounds.width != -1) && (windowBounds.x != -1) && (windowBounds.y != -1)) {
      this.setBounds(windowBounds);
    }
    else {
      // The fallback is a 200 by 150 window clamped to the screen and centered; on a 1280 by 1024
      // screen it sits at (540, 437).
      setSize(new Dimension(200, 150));
      Dimension windowSize = getSize();
      if (windowSize.height > dimScreen.height)
        windowSize.height = dimScreen.height;

      if (windowSize.width > dimScreen.width)
        windowSize.width = dimScreen.width;

      setLocation((dimScreen.width - windowSize.width) / 2, (dimScreen.height - windowSize.height) / 2);
    }

    // Show tooltips after 0.1 secs
    ToolTipManager.sharedInstance().setInitialDelay(100);

    // Enabling these masks makes AWT deliver window and component events to the overridden process
    // methods even with no listeners added.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);
    try {
      Image imageIcon = Toolkit.getDefaultToolkit().getImage("icon_mxd.gif");
      if (imageIcon != null)
        setIconImage(imageIcon);
      else
        System.out.println("Could not load icon image!");
    } catch (java.lang.RuntimeException e) {
      System.out.println("Error loading icon image - " + e.getMessage());
    }
  }
  
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // TODO make sure user wants to exit, and that everything saved
      m_paneMain.prepareToExit();
      // Runs only after prepareToExit returns; System.exit ends the JVM with no further save step
      // here.
      System.exit(0);
    }
    else if (e.getID() == WindowEvent.WINDOW_GAINED_FOCUS) {
      System.out.println("MainFrame Gained focus");
    }
    
  }  
  
  protected void processComponentEvent(ComponentEvent e) {
    if (e.getID() == ComponentEvent.COMPONENT_MOVED) {
    }
    else if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
    }
    else if (e.getID() == ComponentEvent.COMPONENT_SHOWN) {
      System.out.println("MainFrame shown");
    }
    else if (e.getID() == ComponentEvent.COMPONENT_HIDDEN) {
    }

    // Calling super keeps normal dispatch to any registered component listeners.
    super.processComponentEvent(e);
     
  }  
  
  
}
