package auth.sdk;

/**
 * Throw an InvalidSessionException if the session cannot be found.
 */
public class InvalidSessionException extends Exception {
    private static final String SCCS_ID = "@(#)InvalidSessionException.java\t1.1 02/10/11 ACME";

    /**
     * Construct an InvalidSessionException.
     *
     * @param str A String of info to make the exception.
     */
    public InvalidSessionException(String str) {
        // The message is kept by Exception and returned by getMessage().
        super(str);
    }

    /**
     * Construct an InvalidSessionException.
     */
    public InvalidSessionException() {
    }
}
