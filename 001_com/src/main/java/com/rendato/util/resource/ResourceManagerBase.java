package com.rendato.util.resource;

import com.rendato.spectrum.global.VersionResource;
import com.rendato.util.log.ErrorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

/*******************************************************************************
 The Local Resource Manager allows for locale specific text information.
 ******************************************************************************/

public class ResourceManagerBase
{

	//---- SYSTEM CONSTANTS --------------------

	static final String SEPERATOR = ".";

	static final String EMPTY = "";

	static final String LANG_SEPERATOR = "_";

	//---------------------------------------------------------------------
	// Tables
	//---------------------------------------------------------------------	

	/** Maps locale to the resource strings loaded for it. */
	private final Map<Locale, Map<String, String>> localeBundles;

	/** Maps bundle name to class loader used to load it. */
	private final Map<String, ClassLoader> loadedBundles;

	/** Maps user name to user locale */
	private final Map<String, Locale> userLocales;

	/** Cache of message formats used by localizer */
	private final Map<LocaleStringKey, MessageFormat> messageFormatCache;

	/**
	 * A cache key that is re-used to look up the cache. We can get away with
	 * just one because calls are synchronized.
	 */
	private final LocaleStringKey messageFormatCacheKey;

	/**
	 * Constructs ResourceManager
	 */
	protected ResourceManagerBase()
	{
		localeBundles = new HashMap<Locale, Map<String, String>>();
		loadedBundles = new HashMap<String, ClassLoader>();
		userLocales = new HashMap<String, Locale>();
		messageFormatCache = new HashMap<LocaleStringKey, MessageFormat>();
		messageFormatCacheKey = new LocaleStringKey();

		// Fill in the application default locale map.
		localeBundles.put(LocaleManager.getApplicationLocale(), new HashMap<String, String>());
	}

