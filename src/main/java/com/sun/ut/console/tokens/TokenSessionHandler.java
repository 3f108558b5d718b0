/*
 * Fills the session lists for the token currently selected in the HTTP session, fetching that
 * token's sessions from the provider and sorting idle ones apart from active ones.
 */
package com.sun.ut.console.tokens;

import com.sun.ut.console.Context;
import com.sun.ut.console.session.BaseSessionHandler;
import com.sun.ut.service.ServiceException;
import com.sun.ut.service.Session;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TokenSessionHandler extends BaseSessionHandler {
    
    protected void initSessions() {
        // initialize anew 
        setUserSessionList(new ArrayList());
        setIdleSessionList(new ArrayList());
        
        List sessions = new ArrayList();
        String selectedTokenId = (String)Context.getSessionAttribute("selectedTokenId");
        
        try {
            // On failure the empty list set above stays in place, so both lists end up empty.
            sessions = getProvider().getSessions(selectedTokenId, null);
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            getStatusMessage().error(se);
        }
        
        Iterator it = sessions.iterator();
        while (it.hasNext()) {
            Session session = (Session)it.next();
            // Idle sessions go to their own list and all other sessions to the user list.
            if (session.isIdle()) {
                getIdleSessionList().add(session);
            } else {
                getUserSessionList().add(session);
            }
        }
    }   
}
