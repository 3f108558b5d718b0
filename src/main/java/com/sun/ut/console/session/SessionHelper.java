/*
 * Gives every caller in one user session the same SearchCriteria, stored under the attribute key
 * that BaseSessionHandler.search also writes, and creates it with defaults on first use.
 */
package com.sun.ut.console.session;

import com.sun.ut.console.Context;

public final class SessionHelper {
    
    private SessionHelper() {}

    
    public static SearchCriteria getSearchCriteria() {
        
        SearchCriteria criteria =
            (SearchCriteria) Context.getSessionAttribute( "sessionSearchCriteria" );
            
        if( criteria == null ) {

            criteria = new SearchCriteria();
            Context.setSessionAttribute( "sessionSearchCriteria", criteria );    
        }
        
        return criteria;
    }
}
