/*
 * Runs desktop unit, token and multihead checks against the live data store behind the shared
 * Datastore from DatastoreFactory, so results depend on the units registered and connected at the
 * time. Tests that write use one fixed test unit: they remove any copy of it first, work on it,
 * then delete it and check it is gone. Connected-unit tests walk every host from getHosts and
 * compare getConnectedDTUs with getDTU, the connected count and the tokens. The reader test also
 * changes configuration through UtReader and restarts via UtRestartTest, undoing both in a finally
 * block.
 */
package com.sun.ut.service.jni;

import com.sun.ut.service.DesktopUnit;
import com.sun.ut.service.Host;
import com.sun.ut.service.MultiheadGroup;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.command.UtReader;
import com.sun.ut.service.command.UtRestartTest;

import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

public class DesktopUnitTest extends TestCase {

    private static final String STATUS_UP = "Up";
    /**
     * Tokens starting with this prefix are expected to contain the unit's id after the prefix, as
     * checked in testGetTokenFromtDtu.
     */
    private static final String NO_SMARTCARD_INSERTED = "pseudo";
    /**
     * Index 0 is the unit id, 1 the location and 2 the description; the id is also used as a name
     * that no multihead group and no reader is expected to have.
     */
    private static final String[] TEST_DTU = {"111111111111", "Test Location", "Test Information"};
    /**
     * With WAIT_TIME in milliseconds, the reader test waits at most 20 × 2000 ms, about 40
     * seconds, for the unit to come back.
     */
    private static final int WAIT_LOOPS = 20;
    private static final int WAIT_TIME = 2000;

    private Datastore ds;
    
    /**
     * Every test uses the same factory instance; clearing the field in tearDown does not affect
     * it.
     */
    protected final void setUp() {
        this.ds = DatastoreFactory.getDatastore();
    }
    
    protected final void tearDown() {
        this.ds = null;
    }
    
    /**
     * Adds the test unit three times, with all fields, with no description and with neither
     * location nor description, checking each copy and deleting it before the next add.
     */
    public void testAddDtu() throws ServiceException {
        // A test unit still present is removed first so the test starts without it.
        if (this.ds.getDTU(TEST_DTU[0], false) != null) {
            this.ds.deleteDTU(TEST_DTU[0]);
        }
        System.out.println("Adding new DTU " + TEST_DTU[0]);
        this.ds.addDTU(TEST_DTU[0], TEST_DTU[1], TEST_DTU[2]);
        DesktopUnit dtu = this.ds.getDTU(TEST_DTU[0], false);
        assertNotNull(dtu);
        assertTrue(TEST_DTU[0].equals(dtu.getId()));
        assertTrue(TEST_DTU[1].equals(dtu.getLocation()));
        assertTrue(TEST_DTU[2].equals(dtu.getDescription()));
        assertTrue(dtu.isRegistered());
        // Asking with connected set to true still finds the registered unit, and the fresh unit is
        // expected to report as not connected.
        dtu = this.ds.getDTU(TEST_DTU[0], true);
        assertNotNull(dtu);
        assertTrue(TEST_DTU[0].equals(dtu.getId()));
        assertTrue(TEST_DTU[1].equals(dtu.getLocation()));
        assertTrue(TEST_DTU[2].equals(dtu.getDescription()));
        assertTrue(dtu.isRegistered());
        assertFalse(dtu.isConnected());
        this.ds.deleteDTU(TEST_DTU[0]);
        assertNull(this.ds.getDTU(TEST_DTU[0], false));
        System.out.println("Adding new DTU " + TEST_DTU[0]);
        // A null description is expected to read back as an empty string, not null.
        this.ds.addDTU(TEST_DTU[0], TEST_DTU[1], null);
        dtu = this.ds.getDTU(TEST_DTU[0], false);
        assertNotNull(dtu);
        assertTrue(TEST_DTU[0].equals(dtu.getId()));
        assertTrue(TEST_DTU[1].equals(dtu.getLocation()));
        assertTrue(dtu.getDescription().length() == 0);
        this.ds.deleteDTU(TEST_DTU[0]);
        assertNull(this.ds.getDTU(TEST_DTU[0], false));
        System.out.println("Adding new DTU " + TEST_DTU[0]);
        this.ds.addDTU(TEST_DTU[0], null, null);
        dtu = this.ds.getDTU(TEST_DTU[0], false);
        assertNotNull(dtu);
        assertTrue(TEST_DTU[0].equals(dtu.getId()));
        assertTrue(dtu.getLocation().length() == 0);
        assertTrue(dtu.getDescription().length() == 0);
        this.ds.deleteDTU(TEST_DTU[0]);
        assertNull(this.ds.getDTU(TEST_DTU[0], false));
    }
    
