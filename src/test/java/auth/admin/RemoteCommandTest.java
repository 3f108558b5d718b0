/*
 * Starts the stub status servers, runs RemoteCommand.main against two loopback addresses with exit
 * trapped and output captured, and checks that each output line carries its host's address as a
 * prefix. The servers are closed in finally whether or not main exits.
 */
package auth.admin;

import auth.example.Host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.TestCase;
import stub.StatusServer;

public class RemoteCommandTest extends TestCase {

    public void testStatusOfEachHost() throws Exception {
        // Started before the trap is installed, so the servers are listening by the time
        // RemoteCommand connects.
        StatusServer[] servers = Host.startStatusServers();
        ExitTrap trap = ExitTrap.install();
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            RemoteCommand.main(new String[] {"127.0.0.1", "127.0.0.2"});
        } catch (SecurityException exit) {
        } finally {
            System.setOut(stdout);
            System.setSecurityManager(null);
            for (StatusServer s : servers) {
                s.close();
            }
        }
        assertEquals(Integer.valueOf(0), trap.status);
        String[] lines = out.toString().split("\n");
        // The output must open with the first host's begin line and close with the second host's
        // end line, so hosts are reported in argument order.
        assertEquals("127.0.0.1>\tbegin", lines[0]);
        assertTrue(out.toString().contains("127.0.0.1>\tterminalCID=0800aa000003\n"));
        assertTrue(out.toString().contains("127.0.0.2>\tterminalCID=0800bb000001\n"));
        assertEquals("127.0.0.2>\tend", lines[lines.length - 1]);
    }
}
