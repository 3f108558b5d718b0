/*
 * Holds a logical token's fields as public, mutable values with no validation, and writes them out
 * for inspection through printTo.
 */
package auth.sdk;

import java.io.PrintWriter;

public class LogicalToken {
    public String id = null;
    public String tokenName = null;
    public String sessionType = null;
    public String sessionParams = null;
    public String serverName = null;
    /**
     * Stays -1 when the no-argument constructor is used.
     */
    public int serverPort = -1;
    public String misc1 = null;
    public String misc2 = null;
    public String[] rawTokenIDs = null;

    /**
     * Constructor
     */
    public LogicalToken() {
        super();
    }

    /**
     * Constructor
     */
    public LogicalToken(String id, String tokenName,
                        String sessionType, String sessionParams,
                        String serverName, int serverPort,
                        String misc1, String misc2, String[] rawTokenIDs) {
        this.id = id;
        this.tokenName = tokenName;
        this.sessionType = sessionType;
        this.sessionParams = sessionParams;
        this.serverName = serverName;
        this.serverPort = serverPort;
        this.misc1 = misc1;
        this.misc2 = misc2;
        // The array is kept by reference, so later changes the caller makes to it show through
        // this object.
        this.rawTokenIDs = rawTokenIDs;
    }

    /**
     * Dump the fields of the Token
     */
    public void printTo(PrintWriter pw) {
        // Null fields print as the word null through string concatenation.
        pw.print(
                "  id\t  = " + id + "\n" +
                        "  tokenName      = " + tokenName + "\n" +
                        "  sessionType    = " + sessionType + "\n" +
                        "  sessionParams\t  = " + sessionParams + "\n" +
                        "  serverName     = " + serverName + "\n" +
                        "  serverPort     = " + serverPort + "\n" +
                        "  misc1\t      = " + misc1 + "\n" +
                        "  misc2\t      = " + misc2 + "\n"
        );
        // A null or empty rawTokenIDs prints nothing; otherwise each entry is printed with its
        // index, as in rawTokenIDs[0].
        if (rawTokenIDs != null && rawTokenIDs.length > 0) {
            for (int i = 0; i < rawTokenIDs.length; i++) {
                pw.println("  rawTokenIDs[" + i + "]\t = " +
                        rawTokenIDs[i]);
            }
        }
        // Flushing without closing makes sure the dump is written out while leaving the writer
        // usable by the caller.
        pw.flush();
    }
}
