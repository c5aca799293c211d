package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.util.attribute.IntegerPool;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.render.AttributeObjectListEvaluationContext;
import com.rendato.spectrum.app.util.render.AttributeObjectListRenderContext;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.table.TableModelEvaluationContext;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.spectrum.app.util.table.TableModelEventHelperListener;
import com.rendato.util.ObjRowList;
import com.rendato.util.expression.EvaluationContext;
import com.rendato.util.expression.ExpressionNode;
import com.rendato.util.log.ErrorLog;

import java.util.HashMap;

import javax.swing.event.TableModelEvent;

/**
 * Keeps track of the severity counters of an alarm group tree node by listening
 * to the alarm table model.
 */
public class SeverityCounter implements TableModelEventHelperListener
{
    /**
     * An array of ints to hold the severity counter values. Index is the severity value 0 - 6.
     */
    private int[] counters = new int[7];

    /**
     * The alarm display filter of the tree node
     */
    private ExpressionNode filter;

    /**
     * The tree node for which we are counting occurrences
     */
    private AbstractAlarmGroupTreeNode treeNode = null;

    /**
     * The evaluation context used for filtering inserted and deleted alarms
     */
    private AttributeObjectListEvaluationContext evalContext;

    /**
     * The evaluation context used for filtering rows of the table model
     */
    private TableModelEvaluationContext tmContext = new TableModelEvaluationContext();

    /**
     * The table model of the event being handled, kept for tableDataChanged and
     * tableStructureChanged, which get no table model passed.
     */
    private AttributeTableModel changedTableModel;

    /**
     * A list containing the alarms which <b>do not</b> pass the filter. Since the filter
     * is our determinant of whether to show the alarm or not, this list is used in table
     * update handlers to determine if a changed alarm newly meets the filter criteria for
     * the tree node.
     */
    private HashMap filteredAlarms;

    /**
     * Shared by all instances. getCounter returns its values through this pool.
     */
    private static IntegerPool countsPool = new IntegerPool(50);
    
    /**
     * Construct with the alarm filter of the tree node.
     *
     * @param treeNode The alarm tree node for which we are counting severities.
     */
    public SeverityCounter(AbstractAlarmGroupTreeNode treeNode) {
        this.treeNode = treeNode;

        this.filter = AlarmFilterUtils.getAlarmFilter(treeNode);

        // Only the evaluation context of this render context is kept. Each inserted or deleted
        // Alarm is set on it before it is filtered.
        this.evalContext =
                (AttributeObjectListEvaluationContext) new AttributeObjectListRenderContext(null).getEvaluationContext();
    }

