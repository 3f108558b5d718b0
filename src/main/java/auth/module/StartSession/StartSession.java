/*
 * Configures and applies an admission policy that decides whether an inserted token may start a
 * session. The constructor parses the option letters into the shared policy table. Entries are
 * keyed by token type, by a tagged property value, or by "default", and the constructor fills in
 * defaults that depend on which options were given. isMyTokenType runs isMyTokenTypeByToken on the
 * token attributes, which checks the optional property rule first and then the type rule selected
 * by the cause and the -t/-T settings. An accepted token yields a StartSessionClient named from
 * its raw and logical type and id, while a rejection yields null.
 */
package auth.module.StartSession;

import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;
import auth.sdk.Log;
import auth.sdk.ParseOptions;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class StartSession implements Authentication {

    protected String instanceName;
    /**
     * Maps a token type, "default", or propertyTag(propval) to "accept" or "reject"; only the
     * constructor writes it, and each token decision reads it.
     */
    protected Hashtable policy = new Hashtable();
    protected String sessionType = null;
    protected String sessionOptions = null;

    protected static String version = "@(#) StartSession.java 1.16@(#)";

    /**
     * Values for -t and -T: raw looks up the rawType attribute and current looks up type; any
     * other value makes every token with that cause be rejected.
     */
    protected static final String RAW_TOKEN = "raw";
    protected static final String CURRENT_TOKEN = "current";

    /* these values must be unlikely property values: */
    protected static final String PROPERTY_DEFAULT = propertyTag("default");
    /**
     * Tag used when the token lacks the configured property attribute; a -A or -R list cannot
     * produce it because StringTokenizer never returns empty tokens.
     */
    protected static final String PROPERTY_NULL = propertyTag("");

    protected String whichInsertToken = CURRENT_TOKEN;
    protected String whichRedirectToken = CURRENT_TOKEN;
    protected String tokenType = null;
    protected String property = null;
    protected String hotdeskHandlingOpt = null;
    /**
     * Set by -d; each accepted token's attribute table then gets lockaction=disconnect.
     */
    protected boolean disconnectOnLock = false;

    public static Authentication getAuthenticationObject(String instanceName, 
							 String optionString) {
	return new StartSession(instanceName, optionString);
    }

    public StartSession() {

	instanceName = "--BOGUS--";
 	Log.unexpectedError("AuthmoduleOK BOGUS constructor called");
    }

    /**
     * Logs the message and the option summary, then ends the whole process with status 1, so a bad
     * option or combination stops startup instead of being ignored.
     */
    protected static void usage(String message) {

	Log.configError(message);
	Log.configError("usage: [-a acceptTokenType[,type,...]]"
			+ " [-r rejectTokenType[,type,...]]"
			+ " [-s sessionType]"
			+ " [-A onlyPropval[,propval]]"
			+ " [-R rejectPropval[,propval]]"
			+ " [-N]"
			+ " [-p]"
			+ " [-{t|T} whichtoken]"
			+ " [-o tokenType]"
			+ " [-c property]"
			+ " [-h {accept|reject}]"
	    + " [-d]");
	System.exit(1);
    }

    // Property keys stored in `policy' Hashtable:
    private static String propertyTag(String propval) {
	return "PROP@" + propval;
    }

    public StartSession(String instanceName, String optionString) {

	this.instanceName = instanceName;

	// specifiedAccept decides the type default; the other three flags decide the property defaults
	// and the check that -c was given.
	boolean specifiedAccept = false;
	boolean specifiedPropertyAccept = false;
	boolean specifiedPropertyReject = false;
	boolean rejectNullProperty = false;
	
	ParseOptions options =
	    new ParseOptions(optionString, "a:r:s:A:R:Npt:T:o:c:h:d");
	
	Enumeration keys = options.keys();
	while (keys.hasMoreElements()) {
	    Character flag = (Character) keys.nextElement();
	    Object value = options.getValue(flag);
	    String type;
	    
	    switch (flag.charValue()) {
	    case 't': 
		whichInsertToken =  (String) value;
		break;
	    case 'T': 
		whichRedirectToken =  (String) value;
		break;
	    case 's':
		sessionType = (String) value;
		break;
	    // Each comma-separated type becomes an accept entry; a type named in both -a and -r keeps
	    // whichever entry is written last.
	    case 'a':
                specifiedAccept = true;
		{
		    StringTokenizer st = 
			new StringTokenizer((String)value, ",");
		    while (st.hasMoreTokens()) {
			type = st.nextToken();
			policy.put(type, "accept");
			Log.debug(instanceName + " policy " + type + "=accept");
		    }
		}
		break;
            case 'A':
                specifiedPropertyAccept = true;
                {
                    StringTokenizer st =
                        new StringTokenizer((String)value, ",");
                    while (st.hasMoreTokens()) {
                        String tag = propertyTag(st.nextToken());
                        policy.put(tag, "accept");
                        Log.debug(instanceName + " policy "
                                  + tag + "=accept");
                    }
                }
                break;
            case 'R':
                specifiedPropertyReject = true;
                {
                    StringTokenizer st =
                        new StringTokenizer((String)value, ",");
                    while (st.hasMoreTokens()) {
                        String tag = propertyTag(st.nextToken());
                        policy.put(tag, "reject");
                        Log.debug(instanceName + " policy "
                                  + tag + "=reject");
                    }
                }
                break;
            case 'N':
                rejectNullProperty = true;
                break;
	    // -r only adds reject entries and, unlike -a, leaves specifiedAccept false, so the default
	    // stays accept.
	    case 'r':
		StringTokenizer st = new StringTokenizer((String)value, ",");
		while (st.hasMoreTokens()) {
		    type = st.nextToken();
		    policy.put(type, "reject");
		}
		break;
	    case 'p': sessionOptions = "-p"; break;
	    case 'o': tokenType =  (String) value; break;
	    case 'c': property =  (String) value; break;
            case 'h': hotdeskHandlingOpt = (String) value; break;
	    case 'd': disconnectOnLock = true; break;
	    default: 
		usage (instanceName + ": invalid option: '" 
		       + flag.charValue() + "'");
	    }

	}

	// Example: -a card,pseudo gives card=accept, pseudo=accept, default=reject; -r pseudo alone
	// gives pseudo=reject, default=accept. A type literally named default in -a or -r counts as an
	// explicit default and skips this step.
	if (!policy.containsKey("default")) {
	    Log.debug(instanceName + " !policy.containsKey(\"default\") is true");
            if (specifiedAccept) {
                policy.put("default","reject");
            } else {
                policy.put("default","accept");
            }
        }

	// Example: -c group -A staff stores staff's tag as accept, then defaults other values to
	// reject and a missing attribute to accept; adding -N turns the missing case to reject. A
	// value literally named default in -A or -R sets the fallback itself.
	if (property != null) {

	    // When property 'property' has a non-null value propval:

	    // Look in policy for a tag/action pair for (property,
	    // propval), and if not found then for (property, 'default');

	    // When property 'property' has a null value:

	    // Look in policy for a tag/action pair for (property, ''),
	    // and if not found then act as if there was one with action
	    // 'accept'.

	    if (!policy.containsKey(PROPERTY_DEFAULT)) {
		Log.debug(instanceName + " !policy.containsKey(\""
			  + PROPERTY_DEFAULT + "\") is true");
		if (specifiedPropertyAccept) {
		    policy.put(PROPERTY_DEFAULT, "reject");
		} else {
		    policy.put(PROPERTY_DEFAULT, "accept");
		}
	    }

	    if (!policy.containsKey(PROPERTY_NULL)) {
		if (rejectNullProperty) {
		    policy.put(PROPERTY_NULL, "reject");
		} else {
		    policy.put(PROPERTY_NULL, "accept");
		}
	    } else {
		Log.debug(instanceName + " policy.containsKey(\""
			  + PROPERTY_NULL + "\") is true");
	    }

	} else if (specifiedPropertyAccept || specifiedPropertyReject
		   || rejectNullProperty) {
	    // property is null but one or more of the incompatible
	    // property-oriented options have been specified;
	    usage("The -A, -R and -N options must be used with '-c <property>'");
	}
	Log.debug(instanceName + " policy=" + policy);
    }

    public String getName() {
	return new String(instanceName);
    }

    public String getVersion() {
	// The placeholder match is replaced in the static field, so every instance reports Development
	// afterwards.
	if (version.equals("%A%")) {
	    version = "Development";
	}
	return version;
    }

    /**
     * Result of one policy decision; the single-argument form leaves type, id and the raw fields
     * null, which isMyTokenType never reads because it returns on reject.
     */
    protected class ActionToken {
	public String action = null;
	public String type = null;
	public String id = null;
	public String rawType = null;
	public String rawId = null;

	ActionToken(String action) {
	    this.action = action;
	}

	ActionToken(String action, 
		    String type, String id,
		    String rawType, String rawId) {
	    this.action = action;
	    this.type = type;
	    this.id = id;
	    this.rawType = rawType;
	    this.rawId = rawId;
	}
    }

    protected ActionToken isMyTokenTypeByToken(Hashtable attrib) {

	String event = (String) attrib.get("event");

	// Only insert events can be accepted; a redirect cause still needs an insert event to get past
	// this check.
	if (event == null || !event.equals("insert")) {
	    return new ActionToken("reject");
	}

	// the following should always be non-null:
	String type = (String) attrib.get("type");
	if (type == null) {
	    type = "noType";
	}

	String id = (String) attrib.get("id");
	if (id == null) {
	    id = "noId";
	}

	String rawType = (String) attrib.get("rawType");
	String rawId = (String) attrib.get("rawId");
	String cause = (String) attrib.get("cause");

	if (cause == null) {
	    cause = "nocause";
	}

	Log.debug("isMyTokenTypeByToken: type=" + type + ", id=" + id);

	// The property check runs before and independently of the type check, so a property rejection
	// wins even for an accepted type.
	if (property != null) {
	    
	    // When property 'property' has a non-null value propval:
	    
	    // Look in policy for a tag/action pair for (property,
	    // propval), and if not found then for (property, 'default');
	    
	    // When property 'property' has a null value:
	    
	    // Look in policy for a tag/action pair for (property, ''),
	    // and if not found then act as if there was one with action
	    // 'accept'.

	    String propval = (String) attrib.get(property);
	    Log.debug("isMyTokenTypeByToken: Property " + property + "="
		      + (propval != null ? propval : "(null)"));

	    String propertyPolicy = null;
	    if (propval != null) {
		// Example: with group=guest and no entry for guest, the lookup falls back to the default
		// tag, which is reject after -A staff.
		propertyPolicy = (String) policy.get(propertyTag(propval));
		if (propertyPolicy == null) {
		    propertyPolicy = (String) policy.get(PROPERTY_DEFAULT);
		}
	    } else {
		propertyPolicy = (String) policy.get(PROPERTY_NULL);
	    }

	    if (propertyPolicy != null && !propertyPolicy.equals("accept")) {
		Log.debug("isMyTokenTypeByToken: rejecting for property value "
			  + property + "="
			  + (propval != null ? propval : "(null)"));
		return new ActionToken("reject");
	    }
	}

	String action = null;

	// A redirect cause picks the token through -T, any other cause through -t; both start as
	// current.
	if (cause.equals("redirect")) {

	    // Case where a session is being redirected to this token:
		
	    if (whichRedirectToken.equals(RAW_TOKEN)) {
		// A missing rawType finds no entry and falls back to the default below.
		action = rawType == null ? null : (String) policy.get(rawType);
	    } else if (whichRedirectToken.equals(CURRENT_TOKEN)) {
		action = (String) policy.get(type);
	    } else {
		Log.notice("isMyTokenTypeByToken: Invalid token type specified: "
			   + whichRedirectToken);
		// Upon configuration failure, always be conservative;
		return new ActionToken("reject");
	    }
	} else {
		
	    // default, Case where a token has been inserted into 
	    // an access reader:
		
	    if (whichInsertToken.equals(RAW_TOKEN)) {
		action = rawType == null ? null : (String) policy.get(rawType);
	    } else if (whichInsertToken.equals(CURRENT_TOKEN)) {
		action = (String) policy.get(type);
	    } else {
		Log.notice("isMyTokenTypeByToken: Invalid token type specified: "
			   + whichInsertToken);
		// Upon configuration failure, always be conservative;
		return new ActionToken("reject");
	    }
	}

	// Types with no entry take the "default" entry, which the constructor always sets.
	if (action == null) {
	    action = (String) policy.get("default");
	}

	// Anything other than exactly accept becomes reject, so an unexpected action string never
	// admits a token.
	if (action == null || !action.equals("accept")) {
	    action = "reject";
	}

	Log.debug("isMyTokenTypeByToken: action after normalization: " + 
		  (action == null ? "<NULL>" : action));
	return new ActionToken(action, type, id, rawType, rawId);
    }

    /**
     * Example: type mondex with id 0x1F becomes 31. Digits after 0x that are not hex, or that
     * exceed a signed 64-bit value, make Long.parseLong throw NumberFormatException out of
     * isMyTokenType.
     */
    protected String fixupMondexId(String type, String id) {

	// mondex ids given in hex ("0x...") are converted to decimal

	if (type.equals("mondex") && id.startsWith("0x")) {
	    id = Long.toString(Long.parseLong(id.substring(2), 16));
	}
	return id;
    }
    

    public AuthenticationClient isMyTokenType(Hashtable attrib,
					      AccessControl access) {

	Log.debug("StartSession:In isMyTokenType");
	ActionToken aid;

	// Returning null declines the token for this module; only an accepted token goes on to build a
	// client.
	if ((aid = isMyTokenTypeByToken(attrib)).action.equals("reject")) {
	    return null;
	}

	String id = fixupMondexId(aid.type, aid.id);

	// This writes into the caller's attribute table itself, so the caller sees the added entry.
	if (disconnectOnLock) {
	    attrib.put("lockaction", "disconnect");
	}
	// The local name uses the raw type and id as given, and string concatenation renders a missing
	// one as null. The global name uses the current type and the converted id.
	StartSessionClient client = new StartSessionClient(access,
							   this,
							   aid.rawType + "." +
							   aid.rawId,
                                                           aid.type + "." + id,
							   sessionType,
							   sessionOptions);

	if (client == null)
	    return null;
	return client;

    }

}
