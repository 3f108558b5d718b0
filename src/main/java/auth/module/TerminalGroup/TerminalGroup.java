/*
 * Decides, when a token event arrives, whether the terminal joins a group as a secondary of a
 * different primary terminal. isMyTokenType declines anything but an insert from a terminal that
 * has a primary other than itself, and otherwise builds a TerminalGroupClient and registers the
 * secondary. If the primary is not local, the client is marked orphaned when no server for the
 * primary is known, or redirected with a redirectInf message naming the server that holds it.
 */
package auth.module.TerminalGroup;

import auth.protocol.RegisterKeys;
import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;
import auth.sdk.Log;
import auth.utauthd.GroupManager;

import java.util.Hashtable;

public class TerminalGroup implements Authentication {

    private String instanceName;
    private static String version = "@(#) TerminalGroup.java 1.7@(#)";
    private static String name = "TerminalGroup";

    /**
     * Factory that builds a module instance bound to instanceName.
     */
    public static Authentication getAuthenticationObject(String instanceName, String opt) {
        return new TerminalGroup(instanceName, opt);
    }  

    public TerminalGroup() {
    }
    
    private static void usage(String message ) {

        System.exit(1);
    }


    public TerminalGroup(String instanceName, String opt) {
        this.instanceName = instanceName;
    }

     // Authentication interface
   
    
    public String getName() { 
    	return instanceName;
    }

    public String getVersion() { 
    	// A version of exactly %A% is replaced by Development, and the static field keeps that
    	// value for every instance.
    	if (version.equals("%A%"))
        	version = "Development";
    	return version;
    }

    public AuthenticationClient isMyTokenType(Hashtable attrib, AccessControl access) {

        Hashtable message = new Hashtable();
        String event = (String) attrib.get("event");
        String cause = (String) attrib.get("cause");
        String ipa = (String) attrib.get("terminalIPA");
	String type = (String) attrib.get("type");
	// A missing type is sent as noType in the realType field of a redirect.
	if (type == null)
	    type = "noType";
	String tid = (String) attrib.get("id");


	Log.debug( "TerminalGroup: isMyTokenType: tid=" + tid);

        // Without a terminal id the module declines the token.
        String id = access.getTerminalId();
        if ( id == null ) {
            return null;
        }
	Log.debug( "TerminalGroup: isMyTokenType: id=" + id );

        if (!event.equals("insert") ) {
            return null;
        }
        String primary = access.getPrimaryId();
        if ( primary == null ) {
            return null;
        }

        // A terminal that is its own primary is flagged in attrib and not claimed by this module.
        if ( primary.equals(id) ) {
            attrib.put("isTerminalGroupPrimary", "true");
            return null;
        }

        TerminalGroupClient client = new TerminalGroupClient(access, this, id, primary);

        if ( client == null ) {
            Log.notice("TerminalGroup: could not instantiate client");
            return null;
        }

        Log.debug( instanceName + ": accept " + id );

	boolean islocal = false;
        try {
            // addSecondary reports whether the primary is served locally; on an exception islocal
            // stays false and the connection is disconnected with destroy.
            islocal = access.addSecondary(primary, id);
        } catch ( Exception e ) {
            Log.notice(e.getMessage());
	    access.disconnect("destroy");
        }

	if (!islocal) {

	    if (!access.isGroupManagerEnabled()) {

		// no group manager: the secondary waits for its primary here
		client.isOrphan();

	    }
	    else {

		// ask the group manager which server holds the primary
		String where = GroupManager.findPrimary(primary, ipa);

		Log.notice("findTerminal " + id + ": " + where);

		// A null or empty answer means no server holds the primary, so the secondary waits as an
		// orphan.
		if (where == null || where.length() == 0) {

		    client.isOrphan();

		}
		else {

		    // Set before sending, so that connReq returns true without connecting and message
		    // returns false for this client.
		    client.isRedir();

		    message.put("authipa", where);
		    message.put("authport", access.getAuthPort().toString());


		    message.put("realType", type);
		    if (tid != null)
			message.put("realId", tid);

		    // Tells the receiving server that the terminal is waiting for its primary.
		    message.put("redirectProps", RegisterKeys.subCauseKey + "=" + "waitForPrimary");

		    access.cleanUpOnRedirect();

		    access.send("redirectInf", message);

		}
	    }

	}

        Log.debug( instanceName + ": accept " + type + "." + id );

	// The client is returned for local, orphan and redirect outcomes alike; only its flags differ.
	return client;

    }

}
