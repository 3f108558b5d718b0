package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;

/*
 * This class provides interface to the "utsession" CLI.
 */
public class UtSession extends Task {
    
    private static final String UT_SESSION_CMD = "/opt/SUNWut/sbin/utsession";
    
    public static final String KILL_OPTION = "-k";
    public static final String DISPLAY_OPTION = "-d";
    public static final String TOKEN_OPTION = "-t";
    
    /**
     * Terminates the session of the token on the display of the server
     */
    public void terminateSession( String server, String display, String token )
        throws ServiceException {
        String[] cmd = { UT_SESSION_CMD, KILL_OPTION, DISPLAY_OPTION, display,
                         TOKEN_OPTION, token };
        RemoteCommand task = new RemoteCommand( server, cmd );
        task.run();
        if( task.getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( task.getSyntax(), task.getExitCode() );
        }
    }
}
