/*
 * An AND node in a criterion tree that holds child criteria inherited from LogicalOperator. It
 * reports itself to a visitor twice, with true before its children and false after them, so the
 * visitor sees where the group opens and closes.
 */
package com.ca.ssa.servicediscovery.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "andExpr")
public final class AndExpr extends LogicalOperator {

    private static final long serialVersionUID = 260L;

    @Override
    public void accept(final Visitor pVisitor) {
        pVisitor.visit(this, true);
        acceptCriteria(pVisitor);
        pVisitor.visit(this, false);
    }

    /**
     * Equality needs both the inherited criteria comparison and a check that pObject is itself an
     * AndExpr, so a different LogicalOperator subclass with the same children is not equal.
     */
    @Override
    public boolean isEqualWith(final Object pObject) {
        if (super.isEqualWith(pObject)) {
            return pObject instanceof AndExpr;
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString("AndExpr");
    }

    /**
     * A null or empty child list gives false; otherwise one reasonable child is enough, e.g.
     * children judged [false, true] give true.
     */
    @Override
    public boolean isReasonableCriterion() {
        if (getCriteria() == null || getCriteria().size() == 0) {
            return false;
        }

        for (final Criterion criterion : getCriteria()) {
            if (criterion.isReasonableCriterion()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each child is cloned into a new list, so the copy shares no Criterion objects with this one;
     * a null list stays null on the copy.
     */
    @Override
    public Object clone() {
        final AndExpr andExpr = new AndExpr();

        if (getCriteria() != null) {
            final List<Criterion> criteria = new ArrayList<Criterion>();
            for (final Criterion item : getCriteria()) {
                criteria.add((Criterion) item.clone());
            }

            andExpr.setCriterias(criteria);
        }

        return andExpr;
    }
}
