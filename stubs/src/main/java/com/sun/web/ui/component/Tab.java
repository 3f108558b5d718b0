/*
 * Holds text, URL, tooltip and tab index as component state; with no renderer and empty
 * encodeChildren it draws nothing.
 */
package com.sun.web.ui.component;

import javax.faces.component.UIComponentBase;

/**
 * Stand-in for the web UI library's tab: a labelled link, with sub-tabs as children.
 */
public class Tab extends UIComponentBase {

    public static final String COMPONENT_TYPE = "com.sun.web.ui.Tab";

    enum Key { text, url, toolTip, tabIndex }

    public Tab() {
        setRendererType(null);
    }

    public Tab(String text) {
        this();
        setText(text);
    }

    public String getFamily() {
        return "com.sun.web.ui";
    }

    public String getText() { return (String) getStateHelper().eval(Key.text); }
    public void setText(String v) { getStateHelper().put(Key.text, v); }
    public String getUrl() { return (String) getStateHelper().eval(Key.url); }
    public void setUrl(String v) { getStateHelper().put(Key.url, v); }
    public String getToolTip() { return (String) getStateHelper().eval(Key.toolTip); }
    public void setToolTip(String v) { getStateHelper().put(Key.toolTip, v); }
    public void setTabIndex(int v) { getStateHelper().put(Key.tabIndex, v); }

    /** Tabs render through their tab set. */
    public boolean getRendersChildren() {
        return true;
    }

    public void encodeChildren(javax.faces.context.FacesContext context) {
    }
}
