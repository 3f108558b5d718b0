/*
 * Holds a name, version and file string; each construction logs a debug line.
 */
package auth.admin;

import auth.sdk.Log;

public class SmartCardConfigFile {
  public static final String id = "SmartCardConfigFile";
  public SmartCardConfigFile() { Log.debug(id + ": instantiated"); }
  public String name = null;
  public String version = null;
  public String file = null;
};
