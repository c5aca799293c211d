package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.log.ErrorLog;
import com.ca.sam.common.servicediscovery.RulesVersionInfo;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.ssa.servicediscovery.client.ClientDrlRules;
import com.ca.ssa.servicediscovery.client.DynamicGroup;
import com.ca.ssa.servicediscovery.client.GenericRelationship;
import com.ca.ssa.servicediscovery.client.InspectedItem;
import com.ca.ssa.servicediscovery.client.Relationship;
import com.ca.ssa.servicediscovery.client.ServiceDiscoveryRule;
import com.ca.ssa.servicediscovery.client.UnscopedRelationship;
import com.ca.ssa.servicediscovery.client.topology.TopologyInspector;
import com.ca.ssa.servicediscovery.client.topology.TopologyIssue;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * Tree model for ServiceDiscovery rules management.
 * Responsible for all tasks associated with constructing and maintaining the tree structure
 * of ServiceDiscovery rules, maintaining this structure's synchronization with a collection
 * of ServiceDiscovery rules, interacting with Topology to identify topology violations and tracking
 * modification state. 
 */
public class RulesTreeModel extends DefaultTreeModel {
	/** Serializable class version number. */
	private static final long serialVersionUID = 320L;

	/**
	 * Child positions of the master folders under the root. loadRules inserts the folders at these
	 * indexes and getMasterFolder reads them back by position, so values and order must stay in
	 * step.
	 */
	private static final int INX_DYNAMICGROUPS = 0;
	private static final int INX_RELATIONSHIPS = 1;
	private static final int INX_UNMANAGED_RELS = 2;
	private static final int INX_GENERIC_RELS = 3;
	
	/** The simple name of this class. */
	public static final String OBJECT_NAME = RulesTreeModel.class.getSimpleName();
	
	/** 
	 * Simple state management for the public state of the model. These states help control
	 * the interface to the model, and generally reflect whether the external environment
	 * needs to be updated.
	 */
	public enum LOAD_STATE {
		INIT,
		LOADING,
		LOADED,
		MODIFIED,
		SAVED,
		ERROR, 
		DISPOSED;
		
		
		/**
		 * Same three states in which getModifiedRules returns the rules.
		 */
		public boolean isReady() {
			return (LOADED == this ||
					MODIFIED == this || 
					SAVED == this );
		}
		
		/**
		 * SAVED counts as changed here, unlike the model's isChanged(), which is true only for
		 * MODIFIED.
		 */
		public boolean isChanged() {
			return (MODIFIED == this || 
					SAVED == this );
		}
	}
	
	/** Tracks the load state of the tree model. The processes modifying this variable 
	 * must call setLoadState() to ensure external parties are notified of the state change. 
	 */
	private LOAD_STATE loadState = LOAD_STATE.INIT;
	
	/** The collection of ServiceDiscovery Rules displayed in this model. */
	private ClientDrlRules m_sdRules;
	
	/** Versioning information if one is associated with the loaded rules. */
	private RulesVersionInfo m_verInfo;
	
	/** Provide mapping from rule to its associated node where possible. */
	private HashMap<ServiceDiscoveryRule, RuleNode> nodeRules = new HashMap<ServiceDiscoveryRule, RuleNode>();
	/**
	 * Keyed by the service or group name as given, case-sensitive, unlike the upper-cased name
	 * sets.
	 */
	private Map<String,ServiceCIInfo> dynamicServiceCiInfoMap = new HashMap<String, ServiceCIInfo>();
	private Map<CsModelHandle, String> renameServiceInfoMap = new HashMap<CsModelHandle, String>();
	private Map<String, String> origGrpList = new HashMap<String, String>();
	
    
	/** Maintain a list of objects listening to rule list changes (added, changed, removed). */
	private List<RulesListListener> ruleListListeners = new ArrayList<RulesListListener>();
	
	/** Current count of the number of topology issues found on the rules. */
	private int nIssueCount = 0;
	
	/**
	 * Upper-cased unmanaged relationship names, for case-insensitive checks; rebuilt on each load.
	 */
	private Set<String> unPolicyNames = new HashSet<String>();
	
	/**
	 * Upper-cased dynamic group names, for case-insensitive checks; rebuilt on each load.
	 */
	private Set<String> dynamicServiceNames = new HashSet<String>();
	
	/** Tracks the modification state of the tree model and broadcasts changes to associated models. */
	SavedStateTracker stateTracker;
	
	/** The bus for an enclosing window if one exists. */
	WindowBus windowBus;


	/**
	 * Class constructor. Requires a SavedStateTracker instance to modify its state.
	 * @param ssTracker
	 * @param bus
	 */
	public RulesTreeModel(SavedStateTracker ssTracker, WindowBus bus) {
		super(null);								// Allow setting a root.
		stateTracker = ssTracker;
		windowBus = bus;
		
		init();
	}
	
	/**
	 * Initialize the model structure. Creates only the root node if one does not already exist.
	 * (Allows for easy separation of creation, population (loading), and clear operations.)
	 */
	public void init() {
		// Builds a root only when absent, so init after clear() gives a fresh root. On an existing
		// tree the current nodes are kept.
		if (null == root) {
			RuleNode rootNode =
				new RuleNode(RuleNode.NO_DOMAIN, "SDRules Root", RuleNode.NODE_TYPE.ROOT);
			
			setRoot(rootNode);
			nodeStructureChanged(rootNode);
		}
		
		// From the constructor the state is already INIT, so no tracker notification is sent.
		setLoadState(LOAD_STATE.INIT);
	}
	
	/**
	 * Reset the tree state, resulting in no root, rules, etc.
	 */
	public void clear() {
		// With the state DISPOSED, loadRules returns immediately until init() restores a root and
		// the INIT state.
		setRoot(null);
		m_sdRules = null;
		m_verInfo = null;
		nodeRules.clear();
		setLoadState(LOAD_STATE.DISPOSED);
	}
	
	/**
	 * Accessor for the loading state of the model.
	 * @return
	 */
	public LOAD_STATE getLoadState() {
		return loadState;
	}
	
	/**
	 * Set the current load state of the model, resulting in that change being broadcast
	 * if the modification state changes.
	 * @param newState
	 */
	private void setLoadState(LOAD_STATE newState) {
		// Every state other than MODIFIED, including LOADING, ERROR and DISPOSED, is reported to
		// the tracker as SAVED.
		if (newState != loadState) {
			loadState = newState;
			
	    	// Notify the state-change tracker of the change. 
	    	stateTracker.setState(
	    			(LOAD_STATE.MODIFIED == newState) ?
	    					SavedStateListener.SAVED_STATE.MODIFIED : 
	    						SavedStateListener.SAVED_STATE.SAVED);
	    	
	    	nodeChanged( (RuleNode)getRoot() );
		}
	}
	
	/**
	 * Sets the loading state to SAVED. Use to indicate that the tree content has been properly
	 * persisted to its external store. 
	 */
	public void setSaved() {
		setLoadState(LOAD_STATE.SAVED);
	}
	
