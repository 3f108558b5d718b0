package com.sun.ut.service.jni;

import com.sun.ut.service.LogicalToken;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.User;

import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 * JUnit test for LogicalToken and User methods of the datastore
 */
public class TokenTest extends TestCase
{
	// Test data, used in the testcases below.
	private static final String TOKEN_A = "pseudo.8765432";		
	private static final String TOKEN_B = "pseudo.7654321";		
	private static final String USER_A  = "User A";				
	private static final String USER_B  = "User B";
	private static final String LDAP_USERNAME_ATTRIBUTE = "utname";
	    
	private Datastore ds;						// datastore object
	private LogicalToken logicalToken;		// LogicalToken object
	private User userA;						// user object
	
	/**
	 * Find user by user name
	 * @param userName
	 * @return User
	 * @throws ServiceException
	 */
	private User findUser(String userName) throws ServiceException 
	{
		User result = null;
		
		// Get list of users matching the user name
		List users = ds.getUsers("(" + LDAP_USERNAME_ATTRIBUTE  + "=" + userName + ")");
		
		// If list of users is not empty, return the first user in the list
		if (!users.isEmpty()) 
		{
			Iterator itr = users.iterator();
			result = (User) itr.next();
		}		
		return result;
	}
	
	/**
	 * Returns the LogicalToken object for a User
	 * @param user
	 * @return LogicalToken
	 */
	private LogicalToken getLogicalToken(User user) 
	{
		LogicalToken result = null;
		
		// get list of logical tokens for the user
		List tokens = user.getLogicalTokens();
		
		// If list is not empty then return the first token in the list
		if (!tokens.isEmpty()) 
		{
			Iterator itr = tokens.iterator();
			result = (LogicalToken) itr.next();
		}		
		return result;
	}
	
	/**
	 * Set up method called before test
	 * Creates the datastore object, creates the user to perform tests on and looks up the user's logical token
	 */
    protected final void setUp() throws ServiceException 
    {
    	// Get the underlying store
    	ds = DatastoreFactory.getDatastore();
    	
    	// If no user exists with the USER_A name, add a new user with a logical token
    	if (findUser(USER_A) == null)
    	{
    		// Uses the name as both user name and description, and links TOKEN_A; the lookup below
    		// must find this user or setUp fails.
    		ds.addUser(USER_A, USER_A, TOKEN_A);
    	}
    	
    	// Find user USER_A and assign object to local private variable
		userA = findUser(USER_A);        
		// Every test depends on userA and its token, so setUp fails early instead of letting tests
		// hit null.
		assertNotNull(userA);
        
		// Find user USER_A's logical token object and assign to private local variable
		logicalToken = getLogicalToken(userA);
		assertNotNull(logicalToken);      
    }
    
    /**
     * Tear down method called after test
     * Deletes user USER_A if it still exists and releases the datastore reference
     */
    protected final void tearDown() throws ServiceException 
    {
    	// If a user lookup returned a user object, then we will delete the user
    	if (ds.getUser(userA.getId()) != null) 
        {        	
            // Needed because testDeleteUser and the other tests leave different state; without the
            // check, deleting an already removed user would run after testDeleteUser.
            ds.deleteUser(userA.getId());
        }
    	
        ds = null;        
    }     

    /**
     * Test method for getting user
     */
    public void testGetUser() throws ServiceException 
    {
        assertNotNull(ds.getUser(userA.getId()));
        // An empty id is expected to yield null rather than throw.
        assertNull(ds.getUser(""));  // returns null if user does not exist
       
    }
  
    /**
     * Test method for adding user
     */
    public void testAddUser() throws ServiceException 
    {
        if (findUser(USER_B) != null) 
        {
            // Clears any USER_B left behind by an earlier run so the add below starts from a known
            // state.
            ds.deleteUser(findUser(USER_B).getId());
        }
        String id = ds.addUser(USER_B, USER_B, TOKEN_B);
        assertNotNull(id);
        assertNotNull(ds.getUser(id));        
        System.out.println("Added new user " + USER_B + " with id " + id);
        /* add token twice - should not be possible */
        try 
        {
            System.out.println("Tried to add already existing token");
            // TOKEN_A already belongs to userA from setUp, so this add must throw a
            // ServiceException; reaching fail means duplicate tokens were accepted.
            ds.addUser(USER_A, USER_A, TOKEN_A);
            fail("Could add token twice!");
        } catch (ServiceException ex) {
            System.out.println("Caught expected exception");
        }
        // USER_B is removed here because tearDown only deletes userA.
        ds.deleteUser(id);
        assertNull(ds.getUser(id));        
        System.out.println("Removed user " + USER_B);
    }   
  
    /**
     * Test method for deleting user
     */
    public void testDeleteUser() throws ServiceException 
    {    	
        ds.deleteUser(userA.getId());
        assertNull(ds.getUser(userA.getId()));        
        // Also checks that the name lookup no longer finds the user, not just the id lookup.
        assertNull(findUser(USER_A)); 
        System.out.println("Removed user " + USER_A);
    }
   
    /**
     * Test method for modifying user
     */
    public void testModifyUser() throws ServiceException 
    {    	
    	// Sets both user name and description to USER_B; tearDown still deletes by id, so the
    	// renamed user is cleaned up.
    	ds.modifyUser(userA.getId(), USER_B, USER_B);
        User user = ds.getUser(userA.getId());    
        assertTrue(USER_B.equals(user.getUserName()));
        assertTrue(USER_B.equals(user.getDescription()));
        System.out.println("Modfied user " + USER_A);
    }
    
    /**
     * Helper method for printing sessiontype
     * Displays a string message used to illustrate the session type being processed.
     * @param logicalToken
     */
    private void printSessionType(LogicalToken logicalToken) throws ServiceException 
    {
    	System.out.print("Session type for " + logicalToken.getId() + ": "); 
    	int sessionType = ds.getSessionType(logicalToken.getId());
    	// Codes as used by these tests: 0 default, 1 kiosk, 2 regular; any other value is reported
    	// as invalid.
    	switch (sessionType) 
    	{            
    	case 1:
    		System.out.println("Kiosk session behaviour");
    		break;
    	case 2:
    		System.out.println("Regular login behavior");
    		break;
    	case 0:
    		System.out.println("Default behaviour");
    		break;
    	default:
    		System.out.println("No valid session type specified!");
    		break;
    	}                  
    }
    
    /**
     * Helper method for setting session type
     * Assigns a specific type of session to a token and displays the type of session
     * @param type
     */
    private void setSessionType(int type) throws ServiceException 
    {
    	printSessionType(logicalToken);                
        ds.setSessionType(logicalToken.getId(), type);
        printSessionType(logicalToken);
        // Checks both the direct query and a fresh lookup through the user's token, so a cached
        // token object cannot make the test pass.
        assertEquals(type, ds.getSessionType(logicalToken.getId()));        
        assertEquals(type, getLogicalToken(findUser(USER_A)).getSessionType());        
    }
    
    /**
     * Test method for setting kiosk session type
     */
    public void testSetKioskSessionType() throws ServiceException 
    {
    	System.out.println("Setting kiosk behaviour"); 
    	setSessionType(1);
    }
    
    /**
     * Test method for setting regular session type
     */
    public void testSetRegularSessionType() throws ServiceException 
    {
    	System.out.println("Setting regular behaviour");
    	 setSessionType(2);
    }
    
    /**
     * Test method for setting default session type
     */
    public void testSetDefaultSessionType() throws ServiceException 
    {
    	System.out.println("Setting default behaviour");
    	setSessionType(0); 
    }
}
