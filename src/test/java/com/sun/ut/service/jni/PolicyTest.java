/*
 * Checks how Policy maps between its setter state and its option string, then round-trips policies
 * through the datastore. testPolicyGetContent drives one Policy object through a long chain of
 * setters, so each assertion depends on every earlier call. testPolicySetContent works in the
 * other direction: it parses strings with setContent and reads the getters. The last two tests
 * write through the ds field, which setUp fills from DatastoreFactory before each test and
 * tearDown clears. They then parse the stored string back into a new Policy.
 */
package com.sun.ut.service.jni;

import com.sun.ut.service.Policy;
import com.sun.ut.service.ServiceException;

import junit.framework.TestCase;

/**
 * Tests the Policy class.
 *
 */
public class PolicyTest extends TestCase {

    private Datastore ds;

    protected final void setUp()
            throws ServiceException {
        this.ds = DatastoreFactory.getDatastore();
    }

    protected final void tearDown() {
        this.ds = null;
    }

    public void testPolicyGetContent() {
        Policy policy = new Policy();
        policy.setMultihead(true);
        System.out.println("Multihead enabled: " + policy.getContent());
        // Every check uses indexOf, so it proves only that a substring is present or absent, not
        // where it sits or how often it occurs.
        assertTrue(policy.getContent().indexOf("-m")>=0);

        policy.setNscm(true);
        System.out.println("NSCM enabled: " + policy.getContent());
        assertTrue(policy.getContent().indexOf("-M")>=0);

        policy.setUnixAuthentication(false);
        System.out.println("Unix authentication disabled: " +
                               policy.getContent());
        // Turning Unix authentication off adds -p, and turning it back on further down removes it.
        // So -p marks the disabled state, which testPolicySetContent also relies on.
        assertTrue(policy.getContent().indexOf("-p")>=0);

        policy.setNscm(false);
        System.out.println("NSCM disabled: " + policy.getContent());
        assertFalse(policy.getContent().indexOf("-M")>=0);

        policy.setMultihead(false);
        System.out.println("Multihead disabled: " + policy.getContent());
        assertFalse(policy.getContent().indexOf("-m")>=0);

        policy.setDirectSessionAccess(true);
        System.out.println("Direct Session Access when Hotdesking enabled " +
                               policy.getContent());
        assertTrue(policy.getContent().indexOf("-D")>=0);

        policy.setUnixAuthentication(true);
        System.out.println("Unix authentication enabled: " +
                               policy.getContent());
        assertFalse(policy.getContent().indexOf("-p")>=0);

        policy.setNscmExit(false);
        System.out.println("NSCM exit disabled: " + policy.getContent());
        // -d appears when NSCM exit is disabled and disappears again when it is re-enabled later
        // in the chain.
        assertTrue(policy.getContent().indexOf("-d")>=0);

        policy.setSoftclientAccess("both");
        System.out.println("Softclient Access enabled for both: " +
                                policy.getContent());
        assertTrue(policy.getContent().indexOf("-u")>=0);
        // The mode word is searched for anywhere in the string. That works only because no other
        // active option carries the word at this point.
        assertTrue(policy.getContent().indexOf("both")>=0);

        policy.setSoftclientAccess("card");
        System.out.println("Softclient Access enabled for card: "
                + policy.getContent());
        assertTrue(policy.getContent().indexOf("-u")>=0);
        assertTrue(policy.getContent().indexOf("card")>=0);

        policy.setSoftclientAccess("pseudo");
        System.out.println("Softclient Access enabled for pseudo: "
                + policy.getContent());
        assertTrue(policy.getContent().indexOf("-u")>=0);
        assertTrue(policy.getContent().indexOf("pseudo")>=0);

        policy.setSoftclientAccess(null);
        System.out.println("Softclient Access disabled: "
                + policy.getContent());
        assertFalse(policy.getContent().indexOf("-u")>=0);
        // The absence of pseudo is meaningful here because kiosk mode is not set until the next
        // step.
        assertFalse(policy.getContent().indexOf("pseudo")>=0);

        policy.setKioskMode("both");
        System.out.println("Kiosk enabled for both: " + policy.getContent());
        assertTrue(policy.getContent().indexOf("-k")>=0);
        assertTrue(policy.getContent().indexOf("both")>=0);

        policy.setKioskMode("card");
        System.out.println("Kiosk enabled for card: " + policy.getContent());
        assertTrue(policy.getContent().indexOf("-k")>=0);
        assertTrue(policy.getContent().indexOf("card")>=0);

        policy.setKioskMode("pseudo");
        System.out.println("Kiosk enabled for pseudo: " + policy.getContent());
        assertTrue(policy.getContent().indexOf("-k")>=0);
        assertTrue(policy.getContent().indexOf("pseudo")>=0);

        policy.setKioskMode(null);
        System.out.println("Kiosk disabled: " + policy.getContent());
        assertFalse(policy.getContent().indexOf("-k")>=0);
        // This pseudo check holds only because softclient access was cleared earlier. Had it
        // stayed at pseudo, the assertion would fail even with kiosk mode off.
        assertFalse(policy.getContent().indexOf("pseudo")>=0);

        policy.setNscmExit(true);
        System.out.println("NSCM exit enabled: " + policy.getContent());
        assertFalse(policy.getContent().indexOf("-d")>=0);

        policy.setDirectSessionAccess(false);
        System.out.println("Direct Session Access when Hotdesking disabled " +
                               policy.getContent());
        assertFalse(policy.getContent().indexOf("-D")>=0);

        policy.setRegisteredTokensAccess("both");
        System.out.println("Access for registered tokens both: " +
                                policy.getContent());
        assertTrue(policy.getContent().indexOf("-r")>=0);
        assertTrue(policy.getContent().indexOf("both")>=0);

        policy.setRegisteredTokensAccess(null);
        System.out.println("Access for registered tokens disabled: " +
                               policy.getContent());
        assertFalse(policy.getContent().indexOf("-r")>=0);
        // Kiosk mode and softclient access were both cleared earlier, so only -r could still carry
        // both. Its absence shows that clearing registered-token access removes the value along
        // with the flag.
        assertFalse(policy.getContent().indexOf("both")>=0);

        policy.setRegisteredTokensAccess("card");
        System.out.println("Access for registered tokens card: " +
                               policy.getContent());
        assertTrue(policy.getContent().indexOf("-r")>=0);
        assertTrue(policy.getContent().indexOf("card")>=0);

        policy.setSelfRegisteredTokensAccess("card");
        System.out.println(
               "Access for self-registered tokens card: " +
               policy.getContent());
        // -r card is still set from the previous step, so this shows -s and -r coexist in one
        // string.
        assertTrue(policy.getContent().indexOf("-s")>=0);
    }

