/*
 * Drives the web console through ConsoleClient, whose get and submit calls leave the resulting
 * address in url and the markup in page, with text() giving the visible wording. setUp starts the
 * shared server and gives each test a fresh client, so every test begins with no login session.
 * The tests cover the stepwise login and logout, the authentication filter's ignore-paths handling
 * on a bare Jetty context, turning away an old browser, restarting servers, the server detail
 * sub-pages and viewing log files. Most assertions match exact rendered wording, so text changes
 * in the pages break them.
 */
package com.sun.ut.console;

import static com.sun.ut.console.ConsoleClient.fields;

import com.sun.ut.console.login.AuthenticationFilter;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import junit.framework.TestCase;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;

public class ServersTest extends TestCase {

    private ConsoleClient console;

    protected void setUp() throws Exception {
        ConsoleClient.startServer();
        console = new ConsoleClient();
    }

    public void testLoginRefusalAndLogout() throws Exception {
        console.get("/ut/faces/jsp/server/Servers.jsp");
        // Everything from the first semicolon on is dropped, so a path parameter such as a
        // rewritten session id does not break the comparison with the plain login path.
        assertEquals("/ut/faces/jsp/login/Login.jsp", console.url.replaceAll(";.*", ""));
        assertTrue(console.text().contains("Please enter user name:"));

        // The login form is answered in numbered steps, step 0 with the user name and step 1 with
        // a secret; the last submit, with no fields, brings up the failure message while staying
        // under the login pages.
        console.submit("loginForm", "loginForm:ok", fields("loginForm:steps:0:answer", "root"));
        console.submit("loginForm", "loginForm:ok", fields("loginForm:steps:1:secret", "1"));
        console.submit("loginForm", "loginForm:ok");
        assertTrue(console.text().contains("Authentication failed"));
        assertTrue(console.url.startsWith("/ut/faces/jsp/login/"));

        // The second attempt sends an empty answer at step 0, the user name at step 1 and the
        // secret at step 2; after the final empty submit the browser lands on the Servers page
        // first requested, not on a default page.
        console.submit("loginForm", "loginForm:ok", fields("loginForm:steps:0:answer", ""));
        console.submit("loginForm", "loginForm:ok", fields("loginForm:steps:1:answer", "admin"));
        console.submit("loginForm", "loginForm:ok", fields("loginForm:steps:2:secret", "8234"));
        console.submit("loginForm", "loginForm:ok");
        assertEquals("/ut/faces/jsp/server/Servers.jsp", console.url);
        assertTrue(console.text().contains("User: admin"));

        // After logout the guarded Servers page sends the browser back to login, while the Error
        // page still opens directly because it lies outside the guarded paths.
        console.submit("masthead", "masthead:logout");
        assertTrue(console.url.startsWith("/ut/faces/jsp/login/Login.jsp"));
        console.get("/ut/faces/jsp/server/Servers.jsp");
        assertTrue(console.url.startsWith("/ut/faces/jsp/login/Login.jsp"));
        console.get("/ut/faces/jsp/misc/Error.jsp");
        assertEquals("/ut/faces/jsp/misc/Error.jsp", console.url);
    }

    public void testIndentedIgnorePathsStillGuardPages() throws Exception {
        // Port 0 lets Jetty pick a free port, which is read back from getURI() to build the
        // request address.
        Server server = new Server(0);
        ServletContextHandler app = new ServletContextHandler(ServletContextHandler.SESSIONS);
        app.setContextPath("/ut");
        // The ignore-paths value is wrapped in newlines and indentation; the redirect asserted
        // below shows that a page outside the pattern is still guarded.
        app.addFilter(AuthenticationFilter.class, "/faces/*", null)
            .setInitParameter("ignore-paths", "\n      /faces/jsp/login/*\n    ");
        app.addServlet(DefaultServlet.class, "/faces/*");
        server.setHandler(app);
        server.start();
        try {
            HttpURLConnection c = (HttpURLConnection)
                new URL("http://localhost:" + server.getURI().getPort() + "/ut/faces/jsp/server/Servers.jsp").openConnection();
            // Redirects are not followed, so the 302 status and its Location header can be read
            // from this response.
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            assertTrue(c.getHeaderField("Location").contains("/ut/faces/jsp/login/Login.jsp"));
        } finally {
            server.stop();
        }
    }

    public void testOldBrowserIsTurnedAway() throws Exception {
        // With an old user-agent string, asking for the context root ends on the
        // unsupported-browser page instead of the login page.
        console.agent = "Mozilla/4.7 [en] (X11; I; SunOS 5.8 sun4u)";
        console.get("/ut/");
        assertTrue(console.url.startsWith("/ut/faces/jsp/login/UnsupportedBrowser.jsp"));
        assertTrue(console.text().contains("Use a current web browser for Solaris."));
    }

