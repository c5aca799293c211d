package com.rendato.spectrum.app.util.config;

import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;

/**
 * This exception represents an error which was encountered by an
 * application component while handling its configuration.
 *
 */
public class ConfigException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * Creates a new ConfigException object.
     */
    public ConfigException()
    { }

    /**
     * Creates a new ConfigException object.
     *
     * @param s the message
     */
    public ConfigException(String s)
    {
        super(s);
    }

    /**
     * Creates a new ConfigException object with a localized message.
     *
     * @param tag the resource tag of the message
     * @param className
     * @param argList the message arguments
     * @param except
     */
    public ConfigException(String tag, String className, Object[] argList, Throwable except)
    {
        // The message is formatted once, here, using the application locale at construction time.
        // Later locale changes do not alter it.
        super(ResourceManager.formatString(tag, argList, LocaleManager.getApplicationLocale()), except);
    }
}
