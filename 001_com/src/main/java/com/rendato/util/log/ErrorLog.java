package com.rendato.util.log;

import java.util.Arrays;
import java.util.Locale;

/**
 * ErrorLog extends Log to provide simple error logging facility with
 * output to an error file using a plain text output format.
 */
public class ErrorLog extends Log
{
    // Instantiate the errorlog singleton
    private static final ErrorLog errorLog = new ErrorLog();

    /**
     * Set by formatHTML and never reset, so from then on every stack trace from this log is
     * wrapped in HTML pre tags.
     */
    private static boolean html = false;

    private ErrorLog()
    {
        super("com.rendato.errorlog", ".", "error.log");
    }

    /**
     * Log an error localized to the specified resource bundle with parameters.
     *
     * @param loggingClass
     *            the class to be used as the root for the resource bundle
     * @param propertyTag
     *            the property tag string used as name in the resource bundle
     * @param data
     *            objects to be formatted and substituted into the extracted string
     */
    public static void log(Class<?> loggingClass, String propertyTag, Object[] data)
    {
        if (null != errorLog)
            errorLog.logEntry(null, loggingClass, propertyTag, data);
    }

    /**
     * Log an error localized to the specified resource bundle but with no parameters.
     *
     * @param loggingClass
     *            the class to be used as the root for the resource bundle
     * @param propertyTag
     *            the property tag string used as name in the resource bundle
     */
    public static void log(Class<?> loggingClass, String propertyTag)
    {
        if (null != errorLog)
            errorLog.logEntry(null, loggingClass, propertyTag, null);
    }

    /**
     * Log an information.
     *
     * @param text
     *            the text to be displayed
     */
    public static void log(String text)
    {
        if (null != errorLog)
            errorLog.logEntry(null, text);
    }

    /**
     * Log an information with parameter substitution.
     *
     * @param text
     *            the message to write to the log
     * @param data
     *            objects to be formatted and substituted into the extracted string replacing {x} with the toString() of data[x].
     */
    public static void log(String text, Object[] data)
    {
        if (null != errorLog)
            errorLog.logEntry(null, text, data);
    }

    /**
     * Format a stack trace into a string, in HTML if formatHTML() was called.
     *
     * @param e
     *            Throwable to be formatted
     * @return exception string
     */
    private static String stackTraceToString(Throwable e)
    {
        return stackTraceToString(e, html);
    }

    /**
     * Log an information related to an exception, optionally with stack trace
     * and parameter substitution.
     *
     * @param loggingClass
     *            the class to be used as the root for the resource bundle
     * @param propertyTag
     *            the property tag string used as name in the resource bundle
     * @param data
     *            objects to be formatted and substituted into the extracted string replacing {x} with the toString() of data[x].
     * @param e
     *            Throwable to be formatted into the extracted string
     * @param stackTrace
     *            exception stack trace should be recorded
     */
    public static void logException(Class<?> loggingClass, String propertyTag, Object[] data, Throwable e, boolean stackTrace)
    {
        // A null exception logs nothing, even when data is given.
        if (null != e && null != errorLog)
        {
            // The exception text goes in one extra last slot, so its placeholder index is
            // data.length. For example, two data items put it at {2}, and null data puts it at
            // {0}.
            Object[] newData = null;
            if (data == null)
                newData = new Object[1];
            else
                newData = Arrays.copyOf(data, data.length + 1);

            // With stackTrace the slot holds the full trace; otherwise it holds only e.toString().
            if (stackTrace)
                newData[newData.length - 1] = stackTraceToString(e);
            else
                newData[newData.length - 1] = e.toString();

            errorLog.logEntry(null, loggingClass, propertyTag, newData);
        }
    }

    /**
     * Log an information related to an exception, optionally with stack trace.
     *
     * @param loggingClass
     *            the class to be used as the root for the resource bundle
     * @param propertyTag
     *            the property tag string used as name in the resource bundle
     * @param e
     *            Throwable to be formatted into the extracted string
     * @param stackTrace
     *            the exception stack trace should be recorded
     */
    public static void logException(Class<?> loggingClass, String propertyTag, Throwable e, boolean stackTrace)
    {
        logException(loggingClass, propertyTag, null, e, stackTrace);
    }
    
    public static void logExceptionWithStack( Throwable th )
    {
        // The text is empty, so the entry is a line break followed by the trace.
        ErrorLog.logException( "", th, true );
    }

    /**
     * Log an information related to an exception, optionally with stack trace.
     *
     * @param text
     *            the text to be displayed
     * @param e
     *            Throwable to be formatted into the extracted string
     * @param stackTrace
     *            the exception stack trace should be recorded
     */
    public static void logException(String text, Throwable e, boolean stackTrace)
    {
        if (null != errorLog)
        {
            // With a trace, text and trace are separated by CRLF; without one, e.toString() is
            // appended directly with no separator. e must not be null here, unlike in the
            // class-based overload.
            if (stackTrace)
                errorLog.logEntry(null, text + "\r\n" + stackTraceToString(e));
            else
                errorLog.logEntry(null, text + e.toString());
        }
    }


    /**
     * @return the log output object used for this class.
     *         (May be useful for calling the class output directly
     *          from other classes.)
     */
    public static LogOutput getLogOutput()
    {
        return errorLog.output;
    }

    /**
     * Close the log.
     */
    public static void close()
    {
        if (null != errorLog)
            errorLog.output.close();
    }

    /**
     * Set the locale to be used for formatting date/time and numeric information
     * in the log.
     *
     * @param locale
     *            the locale to use
     */
    public static void setLocale(Locale locale)
    {
        errorLog.output.setLocale(locale);
    }

    /**
     * Makes stack trace output formatted in HTML
     */
    public static void formatHTML()
    {
        html = true;
    }
}
