/*
 * Shows the symptom list of the selected alarm in the same way as the root-cause panel. The
 * constructor takes the shared ClientAlarmIDListDataModel into the inherited alarmRetriever, and
 * update stores the latest render context and registers on the window bus once. On a new alarm ID
 * it publishes the model object in session scope and rebuilds from getSymptomListForContext. A
 * null ID empties the table and clears the search. Every add, remove, update or change event
 * rebuilds the table from the stored context while an alarm is shown.
 */
package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListDataModel;
import com.rendato.spectrum.app.alarm.client.group.AlarmTabRenderContext;
import com.rendato.spectrum.app.alarm.client.group.SelectedAlarmChangedListener;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;

import java.io.Serializable;

public class AlarmSymptomTabPanel extends AbstractRootCauseTabPanel implements SelectedAlarmChangedListener {
    private static final long serialVersionUID = 1L;

    /**
     * Null before the first alarm, after a null alarm ID and after clear; the event callbacks do
     * nothing while it is null.
     */
    private Object currentAlarmID;

    private boolean registered = false;

    /**
     * Last context passed to update; callbacks rebuild from it rather than from the context they
     * receive.
     */
    private TabRenderContext tabRenderContext;

    public AlarmSymptomTabPanel(ApplicationContext context, String id) throws ContextException {
        super(context, id);

        // Taken eagerly, so a ContextException propagates out of the constructor.
        alarmRetriever = (ClientAlarmIDListDataModel) ContextFactory.getContextObject(
                "com.rendato.alarm.ClientAlarmIDListDataModel", "global", context);
    }

    @Override
    public void update(TabRenderContext tabRenderContext) {

        // Stored on every update, even for an unchanged alarm, so rebuilds use current attribute
        // values.
        this.tabRenderContext = tabRenderContext;

        if (!registered) {
            registered = true;
            WindowBus bus = WindowBus.getBus(null);
            bus.registerMessageListener(this);
        }

        Object newAlarmID = tabRenderContext.getAttrValue(AlarmAttrID.ALARM_ID);
        if (newAlarmID != null) {
            // Reselecting the same alarm leaves the table and search text untouched.
            if (currentAlarmID == null || !newAlarmID.equals(currentAlarmID)) {
                // Published in session scope under this key before the rebuild; currentMH gets the
                // same value cast to CsModelHandle.
                context.setObject("alarm.CONTAINER_SERVICE_ID", "session", tabRenderContext
                        .getAttrValue(AttributeID.MODEL_OBJECT));
                currentMH = (CsModelHandle) tabRenderContext.getAttrValue(AttributeID.MODEL_OBJECT);
                currentAlarmID = newAlarmID;
                // Drops search text from the previous alarm before the new list is shown.
                toolBar.clearSearchInput();
                resetSymptomTable(getSymptomListForContext(tabRenderContext));
            }
        } else {
            // A null alarm ID empties the table and forgets currentAlarmID, so the same alarm
            // reloads when it is selected again.
            tableModel.clear();
            toolBar.clearSearchInput();
            currentAlarmID = null;
        }

        // Set the status border from the alarm's domain ID
        long currentDomainID = 0;
        if (currentAlarmID != null) {
            Number domainID = (Number) tabRenderContext.getAttrValue(AttributeID.DOMAIN_ID);
            if (domainID != null) {
                currentDomainID = domainID.longValue();
            }
        }
        setStatusBorder(currentDomainID);
    }

    @Override
    public void clear() {
        super.clear();
        this.currentAlarmID = null;
    }

    @Override
    public void alarmChanged(Object alarmID, AlarmTabRenderContext context, int attrID) {
        if (this.currentAlarmID != null && tabRenderContext != null) {
            resetSymptomTable(getSymptomListForContext(tabRenderContext));
        }
    }

    @Override
    public void alarmCleared(Object alarmID) {
        // Marks the render context cleared and retitles the tab only for the current alarm; the
        // table is not rebuilt.
        if (this.currentAlarmID != null && this.currentAlarmID.equals(alarmID)) {
            if (alarmRenderContext.isValid()) {
                alarmRenderContext.setCleared();
                fireTabPanelTitleChange(alarmRenderContext.toString());
            }
        }
    }

    @Override
    public void alarmsReinitialized(AlarmTabRenderContext context) {
        if (currentAlarmID != null) {
            // Re-targets the context at the current alarm and treats a missing ID as cleared,
            // otherwise rebuilds.
            context.setContext(currentAlarmID);
            if (context.getAttrValue(AlarmAttrID.ALARM_ID) == null) {
                alarmCleared(currentAlarmID);
            } else {
                alarmChanged(currentAlarmID, context, 0);
            }
        }
    }

    @Override
    public void dispose() {
        // Undoes the bus registration made on the first update.
        WindowBus bus = WindowBus.getBus(null);
        bus.unregisterMessageListener(this);
        super.dispose();
    }

    @Override
    public void alarmAdded(Alarm a) {
        if (this.currentAlarmID != null && tabRenderContext != null) {
            resetSymptomTable(getSymptomListForContext(tabRenderContext));
        }
    }

    @Override
    public void alarmRemoved(Alarm a) {
        if (this.currentAlarmID != null && tabRenderContext != null) {
            resetSymptomTable(getSymptomListForContext(tabRenderContext));
        }
    }

    @Override
    public void alarmUpdated(Alarm a) {
        if (this.currentAlarmID != null && tabRenderContext != null) {
            resetSymptomTable(getSymptomListForContext(tabRenderContext));
        }
    }

    @Override
    public boolean areYouInterested(Serializable alarmID, CsModelHandle filterMH) {
        // Accepts every alarm, so any alarm event reaches this panel and rebuilds the list.
        return true;
    }

    @Override
    public void attributeColumnMapUpdate(AttributeColumnMap newMap) {
    }
}
