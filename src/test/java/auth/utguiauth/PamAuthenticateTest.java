/*
 * Drives the PAM dialog with a scripted callback that answers hidden prompts from a list and
 * records every prompt and completion status. The first test checks that the dialog retries after
 * a wrong password; the second feeds a framed message in small chunks and checks it is reassembled
 * and dispatched.
 */
package auth.utguiauth;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class PamAuthenticateTest extends TestCase {

    /** Answers each prompt from a list and records what the dialog reports. */
    static class Answers extends AbstractPamAuthCallback {
        /**
         * Answers are consumed from the front in order; prompts are recorded as "style text".
         */
        final List<String> answers = new ArrayList<String>();
        final List<String> prompts = new ArrayList<String>();
        final List<Integer> statuses = new ArrayList<Integer>();

        protected void pamMsgCallbackNotify(String msg, int msgStyle) {
            prompts.add(msgStyle + " " + msg);
            // Only echo-off prompts get a response; such a prompt after the list is empty would
            // throw from remove(0).
            if (msgStyle == PamAuthenticate.PAM_PROMPT_ECHO_OFF) {
                putPamResponse(answers.remove(0));
            }
        }

        protected void completedCallbackNotify(int pamStatus) {
            statuses.add(pamStatus);
        }
    }

    public void testDialogRetriesUntilAccepted() throws Exception {
        // another client's finished abort leaves this dialog alone
        Answers other = new Answers();
        other.shutdownComplete();
        other.shutdown();

        Answers callback = new Answers();
        callback.answers.add("wrong");
        callback.answers.add("secret");
        // The dialog runs on its own thread; the join is bounded at 20 seconds so a hung dialog
        // fails the isAlive check instead of blocking the test.
        Thread dialog = new Thread(new PamAuthenticate("utselfreg", callback));
        dialog.start();
        dialog.join(20000);
        assertFalse(dialog.isAlive());
        // Two prompts in all: "wrong" is refused with PAM_AUTH_ERR, then "secret" succeeds.
        assertEquals("1 Password:", callback.prompts.get(0));
        assertEquals(2, callback.prompts.size());
        assertEquals(PamAuthenticate.PAM_AUTH_ERR, callback.statuses.get(0).intValue());
        assertEquals(PamAuthenticate.PAM_SUCCESS, callback.statuses.get(1).intValue());
    }

    public void testMessageArrivingInPieces() throws Exception {
        // The body is "DATA 1", NUL, "4 Welcome", NUL: 6 + 1 + 9 + 1 = 17 bytes.
        byte[] body = "DATA 1\0004 Welcome\000".getBytes();
        // A two-byte length prefix precedes the body; the high byte stays zero and the low byte
        // holds 17, giving a 19-byte frame.
        byte[] frame = new byte[body.length + 2];
        frame[1] = (byte) body.length;
        System.arraycopy(body, 0, frame, 2, body.length);
        final ByteArrayInputStream pipe = new ByteArrayInputStream(frame);
        InputStream pieces = new InputStream() {
            public int read() {
                return pipe.read();
            }
            // Every bulk read returns at most 3 bytes, so the message parser must keep reading
            // until the whole frame has arrived.
            public int read(byte[] b, int off, int len) {
                return pipe.read(b, off, Math.min(len, 3));
            }
        };
        Answers callback = new Answers();
        UTguiauthMessage message = new UTguiauthMessageFactory().createMessage(
            new BufferedInputStream(pieces), null, callback);
        message.parse();
        message.dispatch();
        // The parsed data reaches the callback as a prompt of style 4 with the text "Welcome".
        assertEquals("4 Welcome", callback.prompts.get(0));
    }
}
