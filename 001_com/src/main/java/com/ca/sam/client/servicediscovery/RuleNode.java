package com.ca.sam.client.servicediscovery;

import com.rendato.util.resource.ResourceManager;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;
import com.ca.ssa.servicediscovery.client.topology.TopologyIssue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node contained in rules tree.
 * May store a DynamicGroup, Relationship, or folder node - of different types.
 */
public class RuleNode extends DefaultMutableTreeNode {

    /**
     * The version of this class for serialization.
     */
    private static final long serialVersionUID = 320L;

    /** Value for the no domain marker. */
    public static long NO_DOMAIN = -1L;

    /** Types of tree nodes. */
    public enum NODE_TYPE {
        /** Root node. */
        ROOT,
        /** Dynamic group node. */
        DYN_GRP_FOLDER,
        /** Group name inside immediate group folder. */
        GROUP_NAME,
        /** Group relationship within a single group set. */
        GROUP_REL,
        /** A dynamic group. */
        RULE_DYN_GRP,
        /** Auto relationship node. */
        AUTO_REL_FOLDER,
        /** Relationship name inside immediate relationship folder. */
        REL_NAME,
        /** Auto relationship. */
        RULE_AUTO_REL,
        /** Unmanaged relationship node. */
        UNMANAGED_REL_FOLDER,
        /** Unmanaged relationship with daisy chained rels. */
        RULE_UNMANAGED_REL,
        /** Generic relationship node. */
        GENERIC_REL_FOLDER,
        /** Relationship name inside immediate generic relationship folder. */
        GENERIC_REL_NAME,
        /** Generic relationship. */
        GENERIC_RULE_AUTO_REL,
        ;

        /**
         * Get a value indicating if the node can contain a rule.
         * @return true if the node actually stores a rule.
         */
        public boolean containsRule() {
            // Only these four types hold a rule as the user object; every other type holds a
            // label.
            return (this == NODE_TYPE.RULE_DYN_GRP) ||
                    (this == NODE_TYPE.RULE_AUTO_REL) ||
                    (this == NODE_TYPE.RULE_UNMANAGED_REL) ||
                    (this == NODE_TYPE.GENERIC_RULE_AUTO_REL);
        }

        /**
         * Get the parent of a node that is one of the main type levels.
         * @return if called on a folder, returns that folder, else returns the main folder ancestor.
         */
        public NODE_TYPE getMainParentFolder() {
            // Maps any type to its top-level folder, for example GROUP_REL to DYN_GRP_FOLDER.
            // ROOT, and any type not listed here, maps to ROOT.
            if (this == NODE_TYPE.AUTO_REL_FOLDER || this == NODE_TYPE.REL_NAME || this == NODE_TYPE.RULE_AUTO_REL) {
                return NODE_TYPE.AUTO_REL_FOLDER;
            }
            if (this == NODE_TYPE.DYN_GRP_FOLDER || this == NODE_TYPE.GROUP_NAME || this == NODE_TYPE.GROUP_REL || this == NODE_TYPE.RULE_DYN_GRP) {
                return NODE_TYPE.DYN_GRP_FOLDER;
            }
            if (this == NODE_TYPE.UNMANAGED_REL_FOLDER || this == NODE_TYPE.RULE_UNMANAGED_REL) {
                return NODE_TYPE.UNMANAGED_REL_FOLDER;
            }
            if (this == NODE_TYPE.GENERIC_REL_FOLDER || this == NODE_TYPE.GENERIC_REL_NAME || this == NODE_TYPE.GENERIC_RULE_AUTO_REL) {
                return NODE_TYPE.GENERIC_REL_FOLDER;
            }
            return NODE_TYPE.ROOT;
        }

    };

    /** The domain to which the group belongs. */
    private long domainID;
    /** The type of node. */
    private NODE_TYPE nodeType;
    /** Any topology issues related to the node. */
    private List<TopologyIssue> topoIssues;
    /** kid issue count. */
    private int kidIssueCount;
    /** Optional information about the service. */
    private ServiceCIInfo serviceInfo;

