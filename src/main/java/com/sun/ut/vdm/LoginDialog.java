/*
 * Builds a Swing login panel that gathers a user name, password and domain and hands them to the
 * VdmClient for authentication. The constructor lays out a grid, then wires listeners that route
 * Enter, Space and OK clicks into ok(). ok() submits on the event queue and reports failures
 * through the status label. Typing in the user name field keeps the OK button enabled only while
 * the name is non-empty, and disables the domain box when the name contains '@' or '\\'. The panel
 * registers itself as a locale listener, and localeChanged re-reads every text and rebuilds the
 * language popup.
 */
package com.sun.ut.vdm;

import com.sun.ut.vdm.api.ClientException;
import com.sun.ut.vdm.api.VDMException;
import com.sun.ut.vdm.util.TimedLabel;
import com.sun.ut.vdm.util.Utils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

public class LoginDialog extends JPanel implements Dialog, I18N.LocaleListener
{
	/**
	 * Icons are read from the root of the classpath each time an instance is created; the tick and
	 * empty icons mark the current and the other locales in the language menu.
	 */
	private final ImageIcon BANNER_ICON = new ImageIcon(getClass().getResource("/aurelia12-banner.png"));
	private final ImageIcon LANGUAGE_ICON = new ImageIcon(getClass().getResource("/language.png"));
	private final ImageIcon TICK_ICON = new ImageIcon(getClass().getResource("/tick.png"));
	private final ImageIcon EMPTY_ICON = new ImageIcon(getClass().getResource("/empty.png"));

	/**
	 * Client that receives the credentials in ok() and the chosen locale from the language menu;
	 * it also decides whether the user name may be edited.
	 */
	VdmClient vdmclient;
	TimedLabel statusLabel;
	JLabel LTitle;
	JLabel Lusername;
	JLabel Lpassword;
	JLabel Ldomain;
	JTextField TFusername;
	JPasswordField TFpassword;
	JComboBox CBdomain;
	JButton bOK;
	JButton bLanguage;
	JPopupMenu popup;

	/**
	 * Lays out grid rows 0 to 6 with one shared GridBagConstraints, so each field set for one
	 * component carries over to the next until it is reassigned. For example, the LINE_START
	 * anchor set for the banner applies to every later row, and the two-column width set for the
	 * banner still holds for the title on row 1.
	 */
	LoginDialog(String username, String password, List <String> domains, String domain, VdmClient vdmclient)
	{
		super(new GridBagLayout());
		this.vdmclient = vdmclient;
	
		GridBagConstraints c = new GridBagConstraints();

		// Banner
		JLabel banner = new JLabel();
		banner.setIcon(BANNER_ICON);
		banner.setVerticalAlignment(JLabel.BOTTOM);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		add(banner, c);

		// Login Message
		LTitle = new JLabel("<html>" + I18N.get("LOGIN_MSG") + "</html>");
		LTitle.setHorizontalAlignment(JLabel.LEFT);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(15, 20, 15, 0);
		add(LTitle, c);

		// Shared by every label/field row: labels get a 60-pixel left margin and fields an
		// 80-pixel right margin.
		Insets labelInsets = new Insets(5, 60, 5, 10);
		Insets fieldInsets = new Insets(5, 20, 5, 80);

		Lusername = new JLabel(I18N.get("USERNAME"));
		Lusername.setHorizontalTextPosition(JLabel.LEFT);
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 1;
		c.insets = labelInsets;
		add(Lusername, c);
		TFusername = new JTextField(username);
		// The field is filled either way, so a fixed name is still shown and submitted; only
		// editing is blocked.
		if (!vdmclient.getUsernameEditable())
		{
			TFusername.setEditable(false);
		}
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 2;
		c.insets = fieldInsets;
		add(TFusername, c);

		Lpassword = new JLabel(I18N.get("PASSWORD"));
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 3;
		c.insets = labelInsets;
		add(Lpassword, c);
		TFpassword = new JPasswordField();
		// JPasswordField turns input methods off by default; switching them on lets composed
		// characters be entered.
		TFpassword.enableInputMethods(true);
		TFpassword.setText(password);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 3;
		c.insets = fieldInsets;
		add(TFpassword, c);

		Ldomain = new JLabel(I18N.get("DOMAIN"));
		c.fill = GridBagConstraints.NONE;
		c.gridx = 0;
		c.gridy = 4;
		c.insets = labelInsets;
		add(Ldomain, c);
		CBdomain = new JComboBox();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 4;
		c.insets = fieldInsets;
		// setDomain walks the list, so it runs only when a list is given; otherwise the box starts
		// empty.
		if (domains != null)
		{
			setDomain(domains, domain);
		}
		add(CBdomain, c);

		// Status Label
		c.gridx = 0;
		c.gridy = 5;
		// weighty 1.0 gives the status row all spare vertical space, which pushes the OK row to
		// the bottom; it is reset to 0.0 before row 6.
		c.weighty = 1.0;
		c.gridwidth = 1;
		// Cloned so that narrowing the right margin to 10 leaves fieldInsets unchanged for the
		// rows that still use it.
		Insets textInsets = (Insets)fieldInsets.clone();
		textInsets.right = 10;
		// TimedLabel is handed the panel, the row-5 constraints and both inset sets instead of
		// being added here.
		statusLabel = new TimedLabel(this, c, labelInsets, textInsets);

		// OK button and language
		JPanel oklanguage = new JPanel(new BorderLayout());
		bOK = new JButton(I18N.get("OK"));
		bOK.setPreferredSize(new Dimension(100, 25));
		oklanguage.add(bOK, BorderLayout.WEST);

		// Language button
		createLanguagePopup();
		bLanguage = new JButton(LANGUAGE_ICON);
		bLanguage.setContentAreaFilled(false);
		bLanguage.setBorderPainted(false);
		bLanguage.setToolTipText(I18N.get("LANGUAGE"));
		oklanguage.add(bLanguage, BorderLayout.EAST);

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 6;
		c.weighty = 0.0;
		c.gridwidth = 1;
		// Cloned again so the OK row's zero right margin and 10-pixel bottom margin do not alter
		// fieldInsets itself.
		c.insets = (Insets)fieldInsets.clone();
		c.insets.right = 0;
		c.insets.bottom = 10;
		add(oklanguage, c);

		// Listeners are attached only after every component exists, because initListeners
		// references both buttons and all three input fields.
		initListeners();

		I18N.addLocaleListener(this);
	}

