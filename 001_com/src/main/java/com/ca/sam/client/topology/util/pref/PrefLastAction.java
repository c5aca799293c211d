/*
 * Stores an action name as a plain String in value, written to and read from XML as is, with no
 * conversion.
 */
package com.ca.sam.client.topology.util.pref;

/**
 * Custom preference item.
 */
public class PrefLastAction extends PrefLast {

    public PrefLastAction() {
    }

    public PrefLastAction(boolean bUseLast, String actionName) {
        useLast = bUseLast;
        value = actionName;
    }

    @Override
    protected void parseValue(String strValue) {
        value = strValue;
    }

    @Override
    protected String toStringXml() {
        return (String) value;
    }

    public String getActionName() {
        return (String) value;
    }

}
