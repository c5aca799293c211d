package com.rendato.spectrum.app.console.common;

/**
 * This interface can be extended to provide definitions for the common
 * Application, Context and keys for the GCS aplications.
 * 
 */
public interface ContextDefs
{
    /**
     * Application name shared by the console applications that use these definitions.
     */
    public static final String CONSOLE_APP_NAME = "console";
}
