/*
 * Mirrors connector models from the model repository into the service status table kept by a
 * ServiceStatusListener. start looks up that listener and the repository, then queues init on the
 * thread pool. init begins watching the model type, and on the event thread it adds the current
 * models, enables repository callbacks and registers with the window bus. From then on,
 * modelsAdded, modelsRemoved and attributeChanged keep the rows in step, and serviceStatusChanged
 * resets a domain's connectors when its landscape service changes state. Every raw status passes
 * through getStatusOverride and getStatusLabel before it reaches the table.
 */
package com.ca.sam.client.connector;

import com.rendato.spectrum.app.client.jnlp.ServiceStatusChangedListener;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusItem;
import com.rendato.spectrum.app.client.jnlp.ServiceStatusListener;
import com.rendato.spectrum.app.swing.window.bus.WindowBus;
import com.rendato.spectrum.app.topo.client.repository.ModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.context.ContextObject;
import com.rendato.util.ArrayUtils;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Watches the connector models in the model repository and mirrors their
 * name, version and status into the service status table.
 */

public class ConnectorServiceStatusListener implements ContextObject, ModelTypeListener, ServiceStatusChangedListener {

    /**
     * Service type under which every connector row is added, looked up, updated and removed.
     */
    private static final String CONNECTOR_SERVICE_TYPE = "com.ca.sam.client.connector.sourceName";

    /**
     * Order matters: addConnectorModels reads values by position. Index 0 is the name, 1 the
     * description (shown as version), 2 the status, 3 the IS_MDR flag and 4 the status text.
     * areYouInterested also filters attribute changes by this list.
     */
    private final int[] CONNECTOR_ATTRIDS = new int[] { 
    		AttributeID.MDR_NAME,
    		AttributeID.MODEL_DESCRIPTION,
    		AttributeID.CONNECTOR_STATUS,
	 		AttributeID.IS_MDR,
    		AttributeID.CONNECTOR_STATUS_DESC
    		};

    private static final String s_alwaysConnectedNames[] = {
        "WebServiceForSSA_wsman.ca.com@wsman.ca.com",
        "WebServiceForSSA_rest.ca.com@rest.ca.com"
    };


