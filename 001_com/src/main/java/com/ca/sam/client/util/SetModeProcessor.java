package com.ca.sam.client.util;

import com.rendato.spectrum.app.topo.client.hierarchy.HierarchyTreeModel;
import com.rendato.spectrum.app.topo.client.relation.RelationRepository;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.relation.AdminStatusType;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.render.RenderContext;
import com.rendato.spectrum.app.util.table.DefaultAttributeTableModel;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.tree.TreePath;

/**
* SetModeProcessor
* 
* A listModel for the list of the Maintenance Mode relationship
* to be set to specific state.
* This is used by the set-mode actions.
 * 
 */
public class SetModeProcessor extends DefaultAttributeTableModel implements ModelListener
{
    private static final long serialVersionUID = 1L;

    public enum TABLE_MODEL_ATTRS { MODEL_NAME,
                                      OFFLINE,
                                       MAINT_MODE, EDITABLE
                                    }

    /**
     * Attribute ids fetched for each row. Index 0 feeds MODEL_NAME and index 1 feeds OFFLINE, and
     * init requests the same pair again to track changes.
     */
    private static final int[] s_readAttrs = {AttributeID.MODEL_NAME, AttributeID.OFFLINE };
    /**
     * The static block inserts entries at each enum ordinal, so the adds must stay in ordinal
     * order, and the enum order decides the column order.
     */
    private static final List<Integer> s_attrList = new ArrayList<Integer>(TABLE_MODEL_ATTRS.values().length);

    static
    {
        s_attrList.add(TABLE_MODEL_ATTRS.MODEL_NAME.ordinal(), s_readAttrs[0]);  // friendly name
        s_attrList.add(TABLE_MODEL_ATTRS.OFFLINE.ordinal(), s_readAttrs[1]);   // offline
        s_attrList.add(TABLE_MODEL_ATTRS.MAINT_MODE.ordinal(), AttributeID.OFFLINE_MODE_SET);  // Editable Workset of maint mode
        // EDITABLE has no attribute id; init computes its value for each row.
        s_attrList.add(TABLE_MODEL_ATTRS.EDITABLE.ordinal(), 0);  // evaluated editable flag
    }

    /**
    * Application context used to look up the model repository.
    */
    protected ApplicationContext m_appContext;

    /**
    * Access to model attributes.
    */
    protected ModelRepository m_modelRepo = null;

    /**
    * Tree path of the context on which the modifications were invoked.
    */
    protected TreePath contextTree = null;

    /**
    * Constructor - manually add columns to the table model.
    */
    public SetModeProcessor( RenderContext renderContext )
    {
         // To superclass
        super(renderContext.getApplicationContext(), s_attrList, new ArrayList<Integer>());
        
        m_appContext = renderContext.getApplicationContext();   // needed by init
        // Read once here. getAllHierarchyChildren expands children relative to this path, which is
        // null when the context does not carry it.
        contextTree = (TreePath)renderContext.getAttrValue(AttributeID.CONTAINER_TREE_PATH);
        // m_appContext must be set before this call. A false result leaves the table without rows
        // and m_modelRepo null.
        init(renderContext);
    }

    @Override
    public void dispose()
    {
        // m_modelRepo stays null when init failed, so only a registered repository is told to stop
        // listening.
        if ( null != m_modelRepo )
        {
            m_modelRepo.stopListening(this);
            m_modelRepo  = null;
        }
        
           super.dispose();
           m_appContext = null;
    }

