/*
 * Keeps a fixed, in-memory set of desktop units, multihead groups, users with their tokens, hosts,
 * sessions, policy, security, packages, smart cards and kiosk settings, and answers the Provider
 * calls from it without any real server. init must run first, because it builds every collection
 * that the other methods read and change in place, and most methods log through the context's
 * logger. initializeDtuData pads unit ids to twelve characters and then builds the multihead
 * groups from the unit map, passing one iterator from group to group. Each user owns logical
 * tokens, and each logical token owns raw tokens; the token methods walk down that tree. Many
 * getters hand out new lists built from the stored ones, so adding to or removing from a returned
 * list leaves the store unchanged.
 */
package com.sun.ut.service;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class ProviderMockup extends Provider
{
  private static final int PACKAGES_NUMBER           = 50;
  private static final int SMARTCARD_TYPES_NUMBER    = 24;
  /**
   * reformatId left-pads unit ids with zeros to this width; an id that is already this long or
   * longer is kept as it is.
   */
  private static final int DTU_ID_LENGTH             = 12;
  /**
   * initializeDtuData's loop includes both ends, so it makes units 100 through 130, which is 31
   * units.
   */
  private static final int DTU_START_INDEX           = 100;
  private static final int DTU_NUMBER                = 30;
  private static final int MULTIHEAD_1               = 1;
  private static final int MULTIHEAD_2               = 2;
  private static final int MULTIHEAD_3               = 3;
  private static final int MULTIHEAD_4               = 4;
  /**
   * These are used as list indexes into applicationDescriptors, so the kiosk takes the second,
   * third and fourth descriptors and skips index 0.
   */
  private static final int KIOSK_APP_1               = 1;
  private static final int KIOSK_APP_2               = 2;
  private static final int KIOSK_APP_3               = 3;
  /**
   * getCurrentDTUsNumber returns these counts by host name; any name other than the first two gets
   * the last count.
   */
  private static final int ZEE_CONNECTED_DTUS        = 15;
  private static final int SPLINTER_CONNECTED_DTUS   = 25;
  private static final int OTHER_CONNECTED_DTUS      = 5;
  /**
   * getDiskSpace and getSwapSpace report these figures as total 10000, remaining 8000 (10000 -
   * 2000) and used 2000.
   */
  private static final int DISKSPACE_TOTAL           = 10000;
  private static final int DISKSPACE_USED            = 2000;
  private static final int RESTART_TIME              = 30000;  // milli-seconds => 30 seconds
  private static final String SRSS_VERSION           = "4";
  /**
   * getSessionNumbers returns these arrays themselves, not copies, so a caller that writes into
   * one changes what later calls return.
   */
  private static final int[] ZEE_SESSIONS            = {2, 10, 13, 2};
  private static final int[] SPLINTER_SESSIONS       = {2, 4, 23, 8};
  private static final int[] AUGUSTUS_SESSIONS       = {2, 8, 3, 1};

  private AdminContext    ctx;
  /**
   * Keys are the padded twelve-character ids, and values are DesktopUnit objects.
   */
  private HashMap         dtuMap;
  /**
   * Keys are group names without the "MULTIHEAD:" prefix that getMultiheadGroup strips.
   */
  private HashMap         multiheadGroups;
  private HashMap         userMap;
  /**
   * getHosts replaces this list with new Host objects on every call, and restartHost changes
   * status on whichever list is current.
   */
  private List            hosts;
  /**
   * getHostsWithInterfaces returns this list as it is, whatever host name is asked for.
   */
  private List            hostsWithInterfaces;
  private Devices         devices;
  private ArrayList       sessions;
  private ArrayList       currentTokens;
  private Policy          policy;
  private Security        security;
  private List            packages;
  private List            registeredSmartCards;
  private List            availableSmartCards;
  private Kiosk           kiosk;
  /**
   * Raw reader ids that match three unit keys added in initializeDtuData, so getTokenReaders can
   * resolve them; the policy keeps the same readers with an "IEEE802." prefix.
   */
  private List            tokenReaders = new ArrayList(Arrays.asList(
                            new String[] {"040020f94f8a", "050020f94f8a", "060020f94f8a"}));
  private List            sessionDescriptors;
  private List            applicationDescriptors;

  public void init(AdminContext ctx)
  {
    super.init(ctx);
    this.ctx = ctx;
    // The maps must exist before the next two calls, because addDTU, addMultiheadGroup and
    // initializeUserData write into them.
    dtuMap = new HashMap();
    userMap = new HashMap();
    multiheadGroups = new HashMap();
    initializeDtuData();
    initializeUserData();
    
    // hardcode the list of specific hosts, active, primary and services
    hosts = new ArrayList();
    
    // The first host takes the machine's own name, so getReplicationRole reports PRIMARY_SERVER
    // for it.
    hosts.add( new Host(getCurrentHostName(), "111.1.1.1", 0, true, false, false, null));
    hosts.add( new Host("Mockup server 1", "111.1.1.2", 0, true, true, false, null));
    hosts.add( new Host("Mockup server 2", "222.1.1.3", 0, true, false, true, null));
    hosts.add( new Host("Mockup server 3", "333.1.1.4", 0, true, false, false, null));
    
    hostsWithInterfaces = new ArrayList();
    // Each Host in this second list also carries a map from subnet text in CIDR form to its
    // Interface.
    Map interfaces = new HashMap();
    interfaces.put("111.1.1.0/24", new Interface("111.1.1.1", true, false));
    interfaces.put("222.1.1.0/24", new Interface("222.1.1.1", false, true));
    interfaces.put("333.1.1.0/24", new Interface("333.1.1.1", true, false));
    hostsWithInterfaces.add( new Host(getCurrentHostName(), "111.1.1.1", 0, true, false, false, interfaces));
    
    interfaces = new HashMap();
    interfaces.put("111.1.1.0/24", new Interface("111.1.1.2", true, false));
    hostsWithInterfaces.add( new Host("Mockup server 1", "111.1.1.2", 0, true, true, true, interfaces));
    
    interfaces = new HashMap();
    interfaces.put("111.1.1.0/24", new Interface("111.1.1.3", false, false));
    interfaces.put("333.1.1.0/24", new Interface("333.1.1.2", true, true));
    hostsWithInterfaces.add( new Host("Mockup server 2", "111.1.1.3", 0, false, false, false, interfaces));
        
    interfaces = new HashMap();
    interfaces.put("111.1.1.0/24", new Interface("111.1.1.4", false, false));
    interfaces.put("222.1.1.0/24", new Interface("222.1.1.2", true, true));
    interfaces.put("333.1.1.0/24", new Interface("333.1.1.3", true, false));
    hostsWithInterfaces.add( new Host("Mockup server 3", "111.1.1.4", 0, true, true, false, interfaces));
    
    devices = new Devices(true, false, true);
    sessions = new ArrayList();
    // The host names "zee", "splinter" and "augustus" given to these sessions are also the keys
    // that getSessionNumbers knows.
    sessions.add(new Session("auth.ax100001", null, "Alex", "ax100001", false, false, "5", "zee", null, null, null, null, null, null, null, null, null));
    sessions.add(new Session("pseudo.127785", null, "", "", false, true, "4", "augustus", null, null, null, null, null, null, null, null, null));
    sessions.add(new Session("auth.test1", null, "Test1", "test1", true, false, "7", "splinter", null, null, null, null, null, null, null, null, null));
    sessions.add(new Session("MicroPayflex.3334b8690000000", null, "Test2", "", true, true, "0", "splinter", null, null, null, null, null, null, null, null, null));
    
    currentTokens = new ArrayList();
    currentTokens.add(new RawToken("token1", "Alex Example", "Sun Ray 100", "Work Office", "workstation-a.example"));
    currentTokens.add(new RawToken("token2", "Sam Sample", "Sun Ray 170", "Home Office", "workstation-b.example"));

    policy = new Policy();
    policy.setKioskMode("card");
    policy.setNscm(true);
    policy.setNscmExit(true);
    policy.setMultihead(true);
    policy.setUnixAuthentication(true);
    policy.setSelfRegisteredTokensAccess("both");
    
    security = new Security(true, true, true, true, 0, 0);
    
    packages = new ArrayList();
    // For example, i = 3 gives the name "Mockup3", the version "3.0" and "abc.3.xyz".
    for (int i = 0; i < PACKAGES_NUMBER; i++)
    {
      packages.add(new Package("Mockup" + i, "Mockup package for test purposes", "" + i + ".0", "abc." + i + ".xyz"));
    }
    
    registeredSmartCards = new ArrayList();
    availableSmartCards = new ArrayList();
    // There are 24 available types, all with version "1.0" and with config files File0.cfg to
    // File23.cfg; saveSmartCards picks from these by name and version.
    for (int i = 0; i < SMARTCARD_TYPES_NUMBER; i++)
    {
      availableSmartCards.add(new SmartCard("Smart Card " + i, "Model", "Mockup Smart Card", "Sun Microsystems, Inc.", "1.0", "smartcard", null, "File" + i + ".cfg"));
    }
        
    // session descriptors
    sessionDescriptors = new ArrayList();
    // The session descriptors get defaults of different shapes: full values, empty strings, nulls,
    // and no Kiosk at all.
    Kiosk defaults = new Kiosk(null, "10000", "1000", "1000", "100", "10", "en", "--defaults-args-for-jds", null);
    sessionDescriptors.add(new KioskDescriptor("jds", "Java Desktop System", true, "path-to-icon", "Sun's GNOME-based desktop", defaults));
    defaults = new Kiosk(null, "20000", "", "", "", "", "", "", null);
    sessionDescriptors.add(new KioskDescriptor("cde", "Common Desktop Environment", true, "path-to-icon", "Sun's previous attempt at a desktop", defaults));
    defaults = new Kiosk(null, "30000", null, null, null, null, null, null, null);
    sessionDescriptors.add(new KioskDescriptor("sgd", "Secure Global Desktop", true, "path-to-icon", "Sun's Secure global desktop", defaults));
    // Setting the reused variable to null gives this descriptor no defaults.
    defaults = null;
    sessionDescriptors.add(new KioskDescriptor("rdp", "Windows Connector", true, "path-to-icon", "Sun's Tarrantella acquisition", defaults));
    defaults = new Kiosk(null, "50000", "5000", "5000", "500", "50", "de", "--defaults-args-for-browser", null);
    sessionDescriptors.add(new KioskDescriptor("browser", "Browser", false, "path-to-icon", "Mozilla Firefox", defaults));

    // application descriptors
    applicationDescriptors = new ArrayList();
    applicationDescriptors.add(new KioskDescriptor("firefox", "Browser", false, "path-to-icon", "Mozilla Firefox version 1.0.7", null));
    applicationDescriptors.add(new KioskDescriptor("thunderbird", "Email", false, "path-to-icon", "Mozilla Thunderbird version 1.0.7", null));
    applicationDescriptors.add(new KioskDescriptor("xclock", "Clock", false, "path-to-icon", "X-Windows Clock", null));
    applicationDescriptors.add(new KioskDescriptor("gedit", "Text Editor", false, "path-to-icon", "The GNOME Text Editor", null));
    applicationDescriptors.add(new KioskDescriptor("nautilus", "File Browser", false, "path-to-icon", "Nautilus 2.12.1", null));
    applicationDescriptors.add(new KioskDescriptor("gnibbles", "Nibbles", false, "path-to-icon", "Arcade Game for GNOME", null));

    // main kiosk configuration
    List applications = new ArrayList();
    // KIOSK_APP_1 to KIOSK_APP_3 are indexes 1 to 3, so they skip the first application
    // descriptor.
    applications.add(new KioskApplication((KioskDescriptor)applicationDescriptors.get(KIOSK_APP_1), "user", "-height 600 -width 400"));
    applications.add(new KioskApplication((KioskDescriptor)applicationDescriptors.get(KIOSK_APP_2), "auto", "-P myprofile"));
    applications.add(new KioskApplication((KioskDescriptor)applicationDescriptors.get(KIOSK_APP_3), "critical", "-geometry 200x200 -bg yellow"));
    // These two applications name a path and a type ("desc" or "exec") instead of carrying a
    // descriptor object.
    applications.add(new KioskApplication("/path/to/descriptor", "desc", "user", "--verbose --no-splash"));
    applications.add(new KioskApplication("/path/to/executable", "exec", "user", "--slideshow"));
    // The main kiosk is built on the first session descriptor, with the five applications above.
    kiosk = new Kiosk((KioskDescriptor)sessionDescriptors.get(0), "600", "10", "200000", "256", "200", "en", "-v --long-option", applications);
  }

  /**
   * Methods that log through ctx or read the two maps cannot run after this until init is called
   * again.
   */
  public void release()
  {
    ctx = null;
    dtuMap = null;
    multiheadGroups = null;
  }

  public boolean hasAdminPrivileges(String userId) throws ServiceException
  {
    // Only the exact text "admin" passes; the comparison is case-sensitive.
    return userId.equals("admin");
  }

  /**
   * A local host name gives PRIMARY_SERVER and every other name gives SECONDARY_SERVER.
   */
  public int getReplicationRole(String hostname) throws ServiceException
  {
    ctx.getLogger().info("Detecting replication role");
    // A null hostname is not equal to the local name, so it gives SECONDARY_SERVER.
    if (getCurrentHostName().equals(hostname))
    {
      return PRIMARY_SERVER;
    }
    else
    {
      return SECONDARY_SERVER;
    }
  }

  public DesktopUnit getDTU(String id)
  {
    ctx.getLogger().info("Retrieving data for DTU " + id);
    // The lookup needs the padded id: "64" misses and logs this warning, while "000000000064"
    // finds the unit; a miss returns null.
    if (dtuMap.get(id) == null)
    {
      ctx.getLogger().warning("DTU with " + id + " not in database!");
    }
    return (DesktopUnit)dtuMap.get(id);
  }

  public DesktopUnit getDTU(String id, boolean bool)
  {
    // The flag is ignored.
    return getDTU(id);
  }

  public void modifyDTU(String id, String location, String description)
  {
    ctx.getLogger().info("Modified DTU with id " + id);
    // The id must be in the map, or reading the old unit fails with a NullPointerException.
    DesktopUnit dtu = (DesktopUnit)dtuMap.get(id);
    // A new unit is built with the new location and description, and every other field is copied
    // over. Dates are turned back into text seconds because that is the form the constructor
    // takes.
    DesktopUnit changed = new DesktopUnit(id, location, description, dtu.getModel(),
      dtu.getFirmwareRev(), dtu.getServer(), seconds(dtu.getFirstConnection()),
      seconds(dtu.getLastUpdate()), dtu.getClientKeys(), dtu.getClientKeyStatus(),
      dtu.isTokenReader(), dtu.getGroup(), dtu.getNamespace(), dtu.isRegistered());
    // The constructor takes no multihead group, so it is copied across separately.
    changed.setMultiheadGroup(dtu.getMultiheadGroup());
    // Multihead groups keep unit ids, not objects, so they still point to this entry after it is
    // replaced.
    dtuMap.put(id, changed);
  }

  /** The time as the text of seconds that DesktopUnit takes. */
  private static String seconds(Date time)
  {
    // Milliseconds are divided down to whole seconds, so 1,234,567 ms becomes "1234".
    return time == null ? null : String.valueOf(time.getTime() / 1000);
  }

  public void deleteDTU(String id)
  {
    ctx.getLogger().info("Deleting DTU with id " + id);
    // An unknown id changes nothing, and multihead groups that list this id are left as they are.
    dtuMap.remove(id);
  }

  public void addDTU(String id, String location, String description)
  {
    ctx.getLogger().info("Adding DTU with id " + id);
    // This delegates to the private form with one confirmed key, status 1 and an empty runtime, so
    // the unit is stored with its padded id and is not marked as down.
    addDTU(id, location, description, 1, 0, 1, "");
  }

  public List getDTUs()
  {
    ctx.getLogger().info("Retrieving list of DTUs");
    // This returns a snapshot list in HashMap order.
    return new ArrayList(dtuMap.values());
  }

  public List getCurrentDTUs()
  {
    ctx.getLogger().info("Retrieving list of DTUs with \"up\" status");
    ArrayList results = new ArrayList();
    Iterator it = dtuMap.values().iterator();
    while (it.hasNext())
    {
      DesktopUnit dtu = (DesktopUnit)it.next();
      if (dtu.isConnected())
      {
        results.add(dtu);
      }
    }
    return results;
  }

  public String getCurrentToken(String server, String display)
  {
    // The same fixed token comes back whatever the arguments are.
    return "MicroPayflex.3334b8690000000";
  }

  public int getCurrentDTUsNumber(String host)
  {
    // compareTo == 0 here works the same as equals; a null host throws NullPointerException.
    if (host.compareTo("zee") == 0)
    {
      return ZEE_CONNECTED_DTUS;
    }
    if (host.compareTo("splinter") == 0)
    {
      return SPLINTER_CONNECTED_DTUS;
    }
    else
    {
      return OTHER_CONNECTED_DTUS;
    }
  }

  public List getTokenReaders()
  {
    ArrayList list = new ArrayList();
    // Each reader id is resolved through getDTU, so an id with no unit adds a null entry and logs
    // a warning.
    for (int i = 0; i < tokenReaders.size(); i++)
    {
      list.add(getDTU((String)tokenReaders.get(i)));
    }
    return list;
  }
  
  public void addTokenReader (String name)
  {
    // The id is added only once, and the policy entry is added only when the policy's own check on
    // the raw name does not already find it.
    if (!tokenReaders.contains(name))
    {
      tokenReaders.add(name);
    }
    if (!policy.isTerminalReader(name))
    {
      policy.getTerminalReaders().add("IEEE802." + name);
    }
  }
  
  public void removeTokenReader (String name)
  {
    // Both lists drop the reader; a name that is absent leaves them unchanged.
    tokenReaders.remove(name);
    policy.getTerminalReaders().remove("IEEE802." + name);
  }

  public String getToken(String reader)
  {
    return "MicroPayflex.5004b8690000000";
  }

  public String getTokenFromDTU(String sessionId, String dtuName) throws ServiceException
  {
    return "MicroPayflex.5004b8690000000";
  }

  public String getTokenFromReader(String reader) throws ServiceException
  {
    // Each of the three known readers maps to "MicroPayflex." followed by its id; any other reader
    // gets a fixed fallback text, and a null reader throws.
    if (reader.equals("050020f94f8a"))
    {
      return "MicroPayflex.050020f94f8a";
    }
    else if (reader.equals("040020f94f8a"))
    {
      return "MicroPayflex.040020f94f8a";
    }
    else if (reader.equals("060020f94f8a"))
    {
      return "MicroPayflex.060020f94f8a";
    }
    else
    {
      return "unkown.token";
    }
  }

  public void confirmClientKey(String clientKeyId, String id) throws ServiceException
  {
    // An unknown unit id makes getDTU return null and this line throw; the loop changes the first
    // key with a matching id, in place.
    List clientKeys = getDTU(id).getClientKeys();
    for (int i = 0; i < clientKeys.size(); i++)
    {
      ClientKey key = (ClientKey)clientKeys.get(i);
      if (key.getId().equals(clientKeyId))
      {
        key.setKeyStatus("confirmed");
        break;
      }
    }
  }

  public void deleteClientKeys(List keys, String id) throws ServiceException
  {
    List clientKeys = getDTU(id).getClientKeys();
    // keys holds key ids, and only the keys whose ids are not in it are kept; for example, a keys
    // list of ["a"] drops the key whose id is "a".
    ArrayList newKey = new ArrayList();
    for (int i = 0; i < clientKeys.size(); i++)
    {
      ClientKey key = (ClientKey)clientKeys.get(i);
      if (!keys.contains(key.getId()))
      {
        newKey.add(key);
      }
    }
    getDTU(id).setClientKeys(newKey);
  }

  public List searchDTUs(String searchcriteria)
  {
    ctx.getLogger().info("Performing DTU search for " + searchcriteria);
    // "*" returns every unit without any matching.
    if (searchcriteria.equals("*"))
    {
      return getDTUs();
    }
    ArrayList results = new ArrayList();
    Iterator it = dtuMap.values().iterator();
    while (it.hasNext())
    {
      DesktopUnit dtu = (DesktopUnit)it.next();
      // The else-if chain adds each unit at most once, even when several fields match; an empty
      // criterion matches every id because indexOf("") is 0.
      if (dtu.getId().indexOf(searchcriteria) != -1)
      {
        results.add(dtu);
      }
      else if ((dtu.getLocation() != null) && (dtu.getLocation().indexOf(searchcriteria) != -1))
      {
        results.add(dtu);
      }
      else if ((dtu.getDescription() != null) && (dtu.getDescription().indexOf(searchcriteria) != -1))
      {
        results.add(dtu);
      }
    }
    return results;
  }

  public MultiheadGroup getMultiheadGroup(String name)
  {
    ctx.getLogger().info("Retrieving multihead group: " + name);
    // The prefix is stripped only at the start, so "MULTIHEAD:Airport" looks up "Airport".
    if (name.indexOf("MULTIHEAD:") == 0)
    {
      name = name.substring("MULTIHEAD:".length());
    }
    return (MultiheadGroup)multiheadGroups.get(name);
  }

  public List getMultiheadGroups()
  {
    ctx.getLogger().info("Retrieving data for all multihead groups");
    ArrayList list = new ArrayList();
    Iterator it = multiheadGroups.values().iterator();
    while (it.hasNext())
    {
      list.add(it.next());
    }
    return list;
  }

  private static String randomHexBytes(int numBytes)
  {
    // Each call seeds a new Random.
    byte[] rnd = new byte[numBytes];
    new Random().nextBytes(rnd);
    StringBuffer sb = new StringBuffer(2 * numBytes);
    for (int i = 0; i < numBytes; i++)
    {
      // Masking turns the signed byte into 0 to 255; values below 0x10 get a leading zero, so each
      // byte is two characters and 16 bytes give 32 hex characters.
      int b = rnd[i] & 0xff;
      if (b < 0x10)
      {
        sb.append('0');
      }
      sb.append(Integer.toHexString(b));
    }
    return sb.toString();
  }

  private ArrayList getClientKeys(int confirmedCount, int notConfirmedCount)
  {
    ArrayList clientKeys = new ArrayList();
    // Confirmed keys come first and unconfirmed keys follow, and each id serves as both the first
    // and the second constructor argument.
    for (int i = 0; i < confirmedCount; i++)
    {
      String id = randomHexBytes(16);
      ClientKey key = new ClientKey(id, id, "confirmed");
      clientKeys.add(key);
    }

    for (int i = 0; i < notConfirmedCount; i++)
    {
      String id = randomHexBytes(16);
      ClientKey key = new ClientKey(id, id, "unconfirmed");
      clientKeys.add(key);
    }
    return clientKeys;
  }

  private void addDTU(
    String id, 
    String location, 
    String description,
    int      confirmedCount, 
    int      unConfirmedCount, 
    int      clientKeyStatus,
    String runtime)
  {
    ArrayList clientKeys = getClientKeys(confirmedCount, unConfirmedCount);
    // The unit is stored under the padded id, so later lookups must use the padded form.
    String id2 = reformatId(id);
    // A unit that is down has no server, so it does not count as connected.
    DesktopUnit dtu = new DesktopUnit(id2, location, description, "", "", "Down".equals(runtime) ? null : "", "", "", clientKeys, clientKeyStatus, false, "", "", true);
    dtuMap.put(id2, dtu);
  }

  private String reformatId(String id)
  {
    StringBuffer buffer = new StringBuffer(id);
    // For "64", fill is 10, so ten zeros are inserted at the front to give "000000000064"; when
    // fill is negative the loop does not run.
    int fill = DTU_ID_LENGTH - id.length();
    for (int i = 0; i < fill; i++)
    {
      buffer.insert(0, "0");
    }
    return buffer.toString();
  }

  private void initializeDtuData()
  {
    for (int i = DTU_START_INDEX; i <= (DTU_START_INDEX + DTU_NUMBER); i++)
    {
      // The id is the hex form of i, while the room number uses decimal, so i = 100 gives the id
      // "000000000064" and the room "Rm. 6.100".
      addDTU(Integer.toHexString(i), "Ham-01 / Rm. 6." + i, "QA lab", 1, 0, 1, "Up");
    }

    // These ids are already twelve characters long and are stored unchanged; the first three are
    // the default token readers.
    addDTU("040020f94f8a",  "Ham-01 / Rm. 5.12",
      "Developer Center", 1, 0, 1, "");
    addDTU("050020f94f8a",  "Ham-01 / Rm. 5.12",
      "Developer Center", 1, 0, 1, "Down");
    addDTU("060020f94f8a",  "Ham-01 / Rm. 5.12",
      "Developer Center", 0, 2, 5, "Down");
    addDTU("070020f94f8a",  "Ham-01 / Rm. 5.12",
      "Developer Center", 0, 0, 2, "Down");
    addDTU("080020f94e8a",  "Ham-01 / Rm. 4.06",
      "Public kiosk",     0, 3, 5, "Up");
    addDTU("080020f94e8b",  "Ham-01 / Rm. 4.06",
      "Public kiosk",     1, 0, 1, "Up");
    addDTU("080020f94e9e",  "Ham-01 / Rm. 4.06",
      "Public kiosk",     1, 0, 1, "Up");
    addDTU("080020f94e9f",  "Ham-01 / Rm. 4.06",
      "Public kiosk",     1, 0, 1, "Up");
    addDTU("080020f94f8a",  "Ham-01 / Rm. 5.12",
      "Developer Center", 1, 0, 1, "Up");
    addDTU("080020f94f8a",  "Ham-01 / Rm. 5.12",
      "Developer Center", 1, 0, 1, "Up");
    // One iterator is passed to every call, so each group takes the next unused units and no two
    // groups share a unit. The groups need 6 + 12 + 4 + 4 + 2 + 6 = 34 units, which the map holds.
    // Which units each group gets follows HashMap iteration order. Asking for more units than
    // remain would make next() throw NoSuchElementException.
    Iterator it = dtuMap.values().iterator();
    addMultiheadGroup("Demo Multihead", 2, 3, it);
    addMultiheadGroup("Large Screen", 4, 3, it);
    addMultiheadGroup("Workspace A", 1, 4, it);
    addMultiheadGroup("Workspace B", 2, 2, it);
    addMultiheadGroup("Airport", 1, 2, it);
    addMultiheadGroup("Public Information", 2, 3, it);
  }

  private void addMultiheadGroup(String name, int rows, int columns, Iterator it)
  {
    // The ids are filled row by row, so for 2 rows by 3 columns, index 0 to 2 is the first row and
    // index 3 to 5 is the second.
    String[] dtuIds = new String[rows * columns];
    int index = 0;
    for (int y = 0; y < rows; y++)
    {
      for (int x = 0; x < columns; x++)
      {
        DesktopUnit dtu = (DesktopUnit)it.next();
        dtuIds[index] = dtu.getId();
        index++;
      }

    }
    // The first unit's id is also passed as a separate argument.
    MultiheadGroup group = new MultiheadGroup(name, rows, columns, dtuIds[0], dtuIds);
    // reflect group change in DesktopUnit object
    for (int i = 0; i < dtuIds.length; i++)
    {
      // Each member unit is tagged with the group name through setGroup.
      getDTU(dtuIds[i]).setGroup(name);
    }
    multiheadGroups.put(name, group);
  }

  public List getHosts()
  {
    // Each call builds new Host objects, so restart status set on the previous list does not carry
    // over.
    hosts = new ArrayList();
    hosts.add( new Host(getCurrentHostName(), "111.1.1.1", 0, true, false, false, null));
    hosts.add( new Host("Mockup server 1", "111.1.1.2", 0, true, true, false, null));
    hosts.add( new Host("Mockup server 2", "222.1.1.3", 0, true, false, true, null));
    hosts.add( new Host("Mockup server 3", "333.1.1.4", 0, true, false, false, null));
    return hosts;
  }
  
  public List getHostsWithInterfaces(String hostname)
  {
    return hostsWithInterfaces;
  }
  
  public String getPrimaryHostName()
  {
    // This returns a fixed name, not the local host name.
    return "zee";
  }

  public long[] getDiskSpace(String server)
  {
    // The server is ignored; the array is [total, total minus used, used].
    long[] info = new long[3];
    info[0] = DISKSPACE_TOTAL;
    info[1] = DISKSPACE_TOTAL - DISKSPACE_USED;
    info[2] = DISKSPACE_USED;
    return info;
  }
  
  public String getSoftwareVersion()
  {
    return SRSS_VERSION;
  }

  public long[] getSwapSpace()
  {
    long[] info = new long[3];
    info[0] = DISKSPACE_TOTAL;
    info[1] = DISKSPACE_TOTAL - DISKSPACE_USED;
    info[2] = DISKSPACE_USED;
    return info;
  }
  
  public int[] getSessionNumbers(String server)
  {
    // A new map is built on each call; a server that is not one of the three keys gives null.
    HashMap map = new HashMap();
    map.put("zee", ZEE_SESSIONS);
    map.put("splinter", SPLINTER_SESSIONS);
    map.put("augustus", AUGUSTUS_SESSIONS);
    return (int[])map.get(server);
  }
  
  public void restartHost(String host, boolean cold)
  {
    Host currentHost = null;
    Host restartedHost = null;
    try
    {
      // Every host with a matching name is marked "restarting", and the last match is kept.
      for ( int i=0; i < hosts.size(); i++ ) {
        currentHost = (Host)hosts.get(i);
        if ( currentHost!=null && host.equals( currentHost.getName() ) )
        {
          currentHost.setRestartStatus("restarting");
          restartedHost = currentHost;
        }
      }

      // This blocks the calling thread for 30 seconds. If it is interrupted, the catch skips the
      // status update and the host stays "restarting".
      Thread.currentThread().sleep( RESTART_TIME );
      if (restartedHost!=null)
        restartedHost.setRestartStatus("restart_done");
    }
    catch(InterruptedException e)
    {
    }
  }
  
  /**
   * This does nothing, so startTimes comes back unchanged.
   */
  public void getStartTimes(String hosts, int[] startTimes)
  {
  }

  public String getCurrentHostName()
  {
    String hostName;
    try
    {
      hostName = InetAddress.getLocalHost().getHostName();
    }
    catch (UnknownHostException ex)
    {
      // When the local name cannot be resolved, this falls back to "localhost".
      hostName = "localhost";
    }
    return hostName;
  }
  
  public Devices getDevices()
  {
    ctx.getLogger().info("Retrieving devices");
    return new Devices(devices);
  }
  
  public void saveDevices(Devices devices)
  {
    ctx.getLogger().info("Modifying devices");
    // The store keeps a new Devices object built from the argument, not the caller's object.
    this.devices = new Devices(devices);
  }
  
  public List getSessions(String search, String status)
  {
    ctx.getLogger().info("Retrieving sessions");
    // The search and status arguments are ignored, and every session is returned.
    return new ArrayList(sessions);
  }
  
  public void terminate(Session session)
  {
    // List.remove matches by equals and removes at most one element.
    sessions.remove(session);
  }
  
  
  public void terminateSession(String server, String id, String token)
  {
    ctx.getLogger().info("Terminating sessions");
    Iterator it = sessions.iterator();
    while (it.hasNext())
    {
      Session session = (Session)it.next();
      // Objects.equals lets a null field match a null argument.
      if (Objects.equals(session.getServer(), server) && Objects.equals(session.getDisplay(), id)
        && Objects.equals(session.getTokenID(), token))
      {
        sessions.remove(session);
        // The break is needed because removing through the list while iterating would make the
        // next it.next() throw ConcurrentModificationException.
        break;
      }
    }
  }
  
  public List searchUsers(String criteria)
  {
    ctx.getLogger().info("Retrieving users");
    // The criteria are ignored, and every user is returned.
    return new ArrayList(userMap.values());
  }
  
  public List getUsers(String criteria)
  {
    ctx.getLogger().info("Retrieving users");
    return new ArrayList(userMap.values());
  }
  
  public List getCurrentTokens()
  {
    ctx.getLogger().info("Retrieving current tokens");
    return new ArrayList(currentTokens);
  }
  
  public User getUser(String userId)
  {
    ctx.getLogger().info("Retrieving data for user: id=" + userId);
    return (User)userMap.get(userId);
  }

  public String addUser(String name, String description, String tokenId)
  {
    ctx.getLogger().info("Adding new user: name=" + name + " description=" + description + " tokenId=" + tokenId);
    
    // The token id is also used as the user id, so "abc" gives the user "abc" with the logical
    // token "user.abc", session type 0 and one enabled raw token; reusing an id replaces that
    // user.
    RawToken rawToken = new RawToken(tokenId, true);
    ArrayList rawTokens = new ArrayList();
    rawTokens.add(rawToken);
    
    LogicalToken logicalToken = new LogicalToken("user." + tokenId, 0, rawTokens);
    ArrayList logicalTokens = new ArrayList();
    logicalTokens.add(logicalToken);
    
    User user = new User(tokenId, name, description, logicalTokens);
    userMap.put(user.getId(), user);
    return user.getId();
  }

  public void deleteUser(String id)
  {
    ctx.getLogger().info("Deleting user: id=" + id);
    userMap.remove(id);
  }
  
  public void modifyUser(String id, String name, String description)
  {
    ctx.getLogger().info("Modifying user: id=" + id + " name=" + name + " description=" + description);
    // An unknown id makes user null, and the next line throws NullPointerException.
    User user = (User)userMap.get(id);
    user.setUserName(name);
    user.setDescription(description);
  }

  public String getUnixUserComment(String username)
  {
    return null;
  }
  
  public boolean isKioskConfigured()
  {
    return true;
  }
  
  public boolean isKioskInstalled()
  {
    return true;
  }

  public boolean isNscmSupported()
  {
    return true;
  }

  public Policy getPolicy()
  {
    ctx.getLogger().info("Retrieving policy: " + policy.getContent());
    // The stored object itself is returned, so changes a caller makes to it reach the store.
    return policy;
  }

  public void modifyPolicy(Policy policy)
  {
    ctx.getLogger().info("Modifying policy: " + policy.getContent());
    // Only the content is copied, so the stored Policy stays the same instance that getPolicy
    // handed out earlier.
    this.policy.setContent(policy.getContent());
  }
  
  public void modifyPassword(String user, String password) throws ServiceException
  {
    // The password is neither checked nor stored; this method only logs.
    ctx.getLogger().info("Modifying password");
  }
  
  public Security getSecurity()
  {
    ctx.getLogger().info("Retrieving security");
    return new Security(security);
  }
  
  public void saveSecurity(Security security)
  {
    ctx.getLogger().info("Modifying security: " + security);
    this.security = new Security(security);
  }

  public List getPackages()
  {
    ctx.getLogger().info("Retrieving packages");
    return new ArrayList(packages);
  }
  
  public List getRegisteredSmartCards()
  {
    ctx.getLogger().info("Retrieving registered smart cards");
    return new ArrayList(registeredSmartCards);
  }
  
  public List getAvailableSmartCards()
  {
    ctx.getLogger().info("Retrieving available smart cards");
    return new ArrayList(availableSmartCards);
  }
  
  public void saveSmartCards(List smartCards)
  {
    ctx.getLogger().info("Saving smart cards");
    // The registered list is rebuilt from scratch on every save.
    registeredSmartCards = new ArrayList();
    for (int i = 0; i < smartCards.size(); i++)
    {
      SmartCard smartCard = (SmartCard)smartCards.get(i);
      SmartCard availableSmartCard = null;
      for (int j = 0; j < availableSmartCards.size(); j++)
      {
        availableSmartCard = (SmartCard) availableSmartCards.get(j);
        if (smartCard.getName().equals(availableSmartCard.getName()) &&
          smartCard.getVersion().equals(availableSmartCard.getVersion()))
        {
          break;
        }
        else
        {
          // The variable is reset on each mismatch, so after the loop a null means no available
          // card had the same name and version.
          availableSmartCard = null;
        }
      }
      if (availableSmartCard != null)
      {
        // The matching available instance is stored, not the caller's card; inputs with no match
        // are dropped, and a repeated input is added twice.
        registeredSmartCards.add(availableSmartCard);
      }
    }
  }

  public void deleteToken(String id)
  {
    ctx.getLogger().info("Deleting token: id=" + id);
    for (Iterator iter = userMap.values().iterator(); iter.hasNext();)
    {
      User user = (User)iter.next();
      List logicalTokens = user.getLogicalTokens();
      for (int i = 0; i < logicalTokens.size(); i++)
      {
        LogicalToken logicalToken = (LogicalToken)logicalTokens.get(i);
        List rawTokens = logicalToken.getRawTokens();
        for (int j = 0; j < rawTokens.size(); j++)
        {
          RawToken rawToken = (RawToken)rawTokens.get(j);
          if (id.equals(rawToken.getId()))
          {
            // Returning right after the removal keeps the index loop from running over the shifted
            // list; the logical token stays even if it is now empty.
            rawTokens.remove(rawToken);
            return;
          }
        }
      }
    }
  }

  public void addToken(String tokenId, String userId, boolean enabled)
  {
    ctx.getLogger().info("Adding token " + tokenId + " to user " + userId);
    User user = (User)userMap.get(userId);
    List logicalTokens = user.getLogicalTokens();
    // The token is appended to the user's first logical token, with no check for duplicates; an
    // unknown user throws.
    LogicalToken logicalToken = (LogicalToken)logicalTokens.get(0);
    List rawTokens = logicalToken.getRawTokens();
    rawTokens.add(new RawToken(tokenId, enabled));
  }

  public void modifyToken(String tokenId, boolean enabled)
  {
    for (Iterator iter = userMap.values().iterator(); iter.hasNext();)
    {
      User user = (User)iter.next();
      List logicalTokens = user.getLogicalTokens();
      for (int i = 0; i < logicalTokens.size(); i++)
      {
        LogicalToken logicalToken = (LogicalToken)logicalTokens.get(i);
        List rawTokens = logicalToken.getRawTokens();
        for (int j = 0; j < rawTokens.size(); j++)
        {
          RawToken rawToken = (RawToken)rawTokens.get(j);
          if (tokenId.equals(rawToken.getId()))
          {
            // Only the first raw token found with that id across all users is changed.
            rawToken.setEnabled(enabled);
            return;
          }
        }
      }
    }
  }

  public void setSessionType(String dtuId, int sessionType) throws ServiceException
  {
    ctx.getLogger().info("Setting session type of " + dtuId + " to " + sessionType);
    for (Iterator iter = userMap.values().iterator(); iter.hasNext();)
    {
      User user = (User)iter.next();
      List logicalTokens = user.getLogicalTokens();
      for (int i = 0; i < logicalTokens.size(); i++)
      {
        LogicalToken logicalToken = (LogicalToken)logicalTokens.get(i);
        // The id is matched against logical token ids. Every match, across all users, is replaced.
        if (logicalToken.getId().equals(dtuId))
        {
          // A new token carries the new session type over the same raw token list, and setUser
          // links it back to its owner.
          LogicalToken changed = new LogicalToken(dtuId, sessionType, logicalToken.getRawTokens());
          changed.setUser(user);
          logicalTokens.set(i, changed);
        }
      }
    }
  }

  public int getSessionType(String dtuId) throws ServiceException
  {
    for (Iterator iter = userMap.values().iterator(); iter.hasNext();)
    {
      List logicalTokens = ((User)iter.next()).getLogicalTokens();
      for (int i = 0; i < logicalTokens.size(); i++)
      {
        LogicalToken logicalToken = (LogicalToken)logicalTokens.get(i);
        if (logicalToken.getId().equals(dtuId))
        {
          return logicalToken.getSessionType();
        }
      }
    }
    // 0 is returned when no logical token has that id.
    return 0;
  }
      
  public Kiosk getKiosk() throws ServiceException
  {
    ctx.getLogger().info("Retrieving Kiosk Mode configuration");
    if (kiosk == null)
    {
      // After deleteKiosk this throws until saveKiosk stores a new configuration.
      throw new ServiceException("kiosk_alert_get", ServiceException.UT_NOTFOUND);
    }
    return new Kiosk(kiosk);
  }

  public void deleteKiosk()
  {
    ctx.getLogger().info("Deleting Kiosk Mode configuration");
    kiosk = null;
  }

  public void saveKiosk(Kiosk kiosk)
  {
    ctx.getLogger().info("Saving Kiosk Mode configuration");
    // The caller's object is stored as it is, while getKiosk returns a new Kiosk built from it.
    this.kiosk = kiosk;
  }

  public List getKioskSessionDescriptors()
  {
    ctx.getLogger().info("Retrieving Kiosk Mode session descriptors");
    return new ArrayList(sessionDescriptors);
  }
  
  public List getKioskApplicationDescriptors()
  {
    ctx.getLogger().info("Retrieving Kiosk Mode application descriptors");
    return new ArrayList(applicationDescriptors);
  }
  
  private void initializeUserData()
  {
    // Two users are built, each with one logical token holding four enabled raw tokens; their
    // session types are 2 and 1.
    ArrayList rawTokens = new ArrayList();
    rawTokens.add(new RawToken("raw.token.1", true));
    rawTokens.add(new RawToken("raw.token.2", true));
    rawTokens.add(new RawToken("raw.token.3", true));
    rawTokens.add(new RawToken("raw.token.4", true));

    ArrayList logicalTokens = new ArrayList();
    logicalTokens.add(new LogicalToken("logical.token.1", 2, rawTokens));
    
    User user = new User("user.1", "Alex Example", "Apollo developer", logicalTokens);
    userMap.put(user.getId(), user);
    
    rawTokens = new ArrayList();
    rawTokens.add(new RawToken("raw.token.5", true));
    rawTokens.add(new RawToken("raw.token.6", true));
    rawTokens.add(new RawToken("raw.token.7", true));
    rawTokens.add(new RawToken("raw.token.8", true));

    logicalTokens = new ArrayList();
    logicalTokens.add(new LogicalToken("logical.token.2", 1, rawTokens));

    user = new User("user.2", "Sam Sample", "Apollo developer", logicalTokens);
    userMap.put(user.getId(), user);
  }
}
