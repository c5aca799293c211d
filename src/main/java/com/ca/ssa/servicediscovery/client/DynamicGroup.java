/*
 * A dynamic service group rule, bound to XML by JAXB through its fields: a required target entity,
 * group name and semantic, an optional scope, and an "enabled" attribute that stays true when
 * absent. accept walks it for a Visitor in three steps: the group's opening call, the target
 * entity's own walk, then the closing call. DumperVisitor relies on that order to collect the
 * target's class name and criterion before filling its template. The other methods compare and
 * copy groups field by field and report the group's source, target and specific source through the
 * overridden interface methods.
 */
package com.ca.ssa.servicediscovery.client;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Dynamic Group object for use with JAXB.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "target", "groupName", "semantic", "scope", "enabled" })
@XmlRootElement(name = "dynamicGroup")
public final class DynamicGroup implements ServiceDiscoveryRule, Serializable, Cloneable, InspectedItem {
    private static final long serialVersionUID = 260L;
    /**
     * Target from policy.
     */
    @XmlElement(required = true)
    private Entity target;
    /**
     * Group name from policy.
     */
    @XmlElement(required = true)
    private String groupName;
    /**
     * Semantic from policy.
     */
    @XmlElement(required = true)
    private String semantic;
    /**
     * Scope from policy.
     */
    @XmlElement(required = false)
    private String scope;
    /**
     * Whether the policy is enabled.
     */
    @XmlAttribute(name = "enabled")
    private boolean enabled = true;

    // The visitor's closing handler reads what the target's walk left behind, so the target must
    // be walked between the two calls.
    public void accept(final Visitor visitor) {
        visitor.visit(this, true);
        target.accept(visitor);
        visitor.visit(this, false);
    }

    /**
     * 
     * @return GroupName
     */
    public String getGroupName() {
        return groupName;
    }

    /**
     * 
     * @return {@code Entity} target of Dynamic Group
     */
    public Entity getTarget() {
        return target;
    }

    /**
     * 
     * @return the semantic of the group
     */
    @Override
    public String getSemantic() {
        return semantic;
    }

    /**
     * 
     * @return scope
     */
    public String getScope() {
        return scope;
    }

    /**
     * 
     * @return {@code true} if is enabled.
     */
    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Setter for target.
     * @param inTarget value to be set
     */
    public void setTarget(final Entity inTarget) {
        this.target = inTarget;
    }

    /**
     * Setter for group name.
     * @param inGroupName value to be set
     */
    public void setGroupName(final String inGroupName) {
        this.groupName = inGroupName;
    }

    /**
     * Setter for semantic.
     * @param inSemantic value to be set
     */
    public void setSemantic(final String inSemantic) {
        this.semantic = inSemantic;
    }

    /**
     * Setter for scope.
     * @param inScope value to be set
     */
    public void setScope(final String inScope) {
        this.scope = inScope;
    }

    /**
     * Setter for enabled.
     * @param enabledValue value {@code true} for enabled policy.
     */
    public void setEnabled(final boolean enabledValue) {
        enabled = enabledValue;
    }

    // Compares group name, scope, semantic, target and enabled flag; two nulls count as equal, and
    // a null on one side only does not. The target is compared with Entity.isEqualWith, not
    // equals.
    public boolean isEqualWith(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof DynamicGroup)) {
            return false;
        }
        final DynamicGroup other = (DynamicGroup) obj;
        if (groupName == null) {
            if (other.groupName != null) {
                return false;
            }
        } else if (!groupName.equals(other.groupName)) {
            return false;
        }
        if (scope == null) {
            if (other.scope != null) {
                return false;
            }
        } else if (!scope.equals(other.scope)) {
            return false;
        }
        if (semantic == null) {
            if (other.semantic != null) {
                return false;
            }
        } else if (!semantic.equals(other.semantic)) {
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
        return "DynamicGroup [groupName=" + groupName + ", scope=" + scope + ", semantic=" + semantic
                + ", \n\t\t\ttarget=" + target + ",\n\t\t\tenabled=" + enabled + "]";
    }

    @Override
    public Object clone() {
        // The copy is built through setters rather than super.clone. The strings are shared, since
        // they are immutable, while the target is copied with its own clone so that the two groups
        // do not share an Entity.
        final DynamicGroup dynamicGroup = new DynamicGroup();
        dynamicGroup.setGroupName(this.getGroupName());
        dynamicGroup.setScope(this.getScope());
        dynamicGroup.setSemantic(this.getSemantic());
        // A null target stays null in the copy.
        if (this.getTarget() != null) {
            dynamicGroup.setTarget((Entity) this.getTarget().clone());
        }
        dynamicGroup.setEnabled(this.isEnabled());
        return dynamicGroup;
    }

    @Override
    public String getSourceClassName() {
        // The source is reported as the class name "Service" whatever the target is.
        return "Service";
    }

    @Override
    public String getTargetClassName() {
        // null when no target is set; otherwise the target entity's class name.
        if (target == null) {
            return null;
        }
        return target.getClassName();
    }

    @Override
    public String getSpecificSource() {
        // The group name serves as the specific source.
        return getGroupName();
    }

    @Override
    public List<String> getSpecificScopeServices() {
        // A dynamic group reports no specific scope services; its scope is kept only as the string
        // field.
        return null;
    }
}