	/**
	 * Must reset each text set in the constructor; the popup is rebuilt so the tick moves to the
	 * new current locale.
	 */
	public void localeChanged()
	{
		LTitle.setText("<html>" + I18N.get("LOGIN_MSG") + "</html>");
		Lusername.setText(I18N.get("USERNAME"));
		Lpassword.setText(I18N.get("PASSWORD"));
		Ldomain.setText(I18N.get("DOMAIN"));
		bOK.setText(I18N.get("OK"));
		bLanguage.setToolTipText(I18N.get("LANGUAGE"));
		createLanguagePopup();
	}

	/**
	 * Refills all three inputs, then sets the domain box and focus from the name. For example,
	 * 'alice@corp' disables the domain box and focuses the password field, while an empty name
	 * enables the box and focuses the user name field.
	 */
	public void update(String username, String password, List <String> domains, String domain)
	{
		setUsername(username);
		setPassword(password);
		setDomain(domains, domain);
		
		//	username contains '@' or '\\', then disable domain
		//	username is not empty, then focus to password, else to username
		if (username.indexOf('@') != -1 || username.indexOf('\\') != -1)
		{
			CBdomain.setEnabled(false);
		}
		else
		{
			CBdomain.setEnabled(true);
		}
		if (Utils.empty(username) == false)
		{
			TFpassword.requestFocus();
		}
		else
		{
			TFusername.requestFocus();
		}
	}

	//show error message in the status label
	public void showError(String text)
	{
		statusLabel.setText(text, 3);
		TFpassword.requestFocus();
		TFpassword.selectAll();
	}

	public void showText(String mesg)
	{
		statusLabel.setText(mesg, 0);
	} 

	public void clearText()
	{
		statusLabel.setText("", 0);
	}  

	public void hideError()
	{
		statusLabel.clear();
	}

	public void selectPassword()
	{
		TFpassword.selectAll();	
	}
 
	public String getUsername()
	{
		return TFusername.getText();
	}
	public String getPassword()
	{
		// getPassword yields a char array, which is turned into a String for submitAuth.
		return new String(TFpassword.getPassword());
	}
	public List <String> getDomains()
	{
		//get domains
		int count = CBdomain.getItemCount();
		List <String> domains = new LinkedList <String> ();
		for (int i = 0; i < count; i++)
		{
			domains.add((String)CBdomain.getItemAt(i));
		}
		return domains;
	}

