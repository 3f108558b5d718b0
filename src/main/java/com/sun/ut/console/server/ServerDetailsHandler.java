package com.sun.ut.console.server;

import com.sun.data.provider.TableDataProvider;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.console.I18N;
import com.sun.ut.console.dtus.DesktopUnitHelper;
import com.sun.ut.console.dtus.SearchCriteria;
import com.sun.ut.service.Host;
import com.sun.ut.service.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for
 * all iteraction with the UT Server
 * information through the Service
 */
public class ServerDetailsHandler extends BaseHandler {

    // constants
    public static final String CACHED_DATA = "CachedData";
    public static final String HOSTNAME = "DetailsHostname";
    /**
     * Divisor that turns the millisecond difference from System.currentTimeMillis() into whole
     * seconds.
     */
    public static final int ONE_SECOND = 1000;

    /**
     * Indexes into the array returned by getSessionNumbers; the array must hold at least four
     * entries in this order.
     */
    public static final int USER_SESSIONS             = 0;
    public static final int USER_SESSIONS_DISC        = 1;
    public static final int IDLE_SESSIONS             = 2;
    public static final int IDLE_SESSIONS_DISC        = 3;

    // instance variables
    private String name;
    private Host host;
    private long elapsedTime;
    private boolean bLocalhost;
    private ObjectListDataProvider diskSpaceProvider;
    private int totalDtus;
    private int totalUserSessions;
    private int totalDisconnectedUserSessions;
    private int totalGreeterSessions;
    private int totalDisconnectedGreeterSessions;
    private CachedHost cachedHost;

    /**
     * Creates a new instance of ServerDetailsHandler
     */
    public ServerDetailsHandler() {
        // The constructor loads everything at once, so each new handler reflects the session cache
        // or the service at creation time.
        getServerInfo();
    }

    /**
     * Fetch the host and all the subsequent
     * dtu info
     */
    public void getServerInfo() {
        // Stays true only when the host comes from the session cache; a fresh lookup switches both
        // init methods to live queries.
        boolean useCache = true;
        name = ServerHelper.getSelectedId();

        // determine if we selected the local machine
        String localhost = this.getProvider().getCurrentHostName();
        // Prefix match, so a selected short name matches a fully qualified local hostname, e.g.
        // "ut1" against "ut1.example". An empty selected name also matches.
        if (localhost.indexOf(this.name) == 0)
            this.bLocalhost = true;
        else
            this.bLocalhost = false;

        // The cache maps host name to CachedHost and is filled only when a restart starts, so it
        // serves data while the service may be unavailable.
        HashMap cachedData =
            (HashMap) Context.getSessionAttribute(CACHED_DATA);
        cachedHost = null;
        if (cachedData != null) {
            cachedHost = (CachedHost) cachedData.get(name);
            if (cachedHost != null)
                host = cachedHost.getHost();
        }

        // host is not cleared here, so a value left from an earlier call is reused instead of
        // looked up again; updateCachedData sets it to null to force a new lookup.
        if (host == null) {
            useCache = false;
            host = getHost(name);
        }

        // If the lookup failed, the counters and disk space provider keep their previous or
        // default values.
        if (host != null) {
            initSessionInfo(useCache);
            initDiskSpaceInfo(useCache);
        }
    }

    /**
     * Returns data provider for the disk space info
     */
    public TableDataProvider getDiskSpaceInfo() {
        // Returns an empty table rather than null when no disk space was loaded.
        if (diskSpaceProvider == null)
            diskSpaceProvider = new ObjectListDataProvider(
                new ArrayList<DiskSpaceInfo>());
        return diskSpaceProvider;
    }

    /**
     * Get the hostname of the selected host
     * @return the hostname
     */
    public String getName() {
        return this.name;
    }

    /**
     * Get the host object of the selected host
     * @return the selected host
     */
    public Host getHost() {
        return this.host;
    }

    /**
     * Get the software version
     */
    public String getSoftwareVersion() {
        return getProvider().getSoftwareVersion();
    }

