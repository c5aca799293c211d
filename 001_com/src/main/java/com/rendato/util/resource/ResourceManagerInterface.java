package com.rendato.util.resource;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/*******************************************************************************
 The interface to all resource managers, used to add resource bundles and to
 retrieve localized strings, formats and files from them.

 ******************************************************************************/

public interface ResourceManagerInterface
{
	/**
	 * Add a resource bundle to the resource manager.
	 * 
	 * @param bundleName
	 *            Name of bundle to add (e.g. "/resource/Resources")
	 */
	public void addResourceBundle(String bundleName);
	
	public void addOverridePropertiesBundle(Locale locale , Properties properties);

	/**
	 * Loads a resource bundle using the loader specified rather than this
	 * loader.
	 * 
	 * @param bundleName
	 * @param loader
	 */
	public void addResourceBundle(String bundleName, ClassLoader loader);

	/**
	 * Remove a resource bundle to the resource manager.
	 * 
	 * @param bundleName
	 *            Name of resource bundle to remove (e.g.
	 *            "com/rendato/client/resource/Resources")
	 */
	public void removeResourceBundle(String bundleName);

	/**
	 * Removes any resource bundles that were loaded using the specified class
	 * loader.
	 * 
	 * @param loader
	 */
	public void removeResourceBundles(ClassLoader loader);

	/**
	 * Gets back a String of data associated with the tag for the specified
	 * locale. If the tag cannot be found, then an attempt is made to return a
	 * String using the "en-US" locale. If this fails, the tag is returned as
	 * the data.
	 * 
	 * @param tag
	 *            Tag to access Resource info
	 * @param locale
	 *            Locale identifier to access bundle
	 * @return String representation of data.
	 */
	public String getString(String tag, Locale locale);

	/**
	 * Gets back a String of data associated with the tag for the specified
	 * locale. If the tag cannot be found, then an attempt is made to return a
	 * String using the "en-US" locale. If this fails, the tag is returned as
	 * the data.
	 * 
	 * @param tag
	 *            Tag to access Resource info
	 * @param locale
	 *            Locale identifier to access bundle
	 * @param bResolve
	 *            If true, then embedded "@[]" strings will be resolved
	 * @return String representation of data.
	 */
	public String getString(String tag, Locale locale, boolean bResolve);

	/**
	 * Parses the given text for any embedded strings of the form @[x] (where x
	 * is an embedded string that is to be looked up in the localized strings
	 * map). The embedded @[x] is replaced with the associated string for the
	 * given locale. If no match is found, the embedded string is not modified.
	 * 
	 * @param string
	 * @param locale
	 *            Locale to lookup the embedded strings for
	 * @return String with embedded @[x] replaced with associated localized
	 *         strings where possible
	 */
	public String resolveEmbedded(String string, Locale locale);

	/**
	 * Gets back a String of data that was associated with a particular tag for
	 * the specified class and locale.
	 * 
	 * @param theClass
	 *            Class to identify tag with.
	 * @param tag
	 *            Tag to access Resource info
	 * @param locale
	 *            Locale identifier to access bundle
	 * @return String of resolved resource string
	 */
	public String getString(Class theClass, String tag, Locale locale);

	/**
	 * Gets a MessageFormat for the string associated with the given string tag.
	 * 
	 * @param tag
	 *            Tag to access Resource info
	 * @param locale
	 *            Locale identifier to access bundle
	 * @return MessageFormat formatter for the string associated with the given
	 *         string tag
	 */
	public MessageFormat getMessageFormat(String tag, Locale locale);

	/**
	 * Gets a MessageFormat for the string associated with the given string tag.
	 * 
	 * @param theClass
	 *            The class that contains the tag.
	 * @param tag
	 *            Tag to access Resource info
	 * @param locale
	 *            Locale identifier to access bundle
	 * @return MessageFormat formatter for the string associated with the given
	 *         string tag
	 */
	public MessageFormat getMessageFormat(Class theClass, String tag, Locale locale);

