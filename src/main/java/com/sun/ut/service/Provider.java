/*
 * Connects admin clients to the datastore, which it reaches through the AdminContext given to
 * init, and to the command wrappers for products, replication, restarts, sessions, readers,
 * devices and kiosk mode. Most reads go straight to the datastore, some adding logging, filter
 * building, prefix stripping or list merging. Writes go to the datastore or a command first; when
 * isSecondaryServer says this host is a secondary, the method then builds a ReplicationListener
 * holding the expected values and calls waitForReplication, whose isReplicated check reads data
 * back through this class. The context's environment map is shared state that caches the
 * secondary-server and kiosk-installed answers as strings. init must run before any other method.
 */
package com.sun.ut.service;

import com.sun.ut.service.command.KioskDesc;
import com.sun.ut.service.command.KioskStatus;
import com.sun.ut.service.command.UtDevadm;
import com.sun.ut.service.command.UtKiosk;
import com.sun.ut.service.command.UtProdinfo;
import com.sun.ut.service.command.UtReader;
import com.sun.ut.service.command.UtReplica;
import com.sun.ut.service.command.UtRestart;
import com.sun.ut.service.command.UtSession;
import com.sun.ut.service.jni.Datastore;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Supplies data from the datastore and the UT commands to clients.
 */
public class Provider {

    /*
     * SESSTYPE_DEFAULT is used to specify the default session type of a
     * Ut client.
     */
    public static final int SESSTYPE_DEFAULT = 0;

    /*
     * SESSTYPE_KIOSK is used to specify the session type of a Ut client that
     * has been installed as a UT Kiosk. 
     */
    public static final int SESSTYPE_KIOSK = 1;

    /*
     * SESSTYPE_REGULAR is used to specify the session type of a regular
     * Ut client.
     */
    public static final int SESSTYPE_REGULAR = 2;

    /**
     * Replication role codes compared with the value from UtReplica.getReplicationRole. Apart from
     * UNKNOWN they are distinct powers of two, and within this class only SECONDARY_SERVER is
     * tested, in setSecondaryServer.
     */
    public static final int UNKNOWN = 0;
    public static final int STANDALONE_SERVER = 1;
    public static final int PRIMARY_SERVER = 2;
    public static final int SECONDARY_SERVER = 4;

    /**
     * Millisecond constants for restartHost: MAX_RESTART_WAIT_TIME is 3 * 60 * 1000 = 180000 ms,
     * and dividing by the 100 ms poll interval gives at most 1800 sleeps before the wait fails.
     */
    private static final int ONE_MINUTE = 60 * 1000;
    private static final int MAX_RESTART_WAIT_TIME = 3 * ONE_MINUTE;
    private static final int RESTART_WAIT_TIME = 100; // Host restart polling interval in milliseconds

    /**
     * Holds the datastore, logger, environment map and user name. init sets it and release clears
     * it, and nearly every method and every replication check reads it when it runs, so calls
     * outside that window throw NullPointerException.
     */
    private AdminContext ctx;

    /**
     * Service initialization
     */
    public void init(AdminContext context) {
        ctx = context;
    }

    /**
     * Release resources allocated by Service
     */
    public void release() {
        ctx = null;
    }

    /**
     * Checks whether username appears as a whole token in the administrator list from the
     * datastore, split on StringTokenizer's default whitespace delimiters. The match is exact and
     * case-sensitive: with the list "root  ops", "ops" gives true while "op" or "OPS" give false.
     * An empty list yields no tokens and so false.
     */
    public boolean hasAdminPrivileges(String username)
        throws ServiceException {
        //check in datastore
        boolean result = false;

        //get administrator usernames from datastore
        String admins = ctx.getDatastore().getAdminUsers();

        //determine whether user is admin
        StringTokenizer tokenizer = new StringTokenizer(admins);

        //iterate through tokens
        String token;

        while (tokenizer.hasMoreTokens()) {
            token = tokenizer.nextToken();

            if ((token != null) && token.equals(username)) {
                result = true;
                // The first match settles the answer, so the rest of the list is not scanned.
                break; // out of loop
            }
        }

        return result;
    }

    /**
     * Uses the environment map cache when it holds "true" or "false" in any case. Any other value,
     * or none, makes it work out the role through setSecondaryServer and read the cache again. If
     * that lookup throws, false is returned for this call only: nothing is stored, so the next
     * call tries again. Every replicated write below uses this answer to decide whether to wait.
     */
    public boolean isSecondaryServer() {
        String isSecondaryServer = (String) ctx.getEnvironment().get("isSecondaryServer");

        if ((isSecondaryServer == null) ||
                (!isSecondaryServer.equalsIgnoreCase("true") &&
                    !isSecondaryServer.equalsIgnoreCase("false"))) {
            try {
                setSecondaryServer();
                isSecondaryServer = (String) ctx.getEnvironment().get("isSecondaryServer");
            } catch (ServiceException se) {
                isSecondaryServer = "false";
            }
        }

        // Boolean.valueOf ignores case, so a cached "TRUE" also counts as true.
        return Boolean.valueOf(isSecondaryServer).booleanValue();
    }

    /**
     * Stores "true" only when the role for this host's name is SECONDARY_SERVER; standalone,
     * primary and unknown roles all store "false". An exception from getReplicationRole propagates
     * before anything is stored, which is what lets isSecondaryServer retry later.
     */
    public void setSecondaryServer() throws ServiceException {
        String currentHost = getCurrentHostName();
        int role = getReplicationRole(currentHost);

        if (role == SECONDARY_SERVER) {
            ctx.getEnvironment().put("isSecondaryServer", "true");
        } else {
            ctx.getEnvironment().put("isSecondaryServer", "false");
        }
    }

