/*
 * Holds one unscoped relationship rule: a semantic linking a source entity to a target entity, an
 * optional and/or condition, a scope, the set of semantics it is based on, and enabled and
 * reversed flags, all bound to XML through JAXB field access. accept walks the rule for a Visitor,
 * announcing the rule before and after its children. isEqualWith and clone compare and deep-copy
 * every part, delegating to the parts' own isEqualWith and clone. The reversed flag swaps which
 * entity's class name is reported as source and target.
 */
package com.ca.ssa.servicediscovery.client;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This class defines an unscoped relationship rule.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"name", "semantic", "source", "target", "condition", "scope", "basedOnSemantic", "enabled",
        "reversed"})
@XmlRootElement(name = "unscopedRel")
public final class UnscopedRelationship implements ServiceDiscoveryRule, Serializable, Cloneable, InspectedItem {
    /**
     * Internal semantic used for the "same as origin" unscoped relationship.
     */
    public static final String SAME_AS_ORIGIN_SEMANTIC = "SOI_SD_INTERNAL_SAME_AS_ORIGIN";

    private static final long serialVersionUID = 0x104L;
    @XmlAttribute(name = "name", required = true)
    private String name;

    @XmlElement(required = true)
    private String semantic;

    @XmlElement(name = "source", required = true)
    private Entity source;

    @XmlElement(name = "target", required = true)
    private Entity target;

    // Holds either an AndExpr or an OrExpr depending on which XML element is present; null when
    // the rule has no condition, which accept, isEqualWith and clone all allow.
    @XmlElements({@XmlElement(name = "andExpr", type = AndExpr.class),
            @XmlElement(name = "orExpr", type = OrExpr.class)})
    private LogicalOperator condition;

    // Left null until set; isEqualWith treats null and an empty set as different.
    @XmlElement(name = "basedOnSemantic")
    private Set<String> basedOnSemantic;

    // Rules start enabled, so an absent enabled attribute in XML leaves the rule on.
    @XmlAttribute(name = "enabled")
    private boolean enabled = true;

    // When true, getSourceClassName and getTargetClassName swap the two entities' class names; the
    // source and target fields themselves are not swapped.
    @XmlAttribute(name = "reversed")
    private boolean reversed;

    // Starts as an empty Scope rather than null, yet accept, isEqualWith and clone each allow a
    // null scope set through setScope.
    @XmlJavaTypeAdapter(JaxbScopeAdapter.class)
    private Scope scope = new Scope();

    // Calls visitor.visit(this, true) first, then source, target, condition and scope in that
    // order, and visit(this, false) last, so a visitor sees the entities before the condition that
    // refers to them. Source and target are used without null checks and must be set before
    // calling.
    public void accept(final Visitor visitor) {
        visitor.visit(this, true);
        this.source.accept(visitor);
        this.target.accept(visitor);
        if (this.condition != null) {
            this.condition.accept(visitor);
        }
        if (this.scope != null) {
            this.scope.accept(visitor);
        }
        visitor.visit(this, false);
    }

    @Override
    public String getSemantic() {
        return this.semantic;
    }

    public Scope getScope() {
        return this.scope;
    }

    public Entity getSource() {
        return this.source;
    }

    public void setSource(final Entity inSource) {
        this.source = inSource;
    }

    public Entity getTarget() {
        return this.target;
    }

    public void setTarget(final Entity inTarget) {
        this.target = inTarget;
    }

    public LogicalOperator getCondition() {
        return this.condition;
    }

    public void setCondition(final LogicalOperator inCondition) {
        this.condition = inCondition;
    }

    public void setSemantic(final String inSemantic) {
        this.semantic = inSemantic;
    }

