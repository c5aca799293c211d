package com.rendato.util.log;

import java.io.PrintWriter;
import java.util.Locale;

/**
 * Writes log entries to standard error. Used when no file or log4j output can be set up, so it
 * keeps no history: there is nothing to list, format or clear.
 */
public class StdErrOutput extends LogOutput
{
    private final String logName;

    public StdErrOutput(String path, String logName)
    {
        this.logName = logName;
    }

    @Override
    public void logEntry(String moduleName, String string, Object[] data)
    {
        System.err.println(formatMessage(moduleName, string, data));
    }

    @Override
    public void logEntry(String moduleName, Class<?> loggingClass, String propertyTag, Object[] data)
    {
        logEntry(moduleName, getResourceString(loggingClass, propertyTag), data);
    }

    @Override
    public void close()
    {
        System.err.flush();
    }

    @Override
    public void formatOutput(PrintWriter out, boolean html, Locale newLocale, String logNameExt)
    {
        out.println(logName + ": written to standard error");
    }

    @Override
    public void clearLog(String logNameExt)
    {
    }

    @Override
    public void clearAllLogs()
    {
    }
}
