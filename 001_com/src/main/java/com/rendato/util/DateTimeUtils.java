package com.rendato.util;

import com.rendato.util.resource.LocaleManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
	/**
	 * Time separator of the application locale.
	 */
	final public static String DEFAULT_TIME_SEPERATOR;
	
	private final static char COL_TIME_SEPERATOR = ':';
	private final static char PERIOD_TIME_SEPERATOR = '.';
	
	/**
	 * Order matters: the colon is checked first, so a pattern containing both characters yields
	 * ":".
	 */
	private final static char[] KNOWN_TIME_SEPERATORS = { COL_TIME_SEPERATOR, PERIOD_TIME_SEPERATOR };

	// set the default time separator to use
	static {
		// Computed once, when the class loads, from the locale current then. Later locale changes
		// do not update it; call getTimeSeperator() for the current value.
		DEFAULT_TIME_SEPERATOR = getTimeSeperator();
	}

	/**
	 * get the time seperator value, uses the application locale
	 * @return the time seperator 
	 */
	public static String getTimeSeperator() {
		return getTimeSeperator(LocaleManager.getApplicationLocale());
	}

	/**
	 * get the time seperator
	 * @param locale
	 * @return the time seperator
	 */
	public static String getTimeSeperator(Locale locale) {

		DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
		char returnChar = COL_TIME_SEPERATOR; //default
		

		// For example, a short time pattern "HH:mm" gives ":", "H.mm" gives ".", and a pattern
		// with neither falls back to ":".
		if (df instanceof SimpleDateFormat) {
			// only perform this action if we can position a SimpleDateFormat String
			SimpleDateFormat sdf = (SimpleDateFormat) df;
			String pattern = sdf.toLocalizedPattern();
			
			for (char ch: KNOWN_TIME_SEPERATORS) {
				if ((pattern != null) && (pattern.indexOf(ch) >= 0)) {
					returnChar = ch;
					break;
				}
			}
		} else {
			// Other DateFormat implementations expose no pattern, so the colon default is logged
			// and used.
			String name = (df != null) ? df.getClass().getName() : "NULL";
			System.out.println("TimeUtils.getTimeSeperator: defaulting for " + locale.getCountry() + " DateFormat is a " + name);
		}
		
		return new String(new char[] { returnChar });
	}
	
	
	/**
	 * Diagnostic: prints the separator for every available locale.
	 */
	public static void main (String[] args) {
		System.out.println(DEFAULT_TIME_SEPERATOR);
		
		Locale[] locs = Locale.getAvailableLocales();
		
		for (Locale l: locs) {
			System.out.println(getTimeSeperator(l) + " " + l.getCountry());
		}
		System.out.println(
				getTimeSeperator(Locale.ITALIAN));
		
	}
	/**
	 * Formats a Date into a date string based on the current locale
	 * and the passed-in DateFormat type.
	 *
	 * @param date the date value to be formatted into a date string.
     * @param dateFormat the given date format.
     * @return the formatted date string.
	 */
	public static String formatDate(Date date, int dateFormat) {
		return formatDate(date, dateFormat, null);
	}
	private static String formatDate(Date date, int dateFormat, Locale locale) {
		if (locale == null) locale = LocaleManager.getApplicationLocale();
		
	    // date must not be null. Style values other than SHORT, MEDIUM, LONG and FULL fall back to
	    // Date.toString(), not to locale formatting.
	    String strReturn = date.toString();
	    if (dateFormat == DateFormat.SHORT) {
			strReturn = shortDate(date, locale);
	    }
	    else if (dateFormat == DateFormat.LONG) {
			strReturn = longDate(date, locale);	
	    }
	    else if (dateFormat == DateFormat.MEDIUM) {
			strReturn = mediumDate(date, locale);	
	    }
	    else if (dateFormat == DateFormat.FULL) {
			strReturn = fullDate(date, locale);	
	    }		
		return strReturn;
	}
	
	private static String shortDate (Date date, Locale locale) {
		 // A new DateFormat is built on each call. DateFormat instances are not thread-safe, so
		 // none are shared.
		 DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
         return df.format(date);
	}
	
	private static String fullDate (Date date, Locale locale) {
		 DateFormat df = DateFormat.getDateInstance(DateFormat.FULL, locale);
         return df.format(date);
	}
	
	private static String mediumDate (Date date, Locale locale) {
		 DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
         return df.format(date);
	}
	
	private static String longDate (Date date, Locale locale) {
		 DateFormat df = DateFormat.getDateInstance(DateFormat.LONG, locale);
         return df.format(date);
	}
	
	
	/**
	 * Formats a Date into a time string based on the current locale
	 * and the passed-in DateFormat type.
	 *
	 * @param date the date value to be formatted into a time string.
     * @param dateFormat the given time format.
     * @return the formatted time string.
	 */
	public static String formatTime(Date date, int dateFormat) {
		return formatTime(date, dateFormat, null);
	}
	
	private static String formatTime(Date date, int dateFormat, Locale locale) {
		if (locale == null) locale = LocaleManager.getApplicationLocale();

	    // Unlike formatDate, an unknown style falls back to the locale's SHORT time.
	    String strReturn = shortTime(date, locale);
	    if (dateFormat == DateFormat.SHORT) {
			strReturn = shortTime(date, locale);
	    }
	    else if (dateFormat == DateFormat.LONG) {
			strReturn = longTime(date, locale);	
	    }
	    else if (dateFormat == DateFormat.MEDIUM) {
			strReturn = mediumTime(date, locale);	
	    }
	    else if (dateFormat == DateFormat.FULL) {
			strReturn = fullTime(date, locale);	
	    }		
		return strReturn;
	}
	
	private static String shortTime (Date date, Locale locale) {
		 DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
         return df.format(date);
	}
	
	private static String fullTime (Date date, Locale locale) {
		 DateFormat df = DateFormat.getTimeInstance(DateFormat.FULL, locale);
         return df.format(date);
	}
	
	private static String mediumTime (Date date, Locale locale) {
		 DateFormat df = DateFormat.getTimeInstance(DateFormat.MEDIUM, locale);
         return df.format(date);
	}
	
	private static String longTime (Date date, Locale locale) {
		 DateFormat df = DateFormat.getTimeInstance(DateFormat.LONG, locale);
         return df.format(date);
	}
	
	
	/**
	 * Formats a Date into a date/time string based on the current locale
	 * and the passed-in DateFormat types.
	 *
	 * @param date the date value to be formatted into a date/time string.
     * @param dateFormat the given date format.
     * @param timeFormat the given time format.
     * @return the formatted date/time string.
	 */
	public static String formatDateTime(Date date, int dateFormat, int timeFormat) {
		return formatDateTime(date, dateFormat, timeFormat, null);
	}
	
	private static String formatDateTime(Date date, int dateFormat, int timeFormat, Locale locale) {
		if (locale == null) locale = LocaleManager.getApplicationLocale();
		// Unlike formatDate and formatTime, an unknown style is not caught here:
		// DateFormat.getDateTimeInstance throws IllegalArgumentException for it.
		DateFormat df = DateFormat.getDateTimeInstance(dateFormat, timeFormat, locale);
		String formattedLongDate = df.format(date);
		
		return formattedLongDate;
	}
	

	/**
	 * Method to return DateFormat object
	 * @param dateFormat DateFormat desired.
	 * @return DateFormat object
	 */
	public static DateFormat getDateInstance(int dateFormat) {
		return getDateInstance(dateFormat, null);
	}
	
	/**
	 * Method to return DateFormat object
	 * @param dateFormat DateFormat desired.
	 * @param locale locale to use, or null for the application locale
	 * @return DateFormat object
	 */
	public static DateFormat getDateInstance(int dateFormat, Locale locale) {
		if (locale == null) locale = LocaleManager.getApplicationLocale();
		
		// The factory returns a fresh instance, so a caller may change it, for example its time
		// zone, without affecting other callers.
		DateFormat df = DateFormat.getDateInstance(dateFormat, locale);
		
		return df;
	}
	
	
	/**
	 * Method to return DateFormat object
	 * @param timeFormat time format desired.
	 * @return DateFormat object
	 */
	public static DateFormat getTimeInstance(int timeFormat) {
		return getTimeInstance(timeFormat, null);
	}
	
	/**
	 * Method to return DateFormat object
	 * @param timeFormat time format desired.
	 * @param locale locale to use, or null for the application locale
	 * @return DateFormat object
	 */
	public static DateFormat getTimeInstance(int timeFormat, Locale locale) {
		if (locale == null) locale = LocaleManager.getApplicationLocale();
		
		DateFormat df = DateFormat.getTimeInstance(timeFormat, locale);
		
		return df;
	}	
	
	/**
	 * Method to return DateFormat object
	 * @param dateFormat DateFormat desired.
	 * @param timeFormat time format desired.
	 * @return DateFormat object
	 */
	public static DateFormat getDateTimeInstance(int dateFormat, int timeFormat) {
		return getDateTimeInstance(dateFormat, timeFormat, null);
	}	
	
	/**
	 * Method to return DateFormat object
	 * @param dateFormat DateFormat desired.
	 * @param timeFormat time format desired.
	 * @param locale locale to use, or null for the application locale
	 * @return DateFormat object
	 */
	public static DateFormat getDateTimeInstance(int dateFormat, int timeFormat, Locale locale) {
		if (locale == null) locale = LocaleManager.getApplicationLocale();
		
		DateFormat df = DateFormat.getDateTimeInstance(dateFormat, timeFormat, locale);
		
		return df;
	}	
	
	
}
