/*
 * Mutable serializable record describing one revision of a tenant's rules: an id, the revision
 * number, a production flag, and who changed it and when; every field is a boxed type, so each
 * stays null until its setter is called.
 */
package com.ca.sam.common.servicediscovery;

import java.io.Serializable;
import java.util.Date;

public class RulesVersionInfo implements Serializable {

    private static final long serialVersionUID = 260L;

    private Integer rulesId;

    private String tenant;

    private Integer revision;

    private Boolean production;

    /**
     * Milliseconds since the epoch, since toString passes the value straight to new Date(long).
     */
    private Long dateOfChange;

    private String userOfChange;

    public Integer getRulesId() {
        return rulesId;
    }

    public void setRulesId(Integer rulesId) {
        this.rulesId = rulesId;
    }

    public String getTenant() {
        return tenant;
    }

    public void setTenant(String tenant) {
        this.tenant = tenant;
    }

    public Integer getRevision() {
        return revision;
    }

    public void setRevision(Integer revision) {
        this.revision = revision;
    }

    public Boolean getProduction() {
        return production;
    }

    public void setProduction(Boolean production) {
        this.production = production;
    }

    public Long getDateOfChange() {
        return dateOfChange;
    }

    public void setDateOfChange(Long dateOfChange) {
        this.dateOfChange = dateOfChange;
    }

    public String getUserOfChange() {
        return userOfChange;
    }

    public void setUserOfChange(String userOfChange) {
        this.userOfChange = userOfChange;
    }

    @Override
    public java.lang.String toString() {

        StringBuilder buf = new StringBuilder();

        buf.append("[");
        buf.append(this.getClass().getSimpleName() + " :");
        buf.append("rulesID=" + rulesId);
        buf.append("tenant=" + tenant);
        buf.append("revision=" + revision);
        buf.append("production=" + production);
        // The null check is needed because unboxing a null Long for new Date would throw; when
        // null, the parentheses stay empty, giving "dateOfChange=null ()".
        buf.append("dateOfChange=" + dateOfChange + " (" + ((null==dateOfChange)?"":new Date(dateOfChange)) + ")");
        buf.append("userOfChange=" + userOfChange);
        buf.append("]");
        return buf.toString();
    }
}
