/*
 * A tab panel listing the customers impacted by the selected alarm. On the first update it
 * registers itself as a WindowBus message listener; it then tracks the selected alarm ID and
 * rebuilds the table when the ID changes. resetTable reads CUSTOMER_IMPACT_LIST from the
 * alarmModel row when the alarm is present there. Otherwise it fetches the alarm through a
 * ClientAlarmIDListDataModel from the context, passing this panel as listener. The alarm callbacks
 * rebuild the table for the current alarm, and clear and dispose stop listening and unregister.
 */
package com.ca.sam.client.customer;

import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListDataModel;
import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListListener;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Alarm tab showing the customers impacted by the selected alarm.
 */
public class CustomerImpactTabPanel extends AbstractCustomerImpactTabPanel implements SelectedAlarmChangedListener, ClientAlarmIDListListener {

    private static final long serialVersionUID = 1L;
    /**
     * Null means nothing is shown, and every alarm callback then does nothing.
     */
    private Serializable currentAlarmID;
    /**
     * Makes sure the panel registers with the bus once; dispose unregisters it.
     */
    private boolean registered = false;
    /**
     * Set only while the panel listens for an alarm absent from alarmModel; it must be told to
     * stop before the alarm changes.
     */
    private ClientAlarmIDListDataModel alarmRetriever;
    
    /**
     * Creates the tab panel.
     */
    public CustomerImpactTabPanel(ApplicationContext context, String id) throws ContextException {
        super(context, id);
    }

    /**
     * Updates the tab from the given render context.
     *
     * @param tabRenderContext the render context to get the data from
     */
    public void update(TabRenderContext tabRenderContext) {
        // Registration happens lazily on the first update rather than in the constructor.
        if (!registered) {
            registered = true;
            WindowBus bus = WindowBus.getBus(null);
            bus.registerMessageListener(this);
        }
        // 73628: alarm ID attribute
        Serializable newAlarmID = (Serializable) tabRenderContext.getAttrValue(AlarmAttrID.ALARM_ID);
        // Only a new non-null ID triggers a rebuild. A null ID keeps the previous alarm on screen.
        if (newAlarmID != null && ((currentAlarmID == null) ||
                !newAlarmID.equals(currentAlarmID))) {
            // Stops listening for the old alarm so the retriever no longer delivers callbacks for
            // it.
            if (alarmRetriever != null && currentAlarmID != null) {
                alarmRetriever.stopListening(Collections.singletonList(currentAlarmID), this);
                alarmRetriever = null;
            }
            currentAlarmID = newAlarmID;
            resetTable();
        }

        // Domain 0 is used when no alarm is shown or the context lacks a domain ID.
        long currentDomainID = 0;

        if (currentAlarmID != null) {
            Number domainID = (Number) tabRenderContext.getAttrValue(AttributeID.DOMAIN_ID);
            if (domainID != null) {
                currentDomainID = domainID.longValue();
            }
        }

        setStatusBorder(currentDomainID);
    }

    private void resetTable() {
        if (currentAlarmID == null) {
            return;
        }
        // The old rows are removed before the new impact list is added.
        tableModel.removeAllRows();
        // so the table has nothing in it...
        // see if we already have this data in our alarm list
        int row = alarmModel.getRowById(currentAlarmID);
        Collection priorities = null;
        if (row >= 0) {
            alarmModel.getValueByAttrID(row, AlarmAttrID.CUSTOMER_IMPACT_COUNT);
            priorities = (Collection) alarmModel.getValueByAttrID(row, AlarmAttrID.CUSTOMER_IMPACT_LIST);
        } else {
            // alarm not currently in the alarm list - need to get the attributes from DS
            try {
                // If the retriever cannot be obtained, the table is left empty.
                alarmRetriever = (ClientAlarmIDListDataModel) ContextFactory.getContextObject(
                        "com.rendato.alarm.ClientAlarmIDListDataModel", "global", context);
            } catch (ContextException e) {
                return;
            }
            // Asks the retriever to include the impact list before fetching, so the returned alarm
            // carries it.
            alarmRetriever.addAttributes(new ArrayList<Integer>(Collections.singletonList(AlarmAttrID.CUSTOMER_IMPACT_LIST)));
            AttributeColumnMap acm = alarmRetriever.getAttrColumnMap();
            Alarm[] alarms = alarmRetriever.getAlarms(Collections.singletonList(currentAlarmID), this);
            if ((alarms != null) && (alarms.length > 0)) {
                // Only the first returned alarm is read; priorities stays null when none is
                // returned.
                priorities = (Collection) alarms[0].getValueByAttrID(AlarmAttrID.CUSTOMER_IMPACT_LIST, acm);
            }
        }

        addImpactedModels(priorities);
    }

    @Override
    public void clear() {
        super.clear();
        if (alarmRetriever != null) {
            List<Serializable> idList = new ArrayList<Serializable>();
            if (currentAlarmID != null) {
                idList.add(currentAlarmID);
            }
            // stopListening is called even when no alarm is current, with an empty list.
            alarmRetriever.stopListening(idList, this);
            alarmRetriever = null;
        }
        currentAlarmID = null;
    }

    public void alarmChanged(Object alarmID, AlarmTabRenderContext context, int attrID) {
        if (currentAlarmID != null && currentAlarmID.equals(alarmID)) {
            if (attrID == AlarmAttrID.CUSTOMER_IMPACT_LIST) {
                resetTable();
            }
        }
    }

    public void alarmCleared(Object alarmID) {
    }

    /**
     * Re-points the context at the current alarm. A missing ALARM_ID is treated as cleared;
     * otherwise it is passed on as a change with attribute 0.
     */
    public void alarmsReinitialized(AlarmTabRenderContext context) {
        if (currentAlarmID != null) {
            context.setContext(currentAlarmID);
            if (context.getAttrValue(AlarmAttrID.ALARM_ID) == null) {
                // then we've cleared.
                alarmCleared(currentAlarmID);
            } else {
                // notify of a change.
                alarmChanged(currentAlarmID, context, 0);
            }
        }
    }

    public void alarmAdded(Alarm alarm) {
        if (currentAlarmID != null && alarm.getAlarmID().equals(currentAlarmID)) {
            resetTable();
        }
    }

    public void alarmRemoved(Alarm alarm) {
    }

    public void alarmUpdated(Alarm alarm) {
        if (currentAlarmID != null && alarm.getAlarmID().equals(currentAlarmID)) {
            resetTable();
        }
    }

    // ======================== ClientAlarmIDListListener methods ================================
    public boolean areYouInterested(Serializable alarmID, CsModelHandle filterMH) {
        // The retriever asks this; only the alarm currently shown is wanted.
        return currentAlarmID != null && currentAlarmID.equals(alarmID);
    }

    public void attributeColumnMapUpdate(AttributeColumnMap newMap) {
        // no attributes are added
    }
    
    @Override
    public void dispose() {
        // Unregisters from the bus before the superclass disposes the panel.
        WindowBus bus = WindowBus.getBus(null);
        bus.unregisterMessageListener(this);
        super.dispose();
    }

}
