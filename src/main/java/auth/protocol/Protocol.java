/*
 * Converts between a parameter table and one text line of the form "command key=value key=value"
 * ending in a newline. format writes each key and value through putCanonical, which replaces
 * separator characters with a backslash and three octal digits. parse splits the line on spaces
 * and tabs and undoes that escaping with getCanonical and getOctal. format encodes the line as
 * ISO-8859-1, one byte per character.
 */
package auth.protocol;

import auth.sdk.Log;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Handles format and parsing of Auth messages.
 */
public class Protocol {
    /**
     * Java's name for ISO-8859-1; format uses it for the output bytes and AuthWriter for the
     * logged text.
     */
    public static final String ENCODING = "8859_1";

    /**
     * Escapes space, tab, '=', CR, LF and backslash so each key=value stays one token on one line;
     * for example "a b" becomes "a\040b".
     */
    private static void putCanonical(BufferedWriter out, String data) {
        try {
            char ch;
            for (int i = 0; i < data.length(); i++)
                switch (ch = data.charAt(i)) {
                    case '\r': out.write('\\'); out.write('0'); out.write('1'); out.write('5'); break;
                    case '\n': out.write('\\'); out.write('0'); out.write('1'); out.write('2'); break;
                    case '\\': out.write('\\'); out.write('\\'); break;
                    case '=': out.write('\\'); out.write('0'); out.write('7'); out.write('5'); break;
                    case ' ': out.write('\\'); out.write('0'); out.write('4'); out.write('0'); break;
                    case '\t': out.write('\\'); out.write('0'); out.write('1'); out.write('1'); break;
                    default: out.write(ch);
                }
        } catch (Exception e) {
            Log.unexpectedError("Impossible error in putCanonical");
        }
    }


    /**
     * Decodes the octal escape after a backslash, consuming up to three digits; for "075" it
     * computes 0, then 7, then 7*8+5 = 61, the '=' character.
     */
    private static String getOctal(PushbackReader pbr) {
        int digits = 1;
        byte[] octal = new byte[1];
        octal[0] = 0;
        // reads up to three octal digits; a non-octal character is pushed back
        while (digits <= 3) {
            int val;
            try { val = pbr.read(); } catch (IOException ioe) { val = -1; }
            if (val == -1) break;
            switch (val) {
                case '0': case '1': case '2': case '3':
                case '4': case '5': case '6': case '7':
                    octal[0] = (byte)(octal[0]*8 + Character.digit((char)val , 8));
                    digits++;
                    continue;
                default:
                    // A non-digit, such as the 'x' in "\07x", is pushed back so getCanonical then
                    // reads it as an ordinary character.
                    try { pbr.unread(val); } catch (IOException ioe) { Log.unexpectedError("cannot pushback"); }
                    break;
            }
            break;
        }
        // A result of zero, as from "\000", comes back as a space.
        if (octal[0] == 0) octal[0] = ' ';
        try {
            return new String (octal, ENCODING);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Reverses putCanonical. CR and LF are dropped, and "\\" or a trailing backslash yields one
     * backslash. A backslash before a digit is decoded by getOctal, while a backslash before any
     * other character drops both characters; for example "a\040b" gives "a b".
     */
    private static String getCanonical(String data) {
        if (data == null) return null;
        PushbackReader pbr = new PushbackReader(new StringReader(data));
        StringWriter out = new StringWriter();
        try {
            int val;
            while ((val = pbr.read()) != -1) {
                switch (val) {
                    case '\r':
                        break;
                    case '\n':
                        break;
                    case '\\':
                        val = pbr.read();
                        if (val == -1 || val == '\\') {
                            out.write('\\');
                            break;
                        } else if (Character.isDigit((char)val)) {
                            pbr.unread(val);
                            String ch = getOctal(pbr);
                            if (ch!=null) out.write(ch.charAt(0));
                        }
                        break;
                    default:
                        out.write(val);
                }
            }
        } catch (Exception e) {
            Log.unexpectedError("Impossible error in putCanonical");
            return null;
        }
        out.flush();
        return(out.toString());
    }

    /**
     * Formats a message in a OutputStream.
     * @param command     Message command.
     * @param param       Parameter list.
     */
    public static ByteArrayOutputStream format(String command, Hashtable param) throws IOException {
        // Parameters follow the Hashtable's enumeration order, not insertion order. Keys and
        // values must be Strings, and any failure, such as a non-String key, surfaces as an
        // IOException "format failed".
        ByteArrayOutputStream packet = new ByteArrayOutputStream(1500);
        try {
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(packet, ENCODING));
            out.write(command);
            if (param != null) {
                Enumeration e = param.keys();
                String v, p;
                while (e.hasMoreElements()) {
                    p = (String)e.nextElement();
                    v = (String)param.get(p);
                    // A redirectProps value longer than 512 characters is still sent, but with an
                    // empty value.
                    if (p.equals("redirectProps")&& v.length()>512) {
                       v = "";
                       Log.unexpectedError("protocolViolation: The length of the redirectProps is exceeded 512 bytes, hence redirectProps is set to NULL");
                       }

                    out.write(" ");
                    putCanonical(out, p);
                    out.write("=");
                    putCanonical(out, v);
                }
            }
            out.write("\n");
            // Moves the buffered characters into packet; without it the returned stream could be
            // empty or incomplete.
            out.flush();
            return packet;
        } catch (Exception e) {
            throw new IOException("format failed");
        }
    }

    /**
     * Returns a Hashtable with the parsed message.
     *
     * @param input    String with the message
     * @returns        Hashtable with a format like "_command": command name, and a variable number of parameter.
     */
    public static Hashtable parse(String input) {
        Hashtable param = new Hashtable();
        if (input == null) return(param);
        // Only spaces and tabs split tokens, which is why format escapes them inside keys and
        // values; "auth a=1 b" gives _command=auth, a=1 and b=true.
        StringTokenizer st = new StringTokenizer(input , " \t");
        // Empty or whitespace-only input yields an empty table, as null does.
        if (!st.hasMoreTokens()) return(param);
        String command = st.nextToken();
        param.put("_command", command);
        String key = null, value = "true", keyValue; int index;
        while (st.hasMoreTokens()) {
            keyValue = st.nextToken();
            // A token with no '=' is a flag stored as "true", and unlike a keyed pair it is not
            // unescaped.
            if ((index = keyValue.indexOf('=')) < 0) {
                key = keyValue;
                value = "true";
            } else if (index == 0) {
                // A token starting with '=' has no key, so the whole message is rejected with null
                // rather than returned as a partial table.
                Log.clientError("invalid key: " + keyValue); return(null);
            } else {
                // Keys and values are unescaped as format escaped them.
                key = getCanonical(keyValue.substring(0, index));
                value = getCanonical(keyValue.substring(index+1));
            }
            // A repeated key rejects the whole message with null, and so does a parameter named
            // _command.
            if (param.containsKey(key)) {
                Log.clientError("duplicate key: " + key); return(null);
            } else {
                param.put(key, value);
            }
        }
        return(param);
    }


}
