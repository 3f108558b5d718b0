/*
 * Tests the parsing side of KioskDesc without running the external command. setUp parses fixed
 * session and application descriptor texts with getKioskDescriptor into one-element lists that
 * each test uses. testGetKiosk renders a Kiosk to text with getContents, parses it back with
 * getKiosk and checks every field of the round trip. testGetKioskExceptions renders contents that
 * name ids missing from the fixture lists and expects getKiosk to throw. Helper methods compare
 * descriptors field by field against the constant arrays.
 */
package com.sun.ut.service.command;

import com.sun.ut.service.Kiosk;
import com.sun.ut.service.KioskApplication;
import com.sun.ut.service.KioskDescriptor;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.jni.Datastore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.TestCase;

/**
 * Test cases for the KioskDesc class.
 */
public class KioskDescTest extends TestCase {
    private static final String KIOSK_PATH = "/etc/opt/SUNWkio/";
    private static final String KIOSK_SESSIONS_DIR = KIOSK_PATH + "sessions";
    private static final String KIOSK_APPLICATIONS_DIR = KIOSK_PATH + "applications";

    private static final int ZERO = 0;
    private static final int ONE = 1;
    private static final int TWO = 2;
    private static final int THREE = 3;
    private static final int FOUR = 4;
    private static final int FIVE = 5;
    private static final int SIX = 6;
    private Datastore ds;

    private String backupKiosk;
    private ArrayList sessionDescs;
    private ArrayList appDescs;
    private Kiosk testKiosk;

    /**
     * Expected descriptor fields in the order id, label, icon, description; the label and
     * description keep their quotes because getKioskDescriptor does not strip them.
     */
    private static final String[] TEST_SESSION_DESCRIPTOR = { "unittest", "\"Unit Test\"", "/path/to/icon", "\"Unit Test Descriptor Description\"" };
    private static final String[] TEST_APP_DESCRIPTOR = { "unittestapp", "\"Unit Test App\"", "/path/to/app/icon", "\"Unit Test App Descriptor Description\"" };
    /**
     * Expected Kiosk fields in constructor order: timeout, CPU, VM, descriptors, file size,
     * locale, args. -args has no quotes, so stripQuotes in getKiosk leaves it as it is.
     */
    private static final String[] TEST_KIOSK = { "15000", "1000", "2000", "3000", "4000", "en", "-args" };
    /**
     * Same order as TEST_KIOSK and matching getSessionDescriptor's values; the args keep their
     * quotes because recommendations are read by getKioskDescriptor, which does not strip them.
     */
    private static final String[] TEST_RECOMMENDATIONS = { "500", "1000", "1500", "200", "2500", "en-US", "\"-a -b\"" };
    /**
     * Path, type, mode and args of the path-based application, in the order the KioskApplication
     * constructor takes them.
     */
    private static final String[] TEST_APPLICATION = { "/path/to/app", "exec", "auto", "-args" };


    /**
     * Sets up the test fixture.
     *
     * Called before every test method.
     */
    protected final void setUp() throws ServiceException {
        // The descriptors come from in-memory texts, so every test sees exactly one session
        // descriptor with id unittest and one application descriptor with id unittestapp.
        KioskDesc cmd = new KioskDesc();

        KioskDescriptor sessionDesc = cmd.getKioskDescriptor(TEST_SESSION_DESCRIPTOR[ZERO], getSessionDescriptor(), KioskDesc.SESSION_TYPE);
        sessionDescs = new ArrayList();
        sessionDescs.add(sessionDesc);

        KioskDescriptor appDesc = cmd.getKioskDescriptor(TEST_APP_DESCRIPTOR[ZERO], getApplicationDescriptor(), KioskDesc.APPLICATION_TYPE);
        appDescs = new ArrayList();
        appDescs.add(appDesc);
    }

    /**
     * Tears down the test fixture.
     *
     * Called after every test method.
     */
    protected final void tearDown() throws ServiceException {
        // setUp rebuilds both lists, so each test starts with fresh descriptors.
        sessionDescs = null;
        appDescs = null;
    }

    /**
     * Tests retrieving a list of Kiosk session descriptors.
     */
    public void testGetKioskSessionDescriptors() throws ServiceException {

        KioskDesc cmd = new KioskDesc();
        KioskDescriptor testDesc = null;
        KioskDescriptor desc = null;

        // Looks up the fixture descriptor by the constant id that setUp passed to
        // getKioskDescriptor; the assertion below fails if nothing matches.
        for (Iterator it = sessionDescs.iterator(); it.hasNext();) {

            desc = (KioskDescriptor) it.next();

            if (desc.getId() == TEST_SESSION_DESCRIPTOR[ZERO]) {
                testDesc = desc;
                break;
            }
        }

        assertNotNull("No Session Descriptors Found!.", testDesc);

        testSessionDescriptorEquality(testDesc);
    }

