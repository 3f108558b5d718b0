/*
 * Reads the admin-user list through the shared Datastore and checks only that it is non-null,
 * printing it; the string may be blank when no admins are defined.
 */
package com.sun.ut.service.jni;

import com.sun.ut.service.ServiceException;

import junit.framework.TestCase;

public class AuthenticationTest extends TestCase {

    private Datastore ds;
    
    protected final void setUp() {
        this.ds = DatastoreFactory.getDatastore();
    }
    
    protected final void tearDown() {
        this.ds = null;
    }
    
    public void testGetAdminUsers() throws ServiceException {
        final String adminUsers = this.ds.getAdminUsers();
        assertNotNull("AdminUser list is null!", adminUsers);
        System.out.println("Configured admin users: " + adminUsers);
    }
    
}
