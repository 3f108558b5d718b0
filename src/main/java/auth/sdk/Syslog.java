/*
 * Writes to the system log through native methods when the utsyslog library loads, and otherwise
 * prints each message to standard output. The static initializer decides which path is taken and
 * fills the name tables. init opens the log once per process. syslog, closelog and setlogmask each
 * check the native flag before calling into native code.
 */
package auth.sdk;

import java.util.Hashtable;

public class Syslog {
	private static boolean _native = false; // native method loaded?
	public static boolean initialized = false;
	private static Syslog theSyslog = null;

	private static Hashtable facilities;
	private static Hashtable priorities;

	/**
	 * Facility codes sit above the three priority bits, so a facility and a priority combine by
	 * OR: LOG_AUTH | LOG_ERR is 32 | 3 = 35.
	 */
	public static final int LOG_KERN = (0 << 3);
	public static final int LOG_USER = (1 << 3);
	public static final int LOG_MAIL = (2 << 3);
	public static final int LOG_DAEMON = (3 << 3);
	public static final int LOG_AUTH = (4 << 3);
	public static final int LOG_SYSLOG = (5 << 3);
	public static final int LOG_LPR = (6 << 3);
	public static final int LOG_NEWS = (7 << 3);
	public static final int LOG_UUCP = (8 << 3);
	public static final int LOG_CRON = (15 << 3);
	public static final int LOG_LOCAL0 = (16 << 3);
	public static final int LOG_LOCAL1 = (17 << 3);
	public static final int LOG_LOCAL2 = (18 << 3);
	public static final int LOG_LOCAL3 = (19 << 3);
	public static final int LOG_LOCAL4 = (20 << 3);
	public static final int LOG_LOCAL5 = (21 << 3);
	public static final int LOG_LOCAL6 = (22 << 3);
	public static final int LOG_LOCAL7 = (23 << 3);

	public static final int LOG_NFACILITIES = 24;
	/**
	 * Masks bits 3 through 9, which hold the facility; LOG_PRIMASK below keeps the low three
	 * priority bits.
	 */
	public static final int LOG_FACMASK = 0x03f8;

	private static int facility = LOG_DAEMON;
	public static final int LOG_EMERG = 0;
	public static final int LOG_ALERT = 1;
	public static final int LOG_CRIT = 2;
	public static final int LOG_ERR = 3;
	public static final int LOG_WARNING = 4;
	public static final int LOG_NOTICE = 5;
	public static final int LOG_INFO = 6;
	public static final int LOG_DEBUG = 7;

	/**
	 * Returned by mapPriority for "OFF"; it lies outside the 0 to 7 range of real priorities.
	 */
	public static final int LOG_DISABLED = -1;

	public static final int LOG_PRIMASK = 0x0007;

	private static final int LOG_PID = 0x01;
	private static final int LOG_CONS = 0x02;
	private static final int LOG_ODELAY = 0x04;
	private static final int LOG_NDELAY = 0x08;
	private static final int LOG_NOWAIT = 0x10;

	private static native void openlog(String ident, int option, int facility);
	private static native void _syslog(int priority, String message);

	public static void syslog(int priority, String message) {
		// Without the native library the message is printed as "<priority>message", for example
		// "<3>disk full" for LOG_ERR.
		if (_native)
			_syslog(priority, message);
		else
			// primitive logging if native methods can't be loaded
			System.out.println("<" + priority + ">" + message);
	}

	public static native void _closelog();

	public static void closelog() {
		if (_native)
			_closelog();
	}

	public static native int _setlogmask(int priorityMask);

	public static int setlogmask(int priorityMask) {
		// With no native library the requested mask is returned unchanged.
		if (_native)
			return _setlogmask(priorityMask);
		else
			return priorityMask;
	}

	static {
		try {
			// A missing library leaves _native false, which sends every later call down the
			// fallback paths instead of failing class loading.
			System.loadLibrary("utsyslog");
			_native = true;
		} catch (UnsatisfiedLinkError ex) {
		} // gobble on error

		facilities = new Hashtable();
		facilities.put("kern", new Integer(LOG_KERN));
		facilities.put("user", new Integer(LOG_USER));
		facilities.put("mail", new Integer(LOG_MAIL));
		facilities.put("daemon", new Integer(LOG_DAEMON));
		facilities.put("auth", new Integer(LOG_AUTH));
		facilities.put("syslog", new Integer(LOG_SYSLOG));
		facilities.put("lpr", new Integer(LOG_LPR));
		facilities.put("news", new Integer(LOG_NEWS));
		facilities.put("uucp", new Integer(LOG_UUCP));
		facilities.put("cron", new Integer(LOG_CRON));
		facilities.put("local0", new Integer(LOG_LOCAL0));
		facilities.put("local1", new Integer(LOG_LOCAL1));
		facilities.put("local2", new Integer(LOG_LOCAL2));
		facilities.put("local3", new Integer(LOG_LOCAL3));
		facilities.put("local4", new Integer(LOG_LOCAL4));
		facilities.put("local5", new Integer(LOG_LOCAL5));
		facilities.put("local6", new Integer(LOG_LOCAL6));
		facilities.put("local7", new Integer(LOG_LOCAL7));
		priorities = new Hashtable();
		// Name lookups are case-sensitive: "OFF" is upper case, while every other key is lower
		// case.
		priorities.put("OFF", new Integer(LOG_DISABLED));
		priorities.put("emerg", new Integer(LOG_EMERG));
		priorities.put("alert", new Integer(LOG_ALERT));
		priorities.put("crit", new Integer(LOG_CRIT));
		priorities.put("err", new Integer(LOG_ERR));
		priorities.put("warning", new Integer(LOG_WARNING));
		priorities.put("notice", new Integer(LOG_NOTICE));
		priorities.put("info", new Integer(LOG_INFO));
		priorities.put("debug", new Integer(LOG_DEBUG));
	}

	/**
	 * Synchronized so that concurrent callers create at most one instance; later calls are
	 * ignored, even when they pass a different id or facility.
	 */
	public synchronized static void init(String id, int facility) {
		if (theSyslog == null) {
			theSyslog = new Syslog(id, facility);
			initialized = true;
		}
	}

	private Syslog(String id, int facility) {
		if (_native)
			openlog(id, LOG_NDELAY, facility);
	}

	/**
	 * Turns a facility name such as "auth" into its code (32), and throws a plain Exception for
	 * names not in the table.
	 */
	public static int mapFacility(String name) throws Exception {
		Integer ob = (Integer) facilities.get(name);
		if (ob == null)
			throw new Exception("no such facility");
		else
			return ob.intValue();
	}

	public static int mapPriority(String name) throws Exception {
		Integer ob = (Integer) priorities.get(name);
		if (ob == null)
			throw new Exception("no such priority");
		else
			return ob.intValue();
	}
}
