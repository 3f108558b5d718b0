/*
 * Sends the CONNECT message that opens the dialog, with no payload.
 */
package auth.utguiauth;

import java.io.BufferedOutputStream;

class ConnectMessage extends UTguiauthMessage {

    static void send(BufferedOutputStream output)
            throws PamDialogError {
        msgout(output, CONNECT_MSG, "");
    }
}
