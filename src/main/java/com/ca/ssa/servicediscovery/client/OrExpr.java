/*
 * Or-expression node that visits, compares, checks and deep-copies its criteria using the helpers
 * from LogicalOperator.
 */
package com.ca.ssa.servicediscovery.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Logical expression that has logical "or" semantics.
 */
@XmlRootElement(name = "orExpr")
public final class OrExpr extends LogicalOperator {

    private static final long serialVersionUID = 260L;

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this, true);
        this.acceptCriteria(visitor);
        visitor.visit(this, false);
    }

    @Override
    public boolean isEqualWith(Object obj) {
        // The base check accepts any LogicalOperator with pairwise-equal criteria, so the type
        // test here keeps an and-expression with the same criteria from comparing equal.
        if (!super.isEqualWith(obj)) {
            return false;
        }
        return (obj instanceof OrExpr);
    }

    @Override
    public String toString() {
        return super.toString("OrExpr");
    }

    @Override
    public boolean isReasonableCriterion() {
        // A null or empty list is not reasonable, and one unreasonable child makes the whole
        // expression unreasonable.
        if ((this.getCriteria() == null) || (this.getCriteria().size() == 0)) {
            return false;
        }
        for (Criterion criterion : this.getCriteria()) {
            if (!criterion.isReasonableCriterion()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Object clone() {
        OrExpr orExpr = new OrExpr();

        // Each criterion is cloned on its own so the copy shares no nodes, and a null list stays
        // null in the copy.
        if (this.getCriteria() != null) {
            List<Criterion> criteria = new ArrayList<Criterion>();
            for (Criterion item : this.getCriteria()) {
                criteria.add((Criterion) item.clone());
            }
            orExpr.setCriterias(criteria);
        }
        return orExpr;
    }
}
