package com.sun.web.ui.component;

import java.io.IOException;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Stand-in for the web UI library's tab set: a row of tabs, and below it the sub-tabs of the
 * selected tab. "selected" names the selected tab or sub-tab by id.
 */
public class TabSet extends UIComponentBase {

    public static final String COMPONENT_TYPE = "com.sun.web.ui.TabSet";

    enum Key { selected }

    /** Built anew for each page from its binding, so it is not kept in the view state. */
    public TabSet() {
        setRendererType(null);
        setTransient(true);
    }

    public String getFamily() {
        return "com.sun.web.ui";
    }

    public String getSelected() { return (String) getStateHelper().eval(Key.selected); }
    public void setSelected(String v) { getStateHelper().put(Key.selected, v); }

    public boolean getRendersChildren() {
        return true;
    }

    private static boolean holds(UIComponent tab, String id) {
        if (id == null) {
            return false;
        }
        if (id.equals(tab.getId())) {
            return true;
        }
        for (UIComponent child : tab.getChildren()) {
            if (holds(child, id)) {
                return true;
            }
        }
        return false;
    }

    private void row(ResponseWriter w, List<UIComponent> tabs, String cssClass) throws IOException {
        w.startElement("div", this);
        w.writeAttribute("class", cssClass, null);
        for (UIComponent c : tabs) {
            if (!(c instanceof Tab) || !c.isRendered()) {
                continue;
            }
            Tab tab = (Tab) c;
            w.startElement("a", tab);
            w.writeAttribute("id", tab.getId(), null);
            // Each tab is a plain link to its url; the library's tab with no url submits the form
            // and fires its action, which this stub never does.
            w.writeAttribute("href", tab.getUrl(), null);
            if (tab.getToolTip() != null) {
                w.writeAttribute("title", tab.getToolTip(), null);
            }
            w.writeAttribute("class", holds(tab, getSelected()) ? "tab selected" : "tab", null);
            w.writeText(tab.getText(), null);
            w.endElement("a");
        }
        w.endElement("div");
    }

    public void encodeChildren(FacesContext context) throws IOException {
    }

    public void encodeBegin(FacesContext context) throws IOException {
        ResponseWriter w = context.getResponseWriter();
        row(w, getChildren(), "tabs");
        for (UIComponent tab : getChildren()) {
            if (holds(tab, getSelected()) && tab.getChildCount() > 0) {
                row(w, tab.getChildren(), "subtabs");
            }
        }
    }
}