    public void testRestartSelectedServers() throws Exception {
        console.login();
        assertTrue(console.text().contains("Mockup server 1 111.1.1.2"));
        // Pressing warm restart with no row checked stays on the Servers page and starts nothing,
        // so no row shows the restarting state.
        console.submit("serversForm", "serversForm:warm");
        assertEquals("/ut/faces/jsp/server/Servers.jsp", console.url);
        assertFalse(console.text().contains("Restarting..."));
        console.submit("serversForm", "serversForm:warm",
            fields("serversForm:rows:1:check", "true", "serversForm:rows:2:check", "true"));
        assertTrue(console.text().contains("The servers are restarting"));
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
        // of matches: two restarting rows give three pieces and a count of 2.
        assertEquals(2, console.text().split("Restarting\\.\\.\\.", -1).length - 1);
        // The page is reloaded once a second for at most 60 tries, stopping early once the
        // completion message appears; the assertions after the loop fail if it never does.
        for (int i = 0; i < 60 && !console.text().contains("Restart completed"); i++) {
            Thread.sleep(1000);
            console.get("/ut/faces/jsp/server/Servers.jsp");
        }
        assertTrue(console.text().contains("Restart completed Warm Restart completed."));
        assertFalse(console.text().contains("Restarting..."));
    }

    public void testServerDetailsPackagesAndNetwork() throws Exception {
        console.login();
        console.submit("serversForm", "serversForm:rows:1:details");
        String details = console.text();
        assertTrue(details.contains("Server Details: Mockup server 1"));
        assertTrue(details.contains("Type Secondary"));
        assertTrue(details.contains("Desktop Units 5"));
        assertFalse(details.contains("Software Version"));
        // Row 1's details page has no software version and no packages button in its markup.
        assertFalse(console.page.contains("detailsForm:packages"));
        console.submit("detailsForm", "detailsForm:back");
        // An extra id field overrides the row's server, and an unknown id still renders a details
        // page with zero desktop units rather than an error.
        console.submit("serversForm", "serversForm:rows:1:details", fields("id", "gone.example"));
        assertTrue(console.text().contains("Server Details: gone.example"));
        assertTrue(console.text().contains("Desktop Units 0"));
        console.submit("detailsForm", "detailsForm:back");

        console.submit("serversForm", "serversForm:rows:0:details");
        assertTrue(console.text().contains("Software Version 4"));
        // The 2000 and 8000 parts of 10000 show as 20% and 80%, and the 20% is also written as a
        // width attribute in the page markup.
        assertTrue(console.text().contains("Root file system 20% (2000) 80% (8000) 10000"));
        assertTrue(console.page.contains("width=\"20%\""));
        console.submit("detailsForm", "detailsForm:packages");
        assertTrue(console.text().contains("Mockup3 Mockup package for test purposes 3.0 abc.3.xyz"));
        console.submit("packagesForm", "packagesForm:back");
        console.submit("detailsForm", "detailsForm:network");
        assertTrue(console.text().contains("Trusted Servers"));
        assertTrue(console.text().contains("Mockup server 3 111.1.1.4 Down LAN"));
        console.submit("networkForm", "networkForm:back");
        console.submit("detailsForm", "detailsForm:showDtus");
        assertTrue(console.text().contains("Search for Current Desktop Units"));
        // Reloading the Servers page still shows the details form of the selected server, so its
        // back button is what returns to the server list.
        console.get("/ut/faces/jsp/server/Servers.jsp");
        console.submit("detailsForm", "detailsForm:back");
        assertTrue(console.text().contains("Mockup server 2 222.1.1.3"));
    }

    public void testLogFilesOfEachKind() throws Exception {
        // Each pair is the page name under the logs pages and the file-name prefix in the log
        // directory.
        String[][] kinds = {{"Messages", "messages"}, {"Auth", "auth_log"}, {"Admin", "admin_log"},
                            {"Mount", "utmountd.log"}, {"Storage", "utstoraged.log"}};
        console.login();
        for (String[] kind : kinds) {
            // A nanoTime suffix gives each run a new file in the real log directory, so the test
            // needs write access there; the finally block deletes the file even when an assertion
            // fails.
            File log = new File("/var/opt/SUNWut/log/" + kind[1] + ".t" + System.nanoTime());
            Files.write(log.toPath(), ("line of " + log.getName() + "\n").getBytes());
            try {
                console.get("/ut/faces/jsp/logs/" + kind[0] + ".jsp");
                console.submit("logsForm", "logsForm:show", fields("logsForm:file", log.getName()));
                // Showing a file must put a link to it under /ut/logfile/ in the page, and
                // fetching that link must return the file's bytes unchanged.
                assertTrue(console.page.contains("/ut/logfile/" + log.getName()));
                String page = console.page;
                console.get("/ut/logfile/" + log.getName());
                assertEquals("line of " + log.getName() + "\n", console.page);
                console.page = page;
            } finally {
                log.delete();
            }
        }
    }
}
