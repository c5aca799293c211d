package com.ca.ssa.servicediscovery.client;

import java.io.Serializable;

/**
 * Structural comparison goes through isEqualWith. Neither equals nor hashCode is overridden here.
 */
public abstract class Criterion implements ServiceDiscoveryRule, Serializable, Cloneable {

    private static final long serialVersionUID = 260L;

    public Criterion() {
        super();
    }

    public abstract boolean isEqualWith(final Object pObject);

    public abstract void accept(final Visitor pVisitor);

    /**
     * Helper method for clients: Sanity check. It may incorrect to define first mask entities level, second son entities level, if not reasonable
     * criterion is met.
     * 
     * @return False if client did not make any assumptions about mapping source and target entities, or if such filtering is of no use.
     */
    public abstract boolean isReasonableCriterion();

    /**
     * Returns null. Every concrete criterion must override this to return a real copy.
     */
    @Override
    public Object clone() {
        return null;
    }
}
