/*
 * Turns octet strings of dash-separated hex fields into Date objects and hands every other source
 * type to DateRenderer's render. An octet string with a zero year, fewer than seven fields or an
 * unparseable field renders as the empty string.
 */
package com.rendato.spectrum.app.util.render;

import com.rendato.util.net.OctetString;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Renders dates given as octet strings of dash-separated hex octets
 * (two year octets, then month, day, hour, minute and second).
 *
 */
public class CompaqDateRenderer extends DateRenderer
{
    public Object render(Object source, RenderContext context) throws RenderException
    {
        Object value = null;
        if (source instanceof OctetString)
        {
            String s = source.toString();
            String[] sa = s.split("-");
            // Only the first seven fields are read; any later ones, such as deci-seconds or
            // offset, are ignored.
            if (sa.length >= 7)
            {
                try
                {
                    // The two year octets are joined before parsing, so "07-D5" becomes "07D5",
                    // which is 2005.
                    int year = Integer.parseInt(sa[0] + sa[1], 16);
                    int month = Integer.parseInt(sa[2], 16);
                    int day = Integer.parseInt(sa[3], 16);
                    int hour = Integer.parseInt(sa[4], 16);
                    int min = Integer.parseInt(sa[5], 16);
                    int sec = Integer.parseInt(sa[6], 16);
                    if (year == 0)
                    {
                        value = "";
                    }
                    else
                    {
                        // GregorianCalendar months start at zero, so month 1 maps to January.
                        Calendar calendar = new GregorianCalendar(year, month - 1, day, hour, min, sec);
                        value = new Date(calendar.getTimeInMillis());
                    }
                }
                catch (Throwable e)
                {
                    // unparseable value; falls back to the empty string below
                }
            }
            // Reached with a null value when there were too few fields or a parse failed.
            if (value == null)
            {
                value = "";
            }
        }
        else
        {
            value = super.render(source, context);
        }

        return value;
    }
}
