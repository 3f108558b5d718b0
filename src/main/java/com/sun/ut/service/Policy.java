package com.sun.ut.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for a policy defined for the Sun Ray server.
 * By default the policy is applied and all other options are disabled.
 */
public class Policy {
    /**
     * Options are joined and split on a single space, so a value holding a space cannot be stored;
     * two spaces in a row split to an empty token, which ends up in the unparsed list.
     */
    public static final String OPTION_SEPARATOR = " ";
    public static final String APPLY_POLICY = "-a";
    public static final String AUTHENTICATION_NOT_REQUIRED = "-p";
    public static final String MULTIHEAD_ENABLED = "-m";
    public static final String NSCM_ENABLED = "-M";
    public static final String NSCM_EXIT_DISABLED = "-d";
    public static final String DIRECT_SESSION_ACCESS_ENABLED = "-D";
    public static final String CLIENT_AUTH_REQUIRED = "-c";
    public static final String REGISTERED_TOKENS_ACCESS = "-r";
    public static final String SELF_REGISTERED_TOKENS_ACCESS = "-s";
    public static final String UNREGISTERED_TOKENS_ACCESS = "-z";
    public static final String SOFTCLIENT_ACCESS = "-u";
    public static final String KIOSK_MODE = "-k";
    public static final String CARD_SESSIONS = "card";
    public static final String PSEUDO_SESSIONS = "pseudo";
    public static final String ALL_SESSIONS = "both";
    public static final String TERMINAL = "-t";
    public static final String TERMINAL_CLEAR = "clear";
    public static final String TERMINAL_ADD = "add:";

    /**
     * Access fields are bit sets: CARD and PSEUDO can be combined, and NONE means the option is
     * left out of the policy string entirely.
     */
    private static final int NONE = 0;
    private static final int CARD = 1 << 0;
    private static final int PSEUDO = 1 << 1;
    private static final int ALL = (CARD | PSEUDO);

    private boolean applyPolicy;
    private boolean nscmEnabled;
    private boolean nscmExitDisabled;
    private boolean clientAuthRequired;
    private boolean multiheadEnabled;
    private boolean directSessionAccessEnabled;
    private boolean authenticationNotRequired;
    private int registeredTokensAccess;
    private int selfRegisteredTokensAccess;
    private int unregisteredTokensAccess;
    private int softclientAccess;
    private int kioskMode;

    /** A List of String terminal readers. */
    private List terminals;

    /** A List of any unparsed parts of the policy. */
    private List other;

    /**
     * Create a Policy with defaults.
     */
    public Policy() {
        setContent(null);
    }

    /**
     * Creates a Policy from the content config property string.
     */
    public Policy(String content) {
        setContent(content);
    }

    /**
     * Sets the internal state to match the policy string.
     */
    public void setContent(String content) {
        parsePolicy(content);
    }

    /**
     * Gets the policy string for the configuration.
     */
    public String getContent() {
        // Options are always written in this fixed order, whatever order they were parsed in.
        // Unparsed tokens, including any terminal options, come last, so a round trip can reorder
        // the string.
        StringBuffer policy = new StringBuffer();

        // Because applyPolicy starts true and nothing shown clears it, the output always begins
        // with "-a".
        appendOption(policy, APPLY_POLICY, applyPolicy);
        appendOption(policy, NSCM_ENABLED, nscmEnabled);
        appendOption(policy, NSCM_EXIT_DISABLED, nscmExitDisabled);
        appendOption(policy, MULTIHEAD_ENABLED, multiheadEnabled);
        appendOption(policy, DIRECT_SESSION_ACCESS_ENABLED,
            directSessionAccessEnabled);
        appendOption(policy, REGISTERED_TOKENS_ACCESS, registeredTokensAccess);
        appendOption(policy, SELF_REGISTERED_TOKENS_ACCESS,
            selfRegisteredTokensAccess);
        appendOption(policy, AUTHENTICATION_NOT_REQUIRED,
            authenticationNotRequired);
        appendOption(policy, UNREGISTERED_TOKENS_ACCESS,
            unregisteredTokensAccess);
        appendOption(policy, CLIENT_AUTH_REQUIRED, clientAuthRequired);
        appendOption(policy, SOFTCLIENT_ACCESS, softclientAccess);
        appendOption(policy, KIOSK_MODE, kioskMode);

        // Tokens are written back exactly as parsed, so unknown options survive a parse and write
        // cycle.
        for (int i = 0; i < other.size(); i++) {
            policy.append(other.get(i)).append(OPTION_SEPARATOR);
        }

        // Every append adds a trailing separator; this removes the last one. On an empty buffer
        // the check skips the delete.
        int lastSeparator = policy.length() - 1;
        if (lastSeparator >= 0) {
            policy.delete(lastSeparator, lastSeparator + 1);
        }
        return policy.toString();
    }

    private void appendOption(
        StringBuffer buffer,
        String option,
        boolean value) {

        if (value) {
            buffer.append(option).append(OPTION_SEPARATOR);
        }
    }

