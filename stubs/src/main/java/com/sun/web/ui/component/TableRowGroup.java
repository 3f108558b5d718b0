package com.sun.web.ui.component;

import com.sun.data.provider.RowKey;
import com.sun.data.provider.TableDataProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Stand-in for the web UI library's table row group: one row per row of its source data
 * provider. The source variable holds a row with "value" (the row object) and "tableRow"
 * (its RowKey); "selected" tells, evaluated for a row, whether the row is selected.
 */
public class TableRowGroup extends UIData {

    public static final String COMPONENT_TYPE = "com.sun.web.ui.TableRowGroup";

    enum Key { sourceVar, headerText, groupToggleButton }

    /** What the source variable holds for each row. */
    public static class Row {
        private final Object value;
        private final RowKey tableRow;

        Row(Object value, RowKey tableRow) {
            this.value = value;
            this.tableRow = tableRow;
        }

        public Object getValue() {
            return value;
        }

        public RowKey getTableRow() {
            return tableRow;
        }
    }

    public TableRowGroup() {
        setRendererType(null);
    }

    public String getFamily() {
        return "com.sun.web.ui";
    }

    public String getSourceVar() { return (String) getStateHelper().eval(Key.sourceVar); }
    public void setSourceVar(String v) { getStateHelper().put(Key.sourceVar, v); setVar(v); }
    public String getHeaderText() { return (String) getStateHelper().eval(Key.headerText); }
    public void setHeaderText(String v) { getStateHelper().put(Key.headerText, v); }
    public boolean isGroupToggleButton() { return (Boolean) getStateHelper().eval(Key.groupToggleButton, false); }
    public void setGroupToggleButton(boolean v) { getStateHelper().put(Key.groupToggleButton, v); }

    public TableDataProvider getSourceData() {
        ValueExpression ve = getValueExpression("sourceData");
        return ve == null ? null : (TableDataProvider) ve.getValue(getFacesContext().getELContext());
    }

    /** The rows of the source data, wrapped for the source variable. */
    public Object getValue() {
        List<Row> rows = new ArrayList<Row>();
        TableDataProvider data = getSourceData();
        if (data != null) {
            for (RowKey key : data.getRowKeys(-1, null)) {
                rows.add(new Row(data.getObject(key), key));
            }
        }
        return rows;
    }

    /** The keys of the rows whose "selected" expression is true. */
    public RowKey[] getRenderedSelectedRowKeys() {
        List<RowKey> keys = new ArrayList<RowKey>();
        ValueExpression selected = getValueExpression("selected");
        if (selected != null) {
            int saved = getRowIndex();
            // No paging is done here, so every row of the source data counts as rendered and can
            // be returned; the library's row group counts only the rows on the page being shown.
            for (int i = 0; i < getRowCount(); i++) {
                setRowIndex(i);
                if (Boolean.TRUE.equals(selected.getValue(getFacesContext().getELContext()))) {
                    keys.add(((Row) getRowData()).getTableRow());
                }
            }
            setRowIndex(saved);
        }
        return keys.toArray(new RowKey[keys.size()]);
    }

    List<TableColumn> getColumns() {
        return TableColumn.columnsOf(this);
    }

    /** The number of cells a row has. */
    int getCellCount() {
        int n = 0;
        for (TableColumn c : getColumns()) {
            n += Math.max(1, c.getColumns().size());
        }
        return n;
    }

    public boolean getRendersChildren() {
        return true;
    }

    public void encodeBegin(FacesContext context) throws IOException {
        setRowIndex(-1);
        super.encodeBegin(context);
    }

    /** Renders the header rows, if any header is set, and one table row per data row. */
    void encodeHeaders(FacesContext context, boolean columnHeaders) throws IOException {
        ResponseWriter w = context.getResponseWriter();
        if (getHeaderText() != null) {
            w.startElement("tr", this);
            w.startElement("th", this);
            w.writeAttribute("class", "group", null);
            w.writeAttribute("colspan", getCellCount(), null);
            w.writeText(getHeaderText(), null);
            w.endElement("th");
            w.endElement("tr");
        }
        if (!columnHeaders) {
            return;
        }
        boolean nested = getCellCount() > getColumns().size();
        w.startElement("tr", this);
        for (TableColumn c : getColumns()) {
            w.startElement("th", this);
            if (!c.getColumns().isEmpty()) {
                w.writeAttribute("colspan", c.getColumns().size(), null);
            } else if (nested) {
                w.writeAttribute("rowspan", 2, null);
            }
            w.writeText(c.getHeaderText() == null ? "" : c.getHeaderText(), null);
            w.endElement("th");
        }
        w.endElement("tr");
        if (nested) {
            w.startElement("tr", this);
            for (TableColumn c : getColumns()) {
                for (TableColumn inner : c.getColumns()) {
                    w.startElement("th", this);
                    w.writeText(inner.getHeaderText() == null ? "" : inner.getHeaderText(), null);
                    w.endElement("th");
                }
            }
            w.endElement("tr");
        }
    }

    boolean hasColumnHeaders() {
        for (TableColumn c : getColumns()) {
            if (c.getHeaderText() != null) {
                return true;
            }
        }
        return false;
    }

    private static void encodeCell(FacesContext context, TableColumn column) throws IOException {
        ResponseWriter w = context.getResponseWriter();
        w.startElement("td", column);
        for (UIComponent child : column.getChildren()) {
            if (!(child instanceof TableColumn)) {
                child.encodeAll(context);
            }
        }
        w.endElement("td");
    }

    public void encodeChildren(FacesContext context) throws IOException {
        ResponseWriter w = context.getResponseWriter();
        if (!(getParent() instanceof Table)) {
            w.startElement("table", this);
            w.writeAttribute("id", getClientId(context), null);
            w.writeAttribute("class", "table", null);
            encodeHeaders(context, hasColumnHeaders());
        }
        int count = getRowCount();
        for (int i = 0; i < count; i++) {
            setRowIndex(i);
            w.startElement("tr", this);
            w.writeAttribute("class", i % 2 == 0 ? "even" : "odd", null);
            for (TableColumn c : getColumns()) {
                if (c.getColumns().isEmpty()) {
                    encodeCell(context, c);
                } else {
                    for (TableColumn inner : c.getColumns()) {
                        encodeCell(context, inner);
                    }
                }
            }
            w.endElement("tr");
        }
        setRowIndex(-1);
        if (!(getParent() instanceof Table)) {
            w.endElement("table");
        }
    }
}
