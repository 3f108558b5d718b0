/*
 * Backs a console form that either registers a new user with a token or adds another token to a
 * user already chosen, optionally reading the token id from a selected reader. The constructor
 * fills the reader list, which also sets isTokenReaders, and the session-type options. The form's
 * fields then feed addUser or addToken. When reading from a reader is on, these first call
 * getTokenFromReader and then call the provider, the audit service and the status message. The
 * chosen reader is kept in the session attribute "selectedReaderId", and getToken copies a read
 * token straight into the view's token field.
 */
package com.sun.ut.console.tokens;

import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.console.I18N;
import com.sun.ut.service.DesktopUnit;
import com.sun.ut.service.Provider;
import com.sun.ut.service.ServiceException;
import com.sun.web.ui.model.Option;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIInput;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

public class NewTokenHandler extends BaseHandler {

    
    /**
     * Prepended to a user id by getLogicalToken to name that user's logical token, for example
     * "user.42".
     */
    private static final String LOGICAL_TOKEN_PREFIX = "user.";
    
    private String userName;
    private String description;
    private String tokenId;
    private String tokenReader;
    private boolean isReadFromReader;
    private boolean isTokenReaders;
    private boolean enabled;
    private Option[] sessionTypeOptions;
    /**
     * Holds one of the option values "default", "kiosk" or "regular"; "default" makes addUser
     * leave the session type untouched.
     */
    private String sessionType = "default";
    /**
     * Together with isKioskInstalled, caches the provider's answer so the kiosk check runs at most
     * once per handler instance.
     */
    private boolean checkedKioskInstalled;
    private boolean isKioskInstalled;

