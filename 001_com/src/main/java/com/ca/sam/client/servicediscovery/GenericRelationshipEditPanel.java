/*
 * Builds a five-page wizard inside this panel to edit an existing generic relationship or create a
 * new one, then writes back only the values the user changed. init seeds a shared wizard data map
 * with the edit action, the relationship and a modified flag, and installs the wizard in the
 * panel's center area. The pages read and write that map under string keys. When the wizard
 * completes, finish compares each page's entry with the relationship, copies over the entries that
 * differ, and passes the relationship to the rules model only if something changed. In every case
 * the panel ends by calling abort.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.LogicalOperator;
import com.ca.ssa.servicediscovery.client.Scope;
import com.ca.ssa.servicediscovery.client.ScopeOption;

import java.util.HashMap;
import java.util.Map;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/*
 * This panel uses a Wizard to step the user through the following:
 * - Source criteria
 * - Target criteria
 * - Match criteria
 * - Scope
 * - Confirmation
 * 
 * The goal is to edit an existing GenericRelationship or create a new one.
 */
public class GenericRelationshipEditPanel extends RuleEditPanel
		implements GenericRelationshipWizardNames
{
	private static final long serialVersionUID = 0x140L;

	/**
	 * Created in init, so it is null until init has run.
	 */
	protected Wizard wizard;
	
	public GenericRelationshipEditPanel(RuleEditAction ea)
	{
		super(ea);
		
		
	}

	/**
	 * Call this after construction, before the panel shows anything. The wizard library builds the
	 * pages from their classes, and this panel is passed as the finishing object, so its finish
	 * method receives the final data map. Always returns true.
	 */
	public boolean init()
	{
		Map<String, Object> propMap;
		
		propMap = initWizardData();
		
        wizard = WizardPage.createWizard(new Class[] { 
            GenericRelationshipEditSourceCriteria.class, 
            GenericRelationshipEditTargetCriteria.class,
            GenericRelationshipEditMatchCriteria.class,
            GenericRelationshipEditScope.class,
            GenericRelationshipEditConfirm.class }, this);

        // The map built by initWizardData becomes the starting wizard data that each page reads
        // through its wizard data map.
        WizardDisplayer.installInContainer(this, "Center", wizard, null, propMap, this);
        

        return true;
	}
		
	/**
	 * For MOD the map holds the existing rule object itself, so the setters in finish change that
	 * object in place. For every other command a new, enabled relationship with SOURCE scope is
	 * created, and ADD_TO_GEN_REL_NAME also presets the semantic from the text of the selected
	 * node's user object.
	 */
	protected Map<String, Object> initWizardData()
	{
		Map<String, Object> propMap;
		GenericRelationship rel;
		RuleEditAction.EDIT_CMD cmd;
		
		propMap = new HashMap<String, Object>();

		cmd = editAction.getType();
		if ( RuleEditAction.EDIT_CMD.MOD == cmd )
		{
			// Edit existing relationship:
			rel = (GenericRelationship) editAction.getRuleNode().getRule();
		}
		else
		{
			// Create new relationship:
			rel = new GenericRelationship();
            rel.setEnabled(true);

			RuleNode sourceNode;
			
			sourceNode = editAction.getRuleNode();
			
			if ( RuleEditAction.EDIT_CMD.ADD_TO_GEN_REL == cmd)
			{
				// Nothing to preset for this command.
			}
			else if ( RuleEditAction.EDIT_CMD.ADD_TO_GEN_REL_NAME == cmd )
			{
                rel.setSemantic(sourceNode.getUserObject().toString());
			}
			rel.setScope(new Scope(ScopeOption.SOURCE));
		}

		
		propMap.put("edit_action", editAction);
		propMap.put("gen_rel", rel);
		propMap.put("modified", Boolean.FALSE);
		
		return propMap;
	}

	/*
	 * Applies the changed wizard data to the relationship and submits the edit.
	 * @see com.ca.sam.client.servicediscovery.RuleEditPanel#finish(java.util.Map)
	 */
	public Object finish(Map wizardData) throws WizardException
	{
		boolean bModded;
		RuleEditAction.EDIT_CMD cmd;
		GenericRelationship rel;
		
		bModded = false;

        // Each optional key below is checked in turn. A key absent from the map leaves that
        // property untouched, and a present value equal to the current one does not count as a
        // change. For example, if only the scope differs, only setScope runs and bModded becomes
        // true.
        rel = (GenericRelationship) wizardData.get("gen_rel");

        Object modObj;
        if ( null != (modObj=wizardData.get("rel_type")) )
        {
            String newSemantic;

            newSemantic = ((SemanticWrapper) modObj).getName();
			// Only the wrapper's name is compared, so a wrapper naming the current semantic is not
			// a change.
			if ( false == newSemantic.equals(rel.getSemantic()) )
			{
				SDDebug.log("Modded: rel_type = "+newSemantic);

				rel.setSemantic(newSemantic);
				bModded = true;
			}
        }

        if ( null != (modObj=wizardData.get("scope")) )
        {
            Scope newScope;
            
            newScope = (Scope) modObj;
			if ( false == newScope.isEqualWith(rel.getScope()) )
			{
				SDDebug.log("Modded: scope = "+newScope);

				rel.setScope(newScope);
				bModded = true;
			}
        }

        if ( null != (modObj=wizardData.get("source")) )
        {
            Entity e;
            
            e = (Entity) modObj;
			if ( false == e.isEqualWith(rel.getSource()) )
			{
				SDDebug.log("Modded: source = "+e);

				rel.setSource(e);
				bModded = true;
			}
        }

        if ( null != (modObj=wizardData.get("target")) )
        {
            Entity e;
            
            e = (Entity) modObj;
			if ( false == e.isEqualWith(rel.getTarget()) )
			{
				SDDebug.log("Modded: target = "+e);

				rel.setTarget(e);
				bModded = true;
			}
        }

        if ( null != (modObj=wizardData.get("match")) )
        {
            LogicalOperator newCondition;
            
            newCondition = (LogicalOperator) modObj;
			if ( false == newCondition.isEqualWith(rel.getCondition()) )
			{
				SDDebug.log("Modded: match = "+newCondition);

				rel.setCondition(newCondition);
				bModded = true;
			}
        }

        if ( null != (modObj=wizardData.get("enabled")) )
        {
        	Boolean newEnabled;
        	
        	newEnabled = (Boolean) modObj;
			// The primitive from isEnabled is autoboxed before equals compares it.
			if ( false == newEnabled.equals(rel.isEnabled()) )
			{
				SDDebug.log("Modded: enabled = "+newEnabled);

				rel.setEnabled(newEnabled);
				bModded = true;
			}
        }

        // If nothing changed, the rules model is never called and the wizard is simply closed.
        if ( false == bModded )
        {
            SDDebug.log("Relationship was not changed. Semantic="+rel.getSemantic());

            abort();
            return null;
        }
        
		cmd = editAction.getType();
		boolean bRes;
		
		bRes = false;
		if ( RuleEditAction.EDIT_CMD.MOD == cmd )
		{
			// MOD and the add commands make the same call with the node's domain; they differ only
			// in the node lookup that follows.
			bRes = editAction.rulesModel.applyEditAction(editAction.getRuleNode().getDomain(), cmd, rel);
		}
		else if ( cmd.isAddToGenRel() )
		{
			bRes = editAction.rulesModel.applyEditAction(editAction.getRuleNode().getDomain(), cmd, rel);
			
			// Point the edit action at the node of the newly added rule.
			if ( bRes )
			{
				RuleNode newNode;
				
				// After a successful add, the edit action is pointed at the node that holds the
				// new rule. If no such node is found, the previous node stays.
				newNode = editAction.rulesModel.findNodeForRule(rel);
				if ( null != newNode )
                {
					editAction.ruleNode = newNode;
				}
			}
		}
		else
		{
			// Any other command is logged and not applied.
			ErrorLog.log("Invalid group edit action. Command="+getEditAction().getType());
		}

		
		if ( bRes )
		{
			bModded = false;
		}
		
        // abort runs whether or not the apply succeeded, and finish returns null on every path.
        abort();
        
		return null;
	}
	
}
