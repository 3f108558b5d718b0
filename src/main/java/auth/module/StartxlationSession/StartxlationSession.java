package auth.module.StartxlationSession;

import auth.module.StartSession.StartSession;
import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;
import auth.sdk.Log;

import java.util.Hashtable;

public class StartxlationSession extends StartSession {

    protected static String version = "@(#) StartxlationSession.java 1.23@(#)";

    static final String usersessiondir = "/var/opt/SUNWut/user_session/";
    static final String uidKey = "uid";
    static final String localeKey = "locale";

    /**
     * Obtain a handle to the authentication instance.
     * @param	instanceName	the name of this instance
     * @param	opt				the module options
     */
    public static Authentication getAuthenticationObject(String instanceName,
							 String opt) {
	return new StartxlationSession(instanceName, opt);
    }

    public StartxlationSession() {
	this.instanceName = "--BOGUS--";
	Log.unexpectedError("AuthmoduleOK BOGUS constructor called");
    }

    public StartxlationSession(String instanceName, String args) {
	super(instanceName, args);
    }

    /**
     * @return  null if not of this type, instance of AuthenticationClient
     * if of this token type
     * @param   attrib  hashtable of attribute name-value pairs
     */
    public AuthenticationClient isMyTokenType(Hashtable attrib,
					AccessControl access) {

	Log.debug("StartxlationSession:In isMyTokenType");
        //
        // Is our token type?
        //
        ActionToken aid;
        // A "reject" action from the token lookup means the token does not belong to this module.
        if ((aid = isMyTokenTypeByToken(attrib)).action.equals("reject")) {
            return null;
        }
        String type = aid.type;
        String id = aid.id;
	String cid = (String)attrib.get("terminalCID");

	// fixup Mondex ids
	id = fixupMondexId(type, id);

	Log.debug("StartxlationSession:isMyTokenType accepted tentatively" +
			  " type: " + 
			  ((type == null)? "<null>" : type) +
			  " id: " + 
			  ((id == null)? "<null>" : id) +
			  " cid: " + 
			  ((cid == null)? "<null>" : cid) +
			  " hotdeskopt:" +
			  ((hotdeskHandlingOpt == null) ?
			   "<null>" : hotdeskHandlingOpt));

	// With hot-desk handling on, the token is claimed only when a user session exists. The
	// stealProtected and usersession entries stay in attrib even when null is returned.
	if (hotdeskHandlingOpt != null) {
	    attrib.put("stealProtected", "true");
	    com.sun.ut.utils.UserSession us =
		new com.sun.ut.utils.UserSession(type, id);
	    String uid;
	    if ((uid = us.userSessionUID()) == null) {
		Log.debug("StartxlationSession: No user session found");
		attrib.put("usersession", "false");
		return null;
	    } else {
	        // Any option value other than "accept" declines the token, even when a session was
	        // found.
	        if (! hotdeskHandlingOpt.equals("accept"))
		    return null;
		attrib.put("usersession", "true");
		attrib.put("altuid", uid);
		String locale = us.userSessionLocale();
		if (locale != null)
		    attrib.put("altlocale", locale);
		Log.debug("StartxlationSession: Found a user session: token:" +
			  type + "." + id + " altuid:" + uid);
	    }
	}

        // not ours if the configured property is already set
        // The token is declined when the configured property is already present in attrib.
        if ((property != null) &&
            (attrib.get(property) != null))
        {
            return null;
        }
	// The original type and id are saved first because they are overwritten with tokenType and the
	// terminal id.
	if (tokenType != null) {
	    // stash away the original token mapping
	    attrib.put("savedType", attrib.get("type"));
	    attrib.put("savedId", attrib.get("id"));
	    attrib.put("type", tokenType);
	    // Only the first dot changes, so "a.b.c" becomes "a-b.c".
	    id = cid.replaceFirst("\\.", "-"); // convert the first '.' -> '-'
	    attrib.put("id", id);
	    type = tokenType;
	}

        // The client gets both the raw token and the possibly rewritten one.
        StartxlationSessionClient client =
	    new StartxlationSessionClient(access, this,
                                          aid.rawType + "." + aid.rawId,
                                          type + "." + id,
                                          sessionType,
                                          sessionOptions);

        if (client == null) {
	    return null;
	}

	return client;
    }
}
