/*
 * Runs the kiosk client: main builds Settings from the arguments, exits with status 1 after
 * showing the error if that fails, and otherwise starts a VdmClient on the AWT event thread. start
 * shows the background, loads the broker's domains and opens the login screen. submitAuth and
 * changePassword pass each broker answer to handle, which opens the next screen, sends the
 * disclaimer acceptance itself, or lists the desktops once the login is DONE. The credentials kept
 * from submitAuth are reused by changePassword and connectToDesktop, so submitAuth must run first.
 */
package com.sun.ut.vdm;

import com.sun.ut.vdm.api.AuthenticationResponse;
import com.sun.ut.vdm.api.AuthenticationResponse.AuthResult;
import com.sun.ut.vdm.api.AuthenticationResponse.AuthType;
import com.sun.ut.vdm.api.Broker;
import com.sun.ut.vdm.api.ClientException;
import com.sun.ut.vdm.api.Desktop;
import com.sun.ut.vdm.api.DesktopConnectException;
import com.sun.ut.vdm.api.DesktopConnection;
import com.sun.ut.vdm.api.Tunnel;
import com.sun.ut.vdm.api.VDMException;
import com.sun.ut.vdm.util.Utils;

import java.awt.EventQueue;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * The desktop-broker kiosk client: logs the user in at the broker, walks through
 * the screens the broker asks for, lists the user's desktops and starts the RDP
 * client on the one picked.
 */
public class VdmClient {

	private final Settings settings;
	private final Broker broker;
	private Background background;
	/**
	 * These hold the credentials of the last submitAuth; password is also replaced by a password
	 * change the broker accepted.
	 */
	private String username;
	private String password;
	private String domain;

	VdmClient(Settings settings) {
		this.settings = settings;
		this.broker = new Broker(settings.url);
	}

