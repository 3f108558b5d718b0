package com.sun.ut.console.server;

import com.sun.ut.console.Context;

/**
 * Helper class that centralizes all control information
 * for the Servers page
 */

public final class ServerHelper {

    public static final String SELECTED_SERVER = "selectedServer";
    public static final String SELECTED_DETAILS = "serverDetails";

    public static final String INSTALLED_PACKAGES = "packages";
    public static final String NETWORK_STATUS     = "network";

    /**
     * Get the jsp file to load
     */
    public static String getContentURL() {
        if (getSelectedId() == null)
            return "server/Servers.jsp";
        else if (INSTALLED_PACKAGES.equals(getSelectedDetails()))
            return "server/Packages.jsp";
        else if (NETWORK_STATUS.equals(getSelectedDetails()))
            return "server/NetworkStatus.jsp";

        return "server/ServerDetails.jsp";
    }

    /**
     * Get the selected hostname
     */
    public static String getSelectedId() {
        return (String) Context.getSessionAttribute(SELECTED_SERVER);
    }

    /**
     * Set the selected hostname
     */
    public static void setSelectedId(String id) {
        Context.setSessionAttribute(SELECTED_SERVER, id);
        // Choosing another server resets the details subpage, so it opens on the main details
        // view.
        setSelectedDetails(null);
    }

    /**
     * Get the selected item
     */
    public static String getSelectedDetails() {
        return (String) Context.getSessionAttribute(SELECTED_DETAILS);
    }

    /**
     * Set the selected details item
     */

    public static void setSelectedDetails(String details) {
        Context.setSessionAttribute(SELECTED_DETAILS, details);
    }

    // not instantiable
    private ServerHelper() { }
}
