package com.sun.ut.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * "User" represents a stateless desktop user.
 * It can have multiple logical tokens.
 * 
 * @see com.sun.ut.service.LogicalToken
 */
public class User
{
    /** The identifier of this user in the stateless desktop. */
    private String id;
    
    /** The name of the user. */
    private String userName;
    
    /** The description of the user. */
    private String description;
    
    /** Logical Token for this user. */
    private List logicalTokens;

    /**
     * Creates a User.
     * 
     * @param id User identifier.
     * @param userName The user name.
     * @param description A description of this user.
     * @param logicalTokens List of LogicalToken.
     * @see com.sun.ut.service.LogicalToken
     */
    public User(
        String id,
        String userName,
        String description,
        List logicalTokens)
    {
        this.id = id;
        this.userName = userName;
        this.description = description;

       if (logicalTokens == null)
       {
            // A missing list becomes an empty modifiable list, so getLogicalTokens() never returns
            // null.
            logicalTokens = new ArrayList();
       }
       this.logicalTokens = logicalTokens;
       // Set the back reference to this User for all LogicalToken of this User.
       for (int i=0; i<logicalTokens.size(); i++)
       {
            // Every element must be a LogicalToken, or this cast throws ClassCastException while
            // the User is being built.
            LogicalToken token = (LogicalToken)logicalTokens.get(i);
            // Sets each token's back reference to this User; the list is kept, not copied, so
            // tokens added to it later get no back reference.
            token.setUser(this);
       }
    }
    
    /**
     * Returns the identifier of this user in the stateless desktop data base.
     * 
     * @return the identifier of this user.
     */
    public String getId()
    {
        // The getters map null to "" so callers can use the values without null checks; the
        // setters still accept null.
        if (id == null)
        {
            return "";
        }
        
        return id;
    }

    /**
     * Returns the name of the user.
     * 
     * @return the name of the user.
     */
    public String getUserName()
    {
        if (userName == null)
        {
            return "";
        }
        
        return userName;
    }
    
    /**
     * Sets the name of the user.
     * 
     * @param userName the name of the user.
     */
    public void setUserName(String userName)
    {
        this.userName = userName;
    }
    
    /**
     * Returns a description of the user.
     * 
     * @return a description of the user.
     */
    public String getDescription()
    {
        if (description == null)
        {
            return "";
        }
        
        return description;
    }
    
    /**
     * Sets the description of the user.
     * 
     * @param description the description of the user.
     */
    public void setDescription(String description)
    {
        this.description = description;
    }
    
    /**
     * Returns the date this user was created in the stateless desktop data base.
     * Not available yet, always null.
     * 
     * @return null.
     */
    public Date getCreationDate()
    {
        return null;
    }

    /**
     * Returns a List of {@link LogicalToken}.
     * 
     * @return a List of {@link LogicalToken}.
     */
    public List getLogicalTokens()
    {
        return logicalTokens;
    }
}
