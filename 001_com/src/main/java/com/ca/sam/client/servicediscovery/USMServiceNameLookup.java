/*
 * Maps service model handles and service names to reconciled SheetInfo_Service entries, and caches
 * every answer in one process-wide instance that createCache builds and destroyCache clears; the
 * static getters assume createCache already ran. Names resolve to handles through a bulk reload of
 * all type-5 models, keyed by lowercased device name. Handles resolve to instance IDs through the
 * model repository and are grouped by domain. Each domain's uncached IDs are then fetched by
 * placeSheetDataRequest on a worker thread while a progress dialog waits on the caller's side.
 * Both paths read their results back from the caches in input order, with null for anything
 * unresolved.
 */
package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.swing.window.ProgressDialog;
import com.rendato.spectrum.app.swing.window.WindowUtils;
import com.rendato.spectrum.app.topo.common.repository.AbstractModelRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.TypeRepository;
import com.rendato.spectrum.app.topo.common.typehierarchy.USMType;
import com.rendato.spectrum.app.util.attribute.AttributeID;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.spectrum.app.util.common.Model;
import com.rendato.spectrum.app.util.context.ApplicationContext;
import com.rendato.spectrum.app.util.context.ContextFactory;
import com.rendato.util.MutableInt;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.resource.LocaleManager;
import com.rendato.util.resource.ResourceManager;
import com.ca.sam.common.catalyst.MdrID;
import com.ca.sam.common.catalyst.SheetData;
import com.ca.sam.common.servicediscovery.SDDebug;
import com.ca.sam.common.topology.servlet.GetReconciledDataRes;
import com.ca.sam.common.topology.servlet.TopoUtilRequestHandler;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.swing.JOptionPane;

/**
 * Lookup info to make a SheetData MdrID for a given MH of a service device.
 */
public class USMServiceNameLookup {
    /**
     * Single shared instance. It is null until createCache runs and again after destroyCache, and
     * the static getters dereference it without a check.
     */
    private static USMServiceNameLookup s_lookup = null;

    private ApplicationContext appContext;
    /**
     * Keyed by makeLookupKey(domain, instance ID). It is synchronized because the worker thread
     * started in getInfos writes it while the caller thread reads it. A null value is stored when
     * an entry failed to build, and containsKey still counts that ID as cached.
     */
    private Map<String, SheetInfo_Service> deviceNameToInfoMap;
    /**
     * Maps the lowercased device name (the text after the first comma of DEVICE_ID) to its model
     * handle; the whole map is rebuilt whenever any requested name is missing.
     */
    private Map<String, CsModelHandle> deviceNameToMHMap;
    /**
     * Handle to service instance ID, filled only for models read without error and emptied only by
     * clear.
     */
    private Map<CsModelHandle, String> mhToInstIDMap;

    /**
     * A second call keeps the existing instance and ignores the new context.
     */
    public static void createCache(ApplicationContext appContext) {
        if (null == s_lookup) {
            s_lookup = new USMServiceNameLookup(appContext);
        }
    }

    public static void destroyCache() {
        if (null != s_lookup) {
            s_lookup.clear();
            s_lookup = null;
        }
    }

    /**
     * Returns null when the user closes the progress dialog during a fetch.
     */
    public static List<SheetInfo_Service> getServiceInfos(long domainID, List<String> instIDs, Component msgParent) {
        return s_lookup.getInfos(domainID, instIDs, msgParent);
    }

    @Nonnull
    public static List<SheetInfo_Service> getServiceInfos(List<CsModelHandle> handles, Component msgParent) {
        return s_lookup.getInfos(handles, msgParent);
    }

    @Nonnull
    public static List<CsModelHandle> getServiceModelHandles(List<String> serviceNames, Component msgParent) {
        return s_lookup.getModelHandles(serviceNames, msgParent);
    }

    /**
     * Shared between the caller and the worker thread of one fetch; the cancel flag is
     * synchronized so the worker sees a cancel that the caller makes after the dialog closes.
     */
    class CommRes {
        boolean bCanceled = false;
        List<SheetInfo_Service> sheetInfos;

        /**
         * size is only the initial capacity of the list.
         */
        public CommRes(int size) {
            this.sheetInfos = new ArrayList<SheetInfo_Service>(size);
        }

        public void addSheetInfo(SheetInfo_Service sheetInfo) {
            sheetInfos.add(sheetInfo);
        }

        public synchronized void cancel() {
            bCanceled = true;
        }

