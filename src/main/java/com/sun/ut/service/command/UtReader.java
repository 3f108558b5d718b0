package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;

/*
 * This class provides interface to the "utreader" CLI.
 * The class defines API used to configure a desktop unit as token reader.
 */
public class UtReader extends Task {
    
    private static final String UT_READER_CMD = "/opt/SUNWut/sbin/utreader";
    
    public static final String ADD_OPTION = "-a";
    public static final String REMOVE_OPTION = "-d";
    
    /**
     * Configures the desktop unit as token reader
     * @param dtuId the desktop unit id
     */
    public void addReader( String dtuId ) throws ServiceException {
        runReader( ADD_OPTION, dtuId );
    }
    
    /**
     * Stops the desktop unit from being a token reader
     * @param dtuId the desktop unit id
     */
    public void removeReader( String dtuId ) throws ServiceException {
        runReader( REMOVE_OPTION, dtuId );
    }
    
    private void runReader( String option, String dtuId ) throws ServiceException {
        setElements( new String[] { UT_READER_CMD, option, dtuId } );
        run();
        if( getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( getSyntax(), getExitCode() );
        }
    }
}
