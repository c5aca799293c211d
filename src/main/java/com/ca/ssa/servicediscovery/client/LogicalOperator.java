/*
 * Base for the and/or expression types. It holds an ordered list of criteria, which may mix
 * comparisons, conditions and nested expressions. It gives subclasses shared helpers that visit
 * children in list order, compare criteria pairwise and render a capped text form. Subclasses wrap
 * acceptCriteria between their own opening and closing visit calls.
 */
package com.ca.ssa.servicediscovery.client;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * A structured logical expression composed of zero or more criteria. The criteria can be comparisons or further
 * expressions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "criteria")
public abstract class LogicalOperator extends Criterion {

    private static final long serialVersionUID = 260L;

    /**
     * Criteria comprising the expression.
     */
    @XmlElements({@XmlElement(name = "comparison", type = Comparison.class),
            @XmlElement(name = "orExpr", type = OrExpr.class), @XmlElement(name = "andExpr", type = AndExpr.class),
            @XmlElement(name = "condition", type = Condition.class)})
    private List<Criterion> criteria;

    /**
     * @return Value of {@link #criteria} property.
     */
    public final List<Criterion> getCriteria() {
        // Returns the stored list itself, so changes the caller makes show in this expression.
        return criteria;
    }

    /**
     * @param inCriterias Value to which {@link #criteria} property will be set.
     */
    public final void setCriterias(List<Criterion> inCriterias) {
        criteria = inCriterias;
    }

    protected final void acceptCriteria(Visitor visitor) {
        // A null list is skipped, so an expression with no criteria visits nothing between its
        // opening and closing calls.
        if (this.getCriteria() != null) {
            for (Criterion item : this.getCriteria()) {
                item.accept(visitor);
            }
        }
    }

    @Override
    public boolean isEqualWith(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LogicalOperator)) {
            return false;
        }
        LogicalOperator other = (LogicalOperator) obj;
        // A null list equals only another null list, and a null list never equals an empty one.
        if (criteria == null) {
            return other.criteria == null;
        } else if (other.criteria == null) {
            return false;
        }
        // lists not null
        if (criteria.size() != other.criteria.size()) {
            return false;
        }

        final int size = criteria.size();
        // Order matters: criteria [x, y] and [y, x] are unequal even when each item matches
        // somewhere in the other list.
        for (int i = 0; i < size; ++i) {
            // Null items inside the list are not expected
            if (!criteria.get(i).isEqualWith(other.criteria.get(i))) {
                return false;
            }
        }

        return true;
    }

    protected final String toString(String logicalOperator) {
        
        // Output is capped at the first ten criteria. With 15 criteria, the label is followed by
        // ten indented lines and the last five are left out.
        final int maxLen = 10;
        
        String ret = String.format("%s", logicalOperator);

        if (criteria != null) {
            for (int i = 0; i < Math.min(criteria.size(), maxLen); i++) {
                ret = ret + "\n\t\t\t\t\t" + criteria.get(i);
            }
        }
        return ret;
    }
}
