package com.sun.ut.console;

import java.util.Locale;
import java.util.Map;

import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

/**
 * Access to the session, the request and the locale of the current faces request.
 */
public final class Context {

    private static ExternalContext external() {
        return FacesContext.getCurrentInstance().getExternalContext();
    }

    public static Object getSessionAttribute(String name) {
        return external().getSessionMap().get(name);
    }

    /**
     * Sets a session attribute; a null value removes it.
     */
    public static void setSessionAttribute(String name, Object value) {
        put(external().getSessionMap(), name, value);
    }

    public static Object getRequestAttribute(String name) {
        return external().getRequestMap().get(name);
    }

    public static void setRequestAttribute(String name, Object value) {
        put(external().getRequestMap(), name, value);
    }

    private static void put(Map<String, Object> map, String name, Object value) {
        if (value == null) {
            map.remove(name);
        } else {
            map.put(name, value);
        }
    }

    public static String getRequestParameter(String name) {
        return external().getRequestParameterMap().get(name);
    }

    /**
     * The locale of the view, else the locale of the request.
     */
    public static Locale getLocale() {
        UIViewRoot root = FacesContext.getCurrentInstance().getViewRoot();
        if (root != null && root.getLocale() != null) {
            return root.getLocale();
        }
        return external().getRequestLocale();
    }

    private Context() {
    }
}