	/**
	 * Formats a string for a given set of objects, returns formatted string.
	 * Does not do filtering, it assumes tag is pre-pended with class name.
	 * 
	 * @param tag
	 *            the tag used to access the resource info
	 * @param formatObjs
	 *            objects to put into the formatted message
	 * @param locale
	 *            resource locale
	 * @return formatted String
	 */
	public String formatString(String tag, Object[] formatObjs, Locale locale);

	/**
	 * Formats a string for a given set of objects, returns formatted string
	 * 
	 * @param theClass
	 *            The class that contains the tag.
	 * @param tag
	 *            the tag used to access the info
	 * @param formatObjs
	 *            objects to put into the formatted message
	 * @param locale
	 *            resource locale
	 * @return formatted String
	 */
	public String formatString(Class theClass, String tag, Object[] formatObjs, Locale locale);

	/**
	 * Formats a string for a given set of objects, returns formatted string
	 * 
	 * @param tag
	 *            the tag used to access the resource info
	 * @param formatObjs
	 *            objects to put into the formatted message
	 * @param locale
	 *            resource Locale
	 * @param buffer
	 *            the buffer where formatted output will be placed
	 * @return formatted buffer
	 */
	public StringBuffer formatString(String tag, Object[] formatObjs, Locale locale, StringBuffer buffer);

	/**
	 * Formats a string for a given set of objects, returns formatted string.
	 * 
	 * @param theClass
	 *            The class that contains the tag.
	 * @param tag
	 *            the tag used to access the info
	 * @param formatObjs
	 *            objects to put into the formatted message
	 * @param locale
	 *            resource Locale
	 * @param buffer
	 *            the buffer where formatted output will be placed
	 * @return formatted buffer
	 */
	public StringBuffer formatString(Class theClass, String tag, Object[] formatObjs, Locale locale, StringBuffer buffer);

	/**
	 * Searches the given directory for a localized version of the resource file.
	 * 
	 * @param fileList
	 *            Directory to search
	 * @param fileName
	 *            The name of the file to lookup
	 * @param locale
	 *            Locale identifier
	 */
	public File getLocalizedFile(String fileList, String fileName, Locale locale);

	/**
	 * Searches the given file list for a localized version of the resource file.
	 * 
	 * @param fileList
	 *            One or more directories to search
	 * @param fileName
	 *            The name of the file to lookup
	 * @param locale
	 *            Locale identifier
	 */
	public File getLocalizedFile(String[] fileList, String fileName, Locale locale);

	/**
	 * Gets a stream to the localized version of the resource file. The localized
	 * file for the given name and item is searched for in the given directories.
	 * If no localized version is found, then the name is assumed to be a java
	 * resource name for which a stream will be created.
	 * 
	 * @param filePath
	 *            Directory to search
	 * @param name
	 *            Resource name to identify data with
	 * @param locale
	 *            Locale identifier
	 */
	public InputStream getResourceStream(String filePath, String name, Locale locale);

	/**
	 * Returns the locale for the user
	 * 
	 * @param userName
	 *            User name
	 * @return Locale for the user
	 */
	public Locale getLocaleForUser(String userName);

	/**
	 * Associates a locale with the user
	 * 
	 * @param userName
	 *            User name
	 * @param locale
	 *            User locale
	 */
	public void setLocaleForUser(String userName, Locale locale);

	/**
	 * Gets a list of all the locales that have loaded bundles.
	 */
	public List<Locale> getAllLocales();

	/**
	 * Gets a list of all keys set for the specified Locale.
	 * 
	 * @param locale
	 * @return <code>List<String></code> - Never null.
	 */
	public List<String> getAllKeys(Locale locale);

	/**
	 * Returns a text report.
	 */
	public String report();

	/**
	 * Returns an HTML formatted report.
	 */
	public String reportHTML();

	/**
	 * Reload all the bundles
	 */
	public void reloadBundles();

	public void addResourceString(String aprisInternalString, String string);

}
