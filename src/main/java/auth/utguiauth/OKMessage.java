/*
 * Sends the OK acknowledgement, a header with no payload.
 */
package auth.utguiauth;

import java.io.BufferedOutputStream;

class OKMessage extends UTguiauthMessage {

    static void send(BufferedOutputStream output)
            throws PamDialogError {
        msgout(output, OK_MSG, "");
    }
    
}
