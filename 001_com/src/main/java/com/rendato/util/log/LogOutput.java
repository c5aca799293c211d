package com.rendato.util.log;

import com.rendato.util.DateTimeUtils;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Base for log outputs. The five-argument setLevel does nothing unless a subclass overrides it.
 */
public abstract class LogOutput
{
    /*The log name standing for the current log*/
    public static final String CURRENT_LOG_NAME = "current";

    private static final String SEP = " - ";  // What separates log data from message
    /**
     * The locale is taken once at construction, and setLocale replaces it for later formatting.
     */
    protected Locale locale = LocaleManager.getApplicationLocale();
    protected boolean logThreadName = false;

    public void setLogThreadName(boolean logThreadName)
    {
        this.logThreadName = logThreadName;
    }

    public abstract void logEntry(String moduleName, String string, Object[] data);

    public abstract void logEntry(String moduleName, Class<?> loggingClass, String propertyTag, Object[] data);

    public abstract void close();

    public abstract void formatOutput(PrintWriter out, boolean html, Locale newLocale, final String logNameExt);

    public abstract void clearLog(final String logNameExt);

    public abstract void clearAllLogs();

    /**
     *  Sets the current log level configuration for a given trace module.
     *
     * @param name         - The module's name e.g. "log4j:com.rendato.vnm" or "QUERY".
     * @param on           - When set to true, then all three following 'xLevelOn' parameters are applied.
     * @param minLevelOn
     * @param modLevelOn
     * @param maxLevelOn
     */
    public void setLevel(final String name, final boolean on, final boolean minLevelOn, final boolean modLevelOn, final boolean maxLevelOn)
    {
    }

    /**
     *  Sets the current log level configuration for a given trace module.
     *
     * @param name         - The module's name e.g. "log4j:com.rendato.vnm" or "QUERY".
     * @param abbrev       - Trace abbreviation of the module name.
     * @param on           - When set to true, then all three following 'xLevelOn' parameters are applied.
     * @param minLevelOn
     * @param modLevelOn
     * @param maxLevelOn
     * @param separateOn   - Repeater to separate file
     * @param customOn     - Repeater to custom file
     */
    public void setLevel(String name, String abbrev, boolean on, boolean minLevelOn, boolean modLevelOn, boolean maxLevelOn, boolean separateOn, boolean customOn)
    {
        setLevel(name, on, minLevelOn, modLevelOn, maxLevelOn);
    }

    public void setLocale(final Locale locale)
    {
        this.locale = locale;
    }

    public String[] getLogNames()
    {
        return new String[]{CURRENT_LOG_NAME};
    }

    /**
     * Builds "<date> (<thread>) [Foo.run:42] (QUERY) - text". The thread, caller and module parts
     * appear only when enabled, found or non-empty.
     */
    protected String formatMessage(final String moduleName, final String string, final Object[] data)
    {
        final DateFormat df = DateTimeUtils.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
        final StringBuffer buf = new StringBuffer();
        buf.append(df.format(new Date()));

        if (logThreadName)
        {
            buf.append(" (").append(Thread.currentThread().getName()).append(')');
        }

        // class, method and line of the first caller outside the logging code
        String logCallerInfo = callerInfo();
        if (logCallerInfo != null)
        {
            buf.append(" [").append(logCallerInfo).append(']');
        }

        if (moduleName != null && moduleName.length() > 0)
            buf.append(" (").append(moduleName).append(')');
        buf.append(SEP);
        if (data != null)
        {
            try
            {
                // A pattern MessageFormat cannot parse is appended verbatim instead.
                final MessageFormat messageFormat = new MessageFormat(string);
                messageFormat.setLocale(locale);
                messageFormat.format(data, buf, null);
            }
            catch (Throwable e)
            {
                buf.append(string);
            }
        }
        else
            buf.append(string);
        return buf.toString();
    }

    protected final String callerInfo()
    {
        StackTraceElement se = null;
        final StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // Starts at 2 to skip getStackTrace and this method. Logging-method names, synthetic
        // access$ methods, JDK frames, ClientLog and this package are passed over.
        for (int i = 2; i < st.length; i++)
        {
            se = st[i];
            final String method = se.getMethodName();
            if (method == null || "log".equals(method) || "dlog".equals(method) || "error".equals(method) || "debug".equals(method) ||
                    "info".equals(method) || "logEntry".equals(method) || "logException".equals(method))
            {
                continue;
            }
            // Special case methods like access$000
            if (method != null && method.startsWith("access$"))
                continue;
            final String cls = se.getClassName();
            if (cls != null && (cls.startsWith("java.") || cls.startsWith("com.rendato.spectrum.app.web.util.ClientLog") || cls.startsWith("com.rendato.util.log")))
                continue;
            else if (cls != null)
            {
                final int ix = cls.lastIndexOf('.');
                // com.x.Foo.run at line 42 gives "Foo.run:42". The line is negative when the frame
                // has none.
                return (ix != -1 ? cls.substring(ix + 1) : cls) + "." + se.getMethodName() + ":" + se.getLineNumber();
            }
        }
        // Returns null when every frame was skipped, and formatMessage then leaves out the bracket
        // part.
        return null;
    }

    protected String getResourceString(final Class loggingClass, final String tag)
    {
        return ResourceManager.getString(loggingClass, tag, locale);
    }
}
