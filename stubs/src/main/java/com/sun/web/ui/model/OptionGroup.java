package com.sun.web.ui.model;

/**
 * Stand-in for the web UI library's option group: a labelled group of options.
 */
public class OptionGroup extends Option {

    private Option[] options = new Option[0];

    public Option[] getOptions() {
        return options;
    }

    public void setOptions(Option[] options) {
        this.options = options;
    }
}
