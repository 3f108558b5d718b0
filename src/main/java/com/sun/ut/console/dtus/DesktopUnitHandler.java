/*
 * Shows and edits one desktop unit, chosen by an "id" request parameter or by the session's
 * selected id. The constructor gathers everything up front: stored properties, the configured
 * reader policy, the token, the logged-in Unix user from the server's sessions, and the owning
 * user from every registered user's raw tokens. Later getters only read these fields. The action
 * methods (save, terminate, confirmKey, deleteKey) call the provider, publish an audit event and
 * post a status message, then return a navigation outcome. The two HTML getters build multihead
 * group tables, and their links post "id" back so this handler reopens on another member.
 */
package com.sun.ut.console.dtus;

import com.sun.data.provider.RowKey;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.console.I18N;
import com.sun.ut.console.RawTokenWrapper;
import com.sun.ut.console.SelectHelper;
import com.sun.ut.console.server.ServerHelper;
import com.sun.ut.service.ClientKey;
import com.sun.ut.service.DesktopUnit;
import com.sun.ut.service.LogicalToken;
import com.sun.ut.service.MultiheadGroup;
import com.sun.ut.service.Policy;
import com.sun.ut.service.RawToken;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.Session;
import com.sun.ut.service.User;
import com.sun.web.ui.component.TableRowGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Holds state for one request. Each field is filled once by the constructor and is then read by
 * the page or changed by the action methods.
 */
public class DesktopUnitHandler extends BaseHandler {
    private String id;          // DTU Id
    private String location;    // DTU location
    private String description; // DTU description
    private String model;       // Model string from status
    private String firmware;    // Firmware revision string from status
    /**
     * Only set when the unit is connected, which means a server was reported. It is both the key
     * for the owner lookup and the token passed to terminateSession.
     */
    private String token;       // Token Id from status
    private String server;      // Server name from status
    private String readerToken; // Token read from the token reader
    private String userId;      // User Id of the owner of the DTU's token
    private String user;        // Unix user logged in this DTU
    private String userComment; // Optional comment related to Unix user
    private String display;     // X display
    private Date firstConnection;
    private Date lastUpdate;
    private boolean isRegistered;
    private boolean isTokenReader;
    /**
     * Holds the reader policy as stored. save compares it with isNewReader to decide whether to
     * add or remove the reader setting.
     */
    private boolean isConfiguredTokenReader;
    /**
     * The reader state the form asks for, written through setConfiguredTokenReader.
     */
    private boolean isNewReader;
    private MultiheadGroup multiheadGroup;
    /**
     * Built lazily from keysList by getKeys. It is set to null after keys are confirmed or
     * deleted, so the next call wraps a fresh list.
     */
    private ObjectListDataProvider dtuKeysProvider;
    private List keysList;
    private SelectHelper selectHelper = new SelectHelper("#{keysRowGroup.tableRow}");
    private TableRowGroup tableRowGroup;
    
