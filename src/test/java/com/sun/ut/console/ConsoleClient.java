/*
 * Runs the console web application in an embedded Jetty server and drives it over HTTP like a
 * browser. One static server is shared by all clients, while each client has its own cookie jar,
 * so a login lasts for that client's later requests. Each request records the final path and body
 * in url and page; submit reads the form out of the current page, so a page must be loaded by get
 * or an earlier submit first. Tests call startServer before creating clients.
 */
package com.sun.ut.console;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: runs the console web application in an embedded server and drives it
 * the way a browser does, one form submission at a time.
 */
public class ConsoleClient {

    /**
     * Shared by every client; set once by startServer and never stopped here.
     */
    private static Server server;
    private static int port;

    /**
     * The cookie manager keeps the session cookie between requests, and following redirects makes
     * url and page describe the page finally shown.
     */
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
        .followRedirects(HttpClient.Redirect.NORMAL).build();
    public String url;
    public String page;
    /**
     * When set, sent as the User-Agent header on every request.
     */
    public String agent;

    public static synchronized void startServer() throws Exception {
        // Synchronized with this check, so repeated setUp calls start the server only once.
        if (server != null) {
            return;
        }
        // Port 0 lets the system pick a free port; the real one is read back after start.
        server = new Server(0);
        WebAppContext app = new WebAppContext("src/main/webapp", "/ut");
        // The webapp loads classes from the test classpath first, and a failed deployment makes
        // start throw instead of serving errors.
        app.setParentLoaderPriority(true);
        app.setThrowUnavailableOnStartupException(true);
        server.setHandler(app);
        server.start();
        port = server.getURI().getPort();
    }

