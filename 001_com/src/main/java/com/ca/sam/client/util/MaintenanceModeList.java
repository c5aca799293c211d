/*
 * Table model with one row per sub-context of a render context, holding the model's name, its
 * current offline status, the maintenance state chosen for it and whether it may be changed. init
 * builds the rows, then asks the model repository to read name and offline status asynchronously
 * and registers this model as a listener, so attributeChanged keeps the OFFLINE column current.
 * setAllState changes the chosen state of editable rows, and commitChanges writes each editable
 * row's chosen state back to the model's OFFLINE attribute. dispose stops listening and leaves the
 * repository reference null.
 */
package com.ca.sam.client.util;

import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.ErrorLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

// Table model for setting the maintenance mode of a list of models
class MaintenanceModeList extends DefaultAttributeTableModel implements ModelListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Column order: each ordinal is both the table column index and the index into s_attrList.
	 */
	public enum TABLE_MODEL_ATTRS
	{
		MODEL_NAME,
		OFFLINE,
		MAINT_MODE,
		EDITABLE,
	};
	/**
	 * Only these two attributes are fetched from the repository in init.
	 */
	private static final int [] s_readAttrs = new int []
	{
		AttributeID.MODEL_NAME, AttributeID.OFFLINE,
	}; 
	/**
	 * Filled by index in the static block; EDITABLE is given attribute ID 0 and is computed
	 * locally rather than read.
	 */
	private static final List<Integer> s_attrList = new ArrayList<Integer>(TABLE_MODEL_ATTRS.values().length);
	
	static {
		s_attrList.add(TABLE_MODEL_ATTRS.MODEL_NAME.ordinal(), AttributeID.MODEL_NAME);
		s_attrList.add(TABLE_MODEL_ATTRS.OFFLINE.ordinal(), AttributeID.OFFLINE);
		s_attrList.add(TABLE_MODEL_ATTRS.MAINT_MODE.ordinal(), AttributeID.OFFLINE_MODE_SET);
		s_attrList.add(TABLE_MODEL_ATTRS.EDITABLE.ordinal(), 0);
	 }
 	
	protected ApplicationContext	m_appContext;
	protected ModelRepository			m_modelRepo = null;

     @SuppressWarnings({"unchecked", "rawtypes"})
	public MaintenanceModeList (RenderContext renderContext)
	{	
         // Rows start empty and are all added by init.
         super(renderContext.getApplicationContext(), s_attrList, new ArrayList());
	     m_appContext = renderContext.getApplicationContext();
		
         init(renderContext); 
	}
	
	@Override
	public void dispose ()
	{
		if (null != m_modelRepo)
		{
			m_modelRepo.stopListening(this);
			m_modelRepo = null;
		}
		super.dispose();
		m_appContext = null;
	}
	
     @SuppressWarnings({"unchecked", "rawtypes"})
	public boolean init (RenderContext renderContext)
	{
		try 
		{
			m_modelRepo = (ModelRepository)ContextFactory.getContextObject ("com.rendato.topo.ModelRepository", "global", m_appContext);
		}
		catch (Exception ex)
		{
			ErrorLog.logException ("Cannot initialize modelRepository", ex, true);
			return false;
		}

		// Ordinal of MAINTENANCE, the value placed in MAINT_MODE and later written to the OFFLINE
		// attribute.
		Integer maintOn = AdminStatusType.MAINTENANCE.ordinal();
		
		int iListSize = renderContext.getContextCount();		
		
		List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
		List<ModelListener> mlList = new ArrayList<ModelListener>();

		
		for (int iSub = 0; iSub < iListSize; ++iSub)
		{
			RenderContext subRC = renderContext.getSubContext(iSub);

			Object idAttr = subRC.getEvaluationContext().getAttrValue (AttributeID.MODEL_OBJECT);
		            
            // The model handle is the row identifier, so lookups by CsModelHandle in
            // attributeChanged, setAllState and commitChanges find this row.
            ObjectRowList olRow = new ObjectRowList(idAttr, iSub, s_attrList.size()+1);
			mhList.add((CsModelHandle)idAttr);
			// The same listener is added once per handle, keeping mlList parallel to mhList.
			mlList.add(this);

			Integer offline = (Integer) subRC.getAttrValue(AttributeID.OFFLINE);
			AdminStatusType adminStat = AdminStatusType.fromOrdinal(offline.intValue());
			// Only models now in MAINTENANCE or OPERATIONAL may be changed; any other status makes
			// the row read-only and leaves MAINT_MODE equal to the current status.
			Boolean editable = (AdminStatusType.MAINTENANCE.equals(adminStat) || AdminStatusType.OPERATIONAL.equals(adminStat));
			
			olRow.setAt (TABLE_MODEL_ATTRS.MODEL_NAME.ordinal(), subRC.getAttrValue(AttributeID.MODEL_NAME));
			olRow.setAt (TABLE_MODEL_ATTRS.OFFLINE.ordinal(), offline);
			
			// editable rows start in the maintenance state
			olRow.setAt (TABLE_MODEL_ATTRS.MAINT_MODE.ordinal(), editable ? maintOn : offline);
			olRow.setAt (TABLE_MODEL_ATTRS.EDITABLE.ordinal(), editable);

			addRowAndFire(olRow);
		}
		
		// Asynchronous fetch of name and offline status for every row; enableListener then lets
		// change notifications reach attributeChanged.
		m_modelRepo.getModelsAsync(mhList, s_readAttrs, mlList, false);
		m_modelRepo.enableListener(this);
		return true;
	}

     @SuppressWarnings({"unchecked", "rawtypes"})
	public void setAllState (boolean bOn, List<Object> rowIDs)
	{
		// A null list changes nothing and fires no event.
		if (null == rowIDs)
		{
			return;
		}
		HashSet<Object> idSet = new HashSet<Object>();
		idSet.addAll(rowIDs);
		// true selects MAINTENANCE and false OPERATIONAL; rows not in the set, or whose EDITABLE
		// flag is false, keep their value.
		Integer adminStatus = (bOn ? AdminStatusType.MAINTENANCE : AdminStatusType.OPERATIONAL).ordinal();
		for (int iRow = 0; iRow < getRowCount(); ++iRow)
		{
			ObjRowList row = getRowAt(iRow);
			if (idSet.contains(row.getRowIdentifier())
				&& (Boolean)row.getAt(TABLE_MODEL_ATTRS.EDITABLE.ordinal()))
			{
				setValueAt(adminStatus, iRow, TABLE_MODEL_ATTRS.MAINT_MODE.ordinal());
			}
		}
		// A single table-wide refresh after all the cell updates.
		fireTableDataChanged();
	}
	
	public boolean isSelectableRow (Object rowID)
	{
		// Selectability is the row's EDITABLE flag, the same flag isCellEditable checks.
		int iRow = getRowById(rowID);
		ObjRowList row = getRowAt(iRow);
		return (Boolean)row.getAt(TABLE_MODEL_ATTRS.EDITABLE.ordinal());
	}
	
	@Override
	public boolean isCellEditable (int iRow, int iCol)
	{
		// Editing needs both the superclass and the row's EDITABLE flag to allow it; the flag is
		// read only when the superclass already does.
		boolean bEditable = super.isCellEditable(iRow, iCol);
		if (bEditable)
		{
			ObjRowList row = getRowAt(iRow);
			Boolean editable = (Boolean)row.getAt(TABLE_MODEL_ATTRS.EDITABLE.ordinal());
			bEditable = bEditable && editable;
		}
		return bEditable;
	}

     /**
      * A null changeSet commits every editable row; otherwise only editable rows whose handle is
      * in the set. Example: rows A (editable), B (not editable), C (editable) with changeSet {C}
      * write only C. Returns false only when the relation repository cannot be obtained.
      */
     @SuppressWarnings({"unchecked", "rawtypes"})
	public boolean commitChanges (HashSet<CsModelHandle> changeSet, boolean bParent, boolean bKids, boolean bComprising)
	{
		RelationRepository relRepo = null;
		try
		{
			relRepo = (RelationRepository)ContextFactory.getContextObject ("com.rendato.topo.RelationRepository", "global", m_appContext);
		}
		catch (Exception ex)
		{
			ErrorLog.logException("", ex, true);
			return false;
		}

		int nRows = getRowCount();
		for (int iRow = 0; iRow < nRows; ++iRow)
		{
			ObjRowList row = getRowAt(iRow);
			CsModelHandle ciMH = (CsModelHandle) row.getRowIdentifier();

			if (false == (Boolean)row.getAt(TABLE_MODEL_ATTRS.EDITABLE.ordinal()))
			{
				continue;
			}

			if (null == changeSet || (false != changeSet.contains(ciMH)))
			{
				HashSet<CsModelHandle> relatedMHs = new HashSet<CsModelHandle>();
				// findRelatedObjects returns a set holding just the row's own handle.
				relatedMHs.addAll(findRelatedObjects(relRepo, ciMH, bParent, bKids, bComprising));
				Integer newState = (Integer)row.getAt(TABLE_MODEL_ATTRS.MAINT_MODE.ordinal());
				updateMaintModeState (newState, ciMH, relatedMHs);
			}
		}
		return true;
	}
	
	// Currently returns only the CI itself
	private HashSet<CsModelHandle> findRelatedObjects (RelationRepository relRepo, 
														CsModelHandle ciMH, boolean bParent, boolean bKids, boolean bComprising)
	{
		HashSet<CsModelHandle> mhSet = new HashSet<CsModelHandle>();
		mhSet.add(ciMH);
		return mhSet;
	}

	private void updateMaintModeState (Integer newState, CsModelHandle ciMH, HashSet<CsModelHandle> relatedMHs)
	{
		// One Attribute instance is paired with every handle, so each model in the set gets the
		// same OFFLINE value.
		Attribute<Integer> attr = new Attribute<Integer>(AttributeID.OFFLINE, newState);

		List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
		List<Attribute<Integer>> attrList = new ArrayList<Attribute<Integer>>();

		for (CsModelHandle mh : relatedMHs)
		{
			mhList.add(mh);
			attrList.add(attr);
		}
		m_modelRepo.writeModels(mhList, attrList, null, null, null);
	}
	
	@Override
	public boolean areYouInterested (CsModelHandle mh, Integer attrID)
	{
		// Limits notifications to OFFLINE changes, the only case attributeChanged acts on.
		return attrID.intValue() == AttributeID.OFFLINE;
	}
	
	@Override
	public void attributeChanged (CsModelHandle mh, int attrID, Object prevValue, Object newValue)
	{
		// Notifications for handles that have no row in this table are ignored.
		ObjRowList row = getRowObjectByID (mh);
		if (null == row)
			return;
		switch (attrID)
		{
		case AttributeID.OFFLINE:
			// Only the OFFLINE column changes; MAINT_MODE keeps the state the user chose.
			row.setAt(TABLE_MODEL_ATTRS.OFFLINE.ordinal(), newValue);
			fireTableCellUpdated (row.getRowIndex(), TABLE_MODEL_ATTRS.OFFLINE.ordinal());
			break;
		default:
			break;
		}
	}
}
