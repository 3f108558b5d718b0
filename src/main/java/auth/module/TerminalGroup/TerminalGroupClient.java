/*
 * Holds the state of one secondary terminal in a group and answers the authentication framework's
 * callbacks for it. Two flags, set after construction through isOrphan and isRedir, choose its
 * behaviour. An orphan gets a wait-for-primary start command and connects as waiting. A redirected
 * client neither connects nor handles messages. Any other client connects as joining the group.
 */
package auth.module.TerminalGroup;

import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;
import auth.sdk.Log;

import java.util.Hashtable;

public final class TerminalGroupClient implements AuthenticationClient {

    private AccessControl access;
    private String myTokenType = null;
    private String myTokenId = null;
    private String localName;
    private String globalName;
    private Authentication module;
    private boolean orphaned;
    private boolean redirected;
    private String primaryId;
    private String myId;

    TerminalGroupClient(AccessControl access, Authentication module, String name, String primary) {
        this.access = access;
        this.module = module;
        localName = name;
        // The global name is derived from the local name, so setLocalName recomputes it to keep
        // the two in step.
        globalName = access.mapModuleToGlobalName(localName);
        primaryId = primary;
        myId = name;
        orphaned = false;
        redirected = false;
    }


    // AuthenticationClient interface
    
    public String getLocalName() {
        return localName;
    }

    public void setLocalName( String name ) {
        localName = name;
        globalName = access.mapModuleToGlobalName(localName);
    }

    public String getGlobalName() {
        return globalName;
    }

    public String getModuleName() {
        return module.getName();
    }

    public String getSessionManagerId() {
        // Built as host:port, so host h1 and port 7010 give h1:7010.
        return access.getDefaultSessionHost() + ":" + access.getDefaultSessionPort();
    }

    // orphaned secondaries run the wait-for-primary service
    public String getServiceInitCommand() {
        if ( orphaned ) {
            String command = access.getServiceStartCommand("waitforprimary");
            // The primary id follows a -- separator, so base command cmd and primary P1 give cmd
            // -- P1.
            command = command + " -- " + primaryId; 
            return command;
        } else {
            return null;
        }
    }

    public boolean connReq(Hashtable param) {
        // Orphan is tested before redirected, so a client with both flags connects as waiting for
        // primary.
        if (orphaned) {
            return access.connect("waiting for primary");
        } else if (!redirected) {
            return access.connect("joining group");
        }
	else {
	    return true;
	}
    }

    public boolean message(String command, Hashtable param) {

        if (redirected) {
            return false;
        }

        // Both disconnect commands end the connection with a reason naming the command; any other
        // command returns true and is otherwise ignored.
        if (command.equals("discReq")) {
            access.disconnect("discReq-or-terminated");
            return false;
        } 

        if (command.equals("discRsp")) {
            access.disconnect("discRsp");
            return false;
        } 

        return true;
    }

    public void close() {
        Log.notice("TerminalGroupClient.close");
    }

    public void isOrphan() { orphaned = true; }
    public void isRedir() { redirected = true; }



}
