/*
 * Finds a package's base directory by running an external prodinfo command named from two system
 * properties, which have defaults, and returning the first line of its output.
 */
package com.sun.ut.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Prodinfo
{
    public static final String vendorPrefix = System.getProperty("PKG_VENDOR_PREFIX", "SUNW");
    public static final String optInstallDir = System.getProperty("PKG_OPT_INSTALLDIR", "SUNWut");

    public static String basedir(String suffix)
    {
        String retValue = null;
        // With the defaults and suffix "xyz", the package queried is "SUNWxyz".
        String cmd = "/etc/opt/" + optInstallDir + "/basedir/lib/utprodinfo -p "
                + vendorPrefix + suffix + " BASEDIR";
        try
        {
            Process p = Runtime.getRuntime().exec(cmd);
            BufferedReader cmdOut = new BufferedReader(new InputStreamReader
                    (p.getInputStream()));
            // Only the first output line is kept; null if the command printed nothing.
            retValue = cmdOut.readLine();
            cmdOut.close();
            p.getOutputStream().close();
            p.getErrorStream().close();
        }
        catch (IOException e)
        {
        }
        // Stays null when starting the command or reading its output throws.
        return retValue;
    }
}
