/*
 * Serves one XML request per POST on the loopback address and answers from three built-in users,
 * whose password, disclaimer and expiry flags change as they log in. A client without a known
 * BROKERSESSION cookie gets a new session and cookie, so each client keeps its login state across
 * requests until do-logout drops it. Answers are built under the server's lock, as users and
 * sessions are plain maps. After the password screen, next() sends the disclaimer screen, then the
 * expired-password screen, and marks the session authenticated only when neither flag is set;
 * get-desktops and the requests after it need that mark. A desktop's id is the hash code of its
 * name, and asking for its connection sets its state to connected. Any parse or other failure in a
 * request comes back with status 200 as a BAD_REQUEST error inside the broker envelope.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for the desktop broker: HTTP on loopback. "/" redirects to "/broker/xml", which
 * answers one XML request per POST (get-configuration, submit-authentication for the
 * windows-password, disclaimer and windows-password-expired screens, get-desktops,
 * get-desktop-connection, get-tunnel-connection, do-logout) from its own users, domains and
 * desktops, keeping each client's session under a cookie.
 * Usage: BrokerServer port
 */
public class BrokerServer {

    static final String[] DOMAINS = { "LAB", "OFFICE" };

    /** A user: password, whether a disclaimer must be accepted, whether the password expired. */
    public static class User {
        public String password;
        public boolean disclaimer;
        boolean expired;
        public Map<String, String> desktops = new LinkedHashMap<String, String>();   // name -> state

        User(String password, boolean disclaimer, boolean expired, String... desktops) {
            this.password = password;
            this.disclaimer = disclaimer;
            this.expired = expired;
            for (String d : desktops) {
                this.desktops.put(d, "no-session");
            }
        }
    }

    /** A client's login state. */
    public static class Session {
        public String user;
        String domain;
        public boolean authenticated;
    }

    private final HttpServer server;
    public final Map<String, User> users = new HashMap<String, User>();
    public final Map<String, Session> sessions = new HashMap<String, Session>();

