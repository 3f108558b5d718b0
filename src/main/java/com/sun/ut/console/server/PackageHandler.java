package com.sun.ut.console.server;

import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.I18N;
import com.sun.web.ui.component.TableRowGroup;

import java.util.List;

/**
 * Handler for the Package window.  Just connects the Provider to the
 * UI DataProvider for the table window.  Also adds the back-to-button name.
 */
public class PackageHandler extends BaseHandler {
    private List packages;
    private TableRowGroup tableRowGroup;

    /** Creates a new instance of PackageHandler */
    public PackageHandler() {
    }

    /**
     * The list is fetched once and reused. A null result is not cached, so the next call fetches
     * again.
     */
    public ObjectListDataProvider getPackages() {
        if (packages == null) {
            packages = getProvider().getPackages();
        }
        if (packages == null) {
            getLogger().warning("Error occurred while fetching packages!");
        }
        // Still wraps the list when it is null, after logging the warning.
        return new ObjectListDataProvider(packages);
    }
    public TableRowGroup getTableRowGroup() {
        return tableRowGroup;
    }
    
    public void setTableRowGroup(TableRowGroup tableRowGroup) {
        this.tableRowGroup = tableRowGroup;
    }                

    public String getServerName() {
        return  ServerHelper.getSelectedId(); 
    }
 
    public String getBackToLabel() {
        Object[] params = {getServerName()};
        return I18N.getResource("back_to_button2", params);
    }
       
}
