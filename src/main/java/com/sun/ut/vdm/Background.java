/*
 * Shows a full-screen, undecorated frame painted with a vertical gradient, with a logo image in
 * the top-left corner and a bordered panel holding three cards: login, password change and desktop
 * picker. Each show method picks a card, records it as currentWindow, makes the panel visible and
 * then loads data into that card. showError and clearText are sent to whichever card was shown
 * last. A separate StatusWindow acts as the wait dialog; setWaitDialog creates it, and
 * showDisclaimer hides it while its own option dialog is open.
 */
package com.sun.ut.vdm;

import com.sun.ut.vdm.api.Desktop;
import com.sun.ut.vdm.util.Utils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;

public class Background extends JFrame {
	
	static final Color BG_COLOR = new Color(0x35, 0x55, 0x6b);
	static final String IMAGE_FILE = "/oracle_logo.png";
	private VdmClient vdmclient;
	private Settings settings;
	
	// Dialogs 
	private Dialog currentWindow;
	private JPanel mainDialog;
	private JPanel uiPanels;
	private LoginDialog loginDialog;
	private ChangePasswordDialog changePasswordDialog;
	private DesktopPicker desktopPicker;
	private StatusWindow statusWindow;

	public Background(VdmClient vdmclient, Settings settings) {
		this.vdmclient = vdmclient;
		this.settings = settings;
		
		Toolkit toolkit = Toolkit.getDefaultToolkit();
        setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        setUndecorated(true);
		setResizable(false);
        
        Dimension d = toolkit.getScreenSize();
        setLocationRelativeTo(null);
        setSize(d);
        // The frame's size is the primary screen size from the toolkit, placed at the origin; this
        // setBounds replaces the location that setLocationRelativeTo set above.
        setBounds(0, 0, d.width, d.height);
        
        // Put gradient in JFrame
        JPanel backpanel = new JPanel(){
        	@Override
    	    public void paintComponent(Graphics g){
    	        Graphics2D g2d = (Graphics2D)g;
    	        // Fades from a lighter grey-blue at the top edge to a darker one at the screen's
    	        // bottom edge, filling the whole screen rectangle.
    	        g2d.setPaint(new GradientPaint(0, 0, new Color(0x8f, 0x9e, 0xaa), 0, d.height, new Color(0x5f, 0x6c, 0x78), false));
    	        g2d.fill(new Rectangle(d));
    	    }
    	};
        backpanel.setOpaque(false);

		
		// Main dialog to display entry panels
        mainDialog = new JPanel(new BorderLayout());
        mainDialog.setBorder(new SoftBevelBorder(BevelBorder.RAISED));
        // Fixed 520 by 410 size, centered by Utils.centerFirstMonitor; these explicit bounds stay
        // in effect because the content pane's layout is set to null below.
        mainDialog.setSize(520, 410);
        Utils.centerFirstMonitor(mainDialog);
        uiPanels = createPanels();
        mainDialog.add(uiPanels, BorderLayout.CENTER);
		backpanel.add(mainDialog);
		// Stays hidden until the first show method calls showMainDialog.
		mainDialog.setVisible(false);

        setContentPane(backpanel);
        
        // With no layout manager, the logo label appears only because of its explicit setBounds.
        getContentPane().setLayout(null);
        
        // Logo in upper left corner
        ImageIcon icon = new ImageIcon(Utils.load(IMAGE_FILE));
        JLabel imageLabel = new JLabel(icon);
        imageLabel.setBounds(0, 0, icon.getIconWidth(), icon.getIconHeight());
        getContentPane().add(imageLabel);

        // Receive focus and mouse events
        enableEvents(AWTEvent.FOCUS_EVENT_MASK);
        enableEvents(AWTEvent.MOUSE_EVENT_MASK);
        enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
        enableEvents(AWTEvent.MOUSE_WHEEL_EVENT_MASK);
	}


	/**
	 * The card names given here must match the strings passed to CardLayout.show in the show
	 * methods.
	 */
	private JPanel createPanels() {		
		JPanel p = new JPanel(new CardLayout());		
		loginDialog = new LoginDialog(settings.username, settings.password, settings.domains, settings.domain, vdmclient);
        changePasswordDialog = new ChangePasswordDialog(vdmclient);
        // Starts with an empty desktop list; showDesktopPicker supplies the real list and timeout
        // later.
        desktopPicker = new DesktopPicker(vdmclient, new LinkedList<Desktop>(), 180);		
		p.add(loginDialog, "login");
		p.add(changePasswordDialog, "change");
		p.add(desktopPicker, "picker");
		return p;
	}
	
	
	/**
	 * Only the first call makes the panel visible and brings the frame forward; later calls change
	 * nothing, so switching cards keeps the panel in place.
	 */
	private void showMainDialog() {
		if(!mainDialog.isVisible()) {
			mainDialog.setVisible(true);
            toFront();
		}
	}
	
	
	protected void showLoginDialog(String username, String password, List<String> domains, String domain) {
		CardLayout cl = (CardLayout)(uiPanels.getLayout());
		cl.show(uiPanels, "login");
		currentWindow = loginDialog;
		showMainDialog();
		loginDialog.update(username, password, domains, domain);		
	}
	
	protected void showChangePasswordDialog(String username) {
		CardLayout cl = (CardLayout)(uiPanels.getLayout());
		cl.show(uiPanels, "change");
		currentWindow = changePasswordDialog;
		showMainDialog();
		changePasswordDialog.setUsername(username);
	}
	
	protected void showDesktopPicker(String msg, List<Desktop> desktops, int timeout) {
		CardLayout cl = (CardLayout)(uiPanels.getLayout());
		cl.show(uiPanels, "picker");
		currentWindow = desktopPicker;
		showMainDialog();
		desktopPicker.update(msg, desktops, timeout);		
	}
	
	/**
	 * Uses statusWindow, so setWaitDialog must have run first. Returns true only when the reply is
	 * index 0 (ACCEPT); LOGOUT or any other reply gives false.
	 */
	protected boolean showDisclaimer(String message) {
		boolean result = true;
		statusWindow.setVisible(false);
        Object[] options = {I18N.get("ACCEPT"), I18N.get("LOGOUT")};
		int resp = Utils.showWordWrappedOptionDialog(null, message, I18N.get("DISCLAIMER"), JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, options[0], 80);
		if(resp != 0) {
			result = false;
		}
		statusWindow.setVisible(true);
		return result;
	}
	
	
	protected void disableChangePasswordOk() {
		changePasswordDialog.disableOk();		
	}
		
	/**
	 * Builds a new StatusWindow on every call and keeps it for closeWaitDialog and showDisclaimer.
	 */
	public void setWaitDialog(URL imgPath, String message) {
		statusWindow = new StatusWindow(imgPath, message);
		statusWindow.setVisible(true);
	}
	
	
	public void closeWaitDialog() {
		if(statusWindow != null) {
			statusWindow.setVisible(false);			
		}
	}
	
	public void showError(String mesg) {
		// FIXME: Top-most window might not be active (with focus)
		if(currentWindow != null) {
			currentWindow.showError(mesg);
		}
		else {
			Utils.showWordWrappedMessageDialog(null, mesg, I18N.get("ERROR"), JOptionPane.ERROR_MESSAGE, 80);
		}
	}

	public void clearText() {
		// FIXME: Top-most window might not be active (with focus)
		if(currentWindow != null) {
			currentWindow.clearText();
		}
	}
}
