package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.client.AbstractClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.AlarmOperationResult;
import com.rendato.spectrum.app.swing.util.StandardLabels;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadTask;

import java.awt.Component;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Abstract Alarm Task class: Defines protected methods and instance members
 *                            for all Alarm Action tasks.
 */
public abstract class AlarmActionTask
    implements Runnable, ThreadTask {

    protected static String packageName = "com.rendato.spectrum.app.alarm.client.group.";

    /* Alarm operation results */
    protected AlarmOperationResult results[];
    /* AbstractClientAlarmTableModel containing all selected alarms */
    protected AbstractClientAlarmTableModel catm;
    /* task being performed */
    protected String task;
    /* component which spawned this task */
    protected Component comp;
    /* Error message container
       Will contain Short Alarm message if error occurs
     */
    protected Object errorMessage = null;
    /* selectedIDs is a list of selected rowID's, not alarmID's.
     */
    protected List selectedIDs;

    /* Map of alarms associated to selectedID's */
    private HashMap alarmMap = new HashMap();
    private AttributeColumnMap attrColumnMap;

    protected AlarmActionTask (AbstractClientAlarmTableModel catm,
                               Component comp,
                               String task, List selectedIDs) {
        this.catm = catm;
        this.task = task;
        this.comp = comp;
        this.selectedIDs = selectedIDs;

        // This edits the caller's selectedIDs list in place.
        for (int i=0; i<selectedIDs.size(); i++) {
            /* For the "AlarmExe" task, alarms whose connector ID is 0 are
               removed from the selectedIDs list.
             */
            Integer connectorID = (Integer)catm.
                getValueByAttrID(catm.getRowById(selectedIDs.get(i)),
                                 AlarmAttrID.CONNECTOR_ID);
            // A missing value becomes -1, so it can never match the 0 test below.
            if (connectorID == null) {
                connectorID = -1;
            }

            if ("AlarmExe".equalsIgnoreCase(task)  &&
                         connectorID.intValue() == 0) {
                selectedIDs.remove(i);
                // Step back so the element shifted into slot i is checked next.
                i--;
            } else {
                // Only rows that are kept are cached, for later error messages.
                alarmMap.put(selectedIDs.get(i),
                          catm.getRowAt(catm.getRowById(selectedIDs.get(i))));
            }
        }

        attrColumnMap = catm.getAttrColumnMap();
    }

    /**
     * performTask - calls threadRun, followed by swingRun
     */
    @Override
    public void performTask() {
        // threadRun runs on the calling thread; swingRun is queued to the Swing event thread and
        // runs after it.
        threadRun();
        SwingUtilities.invokeLater(this);
    }

    /**
     * run method defined by Runnable
     */
    @Override
    public void run () {
        swingRun();
    }

    /**
     * Converts a List to a Serializable[]
     *
     * @param idList List of alarmID's
     * @return Serializable[] Array representing alarmID's
     */
    protected Serializable[] makeAlarmIDArray (List idList) {
        Serializable[] ids;

        ids = new Serializable[idList.size()];

        for (int i=0; i<idList.size(); i++) {
            /* convert each list Object to a Serializable */
            ids[i] = (Serializable)idList.get(i);
        }

        return ids;
    }

    /**
     * Used to add alarm errors to the error message container
     *
     * @param id rowID representing alarm
     * @param error Error message received
     */
    protected void concatAlarmError (Serializable id, String error) {
        String message = getAlarmErrorMessage(catm, id, task, error);
        // A single String error already stored is dropped once a list is started.
        if (errorMessage == null || !(errorMessage instanceof Collection)) {
            errorMessage = new ArrayList();
        }
        ((Collection)errorMessage).add(message);
    }

    /**
     * Used to display a collection of error messages once all selected alarms have been
     * processed.
     *
     */
    protected void showErrorMessage () {
        if (errorMessage != null) {
            ResourceManager.getString(packageName + task + "TaskName", null);
            if (errorMessage instanceof String) {
                WindowUtils.showMessageDialog(comp,
                                         errorMessage,
                                         StandardLabels.ERROR,
                                         JOptionPane.ERROR_MESSAGE);
            } else if (errorMessage instanceof Collection) {
                Object[] msgList = ((Collection)errorMessage).toArray();
                String prologue = ResourceManager.getString(packageName + task + "Error", null);
                ActionUtils.showMessageListDialog(msgList,StandardLabels.ERROR,prologue,
                                            JOptionPane.ERROR_MESSAGE, comp);
            }
        }
    }

    /**
     * Routine run in a Thread task.
     *
     */
    public abstract void threadRun ();
    /**
     * Routine run in a swing task.
     *
     */
    public abstract void swingRun ();

    /**
     * This utility routine returns the Short Message associated with the alarm
     * cooresponding to the current Alarm Action task.
     *
     * @param clientATM AbstractClientTableModel containing the alarm
     * @param id rowID of the table element associated to the alarm
     * @param task name of the task being performed
     * @param reason reason for the error
     * @return error message created
     */
    public String getAlarmErrorMessage(AbstractClientAlarmTableModel clientATM,
                                Serializable id,
                                String task,
                                String reason) {
        String errorMessage = null;
        // Fallback order: the table's short message, then the cached row's alarm, then
        // id.toString(). Example: "Link down: timeout".
        String message = clientATM.getShortAlarmMessage(id);

        if (message == null) {
            Alarm alarm = (Alarm)alarmMap.get(id);
            if (alarm != null) {
                message = alarm.getShortMessage(attrColumnMap, null);
            }
        }

        if (message == null) message = id.toString();

        if (reason != null) {
            errorMessage = message + ": " + reason;
        } else {
            errorMessage = message;
        }

        return errorMessage;
    }

    @Override
    public String getName() {
        return "AlarmActionTask";
    }
}
