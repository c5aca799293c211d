package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.util.resource.ResourceManager;

/**
 * Action for editing a rule node.
 */
class RuleEditAction extends RuleDetailAction {

    /**
     * The version of this class for serialization.
     */
    private static final long serialVersionUID = 320L;

    /** Commands to perform on the rule. */
    public static enum EDIT_CMD {
        /** Add group to empty group folder. */
        ADD_TO_GRP,
        /** Add group name to existing group name. */
        ADD_TO_GRP_NAME,
        /** Add rel to existing group name. */
        ADD_TO_GRP_REL,
        /** Rename existing group name. */
        GROUP_RENAME,
        /** Modify existing group node. */
        GROUP_MOD,
        /** Add relationship to empty relationship folder. */
        ADD_TO_REL,
        /** add new relationship name to existing rel name. */
        ADD_TO_REL_NAME,
        /** add generic to empty relationship folder. */
        ADD_TO_GEN_REL,
        /** add new relationship name to existing rel name. */
        ADD_TO_GEN_REL_NAME,
        /** Add to unmanaged relationship node. */
        ADD_TO_UNMANAGED,
        /** Modify existing rule node. */
        MOD,
        /** Delete existing rule node. */
        DEL,
        /** Cancel an edit operation. */
        CAN,
        /**
         * Constant order is the ordinal mapping used by fromOrdinal; reordering or inserting
         * constants changes which command an ordinal selects.
         */
        ;

        /**
         * Convert from a compiler ordinal to this enum.
         * @param iOrd the ordinal from the compiler.
         * @return the enum element.
         */
        public EDIT_CMD fromOrdinal(int iOrd) {
            // An ordinal outside 0 to 12 throws ArrayIndexOutOfBoundsException. This is an
            // instance method, but the result does not depend on the element it is called on.
            return EDIT_CMD.values()[iOrd];
        }

        /**
         * Determine if this is an add command.
         * Add commands are any commands that start with the ADD_TO_ name.
         * @return true if add command..
         */
        public boolean isAddCommand() {
            // Commands are classified by name prefix. A new ADD_TO_ constant counts as an add only
            // if its name starts with one of these four prefixes.
            return isAddToDynGroup() || isAddToAutoRel() || isAddToUnmanagedRel() || isAddToGenRel();
        }

        /**
         * Determine if this is a create Dynamic Group command.  If so, it should include a name.
         * @return true if create dyn grp.
         */
        public boolean isCreateDynGroup() {
            // This is an exact name match, so ADD_TO_GRP_NAME and ADD_TO_GRP_REL are not treated
            // as creates.
            return name().equals(ADD_TO_GRP.name());
        }

        /**
         * Determine if this is a Dynamic Group modify command.
         * @return true if modify dyn grp.
         */
        public boolean isModifyDynGroupProperties() {
            return name().equals(GROUP_MOD.name());
        }

        /**
         * Determine if this is an add Dynamic Group  command.
         * @return true if add dyn grp.
         */
        public boolean isAddToDynGroup() {
            // The prefix match covers ADD_TO_GRP, ADD_TO_GRP_NAME and ADD_TO_GRP_REL.
            return name().startsWith(ADD_TO_GRP.name());
        }

        /**
         * Determine if this is an add auto relationship command.
         * @return true if relationship command.
         */
        public boolean isAddToAutoRel() {
            // The prefix match covers ADD_TO_REL and ADD_TO_REL_NAME. ADD_TO_GEN_REL does not
            // start with "ADD_TO_REL", so it is excluded.
            return name().startsWith(ADD_TO_REL.name());
        }

        /**
         * Determine if this is an add generic relationship command.
         * @return true if relationship command.
         */
        public boolean isAddToGenRel() {
            // The prefix match covers ADD_TO_GEN_REL and ADD_TO_GEN_REL_NAME.
            return name().startsWith(ADD_TO_GEN_REL.name());
        }

        /**
         * Determine if this is an add unmanaged relationship command.
         * @return true if relationship command.
         */
        public boolean isAddToUnmanagedRel() {
            return name().startsWith(ADD_TO_UNMANAGED.name());
        }

    };

    /**
     * Get the the i18n name for a given enum element.
     * @param type the enum element.
     * @return the name.
     */
    public static String getName(EDIT_CMD type) {
        // The resource key is the constant's name, so renaming a constant requires renaming its
        // resource entries.
        return ResourceManager.getString(RuleEditAction.class, type.name());
    }

    /**
     * The type of edit command.
     */
    private EDIT_CMD actionType;

    /**
     * Construct the RuleEditAction.
     * @param type the edit action type.
     * @param showAction action for node to be shown.
     */
    public RuleEditAction(EDIT_CMD type, RuleDetailAction showAction) {
        // Takes node, model and bus from the other action, so the new edit targets the same node
        // on the same bus.
        this(type, showAction.ruleNode, showAction.rulesModel, showAction.windowBus);
    }

    /**
     * Construct the RuleEditAction.
     * @param type the edit action type.
     * @param node the rule node.
     * @param model the model containing the rules.
     * @param bus the bus for broadcasting editor events.
     */
    public RuleEditAction(EDIT_CMD type, RuleNode node, RulesTreeModel model, WindowBus bus) {
        super(node, model, bus, EditorAction.TYPE.EDIT);
        actionType = type;
        // Name, hot key and tooltip come from resources keyed by the constant name; the tooltip
        // key adds ".tooltip".
        putValue(NAME, ResourceManager.getString(getClass(), actionType.name()));
        putValue(MNEMONIC_KEY, ResourceManager.getHotKey(getClass(), actionType.name()));
        putValue(SHORT_DESCRIPTION, ResourceManager.getString(getClass(), actionType.name() + ".tooltip"));
    }

    /**
     * Get the type of rule edit command.
     * @return the command type.
     */
    public EDIT_CMD getType() {
        return actionType;
    }

    /**
     * Compare for equality.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object other) {
        if (false == other instanceof RuleEditAction) {
            return false;
        }
        if (false == super.equals(other)) {
            return false;
        }
        // The superclass compares node, model and bus by identity; the command must match as well.
        if (this.actionType != ((RuleEditAction) other).actionType) {
            return false;
        }
        return true;
    }

    /**
     * Convert to a string.
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return super.toString() + " type=" + actionType.name();
    }

}