    /**
     * Initialization - add the list elements and start/stop listening to any other elements.
    * @param renderContext the RenderContext containing the data to populate the table.
     */
    public boolean init(RenderContext renderContext)  // list of objects
    {
        // Save off the model repository.
        // If we can't get a model repository, then the whole ball game is up.
        try
        {
            m_modelRepo =
                (ModelRepository) ContextFactory.getContextObject(
                                    "com.rendato.topo.ModelRepository",
                                    "global",
                                    m_appContext);
        }
        catch (Exception ex)
        {
            ErrorLog.logException("Cannot initialize modelRepository", ex,true );
            return false;
        }

        // Maintenance cells hold the enum ordinal as an Integer, the same form that is written
        // back as the status attribute.
        Integer maintOn = AdminStatusType.MAINTENANCE.ordinal();
        int iListSize = renderContext.getContextCount();
        
        // Gather a list and fill in some data rows, then hand off for later update.
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        List<ModelListener> mlList = new ArrayList<ModelListener>();       
        for( int iSub = 0; iSub < iListSize; iSub++ )
        {
            RenderContext subRC = renderContext.getSubContext(iSub);
            // This handle becomes the row identifier that setAllState, commitChanges and
            // attributeChanged match on.
            Object idAttr = subRC.getEvaluationContext().getAttrValue(AttributeID.MODEL_OBJECT);
            ObjectRowList olRow = new ObjectRowList<Object>( idAttr, iSub, s_attrList.size()+1 ); 
            mhList.add((CsModelHandle)idAttr);
            // One listener entry per handle keeps mlList the same length as mhList.
            mlList.add(this);

            // Every sub-context must carry the status attribute; a missing value throws on
            // intValue.
            Integer offline = (Integer)subRC.getAttrValue(s_readAttrs[1]);
            AdminStatusType adminStat = AdminStatusType.fromOrdinal( offline.intValue() );
            // Only MAINTENANCE and OPERATIONAL rows are editable. Their maintenance cell starts at
            // MAINTENANCE whatever the current status, and other rows show their current status
            // there.
            Boolean editable = AdminStatusType.MAINTENANCE.equals(adminStat) 
                            || AdminStatusType.OPERATIONAL.equals(adminStat);
            olRow.setAt( TABLE_MODEL_ATTRS.MODEL_NAME.ordinal(), subRC.getAttrValue(s_readAttrs[0]) );
            olRow.setAt( TABLE_MODEL_ATTRS.OFFLINE.ordinal(), offline );
            olRow.setAt( TABLE_MODEL_ATTRS.MAINT_MODE.ordinal(), editable ? maintOn : offline );
            olRow.setAt( TABLE_MODEL_ATTRS.EDITABLE.ordinal(), editable );
            addRowAndFire(olRow);   // Add the new row and tell everyone.
        }

        // Start listen so we can track changes.
        m_modelRepo.getModelsAsync( mhList, s_readAttrs, mlList, false );
        // All rows exist before the listener is enabled, so callbacks can find each row by handle.
        m_modelRepo.enableListener(this);
        return true;
    }

    /***
     * setAllState
     * 
     * Modify columns 2 (Set Maint Mode) of all editable rows matching rowIDs.
     * @param bOn
     * @param rowIDs
     */
    public void setAllState( boolean bOn, List<Object> rowIDs )
    {
        // A null list does nothing, while an empty list still fires a table change.
        if ( null == rowIDs )   return;

        HashSet<Object> idSet = new HashSet<Object>();
        idSet.addAll(rowIDs);
        
        Integer adminStatus = ( bOn
                                ? AdminStatusType.MAINTENANCE 
                                : AdminStatusType.OPERATIONAL).ordinal();
        for(int iRow = 0; iRow < getRowCount(); iRow++)
        {
            ObjRowList row = getRowAt( iRow );
            // Listed rows that are not editable keep their value.
            if(    idSet.contains( row.getRowIdentifier() ) 
                && (Boolean)row.getAt( TABLE_MODEL_ATTRS.EDITABLE.ordinal() ) )
            {
                setValueAt( adminStatus, iRow, TABLE_MODEL_ATTRS.MAINT_MODE.ordinal() );
            }
        }
        // One whole-table event is fired after all cells are set, rather than one per row.
        fireTableDataChanged();
    }

    /***
     * isSelectableRow
     * 
     * Implements  Is the row a selectable object of the list?
     * Match on rowIdentifier of specified, then check "editable" flag.
     */
    public boolean isSelectableRow( Object rowID )
    {
        // Get the row and find the model handle in it.
        int iRow = getRowById(rowID);
        ObjRowList row = getRowAt( iRow );
        Boolean editable = (Boolean)row.getAt( TABLE_MODEL_ATTRS.EDITABLE.ordinal() );

        // Return the flag property of the row as the response.
        return editable;
    }