    /**
     * Checks that modifyDTU with null for a field clears it: first the description, then both
     * location and description read back empty.
     */
    public void testModifyDtu() throws ServiceException {
        if (this.ds.getDTU(TEST_DTU[0], false) != null) {
            this.ds.deleteDTU(TEST_DTU[0]);
        }
        this.ds.addDTU(TEST_DTU[0], TEST_DTU[1], TEST_DTU[2]);
        System.out.println("Modifying " + TEST_DTU[0]);
        this.ds.modifyDTU(TEST_DTU[0], TEST_DTU[1], null);
        DesktopUnit dtu = this.ds.getDTU(TEST_DTU[0], false);
        assertNotNull(dtu);
        assertTrue(TEST_DTU[0].equals(dtu.getId()));
        assertTrue(TEST_DTU[1].equals(dtu.getLocation()));
        assertTrue(dtu.getDescription().length() == 0);
        System.out.println("Modifying " + TEST_DTU[0]);
        this.ds.modifyDTU(TEST_DTU[0], null, null);
        dtu = this.ds.getDTU(TEST_DTU[0], false);
        assertNotNull(dtu);
        assertTrue(TEST_DTU[0].equals(dtu.getId()));
        assertTrue(dtu.getLocation().length() == 0);
        assertTrue(dtu.getDescription().length() == 0);
        this.ds.deleteDTU(TEST_DTU[0]);
        assertNull(this.ds.getDTU(TEST_DTU[0], false));
    }

    public void testDeleteDtu() throws ServiceException {
        if (this.ds.getDTU(TEST_DTU[0], false) != null) {
            this.ds.deleteDTU(TEST_DTU[0]);
        }
        this.ds.addDTU(TEST_DTU[0], null, null);
        DesktopUnit dtu = this.ds.getDTU(TEST_DTU[0], false);
        assertNotNull(dtu);
        this.ds.deleteDTU(TEST_DTU[0]);
        dtu = this.ds.getDTU(TEST_DTU[0], false);
        assertNull(dtu);
    }
    
    /**
     * Compares counts: with N units registered before, adding the test unit must give N + 1 and
     * deleting it N again, so another client registering units meanwhile makes the assertions
     * fail.
     */
    public void testGetAllRegisteredDtus() throws ServiceException {
        // A test unit left by an earlier failed run goes first.
        if (this.ds.getDTU(TEST_DTU[0], false) != null) {
            this.ds.deleteDTU(TEST_DTU[0]);
        }
        // A null filter returns every registered unit, and each must report as registered.
        final List dtus = this.ds.getDTUs(null);
        assertNotNull("Error retrieving registered DTUs!", dtus);
        System.out.println("Total number of registered DTUs: " + dtus.size());
        Iterator it = dtus.iterator();
        while (it.hasNext()) {
            final DesktopUnit dtu = (DesktopUnit) it.next();
            assertTrue(dtu.isRegistered());
        }
        this.ds.addDTU(TEST_DTU[0], null, null);
        List newDtus = this.ds.getDTUs(null);
        System.out.println("Total number of registered DTUs after new registration: " + newDtus.size());
        assertTrue(dtus.size() + 1 == newDtus.size());
        this.ds.deleteDTU(TEST_DTU[0]);
        newDtus = this.ds.getDTUs(null);
        assertTrue(dtus.size() == newDtus.size());
    }

    /**
     * For every host, each connected unit must be found again by id with getDTU(id, true) and
     * report the same server.
     */
    public void testGetDtus() throws ServiceException {
        Iterator it = this.ds.getHosts().iterator();
        while (it.hasNext()) {
            Host host = (Host) it.next();
            final List dtus = this.ds.getConnectedDTUs(host.getName());
            Iterator dtuIt = dtus.iterator();
            while (dtuIt.hasNext()) {
                final DesktopUnit dtu = (DesktopUnit) dtuIt.next();
                assertNotNull(dtu);
                final DesktopUnit dtu2 = this.ds.getDTU(dtu.getId(), true);
                assertNotNull(dtu2);
                assertTrue(dtu.getServer().equals(dtu2.getServer()));
                System.out.println(dtu.getId() + ", " + dtu.getServer());
            }
        }
    }

