/*
 * Reads one framed message from the daemon's pipe: a two-byte length, then that many bytes, split
 * at NUL into a header and an optional data part. The header's first word picks OK, DISCONNECT or
 * DATA. Any other type, or a short read, ends the dialog with a PamDialogError.
 */
package auth.utguiauth;

import com.sun.ut.utils.ByteUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

class UTguiauthMessageFactory {

    UTguiauthMessage createMessage(BufferedInputStream input,
                                   BufferedOutputStream output,
                                   AbstractPamAuthCallback pamAuthCallback)
            throws PamDone {

        short len = getLen(input);
        String payload = getPayload(input, len);

        // now we chop up the message
        String [] headerAndDataFields = payload.split("\000");

        String [] headerFields = headerAndDataFields[0].split(" ");
        String type = headerFields[0];
        String data;

        if (headerAndDataFields.length == 2) {
            data = headerAndDataFields[1];
        } else {
            data = null;
        }

       UTguiauthMessage message;
       if (type.equals(UTguiauthMessage.OK_MSG)) {
           message = new OKMessage();
       } else if (type.equals(UTguiauthMessage.DISCONNECT_MSG)) {
           message = new DisconnectMessage();
       } else if (type.equals(UTguiauthMessage.DATA_MSG)) {
           message = new DataMessage();
       } else {
           throw new PamDialogError("unknown message type " + type);
       }

       return(message.init(data, output, pamAuthCallback));
    }

    private short getLen(BufferedInputStream input)
            throws PamDialogError {
        byte [] lenb = new byte[2];
        int rlen;

        // slurp in message length
        try {
            // Reads on until both bytes are in; fewer means the pipe closed.
            rlen = input.readNBytes(lenb, 0, lenb.length);
        } catch (IOException ioex) {
            throw new PamDialogError("read IOException: " + ioex);
        }

        // readNBytes returns fewer than two bytes only at end of stream, which here means the
        // daemon closed its end.
        if (rlen < lenb.length)
            throw new PamDialogError("pipe closed");

        // convert length to a short
        return ByteUtils.toShort(lenb);
     }

    private String getPayload(BufferedInputStream input, short len)
            throws PamDialogError {
        // The buffer holds exactly the announced length, which excludes the two length bytes
        // themselves.
        byte [] inbuf = new byte[len];
        int rlen;
     
        // slurp in fixed chunk of bytes
        try {
            // Reads on until the whole message is in, however the pipe delivers it.
            rlen = input.readNBytes(inbuf, 0, inbuf.length);
        } catch (IOException ioex) {
            throw new PamDialogError("read IOException: " + ioex);
        }

        if (rlen < inbuf.length)
            throw new PamDialogError("pipe closed");
 
        // Decodes with the platform default charset.
        return new String(inbuf);
    }
}
