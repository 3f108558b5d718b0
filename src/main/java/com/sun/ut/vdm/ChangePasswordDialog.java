/*
 * Builds a password-reset form: a banner, a logo, two localized message lines, two password
 * fields, a TimedLabel status row, and OK and Logout buttons. OK can be triggered by clicking, by
 * Enter on the button, or by Enter in the second field. It compares both entries and either
 * reports a mismatch or queues vdmclient.changePassword on the event queue, with the buttons
 * disabled and a wait cursor shown. Logout goes through Utils.logout. The okDisabled flag set by
 * disableOk keeps OK off when enableForm runs. The form registers itself for locale changes and
 * relabels its texts when they happen.
 */
package com.sun.ut.vdm;

import com.sun.ut.vdm.api.ClientException;
import com.sun.ut.vdm.api.VDMException;
import com.sun.ut.vdm.util.TimedLabel;
import com.sun.ut.vdm.util.Utils;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingConstants;

//-----------------
//	ChangePasswordDialog
//-----------------

public class ChangePasswordDialog extends JPanel implements Dialog, I18N.LocaleListener  {
	VdmClient vdmclient;
	/**
	 * Status row (grid row 4). showError, showText and clearText write to it with different second
	 * arguments.
	 */
	TimedLabel statusLabel;
	
	private JButton Bcancel;
    private JButton Bok;
    private JPasswordField TFpassword1;
    private JPasswordField TFpassword2;
    private JLabel label1;
    private JLabel label2;
    private JLabel LNewPass1;
    private JLabel LNewPass2;
    private String username;
    
	/**
	 * Grid plan: row 0 is the banner across three columns; row 1 has the logo in column 0 and the
	 * messages in columns 1 to 2; rows 2 and 3 pair a label in column 1 with a field in column 2;
	 * row 4 is status; row 5 holds the buttons. The one constraints object is reused and rewritten
	 * before each add.
	 */
	ChangePasswordDialog(VdmClient vdmclient){
		super(new GridBagLayout());
		this.vdmclient = vdmclient;
		GridBagConstraints c = new GridBagConstraints();
		
        JLabel Lbanner = new JLabel();
        Lbanner.setIcon(new ImageIcon(getClass().getResource("/aurelia12-banner2.png")));
        Lbanner.setVerticalAlignment(SwingConstants.BOTTOM);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 3;
        add(Lbanner, c);
        
        JLabel Lvdmlogo = new JLabel();
        Lvdmlogo.setIcon(new ImageIcon(getClass().getResource("/aurelia12-vdm_logo.png")));

        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 1;
        c.gridwidth = 1;
        c.insets = new Insets(10,20,10,0);
        add(Lvdmlogo, c);

        Insets labelInsets = new Insets(5, 10, 5, 10);
        Insets fieldInsets = new Insets(5, 20, 5, 100);
        

        JPanel titlePanel = new JPanel(new GridLayout(2,1));
        label1 = new JLabel(I18N.get("RESET_MSG"));
        label2 = new JLabel(I18N.get("RESET_MSG2"));
        titlePanel.add(label1);
        titlePanel.add(label2);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 2;
        c.insets = labelInsets;
		add(titlePanel, c);
		
		LNewPass1 = new JLabel(I18N.get("NEW_PASSWORD"));
		c.fill = GridBagConstraints.NONE;
		c.gridx = 1;
		c.gridy = 2;
		c.gridwidth = 1;
		// The clone lets top be raised to 40 for this row only; changing labelInsets itself would
		// also move the confirm label, the status row and the buttons, which reuse it.
		c.insets = (Insets)labelInsets.clone();
		c.insets.top = 40;
		add(LNewPass1, c);		

		TFpassword1 = new JPasswordField();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 1;
		c.insets = (Insets)fieldInsets.clone();
		c.insets.top = 40;
		add(TFpassword1, c);

		LNewPass2 = new JLabel(I18N.get("CONFIRM_PASSWORD"));
		c.fill = GridBagConstraints.NONE;
		c.gridx = 1;
		c.gridy = 3;
		c.gridwidth = 1;
		c.insets = labelInsets;
		add(LNewPass2, c);		

		TFpassword2 = new JPasswordField();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 2;
		c.gridy = 3;
		c.gridwidth = 1;
		c.insets = fieldInsets;
		add(TFpassword2, c);
		
	    // Add extra vertical space item to pin rest of form to the top
	    c.gridx = 0;
	    c.gridy = 4;
	    c.gridwidth = 1;
	    // Row 4 is the only row with vertical weight, so it takes up all extra height and keeps
	    // the rows above it at the top.
	    c.weighty = 1;	    
		statusLabel = new TimedLabel(this, c, labelInsets, labelInsets);
		
        JPanel bottomPanel = new JPanel(new GridLayout(1,2,10,0));
        Bok = new JButton(I18N.get("OK"));
        bottomPanel.add(Bok);
		Bcancel = new JButton(I18N.get("LOGOUT"));
		bottomPanel.add(Bcancel);
		c.fill = GridBagConstraints.NONE;
		c.gridx = 1;
		c.gridy = 5;
		c.gridwidth = 2;
		// Weight goes back to 0 so the button row keeps its natural height.
		c.weighty = 0;
		c.insets = (Insets)labelInsets.clone();
		c.insets.bottom = 10;
		add(bottomPanel, c);
		
		initListeners();
		I18N.addLocaleListener(this);
	}
	