    /**
     * Each connected unit listed for a host must name that host as its server and report as
     * connected.
     */
    public void testGetConnectedtDtus() throws ServiceException {
        Iterator it = this.ds.getHosts().iterator();
        while (it.hasNext()) {
            Host host = (Host) it.next();
            final List dtus = this.ds.getConnectedDTUs(host.getName());
            Iterator dtuIt = dtus.iterator();
            System.out.println("Connected DTUs at " + host.getName());
            while (dtuIt.hasNext()) {
                DesktopUnit dtu = (DesktopUnit) dtuIt.next();
                System.out.println(dtu.getId() + ", " + dtu.getLocation() + ", " + dtu.getDescription());
                assertTrue(host.getName().equals(dtu.getServer()));
                assertTrue(dtu.isConnected());
            }
        }
    }

    /**
     * The count from getNumberOfConnectedDTUs must equal the size of the list read just before for
     * the same host.
     */
    public void testNumberConnectedtDtus() throws ServiceException {
        Iterator it = this.ds.getHosts().iterator();
        while (it.hasNext()) {
            Host host = (Host) it.next();
            final List dtus = this.ds.getConnectedDTUs(host.getName());
            assertTrue(this.ds.getNumberOfConnectedDTUs(host.getName()) == dtus.size());
        }
    }

    /**
     * For each connected unit the token string is printed; the unregistered test id must give
     * null.
     */
    public void testGetTokenFromtDtu() throws ServiceException {
        Iterator it = this.ds.getHosts().iterator();
        while (it.hasNext()) {
            Host host = (Host) it.next();
            final List dtus = this.ds.getConnectedDTUs(host.getName());
            Iterator dtuIt = dtus.iterator();
            while (dtuIt.hasNext()) {
                final DesktopUnit dtu = (DesktopUnit) dtuIt.next();
                final String token = this.ds.getTokenFromDTU(host.getName(), dtu.getId());
                // For a token that begins with the prefix, the unit id must occur somewhere after
                // its first character.
                if (token.startsWith(NO_SMARTCARD_INSERTED)) {
                    assertTrue(token.indexOf(dtu.getId()) > 0);
                }
                System.out.println(dtu.getId() + ": " + token);
            }
            final String token = this.ds.getTokenFromDTU(host.getName(), TEST_DTU[0]);
            assertNull(token);
        }
    }

    /**
     * getTokenFromReader must throw ServiceException for an id not configured as a reader;
     * returning normally fails the test.
     */
    public void testGetTokenFromInvalidReader() {
        try {
            this.ds.getTokenFromReader(TEST_DTU[0]);
            fail("Invalid token reader is accepted for retrieving tokens");
        } catch (ServiceException ex) {
            System.out.println("Caught expected exception.");
        }
    }
    
    /**
     * Searches with LDAP-style filters on utid, utlocation and utotherinfo after adding the test
     * unit, which is deleted at the end.
     */
    public void testSearchDtu() throws ServiceException {
        this.ds.addDTU(TEST_DTU[0], TEST_DTU[1], TEST_DTU[2]);
        List dtus = this.ds.getDTUs(new StringBuffer()
                .append("(utid=").append(TEST_DTU[0]).append(")").toString());
        // The id filter is an exact match on a unique id, so exactly one result is expected; other
        // units may share the location or description, hence at least one for those.
        assertTrue(dtus.size() == 1);
        dtus = this.ds.getDTUs(new StringBuffer()
                .append("(utlocation=").append(TEST_DTU[1]).append(")").toString());
        assertTrue(dtus.size() >= 1);
        dtus = this.ds.getDTUs(new StringBuffer()
                .append("(utotherinfo=").append(TEST_DTU[2]).append(")").toString());
        assertTrue(dtus.size() >= 1);
        String searchCriteria = "Test";
        final StringBuffer filter = new StringBuffer();
        // Builds (|(utlocation=*Test*)(utotherinfo=*Test*)(utid=*Test*)), an OR of substring
        // matches that the test unit's location and description both satisfy.
        filter.append("(|(utlocation=*");
        filter.append(searchCriteria);
        filter.append("*)(utotherinfo=*");
        filter.append(searchCriteria);
        filter.append("*)(utid=*");
        filter.append(searchCriteria);
        filter.append("*))");
        dtus = this.ds.getDTUs(filter.toString());
        assertTrue(dtus.size() >= 1);
        this.ds.deleteDTU(TEST_DTU[0]);
    }

