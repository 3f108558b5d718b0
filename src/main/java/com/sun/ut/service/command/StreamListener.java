package com.sun.ut.service.command;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Drains several streams on one thread and keeps each stream's text, with lines ended by a
 * newline, in the buffer at the same index.
 */
public class StreamListener extends Thread {
    
    private BufferedReader[] readers;
    private StringBuffer[] buffers;
    
    public StreamListener( InputStream[] inputStreams ) {
        readers = new BufferedReader[inputStreams.length];
        buffers = new StringBuffer[inputStreams.length];
        
        for( int i = 0; i < inputStreams.length; i++ ) {
            buffers[i] = new StringBuffer();
            readers[i] = new BufferedReader( new InputStreamReader( inputStreams[i] ));
        }
    }
    
    public void run() {
        try {
            boolean isDataAvailable = false;
            // Reads one line from each stream per pass and stops after the first pass in which
            // every stream is at end of input. A stream with no line ready holds up the pass, so
            // streams that must not wait on each other get a listener each.
            do {
                isDataAvailable = false;
                for( int i = 0; i < readers.length; i++ ) {
                    String data = readers[i].readLine();
                    if( data != null ) {
                        buffers[i].append( data );
                        buffers[i].append( "\n" );
                        isDataAvailable = true;
                    }
                }
            } while( isDataAvailable );
            
            for( int i = 0; i < readers.length; i++ ) {
                readers[i].close();
            }
            
        } catch( IOException ex ) {
            // A read error is appended to the first buffer, the standard output one.
            buffers[0].append( ex.getMessage() );
        } finally {
            readers = null;
        }
    }
    
    public String getOutput( int i ) {
        return buffers[i].toString(); 
    }
}
