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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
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
import javax.swing.SwingConstants;

/**
 * Login form with username, password and domain fields.
 */
public class LoginDialog extends javax.swing.JPanel implements Dialog, I18N.LocaleListener {

    /**
     * Each icon is loaded through getResource, so a missing image on the classpath fails while the
     * dialog is being constructed.
     */
    private final ImageIcon BANNER_ICON = new ImageIcon(getClass().getResource("/aurelia12-banner.png"));
    private final ImageIcon LANGUAGE_ICON = new ImageIcon(getClass().getResource("/language.png"));
    private final ImageIcon TICK_ICON = new ImageIcon(getClass().getResource("/tick.png"));
    private final ImageIcon EMPTY_ICON = new ImageIcon(getClass().getResource("/empty.png"));

    VdmClient vdmclient; // client used for locale changes and authentication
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
     * Creates the login form.
     * @param username textfield is pre-set with this value
     * @param password textfield is pre-set with this value
     * @param domains the possible windows domains, may be null
     * @param domain the preselected domain
     * @param vdmclient reference to client for setLocale and submitAuth
     */
    LoginDialog(String username, String password, List<String> domains,
                String domain, VdmClient vdmclient) {
        super(new GridBagLayout());
        this.vdmclient = vdmclient;

        GridBagConstraints c = new GridBagConstraints();
        JLabel banner = new JLabel();
        banner.setIcon(BANNER_ICON);
        banner.setVerticalAlignment(SwingConstants.BOTTOM);
        
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = 2;
        add(banner, c);

        // The HTML wrapper lets a long login message wrap across lines instead of widening the
        // dialog.
        LTitle = new JLabel("<html>" + I18N.get("LOGIN_MSG") + "</html>");
        LTitle.setHorizontalAlignment(SwingConstants.LEFT);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.gridy = 1;
        c.insets = new Insets(15, 20, 15, 0);
        add(LTitle, c);
        
        // Labels sit in column 0 and fields in column 1; these two insets keep every row aligned
        // the same way.
        Insets labelInsets = new Insets(5, 60, 5, 10);
        Insets fieldInsets = new Insets(5, 20, 5, 80);
        
        Lusername = new JLabel(I18N.get("USERNAME"));
        Lusername.setHorizontalTextPosition(SwingConstants.LEFT); 
        c.fill = GridBagConstraints.NONE;
        c.gridx = 0;
        c.gridy = 2;
        c.gridwidth = 1;
        c.insets = labelInsets;
        add(Lusername, c);
        
        TFusername = new JTextField(username);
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
        // With null domains the combo box stays empty and getDomain returns null.
        if (domains != null) {
            setDomain(domains, domain);
        }
        add(CBdomain, c);
        
        // Row 5 is left to TimedLabel, which adds its own components using these constraints;
        // weighty 1.0 gives it the spare vertical space.
        c.gridx = 0;
        c.gridy = 5;
        c.weighty = 1.0;
        c.gridwidth = 1;
        
        // The insets are cloned so that narrowing the right margin for the status text does not
        // change fieldInsets, which the rows above still share.
        Insets textInsets = (Insets)fieldInsets.clone();
        textInsets.right = 10;
        statusLabel = new TimedLabel(this, c, labelInsets, textInsets);

        JPanel bottomPanel = new JPanel(new BorderLayout());
        
        bOK = new JButton(I18N.get("OK"));
        bOK.setPreferredSize(new Dimension(100, 25));
        bottomPanel.add(bOK, BorderLayout.WEST);

        // The popup has to exist before any click reaches showLanguagePopup, which reads popup
        // without a null check.
        createLanguagePopup();
        bLanguage = new JButton(LANGUAGE_ICON);
        bLanguage.setContentAreaFilled(false);
        bLanguage.setBorderPainted(false);
        bLanguage.setToolTipText(I18N.get("LANGUAGE"));
        bottomPanel.add(bLanguage, BorderLayout.EAST);

        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 1;
        c.gridy = 6;
        c.weighty = 0.0;
        c.gridwidth = 1;
        // These insets are cloned for the same reason: changing right and bottom must leave
        // fieldInsets untouched.
        c.insets = (Insets)fieldInsets.clone();
        c.insets.right = 0;
        c.insets.bottom = 10;
        add(bottomPanel, c);
        
        initListeners();
        
        // Registering as a locale listener keeps every label in step with I18N; localeChanged
        // depends on all the fields set above being non-null.
        I18N.addLocaleListener(this);
    }
    
