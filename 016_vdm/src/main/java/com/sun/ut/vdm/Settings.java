package com.sun.ut.vdm;

import com.sun.ut.vdm.api.ClientException;
import com.sun.ut.vdm.util.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

/**
 * Encapsulation of Settings
 */
class Settings {

    public String username           = "";
    public String password           = "";
    public String server             = "";
    public int port                  = 443;
    public String protocol           = "https";
    public int timeOut               = 180;
    public String uttsc              = "/opt/SUNWuttsc/bin/uttsc";
    public String domain             = "";
    public List<String> domains      = new LinkedList<String>();
    public List<String> uttscArgs    = new LinkedList<String>();
    public URL url                   = null;
    public String token              = null;
    public boolean autoPickDesktop   = true;


    /**
     * Options are read in order, and a later option overrides an earlier one. Options that take a
     * value are ignored when they are the last argument, and unknown options are skipped without
     * an error.
     */
    public Settings(String args[]) throws ClientException {
        boolean portSet = false;
        int i = 0;
        for (i = 0; i < args.length; i++) {
            if ("-http".equals(args[i])) {
                protocol = "http";
            } else if ("-https".equals(args[i])) {
                protocol = "https";
            } else if ("-no-auto-login".equals(args[i])) {
                autoPickDesktop = false;
            } else if ("-w".equals(args[i])) {
                // Password from STDIN
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
                    String s = reader.readLine();
                    if (s == null || s.equals("")) {
                      throw new ClientException("Error reading in password");
                    }
                    password = s;
                    reader.close();
                } catch (Exception e) {
                    throw new ClientException("Error reading in password");
                }
            } else if ("--".equals(args[i])) {
                i++;
                break;
            } else if (i < args.length -1) {
                if ("-s".equals(args[i])) {
                    i++;
                    String name = args[i];
                    String ip = null;
                    // The server is stored as a resolved IP address. If the name cannot be
                    // resolved, it is kept exactly as given.
                    try {
                        InetAddress addr = InetAddress.getByName(name);
                        ip = addr.getHostAddress();
                    } catch (Exception e) {
                        ip = name;
                    }
                    server = ip;
                } else if ("-m".equals(args[i])) {
                    i++;
                    username = args[i];
                } else if ("-d".equals(args[i])) {
                    i++;
                    domain = args[i];
                } else if ("-uttsc".equals(args[i])) {
                    i++;
                    uttsc = args[i];
                } else if ("-t".equals(args[i])) {
                    try {
                        i++;
                        timeOut = Integer.parseInt(args[i]);
                    } catch (NumberFormatException e) {
                        throw new ClientException(I18N.get("INVALID_TIMEOUT")
                                                  + args[i]);
                    }
                } else if ("-p".equals(args[i])) {
                    try {
                        i++;
                        port = Integer.parseInt(args[i]);
                        portSet = true;
                    } catch (NumberFormatException e) {
                        throw new ClientException(I18N.
                          get("INVALID_PORT_NUMBER") + args[i]);
                    }
                }
            }
        }

        for (; i < args.length; i++) {
            uttscArgs.add(args[i]);
        }

        // An explicit -p always wins; otherwise the port follows the protocol chosen last.
        if (! portSet) {
            // This is a protocol based default port.
            if ("http".equals(protocol)) {
                port = 80;
            } else if ("https".equals(protocol)) {
                port = 443;
            }
        }

        // SUN_SUNRAY_TOKEN is used only when set and non-empty; otherwise token stays null.
        if (!Utils.empty(Utils.getEnv("SUN_SUNRAY_TOKEN"))) {
            token = Utils.getEnv("SUN_SUNRAY_TOKEN");
        }

        // A server is required, and the URL is always built with the root path.
        if (Utils.empty(server)) {
            throw new ClientException(I18N.get("NO_VDM_SERVER_CONFIGURED"));
        }
        try {
            url = new URL(protocol, server, port, "/");
        } catch (MalformedURLException e) {
            throw new ClientException(I18N.get("INVALID_URL")
                                      + e.getMessage());
        }
    }
}
