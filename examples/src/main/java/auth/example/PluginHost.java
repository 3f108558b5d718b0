/*
 * Runs one authentication plug-in from the command line, with this class standing in as the
 * AccessControl the plug-in calls back into. run builds the attribute table from the arguments and
 * passes that same table to isMyTokenType and to the host, so entries the plug-in adds appear in
 * later connect and disconnect output. Callbacks either print a line to out, answer with fixed
 * values, or forward to an Admin read from ADMIN_CONFIG on each lookup. Annotations live only in
 * this host's memory.
 */
package auth.example;

import auth.admin.Admin;
import auth.protocol.AuthWriter;
import auth.sdk.AccessControl;
import auth.sdk.AuthCallback;
import auth.sdk.Authentication;
import auth.sdk.AuthenticationClient;
import auth.sdk.DTUInfo;
import auth.sdk.LogicalToken;
import auth.sdk.RawToken;
import auth.utauthd.Crypto;

import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TreeMap;

/**
 * Example host for the authentication plug-ins: does the daemon's part and no more.
 * Usage: PluginHost class instanceName options [key=value ...] [-- command [key=value ...]] ...
 * Loads the plug-in through its static getAuthenticationObject(instanceName, options), calls
 * isMyTokenType with the attributes and, on a client, connReq, then message(command, params)
 * for each "--" segment ("close" calls close), printing what the plug-in did; what it sends to
 * the terminal comes out in the terminal protocol's format.
 */
public class PluginHost implements AccessControl {

    /**
     * admin() reads this path again on every token, primary-id or user-name lookup; nothing is
     * cached here.
     */
    private static final String ADMIN_CONFIG = "/etc/opt/SUNWut/utadmin.conf";

    /**
     * Names other than these three make getServiceStartCommand return null.
     */
    private final Hashtable services = new Hashtable();
    private final Hashtable annotations = new Hashtable();
    /**
     * The same Hashtable handed to isMyTokenType, so the connect and disconnect lines show any
     * entries the plug-in wrote into it.
     */
    private final Hashtable attributes;
    private final PrintStream out;

    public PluginHost(Hashtable attributes, PrintStream out) {
        this.attributes = attributes;
        this.out = out;
        services.put("default", "startsession");
        services.put("kiosk", "startsession -k");
        services.put("waitforprimary", "waitforprimary");
    }

    /**
     * Exits with status 0 once run returns; an exception from run leaves main without reaching
     * exit.
     */
    public static void main(String[] args) throws Exception {
        run(args, System.out);
        System.exit(0);
    }

    public static void run(String[] args, PrintStream out) throws Exception {
        // args[0] is the class name, args[1] the instance name and args[2] the option string.
        // Fewer than three arguments throws ArrayIndexOutOfBoundsException. The target is static,
        // so invoke gets a null receiver.
        Authentication plugin = (Authentication) Class.forName(args[0])
            .getMethod("getAuthenticationObject", String.class, String.class)
            .invoke(null, args[1], args[2]);
        // i is shared with the command loop below: after this loop it sits on the first "--", or
        // on args.length if there is none.
        int i = 3;
        Hashtable attributes = new Hashtable();
        for (; i < args.length && !args[i].equals("--"); i++) {
            put(attributes, args[i]);
        }
        PluginHost host = new PluginHost(attributes, out);
        AuthenticationClient client = plugin.isMyTokenType(attributes, host);
        // Printed after isMyTokenType so it includes what the plug-in added; TreeMap sorts the
        // keys for stable output.
        out.println("attributes " + new TreeMap(attributes));
        if (client == null) {
            out.println("client none");
            return;
        }
        out.println("client " + client.getClass().getName() + " local=" + client.getLocalName()
            + " global=" + client.getGlobalName() + " module=" + client.getModuleName()
            + " sessionManager=" + client.getSessionManagerId()
            + " init=" + client.getServiceInitCommand());
        out.println("connReq " + client.connReq(attributes));
        // Each pass starts with i on a "--", and args[++i] is the word after it. Example: for "--
        // close", "--" at index 5 gives command args[6], and the parameters start at 7. A trailing
        // "--" with nothing after it throws ArrayIndexOutOfBoundsException.
        while (i < args.length) {
            String command = args[++i];
            Hashtable params = new Hashtable();
            // Stops on the next "--" or the end, leaving i where the outer loop expects it.
            for (i++; i < args.length && !args[i].equals("--"); i++) {
                put(params, args[i]);
            }
            if (command.equals("close")) {
                client.close();
                out.println("close");
            } else {
                out.println("message " + command + " " + new TreeMap(params) + " " + client.message(command, params));
            }
        }
    }

