/*
 * Sends each broker call as one XML element inside a broker envelope, POSTed by request, which
 * carries the session cookie, follows redirects, parses the reply and lets checkResult turn error
 * results into a VDMException. The Xml helper turns the parsed document into the result types. The
 * url and cookie fields are the state shared by all calls. A redirect changes the url for every
 * later call, and logout drops the cookie, so one Broker should serve a whole session.
 */
package com.sun.ut.vdm.api;

import com.sun.ut.vdm.I18N;
import com.sun.ut.vdm.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Talks to the desktop broker: one XML request per call, POSTed to the broker's URL,
 * with the session cookie the broker set and following its redirects.
 */
public class Broker {

	/**
	 * The loop allows the first request plus this many redirects, so six requests in all before it
	 * gives up.
	 */
	private static final int MAX_REDIRECTS = 5;

	private URL url;
	private String cookie;

	public Broker(URL url) {
		this.url = url;
	}

	/**
	 * Sends one request element and returns the parsed reply; an error result
	 * of a request other than an authentication step becomes a VDMException.
	 */
	private Document request(String body) throws ClientException, VDMException {
		String xml = "<?xml version=\"1.0\"?><broker version=\"1.0\">" + body + "</broker>";
		try {
			for (int i = 0; i <= MAX_REDIRECTS; i++) {
				HttpURLConnection c = (HttpURLConnection) url.openConnection();
				// Redirects are followed here rather than by the connection, so each hop gets the
				// POST body again and any cookie it sets is kept.
				c.setInstanceFollowRedirects(false);
				c.setRequestMethod("POST");
				c.setDoOutput(true);
				c.setRequestProperty(Utils.HTTP_HEADER_CONTENT_TYPE, Utils.CONTENT_TYPE_XML);
				if (cookie != null) {
					c.setRequestProperty(Utils.HTTP_HEADER_COOKIE, cookie);
				}
				OutputStream out = c.getOutputStream();
				out.write(xml.getBytes("UTF-8"));
				out.close();
				int code = c.getResponseCode();
				String setCookie = c.getHeaderField(Utils.HTTP_HEADER_SET_COOKIE);
				if (setCookie != null) {
					// Only the part before the first separator is kept, and a cookie set on a
					// redirect response is sent on the next hop.
					cookie = setCookie.split(Utils.HTTP_COOKIE_SEP)[0];
				}
				// A 3xx reply without a Location header is not followed and fails below as a
				// non-200 code.
				if (code >= 300 && code < 400 && c.getHeaderField(Utils.HTTP_HEADER_LOCATION) != null) {
					// A relative Location is resolved against the current url.
					url = new URL(url, c.getHeaderField(Utils.HTTP_HEADER_LOCATION));
					continue;
				}
				if (code != HttpURLConnection.HTTP_OK) {
					throw new ClientException(I18N.get("ERROR_PARSING_RESPONSE") + "HTTP " + code);
				}
				InputStream in = c.getInputStream();
				Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				in.close();
				checkResult(doc);
				return doc;
			}
			// This is reached only when all six replies were redirects.
			throw new ClientException(I18N.get("ERROR_PARSING_RESPONSE") + url);
		} catch (IOException e) {
			throw new ClientException(e.toString());
		} catch (ParserConfigurationException e) {
			throw new ClientException(I18N.get("ERROR_PARSING_RESPONSE") + e.getMessage());
		} catch (SAXException e) {
			throw new ClientException(I18N.get("ERROR_PARSING_RESPONSE") + e.getMessage());
		}
	}

	private static void checkResult(Document doc) throws ClientException, VDMException {
		try {
			// Errors inside submit-authentication are left alone so they reach the caller as a
			// FAILED AuthenticationResponse; errors of every other request are thrown here.
			String path = "/broker/*[not(self::submit-authentication)]/";
			if ("error".equals(Utils.XPathEvaluateStr(Xml.getXPath(), doc, path + "result"))) {
				String message = Utils.XPathEvaluateStr(Xml.getXPath(), doc, path + "user-message");
				// The user message is preferred, and the error message is used when it is empty.
				if (Utils.empty(message)) {
					message = Utils.XPathEvaluateStr(Xml.getXPath(), doc, path + "error-message");
				}
				throw new VDMException(Utils.XPathEvaluateStr(Xml.getXPath(), doc, path + "error-code"), message);
			}
		} catch (XPathExpressionException e) {
			throw new ClientException(I18N.get("ERROR_PARSING_RESPONSE") + e.getMessage());
		}
	}

	public AuthenticationResponse getConfiguration() throws ClientException, VDMException {
		return Xml.toAuthResponse(request("<get-configuration/>"));
	}

	/**
	 * Answers the authentication screen of the given name with name/value pairs.
	 */
	public AuthenticationResponse submitAuthentication(String screen, String... params)
	    throws ClientException, VDMException {
		StringBuilder b = new StringBuilder("<submit-authentication><screen><name>")
		    .append(screen).append("</name><params>");
		// Params are read as name/value pairs, so a trailing name without a value is dropped.
		for (int i = 0; i + 1 < params.length; i += 2) {
			b.append("<param><name>").append(Utils.xmlEscape(params[i]))
			    .append("</name><values><value>").append(Utils.xmlEscape(params[i + 1]))
			    .append("</value></values></param>");
		}
		b.append("</params></screen></submit-authentication>");
		return Xml.toAuthResponse(request(b.toString()));
	}

	public List<Desktop> getDesktops() throws ClientException, VDMException {
		return Xml.toDesktops(request("<get-desktops/>"));
	}

	public DesktopConnection getDesktopConnection(String desktopId) throws ClientException, VDMException {
		return Xml.toDesktopConnection(request("<get-desktop-connection><desktop-id>"
		    + Utils.xmlEscape(desktopId) + "</desktop-id></get-desktop-connection>"));
	}

	public Tunnel getTunnelConnection() throws ClientException, VDMException {
		return Xml.toTunnel(request("<get-tunnel-connection/>"));
	}

	public void logout() throws ClientException, VDMException {
		// The cookie is cleared only when the logout request succeeds, so after a failure the old
		// session cookie is still sent.
		request("<do-logout/>");
		cookie = null;
	}
}