	/**
	 * Returns null when the box has no items, since JComboBox then has no selection.
	 */
	public String getDomain()
	{
		//get selected domain
		return (String)CBdomain.getSelectedItem();
	}

	public void setUsername(String username)
	{
		TFusername.setText(username);
		checkUserName();
	}

	public void setPassword(String password)
	{
		TFpassword.setText(password);
	}

	/**
	 * Replaces all items. A non-editable JComboBox selects the first item added, and a domain that
	 * is not in the list leaves that selection in place, as does a null or empty domain.
	 */
	public void setDomain(List <String> domains, String domain)
	{
		CBdomain.removeAllItems();
		for (String dom: domains)
		{
			CBdomain.addItem(dom);
		}

		if (domain != null && !domain.equals(""))
		{
			CBdomain.setSelectedItem(domain);		
		}
	}

	private void showLanguagePopup(JComponent source)
	{
		// Width is the larger of the menu's preferred width and the button's width. Height allows
		// one button height per item; for example, three locales under a 24-pixel button give 72
		// pixels. The menu opens just below the button's bottom edge.
		int width=(int)popup.getPreferredSize().getWidth();
		width = source.getWidth() > width ? source.getWidth() : width;
		int height = source.getHeight() * popup.getComponentCount();
		popup.setPopupSize(width, height);
		popup.show(source, 0 , source.getHeight());
	}

