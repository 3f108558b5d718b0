package com.sun.ut.console.advanced;

import com.sun.ut.console.Context;

/**
 * Helper class for Kiosk management.
 */

public final class KioskHelper {
    /**
     * Utility method to return the content URL depending on which render attribute is set.
     * @return the content URL for the Kiosk site.
     */
    public static String getContentURL() {
        // The request attributes are checked in a fixed order, so the first one present decides
        // the page. With none present, the main Kiosk page is used.
        if (Context.getRequestAttribute("edit") != null) {
            return "advanced/KioskEdit.jsp";
        } else if (Context.getRequestAttribute("kioskApplicationEdit") != null) {
            return "advanced/KioskApplicationEdit.jsp";
        } else if (Context.getRequestAttribute("kioskApplicationNew") != null) {
            return "advanced/KioskApplicationNew.jsp";
        } 
        return "advanced/Kiosk.jsp";
    }

    /**
     * Private constructor: the class only offers static helpers and is never instantiated.
     */
    private KioskHelper() {
    }    
}
