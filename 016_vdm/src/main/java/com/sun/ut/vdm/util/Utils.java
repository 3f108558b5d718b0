package com.sun.ut.vdm.util;

import com.sun.ut.vdm.Dialog;
import com.sun.ut.vdm.I18N;
import com.sun.ut.vdm.VdmClient;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Utils {

	public static final String UTTSC_PATH = "/opt/SUNWuttsc/bin/uttsc";
	public static final String SUN_RAY_TOKEN = "SUN_SUNRAY_TOKEN";
	public static final int RDP_PORT = 3389;
	public static final String HTTPS_PROTOCOL = "https";
	public static final String HTTP_PROTOCOL = "http";
	public static final int HTTP_PORT = 80;
	public static final int HTTPS_PORT = 443;
	public static final String HTTP_HEADER_CONTENT_TYPE = "Content-type";
	public static final String HTTP_HEADER_ACCEPT = "Accept";
	public static final String HTTP_HEADER_COOKIE = "Cookie";
	public static final String HTTP_HEADER_LOCATION = "Location";
	public static final String HTTP_HEADER_SET_COOKIE = "Set-Cookie";
	public static final String CONTENT_TYPE_XML = "text/xml";
	public static final int HTTP_TEMP_REDIRECT = 307;
	public static final String HTTP_COOKIE_SEP = ";";
	public static final String XML_AMPERSAND = "&amp;";
	public static final String XML_GT = "&gt;";
	public static final String XML_LT = "&lt;";

	public static int startRDP(String uttsc, String host, String username,
	    String password, String domain, List<String> args) throws IOException {
		return startRDP(uttsc, host, RDP_PORT, username, password, domain, args);
	}

	public static int startRDP(String uttsc, String host, int port,
	    String username, String password, String domain, List<String> args)
	    throws IOException {
		// The password is not passed as an argument; it is written to the process's stdin below.
		String[] cmd = { uttsc, "--", "-i", "-u", username, "-P", port + "" };
		List<String> command = new LinkedList<String>(
		    Arrays.asList(cmd));
		command.addAll(args);
		// If -l (language) or -d (domain) aren't provided, set defaults
		boolean needLanguage = true;
		boolean needDomain = true;
		// Caller-supplied -l or -d take precedence over the defaults added below.
		for (String s : command) {
			if (s.equals("-l")) {
				needLanguage = false;
			} else if (s.equals("-d")) {
				needDomain = false;
			}
		}
		if (needLanguage) {
			command.add("-l");
			// The default locale string, e.g. "en_US".
			command.add(Locale.getDefault().toString());
		}
		if (needDomain && !Utils.empty(domain)) {
			command.add("-d");
			command.add(domain);
		}
		// The host must be the last argument.
		command.add(host);

		ProcessBuilder pb = new ProcessBuilder(command);
		try {
			final Process process = pb.start();
			BufferedWriter pStdin = new BufferedWriter(
			    new OutputStreamWriter(process.getOutputStream()));

			// Sent as one newline-terminated line; stdin is then closed.
			pStdin.write(password + "\n");
			pStdin.flush();
			pStdin.close();

			// This reads stderr until the stream ends before waitFor is reached.
			analyzeRdpConnection(username, process);
			process.waitFor();
			return process.exitValue();
		} catch (InterruptedException e) {
			// An interrupt is reported as 0, the same value as a clean exit.
			return 0;
		}
	}

	// Logs the error output of the RDP process until the stream ends
	private static void analyzeRdpConnection(final String username, final Process process) {
		final String prefix = "Desktop of user '" + username + "': ";
		Thread t = new Thread(new Runnable() {

			public void run() {
				BufferedReader pStderr = null;
				try {
					pStderr = new BufferedReader(
					    new InputStreamReader(process.getErrorStream()));
					String message = pStderr.readLine();
					while (message != null) {
						Utils.log(prefix + message);
						message = pStderr.readLine();
					}
				} catch (IOException io) {
					Utils.log(prefix + "IO Error reading output of RDP session: "
					    + io.getMessage());
				} finally {
					if (pStderr != null) {
						try {
							pStderr.close();
						} catch (IOException ignore) {
						}
					}
				}
			}
		});
		t.run();
	}

	/**
	 * Option pane that wraps message text at maxLineLength characters.
	 */
	private static class WordWrappedOptionPane extends JOptionPane {
		int maxLineLength;

		WordWrappedOptionPane(int maxLineLength) {
			this.maxLineLength = maxLineLength;
		}

		@Override
		public int getMaxCharactersPerLineCount() {
			return maxLineLength;
		}
	}

	/**
	 * Same as JOptionPane's showMessageDialog(), but allow word-wrapping
	 *
	 * @param parent
	 *            [in] - window that this dialog is part of
	 * @param message
	 *            [in] - message to display
	 * @param title
	 *            [in] - title of dialog
	 * @param messageType
	 *            [in] - type of message to display
	 * @param maxLineLength
	 *            [in] - max line length
	 */
	public static void showWordWrappedMessageDialog(Component parent,
	    Object message, String title, int messageType, int maxLineLength) {
		WordWrappedOptionPane pane = new WordWrappedOptionPane(maxLineLength);

		pane.setMessage(message);
		pane.setMessageType(messageType);
		JDialog dialog = pane.createDialog(parent, title);
		dialog.setModal(true);
		dialog.setVisible(true);
	}

	/**
	 * Same as JOptionPane's showOptionDialog(), but allow word-wrapping
	 */
	public static int showWordWrappedOptionDialog(Component parent, Object message,
	    String title, int optionType, int messageType, Icon icon, Object[]
	    options, Object initialValue, int maxLineLength) {
		WordWrappedOptionPane pane = new WordWrappedOptionPane(maxLineLength);

		pane.setMessage(message);
		pane.setMessageType(messageType);
		pane.setOptionType(optionType);
		pane.setIcon(icon);
		pane.setOptions(options);
		pane.setInitialValue(initialValue);
		JDialog dialog = pane.createDialog(parent, title);
		dialog.setModal(true);
		dialog.setVisible(true);
		Object selectedValue = pane.getValue();
		if (selectedValue == null) {
			return JOptionPane.CLOSED_OPTION;
		}
		// With no custom options, the chosen value is the Integer of a standard button.
		if (options == null) {
			if (selectedValue instanceof Integer) {
				return ((Integer) selectedValue).intValue();
			}
			return JOptionPane.CLOSED_OPTION;
		}
		// Returns the index of the chosen option, or CLOSED_OPTION if nothing matches.
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(selectedValue)) {
				return i;
			}
		}
		return JOptionPane.CLOSED_OPTION;
	}

	public static void logout(Dialog dialog, VdmClient vdmclient) {
		if (dialog != null) {
			dialog.disableForm();
			dialog.showText(I18N.get("LOGGING_OUT"));
		}
		if (vdmclient != null) {
			try {
				// Exits with status 1 if quitting throws, and also when no client exists.
				vdmclient.quit(1);
			} catch (Exception e) {
				System.exit(1);
			}
		} else {
			System.exit(1);
		}
	}

	public static void center(Component c) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		center(c, screenSize.width, screenSize.height);
	}

	public static void centerFirstMonitor(Component c) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		int width = screenSize.width;
		int height = screenSize.height;
		// If the screen matches a common single-monitor aspect ratio, center on
		// it; otherwise assume two monitors side by side and use the left half
		int[][] ratios = { { 4, 3 }, { 5, 4 }, { 8, 5 }, { 5, 3 }, { 16, 9 }, { 17, 9 } };
		for (int[] ratio : ratios) {
			// Integer division, e.g. 1920x1080: 1920/16 = 120 and 1080/9 = 120, so it matches. For
			// 3840x1024 no ratio matches, so the width used is 1920.
			if (width / ratio[0] == height / ratio[1]) {
				center(c, width, height);
				return;
			}
		}
		center(c, width / 2, height);
	}

	private static void center(Component c, int width, int height) {
		// The result is negative when the component is larger than the area.
		int x = (width - c.getWidth()) / 2;
		int y = (height - c.getHeight()) / 2;
		c.setLocation(x, y);
	}

	public static void useWaitCursor(JDialog dialog) {
		useWaitCursor(dialog.getContentPane());
	}

	public static void useWaitCursor(JComponent component) {
		useWaitCursor(component.getTopLevelAncestor());
	}

	public static void useWaitCursor(Component component){
		component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void useDefaultCursor(JDialog dialog) {
		useDefaultCursor(dialog.getContentPane());
	}

	public static void useDefaultCursor(JComponent component) {
		useDefaultCursor(component.getTopLevelAncestor());
	}

	public static void useDefaultCursor(Component component){
		component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Whether or not a string is empty (null or 0 length)
	 *
	 * @param s
	 *            (in) - String to check
	 * @return boolean whether or not s is empty
	 */
	public static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	public static void log(String s) {
		System.err.println(s);
		System.err.flush();
	}

	public static String join(Collection<String> c, String sep) {
		StringBuilder s = new StringBuilder();
		Iterator<String> iter = c.iterator();
		// An empty collection gives "".
		if (c.size() < 1) {
			return s.toString();
		}
		// The separator goes only between items: ["a","b"] with "," gives "a,b".
		for (int i = 0; i < c.size() - 1; i++) {
			s.append(iter.next());
			s.append(sep);
		}
		s.append(iter.next());
		return s.toString();
	}

	public static boolean iCompare(String a, String b) {
		// Two nulls compare equal; a single null never does.
		if (a == null && b == null) {
			return true;
		}
		if (a == null) {
			return false;
		}
		if (b == null) {
			return false;
		}
		return String.CASE_INSENSITIVE_ORDER.compare(a, b) == 0;
	}

	public static String xmlEscape(String s) {
		if (s == null) {
			return "";
		}
		// "&" must be replaced first, or the "&" in the entities added below would be escaped
		// again.
		s = s.replaceAll("&", XML_AMPERSAND);
		s = s.replaceAll(">", XML_GT);
		s = s.replaceAll("<", XML_LT);
		return s;
	}
	//Wrapper around System.getenv - returns "" if the value is null
	public static String getEnv(String k){
		String v = System.getenv(k);
		if(v == null){
			v = "";
		}
		return v;
	}

	public static Node getElement(Document doc, String tag) {
		if (doc == null || empty(tag)) {
			return null;
		}
		// Returns the first match anywhere in the document, in document order.
		NodeList nl = doc.getElementsByTagName(tag);
		if (nl.getLength() < 1) {
			return null;
		}
		return nl.item(0);
	}

	/**
	 * Searches direct children only, not deeper descendants; a null node gives null.
	 */
	public static Node getElement(Node n, String tag) {
		if (n == null) {
			return null;
		}
		NodeList nl = n.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getNodeName().equals(tag)) {
				return nl.item(i);
			}
		}
		return null;
	}

	/**
	 * Direct children with the exact tag, in order; none gives an empty list.
	 */
	public static List<Node> getChildNodes(Node n, String tag) {
		List<Node> nodes = new LinkedList<Node>();
		NodeList children = n.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (!child.getNodeName().equals(tag)) {
				continue;
			}
			nodes.add(child);
		}
		return nodes;
	}

	public static String getElementText(Document doc, String tag) {
		Node n = getElement(doc, tag);
		if (n == null) {
			return null;
		}
		return n.getTextContent();
	}

	public static String getElementText(Node n, String tag) {
		Node child = getElement(n, tag);
		if (child == null) {
			return null;
		}
		return child.getTextContent();
	}

	public static NodeList XPathEvaluateSet(XPath xpath, Document doc, String query) throws XPathExpressionException {
		return (NodeList) xpath.evaluate(query, doc, XPathConstants.NODESET);
	}

	public static String XPathEvaluateStr(XPath xpath, Document doc, String query) throws XPathExpressionException {
		return (String) xpath.evaluate(query, doc, XPathConstants.STRING);
	}

	public static NodeList XPathEvaluateSet(XPath xpath, Node doc, String query) throws XPathExpressionException {
		return (NodeList) xpath.evaluate(query, doc, XPathConstants.NODESET);
	}

	public static String XpathEvaluateStr(XPath xpath, Node doc, String query) throws XPathExpressionException {
		return (String) xpath.evaluate(query, doc, XPathConstants.STRING);
	}

	/**
	 * A null NodeList gives an empty list.
	 */
	public static List<Node> toList(NodeList nl) {
		List<Node> v = new LinkedList<Node>();
		if (nl != null) {
			for (int i = 0; i < nl.getLength(); i++) {
				v.add(nl.item(i));
			}
		}
		return v;
	}

	/**
	 * Only "true", in any case, is true.
	 */
	public static boolean toBool(String s) {
		if (s == null) {
			return false;
		}
		return iCompare(s, "true");
	}

	public static int toInt(String s) {
		int val;
		try {
			// Null or non-numeric input, or a value outside the int range, yields 0.
			val = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			val = 0;
		}
		return val;
	}

	/**
	 * Names are resource paths such as "/info.gif"; a missing resource gives null.
	 */
	public static URL load(String name) {
		return new Object().getClass().getResource(name);
	}
}
