package auth.protocol;

import auth.sdk.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * Represents the commands that the authd server can receive from a token daemon.
 *
 * Instances are of this class are either
 * <ul>
 * <li> invalid: Default instances are invalid and represent invalid commands
 * <li> classified: Every instance has a command type of the type "<type>[0..]"
 * from the above list (The type is set by new instances of this class based on
 * the reported command name.
 * <li> parameterised: Optionally they carry a set of parameters for valid
 * commands. The default is that a parameterised instances are valid.
 *  instances that are created with null parameters are set to be invalid.
 * </ul>
 *
 * @see #getCommandType()
 * @see #getParams()
 * @see #isValid()
 */
public class ClientCommand
{
    /** Token event (insert/remove/redirect) */
    public static final int TOKEN_EVENT = 0;
    /** Info request for Smartcard */
    public static final int INFO_SMARTCARD = 1;
    /** Key response (sent during insertion sequence) */
    public static final int KEY_RESPONSE = 2;
    /** Connect Response (sent during insertion sequence) */
    public static final int CONNECT_RESPONSE = 3;
    /** Disconnect request from client */
    public static final int DISCONNECT_REQUEST = 4;
    /** Disconnect response (sent after authd told client to disconnect) */
    public static final int DISCONNECT_RESPONSE = 5;
    /** Keep alive request from client */
    public static final int KEEPALIVE_REQUEST = 6;
    /** Keep alive response (sent in response to authd sent ka request) */
    public static final int KEEPALIVE_RESPONSE = 7;
    /** Response to earlier controlReq. */
    public static final int CONTROL_RESPONSE = 8;
    /** Client claims there was a protocol error from authd. */
    public static final int PROTOCOL_ERROR = 9;
    /** Invalid. **/
    public static final int INVALID = -1;

    /**
     * The name of the namespace for console ids on legacy clients.
     * Typically {@code IEEE802.} ids will be 12 digits long (lowercase hex).
     */
    public static final String IEEE802_NAMESPACE = "IEEE802";
    /**
     * The fixed id length for the legacy namespace.  Fixed length id helps with
     * sanity checks, etc.
     */
    public static final int IEEE802_ID_LENGTH = 12;

    /**
     * The name of the namespace used by new clients.  Will be naturally
     * distinct from {@link #IEEE802_NAMESPACE}.
     */
    public static final String KEYED_NAMESPACE = "MD5";
    /**
     * The fixed length of ids for the new namespace.
     */
    public static final int KEYED_ID_LENGTH = 32;

    /**
     * A token of this type must carry the terminal's own id ('sn') as its id. See checkTokenMatch.
     */
    public static final String PSEUDO_TOKEN = "pseudo";

    /**
     * This separates the boot version inside 'fw', as in "4-4-2,Boot:4-4-2".
     */
    public static final String BOOTVER_PREFIX = ",Boot:";

    private static final String[] INSERT_CAUSE_VALUES = { "insert", "redirect" };
    private static final String[] DISC_CAUSE_VALUES = { "redirect", "keepAliveExpiry", "bye", "disc", "mtu", "authFailed" };
    private static final String[] EVENT_VALUES = { "insert", "remove" };
    private static final String[] STATE_VALUES = { "connected", "disconnected" };
    private static final String[] ACCESS_VALUES = { "allowed", "denied" };
    private static final String[] BOOL_VALUES = { "true", "false" };
    private static final String[] NUM_1_VALUES = { "1" };
    private static final String[] NUM_01_VALUES = { "0", "1" };
    private static final String[] NAMESPACE_VALUES = { IEEE802_NAMESPACE, KEYED_NAMESPACE };
    private static final String[] OLD_NAMESPACE_VALUES = { IEEE802_NAMESPACE  };
    /**
     * This allows 1 to 64 characters, matching MAX_VERSION_LEN. A comma is legal here, so the boot
     * suffix is recognised by its prefix.
     */
    private static final String FWVER_PATTERN = "[a-zA-Z0-9][-_.,+:a-zA-Z0-9=]{0,63}";
    /**
     * The boot part is optional. When present it is the 6 character prefix followed by 1 to 64
     * characters.
     */
    private static final String BOOTVER_PATTERN = "(?:" + BOOTVER_PREFIX + "[a-zA-Z0-9][-_.+:a-zA-Z0-9 ;()]{0,63})?";

    private static final java.util.regex.Pattern MODEL_MATCH =
        java.util.regex.Pattern.compile("[a-zA-Z][-,_a-zA-Z0-9]*");
    private static final java.util.regex.Pattern TYPE_MATCH =
        java.util.regex.Pattern.compile("[a-zA-Z][-_a-zA-Z0-9]*");
    private static final java.util.regex.Pattern ID_MATCH =
        java.util.regex.Pattern.compile("[a-zA-Z0-9][-_a-zA-Z0-9]*");
    private static final java.util.regex.Pattern FW_MATCH =
        java.util.regex.Pattern.compile(FWVER_PATTERN + BOOTVER_PATTERN);
    private static final java.util.regex.Pattern SW_MATCH =
        java.util.regex.Pattern.compile("[a-zA-Z0-9][-_.,+:/a-zA-Z0-9]*");
    /**
     * This matches pairs of hex digits only, so odd-length strings fail. The empty string matches.
     */
    private static final String HEXSTR_PATTERN = "(?:\\p{XDigit}\\p{XDigit})*";
    /**
     * One hex run, optionally followed by '-' and a second run. An empty value also passes.
     */
    private static final java.util.regex.Pattern HEX_IP_MATCH =
        java.util.regex.Pattern.compile(HEXSTR_PATTERN + "(?:-" + HEXSTR_PATTERN + ")?");

    /** Maximum allowed length of the token type */
    private static final int MAX_TYPE_LEN = 32;
    /** Maximum allowed length of the token model */
    private static final int MAX_MODEL_LEN = 32;
    /** Maximum allowed length of the token id */
    private static final int MAX_TOKEN_LEN = 64;
    /**
     * This limit is shared by the firmware base version and by 'sw'.
     */
    private static final int MAX_VERSION_LEN = 64;
    /**
     * 64 + 6 = 70 characters for the optional boot suffix including its prefix.
     */
    private static final int MAX_BOOTVER_LEN = MAX_VERSION_LEN + BOOTVER_PREFIX.length();

    private static final int MAX_HEX_IP_LEN = 32;

    /**
     * Replace "corona" in console names with "SunRay".
     */
    private static final String CORONA_NAME = "corona";
    private static final String SUNRAY_NAME = "SunRay";


    /**
     * This is the name exactly as reported. It is kept even when the command is invalid.
     */
    private String command;
    /** THE COMMAND TYPE */
    private int type;
    /** All parameters for this command */
    private Hashtable params;

    /**
     * It is set and read only through the accessors below.
     */
    private String fullMessage;

    /**
     * Returns the type of command denoted by the given command name.
     * @see #getCommandType()
     */
    public static int classifyCommand(String name)
    {
        // A null name throws NullPointerException, and the constructors pass their name straight
        // through.
        if (name.equals("keepAliveReq"))
            return KEEPALIVE_REQUEST;
        else if (name.equals("keepAliveRsp"))
            return KEEPALIVE_RESPONSE;
        else if (name.equals("infoReq") || name.equals("sessionReq"))
            return TOKEN_EVENT;
        else if (name.equals("infoSmartCard"))
            return INFO_SMARTCARD;
        else if (name.equals("keyRsp"))
            return KEY_RESPONSE;
        else if (name.equals("connRsp"))
            return CONNECT_RESPONSE;
        else if (name.equals("discRsp"))
            return DISCONNECT_RESPONSE;
        else if (name.equals("discReq"))
            return DISCONNECT_REQUEST;
        else if (name.equals("controlRsp"))
            return CONTROL_RESPONSE;
        else if (name.equals("protocolErrorReq"))
            return PROTOCOL_ERROR;
        else
        {
            // Unknown names are classified INVALID, and validateParams then leaves params null.
            return INVALID;
        }
    }

    /**
     * Create a classified ClientCommand.  If the parameter list is null
     * or if the list of required parameters does not parse, then the
     * command will be set to {@link #INVALID}.
     * @param name Command name for the newly created client command
     *        (Command names are generally the the names of the requests and
     *        responses followed by the suffix 'Req' or 'Rsp').
     * @param rawParam List of raw paramaters for this command
     */
    public ClientCommand( String name, Hashtable rawParam )
    {
        // Validation is on by default.
        this( name, rawParam, true );
    }

    /**
     * Create a classified ClientCommand.  A parameter validation is done if
     * the {@code checkParams} parameter is true.  If checkParams is false,
     * then the parameter list is entered completely unexamined into the
     * command.  Invalid or null parameter lists set the command type to
     * {@link #INVALID}.
     * @param name Command name for the newly created client command
     *        (Command names are generally the the names of the requests and
     *        responses followed by the suffix 'Req' or 'Rsp').
     * @param rawParam List of raw paramaters for this command
     * @param checkParams boolean indicating whether the raw parameters should
     *        be checked and sanitised.
     */
    public ClientCommand( String name, Hashtable rawParam, boolean checkParams )
    {
        // The type must be set before validateParams, whose switch depends on it. An unknown name
        // stays INVALID either way.
        command = name;
        type = classifyCommand( name );
        if ( checkParams )
            validateParams( rawParam );
        else
        {
            // Unchecked mode stores the caller's table itself, so later changes to that table show
            // through this command.
            params = rawParam;
            // With checkParams false, a command with an unknown name keeps its non-null params but
            // is still INVALID.
            if ( params == null ) type = INVALID;
        }
    }


    public void setFullMessage(String value)
    {
        this.fullMessage = value;
    }

    public String getFullMessage()
    {
        return(this.fullMessage);
    }

    /**
     * Returns the name of this client command.  (The command names
     * are the same as documented for the constructor parameter
     * {@code name})
     */
    public String getCommand() { return command; }

    public boolean is(int type) { return this.type == type; }

    /**
     * Returns the type of this client command.
     * @see #getCommand()
     * @see ClientCommand
     */
    public int getCommandType() { return type; }

    /** Returns the list of parameters associated with this client command. */
    public Hashtable getParams() { return params; }

    /**
     * Returns a new Hashtable of the parameters of this ClientCommand,
     * without changing the parmareters of either the current instance
     * or the given parameter list.
     * If a parameter of the same name exists in both lists, then the
     * parameter of this client command takes precedence.
     * If the given parameter list is null, then the result is a copy of
     * the parameters of this command.
     * @param rawParams parameter list with additional parameters not
     *        currently part of this command
     */
    public Hashtable mergeParams( Hashtable rawParams )
    {
        if ( rawParams != null )
        {
            // Hashtable.clone is shallow, so keys and values are shared with rawParams, but
            // neither input table is modified.
            Hashtable result = (Hashtable)rawParams.clone();
            // This command's own values are copied last, so they win over rawParams. params must
            // be non-null, as it is for a valid command.
            result.putAll(params);  // Overwrite other params
            return result;

        }
        else
            return (Hashtable)params.clone();
    }


    /** Sets the given parm to the given value in this command. */
    public void setParam( String key, String value )
    {
        // Hashtable rejects null values, so value must be non-null. params is null for a command
        // left invalid by validation.
        params.put( key, value );
    }

    /** Returns true if this command has the given parameter. */
    public boolean hasParam( String key ) {
        return params.containsKey(key);
    }

    /**
     * Returns the given parmaeter of the current command, or
     * {@code null} if the key does not exist in this command.
     */
    public String getParam( String key ) {
        return (String)params.get(key);
    }

    /**
     * Returns false if this instance is invalid, i.e. represents
     * a client command that did not parse.
     */
    public boolean isValid() { return type != INVALID; }

    /**
     * Returns true if this comand has a 'namespace' parameter and that
     * parameter has the value {@link #IEEE802_NAMESPACE} used by legacy clients.
     */
    public boolean isLegacyClient()
    {
        // Validated commands always have a namespace, defaulted to IEEE802, so a client that
        // omitted it counts as legacy.
        return IEEE802_NAMESPACE.equals(getParam("namespace"));
    }

    public void setRawTokenFromToken()
    {
        // Requires both 'type' and 'id' to be present, since a missing one would put a null value.
        setParam("rawType", getParam("type"));
        setParam("rawId", getParam("id"));
    }


    public String getRawTokenId()
    {
        String type = getParam("rawType");
        if (type == null)
            type = "unknown";
        else if (!TYPE_MATCH.matcher(type).matches())
            type = "invalid";

        String id = getParam("rawId");
        if (id == null)
            id = "unknown";
        else if (!ID_MATCH.matcher(id).matches())
            id = "invalid";

        // The fallbacks keep the result printable. Example: rawType "card" and rawId "abc" give
        // "card.abc", while a missing id gives "card.unknown".
        String token = type + "." + id;
        // The combined string is capped at MAX_TOKEN_LEN.
        if (token.length() > MAX_TOKEN_LEN)
            token = "invalid.length";
        return(token);
    }


    /**
     * Returns true if client command is consistent with prior client requests by
     * this connection.  So far the checks shall be content-preserving.
     *
     * If an inconsistency is found, a notice is logged and false is returned.
     *
     * @param older prior client command on this connection. Pass in
     *        {@code null} for checks on the first command from the client
     */
    public boolean isConsistentWith(ClientCommand older)
    {
        // An invalid command is never consistent, whatever came before.
        if ( !isValid() )
            return false;

        if (older == null)
        {
            // On the first command of a connection, only messages a client may send unprompted
            // pass, plus a few tolerated replies.
            switch(type)
            {
            case TOKEN_EVENT:  // insert/remove/redirect
            case DISCONNECT_REQUEST:
            case KEEPALIVE_REQUEST:
                return true;

            case PROTOCOL_ERROR:
                // XXXX MED authd may seem handle those late protocol errors
                // instead of dropping the connection
                return true;

            // These replies make sense only after authd has spoken first, so they cannot open a
            // connection.
            case INFO_SMARTCARD:
            case KEY_RESPONSE:
            case CONNECT_RESPONSE:
            case CONTROL_RESPONSE:
                return false;

            case DISCONNECT_RESPONSE:
            case KEEPALIVE_RESPONSE:
                // XXXX MED Shouldn't we be very strict here ?
                return true;

            // All ten valid types have cases, so this catches only a type added to classifyCommand
            // without one here.
            default:
                // Assume that we cannot trust response packets from clients
                return false;
            }
        }

        // The two checks differ. isConsistent fails when a key first appears in a later command,
        // and isValueConsistent fails only when both commands carry the key with different values.
        // So 'pn' and 'clientDH' may show up later in the sequence, but the identity fields may
        // not.
        return (isConsistent("namespace", params, older.params)
                && isConsistent("sn", params, older.params)
                && isConsistent("hw", params, older.params)
                && isConsistent("sw", params, older.params)
                && isConsistent("fw", params, older.params)
                && isValueConsistent("pn", params, older.params)
                && isValueConsistent("clientDH", params, older.params));
    }

    public String toString()
    {
        return (command + " " + params);
    }

    //----------------- Privates -------------------
    /**
     * Validate the parameters of a client command.  All parameters that
     * have values, are expected to have at least consistent content, wheras
     * parameters that do not have a value should no longer exist in the
     * parameter set of the client command.
     * @param rawParam parameter set of unknown, potentially malformed content
     */
    private boolean validateParams( Hashtable rawParam )
    {
        // Parameter null is handled here. The rest needs to be handled
        // by strict parsing routines to make validation lightweight
        if ( rawParam == null )
        {
            type = INVALID;
            params = null;
            return false;
        }

        // Priority level for logging undesired keys.  Only relax the
        // default for known irrelevant keys.
        boolean shouldLogIgnored = true;
        // Validators signal a missing required or illegal value by throwing. Any exception here,
        // including ClassCastException and NullPointerException, leaves the command invalid rather
        // than escaping the constructor.
        try
        {
            switch ( type )
            {
            case TOKEN_EVENT:
                // infoReq and sessionReq share TOKEN_EVENT, and only the command name tells the
                // legacy form apart.
                params = validateTokenEventParams( rawParam, command.equals("infoReq") );
                break;
            case INFO_SMARTCARD:  // No handling as yet
                params = validateInfoSmartCardParams( rawParam );
                // Control and smartcard replies keep only a few keys, so their other raw keys are
                // not logged.
                shouldLogIgnored = false;
                break;
            case KEY_RESPONSE:
                params = validateKeyRspParams( rawParam );
                break;
            case CONNECT_RESPONSE:
                params = validateConnRspParams( rawParam );
                break;
            case DISCONNECT_REQUEST:
                params = validateDiscReqParams( rawParam );
                break;
            case DISCONNECT_RESPONSE:
                params = validateDiscRspParams( rawParam );
                break;
            case KEEPALIVE_REQUEST:
                params = validateKeepAliveReqParams( rawParam );
                break;
            case KEEPALIVE_RESPONSE:
                params = validateKeepAliveRspParams( rawParam );
                break;
            case CONTROL_RESPONSE:
                params = validateControlRspParams( rawParam );
                shouldLogIgnored = false;
                break;
            case PROTOCOL_ERROR:
                params = validateProtocolErrorParams( rawParam );
                break;
            default: // Cannot handle this command (unknown or bug)
                // This is reached only for INVALID, since every valid type has a case.
                params = null; // Mark command as invalid again
                break;
            }
        }
        catch (Exception e)
        {
            Log.unexpectedError( "Invalid params for '" + command + "': " + e );
            params = null;
        }

        // A non-null raw table can still end here as INVALID.
        if ( params == null )
        {
            type = INVALID;
            return false;
        }

        // This compares the sanitised table against the raw one, so keys dropped for illegal
        // values are reported again here.
        if ( shouldLogIgnored )
            logIgnored( params, rawParam );

        return true;
    }

    /**
     * Checks whether the value of the key is consistent across commands
     * by comparing corresponding field at the new and old protocol message.
     *
     * @param key	command parameter key.
     * @param newer	new query string.
     * @param older	old query string.
     * @return	        true if consistent, false otherwise.
     */
    private boolean isConsistent(String key, Hashtable newer, Hashtable older)
    {
        // A key absent from the newer command passes. When present, it must also be present in the
        // older command with an equal value. Otherwise the notice shows Expected=null.
        if (!newer.containsKey(key))
            return true;

        if (older.containsKey(key) &&
            newer.get(key).equals(older.get(key)))
            return true;

        Log.notice("Inconsistent value for " + key + " in " + command +
            ": Found=" + newer.get(key) + ", Expected=" + older.get(key));
        return false;
    }

    private boolean isValueConsistent(String key, Hashtable newer, Hashtable older)
    {
        if (!newer.containsKey(key))
            return true;

        // An absent older value passes, and only a conflicting one fails.
        if (older.containsKey(key) &&
            !newer.get(key).equals(older.get(key)))
        {
            Log.notice("Inconsistent value for " + key + " in " + command +
                ": Found=" + newer.get(key) + ", Expected=" + older.get(key));
            return false;
        }
        return true;
    }

    /**
     * Log all uncopied parameter values.
     */
    private void logIgnored(Hashtable param, Hashtable rawParam)
    {
        // Keys present in the raw table but absent from the sanitised one are reported. 'pn' is
        // never reported.
        Enumeration e = rawParam.keys();
        while (e.hasMoreElements())
        {
            String key = (String) e.nextElement();
            if (!param.containsKey(key))
            {
                if (!(key.equals("pn")))
                    Log.debug("Ignoring unknown/unnecessary parameter '" + key + "' for " + command);
            }
        }
    }

    /**
     * @param isOldReq true for the legacy infoReq command.
     */
    private Hashtable validateTokenEventParams( Hashtable rawParam, boolean isOldReq ) throws Exception
    {
        Hashtable param = validateBasicParams( rawParam, isOldReq );

        checkRequiredValue( param, rawParam, "event", EVENT_VALUES );
        checkRequiredValue( param, rawParam, "type", TYPE_MATCH, MAX_TYPE_LEN );
        // 'id' is optional, but an id that is present and malformed throws. 'state' on the next
        // line is only dropped when malformed.
        checkExpectedValue( param, rawParam, "id", ID_MATCH, MAX_TOKEN_LEN );
        getExpectedValue( param, rawParam, "state", STATE_VALUES ); // though expected, not enforced
        // This must follow validateBasicParams and the type/id copies, because it reads 'type',
        // 'id' and 'sn' (and 'raw_sn') from param.
        checkTokenMatch( param, "type", "id" );

        // The cast and the dereference are valid because checkRequiredValue above has thrown if
        // 'event' is absent or not in EVENT_VALUES.
        boolean isInserting = ((String)param.get("event")).equals("insert");

        if ( isInserting )
        {
            getExpectedValue( param, rawParam, "tokenSeq" );
            getExpectedValue( param, rawParam, "startRes" );
            getValue( param, rawParam, "initState", NUM_01_VALUES );
            getValue( param, rawParam, "firstServer", HEX_IP_MATCH, MAX_HEX_IP_LEN );
            getValue( param, rawParam, "ddcconfig" );
            getValue( param, rawParam, "barrierLevel" );
            getValue( param, rawParam, "MTU" );
            getValue( param, rawParam, "realIP" );
            getValue( param, rawParam, "clientRand" );

            // XXXX NOW keytypes and clientsignature can be 'set', but must we deal with it?
            getValue( param, rawParam, "keyTypes" );
            getValue( param, rawParam, "atr" );
            getValue( param, rawParam, "atr.hs" );
            getValue( param, rawParam, "atr.hist_len" );

            boolean isRedirect = false;

            // The cause tells whether this insertion is a redirect.
            checkRequiredValue( param, rawParam, "cause", INSERT_CAUSE_VALUES );
            isRedirect = ((String)param.get("cause")).equals("redirect");

            // forceInsert=true also marks the insertion as a redirect.
            if ( getValue( param, rawParam, "forceInsert", BOOL_VALUES ) &&
                 ((String)param.get("forceInsert")).equals("true") )
            {
                isRedirect = true;
            }

            // Redirected insertions carry the real token and the filtered redirect properties.
            if ( isRedirect )
            {
                getExpectedValue( param, rawParam, "realType", TYPE_MATCH, MAX_TYPE_LEN );
                getExpectedValue( param, rawParam, "realId", ID_MATCH, MAX_TOKEN_LEN );
                addRedirectProps( param, rawParam, "redirectProps" );
                getValue( param, rawParam, "roamInitiated", BOOL_VALUES );

                checkTokenMatch( param, "realType", "realId" );
            }

            // Do hw and fw checking last.
            if ( !param.containsKey( "hw" ) )
                throw new Exception( "Connecting client does not specify Model ('hw')" );

            // Either version satisfies this. For infoReq 'sw' is never read, so legacy clients
            // must send 'fw'.
            if ( !param.containsKey( "fw" ) &&
                 !param.containsKey( "sw" ) )
                throw new Exception( "Connecting client does not specify firmware or software version ('hw')" );
        }
        return param;
    }

    private Hashtable validateInfoSmartCardParams( Hashtable rawParam ) throws Exception
    {
        Hashtable param = validateBasicParams( rawParam );

        // XXXX NOW all optional,maybe there are other reserved tags?
        // XXXX NOW Should we transmit the ATR back to the server?
        getValue( param, rawParam, "tag" );
        return param;
    }

    private Hashtable validateKeyRspParams( Hashtable rawParam ) throws Exception
    {
        Hashtable param = validateBasicParams( rawParam );

        // All three are required, but their content is copied unchecked.
        getRequiredValue( param, rawParam, "clientKey" );
        getRequiredValue( param, rawParam, "keyType" );
        getRequiredValue( param, rawParam, "clientSignature" );

        // Expected to occur in token insertion sequence. even on session key request.
        getExpectedValue( param, rawParam, "tokenSeq" );
        getValue( param, rawParam, "clientDH" );
        // 'pn' may arrive here first. isValueConsistent tolerates its later appearance.
        getValue( param, rawParam, "pn" );
        return param;
    }

    private Hashtable validateConnRspParams( Hashtable rawParam ) throws Exception
    {
        Hashtable param = validateBasicParams( rawParam );

        // XXXX NOW tiptype is not submitted,but might be interned by fw
        checkRequiredValue( param, rawParam, "access", ACCESS_VALUES );
        checkRequiredValue( param, rawParam, "state", STATE_VALUES );

        // pn may be missing, so it is only expected, not required.
        //
        // Should we reflect the pn in the client node ? Maybe it is
        // security relevant to always be able to attribute a processing
        // node to a connection request.

        getExpectedValue( param, rawParam, "pn" );
        getExpectedValue( param, rawParam, "dmXid" );

        if ( !param.containsKey("pn") )
            Log.clientError( "Rendering port number 'pn' missing in connRsp message" );

        // XXXX MED Do we need to check the token sequence in connRsp?
        getValue( param, rawParam, "tokenSeq" );
        getValue( param, rawParam, "clientDH" );
        getValue( param, rawParam, "keyType" );
        getValue( param, rawParam, "clientSignature" );
        return param;
    }

    private Hashtable validateDiscReqParams( Hashtable rawParam ) throws Exception
    {
        Hashtable param = validateBasicParams( rawParam );

        // A cause outside DISC_CAUSE_VALUES is dropped, not rejected.
        getExpectedValue( param, rawParam, "cause", DISC_CAUSE_VALUES );
        getExpectedValue( param, rawParam, "state", STATE_VALUES ); // state should be "disconnected"
        // The format of this value is not checked.
        getExpectedValue( param, rawParam, "type" );  // Holds the token type for the cause
        return param;
    }

    private Hashtable validateDiscRspParams( Hashtable rawParam ) throws Exception
    {
        Hashtable param = validateBasicParams( rawParam );
        // XXXX MED does the discRsp contain all it shall,any other parms?
        getExpectedValue( param, rawParam, "state", STATE_VALUES );
        return param;
    }

    private Hashtable validateKeepAliveReqParams( Hashtable rawParam ) throws Exception
    {
        Hashtable param = validateBasicParams( rawParam );

        getExpectedValue( param, rawParam, "state", STATE_VALUES );
        getValue( param, rawParam, "byteCount" );
        getValue( param, rawParam, "connTime" );
        getValue( param, rawParam, "idleTime" );
        getValue( param, rawParam, "lossCount" );
        getValue( param, rawParam, "pktCount" );
        getValue( param, rawParam, "latency" );
        return param;
    }

    private Hashtable validateKeepAliveRspParams( Hashtable rawParam ) throws Exception
    {
        Hashtable param = validateBasicParams( rawParam );
        // XXXX MEd Does the keepAliveRsp contain any params?
        return param;
    }

    private Hashtable validateControlRspParams( Hashtable rawParam ) throws Exception
    {
        Hashtable param = validateBasicParams( rawParam );
        // XXX MED We may want to log issuing the control requests in the server log.
        // The rest interface would want to log this to a per-process audit trail.
        // Could be useful to sanity-check control responses wrt. to issued command.
        getValue( param, rawParam, "tag");
        getValue( param, rawParam, "error" );
        return param;
    }

    // This protocol entry is to allow the client to disavow the responsibility
    // of not having delivered the connection keys to authd.
    private Hashtable validateProtocolErrorParams( Hashtable rawParam ) throws Exception
    {
        Hashtable param = validateBasicParams( rawParam );
        // XXX LOW Should we place more restrictions on this command?
        getExpectedValue( param, rawParam, "cause" );
        return param;
    }


    /* ---------------------------- Basic parameter handling ------------------------- */

    /**
     * Implement core parameter check that can be used by all message types.
     *  _: should be 1 for this protocol version,maybe omitted
     * @param rawParam All parameters with raw values which were given with the command
     */
    private Hashtable validateBasicParams( Hashtable rawParam ) throws Exception
    {
        return validateBasicParams( rawParam, false );
    }


    /**
     * Implement core parameter check that can be used by all message types.
     *  _: should be 1 for this protocol version,maybe omitted
     * @param rawParam All parameters with raw values which were given with the command
     * @param isOldReq true for the legacy infoReq command; only the legacy
     *                 namespace is accepted and no 'sw' is read.
     */
    private Hashtable validateBasicParams( Hashtable rawParam, boolean isOldReq ) throws Exception
    {
        // This is a fresh table, and only keys copied explicitly below survive validation.
        Hashtable param = new Hashtable();

        // XXXX We might need to generate our own namespace identifier if no '_' has been
        // XXXX set. Otherwise we might not be able to handle later protocol change (when
        // XXXX key namespaces are changed ?)
        checkValue( param, rawParam, "_", NUM_1_VALUES );
        // The legacy infoReq accepts only the IEEE802 namespace. A present but unlisted value
        // throws and invalidates the command. An absent value falls back to IEEE802.
        String[] knownNamespaces = (isOldReq) ? OLD_NAMESPACE_VALUES : NAMESPACE_VALUES;
        checkValueWithDefault( param, rawParam, "namespace", knownNamespaces, IEEE802_NAMESPACE );

        // XXXX MED Theoretically we could test the sn to be 
        // XXXX LONG enough to have enough entropy,but this would be 
        // XXXX not be backwards compatible anymore with old clients.
        getRequiredValue( param, rawParam, "sn" );
        // This runs only after the namespace has been filled in, by the client's value or by the
        // IEEE802 default, because checkClientId dereferences the namespace and judges the length
        // of 'sn' by it.
        checkClientId(param, "namespace", "sn");
        // XXXX MED We might be interested in qualifying all clients with their clientDH key 
        // XXXX MED as a counter measure against 'SIM swapping'... ;-)

        if ( getExpectedValue( param, rawParam, "hw", MODEL_MATCH, MAX_MODEL_LEN ) )
        {
            String keyValue = (String)param.get("hw");
            // MODEL_MATCH admits only ASCII letters, digits, '-' and '_', so lowercasing keeps
            // every index aligned with the original value. Only the first occurrence is replaced.
            // Both names are 6 characters long, so the result still fits MAX_MODEL_LEN. Example:
            // "CoronaP1" becomes "SunRayP1".
            int indx = keyValue.toLowerCase().indexOf(CORONA_NAME);
            if (indx != -1)
            {
                String newValue = keyValue.substring(0, indx) + SUNRAY_NAME +
                    keyValue.substring(indx + CORONA_NAME.length(), keyValue.length());

                Log.debug("Sanitizing hw parameter: Corona->SunRay");
                param.put("hw", newValue);
            }
        }

        // XXXX MED How to qualify firmware version numbers?
        getValue( param, rawParam, "fw", FW_MATCH,
                  MAX_VERSION_LEN + MAX_BOOTVER_LEN );  // e.g. "4-4-2,Boot:4-4-2"
        // Legacy infoReq never reads 'sw'.
        if (!isOldReq)
            getValue( param, rawParam, "sw", SW_MATCH,
                      MAX_VERSION_LEN );
        return param;
    }


    private static final java.util.regex.Pattern LOWERCASE_HEX_STRING
            = java.util.regex.Pattern.compile("[0-9a-z]*");
    // Check, because lazy programmers might use upper case MAC addresses
    private static final String UPPERCASE_HEX_STRING = "[0-9A-Z]*";
    /**
     * Check client id by number of digits and lower case.  (Standard namespace 'sn'
     * values from clients should be lower case hex).
     *
     * External clients and authd must use lower case, to make life easier for
     * potential hash implementations and such.
     * @param param container for sanitised values.
     * @param nsKey name of the key with the namespace name.
     * @param snKey name of the key with the client id.
     */
    public static void checkClientId(Hashtable param, String nsKey, String snKey)
       throws Exception
    {
        final String namespace = (String)param.get(nsKey);
        final String sn =(String) param.get(snKey);

        boolean length_ok =false;
        // The id length is tied to the namespace: 12 characters only for IEEE802 and 32 only for
        // MD5. Any other length, including an empty id, throws.
        switch(sn.length())
        {
        case IEEE802_ID_LENGTH:
            length_ok= namespace.equals(IEEE802_NAMESPACE);
            break;

        case KEYED_ID_LENGTH:
            length_ok =namespace.equals(KEYED_NAMESPACE);
            break;

        default:
            break;
        }
        if (!length_ok)
        {
            throw(new Exception("Unexpected length of " + namespace +
                    " client id: '" + sn + "' "));
        }

        if ( ! LOWERCASE_HEX_STRING.matcher(sn).matches())
        {
            // Accept an upper case MAC address and convert it to lower case
           if (namespace.equals(IEEE802_NAMESPACE) &&
               sn.matches(UPPERCASE_HEX_STRING))
           {
                Log.clientError("MAC address ('sn') submitted in upper case." +
                        "Trying autoconverted value.");
                param.put(snKey, sn.toLowerCase(Locale.US));
                // XXXX Not sure we should cross the namespace boundary for this ?
                param.put("raw_sn", sn);
            }
            else
                throw(new Exception("Illegal characters in " + namespace +
                        " client id: '" + sn + "' "));
        }
    }

    /**
     * Check whether the name and id in the pair of given keys has a matching
     * value in the param set.  For the token type {@link #PSEUDO_TOKEN} the id
     * must match either the sanitised or the raw client id ('sn').
     * @param param hashtable to use for lookup
     * @param typeName key of the token type
     * @param idName corresponding key of the token id
     * @throws Exception If there is an existing type value which does not
     *                   match with the allowed pseudo values
     */
    private static void checkTokenMatch(Hashtable param, String typeName, String idName)
        throws Exception
    {
        // The type/id pair is optional as a whole. An id without a type throws, while a type
        // without an id is accepted.
        if ( !param.containsKey(typeName) )
        {
            if ( param.containsKey(idName) )
                throw new Exception( "Message contains " + idName + ", but no " + typeName );
            // This is fine, the type-id pair is optional
            return;
        }
        String type = (String)param.get( typeName );
        String id = (String)param.get( idName );
        // The type, the '.' and the id together must fit MAX_TOKEN_LEN, although each part alone
        // is checked against its own limit. Example: "pseudo" plus 12 id characters gives 6 + 1 +
        // 12 = 19.
        int tokenlen = type.length() + 1 + (id != null ? id.length():0);
        if (tokenlen > MAX_TOKEN_LEN)
            throw new Exception( "Total token <type>.<id> too long." );

        // For pseudo tokens the id must name the terminal itself, i.e. equal 'sn'.
        if ( PSEUDO_TOKEN.equals(type) )
        {
            Object sn = param.get("sn");
            if ( !sn.equals(id) )
            {
                // 'raw_sn' exists only when checkClientId lowercased an upper case IEEE802 id. A
                // token id equal to that raw form is rewritten to the sanitised 'sn', so later
                // lookups see one spelling.
                if (!id.equals(param.get("raw_sn")))
                    throw new Exception( "Parameter " + idName + " [" + id + "]" +
                                         " for " + typeName + "=" + PSEUDO_TOKEN +
                                         " does not match terminal ID" +
                                         " [" + sn + "]" );
                // The client sent the raw (upper case) sn - use the sanitised one
                Log.debug("Fixing up " + idName + " value to match sn. " +
                          "[" + id + "] -> [" + sn + "]");
                param.put(idName, sn);
            }
        }
    }


    /* ----------------------------------------------------------------------------- */

    /**
     * Check for required key existence for the key {@code key} in the
     * given parm header, and if so, add it to {@code outParam} if there
     * is legal value for the key available.
     * @param outParam container for sanitised values.
     * @param inParam   container with raw values from the client
     * @param key   name of the key.
     * @param allowedValues list of allowed values for the parameter
     * @throws Exception if the value is missing or not in the list of
     *         allowed values
     */
    private static void checkRequiredValue(Hashtable outParam, Hashtable inParam,
        String key, String[] allowedValues) throws Exception
    {
        // The helper families differ. check* helpers throw on a present but illegal value, and
        // get* helpers log it and drop it. Required variants also throw when the key is absent,
        // and Expected variants only log at debug level.
        if (!checkValue(outParam, inParam, key, allowedValues))
            throw new Exception("Missing required parameter '" + key + "'");
    }

    /**
     * Check for required key existence for the key {@code key} in the
     * given parameter header, and if so, add it to {@code outParam} if there
     * is legal value for the key available.
     * @param outParam container for sanitised values.
     * @param inParam   container with raw values from the client
     * @param key       name of the key.
     * @param allowedFormat regular expression to match the value
     * @param allowedLength maximum allowed length of the value.
     * @throws Exception if the value is missing or illegal
     */
    private static void checkRequiredValue(Hashtable outParam, Hashtable inParam,
        String key, Pattern allowedFormat, int allowedLength) throws Exception
    {
        if (!checkValue(outParam, inParam, key, allowedFormat, allowedLength))
            throw new Exception("Missing required parameter '" + key + "'");
    }

    /**
     * Check for key existence for the key {@code key} in the list
     * of raw parameters.  If there is no value for parameter, then
     * use the default value for the parameter.
     *
     * Value assignment is then done via the standard routine
     * ({@link #checkValue(Hashtable,Hashtable,String,String[])})
     * @param key   name of the key.
     * @param allowedValues list of allowed values for the parameter
     * @param defaultValue value to use if no value
     * @return true if the parameter has a legal value, and false if
     *         the value of the pameter was set to the defaultValue
     */
    private static boolean checkValueWithDefault(
        Hashtable outParam, Hashtable inParam, String key, String[] allowedValues,
        String defaultValue) throws Exception
    {
        // Only absence earns the default. A present but unlisted value still throws from
        // checkValue.
        if (!checkValue(outParam, inParam, key, allowedValues))
        {
            Log.debug("ClientCommand: Missing value for " + key +
                      " -> substituting default: " + defaultValue);
            outParam.put(key, defaultValue);
            return false;
        }
        return true;
    }

    /**
     * Check for expected key existence for the key {@code key} in the
     * given parameter header, and if so, add it to {@code outParam} if there
     * is legal value for the key available.
     * @param outParam container for sanitised values.
     * @param inParam   container with raw values from the client
     * @param key   name of the key.
     * @param allowedValues list of allowed values for the parameter
     * @return true if there is a value for the given key that is in the
     *         list of allowed values.  False if the value is missing
     * @throws Exception if the value is not in the list of allowed values
     */
    private static boolean checkExpectedValue(Hashtable outParam,
        Hashtable inParam, String key, String[] allowedValues) throws Exception
    {
        if (!checkValue(outParam, inParam, key, allowedValues))
        {
            Log.debug("Expected parameter '" + key + "' is missing");
            return false;
        }
        return true;
    }

    /**
     * Check for expected key existence for the key {@code key} in the
     * given parameter header, and if so, add it to {@code outParam} if there
     * is legal value for the key available.
     * @param outParam container for sanitised values.
     * @param inParam   container with raw values from the client
     * @param key       name of the key.
     * @param allowedFormat regular expression to match the value
     * @param allowedLength maximum allowed length of the value.
     * @return true if there is a legal value for the given key.
     *         False if the value is missing
     * @throws Exception if the value is illegal
     */
    private static boolean checkExpectedValue(Hashtable outParam,
        Hashtable inParam, String key, Pattern allowedFormat, int allowedLength)
        throws Exception
    {
        if (!checkValue(outParam, inParam, key, allowedFormat, allowedLength))
        {
            Log.debug("Expected parameter '" + key + "' is missing");
            return false;
        }
        return true;
    }

    /**
     * Implicit contract:
     *    If the parameter lookup succeeds (returns true),
     *    then a valid value (non-null) for the parameter
     *    has been copied into the result param list.
     * @param outParam container for sanitised values.
     * @param inParam   container with raw values from the client
     * @param key       name of the key.
     * @param allowedValues list of allowed values for the parameter
     * @return true if there is a value for the given key
     * @throws Exception if the value is not in the list of allowed values
     */
    private static boolean checkValue(Hashtable outParam, Hashtable inParam,
        String key, String[] allowedValues) throws Exception
    {
        // A raw value that is not a String throws ClassCastException here. validateParams catches
        // it and marks the command invalid.
        String value = (String)inParam.get(key);
        if (value == null)
            return false;
        if (!isValidValue(value, allowedValues))
            throw new Exception("Unexpected value '" + value + "' for '" +
                key + "'");

        outParam.put(key, value);
        return true;
    }
    /**
     * Implicit contract:
     *    If the parameter lookup succeeds (returns true),
     *    then a valid value (non-null) for the parameter
     *    has been copied into the result param list.
     * @param outParam container for sanitised values.
     * @param inParam   container with raw values from the client
     * @param key       name of the key.
     * @param allowedFormat regular expression to match the value
     * @param allowedLength maximum allowed length of the value.
     * @return true if there is a value for the given key
     * @throws Exception if the value is illegal
     */
    private static boolean checkValue(Hashtable outParam, Hashtable inParam,
        String key, Pattern allowedFormat, int allowedLength)
        throws Exception
    {
        String value = (String)inParam.get(key);
        if (value == null)
            return false;
        if (!isValidValue(value, allowedFormat, allowedLength))
            throw new Exception("Illegal value '" + value + "' for '" +
                key + "'");

        outParam.put(key, value);
        return true;
    }


    private static void getRequiredValue(Hashtable outParam, Hashtable inParam,
        String name) throws Exception
    {
        if (!getValue(outParam, inParam, name))
            throw new Exception("Missing required parameter '" + name + "'");
    }
    private static boolean getExpectedValue(Hashtable outParam, Hashtable inParam,
        String name, String[] allowedValues)
    {
        if (!getValue(outParam, inParam, name, allowedValues))
        {
            Log.debug("Expected parameter '" + name + "' is missing");
            return false;
        }
        return true;
    }
    private static boolean getExpectedValue(Hashtable outParam, Hashtable inParam,
        String name, Pattern allowedFormat, int allowedLength)
    {
        if (!getValue(outParam, inParam, name, allowedFormat, allowedLength))
        {
            Log.debug("Expected parameter '" + name + "' is missing");
            return false;
        }
        return true;
    }

    private static boolean getExpectedValue(Hashtable outParam, Hashtable inParam,
        String name)
    {
        if (!getValue(outParam, inParam, name))
        {
            Log.debug("Expected parameter '" + name + "' is missing");
            return false;
        }
        return true;
    }

    /**
     * Implicit contract:
     *    If the name lookup succeeds (returns true),
     *    then a valid value (non-null) for the parameter
     *    has been copied into the result param list.
     *    Illegal values are logged and ignored.
     * @param outParam container for sanitised values.
     * @param inParam   container with raw values from the client
     * @param key       name of the key.
     * @param allowedValues  list of allowed values for the parameter
     * @return true if there is a value for the given key
     */
    private static boolean getValue(Hashtable outParam, Hashtable inParam,
        String key, String[] allowedValues)
    {
        String value = (String)inParam.get(key);
        if (value == null)
            return false;

        if (!isValidValue(value, allowedValues))
        {
            Log.clientError("Unexpected value '" + value + "' for '" + key +
                "'" + " - ignored.");
            return false;
        }

        outParam.put(key, value);
        return true;
    }
    /**
     * Implicit contract:
     *    If the name lookup succeeds (returns true),
     *    then a valid value (non-null) for the parameter
     *    has been copied into the result param list.
     *    Illegal values are logged and ignored.
     *
     * @param outParam container for sanitised values.
     * @param inParam   container with raw values from the client
     * @param key       name of the key.
     * @param allowedFormat regular expression to match the value
     * @param allowedLength maximum allowed length of the value.
     */
    private static boolean getValue(Hashtable outParam, Hashtable inParam,
        String key, Pattern allowedFormat, int allowedLength)
    {
        String value = (String)inParam.get(key);
        if (value == null)
            return false;

        if (!isValidValue(value, allowedFormat, allowedLength))
        {
            Log.clientError("Unexpected value '" + value + "' for '" + key +
                "'" + " - ignored.");
            return false;
        }

        outParam.put(key, value);
        return true;
    }
    private static boolean getValue(Hashtable outParam, Hashtable inParam,
        String key)
    {
        // This overload copies any non-null value with no format or length check.
        Object value = inParam.get(key);
        if (value == null)
            return false;

        outParam.put(key, value);
        return true;
    }

    private static boolean isValidValue(String value, String[] allowedValues)
    {
        for (int i=0; i<allowedValues.length; i++)
        {
            // The comparison is exact and case-sensitive. Calling equals on the list entry keeps a
            // null value from throwing.
            if (allowedValues[i].equals(value))
                return true;
        }
        return false;
    }

    /**
     * Return true if the value is not larger than allowed length and the
     * value matches the given allowedFormat.
     * @param allowedFormat pattern to match the value
     * @param allowedLength maximum allowed length of the value.
     * @return true if the value has an allowed format
     */
    private static boolean isValidValue(String value, Pattern allowedFormat,
        int allowedLength)
    {
        // The length limit is tested before the regex, so oversized input is never matched.
        if (value.length() > allowedLength)
            return false;

        return allowedFormat.matcher(value).matches();
    }

    /**
     * Add a key-value pair to table param, if the key is a known redirect
     * property.  Duplicate keys are reported and ignored; the obsolete auth
     * key and unknown keys are logged and ignored.
     *
     * Redirect props are specified on token insertion and include things like
     *        "tokenset=true" or "tokenset", maybe others like "myprop=mydata"
     */
    private static void addSafeRedirectPropValue( Hashtable param, String key, String value )
    {
        // Only these RegisterKeys names are copied into param. Every other key is logged and
        // dropped.
        if ( key.equals(RegisterKeys.usernameKey) ||
             key.equals(RegisterKeys.subCauseKey) ||
             key.equals(RegisterKeys.doAmghKey) ||
             key.equals(RegisterKeys.quickloginKey) ||
             key.equals(RegisterKeys.tokenSetKey) )
        {
            // The first occurrence of a whitelisted key wins. Later duplicates are logged and
            // dropped.
            if ( param.containsKey(key) ) {
                Log.clientError("Duplicate redirect key " + key + " - ignoring.");
            } else {
                param.put( key, value );
            }
        }
        else if ( key.equals( RegisterKeys.authKey ) )
        {
            Log.debug("Ignoring obsolete redirect key '" + key + "=" + value + "'.");
        }
        else
        {
            Log.debug("Ignoring unknown redirect key '" + key + "=" + value + "'.");
        }
    }

    private static void addRedirectProps(Hashtable param, Hashtable rawParam, String redirKey)
    {
        String set = (String)rawParam.get( redirKey );
        if ( set == null )
        {
            Log.debug("ClientCommand: No indirect properties (" + redirKey + ")" +
                      " specified for redirect.");
            return;
        }

        // Traverse list of parameters,and evaluate keyvalue pairs
        StringTokenizer st = new StringTokenizer( set, " " );
        String key;
        String value;

        while ( st.hasMoreTokens() )
        {
            // Get the current parameter setting, e.g. "tokenset=true" or "tokenset"
            // Add values to tables
            String keyValue = st.nextToken();
            int index = keyValue.indexOf( "=" );

            // A bare key such as "tokenset" is stored with the value "true".
            if ( index < 0 )
            {
                key = keyValue;
                value = "true";
            }
            else if ( index == 0 )
            {
                Log.clientError( "ClientCommand: invalid parameter '" + keyValue +
                                 "' in " + redirKey);
                // XXX NOOP should we reject the whole comamnd this point onwards?
                return;
            }
            else
            {
                // The split happens at the first '=', so "a=b=c" gives key "a" and value "b=c".
                // "tokenset=" gives an empty value.
                key = keyValue.substring( 0, index );
                value = keyValue.substring( index + 1 );
            }

            addSafeRedirectPropValue( param, key, value );
        }

        // Keep the redirect key, with a placeholder instead of the raw list
        param.put(redirKey, "*" );
    }
}
