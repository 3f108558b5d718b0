package auth.example;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import stub.StatusServer;

/**
 * Test helper: runs the example host and returns what it printed; starts the status stand-ins.
 */
public class Host {

    public static String run(String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PluginHost.run(args, new PrintStream(out, true));
        return out.toString();
    }

    /** The status services of this server (127.0.0.1) and of a second one (127.0.0.2). */
    public static StatusServer[] startStatusServers() throws Exception {
        StatusServer[] servers = {
            new StatusServer("127.0.0.1", "stubs/status/127.0.0.1"),
            new StatusServer("127.0.0.2", "stubs/status/127.0.0.2")
        };
        for (StatusServer s : servers) {
            s.start();
        }
        return servers;
    }
}
