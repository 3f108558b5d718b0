/*
 * Logs into the console before each test and walks desktop unit, security, policy, kiosk, smart
 * card and password pages by loading them and submitting their forms, checking the visible text
 * after each step. Several steps depend on the page left by the previous one, and the state
 * changed by one test stays in the shared server.
 */
package com.sun.ut.console;

import static com.sun.ut.console.ConsoleClient.fields;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

public class DesktopUnitsAdvancedTest extends TestCase {

    private ConsoleClient console;

    /**
     * The server is started once for all tests, but each test gets a new client and its own login.
     */
    protected void setUp() throws Exception {
        ConsoleClient.startServer();
        console = new ConsoleClient();
        console.login();
    }

    /** The row index of the link with the text, in the table of the form. */
    private String row(String form, String link, String text) {
        // Finds the row whose link shows exactly this text and returns its index from the link id
        // "form:rows:N:link"; the text is the failure message when no row matches.
        Matcher m = Pattern.compile("id=\"" + form + ":rows:(\\d+):" + link + "\">" + Pattern.quote(text) + "<")
            .matcher(console.page);
        assertTrue(text, m.find());
        return m.group(1);
    }

    private boolean checked(String id) {
        // True when a tag with this id carries a checked attribute after the id.
        return Pattern.compile("id=\"" + Pattern.quote(id) + "\"[^>]*checked").matcher(console.page).find();
    }

    public void testDesktopUnitsListAddEditDelete() throws Exception {
        console.get("/ut/faces/jsp/dtu/DesktopUnits.jsp");
        assertTrue(console.text().contains("All Desktop Units"));
        console.submit("searchForm", "searchForm:search", fields("searchForm:text", "QA lab"));
        // A text search shows only matching units and a link back to the full list.
        assertTrue(console.text().contains("000000000070 Ham-01 / Rm. 6.112 QA lab"));
        assertFalse(console.text().contains("Developer Center"));
        assertTrue(console.text().contains("Back to Desktop Units"));
        console.get("/ut/faces/jsp/dtu/DesktopUnits.jsp");
        console.submit("searchForm", "searchForm:search", fields("searchForm:filter", "multiheads"));
        assertTrue(console.text().contains("Multihead Group"));
        assertTrue(console.text().contains("Workspace B"));

        console.get("/ut/faces/jsp/dtu/DesktopUnits.jsp");
        console.submit("dtusForm", "dtusForm:new");
        // An empty id is refused with a message, and the unit is added once an id is given.
        console.submit("addForm", "addForm:save", fields("addForm:id", ""));
        assertTrue(console.text().contains("Enter the ID of the desktop unit."));
        console.submit("addForm", "addForm:save", fields("addForm:id", "0800aabbccdd", "addForm:location", "Lab 1"));
        assertTrue(console.text().contains("The desktop unit is added."));
        assertTrue(console.text().contains("0800aabbccdd Lab 1"));

        // The row index is looked up on the current list, since adding a unit can move rows.
        console.submit("dtusForm", "dtusForm:rows:" + row("dtusForm", "details", "0800aabbccdd") + ":details");
        console.submit("f1", "f1:edit");
        console.submit("editForm", "editForm:save", fields("editForm:location", "Lab 2", "editForm:reader", "true"));
        assertTrue(console.text().contains("Location Lab 2"));
        assertTrue(console.text().contains("Token Reader Yes"));
        console.submit("f1", "f1:back");
        assertTrue(console.text().contains("0800aabbccdd Lab 2"));
        console.get("/ut/faces/jsp/dtu/DesktopUnits.jsp");
        // The readers filter shows the unit only because the edit turned its token reader on.
        console.submit("searchForm", "searchForm:search", fields("searchForm:filter", "readers"));
        assertTrue(console.text().contains("0800aabbccdd Lab 2"));

        console.get("/ut/faces/jsp/dtu/DesktopUnits.jsp");
        String row = row("dtusForm", "details", "0800aabbccdd");
        // Deleting needs the row's checkbox ticked through fields, since unchecked boxes are not
        // sent.
        console.submit("dtusForm", "dtusForm:delete", fields("dtusForm:rows:" + row + ":check", "true"));
        assertTrue(console.text().contains("The selected desktop units are deleted."));
        assertFalse(console.text().contains("0800aabbccdd"));
        // Fields are applied after the link's onclick parameters, so this id replaces any id the
        // row link carries and the details page is asked for the deleted unit directly.
        console.submit("dtusForm", "dtusForm:rows:0:details", fields("id", "0800aabbccdd"));
        assertTrue(console.text().contains("Desktop Unit: 0800aabbccdd"));
    }

    public void testDesktopUnitKeysAndSession() throws Exception {
        console.get("/ut/faces/jsp/dtu/DesktopUnits.jsp");
        console.submit("dtusForm", "dtusForm:rows:" + row("dtusForm", "details", "060020f94f8a") + ":details");
        // Everything up to the key table header is dropped; each row then reads "key fingerprint
        // status", so word 3 starts the second row.
        String keys = console.text().replaceAll(".*Client Keys Key Fingerprint Status ", "");
        String[] words = keys.split(" ");
        String first = words[0];
        String second = words[3];
        console.submit("f1", "f1:confirmKey", fields("f1:rows:0:check", "true"));
        // Confirming row 0 changes only its status; the second key stays unconfirmed until it is
        // deleted.
        assertTrue(console.text().contains(first + " " + first + " Confirmed"));
        assertTrue(console.text().contains(second + " " + second + " Unconfirmed"));
        console.submit("f1", "f1:deleteKey", fields("f1:rows:1:check", "true"));
        assertFalse(console.text().contains(second));
        assertTrue(console.text().contains(first + " " + first + " Confirmed"));

        console.submit("f1", "f1:back");
        console.submit("searchForm", "searchForm:search", fields("searchForm:filter", "current"));
        // Reads the id shown in the first row's link of the current-sessions filter, so the test
        // doesn't depend on a fixed unit.
        String id = console.page.replaceAll("(?s).*?id=\"dtusForm:rows:0:details\">([^<]*)<.*", "$1");
        console.submit("dtusForm", "dtusForm:rows:0:details");
        // Only a unit with a session offers the terminate button.
        assertTrue(console.page.contains("id=\"f1:terminate\""));
        console.submit("f1", "f1:terminate");
        assertTrue(console.text().contains("Sessions terminated"));
        assertTrue(console.text().contains("Desktop Unit: " + id));
    }

