/*
 * Shows the services affected by the alarm currently selected in an alarm tab, building the table
 * from that alarm's priority collection. update registers the panel on the window bus once,
 * rebuilds the table only when a different non-null alarm ID arrives, and then sets the status
 * border from the domain ID. resetTable reads priorities from alarmModel when the alarm has a row
 * there. Otherwise it fetches the alarm through the shared ClientAlarmIDListDataModel, passing
 * this panel as listener. Extended priorities, when obtained, replace the plain ones. Callbacks
 * for the current alarm rebuild the table, and clear stops listening on the retriever.
 */
package com.ca.sam.client.alarm;

import com.rendato.spectrum.app.alarm.client.ClientAlarmAPI;
import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListDataModel;
import com.rendato.spectrum.app.alarm.client.ClientAlarmIDListListener;
import com.rendato.spectrum.app.alarm.client.group.AlarmTabRenderContext;
import com.rendato.spectrum.app.alarm.client.group.SelectedAlarmChangedListener;
import com.rendato.spectrum.app.alarm.common.Alarm;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.alarm.common.ExtendedServicePriority;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.ca.sam.common.ServicePriority;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class AlarmImpactTabPanel extends AbstractImpactTabPanel implements SelectedAlarmChangedListener,
        ClientAlarmIDListListener {
    private static final long serialVersionUID = 1L;

    /**
     * Alarm whose impact the table shows; null before the first update with an alarm ID and after
     * clear, and every callback ignores events while it is null.
     */
    private Serializable currentAlarmID;

    /**
     * Keeps registration on the window bus to the first update, so later updates do not register
     * the panel again.
     */
    private boolean registered = false;

    /**
     * Set only when resetTable had to fetch the alarm itself; while non-null the panel listens for
     * the current ID, so listening must be stopped before switching alarms or clearing.
     */
    private ClientAlarmIDListDataModel alarmRetriever;

    public AlarmImpactTabPanel(ApplicationContext context, String id) throws ContextException {
        super(context, id);
    }

    @Override
    public void update(TabRenderContext tabRenderContext) {
        if (!registered) {
            registered = true;
            WindowBus bus = WindowBus.getBus(null);
            bus.registerMessageListener(this);
        }

        // Test if the alarm has changed
        Serializable newAlarmID = (Serializable) tabRenderContext.getAttrValue(AlarmAttrID.ALARM_ID);
        // A null ID keeps the previous alarm and table, and a repeated equal ID does not reload;
        // only a new, different ID rebuilds.
        if (newAlarmID != null && (currentAlarmID == null || !newAlarmID.equals(currentAlarmID))) {
            // Stops callbacks for the old alarm and drops the retriever, so resetTable fetches a
            // fresh one if the new alarm is not in alarmModel.
            if (alarmRetriever != null && currentAlarmID != null) {
                alarmRetriever.stopListening(Collections.singletonList(currentAlarmID), this);
                alarmRetriever = null;
            }
            currentAlarmID = newAlarmID;
            resetTable();
        }

        // Set the status border from the alarm's domain ID
        long currentDomainID = 0;
        // The border uses domain 0 when no alarm is selected or the domain attribute is missing.
        if (currentAlarmID != null) {
            Number domainID = (Number) tabRenderContext.getAttrValue(AttributeID.DOMAIN_ID);
            if (domainID != null) {
                currentDomainID = domainID.longValue();
            }
        }
        setStatusBorder(currentDomainID);
    }

    /**
     * Set the table contents to reflect the current alarm
     */
    private void resetTable() {
        if (currentAlarmID == null) {
            return;
        }

        // remove all old entries
        tableModel.removeAllRows();

        Collection priorities = null;

        // Latch CI id priorities, or go fetch them
        int row = alarmModel.getRowById(currentAlarmID);
        // A row index of 0 or more means alarmModel already holds the alarm, so its priority
        // column is read directly and no retriever is subscribed.
        if (row >= 0) {
            priorities = (Collection) alarmModel.getValueByAttrID(row, AlarmAttrID.PRIORITY);

            List<ExtendedServicePriority> extendedPriorities = null;
            // Any failure of the extended lookup is printed and treated as no result, leaving the
            // plain priorities in use.
            try {
                extendedPriorities = ClientAlarmAPI.getExtendedPriority(currentAlarmID);
            } catch (Throwable e) {
                extendedPriorities = null;
                e.printStackTrace();
            }

            // In this branch any non-null list, even an empty one, replaces the plain priorities,
            // while the fetch branch below needs at least one entry.
            if (extendedPriorities != null) {
                priorities = convertExtendedPriorities(extendedPriorities);
            }
        } else {
            try {
                // If the shared model cannot be obtained the method returns with the rows already
                // removed, so the table stays empty and nothing listens.
                this.alarmRetriever = (ClientAlarmIDListDataModel) ContextFactory.getContextObject(
                        "com.rendato.alarm.ClientAlarmIDListDataModel", "global", context);
            } catch (ContextException e) {
                return;
            }

            // Add the attribute needed to look up entries in the alarm & get it now
            this.alarmRetriever.addAttributes(new ArrayList(Collections.singletonList(Integer.valueOf(AlarmAttrID.PRIORITY))));
            // Hold an AttributeColumnMap for lookup of attributes
            AttributeColumnMap acm = this.alarmRetriever.getAttrColumnMap();

            // The panel is passed as listener here, which is why update and clear later call
            // stopListening with this panel and the same ID.
            Alarm alarms[] = this.alarmRetriever.getAlarms(Collections.singletonList(currentAlarmID), this);
            // When no alarm comes back, priorities stays null and is handed on as null.
            if (alarms != null && alarms.length > 0) {
                priorities = (Collection) alarms[0].getValueByAttrID(AlarmAttrID.PRIORITY, acm);

                List<ExtendedServicePriority> extendedPriorities = null;
                try {
                    extendedPriorities = ClientAlarmAPI.getExtendedPriority(alarms[0].getAlarmID());
                } catch (Throwable e) {
                    extendedPriorities = null;
                    e.printStackTrace();
                }

                if (extendedPriorities != null && extendedPriorities.size() > 0) {
                    priorities = convertExtendedPriorities(extendedPriorities);
                }
            }
        }

        addImpactedModels(priorities);
    }

    @Override
    public void clear() {
        super.clear();

        // Runs after the superclass clear; with no current alarm the retriever still gets a
        // stopListening call with an empty list.
        if (alarmRetriever != null) {
            List<Serializable> idList = new ArrayList<Serializable>();
            if (currentAlarmID != null) {
                idList.add(currentAlarmID);
            }
            alarmRetriever.stopListening(idList, this);
            alarmRetriever = null;
        }

        currentAlarmID = null;
    }

    @Override
    public void alarmChanged(Object alarmID, AlarmTabRenderContext context, int attrID) {
        // Only a priority change on the current alarm rebuilds the table; other attributes are
        // ignored.
        if (currentAlarmID != null && currentAlarmID.equals(alarmID)) {
            if (attrID == AlarmAttrID.PRIORITY) {
                resetTable();
            }
        }
    }

    @Override
    public void alarmCleared(Object alarmID) {
    }

    @Override
    public void alarmsReinitialized(AlarmTabRenderContext context) {
        // Points the context at the current alarm; a missing ID goes to the empty alarmCleared,
        // otherwise alarmChanged with attrID 0 rebuilds only if 0 equals AlarmAttrID.PRIORITY.
        if (currentAlarmID != null) {
            context.setContext(currentAlarmID);
            if (context.getAttrValue(AlarmAttrID.ALARM_ID) == null) {
                alarmCleared(currentAlarmID);
            } else {
                alarmChanged(currentAlarmID, context, 0);
            }
        }
    }

    @Override
    public void alarmAdded(Alarm a) {
        // Rebuilds when the current alarm arrives or changes in the retriever, for example after
        // the fetch above found nothing yet.
        if (currentAlarmID != null && a.getAlarmID().equals(currentAlarmID)) {
            resetTable();
        }
    }

    @Override
    public void alarmRemoved(Alarm a) {
    }

    @Override
    public void alarmUpdated(Alarm a) {
        if (currentAlarmID != null && a.getAlarmID().equals(currentAlarmID)) {
            resetTable();
        }
    }

    @Override
    public boolean areYouInterested(Serializable alarmID, CsModelHandle filterMH) {
        // Limits retriever events to the alarm currently shown.
        return currentAlarmID != null && currentAlarmID.equals(alarmID);
    }

    @Override
    public void attributeColumnMapUpdate(AttributeColumnMap newMap) {
    }

    @Override
    public void dispose() {
        WindowBus bus = WindowBus.getBus(null);
        bus.unregisterMessageListener(this);
        super.dispose();
    }

    private Collection<ServicePriority> convertExtendedPriorities(List<ExtendedServicePriority> extendedPriorities) {
        Collection<ServicePriority> priorities = new Vector<ServicePriority>();

        // Each entry maps to a ServicePriority of its service CI ID and priority in list order; an
        // empty list yields an empty Vector.
        for (ExtendedServicePriority esp : extendedPriorities) {
            ServicePriority sp = new ServicePriority(esp.getServiceCIID(), esp.getPriority());
            priorities.add(sp);
        }

        return priorities;
    }
}
