/*
 * Presents a chosen subset of the alarms in a ClientAlarmTableModel as a table of its own.
 * alarmList holds the chosen Alarm rows in display order, and rowIndexMap maps each alarm's row
 * identifier to its position in that list. Cell reads and writes pass through to the client model
 * at the row each Alarm reports through getRowIndex(). Alarms are added and removed one at a time
 * with a single-row event each, or between beginBatchUpdate() and endBatchUpdate(type), where they
 * are queued and then applied as range events wrapped in begin/end batch notifications. Once a
 * listener is added, the model also listens to the client model and re-fires its update events
 * using local row numbers.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.client.ClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.util.attribute.IntegerPool;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.table.AttributeTableModelEvent;
import com.rendato.spectrum.app.util.table.SourceTableModel;
import com.rendato.spectrum.app.util.table.TableModelEventHelper;
import com.rendato.util.ObjRowList;
import com.rendato.util.log.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

public class LightWeightAlarmTableModel extends SourceTableModel
{
    private boolean bWriteDebug = false; //DEBUG

    /**
     * ArrayList subclass that makes the protected removeRange reachable, so a contiguous block of
     * rows is dropped with one shift instead of one remove per row.
     */
    protected static class RowArrayList<E> extends ArrayList<E>
    {
        private static final long serialVersionUID = 1L;

        public RowArrayList()
        {
            super();
        }

        public RowArrayList(int initialRowCapacity)
        {
            super(initialRowCapacity);
        }

        // toIndex is inclusive
        public void removeRowRange(int fromIndex, int toIndex)
        {
            // The +1 turns the inclusive end into ArrayList's exclusive bound, so
            // removeRowRange(3, 4) drops exactly the rows at 3 and 4.
            removeRange(fromIndex, toIndex+1);
        }
    }

    private static final long serialVersionUID = 1;
    public static String DEBUG_MODULE_NAME = "AlarmTable";
    protected String debugModelName;

    //TODO: if we use generics here, then we'll need a pool for each type we use!!!
    private static final int MAX_CACHED_INDEX = 1000;
    /**
     * Shared by all instances and built in the static block with MAX_CACHED_INDEX;
     * getPooledRowIndex asks it only for indices below that bound.
     */
    private static final IntegerPool rowIndexPool;
    /**
     * Boxes a row index for rowIndexMap: index 42 is taken from the shared pool, while 1500 (at or
     * above MAX_CACHED_INDEX) gets a new Integer.
     */
    private Integer getPooledRowIndex(int index) {
        Integer retInt;
        if (index < MAX_CACHED_INDEX)
            retInt = rowIndexPool.getInteger(index);
        else
            retInt = new Integer(index);
        return retInt;
    }

    /**
     * Rows of this view in display order; a row's position here is the row index listeners see,
     * and the Alarm's own getRowIndex() gives its row in clientATM.
     */
    private RowArrayList<Alarm> alarmList = new RowArrayList<Alarm>();
    /**
     * Row identifier to position in alarmList; every add, remove and range removal rewrites the
     * entries of the rows that shifted, so the two structures stay in step.
     */
    private HashMap<Object, Integer> rowIndexMap = new HashMap<Object, Integer>();
    private ClientAlarmTableModel clientATM;
    /**
     * Key used to deregister this model from AlarmMulticaster on dispose; null unless the
     * three-argument constructor is used.
     */
    private Object myNodeObj;
    private boolean eventsEnabled = true;
    /**
     * Set by beginBatchUpdate() and cleared by endBatchUpdate(type); while true, addAlarm and
     * removeAlarm only queue into batchedUpdateSet.
     */
    private boolean inBatch = false;
    /**
     * Set when the source announces an UPDATE batch, so that the source's no-argument
     * endBatchUpdate() knows to flush the row updates queued by tableChanged.
     */
    private boolean inRowUpdateBatch = false;
    /**
     * Pending batch work in insertion order: Alarm objects from addAlarm, or Integer row indices
     * from removeAlarm and tableRowsUpdated. endBatchUpdate treats the entries as Alarms for
     * INSERT and casts them to Integer for DELETE and UPDATE, so one batch must hold one kind.
     */
    private LinkedHashSet batchedUpdateSet = new LinkedHashSet();
    /**
     * The next three fields are meaningful only while applyBatchUpdate deletes.
     * cumulativeAdjustment counts the rows already removed, and nextIndexToRemove is the original
     * index of the next range to go; getRowById uses both to translate map entries not yet
     * rewritten.
     */
    private boolean removingRows = false;
    private int nextIndexToRemove;
    private int cumulativeAdjustment;
    /**
     * One-element array reused as the changed-object list of every single-row insert and delete
     * event, so its content is replaced by the next such event.
     */
    private Object[] singleObjList = new Object[1]; // thread safety? don't care now

    // Debug stuff
    static {
        // Registers the debug module, then creates the shared index pool before any instance can
        // ask it for an Integer.
        DebugLog.addModule(DEBUG_MODULE_NAME, "ALARM", "Alarm Table", //$NON-NLS-1$
                           false);
        rowIndexPool = new IntegerPool(MAX_CACHED_INDEX);
    }

    public LightWeightAlarmTableModel()
    {
        super();
        setDebugModelName(DEBUG_MODULE_NAME);//TODO: UGLY hard-coded debug lib
    }
    
    /**
     * Only stores the client model; subscribing to its events waits until the first
     * addTableModelListener call.
     */
    public LightWeightAlarmTableModel(ClientAlarmTableModel alarmTableModel)
    {
        super(alarmTableModel, null);
        clientATM = alarmTableModel;
        setDebugModelName(DEBUG_MODULE_NAME);//TODO: UGLY hard-coded debug lib
    }
    
    public LightWeightAlarmTableModel(ClientAlarmTableModel alarmTableModel, Object nodeObj)
    {
        this(alarmTableModel);
        myNodeObj = nodeObj;
    }
    
    public void setDebugModelName(String debugModelName)
    {
        this.debugModelName = debugModelName;
    }
    
    protected boolean minDebugOn()
    {
        return debugModelName != null && DebugLog.DEBUG_MIN &&
            DebugLog.debugOn(debugModelName);
    }

    protected boolean maxDebugOn()
    {
        return debugModelName != null && DebugLog.DEBUG_MAX &&
            DebugLog.debugOn(debugModelName);
    }

    protected void log(String text)
    {
        DebugLog.log(debugModelName, text);        
    }

    /**
     * After the superclass has disposed, the AlarmMulticaster entry for myNodeObj is dropped only
     * when no listener remains on this model.
     */
    public void dispose()
    {
        super.dispose();
        // if no listeners, remove this from the single obj map
        if ( (listenerList.getListenerCount() == 0) &&
             (myNodeObj != null))
        {
            AlarmMulticaster.removeClonedTableModel(myNodeObj);
        }
    }
    
    public void addTableModelListener(TableModelListener l)
    {
        // When sourceTableModel is still null, it is pointed at clientATM and this model
        // subscribes to clientATM's events, so that its update events start reaching tableChanged.
        if (sourceTableModel == null)
        {
            sourceTableModel = clientATM;
            clientATM.addTableModelListener(this);
        }
        
        super.addTableModelListener(l);    
    }
    
    public int getRowCount()
    {
        // With bWriteDebug on, every call prints each row's identity, identifier, derived alert ID
        // and client row index, then dumps the client model's rows.
        if (bWriteDebug) { // if debug is enabled
            StringBuffer buf = new StringBuffer();
            int i = 0;
            for (Alarm alarm : alarmList) {
                long alertID = (Long) alarm.getAlarmID() - alarm.getDomainID();
                buf.append(String.valueOf(i++) + ": Alarm 0x" + Long.toHexString(System.identityHashCode(alarm)) + 
                    "  ID = " + alarm.getRowIdentifier() + ", DB Alert ID " + alertID + ", index " + alarm.getRowIndex() + "\n");
            }
            System.out.println("\nLWAT 0x" + Long.toHexString(System.identityHashCode(this)) + ", alarmList contents:\n" + buf.toString());
            clientATM.dumpRows("CATM", null);
        }
        // Counts only the alarms in this view, not the rows of clientATM.
        return alarmList.size();
    }
    
    public Object getValueAt(int rowIndex,
                             int columnIndex)
    {
        // rowIndex is a position in alarmList that is translated to the alarm's row in clientATM;
        // a row past the end, or an alarm whose row index is negative, yields null.
        Object value = null;
        if (rowIndex < alarmList.size())
        {
            Alarm alarm = alarmList.get(rowIndex);
            int realRowIndex = alarm.getRowIndex();
            //TODO: maybe remove condition and just assume that it's OK
            if (realRowIndex >= 0)
                value = clientATM.getValueAt(realRowIndex, columnIndex);
        }
        
        return value;
    }

    public boolean isCellEditable(int rowIndex,
                                  int columnIndex)
    {
        // Same translation as getValueAt; a row that cannot be translated reports not editable.
        boolean editable = false;
        if (rowIndex < alarmList.size())
        {
            Alarm alarm = alarmList.get(rowIndex);
            int realRowIndex = alarm.getRowIndex();
            //TODO: maybe remove condition and just assume that it's OK
            if (realRowIndex >= 0)
                editable = clientATM.isCellEditable(realRowIndex, columnIndex);
        }
        return editable;
    }

    public void setValueAt(Object newValue,
                           int rowIndex,
                           int columnIndex)
    {
        // A value for a row that cannot be translated is silently dropped.
        if (rowIndex < alarmList.size())
        {
            Alarm alarm = alarmList.get(rowIndex);
            int realRowIndex = alarm.getRowIndex();
            //TODO: maybe remove condition and just assume that it's OK
            if (realRowIndex >= 0)
                clientATM.setValueAt(newValue, realRowIndex, columnIndex);
        }
    }

    public Object getValueByAttrID(int rowIndex,
                                   int attrID)
    {
        // Reads by attribute ID instead of column, using the same row translation and the same
        // null result.
        Object value = null;
        if (rowIndex < alarmList.size())
        {
            Alarm alarm = alarmList.get(rowIndex);
            int realRowIndex = alarm.getRowIndex();
            //TODO: maybe remove condition and just assume that it's OK
            if (realRowIndex >= 0)
                value = clientATM.getValueByAttrID(realRowIndex, attrID);
        }
        
        return value;
    }

    public void setValueByAttrID(Object newValue,
                                 int rowIndex,
                                 int attrID)
    {
        // Writes by attribute ID; a row that cannot be translated is ignored, as in setValueAt.
        if (rowIndex < alarmList.size())
        {
            Alarm alarm = alarmList.get(rowIndex);
            int realRowIndex = alarm.getRowIndex();
            //TODO: maybe remove condition and just assume that it's OK
            if (realRowIndex >= 0)
                clientATM.setValueByAttrID(newValue, realRowIndex, attrID);
        }
    }

    public int getRowById(Object rowIdentifier)
    {
        // During a batched delete, entries at or after nextIndexToRemove still hold pre-removal
        // indices. For example, after rows 1 and 2 of an eight-row list have gone
        // (cumulativeAdjustment 2, nextIndexToRemove 5), the alarm mapped to 7 is reported at 5,
        // its current position; an unknown identifier gives -1.
        int row = -1;
        Integer rowIndex = rowIndexMap.get(rowIdentifier);
        if (rowIndex != null)
        {
            row = rowIndex.intValue();
            //TODO: this may not be 100%!!!  Can we call remove events
            //      BEFORE removing the objects from alarmList?
            if (removingRows && row >= nextIndexToRemove)
            {
                row -= cumulativeAdjustment;
            }
        }
        return row;
    }

    public Object getIdByRowIndex(int sourceRowIndex)
    {
        // Returns null for any index outside 0..size-1.
        Object id = null;
        if (sourceRowIndex >= 0 && sourceRowIndex < alarmList.size())
        {
            Alarm alarm = alarmList.get(sourceRowIndex);
            id = alarm.getRowIdentifier();
        }
        return id;
    }

    /**
     * Clear out the internal data structures storing the alarms. Should only
     * be called from the event dispatch thread.
     */
    public void clear()
    {
        // The last index is taken before clearing so that the delete event covers the old rows; an
        // empty list gives the range 0..-1.
        int size = alarmList.size()-1;
        alarmList.clear();
        if (bWriteDebug) // if debug is enabled
            System.out.println("\nLWAT 0x" + Long.toHexString(System.identityHashCode(this)) + ", clear ");
        rowIndexMap.clear();
        fireTableRowsDeleted(0, size);
    }

    // Do not use this for batch operations
    public void setEventsEnabled(boolean b)
    {
        // Disabling suppresses everything fireTableChanged would send; turning events back on
        // fires one full data-changed event so that listeners resynchronise, while setting the
        // same value again fires nothing.
        boolean fire = false;
        if (!eventsEnabled && b)
            fire = true;
        eventsEnabled = b;
        if (fire)
            fireTableDataChanged();
    }

    public void beginBatchUpdate()
    {
        // Only raises the flag; the queued work is applied when endBatchUpdate(type) is called
        // with the type that matches what was queued.
        inBatch = true;
    }

    /**
     * Applies a batch of Integer row indices, firing one event per contiguous range. For DELETE
     * with [1,2,5,6] on eight rows, rows 1..2 are removed and announced, then the former rows 5
     * and 6, now at 3..4, are removed and announced as 3..4, so each range is expressed in the
     * list as it stands after the earlier ranges. The list must be non-empty.
     */
    private void applyBatchUpdate(List rowIndexList, int eventType)
    {
        // Sort rowIndexList so that we can detect ranges
        Collections.sort(rowIndexList);

        if (minDebugOn())
        {
            log("In LightWeightAlarmTableModel: applyBatchUpdate: AlarmList.size= " + alarmList.size() + " rowIndexList.size = " + rowIndexList.size() + " rowIndexList last entry = " + rowIndexList.get( rowIndexList.size()-1) ); 
        }
        // Derive # of batches
        int batchCount = 0;
        // Counts the gaps in the sorted indices plus one; [1,2,5,6] has one gap and so gives 2
        // batches.
        int lastRowIndex = -1;
        for (int i=0; i<rowIndexList.size(); i++)
        {
            int rowIndex = ((Integer)rowIndexList.get(i)).intValue();
            if (lastRowIndex >= 0 && rowIndex != lastRowIndex + 1)
                ++batchCount;
            lastRowIndex = rowIndex;
        }
        // One more:
        ++batchCount;

        TableModelEventHelper.fireBeginBatchUpdate(this, batchCount,
                rowIndexList.size(), eventType);

        int i = 0;
        int rowIndex = 0;
        List objList = new ArrayList(rowIndexList.size());

        // Lets getRowById correct stale indices while listeners handle the range events fired
        // inside this loop.
        removingRows = (eventType == TableModelEvent.DELETE);
        lastRowIndex = -1;
        int lastStartRowIndex = -1;
        cumulativeAdjustment = 0;
        while(i<rowIndexList.size())
        {
            rowIndex = ((Integer)rowIndexList.get(i)).intValue();

            // An index more than one past the previous row, once the rows already removed are
            // subtracted, closes the current range: the range is removed (for DELETE) and
            // announced before a new range starts.
            if (lastRowIndex >= 0 &&
                    rowIndex - cumulativeAdjustment - lastRowIndex > 1)
            // We have a range
            {
                if (eventType == TableModelEvent.DELETE)
                {
                    // Using the next range's current start as the bound rewrites map entries only
                    // for the rows in between; rows further on keep stale entries until a later
                    // call, which getRowById compensates for.
                    removeRowRange(lastStartRowIndex, lastRowIndex, rowIndex-cumulativeAdjustment);
                    nextIndexToRemove = rowIndex;
                    cumulativeAdjustment += (lastRowIndex - lastStartRowIndex) + 1;
                }
                AttributeTableModelEvent e = new AttributeTableModelEvent(
                        this, lastStartRowIndex, lastRowIndex, TableModelEvent.ALL_COLUMNS,
                        eventType, objList.toArray());

                fireTableChanged(e);
                lastStartRowIndex = rowIndex-cumulativeAdjustment;
                objList.clear();
            }

            // An index at or beyond the current end of the list stops the loop; the remaining
            // indices are dropped, while the rows gathered so far are still announced below.
            if (alarmList.size() > rowIndex - cumulativeAdjustment) {
              try {
                  Alarm alarm = alarmList.get(rowIndex-cumulativeAdjustment);
                  objList.add(alarm);
                  if (eventType == TableModelEvent.DELETE)
                  {
                    // The map entry goes as soon as the row is gathered, so getRowById returns -1
                    // for it before the row leaves alarmList.
                    rowIndexMap.remove(alarm.getRowIdentifier());
                  }
                  if (lastStartRowIndex < 0)
                    lastStartRowIndex = rowIndex;
                  lastRowIndex = rowIndex-cumulativeAdjustment;
              } catch (Exception ex) {
                  ex.printStackTrace();
              }
              ++i;
            } else {
              if (minDebugOn()) {
                log("In LightWeightAlarmTableModel: applyBatchUpdate: "
                    +"alarm list does not have the items on updatelist."
                    +"  So, skip these items  ");
              }
              break; // We need to bail
            }
        }
        removingRows = false;

        // Fire last batch
        if (lastStartRowIndex >= 0)
        {
            // Using the list size as the bound rewrites the map entries of every row after the
            // final range.
            if (eventType == TableModelEvent.DELETE)
                removeRowRange(lastStartRowIndex, lastRowIndex, alarmList.size());
            
            // An update spanning the whole list is fired as two events,
            // the last row on its own.
            if (eventType == TableModelEvent.UPDATE && 
                lastStartRowIndex != lastRowIndex)
            {
                // For example, updating all four rows of a four-row list fires rows 0..2 and then
                // 3..3.
                if (lastStartRowIndex == 0 && lastRowIndex == (alarmList.size()-1))
                {
                    Object last = objList.remove(objList.size()-1);
                
                    AttributeTableModelEvent e = new AttributeTableModelEvent(
                        this, lastStartRowIndex, (alarmList.size()-2), 
                        TableModelEvent.ALL_COLUMNS,
                        eventType, objList.toArray());
                
                    fireTableChanged(e);

                    lastStartRowIndex = alarmList.size()-1;
                    lastRowIndex = alarmList.size()-1;
                    objList.clear();
                    objList.add(last);
                }
            }
            
            
            
            AttributeTableModelEvent e = new AttributeTableModelEvent(
                    this, lastStartRowIndex, lastRowIndex,
                    TableModelEvent.ALL_COLUMNS,
                    eventType, objList.toArray());

            fireTableChanged(e);
        }
        TableModelEventHelper.fireEndBatchUpdate(this);
    }

    /**
     * INSERT appends the queued Alarms; DELETE and UPDATE hand the queued indices to
     * applyBatchUpdate. An empty queue returns at once, with inBatch already cleared.
     */
    public void endBatchUpdate(int eventType)
    {
        inBatch = false;
        if (batchedUpdateSet.size() == 0)
            return;
        if (eventType == TableModelEvent.INSERT)
        // Special case handling for this since it's common
        {
            // Queued alarms are appended after the existing rows in queue order, so the new rows
            // run from firstRow to the new end and are announced in one event.
            int firstRow = alarmList.size();
            Object[] objList = new Object[batchedUpdateSet.size()];
            int i = 0;
            Iterator iter = batchedUpdateSet.iterator();
            while(iter.hasNext())
            {
                Alarm alarm = (Alarm)iter.next();
                alarmList.add(alarm);
                if (bWriteDebug) // if debug is enabled
                    System.out.println("\nLWAT 0x" + Long.toHexString(System.identityHashCode(this)) + ", add: " + alarm);
                int rowIndex = alarmList.size() - 1;
                rowIndexMap.put(alarm.getRowIdentifier(), getPooledRowIndex(rowIndex));
                objList[i++] = alarm;
            }
            AttributeTableModelEvent e = new AttributeTableModelEvent(
                    this, firstRow, alarmList.size() - 1,
                    TableModelEvent.ALL_COLUMNS,
                    eventType, objList);
            fireTableChanged(e);
        } else if (eventType == TableModelEvent.DELETE)
        {
            // The set is copied into a list because applyBatchUpdate sorts its argument in place.
            applyBatchUpdate(new ArrayList(batchedUpdateSet), TableModelEvent.DELETE);
        } else if (eventType == TableModelEvent.UPDATE)
        {
            applyBatchUpdate(new ArrayList(batchedUpdateSet), TableModelEvent.UPDATE);
        }
        // Clean up
        // We do a more efficient clear:
        if (batchedUpdateSet.size() > MAX_CACHED_INDEX)
            batchedUpdateSet = new LinkedHashSet();
        else
            batchedUpdateSet.clear();
    }

    /**
     * Removes startIndex..endIndex and renumbers only the rows that now lie between startIndex and
     * the shrunken bound. For removeRowRange(1, 2, 5) on eight rows, the bound becomes 3 and the
     * rows now at 1 and 2 (formerly 3 and 4) are mapped to 1 and 2.
     */
    private void removeRowRange(int startIndex, int endIndex,
                                int adjustToIndex)
    {
        alarmList.removeRowRange(startIndex, endIndex);
        if (bWriteDebug) // if debug is enabled
            System.out.println("\nLWAT 0x" + Long.toHexString(System.identityHashCode(this)) + ", remove range: " + startIndex + "," + endIndex);

        // Fix up rowIndexMap for rows >= startIndex
        int newIndex = startIndex;
        adjustToIndex -= ((endIndex - startIndex)+1);
        for(int i=startIndex;i<adjustToIndex;i++)
        {
            Alarm alarm = alarmList.get(i);
            rowIndexMap.put(alarm.getRowIdentifier(), getPooledRowIndex(newIndex++));
        }
    }

    public void fireTableChanged (TableModelEvent event)
    {
        // While events are disabled nothing is sent; any Throwable raised during dispatch is
        // printed and swallowed, so the caller's list and map changes stand and it carries on.
        if (eventsEnabled)
        {
            try
            {
                super.fireTableChanged(event);
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores identifiers already in this view and identifiers unknown to clientATM; otherwise it
     * takes the client's Alarm object and either queues it or appends it at once as a new last
     * row.
     */
    public void addAlarm(Object alarmID)
    {
        int row = -1;
        if (rowIndexMap.get(alarmID) == null){
            if ( (row = clientATM.getRowById(alarmID)) >= 0)
            {
                Alarm alarm = (Alarm)clientATM.getRowAt(row);
                // Delay processing if in batch mode
                if (inBatch)
                {
                    // A queued alarm is not in rowIndexMap until the batch ends, so the identifier
                    // check above does not see it; the set check is what keeps it from being
                    // queued twice.
                    if (!batchedUpdateSet.contains(alarm))
                        batchedUpdateSet.add(alarm);
                } else
                {
                    alarmList.add(alarm);
                    if (bWriteDebug) // if debug is enabled
                        System.out.println("\nLWAT 0x" + Long.toHexString(System.identityHashCode(this)) + ", add: " + alarm);
                    int insertedRow = alarmList.size() - 1;
                    rowIndexMap.put(alarmID, getPooledRowIndex(insertedRow));

                    if (eventsEnabled)
                    {
                        singleObjList[0] = alarm;
                        AttributeTableModelEvent e = new AttributeTableModelEvent(
                                this, insertedRow, insertedRow,
                                TableModelEvent.ALL_COLUMNS,
                                TableModelEvent.INSERT, singleObjList);
        
                        fireTableChanged(e);
                    }
                }
            }
        }
    }

    /**
     * Delegates by the alarm's row identifier.
     */
    public void removeAlarm(Alarm alarm)
    {
        removeAlarm(alarm.getRowIdentifier());
    }

    /**
     * In batch mode the alarm's current row index is queued instead of the alarm, and identifiers
     * not in this view are skipped. Otherwise the row is removed at once and announced as a
     * single-row delete.
     */
    public void removeAlarm(Object alarmID)
    {
        if (inBatch)
        {
            // The alarm may already be gone from this list
            Integer rowIndex = rowIndexMap.get(alarmID);
            if (rowIndex != null)
                batchedUpdateSet.add(rowIndex);            
        }
        else
        {
            Integer i = rowIndexMap.remove(alarmID);
            int indexOf = (i != null ? i.intValue() : -1);
            if (indexOf >= 0)
            {
                Alarm alarm = alarmList.remove(indexOf);
                if (bWriteDebug) // if debug is enabled
                    System.out.println("\nLWAT 0x" + Long.toHexString(System.identityHashCode(this)) + ", removed at index: " + indexOf + " alarm:" + alarm);
                // ok, so we need to fix-up rows > indexOf
                for (int i2=indexOf;i2<alarmList.size();i2++)
                {
                    Alarm otherAlarm = alarmList.get(i2);
                    rowIndexMap.put(otherAlarm.getRowIdentifier(), getPooledRowIndex(i2));
                }

                singleObjList[0] = alarm;
                AttributeTableModelEvent e = new AttributeTableModelEvent(
                        this, indexOf, indexOf, TableModelEvent.ALL_COLUMNS,
                        TableModelEvent.DELETE, singleObjList);

                fireTableChanged(e);
            }
        }
    }

    public ClientAlarmTableModel getClientATM()
    {
        return clientATM;
    }

    /**
     * Queues the local row index of each changed row that belongs to this view; rows of clientATM
     * outside the view are skipped. Nothing is fired until the queue is flushed.
     */
    private void tableRowsUpdated(Object[] changedObjectList)
    {
        for (int i=0;i<changedObjectList.length;i++)
        {
            Object alarmID = ((ObjRowList)changedObjectList[i]).getRowIdentifier();
            Integer rowIndex = rowIndexMap.get(alarmID);
            if (rowIndex != null)
                batchedUpdateSet.add(rowIndex);            
        }        
    }

    /**
     * Called for the source's batch notifications; only UPDATE batches are tracked, so source
     * insert and delete batches leave this view's state unchanged.
     */
    public void beginBatchUpdate(int batchCount, int rowCount, int eventType)
    {
        if (eventType == TableModelEvent.UPDATE)
            inRowUpdateBatch = true;
    }

    /**
     * Flushes the row updates queued during a source UPDATE batch through the UPDATE path of
     * endBatchUpdate(type); without an open UPDATE batch it does nothing.
     */
    public void endBatchUpdate()
    {
        if (inRowUpdateBatch)
        {
            inRowUpdateBatch = false;
            endBatchUpdate(TableModelEvent.UPDATE);
        }
    }

    /**
     * Only UPDATE events from the source are handled. Whole-row updates are queued until the
     * source's batch ends, while a single-cell update of one row is re-fired at once at its local
     * row.
     */
    public void tableChanged(TableModelEvent event)
    {
        if (event.getFirstRow() == TableModelEvent.HEADER_ROW)
            return;
        if (event.getType() != TableModelEvent.UPDATE)
            return;
        if (event.getColumn() == TableModelEvent.ALL_COLUMNS)
        {
            Object[] changedObjectList = null;
            if (event instanceof com.rendato.spectrum.app.util.table.AttributeTableModelEvent)
                changedObjectList = ((com.rendato.spectrum.app.util.table.AttributeTableModelEvent)event).getChangedObjectList();
            if (changedObjectList != null)
                tableRowsUpdated(changedObjectList);
        } else if (event.getFirstRow() == event.getLastRow())
        {
            if (event instanceof com.rendato.spectrum.app.util.table.AttributeTableModelEvent)
            {
                Object[] rowAttrs = ((com.rendato.spectrum.app.util.table.AttributeTableModelEvent)event).getChangedObjectList();
                Object alarmID = ((RowAttribute)rowAttrs[0]).getRowIdentifier();
                Integer i = rowIndexMap.get(alarmID);
                int indexOf = (i != null ? i.intValue() : -1);
                if (indexOf >= 0)
                {
                    event = new AttributeTableModelEvent(this, indexOf,
                            indexOf, event.getColumn(), TableModelEvent.UPDATE, rowAttrs);
                    fireTableChanged(event);
                }
            }
        }
    }

}
