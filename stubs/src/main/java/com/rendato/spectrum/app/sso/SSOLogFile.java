/*
 * Stand-in for SSOLogFile of the host's single sign-on client (com.rendato.spectrum.app.sso), which
 * is not in this repository: the debug log of the sign-in, appended to the file the service names.
 */
package com.rendato.spectrum.app.sso;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public final class SSOLogFile {

    private static PrintWriter out;
    private static boolean debug;

    private SSOLogFile() {
    }

    /** A null or empty file name logs nothing. */
    public static synchronized void startLogging(String fileName) throws IOException {
        stopLogging();
        if (fileName != null && fileName.length() > 0) {
            out = new PrintWriter(new FileWriter(fileName, true), true);
        }
    }

    public static synchronized void stopLogging() {
        if (out != null) {
            out.close();
            out = null;
        }
    }

    public static synchronized void setDebug(boolean on) {
        debug = on;
    }

    public static synchronized void logDebug(String text) {
        if (debug && out != null) {
            out.println(new Date() + " " + text);
        }
    }
}
