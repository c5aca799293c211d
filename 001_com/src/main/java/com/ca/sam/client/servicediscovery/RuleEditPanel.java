package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.JCommonPanel;
import com.rendato.util.log.ErrorLog;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.awt.BorderLayout;
import java.util.Map;

import org.netbeans.api.wizard.WizardResultReceiver;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Panel for creating or modifying a rule.
 */
public abstract class RuleEditPanel extends JCommonPanel implements WizardPage.WizardResultProducer, WizardResultReceiver {

    /**
     * The version of this class for serialization.
     */
    private static final long serialVersionUID = 320L;

    /** Has anything changed?  Used to give warning on aborted operations. */
    protected boolean bChanged = false;

    /** The rule action being edited. */
    RuleEditAction editAction;

    /**
     * Create a wizard appropriate for performing the given action.
     * @param action the rule edit action.
     * @return the panel in which to perform this edit.
     */
    public static RuleEditPanel createEditPanel(RuleEditAction action) {
        // Returns null when no panel fits, so callers must check before using the result.
        RuleEditPanel editPanel = null;

        // create the correct panel for this node action
        RuleEditAction.EDIT_CMD editCmd = action.getType();
        // A group modify also goes to the group panel. GROUP_RENAME, DEL and CAN match no branch
        // and end in the final log, returning null.
        if (editCmd.isAddToDynGroup() || editCmd.isModifyDynGroupProperties()) {
            // add to or modify dynamic group
            editPanel = new DynamicGroupEditPanel(action);
        } else if (editCmd.isAddToAutoRel()) {
            // add automatic relationship
            editPanel = new RelationshipEditPanel(action);
        } else if (editCmd.isAddToGenRel()) {
            // add generic relationship
            editPanel = new GenericRelationshipEditPanel(action);
        } else if (editCmd.isAddToUnmanagedRel()) {
            // add unmanaged relationship
            editPanel = new UnmanagedRelationshipEditPanel(action);
        } else if (editCmd == RuleEditAction.EDIT_CMD.MOD) {
            // modify rule by type
            Object objRule = action.getRuleNode().getRule();

            // The rule must be non-null, since the fallback log calls toString on it.
            if (objRule instanceof DynamicGroup) {
                editPanel = new DynamicGroupEditPanel(action);
            } else if (objRule instanceof Relationship) {
                editPanel = new RelationshipEditPanel(action);
            } else if (objRule instanceof GenericRelationship) {
                editPanel = new GenericRelationshipEditPanel(action);
            } else if (objRule instanceof UnscopedRelationship) {
                editPanel = new UnmanagedRelationshipEditPanel(action);
            } else {
                ErrorLog.log("Unknown rule type.  Type=" + objRule.toString());
            }
        } else {
            ErrorLog.log("Unknown rule node edit command.  Type=" + editCmd.name());
        }

        return editPanel;
    }

    /**
     * Get the current edit action.
     * @return the action associated with this panel.
     */
    public RuleEditAction getEditAction() {
        return editAction;
    }

    /**
     * Construct the RuleEditPanel.
     * @param action of rule being edited.
     */
    public RuleEditPanel(RuleEditAction action) {
        editAction = action;
        setLayout(new BorderLayout());
        // start with changes initially for any new item
        bChanged = true;
    }


    /**
     * Returns whether or not this panel has had any changes.
     *
     * @return true, if there are unsaved changes, false if no changes exist.
     */
    public boolean hasChanges() {
        return bChanged;
    }

    /**
     * Initialize the panel.
     * @return true to continue, false to stop.
     */
    public abstract boolean init();

    /**
     * Commit the changes in a GUI panel.
     * @return true, if there were changes.
     */
    public boolean commit() {
        // The base version reports no changes; concrete panels supply the real commit.
        return false;  // unknown panel
    }

    /**
     * Abort the changes in a GUI panel.
     * Broadcast the change.
     */
    public void abort() {
        // Cleared first so hasChanges reports false once the edit is abandoned.
        bChanged = false;
        // The CAN action copies node, model and bus from this edit, so receivers can match it to
        // the edit being cancelled.
        EditorBusMessage ccMsg = new EditorBusMessage("ServiceDiscoveryMainFrame",
                new RuleEditAction(RuleEditAction.EDIT_CMD.CAN, editAction));
        editAction.windowBus.broadcast(ccMsg);
    }

    /**
     * Respond to the wizard being cancelled.
     * @param settings the wizard settings.
     * @see org.netbeans.api.wizard.WizardResultReceiver#cancelled(java.util.Map)
     */
    @SuppressWarnings("rawtypes")
    @Override
    public void cancelled(Map settings) {
        // ignore
    }

    /**
     * Handle send from the wizard once a user has caused the wizard to complete successfully.
     * @param result the object created by finish()
     * @see org.netbeans.api.wizard.WizardResultReceiver#finished(java.lang.Object)
     */
    @Override
    public void finished(Object result) {
        // nothing to do in this case
    }

    /**
     * Determine if cancelling is okay.
     * @return true if cancelling is always okay.
     * @see org.netbeans.spi.wizard.WizardPage.WizardResultProducer#cancel(java.util.Map)
     */
    @SuppressWarnings("rawtypes")
    @Override
    public boolean cancel(Map setting) {
        // Cancelling always aborts and broadcasts CAN before allowing the wizard to close.
        abort();
        return true;  // always okay to cancel
    }

    /**
     * Perform the work of this panel.
     * @return the result of the wizard.
     * @see org.netbeans.spi.wizard.WizardPage.WizardResultProducer#finish(java.util.Map)
     */
    @SuppressWarnings("rawtypes")
    @Override
    public abstract Object finish(Map setting) throws WizardException;

}
