package com.sun.web.ui.component;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.UIColumn;
import javax.faces.component.UIComponent;

/**
 * Stand-in for the web UI library's table column: a header text and the cell content;
 * nested columns make the cells of a header spanning them.
 */
public class TableColumn extends UIColumn {

    public static final String COMPONENT_TYPE = "com.sun.web.ui.TableColumn";

    enum Key { headerText }

    public String getHeaderText() { return (String) getStateHelper().eval(Key.headerText); }
    public void setHeaderText(String v) { getStateHelper().put(Key.headerText, v); }

    /** The nested columns, empty for a plain column. */
    List<TableColumn> getColumns() {
        return columnsOf(this);
    }

    /** The rendered columns among the children of the component. */
    static List<TableColumn> columnsOf(UIComponent parent) {
        List<TableColumn> columns = new ArrayList<TableColumn>();
        for (UIComponent c : parent.getChildren()) {
            if (c instanceof TableColumn && c.isRendered()) {
                columns.add((TableColumn) c);
            }
        }
        return columns;
    }
}
