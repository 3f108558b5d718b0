/*
 * Backs the token pages of the console. It loads the user and token chosen earlier in the HTTP
 * session, lists that user's other tokens in a selectable table, and applies edit, delete, enable
 * and disable actions through the provider. The constructor must call getSelectedUser before
 * getRawTokens, because loading the tokens reads the unregistered flag and the user's logical
 * tokens that the first call sets. Both getters cache their results in fields, and each action
 * clears those fields so the next access reloads from the provider. Once delete, enable, disable
 * and modify have made their provider calls, they publish an audit event and a status message; a
 * provider failure instead logs, shows an error and returns an empty outcome.
 */
package com.sun.ut.console.tokens;

import com.sun.data.provider.RowKey;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.console.I18N;
import com.sun.ut.console.RawTokenWrapper;
import com.sun.ut.console.SelectHelper;
import com.sun.ut.service.LogicalToken;
import com.sun.ut.service.Provider;
import com.sun.ut.service.RawToken;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.User;
import com.sun.web.ui.component.TableRowGroup;
import com.sun.web.ui.model.Option;

import java.util.ArrayList;
import java.util.List;

public class TokenHandler extends BaseHandler {
    
    /**
     * Session-type keys used as option values in the form and compared in modify and
     * getSessionTypeDescription; the provider uses its own int constants, which getSelectedUser
     * and modify translate to and from these keys.
     */
    public static final String SESSTYPE_DEFAULT = "default";
    public static final String SESSTYPE_KIOSK = "kiosk";
    public static final String SESSTYPE_REGULAR = "regular";
    
    /**
     * Holds the selected user's tokens other than the selected one, and is built lazily. Null
     * means the next getRawTokens call reloads it. For an unregistered token it stays empty.
     */
    private List rawTokens;
    private ObjectListDataProvider dataProvider;
    /**
     * Token shown in the detail view. It falls back to a wrapper around an empty-id, disabled
     * token when no loaded token matches the session's selected id.
     */
    private RawToken selectedToken;
    private User selectedUser;
    /**
     * Bound table row group; delete, enable and disable read the rendered selected row keys from
     * it.
     */
    private TableRowGroup tableRowGroup;
    private SelectHelper selectHelper;
    
    private Option[] sessionTypeOptions;
    private String sessionType = SESSTYPE_DEFAULT;
    /**
     * Session type as loaded from the provider. modify compares it with sessionType to choose
     * between the plain and the session-changed status message.
     */
    private String origSessionType = SESSTYPE_DEFAULT;
    
    /**
     * Session count of the selected token, set on each reload. A failed lookup keeps the previous
     * value, which starts at 0.
     */
    private int totalTokenSessions;
    
    private boolean isUnregistered;
    /**
     * Records whether isKioskInstalled has already asked the provider, so that a cached false is
     * not asked again.
     */
    private boolean checkedKioskInstalled;
    private boolean isKioskInstalled;
    
    public TokenHandler() {
        // The expression names the table row whose selection the helper tracks; delete, enable,
        // disable and modify clear it after they change data.
        selectHelper = new SelectHelper("#{tokenRowGroup.tableRow}");
        // Must run before getRawTokens: it sets isUnregistered and selectedUser, which the token
        // loading branches on and dereferences.
        this.getSelectedUser();
        this.getRawTokens();
        
        List options = new ArrayList();
        
        // Option order here is the order the session-type choices are shown in.
        options.add(new Option(SESSTYPE_DEFAULT, I18N.getResource("tokens_session_type_default")));
        options.add(new Option(SESSTYPE_KIOSK, I18N.getResource("tokens_session_type_kiosk")));
        options.add(new Option(SESSTYPE_REGULAR, I18N.getResource("tokens_session_type_regular")));
        
        sessionTypeOptions = new Option[options.size()];
        sessionTypeOptions = (Option[])options.toArray(sessionTypeOptions);
    }
    
