/*
 * Stand-in for SSOSystemConfig of the host's single sign-on client (com.rendato.spectrum.app.sso),
 * which is not in this repository. Reads the web application's sign-in settings, a properties file
 * named by the context parameter com.rendato.spectrum.sso.config (default /WEB-INF/sso.properties):
 *   sso.enabled        = true to sign in through the service
 *   sso.implementation = the SSOImplementation class (default SSOImplementation itself)
 * The same file holds the service's own settings (see SSOImplementation).
 */
package com.rendato.spectrum.app.sso;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.ServletContext;

public final class SSOSystemConfig {

    public static final String CONFIG_PARAMETER = "com.rendato.spectrum.sso.config";

    private static final SSOSystemConfig instance = new SSOSystemConfig();

    private final Properties settings = new Properties();
    private String location = "/WEB-INF/sso.properties";

    private SSOSystemConfig() {
    }

    public static SSOSystemConfig getInstance() {
        return instance;
    }

    public synchronized void load(ServletContext context) throws IOException {
        String configured = context.getInitParameter(CONFIG_PARAMETER);
        location = configured != null ? configured : "/WEB-INF/sso.properties";
        settings.clear();
        InputStream in = context.getResourceAsStream(location);
        if (in != null) {
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        }
    }

    public synchronized String getImplementationClass() {
        return settings.getProperty("sso.implementation", SSOImplementation.class.getName());
    }

    public SSOImplementation getImplementationInstance() throws ReflectiveOperationException {
        return (SSOImplementation) Class.forName(getImplementationClass()).getDeclaredConstructor().newInstance();
    }

    /** The web-application path of the service's settings. */
    public synchronized String getPropertiesFileLocation() {
        return location;
    }

    public synchronized boolean isSsoEnabled() {
        return Boolean.parseBoolean(settings.getProperty("sso.enabled"));
    }
}
