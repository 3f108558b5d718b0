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

public class Utils
{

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

    public static final String SRWC_DEFAULT_ARG = "-m";

    public static int startRDP(String uttsc, String host,
            String username, String password, String domain,
            List<String> args) throws IOException
    {
        return startRDP(uttsc, host, RDP_PORT, username, password, domain, args);
    }

    public static int startRDP(String uttsc, String host, int port,
            String username, String password, String domain,
            List<String> args) throws IOException
    {
        // The port always goes in as "-P"; caller args follow, then defaults for options they left
        // out, and the host goes last.
        String[] cmd = { uttsc, "-i", "-u", username, "-P", port + "" };
        List<String> command = new LinkedList<String>(Arrays.asList(cmd));
        command.addAll(args);

        boolean needLanguage = true;
        boolean needDomain = true;
        boolean needSRWCDefaultArg = true;
        // Only exact tokens count: a caller arg "-l" suppresses the locale default, "-d" the
        // domain, and "-g" the SRWC_DEFAULT_ARG. Because the scan runs over the whole command, a
        // username or port equal to one of these flags also counts.
        for (String s : command)
        {
            if (s.equals("-l"))
            {
                needLanguage = false;
            }
            else if (s.equals("-d"))
            {
                needDomain = false;
            }
            else if (s.equals("-g"))
            {
                needSRWCDefaultArg = false;
            }
        }

        if (needLanguage)
        {
            command.add("-l");
            // Locale.toString() gives forms such as "en_US", or just "en" when no country is set.
            command.add(Locale.getDefault().toString());
        }

        if (username.indexOf('@') != -1 || username.indexOf('\\') != -1)
        {
            needDomain = false;
        }

        // A null or empty domain adds no "-d" pair at all.
        if (needDomain && !empty(domain))
        {
            command.add("-d");
            command.add(domain);
        }

        if (needSRWCDefaultArg)
        {
            command.add(SRWC_DEFAULT_ARG);
        }

        command.add(host);

        ProcessBuilder pb = new ProcessBuilder(command);
        // Standard output joins standard error, so the one reader below drains both.
        pb.redirectErrorStream(true);

        try
        {
            final Process process = pb.start();

            BufferedWriter pStdin = new BufferedWriter(
                    new OutputStreamWriter(process.getOutputStream()));
            // The password is sent on the child's stdin, not in the argument list. The stream is
            // closed right after, so the child sees end of input after this one line.
            pStdin.write(password + "\n");
            pStdin.flush();
            pStdin.close();

            // Starting runnable to process output of RDP session.
            final String prefix = "Desktop of user '" + username + "': ";
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    BufferedReader pStderr = null;
                    try
                    {
                        pStderr = new BufferedReader(
                                new InputStreamReader(process.getInputStream()));
                        String message = pStderr.readLine();
                        while (message != null)
                        {
                            Utils.log(prefix + message);
                            message = pStderr.readLine();
                        }
                    }
                    catch (IOException io)
                    {
                        Utils.log(prefix +
                                "IO Error reading output of RDP session: " +
                                io.getMessage());
                    }
                    finally
                    {
                        if (pStderr != null)
                        {
                            try
                            {
                                pStderr.close();
                            }
                            catch (IOException ignore) { }
                        }
                    }
                }
            });
            // run() executes on the calling thread, so the output is read to its end before waitFor
            // is reached.
            t.run();

            // Waiting for end of RDP session before returning.
            process.waitFor();
            // Only reached after waitFor returns, so exitValue cannot throw
            // IllegalThreadStateException here.
            return process.exitValue();
        }
        catch (InterruptedException e)
        {
            // An interrupted wait keeps the interrupt and returns -1, which is no clean exit.
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /**
     * JOptionPane's UI asks getMaxCharactersPerLineCount() to decide where to break long String
     * messages; overriding it sets the wrap width.
     */
    private static class WordWrappedOptionPane extends JOptionPane
    {

        int maxLineLength;

        WordWrappedOptionPane(int maxLineLength)
        {
            super();
            this.maxLineLength = maxLineLength;
        }

        public int getMaxCharactersPerLineCount()
        {
            return maxLineLength;
        }

    }

    /**
     * Displays a word wrapped dialog box containing a message, with an OK
     * button and a title.
     *
     * @see javax.swing.JOptionPane#showMessageDialog
     */
    public static void showWordWrappedMessageDialog(Component parent,
            Object message,
            String title,
            int messageType,
            int maxLineLength)
    {
        JDialog dialog;
        WordWrappedOptionPane pane = new WordWrappedOptionPane(maxLineLength);
        pane.setMessage(message);
        pane.setMessageType(messageType);
        dialog = pane.createDialog(parent, title);
        // Modal, so this call blocks until the dialog is closed.
        dialog.setModal(true);
        dialog.setVisible(true);
    }

    /**
     * Shows a word wrapped dialog containing buttons to be clicked to respond to the dialog.
     *
     * @see javax.swing.JOptionPane#showOptionDialog
     */
    public static int showWordWrappedOptionDialog(Component parent,
            Object message,
            String title,
            int optionType,
            int messageType,
            Icon icon,
            Object[] options,
            Object initialValue,
            int maxLineLength)
    {

        JDialog dialog;
        WordWrappedOptionPane pane = new WordWrappedOptionPane(maxLineLength);
        pane.setMessage(message);
        pane.setMessageType(messageType);
        pane.setOptionType(optionType);
        pane.setIcon(icon);
        pane.setOptions(options);
        pane.setInitialValue(initialValue);
        dialog = pane.createDialog(parent, title);
        dialog.setModal(true);
        dialog.setVisible(true);
        // Null means the window was closed without a choice.
        Object selectedValue = pane.getValue();
        if (selectedValue == null)
        {
            return JOptionPane.CLOSED_OPTION;
        }
        // With no custom options the pane stores an Integer such as YES_OPTION, which is returned
        // as is.
        if (options == null)
        {
            if (selectedValue instanceof Integer)
            {
                return ((Integer) selectedValue).intValue();
            }
            return JOptionPane.CLOSED_OPTION;
        }
        // With custom options the result is the index of the chosen object, matched with equals().
        // A value not found in the array yields CLOSED_OPTION.
        for (int counter = 0; counter < options.length; counter++)
        {
            if (options[counter].equals(selectedValue))
            {
                return counter;
            }
        }
        return JOptionPane.CLOSED_OPTION;
    }

    /**
     * The dialog is optional. With no client, or if quit throws, the JVM exits with status 1
     * directly.
     */
    public static void logout(Dialog dialog, VdmClient vdmclient)
    {
        if (dialog != null)
        {
            dialog.disableForm();
            dialog.showText(I18N.get("LOGGING_OUT"));
        }

        if (vdmclient != null)
        {
            try
            {
                vdmclient.quit(1);
            }
            catch (Exception e)
            {
                System.exit(1);
            }
        }
        else
        {
            System.exit(1);
        }
    }

    public static void center(Component c)
    {
        Dimension screenSize =
            Toolkit.getDefaultToolkit().getScreenSize();
        center(c, screenSize.width, screenSize.height);
    }


    public static void centerFirstMonitor(Component c)
    {
        // Best effort to detect which ratio exists between the width and
        // height of the desktop of the display.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = screenSize.width;
        int height = screenSize.height;
        // Integer division makes the test loose. For example, 1280x1024 gives 1280/5 = 256 and
        // 1024/4 = 256, so it matches 5:4. 1366x768 gives 1366/16 = 85 and 768/9 = 85, so it
        // matches 16:9.
        int[][] ratios = new int[][] { { 4, 3 }, { 5, 4 }, { 8, 5 },
                                       { 5, 3 }, { 16, 9 }, { 17, 9 } };
        for (int[] ratio : ratios)
        {
            if (width / ratio[0] == height / ratio[1])
            {
                center(c, width, height);
                return;
            }
        }

        // When there are multiple monitors, width of the desktop is equals
        // to the sums of widthes of all monitors. However height is equals
        // to the height of only one monitor. Here is an hack to find a
        // justified width when assuming that there are only two monitors
        center(c, width / 2, height);
    }

    private static void center(Component c, int width, int height)
    {
        // A component larger than the area gets a negative offset.
        int x = (width - c.getWidth()) / 2;
        int y = (height - c.getHeight()) / 2;
        c.setLocation(x, y);
    }

    /**
     * Assigns the wait cursor, (normally hourglass, but can be also a watch) to the
     * specified {@code JDialog}.
     *
     * @param dialog {@code JDialog} for which the cursor is set
     */
    public static void useWaitCursor(JDialog dialog)
    {
        Utils.useWaitCursor(dialog.getContentPane());
    }

    public static void useWaitCursor(JComponent component)
    {
        // getTopLevelAncestor() returns null for a component not yet in a window, and the call
        // below would then throw.
        Utils.useWaitCursor(component.getTopLevelAncestor());
    }

    /**
     * Assigns the wait cursor, (normally hourglass, but can be also a watch) to the
     * specified {@code Component}.
     *
     * @param component {@code Component} for which this cursor is set
     */
    public static void useWaitCursor(Component component)
    {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Assigns the default cursor to the specified {@code JDialog}.
     *
     * @param dialog {@code JDialog} for which the cursor is set
     */
    public static void useDefaultCursor(JDialog dialog)
    {
        Utils.useDefaultCursor(dialog.getContentPane());
    }

    public static void useDefaultCursor(JComponent component)
    {
        Utils.useDefaultCursor(component.getTopLevelAncestor());
    }

    /**
     * Assigns the default cursor to the specified {@code Component}.
     *
     * @param component {@code Component} for which this cursor is set
     */
    public static void useDefaultCursor(Component component)
    {
        component.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Function to verify if a string is null or has length 0.
     *
     * @param  s The string to be tested.
     *
     * @return <code>false</code> if <code>s</code> isn't null and at least of
     *         length 1, <code>true</code> otherwise.
     */
    public static boolean empty(String s)
    {
        return (s == null || s.length() == 0);
    }

    public static void log(String s)
    {
        System.err.println(s);
        System.err.flush();
    }

    /**
     * Joins a list of strings into a single string using a provided separator
     * as the delimiter.
     *
     * @param c to be joined together
     * @param sep to be used as delimiter
     *
     * @return A String containing the items separated by sep
     */
    public static String join(Collection<String> c, String sep)
    {
        StringBuilder s = new StringBuilder();
        Iterator<String> iter = c.iterator();
        // An empty collection yields "". Otherwise the separator goes only between items, e.g. [a,
        // b, c] with "," gives "a,b,c".
        if (c.size() >= 1)
        {
            for (int i = 0; i < c.size() - 1; i++)
            {
                s.append(iter.next());
                s.append(sep);
            }
            s.append(iter.next());
        }
        return s.toString();
    }

    /**
     * Case-insensitive String comparison.
     *
     * @param a A string to compare.
     * @param b A string to compare.
     *
     * @return True if strings are equal by case-insensitive comparison.
     */
    public static boolean iCompare(String a, String b)
    {
        // Two nulls compare equal; a single null never equals a string.
        if ((a == null) && (b == null))
            return true;
        if (a == null || b == null)
            return false;
        return String.CASE_INSENSITIVE_ORDER.compare(a, b) == 0;
    }


    /**
     * XML string escaping
     *
     * @param s String to escape for XML
     * @return Escaped string
     */
    public static String xmlEscape(String s)
    {
        // Null becomes "", so callers can always concatenate the result.
        if (s == null)
        {
            return "";
        }

        // '&' must be replaced first; otherwise the '&' inside "&gt;" and "&lt;" would be escaped
        // again. Quotes are left unchanged, so the result is meant for element text, not attribute
        // values.
        s = s.replaceAll("&", XML_AMPERSAND);
        s = s.replaceAll(">", XML_GT);
        s = s.replaceAll("<", XML_LT);

        return s;
    }

    /**
     * Retrieves a variable from the environment.
     *
     * @param k The name of the variable
     *
     * @return A String containing the value, or an empty String if not set
     */
    public static String getEnv(String k)
    {
        String v = System.getenv(k);
        if (v == null)
        {
            v = "";
        }
        return v;
    }

    /**
     * Retrieves an element or subelement of an XML document.
     *
     * @param doc The document
     * @param tag The property to get
     *
     * @return The Node identified by the tag, <code>null</code> if not found
     */
    public static Node getElement(Document doc, String tag)
    {
        // Returns the first match in document order at any depth, not just among direct children.
        if (doc == null || Utils.empty(tag))
        {
            return null;
        }

        NodeList nl = doc.getElementsByTagName(tag);
        if (nl.getLength() < 1)
        {
            return null;
        }

        return nl.item(0);
    }

    /**
     * Retrieves an element or subelement of an XML document.
     *
     * @param n The Node
     * @param tag The property to get
     *
     * @return The Node identified by the tag, <code>null</code> if not found
     */
    public static Node getElement(Node n, String tag)
    {
        if (n == null)
        {
            return null;
        }

        // Unlike the Document overload, this looks only at direct children, and a null tag never
        // matches.
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++)
        {
            if (nl.item(i).getNodeName().equals(tag))
            {
                return nl.item(i);
            }
        }

        // if not found
        return null;
    }

    /**
     * Matches direct children by exact node name, keeping document order. n must not be null.
     */
    public static List<Node> getChildNodes(Node n, String tag)
    {
        List<Node> nodes = new LinkedList<Node>();

        NodeList children = n.getChildNodes();

        for(int i = 0; i < children.getLength(); i++)
        {
            Node child = children.item(i);
            if(child.getNodeName().equals(tag))
                nodes.add(child);
        }

        return nodes;
    }


    /**
     * Retrieves an property from an XML document.
     *
     * @param doc The document
     * @param tag The property to get
     *
     * @return The String identified by tag or <code>null</code> if not found.
     */
    public static String getElementText(Document doc, String tag)
    {
        Node n = Utils.getElement(doc, tag);
        if (n == null)
        {
            return null;
        }
        // getTextContent() joins the text of all descendants, so a nested element returns its
        // children's text combined.
        return n.getTextContent();
    }

    /**
     * Retrieves an property from an XML document.
     *
     * @param n The Node
     * @param tag The property to get
     *
     * @return The String identified by tag or <code>null</code> if not found.
     */
    public static String getElementText(Node n, String tag)
    {
        Node child = Utils.getElement(n, tag);
        if (child == null)
        {
            return null;
        }
        return child.getTextContent();
    }

    /** Evaluates an XPath and returns a node set.
     *
     * @param xpath The XPath
     * @param doc  The  document to evaluate against
     * @param query The XPath to evaluate
     *
     * @return A NodeList
     */
    public static NodeList XPathEvaluateSet(XPath xpath, Document doc, String query)
    throws XPathExpressionException
    {
        return (NodeList)xpath.evaluate(query, doc, XPathConstants.NODESET);
    }


    /** Evaluates an XPath and returns a String.
     *
     * @param xpath The XPath
     * @param doc  The  document to evaluate against
     * @param query The XPath to evaluate
     *
     * @return A String
     */
    public static String XPathEvaluateStr(XPath xpath, Document doc, String query)
    throws XPathExpressionException
    {
        // The STRING result type gives "" rather than null when nothing matches.
        return (String)xpath.evaluate(query, doc, XPathConstants.STRING);
    }


    public static NodeList XPathEvaluateSet(XPath xpath, Node doc, String query)
    throws XPathExpressionException
    {
        return (NodeList)xpath.evaluate(query, doc, XPathConstants.NODESET);
    }

    public static String XPathEvaluateStr(XPath xpath, Node doc, String query)
    throws XPathExpressionException
    {
        return (String)xpath.evaluate(query, doc, XPathConstants.STRING);
    }


    /** Converts a DOM NodeList to a Java List of nodes.
     *
     * @param nl The NodeList to be converted.
     *
     * @return The List of nodes.
     */
    public static List<Node> toList(NodeList nl)
    {
        List<Node> v = new LinkedList<Node>();
        // A null NodeList gives an empty list, never null.
        if (nl != null)
        {
            for (int i = 0; i < nl.getLength(); i++)
            {
              v.add(nl.item(i));
            }
        }
        return v;
    }

    /**
     * Function to turn a string into a boolean value.
     *
     * @param s The string to be tested.
     *
     * @return <code>true</code> if text equals, ignoring case, the value 'true',
     *         <code>false</code> otherwise.
     */
    public static boolean toBool(String s)
    {
        // Any value other than a case-insensitive "true", such as "yes" or "1", gives false.
        if (s == null)
        {
            return false;
        }

        return Utils.iCompare(s, "true");
    }

    /**
     * Function to turn a string into an integer value.
     *
     *  @param s The string to be converted
     *  @return <code>int</code>
     */
    public static int toInt(String s)
    {
        try
        {
            // Null, empty, non-numeric and out-of-range input all throw NumberFormatException and
            // map to 0, so 0 cannot be told apart from a bad value.
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }


    public static URL load(String name)
    {
        // Callers pass absolute resource paths, resolved from the classpath root.
        return Utils.class.getResource(name);
    }

}
