package auth.module.StartSession;

import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;

import java.util.Hashtable;

public class StartSessionClient implements AuthenticationClient {

    protected AccessControl access;
    protected String myTokenType = null;
    protected String myTokenId = null;
    protected String localName;
    protected String globalName;
    protected Authentication module;
    protected String sessionType;
    protected String sessionOptions;


    public StartSessionClient() {
    }

    protected StartSessionClient(AccessControl access,
				 Authentication module,
				 String rawname,
                                 String logicalname,
				 String sessionType,
				 String sessionOptions) {

	this.access = access;
	this.module = module;
	this.sessionType = sessionType;
	this.sessionOptions = sessionOptions;
	// Blank options count as none, so no " -- " separator is added.
	if (this.sessionOptions != null) {
		this.sessionOptions = this.sessionOptions.trim();
		if (this.sessionOptions.length() == 0) {
			this.sessionOptions = null;
		}
	}
	this.localName = rawname;
	this.globalName = logicalname;
    }

    public String getLocalName() {
	return localName;
    }

    public String getGlobalName() {
	return globalName;
    }

    public String getModuleName() {
	return module.getName();
    }

    /**
     * Formatted as "host:port".
     */
    public String getSessionManagerId() {
	return (access.getDefaultSessionHost() + ":" +
		access.getDefaultSessionPort());
    }

    public String getServiceInitCommand() {

	String command;
	if (sessionType != null) {
	    command = access.getServiceStartCommand(sessionType);
	} else {
	    command = access.getServiceStartCommand("default");
	}

	if (sessionOptions != null) {
		// Example: start command "startsvc" with options "-p" gives "startsvc -- -p".
		command = command + " -- " + sessionOptions;
	}
	return command; 
    }

    // 
    // connReq: Handle a connection request from the server.
    //

    public boolean connReq(Hashtable params) {   

	// -- cache the parameters, as neccessary
	
	myTokenType = (String) params.get("type");
	myTokenId = (String) params.get("id");

	// -- If we don't know the token type, we probably
	//    wouldn't have been called, so reject the connection

	if (myTokenType == null) {
	    // The denial is sent to the server before the connection is refused.
	    Hashtable reply = new Hashtable(3);
	    reply.put("access", "denied");
	    reply.put("cause", "invalid token type");
	    access.send("discInf", reply);     
	    return false;
	}

	// Allow the connection.
	return access.connect("all connections allowed");
    }

    public boolean message(String command, Hashtable params) { 

	if (command.equals("infoReq") || command.equals("sessionReq")) {

	    // Process query/status information:
	    // --------------------------
	    // Disconnect on a "remove" event when the removed token type
	    // matches the token type at connection time (myTokenType), or
	    // when a card is removed and the connected token is not a
	    // pseudo token.

	    String event = (String) params.get("event");
	    String type = (String) params.get("type");
	    if (event != null && event.equals("remove")) {
		if (type != null) {
		    // myTokenType is non-null only after connReq succeeded. Removing a "card" ends any
		    // session whose own token is not "pseudo".
		    if (type.equals (myTokenType) ||
			(!myTokenType.equals ("pseudo") &&
			 type.equals ("card"))) {
			access.disconnect("token removed: " + 
					  myTokenType + "." +
					  myTokenId);
			return false;
		    }
		}
	    }
                       
	    // do we have an insert?

	    if (event != null && event.equals("insert")) {

		// Another token was inserted: disconnect this session.

	    	access.disconnect("token removed: " + myTokenType);
		return false;
	    }

	} else if (command.equals("discReq")) {
	    access.disconnect("discReq-or-terminated");
	    return false;
        }

	// True keeps the connection; every path that disconnects returns false.
	return true;
    }

    public void close() {
	/* currently doing nothing */
    }

}
