/*
 * Lists the symptom alarms of the selected model's own alarms, but only for those alarms whose
 * severity equals the model's current condition. update() fetches the model's CONDITION on a
 * thread-pool task. Back on the Swing thread, and only if that model is still selected, it filters
 * alarmModel to the model's alarms and scans the rows with retrieveAlarms. Each matching alarm's
 * symptom IDs go into the inherited tableModel and into alarmRCMap, keyed by alarm ID, so a
 * deleted alarm removes only symptoms that no other alarm still lists. Most other events,
 * including condition changes, clear both and rescan every row.
 */
package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListDataModel;
import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListListener;
import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.TableModelEventHelperListener;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

/**
 * Listens to alarmModel through TableModelEventHelper's row callbacks and to the model repository
 * for CONDITION changes; the alarm ID list callbacks at the end also rebuild the table.
 */
public class ModelSymptomTabPanel extends AbstractRootCauseTabPanel implements TableModelListener, TableModelEventHelperListener,
ClientAlarmIDListListener, ModelListener {

    private static final long serialVersionUID = 1L;
    /**
     * Rows scanned for alarms on the current model; initPanel narrows it to that model with a
     * client filter, and clear() removes the filter and this listener.
     */
    private ClientAlarmTableModel alarmModel;
    private ModelRepository modelRep;
    /**
     * CONDITION of currentMH; only alarms whose SEVERITY equals it add symptoms, and null or a
     * value of 0 or less lists nothing.
     */
    private Number currentCondition;
    /**
     * Set when update() gets no selection, so reselecting the same model still reloads instead of
     * being skipped as unchanged.
     */
    private boolean symptomsCleared;
    /**
     * Alarm ID to a copy of the symptom IDs that alarm added; emptied on every rebuild and in
     * clear().
     */
    private Map<Object, Vector<Object>> alarmRCMap = new HashMap<Object, Vector<Object>>();

    /**
     * Context objects come from the global scope; a failed lookup surfaces as ContextException
     * from this constructor.
     */
    public ModelSymptomTabPanel(ApplicationContext context, String id) throws ContextException {
        super(context, id);
        alarmModel = (ClientAlarmTableModel) ContextFactory.constructContextObject("com.rendato.alarm.ClientAlarmTableModel",
                "global", context);
        alarmRetriever = (ClientAlarmIDListDataModel) ContextFactory.getContextObject(
                "com.rendato.alarm.ClientAlarmIDListDataModel", "global", context);
        modelRep = (ModelRepository) ContextFactory
                .getContextObject("com.rendato.topo.ModelRepository", "global", context);
    }

    @Override
    public void update(TabRenderContext tabRenderContext) {
        // Null when nothing is selected, which takes the else branch.
        CsModelHandle newMH = (CsModelHandle) tabRenderContext.getAttrValue(AttributeID.SELECTED_MH);

        if (newMH != null) {
            // There is a model selected
            if (currentMH == null || !newMH.equals(currentMH) || symptomsCleared) {
                // Reached on the first selection, on a different model, or on the same model after
                // a cleared selection; any other call only refreshes the status border.
                symptomsCleared = false;
                if (currentMH != null) {
                    // Stops condition events for the previous model before currentMH moves on.
                    modelRep.stopListening(currentMH, this);
                }
                currentMH = newMH;
                context.setObject("alarm.CONTAINER_SERVICE_ID", "session", currentMH);
                toolBar.clearSearchInput();
                // Fetch the model's condition on a background task, then set up the panel on the UI thread
                ThreadPool.addToGlobalQueue(new ThreadTask() {
                    @Override
                    public void performTask() {
                        // Passing this panel registers it for the model's attribute changes, and
                        // the Swing callback stops that listening when newMH is no longer current;
                        // getAt(0) is CONDITION, the only attribute asked for.
                        Model m = modelRep.getModel(newMH, new int[] { AttributeID.CONDITION },
                                ModelSymptomTabPanel.this);
                        // Kept local and stored on the UI thread only when newMH is still current.
                        final Number condition = (Number) m.getAt(0);

                        SwingUtilities.invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                if (currentMH == null || !currentMH.equals(newMH)) {
                                    //now showing a different SOI or the tab was cleared. Remove listener
                                    modelRep.stopListening(newMH, ModelSymptomTabPanel.this);
                                } else {
                                    // now the SOI is the same
                                    currentCondition = condition;
                                    initPanel(); // set up models
                                    // Enabled only after initPanel has filtered and scanned the
                                    // alarms for this model.
                                    modelRep.enableListener(ModelSymptomTabPanel.this);
                                }
                            }
                        });
                    }

                    @Override
                    public String getName() {
                        return "ModelSymptomTabPanel";
                    }
                });
            }
        } else {
            // Empties the list but keeps currentMH and its listeners; the status border below
            // still uses that model's domain.
            tableModel.clear();
            toolBar.clearSearchInput();
            symptomsCleared = true;
        }
        // Domain 0 only when no model is held.
        long currentDomainID = 0;
        if (currentMH != null) {
            currentDomainID = currentMH.getModelDomainID();
        }
        setStatusBorder(currentDomainID);
    }

    /**
     * Clears old symptom state, listens to alarmModel, filters it to the current model, then scans
     * it; currentMH must be non-null here.
     */
    private void initPanel() {
        alarmRCMap.clear();
        alarmModel.addTableModelListener(this);
        // Builds an equals filter on MODEL_OBJECT with the model handle as its value, so only that
        // model's alarms stay as rows.
        String xmlFilter = "<equals><attribute id=\"" + Attribute.toString(AttributeID.MODEL_OBJECT)
                + "\"><value>" + currentMH.getModelHandle() + "</value></attribute></equals>";
        // Only alarms on the current model
        alarmModel.setClientFilter(this, xmlFilter);
        retrieveAlarms();
    }

    private void retrieveAlarms() {
        // Example: condition 3, with rows of severity 3 and 2 on this model, adds symptoms only
        // from the severity-3 row; condition 0 adds nothing and leaves the table as the caller
        // emptied it.
        if (currentCondition != null && currentCondition.intValue() > 0) {
            Vector rcAlarmIDs = new Vector();
            for (int i = 0; i < alarmModel.getRowCount(); i++) {
                rcAlarmIDs = checkAlarmAndAddSymptoms(i, rcAlarmIDs);
            }
            // Duplicates stay when two alarms share a symptom.
            tableModel.addAlarmIDList(new ArrayList<Serializable>(rcAlarmIDs));
        }
    }

    /**
     * rcAlarmIDs may come in null and is created only when a row contributes, so a null result
     * means no row matched; callers must keep the returned vector.
     */
    private Vector checkAlarmAndAddSymptoms(int rowIndex, Vector rcAlarmIDs) {
        CsModelHandle mh = (CsModelHandle) alarmModel.getValueByAttrID(rowIndex, AttributeID.MODEL_OBJECT);
        Number severity = (Number) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.SEVERITY);
        if (currentMH == null) // filter is not correct and it doesn't matter
            return rcAlarmIDs;
        Boolean isRootCause = (Boolean) alarmModel.getValueByAttrID(rowIndex,
                AlarmAttrID.MDR_IS_ROOT_CAUSE);
        boolean isSoiServiceAlert = false;

        Number connectorID = (Number) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.CONNECTOR_ID);
        String mdr = (String) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.EVENT_SOURCE_ID);
        // An alarm with connector ID 0 and no event source ID counts as an SOI service alert.
        if (connectorID.intValue() == 0 && (mdr == null || mdr.equals("")))
            isSoiServiceAlert = true;
        if (currentMH.equals(mh) && severity.equals(currentCondition)) {
            Collection rc = new Vector();
            // Source of symptom IDs by mode: SOI takes SYMPTOM_LIST. MDR takes MDR_SYMPTOM_LIST
            // for root causes, falling back to SYMPTOM_LIST when that is empty, and takes
            // SYMPTOM_LIST for SOI service alerts. Mixed merges SYMPTOM_LIST with
            // MDR_SYMPTOM_LIST, the latter only for root causes. Any other case leaves rc empty.
            if (isRCAModeSOI()) {
                rc = (Collection) alarmModel.getValueByAttrID(rowIndex,
                        AlarmAttrID.SYMPTOM_LIST);
            } else if (isRCAModeMDR() && isRootCause != null && isRootCause) {
                rc = (Collection) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.MDR_SYMPTOM_LIST);
                if (rc == null || rc.isEmpty()) {
                    rc = (Collection) alarmModel.getValueByAttrID(rowIndex,
                            AlarmAttrID.SYMPTOM_LIST);
                }
            } else if (isRCAModeMDR() && isSoiServiceAlert) {
                // For alarms generated from SOI based services they
                // will not have any MDR root causes, but they could
                // have SOI root causes
                rc = (Collection) alarmModel.getValueByAttrID(rowIndex,
                        AlarmAttrID.SYMPTOM_LIST);
            } else if (isRCAModeMixed()) {
                Collection rcList2 = (Collection) alarmModel.getValueByAttrID(rowIndex,
                        AlarmAttrID.SYMPTOM_LIST);
                if (rcList2 != null) {
                    rc.addAll(rcList2);
                }
                rcList2 = (Collection) alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.MDR_SYMPTOM_LIST);
                if (isRootCause != null && isRootCause && rcList2 != null)
                    rc.addAll(rcList2);
            }
            // A null result leaves this alarm out of both the ID list and alarmRCMap.
            rc = getFurtherSymptomAlarms(rc);
            if (rc != null) {
                if (rcAlarmIDs == null) {
                    rcAlarmIDs = new Vector();
                }
                rcAlarmIDs.addAll(rc);
                alarmRCMap.put(alarmModel.getValueByAttrID(rowIndex, AlarmAttrID.ALARM_ID), new Vector<Object>(
                        rc)); // shallow copy
            }
        }
        return rcAlarmIDs;
    }

    /**
     * Checks to see if a root cause is still being used. Removes any that are still used in other alarms on this tab.
     */
    private void checkForRemoval(Vector<Object> rcSetToRemove) {
        if (rcSetToRemove == null || rcSetToRemove.size() == 0)
            return;
        // Union of every symptom set still in alarmRCMap; the caller has already removed the
        // deleted alarm's own entry.
        Set<Object> rcSet = new HashSet<Object>();
        Iterator<Vector<Object>> iter = alarmRCMap.values().iterator();
        while (iter.hasNext()) {
            rcSet.addAll(iter.next());
        }

        // Trims the caller's vector in place. Example: removing {A, B} while another alarm still
        // lists B leaves {A}.
        Iterator<Object> i = rcSetToRemove.iterator();
        while (i.hasNext()) {
            Object id = i.next();
            if (rcSet.contains(id)) {
                i.remove();
            }
        }
    }

    @Override
    public void tableChanged(TableModelEvent event) {
        // TableModelEventHelper decodes the event and calls back the tableCellUpdated, tableRows,
        // tableDataChanged and tableStructureChanged methods below.
        TableModelEventHelper.tableChanged(event, this, ((TableModel) event.getSource()).getRowCount());
    }

    @Override
    public void tableCellUpdated(int rowIndex, int columnIndex, Object[] changedObjectList) {
        boolean needUpdate = false;
        // rowIndex advances with each changed object; the first qualifying change stops the loop.
        for (int i = 0; i < changedObjectList.length; i++, rowIndex++) {
            if (changedObjectList[i] instanceof RowAttribute) {
                RowAttribute ra = (RowAttribute) changedObjectList[i];
                CsModelHandle mh = (CsModelHandle) alarmModel.getValueByAttrID(rowIndex, AttributeID.MODEL_OBJECT);
                int attrID = ra.getAttribute().getAttrID();
                // && binds tighter than ||, so an MDR_SYMPTOM_LIST change counts only on a row of
                // currentMH, while a SYMPTOM_LIST change counts on any row.
                if (currentMH.equals(mh) && attrID == AlarmAttrID.MDR_SYMPTOM_LIST // new root cause
                        || (attrID == AlarmAttrID.SYMPTOM_LIST)) {
                    needUpdate = true;
                    break;
                }
            }
        }
        if (needUpdate) {
            // The row arguments are ignored there; the whole list is rebuilt.
            tableRowsUpdated(rowIndex, rowIndex, changedObjectList);
        }

    }

    @Override
    public void tableRowsUpdated(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        tableModel.clear();
        alarmRCMap.clear();
        // symptoms alarm correctness may change
        retrieveAlarms();

    }

    @Override
    public void tableRowsInserted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        // Starts null so tableModel is touched only when an inserted row contributes symptoms.
        Vector rcAlarmIDs = null;
        for (int i = firstRowIndex; i <= lastRowIndex; i++) {
            rcAlarmIDs = checkAlarmAndAddSymptoms(i, rcAlarmIDs);
        }
        // only add if there is something that was inserted
        if (rcAlarmIDs != null) {
            tableModel.addAlarmIDList(new ArrayList<Serializable>(rcAlarmIDs));
        }
    }

    @Override
    public void tableRowsDeleted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        // Deleted rows are read from the Alarm objects passed in, using the column map to locate
        // their attributes.
        AttributeColumnMap acm = alarmModel.getAttrColumnMap();
        for (int i = 0; changedObjectList != null && i < changedObjectList.length; i++) {
            Alarm alarm = (Alarm) changedObjectList[i];
            CsModelHandle mh = (CsModelHandle) alarm.getValueByAttrID(AttributeID.MODEL_OBJECT, acm);
            Number severity = (Number) alarm.getValueByAttrID(AlarmAttrID.SEVERITY, acm);
            // Same match as when symptoms were added, so other alarms never had an entry to
            // remove.
            if (currentMH.equals(mh) && severity.equals(currentCondition)) {
                Object alarmID = alarm.getAlarmID();
                Vector<Object> rcSet = alarmRCMap.remove(alarmID);
                // remove the idlist before checkForRemoval call so that it doesn't remove the alarm we are removing now
                if (rcSet != null) {
                    checkForRemoval(rcSet);
                    // if still greater than zero, we need to remove from table
                    if (rcSet.size() > 0) {
                        // Only symptom IDs that no remaining alarm lists leave the table.
                        tableModel.removeAlarmIDList(new ArrayList<Serializable>((Collection) rcSet));
                    }
                }
            }
        }
    }

    @Override
    public void tableDataChanged() {
        // Full rebuild: every cached symptom set is dropped and every row is rescanned.
        tableModel.clear();
        alarmRCMap.clear();
        retrieveAlarms();
    }

    @Override
    public void tableStructureChanged() {
        tableModel.clear();
        alarmRCMap.clear();
        retrieveAlarms();
    }

    @Override
    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
        if (attrID == AttributeID.CONDITION && currentMH != null && currentMH.equals(mh)) {
            // only condition changes for this model should cause updates
            currentCondition = (Number) newValue;
            tableDataChanged(); // clears the table and re-populates based on new condition if necessary
        }

    }

    @Override
    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
        // Accepts CONDITION for any model; attributeChanged then drops other models.
        return attrID.intValue() == AttributeID.CONDITION;
    }

    @Override
    public void clear() {
        // A pending update() task that runs after this finds currentMH null and stops listening to
        // its model; the next update() with any model reloads.
        super.clear();
        if (currentMH != null) {
            modelRep.stopListening(currentMH, this);
        }
        currentMH = null;
        alarmRCMap.clear();
        alarmModel.removeTableModelListener(this);
        alarmModel.removeClientFilter(this);

    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public void alarmAdded(Alarm alarm) {
        // Each alarm ID list change rebuilds the whole list; areYouInterested below accepts every
        // alarm.
        tableDataChanged();
    }

    @Override
    public void attributeColumnMapUpdate(AttributeColumnMap newMap) {

    }

    @Override
    public void alarmRemoved(Alarm alarm) {
        tableDataChanged();
    }

    @Override
    public void alarmUpdated(Alarm alarm) {
        tableDataChanged();
    }

    @Override
    public boolean areYouInterested(Serializable alarmID, CsModelHandle filterMH) {
        return true;
    }
}
