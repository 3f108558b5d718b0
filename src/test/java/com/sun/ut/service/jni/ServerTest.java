/*
 * Reads host and storage information from the datastore, checks it for basic consistency and
 * prints what it finds. Each test uses the ds field, which setUp fills from DatastoreFactory and
 * tearDown clears. No test writes anything.
 */
package com.sun.ut.service.jni;

import com.sun.ut.service.Host;
import com.sun.ut.service.ServiceException;

import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 *  Tests finding Trusted Servers and available servers to join a server group. 
 *
 */
public class ServerTest extends TestCase {

    private Datastore ds;

    protected final void setUp() {
        this.ds = DatastoreFactory.getDatastore();
    }

    protected final void tearDown() {
        this.ds = null;
    }

    public void testGetTrustedAndAvailableServers()
            throws ServiceException {
        // Requires at least one host. Each element is cast to Host, so an element of any other
        // type fails with ClassCastException.
        List hosts = this.ds.getHosts();
        assertNotNull("No Sun Ray servers found!", hosts);
        assertFalse("Returned server number is 0!", hosts.isEmpty());
        Iterator it = hosts.iterator();
        for (; it.hasNext();) {
            Host host = (Host) it.next();
            System.out.println(host.getName() + ", " + host.getStartTime()
                                   + ", " + host.getPrimaryAddress());

        }
    }

    public void testGetHostsWithInterfaces()
            throws ServiceException {
        // Every returned host must have a non-empty name.
        List hosts = this.ds.getHostsWithInterfaces("localhost");
        assertNotNull("No Sun Ray servers found!", hosts);
        assertFalse("Returned server number is 0!", hosts.isEmpty());
        Iterator it = hosts.iterator();
        for (; it.hasNext();) {
            Host host = (Host) it.next();
            System.out.println("Server: '" + host.getName() + "'");
            assertTrue(host.getName().length() > 0);
        }
    }

    public void testGetDiskSpace() throws ServiceException {
        long[] info = this.ds.getDiskSpace("/");
        System.out.println("Disk space info for: '/'");
        assertDiskSpace(info);

        info = this.ds.getDiskSpace("/tmp");
        System.out.println("Disk space info for: '/tmp'");
        assertDiskSpace(info);
    }

    public void testGetSwapSpace() throws ServiceException {
        long[] info = this.ds.getSwapSpace();
        System.out.println("Swap space info:");
        // Swap figures must pass the same checks as disk space.
        assertDiskSpace(info);
    }

    /**
     * Expects at least three slots, holding total, available and occupied; a shorter array fails
     * with ArrayIndexOutOfBoundsException. For example, total 100, available 40 and occupied 60
     * passes, while available 0, or available 120 with total 100, fails. Occupied may be 0, and
     * the three values are not required to add up.
     */
    private void assertDiskSpace(long[] info)
            throws ServiceException {
        assertNotNull(info);
        long total = info[0];
        long available = info[1];
        long occupied = info[2];
        System.out.println("(total/occupied/available): " + total + ", "
                               + occupied + ", " + available);


        assertFalse(total == 0);
        assertFalse(available == 0);
        assertTrue("Error total disk space is less than available space",
                   available <= total);
        assertTrue("Error total disk space is less than occupied space",
                   occupied <= total);
    }

}
