package com.ca.ssa.servicediscovery.client;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines entities that will be matched by applications managing Service Discovery.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"className", "logicalOperator"})
public final class Entity implements ServiceDiscoveryRule, Serializable, Cloneable {

    private static final long serialVersionUID = 260L;

    /** Java class of entities that will be matched. */
    @XmlElement(required = true)
    private String className;

    /** Expression for matching entities. */
    @XmlElements({@XmlElement(name = "andExpr", type = AndExpr.class),
            @XmlElement(name = "orExpr", type = OrExpr.class)})
    private LogicalOperator logicalOperator;

    // Visits this entity before and after its expression, so a visitor sees the expression nested
    // between the opening and closing calls. With no expression the visitor gets only those two
    // calls.
    public void accept(Visitor visitor) {
        visitor.visit(this, true);
        if (logicalOperator != null) {
            logicalOperator.accept(visitor);
        }
        visitor.visit(this, false);
    }

    /**
     * @return
     *         Value of {@link #className} property.
     */
    public String getClassName() {
        return className;
    }

    /**
     * @return
     *         Value of {@link #logicalOperator} property.
     */
    public LogicalOperator getLogicalOperator() {
        return logicalOperator;
    }

    /**
     * @param inLogicalOperator
     *            Value to which {@link #logicalOperator} property will be set.
     */
    public void setLogicalOperator(LogicalOperator inLogicalOperator) {
        logicalOperator = inLogicalOperator;
    }

    /**
     * @param inClassName
     *            Value to which {@link #className} property will be set.
     */
    public void setClassName(String inClassName) {
        className = inClassName;
    }

    // Compares by class name and expression rather than by equals(). A null field matches only
    // null, so two entities with both fields null compare equal.
    public boolean isEqualWith(Object obj) {

        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof Entity)) return false;
        Entity other = (Entity) obj;
        if (className == null) {
            if (other.className != null) return false;
        } else if (!className.equals(other.className)) return false;

        if (logicalOperator == null) {
            if (other.logicalOperator != null) return false;
        } else if (!logicalOperator.isEqualWith(other.logicalOperator)) return false;

        return true;
    }

    @Override
    public String toString() {

        return "Entity [className=" + className + ", \n\t\t\t\tlogicalOperator=" + logicalOperator + "]";
    }

    // Deep copy: the expression is cloned, while the class name string is shared. A null
    // expression stays null in the copy.
    @Override
    public Object clone() {
        Entity entity = new Entity();
        entity.setClassName(this.getClassName());
        if (this.getLogicalOperator() != null) {
            entity.setLogicalOperator((LogicalOperator) this.getLogicalOperator().clone());
        }
        return entity;
    }
}