    public DesktopUnitHandler() {
        // A request parameter takes priority and replaces the session selection, so links that
        // post "id" switch the unit being shown.
        if (Context.getRequestParameter("id") != null) {
            DesktopUnitHelper.setSelectedId(Context.getRequestParameter("id"));
        }
        id = DesktopUnitHelper.getSelectedId();

        try {
            // Get DTU properties
            DesktopUnit dtu = getProvider().getDTU(id, true);
            if (dtu != null) {
                location = dtu.getLocation();
                description = dtu.getDescription();
                model = dtu.getModel();
                firmware = dtu.getFirmwareRev();
                server = dtu.getServer();
                isTokenReader = dtu.isTokenReader();
                isRegistered = dtu.isRegistered();
                firstConnection = dtu.getFirstConnection();
                lastUpdate = dtu.getLastUpdate();
                keysList = dtu.getClientKeys();
                // The key list is kept non-null so that getKeys can always wrap it.
                if (keysList == null) {
                    keysList = new ArrayList();
                }

                if (dtu.getGroup() != null) {
                    multiheadGroup = getProvider().getMultiheadGroup(dtu.getGroup());
                }
            }

            // Is smart card reader configured
            Policy policy = getProvider().getPolicy();
            // The policy is looked up even when getDTU returned nothing, so this flag is set for
            // an unknown id too.
            isConfiguredTokenReader = policy.isTerminalReader(id);
            
            // If connected, extract the token Id from the DTU and from the reader
            if (isConnected()) {
                // Get the token id from the DTU
                token = getProvider().getTokenFromDTU(server, id);
                
                // Get a list of all sessions for this server
                List sessions = getProvider().getSessions(token, server);
                Iterator it = sessions.iterator();
                // The loop does not break. If several sessions on this unit have a non-empty Unix
                // id, the last one decides user, display and comment.
                while (it.hasNext()) {
                    Session session = (Session) it.next();
                    if (id.equals(session.getDesktopUnit()) &&
                            session.getUnixID() != null &&
                            session.getUnixID().length() > 0) {
                        user = session.getUnixID();
                        display = session.getDisplay();
                        userComment = getProvider().getUnixUserComment(user);
                    }
                }

                // If connected, extract the token Id from the smartcard reader
                if (isTokenReader) {
                    readerToken = getProvider().getTokenFromReader(id);
                    // An empty reader result is replaced with a localized "no card" message, so
                    // the page never shows a blank value.
                    if (readerToken.length() == 0) {
                        readerToken = I18N.getResource("dtu_no_smart_card_found");
                    }
                }
            }

            // If not registered, output a status message
            if (!isRegistered()) {
                getStatusMessage().info("dtu_alert_unregistered_summary", 
                        "dtu_alert_unregistered_details");
            }

            // Look up the user owning the token of this DTU
            userId = null;
            List registeredTokens = getRegisteredTokens();
            for (int i = 0; i < registeredTokens.size(); i++) {
                RawToken rawToken = (RawToken) registeredTokens.get(i);
                if (token != null && token.equals(rawToken.getId())) {
                    if (rawToken.getLogicalToken() != null) {
                        User tokenUser = rawToken.getLogicalToken().getUser();
                        userId = tokenUser.getId();
                    }
                    // The first raw token with a matching id ends the search, even when it has no
                    // logical token.
                    break;
                }
            }
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error(se);
        }
    }

