/*
 * Tests SDK helpers: status queries against the stub status servers, reading session credentials
 * from the utxprop session file, option parsing with an empty argument, and the syslog-style line
 * Log writes to standard output.
 */
package auth.sdk;

import auth.example.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import junit.framework.TestCase;
import stub.StatusServer;

public class SdkTest extends TestCase {

    public void testStatusOfLocalDaemon() throws Exception {
        StatusServer[] servers = Host.startStatusServers();
        try {
            // With no token, status returns both terminals the stubs report; the first entry is
            // 0800aa000001.
            DTUInfo[] all = new AuthCallback().status();
            assertEquals(2, all.length);
            assertEquals("0800aa000001", all[0].getTermCID());
            assertEquals("P8", all[0].getTermModel());
            // Passing a token narrows the answer to that token's terminal, whose terminal id
            // carries an "IEEE802." prefix.
            DTUInfo[] one = new AuthCallback().status(new Token("pseudo.0800aa000003"));
            assertEquals(1, one.length);
            assertEquals("IEEE802.0800aa000003", one[0].getTermID());
        } finally {
            for (StatusServer s : servers) {
                s.close();
            }
        }
    }

    public void testSessionCredFromUtxprop() throws Exception {
        File session = new File("/var/opt/SUNWut/tmp/utxprop.session");
        // The file holds "host:port:id"; SessionCred splits it into hostname, port and id.
        Files.write(session.toPath(), "sm.example:7011:4711\n".getBytes());
        try {
            SessionCred cred = new SessionCred();
            assertEquals("sm.example", cred.getHostname());
            assertEquals(7011, cred.getPort());
            assertEquals("4711", cred.getID());
        } finally {
            session.delete();
        }
        // After the file is deleted, the constructor throws InvalidSessionException rather than
        // returning an empty credential.
        try {
            new SessionCred();
            fail("no session");
        } catch (InvalidSessionException expected) {
        }
    }

    public void testEmptyArgumentIsAnOperand() {
        // The empty string counts as an operand, so parsing stops at index 0 with no error and
        // "-a" after it is never read as an option.
        ParseOptions po = new ParseOptions(new String[] {"", "-a"}, "a");
        assertFalse(po.error);
        assertEquals(0, po.optind);
    }

    public void testLogWritesThroughSyslog() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            // Notice is written at syslog priority 5 with the thread name; the debug line must
            // produce no output at all.
            Log.notice("hello");
            Log.debug("hidden");
        } finally {
            System.setOut(stdout);
        }
        assertEquals("<5>" + Thread.currentThread().getName() + " NOTICE: hello\n", out.toString());
    }
}
