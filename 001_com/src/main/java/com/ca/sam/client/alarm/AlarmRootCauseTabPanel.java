/*
 * Shows the root-cause list of the selected alarm. The constructor takes the shared
 * ClientAlarmIDListDataModel into the inherited alarmRetriever, and update stores the latest
 * render context and registers on the window bus once. On a new alarm ID, update publishes the
 * model object in session scope, clears the search input and rebuilds the table from
 * getRCListForContext. A null ID empties the table. Because areYouInterested accepts every alarm,
 * each add, remove, update or change event rebuilds the whole table from the stored render context
 * while an alarm is shown.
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

public class AlarmRootCauseTabPanel extends AbstractRootCauseTabPanel implements SelectedAlarmChangedListener {
    private static final long serialVersionUID = 1L;

    /**
     * Null before the first alarm, after a null alarm ID and after clear; while null, the event
     * callbacks do nothing.
     */
    private Object currentAlarmID;

    private boolean registered = false;

    /**
     * Last context passed to update; callbacks rebuild from it rather than from the context they
     * receive.
     */
    private TabRenderContext tabRenderContext;

    public AlarmRootCauseTabPanel(ApplicationContext context, String id) throws ContextException {
        super(context, id);

        // Taken eagerly, so a ContextException here propagates and the panel is not constructed.
        alarmRetriever = (ClientAlarmIDListDataModel) ContextFactory.getContextObject(
                "com.rendato.alarm.ClientAlarmIDListDataModel", "global", context);
    }

    @Override
    public void update(TabRenderContext tabRenderContext) {

        // Stored on every update, even when the alarm is unchanged, so later rebuilds see the
        // newest attribute values.
        this.tabRenderContext = tabRenderContext;

        if (!registered) {
            registered = true;
            WindowBus bus = WindowBus.getBus(null);
            bus.registerMessageListener(this);
        }

        Object newAlarmID = tabRenderContext.getAttrValue(AlarmAttrID.ALARM_ID);
        if (newAlarmID != null) {
            // The same alarm selected again keeps the current table and search text.
            if (currentAlarmID == null || !newAlarmID.equals(currentAlarmID)) {
                // Published in session scope under this key before the rebuild; currentMH takes
                // the same value cast to CsModelHandle.
                context.setObject("alarm.CONTAINER_SERVICE_ID", "session", tabRenderContext
                        .getAttrValue(AttributeID.MODEL_OBJECT));
                currentMH = (CsModelHandle) tabRenderContext.getAttrValue(AttributeID.MODEL_OBJECT);
                currentAlarmID = newAlarmID;
                // Clears search text so a filter typed for the previous alarm does not apply to
                // the new list.
                toolBar.clearSearchInput();
                resetRootCauseTable(getRCListForContext(tabRenderContext), tabRenderContext);
            }
        } else {
            // A null alarm ID empties the table and resets currentAlarmID. The border step below
            // therefore skips attribute 76204.
            tableModel.clear();
            currentAlarmID = null;
            toolBar.clearSearchInput();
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
            resetRootCauseTable(getRCListForContext(tabRenderContext), tabRenderContext);
        }
    }

    @Override
    public void alarmCleared(Object alarmID) {
        // Only the current alarm counts; it marks the inherited render context cleared and pushes
        // its text as the tab title, leaving the table as it is.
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
            // Points the context at the current alarm; a missing ID means the alarm is gone,
            // otherwise the table is rebuilt.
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
        WindowBus bus = WindowBus.getBus(null);
        // Undoes the registration made on the first update before the superclass disposes the
        // panel.
        bus.unregisterMessageListener(this);
        super.dispose();
    }

    @Override
    public void alarmAdded(Alarm a) {
        if (this.currentAlarmID != null && tabRenderContext != null) {
            resetRootCauseTable(getRCListForContext(tabRenderContext), tabRenderContext);
        }
    }

    @Override
    public void alarmRemoved(Alarm a) {
        if (this.currentAlarmID != null && tabRenderContext != null) {
            resetRootCauseTable(getRCListForContext(tabRenderContext), tabRenderContext);
        }
    }

    @Override
    public void alarmUpdated(Alarm a) {
        if (this.currentAlarmID != null && tabRenderContext != null) {
            resetRootCauseTable(getRCListForContext(tabRenderContext), tabRenderContext);
        }
    }

    @Override
    public boolean areYouInterested(Serializable alarmID, CsModelHandle filterMH) {
        // Accepts every alarm, so events for unrelated alarms also reach the panel and trigger
        // rebuilds.
        return true;
    }

    @Override
    public void attributeColumnMapUpdate(AttributeColumnMap newMap) {
    }
}
