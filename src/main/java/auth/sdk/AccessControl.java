package auth.sdk;

import auth.utauthd.Crypto;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The AccessControl interface is the API into the UT authdaemon.
 * 
 * Most of the interface methods have to do with terminal clients: some
 * concern connecting to and sending to the terminal, others deal with
 * tokens, annotations and multihead terminals.
 *
 * @see auth.sdk.AuthenticationClient
 * @see auth.sdk.Authentication
 */
public interface AccessControl {

    /**
     * Interface fields are implicitly public static final, so this string is a compile-time
     * constant copied into every class that uses it. Changing it means recompiling those callers
     * as well.
     */
    public static final String DEFAULT = "default";

    /**
     * Return the name of the AccessControl.
     */
    public String getName();

    /**
     * Create a terminal client.
     *
     * @see auth.sdk.AuthenticationClient#connReq(java.util.Hashtable)
     * @return true if the create was successful.
     */
    public boolean createClient();

    /**
     * Map a module name to a global session name.
     */
    public String mapModuleToGlobalName(String module);

    /**
     * Make a connection, using the default interconnect, to the terminal.
     *
     * @see auth.sdk.AuthenticationClient#message(String messageString,
     *      java.util.Hashtable params)
     */
    public boolean connect(String path);

    /**
     * Make a connection using the given interconnect to the terminal.
     */
    public boolean connect(String path, InetAddress host, String port);

    /**
     * Close the connection to the terminal.
     */
    public void disconnect(String message);

    /**
     * Send a message to the terminal.
     */
    public boolean send(String message, Hashtable params);

    /**
     * Return the default dtsession hostname.
     */
    public String getDefaultSessionHost();

    /**
     * Return the default dtsession port.
     */
    public int getDefaultSessionPort();

    /**
     * Return the unix command to start the service with the given name.
     */
    public String getServiceStartCommand(String name);

    /**
     * Return the unix command to stop the service with the given name.
     */
    public String getServiceStopCommand(String name);

    /**
     * Get the Raw Token specified by aTokenID
     */
    public RawToken getRawToken(String aTokenID);

    /**
     * Get the Logical token specified by aTokenID
     */
    public LogicalToken getLogicalToken(String aTokenID);

    /**
     * Store an annotation under the given key.
     */
    public void annotate(String aKey, Object aValue);

    /**
     * Retrieve annotation associated with a passed-in key.
     */
    public Object getAnnotation(String aKey);

    /**
     * Enumerate all the annotation keys.
     */
    public Enumeration getAnnotationKeys();

    /**
     * Get the status of the group manager (enabled or not).
     */
    public boolean isGroupManagerEnabled();

    /**
     * Get the primary terminal ID of the secondary terminal id
     * of a multihead terminal.
     */
    public String getPrimaryId();

    /**
     * Get the terminal ID.
     */
    public String getTerminalId();

    /**
     * Add a secondary to the primary terminal ID.
     */
    public boolean addSecondary(String tokenSet, String tokenName) throws Exception;

    /**
     * Get the token set.
     */
    public String getTokenSet();

    /**
     * Do the redirect.
     */
    public boolean redirect(Hashtable params, boolean authenticate);

    /**
     * Get the normalised username.
     */
    public String getNormalisedUsername(String hookUser);

    /**
     * Returns the Crypto provider.
     */
    public Crypto getCrypto();

    /**
     * Return the auth port.
     */
    public Integer getAuthPort();

    /**
     * Clean up before a redirect.
     */
    public void cleanUpOnRedirect();
}
