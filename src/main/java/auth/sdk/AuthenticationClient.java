package auth.sdk;

import java.util.Hashtable;

/**
 * The AuthenticationClient interface is the connection management interface.
 *
 * An AuthenticationClient is provided by an Authentication object. The
 * authdaemon calls connReq() and, depending on the return value, either
 * delivers messages to it or drops the connection.
 *
 * @see auth.sdk.Authentication
 */
public interface AuthenticationClient {
    /**
     * Return the name of the session as to how it appears on the device.
     */
    public String getLocalName();

    /**
     * Return the name of the session as to how it appears in the Authdaemon.
     */
    public String getGlobalName();

    /**
     * Return the name of the module that can do the processing required
     * for this client.
     */
    public String getModuleName();

    /**
     * Return the SessionManager Id for this connection request.
     */
    public String getSessionManagerId();

    /**
     * Return the initialization command of the service.
     */
    public String getServiceInitCommand();

    /**
     * Handle a connection request.
     * If the return is false, then the Authdaemon drops the connection.
     */
    public boolean connReq(Hashtable params);

    /**
     * Deliver a message to the Authentication Client.
     */
    public boolean message(String msg, Hashtable params);

    /**
     * Free up the session connections, and any other resources allocated or
     * maintained by the AuthenticationClient.
     */
    public void close();
}
