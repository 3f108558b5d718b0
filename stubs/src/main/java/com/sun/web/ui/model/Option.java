package com.sun.web.ui.model;

import javax.faces.model.SelectItem;

/**
 * Stand-in for the web UI library's option: a select item.
 */
public class Option extends SelectItem {

    public Option() {
        setEscape(false);
    }

    public Option(Object value) {
        super(value);
        setEscape(false);
    }

    /** The label is markup, as the console writes entities such as a non-breaking space in it. */
    public Option(Object value, String label) {
        super(value, label);
        setEscape(false);
    }

    /** The tooltip is the item's description. */
    public void setTooltip(String tooltip) {
        setDescription(tooltip);
    }
}
