package auth.utguiauth;

/**
 * Abstract class to be subclassed by each client of pam dialog service.
 * 
 */
public abstract class AbstractPamAuthCallback {
    private static final String SCCS_ID =
      "@(#)AbstractPamAuthCallback.java\t1.1\t07/02/14 SMI";


    //* data store *//
    private boolean beginAbort = false;
    /**
     * Compared against the mapped status in completedCallback(); a zero status is the only one
     * that marks the dialog done.
     */
    private static int PAM_SUCCESS = 0;
    private String response = null;
    private boolean aborted = false;
    private boolean interrupted = false;
    private boolean done = false;
    private boolean restart = false;
    
    /**
     * Called by a subclass of the abstract class to poke the running jet
     * engine. The response may be null.
     */
    public final synchronized void putPamResponse(String response) {
        // A null response does not wake getPamResponse() for good; its loop keeps waiting until a
        // non-null response, an abort or a restart arrives.
        this.response = response;
        notify();
    }

    /**
     * Causes the jet engine to restart itself.
     */
    public final synchronized void restart()  {
        restart = true;
        notify();
    }

    /**
     * Inform the jet engine we're shutting down.
     */
    public final synchronized void shutdown() {
        // Setting the flag before notify() lets a waiting getPamResponse() see the abort and throw
        // instead of waiting again.
        beginAbort = true;
        notify();

        // wait until the jet engine indicates it is aborted
        while(!aborted) {
            try {
                this.wait(); 
            } catch (InterruptedException intEx) { 
                continue; 
            }
        }
    }

    /**
     * Called by the jet engine upon receipt of a pam message from the
     * utguiauth daemon. Subclass implements this to take some action; prompts
     * are answered through the putPamResponse() method.
     */
    abstract protected void pamMsgCallbackNotify(String msg, int msgStyle);

    /**
     * Called by the jet engine method completedCallback() -- subclass
     * implements this to proces the final PAM code
     */
    abstract protected void completedCallbackNotify(int pamStatus);

    /**
     * Called when a pam message is dispatched. The message is passed to the
     * client subclass in order to request an action be done outside the jet
     * engine.
     */
    final void pamMsgCallback(String msg, int msgStyle) {
        pamMsgCallbackNotify(msg, msgStyle);
    }


    /**
     * Called when the final pam message is dispatched.  The pam code is
     * passed to the client subclass, since this code determines whether or
     * not we're successful with the pam dialog.
     *
     * The utguiauth daemon and library return PAM_AUTH_ERR (7) when
     * a user enters an incorrect password, so we map it to 9.
     */
    final void completedCallback(int pamStatus) {
        // The daemon reports a bad password as 7; it is rewritten to 9 before the subclass sees
        // it.
        if (pamStatus == PamAuthenticate.LINUX_PAM_AUTH_ERR)
            pamStatus = PamAuthenticate.PAM_AUTH_ERR;

        completedCallbackNotify(pamStatus);
        // Set after the subclass callback runs, so isDone() inside completedCallbackNotify() still
        // reads the earlier value.
        done = (pamStatus == PAM_SUCCESS);
    }

    /**
     * Waits for the client's response to a prompt. Throws if the client
     * aborts or restarts while waiting. The stored response is handed out
     * once and reset to null on each call.
     */
    final synchronized String getPamResponse() throws InterruptedException {

        // A response that arrives before the wait skips the loop and is returned below.
        while(this.response == null && !beginAbort && !restart) {
            this.wait();

            if (this.response != null) {
                // pick us up the ball
                String resp = response;

                // throw it back on the sideline
                response = null; 

                // run with what we got
                return(resp); 
            }

            // A response wins over abort or restart when both are present at wake-up.
            if (beginAbort || restart) {
                throw new
                    InterruptedException("PAM" + 
                                         (beginAbort ? " abort" : 
                                             (restart ? " restart" : 
                                              " <error: unknown interrupt>")) + 
                                         " by client");
            }
        }

        // a response delivered before we started waiting
        if (this.response != null) {
            String resp = response;
            response = null;
            return(resp);
        }

        // Reached only on abort or restart with no response pending.
        return(null);
    }

    /**
     * Invoked by PamAuthenticate to clear flags for a run.
     */
    final void started() {
        // Not synchronized and leaves done and beginAbort untouched, so an abort survives a
        // restart.
        restart = false;
        interrupted = false;
    }

    /**
     * Called by PamDaemon when the dialog ends. Upon return, our shutdown()
     * method is able to return.
     */
    final synchronized void shutdownComplete() {
        aborted = true;
        notify();
    }

    /**
     * Called by PamDaemon when a dialog has been interrupted
     */
    final synchronized void serverInterrupted() {
        interrupted = true;
    }

    /**
     * Called by PamAuthenticate to determine if the run was interrupted,
     * perhaps abnormally
     */
    final boolean wasInterrupted() {
        return interrupted;
    }

    final boolean isDone() {
        // True on an abort, an interrupted run or a successful status; a failed status alone
        // leaves it false.
        return (beginAbort || interrupted || done);
    }

}
