package com.sun.ut.service.command;

import com.sun.ut.service.Provider;
import com.sun.ut.service.ServiceException;

/*
 * This class provides interface to the "utreplica" CLI.
 * The class defines API used to find the replication role of a server.
 */
public class UtReplica extends Task {
    
    private static final String UT_REPLICA_CMD = "/opt/SUNWut/sbin/utreplica";
    
    public static final String LIST_OPTION = "-l";
    
    /**
     * Returns true when the local server is a primary or a secondary
     */
    public boolean isReplicated() throws ServiceException {
        int role = getReplicationRole( "localhost" );
        return role == Provider.PRIMARY_SERVER || role == Provider.SECONDARY_SERVER;
    }
    
    /**
     * Returns the replication role of the host as Provider defines it
     * @param hostname the server to ask
     */
    public int getReplicationRole( String hostname ) throws ServiceException {
        String[] cmd = { UT_REPLICA_CMD, LIST_OPTION };
        RemoteCommand task = new RemoteCommand( hostname, cmd );
        task.run();
        if( task.getExitCode() != SUCCESS_CODE ) {
            throw new ServiceException( task.getSyntax(), task.getExitCode() );
        }
        String output = task.getOutputMsg().toLowerCase();
        if( output.indexOf( "primary" ) >= 0 ) {
            return Provider.PRIMARY_SERVER;
        } else if( output.indexOf( "secondary" ) >= 0 ) {
            return Provider.SECONDARY_SERVER;
        } else if( output.indexOf( "standalone" ) >= 0 ) {
            return Provider.STANDALONE_SERVER;
        }
        return Provider.UNKNOWN;
    }
}