    /**
     * Tests retrieving a list of Kiosk application descriptors.
     */
    public void testGetKioskApplicationDescriptors() throws ServiceException {

        KioskDesc cmd = new KioskDesc();
        KioskDescriptor testDesc = null;
        KioskDescriptor desc = null;

        // Same lookup as for sessions, by the id setUp used for the application descriptor.
        for (Iterator it = appDescs.iterator(); it.hasNext();) {

            desc = (KioskDescriptor) it.next();

            if (desc.getId() == TEST_APP_DESCRIPTOR[ZERO]) {
                testDesc = desc;
                break;
            }
        }

        assertNotNull("No Application Descriptors Found!.", testDesc);

        testApplicationDescriptorEquality(testDesc);
    }

    /**
     * Tests retrieving a Kiosk object.
     */
    public void testGetKiosk() throws ServiceException {

        KioskDesc cmd = new KioskDesc();
        // Round trip: contents rendered from a Kiosk with matching ids are parsed back against the
        // fixture lists, so each field below should equal the value it was built from.
        Kiosk kiosk = cmd.getKiosk(sessionDescs, appDescs, getKioskContents(true, true));

        assertNotNull("No Kiosk Info Found!.", kiosk);

        // verify Kiosk
        testSessionDescriptorEquality(kiosk.getDescriptor());
        // Each expected value comes from TEST_KIOSK at the index at which getKioskContents passed
        // it to the Kiosk constructor.
        assertTrue("Returned wrong Kiosk Timeout value!", (TEST_KIOSK[ZERO].equals(kiosk.getTimeout())));
        assertTrue("Returned wrong Kiosk Max CPU value!", (TEST_KIOSK[ONE].equals(kiosk.getMaxCPU())));
        assertTrue("Returned wrong Kiosk Max VM value!", (TEST_KIOSK[TWO].equals(kiosk.getMaxVM())));
        assertTrue("Returned wrong Kiosk Max Files value!", (TEST_KIOSK[THREE].equals(kiosk.getMaxFiles())));
        assertTrue("Returned wrong Kiosk Max File Size value!", (TEST_KIOSK[FOUR].equals(kiosk.getMaxFileSize())));
        assertTrue("Returned wrong Kiosk Locale value!", (TEST_KIOSK[FIVE].equals(kiosk.getLocale())));
        assertTrue("Returned wrong Kiosk Args value!", (TEST_KIOSK[SIX].equals(kiosk.getArgs())));

        // verify Kiosk Applications
        List kioskApps = kiosk.getApplications();
        assertNotNull("No Kiosk Applications Found!.", kioskApps);
        // Two entries, in the order getKioskContents adds them: index 0 is the path-based exec
        // application and index 1 the descriptor-based one.
        assertTrue("Returned wrong number of Kiosk Applications!.", kioskApps.size() == TWO);
        assertTrue("Returned wrong Kiosk App Path value!", ((KioskApplication)kioskApps.get(ZERO)).getPath().equals(TEST_APPLICATION[ZERO]));
        assertTrue("Returned wrong Kiosk App Type value!", ((KioskApplication)kioskApps.get(ZERO)).getType().equals(TEST_APPLICATION[ONE]));
        assertTrue("Returned wrong Kiosk App Mode value!", ((KioskApplication)kioskApps.get(ZERO)).getMode().equals(TEST_APPLICATION[TWO]));
        assertTrue("Returned wrong Kiosk App Args value!", ((KioskApplication)kioskApps.get(ZERO)).getArgs().equals(TEST_APPLICATION[THREE]));
        // The descriptor-based application must carry back the fixture descriptor, found by its id
        // in appDescs.
        testApplicationDescriptorEquality(((KioskApplication)kioskApps.get(ONE)).getDescriptor());
    }

