/*
 * Turns broker XML response documents into API objects: an authentication response, a list of
 * desktops, a desktop connection and a tunnel description. Each static method reads the DOM
 * through Utils element lookups or XPath expressions on one shared XPath instance. It maps known
 * string values onto enum constants or small integer codes. XPath or URL parse failures are
 * rethrown as ClientException with a localized message prefix. toAuthResponse reads the result
 * first, unless a configuration element is present, and then reads the screen type and its
 * parameters, so one document can carry both.
 */
package com.sun.ut.vdm.api;

import com.sun.ut.vdm.I18N;
import com.sun.ut.vdm.util.Utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class Xml {

	/**
	 * Built once when the class loads. Every parse method and every caller of getXPath reuses it.
	 */
	private static XPathFactory factory = XPathFactory.newInstance();
	private static XPath xpath = factory.newXPath();

	public static AuthenticationResponse
		toAuthResponse(Document doc) throws ClientException {
		try {
			// Stays NO_RESULT when the document has a configuration element, because the result
			// block is then skipped.
			AuthenticationResponse.AuthResult result = AuthenticationResponse.AuthResult.NO_RESULT;

			// A configuration element means there is no authentication result to read
			if (Utils.toList(Utils.XPathEvaluateSet(xpath, doc,
			    "/broker/configuration")).size() == 0) {
				String res = Utils.XPathEvaluateStr(xpath, doc,
				    "/broker/submit-authentication/result");

				// Only "ok", "error" and "partial" are accepted. Any other value throws, with that
				// value appended to the localized message.
				if ("ok".equals(res)) {
					result = AuthenticationResponse.AuthResult.DONE;
				} else if ("error".equals(res)) {
					result = AuthenticationResponse.AuthResult.FAILED;

					String errorCode = Utils.XPathEvaluateStr(xpath, doc,
					    "/broker/submit-authentication/error-code");
					String errorMessage = Utils.XPathEvaluateStr(xpath, doc,
					    "/broker/submit-authentication/error-message");
					String userMessage = Utils.XPathEvaluateStr(xpath, doc,
					    "/broker/submit-authentication/user-message");
					// An error returns early with its code and messages, so no screen type or
					// params are read for failed logins.
					return new AuthenticationResponse(result, errorCode,
					    errorMessage, userMessage);
				} else if ("partial".equals(res)) {
					result = AuthenticationResponse.AuthResult.PARTIAL;
				} else {
					throw new ClientException(I18N.get(
					    "ERROR_PARSING_AUTH_RESULT") + res);
				}
			}

			// Look for the authentication screen type
			String authType = Utils.XPathEvaluateStr(xpath, doc,
			    "//screen/name");
			AuthenticationResponse.AuthType type;
			// A known screen name maps to its AuthType. Any other non-empty name throws. Only an
			// empty name from Utils.empty gives NONE.
			if ("disclaimer".equals(authType)) {
				type = AuthenticationResponse.AuthType.DISCLAIMER;
			} else if ("windows-password".equals(authType)) {
				type = AuthenticationResponse.AuthType.WINDOWS_PASSWORD;
			} else if ("windows-password-expired".equals(authType)) {
				type = AuthenticationResponse.AuthType.WINDOWS_PASSWORD_EXPIRED;
			} else if (!Utils.empty(authType)) {
				throw new ClientException(I18N.get("UNSUPPORTED_AUTH_TYPE")
				    + authType);
			} else {
				type = AuthenticationResponse.AuthType.NONE;
			}
			AuthenticationResponse authResp = new AuthenticationResponse(type,
			    result);

			// Extract any parameters and their values from the xml
			NodeList paramNodes = Utils.XPathEvaluateSet(xpath, doc,
			    "//screen/params/param");
			// Each param's name and values are read relative to that param node. addParam is
			// called once per value under the same name, so a param with three values adds three
			// entries, each trimmed.
			for (Node param : Utils.toList(paramNodes)) {
				String paramName = Utils.XPathEvaluateStr(xpath, param, "name");
				NodeList valueNodes = Utils.XPathEvaluateSet(xpath, param,
				    "values/value");
				for (Node value : Utils.toList(valueNodes)) {
					authResp.addParam(paramName, value.getTextContent().trim());
				}
			}
			return authResp;
		} catch (XPathExpressionException e) {
			throw new ClientException(I18N.get("ERROR_PARSING_RESPONSE")
			    + e.getMessage());
		}
	}

	/**
	 * Every desktop element anywhere in the document becomes one Desktop, in document order. The
	 * object is added to the list before its fields are filled.
	 */
	public static List<Desktop> toDesktops(Document doc) throws ClientException {
		try {
			List<Desktop> desktops = new LinkedList<Desktop>();
			for (Node n : Utils.toList(Utils.XPathEvaluateSet(xpath, doc,
			    "//desktop"))) {
				Desktop desktop = new Desktop();
				desktops.add(desktop);
				desktop.id = Utils.getElementText(n, "id");
				desktop.name = Utils.getElementText(n, "name");
				desktop.sessionId = Utils.getElementText(n, "session-id");
				String type = Utils.getElementText(n, "type");
				// Type codes: free is 0, auto is 1, sticky is 2. Any other string leaves type
				// unassigned here.
				if ("free".equals(type)) {
					desktop.type = 0;
				} else if ("auto".equals(type)) {
					desktop.type = 1;
				} else if ("sticky".equals(type)) {
					desktop.type = 2;
				}
				// Session defaults to 0 so an unknown or absent state maps to 0. For example,
				// state "connected" gives 2.
				desktop.session = 0;
				String state = Utils.getElementText(n, "state");
				if ("disconnected".equals(state)) {
					desktop.session = 1;
				} else if ("connected".equals(state)) {
					desktop.session = 2;
				}
				desktop.resetAllowed = Utils.toBool(Utils.getElementText(n,
				    "reset-allowed"));
				desktop.resetAllowedOnSession = Utils.toBool(
				    Utils.getElementText(n, "reset-allowed-on-session"));
			}
			return desktops;
		} catch (XPathExpressionException e) {
			throw new ClientException(I18N.get("ERROR_PARSING_RESPONSE")
			    + e.getMessage());
		}
	}

	/**
	 * Unlike the other parsers this declares no checked exception. It returns null when no
	 * desktop-connection element is found.
	 */
	public static DesktopConnection toDesktopConnection(Document doc) {
		Node n = Utils.getElement(doc, "desktop-connection");
		if (n == null) {
			return null;
		}
		DesktopConnection desktop = new DesktopConnection();
		desktop.id = Utils.getElementText(n, "id");
		desktop.address = Utils.getElementText(n, "address");
		desktop.port = Utils.toInt(Utils.getElementText(n, "port"));
		desktop.protocol = Utils.getElementText(n, "protocol");
		desktop.username = Utils.getElementText(n, "user-name");
		desktop.password = Utils.getElementText(n, "password");
		desktop.domain = Utils.getElementText(n, "domain-name");
		desktop.enableUsb = Utils.toBool(Utils.getElementText(n, "enable-usb"));
		return desktop;
	}

	/**
	 * Returns null when there is no tunnel-connection element.
	 */
	public static Tunnel toTunnel(Document doc) throws ClientException {
		Node n = Utils.getElement(doc, "tunnel-connection");
		if (n == null) {
			return null;
		}
		Tunnel tunnel = new Tunnel();
		try {
			// When a bypass-tunnel element exists, only bypass is set and the id, ports,
			// generation and servers are left untouched.
			if (Utils.getElement(n, "bypass-tunnel") != null) {
				tunnel.bypass = true;
			} else {
				tunnel.bypass = false;

				tunnel.id = Utils.getElementText(n, "connection-id");
				tunnel.statusPort = Utils.toInt(Utils.getElementText(n,
				    "status-port"));
				tunnel.generation = Utils.toInt(Utils.getElementText(n,
				    "generation"));
				String server1= Utils.getElementText(n, "server1");
				String server2= Utils.getElementText(n, "server2");
				// A URL is built only for a non-empty server string. A malformed one aborts the
				// parse with ClientException.
				if (!Utils.empty(server1)) {
					tunnel.server1 = new URL(server1);
				}
				if (!Utils.empty(server2)) {
					tunnel.server2 = new URL(server2);
				}
			}
		} catch (MalformedURLException e) {
			throw new ClientException(I18N.get("ERROR_PARSING_URL_RESPONSE")
			    + e.getMessage());
		}
		return tunnel;
	}

	/**
	 * Returns the same shared instance the parse methods use, not a new one.
	 */
	public static XPath getXPath() {
		return xpath;
	}
}
