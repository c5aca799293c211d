/*
 * A JAXB-mapped root element that holds five independent rule lists: relationships, generic
 * relationships, unscoped relationships, dynamic groups and global schedules. Traversal, equality,
 * printing and cloning each walk these lists and skip any list that is null. accept brackets the
 * walk with visit(this, true) and visit(this, false), so a visitor can set up and finish around
 * the nested rules. The traversal order differs from the XML element order given in propOrder,
 * which puts dynamic groups first.
 */
package com.ca.ssa.servicediscovery.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With FIELD access JAXB binds the private fields directly, and the item elements take the field
 * names, e.g. a relationships wrapper holds relationship elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "dynamicGroup",
    "relationship",
    "unscopedRelationship",
    "globalSchedule",
    "genericRelationship"
})
@XmlRootElement(name = "clientDrlRules")
public final class ClientDrlRules implements ServiceDiscoveryRule, Serializable, Cloneable {

    private static final long serialVersionUID = 260L;

    // Each list sits inside its own wrapper element, so an empty or absent list appears as a
    // wrapper with no items, or no wrapper at all.
    @XmlElementWrapper(name = "relationships")
    private List<Relationship> relationship;

    @XmlElementWrapper(name = "genericRelationships")
    private List<GenericRelationship> genericRelationship;

    @XmlElementWrapper(name = "dynamicGroups")
    private List<DynamicGroup> dynamicGroup;

    @XmlElementWrapper(name = "unscopedRels")
    private List<UnscopedRelationship> unscopedRelationship;

    @XmlElementWrapper(name = "globalSchedules")
    private List<GlobalSchedule> globalSchedule;

    // Children are visited in the order relationships, generic relationships, unscoped
    // relationships, dynamic groups, global schedules; a visitor that depends on earlier rules
    // must rely on this order.
    public void accept(final Visitor pVisitor) {
        pVisitor.visit(this, true);

        if (relationship != null) {
            for (final Relationship relation : relationship) {
                relation.accept(pVisitor);
            }
        }

        if (genericRelationship != null) {
            for (final GenericRelationship relation : genericRelationship) {
                relation.accept(pVisitor);
            }
        }

        if (unscopedRelationship != null) {
            for (final UnscopedRelationship rel : unscopedRelationship) {
                rel.accept(pVisitor);
            }
        }

        if (dynamicGroup != null) {
            for (final DynamicGroup group : dynamicGroup) {
                group.accept(pVisitor);
            }
        }

        if (globalSchedule != null) {
            for (final GlobalSchedule globalschedule : globalSchedule) {
                globalschedule.accept(pVisitor);
            }
        }

        // The closing callback runs only after every nested rule has been visited, so errors or
        // results collected during the walk are complete by then.
        pVisitor.visit(this, false);
    }

    public List<GlobalSchedule> getGlobalSchedule() {
        return globalSchedule;
    }

    public void setGlobalSchedule(final List<GlobalSchedule> pGlobalSchedule) {
        globalSchedule = pGlobalSchedule;
    }

    public List<Relationship> getRelationship() {
        return relationship;
    }

    public void setRelationship(final List<Relationship> pRelationship) {
        relationship = pRelationship;
    }

    public List<GenericRelationship> getGenericRelationship() {
        return genericRelationship;
    }

    public void setGenericRelationship(final List<GenericRelationship> pGenericRelationship) {
        genericRelationship = pGenericRelationship;
    }

    public List<UnscopedRelationship> getUnscopedRelationship() {
        return unscopedRelationship;
    }

    public void setUnscopedRelationship(final List<UnscopedRelationship> pRelationship) {
        unscopedRelationship = pRelationship;
    }

    public List<DynamicGroup> getDynamicGroup() {
        return dynamicGroup;
    }

    public void setDynamicGroup(final List<DynamicGroup> pDynamicGroup) {
        dynamicGroup = pDynamicGroup;
    }