    /**
     * Tests exceptions getting a Kiosk object.
     */
    public void testGetKioskExceptions() throws ServiceException {

        KioskDesc cmd = new KioskDesc();

        // missing session descriptor
        try {
            // The contents name session id unmatchedsession, which sessionDescs lacks, so getKiosk
            // is expected to throw; reaching fail means it did not.
            Kiosk kiosk = cmd.getKiosk(sessionDescs, appDescs, getKioskContents(false, true));
            fail("Non existing session descriptor should raise a ServiceException");
        }
        catch(ServiceException se) {
            System.out.println(cmd.getSyntax());
            System.out.println(se.getMessage());
        }

        // missing application descriptor
        try {
            // Here the session matches, but the descriptor-based application names unmatchedapp,
            // which appDescs lacks.
            Kiosk kiosk = cmd.getKiosk(sessionDescs, appDescs, getKioskContents(true, false));
            fail("Non existing application descriptor should raise a ServiceException");
        }
        catch(ServiceException se) {
            System.out.println(cmd.getSyntax());
            System.out.println(se.getMessage());
        }
    }

    /**
     * Test equality of the testSessionDescriptor array elements and the test descriptor.
     */
    private void testSessionDescriptorEquality(KioskDescriptor testDesc) {
        assertTrue("Returned wrong Session Descriptor Id!.", TEST_SESSION_DESCRIPTOR[ZERO].equals(testDesc.getId()));
        assertTrue("Returned wrong Session Descriptor Label!.", TEST_SESSION_DESCRIPTOR[ONE].equals(testDesc.getLabel()));
        // Expected true because the session text contains a KIOSK_SESSION_APPLAUNCHER line.
        assertTrue("Returned wrong value for whether Session Descriptor is a Launcher!.", testDesc.isLauncher());
        assertTrue("Returned wrong Session Descriptor Icon!.", TEST_SESSION_DESCRIPTOR[TWO].equals(testDesc.getIcon()));
        assertTrue("Returned wrong Session Descriptor Description!.", TEST_SESSION_DESCRIPTOR[THREE].equals(testDesc.getDescription()));

        // test recommendations
        Kiosk recommendations = testDesc.getRecommendations();
        // The session descriptor was parsed with SESSION_TYPE, so recommendations must be present.
        assertNotNull("Session Descriptor Recommendations are not Null!.", recommendations);

        assertTrue("Returned wrong Session Descriptor Recommendations for Timeout!.", TEST_RECOMMENDATIONS[ZERO].equals(recommendations.getTimeout()));
        assertTrue("Returned wrong Session Descriptor Recommendations for Max CPU!.", TEST_RECOMMENDATIONS[ONE].equals(recommendations.getMaxCPU()));
        assertTrue("Returned wrong Session Descriptor Recommendations for Max VM!.", TEST_RECOMMENDATIONS[TWO].equals(recommendations.getMaxVM()));
        assertTrue("Returned wrong Session Descriptor Recommendations for Max Files!.", TEST_RECOMMENDATIONS[THREE].equals(recommendations.getMaxFiles()));
        assertTrue("Returned wrong Session Descriptor Recommendations for Max File Size!.", TEST_RECOMMENDATIONS[FOUR].equals(recommendations.getMaxFileSize()));
        assertTrue("Returned wrong Session Descriptor Recommendations for Locale!.", TEST_RECOMMENDATIONS[FIVE].equals(recommendations.getLocale()));
        assertTrue("Returned wrong Session Descriptor Recommendations for Args!.", TEST_RECOMMENDATIONS[SIX].equals(recommendations.getArgs()));
    }

    /**
     * Test equality of the TEST_APP_DESCRIPTOR array elements and a test descriptor.
     */
    private void testApplicationDescriptorEquality(KioskDescriptor testDesc) {
        assertTrue("Returned wrong Application Descriptor Id!.", TEST_APP_DESCRIPTOR[ZERO].equals(testDesc.getId()));
        assertTrue("Returned wrong Application Descriptor Label!.", TEST_APP_DESCRIPTOR[ONE].equals(testDesc.getLabel()));
        // The application text has no launcher key, so isLauncher stays false.
        assertFalse("Returned wrong value for whether Application Descriptor is a Launcher!.", testDesc.isLauncher());
        assertTrue("Returned wrong Application Descriptor Icon!.", TEST_APP_DESCRIPTOR[TWO].equals(testDesc.getIcon()));
        assertTrue("Returned wrong Application Descriptor Description!.", TEST_APP_DESCRIPTOR[THREE].equals(testDesc.getDescription()));
    }

