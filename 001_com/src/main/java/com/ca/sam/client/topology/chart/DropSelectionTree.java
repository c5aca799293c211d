package com.ca.sam.client.topology.chart;

import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.util.log.DebugLog;
import com.ca.sam.client.service.CITreeNode;
import com.ca.sam.client.topology.model.FutureAssociation;
import com.ca.sam.client.topology.model.NodeData;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.client.topology.util.CIClassLookup;
import com.ca.sam.common.CIData;
import com.ca.sam.common.topology.DebugHelper;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A helper class that creates a tree of selected possibly interconnected CITreeNodes
 */
class DropSelectionTree {
	/**
	 * Synthetic root with no user object. Copies whose nearest CI ancestor was not selected hang
	 * directly from it.
	 */
	DefaultMutableTreeNode root = new DefaultMutableTreeNode ();
	HashSet<DefaultMutableTreeNode> sourceNodeSet = new HashSet<DefaultMutableTreeNode> ();
	/**
	 * Keyed by CIData, so a CI reached both directly and as another node's parent is copied once.
	 * This relies on CIData equality.
	 */
	HashMap<CIData, DefaultMutableTreeNode> treeNodeMap;
	
	/**
	 * Every element must be a CITreeNode, since parse casts them. Duplicates collapse in the set.
	 */
	public DropSelectionTree (List<CITreeNode> treeNodeList) {
		//	Create defensive collection of original nodes selected from the tree
		sourceNodeSet.addAll(treeNodeList);
		//	Create a map that will contain equivalents of sourceTreeNodeSet but theirs
		//	connection will be later updated accordingly to actual tree structure
		treeNodeMap = new HashMap<CIData, DefaultMutableTreeNode>();
	}

	/**
	 * 	For GC-friendliness and general tidiness
	 */
	public void dispose () {
		// After this, parse, getDataLists and dump throw NullPointerException.
		root = null;
	}
	
	/**
	 * Run the process of preparing the nodes for insertion
	 * @return Success/failure indicator 
	 */
	public boolean parse () {
		boolean bRes = true;
		DefaultMutableTreeNode copyNode;
		for (DefaultMutableTreeNode node: sourceNodeSet) {
			copyNode = copyNodeToTree((CITreeNode)node);
			bRes &= (null != copyNode);
		}
		// Class folders are added only when more than one node was selected. A single selection is
		// kept as is.
		if (sourceNodeSet.size() > 1)
			addFolders (root);
		
		return bRes;
	}
	
	/**
	 * Copy original CI nodes to new tree and update their connections (parent-child relationships)
	 * @param ciTreeNode 
	 * 			Original CI node (the one that belongs to major CI Tree
	 * @return Copy of the original node
	 */
	private DefaultMutableTreeNode copyNodeToTree (CITreeNode ciTreeNode) {
		// A node may already exist because it was copied earlier as an ancestor. Set iteration
		// order is arbitrary.
		DefaultMutableTreeNode copyNode = treeNodeMap.get(ciTreeNode.getCiData());	// Avoid double creation of the tree nodes
		if (null == copyNode) {
			copyNode = new DefaultMutableTreeNode ();
			copyNode.setUserObject(ciTreeNode.getCiData());
			treeNodeMap.put(ciTreeNode.getCiData(), copyNode);	//	Maintain correspondence between original CITreeNodes and newly created data structure
			if (DebugHelper.isChartDebugOn())
				DebugLog.log ("Copied/Selected: " + ciTreeNode.getCiData().toString());
			
			// Walks up past non-CITreeNode ancestors to the nearest CI ancestor, or to null.
			TreeNode ciTreeParentNode;
			//	Jump enclosing "service" nodes
			for (ciTreeParentNode = ciTreeNode.getParent(); 
						(null != ciTreeParentNode) && !(ciTreeParentNode instanceof CITreeNode);
						ciTreeParentNode = ciTreeParentNode.getParent()) ;
			// The copy nests only under a selected nearest CI ancestor. Selecting A and its
			// grandchild C, but not B, puts C under root.
			if ((null == ciTreeParentNode) || (false == sourceNodeSet.contains(ciTreeParentNode))) {
				root.add(copyNode);
			}
			else {
				DefaultMutableTreeNode parentTreeNode = treeNodeMap.get(((CITreeNode)ciTreeParentNode).getCiData());
				// The parent is copied on demand, recursing upward, so the set's order does not
				// change the shape.
				if (null == parentTreeNode)
					parentTreeNode = copyNodeToTree ((CITreeNode)ciTreeParentNode);
				parentTreeNode.add(copyNode);
			}
		}
			
		return copyNode;
	}
	