	/**
	 * Indicates whether the state of the tree model is considered to be modified or not.
	 * @return true if the tree has been modified.
	 */
	public boolean isChanged() {
		return (loadState == LOAD_STATE.MODIFIED);
	}
	
	/**
	 * Load the tree structure based on the provided rules collection.
	 * @param domainID
	 * @param rules
	 */
	public void loadRules(long domainID, ClientDrlRules rules, 
						  RulesVersionInfo vInfo, 
						  Object schedInfo) {
		// If the view is in the middle of a completed close, don't continue.
		if (loadState == LOAD_STATE.DISPOSED) {
			return;
		}

		// Stays ERROR if an exception skips the assignment to OK below.
		RuleLoadListener.RESULT loadRes = RuleLoadListener.RESULT.ERROR;
		
		try {
			setLoadState(LOAD_STATE.LOADING);

			m_sdRules = rules;
			m_verInfo = vInfo;

			if (null == rules) {
				setLoadState(LOAD_STATE.ERROR);
				ErrorLog.log("Could not retrieve ServiceDiscovery Rules descriptor.");
			}
			else {
				RuleNode rootNode = (RuleNode)root; 
				
				// Insert the master folders in this root, one each for Dynamic Groups, Relationships,
				// Unmanaged Relationships and Generic Relationships.
				RuleNode groupsNode = new RuleNode(domainID, "DynamicGroups Folder", RuleNode.NODE_TYPE.DYN_GRP_FOLDER); 
				RuleNode relsNode = new RuleNode(domainID, "Relationships Folder", RuleNode.NODE_TYPE.AUTO_REL_FOLDER);
				RuleNode unmanRelsNode = new RuleNode(domainID, "Unmanaged Relationships Folder", RuleNode.NODE_TYPE.UNMANAGED_REL_FOLDER);
				RuleNode genericRelNode = new RuleNode(domainID, "Generic Relationships Folder", RuleNode.NODE_TYPE.GENERIC_REL_FOLDER);
				// Positions must equal the INX_ constants, because getMasterFolder finds folders
				// by child index. The root is expected to have no children when this runs.
				rootNode.insert(groupsNode, INX_DYNAMICGROUPS);				
				rootNode.insert(relsNode, INX_RELATIONSHIPS);
				rootNode.insert(unmanRelsNode, INX_UNMANAGED_RELS);
				rootNode.insert(genericRelNode, INX_GENERIC_RELS);

				// Load the rules
				List<DynamicGroup> dynGroups = rules.getDynamicGroup();
		        // Cleared before reloading so names from an earlier load do not carry over.
		        dynamicServiceNames.clear();

				// A missing list is replaced by an empty one, so later add and remove calls on
				// m_sdRules can use the list directly.
				if (null == dynGroups) {
					m_sdRules.setDynamicGroup(new ArrayList<DynamicGroup>());
				}
				else {
					for (DynamicGroup group : dynGroups) {
						addDynamicGroup(domainID, group);
				        // Stored upper-cased so membership checks ignore case.
				        dynamicServiceNames.add(group.getGroupName().toUpperCase());
				        // Looked up by the exact group name; a group with no entry gets a fresh
				        // ServiceCIInfo.
				        ServiceCIInfo serviceCiInfo = dynamicServiceCiInfoMap.get(group.getGroupName());
				        if (null == serviceCiInfo) {
				        	serviceCiInfo = new ServiceCIInfo(group.getGroupName());
				        }
				        // Never null here: addDynamicGroup has just mapped this group to its node.
				        nodeRules.get(group).setServiceInfo(serviceCiInfo);
						
						// Tell listeners of the new rule.
						notifyListeners(RulesListListener.CHANGE_TYPE.RULES_ADDED, group);
					}
				}
				
				// Load the relationships
				List<Relationship> relships = rules.getRelationship();
				if (null == relships) {
					m_sdRules.setRelationship(new ArrayList<Relationship>());
				}
				else {
					for (Relationship rel : relships) {
						addRelationship(domainID, rel);

						// Tell listeners of the new rule.
						notifyListeners(RulesListListener.CHANGE_TYPE.RULES_ADDED, rel);
					}
				}
				
				// Load the generic relationships
				List<GenericRelationship> genrelships = rules.getGenericRelationship();
				if (null == genrelships) {
					m_sdRules.setGenericRelationship(new ArrayList<GenericRelationship>());
				}
				else {
					for (GenericRelationship rel : genrelships) {
						addGenericRelationship(domainID, rel);

						// Tell listeners of the new rule.
						notifyListeners(RulesListListener.CHANGE_TYPE.RULES_ADDED, rel);
					}
				}
				
				// Load the unmanaged relationships
				List<UnscopedRelationship> unmanagedrelships = rules.getUnscopedRelationship();
				unPolicyNames.clear();
				if (null == unmanagedrelships) {
					m_sdRules.setUnscopedRelationship(new ArrayList<UnscopedRelationship>());
				}
				else {
					for (UnscopedRelationship rel : unmanagedrelships) {
						addUnmanagedRelationship(domainID, rel);
						unPolicyNames.add(rel.getName().toUpperCase());
						// Tell listeners of the new rule.
						notifyListeners(RulesListListener.CHANGE_TYPE.RULES_ADDED, rel);
					}
				}

				// LOADED must be set before validateAllRules, because getModifiedRules returns
				// null unless the state is LOADED, MODIFIED or SAVED.
				setLoadState(LOAD_STATE.LOADED);
				validateAllRules();
			}

			loadRes = RuleLoadListener.RESULT.OK;
		}
		
		catch (Exception ex) {
			ErrorLog.logException("Failed to load SDRules.", ex, true);
			setLoadState(LOAD_STATE.ERROR);

			// Removes the master folders so no partly built tree remains; each removal fires its
			// own event.
			while (root.getChildCount() > 0) {
				removeNodeFromParent((RuleNode) root.getChildAt(0));
			}
		}
		
		// Runs on both success and failure so views rebuild from the root.
		nodeStructureChanged(root);
		
    	// Notify listeners of its completion.
    	Object[] lList = listenerList.getListenerList();
    	for (Object obj : lList) {
    		if (obj instanceof RuleLoadListener) {
    			((RuleLoadListener)obj).rulesLoaded(loadRes);
    		}
    	}
	}
	
	/**
	 * Set the schedule associated with the loaded rules in the rules object.
	 */
	private void setGlobalSheduleInRulesObject() {
		// No global schedule handling is done here.
	}
	
