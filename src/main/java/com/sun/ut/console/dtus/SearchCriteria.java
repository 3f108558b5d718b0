package com.sun.ut.console.dtus;

import com.sun.ut.console.I18N;
import com.sun.web.ui.model.Option;

import java.util.ArrayList;
import java.util.List;

/**
 * Bean for holding the search criteria for the DTU search results page.
 *
 */
public class SearchCriteria {
	public static final String ALL = "all";
	public static final String CURRENT_DTUS = "current";
	public static final String TOKEN_READERS = "readers";
	public static final String MULTIHEAD_GROUPS = "multiheads";
    public static final String DEFAULT_SEARCH_STRING = "*";

    private Option [] filterOptions;
	private String filter;
	private String searchString;

    public SearchCriteria() {
        List options = new ArrayList();
        options.add(new Option(ALL, I18N.getResource("dtu_title_all")));
        options.add(new Option(CURRENT_DTUS, I18N.getResource("dtu_title_current")));
        options.add(new Option(TOKEN_READERS, I18N.getResource("dtu_title_token_readers")));
        options.add(new Option(MULTIHEAD_GROUPS, I18N.getResource("dtu_title_multihead")));
        filterOptions = new Option[options.size()];
        filterOptions = (Option []) options.toArray(filterOptions);
		// A new bean starts inactive: filter "all" with search string "*".
		setFilter(ALL);
		setSearchString(DEFAULT_SEARCH_STRING);
	}

    /**
     * Sets the filter string of the search.
     * @param filter the filter string.
     */
	public void setFilter(String filter) {
		this.filter = filter;
	}

    /**
     * Returns the filter string used in the search.
     * @return the filter string.
     */
	public String getFilter() {
		return filter;
	}

    /**
     * Sets the search string for the search.
     * @param searchString the search string.
     */
	public void setSearchString(String searchString) {
        // A null argument throws here. An empty string is stored as "*", which means "match
        // everything".
        if (searchString.length() == 0)
            this.searchString = "*";
        else
            this.searchString = searchString;
	}

    /**
     * Gets the search string of the search.
     * @return the search string.
     */
	public String getSearchString() {
		return searchString;
	}

    /**
     * Returns the options associated with the filter.
     * @return the options.
     */
    public Option [] getOptions() {
        return filterOptions;
    }

    /**
     * Gets the description of the search.
     * @return the description of the search.
     */
    public String getDescription() {
        StringBuffer buffer = new StringBuffer();
        if (filter.equals(CURRENT_DTUS)) {
            buffer.append(I18N.getResource("dtu_title_current"));
        } else if (filter.equals(TOKEN_READERS)) {
            buffer.append(I18N.getResource("dtu_title_token_readers"));
        } else if (filter.equals(MULTIHEAD_GROUPS)) {
            buffer.append(I18N.getResource("dtu_title_multihead"));
        } else if (filter.equals(ALL)) {
            buffer.append(I18N.getResource("dtu_title_all"));
        } else {
            // An unrecognised filter with search "*" gives an empty description. With any other
            // search string it is labelled as "all".
            if (!searchString.equals("*")) {
                buffer.append(I18N.getResource("dtu_title_all"));
            }
        }
		// Example: filter "current" with search "abc" gives the current title, then a comma, then
		// "abc" in double quotes.
		if (!searchString.equals("*")) {
			if (buffer.length() > 0)
				buffer.append(", ");
			buffer.append("\"");
			buffer.append(searchString);
			buffer.append("\"");
		}
        return buffer.toString();
    }

    /**
     * Indicates if a search is active or not. A search is not active if the
     * filter is set to 'All' and the search string is '*'.
     * @return true if the search is active; false if it is not active.
     */
    public boolean isSearchActive() {
        // The search counts as active if either the search string or the filter differs from its
        // default.
        if (!searchString.equals("*"))
            return true;
        if (!filter.equals(SearchCriteria.ALL))
            return true;
        return false;
    }

    /**
     * Invoked when the search is canceled.
     * @return the outcome.
     */
    public String cancelSearch() {
        setFilter(ALL);
        // Goes through the setters so the reset uses the same defaults as the constructor.
        setSearchString("*");
        return "success";
    }

}
