/*
 * Stores a Boolean in value. On reading, only the text "true" in any letter case gives true, and
 * any other text gives false.
 */
package com.ca.sam.client.topology.util.pref;

/**
 * Custom preference item.
 */
public class PrefLastBoolean extends PrefLast {

    public PrefLastBoolean() {
    }

    public PrefLastBoolean(boolean bUseLast, boolean bPrefVal) {
        useLast = bUseLast;
        value = bPrefVal;
    }

    @Override
    protected void parseValue(String strValue) {
        value = Boolean.parseBoolean(strValue);
    }

    @Override
    protected String toStringXml() {
        return Boolean.toString((Boolean) value);
    }

    public boolean getBoolean() {
        return (Boolean) value;
    }

}
