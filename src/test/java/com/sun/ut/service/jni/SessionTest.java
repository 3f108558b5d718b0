package com.sun.ut.service.jni;

import com.sun.ut.service.Host;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.Session;

import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 * JUnit test class for session management methods of the datastore
 */
public class SessionTest extends TestCase 
{
	
	private Datastore datastore;
	
	/**
	 * Set up method called before testing
	 */
    protected final void setUp() 
    {
    	// Runs before every test method, so each test gets the store handed out by the factory at
    	// that moment.
    	datastore = DatastoreFactory.getDatastore();
    }
    
    /**
     * Tear down method called after test
     */
    protected final void tearDown() 
    {
        datastore = null;
    }     

    /**
     * Test method for getting sessions
     */
    public void testGetLocalSessions() throws ServiceException
    {
    	// Get a handle to all the hosts currently stored in the datastore
    	List hostList = datastore.getHosts();
    	assertNotNull("Error retrieving hosts from localhost", hostList);
    	Iterator hosts = hostList.iterator();
    	
    	// For each host, retrieve its sessions and print them
    	while(hosts.hasNext())
    	{   		
    		Host host = (Host)hosts.next();
    		
    		// The first argument is passed as null, so sessions are filtered by host name only.
    		List sessions =	datastore.getSessions(null, host.getName());   		
    		assertNotNull("Error retrieving sessions from " + host.getName(), sessions);
    		
    		Iterator sessionIterator = sessions.iterator();
    		while(sessionIterator.hasNext())
    		{
    			Session session = (Session)sessionIterator.next();
    			// Only prints each session; nothing about the session values is asserted, so an
    			// empty session list still passes.
    			System.out.println("Token: " + session.getTokenID() + ", DTU: " + session.getDesktopUnit() + ", Server: " + session.getServer() + ", Connected: " + session.isConnected() + ", Idle: " + session.isIdle());
    		}  			
    	} 	
    }
}
