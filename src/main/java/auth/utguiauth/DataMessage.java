/*
 * Carries one PAM conversation line from the daemon: parse splits its data into a numeric style
 * and the message text, and dispatch hands both to the client callback. For the two prompt styles,
 * dispatch then blocks for the client's answer and writes it back as a DATA message.
 */
package auth.utguiauth;

import java.io.BufferedOutputStream;

class DataMessage extends UTguiauthMessage {

    int style;
    String message;
    
    void parse()
            throws PamDialogError {

        // A limit of 2 keeps any spaces inside the text, so "1 Password: " gives style 1 and
        // "Password: ".
        String [] typeAndMessageFields = data.split(" ", 2);

        if (typeAndMessageFields.length != 2) {
            throw new PamDialogError(
                    "error: PAM DATA message poorly constructed (field count)");
        }

        try {
            style = Integer.parseInt(typeAndMessageFields[0]);
        } catch (NumberFormatException e) {
            throw new PamDialogError(
                    "error: PAM DATA message poorly constructed (number)");
        }

        message = typeAndMessageFields[1];
    }

    void dispatch()
            throws PamDone {

        pamAuthCallback.pamMsgCallback(message, style);
        String response;

        switch(style) {
            case PamAuthenticate.PAM_PROMPT_ECHO_OFF:
            case PamAuthenticate.PAM_PROMPT_ECHO_ON:
                try {
                    // Blocks until putPamResponse, abort or restart; abort and restart turn into a
                    // PamDialogError, which PamDaemon treats as an interrupted dialog.
                    response = pamAuthCallback.getPamResponse();
                } catch(InterruptedException intEx) {
                    throw new PamDialogError(
                            "wait for user response interrupted");
                }
                send(response, output);
                break;

            case PamAuthenticate.PAM_ERROR_MSG:
            case PamAuthenticate.PAM_TEXT_INFO:
            default:
                break;
        }
    }

    static void send(String response, BufferedOutputStream output)
            throws PamDialogError {
        msgout(output, DATA_MSG, response);
    }
    
}
