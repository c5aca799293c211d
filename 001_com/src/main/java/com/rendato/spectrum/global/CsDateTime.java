package com.rendato.spectrum.global;

import com.rendato.util.DateTimeUtils;
import com.rendato.util.resource.LocaleManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * System date and time. Holds information about current date and time in
 * a system. Date and time information is represented by seconds from epoch.
 */

public class CsDateTime
{

    /**
     * The time in seconds from the epoch.
     */
    int dateTime;


    /*
      Creation and Destruction Methods
*/

    /**
     * Default constructor. Time is set to 0.
     */
    public CsDateTime()
    {
        dateTime = 0;
    }

    /**
     * Constructor. Creates object and initializes it with given seconds from
     * epoch.
     *
     * @param seconds Seconds from epoch of new object.
     */
    public CsDateTime(int seconds)
    {
        dateTime = seconds;
    }


    /*
      Concrete Interface Methods
*/

    /**
     * Gets number of seconds from epoch.
     *
     * @return  Number of seconds from epoch.
     */
    public int get_seconds()
    {
        return dateTime;
    }

    /**
     * Sets number of seconds from epoch.
     *
     * @param seconds Number of seconds from epoch.
     */
    public void set_seconds(
            final int seconds)
    {
        dateTime = seconds;
    }

    /**
     * Format current time to string specifed by %-string.
     *
     * @param format  %-string to be converted to string.
     * @return  Current time in string.
     */
    public String time_string(
            String format)
    {
        return (format(dateTime, format));
    }

    /**
     * Format date and time to string specified by %-string.
     *
     * @param format  %-string to be converted to string.
     * @param locale - the current web server locale.
     * @return  Date and time in string.
     * @exception IndexOutOfBoundsException          Index is out of bounds.
     */
    public String format(
            String format, Locale locale)
            throws IndexOutOfBoundsException
    {
        return (format(dateTime, format, locale));
    }

    /**
     * Format date and time to string specified by %-string.
     *
     * @param format  %-string to be converted to string.
     * @return  Date and time in string.
     * @exception IndexOutOfBoundsException          Index is out of bounds.
     */
    public String format(
            String format)
            throws IndexOutOfBoundsException
    {
        return (format(dateTime, format));
    }


    public String format()
    {
        return (format(dateTime, null));
    }

    /**
     * Redefining method equals so an object can be compared with a new one
     *
     * @param obj to compare with
     * @return boolean if it is the same
     */
    public boolean equals(Object obj)
    {
        if (null == obj)
        {
            return (false);
        }

        return (this.getClass().equals(obj.getClass()) &&
                (dateTime == ((CsDateTime) obj).dateTime));
    }

    /**
     * Redefining method hashCode so an object can be added to a Hashtable info
     *
     * @return a hashCode value
     */
    public int hashCode()
    {
        return (dateTime);
    }

    /**
     * Redefining method toString to format current time to a human readable string in case
     * someone would prefer to print a CsDateTime
     *
     * @return a String representing the formatted time
     */
    public String toString()
    {
        return (format());
    }

    /**
     * Format given seconds to string specifed by %-string.
     *
     * @param seconds Seconds to format.
     * @param format  %-string to be converted to string.
     * @return Date and time in string.
     * @exception IndexOutOfBoundsException Index is out of bounds.
     */
    public static String format(
            final int seconds,
            String format)
            throws IndexOutOfBoundsException
    {
        return (format(seconds, format, null));
    }