	/**
	 * Add the provided rule object to the collection of rules maintained in this model's master collection.
	 * @param domainID
	 * @param rule, ServiceDiscoveryRule
	 * @return True if the add succeeded.
	 */
	private boolean addRuleToRecord(long domainID, ServiceDiscoveryRule rule)  {
		boolean bAdded = false;
		
		if (rule instanceof DynamicGroup) {
			bAdded = m_sdRules.getDynamicGroup().add((DynamicGroup) rule);
		}
		else if (rule instanceof Relationship) {
			bAdded = m_sdRules.getRelationship().add((Relationship) rule);
		}
		else if (rule instanceof GenericRelationship) {
			bAdded = m_sdRules.getGenericRelationship().add((GenericRelationship) rule);
		}
		else if (rule instanceof UnscopedRelationship) {
			bAdded = m_sdRules.getUnscopedRelationship().add((UnscopedRelationship) rule);
		}
		else {
			ErrorLog.log("Unknown rule type (record).  Rule=" + rule);
		}

		return bAdded;
	}
	
	/**
	 * Add or insert the provided rule in the tree structure. 
	 * @param domainID
	 * @param rule
	 * @return The search results from the attempted add. Results are null if no add was attempted, 
	 * 		   such as when the rule type is unknown.
	 */
	private SearchRes addRuleToTree(long domainID, ServiceDiscoveryRule rule) {
		SearchRes addRes = null;
		
		if (rule instanceof DynamicGroup) {
			addRes = addDynamicGroup(domainID, (DynamicGroup) rule);
		}
		else if (rule instanceof Relationship) {
			addRes = addRelationship(domainID, (Relationship) rule);
		}
		else if (rule instanceof GenericRelationship) {
			addRes = addGenericRelationship(domainID, (GenericRelationship) rule);
		}
		else if (rule instanceof UnscopedRelationship) {
			addRes = addUnmanagedRelationship(domainID, (UnscopedRelationship) rule);
		}
		else {
			ErrorLog.log("Unknown rule type (tree).  Rule=" + rule);
		}

		return addRes;
	}
	
	/**
	 * Insert a new relationship rule into the tree model.
	 * @param domainID
	 * @param rel
	 * @return
	 */
	private SearchRes addRelationship(long domainID, Relationship rel) {
		RuleNode relNode = new RuleNode(domainID, rel, RuleNode.NODE_TYPE.RULE_AUTO_REL);		
		SearchRes res = addRelationshipNode(relNode);
		
		return res;
	}
	
	/**
	 * Insert a new generic relationship rule into the tree model.
	 * @param domainID
	 * @param rel
	 * @return
	 */
	private SearchRes addGenericRelationship(long domainID, GenericRelationship rel) {
		RuleNode relNode = new RuleNode(domainID, rel, RuleNode.NODE_TYPE.GENERIC_RULE_AUTO_REL);		
		SearchRes res = addGenericRelationshipNode(relNode);
		
		return res;
	}
	
	/**
	 * Insert a new unmanaged relationship rule into the tree model.
	 * @param domainID
	 * @param rel
	 * @return
	 */
	private SearchRes addUnmanagedRelationship(long domainID, UnscopedRelationship rel) {
		RuleNode relNode = new RuleNode(domainID, rel, RuleNode.NODE_TYPE.RULE_UNMANAGED_REL);		
		SearchRes res = addUnmanagedRelationshipNode(relNode);
		
		return res;
	}
	
	/**
	 * Add the provide node to the appropriate location in the tree structure, which may involve
	 * creating a new parent/containing folder.
	 * @param relNode
	 * @return The result of the search that was used to place the provided node in the tree.
	 */
	private SearchRes addRelationshipNode(RuleNode relNode) {
		// The folder is looked up by its localized label but created from the raw semantic. This
		// keeps one folder per semantic only while a folder's comparable label is that localized
		// name. A new folder returns (true, its index, master folder); an existing one returns
		// (false, its index, that folder). Callers use this to fire either nodesWereInserted on
		// the parent or nodeStructureChanged on the folder.
		SearchRes addRes = null;
		
		// Get the "Relationships Folder" node
		RuleNode masterFolder = getMasterFolder(relNode.getDomain(), INX_RELATIONSHIPS);
		
		Relationship rel = (Relationship) relNode.getRule();
		String relFolderSemantic = rel.getSemantic();
		String relFolderLabel = RuleTreeRenderer.localizeSemanticName(relFolderSemantic);
		SearchRes findRes = findSubFolder(masterFolder, relFolderLabel);
		
		RuleNode relNameFolder;
		
		if (findRes.bIsNew) {
			relNameFolder = 
				new RuleNode(relNode.getDomain(), relFolderSemantic, RuleNode.NODE_TYPE.REL_NAME);			
			masterFolder.insert(relNameFolder, findRes.index);
			addRes = new SearchRes(true, findRes.index, masterFolder);
		}
		else {
			relNameFolder = findRes.node;
			addRes = new SearchRes(false, findRes.index, relNameFolder);
		}
		
		insertDetailNode(relNameFolder, relNode);
		
		// Keyed by the rule object, so lookups rely on the rule's equals and hashCode.
		nodeRules.put(rel, relNode);
		
		return addRes;
	}
	
	/**
	 * Add the provide generic node to the appropriate location in the tree structure, which may involve
	 * creating a new parent/containing folder.
	 * @param relNode
	 * @return The result of the search that was used to place the provided node in the tree.
	 */
	private SearchRes addGenericRelationshipNode(RuleNode relNode) {
		SearchRes addRes = null;
		
		// Get the "Generic Relationships Folder" node
		RuleNode masterFolder = getMasterFolder(relNode.getDomain(), INX_GENERIC_RELS);
		
		GenericRelationship rel = (GenericRelationship) relNode.getRule();
		String relFolderSemantic = rel.getSemantic();
		String relFolderLabel = RuleTreeRenderer.localizeSemanticName(relFolderSemantic);
		SearchRes findRes = findSubFolder(masterFolder, relFolderLabel);
		
		RuleNode relNameFolder;
		
		if (findRes.bIsNew) {
			relNameFolder = 
				new RuleNode(relNode.getDomain(), relFolderSemantic, RuleNode.NODE_TYPE.GENERIC_REL_NAME);			
			masterFolder.insert(relNameFolder, findRes.index);
			addRes = new SearchRes(true, findRes.index, masterFolder);
		}
		else {
			relNameFolder = findRes.node;
			addRes = new SearchRes(false, findRes.index, relNameFolder);
		}
		
		insertDetailNode(relNameFolder, relNode);
		
		nodeRules.put(rel, relNode);
		
		return addRes;
	}
	
	/**
	 * Add the provide node to the appropriate location in the tree structure, directly
	 * below the unmanaged relationships master folder.
	 * @param relNode
	 * @return The result of the search that was used to place the provided node in the tree.
	 */
	private SearchRes addUnmanagedRelationshipNode(RuleNode relNode) {
		// No semantic subfolder: the rule goes directly under the master folder in sorted order.
		// The returned result always has bIsNew false. Its node is the child whose label equals
		// the rule name, or the master folder when none does.
		SearchRes addRes = null;
		
		// Get the "Unmanaged Relationships Folder" node
		RuleNode masterFolder = getMasterFolder(relNode.getDomain(), INX_UNMANAGED_RELS);
		
		UnscopedRelationship rel = (UnscopedRelationship) relNode.getRule();
		String relFolderLabel = rel.getName();

		SearchRes findRes = findSubFolder(masterFolder, relFolderLabel);
		
		RuleNode relNameFolder = findRes.node;
		addRes = new SearchRes(false, findRes.index, relNameFolder);
		
		insertDetailNode(masterFolder, relNode);
		if (SDDebug.debugOn()) {
			SDDebug.log("Unmanaged Change add node: " + relNode);
		}
		nodeRules.put(rel, relNode);
		
		return addRes;
	}
	
