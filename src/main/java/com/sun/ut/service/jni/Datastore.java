package com.sun.ut.service.jni;

import com.sun.ut.service.DesktopUnit;
import com.sun.ut.service.MultiheadGroup;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.User;

import java.util.List;

/**
 * The Datastore interface defines all operations available for the Sun Ray
 * Data Store
 */
public interface Datastore {

    /**
     * Publishes an event.
     */
    void publishEvent(final String id,
            final String clientId,
            final String userId,
            final String d2,
            final int status);

    /**
     * Retrieves the list of Admin Users, or a blank string if none is defined.
     * The list is comma separated with whitespace for readability.
     * 
     * @return comma separated list of admin users
     */
    String getAdminUsers() throws ServiceException;

    /**
     * Retrieves all Hosts as a list of Host objects
     * 
     * @return the list of Hosts
     */
    List getHosts() throws ServiceException;

    /**
     * Retrieves the Host and its IPs as a list of Host objects for the matching
     * hostname or IP address.
     * 
     * @param hostName
     *            if empty, then return all IP addresses
     * @return the Hosts and IPs
     */
    List getHostsWithInterfaces(final String hostName)
            throws ServiceException;

    /**
     * Returns the primary hostname set for this local host.
     * @throws ServiceException if Data Store is not found
     */
    String getPrimaryHostname() throws ServiceException;

    /**
     * Retrieve timing statistics as an array of ints for the specified host.
     * 
     * @param host
     *            hostname
     * @param full
     *            if true, display extended set of statistics
     * @return an array of ints with the timing statistics
     */
    int[] getHostStartTimes(final String host, final boolean full) throws ServiceException;

    /**
     * Retrieve absolute and percentage disk space used as an array of longs for
     * the specified host.
     * 
     * @return an array of longs with the disk statistics
     */
    long[] getDiskSpace(final String host) throws ServiceException;

    /**
     * Retrieve absolute and percentage swap space used as an array of longs.
     * 
     * @return an array of longs with the swap space statistics
     */
    long[] getSwapSpace() throws ServiceException;

    /**
     * Retrieves the list of Sessions matching the filter by host
     * 
     * @return the list sessions
     */
    List getSessions(final String host, final String filter) throws ServiceException;

    /**
     * Retrieves the session numbers for a host as an array of ints.
     * 
     * @return the session numbers
     */
    int[] getSessionNumbers(final String host) throws ServiceException;

    /**
     * Add a Sun Ray to the Data Store
     * 
     * @param id
     *            DTU MAC address
     * @param location
     *            An open text field describing the location of the device.
     * @param description
     *            An open text field describing the device.
     */
    void addDTU(final String id, final String location, final String description)
            throws ServiceException;

    /**
     * Delete a device from the Data Store
     * 
     * @param id
     *            the device MAC address
     */
    void deleteDTU(final String id) throws ServiceException;

    /**
     * Modify any changeable attribute for the device in the data store
     * 
     * @param id
     *            the device MAC address
     * @param location
     *            An open text field describing the location of the device. Set
     *            empty string to remove location
     * @param description
     *            An open text field describing the device. Set empty string to
     *            remove description
     */
    void modifyDTU(final String id, final String location, final String description)
            throws ServiceException;

    /**
     * Retrieves a single Dtu matching the id
     * 
     * @param id
     *            the dtu's id
     * @param connected
     *            if true, retrieve connected DTUs as well
     * @return the dtu or null if none was found
     */
    DesktopUnit getDTU(final String id, final boolean connected)
            throws ServiceException;

    /**
     * Retrieves all registered Dtu matching the filter as a list of Dtu objects
     * 
     * @param filter
     *            A search filter performed on the data store, to obtain the
     *            list of Dtu. If you pass null the search filter returns all
     *            Dtu. The search filter follows LDAP filter rules and may use
     *            utid=, utlocation= or utotherinfo=.
     * @return the list of Dtus
     */
    List getDTUs(final String filter) throws ServiceException;

    /**
     * Retrieves the list of connected Dtus.
     * 
     * @return the list of connected Dtus
     */
    List getConnectedDTUs(final String host) throws ServiceException;

    /**
     * Retrieves the number of connected Dtus.
     * 
     * @param host the name of the host
     * @return the number of connected Dtus
     */
    int getNumberOfConnectedDTUs(final String host);

    /**
     * Returns the token info string that is associated with the specified Sun
     * Ray device ID.
     * @param host hostname
     * @param readerDtuId the Sun Ray ID
     * @return the token info string
     */
    String getTokenFromDTU(final String host, final String readerDtuId)
            throws ServiceException;

    /**
     * Returns the list of configured token readers
     * @return the list of token readers
     */
    List getTokenReaders() throws ServiceException;

    /**
     * Returns the token info string that is associated with the specified token
     * reader ID.
     * @param readerDtuId the Sun Ray ID that has a reader attached
     * @return the token info string
     */
    String getTokenFromReader(final String readerDtuId) throws ServiceException;

