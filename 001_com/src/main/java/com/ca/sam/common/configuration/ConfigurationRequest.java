/*
 * Carries a serializable request that names one configuration area and holds a Properties bag of
 * items. It also defines two servlet path constants, one for fetching configuration and one for
 * setting it. The constructor fixes both fields, and the getters and toString only read them.
 */
package com.ca.sam.common.configuration;

import java.io.Serializable;
import java.util.Properties;

public final class ConfigurationRequest implements Serializable {

    private static final long serialVersionUID = 350L;
    public static final String DEFAULT_SERVLET  = "topo/getConfiguration";
    public static final String SET_SERVLET  = "topo/setConfiguration";
    /**
     * Stored as the reference the caller passed, so later changes to that Properties object show
     * through this request; the constructor does not check it, so it may be null.
     */
    private final Properties configurationItems;
    private final ConfigurationType type;

    public static enum ConfigurationType {
        EEM,
        EMAIL,
        HELPDESK,
        PROCESSAUTOMATION,
        MOBILEUI,
        USMWEBVIEW,
        REPORT
    }

    public ConfigurationRequest(ConfigurationType type, Properties items){
       configurationItems = items;
       this.type = type;
    }

    public String toString(){
        StringBuilder buf = new StringBuilder();
        final String NL = "\n";

        buf.append("[ ");

        // The type and the Properties are each printed in their own string form, one per line,
        // between square brackets.
        buf.append(getClass().getSimpleName() + " :" + NL);
        buf.append("Configuration Type = " + type + NL);
        buf.append("Items = " + configurationItems + NL);

        buf.append(" ]");
        return buf.toString();
    }

    public ConfigurationType getConfigurationType() {
        return type;
    }

    public Properties getConfigurationItems() {
        return configurationItems;
    }
}