	/**
	 * Builds a fresh menu on each call, with one item per locale label and a tick on the current
	 * locale; localeChanged relies on this to refresh the ticks.
	 */
	private void createLanguagePopup()
	{
		final Map <String, Locale> locales = I18N.getLocales();
		popup = new JPopupMenu();
		for(final String label : locales.keySet())
		{
			JMenuItem item = new JMenuItem(label,
				I18N.isCurrent(locales.get(label)) ? TICK_ICON : EMPTY_ICON);
			item.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(final java.awt.event.ActionEvent e) {
					vdmclient.setLocale(locales.get(label).toString());
					I18N.setLocale(locales.get(label));
				}
			});
			popup.add(item);
		}
	}

	/**
	 * Both buttons respond to mouse clicks and to Enter or Space. Enter in the user name, password
	 * or domain field also submits. Mouse, focus and key events on the user name keep the OK
	 * button and domain box in step with its text.
	 */
	private void initListeners()
	{
		bLanguage.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(final java.awt.event.MouseEvent evt) {
				showLanguagePopup(bLanguage);
			}
		});
		bLanguage.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(final java.awt.event.KeyEvent evt) {
				if( evt.getKeyCode()==KeyEvent.VK_ENTER ||
					evt.getKeyCode()==KeyEvent.VK_SPACE) {
					showLanguagePopup(bLanguage);
				}
			}
		});

		bOK.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(final java.awt.event.MouseEvent evt) {
				bOKMouseClicked(evt);
			}
		});

		bOK.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(final java.awt.event.KeyEvent evt) {
				bOKKeyPressed(evt);
			}
		});

		TFpassword.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(final java.awt.event.FocusEvent evt) {
				TFpasswordFocusGained(evt);
			}
			public void focusLost(final java.awt.event.FocusEvent evt) {
				TFpasswordFocusLost(evt);
			}
		});

		TFpassword.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(final java.awt.event.KeyEvent evt) {
				TFpasswordKeyPressed(evt);
			}
		});

		CBdomain.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(final java.awt.event.KeyEvent evt) {
				CBdomainKeyPressed(evt);
			}
		});

		TFusername.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(final java.awt.event.MouseEvent evt) {
				TFusernameMouseClicked(evt);
			}
		});

		TFusername.addFocusListener(new java.awt.event.FocusAdapter() {
			public void focusGained(final java.awt.event.FocusEvent evt) {
				TFusernameFocusGained(evt);
			}
			public void focusLost(final java.awt.event.FocusEvent evt) {
				TFusernameFocusLost(evt);
			}
		});

		TFusername.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(final java.awt.event.KeyEvent evt) {
				TFusernameKeyPressed(evt);
			}
			public void keyReleased(final java.awt.event.KeyEvent evt) {
				TFusernameKeyReleased(evt);
			}
			public void keyTyped(final java.awt.event.KeyEvent evt) {
				TFusernameKeyTyped(evt);
			}
		});
	}

	private void ok()
	{
		// Does nothing for an empty user name.
		if (Utils.empty(getUsername()) == false)
		{
			//	show connecting status
			showText(I18N.get("CONNECTING"));
			
			//	submit later on the event queue, with the form disabled and a wait cursor
			EventQueue.invokeLater(new Runnable() 
			{
				public void run() 
				{
					disableForm();
					Utils.useWaitCursor(LoginDialog.this);
					// Each caught exception ends up in the status label; generic ones are prefixed
					// with the exception's own toString.
					try 
					{
						vdmclient.submitAuth(getUsername(), getPassword(), getDomain());
					}
					catch (ClientException ex) 
					{
						showError(ex.getMessage());
					}
					catch (VDMException ex) 
					{
						showError(ex.getMessage());
					} 
					catch (Exception ex) 
					{
						showError(ex.toString() + ": " + ex.getMessage());
					}
					// Cursor and buttons are restored after success and after any caught failure.
					Utils.useDefaultCursor(LoginDialog.this);
					enableForm();
				}
			});	
		}
	}

	/**
	 * Only the two buttons change; the input fields stay editable while a request is running.
	 */
	public void enableForm()
	{
		bOK.setEnabled(true);
		bLanguage.setEnabled(true);
	}

	public void disableForm()
	{
		bOK.setEnabled(false);
		bLanguage.setEnabled(false);
	}

	public void disableCBdomain(JComboBox CB)
	{
		CB.setEnabled(false);
	}

	public void enableCBdomain(JComboBox CB)
	{
		CB.setEnabled(true);
	}

	/**
	 * OK is enabled only while Utils.empty reports the user name as non-empty.
	 */
	private void checkUserName()
	{
		bOK.setEnabled(!Utils.empty(getUsername()));
	}

	private void bOKKeyPressed(java.awt.event.KeyEvent evt)
	{ 
		if( evt.getKeyCode()==KeyEvent.VK_ENTER || evt.getKeyCode()==KeyEvent.VK_SPACE)
		{
			ok();
		}
	} 

	private void TFpasswordFocusGained(java.awt.event.FocusEvent evt)
	{ 
		TFpassword.selectAll();
	} 

	private void TFpasswordKeyPressed(java.awt.event.KeyEvent evt)
	{ 
		if( evt.getKeyCode()==KeyEvent.VK_ENTER)
		{
			ok();
		}
	} 

	private void CBdomainKeyPressed(java.awt.event.KeyEvent evt)
	{ 
		if( evt.getKeyCode()==KeyEvent.VK_ENTER)
		{
			ok();
		}
	} 

	private void TFusernameKeyPressed(java.awt.event.KeyEvent evt)
	{ 
		if( evt.getKeyCode()==KeyEvent.VK_ENTER)
		{
			ok();
		}
	} 
	private void TFusernameMouseClicked(java.awt.event.MouseEvent evt)
	{ 
		checkUserName();
	}  
	private void TFusernameKeyReleased(java.awt.event.KeyEvent evt)
	{ 
		checkUserName();
	} 
	/**
	 * Key listeners get keyTyped before the character enters the field. So the typed character is
	 * tested directly, and the else branch checks the text as it was before this key.
	 */
	private void TFusernameKeyTyped(java.awt.event.KeyEvent evt)
	{ 
		if(evt.getKeyChar() == '@' || evt.getKeyChar() == '\\')
		{
			disableCBdomain(CBdomain);
		}
		else if(getUsername().indexOf('@') == -1 && getUsername().indexOf('\\') == -1)
		{
			enableCBdomain(CBdomain);
		}
	} 
	private void bOKMouseClicked(java.awt.event.MouseEvent evt)
	{ 
		ok();
	}
	/**
	 * Selecting everything on focus lets typing replace the whole name; losing focus clears the
	 * selection.
	 */
	private void TFusernameFocusGained(java.awt.event.FocusEvent evt)
	{ 
		TFusername.selectAll();
		checkUserName();
	} 
	private void TFusernameFocusLost(java.awt.event.FocusEvent evt)
	{
		TFusername.select(0, 0);
		checkUserName();
	}

	private void TFpasswordFocusLost(java.awt.event.FocusEvent evt)
	{
		TFpassword.select(0, 0);
	}

}
