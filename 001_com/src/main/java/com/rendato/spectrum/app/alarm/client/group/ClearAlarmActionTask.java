package com.rendato.spectrum.app.alarm.client.group;

import com.rendato.spectrum.app.alarm.client.AbstractClientAlarmTableModel;
import com.rendato.spectrum.app.alarm.client.ClientAlarmAPI;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;

import java.awt.Component;
import java.io.Serializable;
import java.util.List;

/**
 * Thread to clear alarms from the server.
 */
public class ClearAlarmActionTask extends AlarmActionTask {

    /**
     * The ClearAlarmActionTask Constructor
     * 
     * @param catm
     *            The AbstractClientAlarmTableModel for the list of alarms on the
     *            client
     * @param comp
     *            The owning component for a dialog.
     * @param task
     *            Progress message to display.
     * @param selectedIDs
     *            List of Alarm IDs to clear.
     */
    public ClearAlarmActionTask(AbstractClientAlarmTableModel catm,
                                Component comp,
                                String task,
                                List selectedIDs) {
        super(catm, comp, task, selectedIDs);
    }

    /**
     * Thread run method for performing clearing alarms.
     * 
     * @see com.rendato.util.thread.ThreadTask#threadRun()
     */
    public void threadRun() {
        // No server call for an empty selection. swingRun then finds results null and only reports
        // errorMessage.
        if (selectedIDs.size() == 0) {
            return;
        }

        try {
            Serializable[] ids = makeAlarmIDArray(selectedIDs);
            results = ClientAlarmAPI.clearAlarms(ids);
        } catch (Throwable e) {
            errorMessage = e.getMessage();
        }
    }

    /**
     * Swing thread run method for performing clearing alarms.
     * 
     * @see com.rendato.util.thread.ThreadTask#swingRun()
     */
    public void swingRun() {
        if (errorMessage == null && results != null) {
            int index = 0;

            // Results are matched to selectedIDs by position. index is moved back on each removal
            // so it keeps pointing into the shrinking list. For example, with ids [a,b,c] and a
            // failing, a is removed, index returns to 0, and the next result reads b.
            for (int i = 0; i < results.length; i++) {
                Serializable id = (Serializable) selectedIDs.get(index);

                // Status 2 marks a failed clear.
                if (results[i].getStatus() == 2) {
                    concatAlarmError(id, results[i].getReason());
                    selectedIDs.remove(id);
                    index = index - 1;
                }

                if (catm.getDelayedClearedFlag()) {
                    // Here we remove the cleared alarms from the selectedIDs list so
                    // that the front end table does not remove the rows, unless
                    // the delayed clear flag is set to false.
                    Alarm alarm = (Alarm) catm.getRowObjectByID(id);
                    Boolean pendingFlag =
                        (Boolean) alarm.getValueByAttrID(AlarmAttrID.PENDING_CLEAR_FLAG);

                    if (pendingFlag == null || !pendingFlag.booleanValue()) {
                        if (selectedIDs.remove(id)) {
                            index = index - 1;
                        }
                    }
                }
                ++index;
            }

            // Only the IDs left after failures and kept rows are removed from the table.
            if (selectedIDs.size() > 0) {
                // Remove entries from the table model.
                catm.removeAlarms(selectedIDs);
            }
        }

        // Runs in every case, including an empty selection.
        showErrorMessage();
    }
}
