package com.sun.ut.console.login;

import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.I18N;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.authentication.AuthenticationMessage;
import com.sun.ut.service.authentication.LoginModule;
import com.sun.ut.service.authentication.PamMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Manages user logins.
 *
 * <p>A <code>LoginHandler</code> is resurrected for each step in the
 * login sequence.
 *
 */

public class LoginHandler extends BaseHandler {
    public static final String UNSUPPORTED_BROWSER_PAGE =
        "UnsupportedBrowser.jsp";

    public static final int MAX_NUMBER_LOGIN_STEPS = 4;

    /**
     * The login module class to be used to enforce login restrictions.
     */
    private LoginModule loginModule;

    /**
     * A list of the challenges from the previous steps, plus the
     * current challenge if there is one.
     */
    private List loginChallenges;

    /**
     * The most recent login step that was sent to the brower.
     *
     * <p>Used to ensure that the browser and clientModule are synchronized.
     */
    private int browserStep;

    /**
     * Create a new LoginHandler.
     */
    public LoginHandler() {
	ClientSniffer sniffer = new ClientSniffer();
	if (sniffer.isNav4()) {
	    try {
		// This is the correct API to use even for JSF:
		//
		FacesContext ctx = FacesContext.getCurrentInstance();
		// The redirect does not stop construction; the login module is still set up below even for
		// an unsupported browser.
		ctx.getExternalContext().redirect(UNSUPPORTED_BROWSER_PAGE);
		ctx.responseComplete();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	loginModule = getAdminContext().getLoginModule();
	// Builds the step 0 challenge so the login page has a first prompt before proceed() is ever
	// called.
	resetLoginModule();
    }

    /**
     * Resets the authentication module to the starting state.
     */
    protected void resetLoginModule() {
	try {
	    browserStep = 0;
	    AuthenticationMessage authMsg = null;
	    loginChallenges = new ArrayList();
	    // The module is started only to read its first prompt and is aborted again below;
	    // proceed() starts it afresh at step 0.
	    loginModule.init();
	    authMsg = loginModule.login(null);

	    // First step should always be data. Login page should only
	    // be displaying from step 0 on:
	    //
	    if (authMsg.isData()) {
		PamMessage pam = new PamMessage(authMsg.getData());
		loginChallenges.add(new LoginChallenge(0, pam.getMessage(),
			pam.getType()));
	    }

	    // Aborted even on a non-data reply, which leaves loginChallenges empty and
	    // getCurrentStep() at -1.
	    loginModule.abort();
	} catch (Exception ex) {
	    ex.printStackTrace();
	    // Failures here are reported, not thrown, so the constructor and every error path in
	    // proceed() still complete.
	    getStatusMessage().error("login_alert_reset", "");
	}
    }

    /**
     * Get the server name.
     *
     * @return The server name, not null.
     */
    public String getServerName() {
	return getAdminContext().getHostName();
    }

    /**
     * Get the user name.
     *
     * @return The user name or null.
     */
    public String getUserName() {
	return getAdminContext().getUserName();
    }

    /**
     * Invoked when the OK button is pushed.
     * This corresponds to proceeding with the authentication module.
     *
     * <p>If the authentication module requires at least one more authentication
     * step, then return "proceed" to continue. Otherwise, return "success"
     * if the authentication is completed, or "error" to start again.
     *
     * @return The result code, not null.
     */
    public String proceed() {
	FacesContext context = FacesContext.getCurrentInstance();

	HttpSession session = (HttpSession)context.getExternalContext()
	    .getSession(false);

	// Need request to retrieve remoteHost:
	//
	HttpServletRequest request = (HttpServletRequest)
	    context.getExternalContext().getRequest();

	String result = "";
	AuthenticationMessage authMsg = null;

	try {
	    // At the first step the login module is started afresh;
	    // at later steps it must still be alive.
	    //
	    if (getCurrentStep() == 0) {
		// Login steps start from zero.
		//
		loginModule.init();
		// This reply only advances the module past its first prompt; it is overwritten by the
		// login call with the step 0 input below.
		authMsg = loginModule.login(null);
	    } else if (!loginModule.isAlive()) {
		getStatusMessage().error("login_alert_timeout_summary",
		    "Login timed out - start again.");
		resetLoginModule();
		return "error";
	    }

	    // Note: not sure if this is really a problem as long as
	    // the required inputs are passed back.
	    //
	    if (getCurrentStep() != browserStep) {
		getStatusMessage().warning("login_alert_sync_summary",
		    "login_alert_sync_details");
		loginModule.abort();
		resetLoginModule();
		return "error";
	    }

	    LoginChallenge challenge = (LoginChallenge)
		loginChallenges.get(getCurrentStep());
	    // The answer to the current prompt is sent; a data reply is the next prompt and grows the
	    // list, so getCurrentStep() moves up by one.
	    authMsg = loginModule.login(challenge.getInput());
	    if (authMsg.isData()) {

		PamMessage pam = new PamMessage(authMsg.getData());

		loginChallenges.add(
		    new LoginChallenge(loginChallenges.size(),
			pam.getMessage(), pam.getType()));
	        result = "proceed";

	    } else if (authMsg.isDisconnect()
		    && (authMsg.getData() != null)) {
		PamMessage pam = new PamMessage(authMsg.getData());
		if (pam.isSuccess()) {
		    String userName = pam.getMessage();
		    String clientId = request.getRemoteHost();
		    Date startTime = new Date();

		    // Authenticated, but may not be authorized:
		    //
		    if (getAdminContext().getProvider().hasAdminPrivileges(userName)) {
			// Set only after the privilege check, so a user who authenticates without admin rights
			// never gets this session attribute.
			session.setAttribute("security-subject", userName);

			// Set up some user environment variables
			//
			Hashtable env = getAdminContext().getEnvironment();
			env.put("Username", userName);
			env.put("Client ID", clientId);
			// SessionListener reads "Start Time" and "Client ID" to work out and audit the session
			// length.
			env.put("Start Time", startTime);

			// Audit the login session start:
			//
			String [] args = {userName, clientId};
			getAuditService().publishEvent("authentication_success", args);

			result = "success";
			loginModule.commit();
			// Cleared so the finished prompts and inputs no longer stay on the handler.
			loginChallenges = new ArrayList();
		    } else {
			// authenticated successfully but not authorized to login to UT console
			String[] details = {userName};
			getStatusMessage().error("login_alert_account_invalid_summary",
			    "login_alert_account_invalid_details", details);

			// Audit account access failure:
			//
			String[] args = {request.getRemoteHost(), userName};
			getAuditService().publishEvent("authorization_failed", args);

			result = "error";
			loginModule.commit();
			// commit() ends the finished PAM conversation before reset starts a new one; the user
			// is sent back to step 0.
			resetLoginModule();
		    }

		} else {
		    // Login is not successful:
		    //
		    String[] args = {request.getRemoteHost()};
		    getStatusMessage().error("login_alert_auth_summary",
			"login_alert_auth_details");

		    // Audit the login session start attempt:
		    //
		    getAuditService().publishEvent("authentication_failure", args);

		    result = "error";
		    loginModule.commit();
		    resetLoginModule();
		}
	    }
	} catch (ServiceException ex) {
	    getStatusMessage().error("login_alert_auth_summary", ex);
	    result = "error";
	    resetLoginModule();
	} catch (Exception ex) {
	    getStatusMessage().error("error_internal", "");
	    result = "error";
	    resetLoginModule();
	}

	return result;
    }

    /**
     * Aborts the login module while a login is in progress.
     *
     * @return "abort", for navigation purposes.
     */
    public String abort() {
	// Abort may throw an exception, but we just do our best to
	// continue.
	//
	try {
	    // Errors are ignored so logout() always runs.
	    loginModule.abort();
	} catch (Exception e) {
	}

	logout();
	return "abort";
    }

    /**
     * Logout of the console.
     *
     * @return "success", for navigation purposes.
     */
    public String logout() {

	FacesContext context = FacesContext.getCurrentInstance();

	HttpSession session = (HttpSession)context.getExternalContext()
	    .getSession(false);

	// If session is non-null, then a session exists.
	if (session != null) {
	    // The marker tells SessionListener this was an explicit logout; sessions destroyed without
	    // it are audited as timeouts.
	    session.setAttribute("invalid session", new Date());
	    session.invalidate();
	}

	try {
	    String redirectURI = context.getExternalContext()
		.getRequestContextPath();
	    context.getExternalContext().redirect(redirectURI);
	} catch (Exception ex){
	    ex.printStackTrace();
	}

	return "success";
    }

    /**
     * Display logout confirmation msg.
     */
    public String getLogoutMessage() {
	StringBuffer buffer = new StringBuffer();
	String confirm = I18N.getResource("logout.confirm");
	buffer.append("javascript: if (!confirm(\"")
	    .append(confirm)
	    .append("\")) { return false;};");
	return buffer.toString();
    }

    /**
     * Get a list of the login challenges, which list the challenge
     * strings and the input.
     *
     * @return List A list of login challenge strings.
     */
    public List getLoginChallenges() {
	return loginChallenges;
    }

    /**
     * Get the current step.
     */
    public int getCurrentStep() {
	// -1 when there are no challenges, otherwise the index of the newest one; e.g. three
	// challenges give step 2.
	return loginChallenges.size() - 1;
    }

    /**
     * @hidden
     */
    public void setCurrentStep(int current) {
	this.browserStep = current;
    }

    /**
     * Get the earliest step to display.
     */
    public int getRecentStepStart() {
	if (getCurrentStep() < MAX_NUMBER_LOGIN_STEPS) {
	    return 0;
	} else {
	    // Keeps the last MAX_NUMBER_LOGIN_STEPS + 1 steps visible; at step 6 display starts at
	    // step 2.
	    return getCurrentStep() - MAX_NUMBER_LOGIN_STEPS;
	}
    }

    /**
     * @hidden
     */
    public boolean isAutoComplete() {
	// Guards the -1 step an empty challenge list produces.
	if (getCurrentStep() >= 0) {
	    LoginChallenge challenge = (LoginChallenge)
		loginChallenges.get(getCurrentStep());
	    return challenge.isPromptEchoOn();
	} else {
	    return false;
	}
    }

}
