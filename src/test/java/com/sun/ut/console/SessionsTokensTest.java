/*
 * Exercises the session and token screens of the console. setUp starts the shared server and logs
 * a fresh ConsoleClient in before each test, so every test begins authenticated. The tests change
 * server state by terminating sessions and disabling, deleting, editing and registering tokens,
 * and later assertions in the same test rely on those changes. Row indices in field ids refer to
 * the table order at the moment of the submit, and assertions read results off the listed entries
 * rather than off row numbers.
 */
package com.sun.ut.console;

import static com.sun.ut.console.ConsoleClient.fields;

import junit.framework.TestCase;

public class SessionsTokensTest extends TestCase {

    /**
     * Id prefix shared by the controls of the token entry panel in form f1; adding a control name
     * such as user or i1 gives the full field id.
     */
    private static final String READER = "f1:t1:a1:s1:p2:";
    private ConsoleClient console;

    protected void setUp() throws Exception {
        ConsoleClient.startServer();
        console = new ConsoleClient();
        console.login();
    }

    public void testSessionsSearchAndTerminate() throws Exception {
        console.get("/ut/faces/jsp/session/Sessions.jsp");
        assertTrue(console.text().contains("pseudo.127785 augustus 4"));
        // The heading quotes the search text, and the results keep rows matching it while dropping
        // others, such as the auth.ax100001 row.
        console.submit("searchForm", "searchForm:search", fields("searchForm:text", "test"));
        assertTrue(console.text().contains("Search Results: All Servers, \"test\""));
        assertTrue(console.text().contains("auth.test1 Test1 splinter 7"));
        assertFalse(console.text().contains("auth.ax100001"));
        console.submit("searchForm", "searchForm:search", fields("searchForm:text", "ALEX"));
        // Only the heading is checked for this search; the space after the closing quote is part
        // of the expected wording.
        assertTrue(console.text().contains("Search Results: All Servers, \"ALEX\" "));

        console.get("/ut/faces/jsp/session/Sessions.jsp");
        // Checking user row 1 and terminating removes that session from the list while the other
        // sessions remain.
        console.submit("sessionsForm", "sessionsForm:terminate", fields("sessionsForm:userRows:1:check", "true"));
        assertFalse(console.text().contains("pseudo.127785"));
        assertTrue(console.text().contains("auth.ax100001 Alex zee 5"));

        // The server link in a user row opens that server's details; the ServerSessions page then
        // lists sessions of the same server, so the chosen server is kept between requests.
        console.submit("sessionsForm", "sessionsForm:userRows:0:serverLink");
        assertTrue(console.text().contains("Server Details: zee"));
        console.get("/ut/faces/jsp/session/ServerSessions.jsp");
        assertTrue(console.text().contains("Sessions: zee"));
    }

    public void testRegisteredTokensActions() throws Exception {
        console.get("/ut/faces/jsp/tokens/Tokens.jsp");
        assertTrue(console.text().contains("raw.token.1 Alex Example[1] Enabled Regular"));
        // Disable and enable act on the checked row and show as the Disabled or Enabled state of
        // the listed token; setting the type on that row shows as Kiosk on raw.token.2.
        console.submit("tokensForm", "tokensForm:disable", fields("tokensForm:rows:4:check", "true"));
        assertTrue(console.text().contains("raw.token.1 Alex Example[1] Disabled Regular"));
        console.submit("tokensForm", "tokensForm:enable", fields("tokensForm:rows:4:check", "true"));
        assertTrue(console.text().contains("raw.token.1 Alex Example[1] Enabled Regular"));
        console.submit("tokensForm", "tokensForm:setType",
            fields("tokensForm:rows:4:check", "true", "tokensForm:sessionType", "kiosk"));
        assertTrue(console.text().contains("raw.token.2 Alex Example[1] Enabled Kiosk"));
        // Deleting checked row 7 removes raw.token.4 from the listing.
        console.submit("tokensForm", "tokensForm:delete", fields("tokensForm:rows:7:check", "true"));
        assertFalse(console.text().contains("raw.token.4"));

        // A search narrows the list to matching tokens: the first search hides raw.token.5 and the
        // second brings it back.
        console.submit("searchForm", "searchForm:search", fields("searchForm:text", "token.6"));
        assertTrue(console.text().contains("raw.token.6"));
        assertFalse(console.text().contains("raw.token.5"));
        console.submit("searchForm", "searchForm:search", fields("searchForm:text", "token.5"));
        assertTrue(console.text().contains("raw.token.5"));
        console.get("/ut/faces/jsp/tokens/Tokens.jsp");
        // The filter field switches the listing to the currently used tokens.
        console.submit("searchForm", "searchForm:search", fields("searchForm:filter", "current"));
        assertTrue(console.text().contains("Currently Used Tokens"));
    }

