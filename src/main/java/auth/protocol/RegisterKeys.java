package auth.protocol;

/**
 * Names of the redirect properties a terminal may carry on token insertion.
 */
public class RegisterKeys {

    public static final String usernameKey = "username";
    public static final String subCauseKey = "subcause";
    public static final String doAmghKey = "doamgh";
    public static final String quickloginKey = "quicklogin";
    public static final String tokenSetKey = "tokenset";
    public static final String authKey = "auth";
}