    public ObjectListDataProvider getRawTokens() {
        if (rawTokens == null) {
            // Only tokens whose id equals this session value become selectedToken; any others from
            // the registered user are listed in the table.
            String selectedTokenId = (String)Context.getSessionAttribute("selectedTokenId");
            rawTokens = new ArrayList();
            
            // An unregistered token has no user, so the provider's current tokens are searched for
            // it instead of a user's logical tokens, and nothing is added to the table list.
            if(isUnregistered) {
                try {
                    List currentTokens = getProvider().getCurrentTokens();
                    for( int j = 0; j < currentTokens.size(); j++ ) {
                        RawToken rawToken = (RawToken)currentTokens.get(j);
                        rawToken = new RawTokenWrapper(rawToken);
                        if( selectedTokenId.equals(rawToken.getId()) ) {
                            selectedToken = rawToken;
                            // The unregistered token is marked enabled on its wrapper here, and
                            // modify later writes that state through modifyToken.
                            selectedToken.setEnabled(true); // Force enabled status for this view.
                        }
                    }
                } catch (ServiceException se) {
                    getLogger().severe(se.toString());
                    getStatusMessage().error("tokens_alert_get", se);
                }
            }
            else {
                // Walks every raw token of every logical token. For example, tokens A, B and C
                // with A selected give selectedToken A and a table of B and C.
                List logicalTokenList = selectedUser.getLogicalTokens();
                for( int i = 0; i < logicalTokenList.size(); i++ ) {
                    LogicalToken logicalToken = (LogicalToken)logicalTokenList.get(i);
                    List tokens = logicalToken.getRawTokens();
                    for( int j = 0; j < tokens.size(); j++ ) {
                        RawToken rawToken = (RawToken)tokens.get(j);
                        rawToken = new RawTokenWrapper(rawToken);
                        if( selectedTokenId.equals(rawToken.getId()) ) {
                            selectedToken = rawToken;
                        } else {
                            rawTokens.add(rawToken);
                        }
                    }
                }
            }
            
            // default empty token creation
            if (selectedToken == null) {
                selectedToken = new RawTokenWrapper(new RawToken("", false));
            }
            
            // Starts empty so that a failed lookup leaves a valid list behind.
            List sessions = new ArrayList();
            
            try {
                sessions = getProvider().getSessions(selectedTokenId, null);
                totalTokenSessions = sessions.size();
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error(se);
            }
        }
        
        // A new provider is wrapped around the cached list on every call, even when nothing was
        // reloaded, so row keys resolve against the current list.
        dataProvider = new ObjectListDataProvider(rawTokens);
        return dataProvider;
    }
    
    public User getSelectedUser() {
        // Caches the user. The actions set this field to null, so the next call refetches and also
        // resets sessionType and origSessionType.
        if (selectedUser == null) {
            String selectedUserId = (String)Context.getSessionAttribute("selectedUserId");
            try {
                // With no user id in the session the token is treated as unregistered, and modify
                // will register a new user for it.
                if (selectedUserId == null) {
                    isUnregistered = true;
                    selectedUser = new User("", "", "", null);  // default empty user creation
                    getStatusMessage().info("tokens_unregistered_alert", "tokens_unregistered_summary");
                } else {
                    selectedUser = getProvider().getUser(selectedUserId);
                    // Only the first logical token is consulted for the session type; a user
                    // without logical tokens keeps the default.
                    List logicalTokens = selectedUser.getLogicalTokens();                    
                    if (!logicalTokens.isEmpty()) {
                        LogicalToken logicalToken = (LogicalToken)logicalTokens.get(0);
                        int type = getProvider().getSessionType(logicalToken.getId());
                        
                        // provider session types: 1 = kiosk, 2 = regular, otherwise default
                        switch (type) {
                            case Provider.SESSTYPE_KIOSK:
                                sessionType = SESSTYPE_KIOSK;
                                break;
                                
                            case Provider.SESSTYPE_REGULAR:
                                sessionType = SESSTYPE_REGULAR;
                                break;
                                
                            default:
                                sessionType = SESSTYPE_DEFAULT;
                                break;
                        }
                        
                        // Saved as the baseline that lets modify tell whether the user changed the
                        // session type.
                        origSessionType = sessionType;
                    }
                }
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("tokens_alert_owner", se);
                // On any failure, including one from getSessionType after getUser succeeded, a
                // placeholder user replaces the fetched one and isUnregistered stays false.
                selectedUser = new User("", "", "", null);  // default empty user creation
            }
        }
        
        return selectedUser;
    }
    
    public RawToken getSelectedToken() {
        return selectedToken;
    }
    
    public String edit() {
        getStatusMessage().reset();
        return "editTokenDetails";
    }
    
    public String sessions() {
        getStatusMessage().reset();
        return "viewTokenSessions";
    }    
    
