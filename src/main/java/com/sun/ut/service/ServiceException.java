package com.sun.ut.service;

/**
 * Exception for services.
 */
public class ServiceException
    extends Exception
{
    /**
     * Codes are zero or negative and are not contiguous: -21 is never defined, so nothing maps to
     * it.
     */
    public static final int UT_SUCCESS              = 0;
    public static final int UT_ERROR                = -1;
    public static final int UT_NO_CHANGE            = -2;
    public static final int UT_AUTH_FAILED          = -3;
    public static final int UT_NOTFOUND             = -4;
    public static final int UT_NOPERM               = -5;
    public static final int UT_INVARGS              = -6;

    public static final int UT_EXISTS               = -7;
    public static final int UT_DTUINUSE             = -8;
    public static final int UT_NOTOKENENTRY         = -9;
    public static final int UT_NOMEM                = -10;
    public static final int UT_DUPCID               = -11;
    public static final int UT_SERVER_NOT_REACHABLE = -12;
    public static final int UT_SOCKET_OPENING_FAILED = -13;
    public static final int UT_SOCKET_WRITE_FAILED = -14;
    public static final int UT_AUTH_TIMEOUT = -15;
    
    public static final int UT_FILEERR              = -16;
    public static final int UT_INVSEQ               = -17;
    public static final int UT_NOMORE               = -18;
    public static final int UT_NOENT                = -19;
    public static final int UT_UTAFAILED            = -20;

    public static final int UT_DETACHED             = -22;
    public static final int UT_NOSESSION            = -23;
    public static final int UT_TIMEOUT              = -24;
    public static final int UT_NETPROBLEM           = -25;
    public static final int UT_CONFIGERR            = -26;
    public static final int UT_ENOBUFS              = -27;
    public static final int UT_DBMFAILED            = -28;
    public static final int UT_DSREFERRAL           = -29;
    public static final int UT_OPENFAILED           = -30;
    public static final int UT_REJECT               = -31;
    public static final int UT_DISCONNECT           = -32;
    public static final int UT_SYNCTIMEOUT          = -33;
    
    private String key;
    private Object[] keyArgs;
    private String reason;
    private int error;
    
    /**
     * Construct a ServiceException without ResourceBundle support.
     * @param reason Description of the exception.
     * @param error Error code.
     */
    public ServiceException(String reason, int error)
    {
        // No ResourceBundle key is set, so getMessageKey() returns null for exceptions built this
        // way; keyArgs stays null too.
        this.key = null;
        this.reason = reason;
        this.error = error;
    }
    
    /**
     * Construct a ServiceException with ResourceBundle support and no arguments
     * for the error message.
     * @param key key in ResourceBundle to retrieve the reason String.
     * @param reason Description of the exception (normally extracted from 
     * ResourceBundle).
     * @param error Error code.
     */
    public ServiceException(String key, String reason, int error)
    {
        this.key = key;
        this.reason = reason;
        this.error = error;
    }
    
    /**
     * Construct a ServiceException with ResourceBundle support using a message
     * consisting of following arguments.
     * @param key key in ResourceBundle to retrieve the reason String.
     * @param keyArgs arguments of this ServiceException.
     * @param reason Description of the exception (normally extracted from 
     * ResourceBundle).
     * @param error Error code.
     */
    public ServiceException(String key, Object[] keyArgs, String reason, int error)
    {
        this.key = key;
        this.keyArgs = keyArgs;
        this.reason = reason;
        this.error = error;
    }

    /**
     * Return description of this ServiceException.
     * @return description of this ServiceException.
     */
    public String getMessage()
    {
    	// Computed first because getErrorCodeDescription() dereferences reason and throws
    	// NullPointerException when reason is null, before any text is built.
    	String description = getErrorCodeDescription();
        StringBuffer buffer = new StringBuffer();
        // A null reason appends the text "null", but the description call above fails on null
        // first.
        buffer.append(reason);
        buffer.append(", ErrorCode: ");
        buffer.append(error);
        
        // Only reasons beginning with "ut_" and a known code get the parenthesised suffix;
        // otherwise the message ends after the numeric code.
        if (description != null)
        {
            buffer.append(" (");
        	buffer.append(description);
        	buffer.append(")");
        }
        
        return buffer.toString();
    }

    /**
     * Returns the key in the messages ResourceBundle associated with this
     * ServiceException.
     * @return message key associated with this ServiceException.
     */
    public String getMessageKey() 
    {
        return key;
    }
    
    /**
     * Return the arguments for the key in the ResourceBundle associated with
     * this ServiceException.
     */
    public Object[] getMessageArgs() 
    {
    	// Returns the array stored by the constructor itself, so changes made by a caller are
    	// visible here; it is null unless the four-argument constructor was used.
    	return keyArgs;
    }
    
    /**
     * Returns the error code associated with this ServiceException.
     * @return error code associated with this ServiceException.
     */
    public int getErrorCode()
    {
        return error;
    }
    
    /**
     * Returns the description of the error code associated with this
     * ServiceException.
     * A description is only generated when the reason starts with "ut_".
     * @return a description of the error code, or null if an error message 
     * cannot be generated.
     */
    public String getErrorCodeDescription()
    {
    	// The prefix check is case-sensitive, so a reason starting "UT_" gets no description.
    	if (reason.startsWith("ut_"))
    	{
    		// Every constant above must have a case here, or a known code quietly yields null like
    		// an unknown one.
    		switch (error)
    		{
	    		case UT_SUCCESS              : return "UT_SUCCESS";                                    
			    case UT_ERROR                : return "UT_ERROR - generic error";                       
			    case UT_NO_CHANGE            : return "UT_NO_CHANGE - no change was made";                   
			    case UT_AUTH_FAILED          : return "UT_AUTH_FAILED - authentication failed";                 
			    case UT_NOTFOUND             : return "UT_NOTFOUND - entry not found";                    
			    case UT_NOPERM               : return "UT_NOPERM - no permission";                      
			    case UT_INVARGS              : return "UT_INVARGS - invalid argument passed";                     
			    case UT_EXISTS               : return "UT_EXISTS - entry already exists";                      
			    case UT_DTUINUSE             : return "UT_DTUINUSE - DTU already in use";                    
			    case UT_NOTOKENENTRY         : return "UT_NOTOKENENTRY - no token entry found";                
			    case UT_NOMEM                : return "UT_NOMEM - not enough memory";                       
			    case UT_DUPCID               : return "UT_DUPCID";                         
			    case UT_SERVER_NOT_REACHABLE : return "UT_SERVER_NOT_REACHABLE";             		
			    case UT_SOCKET_OPENING_FAILED: return "UT_SOCKET_OPENING_FAILED";             		
			    case UT_SOCKET_WRITE_FAILED: return "UT_SOCKET_WRITE_FAILED";             		 
			    case UT_AUTH_TIMEOUT : return "UT_AUTH_TIMEOUT";             		
			    case UT_FILEERR              : return "UT_FILEERR - file access error";                     
			    case UT_INVSEQ               : return "UT_INVSEQ - invalid call sequence";                      
			    case UT_NOMORE               : return "UT_NOMORE - no more data";                       
			    case UT_NOENT                : return "UT_NOENT - no such file or directory";                        
			    case UT_UTAFAILED            : return "UT_UTAFAILED - failed to open connection to DB";                    
			        
			    case UT_DETACHED             : return "UT_DETACHED - session detached";                     
			    case UT_NOSESSION            : return "UT_NOSESSION - not currently in a Sun Ray session";                    
			    case UT_TIMEOUT              : return "UT_TIMEOUT - operation timed out";                      
			    case UT_NETPROBLEM           : return "UT_NETPROBLEM - failed to contact remote service";                   
			    case UT_CONFIGERR            : return "UT_CONFIGERR - configuration error";                    
			    case UT_ENOBUFS              : return "UT_ENOBUFS - no buffer space available";                      
			    case UT_DBMFAILED            : return "UT_DBMFAILED - failed to open DBM files";                    
			    case UT_DSREFERRAL           : return "UT_DSREFERRAL - got referral from DS";                   
			    case UT_OPENFAILED           : return "UT_OPENFAILED - open failed";                    
			    case UT_REJECT               : return "UT_REJECT - rejected by peer";                       
			    case UT_DISCONNECT           : return "UT_DISCONNECT - connection disconnected";                   
			    case UT_SYNCTIMEOUT          : return "UT_SYNCTIMEOUT - timeout waiting for replication";
    			// Unknown codes, including -21 and any positive value, give null instead of a
    			// placeholder.
    			default                      : return null;
    		}
		}
    	else
    	{
    		return null;
    	}
    }
}
