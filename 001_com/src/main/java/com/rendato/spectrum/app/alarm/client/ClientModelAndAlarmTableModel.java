/*
 * Shows alarm rows whose row objects are models fetched from a model repository, one row per model
 * handle, and keeps their cells current from attribute change events. addMHList records new
 * handles in mhSet, fetches their models with the attribute IDs in MODEL_ATTRS, adds a row for
 * each model and enables this object as a listener; removeMHList and clear undo that.
 * attributeColumnMapUpdate merges the model attributes already in use into a replacement column
 * map, rebuilds MODEL_ATTRS from it and fetches every tracked model again so rows carry the new
 * columns. mhSet is the shared state that decides which handles are new, which attribute events
 * are wanted and which alarms pass the filter.
 */
package com.rendato.spectrum.app.alarm.client;

import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.ArrayUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Client side table model for displaying alarm data along with values from
 * its modelHandle object.
 *
 */
public class ClientModelAndAlarmTableModel extends ClientAlarmIDListTableModel implements ModelListener
{
    private static final long serialVersionUID = 1L;

    // Model handles of all registered models, so we can
    // propagate any attribute change events.
    protected Set<CsModelHandle> mhSet = new HashSet<CsModelHandle>();

    /**
     * Attribute IDs requested from the repository, in column order: entry i is the attribute ID of
     * column i of the column map last applied.
     */
    protected int[] MODEL_ATTRS = null;

    protected ModelRepository modelRepository;
    private int[] preserveModelAttrs = null;

