package com.rendato.spectrum.app.web.search.log;

import com.rendato.util.log.DebugLog;

/**
 * Debug log of the search code, written under its own debug module "SearchLog".
 */
public class SearchLog {

    public final static String DEBUG_MODULE_NAME = "SearchLog";

    static {
        if (!DebugLog.isRegisteredModule(DEBUG_MODULE_NAME)) {
            DebugLog.addModule(DEBUG_MODULE_NAME, "SEARCH", "Search", false);
        }
    }

    private SearchLog() {
    }

    /**
     * True when the module is on and a debug level is set.
     */
    public static boolean debugOn() {
        return DebugLog.debugOn(DEBUG_MODULE_NAME) && (DebugLog.DEBUG_MIN || DebugLog.DEBUG_MOD || DebugLog.DEBUG_MAX);
    }

    public static void log(String text) {
        if (debugOn()) {
            DebugLog.log(DEBUG_MODULE_NAME, text);
        }
    }
}
