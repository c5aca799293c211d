package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.window.bus.WindowBus;

/**
 * Action acting upon a rule node.
 */
public abstract class RuleDetailAction extends EditorAction {

    /**
     * The version of this class for serialization.
     */
    private static final long serialVersionUID = 320L;

    /** The node to edit. */
    protected RuleNode ruleNode = null;
    /** The model containing the node. */
    protected RulesTreeModel rulesModel = null;

    /**
     * Construct the RuleDetailAction.
     * @param node the node to edit.
     * @param model the model containing that node.
     * @param bus the bus for broadcasting editor events.
     * @param type the edit type.
     */
    public RuleDetailAction(RuleNode node, RulesTreeModel model, WindowBus bus, TYPE type) {
        super(type, bus);
        ruleNode = node;
        rulesModel = model;
    }

    /**
     * Get the node being acted upon.
     * @return the rule node.
     */
    public RuleNode getRuleNode() {
        return ruleNode;
    }

    /**
     * Get the model containting the action node.
     * @return the node model.
     */
    public RulesTreeModel getModel() {
        return rulesModel;
    }

    /**
     * Get the bus on which Show Actions are broadcast.
     * @return the window bus.
     */
    public WindowBus getBus() {
        return windowBus;
    }

    /**
     * Compare for equality.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so null is never equal.
        if (false == obj instanceof RuleDetailAction) {
            return false;
        }
        RuleDetailAction other = (RuleDetailAction) obj;
        // Node, model and bus are compared by identity, not by equals: two actions match only when
        // they refer to the very same objects.
        if (this.ruleNode != other.ruleNode) {
            return false;
        }
        if (this.rulesModel != other.rulesModel) {
            return false;
        }
        if (windowBus != other.windowBus) {
            return false;
        }
        return true;
    }

    /**
     * Convert to a string for debug.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // ruleNode must be non-null here.
        return this.getClass().getSimpleName() + ": node=" + ruleNode.toString();
    }

}
