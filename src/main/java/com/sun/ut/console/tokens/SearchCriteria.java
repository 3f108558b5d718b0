package com.sun.ut.console.tokens;

import com.sun.ut.console.I18N;
import com.sun.web.ui.model.Option;

/**
 * Defines state and methods used during the search operation.
 * <p>
 */
public class SearchCriteria {
    /**
     * Filter option value of registered tokens.
     */
    public static final String REGISTERED         = "registered";
    /**
     * Filter option value of current tokens (dtus).
     */
    public static final String CURRENT            = "current";
    /**
     * Search string default for "match all".
     */
    public static final String DEFAULT_SEARCH_STRING = "*";
    
    /**
     * Options to use for the filter menu.
     */
    private Option[] filterOptions = new Option[2];
    
    /**
     * The current filter selection.
     */
    private String filter;
    
    /**
     * The current search string.
     */
    private String searchString;


    /**
     * Constructs a search criteria initialized to the default filter an
     * match all strings.
     */
    public SearchCriteria() {
        // Order fixes the menu order: registered first, then current.
        filterOptions[0] = new Option(REGISTERED, I18N.getResource("tokens_title_registered"));
        filterOptions[1] = new Option(CURRENT, I18N.getResource("tokens_title_current"));
        // Registered tokens with match-all is the starting state.
        setFilter(REGISTERED);
        setSearchString(DEFAULT_SEARCH_STRING);
    }
    

    /**
     * Sets the filter option.
     *
     * @param filter Must be one of <code>REGISTERED</code> or 
     *               <code>CURRENT</code>. An invalid filter will 
     *               yet still work.
     * @see #REGISTERED
     * @see #CURRENT
     * @see #getFilter
     */
    public void setFilter(String filter) {
        this.filter = filter;
    }
    
    /**
     * Returns the filter option.
     *
     * @return One of <code>REGISTERED</code> or <code>CURRENT</code>.
     * @see #REGISTERED
     * @see #CURRENT
     * @see #setFilter
     */
    public String getFilter() {
        return this.filter;
    }

    /**
     * Sets the search string. This string will be used as the search
     * phrase in the search operation. If it is empty the
     * search phrase will be the default match all string, 
     * <code>DEFAULT_SEARCH_STRING</code>.
     * 
     * @param searchString Search phrase to use in search operation.
     * @see #DEFAULT_SEARCH_STRING
     * @see #getSearchString
     */
    public void setSearchString(String searchString) {
        // A null argument throws NullPointerException; only the empty string falls back to "*".
        if (searchString.length() == 0) {
            this.searchString = DEFAULT_SEARCH_STRING;
        } else {
            this.searchString = searchString;
        }
    }
    
    /**
     * Returns the search string.
     *
     * @return Search string to be used in the search operation.
     * @see #DEFAULT_SEARCH_STRING
     * @see #setSearchString
     */
    public String getSearchString() {
        return this.searchString;
    }
    
    /**
     * Returns an array of filter options.
     *
     * @return Array containing two filter options (registered and current).
     * @see #REGISTERED
     * @see #CURRENT
     */
    public Option[] getOptions() {
        return this.filterOptions;
    }
    
    /**
     * Provide a descriptive string for this search criteria.
     *
     * @return Descriptive string.
     */
    public String getDescription() {
        StringBuffer buffer = new StringBuffer();

        // Any filter other than REGISTERED, including an invalid one, is described as current.
        if (this.filter.equals(REGISTERED)) {
            buffer.append(I18N.getResource("tokens_title_registered"));
        } else {
            buffer.append(I18N.getResource("tokens_title_current"));
        }

        // The match-all string adds nothing; otherwise the phrase is quoted, e.g. Registered,
        // "lab".
        if (!this.searchString.equals(DEFAULT_SEARCH_STRING)) {
            if (buffer.length() > 0) {
                buffer.append(", ");
            }
            buffer.append("\"");
            buffer.append(this.searchString);
            buffer.append("\"");
        }

        return buffer.toString();
    }

}
