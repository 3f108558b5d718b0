/*
 * Binds the Datastore interface to a native shared library through JNI. The constructor loads the
 * library, and every other method is a native call whose body lives in that library. Callers pass
 * plain strings and flags, and get back strings, lists, arrays or domain objects such as
 * DesktopUnit, User and MultiheadGroup. Failures reach the caller as ServiceException only on the
 * methods that declare it. An instance must be constructed before any method is used, since JNI
 * resolves native methods only against libraries that are already loaded.
 */
package com.sun.ut.service.jni;

import com.sun.ut.service.DesktopUnit;
import com.sun.ut.service.MultiheadGroup;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.User;

import java.util.List;

/**
 * Native Datastore implementation based on JNI
 */
public class NativeDatastore implements Datastore {

    /**
     * Directory used only by the fallback load. It ends with a slash so that joining it with
     * PREFIX, LIBRARY_NAME and SUFFIX yields /opt/SUNWut/lib/libutwebadmin.so.
     */
    public static final String LD_LIBRARY_PATH = "/opt/SUNWut/lib/";
    public static final String PREFIX = "lib";
    public static final String SUFFIX = ".so";
    /**
     * Bare name passed to System.loadLibrary, which maps it to the platform file name (lib...so on
     * Unix-like systems) and searches java.library.path for it.
     */
    public static final String LIBRARY_NAME ="utwebadmin";

    /**
     * Tries the library search path first and falls back to the fixed install directory. If the
     * fallback also fails, its UnsatisfiedLinkError is not caught and leaves the constructor, so
     * no instance is produced. Within one class loader, asking for an already loaded library again
     * does not load it a second time.
     */
    public NativeDatastore() {
        try {
            System.loadLibrary(LIBRARY_NAME);
        } catch (UnsatisfiedLinkError ex) {
            // fall back to the absolute install location
            System.load(LD_LIBRARY_PATH + PREFIX
                + LIBRARY_NAME + SUFFIX);
        }
    }

    /**
     * Declares no ServiceException, unlike most methods here, so callers receive no checked
     * failure from it.
     */
    public native void publishEvent(String source, String className,
        String message, String details, int severity);

    public native String getAdminUsers()
            throws ServiceException;

    public native List getHosts()
            throws ServiceException;

    public native List getHostsWithInterfaces(String prefix)
            throws ServiceException;

    public native String getPrimaryHostname()
            throws ServiceException;

    public native int[] getHostStartTimes(String host, boolean currentServer)
            throws ServiceException;

    /**
     * ServerTest reads the result for the given path as total, available and occupied space at
     * indexes 0, 1 and 2.
     */
    public native long[] getDiskSpace(String path)
            throws ServiceException;

    /**
     * ServerTest reads this result with the same three-slot layout as getDiskSpace.
     */
    public native long[] getSwapSpace() throws ServiceException;

    public native List getSessions(String user, String primary)
            throws ServiceException;

    public native int[] getSessionNumbers(String primary)
            throws ServiceException;

    public native void addDTU(String dtu, String name, String loc)
            throws ServiceException;

    public native void deleteDTU(String dtu)
            throws ServiceException;

    public native void modifyDTU(String dtu, String name, String loc)
            throws ServiceException;

    public native DesktopUnit getDTU(String dtu, boolean hard)
            throws ServiceException;

    public native List getDTUs(String user)
            throws ServiceException;

    public native List getConnectedDTUs(String dtu)
            throws ServiceException;

    /**
     * Returns a plain count and declares no ServiceException, unlike getConnectedDTUs.
     */
    public native int getNumberOfConnectedDTUs(String dtu);

    public native String getTokenFromDTU(String dtu, String name)
            throws ServiceException;

    public native List getTokenReaders()
            throws ServiceException;

    public native String getTokenFromReader(String name)
            throws ServiceException;

    public native List getMultiheadGroups()
            throws ServiceException;

    public native MultiheadGroup getMultiheadGroup(String name)
            throws ServiceException;

    public native void confirmClientKey(String addr, String dtuName,
        String host)
            throws ServiceException;

    public native void deleteClientKeys(List dtuKeys, String host)
            throws ServiceException;

    /**
     * Declares no ServiceException, unlike getUser and the other user methods.
     */
    public native String getUserComment(String user);

    public native List getUsers(String filter)
            throws ServiceException;

    public native User getUser(String userName)
            throws ServiceException;

    public native void deleteUser(String userName)
            throws ServiceException;

    public native String addUser(String name, String password, String comment)
            throws ServiceException;

    public native void modifyUser(String name, String password, String comment)
            throws ServiceException;

    public native List getCurrentTokens()
            throws ServiceException;

    public native void deleteToken(String token)
            throws ServiceException;

    public native void addToken(String token, String comment, boolean hex)
            throws ServiceException;

    public native void modifyToken(String token, boolean notify)
            throws ServiceException;

    public native void setSessionType(String host, int type)
            throws ServiceException;

    public native int getSessionType(String host)
            throws ServiceException;

    /**
     * Returns the option string that Policy parses. PolicyTest reads it back after modifyPolicy
     * and expects it to be non-null.
     */
    public native String getPolicy()
            throws ServiceException;

    /**
     * Takes the string built by Policy.getContent. PolicyTest also passes an empty string to store
     * a policy with no options.
     */
    public native void modifyPolicy(String policy)
            throws ServiceException;

    /**
     * Returns the string that Security parses. SecurityTest compares all six of its fields with
     * what was last saved.
     */
    public native String getSecurity()
            throws ServiceException;

    public native void saveSecurity(String security)
            throws ServiceException;

    public native void modifyPassword(String password, String url)
            throws ServiceException;

    public native List getAvailableSmartCards()
            throws ServiceException;

    public native List getRegisteredSmartCards()
            throws ServiceException;

    public native void saveSmartCards(List smartCards)
            throws ServiceException;

    /**
     * KioskTest expects this to return exactly the string last passed to saveKiosk.
     */
    public native String getKiosk()
            throws ServiceException;

    public native void saveKiosk(String kiosk)
            throws ServiceException;
}
