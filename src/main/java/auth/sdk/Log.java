package auth.sdk;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logs messages through Syslog.
 */
public final class Log {
    /**
     * Marks only that init has run. All settings live in static fields, so the defaults below
     * apply to messages logged before init.
     */
    private static Log theLog = null;
    private static boolean addTimeStamp = false;
    /**
     * LOG_DISABLED disables a level: log() drops any message with that priority, so debug output
     * is off by default.
     */
    private static int debugPri = Syslog.LOG_DISABLED;
    private static int clientErrPri = Syslog.LOG_WARNING;
    private static int unexpectedErrorPri = Syslog.LOG_ERR;
    private static int noticePri = Syslog.LOG_NOTICE;
    private static int warningPri = Syslog.LOG_WARNING;
    private static int configErrorPri = Syslog.LOG_CRIT;

    /**
     * Constructor
     */
    private Log(boolean addTimeStamp, int debugPri, int clientErrPri, int unexpectedErrorPri,
                int noticePri, int warningPri, int configErrorPri) {
        Log.addTimeStamp = addTimeStamp;
        Log.debugPri = debugPri;
        Log.clientErrPri = clientErrPri;
        Log.unexpectedErrorPri = unexpectedErrorPri;
        Log.noticePri = noticePri;
        Log.warningPri = warningPri;
        Log.configErrorPri = configErrorPri;
    }

    /**
     * Initializes the log class based on the configuration information given.
     */
    synchronized public static void
    init(String ident, int facility, boolean addTimeStamp, int debugPri, int clientErrPri, int unexpectedErrorPri,
         int noticePri, int warningPri, int configErrorPri) throws Exception {
        // A second init is logged and ignored. The first configuration stays, and Syslog is not
        // re-initialised.
        if (null != theLog) {
            unexpectedError("Attempt to reconfigure the Log class");
            return;
        }

        // The constructor writes the static fields. The instance itself only serves as the
        // "already configured" marker.
        theLog = new Log(addTimeStamp, debugPri, clientErrPri, unexpectedErrorPri, noticePri, warningPri,
                configErrorPri);

        // Hard-coded into the init call
        Syslog.init("utauthd", facility);
    }

    private static void log(int pri, String msg) {
        String thread = Thread.currentThread().getName();
        String time = "";

        if (pri == Syslog.LOG_DISABLED) return;
        if (addTimeStamp) {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe and
            // log() runs on many threads.
            SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS zzz ");
            time = df.format(new Date());
        }

        // Line layout: optional timestamp, thread name, a space, then the level-prefixed message.
        Syslog.syslog(pri, time + thread + " " + msg);
    }

    /**
     * Output a debug message.
     *
     * @param message the debug message.
     */
    public static void debug(String message) {
        log(debugPri, "DEBUG: " + message);
    }

    /**
     * Output an ill-formed user message.
     *
     * @param message        the error message.
     */
    public static void clientError(String message) {
        log(clientErrPri, "CLIENT_ERROR: " + message);
    }

    /**
     * Output an unexpected error message.
     *
     * @param message        the error message.
     */
    public static void unexpectedError(String message) {
        log(unexpectedErrorPri, "UNEXPECTED: " + message);
    }

    /**
     * Output a notice message.
     *
     * @param message        the notice message.
     */
    public static void notice(String message) {
        log(noticePri, "NOTICE: " + message);
    }

    /**
     * Output a configuration error.
     *
     * @param message        the error message.
     */
    public static void configError(String message) {
        log(configErrorPri, "CONFIG_ERROR: " + message);
    }

}
