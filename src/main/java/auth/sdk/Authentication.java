package auth.sdk;

import java.util.Hashtable;

/**
 * The Authentication interface is generic for establishing sessions on the
 * authdaemon.
 *
 * An instance of the Authentication interface is used to determine
 * who is interested in a Connection.
 *
 * @see auth.sdk.AuthenticationClient
 * @see auth.sdk.AccessControl
 */
public interface Authentication {
    /**
     * Return the name of the authenticator.
     */
    public String getName();

    /**
     * Return the version of the authenticator.
     */
    public String getVersion();

    /**
     * Make a decision about the client that connected to the Authdaemon.
     * If it is applicable to this module, construct and return an
     * AuthenticationClient to handle it. Else return null to indicate
     * that this module is not involved.
     */
    public AuthenticationClient isMyTokenType(Hashtable params, AccessControl ac);
}
