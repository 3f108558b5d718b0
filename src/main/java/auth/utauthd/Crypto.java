package auth.utauthd;

/**
 * The daemon's crypto context, as AccessControl.getCrypto() hands it out.
 */
public class Crypto {
}
