package com.ca.sam.client.event.tree;

import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.treetable.ContextMappedTreeModel;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.EventUtil;
import com.ca.sam.common.event.PolicyRecord;

import java.util.HashMap;
import java.util.Set;
import java.util.StringTokenizer;

import javax.swing.tree.TreePath;

/**
 * Tree model holding the event connectors and the saved, deployed and
 * external policies, each under its own folder node.
 */
public class EventTreeModel extends ContextMappedTreeModel {

	/**
	 * Separator of connector names in a policy's connector list string, for example "c1,c2".
	 */
	private static final String DELIM = ",";
	/**
	 * Tooltip text is stored per node under this ID, registered in the shared column map with the
	 * other attribute IDs.
	 */
	public static final int TOOLTIP_ATTR = 1000;
        
     // the attribute column map shared by all nodes of this model
     private final AttributeColumnMap attrColumnMap = new AttributeColumnMap();
    private EventTreeNode connectorFolder = null;
	private EventTreeNode deployedPolicyFolder = null;
	private EventTreeNode savedPolicyFolder = null;
	private EventTreeNode externalPolicyFolder = null;

	private final HashMap<String, EventTreeNode> connMap =
			new HashMap<String, EventTreeNode>();

    /**
     * Constructor
     *
     * @param context the ApplicationContext to base the TreeModel off of
     * @param id the node identifier; note that this identifier is not
     * the name of the model node that is displayed in the tree.
     *
     * @throws ContextException if the TreeModel cannot be created with the identifier
     * supplied in the second argument
     */
    public EventTreeModel(final ApplicationContext context, final String id) throws ContextException {
        super(context, id);
        setAsksAllowsChildren(true);

		String rootLabel = ResourceManager.getString(getClass(), "rootNodeLabel");

		// Per node, 65646 holds the display name and 65537 the type read by getType. 73555 holds a
		// deployed flag on policies and a connector record on connectors.
		attrColumnMap.add(AttributeID.MODEL_NAME);
		attrColumnMap.add(AttributeID.MTYPE_HANDLE);
		attrColumnMap.add(AttributeID.MODEL_OBJECT);
		attrColumnMap.add(TOOLTIP_ATTR);

        EventTreeNode node = new EventTreeNode(this, rootLabel, attrColumnMap);
		node.setValueByAttrID(rootLabel, AttributeID.MODEL_NAME);
		
        setRoot(node);
		
		createEventTree();
    }

	/**
	 * Builds four folders under the root in fixed order: connectors, saved, deployed, external.
	 * Each is typed FOLDER and carries a tooltip.
	 */
	private void createEventTree()  {										        
		EventTreeNode root = (EventTreeNode) getRoot();
		
			// Connector sub-tree root node
		String nodeLabel = ResourceManager.getString(getClass(), "sourceLabel");
		String nodeLabelTT = ResourceManager.getString(getClass(), "sourceLabelTT");
		
		EventTreeNode child = new EventTreeNode(this, nodeLabel, attrColumnMap);
		child.setValueByAttrID(nodeLabel, AttributeID.MODEL_NAME);
		child.setValueByAttrID(nodeLabelTT, TOOLTIP_ATTR);
		child.setValueByAttrID(EventTreeNode.FOLDER, AttributeID.MTYPE_HANDLE);
		connectorFolder = child;
		insertNodeInto(connectorFolder, root, root.getChildCount());
		
			// Saved Policies sub-tree root node
		nodeLabel = EventManagementUtil.getString(getClass(), "savedPolicies");
		nodeLabelTT = EventManagementUtil.getString(getClass(), "savedPoliciesTT");
		
		child = new EventTreeNode(this, nodeLabel, attrColumnMap);
		child.setValueByAttrID(nodeLabel, AttributeID.MODEL_NAME);
		child.setValueByAttrID(nodeLabelTT, TOOLTIP_ATTR);		
		child.setValueByAttrID(EventTreeNode.FOLDER, AttributeID.MTYPE_HANDLE);
		savedPolicyFolder = child;
		insertNodeInto(savedPolicyFolder, root, root.getChildCount());

			// Deployed Policies sub-tree root node        
		nodeLabel = EventManagementUtil.getString(getClass(), "deployedPolicies");
		nodeLabelTT = EventManagementUtil.getString(getClass(), "deployedPoliciesTT");
		
		child = new EventTreeNode(this, nodeLabel, attrColumnMap);
		child.setValueByAttrID(nodeLabel, AttributeID.MODEL_NAME);
		child.setValueByAttrID(nodeLabelTT, TOOLTIP_ATTR);
		child.setValueByAttrID(EventTreeNode.FOLDER, AttributeID.MTYPE_HANDLE);
		deployedPolicyFolder = child;
		insertNodeInto(deployedPolicyFolder, root, root.getChildCount());

			// External Policies sub-tree root node
		nodeLabel = EventManagementUtil.getString(getClass(), "externalPolicies");
		nodeLabelTT = EventManagementUtil.getString(getClass(), "externalPoliciesTT");
		
		child = new EventTreeNode(this, nodeLabel, attrColumnMap);
		child.setValueByAttrID(nodeLabel, AttributeID.MODEL_NAME);
		child.setValueByAttrID(nodeLabelTT, TOOLTIP_ATTR);
		child.setValueByAttrID(EventTreeNode.FOLDER, AttributeID.MTYPE_HANDLE);
		externalPolicyFolder = child;
		insertNodeInto(externalPolicyFolder, root, root.getChildCount());
	}