        public synchronized boolean wasCanceled() {
            return bCanceled;
        }
    }

    private USMServiceNameLookup(ApplicationContext appContext) {
        this.appContext = appContext;
        deviceNameToInfoMap = Collections.synchronizedMap(new HashMap<String, SheetInfo_Service>());
        deviceNameToMHMap = new HashMap<String, CsModelHandle>();
        mhToInstIDMap =  new HashMap<CsModelHandle, String>();
    }

    private void clear() {
        deviceNameToInfoMap.clear();
        deviceNameToMHMap.clear();
        mhToInstIDMap.clear();
    }

    /**
     * Returns one entry per input name, in the same order, with null where no model matches.
     * Matching ignores case under the application locale, so "Payroll" and "payroll" resolve to
     * the same handle.
     */
    @Nonnull
    private List<CsModelHandle> getModelHandles(List<String> serviceNames, Component msgParent) {
        List<String> namesToLookUp = new ArrayList<String>();
        for (String serviceName : serviceNames) {
            String serviceDeviceName = serviceName.toLowerCase(LocaleManager.getApplicationLocale());
            if (false == deviceNameToMHMap.containsKey(serviceDeviceName)) {
                namesToLookUp.add(serviceDeviceName);
            }
        }
        // A single miss triggers a full reload. The map is cleared first, so if the reload throws,
        // the map stays empty and every name in this call comes back null.
        if (namesToLookUp.size() > 0) {
            deviceNameToMHMap.clear();
            try {
                AbstractModelRepository modelRep = (AbstractModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", appContext);
                int SERVICE_ATTR_IDS[] = {
                    AttributeID.INSTANCE_ID,   // "0": Service InstanceID
                    AttributeID.MODEL_CLASS,   // "1"
                    AttributeID.DEVICE_ID, // "2": model name
                };

                // Loads every model of type 5 with the three attributes below; getAt indexes
                // follow the array order, so index 2 is DEVICE_ID.
                List<CsModelHandle> mhList = modelRep.getModelsOfType(5, null);
                Model [] models = modelRep.getModels(mhList, SERVICE_ATTR_IDS);
                // When two models share a device name, the one read last wins.
                for (int i = 0; i < models.length; i++) {
                    // picks up 2, the model name
                    deviceNameToMHMap.put(extractDeviceName((String) models[i].getAt(2)).toLowerCase(LocaleManager.getApplicationLocale()), models[i].getMH());
                }
            } catch (Exception ex) {
                ErrorLog.logException("deviceNameToMHMap reload failed", ex, true);
            }
        }
        List<CsModelHandle> serviceMHs = new ArrayList<CsModelHandle>(serviceNames.size());
        for (String serviceName : serviceNames) {
            String serviceDeviceName = serviceName.toLowerCase(LocaleManager.getApplicationLocale());
            CsModelHandle mh = deviceNameToMHMap.get(serviceDeviceName);
            if (null == mh) {
                ErrorLog.log("Could not match model handle to ServiceName. ServiceName = " + serviceName);
            }
            serviceMHs.add(mh);
        }
        return serviceMHs;
    }

    /**
     * Returns the text after the first comma: "x,Payroll" gives "Payroll" and "a,b,c" gives "b,c".
     * With no comma the result is empty.
     */
    private String extractDeviceName(String deviceID) {
        String servicename = "";
        // the device name follows the first comma
        int comma = deviceID.indexOf(",");
        if (comma != -1) {
            servicename = deviceID.substring(comma + 1);
        }
        return servicename;
    }

    /**
     * Returns one entry per instance ID in input order, with null where nothing was obtained, or
     * null overall if the user closed the progress dialog. Only IDs without a cache entry go to
     * the server.
     */
    private List<SheetInfo_Service> getInfos(final long domainID, final List<String> instIDs, final Component msgParent) {
        List<String> idsToFetch = new ArrayList<String>();
        for (String instID : instIDs) {
            String lookupKey = makeLookupKey(domainID, instID);
            if (deviceNameToInfoMap.containsKey(lookupKey)) {
                continue;
            }
            idsToFetch.add(instID);
        }
        if (idsToFetch.size() > 0) {
            final CommRes commRes = new CommRes(idsToFetch.size());
            // The worker stops this dialog once its request completes, and wasClosed below tells a
            // user close apart from that stop.
            final ProgressDialog progDlg = new ProgressDialog(msgParent, ResourceManager.getString(USMServiceNameLookup.class, "get_mdrids"), true);

            // make the request on a worker thread while the progress dialog is shown
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // Writes results straight into deviceNameToInfoMap; commRes carries the cancel
                    // flag and its own list of the built infos.
                    placeSheetDataRequest(domainID, idsToFetch, commRes, msgParent);
                    progDlg.stop();
                }
            }, "MdrID Lookup"
            );
            t.start();
            progDlg.show();

