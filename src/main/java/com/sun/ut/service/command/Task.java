package com.sun.ut.service.command;

import java.io.IOException;
import java.io.InputStream;

/*
 * This is a supper class for all Sun Ray CLI wrappers.
 * It defines API to execute the command, return its error code, 
 * and return its output and error messages.
 */
public class Task extends Thread {
    
    public static final int ERROR_CODE = -1;
    public static final int SUCCESS_CODE = 0;
    
    private String[] args;
    
    private Process process;
    private String errorMsg;
    private String outputMsg;
    private int exitCode;
    
    /**
     * Creates uninitialized object
     */
    public Task() {
        exitCode = ERROR_CODE;
        errorMsg = "";
        outputMsg = "";
    }
    
    /**
     * Creates the object and initializes the internal structures
     * @param args elements of command and its parameters
     */
    public Task( String[] args ) {
        this.args = args;
        exitCode = ERROR_CODE;
        errorMsg = "";
        outputMsg = "";
    }
    
    /**
     * Executes command
     */
    public void run() {
        // Each run starts from no result, so a failed run never shows an earlier run's.
        exitCode = ERROR_CODE;
        errorMsg = "";
        outputMsg = "";
        try {
            process = Runtime.getRuntime().exec( getElements() );
            // Output and errors get a listener each, so neither pipe waits on the other.
            StreamListener listener =
                new StreamListener( new InputStream[] { process.getInputStream() } );
            StreamListener errors =
                new StreamListener( new InputStream[] { process.getErrorStream() } );
            listener.start();
            errors.start();
            process.waitFor();
            // On IOException or InterruptedException the exit code stays ERROR_CODE and the error
            // text replaces errorMsg.
            exitCode = process.exitValue();
            listener.join();
            errors.join();
            errorMsg = errors.getOutput( 0 );
            outputMsg = listener.getOutput( 0 );
            
            // Closing all three process streams releases their descriptors after every run;
            // TaskTest repeats runs to exercise this.
            process.getOutputStream().close();
            process.getInputStream().close();
            process.getErrorStream().close();
        } catch( IOException ex ) {
            errorMsg = ex.getMessage();
        } catch( InterruptedException ex ) {
            errorMsg = ex.getMessage();
        } finally {
            process = null;
        }
    }
    
    public String getErrorMsg() {
        return errorMsg;
    }
    
    public String getOutputMsg() {
        return outputMsg;
    }
    
    public int getExitCode() {
        return exitCode;
    }
    
    public void setElements( String[] elements ) {
        args = elements;
    }
    
    public String[] getElements() {
        return args;
    }

    /*
     * This method is intended to use for logging 
     */
    public String getSyntax() {
        StringBuffer buffer = new StringBuffer();
        String[] cmd = getElements();
        
        for( int i =0; i < cmd.length; i++ ) {
            buffer.append( cmd[i] );
            buffer.append( " " );
        }
        return buffer.toString();
    }
}
