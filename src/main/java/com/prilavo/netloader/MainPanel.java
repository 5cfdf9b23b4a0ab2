/*
 * Builds the application's main panel: a tabbed pane holding a firmware pane and a webpage pane,
 * plus a menu bar, toolbar and status bar that the panel creates but does not place, exposing them
 * through getters for the owning frame. The constructor runs guiInit, which fills the menu bar and
 * toolbar with File and Help actions and restores the last selected tab from AppProps. The Exit
 * action calls prepareToExit, which writes the frame bounds and selected tab into AppProps, lets
 * each tab pane prepare, and then stores all properties in one call before the JVM ends.
 */
package com.prilavo.netloader;

import com.prilavo.netloader.prop.AppProps;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

public class MainPanel extends JPanel {

  /**
   * Shared by all instances and created on first use by getLogger.
   */
  private static Logger m_logger = null;

  /**
   * Parent for the Help dialogs; its bounds are saved in prepareToExit.
   */
  JFrame m_frameMain;

  JToolBar m_toolbar = new JToolBar("Toolbar");
  JMenuBar m_menubar = new JMenuBar();

  JMenu m_menuFile;
  JMenu m_menuTools;
  JMenu m_menuView;
  JMenu m_menuHelp;

  protected Action m_actionToolsNetix;
  protected Action m_actionFileOptions;
  protected Action m_actionFileExit;
  protected Action m_actionHelpAbout;
  protected Action m_actionHelpContents;

  StatusBar m_statusBar = new StatusBar();

  /**
   * Set in createMenuAndToolBar before the createActions methods run, which read it for each
   * toolbar button.
   */
  Border m_borderToolbarBtn;

  JTabbedPane m_tabbedPane = new JTabbedPane();
  /**
   * Both panes are created in guiInit, which the constructor always runs, so prepareToExit can
   * call them without a null check.
   */
  PaneFirmware m_paneTab1 = null;
  PaneWebfiles m_paneTab2 = null;

  protected static Logger getLogger() {
    if (m_logger == null) {
      m_logger = Logger.getLogger(MainPanel.class);
    }
    return m_logger;
  }

  //Construct the panel
  public MainPanel(JFrame frame) {
    m_frameMain = frame;
    guiInit();
  }

  /**
   * Initialize GUI stuff. 
   */
  private void guiInit() {
    // Replaces the status label's initial text with an empty string.
    m_statusBar.setText("");

    // Each call adds another File and Help menu and more toolbar entries to the same bars.
    createMenuAndToolBar();
    putClientProperty("JDesktopPane.dragMode", "outline");

    m_paneTab1 = new PaneFirmware();
    m_paneTab2 = new PaneWebfiles();
    m_tabbedPane.addTab("Firmware & Webpage Update", m_paneTab1);
    m_tabbedPane.addTab("Webpage Creation", m_paneTab2);
    // Swing throws IndexOutOfBoundsException for an index below -1 or at least 2, the tab count
    // here.
    m_tabbedPane.setSelectedIndex(AppProps.getInstance().getGeneralProp().getSelectedTab());

    setLayout(new BorderLayout());
    // With no constraint, BorderLayout places the tabbed pane in the centre, so it fills the
    // panel.
    add(m_tabbedPane);
  }

