package com.ca.sam.common.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.annotation.Nonnull;

/**
 * This class implements static helper methods for string, XML, collection
 * and array handling.
 */

public final class CommonUtil{
	/**
	 * This value is used to separate multiple values held in a single string.
	 *  
	 * It is a fixed character sequence, not a regex.
	 */
	public static final String valueDelimiter = " | ";
	
	/**
	 * Regex form of valueDelimiter, used for splitting. Keep the two in step. \s matches any
	 * single whitespace character, so a tab around the pipe also splits.
	 */
	private static final String regExDelimiter = "\\s\\|\\s";

	/***
	 * Merges two delimiter-separated value strings into one sorted string
	 * without duplicates.
	 * @param existingValue the current values
	 * @param additionalValue the values to add
	 * @return the updated string
	 */
	public static String appendKeyValues(String existingValue, String additionalValue){
			if(existingValue==null)existingValue ="";
			if(additionalValue==null)additionalValue= "";
			existingValue = existingValue.trim();
			additionalValue = additionalValue.trim();
			// short circuit when one side is empty
			if(additionalValue.length()<1)return existingValue;
			if(existingValue.length()<1)return additionalValue;
			// The TreeSet drops duplicates and sorts in case-sensitive natural order. For example,
			// "b | a" plus "a | c" gives "a | b | c". Tokens are not trimmed, so extra spaces next
			// to a pipe stay in a token and make it a distinct value.
			TreeSet<String> ts = new TreeSet<String>();
			String[] st= existingValue.trim().split(regExDelimiter);
	        for(String s: st){
	        	ts.add(s);
	        }
	        st = additionalValue.split(regExDelimiter);
	        for(String s: st){
	        	ts.add(s);
	        }
	        StringBuffer sb = new StringBuffer();
	        Iterator<String> iter = ts.iterator();
	        // The delimiter goes before every value except the first.
	        boolean insertDelimiter = false;
	        while(iter.hasNext()){
	        	if(insertDelimiter){
	        		sb.append(valueDelimiter);
	        	}else {
	        		insertDelimiter = true;
	        	}
	        	sb.append(iter.next());
	        }
	        return sb.toString();
	}
	
	/**
	 * Escapes XML special characters and characters outside the printable
	 * ASCII range as entities. Returns the input itself when nothing needs escaping.
	 */
	public static String normalizeXML(String str){
        if (str == null)
            return null;

        // The buffer stays null until the first character that needs escaping. Input with nothing
        // to escape is returned as the same instance, without a copy.
        StringBuilder buffer = null;

        for (int i = 0; i < str.length(); i++)
        {
            char ch = str.charAt(i);
            String entity = null;

            switch (ch)
            {
                case '"':
                    entity = "&quot;";
                    break;

                case '&':
                    entity = "&amp;";
                    break;

                case '<':
                    entity = "&lt;";
                    break;

                case '>':
                    entity = "&gt;";
                    break;

                default:
                    // Control characters below 0x20, including tab and newline, and every char
                    // above 0x7F become hex references. For example, 0xE9 gives "&#xe9;". A
                    // surrogate pair gives one reference to its code point.
                    int cp = str.codePointAt(i);
                    if (cp > 0x7F || cp < 0x20)
                        entity = "&#x" + Integer.toHexString(cp) + ";";
                    break;
            }

            if (buffer == null)
            {
                if (entity != null)
                {
                    // On the first escape, copy the untouched prefix [0, i) and then add the
                    // entity. The +20 is only spare capacity for growth.
                    buffer = new StringBuilder(str.length() + 20);
                    buffer.append(str.substring(0, i));
                    buffer.append(entity);
                }
            }
            else
            {
                if (entity == null)
                    buffer.append(ch);
                else
                    buffer.append(entity);
            }
            i += Character.charCount(str.codePointAt(i)) - 1;
        }
        return buffer != null ? buffer.toString() : str;
    }
	
	/**
     * Reports whether there is usable string within,
     * that is, the string is not null and not empty
     * after trimming.
     * 
     * @param str the object to be reported.
     * @return true when useful, else false.
     */
    public static boolean isUsefulString(String str)
    {
        return
            null != str
            &&
            false == str.trim().isEmpty();
    }
    
    /**
     * True only for a non-null collection with at least one element.
     */
    public static boolean isUsefulCollection(Collection<?> coll)
    {
        return
            null != coll
            &&
            coll.size() > 0;
    }

    /**
     * Reports whether an array-like object is not only
     * not null, but also has a length greater than zero.
     * 
     * @param arr the object to be reported.
     * @return true when useful, else false.
     */
    public static boolean isUsefulArray(Object arr)
    {
        // Array.getLength throws IllegalArgumentException when arr is not an array.
        return
            null != arr
            &&
            Array.getLength(arr) > 0;
    }
    
    /**
     * Creates a new list and seeds it with a
     * copy of the arguments.
     * 
     * @param <T> element type of the list.
     * @param objs list of zero or more instances.
     * @return non-null list.
     */
    @Nonnull
    public static <T> List<T> createList(T... objs)
    {
        List<T> list = new ArrayList<T>();
        // A null varargs array gives an empty list. Null elements are kept.
        if (null != objs)
        {
            for (int i = 0;
                     i < objs.length;
                     i++)
            {
                list.add(objs[i]);
            }
        }
        return list;
    }
    
    /**
     * Creates a new list and seeds it with a
     * copy of the arguments.
     * When a Collection instance is found,
     * its elements are added to the list
     * (nested collections are *not* recursed).
     * Any other instance is added as is.
     * 
     * @param <T> element type of the list.
     * @param objs list of zero or more instances.
     * @param clazz class assigned to the list.
     * @return non-null list.
     */
    @Nonnull
    public static <T> List<T> createListEx(Class<T> clazz, Object... objs)
    {
        List<T> list = new ArrayList<T>();
        if (null != objs)
        {
            for (int i = 0;
                     i < objs.length;
                     i++)
            {
                // Collections are flattened one level only. The casts are unchecked, so a wrong
                // element type shows up only later, as a ClassCastException when the element is
                // read.
                if (objs[i] instanceof Collection)
                {
                    @SuppressWarnings("unchecked")
                    Collection<T> coll = (Collection<T>)objs[i];
                    list.addAll(coll);
                }
                else
                {
                    @SuppressWarnings("unchecked")
                    T obj = (T)objs[i];
                    list.add(obj);
                }
            }
        }
        return list;
    }
}