    /**
     * Retrieves a list of MultiheadGroup
     * @return the list of MultiheadGroups
     */
    List getMultiheadGroups() throws ServiceException;

    /**
     * Retrieves the MultiheadGroup object for the specified name
     * @param name the MultiheadGroup's name
     * @return the MultiheadGroup or null
     */
    MultiheadGroup getMultiheadGroup(final String name)
            throws ServiceException;
    
    /**
     * Confirms the client key for the client
     * @param host the host name
     * @param clientId the client id
     * @param key the client key
     */
    void confirmClientKey(final String host, final String clientId,
            final String key) throws ServiceException;

    /**
     * Deletes the list of specified client keys.
     * @param keys the list of client keys.
     * @param host the host name
     */
    void deleteClientKeys(final List keys, final String host)
            throws ServiceException;

    /**
     * Returns the comment for the specific user name
     * @param userName  the name of the user 
     */
    String getUserComment(final String userName);

    /**
     * Retrieves all registered User matching the filter as a list of User
     * objects
     * 
     * @param filter
     *            A search filter performed on the data store, to obtain the
     *            list of users.
     * @return the list of Users
     */
    List getUsers(final String filter) throws ServiceException;

    /**
     * Retrieves a single User matching the user name
     * 
     * @param name
     *            the user database's id
     * @return the User or null if none was found
     */
    User getUser(final String name) throws ServiceException;

    /**
     * Deletes the user from the Data Store
     * 
     * @param name
     *            the name of the user account
     */
    void deleteUser(final String name) throws ServiceException;

    /**
     * Adds the user to the Data Store
     * 
     * @param name
     *            the name of the user account
     * @param description
     *            the description
     * @param password
     *            the password
     * @return the new user name
     */
    String addUser(final String name, final String description,
            final String password) throws ServiceException;

    /**
     * Modifies the user in the Data Store
     * 
     * @param name
     *            the name of the user account
     * @param description
     *            the description
     * @param password
     *            the password
     */
    void modifyUser(final String name, final String description,
            final String password) throws ServiceException;

    /**
     * Retrieves the current token information for all connected Dtus.
     * 
     * @return the list of currently connected Sun Rays, which have tokens
     *         inserted.
     */
    List getCurrentTokens() throws ServiceException;

    /**
     * Deletes the currently inserted token or the last token to be removed from
     * the device
     * 
     * @param id the Sun Ray ID
     */
   void deleteToken(final String id) throws ServiceException;

    /**
     * Add a Token mapping to the Data Store;
     * 
     * @param id
     *            the token ID
     * @param utid
     *            The Sun Ray id
     * @param force
     *            If force is true, don't check with utmapidentity whether utid
     *            exists
     */
    void addToken(final String id, final String utid, final boolean force) throws ServiceException;

    /**
     * Modify any changeable token mapping in the data store. The utid
     * cannot be changed.
     * 
     * @param tokenID
     *            the token ID
     * @param force
     *            If force is true, don't check with utmapidentity whether utid
     *            exists
     */
    void modifyToken(final String tokenID, final boolean force) throws ServiceException;

    /**
     * Sets the session type for the Sun Ray Data Store
     * 
     * @param host
     *            the host name
     * @param sessionType
     *            the session type: any (-1), connected (0), or disconnected (1)
     */
    void setSessionType(String host, int sessionType) throws ServiceException;

    /**
     * Returns the current session type in use for this host. If not set, use
     * the policy value.
     * 
     * @param host
     *            the host name
     * @return the session type
     */
    int getSessionType(final String host) throws ServiceException;

    /**
     * Returns the whole policy map for the Sun Ray Data Store
     * 
     * @return the policy map
     */
    String getPolicy() throws ServiceException;

    /**
     * Modifies the policy map
     * 
     * @param policy
     *            the property list
     */
    void modifyPolicy(String policy) throws ServiceException;

    /**
     * Retrieves the security configuration.
     * @return the security settings
     */
    String getSecurity() throws ServiceException;

    /**
     * Sets the security settings
     * @param settings the settings string
     */
    void saveSecurity(final String settings) throws ServiceException;

    /**
     * Modifies the password
     * 
     * @param oldPassword the current password
     * @param newPassword the new password
     */
    void modifyPassword(final String oldPassword, final String newPassword) throws ServiceException;

    /**
     * Retrieves proposed and unsaved smart cards from the data store
     * @return the list of smart cards
     */
    List getAvailableSmartCards() throws ServiceException;

    /**
     * Retrieves registered smart cards from the policymap
     * @return the list of smart cards
     */
    List getRegisteredSmartCards() throws ServiceException;

    /**
     * Sets the smart card settings
     * @param cards the list of smart cards
     */
    void saveSmartCards(final List cards) throws ServiceException;

    /**
     * Retrieves the kiosk configuration.
     * @return the kiosk settings
     */
    String getKiosk() throws ServiceException;

    /**
     * Sets the Kiosk settings
     * @param settings the settings string
     */
    void saveKiosk(final String settings) throws ServiceException;

}