    public void testPolicySetContent() {
        Policy policy = new Policy();

        policy.setContent("-m");
        System.out.println("Multihead enabled: " + policy.getContent());
        // setContent parses a string back into state, and a lone -m enables multihead.
        assertTrue(policy.isMultiheadEnabled());

        // Multihead should still be enabled
       policy.setContent("-m -M");
       System.out.println("NSCM enabled: " + policy.getContent());
       assertTrue(policy.isMultiheadEnabled());
       assertTrue(policy.isNscmEnabled());
       // The string has no -p, so Unix authentication reads as required.
       assertTrue(policy.isUnixAuthenticationRequired());

       policy.setContent("-k both");
       System.out.println("Kiosk enabled for both: " + policy.getContent());
       // The word after -k becomes the kiosk mode, here both.
       assertTrue(policy.getKioskMode().equals("both"));

       policy.setContent("-m -M -p -r card");
       System.out.println("Policy set to: " + policy.getContent());
       assertTrue(policy.getRegisteredTokensAccess().equals("card"));
       assertTrue(policy.isMultiheadEnabled());
       assertFalse(policy.isDirectSessionAccessEnabled());
       assertTrue(policy.isNscmEnabled());
       // With -p present, authentication is no longer required, the reverse of the -m -M case.
       assertFalse(policy.isUnixAuthenticationRequired());

       policy.setContent("-r pseudo -s pseudo -d -D -k both");
       System.out.println("Policy set to: " + policy.getContent());
       assertTrue(policy.getRegisteredTokensAccess().equals("pseudo"));
       assertTrue(policy.getSelfRegisteredTokensAccess().equals("pseudo"));
       assertTrue(policy.getKioskMode().equals("both"));
       assertTrue(policy.isDirectSessionAccessEnabled());
       // -d present means NSCM exit is not allowed, which matches setNscmExit(false) producing -d
       // in testPolicyGetContent.
       assertFalse(policy.isNscmExitAllowed());
   }

    /**
     * Writes a policy to the datastore and reads it back. The stored string must parse into the
     * same NSCM and registered-token settings. The policy stays in the datastore afterwards,
     * because tearDown only drops the reference.
     */
    public void testSetPolicy()
            throws ServiceException {
        Policy policy = new Policy();

        policy.setRegisteredTokensAccess("pseudo");
        policy.setNscm(true);
        System.out.println("Policy set to "+policy.getContent());
        this.ds.modifyPolicy(policy.getContent());

        String content = this.ds.getPolicy();
        assertNotNull("Failed to retrieve new policy", content);
        System.out.println("Policy retrieved from datastore " + content);
        Policy p = new Policy(content);
        assertTrue(p.isNscmEnabled());
        assertTrue(p.getRegisteredTokensAccess().equals("pseudo"));
    }

    public void testRemovePolicy() throws ServiceException {
        System.out.println("Set empty policy");
        // With no options written, the string read back has no -p, so the parsed policy must
        // require Unix authentication.
        this.ds.modifyPolicy("");
        String content = this.ds.getPolicy();
        assertNotNull("Failed to retrieve new policy", content);
        Policy p = new Policy(content);
        assertTrue(p.isUnixAuthenticationRequired());
    }

}
