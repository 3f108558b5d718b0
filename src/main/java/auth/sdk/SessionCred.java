/*
 * Finds the current session by running a fixed external command and parsing the first output line
 * that splits into at least three colon-separated parts into host, port and session ID. The
 * constructor calls discoverCred and then parseCred, so a constructed object has all four fields
 * set. A failure to run the command, read its output or find a matching line surfaces as
 * InvalidSessionException.
 */
package auth.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class SessionCred {
    private static final String SCCS_ID = "@(#)SessionCred.java\t1.3 04/04/05 SMI";
    private static final String SESSCMD = "/etc/opt/SUNWut/basedir/lib/utxprop -s";

    private String rawSessionInfo = null;
    private String hostname = null;
    private int port = 0;
    private String sessionID = null;

    /**
     * Constructor.  Runs the session property command and parses the
     * first line of the form host:port:sessionID.
     */
    public SessionCred() throws InvalidSessionException {
	parseCred(discoverCred());
    }

    private String discoverCred() throws InvalidSessionException {
	Process p = null;
	String cred = null;
	InvalidSessionException exception = null;
	try {
	    p = Runtime.getRuntime().exec(SESSCMD);
	} catch (IOException ioe) {
	    exception = new InvalidSessionException(ioe.getMessage());
	}
	if (p != null) {
	    BufferedReader r = new BufferedReader(
		new InputStreamReader(p.getInputStream())
	    );
	    String line;
	    StringTokenizer tokens;
	    try {
		// Lines with fewer than three colon-separated parts are skipped; the loop stops at the
		// first match and leaves later output unread.
		while ((line = r.readLine()) != null) {
		    tokens = new StringTokenizer(line, ":");
		    if (tokens.countTokens() >= 3) {
			cred = line;
			break;
		    }
		}
	    } catch (IOException ioe) {
		// A read error becomes the thrown exception only when no line was found and no earlier
		// exception was recorded.
		if (cred == null && exception == null)
		    exception = new InvalidSessionException(ioe.getMessage());
	    }
	    try {
		r.close();
		p.getErrorStream().close();
		p.getOutputStream().close();
	    } catch (IOException ex) {
		// who cares anymore
	    }
	    // Retries waitFor after each interrupt, so the method returns only after the process has
	    // exited.
	    for (;;) {
		try {
		    p.waitFor();
		    break;
		} catch (InterruptedException iex) { }
	    }
	}
	if (cred == null) {
	    if (exception == null)
		exception = new InvalidSessionException(
		    "Session ID property not found"
		);
	    throw exception;
	}
	return (cred);
    }

    private void parseCred(String cred) throws InvalidSessionException {
	StringTokenizer tokens = new StringTokenizer(cred, ":");
	if (tokens.countTokens() >= 3) {
	    rawSessionInfo = cred;
	    hostname = tokens.nextToken();
	    // Integer.decode also accepts hex and octal forms, so "host:0x1B62:abc" gives port 7010;
	    // with "host:7010:abc:x" the fourth part is ignored, while getCred keeps the whole line.
	    port = Integer.decode(tokens.nextToken()).intValue();
	    sessionID = tokens.nextToken();
	} else
	    throw new InvalidSessionException(
		"Improper session information format"
	    );
    }

    /**
     * Get the hostname that corresponds to this session.
     */
    public String getHostname() {
	return (hostname);
    }

    /**
     * Get the port number that corresponds to this session.
     */
    public int getPort() {
	return (port);
    }

    /**
     * Get the broker sessionID.
     */
    public String getID() {
	return (sessionID);
    }

    /**
     * Get the raw session cred that this class is based on.
     */
    public String getCred() {
	return (rawSessionInfo);
    }
}