    public NewTokenHandler() {
        // Called only to set isTokenReaders; the returned options are discarded here.
        getAvailableTokenReaders();
            
        List options = new ArrayList();
        options.add(new Option("default", I18N.getResource("tokens_session_type_default")));
        options.add(new Option("kiosk", I18N.getResource("tokens_session_type_kiosk")));
        options.add(new Option("regular", I18N.getResource("tokens_session_type_regular")));
            
        sessionTypeOptions = new Option[options.size()];
        sessionTypeOptions = (Option[]) options.toArray(sessionTypeOptions);

        // Defaults to reading from a reader, so addUser and addToken replace any typed tokenId
        // unless the form turns this off.
        isReadFromReader = true;
    }
    
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public String getUserName() {
        return this.userName;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public String getDescription() {
        return this.description;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
    public String getTokenId() {
        return this.tokenId;
    }

    public void setTokenReader(String tokenReader) {
        // Also stored in the session, so getTokenReader returns this choice even on a later
        // handler instance.
        Context.setSessionAttribute("selectedReaderId", tokenReader);
        this.tokenReader = tokenReader;
    }
    
    public boolean getIsReadFromReader() {
        return isReadFromReader;
    }

    public void setIsReadFromReader(boolean newIsReadFromReader) {
        isReadFromReader = newIsReadFromReader;
    }

    public String getTokenReader() {
        // A reader saved in the session takes precedence over the field and overwrites it.
        String sessionReader =
            (String) Context.getSessionAttribute("selectedReaderId");
        if (sessionReader != null) {
            tokenReader = sessionReader;
        }
        return tokenReader;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    public boolean isEnabled() {
        return this.enabled;
    }

    /* Indication if there is any token readers available */
    public boolean isTokenReaders() {
        return isTokenReaders;
    }

    /**
     * Builds one option per reader, with the reader id as value and the id plus any non-empty
     * location in parentheses as label, e.g. id "dtu1", location "lab" gives "dtu1 (lab)". If the
     * provider throws, the iterator stays null, the loop is skipped and an empty array is
     * returned. isTokenReaders is only ever set to true here, never back to false.
     */
    public Option[] getAvailableTokenReaders() {
        ArrayList list = new ArrayList();
        StringBuffer buffer;
        Iterator it = null;

        try {
            it = getProvider().getTokenReaders().iterator();
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error(se);
        }
        while (it!=null && it.hasNext()) {
            DesktopUnit reader = (DesktopUnit) it.next();
            buffer = new StringBuffer(reader.getId());
            if (reader.getLocation()!=null && reader.getLocation().length() > 0) {
                buffer.append(" (");
                buffer.append(reader.getLocation());
                buffer.append(")");
            }
            list.add(new Option(reader.getId(), buffer.toString()));
        }

        if (list.size() > 0) {
            isTokenReaders = true;
        }
        Option[] tokenReaders = new Option[list.size()];
        return (Option[]) list.toArray(tokenReaders);
    }

    /* Get token from DTU and populate tokenId */
    public void getToken() {
        FacesContext context =  FacesContext.getCurrentInstance();
        UIViewRoot uivroot = context.getViewRoot();

        // Reads the raw submitted value of the reader drop-down rather than the bound tokenReader,
        // taking the first entry; a missing or empty submission leaves selectedReader null, so no
        // read happens and the token field is left as is.
        UIInput dropDown = (UIInput) uivroot.findComponent("f1:t1:a1:s1:p2:i1");
        String[] selectedReaders = (String[]) dropDown.getSubmittedValue();
        String selectedReader = null;
        if (selectedReaders != null && selectedReaders.length > 0) {
            selectedReader = selectedReaders[0];
        }
        
        String token = getTokenFromReader(selectedReader);
        if (token !=null && token.length() > 0) {
            setTokenId(token);
            // Sets the token field's submitted value so the redisplayed form shows the token just
            // read.
            UIInput textField = (UIInput) uivroot.findComponent("f1:t1:a1:s1:p2:i2_editable_required");
            textField.setSubmittedValue(getTokenId());
        }

        // When the session names an action, that name is set as a request attribute with value
        // "yes".
        String action = (String) Context.getSessionAttribute("action");
        if (action != null) {
            Context.setRequestAttribute(action,"yes");
        }
    }

    /**
     * Returns null when no reader is given, the unit lookup fails or the read throws, and null or
     * empty when no card is found; each of these cases except a null reader posts an error to the
     * status message. The unit is looked up with getDTU(selectedReader, true) and then read by the
     * unit's own id.
     */
    public String getTokenFromReader(String selectedReader) {
        String token = null;
        if (selectedReader != null) {
            DesktopUnit reader = null;
            try {
               reader = getProvider().getDTU(selectedReader, true);
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error(se);
            }

            if (reader !=null) {
                String id = reader.getId();
                try {
                    token = getProvider().getTokenFromReader(id);
                    if (token == null || token.length() == 0) {
                        getStatusMessage().error("tokens_alert_read","tokens_no_smart_card_found");
                    }
                } catch (ServiceException se) {
                    getLogger().severe(se.toString());
                    // With a server on the unit the exception itself is shown; otherwise a summary
                    // naming the reader id is shown.
                    if (reader.getServer() != null) {
                        getStatusMessage().error("tokens_alert_read",se);
                    } else {
                        Object[] args = { reader.getId() };
                        String summary = I18N.getResource("tokens_alert_summary_read",args);
                        getStatusMessage().error("tokens_alert_read",summary);
                    }
                }
            } else {
                Object[] args = { selectedReader };
                String summary = I18N.getResource("tokens_alert_summary_read",args);
                getStatusMessage().error("tokens_alert_read",summary);
            }
        }
        return token;
    }
    
    /* Add a user with its token */
    public String addUser() {
        try {
            // Normalises a missing description to empty before it reaches the provider and the
            // audit arguments.
            if (description == null) {
                description = "";
            }
            if (getIsReadFromReader()) {
                // Uses the tokenReader field; on a failed read it returns "" so the page stays,
                // with the error already posted by getTokenFromReader.
                String token = getTokenFromReader(tokenReader);
                if (token == null || token.length() == 0) {
                    return "";
                }
                setTokenId(token);
            }
            String userId = getProvider().addUser(userName,description,tokenId);
            // Only a non-default choice changes the session type, set on the logical token built
            // from the returned user id: "regular" maps to SESSTYPE_REGULAR, and any other value,
            // "kiosk" included, maps to SESSTYPE_KIOSK.
            if (!"default".equals(sessionType)) {
                String logicalToken = getLogicalToken(userId);
                // 2 = regular session, 1 = kiosk session
                if (sessionType.equals("regular")) {
                    getProvider().setSessionType(logicalToken,Provider.SESSTYPE_REGULAR);
                } else {
                    getProvider().setSessionType(logicalToken,Provider.SESSTYPE_KIOSK);
                }
            }            
            
            String auditUser = getUserName();
            if (auditUser == null) auditUser = "";
            String enabledString = getAuditService().getMessage("token_status_enabled");
            // The session type is audited only when kiosk support is installed, which uses a
            // different message key with one more argument.
            if (isKioskInstalled()) {
                Object[] args = { tokenId, auditUser, description, enabledString, sessionType };
                getAuditService().publishEvent("Users", "token_added", args, 0);
            } else {
                Object[] args = { tokenId, auditUser, description, enabledString };
                getAuditService().publishEvent("Users", "token_added_no_session", args, 0);
            }
            
            Object[] tokenIdArgs = { tokenId };
            getStatusMessage().info("alert_stored_changes",
                I18N.getResource("tokens_add", tokenIdArgs),true);

        } catch (ServiceException se) {
            // Any ServiceException from the provider or audit calls ends the add, reports an error
            // naming tokenId and returns "" to stay on the page.
            getLogger().severe(se.toString());
            Object[] args = { tokenId };
            String alert = I18N.getResource("tokens_alert_add",args);
            getStatusMessage().error(alert,se);
            return "";
        }
        // Navigation outcome leading to the token list.
        return "viewTokens";
    }

    public String addToken() {
        try {
            if (getIsReadFromReader()) {
                String token = getTokenFromReader(tokenReader);
                if (token == null || token.length() == 0) {
                    return "";
                }
                setTokenId(token);
            }

            // Attaches the token to the user id left in the session by the page that selected the
            // user; the success message is posted before the user's name is fetched for the audit
            // event, overwriting the userName field.
            String userId = (String)  Context.getSessionAttribute("selectedUserId");
            getProvider().addToken(tokenId,userId,true);
            Object[] tokenIdArgs = { tokenId };
            getStatusMessage().info("alert_stored_changes",
                I18N.getResource("tokens_add", tokenIdArgs),true);
        
            // Retrieve the username for audit purposes...
            userName = getProvider().getUser(userId).getUserName();
            String auditUser = getUserName();
            if (auditUser == null) auditUser = "";
            Object[] args = { tokenId, auditUser };
            getAuditService().publishEvent("Users", "token_added_alias", args, 0);

        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            Object[] args = { tokenId };
            String alert = I18N.getResource("tokens_alert_add",args);
            getStatusMessage().error(alert,se);
            return "";
        }
        // Navigation outcome leading to the token details page.
        return "viewTokenDetails";
    }

   /**
     * Get the session type options.
     *
     * @return The option array of session types.
     */
    public Option[] getSessionTypeOptions() {
        return sessionTypeOptions;
    }
    
    public String getSessionType() {
        return sessionType;
    }

    public void setSessionType(String type) {
        this.sessionType = type;
    }     
    
    public String getLogicalToken(String userId)  {
        // Prefixes the id, for example "42" becomes "user.42"; a null id gives "user.null".
        return new StringBuffer().append(LOGICAL_TOKEN_PREFIX).append(userId).toString();
    }    
    
    public boolean isKioskInstalled() {
        // Asks the provider only on the first call and returns the cached answer afterwards.
        if (!checkedKioskInstalled) {
            isKioskInstalled = getProvider().isKioskInstalled();
            checkedKioskInstalled = true;
        }
        return isKioskInstalled;
    }
}
