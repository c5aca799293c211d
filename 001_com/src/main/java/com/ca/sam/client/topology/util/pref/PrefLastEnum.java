/*
 * Stores an enum ordinal as an Integer in value, written to XML as decimal text. Reading
 * non-numeric text makes Integer.parseInt throw NumberFormatException.
 */
package com.ca.sam.client.topology.util.pref;

/**
 * Custom preference item.
 */
public class PrefLastEnum extends PrefLast {

    public PrefLastEnum() {
    }

    public PrefLastEnum(boolean bUseLast, int bPrefOrdinal) {
        this.useLast = bUseLast;
        this.value = new Integer(bPrefOrdinal);
    }

    @Override
    protected void parseValue(String strValue) {
        value = Integer.parseInt(strValue);
    }

    @Override
    protected String toStringXml() {
        return Integer.toString((Integer) value);
    }

    public int getOrdinal() {
        return (Integer) value;
    }

}
