package com.rendato.util;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * Helper class used to parse string values to primitive object types and for
 * string arrays.  Methods allow for the conversion of a value to a string and
 * back again.  It also allows comparison of values.
 */
public class ValueHelper {
	public final static String	DEFAULT_DELIM		 = ",";
	public final static char	DEFAULT_DELIM_CHAR	 = DEFAULT_DELIM.charAt(0);
	private final static String	ARRAY				 = "[]";
	private final static String	HEX_PREFIX			 = "0x";
	/**
	 * Keeps only the low 32 bits of the parsed long.
	 */
	private final static long	ULONGID_MASK		 = 0xFFFFFFFFL;

	/**
	 * String representation of a value of true.
	 */
	private final static String	TRUE				 = "true";
	private final static String	FALSE				 = "false";
	private final static String	T_FOR_TRUE			 = "t";
	private final static String	F_FOR_FALSE			 = "f";
	private final static String	YES					 = "yes";
	private final static String	NO					 = "no";
	private final static String	Y_FOR_YES			 = "y";
	private final static String	N_FOR_NO			 = "n";

	/**
	 * Converts a String representation of a boolean to a boolean primitive
	 * @param text String representation of a boolean true or false, t or f,
	 * yes or no, y or n
	 * @throws ParseException if text is null or is not an acceptable value.
	 *
	 */
	public static boolean parseBoolean(String text) throws ParseException {
		boolean result = false;
		if (text != null) {
			// Case is ignored, so "YES" and "T" are accepted, but there is no trimming: " true"
			// throws ParseException.
			if (text.equalsIgnoreCase(TRUE) || text.equalsIgnoreCase(T_FOR_TRUE)
					|| text.equalsIgnoreCase(YES) || text.equalsIgnoreCase(Y_FOR_YES)) {
				result = true;
			}
			// If the text is 'false', 'f', 'no' or 'n' then value is
			// false.
			else if (text.equalsIgnoreCase(FALSE) || text.equalsIgnoreCase(F_FOR_FALSE)
					|| text.equalsIgnoreCase(NO) || text.equalsIgnoreCase(N_FOR_NO)) {
				result = false;
			}
			// Still not found, so throw ParseException
			else {
				throw new ParseException("value is not a boolean", 0);
			}
		} else {
			throw new ParseException("no value specified", 0);
		}
		return result;
	}

	/**
	 * Converts a String representation of a unsigned long number to an int
	 * primitive type.
	 * @param text String representation of the number, can be prefixed with
	 * 0x to indicate the number is in hex format.
	 * @throws ParseException if text is null.
	 */
	public static int parseULongID(String text) throws ParseException {
		int value = 0;
		if (text == null) {
			throw new ParseException("text is empty", 0);
		}
		// The prefix is case sensitive: "0X10" goes to the decimal parse and throws
		// NumberFormatException.
		if (text.startsWith(HEX_PREFIX)) {
			value = (int) (ULONGID_MASK & Long.parseLong(text.substring(HEX_PREFIX
					.length( )), 16));
		} else {
			// Values are masked to 32 bits and then cast, e.g. "4294967295" and "0xFFFFFFFF" give
			// -1, and "4294967296" gives 0. Text that is not a number throws
			// NumberFormatException, not ParseException.
			value = (int) (ULONGID_MASK & Long.parseLong(text));
		}
		return value;
	}

