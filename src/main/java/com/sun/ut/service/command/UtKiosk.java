package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;

import java.util.ArrayList;

/*
 * This class provides interface to the "utkiosk" CLI.
 * The class defines API used to configure kiosk operations.
 */
public class UtKiosk extends Task {
    
    private static final String UT_KIOSK_CMD = "/opt/SUNWut/sbin/utkiosk";
    
    public static final String DELETE_OPTION = "-d";
    public static final String SESSION_NAME = "session";
    
    private String option;
    private String sessionName;
    
    /**
     * Creates an uninitialized object
     */
    public UtKiosk() {
    }
    
    /**
     * Creates an object initialized with the arguments specified.
     * @param option command option
     * @param sessionName the name of session to configure
     */
    public UtKiosk( String option, String sessionName ) {
        this.option = option;
        this.sessionName = sessionName;
    }
    
    
    public void setOption( String option ) {
        this.option = option;
    }
    
    public String getOption() {
        return option;
    }
    
    public void setSessionName( String sessionName ) {
        this.sessionName = sessionName;
    }
    
    public String getSessionName() {
        return sessionName;
    }
    
    /**
     * Returns an array of elements that constitute CLI command
     * and its parameters.
     */
    public String[] getElements() {
        ArrayList list = new ArrayList();
        
        list.add( UT_KIOSK_CMD );
        if( option != null ) {
            list.add( option );
        }
        if( sessionName != null ) {
            list.add( sessionName );
        }
        
        String[] command = new String[list.size()];
        command = (String[])list.toArray( command );
        
        return command;
    }
    
    /**
     * Deletes kiosk
     */
    public void deleteKiosk()  throws ServiceException {
        option = DELETE_OPTION;
        sessionName = SESSION_NAME;
        run();
        if( getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( getSyntax(), getExitCode() );
        }
    }
}
