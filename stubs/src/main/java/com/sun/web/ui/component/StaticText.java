package com.sun.web.ui.component;

import java.io.IOException;

import javax.faces.component.UIOutput;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

/**
 * Stand-in for the web UI library's static text: its text, escaped unless escape is false.
 */
public class StaticText extends UIOutput {

    public static final String COMPONENT_TYPE = "com.sun.web.ui.StaticText";

    enum Key { text, escape }

    public StaticText() {
        setRendererType(null);
    }

    public String getFamily() {
        return "com.sun.web.ui";
    }

    public Object getText() { return getStateHelper().eval(Key.text); }
    public void setText(Object v) { getStateHelper().put(Key.text, v); }
    public boolean isEscape() { return (Boolean) getStateHelper().eval(Key.escape, Boolean.TRUE); }
    public void setEscape(boolean v) { getStateHelper().put(Key.escape, v); }

    public void encodeBegin(FacesContext context) throws IOException {
        if (!isRendered() || getText() == null) {
            return;
        }
        ResponseWriter w = context.getResponseWriter();
        if (isEscape()) {
            // The text only goes through toString; the library's static text applies the
            // component's converter first, which this stub skips.
            w.writeText(getText().toString(), null);
        } else {
            w.write(getText().toString());
        }
    }
}