    public String delete() {
        // A null result means nothing is selected and the method returns success without calling
        // the provider or publishing an audit event.
        RowKey[] rowKeys = tableRowGroup.getRenderedSelectedRowKeys();
        if (rowKeys == null) {
            return "success";
        }
        
        // Returns the cached list the table was rendered from, so the row keys map to the same
        // tokens the user saw.
        ObjectListDataProvider oldp = getRawTokens();
        
        ArrayList deletedTokens = new ArrayList();
        String tokenId = null;
        
        for (int i=0; i<rowKeys.length; i++) {
            RowKey rowKey = rowKeys[i];
            RawToken rawToken = (RawToken)oldp.getObject(rowKey);
            
            // Hand off to the provider
            try {
                // Tokens are deleted one by one. A failure stops the loop, leaves any tokens
                // already deleted as they are, and publishes no audit event.
                getProvider().deleteToken(rawToken.getId());
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("tokens_alert_delete", se);
                return "";
            }
            
            deletedTokens.add(rawToken.getId());
            
            if (i == 0) {
                tokenId = rawToken.getId();
            }
        }
        
        // Force a reload of the data
        rawTokens = null;
        // Clearing both caches makes the next getter calls refetch the user and the token list
        // from the provider.
        selectedUser = null;
        
        // Clear any selection values
        this.selectHelper.clear();
        
        String tokens = "";
        
        // Joins the ids as a bracketed list, for example ids t1 and t2 give "[t1, t2]". An empty
        // selection leaves the string empty, and the event is still published.
        if( deletedTokens.size() != 0 ) {
            tokens += "[";
            
            for( int i = 0; i < deletedTokens.size(); i++ ) {
                if( i == 0 ) {
                    tokens += (String) deletedTokens.get(i);
                } else {
                    tokens += (", " + (String) deletedTokens.get(i));
                }
            }
            
            tokens += "]";
        }
        
        // Publish to the audit log
        Object[] args = { tokens };
            getAuditService().publishEvent("Users", "token_removed", args, 0);
        
        // Send result message
        getStatusMessage().info("alert_stored_changes", "tokens_delete");
        
        return "success";
    }
    
    public String enable() {
        RowKey[] rowKeys = tableRowGroup.getRenderedSelectedRowKeys();
        
        // return success if nothing selected
        if (rowKeys == null) {
            return "success";
        }
        
        ObjectListDataProvider oldp = getRawTokens();
        
        ArrayList enabledTokens = new ArrayList();
        String tokenId = null;
        
        for( int i =0; i < rowKeys.length; i++ ) {
            RowKey rowKey = rowKeys[i];
            // Resolves the row key against the current list exactly as delete does, then asks the
            // provider to enable that token.
            RawToken rawToken = (RawToken)oldp.getObject(rowKey);
            
            // Hand off to the provider
            try {
                // A failure part way through leaves the earlier tokens enabled and returns before
                // the caches are cleared or any audit event is published.
                getProvider().modifyToken(rawToken.getId(), true);
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("tokens_alert_modify", se);
                return "";
            }
            
            enabledTokens.add(rawToken.getId());
            
            if (i == 0) {
                tokenId = rawToken.getId();
            }
        }
        
        // Force a reload of the data
        rawTokens = null;
        selectedUser = null;
        
        // Clear any selection values
        this.selectHelper.clear();
        
        String tokens = "";        
        
        // Same bracketed id list as in delete, published as a token_enabled event.
        if( enabledTokens.size() != 0 ) {
            tokens += "[";
            
            for( int i = 0; i < enabledTokens.size(); i++ ) {
                if( i == 0 ) {
                    tokens += (String) enabledTokens.get(i);
                } else {
                    tokens += (", " + (String) enabledTokens.get(i));
                }
            }
            
            tokens += "]";
        }
        
        // Publish to the audit log
        Object[] args = { tokens };
        getAuditService().publishEvent("Users", "token_enabled", args, 0);
        
        // Send result message
        getStatusMessage().info("alert_stored_changes", "tokens_enable");
        
        return "success";
    }
    
    public String disable() {
        RowKey[] rowKeys = tableRowGroup.getRenderedSelectedRowKeys();
        
        if (rowKeys == null) {
            return "success";
        }
        
        ObjectListDataProvider oldp = getRawTokens();
        
        ArrayList disabledTokens = new ArrayList();
        String tokenId = null;
        
        for( int i =0; i < rowKeys.length; i++ ) {
            RowKey rowKey = rowKeys[i];
            // Mirrors enable with the enabled flag set to false; the same partial-failure
            // behaviour holds.
            RawToken rawToken = (RawToken)oldp.getObject(rowKey);
            
            // Hand off to the provider
            try {
                getProvider().modifyToken(rawToken.getId(), false);
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("tokens_alert_modify", se);
                return "";
            }
            
            disabledTokens.add(rawToken.getId());
            
            if (i == 0) {
                tokenId = rawToken.getId();
            }
        }
        
        // Force a reload of the data
        rawTokens = null;
        selectedUser = null;
        
        // Clear any selection values
        this.selectHelper.clear();
        
        String tokens = "";        
        
        // Same bracketed id list as in delete, published as a token_disabled event.
        if( disabledTokens.size() != 0 ) {
            tokens += "[";
            
            for( int i = 0; i < disabledTokens.size(); i++ ) {
                if( i == 0 ) {
                    tokens += (String) disabledTokens.get(i);
                } else {
                    tokens += (", " + (String) disabledTokens.get(i));
                }
            }
            
            tokens += "]";
        }
        
        // Publish to the audit log
        Object[] args = { tokens };
            getAuditService().publishEvent("Users", "token_disabled", args, 0);
        
        // Send result message
        getStatusMessage().info("alert_stored_changes", "tokens_disable");  
        
        return "success";
    }
    
