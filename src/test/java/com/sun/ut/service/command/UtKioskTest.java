/*
 * Tests deleting the kiosk configuration against the live datastore. It runs only when kioskstatus
 * reports kiosk mode configured. It first backs up the stored kiosk contents, then runs the
 * utkiosk delete, expects reading the kiosk back to fail, and finally restores the backup. If
 * kiosk mode is not configured, it only prints a message and passes.
 */
package com.sun.ut.service.command;

import com.sun.ut.service.Kiosk;
import com.sun.ut.service.KioskApplication;
import com.sun.ut.service.KioskDescriptor;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.jni.Datastore;
import com.sun.ut.service.jni.DatastoreFactory;

import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

/*
 * This is a test for UtKiosk class.
 *
*/
public class UtKioskTest extends TestCase {
    
    private Datastore ds;
    private String backupKiosk;
    
    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;
    private static final int SIX = 6;
    
    /**
     * These arrays are read by index into the constructors below; each index constant names its
     * position, ZERO through SIX.
     */
    private static final String[] TEST_DESCRIPTOR = { 
	"gnome", "Gnome", "/path/to/icon",
	"application" };
    private static final String[] TEST_KIOSK = { 
	"15000", "1000", "2000", 
        "3000", "4000", "en", "-args" };
    private static final String[] TEST_RECOMMENDATIONS = {
	"500", "1000", "1500", 
        "2000", "2500", "en-US", "-a -b" }; 
    private static final String[] TEST_APPLICATION = {
	"/path/to/app", "exec", 
        "critical", "-args" };

    private static final KioskApplication KIOSK_APPLICATION =
    new KioskApplication( TEST_APPLICATION[ZERO], 
        TEST_APPLICATION[ONE], TEST_APPLICATION[TWO], TEST_APPLICATION[THREE] );
    private static final KioskApplication[] KIOSK_APPS = {KIOSK_APPLICATION};

    private static final Kiosk RECOMMENDATIONS =
    new Kiosk( null, 
	TEST_RECOMMENDATIONS[ZERO], TEST_RECOMMENDATIONS[ONE], 
	TEST_RECOMMENDATIONS[TWO], TEST_RECOMMENDATIONS[THREE],	TEST_RECOMMENDATIONS[FOUR], 
	TEST_RECOMMENDATIONS[FIVE], TEST_RECOMMENDATIONS[SIX], new ArrayList(Arrays.asList(KIOSK_APPS)) );

    private static final KioskDescriptor DESCRIPTOR =
    new KioskDescriptor( TEST_DESCRIPTOR[ZERO], TEST_DESCRIPTOR[ONE],
	true, TEST_DESCRIPTOR[TWO], TEST_DESCRIPTOR[THREE], RECOMMENDATIONS );


    /**
     * KIOSK is written to the datastore only when reading the existing kiosk fails, so that a
     * kiosk exists to delete.
     */
    private static final Kiosk KIOSK =
    new Kiosk( DESCRIPTOR, 
	TEST_KIOSK[ZERO], TEST_KIOSK[ONE], TEST_KIOSK[TWO], 
	TEST_KIOSK[THREE], TEST_KIOSK[FOUR], 
        TEST_KIOSK[FIVE], TEST_KIOSK[SIX], new ArrayList(Arrays.asList(KIOSK_APPS)) );
    
    public void testDeleteKiosk() throws ServiceException {
	ds = DatastoreFactory.getDatastore();

        KioskStatus status = new KioskStatus();

	// isKioskConfigured runs kioskstatus with -c and -q and is true only on exit code 0.
	if( status.isKioskConfigured() ) {
            try {
                // If this read throws, the test kiosk is saved instead and backupKiosk stays null,
                // so nothing is restored after the deletion.
                backupKiosk = ds.getKiosk();
		System.out.println( "Backup Kiosk: " + backupKiosk );
            } catch( ServiceException se ) {
                ds.saveKiosk( KIOSK.getContents() );
	    }
            UtKiosk cmd = new UtKiosk();

            // deleteKiosk runs utkiosk -d session and throws on a non-zero exit, so the assertion
            // below holds whenever it returns.
            cmd.deleteKiosk();
            assertTrue( "Exit code of utkiosk command is not zero!", cmd.getExitCode() == Task.SUCCESS_CODE );

	    try {
	        // Once the kiosk is deleted, getKiosk must throw ServiceException; a normal return
	        // reaches fail.
	        ds.getKiosk();
                fail( "Should raise a ServiceException" );
	    } catch( ServiceException se ) {
		System.out.println( se.getMessage() );
            }

            // The restore runs only after the steps above pass; a failed assertion ends the test
            // before this point, leaving the kiosk deleted.
            if( backupKiosk != null ) {
		System.out.println( "Restoring Kiosk: " + backupKiosk );
        	ds.saveKiosk( backupKiosk );
	    }
	} else {
            System.out.println( "Kiosk Mode is not configured. Unable to complete UtKiosk tests!" );
        }
	ds = null;
    }
}
