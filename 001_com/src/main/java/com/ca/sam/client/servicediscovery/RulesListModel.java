package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.Criterion;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.Entity;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.LogicalOperator;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.ServiceDiscoveryRule;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;

import java.util.ArrayList;
import java.util.List;

/**
 * Table model that shows one rule class only. Each row's identifier is the ServiceDiscoveryRule
 * itself, and rows change only through ruleListChanged notifications from the tree model.
 */
public class RulesListModel extends DefaultAttributeTableModel implements RulesListListener, AttributeID {
	/**
	 * Default serial version id.
	 */
	private static final long serialVersionUID = 320L;
	
	/** Rules tree model */
	RulesTreeModel rulesModel;
	/** Class of this list of rules */
    Class<? extends ServiceDiscoveryRule> ruleType;
    /** Localized answer for boolean value of true */
    private final String _YES = ResourceManager.getString(VersionPanel.class, "true");
    /** Localized answer for boolean value of false */
    private final String _NO = ResourceManager.getString(VersionPanel.class, "false");
    
    /**
     * Construct data table model for list of rules.
     * @param context context for which model is being created
     * @param attrIDList list of attributes to be put into table
     * @param rulesModel tree-based rules model
     * @param ruleType class defining the list of rules
     */
    public RulesListModel(final ApplicationContext context, final List<Integer> attrIDList, final RulesTreeModel rulesModel, final Class<? extends ServiceDiscoveryRule> ruleType) {
    	// The row list starts empty, so the table has no rows until the tree model reports added
    	// rules.
    	super(context, attrIDList, new ArrayList());
    	
    	//	Now connect to a rules model...
    	this.rulesModel = rulesModel;
    	this.ruleType = ruleType;
    	// Registering here means every later rule change in the tree model reaches this table, for
    	// every rule type.
    	rulesModel.addRulesListListener(this);
    }
    
    /**
     * Notification about rules changes
     * @param type type of change
     * @param changeList list of rules to be changed
     */
	public void ruleListChanged(RulesListListener.CHANGE_TYPE type, List<ServiceDiscoveryRule> changeList) {
		// Added rules are wrapped as new rows, while removed or changed rules are kept as plain
		// rules so existing rows can be found by identifier.
		List<ObjRowList<ServiceDiscoveryRule>> orlList = new ArrayList<ObjRowList<ServiceDiscoveryRule>>();
		List<ServiceDiscoveryRule> oidList = new ArrayList<ServiceDiscoveryRule>();
		int nChanges = 0;
		//	Process all changes
		for (ServiceDiscoveryRule rule : changeList) {
			//	Only interested in our rule type
			if (rule.getClass() == ruleType) {
				//	Added rules become new rows, all others are tracked by id
				if (RulesListListener.CHANGE_TYPE.RULES_ADDED == type) {
					// The wrapped rule becomes the row identifier that getValueByAttrID casts back
					// and getRowById looks up.
					ObjectRowList<ServiceDiscoveryRule> orl = new ObjectRowList<ServiceDiscoveryRule>(rule);
					orlList.add(orl);
				} else {
					oidList.add(rule);
				}
				// Only rules whose class is exactly ruleType are counted (subclasses are not), so
				// a batch for another list fires no table event here.
				nChanges++;
			}
		}
		//	Any changes for us?
		if (nChanges > 0) {
			//	Send changes to the table
			if (RulesListListener.CHANGE_TYPE.RULES_ADDED == type) {
				addRowsAndFire(orlList);
			} else if (RulesListListener.CHANGE_TYPE.RULES_REMOVED == type) {
				removeRowsAndFire(oidList);
			} else if (RulesListListener.CHANGE_TYPE.RULES_CHANGED == type) {
				// A changed rule only repaints its row, and a rule with no row here (index -1) is
				// skipped.
				for (ServiceDiscoveryRule rule : oidList) {
					int index = getRowById(rule);
					if (-1 != index) {
						fireTableRowsUpdated(index, index);
					}
				}
			}
		}
	}
	
