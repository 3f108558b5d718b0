package com.sun.ut.service;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * Security settings for encryption and authentication,
 * which are all off by default.
 */
public class Security
    implements Serializable {

    /** Soft security mode */
    public static final int MODE_SOFT = 0;
    /** Hard security mode */
    public static final int MODE_HARD = 1;
    /** Security type none */
    public static final String NONE = "none";
    /** Security encryption */
    public static final String ENC_ARCFOUR = "ARCFOUR";
    /** Security authority simple */
    public static final String AUTH_SIMPLE = "simple";
    /** Security authority hard */
    public static final String AUTH_HARD = "hard";
    /** Security authority soft */
    public static final String AUTH_SOFT = "soft";
    /** Security dsa authority */
    public static final String AUTH_DSA = "DSA";

    private static final String KEY_ENC_UP = "enc_up_type";
    private static final String KEY_ENC_DOWN = "enc_down_type";
    private static final String KEY_AUTH_UP = "auth_up_type";
    private static final String KEY_AUTH_DOWN = "auth_down_type";
    private static final String KEY_MODE = "mode";
    private static final String KEY_AUTH_MODE = "auth_mode";

    private boolean encUp;
    private boolean encDown;
    private boolean authUp;
    private boolean authDown;
    /**
     * Both modes default to 0, which is MODE_SOFT.
     */
    private int encryptionMode;
    private int clientMode;

    /**
     * Creates a default security.
     */
    public Security() {
    }

    /**
     * Creates a security from the specified arguments.
     * @param encUp Flag indicating the upstream encryption is enabled.
     * @param encDown Flag indicating the downstream encryption is enabled.
     * @param authUp Flag indicating the upstream authentication is enabled.
     * @param authDown Flag indicating the downstream authentication is enabled.
     * @param encryptionMode The mode for the server security level, soft = 0.
     * @param clientMode The mode for the client security level, soft = 0.
     */
    public Security(
        boolean encUp,
        boolean encDown,
        boolean authUp,
        boolean authDown,
        int encryptionMode,
        int clientMode) {

        this.encUp = encUp;
        this.encDown = encDown;
        this.authUp = authUp;
        this.authDown = authDown;
        this.encryptionMode = encryptionMode;
        this.clientMode = clientMode;
    }

    /**
     * Creates an object from the contents.
     */
    public Security(String content) {
        // A null content makes the StringTokenizer throw NullPointerException.
        setContent(content);
    }

    /**
     * Constructor taking another security.
     * @param security The specified security.
     */
    public Security(Security security) {
        this.encUp = security.encUp;
        this.encDown = security.encDown;
        this.authUp = security.authUp;
        this.authDown = security.authDown;
        this.encryptionMode = security.encryptionMode;
        this.clientMode = security.clientMode;
    }

    /** Sets the flag for the upstream encryption. */
    public void setEncUp(
        boolean encUp) {

        this.encUp = encUp;
    }

    /** returns true if the upstream encryption is enabled. */
    public boolean isEncUp() {
        return encUp;
    }

    /** Sets the flag for the downstream encryption. */
    public void setEncDown(
        boolean encDown) {

        this.encDown = encDown;
    }

    /** returns true if the downstream encryption is enabled. */
    public boolean isEncDown() {
        return encDown;
    }

    /** Sets the flag for the upstream authentication. */
    public void setAuthUp(
        boolean authUp) {

        this.authUp = authUp;
    }

    /** returns true if the upstream authentication is enabled. */
    public boolean isAuthUp() {
        return authUp;
    }

    /** Sets the flag for the downstream authentication. */
    public void setAuthDown(
        boolean authDown) {

        this.authDown = authDown;
    }

    /** returns true if the downstream authentication is enabled. */
    public boolean isAuthDown() {
        return authDown;
    }

    /**
     * Sets the mode for the server security level.  The default
     * mode is soft.
     */
    public void setEncryptionMode(
        int mode) {

        this.encryptionMode = mode;
    }

    /**
     * Gets the mode for the server security level.
     */
    public int getEncryptionMode() {
        return encryptionMode;
    }

    /**
     * Sets the mode for the client security level.  The default
     * is soft mode.
     */
    public void setClientMode(
        int mode) {

        this.clientMode = mode;
    }

    /**
     * Gets the mode for the client security level.
     */
    public int getClientMode() {
        return clientMode;
    }

    /** Returns the content of this object. */
    public String getContent() {
        StringBuffer sb = new StringBuffer();

        // Each flag is written as a fixed value when on, or "none" when off, and parsing accepts
        // only those exact values. For example "enc_up_type=ARCFOUR".
        if (isEncUp()) {
            appendContent(sb, KEY_ENC_UP, ENC_ARCFOUR);
        } else {
            appendContent(sb, KEY_ENC_UP, NONE);
        }

        if (isEncDown()) {
            appendContent(sb, KEY_ENC_DOWN, ENC_ARCFOUR);
        } else {
            appendContent(sb, KEY_ENC_DOWN, NONE);
        }

        if (isAuthUp()) {
            appendContent(sb, KEY_AUTH_UP, AUTH_DSA);
        } else {
            appendContent(sb, KEY_AUTH_UP, NONE);
        }

        if (isAuthDown()) {
            appendContent(sb, KEY_AUTH_DOWN, AUTH_SIMPLE);
        } else {
            appendContent(sb, KEY_AUTH_DOWN, NONE);
        }

        // A mode other than 0 or 1 writes no mode line, and it reads back as soft.
        if (getEncryptionMode() == Security.MODE_SOFT) {
            appendContent(sb, KEY_MODE, AUTH_SOFT);
        }

        if (getEncryptionMode() == Security.MODE_HARD) {
            appendContent(sb, KEY_MODE, AUTH_HARD);
        }

        if (getClientMode() == Security.MODE_SOFT) {
            appendContent(sb, KEY_AUTH_MODE, AUTH_SOFT);
        }

        if (getClientMode() == Security.MODE_HARD) {
            appendContent(sb, KEY_AUTH_MODE, AUTH_HARD);
        }
        return sb.toString();
    }

    /**
     * Appends the key value pair to the given string buffer.
     */
    protected void appendContent(
        StringBuffer buffer,
        String key,
        String value) {

        buffer.append(key);
        buffer.append("=");
        buffer.append(value);
        buffer.append("\n");
    }

    /** Sets the contents of this object. */
    public void setContent(
        String contents) {

        // Everything is reset first, so missing keys mean off or soft, not the previous value.
        this.encUp = false;
        this.encDown = false;
        this.authUp = false;
        this.authDown = false;
        this.encryptionMode = 0;
        this.clientMode = 0;

        // Delimiter is newline chars
        StringTokenizer strtok =
            new StringTokenizer(contents, "\n");

        // Pick out values of interest
        while (strtok.hasMoreTokens()) {
            String token = strtok.nextToken();
            int index = token.indexOf("=");
            // Skips lines with no key before "=" or an empty value after it. The split is at the
            // first "=", so any later "=" stays in the value.
            if ((index > 0) &&
                ((token.length() > index + 1))) {

                String key = token.substring(0, index);
                String value = token.substring(index + 1);

                // Unknown keys and unexpected values are ignored. Only the "on" values flip a
                // flag, so "mode=soft" simply leaves the default.
                if (key.equals(KEY_ENC_UP) && value.equals(ENC_ARCFOUR)) {
                    this.encUp = true;

                } else if (key.equals(KEY_ENC_DOWN) && value.equals(ENC_ARCFOUR)) {
                    this.encDown = true;

                } else if (key.equals(KEY_AUTH_DOWN) && value.equals(AUTH_SIMPLE)) {
                    this.authDown = true;

                } else if (key.equals(KEY_AUTH_UP) && value.equals(AUTH_DSA)) {
                    this.authUp = true;

                } else if (key.equals(KEY_MODE) && value.equals(AUTH_HARD)) {
                    this.encryptionMode = Security.MODE_HARD;

                } else if (key.equals(KEY_AUTH_MODE) && value.equals(AUTH_HARD)) {
                    this.clientMode = Security.MODE_HARD;
                }
            }
        }
    }

    /** Returns the security information as a string. */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("encUp=");
        sb.append(this.encUp);
        sb.append(", encDown=");
        sb.append(this.encDown);
        sb.append(", authUp=");
        sb.append(this.authUp);
        sb.append(", authDown=");
        sb.append(this.authDown);
        sb.append(", mode=");
        sb.append(this.encryptionMode);
        sb.append(", authMode=");
        sb.append(this.clientMode);
        return sb.toString();
    }
}
