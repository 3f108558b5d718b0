/*
 * Backs the desktop unit list page. Construction loads every unit at once through getDtus, which
 * also resets the session search criteria to the "all" filter and a "*" pattern. delete removes
 * the selected rows one by one through the provider and clears the cached provider so the next
 * getDtus reloads. The filter predicates and the title read the session criteria, while search
 * copies this handler's criteria back into the session before going to the results page.
 */
package com.sun.ut.console.dtus;

import com.sun.data.provider.RowKey;
import com.sun.data.provider.TableDataProvider;
import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.Context;
import com.sun.ut.console.I18N;
import com.sun.ut.console.SelectHelper;
import com.sun.ut.console.server.ServerHelper;
import com.sun.ut.service.ServiceException;
import com.sun.web.ui.component.TableRowGroup;

import java.util.List;

public class DesktopUnitsHandler extends BaseHandler {
    private TableDataProvider allDtusProvider;
    private List dtusList;
    private SelectHelper selectHelper = new SelectHelper("#{dtuRowGroup.tableRow}");
    private TableRowGroup tableRowGroup;
    /**
     * Captured once at construction, after which the constructor's getDtus call resets the filter
     * and search string.
     */
    private SearchCriteria searchCriteria = DesktopUnitHelper.getSearchCriteria();
    private String serverName = (String) Context.getSessionAttribute("selectedServer");
    
    public DesktopUnitsHandler() {
        getDtus();
    }

    /**
     * Only the first call searches. If the search throws, dtusList keeps its previous value and
     * the provider is still built around it, so later calls do not retry.
     */
    public TableDataProvider getDtus() {
        if (allDtusProvider == null) {
            DesktopUnitHelper.getSearchCriteria().setFilter("all");
            DesktopUnitHelper.getSearchCriteria().setSearchString("*");
            try {
                dtusList = getProvider().searchDTUs("*");
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error(se);
            }
            allDtusProvider = new ObjectListDataProvider(dtusList);
        }
        return allDtusProvider;
    }

    public TableRowGroup getTableRowGroup() {
        return tableRowGroup;
    }

    public void setTableRowGroup(TableRowGroup tableRowGroup) {
        this.tableRowGroup = tableRowGroup;
    }
    
    public SelectHelper getSelectHelper() {
        return selectHelper;
    }

    public String viewProperties() {
        DesktopUnitHelper.setSelectedId(Context.getRequestParameter("id"));
        return "viewDesktopUnitDetails";
    }

    public String viewServer() {
        String server = Context.getRequestParameter("server_id");
        if (server != null) {
            ServerHelper.setSelectedId(server);
        }
        return "viewServerDetails";
    }

    public String getServerName() {
        return serverName;
    }

    public String delete() {
        String dtuId;
        RowKey rowKey;
        // Units are deleted one at a time. The first failure stops the loop, so units deleted
        // before it stay deleted, drop out of the list, and the selection is not cleared.
        RowKey [] rowKeys = getTableRowGroup().getRenderedSelectedRowKeys();
        // A null selection returns at once. An empty array runs the loop zero times and still
        // posts the success message.
        if (rowKeys == null) {
            return "success";
        }

        for (int i = 0; i < rowKeys.length; i++) {
            rowKey = rowKeys[i];
            // The unit id is read from the row's "id" field through the cached provider. The
            // provider is only reset after the loop ends, so every row key resolves against the
            // same list.
            dtuId = (String) getDtus().getValue(
                    getDtus().getFieldKey("id"), rowKey);
            try {
                Object[] args = {dtuId};
                getProvider().deleteDTU(dtuId);
                getAuditService().publishEvent("Desktop", "dtu_removed", args, 
                        0);
            } catch (ServiceException se) {
                getLogger().severe(se.toString());
                getStatusMessage().error(se);
                allDtusProvider = null;
                return "success";
            }
        }

        allDtusProvider = null;
        getSelectHelper().clear();
        getStatusMessage().info("alert_stored_changes", "dtu_delete");
        return "success";
    }

    public boolean isSelectable() {
        return DesktopUnitHelper.getSearchCriteria().getFilter()
                .equals("all");
    }

    public boolean isCurrentDTUs() {
        return DesktopUnitHelper.getSearchCriteria().getFilter()
                .equals("current");
    }

    public boolean isMultiheadGroups() {
        return DesktopUnitHelper.getSearchCriteria().getFilter()
                .equals("multiheads");
    }

    /**
     * "readers" has a title of its own but no predicate like isCurrentDTUs. Any filter that is not
     * recognized falls back to the "all" title.
     */
    public String getTitle() {
        String filter = DesktopUnitHelper.getSearchCriteria().getFilter();
        if (filter.equals("all")) {
            return I18N.getResource("dtu_title_all");
        } else if (filter.equals("current")) {
            return I18N.getResource("dtu_title_current");
        } else if (filter.equals("multiheads")) {
            return I18N.getResource("dtu_title_multihead");
        } else if (filter.equals("readers")) {
            return I18N.getResource("dtu_title_token_readers");
        } else {
            return I18N.getResource("dtu_title_all");
        }
    }

    protected void filter(List list) {
    }

    public SearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    /**
     * Re-creates the session criteria if they are missing, then copies this handler's filter and
     * search string into them.
     */
    public String search() {
        SearchCriteria search = (SearchCriteria) Context.getSessionAttribute(
                "dtuSearchCriteria");
        if (search == null) {
            search = new SearchCriteria();
            Context.setSessionAttribute("dtuSearchCriteria", search);
        }
        search.setFilter(searchCriteria.getFilter());
        search.setSearchString(searchCriteria.getSearchString());
        return "viewDtuSearchResults";
    }

    public List getDtusList() {
        return dtusList;
    }

    public void setDtusList(List newDtusList) {
        dtusList = newDtusList;
    }

}