	/**
	 * Empties the four folders and the connector map but keeps the folders. Connectors must be
	 * added again before policies, because policy nodes find connectors only through connMap.
	 */
	public void removeAllNodes() {
		connMap.clear();
		removeChildrenFromNode(connectorFolder);
		removeChildrenFromNode(deployedPolicyFolder);
		removeChildrenFromNode(savedPolicyFolder);
		removeChildrenFromNode(externalPolicyFolder);
    }
	
    /**
     * The node displays the USM label, but connMap is keyed by the plain connector label, the form
     * looked up from policy connector lists. A repeated label replaces the map entry while the
     * earlier node stays in the tree.
     */
    public void addConnectorNode(EventConnectorRecord connRec) {
		String connName = EventManagementUtil.getUSMConnectorLabel(connRec);
		EventTreeNode connNode = new EventTreeNode(this, connName, attrColumnMap);
		connNode.setValueByAttrID(connName, AttributeID.MODEL_NAME);
		connNode.setValueByAttrID(EventTreeNode.CONNECTOR, AttributeID.MTYPE_HANDLE);
		connNode.setValueByAttrID(connRec, AttributeID.MODEL_OBJECT);
		connNode.setAllowsChildren(false);
		insertNodeInto(connNode, connectorFolder, connectorFolder.getChildCount());

		connMap.put(EventManagementUtil.getConnectorLabel(connRec), connNode);
    }
	