  /**
   * Create the Menu and ToolBar commands.
   */
  public void createMenuAndToolBar() {

    m_menubar.setBorderPainted(false);

    m_toolbar.setBorderPainted(true);
    // One pixel of empty space outside a gray line.
    m_toolbar.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(1, 1, 1, 1), BorderFactory.createLineBorder(Color.gray))
    );

    // Create a border for the buttons.
    m_borderToolbarBtn = new EmptyBorder(2, 3, 2, 3);

    // ******************************************** <File> ********************************************
    m_menuFile = new JMenu("File");
    createActions4File(m_toolbar, m_menuFile);

    // ******************************************** <Help> ********************************************
    // Create Help Menu 
    m_menuHelp = new JMenu("Help");
    createActions4Help(m_toolbar, m_menuHelp);

    m_menubar.add(m_menuFile);
    m_menubar.add(m_menuHelp);

  }

  /**
   * Adds Actions for the <File> menu/toolbar.
   * 
   * @param toolBar Toolbar to add actions with Icon to
   * @param menu Menu to add actions with Text to
   */
  protected void createActions4File(JToolBar toolBar, JMenu menu) {
    JButton button = null;
    JMenuItem menuItem = null;

    menu.setMnemonic(KeyEvent.VK_F);

    Action action;

    // prepareToExit must run before System.exit, because nothing runs after exit to save the
    // window and tab state.
    action = m_actionFileExit = new AbstractAction("Exit", new ImageIcon()) {
      public void actionPerformed(ActionEvent e) {
        prepareToExit();
        System.exit(0);
      }
    };
    menuItem = menu.add(action);
    // Menu items show text only; the toolbar button built from the same action keeps the icon.
    menuItem.setIcon(null);
    menuItem.setMnemonic(KeyEvent.VK_X);
  }

  /**
   * Adds Actions for the <Tools> menu/toolbar.
   * 
   * @param toolBar Toolbar to add actions with Icon to
   * @param menu Menu to add actions with Text to
   */
  protected void createActions4Tools(JToolBar toolBar, JMenu menu) {
    JButton button = null;
    JMenuItem menuItem = null;

    menu.setMnemonic(KeyEvent.VK_T);

    Action action;
    URL imageURL = getClass().getResource("/toolbarButtonGraphics/general/Search24.gif");
    action = m_actionToolsNetix = new AbstractAction("Netix Network Utility", new ImageIcon(
        imageURL)) {
      public void actionPerformed(ActionEvent e) {
        getLogger().debug("Netix Network Utility");

      }
    };

    toolBar.addSeparator();
    // The button shows only the icon; the cleared text is replaced by the tooltip.
    button = toolBar.add(action);
    button.setText("");
    button.setToolTipText("Netix Network Utility");
    button.setBorder(m_borderToolbarBtn);

    menuItem = menu.add(action);
    menuItem.setIcon(null);
    menuItem.setMnemonic(KeyEvent.VK_N);

  }

  /**
   * Adds Actions for the <View> menu/toolbar.
   * 
   * @param toolBar Toolbar to add actions with Icon to
   * @param menu Menu to add actions with Text to
   */
  protected void createActions4View(JToolBar toolBar, JMenu menu) {
    JButton button = null;
    JMenuItem menuItem = null;

    menu.setMnemonic(KeyEvent.VK_V);
  }

  /**
   * Adds Actions for the <Help> menu/toolbar.
   * 
   * @param toolBar Toolbar to add actions with Icon to
   * @param menu Menu to add actions with Text to
   */
  protected void createActions4Help(JToolBar toolBar, JMenu menu) {
    JButton button = null;
    JMenuItem menuItem = null;

    menu.setMnemonic(KeyEvent.VK_H);

    Action action;
    URL imageURL = getClass().getResource("/toolbarButtonGraphics/general/Help24.gif");
    action = m_actionHelpContents = new AbstractAction("Contents", new ImageIcon(imageURL)) {
      public void actionPerformed(ActionEvent e) {
        // setModal(true) makes show() block until the dialog is closed; a null relative component
        // centres it on the screen.
        HelpContentsDlg dlg = new HelpContentsDlg(m_frameMain);
        dlg.setModal(true);
        dlg.setLocationRelativeTo(null);
        dlg.show();
      }
    };
    toolBar.addSeparator();
    button = toolBar.add(action);
    button.setText("");
    button.setToolTipText("Help Contents");
    button.setBorder(m_borderToolbarBtn);

    menuItem = menu.add(action);
    menuItem.setIcon(null);
    menuItem.setMnemonic(KeyEvent.VK_C);

    imageURL = getClass().getResource("/toolbarButtonGraphics/general/About24.gif");
    action = m_actionHelpAbout = new AbstractAction("About", new ImageIcon(imageURL)) {
      public void actionPerformed(ActionEvent e) {
        AboutDlg dlg = new AboutDlg(m_frameMain);
        dlg.setModal(true);
        dlg.setLocationRelativeTo(null);
        dlg.show();
      }
    };
    // About gets a menu item but no toolbar button, only the separator.
    toolBar.addSeparator();

    menuItem = menu.add(action);
    menuItem.setIcon(null);
    menuItem.setMnemonic(KeyEvent.VK_A);

  }

  public JMenuBar getMenubar() {
    return m_menubar;
  }

  public JToolBar getToolbar() {
    return m_toolbar;
  }

  public StatusBar getStatusbar() {
    return m_statusBar;
  }

  public void prepareToExit() {
    //store general properties
    AppProps.getInstance().getWindowProp().setBounds(m_frameMain.getBounds());
    AppProps.getInstance().getGeneralProp().setSelectedTab(m_tabbedPane.getSelectedIndex());

    // Called before store() so that anything the panes put in AppProps is written by that one
    // store.
    m_paneTab1.prepareToExit();
    m_paneTab2.prepareToExit();

    //store all properties
    AppProps.getInstance().store();
  }

}
