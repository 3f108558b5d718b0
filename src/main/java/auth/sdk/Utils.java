/*
 * Provides a native port lookup by service name, plus random numeric cookies and a string
 * comparison to check them; the ututils library is loaded when the class is first used.
 */
package auth.sdk;

import java.security.SecureRandom;
import java.util.Random;

public class Utils {
	static {
		System.loadLibrary("ututils");
	}

	private static Random random = new SecureRandom();

	public native static int getPortForService(String svc, String protocol);

	public static String makeCookie() {
		synchronized (random) {
			// Pick up some entropy from the time
			long v = System.currentTimeMillis();
			// Reseeding with the clock XORed into a fresh draw adds to the SecureRandom seed
			// rather than replacing it, and this is done before and after each cookie.
			random.setSeed(v ^ random.nextLong());
			// Start with any old number
			long value = random.nextLong();
			if (value < 0)
				value = -value;
			String cookie = (new Long(value)).toString();
			// More entropy
			v = System.currentTimeMillis();
			random.setSeed(v ^ random.nextLong());
			return cookie;
		}
	}

	public static boolean cookieMatch(String cookie, String callback) {
		if (cookie != null && callback != null) {
			if (callback.equals(cookie))
				return true;
		}
		return false;
	}

}
