/*
 * Checks that LoginModule.receiveMessage rebuilds a reply that arrives through a named pipe in
 * several separate writes. The out pipe is created as a FIFO under LoginModule.PIPE_PATH and the
 * in file as a plain file; a helper thread writes a two-byte length, high byte first, then the
 * message body, pausing between pieces. Opening the FIFO for writing blocks until the module opens
 * it for reading, so the helper starts first.
 */
package com.sun.ut.service.authentication;

import java.io.File;
import java.io.FileOutputStream;

import junit.framework.TestCase;

public class LoginModulePipeTest extends TestCase {

    /** The helper's reply comes through the pipe in pieces. */
    public void testReplyArrivingInPieces() throws Exception {
        String pipe = "pieces" + System.nanoTime();
        final File out = new File(LoginModule.PIPE_PATH + pipe + ".out");
        File in = new File(LoginModule.PIPE_PATH + pipe + ".in");
        in.createNewFile();
        assertEquals(0, new ProcessBuilder("mkfifo", out.getPath()).start().waitFor());
        final byte[] body = new AuthenticationMessage("OK", "7", null).getMessage().getBytes();
        Thread helper = new Thread(() -> {
            try (FileOutputStream w = new FileOutputStream(out)) {
                // The length goes as two single bytes with a pause between them; a 300-byte body,
                // for example, is sent as 1 and then 44.
                w.write(body.length >> 8);
                Thread.sleep(200);
                w.write(body.length & 0xff);
                w.write(body, 0, 2);
                Thread.sleep(200);
                w.write(body, 2, body.length - 2);
            } catch (Exception e) {
            }
        });
        helper.start();
        try {
            LoginModule module = new LoginModule();
            module.waitForPipes(pipe);
            assertTrue(module.receiveMessage().isOk());
        } finally {
            // The join is limited to five seconds so a stuck writer cannot hang the test, and both
            // pipe files are removed afterwards.
            helper.join(5000);
            out.delete();
            in.delete();
        }
    }
}
