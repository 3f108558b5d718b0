/*
 * Keeps the selected desktop unit id and the unit search criteria in session attributes, and picks
 * the content page from them: the list when nothing is selected, otherwise the edit, add or
 * details page according to request attributes.
 */
package com.sun.ut.console.dtus;

import com.sun.ut.console.Context;

public final class DesktopUnitHelper {
    public static final String SELECTED_DTU = "selectedDtu";

    public static String getContentURL() {
        // The selection is checked first, so with no selected unit the "edit" and "new" request
        // attributes are ignored.
        if (getSelectedId() == null) {
            return "dtu/DesktopUnits.jsp";
        } else if (Context.getRequestAttribute("edit") != null) {
            return "dtu/EditProperties.jsp";
        } else if (Context.getRequestAttribute("new") != null) {
            return "dtu/AddDialog.jsp";
        } else {
            return "dtu/Details.jsp";
        }
    }

    public static String getSelectedId() {
        return (String) Context.getSessionAttribute(SELECTED_DTU);
    }

    public static void setSelectedId(String id) {
        Context.setSessionAttribute(SELECTED_DTU, id);
    }

    /**
     * Creates the criteria and stores them in the session on first use, so later callers in the
     * same session share the same object.
     */
    public static SearchCriteria getSearchCriteria() {
        SearchCriteria criteria = (SearchCriteria) Context.getSessionAttribute(
                "dtuSearchCriteria");
        if (criteria == null) {
            criteria = new SearchCriteria();
            Context.setSessionAttribute("dtuSearchCriteria", criteria);
        }
        return criteria;
    }

    private DesktopUnitHelper() { }
}
