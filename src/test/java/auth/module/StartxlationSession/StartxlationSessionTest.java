/*
 * Checks that StartxlationSession accepts a card only when a saved user session file exists for
 * it, translating the token to a terminal-based global id and passing the saved user and locale to
 * the client. The file is removed in finally, and the last run checks the behaviour once it is
 * gone.
 */
package auth.module.StartxlationSession;

import auth.example.Host;

import java.io.File;
import java.nio.file.Files;

import junit.framework.TestCase;

public class StartxlationSessionTest extends TestCase {

    private static final String SX = "auth.module.StartxlationSession.StartxlationSession";

    public void testHotDeskAndTranslation() throws Exception {
        // A fresh id per run keeps the session file from clashing with another run or a leftover
        // file.
        String id = "t" + System.nanoTime();
        File session = new File("/var/opt/SUNWut/user_session/card." + id);
        // The file name "card.<id>" ties the saved uid and locale to this token; they show up as
        // altuid and altlocale.
        Files.write(session.toPath(), "uid=alice\nlocale=de_DE\n".getBytes());
        try {
            // -o termtok builds the global id from terminalCID, with the "." in "0800aa.000001"
            // turned into "-".
            String out = Host.run(SX, "sx", "-h accept -o termtok", "event=insert", "type=card", "id=" + id,
                                  "rawType=card", "rawId=" + id, "terminalCID=0800aa.000001");
            assertTrue(out.contains("client auth.module.StartxlationSession.StartxlationSessionClient local=card."
                                    + id + " global=termtok.0800aa-000001"));
            assertTrue(out.contains("altlocale=de_DE, altuid=alice"));
            assertTrue(out.contains("savedId=" + id + ", savedType=card"));
            assertTrue(out.contains("usersession=true"));
            // The same saved session is refused under -h reject.
            assertTrue(Host.run(SX, "sx", "-h reject", "event=insert", "type=card", "id=" + id).contains("client none"));
        } finally {
            session.delete();
        }
        // Once the file is deleted there is no user session, so even -h accept starts no client.
        String out = Host.run(SX, "sx", "-h accept", "event=insert", "type=card", "id=" + id);
        assertTrue(out.contains("usersession=false"));
        assertTrue(out.contains("client none"));
    }
}