    // After the identity, null and type checks, the lists are compared one kind after another and
    // the first mismatch returns false.
    public boolean isEqualWith(final Object pObject) {
        if (this == pObject)
            return true;
        if (pObject == null)
            return false;
        if (!(pObject instanceof ClientDrlRules))
            return false;
        final ClientDrlRules other = (ClientDrlRules)pObject;

        if (!areDynamicGroupsEqual(dynamicGroup, other.dynamicGroup)) {
            return false;
        }

        if (!areRelationshipsEqual(relationship, other.relationship)) {
            return false;
        }

        if (!areGenericRelationshipsEqual(genericRelationship, other.genericRelationship)) {
            return false;
        }

        if (!areUnscopedEqual(unscopedRelationship, other.unscopedRelationship)) {
            return false;
        }

        // TODO: make equality for Global Schedules

        return true;
    }

    // Equal references, including two nulls, match at once; a null list never matches a non-null
    // one, even an empty one. Otherwise the sizes must agree and the elements must pair up by
    // index, so [a, b] and [b, a] differ.
    private boolean areDynamicGroupsEqual(final List<DynamicGroup> dynamicGroupsA, final List<DynamicGroup> dynamicGroupsB) {

        if (dynamicGroupsA == dynamicGroupsB) {
            return true;
        }

        if (dynamicGroupsA == null && dynamicGroupsB != null) {
            return false;
        }

        if (dynamicGroupsA != null && dynamicGroupsB == null) {
            return false;
        }

        // Both lists are known to be non-null here, because the two checks above return for every
        // case where only one of them is null.
        if (dynamicGroupsA.size() != dynamicGroupsB.size()) {
            return false;
        }

        for (int i = 0; i < dynamicGroupsA.size(); i++) {
            if (!dynamicGroupsA.get(i).isEqualWith(dynamicGroupsB.get(i))) {
                return false;
            }
        }

        return true;
    }

    // Uses the same rules as the dynamic group comparison: null matches only null, then the sizes
    // must agree, then the items are compared pairwise in order through Relationship.isEqualWith.
    private boolean areRelationshipsEqual(final List<Relationship> relationshipsA, final List<Relationship> relationshipsB) {

        if (relationshipsA == relationshipsB) {
            return true;
        }

        if (relationshipsA == null && relationshipsB != null) {
            return false;
        }

        if (relationshipsA != null && relationshipsB == null) {
            return false;
        }

        if (relationshipsA.size() != relationshipsB.size()) {
            return false;
        }

        for (int i = 0; i < relationshipsA.size(); i++) {
            if (!relationshipsA.get(i).isEqualWith(relationshipsB.get(i))) {
                return false;
            }
        }

        return true;
    }

    // The comparison is order-sensitive and pairwise, so a list with the same generic
    // relationships in a different order is not equal.
    private boolean areGenericRelationshipsEqual(final List<GenericRelationship> genericRelationshipsA,
                                                 final List<GenericRelationship> genericRelationshipsB) {

        if (genericRelationshipsA == genericRelationshipsB) {
            return true;
        }

        if (genericRelationshipsA == null && genericRelationshipsB != null) {
            return false;
        }

        if (genericRelationshipsA != null && genericRelationshipsB == null) {
            return false;
        }

        if (genericRelationshipsA.size() != genericRelationshipsB.size()) {
            return false;
        }

        for (int i = 0; i < genericRelationshipsA.size(); i++) {
            if (!genericRelationshipsA.get(i).isEqualWith(genericRelationshipsB.get(i))) {
                return false;
            }
        }

        return true;
    }

    // A null list and an empty list are treated as different, so rules built with empty lists do
    // not equal rules whose lists were left null.
    private boolean areUnscopedEqual(final List<UnscopedRelationship> relationshipsA, final List<UnscopedRelationship> relationshipsB) {

        if (relationshipsA == relationshipsB) {
            return true;
        }

        if (relationshipsA == null && relationshipsB != null) {
            return false;
        }

        if (relationshipsA != null && relationshipsB == null) {
            return false;
        }

        if (relationshipsA.size() != relationshipsB.size()) {
            return false;
        }

        for (int i = 0; i < relationshipsA.size(); i++) {
            if (!relationshipsA.get(i).isEqualWith(relationshipsB.get(i))) {
                return false;
            }
        }

        return true;
    }

