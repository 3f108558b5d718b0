/*
 * Represents a token name, taken from the argument or, when that is null, from a system property,
 * and classifies it by prefix. Its DTU lookups go through AuthCallback.status, and getCID picks a
 * terminal ID from the returned entries.
 */
package auth.sdk;

import java.io.IOException;
import java.net.UnknownHostException;

public class Token {
    private static final String SCCS_ID = "@(#)Token.java\t1.3 02/10/13 SMI";

    private String tokenName = null;
    private String lcTokenName = null;

    public Token(String name) throws InvalidSessionException {
	if (name == null) {
	    try {
		name = System.getProperty("SUN_SUNRAY_TOKEN");
	    } catch (SecurityException ex) {
		System.err.println(ex.getMessage());
		Log.unexpectedError("Token(), " + ex.getMessage());
	    }
	}
	if (name == null)
	    throw new InvalidSessionException("Token is not defined");
	tokenName = name;
	// The lower-case copy lets isPersonal match prefixes regardless of case, so "Pseudo.42" is not
	// personal.
	lcTokenName = tokenName.toLowerCase();
    }

    public Token() throws InvalidSessionException {
	this(null);
    }

    public String getName() {
	return (tokenName);
    }

    public boolean isPersonal() {
	boolean p = true;
	if (lcTokenName == null) {
	    p = false;
	} else if (lcTokenName.startsWith("pseudo.")) {
	    p = false;
	} else if (lcTokenName.startsWith("escape.")) {
	    p = false;
	} else if (lcTokenName.startsWith("terminalid.")) {
	    p = false;
	}
	return (p);
    }

    public DTUInfo[] getDTU() {
	// Starting with an empty array means a failed lookup yields no entries rather than null, so
	// the loop in getCID simply finds nothing.
	DTUInfo dtu[] = new DTUInfo[0];
	try {
	    dtu = new AuthCallback().status(this);
	} catch (UnknownHostException e) {
	    e.printStackTrace();
	    Log.unexpectedError("Token.getDTU(), " + e.getMessage());
	} catch (IOException e) {
	    e.printStackTrace();
	    Log.unexpectedError("Token.getDTU(), " + e.getMessage());
	}

	return (dtu);
    }

    public String getCID() {
	String cid = null;

	DTUInfo dtu[] = getDTU();
	for (int i = 0; i < dtu.length; i++) {
	    DTUInfo d = dtu[i];
	    String primary;
	    // An entry with no getMHPrimary value, or one whose value is "true" in any case, wins; the
	    // first such entry ends the search, and null is returned when none matches.
	    if ((primary = d.getMHPrimary()) == null) {
		cid = d.getTermCID();
		break;
	    } else
		if (primary.equalsIgnoreCase("true")) {
		    cid = d.getTermCID();
		    break;
		}
	}
	return(cid);
    }
}
