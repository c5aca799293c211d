package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.Entity;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Hosts the dynamic-group wizard inside the rule edit panel. On finish it applies the collected
 * changes to the rules model.
 */
public class DynamicGroupEditPanel extends RuleEditPanel implements DynamicGroupWizardNames
{
    private static final long serialVersionUID = 320L;

    /**
     * The wizard object.
     */
    protected Wizard wizard;

    private RuleEditAction action;

  /**
     * Construct new panel to edit a dynamic group.
     *
     * @param action          the action that was used to invoke the wizard
     */
    public DynamicGroupEditPanel(RuleEditAction action)
    {
        super(action);

        this.action = action;
    }

    /**
     * Activate the panel. Install the wizard.
     */
    @Override
    public boolean init()
    {
        Map<String, Object> propMap = initWizardData();

        RuleEditAction.EDIT_CMD editCmd = action.getType();
        // The page sequence depends on the command. Create shows properties, edit and confirm
        // pages. A properties-only edit shows edit-properties and confirm. Every other command
        // shows edit and confirm.
        if (editCmd.isCreateDynGroup()) {
            wizard = WizardPage.createWizard(new Class[] {DynamicGroupPropertiesPage.class, DynamicGroupEditPage.class,
                    DynamicGroupEditConfirm.class}, this);
        }
        else if (editCmd.isModifyDynGroupProperties()) {
            wizard = WizardPage.createWizard(new Class[] {
                    DynamicGroupEditPropertiesPage.class, DynamicGroupEditConfirm.class}, this);
            // This overrides the FALSE default that initWizardData wrote just before.
            // DynamicGroupEditConfirm reads it to skip the topology inspection.
            propMap.put("props_only", Boolean.TRUE);
        }
        else {
            wizard = WizardPage.createWizard(new Class[] {DynamicGroupEditPage.class, DynamicGroupEditConfirm.class}, this);
        }
        // propMap must be complete before this call, because it seeds the data every page reads.
        WizardDisplayer.installInContainer(this, BorderLayout.CENTER, wizard, null, propMap, this);

        return true;
    }

    /**
     * Need to handle the portion of initialization that involves the map.
     *
     * @return the initial wizard data
     */
    protected Map<String, Object> initWizardData()
    {
        Map<String, Object> propMap = new HashMap<String, Object>();

        RuleEditAction.EDIT_CMD cmd = editAction.getType();
        RuleNode sourceNode = editAction.getRuleNode();
        DynamicGroup group;

        // Every command except MOD and GROUP_MOD builds a fresh, enabled group. No
        // group_svc_ci_info is put in the map on this path, so the pages read it as null.
        if (RuleEditAction.EDIT_CMD.MOD != cmd && RuleEditAction.EDIT_CMD.GROUP_MOD != cmd) {
            // No service name to modify. Create a new one.
            SDDebug.log("initWizardData -- Creating new (service) -- no ciInfo object created");

            group = new DynamicGroup();
            group.setEnabled(true);
            if (cmd != RuleEditAction.EDIT_CMD.ADD_TO_GRP)
            {
                // For ADD_TO_GRP_NAME the name comes from the selected node. For ADD_TO_GRP_REL
                // the node is a relationship under a name node, so the name comes from its parent
                // and the semantic from the node itself. ADD_TO_GRP sets neither.
                if (cmd == RuleEditAction.EDIT_CMD.ADD_TO_GRP_NAME)
                {
                    group.setGroupName(sourceNode.getUserObject().toString());
                }
                else if (cmd == RuleEditAction.EDIT_CMD.ADD_TO_GRP_REL)
                {
                    group.setGroupName(sourceNode.getParentRuleNode().getUserObject().toString());
                    group.setSemantic(sourceNode.getUserObject().toString());
                }
            }
        }
        else {
            if(RuleEditAction.EDIT_CMD.GROUP_MOD == cmd)       // Editing an existing group from the configuration panel
            {
                // For GROUP_MOD the rule is read from the selected node's first child's first
                // child. If either level is missing, the selected node is used instead.
                if(editAction.getRuleNode().getChildCount() > 0)        // Have node with key node
                {
                    RuleNode childNode = (RuleNode)editAction.getRuleNode().getChildAt(0);
                    if(childNode.getChildCount() > 0)
                        sourceNode = (RuleNode)childNode.getChildAt(0);
                }
            }

            SDDebug.log("initWizardData -- Editting (service) -- ciInfo object created");

            group = ((DynamicGroup)sourceNode.getRule());

            // This variable is for accessing the existing information.
            ServiceCIInfo ciInfo = null;

            // Give the user service model handle if it exists.
            if (sourceNode.getServiceInfo() != null)
            {
                // Clone the service object
                try
                {
                    // The wizard works on a clone of the node's service info. If the clone fails,
                    // ciInfo stays null and is replaced below by one that holds only the group
                    // name.
                    ciInfo = sourceNode.getServiceInfo().clone();
                    CsModelHandle mhSvc = ciInfo.getDynamicGroupModelHandle();
                    if(null != mhSvc)
                        propMap.put("serviceid", mhSvc);
                }
                catch(Exception e)
                {
                    SDDebug.log("sourceNode does not have a service node");
                }
            }

            // We have no service model handle but we still need the service name.
            if(ciInfo == null)
                ciInfo = new ServiceCIInfo(group.getGroupName());
            propMap.put("group_svc_ci_info", ciInfo);
        }

        propMap.put("edit_action", editAction);
        propMap.put("dyn_group", group);
        // These are defaults every page can rely on. props_only may be overridden afterwards in
        // init.
        propMap.put("modified", Boolean.FALSE);
        propMap.put("props_only", Boolean.FALSE);

        if (cmd == RuleEditAction.EDIT_CMD.ADD_TO_GRP)
            propMap.put("policy_names", editAction.rulesModel.getDynamicServiceNames());

        return propMap;
    }