    public void testTokenDetailsEditAndSessions() throws Exception {
        console.get("/ut/faces/jsp/tokens/Tokens.jsp");
        console.submit("tokensForm", "tokensForm:rows:4:details");
        assertTrue(console.text().contains("Token ID: raw.token.1 Owner Alex Example"));
        assertTrue(console.text().contains("raw.token.2 Enabled"));
        // Saving the edit form writes owner, description and session type, and the details page
        // shows all three afterwards.
        console.submit("tokenForm", "tokenForm:edit");
        console.submit("editForm", "editForm:save", fields("editForm:owner", "Alexandra Example",
            "editForm:description", "QA lead", "editForm:sessionType", "kiosk"));
        assertTrue(console.text().contains("Owner Alexandra Example Description QA lead"));
        assertTrue(console.text().contains("Session Type Kiosk"));
        console.submit("tokenForm", "tokenForm:sessions");
        assertTrue(console.text().contains("Sessions: raw.token.1"));

        console.get("/ut/faces/jsp/tokens/Tokens.jsp");
        // Reloading the Tokens page still shows the token form, so its back button is needed to
        // reach the list again.
        console.submit("tokenForm", "tokenForm:back");
        console.submit("searchForm", "searchForm:search", fields("searchForm:filter", "current"));
        console.submit("tokensForm", "tokensForm:current:0:details");
        // The token id is taken from the page text as the run of non-space characters after the
        // label, so the later assertion can name it.
        String token = console.text().replaceAll(".*Token ID: (\\S+) .*", "$1");
        assertTrue(console.text().contains("This token is not registered"));
        console.submit("tokenForm", "tokenForm:edit");
        // Saving an owner for an unregistered token registers it under the same id.
        console.submit("editForm", "editForm:save", fields("editForm:owner", "Una Registered"));
        assertTrue(console.text().contains("Token ID: " + token + " Owner Una Registered"));
    }

    public void testNewUserAndAliasToken() throws Exception {
        console.get("/ut/faces/jsp/tokens/Tokens.jsp");
        console.submit("tokensForm", "tokensForm:newUser");
        // An empty token id is refused with a prompt to enter one; the next submit with an id and
        // a kiosk session type adds the token and lists it enabled as Kiosk.
        console.submit("f1", "f1:ok", fields(READER + "user", "Nora New", READER + "i2_editable_required", "",
                                             READER + "fromReader", null));
        assertTrue(console.text().contains("Enter a token ID."));
        console.submit("f1", "f1:ok", fields(READER + "user", "Nora New", READER + "i2_editable_required", "MicroPayflex.777",
                                             READER + "fromReader", null, READER + "sessionType", "kiosk"));
        assertTrue(console.text().contains("Token MicroPayflex.777 added."));
        assertTrue(console.text().contains("MicroPayflex.777 Nora New Enabled Kiosk"));

        console.submit("tokensForm", "tokensForm:newUser");
        // The read button takes the raw value in i1 and fills the editable id field with it behind
        // a type prefix, as the value attribute asserted below shows.
        console.submit("f1", "f1:t1:a1:s1:p2:read", fields(READER + "i1", "050020f94f8a"));
        assertTrue(console.page.contains("value=\"MicroPayflex.050020f94f8a\""));
        // With fromReader set to true, the new token's id comes from i1 and not from the editable
        // field, and it is listed with the same prefix.
        console.submit("f1", "f1:ok", fields(READER + "user", "Rita Reader", READER + "fromReader", "true",
                                             READER + "i1", "060020f94f8a"));
        assertTrue(console.text().contains("MicroPayflex.060020f94f8a Rita Reader Enabled"));

        console.submit("tokensForm", "tokensForm:rows:0:details");
        // Adding a token from a user's details page sends only an id, with no owner, and the new
        // alias is listed enabled.
        console.submit("tokenForm", "tokenForm:addToken");
        console.submit("f1", "f1:ok", fields(READER + "i2_editable_required", "MicroPayflex.alias",
                                             READER + "fromReader", null));
        assertTrue(console.text().contains("Token MicroPayflex.alias added."));
        assertTrue(console.text().contains("MicroPayflex.alias Enabled"));
    }
}
