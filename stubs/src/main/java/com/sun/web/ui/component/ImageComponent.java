package com.sun.web.ui.component;

import java.io.IOException;

import javax.faces.component.UIGraphic;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Stand-in for the web UI library's image: a themed icon by name (drawn by the style
 * sheet), or an image URL.
 */
public class ImageComponent extends UIGraphic {

    public static final String COMPONENT_TYPE = "com.sun.web.ui.Image";

    enum Key { icon }

    public ImageComponent() {
        setRendererType(null);
    }

    public String getFamily() {
        return "com.sun.web.ui";
    }

    public String getIcon() { return (String) getStateHelper().eval(Key.icon); }
    public void setIcon(String v) { getStateHelper().put(Key.icon, v); }

    public void encodeBegin(FacesContext context) throws IOException {
        if (!isRendered()) {
            return;
        }
        ResponseWriter w = context.getResponseWriter();
        if (getIcon() != null) {
            // An icon becomes an empty span for the style sheet to draw; the library's image looks
            // the icon up in its theme and writes an img.
            w.startElement("span", this);
            w.writeAttribute("class", "icon " + getIcon(), null);
            w.writeAttribute("title", getIcon(), null);
            w.endElement("span");
        } else if (getUrl() != null) {
            w.startElement("img", this);
            w.writeAttribute("src", context.getApplication().getViewHandler()
                .getResourceURL(context, getUrl()), null);
            w.writeAttribute("alt", "", null);
            w.endElement("img");
        }
    }
}