    /**
     * Retrieves the contents of a Kiosk object.
     */
    private String getKioskContents(boolean sessionDescExists, boolean appDescExists) {

        // Both descriptors are parsed from the same fixture texts; when a flag is false, only the
        // id changes, to one the fixture lists lack.
        KioskDesc cmd = new KioskDesc();
        KioskDescriptor sessionDesc = cmd.getKioskDescriptor("unmatchedsession", getSessionDescriptor(), KioskDesc.SESSION_TYPE);
        if (sessionDescExists) {
            sessionDesc = cmd.getKioskDescriptor(TEST_SESSION_DESCRIPTOR[0], getSessionDescriptor(), KioskDesc.SESSION_TYPE);
        }

        KioskDescriptor appDesc = cmd.getKioskDescriptor("unmatchedapp", getApplicationDescriptor(), KioskDesc.APPLICATION_TYPE);
        if (appDescExists) {
            appDesc = cmd.getKioskDescriptor(TEST_APP_DESCRIPTOR[0], getApplicationDescriptor(), KioskDesc.APPLICATION_TYPE);
        }

        // The descriptor app uses mode user and no args; the exec app is added first so the
        // indexes match the assertions in testGetKiosk.
        KioskApplication descApp = new KioskApplication(appDesc, "user", null);
        KioskApplication execApp = new KioskApplication(TEST_APPLICATION[ZERO], 
                                                        TEST_APPLICATION[ONE],
                                                        TEST_APPLICATION[TWO],
                                                        TEST_APPLICATION[THREE]);

        ArrayList applications = new ArrayList();
        applications.add(execApp);
        applications.add(descApp);

        Kiosk kiosk = new Kiosk(sessionDesc,
                                TEST_KIOSK[ZERO],
                                TEST_KIOSK[ONE],
                                TEST_KIOSK[TWO],
                                TEST_KIOSK[THREE],
                                TEST_KIOSK[FOUR],
                                TEST_KIOSK[FIVE],
                                TEST_KIOSK[SIX],
                                applications
                                );

        // This text is what getKiosk later parses.
        return kiosk.getContents();
    }

    /**
     * Retrieves the contents of a Kiosk Session Descriptor.
     */
    private String getSessionDescriptor() {

        // KEY=value lines; the tokenizer drops the blank line, and getKioskDescriptor ignores the
        // comment line and the EXEC, PRE, POST and APPLIST keys. The limit values follow
        // TEST_RECOMMENDATIONS in order, and the label, icon and description follow
        // TEST_SESSION_DESCRIPTOR.
        StringBuffer buf = new StringBuffer();
        buf.append("KIOSK_SESSION_EXEC=/etc/opt/SUNWbb/sessions/unittest")
           .append("\nKIOSK_SESSION_LABEL=\"Unit Test\"")
           .append("\nKIOSK_SESSION_PRE=")
           .append("\nKIOSK_SESSION_POST=")
           .append("\nKIOSK_SESSION_APPLAUNCHER=/etc/opt/SUNWbb/session/unittest")
           .append("\nKIOSK_SESSION_APPLIST=unittest")
           .append("\nKIOSK_SESSION_DESCRIPTION=\"Unit Test Descriptor Description\"")
           .append("\nKIOSK_SESSION_ICON=/path/to/icon")
           .append("\n")
           .append("\n# Default values")
           .append("\nKIOSK_SESSION_TIMEOUT_DETACHED=500")
           .append("\nKIOSK_SESSION_LIMIT_CPU=1000")
           .append("\nKIOSK_SESSION_LIMIT_VMSIZE=1500")
           .append("\nKIOSK_SESSION_LIMIT_DESCRIPTORS=200")
           .append("\nKIOSK_SESSION_LIMIT_FILESIZE=2500")
           .append("\nKIOSK_SESSION_LOCALE=en-US")
           .append("\nKIOSK_SESSION_ARGS=\"-a -b\"");

        return buf.toString();
    }

   
    /**
     * Retrieves the contents of a Kiosk Application Descriptor.
     */
    private String getApplicationDescriptor() {

        // Uses only KIOSK_APP_ keys; getKioskDescriptor ignores EXEC, PROTOTYPE and PRE, and
        // parsing with APPLICATION_TYPE builds no recommendations.
        StringBuffer buf = new StringBuffer();
        buf.append("KIOSK_APP_EXEC=/path/to/app")
           .append("\nKIOSK_APP_LABEL=\"Unit Test App\"")
           .append("\nKIOSK_APP_PROTOTYPE=")
           .append("\nKIOSK_APP_DESCRIPTION=\"Unit Test App Descriptor Description\"")
           .append("\nKIOSK_APP_PRE=")
           .append("\nKIOSK_APP_ICON=/path/to/app/icon");

        return buf.toString();
    }

   
}
