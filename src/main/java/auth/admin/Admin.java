/*
 * Admin is a process-wide singleton that forwards each administrative call to an AdminImpl
 * instance through a JobQueue, so the AdminImpl methods run on the queue's thread through
 * reflection instead of on the caller's thread. getAdmin creates the one instance, obtains an
 * AdminImpl for a configuration file, looks up every needed AdminImpl Method once and starts the
 * queue; later calls return the instance only when the configuration file matches. Each public
 * wrapper checks its arguments, boxes primitives and submits the target, Method and argument
 * array. For a synchronous submit the wrapper casts the returned value and turns null or
 * exceptions into null, false or a negative code. The queue hands each entry back to taskEvent,
 * which does the invocation and records the result or exception on the entry; the wrappers only
 * work after getAdmin has succeeded, because the queue and the Method fields are set only there.
 */
package auth.admin;

import auth.sdk.JobQueue;
import auth.sdk.JobQueueEntry;
import auth.sdk.Log;
import auth.sdk.LogicalToken;
import auth.sdk.RawToken;
import auth.sdk.TaskListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Implements TaskListener so the job queue can hand every submitted entry back to taskEvent for
 * execution.
 */
public class Admin implements TaskListener {
  
  /**
   * The single shared instance; it is set only by getAdmin and reset to null if creating the
   * AdminImpl fails.
   */
  private static Admin theAdmin= null;
  private static AdminImpl theAdminImpl = null;
  /**
   * The configuration path reported by AdminImpl when the instance was created; later getAdmin
   * calls are compared against it.
   */
  private static String configFile = null;
  private static boolean fail = false;
  /**
   * Created once in getAdmin, after the Method fields are filled; until then every wrapper's
   * submit throws NullPointerException, which the wrapper's catch turns into its failure value.
   */
  private static JobQueue jobQueue = null;
  
  // possible return values from Admin methods
  public static final int SUCCESS = 0;
  /**
   * Every failure code is negative. The wrappers return ERROR themselves when an argument is null,
   * the call throws, or an Integer-returning call yields null.
   */
  public static final int ERROR = -1;
  public static final int NO_CHANGE = -2;
  public static final int AUTH_FAILED = -3;
  public static final int NOTFOUND = -4;
  public static final int NOPERM = -5;
  public static final int INVARGS = -6;
  public static final int EXISTS = -7;
  public static final int DTUINUSE = -8;

  /**
   * Reflected AdminImpl methods, all filled by cacheMethods in one pass; a wrapper passes one of
   * them, together with theAdminImpl as the target, to the job queue.
   */
  private static Method m_addSimpleLogicalToken = null;
  private static Method m_addSimpleUser2 = null;
  private static Method m_closeConnection = null;
  private static Method m_desktopEvent = null;
  private static Method m_desktopExists = null;
  private static Method m_getLogicalToken = null;
  private static Method m_getRawToken = null;
  private static Method m_getUser = null;
  private static Method m_logicalTokenExists = null;
  private static Method m_logicalTokenIDtoUserID = null;
  private static Method m_rawTokenExists = null;
  private static Method m_rawTokenIDtoLogicalTokenID = null;
  private static Method m_rawTokenIDtoUserID = null;
  private static Method m_userEvent = null;
  private static Method m_userExists = null;
  private static Method m_getUstatus = null;
  private static Method m_getDtuGrpByDtuGID = null;
  private static Method m_addDtuGrp = null;
  private static Method m_delDtuGrpByDtuGID = null;
  private static Method m_getDtuGrpPrimByDtuCID = null;
  private static Method m_getDtuGrpByDtuCID = null;
  private static Method m_incGeneration = null;
  private static Method m_getGeneration = null;
  private static Method m_isGenerationValid = null;
  private static Method m_getTrustedGMHosts = null;
  private static Method m_isValidGroupName = null;
  private static Method m_syncGroup = null;
  private static Method m_getPolicyAttributes = null;
  private static Method m_getProbeOrderTimestamp = null;
  private static Method m_getConfigFiles = null;
  private static Method m_getCryptoEntByTokenID = null;
  private static Method m_getNormalisedUsername = null;
  
  /**
   * Private so that getAdmin is the only way to create the instance.
   */
  private Admin() {
  }
  
