/*
 * Holds one application locale for the whole process, fixed when the class loads. The forceLocale
 * environment variable wins; otherwise the applicationLocale key of the bundle named after this
 * class is read. A missing bundle or key falls back to the JVM default locale. The text is split
 * on underscores into language, country and variant. The application, user and system getters all
 * return that same value, which forceLocale replaces at run time, while the override locale is
 * only stored and returned.
 */
package com.rendato.util.resource;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *  The LocaleManager provides access to application, user, and system locale information
 */
public class LocaleManager
{
    private static final String APPLICATION_LOCALE="applicationLocale";
    private static String applicationLocale;
    private static Locale appLocale;
    private static ResourceBundle bundle;
    private static Locale overrideLocale = null;
    static {
        try
        {
            applicationLocale = System.getenv("forceLocale");
            if (null == applicationLocale)
            {
                bundle = ResourceBundle.getBundle("com.rendato.util.resource.LocaleManager");
                applicationLocale=bundle.getString(APPLICATION_LOCALE);
            }
            appLocale = makeLocale(applicationLocale);
        }catch(MissingResourceException mre) {
            appLocale = Locale.getDefault();
        }
    }

    public static void setOverrideLocale(Locale override) {
        overrideLocale = override;
    }

    public static Locale getOverrideLocale() {
        return overrideLocale;
    }

    public static void forceLocale(Locale locale)
    {
        appLocale = locale;
    }


    public static Locale getApplicationLocale()
    {
        return appLocale;
    }

    public static Locale getUserLocale()
    {
        return appLocale;
    }

    public static Locale getSystemLocale()
    {
        return appLocale;
    }


    /** Parses "language[_country[_variant]]" into a Locale. */
    private static Locale makeLocale(String s)
    {
        // Example: "en_US_POSIX" gives language en, country US, variant POSIX, and "de" gives de
        // with an empty country and variant.
        int i = s.indexOf("_");
        String ls = "";
        String cs = "";
        String vs = "";

        if (i < 0) {
            ls = s;
        } else {
            ls = s.substring(0, i);
            int f = s.indexOf("_", i + 1);
            if (f < 0) {
                cs = s.substring(i + 1);
            } else {
                cs = s.substring(i + 1, f);
                vs = s.substring(f + 1);
            }
        }
        return new Locale(ls, cs, vs);
    }

}
