package com.sun.web.ui.model;

/**
 * Stand-in for the web UI library's option title: a label that cannot be chosen.
 */
public class OptionTitle extends Option {

    public OptionTitle(String label) {
        super("", label);
        setDisabled(true);
    }
}
