/*
 * A leaf criterion that relates a source attribute to a target attribute through an operator
 * string, all three required in the XML. It visits itself once with no open or close calls,
 * compares its three fields null-aware, and judges itself reasonable from the operator's negated
 * flag. Cloning copies the three strings.
 */
package com.ca.ssa.servicediscovery.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "sourceAttribute",
    "operator",
    "targetAttribute"
})
@XmlRootElement(name = "condition")
public final class Condition extends Criterion {

    private static final long serialVersionUID = 260L;

    @XmlElement(required = true)
    private String sourceAttribute;

    @XmlElement(required = true)
    private String operator;

    @XmlElement(required = true)
    private String targetAttribute;

    @Override
    public void accept(final Visitor pVisitor) {
        pVisitor.visit(this);
    }

    public String getSourceAttribute() {
        return sourceAttribute;
    }

    public String getOperator() {
        return operator;
    }

    public String getTargetAttribute() {
        return targetAttribute;
    }

    public void setSourceAttribute(final String value) {
        this.sourceAttribute = value;
    }

    public void setOperator(final String value) {
        this.operator = value;
    }

    public void setTargetAttribute(final String value) {
        this.targetAttribute = value;
    }

    @Override
    public boolean isEqualWith(final Object pObject) {
        if (this == pObject)
            return true;
        if (pObject == null)
            return false;
        if (!(pObject instanceof Condition))
            return false;
        final Condition other = (Condition)pObject;
        // Each field is compared so that two nulls count as equal and a null never equals a
        // non-null value; the order of the checks does not change the result.
        if (operator == null) {
            if (other.operator != null)
                return false;
        }
        else if (!operator.equals(other.operator))
            return false;
        if (sourceAttribute == null) {
            if (other.sourceAttribute != null)
                return false;
        }
        else if (!sourceAttribute.equals(other.sourceAttribute))
            return false;
        if (targetAttribute == null) {
            if (other.targetAttribute != null)
                return false;
        }
        else if (!targetAttribute.equals(other.targetAttribute))
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "Condition [operator=" + operator + ", sourceAttribute=" + sourceAttribute + ", targetAttribute=" + targetAttribute + "]";
    }

    @Override
    public boolean isReasonableCriterion() {
        // The string is looked up through DroolOperator, e.g. "has-prefix" gives HAS_PREFIX, which
        // is not negated, so the result is true; "does-not-equal" gives false. An unknown or null
        // operator makes the lookup throw IllegalArgumentException.
        return !DroolOperator.getDroolOperator(getOperator()).isNegated();
    }

    @Override
    public Object clone() {
        // Copying the String references gives an independent condition, because Strings are
        // immutable.
        final Condition condition = new Condition();
        condition.setOperator(getOperator());
        condition.setSourceAttribute(getSourceAttribute());
        condition.setTargetAttribute(getTargetAttribute());
        return condition;
    }

}
