/*
 * Holds a request parameter's name and value, both fixed at construction. toString joins them as
 * name=value without encoding, so a null part prints as "null".
 */
package com.rendato.util.net.http;

/**
 * A request parameter: a name and a value.
 */
public class NameValuePair {
    private final String name;
    private final String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
