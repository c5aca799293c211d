package com.rendato.util.resource;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * Resolves strings and message formats through the base-class helpers. The Class overloads qualify
 * the tag with the class through getClassTagName before the lookup.
 */
public
class ResourceManagerLocal
    extends ResourceManagerBase
    implements ResourceManagerInterface
{
    @Override
    public void
    addResourceBundle(String bundleName)
    {
        // Without an explicit loader, the bundle is looked up through the loader of this object's
        // runtime class, so a subclass's loader is used.
        addResourceBundle(bundleName, this.getClass().getClassLoader());
    }

    @Override
    public void
    addResourceString(String tag, String resString)
    {
        loadString(tag, resString);
    }

    @Override
    public
    void
    addResourceBundle(String bundleName, ClassLoader loader)
    {
        // A null loader falls back to the system class loader, so callers may pass null.
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader();
        }
        // A null bundle name is ignored without any error.
        if (bundleName != null && loader != null) {
            this.loadBundle(bundleName, loader);
        }
    }

    /**
     *
     * @param  tag  tag for resource
     * @param  locale  the locale for which the resource needs to be found
     * @return string associated with tag
     */
    @Override
    public String
    getString(String tag, Locale locale)
    {
        return getStringInternal(tag, locale);
    }

    @Override
    public String
    getString(String tag, Locale locale, boolean resolve)
    {
        return getStringInternal(tag, locale, resolve);
    }


    /**
     *  Get a string from a given resource bundle.
     *
     * @param  theClass  class used to qualify the tag
     * @param  tag  tag for resource
     * @param  locale  the locale for which the resource needs to be found
     * @return string associated with the class-qualified tag
     */
    @Override
    public String
    getString(Class theClass, String tag, Locale locale)
    {
        return getStringInternal(getClassTagName(theClass, tag), locale);
    }

    @Override
    public
    MessageFormat
    getMessageFormat(String tag, Locale locale) {
        return getMessageFormatInternal(tag, locale);
    }

    @Override
    public
    MessageFormat
    getMessageFormat(Class theClass, String tag, Locale locale) {
        return getMessageFormatInternal(getClassTagName(theClass, tag), locale);
    }

    @Override
    public
    String
    formatString(String tag, Object[] formatObjs, Locale locale) {
        // Each formatting overload first looks the pattern up for the locale, then hands it and
        // the arguments to the base formatter. The buffer variants pass the caller's buffer
        // through and return what the formatter returns.
        return formatMessageInternal(this.getMessageFormat(tag, locale), formatObjs);
	}

    @Override
    public
    String
    formatString(Class theClass, String tag, Object[] formatObjs, Locale locale) {
        return formatMessageInternal(this.getMessageFormat(theClass, tag, locale), formatObjs);
	}

    @Override
    public StringBuffer
    formatString(String tag, Object[] formatObjs, Locale locale, StringBuffer buffer)  {
        return formatMessageInternal(this.getMessageFormat(tag, locale), formatObjs, buffer);
    }

    @Override
    public
    StringBuffer
    formatString(Class theClass, String tag, Object[] formatObjs, Locale locale, StringBuffer buffer) {
        return formatMessageInternal(this.getMessageFormat(theClass, tag, locale), formatObjs, buffer);
    }
}
