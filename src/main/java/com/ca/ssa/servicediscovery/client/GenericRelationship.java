package com.ca.ssa.servicediscovery.client;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Defines relationships with the tuple (source, target, condition, semantic, scope).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"semantic", "source", "target", "condition", "scope", "enabled"})
@XmlRootElement(name = "genericRelationship")
public final class GenericRelationship implements ServiceDiscoveryRule, Serializable, Cloneable, InspectedItem {

    private static final long serialVersionUID = 260L;

    /** A message describing an arbitrary relationship established between relevant objects. */
    @XmlElement(required = true)
    private String semantic;

    /** The source endpoint of the relationship. */
    @XmlElement(name = "source", required = true)
    private Entity source;

    /** The target endpoint of the relationship. */
    @XmlElement(name = "target", required = true)
    private Entity target;

    /**
     * Condition under which a source is related with a target.
     */
    @XmlElements({@XmlElement(name = "andExpr", type = AndExpr.class),
            @XmlElement(name = "orExpr", type = OrExpr.class)})
    private LogicalOperator condition;

    // Defaults to true, so XML without the enabled attribute yields an enabled relationship.
    @XmlAttribute(name = "enabled")
    private boolean enabled = true;

    /** Scope of relationship. A relationship can span all service instances or a set of services. */
    @XmlJavaTypeAdapter(JaxbScopeAdapter.class)
    private Scope scope = new Scope();

    // Visits this relationship first, then source, target, condition and scope in that order, and
    // closes with a second call flagged false. Source and target are used without a null check,
    // so they must be set before visiting; condition and scope may be null.
    public void accept(Visitor visitor) {
        visitor.visit(this, true);
        source.accept(visitor);
        target.accept(visitor);
        if (condition != null) {
            condition.accept(visitor);
        }
        if (scope != null) {
            scope.accept(visitor);
        }
        visitor.visit(this, false);
    }

    /**
     * @return Value of {@link #semantic} property.
     */
    @Override
    public String getSemantic() {
        return semantic;
    }

    /**
     * @return Value of {@link #scope} property.
     */
    public Scope getScope() {
        return scope;
    }

    /**
     * @return Value of {@link #source} property.
     */
    public Entity getSource() {
        return source;
    }

    /**
     * @param inSource Value to which {@link #source} property will be set.
     */
    public void setSource(Entity inSource) {
        source = inSource;
    }

    /**
     * @return Value of {@link #target} property.
     */
    public Entity getTarget() {
        return target;
    }

    /**
     * @param inTarget Value to which {@link #target} property will be set.
     */
    public void setTarget(Entity inTarget) {
        target = inTarget;
    }

    /**
     * @return Value of {@link #condition} property.
     */
    public LogicalOperator getCondition() {
        return condition;
    }

    /**
     * @param inCondition Value to which {@link #condition} property will be set.
     */
    public void setCondition(LogicalOperator inCondition) {
        condition = inCondition;
    }

    /**
     * @param inSemantic Value to which {@link #semantic} property will be set.
     */
    public void setSemantic(String inSemantic) {
        semantic = inSemantic;
    }

    /**
     * @return Value of {@link #enabled} property.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled Value to which {@link #enabled} property will be set.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @param inScope Value to which {@link #scope} property will be set.
     */
    public void setScope(Scope inScope) {
        scope = inScope;
    }

    // Compares every field, with nested parts compared through their own isEqualWith; a null field
    // matches only null. Only GenericRelationship instances can match, so a Relationship with the
    // same fields is not equal.
    public boolean isEqualWith(Object obj) {

        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof GenericRelationship)) {
            return false;
        }
        GenericRelationship other = (GenericRelationship) obj;
        if (condition == null) {
            if (other.condition != null) {
                return false;
            }
        } else if (!condition.isEqualWith(other.condition)) {
            return false;
        }
        if (scope == null) {
            if (other.scope != null) {
                return false;
            }
        } else if (!scope.isEqualWith(other.scope)) {
            return false;
        }

        if (semantic == null) {
            if (other.semantic != null) {
                return false;
            }
        } else if (!semantic.equals(other.semantic)) {
            return false;
        }
        if (source == null) {
            if (other.source != null) {
                return false;
            }
        } else if (!source.isEqualWith(other.source)) {
            return false;
        }
        if (target == null) {
            if (other.target != null) {
                return false;
            }
        } else if (!target.isEqualWith(other.target)) {
            return false;
        }

        if (enabled != other.enabled) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {

        final String mask =
                "GenericRelationship [semantic=" + semantic + ", \n\t\t\tcondition=" + condition + ", \n\t\t\tscope="
                        + scope + ", \n\t\t\tsource=" + source + ", \n\t\t\ttarget=" + target + ",\n\t\t\tenabled="
                        + enabled + "]";
        return mask;
    }

    // Deep copy of every nested part. Scope is set to null explicitly because a new instance
    // starts with a default SOURCE scope, which would otherwise stand in for a null scope. Null
    // condition, source or target stay null in the copy.
    @Override
    public Object clone() {

        GenericRelationship relationship = new GenericRelationship();
        if (this.getCondition() != null) {
            relationship.setCondition((LogicalOperator) this.getCondition().clone());
        }
        // Scope.clone and StaticScope.clone keep the runtime type, so a static scope stays static
        // in the copy.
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
        relationship.setEnabled(this.isEnabled());

        return relationship;
    }

    // Null when no source entity is set; otherwise the entity's class name, which may itself be
    // null.
    @Override
    public String getSourceClassName() {
        if (this.source == null) {
            return null;
        } else {
            return this.source.getClassName();
        }
    }

    @Override
    public String getTargetClassName() {
        if (this.target == null) {
            return null;
        } else {
            return this.target.getClassName();
        }
    }

    @Override
    public String getSpecificSource() {
        // Generic relationships do not have a specific source so null is returned.
        return null;
    }

    // Only a static scope yields a list. SOURCE scopes and a null scope give null, as
    // InspectedItem requires. A static scope with no services gives an empty list, not null.
    @Override
    public List<String> getSpecificScopeServices() {
        if (this.scope instanceof StaticScope) {
            return ((StaticScope) this.scope).getServices();
        } else {
            return null;
        }
    }
}
