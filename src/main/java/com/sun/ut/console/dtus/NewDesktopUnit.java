/*
 * Backs the add-unit form: the page sets id, location and description, and save adds the unit,
 * publishes an audit event and returns to the unit list. Saving and reading the id both clear the
 * session's selected unit.
 */
package com.sun.ut.console.dtus;

import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.I18N;
import com.sun.ut.service.ServiceException;

public class NewDesktopUnit extends BaseHandler {
    private String id;
    private String location;
    private String description;
    
    public void setId(String id) {
        this.id = id;
    }
    
    /**
     * Reading the id clears the session's selected unit as a side effect, so rendering this form
     * drops any earlier selection.
     */
    public String getId() {
        DesktopUnitHelper.setSelectedId(null);
        return id;
    }
    
    public void setLocation(String location) {
        this.location = location;
    }
    
    public String getLocation() {
        return location;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public String getDescription() {
        return description;
    }
    
    public String save() {
        // Null fields become empty strings, so the provider and the audit event always receive
        // non-null values.
        if (location == null) {
            location = "";
        }
        if (description == null) {
            description = "";
        }
        try {
            String[] args = {id, location, description};
            getProvider().addDTU(id, location, description);
            getAuditService().publishEvent("Desktop", "dtu_added", args, 
                        0);
        } catch (ServiceException se) {
            getLogger().severe(se.toString());
            
            // params to the error message
            String[] args = {id};
            getStatusMessage().error(I18N.getResource( "dtu_alert_add", args), 
                    se, true);
            // On failure the outcome goes back to the add form, the id is shown in the message,
            // and the selection is left as it was.
            return "newDesktopUnit";
        }
        // Clearing the selection makes DesktopUnitHelper.getContentURL choose the unit list page.
        DesktopUnitHelper.setSelectedId(null);
        getStatusMessage().info("alert_stored_changes", "dtu_add", true);
        return "viewDesktopUnits";
    }
}
