/*
 * Runs UtRestart with its cold flag on the local host and checks that the services come back.
 * Start times are read from the datastore first, the command is polled once a second until it
 * stops running, and its exit code must equal Task.SUCCESS_CODE. The datastore is then polled up
 * to WAIT_LOOPS times until both start times differ from the old ones.
 */
package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;
import com.sun.ut.service.jni.Datastore;
import com.sun.ut.service.jni.DatastoreFactory;

import junit.framework.TestCase;

/*
 * This is a test for UtRestart class: a cold restart of the local server.
 */
public class UtRestartTest extends TestCase {
    
    private static final int WAIT_TIME = 1000;
    /**
     * With a 1000 ms pause per loop, 180 loops give the services up to about three minutes to come
     * back.
     */
    private static final int WAIT_LOOPS = 180;
    
    private Datastore ds;
    
    public void setUp() {
        ds = DatastoreFactory.getDatastore();
    }
    
    public void testColdRestart() throws ServiceException {
        int[] oldStartTimes = ds.getHostStartTimes( "localhost", false );
        UtRestart cmd = new UtRestart();

        cmd.restart( "localhost", true );
        // This wait has no upper bound: the test keeps waiting as long as the command reports
        // running.
        while( cmd.isRunning() ) {
            pause();
        }
        assertTrue( "Exit code of utrestart command is not zero!", cmd.getExitCode() == Task.SUCCESS_CODE );

        // Both start times change once the services are back after a cold restart.
        for( int i = 0; i < WAIT_LOOPS; i++ ) {
            try {
                int[] startTimes = ds.getHostStartTimes( "localhost", true );
                if( startTimes[0] != oldStartTimes[0] && startTimes[1] != oldStartTimes[1] ) {
                    return;
                }
            } catch( ServiceException restarting ) {
            }
            pause();
        }
        fail( "Server did not come back after a cold restart" );
    }
    
    private void pause() {
        try {
            Thread.sleep( WAIT_TIME );
        } catch( InterruptedException e ) {
            e.printStackTrace();
        }
    }
    
    public void tearDown() {
        ds = null;
    }
}