  /**
   * Uses the configuration file that AdminImpl reports. A NoClassDefFoundError from loading
   * AdminImpl or its dependencies gives null here rather than propagating; the one-argument
   * overload does not catch it.
   */
  public static synchronized Admin getAdmin() {
    Admin a = null;
    try {
      a = Admin.getAdmin(null);
    }
    catch (NoClassDefFoundError e) {
      a = null;
    }
    return a;
  }
  
  /**
   * Returns the existing instance only for a matching configuration, and null for a different one;
   * only one configuration can be active per process. Both overloads lock the class, so creation
   * happens at most once even when several threads call at the same time.
   */
  public static synchronized Admin getAdmin(String configF) {
    if (theAdmin!=null) {
      // A null argument means whatever file the current AdminImpl reports, so getAdmin() always
      // matches an existing instance as long as AdminImpl still reports the same file.
      if ((configF==null) && (theAdminImpl!=null)) {
        configF= AdminImpl.getConfigFile();
      }
      // The comparison is with the value AdminImpl reported at creation, not the string first
      // passed in. For example, if the instance was made for a.conf and AdminImpl reported a.conf,
      // a later call with b.conf returns null.
      if (configF.equals(Admin.configFile)) {
        return theAdmin;
      }
      else {
        return null;
      }
    }
    else {
      theAdmin = new Admin();
      if (theAdmin!=null) {
        theAdminImpl = AdminImpl.getAdminImpl(configF);
        // Both fields are cleared on failure, so the next getAdmin call tries creation again
        // instead of returning a half-built instance.
        if (theAdminImpl==null) {
          theAdmin = null;
          theAdminImpl = null;
        }
        else {
          // Order matters: the file is recorded, the Method fields are filled, and only then is
          // the queue built. cacheMethods may end the process before a queue exists.
          Admin.configFile= AdminImpl.getConfigFile();
          Admin.cacheMethods();
          jobQueue = new JobQueue("AdminJobQ");
        }
      }
      return theAdmin;
    }
  }
  
  // cache up the AdminImpl methods
  private static void cacheMethods() {
    // Each lookup must match AdminImpl's public signature exactly, with primitives given as
    // int.class or long.class; the wrappers box those values, and Method.invoke unboxes them
    // again.
    try {
      m_closeConnection =
        AdminImpl.class.getMethod("closeConnection");
      m_desktopExists =
        AdminImpl.class.getMethod("desktopExists", String.class);
      m_getUser =
        AdminImpl.class.getMethod("getUser", String.class);
      m_getLogicalToken =
        AdminImpl.class.getMethod("getLogicalToken", String.class);
      m_logicalTokenExists =
        AdminImpl.class.getMethod("logicalTokenExists", String.class);
      m_addSimpleLogicalToken =
        AdminImpl.class.getMethod("addSimpleLogicalToken", String.class, String.class);
      m_getRawToken =
        AdminImpl.class.getMethod("getRawToken", String.class);
      m_rawTokenExists =
        AdminImpl.class.getMethod("rawTokenExists", String.class);
      m_logicalTokenIDtoUserID =
        AdminImpl.class.getMethod("logicalTokenIDtoUserID", String.class);
      m_rawTokenIDtoUserID =
        AdminImpl.class.getMethod("rawTokenIDtoUserID", String.class);
      m_rawTokenIDtoLogicalTokenID =
        AdminImpl.class.getMethod("rawTokenIDtoLogicalTokenID", String.class);
      m_userExists =
        AdminImpl.class.getMethod("userExists", String.class);
      m_addSimpleUser2 =
        AdminImpl.class.getMethod("addSimpleUser2",
          String.class, String.class, int.class, String.class, String.class);
      m_desktopEvent =
        AdminImpl.class.getMethod("desktopEvent",
          String.class, String.class, String.class, String.class, String.class, long.class);
      m_userEvent =
        AdminImpl.class.getMethod("userEvent",
          String.class, String.class, String.class, int.class, String.class, long.class);
      m_getUstatus =
        AdminImpl.class.getMethod("getUstatus");
      m_getProbeOrderTimestamp =
        AdminImpl.class.getMethod("getProbeOrderTimestamp");
      m_getConfigFiles =
        AdminImpl.class.getMethod("getConfigFiles");
      m_getDtuGrpByDtuGID =
        AdminImpl.class.getMethod("getDtuGrpByDtuGID", String.class, String.class);
      m_addDtuGrp =
        AdminImpl.class.getMethod("addDtuGrp",
          String.class, String.class, String.class, int.class, int.class, String[].class,
          int.class);
      m_delDtuGrpByDtuGID =
        AdminImpl.class.getMethod("delDtuGrpByDtuGID", String.class, String.class);
      m_getDtuGrpPrimByDtuCID =
        AdminImpl.class.getMethod("getDtuGrpPrimByDtuCID", String.class, String.class);
      m_getDtuGrpByDtuCID =
        AdminImpl.class.getMethod("getDtuGrpByDtuCID", String.class, String.class);
      m_getTrustedGMHosts =
        AdminImpl.class.getMethod("getTrustedGMHosts", String.class);
      m_incGeneration =
        AdminImpl.class.getMethod("incGeneration", String.class);
      m_getGeneration =
        AdminImpl.class.getMethod("getGeneration", String.class);
      m_isGenerationValid =
        AdminImpl.class.getMethod("isGenerationValid", String.class, int.class);
      m_syncGroup =
        AdminImpl.class.getMethod("syncGroup", String.class, String[].class);
      m_getPolicyAttributes =
        AdminImpl.class.getMethod("getPolicyAttributes");
      m_isValidGroupName =
        AdminImpl.class.getMethod("isValidGroupName", String.class, String[].class);
      m_getCryptoEntByTokenID =
        AdminImpl.class.getMethod("getCryptoEntByTokenID", String.class);
      m_getNormalisedUsername =
        AdminImpl.class.getMethod("getNormalisedUsername", String.class);
    }
    catch(NoSuchMethodException nsm) {
      // Any missing or renamed method ends the process with status 1 the first time getAdmin
      // succeeds, instead of failing later on an individual call.
      Log.configError("Cannot get AdminImpl methods: "+nsm);
      System.exit(1);
    }
  }
  
