package com.ca.sam.client.servicediscovery;

import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.LogicalOperator;
import com.ca.ssa.servicediscovery.client.Scope;
import com.ca.ssa.servicediscovery.client.ScopeOption;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.wizard.WizardDisplayer;
import org.netbeans.spi.wizard.Wizard;
import org.netbeans.spi.wizard.WizardException;
import org.netbeans.spi.wizard.WizardPage;

/**
 * Parent edit Unmanaged relationship dialog containing the wizard.
 * Each relationship edit wizard step is responsible for copying its
 * data to an associated automated Unmanaged relationship object.  A pre-existing or new
 * Unmanaged relationship object is passed to each wizard step through the wizard data which the
 * relationship edit wizard steps modify.
 * <p>
 * The modified Unmanaged relationship is only saved if there are changes when the Finish button
 * is clicked.
 * </p>
 */
public class UnmanagedRelationshipEditPanel extends RuleEditPanel implements UnmanagedRelationshipWizardNames {
    private static final long serialVersionUID = 320;

    protected Wizard wizard;
    private String originalPolicyName = "";

    /**
     * Construct the rule panel.
     *
     * @param action  the rule edit action
     */
    public UnmanagedRelationshipEditPanel( RuleEditAction action )  {
        super(action);
    }



    /**
     * The page order is fixed here, and each page reads the same relationship from "auto_rel".
     */
    public boolean init() {
        Map<String, Object> propMap = initWizardData();

        wizard = WizardPage.createWizard(new Class[]{UnmanagedRelationshipEditOrigSemantic.class,
                                                     UnmanagedRelationshipEditSourceCriteria.class,
                                                     UnmanagedRelationshipEditTargetCriteria.class,
                                                     UnmanagedRelationshipEditMatchCriteria.class,
                                                     UnmanagedRelationshipEditScope.class,
                                                     UnmanagedRelationshipEditConfirm.class
                                                    },
                                                    this);
        WizardDisplayer.installInContainer( this, BorderLayout.CENTER, wizard, null, propMap, this );

        return true;
    }  // init




    /**
     * MOD edits the existing rule object in place; any other command starts a new relationship
     * with a SOURCE scope.
     */
    protected Map<String, Object> initWizardData() {
        Map<String, Object> propMap = new HashMap<String, Object>();
        RuleEditAction.EDIT_CMD cmd = editAction.getType();

        UnscopedRelationship rel;
        if( RuleEditAction.EDIT_CMD.MOD == cmd  ) {
            rel = (UnscopedRelationship)editAction.getRuleNode().getRule();
        } else {
            rel = new UnscopedRelationship();
            rel.setScope( new Scope( ScopeOption.SOURCE ) );
        }

        Set<String> unmanagedPolicyNames = editAction.getModel().getUnPolicyNames();

        // Kept so that finish can drop the old upper-case entry from the name set on rename; it is
        // empty for a new relationship.
        originalPolicyName = (null!=rel.getName())?rel.getName():"";
        propMap.put( "policy_names", unmanagedPolicyNames );
        propMap.put( "edit_action", editAction );
        propMap.put( "auto_rel", rel );
        propMap.put( "modified", Boolean.FALSE );
        return propMap;
    }  // initWizardData



