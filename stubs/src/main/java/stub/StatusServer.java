/*
 * Reads the begin/end blocks of the data file once, then serves one request line per TCP
 * connection on the utauthd-cb port. "status" returns all blocks, "status tokenName=X" only blocks
 * holding the exact line tokenName=X, and anything else an error line.
 */
package stub;

import auth.sdk.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the authentication daemon's callback/status service utauthd-cb.
 * Listens on the given loopback address at the service's port and answers
 * "status" with every begin/end terminal block of its data file, and
 * "status tokenName=X" with the blocks whose tokenName is X.
 * Usage: StatusServer address datafile
 */
public class StatusServer extends Thread {

    private final ServerSocket server;
    private final List<String> blocks = new ArrayList<String>();

    public StatusServer(String address, String dataFile) throws IOException {
        StringBuilder block = null;
        for (String line : Files.readAllLines(Paths.get(dataFile))) {
            if (line.equalsIgnoreCase("begin")) {
                block = new StringBuilder();
            }
            if (block != null) {
                block.append(line).append('\n');
            }
            if (line.equalsIgnoreCase("end") && block != null) {
                blocks.add(block.toString());
                block = null;
            }
        }
        server = new ServerSocket(Utils.getPortForService("utauthd-cb", "tcp"), 50,
                                  InetAddress.getByName(address));
        setDaemon(true);
    }

    public void run() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                String request = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                OutputStream out = s.getOutputStream();
                String[] words = request == null ? new String[0] : request.trim().split("\\s+");
                if (words.length == 0 || !words[0].equals("status")) {
                    out.write(("error unknown request " + request + "\n").getBytes());
                    continue;
                }
                String token = words.length > 1 && words[1].startsWith("tokenName=")
                    ? "\ntokenName=" + words[1].substring("tokenName=".length()) + "\n" : null;
                for (String block : blocks) {
                    if (token == null || block.contains(token)) {
                        out.write(block.getBytes());
                    }
                }
            } catch (IOException e) {
                if (!server.isClosed()) {
                    System.err.println("StatusServer: " + e);
                }
            }
        }
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        StatusServer s = new StatusServer(args[0], args[1]);
        s.setDaemon(false);
        s.start();
    }
}
