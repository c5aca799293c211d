package com.rendato.spectrum.app.topo.client.repository;

import com.rendato.spectrum.app.client.context.ClientApplicationContext;
import com.rendato.spectrum.app.client.util.ClientUpdateListener;
import com.rendato.spectrum.app.client.util.ClientUpdatePoller;
import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.client.util.ReconnectListener;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.client.util.ActionUtils;
import com.rendato.spectrum.app.topo.client.util.ModelAPI;
import com.rendato.spectrum.app.topo.common.repository.AbstractModel;
import com.rendato.spectrum.app.topo.common.repository.AbstractModelRepository;
import com.rendato.spectrum.app.topo.common.repository.ClientModelConfiguration;
import com.rendato.spectrum.app.topo.common.repository.ClientModelUpdate;
import com.rendato.spectrum.app.topo.common.repository.MTypeWriteRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelCreateRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelListener;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeEntry;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeListener;
import com.rendato.spectrum.app.topo.common.repository.ModelTypeRequest;
import com.rendato.spectrum.app.topo.common.repository.ModelWriteRequest;
import com.rendato.spectrum.app.topo.common.repository.UniqueModelRequest;
import com.rendato.spectrum.app.util.attribute.AbstractAttributeConfig;
import com.rendato.spectrum.app.util.attribute.Attribute;
import com.rendato.spectrum.app.util.attribute.AttributeColumn;
import com.rendato.spectrum.app.util.attribute.AttributeColumnMap;
import com.rendato.spectrum.app.util.attribute.AttributeConfig;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.attribute.RowAttribute;
import com.rendato.spectrum.app.util.common.CIStagingSyncUtil;
import com.rendato.spectrum.app.util.common.ClientDataUpdate;
import com.rendato.spectrum.app.util.common.Compressor;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.CsOIDValueList;
import com.rendato.spectrum.app.util.common.ModelActionResults;
import com.rendato.spectrum.app.util.common.ModelActionResultsList;
import com.rendato.spectrum.app.util.common.ModelClassID;
import com.rendato.spectrum.app.util.common.ModelType;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextException;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.spectrum.app.util.security.UserPrivilegeListener;
import com.rendato.spectrum.app.util.security.UserSecurityManager;
import com.rendato.spectrum.global.CsObjectID;
import com.rendato.util.ArrayUtils;
import com.rendato.util.DecompressInputStream;
import com.rendato.util.MutableInt;
import com.rendato.util.NotifyEvent;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.net.OctetString;
import com.rendato.util.net.http.GetMethod;
import com.rendato.util.net.http.HttpConnection;
import com.rendato.util.net.http.HttpConnectionManager;
import com.rendato.util.net.http.HttpMethod;
import com.rendato.util.net.http.HttpStatus;
import com.rendato.util.resource.ResourceManager;
import com.rendato.util.thread.JobQueue;
import com.rendato.util.thread.ThreadPool;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.CIData;
import com.ca.sam.common.escalation.ActionPropertySets;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Writer;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** ModelRepository
 *  This class manages the client model repository on the UI side.
