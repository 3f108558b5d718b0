/*
 * Authentication module built on StartSession that stamps the attribute table with type "auth" and
 * the normalised user id when the username passes the checks.
 */
package auth.module.Authxlation;

import auth.module.StartSession.StartSession;
import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;
import auth.sdk.Log;

import java.util.Hashtable;

public class Authxlation extends StartSession {

    private static final String SCCS_ID = "@(#)Authxlation.java	1.5	09/04/09 SMI";

    private static final String AUTH_TYPE = "auth";

    static public Authentication getAuthenticationObject(
			String moduleName,
			String configfile) {

	// Factory entry point; each call builds a fresh instance from the given module name and config
	// file.
	return new Authxlation(moduleName, configfile);
    }

    ////////////////////////////////////////////

    public Authxlation(String moduleName, String config) {
	super(moduleName, config);
    }

    ////////////////////////////////////////////

    /* 
     * If this is a authxlation user then put in the 
     * auth stamp
     */
    public AuthenticationClient isMyTokenType(Hashtable attr,AccessControl wrapper) {
	Log.debug("Authxlation:In isMyTokenType");

	String userName = (String) attr.get("username");
	// The inherited token check runs only when a username is present, because || stops at the null
	// test.
	if ((userName == null) ||
	    (isMyTokenTypeByToken(attr).action.equals("reject")) ) {
	    return null;
	}

	// Normalise the user name; null means it could not be resolved
	String normalId = wrapper.getNormalisedUsername(userName);
	if (normalId == null) {
	    return null;
	}

	// Written only after both checks pass, so attr stays unchanged on any early return.
	attr.put("type", AUTH_TYPE);
	attr.put("id", normalId);

	return null;
    }
}