    public String modify() {        
        User user = this.getSelectedUser();
        RawToken rawToken = this.getSelectedToken();
        
        try {
            // Registers a new user that owns the token, refetches it so its logical tokens reflect
            // the new registration, and stores the id in the session so later requests load it as
            // registered.
            if(isUnregistered) {                
                String userId = getProvider().addUser(user.getUserName(),
                    user.getDescription(), rawToken.getId());
                
                user = getProvider().getUser(userId);
                Context.setSessionAttribute("selectedUserId", userId);
            } else {
                getProvider().modifyUser(user.getId(), user.getUserName(), user.getDescription()); 
            }
            
            // Writes the enabled state from the selected token, which the edit form presumably
            // binds to.
            getProvider().modifyToken(rawToken.getId(), rawToken.isEnabled());
            
            List logicalTokens = user.getLogicalTokens();
            if (!logicalTokens.isEmpty()) {
                LogicalToken logicalToken = (LogicalToken)logicalTokens.get(0);
                String id = logicalToken.getId();
                
                // Any value other than regular or kiosk is stored as the provider's default type.
                if (sessionType.equals(SESSTYPE_REGULAR)) {                
                    getProvider().setSessionType(id, Provider.SESSTYPE_REGULAR);
                } else {
                    if (sessionType.equals(SESSTYPE_KIOSK)) {
                        getProvider().setSessionType(id, Provider.SESSTYPE_KIOSK);
                    } else {
                        getProvider().setSessionType(id, Provider.SESSTYPE_DEFAULT);
                    }
                }
            }
            
            String auditUser = user.getUserName();
            
            // The audit arguments must not hold null; a user without a name is recorded as an
            // empty string.
            if( auditUser == null ) {
                auditUser = "";
            }
            
            String status = getAuditService().getMessage("token_status_disabled");        
            
            if( rawToken.isEnabled() ) {
                status = getAuditService().getMessage("token_status_enabled");
            }
                        
            String alertDetails = "tokens_modify";
            
            if (!origSessionType.equals(sessionType)) {
                alertDetails = "tokens_modify_session_changed";
            }
            
            // With kiosk support installed the audit event carries the session type as a fifth
            // argument; otherwise a separate event without it is published.
            if (isKioskInstalled()) {
                Object[] args = {rawToken.getId(), auditUser, status, user.getDescription(), sessionType};
                getAuditService().publishEvent("Users", "token_edit", args, 0);
            } else {
                Object[] args = {rawToken.getId(), auditUser, status, user.getDescription()};
                getAuditService().publishEvent("Users", "token_edit_no_session", args, 0);
            }
            
            getStatusMessage().info("alert_stored_changes", alertDetails, true);            
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("tokens_alert_modify", se);
            
            return "";
        }
        
        // Only reached on success; a failed modify keeps the selection.
        this.selectHelper.clear();
        return "viewTokenDetails";
    }

    public TableRowGroup getTableRowGroup() {
        return tableRowGroup;
    }

    public void setTableRowGroup(TableRowGroup tableRowGroup) {
        this.tableRowGroup = tableRowGroup;
    }

    public SelectHelper getSelectHelper() {
        return selectHelper;
    }
    
    public Option[] getSessionTypeOptions() {
        return sessionTypeOptions;
    }
    
    public String getSessionType() {
        return sessionType;
    }
    
    public void setSessionType(String type) {
        sessionType = type;
    }
    
    public int getTotalTokenSessions() {
        return totalTokenSessions;
    }
    
    public void setTotalTokenSessions(int num) {
        totalTokenSessions = num;
    }
    
    public boolean isUnregistered() {
        return isUnregistered;
    }
    
    /**
     * Any unrecognised value falls back to the default label.
     */
    public String getSessionTypeDescription() {
        if (sessionType.equals(SESSTYPE_REGULAR)) {
            return I18N.getResource("tokens_session_type_regular");
        } else if (sessionType.equals(SESSTYPE_KIOSK)) {
            return I18N.getResource("tokens_session_type_kiosk");
        }
        
        return I18N.getResource("tokens_session_type_default");
    }
    
    public boolean isKioskInstalled() {
        // Asks the provider at most once per handler instance and then serves the cached answer.
        if (!checkedKioskInstalled) {
            isKioskInstalled = getProvider().isKioskInstalled();
            checkedKioskInstalled = true;
        }
        
        return isKioskInstalled;
    }
    
    public String getBackToLabel() {
        // For the placeholder token the label is built with an empty id.
        Object[] args = {getSelectedToken().getId()};
        return I18N.getResource("back_to_button2", args);
    }
}