    /**
     * Get the OS name, version and architecture
     */
    public String getOperatingSystem() {
        StringBuffer buffer = new StringBuffer();

        // OS name
        String nameOS = System.getProperty("os.name");
        if (nameOS != null) buffer.append(nameOS);

        // OS version
        String versionOS = System.getProperty("os.version");
        if (versionOS != null) buffer.append(" ").append(versionOS);

        // OS architecture
        String architecture = System.getProperty("os.arch");
        if (architecture != null)
            buffer.append(" (").append(architecture).append(")");

        return buffer.toString();
    }

    /**
     * Get the time in seconds elapsed since the restart
     */
    public String getElapsedTime() {
        // Reports 0 unless a restart time is cached. Example: a restart 90500 ms ago gives "90",
        // because integer division drops the remainder.
        this.elapsedTime = 0;
        if (cachedHost != null) {
            this.elapsedTime = (System.currentTimeMillis() -
                cachedHost.getRestartTime()) / ONE_SECOND;
        }
        return String.valueOf(this.elapsedTime);
    }

    /**
     * Get the total number of DTUs
     */
    public int getTotalDtus() {
        return totalDtus;
    }

    /**
     * Get the total number of user sessions
     */
    public int getTotalUserSessions() {
        // Counts connected and disconnected user sessions together; getUserSessions returns only
        // the connected ones.
        return totalUserSessions + totalDisconnectedUserSessions;
    }

    /**
     * Get the number of connected user sessions
     */
    public int getUserSessions() {
        return totalUserSessions;
    }

    /**
     * Get the total number of idle sessions
     */
    public int getTotalGreeterSessions() {
        return totalGreeterSessions + totalDisconnectedGreeterSessions;
    }

    /**
     * The "show DTUs hosted by server" action handler
     */
    public String showDTUs() {
        SearchCriteria criteria = DesktopUnitHelper.getSearchCriteria();
        criteria.setFilter("current");
        criteria.setSearchString(this.getName());

        // Clears any selected unit so the target page opens on the filtered list rather than on a
        // single unit's details.
        DesktopUnitHelper.setSelectedId(null);
        return "viewServerDesktopUnits";
    }

    /**
     * Check if we selected the local machine
     */
    public boolean isLocalHost() {
        return this.bLocalhost;
    }

