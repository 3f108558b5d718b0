/*
 * Groups raw tokens under one logical token id and session type, with an optional User set later.
 * The constructor gives every RawToken in the list a back-reference to this object, so each
 * element must be a RawToken.
 */
package com.sun.ut.service;

import java.util.ArrayList;
import java.util.List;

public class LogicalToken {

    // Member Variables

    private User user;
    private String id;
    private List rawTokens;
    private int sessionType;


    public LogicalToken(String id, int sessionType, List tokens) {

        this.id = id;
        this.sessionType = sessionType;

        if (tokens == null) tokens = new ArrayList();
        // The caller's list is kept, not copied.
        this.rawTokens = tokens;

        for (int i=0; i < tokens.size(); i++) {
            RawToken token = (RawToken)tokens.get(i);
            token.setLogicalToken(this);
        }
    }


    /**
     * Getters and Setters for data members.
     */

    public User getUser() {
        return user;
    }
    public void setUser(User newUser) {
        user = newUser;
    }


    public String getId() {
        // A null id reads as the empty string.
        if (id == null) return "";
        else return id;
    }


    public int getSessionType() {
        return this.sessionType;
    }


    public List getRawTokens() {
        return rawTokens;
    }
}
