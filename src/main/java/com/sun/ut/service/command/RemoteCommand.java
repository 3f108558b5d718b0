package com.sun.ut.service.command;

import java.util.ArrayList;

/*
 * This class provides interface to the "utrcmd" CLI.
 */
public class RemoteCommand extends Task {
    
    private static final String UT_REMOTE_CMD = "/opt/SUNWut/lib/utrcmd";

    private String hostname;
    private String[] cmd;
    
    /**
     * Creates the object and initializes the internal structures
     * @param hostname the name of remote machine 
     * @param cmd elements of command and its parameters
     */
    public RemoteCommand( String hostname, String[] cmd ) {
        this.hostname = hostname;
        this.cmd = cmd;
    }

    /**
     * Creates the object and initializes the internal structures
     * @param cmd elements of command and its parameters
     */
    public RemoteCommand( String[] cmd ) {
        this.hostname = "localhost";
        this.cmd = cmd;
    }
    
    /**
     * Creates an uninitialized object
     */
    public RemoteCommand() {
    }
    
    /**
     * Returns an array of elements that constitute CLI command
     * and its parameters.
     */
    public String[] getElements() {
        // The host name always follows the utrcmd path, even when it is null, so the remote
        // command elements start at the third position.
        ArrayList list = new ArrayList();
        
        list.add( UT_REMOTE_CMD );
        list.add( hostname );
        
	// A null command sends only the tool path and host name.
	if( cmd != null ) {
            for( int i = 0; i < cmd.length; i++ ) {
                list.add( cmd[i] );
            }
        }
        
        String[] command = new String[list.size()];
        command = (String[])list.toArray( command );
        
        return command;
    }
    
    
    public void setHostName( String hostName ) {
        this.hostname = hostName;
    }
    
    public String getHostName() {
        return hostname;
    }
    
    public void setCommand( String cmd[] ) {
        this.cmd = cmd;
    }
    
    public String[] getCommand() {
        return cmd;
    }
}
