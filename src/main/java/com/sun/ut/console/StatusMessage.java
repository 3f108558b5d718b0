/*
 * Builds the page alert for one request and can carry it across a redirect. getStatusMessage keeps
 * a single instance per request as a request attribute. The info, warning, error and success
 * helpers all end in the eight-argument status method, which localizes the keys and stores the
 * result with setContent. When followRedirects is set, setContent also writes the data to the
 * session, and getContent falls back to that session copy when the request has none. getAlert
 * turns the stored data into a transient Alert component and then calls reset, so each message is
 * rendered once and the session copy is removed.
 */
package com.sun.ut.console;

import com.sun.ut.service.ServiceException;
import com.sun.web.ui.component.Alert;

public class StatusMessage {

    public static final String STATUS_MESSAGE = "statusMessage";
    public static final String STATUS_MESSAGE_DATA = "statusMessageData";
    public static final String ALERT_ID = "alert";
    public static final String INFO = "information";
    public static final String WARNING = "warning";
    public static final String ERROR = "error";
    public static final String SUCCESS = "success";

    /**
     * Per-request cache of the alert content; null means not yet loaded, and getContent then tries
     * the session.
     */
    private StatusMessageData data = null;
    /**
     * Decides whether setContent copies data into the session; every status call sets it and reset
     * clears it.
     */
    private boolean followsRedirects = false;

    /** 
     * Creates new StatusMessage
     */
    public StatusMessage() {
    }

    public Alert getAlert() {
        Alert alert = new Alert();
        alert.setId(ALERT_ID);
        // Transient keeps the component out of saved view state, so a fresh Alert is built on each
        // render.
        alert.setTransient(true);

        // set alert parameters
        if (isVisible()) {
            alert.setType(getContent().getType());
            alert.setSummary(getContent().getSummary());
            alert.setDetail(getContent().getDetails());
            alert.setRendered(true);

            // Link fields are copied only when the link text resolved to non-null. Since I18N
            // returns null only for a null key, passing no link text leaves the alert without a
            // link.
            if (getContent().getLinkText() != null) {
                alert.setLinkText(getContent().getLinkText());
                alert.setLinkTarget(getContent().getLinkTarget());
                alert.setLinkURL(getContent().getLinkURL());
            }
        } 
        else
            alert.setRendered(false);

        // reset back to acquiring of the latest alert status
        reset(); 

        return alert;
    }

    /**
     * Ignores its argument, so any Alert bound back to this property is discarded and getAlert
     * keeps building from the stored content.
     */
    public void setAlert(Alert alert) {
    }

    /**
     * Resets alert attributes
     */
    public void reset() {
        data = null;
        // Also removes the redirect copy; otherwise getContent would reload the same message on a
        // later request in this session.
        Context.setSessionAttribute(STATUS_MESSAGE_DATA, null);
        followsRedirects = false;
    }

    /**
     * Checks if the alert message is visible
     */
    public boolean isVisible() {
        // Because getContent consults the session, a message stored before a redirect counts as
        // visible in the following request.
        return getContent() != null;
    }

    public void setFollowRedirects(boolean followRedirects) {
        followsRedirects = followRedirects;
    }

    public boolean getFollowRedirects() {
        return followsRedirects;
    }

    public void status(String type, String summary, String details) {
        status(type, summary, details, null, null, null, null, false);
    }

    public void status(String type, String summary, String details, Object[] args) {
        status(type, summary, details, args, null, null, null, false);
    }

    public void status(String type, String summary, String details, boolean followRedirects) {
        status(type, summary, details, null, null, null, null, followRedirects);
    }

    public void status(String type, String summary, String details, 
        Object[] args, boolean followRedirects) {
        status(type, summary, details, args, null, null, null, followRedirects);
    }

    public void status(String type, String summary, String details, Object[] args, 
        String linkText, String linkTarget, String linkURL, boolean followRedirects) {

        // Overwrites the redirect choice made by any earlier call in this request before
        // setContent reads it.
        followsRedirects = followRedirects;
        
        StatusMessageData content = new StatusMessageData();
        content.setType(type);
        // Summary, details and link text are treated as bundle keys. A key missing from the bundle
        // is shown as-is, and a null key yields null.
        content.setSummary(I18N.getResource(summary));

        // With args, the details string goes through MessageFormat; for example, a pattern "Server
        // {0} failed" with args {"host1"} becomes "Server host1 failed".
        if (args == null)
            content.setDetails(I18N.getResource(details));
        else
            content.setDetails(I18N.getResource(details, args));

        content.setLinkText(I18N.getResource(linkText));
        // Target and URL are stored as given, not localized.
        content.setLinkTarget(linkTarget);
        content.setLinkURL(linkURL);

        setContent(content);
    }

    public void info(String summary, String details) {
        status(INFO, summary, details);
    }

    public void info(String summary, String details, Object[] args) {
        status(INFO, summary, details, args);
    }

    public void info(String summary, String details, boolean followRedirects) {
        status(INFO, summary, details, followRedirects);
    }

    public void info(String summary, String details, String linkText, String linkTarget,
        String linkURL, boolean followRedirects) {
        status(INFO, summary, details, null, linkText, linkTarget, linkURL, followRedirects);
    }

    public void warning(String summary, String details) {
        status(WARNING, summary, details);
    }