    public void testSecurityAndPolicy() throws Exception {
        console.get("/ut/faces/jsp/advanced/Security.jsp");
        assertTrue(checked("securityForm:usb"));
        // Removing the field sends the form with the usb box unchecked; the page says the change
        // waits for a cold restart, and the box stays unchecked after a reload.
        console.submit("securityForm", "securityForm:save", fields("securityForm:usb", null));
        assertTrue(console.text().contains("Changes saved The changes take effect after a cold restart."));
        assertTrue(console.text().contains("Cold restart required"));
        console.get("/ut/faces/jsp/advanced/Security.jsp");
        assertFalse(checked("securityForm:usb"));

        console.get("/ut/faces/jsp/advanced/Policy.jsp");
        boolean multihead = checked("policyForm:multihead");
        // Toggles whatever state the server holds, so the test passes whichever way an earlier run
        // left it.
        console.submit("policyForm", "policyForm:save", fields("policyForm:multihead", multihead ? null : "true"));
        console.get("/ut/faces/jsp/advanced/Policy.jsp");
        assertEquals(!multihead, checked("policyForm:multihead"));
    }

    public void testKioskSettingsApplicationsAndDelete() throws Exception {
        console.get("/ut/faces/jsp/advanced/Kiosk.jsp");
        console.submit("kioskForm", "kioskForm:edit");
        // The timeout field overrides the edit form's value; the settings page then shows 900.
        console.submit("kioskEditForm", "kioskEditForm:save", fields("kioskEditForm:timeout", "900"));
        assertTrue(console.text().contains("Kiosk settings saved"));
        assertTrue(console.text().contains("Idle timeout (seconds) 900"));

        console.submit("kioskForm", "kioskForm:addApp");
        // no descriptor chosen (as when none is left to offer), a path typed
        console.submit("appForm", "appForm:save", fields("appForm:application", null, "appForm:path", "/bin/sh"));
        assertTrue(console.text().contains("Invalid application"));
        // A custom application with a path and type is accepted; its row shows path, type, mode
        // and arguments.
        console.submit("appForm", "appForm:save", fields("appForm:custom", "true", "appForm:path", "/bin/sh",
                                                         "appForm:type", "exec", "appForm:args", "-x"));
        assertTrue(console.text().contains("Application added"));
        assertTrue(console.text().contains("/bin/sh Executable User -x"));
        // The row index is looked up again before each use, since the table changes after every
        // save.
        console.submit("kioskForm", "kioskForm:rows:" + row("kioskForm", "editApp", "/bin/sh") + ":editApp");
        console.submit("appForm", "appForm:save", fields("appForm:args", "-e", "appForm:mode", "critical"));
        assertTrue(console.text().contains("/bin/sh Executable Critical -e"));
        console.submit("kioskForm", "kioskForm:deleteApp",
            fields("kioskForm:rows:" + row("kioskForm", "editApp", "/bin/sh") + ":check", "true"));
        assertFalse(console.text().contains("/bin/sh"));

        // Deleting the configuration brings back the default settings, with an idle timeout of
        // 12000.
        console.submit("kioskForm", "kioskForm:delete");
        assertTrue(console.text().contains("The kiosk configuration is deleted."));
        // Checked on the raw page, since text() would turn the line break into a space.
        assertTrue(console.page.contains("kiosk session.<br>New kiosk settings"));
        assertTrue(console.text().contains("Idle timeout (seconds) 12000"));
    }

    public void testProbeOrderAndPassword() throws Exception {
        console.get("/ut/faces/jsp/advanced/SmartCards.jsp");
        // Saving one card moves it ahead of the others and marks it as the only selected one.
        console.submit("probeForm", "probeForm:save", fields("probeForm:cards", "Smart Card 3 (1.0)"));
        console.get("/ut/faces/jsp/advanced/SmartCards.jsp");
        assertTrue(console.page.contains("value=\"Smart Card 3 (1.0)\" selected"));
        assertFalse(console.page.contains("value=\"Smart Card 0 (1.0)\" selected"));
        assertTrue(console.page.indexOf("Smart Card 3 (1.0)") < console.page.indexOf("Smart Card 0 (1.0)"));

        console.get("/ut/faces/jsp/advanced/Password.jsp");
        String form = "passwordForm:";
        // A new password shorter than 5 characters is refused first, then a mismatched
        // confirmation, and only matching entries are saved.
        console.submit("passwordForm", form + "save", fields(form + "password", "old", form + "newPassword", "abc",
                                                             form + "confirmPassword", "abc"));
        assertTrue(console.text().contains("The password must have at least 5 characters."));
        console.submit("passwordForm", form + "save", fields(form + "password", "old", form + "newPassword", "abcdefg",
                                                             form + "confirmPassword", "abcdefh"));
        assertTrue(console.text().contains("The passwords do not match."));
        console.submit("passwordForm", form + "save", fields(form + "password", "old", form + "newPassword", "abcdefg",
                                                             form + "confirmPassword", "abcdefg"));
        assertTrue(console.text().contains("Changes saved"));
    }
}