    /**
     * Makes the first connected unit found a token reader, runs the cold-restart test, lists the
     * readers, waits for the unit to reconnect and reads its token; with no connected unit it only
     * prints a message.
     */
    public void testGetTokenFromReader() throws ServiceException {
        DesktopUnit reader = null;
        Host host = null;
        Iterator hostIt = this.ds.getHosts().iterator();
        while (hostIt.hasNext()) {
            host = (Host) hostIt.next();
            final List dtus = this.ds.getConnectedDTUs(host.getName());
            Iterator dtuIt = dtus.iterator();
            // Only the first connected unit of the first host that has one is taken; the break
            // leaves the host loop too.
            if (dtuIt.hasNext()) {
                reader = (DesktopUnit) dtuIt.next();
                break;
            }
        }
        if (reader != null) {
            final UtReader readerCmd = new UtReader();
            readerCmd.addReader(reader.getId());
            System.out.println("Configured " + reader.getId() + " as token reader");
            final UtRestartTest test = new UtRestartTest();
            try {
                // The restart test is driven by hand, calling its setUp, testColdRestart and
                // tearDown in the order JUnit would.
                test.setUp();
                test.testColdRestart();
                test.tearDown();
                System.out.println("Active readers:");
                final List readers = this.ds.getTokenReaders();
                assertNotNull(readers);
                Iterator readersIt = readers.iterator();
                while (readersIt.hasNext()) {
                    final String name = (String) readersIt.next();
                    System.out.println(name);
                }
                System.out.println("Done reader list");
                // Polls getDTU until the unit is back with a server or the loops run out; after
                // the last wait the test goes on anyway, and an interrupt is printed and the loop
                // continues.
                for (int i = 0; i < WAIT_LOOPS; i++) {
                    final DesktopUnit dtu = this.ds.getDTU(reader.getId(), true);
                    if (dtu != null && dtu.getServer() != null) {
                        System.out.println("Reader is online again");
                        break;
                    }
                    try {
                        System.out.println("Waiting for reader connect");
                        Thread.sleep(WAIT_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // An empty token string is taken as no card inserted in the reader.
                final String token = this.ds.getTokenFromReader(reader.getId());
                if (token.length() > 0) {
                    System.out.println("Retrieved token from reader: " + token);
                } else {
                    System.out.println("No smart card found.");
                }
            } finally {
                // Removes the reader and restarts again to restore the previous configuration,
                // also when a step above failed.
                readerCmd.removeReader(reader.getId());
                test.setUp();
                test.testColdRestart();
                test.tearDown();
            }
        } else {
            System.out.println("No dtus connected. Can not perform token reader test.");
        }
    }

    /**
     * Lists each multihead group by name and geometry; an empty list is allowed and only printed.
     */
    public void testGetMultiheadGroups() throws ServiceException {
        final List groups = this.ds.getMultiheadGroups();
        assertNotNull(groups);
        if (groups.size() > 0) {
            Iterator it = groups.iterator();
            System.out.println("Multihead groups:");
            while (it.hasNext()) {
                final MultiheadGroup multi = (MultiheadGroup) it.next();
                System.out.println(multi.getName() + ", " + multi.getGeometry());
            }
        } else {
            System.out.println("No multihead groups found");
        }
    }
    
    public void testGetMultiheadGroup() throws ServiceException {
        // The test id is used as a group name that is expected not to exist, so the lookup must
        // return null.
        assertNull(this.ds.getMultiheadGroup(TEST_DTU[0]));
        final List groups = this.ds.getMultiheadGroups();
        assertNotNull(groups);
        if (groups.size() > 0) {
            Iterator it = groups.iterator();
            System.out.println("Multihead groups:");
            while (it.hasNext()) {
                final MultiheadGroup multi = (MultiheadGroup) it.next();
                // Each group looked up by name must match the listed one in geometry and primary
                // DTU before its members are printed.
                final MultiheadGroup multi2 = this.ds.getMultiheadGroup(multi.getName());
                assertTrue(multi.getGeometry().equals(multi2.getGeometry()));
                assertTrue(multi.getPrimaryDTU().equals(multi2.getPrimaryDTU()));
                final String[] members = multi2.getMembers();
                for (int i = 0; i < members.length; i++) {
                    System.out.print(members[i] + " ");
                }
                System.out.println("=> " + multi2.getName());
            }
        } else {
            System.out.println("No multihead groups found");
        }
    }

}
