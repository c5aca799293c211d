/*
 * Shows the details of the item selected in the event console. It listens on the window bus; when
 * a message for EVENT_DETAIL_ID arrives, changeContext reads the selected object from the
 * application scope of the sent context. It then rebuilds the inherited details table from an
 * event record, a connector record or a folder detail map. Each rebuild also stores a tab title in
 * currentTitle and announces it, and the ancestor listener announces it again whenever the panel
 * gains an ancestor. A connector selection is also published to other listeners under
 * EventPolicyID. The registration made in the constructor is undone by dispose.
 */
package com.ca.sam.client.event.console;

import com.rendato.spectrum.app.swing.util.Disposable;
import com.rendato.spectrum.app.swing.util.Disposer;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.DefaultApplicationContext;
import com.rendato.util.ObjRowList;
import com.rendato.util.ObjectRowList;
import com.ca.sam.client.event.EventContextListener;
import com.ca.sam.client.event.EventContextMessage;
import com.ca.sam.client.event.EventManagementUtil;
import com.ca.sam.common.event.EventAttrID;
import com.ca.sam.common.event.EventConnectorRecord;
import com.ca.sam.common.event.EventRecord;
import com.ca.sam.common.event.EventUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Detail tab panel showing event, connector or folder details
 *
 */
public class EventDetailTabPanel extends AbstractEventDetailTabPanel implements EventContextListener, Disposable
{
    /**
     * Object ID this panel answers to in changeContext, and also the key under which the selected
     * object is read from the context.
     */
    protected static final String EVENT_DETAIL_ID = "EventDetailID";
    /**
     * Last announced title, kept so it can be sent again when the panel is re-added to a
     * container.
     */
    private String currentTitle = "";
    /**
     * Shared context; connector selections are written into it before they are broadcast.
     */
    protected ApplicationContext appContext;
    

    public EventDetailTabPanel(ApplicationContext appContext, String compID) {
        super(appContext, compID);
        this.appContext = appContext;
        detailsView.setPrintableName("com.ca.sam.client.event.console.EventDetailTab");
        // Registers with the window bus; dispose removes this registration.
        WindowBus bus = WindowBus.getBus(null);
        bus.registerMessageListener(this);

        addAncestorListener(new AncestorListener() {

            public void ancestorRemoved(AncestorEvent event) {

            }

            public void ancestorMoved(AncestorEvent event) {

            }

            // Re-sends the stored title each time the panel gains an ancestor, so the tab shows
            // the current selection's title after it is re-added.
            public void ancestorAdded(AncestorEvent event) {
                fireTabPanelTitleChange(currentTitle);
            }
        });
    }

    /**
     * Uses the raw map, or the normal map when the raw map is empty. The tab title comes from the
     * Summary entry of whichever map was used, or is an empty string when there is none. A null
     * event clears both the table and the title.
     */
    private void updateEventDetails(EventRecord event) {

        detailsViewTableModel.removeAllRows();
        if (event != null) {
            AttributeColumnMap acm = detailsViewTableModel.getAttrColumnMap();
            List<ObjRowList> addRowList = new ArrayList<ObjRowList>();

            HashMap<String, Object> eventMap = event.getRawMap();
            Set<String> eventKeys = eventMap.keySet();

            // if no raw map 
            if(eventKeys.isEmpty()) {
                eventMap = event.getNormalMap();
                eventKeys = eventMap.keySet();
            }
            // build table 
            updateRowWithMap(acm, addRowList, eventMap, eventKeys);

            detailsViewTableModel.addRowsAndFire(addRowList);

            Object summary = eventMap.get(EventAttrID.normalTokenEnum.Summary.toString());
            currentTitle = summary == null ? "" : summary.toString();
            fireTabPanelTitleChange(currentTitle);
        } else {
            currentTitle = "";
            fireTabPanelTitleChange(currentTitle);
        }

        detailsView.repaint();
    }

    /* populates table given event map; column 1 holds the name, column 2 the value */
    private void updateRowWithMap(AttributeColumnMap acm, List<ObjRowList> addRowList, HashMap<String, Object> eventMap, Set<String> eventKeys) {
        // Every value is cast to String for the connector-name replacement, so a value of any
        // other type throws ClassCastException. Labels come from EventTablePanel's resources.
        for (String propKey : eventKeys) {
            Object propValue = eventMap.get(propKey);
            // need to convert if "Connector"
            propValue =  EventManagementUtil.replaceConnecterEnum(propKey,(String)propValue);
            ObjRowList orl = new ObjectRowList(propKey);
            orl.setAt(acm.getColumnIndex(1), EventManagementUtil.getString(EventTablePanel.class, propKey));
            orl.setAt(acm.getColumnIndex(2), propValue.toString());
            addRowList.add(orl);
        }
    }
    
