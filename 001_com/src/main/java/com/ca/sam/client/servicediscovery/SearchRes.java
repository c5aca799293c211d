/*
 * Carries a tree search result: whether the node is new, an index and the node.
 */
package com.ca.sam.client.servicediscovery;

/**
 * Represents the result of a tree search
 *
 */
class SearchRes {
    boolean bIsNew;
    int index;
    RuleNode node;
    public SearchRes(boolean isNew, int index, RuleNode node) {
        this.bIsNew = isNew;
        this.index = index;
        this.node = node;
    }

    public String toString() {
        // Needs a non-null node, since node.toString() is called directly.
        return "bIsNew= " + (bIsNew ? "true" : "false") + ", index="+index+", node="+node.toString();
    }
}
