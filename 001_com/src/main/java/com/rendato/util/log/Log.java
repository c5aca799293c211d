package com.rendato.util.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;

/**
 * The Log class is a base class for the logging classes - Error, Debug and Event.
 *
 */
public class Log
{
    /**
     * Property for path applied to LogOutput classes
     */
    public static final String PATH = "path";

    /**
     * Property for name applied to LogOutput classes
     */
    public static final String NAME = "name";

    /**
     * Property referring to LogOutput classes
     */
    public static final String OUTPUT_CLASS = "outputClass";

    /**
     * Formatted text to convert stack trace to HTML
     */
    private static final String PRE_BTAG = "<pre>";

    /**
     * Formatted text to convert stack trace to HTML
     */
    private static final String PRE_ETAG = "</pre>";

    /**
     * Format stack trace from exception into a string. Format stack trace in HTML if bHtml is true.
     *
     * @return stack trace formatted in a string
     */
    public static String stackTraceToString(Throwable e, boolean bHtml)
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PrintWriter buffers, so the flush below is needed before reading the stream.
        PrintWriter writer = new PrintWriter(stream);

        if (bHtml)
            writer.print(PRE_BTAG);
        e.printStackTrace(writer);
        if (bHtml)
            writer.print(PRE_ETAG);

        writer.flush();
        // The bytes are decoded with the platform default charset.
        return stream.toString();
    }

    /**
     * The LogOutput object for this log.
     */
    protected LogOutput output = null;

    /**
     * Constructor requires invocation by extending class.
     * <br>
     * The output class is taken from the system property {propertyBaseName}.outputClass,
     * with {propertyBaseName}.path and {propertyBaseName}.name as its parameters.
     * Falls back to Log4jOutputWithRepeater, then to StdErrOutput.
     *
     * @param propertyBaseName
     *            base property name for the new output instance
     * @param defaultPath
     *            default property value for the output Path
     * @param defaultName
     *            default property value for the output Name
     */
    protected Log(String propertyBaseName, String defaultPath, String defaultName)
    {
        String outputClassName = null;

        // Find out what type of LogOutput object should be used
        // and instantiate it accordingly
        try
        {
            // get stuff to instantiate the output class if any
            outputClassName = java.lang.System.getProperty(propertyBaseName + "." + OUTPUT_CLASS);
            if (outputClassName != null)
            {
                // The named class needs a public constructor taking (path, name), since
                // getConstructor finds only public ones.
                Class outputClass = Class.forName(outputClassName);
                Class paramTypes[] = { String.class, String.class };
                Constructor ctor = outputClass.getConstructor(paramTypes);

                String path = java.lang.System.getProperty(propertyBaseName + "." + PATH);
                String name = java.lang.System.getProperty(propertyBaseName + "." + NAME);

                // Missing path or name properties fall back to the defaults given by the subclass.
                if (path == null)
                    path = defaultPath;
                if (name == null)
                    name = defaultName;

                // A class that is not a LogOutput fails this cast, which is handled like any other
                // failure below and leaves output null.
                output = (LogOutput) ctor.newInstance(path, name);
            }
        }
        // report the failure unless the properties could not be accessed
        catch (Throwable e)
        {
            if (!(e instanceof SecurityException))
            {
                System.err.println(this.getClass().getName() + ": Failed to instantiate LogOutput class "
                        + outputClassName + " - using default");
                e.printStackTrace();
            }
        }

        // set output to default if not already set
        if (output == null)
        {
            // Any Throwable from this constructor leaves output null, so StdErrOutput is used.
            try
            {
                // the preferred setup
                output = new Log4jOutputWithRepeater(defaultPath, defaultName);
            }
            catch (Throwable e)
            {
                // fall back to standard error below
            }
        } // output == null
        // After this, output is never null, so the logEntry methods call it without a check.
        if (output == null)
            output = new StdErrOutput(defaultPath, defaultName);
    }

    /**
     * Output text to the log.
     *
     * @param text
     *            string to output to the file.
     */
    protected void logEntry(String moduleName, String text)
    {
        output.logEntry(moduleName, text, null);
    }

    /**
     * Output text to the log with parameter substitution.
     *
     * @param text
     *            the message to write to the log
     * @param data
     *            objects to be formatted and substituted into the extracted string
     */
    protected void logEntry(String moduleName, String text, Object[] data)
    {
        output.logEntry(moduleName, text, data);
    }

    /**
     * Output the formatted text to the log.
     * The formatted text is extracted from the resource bundle associated with the
     * logging class.
     *
     * @param loggingClass
     *            class to be used as the root for the property bundle
     * @param propertyTag
     *            name used to look up the string in the resource bundle
     * @param data
     *            objects to be formatted and substituted into the extracted string
     */
    protected void logEntry(String moduleName, Class loggingClass, String propertyTag, Object[] data)
    {
        output.logEntry(moduleName, loggingClass, propertyTag, data);
    }
}
