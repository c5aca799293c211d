/*
 * Registers the AWT debug module with DebugLog once at class load, and reports whether debugging
 * is on for it.
 */
package com.rendato.spectrum.app.awt;

import com.rendato.util.log.DebugLog;

public class AwtDebug {

    public static String DEBUG_MODULE_NAME = "AwtPackage";

    static {
        DebugLog.addModule(DEBUG_MODULE_NAME, "AWT",
                "Drawing Functionality", false);
    }

    public static final boolean debugOn() {
        return (DebugLog.DEBUG_MIN && DebugLog.debugOn(DEBUG_MODULE_NAME));
    }
}