	/**
	 * Insert a new dynamic group rule into the tree model.
	 * @param domainID
	 * @param group
	 * @return
	 */
	private SearchRes addDynamicGroup(long domainID, DynamicGroup group) {
		RuleNode groupNode = new RuleNode(domainID, group, RuleNode.NODE_TYPE.RULE_DYN_GRP);
		
		SearchRes res = addDynamicGroupNode(groupNode);
		
		return res;
	}
	
	/**
	 * Add the provide node to the appropriate (dynamic group) location in the tree structure, 
	 * which may involve creating a new parent/containing folder.
	 * 
	 * @param groupNode
	 * @return The result of the search that was used to place the provided node in the tree.
	 */
	private SearchRes addDynamicGroupNode(RuleNode groupNode) {
		SearchRes addRes = null;
		
		// Get the "DynamicGroups Folder" node
		RuleNode masterFolder = getMasterFolder(groupNode.getDomain(), INX_DYNAMICGROUPS);
		
		DynamicGroup group = (DynamicGroup) groupNode.getRule();
		String strNodeName = group.getGroupName();
		SearchRes findRes = findSubFolder(masterFolder, strNodeName);
		
		RuleNode groupNameFolder;
		
		if (findRes.bIsNew) {
			groupNameFolder = 
				new RuleNode(groupNode.getDomain(), strNodeName, RuleNode.NODE_TYPE.GROUP_NAME);			
			masterFolder.insert(groupNameFolder, findRes.index);
			addRes = new SearchRes(true, findRes.index, masterFolder);
		}
		else {
			groupNameFolder = findRes.node;
			addRes = new SearchRes(false, findRes.index, groupNameFolder);
		}
		
		addRuleToGroupFolder(groupNode, groupNameFolder);
		
		nodeRules.put(group, groupNode);
		
		return addRes;
	}
	
	/**
	 * Adds the provided rule node to the proper place in the tree structure below the
	 * provided group folder.
	 * @param ruleNode
	 * @param groupFolder
	 * @return
	 */
	private static SearchRes addRuleToGroupFolder(RuleNode ruleNode, RuleNode groupFolder) {
		SearchRes addRes = null;

		String relFolderSemantic = 
			((DynamicGroup)ruleNode.getRule()).getSemantic();
		String relFolderLabel = RuleTreeRenderer.localizeSemanticName(relFolderSemantic);
		SearchRes res = findSubFolder(groupFolder, relFolderLabel);
		
		if (res.bIsNew) {
			// Create a new folder for this Relationship and add or insert it.
			RuleNode relFolder = 
				new RuleNode(ruleNode.getDomain(), relFolderSemantic, RuleNode.NODE_TYPE.GROUP_REL);
			
			groupFolder.insert(relFolder, res.index);
			insertDetailNode(relFolder, ruleNode);		// Add the detail rule
		}
		else {
			RuleNode relFolder = res.node;
			insertDetailNode(relFolder, ruleNode);		// Add the detail rule
		}
		
		return addRes;
	}
	
	/**
	 * Add or insert the provided detailNode node into the proper place in the children of the 
	 * provided node.
	 * @param folder The parent folder of the detailNode--probably a scope name (Relationship)
	 * 		  or a container name (Dynamic Group)
	 * @param detailNode The rule node to insert.
	 * @return The position at which the detail node was inserted, if an insert was necessary.
	 */
	private static int insertDetailNode(RuleNode folder, RuleNode detailNode) {
		// Keeps children sorted by comparable label, ignoring case. For children "alpha" and
		// "delta", inserting "beta" stops at i=1 and inserts at 1. Inserting "zeta" runs off the
		// end, so iInsert becomes 2 and the node is appended. An equal label goes right after the
		// first match. Uses MutableTreeNode.insert, which fires no TreeModelEvents, so callers
		// must fire them. Returns 0 when the folder was empty.
		int index = 0;
		int nKids = folder.getChildCount();

		if (nKids < 1) {
			folder.add(detailNode);
		}
		else {
			String strDetailTarget = detailNode.getComparableLabel();
			boolean bFoundLarger = false;
			int iOrder;
			int iInsert = 0;
			
			for (int i=0;  i < nKids;  ++i) {
				RuleNode scanNode = (RuleNode)folder.getChildAt(i);
				String strScanTarget = scanNode.getComparableLabel();
				
				iOrder = strDetailTarget.compareToIgnoreCase(strScanTarget);
				iInsert = i;

				if (iOrder == 0) {
					break;
				}
				else if (iOrder <= 0) {		// Past where it should be
					bFoundLarger = true;
					break;
				}
			}
			
			if ( false == bFoundLarger ) {
				++iInsert;
			}

			folder.insert(detailNode, iInsert);
			index = iInsert;
		}
		
		return index;
	}
	
	/**
	 * Search for the name of the provided child folder among all sub-folders.
	 * @param folder
	 * @param subName
	 * @return A search record indicating folder's existence, its location and a handy reference to it.
	 */
	private static SearchRes findSubFolder(RuleNode folder, String subName) {
		// Starts as (new, index 0, node = folder), so an empty folder reports "insert at 0". For
		// children "Apps" and "Web": searching "db" gives index 1 and bIsNew true; "web" matches
		// at 1 with node set to that child; "zz" gives index 2. When nothing matches, node stays
		// the searched folder, not a child.
		SearchRes res = new SearchRes(true, 0, folder);
		int nKids = folder.getChildCount();
		
		if (nKids > 0) {
			boolean bFoundLarger = false;
			
			for (int i=0;  i < nKids;  ++i) {
				RuleNode scanNode = (RuleNode)folder.getChildAt(i);
				String scanName = scanNode.getComparableLabel();
				
				int iOrder = subName.compareToIgnoreCase(scanName);
				
				res.index = i;

				if (iOrder == 0) {
					res.bIsNew = false;
					res.node = scanNode;
					break;
				}
				else if (iOrder <= 0) {		// Past where it should be
					bFoundLarger = true;
					break;
				}
			}
			
			// Didn't find the node and didn't find a larger name.
			// Then the insert location needs to be incremented by 1 (to add at the end of the list).
			if (res.bIsNew  &&  false == bFoundLarger) {
				++res.index;
			}
		}

		return res;
	}
	
	/**
	 * Get the version info associated with this tree model.
	 * @return
	 */
	public RulesVersionInfo getVersion() {
		return m_verInfo;
	}
	
