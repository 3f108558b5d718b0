/*
 * Builds, once per handler, a JSF Table showing the network interfaces of the selected server and
 * of its trusted servers. getTable loads hosts from the Provider and splits them into the selected
 * host and the trusted others. It then collects every interface name from all hosts into a sorted
 * list and builds two row groups whose columns are generated per interface name. The row groups
 * get their rows through value bindings that call back into getSelectedHosts and getTrustedHosts,
 * and each cell reads its value by interface name from the row's host. The networks list must be
 * filled before buildRowGroup runs, since it drives the columns.
 */
package com.sun.ut.console.server;

import com.sun.data.provider.impl.ObjectListDataProvider;
import com.sun.ut.console.BaseHandler;
import com.sun.ut.console.I18N;
import com.sun.ut.console.InterfaceWrapper;
import com.sun.ut.service.Host;
import com.sun.ut.service.Interface;
import com.sun.ut.service.ServiceException;
import com.sun.web.ui.component.ImageComponent;
import com.sun.web.ui.component.StaticText;
import com.sun.web.ui.component.Table;
import com.sun.web.ui.component.TableColumn;
import com.sun.web.ui.component.TableRowGroup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.faces.application.Application;
import javax.faces.context.FacesContext;

/**
 * Handler to support NetworkStatus window.  Builds the contents of the
 * nested table for this window.
 * Also adds the network status header and info.
 */
public class NetworkStatusHandler extends BaseHandler {
    private String selectedHostName;
    private Host selectedHost;
    private List hosts;
    /**
     * Filled once in getTable; hosts that are neither the selected one nor trusted are left out of
     * the rows.
     */
    private List trustedHosts = new ArrayList();
    /**
     * Sorted, duplicate-free interface names gathered from all returned hosts; one outer column is
     * generated per entry.
     */
    private List networks = new ArrayList();
    private Table table;
    
    /** Creates a new instance of NetworkStatusHandler */
    public NetworkStatusHandler() {
        // Builds the table immediately so the host lists exist before the bound getters are read.
        getTable();
    }

    /**
     * A table set here replaces the built one, and getTable then returns it without reloading
     * hosts.
     */
    public void setTable(Table table) {
	this.table = table;
    }
    
    public Table getTable() {
        // The table is built only while none exists, so the Provider is queried once per handler
        // instance and the lists are never refilled.
        if (table == null) {
        	// Called for its side effect of storing the current selected id in selectedHostName,
        	// which the Provider query and the loop below use.
        	getSelectedHostName();

            hosts = new ArrayList();
            try {
                hosts = getProvider().getHostsWithInterfaces(selectedHostName);
            } catch (ServiceException se) {
		getLogger().severe(se.toString());
                getStatusMessage().error(se);
            }

            /* Collapse all the network interfaces from all
             * the hosts into one sorted set. */
            Set set = new TreeSet();
	        for (int i = 0; i < hosts.size(); i++) {
	            Host host = (Host) hosts.get(i);
                // The host whose name matches the selection becomes selectedHost; if none matches,
                // the selected row group has no rows.
                if (host.getName().equals(selectedHostName)) {
                    selectedHost = host;
                } else if (host.isTrusted()) {
                    trustedHosts.add(host);
                }
        
                // Interfaces of every returned host, including untrusted hosts that get no row,
                // add column names.
                Map ifaces = host.getInterfaces();
                if (ifaces != null) {
                    set.addAll(ifaces.keySet());
        
                    /* Wrap the interface objects so that their attributes
                     * can be referred to by name from JSF. */
                    for (Iterator it = ifaces.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry entry = (Map.Entry) it.next();
                        entry.setValue(new InterfaceWrapper((Interface) entry.getValue()));
                    }
                }
            }            
            networks.addAll(set);

            table = new Table();
            table.setTitle(I18N.getResource("network_pageTitle"));
	    // Marked transient so JSF does not save this component tree in the view state.
	    table.setTransient(true);

        // The first group's columns carry the header text; the trusted group is built without
        // headers and gets a collapsible group header instead.
        TableRowGroup rowGroup = buildRowGroup("selectedHosts");
        table.getChildren().add(rowGroup);

	rowGroup = buildRowGroup("trustedHosts");
	rowGroup.setHeaderText(I18N.getResource("network_trusted_servers_header"));
        rowGroup.setGroupToggleButton(true);
        table.getChildren().add(rowGroup);
	}
      
        return table;
    }
        
    public String getSelectedHostName() {
        // Reads the id afresh on every call and overwrites selectedHostName as a side effect.
        selectedHostName = ServerHelper.getSelectedId();            
        return selectedHostName;
    }