    /**
     * The popup is rebuilt rather than updated so that the tick icon moves to the newly current
     * locale.
     */
    public void localeChanged() {        
        LTitle.setText("<html>" + I18N.get("LOGIN_MSG") + "</html>");        
        Lusername.setText(I18N.get("USERNAME"));        
        Lpassword.setText(I18N.get("PASSWORD"));        
        Ldomain.setText(I18N.get("DOMAIN"));        
        bOK.setText(I18N.get("OK"));        
        bLanguage.setToolTipText(I18N.get("LANGUAGE"));
        createLanguagePopup();
    }
    
    public void update(String username, String password, List<String> domains,
                       String domain) {
        setUsername(username);
        setPassword(password);
        setDomain(domains, domain);
        // When the username is already filled in, focus goes to the password so the user only
        // needs to type that.
        if (!Utils.empty(username)) {
            TFpassword.requestFocus();
        } else {
            TFusername.requestFocus();
        }
    }
    
    /**
     * The password is focused and selected so that retyping it replaces the rejected entry.
     */
    public void showError(final String text) {
        
        statusLabel.setText(text, 3);
        
        TFpassword.requestFocus();
        
        TFpassword.selectAll();
    }
    
    public void showText(String mesg) {
        statusLabel.setText(mesg, 0);
    }

    public void clearText() {
        statusLabel.setText("", 0);
    }
    
    public void hideError() {
        statusLabel.clear();
    }
    
    public void selectPassword() {
        TFpassword.selectAll();
    }
    
    public String getUsername() {
        return TFusername.getText();
    }
    
    public String getPassword() {
        return new String(TFpassword.getPassword());
    }
    
    /**
     * Return the domains in the order of the combo box.
     */
    public List<String> getDomains() {
        int count = CBdomain.getItemCount();
        List <String> domains = new LinkedList<String>();
        for(int i = 0; i < count; i++) {
            domains.add((String)CBdomain.getItemAt(i));
        }
        return domains;
    }
    
    public String getDomain() {
        return (String)CBdomain.getSelectedItem();
    }
    
    public void setUsername(String username) {
        TFusername.setText(username);
        checkUserName();
    }
    
    public void setPassword(String password) {
        TFpassword.setText(password);
    }
    
    /**
     * The items are replaced, not merged. A domain that is not in the list generally leaves the
     * first item selected, and an empty domain keeps whatever the combo box chose by default.
     */
    public void setDomain(List<String> domains, String domain) {        
        CBdomain.removeAllItems();
        for(String dom : domains) {
            CBdomain.addItem(dom);
        }
        if (domain != null && !domain.equals("")) {
            CBdomain.setSelectedItem(domain);
        }
    }
    
    /**
     * The popup is at least as wide as the button, and each entry is given the button's height.
     * For example, a 30-pixel button with 4 locales gives a popup 120 pixels tall. It opens
     * directly below the button.
     */
    private void showLanguagePopup(JComponent source) {
        int width = (int)popup.getPreferredSize().getWidth();
        width = source.getWidth() > width ? source.getWidth() : width;
        int height = (int)source.getHeight() * popup.getComponentCount();
        popup.setPopupSize(width, height);
        popup.show(source, 0, source.getHeight());
    }
    