	/**
	 * Set the version info associated with this tree model. No checking is done to ensure
	 * that the rules and version are related.
	 * @param verInfo
	 */
	public void setVersion(RulesVersionInfo verInfo) {
		m_verInfo = verInfo;
	}
	
	
	/**
	 * Return a reference to all of the current rules in the model. This represents only
	 * a collection of the SDRules, no SheduleInfo is returned with this method.
	 * @return
	 */
	public ClientDrlRules getModifiedRules() {
		ClientDrlRules rules = null;
		
		// Returns the model's own rules object, not a copy, and null in any other state.
		if (loadState == LOAD_STATE.LOADED || 
			loadState == LOAD_STATE.MODIFIED || 
			loadState == LOAD_STATE.SAVED) {
			setGlobalSheduleInRulesObject();
			rules = m_sdRules;
		}
		
		return rules;
	}
	
	/**
	 * Retrieve a list of the modified ServiceCIInfo objects in the current tree model, one per service name. 
	 * The returned list contains only those objects associated with a DynamicGroup.
	 * @return 
	 */
	public List<ServiceCIInfo> getModifiedCIInfo() {
		// Deduplicates by trimmed service name, so the first match wins. HashMap iteration order
		// decides which one that is.
		ArrayList<String> serviceNames = new ArrayList<String>();
		List<ServiceCIInfo> modInfos = new ArrayList<ServiceCIInfo>();
		for (RuleNode ruleNode : nodeRules.values()) {
			if (RuleNode.NODE_TYPE.RULE_DYN_GRP == ruleNode.getType()) {
				ServiceCIInfo ciInfo = ruleNode.getServiceInfo();
				if (null != ciInfo && ciInfo.isModSec() && ciInfo.getDynamicGroupModelHandle() != null && 
						!serviceNames.contains(ciInfo.getServiceName().trim()) ) {
					serviceNames.add(ciInfo.getServiceName().trim());
					modInfos.add(ciInfo);
				}
			}
		}

		return modInfos;
	}

	/**
	 * Returns the master folder node at the given index below the root.  
	 *   
	 * @param domainID
	 * @param index
	 * @return The master folder (dynamic groups, relationships, unmanaged or generic relationships)
	 */
	private RuleNode getMasterFolder(long domainID, int index) {
		// Purely positional: it depends on the four master folders being the root's first
		// children.
		return (RuleNode) root.getChildAt(index);
	}	
	
	/**
	 * Returns all of the rule definitions contained in the given parent and all its descendents
	 * in a list.
	 * 
	 * @param parent		The parent RuleNode
	 * @param sdRules		The list to which to add the rules
	 */
	private void getChildRuleNodes(RuleNode parent, List<RuleNode> sdRules) {
		// Post-order: descendants are collected before the parent, and the parent is included if
		// it holds a rule.
		int nKids = parent.getChildCount();

		for (int i=0;  i < nKids;  ++i) {
			RuleNode ruleNode = (RuleNode) parent.getChildAt(i);
			getChildRuleNodes(ruleNode, sdRules);
		}
		
		if ( parent.getType().containsRule() ) {
			sdRules.add(parent);
		}
	}
	
	/**
	 * Handles the RulesTreeModel-specific actions (delete, group rename) on the model resources 
	 * associated with the provided node and its descendents. 
	 * @param cmd
	 * @param node
	 * @return True if the rules on which the provided node depends actually changed.
	 */
	public boolean applyNodeAction(RuleEditAction.EDIT_CMD cmd, RuleNode node) {
		boolean bModded = false;

		if (RuleEditAction.EDIT_CMD.DEL == cmd) {
			List<RuleNode> sdRules = new ArrayList<RuleNode>();
			
			// Bring in the rule definitions from everywhere below this node...

			// This needs to remove rules from the record, not just request a remove from the UI.
			getChildRuleNodes(node, sdRules);
			
			// Now delete the rules and nodes.
			for (RuleNode ruleNode : sdRules) {
				ServiceDiscoveryRule rule = (ServiceDiscoveryRule)ruleNode.getRule();

				// The rule leaves the record, which sends RULES_REMOVED, before its map entry and
				// tree node go. Validation runs once after the loop against the remaining rules.
				removeRule(rule);
                if (rule instanceof DynamicGroup){
                    dynamicServiceNames.remove(node.getComparableLabel().toUpperCase());
                }else if(rule instanceof UnscopedRelationship){
                    unPolicyNames.remove(node.getComparableLabel().toUpperCase());
                }
				nodeRules.remove(rule);
				deleteRuleNode(ruleNode);
				bModded = true;
			}
			validateAllRules();
		}
		else if (RuleEditAction.EDIT_CMD.GROUP_RENAME == cmd) {
			String strNewName = node.getComparableLabel();	// Should already have new name.
			
			List<RuleNode> sdRules = new ArrayList<RuleNode>();
			getChildRuleNodes(node, sdRules);			// Collect all of the DynamicGroup rule nodes...
			
            nodeChanged(node);                            // Force a visible change for the folder node label

			for (RuleNode ruleNode : sdRules) {			// ...and change each one's group name.
		        DynamicGroup dynGroup = (DynamicGroup)ruleNode.getRule();
		        ServiceCIInfo 
				newscci = new ServiceCIInfo(strNewName);

				// Carries the security description from the entry under the old name to the new
				// one.
				ServiceCIInfo scci = dynamicServiceCiInfoMap.remove(dynGroup.getGroupName());
				if (scci != null)
					newscci.setSecurityDescr(scci.getSecurityDescr());
				
				if (scci != null || !dynamicServiceCiInfoMap.containsKey(strNewName))
					dynamicServiceCiInfoMap.put(strNewName, newscci);
				
				
		        // Renamed only after the map update, which still needs the old name as its key.
		        dynGroup.setGroupName( strNewName );
				notifyListeners(RulesListListener.CHANGE_TYPE.RULES_CHANGED, dynGroup);
				nodeChanged( ruleNode );
			}
			
			bModded = true;
		}
		
		else {
			ErrorLog.log("Invalid node edit command. Name=" + cmd.name());
		}
		
		if (bModded) {
			// setLoadState notifies only on a transition. The explicit call below still reports
			// MODIFIED to the tracker when the model was already MODIFIED.
			setLoadState(LOAD_STATE.MODIFIED);
			stateTracker.setState(SavedStateListener.SAVED_STATE.MODIFIED);
		}
		
		return bModded;
	}
	
	
	/**
	 * Enable or disable the provided rules.
	 * @param sdRules
	 * @param bEnable
	 * @return True if enabling actually changed the state of any of the rules.
	 */
	public boolean activateRules(List<ServiceDiscoveryRule> sdRules, boolean bEnable) {
		// Only rules whose enabled flag actually flips are marked, notified and repainted. Unknown
		// rule types are logged and skipped.
		boolean bRes = false;
		
		for (ServiceDiscoveryRule rule : sdRules) {
			boolean bModded = false;
			
			if (rule instanceof DynamicGroup) {
				DynamicGroup dg = (DynamicGroup)rule;
				if (bEnable != dg.isEnabled()) {
					bModded = true;
					bRes = true;
					dg.setEnabled(bEnable);
				}
			}
			else if (rule instanceof Relationship) {
				Relationship rel = (Relationship) rule;
				if (bEnable != rel.isEnabled()) {
					bModded = true;
					bRes = true;
					rel.setEnabled(bEnable);
				}
			}
			else if (rule instanceof GenericRelationship) {
				GenericRelationship rel = (GenericRelationship) rule;
				if (bEnable != rel.isEnabled()) {
					bModded = true;
					bRes = true;
					rel.setEnabled(bEnable);
				}
			}
			else if (rule instanceof UnscopedRelationship) {
				UnscopedRelationship rel = (UnscopedRelationship) rule;
				if (bEnable != rel.isEnabled()) {
					bModded = true;
					bRes = true;
					rel.setEnabled(bEnable);
				}
			}
			else {
				ErrorLog.log("Unhandled rule type.  Type = '" + rule.getClass().getSimpleName() + "'");
			}

			if (bModded) {
				RuleNode ruleNode = findNodeForRule(rule);
				ruleNode.setMod(true);
				notifyListeners(RulesListListener.CHANGE_TYPE.RULES_CHANGED, rule);
				nodeChanged(ruleNode);
			}
		}

		if (bRes) {
			setLoadState(LOAD_STATE.MODIFIED);
			stateTracker.setState(SavedStateListener.SAVED_STATE.MODIFIED);
		}
		
		return bRes;
	}
	
