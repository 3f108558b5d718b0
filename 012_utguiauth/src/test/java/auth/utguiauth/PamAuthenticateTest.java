/*
 * Drives a PamAuthenticate dialog on its own thread with a scripted callback. The thread must
 * retry after a rejected password and stop once one is accepted. The callback records every prompt
 * and every completion status so they can be checked after join.
 */
package auth.utguiauth;

import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

public class PamAuthenticateTest extends TestCase {

    /** Answers each prompt from a list and records what the dialog reports. */
    static class Answers extends AbstractPamAuthCallback {
        final List<String> answers = new ArrayList<String>();
        final List<String> prompts = new ArrayList<String>();
        final List<Integer> statuses = new ArrayList<Integer>();

        /**
         * Each prompt is logged as "style message". Only echo-off prompts are answered, taking the
         * queued answers in order, so a third such prompt would find the list empty.
         */
        protected void pamMsgCallbackNotify(String msg, int msgStyle) {
            prompts.add(msgStyle + " " + msg);
            if (msgStyle == PamAuthenticate.PAM_PROMPT_ECHO_OFF) {
                putPamResponse(answers.remove(0));
            }
        }

        protected void completedCallbackNotify(int pamStatus) {
            statuses.add(pamStatus);
        }
    }

    public void testDialogRetriesUntilAccepted() throws Exception {
        Answers callback = new Answers();
        callback.answers.add("wrong");
        callback.answers.add("secret");
        // The first answer is wrong and the second is right, so exactly two password prompts and
        // two completion statuses are expected.
        Thread dialog = new Thread(new PamAuthenticate("utselfreg", callback));
        dialog.start();
        // join waits at most twenty seconds, and the isAlive check turns a hung dialog into a
        // failure instead of a blocked run.
        dialog.join(20000);
        assertFalse(dialog.isAlive());
        // Style 1 is PAM_PROMPT_ECHO_OFF, the style the callback answers.
        assertEquals("1 Password:", callback.prompts.get(0));
        assertEquals(2, callback.prompts.size());
        assertEquals(PamAuthenticate.PAM_AUTH_ERR, callback.statuses.get(0).intValue());
        assertEquals(PamAuthenticate.PAM_SUCCESS, callback.statuses.get(1).intValue());
    }
}
