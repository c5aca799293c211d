package com.rendato.spectrum.app.util.render;

import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.preferences.PreferenceManager;
import com.rendato.util.MutableLong;
import com.rendato.util.net.OctetString;
import com.rendato.util.resource.ResourceManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
* Renders date values by formatting them as strings.
* 
* The date is formatted with the locale's medium date and long time format,
* adjusted to the user's 12/24 hour time format preference.
*
**/
public class DateRenderer extends DefaultRenderer
{

    /**
     * Render context attribute names for the client time zone.
     */ 
    public static final String TIMEZONE_PARAM     = "timezone";
    /**
     * Read through RenderContext.getAttribute. AbstractRenderContext returns null, so the default
     * time zone applies unless a context overrides it.
     */
    public static final String TIMEZONENAME_PARAM = "timezonename";


    /**
     * Preference key of the time format.
     */
    public static final String TIMEFORMAT_PREF = "time-format";

    /**
     * Localized preference values to indicate that date/times are displayed in the 12-hour (AM/PM)
     * or 24-hour format.
     */
    public static final String TWELVE_HOUR_PREF = ResourceManager.getString(DateRenderer.class, "12HourPreference");
    /**
     * Both values are resolved once, when the class loads. The time preference is matched against
     * them with contains.
     */
    public static final String TWENTYFOUR_HOUR_PREF = ResourceManager.getString(DateRenderer.class, "24HourPreference");


    /**
     * String rendered in place of an empty value.
     */
    private String emptyString = "";

    /**
     * Locale specific date formats.
     */
    private static Map formatMap = Collections.synchronizedMap(new HashMap());
    /**
     * Static, so all renderers share it. A preference change seen by any renderer rebuilds the
     * formatter for the locale being rendered.
     */
    private static String lastTimePref = null;
    /**
     * Looked up once and kept per instance. While the lookup fails it stays null and is retried on
     * the next render.
     */
    private PreferenceManager preferenceManager = null;

    /**
     * Controls whether the time is prepended as a comment to the date display that appears in
     * the browser.
     */
    private boolean prependTimeComment = true;
    
    // Accessors for the prependTimeComment property
    public void setPrependTimeComment(boolean b)
    {
        prependTimeComment = b;
    }
    
    public String getPrependTimeComment()
    {
        // Returns "true" or "false" as text.
        return Boolean.toString(prependTimeComment);
    }
    
    public void setPrependTimeComment(String s)
    {
        // Only "true", in any case, enables the comment; null or any other text disables it.
        prependTimeComment = Boolean.valueOf(s);
    }

    /** 
     * The string that replaces an empty value
     */
    public String getEmptyString() 
    {
        return emptyString;
    }

    /** 
     * The string that replaces an empty value
     */
    public void setEmptyString(String empty_string) 
    {
        // A non-null argument is a resource key and the looked-up text is stored; null resets to
        // "".
        if(empty_string != null)
            emptyString = ResourceManager.getString(empty_string);
        else
            emptyString = "";
    }

    /**
     * Returns true.
     *
     * @return true.
     */
    public boolean isEditable(RenderContext context)
    {
        // Date cells are always editable, regardless of context.
        return true;
    }

    /**
     * Constructs a Date with the following encoding if possible:
     * <code>
     *  Two octets -- year
     *	One octet -- month 1..12
     *	One octet -- day 1..31
     *	One octet -- hour 0..23
     *	One octets -- minutes 0..59
     *	One octet -- seconds 0..60
     *	One octet -- deci seconds 0..9
     *	Three octets:
     *	  UTC direction from GMT (one octet: '+' / '-')
     *	  UTC hours from GMT (One octet 0..13)
     *	  UTC minutes from GMT (One octet 0..59)
     * </code>
     *
     * @param octetStr octet string to convert to a Date.
     *
     * @return the Date corresponding to the passed in octetStr, or null if it is empty.
     */
    public static Date dateAndTime(OctetString octetStr)
    {
        Date date = null;

         // need to create a timezone object to use to construct the date.
         int [] intArray = octetStr.getAddressIntArray();

         // An empty array gives null. Any other length must hold at least eight values, or
         // indexing throws.
         int size = intArray.length;
         // Lengths other than 11 leave the offset at zero.
         TimeZone timezone = new SimpleTimeZone(0, "undef");

         if (size != 0)
         {
             // only the 11 octet form carries the UTC offset
             if (size == 11)
             {
                 // The last three values are sign, hours and minutes. The sign is compared against
                 // the character '-'; anything else counts as positive.
                 int utcOffsetSign = intArray[size - 3];
                 int utcOffsetHours = intArray[size - 2];
                 int utcOffsetMins = intArray[size - 1];
                 if (utcOffsetSign == '-')
                 {
                     utcOffsetSign = -1;
                     utcOffsetHours = utcOffsetHours * utcOffsetSign;
                     utcOffsetMins = utcOffsetMins * utcOffsetSign;
                 }

                 // E.g. '-', 5, 30 gives -(5*3600000 + 30*60000) = -19800000 ms.
                 int utcOffsetMillis = utcOffsetHours * 60 * 60 * 1000 + utcOffsetMins * 60 * 1000;

                 timezone.setRawOffset(utcOffsetMillis);
             }

             // Year ranges from 0 to 65535
             int year = (intArray[0] << 8) + intArray[1];
             // The year above is big-endian across two octets: 1, 44 gives 256 + 44 = 300.
             int month = intArray[2];
             int day = intArray[3];
             int hour = intArray[4];
             int min = intArray[5];
             int sec = intArray[6];
             int deciSec = intArray[7];

             Calendar calendar = new GregorianCalendar(year, month - 1, day,
                 hour, min, sec);
             calendar.set(Calendar.MILLISECOND, deciSec * 100);
             // Set before getTimeInMillis, so the fields are read as local time at that offset.
             calendar.setTimeZone(timezone);

             long milliSecSinceEpoch = calendar.getTimeInMillis();

             date = new Date(milliSecSinceEpoch);
         }

         return date;
    }

