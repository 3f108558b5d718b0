/*
 * Drives RegisterGUI through its private widgets, read by reflection, and checks both the exit
 * status it reports and the first line of its error card. setUp installs an ExitTrap whose status
 * field records the code passed to System.exit, and tearDown clears the security manager so the
 * trap ends with the test. The first test registers a token after a PAM answer and then a second
 * token in plain mode with "-p". The second covers a missing token, disabled and already
 * registered tokens, a token taken while the window is open, and a refused PAM answer.
 */
import auth.admin.Admin;
import auth.admin.ExitTrap;

import java.awt.Component;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ResourceBundle;

import junit.framework.TestCase;

public class RegisterGUITest extends TestCase {

    private static final String CONF = "/etc/opt/SUNWut/utadmin.conf";
    private final ResourceBundle rb = ResourceBundle.getBundle("Register");
    private ExitTrap trap;

    protected void setUp() {
        trap = ExitTrap.install();
    }

    protected void tearDown() {
        System.setSecurityManager(null);
    }

    /**
     * getDeclaredField looks only at the object's own class, so a field inherited from a
     * superclass is not found here.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /**
     * Calls the first action listener directly rather than posting an event, so the handler runs
     * on the calling thread; a component that is not a TextField must be a Button or the cast
     * throws.
     */
    private static void press(Component c) {
        ActionEvent e = new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "");
        if (c instanceof TextField) {
            ((TextField) c).getActionListeners()[0].actionPerformed(e);
        } else {
            ((java.awt.Button) c).getActionListeners()[0].actionPerformed(e);
        }
    }

    private static String errorCard(RegisterGUI gui) throws Exception {
        // The error card keeps one Label per line of its message, and only the first is compared.
        Label[] lines = (Label[]) field(field(gui, "errorMessage"), "label");
        return lines[0].getText();
    }

    private String firstLine(String key) {
        // Resource messages may span several lines, so only the first line is compared with the
        // card.
        return rb.getString(key).split("\n")[0];
    }

    public void testRegisterAfterPam() throws Exception {
        // The timestamp makes a raw token id that is not yet registered in the admin
        // configuration.
        final String id = "MicroPayflex.t" + System.currentTimeMillis();
        final RegisterGUI gui = new RegisterGUI(new String[] {"-t", id});
        // The fields are filled only once the window is showing.
        assertTrue(ExitTrap.waitFor(gui::isVisible));
        ((TextField) field(gui, "nameTF")).setText("Test User");
        TextField pam = (TextField) field(gui, "pamTF");
        pam.setText("secret");
        press(pam);
        // Enter in the PAM field starts registration; status 0 is the success exit.
        assertTrue(ExitTrap.waitFor(() -> trap.status != null));
        assertEquals(Integer.valueOf(0), trap.status);
        assertEquals(firstLine("GUI.RegConfirmation"), errorCard(gui));
        assertNotNull(Admin.getAdmin(CONF).rawTokenIDtoLogicalTokenID(id));
        gui.dispose();

        // A different raw token ("p" suffix) and the "-p" flag take the path without the PAM
        // prompt.
        RegisterGUI plain = new RegisterGUI(new String[] {"-t", id + "p", "-p"});
        trap.status = null;
        ((TextField) field(plain, "nameTF")).setText("Plain User");
        press((Component) field(plain, "registerButton"));
        // the pressing thread is free again while the confirmation is shown
        assertNull(trap.status);
        assertTrue(ExitTrap.waitFor(() -> trap.status != null));
        assertEquals(firstLine("GUI.RegConfirmation"), errorCard(plain));
        plain.dispose();
    }

    public void testRefusals() throws Exception {
        try {
            // With no arguments the constructor exits with status 1, which the trap turns into a
            // SecurityException.
            new RegisterGUI(new String[0]);
            fail("no token given");
        } catch (SecurityException exit) {
            assertEquals(Integer.valueOf(1), trap.status);
        }
        // These fixed ids are expected to be disabled and already registered in the configuration
        // the tests run against.
        RegisterGUI disabled = new RegisterGUI(new String[] {"-t", "MicroPayflex.5002", "-p"});
        assertEquals(firstLine("Errors.DisabledToken"), errorCard(disabled));
        disabled.dispose();
        RegisterGUI registered = new RegisterGUI(new String[] {"-t", "MicroPayflex.5003", "-p"});
        assertEquals(firstLine("Errors.AlreadyRegistered"), errorCard(registered));
        registered.dispose();

        // registered elsewhere while the window is open: the refusal stays shown for a retry
        String taken = "MicroPayflex.r" + System.nanoTime();
        RegisterGUI late = new RegisterGUI(new String[] {"-t", taken, "-p"});
        trap.status = null;
        // The token is registered behind the open window, so the later press collides with it.
        Admin.getAdmin(CONF).addSimpleUser2(taken, "localhost", 7009, "Other User", null);
        ((TextField) field(late, "nameTF")).setText("Late User");
        press((Component) field(late, "registerButton"));
        assertTrue(ExitTrap.waitFor(() -> {
            try {
                return firstLine("Errors.CouldntRegister").equals(errorCard(late));
            } catch (Exception e) {
                return false;
            }
        }));
        // The pause leaves room for an exit that must not come; the window stays open for another
        // try.
        Thread.sleep(300);
        assertNull(trap.status);
        assertTrue(late.isVisible());
        late.dispose();

        final RegisterGUI gui = new RegisterGUI(new String[] {"-t", "MicroPayflex.t" + System.nanoTime()});
        assertTrue(ExitTrap.waitFor(gui::isVisible));
        TextField pam = (TextField) field(gui, "pamTF");
        pam.setText("wrong");
        press(pam);
        // the refused answer brings the prompt back instead of registering
        assertTrue(ExitTrap.waitFor(pam::isEnabled));
        // After a wrong answer the dialog state falls back to PAM_IN_PROGRESS.
        assertEquals(RegisterGUI.PAM_IN_PROGRESS, ((Integer) field(gui, "pamDialogStatus")).intValue());
        // An empty PAM field is caught before any registration attempt.
        pam.setText("");
        press((Component) field(gui, "registerButton"));
        assertEquals(firstLine("Errors.FieldsNotFilledOut"), errorCard(gui));
        gui.dispose();
    }
}
