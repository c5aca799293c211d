package com.ca.ssa.servicediscovery.client;

import java.io.Serializable;

/**
 * Defines scope options of service discovery rules.
 */
public class Scope implements ServiceDiscoveryRule, Serializable, Cloneable {

    private static final long serialVersionUID = 260L;

    /** A scope specifies the set of services that the rule will match. */
    private ScopeOption option;

    /** Default scope is SOURCE. */
    public Scope() {
        option = ScopeOption.SOURCE;
    }

    /**
     * Goes through setOption, so STATIC is rejected for a plain Scope. A null option is accepted.
     */
    public Scope(ScopeOption opt) {
        setOption(opt);
    }

    /**
     * Use this constructor to e.g, convert a Scope instance to StaticScope
     * 
     * @param s 
     *          - Instance to be copied.
     */
    public Scope(Scope s) {
        // Assigned directly rather than through setOption. StaticScope(Scope) calls this with a
        // possibly SOURCE scope before switching itself to STATIC, and setOption would reject
        // SOURCE on a StaticScope.
        option = s.getOption();
    }

    /**
     * Compares only the option. A null argument is not a Scope and returns false.
     */
    public boolean isEqualWith(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Scope)) {
            return false;
        }
        if (option != ((Scope) obj).getOption()) {
            return false;
        }

        return true;
    }

    /**
     * Set option for scope.
     * 
     * @param opt
     *          - Scope option. Cannot be STATIC if called from non StaticScope instance.
     */
    public final void setOption(ScopeOption opt) {
        // Ties the option to the class: STATIC only on a StaticScope, and only STATIC there. Null
        // counts as non-STATIC, so a plain Scope accepts it and a StaticScope rejects it.
        if (ScopeOption.STATIC == opt && !(this instanceof StaticScope)) {
            throw new IllegalArgumentException("Trying to set option to STATIC for non StaticScope instance.");
        } else if (ScopeOption.STATIC != opt && (this instanceof StaticScope)) {
            throw new IllegalArgumentException(String.format("Trying to set option of StaticScope instance to '%s'.",
                    opt));
        }
        this.option = opt;
    }

    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * @return Value of {@link #option} property.
     */
    public final ScopeOption getOption() {
        return option;
    }

    @Override
    public String toString() {

        return "Scope [option=" + option + "]";
    }

    /**
     * Always yields a plain Scope with the same option. StaticScope overrides this to keep its
     * services.
     */
    @Override
    public Object clone() {

        return new Scope(this);
    }

}
