package auth.admin;

/** Class for storing authorization daemon policy attributes */
public class UTPolicyAttributes {

    //////////////////////////////////////// Variables
    static boolean multiheadEnabled = false;

    //////////////////////////////////////// Public methods
    /**
     * Returns true if multihead is administratively enabled, false 
     * otherwise
     */
    public static boolean isMultiheadEnabled() {
        return multiheadEnabled;
    }

    /**
     * Set the multihead enabled flag in the class
     */
    public static void setMultiheadEnabled(boolean isEnabled) {
        // This is a static flag shared by the whole process; it is false until something sets it.
        multiheadEnabled = isEnabled;
    }

}
