package com.sun.ut.service.jni;

import com.sun.ut.service.Kiosk;
import com.sun.ut.service.KioskApplication;
import com.sun.ut.service.KioskDescriptor;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.command.KioskStatus;
import com.sun.ut.service.command.UtKiosk;

import java.util.ArrayList;
import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Tests saving Kiosk via the JNI method.
 *
 */
public class KioskTest extends TestCase {

    /**
     * Set only when Kiosk Mode was configured at setUp; tearDown reads it under the same check.
     */
    private Datastore ds;
    /**
     * Kiosk contents found before the test ran; stays null if none could be read, and then nothing
     * is restored.
     */
    private String backupKiosk;

    /**
     * Index names for the fixture arrays below, so each constructor argument shows which slot it
     * takes.
     */
    private static final int ZERO = 0, ONE = 1, TWO = 2, THREE = 3, FOUR = 4,
                FIVE = 5, SIX = 6;

    private static final String[] TEST_DESCRIPTOR = { "gnome", "Gnome",
                "/path/to/icon", "application" };

    /**
     * Seven fields in Kiosk constructor order after the descriptor: five numeric strings, a
     * locale, then an argument string.
     */
    private static final String[] TEST_KIOSK = { "15000", "1000", "2000",
                "3000", "4000", "en", "-args" };

    /**
     * Same layout as TEST_KIOSK but with different values, so the recommendations cannot be
     * mistaken for the saved kiosk.
     */
    private static final String[] TEST_RECOMMENDATIONS = {
            "500", "1000", "1500", "2000", "2500", "en-US", "-a -b" };

    private static final String[] TEST_APPLICATION = { "/path/to/app", "exec",
                "critical", "-args" };

    private static final KioskApplication KIOSK_APPLICATION =
                new KioskApplication(TEST_APPLICATION[ZERO], TEST_APPLICATION[ONE],
                TEST_APPLICATION[TWO],  TEST_APPLICATION[THREE]);

    private static final KioskApplication[] KIOSK_APPS = { KIOSK_APPLICATION };

    /**
     * The recommended settings carry no descriptor of their own (null), only values and the same
     * application list.
     */
    private static final Kiosk RECOMMENDATIONS =
        new Kiosk (null, TEST_RECOMMENDATIONS[ZERO],
                TEST_RECOMMENDATIONS[ONE],
                TEST_RECOMMENDATIONS[TWO],
                TEST_RECOMMENDATIONS[THREE],
                TEST_RECOMMENDATIONS[FOUR],
                TEST_RECOMMENDATIONS[FIVE], TEST_RECOMMENDATIONS[SIX],
                new ArrayList(Arrays.asList(KIOSK_APPS)));

    private static final KioskDescriptor DESCRIPTOR =
        new KioskDescriptor(TEST_DESCRIPTOR[ZERO],
                TEST_DESCRIPTOR[ONE], true,
                TEST_DESCRIPTOR[TWO],
                TEST_DESCRIPTOR[THREE], RECOMMENDATIONS);

    /**
     * Each Kiosk gets its own ArrayList, so changing one kiosk's application list does not alter
     * the other.
     */
    private static final Kiosk KIOSK =
        new Kiosk(DESCRIPTOR, TEST_KIOSK[ZERO],
                TEST_KIOSK[ONE], TEST_KIOSK[TWO],
                TEST_KIOSK[THREE], TEST_KIOSK[FOUR], TEST_KIOSK[FIVE],
                TEST_KIOSK[SIX], new ArrayList (Arrays.asList(KIOSK_APPS)));

    protected final void setUp()
            throws ServiceException {

        // These tests are skipped when Kiosk Mode is not configured.
        KioskStatus status = new KioskStatus();
        // Without Kiosk Mode the datastore is left untouched and ds stays null.
        if (status.isKioskConfigured()) {
            // If there is a Kiosk configuration, backup then delete it
            this.ds = DatastoreFactory.getDatastore();
            try {
               // Read before deleting, so tearDown can put the original configuration back.
               this.backupKiosk = this.ds.getKiosk();
               System.out.println(
                   "Backup Kiosk: " + this.backupKiosk);

               // The existing kiosk is cleared so the test saves into an empty slot and compares
               // only what it wrote.
               UtKiosk cmd = new UtKiosk();
               cmd.deleteKiosk();
            } catch (ServiceException se) {
               // do nothing
            }
        }
    }

    protected final void tearDown()
            throws ServiceException {

        // If Kiosk Mode is configured restore Kiosk to its original state
        KioskStatus status = new KioskStatus();
        // Must match the setUp check; otherwise ds was never assigned.
        if (status.isKioskConfigured()) {
            try {
                // First verify we can actually get the kiosk
                // If we can not then don't try to remove it.
                this.ds.getKiosk();
                UtKiosk cmd = new UtKiosk();
                cmd.deleteKiosk();
            } catch (ServiceException se) {
                // do nothing
            }

            // Restore runs whether or not the delete above failed.
            if (this.backupKiosk != null) {
                System.out.println("Restoring Kiosk: " +
                        this.backupKiosk);
                this.ds.saveKiosk(this.backupKiosk);
            }

            // return all members to the default
            this.ds = null;
        }
    }

    public void testKioskSaveContent()
            throws ServiceException {
        // If Kiosk Mode is configured run test scenario
        // else inform the user that the tests could not be run.
        KioskStatus status = new KioskStatus();
        if (status.isKioskConfigured()) {
            System.out.println("JNI Kiosk Method Tests");
            String kioskContents;
            System.out.println("Saving new Kiosk: " + KIOSK.getContents());
            // Saving and then reading back checks the round trip through the native layer.
            this.ds.saveKiosk(KIOSK.getContents());

            System.out.println("Retrieving saved Kiosk");

            // Reset so a failed read leaves null and the assertNotNull below fails, not a stale
            // value.
            kioskContents = null;
            try {
               kioskContents = this.ds.getKiosk();
            } catch (ServiceException se) {
               // Do nothing. KioskContents will trigger the error below.
            }

            assertNotNull(kioskContents);
            // The stored text must match the generated contents exactly, character for character.
            assertTrue(KIOSK.getContents().equals(kioskContents));
        } else {
           System.out.println(
               "Kiosk Mode is not configured. " +
               "Unable to complete JNI Kiosk tests!");
        }
    }

}
