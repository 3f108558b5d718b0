package com.sun.ut.service.command;

import com.sun.ut.service.ServiceException;

/*
 * This class provides interface to the "utrestart" CLI.
 * The restart runs in its own thread; isRunning() tells when it is over.
 */
public class UtRestart extends Task {
    
    private static final String UT_RESTART_CMD = "/opt/SUNWut/sbin/utrestart";
    
    public static final String COLD_OPTION = "-c";
    
    /**
     * Starts the restart of the server services and returns at once
     * @param hostname the server to restart
     * @param cold true for a cold restart
     */
    public void restart( String hostname, boolean cold ) throws ServiceException {
        String[] cmd = cold ? new String[] { UT_RESTART_CMD, COLD_OPTION }
                            : new String[] { UT_RESTART_CMD };
        setElements( new RemoteCommand( hostname, cmd ).getElements() );
        start();
    }
    
    /**
     * Returns true while the restart command runs
     */
    public boolean isRunning() {
        return isAlive();
    }
}