    private void createLanguagePopup(){
        final Map<String, Locale> locales = I18N.getLocales();
        popup = new JPopupMenu();        
        for (final String label : locales.keySet()) {
            JMenuItem item = new JMenuItem(label, I18N.isCurrent(locales.get(label)) ? TICK_ICON : EMPTY_ICON);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt){
                    // The client is told the new locale before I18N switches, because
                    // I18N.setLocale triggers localeChanged, which replaces this popup.
                    vdmclient.setLocale(locales.get(label).toString());
                    I18N.setLocale(locales.get(label));                    
                }
            });
            popup.add(item);
        }
    }
    
    private void initListeners() {
        // Mouse and key listeners are used instead of an ActionListener, so Enter or Space on a
        // focused button has to be handled here.
        bLanguage.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                showLanguagePopup(bLanguage);
            }
        });

        bLanguage.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_SPACE) {
                    showLanguagePopup(bLanguage);
                }
            }
        });
        
        bOK.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                bOKMouseClicked(evt);
            }
        });

        // Enter and Space on the OK button both submit. Because a key listener is used, this can
        // fire even while bOK is disabled.
        bOK.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                bOKKeyPressed(evt);
            }
        });
        
        TFpassword.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TFpasswordFocusGained(evt);
            }
        
            public void focusLost(FocusEvent evt) {
                TFpasswordFocusLost(evt);
            }
        });

        TFpassword.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                TFpasswordKeyPressed(evt);
            }
        });


        CBdomain.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                CBdomainKeyPressed(evt);
            }
        });


        TFusername.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                TFusernameMouseClicked(evt);
            }
        });

        TFusername.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent evt) {
                TFusernameFocusGained(evt);
            }

            public void focusLost(FocusEvent evt) {
                TFusernameFocusLost(evt);
            }
        });
        

        // The OK button is re-enabled on every key release, so it tracks whether the username is
        // empty while the user types.
        TFusername.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent evt) {
                TFusernameKeyPressed(evt);
            }

            public void keyReleased(KeyEvent evt) {
                TFusernameKeyReleased(evt);
            }
        });

    }


    /**
     *  Submits the login form if a username is given.
     */
    private void ok() {
        // An empty username does nothing at all; no message is shown.
        if (!Utils.empty(getUsername())) {
            showText(I18N.get("CONNECTING"));
            // Deferring the work lets the "connecting" text paint before submitAuth blocks the
            // event thread.
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    disableForm();
                    Utils.useWaitCursor(LoginDialog.this);
                    try {
                        vdmclient.submitAuth(getUsername(), getPassword(),
                                             getDomain());
                    } catch (ClientException ex) {
                        showError(ex.getMessage());
                    } catch (VDMException ex) {
                        showError(ex.getMessage());
                    } catch (Exception ex) {
                        // Unexpected exceptions show their class name as well, because getMessage
                        // alone may be null.
                        showError(ex.toString() + ": " + ex.getMessage());
                    }
                    // The cursor is reset and the form re-enabled after both success and failure,
                    // because every exception is caught above.
                    Utils.useDefaultCursor(LoginDialog.this);
                    enableForm();
                }
            });
        }
    }

    public void enableForm() {
        bOK.setEnabled(true);
        bLanguage.setEnabled(true);
    }
    
    /**
     * Only the buttons are disabled. The text fields stay editable, so Enter in them still reaches
     * ok().
     */
    public void disableForm() {
        bOK.setEnabled(false);
        bLanguage.setEnabled(false);
    }
    
    private void checkUserName() {
        // Calls to enableForm set bOK to enabled without this check, so it can be enabled even
        // while the username is empty.
        bOK.setEnabled(!Utils.empty(getUsername()));
    }

    private void bOKKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER ||
            evt.getKeyCode() == KeyEvent.VK_SPACE) {
            ok();
        }
    }
    private void TFpasswordFocusGained(FocusEvent evt) {
        TFpassword.selectAll();
    }
    private void TFpasswordKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            ok();
        }
    }
    private void CBdomainKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            ok();
        }
    }
    private void TFusernameKeyPressed(KeyEvent evt) {
        if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
            ok();
        }
    }
    private void TFusernameMouseClicked(MouseEvent evt) {
        checkUserName();
    }
    private void TFusernameKeyReleased(KeyEvent evt) {
        checkUserName();
    }
    private void bOKMouseClicked(MouseEvent evt) {
        ok();
    }
    private void TFusernameFocusGained(FocusEvent evt) {
        TFusername.selectAll();
        checkUserName();
    }
    private void TFusernameFocusLost(FocusEvent evt) {
        // select(0,0) clears the selection that was made on focus gain.
        TFusername.select(0,0);
        checkUserName();
    }
    private void TFpasswordFocusLost(FocusEvent evt) {
        TFpassword.select(0,0);
    }
}
