package auth.utguiauth;

/**
 * This class provides the direct interface between the jet utguiauth daemon
 * and all client services. The action taken on each message is determined
 * at runtime by the AbstractPamAuthCallback of the end client service.
 */
public class PamAuthenticate implements Runnable {
    private static final String SCCS_ID =
      "@(#)PamAuthenticate.java\t1.1\t07/02/14 SMI";

    // Pam types support in presently isolated to end-client
    public static final int PAM_PROMPT_ECHO_OFF = 1;
    public static final int PAM_PROMPT_ECHO_ON = 2;
    public static final int PAM_ERROR_MSG = 3;
    public static final int PAM_TEXT_INFO = 4;
    public static final int PAM_SUCCESS = 0;
    /**
     * Same value as PAM_TEXT_INFO; the two belong to different fields.
     */
    public static final int PAM_SYSTEM_ERR = 4;
    public static final int PAM_AUTH_ERR = 9;
    /**
     * Only used to map the daemon's bad-password status to PAM_AUTH_ERR.
     */
    static final int LINUX_PAM_AUTH_ERR = 7;

    //* data store *//
    private String serviceName;
    private AbstractPamAuthCallback pamAuthCallback;

    
    //* methods to be called from pam client *//

    public PamAuthenticate(String serviceName, 
                           AbstractPamAuthCallback pamAuthCallback) {
        this.serviceName = serviceName;
        this.pamAuthCallback = pamAuthCallback;
    }

    public void run() {
        // Each pass runs one whole dialog in the PamDaemon constructor, which returns only when
        // that dialog ends.
        do {
            pamAuthCallback.started();
            new PamDaemon(serviceName, pamAuthCallback);
        } while (!pamAuthCallback.isDone() || pamAuthCallback.wasInterrupted());
    }
}
