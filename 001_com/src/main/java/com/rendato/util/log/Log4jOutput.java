/*
 * Sends the application's log entries to Log4j loggers instead of writing its own files. The first
 * instance built redirects System.out and System.err into a "stdout" logger at INFO and ERROR, and
 * each instance installs the SLF4J bridge so java.util.logging output also reaches Log4j. Each
 * module name maps to a Logger that is created once and cached. Its name is either the text after
 * "log4j:" or the base name plus the module. logEntry walks the call stack to choose the level and
 * the caller location handed to Log4j, and setLevel turns the on/min/mod/max flags into Log4j
 * levels.
 */
package com.rendato.util.log;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.NDC;
import org.slf4j.bridge.SLF4JBridgeHandler;

public class Log4jOutput extends LogOutput
{
    /**
     * Module names with this prefix are used as raw Log4j logger names, both in makeLoggerName and
     * setLevel.
     */
    public static final String NAME_PREFIX = "log4j:";

    String basename = "";
    /**
     * Module name to Logger cache, read and written only under the Log4jOutput class lock; the
     * repeater subclass reads it under the same lock.
     */
    final HashMap<String, Logger> loggers = new HashMap<String, Logger>();
    /**
     * Fallback caller name used by logEntry when the stack walk finds no frame outside the logging
     * code.
     */
    final String _FQCN;

    Logger baseLogger = null;

    /**
     * Static and checked under the class lock, so the stream redirection happens once however many
     * instances are built.
     */
    private static boolean INIT_STDOUT = true;

    public Log4jOutput(String path, String logname)
    {
        synchronized (Log4jOutput.class)
        {
            if (INIT_STDOUT)
            {
                INIT_STDOUT = false;
                // divert stdout,stderr to Log4j.
                final Logger l = Logger.getLogger("stdout");
                // INFO is only forced on when it is disabled, so a configured DEBUG or ALL level
                // is kept.
                if (!l.isInfoEnabled())
                {
                    l.setLevel(Level.INFO);
                }
                // Autoflush makes each println flush the Log4jOutputStream, which then emits its
                // buffered text as one log event.
                System.setOut(new PrintStream(new Log4jOutputStream(l, Level.INFO), true));
                System.setErr(new PrintStream(new Log4jOutputStream(l, Level.ERROR), true));
            }
        }

        try
        {
            // divert java.util.logging through the SLF4J bridge if not already installed
            if (!SLF4JBridgeHandler.isInstalled())
            {
                SLF4JBridgeHandler.install();
            }
        }
        catch (NoClassDefFoundError e)
        {
            // Thrown when the bridge classes are not on the classpath; it is logged and
            // construction continues without the bridge.
            Logger.getRootLogger().fatal(e);
        }

        // Frame 0 is this constructor, so index 2 is two calls above it; through the subclass
        // constructor that is the code that created the subclass.
        _FQCN = new Throwable().getStackTrace()[2].getClassName();

        if (logname.length() > 0)
        {
            // For logname "server.log", basename becomes "com.rendato.log.server". An empty
            // logname leaves baseLogger null.
            final int idx = logname.lastIndexOf('.');
            // Without a dot, a logname such as "trace" gives "com.rendato.trace".
            if (idx != -1)
                basename = "com.rendato." + logname.substring(idx + 1) + "." + logname.substring(0, idx);
            else
                basename = "com.rendato." + logname;

            baseLogger = Logger.getLogger(basename);
            if (!baseLogger.isInfoEnabled())
                baseLogger.setLevel(Level.INFO);
        }
    }

    protected Logger getLogger(final String moduleName)
    {
        // Null asks for the base logger, which is itself null when logname was empty.
        if (moduleName == null)
            return baseLogger;
        Logger logger;
        synchronized (Log4jOutput.class)
        {
            logger = loggers.get(moduleName);
        }
        if (logger == null)
        {
            synchronized (Log4jOutput.class)
            {
                // Looked up again under the lock because another thread may have created and
                // cached the logger between the two synchronized blocks.
                logger = loggers.get(moduleName);
                if (logger == null)
                {
                    logger = Logger.getLogger(makeLoggerName(moduleName));
                    if (!logger.isInfoEnabled())
                        logger.setLevel(Level.INFO);
                    loggers.put(moduleName, logger);
                }
            }
        }
        return logger;
    }

    @Override
    protected String formatMessage(final String moduleName, final String string, final Object[] data)
    {
        if (data != null)
        {
            try
            {
                // With data {3}, the pattern "Opened {0} files" gives "Opened 3 files"; any
                // failure, including a bad pattern, falls back to the raw string, and unlike the
                // base class no date, thread or caller prefix is added.
                final MessageFormat messageFormat = new MessageFormat(string);
                messageFormat.setLocale(locale);
                return messageFormat.format(data);
            }
            catch (Throwable e)
            {
                Logger.getLogger("com.ca").error(e, e);
            }
        }
        return string;
    }

