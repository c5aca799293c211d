package com.rendato.util.net.http;

/**
 * An HTTP header: a name and a value. Names compare without regard to case.
 */
public class Header extends NameValuePair {

    public Header(String name, String value) {
        super(name, value);
    }

    /** The header line as written on the wire, without the line end. */
    public String toString() {
        return getName() + ": " + (getValue() == null ? "" : getValue());
    }
}