	/**
	 * Add class folders into already prepared node list if the drop tree contains more than one node
	 * @param node
	 * 			Node above which the new folders will be created
	 */
	private void addFolders (DefaultMutableTreeNode node) {
    	// Depth-first: each child's subtree is foldered first. Then this node's non-group,
    	// non-top-level children move into one new folder per class ID.
    	HashMap<Integer, DefaultMutableTreeNode> folderMap = new HashMap<Integer, DefaultMutableTreeNode>();
		HashSet<Integer> classIDSet = new HashSet<Integer>();
		HashSet<DefaultMutableTreeNode> nonGroupKids = new HashSet<DefaultMutableTreeNode>();
		
		
	    DefaultMutableTreeNode kidNode, classSubfolder;
	    CIData kidCID, subCID;
	    if (false == node.isLeaf()) {
	        Enumeration<DefaultMutableTreeNode> eKids=(Enumeration)node.children();
	        while(eKids.hasMoreElements()) {
	            kidNode=eKids.nextElement();
	            kidCID = (CIData)kidNode.getUserObject();
	    	    if ((false == CITreeNode.isTopLevel(kidCID.classID)) && 
	    	    		(20 != kidCID.classID)) {	//	Do not process groups (service/collection hooks)
	    	    	classIDSet.add(kidCID.classID);
	    	    	nonGroupKids.add(kidNode);
	    	    }
	            addFolders (kidNode);
	        }
	    }
	            
	    // Add class specific folders
	    for (Integer classID: classIDSet) {
	    	if (20 == classID)
	    		continue;	//	Do not process groups (service/collection hooks)
	    	
	    	//	Create class specific folder IF NOT EXISTS
	    	classSubfolder = folderMap.get(classID);
	    	if (null == classSubfolder) {
	        	String subfolderName = CIClassLookup.getClassName(0, classID);
	        	subCID = new CIData ();
	    		subCID.category = "";
	    		// A fresh non-persisted handle and a random instance ID keep every folder
	    		// distinct, even two folders for the same class under different parents.
	    		subCID.ciID = NodeData.getNextNonpersistedHandle().getModelHandle();
	    		// Folders use class 20, the same class as the groups skipped above.
	    		subCID.classID = 20;
	    		subCID.instanceID = UUID.randomUUID().toString();
	    		subCID.deviceID = TopoDataModel.SAM_MODEL_DEVICE;
	    		subCID.name = subfolderName;
	    		subCID.vendorName = "CA, Inc.";
	    		subCID.ipAddress = ""; 
	    		subCID.description = subfolderName;
	    		subCID.connectorIDs = new int[0];
	    		
	    		classSubfolder = new DefaultMutableTreeNode ();
	    		classSubfolder.setUserObject(subCID);
	    		folderMap.put(classID, classSubfolder);
	    	}
	    }

	    // Place all non-folder nodes inside the class specific folder node of same class
	    for (DefaultMutableTreeNode nonGroupKid: nonGroupKids) {
	    	kidCID = (CIData)nonGroupKid.getUserObject();
	    	classSubfolder = folderMap.get(kidCID.classID);
	    	// add detaches the child from node, so afterwards it hangs only under its folder.
	    	classSubfolder.add(nonGroupKid);
	    }
	    
	    // And finally, hook class specific subfolders to the parent node
	    for (DefaultMutableTreeNode folder: folderMap.values()) {
	    	// Folders are appended after the children that stayed, in HashMap order.
	    	node.add(folder);
	    }
	}
	
	/**
	 * Return data lists extracted by parsing without having to reconnect anything in the CI tree
	 * 
	 * @param dataList
	 *            collection of objects to be add
	 * @param assocList
	 *            collection of future associations
	 * @return Success/failure indicator
	 */
	public boolean getDataLists (ArrayList<CIData> dataList, ArrayList<FutureAssociation> assocList) {
		// Destructive: the tree is emptied and its user objects are cleared, so a second call adds
		// nothing. Root's children are added without an association to root.
		listCIData (root, dataList, assocList, false);
		return true;
	}

	/**
	 * Simple recursive procedure for making the lists
	 * 
	 * @param node
	 * @param dataList
	 * @param assocList
	 * @param bThisAddNode
	 */
	private void listCIData (DefaultMutableTreeNode node, ArrayList<CIData> dataList,
			ArrayList<FutureAssociation> assocList, boolean bThisAddNode) {
		//	Data add happens when parsing adjacency pairs,
		//	except when the invoking occurs in recursion termination
		//	when the node must be added regardless of who's the adjacent node
		if (bThisAddNode)
			dataList.add((CIData) node.getUserObject());

		// Without a default repository, every association falls back to type 6 and relation -1.
		TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository();
		
		DefaultMutableTreeNode child;
		Enumeration<DefaultMutableTreeNode> eKids = (Enumeration)node.children();
		while (eKids.hasMoreElements()) {
			child = eKids.nextElement();
			if (bThisAddNode) {
				int assocType = 6;	//	Assume composite is default
				int relatType = -1;
				CIData nodeCIData = (CIData) node.getUserObject();
				if (null != typeRepo) {
					int nodeObjType = nodeCIData.classID;
					// The association type follows the parent's class, so all children of one
					// parent get the same type.
					relatType = typeRepo.getDefaultAssociationType(nodeObjType);
					assocType = typeRepo.getRelationshipType(relatType)
								.getSsaAssoc();
				}
				FutureAssociation assoc = new FutureAssociation();
				assoc.setRelationID(assocType);
				assoc.setUsmRelatID(relatType);
				assoc.setLeftCIData((CIData) node.getUserObject());
				assoc.setRightCIData((CIData) child.getUserObject());
				assocList.add(assoc);
			}
			listCIData (child, dataList, assocList, true);
			// Cleared only after the child's subtree has been listed.
			child.setUserObject(null);	//	Disconnect subnode to guarantee  adjacency
		}
		
		node.removeAllChildren();	// Make sure there are no leftover connections (unlikely)
		node.setUserObject(null);
	}
	
	/**
	 * Dump the entire tree to aid in debugging
	 */
	public void dump () {
		DefaultMutableTreeNode node;
		CIData ciData;
		// Breadth-first. Root and nodes already consumed by getDataLists have null user objects
		// and are skipped.
		Enumeration<DefaultMutableTreeNode> eNodes = (Enumeration)root.breadthFirstEnumeration();
		while (eNodes.hasMoreElements()) {
			node = eNodes.nextElement();
			ciData = (CIData)node.getUserObject();
			if (null != ciData)
				DebugLog.log ("node: " + ciData.name);
		}
	}
}