    protected String makeLoggerName(final String moduleName)
    {
        // "log4j:org.foo" gives "org.foo"; "QUERY" with basename "com.rendato.log.server" gives
        // "com.rendato.log.server.QUERY".
        if (moduleName.startsWith(NAME_PREFIX))
            return moduleName.substring(NAME_PREFIX.length());
        return basename + "." + moduleName;
    }

    public void logEntry(String moduleName, String string, Object[] data)
    {
        final Logger logger = getLogger(moduleName);
        // A null logger drops the entry, and so does a logger with INFO disabled, even for entries
        // that would be logged at ERROR.
        if (logger != null && logger.isInfoEnabled())
            logEntry(logger, moduleName, string, data);
    }

    public void logEntry(String moduleName, Class<?> loggingClass, String propertyTag, Object[] data)
    {
        final Logger logger = getLogger(moduleName);
        if (logger != null && logger.isInfoEnabled())
        {
            // The class name is pushed on the NDC so that layouts showing the context print it,
            // and it is popped after the entry is written.
            NDC.push(loggingClass.getName());
            final String string = getResourceString(loggingClass, propertyTag);
            logEntry(logger, moduleName, string, data);
            NDC.pop();
        }
    }

    public void formatOutput(PrintWriter out, boolean html, Locale newLocale, final String logNameExt)
    {
        out.println("Log is output to Log4j");
    }

    private void logEntry(final Logger logger, final String moduleName, final String string, final Object[] data)
    {
        Level level = Level.INFO;
        String FQCN = _FQCN;
        final StackTraceElement[] st = Thread.currentThread().getStackTrace();
        // The walk starts at index 2, past getStackTrace and this method. Frames named error or
        // debug set the level as they pass. The first frame from outside java., ClientLog and the
        // log package ends the walk.
        for (int i = 2; i < st.length; i++)
        {
            final StackTraceElement se = st[i];
            final String method = se.getMethodName();
            if ("log".equals(method) || "dlog".equals(method))
            {
                continue;
            }
            else if ("error".equals(method))
            {
                level = Level.ERROR;
            }
            else if ("debug".equals(method))
            {
                // DEBUG is only chosen when the logger has it enabled; otherwise the entry stays
                // at INFO.
                if (logger.isDebugEnabled())
                    level = Level.DEBUG;
            }
            else if ("info".equals(method) || "logEntry".equals(method) || "logException".equals(method))
            {
                // INFO was already set
            }
            else
            {
                // Special case methods like access$000
                if (method != null && method.startsWith("access$"))
                {
                    continue;
                }
                final String cls = se.getClassName();
                if (!(cls.startsWith("java.") || cls.startsWith("com.rendato.spectrum.app.web.util.ClientLog") || cls.startsWith("com.rendato.util.log")))
                {
                    // The chosen frame is the one just below the caller, given as class.method,
                    // which Log4j uses to locate the caller.
                    FQCN = st[i - 1].getClassName() + "." + st[i - 1].getMethodName();
                    break;
                }
            }
        }
        // INFO is not rechecked because the public callers already tested isInfoEnabled.
        if (level == Level.INFO || logger.isEnabledFor(level))
            logger.log(FQCN, level, formatMessage(moduleName, string, data), null);
    }

    /**
     * Clearing and closing do nothing here; the output lives in Log4j's appenders.
     */
    public void clearLog(final String logNameExt)
    {
    }

    public void clearAllLogs()
    {
    }

    public void close()
    {
    }

    @Override
    public void setLevel(final String name, final boolean on, final boolean minLevelOn, final boolean modLevelOn, final boolean maxLevelOn)
    {
        if (name.startsWith(NAME_PREFIX))
        {
            // A module switched off gets ERROR; a module switched on gets ALL if max is set, else
            // DEBUG if mod, else INFO if min, else ERROR. For example, on with only min gives
            // INFO.
            final Level level = !on ? Level.ERROR : maxLevelOn ? Level.ALL : modLevelOn ? Level.DEBUG : minLevelOn ? Level.INFO : Level.ERROR;
            // a comma separated list of logger names can be set with same level at a time
            final String[] sa = name.substring(NAME_PREFIX.length()).split(",");
            for (final String n : sa)
            {
                try
                {
                    // Errors are swallowed per name so one failing name does not stop the rest of
                    // the list.
                    Logger.getLogger(n).setLevel(level);
                }
                catch (Error e)
                {
                }
            }
        }
    }
}