	/**
	 * Apply the modifications made to the rule contents of the selected node to the tree model, 
	 * and set all required modification settings, maintenance resources, etc. If the provided rule 
	 * is not found, the action is ignored. Records the changed rule in the DRL. 
	 * This is used when no Service CI information is available to provide or update.
	 * 
	 * @param domainID The domain containing the selected rule.
	 * @param cmd	The edit command. 
	 * @param sdRule The modified rule to apply. (Should match the currately selected node's
	 * 			rule.
	 * @return Whether the action was applied successfully (true) or not (false).
	 */
	public boolean applyEditAction(long domainID,
								   RuleEditAction.EDIT_CMD cmd, 
								   ServiceDiscoveryRule sdRule) {
		return applyEditAction(domainID, cmd, sdRule, null);
	}
	
	/**
	 * Apply the modifications made to the rule contents of the selected node to the tree model, 
	 * and set all required modification settings, maintenance resources, etc. If the provided rule 
	 * is not found, the action is ignored. Records the changed rule in the DRL. 
	 * 
	 * @param domainID The domain containing the selected rule.
	 * @param cmd	The edit command. 
	 * @param sdRule The modified rule to apply. (Should match the currately selected node's
	 * 			rule.
	 * @param svcInfo Service CI model information to complement the modified or added group.
	 * @return Whether the action was applied successfully (true) or not (false).
	 */
	public boolean applyEditAction(long domainID,
								   RuleEditAction.EDIT_CMD cmd, 
								   ServiceDiscoveryRule sdRule, 
								   ServiceCIInfo svcInfo) {
		boolean bModded = true;
		RuleNode newSelNode = null;
		RuleNode modNode = null;
		boolean bSecChange = false;
		
		// The add-to-unmanaged-relationships case...
		if (cmd.isAddToUnmanagedRel()) {
			// Add the new rule to the DRL.
			bModded = addRuleToRecord(domainID, sdRule);
			
			if (bModded) {
				notifyListeners(RulesListListener.CHANGE_TYPE.RULES_ADDED, sdRule);

				// Add rule to tree structure (and record a RuleNode for it).
				SearchRes addRes = addRuleToTree(domainID, sdRule);
				validateAllRules();
				
				if (!addRes.bIsNew) {
					nodeStructureChanged(addRes.node);
				}
				modNode = addRes.node;
				
				newSelNode = nodeRules.get(sdRule);
			}
		}
		// The add-new-rule case...
		else if (cmd.isAddCommand()) {
			// Add the new rule to the DRL.
			bModded = addRuleToRecord(domainID, sdRule);
			
			if (bModded) {
				notifyListeners(RulesListListener.CHANGE_TYPE.RULES_ADDED, sdRule);

				// Add rule to tree structure (and record a RuleNode for it).
				SearchRes addRes = addRuleToTree(domainID, sdRule);

				RuleNode ruleNode = addRes.node;
				ruleNode.setNew(true);
				
				// Service info applies only to dynamic groups; syncUpDSCIInfo ignores other node
				// types.
				if (null != svcInfo) {
					ruleNode.setServiceInfo(svcInfo);		// Set the service Info.
					syncUpDSCIInfo(ruleNode);

		            dynamicServiceNames.add(svcInfo.getServiceName().toUpperCase());
					bSecChange = true;
				}

				validateAllRules();
				
				if (addRes.bIsNew) {
					nodesWereInserted(ruleNode, new int[] { addRes.index });
				}
				else {
					nodeStructureChanged(ruleNode);
				}
				modNode = ruleNode;
				
				newSelNode = nodeRules.get(sdRule);
				newSelNode.setServiceInfo(svcInfo);
			}
		}
		else if (RuleEditAction.EDIT_CMD.MOD == cmd ||
				 RuleEditAction.EDIT_CMD.GROUP_MOD == cmd) {
			RuleNode ruleNode = nodeRules.get(sdRule);
			
			if (null == ruleNode) {
				bModded = false;
			}
			else {
				ruleNode.setMod(true);
				// Marked modified before repositioning; the node object is kept even if it moves.
				repositionRuleNode(ruleNode);
				
				// Service info is replaced and synced only when it differs from the node's current
				// info.
				if (null != svcInfo) {
					// Test for actual change
					bSecChange = !( svcInfo.isEqualTo( ruleNode.getServiceInfo() ));
					
					if (bSecChange) {
						ruleNode.setServiceInfo(svcInfo);
						syncUpDSCIInfo(ruleNode);
					}
				}
				
				validateAllRules();
				notifyListeners(RulesListListener.CHANGE_TYPE.RULES_CHANGED, sdRule);
				modNode = ruleNode;
			}
		}
		else {
			ErrorLog.log("Invalid edit command. Name=" + cmd.name());
			bModded = false;
		}
		
		if (bModded) {
			// Fires nodeChanged from the node up to, but not including, the root. A path of length
			// 4 notifies indexes 3, 2 and 1.
			if (null != modNode) {			// Trigger repaints of this node and its ancestors below the root.
				TreeNode[] rootPath = this.getPathToRoot(modNode);
				int index = rootPath.length - 1;

				while (index > 0) {
					nodeChanged(rootPath[index]);

					--index;
				}
			}
			
			setLoadState(LOAD_STATE.MODIFIED);
			stateTracker.setState(SavedStateListener.SAVED_STATE.MODIFIED);
			
			if (null != newSelNode) {
				broadcastSelectMessage(newSelNode);
			}
		}

		return bModded;
	}
	
