package com.rendato.spectrum.app.console.common;

/**
 * This class contains constants defining privileges for console web applications
 * for authentication of client requests to console application executables.
 */
public abstract class Privileges
{
    /**
     * This is the common privilege scope for console application privileges.
     */
    public final static String CONSOLE_PRIV_SCOPE = "common";
    /**
     * This is a privilege for console application executables that serve web
     * pages and field data request.
     */
    public final static String WEB_SERVER = "web-server";
    /**
     * This is a privilege for console application executables that handle web
     * pages and field data request to modify configuration. This is a subset of
     * the WEB_SERVER privilege.
     */
    public final static String WEB_SERVER_ADMIN = "web-server-admin";
}
