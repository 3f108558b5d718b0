/*
 * Holds one session-wide masthead alert that tells the user the servers need a restart or a cold
 * restart. getNotification fetches the instance from the session and creates and stores it on
 * first use, so every caller in the session shares the same fields. The two restart setters fill
 * or clear type, summary, details and alert details from the locale bundle. isVisible depends only
 * on whether a summary is set.
 */
package com.sun.ut.console;

/**
 * Encapsulates all data that is necessary to display a "restart required" 
 * notification in a masthead area.
 */
public class MastheadNotification {

    // id of the message area in the page
    public static final String NOTIFICATION = "notification";

    // info, warning and error images matching masthead CSS
    public static final String INFO = "ALERT_INFO_MEDIUM";
    public static final String WARNING = "ALERT_WARNING_MEDIUM";
    public static final String ERROR = "ALERT_ERROR_MEDIUM";

    private String type;
    private String summary;
    private String details;
    private String alertDetails;
    private boolean restartRequired;
    private boolean coldRestartRequired;

    /**
     * Creates a new instance of MastheadNotification
     */
    public MastheadNotification() {
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getAlertDetails() {
        return alertDetails;
    }

    public void setAlertDetails(String alertDetails) {
        this.alertDetails = alertDetails;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setRestartRequired(boolean restartRequired) {
        // Reads the session instance rather than this object, so a pending cold restart on the
        // shared notification blocks an ordinary restart message. Calling this also creates the
        // session instance if none exists.
        boolean pendingColdRestart = getNotification().isColdRestartRequired();

        if (!pendingColdRestart) {   // not needed if pending cold restart
            this.restartRequired = restartRequired;

            if (restartRequired) {
                setType(WARNING);
                setSummary(I18N.getResource("alert_restart_summary"));
                setDetails(I18N.getResource("alert_changes_require_restart"));
                setAlertDetails(I18N.getResource("servers_restart_alert_detail"));
            }
            else {
                // Clearing leaves the type unchanged; the null summary alone hides the
                // notification.
                setSummary(null);
                setDetails(null);
                setAlertDetails(null);
            }
        }
    }

    public boolean isRestartRequired() {
        return restartRequired;
    }

    /**
     * Unlike setRestartRequired, this has no guard. Setting it overwrites an ordinary restart
     * message, and clearing it wipes the text even if restartRequired is still true.
     */
    public void setColdRestartRequired(boolean coldRestartRequired) {
        this.coldRestartRequired = coldRestartRequired;

        if (coldRestartRequired) {
            setType(WARNING);
            setSummary(I18N.getResource("alert_cold_restart_summary"));
            setDetails(I18N.getResource("alert_changes_require_cold_restart"));
            setAlertDetails(I18N.getResource("servers_cold_restart_alert_detail"));
        }
        else {
            setSummary(null);
            setDetails(null);
            setAlertDetails(null);
        }
    }

    public boolean isColdRestartRequired() {
        return coldRestartRequired;
    }

    /**
     * Only the summary decides visibility; the restart flags themselves are not consulted.
     */
    public boolean isVisible() {
        return summary != null;
    }

    public static MastheadNotification getNotification() {
        MastheadNotification msg =
            (MastheadNotification)Context.getSessionAttribute(NOTIFICATION);

        if (msg == null) {
            msg = new MastheadNotification();
            Context.setSessionAttribute(NOTIFICATION, msg);
        }

        return msg;
    }

}
