package com.prilavo.netloader;

import com.prilavo.netloader.prop.AppProps;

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

/**
 * Main window. Its settings come from com.prilavo.netloader.prop.AppProps.
 */
public class MainFrame extends JFrame {

  MainPanel m_paneMain;

  JPanel m_paneLevel1 = new JPanel(new BorderLayout());
  JPanel m_paneLevel2 = new JPanel(new BorderLayout());

  public MainFrame(String title) {
    super(title);
    // Created first because the toolbar, status bar and menu bar below all come from the main
    // panel.
    m_paneMain = new MainPanel(this);

    // The toolbar sits above an inner panel that holds the main panel with the status bar below
    // it.
    m_paneLevel1.add(m_paneMain.getToolbar(), BorderLayout.NORTH);
    m_paneLevel1.add(m_paneLevel2, BorderLayout.CENTER);
    m_paneLevel2.add(m_paneMain.getStatusbar(), BorderLayout.SOUTH);
    m_paneLevel2.add(m_paneMain, BorderLayout.CENTER);
    this.setContentPane(m_paneLevel1);
    this.setJMenuBar(m_paneMain.getMenubar());

    //Now set correct size on frame, and center it
    Rectangle windowBounds = AppProps.getInstance().getWindowProp().getBounds();

    //Full screen
    Dimension dimScreen = this.getToolkit().getScreenSize();
    // Full screen overrides any stored bounds. A reported screen width of 100 or less falls
    // through to the stored or default bounds.
    if ((AppProps.getInstance().getGeneralProp().isStartupFullscreen()) && (dimScreen.width > 100)) {
      this.setSize(dimScreen);

      //No stored window bounds, use default size centered on screen
    } else if ((windowBounds.height == -1) || (windowBounds.width == -1) ||
        (windowBounds.x == -1) || (windowBounds.y == -1)) {
      this.setSize(new Dimension(200, 150));
      Dimension windowSize = this.getSize();
      // getSize returns a copy, so this clamps only the size used for centering. E.g. on a
      // 1024x768 screen a 200x150 frame is placed at (412, 309).
      if (windowSize.height > dimScreen.height)
        windowSize.height = dimScreen.height;
      if (windowSize.width > dimScreen.width)
        windowSize.width = dimScreen.width;
      this.setLocation( (dimScreen.width - windowSize.width) / 2,
          (dimScreen.height - windowSize.height) / 2);

      //Window bouds saved in config file
    } else {
      this.setBounds(windowBounds);
    }

    // 60000 ms keeps a tooltip up for 60 s, and 300 ms shows it sooner.
    ToolTipManager.sharedInstance().setDismissDelay(60000); //default 4000
    ToolTipManager.sharedInstance().setInitialDelay(300); //default 750
    // These masks make processWindowEvent and processComponentEvent run even when no listeners are
    // registered.
    this.enableEvents(AWTEvent.WINDOW_EVENT_MASK | AWTEvent.COMPONENT_EVENT_MASK);

    try {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      // A relative file name is resolved against the current working directory.
      Image imageIcon = toolkit.getImage("icon_netloader.gif");
      if (imageIcon != null)
        this.setIconImage(imageIcon);
      else
        System.out.println("Could not load icon image!");
    } catch (RuntimeException e) {
      System.out.println("Error loading icon image - "+e.getMessage());
    }
  }

  /**
   * Intercepts the event that closes the app, calls <code>prepareToExit()</code>
   * and then calls <code>System.exit(0)</code>.
   *
   * @param e
   */
  protected void processWindowEvent(WindowEvent e) {
    // Default handling runs first, then the main panel is given its chance to prepare before the
    // JVM exits.
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      m_paneMain.prepareToExit();
      System.exit(0);
    }
  }

  /**
   * Passes component events on to the default handling.
   *
   * @param e
   */
  protected void processComponentEvent(ComponentEvent e) {
    super.processComponentEvent(e);
  }


}
