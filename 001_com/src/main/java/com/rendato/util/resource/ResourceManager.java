/*
 * Static front for localized text, hotkeys, message formatting and localized files that hands
 * every call to one ResourceManagerInterface implementation, created once when the class loads.
 * The implementation's class name comes from the resourcemanager bundle and defaults to
 * ResourceManagerLocal. When no implementation could be created, most methods degrade instead of
 * failing. String lookups return the tag itself, formatting returns or appends the raw tag, file
 * and stream lookups return null, and the user locale is Locale.US. Menu text is built by looking
 * up the tag, then looking up the tag plus ".hotkey", and appending the hotkey letter when the
 * text lacks it.
 */
package com.rendato.util.resource;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public class ResourceManager
{
    public static final String DEFAULT_LANG_STRING = "";
    public static final String COMMON_RESOURCE_TAG_PREFIX = "com.ca.sam.common.";
    public static final String USM_RESOURCE_TAG_PREFIX = "usm.";
    public static final String USM_TYPE_PREFIX = USM_RESOURCE_TAG_PREFIX + "T.";
    public static final String USM_PROP_PREFIX = USM_RESOURCE_TAG_PREFIX + "P.";
    public static final String USM_ENUM_PREFIX = USM_RESOURCE_TAG_PREFIX + "E.";
    public static final String USM_RLTN_PREFIX = USM_RESOURCE_TAG_PREFIX + "R.";

    /**
     * Stays null when the configured class cannot be loaded, instantiated or cast, and the null
     * checks below then choose the fallback behaviour.
     */
    private static ResourceManagerInterface  manager = null;

    static
    {
        String managerClassName = null;

        try
        {
            // Any failure here, including a missing bundle or key, leaves the class name null so
            // the default implementation is used.
            ResourceBundle rb = ResourceBundle.getBundle("resourcemanager");
            managerClassName = rb.getString("com.rendato.util.resource.manager");
        }
        catch (Throwable e)
        {
            //  Do nothing, we just do not have the resource
        }

        if (managerClassName == null)
            managerClassName = "com.rendato.util.resource.ResourceManagerLocal"; // use ResourceManagerLocal if not specified
        try
        {
            Class<?> c;
            c = Class.forName(managerClassName);
            // Class.newInstance needs an accessible no-argument constructor, and the class must
            // implement ResourceManagerInterface; otherwise the cast fails and the error is only
            // logged.
            manager = (ResourceManagerInterface) c.newInstance();
        }
        catch (Throwable th)
        {
            Logger.getLogger(ResourceManager.class).error(th, th);
        }
    }

    public static void addResourceBundle(String bundleName)
    {
        // Exceptions from the implementation are logged and swallowed here, whereas
        // addResourceString and the remove methods let them propagate.
        try
        {
            if (manager != null)
                manager.addResourceBundle(bundleName);
        }
        catch (Throwable th)
        {
        	Logger.getLogger(ResourceManager.class).error(th, th);
        }
    }

    public static void addOverridePropertiesBundle(Locale locale, Properties overrideBundle)
    {
        try
        {
            if (manager != null)
                manager.addOverridePropertiesBundle(locale, overrideBundle);
        }
        catch (Throwable th)
        {
        	Logger.getLogger(ResourceManager.class).error(th, th);
        }
    }

    public static void addResourceString(String tag,String value){
        if (manager != null) manager.addResourceString(tag, value);
    }

    public static void addResourceBundle(String bundleName, ClassLoader loader)
    {
        try
        {
            if (manager != null)
                manager.addResourceBundle(bundleName, loader);
        }
        catch (Throwable th)
        {
        	Logger.getLogger(ResourceManager.class).error(th, th);
        }
    }

    public static void addResourceBundle(String bundleName, Class<?> refClass)
    {
        // Registers the bundle against the class loader that loaded refClass, so bundles visible
        // only to that loader can be found.
        addResourceBundle(bundleName, refClass.getClassLoader());
    }

    public static void removeResourceBundle(String bundleName)
    {
        if (manager != null)
            manager.removeResourceBundle(bundleName);
    }

    public static void removeResourceBundles(ClassLoader loader)
    {
        if (manager != null)
            manager.removeResourceBundles(loader);
    }

    public static int getHotKey ( String tag )
    {
        // The hotkey is a separate resource keyed by the tag plus ".hotkey", so tag "file.open"
        // looks up "file.open.hotkey". An unresolved key comes back as that key text, which
        // computeHotKey treats as no hotkey.
        String hotTag = getString ( tag + ".hotkey" );
        return computeHotKey ( hotTag );
    }

    public static String getMenuString ( String tag )
    {
        // Text and hotkey are looked up separately, and the text uses the default locale because
        // null is passed.
        String res = getString ( tag, null );
        int hotKey = getHotKey ( tag );
        return computeMenuString ( res, hotKey );
    }

    public static int getHotKey ( Class<?> theClass,String tag)
    {
        String hotTag = getString ( theClass, tag + ".hotkey" );
        return computeHotKey ( hotTag );
    }

    public static int getHotKey ( String tag,Locale currentLocale)
    {
        String hotTag = getString ( tag + ".hotkey", currentLocale );
        return computeHotKey ( hotTag );
    }
    public static String getMenuString(Class<?> theClass, String tag )
    {
        String res = getString ( theClass, tag, null );
        int hotKey = getHotKey ( theClass, tag );
        return computeMenuString ( res, hotKey );
    }

    public static String getMenuString ( String tag,int hotKey )
    {
        // Uses the caller's hotkey instead of looking one up; passing Integer.MIN_VALUE means no
        // suffix is added.
        String res = getString ( tag );
        return computeMenuString ( res, hotKey );
    }

    public static String getMenuString ( String tag,Locale  currentLocale)
    {
        String res = getString ( tag, currentLocale );
        int hotKey = getHotKey ( tag, currentLocale );
        return computeMenuString ( res, hotKey );
    }

    // An unresolved hotkey tag comes back containing ".hotkey"; that means no hotkey.
    private static int computeHotKey ( String hotTag )
    {
        if ( !hotTag.contains(".hotkey") )
        {
            // The hotkey is the character code of the first character of the resolved value, so
            // "O" yields 79.
            return hotTag.charAt(0);
        }
        return Integer.MIN_VALUE;
    }

    // Appends " (X)" when the hotkey character (either case) does not occur in the text.
    private static String computeMenuString ( String res,int hotKey )
    {
        // Integer.MIN_VALUE is the no-hotkey marker from computeHotKey, so any real character code
        // passes this test.
        if ( hotKey > Integer.MIN_VALUE )
        {
            // Both the lower and upper case forms of the hotkey are searched, e.g. 'O' and 'o'. For
            // "Save" with hotkey 'A', the 'a' is found and nothing is appended. For "Open" with
            // 'X' the result is "Open (X)".
            if ( res.indexOf( hotKey ) < 0 && res.indexOf( Character.toLowerCase( hotKey ) ) < 0
                    && res.indexOf( Character.toUpperCase( hotKey ) ) < 0 )
            {
                res = res + " (" + (char) hotKey + ")";
            }
            return res;
        }
        return res;
    }


    public static String getString(String tag)
    {
        return getString( tag, null);
    }


    public static String getString(String tag, Locale locale)
    {
        // Without an implementation the tag itself is returned, so the raw key is shown in place
        // of localized text.
        if(manager != null)
            return manager.getString(tag, locale);
        else
            return tag;
    }

    public static String getString(String tag, Locale locale, boolean defaultToNull)
    {
        if(manager != null)
            return manager.getString(tag, locale, defaultToNull);
        else
            return tag;
    }

    public static String resolveEmbedded ( String s, Locale l )
    {
        // With no implementation the input comes back unchanged, with no embedded references
        // resolved.
        if ( manager != null )
            return manager.resolveEmbedded( s, l );
        else
            return s;
    }

    public static String getString(Class<?> theClass, String tag)
    {
        return getString( theClass, tag, null);
    }


    public static String getString(Class<?> theClass, String tag, Locale locale)
    {
        if(manager != null)
            return manager.getString(theClass, tag, locale);
        else
            return tag;
    }

    public MessageFormat getMessageFormat(String tag, Locale locale)
    {
        // This is an instance method, unlike most here; without an implementation the tag itself
        // becomes the pattern.
        if(manager != null)
            return manager.getMessageFormat(tag, locale);
        else
            return new MessageFormat(tag);
    }


    public MessageFormat getMessageFormat(Class<?> theClass, String tag, Locale locale)
    {
        if(manager != null)
            return manager.getMessageFormat(theClass, tag, locale);
        else
            return new MessageFormat(tag);
    }

    public static String formatString(String tag, Object[] arguments)
    {
        return formatString(tag, arguments, (Locale)null);
    }

    public static String formatString(String tag, Object[] arguments, Locale locale)
    {
        // Without an implementation the arguments are ignored and the tag is returned unformatted.
        if(manager != null)
            return manager.formatString(tag,arguments, locale);
        else
            return tag;
    }


    public static String formatString(Class<?> theClass, String tag, Object[] arguments)
    {
        return formatString(theClass, tag, arguments, null);
    }

    public static String formatString(Class<?> theClass, String tag, Object[] arguments, Locale locale)
    {
        if(manager != null)
            return manager.formatString(theClass, tag,arguments, locale);
        else
            return tag;
    }

    public StringBuffer formatString(String tag, Object[] arguments, Locale locale, StringBuffer result)
    {
        // Appends to and returns the caller's buffer, and the fallback appends the raw tag.
        if(manager != null)
            return manager.formatString(tag, arguments, locale, result);
        else {
            result.append(tag);
            return result;
        }
    }

    public StringBuffer formatString(Class<?> theClass, String tag, Object[] arguments, Locale locale, StringBuffer result)
    {
        if(manager != null)
            return manager.formatString(theClass, tag, arguments, locale, result);
        else {
            result.append(tag);
            return result;
        }
    }

    public static File getLocalizedFile(String localeName, String fileName, Locale locale)
    {
        // Null tells the caller that no implementation exists to locate the localized file.
        if(manager != null)
            return manager.getLocalizedFile(localeName, fileName, locale);
        else
            return null;
    }

    public static File getLocalizedFile(String[] localePaths, String filePath, Locale locale)
    {
        if(manager != null)
            return manager.getLocalizedFile(localePaths, filePath, locale);
        else
            return null;
    }

    public static InputStream getResourceStream(String locale, String filePath, Locale l)
    {
        if(manager != null)
            return manager.getResourceStream(locale, filePath, l);
        else
            return null;
    }

    public static Locale getLocaleForUser(String name)
    {
        // Locale.US is the fallback when no implementation exists, not the application locale from
        // LocaleManager.
        if(manager != null)
            return manager.getLocaleForUser(name);
        else
            return Locale.US;
    }

    public static void setLocaleForUser(String name,Locale l)
    {
        if(manager != null)
            manager.setLocaleForUser(name, l);
    }

    /**
     * Reverses makeLocaleFromString for the usual cases, but the variant is written only when a
     * country is present. A locale with language fr, no country and variant X therefore becomes
     * just "fr".
     */
    public static String makeStringFromLocale(Locale l)
    {
        if (l == null)
            return "";

        String s = l.getLanguage();
        String cs = l.getCountry();
        if ((cs != null) && (cs.length() > 0))
        {
            s = s + "_" + cs;
            String vs = l.getVariant();
            if ((vs != null) && (vs.length() > 0))
                s = s + "_" + vs;
        }
        return s;
    }

    public static Locale makeLocaleFromString(String s)
    {
        // Null or empty text maps to LocaleManager's application locale rather than to an empty
        // locale. Any other text is split on underscores: for "en__X" the second underscore
        // directly follows the first, giving language en, an empty country and variant X.
        if(s == null || s.equals("")) return LocaleManager.getApplicationLocale();

        String ls = "";
        String cs = "";
        String vs = "";

        int i = s.indexOf("_");
        if(i < 0) {
            ls = s;
        } else {
            ls = s.substring(0,i);
            int f = s.indexOf("_", i + 1);
            if(f < 0) {
                cs = s.substring(i + 1);
            } else {
                cs = s.substring(i + 1, f);
                vs = s.substring(f + 1);
            }
        }
        return new Locale(ls, cs, vs);
    }


    public static List<Locale> getAllLocales() {
        return manager.getAllLocales();
    }

    public static List<String> getAllKeys(Locale locale) {
        return manager.getAllKeys(locale);
    }

     public static String report() {
        return manager.report();
    }

     public static String reportHTML() {
        return manager.reportHTML();
    }

    public static void reloadBundles() {
        // Reloading is left entirely to the implementation, and nothing happens when none exists.
        if (manager != null)
           manager.reloadBundles();
    }

}
