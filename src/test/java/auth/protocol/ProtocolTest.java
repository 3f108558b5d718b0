/*
 * Exercises the line protocol: format writes a command and its parameters as one escaped line,
 * parse reads it back into a table, and ClientCommand classifies command names and validates
 * session request parameters.
 */
package auth.protocol;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import junit.framework.TestCase;

public class ProtocolTest extends TestCase {

    public void testFormatParseRoundTrip() throws Exception {
        Hashtable param = new Hashtable();
        // The value holds a space, "=", a newline and a backslash, each of which must be escaped
        // to keep the line parseable.
        param.put("label", "a b=c\nd\\e");
        param.put("id", "42");
        String line = Protocol.format("connInf", param).toString(Protocol.ENCODING);
        assertTrue(line.endsWith("\n"));
        // The embedded newline is escaped, so the only newline is the terminator.
        assertEquals(1, line.split("\n").length);
        // Space, "=" and newline appear as octal 040, 075 and 012, and a backslash is doubled.
        assertTrue(line.contains("label=a\\040b\\075c\\012d\\\\e"));
        // trim drops the trailing newline before parsing; the command name comes back under
        // "_command".
        Hashtable parsed = Protocol.parse(line.trim());
        assertEquals("connInf", parsed.get("_command"));
        assertEquals("a b=c\nd\\e", parsed.get("label"));
        assertEquals("42", parsed.get("id"));
        // A key with no "=" gets the value "true".
        assertEquals("true", Protocol.parse("cmd flag").get("flag"));
        // A repeated key or an empty key makes the whole line fail to parse, giving null.
        assertNull(Protocol.parse("cmd a=1 a=2"));
        assertNull(Protocol.parse("cmd =1"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // AuthWriter.write both sends the formatted line and returns it, so the two must match.
        assertEquals(line, new AuthWriter(out).write("connInf", param));
        assertEquals(line, out.toString(Protocol.ENCODING));
    }

    /**
     * A complete set of parameters for a valid sessionReq insert; each test below changes or drops
     * one field.
     */
    private static Hashtable insert() {
        Hashtable p = new Hashtable();
        p.put("_", "1");
        p.put("sn", "0800aa000001");
        p.put("event", "insert");
        p.put("cause", "insert");
        p.put("type", "pseudo");
        p.put("id", "0800aa000001");
        p.put("hw", "CoronaP1");
        p.put("fw", "4-4-2");
        return p;
    }

    public void testClientCommandValidation() {
        assertEquals(ClientCommand.TOKEN_EVENT, ClientCommand.classifyCommand("sessionReq"));
        assertEquals(ClientCommand.DISCONNECT_REQUEST, ClientCommand.classifyCommand("discReq"));
        assertEquals(ClientCommand.INVALID, ClientCommand.classifyCommand("bogusReq"));

        ClientCommand good = new ClientCommand("sessionReq", insert());
        assertTrue(good.isValid());
        // the old model prefix is rewritten, the rest of the model kept
        assertFalse(good.getParam("hw").startsWith("Corona"));
        assertTrue(good.getParam("hw").endsWith("P1"));

        // An uppercase sn still matches the lowercase id, so the comparison ignores case.
        Hashtable upper = insert();
        upper.put("sn", "0800AA000001");
        upper.put("id", "0800aa000001");
        assertTrue(new ClientCommand("sessionReq", upper).isValid());

        // A truncated sn, a missing hw or fw, or no parameters at all make the command invalid.
        Hashtable shortSn = insert();
        shortSn.put("sn", "0800aa");
        assertFalse(new ClientCommand("sessionReq", shortSn).isValid());
        Hashtable noHw = insert();
        noHw.remove("hw");
        assertFalse(new ClientCommand("sessionReq", noHw).isValid());
        Hashtable noFw = insert();
        noFw.remove("fw");
        assertFalse(new ClientCommand("sessionReq", noFw).isValid());
        assertFalse(new ClientCommand("sessionReq", null).isValid());
    }
}
