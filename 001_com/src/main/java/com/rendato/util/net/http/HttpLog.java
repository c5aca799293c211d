package com.rendato.util.net.http;

import com.rendato.util.log.DebugLog;

/**
 * Debug logging of the HTTP client, under the debug module "HttpClient".
 */
public class HttpLog {

    public static final String DEBUG_MODULE_NAME = "HttpClient";

    static {
        DebugLog.addModule(DEBUG_MODULE_NAME, "HTTP", "HTTP Client", false);
    }

    private HttpLog() {
    }

    public static boolean modDebugOn() {
        return DebugLog.DEBUG_MOD && DebugLog.debugOn(DEBUG_MODULE_NAME);
    }

    public static void log(String text) {
        DebugLog.log(DEBUG_MODULE_NAME, text);
    }
}
