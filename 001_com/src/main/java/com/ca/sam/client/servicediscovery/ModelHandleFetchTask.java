package com.ca.sam.client.servicediscovery;

import com.rendato.spectrum.app.client.util.HttpUtils;
import com.rendato.spectrum.app.util.common.CsModelHandle;
import com.rendato.util.MutableInt;
import com.rendato.util.log.ErrorLog;
import com.rendato.util.thread.ThreadTask;
import com.ca.sam.common.GenericRequest;
import com.ca.sam.common.catalyst.MdrID;
import com.ca.sam.common.catalyst.MdrIdRequest;
import com.ca.sam.common.servicediscovery.SDDebug;

import java.util.List;

import javax.swing.SwingUtilities;

//
// This task requests the static scope list of CsModelHandle's for the
// list of devices in a service.  The data is returned directly to the
// listener in a callback.
//
public class ModelHandleFetchTask implements ThreadTask {

    /**
     * Fetches the model handles for the given MDR ids from the server and hands them to the
     * listener. mdrIdList is kept as given, not copied.
     */
    long domainID;
    List<MdrID> mdrIdList;
    ModelHandleFetchListener resListener;
    /** Object to differentiate this call site from another */
    Object cbRef;

    public ModelHandleFetchTask(final long domainID, List<MdrID> mdrIdList, ModelHandleFetchListener listener, final Object cbRef) {
        this.domainID = domainID;
        this.mdrIdList = mdrIdList;
        this.resListener = listener;
        this.cbRef = cbRef;
    }

    public String getName() {
        return getClass().getSimpleName();
    }


    public void performTask() {
        SDDebug.log("Requesting scope model handle list.");

        try {
            // getObject fills the status, and getErrorText uses it when no list comes back.
            MutableInt status = new MutableInt(0);

            // build request for server
            GenericRequest genReq = new GenericRequest("topo/getHandlesByMdrKey", domainID, new MdrIdRequest(mdrIdList));

            // send request to server and get a response
            final List<MdrID> f_mdrIdList = mdrIdList;
            // The final copies let the anonymous Runnable below capture these values.
            final List<CsModelHandle> f_mhList = (List) HttpUtils.getObject(genReq, status, true);

            if (null != f_mhList) {

                if (SDDebug.debugOn()) {
                    SDDebug.log("Static scope mh list data received:\n" + f_mhList.toString() + "\n");
                }
            } else {                            // server threw an exception or some other error
                // A null response is logged and the listener is given a null handle list.
                ErrorLog.log("Could not get results SDRules data. error=" + HttpUtils.getErrorText(status));
            }

            // The listener is called on the event thread, and any exception it throws is
            // logged there rather than escaping.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        resListener.loadModelHandleList(f_mhList, f_mdrIdList, cbRef);
                    }
                    catch(Exception ex) {
                        ErrorLog.logExceptionWithStack(ex);
                    }
                }
            });
        } catch (Throwable e) {
            ErrorLog.logException("ModelHandleFetchTask failed", e, true);	// "is fatal" popup indicator
            // The failure callback runs directly on the worker thread, not through invokeLater,
            // with a null handle list.
            resListener.loadModelHandleList(null,mdrIdList, cbRef);
        }
    }
}