    /** Newly added rule. */
    private boolean bNew;
    /** Modified rule. */
    private boolean bMod;

    
    /**
     * Construct the rule node.
     * @param domain the domain ID.
     * @param rule can be a DynamicGroup, a Relationship object, or a label.
     * @param type the type of node.
     */
    public RuleNode(long domain, Object rule, NODE_TYPE type) {
        // The rule or label becomes the tree node's user object, returned by getRule.
        super(rule);
        domainID = domain;
        nodeType = type;
        kidIssueCount = 0;
        bNew = false;
        bMod = false;
        // topoIssues starts null, which counts as zero issues.
        serviceInfo = null;
    }

    /**
     * Get the parent of the rule.
     * @return the parent node.
     */
    public RuleNode getParentRuleNode() {
        // Every parent must be a RuleNode. At the root getParent returns null, and so does this.
        return (RuleNode) getParent();
    }

    /**
     * Get the rule object.
     * @return the rule, or the label if the node does not contain a rule.
     */
    public Object getRule() {
        return getUserObject();
    }

    /**
     * Determine if the node contains a rule.
     * @return true if the node contains a rule, appropriate for use with getRule().
     */
    public boolean hasRule() {
        // Decided by node type alone, not by the class of the stored object.
        return getType().containsRule();
    }

    /**
     * Get the domain ID.
     * @return the domain ID.
     */
    public long getDomain() {
        return domainID;
    }

    /**
     * Get the Node Type.
     * @return the node type.
     */
    public NODE_TYPE getType() {
        return nodeType;
    }

    /**
     * Set the node type.
     * Use only to change a group name into a single group relationship.
     * @param type the new node type.
     */
    public void setType(NODE_TYPE type) {
        // Changing the type also changes hasRule and therefore how getTopoIssueCount counts.
        nodeType = type;
    }

    /**
     * Get the current list of topology errors relating to the node.
     * @return object containing node errors, or null if none.
     */
    public List<TopologyIssue> getTopoIssues() {
        return topoIssues;
    }

    /**
     * Set topology errors relating to the node.
     * @param topoIssues object containing node errors, or null if none.
     * @param bDoCount true to count errors, getting the UI up to date.
     */
    public void setTopoIssues(List<TopologyIssue> topoIssues, boolean bDoCount) {
        // The list is kept by reference, so later changes by the caller show up here.
        this.topoIssues = topoIssues;
        RuleNode rnParent = getParentRuleNode();
        // Only the parent's count is refreshed; countIssues then climbs to the root.
        if (null != rnParent && bDoCount) {
            rnParent.countIssues();
        }
    }

    /**
     * Add a topology error.
     * @param issue the issue to add.
     * @param bDoCount true to count errors, getting the UI up to date.
     */
    public void addIssue(TopologyIssue issue, boolean bDoCount) {
        // The list is created on the first issue; until then it stays null.
        if (null == topoIssues) {
            topoIssues = new ArrayList<TopologyIssue>();
        }
        topoIssues.add(issue);
        if (bDoCount) {
            RuleNode rnParent = getParentRuleNode();
            if (null != rnParent) {
                rnParent.countIssues();
            }
        }
    }

    /**
     * Recursively count the issues on all children.
     * Go to the next level up to count.
     * @return number of issues.
     */
    public int countIssues() {
        // Sums each direct child's current count and does not recurse downward, so folder
        // children's cached totals must already be up to date. For example, rule children with 2
        // and 1 issues give 3.
        int nKids = getChildCount();
        kidIssueCount = 0;
        for (int i = 0; i < nKids; i++) {
            // Every child must be a RuleNode or the cast fails.
            kidIssueCount += ((RuleNode) getChildAt(i)).getTopoIssueCount();
        }
        
        RuleNode rnParent = getParentRuleNode();
        if (null != rnParent) {
            // Propagate upward so every ancestor's total includes this change.
            rnParent.countIssues();
        }
        return kidIssueCount;        
    }