	/**
	 * Sync up the DynamicServiceCiInfo map based on the current action performed.
	 *   If a new group is added, add its info to the map;
	 *   if there is an edit action taken, update its info.
	 */
	private void syncUpDSCIInfo(RuleNode ruleNode) {
		// Only nodes under the DynamicGroups master folder take part. An existing map entry is
		// updated in place with copyFrom. The same instance is then set on every dynamic group
		// rule under the enclosing GROUP_NAME folder, so all rules of one group share one
		// ServiceCIInfo object.
		if (RuleNode.NODE_TYPE.DYN_GRP_FOLDER != ruleNode.getType().getMainParentFolder()) {
			return;
		}

		ServiceCIInfo newServiceInfo = ruleNode.getServiceInfo();
		ServiceCIInfo serviceInfo = dynamicServiceCiInfoMap.get(newServiceInfo.getServiceName());
		if (null == serviceInfo) {
			dynamicServiceCiInfoMap.put(newServiceInfo.getServiceName(), newServiceInfo);
			serviceInfo = newServiceInfo;
		} else {
			serviceInfo.copyFrom(newServiceInfo);
		}
		
		RuleNode node = ruleNode;
		while (RuleNode.NODE_TYPE.GROUP_NAME != node.getType()) {
			node = node.getParentRuleNode();
			// No GROUP_NAME ancestor, for example on a detached node: the map is updated but no
			// nodes are touched.
			if (null == node) return;
		}
		traverseAndSetCIInfo(node, serviceInfo);
	}
	
	/**
	 * Set the provided service info on every dynamic group rule node at or below the provided node.
	 */
	private void traverseAndSetCIInfo(RuleNode ruleNode, ServiceCIInfo serviceInfo) {
		// Recursion stops at rule nodes; only folders are descended.
		if (RuleNode.NODE_TYPE.RULE_DYN_GRP == ruleNode.getType()) {
			ruleNode.setServiceInfo(serviceInfo);
		} else {
			Enumeration<RuleNode> eKids = (Enumeration) ruleNode.children();
			while (eKids.hasMoreElements()) {
				traverseAndSetCIInfo(eKids.nextElement(), serviceInfo);
			}
		}
	}
	
	/**
	 * Retrieve the current count of all topology issues found on the rules in this model.
	 * @return
	 */
	protected int getIssueCount() {
		return nIssueCount;
	}
	
	/**
	 *  Validate all rules in the model for topology issues, attaching each issue found to
	 *  the node of its subject rule.
	 * 
	 * @return Whether any issues were found (>0) or not (0).
	 */
	protected boolean validateAllRules() {
		// Issues from an earlier run are cleared first, so fixed rules lose their marks.
		for (RuleNode ruleNode : nodeRules.values()) {
			ruleNode.setTopoIssues(new ArrayList<TopologyIssue>(), false);
		}
		
		List<TopologyIssue> issues = TopologyInspector.INSTANCE.inspectPolicies(getModifiedRules(), new InspectedItem[]{});
		nIssueCount = issues.size();
		for (TopologyIssue issue : issues) {
			// Issues whose subject has no node are still counted in nIssueCount but are attached
			// nowhere.
			RuleNode ruleNode = nodeRules.get(issue.getSubject());
			if (null != ruleNode) {
				ruleNode.addIssue(issue,false);
			}
		}
		// Every tracked rule gets a RULES_CHANGED notice on each validation, not only rules with
		// issues.
		for (RuleNode ruleNode : nodeRules.values()) {
			ruleNode.countIssues();
			notifyListeners(
					RulesListListener.CHANGE_TYPE.RULES_CHANGED,
					(ServiceDiscoveryRule) ruleNode.getRule());
		}
		return getIssueCount() > 0;
	}
	
	
	/**
	 * Ensures that the provided rule node is still in the proper location within the tree. 
	 * If the Semantic associated with its rule has been changed, it should be moved to the 
	 * appropriate new location in the tree. If there are no pre-existing 
	 * rules with this Semantic, a new folder is created. A proper tree event is fired to obtain 
	 * updated views.
	 * <br>
	 * This method will detach the provided node from its parent, 
	 * and re-add it to the tree. Note that this cannot be done simply with a call to reload(node),
	 * since Semantic targets are not leaf nodes, and are not the immediate parent of the rule. For instance, 
	 * RULE_AUTO_REL's path will be ROOT --> AUTO_REL_FOLDER --> REL_NAME --> RULE_AUTO_REL.
	 * Note also that a remove(node) call is _NOT_ enough to clear the tree view for the node's location:
	 * it will also leave any emptied tree sub-nodes.
	 * @param node
	 */
	protected boolean repositionRuleNode(RuleNode node) {
		boolean bMoved = false;
		RuleNode.NODE_TYPE nodeType = node.getType();
		
		if (RuleNode.NODE_TYPE.RULE_AUTO_REL == nodeType) {

			// path[0] is the root, path[1] the master folder and path[2] the semantic folder. The
			// folder's user object holds the raw semantic it was created with, so it is compared
			// with the rule's semantic as given. On a mismatch the node is detached (emptied
			// folders go with it) and the same node object is re-added, so its nodeRules entry
			// stays valid.
			TreeNode[] path = node.getPath();
			Relationship autoRel = (Relationship) node.getRule();
			String strRelName = ((RuleNode) path[2]).getUserObject().toString();		// Relationship type: Element 2 of path
			
			if ( strRelName.equals(autoRel.getSemantic()) ) {
				nodeChanged(node);
			}
			else {
				deleteRuleNode(node);

				SearchRes addRes = addRelationshipNode(node);
				
				if (addRes.bIsNew) {
					nodesWereInserted(addRes.node, new int[] { addRes.index });
				}
				else {
					nodeStructureChanged(addRes.node);
				}
				
				bMoved = true;
			}
		}
		else if (RuleNode.NODE_TYPE.GENERIC_RULE_AUTO_REL == nodeType) {

			TreeNode[] path = node.getPath();
			GenericRelationship genRel = (GenericRelationship) node.getRule();
			String strRelName = ((RuleNode) path[2]).getUserObject().toString();		// Relationship type: Element 2 of path
			
			if ( strRelName.equals(genRel.getSemantic()) ) {
				nodeChanged(node);
			}
			else {
				deleteRuleNode(node);

				SearchRes addRes = addGenericRelationshipNode(node);
				
				if (addRes.bIsNew) {
					nodesWereInserted(addRes.node, new int[] { addRes.index });
				}
				else {
					nodeStructureChanged(addRes.node);
				}
				
				bMoved = true;
			}
		}
		else if (RuleNode.NODE_TYPE.RULE_DYN_GRP == nodeType) {

			// Dynamic group path: root, DynamicGroups Folder, group name folder (2), semantic
			// folder (3), rule. The node is moved if either the group name or the semantic
			// differs.
			TreeNode[] path = node.getPath();
			DynamicGroup dynGroup = (DynamicGroup) node.getRule();
			String strGrpName = ((RuleNode) path[2]).getUserObject().toString();		// Group Folder name: 2nd Index of path
			String strRelName = ((RuleNode) path[3]).getUserObject().toString();		// Relationship type folder: 3rd Index of path

			if ( strGrpName.equals(dynGroup.getGroupName()) &&
					strRelName.equals(dynGroup.getSemantic())) {
				nodeChanged(node);
			}
			else {
				deleteRuleNode(node);
				
				SearchRes addRes = addDynamicGroupNode(node);

				if (addRes.bIsNew) {
					nodesWereInserted(addRes.node, new int[] { addRes.index });
				}
				else {
					nodeStructureChanged(addRes.node);
				}
				
				bMoved = true;
			}
		}
		else {
			// Unmanaged relationship nodes reach this branch; they are logged and left where they
			// are, and false is returned.
			ErrorLog.log("Unhandled node type in repositionRuleNode()." +
					" Type=" + nodeType.name());
		}
		
		return bMoved;
	}
	
