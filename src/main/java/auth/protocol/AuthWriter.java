/*
 * Turns a command and parameter table into one protocol line via Protocol.format, writes its bytes
 * to the stream given at construction, and returns the same text, or null after logging any
 * failure.
 */
package auth.protocol;

import auth.sdk.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Hashtable;

/**
 *  Sends messages to clients using OutputStream.
 */
public class AuthWriter {
    OutputStream out = null;

    public AuthWriter(OutputStream out) {
        this.out = out;
    }

    /*
     *  Sends the auth message to 'out' OutputStream
     */
    public String write(String command, Hashtable param) {
        try {
            ByteArrayOutputStream packet = Protocol.format(command, param);
            String str = packet.toString(Protocol.ENCODING);
            // The logged copy is wrapped in the ANSI codes ESC[4m and ESC[0m, so it shows
            // underlined on a terminal.
            Log.debug(underline() + str + normal());
            packet.writeTo(out);
            out.flush();
            return str;
        } catch (Exception e) {
            Log.unexpectedError("during send to: " + out + " error=" + e);
            return null;
        }
    }

    private String normal() { return (char)0x1b+"[0m"; }
    private String bold() { return (char)0x1b+"[1m"; }
    private String underline() { return (char)0x1b+"[4m"; }
    private String inverse() { return (char)0x1b+"[7m"; }
}
