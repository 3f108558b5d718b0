package com.sun.ut.console.tokens;

import com.sun.ut.service.RawToken;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Handler for search operations and results.
 * <p>
 */
public class SearchResultsHandler extends TokensHandler {

    /**
     * Handle the filter option of search results.
     *
     * @param tokens Tokens list to filter. *** WARNING *** On return 
     *               this list may be smaller...
     */
    protected void filter(List tokens) {
        // A null, blank or "*" search string leaves the list untouched.
        String searchString = TokenHelper.getSearchCriteria().getSearchString();
        if (searchString != null) {
            searchString = searchString.trim();
            if (searchString.length() > 0 && !searchString.equals("*")) {
                Iterator it = tokens.listIterator();
                while(it.hasNext()) {
                    StringBuffer sb = new StringBuffer();
                    RawToken token = (RawToken)it.next();
                    // Fields are joined one a line, so a match stays within one field; null
                    // fields add nothing.
                    sb.append(Objects.toString(token.getId(), "")).append('\n');
                    sb.append(Objects.toString(token.getOwner(), "")).append('\n');
                    sb.append(Objects.toString(token.getDescription(), "")).append('\n');
                    sb.append(Objects.toString(token.getDesktop(), "")).append('\n');
                    sb.append(Objects.toString(token.getLocation(), "")).append('\n');
                    sb.append(Objects.toString(token.getServer(), ""));
                    String s = sb.toString().toLowerCase();
                    // Case-insensitive substring match on the trimmed search string.
                    if (s.indexOf(searchString.toLowerCase()) < 0) {
                        it.remove();
                    }
                }
            }
        }
    }
    
    /**
     * Sets up our page beans for any required operations on returning
     * to the search results page. We null our lists of tokens then 
     * set the rendering page to the search results page. This last
     * render essentially refreshes our list of tokens as per the
     * user's desires.
     *
     * @return View key of search results page.
     * @see #setRegisteredTokensList
     * @see #setCurrentTokensList
     */
    public String search() {
        // Clearing the cached lists makes the next render fetch fresh tokens and filter them
        // again.
        setRegisteredTokensList(null);
        setCurrentTokensList(null);
        return "viewTokensSearchResults";
    }
    
}
