/*
 * Gives Java access to a native admin library through one shared instance. The library loads when
 * the class is first used, and `getAdminImpl` creates the instance. It resolves the configuration
 * file from its argument, or from the native default when the argument is null, and opens a native
 * connection with it. Every other public method is a native call that relies on that opened
 * connection, so callers must obtain the instance through `getAdminImpl` first. Failures while
 * resolving or opening the configuration end the whole process through `error_exit`.
 */
package auth.admin;

import auth.sdk.Log;
import auth.sdk.LogicalToken;
import auth.sdk.RawToken;

public class AdminImpl {
  private AdminImpl() {
  }

  static {
    // Runs once at class initialisation, before any native method can be called; if the library
    // cannot be found, `System.loadLibrary` throws `UnsatisfiedLinkError` and the class is
    // unusable.
    System.loadLibrary("utjadmin");
  }

  /**
   * The shared instance; it stays null until a first call to `getAdminImpl` and is reset to null
   * when no configuration file can be resolved.
   */
  private static AdminImpl theAdminImpl = null;
  /**
   * The file the connection was opened with; it is set only after `openConnection` returns true
   * and is used to match later requests.
   */
  private static String configFile = null;
  private static boolean fail = false;

  public static final int NO_CHANGE = -2;
  public static final int ERROR = -1;
  public static final int SUCCESS = 0;

  /**
   * Logs the message with an "AdminImpl:" prefix and then exits the JVM with status 1, so no
   * caller ever continues past this call.
   */
  private static void
  error_exit(String message) {
    Log.configError("AdminImpl:" + message);
    System.exit(1);
  }

  /**
   * Get the one and only AdminImpl for the given configuration
   * file and open a connection.  If no configuration file is
   * given, the native default is used.
   *
   * Once created, the same instance is returned only for the
   * configuration file it was opened with; any other file
   * yields null.
   */

  public static AdminImpl
  getAdminImpl(String config) {

    // Once an instance exists, no second connection is opened; the request is only checked against
    // the stored file.
    if (theAdminImpl != null) {
      // A null request is replaced by the native default, so `getAdminImpl(null)` succeeds only if
      // that default equals the file already opened.
      if (config == null) {
	  try {
	    config = theAdminImpl.getUTAdminConfigFile();
	  } catch (Exception e) {
	      error_exit(e.toString());
	  }
      }
      // For example, an instance opened with "/a.conf" is returned for "/a.conf" but not for
      // "/b.conf", and a null default also yields null.
      return (config != null && config.equals(configFile)) ? theAdminImpl : null;
    }

    // The instance must exist before the default can be looked up, because `getUTAdminConfigFile`
    // is a native instance method.
    theAdminImpl = new AdminImpl();
    if (theAdminImpl != null) {
      if (config == null) {
	  try {
	    config = theAdminImpl.getUTAdminConfigFile();
	  } catch (Exception e) {
	      error_exit(e.toString());
	  }
      }
      // With no file given and no native default, the instance is dropped so that a later call
      // starts over, and null is returned.
      if (config == null) {
        theAdminImpl = null;
      } else if (theAdminImpl.openConnection(config)) {
        // Recording the file only on success keeps `configFile` paired with a connection that
        // actually opened.
        configFile = config;
      } else {
        error_exit("utjadmin.so or configuration error in " + config);
      }
    }
    return(theAdminImpl);
  }

  /**
   * Returns null until a connection has been opened successfully.
   */
  public static String getConfigFile() { return(configFile); }

  /**
   * Private, so a connection is only opened through `getAdminImpl`, which also records the file.
   */
  private native boolean openConnection(String configFile);

  public native void closeConnection();

  public native int desktopExists(String id);

  public native User getUser(String id);

  public native int userExists(String id);

  public native User[] getUstatus();

  public native String addSimpleUser2(String rawTokenID, String serverName,
				      int serverPort,
				      String userName,
				      String otherInfo);

  public native LogicalToken getLogicalToken(String id);

  public native int logicalTokenExists(String id);

  public native int addSimpleLogicalToken(String rawTokenId, String logicalTokenId);

  public native RawToken getRawToken(String id);

  public native int rawTokenExists(String id);

  public native String logicalTokenIDtoUserID(String logicalTokenID);
  public native String rawTokenIDtoUserID(String rawTokenID);
  public native String rawTokenIDtoLogicalTokenID(String rawTokenID);

  /**
   * Report a desktop event.
   */

  public native void desktopEvent(String deviceName,
				  String networkAddress,
				  String rawTokenID,
				  String info,
				  String firmwareRev,
				  long time);

  /**
   * Report a user event.
   */

  public native void userEvent(String tokenID,
			       String desktopID,
			       String host,
			       int port,
			       String direction,
			       long time);

  public native String getProbeOrderTimestamp();

  public native SmartCardConfigFile[] getConfigFiles();

  /*
   * Multihead administration methods
   */

  public native UTDtuGroup[] getDtuGrpByDtuGID(String id, String dtuGroupType);

  public native int addDtuGrp(String id, String dtuGroupType, String privateData,
  	       int primaryIdx, int nDtus, String dtuCIDs[], int flag);

  public native int delDtuGrpByDtuGID(String id, String dtuGroupType);

  public native String getDtuGrpPrimByDtuCID(String id, String dtuGroupType);

  public native UTDtuGroup[] getDtuGrpByDtuCID(String id, String dtuGroupType);

  /*
   * Methods for dealing with Graphics Multiplexer-specific operations
   */

  public native String[] getTrustedGMHosts(String groupName);

  public native boolean isGenerationValid(String groupName,
                                          int generation);

  public native int incGeneration(String groupName);

  public native int getGeneration(String groupName);

  public native boolean isValidGroupName(String groupName, String hosts[]);

  public native int syncGroup(String groupName, String hosts[]);

  public native void getPolicyAttributes();

  public native String[] getCryptoEntByTokenID(String tokenID);

  /**
   * `getAdminImpl` uses this as the fallback whenever it is given a null configuration file.
   */
  public native String getUTAdminConfigFile();

  /*
   * Given string argument, return normalised version
   */

  public native String getNormalisedUsername(String username);

}
