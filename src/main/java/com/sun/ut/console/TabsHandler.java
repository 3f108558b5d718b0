/*
 * Builds the console's navigation tab set once per handler instance. The constructor creates six
 * top-level tabs and attaches the Advanced and Logs sub-tabs as children of their parents. It then
 * adds the top-level tabs, in a fixed display order, to a TabSet with id "tabs". Every tab's label
 * and tooltip come from the locale bundle, and the Kiosk sub-tab appears only when the provider
 * reports the kiosk service as installed. Because this class extends BaseHandler, the admin
 * context and provider are resolved from the session before this constructor body runs.
 */
package com.sun.ut.console;

import com.sun.web.ui.component.Tab;
import com.sun.web.ui.component.TabSet;

import java.util.List;

public class TabsHandler extends BaseHandler {
    
    // ids of the tabs
    public static final String SERVERS_TAB = "servers";
    public static final String DTUS_TAB = "dtus";
    public static final String TOKENS_TAB = "tokens";
    public static final String SESSIONS_TAB = "sessions";

    // top-level advanced tab on the Advanced page
    public static final String ADVANCED_TAB = "advanced";

    // advanced sub-tabs under the Advanced tab
    public static final String POLICY_TAB = "policy";
    public static final String PASSWORD_TAB = "password";
    public static final String SECURITY_TAB = "security";
    public static final String PROBE_TAB = "probe";
    

    // Top level logs tab on the Logs page
    public static final String LOGS_TAB = "logs";
    
    // "logs" sub-tabs under the Logs tab
    public static final String MESSAGES_TAB = "messages";
    public static final String AUTH_TAB = "auth";
    public static final String ADMIN_TAB = "admin";
    public static final String MOUNT_TAB = "mount";
    public static final String STORAGE_TAB = "storage";
    
    // "kiosk" tab if kiosk service is installed
    public static final String KIOSK_TAB = "kiosk";

    private TabSet tabSet;

    public TabsHandler() {
        tabSet = new TabSet();
        tabSet.setId("tabs");

        // Tabs are created before they are added so sub-tabs can be attached first; the order of
        // the tabs.add calls below, not the order of creation, sets the display order.
        Tab serversTab = createTab(SERVERS_TAB, "servers_tab_label",
            "../server/Servers.jsp");

        Tab sessionsTab = createTab(SESSIONS_TAB, "sessions_tab_label",
            "../session/Sessions.jsp");

        Tab dtusTab = createTab(DTUS_TAB, "dtus_tab_label",
            "../dtu/DesktopUnits.jsp");

        Tab tokensTab = createTab(TOKENS_TAB, "tokens_tab_label",
            "../tokens/Tokens.jsp");

        // The Advanced tab and its Security sub-tab share a URL, as do Logs and its Messages
        // sub-tab, so each parent opens on its first child's page.
        Tab advancedTab = createTab(ADVANCED_TAB, "advanced_tab_label",
            "../advanced/Security.jsp");

        Tab logsTab = createTab(LOGS_TAB, "logs_tab_label",
            "../logs/Messages.jsp");

        // advanced sub tab
        List advancedTabs = advancedTab.getChildren();

        advancedTabs.add(createTab(SECURITY_TAB, "security_tab_label", "../advanced/Security.jsp"));
        advancedTabs.add(createTab(POLICY_TAB, "policy_tab_label", "../advanced/Policy.jsp"));
        // Checked once at construction, so the Kiosk tab reflects the provider's state at the time
        // this handler was created.
        if (getProvider().isKioskInstalled())
            advancedTabs.add(createTab(KIOSK_TAB, "kiosk_tab_label", "../advanced/Kiosk.jsp"));
        advancedTabs.add(createTab(PROBE_TAB, "probe_tab_label", "../advanced/SmartCards.jsp"));
        advancedTabs.add(createTab(PASSWORD_TAB, "password_tab_label", "../advanced/Password.jsp"));

        // logs sub tab
        List logsTabs = logsTab.getChildren();

        logsTabs.add(createTab(MESSAGES_TAB, "logs_messages_tab_label", "../logs/Messages.jsp"));
        logsTabs.add(createTab(AUTH_TAB, "logs_auth_tab_label", "../logs/Auth.jsp"));
        logsTabs.add(createTab(ADMIN_TAB, "logs_admin_tab_label", "../logs/Admin.jsp"));
        logsTabs.add(createTab(MOUNT_TAB, "logs_mount_tab_label", "../logs/Mount.jsp"));
        logsTabs.add(createTab(STORAGE_TAB, "logs_storage_tab_label", "../logs/Storage.jsp"));

        // main tabs
        List tabs = tabSet.getChildren();

        tabs.add(serversTab);
        tabs.add(sessionsTab);
        tabs.add(dtusTab);
        tabs.add(tokensTab);
        tabs.add(advancedTab);
        tabs.add(logsTab);
    }

    public TabSet getTabSet() {
        return tabSet;
    }

    private Tab createTab(String id, String label, String url) {
        // The label key is resolved twice, once for the visible text and once for the tooltip, so
        // both match. A key missing from the bundle shows as the raw key.
        Tab tab =  new Tab(I18N.getResource(label));
        tab.setId(id);
        tab.setUrl(url);
        tab.setToolTip(I18N.getResource(label));
        // Every tab gets the same tab index, 1.
        tab.setTabIndex(1);

        return tab;
    }

    public void setTabSet(TabSet tabSet) {
        this.tabSet = tabSet;
    }

}
