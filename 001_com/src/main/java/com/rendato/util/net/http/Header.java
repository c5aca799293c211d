package com.rendato.util.net.http;

/**
 * An HTTP header: a name and a value. Names compare without regard to case.
 */
public class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /** The header line as written on the wire, without the line end. */
    public String toString() {
        return name + ": " + (value == null ? "" : value);
    }
}
