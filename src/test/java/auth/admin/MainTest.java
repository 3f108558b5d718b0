/*
 * Runs the admin program's main entry with System.exit trapped and standard output captured, then
 * checks the exit status, the printed lookup results and the event times recorded in the admin
 * data file. The second test pushes a queued reflective call through taskEvent and checks that the
 * call's exception and completion are kept on the job.
 */
package auth.admin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import junit.framework.TestCase;

public class MainTest extends TestCase {

    public void testEventsAndRawTokenLookup() throws Exception {
        // Installed before main runs, so main's exit throws SecurityException (swallowed below)
        // instead of ending the test JVM, while the status is kept in trap.status.
        ExitTrap trap = ExitTrap.install();
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Taken before main starts, so any event time written during this run is at least this
        // value.
        long before = System.currentTimeMillis();
        System.setOut(new PrintStream(out, true));
        try {
            Main.main(new String[0]);
        } catch (SecurityException exit) {
        } finally {
            // Both restores sit in finally, so later tests print and exit normally even if main
            // fails in an unexpected way.
            System.setOut(stdout);
            System.setSecurityManager(null);
        }
        assertEquals(Integer.valueOf(0), trap.status);
        assertTrue(out.toString().contains("pseudo.08002086e1a3: retval is " + Admin.SUCCESS));
        assertTrue(out.toString().contains("FFF: retval is " + Admin.NOTFOUND));
        String data = new String(Files.readAllBytes(Paths.get("/var/opt/SUNWut/utadmin.data")));
        long desktop = 0, user = 0;
        // Keeps the largest number seen on "desktopevent N" and "userevent N" lines, so older
        // entries in the file don't matter as long as one of each is newer than the start.
        for (String line : data.split("\n")) {
            String[] w = line.split(" ");
            if (w[0].equals("desktopevent")) desktop = Math.max(desktop, Long.parseLong(w[1]));
            if (w[0].equals("userevent")) user = Math.max(user, Long.parseLong(w[1]));
        }
        assertTrue(desktop >= before && user >= before);
    }

    public void testQueuedCallKeepsItsException() throws Exception {
        Admin admin = Admin.getAdmin("/etc/opt/SUNWut/utadmin.conf");
        // The job invokes charAt(5) on the empty string, which throws
        // StringIndexOutOfBoundsException; the test expects that exception to end up in
        // job.exception rather than escape taskEvent.
        auth.sdk.JobQueueEntry job = new auth.sdk.JobQueueEntry(admin, "",
            String.class.getMethod("charAt", int.class), new Object[] {5}, true);
        ExitTrap.install();
        try {
            admin.taskEvent(job);
        } finally {
            System.setSecurityManager(null);
        }
        assertTrue(job.exception instanceof StringIndexOutOfBoundsException);
        assertTrue(job.done);
    }
}