    /* populates table from connector record */
    private void updateConnectorDetails(EventConnectorRecord connRec) {

        // The record is stored in the shared context before the broadcast, so listeners that read
        // EventPolicyID from the context on receipt find this record.
        detailsViewTableModel.removeAllRows();
        if (connRec != null) {
            // broadcast the selected connector record under the policy id
            EventContextMessage changedMessage = new EventContextMessage("EventPolicyID",appContext);
            appContext.setObject("EventPolicyID","application",(Object)connRec);
            WindowBus.broadcast(null,changedMessage);

            
            AttributeColumnMap acm = detailsViewTableModel.getAttrColumnMap();
            List<ObjRowList> addRowList = new ArrayList<ObjRowList>();

            HashMap<String, Object> eventMap = connRec.getConnMap();
            Set<String> eventKeys = eventMap.keySet();
            for (String propKey : eventKeys) {
                Object propValue = eventMap.get(propKey);
                ObjRowList orl = new ObjectRowList(propKey);
                orl.setAt(acm.getColumnIndex(1), EventManagementUtil.getString(EventTablePanel.class, propKey));
                orl.setAt(acm.getColumnIndex(2), propValue.toString());
                addRowList.add(orl);
                // The title is the label for the MdrProduct entry. When the map has no such entry,
                // the title from the previous selection is kept. Values must be non-null because
                // toString is taken.
                if (propKey.equals(EventUtil.CONN_ATTRS_ENUM.MdrProduct.name())) {
                    currentTitle = EventManagementUtil.getUSMLabel(propValue.toString());
                }
            }
            detailsViewTableModel.addRowsAndFire(addRowList);
            fireTabPanelTitleChange(currentTitle);

        } else {
            currentTitle = "";
            fireTabPanelTitleChange(currentTitle);
        }

        detailsView.repaint();
    }
    
    /* populates table from a folder detail map */
    private void updateFolderDetails(HashMap<String,String> detailMap) {

        // Keys are shown as they are, not localized. The title ends up as the last key iterated,
        // so with several entries it depends on the map's iteration order; for a one-entry map it
        // is that single key.
        detailsViewTableModel.removeAllRows();
        if (detailMap != null) {

            AttributeColumnMap acm = detailsViewTableModel.getAttrColumnMap();
            List<ObjRowList> addRowList = new ArrayList<ObjRowList>();

            Set<String> eventKeys = detailMap.keySet();
            for (String propKey : eventKeys) {
                Object propValue = detailMap.get(propKey);
                ObjRowList orl = new ObjectRowList(propKey);
                orl.setAt(acm.getColumnIndex(1), propKey);
                orl.setAt(acm.getColumnIndex(2), propValue.toString());
                addRowList.add(orl);
                currentTitle = propKey.toString();
            }
            detailsViewTableModel.addRowsAndFire(addRowList);
            fireTabPanelTitleChange(currentTitle);
        } else {
            currentTitle = "";
            fireTabPanelTitleChange(currentTitle);
        }

        detailsView.repaint();
    }
 

    /**
     * Returns TRUE only when the ID matches, the context is a DefaultApplicationContext, and the
     * stored object is null or one of the three handled types. A null object clears the table and
     * the title. Any other ID, context or object type leaves the table unchanged and returns
     * FALSE.
     */
    public Boolean changeContext(String objectID, Object context) {
        Object dataObject;
        Boolean retVal = Boolean.FALSE;

        if (EVENT_DETAIL_ID.equals(objectID)) {
            dataObject = null;
            if (context instanceof DefaultApplicationContext) {
                dataObject = ((DefaultApplicationContext) context).getObject(objectID, "application");
                retVal = Boolean.TRUE;
                if (dataObject == null) {
                    updateEventDetails((EventRecord) null);
                } else {
                    if (dataObject instanceof EventRecord) {
                        EventRecord eventRecord = (EventRecord) dataObject;
                        updateEventDetails(eventRecord);
                    } else if (dataObject instanceof EventConnectorRecord) {
                        EventConnectorRecord connRecord = (EventConnectorRecord) dataObject;
                        updateConnectorDetails(connRecord);
                    // folder detail map 
                    } else if (dataObject instanceof HashMap) {
                        HashMap<String,String> detailMap = (HashMap)dataObject;
                        updateFolderDetails(detailMap);
                    } else {
                        retVal = Boolean.FALSE;
                    }
                }
            }
        }
        return retVal;
        }
           
    /**
     * Removes the bus registration made in the constructor, then applies the default disposal.
     */
    public void dispose() {
        WindowBus bus = WindowBus.getBus(null);
        bus.unregisterMessageListener(this);
        Disposer.defaultDispose(this);
    }
    
}
