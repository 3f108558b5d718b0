/*
 * Holds one terminal's status as key/value strings with lower-cased keys, parsed from the daemon's
 * reply. Instances come only from buildArray, which reads a stream of begin/end blocks and yields
 * one object per block. Each getter reads one fixed key and returns null when the block did not
 * carry it.
 */
package auth.sdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.Vector;

/**
 *  An object of this class specifies a status of DTU
 *
 *  <pre>
 *  Format of the text parsed: one DTU per block of 'key=value' lines
 *  begin
 *  key=value
 *  ...
 *  end
 *  </pre>
 *  Keys are stored lower-cased.
 */

public class DTUInfo extends Properties {
    private static final String SCCS_ID = "@(#)DTUInfo.java\t1.2 02/10/10 ACME";
    // Format parsing information
    private static final String BEGIN_TAG = "begin";
    private static final String END_TAG = "end";

    // Possible Property Keys
    private static final String TERMID_KEY = "terminalid";
    private static final String TERMCID_KEY = "terminalcid";
    private static final String TERMMODEL_KEY = "terminalmodel";
    private static final String FIRMWARE_KEY = "firmware";
    private static final String BOOTLOADER_KEY = "boot";
    private static final String CONNECTED_KEY = "connected";
    private static final String CREATETIME_KEY = "createtime";
    private static final String CONNECTTIME_KEY = "connecttime";
    private static final String TERMIP_KEY = "terminalipa";
    private static final String TERMPORT_KEY = "terminalport";
    private static final String LOCALNAME_KEY = "localname";
    private static final String GLOBALNAME_KEY = "globalname";
    private static final String MODULENAME_KEY = "modulename";
    private static final String SESSIONMANAGER_KEY = "sessionmanagerid";
    private static final String SERVICEINIT_KEY = "serviceinitcommand";
    private static final String TOKENNAME_KEY = "tokenname";
    private static final String CLIENTCREATED_KEY = "clientcreated";
    private static final String LIFETIME_KEY = "lifetime";
    private static final String TERMPACKETS_KEY = "terminalpackets";
    private static final String TERMLOSTPACKETS_KEY = "terminallostpackets";
    private static final String TERMCONNECTTIME_KEY = "terminalconnecttime";
    private static final String TERMIDLETIME_KEY = "terminalidletime";
    private static final String TERMBYTES_KEY = "terminalbytes";
    private static final String TERMLATENCY_KEY = "terminallatency";
    private static final String TERMBARRIER_KEY = "terminalbarrierlevel";
    private static final String MHGROUPNAME_KEY = "multiheadgroupname";
    private static final String MHTERMINDEX_KEY = "multiheadterminalindex";
    private static final String MHDATA_KEY = "multiheaddata";
    private static final String MHPRIMARY_KEY = "multiheadprimary";
    private static final String CRYPTUP_KEY = "encryptuptype";
    private static final String CRYPTDOWN_KEY = "encryptdowntype";
    private static final String AUTHUP_KEY = "authenticateuptype";
    private static final String AUTHDOWN_KEY = "authenticatedowntype";
    private static final String SECURITYMODE_KEY = "securitymode";

    /**
     * Because the constructor is private, objects are built only by buildArray and carry no
     * default Properties, so getProperty has nothing to fall back to.
     */
    private DTUInfo() {
    }

    /**
     * Returns an array of DTUInfo objects
     **/
    public static DTUInfo[] buildArray(InputStream is) throws IOException {
        // Lines are decoded in the platform default charset, and the stream is not closed here;
        // closing it is left to the caller.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        Vector dtuv = new Vector(20);
        String tmp = null;
        DTUInfo dtu = null;
        int sep = 0;
        DTUInfo[] retEmptyArray = new DTUInfo[0];

        // Everything before the first line equal to begin, ignoring case, is skipped. If the
        // stream ends first, tmp is null, the outer loop never runs and an empty array is
        // returned.
        while ((tmp = br.readLine()) != null) {
            if (tmp.equalsIgnoreCase(BEGIN_TAG)) break;
        }
        while (tmp != null) {
            dtu = new DTUInfo();
            // Lines are split at the first '=' only, so Boot=a=b stores key boot with value a=b.
            // Neither side is trimmed, lines without '=' are dropped, and a repeated key keeps its
            // last value.
            for (; (tmp = br.readLine()) != null; ) {
                // A line counts as a tag only when it is exactly begin or end apart from case, so
                // " end" with a leading space does not end the block.
                if (tmp.equalsIgnoreCase(END_TAG)) break;
                if ((sep = tmp.indexOf('=')) != -1)
                    dtu.put(tmp.substring(0, sep).toLowerCase(),
                            tmp.substring(sep + 1));
            }
            // A block cut short by the end of the stream is still added with whatever pairs it
            // had, so a truncated reply yields a partial last entry rather than an error.
            dtuv.addElement(dtu);
            // Text between an end and the next begin is discarded; reaching the end of the stream
            // here leaves tmp null and stops the outer loop.
            for (; (tmp = br.readLine()) != null; ) {
                if (tmp.equalsIgnoreCase(BEGIN_TAG)) break;
            }
        }

        // Passing a zero-length array makes toArray allocate a DTUInfo[] of the right size, so the
        // cast holds.
        return (DTUInfo[]) dtuv.toArray(retEmptyArray);
    } // end buildArray()

