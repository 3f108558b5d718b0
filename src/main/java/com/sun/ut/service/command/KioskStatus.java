package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;

import java.util.ArrayList;

/*
 * This class provides interface to the "kioskstatus" CLI.
 * The class defines API used to query kiosk status.
 */
public class KioskStatus extends Task {
    
    private static final String KIOSKSTATUS_CMD = "/opt/SUNWkio/bin/kioskstatus";
    
    public static final String CONFIGURED_ARG = "-c";
    public static final String QUIET_ARG = "-q";
    
    private String[] params;
    
    /**
     * Creates an uninitialized object
     */
    public KioskStatus() {
    }
    
    /**
     * Creates an object initialized with the arguments specified.
     * @param params arguments required for the command execution
     */
    public KioskStatus( String[] params ) {
        this.params = params;
    }
    
    /**
     * Sets list of arguments
     */
    public void setParameters( String[] params )  {
        this.params = params;
    }
    
    /**
     * Returns list of arguments
     */
    public String[] getParameters() {
        return params;
    }
    
    /**
     * Returns an array of elements that constitute CLI command
     * and its parameters.
     */
    public String[] getElements() {
        ArrayList list = new ArrayList();
        
        list.add( KIOSKSTATUS_CMD );
        // Null params yield just the bare command path.
        if( params != null ) {
            for( int i = 0; i < params.length; i++ ) {
                list.add( params[i] );
            }
        }
        
        String[] command = new String[list.size()];
        command = (String[])list.toArray( command );
        
        return command;
    }
    
    /**
     * Returns kiosk status
     */
    public String getKioskStatus( String[] params ) throws ServiceException {
        this.params = params;
        run();
        if( getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( getSyntax(), getExitCode() );
        }
        return getOutputMsg();
    }
    
    /*
     * Returns true is kiosk mode is configured
     */
    public boolean isKioskConfigured() {
        String[] args = { CONFIGURED_ARG, QUIET_ARG };
	// Overwrites any parameters set earlier, so a later getElements() call on this object builds
	// this same query.
	this.params = args;
        run();
        if( getExitCode() == SUCCESS_CODE ) {
            return true;
        } else {
            return false;
        }
    }
}
