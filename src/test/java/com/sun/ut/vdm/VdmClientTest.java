/*
 * Runs VdmClient against an in-process BrokerServer on a free port and a stub uttsc script under
 * stubs/bin; exits are caught by ExitTrap, which records the exit status. A global AWT listener
 * records windows whose shown event was handled, and pressInDialog presses buttons only in such
 * dialogs. Tests that show dialogs run the login on a separate thread and poll with
 * ExitTrap.waitFor. tearDown clears the security manager, removes the listener, stops the broker
 * and disposes every window so the next test starts clean.
 */
package com.sun.ut.vdm;

import auth.admin.ExitTrap;
import com.sun.ut.vdm.api.Desktop;
import com.sun.ut.vdm.api.VDMException;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JDialog;

import junit.framework.TestCase;
import stub.BrokerServer;

public class VdmClientTest extends TestCase {

    private BrokerServer broker;
    private ExitTrap trap;
    /** Windows whose shown event has been handled: an option pane clears its answer there. */
    private final Set<Object> shown = ConcurrentHashMap.newKeySet();
    /**
     * The listener runs on the event thread while the test thread reads the set, which is why a
     * concurrent set is used.
     */
    private final AWTEventListener shownListener = e -> {
        if (e.getID() == ComponentEvent.COMPONENT_SHOWN) shown.add(e.getSource());
    };

    protected void setUp() {
        trap = ExitTrap.install();
        Toolkit.getDefaultToolkit().addAWTEventListener(shownListener, AWTEvent.COMPONENT_EVENT_MASK);
    }

    protected void tearDown() {
        System.setSecurityManager(null);
        Toolkit.getDefaultToolkit().removeAWTEventListener(shownListener);
        if (broker != null) broker.stop();
        // Disposing every window keeps dialogs left from one test from being pressed in the next.
        for (Window w : Window.getWindows()) w.dispose();
    }

    private VdmClient start(String... extra) throws Exception {
        broker = new BrokerServer(0);
        broker.start();
        // The base arguments select plain HTTP to the loopback address on the broker's port and
        // the stub RDP client; extra arguments are appended after them, so a "--" and what follows
        // come last.
        String[] base = {"-http", "-s", "127.0.0.1", "-p", "" + broker.getPort(), "-uttsc", "stubs/bin/uttsc"};
        String[] args = new String[base.length + extra.length];
        System.arraycopy(base, 0, args, 0, base.length);
        System.arraycopy(extra, 0, args, base.length, extra.length);
        final VdmClient client = new VdmClient(new Settings(args));
        // start runs on the event dispatch thread, and invokeAndWait returns only after it has
        // finished.
        EventQueue.invokeAndWait(client::start);
        return client;
    }

    private boolean loggedIn(String user) {
        // A user counts as logged in only when some broker session for that name is authenticated,
        // so an open but unauthenticated session does not count.
        for (BrokerServer.Session s : broker.sessions.values()) {
            if (user.equals(s.user) && s.authenticated) return true;
        }
        return false;
    }

