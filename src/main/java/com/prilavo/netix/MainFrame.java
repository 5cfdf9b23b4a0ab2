package com.prilavo.netix;

import com.prilavo.netix.prop.AppProps;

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

	//Construct the frame
	public MainFrame(String title) {
	    super(title);
	    
	    m_paneMain = new MainPanel(this);
	    m_paneLevel1.add(m_paneMain.getToolbar(), BorderLayout.NORTH);
	    m_paneLevel1.add(m_paneLevel2,BorderLayout.CENTER);
	    m_paneLevel2.add(m_paneMain.getStatusbar(), BorderLayout.SOUTH);
	    m_paneLevel2.add(m_paneMain,BorderLayout.CENTER);
	    setContentPane(m_paneLevel1);

	   	setJMenuBar(m_paneMain.getMenubar());
	    
	    /* Use the prop file to determine at what size and location the window must be created. */
	    Rectangle windowBounds = AppProps.getInstance().getWindowProp().getBounds();
	    Dimension dimScreen = getToolkit().getScreenSize();
	    // Full screen is used only when the screen is wider than 100 pixels; otherwise the saved
	    // bounds decide.
	    if (AppProps.getInstance().getGeneralProp().isStartupFullscreen() && dimScreen.width>100) {
	        setSize(dimScreen);
	    }
	    else if(windowBounds.height==-1 || windowBounds.width==-1 || windowBounds.x==-1 || windowBounds.y==-1) {
	    	// A -1 in any saved bound means there is no usable saved position. For example, a
	    	// 1024x768 screen places the 200x150 frame at (412, 309).
	    	setSize(new Dimension(200,150));  //Avoids having a zero sized frame when we center it on the screen
	        Dimension windowSize = getSize();
	        //Correct height and width if they are too large for the screen
	        if (windowSize.height > dimScreen.height) { windowSize.height = dimScreen.height; }
	        if (windowSize.width > dimScreen.width) { windowSize.width = dimScreen.width; }
	        setLocation((dimScreen.width - windowSize.width) / 2, (dimScreen.height - windowSize.height) / 2);
	    }
	    else setBounds(windowBounds);
	    	    
        ToolTipManager.sharedInstance().setInitialDelay(100);
	    	    
	    // These masks make sure the overrides below receive window and component events, so
	    // settings can be saved on close.
	    enableEvents(AWTEvent.WINDOW_EVENT_MASK |
                     AWTEvent.COMPONENT_EVENT_MASK);  //Allows us to intercept the windowClosing event and save prop before exiting
	    
	    try{
	    	// The relative file name is resolved against the working directory, not the classpath.
	    	Image imageIcon = Toolkit.getDefaultToolkit().getImage("icon_netix.gif");
	    	if (imageIcon != null) this.setIconImage(imageIcon);
	    	else System.out.println("Could not load icon image!");
	    }
	    catch(RuntimeException e){
	    	System.out.println("Error loading icon image - " + e.getMessage());
	    }
	}
	
    //Overridden so we can finish some stuff off. Called just before the window is exited.
    protected void processWindowEvent(WindowEvent e) {
    	// The default handling runs first. Closing the window then saves state and always ends the
    	// program, whatever the frame's default close operation is.
    	super.processWindowEvent(e);
    	if (e.getID() == WindowEvent.WINDOW_CLOSING) {
    		m_paneMain.prepareToExit();

    		System.exit(0);
        }
    }

    //Overridden to intercept resize and move events; currently takes no action.
    protected void processComponentEvent(ComponentEvent e) {
        if (e.getID() == ComponentEvent.COMPONENT_RESIZED) {
        }
        else if (e.getID() == ComponentEvent.COMPONENT_MOVED) {
        }
        super.processComponentEvent(e);
    }




}
