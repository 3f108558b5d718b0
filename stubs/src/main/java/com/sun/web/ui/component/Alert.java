package com.sun.web.ui.component;

import java.io.IOException;

import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Stand-in for the web UI library's page alert: a box with a type, a summary, a detail
 * and an optional link.
 */
public class Alert extends UIOutput {

    public static final String COMPONENT_TYPE = "com.sun.web.ui.Alert";

    enum Key { type, summary, detail, linkText, linkTarget, linkURL }

    public Alert() {
        // With no renderer type, this stub draws itself in encodeBegin as a div whose class names
        // the type. The library's alert goes through its own renderer and shows a themed icon for
        // the type, which this stub never writes.
        setRendererType(null);
    }

    public String getFamily() {
        return "com.sun.web.ui";
    }

    public String getType() { return (String) getStateHelper().eval(Key.type); }
    public void setType(String v) { getStateHelper().put(Key.type, v); }
    public String getSummary() { return (String) getStateHelper().eval(Key.summary); }
    public void setSummary(String v) { getStateHelper().put(Key.summary, v); }
    public String getDetail() { return (String) getStateHelper().eval(Key.detail); }
    public void setDetail(String v) { getStateHelper().put(Key.detail, v); }
    public String getLinkText() { return (String) getStateHelper().eval(Key.linkText); }
    public void setLinkText(String v) { getStateHelper().put(Key.linkText, v); }
    public String getLinkTarget() { return (String) getStateHelper().eval(Key.linkTarget); }
    public void setLinkTarget(String v) { getStateHelper().put(Key.linkTarget, v); }
    public String getLinkURL() { return (String) getStateHelper().eval(Key.linkURL); }
    public void setLinkURL(String v) { getStateHelper().put(Key.linkURL, v); }

    public void encodeBegin(FacesContext context) throws IOException {
        if (!isRendered()) {
            return;
        }
        ResponseWriter w = context.getResponseWriter();
        w.startElement("div", this);
        w.writeAttribute("id", getClientId(context), null);
        w.writeAttribute("class", "alert alert-" + getType(), null);
        w.startElement("strong", this);
        w.writeText(getSummary() == null ? "" : getSummary(), null);
        w.endElement("strong");
        if (getDetail() != null) {
            w.startElement("div", this);
            w.writeAttribute("class", "alert-detail", null);
            w.writeText(getDetail(), null);
            w.endElement("div");
        }
        if (getLinkText() != null && getLinkURL() != null) {
            w.startElement("a", this);
            w.writeAttribute("href", getLinkURL(), null);
            if (getLinkTarget() != null && getLinkTarget().length() > 0) {
                w.writeAttribute("target", getLinkTarget(), null);
            }
            w.writeText(getLinkText(), null);
            w.endElement("a");
        }
        w.endElement("div");
    }
}
