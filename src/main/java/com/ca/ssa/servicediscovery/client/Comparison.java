package com.ca.ssa.servicediscovery.client;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Compares one property of the current class with a constant value. propOrder fixes the XML
 * element order to name, operator, value. The value may be left out for the null-test operators.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "name",
    "operator",
    "value"
})
@XmlRootElement(name = "comparison")
public final class Comparison extends Criterion {

    private static final long serialVersionUID = 260L;

    @XmlElement(required = true)
    private String name;

    @XmlElement(required = true)
    private String operator;

    private String value;

    @Override
    public void accept(final Visitor pVisitor) {
        pVisitor.visit(this);
    }

    public String getName() {
        return name;
    }

    public String getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }

    public void setName(final String value) {
        this.name = value;
    }

    public void setOperator(final String value) {
        this.operator = value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    // Null-safe comparison of name, operator and value, as in Condition.
    @Override
    public boolean isEqualWith(final Object pObject) {
        if (this == pObject)
            return true;
        if (!(pObject instanceof Comparison))
            return false;
        final Comparison other = (Comparison)pObject;
        return same(name, other.name) && same(operator, other.operator) && same(value, other.value);
    }

    private static boolean same(final String a, final String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String toString() {
        return "Comparison [name=" + name + ", operator=" + operator + ", value=" + value + "]";
    }

    // A comparison narrows the entities of one class, so it is always a reasonable criterion.
    @Override
    public boolean isReasonableCriterion() {
        return true;
    }

    @Override
    public Object clone() {
        final Comparison comparison = new Comparison();
        comparison.setName(getName());
        comparison.setOperator(getOperator());
        comparison.setValue(getValue());
        return comparison;
    }

}
