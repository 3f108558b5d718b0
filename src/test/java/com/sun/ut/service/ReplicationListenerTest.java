/*
 * Exercises ReplicationListener.waitForReplication with anonymous listeners that report
 * replication at once, after several checks, or never, and prints how long each wait took. Each
 * test's duration comes from the listener's loop, which sleeps before every check, starts at 100
 * ms and doubles the wait each time.
 */
package com.sun.ut.service;

import java.util.Date;

import junit.framework.TestCase;

public class ReplicationListenerTest
    extends TestCase {

    /**
     * Number of checks before the delayed listener reports success; it is below the listener's own
     * limit of eight, so that wait ends in success.
     */
    private static final int MAX_WAIT_LOOPS = 5;

    public void testSuccessfulReplication()
        throws ServiceException {

        System.out.println("\nStart Replication Test");
        Date startTime = new Date();
        ReplicationListener listener = new ReplicationListener() {
        public boolean isReplicated()
                throws ServiceException {

                System.out.println("Checking replication status");
                return true;
            }
        };
        // Returns after a single 100 ms sleep and one check.
        listener.waitForReplication();
        System.out.println("Replication succeeded. Took " +
            getTimePeriod(startTime) + " ms");
    }

    public void testDelayedSuccessfulReplication()
        throws ServiceException {

        System.out.println("\nStart Replication Test");
        Date startTime = new Date();
        // A one-element array acts as a mutable counter passed as listener data, which the
        // anonymous class reads back through getData.
        int[] counter = new int[1];
        counter[0] = 0;
        ReplicationListener listener = new ReplicationListener(counter) {
        public boolean isReplicated()
                throws ServiceException {

                int[] counter = (int[]) getData();
                System.out.println("Checking replication status " +
                    "Counter: " + counter[0]);
                counter[0] += 1;
                // Becomes true on the fifth check, after sleeps of 100, 200, 400, 800 and 1600 ms,
                // about 3100 ms in all.
                return (counter[0] == MAX_WAIT_LOOPS);
            }
        };
        listener.waitForReplication();
        System.out.println("Replication succeeded. Took " +
            getTimePeriod(startTime) + " ms");
    }

    public void testFailedReplication()
        throws ServiceException {

        System.out.println("\nStart Replication Test");
        Date startTime = new Date();
        try {
            ReplicationListener listener = new ReplicationListener() {
            public boolean isReplicated()
                    throws ServiceException {

                    System.out.println("Checking replication status");
                    return false;
                }
            };
            // All eight checks return false, so after about 25500 ms of sleeping this call throws
            // ServiceException and fail is never reached.
            listener.waitForReplication();
            fail("Expected replication to fail.");
        } catch (ServiceException ex) {
            System.out.println("Replication failed as expected. Took " +
                getTimePeriod(startTime) + " ms");
        }
    }

    private long getTimePeriod(Date startTime) {
        Date currentTime = new Date();
        return currentTime.getTime() - startTime.getTime();
    }
}