    /**
     * Gets list of hosts in Failover Group
     */
    public List getHosts() throws ServiceException {
        // getSessions and getCurrentDTUs call the datastore's getHosts directly, so this log line
        // is written only for callers of this wrapper.
        ctx.getLogger().info("Retrieving failover group servers");

        List hosts = ctx.getDatastore().getHosts();

        return hosts;
    }

    /**
     * Gets list of hosts with their interfaces in Failover Group
     */
    public List getHostsWithInterfaces(String hostname)
        throws ServiceException {
        List hosts = ctx.getDatastore().getHostsWithInterfaces(hostname);

        return hosts;
    }

    /**
     * Gets current host name
     * @return Host name of the current server
     */
    public String getCurrentHostName() {
        String hostname;

        // If the local host cannot be resolved, the literal "localhost" is returned instead of
        // failing, so setSecondaryServer still has a name to look up.
        try {
            hostname = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException ex) {
            hostname = "localhost";
        }

        return hostname;
    }

    public String getPrimaryHostName() throws ServiceException {
        UtReplica cmd = new UtReplica();

        // Returns null without asking the datastore when UtReplica reports that no replication is
        // configured.
        if (cmd.isReplicated()) {
            return ctx.getDatastore().getPrimaryHostname();
        } else {
            return null;
        }
    }

    public int getReplicationRole(String hostname)
        throws ServiceException {
        ctx.getLogger().info("Detecting replication role");

        // A new UtReplica is made on every call and no role is cached here; caching happens only
        // through the environment map in setSecondaryServer.
        UtReplica cmd = new UtReplica();

        return cmd.getReplicationRole(hostname);
    }

    public long[] getDiskSpace(String path) throws ServiceException {
        return ctx.getDatastore().getDiskSpace(path);
    }

    public long[] getSwapSpace() throws ServiceException {
        return ctx.getDatastore().getSwapSpace();
    }

    public int[] getStartTimes(String hostname)
        throws ServiceException {
        // Passes false as the second flag, as restartHost does when it reads its baseline before
        // restarting.
        return ctx.getDatastore().getHostStartTimes(hostname, false);
    }

