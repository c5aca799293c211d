/*
 * Holds one rule of an aggregated policy group, made of a percentage, threshold and action plus an
 * alert kind, with a copy that makes fresh boxed values and a comparison that sums per-field
 * differences. Fields start at zero and RISK, so a new rule is complete without setup.
 */
package com.ca.sam.common.policy;

import com.rendato.util.log.ErrorLog;

import java.io.Serializable;

/**
 * PolicyRuleData - One rule for an aggregated policy group.
 *     Combined into an array of 4 rules for complete group.
 */
public class PolicyRuleData implements Serializable
{
    // for serialization
    static final long serialVersionUID = 2500L;

//
// Data
//
public enum AlertType
{
    RISK,
    QUALITY;

    public static AlertType fromOrdinal(int ord)
    {
        try
        {
            // An ordinal outside 0..1, such as 2 or -1, throws here; the exception is logged and
            // RISK is returned instead.
            return AlertType.class.getEnumConstants()[ord];
        }
        catch (Exception ex)
        {
            ErrorLog.logException("Invalid PolicyRuleData.AlertType.fromOrdinal. Value= " + ord, ex, true);
        }
        return RISK;
    }
}
    /**
     * These defaults keep the getters non-null for new rules, which the group copy relies on when
     * it calls equals on each field's value.
     */
    protected Integer percentage = 0;
    protected Integer threshold = 0;
    protected Integer action = 0;
    // 0=risk 1=quality
    protected AlertType alertType = AlertType.RISK;

//
// Accessors
//
    public Integer getPercentage()
    {
        return this.percentage;
    }
    public void setPercentage(Integer percentage)
    {
        this.percentage = percentage;
    }

    public Integer getThreshold()
    {
        return this.threshold;
    }
    public void setThreshold(Integer threshold)
    {
        this.threshold = threshold;
    }

    public Integer getAction()
    {
        return this.action;
    }
    public void setAction(Integer action)
    {
        this.action = action;
    }

    public AlertType getAlertType()
    {
        return this.alertType;
    }
    public void setAlertType(AlertType alertType)
    {
        this.alertType = alertType;
    }

    public void copyFrom(PolicyRuleData other)
    {
        // Null numeric fields stay null rather than becoming zero; the enum value can be shared as
        // is.
        this.percentage = (null == other.percentage ? null : new Integer(other.percentage));
        this.threshold = (null == other.threshold ? null : new Integer(other.threshold));
        this.action = (null == other.action ? null : new Integer(other.action));
        this.alertType = other.alertType;
    }

    public int compareTo(PolicyRuleData other)
    {
        int iDiff = 0;
        // Counts the differing fields: the three numeric ones and the alert type.
        iDiff += AbstractPolicyTypeData.compareInt(this.percentage, other.percentage);
        iDiff += AbstractPolicyTypeData.compareInt(this.threshold, other.threshold);
        iDiff += AbstractPolicyTypeData.compareInt(this.action, other.action);
        // Enum constants are compared by identity, so a differing alert type adds exactly 1 to the
        // sum.
        iDiff += (this.alertType == other.alertType) ? 0 : 1;
        return iDiff;
    }

    public String toString()
    {
        String str = "percentage=" +  percentage
                    + " threshold=" + threshold
                    + " action=" + action
                    + " alertType=" + alertType;
        return str;
    }
}