    /**
     * Implement table control functions for making cells edittable.
     * A cell is editable only if the superclass allows it and the row is editable.
     */
    @Override
    public boolean isCellEditable( int iRow, int iCol )
    {
        // The row flag is consulted only when the superclass already allows the cell.
        boolean bEditable = super.isCellEditable(iRow, iCol);

        if( bEditable )
        {
            ObjRowList row = getRowAt( iRow );
            Boolean editable = (Boolean)row.getAt( TABLE_MODEL_ATTRS.EDITABLE.ordinal() );
            bEditable = bEditable && editable;
         }
        return bEditable;
    }

    /**
     * Implements Commit any changes made to the row to persistent storage.
     */
    public boolean commitChanges(int Mode)  // Maint Mode Values
    {
        RelationRepository relRepo = null;
          int nRows = getRowCount();
          for (int iRow = 0; iRow < nRows; iRow++)
            {
            ObjRowList row = getRowAt(iRow);
            CsModelHandle ciMH = (CsModelHandle)row.getRowIdentifier();
            // Only editable rows are written.
            if( ! (Boolean)row.getAt(TABLE_MODEL_ATTRS.EDITABLE.ordinal()) )
                { continue; }
            
            // Every editable row receives the same Mode in its own write; the cells of the
            // maintenance column are not read here.
            updateMaintModeState(Mode, ciMH);
          }

        // No need to refresh.

        return true;
    }

    /*** Returns a set containing only the given model handle.
     */
    private HashSet<CsModelHandle> findRelatedObjects( RelationRepository relRepo,
                                                       CsModelHandle ciMH,
                                                       boolean bParent,
                                                       boolean bKids,
                                                       boolean bComprising)
    {
        HashSet<CsModelHandle> mhSet = new HashSet<CsModelHandle>();
        mhSet.add(ciMH);
        return mhSet;
    }

    /**
     * Utility to make an Attribute from arguments, then write it to db.
     */
    private void updateMaintModeState( Integer newState, CsModelHandle ciMH )
    {
        // This writes the same status attribute shown in OFFLINE, so the change comes back through
        // attributeChanged.
        Attribute<Integer> attr = new Attribute<Integer>(
                                                        AttributeID.OFFLINE, 
                                                        newState);
        List<CsModelHandle> mhList = new ArrayList<CsModelHandle>();
        List<Attribute<Integer>> attrList = new ArrayList<Attribute<Integer>>();        
        mhList.add( ciMH );
        attrList.add(attr);
        m_modelRepo.writeModels( mhList, attrList, null, "sam", "manage-services");
    }
    
    /**
     * ModelListener backwards interface - only interested in admin status changes.
     */
    @Override
    public boolean areYouInterested( CsModelHandle mh, Integer attrID )
    {
        // Must match the case handled in attributeChanged. attrID must not be null.
        return    attrID.intValue() == AttributeID.OFFLINE;
    }

