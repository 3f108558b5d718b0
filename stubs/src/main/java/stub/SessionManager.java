package stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the session manager: TCP on loopback. A client joins its session with
 * "join <sid>" and gets "OK/join", then "connect <desktopIP> <port>" for the session's desktop
 * unit, or "disconnect" for any other session. With the desktop port 99999 the client asks
 * "callme <sid> ip=<hex> port=<p> ...", gets "OK/callme", and the unit then calls it.
 * Usage: SessionManager tcpPort sessionId [callme]
 */
public class SessionManager extends Thread {

    static final int CALLME_PORT = 99999;

    private final ServerSocket server;
    private final String sessionId;
    private final DesktopUnit unit;
    private final boolean callme;

    public SessionManager(int port, String sessionId, DesktopUnit unit, boolean callme) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.sessionId = sessionId;
        this.unit = unit;
        this.callme = callme;
        setDaemon(true);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                new Thread() {
                    public void run() {
                        serve(s);
                    }
                }.start();
            } catch (IOException e) {
                if (!server.isClosed()) System.err.println("SessionManager: " + e);
            }
        }
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            String line;
            while ((line = in.readLine()) != null) {
                String[] w = line.split(" ");
                if (w[0].equals("join")) {
                    boolean ours = w.length > 1 && w[1].equals(sessionId);
                    // the state follows the answer in the same write, as the client reads it at once
                    out.print("OK/join\n" + (ours ? "connect 127.0.0.1 " + (callme ? CALLME_PORT : unit.getPort())
                                                   : "disconnect") + "\n");
                    out.flush();
                } else if (w[0].equals("callme")) {
                    out.println("OK/callme");
                    String ip = null;
                    int port = 0;
                    for (int i = 2; i < w.length; i++) {
                        if (w[i].startsWith("ip=")) ip = w[i].substring(3);
                        if (w[i].startsWith("port=")) port = Integer.parseInt(w[i].substring(5));
                    }
                    // an unbound client reports 0.0.0.0: it is reached on loopback
                    InetAddress host = ip == null || ip.equals("00000000") ? InetAddress.getLoopbackAddress()
                        : InetAddress.getByAddress(hex(ip));
                    unit.sendModelInfo(host, port);
                } else {
                    out.println("ERROR/" + w[0]);
                }
            }
            s.close();
        } catch (IOException e) {
            System.err.println("SessionManager: " + e);
        }
    }

    private static byte[] hex(String ip) {
        byte[] b = new byte[ip.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(ip.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    public void close() throws IOException {
        server.close();
    }

    public static void main(String[] args) throws Exception {
        DesktopUnit unit = new DesktopUnit(0);
        unit.start();
        SessionManager sm = new SessionManager(Integer.parseInt(args[0]), args[1], unit,
                                               args.length > 2 && args[2].equals("callme"));
        sm.setDaemon(false);
        sm.start();
        System.out.println("session manager on " + sm.getPort() + ", desktop unit on " + unit.getPort());
    }
}
