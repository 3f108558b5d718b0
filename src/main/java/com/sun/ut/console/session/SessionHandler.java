/*
 * Builds the user and idle session lists for the session management page, putting each session the
 * provider returns into the idle list or the user list by its idle flag. The constructor decides
 * once whether to load all hosts or only the current one, and initSessions reads that choice on
 * every rebuild.
 */
package com.sun.ut.console.session;

import com.sun.ut.console.Configuration;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class interacts with the session management page.
 */
public class SessionHandler
    extends BaseSessionHandler
{
    /**
     * Set only when the host count exceeds the configured server limit; a service failure while
     * counting leaves it false, so all hosts are shown.
     */
    private boolean showLocalSessionsOnly;

    private String serverName;

    public SessionHandler() {

        showLocalSessionsOnly = false;

        try {
            Configuration config = new Configuration();
        
            // with too many servers, only sessions of the current host are shown
            if( getProvider().getHosts().size() > config.getServerLimit() ) {
                showLocalSessionsOnly = true;
                serverName = getProvider().getCurrentHostName();
                String[] args = { serverName };
                getStatusMessage().info(
                    "sessions_performance_alert_summary",
                    "sessions_performance_alert_details",
                    args );
            }
        }
        catch( ServiceException ex ) {
            getLogger().severe( ex.toString() );
            getStatusMessage().error( ex );
        }
    }

    
    /**
     * Initialize the session lists.
     */
    protected void initSessions() {
        
        // Empty lists, not null, are installed first, so a failed fetch leaves empty tables and
        // getUserSessions does not call initSessions again.
        setUserSessionList( new ArrayList());
        setIdleSessionList( new ArrayList());
        
        List sessions = new ArrayList();
        
        try {
            if( showLocalSessionsOnly ) {
                sessions = getProvider().getSessions( null, serverName );
            }
            else {
                sessions = getProvider().getSessions( null, null );
            }
            
            Iterator it = sessions.iterator();

            while( it.hasNext() ){

                Session session = (Session)it.next();

                if( session.isIdle() ) {
                    getIdleSessionList().add( session );
                }
                else {
                    getUserSessionList().add( session );
                }
            }
        } 
        catch( ServiceException se ) {
            getLogger().severe( se.toString() );
            getStatusMessage().error( se );
        }      
    }
}
