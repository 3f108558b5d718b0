package auth.module.Authxlation;

import auth.module.StartSession.StartSession;
import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;
import auth.sdk.Log;

import java.util.Hashtable;

/**
 * Authxlation inherits StartSession. When a username comes in with a token
 * that is not rejected, it is authxlated into an auth token.
 */

public class Authxlation extends StartSession {

    private static final String SCCS_ID = "@(#)Authxlation.java\t1.4\t08/04/15 ORG";

    // the name of the token type
    private static final String AUTH_TYPE = "auth";

    /**
     * This method provides a handle to the authentication object.
     * @param callerName unique name of the caller of the authentication object
     * @param options authentication options passed on to StartSession
     */
    static public Authentication getAuthenticationObject(
        String callerName, String options) {
        Authxlation auth = new Authxlation(callerName, options);
        return auth;
    }

    /**
     * The constructor
     */
    public Authxlation(String callerName, String options) {
        super(callerName, options);
    }

    /**
     *
     * If a username is present and the token is not rejected, the token
     * attributes are converted into an auth token.
     *
     * @param token Hashtable containing the token attributes
     * @param ctrl AccessControl object contains information about the client
     * @return always null
     */
    public AuthenticationClient isMyTokenType(Hashtable token,
        AccessControl ctrl) {
        Log.debug("Authxlation:In isMyTokenType");
        String username;
        
        // If a username has come in, authxlate it into
	 // auth token.
        if (((username = (String)token.get("username")) != null)
         && (!isMyTokenTypeByToken(token).action.equals("reject"))){
            // Only a non-null username and a verdict other than "reject" mark the token; anything
            // else leaves the Hashtable untouched.
            token.put("type",AUTH_TYPE);
            // The id is the incoming username as given; an existing "type" or "id" entry is
            // overwritten.
            token.put("id", username);
        }
	// Null is returned on every path, whether or not the token was converted.
	return null;
    }

}
