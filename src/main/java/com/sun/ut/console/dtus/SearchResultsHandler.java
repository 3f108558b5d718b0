package com.sun.ut.console.dtus;

import com.sun.data.provider.TableDataProvider;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.I18N;
import com.sun.ut.service.DesktopUnit;
import com.sun.ut.service.MultiheadGroup;
import com.sun.ut.service.ServiceException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Handler class for the desktop unit search results page.
 *
 */
public class SearchResultsHandler extends DesktopUnitsHandler {

    /**
     * Returns a data provider containing the list of desktop units that match
     * the search criteria. The search criteria is retrieved from the {@link 
     * DesktopUnitHelper}'s search criteria bean.
     * @return a data provider containing the list of desktop units that match
     *  the search criteria.
     */
	public TableDataProvider getDtus() {
		// Criteria are read from the shared bean on every call, so the table always follows the
		// latest filter and search string.
		String filter = DesktopUnitHelper.getSearchCriteria().getFilter();
        String searchString = DesktopUnitHelper.getSearchCriteria().getSearchString();

		// Start from an empty list so that if the provider throws, the page shows an empty table
		// instead of the previous results.
		setDtusList(Collections.EMPTY_LIST);
		try {
			// Only the "all" filter passes the search string to the provider. The other filters
			// fetch a fixed set and then narrow it locally in filter().
			if (filter.equals(SearchCriteria.ALL)) {
				setDtusList(getProvider().searchDTUs(searchString));
            } else {
				if (filter.equals(SearchCriteria.CURRENT_DTUS)) {
					setDtusList(getProvider().getCurrentDTUs());
				} else if (filter.equals(SearchCriteria.TOKEN_READERS)) {
					setDtusList(getProvider().getTokenReaders());
				} else if (filter.equals(SearchCriteria.MULTIHEAD_GROUPS)) {
					List mhgList = null;
					mhgList = getProvider().getMultiheadGroups();
					// A fresh mutable list is needed because primary DTUs are appended here and
					// filter() later removes entries through the iterator.
					setDtusList(new ArrayList());
					if (mhgList != null) {
						Iterator mhgIt = mhgList.iterator();
						while (mhgIt.hasNext()) {
							MultiheadGroup group = (MultiheadGroup) mhgIt.next();
							String primaryDtuId = group.getPrimaryDTU();
							DesktopUnit primaryDtu = null;
							primaryDtu = getProvider().getDTU(primaryDtuId);
							// The group is attached to the primary DTU so that matchSearchString
							// can also match on the group name.
							primaryDtu.setMultiheadGroup(group);
							getDtusList().add(primaryDtu);
						}
					}
				}
				// Lists returned by the provider are filtered in place, so they must support
				// Iterator.remove().
				filter(getDtusList());
			}
		} catch (ServiceException se) {
            // The error is logged and reported to the user, and the method still returns a
            // provider over whatever list is current.
            getLogger().severe(se.toString());
			getStatusMessage().error(se);
		}

		return new ObjectListDataProvider(getDtusList());
	}

    /**
     * Returns the tooltip of the table based on the filter.
     * @return the tooltip associated with the filter.
     */
    public String getTableTooltip() {
		String filter = DesktopUnitHelper.getSearchCriteria().getFilter();

        String [] args = { I18N.getResource("dtus_tab_label") };

        // Any other filter, including "all", keeps the generic DTUs tab label.
        if (filter.equals(SearchCriteria.MULTIHEAD_GROUPS))
            args[ 0 ] = I18N.getResource("dtu_title_multihead");
        else if (filter.equals(SearchCriteria.CURRENT_DTUS))
            args[ 0 ] = I18N.getResource("dtu_title_current");
        else if (filter.equals(SearchCriteria.TOKEN_READERS))
            args[ 0 ] = I18N.getResource("dtu_title_token_readers");

        return I18N.getResource("dtu_table_search_tooltip", args);
    }


    /**
     * Gets the localized 'back to' label for the 'Back To Servers' button.
     * @return the localized 'back to' label for the 'Back To Servers' button.
     */
    public String getBackToLabel() {
        Object [] args = { getServerName() };
        return I18N.getResource("back_to_button2", args);
    }

	/**
	 * Filter the DTU list and remove DTUs that don't meet the search string
	 * criteria.
	 * @param list the list of DTUs to filter.
	 */
	@SuppressWarnings("unchecked")
	protected void filter(List list) {
        String searchString = DesktopUnitHelper.getSearchCriteria().getSearchString();
        // SearchCriteria turns an empty string into "*", so this check only matters for strings
        // set elsewhere. "*" still passes, and matchSearchString accepts every DTU for it.
        if (searchString.length() > 0) {
            Iterator it = list.iterator();
            while (it.hasNext()) {
                DesktopUnit dtu = (DesktopUnit) it.next();
                if (!matchSearchString(searchString, dtu))
                    it.remove();
			}
        }
    }

	/**
	 * Indicates whether the specified DTU should be included in the search 
	 * results.
	 * @param searchString the search criteria string.
	 * @param dtu the DTU to validate.
	 * @return true if the DTU should be included in the search results; false
	 *	if the DTU should not be included.
	 */
	protected boolean matchSearchString(String searchString, DesktopUnit dtu) {
		boolean foundMatch = false;
		// Matching is a case-insensitive substring test. "*" acts as a wildcard only when it is
		// the whole string, so "ab*" looks for the literal text "ab*".
		String search = searchString.toUpperCase();

		if ("*".equals(search)) {
			foundMatch = true;
		} else if (dtu.getId().toUpperCase().indexOf(search) >= 0) {
			foundMatch = true;
		} else if (dtu.getLocation() != null && dtu.getLocation()
				.toUpperCase().indexOf(search) >= 0) {
			foundMatch = true;
		} else if (dtu.getDescription() != null && dtu.getDescription()
				.toUpperCase().indexOf(search) >= 0) {
			foundMatch = true;
		} else if (dtu.getServer() != null && dtu.getServer().toUpperCase()
				.indexOf(search) >= 0) {
			foundMatch = true;
		} else if (dtu.getMultiheadGroup() != null && dtu.getMultiheadGroup().getName() != null
				&& dtu.getMultiheadGroup().getName().toUpperCase().indexOf(search) >= 0) {
			foundMatch = true;
		}

		return foundMatch;
	}

}
