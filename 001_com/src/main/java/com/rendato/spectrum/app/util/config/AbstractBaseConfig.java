package com.rendato.spectrum.app.util.config;

import com.rendato.util.log.DebugLog;

/**
 * Provide common methods for config implementations
 * but doesn't provide any specific configuration.
 */
public abstract class AbstractBaseConfig
{
    /** Configuration logging module name */
    public static String DEBUG_MODULE_NAME = "Configuration";

    /** Configuration private data logging module name */
    public static String PRIV_DEBUG_MODULE_NAME = "ConfigPrivs";
    
    /**
     * Platform line separator, for example "\r\n" on Windows and "\n" on Unix.
     */
    protected static final String ls = System.getProperty("line.separator");

    /**
     * Name of this item as used by factory methods.
     */
    protected String name;

    /**
     * Creates a new AbstractBaseConfig object with base one.
     */
    protected AbstractBaseConfig()
    { }

    /**
     * Creates a new AbstractBaseConfig object via cloning.
     */
    protected AbstractBaseConfig(AbstractBaseConfig from)
    {
        // Copies only the name. Subclasses copy their own fields in their own copy constructors.
        name = from.name;
    }

    /*
     * AbstractBaseConfig name accessors.
     */

    /**
     * Get the name of this item.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Set the name of this item.
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /*
     * AbstractBaseConfig debug logging
     */
    public static final void log(String message)
    {
        DebugLog.log(DEBUG_MODULE_NAME, message);
    }

    public static final boolean debugOn()
    {
        // Short-circuit: when DEBUG_MIN is false, the per-module lookup is skipped entirely.
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    public static final void privLog(String message)
    {
        // A separate module, so private configuration data is logged only when that module is
        // enabled on its own.
        DebugLog.log(PRIV_DEBUG_MODULE_NAME, message);
    }

    public static final boolean privDebugOn()
    {
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(PRIV_DEBUG_MODULE_NAME);
    }
}
