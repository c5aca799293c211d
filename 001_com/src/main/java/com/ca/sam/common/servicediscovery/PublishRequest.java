/*
 * Immutable serializable request that bundles a ClientDrlRules object with the tenant and user it
 * is published for and an infoOnly flag; the constructor sets all four values once, the getters
 * read them back, and toString renders them for logging.
 */
package com.ca.sam.common.servicediscovery;

import com.ca.ssa.servicediscovery.client.ClientDrlRules;

import java.io.Serializable;

public final class PublishRequest implements Serializable {

    private static final long serialVersionUID = 260L;

    private ClientDrlRules rules;

    private String tenant;

    private String user;

    /**
     * infoOnly is a Boolean object rather than a primitive, so it may be null, and toString then
     * prints "null" for it.
     */
    private Boolean infoOnly;

    public PublishRequest(ClientDrlRules rules, String tenant, String user, Boolean infoOnly) {
        this.rules = rules;
        this.tenant = tenant;
        this.user = user;
        this.infoOnly = infoOnly;
    }

    public ClientDrlRules getRules() {
        return rules;
    }

    public String getTenant() {
        return tenant;
    }

    public String getUser() {
        return user;
    }

    public Boolean getInfoOnly() {
        return infoOnly;
    }

    @Override
    public java.lang.String toString() {

        StringBuilder buf = new StringBuilder();
        String NL = "\n";

        buf.append("[ ");
        buf.append(this.getClass().getSimpleName() + " :" + NL);
        buf.append("tenant=" + tenant + NL);
        buf.append("user=" + user + NL);
        buf.append("infoOnly=" + String.valueOf(infoOnly));
        buf.append("rules=" + rules.toString());
        buf.append(" ]");
        return buf.toString();
    }
}
