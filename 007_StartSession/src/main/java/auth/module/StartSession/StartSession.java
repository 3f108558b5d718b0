package auth.module.StartSession;

import auth.sdk.AccessControl;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;
import auth.sdk.Log;
import auth.sdk.ParseOptions;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class StartSession 
	implements Authentication
{
	protected String instanceName;
	protected Hashtable policy = new Hashtable();
	protected String sessionType = null;
	protected String sessionOptions = null;

	protected static String version = "@(#) StartSession.java 1.13@(#)";

	protected final String RAW_TOKEN = "raw";
	protected final String CURRENT_TOKEN = "current";

	protected String whichInsertToken = CURRENT_TOKEN;
	protected String whichRedirectToken = CURRENT_TOKEN;
	protected String tokenType = null;
	protected String property = null;
	protected String hotdeskHandlingOpt = null;
	protected boolean disconnectOnLock = false;

	public static Authentication getAuthenticationObject(String instanceName,
							     String opt)
	{
		StartSession session = new StartSession(instanceName, opt);
		return session;
	}

	/**
	 * Placeholder no-argument form; instances meant for use come from the two-argument
	 * constructor.
	 */
	public StartSession()
	{
		instanceName = "--BOGUS--";
		Log.unexpectedError("AuthmoduleOK BOGUS constructor called");
	}
	
	protected static void usage(String message)
	{
		Log.configError(message);
		Log.configError ("usage: [-a acceptTokenType[,type,...]] " + 
				  "[-r rejectTokenType[,type,...]] " +
				  "[-s sessionType] [-p] [-{t|T} whichtoken] " +
				  "[-o tokenType] [-c property] " +
				  "[-h {accept|reject}] [-d]");
		// Any unknown option ends the whole process, not just this module.
		System.exit(1);
	}

	public StartSession(String instanceName, String arg)
	{
		this.instanceName = instanceName;
		boolean specifiedAccept = false;
		// Option letters followed by ':' take a value; -p and -d are bare flags.
		ParseOptions options = new ParseOptions(arg, "a:r:s:pt:T:o:c:h:d");
		Enumeration e = options.keys();
		while ( e.hasMoreElements() )
		{
			Character flag = (Character) e.nextElement();
			Object value = options.getValue(flag);
			switch (flag.charValue()) 
			{
			  case 'a':
				specifiedAccept = true;
				StringTokenizer st = new StringTokenizer((String)value, ",");
				while (st.hasMoreTokens())
				{
					String type = st.nextToken();
					// A type given in both -a and -r keeps whichever option the parser yields
					// last, since each put overwrites the earlier entry.
					policy.put(type, "accept");
					Log.debug(instanceName + " policy " + type + "=accept");
				}
				break;
			  case 's':
				sessionType = (String) value;
				break;
			  case 'p':
				sessionOptions = "-p";
				break;
			  case 'r':
				st = new StringTokenizer((String)value, ",");
				while (st.hasMoreTokens())
				{
					String type = st.nextToken();
					policy.put(type, "reject");
				}
				break;
		          case 't':
			  	whichInsertToken = (String)value;
				break;
		          case 'T':
			  	whichRedirectToken = (String)value;
				break;
			  case 'o':
				tokenType = (String)value;
				break;
			  case 'c':
			  	property = (String)value;
				break;
			  case 'h':
			  	hotdeskHandlingOpt = (String)value;
				break;
			  case 'd':
			  	disconnectOnLock = true;
				break;

			  default:
			  	usage(instanceName+": invalid option: '" + flag.charValue() + "'");
			}
		}

                // When no explicit "default" type was named, listing any -a type flips the
                // fallback to reject (allow-list); with only -r types, or none, unknown types are
                // accepted.
                if (!policy.containsKey("default"))
		{
			Log.debug(instanceName + " !policy.containsKey(\"default\") is true" );
                        if (specifiedAccept)
                                policy.put("default", "reject");
                        else
                                policy.put("default", "accept");

		}
		Log.debug(instanceName + " policy=" + policy);
	}
	
	public String getName()
	{
		return new String(instanceName);
	}

	public String getVersion()
	{
		// An unexpanded "%A%" marker is reported as "Development"; the field is static, so this
		// changes it for every instance.
		if (version.equals("%A%"))
			version = "Development";
		return version;
	}

	// Simple struct
	protected class ActionToken
	{
		public String action = null;
		public String type = null;
		public String id = null;
		public String rawType = null;
		public String rawId = null;

		ActionToken(String action)
		{
			this.action = action;
		}

		ActionToken(String action, String type, String id, 
			    String rawType, String rawId)
		{
			this.action = action;
			this.type = type;
			this.id = id;
			this.rawType = rawType;
			this.rawId = rawId;
		}
	}

	// Encapsulates policy algorithm
	protected ActionToken isMyTokenTypeByToken(Hashtable attrib)
	{
		String event = (String)attrib.get("event");
		if (event == null || !event.equals("insert"))
		{
			return new ActionToken("reject");
		}

		String type = (String) attrib.get("type");
		if (type == null)
			type = "noType";

		String id = (String)attrib.get("id");
		if (id == null)
			id = "noId";

		String rawType = (String)attrib.get("rawType");
		String rawId = (String)attrib.get("rawId");

		String cause = (String)attrib.get("cause");
		if (cause == null)
			cause = "nocause";

		Log.debug("isMyTokenTypeByToken: type=" + type + 
				", id="+id);

		String action = null;
		// Policy algorithm using the above
		if (cause.equals("redirect"))
		{
			// With RAW_TOKEN a null rawType makes Hashtable.get throw NullPointerException, as
			// Hashtable rejects null keys.
			if (whichRedirectToken.equals(RAW_TOKEN))
				action = (String)policy.get(rawType);
			else if (whichRedirectToken.equals(CURRENT_TOKEN))
				action = (String)policy.get(type);
			else
			{
				Log.notice("isMyTokenTypeByToken: Invalid " +
					   "token type specified: " +
					   whichRedirectToken);
				return new ActionToken("reject");
			}
		}
		else
		{
			if (whichInsertToken.equals(RAW_TOKEN))
				action = (String)policy.get(rawType);
			else if (whichInsertToken.equals(CURRENT_TOKEN))
				action = (String)policy.get(type);
			else
			{
				Log.notice("isMyTokenTypeByToken: Invalid " +
					   "token type specified: " +
					   whichInsertToken);
				return new ActionToken("reject");
			}
		}

		if (action == null)
		{
			action = (String)policy.get("default");
		}

		// Force to 'reject' if not 'accept'
		if (action == null || !action.equals("accept"))
		{
			action = "reject";
		}
		Log.debug("isMyTokenTypeByToken: action after normalization: " +
			  (action == null ? "<NULL>" : action));
	
		return new ActionToken(action, type, id, rawType, rawId);
	}

	/**
	 * For "mondex" tokens a "0x" hex id becomes decimal, e.g. "0x1F" to "31"; a non-hex tail or a
	 * value beyond the long range throws NumberFormatException.
	 */
	protected String fixupMondexId(String type, String id)
	{
		if (type.equals("mondex") && id.startsWith("0x"))
		{
			Long mid = new Long(Long.parseLong(id.substring(2), 16));
			id = mid.toString();
		}
		return id;
	}

	/**
	 * Returns null for rejected tokens; otherwise a client keyed by raw "type.id" and by current
	 * "type.id" with the converted id.
	 */
	public AuthenticationClient isMyTokenType(Hashtable attrib, 
						  AccessControl access)
	{
		Log.debug("StartSession:In isMyTokenType");
		ActionToken aid;
		
		if ((aid = isMyTokenTypeByToken(attrib)).action.equals("reject"))
			return null;

		String id = fixupMondexId(aid.type, aid.id);

		// Request a disconnect as the lock action
		if (disconnectOnLock)
			attrib.put("lockaction", "disconnect");

		StartSessionClient client;
		client = new StartSessionClient(access, this, 
						aid.rawType+"."+aid.rawId, 
						aid.type+"."+id, 
						sessionType, 
						sessionOptions);

		if (client == null)
			return null;
		
		return client;
	}
}
