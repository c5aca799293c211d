/*
 * Stores an int as an Integer in value, written to XML as decimal text. Non-numeric text on
 * reading makes Integer.parseInt throw NumberFormatException.
 */
package com.ca.sam.client.topology.util.pref;

/**
 * Custom preference item.
 */
public class PrefLastInteger extends PrefLast {

    public PrefLastInteger() {
    }

    public PrefLastInteger(boolean bUseLast, int iPrefVal) {
        this.useLast = bUseLast;
        this.value = new Integer(iPrefVal);
    }

    @Override
    protected void parseValue(String strValue) {
        value = Integer.parseInt(strValue);
    }

    @Override
    protected String toStringXml() {
        return Integer.toString((Integer) value);
    }

    public int getInt() {
        return (Integer) value;
    }

}
