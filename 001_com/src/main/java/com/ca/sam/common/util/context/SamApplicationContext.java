/*
 * Declares one compile-time string constant that names the application.
 */
package com.ca.sam.common.util.context;

public interface SamApplicationContext {
    /**
     * Callers inline this constant, so changing it requires recompiling them.
     */
    public static final String APP_NAME = "sam";
}