    /**
     * Each getter returns the text that followed the first '=' on its line, untrimmed and
     * unparsed, so times, counts and ports all stay strings.
     */
    public String getTermID() {
        return getProperty(TERMID_KEY);
    }

    public String getTermCID() {
        return getProperty(TERMCID_KEY);
    }

    public String getTermModel() {
        return getProperty(TERMMODEL_KEY);
    }

    public String getFirmware() {
        return getProperty(FIRMWARE_KEY);
    }

    public String getBootloader() {
        return getProperty(BOOTLOADER_KEY);
    }

    public String getConnected() {
        return getProperty(CONNECTED_KEY);
    }

    public String getCreateTime() {
        return getProperty(CREATETIME_KEY);
    }

    public String getConnectTime() {
        return getProperty(CONNECTTIME_KEY);
    }

    /**
     * The address and the port arrive as separate keys and are never joined or validated here.
     */
    public String getTermIP() {
        return getProperty(TERMIP_KEY);
    }

    public String getTermPort() {
        return getProperty(TERMPORT_KEY);
    }

    public String getLocalName() {
        return getProperty(LOCALNAME_KEY);
    }

    public String getGlobalName() {
        return getProperty(GLOBALNAME_KEY);
    }

    public String getModuleName() {
        return getProperty(MODULENAME_KEY);
    }

    public String getSessionManager() {
        return getProperty(SESSIONMANAGER_KEY);
    }

    public String getServiceInit() {
        return getProperty(SERVICEINIT_KEY);
    }

    public String getTokenName() {
        return getProperty(TOKENNAME_KEY);
    }

    public String getClientCreated() {
        return getProperty(CLIENTCREATED_KEY);
    }

    public String getLifetime() {
        return getProperty(LIFETIME_KEY);
    }

    public String getTermPackets() {
        return getProperty(TERMPACKETS_KEY);
    }

    public String getTermLostPackets() {
        return getProperty(TERMLOSTPACKETS_KEY);
    }

    public String getTermConnectTime() {
        return getProperty(TERMCONNECTTIME_KEY);
    }

    public String getTermIdleTime() {
        return getProperty(TERMIDLETIME_KEY);
    }

    public String getTermByteCount() {
        return getProperty(TERMBYTES_KEY);
    }

    public String getTermLatency() {
        return getProperty(TERMLATENCY_KEY);
    }

    public String getTermBarrier() {
        return getProperty(TERMBARRIER_KEY);
    }

    /**
     * The multihead values are plain strings too; nothing in this class relates a secondary entry
     * to its primary.
     */
    public String getMHGroupName() {
        return getProperty(MHGROUPNAME_KEY);
    }

    public String getMHTermIndex() {
        return getProperty(MHTERMINDEX_KEY);
    }

    public String getMHData() {
        return getProperty(MHDATA_KEY);
    }

    public String getMHPrimary() {
        return getProperty(MHPRIMARY_KEY);
    }

    /**
     * The encryption and authentication type values are returned as sent, with no mapping to
     * constants.
     */
    public String getCryptUp() {
        return getProperty(CRYPTUP_KEY);
    }

    public String getCryptDown() {
        return getProperty(CRYPTDOWN_KEY);
    }

    public String getAuthUp() {
        return getProperty(AUTHUP_KEY);
    }

    public String getAuthDown() {
        return getProperty(AUTHDOWN_KEY);
    }

    public String getSecurityMode() {
        return getProperty(SECURITYMODE_KEY);
    }

}