    /**
     * Stop listening to the old table model and count the alarms of the new one.
     *
     * @param oldAlarmTM The table model to remove ourselves as a listener from
     * @param newAlarmTM The table model to listen to now
     */
    public void resetAlarmTableModel(AttributeTableModel oldAlarmTM, AttributeTableModel newAlarmTM) {
        // Unregister from the old model first, so its later events cannot change counters that now
        // describe the new model.
        if (oldAlarmTM != null) {
            oldAlarmTM.removeTableModelListener(this);
        }

        if (newAlarmTM != null) {
            try {
                // Counting happens before the listener is added, so the first count is never mixed
                // with events from the new model. If counting throws, addTableModelListener is
                // skipped and this node gets no updates from that model.
                initializeAlarmCounters(newAlarmTM, false);

                newAlarmTM.addTableModelListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reload the alarm filter from the tree node and recount the alarms.
     *
     * @param alarmTM The TM that contains the alarms to filter through
     */
    public void resetFilter(AttributeTableModel alarmTM) {
        // The filter is read again from the tree node. A null filter lets every alarm count.
        filter = AlarmFilterUtils.getAlarmFilter(treeNode);

        if (alarmTM != null) {
            try {
                initializeAlarmCounters(alarmTM, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Empty the list of filtered alarms.
     */
    private void clearFilteredAlarms() {
        if (filteredAlarms != null) filteredAlarms.clear();
    }

    /**
     * Add a row identifier to the list of filtered alarms.
     *
     * @param alarmID Row identifier of the filtered alarm row that we don't care about.
     */
    private void addFilteredAlarm(Object alarmID) {
        // The map is created lazily, and isFiltered and removeFilteredAlarm treat a null map as
        // empty. Each id is stored as its own value so that isFiltered can test the lookup for
        // non-null.
        if (filteredAlarms == null) filteredAlarms = new HashMap<Object, Object>();

        filteredAlarms.put(alarmID, alarmID);
    }

    /**
     * Remove a row identifier from the list of filtered alarms that we don't have to care about
     * anymore, since it now meets the filter criteria and needs status checking now.
     *
     * @param alarmID Row identifier of the newly-filtered alarm row to care about
     */
    private void removeFilteredAlarm(Object alarmID) {
        if (filteredAlarms != null) filteredAlarms.remove(alarmID);
    }

    /**
     * Return true if the alarm is on the list of filtered alarms.
     *
     * @param alarmID The row identifier to see if it is filtered.
     * @return True if the alarm doesn't pass the filter for this node.
     */
    private boolean isFiltered(Object alarmID) {
        // A null alarmID is stored with a null value, so it never reads as filtered.
        return filteredAlarms != null && filteredAlarms.get(alarmID) != null;
    }
    
    
    /**
     * Initialize the alarm counts for a specified alarm table model and filter.
     *
     * @param alarmTableModel The table model to count
     * @param fireUpdate Passed on to the tree node when updating its counters.
     */
    private void initializeAlarmCounters(AttributeTableModel alarmTableModel, boolean fireUpdate) {
        // Counters and the filtered set are rebuilt from scratch, so a full recount discards any
        // drift left by incremental adjustments.
        for (int i = 0; i < counters.length; i++)
            counters[i] = 0;

        clearFilteredAlarms();

        tmContext.setTableModel(alarmTableModel);
        
        // Rows that pass are counted by severity. Rows that fail are remembered only by their
        // 73628 value. For the set to stay consistent, that value must equal the row identifier
        // that tableCellUpdated looks up and the getAlarmID that tableRowsDeleted removes.
        for (int row = 0; row < alarmTableModel.getRowCount(); row++) {
            Integer severity = null;
            tmContext.setRowIndex(row);

            if (passesFilter(tmContext)) {
                severity =
                        (Integer) alarmTableModel.getValueByAttrID(row, AlarmAttrID.SEVERITY);

                // A null severity is skipped. Any other value must lie in 0-6, the bounds of
                // counters.
                if (severity != null) counters[severity.intValue()]++;
            }
            else {
                addFilteredAlarm(alarmTableModel.getValueByAttrID(row, AlarmAttrID.ALARM_ID));
            }
        }

        // The node is updated once, after the whole table has been counted.
        treeNode.updateCounters(fireUpdate);
    }

    /**
     * Dispatches the table model event to the helper listener methods.
     *
     * @see javax.swing.event.TableModelListener#tableChanged
     */
    @Override
    public void tableChanged(TableModelEvent e) {
        // Events without a source are ignored, because recounting needs the model.
        if (e.getSource() == null) return;

        // The source is held only while the helper dispatches, because tableDataChanged and
        // tableStructureChanged read it. It is cleared afterwards, so those two do nothing when
        // called outside an event.
        changedTableModel = (AttributeTableModel) e.getSource();

        TableModelEventHelper.tableChanged(e, this, changedTableModel.getRowCount());

        changedTableModel = null;
    }
    
    
    /**
     * Adjust the severity counters when a table cell changes.
     *
     * @param rowIndex The index of the changed row
     * @param rowObj The changed row attribute or row object
     * @param fireUpdate If true, update the counters on the associated tree node.
     * @return True if any alarm severity counters were changed
     */
    private boolean tableCellUpdated(int rowIndex, Object rowObj, boolean fireUpdate) {
        boolean changed = false; 
        Object alarmID = null;
        int attrID = 0;
        
        // Only a RowAttribute carries an attribute id. For an ObjRowList, attrID stays 0 and the
        // row is only filtered again.
        if (rowObj instanceof RowAttribute) {
            alarmID = ((RowAttribute) rowObj).getRowIdentifier();
            attrID = ((RowAttribute) rowObj).getAttribute().getAttrID(); 
        }
        else {
            alarmID = ((ObjRowList) rowObj).getRowIdentifier();
        }

        // a severity change recounts all alarms
        if (attrID == AlarmAttrID.SEVERITY) {
            // The recount fires its own update through initializeAlarmCounters. It needs
            // changedTableModel, so this path works only during a tableChanged dispatch. changed
            // stays false here.
            tableDataChanged(); 
        }
        else {
            // Alarms that pass the filter are not in the set, so only two transitions touch
            // counters. Filtered to passing adds one at the alarm's severity, and passing to
            // filtered subtracts one. Example: a severity 3 alarm that stops matching lowers
            // counters[3] by one.
            boolean wasFiltered = isFiltered(alarmID);

            tmContext.setTableModel(changedTableModel);
            tmContext.setRowIndex(rowIndex);
            if (passesFilter(tmContext)) {  // Count it if it was filtered out before.
                if (wasFiltered) {
                    changed = true;
                    removeFilteredAlarm(alarmID);

                    // get the severity and update the counter
                    Integer severity =
                            (Integer) changedTableModel.getValueByAttrID(rowIndex, AlarmAttrID.SEVERITY);
            
                    adjustSeverityCounter(severity, 1);
                }
            }
            else if (!wasFiltered) {
                // Change the counter now and add it to the filtered list
                changed = true;
                addFilteredAlarm(alarmID);

                // get the severity and update the counter
                Integer severity =
                        (Integer) changedTableModel.getValueByAttrID(rowIndex, AlarmAttrID.SEVERITY);
            
                adjustSeverityCounter(severity, -1);
            }
        }
        
        if (changed && fireUpdate) {
            // Update everything and let events do the talking.
            treeNode.updateCounters(true);
        }

        return changed;
    }

    /**
     * Called whenever an alarm table cell is updated. We need to test for two cases:
     *   Case 1: The cell that changed was the severity, so recount all alarms
     *   Case 2: The cell that changed is a filterable cell, so we need to determine if
     *               we need to move the alarm into or out of this node.
     *
     * @see com.rendato.spectrum.app.util.table.TableModelEventHelperListener#tableCellUpdated
     */
    @Override
    public void tableCellUpdated(int rowIndex, int columnIndex, Object[] changedObjectList) {
        if (changedObjectList == null) {
            System.err.println("SeverityCounter.tableCellUpdated: changedObjectList is null");
            return;
        }

        // The column index is not used; the changed object carries the row identifier and attribute
        tableCellUpdated(rowIndex, changedObjectList[0], true);
    }

    /**
     * Increment the tree node's severity counts when alarms are inserted into the table.
     *
     * @param firstRowIndex
     * @param lastRowIndex
     * @param changedObjectList The list of alarm objects inserted into the table.
     * @see com.rendato.spectrum.app.util.table.TableModelEventHelperListener#tableRowsInserted
     */
    @Override
    public void tableRowsInserted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        if (changedObjectList == null) {
            System.err.println("SeverityCounter.tableRowsInserted: changedObjectList is null");
            return;
        }

        // Each inserted Alarm is filtered on its own values through evalContext, not through the
        // table rows.
        for (int i = 0; i < changedObjectList.length; i++) {
            Alarm alarm = (Alarm) changedObjectList[i];

            evalContext.setAttributeObjectList(alarm);

            if (passesFilter(evalContext)) {
                Integer severity =
                        (Integer) alarm.getValueByAttrID(AlarmAttrID.SEVERITY);

                adjustSeverityCounter(severity, 1);
            }
            else {
                addFilteredAlarm(alarm.getAlarmID());
            }
        }

        // One node update for the whole batch.
        treeNode.updateCounters(true);
    }

    /**
     * Reinitialize the alarm counters.
     *
     * @see com.rendato.spectrum.app.util.table.TableModelEventHelperListener#tableRowsUpdated
     */
    @Override
    public void tableRowsUpdated(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        tableDataChanged();
    }

    /**
     * Decrement the tree node's severity counts when alarms are deleted from the table.
     *
     * @param firstRowIndex
     * @param lastRowIndex
     * @param changedObjectList The list of alarm objects deleted from the table.
     * @see com.rendato.spectrum.app.util.table.TableModelEventHelperListener#tableRowsDeleted
     */
    @Override
    public void tableRowsDeleted(int firstRowIndex, int lastRowIndex, Object[] changedObjectList) {
        if (changedObjectList == null) {
            // Without a deleted list the counts cannot be adjusted, so the remaining rows are recounted.
            tableDataChanged();
            return;
        }
        else {
            for (int i = 0; i < changedObjectList.length; i++) {
                Alarm alarm = (Alarm) changedObjectList[i];

                evalContext.setAttributeObjectList(alarm);

                if (passesFilter(evalContext)) {
                    Integer severity =
                            (Integer) alarm.getValueByAttrID(AlarmAttrID.SEVERITY);

                    adjustSeverityCounter(severity, -1);
                }

                // The id is dropped from the filtered set whether or not it passed, so a deleted
                // alarm leaves no entry behind.
                removeFilteredAlarm(alarm.getAlarmID());
            }
        }

        treeNode.updateCounters(true);
    }

    /**
     * Reinitialize the alarm counters.
     *
     * @see com.rendato.spectrum.app.util.table.TableModelEventHelperListener#tableDataChanged
     */
    @Override
    public void tableDataChanged() {
        if (changedTableModel == null) return;

        try {
            initializeAlarmCounters(changedTableModel, true);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Reinitialize the alarm counters.
     *
     * @see com.rendato.spectrum.app.util.table.TableModelEventHelperListener#tableStructureChanged
     */
    @Override
    public void tableStructureChanged() {
        if (changedTableModel == null) return;

        try {
            initializeAlarmCounters(changedTableModel, true);
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    /**
     * Increment/decrement the severity counter
     *
     * @param severity The severity count to adjust
     * @param adjustment Can be positive, negative, or zero
     */
    protected void adjustSeverityCounter(Integer severity, int adjustment) {
        // A null severity is ignored. Any other value must be 0-6. Example: adjustment -1 on
        // severity 5 lowers counters[5] by one.
        if (severity != null) counters[severity.intValue()] += adjustment;
    }

    /**
     * Filter criteria for this node, determined by the alarm display filter
     * of the tree node.
     *
     * @param context The evaluation context with the alarm object and/or table model
     * @return boolean True if there is no filter or the filter passed
     */
    private boolean passesFilter(EvaluationContext context) {
        boolean passesFilter = false;

        if (filter != null) {
            try {
                // A filter that throws, or returns null so that unboxing throws, is logged and
                // counts as not passing.
                Boolean result = (Boolean) filter.evaluate(context);
                if (result.booleanValue()) passesFilter = true;
            } catch (Exception except) {
                ErrorLog.logException(SeverityCounter.class,
                        "EVALUATION_ERROR",
                        new Object[] {filter, new Integer(0)},
                        except,
                        true);
            }
        }
        else {
            // If there is no filter, then it means all alarms pass.
            passesFilter = true;
        }

        return passesFilter;
    }

    /**
     * severity must be 0-6.
     */
    public Integer getCounter(int severity) { return countsPool.getInteger(counters[severity]); }
}