  public void closeConnection() {
    try {
      // Submitted asynchronously with an empty argument array; no result is awaited, and any
      // exception from submit is dropped.
      Admin.jobQueue.submit(
        this,theAdminImpl,m_closeConnection,new Object[]{},false);
    }
    catch (Exception e) {
    }
  }
  /**
   * Runs one queued call on the queue's thread. The entry is locked for the whole call so a
   * waiting submitter cannot read result or done halfway through. Reflection and class loading
   * failures, and errors of the called method, stop the process; any other exception, the called
   * method's own included, is kept on the entry for a synchronous caller and only logged for an
   * asynchronous one.
   */
  public void taskEvent(Object task) {
    JobQueueEntry j = (JobQueueEntry)task;
    synchronized(j) {
      try {
        // j.param is the target object (theAdminImpl) and j.args the array built by the wrapper; a
        // wrong argument type or count arrives here as IllegalArgumentException and is caught by
        // the last clause.
        j.result=j.method.invoke(j.param,j.args);
      }
      catch (IllegalAccessException iae) {
        Log.unexpectedError("Admin:taskEvent "+j.method+" "+j.args+" "+iae);
        System.exit(1);
      }
      catch (InvocationTargetException ite) {
        // A cause that is an Error rather than an Exception ends the process, so the cast below
        // only ever sees an Exception.
        if (!(ite.getCause() instanceof Exception)) {
          Log.unexpectedError("Admin:taskEvent: "+j.method+" "+j.args+" "+ite);
          System.exit(1);
        }
        // The reflection wrapper is removed so the entry holds the called method's own exception.
        j.exception = (Exception)ite.getCause();
        if (!j.sync) {
          Log.unexpectedError("Admin:taskEvent:exception in async job: "+j.exception);
        }
      }
      catch (NoClassDefFoundError ncdfe) {
        Log.unexpectedError("Admin:taskEvent: "+j.method+" "+j.args+" "+ncdfe);
        System.exit(1);
      }
      catch (Exception e) {
        j.exception = e;
        if (!j.sync) {
          Log.unexpectedError("Admin:taskEvent:exception in async job: "+e);
        }
      }
      // Set last and still under the lock, on every path that does not end the process, so a
      // submitter that sees done also sees result or exception.
      j.done=true;
    }
  }
  /**
   * A null id returns ERROR without reaching AdminImpl. A null result is logged and returns ERROR;
   * an exception from submit returns ERROR without logging. Otherwise AdminImpl's own code is
   * passed through.
   */
  public int desktopExists(String id) {
    if (id==null) {
      Log.unexpectedError("Admin.desktopExists: id = null");
      return ERROR;
    }
    Integer result = null;
    try {
      result = (Integer) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_desktopExists,new Object[]{id},true);
      if (result==null) {
        Log.unexpectedError("desktopExists");
        return ERROR;
      }
    }
    catch (Exception e) {
      return ERROR;
    }
    return result.intValue();
  }
  /**
   * Returns null for a null id, for a null result from AdminImpl and for any exception, so a
   * caller cannot tell a missing user from a failed call.
   */
  public User getUser(String id) {
    if (id==null) {
      Log.unexpectedError("Admin.getUser: id = null");
      return null;
    }
    User result = null;
    try {
      result =
        (User)Admin.jobQueue.submit(
          this,theAdminImpl,Admin.m_getUser,new Object[]{id},true);
    }
    catch (Exception e) {
    }
    return result;
  }
  
  /**
   * Takes no arguments; on failure it prints the stack trace and returns null.
   */
  public User[] getUstatus() {
    User[] result = null;
    try {
      result = (User[]) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_getUstatus,new Object[]{},true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * Same checks and return codes as desktopExists, applied to a user id.
   */
  public int userExists(String id) {
    if (id==null) {
      Log.unexpectedError("Admin.userExists: id = null");
      return ERROR;
    }
    Integer result = null;
    try {
      result = (Integer) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_userExists,new Object[]{id},true);
      if (result==null) {
        Log.unexpectedError("userExists");
        return ERROR;
      }
    }
    catch (Exception e) {
      return ERROR;
    }
    return result.intValue();
  }
  /**
   * rawTokenID, serverName and userName are required, and otherInfo may be null. serverPort is
   * boxed so it matches AdminImpl's int parameter. The result is AdminImpl's string, or null on
   * any failure.
   */
  public String addSimpleUser2(String rawTokenID,
    String serverName,
    int serverPort,
    String userName,
    String otherInfo) {
    if ((rawTokenID==null) || (serverName==null) || (userName==null)) {
      Log.unexpectedError(
        "Admin.addSimpleUser2: null param: "+
          "rawTokenID="+rawTokenID+" serverName="+serverName+
          " serverPort="+serverPort+
          " userName="+userName+" otherInfo="+otherInfo);
      return null;
    }
    String result = null;
    try {
      result =
        (String)Admin.jobQueue.submit(
          this,theAdminImpl,Admin.m_addSimpleUser2,new Object[]{
            rawTokenID,
            serverName,
            new Integer(serverPort),
            userName,
            otherInfo},true);
    }
    catch (Exception e) {
    }
    return result;
  }
  /**
   * Returns null for a null id, for a null result and for any exception; the exception is not
   * logged.
   */
  public LogicalToken getLogicalToken(String id) {
    if (id==null) {
      Log.unexpectedError("Admin.getLogicalToken: id = null");
      return null;
    }
    LogicalToken result = null;
    try {
      result =
        (LogicalToken)Admin.jobQueue.submit(
          this,theAdminImpl,Admin.m_getLogicalToken,new Object[]{id},true);
    }
    catch (Exception e) {
    }
    return result;
  }
  /**
   * Same pattern as desktopExists: null id, null result or exception gives ERROR, and otherwise
   * AdminImpl's code is returned.
   */
  public int logicalTokenExists(String id) {
    if (id==null) {
      Log.unexpectedError("Admin.logicalTokenExists: id = null");
      return ERROR;
    }
    Integer result = null;
    try {
      result = (Integer) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_logicalTokenExists,new Object[]{id},true);
      if (result==null) {
        Log.unexpectedError("logicalTokenExists");
        return ERROR;
      }
    }
    catch (Exception e) {
      return ERROR;
    }
    return result.intValue();
  }
  /**
   * Both ids are required. The return code comes from AdminImpl; ERROR covers a null argument, a
   * null result and an exception.
   */
  public int addSimpleLogicalToken(String rawTokenID,String logicalTokenID) {
    if ((rawTokenID==null) || (logicalTokenID==null)) {
      Log.unexpectedError(
        "Admin.addSimpleLogicalToken: "+
        "rawTokenId="+rawTokenID+" logicalTokenID="+logicalTokenID);
      return ERROR;
    }
    Integer result = null;
    try {
      result = (Integer) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_addSimpleLogicalToken,new Object[]{
          rawTokenID,logicalTokenID},true);
      if (result==null) {
        Log.unexpectedError("addSimpleLogicalToken");
        return ERROR;
      }
    }
    catch (Exception e) {
      return ERROR;
    }
    return result.intValue();
  }
  /**
   * Same null-on-failure contract as getLogicalToken, applied to a raw token.
   */
  public RawToken getRawToken(String id) {
    if (id==null) {
      Log.unexpectedError("Admin.getRawToken: id = null");
      return null;
    }
    RawToken result = null;
    try {
      result =
        (RawToken)Admin.jobQueue.submit(
          this,theAdminImpl,Admin.m_getRawToken,new Object[]{id},true);
    }
    catch (Exception e) {
    }
    return result;
  }
  /**
   * Same checks and return codes as logicalTokenExists, applied to a raw token id.
   */
  public int rawTokenExists(String id) {
    if (id==null) {
      Log.unexpectedError("Admin.rawTokenExists: id = null");
      return ERROR;
    }
    Integer result = null;
    try {
      result = (Integer) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_rawTokenExists,new Object[]{id},true);
      if (result==null) {
        Log.unexpectedError("rawTokenExists");
        return ERROR;
      }
    }
    catch (Exception e) {
      return ERROR;
    }
    return result.intValue();
  }
  /**
   * Maps one id to another through AdminImpl; null means a null argument, no mapping, or a failed
   * call.
   */
  public String logicalTokenIDtoUserID(String logicalTokenID) {
    if (logicalTokenID==null) {
      Log.unexpectedError("Admin.logicalTokenIDtoUserID: logicalTokenID = null");
      return null;
    }
    String result = null;
    try {
      result =
        (String)Admin.jobQueue.submit(
          this,theAdminImpl,Admin.m_logicalTokenIDtoUserID,new Object[]{logicalTokenID},true);
    }
    catch (Exception e) {
    }
    return result;
  }
  /**
   * Same lookup pattern as logicalTokenIDtoUserID, starting from a raw token id.
   */
  public String rawTokenIDtoUserID(String rawTokenID) {
    if (rawTokenID==null) {
      Log.unexpectedError("Admin.rawTokenIDtoUserID: rawTokenID = null");
      return null;
    }
    String result = null;
    try {
      result =
        (String)Admin.jobQueue.submit(
          this,theAdminImpl,Admin.m_rawTokenIDtoUserID,new Object[]{rawTokenID},true);
    }
    catch (Exception e) {
    }
    return result;
  }
  /**
   * Same lookup pattern, returning a logical token id for a raw token id, or null.
   */
  public String rawTokenIDtoLogicalTokenID(String rawTokenID) {
    if (rawTokenID==null) {
      Log.unexpectedError("Admin.rawTokenIDtoLogicalTokenID: rawTokenID = null");
      return null;
    }
    String result = null;
    try {
      result =
        (String)Admin.jobQueue.submit(
          this,theAdminImpl,Admin.m_rawTokenIDtoLogicalTokenID,new Object[]{rawTokenID},true);
    }
    catch (Exception e) {
    }
    return result;
  }
  /**
   * All five strings must be non-null or the event is logged and dropped. currentTime is boxed as
   * Long to match the long parameter. The event is submitted asynchronously, so AdminImpl's
   * exceptions are only logged by taskEvent.
   */
  public void desktopEvent(String model,
    String desktopID,
    String rawTokenID,
    String state,
    String firmwareRev,
    long currentTime) {
    if ((model==null) ||
        (desktopID==null) ||
        (rawTokenID==null) ||
        (state==null) ||
        (firmwareRev==null)) {
      Log.unexpectedError(
        "Admin.desktopEvent: "+
        " model="+model+
        " desktopID="+desktopID+
        " rawTokenID="+rawTokenID+
        " state="+state+
        " firmwareRev="+firmwareRev+
        " currentTime="+currentTime);
      return;
    }
    try {
      // submitted asynchronously
      Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_desktopEvent,new Object[]{
          model,desktopID,rawTokenID,state,
          firmwareRev,new Long(currentTime)},false);
    }
    catch (Exception e) {
    }
  }
  /**
   * Unlike desktopEvent there is no null check, so null strings are passed to AdminImpl unchanged.
   * The port and time are boxed to match int and long, and the event is submitted asynchronously.
   */
  public void userEvent(String tokenID,
    String desktopID,
    String serverName,
    int serverPort,
    String state,
    long currentTime) {
    try {
      // submitted asynchronously
      Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_userEvent,new Object[]{
          tokenID,desktopID,serverName,
          new Integer(serverPort),state,
          new Long(currentTime)},false);
    }
    catch (Exception e) {
    }
  }
  /**
   * Takes no arguments; exceptions are dropped silently and give null.
   */
  public String getProbeOrderTimestamp() {
    String result = null;
    try {
      result =
        (String)Admin.jobQueue.submit(
          this,theAdminImpl,Admin.m_getProbeOrderTimestamp,new Object[]{},true);
    }
    catch (Exception e) {
    }
    return result;
  }
  /**
   * On failure it prints the stack trace and returns null, so an empty array and null mean
   * different things.
   */
  public SmartCardConfigFile[] getConfigFiles() {
    SmartCardConfigFile[] result = null;
    try {
      result = (SmartCardConfigFile[]) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_getConfigFiles,new Object[]{},true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
  
  /**
   * The arguments are not checked for null and are forwarded unchanged; the result is null on
   * failure.
   */
  public UTDtuGroup[] getDtuGrpByDtuGID(
    String dtuGID,String dtuGroupType)
  {
    UTDtuGroup[] result = null;
    try {
      result = (UTDtuGroup[]) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_getDtuGrpByDtuGID,new Object[]{dtuGID, dtuGroupType},true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Unpacks the group's fields into addDtuGrp's arguments. This call is outside any try, so a null
   * dtuGrp throws NullPointerException to the caller.
   */
  public int doAddDtuGrp(UTDtuGroup dtuGrp, int flag) {
    return addDtuGrp(dtuGrp.getDtuGroupID(),
                                dtuGrp.getDtuGroupType(),
                                dtuGrp.getPrivateData(),
                                dtuGrp.getPrimaryIdx(),
                                dtuGrp.getNDtus(),
                                dtuGrp.getDtuCIDs(),
                                flag);
   }

  /**
   * result starts at ERROR. If AdminImpl returns null, intValue throws NullPointerException inside
   * the try; it is printed and ERROR is returned. The ints are boxed to match AdminImpl's int
   * parameters.
   */
  public int addDtuGrp(
    String dtuGroupID, String dtuGroupType, String privateData, int primaryIdx, int nDtus,
    String[] dtuCIDs, int flag)
  {
    int result = ERROR;
    try {
      result = ((Integer) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_addDtuGrp,new Object[]{
         dtuGroupID, dtuGroupType,
         privateData,
         new Integer(primaryIdx),
         new Integer(nDtus),
         dtuCIDs, new Integer(flag)},true)).intValue();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
 
  /**
   * Same pattern as addDtuGrp: ERROR on an exception or a null result, and otherwise AdminImpl's
   * code.
   */
  public int delDtuGrpByDtuGID(String dtuGID, String dtuGroupType) 
  {
    int result = ERROR;
    try {

      result = ((Integer) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_delDtuGrpByDtuGID,
          new Object[]{dtuGID, dtuGroupType},true)).intValue();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Returns the string AdminImpl gives for a terminal id and group type, or null on failure after
   * printing the stack trace.
   */
  public String getDtuGrpPrimByDtuCID( String terminalId,
                                String groupType)
  {
      String result = null;
      try {
          result = (String) Admin.jobQueue.submit(
             this,theAdminImpl,Admin.m_getDtuGrpPrimByDtuCID,
                  new Object[]{terminalId,groupType},true);
     }
      catch (Exception e) {
          e.printStackTrace();
      }
      return result;
  }  

  /**
   * Same contract as getDtuGrpByDtuGID, but looked up by terminal id.
   */
  public UTDtuGroup[] getDtuGrpByDtuCID(
    String terminalId,String groupType)
  {
      UTDtuGroup[] result = null;
    try {
      result = (UTDtuGroup[]) Admin.jobQueue.submit(
        this,theAdminImpl,Admin.m_getDtuGrpByDtuCID,
            new Object[]{terminalId,groupType},true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * serverName is forwarded unchecked; the result is null on failure.
   */
  public String[] getTrustedGMHosts(String serverName) {
    String[] result = null;
    try {
      result = (String[]) Admin.jobQueue.submit(
        this, theAdminImpl, Admin.m_getTrustedGMHosts,
            new Object[]{serverName}, true);
    }
    catch (Exception e) {
        e.printStackTrace();
    }
    return result;
  }

  /**
   * Failure gives -1, the same value as ERROR, whether the call throws or AdminImpl returns null.
   */
  public int incGeneration(String dataType) {
      int result = -1;
      try {
          result = ((Integer) Admin.jobQueue.submit(
              this, theAdminImpl, Admin.m_incGeneration,
                  new Object[]{dataType}, true)).intValue();
      }
      catch (Exception e) {
          e.printStackTrace();
      }
      return result;
  }

  /**
   * Same failure value as incGeneration: -1 on an exception or a null result.
   */
  public int getGeneration(String dataType) {
      int result = -1;
      try {
          result = ((Integer) Admin.jobQueue.submit(
              this, theAdminImpl, Admin.m_getGeneration,
                  new Object[]{dataType}, true)).intValue();
      }
      catch (Exception e) {
          e.printStackTrace();
      }
      return result;
  }

  /**
   * genNum is boxed as Integer. Any failure returns false, so a failed call reads the same as an
   * invalid generation.
   */
  public boolean isGenerationValid(String dataType, int genNum) {
      boolean result = false;
      try {
          result = ((Boolean) Admin.jobQueue.submit(
              this, theAdminImpl, Admin.m_isGenerationValid,
                  new Object[]{dataType, new Integer(genNum)},
                      true)).booleanValue();
      }
      catch (Exception e) {
          e.printStackTrace();
      }
      return result;
  }

  /**
   * The caller's errstr array is passed as the same object to AdminImpl, so any element it sets is
   * visible to the caller afterwards. Failure returns false.
   */
  public boolean isValidGroupName(String groupName, String[] errstr) {
      boolean result = false;
      try {
          result = ((Boolean) Admin.jobQueue.submit(
              this, theAdminImpl, Admin.m_isValidGroupName,
                  new Object[]{groupName, errstr}, true)).booleanValue();
      }
      catch (Exception e) {
          e.printStackTrace();
      }
      return result;
  }

  /**
   * The groupIds array is passed as one argument, matching String[] in the lookup; failure gives
   * -1.
   */
  public int syncGroup(String dataType, String[] groupIds) {
      int result = -1;
      try {
          result = ((Integer) Admin.jobQueue.submit(
              this, theAdminImpl, Admin.m_syncGroup,
                  new Object[]{dataType, groupIds}, true)).intValue();
      }
      catch (Exception e) {
          e.printStackTrace();
      }
      return result;
  }

  /**
   * Runs the AdminImpl call synchronously but returns nothing to the caller, so its only effect is
   * whatever AdminImpl does; exceptions are printed.
   */
  public void getPolicyAttributes() {
      UTPolicyAttributes result = null;
      try {
          Admin.jobQueue.submit(
              this, theAdminImpl, Admin.m_getPolicyAttributes,
                  new Object[]{}, true);
      }
      catch (Exception e) {
          e.printStackTrace();
      }
  }
	
	/**
	 * tokenID is forwarded unchecked; the result is AdminImpl's array, or null after printing the
	 * stack trace.
	 */
	public String[] getCryptoEntByTokenID(String tokenID) {
		String[] result =null;
		try {
			result = (String[]) Admin.jobQueue.submit( this, theAdminImpl, 
				Admin.m_getCryptoEntByTokenID, new Object[]{tokenID}, true);
			}
		catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

  /**
   * Returns AdminImpl's form of the username, or null on failure after printing the stack trace; a
   * null username is passed through.
   */
  public String getNormalisedUsername(String username) {
    String result =null;
    try {
      result = (String)Admin.jobQueue.submit( this, theAdminImpl, 
        Admin.m_getNormalisedUsername, new Object[]{username}, true);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }
}