    public void warning(String summary, String details, boolean followRedirects) {
        status(WARNING, summary, details, followRedirects);
    }

    public void warning(String summary, String details, String linkText, String linkTarget,
        String linkURL, boolean followRedirects) {
        status(WARNING, summary, details, null, linkText, linkTarget, linkURL, followRedirects);
    }

    public void error(ServiceException ex) {
        error("error_operation_failed", ex, false);
    }

    public void error(String summary, ServiceException ex) {
        error(summary, ex, false);
    }

    public void error(ServiceException ex, boolean followRedirects) {
        error("error_operation_failed", ex, followRedirects);
    }

    public void error(String summary, ServiceException ex, boolean followRedirects) {
        // The exception's own message key and args become the details. A null key falls back to
        // "error_internal", while the summary stays the caller's key.
        String details = ex.getMessageKey();
        Object[] args = ex.getMessageArgs();
        if (details == null) details = "error_internal";
        status(ERROR, summary, details, args, followRedirects);
    }

    public void error(String summary, String details) {
        status(ERROR, summary, details);
    }

    public void error(String summary, String details, Object[] args) {
        status(ERROR, summary, details, args);
    }

    public void error(String summary, String details, boolean followRedirects) {
        status(ERROR, summary, details, followRedirects);
    }

    public void error(String summary, String details, String linkText, String linkTarget,
        String linkURL, boolean followRedirects) {
        status(ERROR, summary, details, null, linkText, linkTarget, linkURL, followRedirects);
    }

    public void error(String summary, String details, Object[] detailsArgs, String linkText, String linkTarget,
        String linkURL, boolean followRedirects) {
        status(ERROR, summary, details, detailsArgs, linkText, linkTarget, linkURL, followRedirects);
    }

    public void success(String summary, String details) {
        status(SUCCESS, summary, details);
    }

    public void success(String summary, String details, boolean followRedirects) {
        status(SUCCESS, summary, details, followRedirects);
    }

    public void success(String summary, String details, String linkText, String linkTarget,
        String linkURL, boolean followRedirects) {
        status(SUCCESS, summary, details, null, linkText, linkTarget, linkURL, followRedirects);
    }

    public void restartRequired() {
        restartRequired(false);
    }
    
    public void coldRestartRequired() {
        coldRestartRequired(false);
    }
    
    public void restartRequired(boolean followRedirects) {
        // Both restart variants link the instruction text to the servers page with an empty
        // target; they differ only in the details key.
        warning("alert_stored_changes", "alert_restart_details", 
            "alert_restart_instruction", "", "../server/Servers.jsp",
            followRedirects);
    }

    public void coldRestartRequired(boolean followRedirects) {
        warning("alert_stored_changes", "alert_cold_restart_details", 
            "alert_restart_instruction", "", "../server/Servers.jsp",
            followRedirects);
    }

    /**
     * One instance per request: the first caller creates and registers it, and later callers in
     * the same request get that same object and its followsRedirects state.
     */
    public static StatusMessage getStatusMessage() {
        StatusMessage msg =
            (StatusMessage)Context.getRequestAttribute(STATUS_MESSAGE);

        if (msg == null) {
            msg = new StatusMessage();
            Context.setRequestAttribute(STATUS_MESSAGE, msg);
        }

        return msg;
    }

    public StatusMessageData getContent() {
        // Pulls session data only while no request-local content exists; once loaded, it is cached
        // in data until reset.
        if (data == null)
            data = (StatusMessageData)Context.getSessionAttribute(STATUS_MESSAGE_DATA);

        return data;
    }

    /**
     * Without followsRedirects, the content lives only in this request-scoped object, so it is
     * lost if the response redirects.
     */
    public void setContent(StatusMessageData content) {
        data = content;

        // write alert data to session to survive redirect
        if (followsRedirects)
            Context.setSessionAttribute(STATUS_MESSAGE_DATA, data);
    }

    /**
     * Builds content from already-resolved strings, with no localization and no storing; callers
     * must pass it to setContent themselves.
     */
    public StatusMessageData createContent(String type, String summary, String details,
        String linkText, String linkTarget, String linkURL) {

        StatusMessageData content = new StatusMessageData();
        content.setType(type);
        content.setSummary(summary);
        content.setDetails(details);
        content.setLinkText(linkText);
        content.setLinkTarget(linkTarget);
        content.setLinkURL(linkURL);

        return content;
    }

    /**
     * Plain holder for one alert's fields; as an inner class, each instance keeps a reference to
     * its enclosing StatusMessage.
     */
    class StatusMessageData {
        private String type;
        private String summary;
        private String details;
        private String linkText;
        private String linkTarget;
        private String linkURL;

        public StatusMessageData() {}

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getSummary() {
            return summary;
        }

        public void setDetails(String details) {
            this.details = details;
        }

        public String getDetails() {
            return details;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public void setLinkText(String linkText) {
            this.linkText = linkText;
        }

        public String getLinkText() {
            return linkText;
        }

        public void setLinkTarget(String linkTarget) {
            this.linkTarget = linkTarget;
        }

        public String getLinkTarget() {
            return linkTarget;
        }

        public void setLinkURL(String linkURL) {
            this.linkURL = linkURL;
        }

        public String getLinkURL() {
            return linkURL;
        }
    }

}
