package com.sun.ut.console.server;

import com.sun.data.provider.RowKey;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.console.I18N;
import com.sun.ut.console.SelectHelper;
import com.sun.ut.service.Host;
import com.sun.ut.service.ServiceException;
import com.sun.web.ui.component.TableRowGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class is responsible for
 * all interaction with the UT Server
 * information through the Service
 */
public class ServersHandler
    extends BaseHandler {

    // constants
    public static final String ALL_SERVERS = "AllServers";
    public static final String SERVERS_RESTARTING = "ServersRestarting";

    // instance variables    
    private TableRowGroup tableRowGroup;
    private ObjectListDataProvider dataProvider;
    private SelectHelper selectHelper = new SelectHelper(
        "#{server.tableRow}");
    private boolean operationInProgress;

    /**
     * Creates a new instance of ServersHandler 
     */
    public ServersHandler() {
        getServerList();
    }

    /**
     * Get a list of servers from the UT Service
     * @return a data provider holding the Host objects
     */
    public ObjectListDataProvider getServerList() {
        // The session copy takes priority, so hosts being restarted keep their live status objects
        // across requests.
        dataProvider = (ObjectListDataProvider)
            Context.getSessionAttribute(ALL_SERVERS);

        if (dataProvider == null) {
            List hosts = new ArrayList();
            try {
                hosts = getProvider().getHosts();
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error(se);
            }

            dataProvider = new ObjectListDataProvider(hosts);
        }

        return dataProvider;
    }

    /**
     * Get the table row group
     * @return the table row group
     */
    public TableRowGroup getTableRowGroup() {
        return this.tableRowGroup;
    }

    /**
     * Set the table row group
     * @param tableRowGroup the table row
     * group that corresponds to the
     * server list table
     */
    public void setTableRowGroup(TableRowGroup tableRowGroup) {
        this.tableRowGroup = tableRowGroup;
    }

    /**
     * Return select helper
     */
    public SelectHelper getSelectHelper() { return selectHelper; }

    /**
     * Show the details page of the selected server
     */
    public String viewProperties() {
        ServerHelper.setSelectedId(
            Context.getRequestParameter("id"));

        return "viewServerDetails";
    }

    /**
     * The warm restart of services action
     * and returns to the same page
     */
    public String warmRestart() {
        getNotification().setRestartRequired(false);
        restart(false);
        return "success";
    }

    /**
     * The cold restart of services action
     * and returns to the same page      
     */
    public String coldRestart() {
        getNotification().setColdRestartRequired(false);
        restart(true);
        return "success";
    }

    /**
     * Check if the servers are restarting and, once the
     * restart has finished, publish the audit events
     * and display the result message
     * @return true if the server is restarting
     */
    public boolean isRestartInProgress() {
        boolean restartInProgress = false;

        ArrayList serversRestarting = (ArrayList)
            Context.getSessionAttribute(SERVERS_RESTARTING);

        if (serversRestarting == null) {
            restartInProgress = false;
        } else if (isServersRestarting(serversRestarting)) {
            restartInProgress = true;
        } else {
            // All restarts are finished: report the results once, then clear every shared
            // attribute so the report is not repeated.
            restartInProgress = false;
        
            // get the list of restarted & failed servers
            ArrayList restarted = getRestartedServers(serversRestarting, false);
            ArrayList failed = getRestartedServers(serversRestarting, true);
            String restartedList = getServerNamesList(restarted);
            String failedList = getServerNamesList(failed);

            String statusRestartType =
                I18N.getResource("servers_table_warm_restart_button");
            String auditRestartType =
                getAuditService().getMessage("restart_warm");

            if (this.isColdRestart(serversRestarting)) {
                auditRestartType =
                    getAuditService().getMessage("restart_cold");

                statusRestartType =
                    I18N.getResource("servers_table_cold_restart_button");
            }

            // generate the audit success/failures
            if (restarted.size() > 0) {
                String[] auditArgs = new String [] {
                    auditRestartType,
                    restartedList
                };
                getAuditService().publishEvent("servers_restart", auditArgs);
            }

            if (failed.size() > 0) {
                String[] auditArgs = new String [] {
                    auditRestartType,
                    failedList
                };
                getAuditService().publishEvent("servers_restart_failed",
                    auditArgs);

                // Any failure replaces the success message; mixed results show only the failed
                // hosts in the alert.
                getStatusMessage().error("server_restart_failed_alert", failedList);
            } else {
                String [] args = new String [] {statusRestartType};
                getStatusMessage().info("server_restart_done",
                    I18N.getResource("restart_success", args));
            }

            // The detail handler's cache is cleared too, because it holds the snapshots taken when
            // the restarts began.
            Context.setSessionAttribute(SERVERS_RESTARTING, null);
            Context.setSessionAttribute(ALL_SERVERS, null);
            Context.setSessionAttribute(ServerDetailsHandler.CACHED_DATA, null);

            dataProvider = null;
        }

        return restartInProgress;
    }

    /**
     * Get the value for onClick attribute
     */
    public String getWarmRestartOnClick() {
        return "javascript: if (confirmSelectedRowsForWarmRestart(\"" +
            I18N.getResource("server_restart_warm_popup") +
            "\" ) == false) return false";
    }

    /**
     * Get the value for onClick attribute
     */
    public String getColdRestartOnClick() {
        return "javascript: if (confirmSelectedRowsForColdRestart(\"" +
            I18N.getResource("server_restart_cold_popup") +
            "\" ) == false) return false";
    }

    /**
     * Implements the restart services action
     */
    protected void restart(boolean isColdRestart) {
        // Only rows that are both rendered and selected are restarted.
        RowKey[] rowKeys = getTableRowGroup().getRenderedSelectedRowKeys();
        ObjectListDataProvider serverList = getServerList();
        // Stores the same provider whose Host objects are changed below, so the restart tasks and
        // the table share instances.
        Context.setSessionAttribute(ALL_SERVERS, serverList);

        ArrayList serversRestarting = new ArrayList();

        // iterate through the selected members and perform "restart" on each
        for (int i = 0; i < rowKeys.length; i++) {
            RowKey rowKey = rowKeys[i];

            Host host = (Host) serverList.getObject(rowKey);
            RestartServicesTask task = new RestartServicesTask(
                getAdminContext(), host, isColdRestart);

            host.setRestartStatus("restarting");

            if (isColdRestart)
                host.setLastRestartType("cold_restart");
            else
                host.setLastRestartType("warm_restart");

            serversRestarting.add(host);
            cacheServerDetails(host);

            task.start();
        }

        // Replaces any earlier restarting list, so earlier entries are dropped from tracking; with
        // no row selected the earlier list stays.
        if (serversRestarting.size() > 0)
            Context.setSessionAttribute(SERVERS_RESTARTING, serversRestarting);
        getSelectHelper().clear();
    }

    /**
     * Return a list of servers that restarted successfully or failed
     * @param servers is a list of servers that restarted
     * @param failed defines the status of the restart process
     */
    private ArrayList getRestartedServers(ArrayList servers, boolean failed) {
        String status = "restart_done";

        if (failed)
            status = "restart_failed";

        ArrayList list = new ArrayList();

        if (servers != null) {
            for (int i = 0; i < servers.size(); i++) {
                Host server = (Host)servers.get(i);
                if (server.getRestartStatus() != null &&
                    server.getRestartStatus().equals(status))
                    list.add(server);
            }
        }

        return list;
    }

    /**
     * Get the status of the actual servers restart process
     */
    private boolean isServersRestarting(ArrayList servers) {
        if (servers != null) {
            for (int i = 0; i < servers.size(); i++) {
                Host server = (Host)servers.get(i);
                if (server.getRestartStatus() != null &&
                    server.getRestartStatus().equals("restarting"))
                    return true;
            }
        }

        return false;
    }

    /**
     * This method concatenates the hostnames into a string
     * to be used during publishing the "servers_restart" message
     *
     */
    private String getServerNamesList(ArrayList servers) {
        String list = "[";

        if (servers != null) {
            for (int i = 0; i < servers.size(); i++) {
                Host server = (Host)servers.get(i);
                list += server.getName();

                // Adds no separator after the last name. Example: hosts a and b give "[a, b]", and
                // an empty list gives "[]".
                if (servers.size() == 1 || i == (servers.size() - 1))
                    continue;

                list += ", ";
            }
        }

        list += "]";
        return list;
    }

    /**
     * Check the actual restart type
     * @return true if the restart type is cold
     */
    private boolean isColdRestart(ArrayList servers) {
        boolean isColdRestart =  true;
        
        // Only the last entry's type decides; throws on an empty list, but the caller passes a
        // list that is not empty.
        Host server = (Host) servers.get(servers.size() - 1);
        if (server.getLastRestartType().equals("warm_restart"))
            isColdRestart = false;

        return isColdRestart;
    }

    /**
     * Cache the data stored in the host
     * @param host the host to cache
     */
    private void cacheServerDetails(Host host) {
        HashMap cachedData = (HashMap)
            Context.getSessionAttribute(ServerDetailsHandler.CACHED_DATA);

        if (cachedData == null)
           cachedData = new HashMap<String, CachedHost>();

        // Each cache entry is keyed by host name, so restarting the same host again replaces its
        // snapshot and restart time.
        CachedHost cachedHost = new CachedHost(host, getProvider());
        cachedHost.setRestartTime(System.currentTimeMillis());
        cachedData.put(host.getName(), cachedHost);

        Context.setSessionAttribute(ServerDetailsHandler.CACHED_DATA,
            cachedData);
    }

}