    public void setScope(final Scope inScope) {
        this.scope = inScope;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    // Compares name, condition, scope, semantic, source, target, basedOnSemantic, enabled and
    // reversed; each object field must be null on both sides or match, with condition, scope,
    // source and target compared by their own isEqualWith and the rest by equals. The first
    // difference returns false.
    public boolean isEqualWith(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof UnscopedRelationship)) {
            return false;
        }
        UnscopedRelationship other = (UnscopedRelationship) obj;
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else {
            if (!this.name.equals(other.name)) {
                return false;
            }
        }
        if (this.condition == null) {
            if (other.condition != null) {
                return false;
            }
        } else {
            if (!this.condition.isEqualWith(other.condition)) {
                return false;
            }
        }
        if (this.scope == null) {
            if (other.scope != null) {
                return false;
            }
        } else {
            if (!this.scope.isEqualWith(other.scope)) {
                return false;
            }
        }
        if (this.semantic == null) {
            if (other.semantic != null) {
                return false;
            }
        } else {
            if (!this.semantic.equals(other.semantic)) {
                return false;
            }
        }
        if (this.source == null) {
            if (other.source != null) {
                return false;
            }
        } else {
            if (!this.source.isEqualWith(other.source)) {
                return false;
            }
        }
        if (this.target == null) {
            if (other.target != null) {
                return false;
            }
        } else {
            if (!this.target.isEqualWith(other.target)) {
                return false;
            }
        }
        if (this.basedOnSemantic == null) {
            if (other.basedOnSemantic != null) {
                return false;
            }
        } else {
            if (!this.basedOnSemantic.equals(other.basedOnSemantic)) {
                return false;
            }
        }

        if (this.enabled != other.enabled) {
            return false;
        }
        if (this.reversed != other.reversed) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        return "Unscoped [name = " + this.name + "\n\t\t\tsemantic=" + this.semantic + ", \n\t\t\tcondition="
                + this.condition + ", \n\t\t\tscope=" + this.scope + ", \n\t\t\tsource=" + this.source
                + ", \n\t\t\ttarget=" + this.target + ",\n\t\t\tenabled=" + this.enabled + ",\n\t\t\treversed="
                + this.reversed + "]";
    }

    // Deep copy: condition, scope, source and target are cloned, basedOnSemantic is copied into a
    // new HashSet, and the strings and flags are copied as they are.
    @Override
    public Object clone() {
        UnscopedRelationship relationship = new UnscopedRelationship();

        if (this.getName() != null) {
            relationship.setName(this.getName());
        }
        if (this.getCondition() != null) {
            relationship.setCondition((LogicalOperator) this.getCondition().clone());
        }
        // The explicit null is needed because a new instance starts with an empty Scope; without
        // it a copy of a scope-less rule would gain one and no longer match the original in
        // isEqualWith.
        if (this.getScope() != null) {
            relationship.setScope((Scope) this.getScope().clone());
        } else {
            relationship.setScope(null);
        }

        relationship.setSemantic(this.getSemantic());

        if (this.getSource() != null) {
            relationship.setSource((Entity) this.getSource().clone());
        }
        if (this.getTarget() != null) {
            relationship.setTarget((Entity) this.getTarget().clone());
        }
        if (this.getBasedOnSemantic() != null) {
            relationship.setBasedOnSemantic(new HashSet<String>(this.getBasedOnSemantic()));
        }

        relationship.setEnabled(this.isEnabled());

        relationship.setReversed(this.isReversed());
        return relationship;
    }

    // With reversed set the target entity's class is returned; e.g. source class A, target class B
    // and reversed true give B here and A from getTargetClassName.
    @Override
    public String getSourceClassName() {
        return isReversed() ? getTargetClassNameInternal() : getSourceClassNameInternal();
    }

    @Override
    public String getTargetClassName() {
        return isReversed() ? getSourceClassNameInternal() : getTargetClassNameInternal();
    }

    // Returns null instead of throwing when no source entity is set.
    private String getSourceClassNameInternal() {
        if (source == null) {
            return null;
        } else {
            return source.getClassName();
        }
    }

    private String getTargetClassNameInternal() {
        if (target == null) {
            return null;
        } else {
            return target.getClassName();
        }
    }

    // Always null for this rule type.
    @Override
    public String getSpecificSource() {
        return null;
    }

    // Only a StaticScope yields a service list, returned as given by getServices; any other scope,
    // or a null scope, yields null.
    @Override
    public List<String> getSpecificScopeServices() {
        if (scope instanceof StaticScope) {
            return ((StaticScope) scope).getServices();
        }
        return null;
    }

    public void setBasedOnSemantic(final Set<String> inBasedOnSemantics) {
        basedOnSemantic = inBasedOnSemantics;
    }

    public Set<String> getBasedOnSemantic() {
        return basedOnSemantic;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    public final void setReversed(final boolean reversed) {
        this.reversed = reversed;
    }

}
