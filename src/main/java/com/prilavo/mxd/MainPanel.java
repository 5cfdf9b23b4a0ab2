package com.prilavo.mxd;

import com.prilavo.mxd.prop.AppProps;
import com.prilavo.mxd.prop.PropConfigurator;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TooManyListenersException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * The main panel. It contains the menu and toolbar items, and the panels where
 * the information is displayed.
 */
public class MainPanel extends JPanel {
    /** Loger used by this class */
    private static Logger m_logger=null;

    /** The application frame */
    JFrame m_frameMain;

    /** The toolbar */
    JToolBar m_toolbar   = new JToolBar("Toolbar");

    /** The menubar */
    JMenuBar m_menubar   = new JMenuBar();

    /** The File menu */
    JMenu m_menuFile;

    /** The Window menu */
    JMenu m_menuWindow;

    /** The Help menu */
    JMenu m_menuHelp;

    /** Used to keep track of changes in the project files */
    HashMap mapProjFiles = new HashMap();

    protected Action m_actionFileOpenProject;
    protected Action m_actionFileOptions;
    protected Action m_actionFileExit;
    protected Action m_actionWindowClear;
    protected Action m_actionHelpAbout;
    protected Action m_actionHelpContents;

    /** The status bar */
    StatusBar m_statusBar = new StatusBar();

    /** The border of the toolbar buttons */
    Border m_borderToolbarBtn;

    /** Tabbed pane with tabs for different debugging messages */
    JTabbedPane m_tabbedPane = new JTabbedPane();

    /** Handler for the serial port */
    SimpleSerialPort serialPort;

    /** Handles the debug messages tabs, does the routing of debug messages to the correct windows */
    DebugMsgHandler debugMsgHandler = new DebugMsgHandler();

    /** The application properties */
    AppProps appProps = AppProps.getInstance();

    /**
     * Constructor. Constructs the main panel used by the application.
     * @param frame The application frame.
     */
    public MainPanel(JFrame frame) {
        m_frameMain = frame;

        //Init the GUI
        guiInit();

        //Open last project
        File fileProject = new File(appProps.getGeneralProp().getLastLoadedFile());
        // When the last folder is missing no project is opened. No tabs exist, not even Default,
        // until a folder is chosen.
        if (fileProject.exists() == false) {
            getLogger().error("Last loaded project (" + fileProject.getAbsolutePath() + ") does not exist. Not loading any project file!");
            fileProject=null;
        } else {
            openProject(fileProject);
        }

        //Now open the serial port used
        Enumeration portList = CommPortIdentifier.getPortIdentifiers();
        boolean bOpen=false;
        while (portList.hasMoreElements()) {
            CommPortIdentifier portId = (CommPortIdentifier) portList.nextElement();
            // Only serial ports are compared. The configured name matches case-insensitively, and
            // the first match is used.
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                if (portId.getName().equalsIgnoreCase(appProps.getGeneralProp().getCommPort())) {
                    serialPort = new SimpleSerialPort();
                    if (!serialPort.open(portId)) serialPort = null;
                    bOpen=true;
                    break;
                }
            }
        }
        // This dialog appears only when no port name matched the configured one.
        if (bOpen == false) {
            JOptionPane.showMessageDialog(this, "Could not open given communications port: " + appProps.getGeneralProp().getCommPort(), "Error Opening Communications Port", JOptionPane.ERROR_MESSAGE);
            //Set invalid values in status bar, to display on main panel it is closed.
            m_statusBar.setCommPortStatus(false, "", 0);
        }

