package com.sun.ut.service;

/**
 * A session represents a user which is logged in to stateless desktop.
 */
public class Session
{
    /** The tokenID for this Session. */
    private String tokenID;
    
    /** The raw token for this Session. */
    private String rawToken;
    
    /** The user name for this Session. */
    private String userName;
    
    /** The unix ID for this Session. */
    private String unixID;
    
    /** The display for this Session. */
    private String display;
    
    /** The server host name for this Session. */
    private String server;
    
    /** The session type. */
    private String type;
    
    /** The primary IDNA for this Session. */
    private String termPrimary;
    
    /** The IDNA list for this Session. */
    private String termList;
    
    /** Is this session connected? */
    private boolean connected;
    
    /** Is this session idle?. */
    private boolean idle;
   
    /**
     * Creates a new Session object.
     * 
     * @param tokenID Token identifier.
     * @param rawToken Raw token.
     * @param userName User name.
     * @param unixID UnixID.
     * @param display Display number.
     * @param server Server name.
     * @param type Session type.
     * @param encryptUp Encryption up.
     * @param encryptDown Encryption down.
     * @param authenticateUp Authentication up.
     * @param authenticateDown Authentication down.
     * @param mode Mode.
     * @param termPrimary Primary IDNA.
     * @param termList IDNA list.
     * @param multiheadGroupName Multihead Group name.
     */
    public Session(
                   String  tokenID,
                   String  rawToken,
                   String  userName,
                   String  unixID,
                   boolean connected,
                   boolean idle,
                   String  display,
                   String  server,
                   String  type,
                   String  encryptUp,
                   String  encryptDown,
                   String  authenticateUp,
                   String  authenticateDown,
                   String  mode,
                   String  termPrimary,
                   String  termList,
                   String  multiheadGroupName)
    {
        this.tokenID = tokenID;
        this.rawToken = rawToken;
        this.userName = userName;
        this.unixID = unixID;
        this.connected = connected;
        this.idle = idle;
        this.display = display;
        this.server = server;
        
        // The literal text "NULL" in any letter case counts as absent, just like a Java null, and
        // is stored as "".
        if ((termPrimary != null) && !termPrimary.equalsIgnoreCase("NULL"))
        {
            this.termPrimary = termPrimary;
        }
        else
        {
            // Stored as "" instead of null so getDesktopUnit() can call length() without a null
            // check.
            this.termPrimary = "";
        }

        if ((termList != null) && !termList.equalsIgnoreCase("NULL"))
        {
            this.termList = termList;
        }
        else
        {
            this.termList = "";
        }
    }
    
    /**
     * Returns the token identifier this Session is using.
     * 
     * @return the token identifier this Session is using.
     */
    public String getTokenID()
    {
        return tokenID;
    }
    
    /**
     * Returns the user name for this Session.
     * 
     * @return the user name for this Session.
     */
    public String getUserName()
    {
        return userName;
    }
    
    /**
     * Returns the unix ID for this Session.
     * 
     * @return the unix ID for this Session.
     */
    public String getUnixID()
    {
        return unixID;
    }
    
    /**
     * Returns the server host name for this Session.
     * 
     * @return the server host name for this Session.
     */
    public String getServer()
    {
        return server;
    }
    
    /**
     * Returns the display for this Session.
     * 
     * @return the display for this Session.
     */
    public String getDisplay()
    {
        return display;
    }
    
    /**
     * Returns true when session is connected.
     * Returns false if session is disconnected and was not logged out.
     * 
     * @return true if session is currently connected, false otherwise.
     */
    public boolean isConnected()
    {
        return this.connected;
    }
    
    /**
     * Returns true when session is idle, i.e. has no unix ID.
     * 
     * @return true if session is currently idle, false otherwise.
     */
    public boolean isIdle()
    {
        // Derived from unixID, not from the idle flag given to the constructor, so the two can
        // disagree; toString() prints the flag.
        return (unixID == null);
    }
    
    /**
     * Returns the desktop unit.
     * 
     * @return the desktop unit.
     */
    public String getDesktopUnit()
    {
        // A non-empty termPrimary always wins over termList; when both were missing the result is
        // "".
        String result = "";
        if (termPrimary.length() > 0)
        {
            result = termPrimary;
        }
        else
        {
            result = termList;
        }
        
        // when desktop units start with "IEEE802" remove that prefix and the following separator
        if (result.startsWith("IEEE802"))
        {
            // Skips the prefix plus one separator character, e.g. "IEEE802.080020a1b2c3" becomes
            // "080020a1b2c3". Exactly "IEEE802" with nothing after it throws
            // StringIndexOutOfBoundsException.
            result = result.substring("IEEE802".length()+1);
        }
        
        return result;
    }

    /** For debugging only. */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("TokenID=");
        sb.append(tokenID);
        sb.append(", rawToken=");
        sb.append(rawToken);
        sb.append(", userName=");
        sb.append(userName);
        sb.append(", unixID=");
        sb.append(unixID);
        sb.append(", display=");
        sb.append(display);
        sb.append(", server=");
        sb.append(server);
        sb.append(", type=");
        // type is never assigned by the constructor, so this always prints null.
        sb.append(type);
        sb.append(", termPrimary=");
        sb.append(termPrimary);
        sb.append(", termList=");
        sb.append(termList);
        sb.append(", connected=" + connected);
        sb.append(", idle=" + idle);
        return sb.toString();
    }
}
