package com.rendato.util.resource;

import java.util.Locale;

/**
 * A (string, locale) pair used as a cache key. One instance can be reused as a lookup key by
 * setting its parts; a key stored in a map must not be changed.
 */
public class LocaleStringKey
{
	private String string;
	private Locale locale;

	public LocaleStringKey()
	{
	}

	public LocaleStringKey(String string, Locale locale)
	{
		this.string = string;
		this.locale = locale;
	}

	public void setString(String string)
	{
		this.string = string;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof LocaleStringKey))
			return false;
		LocaleStringKey other = (LocaleStringKey) obj;
		return (string == null ? other.string == null : string.equals(other.string))
				&& (locale == null ? other.locale == null : locale.equals(other.locale));
	}

	public int hashCode()
	{
		return (string == null ? 0 : string.hashCode()) * 31 + (locale == null ? 0 : locale.hashCode());
	}
}
