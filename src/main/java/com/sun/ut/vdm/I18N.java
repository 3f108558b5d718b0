package com.sun.ut.vdm;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * Internationalization utility class.
 */
public final class I18N {

  private static final String RESOURCE_BUNDLE = "com.sun.ut.vdm.UtVdmStrings";
  private static final Locale[] LOCALES = {Locale.ENGLISH,
                                           Locale.GERMAN,
                                           Locale.FRENCH,
                                           new Locale("es"),
                                           Locale.JAPANESE,
                                           Locale.KOREAN,
                                           Locale.SIMPLIFIED_CHINESE,
                                           Locale.TRADITIONAL_CHINESE};
  private static final String[] LANGUAGE_KEYS
          = {"en", "de", "fr", "es", "ja", "ko", "zh", "zh_tw"};

  private static final Map<Locale, String> locales =
          new Hashtable<Locale, String>();

  /** Current UI locale. */
  private static Locale uilocale = null;

  static {
    uilocale = null;
    ResourceBundle bundle = ResourceBundle.getBundle(
            RESOURCE_BUNDLE);
    // Uses the locale of the bundle actually found, which may be a fallback; the base bundle has
    // an empty language and is ignored here.
    if (bundle != null
            && bundle.getLocale().getLanguage().length() > 0) {
      uilocale = bundle.getLocale();
    }

    for (int i = 0; i < LOCALES.length; i++) {
      Locale locale = LOCALES[i];
      // LOCALES and LANGUAGE_KEYS are parallel arrays: index i of one must match index i of the
      // other, so they have to be kept the same length and order.
      locales.put(locale, LANGUAGE_KEYS[i]);
    }
    if (uilocale == null) {
      // English is the fallback when only the base bundle was found.
      uilocale = LOCALES[0];
    }
    // The JVM and Swing defaults are set so components created later start out in the UI locale.
    Locale.setDefault(uilocale);
    JComponent.setDefaultLocale(uilocale);
  }

  /**
   * Get a map of supported Java locales, keyed by localized language name.
   * The map is sorted by localized language names.
   * 
   * @return a map of localized language names.
   * @see #get(java.lang.String)
   */
  public static Map<String,Locale> getLocales() {
    Map<String, Locale> result = new TreeMap<String, Locale>();
    for (Locale locale : locales.keySet()) {
      // Keys are the language names translated into the current locale, so sort order and keys
      // change with setLocale; two locales with the same translated name would collapse into one
      // entry.
      result.put(I18N.get("language_" + locales.get(locale)), locale);
    }
    return result;
  }

  /**
   * Is the current UI locale of the given Java locale?
   */
  public static boolean isCurrent(Locale l) {
    return uilocale.equals(l);
  }

  /**
   * Set the current UI locale to the given Java locale.
   */
  public static void setLocale(Locale l) {
    // Null or an unchanged locale does nothing, so listeners are notified only on a real change.
    if (l != null && !isCurrent(l)) {
      uilocale = l;
      Locale.setDefault(l);
      JComponent.setDefaultLocale(l);
      // Listeners are kept strongly and never removed, so every registered picker stays referenced
      // and is updated.
      for (LocaleListener listener : listeners) {
        listener.localeChanged();
      }
    }
  }

  /**
   * Get the resource specified by key from the given bundle.
   * Apply message format if the parameter array is not null.
   *
   * @see #get(java.lang.String)
   * @see #get(java.lang.String, java.lang.Object[])
   */
  public static String getResource(ResourceBundle bundle, String key,
          Object[] args) {
    String resource = null;
    try {
      if (key != null) {
        resource = bundle.getString(key);
        if (args != null) {
          MessageFormat formatter = new MessageFormat(
                  resource);
          resource = formatter.format(args).toString();
        }
      }
    } catch (MissingResourceException e) {
      // A missing key returns the key itself, so the UI shows the key name instead of failing. A
      // null key returns null.
      resource = key;
    }
    return resource;
  }

  /** Convenience method to get resource bundle for the given locale. */
  private static ResourceBundle getBundle(Locale l) {
    return ResourceBundle.getBundle(RESOURCE_BUNDLE, l);
  }

  /**
   * Get a resource from the resource bundle in the current locale.
   *
   * @see #getLocales()
   * @see #get(java.lang.String, java.lang.Object[])
   * @see #getBundle(java.util.Locale)
   * @see #getResource(java.util.ResourceBundle, java.lang.String,
   * java.lang.Object[])
   */
  public static String get(String key) {
    // The bundle is looked up on every call; ResourceBundle caches loaded bundles.
    return getResource(getBundle(uilocale), key, null);
  }

  /**
   * Get a resource from the resource bundle in the current locale and apply
   * message format to any arguments.
   *
   * @see #getLocales()
   * @see #get(java.lang.String)
   * @see #getResource(java.util.ResourceBundle, java.lang.String,
   * java.lang.Object[])
   */
  public static String get(String key, Object[] args) {
    return getResource(getBundle(uilocale), key, args);
  }

  /** Prevent instantiation. */
  private I18N() {
  }

  private static List<LocaleListener> listeners =
          new ArrayList<LocaleListener>();

  /**
   * Add the listener to the internal list of locale listeners.
   *
   * @param listener a listener which encloses locale-specific information.
   */
  public static void addLocaleListener(LocaleListener listener) {
    listeners.add(listener);
  }

  /** Interface encapsulating locale-specific operations. */
  public static interface LocaleListener {

    /**
     * Concurrent with a locale change, perform the following actions, specific
     * to the locale of a Java component, e.g., a JTable.
     */
    public void localeChanged();
  }
}
