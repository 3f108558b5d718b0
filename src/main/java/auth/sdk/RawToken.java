/*
 * Holds the string fields of a token record as public, nullable values, filled either one by one
 * or through the seven-argument constructor, and lets callers test its enabled flag and write
 * every field to a writer.
 */
package auth.sdk;

import java.io.PrintWriter;

public class RawToken {
    public String id = null;
    public String secret = null;
    public String tokenType = null;
    public String tokenState = null;
    public String enabled = null;
    public String misc1 = null;
    public String misc2 = null;

    // constructors
    public RawToken() { }

    public RawToken(String id, String secret, String tokenType,
	String tokenState, String enabled, 
	String misc1, String misc2) {
	this.id = id;
	this.secret = secret;
	this.tokenType = tokenType;
	this.tokenState = tokenState;
	this.enabled = enabled;
	this.misc1 = misc1;
	this.misc2 = misc2;
    }

    /**
     * True only when enabled is exactly "allowed"; null, "Allowed" or any other text gives false.
     */
    public boolean enabled() {
	boolean allowed = false;
	if (enabled != null && enabled.equals("allowed"))
	    allowed = true;
	return (allowed);
    }

    public String getID() {
	return (id);
    }

    public void printTo(PrintWriter out) {
	// Null fields print as "null"; the flush pushes the lines out even when the writer buffers.
	out.print(
	    "  id\t"			+ "  = "  + id		+ "\n"	+	
	    "  secret\t"		+ "      = "  + secret		+ "\n"	+
	    "  tokenType"		+ "      = "  + tokenType	+ "\n"	+
	    "  tokenState"		+ "     = "  + tokenState	+ "\n"	+
	    "  enabled\t"		+ "      = "  + enabled	+ "\n"	+
	    "  misc1\t"		+ "      = "  + misc1	+ "\n"	+
	    "  misc2\t"		+ "      = "  + misc2	+ "\n"
	);
	out.flush();
    }
}
