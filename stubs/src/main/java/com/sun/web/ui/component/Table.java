package com.sun.web.ui.component;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Stand-in for the web UI library's table: a titled table of row groups; the first group's
 * column headers head the table.
 */
public class Table extends UIComponentBase {

    public static final String COMPONENT_TYPE = "com.sun.web.ui.Table";

    enum Key { title }

    public Table() {
        setRendererType(null);
    }

    public String getFamily() {
        return "com.sun.web.ui";
    }

    public String getTitle() { return (String) getStateHelper().eval(Key.title); }
    public void setTitle(String v) { getStateHelper().put(Key.title, v); }

    public boolean getRendersChildren() {
        return true;
    }

    public void encodeBegin(FacesContext context) throws IOException {
        ResponseWriter w = context.getResponseWriter();
        w.startElement("table", this);
        w.writeAttribute("id", getClientId(context), null);
        w.writeAttribute("class", "table", null);
        if (getTitle() != null) {
            // The title is only a caption; the library's table draws a title bar with actions,
            // paging and sort controls, none of which this stub renders.
            w.startElement("caption", this);
            w.writeText(getTitle(), null);
            w.endElement("caption");
        }
    }

    public void encodeChildren(FacesContext context) throws IOException {
        boolean first = true;
        for (UIComponent c : getChildren()) {
            if (!c.isRendered()) {
                continue;
            }
            if (c instanceof TableRowGroup) {
                TableRowGroup group = (TableRowGroup) c;
                context.getResponseWriter().startElement("tbody", group);
                group.encodeHeaders(context, first && group.hasColumnHeaders());
                group.encodeAll(context);
                context.getResponseWriter().endElement("tbody");
                first = false;
            } else {
                c.encodeAll(context);
            }
        }
    }

    public void encodeEnd(FacesContext context) throws IOException {
        context.getResponseWriter().endElement("table");
    }
}