    /**
     * Save off any modified data to the relationship.
     * <p>
     * Check if anything changed and only apply the change if modified.  If
     * any modifications are applied then apply the edit action.
     * <p>
     * For a modified relationship the apply edit action is only performed if one or more of the attributes changed.
     *
     * @param wizardData    the map of wizard data
     * @return null
     * @throws org.netbeans.spi.wizard.WizardException
     */
    public Object finish(Map wizardData) throws WizardException {
        // Each value from the wizard is compared with the relationship, and only real differences
        // count as a change. A missing key leaves that attribute as it is.
        boolean bModded = false;
        UnscopedRelationship rel = (UnscopedRelationship)wizardData.get( "auto_rel" );

        // Modify policy name
        Object modObj;
        if( null != (modObj=wizardData.get(POLICY_NAME))) {
            String name = (String)wizardData.get(POLICY_NAME);
            if( false==name.equals(rel.getName() ) ) {
                SDDebug.log( "Modded: policy_name = " + name );
                rel.setName(name);
                // Names are kept upper-case to match the case-insensitive duplicate check on the
                // name page.
                editAction.rulesModel.getUnPolicyNames().add(rel.getName().toUpperCase());
                // On rename the old entry is removed. The new name is added again after the
                // removal because a case-only rename maps both names to the same entry.
                if(false == originalPolicyName.isEmpty())
                {
                    editAction.rulesModel.getUnPolicyNames().remove(originalPolicyName.toUpperCase());
                    editAction.rulesModel.getUnPolicyNames().add(rel.getName().toUpperCase());
                }
                bModded=true;
            }
        }

        // Modify semantic type
        if( null != (modObj=wizardData.get(SEMANTIC)) ) {
            String newSemantic = ((SemanticWrapper)modObj).getName();
            if(false==newSemantic.equals( rel.getSemantic() )) {
                SDDebug.log( "Modded: semantic = " + newSemantic );
                rel.setSemantic( newSemantic );
                bModded=true;
            }
        }

        // Modify distinct rel types
        if( null != (modObj=wizardData.get(REL_LIST)) ) {
            Set<String> relDiscoverTypeList = (Set<String>)wizardData.get( REL_LIST );
            // Same size plus containsAll means the two sets are equal; anything else replaces the
            // based-on list.
            if( null == rel.getBasedOnSemantic() ||
                    relDiscoverTypeList.size() != rel.getBasedOnSemantic().size() ||
                    false == relDiscoverTypeList.containsAll( rel.getBasedOnSemantic() )
              ) {
                SDDebug.log( "Modded: rel_list = " + relDiscoverTypeList.toString() );
                rel.setBasedOnSemantic( relDiscoverTypeList );
                bModded=true;
            }
        }

        // Modify scope
        if( null != (modObj=wizardData.get("scope")) ) {
            Scope newScope    = (Scope)modObj;
            if( false==newScope.isEqualWith( rel.getScope() ) ) {
                SDDebug.log( "Modded: scope = " + newScope );
                rel.setScope( newScope );
                bModded=true;
            }
        }

        // Modify source
        if( null != (modObj=wizardData.get("source")) ) {
            Entity newSource    = (Entity)modObj;
            if( false==newSource.isEqualWith( rel.getSource() ) ) {
                SDDebug.log( "Modded: source = " + newSource );
                rel.setSource( newSource );
                bModded=true;
            }
        }

        // Modify target
        if( null != (modObj=wizardData.get("target")) ) {
            Entity newTarget    = (Entity)modObj;
            if( false==newTarget.isEqualWith( rel.getTarget() ) ) {
                SDDebug.log( "Modded: target = " + newTarget );
                rel.setTarget( newTarget );
                bModded=true;
            }
        }

        // Set and modify match criteria (with matching attributes)
        modObj = wizardData.get("match");
        // When the two differ, the new value replaces the condition; a "match" key holding null
        // clears an existing condition, and a missing key leaves it as it is.
        LogicalOperator newCondition = (LogicalOperator)modObj;
        if( null == newCondition ) {
            if( wizardData.containsKey("match") && null != rel.getCondition() ) {
                SDDebug.log( "Removed: match = " + rel.getCondition() );
                rel.setCondition( null );
                bModded=true;
            }
        } else if( null == rel.getCondition() ||
                   null == newCondition       ||
                   false == newCondition.isEqualWith( rel.getCondition() )
                 ) {
            SDDebug.log( "Modded: match = " + newCondition );
            rel.setCondition( newCondition );
            bModded=true;
        }

        // Modify reverse flag
        if( null != (modObj=wizardData.get(REL_REVERSE)) ) {
            Boolean newReverse    = (Boolean)modObj;
            // Compares by unboxing the Boolean against the relationship's flag.
            if( false==(newReverse==rel.isReversed()) ) {
                SDDebug.log("Modded: rel_reverse = " + newReverse );
                rel.setReversed(newReverse);
                bModded=true;
            }
        }

        // If we didn't mod anything then return back
        if( false == bModded ) {
            SDDebug.log( "Policy was not changed. Policy=" + rel.getName() );
            abort();
        } else {
            boolean bRes = false;
            RuleEditAction.EDIT_CMD cmd = editAction.getType();

            if( RuleEditAction.EDIT_CMD.MOD == cmd ) {
                bRes = editAction.rulesModel.applyEditAction(editAction.getRuleNode().getDomain(), cmd, rel);
            } else if( cmd.isAddToUnmanagedRel() ) {
                bRes = editAction.rulesModel.applyEditAction( editAction.getRuleNode().getDomain(), cmd, rel );
                if (bRes)
                {
                    editAction.rulesModel.getUnPolicyNames().add(rel.getName().toUpperCase());
                    RuleNode newNode = editAction.rulesModel.findNodeForRule(rel);
                    if( null != newNode ) {
                        editAction.ruleNode = newNode;
                    }
                }
            } else {
                ErrorLog.log( "UnmanagedRelationshipPanel Invalid group edit action. Command=" + getEditAction().getType() );
            }

            if( bRes ) {
                bModded = false;
            }
            abort();
        }

        return null;
    }  // finish
}  // UnmanagedRelationshipEditPanel
