package com.sun.ut.console.login;

import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.I18N;

/**
 * Handler for the "unsupported browser" page.
 *
 * <p>Provides custom information appropriate for the current platform.
 *
 */
public class UnsupportedBrowserHandler extends BaseHandler {
    /**
     * @hidden
     */
    public String getAlertDetails() {
	ClientSniffer sniffer = new ClientSniffer();

	String details;
	// Checked before Windows, so a client matching both gets the Sun text.
	if (sniffer.isSun()) {
	    details = "login_alert_browser_details_sun";
	} else if (sniffer.isWin()) {
	    details = "login_alert_browser_details_win";
	} else {
	    details = "login_alert_browser_details";
	}
	return I18N.getResource(details);
    }
}
