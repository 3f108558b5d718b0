/*
 * Checks SimpleProcess on real shell commands. tee copies what is written to the child's input
 * into a temp file, and false must give exit status 1. The second test captures System.out while
 * main runs with no arguments and expects its report of exit status 127; it also checks the base
 * directory Prodinfo gives for "uta".
 */
package com.sun.ut.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import junit.framework.TestCase;

public class SimpleProcessTest extends TestCase {

    public void testRunWriteAndWait() throws Exception {
        File file = File.createTempFile("simple", ".txt");
        SimpleProcess p = new SimpleProcess().exec("tee " + file);
        p.getOutputStream().write("to the child\n".getBytes());
        // Closing the child's input gives tee end of input; without it tee never exits and waitFor
        // blocks.
        p.getOutputStream().close();
        assertEquals(0, p.waitFor());
        assertEquals("to the child\n", new String(Files.readAllBytes(file.toPath())));
        assertEquals(1, new SimpleProcess().exec("false").waitFor());
        file.delete();
    }

    public void testSampleMainAndBasedir() {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            SimpleProcess.main(new String[0]);
        } finally {
            // Standard output is restored in finally, so a failing main does not leave later tests
            // writing into the buffer.
            System.setOut(stdout);
        }
        assertEquals("Command exited with 127\n", out.toString());
        assertEquals("/opt", Prodinfo.basedir("uta"));
    }
}
