package com.sun.ut.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
* Obtaining the UserSession information should go through this class.
* <p>
* The User Session information is kept in /var/opt/SUNWut/user_session/<<i>APP_NAME</i>>
* </p>
* <p>
* This is currently only supported as a read-only interface.
* </p>
*/
public class UserSession
{
  private static final String SCCS_ID = "@(#)UserSession.java	1.1  08/03/31 SMI";

  /**
  * The var opt dir
  **/
  static final String varoptdir = "/var/opt/SUNWut/";

  /**
  * The dir containing User_Session files
  **/
  static final String usersessiondir = varoptdir +"user_session/";

  /**
  * The UID key
  **/
  static final String uidKey = "uid";

  /**
  * The LOCALE key
  **/
  static final String localeKey = "locale";

  /**
  * The actual User Session
  **/
  protected Properties usersessionprops = null;

  public UserSession(String application)
  {
    doConstruct(application);
  }
  public UserSession(String apppackage, String application)
  {
    doConstruct(apppackage+"."+application);
  }

  void doConstruct(String propertiesFile)
  {
    // The name is used as given and appended to the session directory.
    String fname = usersessiondir + propertiesFile;
    usersessionprops = new Properties();
    try (FileInputStream in = new FileInputStream(fname))
    {
      usersessionprops.load(in);
    }
    catch (IOException pnfex)
    {
      // A missing or unreadable file leaves the properties null, so both getters then return null
      // rather than throwing.
      usersessionprops = null;
    }
  }

  public String userSessionUID()
  {
    // Also null when the file exists but has no uid entry.
    return (usersessionprops == null ? null : usersessionprops.getProperty(uidKey));
  }

  public String userSessionLocale()
  {
    return (usersessionprops == null ? null : usersessionprops.getProperty(localeKey));
  }
}