*/
public class ModelRepository extends AbstractModelRepository implements
        ClientUpdateListener, ReconnectListener, UserPrivilegeListener
{
    private static ThreadLocal<Boolean> forceUpdateForAllAttrsThreadLocal = new ThreadLocal<Boolean>();
    private static final int MAX_MODELS_TO_READ = 2000;
    private static final String MODEL_WRITE_TAG = "com.rendato.spectrum.app.topo.client.modelWriteErr";


    //The ClientUpdatePoller is used to send model requests to the back-end.
    private ClientUpdatePoller updatePoller;

    //The UserSecurityManager manages privileges on the UI side.
    private UserSecurityManager userSec;

    /**
     * Returns true if the given object is a model handle that is the system handle
     * of the given type.
     */
    public static boolean isSystem(ModelClassID.SYSTEM_HANDLE systemType, Object mhObj) {
        if (!(mhObj instanceof CsModelHandle))
            return false;

        try {
            ModelRepository mr = (ModelRepository)ContextFactory.findContextObject(
                "com.rendato.topo.ModelRepository", "global", new ClientApplicationContext("sam"));
            return mr.isSystemHandle(systemType, (CsModelHandle)mhObj);
        } catch (ContextException ex) {
            ErrorLog.logExceptionWithStack(ex);
            return false;
        }
    }

    public static boolean isSystem(int iClassID, Object mhObj) {
        return isSystem(ModelClassID.SYSTEM_HANDLE.fromClassID(iClassID), mhObj);
    }

    /** Create a new ModelRepository object.
     *
     * @param context The ApplicationContext object to use.
     */
    public ModelRepository(ApplicationContext context, String id) throws com.rendato.spectrum.app.util.context.ContextException {
        super(context, id);
    }


    protected void init(ApplicationContext context) throws com.rendato.spectrum.app.util.context.ContextException {
        configQueue.start();

        AttributeConfig attrConfig = (AttributeConfig)ContextFactory.getContextObject(
            "com.rendato.util.attribute.attrConfig", "application", context);
        ClientModelUpdate.staticAttrConfig = attrConfig;
        attrColumnMap = new AttributeColumnMap(attrConfig);

        updatePoller = (ClientUpdatePoller)ContextFactory.getContextObject(
            "com.rendato.client.ClientUpdatePoller", "global", context);

        userSec = (UserSecurityManager)ContextFactory.getContextObject(
            "com.rendato.UserSecurityManager", "global", context);

        try {
            ClientModelUpdate update = (ClientModelUpdate)updatePoller.addDataListenerAndWait(
                this, new ClientModelConfiguration(), true);

            int[] attrIDsWithReaders = update.getAttrIDsWithReaders();
            for (int i = 0; attrIDsWithReaders != null && i < attrIDsWithReaders.length; i++)
                attrIDsWithReadersSet.add(new Integer(attrIDsWithReaders[i]));

            addVolatileAttrs(update.getVolatileAttrIDs());

            if (minDebugOn())
                log("attrIDsWithReadersSet: "+ArrayUtils.toHexString(attrIDsWithReadersSet));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        updatePoller.addReconnectListener(this);
    }

    private void addVolatileAttrs(int[] attrIDs) {
        if (maxDebugOn() && attrIDs != null)
            log("Adding volatileAttrIDs: "+ArrayUtils.toHexString(attrIDs));

        synchronized (volatileAttrSet) {
            for (int i = 0; attrIDs != null && i < attrIDs.length; i++) {
                volatileAttrKey.setValue(attrIDs[i]);
                if (attrIDs[i] != 0 && !volatileAttrSet.contains(volatileAttrKey))
                    volatileAttrSet.add(new MutableInt(attrIDs[i]));
            }
        }
    }

    public boolean isVolatileAttr(int attrID) {
        boolean contains;
        synchronized (volatileAttrSet) {
            volatileAttrKey.setValue(attrID);
            contains = volatileAttrSet.contains(volatileAttrKey);
        }
        return contains;
    }


    //Stops listening for updates on specific models (e.g. models purged by the UI)
    //and clears them from the set of models being purged afterwards.
    private void sendStopListeningReq(final ClientModelConfiguration config) {

        List mhList = config.getMHList();
        if (mhList == null) {
            Map mhMap = config.getModelAttrsMap();
            mhList = new ArrayList(mhMap.size());
            Iterator iter = mhMap.keySet().iterator();
            while (iter.hasNext()) {
                Object mh = iter.next();
                mhList.add(mh);
            }
        }

        final List finalMHList = mhList;

        configQueue.enqueue(new JobQueue.Labeled() {

            public void run() {
                try {
                    if (minDebugOn())
                        log("Sending stop listening request for models: "+config);

                    updatePoller.updateConfigurationAndWait(config, false);
                } catch (Throwable e) {
                }

                synchronized (modelsBeingPurgedSet) {
                    for (int i = 0; i < finalMHList.size(); i++)
                        modelsBeingPurgedSet.remove(finalMHList.get(i));
                }
            }
            public String getName() {
                return "ModelRepository: sendStopListeningReq";
            }
            public String toString() {
                return getName()+": "+finalMHList;
            }
        });
    }

    //////////////////////////////////////////////////////////////////////////////////
    //ContextObject methods
    //////////////////////////////////////////////////////////////////////////////////
    protected void destroy() {
        userSec.removePrivilegeListener(this);
        updatePoller.removeReconnectListener(this);
        updatePoller.removeDataListener(this, ClientModelConfiguration.DATA_MODEL_NAME);
        configQueue.stop();
    }

    /**
     * Create a Model object for the specified handle.  Does not fetch attributes.
     *
     * @param mh the model handle
     * @return the Model object
     */
    protected AbstractModel createModel(CsModelHandle mh) {
        return new Model(mh);
    }

    /**
     * Applies an update from the back end: resolves unique models, adds and
     * removes models of watched model types, and applies changed models,
     * model errors and attribute values to the models in the given map.
     *
     * @param modelUpdate the update to apply
     * @param excludeListeners listeners passed on to the attribute updates
     * @param modelMap the map of model handles to models to update
     */
    private void updateAttributes(ClientModelUpdate modelUpdate, IdentityHashMap excludeListeners, Map modelMap) {

        if (modelUpdate == null)
            return;

        //Convert newly discovered unique models into regular models.
        List uniqueModels = modelUpdate.getUniqueModelList();
        for (int i = 0; i < uniqueModels.size(); i++) {
            UniqueModelRequest req = (UniqueModelRequest)uniqueModels.get(i);
            synchronized (uniqueModelMap) {
                umKey.domainID = req.domainID;
                umKey.mtypeID = req.mtypeID;
                UniqueModelEntry entry = uniqueModelMap.get(umKey);
                if (entry != null) {
                    entry.mh = req.mh;
                    synchronized (modelMap) {
                        if (modelMap.get(entry.mh) == null) {
                            entry.model.setRowIdentifier(entry.mh);
                            modelMap.put(entry.mh, entry.model);
                        }
                    }
                    entry.model = null;
                    if (minDebugOn())
                        log("Added unique model "+entry.mh);
                }
            }
        }

        //Update modelTypeMap table
        List mtypeRespList = modelUpdate.getNewModelList();
        for (int k = 0; k < mtypeRespList.size(); k++) {
            ModelTypeRequest resp = (ModelTypeRequest)mtypeRespList.get(k);

            ModelTypeEntry entry;
            synchronized (modelTypeMap) {
                mtKey.mtypeID = resp.getModelTypeID();
                entry = modelTypeMap.get(mtKey);
            }
            if (mtypeDebugOn()) mtypeLog("UPDATE: models added for mtype: 0x"+
                Long.toHexString((long)resp.getModelTypeID() & 0x0ffffffffL));
            if (entry != null) {
                List mhList = resp.getMHList();
                if (mhList != null && mhList.size() > 0) {
                    addModelsOfType(entry, mhList, null);
                } else if (resp.getNoModelsFound()) {
                    notifyNoModelsFound(entry);
                }
            } else if (mtypeDebugOn()) mtypeLog("    Unable to find entry.");
        }

        mtypeRespList = modelUpdate.getRemovedModelList();
        for (int k = 0; k < mtypeRespList.size(); k++) {
            ModelTypeRequest resp = (ModelTypeRequest)mtypeRespList.get(k);

            ModelTypeEntry entry;
            synchronized (modelTypeMap) {
                mtKey.mtypeID = resp.getModelTypeID();
                entry = modelTypeMap.get(mtKey);
            }
            if (mtypeDebugOn()) mtypeLog("UPDATE: models removed for mtype: 0x"+
                Long.toHexString((long)resp.getModelTypeID() & 0x0ffffffffL));
            if (entry != null) {
                List mhList = resp.getMHList();
                if (mhList != null && mhList.size() > 0) {
                    removeModelsOfType(entry, mhList, null);
                }
            } else if (mtypeDebugOn()) mtypeLog("    Unable to find entry.");
        }

        //Handle changed models
        List changedModelList = modelUpdate.getChangedModelList();
        for (int k = 0; k < changedModelList.size(); k++) {

            com.rendato.spectrum.app.util.common.Model m = (com.rendato.spectrum.app.util.common.Model)changedModelList.get(k);

            AttributeColumnMap acm = m.getAttrColumnMap();
            Model model = null;
            synchronized (modelMap) {
                model = (Model)modelMap.get(m.getMH());
            }
            if (model != null) {

                updateModelError(model, m.getError(), excludeListeners);

                for (int j = 0; j < acm.size(); j++) {
                    try {
                        AttributeColumn ac = acm.get(j);
                        Object value = m.getAt(j);
                        int attrID = ac.getAttrID();

                        if (value != null) {
                            //Grab value type class if it's not there already
                            AttributeColumn col = attrColumnMap.getByAttrID(attrID);
                            if (col != null)
                                col.setValueTypeClass(value.getClass());
                        }

                        updateAttribute(model, attrID, value, excludeListeners);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        //Handle only changed model errors
        List changedModelErrorList = modelUpdate.getChangedModelErrorList();
        for (int k = 0; k < changedModelErrorList.size(); k++) {

            com.rendato.spectrum.app.util.common.Model m = (com.rendato.spectrum.app.util.common.Model)changedModelErrorList.get(k);
            
            m.getAttrColumnMap();
            Model model = null;
            synchronized (modelMap) {
                model = (Model)modelMap.get(m.getMH());
            }
            if (model != null) {                
                updateModelError(model, m.getError(), excludeListeners);
            }
        }

        //Handle changed attributes
        List changeList = modelUpdate.getChangedAttrList();
        for (int k = 0; k < changeList.size(); k++) {
            RowAttribute modelAttr = (RowAttribute)changeList.get(k);

            Model model = null;
            synchronized (modelMap) {
                model = (Model)modelMap.get(modelAttr.getRowIdentifier());
            }

            if (model != null) {

                updateModelError(model, 0, excludeListeners);

                int attrID = modelAttr.getAttribute().getAttrID();
                Object value = modelAttr.getAttribute().getValue();

                if (value != null) {

                    //Grab value type class if it's not there already
                    AttributeColumn col = attrColumnMap.getByAttrID(attrID);
                    if (col != null)
                        col.setValueTypeClass(value.getClass());
                }

                try {
                    updateAttribute(model, attrID, value, excludeListeners);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        //If we got new volatile attrIDs, start remember which ones those are
        addVolatileAttrs(modelUpdate.getVolatileAttrIDs());        

        queueSwingNotifier();
    }

    private List<Runnable> swingUpdateQueue = new ArrayList<Runnable>();

    private void queueSwingNotifier() {
        if (!SwingUtilities.isEventDispatchThread() && swingUpdateQueue.size() > 0)
            SwingUtilities.invokeLater(new SwingNotifier());
    }

    void runSwingNotifies() {
        Runnable[] tasks = null;
        synchronized (swingUpdateQueue) {
            tasks = new Runnable[swingUpdateQueue.size()];
            tasks = swingUpdateQueue.toArray(tasks);
            swingUpdateQueue.clear();
        }
        for (int i = 0; i < tasks.length; i++)
            tasks[i].run();
    }

    protected void notifyNoModelsFound(final ModelTypeEntry entry) {
        if (SwingUtilities.isEventDispatchThread())
            super.notifyNoModelsFound(entry);
        else {
            synchronized (swingUpdateQueue) {
                swingUpdateQueue.add(new MTypeNotification(entry));
            }
        }
    }
    protected void notifyModelsOfTypeAdded(ModelTypeEntry entry, List<CsModelHandle> mhNotifyList, IdentityHashMap excludeListeners) {
        if (SwingUtilities.isEventDispatchThread())
            super.notifyModelsOfTypeAdded(entry, mhNotifyList, excludeListeners);
        else {
            synchronized (swingUpdateQueue) {
                swingUpdateQueue.add(new MTypeNotification(entry, mhNotifyList, excludeListeners, true));
            }
        }
    }
    protected void notifyModelsOfTypeRemoved(ModelTypeEntry entry, List<CsModelHandle> mhNotifyList, IdentityHashMap excludeListeners) {
        if (SwingUtilities.isEventDispatchThread())
            super.notifyModelsOfTypeRemoved(entry, mhNotifyList, excludeListeners);
        else {
            synchronized (swingUpdateQueue) {
                swingUpdateQueue.add(new MTypeNotification(entry, mhNotifyList, excludeListeners, false));
            }
        }
    }
    protected void notifyListener(ModelListener l, CsModelHandle mh, int attrID, Object newValue, Object prevValue) {
        if (SwingUtilities.isEventDispatchThread())
            super.notifyListener(l, mh, attrID, newValue, prevValue);
        else {
            synchronized (swingUpdateQueue) {
                swingUpdateQueue.add(new AttributeNotification(l, mh, attrID, newValue, prevValue));
            }
        }
    }

    protected void notifyModelErrorChange(AbstractModel model, int newError, int prevError, IdentityHashMap excludeListeners) {
        if (SwingUtilities.isEventDispatchThread())
            super.notifyModelErrorChange(model, newError, prevError, excludeListeners);
        else {
            synchronized (swingUpdateQueue) {
                swingUpdateQueue.add(new ModelErrorNotification(model, newError, prevError, excludeListeners));
            }
        }
    }

    private class MTypeNotification implements Runnable {
        private boolean addModels;
        private ModelTypeEntry entry;
        private List mhNotifyList;
        private IdentityHashMap excludeListeners;
        MTypeNotification(ModelTypeEntry entry, List mhNotifyList, IdentityHashMap excludeListeners, boolean addModels) {
            super();
            this.addModels = addModels;
            this.entry = entry;
            this.mhNotifyList = mhNotifyList;
            this.excludeListeners = excludeListeners;
        }
        MTypeNotification(ModelTypeEntry entry) {
            super();
            this.entry = entry;
            mhNotifyList = null;
        }
        public void run() {
            if (mhNotifyList == null)
                notifyNoModelsFound(entry);
            else if (addModels)
                notifyModelsOfTypeAdded(entry, mhNotifyList, excludeListeners);
            else
                notifyModelsOfTypeRemoved(entry, mhNotifyList, excludeListeners);
        }
    }

    private class AttributeNotification implements Runnable {
        private ModelListener l;
        private int attrID;
        private Object newValue;
        private Object prevValue;
        private CsModelHandle mh;
        AttributeNotification(ModelListener l, CsModelHandle mh, int attrID, Object newValue, Object prevValue) {
            super();
            this.l = l;
            this.attrID = attrID;
            this.newValue = newValue;
            this.prevValue = prevValue;
            this.mh = mh;
        }

        public void run() {
            notifyListener(this.l, this.mh, this.attrID, this.newValue, this.prevValue);
        }
    }

    private class ModelErrorNotification implements Runnable {
        private AbstractModel model;
        private int newError;
        private int prevError;
        private IdentityHashMap excludeListeners;

        ModelErrorNotification(AbstractModel model, int newError, int prevError, IdentityHashMap excludeListeners) {
            super();
            this.model = model;
            this.newError = newError;
            this.prevError = prevError;
            this.excludeListeners = excludeListeners;
        }

        public void run() {
            notifyModelErrorChange(this.model, this.newError, this.prevError, this.excludeListeners);
        }
    }

    private class SwingNotifier implements Runnable {
        public void run() {
            runSwingNotifies();
        }
    }

    /**
     * Called by the ClientUpdatePoller when updated information has come back
     * from the server.
     * @param update the ClientDataUpdate object.
     */
    public void dataUpdated(ClientDataUpdate update) {
        ClientModelUpdate modelUpdate = (ClientModelUpdate)update;
        if (minDebugOn()) log("In dataUpdated");

        updateAttributes(modelUpdate, null, modelMap);

        if (minDebugOn()) log("Out dataUpdated");
    }

    /**
     * Called by ClientUpdatePoller when it cannot obtain data from the server.
     */
    public void dataError(String s) {
        //Errors are ignored here
    }

    //After a reconnect to the back-end, re-request everything we are tracking
    //so that we keep getting all the updates that we want.
    public void reconnected() {
        if (minDebugOn()) log("In reconnected");

        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                ArrayList modelList = null;

                synchronized (modelMap) {
                    modelList = new ArrayList(modelMap.size());
                    Iterator iter = modelMap.values().iterator();
                    while (iter.hasNext()) {
                        modelList.add(iter.next());
                    }
                }

                ArrayList uniqueModelList = null;
                synchronized (uniqueModelMap) {
                    uniqueModelList = new ArrayList(uniqueModelMap.size());
                    Iterator iter = uniqueModelMap.values().iterator();
                    while (iter.hasNext()) {
                        uniqueModelList.add(iter.next());
                    }
                }

                ArrayList mtypeReqList = null;
                synchronized (modelTypeMap) {
                    mtypeReqList = new ArrayList(modelTypeMap.values());
                }

                //Grab newest copies of all cached unique models
                for (int i = 0; i < uniqueModelList.size(); i++) {
                    UniqueModelEntry entry = (UniqueModelEntry)uniqueModelList.get(i);
                    synchronized (entry) {
                        if (entry.mh == null && entry.model != null) {
                            int[] attrIDs = ArrayUtils.asIntArray(entry.model.getAllAttributes());
                            try {
                                ClientModelConfiguration config = new ClientModelConfiguration(
                                        attrIDs, new UniqueModelRequest(entry.domainID, entry.mtypeID) );
                                ClientModelUpdate modelUpdate =
                                        (ClientModelUpdate)updatePoller.updateConfigurationAndWait(config, true);

                                updateAttributes(modelUpdate, null, modelMap);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                //Make sure we're still listening for changes for all model types..
                if (mtypeReqList.size() > 0) {
                    if (mtypeDebugOn()) mtypeLog("==========STARTING: reconnect for mtypes==========");

                    List mhList;
                    ModelTypeRequest[] mtRequests = new ModelTypeRequest[mtypeReqList.size()];
                    for (int t = 0; t < mtypeReqList.size(); t++) {
                        ModelTypeEntry entry = (ModelTypeEntry)mtypeReqList.get(t);
                        mtRequests[t] = new ModelTypeRequest(entry.getModelTypeID());
                    }

                    try {
                        ClientModelConfiguration config = new ClientModelConfiguration(true,
                                mtRequests);
                        ClientModelUpdate modelUpdate =
                                (ClientModelUpdate)updatePoller.updateConfigurationAndWait(config, true);

                        List mtypeRespList = modelUpdate.getNewModelList();
                        HashSet oldSet = new HashSet();
                        for (int r = 0; r < mtypeRespList.size(); r++) {
                            ModelTypeRequest response = (ModelTypeRequest)mtypeRespList.get(r);

                            ModelTypeEntry entry = null;
                            synchronized (modelTypeMap) {
                                mtKey.mtypeID = response.getModelTypeID();
                                entry = modelTypeMap.get(mtKey);
                            }

                            oldSet.clear();
                            oldSet.addAll(entry.getMHList());

                            List newMHList = null;
                            mhList = response.getMHList();
                            for (int k = 0; k < mhList.size(); k++) {
                                if (!oldSet.remove(mhList.get(k))) {
                                    if (newMHList == null)
                                        newMHList = new ArrayList(mhList.size());
                                    newMHList.add(mhList.get(k));
                                }
                            }

                            //See if we need to remove any models...
                            if (!oldSet.isEmpty())
                                removeModelsOfType(entry, new ArrayList(oldSet), null);

                            if (newMHList != null)
                                addModelsOfType(entry, newMHList, null);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    if (mtypeDebugOn()) mtypeLog("==========DONE: reconnect for mtypes==========");
                }

                //For each model, refresh those attributes that the UI is currently
                //keeping track of.  We're going to try to batch up multiple read
                //requests into one request.
                HashMap readAttrMap = new HashMap();

                for (int m = 0; m < modelList.size(); m++) {
                    Model model = (Model)modelList.get(m);

                    synchronized (model) {
                        try {
                            ArrayList attrList = model.getAllAttributes();
                            if (attrList.size() > 0) {
                                Collections.sort(attrList);
                                ArrayList models = (ArrayList)readAttrMap.get(attrList);
                                if (models == null) {
                                    models = new ArrayList();
                                    readAttrMap.put(attrList, models);
                                }
                                models.add(model.getRowIdentifier());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                readAttributes(readAttrMap, modelMap, null, false, true, false);
                
                queueSwingNotifier();
            }

            public String getName() {
                return "ModelRepository.reconnected";
            }
        });

        if (minDebugOn()) log("Out reconnected");
    }


     private void doThrottledRead(List<CsModelHandle> mhList, Map modelMap, int[] attrIDs,
             IdentityHashMap excludeListeners, boolean wait, boolean readCached, boolean backgroundExtAttrs) throws Throwable {

        if (minDebugOn()) log("Reading attrs "+ArrayUtils.toHexString(attrIDs)+" for models "+mhList);
        final ClientModelConfiguration config = new ClientModelConfiguration(attrIDs, mhList);
        if (readCached)
            config.setRequest(300);
        else if (excludeListeners.size() > 0)
            config.setRequest(800);

        boolean waitForPurge = false;
        synchronized (modelsBeingPurgedSet) {
            if (modelsBeingPurgedSet.size() > 0) {
                for (int i = 0; i < mhList.size(); i++) {
                    if (modelsBeingPurgedSet.contains(mhList.get(i))) {
                        waitForPurge = true;
                        break;
                    }
                }
            }
        }

        if (wait) {
            if (backgroundExtAttrs)
                config.setBackgroundExternalAttrs();

            if (waitForPurge) {
                //Some of the models are being purged, so run the read on the config
                //queue behind the pending purge requests and wait for it to finish.
                final NotifyEvent event = new NotifyEvent();
                JobQueue.Labeled task = new JobQueue.Labeled() {
                    public void run() {
                        try {
                            ClientModelUpdate modelUpdate =
                                (ClientModelUpdate)updatePoller.updateConfigurationAndWait(config,
                                     true);
                            updateAttributes(modelUpdate, excludeListeners, modelMap);
                        } catch (Throwable e) {
                        }
                        event.setNotify();
                    }

                    public String getName() {
                        return "ModelRepository: doThrottledRead";
                    }
                    public String toString() {
                        return getName()+": "+(config == null ? null : config.getMHList());
                    }
                };

                if (minDebugOn()) log("Queuing sync read task: "+config);
                configQueue.enqueue(task);
                if (minDebugOn()) log("Waiting for sync read task...");
                event.waitNotify();
                if (minDebugOn()) log("Sync read task done");
            } else {
                ClientModelUpdate modelUpdate =
                    (ClientModelUpdate)updatePoller.updateConfigurationAndWait(config,
                         true);
                updateAttributes(modelUpdate, excludeListeners, modelMap);
            }
        } else {
            config.setBackgroundExternalAttrs();
            if (waitForPurge) {
                if (minDebugOn())
                    log("Queuing async read task: "+config);

                configQueue.enqueue(new JobQueue.Labeled() {

                    public void run() {
                        try {
                            updatePoller.updateConfigurationAndWait( config, false);
                        } catch (Throwable e) {
                            log("updateConfig ex: " + e);
                        }
                    }

                    public String getName() {
                        return "ModelRepository: doThrottledRead";
                    }

                    public String toString() {
                        return getName() + ": " + config.getMHList();
                    }
                });
            } else {
                updatePoller.updateConfiguration(config);
            }
        }
    }

    //Read the attributes for a list of models.  We do it this way to try to
    //consolidate read requests to minimize traffic.
    private void readAttributes(List<CsModelHandle> mhList,
                                Map modelMap,
                                List<Integer> attrList,
                                IdentityHashMap excludeListeners,
                                boolean wait,
                                boolean readCached,
                                boolean backgroundExtAttrs) {

        final int[] attrIDs = makeIntArray(attrList);
        if (attrIDs.length == 0)
            return; //Probably don't need to do anything...

    	try {

            if (mhList.size() <= MAX_MODELS_TO_READ)
                doThrottledRead(mhList, modelMap, attrIDs, excludeListeners, wait, readCached, backgroundExtAttrs);
            else {
                //Break the list up into smaller chunks so to not exceed the maximum read size.
                for (int i = 0; i < mhList.size(); i += MAX_MODELS_TO_READ) {
                    int max = Math.min(mhList.size(), i + MAX_MODELS_TO_READ);
                    doThrottledRead(mhList.subList(i, max), modelMap, attrIDs, excludeListeners, wait, readCached, backgroundExtAttrs);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    //Read attributes that the UI has specified for a list of models.
    private void readAttributes(HashMap attrModelMap,
                                Map modelMap,
                                IdentityHashMap excludeListeners,
                                boolean wait,
                                boolean readCached,
                                boolean backgroundExtAttrs) {

        if (attrModelMap == null)
            return; //Got nothing to do

        Iterator iter = attrModelMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            List attrList = (List)entry.getKey();
            List mhList = (List)entry.getValue();
            readAttributes(mhList, modelMap, attrList, excludeListeners, wait, readCached, backgroundExtAttrs);
        }
    }

    //Pseudo attributes, except for a few IDs that are always read
    private boolean isPseudoAttrID(int attrID) {
        return (attrID != AttributeID.DOMAIN_NAME && attrID != AttributeID.DOMAIN_ID && attrID != AttributeID.USER_RESTRICTED_ACCESS &&
                AbstractAttributeConfig.isPseudoID(attrID));
    }

    //Determine what attrIDs we still need to read for the specified model
    private List needsUpdate(Model model, int[] attrIDs, ModelListener l, List<Integer> attrsToReadList, boolean forceUpdate) {
        synchronized (model) {
            waitForPurgeComplete(model);
            try {
                boolean forceUpdateForAllAttrs = false;
                Object threadLocalObj = forceUpdateForAllAttrsThreadLocal.get();
                if (threadLocalObj instanceof Boolean)
                    forceUpdateForAllAttrs = ((Boolean) threadLocalObj).booleanValue();

                CsModelHandle mh = (CsModelHandle)model.getRowIdentifier();

                //Start listening for changes and retreiving new data...
                for (int i = 0; attrIDs != null && i < attrIDs.length; i++) {
                    //Request new data for specified attributes (and ones that
                    //we're not already listening for)

                    Integer attrID = attrIDPool.getInteger(xlateAttrID(attrIDs[i]));
                    int index = getColumnIndex(attrID);
                    boolean hasAttrValue = model.hasAttrValue(index);

                    if (isPseudoAttrID(attrID) && !attrIDsWithReadersSet.contains(attrID)) {
                        //If it's a pseudo attribute and no one is around to listen to
                        //it, then clear its value.
                        model.setAt(index, null);
                    } else {
                        if (!hasAttrValue || !model.hasAttribute(attrID) ||
                                forceUpdateForAllAttrs || (forceUpdate && isVolatileAttr(attrIDs[i])))
                        {
                            if (attrsToReadList == null)
                                 attrsToReadList = new ArrayList<Integer>();
                            attrsToReadList.add(attrID);
                        }

                        if (l != null) {
                            addInactiveListener(l);
                            model.addAttrListener(attrID, l);
                        } else {
                            if (!model.hasInterest(attrID))
                                addPurgeableModel(model);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return attrsToReadList;
    }

    //Request new data for this model.  We'll either try to update the model immediately,
    //or wait for the update depending on the value of doAsync.
    protected void updateModel(AbstractModel absModel, int[] attrIDs, ModelListener l,
                               boolean forceUpdate, boolean doAsync, boolean backgroundExtAttrs) {
        final Model model = (Model)absModel;
        List<Integer> attrsToReadList = null;

        attrsToReadList = needsUpdate(model, attrIDs, l, attrsToReadList, forceUpdate);

        setForceUpdateForAllAttrsThreadLocal(false);

        final ArrayList mhList = new ArrayList();
        mhList.add(model.getRowIdentifier());

        final IdentityHashMap listeners = new IdentityHashMap();
        if (l != null)
            listeners.put(l, l);

        //See if the passed in model is still on the model map
        Map theModelMap = null;

        final Map map;
        final List list;
        final boolean z;

        synchronized (modelMap) {
            if (modelMap.get(model.getMH()) == model)
                theModelMap = modelMap;
            else {
                theModelMap = new HashMap();
                theModelMap.put(model.getMH(), model);
            }

            map = theModelMap;
            list = attrsToReadList;
            z = !doAsync;
        }
        readAttributes(mhList, map, list, listeners, z, false, backgroundExtAttrs);
    }


    protected void updateModels(List<com.rendato.spectrum.app.util.common.Model> modelList, int[] attrIDs, List<ModelListener> listenerList, boolean forceUpdate, boolean doAsync, boolean backgroundExtAttrs) {

        Map theModelMap = new HashMap();
        List<Integer> attrsToReadList = new ArrayList<Integer>();
        HashMap readAttrMap = null;
        IdentityHashMap listeners = new IdentityHashMap();

        for (int i = 0; i < modelList.size(); i++) {
            Model model = (Model)modelList.get(i);
            theModelMap.put(model.getMH(), model);
            ModelListener l = listenerList.get(i);

            if (l != null)
                listeners.put(l, l);

            //First thing is to register interest and figure out if we need
            //any updated information from the back-end
            attrsToReadList.clear();
            needsUpdate(model, attrIDs, l, attrsToReadList, forceUpdate);

            if (attrsToReadList.size() > 0) {
                Collections.sort(attrsToReadList);
                if (readAttrMap == null)
                    readAttrMap = new HashMap();

                ArrayList models = (ArrayList)readAttrMap.get(attrsToReadList);
                if (models == null) {
                    models = new ArrayList();
                    readAttrMap.put(new ArrayList(attrsToReadList), models);
                }
                models.add(model.getRowIdentifier());
            }
        }

        setForceUpdateForAllAttrsThreadLocal(false);

        readAttributes(readAttrMap, theModelMap, listeners, !doAsync, false, backgroundExtAttrs);
    }

    /**
     * Attempts to update the model type with current values from the back end.
     * @param modelType the model type to update
     * @param attrIDs an array of attribute IDs to update them from the back end
     */
    protected void updateModelType(ModelType modelType, int[] attrIDs) {
        try {
            ClientModelConfiguration config = new ClientModelConfiguration(attrIDs,
                    modelType.getMtypeID());
            ClientModelUpdate modelUpdate =
                (ClientModelUpdate)updatePoller.updateConfigurationAndWait(config,
                        true);
            if (modelUpdate != null) {
                List list = modelUpdate.getModelTypeList();
                for (int i = 0; i < list.size(); i++) {
                    ModelType mt = (ModelType)list.get(i);
                    if (mt.getMtypeID() != modelType.getMtypeID())
                        continue;

                    for (int j = 0; j < attrIDs.length; j++) {
                        modelType.setValueByAttrID(attrIDs[j], mt.getAt(j));
                    }

                    break;
                }
                dataUpdated(modelUpdate);
                return;
            }
        } catch (Throwable e) {
            for (int i = 0; i < attrIDs.length; i++) {
                modelType.setValueByAttrID(attrIDs[i], AbstractModel.ERROR);
            }
        }
    }

    private ClientModelConfiguration purgeConfig;

    /**
     * Prepares for a call to purgeModelAttrs
     */
    protected void purgeModelAttrsStarting() {
        purgeConfig = null;
    }
    
    /**
     * Finishes a set of calls to purgeModelAttrs by sending a purge request
     * to the back end.
     */
    protected void purgeModelAttrsEnding() {
        if (purgeConfig != null)
            sendStopListeningReq(purgeConfig);
        purgeConfig = null;
    }

    protected void modelsPurged(List<AbstractModel> purgedModelList) {

        ArrayList mhList = new ArrayList(purgedModelList.size());

        synchronized (modelsBeingPurgedSet) {
            Iterator iter = purgedModelList.iterator();
            while (iter.hasNext()) {
                Model model = (Model)iter.next();
                mhList.add(model.getRowIdentifier());
                modelsBeingPurgedSet.add(model.getMH());
            }
        }

        ClientModelConfiguration config = new ClientModelConfiguration(mhList, null);
        sendStopListeningReq(config);
    }

    /**
     * Removes attributes from the given model.  This allows it to eventually
     * be purged from the model list.
     * @param m the model from which to remove the attributes
     * @param attrList a list of Attribute IDs to remove
     * @return true if model should be purged from the model repository, false otherwise
     */
    protected boolean purgeModelAttrs(AbstractModel m, List<Integer> attrList) {
        Model model = (Model)m;
        for (int i = 0; i < attrList.size(); i++) {
            Integer attrID = attrList.get(i);
            model.removeAttribute(attrID);
        }

         //Batch up purge requests and sent them collectively later...
        if (purgeConfig == null) {
            purgeConfig = new ClientModelConfiguration();
            purgeConfig.setRequest(200);
        }

        purgeConfig.addModelAttrs(m.getMH(), attrList);

        synchronized (modelsBeingPurgedSet) {
            modelsBeingPurgedSet.add(m.getMH());
        }

        return true; //Model should always be removed from model repository now...
    }


    /** purgeModelTypeEntry
     *  Indicate that we're no longer listening to model type events for a particular
     *  model type.
    */
    protected void purgeModelTypeEntry(final ModelTypeEntry entry) {
        if (mtypeDebugOn()) mtypeLog("Attempting to purge mtype: 0x"+
            Long.toHexString((long)entry.getModelTypeID() & 0x0ffffffffL));

        try {
            if (entry.clear()) {
                if (mtypeDebugOn()) mtypeLog("Sending stop listening request for model type: 0x"+
                    Long.toHexString((long)entry.getModelTypeID() & 0x0ffffffffL));

                ClientModelConfiguration config = new ClientModelConfiguration(false,
                    new ModelTypeRequest[] { new ModelTypeRequest(entry.getModelTypeID()) } );
                updatePoller.updateConfiguration(config);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * This call allows you to refresh the attributes for a model.
     *
     * @param mh the modelHandle of the model to refresh
     * @param attrIDs the list of AttributeIDs to refresh
     * @return the model refreshed (because refresh maybe asynchronous, could return null on the first call, but the result will be delivered
     *          via a notification to its listener)
     */
    public com.rendato.spectrum.app.util.common.Model refreshModel(CsModelHandle mh, int[] attrIDs, boolean doAsync) {
        return getModel(mh, attrIDs, null, true, doAsync);
    }


    /** For a list of handles of models, refresh the attribute IDs
     *
     *
     * @param mhList A list of model handles to refresh
     * @param attrIDs ids of attributes to refresh in models
     * @return list of fetched models - same number of models as requested. Look at the status of each model on the model interface to learn whether it refreshed OK or not.
     *         Fails silently, but will still return models to allow user to fail on occurance of the attribute being needed.
     */
    public com.rendato.spectrum.app.util.common.Model[] refreshModels(List<CsModelHandle> mhList, int[] attrIDs, boolean doAsync) {

        return getModels(mhList, attrIDs, null, true, doAsync, false);
    }

    /**
     * For a list of handles of models, refresh the attribute IDs
     * @param mhList A list of model handles to refresh
     * @param attrIDs ids of attributes to refresh in models
     * @param listenerList a list of listeners, one for each model
     * @param doAsync true if it should operate asynchronously
     * @return list of fetched models - same number of models as requested. Look at the status of each model on the model interface to learn whether it refreshed OK or not.
     *         Fails silently, but will still return models to allow user to fail on occurance of the attribute being needed.
     */
    public com.rendato.spectrum.app.util.common.Model[] refreshModels(List<CsModelHandle> mhList, int[] attrIDs, List<ModelListener> listenerList, boolean doAsync) {
        return getModels(mhList, attrIDs, listenerList, true, doAsync, false);
    }

    public com.rendato.spectrum.app.util.common.Model[] refreshModels(List<CsModelHandle> mhList, int[] attrIDs,
        List<ModelListener> listenerList, boolean doAsync, boolean backgroundExtAttrs)
    {
        return getModels(mhList, attrIDs, listenerList, true, doAsync, backgroundExtAttrs);
    }


    /**
     * For a list of handles of models, refresh the attribute IDs
     * @param mhList A list of model handles to refresh
     * @param attrIDs ids of attributes to refresh in models
     * @param l the ModelListener for the models
     * @return list of fetched models - same number of models as requested. Look at the status of each model on the model interface to learn whether it refreshed OK or not.
     *         Fails silently, but will still return models to allow user to fail on occurance of the attribute being needed.
     */
    public com.rendato.spectrum.app.util.common.Model[] refreshModels(List<CsModelHandle> mhList, int[] attrIDs, ModelListener l, boolean doAsync) {
        return getModels(mhList, attrIDs, Collections.nCopies(mhList.size(), l), true, doAsync, false);
    }

    public com.rendato.spectrum.app.util.common.Model[] refreshModels(List<CsModelHandle> mhList, int[] attrIDs, ModelListener l,
                                                                      boolean doAsync, boolean backgroundExtAttrs)
    {
        return getModels(mhList, attrIDs, Collections.nCopies(mhList.size(), l), true, doAsync, backgroundExtAttrs);
    }

    /** Return a list of Model objects for the specified list of model handles.
     *
     * This is similar, to getModels() but it allows the use of a list of ModelListeners, one for each model.
     * IMPORTANT: The index of the ModelListener in the list MUST MATCH the index of the corresponding modelHandle
     * in order for the listener to get notifications for it's matching model.
     *
     * @param mhList a List of the model handles
     * @param attrIDs an array of attribute IDs to fetch.  This parameter may be null,
     * in which case no attributes will be fetched.
     * @param listenerList a list of ModelListeners (one per model...be careful as there is only one call back method and you have to be able to identify the model in order to use it)
     * @param forceUpdate if true, then all attributes specified will be forcibly updated
     *
     * @return the array of Model objects
     */
    public com.rendato.spectrum.app.util.common.Model[] getModelsAsync(List<CsModelHandle> mhList, int[] attrIDs,
                                                                       List<ModelListener> listenerList, boolean forceUpdate)
    {
        return getModels(mhList, attrIDs, listenerList, forceUpdate, true, false);
    }

    public com.rendato.spectrum.app.util.common.Model getModelAsync(CsModelHandle mh, int[] attrIDs,
                                                                    ModelListener l, boolean forceUpdate)
    {
        return getModel(mh, attrIDs, l, forceUpdate, true);
    }
    
    //Removes the external attributes from attrList and returns them (or null if there are none).
    private int[] getExternalAttrs(List<Integer> attrList) {

        boolean read = false;

        synchronized (extAttrMap) {
            for (int i = 0; i < attrList.size(); i++) {
                Integer attrID = attrList.get(i);
                extAttrMapKey.setValue(attrID.intValue());
                if (!extAttrMap.containsKey(extAttrMapKey)) {
                    read = true;
                    break;
                }
            }
        }

        if (read) {

            try {
                Map<Integer, Boolean> map = (Map<Integer, Boolean>) HttpUtils.getObject(
                        "common/attrConfig/getExtAttrMap",
                    ArrayUtils.asIntArray(attrList), (MutableInt)null, true);
                if (map != null) {
                    synchronized (extAttrMap) {
                        Iterator<Map.Entry<Integer, Boolean>> iter = map.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<Integer, Boolean> e = iter.next();
                            int aid = e.getKey().intValue();
                            Boolean b = e.getValue();
                            extAttrMap.put(new MutableInt(aid), b);
                        }
                    }
                }
            } catch (Throwable e) {
                ErrorLog.log("ModelRep: getExtAttrMap failed: " + e);
            }
        }

        int[] is;

        synchronized (extAttrMap) {
            List<Integer> list = null;
            for (int i = 0; i < attrList.size(); i++) {
                Integer attrID = attrList.get(i);
                extAttrMapKey.setValue(attrID.intValue());
                Boolean b = extAttrMap.get(extAttrMapKey);
                if (b != null && b.booleanValue()) {
                    if (list == null)
                        list = new ArrayList<Integer>();
                    list.add(attrID);
                    attrList.remove(i);
                    i--;
                }
            }
            is = list != null ? ArrayUtils.asIntArray(list) : null;
        }

        return is;
    }
    
    public ThrottledReadContext throttledSyncRead(List<CsModelHandle> mhList, int attrIDs[],
            ModelListener l) {
        return throttledSyncRead(mhList, attrIDs, l, false);
    }
    
    public ThrottledReadContext throttledSyncRead(List<CsModelHandle> mhList, int attrIDs[],
            ModelListener l, boolean forceUpdate) {

        int[] intAttrIDs = attrIDs;
        int[] extAttrIDs = null;
        
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < attrIDs.length; i++)
            list.add(new Integer(attrIDs[i]));
        extAttrIDs = getExternalAttrs(list);
        intAttrIDs = ArrayUtils.asIntArray(list);
        
        ThrottledReadContext c = new ThrottledReadContext(mhList, intAttrIDs, extAttrIDs, l, forceUpdate);
 
        return throttledSyncRead(c);
    }
    
    //Reads the next chunk of models; internal attributes are read first, then external ones.
    public ThrottledReadContext throttledSyncRead(ThrottledReadContext c) {
        
        if (c.done)
            return c;
        
        int max = c.mhIndex + MAX_MODELS_TO_READ;

        c.attrIDs = c.internalAttrs ? c.intAttrIDs : c.extAttrIDs;

        if (minDebugOn())
            log("throttledSyncRead: mhIndex: "+c.mhIndex+", max: "+max+", size: "+c.mhList.size() +
                ", internalAttrs:  " + c.internalAttrs + ", attrIDs: " + ArrayUtils.toHexString(c.attrIDs));

        List<CsModelHandle> list = c.mhList.subList(c.mhIndex, Math.min(c.mhList.size(), max));
        c.models = getModels(list, c.attrIDs, Collections.nCopies(list.size(), c.l),
                c.forceUpdate, false, false);

        if (max >= c.mhList.size()) {
            if (!c.internalAttrs || c.extAttrIDs == null || c.extAttrIDs.length == 0) {
                c.done = true;
                if (minDebugOn()) log("Setting done");
            }
            else {
                if (c.internalAttrs) {
                    c.internalAttrs = false;
                    c.mhIndex = 0;
                    if (minDebugOn()) log("Internal reads done");
                }
            }
        }
        else
            c.mhIndex += MAX_MODELS_TO_READ;

        return c;
    }
    
    public void updateModelCache(List<CsModelHandle> mhList, int[] attrIDs) {
        readAttributes(mhList, modelMap, ArrayUtils.asList(attrIDs), null, false, true, false);
    }


    /** Return a list of lists of modelHandles for the specifed list of modelType events.  With this call we can start watching lists of mTypes.
        IMPORTANT - after this method call, items in the retrieved list may not be populated - there's no guarantee that any modelhandles
        have been retrieved. Only the call to the listener provides that guarantee.  Listeners are notified asynchronously.

     *
     * @param mteList a List of ModelTypeEntry objects
     * @param listenerList a List of ModelTypeListener objects to be notified on fetching model handles of the specified model types.
     * @param doAsync If true process asynchronously
     * @return a List of Lists of modelHandles for each modelEntry type specified - ordered in same sequence as the modelType list and listener list passed in.
     *         There is a 1-1 correspondence between relative index of the lists and the modelType and listener list.  List.get(0) of the return list corresponds
     *         to modelList.get(0) if the list passed in and listenerList.get(0) and so on.

    */
    protected List<List<CsModelHandle>> getModelsOfTypes(List<ModelTypeEntry> mteList, List<ModelTypeListener> listenerList, boolean doAsync) {

        List mhListList = new ArrayList(mteList.size());

        List readMteList = new ArrayList(mteList.size());
        int[] readMteIndicies = new int[mteList.size()];

        for (int i = 0; i < mteList.size(); i++) {
            ModelTypeEntry entry = mteList.get(i);
            if (!entry.isWatchRegistered()) {
                readMteIndicies[readMteList.size()] = i;
                entry.setWatchRegistered(true);

                readMteList.add(entry);
                mhListList.add(null); //Put placeholder in for now
            } else {
                mhListList.add(entry.getMHList());
            }
        }

        if (readMteList.size() > 0) {

            ModelTypeRequest[] mtypeReqArray = new ModelTypeRequest[readMteList.size()];
            for (int i = 0; i < readMteList.size(); i++) {
                ModelTypeEntry entry = (ModelTypeEntry)readMteList.get(i);
                mtypeReqArray[i] = new ModelTypeRequest(entry.getModelTypeID());

                if (mtypeDebugOn()) mtypeLog("Starting watch on models of type 0x"+
                    Long.toHexString((long)entry.getModelTypeID() & 0x0ffffffffL));
            }

            try {
                ClientModelConfiguration config = new ClientModelConfiguration(true, mtypeReqArray);

                if (!doAsync) {
                    IdentityHashMap excludeListeners = new IdentityHashMap();
                    if (listenerList != null) {
                        for (int i = 0; i < listenerList.size(); i++) {
                            ModelTypeListener mtl = listenerList.get(i);
                            if (mtl != null)
                                excludeListeners.put(mtl, mtl);
                        }
                    }

                    ClientModelUpdate modelUpdate =
                        (ClientModelUpdate)updatePoller.updateConfigurationAndWait(config,
                            true);

                    if (modelUpdate != null) {
                        List mtypeRespList = modelUpdate.getNewModelList();
                        for (int i = 0; i < readMteList.size(); i++) {
                            ModelTypeEntry entry = (ModelTypeEntry)readMteList.get(i);
                            ModelTypeRequest response = null;

                            //Get the response for this modeltypeID
                            for (int k = 0; k < mtypeRespList.size(); k++) {
                                ModelTypeRequest testResp = (ModelTypeRequest)mtypeRespList.get(k);
                                if (testResp.getModelTypeID() == entry.getModelTypeID()) {
                                    response = testResp;
                                    break;
                                }
                            }

                            if (response != null && response.getModelTypeID() == entry.getModelTypeID()) {

                                int mhListIndex = readMteIndicies[i];
                                mhListList.set(mhListIndex, response.getMHList());
                                addModelsOfType(entry, response.getMHList(), excludeListeners);
                            }
                        }
                    }

                    queueSwingNotifier();
                } else {
                    updatePoller.updateConfiguration(config);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return mhListList;
    }

    /**
     * Gets a model using the attributes specified in the UniqueModelEntry as keys.
     * @param entry the UniqueModelEntry from which to get the model for
     * @param attrIDs an array of integers specifying which attributes to fetch
     * @param l the ModelListener to be associated with this model entry
     * @param firstTime false if we have a model handle, indicating we should call getModel
     * @param doAsync true if we should not be waiting for the data to come in
     * @return the unique model if received, or null if not.
     */
    protected com.rendato.spectrum.app.util.common.Model getUniqueModel(final UniqueModelEntry entry,
            int[] attrIDs, final ModelListener l, boolean firstTime, boolean doAsync) {
        if (firstTime) {
            entry.model = new Model(null);
            mergeAttrColumnMap(attrIDs);
            needsUpdate((Model) entry.model, attrIDs, l, null, false);

            try {
                if (minDebugOn())
                    log("Getting unique model 0x"+Long.toHexString((long)entry.mtypeID & 0x0ffffffffL)+
                        " from domain 0x"+Long.toHexString(entry.domainID));

                ClientModelConfiguration config = new ClientModelConfiguration(attrIDs,
                    new UniqueModelRequest(entry.domainID, entry.mtypeID));
                if (!doAsync) {
                    ClientModelUpdate modelUpdate =
                        (ClientModelUpdate)updatePoller.updateConfigurationAndWait(config,
                            true);

                    IdentityHashMap excludeListeners = new IdentityHashMap();
                    excludeListeners.put(l, l);

                    updateAttributes(modelUpdate, excludeListeners, modelMap);
                } else {
                    updatePoller.updateConfiguration(config);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            if (entry.mh != null) {
                Model model = null;
                synchronized (modelMap) {
                    model = (Model)modelMap.get(entry.mh);
                }
                if (model != null) {

                    needsUpdate(model, attrIDs, l, null, false);

                    return makeModel(model, attrIDs, false);
                }
            }

            return null;
        } else {
            if (entry.mh != null)
                return getModel(entry.mh, attrIDs, l, false, doAsync);
            else {
                //Double-register as unique and non-unique...we never know...
                mergeAttrColumnMap(attrIDs);
                needsUpdate((Model) entry.model, attrIDs, l, null, false);
                return null;
            }
        }
    }

    public com.rendato.spectrum.app.util.common.Model getUniqueModelAsync( long domainID, int mtypeID,
                                                                     int[] attrIDs, ModelListener l) {
        return getUniqueModel(domainID, mtypeID, attrIDs, l, true);
    }

    private Object convertValue(Object newValue, int attrID) throws Exception
    {
        // Note that it is assumed that the input value is either a String or
        // already in the desired type for working with DAL at the B end
        // if it is not that, an exception is thrown.
        if (newValue == null) {
            return null;
        } else if (newValue instanceof CsOIDValueList) {
            // no conversion for CsOIDValueList
            return newValue;
        } else if (newValue instanceof OctetString) {
            // use as is, no conversion for the new OctedString type
            return newValue;
        } else if (newValue instanceof ArrayList) {
            // Allowed EntityClassID lists
            return newValue;
        }
        AttributeConfig attrConfig = attrColumnMap.getAttrConfig();
        Class clazz = attrColumnMap.getColumnClassByAttrID(attrID);
        if (clazz == null) {
            // Just maybe the AttributeColumn was not set yet, so use the config
            // topo-common class instead
            clazz = attrConfig.getAttributeClass(attrID);
        }

        if (clazz == null) {
            throw new Exception("Could not determine the class for the attribute");
        } else if (clazz == String.class) {
            return newValue.toString();
        } else if (clazz == Object.class) {
            throw new Exception("Cannot convert the value: the class for the attribute is Object");
        } else if (clazz == byte[].class) {
            if (newValue instanceof byte[]) {
                return newValue;
            } else {
                throw new Exception("Cannot convert the value: expecting byte []");
            }
        } else if (newValue instanceof CsOIDValueList) {
            // no conversion for CsOIDValueList
            return newValue;
        } else {
            // Parse the String form of the value into the attribute's class
            try {
                newValue = attrConfig.parseAttrValue(-1, newValue.toString(), clazz);
            } catch (Throwable e) {
                throw new Exception("Cannot convert the value: " + e.getMessage());
            }
            return newValue;
        }
    }

    /**
     * Write an attribute value to a model.  The new attribute value will be
     * optimistically applied to the UI.  If an error occurs, the update will
     * be rolled back.
     * @param mh the model handle of the model to write
     * @param attrID the attribute ID of the attribute we're trying to write
     * @param value the new value of the attribute
     * @param l The modelListener for the event
     */
    public void writeModel(CsModelHandle mh, int attrID, Object value, ModelListener l) {
        writeModel(mh, attrID, value, l, null, null);
    }

    public void writeModel(CsModelHandle mh, int attrID, Object value, ModelListener l,
                           String privAppScope, String privName) {
        writeModel(mh, new ArrayList<Attribute>(Collections.singletonList(new Attribute(attrID, value))),
                   l, privAppScope, privName);
    }

    public void writeModel(CsModelHandle mh, List<Attribute> attrList, ModelListener l,
                           String privAppScope, String privName) {
        writeModels(Collections.singletonList(mh), attrList, l, privAppScope, privName);
    }

    public void writeModels(List<CsModelHandle> mhList, int attrID, Object value,
                            ModelListener l, String privAppScope, String privName) {
        writeModels(mhList, new ArrayList<Attribute>(Collections.singletonList(new Attribute(attrID, value))), 
                    l, privAppScope, privName);
    }

    /**
     * Write attribute values to mulitple models.  The new attribute values will be
     * optimistically applied to the UI.  If an error occurs, the update will
     * be rolled back and an exception dialog displayed.
     */
    public void writeModels(List mhList, List attrList, ModelListener l,
                            String privAppScope, String privName) {

        if (mhList == null || mhList.size() == 0 ||
            attrList == null || attrList.size() == 0)
            return;

        //Check to try to convert all Strings to appropriate values for the back end
        String writeErrorMessage = "";

        KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        Component parentComp = kfm.getFocusedWindow();

        for (int i = attrList.size() - 1; i >= 0; i--) {
            final Attribute attributeValue = (Attribute)attrList.get(i);
            int attrID = attributeValue.getAttrID();
            Object newAttrValue = attributeValue.getValue();

            if (newAttrValue != null) {
                try {
                    newAttrValue = convertValue(newAttrValue, attrID);
                    attributeValue.setValue(newAttrValue);

                } catch (Exception e) {
                    writeErrorMessage += e.getMessage() + "\n";
                }
            } else {
                attrList.remove(i);
            }
        }
        if (attrList.size() == 0)
            return;

        if (writeErrorMessage.length() > 0) {
            // Since there is an error, display it modally...
            WindowUtils.showMessageDialog(parentComp,
                                          writeErrorMessage,
                                          ResourceManager.getString(MODEL_WRITE_TAG, null),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        final HashMap oldValueMap = new HashMap(mhList.size());

        for (int i = 0; i < mhList.size(); i++) {
            final Object mh = mhList.get(i);
            Model model = null;
            synchronized (modelMap) {
                model = (Model)modelMap.get(mh);
            }

            if (model == null)
                continue; //Model doesn't exist!

            List oldValueList = new ArrayList(attrList.size());
            oldValueMap.put(mh, oldValueList);

            for (int j = 0; j < attrList.size(); j++) {
                final Attribute attr = (Attribute)attrList.get(j);
                int attrID = attr.getAttrID();
                Object newAttrValue = attr.getValue();
                Object oldAttrValue = null;

                int columnIndex = getColumnIndex(attrID);
                if (columnIndex >= 0) {
                    //Get current value
                    oldAttrValue = model.getAt(columnIndex);
                    oldValueList.add(oldAttrValue);

                    try {
                        //Optimistically set it
                        updateAttribute(model, attrID, newAttrValue, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    oldValueList.add(null);
                }
            }
        }

        queueSwingNotifier();

        final List finalAttributeValueList = attrList;

        //Next, send request to B-end
        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {
                final ModelActionResults totalResults = ModelAPI.writeModels(mhList,
                                                                    finalAttributeValueList,
                                                                    privAppScope,
                                                                    privName);
                if (totalResults.errorMsg != null) {

                    // There is an error doing a simple call to B-end, back off ALL updates...
                    Iterator iter = oldValueMap.entrySet().iterator();

                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        CsModelHandle mh = (CsModelHandle)entry.getKey();
                        List oldValueList = (List)entry.getValue();

                        for (int i = 0; i < oldValueList.size(); i++) {
                            Object value = oldValueList.get(i);
                            Attribute attr = (Attribute)attrList.get(i);
                            if (value != null)
                                revertValue(mh, attr.getAttrID(), value, l);
                        }
                    }

                    queueSwingNotifier();

                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // There is an error doing a simple call to B-end, back off ALL updates...
                            WindowUtils.showMessageDialog(parentComp,
                                    totalResults.errorMsg,
                                    ResourceManager.getString(MODEL_WRITE_TAG, null),
                                    JOptionPane.ERROR_MESSAGE);
                        }
                    });
                } else {

                    //Deal with multiple results...

                    ArrayList msgList = new ArrayList();
                    for (int i = 0; i < totalResults.size(); i++) {
                        ModelActionResults results = (ModelActionResults)totalResults.get(i);

                        List oldValueList = (List)oldValueMap.get(results.getMH());
                        //Undo any changes...

                        if (results.errorMsg != null) {
                            msgList.add(results.errorMsg);

                            for (int j = 0; oldValueList != null && j < oldValueList.size(); j++) {
                                Object value = oldValueList.get(j);
                                Attribute attr = (Attribute)attrList.get(j);

                                if (value != null)
                                    revertValue(results.getMH(), attr.getAttrID(), value, l);
                            }

                        }
                        else {

                            for (int j = 0; j < results.size(); j++) {
                                String errMsg = (String)results.get(j);
                                if (errMsg != null) {
                                    msgList.add(errMsg);
                                    if (oldValueList != null) {
                                        Object value = oldValueList.get(j);
                                        Attribute attr = (Attribute)attrList.get(j);

                                        if (value != null)
                                            revertValue(results.getMH(), attr.getAttrID(), value, l);
                                    }
                                }
                            }
                        }
                    }

                    queueSwingNotifier();

                    if (msgList.size() > 0) {

                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {

                                // multiple records present, display huge list of errors....
                                ActionUtils.showMessageListDialog(msgList.toArray(),
                                        ResourceManager.getString(MODEL_WRITE_TAG, null),
                                        null,
                                        JOptionPane.ERROR_MESSAGE,
                                        parentComp);
                            }
                        });
                    }

                }
            }

            public String getName() {
                return "ModelRepository.writeModels";
            }
        });
    }

    public ModelActionResults writeModelsSync(List mhList, List attrList,
                                              String privAppScope, String privName) {
        if (mhList == null || mhList.size() == 0 ||
            attrList == null || attrList.size() == 0)
            return new ModelActionResults();
        ModelActionResults  totalResults = ModelAPI.writeModels(mhList,
                                                                attrList,
                                                                privAppScope,
                                                                privName);
        if (totalResults.errorMsg == null) {

            for (int i = 0; i < totalResults.size(); i++) {
                ModelActionResults results = (ModelActionResults)totalResults.get(i);

                Model model = null;
                synchronized (modelMap) {
                    model = (Model)modelMap.get(results.getMH());
                }

                if (model == null)
                    continue; //Model doesn't exist!

                if (results.errorMsg != null)
                    continue;

                for (int j = 0; j < attrList.size(); j++) {
                    Attribute attr = (Attribute)attrList.get(j);

                    String errMsg = (String)results.get(j);
                    if (errMsg == null) {

                        try {

                            if (attr.getAttrID() == AttributeID.ESC_ACTION_PROPERTY_SETS &&
                                attr.getValue() instanceof Set) {
                                Set<ActionPropertySets> propSets = (Set<ActionPropertySets>) attr.getValue();
                                for (ActionPropertySets aps : propSets) {
                                    aps.setUpdateReq(false);
                                }
                            }

                            updateAttribute(model, attr.getAttrID(), attr.getValue(), null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            queueSwingNotifier();
        }
        
        return totalResults;
    }
    
    public ModelActionResults writeModels(ModelWriteRequest[] writeReq, UserSecurityManager userSec,
            Locale locale, String privAppScope, String privName) {
        return ModelAPI.writeModels(writeReq, privAppScope, privName);
    }
    
    public ModelActionResults writeModels(List mhList, List attrList,
            UserSecurityManager userSec, Locale locale, String privAppScope, String privName) {
        return writeModelsSync(mhList, attrList, privAppScope, privName);
    }

    private void revertValue(CsModelHandle mh, int attrID, Object value, ModelListener modelListener) {

        int columnIndex = getColumnIndex(attrID);

        Model model = null;
        synchronized (modelMap) {
            model = (Model)modelMap.get(mh);
        }
        if (model == null)
            return; //Model doesn't exist anymore

        if (columnIndex >= 0 && value != null) {

            try {

                updateAttribute(model, attrID, value, null);
                if (modelListener != null)
                    modelListener.attributeChanged(model.getMH(), attrID, value, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected ModelActionResults writeModelTypesInt(MTypeWriteRequest[] mwreq, Locale locale) {
        return ModelAPI.writeModelTypes(mwreq);
    }

    /** isWritable
     *  Returns true if the current logged in user has read/write access to the
     *  specified attribute with the given security string.
     *
     * @param attrID The attribute ID of the attribute to check.
     * @param securityString The security string to check against.
     * @return Return true if writeable, false otherwise.
    */
    public boolean isWritable(int attrID, String securityString)
    {
        return isWritable(attrID, securityString, userSec, null, null);
    }

    public ModelActionResults createModel(ModelCreateRequest request,
        com.rendato.spectrum.app.util.security.UserSecurityManager userSec) {
        return createModel(request, userSec, null, null);
    }

    public ModelActionResults createModel(ModelCreateRequest request,
        com.rendato.spectrum.app.util.security.UserSecurityManager userSec,
        String privAppScope, String privName) {
        ModelActionResults results = createModels(Collections.singletonList(request), userSec, privAppScope, privName);
        if (results.size() > 0)
            results = (ModelActionResults)results.get(0);
        return results;
    }

    public ModelActionResults createModels(List modelCreateRequestList,
        com.rendato.spectrum.app.util.security.UserSecurityManager userSec) {
        return createModels(modelCreateRequestList, userSec, null, null);
    }

    public ModelActionResults createModels(final List modelCreateRequestList,
        com.rendato.spectrum.app.util.security.UserSecurityManager userSec,
        String privAppScope, String privName) {

        ModelActionResults totalResults = ModelAPI.create(modelCreateRequestList,
                                                          privAppScope,
                                                          privName);

        if (totalResults != null && totalResults.size() > 0) {

            if (!SwingUtilities.isEventDispatchThread()) {
                final ModelActionResults results = totalResults;
                SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            processCreateResults(modelCreateRequestList, results);
                        } });
            } else {
                processCreateResults(modelCreateRequestList, totalResults);
            }
        }

        return totalResults;
    }

    public ModelActionResults createModels(List modelCreateRequestList,
        com.rendato.spectrum.app.util.security.UserSecurityManager userSec,
        Locale locale, String privAppScope, String privName) {
        return ModelAPI.create(modelCreateRequestList, privAppScope,
                    privName);
    }

    private void processCreateResults(List modelCreateRequestList, ModelActionResults totalResults) {
        ArrayList mhList = new ArrayList(1);
        for (int i = 0; i < totalResults.size(); i++) {
            ModelCreateRequest request = (ModelCreateRequest)modelCreateRequestList.get(i);
            int mtypeID = request.getModelType();

            if (mtypeID != -1) {
                ModelActionResults result = (ModelActionResults)totalResults.get(i);
                String errorMessage = result.errorMsg;
                if (errorMessage == null || errorMessage.length() == 0) {

                    ModelTypeEntry entry;
                    synchronized (modelTypeMap) {
                        mtKey.mtypeID = mtypeID;
                        entry = modelTypeMap.get(mtKey);
                    }

                    if (entry != null) {
                        CsModelHandle newMH = result.getMH();
                        mhList.clear();
                        mhList.add(newMH);
                        addModelsOfType(entry, mhList, null);
                    }
                }
            }
        }
    }

    public ModelActionResults destroyModel(CsModelHandle mh,
        com.rendato.spectrum.app.util.security.UserSecurityManager userSec) {
        return destroyModel(mh, userSec, null, null);
    }

    public ModelActionResults destroyModel(CsModelHandle mh,
        com.rendato.spectrum.app.util.security.UserSecurityManager userSec,
        String privAppScope, String privName) {
        ModelActionResults results = destroyModels(Collections.singletonList(mh), userSec, privAppScope, privName);
        if (results.size() > 0)
            results = (ModelActionResults)results.get(0);
        return results;
    }

    public ModelActionResults destroyModels(List mhList,
        com.rendato.spectrum.app.util.security.UserSecurityManager userSec) {
        return destroyModels(mhList, userSec, null, null);
    }

    public ModelActionResults destroyModels(List mhList,
        com.rendato.spectrum.app.util.security.UserSecurityManager userSec,
        String privAppScope, String privName) {
        return ModelAPI.destroy(mhList, privAppScope, privName);
    }
    public ModelActionResults destroyModels(List mhList,
        com.rendato.spectrum.app.util.security.UserSecurityManager userSec,
        Locale locale, String privAppScope, String privName) {
        return ModelAPI.destroy(mhList, privAppScope,
            privName);
    }

    public void privilegeChanged(String group, String privilege) {
        //See if any of the security strings for the models that we're tracking
        //have been affected...

        ArrayList modelList = null;
        synchronized (modelMap) {
            modelList = new ArrayList(modelMap.values());
        }
        for (int i = 0; i < modelList.size(); i++) {
            Model model = (Model)modelList.get(i);
            try {
                int index = getColumnIndex(AttributeID.SECURITY_STRING); //Hardcode is ugly!

                if (index >= 0) {
                    Object value = model.getAt(index);
                    if (value instanceof String) {
                        String secString = (String)value;
                        //This will force us to grab the latest attribute when we
                        //request security strings again...
                        model.setAt(index, null);
                        updateAttribute(model, AttributeID.SECURITY_STRING, secString, null);
                        queueSwingNotifier();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public CsOIDValueList readAttrTable(CsModelHandle mh, int attrID,
        CsObjectID lowOID, CsObjectID highOID, int maxOIDsToRead) {
            return readAttrTable(mh, attrID, lowOID, highOID, maxOIDsToRead, null);
    }

    /**
     * Read an attribute table from the back-end
     *
     * @param mh the ModelHandle of attribute table to read
     * @param attrID the attribute of the attribute table to read
     * @param lowOID the low OID at which to start reading
     * @param highOID the high OID at which to stop reading
     * @param maxOIDsToRead the maximum number of OIDs to read
     * @param l if synchronous, this ModelListener will not be notified.  If asynchronous, this ModelListener will be notified.
     * @return the CsOIDValueList if synchronous
     */
    public CsOIDValueList readAttrTable(final CsModelHandle mh, final int attrID,
        final CsObjectID lowOID, final CsObjectID highOID, final int maxOIDsToRead, final ModelListener l) {
        CsOIDValueList retList = null;
        int[] attrIDs = { attrID };
        CsOIDValueList[] tmpList = readAttrTable(mh, attrIDs, lowOID, highOID, maxOIDsToRead, l);

        if (tmpList != null && tmpList.length > 0)
            retList = tmpList[0];

        return retList;
    }

    private CsOIDValueList[] extractCsOIDValueList(ClientModelUpdate modelUpdate)
    {
        CsOIDValueList[] oidList = null;
        List list = modelUpdate.getChangedAttrList();

        if (list != null && list.size() > 0) {
            RowAttribute oidAttr = null;
            for (int i = 0; i < list.size(); i++) {
                RowAttribute attr = (RowAttribute)list.get(i);
                if (attr.getAttribute().getAttrID() == Integer.MIN_VALUE) {
                    list.remove(i);
                    oidAttr = attr;
                    break;
                }
            }
            if (oidAttr != null)
                oidList = ((CsOIDValueList[])oidAttr.getAttribute().getValue());
        }

        return oidList;
    }

    public CsOIDValueList[] readAttrTable(CsModelHandle mh, int[] attrIDs,
        CsObjectID lowOID, CsObjectID highOID, int maxOIDsToRead) {
        return readAttrTable(mh, attrIDs, lowOID, highOID, maxOIDsToRead, null);
    }

    /**
     * Read an attribute table from the back-end
     *
     * @param mh the ModelHandle of attribute table to read
     * @param attrIDs the attributes of the attribute table to read
     * @param lowOID the low OID at which to start reading
     * @param highOID the high OID at which to stop reading
     * @param maxOIDsToRead the maximum number of OIDs to read
     * @param l if asynchronous, this ModelListener will be notified.  If synchrnous, this ModelListener will not be notified.
     * @return the CsOIDValueList[] if synchronous
     */
    public CsOIDValueList[] readAttrTable(final CsModelHandle mh, int[] attrIDs,
        CsObjectID lowOID, CsObjectID highOID, int maxOIDsToRead, final ModelListener l) {

        CsOIDValueList[] oidList = null;

        try {

            if (minDebugOn()) log("Reading table for attrs "+ArrayUtils.toHexString(attrIDs)+" for model "+mh);
            final ClientModelConfiguration config = new ClientModelConfiguration(mh, attrIDs,
                lowOID, highOID, maxOIDsToRead, null);

            if (l == null) {
                ClientModelUpdate modelUpdate =
                    (ClientModelUpdate)updatePoller.updateConfigurationAndWait(config, true);
                oidList = extractCsOIDValueList(modelUpdate);
            } else {

                ThreadPool.addToGlobalQueue(new ThreadTask() {
                    public void performTask() {
                        try {
                            ClientModelUpdate modelUpdate =
                                (ClientModelUpdate)updatePoller.updateConfigurationAndWait(config, true);
                            CsOIDValueList[] rsp = extractCsOIDValueList(modelUpdate);
                            if (rsp != null)
                                l.attributeChanged(mh, 0, null, rsp);                            
                        } catch (Throwable e) {
                            e.printStackTrace();
                            l.attributeChanged(mh, 0, null, null);
                        }
                    }
                    public String getName() {
                        return "ModelRepository.readAttrTable";
                    }
                });
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return oidList;
    }

    public ModelActionResults writeAttrTable(CsModelHandle mh, List attrValList, List rowOidList,
                                             UserSecurityManager userSec, Locale locale,
                                             String privAppScope, String privName) {
        return ModelAPI.writeAttrTable(mh, attrValList, rowOidList, privAppScope, privName);
    }

    /**
     * Write an attribute table which is just one column wide
     *
     * @param mh the ModelHandle of attribute table to write
     * @param attrID the attributes of the attribute table to write
     * @param newValue the new value to set for all of the OIDs specified in rowOidList
     * @param oldValue the old value
     * @param rowOidList the list of CsObjectIDs to write values for
     * @param l the ModelListener
     */
    public void writeAttrTable(final CsModelHandle mh, final int attrID, final Object newValue, 
            final Object oldValue, final List rowOidList, final ModelListener l, 
            final String privAppScope, final String privName) {

        if (mh == null || newValue == null || rowOidList == null)
            return;

        final String writeErrorMessage = "";

        final KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        final Component parentComp = kfm.getFocusedWindow();

        ThreadPool.addToGlobalQueue(new ThreadTask() {
            public void performTask() {

                List attrValList = new ArrayList(1);
                attrValList.add(new Attribute(attrID, newValue));

                final ModelActionResults results = ModelAPI.writeAttrTable(mh, attrValList, rowOidList,
                                                                     privAppScope, privName);
                if (results.errorMsg == null) {
                    if (results.get(0) == null)
                        return;
                }

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (l != null)
                            l.attributeChanged(mh, attrID, oldValue, oldValue);

                        if (results.errorMsg == null)
                            results.errorMsg = (String)results.get(0);

                        // There is an error doing a simple call to B-end
                        WindowUtils.showMessageDialog(parentComp,
                            results.errorMsg,
                            ResourceManager.getString(MODEL_WRITE_TAG),
                            JOptionPane.ERROR_MESSAGE);                        
                    }
                });
            }
            public String getName() {
                return "ModelRepository.writeAttrTable";
            }
        });
    }

    /**
     * Performs an action on multiple models.
     *
     * @param mhList the list of modelhandles for the action
     * @param actionID the actionID
     * @param parameters a list of Attributes to be used as parameters to the action.
     * @return a ModelActionResultsList class, containing a list
     *         of ModelActionResults; one for each result from the doActions
     */
    public ModelActionResultsList doAction(List<CsModelHandle> mhList, int actionID, List<Attribute> parameters) {
        return ModelAPI.doAction(mhList, actionID, parameters);
    }

    public void setForceUpdateForAllAttrsThreadLocal(boolean b) {
        if (b)
            forceUpdateForAllAttrsThreadLocal.set(Boolean.TRUE);
        else
            forceUpdateForAllAttrsThreadLocal.set(null);
    }

    public CIData[] getTopLevelCIs(long domainID, String classIDs,
            boolean reconcile, String connIDs) {
        long startTime = 0;
        if (minDebugOn()) {
            log("IN getTopLevelCIs ");
            startTime = System.currentTimeMillis();
        }
        HttpConnection connection = null;
        Inflater inf = null;
        ObjectInputStream ois = null;
        Map<CIData, CIData> ciMap = new HashMap<CIData, CIData>();
        
        try {
    		MutableInt status = new MutableInt(0);
    		String uriToUse = "topo/getTopLevelCIs?domainID="+domainID+'&'+
                             "classIDs="+classIDs+"&connIDs="+connIDs;
    		URL url = new URL(HttpMethod.getURLBase(), uriToUse);
            connection = HttpConnectionManager.getNewConnection(url);
            GetMethod method = new GetMethod(url);
            int statusCode = method.execute(connection);
           
    		if (statusCode == 200) {
    			InputStream is = method.getResponseBodyAsStream();

                if (Compressor.getCompressionLevel() != Deflater.NO_COMPRESSION) {
                    inf = new Inflater();
                    is = new DecompressInputStream(is, inf, Compressor.getCompressBufSize());
                }
            
    		    ois = new ObjectInputStream(is);
                
    		    while(true){
    		        CIData cid = (CIData) ois.readUnshared();
    		        //The back-end will send null to indicate end of ciData
                    // Connector ID is not needed in ciMap unless it needs to be persisted
    		        if(cid == null) {

    		        	break;
    		        }
                    if ( reconcile == false ) {
                       ciMap.put(cid, cid);
                    }
                    else {
                       if( ciMap.containsKey(cid)) {
                          CIData existingCIData = ciMap.get(cid);
                          boolean bDifferentType = (existingCIData.classID != cid.classID);
                          if( cid.connectorIDs != null && cid.connectorIDs.length > 0 ) {
                             CIStagingSyncUtil.addAdditionalFields( ciMap, cid.connectorIDs[0], cid, bDifferentType );
                          }
                          else {
                             CIStagingSyncUtil.reconcileAdditionalFields(ciMap.get(cid),  cid, bDifferentType);
                          }

                       } 
                       else {
                          ciMap.put(cid, cid);
                       }
                    }
    		    }		
    		}
            else {
                ErrorLog.log("getTopLevelCIs request failed: " +
                    HttpStatus.getStatusText(statusCode));
            }
        } catch (Throwable e) {
            ErrorLog.log("getTopLevelCIs request failed: " +
                HttpUtils.getExceptionText(e));
    	} finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                }
            }
            if (inf != null)
                inf.end();
            if (connection != null)
                connection.close();
        }
        if (minDebugOn())
            log("OUT getTopLevelCIs: "+ciMap.size()+", "+getElapsedTime(startTime));

        CIData[] ciList = new CIData[ciMap.size()];
    	return ciMap.values().toArray(ciList );
    }

    public CIData[] getComponentCIs(long domainID, String deviceID, 
            String instanceID, String connID) {
        CIData[] ciList = null;

        try {
            MutableInt status = new MutableInt(0);
        	String request = "topo/getComponentCIs?domainID="+domainID+
                             "&deviceID=" + URLEncoder.encode(deviceID, "UTF-8")+
                             "&instanceID="+URLEncoder.encode(instanceID, "UTF-8")+
                             "&connID="+connID;
            ciList = (CIData[])HttpUtils.getObject(request, status, true);
            if (ciList == null)
                ErrorLog.log("getComponentCIs request failed: " + 
                    HttpUtils.getErrorText(status));
        } catch (Throwable e) {
            ErrorLog.log("getComponentCIs request threw exception: " +
                HttpUtils.getExceptionText(e));
        }

        return ciList != null ? ciList : new CIData[0];      
    }

    public HashSet<Integer> getAvailCls(long domainID, String connID) {
        HashSet<Integer> availCls = null;

        try {
            MutableInt status = new MutableInt(0);
        	String request = "topo/getAvailCls?domainID="+domainID+
                    "&connID="+connID;
            availCls = (HashSet)HttpUtils.getObject(request, status, true);
            if (availCls == null)
                ErrorLog.log("getAvailCls request failed: " + 
                    HttpUtils.getErrorText(status));
        } catch (Throwable e) {
            ErrorLog.log("getAvailCls request threw exception: " +
                HttpUtils.getExceptionText(e));
        }

        return availCls != null ? availCls : new HashSet<Integer>();
    }

    public static Hashtable<Integer, String> getKeyNames(long domainID) {
        Hashtable<Integer, String> keyNameMap = null;

        try {
            MutableInt status = new MutableInt(0);
            String request = "topo/getKeyNames?domainID="+domainID;
            keyNameMap = (Hashtable)HttpUtils.getObject(request, status, true);
            if (keyNameMap == null) {
                ErrorLog.log("getKeyNames request failed: " + 
                    HttpUtils.getErrorText(status));
            }
        }
        catch (Throwable e) {
            ErrorLog.log("getKeyNames request failed: " +
                HttpUtils.getExceptionText(e));
        }
        return keyNameMap != null ? keyNameMap : 
            new Hashtable<Integer, String>();
    }
    
    public ModelActionResults createCIs(long domainID, CIData[] ciList, Locale locale) {
        ModelActionResults results = new ModelActionResults();

        try {
            MutableInt status = new MutableInt(0);
        	String request = "topo/createCIs?domainID="+domainID;
        	results = (ModelActionResults)HttpUtils.getObject(request,
        	    ciList, status, true);
            if (results == null) {
                results = new ModelActionResults();
                results.errorMsg = HttpUtils.getErrorText(status);
            }
        }
        catch (Throwable e) {
            results = new ModelActionResults();
            results.errorMsg = HttpUtils.getExceptionText(e);
        }

        return results;
    }

    public ModelActionResults createCI(long domainID, String usmNotebookId, Locale locale) {
        ModelActionResults results = new ModelActionResults();
        CIData data = new CIData();
        data.ciID = 0L;
        CIData ciList[] = new CIData[1];
        ciList[0] = data;

        try {
            MutableInt status = new MutableInt(0);
            String request = "topo/createCIs?domainID="+domainID+"&notebookID="+usmNotebookId;
            results = (ModelActionResults)HttpUtils.getObject(request,
                ciList, status, true);
            if (results == null) {
                results = new ModelActionResults();
                results.errorMsg = HttpUtils.getErrorText(status);
            }
        }
        catch (Throwable e) {
            results = new ModelActionResults();
            results.errorMsg = HttpUtils.getExceptionText(e);
        }

        return results;
    }

    /** retrieveModelsOfType
     *
     * @param mte the model type entry to retrieve models for
     * @param attrIDs array of attribute IDs to fetch
     * @param l the ModelListener for the models
     * @return an array of Model objects
    */
    protected com.rendato.spectrum.app.util.common.Model[] retrieveModelsOfType(ModelTypeEntry mte, int[] attrIDs, ModelListener l) {
        com.rendato.spectrum.app.util.common.Model[] models = retrieveModelsOfType(0,
                mte.mtypeID, mte, attrIDs, 550);

        if (models == null)
            return models;

        IdentityHashMap excludeListeners = new IdentityHashMap();
        excludeListeners.put(l, l);

        for (com.rendato.spectrum.app.util.common.Model m : models) {
            Model model = (Model)checkOutModel(m.getMH());
            needsUpdate(model, attrIDs, l, null, false);

            for (int i = 0; i < attrIDs.length; i++) {
                updateAttribute(model, attrIDs[i], m.getAt(i), excludeListeners);
            }
            checkInModel(model);
        }

        return models;
    }


    public com.rendato.spectrum.app.util.common.Model[] readModelsOfType(long domainID, int mtypeID, int[] attrIDs) {
        return retrieveModelsOfType(domainID,
                mtypeID, null, attrIDs, 500);
    }

    /** retrieveModelsOfType
     *  Read models of the given domain and model type. The attributes supplied
     *  will be read, and the values will be fully loaded into the returned objects.
    */
    private com.rendato.spectrum.app.util.common.Model[] retrieveModelsOfType(long domainID, int mtypeID, ModelTypeEntry mte, int[] attrIDs, int request) {

        if (mte != null) {
            List mhList = null;
            synchronized (mte) {
                if (mte.isWatchRegistered())
                    mhList = mte.getMHList();
            }

            if (mhList != null) {
                return getModels(mhList, attrIDs, (ModelListener)null);
            } else {
                mte.setWatchRegistered(true);
            }
        }

        com.rendato.spectrum.app.util.common.Model[] models = null;
        try {
            ClientModelConfiguration config = new ClientModelConfiguration(
                domainID, mtypeID, attrIDs);
            config.setRequest(request);

            ClientModelUpdate modelUpdate =
                    (ClientModelUpdate)updatePoller.updateConfigurationAndWait(config, true);

            if (modelUpdate != null) {
                List ml = modelUpdate.getChangedModelList();
                models = new com.rendato.spectrum.app.util.common.Model[ml.size()];
                for (int i = 0; i < ml.size(); i++) {
                    models[i] = (com.rendato.spectrum.app.util.common.Model)ml.get(i);
                }
            }
        } catch (Throwable e) {
            log("retrieveModelsOfType failed for mtypeID 0x"+Integer.toHexString(mtypeID)+": "+e);
        }

        return models != null ? models : new com.rendato.spectrum.app.util.common.Model[0];
    }


    /** 
     * Assign a user to a given user group
     */
    public ModelActionResults writeUserGroupSecurityAssignment(CsModelHandle mh, String groupName, boolean deleteFlag) {
        return ModelAPI.writeUserGroupSecurityAssignment(mh, groupName,
            deleteFlag);
    }

    /** 
     * Assign a user (either by name or by its handle) to a given user group
     */
    public ModelActionResults writeUserSecurityAssignment(String user, String groupName, boolean deleteFlag) {
        return ModelAPI.writeUserSecurityAssignment(user, groupName,
            deleteFlag);
    }

    /**
     * Create/modify a user group, assigning specific user management operations
     * to this group
     */
    public ModelActionResults writeUserGroupSecurity(String groupName, boolean serviceAdminFlag, 
            boolean customerAdminFlag,  boolean alertQueueAdminFlag, boolean deleteFlag) {
        return ModelAPI.writeUserGroupSecurity(groupName, serviceAdminFlag, customerAdminFlag,
            alertQueueAdminFlag, deleteFlag);
    }

     /**
     * Prints a debugging dump of this object
     */
    public void print(Writer out) throws IOException {

        super.print(out);

        out.write('\n');
        out.write("Models being purged:\n");
        synchronized (modelsBeingPurgedSet) {
            Iterator<CsModelHandle> iter = modelsBeingPurgedSet.iterator();
            while (iter.hasNext()) {
                out.write("  ");
                out.write(String.valueOf(iter.next()));
                out.write('\n');
            }
        }
        out.write('\n');
        out.write("Volatile Attr Set:\n");
        synchronized (volatileAttrSet) {
            Iterator<MutableInt> iter = volatileAttrSet.iterator();
            while (iter.hasNext()) {
                out.write("  ");
                MutableInt attrID = iter.next();
                String name = attrColumnMap.getAttrConfig().getAttributeName(attrID.intValue());
                out.write(name == null ? "???" : name);
                out.write(" (");
                out.write(Attribute.toString(attrID.intValue()));
                out.write(')');
                out.write('\n');
            }
        }

        out.write('\n');
        out.write(configQueue.toString());
    }

    private Set<CsModelHandle> modelsBeingPurgedSet = new HashSet<CsModelHandle>();

    private JobQueue configQueue = new JobQueue("ModelRepository Config Queue");

    private Set<Integer> attrIDsWithReadersSet = new HashSet<Integer>();

    private Map<MutableInt, Boolean> extAttrMap = new HashMap<MutableInt, Boolean>();

    private MutableInt extAttrMapKey = new MutableInt(0);
    
    private Set<MutableInt> volatileAttrSet = new HashSet<MutableInt>();

    private MutableInt volatileAttrKey = new MutableInt(0);
}
