//
//	Sun Ray Client debugging
//	---------------------------------------------------------------
//

public class Debug {
	private static final String SCCS_ID = "@(#)Debug.java\t1.5\t09/05/20 SMI";
	static String debug_string;

	public static void set_debug_string(String debug) {
		debug_string = debug;
	}

	/**
	 * Output appears only after set_debug_string was given any non-null value.
	 */
	public static void printme(String str) {
		if (debug_string != null) {
			System.out.println(str);
			System.out.flush();
		}
	}
}
