/*
 * Drives a real LoginModule through full conversations. setUp checks that a fresh module returns a
 * first challenge and then aborts it. Each test runs performLogin with a set of inputs and checks
 * whether the final PAM message reports success, calling init again first, since a module must be
 * initialised before login.
 */
package com.sun.ut.service.authentication;

import junit.framework.TestCase;

public class LoginTest
    extends TestCase
{
	public static final String[] SUCCESS_INPUTS = new String[] {"admin", "admin"};
	
	public static final String[] FAILURE_INPUTS = new String[] {"wrong username", "wrong password"};
	
	private LoginModule loginModule;
	
	protected final void setUp() throws Exception
	{
		loginModule = new LoginModule();
        loginModule.init();
        // Passing null sends nothing and only reads the module's first reply.
        AuthenticationMessage authMsg = loginModule.login(null);
        assertTrue("Could not retrieve initial login challenge!", authMsg.isData());
        PamMessage pam = new PamMessage(authMsg.getData());
        displayPamMessage(pam);
        
		loginModule.abort();
		System.out.println("Login module is ready\n");
	}
	
	protected final void tearDown()
	{
		loginModule = null;
	}
	
	public void testSuccessfulLogin() throws Exception
	{
		PamMessage pam = performLogin(SUCCESS_INPUTS);
		assertTrue("Login did not succeed!", pam.isSuccess());
		System.out.println("Successfully logged in as " + pam.getMessage() + "\n");
	}
	
	public void testFailedLogin() throws Exception
	{
		PamMessage pam = performLogin(FAILURE_INPUTS);
		assertFalse("Login succeeded with wrong user name and password!", pam.isSuccess());
	}
	
	private PamMessage performLogin(String[] inputs) throws Exception
	{
		int i = 0;
        PamMessage pam = null;
        AuthenticationMessage authMsg = null;
        
		loginModule.init();
		authMsg = loginModule.login(null);
        assertTrue("Could not retrieve initial login challenge!", authMsg.isData());
        pam = new PamMessage(authMsg.getData());
        displayPamMessage(pam);
        
        try
        {
            // Sends one input per challenge until the module answers DISCONNECT; the assertion
            // fails the test if more challenges arrive than inputs were given. pam keeps the last
            // parsed reply, which is the value returned.
            while (!authMsg.isDisconnect())
            {
            	assertTrue("Error got more challenges than expected", i < inputs.length);
                System.out.println(inputs[i]);
            	authMsg = loginModule.login(inputs[i]);
                assertNotNull("Could not retrieve next challenge!", authMsg.getData());
                pam = new PamMessage(authMsg.getData());
                displayPamMessage(pam);
                i++;
            }
        }
        catch (Throwable failed)
        {
            // A failed step ends the login session, so the helper does not stay behind.
            loginModule.abort();
            throw failed;
        }
        
        // Reached only after DISCONNECT, so the result has been received before OK is sent.
        loginModule.commit();
        
        return pam;
	}
	
	private void displayPamMessage(PamMessage pam)
	{
		System.out.println(pam.getType() + ", " + pam.getMessage());
	}
}