    private static void put(Hashtable table, String pair) {
        // Splits at the first '=' only, so "a=b=c" stores key "a" with value "b=c". A pair with no
        // '=' gives eq = -1, and substring then throws StringIndexOutOfBoundsException.
        int eq = pair.indexOf('=');
        table.put(pair.substring(0, eq), pair.substring(eq + 1));
    }

    private static Admin admin() {
        return Admin.getAdmin(ADMIN_CONFIG);
    }

    public String getName() { return "PluginHost"; }

    public boolean createClient() { return true; }

    public String mapModuleToGlobalName(String module) { return module; }

    public boolean connect(String path) {
        out.println("connect " + path + " " + new TreeMap(attributes));
        return true;
    }

    public boolean connect(String path, InetAddress host, String port) {
        out.println("connect " + path + " " + host + ":" + port + " " + new TreeMap(attributes));
        return true;
    }

    public void disconnect(String message) {
        out.println("disconnect " + message + " " + new TreeMap(attributes));
    }

    public boolean send(String message, Hashtable params) {
        // The plug-in's message is rendered in the terminal protocol's format onto out; a null
        // result from write is reported as failure.
        return new AuthWriter(out).write(message, params) != null;
    }

    public String getDefaultSessionHost() { return "localhost"; }

    public int getDefaultSessionPort() { return 7007; }

    public String getServiceStartCommand(String name) { return (String) services.get(name); }

    public String getServiceStopCommand(String name) { return null; }

    public RawToken getRawToken(String aTokenID) { return admin().getRawToken(aTokenID); }

    public LogicalToken getLogicalToken(String aTokenID) { return admin().getLogicalToken(aTokenID); }

    public void annotate(String aKey, Object aValue) { annotations.put(aKey, aValue); }

    public Object getAnnotation(String aKey) { return annotations.get(aKey); }

    public Enumeration getAnnotationKeys() { return annotations.keys(); }

    public boolean isGroupManagerEnabled() { return true; }

    /**
     * Uses the terminalCID attribute; if that was not given, null is passed on to Admin.
     */
    public String getPrimaryId() { return admin().getDtuGrpPrimByDtuCID(getTerminalId(), "MULTIHEAD"); }

    public String getTerminalId() { return (String) attributes.get("terminalCID"); }

    /** The secondary joins here when this server's daemon holds the primary terminal. */
    public boolean addSecondary(String tokenSet, String tokenName) throws Exception {
        // Only reports the join: it returns true for the first running terminal whose CID equals
        // tokenSet and false when none does.
        DTUInfo[] terminals = new AuthCallback().status();
        for (int i = 0; i < terminals.length; i++) {
            if (tokenSet.equals(terminals[i].getTermCID())) {
                out.println("addSecondary " + tokenName + " to " + tokenSet);
                return true;
            }
        }
        return false;
    }

    public String getTokenSet() { return null; }

    public boolean redirect(Hashtable params, boolean authenticate) {
        out.println("redirect " + new TreeMap(params));
        return true;
    }

    public String getNormalisedUsername(String hookUser) { return admin().getNormalisedUsername(hookUser); }

    public Crypto getCrypto() { return null; }

    public Integer getAuthPort() { return Integer.valueOf(7009); }

    public void cleanUpOnRedirect() { out.println("cleanUpOnRedirect"); }
}