    public BrokerServer(int port) throws IOException {
        users.put("alice", new User("secret", false, false, "Windows 10", "Build Server"));
        users.put("bob", new User("old", false, true, "Windows 10"));
        users.put("carol", new User("secret", true, false, "Kiosk Desktop"));
        users.get("alice").desktops.put("Build Server", "disconnected");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/broker/xml")) {
            ex.getResponseHeaders().add("Location", "/broker/xml");
            ex.sendResponseHeaders(307, -1);
            ex.close();
            return;
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String id = cookie != null && cookie.startsWith("BROKERSESSION=") ? cookie.substring(14) : null;
        Session session = id == null ? null : sessions.get(id);
        if (session == null) {
            id = UUID.randomUUID().toString();
            session = new Session();
            sessions.put(id, session);
            ex.getResponseHeaders().add("Set-Cookie", "BROKERSESSION=" + id + "; Path=/");
        }
        String reply;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody());
            Element request = (Element) doc.getDocumentElement().getElementsByTagName("*").item(0);
            synchronized (this) {
                reply = answer(request, session);
                if (request.getTagName().equals("do-logout")) {
                    sessions.remove(id);
                }
            }
        } catch (Exception e) {
            reply = "<error><result>error</result><error-code>BAD_REQUEST</error-code><error-message>"
                + e + "</error-message></error>";
        }
        byte[] body = ("<?xml version=\"1.0\"?><broker version=\"1.0\">" + reply + "</broker>").getBytes("UTF-8");
        ex.getResponseHeaders().add("Content-Type", "text/xml");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String text(Element e, String tag) {
        NodeList l = e.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }

    private static Map<String, String> params(Element request) {
        Map<String, String> p = new HashMap<String, String>();
        NodeList l = request.getElementsByTagName("param");
        for (int i = 0; i < l.getLength(); i++) {
            p.put(text((Element) l.item(i), "name"), text((Element) l.item(i), "value"));
        }
        return p;
    }

    private static String error(String tag, String code, String message) {
        return "<" + tag + "><result>error</result><error-code>" + code + "</error-code><error-message>"
            + message + "</error-message><user-message>" + message + "</user-message></" + tag + ">";
    }

    private static String screen(String name, String param, String value) {
        return "<submit-authentication><result>partial</result><authentication><screen><name>" + name
            + "</name><params><param><name>" + param + "</name><values><value>" + value
            + "</value></values></param></params></screen></authentication></submit-authentication>";
    }

    /** The next step of the user's login, or ok when none is left. */
    private String next(Session s) {
        User u = users.get(s.user);
        if (u.disclaimer) {
            return screen("disclaimer", "text", "This system is for authorized use only.");
        }
        if (u.expired) {
            return screen("windows-password-expired", "username", s.user);
        }
        s.authenticated = true;
        System.out.println("broker: " + s.user + " logged in");
        return "<submit-authentication><result>ok</result></submit-authentication>";
    }

    private String answer(Element request, Session s) {
        String tag = request.getTagName();
        if (tag.equals("get-configuration")) {
            StringBuilder b = new StringBuilder("<configuration><result>ok</result><authentication><screen>"
                + "<name>windows-password</name><params><param><name>domain</name><values>");
            for (String d : DOMAINS) {
                b.append("<value>").append(d).append("</value>");
            }
            return b.append("</values></param></params></screen></authentication></configuration>").toString();
        }
        if (tag.equals("submit-authentication")) {
            String name = text(request, "name");
            Map<String, String> p = params(request);
            if (name.equals("windows-password")) {
                User u = users.get(p.get("username"));
                if (u == null || !u.password.equals(p.get("password"))
                    || !java.util.Arrays.asList(DOMAINS).contains(p.get("domain"))) {
                    return error(tag, "AUTHENTICATION_FAILED", "Unknown user name or bad password.");
                }
                s.user = p.get("username");
                s.domain = p.get("domain");
                return next(s);
            }
            if (s.user == null) {
                return error(tag, "NOT_AUTHENTICATED", "Log in first.");
            }
            User u = users.get(s.user);
            if (name.equals("disclaimer") && "true".equals(p.get("accept"))) {
                u.disclaimer = false;
                return next(s);
            }
            if (name.equals("windows-password-expired")) {
                if (!u.password.equals(p.get("oldPassword"))) {
                    return error(tag, "AUTHENTICATION_FAILED", "The old password is wrong.");
                }
                if (p.get("newPassword1") == null || !p.get("newPassword1").equals(p.get("newPassword2"))) {
                    return error(tag, "PASSWORD_MISMATCH", "The new passwords differ.");
                }
                u.password = p.get("newPassword1");
                u.expired = false;
                return next(s);
            }
            return error(tag, "UNSUPPORTED", "Unsupported screen " + name);
        }
        if (tag.equals("do-logout")) {
            System.out.println("broker: " + s.user + " logged out");
            return "<logout><result>ok</result></logout>";
        }
        if (!s.authenticated) {
            return error(tag, "NOT_AUTHENTICATED", "The session has ended.");
        }
        User u = users.get(s.user);
        if (tag.equals("get-desktops")) {
            StringBuilder b = new StringBuilder("<desktops><result>ok</result>");
            for (Map.Entry<String, String> d : u.desktops.entrySet()) {
                b.append("<desktop><id>").append(d.getKey().hashCode()).append("</id><name>").append(d.getKey())
                    .append("</name><type>free</type><state>").append(d.getValue())
                    .append("</state><reset-allowed>false</reset-allowed></desktop>");
            }
            return b.append("</desktops>").toString();
        }
        if (tag.equals("get-desktop-connection")) {
            String id = text(request, "desktop-id");
            for (Map.Entry<String, String> d : u.desktops.entrySet()) {
                if (String.valueOf(d.getKey().hashCode()).equals(id)) {
                    d.setValue("connected");
                    return "<desktop-connection><result>ok</result><id>" + id + "</id><address>desktop-"
                        + Math.abs(d.getKey().hashCode()) + ".lab.example</address><port>3389</port>"
                        + "<protocol>RDP</protocol><user-name>" + s.user + "</user-name><password>"
                        + u.password + "</password><domain-name>" + s.domain + "</domain-name>"
                        + "<enable-usb>false</enable-usb></desktop-connection>";
                }
            }
            return error(tag, "DESKTOP_NOT_FOUND", "No such desktop.");
        }
        if (tag.equals("get-tunnel-connection")) {
            return "<tunnel-connection><result>ok</result><bypass-tunnel>true</bypass-tunnel></tunnel-connection>";
        }
        return error(tag, "UNSUPPORTED", "Unsupported request " + tag);
    }

    public static void main(String[] args) throws Exception {
        BrokerServer b = new BrokerServer(Integer.parseInt(args[0]));
        b.start();
        System.out.println("broker on " + b.getPort());
    }
}
