/*
 * Asks an authentication daemon's callback service over TCP for terminal status. The constructor
 * resolves the host and port once. Each status call then opens a new socket through submit, which
 * writes the request and returns the socket's input stream, and DTUInfo.buildArray parses the
 * reply. Closing that stream in the try-with-resources block also closes the socket.
 */
package auth.sdk;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Returns status info about authenticated DUs
 */

public class AuthCallback {
    private static final String SCCS_ID = "@(#)AuthCallback.java\t1.3 02/10/10 ACME";
    private static final String LOCALHOST       = "127.0.0.1";
    private static final String AUTHCALLBACK_SERVICE  = "utauthd-cb";
    private static final String AUTHCALLBACK_PROTOCOL = "tcp";
    private static final int AUTHCALLBACK_PORT  = 7010;  // default value
    private static final String STATUS_REQ      = "status";

    private static final byte[] CRLF = "\r\n".getBytes();

    private String authHost;
    private InetAddress authIP;
    private int authCallbackPort;

    /**
     * Create an authenticate callback object to the named authentication daemon
     */
    public AuthCallback(String host, int port) throws UnknownHostException {
        // A port of 0 means the service is looked up by name. If that lookup also yields 0, the
        // fixed fallback is used, so new AuthCallback(host, 0) connects to 7010 when no lookup
        // entry exists.
        if (port == 0) port = Utils.getPortForService(AUTHCALLBACK_SERVICE, AUTHCALLBACK_PROTOCOL);
        if (port == 0) port = AUTHCALLBACK_PORT;
        authIP = InetAddress.getByName(host);
        authCallbackPort = port;
        authHost = host;
    }
    public AuthCallback(String host) throws UnknownHostException {this(host,0);}
    public AuthCallback() throws UnknownHostException {this(LOCALHOST);}

    /**
     * Each string is sent in the platform default charset and followed by CRLF, and the flush is
     * needed because BufferedOutputStream would otherwise hold the request. On success the caller
     * owns the socket through the returned stream; on an IOException the socket is closed here
     * before the exception is rethrown.
     */
    private InputStream submit(String text[]) throws IOException {
        Socket s = new Socket(authIP,authCallbackPort);
        try {
            BufferedOutputStream os = new BufferedOutputStream(s.getOutputStream());

            for (int i=0; i<text.length; i++) {
                byte[] body = text[i].getBytes();
                os.write(body,0,body.length);
                os.write(CRLF,0,CRLF.length);
            }

            os.flush();
            return s.getInputStream();
        } catch (IOException e) {
            s.close();
            throw e;
        }
    }

    private InputStream submit(String text) throws IOException {
        String[] list = new String[1];
        list[0] = text;
        return submit(list);
    }

    /**
     * Get the current status for the designated Token(DU)
     */
    public DTUInfo[] status(Token t) throws IOException {
        try (InputStream is = submit("status tokenName="+t.getName())) {
            return DTUInfo.buildArray(is);
        }
    }

    /**
     * Get the current status of all Tokens(DUs).
     */
    public DTUInfo[] status() throws IOException {
        try (InputStream is = submit("status")) {
            return DTUInfo.buildArray(is);
        }
    }

}
