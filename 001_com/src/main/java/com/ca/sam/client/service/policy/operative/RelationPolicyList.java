/*
 * Table model behind the operative threshold dialog. init turns each edge in the edit list into
 * one row per operative policy, and it creates a default policy for edges that have none. Each row
 * is identified by its EdgeData and holds five displayed attribute values, plus hidden slots for
 * the original threshold, the default threshold and a reference to the policy object.
 * resetThresholds copies one of the hidden thresholds back into the displayed column.
 * commitChanges writes the displayed thresholds into the referenced policies and hands each one to
 * the TopoDataModel in a new PolicyContainer.
 */
package com.ca.sam.client.service.policy.operative;

import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.client.topology.model.EdgeData;
import com.ca.sam.client.topology.model.PolicyContainer;
import com.ca.sam.client.topology.model.TopoDataModel;
import com.ca.sam.common.policy.AbstractPolicyTypeData;
import com.ca.sam.common.policy.OperativePolicyData;
import com.ca.sam.common.policy.OperativePolicyTypeData;
import com.ca.sam.common.policy.PolicyTypeData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class RelationPolicyList extends DefaultAttributeTableModel
{
	private static final long serialVersionUID = 1L;

    /**
     * SOURCE through IS_NEW index both s_attrList and the matching row slots; INITIAL, DEFAULT and
     * POLICY are extra row slots past the attribute list, reached only through these ordinals.
     */
    public enum TABLE_MODEL_ATTRS
    {
        SOURCE,
        TARGET,
        RELSHIP,
        THRESH,
        IS_NEW,
        INITIAL,
        DEFAULT,
        POLICY
    }
    /**
     * Chooses which hidden row slot resetThresholds copies into THRESH.
     */
    public enum RESET_TYPE
    {
        DEFAULT,
        INITIAL    
    }

	private static final List<Integer> s_attrList = new ArrayList<Integer>( TABLE_MODEL_ATTRS.values().length );
	static
	{
		// add(index, value) inserts at the ordinal, which works only because the entries are added
		// in ordinal order 0 to 4; any other order would throw IndexOutOfBoundsException or shift
		// entries.
		s_attrList.add( TABLE_MODEL_ATTRS.SOURCE.ordinal(),		Integer.valueOf(AttributeID.TOPO_EDGE_SOURCE_NAME) ); //source node
		s_attrList.add( TABLE_MODEL_ATTRS.TARGET.ordinal(),		Integer.valueOf(AttributeID.TOPO_EDGE_TARGET_NAME) ); //target node
		s_attrList.add( TABLE_MODEL_ATTRS.RELSHIP.ordinal(),	Integer.valueOf(AttributeID.TOPO_EDGE_RELAT_NAME) );
		s_attrList.add( TABLE_MODEL_ATTRS.THRESH.ordinal(),		Integer.valueOf(AttributeID.TOPO_EDGE_PROP_THRESH) ); //editable
		s_attrList.add( TABLE_MODEL_ATTRS.IS_NEW.ordinal(),		Integer.valueOf(AttributeID.TOPO_EDGE_NEW_POLICY) );
    }


    public RelationPolicyList(ApplicationContext appContext, List<RelationshipPolicyContext> editList,
                                TopoDataModel dataModel, Map<Integer, PolicyTypeData> defaultMap )
    {
        // Starts with no rows; init must be called to fill the table.
        super( appContext, s_attrList, new ArrayList() );
        m_dataModel = dataModel;
    }

	public void dispose()
	{
		super.dispose();
	}

	/**
	 * Supplies edge attribute values and the root node ID in init, and receives the updated
	 * policies in commitChanges.
	 */
	protected TopoDataModel m_dataModel;

    /**
     * set up policy list
     * @param editList
     * @param defaultMap
     * @return error message, or empty string on success
     */
    public String init(List<RelationshipPolicyContext> editList, Map<Integer, PolicyTypeData> defaultMap)
    {
        // Rows are collected first and added in one call at the end, so an early error return
        // leaves the table empty.
        List<ObjectRowList> newRows = new ArrayList<ObjectRowList>();
        String strYES = ResourceManager.getString("com.rendato.spectrum.app.util.render.Yes");

		for(RelationshipPolicyContext editEntry: editList)
		{
			EdgeData edgeData = editEntry.getId();
            PolicyContainer container = editEntry.getData();
            // Entries with no policy container produce no row.
            if( null == container )
                continue;
            List<OperativePolicyData> policyList = container.getPolicyList();
            boolean bIsNew = false;
            // For an edge with no policies, a default policy is built, tied to the service root
            // and the edge's two nodes, flagged new, and added to the list returned by
            // getPolicyList so that it gets a row below.
            if( policyList.size() < 1)
            {
                Object opdObject = makeDefaultOperativePolicy(edgeData.getRelationshipType(), defaultMap );
                // A String result is the error message from makeDefaultOperativePolicy, and it
                // aborts init.
                if( opdObject instanceof String )
                    return(String)opdObject;
              
                OperativePolicyData defOPD = (OperativePolicyData) opdObject;
                defOPD.setServiceID( m_dataModel.getRootNodeID() );
                defOPD.setANodeID( edgeData.getSourceID() );
                defOPD.setBNodeID( edgeData.getTargetID() );
                defOPD.setNewData(true);
                policyList.add(defOPD);
                bIsNew = true;
            }

            // An edge with several policies yields several rows that share the same EdgeData
            // identifier.
            for(OperativePolicyData policyData: policyList)
            {
                Integer defThresh = null;
                //get default (for reset)
                int iRelTypeDefaultID = AbstractPolicyTypeData.makePolicyTypeID(edgeData.getRelationshipType(), PolicyTypeData.PROPAGATION_TYPE.OPERATIVE, PolicyTypeData.DATA_OPTION.THRESHOLD);
                // The default threshold is looked up by the edge's relationship type, and only an
                // OperativePolicyTypeData entry supplies one.
                PolicyTypeData ptd = defaultMap.get( iRelTypeDefaultID );
                if( ptd instanceof OperativePolicyTypeData )
                {
                    defThresh = ((OperativePolicyTypeData)ptd).getThreshold();
                }


                ObjectRowList newRow = new ObjectRowList(edgeData);
                newRow.setAt(TABLE_MODEL_ATTRS.SOURCE.ordinal(),    m_dataModel.getEdgeAttributeValue( edgeData, s_attrList.get( TABLE_MODEL_ATTRS.SOURCE.ordinal() ) ) );
                newRow.setAt(TABLE_MODEL_ATTRS.TARGET.ordinal(),    m_dataModel.getEdgeAttributeValue( edgeData, s_attrList.get( TABLE_MODEL_ATTRS.TARGET.ordinal() ) ) );
                newRow.setAt(TABLE_MODEL_ATTRS.RELSHIP.ordinal(),   m_dataModel.getEdgeAttributeValue( edgeData, s_attrList.get( TABLE_MODEL_ATTRS.RELSHIP.ordinal() ) ) );
                newRow.setAt(TABLE_MODEL_ATTRS.THRESH.ordinal(),    policyData.getThreshold());
                // IS_NEW holds the localized yes text only for rows whose policy was created
                // above, and is blank otherwise.
                newRow.setAt(TABLE_MODEL_ATTRS.IS_NEW.ordinal(),    (bIsNew ? strYES : "") );
                // INITIAL keeps the loaded threshold for the Initial reset; DEFAULT falls back to
                // 20 when no default threshold was found.
                newRow.setAt(TABLE_MODEL_ATTRS.INITIAL.ordinal(),   policyData.getThreshold() );
                newRow.setAt(TABLE_MODEL_ATTRS.DEFAULT.ordinal(),   (null == defThresh ? Integer.valueOf(20) : defThresh) );

                newRow.setAt(TABLE_MODEL_ATTRS.POLICY.ordinal(),   (Object)policyData); //direct reference to loaded data
                newRows.add(newRow);
            }
        }
        if (newRows.size() > 0)
            super.addRowsAndFire(newRows);
        return("");
    }


    /**
     * Returns an OperativePolicyData on success or a String error message on failure; the caller
     * tells them apart with instanceof.
     */
    private Object makeDefaultOperativePolicy(int iRelType, Map<Integer, PolicyTypeData> defaultMap)
    {
        OperativePolicyData defPolicy = null;

        String strErrorMsg = null;
        // -1 is rejected as an invalid relationship type.
        if ((-1 == iRelType))
        {
            strErrorMsg = ResourceManager.formatString(OperativePolicyDialog.pkgName + "invalid_rel",
                    new Object[]{String.valueOf(iRelType)});
        }
        else
        {
            //lookup defaults for default policy type (default relship; default propagation)
            int iRelTypeDefaultID = AbstractPolicyTypeData.makePolicyTypeID(iRelType, PolicyTypeData.PROPAGATION_TYPE.OPERATIVE, PolicyTypeData.DATA_OPTION.THRESHOLD);
            // Two defaults are needed: the one for this relationship type supplies the threshold
            // data through fromDefault, and the template relationship's ID becomes the new
            // policy's type ID, while the actual type goes into setUsmRelTypeID.
            int iPropagDefaultID = AbstractPolicyTypeData.makePolicyTypeID(PolicyTypeData.TEMPLATE_RELATION_ID, PolicyTypeData.PROPAGATION_TYPE.OPERATIVE, PolicyTypeData.DATA_OPTION.THRESHOLD);
            PolicyTypeData ptRelDefault = defaultMap.get( iRelTypeDefaultID );
            PolicyTypeData ptPropagDefault = defaultMap.get( iPropagDefaultID);
            if  ( (null != ptRelDefault) && (null != ptPropagDefault) )
            {
                //make default entry for this relationship type
                defPolicy = new OperativePolicyData();
                defPolicy.fromDefault( (OperativePolicyTypeData)ptRelDefault );
                defPolicy.setTypeID( iPropagDefaultID );
                defPolicy.setUsmRelTypeID( iRelType );

                return defPolicy;
            }
            else
            {
                if (null == ptRelDefault)
                {
                    strErrorMsg = ResourceManager.formatString(OperativePolicyDialog.pkgName + "missing_rel_def",
                            new Object[]{AbstractPolicyTypeData.idToString(iRelTypeDefaultID)});
                }
                // When both are missing, this second message overwrites the first, so only the
                // template default is reported.
                if (null == ptPropagDefault)
                {
                    strErrorMsg = ResourceManager.formatString(OperativePolicyDialog.pkgName + "missing_prp_def",
                            new Object[]{AbstractPolicyTypeData.idToString(iPropagDefaultID)});
                }
            }
        }
        // Reached only on failure; the message is logged and returned.
        ErrorLog.log(strErrorMsg);
        return(strErrorMsg);
    }


	/**
	 * Overwrites THRESH in every row with that row's stored DEFAULT or INITIAL value; for example,
	 * a row loaded at 50 with default 20 shows 20 after DEFAULT and 50 after INITIAL, whatever
	 * edits came in between.
	 */
	public void resetThresholds(RESET_TYPE reset)
	{
        for(Object row: getRows())
		{
			ObjectRowList orl = (ObjectRowList) row;
            if (RESET_TYPE.DEFAULT == reset)
            {
                orl.setAt(TABLE_MODEL_ATTRS.THRESH.ordinal(), orl.getAt(TABLE_MODEL_ATTRS.DEFAULT.ordinal()));
            }
            else if (RESET_TYPE.INITIAL == reset)
            {
                orl.setAt(TABLE_MODEL_ATTRS.THRESH.ordinal(), orl.getAt(TABLE_MODEL_ATTRS.INITIAL.ordinal()));
            }
		}
		// One change event for all rows refreshes the whole table.
		fireTableDataChanged();
    }

	/**
	 * Every row is resubmitted in its own new container, even when nothing changed. A THRESH value
	 * that is not numeric throws NumberFormatException from the parse. With bDelEquiv set, a
	 * threshold equal to the row's stored DEFAULT marks the policy deleted even if it was not
	 * edited.
	 */
	public void commitChanges( boolean bDelEquiv )
	{
        for(Object row: getRows())
		{
			ObjectRowList orl = (ObjectRowList) row;
            EdgeData edgeData = (EdgeData)orl.getRowIdentifier();
            // This is the policy object stored in init, changed in place below. THRESH may hold an
            // Integer from init or reset, or text written by the cell editor, so it is read
            // through toString and parsed.
            OperativePolicyData policyData = (OperativePolicyData)orl.getAt(TABLE_MODEL_ATTRS.POLICY.ordinal());

            //only threshold is editable
            int iNewThresh = Integer.valueOf(orl.getAt(TABLE_MODEL_ATTRS.THRESH.ordinal()).toString());

            //has the value changed?
            if (iNewThresh != policyData.getThreshold())
            {
                // Modified is flagged only when the parsed value differs from the policy's stored
                // threshold.
                policyData.setThreshold(iNewThresh);
                policyData.setModifiedData(true);
            }

            //delete equivalent policy
            if( bDelEquiv && (iNewThresh == Integer.parseInt(orl.getAt(TABLE_MODEL_ATTRS.DEFAULT.ordinal()).toString())))
            {
                // Deletion is flagged alongside any modified flag; for example, with the policy
                // loaded at 50, a default of 20 and an edit to 20 with the checkbox on, the policy
                // is marked both modified and deleted.
                policyData.setDeletedData(true);
            } 
 
            //resubmit the edited policy in a new container
	        PolicyContainer editedPolicyContainer = new PolicyContainer();
	        // Each row gets its own container, marked new, holding just this policy; for an edge
	        // with several rows, updatePoliciesForEdge is called once per row.
	        editedPolicyContainer.setNewData(true);
	        editedPolicyContainer.addPolicyData( policyData );
	        m_dataModel.updatePoliciesForEdge( edgeData, editedPolicyContainer );
		}
    }
}
