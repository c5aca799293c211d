package com.rendato.spectrum.app.web.domain;

/**
 * A server domain the web application serves, known by its domain ID.
 */
public class ServerDomain {

    private final long domainID;

    public ServerDomain(long domainID) {
        this.domainID = domainID;
    }

    public long getDomainID() {
        return domainID;
    }

    public String toString() {
        return getClass().getSimpleName() + "[0x" + Long.toHexString(domainID) + "]";
    }
}
