/*
 * Base for the wire messages exchanged with the daemon: the factory builds a subclass and calls
 * init, then PamDaemon calls parse and dispatch, while the static send methods frame outgoing
 * messages through msgout.
 */
package auth.utguiauth;

import com.sun.ut.utils.ByteUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;

abstract class UTguiauthMessage {

    static final String CONNECT_MSG = "CONNECT";
    static final String DISCONNECT_MSG = "DISCONNECT";
    static final String DATA_MSG = "DATA";
    static final String OK_MSG = "OK";

    BufferedOutputStream   output;
    String                 data;
    String                 pid;
    AbstractPamAuthCallback pamAuthCallback;

    UTguiauthMessage init(String data,
                          BufferedOutputStream output,
                          AbstractPamAuthCallback pamAuthCallback) {
        this.output = output;
        this.data = data;
        this.pamAuthCallback = pamAuthCallback;
        // Returning this lets the factory construct and initialize a message in one expression.
        return this;
    }

    void parse() throws PamDialogError { }

    void dispatch() throws PamDone { }

    static void send(BufferedOutputStream output)
            throws PamDialogError { }

    protected static final void msgout(BufferedOutputStream output, String type,
                             String payload)
            throws PamDialogError {
        msgout(output, type, payload, false);
    }

    protected static final void msgout(BufferedOutputStream output, String type,
                             String payload, boolean suppressErrs)
            throws PamDialogError {
        // the message header carries the pid after the type
        type += " " + System.getProperty("pid");

        // write len
        short len = (short) (type.length() + 1);
        // The length counts the header with its NUL, plus the payload with its NUL, but not the
        // two length bytes: header "OK 123" gives 7, and header "DATA 123" with payload "secret"
        // gives 9 + 7 = 16.
        if (payload.length() > 0)
            len += payload.length() + 1;
        byte[] lenb = ByteUtils.convert(len);

        try {
            // write whole message in fell swoop
            output.write(lenb);
            output.write(type.getBytes());
            output.write(0);
            if(payload.length() > 0) {
                output.write(payload.getBytes());
                output.write(0);
            }
            output.flush();
        } catch(IOException ioex) {
            // Only DisconnectMessage.send passes true, so only its write failures vanish silently.
            if (!suppressErrs) {
                throw new PamDialogError("Couldn't write message: " + ioex);
            }
        }
    }

}
