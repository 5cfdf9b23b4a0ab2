/*
 * Builds the central panel: a tabbed pane holding a UDP terminal and a TCP/UDP throughput test,
 * plus the menu bar, toolbar and status bar that the owning frame places around it. The
 * constructor runs guiInit, which builds menus and toolbar through three helpers; each helper adds
 * one Action to both a toolbar button and a menu item, so both run the same code. A change
 * listener on the tabs closes the sockets of the pane not shown and restarts the terminal's
 * receive thread when it is selected again. prepareToExit saves the frame bounds to the properties
 * and lets the terminal pane shut down.
 */
package com.prilavo.netix;

import com.prilavo.netix.prop.AppProps;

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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class MainPanel extends JPanel {
	//---------------------------------------------------------
	// Logging
	//---------------------------------------------------------
    
    //Objects to help with logging
	private static Logger m_logger = null;

	
	/**
	 * Owning frame; its bounds are saved by prepareToExit and it parents the About dialog.
	 */
	JFrame m_frameMain;
	JToolBar m_toolbar = new JToolBar("Toolbar");
	JMenuBar m_menubar = new JMenuBar();
	JMenu m_menuFile;
	JMenu m_menuWindow;
	JMenu m_menuHelp;
	protected Action m_actionFileOptions;
	protected Action m_actionFileExit;
	protected Action m_actionWindowClear;
	protected Action m_actionHelpAbout;
	StatusBar m_statusBar = new StatusBar();
	/**
	 * Padding shared by every toolbar button; it is created in createMenuAndToolBar before the
	 * helpers apply it.
	 */
	Border m_borderToolbarBtn;
	
	JTabbedPane m_tabbedPane = new JTabbedPane();
	PaneUdpTerm m_paneUdpTerm = null;
	PaneTcpUdpThroughput m_paneTcpUdpThroughput = null;
	Object m_selectedTab;
	
	
    //Construct the panel
    public MainPanel(JFrame frame) {
        m_frameMain = frame;
        guiInit();
    }

    // Returns the logger object used for logging messages        
	protected static Logger getLogger() {
		// The logger is created on the first call and reused afterwards.
		if (m_logger == null) {
			m_logger = Logger.getLogger(MainPanel.class);
		}
		return m_logger;
	}

	
	//Component initialization
	private void guiInit() {
		m_statusBar.setText("----- Status bar -----");

		//Create menu and toolbar
		createMenuAndToolBar();
		
		putClientProperty("JDesktopPane.dragMode", "outline");
		
        //Create the Terminal pane
        m_paneUdpTerm = new PaneUdpTerm();
        m_paneTcpUdpThroughput = new PaneTcpUdpThroughput();
        
        m_tabbedPane.addTab("UDP Terminal", m_paneUdpTerm);
        m_tabbedPane.addTab("TCP/UDP Throughput Test", m_paneTcpUdpThroughput);
        // The terminal is added first, so it is the selected tab at start; its receive thread is
        // started here because the change listener only fires on later tab switches.
        m_paneUdpTerm.startRxThread();
        //Only the selected tab keeps its sockets open
        m_tabbedPane.addChangeListener(new ChangeListener(){
        	public void stateChanged(ChangeEvent e) {
	        	// Panes are compared by reference; a selection matching neither pane does nothing.
	        	if(m_tabbedPane.getSelectedComponent()==m_paneUdpTerm){
	                m_paneTcpUdpThroughput.closeAllSockets();
	                // Each return to the terminal closes the throughput pane's sockets first, then
	                // starts the terminal's receive thread again.
	                m_paneUdpTerm.startRxThread();		        	    
	        	}else  if(m_tabbedPane.getSelectedComponent()==m_paneTcpUdpThroughput){
	                // Switching to the throughput test closes the terminal's sockets; nothing is
	                // started for the throughput pane here.
	                m_paneUdpTerm.closeAllSockets();
	        	    		        	
	        	}
        	}
        });

        setLayout(new BorderLayout());
        // With BorderLayout, add without a constraint places the tabbed pane in CENTER, so it
        // fills the panel.
        add(m_tabbedPane);
    }
	
	public void createMenuAndToolBar() {
        m_menubar.setBorderPainted(false);		
        m_toolbar.setBorderPainted(true);		
        m_toolbar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(1,1,1,1),  BorderFactory.createLineBorder( Color.gray)));
        m_borderToolbarBtn = new EmptyBorder(2,3,2,3); 
		m_menuFile = new JMenu("File");
	    // The helpers run in this order, so the toolbar reads Options, Clear, About, with
	    // separators added by the Window and Help helpers.
	    createActions4File(m_toolbar, m_menuFile);
		m_menuWindow = new JMenu("Window");
	    createActions4Window(m_toolbar, m_menuWindow);
	    m_menuHelp = new JMenu("Help");
	    createActions4Help(m_toolbar, m_menuHelp);
	    
	    
		//Add menus to the menubar
        m_menubar.add(m_menuFile);
        m_menubar.add(m_menuWindow);
        m_menubar.add(m_menuHelp);

	}
	
	//Create options and exit menu items, and options toolbar button
	protected void createActions4File(JToolBar toolBar, JMenu menu) {
	    JButton button = null;
	    JMenuItem menuItem = null;

	    //Set the menu hot key 
	    menu.setMnemonic(KeyEvent.VK_F);

	    // The icon is looked up on the classpath relative to its root, because the path starts
	    // with a slash.
	    URL imageURL = getClass().getResource("/toolbarButtonGraphics/general/Preferences24.gif");
	    m_actionFileOptions = new AbstractAction("Options", new ImageIcon(imageURL)) {
	        public void actionPerformed(ActionEvent e) {
	        }
	    };
	    button = toolBar.add(m_actionFileOptions);
	     // Toolbar buttons show only the icon; the tooltip carries the name instead.
	     button.setText("");
	    button.setToolTipText("Set the plugin options");
	    button.setBorder(m_borderToolbarBtn);

	    menuItem = menu.add(m_actionFileOptions);
	    // Menu items show only the text, since the action's icon is removed here.
	    menuItem.setIcon(null);
	    menuItem.setMnemonic(KeyEvent.VK_O);
	    menu.addSeparator();




	    // Exit runs the same cleanup as closing the frame window, then ends the process.
	    m_actionFileExit = new AbstractAction("Exit", new ImageIcon()) {
	        public void actionPerformed(ActionEvent ev) {
	            //Cleanup procedures
	            prepareToExit();

	            //Exit software
	            System.exit(0);
	        }
	    };
	    
	    menuItem = menu.add(m_actionFileExit);
	    menuItem.setIcon(null);
	    menuItem.setMnemonic(KeyEvent.VK_X);
	}
	
	//Create clear messages menu item and toolbar button
	protected void createActions4Window(JToolBar toolBar, JMenu menu) {
	    JButton button = null;
	    JMenuItem menuItem = null;

	    //Set the menu hot key 
	    menu.setMnemonic(KeyEvent.VK_W);
	  
	    URL imageURL = getClass().getResource("/toolbarButtonGraphics/general/New24.gif");
	    // The handler casts the selected tab to NetixTab, so any tab added to the pane must
	    // implement it or the cast throws ClassCastException.
	    m_actionWindowClear = new AbstractAction("Clear All Meesages", new ImageIcon(imageURL)) {
	        public void actionPerformed(ActionEvent e) {
				((NetixTab)m_tabbedPane.getSelectedComponent()).clearAllMessages();	        
	        }
	    };
	    toolBar.addSeparator();
	    button = toolBar.add(m_actionWindowClear);
	    button.setText("");
	    button.setToolTipText("Clear All Meesages");
	    button.setBorder(m_borderToolbarBtn);
	    
	    menuItem = menu.add(m_actionWindowClear);
	    menuItem.setIcon(null);
	    menuItem.setMnemonic(KeyEvent.VK_C);
	}
	
	//Create about menu item and toolbar button
	protected void createActions4Help(JToolBar toolBar, JMenu menu) {
	    JButton button = null;
	    JMenuItem menuItem = null;
		                
	    //Set the menu hot key 
	    menu.setMnemonic(KeyEvent.VK_H);
	  
	    URL imageURL = getClass().getResource("/toolbarButtonGraphics/general/About24.gif");
	    m_actionHelpAbout = new AbstractAction("About", new ImageIcon(imageURL)) {
	        public void actionPerformed(ActionEvent e) {
	            // The dialog is owned by the main frame and centered on screen because
	            // setLocationRelativeTo gets null; being modal, show blocks until it is closed.
	            AboutDlg dlg = new AboutDlg(m_frameMain);
	            dlg.setModal(true);
	            dlg.setLocationRelativeTo(null);
	            dlg.show();
	        }
	    };
	    toolBar.addSeparator();
	    button = toolBar.add(m_actionHelpAbout);
	    button.setText("");
	    button.setToolTipText("About");
	    button.setBorder(m_borderToolbarBtn);
	    
	    menuItem = menu.add(m_actionHelpAbout);
	    menuItem.setIcon(null);
	    menuItem.setMnemonic(KeyEvent.VK_A);
	}
		
	/**
	 * These three accessors let the frame place the menu bar, toolbar and status bar outside this
	 * panel.
	 */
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
		// Bounds are set before store, so the saved file holds the frame's last position and size.
		AppProps.getInstance().getWindowProp().setBounds(m_frameMain.getBounds());
		AppProps.getInstance().store();
				
		// Only the terminal pane is asked to prepare for exit.
		m_paneUdpTerm.prepareToExit();
	}

}
