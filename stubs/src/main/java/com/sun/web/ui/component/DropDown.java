package com.sun.web.ui.component;

import java.io.IOException;

import javax.faces.component.html.HtmlSelectOneMenu;
import javax.faces.context.FacesContext;

/**
 * Stand-in for the web UI library's drop-down list: a one-of-N menu whose submitted value
 * is the array of the submitted strings, as the library hands it to its callers.
 */
public class DropDown extends HtmlSelectOneMenu {

    public static final String COMPONENT_TYPE = "com.sun.web.ui.DropDown";

    public void decode(FacesContext context) {
        String[] values = context.getExternalContext().getRequestParameterValuesMap().get(getClientId(context));
        if (values != null) {
            setSubmittedValue(values);
        }
    }

    /** From validation on, and for rendering, the menu works with its first submitted string. */
    private void single() {
        Object submitted = getSubmittedValue();
        if (submitted instanceof String[]) {
            setSubmittedValue(((String[]) submitted)[0]);
        }
    }

    public void processValidators(FacesContext context) {
        single();
        super.processValidators(context);
    }

    public void encodeBegin(FacesContext context) throws IOException {
        single();
        super.encodeBegin(context);
    }
}