	/**
	 * Get value for an attribute.
	 * @param rowIndex row index in table
	 * @param attrID attribute ID being retrieved
	 */
    @Override
	public Object getValueByAttrID(final int rowIndex, final int attrID) {
       	//	Get parameters
    	ServiceDiscoveryRule sdRule = (ServiceDiscoveryRule)getRowAt(rowIndex).getRowIdentifier();
    	// Each case casts the row's rule to the type its attribute belongs to. A mismatched column
    	// throws, the exception is caught below, val stays null, and the cell shows an empty
    	// string.
    	Object val = null;
    	try {
    		switch (attrID) {
    		//	Local attributes, first
	    		//	semantic name of dynamic group
	    	case AttributeID.SD_DYN_GRP_RELSHIP :
	    		val = getSemanticPhrase(((DynamicGroup)sdRule).getSemantic());
	    		break;
	    		//	Target class of dynamic group
	    	case AttributeID.SD_DYN_GRP_TARGET :
	    		val = getClassNamePhrase(((DynamicGroup)sdRule).getTarget());
	    		break;
	    		//	Target criteria of dynamic group
	    	case AttributeID.SD_DYN_GRP_TARGET_MATCH :
	    		val = getEntityCriteriaMatchPhrase(((DynamicGroup)sdRule).getTarget());
	    		break;
	    		//	Semantic of relationship
	    	case AttributeID.SD_AUTO_REL_RELSHIP :
	    		val = getSemanticPhrase(((Relationship)sdRule).getSemantic());
	    		break;
	    		//	Source class of relationship
	    	case AttributeID.SD_AUTO_REL_SOURCE :
	    		val = getClassNamePhrase(((Relationship)sdRule).getSource());
	    		break;
	    		//	Source criteria of some relationship
	    	case AttributeID.SD_AUTO_REL_SOURCE_MATCH :
	    		val = getEntityCriteriaMatchPhrase(((Relationship)sdRule).getSource());
	    		break;
	    		//	Target class of relationship
	    	case AttributeID.SD_AUTO_REL_TARGET :
	    		val = getClassNamePhrase(((Relationship)sdRule).getTarget());
	    		break;
	    		//	Target criteria of relationship
	    	case AttributeID.SD_AUTO_REL_TARGET_MATCH :
	    		val = getEntityCriteriaMatchPhrase(((Relationship)sdRule).getTarget());
	    		break;
	    		//	Scope of relationship
	    	case AttributeID.SD_AUTO_REL_SCOPE :
	    		// The scope text is looked up using the scope option's enum constant name as a
	    		// resource key, so renaming an option needs a matching resource entry.
	    		val = ResourceManager.getString(RelationshipEditScope.class, ((Relationship)sdRule).getScope().getOption().name());
	    		break;
	    		//	Name of unmanaged relationship
	    	case AttributeID.SD_UN_REL_NAME :
	    		val = getSemanticPhrase(((UnscopedRelationship)sdRule).getName());
	    		break;
	    		//	Semantic of unmanaged relationship
	    	case AttributeID.SD_UN_REL_RELSHIP :
	    		val = getSemanticPhrase(((UnscopedRelationship)sdRule).getSemantic());
	    		break;
	    		//	Source class of unmanaged relationship
	    	case AttributeID.SD_UN_REL_SOURCE :
	    		val = getClassNamePhrase(((UnscopedRelationship)sdRule).getSource());
	    		break;
	    		//	Source criteria of unmanaged relationship
	    	case AttributeID.SD_UN_REL_SOURCE_MATCH :
	    		val = getEntityCriteriaMatchPhrase(((UnscopedRelationship)sdRule).getSource());
	    		break;
	    		//	Target class of unmanaged relationship
	    	case AttributeID.SD_UN_REL_TARGET :
	    		val = getClassNamePhrase(((UnscopedRelationship)sdRule).getTarget());
	    		break;
	    		//	Target criteria of unmanaged relationship
	    	case AttributeID.SD_UN_REL_TARGET_MATCH :
	    		val = getEntityCriteriaMatchPhrase(((UnscopedRelationship)sdRule).getTarget());
	    		break;
	    		//	Scope of unmanaged relationship
	    	case AttributeID.SD_UN_REL_SCOPE :
	    		val = ResourceManager.getString(UnmanagedRelationshipEditScope.class, ((UnscopedRelationship)sdRule).getScope().getOption().name());
	    		break;
	    		//	Reversal of unmanaged relationship
	    	case AttributeID.SD_UN_REL_REVERSE :
	    		val = ((UnscopedRelationship)sdRule).isReversed() ? _YES : _NO;
	    		break;
	    		//	Semantic of generic relationship
	    	case AttributeID.SD_GEN_REL_RELSHIP :
	    		val = getSemanticPhrase(((GenericRelationship)sdRule).getSemantic());
	    		break;
	    		//	Source class of generic relationship
	    	case AttributeID.SD_GEN_REL_SOURCE :
	    		val = getClassNamePhrase(((GenericRelationship)sdRule).getSource());
	    		break;
	    		//	Source criteria of generic relationship
	    	case AttributeID.SD_GEN_REL_SOURCE_MATCH :
	    		val = getEntityCriteriaMatchPhrase(((GenericRelationship)sdRule).getSource());
	    		break;
	    		//	Target class of generic relationship
	    	case AttributeID.SD_GEN_REL_TARGET :
	    		val = getClassNamePhrase(((GenericRelationship)sdRule).getTarget());
	    		break;
	    		//	Target criteria of generic relationship
	    	case AttributeID.SD_GEN_REL_TARGET_MATCH :
	    		val = getEntityCriteriaMatchPhrase(((GenericRelationship)sdRule).getTarget());
	    		break;
	    		//	Scope of generic relationship
	    	case AttributeID.SD_GEN_REL_SCOPE:
	    		val = ResourceManager.getString(GenericRelationshipEditScope.class, ((GenericRelationship)sdRule).getScope().getOption().name());
	    		break;
	    		//		Shared attributes next
	    		//		Issue counts
	    	case AttributeID.SD_NODE_TOPOLOGY_WARNING:
	    		// "?" means the rule has no tree node. Otherwise the cell shows yes when the node
	    		// reports at least one topology issue.
	    		RuleNode node = rulesModel.findNodeForRule(sdRule);
	    		val = null == node ? "?" : (0 == node.getTopoIssueCount() ? _NO : _YES);
    			break;
    			//	Enabled status
	    	case AttributeID.SD_NODE_POLICY_ENABLED:
	    		// Enabled is read per rule type; any other type shows "?" and is logged.
	    		if (sdRule instanceof DynamicGroup) {
	    			val = ((DynamicGroup)sdRule).isEnabled() ? _YES : _NO;
	    		} else if (sdRule instanceof Relationship) {
	    			val = ((Relationship)sdRule).isEnabled() ? _YES : _NO;
	    		} else if (sdRule instanceof GenericRelationship) {
	    			val = ((GenericRelationship)sdRule).isEnabled() ? _YES : _NO;
	    		} else if (sdRule instanceof UnscopedRelationship) {
	    			val = ((UnscopedRelationship)sdRule).isEnabled() ? _YES : _NO;
	    		} else {
		    		val = "?";
		    		ErrorLog.log("Shared attribute not handled.  Node type = '" + sdRule.getClass().getSimpleName() + "'");
	    		}
	    		break;
    			//	Group Name from dynamic group
	    	case AttributeID.SD_DYN_GRP_NAME:
	    		val = ((DynamicGroup)sdRule).getGroupName();
	    		break;
		    // Unknown attribute IDs show the attribute's description text instead of a value.
		    default:
	       		//	Use default attribute ID to display string
		    	val = Attribute.getAttrDescription(attrID);
    		}
    	}
    	catch (Exception ex) {
    		// Failures are logged only with debugging on; otherwise the cell is just empty.
    		if (SDDebug.debugOn()) {
    			ErrorLog.logException(
        				"Failed to get value for attribute.  rowIndex=" + rowIndex + ", attrID=" + attrID + ", sdRule=" + sdRule, ex, true);
       		}
    	}
    	//	Return default value
    	return (null == val) ? "" : val.toString();
    }
    
    
    /**
     * Calculate criteria match value.
     * @param ent entity for which match is being observed
     * @return string match
     */
    private String getEntityCriteriaMatchPhrase(final Entity ent) {
    	// Yes only when the entity has a logical operator with at least one criterion; a null
    	// operator, a null list or an empty list all give No.
    	String strPhrase = _NO;
    	LogicalOperator op = ent.getLogicalOperator();
    	if (null != op) {
    		@SuppressWarnings("rawtypes")
			List<Criterion> cr = op.getCriteria();
    		if (null != cr) {
    			if (cr.size() > 0) {
    				strPhrase = _YES;
    			}
    		}
    	}
    	return strPhrase;
    }
    
    /**
     * Calculate localized class name.
     * @param ent entity for which name is being fetched
     * @return string class name
     */
    private String getClassNamePhrase(final Entity ent) {
    	return RuleTreeRenderer.localizeTypeName(ent.getClassName());
    }
    
    /**
     * Calculate semantic phrase.
     * @param semantic semantic subject
     * @return string expression of semantic
     */
    private String getSemanticPhrase(final String semantic) {
    	return RuleTreeRenderer.localizeSemanticName(semantic);
    }
}