	/**
	 * Returns an object that corresponds to a primitive type of a string, based
	 * on the type string supplied.
	 * @param strValue The String to parse as a primitive.
	 * @param type The class representing the object to parse.
	 * @return An object representing a primitive object type.
	 * @throws NumberFormatException If the values passed are not legal
	 * @throws IllegalArgumentException If the type string was not one of the
	 * known primitive types
	 */
	private static Object parseValue(String strValue, String type)
			throws IllegalArgumentException, NumberFormatException {
		Object value = null;
		try {
			// String type?
			if (type == null || type.length( ) == 0
					|| type.equals(String.class.getName( ))) {
				value = strValue;
			} else if (type.equals(Integer.class.getName( ))) {
				// Integer goes through parseULongID, so it accepts hex and the unsigned 32-bit
				// range; Long, Short, Double and Float do not accept the "0x" form.
				value = new Integer(parseULongID(strValue));
			} else if (type.equals(Long.class.getName( ))) {
				value = new Long(strValue);
			} else if (type.equals(Short.class.getName( ))) {
				value = new Short(strValue);
			} else if (type.equals(Double.class.getName( ))) {
				value = new Double(strValue);
			} else if (type.equals(Float.class.getName( ))) {
				value = new Float(strValue);
			} else if (type.equals(Boolean.class.getName( ))) {
				value = parseBoolean(strValue);
			} else {
				// An unknown type throws here with no message.
				throw new IllegalArgumentException( );
			}
		} catch (ParseException e) {
			// A boolean parse failure is reported as NumberFormatException, so callers only handle
			// the two declared exceptions.
			throw new NumberFormatException(e.getMessage( ));
		}
		return value;
	}

	/**
	 * Returns an object that corresponds to a primitive type of a string, based
	 * on the type string supplied.
	 * @param valueStr The String to parse as a primitive.
	 * @param typeStr The string representing the class of object to parse. If
	 * it is of type Xxx[],  an array of primitive Xxx objects is returned,
	 * otherwise a primitive Xxx object is returned.
	 * @param delimStr The delimiter string to use to separate the 
	 * values when typeStr is of type Xxx[].  If null or empty, DEFAULT_DELIM is used.
	 * @return An object representing the correct object type.
	 * @throws NumberFormatException If the values passed are not legal
	 * @throws IllegalArgumentException If the type string was not one of the
	 * known primitive types
	 */
	public static Object parseValueText(String valueStr,
			String typeStr,
			String delimStr) throws IllegalArgumentException, NumberFormatException {
		Object obj = null;
		int arrayIndex = -1;
		if (typeStr != null) {
			// For "java.lang.Integer[]" this is 17; anything after "[]" is ignored.
			arrayIndex = typeStr.indexOf(ARRAY);
		}
		// Single value?
		if (arrayIndex < 0) {
			obj = parseValue(valueStr, typeStr);
		}
		// Arrays of values
		else {
			if (delimStr == null || delimStr.length( ) == 0) {
				delimStr = DEFAULT_DELIM;
			}
			// Trimming lets "java.lang.Integer []" name the element type.
			typeStr = typeStr.substring(0, arrayIndex).trim( );
			// Get the individual values from a string
			StringTokenizer st = new StringTokenizer(valueStr, delimStr);
			ArrayList<Object> list = new ArrayList<Object>(10);
			// Convert each of the string elements to the correct object
			while (st.hasMoreTokens( )) {
				list.add(parseValue(st.nextToken( ), typeStr));
			}
			// When there are no tokens, parseValue is never called, so an unknown element type
			// gives an empty String[] instead of throwing.
			if (typeStr.equals(Integer.class.getName( ))) {
				obj = new Integer[list.size( )];
			} else if (typeStr.equals(Long.class.getName( ))) {
				obj = new Long[list.size( )];
			} else if (typeStr.equals(Short.class.getName( ))) {
				obj = new Short[list.size( )];
			} else if (typeStr.equals(Double.class.getName( ))) {
				obj = new Double[list.size( )];
			} else if (typeStr.equals(Float.class.getName( ))) {
				obj = new Float[list.size( )];
			} else if (typeStr.equals(Boolean.class.getName( ))) {
				obj = new Boolean[list.size( )];
			} else { // Default for String
				obj = new String[list.size( )];
			}
			// Copy all converted values into the array
			System.arraycopy(list.toArray( ), 0, obj, 0, list.size( ));
		}
		return obj;
	}

	/**
	 * Returns an object that corresponds to a primitive type of a string, based
	 * on the type string supplied.
	 * @param valueStr The String to parse as a primitive.
	 * @param typeStr The string representing the class of object to parse. If
	 * it is of type Xxx[],  an array of primitive Xxx objects is returned,
	 * otherwise a primitive Xxx object is returned.
	 * @param delim The delimiter character to use to separate the values when
	 * type is of type Xxx[].
	 * @return An object representing the correct object type.
	 * @throws NumberFormatException If the values passed are not legal
	 * @throws IllegalArgumentException If the type string was not one of the
	 * known primitive types
	 */
	public static Object parseValueText(String valueStr, String typeStr, char delim)
			throws IllegalArgumentException, NumberFormatException {
		// Wraps the character as a one-character delimiter string.
		return parseValueText(valueStr, typeStr, new String(new char[] { delim }));
	}