	public static void main(String[] args) {
		final Settings settings;
		try {
			settings = new Settings(args);
		} catch (ClientException e) {
			Utils.log(e.getMessage());
			Utils.showWordWrappedMessageDialog(null, e.getMessage(), I18N.get("ERROR"),
			    JOptionPane.ERROR_MESSAGE, 80);
			System.exit(1);
			// System.exit does not end the method as far as the compiler can tell, so this return
			// is what keeps the final settings definitely assigned for the Runnable below.
			return;
		}
		// start creates windows, so it is queued to run on the event thread rather than on the
		// main thread.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				new VdmClient(settings).start();
			}
		});
	}

	/** Shows the full-screen background and the login screen with the broker's domains. */
	void start() {
		background = new Background(this, settings);
		background.setVisible(true);
		try {
			// If the configuration request throws, the list is never cleared, and the login screen
			// opens with the domains settings already held, which start out empty.
			List<String> domains = broker.getConfiguration().getParams("domain");
			settings.domains.clear();
			settings.domains.addAll(domains);
		} catch (Exception e) {
			background.showError(e.getMessage());
		}
		background.showLoginDialog(settings.username, settings.password, settings.domains, settings.domain);
	}

	public boolean getAutoPickDesktop() {
		return settings.autoPickDesktop;
	}

	public boolean getUsernameEditable() {
		return settings.usernameEditable;
	}

	public void submitAuth(String user, String pass, String dom) throws ClientException, VDMException {
		username = user;
		password = pass;
		domain = dom;
		// The wait dialog is closed in the finally block only after handle returns or throws, so
		// it stays up while the next screen or the desktop list is prepared.
		background.setWaitDialog(Utils.load("/info.gif"), I18N.get("CONNECTING"));
		try {
			handle(broker.submitAuthentication("windows-password",
			    "username", user, "password", pass, "domain", dom == null ? "" : dom));
		} finally {
			background.closeWaitDialog();
		}
	}

	/**
	 * The current password goes to the broker as oldPassword, and pass1 and pass2 go as the new
	 * password and its repeat.
	 */
	public void changePassword(String pass1, String pass2) throws ClientException, VDMException {
		AuthenticationResponse resp = broker.submitAuthentication("windows-password-expired",
		    "oldPassword", password, "newPassword1", pass1, "newPassword2", pass2);
		// The stored password changes only when the broker accepts the change, so a rejected
		// attempt sends the same old password on the next try.
		if (resp.getResult() == AuthResult.DONE || resp.getResult() == AuthResult.PARTIAL) {
			password = pass1;
		}
		handle(resp);
	}

	/** Moves on to the screen the broker asks for next, or to the desktops once logged in. */
	private void handle(AuthenticationResponse resp) throws ClientException, VDMException {
		// FAILED is checked before the screen type, so a failed step never opens a screen and its
		// error code and message go to the caller.
		if (resp.getResult() == AuthResult.FAILED) {
			throw new VDMException(resp.getErrorCode(), resp.getMessage());
		}
		if (resp.getType() == AuthType.DISCLAIMER) {
			List<String> text = resp.getParams("text");
			// Only the first "text" value is shown, and an empty text is shown when the broker
			// sends none.
			boolean accepted = background.showDisclaimer(text.isEmpty() ? "" : text.get(0));
			if (!accepted) {
				quit(0);
				return;
			}
			// Acceptance is sent straight back, and the broker's next answer goes through handle
			// again, so several disclaimers in a row are each shown.
			handle(broker.submitAuthentication("disclaimer", "accept", "true"));
		} else if (resp.getType() == AuthType.WINDOWS_PASSWORD_EXPIRED) {
			background.showChangePasswordDialog(username);
		} else if (resp.getType() == AuthType.WINDOWS_PASSWORD) {
			// The broker asks for the password screen again, so the login reopens with the last
			// user and domain and an empty password.
			background.showLoginDialog(username, "", settings.domains, domain);
		} else if (resp.getResult() == AuthResult.DONE) {
			background.clearText();
			background.showDesktopPicker(String.format(I18N.get("SELECTOR_MSG1"), username),
			    getDesktops(), settings.timeOut);
		} else {
			// Any other answer ends here, for example PARTIAL or NO_RESULT with no screen type.
			background.disableChangePasswordOk();
			throw new ClientException(I18N.get("ERROR_PARSING_AUTH_RESULT") + resp.getResult());
		}
	}

	public List<Desktop> getDesktops() throws ClientException, VDMException {
		return broker.getDesktops();
	}

	/** Gets the desktop's connection from the broker and runs the RDP client until it ends. */
	public void connectToDesktop(Desktop desktop)
	    throws ClientException, VDMException, DesktopConnectException {
		DesktopConnection c = broker.getDesktopConnection(desktop.id);
		if (c == null) {
			throw new DesktopConnectException(I18N.get("DESKTOP_CONNECT_FAILED") + desktop.name);
		}
		Tunnel tunnel = broker.getTunnelConnection();
		// A missing tunnel or one marked bypass means the desktop is reached directly, and any
		// tunnel that must be used is refused.
		if (tunnel != null && !tunnel.bypass) {
			throw new DesktopConnectException(I18N.get("TUNNEL_NOT_SUPPORTED") + desktop.name);
		}
		try {
			// Each of user, password and domain comes from the broker's connection when it is
			// non-empty, else from the login, and a non-zero exit code counts as a failed
			// connection.
			int rc = Utils.startRDP(settings.uttsc, c.address, c.port,
			    Utils.empty(c.username) ? username : c.username,
			    Utils.empty(c.password) ? password : c.password,
			    Utils.empty(c.domain) ? domain : c.domain, settings.uttscArgs);
			if (rc != 0) {
				throw new DesktopConnectException(I18N.get("DESKTOP_CONNECT_FAILED") + desktop.name);
			}
		} catch (IOException e) {
			throw new DesktopConnectException(I18N.get("DESKTOP_CONNECT_FAILED") + e.getMessage());
		}
	}

	/** Takes a locale name such as "de" or "zh_TW". */
	public void setLocale(String locale) {
		// "zh_TW" gives language "zh" and country "TW", "de" gives language only, and any part
		// after the second is ignored.
		String[] parts = locale.split("_");
		I18N.setLocale(parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]));
	}

	/** Logs out at the broker and ends the client with the given status. */
	public void quit(int status) {
		try {
			// A failed logout is only logged, so the client exits with the given status either
			// way.
			broker.logout();
		} catch (Exception e) {
			Utils.log(e.getMessage());
		}
		System.exit(status);
	}
}