     /**
      * Adds the policies as non-external.
      */
     public void addPolicyNodes(PolicyRecord policyRec) {
         addPolicyNodes(policyRec, false);
     }
    /**
     * Add tree nodes for the policies of a policy record
     * @param policyRec the record holding policy names and their connector lists
     * @param isExternal whether the policies are external policies
     */
    public void addPolicyNodes(PolicyRecord policyRec, boolean isExternal) {

    	// policyRec and its policy map must be non-null.
    	HashMap<String, String> policyMap = policyRec.getPolicyMap();
	 	Set<String> policyNames = policyMap.keySet();
	 	if (EventUtil.modDebugOn()) {
            EventUtil.log("No. of policies received = " + policyNames.size());
        }

		int policyType = EventTreeNode.POLICY;
		if (isExternal) {
            policyType = EventTreeNode.EXPOLICY;
        }
		for (String policyName: policyNames) {
			
			EventTreeNode policyNode = new EventTreeNode(this, policyName, attrColumnMap);
			policyNode.setValueByAttrID(policyName, AttributeID.MODEL_NAME);
            policyNode.setValueByAttrID(policyType, AttributeID.MTYPE_HANDLE);

			boolean hasDeployed = false;
			
			Object object = policyMap.get(policyName);
			
			StringTokenizer st = null;
			
			// A null or non-String connector list is logged, and the policy is treated as not
			// deployed.
			if (!(object instanceof String)) {				
				EventUtil.log("A string of connector_list expected. received type = "
                    + (object == null ? "null" : object.getClass().getCanonicalName()));
			} else {
				String connNames = (String) object;
				st = new StringTokenizer(connNames, DELIM);
				// "c1,c2" counts as deployed, while "" or ",," yields no tokens and does not.
				hasDeployed = st.hasMoreTokens();
			}
				
			// Note: should we add policy under a source subfolder if service
			//		 has no deployed policies.
			policyNode.setAllowsChildren(hasDeployed);
			policyNode.setValueByAttrID(hasDeployed, AttributeID.MODEL_OBJECT);

			// Any connector token puts the policy in the deployed folder, external or not. Only
			// undeployed external policies go to the external folder; the rest go to saved.
			if (hasDeployed) {
                insertNodeInto(policyNode, deployedPolicyFolder, deployedPolicyFolder.getChildCount());
            } else if (isExternal) {
                insertNodeInto(policyNode, externalPolicyFolder, externalPolicyFolder.getChildCount());
            } else {
                insertNodeInto(policyNode, savedPolicyFolder, savedPolicyFolder.getChildCount());
            }

			// Add a connector node for each connector the policy is deployed to
			
			while ((st != null) && st.hasMoreTokens()) {
                String connName = st.nextToken();
                EventTreeNode mappedConnNode = connMap.get(connName);

				// Unknown connector names are logged and skipped; the policy stays in the deployed
				// folder even when none match.
				if (mappedConnNode == null) {
                    EventUtil.log("Deployed connector did not match available match. connName = " + connName);
					continue;
				}
                EventConnectorRecord connRec =
                    (EventConnectorRecord) mappedConnNode.getValueByAttrID(AttributeID.MODEL_OBJECT);
				// The identifier is the plain name from the list, while the displayed name is the
				// USM label.
				EventTreeNode connNode = new EventTreeNode(this, connName, attrColumnMap);
				String USMConnName = EventManagementUtil.getUSMConnectorLabel(connRec);
				connNode.setValueByAttrID(USMConnName, AttributeID.MODEL_NAME);
                connNode.setValueByAttrID(EventTreeNode.CONNECTOR, AttributeID.MTYPE_HANDLE);
				connNode.setValueByAttrID(connRec, AttributeID.MODEL_OBJECT);
				connNode.setAllowsChildren(false);
				insertNodeInto(connNode, policyNode, policyNode.getChildCount());				

				// add a same policy shortcut under a mapped connector
				EventTreeNode clonedPolicyNode = new EventTreeNode(this, policyName, attrColumnMap);
				clonedPolicyNode.setValueByAttrID(policyName, AttributeID.MODEL_NAME);
                clonedPolicyNode.setValueByAttrID(policyType, AttributeID.MTYPE_HANDLE);
                clonedPolicyNode.setValueByAttrID(true, AttributeID.MODEL_OBJECT);
				clonedPolicyNode.setAllowsChildren(false);
				mappedConnNode.setAllowsChildren(true);
				insertNodeInto(clonedPolicyNode, mappedConnNode, mappedConnNode.getChildCount());
			}				
		}
    }

    /**
     * Not used by this model.
     *
     * @return a placeholder parameter name
     */
    @Override
    protected String getPurgeDelayParameterName() {
        return "unused";
    }

    /**
     * This model has no context scope.
     *
     * @return null
     */
    @Override
    protected String getContextScope() {
        return null;
    }

    @Override
    public String toString() {
        return this.toString(attrColumnMap);
    }
	
	/**
	 * Path of the connector folder built in the constructor.
	 */
	public TreePath getConnectorFolderPath() {
		return connectorFolder.getTreePath();
	}
	
}