    /**
     * Renders the data as a string.
     * 
     * If the data is null or zero (0) the empty string is used.
     * 
     * @param source data value for the table cell.
     * @param context the rendering context for this cell.
     *
     * @return string representation of the data value.
     */
    public Object render(Object source, RenderContext context) throws RenderException
    {
        Date date = null;
        // Long and MutableLong values above zero are milliseconds. Other nonzero Numbers,
        // including non-positive Longs, are seconds, so Integer 60 becomes 60000 ms, and -1
        // renders the empty string. Zero, null and unrecognized types leave date null.
        String sortableString = null;
        // if its a Long convert from milliseconds first.
        if ((source instanceof Long || source instanceof MutableLong) && ((Number) source).longValue() > 0)
        {
            if (((Number)source).longValue() == -1)
                sortableString = emptyString; 
            else
                date = new Date(((Number)source).longValue());
        }
        else if (source instanceof Number && ((Number) source).longValue() != 0)
        {
            // other numbers are treated as seconds since the epoch
            if (((Number)source).longValue() == -1)
                sortableString = emptyString; 
            else
                date = new Date(((Number)source).longValue() * 1000L);
        }
        else if (source instanceof Date)
        {
            date = (Date) source;
        }
        else if (source instanceof OctetString)
        {
            // DateAndTime encoded as an OctetString
            date = dateAndTime((OctetString)source);
        }

        if (date != null)
        {
            // Retrieve a cached localized date format
 
            Locale locale = context.getLocale();
            // The cache is keyed by locale only; the time preference is checked on every call.
            SimpleDateFormat formater = (SimpleDateFormat) formatMap.get(locale);
            
            PreferenceManager pm = getOrCreatePreferenceManager(context.getApplicationContext()); 
            // With no preference manager the preference is "", and the locale's own pattern is
            // kept.
            String timePref = (pm != null) ? pm.getString("common", TIMEFORMAT_PREF, "") : "";

            // The first render seeds the shared preference, so no rebuild is forced.
            if (lastTimePref == null) lastTimePref = timePref;                
            
            //Make sure we reset the formatter to accomodate if the time format has changed.
            if (!lastTimePref.equals(timePref))
            {
                lastTimePref = timePref;
                // Drops all cached formatters and forces the one for this locale to be rebuilt below.
                formatMap.clear();
                formater = null;
            }
                
            if (formater == null)
            {
                // Medium date style with long time style.
                formater = (SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(
                        SimpleDateFormat.MEDIUM, SimpleDateFormat.LONG, locale);
                if (timePref.contains(TWENTYFOUR_HOUR_PREF))
                {
                    //Strip the AM/PM protion of the format and set to use 24 hours.
                    String formatPattern = formater.toPattern();
                    // Turns 12-hour letters into 24-hour ones and removes the AM/PM marker when it
                    // follows a space.
                    formatPattern = formatPattern.replace("h", "H");
                    formatPattern = formatPattern.replace(" a", ""); 
                    formater.applyPattern(formatPattern);
                }
                else if (timePref.contains(TWELVE_HOUR_PREF))
                {
                    //If it doesn't already have the am/pm present, change to 12 hours and add am/pm.
                    String formatPattern = formater.toPattern();
                    formatPattern = formatPattern.replace("H", "h");
                    // " a" is appended after the seconds only when the pattern has no marker yet
                    // and contains "ss".
                    if (!formatPattern.contains("a"))
                    {
                        formatPattern = formatPattern.replace("ss", "ss a");
                    }
                    
                    formater.applyPattern(formatPattern);
                }
                
                // Concurrent renders may each build a formatter; the last put wins.
                formatMap.put(locale, formater);
            }

            // SimpleDateFormat is not thread-safe and this instance is shared through the static
            // cache, so setting the zone and formatting must happen together under this lock.
            synchronized (formater)
            {
                
                Object clientTimeZone = context.getAttribute(TIMEZONE_PARAM);

                // Apply the client time zone if possible
                int applyOffset = 0;
                if (clientTimeZone != null && clientTimeZone instanceof TimeZone)
                {
                    // Format in client time zone
                    formater.setTimeZone((TimeZone) clientTimeZone);
                }
                else
                {
                    // Format in default time zone
                    formater.setTimeZone(TimeZone.getDefault());
                }
                    
                // put the time value in a comment so we don't break the sorting
                // that's in the common table renderer
                if(prependTimeComment)
                {
                    sortableString = "<!--" + date.getTime() + "-->" + formater.format(date);
                }else{
                    sortableString = formater.format(date);
                }
            }
        }
        else if(sortableString == null)
        {
        	// Reached for null, zero or unconvertible sources.
        	sortableString = emptyString;
        }

        return sortableString;
    }

    /**
     * Return the type of data if evaluated.
     *
     * @param context the rendering context for this cell.
     *
     * @return the class of this data type.
     */
    public Class getRenderedClass(RenderContext context)
    {
    	// Always String, even when the empty string is rendered.
    	return String.class;
    }
    
    private PreferenceManager getOrCreatePreferenceManager(ApplicationContext appContext)
    {
        if (preferenceManager == null)
        {
            try
            {
                // Any failure, including a null application context, is ignored and leaves the
                // field null.
                preferenceManager = (PreferenceManager)ContextFactory.getContextObject(
                    "com.rendato.PreferenceManager", "global", appContext);
            }
            catch (Throwable e)
            {
                // Ignore.
            }
        }

        return preferenceManager;
    }    
}
