/*
 * Runs SettingsGUI against a stub DesktopUnit and a stub SessionManager started for each test, and
 * points the GUI at the manager by writing the session file. setUp starts the unit and then a
 * manager tied to it with session id 4711; tearDown deletes the session file and closes both. One
 * test checks that controls mirror the unit's values and read-only flags and that events on
 * controls write new values back to the unit. Others check that a missing session file or an
 * unreachable manager ends in a dialog and exit status 0, and that Session.main prints the session
 * it finds.
 */
import auth.admin.ExitTrap;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Label;
import java.awt.Scrollbar;
import java.awt.Window;
import java.awt.event.AdjustmentEvent;
import java.awt.event.ItemEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ResourceBundle;

import junit.framework.TestCase;
import stub.DesktopUnit;
import stub.SessionManager;

public class SettingsGUITest extends TestCase {

    /**
     * The path is fixed, so every test shares one session file.
     */
    private static final File SESSION = new File("/var/opt/SUNWut/tmp/utxprop.session");

    private DesktopUnit unit;
    private SessionManager manager;

    protected void setUp() throws Exception {
        unit = new DesktopUnit(0);
        unit.start();
        manager = new SessionManager(0, "4711", unit, false);
        manager.start();
    }

    protected void tearDown() throws Exception {
        SESSION.delete();
        manager.close();
        unit.close();
    }

    private void inSession(int port) throws Exception {
        // The line is host:port:session, and the session id must match the 4711 given to the
        // manager in setUp.
        Files.write(SESSION.toPath(), ("127.0.0.1:" + port + ":4711\n").getBytes());
    }

    private static Component control(SettingsGUI gui, int idx) throws Exception {
        Field f = SettingsGUI.class.getDeclaredField("control");
        f.setAccessible(true);
        // The control array is indexed by setting number, the same index the unit uses.
        return ((Component[]) f.get(gui))[idx];
    }

    public void testShowsAndChangesDeviceValues() throws Exception {
        inSession(manager.getPort());
        final SettingsGUI gui = new SettingsGUI();
        // Every setting must show the unit's value, and a control must be enabled exactly when the
        // unit setting is writable; the check stays false until all agree.
        assertTrue(ExitTrap.waitFor(() -> {
            try {
                for (int i = 0; i < SettingsGUI.NUM_SETTINGS; i++) {
                    if (unit.getValue(i) != gui.get_control_value(i)
                        || unit.isReadOnly(i) == control(gui, i).isEnabled()) {
                        return false;
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }));

        Scrollbar volume = (Scrollbar) control(gui, 5);
        // setValue alone fires no listener, so the adjustment event is dispatched by hand.
        volume.setValue(77);
        volume.dispatchEvent(new AdjustmentEvent(volume, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 77));
        assertTrue(ExitTrap.waitFor(() -> unit.getValue(5) == 77));

        Scrollbar left = (Scrollbar) control(gui, SettingsGUI.LINEIN_L_GAIN);
        left.setValue(30);
        left.dispatchEvent(new AdjustmentEvent(left, AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED, AdjustmentEvent.TRACK, 30));
        // Moving the left line-in gain is expected to set both settings 1 and 2 to 30.
        assertTrue(ExitTrap.waitFor(() -> unit.getValue(1) == 30 && unit.getValue(2) == 30));

        Checkbox mute = (Checkbox) control(gui, 10);
        mute.setState(true);
        mute.dispatchEvent(new ItemEvent(mute, ItemEvent.ITEM_STATE_CHANGED, mute, ItemEvent.SELECTED));
        // A checked mute box is written to setting 10 as 1.
        assertTrue(ExitTrap.waitFor(() -> unit.getValue(10) == 1));

        // INPUT_SELECT is a CheckboxHolder group; checking its second box is expected to set
        // setting 3 to 1.
        Checkbox lineIn = ((CheckboxHolder) control(gui, SettingsGUI.INPUT_SELECT)).get_checkbox(1);
        lineIn.setState(true);
        lineIn.dispatchEvent(new ItemEvent(lineIn, ItemEvent.ITEM_STATE_CHANGED, lineIn, ItemEvent.SELECTED));
        assertTrue(ExitTrap.waitFor(() -> unit.getValue(3) == 1));

        Choice rez = (Choice) control(gui, SettingsGUI.DISP_REZ);
        rez.select("1280x1024 @ 75 Hz");
        rez.dispatchEvent(new ItemEvent(rez, ItemEvent.ITEM_STATE_CHANGED, rez.getSelectedItem(), ItemEvent.SELECTED));
        // The chosen mode is expected to be stored as value 10 at DISP_REZ.
        assertTrue(ExitTrap.waitFor(() -> unit.getValue(SettingsGUI.DISP_REZ) == 10));
        gui.dispose();
    }

    /**
     * Returns the first Label text of a showing Dialog, and disposes that dialog later on the
     * event thread so the next call does not find it again.
     */
    private static String dialogText() {
        for (Window w : Window.getWindows()) {
            if (w instanceof Dialog && w.isShowing()) {
                for (Component c : ((Container) w).getComponents()) {
                    if (c instanceof Label) {
                        java.awt.EventQueue.invokeLater(w::dispose);
                        return ((Label) c).getText();
                    }
                }
            }
        }
        return null;
    }

    private String fatalError() throws Exception {
        final ExitTrap trap = ExitTrap.install();
        try {
            // The constructor runs on its own thread, so the SecurityException the trap raises on
            // exit ends that thread rather than the test.
            new Thread(() -> new SettingsGUI()).start();
            final String[] text = new String[1];
            // The array lets the lambda hand back the dialog text it found.
            assertTrue(ExitTrap.waitFor(() -> (text[0] = dialogText()) != null));
            assertTrue(ExitTrap.waitFor(() -> trap.status != null));
            assertEquals(Integer.valueOf(0), trap.status);
            return text[0];
        } finally {
            System.setSecurityManager(null);
        }
    }

    public void testErrorsOutsideSessionAndWithoutManager() throws Exception {
        ResourceBundle rb = ResourceBundle.getBundle("Settings");
        // Without a session file the GUI reports that it is not in a session.
        SESSION.delete();
        assertEquals(rb.getString("Errors.Preferences.NotInSession"), fatalError());
        int port = manager.getPort();
        // The file still names the closed manager's port, so the connection fails instead.
        manager.close();
        inSession(port);
        assertEquals(rb.getString("Errors.Connection.SessionManager"), fatalError());
    }

    public void testSessionMainPrintsSession() throws Exception {
        inSession(manager.getPort());
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Standard output is captured with autoflush, and the finally restores it even if main
        // throws.
        System.setOut(new PrintStream(out, true));
        try {
            Session.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        // The expected text includes the padded labels exactly as Session.main prints them.
        assertTrue(out.toString().contains("got_session_info  = true"));
        assertTrue(out.toString().contains("server_port       = " + manager.getPort()));
        assertTrue(out.toString().contains("session_id        = 4711"));
    }
}