        //------------- Handle keyboard input events
        //Handle keyboard events, used for keyboard shortcuts
        KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        manager.addKeyEventDispatcher(new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                //Tab switch with CTRL+PgUp (next tab) and CTRL+PgDn (previous tab)
                if (e.getID() == KeyEvent.KEY_PRESSED && e.isControlDown() && (m_tabbedPane.getTabCount() > 0)) {
                    if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                        final int iSelectedIndex=m_tabbedPane.getSelectedIndex();
                        // This wraps forwards. With 4 tabs and tab 3 selected the next index is 0,
                        // otherwise it is selected+1. With nothing selected (-1) it gives 0.
                        final int indexNextTab=(iSelectedIndex+1 == m_tabbedPane.getTabCount()) ? 0 : iSelectedIndex+1;
                        //Switch focus only after current event is processed - needed if we do some screen drawing in current action
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                //Make this window (but not a particular one to scroll up or down) the focus owner.
                                m_tabbedPane.requestFocus();

                                //open new tab
                                m_tabbedPane.setSelectedIndex(indexNextTab);

                                //Request focus on msg window of new tab
                                m_tabbedPane.getSelectedComponent().requestFocus();
                                ((DebugHandler)m_tabbedPane.getSelectedComponent()).focusMsgWindow();
                                m_tabbedPane.getSelectedComponent().doLayout();
                                m_tabbedPane.getSelectedComponent().validate();
                                m_tabbedPane.getSelectedComponent().invalidate();
                            }
                        });
                    } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                        final int iSelectedIndex=m_tabbedPane.getSelectedIndex();
                        // This wraps backwards. With 4 tabs and tab 0 selected the next index is
                        // 3. With nothing selected (-1) it also gives the last tab.
                        final int indexNextTab=(iSelectedIndex-1 < 0) ? m_tabbedPane.getTabCount()-1 : iSelectedIndex-1;

                        //Switch focus only after current event is processed - needed if we do some screen drawing in current action
                        EventQueue.invokeLater(new Runnable() {
                            public void run() {
                                //Make this window (but not a particular one to scroll up or down) the focus owner.
                                m_tabbedPane.requestFocus();

                                //open new tab
                                m_tabbedPane.setSelectedIndex(indexNextTab);

                                //Request focus on msg window of new tab
                                m_tabbedPane.getSelectedComponent().requestFocus();
                                ((DebugHandler)m_tabbedPane.getSelectedComponent()).focusMsgWindow();
                                m_tabbedPane.getSelectedComponent().doLayout();
                                m_tabbedPane.getSelectedComponent().validate();
                                m_tabbedPane.getSelectedComponent().invalidate();
                            }
                        });
                    }
                }

                //Route key input to serial port
                if (e.getID() == KeyEvent.KEY_TYPED && e.getSource() instanceof JTextPane && ((e.getModifiers() == 0) || (e.isShiftDown()))) {
                    getLogger().info("Sent '" + e.getKeyChar() + "' on the Serial Port - modifier = " + e.getModifiers());
                    // OutputStream.write keeps only the low 8 bits, so a character above 0xFF is
                    // sent as its low byte only. Without an open port the key is dropped.
                    if (serialPort != null) serialPort.putByte(e.getKeyChar());
                    //Tell caller that key was processed
                    return true;
                } else {
                    return false;
                }
            }
        });

        //Start timer, checks every 2 seconds if the project files have changed
        Timer t = new Timer(2000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                haveProjectFilesChanged();
            }
        });
        t.start();
    }

    /**
     * Opens and parses a embedded debug XML project file.
     * @param fileDebug The XML file to open.
     */
    private void openDebugFile(File fileDebug) {
        //Now have debug.xml project file, remember its current time
        mapProjFiles.put(fileDebug.getAbsolutePath(), new Long(fileDebug.lastModified()));

        //Parse it
        // parse the file
        SAXReader reader = new SAXReader();

        //Do not resolve external entities or DTDs
        try {
            // If the parser rejects any of these features, the error is logged and parsing still
            // goes ahead with the parser's defaults.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            getLogger().error("Could not disable external entities - " + e.getMessage());
        }

        try (FileInputStream in = new FileInputStream(fileDebug)) {
            Document docProj = reader.read(in);
            Element root = docProj.getRootElement();

            // iterate through child elements of all debugHandler instances
            Iterator i = root.elementIterator("debugHandler");
            while (i.hasNext()) {
                Element eleDebugHandler = (Element) i.next(); //Get debugHandler element
                Attribute attName = eleDebugHandler.attribute("name");
                Attribute attCodeFrom = eleDebugHandler.attribute("codeFrom");
                Attribute attCodeTo = eleDebugHandler.attribute("codeTo");
                Attribute attOffsetName = eleDebugHandler.attribute("offsetName");

                // A debugHandler missing name, codeFrom or codeTo is skipped without a log entry.
                // offsetName is read but is not required.
                if (attName != null && attCodeFrom!= null && attCodeTo != null) {
                    getLogger().debug(attName.getText() + " " + attCodeFrom.getText() + " " + attCodeTo.getText());

                    int iCodeFrom;
                    try {
                        // Integer.decode accepts decimal, hex with 0x or #, and octal with a
                        // leading 0. For example "0x20" gives 32 and "010" gives 8.
                        iCodeFrom=Integer.decode(attCodeFrom.getText()).intValue();
                    } catch (Exception e) {
                        getLogger().error("Error parsing codeFrom for " + attName.getText() + " - " + e.getMessage());
                        // A bad codeFrom or codeTo skips the whole debugHandler block, including
                        // its messages and its tab.
                        continue;
                    }

                    int iCodeTo;
                    try {
                        iCodeTo=Integer.decode(attCodeTo.getText()).intValue();
                    } catch (Exception e) {
                        getLogger().error("Error parsing codeTo for " + attName.getText() + " - " + e.getMessage());
                        continue;
                    }

                    //Add possible different types of DebugHandlers here and set the correct type
                    DebugHandler debugHandler;
                    // The name is compared case-insensitively. "tcp" or "Tcp" also selects the TCP
                    // handler, and any other name gets the default handler.
                    if (attName.getText().equalsIgnoreCase("TCP")) {
                        debugHandler=new DebugHandlerTcp();
                    } else {
                        debugHandler=new DebugHandlerDefault();
                    }

                    // Get all messages for this debugHandler block
                    Iterator iteratorMsg = eleDebugHandler.elementIterator("message");
                    while (iteratorMsg.hasNext()) {
                        Element eleMessages = (Element) iteratorMsg.next();
                        Attribute attMsgString = eleMessages.attribute("param");
                        Attribute attMsgCode = eleMessages.attribute("code");
                        Attribute attMsgType = eleMessages.attribute("type");
                        // A message missing param, code or type is skipped without a log entry.
                        if (attMsgString != null && attMsgCode!= null && attMsgType != null) {
                            //Get msgCode in an int format
                            int iMsgCode;
                            try {
                                iMsgCode = Integer.decode(attMsgCode.getText()).intValue();
                            } catch (Exception e) {
                                getLogger().error("Error parsing msgCode " + attMsgCode.getText() + " from " + attName.getText() + " - " + e.getMessage());
                                // A bad message code skips only this message, and the rest of the
                                // block is still loaded.
                                continue;
                            }

                            // The type text is lower-cased, so its case in the XML makes no
                            // difference to the stored value.
                            Message msg=new Message(iMsgCode, attMsgString.getText(), attMsgType.getText().toLowerCase());
                            debugHandler.addMessage(msg);
                        }
                    }
                    //Now add this debugHandler
                    debugHandler.setCode(iCodeFrom, iCodeTo);
                    debugHandler.setName(attName.getText());

                    //Add a new tab for this debugHandler
                    m_tabbedPane.addTab(attName.getText(), debugHandler);

                    //Add DebugHandler to debugMsgHandler
                    debugMsgHandler.addDebugHandler(debugHandler);
                }
            }
        } catch (FileNotFoundException e) {
            getLogger().error("Project file not found - " + e.getMessage());
        } catch (DocumentException e) {
            getLogger().error("Document execption in project file - " + e.getMessage());
        } catch (IOException e) {
            getLogger().error("Error closing project file - " + e.getMessage());
        }
    }

    /**
     * Searches a folder for the project XML file, and opens it if found
     * @param folder The folder to search.
     */
    private void searchFolder(File folder) {
        // A folder that cannot be listed is skipped. The listing order is not sorted, so the
        // tab order follows whatever order the file system returns.
        File[] arrFiles = folder.listFiles();
        if (arrFiles == null) return; //Not readable
        for(int i = 0; i < arrFiles.length; i++) {
            File file = arrFiles[i];

            //Search sub folders for debug XML files
            if (file.isDirectory()) {
                getLogger().info("Found folder: " + file.getName());
                // The search is depth first, so files in a subfolder are opened before the
                // remaining entries of this folder.
                searchFolder(file);
            }

            //Project file can be called mxdebug.xml
            if (file.getName().compareToIgnoreCase("mxdebug.xml") == 0) {
                getLogger().info("Found mxdebug.xml file: " + file.getAbsolutePath());
                openDebugFile(file);
            }

            //Project file can also be called debug.xml
            if (file.getName().compareToIgnoreCase("debug.xml") == 0) {
                getLogger().info("Found debug.xml file: " + file.getAbsolutePath());
                openDebugFile(file);
            }
        }
    }

    /**
     * Called periodically to detect if any projects files has changed.
     */
    private void haveProjectFilesChanged() {
        //check if we have to re read the project
        boolean bReloadProject=false;
        Set setKeys=mapProjFiles.keySet();
        Iterator iter=setKeys.iterator();
        while (iter.hasNext()) {
            String strFile=(String) iter.next();
            File f=new File(strFile);
            // Any difference counts as a change, not only a newer time. File.lastModified returns
            // 0 for a deleted file, so deleting a watched file also triggers a reload.
            if (f.lastModified() != ((Long) mapProjFiles.get(strFile)).longValue()) {
                bReloadProject=true;
                break;
            }
        }
        if (bReloadProject) {
            // The whole project is reloaded from the stored last-loaded folder, not just the
            // changed file. openProject clears and refills mapProjFiles, so the new timestamps
            // become the baseline.
            openProject(new File(appProps.getGeneralProp().getLastLoadedFile()));
        }
    }

    /**
     * Opens a embedded project. First searches the given folder and its sub folders
     * for files called mxdebug.xml or debug.xml. If found, they are parsed, and all the
     * different debug tabs are created.
     * @param folderProject The folder to search for a embedded project file.
     */
    final void openProject(File folderProject) {
        //Index to tab that is currently selected
        int iSelectedTab= m_tabbedPane.getSelectedIndex() == -1 ? 0 : m_tabbedPane.getSelectedIndex();

        if (folderProject == null || folderProject.exists() == false) {
            getLogger().error("Project folder (" + folderProject.getAbsolutePath() + ") does not exist. No project loaded!");
            return;
        }

        getLogger().info("Opening project, folder = " + folderProject.getAbsolutePath());
        m_statusBar.setProjFile(folderProject);

        //Remove all open tabs
        m_tabbedPane.removeAll();
        debugMsgHandler.removeAllDebugHandlers();
        mapProjFiles.clear();

        //Add the default debugHandler, does not parse debug file
        //manually add default tab
        debugMsgHandler.addDefaultDebugHandler(new DebugHandlerDefault());
        // The Default tab is always added first, so it is always index 0. Tabs parsed from files
        // follow it.
        m_tabbedPane.addTab("Default", debugMsgHandler.getDefaultDebugHandler());

        searchFolder(folderProject);

        //Make currently selected tab active again
        if (m_tabbedPane.getTabCount() > iSelectedTab) {
            m_tabbedPane.setSelectedIndex(iSelectedTab);
        }
    }

    /**
     * The logger is created lazily on first use.
     */
    protected static Logger getLogger() {
        if (m_logger==null) {
            m_logger = Logger.getLogger(MainPanel.class);
        }
        return m_logger;
    }

    /**
     * Initiates the Graphic User Interface (GUI). Sets up the menu, toolbar, etc.
     */
    private void guiInit() {
        createMenuAndToolBar();

        //Drag windows as outlines
        putClientProperty("JDesktopPane.dragMode", "outline");

        //set the layout of the main panel
        this.setLayout(new BorderLayout());

        this.add(m_tabbedPane);
    }

    /**
     * Creates the menu and toolbar items.
     */
    public void createMenuAndToolBar() {
        //Setup the menubar to look flat with no border.
        m_menubar.setBorderPainted(false);

        //setup the toolbar to look flat with a border, but without any border gaps between buttons on it.
        m_toolbar.setBorderPainted(true);
        m_toolbar.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createEmptyBorder(1, 1, 1, 1),
            BorderFactory.createLineBorder(Color.gray)
        ));

        // Buttons get 2 pixels of padding above and below and 3 at each side.
        m_borderToolbarBtn=new EmptyBorder(2, 3, 2, 3);

        //create the actions, as well as the menu and toolbar items
        m_menuFile = new JMenu("File");
        createActions4File(m_toolbar, m_menuFile);

        m_menuWindow = new JMenu("Window");
        createActions4Window(m_toolbar, m_menuWindow);

        m_menuHelp = new JMenu("Help");
        createActions4Help(m_toolbar, m_menuHelp);

        //Add all the menus to the menu bar.
        m_menubar.add(m_menuFile);
        m_menubar.add(m_menuWindow);
        m_menubar.add(m_menuHelp);
    }

    /**
     * Gets called for each file in a directory. Used by FileFilter in FileChooser.
     */
    static class FileFilterWebpage extends FileFilter {

        // accept all directories so that recursive algorithm can traverse
        public boolean accept(File f) {
            if (f.isDirectory())
                return true;
            return false;
        }

        public String getDescription() {
            return "Choose Embedded Project Folder";
        }
    }

    /**
     * Creates and initializes the actions of the File menu items.
     *
     * @param toolBar JToolBar The toolbar to add the action items to.
     * @param menu JMenu The menu to add the action items to.
     */
    protected void createActions4File(JToolBar toolBar, JMenu menu) {
        JButton button = null;
        JMenuItem menuItem = null;

        menu.setMnemonic(KeyEvent.VK_F);

        //'Set Project Folder' action
        URL imageURL = getClass().getResource("/toolbarButtonGraphics/general/Open24.gif");
        m_actionFileOpenProject = new AbstractAction("Set Project Folder", new ImageIcon(imageURL)) {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser=new JFileChooser();
                FileFilterWebpage filter = new FileFilterWebpage();
                chooser.setFileFilter(filter);
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

                File fileCurrentDirectory=new File(appProps.getGeneralProp().getLastLoadedFile());
                if (fileCurrentDirectory.exists()) {
                    chooser.setCurrentDirectory(fileCurrentDirectory);
                }
                int returnVal = chooser.showOpenDialog(null);

                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    // The path is stored as the last loaded folder only if it exists. It is stored
                    // before opening, so the timer's reload uses this folder.
                    File f = new File(chooser.getSelectedFile().getPath());
                    if (f.exists()) {
                        appProps.getGeneralProp().setLastLoadedFile(chooser.getSelectedFile().getPath());
                        openProject(new File(chooser.getSelectedFile().getPath()));
                    }
                }
            }
        };
        button = toolBar.add(m_actionFileOpenProject);
        // The action is shared by the toolbar and the menu. Its text is removed from the button so
        // only the icon shows there.
        button.setText("");
        button.setToolTipText("Set Project Folder");
        button.setBorder(m_borderToolbarBtn);
        menuItem = menu.add(m_actionFileOpenProject);
        // The icon is removed from the menu item so the menu shows text only.
        menuItem.setIcon(null);
        menuItem.setMnemonic(KeyEvent.VK_P);

        //'Options' action
        imageURL = getClass().getResource("/toolbarButtonGraphics/general/Preferences24.gif");
        m_actionFileOptions = new AbstractAction("Options", new ImageIcon(imageURL)) {
            public void actionPerformed(ActionEvent e) {
                PropConfigurator pc=new PropConfigurator(m_frameMain, true);
                pc.showConfigDlg();
            }
        };
        toolBar.addSeparator();
        button = toolBar.add(m_actionFileOptions);
        button.setText("");
        button.setToolTipText("Set Options");
        button.setBorder(m_borderToolbarBtn);
        menuItem = menu.add(m_actionFileOptions);
        menuItem.setIcon(null);
        menuItem.setMnemonic(KeyEvent.VK_O);

        //'Exit' action
        m_actionFileExit = new AbstractAction("Exit", new ImageIcon()) {
            public void actionPerformed(ActionEvent e) {
                // Window bounds and properties are written before System.exit, because nothing
                // runs after exit.
                prepareToExit();
                System.exit(0);
            }
        };
        menu.addSeparator();
        menuItem = menu.add(m_actionFileExit);
        menuItem.setIcon(null);
        menuItem.setMnemonic(KeyEvent.VK_X);
    }

    /**
     * Creates and initializes the actions of the Window menu items.
     *
     * @param toolBar JToolBar The toolbar to add the action items to.
     * @param menu JMenu The menu to add the action items to.
     */
    protected void createActions4Window(JToolBar toolBar, JMenu menu) {
        JButton button = null;
        JMenuItem menuItem = null;

        menu.setMnemonic(KeyEvent.VK_W);

        //'Clear All messages' action
        URL imageURL = getClass().getResource("/toolbarButtonGraphics/general/New24.gif");
        m_actionWindowClear = new AbstractAction("Clear All Meesages", new ImageIcon(imageURL)) {
            public void actionPerformed(ActionEvent e) {
                debugMsgHandler.clearAllMessages();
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

    /**
     * Creates and initializes the actions of the Help menu items.
     *
     * @param toolBar JToolBar The toolbar to add the action items to.
     * @param menu JMenu The menu to add the action items to.
     */
    protected void createActions4Help(JToolBar toolBar, JMenu menu) {
        JButton button = null;
        JMenuItem menuItem = null;

        menu.setMnemonic(KeyEvent.VK_H);

        //'Help Contents' action
        URL imageURL = getClass().getResource("/toolbarButtonGraphics/general/Help24.gif");
        m_actionHelpContents = new AbstractAction("Contents", new ImageIcon(imageURL)) {
            public void actionPerformed(ActionEvent e) {
                HelpContentsDlg dlg = new HelpContentsDlg(m_frameMain);
                dlg.setModal(true);
                dlg.setLocationRelativeTo(null);
                dlg.show();
            }
        };
        toolBar.addSeparator();
        button = toolBar.add(m_actionHelpContents);
        button.setText("");
        button.setToolTipText("Help Contents");
        button.setBorder(m_borderToolbarBtn);
        menuItem = menu.add(m_actionHelpContents);
        menuItem.setIcon(null);
        // The Window menu also uses mnemonic C. Mnemonics apply only within their own open menu,
        // so the two do not clash.
        menuItem.setMnemonic(KeyEvent.VK_C);

        //'About' action
        imageURL = getClass().getResource("/toolbarButtonGraphics/general/About24.gif");
        m_actionHelpAbout = new AbstractAction("About", new ImageIcon(imageURL)) {
            public void actionPerformed(ActionEvent e) {
                AboutDlg dlg = new AboutDlg(m_frameMain);
                dlg.setModal(true);
                dlg.setLocationRelativeTo(null);
                dlg.show();
            }
        };
        menuItem = menu.add(m_actionHelpAbout);
        menuItem.setIcon(null);
        menuItem.setMnemonic(KeyEvent.VK_A);
    }

    /**
     * Gets the menubar item of the application. This should be
     * added to the main frame of the application.
     *
     * @return The menubar item of the application.
     */
    public JMenuBar getMenubar() {
        return m_menubar;
    }

    /**
     * Gets the toolbar item of the application. This should be added
     * to the top of the main frame of the application.
     *
     * @return The toolbar item of the application.
     */
    public JToolBar getToolbar() {
        return m_toolbar;
    }

    /**
     * Gets the status bar item of the application.
     *
     * @return The status bar item of the application.
     */
    public StatusBar getStatusbar() {
        return m_statusBar;
    }

    /**
     * Called before application termination. Saves user properties to disk.
     */
    public void prepareToExit() {
        //Store last location and size
        AppProps.getInstance().getWindowProp().setBounds(m_frameMain.getBounds());

        //Dump appProps to file
        AppProps.getInstance().store();
    }

    public class SimpleSerialPort implements Runnable, SerialPortEventListener {
        Enumeration portList;
        InputStream inputStream;
        OutputStream outputStream;
        SerialPort serPort;
        Thread readThread;
        /**
         * One read returns at most 5000 bytes. Larger bursts are taken in several passes of the
         * loop below.
         */
        final byte[] readBuffer = new byte[5000];

        /**
         * Open given comm port
         * @return True if port was opened, false if failed.
         */
        public boolean open(CommPortIdentifier portId) {
            try {
                // The port is opened with a 2000 ms timeout. PortInUseException is thrown if it is
                // still held when the timeout ends.
                serPort = (SerialPort)portId.open("Prilavo Embedded Debugger", 2000);
            } catch (PortInUseException e) {
                JOptionPane.showMessageDialog(null,"Error opening serial port - " + e.getMessage(), "Can Not Open Serial Port", JOptionPane.ERROR_MESSAGE);
                getLogger().error("Error opening serial port - " + e.getMessage());
                //Set invalid values in status bar, to display on main panel it is closed.
                m_statusBar.setCommPortStatus(false, "", 0);
                return false;
            }

            try {
                inputStream = serPort.getInputStream();
                outputStream=serPort.getOutputStream();
            } catch (IOException e) {
                getLogger().error("Error opening Input Stream for serial port - " + e.getMessage());
                //Set invalid values in status bar, to display on main panel it is closed.
                m_statusBar.setCommPortStatus(false, "", 0);
                return false;
            }

            try {
                serPort.addEventListener(this);
            } catch (TooManyListenersException e) {
                getLogger().error("Error attaching listener to serial port - " + e.getMessage());
                //Set invalid values in status bar, to display on main panel it is closed.
                m_statusBar.setCommPortStatus(false, "", 0);
                return false;
            }

            // Without this, the listener added above never receives DATA_AVAILABLE events, and no
            // incoming data is read.
            serPort.notifyOnDataAvailable(true);

            try {
                // The port is set to 8 data bits, 1 stop bit, no parity at the configured baud
                // rate. The status bar shows the port as open only after these settings are
                // accepted.
                serPort.setSerialPortParams(appProps.getGeneralProp().getBaudRate(),
                SerialPort.DATABITS_8,
                SerialPort.STOPBITS_1,
                SerialPort.PARITY_NONE);
                //Set status bar BAUD rate
                m_statusBar.setCommPortStatus(true, portId.getName(), appProps.getGeneralProp().getBaudRate());
            } catch (UnsupportedCommOperationException e) {
                getLogger().error("Error configuring serial port - " + e.getMessage());
                //Set invalid values in status bar, to display on main panel it is closed.
                m_statusBar.setCommPortStatus(false, "", 0);
                return false;
            }

            // The thread's run only sleeps for 20 seconds and then ends. Incoming data is handled
            // in serialEvent, not on this thread.
            readThread = new Thread(this);
            readThread.start();
            return true;
        }

        public void putByte(int b) {
            try  {
                outputStream.write(b);
            } catch (IOException e) {
                getLogger().error("Error while writing byte to serial port - " + e.getMessage());
            }
        }

        /**
         * This sleeps 20000 ms, then the thread ends. An interrupt just ends it early.
         */
        public void run() {
          try {
            Thread.sleep(20000);
          } catch (InterruptedException e) {
          }
        }

        public void serialEvent(SerialPortEvent event) {
            switch(event.getEventType()) {
                // Line status and error events are ignored. Only DATA_AVAILABLE is acted on.
                case SerialPortEvent.BI:
                case SerialPortEvent.OE:
                case SerialPortEvent.FE:
                case SerialPortEvent.PE:
                case SerialPortEvent.CD:
                case SerialPortEvent.CTS:
                case SerialPortEvent.DSR:
                case SerialPortEvent.RI:
                case SerialPortEvent.OUTPUT_BUFFER_EMPTY:
                break;
                case SerialPortEvent.DATA_AVAILABLE:
                    try {
                        // This is more general using available() which will grab all
                        // data that is currently available on the serial port.
                        while (inputStream.available() > 0) {
                            int iBytesRead = inputStream.read(readBuffer);
                            // A read returning 0 or -1 ends the loop even if available() still
                            // reports bytes.
                            if (iBytesRead <= 0) break;

                            //copy data read to a array sied to just contain new data read
                            final byte[] arr=new byte[iBytesRead];
                            System.arraycopy(readBuffer, 0, arr, 0, iBytesRead);

                            // serialEvent runs on the serial library's thread, not the Swing
                            // thread. So the bytes are passed to debugMsgHandler through the event
                            // queue, in the order they were read.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    debugMsgHandler.addByteArray(arr);
                                }
                            });
                        }
                    } catch (IOException e) {
                    }
                break;
            }
        }
    }
}