    public ObjectListDataProvider getSelectedHosts() {
        List tmp = new ArrayList();
        // Wraps at most one host; the list is empty when the selected host was not found.
        if (selectedHost != null) {
            tmp.add(selectedHost);
        }
        return new ObjectListDataProvider(tmp);
    }

    public ObjectListDataProvider getTrustedHosts() {
        return new ObjectListDataProvider(trustedHosts);
    }

    public String getBackToLabel() {
        Object[] params = {getSelectedHostName()};
        return I18N.getResource("back_to_button2", params);
    }
    
    private TableRowGroup buildRowGroup(String binding) {
    FacesContext context = FacesContext.getCurrentInstance();
    Application application = context.getApplication();
    // For binding "selectedHosts", the row variable is "selectedHostsRowGroup" and sourceData is
    // #{networkStatusHandler.selectedHosts}, which resolves to getSelectedHosts().
    String sourceVar = binding + "RowGroup";

	TableRowGroup rowGroup = new TableRowGroup();
    rowGroup.setValueBinding("sourceData", application
        .createValueBinding("#{networkStatusHandler." + binding + "}"));
    rowGroup.setSourceVar(sourceVar);

	/* Column for server names. */
    TableColumn column = new TableColumn();
	// Header text is set only when building the selectedHosts group, so the trusted group's
	// columns have none.
	if (binding.equals("selectedHosts")) {
            column.setHeaderText(I18N.getResource("network_server_header"));
    }
    StaticText staticText = new StaticText();
    staticText.setValueBinding("text", application
        .createValueBinding("#{" + sourceVar + ".value.name}"));
	column.getChildren().add(staticText);
	rowGroup.getChildren().add(column);

	// For an interface named net0, the address cell binds to
	// #{selectedHostsRowGroup.value.interfaces['net0'].address}, which reads the wrapped interface
	// stored by getTable.
	for (int i = 0; i < networks.size(); i++) {
	    String network = (String) networks.get(i);

	    /* The outer column: contains a header for the network name.  Contains
	     * a nested table for the details. */
        column = new TableColumn();
	    if (binding.equals("selectedHosts")) {
        	column.setHeaderText(network);
	    }        

	    /* The nested column: for the address. */
        TableColumn col = new TableColumn();
	    if (binding.equals("selectedHosts")) {
        	col.setHeaderText(I18N.getResource("network_address_header"));
	    }        
        staticText = new StaticText();
        staticText.setValueBinding("text", application
        .createValueBinding("#{" + sourceVar +
	    ".value.interfaces['" + network + "'].address}"));
	    col.getChildren().add(staticText);
	    column.getChildren().add(col);

	    /* Column to hold the status of the interface. */
        col = new TableColumn();
	    if (binding.equals("selectedHosts")) {
        	col.setHeaderText(I18N.getResource("network_status_header"));
	    }        
        ImageComponent image = new ImageComponent();
	    image.setIcon("ALERT_OK_SMALL");
        // When the interface has an address, exactly one of the two icons renders: the OK icon
        // when it is up, the critical icon when it is not. Neither renders when the host has no
        // address for this interface.
        image.setValueBinding("rendered", application
        .createValueBinding("#{!empty " + sourceVar +
	    ".value.interfaces['" + network + "'].address and " + sourceVar +
	    ".value.interfaces['" + network + "'].up}"));
	    col.getChildren().add(image);
        image = new ImageComponent();
	    image.setIcon("ALARM_CRITICAL_MEDIUM");
        image.setValueBinding("rendered", application
        .createValueBinding("#{!empty " + sourceVar +
	    ".value.interfaces['" + network + "'].address and !" + sourceVar +
	    ".value.interfaces['" + network + "'].up}"));
	    col.getChildren().add(image);
        staticText = new StaticText();
        // Unescaped non-breaking space that separates the icon from the status text.
        staticText.setText("&#160;");
        staticText.setEscape(false);
	    col.getChildren().add(staticText);
        staticText = new StaticText();
        staticText.setValueBinding("text", application
        .createValueBinding("#{" + sourceVar +
	    ".value.interfaces['" + network + "'].status}"));
	    col.getChildren().add(staticText);
	    column.getChildren().add(col);

	    /* Column to hold the type of the interface. */
        col = new TableColumn();
	    if (binding.equals("selectedHosts")) {
        	col.setHeaderText(I18N.getResource("network_type_header"));
	    }        
        staticText = new StaticText();
        staticText.setValueBinding("text", application
        .createValueBinding("#{" + sourceVar +
	    ".value.interfaces['" + network + "'].type}"));
	    col.getChildren().add(staticText);
	    column.getChildren().add(col);
	    rowGroup.getChildren().add(column);
	}

	return rowGroup;
    }
}
