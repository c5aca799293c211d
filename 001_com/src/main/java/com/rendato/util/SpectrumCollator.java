package com.rendato.util;

import com.rendato.util.resource.LocaleManager;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * This class is used to sort and compare strings, using a locale specific
 * collator.  When no locale is given, the application locale is used.
 */
public class SpectrumCollator {

	/**
	 * Sorts a List of Strings, in a case sensitive manner using the
	 * application locale.
	 * @param list A List containing String objects.
	 */
	public static void sort(List list) {
		sort(list, null, false);
	}

	/**
	 * Sorts a List of Strings in a case sensititve or case insensitive manner,
	 * using the application locale.
	 * @param list A List containing String objects.
	 * @param ignoreCase If true, case is ignored in the comparison, otherwise
	 * the comparison is case sensitive.
	 */
	public static void sort(List list, boolean ignoreCase) {
		sort(list, null, ignoreCase);
	}

	/**
	 * Sorts a List of Strings in a case sensititve or case insensitive manner,
	 * using the specified locale.
	 * @param list A List containing String objects.
	 * @param locale The locale to use in the comparison, or null for the
	 * application locale
	 * @param ignoreCase If true, case is ignored in the comparison, otherwise
	 * the comparison is case sensitive.
	 */
	public static void sort(List list, Locale locale, boolean ignoreCase) {
		// Collator.getInstance returns a fresh collator, so setting its strength here does not
		// affect other callers.
		Collator myCollator = getCollator(locale);
		if (ignoreCase) {
			myCollator.setStrength(Collator.SECONDARY);
		} else {
			// TERTIARY also separates case; strings differing only in case are still kept apart by
			// the collator.
			myCollator.setStrength(Collator.TERTIARY);
		}
		// Collections.sort is stable, so strings the collator treats as equal keep their input
		// order. Elements that are not Strings fail with ClassCastException in the collator.
		Collections.sort(list, myCollator);
	}

	/**
	 * Sorts an Array of Strings, in a case sensitive manner using the
	 * application locale.
	 * @param array An array containing String objects.
	 */
	public static void arraySort(Object[] array) {
		arraySort(array, null);
	}

	/**
	 * Sorts an array of Strings, in a case sensitive manner using the
	 * specified locale.
	 * @param array An array containing String objects.
	 * @param locale The locale to use for the comparison.
	 */
	public static void arraySort(Object[] array, Locale locale) {
		Collator myCollator = getCollator(locale);
		// Array sorting is always case sensitive; there is no ignoreCase variant.
		myCollator.setStrength(Collator.TERTIARY);
		Arrays.sort(array, myCollator);
	}

	/**
	 * Returns a collator for the specified locale, or for the application
	 * locale if the locale is null.
	 * @param locale The locale to use for the comparison.
	 * @return A collator for the specified locale.
	 */
	public static Collator getCollator(Locale locale) {
		if (locale != null) {
			return Collator.getInstance(locale);
		}
		// A null locale falls back to the application locale, which every overload without a
		// locale relies on.
		return Collator.getInstance(LocaleManager.getApplicationLocale( ));
	}

	/**
	 * The compare method compares the string objects using a case-sensitive
	 * compare method for the application locale.
	 * @param strCompare1 The first string to compare
	 * @param strCompare2 The second string to compare
	 * @return An integer less than, equal to or greater than zero depending on
	 * whether strCompare1 is less than, equal to or greater than
	 * strCompare2, respectively.
	 */
	public static int compare(String strCompare1, String strCompare2) {
		// Which compare overload runs is chosen at compile time from the static argument types;
		// both apply tertiary strength.
		return compare(strCompare1, strCompare2, null);
	}

	/**
	 * The compare method compares the string objects using a case-sensitive
	 * compare method for the specified locale.
	 * @param strCompare1 The first string to compare
	 * @param strCompare2 The second string to compare
	 * @param locale The locale to use for the comparison
	 * @return An integer less than, equal to or greater than zero depending on
	 * whether strCompare1 is less than, equal to or greater than
	 * strCompare2, respectively.
	 */
	public static int compare(String strCompare1, String strCompare2, Locale locale) {
		Collator myCollator = getCollator(locale);
		myCollator.setStrength(Collator.TERTIARY);
		return myCollator.compare(strCompare1, strCompare2);
	}