    /**
     * Writes the option and its access word as two tokens, for example "-r both" when the value is
     * CARD | PSEUDO.
     */
    private void appendOption(
        StringBuffer buffer,
        String option,
        int value) {

        if (value != NONE) {
            buffer.append(option).append(OPTION_SEPARATOR);
            // A value that is not NONE, CARD, PSEUDO or ALL maps to "", which would write an empty
            // token. The bits shown never produce such a value.
            buffer.append(getAccessType(value)).append(OPTION_SEPARATOR);
        }
    }

    /**
     * Every call resets all fields to their defaults first, so setContent replaces the whole state
     * rather than merging into it. A null policy leaves only the defaults.
     */
    private void parsePolicy(String policy) {
        applyPolicy = true;
        nscmEnabled = false;
        nscmExitDisabled = false;
        multiheadEnabled = false;
        directSessionAccessEnabled = false;
        clientAuthRequired = false;
        authenticationNotRequired = false;
        registeredTokensAccess = NONE;
        selfRegisteredTokensAccess = NONE;
        unregisteredTokensAccess = NONE;
        softclientAccess = NONE;
        kioskMode = NONE;
        // The lists are always rebuilt, never reused, so a list returned earlier by
        // getTerminalReaders no longer tracks this object after a reparse.
        terminals = new ArrayList();
        other = new ArrayList();

        if (policy != null) {
            String[] tokens = policy.split(OPTION_SEPARATOR);
            for (int i = 0; i < tokens.length; i++) {
                if (APPLY_POLICY.equals(tokens[i])) {
                    applyPolicy = true;
                } else if (NSCM_ENABLED.equals(tokens[i])) {
                    nscmEnabled = true;
                } else if (NSCM_EXIT_DISABLED.equals(tokens[i])) {
                    nscmExitDisabled = true;
                } else if (CLIENT_AUTH_REQUIRED.equals(tokens[i])) {
                    clientAuthRequired = true;
                } else if (MULTIHEAD_ENABLED.equals(tokens[i])) {
                    multiheadEnabled = true;
                } else if (DIRECT_SESSION_ACCESS_ENABLED.equals(tokens[i])) {
                    directSessionAccessEnabled = true;
                } else if (REGISTERED_TOKENS_ACCESS.equals(tokens[i])) {
                    // Options that take a value consume the next token with ++i. If the option is
                    // the last token, this throws ArrayIndexOutOfBoundsException.
                    registeredTokensAccess =
                        parseAccessType(
                            registeredTokensAccess,
                            tokens[++i]);
                } else if (
                    SELF_REGISTERED_TOKENS_ACCESS.equals(
                        tokens[i])) {

                    selfRegisteredTokensAccess =
                        parseAccessType(
                            selfRegisteredTokensAccess,
                            tokens[++i]);
                } else if (AUTHENTICATION_NOT_REQUIRED.equals(tokens[i])) {
                    authenticationNotRequired = true;
                } else if (UNREGISTERED_TOKENS_ACCESS.equals(tokens[i])) {
                    unregisteredTokensAccess =
                        parseAccessType(
                            unregisteredTokensAccess,
                            tokens[++i]);
                } else if (SOFTCLIENT_ACCESS.equals(tokens[i])) {
                    softclientAccess =
                        parseAccessType(softclientAccess, tokens[++i]);
                } else if (KIOSK_MODE.equals(tokens[i])) {
                    kioskMode =
                        parseAccessType(kioskMode, tokens[++i]);
                } else if (TERMINAL.equals(tokens[i])) {
                    // Terminal options are also kept verbatim in the unparsed list, so getContent
                    // writes them back unchanged; the terminals list is only a view derived from
                    // them.
                    other.add(tokens[i]);
                    other.add(tokens[++i]);
                    if (TERMINAL_CLEAR.equals(tokens[i])) {
                        // "clear" drops the readers collected so far, so only "add:" entries after
                        // the last clear count.
                        terminals = new ArrayList();
                    } else if (tokens[i].startsWith(TERMINAL_ADD)) {
                        terminals.add(
                            tokens[i].substring(TERMINAL_ADD.length()));
                    }
                } else {
                    other.add(tokens[i]);
                }
            }
        }
    }

    /**
     * Merges the named access into currentAccess. An unknown or null word leaves it unchanged
     * rather than failing.
     */
    private int parseAccessType(int currentAccess, String policy) {
        int result = currentAccess;
        if (CARD_SESSIONS.equals(policy)) {
            result |= CARD;
        } else if (PSEUDO_SESSIONS.equals(policy)) {
            result |= PSEUDO;
        } else if (ALL_SESSIONS.equals(policy)) {
            result = result | CARD | PSEUDO;
        }
        return result;
    }