    /**
     * Called from the wizard when it has completed. Updates the rule editAction from the saved map data
     * and aborts the dialog.
     *
     * @param wizardData the collected wizard data
     *
     * @return always null
     *
     * @throws WizardException
     */
    @Override
    public Object finish(Map wizardData) throws WizardException
    {
        // This becomes true when any collected value differs from the group. If nothing differs,
        // the wizard closes without touching the rules model.
        boolean bModded = false;

        DynamicGroup group = (DynamicGroup) wizardData.get("dyn_group");

        // The properties page may have a new name for the service object
        Object modObj;
        // A key that is absent leaves that field of the group unchanged.
        if(null != (modObj = wizardData.get("group_name")))
        {
            String newName = ((String) modObj).trim();
            if(false == newName.equals(group.getGroupName()))
            {
                SDDebug.log("Modded: group_name = " + newName);
                group.setGroupName(newName);
                bModded = true;
            }
        }

        if(null != (modObj = wizardData.get("scope")))
        {
            String newScope = (String) modObj;
            if(false == newScope.equals(group.getScope()))
            {
                SDDebug.log("Modded: scope = " + newScope);
                group.setScope(newScope);
                bModded = true;
            }
        }

        if(null != (modObj = wizardData.get("rel_type")))
        {
            String newSemantic = ((SemanticWrapper) modObj).getName();
            if(false == newSemantic.equals(group.getSemantic()))
            {
                SDDebug.log("Modded: rel_type = " + newSemantic);
                group.setSemantic(newSemantic);
                bModded = true;
            }
        }

        if(null != (modObj = wizardData.get("target")))
        {
            Entity newTarget = (Entity) modObj;
            // The target is compared by content through isEqualWith, not by reference.
            if(false == newTarget.isEqualWith(group.getTarget()))
            {
                SDDebug.log("Modded: target = " + newTarget);
                group.setTarget(newTarget);
                bModded = true;
            }
        }

        // Check if the service CI info has changed
        if(null != (modObj = wizardData.get("group_svc_ci_info")))
        {
            ServiceCIInfo newSvcInfo = (ServiceCIInfo)modObj;
            // A new or differing service info counts as a change. It is not set on the group but
            // passed to applyEditAction below.
            if(null == editAction.getRuleNode().getServiceInfo() ||
               false == newSvcInfo.isEqualTo(editAction.getRuleNode().getServiceInfo()))
            {
                SDDebug.log("Modded: group_svc_ci_info = " + newSvcInfo);
                bModded = true;
            }
        }

        if(null != (modObj = wizardData.get("enabled")))
        {
            Boolean newEnabled = (Boolean)modObj;
            // group.isEnabled() is boxed for equals, so the comparison is by value.
            if(false == newEnabled.equals(group.isEnabled()))
            {
                SDDebug.log("Modded: enabled = " + newEnabled);
                group.setEnabled(newEnabled);
                bModded = true;
            }
        }

        if(false == bModded)
        {
            SDDebug.log("Dynamic Service was not changed. Name=" + group.getGroupName());
            abort();
        }
        else
        {
            boolean bRes = false;

            RuleEditAction.EDIT_CMD cmd = editAction.getType();
            RulesTreeModel rulesModel = editAction.rulesModel;

            ServiceCIInfo newSvcInfo = (ServiceCIInfo)wizardData.get("group_svc_ci_info");

            // Update user data for original service name
            String origGrpList = (String) wizardData.get("user_groups_original");
            // This runs before the change is applied and whatever its result.
            rulesModel.updateOrigGrpList(group.getGroupName(), origGrpList);

            // Call the model to apply the changes
            if(RuleEditAction.EDIT_CMD.MOD == cmd || RuleEditAction.EDIT_CMD.GROUP_MOD == cmd) // editing
            {
                // Get the node that we originally started
                RuleNode ruleNode = editAction.getRuleNode();

                // The domain comes from the node where the edit started.
                bRes = rulesModel.applyEditAction(ruleNode.getDomain(), cmd, group, newSvcInfo);
                if(bRes)
                    ruleNode.setMod(true);
            }
            else if(cmd.isAddToDynGroup())
            {
                // Apply the rule update to the rules model
                bRes = rulesModel.applyEditAction(editAction.getRuleNode().getDomain(), cmd, group, newSvcInfo);

                if(bRes)
                {
                    // Find the new node based on the rule we added above
                    RuleNode newNode = rulesModel.findNodeForRule(group);
                    if (null != newNode)
                    {
                        newNode.setNew(true);       // So it gets register as a new object in the tree

                        // Replace the rule node for this action object.
                        editAction.ruleNode = newNode;
                    }
                }
            }
            else
            {
                ErrorLog.log("Invalid group edit action. Command=" + getEditAction().getType());
            }

            if(bRes)
                bModded = false;

            // shutdown the wizard
            abort();
        }

        return null;
    }
}
