/*
 * Runs the Authxlation module through Host.run and checks that a username attribute on an inserted
 * token replaces it with an auth token, except when the options or attributes rule that out.
 */
package auth.module.Authxlation;

import auth.example.Host;

import junit.framework.TestCase;

public class AuthxlationTest extends TestCase {

    private static final String AX = "auth.module.Authxlation.Authxlation";

    public void testUsernameBecomesAuthToken() throws Exception {
        // The username " Alice " comes out as id "alice", so the value is trimmed and lowercased;
        // no client is started for the translated token.
        String out = Host.run(AX, "ax", "", "event=insert", "type=pseudo", "id=0800", "username= Alice ");
        assertTrue(out.contains("id=alice, type=auth"));
        assertTrue(out.contains("client none"));
        // With the pseudo type named in -r, the token keeps its own id and type.
        out = Host.run(AX, "ax", "-r pseudo", "event=insert", "type=pseudo", "id=0800", "username=Alice");
        assertTrue(out.contains("id=0800, type=pseudo"));
        // Without a username attribute the token passes through unchanged.
        out = Host.run(AX, "ax", "", "event=insert", "type=pseudo", "id=0800");
        assertTrue(out.contains("id=0800, type=pseudo"));
    }
}