    /**
     * attributeChanged
     * 
     * Update of display on the "offline" (AdminStatus) column.
     * The EDIT column is independent of that.  
     */
    @Override
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue)
    {
        // Callbacks for handles that are not in the table are ignored.
        ObjRowList row = getRowObjectByID( mh );
        if ( null == row )
        {
            return;
        }

        // If the attribute is mapped to the column, update the data and fire an update.
        int col = -1;
        switch( attrID )
        {
        
            case AttributeID.OFFLINE:
                // Take care of fields that are directly displayed on the list.
                row.setAt(TABLE_MODEL_ATTRS.OFFLINE.ordinal(), newValue);

                col = TABLE_MODEL_ATTRS.OFFLINE.ordinal();
                fireTableCellUpdated( row.getRowIndex(), col );
                break;
            default:
                break;
        }           
    }
    
    /**
     * Expands the selected handles to their hierarchy children under contextTree. Returns null
     * when either context lookup fails.
     */
    public List<CsModelHandle> getAllHierarchyChildren( 
            List<CsModelHandle> selectedMHList,
            boolean bCIsOnly, 
            boolean includeSubService, 
            ApplicationContext context )
    {
        Model[] childCIsModels = null;
        List <CsModelHandle> childCIsMHList = null;
        try 
        {
            HierarchyTreeModel hierModel = (HierarchyTreeModel) ContextFactory.getContextObject(
                                "com.rendato.topo.HierarchyTreeModel",
                                "global",
                                context);
            
            ModelRepository modelRep =(ModelRepository) ContextFactory.getContextObject(
                                        "com.rendato.topo.ModelRepository",
                                        "global",
                                        context);

           childCIsMHList = hierModel.getChildrenForMultipleSelection(contextTree,
                                                                selectedMHList,  
                                                                bCIsOnly,
                                                                includeSubService);
        } 
        catch (ContextException ex) 
        {
            ErrorLog.logExceptionWithStack(ex);
        }

        return childCIsMHList; 
    }
    
    
    /*************************************************************************************/
    /* applyNewMode(int)                                                                 */
    /* The button handler from the user interface.                                       */
    /* Writes the Maint Mode to all hierarchy children of the listed CIs.                */
    /* Mode is the integer to be applied to the CI column -- analogous to                */
    /* the dropdown on a single item.                                                    */
    /*************************************************************************************/
    public String applyNewMode(int Mode, ApplicationContext context )  // Maint Mode Values
    {
        ModelActionResults s=null;
        List <Attribute<Integer>> attrList;
        Attribute<Integer> attr;
        CsModelHandle ciMH;
        List <CsModelHandle> csMHlist;
        List <CsModelHandle> childCIsMHList = null;
        
        int nRows = getRowCount();
        csMHlist=new ArrayList<CsModelHandle>();
        // assemble the actions for all rows.

        // make attributes holder
        attr = new Attribute<Integer>(AttributeID.OFFLINE, Mode);
        attrList = new ArrayList<Attribute<Integer>>();        
        attrList.add(attr);

        // All rows are collected, editable or not, before they are expanded to their children.
        for (int iRow = 0; iRow < nRows; iRow++)
        {
            ObjRowList row = getRowAt(iRow);
            
            ciMH =  (CsModelHandle)row.getRowIdentifier();
            csMHlist.add(ciMH);
        }
        // Neither CI-only filtering nor sub-services are requested. A null result from a failed
        // lookup is reported without writing.
        childCIsMHList = getAllHierarchyChildren(csMHlist, false, false, context);
        if ( null == childCIsMHList )
        {
            ErrorLog.log("SetModeProcessor:applyNewMode()>>hierarchy lookup failed");
            return ResourceManager.getString(SetModeProcessor.class, "hierarchyLookupFailed");
        }
        // Synchronous write, so the result can be reported directly.
        s=m_modelRepo.writeModelsSync(childCIsMHList, attrList, "sam", "manage-services");
        // Only the first error is reported.
        return makeErrorMsg(s, false);
    }

    
    public static String makeErrorMsg( ModelActionResults mar )
    {
        return makeErrorMsg( mar, true );
    }

    /**
     * A top-level message, when present, is returned without looking at the children. Otherwise
     * the result is the first child message, or with showAllError all of them joined by newlines:
     * children failing with "A" and "B" give "A\nB". With no message anywhere the result is null.
     * mar must not be null.
     */
    public static String makeErrorMsg( ModelActionResults mar, boolean showAllError )
    {
        String error = mar.errorMsg;
        if(error == null) {
            for(int i = 0; i < mar.size(); i++) {
                ModelActionResults r = (ModelActionResults)mar.get(i);
                // This if governs the whole if/else below, so a child without a message is skipped
                // entirely.
                if(r.errorMsg != null)
                    
                if ( ! showAllError)
                {
                    if(error == null)
                        return r.errorMsg;
                    ErrorLog.log("SetModeProcessor:makeErrorMsg()>>" + error);
                    return error;
                }
                else
                {
                    if(error == null)
                        error = r.errorMsg;
                    else
                        error += "\n" + r.errorMsg;
                }
            }
        }
        // Logged even when the result is null.
        ErrorLog.log("SetModeProcessor:makeErrorMsg()>>" + error);
        return error;
    }
}
