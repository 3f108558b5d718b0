package com.sun.ut.console.session;

import com.sun.data.provider.RowKey;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.console.I18N;
import com.sun.ut.console.SelectHelper;
import com.sun.ut.console.dtus.DesktopUnitHelper;
import com.sun.ut.console.server.ServerHelper;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.Session;
import com.sun.web.ui.component.TableRowGroup;

import java.util.List;

/**
 * This class is the base class for all session handler classes
 * responsible for managing sessions.
 */
public abstract class BaseSessionHandler
    extends BaseHandler
{
    /** 
     * Provider for user sessions.
     */
    private ObjectListDataProvider userSessionProvider;


    /** 
     * Provider for idle sessions.
     */
    private ObjectListDataProvider idleSessionProvider;


    /** 
     * The user session table.
     */
    private TableRowGroup userSessionRowGroup;


    /** 
     * A helper for tracking selections in the user session table.
     */
    private SelectHelper userSessionSelectHelper;


    /** 
     * The idle session table.
     */
    private TableRowGroup idleSessionRowGroup;


    /** 
     * A helper for tracking selections in the idle session table.
     */
    private SelectHelper idleSessionSelectHelper;


    /** 
     * List of user sessions.
     */
    private List userSessions;


    /** 
     * List of idle sessions.
     */
    private List idleSessions;


    /**
     * This instance is the current user's current search criteria.
     */
    private SearchCriteria searchCriteria;


    /**
     * Construct this instance to have a default search criteria, with
     * wildcard search string and all servers selected.
     */
    public BaseSessionHandler() {
        
        // Both helpers bind to the same row expression, so each table must expose its current row
        // under the name sessionRowGroup.
        userSessionSelectHelper = new SelectHelper("#{sessionRowGroup.tableRow}");
        idleSessionSelectHelper = new SelectHelper("#{sessionRowGroup.tableRow}");

        // This instance is the form-bound copy; search() copies it into the session-scoped
        // criteria that the result pages read through SessionHelper.
        this.searchCriteria = new SearchCriteria();
    }

    
    /**
     * Initialize the session lists.
     * This is an abstract method, to be implemented by subtypes.
     */
    protected abstract void initSessions();


    /**
     * Return the list of user sessions.
     */
    public ObjectListDataProvider getUserSessions() {
        
        // A null list means "not loaded yet or invalidated by terminate()"; initSessions fills
        // both lists at once, so one call serves both getters.
        if( userSessions == null ) {
            initSessions();
        }

        // A new provider is made on every call, so the table always sees the current list; row
        // keys therefore index into the list as it stands now.
        userSessionProvider = new ObjectListDataProvider( userSessions );

        return userSessionProvider;
    }


    /**
     * Return the list of idle sessions.
     */
    public ObjectListDataProvider getIdleSessions() {
        
        // Same lazy rule as the user list: terminate() nulls this list to force a reload on the
        // next render.
        if( idleSessions == null ) {
            initSessions();
        }

        idleSessionProvider = new ObjectListDataProvider( idleSessions );
        
        return idleSessionProvider;
    }
    
    
    /**
     * Logout the selected sessions.
     */
    public String terminate() {
        
        int numberTerminated = 0;
        // Only rows that are both selected and rendered are acted on, so rows hidden by paging or
        // filtering are never terminated.
        RowKey[] rowKeys = userSessionRowGroup.getRenderedSelectedRowKeys();
        
        try {
            if( rowKeys != null ) {
                for( int i = 0; i < rowKeys.length; i++ ) {
                    RowKey rowKey = rowKeys[i];

                    // The row key is resolved against the list still loaded for this request,
                    // before it is nulled below; nulling first would trigger a reload and could
                    // map keys to different sessions.
                    Session session = (Session)getUserSessions().getObject( rowKey );
                    // Each session is terminated before its audit event is published, so an event
                    // is only recorded once the provider call returned without a ServiceException.
                    getProvider().terminateSession(
                        session.getServer(),
                        session.getDisplay(),
                        session.getTokenID());
                    
                    // publish audit event
                    Object[] args = {
                        session.getTokenID(),
                        session.getDisplay(),
                        session.getServer()
                    };
                    getAuditService().publishEvent(
                        "Sessions",
                        "session_terminated",
                        args,
                        0 );
                }
            
                // The count is taken only after every termination in the loop succeeded; an
                // exception skips it and the list reset below.
                numberTerminated = rowKeys.length;

                // force rebuild of session lists
                userSessionProvider = null;
                // Clearing the list and the selection after the loop makes the next
                // getUserSessions() reload from the provider and drops stale row selections.
                userSessions = null;
                userSessionSelectHelper.clear();
            }

            // Idle sessions are processed after user sessions in the same try block, so a failure
            // on a user session leaves all idle selections untouched.
            rowKeys = idleSessionRowGroup.getRenderedSelectedRowKeys();
        
            if( rowKeys != null ) {
                for( int i = 0; i < rowKeys.length; i++ ) {
                    RowKey rowKey = rowKeys[i];

                    Session session = (Session)getIdleSessions().getObject( rowKey );
                    getProvider().terminateSession(
                        session.getServer(),
                        session.getDisplay(),
                        session.getTokenID());    
                    
                    // publish audit event
                    Object[] args = {
                        session.getTokenID(),
                        session.getDisplay(),
                        session.getServer()
                    };
                    getAuditService().publishEvent(
                        "Sessions",
                        "session_terminated",
                        args,
                        0 );
                }

                numberTerminated += rowKeys.length;

                // force rebuild of session lists
                idleSessionProvider = null;
                // Reset only the idle list here; the user list was already handled above, and both
                // reload independently on next access.
                idleSessions = null;
                idleSessionSelectHelper.clear();
            }
            
            // The success message is shown even when nothing was selected, since both null checks
            // simply skip their loops.
            getStatusMessage().info( I18N.getResource("sessions_terminate"), null );

        } catch( ServiceException se ) {
            getLogger().severe( se.toString() );
            // On failure, sessions terminated before the exception stay terminated and their lists
            // are not reset, so the tables may show them until the next reload.
            getStatusMessage().error( "sessions_terminate_error", se );
        }
        
        // The outcome is "success" whether or not termination failed; errors are reported only
        // through the status message.
        return "success";
    }

    
    /**
     *  <p> Return the user session row group. </p>
     */
    public TableRowGroup getUserSessionRowGroup() {
        return userSessionRowGroup;
    }

    
    /**
     *  <p> Set the <code>TableRowGroup</code> for the user session
     *      tree table.
     *  </p>
     *
     * @param tableRowGroup The user session <code>TableRowGroup</code>
     */
    public void setUserSessionRowGroup(
        TableRowGroup tableRowGroup ) {
        this.userSessionRowGroup = tableRowGroup;
    }

    
    /**
     *  <p> Return the idle session row group. </p>
     */
    public TableRowGroup getIdleSessionRowGroup() {
        return idleSessionRowGroup;
    }

    
    /**
     *  <p> Set the <code>TableRowGroup</code> for the idle session
     *      tree table.
     *  </p>
     *
     * @param tableRowGroup The idle session <code>TableRowGroup</code>
     */
    public void setIdleSessionRowGroup(
        TableRowGroup tableRowGroup ) {
        this.idleSessionRowGroup = tableRowGroup;
    }

    
    /**
     * Return the <code>SelectHelper</code> for the user session table.
     */
    public SelectHelper getUserSessionSelectHelper() {
        return userSessionSelectHelper;
    }


    /**
     * Return the <code>SelectHelper</code> for the idle session table.
     */
    public SelectHelper getIdleSessionSelectHelper() {
        return idleSessionSelectHelper;
    }


    /**
     * Event handler for the click event for the "show server details" icon.
     */
    public String showServerDetails() {

        String serverName = Context.getRequestParameter( "serverName" );

        // Without a serverName parameter the previously selected server stays selected and the
        // details page shows it.
        if( serverName != null ) {
            ServerHelper.setSelectedId( serverName );
        }
        
        return "viewServerDetails";
    }


    /**
     * Event handler for the click event for the "show desktop unit details" icon.
     */
    public String showDesktopUnitDetails() {

        String dtuID = Context.getRequestParameter( "dtu" );

        // As with servers, a missing dtu parameter keeps the previous selection.
        if( dtuID != null ) {
            DesktopUnitHelper.setSelectedId( dtuID );
        }
        
        return "viewDesktopUnitDetails";
    }


    /**
     * Return the page title.
     */
    public String getTitle() {

        // The title follows the session-scoped criteria from SessionHelper, not this handler's own
        // form copy, so it reflects the last submitted search.
        String filter = SessionHelper.getSearchCriteria().getFilter();

        // Compared this way round, a null filter would throw; setFilter accepts null, so callers
        // must keep the filter set.
        if( filter.equals( SearchCriteria.ALL )) {  
            return I18N.getResource( "sessions_pageTitle" );
        }

        return I18N.getResource( "sessions_pageTitle" ) + " " + filter;
    }


    /**
     * Return this instance's search criteria.
     */
    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    
    /**
     * Process a search request.
     */
    public String search()
    {
        // update search criteria in session data
        SearchCriteria search = (SearchCriteria)Context.getSessionAttribute( "sessionSearchCriteria" );

        // Creates the session-scoped criteria on first search, matching what
        // SessionHelper.getSearchCriteria does.
        if( search == null ) {
            search = new SearchCriteria();
            Context.setSessionAttribute( "sessionSearchCriteria", search );
        }

        // Only the values are copied; the session object keeps its own cached filter options.
        search.setFilter(this.searchCriteria.getFilter());
        search.setSearchString(this.searchCriteria.getSearchString());
        
        return "viewSessionsSearchResults";
    }


    /**
     *
     *  Return the list of user sessions.
     */
    public List getUserSessionList() {
        return userSessions;
    }


    /**
     *
     * Set the list of user sessions.
     * @param newUserSessions The list of user sessions.
     */
    public void setUserSessionList( List newUserSessions ) {
        userSessions = newUserSessions;
    }


    /**
     *
     *  Return the list of idle sessions.
     */
    public List getIdleSessionList() {
        return idleSessions;
    }


    /**
     *
     * Set the list of idle sessions.
     * @param newIdleSessions The list of idle sessions.
     */
    public void setIdleSessionList( List newIdleSessions ) {
        idleSessions = newIdleSessions;
    }

    
    /**
     * Return the onclick script that asks for confirmation before
     * terminating the selected sessions.
     */
    public String getTerminateOnClick() {

        StringBuffer result = new StringBuffer();
        result.append( "javascript: if (confirmSelectedRowsForTermination(\"" );
        result.append( I18N.getResource( "sessions_terminate_popup" ));
        // Returning false cancels the button's submit when the user declines the confirmation;
        // otherwise the action proceeds.
        result.append( "\" ) == false) return false" );

        return result.toString();
    }
}