	protected synchronized void loadBundle(String bundleName, ClassLoader loader)
	{
		if (loadedBundles.get(bundleName) != null)
		{
			removeResourceBundle(bundleName);
		}

		loadedBundles.put(bundleName, loader);

		// The override locale is left untouched.
		Locale locOverride = LocaleManager.getOverrideLocale();

		// Load the bundle for all cached locales.
		Iterator<Map.Entry<Locale, Map<String, String>>> elems = localeBundles.entrySet().iterator();
		while (elems.hasNext())
		{
			Map.Entry<Locale, Map<String, String>> entry = elems.next();

			Locale locale = entry.getKey();

			if (locale.equals(locOverride))
			{
				continue;
			}
			Map<String, String> bundles = entry.getValue();

			try
			{
				ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale, loader);

				Enumeration<String> e = bundle.getKeys();

				while (e.hasMoreElements())
				{
					String tag = e.nextElement();
					bundles.put(tag, bundle.getString(tag));
				}
			}
			catch (MissingResourceException e)
			{
				// Report the missing resource.

				String strErr = "ResourceManager: could not locate resource bundle - " + bundleName + " for locale " + locale;
				ErrorLog.logException(strErr, e, true/* bPrintStackTrace */);
			}
		}

	}

	protected synchronized void loadString(String tag, String resString)
	{
		Iterator<Map<String, String>> elems = localeBundles.values().iterator();
		while (elems.hasNext())
		{
			Map<String, String> props = elems.next();
			props.put(tag, resString);
		}
	}

	/**
	 * Removes the strings of the specified bundle and loader from all cached
	 * locales.
	 * 
	 * @param bundleName
	 * @param loader
	 */
	private void removeLocaleBundles(String bundleName, ClassLoader loader)
	{
		this.messageFormatCache.clear();

		// The override locale is left untouched.
		Locale locOverride = LocaleManager.getOverrideLocale();

		// Remove the bundle for all cached locales.
		Iterator<Map.Entry<Locale, Map<String, String>>> elems = localeBundles.entrySet().iterator();
		while (elems.hasNext())
		{
			Map.Entry<Locale, Map<String, String>> entry = elems.next();

			Locale locale = entry.getKey();

			if (locale.equals(locOverride))
			{
				continue;
			}
			Map<String, String> bundles = entry.getValue();

			try
			{
				ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale, loader);

				Enumeration<String> e = bundle.getKeys();
				while (e.hasMoreElements())
				{
					bundles.remove(e.nextElement());
				}
			}
			catch (MissingResourceException e)
			{
			}
		}
	}

	/**
	 * Get rid of a resource bundle
	 * 
	 * @param bundleName
	 *            Name of bundle to remove
	 */
	public synchronized void removeResourceBundle(String bundleName)
	{
		ClassLoader loader = loadedBundles.remove(bundleName);
		if (loader != null)
		{
			removeLocaleBundles(bundleName, loader);
		}
	}

	public synchronized void removeResourceBundles(ClassLoader loader)
	{
		Iterator<String> keys = loadedBundles.keySet().iterator();
		while (keys.hasNext())
		{
			String bundleName = keys.next();
			ClassLoader bundleLoader = loadedBundles.get(bundleName);
			if (bundleLoader == loader)
			{
				keys.remove();
				removeLocaleBundles(bundleName, loader);
			}
		}
	}

	/**
	 * This method loads the keys and resource strings from the bundle for the
	 * specified locale. returns a map of resource keys to resource strings for
	 * the given locale.
	 * 
	 * @param locale
	 *            Locale get properties for
	 * @return Map - map of keys to data
	 */
	private Map<String, String> loadBundlesForLocale(Locale locale)
	{
		// An override locale that has its map is returned as it is; without one (its bundle not
		// yet added, or evicted) it is loaded as any other locale.

		Locale locOverride = LocaleManager.getOverrideLocale();
		if (locale.equals(locOverride) && localeBundles.containsKey(locale))
		{
			return localeBundles.get(locale);
		}

		// Create bundle container

		Map<String, String> props = new HashMap<String, String>();
		localeBundles.put(locale, props);

		Iterator<Map.Entry<String, ClassLoader>> elems = loadedBundles.entrySet().iterator();

		while (elems.hasNext())
		{
			Map.Entry<String, ClassLoader> entry = elems.next();
			String bundleName = entry.getKey();
			ClassLoader loader = entry.getValue();

			try
			{
				ResourceBundle bundle = ResourceBundle.getBundle(bundleName, locale, loader);

				Enumeration<String> e = bundle.getKeys();

				while (e.hasMoreElements())
				{
					String tag = e.nextElement();
					String data = bundle.getString(tag);
					props.put(tag, data);
				}
			}
			catch (MissingResourceException e)
			{
				// Report the missing resource.
				System.err.println("ResourceManager: could not locate resource bundle - " + bundleName + " for locale " + locale);
			}
		}

		return props;
	}

	/**
	 * Add a set of <key, value> into a bundle set for a specified locale at top
	 * of set (overriding existing keys - or adding new set)
	 * 
	 * @param locale
	 *            Locale to add the properties to
	 * @param properties
	 *            Properties to add
	 */
	public void addOverridePropertiesBundle(Locale locale, Properties properties)
	{
		// Get bundle for the locale
		Map<String, String> props = localeBundles.get(locale);
		if (null == props)
		{
			// New locale
			props = new HashMap<String, String>();
			localeBundles.put(locale, props);
		}

		// Put entries in this bundle, overriding existing keys
		for (@SuppressWarnings("rawtypes")
		Map.Entry entry : properties.entrySet())
		{
			// Validate
			if (entry.getKey() instanceof String)
			{
				props.put((String) entry.getKey(), (String) entry.getValue());
			}
		}
	}

	/**
	 * Gets a fully qualified class tag name by combining the class name and the
	 * class specific string id.
	 * 
	 * @param theClass
	 *            Class to get string from
	 * @param tag
	 *            Tag to access Resource info
	 * @return String tag
	 */
	protected String getClassTagName(Class< ? > theClass, String tag)
	{
		return theClass.getName() + SEPERATOR + tag;
	}

	/**
	 * Gets back a String of data that was associated with a particular tag for
	 * the specified locale, using the internal map.
	 * 
	 * @param tag
	 *            Tag to access Resource info
	 * @param locale
	 *            Locale identifier to access bundle
	 * @return String representation of data
	 */
	protected synchronized String getStringInternal(String tag, Locale locale)
	{
		return getStringInternal(tag, locale, true /* bResolve */);
	}

	/**
	 * Gets back a String of data that was associated with a particular tag for
	 * the specified locale, using the internal map.
	 * 
	 * @param tag
	 *            Tag to access Resource info
	 * @param locale
	 *            Locale identifier to access bundle
	 * @param bResolve
	 *            If true, then embedded "@[]" strings will be resolved
	 * @return String representation of data
	 */
	protected synchronized String getStringInternal(String tag, Locale locale, boolean bResolve)
	{
		String string = null;

		// Get the resources associated with that locale.
		if ((tag != null))
		{
			if (locale == null)
			{
				locale = LocaleManager.getApplicationLocale();
			}

			Map<String, String> props = localeBundles.get(locale);

			// If not found, load the resources of the new locale.
			if (props == null)
			{
				props = loadBundlesForLocale(locale);
			}

			// Get the string resource for the locale.
			string = props.get(tag);

			// In the debug language, mark the located string.

			if (string != null && locale != null && "debug".equals(locale.getLanguage()))
			{
				string = "[" + debugI18N(string) + "]";
			}
		}

		// If failed to find the string, try finding them in the US locale.
		// Failing that, attempt to use the tag as the string value.
		if (string == null)
		{
			// Product names come from the version resource.
			if ("product.name".equals(tag))
			{

				string = VersionResource.getProductFullName();
			}
			else if ("product.short.name".equals(tag))
			{
				string = VersionResource.getProductShortName();
			}
			else if ("product.dir".equals(tag))
			{
				string = VersionResource.getProductDirectory();
			}
			else
			{
				if (false == Locale.US.equals(locale))
				{
					string = getStringInternal(tag, Locale.US, bResolve);
				}

				// If failed to find the string as part of the US bundles
				// also, use tag as string.
				if (string == null)
				{
					string = tag;

					// In the debug language, mark the unresolved tag.

					if (string != null && locale != null && "debug".equals(locale.getLanguage()))
					{
						string = "<@" + debugI18N(string) + "@>";
					}
				}

			}
		}
		if (bResolve)
		{
			string = resolveEmbedded(string, locale);
		}
		return string;
	}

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
	public String resolveEmbedded(String string, Locale locale)
	{
		if (null == string)
		{
			return string;
		}
		// Parse for nested strings of the form @[xxx].
		for (int index = string.indexOf(EMBEDDED_PREFIX); index >= 0; index = string.indexOf(EMBEDDED_PREFIX, index))
		{
			if (index + 2 >= string.length() || string.charAt(index + 2) == '[')
			{
				index += 2;
				continue;
			}

			// Parse to determine the substring length.
			boolean foundEnd = false;
			boolean bFormatted = false;
			int nested = 1;
			int end = index + 2;
			while (end < string.length())
			{
				char c = string.charAt(end);
				if (c == ']')
				{
					--nested;
					if (nested == 0)
					{
						foundEnd = true;
						break;
					}
				}
				else if (c == '@' && end + 2 < string.length() && string.charAt(end + 1) == '[')
				{
					++nested;
				}
				else if (c == '|' && nested == 1 && end + 2 < string.length() && string.charAt(end + 1) == '|')
				{
					// A "||" on the top level marks a formatted string.
					bFormatted = true;
				}
				++end;
			}

			if (!foundEnd || end - (index + 2) <= 1)
			{
				index += 2;
				continue;
			}

			String t = string.substring(index + 2, end);
			String s = null;
			if (bFormatted)
			{
				String[] a = t.split(EMBEDDED_ARGS);

				for (int i = 1; i < a.length; ++i)
				{
					a[i] = resolveEmbedded(a[i], locale);
				}

				s = this.formatMessageInternal(this.getMessageFormatInternal(a[0], locale), Arrays.copyOfRange(a, 1, a.length));
			}
			else
			{
				s = getStringInternal(t, locale);
			}

			// If the embedded resource was found, apply it, and continue checking
			// strings (possibly more embedded after the one by this found).
			// If not found, do not add. Take the next one.

			if (!s.equals(t))
			{
				// Substitute found string.
				string = string.substring(0, index) + s + string.substring(end + 1);
				// Continue the search behind the substituted text.
				index += s.length();
			}
			else
			{
				index = end + 1;
			}
		}
		return string;
	}

	/**
	 * This method return the formatter in the internal map.
	 */
	protected synchronized MessageFormat getMessageFormatInternal(String tag, Locale locale)
	{
		MessageFormat messageFormat = null;

		if (locale == null)
		{
			locale = LocaleManager.getApplicationLocale();
		}

		// Get the formatter for the given string tag and locale.
		messageFormatCacheKey.setString(tag);
		messageFormatCacheKey.setLocale(locale);
		messageFormat = this.messageFormatCache.get(messageFormatCacheKey);
		if (messageFormat == null)
		{
			// Support for literal template strings as opposed to resource keys.
			String formatString = getStringInternal(tag, locale);
			if (formatString == null)
			{
				formatString = tag;
			}

			try
			{
				messageFormat = new MessageFormat(formatString);
			}
			catch (Exception e)
			{
				// An invalid format string is reported with its tag.
				throw new RuntimeException(tag + ":" + formatString, e);

			}
			messageFormat.setLocale(locale);

			LocaleStringKey newKey = new LocaleStringKey(tag, locale);
			this.messageFormatCache.put(newKey, messageFormat);
		}

		return messageFormat;

	}

	/**
	 * Formats a string for a given set of objects, returns formatted string
	 * 
	 * @param messageFormat
	 *            messageFormat to apply to object set (required to be a valid
	 *            message format)
	 * @param formatObjs
	 *            objects to put into the formatted message
	 * @return formatted String
	 */
	protected String formatMessageInternal(MessageFormat messageFormat, Object[] formatObjs)
	{
		String formattedStr = null;
		try
		{
			formattedStr = formatMessageInternal(messageFormat, formatObjs, new StringBuffer()).toString();
		}
		catch (Exception e)
		{
		}
		if (formattedStr == null)
		{
			formattedStr = EMPTY;
		}

		return formattedStr;
	}

	/**
	 * Formats a string for a given set of objects, returns formatted string
	 * 
	 * @param messageFormat
	 *            messageFormat to apply to object set (required to be a valid
	 *            message format)
	 * @param formatObjs
	 *            objects to put into the formatted message
	 * @param buffer
	 *            the buffer where the format output will be placed
	 * @return formatted String
	 */
	protected StringBuffer formatMessageInternal(MessageFormat messageFormat, Object[] formatObjs, StringBuffer buffer)
	{
		StringBuffer formattedBuffer = buffer;

		try
		{
			formattedBuffer = messageFormat.format(formatObjs, buffer, null);
		}
		catch (Exception e)
		{
		}
		return formattedBuffer;
	}

	protected String[] getLocalizedNames(String name, Locale locale)
	{
		String baseName = name;
		String ext = EMPTY;
		int index = name.lastIndexOf(File.separatorChar);
		index = name.indexOf('.', index + 1);
		if (index >= 0)
		{
			baseName = name.substring(0, index);
			ext = name.substring(index);
		}

		String language = locale.getLanguage();
		String country = locale.getCountry();
		String variant = locale.getVariant();

		// Count the number of names in the array.

		int count = 1;
		if (variant != null && variant.length() > 0)
		{
			count++;
		}
		if (country != null && country.length() > 0)
		{
			count++;
		}
		if (language != null && language.length() > 0)
		{
			count++;
		}

		// Create the file names. The order of names in the file
		// array ensure we prefer the deepest locale match.

		String[] localizedNames = new String[count];

		count = 0;
		if (variant != null && variant.length() > 0)
		{
			localizedNames[count++] = baseName + LANG_SEPERATOR + language + LANG_SEPERATOR + country + LANG_SEPERATOR + variant + ext;
		}
		if (country != null && country.length() > 0)
		{
			localizedNames[count++] = baseName + LANG_SEPERATOR + language + LANG_SEPERATOR + country + ext;
		}
		if (language != null && language.length() > 0)
		{
			localizedNames[count++] = baseName + LANG_SEPERATOR + language + ext;
		}
		localizedNames[count] = name;

		return localizedNames;
	}

	private File getLocalizedFile(String filePath, String fileName, Locale locale, String[] localizedNames)
	{
		String[] filePathList = null;
		if (filePath != null)
		{
			filePathList = new String[]
			{
				filePath
			};
		}
		return getLocalizedFile(filePathList, fileName, locale, localizedNames);
	}

	private File getLocalizedFile(String[] filePathList, String fileName, Locale locale, String[] localizedNames)
	{
		if (fileName == null)
		{
			return null;
		}

		if (locale == null)
		{
			locale = LocaleManager.getApplicationLocale();
		}

		File file = null;

		// See if there is a localized version of the resource.

		if (!locale.equals(Locale.US))
		{
			if (localizedNames == null)
			{
				localizedNames = getLocalizedNames(fileName, locale);
			}

			for (int i = 0; file == null && i < localizedNames.length; ++i)
			{
				file = getFileInPathList(filePathList, localizedNames[i]);
			}
		}
		else
		{
			file = getFileInPathList(filePathList, fileName);
		}
		return file;
	}

	private File getFileInPathList(String[] filePathList, String fileName)
	{
		File file = null;
		if (filePathList != null)
		{
			for (int index = 0; file == null && index < filePathList.length; ++index)
			{
				file = new File(filePathList[index], fileName);
				if (!file.exists())
				{
					file = null;
				}
			}
		}
		else
		{
			file = new File(fileName);
			if (!file.exists())
			{
				file = null;
			}
		}
		return file;
	}

	public File getLocalizedFile(String filePath, String fileName, Locale locale)
	{
		File file = getLocalizedFile(filePath, fileName, locale, null /* localizedNames */);
		if (file == null)
		{

			// Fall back to the plain file name.

			file = new File(fileName);
		}

		return file;
	}

	public File getLocalizedFile(String[] filePathList, String fileName, Locale locale)
	{
		File file = getLocalizedFile(filePathList, fileName, locale, null /* localizedNames */);
		if (file == null)
		{

			// Fall back to the plain file name.

			file = new File(fileName);
		}

		return file;
	}

	public InputStream getResourceStream(String filePath, String name, Locale locale)
	{
		if (name == null)
		{
			return null;
		}

		InputStream is = null;

		if (locale == null)
		{
			locale = LocaleManager.getApplicationLocale();
		}

		// See if there is a localized version of the resource.

		File file = null;
		if (!locale.equals(Locale.US))
		{
			String[] localizedNames = getLocalizedNames(name, locale);
			file = getLocalizedFile(filePath, name, locale, localizedNames);
			if (file == null)
			{
				for (int i = 0; is == null && i < localizedNames.length; ++i)
				{
					is = getClass().getClassLoader().getResourceAsStream(localizedNames[i]);
				}
			}
		}
		else
		{
			file = getLocalizedFile(filePath, name, locale, null /* localizedNames */);
			if (file == null)
			{
				is = getClass().getClassLoader().getResourceAsStream(name);
			}
		}
		if (file != null)
		{
			try
			{
				is = new FileInputStream(file);
			}
			catch (Throwable e)
			{
			}
		}
		return is;
	}

	// ------------------------------------------------------------------
	// User and Locale Management
	// ------------------------------------------------------------------

	/**
	 * Returns the locale for the user
	 */
	public Locale getLocaleForUser(String userName)
	{
		if (userName == null || userName.length() == 0)
		{
			return LocaleManager.getApplicationLocale();
		}

		Locale locale = null;
		synchronized (userLocales)
		{
			// If a locale is found for the specified user, return it.

			locale = userLocales.get(userName);
			if (locale == null)
			{
				// Assign the application locale and return that.

				locale = LocaleManager.getApplicationLocale();
				userLocales.put(userName, locale);
			}
		}
		return locale;
	}

	/**
	 * Associates a locale with the user
	 */
	public void setLocaleForUser(String userName, Locale locale)
	{
		if (locale == null)
		{
			return;
		}

		synchronized (userLocales)
		{
			// Remove the locale for the user that used to have it

			Locale oldLocale = userLocales.remove(userName);
			userLocales.put(userName, locale);

			if (oldLocale != null)
			{
				boolean remove = true;

				Collection<Locale> elemValues = userLocales.values();

				Iterator<Locale> elems = elemValues.iterator();

				while (elems.hasNext())
				{
					Locale temp = elems.next();
					if (temp.equals(oldLocale))
					{
						remove = false;
					}
				}

				// If the locale is no longer used by any user, then remove the
				// locale particulars.
				if (remove)
				{
					synchronized (this)
					{
						localeBundles.remove(oldLocale);
					}
				}
			}
		}
	}

	/**
	 * Gets a list of all the locales that have loaded bundles.
	 */
	public List<Locale> getAllLocales()
	{
		Set<Locale> locales = new HashSet<Locale>();
		for (Locale locale : localeBundles.keySet())
		{
			locales.add(locale);
		}

		return new ArrayList<Locale>(locales);
	}

	/**
	 * Gets a list of all keys set for the specified Locale.
	 * 
	 * @param locale
	 * @return <code>List<String></code> - Never null.
	 */
	public List<String> getAllKeys(Locale locale)
	{
		List<String> keys = new ArrayList<String>();
		Map<String, String> bundle = localeBundles.get(locale);
		if (null != bundle)
		{
			keys.addAll(bundle.keySet());
		}
		return keys;
	}

	/**
	 * Returns a text report.
	 */
	public String report()
	{
		StringBuffer buf = new StringBuffer();

		// USER LOCALES

		String[] arrUsers = userLocales.keySet().toArray(new String[0]);
		Arrays.sort(arrUsers);
		buf.append("USER LOCALES [" + arrUsers.length + "]\n");
		for (String strUserName : arrUsers)
		{
			Locale locale = userLocales.get(strUserName);
			buf.append("  " + strUserName + ": " + locale.getDisplayName());
			buf.append('\n');
		}
		buf.append('\n');

		// LOADED BUNDLES

		String[] arrBundleNames = loadedBundles.keySet().toArray(new String[0]);
		Arrays.sort(arrBundleNames);
		buf.append("LOADED BUNDLES [" + arrBundleNames.length + "]\n");
		for (String strBundleName : arrBundleNames)
		{
			buf.append("  " + strBundleName);
			buf.append('\n');
		}
		buf.append('\n');

		// BUNDLES FOR LOCALES

		// - sort locales.
		List<Locale> arrLocales = new ArrayList<Locale>();
		for (Object key : localeBundles.keySet())
		{
			arrLocales.add((Locale) key);
		}
		Collections.sort(arrLocales, new Comparator<Locale>()
		{
			public int compare(Locale o1, Locale o2)
			{
				return o1.getDisplayName().compareTo(o2.getDisplayName());
			}
		});
		// - list locales and their bundles.
		buf.append("BUNDLES FOR LOCALES [" + localeBundles.size() + "]\n");
		for (Locale locale : arrLocales)
		{
			Map<String, String> props = localeBundles.get(locale);
			String[] arrTags = props.keySet().toArray(new String[0]);
			Arrays.sort(arrTags, new Comparator<String>()
			{
				public int compare(String o1, String o2)
				{
					return o1.compareToIgnoreCase(o2);
				}
			});
			buf.append('\n');
			buf.append("  " + locale.getDisplayName() + " [" + arrTags.length + "]\n\n");
			for (String tag : arrTags)
			{
				String val = props.get(tag).toString();
				buf.append("    " + tag + " = " + val.replaceAll("", ""));
				buf.append('\n');
			}
		}

		return buf.toString();
	}

	/**
	 * Returns an HTML formatted report.
	 */
	public String reportHTML()
	{
		StringBuffer buf = new StringBuffer();

		// LOADED BUNDLES

		// - sort bundle names.
		List<String> arrKeys = new ArrayList<String>();
		for (Object key : loadedBundles.keySet())
		{
			arrKeys.add(key.toString());
		}
		Collections.sort(arrKeys);
		buf.append("<b>LOADED BUNDLES</b> [" + arrKeys.size() + "]");
		buf.append("");
		for (String bundleName : arrKeys)
		{
			buf.append("" + bundleName + "");
		}
		buf.append("");

		// BUNDLES FOR LOCALES

		// - sort locales.
		List<Locale> arrLocales = new ArrayList<Locale>();
		for (Object key : localeBundles.keySet())
		{
			arrLocales.add((Locale) key);
		}
		Collections.sort(arrLocales, new Comparator<Locale>()
		{
			public int compare(Locale o1, Locale o2)
			{
				return o1.getDisplayName().compareTo(o2.getDisplayName());
			}
		});
		// - list locales and their bundles.
		buf.append("<b>BUNDLES FOR LOCALES</b> [" + localeBundles.size() + "]");
		buf.append("");
		for (Locale locale : arrLocales)
		{
			Map<String, String> props = localeBundles.get(locale);
			String[] arrTags = props.keySet().toArray(new String[0]);
			Arrays.sort(arrTags, new Comparator<String>()
			{
				public int compare(String o1, String o2)
				{
					return o1.compareToIgnoreCase(o2);
				}
			});
			buf.append("" + locale.getDisplayName() + "" + arrTags.length + "]");
			buf.append("");
			for (String tag : arrTags)
			{
				String val = props.get(tag).toString();
				val = val.replaceAll("<", "").replaceAll(">", "").replaceAll("", "");
				buf.append("" + tag + "" + val);
				buf.append("");
			}
			buf.append("");
		}
		buf.append("");

		return buf.toString();
	}

	//---------------------------------------------------------------------
	// debugI18N
	//---------------------------------------------------------------------

	/**
	 * Replacement characters used by debugI18N: the first 26 for 'A'-'Z', the
	 * next 26 for 'a'-'z'.
	 */
	private static String debugI18Ndst = "";

	public synchronized void reloadBundles()
	{
		Object[] bundles = loadedBundles.keySet().toArray();
		Object[] loaders = loadedBundles.values().toArray();

		loadedBundles.clear();

		Iterator<Map<String, String>> elems = localeBundles.values().iterator();
		while (elems.hasNext())
		{
			Map<String, String> props = elems.next();
			props.clear();
		}

		for (int i = 0; i < bundles.length; i++)
		{
			String bundleName = (String) bundles[i];
			ClassLoader loader = (ClassLoader) loaders[i];
			loadBundle(bundleName, loader);
		}
	}

	/**
	 * Replaces the ASCII letters of the text for debugging, leaving {...},
	 * <...> and @[...] sections unchanged.
	 */
	public static String debugI18N(String text)
	{
		StringBuilder sb = new StringBuilder();
		char skip = 0;
		int len = text.length();
		for (int i = 0; i < len; ++i)
		{
			char c = text.charAt(i);
			if (skip != 0)
			{
				if (skip == c)
				{
					skip = 0;
				}
			}
			else if (Character.isLetter(c))
			{
				if (c >= 'A' && c <= 'Z')
				{
					sb.append(debugI18Ndst.charAt(c - 'A'));
					continue;
				}
				else if (c >= 'a' && c <= 'z')
				{
					sb.append(debugI18Ndst.charAt(26 + c - 'a'));
					continue;
				}
			}
			else if (c == '{')
			{
				skip = '}';
			}
			else if (c == '<')
			{
				skip = '>';
			}
			else if (c == '@' && i < len - 1 && text.charAt(i + 1) == '[')
			{
				skip = ']';
			}
			sb.append(c);
		}
		return sb.toString();
	}

	//---------------------------------------------------------------------
	// Constants
	//---------------------------------------------------------------------	

	// -- Prefix for embedded internationalization strings. --//
	static final String EMBEDDED_PREFIX = "@["; //$NON-NLS-1$	

	// -- Parameter separator for embedded formatted strings  --//
	static final String EMBEDDED_ARGS = ""; //$NON-NLS-1$	

}
