package com.rendato.tomcat.authenticator;

import com.rendato.spectrum.app.sso.SSOImplementation;
import com.rendato.spectrum.app.sso.SSOSystemConfig;
import com.rendato.util.sso.SSOInfoContainer;

import javax.servlet.ServletContext;

/**
 * Keeps the one SSO implementation in static fields, shared by every caller in the class loader.
 */
public class SSOConnector {

    private static SSOImplementation implementationClass= null;
    private static String connectorConfigFilePath = null;

   /**
    * Method for opening the SSO connection and setting up the interface for interaction with the SSO
    * session interface.
    * 
    * @param servletContext the servlet context to read the configuration from
    * @return the SSO implementation in use
    * @throws Exception if the configuration cannot be loaded or the connections cannot be opened
    */
    public static final SSOImplementation start(ServletContext servletContext) throws Exception
    {
        String customPath = servletContext.getInitParameter("com.rendato.spectrum.root.custom");
        SSOSystemConfig.getInstance().load(servletContext);
        implementationClass = SSOSystemConfig.getInstance().getImplementationInstance();
        connectorConfigFilePath = SSOSystemConfig.getInstance().getPropertiesFileLocation();
        // getRealPath maps the web-app-relative location to a file-system path. The servlet API
        // returns null when it cannot map it.
        connectorConfigFilePath = servletContext.getRealPath(connectorConfigFilePath);
        implementationClass.openConnections(connectorConfigFilePath,customPath);
        // These values are published only after openConnections succeeds, so a failed start leaves
        // them unchanged.
        SSOInfoContainer.setUrlParameter(implementationClass.getSSOCookieNameToWrite());
        SSOInfoContainer.setCookieName(implementationClass.getSSOCookieNameToMaintain());
        SSOInfoContainer.setEnableFailover(implementationClass.getSpectrumFailoverEnabled());
        SSOInfoContainer.setSSOImplementationClass(SSOSystemConfig.getInstance().getImplementationClass());
        SSOInfoContainer.setSSOEnabled(SSOSystemConfig.getInstance().isSsoEnabled());
        return implementationClass;
    }


    public static final void stop() throws Exception {
        // Requires a completed start(); before that the field is null.
        implementationClass.closeConnections();
    }



}
