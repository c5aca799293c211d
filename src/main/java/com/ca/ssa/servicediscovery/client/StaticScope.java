package com.ca.ssa.servicediscovery.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A scope comprising static list of services. */
public final class StaticScope extends Scope {

    private static final long serialVersionUID = 260L;

    /** The services that are in the scope. */
    private List<String> services;

    public StaticScope() {
        this.setOption(ScopeOption.STATIC);
    }

    /**
     * Use this constructor to either create a new StaticScope instance or to copy a StaticScope instance.
     * 
     * @param s
     *          - If this is an instance of a StaticScope, create a copy sharing its list of services.
     *          - If this is an instance of a Scope, create a new StaticScope whose list of services is empty.
     */
    public StaticScope(Scope s) {
        // super(s) copies the option of s, which may be SOURCE, so the option is forced to STATIC
        // afterwards.
        super(s);
        this.setOption(ScopeOption.STATIC);

        if (s instanceof StaticScope) {
            StaticScope ssSrc = (StaticScope) s;
            this.services = ssSrc.services;
        }
    }

    /**
     * @return Value of {@link #services} property.
     */
    public List<String> getServices() {
        // Never returns null: an unset list reads as empty. toString and isEqualWith still tell
        // null from empty.
        if (services == null) {
            return Collections.<String> emptyList();
        } else {
            return services;
        }
    }

    /**
     * @param inServices Value to which {@link #services} property will be set.
     */
    public void setServices(List<String> inServices) {
        services = inServices;
    }

    @Override
    public String toString() {
        
        // Shows at most the first ten services. For example, 25 services print only the first 10.
        final int maxLen = 10;

        final String mask =
                "StaticScope [services=" + (services != null ? services.subList(0, Math.min(services.size(), maxLen))
                        : null) + "]";
        return mask;
    }

    /**
     * Services are compared by position with equals, so order matters. A null list matches only
     * null, not an empty list.
     */
    @Override
    public boolean isEqualWith(Object obj) {
        super.isEqualWith(obj);
        
        if (!(obj instanceof StaticScope)) {
            return false;
        }
        StaticScope other = (StaticScope) obj;
        if (services == null) {
            return other.services == null;
        } else if ((other.services == null) || (services.size() != other.services.size())) {
            return false;
        }
        
        // lists not null
        final int size = services.size();
        for (int i = 0; i < size; i++) {
            if (!services.get(i).equals(other.services.get(i))) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void accept(Visitor visitor) {
        visitor.visit(this);
    }

    /**
     * Unlike the copy constructor, which shares the list, the clone gets its own ArrayList holding
     * the same strings.
     */
    @Override
    public Object clone() {

        StaticScope scope = new StaticScope(this);
        if (this.services != null) {
            List<String> servicesClone = new ArrayList<String>(this.services);
            scope.setServices(servicesClone);
        }
        scope.setOption(this.getOption());
        return scope;
    }
}
