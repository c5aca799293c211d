package com.ca.sam.client.servicediscovery;

import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.LogicalOperator;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.Scope;
import com.ca.ssa.servicediscovery.client.ScopeOption;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Wizard host that creates or modifies a Relationship rule. The pages share one property map, and
 * finish() copies onto the rule only the values that changed.
 */
public class RelationshipEditPanel extends RuleEditPanel implements
		RelationshipWizardNames {
	private static final long serialVersionUID = 320;

	protected Wizard wizard;

	/**
	 * Depending on the actual Editor action that was taken, we need to start
	 * with a preset Temporary Relationship or create one from scratch. Then in
	 * all cases, we send the Editor back a fully specified rule object and let
	 * the Editor merge it back into the Topology.
	 */
	public RelationshipEditPanel(RuleEditAction editAction) {
		super(editAction);
	}

	/**
	 * Called to configure the data model and launch the multi-page wizard.
	 * 
	 * @see com.ca.sam.client.servicediscovery.RuleEditPanel#init()
	 */
	@Override
	public boolean init() {
		Map<String, Object> propMap = initWizardData();

		// Pages appear in this array order. Passing this panel makes finish() the wizard's result
		// handler.
		wizard = WizardPage.createWizard(new Class[] {
				RelationshipEditSourceCriteria.class,
				RelationshipEditTargetCriteria.class,
				RelationshipEditMatchCriteria.class,
				RelationshipEditScope.class, RelationshipEditConfirm.class },
				this);

		WizardDisplayer.installInContainer(this, BorderLayout.CENTER, wizard,
				null, propMap, this);
		return true;
	}

	/**
	 * Initialize the Wizard with preset or default data values.
	 * 
	 * @return a map of Property data that the Wizard will populate.
	 */
	protected Map<String, Object> initWizardData() {
		Map<String, Object> propMap = new HashMap<String, Object>();

		RuleEditAction.EDIT_CMD cmd = editAction.getType();
		Relationship rel;
		// MOD starts from the node's current rule. Every other command builds a new enabled rule
		// with SOURCE scope.
		if (RuleEditAction.EDIT_CMD.MOD == cmd) {
			rel = (Relationship) editAction.getRuleNode().getRule();
		} else {
			rel = new Relationship();
			rel.setEnabled(true);

			RuleNode sourceNode = editAction.getRuleNode();
			// Only ADD_TO_REL_NAME presets the semantic, taken from the node's user object text.
			if (RuleEditAction.EDIT_CMD.ADD_TO_REL_NAME == cmd) {
				// this is third level, create New off a relationship type
				rel.setSemantic(sourceNode.getUserObject().toString());
			}

			rel.setScope(new Scope(ScopeOption.SOURCE)); // always default
		}

		// The pages read these keys; the scope page reads "edit_action" for the domain and
		// "auto_rel" for the current scope.
		propMap.put("edit_action", editAction);
		propMap.put("auto_rel", rel);

		propMap.put("modified", Boolean.FALSE);
		return propMap;
	}

	@Override
	public Object finish(Map wizardData) throws WizardException {
		boolean bModded = false;
		// Each key below is optional. An absent key, or a value equal to the rule's current one,
		// leaves that field alone. bModded records whether any field changed.
		Relationship rel = (Relationship) wizardData.get("auto_rel");

		Object modObj;

		if (null != (modObj = wizardData.get("rel_type"))) {
			String newSemantic = ((SemanticWrapper) modObj).getName();
			if (false == newSemantic.equals(rel.getSemantic())) {
				SDDebug.log("Modded: rel_type = " + newSemantic);
				rel.setSemantic(newSemantic);
				bModded = true;
			}
		}

		if (null != (modObj = wizardData.get("scope"))) {
			Scope newScope = (Scope) modObj;
			if (false == newScope.isEqualWith(rel.getScope())) {
				SDDebug.log("Modded: scope = " + newScope);
				rel.setScope(newScope);
				bModded = true;
			}
		}

		if (null != (modObj = wizardData.get("source"))) {
			Entity newSource = (Entity) modObj;
			if (false == newSource.isEqualWith(rel.getSource())) {
				SDDebug.log("Modded: source = " + newSource);
				rel.setSource(newSource);
				bModded = true;
			}
		}

		if (null != (modObj = wizardData.get("target"))) {
			Entity newTarget = (Entity) modObj;
			if (false == newTarget.isEqualWith(rel.getTarget())) {
				SDDebug.log("Modded: target = " + newTarget);
				rel.setTarget(newTarget);
				bModded = true;
			}
		}

		if (null != (modObj = wizardData.get("match"))) {
			LogicalOperator newCondition = (LogicalOperator) modObj;
			if (false == newCondition.isEqualWith(rel.getCondition())) {
				SDDebug.log("Modded: match = " + newCondition);
				rel.setCondition(newCondition);
				bModded = true;
			}
		}

		if (null != (modObj = wizardData.get("enabled"))) {
			Boolean newEnabled = (Boolean) modObj;
			if (false == newEnabled.equals(rel.isEnabled())) {
				SDDebug.log("Modded: enabled = " + newEnabled);
				rel.setEnabled(newEnabled);
				bModded = true;
			}
		}

		// If nothing changed, the rules model is not touched and the panel closes.
		if (false == bModded) {
			SDDebug.log("Relationship was not changed. Semantic="
					+ rel.getSemantic());
			abort();
		} else {
			// do work to apply the new temp rel
			RuleEditAction.EDIT_CMD cmd = editAction.getType();
			boolean bRes = false;
			if (RuleEditAction.EDIT_CMD.MOD == cmd) {
				bRes = editAction.rulesModel.applyEditAction(
						editAction.getRuleNode().getDomain(), cmd, rel);
			} else if (cmd.isAddToAutoRel()) {
				// get back a pointer to the newly created rule Node that we
				// know is in the model somewhere.
				bRes = editAction.rulesModel.applyEditAction(
						editAction.getRuleNode().getDomain(), cmd, rel);
				if (bRes) {
					RuleNode newNode = editAction.rulesModel
							.findNodeForRule(rel);
					if (null != newNode)
						editAction.ruleNode = newNode;
				}
			} else {
				ErrorLog.log("Invalid group edit action. Command="
						+ getEditAction().getType());
			}

			if (bRes) {
				bModded = false;
			}

			// Both outcomes close the panel, and finish always returns null.
			abort();
		}

		return null;
	}

}