    /** Presses the button of the visible dialog that shows the text. */
    private static boolean press(Container c, String text) {
        // Searches depth first for a showing button whose text matches exactly; the click is
        // queued on the event thread, and true is returned at the first match before the click has
        // run.
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText()) && child.isShowing()) {
                EventQueue.invokeLater(((JButton) child)::doClick);
                return true;
            }
            if (child instanceof Container && press((Container) child, text)) return true;
        }
        return false;
    }

    private boolean pressInDialog(String text) {
        for (Window w : Window.getWindows()) {
            // Only dialogs that are showing and whose shown event was already handled are
            // searched, so a button is not pressed too early.
            if (w instanceof JDialog && w.isShowing() && shown.contains(w) && press(w, text)) return true;
        }
        return false;
    }

    public void testLoginShowsDesktopsOrBrokerMessage() throws Exception {
        VdmClient client = start("-no-auto-login");
        try {
            // A wrong password throws VDMException carrying the broker's error code and message,
            // and no authenticated session is left.
            client.submitAuth("alice", "wrong", "LAB");
            fail("wrong password");
        } catch (VDMException e) {
            assertEquals("AUTHENTICATION_FAILED", e.getErrorCode());
            assertEquals("Unknown user name or bad password.", e.getMessage());
        }
        assertFalse(loggedIn("alice"));
        client.submitAuth("alice", "secret", "LAB");
        assertTrue(loggedIn("alice"));
        List<Desktop> desktops = client.getDesktops();
        assertEquals(2, desktops.size());
        assertEquals("Build Server", desktops.get(1).name);
        assertEquals(1, desktops.get(1).session);
    }

    public void testDisclaimerAcceptAndLogout() throws Exception {
        final VdmClient client = start();
        // The login runs on its own thread so the test thread stays free to press the disclaimer
        // dialog's button.
        new Thread(() -> { try { client.submitAuth("carol", "secret", "LAB"); } catch (Exception e) { } }).start();
        assertTrue(ExitTrap.waitFor(() -> pressInDialog(I18N.get("ACCEPT"))));
        assertTrue(ExitTrap.waitFor(() -> loggedIn("carol")));

        // With the user's disclaimer flag set on the broker, choosing logout in the dialog makes
        // the client exit with status 0 and leaves no broker sessions.
        broker.users.get("carol").disclaimer = true;
        new Thread(() -> { try { client.submitAuth("carol", "secret", "LAB"); } catch (Exception e) { } }).start();
        assertTrue(ExitTrap.waitFor(() -> pressInDialog(I18N.get("LOGOUT"))));
        assertTrue(ExitTrap.waitFor(() -> trap.status != null));
        assertEquals(Integer.valueOf(0), trap.status);
        assertTrue(broker.sessions.isEmpty());
    }

    public void testExpiredPasswordChange() throws Exception {
        VdmClient client = start();
        // The first login is not authenticated; changing the password with matching entries
        // authenticates it, and the broker stores the new password.
        client.submitAuth("bob", "old", "LAB");
        assertFalse(loggedIn("bob"));
        client.changePassword("new1", "new1");
        assertTrue(loggedIn("bob"));
        assertEquals("new1", broker.users.get("bob").password);
    }

    public void testConnectStartsRdpClient() throws Exception {
        // Arguments after "--" go to the RDP client, which is why -g appears in the printed
        // command line between the port and the locale options.
        VdmClient client = start("-x", "-no-auto-login", "--", "-g");
        client.submitAuth("alice", "secret", "OFFICE");
        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            client.connectToDesktop(client.getDesktops().get(0));
        } finally {
            System.setErr(stderr);
        }
        // The expected host name is built from the desktop name's hash code with its sign dropped,
        // and the whole command line printed on standard error is compared, including the default
        // locale after -l and the domain after -d.
        String host = "desktop-" + Math.abs("Windows 10".hashCode()) + ".lab.example";
        assertEquals("Desktop of user 'alice': uttsc -i -u alice -P 3389 -g -l " + Locale.getDefault()
                     + " -d OFFICE " + host + "\n", err.toString());
        // After connecting, the desktop's session count is 2.
        assertEquals(2, client.getDesktops().get(0).session);
    }

    public void testLanguageSwitchAndIdleTimeout() throws Exception {
        VdmClient client = start("-t", "1");
        // Switching to "de" changes both the I18N current locale and the JVM default locale; "en"
        // is set again so the rest of the test sees English text.
        client.setLocale("de");
        assertTrue(I18N.isCurrent(Locale.GERMAN));
        assertEquals(Locale.GERMAN, Locale.getDefault());
        client.setLocale("en");

        client.submitAuth("alice", "secret", "LAB");
        assertTrue(ExitTrap.waitFor(() -> "connected".equals(broker.users.get("alice").desktops.get("Build Server"))));
        Window frame = Window.getWindows()[0];
        // One mouse move is dispatched to the first window on the event thread; the client then
        // exits with status 1 and leaves no broker sessions.
        EventQueue.invokeAndWait(() -> frame.dispatchEvent(
            new MouseEvent(frame, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 5, 5, 0, false)));
        assertTrue(ExitTrap.waitFor(() -> trap.status != null));
        assertEquals(Integer.valueOf(1), trap.status);
        assertTrue(broker.sessions.isEmpty());
        // the picker's idle timer would go on logging out after the trap is gone
        java.lang.reflect.Field timer = DesktopPicker.class.getDeclaredField("timer");
        timer.setAccessible(true);
        // Each window is searched for a DesktopPicker, and where its private timer field is set,
        // that Swing timer is stopped.
        for (Window w : Window.getWindows()) {
            Component picker = find(w, DesktopPicker.class);
            if (picker != null && timer.get(picker) != null) ((javax.swing.Timer) timer.get(picker)).stop();
        }
    }

    /**
     * Depth-first search that returns the first component of the given type, or null when there is
     * none.
     */
    private static Component find(Container c, Class<?> type) {
        for (Component child : c.getComponents()) {
            Component found = type.isInstance(child) ? child
                : child instanceof Container ? find((Container) child, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    public void testSettingsAndRdpRules() throws Exception {
        // With -m the user name is locked unless -allow-username-editing is given; -http makes the
        // default port 80 and otherwise it is 443, while a non-numeric -p and a missing -s both
        // throw ClientException.
        assertFalse(new Settings(new String[] {"-s", "h", "-m", "bob"}).usernameEditable);
        assertTrue(new Settings(new String[] {"-s", "h", "-m", "bob", "-allow-username-editing"}).usernameEditable);
        assertEquals(80, new Settings(new String[] {"-http", "-s", "h"}).port);
        assertEquals(443, new Settings(new String[] {"-s", "h"}).port);
        try {
            new Settings(new String[] {"-p", "x", "-s", "h"});
            fail("bad port");
        } catch (com.sun.ut.vdm.api.ClientException expected) {
        }
        try {
            new Settings(new String[] {"-http"});
            fail("no server");
        } catch (com.sun.ut.vdm.api.ClientException expected) {
        }

        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            assertEquals(0, com.sun.ut.vdm.util.Utils.startRDP("stubs/bin/uttsc", "host", "bob@LAB", "pw", "LAB",
                                                               java.util.Arrays.asList("-l", "de")));
        } finally {
            System.setErr(stderr);
        }
        // When the user name already carries a realm, the printed command has no -d option and
        // puts -m before the host.
        assertEquals("Desktop of user 'bob@LAB': uttsc -i -u bob@LAB -P 3389 -l de -m host\n", err.toString());

        // an RDP client that writes more to its standard output than a pipe holds
        java.io.File noisy = java.io.File.createTempFile("uttsc", ".sh");
        noisy.deleteOnExit();
        // The script reads one line from its input and then prints 30000 lines.
        java.nio.file.Files.writeString(noisy.toPath(), "#!/bin/sh\nread -r p\nseq 1 30000\n");
        noisy.setExecutable(true);
        // The call runs as a FutureTask with a 20-second limit, so if startRDP stops on the
        // child's unread output the test fails instead of hanging.
        java.util.concurrent.FutureTask<Integer> rdp = new java.util.concurrent.FutureTask<>(() ->
            com.sun.ut.vdm.util.Utils.startRDP(noisy.getPath(), "host", "bob", "pw", "LAB", java.util.Arrays.asList("-l", "de")));
        // The script's flood of output is sent into a discarded buffer until standard error is
        // restored in finally.
        System.setErr(new PrintStream(new ByteArrayOutputStream(), true));
        try {
            new Thread(rdp).start();
            assertEquals(Integer.valueOf(0), rdp.get(20, java.util.concurrent.TimeUnit.SECONDS));
        } finally {
            System.setErr(stderr);
        }
    }

    public void testPermanentTextOutlivesEarlierTimer() throws Exception {
        com.sun.ut.vdm.util.TimedLabel label = new com.sun.ut.vdm.util.TimedLabel();
        // The timed text would clear after 100 ms; hiding and showing the label again and then
        // waiting 500 ms checks that this earlier timer does not remove the permanent text.
        label.setDelay(100);
        label.setText("timed", com.sun.ut.vdm.util.TimedLabel.INFO);
        label.setPermanentText("kept", com.sun.ut.vdm.util.TimedLabel.ERROR);
        label.setVisible(false);
        label.setVisible(true);
        Thread.sleep(500);
        // Component 2 of the label holds the text, which is wrapped in html markup.
        assertEquals("<html>kept</html>", ((javax.swing.JLabel) label.getComponent(2)).getText());
    }
}