    /**
     * Matches exact values only, for the reverse mapping.
     */
    private String getAccessType(int access) {
        if (access == ALL) {
            return ALL_SESSIONS;
        } else if (access == CARD) {
            return CARD_SESSIONS;
        } else if (access == PSEUDO) {
            return PSEUDO_SESSIONS;
        } else {
            return "";
        }
    }

    /**
     * Gets whether Native Session Control Mode is enabled.
     */
    public boolean isNscmEnabled() {
        return nscmEnabled;
    }

    /**
     * Sets whether Native Session Control Mode is enabled.
     */
    public void setNscm(boolean enabled) {
        this.nscmEnabled = enabled;
    }

    /**
     * Gets whether exiting Native Session Control Mode is allowed.
     */
    public boolean isNscmExitAllowed() {
        return !nscmExitDisabled;
    }

    /**
     * Sets whether exiting Native Session Control Mode is allowed.
     */
    public void setNscmExit(boolean allowed) {
        this.nscmExitDisabled = !allowed;
    }

    /**
     * Gets whether client authorization must be confirmed.
     */
    public boolean isClientAuthConfirmRequired() {
        return clientAuthRequired;
    }

    /**
     * Sets whether client authorization must be confirmed.
     */
    public void setClientAuthConfirmRequired(boolean required) {
        this.clientAuthRequired = required;
    }

    /**
     * Gets the multihead support for desktop monitors.
     */
    public boolean isMultiheadEnabled() {
        return multiheadEnabled;
    }

    /**
     * Sets the multihead support for desktop monitors.
     */
    public void setMultihead(boolean enabled) {
        this.multiheadEnabled = enabled;
    }

    /**
     * Gets the support for direct session access in addition to the
     * standard session access.
     */
    public boolean isDirectSessionAccessEnabled() {
        return directSessionAccessEnabled;
    }

    /**
     * Sets the support for direct session access in addition to the
     * standard session access.
     */
    public void setDirectSessionAccess(boolean enabled) {
        this.directSessionAccessEnabled = enabled;
    }

    /**
     * Gets whether a Unix authentication is required for session access.
     */
    public boolean isUnixAuthenticationRequired() {
        return !authenticationNotRequired;
    }

    /**
     * Sets whether a Unix authentication is required for session access.
     */
    public void setUnixAuthentication(boolean required) {
        this.authenticationNotRequired = !required;
    }

    /**
     * Gets the access type for registered tokens.
     */
    public String getRegisteredTokensAccess() {
        return getAccessType(registeredTokensAccess);
    }

    /**
     * Sets the access type for registered tokens.
     */
    public void setRegisteredTokensAccess(String value) {
        // The setters start from NONE, so they replace the old access instead of adding to it. An
        // unrecognised value turns the option off.
        registeredTokensAccess = parseAccessType(NONE, value);
    }

    /**
     * Gets the access type for self-registered tokens.
     */
    public String getSelfRegisteredTokensAccess() {
        return getAccessType(selfRegisteredTokensAccess);
    }

    /**
     * Sets the access type for self-registered tokens.
     */
    public void setSelfRegisteredTokensAccess(String value) {
        selfRegisteredTokensAccess = parseAccessType(NONE, value);
    }

    /**
     * Gets the access type for unregistered tokens.
     */
    public String getUnregisteredTokensAccess() {
        return getAccessType(unregisteredTokensAccess);
    }

    /**
     * Sets the access type for unregistered tokens.
     */
    public void setUnregisteredTokensAccess(String value) {
        unregisteredTokensAccess = parseAccessType(NONE, value);
    }

    /**
     * Gets the access type for the soft client.  By default, this
     * is disabled.
     */
    public String getSoftclientAccess() {
        return getAccessType(softclientAccess);
    }

    /**
     * Sets the access type for the soft client.
     */
    public void setSoftclientAccess(String value) {
        softclientAccess = parseAccessType(NONE, value);
    }

    /**
     * Gets the access type for kiosk mode.
     */
    public String getKioskMode() {
        return getAccessType(kioskMode);
    }

    /**
     * Sets the access type for kiosk mode sessions.
     */
    public void setKioskMode(String value) {
        kioskMode = parseAccessType(NONE, value);
    }

    /**
     * Gets the list of String terminal reader identifiers.
     * A string id like IEEE802.XXXXXX or 11:22:33 can be used.
     */
    public List getTerminalReaders() {
        // Returns the live internal list, so changes made through it affect isTerminalReader but
        // are not written by getContent.
        return terminals;
    }

    /**
     * Check if the specified reader is a terminal reader.
     * @param id The id of the reader, either like IEEE802.XXXXXX
     * or 11:22:33 can be used.
     */
    public boolean isTerminalReader(String id) {
        if (terminals.isEmpty()) {
            return false;
        } else {
            String search = id;
            // An id without a dot gets the "IEEE802." prefix, so "11:22:33" is looked up as
            // "IEEE802.11:22:33". A null id throws when terminals is not empty.
            if (id.indexOf(".") < 0) {
                search = "IEEE802." + id;
            }
            return terminals.contains(search);
        }
    }
}