    /**
     * Returns the same provider on every call until confirmKey or deleteKey clears it, so row keys
     * taken from the table resolve against the same list.
     */
    public ObjectListDataProvider getKeys() {
        if (dtuKeysProvider == null) {
            dtuKeysProvider = new ObjectListDataProvider(keysList);
        }
        return dtuKeysProvider;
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

    /**
     * Connected means only that getDTU reported a server name. A failed lookup leaves server null,
     * so the unit is then treated as disconnected.
     */
    public boolean isConnected() {
        return (server != null);
    }
    
    public boolean isRegistered() {
        return isRegistered;
    }

    public boolean isMultiheadGroupMember() {
        return (multiheadGroup != null);
    }

    public String getId() {
        return id;
    }

    public String getServer() {
        return server;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModel() {
        return model;
    }

    public String getFirmware() {
        return firmware;
    }

    public String getToken() {
        return token;
    }

    public String getUser() {
        return user;
    }

    public boolean isUserLoggedIn() {
        return (user != null);
    }

    public String getUserComment() {
        return userComment;
    }

    /**
     * Returns an empty string instead of null so the page shows a blank field. Otherwise the
     * date's default toString form is used.
     */
    public String getFirstConnection() {
        if (firstConnection != null) {
            return firstConnection.toString();
        }
        return "";
    }
    
    public String getLastStatusUpdate() {
        if (lastUpdate != null) {
            return lastUpdate.toString();
        }
        return "";
    }
    
    public String getTokenReader() {
        if (isTokenReader()) {
            return I18N.getResource("yes");
        } else {
            return I18N.getResource("no");
        }
    }

    public String getReaderToken() {
        return readerToken;
    }

    public boolean isTokenReader() {
        return isTokenReader;
    }

    public boolean isConfiguredTokenReader() {
        return isConfiguredTokenReader;
    }

    /**
     * Despite the name, this stores the requested state in isNewReader and leaves
     * isConfiguredTokenReader untouched, so save can still detect a change.
     */
    public void setConfiguredTokenReader(boolean isNewTokenReader) {
        isNewReader = isNewTokenReader;
    }

    public String getMultiheadGroupName() {
        return multiheadGroup.getName();
    }

    /**
     * Builds an HTML fragment: the escaped geometry text, then one 38x38 monitor image per member.
     * The primary unit gets the check image and the primary tooltip. A new row starts after every
     * getColumns() cells; for example, three members with two columns give two cells, a row break,
     * then one cell.
     */
    public String getMultiheadGroupGeometry() {
        StringBuffer buffer = new StringBuffer();

        String alt = I18N.getResource("dtu_monitor_alt");
        String primaryAlt = I18N.getResource("dtu_primary_monitor_alt");
        String geometry = "";
        if (multiheadGroup != null) {
            geometry = multiheadGroup.getGeometry();
        }
        buffer.append(escapeHtml(geometry));
        buffer.append("<br><table border='0'><tr>");      
        
        if (multiheadGroup != null) {
            String[] members = multiheadGroup.getMembers();
            int counter = 0;
            for (int i = 0; i < members.length; i++) {
                // The member id is HTML-escaped before it goes into the localized tooltip, because
                // the tooltip is written into a title attribute.
                String[] args = {escapeHtml(members[i])};
                String tooltip = I18N.getResource("dtu_monitor_tooltip", args);
                String primaryTooltip = I18N.getResource("dtu_primary_monitor_tooltip", args);
                buffer.append("<td>");
                if (multiheadGroup.getPrimaryDTU().equals(members[i])) {
                    buffer.append("<img src=\"../../images/monitorCheckSmall.gif\" alt=\"");
                    buffer.append(primaryAlt);
                    buffer.append("\" title=\"");
                    buffer.append(primaryTooltip);
                    buffer.append("\" height=\"38\" width=\"38\" border=\"0\" />");
                } else {
                    buffer.append("<img src=\"../../images/monitorWhiteSmall.gif\" alt=\"");
                    buffer.append(alt);
                    buffer.append("\" title=\"");
                    buffer.append(tooltip);
                    buffer.append("\" height=\"38\" width=\"38\" border=\"0\" />");
                }
                buffer.append("</td> ");
                
                counter++;
                if (counter == multiheadGroup.getColumns()) {               
                    buffer.append("</tr><tr>"); 
                    counter = 0;
                }
            }
        }
        buffer.append("</tr></table>"); 
        return buffer.toString();
    }

    /**
     * Renders each member as a link with the id "mhg_member" plus its index. Clicking it submits
     * form 'f1' with an "id" parameter, which the constructor then adopts as the selected unit.
     * The member goes into the script through escapeJsString and into the link text through
     * escapeHtml. Rows wrap after every getColumns() cells, as in the geometry table.
     */
    public String getMultiheadGroupMembers() {
        StringBuffer buffer = new StringBuffer();

        String tooltip = I18N.getResource("dtu_monitor_link_tooltip");

        buffer.append("<table border='0'><tr>");

        if (multiheadGroup != null) {
            String[] members = multiheadGroup.getMembers();
            int counter = 0;
            for (int i = 0; i < members.length; i++) {
                buffer.append("<td>");
                buffer.append("<a id=\"mhg_member");
                buffer.append(i);
                buffer.append("\" class=\"BcmLnk\" title=\"");
                buffer.append(tooltip);
                buffer.append("\" href=\"#\" onclick=\"return hyperlink_submit(this, 'f1', new Array('id', '");
                buffer.append(escapeJsString(members[i]));
                buffer.append("'))\">");
                buffer.append(escapeHtml(members[i]));
                buffer.append("</a>");
                buffer.append("</td> ");

                counter++;
                if (counter == multiheadGroup.getColumns()) {
                    buffer.append("</tr><tr>");
                    counter = 0;
                }
            }
        }
        buffer.append("</tr></table>");
        return buffer.toString();
    }

    /**
     * A registered unit is modified. An unregistered one is added only if a location or
     * description was entered. On success the result is "viewDesktopUnitDetails"; on a
     * ServiceException it is "success", and any reader change is not applied.
     */
    public String save() {
        Object[] auditArgs = {id, location, description};  // details for the audit event
        try {
            if (isRegistered) {
                getProvider().modifyDTU(id, location, description);
                getStatusMessage().info("alert_stored_changes", "dtu_modify",
                        true);
                getAuditService().publishEvent("Desktop", "dtu_edit", 
                        auditArgs, 
                        0);
            } else if (location != null || description != null) {
                getProvider().addDTU(id, location, description);
                getStatusMessage().info("alert_stored_changes", "dtu_add", 
                        true);
                getAuditService().publishEvent("Desktop", "dtu_added", 
                        auditArgs, 
                        0);
            }
            
            // If token reader configuration changed, set or remove it
            if(isConfiguredTokenReader != isNewReader)  {
                Object[] args = {id};
                if (isNewReader) {
                    getProvider().addTokenReader(id);
                    getAuditService().publishEvent("Desktop", "dtu_tokenReader_yes", 
                        args, 
                        0);
                } else {
                    getProvider().removeTokenReader(id);
                    getAuditService().publishEvent("Desktop", "dtu_tokenReader_no", 
                        args, 
                        0);
                }
                // If desktop unit's smart card reader status changes a cold 
                // restart is required
                if (isTokenReader != isNewReader) {
                    getStatusMessage().coldRestartRequired(true);
                    getNotification().setColdRestartRequired(true);
                } else {
                    getStatusMessage().info("alert_stored_changes", "dtu_modify",
                            true);
                }
            }
            return "viewDesktopUnitDetails";
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error(se);
            return "success";
        }
    }

    // Reading from the token reader is not implemented
    public String readTokenFromReader()     {
        return "success";
    }

    public String viewTokenDetails()        {
        // Passes the token and its owner to the token details page through session attributes.
        // Either value may be null if it was not found.
        Context.setSessionAttribute("selectedTokenId", token);
        Context.setSessionAttribute("selectedUserId", userId);
        return "viewTokenDetails";
    }

    public String viewServerDetails()        {
        ServerHelper.setSelectedId(getServer());
        return "viewServerDetails";
    }

    /**
     * Ends the session identified by server, display and token. The user, comment and display
     * fields are cleared whether or not the call succeeded, so isUserLoggedIn is false afterwards.
     */
    public String terminate()   {
        try {
            getProvider().terminateSession(server, display, token);
            Object[] args = {token, display, server};
            getAuditService().publishEvent("Sessions", "session_terminated", 
                args, 
                0);
            
            getStatusMessage().info("sessions_terminate", "");
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("sessions_terminate_error", se);
        }
        user = null;
        userComment = null;
        display = null;
        return "success";
    }

    /**
     * Confirms exactly one selected key. No selection gives "success" with no message. Two or more
     * selections give an informational message and change nothing. A provider failure gives an
     * empty outcome. Success clears the cached provider so the table is rebuilt.
     */
    public String confirmKey() {
        RowKey[] rowKeys = tableRowGroup.getRenderedSelectedRowKeys();
        if (rowKeys == null || rowKeys.length == 0) {
            return "success";
        }
 
        String confirmedKey = "";
        ObjectListDataProvider keyList = getKeys();
        
        // Only one can be confirmed at a time
        if (rowKeys.length > 1) {
            getStatusMessage().info("dtu_keys_alert_confirm", 
                    "dtu_keys_alert_confirm_one", true);
            return "success";

        } else if (rowKeys.length == 1) {

            ClientKey clientKey = (ClientKey) keyList.getObject(rowKeys[0]);
            try {
                getProvider().confirmClientKey(clientKey.getId(), getId());
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("dtu_keys_alert_confirm", se);
                return "";
            }
            confirmedKey = clientKey.getId();
        }

        dtuKeysProvider = null;
        Object[] args = {confirmedKey};
        getAuditService().publishEvent("Desktop", "dtu_keys_confirmed", args,
                0);
        getStatusMessage().info("alert_stored_changes", "dtu_keys_confirm", 
                true);
        return "viewDesktopUnitDetails";
    }

    /**
     * Deletes all selected keys in a single provider call. The row keys are resolved to key ids
     * through the cached provider before anything is cleared. On success the list, provider and
     * selection are all reset, and the audit event carries the list of deleted ids.
     */
    public String deleteKey() {
        RowKey[] rowKeys = tableRowGroup.getRenderedSelectedRowKeys();
        if (rowKeys == null || rowKeys.length == 0) {
            return "success";
        }
 
        ArrayList deletedKeys = new ArrayList();
        ObjectListDataProvider keyList = getKeys();
        for (int i = 0; i < rowKeys.length; i++) {
            ClientKey clientKey = (ClientKey) keyList.getObject(rowKeys[i]);
            deletedKeys.add(clientKey.getId());
        }
        
        try {
            getProvider().deleteClientKeys(deletedKeys, getId());
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error("dtu_keys_alert_delete", se);
            return "";
        }

        dtuKeysProvider = null;
        keysList = null;
        selectHelper.clear();
        Object[] args = {deletedKeys};
        getAuditService().publishEvent("Desktop", "dtu_keys_deleted", args,
                0);
        getStatusMessage().info("alert_stored_changes", "dtu_keys_delete", 
                true);
        return "viewDesktopUnitDetails";

    }

    /**
     * Uses the idle-button label when no Unix user was found on the unit or after terminate
     * cleared it.
     */
    public String getTerminateLabel() {
        String label = "dtu_terminate_button";
        if (!isUserLoggedIn()) {
            label = "dtu_terminate_idle_button";
        }
        return I18N.getResource(label);
    }

    public String getTerminateTooltip() {
        String tooltip = "dtu_terminate_button_toolTip";
        if (!isUserLoggedIn()) {
            tooltip = "dtu_terminate_idle_button_toolTip";
        }
        return I18N.getResource(tooltip);
    }

    /**
     * Produces an onclick snippet that returns false, and so cancels the action, when the user
     * declines the localized confirm prompt.
     */
    public String getTerminateOnClick() {
        return new StringBuffer()
                .append("if (confirm(\"")
                .append(I18N.getResource("sessions_terminate_popup2"))
                .append("\") == false) return false;")
                .toString();
    }

    /**
     * Replaces the five HTML-special characters with entities and returns an empty string for
     * null. For example, a<b becomes a&lt;b.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    private static String escapeJsString(String s) {
        if (s == null) {
            return "";
        }
        StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '-' || c == '_'
                    || c == '.' || c == ':') {
                out.append(c);
            } else {
                String hex = Integer.toHexString(c);
                out.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    out.append('0');
                }
                out.append(hex);
            }
        }
        return out.toString();
    }

    /**
     * Walks every user returned by getUsers(null), then each of its logical tokens, then each raw
     * token. It skips null lists at both levels. Each raw token is given its owner's name,
     * description and session type, then wrapped.
     */
    private List getRegisteredTokens() throws ServiceException {
        List registeredUsers = getProvider().getUsers(null);
        List registeredTokens = new ArrayList();
        for (int i = 0; i < registeredUsers.size(); i++) {
            User registeredUser = (User)registeredUsers.get(i);
            List logicalTokens = registeredUser.getLogicalTokens();
            if (logicalTokens == null) {
                continue;
            }
            for (int j = 0; j < logicalTokens.size(); j++) {
                LogicalToken logicalToken = (LogicalToken)logicalTokens.get(j);
                List rawTokens = logicalToken.getRawTokens();
                if (rawTokens == null) {
                    continue;
                }
                for (int k = 0; k < rawTokens.size(); k++) {
                    RawToken rawToken = (RawToken)rawTokens.get(k);
                    // These setters change the raw token objects that the provider returned,
                    // rather than copies made here.
                    rawToken.setOwner(registeredUser.getUserName());
                    rawToken.setDescription(
                        registeredUser.getDescription());
                    rawToken.setSessionType(
                        logicalToken.getSessionType());
                    registeredTokens.add(new RawTokenWrapper(rawToken));
                }
            }
        }
        return registeredTokens;
    }
}