	/**
	 * Converts a value to a string. If the specified value is an array,
	 * the values in the array are converted to strings, and then appended to the
	 * resulting string, separated by the delimiter character.
	 * @param value The value to convert to a string.
	 * @param delim The delimiter character used to separate array values.
	 */
	public static String valueToString(Object value, char delim) {
		String str = null;
		// Make sure we can handle a null reference
		if (value == null) {
			// Null becomes the text "null", which parseValueText reads back as the String "null",
			// not as null.
			str = "null";
		}
		else if (value.getClass( ).isArray( )) {
			// Add the elements of the array to the string using
			// the specified delimeter
			StringBuffer buf = new StringBuffer( );
			// Arrays of primitives such as int[] throw ClassCastException here.
			Object[] a = (Object[]) value;
			for (int i = 0; i < a.length; i++) {
				if (i != 0) {
					buf.append(delim);
				}
				// Elements are not escaped, so one that contains the delimiter does not
				// round-trip: {"a,b", "c"} becomes "a,b,c" and parses back as three values.
				buf.append(a[i]);
			}
			str = buf.toString( );
		} else { // just add object as the string
			str = value.toString( );
		}
		return str;
	}

	/**
	 * Converts a value to a string. If the specified value is an array,
	 * the values in the array are converted to strings, and then appended to the
	 * resulting string, separated by the first character of the delimiter string.
	 * @param value The value to convert to a string.
	 * @param delimStr The delimiter string used to separate array values.
	 */
	public static String valueToString(Object value, String delimStr) {
		// Only the first character is used, e.g. "; " gives ';'. parseValueText instead splits on
		// every character of its delimiter string.
		char delim = DEFAULT_DELIM_CHAR;
		if (delimStr != null && delimStr.length( ) > 0) {
			delim = delimStr.charAt(0);
		}
		return valueToString(value, delim);
	}

	/**
	 * Indicates whether two values are equal.  Arrays with the same component
	 * type are compared element by element.
	 * @param value1 An object that is either an array, or a class type.
	 * @param value2 An object that is either an array, or a class type.
	 * @return true if the two objects passed in are equal, otherwise false.
	 * @throws ClassCastException If the objects are arrays of primitives.
	 */
	public static boolean valuesEqual(Object value1, Object value2) {
		boolean result = false;
		if (value1 == null && value2 == null) {
			result = true;
		} else if (value1 != null && value2 != null) {
			// An array never equals a non-array. Arrays must have exactly the same component type,
			// so an Integer[] and an Object[] with the same contents are not equal.
			if (value1.getClass( ).isArray( ) || value2.getClass( ).isArray( )) {
				if (value1.getClass( ).isArray( ) && value2.getClass( ).isArray( )
						&& value1.getClass( ).getComponentType( ).equals(value2
								.getClass( ).getComponentType( ))) {
					// The comparison is one level deep; nested arrays are compared with equals,
					// not by content.
					result = Arrays.equals((Object[]) value1,
							(Object[]) value2);
				}
			} else {
				result = value1.equals(value2);
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Returns the class type of the specified value as a string.
	 * @param value The value whose class type as a string is to be returned.
	 * @return A class string for the specified value
	 */
	public static String valueClassToString(Object value) {
		String classStr = null;
		// Make sure we can handle a null reference
		if (value == null) {
			// Null gives "", which parseValueText treats as the String type.
			classStr = "";
		} else {
			Class valueClass = value.getClass( );
			if (valueClass.isArray( )) {
				// Produces the form parseValueText expects, e.g. Integer[] gives
				// "java.lang.Integer[]". int[] gives "int[]", which it does not accept.
				classStr = valueClass.getComponentType( ).getName( ) + ARRAY;
			} else {
				classStr = valueClass.getName( );
			}
		}
		return classStr;
	}
}
