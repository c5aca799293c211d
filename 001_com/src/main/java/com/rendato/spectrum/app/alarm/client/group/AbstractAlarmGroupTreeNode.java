/*
 * Tree node for an alarm group that keeps per-severity alarm counts in its own attribute columns
 * and pushes service status down its subtree. Setting an alarm table model creates a
 * SeverityCounter over it. updateCounters then copies five counter values into the columns named
 * by the node's attribute column map and, when asked, fires one tree-node update that lists just
 * the changed count attributes. Web and domain status, and counter-filter resets, travel
 * recursively through the child nodes.
 */
package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.table.AttributeTableModel;
import com.rendato.spectrum.app.util.treetable.MappedTreeModel;
import com.rendato.spectrum.app.util.treetable.ModelTreeNode;

public abstract class AbstractAlarmGroupTreeNode
    extends ModelTreeNode
    implements AlarmGroupTreeNode {

    private static final long serialVersionUID = 1;
    
    /**
     * Static arrays that updateCounters hands to the tree model, so change events name only the
     * changed count columns without building a new array on each update.
     */
    private static final int RED_ALARM_COUNT[] = { AlarmAttrID.CURRENT_RED_ALARMS };
    private static final int ORANGE_ALARM_COUNT[] = { AlarmAttrID.CURRENT_ORANGE_ALARMS };
    private static final int YELLOW_ALARM_COUNT[] = { AlarmAttrID.CURRENT_YELLOW_ALARMS };
    private static final int BLUE_ALARM_COUNT[] = { AlarmAttrID.CURRENT_BLUE_ALARMS };
    private static final int GRAY_ALARM_COUNT[] = { AlarmAttrID.CURRENT_GRAY_ALARMS };
    private static final int RED_AND_ORANGE_ALARM_COUNT[] = { AlarmAttrID.CURRENT_RED_ALARMS, AlarmAttrID.CURRENT_ORANGE_ALARMS };
    private static final int RED_AND_YELLOW_ALARM_COUNT[] = { AlarmAttrID.CURRENT_RED_ALARMS, AlarmAttrID.CURRENT_YELLOW_ALARMS };
    private static final int ORANGE_AND_YELLOW_ALARM_COUNT[] = { AlarmAttrID.CURRENT_ORANGE_ALARMS, AlarmAttrID.CURRENT_YELLOW_ALARMS };
    private static final int RED_AND_ORANGE_AND_YELLOW_ALARM_COUNT[] = { AlarmAttrID.CURRENT_RED_ALARMS, AlarmAttrID.CURRENT_ORANGE_ALARMS, AlarmAttrID.CURRENT_YELLOW_ALARMS };
    private static final int OTHER_ALARM_COUNTS[] = {AlarmAttrID.CURRENT_GRAY_ALARMS, AlarmAttrID.CURRENT_BLUE_ALARMS };
    private static final int ALL_ALARM_COUNTS[] = {AlarmAttrID.CURRENT_RED_ALARMS, AlarmAttrID.CURRENT_ORANGE_ALARMS, AlarmAttrID.CURRENT_YELLOW_ALARMS, 
                                                   AlarmAttrID.CURRENT_GRAY_ALARMS, AlarmAttrID.CURRENT_BLUE_ALARMS };

    /**
     * Exists only while an alarm table model is set; without it updateCounters leaves the columns
     * alone. All four fields are transient, so serialization skips them.
     */
    protected transient SeverityCounter severityCounter = null;
    protected transient AttributeTableModel alarmTableModel = null;
    /**
     * Both statuses start at UP_STATUS and change only through updateWebAndServerStatus, which
     * calls equals on them.
     */
    protected transient Integer webStatus = ServiceStatusItem.UP_STATUS;
    protected transient Integer domainStatus = ServiceStatusItem.UP_STATUS;

    public AbstractAlarmGroupTreeNode (Object identifier, AttributeColumnMap attrColMap) {
        // No alarm table model and no tree model, so there is no counter and no tree event until
        // they are set.
        this(identifier, null, attrColMap, null);
    }
    
    public AbstractAlarmGroupTreeNode (Object identifier, 
                                       AttributeTableModel alarmTM,
                                       AttributeColumnMap attrColMap,
                                       MappedTreeModel mappedTreeModel) {
        // super runs first so that attrColumnMap and mappedTreeModel exist before
        // setAlarmTableModel reaches updateCounters.
        super(mappedTreeModel, identifier, attrColMap);
        setupAlarmCountColumns();
        setAlarmTableModel(alarmTM);
    }

    protected AbstractAlarmGroupTreeNode (AbstractAlarmGroupTreeNode node) {
        super (node);
        setupAlarmCountColumns();
        // The new node works on the source node's alarm table model; setAlarmTableModel builds a
        // separate counter for this node over it.
        setAlarmTableModel(node.alarmTableModel);
    }

    /**
     * Hook that subclasses can override to supply their own counter; it is called each time a
     * non-null model is set.
     */
    protected SeverityCounter createSeverityCounter() {
        return new SeverityCounter(this);
    }

    private void setupAlarmCountColumns() {
    }

    protected void setAlarmTableModel (AttributeTableModel alarmTM) {
        // The old counter is detached from the old model before alarmTableModel is overwritten,
        // because the old reference is lost afterwards.
        if (severityCounter != null) {
            severityCounter.resetAlarmTableModel(alarmTableModel, null);
        }
        alarmTableModel = alarmTM;
        if (alarmTableModel != null) {
            // A fresh counter is made for every non-null model; a null model drops the counter.
            severityCounter = createSeverityCounter();
            severityCounter.resetAlarmTableModel(alarmTableModel, alarmTM);
        } else {
            severityCounter = null;
        }
        // Passing false refreshes the columns without firing a tree event.
        updateCounters(false);
    }

    // stores the current count for the given condition in the attribute's column;
    // returns whether the value changed
    private boolean updateCounter (int attrID, int condition) {
        // A negative index means this node's column map has no column for the attribute, so that
        // severity is skipped and counts as unchanged.
        int index = attrColumnMap.getColumnIndex(attrID);
        if (index >= 0) {
          Object prevCount = getAt(index);
          Object newCount = severityCounter.getCounter(condition);
          setAt(index, newCount);
          // A first write over a null cell counts as a change: null to 0 returns true, while 3 to
          // 3 returns false.
          return ((prevCount == null) || !prevCount.equals(newCount));
        }
        return false;
    }

    /**
     * Refreshes the red, orange, yellow, blue and gray columns from counter conditions 4, 3, 2, 1
     * and 5, then picks the shared array naming what changed; only with updateTree and a tree
     * model is one node update fired.
     */
    void updateCounters (boolean updateTree) {
        int[] changedAttrIDs = null;
        if (severityCounter != null) {
            int numChanged = 0;
            boolean redChanged = updateCounter(AlarmAttrID.CURRENT_RED_ALARMS, 4);
            if (redChanged) numChanged++;
            boolean orangeChanged = updateCounter(AlarmAttrID.CURRENT_ORANGE_ALARMS, 3);
            if (orangeChanged) numChanged++;
            boolean yellowChanged = updateCounter(AlarmAttrID.CURRENT_YELLOW_ALARMS, 2);
            if (yellowChanged) numChanged++;
            boolean blueChanged = updateCounter(AlarmAttrID.CURRENT_BLUE_ALARMS, 1);
            if (blueChanged) numChanged++;
            boolean grayChanged = updateCounter(AlarmAttrID.CURRENT_GRAY_ALARMS, 5);
            if (grayChanged) numChanged++;
            // Combinations without their own array fall back to ALL_ALARM_COUNTS: red and blue
            // changing gives numChanged 2, no pair matches, and all five IDs are reported. Zero,
            // four or five changes also report all five.
            if (numChanged == 1) {
                changedAttrIDs = (redChanged) ? RED_ALARM_COUNT :
                                 (orangeChanged) ? ORANGE_ALARM_COUNT : 
                                 (yellowChanged) ? YELLOW_ALARM_COUNT : 
                                 (blueChanged) ? BLUE_ALARM_COUNT : 
                                 (grayChanged) ? GRAY_ALARM_COUNT : ALL_ALARM_COUNTS;
            } else if (numChanged == 2) {
                changedAttrIDs = (redChanged && orangeChanged) ? RED_AND_ORANGE_ALARM_COUNT : 
                                 (redChanged && yellowChanged) ? RED_AND_YELLOW_ALARM_COUNT :
                                 (orangeChanged && yellowChanged) ? ORANGE_AND_YELLOW_ALARM_COUNT :
                                 (blueChanged && grayChanged) ? OTHER_ALARM_COUNTS : ALL_ALARM_COUNTS;
            } else if (numChanged == 3) {
                changedAttrIDs = (redChanged && orangeChanged && yellowChanged) ? RED_AND_ORANGE_AND_YELLOW_ALARM_COUNT : ALL_ALARM_COUNTS;
            } else {
                changedAttrIDs = ALL_ALARM_COUNTS;
            }
        }
        if (updateTree && (mappedTreeModel != null)) {
          // When no counter is set, changedAttrIDs is still null at this point.
          mappedTreeModel.fireTreeNodeUpdate(this, changedAttrIDs);
        }
    }

    @Override
    public AttributeTableModel getAlarmTableModel () {
        return alarmTableModel;
    }

    @Override
    public void dispose () {
        // The table is fetched before setAlarmTableModel(null) clears the field, so the counter is
        // detached first and the table can still be disposed afterwards.
        AttributeTableModel myTable = getAlarmTableModel();
        setAlarmTableModel(null);
        if (myTable != null) {
            myTable.dispose();
        }
        severityCounter = null;
        super.dispose();
    }

    /**
     * Resets the counter's filter against the current table and recounts without a tree event,
     * then repeats for each child that is an AbstractAlarmGroupTreeNode; other children are
     * skipped.
     */
    public void resetCounterFilter () {
        if (severityCounter != null) {
            severityCounter.resetFilter(alarmTableModel);
            updateCounters(false);
        }
        for (int i=0; i<getChildCount(); i++) {
            Object child = getChildAt(i);
            if (child instanceof AbstractAlarmGroupTreeNode) {
                ((AbstractAlarmGroupTreeNode)child).resetCounterFilter();
            }
        }
    }
    
    @Override
    public Integer getWebStatus() {
      return webStatus;
    }

    @Override
    public Integer getDomainStatus() {
      return domainStatus;
    }

    public void updateWebAndServerStatus (Integer newWebStatus,
                                          Integer newDomainStatus) {
      // When both values already match, nothing happens and the recursion stops at this node.
      // Every child must be an AbstractAlarmGroupTreeNode, or the cast below throws
      // ClassCastException.
      if (!webStatus.equals(newWebStatus) || !domainStatus.equals(newDomainStatus)) {
        webStatus = newWebStatus;
        domainStatus = newDomainStatus;
        // Fires a node update with no attribute list, before the children are updated.
        if (mappedTreeModel != null) mappedTreeModel.fireTreeNodeUpdate(this);
        for (int i=0; i<getChildCount(); i++) {
          AbstractAlarmGroupTreeNode child = (AbstractAlarmGroupTreeNode)getChildAt(i);
          child.updateWebAndServerStatus(webStatus, domainStatus);
        }
      }
    }

    @Override
    public boolean countAnnotationEnabled() {
        return false;
    }

}