    /**
     * Matches by substring, so any name that contains one of the listed names counts.
     */
    private static boolean isAlwaysOnline(String name) {
        for (String connectedName : s_alwaysConnectedNames) {
            if (name.contains(connectedName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns 0 for a missing status; connectors whose names are listed
     * above are always reported online (status 3).
     */
    private static int getStatusOverride(String name, Number status) {
        // A null status gives 0 even for listed names. Otherwise a listed name gives 3 whatever
        // the raw value, e.g. raw 5 becomes 3, while an unlisted name keeps 5.
        if (status == null) {
            return 0;
        }

        return isAlwaysOnline(name) ? 3 : status.intValue();
    }

    private ModelRepository modelRep;

    private ServiceStatusListener serviceStatusListener;
    private boolean started;

    public ConnectorServiceStatusListener(ApplicationContext appContext, String id) {
    }

    public void start(ApplicationContext appContext) {
        // Marked started before the lookups, so isStarted returns true even when they throw.
        started = true;
        try {
            serviceStatusListener = (ServiceStatusListener) ContextFactory.constructContextObject(
                    "ServiceStatusListener", "application", appContext);
            modelRep = (ModelRepository) ContextFactory.getContextObject("com.rendato.topo.ModelRepository",
                    "global", appContext);
            // init runs on a pool thread, so the repository watch does not run on the caller's
            // thread.
            ThreadPool.addToGlobalQueue(new ThreadTask() {
                public void performTask() {
                    init();
                }

                public String getName() {
                    return "ConnectorServiceStatusListener";
                }
            });
        } catch (Throwable e) {
            ErrorLog.logExceptionWithStack(e);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void stop() {
    }

    private void init() {
    	
        // runs on a pool thread; the table updates are handed to the AWT queue
        final Model[] models = modelRep.watchModelsOfType(738197504, CONNECTOR_ATTRIDS, this);
        // Repository callbacks are enabled and the bus registration is made only after the initial
        // rows have been added.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                addConnectorModels(models);
                modelRep.enableListener(ConnectorServiceStatusListener.this);

                // register the message listener
                WindowBus bus = WindowBus.getBus(null);
                bus.registerMessageListener(ConnectorServiceStatusListener.this);
            }
        });
    }

    private String getStatusMessage(int status) {
        String tag = "com.ca.sam.client.connector.status." + status;
        return ResourceManager.getString(tag);
    }

    private String getStatusLabel(int status) {
        // Statuses 3 and 0 get no label. Any other status is shown by the text of its key, e.g. 4
        // by that of "com.ca.sam.client.detail.ConnectorStatus.4".
        return (status == 3 || status == 0) ? null : ResourceManager.getString("com.ca.sam.client.detail.ConnectorStatus." + status);
    }

    private void addConnectorModels(Model[] models) {
        for (Model m : models) {
			// Only models whose IS_MDR value is true become rows; a null flag is skipped as well.
			Boolean isMDR = (Boolean) m.getAt(3);
			if (isMDR != null && isMDR) {
                String name = (String) m.getAt(0);
                Number statusNum = (Number) m.getAt(2);
                int status = getStatusOverride(name, statusNum);
                // The last argument is true only for an overridden status of 3. For example, a
                // listed name with raw status 5 is created with true.
                ServiceStatusItem item = new ServiceStatusItem(
                		(String) m.getAt(0),
    					CONNECTOR_SERVICE_TYPE, 
    					m.getMH().getModelHandle(), 
    					true, 
    					status == 3);

                item.setServerVersion((String) m.getAt(1));

                // get the landscape service state
                ServiceStatusItem domainItem =
                        serviceStatusListener.getServiceStateTableModel().getServiceByID(
                                m.getMH().getModelDomainID(), ServiceStatusItem.LANDSCAPE_SERVICE);

                // if the landscape service is down for that domain, we cannot assume the state of the connectors
                // is accurate, so set the status of connectors in that domain to unknown.
                String statusMsg = null;
                // When the domain's landscape service is down, the row is added with no status
                // message and no label.
                if (domainItem != null && domainItem.getServiceState() != null &&
                        domainItem.getServiceState().intValue() ==
                                ServiceStatusItem.DOWN_STATUS.intValue()) {
                    item.setServiceState(ServiceStatusItem.UNKNOWN_STATUS);
                } else {
                    statusMsg = (String) m.getAt(4);
                    item.setServiceStateLabel(getStatusLabel(status));
                }
                serviceStatusListener.addServiceStatusItem(item, statusMsg);
            }
        }
    }

    public void modelsAdded(int mtypeID, List<CsModelHandle> mhList) {
        // get the connector attributes of the new models
        Model[] models = modelRep.getModels(mhList, CONNECTOR_ATTRIDS, this);

        // New models are added under the same rules as the initial load, and then the listener is
        // enabled on the repository again.
        addConnectorModels(models);
        modelRep.enableListener(this);
    }

    public void modelsRemoved(int mtypeID, List<CsModelHandle> mhList) {
        // Each removed model drops the row keyed by the connector type and its handle.
        for (CsModelHandle mh : mhList) {
            serviceStatusListener.removeServiceStatusItem(CONNECTOR_SERVICE_TYPE, mh.getModelHandle());
        }
    }

    //--- ModelTypeListener Interface Methods
    public boolean areYouInterestedInModelType(int mtypeID) {
        // The same model type that init watches.
        return (mtypeID == 738197504);
    }

    public boolean areYouInterested(CsModelHandle mh, Integer attrID) {
        // Any attribute in CONNECTOR_ATTRIDS qualifies; attrID is unboxed here.
        return ArrayUtils.indexOf(CONNECTOR_ATTRIDS, attrID.intValue()) >= 0;
    }

    public void attributeChanged(CsModelHandle mh, int attrID, Object prevValue, Object newValue) {
        // make sure it is a real change!
        if (prevValue == null ? newValue == null : prevValue.equals(newValue)) {
            // Equal values, including both being null, return before anything is sent to the
            // table.
            return;
        }

        String statusMsg = null;
        boolean addLogEntry = false;
        // The update item carries only the type and handle, and each branch then sets just the
        // field that changed. An IS_MDR change matches no branch, so this bare item is sent with
        // no message.
        ServiceStatusItem item = new ServiceStatusItem(CONNECTOR_SERVICE_TYPE, mh.getModelHandle());
        if (attrID == AttributeID.MDR_NAME) {
            item.setMachineName((String) newValue);
        } else if (attrID == AttributeID.MODEL_DESCRIPTION) {
            item.setServerVersion((String) newValue);
        } else if (attrID == AttributeID.CONNECTOR_STATUS) {
            // The name is read from the repository because the override needs it; the status
            // itself comes from newValue. In this array, index 0 is the name, 1 the status and 2
            // the status text.
            Model m = modelRep.getModel(mh, 
            		new int[]{AttributeID.MDR_NAME, AttributeID.CONNECTOR_STATUS, AttributeID.CONNECTOR_STATUS_DESC}, (ModelListener) null);
            String name = (String) m.getAt(0);
            int iStat = getStatusOverride(name, (Number) newValue);
            item.setServiceState(true, iStat == 3);
            item.setServiceStateLabel(getStatusLabel(iStat));

            statusMsg = (String) m.getAt(2);
        } else if (attrID == AttributeID.CONNECTOR_STATUS_DESC) {
        	
            // Here the status is read from the repository at index 1 and the text comes from
            // newValue. Only this branch asks for a log entry.
            Model m = modelRep.getModel(mh, new int[]{AttributeID.MDR_NAME, AttributeID.CONNECTOR_STATUS, AttributeID.CONNECTOR_STATUS_DESC}, (ModelListener) null);
            String name = (String) m.getAt(0);
            int iStat = getStatusOverride(name, (Integer) m.getAt(1));
            item.setServiceState(true, iStat == 3);
            item.setServiceStateLabel(getStatusLabel(iStat));
            statusMsg = (String) newValue;
            addLogEntry = true;
        }


        serviceStatusListener.updateServiceStatusItem(item, statusMsg, addLogEntry);
    }

    //--- ServiceStatusChangedListener Interface Methods

    public void serviceStatusChanged(String serviceType,
                                     long domainID,
                                     String domainName,
                                     Integer status) {
        // A null status cannot be compared, so the call is ignored.
        if (null == status) return;

        // if the landscape service has changed, change the status of all of the connectors for that domain
        if (serviceType.equals(ServiceStatusItem.LANDSCAPE_SERVICE)) {

            // get all connector status
            List<ServiceStatusItem> connList = serviceStatusListener.getServiceStateTableModel().getServicesByType(CONNECTOR_SERVICE_TYPE);
            // Each connector row's model handle is rebuilt from its machine ID so that its domain
            // can be compared with domainID.
            for (ServiceStatusItem item : connList) {
                CsModelHandle mh = new CsModelHandle(item.getMachineID());

                // if this is in the domain of interest then go get the actual status of the connector
                // since the landscape service may have been down for awhile
                if (mh.getModelDomainID() == domainID) {
                	
                    // If the landscape status is down, each connector in the domain becomes
                    // unknown and a log entry is made. An unknown landscape status leaves the rows
                    // as they are; any other value reloads the connector below.
                    ServiceStatusItem statusItem = new ServiceStatusItem(CONNECTOR_SERVICE_TYPE, item.getMachineID());
                    // if it is down then set it to unknown and move on
                    if (status.intValue() == ServiceStatusItem.DOWN_STATUS.intValue()) {
                        statusItem.setServiceState(ServiceStatusItem.UNKNOWN_STATUS);
                        serviceStatusListener.updateServiceStatusItem(statusItem, null, true);
                    }
                    // if it is up then go get the state of the connector
                    else if (status.intValue() != ServiceStatusItem.UNKNOWN_STATUS.intValue()) {
                        // This array is ordered differently from attributeChanged: index 0 is the
                        // status, 1 the name and 2 the status text.
                        Model m = modelRep.getModel(mh, new int[]{AttributeID.CONNECTOR_STATUS, AttributeID.MDR_NAME,
                                AttributeID.CONNECTOR_STATUS_DESC}, (ModelListener) null);
                        
                        String name = (String) m.getAt(1);
                        int cstatus = getStatusOverride(name, (Number) m.getAt(0));
                        statusItem.setServiceState(true, cstatus == 3);
                        statusItem.setServiceStateLabel(getStatusLabel(cstatus));
                        String statusMsg = null;
                        // The status text is sent only when the row has no log entries yet;
                        // otherwise the message is passed as null.
                        if (item.getLogList().size() == 0) {
                            statusMsg = (String) m.getAt(2);
                        }
                        serviceStatusListener.updateServiceStatusItem(statusItem,
                                statusMsg,
                                true);
                    }
                }
            }
        }
    }
}
