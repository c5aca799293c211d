/*
 * Adds repeater appenders on top of the Log4j output: when a debug module is switched on with the
 * separate or custom option, an extra rolling-file appender is attached to that module's logger.
 * The setLevel overloads first let the parent adjust levels, then add or remove these appenders.
 * The SEPARATE appender is named from the module abbreviation and writes its own file. The CUSTOM
 * appender has one fixed name and file, and is looked up across all loggers so one instance is
 * shared. Module loggers are read from the parent's cache under the Log4jOutput class lock, and
 * are created through getLogger when a repeater needs one.
 */
package com.rendato.util.log;

import java.util.Enumeration;
import java.util.Locale;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class Log4jOutputWithRepeater extends Log4jOutput
{
    private enum REPEATER
    {
         SEPARATE,  // Special Debug repeater with its own file
         CUSTOM     // Debug repeater without own file that goes to one file with other trace output
    }

    /**
     * For module "QUERY" the file is "dbg-rpt-query.log".
     */
    private static final String REPEATER_FILE_NAME_PREFIX = "dbg-rpt-";
    /**
     * Appender names take the form "RPT_QUERY" or, for the shared custom one, "RPT_CUSTOMLOG".
     */
    private static final String REPEATER_APPENDER_NAME_PREFIX = "RPT_";
    private static final String CUSTOM_DEBUG_LOG_APPENDER_NAME = "CUSTOMLOG";

    private static String makeRepeaterAppenderName(String moduleName)
    {
        return REPEATER_APPENDER_NAME_PREFIX + moduleName;
    }

    private static String makeRepeaterFileName(String moduleName)
    {
        // A fixed English locale keeps lowercasing from depending on the default locale.
        return REPEATER_FILE_NAME_PREFIX + moduleName.toLowerCase(Locale.ENGLISH) + ".log";
    }

    public Log4jOutputWithRepeater(String path, String logname)
    {
        super(path, logname);
    }

    @Override
    public void setLevel(String name, boolean on, boolean minLevelOn, boolean modLevelOn, boolean maxLevelOn)
    {
        // When the module is switched off, its repeaters are removed, with the name also used as
        // the abbreviation.
        setLevelImpl(name, on, minLevelOn, modLevelOn, maxLevelOn, !on);
    }

    @Override
    public void setLevel(String name, String abbrev, boolean on, boolean minLevelOn, boolean modLevelOn, boolean maxLevelOn, boolean separateOn, boolean customOn)
    {
        // No reset here because the next call decides which repeaters remain; each repeater is
        // kept only if the module is on.
        setLevelImpl(name, on, minLevelOn, modLevelOn, maxLevelOn, false);
        setLogRepeater(name, abbrev, on && separateOn, on && customOn);
    }

    private void setLevelImpl(String name, boolean on, boolean minLevelOn, boolean modLevelOn, boolean maxLevelOn, boolean resetRepeaters)
    {
        // Note: We assume that underlying Log4jOutput impl will set the levels for all loggers
        // to the specified level so we only have to deal with removing repeating appenders.
        super.setLevel(name, on, minLevelOn, modLevelOn, maxLevelOn);

        if (resetRepeaters)
        {
            setLogRepeater(name, name, false, false);
        }
    }

    protected void setLogRepeater(String moduleName, String moduleAbbrev, boolean bSeparate, boolean bCustom)
    {
        Logger moduleLogger;
        synchronized (Log4jOutput.class)
        {
            // Only the cache is read, so a module that never logged has no logger and nothing to
            // remove.
            moduleLogger = loggers.get(moduleName);
        }
        boolean bRepeatNeeded = bSeparate || bCustom;

        if (false == bRepeatNeeded)
        {
            if (null == moduleLogger)
            {
                // With null logger, debug module was never activated so nothing to remove.
            }
            else
            {
                // Both flags are false at this point, so both removals run. The SEPARATE removal
                // works by module name, so the appender named from the abbreviation is removed as
                // well.
                if (false == bCustom)
                {
                    removeRepeaterAppender(moduleLogger, moduleName, REPEATER.CUSTOM);
                }
                if (false == bSeparate)
                {
                    removeRepeaterAppender(moduleLogger, moduleName, REPEATER.SEPARATE);
                    moduleLogger.removeAppender(makeRepeaterAppenderName(moduleAbbrev));
                }
            }
            return;
        }

        // repeating one or both kinds.. need a logger...
        if (null == moduleLogger)
        {
            // getLogger creates and caches the logger; it returns null only for a null module name
            // when no base logger exists.
            moduleLogger = getLogger(moduleName);

            if (null == moduleLogger)
            {
                String errmsg = "Failed to find logger for a debug module.  moduleName='" + moduleName + "'";
                if (Logger.getRootLogger().isEnabledFor(Level.ERROR))
                {
                    Logger.getRootLogger().error(errmsg);
                }
                else
                {
                    // System.err is itself redirected into the "stdout" logger once any
                    // Log4jOutput has been built.
                    System.err.println(errmsg);
                }
                return;
            }
        }
        if (bSeparate)
        {
            addRepeaterAppender(moduleLogger, REPEATER.SEPARATE, moduleName, moduleAbbrev);
        }
        if (bCustom)
        {
            addRepeaterAppender(moduleLogger, REPEATER.CUSTOM, moduleName, moduleAbbrev);
        }
    }

    /**
     * Returns true when something was removed. SEPARATE removes every appender on the logger,
     * except for "CONNMGR", where only its named repeater goes. CUSTOM removes only the shared
     * custom appender.
     */
    private boolean removeRepeaterAppender(Logger logger, String moduleName, REPEATER type)
    {
        boolean bRemoved = false;
        String strAppName = null;
        boolean bRemoveAll = false;
        switch(type)
        {
            case SEPARATE:
                strAppName = makeRepeaterAppenderName(moduleName);
                // CONNMGR only has its named repeater removed
                if("CONNMGR".equals(moduleName))
                    bRemoveAll = false;
                else
                    bRemoveAll = true;
                break;
            case CUSTOM:
                strAppName = makeRepeaterAppenderName(CUSTOM_DEBUG_LOG_APPENDER_NAME);
                break;
            default:
                break;
        }

        if (bRemoveAll || (null != strAppName && null != logger.getAppender(strAppName)))
        {
            // Remove ALL appenders
            if (bRemoveAll)
            {
                Enumeration<Appender> eApps = logger.getAllAppenders();
                if (null != eApps && eApps.hasMoreElements())
                {
                    // One info line is written per attached appender; bRemoved is set only when
                    // the logger has at least one appender.
                    while (eApps.hasMoreElements())
                    {
                        Appender a = eApps.nextElement();
                        logger.info("Removing repeating debug appender. type=" + type.name() +
                            " name=" + strAppName +
                            " logger=" + logger.getName() + " all = " + bRemoveAll);
                    }
                    bRemoved = true;
                }
            }
            else // remove by strAppName
            {
                Appender app = logger.getAppender(strAppName);
                if (null != app)
                {
                    bRemoved = true;
                }
            }
            if (bRemoved)
            {
                // The message is logged before removal, so it still reaches the repeater
                // appenders.
                logger.info("Removed repeating debug appender. type=" + type.name() +
                    " name=" + strAppName +
                    " logger=" + logger.getName() + " all = " + bRemoveAll);
                if(bRemoveAll)
                {
                    logger.removeAllAppenders();
                }
                else // remove by strAppName
                {
                    logger.removeAppender(strAppName);
                }
            }
        }
        return bRemoved;
    }

    /**
     * An appender already attached under the same name is reused and false is returned; otherwise
     * one is made and attached, and the logger level is set to INFO, replacing any level set
     * earlier in setLevelImpl.
     */
    private boolean addRepeaterAppender(Logger logger, REPEATER type, String moduleName, String moduleAbbrev)
    {
        boolean bAdded = false;
        String appenderName = null;
        Appender appender = null;
        switch(type)
        {
            case SEPARATE:
                appenderName = makeRepeaterAppenderName(moduleAbbrev);
                appender = logger.getAppender(appenderName);
                break;
            case CUSTOM:
                appenderName = makeRepeaterAppenderName(CUSTOM_DEBUG_LOG_APPENDER_NAME);
                appender = logger.getAppender(appenderName);
                break;
            default:
                break;
        }
        if(null != appenderName && null == appender)
        {
            appender = makeRepeaterAppender(type, appenderName, moduleAbbrev);
            logger.addAppender(appender);
            logger.setLevel(Level.INFO);
            // Logged after attaching, so this line also goes into the new repeater file.
            logger.info("Added repeating debug appender. type=" + type.name() +
                " name=" + appenderName +
                " logger=" + logger.getName());
            bAdded = true;
        }
        return bAdded;
    }

    /**
     * The moduleName parameter receives the abbreviation from addRepeaterAppender. An appender
     * with the same name on any logger is reused before a new one is built, so the CUSTOM appender
     * is shared by all modules.
     */
    private Appender makeRepeaterAppender(REPEATER type, String appenderName, String moduleName)
    {
        Object o = null;
        switch(type)
        {
            case SEPARATE:
                o = findAppender(appenderName);
                if(null == o)
                {
                    // The new appender is built with a null first argument, the appender name and
                    // the per-module file name.
                    o = new ClonedRollingAppender(null, appenderName, makeRepeaterFileName(moduleName));
                }
                break;
            case CUSTOM:
                o = findAppender(appenderName);
                if(null == o)
                {
                    o = new ClonedRollingAppender(null, appenderName, makeRepeaterFileName(CUSTOM_DEBUG_LOG_APPENDER_NAME));
                }
                break;
            default:
                break;
        }
        return (Appender)o;
    }

    private Appender findAppender(String appenderName)
    {
        Appender appender = null;
        // This is a linear scan over every current logger and each of its appenders, returning the
        // first appender whose name matches.
        Enumeration<Logger> eLoggers = LogManager.getCurrentLoggers();
        while (eLoggers.hasMoreElements())
        {
            Logger logger = eLoggers.nextElement();
            Enumeration<Appender> eAppenders = logger.getAllAppenders();
            while (eAppenders.hasMoreElements())
            {
                appender = eAppenders.nextElement();
                if (null != appender && appenderName.equals(appender.getName()))
                {
                    return appender;
                }
            }
        }
        return null;
    }
}