    /**
     * Format given seconds to string specifed by %-string.
     *
     * @param seconds Seconds to format.
     * @param format %-string to be converted to string.
     * @param locale - the current web server locale.
     * @return Date and time in string.
     * @exception IndexOutOfBoundsException Index is out of bounds.
     */
    public static String format(
            final int seconds,
            String format, Locale locale)
            throws IndexOutOfBoundsException
    {

        if (locale == null) {
            locale = LocaleManager.getApplicationLocale();
        }
        String retDateTimeStr = null;
        long longDTVal = seconds & 0x00000000ffffffffL;
        longDTVal = longDTVal * 1000L;
        Date dateT = new Date(longDTVal);
        // locale-specific short date and time format
        DateFormat dateFormat = DateTimeUtils.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
        if (!(dateFormat instanceof SimpleDateFormat))
           {
            retDateTimeStr = dateT.toString();
           }
        else if ((format == null) || (format.length() < 3))
        {
           SimpleDateFormat formatter = (SimpleDateFormat) dateFormat;
           retDateTimeStr =   formatter.format(dateT);
        }
        else
         {

           String dtFormat  = new String(format.trim());
           int  fmtIndex  = 0;
           StringBuffer  simpleFormatStr  = new StringBuffer();
           int useGMT =  0;
           int quotedEnd = -1;

           if (dtFormat.charAt(fmtIndex) == '"')  // skip leading quote, ignore all trailing quotes
           {
              fmtIndex++;
           }

          while (fmtIndex < dtFormat.length())
           {

                 char ch = dtFormat.charAt(fmtIndex++);

                 if (ch == '%')
                 {
                       // format start char
                      ch = dtFormat.charAt(fmtIndex++);
                      switch (ch)
                      {
                            case 'Y':                         // 4 digit year
                              simpleFormatStr.append("yyyy");
                            break;

                           case'y':                         // 2 digit year
                              simpleFormatStr.append("yy");
                           break;

                           case 'h':                        // abbreviated month
                              simpleFormatStr.append("MMM");
                           break;

                           case 'm':                        // 2 digit month
                                ch  = (fmtIndex < dtFormat.length()) ? dtFormat.charAt(fmtIndex) : ' ';
                                if (ch == '+')                     // full name
                                  {
                                    simpleFormatStr.append("MMMM");
                                    fmtIndex++;
                                  } else if (ch == '-')           //  3 char name
                                   {
                                    simpleFormatStr.append("MMM");
                                    fmtIndex++;
                                  }else  if (ch == '*')           //   1 or 2 digit month
                                   {
                                    simpleFormatStr.append("M");
                                    fmtIndex++;
                                   }else
                                   {
                                    simpleFormatStr.append("MM");
                                   }
                            break;

                            case 'd':                        // 2 digit day
                                ch  = (fmtIndex < dtFormat.length()) ? dtFormat.charAt(fmtIndex) : ' ';
                                if (ch == '-')                     //   1 or 2 digit day
                                  {
                                   simpleFormatStr.append("d");
                                   fmtIndex++;
                                  }
                                else
                                  {
                                    simpleFormatStr.append("dd");
                                  }
                            break;

                            case 'j':                        // day of year
                                simpleFormatStr.append("D");
                            break;

                            case 'w':                       //   day of week
                                ch  = (fmtIndex < dtFormat.length()) ? dtFormat.charAt(fmtIndex) : ' ';
                                if (ch == '+')                     // full name
                                  {
                                    simpleFormatStr.append("EEEE");
                                    fmtIndex++;
                                  } else if (ch == '-')           //  3 char name
                                   {
                                    simpleFormatStr.append("EEE");
                                    fmtIndex++;
                                  }
                            break;

                            case 'Z':                        // timezone of system is being returned
                                     simpleFormatStr.append("zzz");
                            break;

                            case 'u':                       // GMT requested
                                      useGMT =  1;

                            break;

                            case 'T':                       // 24 hour time (hh:mm:ss)
                                     simpleFormatStr.append("HH:mm:ss");
                            break;


                            case 'D':                      // Short date ( dd/mm/yy)
                                  simpleFormatStr.append("dd/MM/yy");
                            break;


                            case 'H':                       // 24 hour
                              simpleFormatStr.append("HH");
                            break;


                            case 'M':                       // 2 digit minute
                              simpleFormatStr.append("mm");
                            break;


                           case 'S':                       // 2 digit second
                              simpleFormatStr.append("ss");
                            break;

                            case '"':                       //   embedded quote
                            break;

                            case '%':                       //   embedded percent
                                simpleFormatStr.append("%");
                            break;

                            default:                        //   unknown code is copied as is
                                simpleFormatStr.append(ch);
                            break;
                  } // switch

              } // if
              else
              {

                    if (ch == '\'')
                    {
                      if (simpleFormatStr.length() == quotedEnd)
                      {
                        simpleFormatStr.setLength(quotedEnd - 1);
                        simpleFormatStr.append("'''");
                        quotedEnd = simpleFormatStr.length();
                      }
                      else
                      {
                        simpleFormatStr.append("''");
                      }
                    }
                    else if (Character.isLetter(ch))
                    {
                      if (simpleFormatStr.length() == quotedEnd)
                      {
                        simpleFormatStr.setLength(quotedEnd - 1);
                      }
                      else
                      {
                        simpleFormatStr.append('\'');
                      }
                      simpleFormatStr.append(ch).append('\'');
                      quotedEnd = simpleFormatStr.length();
                    }
                    else if (ch != '"')   // embedded quote
                    {
                      simpleFormatStr.append(ch);
                  }
               }

          } // while loop

          SimpleDateFormat formatter = (SimpleDateFormat) dateFormat;
           formatter.applyPattern(simpleFormatStr.toString());
           if (useGMT == 1)
           {
              formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
           }
           retDateTimeStr =   formatter.format(dateT);

    } // outer else
        return (retDateTimeStr);
    }


}
