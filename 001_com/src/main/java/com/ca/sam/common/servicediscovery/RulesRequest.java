/*
 * Immutable serializable request carrying a tenant name and an infoOnly flag, with a one-line
 * toString for logs.
 */
package com.ca.sam.common.servicediscovery;

import java.io.Serializable;

public final class RulesRequest implements Serializable {

    private static final long serialVersionUID = 260L;

    private String tenant;

    /**
     * A boxed Boolean, so null is allowed; String.valueOf in toString prints it as "null" in that
     * case.
     */
    private Boolean infoOnly;

    /**
     * Neither argument is checked, so either may be null.
     */
    public RulesRequest(String tenant, Boolean infoOnly) {
        this.tenant = tenant;
        this.infoOnly = infoOnly;
    }

    public String getTenant() {
        return tenant;
    }

    public Boolean getInfoOnly() {
        return infoOnly;
    }

    @Override
    public java.lang.String toString() {

        StringBuilder buf = new StringBuilder();

        buf.append("[");
        buf.append(this.getClass().getSimpleName() + " :");
        buf.append(" tenant=" + tenant);
        buf.append(", infoOnly=" + String.valueOf(infoOnly));
        buf.append("]");
        return buf.toString();
    }
}