	/**
	 * RESET_MSG is formatted again with the username set by setUsername.
	 */
	public void localeChanged(){
		// Before setUsername runs, username is still null and is formatted that way.
		label1.setText(String.format(I18N.get("RESET_MSG"), username));
		label2.setText(I18N.get("RESET_MSG2"));
		LNewPass1.setText(I18N.get("NEW_PASSWORD"));
		LNewPass2.setText(I18N.get("CONFIRM_PASSWORD"));
		Bok.setText(I18N.get("OK"));
		Bcancel.setText(I18N.get("LOGOUT"));
	}
	
	public String getPassword1() {
		return new String(TFpassword1.getPassword());
	}

	public String getPassword2() {
		return new String(TFpassword2.getPassword());
	}

	
	/**
	 * Fills the username into the message text and puts focus on the first field so typing can
	 * start.
	 */
	public void setUsername(String username) {
		this.username = username;
		label1.setText(String.format(I18N.get("RESET_MSG"), username));
		TFpassword1.requestFocus();
	}
    

	private void initListeners() {
		// Hook each component up to its event handler function

		Bok.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent evt){
		        BokActionPerformed(evt);
		    }
		});
		Bok.addKeyListener(new KeyAdapter(){
		    public void keyPressed(KeyEvent evt){
		        BokKeyPressed(evt);
		    }
		});
		
		Bcancel.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent evt){
		        BcancelActionPerformed(evt);
		    }
		});
		Bcancel.addKeyListener(new KeyAdapter(){
		    public void keyPressed(KeyEvent evt){
		        BcancelKeyPressed(evt);
		    }
		});
		


		TFpassword2.addFocusListener(new FocusAdapter(){
		    public void focusGained(FocusEvent evt){
		        TFpassword2FocusGained(evt);
		    }
		    public void focusLost(FocusEvent evt){
		        TFpassword2FocusLost(evt);
		    }
		});
		TFpassword2.addKeyListener(new KeyAdapter(){
		    public void keyPressed(KeyEvent evt){
		        TFpassword2KeyPressed(evt);
		    }
		});
		
		TFpassword1.addFocusListener(new FocusAdapter(){
		    public void focusGained(FocusEvent evt){
		        TFpassword1FocusGained(evt);
		    }
		    public void focusLost(FocusEvent evt){
		        TFpassword1FocusLost(evt);
		    }
		});
		TFpassword1.addKeyListener(new KeyAdapter(){
		    public void keyPressed(KeyEvent evt){
		        TFpassword1KeyPressed(evt);
		    }
		});		
	}


	/**
	 * Set only by disableOk and never cleared in this class, so once set, OK stays disabled for
	 * the life of this panel.
	 */
	private boolean okDisabled = false;
	
	private void ok() {
		final String pass1 = getPassword1();
		final String pass2 = getPassword2();

		// The two entries must be exactly equal; a mismatch only shows an error and leaves the
		// fields as they are.
		if(pass1 == null || pass2 == null || !pass1.equals(pass2)) {
			showError(I18N.get("PASSWORD_DO_NOT_MATCH"));
		}
		else {
			showText(I18N.get("CONNECTING"));
			// Queue the password change on the event dispatch thread
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					disableForm();
					Utils.useWaitCursor(ChangePasswordDialog.this);
					try {
						vdmclient.changePassword(pass1, pass2);
					} catch(ClientException ex) {
						showError(ex.getMessage());
					} catch(VDMException ex) {
						showError(ex.getMessage());					
					} catch (Exception ex) {
						// Other exceptions are shown with their class name in front of the
						// message.
						showError(ex.toString() + ": " + ex.getMessage());					
					}
					// Whether the change succeeded or failed, the cursor is restored and the
					// buttons are enabled again.
					Utils.useDefaultCursor(ChangePasswordDialog.this);
					enableForm();
				}
			});			
		}
	}	
	
	private void cancel() {
		Utils.logout(this, vdmclient);
	}

	
	public void disableForm() {
		Bok.setEnabled(false);
		Bcancel.setEnabled(false);
	}
	
	/**
	 * Logout is always enabled again, but OK comes back only if disableOk has not been called.
	 */
	public void enableForm() {
		if(!okDisabled) {
			Bok.setEnabled(true);
		}
		Bcancel.setEnabled(true);
	}

	/**
	 * Turns the form off for good: OK and both fields are disabled, and okDisabled stops
	 * enableForm from turning OK back on.
	 */
	public void disableOk() {
		Bok.setEnabled(false);
		TFpassword1.setEnabled(false);
		TFpassword2.setEnabled(false);
		okDisabled = true;
	}
	
	/**
	 * Moves focus back to the first field, where focusGained selects its contents so the user can
	 * retype the password.
	 */
	public void showError(String mesg) {
		statusLabel.setText(mesg, 3);
		TFpassword1.requestFocus();
	}

	public void showText(String mesg) {
		statusLabel.setText(mesg, 0);
	}

	public void clearText() {
		statusLabel.setText("", 0);
	}
	

	
	private void TFpassword2KeyPressed(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
		if (keyCode == KeyEvent.VK_ENTER) {
			ok();
		}
	}
	
	/**
	 * Enter in the first field moves to the confirm field instead of submitting; only Enter in the
	 * second field calls ok.
	 */
	private void TFpassword1KeyPressed(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
        if (keyCode == KeyEvent.VK_ENTER)
			TFpassword2.requestFocus();
	}
	

	private void BokActionPerformed(ActionEvent evt) {
		ok();
	}

	private void BokKeyPressed(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
			ok();
		}
	}

	private void BcancelActionPerformed(ActionEvent evt) {
		cancel();
	}
    
	/**
	 * On the Logout button, both Escape and Enter log out.
	 */
	private void BcancelKeyPressed(KeyEvent evt) {
		int keyCode = evt.getKeyCode();
		if (keyCode == KeyEvent.VK_ESCAPE || keyCode == KeyEvent.VK_ENTER) {
			cancel();
		}
	}

	/**
	 * Selecting all on focus means typing replaces the old entry; losing focus clears the
	 * selection.
	 */
	private void TFpassword1FocusGained(FocusEvent evt) {
        TFpassword1.selectAll();
	}

	
	private void TFpassword1FocusLost(FocusEvent evt) {
        TFpassword1.select(0,0);
	}
	
	private void TFpassword2FocusGained(FocusEvent evt) {
        TFpassword2.selectAll();
	}
	
	private void TFpassword2FocusLost(FocusEvent evt) {
        TFpassword2.select(0,0);
	}

}