	/**
	 * Completely delete the provided rule node and any tree structure resources no longer 
	 * required to support the rule. Only those resources solely related to the provided rule
	 * are cleared.
	 * @param ruleNode
	 */
	protected void deleteRuleNode(RuleNode ruleNode) {
		RuleNode.NODE_TYPE nodeType = ruleNode.getType();
		RuleNode newSelNode = null;

		if ( nodeType.containsRule() ) {
			TreeNode[] path = ruleNode.getPath();
			int index = path.length - 1;

			// Always removes the rule node itself, then walks up and removes each ancestor left
			// with no children. It stops before index 1, so the root and the master folder are
			// never removed. For example, with the path root, Relationships Folder, semantic
			// folder, rule: the rule is removed, then the semantic folder only if it is now empty.
			// newSelNode ends as the parent of the last node removed, and that parent becomes the
			// new selection.
			do {
				newSelNode = (RuleNode)path[index].getParent();
				removeNodeFromParent((MutableTreeNode) path[index]);
			} while (--index >= 2 && path[index].getChildCount() < 1);
		}
		else {
			ErrorLog.log("Unhandled node type in deleteRuleNode()." +
					" Type=" + nodeType.name());
		}
		
		if (null != newSelNode) {
			broadcastSelectMessage(newSelNode);
		}
	}	
	
	protected void broadcastSelectMessage(ServiceDiscoveryRule selRule) {
		RuleNode node = nodeRules.get(selRule); 
		
		if (null != node) {
			broadcastSelectMessage(node);
		}
	}

	protected void broadcastSelectMessage(RuleNode selNode) {
		if (SDDebug.debugOn()) {
			SDDebug.log("Change selected node: " + selNode);
		}
		
		// Broadcast the message later on the event dispatch thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				windowBus.broadcast(new EditorBusMessage(
						"ServiceDiscoveryMainFrame", 
						new RuleShowAction(selNode, null, windowBus)));
			}
		});
	}
	
	/**
	 * Return a reference to the RuleNode in the tree model that is associated with the
	 * provided ServiceDiscoveryRule, if one exists. If no rule exists, or if the rule is 
	 * not currently being tracked, null will be returned.
	 * @param sdRule
	 * @return A reference to the RuleNode corresponding to the provided rule, if one exists; null otherwise.
	 */
	protected RuleNode findNodeForRule(ServiceDiscoveryRule sdRule) {
		return nodeRules.get(sdRule);
	}
	
	private void removeRule(ServiceDiscoveryRule rule) {
		
		if (rule instanceof DynamicGroup) {
			m_sdRules.getDynamicGroup().remove( rule );
			notifyListeners(RulesListListener.CHANGE_TYPE.RULES_REMOVED, rule);
		}
		else if (rule instanceof Relationship) {
			m_sdRules.getRelationship().remove( rule );
			notifyListeners(RulesListListener.CHANGE_TYPE.RULES_REMOVED, rule);
		}
		else if (rule instanceof GenericRelationship) {
			m_sdRules.getGenericRelationship().remove( rule );
			notifyListeners(RulesListListener.CHANGE_TYPE.RULES_REMOVED, rule);
		}
		else if (rule instanceof UnscopedRelationship) {
			m_sdRules.getUnscopedRelationship().remove( rule );
			notifyListeners(RulesListListener.CHANGE_TYPE.RULES_REMOVED, rule);
		}
		else {
			ErrorLog.log("Unknown SDRule type in removeRule().  Type=" + rule.toString());
		}
	}
	
	/**
	 * Notify each currently-registered listener that changes to the provided rule have occured.
	 * @param cType The type of change that has occured.
	 * @param rule
	 */
	private void notifyListeners(RulesListListener.CHANGE_TYPE cType, ServiceDiscoveryRule rule) {
		if (null == rule) {
			return;
		}
		  
		List<ServiceDiscoveryRule> changeList = new ArrayList<ServiceDiscoveryRule>();
		changeList.add(rule);
		
		// A failing listener is logged and the rest are still called. Listeners must not register
		// or unregister during the callback, because the ArrayList iterator would fail.
		for (RulesListListener l : ruleListListeners) {
			try {
				l.ruleListChanged(cType, changeList);
			}
			catch (Exception ex) {
				ErrorLog.logException("Error while notifyint RulesListListener." +
						"  Listener=" + l, ex, true);
			}
		}
	}
	
	/**
	 * Register the provided listener with this model.
	 * @param l
	 */
	void addRulesListListener(RulesListListener l) {
		ruleListListeners.add(l);
	}
	
	/**
	 * Unregister the provided listener with this model.
	 * @param l
	 */
	void removeRulesListListener(RulesListListener l) {
		ruleListListeners.remove(l);
	}


	/**
	 * Returns the live map; changes made by callers alter the model's state.
	 */
	public Map<String,ServiceCIInfo> getDynamicServiceCiInfoMap() {
		return dynamicServiceCiInfoMap;
	}
	
	public Map<String, String> getOrigGrpList() {
		return origGrpList;
	}

	public void updateOrigGrpList(String servicename, String originalUserGrps) {
		this.origGrpList.put(servicename, originalUserGrps);
	}

	/**
	 * Returns the live set, not a copy.
	 */
	public Set<String> getUnPolicyNames()
    {
        return unPolicyNames;
    }
	
	public Set<String> getDynamicServiceNames(){
	    return dynamicServiceNames;
	}

	public Map<CsModelHandle, String> getRenameServiceInfoMap() {
		return renameServiceInfoMap;
	}



	/**
	 * Replaces the map reference; the model then shares the caller's map.
	 */
	public void setRenameServiceInfoMap(Map<CsModelHandle, String> renameServiceInfoMap) {
		this.renameServiceInfoMap = renameServiceInfoMap;
	}
	
}
