/*
 * When an HTTP session ends, audits the end of the logged-in user's console session through the
 * AdminContext stored in that session, then releases the context. A session counts as a logout
 * only if the "invalid session" attribute was set before invalidation; otherwise it is a timeout.
 */
package com.sun.ut.console.login;

import com.sun.ut.service.AdminContext;

import java.util.Date;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Listens for the destruction of sessions (logouts) and audits them.
 */

public class SessionListener implements HttpSessionListener {
    private static final long ONE_SECOND = 1000;

    public void sessionCreated(HttpSessionEvent se) {
    }

    /**
     * Log the event as a logout or session timeout.
     */
    public void sessionDestroyed(HttpSessionEvent se) {
	HttpSession session = se.getSession();
	AdminContext ctx = (AdminContext) session.getAttribute("AdminContext");
	if (ctx != null) {
	    ctx.init();
	    String userName = ctx.getUserName();
	    if (userName != null) {
		// The console's logout sets this marker just before invalidating, so its absence means the
		// container expired the session.
		boolean isTimeout = session.getAttribute("invalid session") == null;
		Date startTime = (Date) ctx.getEnvironment().get("Start Time");
		Date currentTime = new Date();
		// For example, a start of 1000 ms and a current time of 61000 ms give 60000 ms.
		long sessionLength = currentTime.getTime() - startTime.getTime();

		String clientId = (String) ctx.getEnvironment().get("Client ID");
		String duration = ctx.getAuditService().getFormattedDuration(sessionLength);
		Object[] args = { userName, clientId, duration };
		if (isTimeout) {
		    ctx.getAuditService().publishEvent("authentication_timeout", args);
		} else {
		    ctx.getAuditService().publishEvent("authentication_logout", args);
		}
	    }
	    ctx.getLogger().finest("End HTTP session");
	    ctx.release();
	}
    }
}
