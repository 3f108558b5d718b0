/*
 * Ends the dialog: parse reads the final PAM status from the first field, and dispatch
 * acknowledges with OK, reports the status to the client, then throws a plain PamDone, which
 * PamDaemon takes as a normal finish.
 */
package auth.utguiauth;

import java.io.BufferedOutputStream;

class DisconnectMessage extends UTguiauthMessage {

    int status;

    void parse()
            throws PamDialogError {

        String [] fields = data.split(" ");

        try {
            status = Integer.parseInt(fields[0]);
        } catch (NumberFormatException e) {
            throw new PamDialogError(
                  "error: utguiauth DISCONNECT message poorly constructed (number)");
        }
    }

    void dispatch()
        throws PamDone {

        OKMessage.send(output);
        pamAuthCallback.completedCallback(status);
        throw new PamDone("Pam dialog completed");
    }

    static void send(BufferedOutputStream output)
            throws PamDialogError {
        // Passing true means write failures here are swallowed rather than thrown.
        msgout(output, DISCONNECT_MSG, "", true);
    }

}
