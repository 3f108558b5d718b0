/*
 * Inserts pseudo tokens for several terminal ids into the TerminalGroup module and checks each
 * outcome: becoming group primary, joining as a secondary, being redirected to another host,
 * waiting for a missing primary, or being refused. The stub status servers supply the group
 * membership and are closed in finally.
 */
package auth.module.TerminalGroup;

import auth.example.Host;
import auth.protocol.Protocol;

import java.util.TreeMap;

import junit.framework.TestCase;
import stub.StatusServer;

public class TerminalGroupTest extends TestCase {

    private static final String TG = "auth.module.TerminalGroup.TerminalGroup";

    /**
     * Each insert uses the terminal id as token id and terminalCID, with a fixed terminal address.
     */
    private static String insert(String cid) throws Exception {
        return Host.run(TG, "tg", "", "event=insert", "type=pseudo", "id=" + cid, "terminalCID=" + cid,
                        "terminalIPA=192.0.2.99");
    }

    public void testPrimarySecondaryRedirectOrphan() throws Exception {
        StatusServer[] servers = Host.startStatusServers();
        try {
            assertTrue(insert("0800aa000001").contains("isTerminalGroupPrimary=true"));

            // Shares the 0800aa group with the first terminal, so it is added as a secondary of
            // 0800aa000001 and connects.
            String local = insert("0800aa000002");
            assertTrue(local.contains("addSecondary 0800aa000002 to 0800aa000001"));
            assertTrue(local.contains("connect joining group"));

            String remote = insert("0800bb000002");
            // The redirect command is cut out of the output up to the end of its line, parsed, and
            // copied into a TreeMap so the keys print in sorted, stable order.
            int sent = remote.indexOf("redirectInf ");
            assertEquals("{_command=redirectInf, authipa=127.0.0.2, authport=7009, realId=0800bb000002,"
                         + " realType=pseudo, redirectProps=subcause=waitForPrimary}",
                         new TreeMap(Protocol.parse(remote.substring(sent, remote.indexOf('\n', sent)))).toString());
            // A redirected terminal gets no local connection.
            assertFalse(remote.contains("connect "));

            String orphan = insert("0800cc000002");
            // The group's primary 0800cc000001 is not present, so the client is started to wait
            // for it.
            assertTrue(orphan.contains("init=waitforprimary -- 0800cc000001"));
            assertTrue(orphan.contains("connect waiting for primary"));

            assertTrue(insert("0800dd000009").contains("client none"));
        } finally {
            for (StatusServer s : servers) {
                s.close();
            }
        }
    }
}
