/*
 * Serializable holder for one Properties bag of configuration items, which is null until
 * setConfigurationItems is called.
 */
package com.ca.sam.common.configuration;

import java.io.Serializable;
import java.util.Properties;

public class ConfigurationResponse implements Serializable {
    private static final long serialVersionUID = 350L;

    private Properties configurationItems;

    public String toString(){
        StringBuilder buf = new StringBuilder();
        final String NL = "\n";

        buf.append("[ ");

        buf.append(getClass().getSimpleName() + " :" + NL);
        // Only the item count is printed, not the values; a null bag counts as 0.
        buf.append("#values = " + (configurationItems == null ? 0 : configurationItems.size()) + NL);

        buf.append(" ]");
        return buf.toString();
    }

    public Properties getConfigurationItems() {
        return configurationItems;
    }

    public void setConfigurationItems(Properties configurationItems) {
        this.configurationItems = configurationItems;
    }
}
