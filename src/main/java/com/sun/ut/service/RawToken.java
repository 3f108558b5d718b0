package com.sun.ut.service;

/**
 * Representation of a raw token.
 */
public class RawToken {

    /**
     * Fields left unset by a constructor stay null; the String getters report null as "".
     */
    private LogicalToken logicalToken;
    private String id;
    private boolean enabled;
    private String owner;
    private String description;
    private String desktop;
    private String location;
    private String server;
    private int sessionType;

    /**
     * Constructor taking another raw token.
     * @param token The specified token.
     */
    public RawToken(RawToken token) {
        // Copies field by field. The logical token reference is shared, not duplicated.
        logicalToken = token.logicalToken;
        id = token.id;
        enabled = token.enabled;
        owner = token.owner;
        description = token.description;
        desktop = token.desktop;
        location = token.location;
        server = token.server;
        sessionType = token.sessionType;
    }

    /**
     * Constructor taking token identifier and the enabled flag.
     * @param id The identifier of the token.
     * @param enabled Flag to indicate whether the token is enabled.
     */
    public RawToken(String id, boolean enabled) {
        // Only id and enabled are set; the other fields stay null and sessionType stays 0.
        this.id = id;
        this.enabled = enabled;
    }

    /**
     * Constructor taking token identifier, the enabled flag,
     * the owner and the description.
     * @param id The identifier of the token.
     * @param enabled Flag to indicate whether the token is enabled.
     * @param owner The name of the user.
     * @param description A description of the token.
     */
    public RawToken(
        String id,
        boolean enabled,
        String owner,
        String description) {

        this.id = id;
        this.enabled = enabled;
        this.owner = owner;
        this.description = description;
    }

    /**
     * Constructor taking token identifier, owner, desktop, location and server.
     * @param id The identifier of the token.
     * @param owner The name of the user.
     * @param desktop The associated desktop.
     * @param location The id of the associated location.
     * @param server The id of the associated server.
     */
    public RawToken(
        String id,
        String owner,
        String desktop,
        String location,
        String server) {

        // This constructor leaves enabled false and sessionType 0.
        this.id = id;
        this.owner = owner;
        this.desktop = desktop;
        this.location = location;
        this.server = server;
    }

    /**
     * Gets the logical token.
     *
     * @return the token.
     */
    public LogicalToken getLogicalToken() {
        return logicalToken;
    }

    /**
     * Sets the logical token.
     *
     * @param token The specified token.
     */
    public void setLogicalToken(LogicalToken token) {
        this.logicalToken = token;
    }

    /**
     * Gets the raw token identifier.
     *
     * @return the id.
     */
    public String getId() {
        // Returns "" for a null id, so callers cannot tell a missing id from an empty one.
        if (id == null) {
            return "";
        }
        return id;
    }

    /**
     * Sets the enabled flag.
     *
     * @param enabled The enabled flag.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Checks whether the token is enabled.
     *
     * @return the enabled flag.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets the owner.
     *
     * @param owner The new owner.
     */
    public void setOwner(String owner) {
        this.owner = owner;
    }

    /**
     * Gets the owner.
     *
     * @return the owner.
     */
    public String getOwner() {
        if (owner == null) {
            return "";
        }
        return owner;
    }

    /**
     * Sets the description.
     *
     * @param description The description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Gets the description.
     *
     * @return the description.
     */
    public String getDescription() {
        if (description == null) {
            return "";
        }
        return description;
    }

    /** Returns the session type. */
    public int getSessionType() {
        return sessionType;
    }

    /** Sets the session type */
    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    /**
     * Gets the desktop.
     *
     * @return the desktop.
     */
    public String getDesktop() {
        if (desktop == null) {
            return "";
        }
        return desktop;
    }

    /**
     * Gets the location.
     *
     * @return the location.
     */
    public String getLocation() {
        if (location == null) {
            return "";
        }
        return location;
    }

    /**
     * Gets the server.
     *
     * @return the server.
     */
    public String getServer() {
        if (server == null) {
            return "";
        }
        return server;
    }
}