            // After a user close the worker keeps running and may still fill the cache, but the
            // cancel flag suppresses its error dialog.
            if (progDlg.wasClosed()) {
                commRes.cancel();
                return null;  // user canceled out
            }
        }

        // Reads every ID, whether cached earlier or just fetched, from the cache so the output
        // lines up with instIDs.
        List<SheetInfo_Service> sheetInfos = new ArrayList<SheetInfo_Service>(instIDs.size());
        for (String instID : instIDs) {
            String lookupKey = makeLookupKey(domainID, instID);
            SheetInfo_Service info = deviceNameToInfoMap.get(lookupKey);
            if (null == info) {
                ErrorLog.log("Could not obtain reconciled info for Service. InstanceID = " + instID);
            }
            sheetInfos.add(info);
        }
        return sheetInfos;
    }

    /**
     * Resolves handles to instance IDs, makes one request per domain, and returns one entry per
     * handle in input order. A null handle, a failed model read or an info that could not be built
     * gives null. The list itself is non-null even when the user cancels, since the inner getInfos
     * result is ignored.
     */
    @Nonnull
    public List<SheetInfo_Service> getInfos(List<CsModelHandle> handles, final Component msgParent) {
        int SERVICE_ATTR_IDS [] = { AttributeID.INSTANCE_ID }; // "0": Service InstanceID
        List<CsModelHandle> handlesToLookUp = new ArrayList<CsModelHandle>();
        for (CsModelHandle mh : handles) {
            if (false == mhToInstIDMap.containsKey(mh)) {
                handlesToLookUp.add(mh);
            }
        }
        if (handlesToLookUp.size() > 0) {
            try {
                AbstractModelRepository modelRep = (AbstractModelRepository)ContextFactory.getContextObject("com.rendato.topo.ModelRepository", "global", appContext);
                // Creates an empty list for each domain among the handles so the loop below can
                // append without a null check; null handles are skipped here.
                Map<Long, List<String>> domainToInstIDsMap = new HashMap<Long, List<String>>();
                for (CsModelHandle mh : handlesToLookUp) {
                    if (null != mh) {
                        Long domKey = mh.getModelDomainID();
                        List<String> domInstIDs = domainToInstIDsMap.get(domKey);
                        if (null == domInstIDs) {
                            domInstIDs = new ArrayList<String>();
                            domainToInstIDsMap.put(domKey, domInstIDs);
                        }
                    }
                }

                Model[] models = modelRep.getModels(handlesToLookUp, SERVICE_ATTR_IDS);
                for (int i = 0; i < models.length; i++) {
                    // A model read with a nonzero error gets no instance ID and so resolves to
                    // null at the end.
                    if (0 == models[i].getError()) {
                        String instID = (String) models[i].getAt(0);// picks up 0, the instance ID
                        Long domKey = models[i].getDomainID();
                        List<String> instIDs = domainToInstIDsMap.get(domKey);
                        instIDs.add(instID);
                        mhToInstIDMap.put(models[i].getMH(), instID);
                    }
                }
                // do the requests per domain.
                for (Map.Entry<Long, List<String>> entry : domainToInstIDsMap.entrySet()) {
                    // Called only to fill deviceNameToInfoMap. A domain whose list stayed empty
                    // sends no request, because getInfos finds nothing to fetch.
                    getInfos(entry.getKey(), entry.getValue(), msgParent);
                }
            } catch (Exception ex) {
                ErrorLog.logException("getInfos failed", ex, true);
            }
        }
        // look through the handles list again; not going to hit the server on these.
        // instIDs were requested in bulk above.
        List<SheetInfo_Service> infos = new ArrayList<SheetInfo_Service>();
        // Example: for handles [a, null], where a's instance ID "s1" is cached, the result is [the
        // info under a's domain and "s1", null].
        for (CsModelHandle mh : handles) {
            String instID = null;
            if ((null != mh) && null != (instID = mhToInstIDMap.get(mh))) {
                String lookupKey = makeLookupKey(mh.getModelDomainID(), instID);
                infos.add(deviceNameToInfoMap.get(lookupKey));
            } else {
                infos.add(null);
            }
        }
        return infos;
    }

    /**
     * Runs on the worker thread. It stores one cache entry per requested ID only when the server
     * returns exactly as many sheets as IDs, pairing them by position; any other outcome stores
     * nothing and sets strError.
     */
    private void placeSheetDataRequest(long domainID, List<String> instIDs, CommRes commRes, Component msgParent) {
        SDDebug.log("Requesting reconciled sheet data.");
        String strError = null;
        try {
            // Requests the MdrID key properties followed by ServiceName, in the order
            // getServiceIdProps builds them.
            List<Integer> propIDs = getServiceIdProps();
            TopoUtilRequestHandler handler = new TopoUtilRequestHandler();
            GetReconciledDataRes dataRes = handler.getReconciledData(domainID, instIDs, propIDs);
            if (handler.isOK() && (null != dataRes) && dataRes.isSuccess()) {
                List<SheetData> sheetList = dataRes.getTypeDataList();
                // This size check guards the positional pairing below, where sheet i belongs to
                // instIDs.get(i).
                if (null != sheetList && sheetList.size() == instIDs.size()) {
                    int index = 0;
                    for (SheetData sheetData : sheetList) {
                        SheetInfo_Service sheetInfo = null;
                        try {
                            MdrID mdrID = MdrID.createMdrID(sheetData);
                            String strTypeName = sheetData.getType();
                            // A non-Service type is thrown so that the catch below logs it.
                            // sheetInfo stays null, and that null is still cached for this ID.
                            if (!"Service".equals(strTypeName)) {
                                MdrID savedID = mdrID;
                                mdrID = null;
                                throw new Exception("Reconciled object is not a Service.  Type=" + strTypeName + ", InstanceID=" + instIDs.get(index) + ", MdrID=" + savedID.toString());
                            }
                            sheetInfo = new SheetInfo_Service(instIDs.get(index), mdrID, (String) sheetData.getProperty("ServiceName").getValue());
                        } catch (Exception ex) {
                            ErrorLog.logException("Failed to create MdrID. SheetData=" + sheetData + "\n", ex, true);
                        }
                        // Runs for failed entries too, which keeps index aligned with instIDs.
                        commRes.addSheetInfo(sheetInfo);
                        deviceNameToInfoMap.put(makeLookupKey(domainID, instIDs.get(index)), sheetInfo);
                        index++;
                    }
                } else {
                    // this check expects one result entry per requested instance ID
                    strError = "Invalid size of MdrID results array.";
                    ErrorLog.log(strError);
                }
            } else {
                // since no dataRes, no sheetInfo obj to create or store for this instID
                MutableInt stat = new MutableInt(handler.getHttpStatus());
                strError = "GetReconciledDataReq failed. error=" + HttpUtils.getErrorText(stat);
                ErrorLog.log(strError);
            }
        } catch (Throwable ex) {
            strError = "placeMdrIdRequest failed";
            ErrorLog.logException(strError, ex, true);
        }
        // Shows the error dialog only when the user did not cancel and a parent component was
        // given.
        if (!commRes.wasCanceled() && (null != strError) && (null != msgParent)) {
            WindowUtils.showMessageDialog(msgParent,
                    ResourceManager.formatString(USMServiceNameLookup.class, "comm_error", new Object[]{strError}),
                    ResourceManager.getString(EditorMainFrame.class, "Title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * The key is "0x", then the hex domain ID taken from a CsModelHandle built on domainID, then
     * "/" and the instance ID. Both lookup paths build keys here, so their entries match.
     */
    private String makeLookupKey(long domainID, String instanceID) {
        return "0x" + Long.toHexString(new CsModelHandle(domainID).getModelDomainID()) + "/" + instanceID;
    }

    /**
     * findPropertyInfo results are dereferenced directly, so every MDR key and ServiceName must be
     * a property of type 5.
     */
    private List<Integer> getServiceIdProps() {
        List<Integer> idList = new ArrayList<Integer>();
        TypeRepository typeRepo = TypeRepository.Context.getDefaultRepository(appContext);
        USMType svcType = typeRepo.getType(5);
        for (String propName : MdrID.MDR_KEYS) {
            idList.add(svcType.findPropertyInfo(propName, false).getId());
        }
        idList.add(svcType.findPropertyInfo("ServiceName", false).getId());
        return idList;
    }
}
