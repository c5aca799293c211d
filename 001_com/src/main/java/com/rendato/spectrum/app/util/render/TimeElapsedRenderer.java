package com.rendato.spectrum.app.util.render;

import com.rendato.util.resource.ResourceManager;

/**
 * Renders a number of seconds as elapsed time, "hh:mm:ss", preceded by the days when there are
 * any ("2 Days 03:04:05"). The word for days is the resource TimeElapsedRenderer.Days. Values that
 * are not numbers pass through unchanged.
 */
public class TimeElapsedRenderer extends DefaultRenderer
{
    public Object render(Object source, RenderContext context)
    {
        if (!(source instanceof Number))
            return source;

        long seconds = ((Number) source).longValue();
        String sign = "";
        if (seconds < 0)
        {
            sign = "-";
            seconds = -seconds;
        }
        long days = seconds / 86400;
        long hours = (seconds % 86400) / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;

        StringBuffer buf = new StringBuffer(sign);
        if (days > 0)
        {
            buf.append(days).append(' ')
               .append(ResourceManager.getString(TimeElapsedRenderer.class.getName() + ".Days"))
               .append(' ');
        }
        buf.append(twoDigits(hours)).append(':').append(twoDigits(minutes)).append(':').append(twoDigits(secs));
        return buf.toString();
    }

    private static String twoDigits(long value)
    {
        return (value < 10) ? "0" + value : Long.toString(value);
    }

    public Class getRenderedClass(RenderContext context)
    {
        return String.class;
    }
}