    /**
     * Get the number of issues for this node.
     * If on an issue node, display the number of issues for this node, otherwise return the count from children.
     * @see #countIssues()
     * @return number of issues.
     */
    public int getTopoIssueCount() {
        // Rule nodes report their own issue list; other nodes report the cached child total, which
        // stays 0 until countIssues runs.
        return hasRule() ? (null == topoIssues ? 0 : topoIssues.size()) : kidIssueCount;
    }

    /**
     * Determine if this node was recently added.
     * @return flag for new node.
     */
    public boolean isNew() {
        return bNew;
    }

    /**
     * Set the node as new.
     * Value is transient and determined during editing.
     * Used for displays in the rules tree.
     * @param bNew .
     */
    public void setNew(boolean bNew) {
        this.bNew = bNew;
    }

    /**
     * Determine if this node was modified.
     * @return flag for modified node.
     */
    public boolean isMod() {
        return bMod;
    }

    /**
     * Set the node as modified.
     * Value is transient and determined during editing.
     * Used for displays in the rules tree.
     * @param bMod .
     */
    public void setMod(boolean bMod) {
        this.bMod = bMod;
    }

    /**
     * Get information about the service for this node.
     * Please see the documentation of the enclosed object for any restrictions on
     * null setting.
     * @return the info object, or null if not set.
     */
    public ServiceCIInfo getServiceInfo() {
        return serviceInfo;
    }

    /**
     * Set information about the service for this node.
     * Please see the documentation of the enclosed object for any restrictions on
     * null setting.
     * @param serviceInfo the info object if it can be found.
     */
    public void setServiceInfo(ServiceCIInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    /**
     * Get a label which can be used for ordering.
     * @return the value usually is getUserObject(), except for relationship groups.
     */
    public String getComparableLabel() {
        // Each branch casts the user object by node type, so the stored object must match its node
        // type or a ClassCastException follows.
        String strLabel = "";
        if (nodeType == NODE_TYPE.RULE_DYN_GRP) {
            DynamicGroup group = (DynamicGroup) getRule();
            // Dynamic groups sort by the localized name of their target class.
            strLabel = RuleTreeRenderer.localizeTypeName(group.getTarget().getClassName());
        } else if (nodeType == NODE_TYPE.RULE_AUTO_REL) {
            Relationship rel = (Relationship) getRule();
            // Source and target type names are filled into the resource format pattern.
            strLabel = ResourceManager.formatString(RuleTreeRenderer.class, "rule_ar_lbl_fmt", new Object[] {
                    RuleTreeRenderer.localizeTypeName(rel.getSource().getClassName()),
                    RuleTreeRenderer.localizeTypeName(rel.getTarget().getClassName()) });
        } else if (nodeType == NODE_TYPE.GENERIC_RULE_AUTO_REL) {
            GenericRelationship rel = (GenericRelationship) getRule();
            strLabel = ResourceManager.formatString(RuleTreeRenderer.class, "rule_gr_lbl_fmt", new Object[] {
                    RuleTreeRenderer.localizeTypeName(rel.getSource().getClassName()),
                    RuleTreeRenderer.localizeTypeName(rel.getTarget().getClassName()) });
        } else if (nodeType == NODE_TYPE.RULE_UNMANAGED_REL) {
            UnscopedRelationship unrel = (UnscopedRelationship) getRule();
            strLabel = unrel.getName();
        } else if (nodeType == NODE_TYPE.GROUP_REL || nodeType == NODE_TYPE.REL_NAME) {
            strLabel = getUserObject().toString();
            // Semantic names are localized so ordering follows the text the tree shows.
            strLabel = RuleTreeRenderer.localizeSemanticName(strLabel);
        } else {
            strLabel = getUserObject().toString();
        }
        return strLabel;     
    }

    /**
     * Convert to a string.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // The user object must be non-null, since toString is called on it.
        return this.getClass().getSimpleName() +
                ": type=" + nodeType.name() + " rule=" + getRule().toString() +
                " state=" + (bNew ? "N" : ".") + (bMod ? "M" : ".") +
                " #issues=" + (null == topoIssues ? "none" : topoIssues.size()) +
                " serviceInfo=" + (null == serviceInfo ? "none" : "{" + serviceInfo.toString() + "}");
    }

}
