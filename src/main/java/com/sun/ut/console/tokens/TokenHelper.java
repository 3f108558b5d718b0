/*
 * Chooses which token content page the console shows, and keeps one token search criteria object
 * per HTTP session. Request flags are checked first, in a fixed order, and the session's selected
 * token decides between the list and the detail page.
 */
package com.sun.ut.console.tokens;

import com.sun.ut.console.Context;

public final class TokenHelper {
    
    /**
     * Return the name of the content page based on parameters from the request.
     */
    public static String getContentURL() {
        // The first matching check wins: a request with both edit and newUser set gets the edit
        // page.
        if (Context.getRequestAttribute("edit") != null) {
            return "tokens/EditToken.jsp";
        }
        if (Context.getRequestAttribute("newUser") != null) {
            return "tokens/NewUser.jsp";
        }
        if (Context.getRequestAttribute("newToken") != null) {
            return "tokens/NewToken.jsp";
        }
        // Without request flags, the list page is shown unless a token is already selected in the
        // session.
        if (Context.getSessionAttribute("selectedTokenId") == null) {
            return "tokens/Tokens.jsp";
        }
        return "tokens/Token.jsp";
    }
    
    public static SearchCriteria getSearchCriteria() {
        SearchCriteria criteria =
                (SearchCriteria)Context.getSessionAttribute("tokensSearchCriteria");
        // Creates and stores the criteria on first use, so later calls in the same session return
        // and update the same object.
        if (criteria == null) {
            criteria = new SearchCriteria();
            Context.setSessionAttribute("tokensSearchCriteria", criteria);
        }
        return criteria;
    }
    
    private TokenHelper() {
        // empty
    }
}
