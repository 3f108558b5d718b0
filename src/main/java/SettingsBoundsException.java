/**
 * Checked exception that MonitorTimings throws when a timing index or menu position has no table
 * entry; each constructor passes its message and cause to Exception.
 */
public class SettingsBoundsException extends Exception {

	private static final String SCCS_ID = "@(#)SettingsBoundsException.java\t1.2\t09/04/10 SMI";

    public SettingsBoundsException() {
        super();
    }
 
    public SettingsBoundsException(String message) {
        super(message);
    }

    public SettingsBoundsException(String message, Throwable cause) {
        super(message, cause);
    }
 
    public SettingsBoundsException(Throwable cause) {
        super(cause);
    }
 
}