    // Every section header is printed even when its list is null or empty, and each list shows at
    // most its first maxLen entries, e.g. 25 dynamic groups print only the first 10, each followed
    // by a comma and newline.
    @Override
    public String toString() {
        final int maxLen = 10;
        // The string is built by repeated concatenation, which is enough for the short, capped
        // output.
        String ret = "ClientDrlRules\n\tDynamic Groups\n";

        if (dynamicGroup != null) {
            for (int i = 0; i < Math.min(dynamicGroup.size(), maxLen); i++) {
                ret += "\t\t" + dynamicGroup.get(i) + ",\n";
            }
        }
        ret += "\tAutomatic Relationships\n";
        if (relationship != null) {
            for (int i = 0; i < Math.min(relationship.size(), maxLen); i++) {
                ret += "\t\t" + relationship.get(i) + ",\n";
            }
        }
        ret += "\tGeneric Service Relationships\n";
        if (genericRelationship != null) {
            for (int i = 0; i < Math.min(genericRelationship.size(), maxLen); i++) {
                ret += "\t\t" + genericRelationship.get(i) + ",\n";
            }
        }
        ret += "\tUnmanaged Relationships\n";
        if (unscopedRelationship != null) {
            for (int i = 0; i < Math.min(unscopedRelationship.size(), maxLen); i++) {
                ret += "\t\t" + unscopedRelationship.get(i) + ",\n";
            }
        }
        ret += "\tGlobal Schedules\n";
        if (globalSchedule != null) {
            for (int i = 0; i < Math.min(globalSchedule.size(), maxLen); i++) {
                ret += "\t\t" + globalSchedule.get(i) + ",\n";
            }
        }
        return ret;
    }

    // Each non-null list is rebuilt as a new ArrayList of item clones, so changes to the copy's
    // lists or items do not reach this object; lists that are null stay null.
    @Override
    public Object clone() {
        final ClientDrlRules clientDrlRules = new ClientDrlRules();

        if (getDynamicGroup() != null) {
            final List<DynamicGroup> dynamicGroups = new ArrayList<DynamicGroup>();
            for (final DynamicGroup item : getDynamicGroup()) {
                // The cast relies on each item's clone returning an object of its own type.
                dynamicGroups.add((DynamicGroup) item.clone());
            }

            clientDrlRules.setDynamicGroup(dynamicGroups);
        }

        if (getRelationship() != null) {
            final List<Relationship> relationships = new ArrayList<Relationship>();
            for (final Relationship item : getRelationship()) {
                relationships.add((Relationship) item.clone());
            }

            clientDrlRules.setRelationship(relationships);
        }

        if (getGenericRelationship() != null) {
            final List<GenericRelationship> genericRelationships = new ArrayList<GenericRelationship>();
            for (final GenericRelationship item : getGenericRelationship()) {
                genericRelationships.add((GenericRelationship) item.clone());
            }

            clientDrlRules.setGenericRelationship(genericRelationships);
        }

        if (getUnscopedRelationship() != null) {
            final List<UnscopedRelationship> relationships = new ArrayList<UnscopedRelationship>();
            for (final UnscopedRelationship item : getUnscopedRelationship()) {
                relationships.add((UnscopedRelationship) item.clone());
            }

            clientDrlRules.setUnscopedRelationship(relationships);
        }

        if (getGlobalSchedule() != null) {
            final List<GlobalSchedule> globalSchedules = new ArrayList<GlobalSchedule>();
            for (final GlobalSchedule item : getGlobalSchedule()) {
                globalSchedules.add((GlobalSchedule) item.clone());
            }

            clientDrlRules.setGlobalSchedule(globalSchedules);
        }

        return clientDrlRules;
    }
}
