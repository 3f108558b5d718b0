package auth.utauthd;

import auth.admin.CommandToGroup;
import auth.sdk.DTUInfo;
import auth.sdk.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;

/**
 * Finds terminals across the servers of the trusted group.
 */
public class GroupManager {

    /**
     * Asks every server of the group for its status and returns the address
     * of the one whose daemon holds the primary terminal, or null when none does.
     */
    public static String findPrimary(String primaryId, String terminalIPA) {
        CommandToGroup group = new CommandToGroup("status");
        String[] hosts = group.getGroup();
        try {
            InputStream[] replies = group.issueCommandToGroup();
            for (int i = 0; i < replies.length; i++) {
                DTUInfo[] terminals = DTUInfo.buildArray(replies[i]);
                replies[i].close();
                for (int j = 0; j < terminals.length; j++) {
                    if (primaryId.equals(terminals[j].getTermCID())) {
                        return InetAddress.getByName(hosts[i]).getHostAddress();
                    }
                }
            }
        } catch (IOException e) {
            Log.notice("GroupManager.findPrimary " + primaryId + ": " + e);
        }
        return null;
    }
}