    /**
     * The warm restart of services action
     * and returns to the same page
     */
    public String warmRestart() {
        // Clears the pending-restart notice before the restart begins, even if it then fails with
        // a ServiceException.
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
     * Check if the server is restarting and, once the
     * restart has finished, publish the audit event
     * and display the result message
     * @return true if the server is restarting
     */
    public boolean isRestartInProgress() {
        boolean restartInProgress = false;

        if (host != null) {
            ArrayList serversRestarting =
                (ArrayList) Context.getSessionAttribute(
                    ServersHandler.SERVERS_RESTARTING);

            // The list is shared with ServersHandler, so this server may be missing even when
            // other servers are restarting.
            if (serversRestarting == null ||
                !isServerInRestartList(serversRestarting) )
                restartInProgress = false;
            else if (isCurrentServerRestarting(serversRestarting))
                restartInProgress = true;
            else {
                // This server has finished: report the result once, then drop its entries from the
                // session so the report is not repeated.
                restartInProgress = false;
 
                Host restartedHost = getServerFromRestartList(serversRestarting);
                String restartedHostName = "";
                if (restartedHost != null)
                    restartedHostName = restartedHost.getName();

                String statusRestartType =
                    I18N.getResource("servers_table_warm_restart_button");
                String auditRestartType =
                    getAuditService().getMessage("restart_warm");

                // Any last restart type other than "warm_restart" counts as cold.
                if (this.isColdRestart(restartedHost)) {
                    auditRestartType =
                        getAuditService().getMessage("restart_cold");

                    statusRestartType =
                        I18N.getResource("servers_table_cold_restart_button");
                }

                if (isRestartSuccessful(restartedHost)) {
                    String[] auditArgs = new String [] {
                        auditRestartType,
                        restartedHostName
                    };
                    getAuditService().publishEvent("servers_restart", auditArgs );

                    String [] args = new String [] {
                        statusRestartType,
                        restartedHostName
                    };
                    getStatusMessage().info("server_restart_done",
                        I18N.getResource("restart_success_single", args));
                } else {
                    String[] auditArgs = new String [] {
                        auditRestartType,
                        restartedHostName
                    };
                    getAuditService().publishEvent("servers_restart_failed",
                        auditArgs);

                    String [] args = new String [] { restartedHostName };
                    getStatusMessage().error("server_restart_failed_alert", "");
                }
 
                // Must come before getServerInfo: it clears host and the cache entry, so the
                // reload fetches live data instead of the pre-restart snapshot.
                updateCachedData();    
                getServerInfo();
            }
        }

        return restartInProgress;
    }

    /**
     * Get the value for onClick attribute
     */
    public String getWarmRestartOnClick() {
        return "javascript: if (confirmWarmRestart(\"" +
            I18N.getResource("server_restart_warm_popup2") +
            "\" ) == false) return false";
    }

    /**
     * Get the value for onClick attribute
     */
    public String getColdRestartOnClick() {
        return "javascript: if (confirmColdRestart(\"" +
            I18N.getResource("server_restart_cold_popup2") +
            "\" ) == false) return false";
    }

    /**
     * Implements the restart services action
     */
    protected void restart(boolean isColdRestart) {
        // Order matters: the session lists and cache are written before task.start(), so the first
        // poll already sees this host as "restarting".
        if (this.host != null) {
            try {
                RestartServicesTask task = new RestartServicesTask(
                    getAdminContext(), this.host, isColdRestart);

                List hosts = updateServersList();
                ArrayList restarting = updateRestartingList();
                HashMap cachedData = (HashMap)
                    Context.getSessionAttribute(CACHED_DATA);
                if (cachedData == null)
                    cachedData =  new HashMap<String, CachedHost>();

                Context.setSessionAttribute(ServersHandler.ALL_SERVERS,
                    new ObjectListDataProvider(hosts));
                Context.setSessionAttribute(ServersHandler.SERVERS_RESTARTING,
                    restarting);
                
                // Snapshots current counts and disk info so the details page can show them while
                // services restart.
                cachedHost = new CachedHost(host, getProvider());
                cachedHost.setRestartTime(System.currentTimeMillis());
                cachedData.put(host.getName(), cachedHost);
                Context.setSessionAttribute(CACHED_DATA, cachedData);

                this.host.setRestartStatus("restarting");
                if (isColdRestart)
                    this.host.setLastRestartType("cold_restart");
                else
                    this.host.setLastRestartType("warm_restart");

                task.start();
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error(se);
            }
        }
    }

    ////////////////////////
    // Helper functions
    ////////////////////////

    /**
     * Given the name of the host, this method returns the
     * selected host object
     * @param name the name of the selected host
     * @return a Host object
     */
    private Host getHost(String name) {
        // If no name matches, the result is null.
        Host result = null;

        try {
            List hosts = getProvider().getHosts();
            if (hosts != null) {
                Iterator it = hosts.iterator();
                while (it.hasNext()) {
                    Host next = (Host)it.next();
                    if (name.compareTo(next.getName()) == 0) {
                        result = next;
                        // found the entry corresponding to the given name
                        int role = getProvider().getReplicationRole(result.getName());  
                        switch (role) {
                            case 1:
                                result.setType(
                                    I18N.getResource("server_type_standalone"));
                                break;
                            case 2:
                                result.setType(
                                    I18N.getResource("server_type_primary"));
                                break;
                            case 4:
                                result.setType(
                                    I18N.getResource("server_type_secondary"));
                                break;
                            default:
                                result.setType(
                                    I18N.getResource("server_type_unknown"));
                                break;
                        }
                        break;
                    }
                }
            }

        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error(se);
        }

        return result;
    }

    /**
     * Initializes session information
     */
    private void initSessionInfo(boolean useCache) {
        if (useCache) {
            // Requires cachedHost to be non-null; getServerInfo passes useCache=true only when it
            // is.
            totalDtus = cachedHost.getTotalDtus();

            totalUserSessions =
                cachedHost.getTotalUserSessions();
            totalDisconnectedUserSessions =
                cachedHost.getTotalDisconnectedUserSessions();
            totalGreeterSessions =
                cachedHost.getTotalGreeterSessions();
            totalDisconnectedGreeterSessions =
                cachedHost.getTotalDisconnectedGreeterSessions();
        } else {
            totalDtus =
                getProvider().getCurrentDTUsNumber(name);

            try {
                int[] sessions =
                    getProvider().getSessionNumbers(name);

                // A null array leaves the previous counters unchanged.
                if (sessions != null) {
                    totalUserSessions =
                        sessions[USER_SESSIONS];
                    totalDisconnectedUserSessions =
                        sessions[USER_SESSIONS_DISC];
                    totalGreeterSessions =
                        sessions[IDLE_SESSIONS];
                    totalDisconnectedGreeterSessions =
                        sessions[IDLE_SESSIONS_DISC];
                }
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error("sessions_alert_get_numbers", se);
            }
        }
    }

    /**
     * Initializes the disk space information
     */
    private void initDiskSpaceInfo(boolean useCache) { 
        if (useCache) {
            diskSpaceProvider = cachedHost.getDiskSpaceInfo();
        } else {
            ArrayList list = new ArrayList();
            try {
                // each info array holds used, available and total space
                long[] info = getProvider().getDiskSpace("/");

                list.add(new DiskSpaceInfo(
                    I18N.getResource("serverDetails_root"),
                    info[2],
                    info[1],
                    info[0]));

                info = getProvider().getDiskSpace("/tmp");
                list.add(new DiskSpaceInfo(
                    I18N.getResource("serverDetails_tmp"),
                    info[2],
                    info[1],
                    info[0]));

                info = getProvider().getSwapSpace();
                list.add(new DiskSpaceInfo(
                    I18N.getResource("serverDetails_swap"),
                    info[2],
                    info[1],
                    info[0]));

            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error(se);
            }

            diskSpaceProvider = new ObjectListDataProvider(list);
        }
    }

    /**
     * Based on the information for the current server create a new list 
     * of serves that are restarting
     * @return a list of "restarting" servers
     */
    private ArrayList updateRestartingList() {
        ArrayList restarting = (ArrayList) Context.getSessionAttribute(
            ServersHandler.SERVERS_RESTARTING);

        // Entries are matched by name, and a matching entry is replaced so pollers see this
        // handler's Host instance and its status.
        if (restarting == null) {
            // no servers restarting yet
            restarting = new ArrayList();
            restarting.add(host);
        } else {
            // check if this server is already in the list
            boolean isNewRestarter = true;
            Host nextHost;
            for(int i = 0; i < restarting.size(); i++) {
                nextHost = (Host)restarting.get(i);
                if (host.getName().compareTo(nextHost.getName()) == 0) {
                    // update the existing entry with the latest data
                    restarting.set(i, host);
                    isNewRestarter = false;
                }
            }

            if (isNewRestarter)
                restarting.add(host);
        }

        return restarting;
    }

    /**
     * This method updates the list of servers so it contains the
     * restart status info
     * @return a list of servers
     */
    private List updateServersList() throws ServiceException {
        ObjectListDataProvider dataProvider = (ObjectListDataProvider)
            Context.getSessionAttribute(ServersHandler.ALL_SERVERS);
        List hosts = new ArrayList();

        // Reuses the list from the session when present so status changes apply to the same Host
        // objects shown in the servers table.
        if (dataProvider == null)
            hosts = getProvider().getHosts();
        else
            hosts = dataProvider.getList();

        Host nextHost;
        for(int i = 0; i < hosts.size(); i++) {
            nextHost = (Host)hosts.get(i);
            if (host.getName().compareTo(nextHost.getName()) == 0)
                hosts.set(i, host);
        }

        return hosts;
    }

    /**
     * This method will check to see if the restart process on a server
     * was successful
     */

    private boolean isRestartSuccessful(Host server) {
        // A null or unknown status counts as success; only "restart_failed" is a failure.
        return !"restart_failed".equals(server.getRestartStatus());
    }

    /**
     * Check if the server is restarting
     */
    private boolean isHostRestarting(Host server) {
        return server.getRestartStatus() != null &&
            server.getRestartStatus().equals("restarting");
    }

    /**
     * Update the cached data for the session
     */
    private void updateCachedData() {
        ObjectListDataProvider allServers = (ObjectListDataProvider)
            Context.getSessionAttribute(ServersHandler.ALL_SERVERS);

        ArrayList restartingServers = (ArrayList)
            Context.getSessionAttribute(ServersHandler.SERVERS_RESTARTING);

        HashMap cachedData = (HashMap)
            Context.getSessionAttribute(CACHED_DATA);

        // check if any servers are still restarting
        if (!isAnyServerRestarting(allServers == null ? null : allServers.getList()))
            Context.setSessionAttribute(ServersHandler.ALL_SERVERS, null);

        // restarting servers
        if (restartingServers != null) {
            for (int i = 0; i < restartingServers.size(); i++) {
                Host server = (Host)restartingServers.get(i);
                if (this.host.getName().compareTo(server.getName()) == 0) {
                    // Only the first matching entry is removed; updateRestartingList keeps names
                    // unique, so one match is expected.
                    restartingServers.remove(i);
                    break;
                }
            }

            // An empty list is stored as null, because callers treat a null attribute as "nothing
            // restarting".
            if (restartingServers.size() == 0)
                Context.setSessionAttribute(
                    ServersHandler.SERVERS_RESTARTING, null);
            else
                Context.setSessionAttribute(
                    ServersHandler.SERVERS_RESTARTING, restartingServers);
        }

        // cached data
        if (cachedData.get(host.getName()) != null) {
            // Requires the cache map to exist; clearing host here makes getServerInfo look the
            // server up again.
            cachedData.remove(host.getName());
            host = null;
        }

        if (cachedData.isEmpty())
            Context.setSessionAttribute(CACHED_DATA, null);
        else
            Context.setSessionAttribute(CACHED_DATA, cachedData);

    }

    /**
     * Check if the current server is still restarting
     */
    private boolean isCurrentServerRestarting(ArrayList servers) {
        if (servers != null) {
            for (int i = 0; i < servers.size(); i++) {
                Host server = (Host)servers.get(i);
                if (host.getName().compareTo(server.getName()) == 0) {
                    if (server.getRestartStatus() != null &&
                        server.getRestartStatus().equals("restarting"))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Check if there are any servers in the list still restarting
     * @param servers a list of servers
     * @return true if any servers are in restarting phase
     */
    private boolean isAnyServerRestarting(List servers) {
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
     * Based on the name of the current server
     * find the corresponding Host object in the "ServersRestarting" list
     * @param servers the list of restarting servers
     * @return a Host object
     */
    private Host getServerFromRestartList(ArrayList servers) {
        if (servers != null) {
            for (int i = 0; i < servers.size(); i++) {
                Host server = (Host)servers.get(i);
                if (host.getName().compareTo(server.getName()) == 0)
                    return server;
            }
        }

        return null;
    }

    /**
     * Check if the server is in the list of restarting servers
     * @return true if the server is in the list
     */
    private boolean isServerInRestartList(ArrayList servers) {
        if (servers != null) {
            for (int i = 0; i < servers.size(); i++) {
                Host server = (Host)servers.get(i);
                if (host.getName().compareTo(server.getName()) == 0)
                    return true;
            }
        }

        return false;
    }

    private boolean isColdRestart(Host server) {
        // Throws NullPointerException if no restart type was set on the host.
        return !server.getLastRestartType().equals("warm_restart");
    }
}