	/**
	 * The compareToIgnoreCase method compares the string objects using a case-
	 * insensitive compare method for the application locale.
	 * @param strCompare1 The first string to compare
	 * @param strCompare2 The second string to compare
	 * @return An integer less than, equal to or greater than zero depending on
	 * whether strCompare1 is less than, equal to or greater than
	 * strCompare2, respectively.
	 */
	public static int compareToIgnoreCase(String strCompare1, String strCompare2) {
		return compareToIgnoreCase(strCompare1, strCompare2, null);
	}

	/**
	 * The compareToIgnoreCase method compares the string objects using a case-
	 * insensitive compare method for the specified locale.
	 * @param strCompare1 The first string to compare
	 * @param strCompare2 The second string to compare
	 * @param locale The locale to use for the comparison
	 * @return An integer less than, equal to or greater than zero depending on
	 * whether strCompare1 is less than, equal to or greater than
	 * strCompare2, respectively.
	 */
	public static int compareToIgnoreCase(String strCompare1,
			String strCompare2,
			Locale locale) {
		Collator myCollator = getCollator(locale);
		myCollator.setStrength(Collator.SECONDARY);
		return myCollator.compare(strCompare1, strCompare2);
	}

	/**
	 * The compare method compares the objects using a case-sensitive compare
	 * method for the application locale.  If the objects are not
	 * Strings, a ClassCastException is thrown.
	 * @param strCompare1 The first string to compare
	 * @param strCompare2 The second string to compare
	 * @return An integer less than, equal to or greater than zero depending on
	 * whether strCompare1 is less than, equal to or greater than
	 * strCompare2, respectively.
	 */
	public static int compare(Object strCompare1, Object strCompare2) {
		return compare(strCompare1, strCompare2, null);
	}

	/**
	 * The compare method compares the objects using a case-sensitive compare
	 * method for the specified locale.  If the objects are not
	 * Strings, a ClassCastException is thrown.
	 * @param strCompare1 The first string to compare
	 * @param strCompare2 The second string to compare
	 * @param locale The locale to use for the comparison
	 * @return An integer less than, equal to or greater than zero depending on
	 * whether strCompare1 is less than, equal to or greater than
	 * strCompare2, respectively.
	 * @exception ClassCastException if the objects are not strings.
	 */
	public static int compare(Object strCompare1, Object strCompare2, Locale locale)
			throws ClassCastException {
		Collator myCollator = getCollator(locale);
		myCollator.setStrength(Collator.TERTIARY);
		// Collator.compare(Object, Object) casts both arguments to String, which is where the
		// ClassCastException comes from.
		return myCollator.compare(strCompare1, strCompare2);
	}

	/**
	 * Returns the specified string in upper case for the application locale.
	 * @param string The string to make upper case.
	 * @return The upper case string
	 */
	public static String changeToUpperCase(String string) {
		return changeToUpperCase(string, null);
	}

	/**
	 * Returns the specified string in upper case to the specified locale.
	 * @param string The string to make upper case.
	 * @param locale The locale to use for conversion to upper case.
	 * @return The upper case string
	 */
	public static String changeToUpperCase(String string, Locale locale) {
		if (locale == null) {
			locale = LocaleManager.getApplicationLocale( );
		}
		// The locale changes the result, e.g. a Turkish locale upper-cases "i" to a dotted capital
		// I. A null string throws NullPointerException.
		return string.toUpperCase(locale);
	}

	/**
	 * Returns the specified string in lower case for the application locale.
	 * @param string The string to make lower case.
	 * @return The lower case string
	 */
	public static String changeToLowerCase(String string) {
		return changeToLowerCase(string, null);
	}

	/**
	 * Returns the specified string in lower case to the specified locale.
	 * @param string The string to make lower case.
	 * @param locale The locale to use for conversion to lower case.
	 * @return The lower case string
	 */
	public static String changeToLowerCase(String string, Locale locale) {
		if (locale == null) {
			locale = LocaleManager.getApplicationLocale( );
		}
		// As with upper case, the result depends on the locale, e.g. "I" under a Turkish locale
		// becomes a dotless i.
		return string.toLowerCase(locale);
	}
}
