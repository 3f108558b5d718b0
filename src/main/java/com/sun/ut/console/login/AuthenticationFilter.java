package com.sun.ut.console.login;

import com.sun.ut.console.I18N;
import com.sun.ut.console.StatusMessage;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * A servlet filter that ensures that a client is authenticated for all the 
 * UT Console resources. The filter checks whether the subject exists in the
 * current session and redirects the user to the login page if the subject
 * does not exist in the session.
 *
 */
public class AuthenticationFilter implements Filter {

	// Context Path
    private static final String CONTEXT_PATH = "/ut/faces";
    // Login page
    private static final String LOGIN_PAGE = "/jsp/login/Login.jsp";
	// Welcome page
    private static final String WELCOME_PAGE = "/jsp/server/Servers.jsp";
	// Init parameter
	private static final String IGNORE_PATHS = "ignore-paths";
	// Session attribute name
	public static final String SECURITY_SUBJECT = "security-subject";
	public static final String INVALID_SESSION = "invalid session";

	private HashSet ignorePathSet = null;

	public AuthenticationFilter() {
	}    
	
	/**
	 * Initializes the authentication filter.
	 * @param filterConfig the filter configuration data.
	 * @throws ServletException if there is an error initializing the 
	 * 	authentication filter.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {
		// Get the ignore-paths param
		String ignorePaths = filterConfig.getInitParameter(IGNORE_PATHS);
		ignorePathSet = new HashSet();
		// The init parameter holds one path per line. Each entry is trimmed so indentation in the
		// deployment descriptor does not matter, and blank lines are skipped.
		if (ignorePaths != null && ignorePaths.length() != 0) {
			StringTokenizer st = new StringTokenizer(ignorePaths, "\n");
			while (st.hasMoreTokens()) {
				String path = st.nextToken().trim();
				if (path.length() != 0) {
					ignorePathSet.add(path);
				}
			}
		}
	}
	
	/**
	 * Cleans up any resources used by this filter.
	 */
	public void destroy() {
		if (ignorePathSet != null) {
			ignorePathSet.clear();
			ignorePathSet = null;
		}
	}

	/**
	 * Determines whether authentication should be skipped for the specified 
	 * http request.
	 * @param request the http request.
	 * @return true if the request matches an ignored path; false if 
	 *	authentication should be performed for the http request.
	 */
	private boolean ignorePath(HttpServletRequest request) {
		String contextPath = request.getContextPath();
		String requestURI = request.getRequestURI();
		int offset = 0;
		// Ignored paths are compared against the URI after the context path. If the URI does not
		// start with the context path, the comparison starts at offset 0.
		if (requestURI.startsWith(contextPath)) {
			offset = contextPath.length();
		}
		Iterator it = ignorePathSet.iterator();
		while (it.hasNext()) {
			String ignorePath = (String) it.next();
			if (ignorePath.regionMatches(true, 0, requestURI, offset,
					ignorePath.length() - 1)) {
				return true;
			}
		}
		return false;
	}
		
	/**
	 * Determines whether the specified http request has an active authenticated
	 * session.
	 * @param request the http request.
	 * @return true if the user has logged in; false if the user has not logged
	 *	in.
	 */
	private boolean isLoggedIn(HttpServletRequest request) {
		// Passing false means checking login never creates a session as a side effect.
		HttpSession session = request.getSession(false);     
		if (session != null) {
			Object subj = session.getAttribute(SECURITY_SUBJECT);
			if (subj != null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Replaces an existing session with a new one holding an error message
	 * and the exception.
	 * @param request the http request associated with the error.
	 * @param ex the exception that causes the error.
	 */
	private void printError(HttpServletRequest request, Throwable ex) {
		Locale locale = request.getLocale();
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.sun.ut.console.resource.ConsoleLabels", locale);

		// Get the session.
		HttpSession session = request.getSession(false);     
		if (session != null) {
			// Invalidate the session.
			session.invalidate();
			// The old session is invalidated first, so the new one has no security subject and the
			// caller's next isLoggedIn check fails.
			session = request.getSession(true); 

			// Get the status message
			StatusMessage status = new StatusMessage();

			// Create a message indicating error in the session.
			session.setAttribute("statusMessageData",
				status.createContent("error", 
					I18N.getResource(bundle, "alert_exception_summary", null),
					I18N.getResource(bundle, "alert_exception_details", null),
					I18N.getResource(bundle, "alert_exception_link", null),
					"_blank", "../misc/Error.jsp"));

			// Set the exception in the session.
			session.setAttribute("ConsoleError", ex);
		}
	}

	/**
	 * Stores a session timeout message in the session.
	 * @param request the http request associated with the timeout.
	 */
	private void printSessionTimeout(HttpServletRequest request) {
		Locale locale = request.getLocale();
		ResourceBundle bundle = ResourceBundle.getBundle(
				"com.sun.ut.console.resource.ConsoleLabels", locale);
		HttpSession session = request.getSession(true);     
		// If there is an error message stay on that page and do not display
		// the timeout error message
		if (session.getAttribute("statusMessageData") == null) {
			StatusMessage status = new StatusMessage();
			session.setAttribute("statusMessageData",
				status.createContent("information", 
					I18N.getResource(bundle, "timeout_alert_summary", null),
					I18N.getResource(bundle, "timeout_alert_details", null),
					null, null, null));
		}
	}

	/**
	 * Intercepts a http request request and determines is the user has 
	 * authenticated; otherwize the user is redirected to the login page.
	 * @param request the servlet request object.
	 * @param response the servlet reponse object.
	 * @param chain the filter chain for the servlet.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, 
			FilterChain chain) throws IOException, ServletException {

        HttpServletRequest req = (HttpServletRequest) request;
		HttpServletResponse resp = (HttpServletResponse) response;
        
		if (ignorePath(req)) {
			// A logged-in user asking for the login page is sent to the welcome page, so the login
			// form is never shown to an authenticated session.
			if (LOGIN_PAGE.equals(req.getPathInfo()) && isLoggedIn(req)) {
				resp.sendRedirect(resp.encodeRedirectURL(CONTEXT_PATH + WELCOME_PAGE));
			} else {
				chain.doFilter(request, response);
			}
			return;
		}

		// If logged in, continue with filter.
		try {
			// A logged-in request with no path info does not reach the chain and is redirected to
			// the welcome page below.
			if (isLoggedIn(req) && req.getPathInfo() != null) {
				chain.doFilter(request, response);
				return;
			}
		} catch (Throwable ex) {
			// Any failure further down the chain ends here. printError drops the session, so the
			// code below redirects to the login page carrying the error message.
			printError(req, ex);
		}

		// Otherwise, redirect to the welcome page or the login page
		if (isLoggedIn(req)) {
			// The user is authenticated but there is no resource specified
            resp.sendRedirect(resp.encodeRedirectURL(CONTEXT_PATH + WELCOME_PAGE));
		} else {
			// The timeout notice is stored only when an unauthenticated user asked for a real page
			// other than login. A bare request to the context gets no notice.
			if (req.getPathInfo() != null && !LOGIN_PAGE.equals(req.
					getPathInfo())) {
				printSessionTimeout(req);
			} 
            // This redirect target matches CONTEXT_PATH plus LOGIN_PAGE.
            resp.sendRedirect(resp.encodeRedirectURL
				("/ut/faces/jsp/login/Login.jsp"));
		}
	}        
}
