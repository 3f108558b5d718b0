/*
 * Checks which tokens the StartSession module accepts for its accept, reject, raw-type and
 * property options, and what a started client sends on connect and disconnect. Acceptance is read
 * from Host.run's output: a rejected token prints "client none".
 */
package auth.module.StartSession;

import auth.example.Host;

import junit.framework.TestCase;

public class StartSessionTest extends TestCase {

    private static final String SS = "auth.module.StartSession.StartSession";

    /**
     * Builds Host.run's argument list as module class, instance name, option string, then the
     * token attributes, and reports acceptance as the absence of "client none".
     */
    private static boolean accepts(String options, String... attributes) throws Exception {
        String[] args = new String[3 + attributes.length];
        args[0] = SS;
        args[1] = "ss";
        args[2] = options;
        System.arraycopy(attributes, 0, args, 3, attributes.length);
        return !Host.run(args).contains("client none");
    }

    public void testAcceptsByTypeAndProperty() throws Exception {
        String[] card = {"event=insert", "cause=insert", "type=card", "id=1", "rawType=raw", "rawId=1"};
        assertTrue(accepts("-a card", card));
        assertFalse(accepts("-a pseudo", card));
        assertFalse(accepts("-r card", card));
        // With -t raw the type lists are matched against rawType, so "card" no longer matches
        // while "raw" does; a token without raw attributes is then rejected.
        assertFalse(accepts("-a card -t raw", card));
        assertTrue(accepts("-a raw -t raw", card));
        assertFalse(accepts("-a card -t raw", "event=insert", "cause=insert", "type=card", "id=1"));
        // A remove event is never accepted, even for an accepted type.
        assertFalse(accepts("-a card", "event=remove", "type=card", "id=1"));
        // A redirected insert whose rawType is card is accepted under -a card -T raw, unlike -t
        // raw above.
        assertTrue(accepts("-a card -T raw", "event=insert", "cause=redirect", "type=card", "id=1",
                           "rawType=card", "rawId=1"));

        // -c names the property to test, -A lists accepted values and -R rejected ones; a token
        // lacking the property still passes -A but is refused once -N is given.
        assertTrue(accepts("-c kind -A gold", "event=insert", "type=card", "id=1", "kind=gold"));
        assertFalse(accepts("-c kind -A gold", "event=insert", "type=card", "id=1", "kind=tin"));
        assertFalse(accepts("-c kind -R tin", "event=insert", "type=card", "id=1", "kind=tin"));
        assertTrue(accepts("-c kind -A gold", "event=insert", "type=card", "id=1"));
        assertFalse(accepts("-c kind -N", "event=insert", "type=card", "id=1"));
    }

    public void testClientConnectsAndDisconnects() throws Exception {
        // Everything after each "--" is a later request to the running client: a command name
        // followed by its attributes.
        String out = Host.run(SS, "ss", "-s kiosk -p", "event=insert", "type=mondex", "id=0x1F",
                              "rawType=mondex", "rawId=0x1F", "--", "infoReq", "event=remove", "type=mondex");
        // The local id keeps the text "0x1F" while the global id carries it as decimal 31.
        assertTrue(out.contains("local=mondex.0x1F global=mondex.31"));
        assertTrue(out.contains("init=startsession -k -- -p"));
        assertTrue(out.contains("connect all connections allowed"));
        assertTrue(out.contains("connReq true"));
        assertTrue(out.contains("disconnect token removed: mondex.0x1F"));

        // An insert followed by a discReq ends the session with the discReq reason after the
        // earlier removal notice.
        out = Host.run(SS, "ss", "", "event=insert", "type=card", "id=2", "--", "sessionReq",
                       "event=insert", "--", "discReq");
        assertTrue(out.contains("disconnect token removed: card {"));
        assertTrue(out.contains("disconnect discReq-or-terminated"));
        // A remove for a different token type must not disconnect the client.
        out = Host.run(SS, "ss", "", "event=insert", "type=card", "id=2", "--", "infoReq", "event=remove", "type=other");
        assertFalse(out.contains("disconnect"));
    }
}
