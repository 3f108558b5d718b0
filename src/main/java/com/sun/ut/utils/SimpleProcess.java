package com.sun.ut.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

public class SimpleProcess
{
    private static final String SCCS_ID = "@(#)SimpleProcess.java	1.3  07/02/12 SMI";

    // The data structure used by simpleRun()
    class ProcDesc
    {
            int pid;
            int stdin;
    }

    ProcDesc proc = new ProcDesc();
    OutputStream out;

    static
    {
        System.loadLibrary("simpleRun");
    }

    // entry point for the native code
    public static native int simpleRun(String cmd[], ProcDesc proc);

    // entry point for the native code
    private static native int waitFor(int pid);

    // entry point for the native code
    private static native void simpleClose(int fd);

    /**
     * exec the string aCmd providing an OuputStream that 
     * writes to the subprocess on it's stdin.
     */
    public SimpleProcess exec(String aCmd) throws IOException
    {
        // Splits on each single whitespace character, so two adjacent spaces yield an empty
        // argument.
        String[] cmd = aCmd.split("\\s");
        int ret = simpleRun(cmd, proc);
        if (ret == -1)
            throw new IOException("Error in simpleRun");
        // The stream is opened through /dev/fd before the native descriptor is closed, so writes
        // go to the duplicate obtained by this open.
        out = new FileOutputStream("/dev/fd/" + proc.stdin);
        // Closing the original descriptor leaves the stream as its only writer, so closing the
        // stream delivers end of input to the child.
        simpleClose(proc.stdin);
        return this;
    }

    /**
     * return the exit status of the subprocess
     */
    public int waitFor()
    {
        // Valid only after exec succeeded; before that proc.pid is still 0.
        return waitFor(proc.pid);
    }

    /**
     * return the OutputStream to write to the subprocess's stdin
     */
    public OutputStream getOutputStream() throws IOException
    {
        return out;
    }

    /**
     * Sample main
     */
    public static void main(String args[])
    {
        try
        {
            SimpleProcess p = new SimpleProcess().exec("abc def ghi");
            // Closing the writer sends end of input to the child, which must come before waitFor
            // if the child reads to end of input.
            PrintWriter pout = new PrintWriter(p.getOutputStream());
            pout.println("You can run but you can't hide!");
            pout.close();
            int ret = p.waitFor();
            System.out.println("Command exited with " + ret);
        }
        catch (IOException io)
        {
            System.err.println(io);
        }

    }
}