    public ClientModelAndAlarmTableModel(ApplicationContext context)
        throws ContextException
    {
        super(context);

        try
        {
            // If the lookup throws, the stack trace is printed, construction continues and
            // modelRepository stays null.
            modelRepository = (ModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", context);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // Built from the map the superclass constructor set up; a map with columns for attribute
        // IDs 7 and 9 gives {7, 9}.
        MODEL_ATTRS = new int[attrColumnMap.size()];
        for (int i = 0; i < attrColumnMap.size(); i++)
        {
            AttributeColumn column = attrColumnMap.get(i);
            MODEL_ATTRS[i] = column.getAttrID();
        }
    }

    /**
     * Adds columns for any listed IDs the map lacks. The map is cloned on the first missing ID
     * only, so the live map is never edited in place. The clone goes through
     * attributeColumnMapUpdate, which also rebuilds MODEL_ATTRS and fetches the models again. With
     * map {1, 2} and list [2, 3], the clone becomes {1, 2, 3}; if every ID is already present,
     * nothing happens.
     */
    public void primeAttrs(List<Integer> attrIDList)
    {
        AttributeColumnMap newMap = null;
        for (int i = 0; i < attrIDList.size(); i++)
        {
            int attrID = attrIDList.get(i).intValue();
            if (attrColumnMap.getColumnIndex(attrID) == -1)
            {
                if (newMap == null)
                    newMap = (AttributeColumnMap)attrColumnMap.clone();
                newMap.add(attrID);
            }
        }

        if (newMap != null)
            attributeColumnMapUpdate(newMap);
    }

    public void addMHList(List<CsModelHandle> mhList)
    {
        if (minDebugOn()) log("Adding MHs: " + mhList);

        // See what model handles are new, if any, and get the model information for those.
        // Model handles that are no longer in the list are not removed here.
        List<CsModelHandle> requestMHList = null;

        for (int i = 0; i < mhList.size(); i++)
        {
            CsModelHandle mh = mhList.get(i);
            // Set.add returns false for a handle already tracked, so a duplicate in the list or a
            // repeated call requests no model and adds no second row.
            if (mhSet.add(mh))
            {
                if (requestMHList == null)
                    requestMHList = new ArrayList<CsModelHandle>(mhList.size());
                requestMHList.add(mh);
            }
        }

        if (requestMHList != null)
        {
            // Stays -1 when the map has no SIGNIFICANT_MH column, and then no row gets that value
            // written.
            int alarmFilterMHCol = -1;
            AttributeColumn column = attrColumnMap.getByAttrID(AttributeID.SIGNIFICANT_MH);
            if (column != null)
                alarmFilterMHCol = column.getColumnIndex();

            // Get initial model information on the newly added mh's.
            if (minDebugOn()) log("Retrieving models: " + ArrayUtils.toString(requestMHList));
            // The repository takes one listener per requested handle; every entry is this table
            // model.
            List<ModelListener> listenerList = Collections.nCopies(requestMHList.size(), (ModelListener)this);
            // Only the models returned here become rows now; a handle with no returned model stays
            // in mhSet without a row.
            Model [] models = modelRepository.getModelsAsync(requestMHList, MODEL_ATTRS, listenerList, false);
     
            // Add the initial model settings to our modelList
            if ((models != null) && (models.length > 0))
            {
                if (maxDebugOn()) log("GOT: " + models.length + " models:");
                
                for (int i=0; i < models.length; i++)
                {
                    if (maxDebugOn()) log("     " + (i+1) + ": " + models[i].getMH());
                    if (alarmFilterMHCol >= 0)
                        models[i].setAt(alarmFilterMHCol, models[i].getMH());            // make sure alarmFilterMH is set for all rows
                    RowWrapper row = new RowWrapper(models[i]);
                    addRowAndFire(row);
                }
            }
            else
            {
                if (maxDebugOn()) log("DID NOT GET ANY MODELS!!!");
            }

            // The listener is enabled only after the initial rows are in the table.
            modelRepository.enableListener(this);
        }
    }

    public void removeMHList(List<CsModelHandle> mhList)
    {
        if (minDebugOn()) log("Removing MHs: " + mhList);

        for (int i = 0; i < mhList.size(); i++)
        {
            CsModelHandle mh = mhList.get(i);
            // The handle leaves mhSet even when it has no row, but the repository listener is
            // stopped only for handles that had one.
            mhSet.remove(mh);

            int rowIndex = getRowById(mh);
            if (rowIndex != -1)
            {
                removeRowAndFire(mh);

                // Stop listening to the modelRepository for property changes
                if (minDebugOn()) log("Stop listening for model: " + mh);
                modelRepository.stopListening(mh, this);
            }
        }
    }

    public void clear()
    {
        super.clear();

        if (minDebugOn()) log("ClientModelAndAlarmTableModel.clear ()");

        // super.clear runs first; the repository is told to stop calling this listener only when
        // some handle was being tracked.
        if (!mhSet.isEmpty())
        {
            modelRepository.stopListening(this);
            mhSet.clear();
        }
    }

    /**
     * The filter column is skipped because its value is the row's own handle, set locally. An
     * attribute with no column gets one appended to the current map in place, and the new value is
     * stored at that column index before a cell update is fired. Events for handles without a row
     * are ignored.
     */
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue)
    {
        // Changes to the alarm filter model handle attribute are ignored.
        if (attrID == AttributeID.SIGNIFICANT_MH)
            return;

        int index = getRowById(mh);
        if (index >= 0)
        {
            RowWrapper row  = (RowWrapper)getRowAt(index);
            Model model = (Model)row.getObjRowList();
            if (model != null)
            {
                AttributeColumn column = attrColumnMap.getByAttrID(attrID);
                if (column == null)
                {
                    attrColumnMap.add(attrID);
                    column = attrColumnMap.getByAttrID(attrID);
                }

                model.setAt(column.getColumnIndex(), newValue);
                fireTableCellUpdated(index, column.getColumnIndex(), new RowAttribute(mh, new Attribute(attrID, newValue)));
            }
        }
    }

    public boolean areYouInterested(CsModelHandle mh, Integer attrID)
    {
        // The attribute ID plays no part; any attribute of a tracked handle is wanted.
        return mhSet.contains(mh);
    }
    
    public int[] getPreserveModelAttrs()
    {
        return preserveModelAttrs;
    }

    // If set, model attributes in this list are preserved while swapping in updated model data.
    public void setPreserveModelAttrs(int[] preserveModelAttrs)
    {
        this.preserveModelAttrs = preserveModelAttrs;
    }

    ///////////////////////////////////////
    // AlarmIDListTableModel implemention
    ///////////////////////////////////////

    /**
     * Returns true if the superclass is interested or the filter model handle is one of ours.
     */
    public boolean areYouInterested(Serializable alarmID, CsModelHandle filterMH)
    {
        // A null filter handle leaves the decision to the superclass alone.
        return super.areYouInterested(alarmID, filterMH) || (filterMH != null && mhSet.contains(filterMH));
    }

    /**
     * ClientModelAndAlarmTableModel requires both alarm and model attributes otherwise methods for accessing data fail.
     * So in the event that an attribute column map is swapped out for one that doesn't include all the model
     * attrs in use by the table model, we need to merge in the ones that are missing.
     */
    @Override
    public void attributeColumnMapUpdate(AttributeColumnMap newMap)
    {
        // The check is by identity, so passing the current map object again does nothing.
        if (newMap != attrColumnMap)
        {
            int [] oldAttrs = MODEL_ATTRS;
            boolean addedAttrs = false;
            // Attributes in MODEL_ATTRS that the new map lacks are appended to a clone, made once,
            // so the caller's map is unchanged. With MODEL_ATTRS {1, 2, 3} and a new map {1, 3,
            // 5}, the clone becomes {1, 3, 5, 2}, and MODEL_ATTRS is rebuilt to match.
            if (oldAttrs != null)
            {
                for (int i = 0; i < oldAttrs.length; i++)
                {
                    int attrID = oldAttrs[i];
                    if (newMap.getColumnIndex(attrID) == -1)
                    {
                        if (!addedAttrs)
                        {
                            addedAttrs = true;
                            newMap = (AttributeColumnMap)newMap.clone();
                        }
                        newMap.add(attrID);
                    }
                }
            }

            MODEL_ATTRS = new int[newMap.size()];
            for (int i = 0; i < newMap.size(); i++)
            {
                AttributeColumn column = newMap.get(i);
                MODEL_ATTRS[i] = column.getAttrID();
            }

            if ((mhSet != null) && !mhSet.isEmpty())
            {
                // Replace models from model repository so the new attrs are present.
                int alarmFilterMHCol = -1;
                AttributeColumn column = newMap.getByAttrID(AttributeID.SIGNIFICANT_MH);
                if (column != null)
                    alarmFilterMHCol = column.getColumnIndex();
                // The request list is copied from a HashSet, so its order is unspecified. Models
                // are matched back to rows by handle, not by position.
                List<CsModelHandle> requestMHList = new ArrayList<CsModelHandle>(mhSet);
                List<ModelListener> listenerList = Collections.nCopies(requestMHList.size(), (ModelListener)this);
                Model [] models = modelRepository.getModelsAsync(requestMHList, MODEL_ATTRS, listenerList, false);
                for (int i = 0; (models != null) && (i < models.length); i++)
                {
                    Model updatedModel = models[i];
                    CsModelHandle mh = updatedModel.getMH();
                    int index = getRowById(mh);
                    if (index >= 0)
                    {
                        RowWrapper row = (RowWrapper)getRowAt(index);
                        Model existingModel = (Model)row.getObjRowList();
                        if (existingModel != null)
                        {
                            // attrColumnMap is still the old map here, because the superclass
                            // update runs last. Each preserved value is read at its old column
                            // index and written at its new one, but only when both maps have the
                            // attribute.
                            if ((preserveModelAttrs != null) && (preserveModelAttrs.length > 0))
                            {
                                for (int k = 0; k < preserveModelAttrs.length; k++)
                                {
                                    int attrID = preserveModelAttrs[k];
                                    AttributeColumn oldCol = attrColumnMap.getByAttrID(attrID);
                                    AttributeColumn newCol = newMap.getByAttrID(attrID);
                                    if ((oldCol != null) && (newCol != null))
                                    {
                                        Object value = existingModel.getAt(oldCol.getColumnIndex());
                                        updatedModel.setAt(newCol.getColumnIndex(), value);
                                    }
                                }
                            }
                            if (alarmFilterMHCol != -1)
                                updatedModel.setAt(alarmFilterMHCol, mh);
                            // A row whose handle came back without a model keeps its old model
                            // object.
                            row.setObjRowList(updatedModel);
                        }
                    }
                }

                modelRepository.enableListener(this);
            }

            // These two calls must stay after the loop, which still reads the old column positions
            // from attrColumnMap.
            addAttributes(newMap.getAttributeList());
            super.attributeColumnMapUpdate(newMap);
        }
    }
}
