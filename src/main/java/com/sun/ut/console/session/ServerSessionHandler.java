package com.sun.ut.console.session;

import com.sun.ut.console.I18N;
import com.sun.ut.console.server.ServerHelper;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ServerSessionHandler
    extends BaseSessionHandler
{
    /**
     * The name of the server with these sessions.
     */
    private String serverName;


    /**
     * Initialize the session lists.
     */
    protected void initSessions() {
        
        setUserSessionList( new ArrayList());
        setIdleSessionList( new ArrayList());
        
        List sessions = new ArrayList();
        // The server selection is read at every reload, so changing the selected server changes
        // which sessions are listed.
        serverName = ServerHelper.getSelectedId();
        
        // With no selected server both lists stay empty and no provider call is made.
        if( serverName != null ) {
            
            try {
                sessions = getProvider().getSessions( null, serverName );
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
    
    
    /**
     * Return the name of the server whose sessions this
     * instance is managing.
     */
    public String getServerName() {

        // Falls back to the current selection if initSessions has not run yet.
        if( serverName == null ) {
            serverName = ServerHelper.getSelectedId();
        }

        return serverName;
    }
    

    /**
     * Set the name of the server whose sessions are being managed.
     * @param newServerName New name of a server.
     */
    public void setServerName( String newServerName ) {
        serverName = newServerName;
    }
    
    
    /**
     * Return the label of the back to button.
     */
    public String getBackToLabel() {

        Object[] args = {
            getServerName()
        };
        // The server name is the single argument for the back button's label.
        return I18N.getResource( "back_to_button2", args );
    }
}
