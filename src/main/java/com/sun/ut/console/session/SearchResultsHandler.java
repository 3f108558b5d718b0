package com.sun.ut.console.session;

import com.sun.ut.service.ServiceException;
import com.sun.ut.service.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class interacts with the view of the search results
 * of all sessions.
 */
public class SearchResultsHandler
    extends BaseSessionHandler
{
    /**
     * Initialize the session lists.
     */
    protected void initSessions() {
        
        // Both lists are replaced before the lookup, so a ServiceException leaves empty lists
        // rather than stale ones.
        setUserSessionList( new ArrayList());
        setIdleSessionList( new ArrayList());
        
        String filter = SessionHelper.getSearchCriteria().getFilter();
        String searchString = SessionHelper.getSearchCriteria().getSearchString();
        List sessions = new ArrayList();
        
        try {
            // ALL maps to a null server argument, which asks the provider for sessions on every
            // server.
            if( filter.equals(SearchCriteria.ALL)) {
                sessions = getProvider().getSessions( null, null );
            }
            else {
                sessions = getProvider().getSessions( null, filter );
            }
            
            Iterator it = sessions.iterator();
            Session session;

            while( it.hasNext() ){

                session = (Session)it.next();

                // Only matching sessions are kept, then split by idle state into the two tables.
                if( matchSearchString( searchString, session )) {
                                       
                    if( session.isIdle() ) {
                        getIdleSessionList().add( session );
                    }
                    else {
                        getUserSessionList().add( session );
                    }
                }
            }
        } 
        catch( ServiceException se ) {
            getLogger().severe( se.toString() );
            getStatusMessage().error( "sessions_alert_get", se );
        }      
    }

    
    /**
     * Return false if the specified session does not contain
     * the search string in any of its attributes.
     *
     * @param searchString A non-null search string.
     * @param session A non-null session.
     */
    protected boolean matchSearchString( String searchString, Session session ) {

        boolean foundMatch = false;

        // Matching is case-insensitive by upper-casing both sides.
        String search = searchString.toUpperCase();
        
        // easy solution for *
        if( SearchCriteria.DEFAULT_SEARCH_STRING.equals( search )) {
            foundMatch = true;
        }
        else {

            // Token ID, display and server are read without null checks, so they must be non-null;
            // user name and Unix ID may be null.
            if( session.getTokenID().toUpperCase().indexOf( search ) >=  0 ) {
                foundMatch = true;
            }
            else if(( session.getUserName() != null ) &&
                ( session.getUserName().toUpperCase().indexOf( search ) >= 0 )) {
                foundMatch = true;
            }
            else if(( session.getUnixID() != null ) &&
                ( session.getUnixID().toUpperCase().indexOf( search ) >= 0 )) {
                foundMatch = true;
            }
            else if( session.getDisplay().toUpperCase().indexOf( search ) >=  0 ) {
                foundMatch = true;
            }
            else if( session.getServer().toUpperCase().indexOf( search ) >=  0) {
                foundMatch = true;
            }
        }
        
        return foundMatch;
    }


    /**
     * Handle search request with this search results view.
     */
    public String search() {

        // Reloads the lists from the session-scoped criteria instead of copying this form's
        // values, as the base version does.
        initSessions();

        return "success";
    }
}
