/*
 * Holds a global debug switch: printme writes to standard output only after set_debug_string has
 * stored a non-null string.
 */
import java.io.PrintWriter;

public class Debug {

    private static final String SCCS_ID = "@(#)Debug.java\t1.5\t09/05/20 SMI";
    static String debug_string;
    static PrintWriter pw = null;
					 

    public static void set_debug_string(String s) {
	debug_string = s;
    }

    public static void printme(String s) {
	if (debug_string != null) {
	    System.out.println(s);
	    System.out.flush();
	}
    }
}
