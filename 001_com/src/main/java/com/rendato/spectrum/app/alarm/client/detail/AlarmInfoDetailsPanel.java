/*
 * A tab panel that shows the details of one selected alarm and keeps them current. update reloads
 * the data model only when the render context holds exactly one item whose alarm ID differs from
 * the last one, and it sets the status border from the domain ID. Change, clear and reinitialize
 * messages are acted on only when they concern lastAlarmID. The panel registers on the window bus
 * at its first update and unregisters in dispose.
 */
package com.rendato.spectrum.app.alarm.client.detail;

import com.rendato.spectrum.app.alarm.client.group.AlarmTabRenderContext;
import com.rendato.spectrum.app.alarm.client.group.SelectedAlarmChangedListener;
import com.rendato.spectrum.app.alarm.common.AlarmAttrID;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusTabPanel;
import com.rendato.spectrum.app.swing.tab.render.TabRenderContext;
import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.widget.JPreferenceScrollPane;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.details.AbstractInfoViewDataModel;
import com.rendato.spectrum.app.topo.client.details.JDetailsView;
import com.rendato.spectrum.app.topo.client.details.JRefreshableDetailsHeaderPanel;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.context.ApplicationContext;

/**
 * This panel displays the alarm info details
 */
public class AlarmInfoDetailsPanel extends ServiceStatusTabPanel implements SelectedAlarmChangedListener, Disposable {
    private static final long serialVersionUID = 1L;

    /** dataModel and view */
    private ClientAlarmInfoViewDataModel alarmDataModel;
    private JDetailsView detailsView;

    /** Set to true when object has registered to receive messages */
    private boolean registered = false;

    /** Contains the alarm id */
    private Object lastAlarmID = null;


    /**
     * Constructor
     *
     * @param context Application context
     */
    public AlarmInfoDetailsPanel(ApplicationContext context, String id) {
        // Uses the topo sub-application context, which becomes this.context for the data model and
        // the view.
        super(context.getSubAppContext("topo"), id, ServiceStatusItem.LANDSCAPE_SERVICE);
        // A failure while building the model or the view is printed, and the fields not yet
        // assigned stay null.
        try {
            alarmDataModel = new ClientAlarmInfoViewDataModel(this.context, "view-alarmdetails-config");
	    // The model is started before the view receives it.
	    alarmDataModel.start(this.context);
            detailsView = new JDetailsView(this.context);
            detailsView.setModel(alarmDataModel);

            add(new JPreferenceScrollPane(detailsView));
        } catch (Exception e) {
            e.printStackTrace();
        }

        detailsView.setPrintableName("com.rendato.spectrum.app.alarm.client.AlarmDetailsTab");
    }


    /**
     * @see com.rendato.spectrum.app.swing.tab.JTabPanel#update(TabRenderContext)
     */
    public void update(TabRenderContext renderContext) {
        // Registration is deferred to the first update and is done once.
        if (!registered) {
            registered = true;
            WindowBus bus = WindowBus.getBus(null);
            bus.registerMessageListener(this);
        }

        Object new_alarm_id = null;

        // With zero or several contexts, new_alarm_id stays null and the previous alarm stays on
        // display.
        if (renderContext.getContextCount() == 1) {
            new_alarm_id = renderContext.getAttrValue(AlarmAttrID.ALARM_ID);
        }

        // The model is rebuilt only for a different alarm. Repeated updates for the same alarm
        // keep the current view and refresh only the border.
        if (new_alarm_id != null && (lastAlarmID == null || !new_alarm_id.equals(lastAlarmID))) {
            this.renderContext = renderContext;
            lastAlarmID = new_alarm_id;
            alarmDataModel.update(renderContext);
            detailsView.setModel(alarmDataModel);
        }

        // With no alarm shown yet, or no domain ID in the context, the border is set for domain 0.
        // Once some alarm has been shown, the domain is read from the incoming context even when
        // that context holds several items.
        long currentDomainID = 0;

        if (lastAlarmID != null) {
            Number domainID = (Number)renderContext.getAttrValue(AttributeID.DOMAIN_ID);
            if (domainID != null) {
                currentDomainID = domainID.longValue();
            }
        }

        setStatusBorder(currentDomainID);
    }


    /**
     * @see com.rendato.spectrum.app.swing.tab.AbstractTabPanel#clear()
     */
    public void clear() {
        // Clearing lastAlarmID makes the next update reload even the same alarm, and stops the
        // listener methods from acting until then.
        detailsView.clear();
        lastAlarmID = null;
    }


    /**
     * @see com.rendato.spectrum.app.swing.util.Disposable#dispose()
     */
    public void dispose() {
        // Unregisters even if update never ran and the panel never registered.
        WindowBus bus = WindowBus.getBus(null);
        bus.unregisterMessageListener(this);
        Disposer.defaultDispose(this);
    }


    /**
     * @see com.rendato.spectrum.app.alarm.client.group.SelectedAlarmChangedListener#alarmChanged(Object,
     * AlarmTabRenderContext,int)
     */
    public void alarmChanged(Object alarmID, AlarmTabRenderContext context, int attrID) {
        // For the shown alarm, refreshes the sub-views and the header's field panel in place.
        // attrID is used only in the debug log.
        if (lastAlarmID != null && lastAlarmID.equals(alarmID)) {
            if (AbstractInfoViewDataModel.debugOn()) {
                AbstractInfoViewDataModel.log("Updating: " + alarmDataModel.getMH() + " for attr " + Attribute.toString(attrID));
            }

            alarmDataModel.updateSubViews();
            JRefreshableDetailsHeaderPanel header = detailsView.getHeaderPanel();
            if (header != null) {
                header.updateFieldPanel();
            }
        }
    }


    /**
     * @see com.rendato.spectrum.app.alarm.client.group.SelectedAlarmChangedListener#alarmCleared(Object)
     */
    public void alarmCleared(Object alarmID) {
        if (lastAlarmID != null && lastAlarmID.equals(alarmID)) {
            // Marks the stored render context as cleared and fires a title change with the
            // context's new string form.
            if (renderContext != null && renderContext.isValid() && renderContext instanceof AlarmTabRenderContext) {
                ((AlarmTabRenderContext)renderContext).setCleared();
                fireTabPanelTitleChange(renderContext.toString());
            }
        }
    }


    /**
     * @see com.rendato.spectrum.app.alarm.client.group.SelectedAlarmChangedListener#alarmsReinitialized(AlarmTabRenderContext)
     */
    public void alarmsReinitialized(AlarmTabRenderContext context) {
        if (lastAlarmID != null) {
            // Repoints the shared context at the shown alarm. A missing alarm ID there is handled
            // as a clear; otherwise it is handled as a change with attribute 0.
            context.setContext(lastAlarmID);
            if (context.getAttrValue(AlarmAttrID.ALARM_ID) == null) {
                alarmCleared(lastAlarmID);
            } else {
                alarmChanged(lastAlarmID, context, 0);
            }
        }
    }
}
