package com.sun.ut.console.advanced;

import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.I18N;
import com.sun.ut.service.ServiceException;

/**
 * <code>PasswordHandler</code> is the view handler for 
 * modifying the datastore password.
 */
public class PasswordHandler extends BaseHandler {    
    
    ////////////////////////////////////////////////////////////////////////////
    // Static Members
    
    /**
     * The minimum required length for the password.
     */
    private static final int MINIMUM_PASSWORD_LENGTH = 5;
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Members
    
    /**
     * The user supplied current password.
     */
    private String password;
    
    /**
     * The user supplied new password.
     */
    private String newPassword;
    
    /**
     * The user supplied confirm password.
     */
    private String confirmPassword;
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Constructors
    
    /**
     * Constructs a new <code>PasswordHandler</code>.
     */
    public PasswordHandler() {
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Access Methods
    
    /**
     * Returns the current password.
     * @return The current password.
     */
    public String getPassword() {
        return password;
    }
    
    /**
     * Returns the new password.
     * @return The new password.
     */
    public String getNewPassword() {
        return newPassword;
    }
    
    /**
     * Returns the confirm password.
     * @return The confirm password.
     */
    public String getConfirmPassword() {
        return confirmPassword;
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // Public Methods
    
    /**
     * Sets the current password.
     * @param password The current password.
     */
    public void setPassword(String password) {
        this.password = password;
    }
    
    /**
     * Sets the new password.
     * @param newPassword The new password.
     */
    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }
    
    /**
     * Sets the confirm password.
     * @param confirmPassword The confirm password.
     */
    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }
    
    /**
     * Returns the javascript onclick() warning if a primary host 
     * is configured.
     * @return The javascript onclick() confirmation if a primary host
     * is configured, otherwise a script that always returns true.
     */
    public String getOnClick() {
        // The default script lets the click proceed without a prompt; it is replaced only when a
        // primary host name is known.
        String onClickScript = "javascript: return true;";
        try {
            String primaryHostName = getProvider().getPrimaryHostName();
            if (primaryHostName != null) {
                onClickScript = new StringBuffer()
                    .append("javascript: return confirm(\"")
                    .append(I18N.getResource("password_alert_fog"))
                    .append("\");").toString();
            }
        } catch (ServiceException se) {
            // A lookup failure is logged and the page still gets the plain script, so the button
            // keeps working without the warning.
            getLogger().severe(se.toString());
        } 
        return onClickScript;
    }
    
    /**
     * Modifies the datastore password.
     * @return The navigation string.
     */
    public String modify() {
        // An empty or missing current password is rejected before the new password is examined at
        // all.
        if ((password != null) && (password.length() > 0)) {
            // A null new password is reported as too short rather than as a mismatch, so the match
            // check below never sees a null new password.
            if ((newPassword == null) 
                    || (newPassword.length() < MINIMUM_PASSWORD_LENGTH)) {
                getStatusMessage().error(
                    "password_alert_modify", 
                    "password_alert_length");
                
            } else if (newPassword.indexOf(" ") != -1) {
                getStatusMessage().error(
                    "password_alert_modify", 
                    "password_alert_whitespace");
                
            } else if ((confirmPassword != null) 
                    && (confirmPassword.equals(newPassword))) {
                try {
                    getProvider().modifyPassword(password, newPassword);
                    // The audit event is published only after the provider accepted the change, so
                    // a failed change is never audited.
                    getAuditService().publishEvent(
                        "datastore_password_changed");
                    // The primary host is read again after the change to choose which success
                    // message to show.
                    String primaryHostName = 
                        getProvider().getPrimaryHostName();
                    if (primaryHostName != null) {
                        getStatusMessage().info(                            "alert_stored_changes", 
                            "password_info_modify_fog_warning");
                    } else {
                        getStatusMessage().info(
                            "alert_stored_changes", 
                            "password_info_modify");
                    }
                } catch (ServiceException se) {
                    getLogger().severe(se.toString());
                    getStatusMessage().error("password_alert_modify", se);
                } 
            } else {
                getStatusMessage().error(
                    "password_alert_modify", 
                    "password_alert_match");
            }    
        } else {
            getStatusMessage().error(
                "password_alert_modify", 
                "password_alert_invalid");
        }
        
        // All three fields are cleared on every path, success or failure, so no password text
        // stays in the handler between requests.
        password = null;
        newPassword = null;
        confirmPassword = null;
        // An empty navigation string keeps the user on the same page.
        return ""; 
    }
    
}
