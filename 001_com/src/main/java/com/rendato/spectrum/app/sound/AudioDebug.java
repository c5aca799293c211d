package com.rendato.spectrum.app.sound;

import com.rendato.util.log.DebugLog;

/**
 * Implements the global debug switch for the AudioPlayer package.
 * 
 */
public class AudioDebug
{
    public static String DEBUG_MODULE_NAME = "AudioPackage";

    /* register the debug module */
    static {
        // Runs once when the class loads, before any debugOn call can query the module.
        DebugLog.addModule(DEBUG_MODULE_NAME, "AUDIO", "Audio Lookup", false);
    }

    /* debug output */ 
    public static final boolean debugOn() 
    {
        // DEBUG_MIN is checked first, so the per-module lookup is skipped when it is false.
        return DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    public static final void log(String message) 
    {
        DebugLog.log(DEBUG_MODULE_NAME,message);
    }
}
