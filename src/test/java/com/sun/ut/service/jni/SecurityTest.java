/*
 * Round-trips security settings through the datastore. Each test builds a Security from six
 * values, saves its content string, reads it back with getSecurity and compares every field. setUp
 * first saves the all-off setting (four false flags, both modes 0). So every test starts from that
 * baseline, whatever an earlier test or the system left behind. Each test then changes one value,
 * verifies it, and saves and checks the baseline again.
 */
package com.sun.ut.service.jni;

import com.sun.ut.service.Security;
import com.sun.ut.service.ServiceException;

import junit.framework.TestCase;

/**
 *  Tests Security info test.
 *
 */
public class SecurityTest extends TestCase {

    private Datastore ds;

    protected final void setUp() throws ServiceException {
        this.ds = DatastoreFactory.getDatastore();

        // first remove
        Security security = new Security(false, false, false, false, 0, 0);
        this.ds.saveSecurity(security.getContent());
    }

    protected final void tearDown() {
        this.ds = null;
    }

    /**
     * Reads the live setting instead of reusing the object just saved, so a pass proves the values
     * survived the store. The tests pass the same six values, in the same positions, to the
     * Security constructor and to this method.
     */
    protected void assertSecurity(boolean encUp, boolean encDown,
        boolean authUp, boolean authDown, int encMode, int clientMode)
        throws ServiceException {
        String content = this.ds.getSecurity();
        Security security = new Security(content);
        assertTrue(security.isEncUp() == encUp);
        assertTrue(security.isEncDown() == encDown);
        assertTrue(security.isAuthUp() == authUp);
        assertTrue(security.isAuthDown() == authDown);
        assertTrue(security.getEncryptionMode() == encMode);
        assertTrue(security.getClientMode() == clientMode);
    }

    public void testGetSecurity() throws ServiceException {
        // Checks only that the baseline saved in setUp is what the datastore now returns.
        assertSecurity(false, false, false, false, 0, 0);
    }

    public void testSetEncUp() throws ServiceException {
        Security security = new Security(true, false, false, false, 0, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(true, false, false, false, 0, 0);

        // Saving and checking the baseline again proves the flag can be cleared as well as set.
        security = new Security(false, false, false, false, 0, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, false, false, false, 0, 0);
    }

    public void testSetEncDown() throws ServiceException {
        Security security = new Security(false, true, false, false, 0, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, true, false, false, 0, 0);

        security = new Security(false, false, false, false, 0, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, false, false, false, 0, 0);
    }

    public void testSetAuthDown() throws ServiceException {
        Security security = new Security(false, false, false, true, 0, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, false, false, true, 0, 0);

        security = new Security(false, false, false, false, 0, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, false, false, false, 0, 0);
    }

    public void testSetAuthUp() throws ServiceException {
        Security security = new Security(false, false, true, false, 0, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, false, true, false, 0, 0);

        security = new Security(false, false, false, false, 0, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, false, false, false, 0, 0);
    }

    public void testSetMode() throws ServiceException {
        // The fifth value is compared through getEncryptionMode. Here it moves from 0 to 1 and
        // back to 0.
        Security security = new Security(false, false, false, false, 1, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, false, false, false, 1, 0);

        security = new Security(false, false, false, false, 0, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, false, false, false, 0, 0);
    }

    public void testSetClientMode() throws ServiceException {
        // The sixth value is compared through getClientMode. It goes from 0 to 1 and is then
        // restored to 0.
        Security security = new Security(false, false, false, false, 0, 1);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, false, false, false, 0, 1);

        security = new Security(false, false, false, false, 0, 0);
        this.ds.saveSecurity(security.getContent());

        assertSecurity(false, false, false, false, 0, 0);
    }

}
