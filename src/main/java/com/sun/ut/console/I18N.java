package com.sun.ut.console;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public final class I18N {

    // name of base resource bundle name
    public static final String RESOURCE_BUNDLE = "com.sun.ut.console.resource.ConsoleLabels";

    /**
     * Retrieves <code>ResourceBundle</code> for <code>locale</code>.  For
     * performance, resource bundles for the current request are cached 
     * in the request attribute area.  As a result, resource bundle is
     * retrieved from the request attribute area if it has already been
     * loaded during the request.
     *
     * @param locale user's locale
     */
    public static ResourceBundle getResourceBundle(Locale locale) {

        // The request cache key is the bundle name followed by the locale text, for example
        // "com.sun.ut.console.resource.ConsoleLabelsen_US", so each locale gets its own entry.
        StringBuffer buffer = new StringBuffer(RESOURCE_BUNDLE);
        buffer.append(locale);

        ResourceBundle bundle = (ResourceBundle)Context.getRequestAttribute(buffer.toString());
        if (bundle == null) {
            // Loaded at most once per request and locale; later calls in the same request reuse
            // the cached bundle.
            bundle = ResourceBundle.getBundle(RESOURCE_BUNDLE, locale);
            Context.setRequestAttribute(buffer.toString(), bundle);
        }

        return bundle;
    }

    /**
     * Returns formatted resource string, the key itself if the string
     * is not found in resource bundle, or <code>null</code> if the key
     * is <code>null</code>.
     */
    public static String getResource(ResourceBundle bundle, String key, 
        Object[] args) {

        String resource = null;

        try {
            // A null key yields null, so optional labels such as link text stay null rather than
            // causing an error.
            if (key != null) {
                resource = bundle.getString(key);
                if (args != null) {
                    // Arguments are substituted with MessageFormat, so "{0}" placeholders are
                    // filled and single quotes in the pattern follow MessageFormat quoting rules.
                    MessageFormat formatter = new MessageFormat(resource);
                    resource = formatter.format(args).toString();
                }
            }
        }
        catch (MissingResourceException e) {
            // A missing key falls back to the key itself, so untranslated text shows up as the raw
            // key instead of failing the page.
            resource = key;
        }

        return resource;
    }

    /**
     * Retrieves resource string from resource bundle for the current locale.
     * @param key resource string key
     */
    public static String getResource(String key) {
        return getResource(getResourceBundle(Context.getLocale()), key, null);
    }

    /**
     * Retrieves formatted resource string from resource bundle for the 
     * current locale.
     * @param key resource string key
     * @param args message formatting arguments                                                                           
     */
    public static String getResource(String key, Object[] args) {
        return getResource(getResourceBundle(Context.getLocale()), key, args);
    }

    /**
     * Retrieves resource string from resource bundle for the default (English)
     * locale.
     * @param key resource string key
     */
    public static String getDefaultResource(String key) {
        return getResource(getResourceBundle(Locale.ENGLISH), key, null);
    }

    /**
     * Retrieves formatted resource string from resource bundle for the default
     * (English) locale.
     * @param key resource string key
     * @param args arguments to substitute into message string
     */
    public static String getDefaultResource(String key, Object[] args) {
        return getResource(getResourceBundle(Locale.ENGLISH), key, args);
    }

    /**
     * Prevents instantiation
     */
    private I18N() {
    }

}
