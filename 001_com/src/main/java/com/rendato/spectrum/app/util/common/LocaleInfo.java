package com.rendato.spectrum.app.util.common;

import java.io.Serializable;
import java.util.Locale;

public class LocaleInfo implements Serializable {

    private static final long serialVersionUID = 3210L;
    public static final String BUNDLE_NAME = "soi.custom.bundle.name";
    public static final String BUNDLE_LOCALE = "soi.custom.bundle.locale";
    public static final String CUSTOM_LOCALE_PREFIX = "*";

    private Locale locale;
    private String name;
    private boolean builtIn;

    /**
     * Return null or a proper instance
     */
    public static LocaleInfo fromString(String tags)
    {
         return fromString(tags, false);
    }
    /**
     * Return null or a legitimate instance
     * @param tags to parse
     * @param bMakeCustom to override parsed value
     * @return an instance configured as custom if 'tags' had the "*" prefix
     *         or 'bMakeCustom' is true, as determined by 'isBuiltIn()';
     *         otherwise, as built-in
     */
    public static LocaleInfo fromString(String tags, boolean bMakeCustom)
    {
         // tags must be non-null. One to three "_" parts give language, country and variant, and
         // more give null. For example, "*fr_CA" gives a custom Locale("fr", "CA").
         String locArgs[] = tags.split("_");
         Locale loc = null;
         boolean bCustom = false;
         switch (locArgs.length)
         {
             //
             // be flexible about the # args we'll use to make a Locale
             //
             case 1:
             case 2:
             case 3:
                 // Only the first part is checked for the "*" prefix, and the prefix is stripped
                 // before building the Locale.
                 String arg0 = ((bCustom = locArgs[0].startsWith(CUSTOM_LOCALE_PREFIX)) ?
                                 locArgs[0].substring(1) : locArgs[0]);
                 bCustom = bCustom || bMakeCustom;
                 switch (locArgs.length)
                 {
                     case 1: loc = new Locale(arg0);                             break;
                     case 2: loc = new Locale(arg0, locArgs[1]);                 break;
                     case 3: loc = new Locale(arg0, locArgs[1], locArgs[2]);     break;
                     default: break; // this can't happen
                 }
                 break;
             default:
                 //
                 // unrecognized parameter value format; not a proper instance
                 //
                 break;
         }
         //
         // make a legitimate proper instance, or else supply a null value for the caller to detect
         //
         return (null == loc ? null : new LocaleInfo(!bCustom, loc));
    }

    /**
     * Construct a new instance
     * @param builtIn true if built-in
     * @param locale the locale
     */
    public LocaleInfo(boolean builtIn, Locale locale)
    {
        this.locale = locale;
        this.builtIn = builtIn;
        // The name is the locale's display name in that locale's own language.
        setName(null == locale ? "" : locale.getDisplayName(locale));
    }

    public boolean equals(Object obj)
    {
        if (this == obj) return true;
        if (!(obj instanceof LocaleInfo)) return false;
        LocaleInfo other = (LocaleInfo) obj;
        // name is not compared; only the locale and builtIn take part.
        return (locale.equals(other.locale) && (builtIn == other.builtIn));
    }
    public int hashCode()
    {
        return 31 * (null == locale ? 0 : locale.hashCode()) + (builtIn ? 1 : 0);
    }
    public Locale getLocale() { return locale; }

    public boolean isBuiltIn()
    {
        return builtIn;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getJnlpArgStamp()
    {
        // Produces the form fromString parses, with "*" marking a custom locale.
        String stamp = (builtIn ? "" : CUSTOM_LOCALE_PREFIX);
        stamp += locale.toString();
        return stamp;
    }

    public String toString()
    {
        // Uses the name if it is non-empty, else the locale string, else "n/a".
        String str = (null != name && name.length() > 0 ? name :
                      (null == locale ? "n/a" : locale.toString()));
        return (builtIn ? str : CUSTOM_LOCALE_PREFIX + str);
    }
}