    /**
     * Get list of installed packages with their name, version and pstamp
     */
    public List getPackages() {
        ctx.getLogger().info("Retrieving packages");

        // Builds one Package for each installed package name, asking for NAME, VERSION and PSTAMP.
        // A ServiceException from any query is printed and swallowed, so the caller gets the
        // packages built before the failure, or an empty list if the names could not be read.
        List packages = new ArrayList();
        UtProdinfo cmd = new UtProdinfo();
        String[] opts = { "NAME", "VERSION", "PSTAMP" };

        try {
            String[] pkgNames = cmd.getAllPackageNames();
            String[] pkgInfo;
            int i;

            for (i = 0; i < pkgNames.length; i++) {
                pkgInfo = cmd.getPackageInfo(pkgNames[i], opts);
                // The answers arrive in the order of opts, so indexes 0, 1 and 2 are name, version
                // and pstamp; three values are needed per package.
                packages.add(new Package(pkgNames[i], pkgInfo[0], pkgInfo[1],
                        pkgInfo[2]));
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }

        return packages;
    }

    /** Returns version of Sun Ultra Thin Client software
     */
    public String getSoftwareVersion() {
        // Starts empty so that a failed query, or a reply with no values, returns an empty string
        // rather than null.
        String version = "";
        UtProdinfo cmd = new UtProdinfo();
        String[] opts = { "PRODVERS" };

        try {
            String[] info = cmd.getPackageInfo("SUNWuto", opts);

            if (info.length > 0) {
                version = info[0];
            }
        } catch (ServiceException e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Restarts the specified host
     * */
    public void restartHost(String hostname, boolean coldRestart)
        throws ServiceException {
        // Records the host's start times, issues the restart, then polls every 100 ms until they
        // change. After 1800 sleeps, about three minutes, it throws a ServiceException with code
        // -1. The baseline has to be read before restart is called, or the new times could be
        // taken for the old ones.
        try {
            Datastore ds = ctx.getDatastore();
            int[] oldStartTimes = ds.getHostStartTimes(hostname, false);
            UtRestart cmd = new UtRestart();

            cmd.restart(hostname, coldRestart);

            int[] currentStartTimes;
            int numberOfSleeps = 0;
            int maxNumOfSleeps = (MAX_RESTART_WAIT_TIME / RESTART_WAIT_TIME);

            // Monitor the change of Start Time every RESTART_WAIT_TIME
            // milliseconds until MAX_RESTART_WAIT_TIME is reached
            do {
                // Start times are read only after the restart command has finished; until then the
                // loop only sleeps and counts.
                if (!cmd.isRunning()) {
                    try {
                        currentStartTimes = ds.getHostStartTimes(hostname, true);

                        // A cold restart ends the wait only when both the first and second start
                        // times differ from the baseline; a warm restart needs only the first.
                        // Baseline {100, 50} against current {120, 50} ends a warm wait but not a
                        // cold one.
                        if (coldRestart) {
                            if ((currentStartTimes[0] != oldStartTimes[0]) &&
                                    (currentStartTimes[1] != oldStartTimes[1])) {
                                return;
                            }
                        } else {
                            if (currentStartTimes[0] != oldStartTimes[0]) {
                                return;
                            }
                        }
                    } catch (ServiceException ignore) {
                        // It can happen that ServiceException is thrown by
                        // getHostStartTimes method when Server is restarting.
                    }
                }

                // The limit is checked after each poll and before sleeping, so up to 1801 polls
                // run across roughly 180 seconds of sleep before the method gives up.
                if (numberOfSleeps >= maxNumOfSleeps) {
                    throw new ServiceException(
                        "com.sun.ut.service.Provider.restartHost", -1);
                }

                Thread.currentThread();
                Thread.sleep(RESTART_WAIT_TIME);

                numberOfSleeps++;
            } while (true);
        } catch (InterruptedException ex) {
            // An interrupted wait confirms nothing: the interrupt is kept and the wait fails.
            Thread.currentThread().interrupt();
            throw new ServiceException(
                "com.sun.ut.service.Provider.restartHost", -1);
        }
    }

    public List getSessions(String token, String hostname)
        throws ServiceException {
        ArrayList list = new ArrayList();

        // A null hostname collects sessions from every host the datastore lists, in that order;
        // otherwise only the named host is asked. Null per-host results are skipped, so the
        // returned list is never null but may be empty.
        if (hostname == null) { // no host specified, get sessions from all hosts
            Iterator it = ctx.getDatastore().getHosts().iterator();

            while (it.hasNext()) {
                Host host = (Host) it.next();

                ctx.getLogger().info("Retrieving sessions of " +
                    host.getName());

                List sessions = ctx.getDatastore().getSessions(token,
                        host.getName());

                if (sessions != null) {
                    list.addAll(sessions);
                }
            }
        } else { // 'hostname' specified
            ctx.getLogger().info("Retrieving sessions of " + hostname);

            List sessions = ctx.getDatastore().getSessions(token, hostname);

            if (sessions != null) {
                list.addAll(sessions);
            }
        }

        return list;
    }

    /**
     * Terminates a session
     * */
    public void terminateSession(String server, String display, String token) throws ServiceException {
        ctx.getLogger().info("Terminating sessions");

        // Handed to a new UtSession command, and no replication wait follows, unlike the datastore
        // writes.
        UtSession cmd = new UtSession();

        cmd.terminateSession(server, display, token);
    }

    public int[] getSessionNumbers(String hostname)
        throws ServiceException {
        return ctx.getDatastore().getSessionNumbers(hostname);
    }

    public DesktopUnit getDTU(String id) throws ServiceException {
        ctx.getLogger().info("Retrieving data for DTU " + id);

        // Same as getDTU(id, false): runtime information is left out.
        DesktopUnit dtu = ctx.getDatastore().getDTU(id, false/*runtime*/);

        return dtu;
    }

    public DesktopUnit getDTU(String id, boolean includeRuntimeInfo)
        throws ServiceException {
        ctx.getLogger().info("Retrieving data for DTU " + id);

        DesktopUnit dtu = ctx.getDatastore().getDTU(id, includeRuntimeInfo);

        return dtu;
    }

    public void modifyDTU(final String id, final String location,
        final String description) throws ServiceException {
        ctx.getLogger().info("Modified DTU with id " + id);
        // On a secondary server the wait ends only when a fresh read of the DTU shows both the new
        // location and the new description. The values travel as a String[] in id, location,
        // description order, which isReplicated reads back by index through getData.
        ctx.getDatastore().modifyDTU(id, location, description);

        if (isSecondaryServer()) {
            String[] args = { id, location, description };
            ReplicationListener listener = new ReplicationListener(args) {
                    public boolean isReplicated() throws ServiceException {
                        String[] expected = (String[]) getData();
                        DesktopUnit dtu = ctx.getDatastore().getDTU(expected[0],
                                false/*runtime*/);

                        // Both fields are compared with equals, so only exact string matches end
                        // the wait.
                        return dtu.getLocation().equals(expected[1]) &&
                        dtu.getDescription().equals(expected[2]);
                    }
                };

            listener.waitForReplication();
        }
    }

    public void deleteDTU(final String id) throws ServiceException {
        ctx.getLogger().info("Delete DTU with id " + id);
        ctx.getDatastore().deleteDTU(id);

        // Replication counts as done once looking up the id returns null.
        if (isSecondaryServer()) {
            ReplicationListener listener = new ReplicationListener(id) {
                    public boolean isReplicated() throws ServiceException {
                        return ctx.getDatastore().getDTU((String) getData(),
                            false/*runtime*/) == null;
                    }
                };

            listener.waitForReplication();
        }
    }

    public void addDTU(final String id, String location, String description)
        throws ServiceException {
        ctx.getLogger().info("Added DTU with id " + id);
        ctx.getDatastore().addDTU(id, location, description);

        // The reverse of deleteDTU's check: the wait ends as soon as the id reads back as a
        // non-null DesktopUnit. Location and description are not compared.
        if (isSecondaryServer()) {
            ReplicationListener listener = new ReplicationListener(id) {
                    public boolean isReplicated() throws ServiceException {
                        return ctx.getDatastore().getDTU((String) getData(),
                            false/*runtime*/) != null;
                    }
                };

            listener.waitForReplication();
        }
    }

    /**
     * Performs search for all DTUs
     * */
    public List getDTUs() throws ServiceException {
        ctx.getLogger().info("Retrieving list of all DTUs");

        // A null filter asks the datastore for every DTU, the same path searchDTUs takes for "*".
        return performSearch(null);
    }

    /**
     * Get number of connected DTUs
     * @return number of DTUs connected to the specified host
     */
    public int getCurrentDTUsNumber(String hostname) {
        // The count comes straight from the datastore for the named host; unlike most methods here
        // it declares no ServiceException.
        return ctx.getDatastore().getNumberOfConnectedDTUs(hostname);
    }

    public String getTokenFromDTU(String servername, String dtuId)
        throws ServiceException {
        return ctx.getDatastore().getTokenFromDTU(servername, dtuId);
    }

    public List getCurrentDTUs() throws ServiceException {
        ctx.getLogger().info("Retrieving list of current DTUs");

        List list = new ArrayList();
        // Concatenates, host by host in the order getHosts returns them, the connected DTUs
        // reported for each host.
        Iterator it = ctx.getDatastore().getHosts().iterator();

        while (it.hasNext()) {
            Host host = (Host) it.next();

            List dtus = ctx.getDatastore().getConnectedDTUs(host.getName());
            list.addAll(dtus);
        }

        return list;
    }

    public List searchDTUs(String searchCriteria)
        throws ServiceException {
        ctx.getLogger().info("Performing DTU search for " + searchCriteria);

        // Only the exact string "*" returns everything; any other input, "**" included, is escaped
        // and matched as a substring of location, other info or id. For "lab(2)" the filter
        // becomes (|(utlocation=*lab\282\29*)(utotherinfo=*lab\282\29*)(utid=*lab\282\29*)).
        if (searchCriteria.equals("*")) { //get all DTUs

            return performSearch(null);
        } else {
            StringBuffer filter = new StringBuffer();
            // Escaping runs before the value is wrapped in wildcards, so a '*' or parenthesis
            // typed by the user becomes a literal character and cannot change the structure of the
            // filter.
            String value = escapeFilterValue(searchCriteria);

            //build search filter
            filter.append("(|(utlocation=*");
            filter.append(value);
            filter.append("*)(utotherinfo=*");
            filter.append(value);
            filter.append("*)(utid=*");
            filter.append(value);
            filter.append("*))");

            return performSearch(filter.toString());
        }
    }

    private List performSearch(String searchCriteria)
        throws ServiceException {
        // The one place DTU searches reach the datastore; null means no filter.
        List dtus = ctx.getDatastore().getDTUs(searchCriteria);

        return dtus;
    }

    /**
     * Escapes the characters that have a special meaning in a search filter
     */
    private static String escapeFilterValue(String value) {
        // Replaces each of the five characters that have meaning in an LDAP-style filter with a
        // backslash and two hex digits: backslash 5c, '*' 2a, '(' 28, ')' 29, NUL 00. Backslash is
        // escaped too, so escapes already in the input are kept literal; "a*b" becomes "a\2ab".
        // All other characters are copied as they are, and an empty value gives an empty string.
        StringBuffer escaped = new StringBuffer();

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);

            switch (c) {
            case '\\':
                escaped.append("\\5c");
                break;
            case '*':
                escaped.append("\\2a");
                break;
            case '(':
                escaped.append("\\28");
                break;
            case ')':
                escaped.append("\\29");
                break;
            case '\0':
                escaped.append("\\00");
                break;
            default:
                escaped.append(c);
            }
        }

        return escaped.toString();
    }

    public List getTokenReaders() throws ServiceException {
        List readers = new ArrayList();
        // Reads the reader ids from the current policy and turns each into its DesktopUnit, giving
        // one entry per policy reader in policy order.
        Policy policy = new Policy(ctx.getDatastore().getPolicy());
        List readerIds = policy.getTerminalReaders();
        Iterator it = readerIds.iterator();

        while (it.hasNext()) {
            String readerId = (String) it.next();

            if (readerId.startsWith("IEEE802")) {
                // Drops the "IEEE802" prefix and the single separator character after it, so
                // "IEEE802.xyz" becomes "xyz"; the separator itself is not checked.
                readerId = readerId.substring("IEEE802".length() + 1);
            }

            DesktopUnit dtu = getDTU(readerId);

            if (dtu != null) {
                readers.add(dtu);
            } else { // DTU with the given reader ID was not found
                // A reader whose DTU is not in the datastore is still listed, as a DesktopUnit
                // built from the bare id with empty strings.
                readers.add(new DesktopUnit(readerId, true, "", "",
                        false));
            }
        }

        return readers;
    }

    public void addTokenReader(String dtuId) throws ServiceException {
        UtReader task = new UtReader();

        // Failures are printed and passed on, so callers of addTokenReader and
        // removeTokenReader learn that the change failed.
        try {
            // On a secondary server the wait ends when getTokenReaders lists an entry with this
            // id. Because that list also holds placeholders for readers without a DTU, the check
            // depends only on the policy holding the id.
            task.addReader(dtuId);

            if (isSecondaryServer()) {
                ReplicationListener listener = new ReplicationListener(dtuId) {
                        public boolean isReplicated() throws ServiceException {
                            List readers = getTokenReaders();
                            Iterator it = readers.iterator();

                            while (it.hasNext()) {
                                DesktopUnit reader = (DesktopUnit) it.next();

                                if (reader.getId().equals((String) getData())) {
                                    return true;
                                }
                            }

                            return false;
                        }
                    };

                listener.waitForReplication();
            }
        } catch (ServiceException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public void removeTokenReader(String dtuId) throws ServiceException {
        UtReader task = new UtReader();

        try {
            // Reverse of addTokenReader: the wait ends once no entry from getTokenReaders carries
            // this id. Failures are printed and rethrown the same way.
            task.removeReader(dtuId);

            if (isSecondaryServer()) {
                ReplicationListener listener = new ReplicationListener(dtuId) {
                        public boolean isReplicated() throws ServiceException {
                            List readers = getTokenReaders();
                            Iterator it = readers.iterator();

                            while (it.hasNext()) {
                                DesktopUnit reader = (DesktopUnit) it.next();

                                if (reader.getId().equals((String) getData())) {
                                    return false;
                                }
                            }

                            return true;
                        }
                    };

                listener.waitForReplication();
            }
        } catch (ServiceException ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Gets the id of the token from the specified reader
     * @param  readerId
     * @return id of the token
     */
    public String getTokenFromReader(String readerId) throws ServiceException {
        return ctx.getDatastore().getTokenFromReader(readerId);
    }

    public List getMultiheadGroups() throws ServiceException {
        ctx.getLogger().info("Retrieving data for all multihead group");

        return ctx.getDatastore().getMultiheadGroups();
    }

    public MultiheadGroup getMultiheadGroup(String name)
        throws ServiceException {
        // Strip prefix if any.
        int index = name.indexOf("MULTIHEAD:");

        // Accepts the name with or without a leading "MULTIHEAD:", so "MULTIHEAD:grp" and "grp"
        // look up the same group. The prefix is removed only at index 0; "x MULTIHEAD:grp" is
        // passed on unchanged.
        if (index == 0) {
            name = name.substring(index +
                    "MULTIHEAD:".length());
        }

        return ctx.getDatastore().getMultiheadGroup(name);
    }

    /**
     * Confirms the registration of a specific client key
     * @param clientKeyId
     * @param dtuId
     * @throws ServiceException
     */
    public void confirmClientKey(String clientKeyId, String dtuId)
        throws ServiceException {
        // The confirming user comes from the context, not from the caller.
        ctx.getDatastore().confirmClientKey(clientKeyId, dtuId,
            ctx.getUserName());
    }

    /**
     * Deletes a list of client keys
     * @param clientKeyIds
     * @param dtuId
     * @throws ServiceException
     */
    public void deleteClientKeys(List clientKeyIds, String dtuId)
        throws ServiceException {
        ctx.getDatastore().deleteClientKeys(clientKeyIds, dtuId);
    }

    /**
     * Gets list of users that match the specified search filter
     */
    public List getUsers(String searchCriteria) throws ServiceException {
        ctx.getLogger().info("Retrieving users");

        return ctx.getDatastore().getUsers(searchCriteria);
    }

    /**
     * Performs search for UT users
     * */
    public List searchUsers(String searchCriteria)
        throws ServiceException {
        ctx.getLogger().info("Performing Users search for " + searchCriteria);

        // Same shape as searchDTUs: "*" alone lists all users through getUsers(null); any other
        // text is escaped and matched as a substring of name or other info, so "ann" gives
        // (|(utname=*ann*)(utotherinfo=*ann*)).
        if (searchCriteria.equals("*")) { //get all users

            return getUsers(null);
        } else {
            StringBuffer filter = new StringBuffer();
            String value = escapeFilterValue(searchCriteria);

            filter.append("(|(utname=*");
            filter.append(value);
            filter.append("*)(utotherinfo=*");
            filter.append(value);
            filter.append("*))");

            return getUsers(filter.toString());
        }
    }

    public List getCurrentTokens() throws ServiceException {
        ctx.getLogger().info("Retrieving current tokens");

        return ctx.getDatastore().getCurrentTokens();
    }

    public User getUser(String id) throws ServiceException {
        ctx.getLogger().info("Retrieving data for user: id=" + id);

        return ctx.getDatastore().getUser(id);
    }

    public String addUser(final String name, final String description,
        final String tokenId) throws ServiceException {
        ctx.getLogger().info("Adding new user: name=" + name + " description=" +
            description + " tokenId=" + tokenId);

        // The id comes from the datastore. On a secondary server the method returns it only after
        // getUser finds a user for that id.
        String userId = ctx.getDatastore().addUser(name, description, tokenId);

        if (isSecondaryServer()) {
            ReplicationListener listener = new ReplicationListener(userId) {
                    public boolean isReplicated() throws ServiceException {
                        User user = getUser((String) getData());

                        return (user != null);
                    }
                };

            listener.waitForReplication();
        }

        return userId;
    }

    public void deleteUser(final String id) throws ServiceException {
        ctx.getLogger().info("Deleting user: id=" + id);
        // Replication counts as done once the datastore no longer returns a user for the id.
        ctx.getDatastore().deleteUser(id);

        if (isSecondaryServer()) {
            ReplicationListener listener = new ReplicationListener(id) {
                    public boolean isReplicated() throws ServiceException {
                        User user = ctx.getDatastore()
                                       .getUser((String) getData());

                        return (user == null);
                    }
                };

            listener.waitForReplication();
        }
    }

    public void modifyUser(final String id, final String name,
        final String description) throws ServiceException {
        ctx.getLogger().info("Modifying user: id=" + id + " name=" + name +
            " description=" + description);
        // On a secondary server the wait ends when the user read back has exactly the new name and
        // description, passed as a String[] in id, name, description order.
        ctx.getDatastore().modifyUser(id, name, description);

        if (isSecondaryServer()) {
            String[] args = { id, name, description };
            ReplicationListener listener = new ReplicationListener(args) {
                    public boolean isReplicated() throws ServiceException {
                        String[] expected = (String[]) getData();
                        User user = getUser(expected[0]);

                        return user.getUserName().equals(expected[1]) &&
                        user.getDescription().equals(expected[2]);
                    }
                };

            listener.waitForReplication();
        }
    }

    /**
     * Gets the unix user comment associated with the specified user
     *
     * @param id - user id
     * @return unix user comment
     *
     */
    public String getUnixUserComment(String id) {
        return ctx.getDatastore().getUserComment(id);
    }

    public void deleteToken(final String id) throws ServiceException {
        ctx.getLogger().info("Deleting token: id=" + id);
        // On a secondary server each check loads every user with getUsers(null) and walks their
        // logical tokens and the raw tokens inside them. Replication counts as done only when no
        // raw token anywhere has this id, so each check reads the whole user set.
        ctx.getDatastore().deleteToken(id);

        if (isSecondaryServer()) {
            ReplicationListener listener = new ReplicationListener(id) {
                    public boolean isReplicated() throws ServiceException {
                        String rawTokenId = (String) getData();
                        List users = getUsers(null);
                        Iterator it = users.iterator();

                        while (it.hasNext()) {
                            User user = (User) it.next();
                            List logicalTokens = user.getLogicalTokens();
                            Iterator logicals = logicalTokens.iterator();

                            while (logicals.hasNext()) {
                                LogicalToken logical = (LogicalToken) logicals.next();
                                List rawTokens = logical.getRawTokens();
                                Iterator raws = rawTokens.iterator();

                                while (raws.hasNext()) {
                                    RawToken raw = (RawToken) raws.next();

                                    if (raw.getId().equals(rawTokenId)) {
                                        return false;
                                    }
                                }
                            }
                        }

                        return true;
                    }
                };

            listener.waitForReplication();
        }
    }

    public void addToken(final String tokenId, final String userId,
        final boolean enabled) throws ServiceException {
        ctx.getLogger().info("Adding token " + tokenId + " to user " + userId);
        // Unlike deleteToken, the check looks only at the given user's logical and raw tokens and
        // ends on the first raw token whose id equals tokenId. args holds tokenId first, then
        // userId.
        ctx.getDatastore().addToken(tokenId, userId, enabled);

        if (isSecondaryServer()) {
            String[] args = { tokenId, userId };
            ReplicationListener listener = new ReplicationListener(args) {
                    public boolean isReplicated() throws ServiceException {
                        String[] expected = (String[]) getData();
                        User user = getUser(expected[1]);
                        List logicalTokens = user.getLogicalTokens();
                        Iterator logicals = logicalTokens.iterator();

                        while (logicals.hasNext()) {
                            LogicalToken logical = (LogicalToken) logicals.next();
                            List rawTokens = logical.getRawTokens();
                            Iterator raws = rawTokens.iterator();

                            while (raws.hasNext()) {
                                RawToken raw = (RawToken) raws.next();

                                if (raw.getId().equals(expected[0])) {
                                    return true;
                                }
                            }
                        }

                        return false;
                    }
                };

            listener.waitForReplication();
        }
    }

    /**
     * Modifies token
     *
     * @param id - token id
     *
     * @param enabled - a flag indicating whether the token is enabled
     *
     * @throws ServiceException
     */
    public void modifyToken(final String id, final boolean enabled)
        throws ServiceException {
        ctx.getLogger().info("Modifying token: id=" + id + ", enabled=" +
            enabled);
        // On a secondary server the id and the enabled flag, boxed as a Boolean, travel in an
        // ArrayList. The check scans all users and ends on the first raw token with this id whose
        // enabled state equals the requested one. If no user holds the id, isReplicated returns
        // false.
        ctx.getDatastore().modifyToken(id, enabled);

        if (isSecondaryServer()) {
            ArrayList expected = new ArrayList();
            expected.add(id);
            expected.add(new Boolean(enabled));

            ReplicationListener listener = new ReplicationListener(expected) {
                    public boolean isReplicated() throws ServiceException {
                        ArrayList data = (ArrayList) getData();
                        String rawTokenId = (String) data.get(0);
                        boolean state = ((Boolean) data.get(1)).booleanValue();
                        List users = getUsers(null);
                        Iterator it = users.iterator();

                        while (it.hasNext()) {
                            User user = (User) it.next();
                            List logicalTokens = user.getLogicalTokens();
                            Iterator logicals = logicalTokens.iterator();

                            while (logicals.hasNext()) {
                                LogicalToken logical = (LogicalToken) logicals.next();
                                List rawTokens = logical.getRawTokens();
                                Iterator raws = rawTokens.iterator();

                                while (raws.hasNext()) {
                                    RawToken raw = (RawToken) raws.next();

                                    if (raw.getId().equals(rawTokenId) &&
                                            (raw.isEnabled() == state)) {
                                        return true;
                                    }
                                }
                            }
                        }

                        return false;
                    }
                };

            listener.waitForReplication();
        }
    }

    /**
     * Sets session type
     *
     * @param token - current active token
     *
     * @param type -  the session type: one of SESSTYPE_DEFAULT, SESSTYPE_KIOSK
     * or SESSTYPE_REGULAR.
     *
     * @throws ServiceException
     */
    public void setSessionType(final String token, final int type)
        throws ServiceException {
        // type is stored as given; the documented values are the SESSTYPE constants. On a
        // secondary server the token and the boxed type travel in an ArrayList, and the wait ends
        // when getSessionType returns the same value.
        ctx.getDatastore().setSessionType(token, type);

        if (isSecondaryServer()) {
            ArrayList args = new ArrayList();
            args.add(token);
            args.add(new Integer(type));

            ReplicationListener listener = new ReplicationListener(args) {
                    public boolean isReplicated() throws ServiceException {
                        ArrayList expected = (ArrayList) getData();
                        String id = (String) expected.get(0);
                        int expectedType = ((Integer) expected.get(1)).intValue();

                        return getSessionType(id) == expectedType;
                    }
                };

            listener.waitForReplication();
        }
    }

    /**
     * Gets session type
     *
     * @param token - current active token
     *
     * @return the session type: one of SESSTYPE_DEFAULT, SESSTYPE_KIOSK or
     * SESSTYPE_REGULAR.
     *
     * @throws ServiceException
     */
    public int getSessionType(String token) throws ServiceException {
        // Also used by setSessionType's replication check to read the value back.
        return ctx.getDatastore().getSessionType(token);
    }

    public boolean isNscmSupported() {
        String os = System.getProperty("os.name");

        // True whenever the os.name system property contains "SunOS" anywhere, matched
        // case-sensitively.
        return os.indexOf("SunOS") >= 0;
    }

    public Policy getPolicy() throws ServiceException {
        ctx.getLogger().info("Retrieving policy");

        // Wraps the raw policy string in a Policy and logs its full content.
        Policy policy = new Policy(ctx.getDatastore().getPolicy());

        ctx.getLogger().info("Current policy is " + policy.getContent());

        return policy;
    }

    public void modifyPolicy(final Policy policy) throws ServiceException {
        ctx.getLogger().info("Modifying policy to: " + policy.getContent());
        // The datastore receives the content string, and on a secondary server the wait compares
        // the content read back by getPolicy with it for exact equality.
        ctx.getDatastore().modifyPolicy(policy.getContent());

        if (isSecondaryServer()) {
            ReplicationListener listener = new ReplicationListener(policy.getContent()) {
                    public boolean isReplicated() throws ServiceException {
                        return getPolicy().getContent().equals((String) getData());
                    }
                };

            listener.waitForReplication();
        }
    }

    /**
     * Modifies password
     *
     * @param password - current password
     * @param newPassword - new password
     * @throws ServiceException
     */
    public void modifyPassword(String password, String newPassword)
        throws ServiceException {
        ctx.getLogger().info("Modifying password");

        // No replication wait follows this write, unlike the policy and security writes.
        ctx.getDatastore().modifyPassword(password, newPassword);
    }

    /**
     * Gets security info from Datastore
     *
     * @return Security object containing security info
     */
    public Security getSecurity() throws ServiceException {
        ctx.getLogger().info("Retrieving security");

        String contents = ctx.getDatastore().getSecurity();
        Security security = new Security(contents);

        return security;
    }

    public void saveSecurity(final Security security) throws ServiceException {
        ctx.getLogger().info("Modifying security: " + security);
        // Follows the modifyPolicy pattern: the content string is saved, then on a secondary
        // server the content read back by getSecurity must equal it exactly.
        ctx.getDatastore().saveSecurity(security.getContent());

        if (isSecondaryServer()) {
            ReplicationListener listener = new ReplicationListener(security.getContent()) {
                    public boolean isReplicated() throws ServiceException {
                        return getSecurity().getContent().equals((String) getData());
                    }
                };

            listener.waitForReplication();
        }
    }

    public Devices getDevices() throws ServiceException {
        ctx.getLogger().info("Retrieving devices");

        Devices devices = new Devices();
        UtDevadm cmd = new UtDevadm();
        Object[][] services = cmd.getServicesStatus();

        for (int i = 0; i < services.length; i++) {
            // Each row from getServicesStatus is read as a String name at index 0 and a Boolean
            // status at index 1.
            Object[] serviceInfo = services[i];
            String name = (String) serviceInfo[0];
            Boolean status = (Boolean) serviceInfo[1];

            // Only the three known service names are copied into Devices; rows with any other name
            // are ignored.
            if (name.equals("internal_serial")) {
                devices.setInternalSerialEnabled(status);
            }

            if (name.equals("internal_smartcard_reader")) {
                devices.setInternalSmartCardReaderEnabled(status);
            }

            if (name.equals("usb")) {
                devices.setUsbEnabled(status);
            }
        }

        return devices;
    }

    public void saveDevices(Devices devices) throws ServiceException {
        ctx.getLogger().info("Modifying devices");

        UtDevadm cmd = new UtDevadm();
        // The three services are set one after another; if one call throws, the calls after it are
        // not made.
        cmd.setServiceStatus("internal_serial",
            devices.isInternalSerialEnabled());
        cmd.setServiceStatus("internal_smartcard_reader",
            devices.isInternalSmartCardReaderEnabled());
        cmd.setServiceStatus("usb", devices.isUsbEnabled());
    }

    /**
     * Gets list of available smart cards from Datastore
     *
     * @return list of available smart cards
     */
    public List getAvailableSmartCards() throws ServiceException {
        ctx.getLogger().info("Retrieving available smart cards");

        Datastore datastore = ctx.getDatastore();
        // Builds a new list with the datastore's available cards first, then its registered cards.
        // A null source is skipped, so the result is never null.
        List smartCards = new ArrayList();

        // Get all available and registered smart cards
        List availableSmartCards = datastore.getAvailableSmartCards();

        if (availableSmartCards != null) {
            for (int i = 0; i < availableSmartCards.size(); i++) {
                SmartCard smartCard = (SmartCard) availableSmartCards.get(i);
                smartCards.add(smartCard);
            }
        }

        List registeredSmartCards = datastore.getRegisteredSmartCards();

        if (registeredSmartCards != null) {
            for (int i = 0; i < registeredSmartCards.size(); i++) {
                SmartCard smartCard = (SmartCard) registeredSmartCards.get(i);
                smartCards.add(smartCard);
            }
        }

        return smartCards;
    }

    /**
     * Gets list of registered smart cards from Datastore
     *
     * @return list of registered smart cards
     */
    public List getRegisteredSmartCards() throws ServiceException {
        ctx.getLogger().info("Retrieving registered smart cards");

        return ctx.getDatastore().getRegisteredSmartCards();
    }

    /**
     * Saves smart card list to Datastore
     *
     * @param smartCards - list of registered smart cards
     */
    public void saveSmartCards(List smartCards) throws ServiceException {
        ctx.getLogger().info("Saving smart cards");

        ctx.getDatastore().saveSmartCards(smartCards);
    }

    public boolean isKioskConfigured() {
        KioskStatus ks = new KioskStatus();

        // A new KioskStatus is asked on every call; nothing is cached, unlike isKioskInstalled.
        return ks.isKioskConfigured();
    }

    /**
     * Gets a value indicating whether the Kiosk package is installed on this host
     * @return <code>true</code> if the Kiosk package is installed, <code>false</code> otherwise
     */
    public boolean isKioskInstalled() {
        String isKioskInstalled = (String) ctx.getEnvironment().get("isKioskInstalled");

        // Same caching scheme as isSecondaryServer: a "true" or "false" string in the environment
        // map, in any case, is reused. Otherwise the package check runs and its answer is stored,
        // so later calls skip the command.
        if ((isKioskInstalled == null) ||
                !(isKioskInstalled.equalsIgnoreCase("true") ||
                    isKioskInstalled.equalsIgnoreCase("false"))) {
            // First time querying if the kiosk package was installed, use ut_prodinfo to get the value
            ctx.getLogger().info("Check for Kiosk Mode installed");

            UtProdinfo prodinfo = new UtProdinfo();
            boolean installed = prodinfo.isInstalled("SUNWkio");

            if (installed) {
                ctx.getEnvironment().put("isKioskInstalled", "true");
            } else {
                ctx.getEnvironment().put("isKioskInstalled", "false");
            }

            isKioskInstalled = (String) ctx.getEnvironment().get("isKioskInstalled");
        }

        return Boolean.valueOf(isKioskInstalled).booleanValue();
    }

    /**
     * Delete Kiosk Mode configuration.
     */
    public void deleteKiosk() throws ServiceException {
        ctx.getLogger().info("Deleting Kiosk Mode configuration");

        UtKiosk utkiosk = new UtKiosk();
        utkiosk.deleteKiosk();

        // On a secondary server the wait ends once isKioskSaved reports false; the listener holds
        // no data because nothing needs comparing.
        if (isSecondaryServer()) {
            ReplicationListener listener = new ReplicationListener() {
                    public boolean isReplicated() throws ServiceException {
                        return !isKioskSaved();
                    }
                };

            listener.waitForReplication();
        }
    }

    /**
     * Gets the saved Kiosk Mode configuration
     */
    public Kiosk getKiosk() throws ServiceException {
        ctx.getLogger().info("Retrieving Kiosk Mode configuration");

        Datastore datastore = ctx.getDatastore();
        String contents = datastore.getKiosk();
        KioskDesc kd = new KioskDesc();

        // KioskDesc turns the stored contents into a Kiosk.
        return kd.getKiosk(contents);
    }

    /**
     * Gets a value indicating whether Kiosk Mode was already saved
     */
    public boolean isKioskSaved() {
        ctx.getLogger().info("Checking for saved Kiosk Mode configuration");

        Datastore datastore = ctx.getDatastore();

        // Only a ServiceException with error code UT_NOTFOUND means nothing is saved. A successful
        // read, or any other error code, returns true, and the value read is discarded.
        try {
            datastore.getKiosk();
        } catch (ServiceException se) {
            if (se.getErrorCode() == ServiceException.UT_NOTFOUND) {
                return false;
            }
        }

        return true;
    }

    /**
     * Saves the specified Kiosk Mode configuration
     *
     * @param kiosk - Kiosk
     */
    public void saveKiosk(final Kiosk kiosk) throws ServiceException {
        ctx.getLogger().info("Saving Kiosk Mode configuration");
        // On a secondary server the check reads the stored contents only when isKioskSaved is true
        // and otherwise compares against an empty string. The wait ends once the stored string
        // equals the saved one exactly.
        ctx.getDatastore().saveKiosk(kiosk.getContents());

        if (isSecondaryServer()) {
            ReplicationListener listener = new ReplicationListener(kiosk.getContents()) {
                    public boolean isReplicated() throws ServiceException {
                        String contents = "";
                        String expected = (String) getData();

                        if (isKioskSaved()) {
                            contents = ctx.getDatastore().getKiosk();
                        }

                        return expected.equals(contents);
                    }
                };

            listener.waitForReplication();
        }
    }

    /**
     * Gets list of kiosk session descriptors
     */
    public List getKioskSessionDescriptors() {
        ctx.getLogger().info("Retrieving Kiosk Mode session descriptors");

        // Each call builds a new KioskDesc; the two descriptor methods differ only in the option
        // they pass.
        KioskDesc kd = new KioskDesc();

        return kd.getKioskDescriptors("-s"); // -s option sessions
    }

    /**
     * Gets list of kiosk application descriptors
     */
    public List getKioskApplicationDescriptors() {
        ctx.getLogger().info("Retrieving Kiosk Mode application descriptors");

        KioskDesc kd = new KioskDesc();

        return kd.getKioskDescriptors("-a"); // -a option applications
    }
}