    public String get(String path) throws Exception {
        return send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).GET());
    }

    private String send(HttpRequest.Builder request) throws Exception {
        if (agent != null) {
            request.header("User-Agent", agent);
        }
        HttpResponse<String> r = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        // Only the path is kept, so url is the page after any redirects.
        url = r.uri().getPath();
        page = r.body();
        return page;
    }

    /**
     * Turns back the four entities the pages use inside attribute values and text.
     */
    private static String unescape(String s) {
        return s.replace("&amp;", "&").replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">");
    }

    /**
     * Submits the form as a browser does when the control "source" (a button, or a link whose
     * id goes as the form's "_idcl") is used; fields overrides or adds input values.
     */
    public String submit(String form, String source, Map<String, String> fields) throws Exception {
        // Finds the form by its id with an action attribute later in the same tag; group 1 is the
        // action URL.
        Matcher m = Pattern.compile("<form id=\"" + Pattern.quote(form) + "\"[^>]*action=\"([^\"]+)\"").matcher(page);
        if (!m.find()) {
            throw new IllegalStateException("no form " + form + " on " + url + ":\n" + page);
        }
        // The form body runs from the form tag to the first "</form>" after it.
        String body = page.substring(m.start(), page.indexOf("</form>", m.start()));
        Map<String, String> data = new LinkedHashMap<String, String>();
        Set<String> buttons = new HashSet<String>();
        // Submit buttons are only collected, since a browser sends just the one that was clicked;
        // unchecked checkboxes and radios are left out, and other inputs send their value or an
        // empty string.
        Matcher in = Pattern.compile("<input [^>]*>").matcher(body);
        while (in.find()) {
            String tag = in.group();
            String name = attr(tag, "name");
            String type = attr(tag, "type");
            if (name == null) {
                continue;
            }
            if ("submit".equals(type)) {
                buttons.add(name);
                continue;
            }
            if ("checkbox".equals(type) || "radio".equals(type)) {
                if (attr(tag, "checked") != null) {
                    data.put(name, unescape(attr(tag, "value")));
                }
                continue;
            }
            String value = attr(tag, "value");
            data.put(name, value == null ? "" : unescape(value));
        }
        // A select sends its option marked selected, or else its first option; a select with no
        // options sends nothing.
        Matcher sel = Pattern.compile("<select [^>]*name=\"([^\"]+)\"[^>]*>(.*?)</select>", Pattern.DOTALL).matcher(body);
        while (sel.find()) {
            Matcher o = Pattern.compile("<option value=\"([^\"]*)\" selected").matcher(sel.group(2));
            if (!o.find()) {
                o = Pattern.compile("<option value=\"([^\"]*)\"").matcher(sel.group(2));
                if (!o.find()) {
                    continue;
                }
            }
            data.put(sel.group(1), unescape(o.group(1)));
        }
        Matcher ta = Pattern.compile("<textarea [^>]*name=\"([^\"]+)\"[^>]*>(.*?)</textarea>", Pattern.DOTALL).matcher(body);
        while (ta.find()) {
            data.put(ta.group(1), unescape(ta.group(2)));
        }
        // A button source is sent with a placeholder value; any other source is treated as a link,
        // sent as the form's "_idcl" together with its onclick parameters.
        if (source != null) {
            if (buttons.contains(source)) {
                data.put(source, "x");
            } else {
                data.put(form + ":_idcl", source);
                linkParams(body, source, data);
            }
        }
        // Applied last so they win over page values; a null value removes the field, which is how
        // a test unchecks a checkbox or leaves a select empty.
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (f.getValue() == null) {
                data.remove(f.getKey());
            } else {
                data.put(f.getKey(), f.getValue());
            }
        }
        // Fields are encoded in page order, as the LinkedHashMap keeps them.
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : data.entrySet()) {
            if (encoded.length() > 0) {
                encoded.append('&');
            }
            encoded.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        // The action is unescaped and resolved against the server root, then posted as a
        // URL-encoded form.
        return send(HttpRequest.newBuilder(URI.create("http://localhost:" + port).resolve(unescape(m.group(1))))
            .header("Content-Type", "application/x-www-form-urlencoded")
            .POST(HttpRequest.BodyPublishers.ofString(encoded.toString())));
    }

    /** The parameters a command link sends, as its onclick gives them: [['name','value'],...]. */
    private static void linkParams(String body, String id, Map<String, String> data) {
        // Only matches when onclick comes before the id in the link tag.
        Matcher a = Pattern.compile("<a [^>]*onclick=\"([^\"]*)\"[^>]*id=\"" + Pattern.quote(id) + "\"").matcher(body);
        if (a.find()) {
            // Each ['name','value'] pair in the onclick text becomes one parameter, replacing any
            // earlier value for that name.
            Matcher p = Pattern.compile("\\['([^']*)','([^']*)'\\]").matcher(unescape(a.group(1)));
            while (p.find()) {
                data.put(p.group(1), p.group(2));
            }
        }
    }

    private static String attr(String tag, String name) {
        // The leading whitespace stops a match inside a longer attribute name such as "xname";
        // only the first occurrence is returned.
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Submits with no overriding fields.
     */
    public String submit(String form, String source) throws Exception {
        return submit(form, source, new LinkedHashMap<String, String>());
    }

    /**
     * Pairs are read as name, value; a trailing odd name is ignored and null values pass through
     * for removal.
     */
    public static Map<String, String> fields(String... pairs) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    /** The page as text, tags taken out. */
    public String text() {
        // Scripts go first so their code doesn't show as text; tags become spaces and whitespace
        // runs collapse to one, so table cells read as "Location Lab 2".
        return page.replaceAll("<script[^>]*>.*?</script>", " ").replaceAll("<[^>]+>", " ")
            .replace("&#160;", " ").replace("&nbsp;", " ").replace("&quot;", "\"").replace("&amp;", "&")
            .replaceAll("\\s+", " ");
    }

    /** Logs in through the challenge steps of the console's login module. */
    public void login() throws Exception {
        get("/ut/");
        // The three submissions must come in this order: the answer step, the secret step, then
        // the final confirmation with no extra fields.
        submit("loginForm", "loginForm:ok", fields("loginForm:steps:0:answer", "admin"));
        submit("loginForm", "loginForm:ok", fields("loginForm:steps:1:secret", "8234"));
        submit("loginForm", "loginForm:ok");
    }
}
