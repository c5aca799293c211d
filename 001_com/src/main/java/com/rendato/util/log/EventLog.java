package com.rendato.util.log;

import java.util.Locale;

/**
 * EventLog extends Log to provide simple event logging facility with
 * output to an event log using a plain text output format.
 *
 */
public class EventLog extends Log
{
    // Instantiate the eventlog singleton
    private static EventLog eventLog = new EventLog();

    private EventLog()
    {
        // The output is chosen from the system properties com.rendato.eventlog.outputClass, .path
        // and .name, defaulting to "." and "event.log".
        super("com.rendato.eventlog", ".", "event.log");
    }

    /**
     * Log an event localized to the specified resource bundle.
     *
     * @param loggingClass
     *            the class to be used as the root for the resource bundle
     * @param propertyTag
     *            the property tag string used as name in the resource bundle
     * @param data
     *            objects to be formatted and substituted into the extracted string
     */
    public static void log(Class loggingClass, String propertyTag, Object[] data)
    {
        // There is no null check, unlike ErrorLog; eventLog is assigned during class
        // initialization, before any static method can run. Every event entry has a null module
        // name.
        eventLog.logEntry(null, loggingClass, propertyTag, data);
    }

    /**
     * Log an event localized to the specified resource bundle but with no parameters.
     *
     * @param loggingClass
     *            the class to be used as the root for the resource bundle
     * @param propertyTag
     *            the property tag string used as name in the resource bundle
     */
    public static void log(Class loggingClass, String propertyTag)
    {
        eventLog.logEntry(null, loggingClass, propertyTag, null);
    }

    /**
     * Log an event with a text string.
     *
     * @param text
     *            the message to write to the log
     */
    public static void log(String text)
    {
        eventLog.logEntry(null, text);
    }

    /**
     * Log an event with parameter substitution.
     *
     * @param text
     *            the text to be displayed
     * @param data
     *            objects to be formatted and substituted into the extracted string, replacing {x} with the toString() of data[x].
     */
    public static void log(String text, Object[] data)
    {
        eventLog.logEntry(null, text, data);
    }

    /**
     * @return the log output object used for this class. (May be useful for calling the class output directly from other classes.)
     */
    public static LogOutput getLogOutput()
    {
        return eventLog.output;
    }

    /**
     * Close the log.
     */
    public static void close()
    {
        eventLog.output.close();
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
        eventLog.output.setLocale(locale);
    }
}
